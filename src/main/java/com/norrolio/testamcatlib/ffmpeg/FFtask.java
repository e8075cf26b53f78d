package com.norrolio.testamcatlib.ffmpeg;

/**
 * An interface to interact with a running task.
 * It gives an ability to send signal 'quit' to the process, or completely kill it,
 * and to check whether the process has completed.
 */

public interface FFtask {

    /**
     * Sends signal 'quit' to the running process.
     */
    void sendQuitSignal();

    /**
     * Kills process and routine (task) which are related to this.
     */
    boolean killRunningProcess();


    /**
     * A boolean check, so callers can poll rather than block on the process.
     */
    boolean isProcessCompleted();
}

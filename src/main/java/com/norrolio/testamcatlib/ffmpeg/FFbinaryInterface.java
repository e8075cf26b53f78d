/*
 * Package-private contract for running a command array, optionally with extra environment
 * variables. It returns an FFtask handle that is later passed back to check whether the command is
 * running or to kill it.
 */
package com.norrolio.testamcatlib.ffmpeg;

import java.util.Map;

interface FFbinaryInterface {

    FFtask execute(String[] cmd, FFcommandExecuteResponseHandler fFcommandExecuteResponseHandler);

    FFtask execute(Map<String, String> environment, String[] cmd, FFcommandExecuteResponseHandler fFcommandExecuteResponseHandler);


    boolean isSupported();


    boolean isCommandRunning(FFtask ffTask);


    void setTimeout(long timeout);


    boolean killRunningProcesses(FFtask ffTask);
}

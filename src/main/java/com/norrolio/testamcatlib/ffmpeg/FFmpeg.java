/*
 * Runs ffmpeg as a child process, with a background thread per command. getInstance keeps one
 * FFmpeg for the process. execute prepends the binary path, copies the current timeout into a new
 * CommandTask and starts it. The returned task is what isCommandRunning and killRunningProcesses
 * act on, and it reports output lines and the final result to its handler from background threads.
 */
package com.norrolio.testamcatlib.ffmpeg;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs ffmpeg commands in the background. The binary used is the one installed on the machine
 * (/usr/bin/ffmpeg) instead of one shipped with the app.
 */
public class FFmpeg implements FFbinaryInterface {

    private static final String FFMPEG_BINARY = "/usr/bin/ffmpeg";
    /**
     * setTimeout ignores values below ten seconds; the default of Long.MAX_VALUE means a run has
     * no practical time limit.
     */
    private static final long MINIMUM_TIMEOUT = 10 * 1000;

    private static FFmpeg instance = null;

    private final FFbinaryContextProvider context;
    private long timeout = Long.MAX_VALUE;

    private FFmpeg(FFbinaryContextProvider context) {
        this.context = context;
        Log.setDebug(false);
    }

    public static FFmpeg getInstance(final Context context) {
        // Only the first caller's context is used; later calls return the same object whatever
        // context they pass.
        if (instance == null) {
            instance = new FFmpeg(new FFbinaryContextProvider() {
                @Override
                public Context provide() {
                    return context.getApplicationContext();
                }
            });
        }
        return instance;
    }

    @Override
    public boolean isSupported() {
        File binary = new File(FFMPEG_BINARY);
        if (!binary.exists() || !binary.canExecute()) {
            Log.e("ffmpeg binary not found: " + FFMPEG_BINARY);
            return false;
        }
        Log.d("ffmpeg binary found: " + FFMPEG_BINARY);
        return true;
    }

    @Override
    public FFtask execute(String[] cmd, FFcommandExecuteResponseHandler ffcommandExecuteResponseHandler) {
        return execute(null, cmd, ffcommandExecuteResponseHandler);
    }

    @Override
    public FFtask execute(Map<String, String> environment, String[] cmd, FFcommandExecuteResponseHandler ffcommandExecuteResponseHandler) {
        // Example: cmd {"-i", "in.mp4", "out.mp3"} becomes {"/usr/bin/ffmpeg", "-i", "in.mp4",
        // "out.mp3"}; an empty array throws IllegalArgumentException.
        if (cmd.length == 0) {
            throw new IllegalArgumentException("shell command cannot be empty");
        }
        String[] command = new String[cmd.length + 1];
        command[0] = FFMPEG_BINARY;
        System.arraycopy(cmd, 0, command, 1, cmd.length);
        // The timeout is copied into the task, so a later setTimeout does not change runs already
        // started.
        CommandTask task = new CommandTask(environment, command, timeout, ffcommandExecuteResponseHandler);
        task.start();
        return task;
    }

    @Override
    public boolean isCommandRunning(FFtask task) {
        // completed turns true before onSuccess or onFailure runs, so a task can count as not
        // running while its callbacks are still in progress.
        return task != null && !task.isProcessCompleted();
    }

    @Override
    public void setTimeout(long timeout) {
        if (timeout >= MINIMUM_TIMEOUT) {
            this.timeout = timeout;
        }
    }

    @Override
    public boolean killRunningProcesses(FFtask task) {
        return task != null && task.killRunningProcess();
    }

    /**
     * One ffmpeg run: onStart is called before the process starts, every output line goes to
     * onProgress, then onSuccess or onFailure with the whole output, then onFinish.
     */
    private static class CommandTask implements FFtask, FFbinaryObserver {

        private final Map<String, String> environment;
        private final String[] cmd;
        private final long timeout;
        private final FFcommandExecuteResponseHandler handler;
        private final ShellCommand shellCommand = new ShellCommand();
        private final StringBuilder output = new StringBuilder();
        /**
         * process and the flags are volatile because cancel and the status checks run on threads
         * other than the task's own.
         */
        private volatile Process process;
        private volatile boolean completed = false;
        private volatile boolean cancelled = false;
        private Thread thread;

        CommandTask(Map<String, String> environment, String[] cmd, long timeout, FFcommandExecuteResponseHandler handler) {
            this.environment = environment;
            this.cmd = cmd;
            this.timeout = timeout;
            this.handler = handler;
        }

        void start() {
            // onStart runs on the caller's thread before the worker exists. onProgress runs on the
            // reader threads, and the final callbacks run on the ffmpeg-task thread.
            if (handler != null) {
                handler.onStart();
            }
            thread = new Thread(this, "ffmpeg-task");
            thread.start();
        }

        @Override
        public void run() {
            boolean success = false;
            try {
                process = shellCommand.run(cmd, environment);
                if (process == null) {
                    output.append("Process could not be started");
                } else {
                    final Process running = process;
                    // Standard output and error are drained on two separate threads so a full pipe
                    // cannot stall ffmpeg while this thread waits; lines from both land in output
                    // in arrival order.
                    Thread stdoutReader = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            readLines(new BufferedReader(new InputStreamReader(running.getInputStream())));
                        }
                    });
                    stdoutReader.start();
                    Thread stderrReader = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            readLines(new BufferedReader(new InputStreamReader(running.getErrorStream())));
                        }
                    });
                    stderrReader.start();
                    // On timeout the process is destroyed and a message is appended, so the run
                    // ends as a failure.
                    boolean finished = running.waitFor(timeout, TimeUnit.MILLISECONDS);
                    if (!finished) {
                        running.destroy();
                        output.append("FFmpeg binary timed out");
                    }
                    stdoutReader.join();
                    stderrReader.join();
                    // exitValue is reached only after waitFor reported the process finished, since
                    // finished is checked first; a cancelled run fails even when ffmpeg exited
                    // with 0.
                    success = finished && !cancelled && running.exitValue() == 0;
                }
            } catch (Exception e) {
                Log.e("Error running FFmpeg binary", e);
                output.append(e.getMessage());
            } finally {
                // Marked complete before any callback, on every path including exceptions.
                completed = true;
            }
            // Exactly one of onSuccess and onFailure gets the collected output, always followed by
            // onFinish.
            if (handler != null) {
                if (success) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            }
        }

        private void readLines(BufferedReader reader) {
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // After cancel, a reader stops at the next line it receives, so it makes no
                    // further onProgress calls.
                    if (cancelled) {
                        return;
                    }
                    synchronized (output) {
                        output.append(line).append("\n");
                    }
                    if (handler != null) {
                        handler.onProgress(line);
                    }
                }
            } catch (Exception e) {
                Log.e(e);
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            if (process != null) {
                process.destroy();
            }
        }

        @Override
        public void sendQuitSignal() {
            try {
                if (process != null) {
                    // ffmpeg reads q on its standard input as a request to stop and finish its
                    // output, unlike cancel, which destroys the process.
                    process.getOutputStream().write("q\n".getBytes());
                    process.getOutputStream().flush();
                }
            } catch (Exception e) {
                Log.e(e);
            }
        }

        @Override
        public boolean killRunningProcess() {
            cancel();
            if (thread != null) {
                // Interrupting the worker ends a pending waitFor or join with an exception, which
                // the worker reports through onFailure.
                thread.interrupt();
            }
            // Always true, whether or not a process was running.
            return true;
        }

        @Override
        public boolean isProcessCompleted() {
            return completed;
        }
    }
}

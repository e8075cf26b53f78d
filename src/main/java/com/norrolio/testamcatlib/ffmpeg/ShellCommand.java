/*
 * Starts an external process from a command array. The caller's environment entries are merged
 * over the inherited environment. Any failure is logged and returns null, so callers must check
 * the result.
 */
package com.norrolio.testamcatlib.ffmpeg;

import java.util.Arrays;
import java.util.Map;

class ShellCommand {


    Process run(String[] cmd, Map<String, String> environment) {
        try {
            final ProcessBuilder processBuilder = new ProcessBuilder(cmd);

            if (environment != null) {
                final Map<String, String> environmentVariables =
                        processBuilder.environment();

                // putAll replaces inherited variables that have the same name with the caller's
                // values.
                environmentVariables.putAll(environment);
            }

            return processBuilder.start();
        } catch (Throwable t) {
            Log.e("Exception while trying to run: " + Arrays.toString(cmd), t);
        }
        return null;
    }
}

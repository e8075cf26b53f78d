/*
 * Static wrapper over android.util.Log for this package. Every method writes under the shared TAG,
 * but only while the shared DEBUG flag is set, so nothing is logged until setDebug(true) is
 * called. A null message is written as an empty string.
 */
package com.norrolio.testamcatlib.ffmpeg;

/**
 * Internal logger.
 */
class Log {

    /**
     * Static and mutable; setTag changes it for every later call from any caller.
     */
    private static String TAG = "FFmpeg";


    /**
     * Off by default, which silences every method here, including the error logging in
     * ShellCommand.
     */
    private static boolean DEBUG = false;


    public static void setDebug(boolean state) {
        DEBUG = state;
    }


    public static void setTag(String tag) {
        TAG = tag;
    }


    static void d(Object message) {
        if (DEBUG) {
            // The null check avoids calling toString() on null; the same guard is repeated in each
            // method.
            android.util.Log.d(TAG, message != null ? message.toString() : "");
        }
    }


    static void e(Object message) {
        if (DEBUG) {
            android.util.Log.e(TAG, message != null ? message.toString() : "");
        }
    }


    static void w(Object message) {
        if (DEBUG) {
            android.util.Log.w(TAG, message != null ? message.toString() : "");
        }
    }


    static void i(Object message) {
        if (DEBUG) {
            android.util.Log.i(TAG, message != null ? message.toString() : "");
        }
    }


    static void v(Object message) {
        if (DEBUG) {
            android.util.Log.v(TAG, message != null ? message.toString() : "");
        }
    }


    static void e(Object message, Throwable t) {
        if (DEBUG) {
            android.util.Log.e(TAG, message != null ? message.toString() : "", t);
        }
    }


    static void e(Throwable t) {
        if (DEBUG) {
            // Logs the throwable with an empty message.
            android.util.Log.e(TAG, "", t);
        }
    }
}

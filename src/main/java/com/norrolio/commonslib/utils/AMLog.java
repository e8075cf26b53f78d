/*
 * Static wrapper around android.util.Log: each method checks the public DEBUG flag, converts its
 * argument with String.valueOf and logs under the public TAG, so both can be changed at runtime
 * from anywhere.
 */
package com.norrolio.commonslib.utils;

import android.util.Log;

/**
 * Static logging front for android.util.Log. Nothing is written while DEBUG is false; the
 * application turns it off for release builds. Every line goes out under the shared TAG, which
 * activities may change in their onCreate.
 */
public class AMLog {

    /**
     * Read on every call, so switching it takes effect from the next line logged.
     */
    public static boolean DEBUG = true;

    public static String TAG = "testamcatapp";

    private AMLog() {
    }

    public static void d(Object message) {
        if (DEBUG) {
            Log.d(TAG, text(message));
        }
    }

    /**
     * A Throwable is logged with its stack trace; any other object by its string form.
     */
    public static void e(Object message) {
        if (DEBUG) {
            // Passing the Throwable as the third argument makes Log print its stack trace; the
            // message part is its toString, i.e. class name and message.
            if (message instanceof Throwable) {
                Log.e(TAG, String.valueOf(message), (Throwable) message);
            } else {
                Log.e(TAG, text(message));
            }
        }
    }

    public static void i(Object message) {
        if (DEBUG) {
            Log.i(TAG, text(message));
        }
    }

    public static void v(Object message) {
        if (DEBUG) {
            Log.v(TAG, text(message));
        }
    }

    public static void w(Object message) {
        if (DEBUG) {
            Log.w(TAG, text(message));
        }
    }

    private static String text(Object message) {
        // String.valueOf lets null be logged as "null" instead of throwing.
        return String.valueOf(message);
    }
}

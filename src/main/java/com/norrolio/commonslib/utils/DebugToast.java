/*
 * Shows a short developer toast while the public DEBUG flag is on, running it directly on the main
 * thread or posting it there from any other thread.
 */
package com.norrolio.commonslib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Developer toasts: shown only while DEBUG is true (the application turns it off for release
 * builds). Callers include services and worker threads, so the toast is always posted to the main
 * thread.
 */
public class DebugToast {

    public static boolean DEBUG = true;

    private DebugToast() {
    }

    public static void show(final Context context, final String message) {
        if (!DEBUG || context == null) {
            return;
        }
        // The application context outlives the caller, so a posted toast does not keep an activity
        // or service alive; the given context is the fallback when none is returned.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable showToast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }
        };
        // On the main thread the toast is shown at once and no Handler is created.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(showToast);
        }
    }
}

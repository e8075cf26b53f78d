/*
 * Shows a long toast for the user with no debug check, always on the main thread and posted there
 * from other threads; a null context makes it do nothing.
 */
package com.norrolio.commonslib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts meant for the user, shown whatever the build type. Posted to the main thread, because
 * some callers run on background threads.
 */
public class UserToast {

    private UserToast() {
    }

    public static void show(final Context context, final String message) {
        if (context == null) {
            return;
        }
        // Application context, as in DebugToast, so the posted runnable holds no activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable showToast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
            }
        };
        // The Looper comparison tells whether this is the main thread; background callers go
        // through a Handler on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(showToast);
        }
    }
}

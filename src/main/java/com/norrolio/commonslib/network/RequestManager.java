/*
 * Owns the single Volley RequestQueue for the process, built from the application context either
 * eagerly by initialize or lazily by getInstance. Both methods are synchronized, so two threads
 * cannot build two queues.
 */
package com.norrolio.commonslib.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.norrolio.commonslib.application.BaseApplication;

/**
 * Holds the one Volley RequestQueue of the process. BaseApplication creates it when the
 * application starts; otherwise the first getInstance() creates it from the application context.
 */
public class RequestManager {

    private static RequestManager instance;

    private final RequestQueue requestQueue;

    private RequestManager(Context context) {
        // The application context is used so that the queue never holds an activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Starts a fresh queue for the given application, stopping any queue made for an earlier one.
     */
    public static synchronized void initialize(Context context) {
        if (instance != null) {
            // Stopping the old queue ends its dispatcher threads before the new queue replaces it.
            instance.requestQueue.stop();
        }
        instance = new RequestManager(context);
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            // Requires BaseApplication to have set its Application first; the lazy path relies on
            // that static handle.
            instance = new RequestManager(BaseApplication.getApplication());
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}

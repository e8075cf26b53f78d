/*
 * Keeps a static handle to the running Application and, once it is created, builds the
 * process-wide Volley queue through RequestManager, so network code can run without a Context of
 * its own.
 */
package com.norrolio.commonslib.application;

import android.app.Application;
import android.content.Context;

import com.norrolio.commonslib.network.RequestManager;

/**
 * Application base that keeps a static reference to the running application, for code that has
 * no Context of its own, and sets up the shared Volley queue.
 */
public class BaseApplication extends Application {

    private static Application application;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here, before onCreate, so getApplication already returns this during earlier startup
        // work.
        application = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // The queue is built eagerly here, so later RequestManager.getInstance calls find it
        // ready.
        RequestManager.initialize(this);
    }

    public static Application getApplication() {
        return application;
    }
}

/*
 * Sets up the application at process start by choosing debug or release behaviour from the build's
 * release flag, then registers itself to hear every activity's lifecycle events. In release builds
 * it turns off AMLog and DebugToast output and starts Firebase. If Crashlytics reports that the
 * previous run crashed, it writes an "App started after crash" entry both to the local log
 * database and to Crashlytics. Of the lifecycle callbacks, only activity creation does anything:
 * it logs the activity's simple class name.
 */
package com.norrolio.testamcat.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.testamcat.BuildConfig;
import com.norrolio.testamcatlib.application.TestAmcatLibApp;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class TestAmcatApplication extends TestAmcatLibApp implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "TestAmcatApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs after super.onCreate, so the library application's own setup has finished before
        // the debug flags change and Firebase starts.
        configureForRelease();

        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public boolean isRelease() {
        return BuildConfig.IS_RELEASE;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Goes through android.util.Log rather than AMLog, so it is logged even after release
        // setup sets AMLog.DEBUG to false.
        Log.e(TAG, "onActivityCreated: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private void configureForRelease() {
        if (isRelease()) {
            AMLog.DEBUG = false;
            DebugToast.DEBUG = false;

            // Firebase must be initialised before FirebaseCrashlytics.getInstance() is called in
            // the crash check below.
            FirebaseApp.initializeApp(this);

            if (FirebaseCrashlytics.getInstance().didCrashOnPreviousExecution()) {
                CommonUtils.saveLogIntoDB(getApplicationContext(), "App started after crash", "", "info", "", false, "");
                CommonUtils.crashlyticsRecordLog("App started after crash");
            }
        } else {
            // Non-release builds turn on both debug outputs and give AMLog a fixed tag.
            AMLog.DEBUG = true;
            DebugToast.DEBUG = true;
            AMLog.TAG = "testamcatapp";
        }
    }
}

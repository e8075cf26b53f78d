package com.norrolio.testamcatlib;

import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.network.ApiUrl;

import org.robolectric.DefaultTestLifecycle;

import java.lang.reflect.Method;

/**
 * Each test is a fresh install with its own files, but the app keeps its database manager and base
 * URL in static fields for the life of the process, which here outlives the test: both are dropped
 * after each test, so the next one opens its own database and reads its base URL again.
 */
public class StandInLifecycle extends DefaultTestLifecycle {
    @Override
    public void afterTest(Method method) {
        try {
            DatabaseManager.getInstance();
            DatabaseManager.cleanDatabase();
        } catch (IllegalStateException neverOpened) {
            // nothing to drop
        }
        ApiUrl.setBaseUrl(null);
        super.afterTest(method);
    }
}

package com.norrolio.testamcatlib;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.network.RequestManager;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.service.jobs.UploadAnswersJobService;

import org.robolectric.DefaultTestLifecycle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

/**
 * Each test is a fresh install with its own files, but the app keeps its database manager, base
 * URL and answer upload queue in static fields for the life of the process, which here outlives the
 * test: all are dropped after each test, so the next one opens its own database, reads its base URL
 * again and uploads only its own answers. Calls still in flight are cancelled and the local broadcast
 * manager (a process-wide singleton, holding the receivers of this test's screens) is dropped, so that
 * nothing reaches a screen of this test during the next one.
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
        RequestManager.getInstance().getRequestQueue().cancelAll(request -> true);
        try {
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            Field queue = UploadAnswersJobService.class.getDeclaredField("toBeUploadedQueue");
            queue.setAccessible(true);
            ((Collection<?>) queue.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.afterTest(method);
    }
}

/*
 * A Robolectric test lifecycle whose afterTest undoes, in a fixed order, what a test leaves behind
 * in the shared process. Screens and services made through screen and service go into static lists
 * that afterTest walks and then empties. Screens are closed and services destroyed before the
 * app's static state is reset, and the base lifecycle's afterTest runs last.
 */
package com.norrolio.testamcatlib;

import android.app.Activity;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.norrolio.commonslib.network.RequestManager;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.service.jobs.UploadAnswersJobService;

import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Each test is a fresh install with its own files, but the app keeps its database manager, base
 * URL and answer upload queue in static fields for the life of the process, which here outlives the
 * test: all are dropped after each test, so the next one opens its own database, reads its base URL
 * again and uploads only its own answers. Calls still in flight are cancelled and the local broadcast
 * manager (a process-wide singleton, holding the receivers of this test's screens) is dropped, so that
 * nothing reaches a screen of this test during the next one. The test's background work ends with it:
 * the screens it started (through {@link #screen}) are closed, as the system closes them, which stops
 * their timers; its scheduled jobs are cancelled, the services it created (through {@link #service})
 * are destroyed, and WorkManager's work is cancelled and its process-wide instances dropped, so that no
 * upload of this test retries during the next one.
 */
public class StandInLifecycle extends DefaultTestLifecycle {
    /**
     * These lists are filled by screen and service during a test and emptied by afterTest; they
     * are static because tests reach them through the static factory methods.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    private static final List<ServiceController<?>> services = new ArrayList<>();

    /** Creates, starts and resumes a screen as the system does for its intent; it is closed at the test's end. */
    public static <T extends Activity> ActivityController<T> screen(Class<T> type, Intent intent) {
        // The controller is recorded before setup runs, so a screen whose creation throws is still
        // closed after the test. setup moves the screen through create, start, post-create, resume
        // and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        screens.add(controller);
        return controller.setup();
    }

    /** Creates a service as the system does when it is started or bound; it is destroyed at the test's end. */
    public static <T extends Service> ServiceController<T> service(Class<T> type, Intent intent) {
        // Only onCreate runs here; starting or binding the service is left to the caller.
        ServiceController<T> controller = Robolectric.buildService(type, intent).create();
        services.add(controller);
        return controller;
    }

    public static <T extends Service> T service(Class<T> type) {
        // The service is created with a null intent.
        return service(type, null).get();
    }

    @Override
    public void afterTest(Method method) {
        // Closing runs each screen's remaining lifecycle steps through destroy before the shared
        // state below is reset.
        for (ActivityController<?> screen : screens) {
            screen.close();
        }
        screens.clear();
        Context app = ApplicationProvider.getApplicationContext();
        ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        services.clear();
        try {
            // getInstance is called first so that a manager this test never opened lands in the
            // catch and cleanDatabase is skipped.
            DatabaseManager.getInstance();
            DatabaseManager.cleanDatabase();
        } catch (IllegalStateException neverOpened) {
            // nothing to drop
        }
        ApiUrl.setBaseUrl(null);
        // The predicate matches every request, so the whole queue is cancelled.
        RequestManager.getInstance().getRequestQueue().cancelAll(request -> true);
        try {
            // Private static fields of the libraries and the app are reset by reflection; if a
            // field is renamed, the lookup throws and the test fails.
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            Field queue = UploadAnswersJobService.class.getDeclaredField("toBeUploadedQueue");
            queue.setAccessible(true);
            ((Collection<?>) queue.get(null)).clear();
            WorkManagerImpl work = WorkManagerImpl.getInstance();
            if (work != null) {
                // Waits up to ten seconds for the cancellation to finish before the instance is
                // dropped; a timeout fails the test.
                work.cancelAllWork().getResult().get(10, TimeUnit.SECONDS);
            }
            // Both the delegate and the default instance are cleared, so the next test sets up
            // WorkManager afresh.
            WorkManagerImpl.setDelegate(null);
            Field defaultWork = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
            defaultWork.setAccessible(true);
            defaultWork.set(null, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The base lifecycle's own cleanup runs only after the app's state has been reset.
        super.afterTest(method);
    }
}

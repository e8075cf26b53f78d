/*
 * Helpers for tests that follow a candidate's session through the app. They log in through the
 * real screens, take each activity the app starts from Robolectric's recorded intents, and build
 * it through StandInLifecycle so it is closed after the test. They also read the alarms the app
 * sets and run its scheduled jobs by hand: runJob cancels the pending entry and starts the job on
 * a newly created LoggingEventJobService.
 */
package com.norrolio.testamcatlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.norrolio.testamcatlib.activity.TermsConditionsActivity;
import com.norrolio.testamcatlib.service.jobs.LoggingEventJobService;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A candidate's session as the system sees it: log in, follow started screens, fire alarms, run scheduled jobs. */
public final class SessionFlow {
    private SessionFlow() {
    }

    static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Launches the app, logs in with a username and password and returns the terms screen it opens. */
    static ActivityController<? extends Activity> loginToTerms(String username, String password) {
        // The splash, started from the launcher intent, opens the login screen, which is taken and
        // created next.
        Screens.launch();
        Activity login = Screens.next("the login screen");
        ((EditText) login.findViewById(R.id.edtUserName)).setText(username);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        // tap waits until the sign-in button can really be tapped before clicking it.
        Screens.tap(login.findViewById(R.id.email_sign_in_button));
        // The terms screen's intent is taken without creating the screen, so its class can be
        // checked first.
        Intent terms = nextIntent("the terms screen");
        assertEquals(TermsConditionsActivity.class.getName(), terms.getComponent().getClassName());
        // The controller is returned rather than the activity, so a caller can move the screen on
        // through userLeaving, pause and stop.
        return create(terms);
    }

    /** The next activity intent the app starts (the screen is not created). */
    static Intent nextIntent(String what) {
        Intent[] started = new Intent[1];
        // This is the same wait as Screens.nextStarted: each intent read is removed, so successive
        // calls see successive starts.
        Screens.runUntil(what, () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The next screen the app starts, which must be the given one. */
    static Intent expect(Class<?> screen, String what) {
        Intent intent = nextIntent(what);
        // An unexpected screen fails with both class names in the message.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The texts of the dialogs now showing. */
    static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        // Unlike Screens.dialogTexts, this checks every dialog shown so far and reads all of those
        // still showing, in the order they were shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown requires every ancestor to be visible, so hidden texts are dropped even though
        // invisible groups are still walked. Empty texts are kept.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Creates, starts and resumes the activity of an intent, keeping its controller (to pause it later). */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> create(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return StandInLifecycle.screen(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Alarms still set: an alarm whose PendingIntent was cancelled never fires. */
    static List<ShadowAlarmManager.ScheduledAlarm> liveAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> live = new ArrayList<>();
        // Alarms whose PendingIntent has been cancelled are filtered out, since they can no longer
        // deliver.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (!shadowOf(a.operation).isCanceled()) {
                live.add(a);
            }
        }
        return live;
    }

    static JobScheduler jobs() {
        return (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** Runs a scheduled job of LoggingEventJobService as the system would: binds the service and starts the job. */
    static LoggingEventJobService runJob(JobInfo job) {
        // The job is cancelled first so it no longer shows as pending; its id and extras are
        // passed on unchanged.
        jobs().cancel(job.getId());
        // The service is created through StandInLifecycle, so it is destroyed after the test.
        // onStartJob is then called directly on the test's thread.
        LoggingEventJobService service = StandInLifecycle.service(LoggingEventJobService.class);
        service.onStartJob(parameters(job.getId(), job.getExtras()));
        return service;
    }

    /** Runs every pending job that saves one log line (the ones CommonUtils.saveLogIntoDB schedules). */
    static int runLogSavingJobs() {
        int n = 0;
        // The pending list is copied because runJob cancels jobs while the loop is still going
        // over them. Jobs without the flag, or with it false, stay pending.
        for (JobInfo job : new ArrayList<>(jobs().getAllPendingJobs())) {
            if (job.getExtras().getBoolean(LoggingEventJobService.LOG_IS_SAVE, false)) {
                runJob(job);
                n++;
            }
        }
        return n;
    }

    /** The parameters the system hands a job when it starts it. */
    public static JobParameters parameters(int jobId, PersistableBundle extras) {
        try {
            // A hidden JobParameters constructor is called by reflection. Every value other than
            // the job id and extras is null, zero, false or an empty bundle. On a platform whose
            // constructor takes other parameter types, getConstructor throws and the test fails.
            return JobParameters.class.getConstructor(IBinder.class, String.class, int.class, PersistableBundle.class,
                    Bundle.class, ClipData.class, int.class, boolean.class, boolean.class, boolean.class, Uri[].class,
                    String[].class, Network.class).newInstance(null, null, jobId, extras, Bundle.EMPTY, null, 0,
                    false, false, false, null, null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

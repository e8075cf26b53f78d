/*
 * Covers the paused test through SessionFlow and Robolectric shadows. Leaving the terms screen
 * opens PauseAndResumeActivity with one RTC_WAKEUP reminder, which the timer controls reset and
 * set again. Firing that alarm posts notification 1, whose Snooze and Resume actions reopen the
 * pause screen, and Resume leads back to the terms screen with no alarm and an empty schedule. A
 * second test records more off-focus departures than allowed and expects the warning dialog
 * instead of a return to the test. The helpers read the one live alarm, the stored schedule string
 * and notification 1, and fire or tap them as the system would.
 */
package com.norrolio.testamcatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.norrolio.testamcatlib.activity.PauseAndResumeActivity;
import com.norrolio.testamcatlib.activity.TermsConditionsActivity;
import com.norrolio.testamcatlib.database.AutoProcDatabaseHelper;
import com.norrolio.testamcatlib.model.AutoProcApiModel;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Pausing the test, the reminder and its notification, snooze, and resuming where the test was. */
@RunWith(StandInRunner.class)
public class PauseAndResumeTest {

    @Test
    public void leaveSetReminderSnoozeAndResumeWhereTheTestWas() throws Exception {
        // The candidate leaves the terms screen (home button): the test is paused with a 2 h reminder.
        SessionFlow.loginToTerms("candidate1", "Pass@1234").userLeaving().pause().stop();
        // The pause screen is only started by the terms screen, so it is created from that intent
        // here.
        Activity paused = SessionFlow.create(SessionFlow.expect(PauseAndResumeActivity.class, "the pause screen")).get();
        assertTrue(paused.findViewById(R.id.your_test_has_been_paused).isShown());
        // The trigger must lie 7,200,000 ms (2 h) from now, give or take a minute.
        assertEquals(7_200_000L, reminder().getTriggerAtMs() - System.currentTimeMillis(), 60_000L);

        // Reset, then a reminder in 30 minutes.
        Screens.tap(paused.findViewById(R.id.btn_timer_reset));
        // Reset cancels the reminder, so no live alarm may remain.
        assertTrue(SessionFlow.liveAlarms().isEmpty());
        ((Spinner) paused.findViewById(R.id.spinner_remindTimer_mins)).setSelection(30);
        // Idling the main looper runs the selection callback the Spinner posts, so the 30 minutes
        // are chosen before the timer is set.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.tap(paused.findViewById(R.id.tglbtn_timer_set_reset));
        assertTrue(paused.findViewById(R.id.ll_timeProgressContainer).isShown());
        assertEquals(View.GONE, paused.findViewById(R.id.TimerView_resume).getVisibility());
        // The schedule reads duration:trigger, so 1,800,000 ms is the 30 minutes, and its trigger
        // must equal the new alarm's.
        assertEquals("1800000", schedule().split(":")[0]);
        assertEquals(Long.parseLong(schedule().split(":")[1]), reminder().getTriggerAtMs());

        // The reminder goes off; Snooze sets it again for 30 minutes and closes the screen.
        Notification notification = fire(reminder());
        assertEquals(paused.getString(R.string.action_snooze), notification.actions[0].title.toString());
        assertEquals(paused.getString(R.string.action_resume), notification.actions[1].title.toString());
        // Snooze must finish the pause screen at once, remove notification 1 and keep a 30 minute
        // schedule.
        Activity snoozed = tap(notification.actions[0].actionIntent);
        assertTrue(snoozed.isFinishing());
        assertNull(reminderNotification());
        assertEquals("1800000", schedule().split(":")[0]);

        // It goes off again; Resume opens the pause screen, and its Resume button returns to the terms screen.
        Activity resume = tap(fire(reminder()).actions[1].actionIntent);
        assertTrue(resume.findViewById(R.id.TimerView_resume).isShown());
        shadowOf(SessionFlow.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.tap(resume.findViewById(R.id.resumeView));
        SessionFlow.expect(TermsConditionsActivity.class, "the screen the test was on");
        // Returning to the test must clear both the alarm and the stored schedule, and leave
        // logging job 100 pending.
        assertTrue(SessionFlow.liveAlarms().isEmpty());
        assertEquals("", schedule());
        assertNotNull(SessionFlow.jobs().getPendingJob(100));
    }

    @Test
    public void offFocusBeyondTheLimitKeepsTheTestPaused() {
        // offfocus1 may leave the test once; two departures are on record when it leaves again.
        ActivityController<? extends Activity> terms = SessionFlow.loginToTerms("offfocus1", "Pass@1234");
        // Two off-focus records, each built from now less a minute, 0 and now, go straight into
        // the local table under offFocus before the candidate leaves.
        for (int i = 0; i < 2; i++) {
            long now = System.currentTimeMillis();
            AutoProcDatabaseHelper.insertAutoProcData(terms.get(), new AutoProcApiModel(
                    new AutoProcApiModel.OffFocus(now - 60_000, 0, now)), "offFocus");
        }
        terms.userLeaving().pause().stop();
        Activity paused = SessionFlow.create(SessionFlow.expect(PauseAndResumeActivity.class, "the pause screen")).get();
        String exceeded = CommonUtils.findString("msg_auto_proc_off_focus_exceeded", R.string.msg_auto_proc_off_focus_exceeded);
        // The message argument prints every shown dialog text when the warning is missing.
        assertTrue(SessionFlow.dialogTexts().toString(), SessionFlow.dialogTexts().contains(exceeded));

        shadowOf(SessionFlow.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every dialog is dismissed, so the warning awaited after Resume can only come from that
        // tap.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        assertTrue(SessionFlow.dialogTexts().isEmpty());
        Screens.tap(paused.findViewById(R.id.resumeView));
        Screens.runUntil("the warning again", () -> SessionFlow.dialogTexts().contains(exceeded));
        // Each started intent is taken in turn, and one naming a component would mean a screen
        // opened despite the warning.
        for (Intent started; (started = shadowOf(SessionFlow.app()).getNextStartedActivity()) != null; ) {
            assertNull("no screen opens", started.getComponent());
        }
    }

    // ---------------------------------------------------------------------------------------------

    private static ShadowAlarmManager.ScheduledAlarm reminder() {
        // Exactly one live alarm is allowed, so a second reminder makes the helper fail.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = SessionFlow.liveAlarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
        return alarms.get(0);
    }

    private static String schedule() {
        // The schedule is read from the test status saved in preferences, and is empty when no
        // reminder is set.
        return TestAppStatus.fromJson(PrefUtil.readString(SessionFlow.app(), PrefUtil.PREF_KEY_TEST_APP_STATUS)).getTimeNotificationSchedule();
    }

    private static Notification reminderNotification() {
        // Looks up the notification with id 1, the id the reminder is posted under; null means
        // none is showing.
        return shadowOf((NotificationManager) SessionFlow.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** The alarm goes off as the system would fire it; returns the reminder notification it posts. */
    private static Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // fireAlarm delivers the alarm's operation as the system would, and the wait then lets the
        // app post its notification.
        shadowOf((AlarmManager) SessionFlow.app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        Screens.runUntil("the reminder notification", () -> reminderNotification() != null);
        return reminderNotification();
    }

    /** The user taps a notification action: the activity it names opens. */
    private static Activity tap(PendingIntent action) throws PendingIntent.CanceledException {
        // send delivers the action's intent, and the pause screen it starts is then created
        // through SessionFlow.
        action.send();
        return SessionFlow.create(SessionFlow.expect(PauseAndResumeActivity.class, "the pause screen from the notification")).get();
    }
}

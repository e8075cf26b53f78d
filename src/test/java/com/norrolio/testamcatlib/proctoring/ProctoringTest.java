/*
 * Drives proctoring end to end under StandInRunner. Each test logs in its own account, starts the
 * proctoring service or feeds it an event by hand, then polls with Screens.runUntil until the
 * matching rows appear in the server tables read through Device.rowsOf. The @Config shadows make
 * the front camera return real JPEG bytes and the recorder write a real file, so uploads carry
 * data. Rows are looked up by the candidate's ID and, for autoProc, filtered by kind. Tests count
 * rows before acting and check only what comes after, so rows already stored for the same ID don't
 * satisfy a wait.
 */
package com.norrolio.testamcatlib.proctoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.accessibility.AccessibilityEvent;

import com.norrolio.testamcatlib.StandInLifecycle;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.SessionFlow;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.LoginActivity;
import com.norrolio.testamcatlib.database.AutoProcDatabaseHelper;
import com.norrolio.testamcatlib.enums.AutoProcUploadStatus;
import com.norrolio.testamcatlib.model.AutoProcApiModel;
import com.norrolio.testamcatlib.service.BackgroundVideoRecorder;
import com.norrolio.testamcatlib.service.ImageCaptureService;
import com.norrolio.testamcatlib.service.PrintScreenAccessibilityService;
import com.norrolio.testamcatlib.service.jobs.AutoProcUploadJobService;
import com.norrolio.testamcatlib.taketest.TestTaking;
import com.norrolio.testamcatlib.videointerview.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The proctoring settings ask for photos; the test's first screen starts ImageCaptureService,
 * whose front-camera photos reach the stand-in. Without a usable front camera the app logs the
 * candidate out (ACTION_CAMERA_ERROR handled by MonitorOffFocusStatusActivity). When the settings
 * ask for video, BackgroundVideoRecorder records short clips whose uploads reach the stand-in.
 * <p>
 * A screenshot taken while a module runs (the system's screenshot notification, seen by
 * PrintScreenAccessibilityService) is stored, reaches the stand-in and is marked uploaded; one
 * short of the account's limit (2) the candidate is warned, and at the limit the stand-in asks for
 * the logout the app then sends (code 106).
 * <p>
 * Off-focus spells recorded while the phone was offline wait in the autoProc table; when the
 * network comes back NetworkChangeReceiver schedules AutoProcUploadJobService, which sends each
 * pending record to the stand-in and marks it uploaded. The account allows one spell: with two on
 * record the app's own count and then the stand-in's reply call for the logout, which the question
 * screen carries out (code 105).
 */
@RunWith(StandInRunner.class)
@Config(shadows = {DeviceCamera.class, DeviceRecorder.class})
public class ProctoringTest {
    // Each user goes with the ID on the line below it, and rows are read by that ID: a test that
    // logs in USER reads its photos and logouts under PHOTO_ID.
    private static final String USER = "proctor9photo";
    private static final String PHOTO_ID = "4100001000902";
    private static final String VIDEO_USER = "proctor9video";
    private static final String VIDEO_ID = "4100001000903";
    private static final String SCREEN_USER = "proctor9screen";
    private static final String SCREEN_ID = "4100001000904";
    private static final String FOCUS_USER = "proctor9focus";
    private static final String FOCUS_ID = "4100001000905";

    @Test
    public void photosTakenDuringTheTestReachTheStandIn() throws Exception {
        // Gives the phone a front camera; cameraErrorLogsTheCandidateOut leaves this out and gets
        // the camera error instead.
        Device.frontCamera();
        // Must be set before the service runs, since DeviceCamera hands this array to every JPEG
        // callback.
        DeviceCamera.jpeg = Device.photo();
        Activity instructions = openInstructions(USER);

        Device.runStartedService(ImageCaptureService.class);

        // rowsOf is called again after the wait because each call builds a fresh filtered list
        // from the server rows.
        Screens.runUntil("a proctoring photo at the stand-in", () -> !rowsOf(PHOTO_ID, "imageCapture").isEmpty());
        JSONObject row = rowsOf(PHOTO_ID, "imageCapture").get(0);
        assertEquals("AndroidMobileCamera", row.getJSONObject("record").getString("source"));
        // A successful capture must leave the instructions screen open.
        assertTrue(!instructions.isFinishing());
    }

    @Test
    public void backgroundVideoReachesTheStandIn() throws Exception {
        Device.frontCamera();
        openInstructions(VIDEO_USER);
        // Counted first, so clips already stored for VIDEO_ID don't end the wait; with 2 older
        // clips, the wait ends at size 3 and get(2) is the new one.
        int before = videosOf(VIDEO_ID).size();

        Device.runStartedService(BackgroundVideoRecorder.class);

        Screens.runUntil("a proctoring video at the stand-in", () -> videosOf(VIDEO_ID).size() > before);
        JSONObject clip = videosOf(VIDEO_ID).get(before);
        assertEquals(3, clip.getInt("captureTime"));
        assertTrue(clip.getString("fileName").endsWith(".mp4"));
        // A non-zero size needs the file that DeviceRecorder wrote when the recorder started.
        assertTrue(clip.getLong("size") > 0);
    }

    @Test
    public void cameraErrorLogsTheCandidateOut() throws Exception {
        // No camera on this phone.
        Activity instructions = openInstructions(USER);
        Device.runStartedService(ImageCaptureService.class);

        // The expected text is read from the app's resources, so the check follows the string
        // file.
        Screens.runUntil("the camera error dialog", () -> Screens.dialogTexts().contains(
                instructions.getString(R.string.msg_auto_proc_screen_camera_access_denied_front)));
        TestTaking.tapInDialog(instructions.getString(R.string.ok));

        // The OK tap must start LoginActivity with the auto-proc logout flag and the camera
        // message.
        Intent login = Screens.nextStarted("the login screen after the logout");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("EXTRA_IS_AUTO_PROC_LOGOUT", false));
        assertEquals("You were logged out because the front camera could not be used.", login.getStringExtra("EXTRA_REDIRECTION_MESSAGE"));
        List<JSONObject> logouts = logoutsOf(PHOTO_ID);
        // Only the last logout for PHOTO_ID is checked; the camera error must send code 101.
        assertEquals("101", logouts.get(logouts.size() - 1).getString("logoutCode"));
    }

    @Test
    public void screenshotsInAModuleAreReportedUpToTheLogout() throws Exception {
        Activity question = openQuestion(SCREEN_USER);
        // The running service instance, taken from StandInLifecycle so events can be fed to it
        // directly.
        PrintScreenAccessibilityService service = StandInLifecycle.service(PrintScreenAccessibilityService.class);
        int before = screenshots().size();
        // Both counts are taken before the first event, so only this test's screenshot and logout
        // rows are checked.
        int logoutsBefore = logouts().size();

        // First screenshot: one short of the limit of 2, so it is stored and uploaded and draws a
        // warning rather than a logout.
        service.onAccessibilityEvent(screenshotNotification());
        Screens.runUntil("the screenshot at the stand-in", () -> screenshots().size() > before);
        // 501 is the module openQuestion opened.
        assertEquals(501, screenshots().get(before).getJSONObject("record").getInt("moduleId"));
        // Built the way the app shows it: the warning title, ": ", then the violation message
        // formatted with 1.
        String warning = question.getString(R.string.dialog_title_warning) + ": "
                + String.format(question.getString(R.string.msg_proctoring_violation_warning), 1);
        Screens.runUntil("the warning", () -> warning.equals(ShadowToast.getTextOfLatestToast()));
        // No local record is left pending: the screenshot was marked uploaded once the server had
        // it.
        assertTrue(AutoProcDatabaseHelper.getAutoProcDataByStatus(question, AutoProcUploadStatus.PENDING).isEmpty());

        // Second screenshot reaches the limit, and the server's reply calls for the logout.
        service.onAccessibilityEvent(screenshotNotification());
        Screens.runUntil("the logout at the stand-in", () -> logouts().size() > logoutsBefore);
        assertEquals("106", logouts().get(logoutsBefore).getString("logoutCode"));
        // Exactly two new screenshot rows, one per event.
        assertEquals(before + 2, screenshots().size());
    }

    /** What the system posts when the user takes a screenshot. */
    private static AccessibilityEvent screenshotNotification() {
        // The event type and the text together form the notification the service is given.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.getText().add("Screenshot saved");
        return event;
    }

    private static List<JSONObject> screenshots() {
        return rowsOf(SCREEN_ID, "printScreen");
    }

    private static List<JSONObject> logouts() {
        return logoutsOf(SCREEN_ID);
    }

    @Test
    public void pendingSpellsUploadWhenTheNetworkReturnsAndEndInTheLogout() throws Exception {
        Activity question = openQuestion(FOCUS_USER);
        long now = System.currentTimeMillis();
        // Inserts two spells, i = 2 then 1: the first from now - 120000 to now - 100000 ms, the
        // second from now - 60000 to now - 40000 ms, both in module 501, which exceeds the
        // account's one allowed spell.
        for (int i = 2; i > 0; i--) {
            AutoProcDatabaseHelper.insertAutoProcData(question, new AutoProcApiModel(
                    new AutoProcApiModel.OffFocus(now - i * 60_000, 501, now - i * 60_000 + 20_000)), "offFocus");
        }
        // Counted after the local inserts, since those reach the server only once the upload job
        // runs.
        int before = rowsOf(FOCUS_ID, "offFocus").size();

        // The broadcast makes the receiver schedule the upload job, but nothing runs scheduled
        // jobs here, so runUploadJob does.
        question.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runUploadJob(question);

        // Exactly two new rows, one per inserted spell; the first of them must name module 501.
        Screens.runUntil("both spells at the stand-in", () -> rowsOf(FOCUS_ID, "offFocus").size() == before + 2);
        List<JSONObject> spells = rowsOf(FOCUS_ID, "offFocus");
        assertEquals(501, spells.get(before).getJSONObject("record").getInt("moduleId"));
        // Waited for on its own, since marking the records uploaded can follow the server rows.
        Screens.runUntil("both spells marked uploaded",
                () -> AutoProcDatabaseHelper.getAutoProcDataByStatus(question, AutoProcUploadStatus.PENDING).isEmpty());

        String message = question.getString(R.string.msg_recommend_to_restart_the_app);
        Screens.runUntil("the logout notice", () -> Screens.dialogTexts().contains(message));
        // The OK tap on the notice is what starts the login screen.
        TestTaking.tapInDialog(question.getString(R.string.ok));
        Intent login = Screens.nextStarted("the login screen after the logout");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("You were logged out by the proctoring rules of this test.", login.getStringExtra("EXTRA_REDIRECTION_MESSAGE"));
        List<JSONObject> logouts = logoutsOf(FOCUS_ID);
        assertEquals("105", logouts.get(logouts.size() - 1).getString("logoutCode"));
    }

    /** Waits for the upload job the receiver schedules and runs it, as the system would. */
    private static void runUploadJob(Context context) {
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A one-slot array lets the polling lambda hand back the match; if several jobs match, the
        // last one listed wins.
        JobInfo[] job = new JobInfo[1];
        Screens.runUntil("the upload job", () -> {
            for (JobInfo pending : jobs.getAllPendingJobs()) {
                if (pending.getService().getClassName().equals(AutoProcUploadJobService.class.getName())) {
                    job[0] = pending;
                }
            }
            return job[0] != null;
        });
        // Cancelled so it no longer shows as pending, then started by hand with parameters built
        // from the job's id and extras.
        jobs.cancel(job[0].getId());
        StandInLifecycle.service(AutoProcUploadJobService.class).onStartJob(SessionFlow.parameters(job[0].getId(), job[0].getExtras()));
    }

    /** A candidate's auto-proctoring records of a kind at the stand-in. */
    private static List<JSONObject> rowsOf(String amcatId, String kind) {
        List<JSONObject> out = Device.rowsOf("autoProc", amcatId);
        // Rows whose kind differs are dropped in place, so Device.rowsOf must return a list that
        // can be changed.
        out.removeIf(row -> !kind.equals(row.optString("kind")));
        return out;
    }

    private static List<JSONObject> videosOf(String amcatId) {
        return Device.rowsOf("proctoringVideos", amcatId);
    }

    /** The logouts of a candidate the stand-in recorded. */
    private static List<JSONObject> logoutsOf(String amcatId) {
        return Device.rowsOf("logouts", amcatId);
    }

    /** Logs in and opens the first question of module 501 (its module name shows once it is up). */
    private static Activity openQuestion(String user) throws Exception {
        Activity question = TestTaking.openModule(user, 501);
        // Waiting for the module name makes sure the question screen has loaded before the test
        // acts on it.
        TestTaking.waitForText(question, "Quantitative Ability");
        return question;
    }

    /** Logs in and proceeds from the module listing to the test instructions, the first proctored screen. */
    private static Activity openInstructions(String user) throws Exception {
        TestTaking.logIn(user);
        // The candidate must be logged in before the module listing for user and module 501 is
        // fetched.
        return TestTaking.proceedToInstructions(TestTaking.moduleListingOf(user, 501));
    }
}

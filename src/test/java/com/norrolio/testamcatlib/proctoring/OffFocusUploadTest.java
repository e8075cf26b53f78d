package com.norrolio.testamcatlib.proctoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.SessionFlow;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.LoginActivity;
import com.norrolio.testamcatlib.database.AutoProcDatabaseHelper;
import com.norrolio.testamcatlib.enums.AutoProcUploadStatus;
import com.norrolio.testamcatlib.model.AutoProcApiModel;
import com.norrolio.testamcatlib.service.jobs.AutoProcUploadJobService;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * J34: off-focus spells recorded while the phone was offline wait in the autoProc table; when the
 * network comes back NetworkChangeReceiver schedules AutoProcUploadJobService, which sends each
 * pending record to the stand-in and marks it uploaded. The account allows one spell: with two on
 * record the app's own count and then the stand-in's reply call for the logout, which the question
 * screen carries out (code 105).
 */
@RunWith(StandInRunner.class)
public class OffFocusUploadTest {
    private static final String USER = "proctor9focus";
    private static final String AMCAT_ID = "4100001000905";

    @Test
    public void pendingSpellsUploadWhenTheNetworkReturnsAndEndInTheLogout() throws Exception {
        Activity question = TestTaking.openModule(USER, 501);
        TestTaking.waitForText(question, "Quantitative Ability");
        long now = System.currentTimeMillis();
        for (int i = 2; i > 0; i--) {
            AutoProcDatabaseHelper.insertAutoProcData(question, new AutoProcApiModel(
                    new AutoProcApiModel.OffFocus(now - i * 60_000, 501, now - i * 60_000 + 20_000)), "offFocus");
        }
        int before = ProctoringTest.rowsOf(AMCAT_ID, "offFocus").size();

        question.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runUploadJob(question);

        Screens.runUntil("both spells at the stand-in", () -> ProctoringTest.rowsOf(AMCAT_ID, "offFocus").size() == before + 2);
        List<JSONObject> spells = ProctoringTest.rowsOf(AMCAT_ID, "offFocus");
        assertEquals(501, spells.get(before).getJSONObject("record").getInt("moduleId"));
        assertTrue(AutoProcDatabaseHelper.getAutoProcDataByStatus(question, AutoProcUploadStatus.PENDING).isEmpty());

        String message = question.getString(R.string.msg_recommend_to_restart_the_app);
        Screens.runUntil("the logout notice", () -> Screens.dialogTexts().contains(message));
        TestTaking.tapInDialog(question.getString(R.string.ok));
        Intent login = Screens.nextStarted("the login screen after the logout");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("You were logged out by the proctoring rules of this test.", login.getStringExtra("EXTRA_REDIRECTION_MESSAGE"));
        List<JSONObject> logouts = ProctoringTest.logoutsOf(AMCAT_ID);
        assertEquals("105", logouts.get(logouts.size() - 1).getString("logoutCode"));
    }

    /** Waits for the upload job the receiver schedules and runs it, as the system would. */
    private static void runUploadJob(Context context) {
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo[] job = new JobInfo[1];
        Screens.runUntil("the upload job", () -> {
            for (JobInfo pending : jobs.getAllPendingJobs()) {
                if (pending.getService().getClassName().equals(AutoProcUploadJobService.class.getName())) {
                    job[0] = pending;
                }
            }
            return job[0] != null;
        });
        jobs.cancel(job[0].getId());
        Robolectric.setupService(AutoProcUploadJobService.class).onStartJob(SessionFlow.parameters(job[0].getId(), job[0].getExtras()));
    }
}

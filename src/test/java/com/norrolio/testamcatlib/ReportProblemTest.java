package com.norrolio.testamcatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.testamcatlib.activity.DownloadAudioActivity;
import com.norrolio.testamcatlib.activity.RegistrationActivity;
import com.norrolio.testamcatlib.activity.TermsConditionsActivity;
import com.norrolio.testamcatlib.service.jobs.LoggingEventJobService;
import com.norrolio.testamcatlib.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

import standin.Received;
import standin.StandInServer;

/** Reporting a download problem to the server, and retrying after a lost connection. */
@RunWith(StandInRunner.class)
public class ReportProblemTest {
    private final StandInServer server = StandInServer.start();

    @Test
    public void downloadProblemIsReportedToTheServer() {
        shadowOf(SessionFlow.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Screens.launch();
        Activity login = Screens.next("the login screen");
        Screens.tap(login.findViewById(R.id.takeSvar));
        ((EditText) login.findViewById(R.id.edtSvarLogin)).setText("4000123412341234");
        Screens.tap(login.findViewById(R.id.email_sign_in_button));
        SessionFlow.create(SessionFlow.expect(TermsConditionsActivity.class, "the terms screen"));
        Intent download = SessionFlow.expect(DownloadAudioActivity.class, "the download screen");

        // The phone has 100 MB free: the download fails and the candidate reports it.
        ShadowStatFs.registerStats(SessionFlow.app().getExternalFilesDir("testMedia"), 100_000, 25_600, 25_600);
        Activity screen = SessionFlow.create(download).get();
        Screens.tap(screen.findViewById(R.id.download_main_view));
        View report = screen.findViewById(R.id.submit_report_issue_text);
        assertTrue(report.isShown());
        Screens.tap(report);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editTextIn(dialog.getWindow().getDecorView()).setText("The download stops at once");
        server.clearRequests();
        Screens.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        long handlerThreads = loggingThreads();
        LoggingEventJobService job = SessionFlow.runJob(SessionFlow.jobs().getPendingJob(102));
        Screens.runUntil("the report to arrive", () -> shadowOf(job).getIsJobFinished());
        // The report's logging thread ends with it.
        Screens.runUntil("the report's thread to end", () -> loggingThreads() == handlerThreads);
        List<Received> sent = server.requests("/api/v1/debugging/log-events");
        assertEquals(1, sent.size());
        assertEquals("4200001000201", sent.get(0).param("amcatId"));
        String stored = server.rows("logEvents").toString();
        assertTrue(stored, stored.contains("Event :downloadfailed\\nType :svar\\nMessage :The download stops at once"));
        assertTrue(stored.contains("\"level\":\"fatal\""));
    }

    @Test
    public void lostConnectionOnRegistrationIsRetriedWhenBack() {
        shadowOf(SessionFlow.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SessionFlow.loginToTerms("newcandidate1", "Pass@1234");
        Intent registration = SessionFlow.expect(RegistrationActivity.class, "the registration screen");

        ConnectivityManager connectivity = (ConnectivityManager) SessionFlow.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.clearRequests();
        Activity screen = SessionFlow.create(registration).get();
        View retry = screen.findViewById(R.id.retry);
        assertTrue(retry.isShown());
        Screens.tap(retry);
        assertTrue(SessionFlow.dialogTexts().contains(CommonUtils.findString("internetUnavailable", R.string.internetUnavailable)));
        assertTrue(server.requests("/api/v1/user/get-registration-form").isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        Screens.tap(retry);
        Screens.runUntil("the form request", () -> !server.requests("/api/v1/user/get-registration-form").isEmpty());
        assertEquals("5113", server.requests("/api/v1/user/get-registration-form").get(0).param("companyUserId"));
    }

    // ---------------------------------------------------------------------------------------------

    private static long loggingThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().equals("Handler Thread")).count();
    }

    private static EditText editTextIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

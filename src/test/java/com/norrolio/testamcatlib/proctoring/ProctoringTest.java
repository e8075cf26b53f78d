package com.norrolio.testamcatlib.proctoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.LoginActivity;
import com.norrolio.testamcatlib.service.ImageCaptureService;
import com.norrolio.testamcatlib.taketest.TestTaking;
import com.norrolio.testamcatlib.videointerview.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * J32: the proctoring settings ask for photos; the test's first screen starts ImageCaptureService,
 * whose front-camera photos reach the stand-in. Without a usable front camera the app logs the
 * candidate out (ACTION_CAMERA_ERROR handled by MonitorOffFocusStatusActivity).
 */
@RunWith(StandInRunner.class)
@Config(shadows = DeviceCamera.class)
public class ProctoringTest {
    static final String USER = "proctor9photo";

    @Test
    public void photosTakenDuringTheTestReachTheStandIn() throws Exception {
        Device.frontCamera();
        DeviceCamera.jpeg = Device.photo();
        Activity instructions = openInstructions();

        Device.runStartedService(ImageCaptureService.class);

        Screens.runUntil("a proctoring photo at the stand-in", () -> !rows("imageCapture").isEmpty());
        JSONObject row = rows("imageCapture").get(0);
        assertEquals("AndroidMobileCamera", row.getJSONObject("record").getString("source"));
        assertTrue(!instructions.isFinishing());
    }

    @Test
    public void cameraErrorLogsTheCandidateOut() throws Exception {
        // No camera on this phone.
        Activity instructions = openInstructions();
        Device.runStartedService(ImageCaptureService.class);

        Screens.runUntil("the camera error dialog", () -> Screens.dialogTexts().contains(
                instructions.getString(R.string.msg_auto_proc_screen_camera_access_denied_front)));
        tapInDialog(instructions.getString(R.string.ok));

        Intent login = Screens.nextStarted("the login screen after the logout");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("EXTRA_IS_AUTO_PROC_LOGOUT", false));
        assertEquals("You were logged out because the front camera could not be used.", login.getStringExtra("EXTRA_REDIRECTION_MESSAGE"));
        java.util.List<JSONObject> logouts = Device.rows("logouts");
        JSONObject logout = logouts.get(logouts.size() - 1);
        assertEquals("101", logout.getString("logoutCode"));
        assertEquals("4100001000902", logout.getString("amcatId"));
    }

    private static void tapInDialog(String text) {
        View v = TestTaking.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The candidate's auto-proctoring records of a kind at the stand-in. */
    static java.util.List<JSONObject> rows(String kind) {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        try {
            for (JSONObject row : Device.rows("autoProc")) {
                if (row.getString("amcatId").equals("4100001000902") && row.getString("kind").equals(kind)) {
                    out.add(row);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /** Logs in and proceeds from the module listing to the test instructions, the first proctored screen. */
    static Activity openInstructions() throws Exception {
        TestTaking.logIn(USER);
        return TestTaking.proceedToInstructions(TestTaking.moduleListingOf(USER, 501));
    }
}

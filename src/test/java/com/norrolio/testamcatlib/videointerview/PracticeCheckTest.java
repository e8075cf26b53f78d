package com.norrolio.testamcatlib.videointerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.TextureView;
import android.view.View;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.fragments.VITestingFragment;
import com.norrolio.testamcatlib.fragments.questiontype.Camera2APIVideoFragment;
import com.norrolio.testamcatlib.service.UploadAnswersServiceVideo;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/**
 * J20: the practice question of a video interview is recorded, its recording goes to the
 * stand-in's check (verify-upload, then the analysis status until both checks are done), the
 * check dialog tells the candidate the device is ready, and Proceed goes on without the
 * record-again warning.
 */
@RunWith(StandInRunner.class)
public class PracticeCheckTest {
    private static final String USER = "interview9";

    @Test
    public void practiceRecordingPassesTheDeviceCheck() throws Exception {
        Device.frontCamera();
        Device.mediaDecoder();
        TestTaking.logIn(USER);
        UploadAnswersServiceVideo upload = Device.videoUploadService();
        QuestionActivity q = (QuestionActivity) TestTaking.openModuleOf(USER, 902);
        TestTaking.waitForText(q, "Say your name and the city you live in.");
        Device.deliverStarts(upload);
        Screens.runUntil("the camera preview", () -> q.findViewById(R.id.autoFit_texture_view_camera2) != null);
        Device.drawPreview((TextureView) q.findViewById(R.id.autoFit_texture_view_camera2));
        Camera2APIVideoFragment camera = (Camera2APIVideoFragment) q.getFragmentManager().findFragmentByTag("cameraFragment");
        Screens.runUntil("the recording", camera::isRecording);
        Device.record(q.getExternalFilesDir("testMedia/video-interview/answer/902/90201") + "/avTesting_video_c.mp4", 2);
        Screens.runUntil("Proceed to turn active", () -> {
            View v = TestTaking.find(q.getWindow().getDecorView(), "Proceed");
            return v != null && v.isEnabled();
        });
        int checksBefore = checks().size();
        TestTaking.tap(q, "Proceed");

        Screens.runUntil("the device check's verdict", () -> Screens.dialogTexts().contains(q.getString(R.string.video_interview_device_testing_successful)));
        List<JSONObject> checks = checks();
        assertEquals(checksBefore + 1, checks.size());
        assertEquals("av.zip", checks.get(checks.size() - 1).getString("fileName"));
        TestTaking.tapInDialog(q.getString(R.string.action_OK));
        assertTrue(practiceScreenShown(q));
        TestTaking.tap(q, q.getString(R.string.proceed));
        Device.deliverStarts(upload);

        // The practice answer goes up with its recording and the check's (empty) error lists.
        Device.videoAnswer(90201);
        JSONObject answer = new JSONObject(TestTaking.recordedAnswer(90201));
        assertEquals(1, answer.getInt("isTestingQuestion"));
        JSONObject errors = answer.getJSONObject("errorMessages");
        for (String check : new String[]{"networkErrors", "videoErrors", "audioErrors"}) {
            assertEquals(check, 0, errors.getJSONArray(check).length());
        }
        assertTrue(Screens.nextStarted("the screen after the module").getComponent() != null);
    }

    private static boolean practiceScreenShown(QuestionActivity q) {
        return q.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof VITestingFragment && f.isAdded());
    }

    private static List<JSONObject> checks() throws Exception {
        List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject row : Device.rows("videoChecks")) {
            if (row.getString("amcatId").equals("4100001000901")) {
                out.add(row);
            }
        }
        return out;
    }
}

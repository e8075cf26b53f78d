package com.norrolio.testamcatlib.videointerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.fragments.VITestingFragment;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.List;

/**
 * Q19 and J29: a video interview question is recorded with the front camera (camera2), the
 * recording is compressed with ffmpeg and reaches the stand-in through UploadAnswersServiceVideo
 * and its UploadWorker, and the module ends. J20: the practice question's recording goes to the
 * stand-in's check (verify-upload, then the analysis status until both checks are done), the check
 * dialog tells the candidate the device is ready, and Proceed sends the practice answer without the
 * record-again warning.
 */
@RunWith(StandInRunner.class)
public class VideoInterviewTest {
    private static final String USER = "interview9";

    @Test
    public void recordedAnswerIsCompressedAndUploaded() throws Exception {
        RecordedQuestion answered = RecordedQuestion.record(USER, 901, 90101, "Tell us about a project you are proud of.", 3);
        TestTaking.tap(answered.screen, "Proceed");
        Device.deliverStarts(answered.upload);

        JSONObject row = Device.videoAnswer(90101);
        assertEquals("avTesting_video.mp4", row.getString("fileName"));
        assertTrue("compressed below the recording", row.getLong("size") < new File(answered.recording).length());
        Intent next = Screens.nextStarted("the screen after the module");
        assertTrue(next.toString(), next.getComponent() != null);
    }

    @Test
    public void practiceRecordingPassesTheDeviceCheck() throws Exception {
        RecordedQuestion answered = RecordedQuestion.record(USER, 902, 90201, "Say your name and the city you live in.", 2);
        QuestionActivity q = answered.screen;
        int checksBefore = checks().size();
        TestTaking.tap(q, "Proceed");

        Screens.runUntil("the device check's verdict", () -> Screens.dialogTexts().contains(q.getString(R.string.video_interview_device_testing_successful)));
        for (int failure : new int[]{R.string.error_video_interview_analysis_internet_quality, R.string.error_video_interview_analysis_speaker_test,
                R.string.error_video_interview_analysis_audio_quality, R.string.error_video_interview_analysis_video_quality}) {
            assertFalse(q.getString(failure), Screens.dialogTexts().contains(q.getString(failure)));
        }
        List<JSONObject> checks = checks();
        assertEquals(checksBefore + 1, checks.size());
        assertEquals("av.zip", checks.get(checks.size() - 1).getString("fileName"));
        TestTaking.tapInDialog(q.getString(R.string.action_OK));
        assertTrue(practiceScreenShown(q));
        TestTaking.tap(q, q.getString(R.string.proceed));
        Device.deliverStarts(answered.upload);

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

    private static List<JSONObject> checks() {
        return Device.rowsOf("videoChecks", "4100001000901");
    }
}

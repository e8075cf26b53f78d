package com.norrolio.testamcatlib.videointerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.AmcatUploadScreenActivity;
import com.norrolio.testamcatlib.activity.ModuleListingActivity;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.fragments.VITestingFragment;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.List;

import standin.StandInServer;

/**
 * A video interview question is recorded with the front camera (camera2), the
 * recording is compressed with ffmpeg and reaches the stand-in through UploadAnswersServiceVideo
 * and its UploadWorker, and the module ends. The practice question's recording goes to the
 * stand-in's check (verify-upload, then the analysis status until both checks are done); a silent
 * one fails it and the candidate records again (the question comes back from the preloaded ones),
 * the check dialog tells the candidate the device is ready, and Proceed sends the practice answer
 * without the record-again warning; the preloaded module's answers go up from the upload table
 * and the module ends.
 */
@RunWith(StandInRunner.class)
public class VideoInterviewTest {
    /**
     * Both tests log in as this account, the first with module 901 and the second with module 902.
     */
    private static final String USER = "interview9";

    @Test
    public void recordedAnswerIsCompressedAndUploaded() throws Exception {
        RecordedQuestion answered = RecordedQuestion.record(USER, 901, 90101, "Tell us about a project you are proud of.", 3);
        TestTaking.tap(answered.screen, "Proceed");
        Device.deliverStarts(answered.upload);

        JSONObject row = Device.videoAnswer(90101);
        // The stored name drops the "_c" of the camera file (avTesting_video_c.mp4), and the size
        // must be below that file's length on the device.
        assertEquals("avTesting_video.mp4", row.getString("fileName"));
        assertTrue("compressed below the recording", row.getLong("size") < new File(answered.recording).length());
        Intent next = Screens.nextStarted("the screen after the module");
        // This only checks that a screen was started with an explicit component, not which screen
        // it is.
        assertTrue(next.toString(), next.getComponent() != null);
    }

    @Test
    public void practiceRecordedAgainPassesTheDeviceCheckAndThePreloadedModuleEnds() throws Exception {
        String practice = "Say your name and the city you live in.";
        // The answers wait in the phone's upload table; the upload service sends them when started.
        RecordedQuestion answered = RecordedQuestion.open(USER, 902, false);
        answered.preload();
        QuestionActivity q = answered.screen;
        // Counted before any recording, so the later assertion measures only the checks this test
        // adds, whatever rows are already there.
        int checksBefore = checks().size();
        // A silent recording fails the check: the candidate records the practice question again.
        answered.record(902, 90201, practice, 2, false);
        TestTaking.tap(q, "Proceed");
        Screens.runUntil("the failed check", () -> Screens.dialogTexts().contains(q.getString(R.string.video_interview_device_testing_failed)));
        // After OK on the failure dialog, the proceed tap brings up the record-again dialog, and
        // choosing it shows the practice question again for the next record call.
        TestTaking.tapInDialog(q.getString(R.string.action_OK));
        TestTaking.tap(q, q.getString(R.string.proceed));
        TestTaking.tapInDialog(q.getString(R.string.btn_record_again));

        // This uses the same sid 90201 as the failed take, so the recording path is the same file
        // and it is written again.
        answered.record(902, 90201, practice, 2, true);
        TestTaking.tap(q, "Proceed");
        Screens.runUntil("the device check's verdict", () -> Screens.dialogTexts().contains(q.getString(R.string.video_interview_device_testing_successful)));
        // None of the four analysis failure texts may be on screen alongside the success dialog.
        for (int failure : new int[]{R.string.error_video_interview_analysis_internet_quality, R.string.error_video_interview_analysis_speaker_test,
                R.string.error_video_interview_analysis_audio_quality, R.string.error_video_interview_analysis_video_quality}) {
            assertFalse(q.getString(failure), Screens.dialogTexts().contains(q.getString(failure)));
        }
        List<JSONObject> checks = checks();
        // There is one row per take: 3 rows before gives 5 after. The last row, from the passing
        // take, must name av.zip.
        assertEquals(checksBefore + 2, checks.size());
        assertEquals("av.zip", checks.get(checks.size() - 1).getString("fileName"));
        TestTaking.tapInDialog(q.getString(R.string.action_OK));
        assertTrue(practiceScreenShown(q));
        // Here the practice screen's proceed is found by the string resource, unlike the literal
        // "Proceed" used after each recording.
        TestTaking.tap(q, q.getString(R.string.proceed));

        // The interview questions come from the preloaded ones; their answers queue for upload.
        answered.record(902, 90202, "Tell us about a team you worked in.", 2, true);
        TestTaking.tap(q, "Proceed");
        answered.record(902, 90203, "Describe a problem you solved at work.", 2, true);
        TestTaking.tap(q, "Proceed");
        // The third question is the module's last one, so the next screen is the upload screen;
        // the queued answers are sent only after the starts are delivered on the next line.
        assertEquals(AmcatUploadScreenActivity.class, Screens.next("the upload screen").getClass());
        Device.deliverStarts(answered.upload);

        // The practice answer goes up with its recording and the second check's (empty) error lists.
        for (int sid : new int[]{90201, 90202, 90203}) {
            // These rows are fetched for all three sids but not compared; only the practice
            // answer's content is checked below, through recordedAnswer.
            Device.videoAnswer(sid);
        }
        JSONObject answer = new JSONObject(TestTaking.recordedAnswer(90201));
        assertEquals(1, answer.getInt("isTestingQuestion"));
        JSONObject errors = answer.getJSONObject("errorMessages");
        for (String check : new String[]{"networkErrors", "videoErrors", "audioErrors"}) {
            assertEquals(check, 0, errors.getJSONArray(check).length());
        }
        assertEquals(ModuleListingActivity.class, Screens.next("the module listing").getClass());
        // Checked as text: the rows' string form must contain moduleId 902 and moduleStatus 6 in
        // exactly this key order, with no spaces.
        assertTrue(StandInServer.start().rows("moduleEnds").toString().contains("\"moduleId\":902,\"moduleStatus\":6"));
    }

    private static boolean practiceScreenShown(QuestionActivity q) {
        // True only when a VITestingFragment is among the activity's fragments and is still added.
        return q.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof VITestingFragment && f.isAdded());
    }

    private static List<JSONObject> checks() {
        // All videoChecks rows for the id "4100001000901"; the practice test counts them and reads
        // the last one.
        return Device.rowsOf("videoChecks", "4100001000901");
    }
}

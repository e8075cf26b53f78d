package com.norrolio.testamcatlib.videointerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.TextureView;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.fragments.questiontype.Camera2APIVideoFragment;
import com.norrolio.testamcatlib.service.UploadAnswersServiceVideo;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

/**
 * Q19 and J29: a video interview question is recorded with the front camera (camera2), the
 * recording is compressed with ffmpeg and reaches the stand-in through UploadAnswersServiceVideo
 * and its UploadWorker, and the module ends.
 */
@RunWith(StandInRunner.class)
public class VideoInterviewTest {
    private static final String USER = "interview9";

    @Test
    public void recordedAnswerIsCompressedAndUploaded() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Device.frontCamera();
        Device.mediaDecoder();
        TestTaking.logIn(USER);
        UploadAnswersServiceVideo upload = Device.videoUploadService();

        QuestionActivity q = (QuestionActivity) TestTaking.openModuleOf(USER, 901);
        TestTaking.waitForText(q, "Tell us about a project you are proud of.");
        Device.deliverStarts(upload);
        Screens.runUntil("the camera preview", () -> q.findViewById(R.id.autoFit_texture_view_camera2) != null);
        Device.drawPreview((TextureView) q.findViewById(R.id.autoFit_texture_view_camera2));

        // The prompt plays, the thinking time runs out, and the camera records.
        Camera2APIVideoFragment camera = (Camera2APIVideoFragment) q.getFragmentManager().findFragmentByTag("cameraFragment");
        Screens.runUntil("the recording", camera::isRecording);
        String recording = app.getExternalFilesDir("testMedia/video-interview/answer/901/90101") + "/avTesting_video_c.mp4";
        Device.record(recording, 3);
        Screens.runUntil("Proceed to turn active", () -> {
            View v = TestTaking.find(q.getWindow().getDecorView(), "Proceed");
            return v != null && v.isEnabled();
        });
        TestTaking.tap(q, "Proceed");
        Device.deliverStarts(upload);

        JSONObject row = Device.videoAnswer(90101);
        assertEquals("avTesting_video.mp4", row.getString("fileName"));
        assertTrue("compressed below the recording", row.getLong("size") < new File(recording).length());
        Intent next = Screens.nextStarted("the screen after the module");
        assertTrue(next.toString(), next.getComponent() != null);
    }
}

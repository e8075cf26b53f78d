package com.norrolio.testamcatlib.videointerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.TextureView;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.concurrent.Executor;

import standin.StandInServer;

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
        Device.validatedNetwork();
        useWorkManager(app);
        TestTaking.logIn(USER);
        // The system creates the upload service for the question screen's bind.
        ServiceController<UploadAnswersServiceVideo> upload = Robolectric.buildService(UploadAnswersServiceVideo.class).create();
        ComponentName uploadName = new ComponentName(app, UploadAnswersServiceVideo.class);
        shadowOf(app).setComponentNameAndServiceForBindService(uploadName, upload.get().onBind(new Intent()));

        QuestionActivity q = (QuestionActivity) TestTaking.openModuleOf(USER, 901);
        TestTaking.waitForText(q, "Tell us about a project you are proud of.");
        deliverStarts(app, upload.get());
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
        deliverStarts(app, upload.get());

        Screens.runUntil("the video answer at the stand-in", () -> !StandInServer.start().rows("videoAnswers").isEmpty());
        JSONObject row = Device.rows("videoAnswers").get(0);
        assertEquals(90101, row.getInt("sid"));
        assertEquals("avTesting_video.mp4", row.getString("fileName"));
        assertTrue("compressed below the recording", row.getLong("size") < new File(recording).length());
        Intent next = Screens.nextStarted("the screen after the module");
        assertTrue(next.toString(), next.getComponent() != null);
    }

    /** As work-testing would: WorkManager runs its work at once, on the calling thread. */
    private static void useWorkManager(Application app) {
        Executor direct = Runnable::run;
        Configuration cfg = new Configuration.Builder().setExecutor(direct).setTaskExecutor(direct)
                .setDefaultProcessName(app.getPackageName()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, cfg, new WorkManagerTaskExecutor(cfg.getTaskExecutor()), true));
    }

    /** Hands the running upload service the start commands the app sent it, as the system does. */
    private static void deliverStarts(Application app, UploadAnswersServiceVideo service) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(UploadAnswersServiceVideo.class.getName())) {
                service.onStartCommand(started, 0, 1);
            }
        }
    }
}

package com.norrolio.testamcatlib.videointerview;

import android.view.TextureView;
import android.view.View;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.fragments.questiontype.Camera2APIVideoFragment;
import com.norrolio.testamcatlib.service.UploadAnswersServiceVideo;
import com.norrolio.testamcatlib.taketest.TestTaking;

/**
 * A video interview question answered on camera up to its Proceed button: the candidate logs in
 * and opens the module, the prompt plays, the thinking time runs out and the front camera (camera2)
 * records until Proceed turns active.
 */
final class RecordedQuestion {
    QuestionActivity screen;
    /** The upload service the question screen is bound to. */
    UploadAnswersServiceVideo upload;
    /** The recording the camera wrote. */
    String recording;

    static RecordedQuestion record(String user, int module, int sid, String statement, int seconds) throws Exception {
        RecordedQuestion answered = new RecordedQuestion();
        Device.frontCamera();
        Device.mediaDecoder();
        TestTaking.logIn(user);
        answered.upload = Device.videoUploadService();
        QuestionActivity q = (QuestionActivity) TestTaking.openModuleOf(user, module);
        answered.screen = q;
        TestTaking.waitForText(q, statement);
        Device.deliverStarts(answered.upload);
        Screens.runUntil("the camera preview", () -> q.findViewById(R.id.autoFit_texture_view_camera2) != null);
        Device.drawPreview((TextureView) q.findViewById(R.id.autoFit_texture_view_camera2));

        Camera2APIVideoFragment camera = (Camera2APIVideoFragment) q.getFragmentManager().findFragmentByTag("cameraFragment");
        Screens.runUntil("the recording", camera::isRecording);
        answered.recording = q.getExternalFilesDir("testMedia/video-interview/answer/" + module + "/" + sid) + "/avTesting_video_c.mp4";
        Device.record(answered.recording, seconds);
        Screens.runUntil("Proceed to turn active", () -> {
            View v = TestTaking.find(q.getWindow().getDecorView(), "Proceed");
            return v != null && v.isEnabled();
        });
        return answered;
    }
}

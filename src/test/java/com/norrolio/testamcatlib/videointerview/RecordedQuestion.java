/*
 * Drives one video interview question through the test helpers. open logs the user in and opens
 * the module, keeping the screen and the upload service in fields. record then waits for the
 * question, the camera preview and the fragment's recording, writes the answer file and waits for
 * Proceed. A caller runs open first, preload next for a preloaded module, and then record once per
 * question on the same object, each call overwriting recording.
 */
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
    /**
     * Set only by open; preload and record both read it, so an object made any other way has a
     * null screen.
     */
    QuestionActivity screen;
    /** The upload service the question screen is bound to. */
    UploadAnswersServiceVideo upload;
    /** The recording the camera wrote. */
    String recording;

    /**
     * Opens the module with the upload service bound, then records one answer with sound, for a
     * test that needs a single question.
     */
    static RecordedQuestion record(String user, int module, int sid, String statement, int seconds) throws Exception {
        RecordedQuestion answered = open(user, module, true);
        answered.record(module, sid, statement, seconds, true);
        return answered;
    }

    /** Logs in and opens the module; the screen's bind reaches the upload service when bound. */
    static RecordedQuestion open(String user, int module, boolean bound) throws Exception {
        RecordedQuestion answered = new RecordedQuestion();
        Device.frontCamera();
        Device.mediaDecoder();
        TestTaking.logIn(user);
        answered.upload = Device.videoUploadService(bound);
        answered.screen = (QuestionActivity) TestTaking.openModuleOf(user, module);
        return answered;
    }

    /**
     * Runs the preload a preloadable module started, once the screen has the first question's
     * fetch and waits for the preload ("Fetching information"): the question shows with its prompt.
     */
    void preload() {
        // The starts are delivered only after the fetch dialog has shown, so this wait comes
        // first; the label names what was being waited for.
        Screens.runUntil("the wait for the preload", () -> Screens.dialogTexts().contains(screen.getString(R.string.msg_fetch_information)));
        Device.deliverStarts(upload);
    }

    /** Records the question on screen, with or without sound, until its Proceed turns active. */
    void record(int module, int sid, String statement, int seconds, boolean sound) throws Exception {
        QuestionActivity q = screen;
        // Waiting for the statement first makes the steps below act on the named question, not on
        // the one before it.
        TestTaking.waitForText(q, statement);
        Device.deliverStarts(upload);
        // The texture view is looked up by id again after this wait, because it can be missing
        // until the camera fragment shows.
        Screens.runUntil("the camera preview", () -> q.findViewById(R.id.autoFit_texture_view_camera2) != null);
        Device.drawPreview((TextureView) q.findViewById(R.id.autoFit_texture_view_camera2));

        // The fragment is found by the tag "cameraFragment"; if it is missing, camera is null and
        // the method reference on the next line throws NullPointerException.
        Camera2APIVideoFragment camera = (Camera2APIVideoFragment) q.getFragmentManager().findFragmentByTag("cameraFragment");
        Screens.runUntil("the recording", camera::isRecording);
        // For module 901 and sid 90101 this gives <external files
        // dir>/testMedia/video-interview/answer/901/90101/avTesting_video_c.mp4, with the File's
        // string form joined to the name. VideoInterviewTest compares the uploaded size with this
        // file.
        recording = q.getExternalFilesDir("testMedia/video-interview/answer/" + module + "/" + sid) + "/avTesting_video_c.mp4";
        Device.record(recording, seconds, sound);
        // The wait ends only when Proceed is found and enabled; a Proceed view that exists but is
        // disabled keeps the wait going.
        Screens.runUntil("Proceed to turn active", () -> {
            View v = TestTaking.find(q.getWindow().getDecorView(), "Proceed");
            return v != null && v.isEnabled();
        });
    }
}

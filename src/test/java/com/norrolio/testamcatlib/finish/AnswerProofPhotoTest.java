package com.norrolio.testamcatlib.finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.database.McqQuestionDBHelper;
import com.norrolio.testamcatlib.fragments.questiontype.QuestionImageFragment;
import com.norrolio.testamcatlib.proctoring.DeviceCamera;
import com.norrolio.testamcatlib.taketest.TestTaking;
import com.norrolio.testamcatlib.videointerview.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

/**
 * An MCQ that asks for a photo of the working. After the option is chosen the camera comes up
 * (on a device below Lollipop, the old camera API's QuestionImageFragment), the photo is taken,
 * the next question follows, and the answer upload of the preloaded module carries the photo.
 */
@RunWith(StandInRunner.class)
@Config(shadows = DeviceCamera.class)
public class AnswerProofPhotoTest {
    private static final String USER = "qimages1";
    private static final String AMCAT_ID = "4100001000950";
    private static final int MODULE = 950;

    @Test
    public void photoOfTheWorkingIsUploadedWithTheAnswer() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as back-facing so the app finds a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        // The capture returns these bytes; their length is compared with the uploaded photo's
        // size.
        DeviceCamera.jpeg = Device.photo();
        QuestionActivity q = Finishing.openModule(USER, MODULE);
        TestTaking.waitForText(q, "Work out 17 x 3 on paper. What is it?");
        Finishing.runStartedServices();
        // Waits until both questions of the module are stored on the device, so the answer goes
        // through the preloaded path.
        Screens.runUntil("the preloaded questions", () -> McqQuestionDBHelper.fetchMCQQuestionList(Finishing.app()).size() == 2);

        int sdk = Build.VERSION.SDK_INT;
        // Set to KITKAT only for the answer and the camera wait; finally restores the real level
        // even if the wait fails, so later steps and tests see the true value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            TestTaking.answer(q, "51");
            Screens.runUntil("the answer photo camera", () -> current(q) instanceof QuestionImageFragment);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        TestTaking.waitForText(q, q.getString(R.string.msg_info_mcq_answer_image));
        // The preview is laid out: its surface is created, and the camera starts previewing on it.
        SurfaceView preview = (SurfaceView) ((ViewGroup) q.findViewById(R.id.camera_preview)).getChildAt(0);
        // Each registered callback gets the preview's own holder, which is what the camera starts
        // previewing on.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Screens.tap(q.findViewById(R.id.button_capture));

        TestTaking.waitForText(q, "What is 96 divided by 4?");
        Screens.runUntil("the answer photo at the stand-in", () -> {
            // Upload jobs are run by hand on every poll, as nothing else runs them.
            Finishing.runUploadJobs();
            return photos().size() > 0;
        });
        JSONObject photo = photos().get(0);
        assertEquals(95001, photo.getInt("sid"));
        assertEquals(DeviceCamera.jpeg.length, photo.getInt("bytes"));
        // The chosen option "51" is recorded as B for question 95001, and nothing else for the
        // module.
        assertEquals(Collections.singletonList("95001=B"), Finishing.recordedAnswers(AMCAT_ID, MODULE));
    }

    /**
     * The last fragment in the manager's list is taken as the one shown; null when there is none.
     */
    private static Fragment current(QuestionActivity q) {
        List<Fragment> shown = q.getFragmentManager().getFragments();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    private static List<JSONObject> photos() {
        // The checked exception becomes an AssertionError so that this can be called inside the
        // runUntil lambda.
        try {
            return Finishing.rows("answerPhotos", AMCAT_ID);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

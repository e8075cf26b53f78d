/*
 * Takes the proctoring ID-card photo through the android.hardware.Camera path. It registers a back
 * camera with ShadowCamera and gives DeviceCamera a JPEG, then logs in. SDK_INT is lowered to
 * KitKat only while permissions are granted and the camera fragment appears. It then fires the
 * preview's surface callbacks and taps capture. Last, it checks that registration opens and that
 * the newest icardImages row matches the user, the tpod id and the JPEG's length.
 */
package com.norrolio.testamcatlib.pretest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.RegistrationActivity;
import com.norrolio.testamcatlib.activity.TermsConditionsActivity;
import com.norrolio.testamcatlib.fragments.CameraPreviewFragment;
import com.norrolio.testamcatlib.proctoring.DeviceCamera;
import com.norrolio.testamcatlib.videointerview.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The ID-card photo of the proctoring set-up, taken with the camera and uploaded. Robolectric's camera2
 * shadows never fill the capture's ImageReader (CameraCaptureSession.capture does nothing), so the photo is
 * taken on a device below Lollipop, where the screen uses the android.hardware.Camera preview.
 */
@RunWith(StandInRunner.class)
public class IdCardPhotoTest {

    @Test
    @Config(shadows = DeviceCamera.class)
    public void idCardPhotoIsUploadedAndRegistrationFollows() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as a back camera, so the screen has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        // The bytes DeviceCamera returns as the photo; their length is checked against the
        // uploaded row.
        DeviceCamera.jpeg = Device.photo();

        TermsConditionsActivity terms = PreTestFlow.login("icard1");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static shared by every test in the JVM, so it is restored in finally even
        // when the wait fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            PreTestFlow.grantRequestedPermissions(terms);
            // Only the choice of fragment depends on the version. Once CameraPreviewFragment is in
            // place, the real SDK value can be restored.
            Screens.runUntil("the ID-card camera", () -> terms.getFragmentManager().findFragmentById(R.id.fl_container) instanceof CameraPreviewFragment);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The preview is laid out: its surface is created, and the camera starts previewing on it.
        SurfaceView preview = RegistrationForms.child(terms.findViewById(R.id.camera_preview), SurfaceView.class);
        // Robolectric does not create the surface itself, so each registered callback is told the
        // surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Screens.tap(terms.findViewById(R.id.button_capture));

        PreTestFlow.assertStarted(RegistrationActivity.class, PreTestFlow.nextIntent("the registration form after the upload"));
        List<String> rows = PreTestFlow.rows("icardImages");
        // The last row is the one this upload added.
        String row = rows.get(rows.size() - 1);
        assertTrue(row, row.contains("\"username\":\"icard1\"") && row.contains("\"tpodId\":\"4100002\""));
        // The row's byte count must equal the JPEG's length, tying the stored image to the
        // captured photo.
        assertTrue(row, row.contains("\"bytes\":" + DeviceCamera.jpeg.length));
    }
}

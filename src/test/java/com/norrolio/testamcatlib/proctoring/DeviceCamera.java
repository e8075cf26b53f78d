/*
 * Makes takePicture fire the shutter callback and then hand the JPEG callback the bytes in jpeg;
 * the raw callback is never called.
 */
package com.norrolio.testamcatlib.proctoring;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** The front camera's sensor: a picture it takes is a real JPEG (Robolectric's camera gives none). */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    /**
     * Static, so a test sets it before any picture is taken; it stays empty until a test assigns
     * one.
     */
    public static byte[] jpeg = new byte[0];

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpegCallback != null) {
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }
}

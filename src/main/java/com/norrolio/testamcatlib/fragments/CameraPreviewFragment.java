/*
 * Opens a camera with the android.hardware.Camera API when the view is created, shows its feed in
 * a CameraPreview SurfaceView and takes a JPEG when the capture button is tapped. The fragment
 * itself is the picture callback. onPictureTaken saves the bytes with saveImage and reports the
 * intent from buildResultIntent; these two static helpers are shared with CameraPreview21Fragment.
 * The camera is held from onViewCreated until a successful capture or onDestroyView, and both
 * release it.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.AudioRecoderUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Photo capture with the android.hardware.Camera API (below Lollipop): the ID card during the
 * proctoring set-up, or an answer-proof photo when a host passes EXTRA_SID (the question screen
 * takes that photo with QuestionImageFragment below Lollipop). The JPEG is saved to a file and
 * handed back to the host through onActionPerformed.
 */
public class CameraPreviewFragment extends CameraPhotoFragment implements Camera.PictureCallback {

    /**
     * Null once released; the click handler and onPictureTaken check it.
     */
    private Camera mCamera;
    private CameraPreview mPreview;

    public static Fragment newInstance(Bundle args) {
        CameraPreviewFragment fragment = new CameraPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageButton captureButton = (ImageButton) view.findViewById(R.id.button_capture);
        FrameLayout preview = (FrameLayout) view.findViewById(R.id.camera_preview);
        // The camera is opened before the preview view is built, because CameraPreview starts the
        // preview on it as soon as its surface exists.
        mCamera = getCameraInstance(cameraOpp == Constants.CAMERA_OP_SHOW_FRONT);
        if (mCamera != null) {
            mPreview = new CameraPreview(getActivity(), mCamera);
            // The preview box is 4:3 over the screen width, since the container wraps its content.
            preview.addView(mPreview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().widthPixels * 4 / 3));
            captureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isCapturing && mCamera != null) {
                        isCapturing = true;
                        // Only the JPEG callback is passed, with no shutter or raw callback.
                        mCamera.takePicture(null, null, CameraPreviewFragment.this);
                    }
                }
            });
        } else {
            // With no camera the button gets no listener, so taps do nothing.
            DebugToast.show(getActivity(), "Camera not available");
        }
    }

    /**
     * Opens the first camera facing the wanted way, or the default camera; null if none can be
     * opened.
     */
    private static Camera getCameraInstance(boolean front) {
        int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == wanted) {
                    // Cameras are tried in index order, and the first that faces the wanted way is
                    // opened.
                    return Camera.open(i);
                }
            }
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none.
            return Camera.open();
        } catch (Exception e) {
            AMLog.e(e);
        }
        return null;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        String imagePath = saveImage(getActivity(), data, isAnswerImage, questionSID);
        isCapturing = false;
        if (imagePath == null) {
            DebugToast.show(getActivity(), "Unable to save image");
            // The Camera API stops the preview when a picture is taken, so it is restarted to let
            // the user try again.
            if (mCamera != null) {
                mCamera.startPreview();
            }
            return;
        }
        // After a successful save the camera is released before the host is told.
        releaseCamera();
        if (mListener != null) {
            mListener.onActionPerformed(buildResultIntent(imagePath, data, isAnswerImage));
        }
    }

    /**
     * Writes the JPEG bytes to imageStore/ and returns the file path, or null on failure.
     */
    static String saveImage(Context context, byte[] data, boolean isAnswerImage, int questionSID) {
        String name;
        if (isAnswerImage) {
            // Answer names carry a timestamp to the second followed by the SID, e.g. ending in
            // "_42" for SID 42. ID-card names carry the current milliseconds instead.
            name = "Answer_Image_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date()) + "_" + questionSID;
        } else {
            name = "ICard_Image_" + System.currentTimeMillis();
        }
        // The path comes from AudioRecoderUtil.getFilename, given the application context, the
        // imageStore folder, the capture extension and the name.
        String saveImagePath = AudioRecoderUtil.getFilename(context.getApplicationContext(), "imageStore", Constants.FILE_EXTENSION_IMAGE_CAPTURE, name);
        File pictureFile = new File(saveImagePath);
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            fos.write(data);
            fos.close();
            // The path is returned only after the whole array has been written.
            return saveImagePath;
        } catch (IOException e) {
            AMLog.d("Error accessing file: " + e.getMessage());
        }
        return null;
    }

    /**
     * The answer photo goes back as ACTION_SIMPLE_MCQ_QUESTION_IMAGE_CAPTURE with its path; the ID
     * card as ACTION_CAMERA_IMAGE_CAPTURE_SUCCESS with the Base64 JPEG (what the i-card upload
     * sends) and its path.
     */
    static Intent buildResultIntent(String imagePath, byte[] data, boolean isAnswerImage) {
        Intent intent;
        if (isAnswerImage) {
            intent = new Intent("ACTION_SIMPLE_MCQ_QUESTION_IMAGE_CAPTURE");
            // The answer result also carries the time at which the result was built.
            intent.putExtra("EXTRA_MCQ_CAPTURED_IMAGE_TIMESTAMP", System.currentTimeMillis());
        } else {
            intent = new Intent("ACTION_CAMERA_IMAGE_CAPTURE_SUCCESS");
            intent.putExtra("EXTRA_IMAGE_BASE64", CommonUtils.convertBitmapToBase64(data, Bitmap.CompressFormat.JPEG));
        }
        // Both kinds of result carry the saved file's path.
        intent.putExtra("EXTRA_MCQ_CAPTURED_IMAGE_PATH", imagePath);
        return intent;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Released when the view goes away, so another screen can open the camera.
        releaseCamera();
        super.onDestroyView();
    }

    /**
     * The SurfaceView that shows the live camera feed.
     */
    class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        private SurfaceHolder mHolder;
        /**
         * The same Camera object the fragment holds; this view never releases it.
         */
        private Camera camera;

        public CameraPreview(Context context, Camera camera) {
            super(context);
            this.camera = camera;
            mHolder = getHolder();
            mHolder.addCallback(this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // The preview needs an existing surface, so it starts here rather than in the
                // constructor.
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                AMLog.e("Error setting camera preview: " + e.getMessage());
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            if (mHolder.getSurface() == null || mCamera == null) {
                return;
            }
            // Each size or format change restarts the preview on the same holder. stopPreview may
            // throw when no preview runs, and that is ignored.
            try {
                camera.stopPreview();
            } catch (Exception e) {
                // no preview running
            }
            try {
                camera.setPreviewDisplay(mHolder);
                camera.startPreview();
            } catch (Exception e) {
                AMLog.e("Error starting camera preview: " + e.getMessage());
            }
        }
    }
}

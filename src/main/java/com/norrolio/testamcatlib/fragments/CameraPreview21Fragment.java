/*
 * Runs a camera2 preview and still capture. onResume starts a background HandlerThread and opens
 * the camera once the TextureView has a surface. onOpened builds a session that holds both the
 * preview surface and an ImageReader surface, then starts a repeating preview request. A tap sends
 * one still request to the ImageReader; the JPEG bytes are copied on the background thread and
 * posted to the main thread. There the static saveImage and buildResultIntent helpers of
 * CameraPreviewFragment store the file and build the host's result. onPause closes the camera
 * objects and stops the thread.
 */
package com.norrolio.testamcatlib.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.views.AutoFitTextureView;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Photo capture with the camera2 API (Lollipop and above): the ID card during the proctoring
 * set-up, or the answer-proof photo of an MCQ that requires one (EXTRA_SID given). The JPEG is
 * saved to a file and handed back to the host through onActionPerformed, as CameraPreviewFragment
 * does.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraPreview21Fragment extends CameraPhotoFragment {


    /**
     * Built in code and added to the camera_preview container, not inflated from the layout.
     */
    private AutoFitTextureView textureView;
    private CameraManager cameraManager;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    /**
     * Receives the still capture. Its surface must be one of the session's outputs, because a
     * capture request may only target surfaces configured in its session.
     */
    private ImageReader imageReader;
    /**
     * Preview buffer size, set in openCamera and read by createPreviewSession.
     */
    private Size previewSize;
    private HandlerThread backgroundThread;
    /**
     * Camera, session and image callbacks all run on this handler's thread; it is null while the
     * fragment is paused.
     */
    private Handler backgroundHandler;
    /**
     * Captured bytes are posted here so that onPictureTaken, the fragment calls and the host
     * callback run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Fragment newInstance(Bundle args) {
        CameraPreview21Fragment fragment = new CameraPreview21Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FrameLayout preview = (FrameLayout) view.findViewById(R.id.camera_preview);
        textureView = new AutoFitTextureView(getActivity());
        // The preview box is 4:3 over the screen width, since the container wraps its content.
        preview.addView(textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().widthPixels * 4 / 3));
        ImageButton captureButton = (ImageButton) view.findViewById(R.id.button_capture);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        startBackgroundThread();
        // On a later resume the texture already exists and onSurfaceTextureAvailable will not fire
        // again, so the camera is opened directly.
        if (textureView.isAvailable()) {
            openCamera(textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        closeCamera();
        stopBackgroundThread();
        // An open that was still pending completes while the background thread drains.
        closeCamera();
        // A capture cut off by the pause may never reach onPictureTaken, so the guard is cleared
        // here to keep the button working after resume.
        isCapturing = false;
        super.onPause();
    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Runs on the background thread; cameraDevice must be set before createPreviewSession
            // reads it.
            cameraDevice = camera;
            createPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // The device is closed and dropped; takePicture then returns early until onResume
            // opens a camera again.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
            CommonUtils.saveLogIntoDB(getActivity(), "CameraPreview21Fragment", "Camera error occured", "info", "Camera error code = " + error, false, "not available");
        }
    };

    private final ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // acquireNextImage returns null when no image is queued.
            Image image = reader.acquireNextImage();
            if (image == null) {
                return;
            }
            final byte[] bytes;
            try {
                // A JPEG arrives as a single plane whose buffer holds the whole compressed file.
                // The bytes are copied out so the Image can be closed at once, which returns its
                // slot to the reader (it holds at most 2).
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
            } finally {
                image.close();
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPictureTaken(bytes);
                }
            });
        }
    };

    private void onPictureTaken(byte[] data) {
        Activity activity = getActivity();
        // Cleared before the activity check, so a capture that finishes after detach does not
        // leave the guard set.
        isCapturing = false;
        if (activity == null) {
            return;
        }
        // The old-API fragment's static helpers are reused, so both screens name files and build
        // results the same way.
        String imagePath = CameraPreviewFragment.saveImage(activity, data, isAnswerImage, questionSID);
        if (imagePath == null) {
            // The session stays open, so the preview keeps running and the user can tap again.
            DebugToast.show(activity, "Unable to save image");
            return;
        }
        // The camera is closed only after a successful save, and before the host is told.
        closeCamera();
        if (mListener != null) {
            Intent intent = CameraPreviewFragment.buildResultIntent(imagePath, data, isAnswerImage);
            mListener.onActionPerformed(intent);
        }
    }

    private String getCameraId() throws CameraAccessException {
        // Any cameraOpp other than CAMERA_OP_SHOW_FRONT asks for the back lens.
        int wanted = cameraOpp == Constants.CAMERA_OP_SHOW_FRONT ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        String[] ids = cameraManager.getCameraIdList();
        for (String id : ids) {
            Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == wanted) {
                return id;
            }
        }
        // When no camera faces the wanted way, the first listed one is used; the result is null
        // only when the device lists no camera at all.
        return ids.length > 0 ? ids[0] : null;
    }

    @SuppressLint("MissingPermission")
    private void openCamera(int width, int height) {
        Activity activity = getActivity();
        // This can be reached from the surface listener after the fragment has lost its activity
        // or while it is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = getCameraId();
            if (cameraId == null) {
                DebugToast.show(activity, "Camera not available");
                return;
            }
            StreamConfigurationMap map = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Fallback capture size when the map lists no JPEG sizes.
            Size largestJpeg = new Size(640, 480);
            if (map != null) {
                Size[] jpegSizes = map.getOutputSizes(ImageFormat.JPEG);
                if (jpegSizes != null && jpegSizes.length > 0) {
                    // Picks the largest JPEG by pixel area. The areas are multiplied as long so
                    // the difference cannot overflow int, e.g. 4000x3000 against 640x480 gives
                    // signum(12,000,000 - 307,200) = 1.
                    largestJpeg = Collections.max(Arrays.asList(jpegSizes), new Comparator<Size>() {
                        @Override
                        public int compare(Size lhs, Size rhs) {
                            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
                        }
                    });
                }
                Size[] previewSizes = map.getOutputSizes(SurfaceTexture.class);
                if (previewSizes != null && previewSizes.length > 0) {
                    // Takes the first size the map lists, with no matching against the view's
                    // size.
                    previewSize = previewSizes[0];
                }
            }
            if (previewSize == null) {
                // Reached only when no size has been set yet: the texture's own size is used, with
                // 640 or 480 for a dimension reported as 0.
                previewSize = new Size(width > 0 ? width : 640, height > 0 ? height : 480);
            }
            // maxImages 2: at most two JPEGs can be held before they are closed.
            imageReader = ImageReader.newInstance(largestJpeg.getWidth(), largestJpeg.getHeight(), ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(onImageAvailableListener, backgroundHandler);
            // The outcome arrives later in stateCallback, on backgroundHandler.
            cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException | RuntimeException e) {
            AMLog.e(e);
            CommonUtils.saveLogIntoDB(getActivity(), "CameraPreview21Fragment", "open camera exception " + e.getMessage(), "info", "", false, "not available");
        }
    }

    private void createPreviewSession() {
        // Returns without a session when the device was closed meanwhile or the texture is not
        // available.
        if (cameraDevice == null || !textureView.isAvailable()) {
            return;
        }
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // The buffer size is set before the texture is wrapped in a Surface, so the preview
            // stream uses previewSize.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            final Surface previewSurface = new Surface(texture);
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(previewSurface);
            // Both surfaces are configured here because takePicture later targets the reader's
            // surface within this same session.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // closeCamera may have run while the session was being configured; the session
                    // is then left unused.
                    if (cameraDevice == null) {
                        return;
                    }
                    captureSession = session;
                    try {
                        // Continuous-picture autofocus keeps the preview focused, so a still needs
                        // no separate focus trigger.
                        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        captureSession.setRepeatingRequest(builder.build(), null, backgroundHandler);
                    } catch (CameraAccessException | RuntimeException e) {
                        AMLog.e(e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    AMLog.e("CameraPreview21Fragment: preview session configuration failed");
                }
            }, backgroundHandler);
        } catch (CameraAccessException | RuntimeException e) {
            AMLog.e(e);
        }
    }

    private void takePicture() {
        // Ignores taps while a capture is in flight or before the session is configured.
        if (isCapturing || cameraDevice == null || captureSession == null) {
            return;
        }
        isCapturing = true;
        try {
            CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(imageReader.getSurface());
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // The JPEG comes back through onImageAvailableListener; this call is given no capture
            // callback.
            captureSession.capture(captureBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException | RuntimeException e) {
            // Cleared so the button works again after a failed request.
            isCapturing = false;
            AMLog.e(e);
        }
    }

    private void closeCamera() {
        // Closes the session, then the device, then the reader. Each field is nulled, so a second
        // call does nothing.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraPreview21Background");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (backgroundThread != null) {
            // quitSafely lets the messages already queued run before the looper stops, and join
            // waits for the thread to end.
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
            } catch (InterruptedException e) {
                AMLog.e(e);
            }
            // Both are nulled, and the next onResume creates a new thread and handler.
            backgroundThread = null;
            backgroundHandler = null;
        }
    }
}

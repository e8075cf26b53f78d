/*
 * Captures one photo as a question's answer and reports the saved file path to the host.
 * onViewCreated opens the camera, places a live preview surface and wires the capture button to
 * takePicture. onPictureTaken writes the bytes to a file named from the time and the question id.
 * On success, onProceed releases the camera and sends the path. On failure, the preview restarts
 * so the user can try again. The fragment and its preview share one camera, and whichever of
 * onProceed or onDestroyView runs first releases it.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.utils.AudioRecoderUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link QuestionImageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class QuestionImageFragment extends Fragment implements Camera.PictureCallback {

    /**
     * Set to null after release in onProceed or onDestroyView, so the camera is never released
     * twice.
     */
    private Camera mCamera;
    private CameraPreview mPreview;
    private FragmentSingleButtonInteractionCallback mListener;
    /**
     * Taken from EXTRA_SID, or 0 when absent, and appended to the image file name.
     */
    private int questionSID;
    /**
     * Written by onPictureTaken and sent by onProceed.
     */
    private String saveImagePath;

    public static QuestionImageFragment newInstance(Bundle args) {
        QuestionImageFragment fragment = new QuestionImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any exception from Camera.open(), such as the camera being held elsewhere, gives null. A
     * device without a back-facing camera also gives null.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Both overloads make the same check, so a host without the callback fails at attach time on
     * any platform version.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentSingleButtonInteractionCallback");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement FragmentSingleButtonInteractionCallback");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        questionSID = getArguments().getInt("EXTRA_SID", 0);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.question_camera_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((CustomTextView) view.findViewById(R.id.tv_mcq_image_info)).setText(CommonUtils
                .findString("msg_info_mcq_answer_image", R.string.msg_info_mcq_answer_image));
        ImageButton captureButton = (ImageButton) view.findViewById(R.id.button_capture);
        FrameLayout preview = (FrameLayout) view.findViewById(R.id.camera_preview);
        // With no camera, no preview is added and the capture button gets no listener.
        mCamera = getCameraInstance();
        if (mCamera != null) {
            mPreview = new CameraPreview(getActivity(), mCamera);
            preview.addView(mPreview);

            // Passing the fragment as the third callback delivers the JPEG-encoded bytes to
            // onPictureTaken. The shutter and raw callbacks are unused.
            captureButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // get an image from the camera
                            mCamera.takePicture(null, null, QuestionImageFragment.this);
                        }
                    }
            );
        }
    }

    @Override
    public void onDestroyView() {
        // This runs only if onProceed has not already released the camera. Releasing it frees the
        // camera for later use.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The name joins a timestamp to the second with the SID; SID 57 gives a name ending "_57".
        // A file already at that path, such as one from a capture in the same second, is deleted
        // first.
        String timeStamp = "Answer_Image_" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault()).format(new Date()) + "_" + String.valueOf(questionSID);
        saveImagePath = AudioRecoderUtil.getFilename(getActivity().getApplicationContext(),
                "imageStore", ".png", timeStamp);
        File pictureFile = new File(saveImagePath);
        if (pictureFile.exists()) {
            pictureFile.delete();
        }
        boolean isSaved = false;
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            fos.write(data);
            fos.close();
            isSaved = true;
        } catch (FileNotFoundException e) {
            AMLog.d("File not found: " + e.getMessage());
        } catch (IOException e) {
            AMLog.d("Error accessing file: " + e.getMessage());
        }
        // The camera stops its preview after a capture. That is why a failed save restarts the
        // preview so the user can retry.
        if (isSaved) {
            showImage(pictureFile);
            onProceed();
        } else {
            DebugToast.show(getActivity(), "Unable to save image");
            mCamera.startPreview();
        }
    }

    /**
     * Runs once onPictureTaken has saved the picture; the path sent is the one it stored.
     */
    private void onProceed() {
        Intent intent = new Intent("ACTION_SIMPLE_MCQ_QUESTION_IMAGE_CAPTURE");
        intent.putExtra("EXTRA_MCQ_CAPTURED_IMAGE_PATH", saveImagePath);

        // Released before the host is notified, so the camera is already free when the listener
        // reacts.
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        mListener.onActionPerformed(intent);
    }

    private void showImage(File imageFile) {
    }

    /**
     * Shows the live preview for the camera it is given. The shorter constructors leave the camera
     * null; only the two-argument one is used here.
     */
    class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        private SurfaceHolder mHolder;
        private Camera mCamera;

        public CameraPreview(Context context) {
            super(context);
        }

        public CameraPreview(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public CameraPreview(Context context, Camera camera) {
            super(context);
            mCamera = camera;

            // Install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed.
            mHolder = getHolder();
            mHolder.addCallback(this);
            // deprecated setting
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The Surface has been created, now tell the camera where to draw the preview.
            try {
                // The preview can start only once the surface exists, so it begins here.
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException e) {
                AMLog.e("Error setting camera preview: " + e.getMessage());
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // empty. Take care of releasing the Camera preview in your activity.
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // Runs on size or format changes. The preview is stopped, pointed at the holder again
            // and restarted. A stop failure is ignored because no preview may be running yet.
            if (mHolder == null || mHolder.getSurface() == null) {
                // preview surface does not exist
                return;
            }

            // stop preview before making changes
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                // ignore: tried to stop a non-existent preview
            }
            try {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            } catch (Exception e) {
                AMLog.e("Error starting camera preview: " + e.getMessage());
            }
        }
    }
}

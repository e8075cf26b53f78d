/*
 * Records a front-camera video answer to a single video-interview question with the Camera2 API
 * and MediaRecorder, then turns the timing data into an Answer and hands it to the host activity.
 * onResume starts a camera handler thread and a recorder handler thread, then opens the camera at
 * once or when the texture view's surface becomes ready; the open callback starts a preview
 * session. enableVideoHandlers runs a thinking-time countdown and posts recording start after the
 * thinking time, and stop after thinking plus speaking time, on the recorder thread. Start and
 * stop reach a main-looper handler as messages 1 and 3: message 1 drives the helper's speaking
 * timer, and message 3 releases the recorder and camera and submits the answer. An orientation
 * listener shows a blocking dialog whenever the device is held away from portrait.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Range;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.AmcatBaseActivity;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.VideoInterviewHelper;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.VideoInterview;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.AutoFitTextureView;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class Camera2VideoFragmentOld extends Fragment {
    /**
     * Values 0 to 3 serve both as the buckets computed in regOrientationSensor and as keys of the
     * two tables below, which setUpMediaRecorder looks up with the display rotation, itself one of
     * Surface.ROTATION_0 to ROTATION_270 (0 to 3).
     */
    public static final int ORIENTATION_PORTRAIT = 0, ORIENTATION_LANDSCAPE = 1, ORIENTATION_PORTRAIT_REVERSE = 2, ORIENTATION_LANDSCAPE_REVERSE = 3;
    /**
     * Sensor orientations that select a table in setUpMediaRecorder; any other sensor orientation
     * leaves the recorder's orientation hint unset.
     */
    private static final int SENSOR_ORIENTATION_DEFAULT_DEGREES = 90;
    private static final int SENSOR_ORIENTATION_INVERSE_DEGREES = 270;
    private OrientationEventListener orientationListener;
    private AlertDialog orientationAlertDialog;
    /**
     * Conversion from screen rotation to recording orientation hint.
     */
    private static final SparseIntArray DEFAULT_ORIENTATIONS = new SparseIntArray();
    /**
     * Each entry is the matching DEFAULT_ORIENTATIONS entry plus 180 degrees modulo 360, e.g.
     * portrait 90 becomes 270 and landscape 0 becomes 180, for sensors mounted the other way
     * round.
     */
    private static final SparseIntArray INVERSE_ORIENTATIONS = new SparseIntArray();
    static {
        // With a 90-degree sensor and display rotation 0, the recorded file gets an orientation
        // hint of 90.
        DEFAULT_ORIENTATIONS.append(ORIENTATION_PORTRAIT, SENSOR_ORIENTATION_DEFAULT_DEGREES);
        DEFAULT_ORIENTATIONS.append(ORIENTATION_LANDSCAPE, 0);
        DEFAULT_ORIENTATIONS.append(ORIENTATION_PORTRAIT_REVERSE, SENSOR_ORIENTATION_INVERSE_DEGREES);
        DEFAULT_ORIENTATIONS.append(ORIENTATION_LANDSCAPE_REVERSE, 180);
        INVERSE_ORIENTATIONS.append(ORIENTATION_PORTRAIT, SENSOR_ORIENTATION_INVERSE_DEGREES);
        INVERSE_ORIENTATIONS.append(ORIENTATION_LANDSCAPE, 180);
        INVERSE_ORIENTATIONS.append(ORIENTATION_PORTRAIT_REVERSE, SENSOR_ORIENTATION_DEFAULT_DEGREES);
        INVERSE_ORIENTATIONS.append(ORIENTATION_LANDSCAPE_REVERSE, 0);
    }

    /**
     * Passed as the last argument of every saveLogIntoDB call in this class.
     */
    private final String NOT_AVAILABLE = "not available";
    private VideoInterview question;     // to set the ques and time shedule along with its flags
    private int questionNumber;
    private ModuleInfo moduleInfo;
    private String moduleId;
    /**
     * getVideoInterviewAnswer subtracts this from the submit time to get whole seconds spent, so
     * the figure includes thinking time and camera setup.
     */
    private long timeStampQuestionStart;      // time stamp when the question was displayed to the user
    private long timeStampQuestionSubmit; // establish the time stamp for the submitted question
    private CustomTextView proceedCustomTextView;

    private AutoFitTextureView autoFitTextureView; // AutoFitTextureView for setting the aspect ratio of the preview to be visible

    private CameraDevice cameraDevice;         // A reference to the open CameraDevice
    /**
     * Taken in openCamera and given back by stateCallback once the open finishes or fails;
     * closeCamera takes it too, so a close waits for an open that is still in progress.
     */
    private Semaphore cameraOpenCloseLock = new Semaphore(1); // A Semaphore to prevent the application from exiting for before closing the camera

    /**
     * Starts true and is cleared the first time the speaking countdown restyles the proceed
     * control; nothing sets it back, so that happens at most once per fragment instance.
     */
    private boolean isProceedNeedToChange = true;

    private CameraManager cameraManager;       // CameraManager for capturing Images or Videos

    /**
     * Used only as the aspect-ratio reference when openCamera picks previewSize.
     */
    private Size videoSize;
    /**
     * The current rotation(in degrees) of the camera sensor which is needed to transform frames
     * from the camera sensor orientation to the device's current orientation
     */
    private Integer sensorOrientation;

    private MediaRecorder mediaRecorder;   //MediaRecorder used to setup recoding
    /**
     * Filled on the first setUpMediaRecorder call and reused afterwards, so repeated recordings by
     * this instance write to the same file.
     */
    private String mNextVideoAbsolutePath; // Stores the directory path for the Video.
    private Size previewSize;

    private HandlerThread recorderHandlerThread; // handler thread for recording operation
    /**
     * Created on recorderHandlerThread's looper; it only holds the delayed start and stop
     * runnables.
     */
    private Handler videoHandler;
    /**
     * Main-looper handler that reacts to message 1 (recording session configured) and message 3
     * (stop and submit).
     */
    private Handler mainThreadHandler;

    /**
     * Shared by startPreview and startRecordingVideo; updatePreview builds its repeating request
     * from whichever of them assigned it last.
     */
    private CaptureRequest.Builder builder;   // CaptureRequest Builder

    private HandlerThread backgroundThread;  // A background thread
    private Handler backgroundHandler;      //A handleer to run camera tasks
    private CameraCaptureSession cameraCaptureSession;   // A reference to the CameraCaptureSession

    private FragmentSingleButtonInteractionCallback mListener;
    private VideoInterviewHelper videoInterviewHelper;

    /**
     * Seconds left on the on-screen timer: counted down by the thinking timer, set to the speaking
     * time when that timer finishes, then counted down again by the speaking timer in the message
     * 1 handler.
     */
    private int total = 0; // use to set the existing time count down within recording or thinking time

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Needs onResume to have run first, because videoHandler is created in startRecorderThread.
     * With thinking time 30 and speaking time 60, recording start is posted 30000 ms ahead and
     * stop 90000 ms ahead, both measured from this call.
     */
    public void enableVideoHandlers(){
        videoInterviewHelper.setTimer(question.getThinkingTime());
        videoInterviewHelper.setRecordingVisibility(View.VISIBLE);

        //setting the view for thinking time.
        int thinkingTime = question.getThinkingTime();
        videoInterviewHelper.setThinkingTime(thinkingTime);
        total = thinkingTime;


        //setting the timer For thinking time
        CountDownTimer countDownTimer = new CountDownTimer(question.getThinkingTime() * 1000, 1000) {
            public void onTick(long millisecond) {

                total = total - 1;
                videoInterviewHelper.updateTestTime(total);

            }

            public void onFinish() {
                setTotal(question.getSpeakingTime());
                videoInterviewHelper.updateTestTime(0);
            }
        }.start();

        //recorder handling
        videoHandler.postDelayed(startRecordingRunnable, question.getThinkingTime()*1000);
        // The stop delay counts from this call rather than from the moment recording really began,
        // so stop fires on schedule even when startRecordingVideo returned early.
        videoHandler.postDelayed(stopRecordingRunnable, (question.getThinkingTime() + question.getSpeakingTime())*1000);

    }

    public Camera2VideoFragmentOld() {
    }

    /**
     * Keeps the choices whose height equals width*h/w in integer arithmetic and returns the
     * largest by area, or the largest of all choices when none match. With an aspect of 320x240,
     * 640x480 is kept (640*240/320 = 480) but 1280x720 is dropped (gives 960).
     */
    private static Size chooseOptimalSize(Size[] choices, int width, int height, Size aspectRatio) {
        // Collect the supported resolutions that have the same aspect ratio as the video size
        List<Size> bigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();

        for (Size option : choices) {
            if (option.getHeight() == (option.getWidth() * h / w)) {
                bigEnough.add(option);
            }
        }

        // Pick the largest of those, assuming we found any
        if (bigEnough.size() > 0) {
            return Collections.max(bigEnough, new CompareSizesByArea());
        } else {
            AMLog.i("Couldn't find any suitable preview size");
            return Collections.max(Arrays.asList(choices), new CompareSizesByArea());
        }
    }

    /**
     * Orders sizes by pixel count; the products are taken as long and reduced to -1, 0 or 1 with
     * Long.signum.
     */
    static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }


    /**
     * FRAME_ORIENTATION is sent unchanged as the frameOrientation value of every answer.
     */
    public @interface VideoInterViewApiFlag{
        int FRAME_ORIENTATION = 0;
    }

    public interface UpdateAudioLevel{
        void onAudioLevelChange (int newLevel);

    }
    /**
     * The helper is kept in a field rather than in the bundle. The extras should carry
     * EXTRA_QUESTION_MODEL, EXTRA_QUESTION_NUMBER and EXTRA_VIDEO_INTERVIEW_MODULE_INFO, which
     * onCreate reads.
     */
    public static Camera2VideoFragmentOld newInstance(Bundle extras, VideoInterviewFragmentOld videoInterviewHelper) {
        Camera2VideoFragmentOld fragment = new Camera2VideoFragmentOld();
        fragment.setArguments(extras);
        fragment.videoInterviewHelper = videoInterviewHelper;
        return fragment;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // onResume reads this view, so it has to be found here before the fragment resumes.
        autoFitTextureView = (AutoFitTextureView) view.findViewById(R.id.autoFit_texture_view_camera2);
    }

    /**
     * Cancels the pending timed stop and runs the stop runnable at once, so an early proceed goes
     * through the same message 3 path as the timer. The listener is disabled first so the
     * orientation dialog cannot appear while the answer is submitted.
     */
    public void onProceed() {
        orientationListener.disable();
        videoHandler.removeCallbacks(stopRecordingRunnable);
        stopRecordingRunnable.run();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AmcatBaseActivity)getActivity()).hideProgressDialog();
        // closeCamera copes with nothing being open, because the session and device checks are
        // null-guarded.
        closeCamera();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, question and moduleInfo stay null, yet later methods dereference
        // both, so the arguments are required in practice.
        if(getArguments() != null) {
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            questionNumber = getArguments().getInt("EXTRA_QUESTION_NUMBER", -1);
            moduleInfo = getArguments().getParcelable("EXTRA_VIDEO_INTERVIEW_MODULE_INFO");

            // Without moduleInfo, moduleId stays null and getBasePath's string concatenation puts
            // the text "null" into the directory path.
            if (null != moduleInfo) {
                this.moduleId = String.valueOf(moduleInfo.getModuleId());

            }
        }

        // The listener is registered at creation, so the orientation dialog can appear before
        // recording starts.
        regOrientationSensor();

        timeStampQuestionStart = System.currentTimeMillis(); //record the timestamp whenever a question is displayed to the user and stores it into a variable

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera2_video_old, container, false);
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads assign the same listener; if the host does not implement
        // FragmentSingleButtonInteractionCallback, attaching fails with a RuntimeException.
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on submitAnswer has no listener to deliver to.
        mListener = null;
    }


    /**
     * A callback object for tracking the current camera device.
     */
    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            // The device is stored and the preview started before the lock is given back, so a
            // waiting closeCamera sees the new device and closes it.
            Camera2VideoFragmentOld.this.cameraDevice = cameraDevice;
            startPreview();
            cameraOpenCloseLock.release();
            if (autoFitTextureView != null) {
                // Applies the transform again with the view's current size, now that previewSize
                // chosen in openCamera is known.
                configureTransform(autoFitTextureView.getWidth(), autoFitTextureView.getHeight());
            }

        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            // Gives the lock back so a pending close or reopen can go ahead; clearing the field
            // makes startRecordingVideo and updatePreview return early.
            cameraOpenCloseLock.release();
            cameraDevice.close();
            Camera2VideoFragmentOld.this.cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            cameraOpenCloseLock.release();
            cameraDevice.close();
            Camera2VideoFragmentOld.this.cameraDevice = null;
        }
    };

    /**
     * Installed by onResume only when the texture was not yet available; once the surface appears,
     * the camera is opened with its size.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    /**
     * Posted to videoHandler, so recording setup runs on the recorder thread.
     */
    private Runnable startRecordingRunnable = new Runnable() {
        @Override
        public void run() {
            startRecordingVideo();
        }
    };

    /**
     * Does not stop anything itself: it sends message 3 to the main looper, so stopping and
     * submitting always run on the UI thread, whether the timer or onProceed triggered them.
     */
    private Runnable stopRecordingRunnable = new Runnable() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 3;
            mainThreadHandler.sendMessage(message);
        }
    };

    /**
     * Prepares the recorder, then replaces the preview-only session with one that feeds both the
     * texture and the recorder surface; creating a new session makes the camera close the previous
     * one.
     */
    private void startRecordingVideo() {
        // nothing to do until the camera, the texture and the preview size are ready
        if (null == cameraDevice || !autoFitTextureView.isAvailable() || null == previewSize) {
            return;
        }

        try {
            //set the all the configuration required to record the video
            setUpMediaRecorder();

            SurfaceTexture surfaceTexture = autoFitTextureView.getSurfaceTexture();
            // The default buffer size makes the preview frames match previewSize, which
            // configureTransform also uses.
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());

            //create a new instance of capture request builder for recording
            builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

            //making an list of surface such that, out of its it will add one for our cameraPreview
            // and other for storing data into mediaRecorder.
            List<Surface> surfaces = new ArrayList<>();

            // getting the camera preview
            Surface previewSurface = new Surface(surfaceTexture);

            surfaces.add(previewSurface);

            // setting the preview surface
            builder.addTarget(previewSurface);

            // getSurface is only valid after prepare(), which setUpMediaRecorder calls at its end,
            // so the order of these calls matters.
            Surface recorderSurface = mediaRecorder.getSurface();
            surfaces.add(recorderSurface);
            //set the surface for video recording
            builder.addTarget(recorderSurface);


            // Session callbacks run on backgroundHandler, the camera thread started in onResume.
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                    Camera2VideoFragmentOld.this.cameraCaptureSession = cameraCaptureSession;
                    // The repeating request starts frames flowing to both surfaces; message 1 then
                    // switches the helper's UI to speaking mode.
                    updatePreview();
                    Message message = new Message();
                    message.what = 1;
                    mainThreadHandler.sendMessage(message);

                    // The recorder is started on the UI thread only after the session exists, so
                    // its surface is already a target; if start fails, the error is logged and a
                    // toast is shown, and the timed stop still runs later.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                mediaRecorder.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonUtils.saveLogIntoDB(getActivity(), "Camera2VideoFragmentOld:onConfigured(): Failed to tart recording: "
                                        + question.getSid(), e.getMessage(), "info", "", false, NOT_AVAILABLE);

                                Toast.makeText(getActivity(), CommonUtils.findString("error_background_audio_video", R.string.error_background_audio_video), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                    if (null != getActivity()) {
                    }
                }
            }, backgroundHandler);

            AMLog.d("Thread Started");
        } catch (IllegalStateException | IllegalArgumentException | CameraAccessException e) {

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * MediaRecorder needs this order: sources first, then setProfile, then the output file and
     * orientation hint, and prepare last. Returns without preparing when the fragment has no
     * activity.
     */
    private void setUpMediaRecorder() throws IOException {

        final Activity activity = getActivity();

        if (null == activity) {
            return;
        }

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

        CamcorderProfile profile;
        // Takes the first profile that camera 0 offers, in the order QVGA, time-lapse QVGA, 480p,
        // time-lapse 480p, 720p, time-lapse 720p, falling back to QUALITY_LOW.
        if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_QVGA)) {

            //there is a profile, have fun
            profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_QVGA);
            CommonUtils.saveLogIntoDB(getActivity(),
                    "Camera2VideoFragmentOld:setUpMediaRecorder(): Question no(sid): " + questionNumber+"("+question.getSid()+") delivered with video Size W x H : 320 x 240",
                    " ", "info", "", false, NOT_AVAILABLE);
            AMLog.d("Camera2VideoFragmentOld:setUpMediaRecorder(): Question no(sid): " + questionNumber+"("+question.getSid()+") delivered with video Size W x H : 320 x 240");
        } else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_TIME_LAPSE_QVGA)) {

            //there is a profile, have fun
            profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_TIME_LAPSE_QVGA);
            CommonUtils.saveLogIntoDB(getActivity(),
                    "Camera2VideoFragmentOld:setUpMediaRecorder(): Question no(sid): " + questionNumber+"("+question.getSid()+") delivered with video Size W x H : 320 x 240",
                    " ", "info", "", false, NOT_AVAILABLE);
            AMLog.d("Camera2VideoFragmentOld:setUpMediaRecorder(): Question no(sid): " + questionNumber+"("+question.getSid()+") delivered with video Size W x H : 320 x 240");
        } else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_480P)) {

            //there is a profile, have fun
            profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_480P);
            CommonUtils.saveLogIntoDB(getActivity(),
                    "Camera2VideoFragmentOld:setUpMediaRecorder(): Question no(sid): " + questionNumber+"("+question.getSid()+") delivered with video Size W x H : 720 x 480",
                    " ", "info", "", false, NOT_AVAILABLE);
            AMLog.d("Camera2VideoFragmentOld:setUpMediaRecorder(): Question no(sid): " + questionNumber+"("+question.getSid()+") delivered with video Size W x H : 720 x 480");
        } else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_TIME_LAPSE_480P)) {

            //there is a profile, have fun
            profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_TIME_LAPSE_480P);
            CommonUtils.saveLogIntoDB(getActivity(),
                    "Camera2VideoFragmentOld:setUpMediaRecorder(): Question no(sid): " + questionNumber+"("+question.getSid()+") delivered with video Size W x H : 720 x 480",
                    " ", "info", "", false, NOT_AVAILABLE);
            AMLog.d("Camera2VideoFragmentOld:setUpMediaRecorder(): Question no(sid): " + questionNumber+"("+question.getSid()+") delivered with video Size W x H : 720 x 480");
        } else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_720P)) {

            //there is a profile, have fun
            profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_720P);
            CommonUtils.saveLogIntoDB(getActivity(),
                    "Camera2VideoFragmentOld:setUpMediaRecorder(): Question no(sid): " + questionNumber+"("+question.getSid()+") delivered with video Size W x H : 1280 x 720",
                    " ", "info", "", false, NOT_AVAILABLE);
            AMLog.d("Camera2VideoFragmentOld:setUpMediaRecorder(): Question no(sid): " + questionNumber+"("+question.getSid()+") delivered with video Size W x H : 1280 x 720");
        } else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_TIME_LAPSE_720P)) {

            //there is a profile, have fun
            profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_TIME_LAPSE_720P);
            CommonUtils.saveLogIntoDB(getActivity(),
                    "Camera2VideoFragmentOld:setUpMediaRecorder(): Question no(sid): " + questionNumber+"("+question.getSid()+") delivered with video Size W x H : 1280 x 720",
                    " ", "info", "", false, NOT_AVAILABLE);
            AMLog.d("Camera2VideoFragmentOld:setUpMediaRecorder(): Question no(sid): " + questionNumber+"("+question.getSid()+") delivered with video Size W x H : 1280 x 720");
        } else {
            // fall back to the lowest available quality
            profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_LOW);
            CommonUtils.saveLogIntoDB(getActivity(),
                    "Camera2VideoFragmentOld:setUpMediaRecorder(): Question no(sid): " + questionNumber+"("+question.getSid()+") delivered with video Size W x H : LOWEST",
                    " ", "info", "", false, NOT_AVAILABLE);
            AMLog.d("Camera2VideoFragmentOld:setUpMediaRecorder(): Question no(sid): " + questionNumber+"("+question.getSid()+") delivered with video Size W x H : LOWEST");
        }

        // Almost every profile field is overwritten here, so from the chosen profile mostly the
        // frame width and height survive; the 15 fps matches the 15 to 15 range set in
        // setCaptureRequestBuilder and the frameRate sent with the answer.
        profile.audioBitRate = 16000;
        profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
        profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        profile.videoCodec = MediaRecorder.VideoEncoder.H264;
        profile.videoBitRate = 3500000;
        profile.videoFrameRate = 15;
        profile.audioSampleRate = 16000;
        profile.audioChannels = 1;
        mediaRecorder.setProfile(profile);

        if(mNextVideoAbsolutePath == null || mNextVideoAbsolutePath.isEmpty()) {
            mNextVideoAbsolutePath = getVideoFilePath(getActivity());
        }
        mediaRecorder.setOutputFile(mNextVideoAbsolutePath);

        // The rotation (0 to 3) is looked up in the table chosen by the sensor orientation; for
        // example, a 270-degree sensor at rotation 0 gives a hint of 270.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (sensorOrientation) {
            case SENSOR_ORIENTATION_DEFAULT_DEGREES:
                mediaRecorder.setOrientationHint(DEFAULT_ORIENTATIONS.get(rotation));
                break;
            case SENSOR_ORIENTATION_INVERSE_DEGREES:
                mediaRecorder.setOrientationHint(INVERSE_ORIENTATIONS.get(rotation));
                break;
        }
        mediaRecorder.prepare();
    }

    /**
     * Runs on the main thread from message 3. stop() throws a RuntimeException when no usable data
     * was recorded; it is caught so that reset, camera close and answer submission still happen.
     */
    private void stopRecordingVideo() {
        Activity activity = getActivity();

        //release all the resources occupied for recording video
        try {
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException stopFailed) {
                    AMLog.e(stopFailed);
                }
                mediaRecorder.reset();
            }

            // closeCamera also releases and clears mediaRecorder when a device is open, so the
            // next openCamera creates a new one.
            closeCamera();

            Answer answer = getVideoInterviewAnswer();
            submitAnswer(answer);

        } catch (RuntimeException runtimeException) {
            AMLog.e(runtimeException);
            CommonUtils.saveLogIntoDB(getActivity(), "Camera2VideoFragmentOld:stopRecordingVideo(): Unable to stop video recording for: "
                    + question.getSid(), runtimeException.getMessage(), "info", "", false, NOT_AVAILABLE);
        }
    }


    private Answer getVideoInterviewAnswer() {
        timeStampQuestionSubmit = System.currentTimeMillis();
        // Integer division drops the remainder: 95400 ms after creation gives 95; if getTotalTime
        // returns 600, moduleTimeLeft becomes 505.
        int timeRequired = (int) ((timeStampQuestionSubmit - timeStampQuestionStart) / 1000);
        int moduleTimeLeft = moduleInfo.getTotalTime() - timeRequired;
        HashMap<String, Object> extraAnswerParams = new HashMap<>();
        // Fixed to 15, the same rate forced on the profile and the capture request.
        extraAnswerParams.put("frameRate", 15);
        extraAnswerParams.put("isVideorecorded", true);
        extraAnswerParams.put("frameOrientation", Camera2VideoFragmentOld.VideoInterViewApiFlag.FRAME_ORIENTATION);

        Answer answer = new Answer(Integer.valueOf(question.getSid()), timeRequired,
                TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"), extraAnswerParams,
                question.getQuestionType());
        answer.setModuleTimeLeft(moduleTimeLeft);
        // The proof path is the answer directory itself, the same one that holds the video file.
        answer.setAnswerProofImagePath(getBasePath(getActivity()));
        answer.setPreloadable(moduleInfo.isModulePreloadable());
        answer.setAnswerNo(questionNumber);
        return answer;
    }

    /**
     * Sends ACTION_VIDEO_INTERVIEW_TESTING when the question's testing flag is 1 and
     * ACTION_VIDEO_INTERVIEW_ANSWER otherwise; the progress dialog shown by message 3 is hidden
     * before the listener gets the intent.
     */
    private void submitAnswer(Answer answer) {
        Intent intent;
        if (question.getIsTestingQuestion() == 1) {
            intent = new Intent("ACTION_VIDEO_INTERVIEW_TESTING");

        } else {
            intent = new Intent("ACTION_VIDEO_INTERVIEW_ANSWER");

        }
        intent.putExtra("EXTRA_VIDEO_INTERVIEW_ANSWER", answer);
        ((AmcatBaseActivity)getActivity()).hideProgressDialog();
        mListener.onActionPerformed(intent);
    }


    private String getVideoFilePath(Context context) {
        // The file name is fixed, so every recording for the same module and sid goes to the same
        // file.
        return getBasePath(context) + "/avTesting_video_c.mp4";
    }



    /**
     * @param context Context
     * @return Abs Path of directory containing media/data for question
     */
    private String getBasePath(Context context) {
        File basePathFile;
        // App-specific external storage, laid out as
        // testMedia/video-interview/answer/<moduleId>/<sid>; getExternalFilesDir creates the
        // directory when needed.
        basePathFile = context.getExternalFilesDir("testMedia" + "/video-interview/answer/" + moduleId + "/" + question.getSid());

        return basePathFile.getAbsolutePath();
    }


    //Giving preview to the user (with the surface texture)
    private void startPreview() {

        // nothing to do until the camera, the texture and the preview size are ready
        if (null == cameraDevice || !autoFitTextureView.isAvailable() || null == previewSize) {
            return;
        }

        closePreviewSession();
        SurfaceTexture surfaceTexture = autoFitTextureView.getSurfaceTexture();
        surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        try {
            builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        Surface previewSurface = new Surface(surfaceTexture);


        builder.addTarget(previewSurface);


        try {
            //getting reference of cameraCaptureSession and setting a repeating request to it
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession cameraCaptureSession) {

                    Camera2VideoFragmentOld.this.cameraCaptureSession = cameraCaptureSession;
                    updatePreview();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                    if (null != Camera2VideoFragmentOld.this.getActivity()) {
                    }
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * Camera session callbacks and the repeating request run on this thread; onResume starts it
     * and onPause stops it.
     */
    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());

    }

    private void stopBackgroundThread() {
        try {

            if (backgroundThread != null) {
                // quitSafely lets messages that are already due finish, and the later join waits
                // until the thread has ended before the references are cleared.
                backgroundThread.quitSafely();
            }

            // Scheduled callbacks are removed; the runnables themselves are kept so they can be
            // posted or run again after the fragment resumes.
            videoHandler.removeCallbacks(startRecordingRunnable);
            videoHandler.removeCallbacks(stopRecordingRunnable);

            if (backgroundThread != null) {
                backgroundThread.join();
            }

            backgroundThread = null;
            backgroundHandler = null;

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The threads must exist before the camera is opened, because the session callbacks and
        // updatePreview post to backgroundHandler.
        startBackgroundThread();
        startRecorderThread();
        if (autoFitTextureView.isAvailable()) {
            openCamera(autoFitTextureView.getWidth(), autoFitTextureView.getHeight());
        } else {
            autoFitTextureView.setSurfaceTextureListener(surfaceTextureListener);
        }

    }

    /**
     * Creates a new recorder thread and videoHandler, and a new main-looper handler, on each
     * resume.
     */
    private void startRecorderThread() {
        recorderHandlerThread = new HandlerThread("RecorderThread");
        recorderHandlerThread.start();
        videoHandler = new Handler(recorderHandlerThread.getLooper());

        mainThreadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg != null) {
                    switch (msg.what) {
                        // Sent once the recording session is configured: the helper switches to
                        // the speaking timer and recording icon, and a local countdown drives
                        // total and the proceed control.
                        case 1:
                            videoInterviewHelper.shedTimer();
                            int speakingTime = question.getSpeakingTime();
                            videoInterviewHelper.setThinkingTime(speakingTime);
                            videoInterviewHelper.setRecordingIcon(R.drawable.video_interview_recording);

                            CountDownTimer countDownTimer = new CountDownTimer((question.getSpeakingTime() * 1000), 1000) {
                                public void onTick(long millisecond) {
                                    // Ticks that arrive after the activity is gone or finishing
                                    // are ignored.
                                    if (getActivity() != null && !getActivity().isFinishing()) {

                                            // Enables proceed once elapsed speaking time exceeds
                                            // the minimum plus 2 s: with speaking 60 and minimum
                                            // 20, the test reads 40000 > millisecond + 2000, which
                                            // holds from about 22 s into the recording.
                                            if (question.getSpeakingTime() * 1000 - question.getMinSpeakingTime() * 1000 > millisecond + 2000 && isProceedNeedToChange) {
                                                videoInterviewHelper.setProceedUI(R.color.new_theme_blue_color);
                                                isProceedNeedToChange = false;
                                            }

                                            total = total - 1;
                                            videoInterviewHelper.updateTestTime(total);
                                    }
                                }


                                public void onFinish() {
                                    // Clears the remaining time when the speaking countdown ends.
                                    setTotal(0);
                                    videoInterviewHelper.updateTestTime(0);
                                }
                            };
                            videoInterviewHelper.setProgressDrawable(R.drawable.timer_recording_progress_video_interview);
                            countDownTimer.start();
                            videoInterviewHelper.buildStartTimer(question.getSpeakingTime());
                            break;

                        // Shows a progress dialog before stopping; submitAnswer hides it again
                        // after building the answer.
                        case 3:
                            AMLog.d("Thread Stopped");

                            videoInterviewHelper.stopTimer();

                            ((AmcatBaseActivity)getActivity()).showProgressDialog(CommonUtils.findString("msg_loading_question_progress", R.string.msg_loading_question_progress));
                            stopRecordingVideo();
                            // Disabled here too, so the stop path turns the listener off whether
                            // the timer or onProceed started it.
                            orientationListener.disable();

                            break;

                    }

                }


            }


        };

    }

    /**
     * Applies auto control mode and a fixed 15 fps range to the current builder, then repeats it
     * on backgroundHandler with no capture callback, so per-frame results are not observed.
     */
    private void updatePreview() {
        if (null == cameraDevice) {
            return;
        }

        setCaptureRequestBuilder(builder);

        // creating a new thread
        HandlerThread backgroundThread = new HandlerThread("Camera Preview");
        backgroundThread.start();

        try {
            cameraCaptureSession.setRepeatingRequest(builder.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


    private void setCaptureRequestBuilder(CaptureRequest.Builder builder) { // Setting mode of operation and Fps range for the captureRequest
        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        // A fixed 15 to 15 fps range; openCamera logs the device's supported ranges.
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(15, 15));

    }

    /**
     * Aborts pending captures and stops the repeating request, then drops the reference;
     * exceptions are only printed so callers can go on closing the camera.
     */
    private void closePreviewSession() { // Closing all the current requests

        try { // Aborting cameraPreview and repeating request

            if (cameraCaptureSession != null) {
                cameraCaptureSession.abortCaptures();
                cameraCaptureSession.stopRepeating();
                cameraCaptureSession = null;
            }

        } catch (RuntimeException | CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // The camera is closed before its handler thread is stopped; stopBackgroundThread also
        // removes pending start and stop runnables, so pausing cancels the recording schedule.
        closeCamera();
        stopBackgroundThread();
        super.onPause();
    }


    /**
     * Acquiring the lock waits for an in-progress open to finish, since stateCallback releases it.
     * The recorder is released only when a device was open.
     */
    private void closeCamera() { // to close all the devices currently available

        try {

            cameraOpenCloseLock.acquire();

            closePreviewSession();

            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;

                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null; // reinitialize the mediaRecorder instance
                }

            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            cameraOpenCloseLock.release();
        }

    }

    @SuppressLint("MissingPermission")
    private void openCamera(int width, int height) { // to open the already available cameras for current session

        final Activity activity = getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }

        cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);

        try {

            if (!cameraOpenCloseLock.tryAcquire(2500 * 5, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }

            // null when no camera faces front, in which case nothing is opened and the preview
            // stays blank.
            String cameraId = getFrontFacingCameraId();
            if (cameraId == null) {
                cameraOpenCloseLock.release();
                return;
            }

            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Video and preview sizes both come from MediaRecorder's output sizes; the preview is
            // then matched to the video's aspect ratio.
            videoSize = chooseVideoSize(map.getOutputSizes(MediaRecorder.class));
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION); // rotation of the camera sensor in degrees
            // To Check supported frame Rate by device
            Range<Integer>[] frameRateList = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            AMLog.d("frame rate Ranges:" + Arrays.asList(frameRateList).toString());

            previewSize = chooseOptimalSize(map.getOutputSizes(MediaRecorder.class), width, height, videoSize);

            int orientation = getResources().getConfiguration().orientation;
            // In portrait, width and height are swapped so that the view's ratio follows the
            // upright image.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                autoFitTextureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
            } else {
                autoFitTextureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());

            }

            configureTransform(width, height);


            // The recorder is created before the open call, so it exists by the time any recording
            // is scheduled; with a null handler, the state callbacks run on the calling thread's
            // looper.
            mediaRecorder = new MediaRecorder();
            cameraManager.openCamera(cameraId, stateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            cameraOpenCloseLock.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds a matrix only for display rotations 90 and 270 and otherwise sets the identity. For a
     * 1920x1080 view at ROTATION_90 with a 640x480 preview, the scale is max(1080/480, 1920/640) =
     * 3 and the rotation is 90*(1-2) = -90 degrees; ROTATION_270 gives +90.
     */
    private void configureTransform(int width, int height) { // configure all the view holder of app (aspect Ratio etc), to transform the textureView

        Activity activity = getActivity();
        if (null == autoFitTextureView || null == previewSize || null == activity) {
            return;
        }

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, width, height);
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();

        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) height / previewSize.getHeight(), (float) width / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        autoFitTextureView.setTransform(matrix);

    }

    //selecting a 4:3 video size no wider than 320, otherwise the last one offered
    @SuppressLint("NewApi")
    private Size chooseVideoSize(Size[] outputSizeVideos) { // selecting the sizeVideo of output camera.
        for (Size size : outputSizeVideos) {
            if (size.getWidth() == size.getHeight() * 4 / 3 && size.getWidth() <= 320) {
                return size;
            }
        }
        return outputSizeVideos[outputSizeVideos.length - 1];
    }

    /**
     * method to select front Facing Camera
     */
    private String getFrontFacingCameraId() {
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                Integer cOrientation = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (cOrientation == CameraCharacteristics.LENS_FACING_FRONT) return cameraId;

            }
        } catch (CameraAccessException cae) {
            AMLog.e(cae);
        }

        return null;
    }

    /**
     * Shows at most one dialog at a time: a non-null orientationAlertDialog blocks new ones, the
     * listener is off while the dialog shows, and OK turns it back on and clears the field.
     */
    private void onChanged()
    {
        if (null == orientationAlertDialog) {
            orientationListener.disable();

            // Without an activity, no dialog appears and the listener stays disabled.
            if (Camera2VideoFragmentOld.this.getActivity() != null) {
                AlertDialog.Builder alertDialogbuilder = new AlertDialog.Builder(Camera2VideoFragmentOld.this.getActivity());
                alertDialogbuilder.setTitle(CommonUtils.findString("incorrect_orientation", R.string.incorrect_orientation));
                alertDialogbuilder.setCancelable(false);
                alertDialogbuilder.setMessage(CommonUtils.findString("rotation_message", R.string.rotation_message));
                alertDialogbuilder.setNegativeButton(CommonUtils.findString("action_OK", R.string.action_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        orientationListener.enable();
                        orientationAlertDialog = null;
                    }
                });
                orientationAlertDialog = alertDialogbuilder.create();
                orientationAlertDialog.show();
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reads question, so it relies on onCreate having found the question argument.
        AMLog.d("Destroy: Camera2VideoFragmentOld with sid: "+ question.getSid());
    }

    /**
     * Maps the listener's degrees into four buckets: 316 to 45 is portrait, 46 to 135 landscape
     * reverse, 136 to 225 portrait reverse and 226 to 315 landscape. Any non-portrait bucket, such
     * as 90 degrees, triggers onChanged.
     */
    private void regOrientationSensor()
    {
        orientationListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL)
        {

            @Override
            public void onOrientationChanged(int orientation) {
                AMLog.d("Orientation changed to " + orientation);
                // A negative reading means the orientation is unknown, for example with the device
                // lying flat, and is ignored.
                if (orientation < 0) {
                    return;
                }

                int newOrientation = ORIENTATION_PORTRAIT;

                if (orientation > 45 && orientation <= 135) {
                    newOrientation = ORIENTATION_LANDSCAPE_REVERSE;
                } else if (orientation > 135 && orientation <= 225) {
                    newOrientation = ORIENTATION_PORTRAIT_REVERSE;
                } else if (orientation > 225 && orientation <= 315) {
                    newOrientation = ORIENTATION_LANDSCAPE;
                }

                if(newOrientation != ORIENTATION_PORTRAIT){
                    onChanged();
                }
            }
        };

        // If the device cannot detect orientation, the listener is never enabled and the dialog
        // never appears.
        if (orientationListener.canDetectOrientation()) {
            AMLog.v("Can detect orientation");
            orientationListener.enable();
        } else {
            AMLog.v("Cannot detect orientation");
        }
    }
    /**
     * Lets the host stop orientation checks; it does nothing when the listener was never created.
     */
    public void destroySensor() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }
}

/*
 * Drives one recorded video answer. onResume starts a camera background thread and a recorder
 * thread, then opens the camera at once or when the texture becomes available. enableVideoHandlers
 * posts a start at the end of the thinking time and a stop at the end of the speaking time, both
 * on the recorder thread. The stop goes to the main thread as message 3, which stops the recorder,
 * closes the camera, builds an Answer and hands an intent to the host. The counter total, the
 * isRecording flag and the one-shot isSubmitted guard are shared by the timers, the visualizer
 * loop and the stop path.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Common part of the video interview recorders. It owns the preview views, the background
 * threads, the thinking/speaking schedule and the answer submission; the subclasses only open and
 * close the camera (android.hardware.Camera or camera2) and start the MediaRecorder.
 */
abstract class CameraVideoFragmentBase extends Fragment {

    /**
     * These values are the keys of the two orientation tables below.
     */
    public static final int ORIENTATION_PORTRAIT = 0, ORIENTATION_LANDSCAPE = 1, ORIENTATION_PORTRAIT_REVERSE = 2, ORIENTATION_LANDSCAPE_REVERSE = 3;
    private static final int SENSOR_ORIENTATION_DEFAULT_DEGREES = 90;
    private static final int SENSOR_ORIENTATION_INVERSE_DEGREES = 270;
    /**
     * Conversion from screen rotation to recording orientation hint (sensor at 90 degrees).
     */
    protected static final SparseIntArray DEFAULT_ORIENTATIONS = new SparseIntArray();
    /**
     * Conversion from screen rotation to recording orientation hint (sensor at 270 degrees).
     */
    protected static final SparseIntArray INVERSE_ORIENTATIONS = new SparseIntArray();

    static {
        DEFAULT_ORIENTATIONS.append(ORIENTATION_PORTRAIT, SENSOR_ORIENTATION_DEFAULT_DEGREES);
        DEFAULT_ORIENTATIONS.append(ORIENTATION_LANDSCAPE, 0);
        DEFAULT_ORIENTATIONS.append(ORIENTATION_PORTRAIT_REVERSE, SENSOR_ORIENTATION_INVERSE_DEGREES);
        DEFAULT_ORIENTATIONS.append(ORIENTATION_LANDSCAPE_REVERSE, 180);
        // Each entry here is 180 degrees from the matching entry in DEFAULT_ORIENTATIONS, for a
        // sensor mounted the other way round.
        INVERSE_ORIENTATIONS.append(ORIENTATION_PORTRAIT, SENSOR_ORIENTATION_INVERSE_DEGREES);
        INVERSE_ORIENTATIONS.append(ORIENTATION_LANDSCAPE, 180);
        INVERSE_ORIENTATIONS.append(ORIENTATION_PORTRAIT_REVERSE, SENSOR_ORIENTATION_DEFAULT_DEGREES);
        INVERSE_ORIENTATIONS.append(ORIENTATION_LANDSCAPE_REVERSE, 0);
    }

    /**
     * Passed as the last argument of saveLogIntoDB when stopping the recorder fails.
     */
    private static final String NOT_AVAILABLE = "not available";

    /**
     * Read from the arguments in onCreate. The path, answer and submit methods read it without a
     * null check, so it must be present before recording ends.
     */
    protected VideoInterview question;
    /**
     * Stays -1 when the arguments carry no question number; it is copied into the answer as its
     * answer number.
     */
    protected int questionNumber;
    protected ModuleInfo moduleInfo;
    /**
     * Set only when module info is present, and used as a directory name in getBasePath.
     */
    protected String moduleId;

    protected AutoFitTextureView autoFitTextureView;
    protected ImageView ivDimCandidate;
    protected ImageView ivInterviewer;

    /**
     * Stopped and reset in stopRecordingVideo when it is non-null.
     */
    protected MediaRecorder mediaRecorder;
    protected String mNextVideoAbsolutePath;
    protected Size previewSize;
    protected Size videoSize;
    protected Integer sensorOrientation;
    /**
     * The visualizer loop reposts itself only while this is true; onPause and stopRecordingVideo
     * clear it.
     */
    protected boolean isRecording = false;

    /**
     * The camera background thread; it is joined in stopBackgroundThread.
     */
    protected HandlerThread backgroundThread;
    protected Handler backgroundHandler;
    /**
     * Runs the posted start and stop runnables, so the thinking and speaking schedule runs off the
     * main thread.
     */
    protected HandlerThread recorderHandlerThread;
    protected Handler videoHandler;
    /**
     * Receives message 1 (recording started) and message 3 (stop) from other threads and handles
     * them on the UI thread.
     */
    protected Handler mainThreadHandler;
    /**
     * Built on the main looper when the field is set, so the visualizer can be posted before any
     * thread exists.
     */
    protected Handler videoWaveFormHandler = new Handler(Looper.getMainLooper());

    private FragmentSingleButtonInteractionCallback mListener;
    private VideoInterviewHelper videoInterviewHelper;
    /**
     * Taken in onCreate, so the reported time also covers the thinking time and anything before
     * the schedule starts.
     */
    private long timeStampQuestionStart;
    /**
     * One-shot flag, so the proceed button is recoloured once per fragment.
     */
    private boolean isProceedNeedToChange = true;
    /**
     * Set on the first stop, so a second stop (from proceed and from the schedule) neither stops
     * the recorder again nor submits twice.
     */
    private boolean isSubmitted = false;
    /**
     * Seconds left on the visible countdown. The thinking timer, then the speaking timer, counts
     * it down.
     */
    private int total = 0;
    private CountDownTimer thinkingTimer, speakingTimer;

    /**
     * Reads the recorder level every 100 ms while recording and hands it to the visualizer.
     */
    protected Runnable updateVisualizer = new Runnable() {
        @Override
        public void run() {
            // When recording ends or there is no recorder, nothing is reposted, which ends the
            // loop.
            if (isRecording && mediaRecorder != null) {
                try {
                    int amplitude = mediaRecorder.getMaxAmplitude();
                    if (videoInterviewHelper != null) {
                        videoInterviewHelper.updateWaveData(amplitude);
                    }
                } catch (Exception e) {
                    // A failing amplitude read is only logged, and the loop still reposts.
                    AMLog.e(e);
                }
                // Gives about ten readings per second.
                videoWaveFormHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Posted to videoHandler, so the subclass starts the recorder on the recorder thread.
     */
    private Runnable startRecordingRunnable = new Runnable() {
        @Override
        public void run() {
            startRecordingVideo();
        }
    };

    private Runnable stopRecordingRunnable = new Runnable() {
        @Override
        public void run() {
            // Only sends message 3; the stop itself always runs on the main thread, wherever this
            // runnable is run.
            Message message = new Message();
            message.what = 3;
            mainThreadHandler.sendMessage(message);
        }
    };

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Used when the texture was not yet available in onResume.
            openCamera(surfaceTexture, width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning true lets the TextureView release the surface texture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    /**
     * Subclasses start the MediaRecorder here and set isRecording.
     */
    abstract void startRecordingVideo();

    abstract void closeCamera();

    abstract void openCamera(SurfaceTexture surfaceTexture, int width, int height);

    /**
     * The helper may be null; every UI update goes through a null check or an early return.
     */
    public void setVideoInterviewHelper(VideoInterviewHelper videoInterviewHelper) {
        this.videoInterviewHelper = videoInterviewHelper;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Same contract as CallbackQuestionFragment: a host without the callback fails at attach.
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentSingleButtonInteractionCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // These argument keys must match the ones used where the fragment is created.
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            questionNumber = getArguments().getInt("EXTRA_QUESTION_NUMBER", -1);
            moduleInfo = getArguments().getParcelable("EXTRA_VIDEO_INTERVIEW_MODULE_INFO");
            if (moduleInfo != null) {
                moduleId = String.valueOf(moduleInfo.getModuleId());
            }
        }
        // Start of the interval used for timeRequired in getVideoInterviewAnswer.
        timeStampQuestionStart = System.currentTimeMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_video_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        autoFitTextureView = (AutoFitTextureView) view.findViewById(R.id.autoFit_texture_view_camera2);
        ivDimCandidate = (ImageView) view.findViewById(R.id.iv_dim_candidate);
        ivInterviewer = (ImageView) view.findViewById(R.id.iv_interviewer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Threads start first, so videoHandler exists before enableVideoHandlers can post. Before
        // onResume that method returns early.
        startBackgroundThread();
        startRecorderThread();
        // When coming back from pause the surface may still exist and no availability callback
        // would fire, so the camera is opened directly.
        if (autoFitTextureView.isAvailable()) {
            openCamera(autoFitTextureView.getSurfaceTexture(), autoFitTextureView.getWidth(), autoFitTextureView.getHeight());
        } else {
            autoFitTextureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        // The flag is cleared before the camera closes, so the visualizer stops reading a recorder
        // that is being released.
        isRecording = false;
        videoWaveFormHandler.removeCallbacks(updateVisualizer);
        closeCamera();
        stopBackgroundThread();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timers run on the main looper and outlive pause, so they are cancelled only here and on
        // submit.
        cancelTimers();
        AMLog.d("Destroy: CameraVideoFragment with sid: " + (question != null ? question.getSid() : ""));
    }

    /**
     * Starts the question schedule once the question audio is over: thinking time first, then
     * recording for the speaking time.
     */
    public void enableVideoHandlers() {
        // Does nothing until onResume has created the recorder thread and a question is loaded.
        if (question == null || videoHandler == null) {
            return;
        }
        int thinkingTime = question.getThinkingTime();
        if (videoInterviewHelper != null) {
            videoInterviewHelper.setTimer(thinkingTime);
            videoInterviewHelper.setRecordingVisibility(View.VISIBLE);
            videoInterviewHelper.setThinkingTime(thinkingTime);
        }
        // Seeds the counter that onTick decrements once per second.
        total = thinkingTime;
        thinkingTimer = new CountDownTimer(thinkingTime * 1000L, 1000) {
            public void onTick(long millisecond) {
                total = total - 1;
                if (videoInterviewHelper != null) {
                    videoInterviewHelper.updateTestTime(total);
                }
            }

            public void onFinish() {
                // Prepares the counter for the speaking phase; onRecordingStarted sets it again
                // once recording is confirmed.
                total = question.getSpeakingTime();
                if (videoInterviewHelper != null) {
                    videoInterviewHelper.updateTestTime(0);
                }
            }
        }.start();
        // For example, with 30 s thinking and 60 s speaking, recording starts 30 000 ms and stops
        // 90 000 ms after this call, both measured from now.
        videoHandler.postDelayed(startRecordingRunnable, thinkingTime * 1000L);
        videoHandler.postDelayed(stopRecordingRunnable, (thinkingTime + question.getSpeakingTime()) * 1000L);
    }

    /**
     * Ends the recording now (proceed button) instead of at the end of the speaking time.
     */
    public void onProceed() {
        // Pending runnables are removed so that the scheduled start cannot run after an early
        // stop.
        if (videoHandler != null) {
            videoHandler.removeCallbacks(startRecordingRunnable);
            videoHandler.removeCallbacks(stopRecordingRunnable);
        }
        // Runs on the caller's thread, but the work still happens on the main thread through
        // message 3.
        stopRecordingRunnable.run();
    }

    public boolean isRecording() {
        return isRecording;
    }

    private void cancelTimers() {
        if (thinkingTimer != null) {
            thinkingTimer.cancel();
        }
        if (speakingTimer != null) {
            speakingTimer.cancel();
        }
    }

    /**
     * Each resume creates a new thread and handler; stopBackgroundThread discards them.
     */
    protected void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    protected void stopBackgroundThread() {
        try {
            if (backgroundThread != null) {
                // quitSafely lets messages already due finish before the looper ends.
                backgroundThread.quitSafely();
            }
            if (videoHandler != null) {
                // Removing the schedule here keeps a paused fragment from starting or stopping a
                // recording later.
                videoHandler.removeCallbacks(startRecordingRunnable);
                videoHandler.removeCallbacks(stopRecordingRunnable);
            }
            if (recorderHandlerThread != null) {
                recorderHandlerThread.quitSafely();
                recorderHandlerThread = null;
            }
            if (backgroundThread != null) {
                // Only the camera thread is joined; the recorder thread is quit and dropped
                // without waiting.
                backgroundThread.join();
            }
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            // If interrupted, the thread and handler fields are left set.
            AMLog.e(e);
        }
    }

    private void startRecorderThread() {
        recorderHandlerThread = new HandlerThread("RecorderThread");
        recorderHandlerThread.start();
        videoHandler = new Handler(recorderHandlerThread.getLooper());

        // Message 1 switches the UI to speaking mode; message 3 runs the stop and submit path.
        mainThreadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        onRecordingStarted();
                        break;
                    case 3:
                        AMLog.d("Thread Stopped");
                        if (videoInterviewHelper != null) {
                            videoInterviewHelper.stopTimer();
                        }
                        // The progress dialog stays visible until submitAnswer hides it after the
                        // answer is built.
                        if (getActivity() instanceof AmcatBaseActivity) {
                            ((AmcatBaseActivity) getActivity()).showProgressDialog(CommonUtils.findString("msg_loading_question_progress", R.string.msg_loading_question_progress));
                        }
                        stopRecordingVideo();
                        break;
                }
            }
        };
    }

    /**
     * Replaces the thinking countdown with the speaking countdown and the recording icon.
     */
    private void onRecordingStarted() {
        if (videoInterviewHelper == null || question == null) {
            return;
        }
        videoInterviewHelper.shedTimer();
        int speakingTime = question.getSpeakingTime();
        total = speakingTime;
        videoInterviewHelper.setThinkingTime(speakingTime);
        videoInterviewHelper.setRecordingIcon(R.drawable.video_interview_recording);
        speakingTimer = new CountDownTimer(speakingTime * 1000L, 1000) {
            public void onTick(long millisecond) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // The proceed button turns active two seconds after the minimum speaking time.
                    if (question.getSpeakingTime() * 1000L - question.getMinSpeakingTime() * 1000L > millisecond + 2000 && isProceedNeedToChange) {
                        // With 60 s speaking and 20 s minimum, 40 000 > millis + 2000 first holds
                        // when fewer than 38 000 ms remain, about 22 s into recording.
                        videoInterviewHelper.setProceedUI(R.color.new_theme_blue_color);
                        isProceedNeedToChange = false;
                    }
                    // Skipped when the activity is finishing, so the counter can stop moving while
                    // the activity closes.
                    total = total - 1;
                    videoInterviewHelper.updateTestTime(total);
                }
            }

            public void onFinish() {
                // Forces the display to zero, because the last tick may come before the full time
                // has passed.
                total = 0;
                videoInterviewHelper.updateTestTime(0);
            }
        };
        videoInterviewHelper.setProgressDrawable(R.drawable.timer_recording_progress_video_interview);
        speakingTimer.start();
        // Starts the helper's own progress display for the same duration as the countdown.
        videoInterviewHelper.buildStartTimer(speakingTime);
    }

    private void stopRecordingVideo() {
        // The first caller wins; later calls return before touching the recorder or submitting.
        if (isSubmitted) {
            return;
        }
        isSubmitted = true;
        // Timers and the visualizer are stopped first, so nothing updates the UI while the
        // recorder is stopped.
        cancelTimers();
        isRecording = false;
        videoWaveFormHandler.removeCallbacks(updateVisualizer);
        try {
            if (mediaRecorder != null) {
                // MediaRecorder.stop throws a RuntimeException when the recording holds no valid
                // data, for example when stopped almost at once.
                mediaRecorder.stop();
                mediaRecorder.reset();
            }
        } catch (RuntimeException runtimeException) {
            AMLog.e(runtimeException);
            CommonUtils.saveLogIntoDB(getActivity(), "CameraVideoFragment:stopRecordingVideo(): Unable to stop video recording for: "
                    + (question != null ? question.getSid() : ""), runtimeException.getMessage(), "info", "", false, NOT_AVAILABLE);
        }
        // The camera is closed and the answer submitted even when stopping the recorder failed.
        closeCamera();
        submitAnswer(getVideoInterviewAnswer());
    }

    private Answer getVideoInterviewAnswer() {
        long timeStampQuestionSubmit = System.currentTimeMillis();
        // Whole seconds, truncated: 95 400 ms gives 95.
        int timeRequired = (int) ((timeStampQuestionSubmit - timeStampQuestionStart) / 1000);
        // For example, a total time of 600 and 95 seconds used gives 505; without module info it
        // is 0.
        int moduleTimeLeft = moduleInfo != null ? moduleInfo.getTotalTime() - timeRequired : 0;
        HashMap<String, Object> extraAnswerParams = new HashMap<>();
        // Fixed values sent with every video answer, whatever the real capture settings.
        extraAnswerParams.put("frameRate", 15);
        extraAnswerParams.put("isVideorecorded", true);
        extraAnswerParams.put("frameOrientation", 0);

        Answer answer = new Answer(Integer.valueOf(question.getSid()), timeRequired,
                TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"), extraAnswerParams,
                question.getQuestionType());
        answer.setModuleTimeLeft(moduleTimeLeft);
        // The answer carries the directory holding the recording, not the file itself.
        answer.setAnswerProofImagePath(getBasePath(getActivity()));
        if (moduleInfo != null) {
            answer.setPreloadable(moduleInfo.isModulePreloadable());
        }
        // Copies questionNumber from the arguments, or -1 when it was missing.
        answer.setAnswerNo(questionNumber);
        return answer;
    }

    private void submitAnswer(Answer answer) {
        Intent intent;
        // Testing questions go out under a different action, so the host can tell a practice
        // recording from a real answer.
        if (question.getIsTestingQuestion() == 1) {
            intent = new Intent("ACTION_VIDEO_INTERVIEW_TESTING");
        } else {
            intent = new Intent("ACTION_VIDEO_INTERVIEW_ANSWER");
        }
        intent.putExtra("EXTRA_VIDEO_INTERVIEW_ANSWER", answer);
        if (getActivity() instanceof AmcatBaseActivity) {
            ((AmcatBaseActivity) getActivity()).hideProgressDialog();
        }
        // After detach the listener is null, so the intent is dropped.
        if (mListener != null) {
            mListener.onActionPerformed(intent);
        }
    }

    protected String getVideoFilePath(Context context) {
        // The recorder file sits inside the same directory that the answer reports.
        return getBasePath(context) + "/avTesting_video_c.mp4";
    }

    /**
     * @return absolute path of the directory holding the recording of this question:
     * testMedia/video-interview/answer/&lt;moduleId&gt;/&lt;sid&gt; in the external files dir
     */
    protected String getBasePath(Context context) {
        // getExternalFilesDir may return null when external storage is unavailable, and mkdirs
        // creates the whole directory chain on first use.
        File basePathFile = context.getExternalFilesDir("testMedia" + "/video-interview/answer/" + moduleId + "/" + question.getSid());
        if (basePathFile != null && !basePathFile.exists()) {
            basePathFile.mkdirs();
        }
        return basePathFile.getAbsolutePath();
    }

    /**
     * Size of the candidate preview: the preview aspect ratio fitted into the width of the
     * fragment's container.
     */
    protected ViewGroup.LayoutParams getLayoutParams() {
        // Before layout the view width is 0, so the screen width is used instead.
        int containerWidth = getView() != null && getView().getWidth() > 0 ? getView().getWidth()
                : getResources().getDisplayMetrics().widthPixels;
        // Filling the parent while the preview size is unknown also avoids a division by zero
        // below.
        if (previewSize == null || previewSize.getWidth() == 0 || previewSize.getHeight() == 0) {
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        int longSide = Math.max(previewSize.getWidth(), previewSize.getHeight());
        int shortSide = Math.min(previewSize.getWidth(), previewSize.getHeight());
        int height;
        if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            // For example, a 1280x720 preview in a 1080-wide container gives 1920 in portrait, and
            // 1080*720/1280 = 607 in landscape (integer division).
            height = containerWidth * longSide / shortSide;
        } else {
            height = containerWidth * shortSide / longSide;
        }
        return new FrameLayout.LayoutParams(containerWidth, height);
    }

    protected void configureTransform(int width, int height) {
        Activity activity = getActivity();
        if (null == autoFitTextureView || null == previewSize || null == activity) {
            return;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, width, height);
        // Width and height are swapped, so the buffer is described in its rotated form.
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        // In the portrait rotations the identity matrix is applied, which also clears any earlier
        // transform.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // Taking the larger ratio makes the preview cover the view rather than fit inside it.
            float scale = Math.max((float) height / previewSize.getHeight(), (float) width / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // ROTATION_90 (value 1) gives -90 degrees and ROTATION_270 (value 3) gives +90.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        autoFitTextureView.setTransform(matrix);
    }

    /**
     * A 4:3 video size no wider than 320, otherwise the last size offered.
     */
    @SuppressLint("NewApi")
    protected Size chooseVideoSize(Size[] outputSizeVideos) {
        // Uses integer math: 320x240 matches because 240*4/3 is 320. The array must not be empty,
        // because the fallback indexes its last element.
        for (Size size : outputSizeVideos) {
            if (size.getWidth() == size.getHeight() * 4 / 3 && size.getWidth() <= 320) {
                return size;
            }
        }
        return outputSizeVideos[outputSizeVideos.length - 1];
    }

    /**
     * The largest choice with the aspect ratio of aspectRatio, or the largest of all choices.
     */
    protected static Size chooseOptimalSize(Size[] choices, int width, int height, Size aspectRatio) {
        List<Size> bigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : choices) {
            // Integer math: with a 640x480 ratio, a 1280x960 option matches because 1280*480/640
            // is 960.
            if (option.getHeight() == (option.getWidth() * h / w)) {
                bigEnough.add(option);
            }
        }
        if (bigEnough.size() > 0) {
            return Collections.max(bigEnough, new CompareSizesByArea());
        } else {
            AMLog.i("Couldn't find any suitable preview size");
            // With no aspect match, the largest area offered is used, even if it has a different
            // shape.
            return Collections.max(Arrays.asList(choices), new CompareSizesByArea());
        }
    }

    static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // Widening to long keeps large width-height products from overflowing int before the
            // sign is taken.
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }
}

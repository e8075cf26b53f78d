/*
 * Runs one video interview question: it lays out directions, question and a thinking/speaking
 * progress strip, makes sure camera, audio and storage permissions are held, then adds a camera
 * fragment and plays the question audio. The audio comes from the question's file path or, when
 * there is none, is downloaded first; when playback ends or fails, startCameraSchedule tells the
 * camera fragment to start its timers. From then on the camera fragment drives this fragment
 * through the VideoInterviewHelper callbacks, which set thinking time, progress, recording icon,
 * timers and wave data and enable Proceed, whose click hands control back to the camera fragment's
 * onProceed.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentCompat;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.BaseAmcatQuestionActivity;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.activity.ToolBarBaseActivity;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.VideoInterviewAudioDowloadCallback;
import com.norrolio.testamcatlib.callbacks.VideoInterviewHelper;
import com.norrolio.testamcatlib.fragments.dialogs.ImageZoomDialogFragment;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.VideoInterview;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PermissionUtil;
import com.norrolio.testamcatlib.views.AnswerImageProceedView;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.QuestionView;
import com.norrolio.testamcatlib.views.TimeProgressView;
import com.norrolio.testamcatlib.views.TimerProgressViewVideoInterview;

import java.io.File;

/**
 * Video interview question (type 162). The question audio is played first, then the camera
 * fragment (camera2 or the old Camera API, whichever the device supports) runs the thinking time
 * and records the answer for the speaking time.
 */
public class VideoInterviewFragment extends BaseAmcatQuestionFragment implements VideoInterviewHelper, TimeProgressView.TimeProgressCompleteListener {

    /**
     * Set in onAttach and cleared in onDetach; attaching to a host that does not implement the
     * callback throws.
     */
    private FragmentSingleButtonInteractionCallback mListener;
    /**
     * Read from the arguments in onCreate and passed on unchanged to the camera fragment;
     * assembleViewFromParts and onResume dereference it directly.
     */
    private VideoInterview question;
    private QuestionView testQuestionView;
    private TimeProgressView timeProgressView;
    /**
     * Thinking/speaking strip placed in the statement container and updated from the camera
     * callbacks below.
     */
    private TimerProgressViewVideoInterview timerProgressViewVideoInterview;
    /**
     * Disabled when built and after every click; only setProceedUI enables it.
     */
    private AnswerSubmitButtonView proceed;
    private int totalQuestionCount;
    private ImageView ivInterviewState;
    private ProgressBar progressBar;
    /**
     * Camera2 or Camera API fragment chosen in createInstance; null until onResume has started the
     * interview, which is why startCameraSchedule and the Proceed click check it.
     */
    private CameraVideoFragmentBase cameraFragment;
    /**
     * Question audio player: paused in onPause, restarted in onResume, released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private ModuleInfo moduleInfo;
    private String moduleId;
    /**
     * When true, a granted permission request also continues the activity's module timer.
     */
    private boolean hasModuleTimer;
    private int questionNumber;
    /**
     * Becomes true once every permission is held, either on the first check in onResume or after a
     * full grant.
     */
    private boolean startInterview = false;
    /**
     * Keeps onResume from adding a second camera fragment or replaying the audio, since onResume
     * runs again after the permission dialog and after every pause.
     */
    private boolean isInterviewStarted = false;
    /**
     * Remembers whether the last icon was the recording one, so setRecordingVisibility shows or
     * hides the matching part of the strip.
     */
    private boolean isRecordingUI = false;
    /**
     * Set only when onPause actually paused playing audio, so onResume never restarts audio that
     * had already finished.
     */
    private boolean isAudioPaused = false;

    public static VideoInterviewFragment newInstance(Bundle bundle) {
        VideoInterviewFragment fragment = new VideoInterviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public VideoInterviewFragment() {
        // Required empty public constructor
    }

    /**
     * Both outcomes of the question audio end in startCameraSchedule, so the recording schedule
     * starts even when playback fails.
     */
    private AudioPlayListener audioPlayListener = new AudioPlayListener() {
        @Override
        public void onAudioError(Exception e) {
            // Without the question audio the recording schedule starts after a 5 second gap.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCameraSchedule();
                }
            }, 5000);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // On completion playback has ended, so isPlaying is false and stopPlayer does stop the
            // player before the camera schedule starts.
            stopPlayer();
            startCameraSchedule();
        }
    };

    /**
     * Used by onResume only when the question has no local audio file path.
     */
    private VideoInterviewAudioDowloadCallback audioDowloadCallback = new VideoInterviewAudioDowloadCallback() {
        @Override
        public void onDownloadSuccess(String audioFilePath) {
            playAudio(audioFilePath);
        }

        @Override
        public void onDownloadFailed(String errorMessage) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            // A failed download is handled like failed playback: a toast with the message, then
            // the delayed camera start.
            audioPlayListener.onAudioError(new RuntimeException(""));
        }
    };

    /**
     * Skipped when the camera fragment is missing or the activity is closing, e.g. when the 5
     * second delay ends after the user has left.
     */
    private void startCameraSchedule() {
        Activity activity = getActivity();
        if (cameraFragment != null && activity != null && !activity.isFinishing()) {
            cameraFragment.enableVideoHandlers();
        }
    }

    private void stopPlayer() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Every failure branch (file missing, player not created, start throwing
     * IllegalStateException) goes to onAudioError, so each path still reaches the camera schedule.
     */
    private void playAudio(String audioFilePath) {
        File audioFile = new File(audioFilePath);
        if (audioFile.exists()) {
            // MediaPlayer.create prepares the player and returns null when it cannot, which the
            // else branch handles.
            mediaPlayer = MediaPlayer.create(getActivity(), Uri.fromFile(audioFile));
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.setOnCompletionListener(audioPlayListener);
                    mediaPlayer.start();
                } catch (IllegalStateException e) {
                    AMLog.e(e);
                    audioPlayListener.onAudioError(new RuntimeException("getting exception to start audio."));
                }
            } else {
                audioPlayListener.onAudioError(new RuntimeException("media player is null."));
            }
        } else {
            audioPlayListener.onAudioError(new RuntimeException("audio file not exists"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All state comes from the arguments; createInstance passes the same keys on to the camera
        // fragment.
        Bundle bundle = getArguments();
        if (bundle != null) {
            question = (VideoInterview) bundle.getParcelable("EXTRA_QUESTION_MODEL");
            totalQuestionCount = bundle.getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
            moduleInfo = (ModuleInfo) bundle.getParcelable("EXTRA_VIDEO_INTERVIEW_MODULE_INFO");
            if (moduleInfo != null) {
                // The module id is kept as a string because that is how the audio download helper
                // receives it.
                moduleId = String.valueOf(moduleInfo.getModuleId());
                hasModuleTimer = moduleInfo.getHasModuleTimer();
            }
            questionNumber = bundle.getInt("EXTRA_QUESTION_NUMBER");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only audio that is actually playing is paused and flagged for resuming.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isAudioPaused = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_interview, container, false);
        initView(view);
        return view;
    }

    public void initView(View view) {
        ivInterviewState = (ImageView) view.findViewById(R.id.iv_interview_state);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        timeProgressView = (TimeProgressView) view.findViewById(R.id.timerview_video_interview);
        // Assumes the timer view's first child is a LinearLayout; its child at index 1 is hidden
        // and a CustomTextView at index 0 is recoloured white.
        LinearLayout qtimer = (LinearLayout) timeProgressView.getChildAt(0);
        if (qtimer != null) {
            View timerProgressBar = qtimer.getChildAt(1);
            if (timerProgressBar != null) {
                timerProgressBar.setVisibility(View.GONE);
            }
            if (qtimer.getChildAt(0) instanceof CustomTextView) {
                ((CustomTextView) qtimer.getChildAt(0)).setTextColor(ContextCompat.getColor(getActivity(), R.color.white_full));
            }
        }
        timerProgressViewVideoInterview = new TimerProgressViewVideoInterview(getActivity());
        // Must come after the strip is created on the line above so updateUI reaches it; starting
        // with the thinking icon leaves isRecordingUI false.
        setRecordingIcon(R.drawable.video_interview_thinking);
    }

    /**
     * Keeps the new fragment in cameraFragment and registers this fragment as its helper, so the
     * camera's callbacks reach the methods below.
     */
    private Fragment createInstance() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
        bundle.putParcelable("EXTRA_VIDEO_INTERVIEW_MODULE_INFO", moduleInfo);
        bundle.putInt("EXTRA_QUESTION_NUMBER", questionNumber);
        // The camera API is chosen per device by CommonUtils.isCamera2APIEnabled.
        if (CommonUtils.isCamera2APIEnabled(getActivity())) {
            cameraFragment = new Camera2APIVideoFragment();
        } else {
            cameraFragment = new CameraAPIVideoFragment();
        }
        cameraFragment.setArguments(bundle);
        cameraFragment.setVideoInterviewHelper(this);
        return cameraFragment;
    }

    @Override
    public void assembleViewFromParts() {
        if (!TextUtils.isEmpty(question.getDirections())) {
            setDataToInfoView(question.getDirections());
        } else if (getInfoView() != null) {
            getInfoView().setVisibility(View.GONE);
        }
        setQuestionNumberViewText(questionNumber, totalQuestionCount);

        if (getFlStatementContainer() != null) {
            // The strip is built from the thinking time, and setLineWidth gets the speaking time
            // scaled by 1000, so 60 becomes 60000.
            getFlStatementContainer().addView(timerProgressViewVideoInterview.getTimerProgressView(question.getThinkingTime(), false));
            timerProgressViewVideoInterview.setLineWidth(question.getSpeakingTime() * 1000);
        }

        proceed = createAddSubmitDemoButtonView();
        proceed.setText(CommonUtils.findString("proceed", R.string.proceed));
        // Proceed becomes active once the minimum speaking time is over (setProceedUI).
        proceed.setClickable(false);
        proceed.setEnabled(false);
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled again at once so a second tap cannot call onProceed twice before the
                // camera fragment responds.
                proceed.setClickable(false);
                proceed.setEnabled(false);
                if (cameraFragment != null) {
                    cameraFragment.onProceed();
                }
            }
        });

        testQuestionView = getQuestionView(question, new AnswerImageProceedView.ZoomListener() {
            @Override
            public void onZoomClickedListener(String imageUrl) {
                handleZoomClick(imageUrl);
            }
        });
        getFlQuestionContainer().addView(testQuestionView);
        setQuestionView(testQuestionView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts audio paused by onPause before the permission check runs.
        if (isAudioPaused && mediaPlayer != null) {
            isAudioPaused = false;
            mediaPlayer.start();
        }
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // checkMultiplePermissionsForFragment returns the permissions still missing for these
            // codes, or null when all are held.
            int permissionArr[] = {4, 5, 3, 0};
            String[] permissionNeeded = ((ToolBarBaseActivity) getActivity()).checkMultiplePermissionsForFragment(permissionArr);
            if (permissionNeeded != null) {
                ((QuestionActivity) getActivity()).checkOnPause = false;
                // The activity's checkOnPause is cleared while the system dialog is up and set
                // back in onRequestPermissionsResult; request code 6 is the one matched there.
                FragmentCompat.requestPermissions(this, permissionNeeded, 6);
            } else {
                // After a full grant the following onResume finds nothing missing and reaches this
                // branch too, so the start block below runs then.
                startInterview = true;
            }
            // The camera and the question audio are started once per question.
            if (startInterview && !isInterviewStarted) {
                isInterviewStarted = true;
                // The camera fragment goes into fl_camera under the tag cameraFragment; the audio
                // started next is what later calls enableVideoHandlers on it.
                getFragmentManager().beginTransaction().add(R.id.fl_camera, createInstance(), "cameraFragment").commit();
                String filePath = question.getFilePath();
                if (filePath != null) {
                    playAudio(filePath);
                } else {
                    // The repository class is fully qualified because its simple name matches the
                    // implemented VideoInterviewHelper interface; it reports through
                    // audioDowloadCallback.
                    new com.norrolio.testamcatlib.repository.VideoInterviewHelper(audioDowloadCallback, getActivity(), question, moduleId).downloadAudioFile();
                }
            }
        }
    }

    private void handleZoomClick(String imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_IMAGE_ZOOM_TARGET", imageUrl);
        ImageZoomDialogFragment.newInstance(bundle).show(getFragmentManager(), "ImageZoomDialogFragment");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode == 6) {
            boolean allGranted = true;
            // An empty result array counts as all granted, since the loop never clears the flag.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            // On a full grant the permission map is cleared and, for a module with its own timer,
            // the activity's module timer is continued if it can be resumed.
            if (allGranted) {
                startInterview = true;
                ((QuestionActivity) getActivity()).checkOnPause = true;
                ((ToolBarBaseActivity) getActivity()).getPermissionMap().clear();
                if (hasModuleTimer) {
                    TimeProgressView moduleTimeProgressView = ((BaseAmcatQuestionActivity) getActivity()).getTimeProgressView();
                    if (moduleTimeProgressView != null && moduleTimeProgressView.isResumable()) {
                        moduleTimeProgressView.continueAgain();
                    }
                }
            } else {
                CommonUtils.saveLogIntoDB(getActivity(), "Permission Denied", "Camera Permission Request Denied", "info", "", false, "");
                // If a rationale can still be shown for any of the four permissions they are
                // requested again through the activity with the same code; otherwise a dialog
                // explains how to enable them.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.CAMERA") || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.READ_EXTERNAL_STORAGE")
                        || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.RECORD_AUDIO")) {
                    String permissionArr[] = {PermissionUtil.PERMISSIONS_CAMERA, PermissionUtil.PERMISSIONS_READ_EXTERNAL_STORAGE, PermissionUtil.PERMISSIONS_WRITE_EXTERNAL_STORAGE, PermissionUtil.PERMISSIONS_RECORD_AUDIO};
                    ActivityCompat.requestPermissions(getActivity(), permissionArr, 6);
                } else {
                    ((QuestionActivity) getActivity()).checkOnPause = true;
                    PermissionUtil.openPermissionDescriptionDialog(getActivity(), "ENABLE CAMERA, STORAGE");
                }
            }
        }
    }

    @Override
    public void setProceedUI(int colorId) {
        // Called by the camera fragment; colorId is a colour resource resolved against the
        // activity.
        proceed.setEnabled(true);
        proceed.setClickable(true);
        proceed.setBackgroundColor(ContextCompat.getColor(getActivity(), colorId));
        proceed.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_full));
    }

    @Override
    public void setRecordingIcon(int drawableId) {
        if (ivInterviewState != null) {
            ivInterviewState.setImageDrawable(ContextCompat.getDrawable(getActivity(), drawableId));
        }
        // Any drawable other than the recording one counts as the thinking state.
        isRecordingUI = drawableId == R.drawable.video_interview_recording;
        if (timerProgressViewVideoInterview != null) {
            timerProgressViewVideoInterview.updateUI(0, isRecordingUI);
        }
    }

    @Override
    public void setRecordingVisibility(int visibility) {
        if (ivInterviewState != null) {
            ivInterviewState.setVisibility(visibility);
        }
        if (timerProgressViewVideoInterview != null) {
            if (visibility == View.VISIBLE) {
                timerProgressViewVideoInterview.showViews(isRecordingUI);
            } else {
                timerProgressViewVideoInterview.hideViews(isRecordingUI);
            }
        }
    }

    @Override
    public void setThinkingTime(int seconds) {
        if (progressBar != null) {
            progressBar.setMax(seconds);
            // The bar starts full, e.g. 30 of 30 with primary and secondary progress both at 30;
            // updateTestTime then moves only the primary progress.
            progressBar.setProgress(seconds);
            progressBar.setSecondaryProgress(seconds);
        }
        timerProgressViewVideoInterview.setThinkingTime(seconds);
    }

    @Override
    public void updateTestTime(int seconds) {
        if (progressBar != null) {
            progressBar.setProgress(seconds);
        }
        timerProgressViewVideoInterview.updateProgressbar(seconds);
    }

    @Override
    public void setProgressDrawable(int drawableId) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), drawableId));
        }
    }

    @Override
    public void setTimer(int secondsRemaining) {
        // Any running timer is cleared before a new one is built so timers do not stack;
        // buildStartTimer skips that step and relies on the caller.
        timeProgressView.shedTimer();
        timeProgressView.buildTimeProgressView(secondsRemaining, this);
        timeProgressView.startTimer();
    }

    @Override
    public void stopTimer() {
        timeProgressView.stopTimer();
        timerProgressViewVideoInterview.stopAnimating();
    }

    @Override
    public void shedTimer() {
        timeProgressView.shedTimer();
    }

    @Override
    public void buildStartTimer(int duration) {
        timeProgressView.buildTimeProgressView(duration, this);
        timeProgressView.startTimer();
    }

    @Override
    public void downloadFile(boolean isDownloadComplete) {
    }

    @Override
    public void updateWaveData(int mAmplitude) {
        timerProgressViewVideoInterview.updateWaveData(mAmplitude);
    }

    @Override
    public void reloadResponseTime() {
    }

    @Override
    public void onNextClickListener() {
    }

    @Override
    public void showCountDownForRecording(int timeRemaining) {
    }

    @Override
    public void onTimeCompleteListener() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing frees the native player, and nulling it makes onResume and stopPlayer skip it
        // afterwards.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        AMLog.d("Destroy: VideoInterviewFragment");
    }
}

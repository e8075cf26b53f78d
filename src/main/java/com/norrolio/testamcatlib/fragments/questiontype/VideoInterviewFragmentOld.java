/*
 * Shows a video interview question and coordinates it with a camera fragment that does the
 * recording. onCreate reads the question, module info and numbering from the arguments. onResume
 * checks permissions; once they are granted, it adds the camera fragment and plays the question's
 * audio prompt, from a local file or after a download. When the audio completes, or fails (after a
 * five-second delay), the camera fragment's video handlers are enabled. Through
 * VideoInterviewHelper, the camera fragment then drives this screen's proceed button, recording
 * icon, thinking-time bar and countdown timer. The startInterview and audioFinished flags carry
 * state across repeated onResume calls.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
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

import java.io.File;

public class VideoInterviewFragmentOld extends BaseAmcatQuestionFragment implements VideoInterviewHelper, TimeProgressView.TimeProgressCompleteListener {

    private FragmentSingleButtonInteractionCallback mListener;
    private VideoInterview question;
    private QuestionView testQuestionView;
    private TimeProgressView timeProgressView;
    private AnswerSubmitButtonView proceed;
    private int totalQuestionCount;
    private ImageView ivInterviewState;
    private File audioFile;
    private ProgressBar progressBar;
    private Fragment cameraFragment;
    private MediaPlayer mediaPlayer;
    private ModuleInfo moduleInfo;
    private String moduleId;
    private boolean hasModuleTimer;
    private int questionNumber;
    private String filePath;
    private boolean startInterview = false;
    private boolean audioFinished = false;

    /**
     * Wraps the given bundle as the fragment arguments; onCreate expects the question,
     * total-count, module-info and question-number keys in it.
     */
    public static VideoInterviewFragmentOld newInstance(Bundle bundle) {
        AMLog.d("newInstance()  of VideoInterviewFragment called from thread : = [" + Thread.currentThread().getName() + "]");
        VideoInterviewFragmentOld fragment = new VideoInterviewFragmentOld();
        fragment.setArguments(bundle);
        return fragment;
    }

    public VideoInterviewFragmentOld() {
        // Required empty public constructor
    }

    /**
     * Both callbacks set audioFinished, so a later onResume does not replay the prompt, and both
     * enable recording in the camera fragment. The activity check stops the camera fragment from
     * being touched once the screen is closing.
     */
    private AudioPlayListener audioPlayListener = new AudioPlayListener() {
        @Override
        public void onAudioError(Exception e) {
            audioFinished = true;
            //If there is audio error then recording starts after 5 seconds gap.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (cameraFragment != null && activity != null && !activity.isFinishing())
                    {
                        ((Camera2VideoFragmentOld) cameraFragment).enableVideoHandlers();
                    }
                }
            }, 5000);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Audio is marked finished before the handlers are enabled, so recording can start
            // only once the prompt has ended.
            audioFinished = true;
            stopPlayer();
            Activity activity = getActivity();
            if (cameraFragment != null && activity != null && !activity.isFinishing())
            {
                ((Camera2VideoFragmentOld) cameraFragment).enableVideoHandlers();
            }

        }
    };

    /**
     * A successful download feeds playAudio. A failed one shows the message and takes the same
     * error path as a playback failure, so the interview still reaches recording.
     */
    private VideoInterviewAudioDowloadCallback audioDowloadCallback = new VideoInterviewAudioDowloadCallback() {
        @Override
        public void onDownloadSuccess(String audioFilePath) {
            playAudio(audioFilePath);
        }

        @Override
        public void onDownloadFailed(String errorMessage) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            audioPlayListener.onAudioError(new RuntimeException(""));
        }
    };

    /**
     * The player is stopped only when it is not playing, which is its state when onCompletion
     * calls this.
     */
    private void stopPlayer() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Each failure routes to onAudioError: a missing file, a null player from MediaPlayer.create,
     * or a start() that throws IllegalStateException. Recording is therefore enabled on every
     * outcome. Each call creates a new player and stores it in the field that onPause releases.
     */
    private void playAudio(String audioFilePath) {
        audioFile = new File(audioFilePath);
        if (audioFile.exists()) {
            mediaPlayer = MediaPlayer.create(getActivity(), Uri.fromFile(audioFile));
            if (mediaPlayer != null) {
                try {
                    // The listener is attached before start(), so completion is always reported,
                    // even for very short clips.
                    mediaPlayer.setOnCompletionListener(audioPlayListener);
                    mediaPlayer.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    audioPlayListener.onAudioError(new RuntimeException("getting exception to start audio."));
                }
            } else {
                audioPlayListener.onAudioError(new RuntimeException("media player is null."));
            }
        } else {
            AMLog.d("call: VIF");
            audioPlayListener.onAudioError(new RuntimeException("audio file not exists"));
        }
    }

    /**
     * Missing arguments leave the fields at their defaults. A missing module info leaves moduleId
     * null and hasModuleTimer false; otherwise a module id of 42 becomes the string "42" for the
     * audio download.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            question = (VideoInterview) bundle.getParcelable("EXTRA_QUESTION_MODEL");
            totalQuestionCount = bundle.getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
            moduleInfo = (ModuleInfo) bundle.getParcelable("EXTRA_VIDEO_INTERVIEW_MODULE_INFO");
            if (moduleInfo != null) {
                moduleId = String.valueOf(moduleInfo.getModuleId());
                hasModuleTimer = moduleInfo.getHasModuleTimer();
            }
            questionNumber = bundle.getInt("EXTRA_QUESTION_NUMBER");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is released whenever the screen pauses. If the prompt had not finished,
        // audioFinished is still false, so the next onResume plays it again from the start with a
        // fresh player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_interview, container, false);
        initView(view);
        return view;
    }

    /**
     * This relies on the internal structure of TimeProgressView: its first child is a LinearLayout
     * whose child 0 is the time text and child 1 is a progress bar. Those indices must change if
     * that layout does. The state icon starts as the thinking drawable.
     */
    public void initView(View view) {
        ivInterviewState = (ImageView) view.findViewById(R.id.iv_interview_state);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        timeProgressView = (TimeProgressView) view.findViewById(R.id.timerview_video_interview);
        LinearLayout qtimer = (LinearLayout) timeProgressView.getChildAt(0);
        View timerProgressBar = qtimer.getChildAt(1);
        timerProgressBar.setVisibility(View.GONE);
        CustomTextView timerTextView = (CustomTextView) qtimer.getChildAt(0);
        timerTextView.setTextColor(getActivity().getResources().getColor(R.color.white_full));
        setRecordingIcon(R.drawable.video_interview_thinking);
    }

    /**
     * On API 21 and above, this passes the question, module info and number to
     * Camera2VideoFragmentOld, with this fragment as its helper. It stores the result in
     * cameraFragment, the reference the audio callbacks, proceed button and onDestroy use. The
     * parameter is written into the bundle only on the pre-21 branch.
     */
    private Fragment createInstance(int i) {
        Bundle bundle = new Bundle();
        if (Build.VERSION.SDK_INT < 21) {
            bundle.putInt("EXTRA_CAMERA_OPP_SHOW_FRONT", i);
        } else if (Build.VERSION.SDK_INT >= 21) {
            bundle.putParcelable("EXTRA_QUESTION_MODEL", question);
            bundle.putParcelable("EXTRA_VIDEO_INTERVIEW_MODULE_INFO",moduleInfo);
            bundle.putInt("EXTRA_QUESTION_NUMBER",questionNumber);
            cameraFragment = Camera2VideoFragmentOld.newInstance(bundle, this);
        }
        return cameraFragment;
    }

    @Override
    public void assembleViewFromParts() {
        // The directions panel is filled when directions exist and hidden otherwise.
        if (!TextUtils.isEmpty(question.getDirections())) {
            setDataToInfoView(question.getDirections());
        } else {
            getInfoView().setVisibility(View.GONE);
        }
        setQuestionNumberViewText(questionNumber, totalQuestionCount);

        proceed = createAddSubmitDemoButtonView();
        proceed.setText(CommonUtils.findString("proceed", R.string.proceed));
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button disables itself on the first tap, so onProceed cannot fire twice;
                // setProceedUI is what enables it again.
                proceed.setClickable(false);
                proceed.setEnabled(false);
                if (cameraFragment instanceof Camera2VideoFragmentOld) {
                    ((Camera2VideoFragmentOld) cameraFragment).onProceed();
                }
            }
        });


        // add question view
        testQuestionView = getQuestionView(question, new AnswerImageProceedView.ZoomListener() {
            @Override
            public void onZoomClickedListener(String imageUrl) {
                // if Zoom mark is clicked
                handleZoomClick(imageUrl);
            }
        });
        getFlQuestionContainer().addView(testQuestionView);
        setQuestionView(testQuestionView);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Permission codes are translated by the activity; a non-null result lists the Android
            // permissions still missing.
            int permissionArr[] = {4, 5, 3, 0};
            String[] permissionNeeded = ((ToolBarBaseActivity) getActivity()).checkMultiplePermissionsForFragment(permissionArr);
            if (permissionNeeded != null) {
                ((QuestionActivity)getActivity()).checkOnPause = false;
                // checkOnPause is cleared before the system dialog appears. Request code 6 is the
                // one onRequestPermissionsResult handles.
                FragmentCompat.requestPermissions(this, permissionNeeded, 6);
            } else {
                startInterview = true;
                // onResume runs on every return to the screen, so the camera fragment is added
                // only the first time it is reached with permissions granted.
                if (cameraFragment == null) {
                    getFragmentManager().beginTransaction().add(R.id.fl_camera, createInstance(1), "cameraFragment").commit();
                }
            }
            // The prompt plays only after the interview has started and while it has not yet
            // finished. A local file path is used when the question has one; otherwise the
            // repository helper downloads the audio and reports to audioDowloadCallback. The local
            // filePath shadows the field of the same name.
            if (startInterview && !audioFinished) {
                String filePath = question.getFilePath();
                if (filePath != null) {
                    playAudio(filePath);
                } else {
                    // This is the repository class, not the VideoInterviewHelper callback
                    // interface this fragment implements, hence the fully qualified name.
                    new com.norrolio.testamcatlib.repository.VideoInterviewHelper(audioDowloadCallback, getActivity(), question, moduleId).downloadAudioFile();
                }
            }
        }
    }


    private void handleZoomClick(String imageUrl) {
        String imageUrlKey = "EXTRA_IMAGE_ZOOM_TARGET";
        Bundle bundle = new Bundle();
        bundle.putString(imageUrlKey, imageUrl);

        ImageZoomDialogFragment.newInstance(bundle).show(getFragmentManager(), "ImageZoomDialogFragment");
    }

    public void onButtonPressed(Uri uri) {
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
        AMLog.d("Coming inside Callback");
        switch (requestCode) {
            // An empty grantResults array skips the loop and counts as all granted.
            case 6: {
                // Every requested permission has to be granted
                boolean allGranted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
                // On success, startInterview is set so the next onResume plays the prompt,
                // checkOnPause is restored and the activity's permission map is cleared. A module
                // timer paused by the permission dialog continues only if it reports itself
                // resumable.
                if (allGranted) {
                    startInterview = true;
                    ((QuestionActivity)getActivity()).checkOnPause = true;
                    ((ToolBarBaseActivity) getActivity()).getPermissionMap().clear();
                    if (hasModuleTimer) {
                        TimeProgressView timeProgressView = ((BaseAmcatQuestionActivity) getActivity()).getTimeProgressView();
                        if (timeProgressView != null && timeProgressView.isResumable()) {
                            timeProgressView.continueAgain();
                        }
                    }
                } else {
                    // The denial is logged first. If the system would show a rationale for any of
                    // the four permissions, they are requested again through the activity with the
                    // same code 6. Otherwise the user is sent a dialog describing how to enable
                    // camera and storage.
                    CommonUtils.saveLogIntoDB(getActivity(), "Permission Denied", "Camera Permission Request Denied", "info", "", false, "");
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.CAMERA") || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.READ_EXTERNAL_STORAGE")
                            || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")|| ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.RECORD_AUDIO")) {

                        String permissionArr[] = {PermissionUtil.PERMISSIONS_CAMERA, PermissionUtil.PERMISSIONS_READ_EXTERNAL_STORAGE, PermissionUtil.PERMISSIONS_WRITE_EXTERNAL_STORAGE,PermissionUtil.PERMISSIONS_RECORD_AUDIO};
                        ActivityCompat.requestPermissions(getActivity(), permissionArr, 6);
                        AMLog.i("Displaying Camera permission rationale to provide additional context.");
                    } else {
                        ((QuestionActivity)getActivity()).checkOnPause = true;
                        PermissionUtil.openPermissionDescriptionDialog(getActivity(), "ENABLE CAMERA, STORAGE");
                    }
                }
            }
            break;

        }
    }


    /**
     * The camera fragment calls this to enable proceed again after the click handler disabled it,
     * painting it in the given colour with white text.
     */
    @Override
    public void setProceedUI(int colorId) {
        proceed.setEnabled(true);
        proceed.setClickable(true);
        proceed.setBackgroundColor(ContextCompat.getColor(getActivity(), colorId));
        proceed.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_full));
    }

    @Override
    public void setRecordingIcon(int drawableId) {
        ivInterviewState.setImageDrawable(ContextCompat.getDrawable(getActivity(), drawableId));
    }

    @Override
    public void setRecordingVisibility(int visibility) {
        ivInterviewState.setVisibility(visibility);
    }

    /**
     * The maximum, progress and secondary progress are all set to the thinking time, so the bar
     * starts full. updateTestTime then lowers only the primary progress: with 30 seconds of
     * thinking time, updateTestTime(10) shows one third.
     */
    @Override
    public void setThinkingTime(int seconds) {
        progressBar.setMax(seconds);
        progressBar.setProgress(seconds);
        progressBar.setSecondaryProgress(seconds);
    }

    @Override
    public void updateTestTime(int seconds) {
        progressBar.setProgress(seconds);
    }

    @Override
    public void setProgressDrawable(int drawableId) {
        progressBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), drawableId));
    }

    /**
     * Any running timer is discarded first so two countdowns never tick together; a new one is
     * then built for secondsRemaining and started, with this fragment as its completion listener.
     */
    @Override
    public void setTimer(int secondsRemaining) {
        timeProgressView.shedTimer();
        timeProgressView.buildTimeProgressView(secondsRemaining, this);
        timeProgressView.startTimer();
    }

    @Override
    public void stopTimer() {
        timeProgressView.stopTimer();
    }

    @Override
    public void shedTimer() {
        timeProgressView.shedTimer();
    }

    /**
     * Unlike setTimer, this does not shed an existing timer first, so callers clear it themselves
     * when needed.
     */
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

    /**
     * Lets the camera fragment release its sensor when this screen is destroyed; the instanceof
     * test already excludes null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraFragment instanceof Camera2VideoFragmentOld && cameraFragment != null) {
            ((Camera2VideoFragmentOld) cameraFragment).destroySensor();
        }
        AMLog.d("Destroy: VideoInterviewFragment");
    }

    /**
     * setTimer and buildStartTimer register this fragment as the timer's completion listener, so
     * every countdown expiry ends here and triggers nothing further on this screen.
     */
    @Override
    public void onTimeCompleteListener() {

    }


}

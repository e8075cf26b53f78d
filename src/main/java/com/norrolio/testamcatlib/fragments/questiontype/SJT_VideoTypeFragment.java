/*
 * Shows a situational-judgement question whose prompt is a video read from a local file, plays it
 * on a TextureView through a MediaPlayer, and collects one "best" and one "worst" answer.
 * assembleViewFromParts picks between a tutorial layout with no player and a live layout, based on
 * the tutorial argument. In live mode the player is built once the surface texture is available
 * and prepared asynchronously, and a Handler polls mStatusChecker every 100 ms to move the seek
 * bar and time label. Answer taps go into bestWorstAnswerMap, which handleAnswerViewClick reduces
 * to answerMap. onNextClickListener releases the player and hands answerMap to the host activity,
 * while the shared isReleased flag guards every later player call.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.tutorial.BiometricVideoTutorialHelper;
import com.norrolio.testamcatlib.tutorial.SJTMCQTutorialHelper;
import com.norrolio.testamcatlib.tutorial.SJTVideoTutorialHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerGroupSJT;
import com.norrolio.testamcatlib.views.AnswerImageProceedView;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.AnswerViewSJT;
import com.norrolio.testamcatlib.views.QuestionView;
import com.google.android.gms.analytics.Tracker;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class SJT_VideoTypeFragment extends BaseAmcatQuestionFragment implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    //static fields
    private static final String ARG_SHOULD_SHOW_TUTORIAL = "EXTRA_SHOULD_DISPLAY_TUTORIAL";
    /**
     * Argument keys read in onCreate; callers of newInstance must put values under these exact
     * strings.
     */
    private static final String ARG_QUESTION_MODEL = "EXTRA_QUESTION_MODEL";
    private static final String ARG_TOTAL_QUESTIONS_IN_MODULE = "EXTRA_TOTAL_QUESTIONS_IN_MODULE";
    private static final String ARG_IS_BILINGUAL_MODULE = "EXTRA_IS_BILINGUAL_MODULE";
    private static final String ARG_IS_MULTILINGUAL_MODULE = "EXTRA_IS_MULTILINGUAL_MODULE";
    /**
     * Action and extra key of the result Intent built by prepareAnswerIntent and delivered through
     * interactionListener.
     */
    private static final String ACTION_ANSWER_COMPLETE ="ACTION_SIMPLE_MCQ_QUESTION_COMPLETE";
    private static final String RESULT_DATA_EXTRA_MAP = "EXTRA_SELECTED_ANSWER_MAP";

    //fields
    private TextureView textureView;
    AnswerGroupSJT answerGroupSJT;
    private TextView txtSeekbarTime;
    /**
     * Null until onSurfaceTextureAvailable runs in live mode, so every use checks it together with
     * isReleased.
     */
    private MediaPlayer mMediaPlayer;
    private SeekBar seekbarVideo;
    private Question questionModel;
    private Tracker mTracker;
    /**
     * Video length in milliseconds, filled in by onPrepared.
     */
    private int duration;
    private ImageButton btnPlay;
    private Button btnReplay;
    private ImageView ivVolume;
    private View volumeLabel;
    /**
     * Created only in bindVideoView, so it stays null in tutorial mode; startRepeatingTask and
     * stopRepeatingTask are reached only from live-mode controls and player callbacks.
     */
    private Handler mCountDownTimer;
    private FrameLayout flReplay;
    private RelativeLayout rlPlayerControl;
    FrameLayout frameAnswers;
    private AnswerSubmitButtonView submitButtonView;
    /**
     * Raw selections from the answer group, keyed by answer id string; value 1 marks best and 2
     * marks worst, as read by handleAnswerViewClick.
     */
    private MyLinkedHashMap<String, Integer> bestWorstAnswerMap = new MyLinkedHashMap<>();
    /**
     * Set to true right after release() in onPause or onNextClickListener, and reset to false when
     * a new player is created, so calls on a released player are skipped.
     */
    private boolean isReleased;
    private boolean shouldShowTutorial;
    private boolean isVideoStarted;
    /**
     * Kept in a field so startScreenD can push tutorial selections through the same path as real
     * taps.
     */
    private AnswerGroupSJT.BestWorstAnswerListener bestWorstAnswerListener;
    private FragmentSingleButtonInteractionCallback interactionListener;
    private ProgressDialog progressDialog;
    /**
     * Only used by the tutorial play button to alternate its icon between taps.
     */
    private boolean isTutorialPlaying;
    private ImageView ivBigPlay;
    private View bigPlayLabel;
    private int totalQuestionCount;
    private MediaMetadataRetriever mMediaMetadataRetriever;
    /**
     * Result sent on proceed: key "best" or "worst" mapped to the parsed answer id. Entries are
     * only overwritten, never removed.
     */
    private MyLinkedHashMap<String, Integer> answerMap = new MyLinkedHashMap<>();
    private FrameLayout textureContainerFrame;


    public SJT_VideoTypeFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle is stored as the fragment's arguments, so onCreate reads it and it is kept when
     * the framework recreates the fragment.
     */
    public static SJT_VideoTypeFragment newInstance(Bundle bundle) {
        SJT_VideoTypeFragment fragment = new SJT_VideoTypeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity() is already non-null here because onCreate runs after onAttach.
        mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
        super.onCreate(savedInstanceState);
        // Without arguments, the tutorial flag stays false and questionModel stays null, and the
        // binding methods then dereference questionModel.
        if (getArguments() != null) {
            shouldShowTutorial = getArguments().getBoolean(ARG_SHOULD_SHOW_TUTORIAL, false);
            questionModel = (Question) getArguments().getParcelable(ARG_QUESTION_MODEL);
            totalQuestionCount = getArguments().getInt(ARG_TOTAL_QUESTIONS_IN_MODULE);
            isBilingualModule = getArguments().getBoolean(ARG_IS_BILINGUAL_MODULE);
            isMultiLingual= getArguments().getBoolean(ARG_IS_MULTILINGUAL_MODULE);
        }
    }

    /**
     * Binds tutorial or live views first, then the submit button. displayTutorial must come last
     * because it attaches a layout listener to submitButtonView, which only exists after
     * bindSubmitView.
     */
    @Override
    public void assembleViewFromParts() {
        if (shouldShowTutorial) {
            bindTutorialView();
            // The tutorial has no player to mute, so the volume control is hidden but keeps its
            // space in the layout.
            ivVolume.setVisibility(View.INVISIBLE);
            volumeLabel.setVisibility(View.INVISIBLE);
        } else {
            bindQuestionView();
            bindVideoView();
            ivVolume.setVisibility(View.VISIBLE);
            volumeLabel.setVisibility(View.VISIBLE);
        }
        bindSubmitView();
        submitButtonView.setButtonState(-1, CommonUtils.findString("proceed", R.string.proceed));
        displayTutorial(shouldShowTutorial);
    }


    /**
     * Inflates the same layout as live mode but wires no TextureView, player, Handler or seek bar,
     * so nothing actually plays. The play button only swaps icons and flags.
     */
    private void bindTutorialView() {
        View tutorialView = View.inflate(getActivity(), R.layout.layout_biometric_video_simulation_copy, null);
        initializeWidgets(tutorialView);
        ImageView tutorialImage= (ImageView) tutorialView.findViewById(R.id.tutorialImage);
        tutorialImage.setImageResource(R.drawable.biometric);
        // Shows a fixed 0 ms and 10000 ms pair, which milliSecondsToTimer renders as "0:00" and
        // "0:10".
        txtSeekbarTime.setText(String.format(CommonUtils.findString("label_time_video",R.string.label_time_video), milliSecondsToTimer(0),milliSecondsToTimer(10000)));
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap resets the submit button and hides the big play overlay before toggling
                // isTutorialPlaying and the icon.
                submitButtonView.setButtonState(-1);
                ivBigPlay.setVisibility(View.GONE);
                bigPlayLabel.setVisibility(View.GONE);
                if (isTutorialPlaying) {
                    btnPlay.setImageResource(R.drawable.small_icon_pause);
                    isTutorialPlaying = false;
                } else {
                    isVideoStarted = true;
                    btnPlay.setImageResource(R.drawable.small_icon_play);
                    isTutorialPlaying = true;
                }

            }
        });

        frameAnswers =(FrameLayout) tutorialView.findViewById(R.id.flAnswers);
        // Both tutorial and live listeners record the choice and then recompute the submit state
        // from the whole map.
        bestWorstAnswerListener = new AnswerGroupSJT.BestWorstAnswerListener() {
            @Override
            public void onAnswerSelected(String str, int choice) {
                bestWorstAnswerMap.put(str, choice);
                handleAnswerViewClick();
            }
        };
        answerGroupSJT = getSJTOptionViews(questionModel,bestWorstAnswerListener);
        frameAnswers.addView(answerGroupSJT);


        // The inflated layout is attached to the base fragment's answer container, so the video
        // and answers sit in one scrolling block.
        getFlAnswerContainer().addView(tutorialView);
    }

    /**
     * Live-mode binding. initViews wires texture, play/pause and seek bar first, then the Handler
     * is created on the thread running the fragment lifecycle, which is the one the poller posts
     * to.
     */
    private void bindVideoView() {
        View videoView = View.inflate(getActivity(), R.layout.layout_biometric_video_simulation_copy, null);
        initViews(videoView);
        // This must exist before any play tap, seek release or completion reaches
        // startRepeatingTask or stopRepeatingTask. Those events can only come after this method
        // returns.
        mCountDownTimer = new Handler();

        frameAnswers =(FrameLayout) videoView.findViewById(R.id.flAnswers);
        bestWorstAnswerListener = new AnswerGroupSJT.BestWorstAnswerListener() {
            @Override
            public void onAnswerSelected(String str, int choice) {
                bestWorstAnswerMap.put(str, choice);
                handleAnswerViewClick();
            }
        };
        answerGroupSJT = SJT_VideoTypeFragment.this.getSJTOptionViews(questionModel,bestWorstAnswerListener);
        frameAnswers.addView(answerGroupSJT);

        // The big overlay delegates to btnPlay so overlay hiding, starting and polling stay in one
        // code path.
        ivBigPlay.setOnClickListener((View v) -> {
            ivBigPlay.setVisibility(View.GONE);
            bigPlayLabel.setVisibility(View.GONE);
            btnPlay.performClick();
        });

        // tag 1 means sound on, 0 means muted
        ivVolume.setTag(1);
        // Toggles both channel volumes between 0 and 1 and tracks the state in the view tag. The
        // tag holds a boxed Integer, so equals(1) compares against Integer 1.
        ivVolume.setOnClickListener((View v) -> {
            // Before the player exists or after release, a tap only logs, and the icon and tag
            // stay unchanged.
            if(mMediaPlayer!=null && !isReleased) {
                if (ivVolume.getTag().equals(1)) {
                    mMediaPlayer.setVolume(0, 0);
                    ivVolume.setTag(0);
                    ivVolume.setImageResource(R.drawable.ic_mute);

                } else {
                    mMediaPlayer.setVolume(1, 1);
                    ivVolume.setTag(1);
                    ivVolume.setImageResource(R.drawable.ic_volume);
                }
            }else{
                AMLog.d("Media player is null");
            }

        });

        getFlAnswerContainer().addView(videoView);
    }

    /**
     * Adds the answer group straight into the base answer container rather than the layout's
     * flAnswers frame, using an unstored listener.
     */
    private void bindAnswersView() {

        View answerView = SJT_VideoTypeFragment.this.getSJTOptionViews(questionModel,new AnswerGroupSJT.BestWorstAnswerListener() {
            @Override
            public void onAnswerSelected(String str, int choice) {
                bestWorstAnswerMap.put(str, choice);
                handleAnswerViewClick();
            }
        });
        getFlAnswerContainer().addView(answerView);
    }

    /**
     * Recounts every entry on each tap. Example: {"12":1,"15":2} gives bestCount 1 and worstCount
     * 1, so answerMap becomes best=12, worst=15 and the button gets state 1. {"12":1,"15":1} gives
     * bestCount 2, so it gets -1 with the proceed label. Values other than 1 or 2 are ignored.
     */
    private void handleAnswerViewClick() {
        int bestCount = 0;
        int worstCount = 0 ;
        if (bestWorstAnswerMap.size() > 0) {
            // value 1 marks the best answer, 2 the worst one
            for (int i = 0; i < bestWorstAnswerMap.size(); i++){
                    switch (bestWorstAnswerMap.getValue(i)){
                        case 1:
                            bestCount ++;
                            // Keys must be numeric strings; a non-numeric key makes
                            // Integer.parseInt throw NumberFormatException. When several entries
                            // share a kind, the last one in map order wins.
                            answerMap.put("best", Integer.parseInt(bestWorstAnswerMap.getKey(i)));
                            break;
                        case 2:
                            worstCount ++;
                            answerMap.put("worst", Integer.parseInt(bestWorstAnswerMap.getKey(i)));
                            break;
                    }
            }

                if(bestCount == 1 && worstCount == 1)
                    submitButtonView.setButtonState(1);
                else
                    submitButtonView.setButtonState(-1, CommonUtils.findString("proceed", R.string.proceed));


        } else {
            // With nothing selected, the button gets state -1 without the label text.
            submitButtonView.setButtonState(-1);
        }
    }

    //region Initialize
    private void initViews(View videoRootView) {
        initializeWidgets(videoRootView);

        handleTextureView(videoRootView);

        handlePlayPauseView();

        handleSeekBarView(videoRootView);


    }

    /**
     * Shared by both modes. It fills every widget field from the inflated root and sets the
     * localized default label texts, so it must run before any listener touches these fields.
     */
    private void initializeWidgets(View videoRootView) {
        textureContainerFrame= (FrameLayout) videoRootView.findViewById(R.id.texture_container);
        txtSeekbarTime= (TextView) videoRootView.findViewById(R.id.txtEndTime);
        txtSeekbarTime.setText(CommonUtils.findString("label_time_video",R.string.label_time_video));
        btnPlay= (ImageButton) videoRootView.findViewById(R.id.btnPlay);
        ivBigPlay= (ImageView) videoRootView.findViewById(R.id.ivPlay);
        bigPlayLabel= videoRootView.findViewById(R.id.text_big_play);
        flReplay= (FrameLayout) videoRootView.findViewById(R.id.flReplay);
        btnReplay= (Button) videoRootView.findViewById(R.id.ibReplay);
        btnReplay.setText(CommonUtils.findString("video_interview_replay",R.string.video_interview_replay));
        ivVolume= (ImageView) videoRootView.findViewById(R.id.ivVolume);
        volumeLabel= videoRootView.findViewById(R.id.text_volume);
        rlPlayerControl= (RelativeLayout) videoRootView.findViewById(R.id.rlPlayerControl);
        frameAnswers= (FrameLayout) videoRootView.findViewById(R.id.flAnswers);

    }

    /**
     * Adds the question view only when its HTML tag bag is not the literal "[]", and shows
     * directions in the info view only when they are non-empty.
     */
    private void bindQuestionView() {
        QuestionView questionTextView = getQuestionView(questionModel, new AnswerImageProceedView.ZoomListener() {
            @Override
            public void onZoomClickedListener(String imageUrl) {
            }
        });
        // questionModel is dereferenced here, before the null check below, so live mode needs the
        // question argument.
        setQuestionNumberViewText(questionModel.getQuestionNumber(),totalQuestionCount);
        if (!questionTextView.getHtmlTagBag().equals("[]")) {
            setQuestionView(questionTextView);
            getFlQuestionContainer().addView(questionTextView);
        }
        if (questionModel != null && !TextUtils.isEmpty(questionModel.getDirections())) {
            setDataToInfoView(questionModel.getDirections());
        }
    }


    /**
     * Created after the views are bound; answer listeners reach it only on user taps, which come
     * later.
     */
    private void bindSubmitView() {
        submitButtonView = createAddSubmitDemoButtonView();
    }

    /**
     * method for TextureView callback.
     * @param videoRootView
     */
    private void handleTextureView(View videoRootView) {
        // The player lifecycle starts from the surface callback, because MediaPlayer needs a
        // Surface to render into and one only exists once the texture is available.
        textureView=(TextureView) videoRootView.findViewById(R.id.textureView);
        textureView.setDrawingCacheEnabled(true);
        textureView.buildDrawingCache(true);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Wraps the texture in a Surface that is handed to the player.
                Surface mySurface = new Surface(surface);
                try {
                    mMediaPlayer = new MediaPlayer();
                    isReleased = false;
                    mMediaMetadataRetriever =new MediaMetadataRetriever();
                    // The file path comes from the question's biometric data. The player and the
                    // metadata retriever both read from the same file descriptor.
                    FileInputStream mFileInputStream=new
                            FileInputStream(questionModel.getBioMetricData().getImageSavedPath());
                    mMediaPlayer.setDataSource(mFileInputStream.getFD());
                    mMediaMetadataRetriever.setDataSource(mFileInputStream.getFD());

                    mMediaPlayer.setSurface(mySurface);
                    // Preparation runs asynchronously; onPrepared then enables the play button and
                    // fills the duration label.
                    mMediaPlayer.prepareAsync();
                    mMediaPlayer.setOnPreparedListener(SJT_VideoTypeFragment.this);
                    mMediaPlayer.setOnCompletionListener(SJT_VideoTypeFragment.this);
                    mMediaPlayer.setOnErrorListener(SJT_VideoTypeFragment.this);
                } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                    AMLog.e( e.getMessage());
                }
            }



            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning false tells TextureView that the app, not the view, is responsible for
                // releasing the SurfaceTexture.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });

    }

    /**
     * this method contains the seek bar methods
     * @param videoRootView
     */
    private void handleSeekBarView(View videoRootView) {
        // The seek bar works in percent (0 to 100); progressToTimer and getProgressPercentage
        // convert between percent and milliseconds.
        seekbarVideo = ((SeekBar) videoRootView.findViewById(R.id.seekBarVideo));
        seekbarVideo.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(CommonUtils.getColor(getResources(),R.color.new_theme_blue_color), PorterDuff.Mode.SRC_IN));
        seekbarVideo.getThumb().setColorFilter(
                new PorterDuffColorFilter(CommonUtils.getColor(getResources(),R.color.new_theme_blue_color), PorterDuff.Mode.SRC_IN));
        seekbarVideo.setProgress(0);
        seekbarVideo.setMax(100);
        seekbarVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // User drags are only logged while moving; the seek itself happens on release.
                if (fromUser) {
                    AMLog.d("seek to : " + progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops polling during the drag so mStatusChecker does not move the thumb back
                // under the user's finger.
                stopRepeatingTask();

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stopRepeatingTask();
                AMLog.d(" start playing ");
                // A drag before the surface exists, or after onPause, has no usable player.
                if (mMediaPlayer == null || isReleased) {
                    return;
                }
                // Example: progress 50 and a duration of 95400 ms give 95 whole seconds, then
                // 47.5, truncated to 47, so the player seeks to 47000 ms.
                int totalDuration = mMediaPlayer.getDuration();
                int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);
                // forward or backward to certain seconds
                mMediaPlayer.seekTo(currentPosition);

                // update timer progress again
                startRepeatingTask();

            }
        });


    }

    /**
     * returns the progress percentage of the media being played
     * @param currentDurationL
     * @param totalDurationL
     * @return
     */
    public  int getProgressPercentage(long currentDurationL, long totalDurationL){
        // Truncates both values to whole seconds before dividing. Example: 30900 of 95400 ms
        // becomes 30/95·100 = 31.57, returned as 31. Under one second of total, the divisor is 0,
        // and the double result NaN or Infinity gives intValue 0 or Integer.MAX_VALUE.
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDurationL / 1000);
        long totalSeconds = (int) (totalDurationL / 1000);

        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     * @param progress -
     * @param totalDuration
     * returns current duration in milliseconds
     * */
    public  int progressToTimer(int progress, int totalDuration) {
        // Inverse of getProgressPercentage at whole-second resolution. The (int) cast applies to
        // progress2 before multiplying, so the result is always a multiple of 1000.
        double progress2;
        int totalDuration2 = (totalDuration / 1000);
        progress2 = (((double) progress) / 100) * totalDuration2;
        // return current duration in milliseconds
        return (int) progress2 * 1000;
    }

    /**
     * One handler for pause and resume. It first hides the big-play and replay overlays, then
     * toggles on isPlaying(), starting or stopping the poller to match.
     */
    private void handlePlayPauseView() {
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ivBigPlay.getVisibility() == View.VISIBLE){
                    ivBigPlay.setVisibility(View.GONE);
                    bigPlayLabel.setVisibility(View.GONE);
                }
                if(flReplay.getVisibility() == View.VISIBLE){
                    flReplay.setVisibility(View.GONE);
                }
                // Before preparation or after release, a tap only hides the overlays and never
                // touches the player.
                if (mMediaPlayer != null && !isReleased){
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        btnPlay.setImageResource(R.drawable.small_icon_play);
                        stopRepeatingTask();
                    } else {
                        mMediaPlayer.start();
                        isVideoStarted = true;
                        // Clearing the container background on start lets the video frames show
                        // instead of the placeholder background.
                        textureContainerFrame.setBackground(null);
                        btnPlay.setImageResource(R.drawable.small_icon_pause);
                        startRepeatingTask();
                    }
                }

            }
        });
    }

    //endregion

    @Override
    public void onDetach() {
        // After detach, interactionListener is null, so onNextClickListener must not run until the
        // fragment is attached again.
        super.onDetach();
        interactionListener = null;
    }

    /**
     * Runs when prepareAsync finishes. Example: 95400 ms rounds to 95000 (only logged), and
     * getTimeText shows "01:35". The player is then moved to 2000 ms, so playback starts from
     * there unless the user seeks.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        AMLog.d( "prepared");
        toggleEnableButtons(true);
        duration = mMediaPlayer.getDuration();
        int roundOffDuration = getRoundOffDuration(duration);
        AMLog.d("duration : " + duration + "rounded duration : " + roundOffDuration);
        btnPlay.setImageResource(R.drawable.small_icon_play);
        txtSeekbarTime.setText(getTimeText(duration,false));
        if (mp!= null) {
            mp.seekTo(2000);
        }
    }

    private void toggleEnableButtons(boolean flag) {
        btnPlay.setEnabled(flag);
    }

    /**
     * gets the time string from the duration long
     *
     * @param duration
     * @return
     */
    private String getTimeText(long duration, boolean isCalledForCurrentTimePlaying) {
        int secondsAllocated = (int) (duration / 1000);
        int minutesAllocated = 0;
        int hoursAllocated = 0;
        if (secondsAllocated >= 60) {
            minutesAllocated = (int) (secondsAllocated / 60);
            secondsAllocated = secondsAllocated % 60;
            if (minutesAllocated >= 60) {
                hoursAllocated = (int) (minutesAllocated / 60);
                minutesAllocated = minutesAllocated % 60;
            }
        }
        DecimalFormat minuteOrHourFormat = new DecimalFormat("00");
        DecimalFormat secondsFormat;
        if (isCalledForCurrentTimePlaying) {
            secondsFormat = new DecimalFormat("00000");
            secondsAllocated = (int) duration;
        } else {
            secondsFormat = new DecimalFormat("00");
        }
        String timeText ="";
        if (hoursAllocated > 0) {
            timeText = minuteOrHourFormat.format(hoursAllocated) + ":" + minuteOrHourFormat.format(minutesAllocated) + ":" + secondsFormat.format(secondsAllocated);
        } else {
            timeText = minuteOrHourFormat.format(minutesAllocated) + ":" + secondsFormat.format(secondsAllocated);
        }
        return timeText;
    }

    /**
     * used to get the round off duration in milliseconds depending on the given millisecond duration
     *
     * @param duration
     * @return
     */
    private int getRoundOffDuration(int duration) {
        int roundSeconds = duration / 1000;
        int roundMilliSeconds = duration % 1000;
        if (roundMilliSeconds > 500) {
            roundSeconds++;
        }
        return roundSeconds * 1000;
    }

    private void getFrame() {
        textureView.getBitmap();
    }

    /**
     * Function to convert milliseconds time to timer format
     * Hours:Minutes:Seconds
     * */
    public String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
}


    /**
     * Polls the player, updates the percent seek bar and the localized time label (total first,
     * then elapsed), and reposts itself every 100 ms. Once the player is null or released it stops
     * reposting, which ends the chain.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer!= null && !isReleased) {
                long totalDuration = mMediaPlayer.getDuration();
                long currentDuration = mMediaPlayer.getCurrentPosition();
                int progress = getProgressPercentage(currentDuration, totalDuration);
                seekbarVideo.setProgress(progress);
                // Displaying Total Duration time
                String playingTime = milliSecondsToTimer(totalDuration);
                String passedTime = milliSecondsToTimer(currentDuration);
                txtSeekbarTime.setText(String.format(CommonUtils.findString("label_time_video",R.string.label_time_video),playingTime,passedTime));

                mCountDownTimer.postDelayed(mStatusChecker, 100);
            }

        }
    };

    /**
     * Posts one run 100 ms ahead; each run then keeps the chain going by itself.
     */
    void startRepeatingTask() {
        mCountDownTimer.postDelayed(mStatusChecker, 100);
    }

    /**
     * Removes every pending post of mStatusChecker from the Handler.
     */
    void stopRepeatingTask() {
        mCountDownTimer.removeCallbacks(mStatusChecker);
    }

    /**
     * Stops polling and shows the replay overlay. Replay hides the overlay and reuses the play
     * button, which calls start() on the completed player and so restarts it from the beginning.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        seekbarVideo.setProgress(( int)(mMediaPlayer.getCurrentPosition()));
        btnPlay.setImageResource(R.drawable.small_icon_play);
        stopRepeatingTask();
        ivBigPlay.setVisibility(View.GONE);
        bigPlayLabel.setVisibility(View.GONE);
        flReplay.setVisibility(View.VISIBLE);
        rlPlayerControl.setClickable(true);
        btnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            flReplay.setVisibility(View.GONE);
            rlPlayerControl.setClickable(false);
            btnPlay.performClick();
            }
        });
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AMLog.d( "error occurred");
        if (mp.isPlaying()) {
        } else {
            AMLog.d( "media player not playing, call prepareAsync");
        }
        return true;
    }



    @Override
    public void onPause() {
        // Only live mode owns a player. After release, isReleased blocks taps and polling until a
        // new surface callback creates a fresh player.
        super.onPause();
        if (!shouldShowTutorial) {
            if (mMediaPlayer != null && !isReleased) {
                isReleased = true;
                mMediaPlayer.release();
            }
        }
    }

    /**
     * Releases the player if it is still held, then hands the answer Intent to the host.
     * interactionListener must be attached, or this call throws.
     */
    @Override
    public void onNextClickListener() {
        if (mMediaPlayer != null && !isReleased) {
            isReleased = true;
            mMediaPlayer.release();
        }
        AMLog.d( "selected answer best worst : " + answerMap);
        interactionListener.onActionPerformed(prepareAnswerIntent(answerMap));
    }

    /**
     * prepare the result intent with the extra as the map generated with answer id and status
     * @param answerMap
     */
    private Intent prepareAnswerIntent(MyLinkedHashMap<String, Integer> answerMap) {
        // Wraps answerMap under RESULT_DATA_EXTRA_MAP with the completion action so the host can
        // tell this result apart.
        Intent resultIntent  = new Intent();
        resultIntent.setAction(ACTION_ANSWER_COMPLETE);
        resultIntent.putExtra(RESULT_DATA_EXTRA_MAP,answerMap);
        return resultIntent;

    }

    /**
     * Reuses a single dialog instance and does nothing while the activity is finishing.
     */
    private void showProgressBar() {
        if (!getActivity().isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void hideProgressBar() {
        if (!getActivity().isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                // hide() keeps the dialog object, so showProgressBar can show it again.
                progressDialog.hide();
            }
        }
    }

    /**
     * Fails fast when the host activity does not implement the callback that receives the answer
     * Intent.
     */
    private void handleOnAttach(Context context) {
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Wiring the listener at attach makes it available before any view exists that could
        // trigger proceed.
        handleOnAttach(activity);
    }


    /**
     * In tutorial mode, clears the submit click listener and puts a no-op scroll listener on the
     * scroll view. It then waits for the first layout pass, removes its own listener so it runs
     * once, and after the view_inflation_delay resource posts the overlay start.
     */
    private void displayTutorial(boolean shouldShowTutorial) {
        if (shouldShowTutorial) {
            submitButtonView.setOnClickListener(null);
            getScrollView().setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                }
            });

            submitButtonView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    submitButtonView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    submitButtonView.postDelayed(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         Bundle bundle = new Bundle();
                                                         if (questionModel.getQuestionType() != 189) {
                                                             // NestedScrollView clamps scrollTo to its scroll
                                                             // range, so the large y value scrolls to the bottom
                                                             // before the answer group's rectangle is measured.
                                                             getScrollView().scrollTo(0, 10000);
                                                             bundle.putInt("EXTRA_SCREEN_TYPE", 2);
                                                             bundle.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), answerGroupSJT));
                                                         }
                                                         else {
                                                             bundle.putInt("EXTRA_SCREEN_TYPE", 0);
                                                             bundle.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), ivBigPlay));
                                                         }
                                                         bundle.putParcelable("EXTRA_QUESTION_OBJECT", questionModel);
                                                         SJTVideoTutorialHelper.getSjtmcqOverlayDialog((QuestionFlowActivity) getActivity()).initTutorial(bundle);
                                                     }
                                                 }
                            , getResources().getInteger(R.integer.view_inflation_delay)
                    );
                }
            });
        }
    }

    /**
     * Scrolls to y 1000 after the inflation delay, then starts the biometric video overlay aimed
     * at the small play button with the given screen type. It does nothing when the scroll view is
     * not found.
     */
    private void startScreenA(int tutorialScreen) {
        if (getScrollView() != null) {
            getScrollView().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                getScrollView().scrollTo(0, 1000);
                                                Bundle bundle = new Bundle();

                                                bundle.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), btnPlay));

                                                bundle.putParcelable("EXTRA_QUESTION_OBJECT", questionModel);

                                                bundle.putInt("EXTRA_SCREEN_TYPE", tutorialScreen);

                                                BiometricVideoTutorialHelper.getBiometricVideoOverlayDialog((QuestionFlowActivity) getActivity()).initTutorial(bundle);
                                            }
                                        }
                    , getResources().getInteger(R.integer.view_inflation_delay)
            );
        }

    }

    /**
     * Points the SJT overlay at the volume icon with screen type 1; it runs immediately, with no
     * scroll or delay.
     */
    public void startScreenB() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), ivVolume));
        bundle.putInt("EXTRA_SCREEN_TYPE", 1);
        bundle.putParcelable("EXTRA_QUESTION_OBJECT", questionModel);
        SJTVideoTutorialHelper.getSjtmcqOverlayDialog((QuestionFlowActivity) getActivity()).initTutorial(bundle);
    }

    /**
     * Only the mute icon is shown; the player volume is not changed. The two posts run in queue
     * order, so the scroll to the bottom happens before the answers frame's rectangle is read.
     */
    public void startScreenC() {
        ivVolume.setImageResource(R.drawable.ic_mute);
        getScrollView().post(new Runnable() {
            @Override
            public void run() {
                getScrollView().scrollTo(0, 10000);
            }
        });
        getScrollView().post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), frameAnswers));
                bundle.putInt("EXTRA_SCREEN_TYPE", 2);
                bundle.putParcelable("EXTRA_QUESTION_OBJECT", questionModel);
                SJTVideoTutorialHelper.getSjtmcqOverlayDialog((QuestionFlowActivity) getActivity()).initTutorial(bundle);
            }
        });
    }

    /**
     * Replays each tutorial selection through bestWorstAnswerListener so bestWorstAnswerMap,
     * answerMap and the button state update as if tapped. It then marks and clicks the answer
     * views whose number text matches the best and worst positions, scrolls to the bottom and
     * points the overlay at the submit button.
     */
    public void startScreenD(MyLinkedHashMap<String, Integer> answerMap, MyLinkedHashMap<String, String> answersPositionMap) {

        for (int i =0; i <answerMap.size(); i++){
                bestWorstAnswerListener.onAnswerSelected(answerMap.getEntry(i).getKey(),answerMap.getEntry(i).getValue());
        }

        // A missing key yields null, and String.equals(null) is false, so no child is marked for
        // that side.
        String bestString = answersPositionMap.get("best");
        String worstString = answersPositionMap.get("worst");



        for (int i=0; i<answerGroupSJT.getChildCount();i++) {
            // Every child of the answer group is cast to AnswerViewSJT, so the group must hold
            // only that view type.
            AnswerViewSJT child = (AnswerViewSJT) answerGroupSJT.getChildAt(i);
            if (child.getTxtAnswerNumber().trim().equals(bestString)) {
                child.setStatus(3);
                child.performClick();
            } else if (child.getTxtAnswerNumber().trim().equals(worstString)) {
                child.setStatus(1);
                child.performClick();
            }
        }

        getScrollView().scrollTo(0,10000);
        getScrollView().post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(),submitButtonView));
                bundle.putInt("EXTRA_SCREEN_TYPE", 3);
                bundle.putParcelable("EXTRA_QUESTION_OBJECT", questionModel);
                SJTMCQTutorialHelper.getSjtmcqOverlayDialog((QuestionFlowActivity) getActivity()).initTutorial(bundle);
            }
        });
    }

    /**
     * Looks the scroll view up in the host activity's layout, not in this fragment's views. It
     * returns null when that id is absent, which only startScreenA checks.
     */
    private NestedScrollView getScrollView() {
        NestedScrollView nsvScrollView = (NestedScrollView) getActivity().findViewById(R.id.nsv_base_question_activity);
        return nsvScrollView;
    }
}

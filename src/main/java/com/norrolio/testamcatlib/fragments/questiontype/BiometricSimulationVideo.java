/*
 * Shows a biometric question whose answer is a moment picked from a local video: the user plays
 * the video on a TextureView, pauses at a chosen frame and captures it, and the captured playback
 * position is submitted as the answer. In normal mode a MediaPlayer is created once the texture
 * surface is ready, and a Handler reposts mStatusChecker every 100 ms to move the seek bar and
 * time label while playing. In tutorial mode the same widgets come from a tutorial layout with no
 * player. The play button only toggles icons there, and BiometricVideoTutorialHelper drives a
 * sequence of overlay screens through the BiometricVideoCallback methods. Submitting goes through
 * the hosting activity, which must implement FragmentSingleButtonInteractionCallback.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.BiometricVideoCallback;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.tutorial.BiometricVideoTutorialHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerImageProceedView;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.QuestionView;
import com.norrolio.testamcatlib.views.SingleButtonView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class BiometricSimulationVideo extends BaseAmcatQuestionFragment implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, BiometricVideoCallback {

    /**
     * Set from the hosting activity in onAttach and cleared in onDetach; the submit button hands
     * the answer intent to it.
     */
    private FragmentSingleButtonInteractionCallback interactionListener;

    private Tracker mTracker;
    //video
    private FrameLayout textureContainerFrame;
    private TextureView textureView;
    private SeekBar seekbarVideo;
    private TextView txtSeekbarTime;
    private MediaPlayer mMediaPlayer;
    private MediaMetadataRetriever mMediaMetadataRetriever;
    /**
     * Created only in bindVideoView, so it stays null in tutorial mode; every
     * start/stopRepeatingTask call relies on video mode.
     */
    private Handler mCountDownTimer;
    private Question questionModel;
    /**
     * Total length in milliseconds, stored once the player is prepared.
     */
    private int duration;
    private ImageView imgCapture;
    private TextView capturedTimeView;
    private ImageButton btnPlay, crossButton;
    private boolean shouldShowTutorial;
    private boolean isTutorialPlaying;
    private LinearLayout captureView;
    private AnswerSubmitButtonView submitButtonView;
    private SingleButtonView captureButton;
    private int totalQuestionCount;
    /**
     * Never reset once set, so after the first play the capture button stays enabled through later
     * pauses.
     */
    private boolean isVideoStarted;
    private ProgressDialog progressDialog;

    /**
     * The arguments carry the keys read in onCreate, plus EXTRA_SCREEN_TYPE, which displayTutorial
     * reads later.
     */
    public static BiometricSimulationVideo newInstance(Bundle args) {

        BiometricSimulationVideo fragment = new BiometricSimulationVideo();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The tracker is fetched before super.onCreate, so it exists before any view is built;
        // handleCaptureView later sends an event through it.
        mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
        super.onCreate(savedInstanceState);
        // Without arguments, every flag keeps its default and questionModel stays null, so
        // bindQuestionView would fail on it.
        if (getArguments() != null) {
            shouldShowTutorial = getArguments().getBoolean("EXTRA_SHOULD_DISPLAY_TUTORIAL", false);
            questionModel=getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            totalQuestionCount=getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
            isBilingualModule = getArguments().getBoolean("EXTRA_IS_BILINGUAL_MODULE");
            isMultiLingual=getArguments().getBoolean("EXTRA_IS_MULTILINGUAL_MODULE");
        }
    }

    @Override
    public void assembleViewFromParts() {
        // The order matters: the question goes in first, then either the tutorial or the video
        // panel, then the submit view. displayTutorial comes last because it clears the listener
        // on submitButtonView, which bindSubmitView has only just created.
        bindQuestionView();
        if (shouldShowTutorial){
            bindTutorialView();
        }else {
            bindVideoView();
        }
        bindSubmitView();
        displayTutorial(shouldShowTutorial);
    }

    private void bindTutorialView() {
        // Tutorial panel: the same widget ids as the video layout, but it never sets up a
        // TextureView, a seek bar or a Handler, so no player is ever created in this mode.
        @SuppressLint("InflateParams") View overlayView = View.inflate(getActivity(), R.layout.layout_bio_vid_sim_tutorial, null);
        initializeWidgets(overlayView);
        captureButton.setViewText(CommonUtils.findString("click_to_capture", R.string.click_to_capture));
        captureButton.setViewIcon(R.drawable.ic_camera);
        ((ImageView) overlayView.findViewById(R.id.tutorialImage)).setImageResource(R.drawable.biometric);
        // Shows a fixed range built from 0 and 10000 ms, which milliSecondsToTimer renders as
        // "0:00" and "0:10", in place of a real duration.
        txtSeekbarTime.setText(String.format(CommonUtils.findString("label_time_video", R.string.label_time_video),
                milliSecondsToTimer(0), milliSecondsToTimer(10000)));

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitButtonView.setButtonState(-1);

                captureButton.setViewText(CommonUtils.findString("click_to_capture", R.string.click_to_capture));
                captureView.setVisibility(View.GONE);
                // The flag starts false, so the first click sets isVideoStarted, enables capture
                // and sets the play icon. The next click shows the pause icon, much like the real
                // player's toggle with the icons reversed.
                if (isTutorialPlaying) {
                    btnPlay.setImageResource(R.drawable.small_icon_pause);
                    isTutorialPlaying = false;
                    if (!isVideoStarted) {
                        captureButton.setEnabled(false);
                    }
                } else {
                    isVideoStarted = true;
                    captureButton.setEnabled(true);
                    btnPlay.setImageResource(R.drawable.small_icon_play);
                    isTutorialPlaying = true;
                }
            }
        });

        getFlAnswerContainer().addView(overlayView);
    }

    private void bindVideoView() {
        // Video panel: initViews wires every control, and the Handler created here drives the
        // progress updates.
        @SuppressLint("InflateParams") View overlayView = View.inflate(getActivity(), R.layout.layout_biometric_video_simulation, null);
        initViews(overlayView);
        mCountDownTimer = new Handler();
        getFlAnswerContainer().addView(overlayView);
    }

    private void initViews(View overlayView) {
        // The widgets must be looked up first, because each handle* step below attaches listeners
        // to them.
        initializeWidgets(overlayView);
        handleTextureView(overlayView);
        handlePlayPauseView();
        handleCrossView();
        handleSeekBarView(overlayView);
        handleCaptureView();
    }

    private void initializeWidgets(View overlayView) {
        textureContainerFrame = overlayView.findViewById(R.id.texture_container);
        captureView = overlayView.findViewById(R.id.captureView);
        imgCapture = overlayView.findViewById(R.id.imgCapture);
        txtSeekbarTime = overlayView.findViewById(R.id.txtEndTime);
        // This unformatted label is only a placeholder; onPrepared or bindTutorialView overwrite
        // it with real times.
        txtSeekbarTime.setText(CommonUtils.findString("label_time_video", R.string.label_time_video));
        capturedTimeView = overlayView.findViewById(R.id.capturedTimeView);
        btnPlay = overlayView.findViewById(R.id.btnPlay);
        crossButton = overlayView.findViewById(R.id.crossCaptureView);
        captureButton = overlayView.findViewById(R.id.showAllGoodView);
        // Capture stays disabled until playback has begun at least once, so a frame cannot be
        // grabbed from a video that has not started.
        if (!isVideoStarted) {
            captureButton.setEnabled(false);
        }
    }

    private void bindQuestionView() {
        // The zoom callback is deliberately empty, so tapping an image in the question does
        // nothing here.
        QuestionView questionView = getQuestionView(questionModel, new AnswerImageProceedView.ZoomListener() {
            @Override
            public void onZoomClickedListener(String imagePath) {

            }
        });
        setQuestionNumberViewText(questionModel.getQuestionNumber(), totalQuestionCount);
        setQuestionView(questionView);
        getFlQuestionContainer().addView(questionView);
        setDataToInfoView(questionModel.getDirections());
    }

    private void bindSubmitView(){
        @SuppressLint("InflateParams")
        View overlayView = View.inflate(getActivity(), R.layout.layout_biometric_video_capture, null);
        submitButtonView = overlayView.findViewById(R.id.submitViewBiometric);
        // State -1 is set whenever no frame is captured, and state 1 only after captureImage
        // succeeds.
        submitButtonView.setButtonState(-1);
        submitButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The submitted answer is the captured-time label text, for example "01:75250",
                // and not an option id.
                interactionListener.onActionPerformed(prepareAnswerIntent(capturedTimeView.getText().toString()));
            }
        });
        addSubmitButtonView(overlayView);
    }

    private void handleTextureView(View overlayView) {
        textureView = overlayView.findViewById(R.id.textureView);
        // The drawing cache is enabled on the texture view; getFrame itself reads the current
        // frame through TextureView.getBitmap.
        textureView.setDrawingCacheEnabled(true);
        textureView.buildDrawingCache(true);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Runs once the texture's SurfaceTexture is ready, so the player is only built
                // after there is a surface to render to.
                Surface s = new Surface(surfaceTexture);
                try {
                    mMediaPlayer = new MediaPlayer();
                    mMediaMetadataRetriever = new MediaMetadataRetriever();

                    // The video is a local file path held on the question's biometric data. Its
                    // file descriptor feeds both the player and the metadata retriever.
                    String assetFileDescriptor = questionModel.getBioMetricData().getImageSavedPath();
                    FileInputStream inputStream = new FileInputStream(assetFileDescriptor);
                    mMediaPlayer.setDataSource(inputStream.getFD());
                    mMediaMetadataRetriever.setDataSource(inputStream.getFD());
                    mMediaPlayer.setSurface(s);
                    // Preparation finishes asynchronously, and onPrepared then enables playback
                    // and shows the thumbnail and duration.
                    mMediaPlayer.prepareAsync();
                    mMediaPlayer.setOnPreparedListener(BiometricSimulationVideo.this);
                    mMediaPlayer.setOnCompletionListener(BiometricSimulationVideo.this);
                    mMediaPlayer.setOnErrorListener(BiometricSimulationVideo.this);

                } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                    // A missing file or a bad state is only logged, which leaves mMediaPlayer
                    // created but never prepared.
                    AMLog.e(e.getMessage());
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

    private void handleSeekBarView(View overlayView) {
        seekbarVideo = overlayView.findViewById(R.id.seekBarVideo);
        seekbarVideo.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(CommonUtils.getColor(getResources(),
                        R.color.new_theme_blue_color), PorterDuff.Mode.SRC_IN));
        seekbarVideo.getThumb().setColorFilter(
                new PorterDuffColorFilter(CommonUtils.getColor(getResources(),
                        R.color.new_theme_blue_color), PorterDuff.Mode.SRC_IN));
        seekbarVideo.setProgress(0);
        // A maximum of 100 makes the bar a percentage scale, which getProgressPercentage and
        // progressToTimer convert to and from.
        seekbarVideo.setMax(100);
        seekbarVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging only logs here; the actual seek waits until the finger lifts in
                // onStopTrackingTouch.
                if (fromUser) {
                    AMLog.d("seek to : " + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the periodic updater so it does not keep moving the thumb away from the
                // user's finger.
                stopRepeatingTask();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stopRepeatingTask();
                AMLog.d(" start playing ");
                // Converts the final percentage to a position. For example, 50 on a 125400 ms
                // video gives 62000 ms. The updater restarts after the seek whether or not the
                // player is playing.
                int totalDuration = mMediaPlayer.getDuration();
                int currentDuration = progressToTimer(seekBar.getProgress(), totalDuration);
                // forward or backward to certain seconds
                mMediaPlayer.seekTo(currentDuration);
                // update timer progress again
                startRepeatingTask();
                // Seeking hides any captured frame, because it no longer matches the new position.
                captureView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns the playback progress in percent, computed on whole seconds
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        // Both values are cut to whole seconds before dividing. For example, 62900 ms of 125400 ms
        // becomes 62 of 125, which is 49.6, and intValue truncates it to 49.
        Double percentage;
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        percentage = (((double) currentSeconds / (double) totalSeconds) * 100);
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     **/
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration;
        // The total is truncated to whole seconds first, so the result is always a whole number of
        // seconds in milliseconds. For example, 33 percent of 125400 ms is 0.33 × 125 = 41.25,
        // giving 41, which returns 41000.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);
        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    private void handlePlayPauseView() {
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every play or pause click discards the previous capture: it unchecks the capture
                // button, resets its text, hides the captured frame and returns submit to state
                // -1.
                submitButtonView.setButtonState(-1);

                captureButton.handleCheckFalse();
                captureButton.setViewText(CommonUtils.findString("click_to_capture", R.string.click_to_capture));
                captureView.setVisibility(View.GONE);
                // Until the texture surface has produced a player, clicks only reset the capture
                // UI.
                if (null != mMediaPlayer) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        btnPlay.setImageResource(R.drawable.small_icon_play);

                        if (!isVideoStarted) {
                            captureButton.setEnabled(false);
                        }
                        stopRepeatingTask();
                    } else {
                        mMediaPlayer.start();
                        isVideoStarted = true;
                        captureButton.setEnabled(true);
                        // Removes the thumbnail set in onPrepared now that real frames are being
                        // drawn.
                        textureContainerFrame.setBackground(null);
                        btnPlay.setImageResource(R.drawable.small_icon_pause);
                        startRepeatingTask();
                    }
                }
            }
        });
    }

    private void handleCrossView() {
        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureView.setVisibility(View.GONE);
                // Closing the captured frame puts the capture button and submit button back into
                // their no-capture state.
                if (captureButton!=null){
                    captureButton.handleCheckFalse();
                    captureButton.setViewText(CommonUtils.findString("click_to_capture", R.string.click_to_capture));
                    submitButtonView.setButtonState(-1);
                }
            }
        });
    }

    private void handleCaptureView() {
        captureButton.setViewIcon(R.drawable.ic_camera);
        captureButton.setViewText(CommonUtils.findString("click_to_capture", R.string.click_to_capture));
        // The event is sent once, when the capture control is wired, and not on each capture.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(CommonUtils.findString("category_click_to_capture_cta", R.string.category_click_to_capture_cta))
                .build());

        captureButton.setAnswerListener(new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String answerText, String answerId) {
                // Selecting the capture control grabs the frame; deselecting it (onNoneSelected)
                // undoes the capture without touching playback.
                captureImage();
            }
            @Override
            public void onNoneSelected() {
                captureView.setVisibility(View.GONE);
                submitButtonView.setButtonState(-1);
                captureButton.setViewText(CommonUtils.findString("click_to_capture", R.string.click_to_capture));
            }
        });
    }

    private void captureImage() {
        // The order matters: the updater and the player stop before the frame and position are
        // read, so the bitmap and the recorded time describe the same moment.
        showProgressBar();
        stopRepeatingTask();
        mMediaPlayer.pause();
        captureView.setVisibility(View.VISIBLE);
        captureButton.setViewText(CommonUtils.findString("captured", R.string.captured));
        AMLog.d("capture : media player currentPosition :" + mMediaPlayer.getCurrentPosition());
        getFrame();
        // Uses the captured-time format, so 75250 ms becomes "01:75250". This text is what the
        // submit button later sends.
        capturedTimeView.setText(getTimeText(mMediaPlayer.getCurrentPosition(), true));
        // Submission is offered only from here, after a frame exists.
        submitButtonView.setButtonState(1);
        btnPlay.setImageResource(R.drawable.small_icon_play);
        hideProgressBar();
    }

    @Override
    public void onNextClickListener() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with a RuntimeException if the activity cannot receive the answer.
        handleOnAttach(activity);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        AMLog.d("prepared");

        // Enables the play button once the player can actually start.
        toggleEnableButtons(true);
        // Decodes a small thumbnail from the same file path and shows it behind the texture until
        // playback starts.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(questionModel.getBioMetricData().getImageSavedPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), thumbnail);
        textureContainerFrame.setBackground(drawable);
        duration = mMediaPlayer.getDuration();
        // Rounds to the nearest second, but the result is only logged.
        int roundOffDuration = getRoundOffDuration(duration);
        AMLog.d("duration : " + duration + "rounded duration : " + roundOffDuration);
        btnPlay.setImageResource(R.drawable.small_icon_play);
        // Shows the total length in the mm:ss form, so 125400 ms appears as "02:05".
        txtSeekbarTime.setText(getTimeText(duration, false));
    }

    private void toggleEnableButtons(boolean shouldEnable) {
        btnPlay.setEnabled(shouldEnable);
    }

    private int getRoundOffDuration(int duration) {
        // Only a remainder strictly over 500 rounds up. For example, 2600 ms gives 3000, while
        // 2500 ms gives 2000.
        int inSecond = duration / 1000;
        int residue = duration % 1000;
        if (residue > 500) {
            inSecond++;
        }
        return inSecond * 1000;
    }

    // captured time shows minutes followed by the full position in milliseconds
    private String getTimeText(long currentTime, boolean isCapturedTime) {

        // Splits the position into hours, minutes and seconds, and each unit only carries over
        // once it reaches 60. For example, 3725000 ms gives 1, 2 and 5, which prints as
        // "01:02:05".
        int hours = 0;
        int mins;
        int secs = (int) (currentTime / 1000);
        if (secs >= 60) {
            mins = secs / 60;
            secs = secs % 60;
            if (mins >= 60) {
                hours = mins / 60;
                mins = mins % 60;
            }
        } else {
            mins = 0;
        }

        DecimalFormat formatter = new DecimalFormat("00");
        DecimalFormat lastFormatter;
        if (isCapturedTime) {
            lastFormatter = new DecimalFormat("00000");
            // For a capture the seconds field is replaced by the whole position in milliseconds,
            // padded to five digits. For example, 75250 ms gives mins 1 and prints "01:75250", and
            // hours appear in front only once the position reaches an hour.
            secs = (int) currentTime;
        } else {
            lastFormatter = new DecimalFormat("00");
        }
        if (hours > 0) {
            return formatter.format(hours) + ":" + formatter.format(mins) + ":" + lastFormatter.format(secs);
        }
        return formatter.format(mins) + ":" + lastFormatter.format(secs);

    }

    //getting bitmap from the video frame
    private void getFrame() {
        // Reads the frame the TextureView is currently showing, not the frame decoded at the
        // player's position, which is why captureImage pauses first.
        Bitmap bitmap = textureView.getBitmap();
        // The image is cleared before the new bitmap is set, so the captured-frame view never
        // keeps the previous capture.
        imgCapture.setImageBitmap(null);
        imgCapture.setImageBitmap(bitmap);
        captureView.setVisibility(View.VISIBLE);
    }

    public String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        // Hours are printed only when non-zero, minutes are not padded and seconds always have two
        // digits. For example, 65000 ms gives "1:05", and 3725000 ms gives "1:2:05".
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        return finalTimerString;
    }

    // handler to update UI timer, progress bar etc,. every 0.1 second
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            // Each tick reads the position and duration fresh from the player, so it must only run
            // after the player exists.
            long totalDuration = mMediaPlayer.getDuration();
            long progressDuration = mMediaPlayer.getCurrentPosition();
            int progress = getProgressPercentage(progressDuration, totalDuration);
            seekbarVideo.setProgress(progress);
            String timeDuration = milliSecondsToTimer(totalDuration);
            String timeProgress = milliSecondsToTimer(progressDuration);
            txtSeekbarTime.setText(String.format(CommonUtils.findString("label_time_video", R.string.label_time_video),
                    timeDuration, timeProgress));
            // Reposts itself, so updates continue every 100 ms until stopRepeatingTask removes the
            // pending callback.
            mCountDownTimer.postDelayed(mStatusChecker, 100);
        }
    };

    void startRepeatingTask() {
        // Each call starts one more chain of posts, so every start is paired with a stop on the
        // play, seek and capture paths.
        mCountDownTimer.postDelayed(mStatusChecker, 100);
    }

    void stopRepeatingTask() {
        // Removes any pending tick, so only a tick that is already running can still happen.
        mCountDownTimer.removeCallbacks(mStatusChecker);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // At the end of playback the icon returns to play and the periodic updates stop.
        seekbarVideo.setProgress(mMediaPlayer.getCurrentPosition());
        btnPlay.setImageResource(R.drawable.small_icon_play);
        stopRepeatingTask();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        AMLog.d("error occurred");
        if (!mediaPlayer.isPlaying()) {
            AMLog.d("media player not playing, call prepareAsync");
        }
        // Returning true marks the error as handled, so the MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tutorial mode has no Handler and no player, so this pause step only applies in video
        // mode.
        if (!shouldShowTutorial){
            stopRepeatingTask();
            // No player yet while the video surface has not come up.
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            // Releases the player and metadata retriever once, then nulls them so a later call
            // skips them.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mMediaMetadataRetriever != null) {
            try {
                mMediaMetadataRetriever.release();
            } catch (Exception e) {
                AMLog.e(e.getMessage());
            }
            mMediaMetadataRetriever = null;
        }
        super.onDestroy();
    }

    private Intent prepareAnswerIntent(String selectedAnswerId) {
        Intent intent = new Intent();
        // The completion action and EXTRA_SELECTED_ANSWER key are what the hosting activity
        // receives through interactionListener.
        intent.setAction("ACTION_SIMPLE_MCQ_QUESTION_COMPLETE");
        intent.putExtra("EXTRA_SELECTED_ANSWER", selectedAnswerId);
        return intent;
    }

    private void showProgressBar() {
        // Skips showing the dialog while the activity is finishing.
        if (getActivity().isFinishing()) {
            return;
        }

        // A single dialog is created on first use and then reused across captures.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgressBar() {
        if (getActivity().isFinishing()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            // hide keeps the dialog instance, so showProgressBar can show it again later.
            progressDialog.hide();
        }
    }

    private void handleOnAttach(Context baseContext) {

        if (baseContext instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) baseContext;
        } else {
            throw new RuntimeException(baseContext.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    /**
     ************************************************************************************
     Tutorial associated methods
     *************************************************************************************
     */
    private void displayTutorial(boolean shouldShowTutorial) {
        if (!shouldShowTutorial) {
            return;
        }
        // Removes the submit click listener, so the submit button never sends an answer while the
        // tutorial runs.
        submitButtonView.setOnClickListener(null);
        getScrollView().setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }
        });
        // The screen type comes from the fragment arguments and defaults to 0.
        int screenType = getArguments().getInt("EXTRA_SCREEN_TYPE", 0);
        startScreenA(screenType);
    }

    private void startScreenA(int screenType) {
        // The scroll view is looked up in the activity layout, so this returns early when the
        // activity has no such view.
        if (getScrollView() == null) {
            return;
        }

        // Waits view_inflation_delay before measuring, so the play and capture buttons have been
        // laid out when their rectangles are read.
        getScrollView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the delay; getActivity is then null
                // and the step is dropped.
                if (getActivity() == null) {
                    return;
                }
                getScrollView().scrollTo(0, 1000);
                Bundle extras = new Bundle();
                extras.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), btnPlay));
                extras.putParcelable("EXTRA_VIEW_RECT_2", ViewUtil.getViewRectangle(getActivity(), captureButton));
                extras.putParcelable("EXTRA_QUESTION_OBJECT", questionModel);
                extras.putInt("EXTRA_SCREEN_TYPE", screenType);
                // The first overlay screen highlights the play button and the capture button, and
                // later screens come back through tutorialBeginScreen.
                BiometricVideoTutorialHelper.getBiometricVideoOverlayDialog((QuestionFlowActivity) getActivity()).initTutorial(extras);
            }
        }, getResources().getInteger(R.integer.view_inflation_delay));
    }
    @Override
    public void tutorialBeginScreen(int screenType) {
        // Called back by the tutorial overlay: 1 leads to the frame-view screen, 2 to the
        // capture-button screen and 3 to the submit screen; any other value does nothing.
        switch (screenType) {
            case 1:
                startScreenB(screenType);
                break;

            case 2:
                startScreenC(screenType);
                break;

            case 3:
                startScreenD(screenType);
                break;
        }
    }
    private void startScreenB(int screenType) {
        if (crossButton == null) {
            return;
        }

        // Waits for the next layout pass of the cross button, and the listener removes itself so
        // it fires only once per call.
        crossButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                crossButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                getScrollView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        // The large offset scrolls as far down as the content allows, because
                        // NestedScrollView clamps scrollTo to its range.
                        getScrollView().scrollTo(0, 10000);
                        Bundle extras = new Bundle();
                        extras.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), crossButton));
                        extras.putParcelable("EXTRA_VIEW_RECT_2", ViewUtil.getViewRectangle(getActivity(), imgCapture));
                        extras.putParcelable("EXTRA_VIEW_RECT_3", ViewUtil.getViewRectangle(getActivity(), captureButton));
                        extras.putParcelable("EXTRA_QUESTION_OBJECT", questionModel);
                        extras.putInt("EXTRA_SCREEN_TYPE", screenType);
                        BiometricVideoTutorialHelper.getBiometricVideoOverlayDialog((QuestionFlowActivity) getActivity()).initTutorial(extras);
                    }
                }, getResources().getInteger(R.integer.view_inflation_delay));
            }
        });
    }

    private void startScreenD(int screenType) {
        // The guard checks submitButtonView, yet the layout wait below listens on crossButton, as
        // startScreenB does.
        if (submitButtonView == null) {
            return;
        }

        crossButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                crossButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                getScrollView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        getScrollView().scrollTo(0, 10000);
                        Bundle extras = new Bundle();
                        // Only the submit button is highlighted on this final screen.
                        extras.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), submitButtonView));
                        extras.putParcelable("EXTRA_QUESTION_OBJECT", questionModel);
                        extras.putInt("EXTRA_SCREEN_TYPE", screenType);
                        BiometricVideoTutorialHelper.getBiometricVideoOverlayDialog((QuestionFlowActivity) getActivity()).initTutorial(extras);
                    }
                }, getResources().getInteger(R.integer.view_inflation_delay));
            }
        });
    }

    private void startScreenC(int screenType) {
        if (captureButton == null) {
            return;
        }

        // Unlike screens B and D, this one does not wait for a layout pass and only uses the fixed
        // delay.
        getScrollView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                getScrollView().scrollTo(0, 10000);
                Bundle extras = new Bundle();
                extras.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), captureButton));
                extras.putParcelable("EXTRA_QUESTION_OBJECT", questionModel);
                extras.putInt("EXTRA_SCREEN_TYPE", screenType);
                BiometricVideoTutorialHelper.getBiometricVideoOverlayDialog((QuestionFlowActivity) getActivity()).initTutorial(extras);
            }
        }, getResources().getInteger(R.integer.view_inflation_delay));
    }

    private NestedScrollView getScrollView() {
        // Looks the view up in the activity, so it returns null when that id is absent and throws
        // when the fragment has no activity.
        return getActivity().findViewById(R.id.nsv_base_question_activity);
    }

    @Override
    public void tutorialPlayClicked() {
        // Goes through the same listener as a real tap, which in tutorial mode is the icon toggle
        // set in bindTutorialView.
        btnPlay.performClick();
    }

    @Override
    public void tutorialCaptureClicked() {
        // Shows a fixed sample image in place of a real capture, because tutorial mode has no
        // video frame to grab.
        imgCapture.setImageResource(R.drawable.biometric);
        captureView.setVisibility(View.VISIBLE);
    }

    @Override
    public void tutorialClearImage() {
        // Hides the sample capture shown by tutorialCaptureClicked.
        captureView.setVisibility(View.GONE);
    }
}

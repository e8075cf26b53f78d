/*
 * An audio player panel for a call simulation. It wraps a MediaPlayer, a seek bar the user cannot
 * drag, a replay button and start/end timer labels. buildView (a file path) or
 * buildViewForTutorial (an asset) creates the player. Starting playback sets the end time and the
 * seek bar maximum in seconds, and greys out the replay button. It also starts a loop that, every
 * 500 ms, posts a message to a Handler, which updates the elapsed label and the seek bar.
 * stopPlayer pauses and rewinds, stops the loop, shows the full duration and enables replay.
 * onDetachedFromWindow stops the loop and releases the player.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class CallLeftView extends FrameLayout {


    /**
     * The what-code that marks polling messages for the Handler.
     */
    private final int MSG_POLL_MEDIA_PLAYER = 7002;
    private MediaPlayer mediaPlayer;
    private int totalAudioDuration;
    private DecimalFormat decimalFormat;
    private Handler mHandler;
    private SeekBar seekBarAudio;
    private ImageButton imgBtnPlayAudio;
    private CustomTextView textTimerStart;
    private CustomTextView textTimerEnd;
    private Tracker mTracker;
    /**
     * Incremented only in onStartMediaPlayer, so playback started by buildViewForTutorial is not
     * counted.
     */
    private int playCount;

    public CallLeftView(final Context context) {
        this(context, null);
    }

    public CallLeftView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallLeftView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle, 0);
    }


    public CallLeftView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Init view method
     *
     * @param context      {@link Context}
     * @param attrs        {@link AttributeSet}
     * @param defStyleAttr {@link Integer}
     * @param defStyleRes  {@link Integer}
     */
    private void initViews(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        inflate(context, R.layout.view_call_audio_simu, this);
        seekBarAudio = findViewById(R.id.seekBar_call_simu);
        imgBtnPlayAudio = findViewById(R.id.imageButtonCallAudioPlay);
        textTimerStart = findViewById(R.id.text_call_audio_start_timer);
        textTimerStart.setText(CommonUtils.findString("audio_timer_text_00_02", R.string.audio_timer_text_00_02));
        textTimerEnd = findViewById(R.id.text_call_audio_end_timer);
        textTimerEnd.setText(CommonUtils.findString("audio_timer_text_00_02", R.string.audio_timer_text_00_02));

        // Returning true consumes every touch, so the user cannot drag the bar; progress changes
        // only through setProgress.
        seekBarAudio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        imgBtnPlayAudio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AMLog.d("image button play");
                // Each replay tap sends an analytics event that carries only a category.
                mTracker = BaseAnalytics.getDefaultTracker(getContext().getApplicationContext());
                mTracker.send(new HitBuilders.EventBuilder().setCategory(CommonUtils.findString("category_replay_button_cta", R.string.category_replay_button_cta)).build());
                // Does nothing before a player is built, or after onDetachedFromWindow has
                // released it and set it to null.
                if (mediaPlayer != null) {
                    onStartMediaPlayer();
                }

            }
        });
    }

    private void initializeHandler() {
        // Created once, lazily. The no-argument Handler binds to the calling thread's Looper, here
        // the thread that starts playback.
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    if (msg.what == MSG_POLL_MEDIA_PLAYER) {
                        AMLog.d("media player progress: " + mediaPlayer.getCurrentPosition());
                        // The position in milliseconds becomes whole seconds. For example, 75,400
                        // ms gives 75 s, which shows as 01 and 15.
                        final int currentDurationInSeconds = mediaPlayer.getCurrentPosition() / 1000;

                        final int currentDurationInMinute = getMin(currentDurationInSeconds);
                        final int currentDurationInSecond = getSec(currentDurationInSeconds);

                        decimalFormat = new DecimalFormat("00");
                        textTimerStart.setText(String.format(CommonUtils.findString("audio_timer_text_00_02", R.string.audio_timer_text_00_02), decimalFormat.format(currentDurationInMinute),
                                decimalFormat.format(currentDurationInSecond)));
                        // Progress is in seconds, matching the seconds-based setMax.
                        seekBarAudio.setProgress((int) (currentDurationInSeconds));
                    }

                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * Each run sends one polling message at once and reschedules itself every 500 ms, until
     * removeCallbacks in stopPlayer or onDetachedFromWindow. Calling run directly needs mHandler,
     * so initializeHandler always comes first.
     */
    private final Runnable pollMediaPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            final Message message = mHandler.obtainMessage();
            message.what = MSG_POLL_MEDIA_PLAYER;
            mHandler.sendMessage(message);

            // do again if task not canceled
            mHandler.postDelayed(pollMediaPlayerRunnable, 500);
        }
    };

    /**
     * Build the view with MediaPlayer instance
     *
     * @param callAudioUrl path of the audio file
     */
    public void buildView(String callAudioUrl, AudioPlayListener onCompletionListener) {
        try {
            final File leftAudiofile = new File(callAudioUrl);
            // A missing file is only logged: the previous player is kept and the listener is not
            // told.
            if (leftAudiofile.exists()) {
                // The previous player is released before it is replaced, so only one is held.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                // MediaPlayer.create returns a prepared player, or null on failure. A null makes
                // the next line throw NullPointerException, which is caught below and reported
                // through onAudioError.
                mediaPlayer = MediaPlayer.create(getContext(), Uri.fromFile(leftAudiofile));
                mediaPlayer.setOnCompletionListener(onCompletionListener);
                onStartMediaPlayer();
            } else {
                AMLog.d("audio file does not exist");
            }
        } catch (NullPointerException exception) {
            AMLog.e(exception);
            exception.printStackTrace();
            onCompletionListener.onAudioError(exception);
        }
    }

    public void buildViewForTutorial(boolean isStartPlayback, AssetFileDescriptor assetFileDescriptor, AudioPlayListener onCompletionListener) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            // The descriptor's offset and length select the clip within the asset file. The
            // descriptor is closed right after being handed to the player.
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            if (onCompletionListener != null)
                mediaPlayer.setOnCompletionListener(onCompletionListener);
            // Prepared synchronously, so getDuration below has a value.
            mediaPlayer.prepare();
            totalAudioDuration = mediaPlayer.getDuration();
            setPlayButtonDrawable(false);
            // getDuration returns -1 when no duration is known, and then the labels and seek bar
            // are left as they were.
            if (totalAudioDuration > -1) {

                final int durationInSeconds = totalAudioDuration / 1000;

                final int durationInMinute = getMin(durationInSeconds);
                final int durationInSecond = getSec(durationInSeconds);

                decimalFormat = new DecimalFormat("00");
                // The elapsed label resets to zero before playback.
                textTimerStart.setText(String.format(CommonUtils.findString("audio_timer_text_00_02", R.string.audio_timer_text_00_02), decimalFormat.format(0), decimalFormat.format(0)));
                textTimerEnd.setText(String.format(CommonUtils.findString("audio_timer_text_00_02", R.string.audio_timer_text_00_02), decimalFormat.format(durationInMinute), decimalFormat.format(durationInSecond)));

                seekBarAudio.setMax((int) (durationInSeconds));
                seekBarAudio.setClickable(false);
            }
            // When false, the player is prepared but idle and the replay button stays grey and
            // unclickable until stopPlayer enables it.
            if (isStartPlayback) {
                mediaPlayer.start();
                initializeHandler();
                pollMediaPlayerRunnable.run();
            }

        } catch (NullPointerException exception) {
            AMLog.e(exception);
            exception.printStackTrace();
            onCompletionListener.onAudioError(exception);
        } catch (IOException e) {
            AMLog.e(e);

        }
    }

    /**
     * true makes the button clickable with the blue tint; false makes it unclickable and grey. The
     * icon is the same either way.
     */
    private void setPlayButtonDrawable(boolean isCallAudioPlayed) {
        Drawable topDrawable = CommonUtils.getDrawable(getContext(), R.drawable.ic_call_play);
        imgBtnPlayAudio.setClickable(isCallAudioPlayed);
        if (!isCallAudioPlayed) {
            imgBtnPlayAudio.setColorFilter(CommonUtils.getColor(getContext().getResources(), R.color.grey_91_91_91));
        } else {
            imgBtnPlayAudio.setColorFilter(CommonUtils.getColor(getContext().getResources(), R.color.new_theme_blue_color));
        }
        imgBtnPlayAudio.setImageDrawable(topDrawable);
    }

    /**
     * Needs a non-null mediaPlayer, which every caller has built or checked.
     */
    private void onStartMediaPlayer() {
        playCount = playCount + 1;
        totalAudioDuration = mediaPlayer.getDuration();
        setPlayButtonDrawable(false);
        // With an unknown duration (-1), playback does not start, but playCount has already grown
        // and the button stays disabled.
        if (totalAudioDuration > -1) {

            // For example, 125,000 ms gives 125 s, then 2 minutes and 5 seconds, formatted as 02
            // and 05 in the timer string.
            final int durationInSeconds = totalAudioDuration / 1000;

            final int durationInMinute = getMin(durationInSeconds);
            final int durationInSecond = getSec(durationInSeconds);

            decimalFormat = new DecimalFormat("00");
            textTimerEnd.setText(String.format(CommonUtils.findString("audio_timer_text_00_02", R.string.audio_timer_text_00_02), decimalFormat.format(durationInMinute), decimalFormat.format(durationInSecond)));

            seekBarAudio.setMax((int) (durationInSeconds));
            mediaPlayer.start();
            initializeHandler();
            pollMediaPlayerRunnable.run();
            seekBarAudio.setClickable(false);
        }
    }

    /**
     * Stop player
     */
    public void stopPlayer() {
        AMLog.d("Stop player");
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                // Pauses and rewinds the player without releasing it, so the replay button can start it again.
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
            }
            // The timer reset below only happens once polling has ever started, since only
            // playback creates mHandler.
            if (mHandler != null) {
                mHandler.removeCallbacks(pollMediaPlayerRunnable);
                // The elapsed label and bar show the full length. For example, a 125 s clip sets
                // progress to 125 and the label to 02:05.
                final int durationInSeconds = totalAudioDuration / 1000;
                final int durationInMinute = getMin(durationInSeconds);
                final int durationInSecond = getSec(durationInSeconds);
                seekBarAudio.setProgress((int) durationInSeconds);
                setPlayButtonDrawable(true);
                // decimalFormat is already set here, because mHandler only exists after a playback
                // start has created it.
                textTimerStart.setText(String.format(CommonUtils.findString("audio_timer_text_00_02", R.string.audio_timer_text_00_02), decimalFormat.format(durationInMinute),
                        decimalFormat.format(durationInSecond)));
            }
        }
    }

    /**
     * Get minutes
     */
    private int getMin(final int seconds) {
        // Whole minutes, for example 125 gives 2.
        return seconds / 60;
    }

    /**
     * Get seconds
     */
    private int getSec(final int seconds) {
        // Seconds left after whole minutes, for example 125 gives 5.
        return seconds % 60;
    }

    public int getPlayCount() {
        return playCount;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHandler != null) {
            mHandler.removeCallbacks(pollMediaPlayerRunnable);
            // Removing both the pending runnable and any queued messages stops the Handler from
            // reading the player after it is released below.
            mHandler.removeMessages(MSG_POLL_MEDIA_PLAYER);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Null makes a later replay tap skip playback.
            mediaPlayer = null;
        }
    }

}

/*
 * Inflates the right bubble layout, sets its text from HTML, and can play a local audio file once
 * through a MediaPlayer kept by the view. The listener gets either the player's completion or the
 * exception raised while setting it up, and the player is released when the view leaves the
 * window.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;

import java.io.File;

/**
 * Chat bubble on the right side, for the candidate's (executive's) replies, optionally with the
 * reply's audio played once.
 */
public class ChatRightView extends FrameLayout {

    private CustomTextView txtMessage;
    private MediaPlayer mediaPlayer;

    public ChatRightView(Context context) {
        this(context, null);
    }

    public ChatRightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_chat_right, this);
        txtMessage = findViewById(R.id.text_chat_right_message);
    }

    public void setViewMessage(String message) {
        txtMessage.setText(Html.fromHtml(message));
    }

    /**
     * Plays the audio file at audioPath; the listener hears completion, or the error when the
     * player cannot be created.
     */
    public void buildView(String audioPath, AudioPlayListener audioPlayListener) {
        try {
            File audioFile = new File(audioPath);
            if (audioFile.exists()) {
                // MediaPlayer.create returns null when it cannot prepare the file, so the next
                // line then throws the NullPointerException handled below and passed to the
                // listener; a null path ends there too, since new File(null) throws it.
                mediaPlayer = MediaPlayer.create(getContext(), Uri.fromFile(audioFile));
                // The completion listener is attached before start, so even a very short clip
                // reports its end.
                mediaPlayer.setOnCompletionListener(audioPlayListener);
                mediaPlayer.start();
            } else {
                AMLog.d("audio file does not exist");
            }
        } catch (NullPointerException exception) {
            AMLog.e(exception);
            if (audioPlayListener != null) {
                audioPlayListener.onAudioError(exception);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

/*
 * Since it extends OnCompletionListener, onCompletion reports a normal end and onAudioError an
 * exception, so one object covers both outcomes.
 */
package com.norrolio.testamcatlib.callbacks;

import android.media.MediaPlayer;

/**
 * Told when audio playback finishes or fails. It is also handed directly to
 * MediaPlayer.setOnCompletionListener.
 */
public interface AudioPlayListener extends MediaPlayer.OnCompletionListener {
    void onAudioError(Exception e);
}

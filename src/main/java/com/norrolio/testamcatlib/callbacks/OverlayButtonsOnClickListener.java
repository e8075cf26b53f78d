/*
 * The replay click carries an int code; the skip click carries nothing.
 */
package com.norrolio.testamcatlib.callbacks;

/**
 * Clicks on the replay and skip buttons laid over a question.
 */
public interface OverlayButtonsOnClickListener {
    void handleClickOnReplayButton(int code);

    void handleClickOnSkipButton();
}

/*
 * The receiver gets the text each time it changes.
 */
package com.norrolio.testamcatlib.callbacks;

/**
 * Receives the feedback text as the user types it.
 */
public interface OnFeedbackSubmit {
    void onTextChanged(String text);
}

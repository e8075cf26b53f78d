/*
 * Fired as an answer option gains or loses its check.
 */
package com.norrolio.testamcatlib.callbacks;

/**
 * Told when an answer option becomes checked or unchecked.
 */
public interface AnswerCheckedCallback {
    void answerChecked();

    void answerUnchecked();
}

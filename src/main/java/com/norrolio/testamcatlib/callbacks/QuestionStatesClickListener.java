/*
 * A tap passes that question's number; the toggle passes whether the strip is expanded.
 */
package com.norrolio.testamcatlib.callbacks;

/**
 * Clicks in the question number strip: a question number, or the show/hide toggle.
 */
public interface QuestionStatesClickListener {
    void onClickOfQuestionNumber(int questionNumber);

    void onToggleOfQuestionNoView(boolean isExpanded);
}

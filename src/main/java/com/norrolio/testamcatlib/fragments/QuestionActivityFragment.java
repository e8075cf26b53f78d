/*
 * Question screen built on the base question fragment, which reads a Question object from its
 * arguments in onCreate. setQuestionViewType hides the submit button, adds a text-only question
 * view with a headphone prompt to the container, keeps a reference to its question text view and
 * shows the question number.
 */
package com.norrolio.testamcatlib.fragments;

import android.os.Bundle;
import android.view.View;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.fragments.questiontype.BaseSvarQuestionFragment;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

public class QuestionActivityFragment extends BaseSvarQuestionFragment {

    private Question questionDetail;

    private CustomTextView ctvQuestion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle recievedArguements = getArguments();
        if (recievedArguements != null) {
            // The question is fetched with a plain get and a cast, so the value stored under this
            // key must be a Question; without arguments the field stays null.
            this.questionDetail = (Question) recievedArguements.get("EXTRA_QUESTION_DETAIL");
        }
    }

    private void setQuestionViewType(Question questionDetail) {
        // The submit button is hidden before the text-only view is added to the container.
        setSubmitButtonVisibility(false);
        View TextOnlyQuestionView = getTextOnlyQuestionView(CommonUtils.findString("text_headphone_click_to_listen",
                R.string.text_headphone_click_to_listen));
        // The reference is kept so that the question text can be set later in this inflated view.
        ctvQuestion = TextOnlyQuestionView.findViewById(R.id.ctv_txt_question);
        getFlQuestionContainer().addView(TextOnlyQuestionView);
        setQuestionNumberViewText(questionDetail.getQuestionNumber(), 10);
    }

    @Override
    public void onNextClickListener() {

    }

    @Override
    public void assembleViewFromParts() {
    }

}

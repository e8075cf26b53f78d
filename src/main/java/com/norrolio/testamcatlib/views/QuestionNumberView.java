/*
 * Shows one line of question-position text in an inflated text view. There are three setters: a
 * localized format filled with the number and total, a fixed section-and-question pattern, or
 * caller-supplied HTML. Each call replaces the previous text.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class QuestionNumberView extends FrameLayout {
    CustomTextView textQuestionNumber;

    public QuestionNumberView(Context context) {
        this(context, null);
    }

    public QuestionNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs, defStyleAttr);
    }

    private void initViews(AttributeSet attrs, int defStyleAttr) {
        inflate(getContext(), R.layout.view_question_number, this);
        textQuestionNumber = findViewById(R.id.text_question_number_view);
    }

    /**
     * The format resource receives four arguments in this order: label, number, "of" word, total.
     * Its placeholders must match that order and those types.
     */
    public void setTextQuestionsCount(int questionNo, int totalQuestions) {
        String string_question_no = CommonUtils.findString("label_question_no", R.string.label_question_no);
        String string_of = CommonUtils.findString("of", R.string.of);
        String questionTextFormat = CommonUtils.findString("format_question_number", R.string.format_question_number);

        textQuestionNumber.setText(String.format(questionTextFormat, string_question_no, questionNo, string_of, totalQuestions));
    }

    public void setTextQuestionsCount(char section, int questionNumber) {
        // For example, ('B', 4) gives "Section B - Question 4".
        textQuestionNumber.setText(String.format("Section %c - Question %d", section, questionNumber));
    }

    public void setTextQuestionsCount(String questionTextFormat) {
        // The argument is parsed as HTML, so its tags become styling rather than literal text.
        textQuestionNumber.setText(Html.fromHtml(questionTextFormat));
    }
}

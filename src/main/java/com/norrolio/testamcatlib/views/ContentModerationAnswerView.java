/*
 * Builds a content moderation answer area in code from ContentModerationDetails: the first
 * question's text and a radio group, then a hidden block for the second question whose answer is a
 * tappable text that asks the fragment to open a dialog. Each radio choice records the first
 * answer and decides whether the second block is shown, and that decision sets the fragment's
 * submit button state. The fragment returns the dialog's pick through setSecondAnswer. The views
 * are built in the constructor, before setInteractionWithAnswerView can run, so the listener must
 * be set before the user answers or the button and dialog calls are dropped.
 */
package com.norrolio.testamcatlib.views;

import android.app.Activity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.ContentModerationDetails;
import com.norrolio.testamcatlib.model.ContentQuestion;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer area of a content moderation question. The first question's options are radio buttons.
 * When the chosen option's index equals the first question's showNextQuestionWhen, the second
 * question is shown and its answer is picked from a list dialog that the fragment opens; the
 * submit button stays disabled until that answer is set.
 */
public class ContentModerationAnswerView extends LinearLayout {

    /**
     * What the answer view asks of its fragment.
     */
    public interface InteractionWithAnswerView {
        void showDialog();

        void setButtonState(int state);
    }

    /**
     * Values handed to InteractionWithAnswerView.setButtonState.
     */
    private static final int BUTTON_STATE_DISABLED = -1;
    private static final int BUTTON_STATE_CONFIRM = 1;

    private final ContentModerationDetails contentModerationDetails;
    private InteractionWithAnswerView interactionWithAnswerView;
    private LinearLayout secondQuestionLayout;
    private CustomTextView txtSecondAnswer;
    private String firstAnswer;
    private String secondAnswer;
    /**
     * Set on every first-question choice; decides whether getResult includes the second answer.
     */
    private boolean isSecondQuestionShown;

    public ContentModerationAnswerView(Activity activity, ContentModerationDetails contentModerationDetails) {
        super(activity);
        this.contentModerationDetails = contentModerationDetails;
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        buildFirstQuestion(activity, contentModerationDetails.getFirstQuestions());
        buildSecondQuestion(activity, contentModerationDetails.getSecondQuestion());
    }

    public void setInteractionWithAnswerView(InteractionWithAnswerView interactionWithAnswerView) {
        this.interactionWithAnswerView = interactionWithAnswerView;
    }

    /**
     * Shared by both questions: the themed wrapper gives the text the TextualQuestionView style,
     * with margin_8 padding above and below.
     */
    private CustomTextView buildQuestionText(Activity activity, String text) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.TextualQuestionView);
        CustomTextView textView = new CustomTextView(contextThemeWrapper);
        textView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.margin_8), 0, getResources().getDimensionPixelSize(R.dimen.margin_8));
        textView.setText(text);
        return textView;
    }

    private void buildFirstQuestion(Activity activity, final ContentQuestion firstQuestion) {
        if (firstQuestion == null) {
            return;
        }
        addView(buildQuestionText(activity, firstQuestion.getQuestionText()));
        RadioGroup radioGroup = new RadioGroup(activity);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        final List<String> options = firstQuestion.getOption();
        for (int i = 0; i < options.size(); i++) {
            RadioButton radioButton = new RadioButton(activity);
            radioButton.setId(View.generateViewId());
            radioButton.setText(options.get(i));
            // The tag carries the option's index, which the change listener reads back to compare
            // with showNextQuestionWhen.
            radioButton.setTag(i);
            radioGroup.addView(radioButton);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checked = group.findViewById(checkedId);
                // The checked id can match no view, as when the group is cleared and reports -1;
                // such changes are ignored.
                if (checked == null) {
                    return;
                }
                int index = (Integer) checked.getTag();
                onFirstAnswerSelected(index, options.get(index), firstQuestion.getShowNextQuestionWhen());
            }
        });
        addView(radioGroup);
    }

    private void buildSecondQuestion(Activity activity, ContentQuestion secondQuestion) {
        // The container is added even when there is no second question, so secondQuestionLayout is
        // never null after construction; only txtSecondAnswer can stay null.
        secondQuestionLayout = new LinearLayout(activity);
        secondQuestionLayout.setOrientation(VERTICAL);
        secondQuestionLayout.setVisibility(GONE);
        if (secondQuestion != null) {
            secondQuestionLayout.addView(buildQuestionText(activity, secondQuestion.getQuestionText()));
            txtSecondAnswer = new CustomTextView(activity);
            txtSecondAnswer.setBackgroundResource(R.drawable.edit_text_selector_background);
            txtSecondAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
            int padding = getResources().getDimensionPixelSize(R.dimen.margin_10);
            txtSecondAnswer.setPadding(padding, padding, padding, padding);
            txtSecondAnswer.setText(CommonUtils.findString("label_select_an_option", R.string.label_select_an_option));
            txtSecondAnswer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (interactionWithAnswerView != null) {
                        interactionWithAnswerView.showDialog();
                    }
                }
            });
            secondQuestionLayout.addView(txtSecondAnswer);
        }
        addView(secondQuestionLayout);
    }

    private void onFirstAnswerSelected(int index, String answer, int showNextQuestionWhen) {
        firstAnswer = answer;
        // Example: with showNextQuestionWhen 1, choosing option 1 shows the second block and
        // leaves the button disabled until a second answer exists, while choosing option 0 hides
        // it and enables confirm. A second answer already set is kept, so going back to option 1
        // enables confirm at once.
        isSecondQuestionShown = contentModerationDetails.getSecondQuestion() != null && index == showNextQuestionWhen;
        if (isSecondQuestionShown) {
            secondQuestionLayout.setVisibility(VISIBLE);
            setButtonState(secondAnswer != null ? BUTTON_STATE_CONFIRM : BUTTON_STATE_DISABLED);
        } else {
            secondQuestionLayout.setVisibility(GONE);
            setButtonState(BUTTON_STATE_CONFIRM);
        }
    }

    private void setButtonState(int state) {
        if (interactionWithAnswerView != null) {
            interactionWithAnswerView.setButtonState(state);
        }
    }

    /**
     * The option picked in the second question's list dialog.
     */
    public void setSecondAnswer(String secondAnswer) {
        // Kept across later first-answer changes; the text view exists only when a second question
        // was given.
        this.secondAnswer = secondAnswer;
        if (txtSecondAnswer != null) {
            txtSecondAnswer.setText(secondAnswer);
        }
    }

    /**
     * The chosen option texts in question order: the first answer, then the second answer when the
     * second question was shown.
     */
    public ArrayList<String> getResult() {
        // Before any radio choice the list holds a single null; after a choice that shows the
        // second question but before a dialog pick, its second entry is null.
        ArrayList<String> result = new ArrayList<>();
        result.add(firstAnswer);
        if (isSecondQuestionShown) {
            result.add(secondAnswer);
        }
        return result;
    }
}

/*
 * Shows a single-screen tutorial overlay for simple multiple-choice questions on the activity's
 * tutorial container. initTutorial clears the container, places an answer group exactly over the
 * given rectangle, then adds a skip button, an animated tap hint under the group's right edge, and
 * a message below the hint. Checking or unchecking an answer swaps the message text. Selecting an
 * answer ends the tutorial with the skip flag false, and the skip button ends it with the flag
 * true. If the rectangle or the answer group is missing, the container is left empty after
 * clearing.
 */
package com.norrolio.testamcatlib.tutorial;

import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.callbacks.AnswerCheckedCallback;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerView;

public class SimpleMCQTutorialHelper {

    /**
     * Private, so instances come only from the factory; the overlay container becomes visible as
     * soon as one is created.
     */
    private SimpleMCQTutorialHelper(QuestionFlowActivity context) {
        this.context = context;
        overlayScreenContainer = context.getTutorialViewContainer();
        overlayScreenContainer.setVisibility(View.VISIBLE);
    }

    public static SimpleMCQTutorialHelper getSimpleMCQOverlayDialog(QuestionFlowActivity context) {
        return new SimpleMCQTutorialHelper(context);
    }

    private QuestionFlowActivity context;
    private RelativeLayout overlayScreenContainer;

    private Bundle args;
    private TextView tutorialMessage;
    /**
     * Set in initTutorial and read by both finishing listeners for the question type.
     */
    private Question question;

    private View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            context.finishTutorial(TutorialUtil.getFinishBundle(true, question.getQuestionType()));
        }
    };

    /**
     * Writes to tutorialMessage, which exists only after initTutorial has taken the rectangle
     * branch.
     */
    private AnswerCheckedCallback answerCheckedCallback = new AnswerCheckedCallback() {
        @Override
        public void answerChecked() {
            tutorialMessage.setText(CommonUtils.findString("simple_mcq_selected_message", R.string.simple_mcq_selected_message));
        }

        @Override
        public void answerUnchecked() {
            tutorialMessage.setText(CommonUtils.findString("simple_mcq_unselected_message", R.string.simple_mcq_unselected_message));
        }
    };

    /**
     * Clearing the selection does nothing, while any selection finishes the tutorial as completed
     * rather than skipped.
     */
    private AnswerView.AnswerSelectListener answerSelectListener = new AnswerView.AnswerSelectListener() {
        @Override
        public void onNoneSelected() {

        }

        @Override
        public void onAnswerSelected(String answerId, String text) {
            context.finishTutorial(TutorialUtil.getFinishBundle(false, question.getQuestionType()));
        }
    };

    /**
     * The question is read from EXTRA_QUESTION_OBJECT twice, once into the field and once for
     * building the answer group.
     */
    public void initTutorial(Bundle args) {
        this.args = args;
        this.question = args.getParcelable("EXTRA_QUESTION_OBJECT");
        overlayScreenContainer.removeAllViews();
        Rect rect = args.getParcelable("EXTRA_VIEW_RECT_1");
        AnswerGroup answerTextView =
                TutorialUtil.getAnswerTextView(context, (Question) args.getParcelable("EXTRA_QUESTION_OBJECT"),
                        answerCheckedCallback, answerSelectListener);
        if (rect != null && answerTextView != null) {
            answerTextView.setId(R.id.tutorial_answer_group);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(rect.width(), rect.height());
            params.topMargin = rect.top;
            params.leftMargin = rect.left;
            overlayScreenContainer.addView(answerTextView, params);

            TextView skipBtn = new TextView(context);
            skipBtn.setBackgroundResource(R.drawable.shape_next_btn);
            skipBtn.setText(CommonUtils.findString("skip_btn_txt", R.string.skip_btn_txt));
            skipBtn.setTextSize(14);
            skipBtn.setTextColor(context.getResources().getColor(R.color.white_full));
            skipBtn.setGravity(Gravity.CENTER);
            skipBtn.setOnClickListener(skipListener);
            params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
            params.topMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin)
                    + ViewUtil.getStatusBarHeight(context);
            params.rightMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
            params.bottomMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
            overlayScreenContainer.addView(skipBtn, params);

            ImageView imageView = new ImageView(context);
            imageView.setId(R.id.tutorial_click_image);
            imageView.setBackgroundResource(R.drawable.touch_animation);
            ((AnimationDrawable) imageView.getBackground()).start();
            params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Aligns the hint with the group's right edge just below it; the negative margin_36
            // top margin pulls it up so it overlaps the group's bottom. Both rules rely on the id
            // set on the group.
            params.addRule(RelativeLayout.ALIGN_RIGHT, answerTextView.getId());
            params.addRule(RelativeLayout.BELOW, answerTextView.getId());
            params.topMargin = - (int) context.getResources().getDimension(R.dimen.margin_36);
            params.rightMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
            imageView.setLayoutParams(params);
            overlayScreenContainer.addView(imageView);

            // Starts with the unselected prompt, and answerCheckedCallback later swaps the text on
            // check or uncheck.
            tutorialMessage = new TextView(context);
            tutorialMessage.setTextColor(context.getResources().getColor(R.color.white_full));
            tutorialMessage.setText(CommonUtils.findString("simple_mcq_unselected_message", R.string.simple_mcq_unselected_message));
            tutorialMessage.setGravity(Gravity.CENTER_HORIZONTAL);
            params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Placed under the hint image, found through the id set on the image.
            params.addRule(RelativeLayout.BELOW, imageView.getId());
            tutorialMessage.setPadding((int) context.getResources().getDimension(R.dimen.activity_horizontal_margin),
                    (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin),
                    (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin),
                    (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin)
            );
            tutorialMessage.setLayoutParams(params);
            overlayScreenContainer.addView(tutorialMessage);
        }
    }
}

/*
 * Runs a three-step tutorial overlay for a passage-based multiple-choice question, driving the
 * activity's view pager. initTutorial places a passage strip image at the left of the rectangle
 * from "EXTRA_VIEW_RECT_2", along with a swipe-right animation and a message. A tap on the strip
 * or a right swipe calls passageClicked, which shows the question strip on the right and a
 * swipe-left hint and moves the pager to item 0. A tap or left swipe then calls questionClicked,
 * which moves to item 1 and lets displayQuestion place an answer group at "EXTRA_VIEW_RECT_1".
 * Selecting an answer ends the tutorial. The shared view and layout-param fields are reused step
 * to step, so the steps only work in this order.
 */
package com.norrolio.testamcatlib.tutorial;

import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.callbacks.AnswerCheckedCallback;
import com.norrolio.testamcatlib.callbacks.OnSwipeTouchListener;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerView;

public class PassageMCQTutorialHelper {
    private QuestionFlowActivity context;
    private RelativeLayout overlayScreenContainer;
    /**
     * Fetched from the activity. When it is null the steps still swap listeners, but skip the
     * strip swaps and page changes.
     */
    private ViewPager viewPager;
    private ImageView passageBtn;
    private ImageView questionBtn;
    private ImageView clickImage;
    private TextView tutorialMessage;
    private Question question;
    private Bundle args;
    /**
     * Both param sets are built once from the same rectangle and reused, so a strip re-added later
     * lands in the same place.
     */
    private RelativeLayout.LayoutParams leftLayoutParams;
    private RelativeLayout.LayoutParams rightLayoutParams;
    private AnimationDrawable animationDrawable;
    private TextView skipBtn;

    private PassageMCQTutorialHelper(QuestionFlowActivity context) {
        this.context = context;
        overlayScreenContainer = context.getTutorialViewContainer();
        overlayScreenContainer.setVisibility(View.VISIBLE);
    }

    public static PassageMCQTutorialHelper getPassageMCQOverlayDialog(QuestionFlowActivity context) {
        return new PassageMCQTutorialHelper(context);
    }

    /**
     * Requires "EXTRA_QUESTION_OBJECT" in the bundle. Both rectangle keys are optional here.
     */
    public void initTutorial(Bundle args) {
        this.args = args;
        question = args.getParcelable("EXTRA_QUESTION_OBJECT");
        overlayScreenContainer.removeAllViews();
        clickImage = new ImageView(context);
        tutorialMessage = new TextView(context);
        viewPager = context.getViewPager();

        Rect givenRectCandidate = args.getParcelable("EXTRA_VIEW_RECT_2");
        if (givenRectCandidate != null) {
            // For example, a rect of (0, 200, 120, 800) gives two 120×600 boxes at top 200. The
            // left box sits at x 0 and the right one is flush with the container's right edge.
            leftLayoutParams = new RelativeLayout.LayoutParams(givenRectCandidate.width(), givenRectCandidate.height());
            leftLayoutParams.topMargin = givenRectCandidate.top;

            rightLayoutParams = new RelativeLayout.LayoutParams(givenRectCandidate.width(), givenRectCandidate.height());
            // -1 is the value RelativeLayout treats as true for verb rules such as
            // ALIGN_PARENT_RIGHT.
            rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            rightLayoutParams.topMargin = givenRectCandidate.top;
        }

        skipBtn = new TextView(context);
        skipBtn.setBackgroundResource(R.drawable.shape_next_btn);
        skipBtn.setText(CommonUtils.findString("skip_btn_txt", R.string.skip_btn_txt));
        skipBtn.setTextSize(14);
        skipBtn.setTextColor(context.getResources().getColor(R.color.white_full));
        skipBtn.setOnClickListener(skipListener);
        skipBtn.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams skipBtnLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        skipBtnLayoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        skipBtnLayoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin) + ViewUtil.getStatusBarHeight(context);
        skipBtnLayoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        skipBtnLayoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        overlayScreenContainer.addView(skipBtn, skipBtnLayoutParams);
        // The button is added but set GONE. While GONE it takes no space and receives no taps, so
        // skipListener cannot fire.
        skipBtn.setVisibility(View.GONE);
        passageBtn = new ImageView(context);
        questionBtn = new ImageView(context);
        passageBtn.setImageResource(R.drawable.ic_passage_strip_side_with_text_passage);
        questionBtn.setImageResource(R.drawable.ic_passage_strip_question);
        overlayScreenContainer.addView(passageBtn, leftLayoutParams);

        RelativeLayout.LayoutParams clickImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The swipe hint starts centered in the overlay. displayQuestion later moves it next to
        // the answers.
        clickImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        clickImage.setLayoutParams(clickImageParams);
        clickImage.setBackgroundResource(R.drawable.swipe_right_animation);
        animationDrawable = (AnimationDrawable) clickImage.getBackground();
        animationDrawable.start();
        overlayScreenContainer.addView(clickImage);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        // Lifts the message four margins above the bottom. A 16 px margin puts it 64 px up.
        layoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin) * 4;
        layoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        layoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        tutorialMessage.setText(CommonUtils.findString("move_to_passage_message", R.string.move_to_passage_message));
        tutorialMessage.setTextColor(context.getResources().getColor(R.color.white_full));
        tutorialMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        tutorialMessage.setPadding((int) context.getResources().getDimension(R.dimen.activity_horizontal_margin), (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin), (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin), (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin));
        overlayScreenContainer.addView(tutorialMessage, layoutParams);
        // The first step can be advanced either by tapping the strip or by the overlay swipe
        // listener below.
        passageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passageClicked();
            }
        });
        // setOnTouchListener replaces any earlier listener. This subclass reacts only to a right
        // swipe.
        overlayScreenContainer.setOnTouchListener(new OnSwipeTouchListener(context){
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                passageClicked();
            }
        });
    }


    /**
     * The second step. The strip's click is cleared and the overlay listener replaced, so only a
     * left swipe or a tap on the question strip can advance. The listeners are installed even
     * without a pager.
     */
    void passageClicked() {
        passageBtn.setOnClickListener(null);
        overlayScreenContainer.setOnTouchListener(new OnSwipeTouchListener(context){
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                questionClicked();
            }
        });
        questionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionClicked();
            }
        });
        if (viewPager != null) {
            overlayScreenContainer.removeView(passageBtn);
            // The question strip takes the right-hand params built in initTutorial.
            overlayScreenContainer.addView(questionBtn, rightLayoutParams);
            // The running animation is stopped before the background changes, and the new
            // drawable's animation is started.
            animationDrawable.stop();
            clickImage.setBackgroundResource(R.drawable.swipe_left_animation);
            animationDrawable = (AnimationDrawable) clickImage.getBackground();
            animationDrawable.start();
            tutorialMessage.setText(CommonUtils.findString("move_to_question_message", R.string.move_to_question_message));
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * The last step. Clearing both the click and touch listeners stops a second tap or swipe from
     * re-running it.
     */
    void questionClicked() {
        questionBtn.setOnClickListener(null);
        overlayScreenContainer.setOnTouchListener(null);
        if (viewPager != null) {
            overlayScreenContainer.removeView(questionBtn);
            viewPager.setCurrentItem(1);
        }
        // Runs whether or not a pager exists, so the answers appear either way.
        displayQuestion();
        // The passage strip is re-added on the left, presumably to show where the passage is. It
        // was removed in passageClicked only when a view pager existed; without one it is still
        // attached and is left in place.
        if (passageBtn.getParent() == null) {
            overlayScreenContainer.addView(passageBtn, leftLayoutParams);
        }
    }

    /**
     * The true flag marks the exit as a skip.
     */
    private View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            context.finishTutorial(TutorialUtil.getFinishBundle(true, question.getQuestionType()));
        }
    };

    /**
     * The question is read again from args under the same key that initTutorial used. If either
     * rectangle or group is missing, the previous swipe hint and message stay in place.
     */
    private void displayQuestion() {
        Rect givenRect = args.getParcelable("EXTRA_VIEW_RECT_1");
        // The group is built with this class's callbacks, so toggling or selecting answers reaches
        // the listeners below.
        AnswerGroup answerGroup = TutorialUtil.getAnswerTextView(context, (Question) args.getParcelable("EXTRA_QUESTION_OBJECT"), answerCheckedCallback, answerSelectListener);

        if (givenRect != null && answerGroup != null) {
            answerGroup.setId(R.id.tutorial_answer_group);
            RelativeLayout.LayoutParams answerGroupLayoutParams = new RelativeLayout.LayoutParams(givenRect.width(), givenRect.height());
            answerGroupLayoutParams.topMargin = givenRect.top;
            answerGroupLayoutParams.leftMargin = givenRect.left;
            // The rectangle sets the group's size and offset. For example, (40, 500, 1040, 1100)
            // gives 1000×600 at left 40, top 500.
            overlayScreenContainer.addView(answerGroup, answerGroupLayoutParams);
            clickImage.setId(R.id.tutorial_click_image);


            animationDrawable.stop();
            clickImage.setBackgroundResource(R.drawable.touch_animation);
            animationDrawable = (AnimationDrawable) clickImage.getBackground();
            animationDrawable.start();
            // Removing and re-adding puts the hint last in child order, so it draws above the
            // answer group added just before.
            overlayScreenContainer.removeView(clickImage);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.addRule(RelativeLayout.ALIGN_RIGHT, answerGroup.getId());
            layoutParams1.addRule(RelativeLayout.BELOW, answerGroup.getId());
            // With ALIGN_RIGHT and BELOW against the group, the negative margin_36 top lifts the
            // hint onto the group's bottom-right corner.
            layoutParams1.topMargin = -(int) context.getResources().getDimension(R.dimen.margin_36);
            layoutParams1.rightMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
            clickImage.setLayoutParams(layoutParams1);
            overlayScreenContainer.addView(clickImage);
            tutorialMessage.setText(CommonUtils.findString("simple_mcq_unselected_message", R.string.simple_mcq_unselected_message));
        }
    }

    /**
     * Keeps the message in step with whether an answer is currently checked.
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

    private AnswerView.AnswerSelectListener answerSelectListener = new AnswerView.AnswerSelectListener() {
        @Override
        public void onAnswerSelected(String answer, String marks) {
            // A ClassCastException from finishing is logged through AMLog and not rethrown, so the
            // overlay stays open in that case.
            try {
                context.finishTutorial(TutorialUtil.getFinishBundle(false, question.getQuestionType()));
            } catch (ClassCastException e) {
                AMLog.e(e);
            }
        }

        @Override
        public void onNoneSelected() {

        }
    };

}

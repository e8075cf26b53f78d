/*
 * Builds the tutorial overlay for a personality multiple-choice question in the activity's
 * tutorial container, one screen per call of initTutorial. The screen number in the bundle picks
 * one of three layouts: an option view showing option A's text, an undo control, or an option view
 * showing option B's text. Each layout stacks a positioned answer view, an animated tap hint and a
 * message, all placed from a rectangle passed in the bundle. A tap on the shown control goes
 * through answerSelectListener, which asks the activity for the next screen or, after the last
 * one, to finish; the skip button finishes at any time.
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

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.PersonalityQuestionActivity;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.UndoView;

public class PersonalityMCQTutorialHelper {

    /**
     * Activity that supplies the overlay container and receives the next-screen and finish
     * requests.
     */
    private final QuestionFlowActivity context;
    /**
     * Holds the hint animation of the screen built last; each screen starts its own.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Bundle of the current screen, read again by the screen builders for the target rectangles
     * and the question.
     */
    private Bundle args;
    private final RelativeLayout overlayScreenContainer;
    /**
     * Passed to TutorialUtil as the option type so it knows which option the shown view stands
     * for; OPTION_B does the same for screen C.
     */
    private final int OPTION_A = 1;
    private final int OPTION_B = 2;
    private TextView skipBtn;
    private ImageView clickImage;
    private TextView tutorialMessage;
    /**
     * Screen number read in initTutorial; the answer listener reads it to decide which step
     * follows a tap.
     */
    private int screenType;
    private Question question;

    /**
     * Private, so instances come only from the factory; the container is made visible here, before
     * any screen is drawn.
     */
    private PersonalityMCQTutorialHelper(QuestionFlowActivity context) {
        this.context = context;
        overlayScreenContainer = context.getTutorialViewContainer();
        overlayScreenContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Returns a new helper on each call, so screenType and the built views are not shared between
     * helpers.
     */
    public static PersonalityMCQTutorialHelper getPersonalityMCQOverlayDialog(
            QuestionFlowActivity context) {
        return new PersonalityMCQTutorialHelper(context);
    }

    /**
     * Rebuilds the overlay for one screen. The bundle must carry the question under
     * EXTRA_QUESTION_OBJECT and, for anything beyond the skip button, a Rect under
     * EXTRA_VIEW_RECT_1 or EXTRA_VIEW_RECT_2.
     */
    public void initTutorial(Bundle args) {
        this.args = args;
        // Clears the previous screen first, so the reused ids (answer group, click image) appear
        // once and the RelativeLayout rules resolve to the new views.
        overlayScreenContainer.removeAllViews();
        // A missing screen type reads as 0, screen A.
        screenType = args.getInt("EXTRA_SCREEN_TYPE", 0);
        question = (Question) args.getParcelable("EXTRA_QUESTION_OBJECT");

        skipBtn = new TextView(context);
        skipBtn.setBackgroundResource(R.drawable.shape_next_btn);
        skipBtn.setText(CommonUtils.findString("skip_btn_txt", R.string.skip_btn_txt));
        skipBtn.setTextSize(14);
        skipBtn.setTextColor(context.getResources().getColor(R.color.white_full));
        skipBtn.setGravity(Gravity.CENTER);
        skipBtn.setOnClickListener(skipListener);
        RelativeLayout.LayoutParams nextButtonLayoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nextButtonLayoutParams.leftMargin = (int) context.getResources().getDimension(R
                .dimen.activity_horizontal_margin);
        // The top margin adds the status bar height to the usual margin, e.g. 16 + 24 = 40 px for
        // a 16 px margin and a 24 px bar, so the button clears the status bar area.
        nextButtonLayoutParams.topMargin = (int) context.getResources().getDimension(R.dimen
                .activity_horizontal_margin) + ViewUtil.getStatusBarHeight(context);
        nextButtonLayoutParams.rightMargin = (int) context.getResources().getDimension(R
                .dimen.activity_horizontal_margin);
        nextButtonLayoutParams.bottomMargin = (int) context.getResources().getDimension(R
                .dimen.activity_horizontal_margin);

        overlayScreenContainer.addView(skipBtn, nextButtonLayoutParams);

        // New views on every call, so no hint or message from the previous screen carries over.
        clickImage = new ImageView(context);
        tutorialMessage = new TextView(context);

        // Any value other than 0, 1 or 2 leaves only the skip button, so skipping is the only way
        // out.
        switch (screenType) {
            case 0: // Screen A
                setupScreenA();
                break;
            case 1:// Screen B
                setupScreenB();
                break;
            case 2://Screen C
                setupScreenC();
                break;
        }

    }

    /**
     * Screen A: option A's text with the prompt to select it; a tap leads to screen B.
     */
    private void setupScreenA() {
        setupScreen(question.getOptionA().getData(),
                CommonUtils.findString("simple_mcq_unselected_message", R.string.simple_mcq_unselected_message),
                OPTION_A);
    }

    /**
     * Screen C: option B's text with the prompt to change the answer; a tap ends the tutorial.
     */
    private void setupScreenC() {
        setupScreen(question.getOptionB().getData(),
                CommonUtils.findString("personality_mcq_change_option_message", R.string.personality_mcq_change_option_message),
                OPTION_B);
    }

    /**
     * Shared layout for screens A and C; option is the text shown on the option view and
     * optionType tells TutorialUtil which option it is.
     */
    private void setupScreen(String option, String message, int optionType) {
        // Rectangle of the real answer area, so the tutorial view lands exactly over it.
        Rect rect = args.getParcelable("EXTRA_VIEW_RECT_1");

        AnswerGroup personalityOptionViews = TutorialUtil.getPersonalityOptionViews(context,
                (Question) args.getParcelable("EXTRA_QUESTION_OBJECT"),
                answerSelectListener, option, optionType);

        // If either the rectangle or the option view is missing, only the skip button is shown.
        if (rect != null && personalityOptionViews != null) {
            // The id is needed by the click image's ALIGN_RIGHT and BELOW rules, which refer to
            // it.
            personalityOptionViews.setId(R.id.tutorial_answer_group);
            RelativeLayout.LayoutParams answerGroupParams = new RelativeLayout.LayoutParams(rect
                    .width(), rect.height());
            // Margins from the container's top-left reproduce the rect, e.g. Rect(40, 600, 680,
            // 760) gives a 640 x 160 view 600 px down and 40 px in.
            answerGroupParams.topMargin = rect.top;
            answerGroupParams.leftMargin = rect.left;

            overlayScreenContainer.addView(personalityOptionViews, answerGroupParams);

            clickImage.setId(R.id.tutorial_click_image);
            clickImage.setBackgroundResource(R.drawable.touch_animation);

            // The cast relies on touch_animation being an animation-list drawable; start runs its
            // frames.
            animationDrawable = (AnimationDrawable) clickImage.getBackground();
            animationDrawable.start();

            RelativeLayout.LayoutParams clickImageLayoutParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                            .WRAP_CONTENT);
            clickImageLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, personalityOptionViews
                    .getId());
            clickImageLayoutParams.addRule(RelativeLayout.BELOW, personalityOptionViews.getId());
            // The negative top margin pulls the hint up by margin_36, so it overlaps the bottom
            // edge of the option view instead of sitting fully below it.
            clickImageLayoutParams.topMargin = -(int) context.getResources().getDimension
                    (R.dimen.margin_36);
            clickImageLayoutParams.rightMargin = (int) context.getResources().getDimension
                    (R.dimen.activity_horizontal_margin);
            clickImage.setLayoutParams(clickImageLayoutParams);

            overlayScreenContainer.addView(clickImage);

            tutorialMessage.setTextColor(context.getResources().getColor(R.color.white_full));
            tutorialMessage.setText(message);
            tutorialMessage.setGravity(Gravity.CENTER_HORIZONTAL);

            RelativeLayout.LayoutParams messageLayoutParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                            .WRAP_CONTENT);
            // The message goes below the hint, giving the order option view, hint, message down
            // the screen.
            messageLayoutParams.addRule(RelativeLayout.BELOW, clickImage.getId());

            tutorialMessage.setPadding((int) context.getResources().getDimension
                            (R.dimen.activity_horizontal_margin),
                    (int) context.getResources().getDimension(R.dimen
                            .activity_horizontal_margin),
                    (int) context.getResources().getDimension(R.dimen
                            .activity_horizontal_margin),
                    (int) context.getResources().getDimension(R.dimen
                            .activity_horizontal_margin));
            tutorialMessage.setLayoutParams(messageLayoutParams);

            overlayScreenContainer.addView(tutorialMessage);
        }
    }


    /**
     * Screen B places an undo control over the second rectangle with a prompt to go back; tapping
     * it leads to screen C.
     */
    private void setupScreenB() {
        Rect rect = args.getParcelable("EXTRA_VIEW_RECT_2");

        // The undo tap feeds empty values into the same answer listener, so screen B advances
        // through the same switch as the option taps.
        UndoView undoView = new UndoView(context, new UndoView.HandlePreviousClick() {
            @Override
            public void onPreviousClick() {
                answerSelectListener.onAnswerSelected("", "");
            }
        });

        if (rect != null) {
            // Reuses the answer group id, so the hint and message rules work as on the other
            // screens.
            undoView.setId(R.id.tutorial_answer_group);
            RelativeLayout.LayoutParams answerGroupParams = new RelativeLayout.LayoutParams
                    (rect.width(),
                            rect.height());
            answerGroupParams.topMargin = rect.top;
            answerGroupParams.leftMargin = rect.left;

            overlayScreenContainer.addView(undoView, answerGroupParams);

            clickImage.setId(R.id.tutorial_click_image);
            clickImage.setBackgroundResource(R.drawable.touch_animation);

            animationDrawable = (AnimationDrawable) clickImage.getBackground();
            animationDrawable.start();

            RelativeLayout.LayoutParams nextButtonLayoutParams = new RelativeLayout
                    .LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout
                    .LayoutParams.WRAP_CONTENT);
            nextButtonLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, undoView.getId());
            nextButtonLayoutParams.addRule(RelativeLayout.BELOW, undoView.getId());
            // Pulled up by margin_24 here, against margin_36 on the option screens.
            nextButtonLayoutParams.topMargin = -(int) context.getResources().getDimension(R
                    .dimen.margin_24);
            nextButtonLayoutParams.rightMargin = (int) context.getResources().getDimension
                    (R.dimen.activity_horizontal_margin);
            clickImage.setLayoutParams(nextButtonLayoutParams);

            overlayScreenContainer.addView(clickImage);

            tutorialMessage.setTextColor(context.getResources().getColor(R.color.white_full));
            tutorialMessage.setText(CommonUtils.findString("personality_mcq_goto_previous_message", R.string.personality_mcq_goto_previous_message));
            tutorialMessage.setGravity(Gravity.CENTER_HORIZONTAL);

            RelativeLayout.LayoutParams messageLayoutParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                            .WRAP_CONTENT);
            messageLayoutParams.addRule(RelativeLayout.BELOW, clickImage.getId());

            tutorialMessage.setPadding((int) context.getResources().getDimension
                            (R.dimen.activity_horizontal_margin),
                    (int) context.getResources().getDimension(R.dimen
                            .activity_horizontal_margin),
                    (int) context.getResources().getDimension(R.dimen
                            .activity_horizontal_margin),
                    (int) context.getResources().getDimension(R.dimen
                            .activity_horizontal_margin));
            tutorialMessage.setLayoutParams(messageLayoutParams);

            overlayScreenContainer.addView(tutorialMessage);
        }
    }

    /**
     * Ends the tutorial at once from any screen, passing true to TutorialUtil.getFinishBundle
     * where the last screen's tap passes false.
     */
    private View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            context.finishTutorial(TutorialUtil.getFinishBundle(true,
                    question.getQuestionType()));
        }
    };

    /**
     * Moves the tutorial on after a tap on the overlay control; the selected values are not read,
     * only screenType decides the step.
     */
    private AnswerView.AnswerSelectListener answerSelectListener = new AnswerView
            .AnswerSelectListener() {

        @Override
        public void onAnswerSelected(String selectedValue, String otherValue) {
            try {
                // Next screens are started through the personality activity; with a host of
                // another type the cast failure is logged and the tutorial stays on the current
                // screen.
                PersonalityQuestionActivity personalityQuestionActivity =
                        (PersonalityQuestionActivity) context;

                switch (screenType) {
                    case 0: // SCREEN A
                        // Screen A tapped: the activity starts screen 1 with a null bundle.
                        personalityQuestionActivity.initTutorial(1, null);
                        break;
                    case 1: // SCREEN B
                        personalityQuestionActivity.initTutorial(2, null);
                        break;
                    case 2: // SCREEN C
                        // Screen C tapped: the last step, so the tutorial finishes with false,
                        // unlike skip.
                        personalityQuestionActivity.finishTutorial(TutorialUtil.getFinishBundle(false,
                                question.getQuestionType()));
                        break;
                }
            } catch (ClassCastException e) {
                AMLog.e(e);
            }
        }

        // Nothing happens when no option is selected.
        @Override
        public void onNoneSelected() {

        }

    };
}

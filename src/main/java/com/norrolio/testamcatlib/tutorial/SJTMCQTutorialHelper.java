/*
 * Builds the tutorial overlay for a situational-judgement question, one screen per initTutorial
 * call, chosen by the screen number in the bundle. For question type 152 the first two screens
 * show a play icon and then a volume icon over the first rectangle, and each tap clears the
 * overlay and asks the tutorial fragment, found by tag, to start the next screen. On the option
 * screen each best or worst choice goes into bestWorstAnswerMap, and once exactly one best and one
 * worst exist the fragment starts screen D with both maps. Screen D's submit button finishes the
 * tutorial; skip finishes it from any screen.
 */
package com.norrolio.testamcatlib.tutorial;

import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.fragments.questiontype.SJTFragment;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerGroupSJT;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;

public class SJTMCQTutorialHelper {
    /**
     * Activity that supplies the overlay container and finishes the tutorial.
     */
    private final QuestionFlowActivity context;
    private final RelativeLayout overlayScreenContainer;
    private TextView skipBtn;
    /**
     * Animated tap hint, built once per initTutorial and placed by whichever screen runs.
     */
    private ImageView clickImage;

    private TextView tutorialMessage;
    /**
     * Option key to the state its view reported; 1 counts as best, 2 as worst, any other value as
     * neither. initTutorial never clears it, so choices last as long as the helper.
     */
    private MyLinkedHashMap<String, Integer> bestWorstAnswerMap = new MyLinkedHashMap<>();
    /**
     * Holds the option last found under "best" and under "worst" while scanning
     * bestWorstAnswerMap; passed to the fragment with that map.
     */
    private MyLinkedHashMap<String, String> answerMap = new MyLinkedHashMap<>();
    private Bundle args;
    private Question question;
    /**
     * Submit control built by screen D.
     */
    private AnswerSubmitButtonView submitButtonView;

    /**
     * Private, so instances come from the factory; the container is made visible before any screen
     * is built.
     */
    private SJTMCQTutorialHelper(QuestionFlowActivity context) {
        this.context = context;
        overlayScreenContainer = context.getTutorialViewContainer();
        overlayScreenContainer.setVisibility(View.VISIBLE);
    }

    public static SJTMCQTutorialHelper getSjtmcqOverlayDialog(QuestionFlowActivity context) {
        return new SJTMCQTutorialHelper(context);
    }

    /**
     * Ends the tutorial from any screen, passing true to TutorialUtil.getFinishBundle where the
     * submit on screen D passes false.
     */
    private View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            context.finishTutorial(TutorialUtil.getFinishBundle(true,
                    question.getQuestionType()));
        }
    };

    private AnswerGroupSJT.BestWorstAnswerListener bestWorstAnswerListener = new AnswerGroupSJT
            .BestWorstAnswerListener() {
        @Override
        public void onAnswerSelected(String option, int optionState) {

            // A later choice for the same option replaces its earlier state before the counts are
            // redone.
            bestWorstAnswerMap.put(option, optionState);
            handleAnswerViewClick();

        }
    };

    /**
     * Recounts after every choice. Example: {A=1, C=2} gives best 1 and worst 1 and answerMap
     * {best=A, worst=C}, so screen D starts; {A=1, B=1, C=2} gives best 2 and does not. answerMap
     * is still updated during the scan when the counts do not match.
     */
    private void handleAnswerViewClick() {
        int best = 0;
        int worst = 0;
        for (int i = 0; i < bestWorstAnswerMap.size(); i++) {
            switch (bestWorstAnswerMap.getValue(i)) {
                case 1:
                    best++;
                    answerMap.put("best", bestWorstAnswerMap.getKey(i));
                    break;
                case 2:
                    worst++;
                    answerMap.put("worst", bestWorstAnswerMap.getKey(i));
                    break;
            }
        }

        // Needs exactly one of each; the fragment under the tutorial tag must be an SJTFragment
        // for the cast and call to work.
        if (best == 1 && worst == 1) {
            SJTFragment fragment = (SJTFragment) context.getFragmentManager().findFragmentByTag(CommonUtils.findString("tutorial_fragment_tag", R.string.tutorial_fragment_tag));
            fragment.startScreenD(bestWorstAnswerMap, answerMap);
        }
    }

    /**
     * Rebuilds the overlay: clears old views, reads the question, adds the skip button and
     * prepares the hint and message views that the chosen screen then places.
     */
    public void initTutorial(Bundle args) {
        this.args = args;
        overlayScreenContainer.removeAllViews();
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
        // The top margin adds the status bar height to the usual margin so the button clears the
        // status bar area.
        nextButtonLayoutParams.topMargin = (int) context.getResources().getDimension(R.dimen
                .activity_horizontal_margin) + ViewUtil.getStatusBarHeight(context);
        nextButtonLayoutParams.rightMargin = (int) context.getResources().getDimension(R
                .dimen.activity_horizontal_margin);
        nextButtonLayoutParams.bottomMargin = (int) context.getResources().getDimension(R
                .dimen.activity_horizontal_margin);

        overlayScreenContainer.addView(skipBtn, nextButtonLayoutParams);

        clickImage = new ImageView(context);
        clickImage.setId(R.id.tutorial_click_image);
        clickImage.setBackgroundResource(R.drawable.touch_animation);
        // Marked non-clickable so the hint does not take taps itself.
        clickImage.setClickable(false);

        tutorialMessage = new TextView(context);
        tutorialMessage.setTextColor(context.getResources().getColor(R.color.white_full));
        tutorialMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        // Styled once here, since every screen that shows the message uses the same colour,
        // centring and padding.
        tutorialMessage.setPadding((int) context.getResources().getDimension
                        (R.dimen.activity_horizontal_margin),
                (int) context.getResources().getDimension(R.dimen
                        .activity_horizontal_margin),
                (int) context.getResources().getDimension(R.dimen
                        .activity_horizontal_margin),
                (int) context.getResources().getDimension(R.dimen
                        .activity_horizontal_margin));

        // No default is given, so a missing screen type reads as 0 and opens screen A; 2 and any
        // unknown value open screen C.
        switch (args.getInt("EXTRA_SCREEN_TYPE")) {
            case 0: // Screen A
                screenA();
                break;
            case 1:// Screen B
                screenB();
                break;
            case 3:// Screen D
                screenD();
                break;
            default: // Screen C
                screenC();
                break;
        }
    }

    /**
     * First media step, only for question type 152 with a rectangle present; otherwise the option
     * screen is built instead. The play icon's top-left corner goes at the rectangle's top-left.
     */
    public void screenA() {
        Rect rect = args.getParcelable("EXTRA_VIEW_RECT_1");

        if (question.getQuestionType() != 152 || rect == null) {
            screenC();
            return;
        }

        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageParams.topMargin = rect.top;
        imageParams.leftMargin = rect.left;
        imageView.setImageResource(R.drawable.ic_play);
        // A tap clears this overlay before the fragment starts screen B.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlayScreenContainer.removeAllViews();
                SJTFragment fragment = (SJTFragment) context.getFragmentManager().findFragmentByTag(CommonUtils.findString("tutorial_fragment_tag", R.string.tutorial_fragment_tag));
                fragment.startScreenB();
            }
        });

        overlayScreenContainer.addView(imageView, imageParams);

        // Works only if touch_animation is an animation-list drawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) clickImage.getBackground();
        animationDrawable.start();

        RelativeLayout.LayoutParams clickImageParams = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        clickImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The hint is centred across the container and dropped to the rectangle's mid-height, e.g.
        // top 300 and height 400 give a top margin of 500.
        clickImageParams.topMargin = rect.top + rect.height() / 2;

        clickImage.setLayoutParams(clickImageParams);

        overlayScreenContainer.addView(clickImage);

        tutorialMessage.setText(CommonUtils.findString("tutorial_sjt_animation_msg", R.string
                .tutorial_sjt_animation_msg));
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                        .WRAP_CONTENT);

        messageParams.addRule(RelativeLayout.BELOW, clickImage.getId());
        overlayScreenContainer.addView(tutorialMessage, messageParams);
    }

    /**
     * Second media step with the same checks and fallback as screen A, showing the volume icon;
     * its tap leads to screen C through the fragment.
     */
    private void screenB() {
        Rect rect = args.getParcelable("EXTRA_VIEW_RECT_1");

        if (question.getQuestionType() != 152 || rect == null) {
            screenC();
            return;
        }

        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageParams.topMargin = rect.top;
        imageParams.leftMargin = rect.left;
        imageView.setImageResource(R.drawable.ic_volume);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlayScreenContainer.removeAllViews();
                SJTFragment fragment = (SJTFragment) context.getFragmentManager().findFragmentByTag(CommonUtils.findString("tutorial_fragment_tag", R.string.tutorial_fragment_tag));
                fragment.startScreenC();
            }
        });

        overlayScreenContainer.addView(imageView, imageParams);

        AnimationDrawable animationDrawable = (AnimationDrawable) clickImage.getBackground();
        animationDrawable.start();

        RelativeLayout.LayoutParams clickImageParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                        .WRAP_CONTENT);
        clickImageParams.topMargin = rect.top + rect.height() / 2;
        // Unlike screen A, the hint lines up with the rectangle's left edge rather than the
        // container's centre.
        clickImageParams.leftMargin = rect.left;

        clickImage.setLayoutParams(clickImageParams);

        overlayScreenContainer.addView(clickImage);

        tutorialMessage.setText(CommonUtils.findString("sjt_anim_volume_tut_string", R.string
                .sjt_anim_volume_tut_string));
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                        .WRAP_CONTENT);

        messageParams.addRule(RelativeLayout.BELOW, clickImage.getId());
        overlayScreenContainer.addView(tutorialMessage, messageParams);
    }

    /**
     * Option screen: the SJT option views from TutorialUtil are wired to bestWorstAnswerListener,
     * so choices here drive handleAnswerViewClick.
     */
    public void screenC() {
        Rect rect = args.getParcelable("EXTRA_VIEW_RECT_1");

        AnswerGroupSJT personalityOptionViews = TutorialUtil.getSJTOptionViews(context,
                question, bestWorstAnswerListener);

        // Without a rectangle or option views only the skip button shows.
        if (rect != null && personalityOptionViews != null) {
            personalityOptionViews.setId(R.id.tutorial_answer_group);
            RelativeLayout.LayoutParams answerGroupParams = new RelativeLayout.LayoutParams(rect
                    .width(), RelativeLayout.LayoutParams.WRAP_CONTENT);
            answerGroupParams.topMargin = rect.top;
            answerGroupParams.leftMargin = rect.left;

            overlayScreenContainer.addView(personalityOptionViews, answerGroupParams);

            RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                            .WRAP_CONTENT);

            messageParams.addRule(RelativeLayout.BELOW, personalityOptionViews.getId());
            tutorialMessage.setText(CommonUtils.findString("sjt_mcq_message", R.string.sjt_mcq_message));
            tutorialMessage.setLayoutParams(messageParams);

            overlayScreenContainer.addView(tutorialMessage);
        }
    }

    /**
     * Final screen: a submit button over the rectangle with the hint and proceed message above it;
     * tapping it finishes the tutorial with false.
     */
    public void screenD() {
        // The themed wrapper over the application context applies AnswerSubmitViewStyle to the
        // button.
        ContextThemeWrapper submitViewContext = new ContextThemeWrapper(context.getApplicationContext(),
                R.style.AnswerSubmitViewStyle);
        Rect rect = args.getParcelable("EXTRA_VIEW_RECT_1");
        submitButtonView = new AnswerSubmitButtonView(submitViewContext);
        submitButtonView.setId(R.id.tutorial_submit_btn);
        submitButtonView.setButtonState(1);
        submitButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    context.finishTutorial(TutorialUtil.getFinishBundle(false,
                            question.getQuestionType()));
                } catch (ClassCastException e) {
                    AMLog.e(e);
                }
            }
        });

        // Without a rectangle the submit button is not added, leaving only the skip button.
        if (rect != null) {
            RelativeLayout.LayoutParams answerSubmitViewParams = new RelativeLayout.LayoutParams(rect.width(),
                    rect.height());
            answerSubmitViewParams.topMargin = rect.top;
            answerSubmitViewParams.leftMargin = rect.left;

            submitButtonView.setLayoutParams(answerSubmitViewParams);
            overlayScreenContainer.addView(submitButtonView);

            // Added before its layout params are set; setLayoutParams below replaces them and
            // requests a new layout.
            overlayScreenContainer.addView(clickImage);

            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // CENTER_HORIZONTAL takes no anchor in RelativeLayout, so any non-zero value, here the
            // button id, simply centres the hint in the container.
            imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, submitButtonView.getId());
            // Puts the hint margin_40 above the button's top edge.
            imageParams.topMargin = rect.top - (int) context.getResources().getDimension(R.dimen
                    .margin_40);

            // Turned 180 degrees, since here the hint sits above its target while the other
            // screens place it below or across theirs.
            clickImage.setRotation(180);
            AnimationDrawable animationDrawable = (AnimationDrawable) clickImage.getBackground();
            animationDrawable.start();
            clickImage.setLayoutParams(imageParams);
            overlayScreenContainer.addView(tutorialMessage);

            RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                            .WRAP_CONTENT);
            // Neither view has been through a layout pass yet, so both getMeasuredHeight calls
            // return 0 and the margin is rect.top - rect.height()/2 - margin_62, e.g. top 1500 and
            // height 120 give 1440 - margin_62.
            messageParams.topMargin = rect.top - rect.height() / 2 - clickImage.getMeasuredHeight()
                    - tutorialMessage.getMeasuredHeight() - (int) context.getResources().getDimension
                    (R.dimen.margin_62);
            tutorialMessage.setText(CommonUtils.findString("tutorial_sjt_proceed_msg", R.string
                    .tutorial_sjt_proceed_msg));
            tutorialMessage.setLayoutParams(messageParams);
        }
    }
}

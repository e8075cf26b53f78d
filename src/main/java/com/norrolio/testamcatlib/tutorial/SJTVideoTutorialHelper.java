/*
 * Draws a step-by-step tutorial overlay for video-based situational judgement questions on the
 * activity's tutorial container, choosing the step from the screen type in the argument bundle.
 * initTutorial clears the container, builds the shared skip button, tap-hint image and message
 * view, then dispatches to one of screenA to screenD. Screens A and B apply only to question type
 * 189 with a target rectangle and otherwise fall back to screen C. Taps move the flow on by
 * calling startScreenB, startScreenC or startScreenD on the fragment found under the tutorial tag,
 * or end it through finishTutorial. Best/worst picks build up in two maps that live as long as
 * this helper instance.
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
import com.norrolio.testamcatlib.fragments.questiontype.SJT_VideoTypeFragment;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerGroupSJT;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;

/**
 * Holds the overlay views and answer state for one tutorial run; every screen method relies on
 * initTutorial having stored the bundle and question first.
 */
public class SJTVideoTutorialHelper {
    /**
     * Choice id mapped to the mark the answer group reported for it, read back by index in
     * handleAnswerViewClick.
     */
    private MyLinkedHashMap<String, Integer> bestWorstAnswerMap = new MyLinkedHashMap<>();
    /**
     * Keys "best" and "worst" mapped to choice ids, filled by handleAnswerViewClick and handed to
     * startScreenD together with the raw marks.
     */
    private MyLinkedHashMap<String, String> answerMap = new MyLinkedHashMap<>();

    /**
     * Private, so instances come only from the factory below; the shared overlay container is made
     * visible as soon as a helper is created.
     */
    private SJTVideoTutorialHelper(QuestionFlowActivity context) {
        this.context = context;
        overlayScreenContainer = context.getTutorialViewContainer();
        overlayScreenContainer.setVisibility(View.VISIBLE);
    }

    public static SJTVideoTutorialHelper getSjtmcqOverlayDialog(QuestionFlowActivity context) {
        return new SJTVideoTutorialHelper(context);
    }

    private final QuestionFlowActivity context;
    private final RelativeLayout overlayScreenContainer;

    /**
     * Bundle from the latest initTutorial call; each screen reads EXTRA_VIEW_RECT_1 from it.
     */
    private Bundle args;
    private TextView tutorialMessage;
    private AnswerSubmitButtonView submitButtonView;
    private TextView skipBtn;
    private ImageView clickImage;
    /**
     * Parsed in initTutorial; the skip and submit listeners dereference it to report the question
     * type.
     */
    private Question question;

    /**
     * Ends the tutorial with the skip flag set to true.
     */
    private View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            context.finishTutorial(TutorialUtil.getFinishBundle(true, question.getQuestionType()));
        }
    };

    /**
     * Records each mark first, then re-checks all marks, so the decision always sees the latest
     * pick.
     */
    private AnswerGroupSJT.BestWorstAnswerListener bestWorstAnswerListener
            = new AnswerGroupSJT.BestWorstAnswerListener() {
        @Override
        public void onAnswerSelected(String choiceId, int bestWorst) {
            bestWorstAnswerMap.put(choiceId, bestWorst);
            handleAnswerViewClick();
        }
    };

    /**
     * Counts marks across every stored choice and writes the matching choice id into answerMap as
     * it goes. For example, {a:1, b:2} gives best 1 and worst 1, so screen D starts, while {a:1,
     * b:1, c:2} gives best 2 and the flow stays on the current screen. When two choices share a
     * mark, answerMap keeps the later one in iteration order.
     */
    private void handleAnswerViewClick() {
        int best = 0;
        int worst = 0;
        // 1 marks the best choice, 2 the worst
        for (int j = 0; j < bestWorstAnswerMap.size(); j++) {
            switch (bestWorstAnswerMap.getValue(j)) {
                case 1:
                    best++;
                    answerMap.put("best",
                            bestWorstAnswerMap.getKey(j));
                    break;
                case 2:
                    worst++;
                    answerMap.put("worst",
                            bestWorstAnswerMap.getKey(j));
                    break;
                default:
                    break;
            }
        }

        // Advances only with exactly one best and one worst; the cast assumes the tagged fragment
        // is an SJT_VideoTypeFragment.
        if (best == 1 && worst == 1) {
            ((SJT_VideoTypeFragment) context.getFragmentManager().findFragmentByTag(CommonUtils.findString("tutorial_fragment_tag", R.string.tutorial_fragment_tag))).
                    startScreenD(bestWorstAnswerMap, answerMap);
        }
    }


    /**
     * Clears the container first so a repeated call does not stack views from an earlier step. The
     * skip button is attached on every screen, while the hint image and message are only created
     * here and attached by whichever screen uses them.
     */
    public void initTutorial(Bundle args) {
        this.args = args;
        overlayScreenContainer.removeAllViews();
        question = args.getParcelable("EXTRA_QUESTION_OBJECT");

        skipBtn = new TextView(context);
        skipBtn.setBackgroundResource(R.drawable.shape_next_btn);
        skipBtn.setText(CommonUtils.findString("skip_btn_txt", R.string.skip_btn_txt));
        skipBtn.setTextSize(14);
        skipBtn.setTextColor(context.getResources().getColor(R.color.white_full));
        skipBtn.setGravity(Gravity.CENTER);
        skipBtn.setOnClickListener(skipListener);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        // Adds the status bar height so the skip button sits below the status bar rather than
        // under it.
        params.topMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin)
                + ViewUtil.getStatusBarHeight(context);
        params.rightMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        params.bottomMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        overlayScreenContainer.addView(skipBtn, params);

        clickImage = new ImageView(context);
        // The id lets the message view be placed BELOW the hint image in screens A and B.
        clickImage.setId(R.id.tutorial_click_image);
        clickImage.setBackgroundResource(R.drawable.touch_animation);
        clickImage.setClickable(false);
        tutorialMessage = new TextView(context);
        tutorialMessage.setTextColor(context.getResources().getColor(R.color.white_full));
        tutorialMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        tutorialMessage.setPadding((int) context.getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin)
        );

        // 0 to 3 pick screens A to D and any other value falls back to C. A missing key reads as 0
        // through Bundle.getInt, which means screen A.
        int screenType = args.getInt("EXTRA_SCREEN_TYPE");
        switch (screenType) {
            case 0:
                screenA();
                break;
            case 1:
                screenB();
                break;
            case 2:
                screenC();
                break;
            case 3:
                screenD();
                break;
            default:
                screenC();
                break;
        }
    }


    /**
     * The rectangle marks the video area; the play icon goes at its top-left corner, and tapping
     * it clears the overlay and asks the fragment to start screen B.
     */
    public void screenA() {
        Rect rect = args.getParcelable("EXTRA_VIEW_RECT_1");
        if (question.getQuestionType() == 189 && rect != null) {
            ImageView playImage = new ImageView(context);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = rect.top;
            params.leftMargin = rect.left;
            playImage.setImageResource(R.drawable.ic_play);
            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overlayScreenContainer.removeAllViews();
                    ((SJT_VideoTypeFragment) context.getFragmentManager().
                            findFragmentByTag(CommonUtils.findString("tutorial_fragment_tag", R.string.tutorial_fragment_tag))).
                            startScreenB();
                }
            });
            overlayScreenContainer.addView(playImage, params);

            ((AnimationDrawable) clickImage.getBackground()).start();
            params =
                    new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Puts the hint at the rectangle's vertical midpoint, centred across the container:
            // with top 400 and height 120 the margin is 400 + 60 = 460.
            params.topMargin = rect.top + rect.height() / 2;
            clickImage.setLayoutParams(params);
            overlayScreenContainer.addView(clickImage);

            tutorialMessage.setText(CommonUtils.findString("bio_video_play_text", R.string.bio_video_play_text));
            params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, clickImage.getId());
            overlayScreenContainer.addView(tutorialMessage, params);
        } else {
            screenC();
        }
    }

    /**
     * Same layout as screen A but with a volume icon whose tap leads to screen C, and the hint is
     * aligned to the rectangle's left edge instead of centred.
     */
    private void screenB() {
        Rect rect = args.getParcelable("EXTRA_VIEW_RECT_1");
        if (question.getQuestionType() == 189 && rect != null) {
            ImageView volumeImage = new ImageView(context);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = rect.top;
            params.leftMargin = rect.left;
            volumeImage.setImageResource(R.drawable.ic_volume);
            volumeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overlayScreenContainer.removeAllViews();
                    ((SJT_VideoTypeFragment) context.getFragmentManager().
                            findFragmentByTag(CommonUtils.findString("tutorial_fragment_tag", R.string.tutorial_fragment_tag))).
                            startScreenC();
                }
            });
            overlayScreenContainer.addView(volumeImage, params);

            ((AnimationDrawable) clickImage.getBackground()).start();
            params =
                    new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = rect.top + rect.height() / 2;
            params.leftMargin = rect.left;
            clickImage.setLayoutParams(params);
            overlayScreenContainer.addView(clickImage);

            tutorialMessage.setText(CommonUtils.findString("sjt_anim_volume_tut_string", R.string.sjt_anim_volume_tut_string));
            params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, clickImage.getId());
            overlayScreenContainer.addView(tutorialMessage, params);
        } else {
            screenC();
        }
    }

    /**
     * Builds the best/worst answer group wired to bestWorstAnswerListener and places it at the
     * rectangle's position and width with its natural height. If either the rectangle or the group
     * is missing, only the skip button stays on screen.
     */
    public void screenC() {
        Rect rect = args.getParcelable("EXTRA_VIEW_RECT_1");
        AnswerGroupSJT answerView =
                TutorialUtil.getSJTOptionViews(context, question, bestWorstAnswerListener);
        if (rect != null && answerView != null) {
            // The id is what lets the message be laid out BELOW the answer group.
            answerView.setId(R.id.tutorial_answer_group);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(rect.width(), RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = rect.top;
            params.leftMargin = rect.left;
            overlayScreenContainer.addView(answerView, params);

            params =
                    new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, answerView.getId());
            tutorialMessage.setText(CommonUtils.findString("sjt_mcq_message", R.string.sjt_mcq_message));
            tutorialMessage.setLayoutParams(params);
            overlayScreenContainer.addView(tutorialMessage);
        }
    }

    /**
     * Builds a submit button themed with AnswerSubmitViewStyle over the application context and
     * put into button state 1. Tapping it ends the tutorial with the skip flag false, and a
     * ClassCastException from that call is only logged.
     */
    public void screenD() {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context.getApplicationContext(),
                R.style.AnswerSubmitViewStyle);
        Rect rect = args.getParcelable("EXTRA_VIEW_RECT_1");

        submitButtonView = new AnswerSubmitButtonView(wrapper);
        submitButtonView.setId(R.id.tutorial_submit_btn);
        submitButtonView.setButtonState(1);
        submitButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    context.finishTutorial(TutorialUtil.getFinishBundle(false, question.getQuestionType()));
                } catch (ClassCastException e) {
                    AMLog.e(e);
                }
            }
        });

        // Without a rectangle, the submit button, hint and message are never attached.
        if (rect != null) {
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(rect.width(), rect.height());
            params.topMargin = rect.top;
            params.leftMargin = rect.left;
            submitButtonView.setLayoutParams(params);
            overlayScreenContainer.addView(submitButtonView);

            overlayScreenContainer.addView(clickImage);
            params =
                    new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // For a boolean rule such as CENTER_HORIZONTAL, any non-zero subject simply means
            // true, so the hint centres in the container rather than on the button.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, submitButtonView.getId());
            // Lifts the hint above the button by the margin_40 dimension, and the 180-degree
            // rotation flips the animation upside down.
            params.topMargin = rect.top - (int) context.getResources().getDimension(R.dimen.margin_40);
            clickImage.setRotation(180);
            ((AnimationDrawable) clickImage.getBackground()).start();
            clickImage.setLayoutParams(params);

            // The message is attached before its text and final layout params are set, which are
            // applied below.
            overlayScreenContainer.addView(tutorialMessage);
            params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Place the message above the click image and the submit button
            params.topMargin = rect.top - rect.height() / 2 - clickImage.getMeasuredHeight() - tutorialMessage.getMeasuredHeight()
                    - (int) context.getResources().getDimension(R.dimen.margin_62);
            // Example: with rect top 1500 and height 100, the margin is 1500 minus 50, minus both
            // measured heights, minus margin_62.
            tutorialMessage.setText(CommonUtils.findString("tutorial_sjt_proceed_msg", R.string.tutorial_sjt_proceed_msg));
            tutorialMessage.setLayoutParams(params);
        }
    }
}

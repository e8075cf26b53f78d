/*
 * Runs a two-step tutorial overlay for an image multiple-choice question on the activity's
 * tutorial container. initTutorial reads the question and two rectangles from the bundle, adds a
 * skip button, and shows a zoom button with an animated touch hint and a message at the second
 * rectangle. Tapping the zoom button opens an image zoom dialog, and when the dialog reports
 * dismissal the handler calls displayAnswerSelection, which swaps the zoom hint for an answer
 * group placed at the first rectangle. Checking or unchecking an answer changes the message, and
 * selecting an answer or tapping skip ends the tutorial through finishTutorial. initTutorial must
 * run first because it sets args, question, arrowImage and tutorialMessage, which every later step
 * uses.
 */
package com.norrolio.testamcatlib.tutorial;

import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.callbacks.AnswerCheckedCallback;
import com.norrolio.testamcatlib.callbacks.ZoomDialogDismissHandler;
import com.norrolio.testamcatlib.fragments.dialogs.ImageZoomDialogFragment;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerView;

public class ImageMCQTutorialHelper {
    /**
     * The activity supplies the overlay container, the fragment manager for the zoom dialog and
     * the finishTutorial target.
     */
    private QuestionFlowActivity context;
    /**
     * Every tutorial view is added to this container. It is cleared at the start of initTutorial.
     */
    private RelativeLayout overlayScreenContainer;
    private ImageButton zoomBtn;
    private TextView skipBtn;
    private ImageView arrowImage;
    private TextView tutorialMessage;
    private Question question;
    private Bundle args;
    /**
     * Registered on the zoom dialog in handleZoomClick. Its dismissal is the only way from the
     * zoom step to the answer step, apart from skipping.
     */
    private ZoomDialogDismissHandler zoomDismissHandler = new ZoomDialogDismissHandler() {
        @Override
        public void onZoomViewDismiss() {
            displayAnswerSelection();
        }

    };
    /**
     * Holds the frame animation running on arrowImage's background, so it can be stopped before
     * that background is replaced.
     */
    private AnimationDrawable animationDrawable;
    private AnswerGroup answerGroup;

    /**
     * Makes the overlay visible at construction, before initTutorial has added any views to it.
     */
    private ImageMCQTutorialHelper(QuestionFlowActivity context) {
        this.context = context;
        overlayScreenContainer = context.getTutorialViewContainer();
        overlayScreenContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new helper on every call. Nothing is cached, so each call also makes the container
     * visible again.
     */
    public static ImageMCQTutorialHelper getImageMCQOverlayDialog(QuestionFlowActivity context) {
        return new ImageMCQTutorialHelper(context);
    }

    /**
     * Requires a bundle carrying a parcelable under "EXTRA_QUESTION_OBJECT". Both listeners later
     * call methods on that question.
     */
    public void initTutorial(Bundle args) {
        this.args = args;
        // Clears views left by an earlier run, so a second initTutorial does not stack two skip
        // buttons.
        overlayScreenContainer.removeAllViews();
        question = args.getParcelable("EXTRA_QUESTION_OBJECT");
        skipBtn = new TextView(context);
        skipBtn.setBackgroundResource(R.drawable.shape_next_btn);
        skipBtn.setText(CommonUtils.findString("skip_btn_txt", R.string.skip_btn_txt));
        skipBtn.setTextSize(14);
        skipBtn.setTextColor(context.getResources().getColor(R.color.white_full));
        skipBtn.setGravity(Gravity.CENTER);
        skipBtn.setOnClickListener(skipListener);
        RelativeLayout.LayoutParams skipBtnLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        skipBtnLayoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        // Adds the status bar height so the button sits below it. For example, a 16 px margin and
        // a 24 px status bar give a 40 px top margin.
        skipBtnLayoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin) + ViewUtil.getStatusBarHeight(context);
        skipBtnLayoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        skipBtnLayoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        overlayScreenContainer.addView(skipBtn, skipBtnLayoutParams);
        // These two views are created once and reused by both steps. Each step re-adds them with
        // new layout params.
        arrowImage = new ImageView(context);
        tutorialMessage = new TextView(context);
        displayZoomTutorial();
    }


    /**
     * Everything is placed only when "EXTRA_VIEW_RECT_2" is present. Without it the button is
     * built but never added, and only the skip button is shown.
     */
    private void displayZoomTutorial() {
        Rect givenRectZoom = args.getParcelable("EXTRA_VIEW_RECT_2");
        zoomBtn= new ImageButton(context);
        zoomBtn.setImageResource(R.drawable.ic_zoom);
        zoomBtn.setBackgroundResource(android.R.color.transparent);
        zoomBtn.setPadding(0, (int) context.getResources().getDimension(R.dimen.margin_12), (int) context.getResources().getDimension(R.dimen.margin_12), 0);
        // The id is needed so the arrow below can use a RelativeLayout BELOW rule that refers to
        // this button.
        zoomBtn.setId(R.id.imageButton_zoom_image_answer_tutorial);
        if (givenRectZoom != null) {
            zoomBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes option A's data string as the zoom target, using the question read in
                    // initTutorial.
                    handleZoomClick(question.getOptionA().getData());
                }
            });
            RelativeLayout.LayoutParams zoomButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // The rectangle's top-left corner becomes the button's margins, so the button lands at
            // that spot within the container.
            zoomButtonParams.topMargin = givenRectZoom.top;
            zoomButtonParams.leftMargin = givenRectZoom.left;
            zoomBtn.setLayoutParams(zoomButtonParams);
            overlayScreenContainer.addView(zoomBtn);
            // The id lets the message use a BELOW rule against the arrow.
            arrowImage.setId(R.id.tutorial_click_image);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.addRule(RelativeLayout.BELOW, zoomBtn.getId());
            // The arrow is shifted left by margin_10 and pulled up by margin_24. The negative top
            // margin makes it overlap the lower edge of the zoom button.
            layoutParams1.leftMargin = givenRectZoom.left - (int) context.getResources().getDimension(R.dimen.margin_10);
            layoutParams1.topMargin = -(int) context.getResources().getDimension(R.dimen.margin_24);
            arrowImage.setBackgroundResource(R.drawable.touch_animation);
            // getBackground returns the drawable inflated from touch_animation. The cast only
            // succeeds if that resource is a frame animation.
            animationDrawable = (AnimationDrawable) arrowImage.getBackground();
            animationDrawable.start();
            overlayScreenContainer.addView(arrowImage, layoutParams1);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.BELOW, arrowImage.getId());
            textParams.leftMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
            textParams.rightMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
            tutorialMessage.setTextColor(context.getResources().getColor(R.color.white_full));
            tutorialMessage.setText(CommonUtils.findString("tutorial_image_mcq_zoom_msg", R.string.tutorial_image_mcq_zoom_msg));
            tutorialMessage.setGravity(Gravity.CENTER_HORIZONTAL);
            tutorialMessage.setPadding((int) context.getResources().getDimension(R.dimen.activity_horizontal_margin), (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin), (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin), (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin));
            overlayScreenContainer.addView(tutorialMessage, textParams);
        }
    }

    /**
     * Builds the dialog arguments, attaches the dismiss callback and shows the dialog through the
     * activity's fragment manager under a fixed tag.
     */
    private void handleZoomClick(String value) {
        Bundle zoomParams = new Bundle();
        zoomParams.putString("EXTRA_IMAGE_ZOOM_TARGET", value);
        zoomParams.putBoolean("load_image_from_assets", true);
        zoomParams.putBoolean("is_zoom_tutorial", true);
        ImageZoomDialogFragment imageZoomDialogFragment = ImageZoomDialogFragment.newInstance(zoomParams);
        // The callback is set before show so that dismissal can advance the tutorial.
        imageZoomDialogFragment.setZoomDismissCallBack(zoomDismissHandler);
        imageZoomDialogFragment.show(context.getFragmentManager(), "ImageZoomDialogFragment");
    }

    /**
     * Called from the zoom dismiss handler. It relies on the animation that displayZoomTutorial
     * started, which it stops before swapping the background.
     */
    private void displayAnswerSelection() {
        // Detaching these views lets arrowImage and tutorialMessage be added again below. addView
        // throws if a child already has a parent.
        overlayScreenContainer.removeView(zoomBtn);
        overlayScreenContainer.removeView(arrowImage);
        overlayScreenContainer.removeView(tutorialMessage);
        answerGroup = TutorialUtil.getImageOnlyOptionViews(context, question, answerCheckedCallback, answerSelectListener, null);
        Rect givenRect = args.getParcelable("EXTRA_VIEW_RECT_1");

        if (givenRect != null && answerGroup != null) {
            // If the group is already a child of the container it is removed first, so the addView
            // below is not given a view that already has a parent.
            overlayScreenContainer.removeView(answerGroup);
            // The group takes the rectangle's exact size and position. For example, a rect of (0,
            // 400, 1080, 1000) gives 1080×600 at top 400, left 0.
            RelativeLayout.LayoutParams answerLayoutParam = new RelativeLayout.LayoutParams(givenRect.width(), givenRect.height());
            answerGroup.setId(R.id.tutorial_answer_group);
            answerLayoutParam.topMargin = givenRect.top;
            answerLayoutParam.leftMargin = givenRect.left;
            overlayScreenContainer.addView(answerGroup, answerLayoutParam);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowImage.setId(R.id.tutorial_click_image);
        // The old animation is stopped and the background reset, so the hint restarts from a
        // freshly inflated drawable.
        animationDrawable.stop();
        arrowImage.setBackgroundResource(R.drawable.touch_animation);
        animationDrawable = (AnimationDrawable) arrowImage.getBackground();
        animationDrawable.start();
        // The arrow is aligned to the group's right edge and placed below it, then the negative
        // top margin lifts it onto the group's bottom-right corner.
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, answerGroup.getId());
        layoutParams.addRule(RelativeLayout.BELOW, answerGroup.getId());
        // The unary minus binds before the multiply. A margin of 16.5 gives (int) 16, then -16 × 2
        // = -32.
        layoutParams.topMargin = -(int) context.getResources().getDimension(R.dimen.activity_horizontal_margin) * 2;
        layoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        overlayScreenContainer.addView(arrowImage, layoutParams);
        tutorialMessage.setTextColor(context.getResources().getColor(R.color.white_full));
        tutorialMessage.setText(CommonUtils.findString("simple_mcq_unselected_message", R.string.simple_mcq_unselected_message));
        tutorialMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.BELOW, arrowImage.getId());
        tutorialMessage.setPadding((int) context.getResources().getDimension(R.dimen.activity_horizontal_margin), (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin), (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin), (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin));
        overlayScreenContainer.addView(tutorialMessage, textParams);
    }

    /**
     * Field initializers run before the constructor body, so this listener exists by the time
     * initTutorial attaches it. The true flag marks the exit as a skip.
     */
    private View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            context.finishTutorial(TutorialUtil.getFinishBundle(true, question.getQuestionType()));
        }
    };

    /**
     * Switches the message between the selected and unselected texts as an answer is toggled.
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
            context.finishTutorial(TutorialUtil.getFinishBundle(false, question.getQuestionType()));
        }

        @Override
        public void onNoneSelected() {

        }
    };


}

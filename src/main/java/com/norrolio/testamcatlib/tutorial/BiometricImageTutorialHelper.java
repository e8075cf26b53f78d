/*
 * Builds a step-by-step tutorial overlay for a biometric image question inside the activity's
 * tutorial container. The flow is: the user taps the image area, which moves the pointer to the
 * tap, shows a SingleButtonView and points the animated hand at it. Selecting that view's answer
 * hides the pointer, moves the hand under the submit button and enables it. Clearing the selection
 * shows the pointer again and disables submit. Skip and submit both end the tutorial through the
 * activity's finishTutorial. Create instances with getBiometricOverlayDialog, then call
 * initTutorial; the listeners read fields that only initTutorial fills.
 */
package com.norrolio.testamcatlib.tutorial;

import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.SingleButtonView;

public class BiometricImageTutorialHelper
{

    /**
     * The activity supplies the tutorial container and receives finishTutorial; every exit from
     * the tutorial goes back through it.
     */
    private final QuestionFlowActivity context;
    private RelativeLayout overlayScreenContainer;
    private TextView skipBtn;
    private Bundle args;
    private ImageView imagePointer;
    private RelativeLayout imageContainer;
    private AnswerSubmitButtonView submitButtonView;
    private ImageView clickImage;
    private SingleButtonView showAllGoodView;
    private TextView tutorialMessage;
    /**
     * Filled from EXTRA_QUESTION_OBJECT in initTutorial; the skip and submit listeners read its
     * question type, so they assume initTutorial has run.
     */
    private Question question;
    /**
     * Skipping passes true to getFinishBundle and submitting passes false; apart from that flag
     * the two exit paths are the same.
     */
    private View.OnClickListener skipListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            context.finishTutorial(TutorialUtil.getFinishBundle(true,question.getQuestionType()));
        }
    };
    
    private View.OnClickListener submitListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                context.finishTutorial(TutorialUtil.getFinishBundle(false,question.getQuestionType()));
            }catch (ClassCastException e)
            {
                // A ClassCastException raised while building or delivering the finish bundle is
                // logged and swallowed, and the overlay is left as it is.
                AMLog.e(e);
            }
            
        }
    };
    /**
     * Acts only on ACTION_UP, so the pointer lands where the finger lifts. x and y are relative to
     * imageContainer, which also holds the pointer.
     */
    private View.OnTouchListener imageTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                float x = event.getX();
                float y = event.getY();
                tutorialMessage.setText(CommonUtils.findString("biometric_tut_proceed_message",R.string.biometric_tut_proceed_message));
                TutorialUtil.movePointer(imagePointer,x,y);
                // Detaching the listener makes this a one-shot step: later taps on the image are
                // no longer handled here.
                imageContainer.setOnTouchListener(null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW,showAllGoodView.getId());
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT,showAllGoodView.getId());
                // The negative top margin pulls the hand up over the lower edge of
                // showAllGoodView, and rightMargin shifts it in from that view's right edge. For
                // example, a margin_32 of 64 px gives a 64 px overlap and a 64 px inset.
                layoutParams.topMargin = (int)-context.getResources().getDimension(R.dimen.margin_32);
                layoutParams.rightMargin = (int)context.getResources().getDimension(R.dimen.margin_32);
                clickImage.setLayoutParams(layoutParams);
                // This second setText replaces the proceed text set a few lines above, so the
                // no-error prompt is what stays on screen.
                tutorialMessage.setText(CommonUtils.findString("biometric_tut_no_error_message",R.string.biometric_tut_no_error_message));
                showAllGoodView.setVisibility(View.VISIBLE);
            }
            
            // Returning true for every action, including ACTION_DOWN, is what makes Android
            // deliver the later ACTION_UP to this listener.
            return true;
        }
    };

    /**
     * Attached to showAllGoodView. Selecting its answer advances to the submit step, and clearing
     * the selection steps back.
     */
    private AnswerView.AnswerSelectListener answerListener = new AnswerView.AnswerSelectListener()
    {
        @Override
        public void onAnswerSelected(String answerId, String answerText)
        {
            clickImage.setVisibility(View.GONE);
            if (imagePointer != null)
                imagePointer.setVisibility(View.GONE);
            tutorialMessage.setText(CommonUtils.findString("biometric_tut_proceed_message",R.string.biometric_tut_proceed_message));
            // Re-anchors the hand centred below the submit button, overlapping it by margin_24
            // through the negative top margin.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW,submitButtonView.getId());
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,submitButtonView.getId());
            layoutParams.topMargin = (int)-context.getResources().getDimension(R.dimen.margin_24);
            layoutParams.rightMargin = (int)context.getResources().getDimension(R.dimen.margin_32);
            clickImage.setLayoutParams(layoutParams);
            clickImage.setVisibility(View.VISIBLE);
            // Hiding showAllGoodView leaves the submit button as the only target on screen.
            showAllGoodView.setVisibility(View.GONE);
            // 1 enables the submit button
            submitButtonView.setButtonState(1);
        }
    
        @Override
        public void onNoneSelected()
        {
            // Brings back the pointer that was hidden when the answer was selected.
            imagePointer.setVisibility(View.VISIBLE);
            // -1 disables the submit button
            submitButtonView.setButtonState(-1);
        }
    };
    
    /**
     * Private; instances come from getBiometricOverlayDialog. The container is made visible here,
     * before initTutorial fills it.
     */
    private BiometricImageTutorialHelper(QuestionFlowActivity context)
    {
        this.context = context;
        overlayScreenContainer = context.getTutorialViewContainer();
        overlayScreenContainer.setVisibility(View.VISIBLE);
    }
    
    /**
     * Rebuilds the overlay from args. EXTRA_QUESTION_OBJECT must hold a Question, and
     * EXTRA_VIEW_RECT_1..3 give the screen rects for the image, the submit button and
     * showAllGoodView. If any rect is missing, only the skip button is added, and clickImage,
     * tutorialMessage and showAllGoodView stay unset.
     */
    public void initTutorial(Bundle args)
    {
        this.args = args;
        // Clearing first keeps a repeated call from stacking a second set of views.
        overlayScreenContainer.removeAllViews();
        skipBtn = new TextView(context);
        skipBtn.setBackgroundResource(R.drawable.shape_next_btn);
        skipBtn.setText(CommonUtils.findString("skip_btn_txt",R.string.skip_btn_txt));
        skipBtn.setTextSize(14);
        skipBtn.setTextColor(context.getResources().getColor(R.color.white_full));
        skipBtn.setGravity(Gravity.CENTER);
        skipBtn.setOnClickListener(skipListener);
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        layoutParams.leftMargin = (int)context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        // The status bar height is added so the button sits below the bar. For example, a 16 px
        // margin plus a 24 px bar places it 40 px from the top.
        layoutParams.topMargin = (int)context.getResources().getDimension(R.dimen.activity_horizontal_margin) +
                ViewUtil.getStatusBarHeight(context);
        layoutParams.rightMargin = (int)context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        layoutParams.bottomMargin = (int)context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        
        overlayScreenContainer.addView(skipBtn,layoutParams);
        Rect viewRect1 = args.getParcelable("EXTRA_VIEW_RECT_1");
        Rect viewRect2 = args.getParcelable("EXTRA_VIEW_RECT_2");
        Rect viewRect3 = args.getParcelable("EXTRA_VIEW_RECT_3");

        question = args.getParcelable("EXTRA_QUESTION_OBJECT");
        
        
        imageContainer = new RelativeLayout(context);
        // Added into imageContainer further down, so its position shares the coordinate space of
        // the touch events on the image.
        imagePointer = new ImageButton(context);
        imagePointer.setVisibility(View.GONE);
        imagePointer.setBackgroundResource(R.drawable.ic_arrow_pointer);
        
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
                context, R.style.AnswerSubmitViewStyle);
        // The themed context lets the submit view pick up its attributes from
        // AnswerSubmitViewStyle.
        submitButtonView = new AnswerSubmitButtonView(contextThemeWrapper);
        submitButtonView.setOnClickListener(submitListener);
        // The anchor that answerListener's BELOW and CENTER_HORIZONTAL rules use to place the
        // hand.
        submitButtonView.setId(R.id.tutorial_submit_btn);
        
        
        if (viewRect1 != null && viewRect2 != null && viewRect3 != null) {
            imageContainer.setId(R.id.tutorial_answer_group);
            imageContainer.setBackground(TutorialUtil.getImage(context, question.getBioMetricData().getData()));
            
            // Each rect becomes an absolute size plus top and left margins. For example, Rect(20,
            // 300, 700, 900) yields a 680 x 600 view at left 20, top 300.
            layoutParams = new RelativeLayout.LayoutParams(viewRect1.width(), viewRect1.height());
            layoutParams.topMargin = viewRect1.top;
            layoutParams.leftMargin = viewRect1.left;
            overlayScreenContainer.addView(imageContainer,layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(viewRect2.width(), viewRect2.height());
            layoutParams.topMargin = viewRect2.top;
            layoutParams.leftMargin = viewRect2.left;
            overlayScreenContainer.addView(submitButtonView,layoutParams);
            
            clickImage = new ImageView(context);
            clickImage.setId(R.id.tutorial_click_image);
            clickImage.setBackgroundResource(R.drawable.touch_animation);
            // The cast holds only if touch_animation is an animation-list drawable. Starting it
            // here keeps the hand animating for the whole tutorial.
            AnimationDrawable mCheckMarkAnimation = (AnimationDrawable) clickImage.getBackground();
            mCheckMarkAnimation.start();
            
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Anchors the hand to the image's top-left corner, then offsets it: top by half the
            // rect width, left by half its height. A 680 x 600 rect gives top 340, left 300.
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, imageContainer.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, imageContainer.getId());
            layoutParams.topMargin = viewRect1.width()/2;
            layoutParams.leftMargin = viewRect1.height()/2;
            
            clickImage.setLayoutParams(layoutParams);
            
            tutorialMessage = new TextView(context);
            tutorialMessage.setTextColor(context.getResources().getColor(R.color.white_full));
            tutorialMessage.setText(CommonUtils.findString("biometric_tut_message",R.string
                    .biometric_tut_message));
            tutorialMessage.setGravity(Gravity.CENTER_HORIZONTAL);
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW,imageContainer.getId());
            tutorialMessage.setPadding((int)context.getResources().getDimension(R.dimen.activity_horizontal_margin)
                    , (int)context.getResources().getDimension(R.dimen.activity_horizontal_margin),
                    (int)context.getResources().getDimension(R.dimen.activity_horizontal_margin),
                    (int)context.getResources().getDimension(R.dimen.activity_horizontal_margin));
            tutorialMessage.setLayoutParams(layoutParams);
    
            // addView without params uses the LayoutParams already set on the view.
            overlayScreenContainer.addView(tutorialMessage);
            imageContainer.addView(imagePointer);
            // The listener sits on the container, so a tap anywhere in the image area counts.
            imageContainer.setOnTouchListener(imageTouchListener);

            showAllGoodView = new SingleButtonView(context);
            layoutParams = new RelativeLayout.LayoutParams(viewRect3.width(), viewRect3.height());
            layoutParams.topMargin = viewRect3.top;
            layoutParams.leftMargin = viewRect3.left;
            showAllGoodView.setLayoutParams(layoutParams);
            // Hidden until the first tap on the image reveals it.
            showAllGoodView.setVisibility(View.GONE);
            overlayScreenContainer.addView(showAllGoodView,layoutParams);
            showAllGoodView.setId(R.id.tutorial_show_all_good_btn);
            showAllGoodView.setAnswerListener(answerListener);
            // Added last, so it is drawn above the other overlay children.
            overlayScreenContainer.addView(clickImage);
        }
        
    }

    /**
     * Factory; the caller must call initTutorial on the result before any of its views are shown
     * or tapped.
     */
    public static BiometricImageTutorialHelper getBiometricOverlayDialog(QuestionFlowActivity context)
    {
        return new BiometricImageTutorialHelper(context);
    }
}

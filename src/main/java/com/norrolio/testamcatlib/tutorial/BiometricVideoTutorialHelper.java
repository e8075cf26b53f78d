/*
 * Builds one screen of a multi-screen video-capture tutorial overlay, chosen by EXTRA_SCREEN_TYPE.
 * initTutorial clears the container, looks up the tutorial fragment, and creates the skip button,
 * the animated hand, the capture button and the message; one screen method then places the
 * screen's own views. Screen 0 shows a play button whose tap starts playback through the fragment
 * and reveals the capture button. Capturing hides that button, calls the fragment, and requests
 * screen 1 from screen 0 or screen 3 from screen 2. Screen 1 shows a cross button that clears the
 * image and requests screen 2. Screen 3 shows an enabled submit button that finishes the tutorial,
 * as skip does.
 */
package com.norrolio.testamcatlib.tutorial;

import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.callbacks.BiometricVideoCallback;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.SingleButtonView;

public class BiometricVideoTutorialHelper
{
    private final QuestionFlowActivity context;
    private RelativeLayout overlayScreenContainer;
    private TextView skipBtn;
    private ImageView btnPlay;
    private Bundle args;
    /**
     * Found by tag in initTutorial; playback, capture, clearing and moving to another screen are
     * all delegated to it.
     */
    private BiometricVideoCallback parentFragment;
    private ImageView clickImage;
    private SingleButtonView captureBtn;
    private TextView tutorialMessage;
    private ImageButton crossBtn;
    private Question question;


    /**
     * Passes true to getFinishBundle, while submitListener passes false.
     */
    private View.OnClickListener skipListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            context.finishTutorial(TutorialUtil.getFinishBundle(true,question.getQuestionType()));
        }
    };

    /**
     * Used only on screen 0. The play button is hidden before the try, so it stays hidden even
     * when the calls inside fail.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            btnPlay.setVisibility(View.GONE);
            try
            {
                // After the fragment starts playback, the capture button appears and the hand
                // moves under it, overlapping it by margin_32 through the negative top margin.
                parentFragment.tutorialPlayClicked();
                captureBtn.setVisibility(View.VISIBLE);
                tutorialMessage.setText(CommonUtils.findString("bio_video_capture_frame", R.string.bio_video_capture_frame));

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, captureBtn.getId());
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.topMargin = -(int) context.getResources().getDimension(R.dimen.margin_32);
                clickImage.setLayoutParams(layoutParams);

            }catch (ClassCastException e)
            {
                // A ClassCastException from the calls above is logged and swallowed, leaving any
                // later steps undone.
                AMLog.e(e);
            }
        }


    } ;

    /**
     * Wired to captureBtn on every screen, but the button is only added on screens 0 and 2.
     */
    private View.OnClickListener captureListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            captureBtn.setVisibility(View.GONE);
            parentFragment.tutorialCaptureClicked();

            // Screen types: 0 = play, 1 = clear frame, 2 = capture, 3 = proceed
            if (args.getInt("EXTRA_SCREEN_TYPE") == 0)
            {
                parentFragment.tutorialBeginScreen(1);

            }else if(args.getInt("EXTRA_SCREEN_TYPE") == 2)
            {
                // For screen types 1 and 3, only the hide and tutorialCaptureClicked above run,
                // and no next screen is requested.
                parentFragment.tutorialBeginScreen(3);
            }


        }
    };

    /**
     * Screen 1: the cross hides itself, has the fragment clear the image, then requests the
     * capture screen (2).
     */
    private View.OnClickListener crossClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            crossBtn.setVisibility(View.GONE);
            parentFragment.tutorialClearImage();
            parentFragment.tutorialBeginScreen(2);
        }
    };

    /**
     * Exits the same way as skip, but passes false to getFinishBundle.
     */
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
                AMLog.e(e);
            }

        }
    };
    /**
     * Private; instances come from getBiometricVideoOverlayDialog. The container is shown before
     * initTutorial fills it.
     */
    private BiometricVideoTutorialHelper(QuestionFlowActivity context)
    {
        this.context = context;
        overlayScreenContainer = context.getTutorialViewContainer();
        overlayScreenContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Expects a Question under EXTRA_QUESTION_OBJECT and a screen type under EXTRA_SCREEN_TYPE.
     * Shared views are created before the switch, so each screen method only positions them.
     */
    public void initTutorial(Bundle args)
    {
        this.args = args;

        question = args.getParcelable("EXTRA_QUESTION_OBJECT");
        // Clearing first means each call shows exactly one screen rather than stacking onto the
        // previous one.
        overlayScreenContainer.removeAllViews();

        // The cast throws ClassCastException here if the fragment under tutorial_fragment_tag does
        // not implement BiometricVideoCallback. If no fragment is found, parentFragment becomes
        // null.
        parentFragment = (BiometricVideoCallback) context.getFragmentManager()
                .findFragmentByTag(CommonUtils.findString("tutorial_fragment_tag", R.string.tutorial_fragment_tag));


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
        layoutParams.topMargin = (int)context.getResources().getDimension(R.dimen.activity_horizontal_margin) +
                ViewUtil.getStatusBarHeight(context);


        layoutParams.rightMargin = (int)context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        layoutParams.bottomMargin = (int)context.getResources().getDimension(R.dimen.activity_horizontal_margin);

        overlayScreenContainer.addView(skipBtn, layoutParams);



        // The cast holds only if touch_animation is an animation-list drawable; the animation runs
        // from creation.
        clickImage = new ImageView(context);
        clickImage.setId(R.id.tutorial_click_image);
        clickImage.setBackgroundResource(R.drawable.touch_animation);
        AnimationDrawable mCheckMarkAnimation = (AnimationDrawable) clickImage.getBackground();
        mCheckMarkAnimation.start();


        // Built for every screen, but added only by screenA (hidden) and screenC (visible).
        captureBtn = new SingleButtonView(context);

        captureBtn.setViewText(CommonUtils.findString("click_to_capture",R.string.click_to_capture));
        captureBtn.setViewIcon(R.drawable.ic_camera);
        captureBtn.setOnClickListener(captureListener);
        // The anchor for the BELOW rules in playClickListener and screenC.
        captureBtn.setId(R.id.tutorial_capture_btn);

        tutorialMessage = new TextView(context);
        tutorialMessage.setTextColor(context.getResources().getColor(R.color.white_full));
        tutorialMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        tutorialMessage.setPadding((int)context.getResources().getDimension(R.dimen.activity_horizontal_margin)
                , (int)context.getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int)context.getResources().getDimension(R.dimen.activity_horizontal_margin), (int)context.getResources
                        ().getDimension(R.dimen.activity_horizontal_margin) );


        // Bundle.getInt returns 0 for a missing key, so an absent type selects screenA. A value
        // outside 0..3 leaves only the skip button.
        switch (args.getInt("EXTRA_SCREEN_TYPE"))
        {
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
        }




    }

    /**
     * Both rects are required: rect 1 holds the play button and rect 2 the capture button's slot.
     * Without both, only the skip button appears.
     */
    public void screenA()
    {
        Rect viewRect1 = args.getParcelable("EXTRA_VIEW_RECT_1");
        Rect viewRect2 = args.getParcelable("EXTRA_VIEW_RECT_2");



        if (viewRect1 != null && viewRect2 != null)
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewRect1.width(), viewRect1.height());
            layoutParams.topMargin = viewRect1.top;
            layoutParams.leftMargin = viewRect1.left;
            btnPlay = new ImageView(context);
            btnPlay.setImageResource(R.drawable.small_icon_play);
            btnPlay.setOnClickListener(playClickListener);
            overlayScreenContainer.addView(btnPlay, layoutParams);


            layoutParams = new RelativeLayout.LayoutParams(viewRect2.width(), viewRect2.height());
            layoutParams.topMargin = viewRect2.top;
            layoutParams.leftMargin = viewRect2.left;

            // Added already hidden, so the play click only has to make it visible.
            captureBtn.setVisibility(View.GONE);
            overlayScreenContainer.addView(captureBtn, layoutParams);


            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // RelativeLayout resolves this id at layout time, so clickImage can be added after the
            // message.
            layoutParams.addRule(RelativeLayout.BELOW, clickImage.getId());
            tutorialMessage.setText(CommonUtils.findString("bio_video_play_text", R.string.bio_video_play_text));

            overlayScreenContainer.addView(tutorialMessage, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The hand sits margin_6 below the play button's top edge. For example, a top of 400
            // and 12 px gives 412.
            layoutParams.topMargin = (int) (viewRect1.top + context.getResources().getDimension(R.dimen.margin_6));
            layoutParams.leftMargin = viewRect1.left;

            overlayScreenContainer.addView(clickImage, layoutParams);

        }
    }

    /**
     * Screen 1 needs only rect 1, where the cross button is placed.
     */
    private void screenB()
    {
        Rect viewRect1 = args.getParcelable("EXTRA_VIEW_RECT_1");


        if (viewRect1 != null)
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewRect1.width(), viewRect1.height());
            layoutParams.topMargin = viewRect1.top;
            layoutParams.leftMargin = viewRect1.left;
            crossBtn = new ImageButton(context);
            crossBtn.setImageResource(R.drawable.icon_cross_round);
            crossBtn.setOnClickListener(crossClickListener);
            overlayScreenContainer.addView(crossBtn, layoutParams);


            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, clickImage.getId());

            tutorialMessage.setText(CommonUtils.findString("bio_video_clear_frame", R.string.bio_video_clear_frame));

            overlayScreenContainer.addView(tutorialMessage, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = (int) (viewRect1.top + context.getResources().getDimension(R.dimen.margin_10));
            // Offsets the hand down and left of the cross. For example, left 50, top 400, with
            // margin_10 = 20 px and margin_5 = 10 px, puts it at left 40, top 420.
            layoutParams.leftMargin = (int) (viewRect1.left - context.getResources().getDimension(R.dimen.margin_5));

            overlayScreenContainer.addView(clickImage,layoutParams);

        }
    }

    /**
     * Screen 2 places the capture button, visible this time, at rect 1.
     */
    private void screenC()
    {
        Rect viewRect1 = args.getParcelable("EXTRA_VIEW_RECT_1");


        if (viewRect1 != null)
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewRect1.width(), viewRect1.height());
            layoutParams.topMargin = viewRect1.top;
            layoutParams.leftMargin = viewRect1.left;
            captureBtn.setVisibility(View.VISIBLE);
            overlayScreenContainer.addView(captureBtn, layoutParams);


            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, captureBtn.getId());
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, captureBtn.getId());

            // The negative margin pulls the hand up so it overlaps the bottom of the capture
            // button.
            layoutParams.topMargin = -(int)context.getResources().getDimension(R.dimen.margin_36);
            overlayScreenContainer.addView(clickImage, layoutParams);



            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The message sits below the hand, which itself hangs below the capture button.
            layoutParams.addRule(RelativeLayout.BELOW, clickImage.getId());

            tutorialMessage.setText(CommonUtils.findString("bio_video_capture_frame", R.string.bio_video_capture_frame));

            overlayScreenContainer.addView(tutorialMessage, layoutParams);
        }
    }


    /**
     * Screen 3: the submit view is always created, but it is added only when rect 1 is present.
     */
    private void screenD()
    {
        Rect viewRect1 = args.getParcelable("EXTRA_VIEW_RECT_1");
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context,
                R.style.AnswerSubmitViewStyle);
        AnswerSubmitButtonView submitButtonView = new AnswerSubmitButtonView(contextThemeWrapper);
        submitButtonView.setOnClickListener(submitListener);
        submitButtonView.setId(R.id.tutorial_submit_btn);
        if (viewRect1 != null)
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewRect1.width(), viewRect1.height());
            layoutParams.topMargin = viewRect1.top;
            layoutParams.leftMargin = viewRect1.left;
            overlayScreenContainer.addView(submitButtonView, layoutParams);
            // 1 enables the submit button
            submitButtonView.setButtonState(1);

            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, submitButtonView.getId());

            // Centres the hand horizontally and drops it margin_24 below the rect's top edge, over
            // the submit button.
            layoutParams.topMargin = (int)(viewRect1.top + context.getResources().getDimension(R.dimen.margin_24));
            clickImage.setLayoutParams(layoutParams);


            tutorialMessage.setText(CommonUtils.findString("bio_video_proceed", R.string.bio_video_proceed));

            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The proceed message is centred in the overlay instead of following the hand.
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            overlayScreenContainer.addView(tutorialMessage, layoutParams);

            // addView without params reuses the LayoutParams set on clickImage above.
            overlayScreenContainer.addView(clickImage);
        }
    }

    /**
     * Factory; initTutorial must be called on the result with a screen type to build any screen.
     */
    public static BiometricVideoTutorialHelper getBiometricVideoOverlayDialog(QuestionFlowActivity context)
    {
        return new BiometricVideoTutorialHelper(context);
    }

}

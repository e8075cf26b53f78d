/*
 * Drives a step-by-step tutorial overlay for a chat or call simulation question, drawn into a
 * container supplied by the hosting activity. initTutorial reads the question, a screen type and
 * on-screen rectangles from a Bundle, builds the widgets the steps share, and picks the first
 * step. Each step places a copy of a real control at its measured position, an animated touch or
 * swipe hint, a message and sometimes a next button, then moves on through a click or swipe
 * listener. Steps that change pages call switchScreen, which forwards the same args bundle to the
 * fragment on the new ViewPager page. The flags written into args before a switch are the ones
 * initTutorial reads to choose a branch.
 */
package com.norrolio.testamcatlib.tutorial;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.callbacks.AnswerCheckedCallback;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.callbacks.OnSwipeTouchListener;
import com.norrolio.testamcatlib.fragments.questiontype.ChatSimulationDatabaseSearchFragment;
import com.norrolio.testamcatlib.fragments.questiontype.ChatSimulationSopFragment;
import com.norrolio.testamcatlib.fragments.questiontype.ChatSimulationTalkFragment;
import com.norrolio.testamcatlib.model.ChatSimulationQuestion;
import com.norrolio.testamcatlib.model.ChatSopItem;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.CallLeftView;
import com.norrolio.testamcatlib.views.ChatLeftView;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.io.IOException;

/**
 * Built only through the static factory, since the constructor is private. One instance keeps the
 * shared widgets, the current hint animation and the args bundle across all the steps it runs.
 */
public class ChatSimulationTutorialHelper {

    /**
     * Page-switch codes read only by switchScreen, where they map to pager items 0, 1 and 2. They
     * are not the EXTRA_SCREEN_TYPE values read in initTutorial: screen type 1 is the SOP step,
     * while code 1 here switches to the chat page.
     */
    private static final int SWITCH_TO_SOP_SCREEN = 0;
    private static final int SWITCH_TO_CHAT_SCREEN = 1;
    private static final int SWITCH_TO_DATABASE_SCREEN = 2;

    /**
     * Supplies the overlay container, the ViewPager, resources and assets, and finishTutorial,
     * which both the skip and the finish buttons call.
     */
    private final QuestionFlowActivity context;

    /**
     * Made visible in the constructor. Every step adds its views to it and removes views from it,
     * so later steps must remove a shared view before adding it again.
     */
    private final RelativeLayout overlayScreenContainer;
    private TextView skipBtn;

    private TextView tutorialMessage;
    /**
     * Parceled from args in initTutorial. It supplies the client statement, the answer options and
     * the SOP items, and its question type goes into the finish bundle.
     */
    private ChatSimulationQuestion question;
    private ImageView clickImage;
    private ViewPager pager;
    private Button nextBtn;
    /**
     * Tracks the AnimationDrawable currently shown as clickImage's background. Each
     * setBackgroundResource call creates a new drawable, so this field is fetched again after
     * every swap, or stop and start would act on a stale animation.
     */
    private AnimationDrawable animationDrawable;
    /**
     * The same Bundle object passed to initTutorial. Steps write flags into it and then hand it to
     * pager fragments, so those writes are what the next initTutorial call sees.
     */
    private Bundle args;
    private AnswerGroup answerGroup;

    /**
     * Shows the overlay container at construction, before any tutorial content has been added.
     */
    private ChatSimulationTutorialHelper(QuestionFlowActivity context) {
        this.context = context;
        overlayScreenContainer = context.getTutorialViewContainer();
        overlayScreenContainer.setVisibility(View.VISIBLE);
    }

    public static ChatSimulationTutorialHelper getChatSimulationOverlayDialog(QuestionFlowActivity context) {
        return new ChatSimulationTutorialHelper(context);
    }

    /**
     * Clears the container first so views left from an earlier call do not pile up, then builds
     * the skip button, message, next button and hint image. Only the skip button is attached here;
     * each step attaches the other widgets with its own layout rules.
     */
    public void initTutorial(Bundle extras) {
        args = extras;
        overlayScreenContainer.removeAllViews();
        question = extras.getParcelable("EXTRA_QUESTION_OBJECT");
        skipBtn = new TextView(context);
        skipBtn.setTextSize(14);
        skipBtn.setBackgroundResource(R.drawable.shape_next_btn);
        skipBtn.setText(CommonUtils.findString("skip_btn_txt", R.string.skip_btn_txt));
        skipBtn.setTextColor(context.getResources().getColor(R.color.white_full));
        skipBtn.setGravity(Gravity.CENTER);
        // skipListener is a field initializer, so it is already set when the constructor finishes
        // and is not null here.
        skipBtn.setOnClickListener(skipListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        // Adds the status bar height so the button sits below the status bar. For example, a 16px
        // margin and a 24px status bar give a top margin of 40px.
        params.topMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin) + ViewUtil.getStatusBarHeight(context);
        params.rightMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        params.bottomMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        overlayScreenContainer.addView(skipBtn, params);
        // Given a fixed id so other overlay views can be positioned relative to it. It is not
        // added here because its placement differs in each step.
        tutorialMessage = new TextView(context);
        tutorialMessage.setTextColor(context.getResources().getColor(R.color.white_full));
        tutorialMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        tutorialMessage.setId(R.id.tutorial_message);
        tutorialMessage.setPadding((int) context.getResources().getDimension(R.dimen.activity_horizontal_margin), (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin), (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin), (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin));
        // The bottom-right layout set here applies until showDatabaseSearchMessage replaces it.
        // Only the steps that need a next button add it.
        nextBtn = new Button(context);
        nextBtn.setTextColor(context.getResources().getColor(R.color.white_full));
        nextBtn.setBackgroundResource(R.drawable.shape_next_btn);
        nextBtn.setId(R.id.tutorial_next_btn);
        RelativeLayout.LayoutParams nParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        nParams.topMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        nParams.leftMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        nParams.rightMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        nextBtn.setLayoutParams(nParams);

        // The touch animation starts now, but the image is attached only when a step adds it. The
        // id lets the message be placed BELOW it.
        clickImage = new ImageView(context);
        clickImage.setId(R.id.tutorial_click_image);
        clickImage.setBackgroundResource(R.drawable.touch_animation);
        animationDrawable = (AnimationDrawable) clickImage.getBackground();
        animationDrawable.start();
        pager = context.getViewPager();

        // Screen type 0 is the chat page (client view, or reply selection once
        // SHOW_CHAT_REPLY_MESSAGE is set), 1 is the SOP page (row selection, or the back arrow
        // once the flag is false), 2 is the swipe-to-database hint and 3 is the database message.
        // Any other value leaves only the skip button shown.
        switch (extras.getInt("EXTRA_SCREEN_TYPE")) {
            case 0:
                // Missing means false, so the first visit to the chat page starts with the client
                // view.
                if (extras.getBoolean("SHOW_CHAT_REPLY_MESSAGE", false)) {
                    selectChatCallReplyMessage();
                } else {
                    showChatCallViewMessage();
                }
                break;
            case 1:
                // Missing means true, so a SOP visit shows the row selection unless a step has
                // stored false.
                if (extras.getBoolean("EXTRA_SHOW_SOP_ITEM_SELECTION", true)) {
                    showSopItemSelectionMessage();
                } else {
                    showBackToSopMessage();
                }
                break;
            case 2:
                swipeForDatabaseMessage();
                break;
            case 3:
                showDatabaseSearchMessage();
                break;
        }
    }

    /**
     * Find and display the client view for call or chat text.
     */
    void showChatCallViewMessage() {
        // Rectangle 1 holds the on-screen bounds of the client's message on the chat page. The
        // copy built below is placed over those bounds.
        final Rect rect = args.getParcelable("EXTRA_VIEW_RECT_1");
        final View ele;
        // For a call simulation, a CallLeftView is built with a themed wrapper around the
        // application context. It plays the bundled audio asset and stops its player when playback
        // ends.
        if (args.getBoolean("IS_CALL_SIMULATION")) {
            Context contextThemeWrapper = new ContextThemeWrapper(context.getApplication(), R.style.ChatLeftViewStyle);
            final CallLeftView callLeftView = new CallLeftView(contextThemeWrapper);
            ele = callLeftView;

            try {
                // openFd can throw IOException. In that case the stack trace is printed and the
                // view is still placed on the overlay.
                callLeftView.buildViewForTutorial(true, context.getAssets().openFd("appAssets/call_sim_audio.mp3"), new AudioPlayListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        callLeftView.stopPlayer();
                    }

                    @Override
                    public void onAudioError(Exception e) {
                        AMLog.e(e);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // For a chat, the first statement entry is cast to TagData, and its data is passed to
            // TutorialUtil.getClientView. The completion callback is left empty.
            TagData data = ((TagData) question.getQuestionStatement().get(0));
            ele = TutorialUtil.getClientView(context, data.getData(), 200, new ChatLeftView.TaskComplete() {
                @Override
                public void onTaskCompleted() {
                }
            });
        }

        // Without a rectangle or a view this step adds nothing, and only the skip button stays on
        // screen.
        if (rect == null || ele == null)
            return;

        ele.setId(R.id.tutorial_display_btn);
        // Width comes from the rectangle, and the height wraps the content. For example, bounds
        // (20,300)-(700,420) give a 680px-wide view at left 20 and top 300.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = rect.top;
        params.leftMargin = rect.left;
        ele.setLayoutParams(params);

        overlayScreenContainer.addView(ele);

        RelativeLayout.LayoutParams clickImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clickImageParams.addRule(RelativeLayout.BELOW, ele.getId());
        clickImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, ele.getId());
        clickImageParams.topMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);

        // The hint is detached before being added again, because addView on a view that already
        // has a parent throws IllegalStateException. Its foreground image is also cleared, and the
        // background is reset so a fresh animation runs.
        animationDrawable.stop();
        overlayScreenContainer.removeView(clickImage);
        clickImage.setImageDrawable(null);
        clickImage.setBackgroundResource(R.drawable.touch_animation);
        animationDrawable = (AnimationDrawable) clickImage.getBackground();
        clickImage.setLayoutParams(clickImageParams);
        overlayScreenContainer.addView(clickImage);
        animationDrawable.start();

        // The message is stacked below the hint, which in turn sits below the client view.
        tutorialMessage.setText(CommonUtils.findString("tutorial_chat_sim_customer_call", R.string.tutorial_chat_sim_customer_call));
        RelativeLayout.LayoutParams messageParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParam.addRule(RelativeLayout.BELOW, clickImage.getId());
        tutorialMessage.setLayoutParams(messageParam);
        overlayScreenContainer.addView(tutorialMessage);

        nextBtn.setText(CommonUtils.findString("next_string", R.string.next_string));
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In a call simulation, the flag is set and args goes to the current talk
                // fragment's callSimulationComplete, so reply selection happens in a later
                // initTutorial call. A chat removes the client view and next button and goes to
                // reply selection directly in this helper.
                if (args.getBoolean("IS_CALL_SIMULATION")) {
                    args.putBoolean("SHOW_CHAT_REPLY_MESSAGE", true);
                    ((ChatSimulationTalkFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).callSimulationComplete(args);
                } else {
                    overlayScreenContainer.removeView(ele);
                    overlayScreenContainer.removeView(nextBtn);
                    selectChatCallReplyMessage();
                }
            }
        });
        overlayScreenContainer.addView(nextBtn);
    }

    /**
     * Inflate answer group and display tutorial for the same.
     */
    private void selectChatCallReplyMessage() {
        // Rectangle 2 holds the bounds of the answer options on the chat page.
        final Rect rect = args.getParcelable("EXTRA_VIEW_RECT_2");
        // Builds text-only option views from the question. Checking or unchecking an option only
        // changes the message text, while selecting an answer tells the current talk fragment to
        // select from its group and then moves to the chat history step.
        answerGroup = TutorialUtil.getTextOnlyOptionViews(context, question, new AnswerCheckedCallback() {
            @Override
            public void answerChecked() {
                tutorialMessage.setText(CommonUtils.findString("simple_mcq_selected_message", R.string.simple_mcq_selected_message));
            }

            @Override
            public void answerUnchecked() {
                tutorialMessage.setText(CommonUtils.findString("simple_mcq_unselected_message", R.string.simple_mcq_unselected_message));
            }
        }, new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String responseTime, String answer) {
                ((ChatSimulationTalkFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).selectAnswerFromGroup();
                // Runs after the fragment has applied the selection, so the history step opens on
                // the updated chat.
                showChatHistoryMessage();
            }

            @Override
            public void onNoneSelected() {

            }
        });

        // Without a rectangle the options are built but never shown, and the tutorial cannot move
        // past this step.
        if (rect == null)
            return;

        answerGroup.setId(R.id.tutorial_answer_group);
        // Both width and height come from the rectangle, so the copy matches the real option
        // group's size exactly.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());
        params.topMargin = rect.top;
        params.leftMargin = rect.left;
        overlayScreenContainer.addView(answerGroup, params);

        // removeView on a view that is not a child does nothing. This line works whether the hint
        // was attached by the client-view step or has not been attached yet, as when arriving from
        // initTutorial.
        overlayScreenContainer.removeView(clickImage);
        clickImage.setImageDrawable(null);
        clickImage.setBackgroundResource(R.drawable.touch_animation);
        animationDrawable = (AnimationDrawable) clickImage.getBackground();
        animationDrawable.start();

        RelativeLayout.LayoutParams clickImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clickImageParams.addRule(RelativeLayout.BELOW, answerGroup.getId());
        // The negative top margin of margin_32 pulls the hint up over the bottom edge of the
        // options. It is aligned to their right edge and inset by margin_10.
        clickImageParams.topMargin = -(int) context.getResources().getDimension(R.dimen.margin_32);
        clickImageParams.rightMargin = (int) context.getResources().getDimension(R.dimen.margin_10);
        clickImageParams.addRule(RelativeLayout.ALIGN_RIGHT, answerGroup.getId());
        clickImage.setLayoutParams(clickImageParams);
        overlayScreenContainer.addView(clickImage);

        // Removed first because the client-view step may already have added it, so the addView
        // below does not throw.
        overlayScreenContainer.removeView(tutorialMessage);
        tutorialMessage.setText(CommonUtils.findString("simple_mcq_unselected_message", R.string.simple_mcq_unselected_message));
        RelativeLayout.LayoutParams messageParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParam.addRule(RelativeLayout.BELOW, clickImage.getId());
        tutorialMessage.setLayoutParams(messageParam);
        overlayScreenContainer.addView(tutorialMessage);
    }

    /**
     * Display message for chat history. Position of chat history list will be constant and hence
     * no need for finding its position.
     */
    private void showChatHistoryMessage() {
        // The hint and message stay attached and only get new layout params, which centers the
        // hint on the screen. The history list is not copied onto the overlay.
        overlayScreenContainer.removeView(answerGroup);
        RelativeLayout.LayoutParams clickImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clickImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        clickImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        clickImage.setLayoutParams(clickImageParams);

        RelativeLayout.LayoutParams messageParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParam.addRule(RelativeLayout.BELOW, clickImage.getId());
        tutorialMessage.setLayoutParams(messageParam);
        tutorialMessage.setText(CommonUtils.findString("tutorial_chat_sim_client_chat_history", R.string.tutorial_chat_sim_client_chat_history));
        nextBtn.setText(CommonUtils.findString("next_string", R.string.next_string));
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next button is removed because the swipe step has no button; moving on is
                // done by swiping or tapping the strip.
                overlayScreenContainer.removeView(nextBtn);
                swipeForSopMessage();
            }
        });
        overlayScreenContainer.addView(nextBtn);
    }

    /**
     * Display message for swiping right to bring up the SOP fragment on an overlay.
     */
    private void swipeForSopMessage() {
        // The whole container listens for swipes, and a right swipe opens the SOP page. Tapping
        // the strip opens it too, but that path first stores true for
        // EXTRA_SHOW_SOP_ITEM_SELECTION. The swipe leaves the flag as it was, and initTutorial
        // treats a missing flag as true.
        overlayScreenContainer.setOnTouchListener(new OnSwipeTouchListener(context) {
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                switchScreen(SWITCH_TO_SOP_SCREEN);
            }
        });

        RelativeLayout.LayoutParams clickImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clickImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        clickImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Stops the touch animation before its drawable is replaced by the swipe-right animation.
        // The hint stays attached, and only its background and params change.
        if (animationDrawable != null)
            animationDrawable.stop();

        clickImage.setBackgroundResource(R.drawable.swipe_right_animation);
        animationDrawable = (AnimationDrawable) clickImage.getBackground();
        animationDrawable.start();
        clickImage.setLayoutParams(clickImageParams);

        ImageView enclosingView = new ImageView(context);
        enclosingView.setImageResource(R.drawable.ic_chat_sop_left);
        // Rectangle 3 sizes the strip image, which is pinned to the left edge at the rectangle's
        // top.
        Rect frameRect = args.getParcelable("EXTRA_VIEW_RECT_3");
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(frameRect.width(), frameRect.height());
        overlayParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        overlayParams.topMargin = frameRect.top;
        overlayScreenContainer.addView(enclosingView, overlayParams);

        // Removed and added again so the message is placed after the strip in child order and
        // picks up its new params.
        overlayScreenContainer.removeView(tutorialMessage);
        tutorialMessage.setText(CommonUtils.findString("tutorial_chat_sim_swipe_to_sop", R.string.tutorial_chat_sim_swipe_to_sop));
        RelativeLayout.LayoutParams messageParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParam.addRule(RelativeLayout.BELOW, clickImage.getId());
        tutorialMessage.setLayoutParams(messageParam);
        overlayScreenContainer.addView(tutorialMessage);

        enclosingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                args.putBoolean("EXTRA_SHOW_SOP_ITEM_SELECTION", true);
                switchScreen(SWITCH_TO_SOP_SCREEN);
            }
        });
    }

    /**
     * Inflate first SOP item and display tutorial for the same.
     */
    private void showSopItemSelectionMessage() {
        // On the SOP page, rectangle 1 holds the bounds of the first SOP row.
        final Rect rect = args.getParcelable("EXTRA_VIEW_RECT_1");
        // Inflated against the container so its layout params resolve, but not attached. It is
        // added below at a chosen index.
        View ele = LayoutInflater.from(overlayScreenContainer.getContext()).inflate(R.layout.listitem_sop_item, overlayScreenContainer, false);
        ele.setBackgroundColor(CommonUtils.getColor(context.getResources(), R.color.actionbar_color));
        ele.setId(R.id.tutorial_display_btn);

        // When the rectangle is missing the step returns before anything is added, and only the
        // skip button remains.
        if (rect == null)
            return;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rect.height());
        params.topMargin = rect.top;
        // Index 0 makes the row the first child, so it is drawn beneath the skip button, hint and
        // message. It spans the full width at the row's top and height.
        overlayScreenContainer.addView(ele, 0, params);
        CustomTextView textView = (CustomTextView) ele.findViewById(R.id.text_sop_sub_category);
        // Fills the copy with the first SOP item's sub-category, so the question's SOP list must
        // have at least one item.
        textView.setText(((ChatSopItem) question.getChatSOP().getSopItems().get(0)).getSubCategory());

        RelativeLayout.LayoutParams clickImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clickImageParams.addRule(RelativeLayout.BELOW, ele.getId());
        clickImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The negative top margin of margin_36 pulls the hint up over the lower part of the row.
        clickImageParams.topMargin = -(int) context.getResources().getDimension(R.dimen.margin_36);

        if (animationDrawable != null)
            animationDrawable.stop();
        clickImage.setBackgroundResource(R.drawable.touch_animation);
        animationDrawable = (AnimationDrawable) clickImage.getBackground();
        animationDrawable.start();
        clickImage.setLayoutParams(clickImageParams);
        overlayScreenContainer.addView(clickImage);

        tutorialMessage.setText(CommonUtils.findString("tutorial_chat_sim_sop_message", R.string.tutorial_chat_sim_sop_message));
        RelativeLayout.LayoutParams messageParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The message is centered vertically rather than stacked below the hint, so it does not
        // cover the row.
        messageParam.addRule(RelativeLayout.CENTER_VERTICAL);
        tutorialMessage.setLayoutParams(messageParam);
        overlayScreenContainer.addView(tutorialMessage);

        // A tap makes the SOP fragment select its first element and stores false for the selection
        // flag. It then reopens the SOP page, and the false flag makes initTutorial choose the
        // back-arrow step.
        ele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChatSimulationSopFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).selectElementFromList();
                args.putBoolean("EXTRA_SHOW_SOP_ITEM_SELECTION", false);
                switchScreen(SWITCH_TO_SOP_SCREEN);
            }
        });
    }

    /**
     * Display back arrow button on SOP sub items and their corresponding custom views.
     */
    private void showBackToSopMessage() {
        // The down arrow is rotated 90 degrees so it points sideways. The id lets the hint be
        // placed BELOW it.
        final ImageButton backButton = new ImageButton(context);
        backButton.setImageResource(R.drawable.ic_arrow_down);
        backButton.setBackgroundResource(R.color.white_full);
        backButton.setRotation(90);
        backButton.setId(R.id.tutorial_display_btn);

        Rect rect = args.getParcelable("EXTRA_VIEW_RECT_1");
        // When the rectangle is missing nothing is added, and the tutorial stays on the skip
        // button alone.
        if (rect == null)
            return;

        // Size comes from the rectangle, and only a top margin is set, so the button sits at the
        // left edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());
        params.topMargin = rect.top;
        overlayScreenContainer.addView(backButton, params);

        RelativeLayout.LayoutParams clickImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clickImageParams.addRule(RelativeLayout.BELOW, backButton.getId());
        // The hint overlaps the button's lower edge by margin_36 and is inset margin_10 from the
        // left.
        clickImageParams.topMargin = -(int) context.getResources().getDimension(R.dimen.margin_36);
        clickImageParams.leftMargin = (int) context.getResources().getDimension(R.dimen.margin_10);

        if (animationDrawable != null)
            animationDrawable.stop();
        clickImage.setBackgroundResource(R.drawable.touch_animation);
        animationDrawable = (AnimationDrawable) clickImage.getBackground();
        animationDrawable.start();
        clickImage.setLayoutParams(clickImageParams);
        overlayScreenContainer.addView(clickImage);

        tutorialMessage.setText(CommonUtils.findString("tutorial_chat_sim_sop_subview", R.string.tutorial_chat_sim_sop_subview));
        RelativeLayout.LayoutParams messageParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The message is anchored to the bottom, margin_16 above the edge, so it stays clear of
        // the button at the top.
        messageParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        messageParam.bottomMargin = (int) context.getResources().getDimension(R.dimen.margin_16);
        tutorialMessage.setLayoutParams(messageParam);
        overlayScreenContainer.addView(tutorialMessage);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button is removed, and the SOP fragment returns to its list before the
                // swipe hint appears. The hint and message stay attached; the next step detaches
                // and adds them again.
                overlayScreenContainer.removeView(backButton);
                ((ChatSimulationSopFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).moveBackToSopList();
                swipeForQuestionMessage();
            }
        });
    }

    /**
     * Display message for swiping left to bring back the chat screen on an overlay.
     */
    private void swipeForQuestionMessage() {
        // A left swipe anywhere on the container, or a tap on the strip, returns to the chat page.
        overlayScreenContainer.setOnTouchListener(new OnSwipeTouchListener(context) {
            @Override
            public void onSwipeLeft() {
                switchScreen(SWITCH_TO_CHAT_SCREEN);
            }
        });

        RelativeLayout.LayoutParams clickImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clickImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        clickImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The hint is a child at this point, so it is detached before being added again with the
        // swipe-left animation.
        overlayScreenContainer.removeView(clickImage);

        if (animationDrawable != null)
            animationDrawable.stop();
        clickImage.setBackgroundResource(R.drawable.swipe_left_animation);
        animationDrawable = (AnimationDrawable) clickImage.getBackground();
        animationDrawable.start();
        clickImage.setLayoutParams(clickImageParams);
        overlayScreenContainer.addView(clickImage);

        ImageView enclosingView = new ImageView(context);
        enclosingView.setImageResource(R.drawable.ic_passage_strip_question);
        // Rectangle 3 again sizes the strip, which is pinned to the right edge this time.
        Rect frameRect = args.getParcelable("EXTRA_VIEW_RECT_3");
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(frameRect.width(), frameRect.height());
        overlayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        overlayParams.topMargin = frameRect.top;
        overlayScreenContainer.addView(enclosingView, overlayParams);

        overlayScreenContainer.removeView(tutorialMessage);
        tutorialMessage.setText(CommonUtils.findString("tutorial_chat_sim_swipe_to_question", R.string.tutorial_chat_sim_swipe_to_question));
        RelativeLayout.LayoutParams messageParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParam.addRule(RelativeLayout.BELOW, clickImage.getId());
        tutorialMessage.setLayoutParams(messageParam);
        overlayScreenContainer.addView(tutorialMessage);

        enclosingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchScreen(SWITCH_TO_CHAT_SCREEN);
            }
        });
    }

    /**
     * Display message for swiping left to bring up the database search fragment on an overlay.
     */
    private void swipeForDatabaseMessage() {
        // Reached from initTutorial with screen type 2. The hint and message are not attached yet,
        // so removing them first does nothing. A left swipe or a tap on the strip opens the
        // database page.
        overlayScreenContainer.setOnTouchListener(new OnSwipeTouchListener(context) {
            @Override
            public void onSwipeLeft() {
                switchScreen(SWITCH_TO_DATABASE_SCREEN);
            }
        });

        RelativeLayout.LayoutParams clickImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clickImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        clickImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        overlayScreenContainer.removeView(clickImage);

        if (animationDrawable != null)
            animationDrawable.stop();
        clickImage.setBackgroundResource(R.drawable.swipe_left_animation);
        animationDrawable = (AnimationDrawable) clickImage.getBackground();
        animationDrawable.start();
        clickImage.setLayoutParams(clickImageParams);
        overlayScreenContainer.addView(clickImage);

        ImageView enclosingView = new ImageView(context);
        enclosingView.setImageResource(R.drawable.ic_database_strip_right);
        // Rectangle 3 sizes the strip, which is pinned to the right edge.
        Rect frameRect = args.getParcelable("EXTRA_VIEW_RECT_3");
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(frameRect.width(), frameRect.height());
        overlayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        overlayParams.topMargin = frameRect.top;
        overlayScreenContainer.addView(enclosingView, overlayParams);

        overlayScreenContainer.removeView(tutorialMessage);
        tutorialMessage.setText(CommonUtils.findString("tutorial_chat_sim_swipe_to_database", R.string.tutorial_chat_sim_swipe_to_database));
        RelativeLayout.LayoutParams messageParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParam.addRule(RelativeLayout.BELOW, clickImage.getId());
        tutorialMessage.setLayoutParams(messageParam);
        overlayScreenContainer.addView(tutorialMessage);

        enclosingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchScreen(SWITCH_TO_DATABASE_SCREEN);
            }
        });
    }

    /**
     * Sets the pager page for the code, then gets that page's fragment through the adapter's
     * instantiateItem and passes it the current args. The casts require pages 0, 1 and 2 to hold
     * the SOP, talk and database fragments; otherwise a ClassCastException is thrown. Any other
     * code does nothing.
     */
    void switchScreen(int newPagerPosition) {
        switch (newPagerPosition) {
            case SWITCH_TO_SOP_SCREEN:
                pager.setCurrentItem(0);
                ((ChatSimulationSopFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).displayTutorialWithArgs(args);
                break;
            case SWITCH_TO_CHAT_SCREEN:
                pager.setCurrentItem(1);
                ((ChatSimulationTalkFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).displayTutorialWithArgs(args);
                break;
            case SWITCH_TO_DATABASE_SCREEN:
                pager.setCurrentItem(2);
                ((ChatSimulationDatabaseSearchFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).displayTutorialWithArgs(args);
                break;
        }
    }

    /**
     * The container is made transparent and loses its skip button. A 75% gray panel anchored to
     * the bottom holds the message and finish button instead.
     */
    private void showDatabaseSearchMessage() {
        overlayScreenContainer.setBackgroundResource(android.R.color.transparent);
        // The message is moved into the new panel, and a view still attached to the container
        // would make that addView throw.
        overlayScreenContainer.removeView(tutorialMessage);
        overlayScreenContainer.removeView(skipBtn);

        RelativeLayout viewGroup = new RelativeLayout(context);
        viewGroup.setBackgroundResource(R.color.transparent_overlay_gray_75);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        tutorialMessage.setText(CommonUtils.findString("tutorial_chat_sim_database_message", R.string.tutorial_chat_sim_database_message));
        RelativeLayout.LayoutParams messageParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no rules the message sits at the top of the panel. The button is placed below it by
        // its id and aligned right.
        tutorialMessage.setLayoutParams(messageParam);
        viewGroup.addView(tutorialMessage);

        nextBtn.setText(CommonUtils.findString("finish_tutorial_string", R.string.finish_tutorial_string));
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager is returned to the chat page before finishing. The first finish-bundle
                // argument is false here, where the skip listener passes true.
                pager.setCurrentItem(1);
                context.finishTutorial(TutorialUtil.getFinishBundle(false, question.getQuestionType()));
            }
        });
        RelativeLayout.LayoutParams nParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nParams.addRule(RelativeLayout.BELOW, tutorialMessage.getId());
        nParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        nParams.topMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        nParams.leftMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        nParams.rightMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        // These params replace the ones from initTutorial, dropping the ALIGN_PARENT_BOTTOM rule
        // so the button follows the message inside the panel.
        nextBtn.setLayoutParams(nParams);
        viewGroup.addView(nextBtn);

        overlayScreenContainer.addView(viewGroup, params);
    }

    /**
     * Attached to the skip button in initTutorial. It reads question, so it relies on initTutorial
     * having run, and it finishes the tutorial with true as the first finish-bundle argument.
     */
    private View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            context.finishTutorial(TutorialUtil.getFinishBundle(true, question.getQuestionType()));
        }
    };
}

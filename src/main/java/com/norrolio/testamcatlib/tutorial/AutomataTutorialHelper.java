package com.norrolio.testamcatlib.tutorial;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.adapter.AutomataSpinnerAdapter;
import com.norrolio.testamcatlib.callbacks.OnSwipeTouchListener;
import com.norrolio.testamcatlib.fragments.AutomataEditorFragment;
import com.norrolio.testamcatlib.fragments.questiontype.AutomataQuestionFragment;
import com.norrolio.testamcatlib.fragments.questiontype.AutomataQuestionViewFragment;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.CustomSpinner;
import com.norrolio.testamcatlib.views.ProceedButtonView;

import java.util.ArrayList;

/**
 * One instance handles one tutorial run; its views, bundle and pager are kept in fields and reused
 * by each later step, so steps build on what earlier steps left attached.
 */
public class AutomataTutorialHelper {

    /**
     * Values read from EXTRA_SCREEN_TYPE in initTutorial; switchScreen acts only on the editor and
     * question-list values.
     */
    public static final int AUTOMATA_QUESTION_SCREEN = 0;
    public static final int AUTOMATA_EDITOR_SCREEN = 1;
    public static final int AUTOMATA_QUESTION_LIST_SCREEN = 2;
    /**
     * Per-instance and never reset, so only the first onItemSelected callback of the tutorial
     * spinner is ignored; every later selection advances to the submit step.
     */
    private boolean isFirstTime = true;
    /**
     * Read in initTutorial and used by both finish listeners, so a bundle without
     * EXTRA_QUESTION_OBJECT makes those clicks fail.
     */
    private Question question;
    /**
     * A single animated hand image moved from step to step; each step removes it before re-adding
     * because a view can have only one parent.
     */
    private ImageView clickImage;
    /**
     * Must be re-read from clickImage after every setBackgroundResource, since the old reference
     * keeps pointing at the previous drawable.
     */
    private AnimationDrawable frameAnimation;
    /**
     * Supplies the overlay container, the outer pager, resources and finishTutorial.
     */
    private final QuestionFlowActivity context;
    private RelativeLayout overlayScreenContainer;
    private int screenWidth;
    /**
     * Shared across steps: the skip button is moved between parents, and the message text and
     * layout are rewritten by each step.
     */
    private TextView skipBtn, tutorialMessage;
    /**
     * The bundle given to initTutorial; later steps read view rectangles from it, and switchScreen
     * forwards it unchanged to the next fragment.
     */
    private Bundle args;

    /**
     * Shows the activity's tutorial container right away, before initTutorial fills it.
     */
    private AutomataTutorialHelper(QuestionFlowActivity context) {
        this.context = context;
        overlayScreenContainer = context.getTutorialViewContainer();
        overlayScreenContainer.setVisibility(RelativeLayout.VISIBLE);
    }

    /**
     * Only way to build an instance; the caller must still call initTutorial before anything else.
     */
    public static AutomataTutorialHelper getAutomataTutorialOverlayDialog(
            QuestionFlowActivity context) {
        return new AutomataTutorialHelper(context);
    }

    /**
     * Entry point; it sets pager, args and the shared views that every other method depends on, so
     * no other method may run before it.
     */
    public void initTutorial(Bundle args) {
        this.args = args;
        question = args.getParcelable("EXTRA_QUESTION_OBJECT");
        // Drops anything left in the shared container by an earlier tutorial screen before this
        // one is built.
        overlayScreenContainer.removeAllViews();
        // Consumes every touch so the screens beneath the overlay get none until a step installs
        // its own listener.
        overlayScreenContainer.setOnTouchListener(emptyTouchListener);
        overlayScreenContainer.setBackgroundResource(R.color.transparent_overlay_gray_75);
        // Page 1 of the outer pager is expected to hold the editor fragment; if the adapter
        // returns another type, the failed cast is logged and setup carries on without clearing
        // editor storage.
        try {
            ViewPager pager = context.getViewPager();
            AutomataEditorFragment fragment = (AutomataEditorFragment) pager.getAdapter()
                    .instantiateItem(pager, 1);
            fragment.clearEditorLocalStorage();
        } catch (ClassCastException e) {
            AMLog.e(e);
        }
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        skipBtn = new TextView(context);
        skipBtn.setTextSize(14);
        skipBtn.setBackgroundResource(R.drawable.shape_next_btn);
        skipBtn.setText(CommonUtils.findString("skip_btn_txt", R.string.skip_btn_txt));
        skipBtn.setTextColor(context.getResources().getColor(R.color.white_full));
        skipBtn.setGravity(Gravity.CENTER);
        skipBtn.setOnClickListener(skipListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        // The top margin adds the status bar height to the horizontal margin, so the button sits
        // that much lower than its side margins.
        layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin) + ViewUtil.getStatusBarHeight(context);
        layoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        layoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        skipBtn.setLayoutParams(layoutParams);
        // Added at the container's top-left; the question and editor screens detach it here and
        // re-add it inside their dimmed top bands.
        overlayScreenContainer.addView(skipBtn);
        // Assigns the field, not the local declared inside the try block; getAutomataQuestionPager
        // and switchScreen depend on this value.
        pager = context.getViewPager();
        // The fixed id lets later steps place tutorialMessage BELOW this image.
        clickImage = new ImageView(context);
        clickImage.setId(R.id.tutorial_click_image);
        clickImage.setBackgroundResource(R.drawable.touch_animation);
        // The touch_animation background must be an AnimationDrawable or this cast throws;
        // starting it here means the hand is already animating when a step adds it.
        frameAnimation = (AnimationDrawable) clickImage.getBackground();
        frameAnimation.start();
        // Created detached; each step sets its text and layout and attaches it where needed.
        tutorialMessage = new TextView(context);
        tutorialMessage.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        tutorialMessage.setTextColor(context.getResources().getColor(R.color.white_full));
        tutorialMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        tutorialMessage.setPadding(
                (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin));
        // Any other screen type leaves just the dim background, the skip button and the
        // touch-swallowing listener.
        switch (args.getInt("EXTRA_SCREEN_TYPE")) {
            case AUTOMATA_QUESTION_SCREEN:
                automataQuestionScreen();
                break;
            case AUTOMATA_EDITOR_SCREEN:
                automataEditorScreenTutorial();
                break;
            case AUTOMATA_QUESTION_LIST_SCREEN:
                automataOutputScreenTutorial();
                break;
        }
    }

    /**
     * Dims the toolbar area and the bottom of the screen with two separate bands, leaving the
     * middle clear, and places a pager button over the fragment's editor button.
     */
    private void automataQuestionScreen() {
        // The skip button must leave the container before it can be added to the top band, since a
        // view can have only one parent.
        overlayScreenContainer.removeView(skipBtn);
        // The container itself turns transparent so only the two bands dim the screen and the area
        // between them stays visible.
        overlayScreenContainer.setBackgroundResource(android.R.color.transparent);
        ImageView editorPagerBtn = new ImageView(context);
        editorPagerBtn.setImageResource(R.drawable.automata_pager_btn_editor);
        editorPagerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchScreen(AUTOMATA_EDITOR_SCREEN);
            }
        });
        ViewPager pager = context.getViewPager();
        // Page 0 of the outer pager is cast to the question fragment; here a failed cast is not
        // caught.
        AutomataQuestionFragment fragment = (AutomataQuestionFragment) pager.getAdapter()
                .instantiateItem(pager, 0);
        Rect editorBtnRect = fragment.getAutomataEditorBtn();
        Rect tabRect = fragment.getToolbarTab();
        // If either rectangle is missing, nothing is added, so the screen shows only a transparent
        // container that still swallows touches.
        if (editorBtnRect != null && tabRect != null) {
            RelativeLayout viewQuestionTop = new RelativeLayout(context);
            viewQuestionTop.setBackgroundResource(R.color.transparent_overlay_gray_75);
            // The band's height equals the tab's bottom edge; with tabRect.bottom at 300 pixels it
            // covers 0 to 300 from the top of the container.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    tabRect.bottom);
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            viewQuestionTop.setLayoutParams(p);
            // The top band now owns the skip button, so it scrolls and dims together with that
            // band.
            viewQuestionTop.addView(skipBtn);
            TextView viewQuestionTxt = new TextView(context);
            viewQuestionTxt.setText(CommonUtils.findString("tutorial_automata_view_question_string", R.string.tutorial_automata_view_question_string));
            viewQuestionTxt.setGravity(Gravity.CENTER);
            viewQuestionTxt.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            viewQuestionTxt.setTextColor(context.getResources().getColor(R.color.white_full));
            viewQuestionTxt.setPadding((int) context.getResources().getDimension(R.dimen.margin_16),
                    (int) context.getResources().getDimension(R.dimen.margin_16),
                    (int) context.getResources().getDimension(R.dimen.margin_16),
                    (int) context.getResources().getDimension(R.dimen.margin_16));
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Puts the hint text at the bottom edge of the top band, just above the undimmed area.
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams1.bottomMargin = (int) context.getResources().getDimension(R.dimen.margin_10);
            viewQuestionTxt.setLayoutParams(layoutParams1);
            viewQuestionTop.addView(viewQuestionTxt);
            RelativeLayout viewQuestionBottom = new RelativeLayout(context);
            viewQuestionBottom.setBackgroundResource(R.color.transparent_overlay_gray_75);
            RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Passing 0 clears any top alignment, so the bottom band relies only on the
            // ALIGN_PARENT_BOTTOM rule set next.
            p2.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            p2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tutorialMessage.setText(CommonUtils.findString("tutorial_automata_view_question", R.string.tutorial_automata_view_question));
            RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            tutorialMessage.setLayoutParams(p3);
            viewQuestionBottom.addView(tutorialMessage);
            viewQuestionBottom.setLayoutParams(p2);

            // Both bands go in before the pager button so the button is drawn above them.
            overlayScreenContainer.addView(viewQuestionTop);
            overlayScreenContainer.addView(viewQuestionBottom);

            RelativeLayout.LayoutParams editorBtnParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Right-aligned at the editor button's top edge so it covers the real button; its
            // click runs switchScreen for the editor page.
            editorBtnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            editorBtnParam.topMargin = editorBtnRect.top;
            overlayScreenContainer.addView(editorPagerBtn, editorBtnParam);
        }
    }

    /**
     * Leaves the row bounded by subTitleRect undimmed, dims above and below it, and hangs an arrow
     * and a label under each of five controls in that row.
     */
    private void automataEditorScreenTutorial() {
        overlayScreenContainer.setBackgroundResource(android.R.color.transparent);
        overlayScreenContainer.removeView(skipBtn);
        Rect subTitleRect = args.getParcelable("EXTRA_VIEW_RECT_1");
        Rect languageRect = args.getParcelable("EXTRA_VIEW_RECT_2");
        Rect themeRect = args.getParcelable("EXTRA_VIEW_RECT_3");
        Rect runRect = args.getParcelable("EXTRA_VIEW_RECT_4");
        Rect resetRect = args.getParcelable("EXTRA_VIEW_RECT_5");
        // All five rectangles are required; if any is missing the method adds nothing, and the
        // skip button, already detached, stays off screen.
        if (subTitleRect != null && languageRect != null && themeRect != null && runRect != null && resetRect != null) {
            RelativeLayout subTitleBg = new RelativeLayout(context);
            subTitleBg.setBackgroundResource(R.color.transparent_overlay_gray_75);
            subTitleBg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    subTitleRect.top));
            overlayScreenContainer.addView(subTitleBg);
            subTitleBg.addView(skipBtn);
            RelativeLayout other = new RelativeLayout(context);
            other.setBackgroundResource(R.color.transparent_overlay_gray_75);
            RelativeLayout.LayoutParams otherParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // The lower band starts at the row's bottom edge; with top 200 and bottom 320, pixels
            // 200 to 320 stay uncovered.
            otherParam.topMargin = subTitleRect.bottom;
            other.setLayoutParams(otherParam);
            //Run button pointer.
            ImageView runDownArrow = new ImageView(context);
            runDownArrow.setBackgroundResource(R.drawable.up_arrow);
            runDownArrow.setId(R.id.tutorial_automata_run_arrow);
            // Arrow heights alternate between the height_30 and height_180 integers, used directly
            // as pixels, so neighbouring labels sit at different depths and do not collide.
            RelativeLayout.LayoutParams downImageParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    context.getResources().getInteger(R.integer.height_30));
            downImageParam.topMargin = (int) context.getResources().getDimension(R.dimen.activity_vertical_margin);
            // Shifts the arrow left by margin_10 from the rectangle's centre; a centreX of 100
            // with a 10-pixel margin gives a left margin of 90.
            downImageParam.leftMargin = subTitleRect.centerX() - (int) context.getResources().getDimension(R.dimen.margin_10);
            runDownArrow.setLayoutParams(downImageParam);
            other.addView(runDownArrow);
            //Show run button information.
            TextView runTextView = new TextView(context);
            runTextView.setText(CommonUtils.findString("tutorial_automata_run_code_string", R.string.tutorial_automata_run_code_string));
            runTextView.setGravity(Gravity.CENTER);
            runTextView.setTextColor(context.getResources().getColor(R.color.white_full));
            // The label is exactly as wide as its rectangle, and its gravity centres the text
            // within that width.
            RelativeLayout.LayoutParams downTextParam = new RelativeLayout.LayoutParams(subTitleRect.width(),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            downTextParam.leftMargin = (int) context.getResources().getDimension(R.dimen.margin_2);
            // Each arrow gets its own id so each BELOW rule anchors its label to the right arrow.
            downTextParam.addRule(RelativeLayout.BELOW, runDownArrow.getId());
            runTextView.setLayoutParams(downTextParam);
            other.addView(runTextView);
            //Save button pointer.
            downImageParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    context.getResources().getInteger(R.integer.height_180));
            ImageView otherDownArrow = new ImageView(context);
            otherDownArrow.setBackgroundResource(R.drawable.up_arrow);
            otherDownArrow.setId(R.id.tutorial_automata_save_arrow);
            downImageParam.topMargin = (int) context.getResources().getDimension(R.dimen.activity_vertical_margin);
            downImageParam.leftMargin = languageRect.centerX() - (int) context.getResources().getDimension(R.dimen.margin_10);
            otherDownArrow.setLayoutParams(downImageParam);
            other.addView(otherDownArrow);
            //Show save button information.
            TextView otherTextView = new TextView(context);
            otherTextView.setText(CommonUtils.findString("tutorial_automata_save_code_string", R.string.tutorial_automata_save_code_string));
            otherTextView.setGravity(Gravity.CENTER);
            otherTextView.setTextColor(context.getResources().getColor(R.color.white_full));
            RelativeLayout.LayoutParams downOtherParam = new RelativeLayout.LayoutParams(languageRect.width(),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The label begins at the previous rectangle's right edge minus margin_5, so it lines
            // up under its own control.
            downOtherParam.leftMargin = subTitleRect.right - (int) context.getResources().getDimension(R.dimen.margin_5);
            downOtherParam.addRule(RelativeLayout.BELOW, otherDownArrow.getId());
            otherTextView.setLayoutParams(downOtherParam);
            other.addView(otherTextView);
            //Reset button pointer.
            downImageParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    context.getResources().getInteger(R.integer.height_30));
            ImageView resetDownArrow = new ImageView(context);
            resetDownArrow.setBackgroundResource(R.drawable.up_arrow);
            resetDownArrow.setId(R.id.tutorial_automata_reset_arrow);
            downImageParam.topMargin = (int) context.getResources().getDimension(R.dimen.activity_vertical_margin);
            downImageParam.leftMargin = themeRect.centerX() - (int) context.getResources().getDimension(R.dimen.margin_10);
            resetDownArrow.setLayoutParams(downImageParam);
            other.addView(resetDownArrow);
            //Show reset button information.
            TextView themeTextView = new TextView(context);
            themeTextView.setText(CommonUtils.findString("tutorial_automata_reset_code_string", R.string.tutorial_automata_reset_code_string));
            themeTextView.setGravity(Gravity.CENTER);
            themeTextView.setTextColor(context.getResources().getColor(R.color.white_full));
            RelativeLayout.LayoutParams themeParam = new RelativeLayout.LayoutParams(
                    themeRect.width() + (int) context.getResources().getDimension(R.dimen.margin_10),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            themeParam.addRule(RelativeLayout.BELOW, resetDownArrow.getId());
            themeParam.leftMargin = languageRect.right - (int) context.getResources().getDimension(R.dimen.margin_5);
            themeTextView.setLayoutParams(themeParam);
            other.addView(themeTextView);
            //Theme change button pointer.
            downImageParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    context.getResources().getInteger(R.integer.height_180));
            ImageView themeDownArrow = new ImageView(context);
            themeDownArrow.setBackgroundResource(R.drawable.up_arrow);
            themeDownArrow.setId(R.id.tutorial_automata_theme_arrow);
            downImageParam.topMargin = (int) context.getResources().getDimension(R.dimen.activity_vertical_margin);
            downImageParam.leftMargin = runRect.centerX() - (int) context.getResources().getDimension(R.dimen.margin_10);
            themeDownArrow.setLayoutParams(downImageParam);
            other.addView(themeDownArrow);
            //Show theme change button information.
            TextView resetTextView = new TextView(context);
            resetTextView.setText(CommonUtils.findString("tutorial_automata_change_theme_string", R.string.tutorial_automata_change_theme_string));
            resetTextView.setGravity(Gravity.CENTER);
            resetTextView.setTextColor(context.getResources().getColor(R.color.white_full));
            RelativeLayout.LayoutParams resetParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            resetParam.leftMargin = themeRect.right - (int) context.getResources().getDimension(R.dimen.margin_5);
            resetParam.addRule(RelativeLayout.BELOW, themeDownArrow.getId());
            resetTextView.setLayoutParams(resetParam);
            other.addView(resetTextView);
            //Language change button pointer.
            downImageParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    context.getResources().getInteger(R.integer.height_30));
            ImageView runResetDownArrow = new ImageView(context);
            runResetDownArrow.setBackgroundResource(R.drawable.up_arrow);
            runResetDownArrow.setId(R.id.tutorial_automata_lang_arrow);
            downImageParam.topMargin = (int) context.getResources().getDimension(R.dimen.activity_vertical_margin);
            downImageParam.leftMargin = resetRect.centerX() - (int) context.getResources().getDimension(R.dimen.margin_10);
            runResetDownArrow.setLayoutParams(downImageParam);
            other.addView(runResetDownArrow);
            //Show language change button information.
            TextView runResetTextView = new TextView(context);
            runResetTextView.setText(CommonUtils.findString("tutorial_automata_change_lang_string", R.string.tutorial_automata_change_lang_string));
            runResetTextView.setGravity(Gravity.CENTER);
            runResetTextView.setTextColor(context.getResources().getColor(R.color.white_full));
            RelativeLayout.LayoutParams runResetParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            runResetParam.addRule(RelativeLayout.BELOW, runResetDownArrow.getId());
            runResetParam.leftMargin = runRect.right - (int) context.getResources().getDimension(R.dimen.margin_5);
            runResetTextView.setLayoutParams(runResetParam);
            other.addView(runResetTextView);
            // Added with otherParam, whose top margin keeps the lower band starting beneath the
            // row.
            overlayScreenContainer.addView(other, otherParam);
            ImageView questionPagerBtn = new ImageView(context);
            questionPagerBtn.setImageResource(R.drawable.automata_pager_btn_question);
            questionPagerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchScreen(AUTOMATA_QUESTION_LIST_SCREEN);
                }
            });
            // Optional: without a sixth rectangle, the back button, hand image and message are not
            // shown, but the dimmed row hints remain.
            Rect backBtnRect = args.getParcelable("EXTRA_VIEW_RECT_6");
            if (backBtnRect != null) {
                RelativeLayout.LayoutParams questionPagerBtnParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                questionPagerBtnParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // Left-aligned at the top of the back button's rectangle so it covers that button;
                // its click runs switchScreen for the question-list page.
                questionPagerBtnParam.topMargin = backBtnRect.top;
                overlayScreenContainer.addView(questionPagerBtn, questionPagerBtnParam);
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // The hand starts at the back button's vertical centre and is tilted 340 degrees.
                layoutParams2.topMargin = backBtnRect.centerY();
                clickImage.setLayoutParams(layoutParams2);
                clickImage.setRotation(340);
                overlayScreenContainer.addView(clickImage);

                tutorialMessage.setText(CommonUtils.findString("tutorial_automata_back_to_question_str", R.string.tutorial_automata_back_to_question_str));
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Places the message under the hand image via the image's fixed id.
                params2.addRule(RelativeLayout.BELOW, clickImage.getId());
                tutorialMessage.setLayoutParams(params2);
                overlayScreenContainer.addView(tutorialMessage);
            }
        }
    }

    private void automataOutputScreenTutorial() {
        getAutomataQuestionPager().setCurrentItem(2);
        // Re-applies the touch-swallowing listener, which the swipe listener below replaces once
        // the rectangle is known.
        overlayScreenContainer.setOnTouchListener(emptyTouchListener);
        // In this flow, EXTRA_VIEW_RECT_1 to 3 are tab rectangles, so the same keys mean different
        // things than on the editor screen.
        Rect outPutRect = args.getParcelable("EXTRA_VIEW_RECT_3");
        final TextView outputTabView = new TextView(context);
        outputTabView.setGravity(Gravity.CENTER);
        outputTabView.setText(CommonUtils.findString("label_output_tab", R.string.label_output_tab));
        outputTabView.setBackgroundResource(R.color.white_full);
        outputTabView.setId(R.id.tutorial_answer_group);
        outputTabView.setTypeface(Typeface.DEFAULT_BOLD);
        // Without this rectangle the method adds nothing new, and the overlay keeps swallowing
        // touches with only the skip button available.
        if (outPutRect != null) {
            // A third of the screen wide and as tall as the tab; for a width of 1080 and a
            // 96-pixel tab this gives 360 by 96, right-aligned at the tab's top.
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(screenWidth / 3, outPutRect.height());
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params2.topMargin = outPutRect.top;
            overlayScreenContainer.addView(outputTabView, params2);
            // Stops the touch animation and swaps in the swipe animation; frameAnimation is
            // re-read because the background is now a new drawable.
            overlayScreenContainer.removeView(clickImage);
            frameAnimation.stop();
            clickImage.setBackgroundResource(R.drawable.swipe_right_animation);
            frameAnimation = (AnimationDrawable) clickImage.getBackground();
            frameAnimation.start();
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params3.addRule(RelativeLayout.CENTER_IN_PARENT);
            clickImage.setLayoutParams(params3);
            overlayScreenContainer.addView(clickImage);

            // Detached first so it can be re-added with new layout rules without a
            // duplicate-parent error.
            overlayScreenContainer.removeView(tutorialMessage);
            tutorialMessage.setText(CommonUtils.findString("tutorial_automata_output_screen", R.string.tutorial_automata_output_screen));
            RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params4.addRule(RelativeLayout.BELOW, clickImage.getId());
            tutorialMessage.setLayoutParams(params4);
            overlayScreenContainer.addView(tutorialMessage);

            // A right swipe on the container removes this step's views, moves the inner pager back
            // one tab and builds the next step.
            overlayScreenContainer.setOnTouchListener(new OnSwipeTouchListener(context) {

                @Override
                public void onSwipeRight() {
                    super.onSwipeRight();
                    overlayScreenContainer.removeView(clickImage);
                    overlayScreenContainer.removeView(outputTabView);
                    getAutomataQuestionPager().setCurrentItem(1);
                    swipeToQuestionScreen();
                }
            });
            outputTabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//Do nothing.
                }
            });
        }
    }

    /**
     * Second swipe step: highlights the middle tab at position 1 and, on the next right swipe,
     * jumps to position 0 and starts the question-list step.
     */
    private void swipeToQuestionScreen() {
        Rect questionTabRect = args.getParcelable("EXTRA_VIEW_RECT_2");
        final TextView testCaseTabView = new TextView(context);
        testCaseTabView.setGravity(Gravity.CENTER);
        testCaseTabView.setText(CommonUtils.findString("label_test_case_tab", R.string.label_test_case_tab));
        testCaseTabView.setId(R.id.tutorial_answer_group);
        testCaseTabView.setBackgroundResource(R.color.white_full);
        testCaseTabView.setTypeface(Typeface.DEFAULT_BOLD);
        if (questionTabRect != null) {
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(screenWidth / 3, questionTabRect.height());
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params1.topMargin = questionTabRect.top;
            overlayScreenContainer.addView(testCaseTabView, params1);

            // The hand keeps the swipe animation set in the output step; it is only re-centred
            // here.
            overlayScreenContainer.removeView(clickImage);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params3.addRule(RelativeLayout.CENTER_IN_PARENT);
            clickImage.setLayoutParams(params3);
            overlayScreenContainer.addView(clickImage);

            overlayScreenContainer.removeView(tutorialMessage);
            tutorialMessage.setText(CommonUtils.findString("tutorial_automata_switch_to_question", R.string.tutorial_automata_switch_to_question));
            RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params4.addRule(RelativeLayout.BELOW, clickImage.getId());
            tutorialMessage.setLayoutParams(params4);
            overlayScreenContainer.addView(tutorialMessage);

            overlayScreenContainer.setOnTouchListener(new OnSwipeTouchListener(context) {

                @Override
                public void onSwipeRight() {
                    super.onSwipeRight();
                    overlayScreenContainer.removeView(tutorialMessage);
                    overlayScreenContainer.removeView(clickImage);
                    // Touches are swallowed again while the pager changes, so no extra swipe can
                    // fire the chain twice.
                    overlayScreenContainer.setOnTouchListener(emptyTouchListener);
                    overlayScreenContainer.removeView(testCaseTabView);
                    // Jumps without animation, and the posted runnable runs the next step after
                    // this pager change has been processed on the UI thread, so the fragment's
                    // rectangles are read from the new page.
                    getAutomataQuestionPager().setCurrentItem(0, false);
                    getAutomataQuestionPager().post(new Runnable() {
                        @Override
                        public void run() {
                            automataQuestionListTutorial();
                        }
                    });
                }
            });
        }
    }

    private void automataQuestionListTutorial() {
        // Toggles the next button on the fragment at the inner pager's current page before any
        // rectangles are read.
        ToggleNextBtnVisibility();
        Rect questionTabRect = args.getParcelable("EXTRA_VIEW_RECT_1");
        final TextView questionTabView = new TextView(context);
        questionTabView.setGravity(Gravity.CENTER);
        questionTabView.setText(CommonUtils.findString("label_question_tab", R.string.label_question_tab));
        questionTabView.setId(R.id.tutorial_answer_group);
        questionTabView.setBackgroundResource(R.color.white_full);
        questionTabView.setTypeface(Typeface.DEFAULT_BOLD);
        // A missing tab rectangle only skips the tab highlight; the spinner part still runs.
        if (questionTabRect != null) {
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(screenWidth / 3, questionTabRect.height());
            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params1.topMargin = questionTabRect.top;
            overlayScreenContainer.addView(questionTabView, params1);
        }
        // Read from the fragment at the inner pager's current position, which is 0 after the
        // previous step.
        final Rect spinnerRect = getQuestionSpinnerFromQuestion();
        overlayScreenContainer.setClickable(false);
        if (spinnerRect != null) {
            final Spinner questionSpinner = new CustomSpinner(context, 1);
            questionSpinner.setPadding((int) context.getResources().getDimension(R.dimen.margin_6),
                    (int) context.getResources().getDimension(R.dimen.margin_6),
                    (int) context.getResources().getDimension(R.dimen.margin_6),
                    (int) context.getResources().getDimension(R.dimen.margin_6));
            questionSpinner.setId(R.id.tutorial_answer_group);
            questionSpinner.setBackgroundResource(R.drawable.rectangle_automata_ques_spinner);
            questionSpinner.setGravity(Gravity.FILL_HORIZONTAL);
            // Two entries, so the user has a second item to select.
            ArrayList<String> array = createQuestionNumArray(2);
            questionSpinner.setAdapter(new AutomataSpinnerAdapter(context, array, this.getClass().getName()));
            questionSpinner.setSelection(0);
            // One-shot: the listener removes itself, hides the hand and moves the message down;
            // returning false lets the spinner handle the touch as usual.
            questionSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    questionSpinner.setOnTouchListener(null);
                    overlayScreenContainer.removeView(clickImage);
                    RelativeLayout.LayoutParams messageParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The message's top edge is the spinner's top plus its width; with top 400 and
                    // width 300 the message starts at 700.
                    messageParam.topMargin = spinnerRect.top + spinnerRect.width();
                    tutorialMessage.setLayoutParams(messageParam);
                    tutorialMessage.setText(CommonUtils.findString("tutorial_automata_select_question", R.string.tutorial_automata_select_question));
                    return false;
                }
            });
            questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // The first callback, which the spinner can fire for its initial selection, is
                    // skipped; later ones drop the spinner and show the submit step.
                    if (!isFirstTime) {
                        overlayScreenContainer.removeView(questionSpinner);
                        showSubmitButtonTutorial();
                    }
                    isFirstTime = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {//Do nothing.
                }
            });
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Placed at the real spinner's top-left so it covers it.
            params3.topMargin = spinnerRect.top;
            params3.leftMargin = spinnerRect.left;
            overlayScreenContainer.addView(questionSpinner, params3);

            // Switches the hand back from the swipe animation to the touch animation and restarts
            // it on the new drawable.
            overlayScreenContainer.removeView(clickImage);
            frameAnimation.stop();
            clickImage.setBackgroundResource(R.drawable.touch_animation);
            frameAnimation = (AnimationDrawable) clickImage.getBackground();
            frameAnimation.start();
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.BELOW, questionSpinner.getId());
            layoutParams2.addRule(RelativeLayout.ALIGN_LEFT, questionSpinner.getId());
            // Below and left-aligned with the spinner, then pulled up by margin_16 and pushed
            // right by margin_24 so the hand overlaps the spinner's lower edge.
            layoutParams2.topMargin = -(int) context.getResources().getDimension(R.dimen.margin_16);
            layoutParams2.leftMargin = (int) context.getResources().getDimension(R.dimen.margin_24);
            clickImage.setLayoutParams(layoutParams2);
            overlayScreenContainer.addView(clickImage);

            // Detached before re-adding with the new BELOW rule; the spinner's touch listener
            // later moves it again.
            overlayScreenContainer.removeView(tutorialMessage);
            tutorialMessage.setText(CommonUtils.findString("tutorial_automata_view_question_list", R.string.tutorial_automata_view_question_list));
            RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params4.addRule(RelativeLayout.BELOW, clickImage.getId());
            tutorialMessage.setLayoutParams(params4);
            overlayScreenContainer.addView(tutorialMessage);
        }
    }

    /**
     * Builds labels numbered from 1; an argument of 2 gives "Question 1" and "Question 2", and 0
     * gives an empty list.
     */
    private ArrayList<String> createQuestionNumArray(int value) {
        ArrayList<String> stringArrayList = new ArrayList<>(value);
        for (int i = 0; i < value; i++) {
            stringArrayList.add(i, "Question " + String.valueOf(i + 1));
        }
        return stringArrayList;
    }

    /**
     * Casts the fragment at the inner pager's current position; a fragment of another type makes
     * the cast throw.
     */
    private Rect getQuestionSpinnerFromQuestion() {
        ViewPager pager = getAutomataQuestionPager();
        AutomataQuestionViewFragment fragment = (AutomataQuestionViewFragment) pager.getAdapter()
                .instantiateItem(pager, pager.getCurrentItem());
        return fragment.getQuestionSpinnerRect();
    }

    private void showSubmitButtonTutorial() {
        Rect nextBtnRect = getNextBtnFromQuestion();
        // Wrapping the context with AnswerSubmitViewStyle makes the button pick up that style's
        // attributes.
        Context nextBtnWrapper = new ContextThemeWrapper(context, R.style.AnswerSubmitViewStyle);
        ProceedButtonView nextBtn = new ProceedButtonView(nextBtnWrapper);
        nextBtn.setText(CommonUtils.findString("tutorial_automata_next_question",
                R.string.tutorial_automata_next_question));
        nextBtn.setId(R.id.tutorial_submit_btn);
        // Without the rectangle the button is never added, so only the skip button can end the
        // tutorial.
        if (nextBtnRect != null) {
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    nextBtnRect.width(), nextBtnRect.height());
            param.topMargin = nextBtnRect.top;
            param.leftMargin = nextBtnRect.left;
            overlayScreenContainer.addView(nextBtn, param);

            overlayScreenContainer.removeView(clickImage);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Puts the hand margin_32 above and left of the button's centre; with top 1500,
            // centreX 540 and a 32-pixel margin it lands at 1468, 508, turned 180 degrees.
            layoutParams2.topMargin = nextBtnRect.top - (int) context.getResources().getDimension(R.dimen.margin_32);
            layoutParams2.leftMargin = nextBtnRect.centerX() - (int) context.getResources().getDimension(R.dimen.margin_32);
            clickImage.setLayoutParams(layoutParams2);
            clickImage.setRotation(180);
            overlayScreenContainer.addView(clickImage);

            // The message is still attached from the list step, so only its text and layout change
            // here.
            tutorialMessage.setText(CommonUtils.findString("tutorial_automata_submit_question",
                    R.string.tutorial_automata_submit_question));
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            tutorialMessage.setLayoutParams(params2);
            nextBtn.setOnClickListener(submitListener);
            nextBtn.setClickable(true);
            nextBtn.setEnabled(true);
        }
    }

    /**
     * Same lookup as the spinner rectangle, but returns the fragment's submit button rectangle.
     */
    private Rect getNextBtnFromQuestion() {
        ViewPager pager = getAutomataQuestionPager();
        AutomataQuestionViewFragment fragment = (AutomataQuestionViewFragment) pager.getAdapter()
                .instantiateItem(pager, pager.getCurrentItem());
        return fragment.getSubmitBtnViewRect();
    }

    private void ToggleNextBtnVisibility() {
        ViewPager pager = getAutomataQuestionPager();
        AutomataQuestionViewFragment fragment = (AutomataQuestionViewFragment) pager.getAdapter()
                .instantiateItem(pager, pager.getCurrentItem());
        fragment.toggleNextButtonVisibility();
    }

    /**
     * Uses the outer pager field, so it needs initTutorial to have run and the outer pager's
     * current page to hold the question fragment; otherwise the cast throws.
     */
    private ViewPager getAutomataQuestionPager() {
        AutomataQuestionFragment testCaseFragment = (AutomataQuestionFragment) pager.getAdapter()
                .instantiateItem(pager, pager.getCurrentItem());
        return testCaseFragment.getAutomataQuestionViewPager();
    }

    /**
     * Returning true consumes every touch, so nothing under the overlay responds.
     */
    private View.OnTouchListener emptyTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    /**
     * Passes true with the question's type; a question left null by initTutorial makes this click
     * fail.
     */
    private View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            context.finishTutorial(TutorialUtil.getFinishBundle(
                    true, question.getQuestionType()));
        }
    };
    /**
     * Same as the skip listener but passes false.
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            context.finishTutorial(TutorialUtil.getFinishBundle(
                    false, question.getQuestionType()));
        }
    };
    /**
     * Assigned only in initTutorial; until then every method that reads it will fail.
     */
    private ViewPager pager;

    /**
     * Other screen values do nothing.
     */
    void switchScreen(int screen) {
        switch (screen) {
            case AUTOMATA_EDITOR_SCREEN:
                // Switches without animation, then posts so the fragment at the new position is
                // fetched after the page change has been processed.
                pager.setCurrentItem(1, false);
                pager.post(new Runnable() {
                    @Override
                    public void run() {
                        AutomataEditorFragment fragment = (AutomataEditorFragment) pager.getAdapter()
                                .instantiateItem(pager, pager.getCurrentItem());
                        // The page-1 fragment is cast to the editor fragment and receives the
                        // bundle unchanged.
                        fragment.displayTutorialWithArgs(args);
                    }
                });
                break;
            case AUTOMATA_QUESTION_LIST_SCREEN:
                // Returns to page 0 without animation and hands the same bundle to the question
                // fragment on the next UI pass.
                pager.setCurrentItem(0, false);
                pager.post(new Runnable() {
                    @Override
                    public void run() {
                        AutomataQuestionFragment fragment = (AutomataQuestionFragment) pager.getAdapter()
                                .instantiateItem(pager, pager.getCurrentItem());
                        fragment.displayTutorialWithArgs(args);
                    }
                });
                break;
        }
    }
}

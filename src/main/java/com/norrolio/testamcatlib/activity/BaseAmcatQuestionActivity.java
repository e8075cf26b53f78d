/*
 * Gives every question screen its shared frame. onCreate inflates one layout, caches the timer,
 * the two FABs and the tutorial overlay, and keeps the question container padded below the
 * question-number card of the states strip. Subclasses put either fragments (through
 * getFragmentContainerId) or a ViewPager (addViewPagerToView) into that container, and
 * clearFragmentContainer empties it before the next question. makeFabButtonsVisible and
 * restoreFabButtons share the two hidden flags, so a hide is later undone. For bidirectional
 * modules the strip is rebuilt for each question, while questionStatesList lives for the whole
 * screen and is seeded from the resume status.
 */
package com.norrolio.testamcatlib.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.ViewPagerAutomataAdapter;
import com.norrolio.testamcatlib.adapter.ViewPagerChatSimulationAdapter;
import com.norrolio.testamcatlib.adapter.ViewPagerContentModerationAdapter;
import com.norrolio.testamcatlib.adapter.ViewPagerMultiChatSimulationAdapter;
import com.norrolio.testamcatlib.adapter.ViewPagerPassageAdapter;
import com.norrolio.testamcatlib.callbacks.QuestionStatesClickListener;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.QuestionState;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.QuestionStatesView;
import com.norrolio.testamcatlib.views.TimeProgressView;

import java.util.ArrayList;

/**
 * Screen shared by the question activities (QuestionFlowActivity and its subclasses, and the demo
 * QuestionDemoParentActivity). It sets the question layout: the toolbar with the module timer, the
 * container the question fragments or the ViewPager go into, the language and info FABs, the
 * question states strip of bidirectional modules and the tutorial overlay. It also holds the audio
 * focus used by the SVAR CBT question fragments.
 */
public abstract class BaseAmcatQuestionActivity extends MonitorOffFocusStatusActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * Cached once in onCreate and handed out by the getters below; each stays null until onCreate
     * has set the content view.
     */
    private TimeProgressView timeProgressView;
    private FloatingActionButton fab1Language;
    private FloatingActionButton fab2Info;
    private RelativeLayout tutorialViewContainer;

    /**
     * Set when makeFabButtonsVisible hides a FAB that was showing, so restoreFabButtons can show it
     * again.
     */
    private boolean isLanguageFabHidden;
    /**
     * The same flag for the info FAB.
     */
    private boolean isInfoFabHidden;

    /**
     * Replaced by addQuestionStatesView for each question and set to null whenever the strip is
     * removed, so it is null while no strip is shown.
     */
    private QuestionStatesView questionStatesView;
    /**
     * One state per question of a bidirectional module, index 0 for question 1. Created with the
     * first question states strip.
     */
    private ArrayList<QuestionState> questionStatesList;
    /**
     * The first mark-for-review press shows an info dialog; its OK button clears this flag.
     */
    private boolean shouldShowMarkForReviewInfo = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_amcat_question_activity);
        timeProgressView = (TimeProgressView) findViewById(R.id.timerview_toolbar);
        fab1Language = (FloatingActionButton) findViewById(R.id.fab1_language_base_amcat);
        fab2Info = (FloatingActionButton) findViewById(R.id.fab2_info_base_amcat);
        tutorialViewContainer = (RelativeLayout) findViewById(R.id.rl_tutorial_base_amcat);
        // The question states strip lies over the question, so that its full list opens over it;
        // the question itself starts below the strip's question-number card while that is shown.
        final View question = findViewById(R.id.fl_container_base_amcat);
        // The listener runs on every layout of the strip, including when a strip is added or all
        // its views are removed. With no card left, the padding falls back to 0.
        findViewById(R.id.fl_question_states_base_amcat).addOnLayoutChangeListener(
                (strip, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> question.post(() -> {
                    // Measured when the post runs, so that the card's last layout is the one that stays.
                    View card = strip.findViewById(R.id.cardViewQuesNo);
                    // The card only counts while its parent is shown; otherwise, or when there is
                    // no card at all, the padding is 0. For example, a card whose bottom is at 120
                    // px gives the container a top padding of 120.
                    int below = card != null && ((View) card.getParent()).isShown() ? card.getBottom() : 0;
                    // The padding is set only when it changes, so an unchanged strip layout does
                    // not make the question lay itself out again.
                    if (question.getPaddingTop() != below) {
                        question.setPadding(0, below, 0, 0);
                    }
                }));
    }

    /**
     * Builds the ViewPager for the question types that show more than one page and adds it to the
     * fragment container. The adapter follows the type of the question in EXTRA_QUESTION_MODEL:
     * chat simulation (90) and multi chat simulation (161) open on the chat page, automata (116,
     * 117) and content moderation (165) on the question page, and every other type is a passage
     * with its MCQ, opened on the MCQ beside the passage (where its tutorial finds the options).
     */
    public ViewPager addViewPagerToView(Bundle bundle) {
        FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.fl_container_base_amcat);

        ViewPager viewPager = null;
        if (fragmentContainer != null) {
            // Inflated without a parent; it is attached to the container only after the adapter is
            // set.
            View view = getLayoutInflater().inflate(R.layout.content_passage, null);
            viewPager = (ViewPager) view.findViewById(R.id.viewpager_base_amcat);

            // A bundle without a question gives type -1, which falls to the default passage
            // adapter.
            Question question = bundle.getParcelable("EXTRA_QUESTION_MODEL");
            int questionType = question != null ? question.getQuestionType() : -1;
            PagerAdapter adapter;
            int firstPage = 0;
            switch (questionType) {
                case 90:
                    adapter = new ViewPagerChatSimulationAdapter(getFragmentManager(), bundle);
                    firstPage = 1;
                    break;
                case 161:
                    adapter = new ViewPagerMultiChatSimulationAdapter(getFragmentManager(), bundle);
                    firstPage = 1;
                    break;
                case 116:
                case 117:
                    adapter = new ViewPagerAutomataAdapter(getFragmentManager(), bundle);
                    break;
                case 165:
                    adapter = new ViewPagerContentModerationAdapter(getFragmentManager(), bundle);
                    break;
                default:
                    adapter = new ViewPagerPassageAdapter(getFragmentManager(), bundle);
                    firstPage = 1;
                    break;
            }
            viewPager.setAdapter(adapter);
            fragmentContainer.addView(view);
            // The first page is chosen before this activity is added as a page listener, so the
            // opening jump is not reported to onPageSelected. smoothScroll false jumps without a
            // visible scroll.
            viewPager.setCurrentItem(firstPage, false);
            viewPager.addOnPageChangeListener(this);
            // Every page is kept alive, so a swipe does not lose what was typed or chatted, and
            // the editor page can be reached through instantiateItem.
            viewPager.setOffscreenPageLimit(adapter.getCount());
        } else {
            // With no container nothing is added and null is returned, so callers must expect a
            // null pager.
            AMLog.e(new Exception("Frame layout for inserting view Pager not found"));
        }
        return viewPager;
    }

    /**
     * Removes every view from the fragment container, including a ViewPager added earlier, and the
     * question states strip.
     */
    public void clearFragmentContainer() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_container_base_amcat);
        if (frameLayout != null) {
            AMLog.d("Fragment/View Pager data cleared");
            try {
                // Any RuntimeException from removing the views is only logged, and the strip is
                // still removed afterwards.
                frameLayout.removeAllViews();
            } catch (RuntimeException e) {
                AMLog.d("monitor inside runtime Exception " + e);
            }
        }
        removeQuestionStatesView();
    }

    /**
     * The two-argument bindFragment of ToolBarBaseActivity binds the question fragments here.
     */
    @Override
    protected int getFragmentContainerId() {
        return R.id.fl_container_base_amcat;
    }

    /**
     * A module is bilingual when the user's bilingual module map holds true for its id.
     */
    public boolean checkIsBilingualModule(UserDetails userDetails, ModuleInfo moduleInfo) {
        // A null user, a null module, a null map, or a map entry that is missing or false all give
        // false.
        return userDetails != null && moduleInfo != null && userDetails.getBilingualModules() != null
                && Boolean.TRUE.equals(userDetails.getBilingualModules().get(moduleInfo.getModuleId()));
    }

    /**
     * True when the running module (the one in the resume status) has bidirectional navigation.
     */
    public boolean checkIfModuleIsBidirectional() {
        // Without a resume status the module counts as not bidirectional; otherwise the module id
        // is passed as a string, together with "2", to CommonUtils.isBidirectional.
        return resumeStatus != null
                && CommonUtils.isBidirectional(getApplicationContext(), String.valueOf(resumeStatus.getModuleId()), "2");
    }

    protected abstract void handleModuleExit(String message, ModuleStatus moduleStatus);

    /**
     * Hook called when a tutorial is shown in place of the question. Subclasses load and show the
     * tutorial question.
     */
    void initTutorial(int questionType, Bundle args) {
        AMLog.d("initTutorial: " + questionType);
    }

    /**
     * Hook called when the user finishes or skips a tutorial.
     */
    public void finishTutorial(Bundle extraData) {
        AMLog.d("finishTutorial");
    }

    public RelativeLayout getTutorialViewContainer() {
        return tutorialViewContainer;
    }

    /*
    Timer
     */

    public TimeProgressView getTimeProgressView() {
        return timeProgressView;
    }

    /**
     * Shows or hides the module timer and prepares it for totalTime seconds. The timer is reset
     * first, so it can be set again (after a tutorial or a language switch); it is started by the
     * caller.
     */
    public void setDataTimeProgressView(boolean isVisible, int totalTime,
                                        TimeProgressView.TimeProgressCompleteListener timeProgressCompleteListener) {
        // GONE rather than INVISIBLE, so a hidden timer takes no space in the toolbar.
        timeProgressView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        timeProgressView.shedTimer();
        timeProgressView.buildTimeProgressView(totalTime, timeProgressCompleteListener);
    }

    /*
    Floating action buttons
     */

    public FloatingActionButton getFab1Language() {
        return fab1Language;
    }

    public FloatingActionButton getFab2Info() {
        return fab2Info;
    }

    /**
     * Shows or hides the language FAB and the info FAB. A FAB that was showing and is hidden here
     * is remembered, and restoreFabButtons shows it again.
     */
    public void makeFabButtonsVisible(boolean isLanguageFabVisible, boolean isInfoFabVisible) {
        // Each FAB is handled on its own, and a FAB that was not found is skipped.
        if (fab1Language != null) {
            if (isLanguageFabVisible) {
                isLanguageFabHidden = false;
                fab1Language.setVisibility(View.VISIBLE);
            } else if (fab1Language.getVisibility() == View.VISIBLE) {
                isLanguageFabHidden = true;
                fab1Language.setVisibility(View.GONE);
            }
        }
        if (fab2Info != null) {
            if (isInfoFabVisible) {
                isInfoFabHidden = false;
                fab2Info.setVisibility(View.VISIBLE);
            } else if (fab2Info.getVisibility() == View.VISIBLE) {
                isInfoFabHidden = true;
                fab2Info.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows again the FABs that makeFabButtonsVisible hid, e.g. when the question comes back after
     * an error screen or the pager returns to the question page.
     */
    public void restoreFabButtons() {
        if (fab1Language != null && isLanguageFabHidden) {
            fab1Language.setVisibility(View.VISIBLE);
        }
        if (fab2Info != null && isInfoFabHidden) {
            fab2Info.setVisibility(View.VISIBLE);
        }
        // Both flags are cleared even when a FAB is null, so a second restore does nothing until
        // the next hide.
        isLanguageFabHidden = false;
        isInfoFabHidden = false;
    }

    /**
     * Returns the point at the right edge of the view, in screen coordinates (the top right
     * corner).
     */
    public Point getRightPointOfView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // For example, a view at screen position (40, 300) with width 200 gives Point(240, 300).
        return new Point(location[0] + view.getWidth(), location[1]);
    }

    /*
    Question states of bidirectional modules
     */

    /**
     * Shows the question states strip for the given question, with clicks going to the listener
     * (the question fragment on screen). The strip is built again for every question, as its
     * listener is fixed when it is created. The states list is taken from the resume status the
     * first time, or starts with every question unattempted.
     */
    public void addQuestionStatesView(QuestionStatesClickListener listener, String totalQuestions, String currentQuestion) {
        // The list is built only on the first call. Later calls reuse it, so states set on it
        // survive each rebuild of the strip.
        if (questionStatesList == null) {
            if (resumeStatus != null && resumeStatus.getQuestionStates() != null && resumeStatus.getQuestionStates().size() > 0) {
                // The resume status list is taken only when it holds at least one state; an empty
                // list counts as none.
                questionStatesList = resumeStatus.getQuestionStates();
            } else {
                questionStatesList = new ArrayList<>();
                // totalQuestions must be a decimal number, or parseInt throws
                // NumberFormatException. For example, "3" gives states for questions 1, 2 and 3,
                // each with status 0.
                int total = Integer.parseInt(totalQuestions);
                for (int questionNo = 1; questionNo <= total; questionNo++) {
                    questionStatesList.add(new QuestionState(0, questionNo));
                }
            }
        }
        // The old strip is removed first, so the container never holds more than one strip.
        removeQuestionStatesView();
        FrameLayout container = (FrameLayout) findViewById(R.id.fl_question_states_base_amcat);
        questionStatesView = new QuestionStatesView(this, questionStatesList, totalQuestions, currentQuestion, listener);
        container.addView(questionStatesView.getQuestionStatesView());
    }

    private void removeQuestionStatesView() {
        FrameLayout container = (FrameLayout) findViewById(R.id.fl_question_states_base_amcat);
        if (container != null) {
            container.removeAllViews();
        }
        questionStatesView = null;
    }

    public QuestionStatesView getQuestionStatesView() {
        return questionStatesView;
    }

    public ArrayList<QuestionState> getQuestionStatesList() {
        return questionStatesList;
    }

    public boolean isShouldShowMarkForReviewInfo() {
        return shouldShowMarkForReviewInfo;
    }

    public void setShouldShowMarkForReviewInfo(boolean shouldShowMarkForReviewInfo) {
        this.shouldShowMarkForReviewInfo = shouldShowMarkForReviewInfo;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The focus taken for the questions is given back when the screen goes away.
        releaseAudioFocus();
    }
}

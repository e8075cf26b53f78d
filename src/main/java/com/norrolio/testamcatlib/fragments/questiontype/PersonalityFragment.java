/*
 * Shows one personality question and reports the chosen option to the host. onCreate copies the
 * question model and flags out of the arguments. assembleViewFromParts then builds the question
 * view and the option group, adds the statement list unless the module is Likert, and may start a
 * tutorial overlay. When an option is picked, the earlier choice is unchecked and the whole group
 * is disabled. The label then goes to the attached callback in an intent. The host must implement
 * that callback, and the reference to it is cleared on detach.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.tutorial.PersonalityMCQTutorialHelper;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerGroupSJT;
import com.norrolio.testamcatlib.views.AnswerImageProceedView;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.AnswerViewPersonality;
import com.norrolio.testamcatlib.views.QuestionView;

public class PersonalityFragment extends BaseAmcatQuestionFragment {
    /**
     * Read from the "ModuleType" argument. When true, only the question and the option group are
     * shown, with no statement list.
     */
    private boolean isLikertType;


    /**
     * Built by bindPersonalityAnswerView and read again by displayTutorial to find the child
     * option the tutorial points at.
     */
    public AnswerGroup answerViewSJT;
    /**
     * Set only by displayTutorial. It is kept as a field so the layout listener and the delayed
     * runnable can reach the option being highlighted.
     */
    private AnswerView answerView;
    private Question questionModel;
    private int totalQuestionCount;

    public static PersonalityFragment newInstance(Bundle args) {
        PersonalityFragment fragment = new PersonalityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Walks the tree depth first, so nested groups and all their descendants are disabled, not
     * just the direct children.
     */
    private static void disable(ViewGroup layout) {
        layout.setEnabled(false);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                disable((ViewGroup) child);
            } else {
                child.setEnabled(false);
            }
        }
    }

    /**
     * Reverses disable: the group and every descendant are enabled again, recursively.
     */
    public static void enable(ViewGroup layout) {
        layout.setEnabled(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                enable((ViewGroup) child);
            } else {
                child.setEnabled(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, questionModel stays null, yet later steps read both the model and the
        // arguments. The fragment therefore needs a bundle from newInstance. A missing key reads
        // as false or 0, so a bundle without "ModuleType" shows the statement list.
        if (getArguments() != null) {
            questionModel = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            isLikertType = getArguments().getBoolean("ModuleType");
            totalQuestionCount = getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
            isPreviousShown = getArguments().getBoolean("EXTRA_PREVIOUS_VIEW_VISIBILITY",
                    false);
            isBilingualModule = getArguments().getBoolean("EXTRA_IS_BILINGUAL_MODULE");
            isMultiLingual = getArguments().getBoolean("EXTRA_IS_MULTILINGUAL_MODULE");
        }
    }

    @Override
    public void onNextClickListener() {

    }

    @Override
    public void assembleViewFromParts() {
        // The tutorial runs last because it looks up children of the option group built just
        // before it.
        bindQuestionView();
        /* put personality view */
        bindPersonalityAnswerView();
        if (!isLikertType) {
            /* put statement list view */
            bindStatementView();
        }
        displayTutorial(getArguments().getBoolean("EXTRA_SHOULD_DISPLAY_TUTORIAL", false));
    }


    private void bindQuestionView() {
        QuestionView questionView = getQuestionView(questionModel, new AnswerImageProceedView.ZoomListener() {
            @Override
            public void onZoomClickedListener(String imageUrl) {
            }
        });
        setQuestionView(questionView);
        // Question number 3 with a total of 20 is shown as that pair. The view this call returns
        // is passed to bindUndoButton.
        bindUndoButton(setQuestionNumberViewText(questionModel.getQuestionNumber(),
                totalQuestionCount));

        getFlQuestionContainer().addView(questionView);

        String directions = questionModel.getDirections();
        setDataToInfoView(directions);
    }

    private void bindPersonalityAnswerView() {

        answerViewSJT = getPersonalityOptionViews(questionModel, new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String label, String text) {

                // The previous choice is unchecked first. The whole group is then disabled so a
                // further tap cannot send a second answer. Only the label is forwarded; the option
                // text is dropped.
                if (getPreviousSelectedAnswer() != null) {
                    ((AnswerViewPersonality) getPreviousSelectedAnswer()).handleUnCheck();
                }
                disable(answerViewSJT);
                interactionListener.onActionPerformed(prepareAnswerIntent(label));
            }

            @Override
            public void onNoneSelected() {
            }
        });
        getFlAnswerContainer().setVisibility(View.VISIBLE);
        getFlAnswerContainer().addView(answerViewSJT);
    }

    private void bindStatementView(
    ) {
        AnswerGroupSJT answerView = getPersonalityStatementViews(questionModel);
        getFlStatementContainer().addView(answerView);
        getFlStatementContainer().setVisibility(View.VISIBLE);
    }

    /**
     * Both onAttach overloads use this, so the host check runs whichever one the platform calls.
     * If both run, the same listener is simply assigned again.
     */
    private void handleOnAttach(Context context) {
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handleOnAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }


    @Override
    public void onDetach() {
        AMLog.d("onDetach called");
        // Cleared so the fragment holds no reference to the host after it leaves.
        interactionListener = null;
        super.onDetach();
    }

    /**
     * The chosen label travels under EXTRA_PERSONALITY_ANSWER, with the action
     * EXTRA_PERSONALITY_VIEW, to the host's onActionPerformed.
     */
    private Intent prepareAnswerIntent(String answer) {
        AMLog.d("selected answer personality : " + answer);
        Intent intent = new Intent();
        intent.setAction("EXTRA_PERSONALITY_VIEW");
        intent.putExtra("EXTRA_PERSONALITY_ANSWER", answer);
        return intent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void displayTutorial(boolean shouldDisplayTutorial) {
        if (shouldDisplayTutorial) {

            // The first option is the target. On screen type 2, the first option is shown as
            // selected and the second becomes the target. Without an option group, answerView
            // stays null and no tutorial is shown.
            if (answerViewSJT != null) {
                answerView = (AnswerView) answerViewSJT.getChildAt(0);
                // screen type 2: highlight the second option, first one shown as selected
                if (getArguments().getInt("EXTRA_SCREEN_TYPE") == 2) {
                    answerView.setSelected(true);
                    answerView = (AnswerView) answerViewSJT.getChildAt(1);

                }
            }

            // Assumes the host is a QuestionFlowActivity. A null activity also skips the tutorial.
            QuestionFlowActivity activity = (QuestionFlowActivity) getActivity();

            if (answerView != null && activity != null) {
                answerView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Removed on the first layout pass so the tutorial is posted only
                                // once. The delay from resources lets the views settle before
                                // their rectangles are measured.
                                answerView.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                answerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bundle bundle = new Bundle();
                                        // Rect 1 is the target option and rect 2 is the undo view.
                                        // Both go to the overlay together with the question and
                                        // the screen type.
                                        bundle.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil
                                                .getViewRectangle(getActivity(), answerView));
                                        bundle.putParcelable("EXTRA_VIEW_RECT_2", ViewUtil
                                                .getViewRectangle(getActivity(), undoView));

                                        bundle.putParcelable("EXTRA_QUESTION_OBJECT",
                                                questionModel);
                                        bundle.putInt("EXTRA_SCREEN_TYPE",
                                                getArguments().getInt("EXTRA_SCREEN_TYPE"));

                                        PersonalityMCQTutorialHelper.getPersonalityMCQOverlayDialog(activity)
                                                .initTutorial(bundle);
                                    }
                                }, getResources().getInteger(R.integer.view_inflation_delay));
                            }
                        });
            }
        }
    }
}

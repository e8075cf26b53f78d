/*
 * Shows one multiple-choice question inside a question flow and reports the result to the host
 * activity. onCreate reads the question and module flags from the arguments. assembleViewFromParts
 * then builds the directions, the number label, the question view, one of three answer layouts and
 * an optional passage toggle. It may also start an overlay tutorial or, in bidirectional modules,
 * add the question-state strip and a mark-for-review button. Answer choices go through
 * submitAnswer and navigation through fetchNextQuestion, and both end in an Intent passed to the
 * callback captured in onAttach. Each question's state is written into the holder activity's
 * shared list at index questionNumber - 1.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.BaseAmcatQuestionActivity;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.QuestionStatesClickListener;
import com.norrolio.testamcatlib.contentdemo.QuestionDemoActivity;
import com.norrolio.testamcatlib.fragments.dialogs.ImageZoomDialogFragment;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.QuestionState;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.tutorial.ImageMCQTutorialHelper;
import com.norrolio.testamcatlib.tutorial.PassageMCQTutorialHelper;
import com.norrolio.testamcatlib.tutorial.SimpleMCQTutorialHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerGroupGridView;
import com.norrolio.testamcatlib.views.AnswerImageProceedView;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.QuestionNumberView;
import com.norrolio.testamcatlib.views.QuestionView;

import java.util.ArrayList;

/**
 * Implements QuestionStatesClickListener so that the question-state strip, added in bidirectional
 * mode, can send number taps and visibility toggles back to this fragment.
 */
public class SimpleMCQFragment extends BaseAmcatQuestionFragment implements QuestionStatesClickListener {
    /**
     * Parcelable question read in onCreate; assembleViewFromParts and most handlers dereference
     * it, so the arguments must carry it.
     */
    private Question question;
    /**
     * Module size; a question whose number equals it is the last one, which changes how both
     * submitting and mark-for-review behave.
     */
    private int totalQuestionCount;
    /**
     * Option view the tutorial overlay highlights; the show*Tutorial methods set it and their
     * delayed runnables read it later.
     */
    private AnswerView tutorialAnswerView;
    private boolean shouldShowTutorial;
    /**
     * Host cached by onAttach(Activity), used only as a fallback in onToggleOfQuestionNoView when
     * getHolderActivity returns null.
     */
    private BaseAmcatQuestionActivity activity;
    /**
     * Set only when every option is an image; the tutorial methods test it to tell the grid layout
     * apart from the list layout held in answerGroup.
     */
    private AnswerGroupGridView answerGroupGridView;
    private AnswerGroup answerGroup;
    private QuestionView testQuestionView;
    /**
     * Last dialog opened by showDialog, kept so that its button listeners can cancel or dismiss
     * it.
     */
    private AlertDialog alertDialog;

    /**
     * The bundle should hold the EXTRA_* keys read in onCreate and in displayTutorial.
     */
    public static SimpleMCQFragment newInstance(Bundle extras) {
        SimpleMCQFragment fragment = new SimpleMCQFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its default and question stays null.
        if (getArguments() != null) {
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            totalQuestionCount = getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
            isBilingualModule = getArguments().getBoolean("EXTRA_IS_BILINGUAL_MODULE");
            isMultiLingual = getArguments().getBoolean("EXTRA_IS_MULTILINGUAL_MODULE");
            // Defaults to false, so a missing key means no tutorial is shown.
            shouldShowTutorial = getArguments().getBoolean("EXTRA_SHOULD_DISPLAY_TUTORIAL", false);

        }
    }

    /**
     * Builds the screen in a fixed order: the answer views must exist before displayTutorial,
     * because the tutorial methods read their first child, and the bidirectional controls are
     * skipped while a tutorial is shown.
     */
    @Override
    public void assembleViewFromParts() {
        // Set the directions at top
        setDataToInfoView(question.getDirections());


        // Set the question number label at top
        QuestionNumberView questionNumberView = setQuestionNumberViewText(question.getQuestionNumber(), totalQuestionCount);


        // Add the Question view i.e. view with question as text or image or audio
        testQuestionView = getQuestionView(question, new AnswerImageProceedView.ZoomListener() {
            @Override
            public void onZoomClickedListener(String imagePath) {
                handleZoomClick(imagePath);
            }
        });

        // Set the question view in the inflated View
        getFlQuestionContainer().addView(testQuestionView);
        setQuestionView(testQuestionView);


        // Layout choice: with 4 options and 4 answer images the grid is used, with 1 to 3 images
        // the mixed list, and with a null or empty image list the text-only list.
        if (question.isHasAnswerImage() != null && question.isHasAnswerImage().size() > 0) {

            // Check if all options are images, if so, display in Grid View
            if (question.isHasAnswerImage().size() == question.getNumOptions()) {
                setImageOptions();
            } else {
                setMixAnswerOptions();
            }
        } else {
            setTextOptions();
        }

        // Set the option button for passage show hide state
        if (question.getPassage() != null) {

            // A single TEXT or VIDEO entry, or a list of any other size, gets the text-passage
            // strip; a single IMAGE entry gets the image strip; a single entry of any other type
            // sets no toggle image here.
            ArrayList<TagData> passage = question.getPassage();
            if (passage != null && passage.size()==1) {
                TagData passageTagData = passage.get(0);

                if (passageTagData.getType().equals("TEXT")){
                    setToggleImage(R.drawable.ic_passage_strip_side_with_text_passage);
                }else if (passageTagData.getType().equals("VIDEO")){
                    setToggleImage(R.drawable.ic_passage_strip_side_with_text_passage);
                }else if (passageTagData.getType().equals("IMAGE")){
                    setToggleImage(R.drawable.ic_passage_strip_side_with_image_passage);
                }
            }else{
                setToggleImage(R.drawable.ic_passage_strip_side_with_text_passage);
            }

            setTogglePassageVisibility(View.VISIBLE);


            // Tapping the toggle moves the host's ViewPager to page 0.
            getTogglePassageLabelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    ViewPager viewPager = null;
                    // Host lookup: a QuestionFlowActivity is used directly, any other host is cast
                    // to QuestionActivity, and if that cast fails the host is cast to
                    // QuestionDemoActivity.
                    try {
                        if (getActivity() instanceof QuestionFlowActivity){
                            viewPager = ((QuestionFlowActivity) getActivity()).getViewPager();
                        }else{
                            viewPager = ((QuestionActivity) getActivity()).getViewPager();

                        }
                    }catch (ClassCastException e){
                        viewPager = ((QuestionDemoActivity) getActivity()).getViewPager();

                    }
                    if (viewPager!=null){
                        viewPager.setCurrentItem(0);
                    }
                }
            });
        }


        // Runs after the answer views are added so that the tutorial can anchor to their first
        // child.
        displayTutorial(shouldShowTutorial);

        bindUndoButton(questionNumberView);
        // The strip and the review button appear only when the module is bidirectional, no
        // tutorial is shown and the question type is in isQuestionTypeBidirectional's list; the
        // numeric label is then hidden in favour of the strip.
        if (getHolderActivity().checkIfModuleIsBidirectional() && !shouldShowTutorial && isQuestionTypeBidirectional()){
            questionNumberView.setVisibility(View.GONE);
            getHolderActivity().addQuestionStatesView(SimpleMCQFragment.this,totalQuestionCount+"",question.getQuestionNumber()+"");

            AnswerSubmitButtonView btnMarkForReview = createAddMarkForReviewButton();
            // Restores the marked look if the state list already holds state 2 for this question.
            updateReviewButtonState();
            btnMarkForReview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the holder's info flag is set, a tap only opens an explanatory dialog
                    // with no answer attached. That dialog's action clears the flag and marks the
                    // question, so later taps mark it directly.
                    if (getHolderActivity()!=null && getHolderActivity().isShouldShowMarkForReviewInfo()){
                        showDialog(CommonUtils.findString("video_interview_instruction_info",R.string.video_interview_instruction_info),
                                CommonUtils.findString("review_later_message",R.string.review_later_message),
                                "",
                                CommonUtils.findString("btnTextOK",R.string.btnTextOK),
                                null);
                    }else {
                        fetchNextQuestion(0);
                    }
                }
            });
        }

    }

    // Question type codes that support bidirectional navigation
    private boolean isQuestionTypeBidirectional() {
        // Type 5 is not in this list, although displayTutorial treats it like 0, so such questions
        // never get the state strip.
        return question.getQuestionType() == 0 ||
                question.getQuestionType() == 100 ||
                question.getQuestionType() == 112 ||
                question.getQuestionType() == 101 ||
                question.getQuestionType() == 104 ||
                question.getQuestionType() == 113 ||
                question.getQuestionType() == 1;
    }

    /**
     * Reads this question's entry at index questionNumber - 1, so question 1 is index 0. When the
     * state is 2 it puts the submit button into state 3 with the marked-for-review label; other
     * states leave the button as it is.
     */
    private void updateReviewButtonState() {
        if (getHolderActivity()!=null && getHolderActivity().getQuestionStatesList() != null){
            QuestionState qState = (QuestionState) getHolderActivity().getQuestionStatesList().get(question.getQuestionNumber()-1);

            if (qState.getState() == 2 && getBtnSubmit() != null){
                getBtnSubmit().setButtonState(3,
                        CommonUtils.findString("marked_for_review",R.string.marked_for_review));

            }
        }
    }

    /**
     * Sets the same drawable for the off, on and current image, so the toggle looks the same in
     * both states.
     */
    private void setToggleImage(int drawable) {
        getTogglePassageLabelButton().setOffImageDrawable(CommonUtils.getDrawable(getHolderActivity().getApplicationContext(), drawable));
        getTogglePassageLabelButton().setOnImageDrawable(CommonUtils.getDrawable(getHolderActivity().getApplicationContext(), drawable));
        getTogglePassageLabelButton().setImageDrawable(CommonUtils.getDrawable(getHolderActivity().getApplicationContext(), drawable));
    }

    /**
     * Image-only grid: choosing an option submits at once with the last-question warning enabled,
     * and a zoom tap opens the zoom dialog.
     */
    private void setImageOptions() {
        answerGroupGridView = getImageOnlyOptionViews(question, shouldShowTutorial, new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String askAnswer, String bilanguageAnswer) {
                AMLog.d("answer received: " + askAnswer);
                submitAnswer(askAnswer,true);
            }

            @Override
            public void onNoneSelected() {
                AMLog.d("answer none selected");
            }
        }, new AnswerImageProceedView.ZoomListener() {
            @Override
            public void onZoomClickedListener(String imageFilePath) {
                AMLog.d("handle zoom click for ImageOptions only imageFilePath: " + imageFilePath);

                handleZoomClick(imageFilePath);


            }
        });
        getFlAnswerContainer().addView(answerGroupGridView);

    }

    /**
     * On the last question of a bidirectional module with shouldShowWarning true, the first call
     * only opens a confirmation dialog that carries the answer. Confirming calls back here with
     * shouldShowWarning false, which skips the dialog.
     */
    private void submitAnswer(String askAnswer, boolean shouldShowWarning) {

        if (question.getQuestionNumber() == totalQuestionCount && shouldShowWarning && getHolderActivity()!=null && getHolderActivity().checkIfModuleIsBidirectional()){
            String warning = CommonUtils.findString("dialog_title_warning",R.string.dialog_title_warning);
            // Sentence-cases the warning title; for example "WARNING" becomes "Warning".
            String title = warning.substring(0,1).toUpperCase() + warning.substring(1).toLowerCase();
            showDialog(title,
                    CommonUtils.findString("submit_module_message_with_unattempted_questions",R.string.submit_module_message_with_unattempted_questions),
                    CommonUtils.findString("action_CANCEL",R.string.action_CANCEL),
                    CommonUtils.findString("btn_txt_submit",R.string.btn_txt_submit).toUpperCase(),
                    askAnswer);
            return;
        }

        // Marks the question as answered (state 3) in the shared list before the host is told.
        updateQuestionState(new QuestionState(3, question.getQuestionNumber()));


        // The host gets the chosen answer string under EXTRA_SELECTED_ANSWER.
        Intent interactionIntent = new Intent("ACTION_SIMPLE_MCQ_QUESTION_COMPLETE");
        interactionIntent.putExtra("EXTRA_SELECTED_ANSWER", askAnswer);
        interactionListener.onActionPerformed(interactionIntent);
    }


    /**
     * Mixed list for questions where only some options are images; its zoom listener builds the
     * zoom dialog inline, with the same key and tag that handleZoomClick uses.
     */
    private void setMixAnswerOptions() {

        answerGroup = getTextImageMixOptionViews(question, shouldShowTutorial, new AnswerView.AnswerSelectListener() {
                    @Override
                    public void onAnswerSelected(String askAnswer, String bilanguageAnswer) {
                        AMLog.d("answer received: " + askAnswer);
                        submitAnswer(askAnswer,true);
                    }

                    @Override
                    public void onNoneSelected() {
                        AMLog.d("answer none selected");
                    }
                }, new AnswerImageProceedView.ZoomListener() {
                    @Override
                    public void onZoomClickedListener(String imageFilePath) {
                        AMLog.d("handle zoom click for imageFilePath: " + imageFilePath);

                        Bundle arguments = new Bundle();
                        arguments.putString("EXTRA_IMAGE_ZOOM_TARGET", imageFilePath);
                        ImageZoomDialogFragment.newInstance(arguments).show(getFragmentManager(), "ImageZoomDialogFragment");
                    }
                }

        );
        getFlAnswerContainer().addView(answerGroup);
    }

    /**
     * Opens ImageZoomDialogFragment with the image path under EXTRA_IMAGE_ZOOM_TARGET and a fixed
     * fragment tag.
     */
    private void handleZoomClick(String imageFilePath) {
        Bundle arguments = new Bundle();
        arguments.putString("EXTRA_IMAGE_ZOOM_TARGET", imageFilePath);
        ImageZoomDialogFragment.newInstance(arguments).show(getFragmentManager(), "ImageZoomDialogFragment");
    }

    /**
     * Text-only list; unlike the image layouts it takes no tutorial flag and no zoom listener.
     */
    private void setTextOptions() {
        answerGroup = getTextOnlyOptionViews(question, new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String askAnswer, String bilanguageAnswer) {
                AMLog.d("answer received: " + askAnswer);
                submitAnswer(askAnswer,true);
            }

            @Override
            public void onNoneSelected() {
                AMLog.d("answer none selected");
            }
        });
        getFlAnswerContainer().addView(answerGroup);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    /**
     * Throws a RuntimeException if the host does not implement
     * FragmentSingleButtonInteractionCallback, because submitAnswer and fetchNextQuestion both
     * report through interactionListener.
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
        // Throws ClassCastException if the host is not a BaseAmcatQuestionActivity.
        this.activity = (BaseAmcatQuestionActivity) activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Chooses the overlay from EXTRA_TUTORIAL_TYPE: 0, 5, 100 and 112 give the simple tutorial,
     * 104 the image one, and 1, 101 and 113 the passage one; any other value shows nothing.
     */
    public void displayTutorial(boolean shouldShowTutorial) {
        if (shouldShowTutorial) {
            // The tutorial type is a question type code
            switch (getArguments().getInt("EXTRA_TUTORIAL_TYPE")) {

                case 0:
                case 5:
                case 100:
                case 112:
                    showSimpleMCQTutorial();
                    break;
                case 104:
                    showImageMCQTutorial();
                    break;
                case 1:
                case 101:
                case 113:
                    showPassageMCQTutorial();
                    break;
            }
        }
    }

    /**
     * Highlights the first option of whichever layout exists; if the grid is null, answerGroup is
     * used, so one of the two must already be built.
     */
    private void showSimpleMCQTutorial() {
        if (answerGroupGridView != null) {
            tutorialAnswerView = (AnswerView) answerGroupGridView.getChildAt(0);
        } else {
            tutorialAnswerView = (AnswerView) answerGroup.getChildAt(0);
        }
        if (tutorialAnswerView != null) {
            // Waits for the first layout pass so the view has real bounds, removes the listener so
            // it fires only once, then waits view_inflation_delay before measuring.
            tutorialAnswerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            tutorialAnswerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            tutorialAnswerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The fragment may have been detached during the delay;
                                    // without this check the rectangle call and the cast below
                                    // would get a null activity.
                                    if (getActivity() == null) {
                                        return;
                                    }

                                    Bundle arguments = new Bundle();
                                    arguments.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), tutorialAnswerView));
                                    arguments.putParcelable("EXTRA_QUESTION_OBJECT",  question);
                                    // The helper needs a QuestionFlowActivity host, and any other
                                    // host fails this cast.
                                    SimpleMCQTutorialHelper.getSimpleMCQOverlayDialog( (QuestionFlowActivity) getActivity()).initTutorial(arguments);
                                }
                            }, getResources().getInteger(R.integer.view_inflation_delay));
                        }
                    });
        }
    }

    /**
     * Looks only at the grid layout and does not set tutorialAnswerView for the list layouts; if
     * the field is null, nothing is shown. The first option is cast to AnswerImageProceedView to
     * reach its zoom button.
     */
    private void showImageMCQTutorial() {
        if (answerGroupGridView != null) {
            tutorialAnswerView = (AnswerView) answerGroupGridView.getChildAt(0);
        }

        if (tutorialAnswerView != null) {
            final ImageButton btnZoom = ((AnswerImageProceedView) tutorialAnswerView).getImageButtonZoom();

            // Waits for the zoom button's layout, because the overlay gets both its rectangle and
            // the option's rectangle.
            btnZoom.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            btnZoom.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            btnZoom.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) {
                                        return;
                                    }

                                    Bundle arguments = new Bundle();
                                    arguments.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), tutorialAnswerView));
                                    arguments.putParcelable("EXTRA_VIEW_RECT_2", ViewUtil.getViewRectangle(getActivity(), btnZoom));
                                    arguments.putParcelable("EXTRA_QUESTION_OBJECT",  question);
                                    ImageMCQTutorialHelper.getImageMCQOverlayDialog( (QuestionFlowActivity) getActivity()).initTutorial(arguments);
                                }
                            }, getResources().getInteger(R.integer.view_inflation_delay));
                        }
                    });
        }
    }

    /**
     * Waits for the passage toggle's layout and picks the option inside the delayed runnable, so
     * the answer views only need to exist by then.
     */
    private void showPassageMCQTutorial() {
        getTogglePassageLabelButton().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getTogglePassageLabelButton().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        getTogglePassageLabelButton().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) {
                                    return;
                                }

                                Bundle arguments = new Bundle();

                                if (answerGroupGridView!=null){
                                    tutorialAnswerView = (AnswerView) answerGroupGridView.getChildAt(0);
                                    // The tutorial type is passed on only for the grid layout.
                                    arguments.putInt("EXTRA_TUTORIAL_TYPE",getArguments().getInt("EXTRA_TUTORIAL_TYPE"));

                                }else{
                                    tutorialAnswerView = (AnswerView) answerGroup.getChildAt(0);

                                }

                                // Without an option view, only the toggle's rectangle is sent.
                                if (tutorialAnswerView != null) {
                                    arguments.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), tutorialAnswerView));
                                }
                                arguments.putParcelable("EXTRA_VIEW_RECT_2", ViewUtil.getViewRectangle(getActivity(), getTogglePassageLabelButton()));
                                arguments.putParcelable("EXTRA_QUESTION_OBJECT",  question);

                                PassageMCQTutorialHelper.getPassageMCQOverlayDialog((QuestionFlowActivity) getActivity()).initTutorial(arguments);
                            }
                        }, getResources().getInteger(R.integer.view_inflation_delay));
                    }
                });
    }

    /**
     * Hides the question-state strip before jumping to the tapped question number.
     */
    @Override
    public void onClickOfQuestionNumber(int qNum) {

        if (getHolderActivity()!=null && getHolderActivity().getQuestionStatesView()!=null){
            getHolderActivity().getQuestionStatesView().hideView();
        }

        fetchNextQuestion(qNum);
    }

    @Override
    public void onToggleOfQuestionNoView(boolean isVisible) {
        // The FAB buttons show only when the strip is visible and the module is bilingual or
        // multilingual.
        if (getHolderActivity()!=null){
            getHolderActivity().makeFabButtonsVisible(isVisible && (isBilingualModule || isMultiLingual),false);
        }else if (activity!=null){
            activity.makeFabButtonsVisible(isVisible && (isBilingualModule || isMultiLingual),false);
        }
    }

    @Override
    public void onNextClickListener() {

    }

    /**
     * qNum 0 marks the current question for review (state 2) and moves on, but on the last
     * question it only marks and stays. Any other qNum is a direct jump. Apart from that
     * last-question case, SELECTED_QUESTION is sent with qNum as given.
     */
    private void fetchNextQuestion(int qNum) {
        if (qNum==0){
            updateQuestionState(new QuestionState(2, question.getQuestionNumber()));
            updateReviewButtonState();
            if(question.getQuestionNumber() == totalQuestionCount){

                // DONT BROADCAST ANY INTENT BECAUSE OF MAX QUESTION REACHED
                return;
            }
        }
        Intent interactionIntent = new Intent();
        interactionIntent.setAction("SELECTED_QUESTION");
        interactionIntent.putExtra("SELECTED_QUESTION_NO", qNum);
        interactionListener.onActionPerformed(interactionIntent);
    }

    /**
     * Does nothing if the holder or its list is missing; otherwise it replaces, rather than adds,
     * the entry at questionNumber - 1, so question 5 writes index 4.
     */
    private void updateQuestionState(QuestionState state) {
        if (getHolderActivity()!=null && getHolderActivity().getQuestionStatesList() != null){
            getHolderActivity().getQuestionStatesList().set(question.getQuestionNumber()-1, state);
        }
    }

    /**
     * answerIndex decides what the left-button listener does: if it is not null, that answer is
     * submitted again without the warning; if it is null, the mark-for-review info flag is cleared
     * and the question is marked for review.
     */
    private void showDialog(String title, String message, String leftButtonText, String rightButton, final String answerIndex) {

        // The listener passed here only cancels the dialog.
        DialogMetaData dialogMetaData = new DialogMetaData(message, rightButton,leftButtonText, false, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog!=null){
                    alertDialog.cancel();
                }
            }
        });

        dialogMetaData.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (answerIndex!=null){
                    submitAnswer(answerIndex+"",false);
                }else{
                    if (getHolderActivity()!=null){
                        getHolderActivity().setShouldShowMarkForReviewInfo(false);
                    }
                    fetchNextQuestion(0);
                }
            }
        });

        // A touch outside cannot close the dialog, but the back key can.
        dialogMetaData.setCancelableOutsideTouch(false);
        dialogMetaData.setCancelableBackPress(true);
        dialogMetaData.setTitle(title);

        // Kept in the field so that both listeners above can close the dialog.
        alertDialog = TestUtil.showAppAlertDialog(getHolderActivity(), dialogMetaData);
    }
}

/*
 * Base class for question fragments that share one layout holding a question container, an answer
 * container, a question-number view and a submit button. onViewCreated binds these views,
 * registers the fragment on the button, and then calls the subclass's assembleViewFromParts. At
 * that point the containers and helpers are ready to fill. The other methods are factories for
 * question text, answer option groups and record/play views, plus getters for the bound views.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.RecordingListener;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.AnswerTextProceedView;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.QuestionNumberView;
import com.norrolio.testamcatlib.views.RecordPlayView;

import java.util.ArrayList;

import org.junit.Assert;

public abstract class BaseSvarQuestionFragment extends Fragment implements AnswerSubmitButtonView.NextClickListener {

    private FrameLayout flQuestionContainer;
    private FrameLayout flAnswerContainer;
    private AnswerSubmitButtonView btnSubmit;
    private QuestionNumberView questionNumberView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_base_no_question, container, false);
        return view;
    }

    //get View References here . UseQuestionNumberView.setQuestionNumberViewText() to set up the Question Number here
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bindings must come first, because assembleViewFromParts in a subclass expects the
        // containers and the button to be set.
        initBasicViews(view);
        initQuestionNumberView(view);
        initSubmitButtonView(view);
        assembleViewFromParts();
    }

    public abstract void assembleViewFromParts();

    private void initQuestionNumberView(View view) {
        questionNumberView = (QuestionNumberView) view.findViewById(R.id.questionNumberView);
    }

    private void initBasicViews(View view) {
        flQuestionContainer = (FrameLayout) view.findViewById(R.id.fl_question_container);
        flAnswerContainer = (FrameLayout) view.findViewById(R.id.fl_answer_container);
    }

    /**
     * Fails with an AssertionError if called before onViewCreated has bound the view. The count
     * text is written only when totalQuestions is positive: (3, 10) passes both numbers on, while
     * (3, 0) leaves the text untouched.
     */
    public QuestionNumberView setQuestionNumberViewText(int currentQuestionNumber, int totalQuestions) {
        Assert.assertNotNull("Infoview is not initialised via findViewById(). Please check your code", questionNumberView);
        if (totalQuestions > 0) {
            questionNumberView.setVisibility(View.INVISIBLE);
            questionNumberView.setTextQuestionsCount(currentQuestionNumber, totalQuestions);
        } else{
            questionNumberView.setVisibility(View.INVISIBLE);
        }
        return questionNumberView;
    }

    public QuestionNumberView setQuestionNumberViewText(String text, boolean show){
        Assert.assertNotNull("QuestionNumberView is not initialised via findViewById(). Please check your code", questionNumberView);
        // The view is shown only for non-empty text with show set. Otherwise the text is still
        // written, and the view is set to GONE so it takes no layout space.
        if (text!=null && text.length()>0 && show){
            questionNumberView.setVisibility(View.VISIBLE);
            questionNumberView.setTextQuestionsCount(text);
        }else{
            questionNumberView.setTextQuestionsCount(text);
            questionNumberView.setVisibility(View.GONE);
        }
        return questionNumberView;
    }

    private void initSubmitButtonView(View view) {
        btnSubmit = (AnswerSubmitButtonView) view.findViewById(R.id.btn_submit);
        btnSubmit.setText(CommonUtils.findString("label_confirm_answer", R.string.label_confirm_answer));
        TestUtil.checkForNullObject(getActivity(),
            "Either don't override onCreateView() in child fragment or make child Fragment view contain AnswerSubmitView", btnSubmit);
        // Registers this fragment as the button's listener, so taps reach the onNextClickListener
        // that a subclass supplies.
        btnSubmit.buildNextButton(this);
    }

    private void startNewQuestion() {

    }

    private void initMoreCustomView() {
        String sampleQuestion = CommonUtils.findString("sampletext", R.string.sampletext);
        View sampleQuestionView = getTextOnlyQuestionView(sampleQuestion);
        flQuestionContainer.addView(sampleQuestionView);
        RecordPlayView audioPlayView = getAudioPlayerView();
        flAnswerContainer.addView(audioPlayView);
        AMLog.d("Submit button ready to click");
    }

    public View getTextOnlyQuestionView(String htmlTextQuestion) {
        // The view is inflated with a null root, so no layout params come from a parent, and they
        // are set here: wrap content both ways, with a 10-pixel top margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 10, 0, 0);

        LayoutInflater mLayoutInflater = getActivity().getLayoutInflater();

        View textQuestionView = mLayoutInflater.inflate(R.layout.view_text_question, null);
        textQuestionView.setLayoutParams(layoutParams);
        ((CustomTextView) textQuestionView.findViewById(R.id.ctv_txt_question)).setTextHtml(Html.fromHtml(htmlTextQuestion));
        return textQuestionView;
    }

    /**
     * @param btnSubmit
     * @param stringAnswers
     * @param selectListener
     * @return
     */
    @Deprecated
    public AnswerGroup getTextOnlyOptionViews(AnswerSubmitButtonView btnSubmit, ArrayList<String> stringAnswers, AnswerView.AnswerSelectListener selectListener) {
        TestUtil.checkForNullObject("AnswerView.AnswerSelectListener is null", selectListener);
        // The option views use the themed wrapper, but the group itself is built on the plain
        // application context. The button argument is not read.
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity().getApplication(), R.style.TestAppThemeRed);
        AnswerGroup mAnswerGroup = new AnswerGroup(getActivity().getApplication(), 1);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mAnswerGroup.setLayoutParams(layoutParams);

        // A null or empty list gives an empty group. Options are numbered from 1.
        if (stringAnswers != null && stringAnswers.size() > 0) {
            for (int i = 0; i < stringAnswers.size(); i++) {
                String strTextAnswer = stringAnswers.get(i);
                AnswerTextProceedView mAnswerTextProceedView = new AnswerTextProceedView(context);
                mAnswerTextProceedView.setLayoutParams(layoutParams);
                mAnswerTextProceedView.setAnswerSelectListeners(selectListener);
                mAnswerTextProceedView.setTxtAnswer(strTextAnswer);
                mAnswerTextProceedView.setTxtAnswerNumber(String.valueOf(i + 1), String.valueOf(i + 1));
                mAnswerTextProceedView.setAnswerSelectListeners(selectListener);
                mAnswerGroup.addView(mAnswerTextProceedView);
            }
        }
        return mAnswerGroup;
    }

    /**
     * Returns the answer view for a question view
     *
     * @param stringAnswers
     * @param answerSelectListener
     * @return returns the answer group holding one option view per answer
     */
    public AnswerGroup getTextOnlyOptionViews(ArrayList<String> stringAnswers, AnswerView.AnswerSelectListener answerSelectListener) {
        TestUtil.checkForNullObject("AnswerView.AnswerSelectListener is null", answerSelectListener);
        // Both the group and its options are built on the themed application context, and they
        // share one LayoutParams object.
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity().getApplication(), R.style.TestAppThemeRed);
        AnswerGroup mAnswerGroup = new AnswerGroup(context, 1);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mAnswerGroup.setLayoutParams(layoutParams);
        ArrayList<AnswerTextProceedView> mAnswerViews = new ArrayList<AnswerTextProceedView>();

        if (stringAnswers != null && stringAnswers.size() > 0) {
            for (int i = 0; i < stringAnswers.size(); i++) {
                String strTextAnswer = stringAnswers.get(i);
                AnswerTextProceedView mAnswerTextProceedView = new AnswerTextProceedView(context);
                mAnswerTextProceedView.setLayoutParams(layoutParams);
                mAnswerTextProceedView.setTxtAnswer(strTextAnswer);
                // The same 1-based number is passed for both arguments, so the first answer is
                // labeled "1".
                mAnswerTextProceedView.setTxtAnswerNumber(String.valueOf(i + 1), String.valueOf(i + 1));
                mAnswerTextProceedView.setAnswerSelectListeners(answerSelectListener);
                mAnswerGroup.addView(mAnswerTextProceedView);
                mAnswerViews.add(mAnswerTextProceedView);
            }
        }
        return mAnswerGroup;
    }

    public RecordPlayView getRecoderView(RecordingListener listener) {
        // Modes as in the CBT base: 0 recorder, 1 player, 2 dual recorder/player, 3 dual player.
        RecordPlayView recordPlayView = new RecordPlayView(getActivity().getApplication(), 0);
        recordPlayView.setRecordCompleteListener(listener);
        return recordPlayView;
    }

    public RecordPlayView getAudioPlayerView() {
        return new RecordPlayView(getActivity().getApplication(), 1);
    }

    public RecordPlayView getDualRecorderPlayerView() {
        return new RecordPlayView(getActivity().getApplication(), 2);
    }

    public RecordPlayView getDualAudioPlayerView() {
        return new RecordPlayView(getActivity().getApplication(), 3);
    }

    public FrameLayout getFlQuestionContainer() {
        return flQuestionContainer;
    }

    public FrameLayout getFlAnswerContainer() {
        return flAnswerContainer;
    }

    public AnswerSubmitButtonView getBtnSubmit() {
        return btnSubmit;
    }

    public void setSubmitButtonVisibility(boolean show) {
        // GONE rather than INVISIBLE, so a hidden button takes no layout space.
        btnSubmit.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}

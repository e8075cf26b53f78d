/*
 * Runs a spoken-language comprehension question. The passage audio files play first, then the
 * question audio files, and only then are the question number, the statement and text options
 * shown. Two indices record progress, and each setQuestionPlay call plays at most one file and
 * returns, so repeated calls walk both lists in order. Picking an option sends its position to the
 * activity under "actionSvarQuestionComplete2". The record and next hooks are empty because
 * nothing is recorded or timed.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.AnswerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SvarCBTSpokenLanguageFragment extends BaseSvarCBTFragment
{

    /**
     * Next passage file; no initializer, so it starts at Java's default of 0. Every passage file
     * plays before any question file.
     */
    private int activePassagePlayFileIndex;
    /**
     * Next question audio file; consulted only once every passage file has played.
     */
    private int activeQuestionPlayFileIndex = 0;

    public static Fragment newInstance(Question questionModel)
    {
        Fragment fragment = new SvarCBTSpokenLanguageFragment();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_QUESTION_MODEL",questionModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setQuestionView()
    {
        getBtnSubmit().setVisibility(View.GONE);
        questionTextView.setVisibility(View.GONE);
        // Only the first statement entry is used; the text stays hidden until the options appear.
        if (mQuestion.getQuestionStatement() != null && mQuestion.getQuestionStatement().size() >= 1) {
            questionTextView.setText(Html.fromHtml(mQuestion.getQuestionStatement().get(0).getData()));
        }
        // During playback the answer area holds the dual audio player; the options are passed to
        // the same container later.
        recordPlayView = getDualAudioPlayerView();
        setAnswerViewContainer(recordPlayView);
        // Nothing plays unless the headphone check passes.
        if (getQuestionActivity().checkHeadPhonePermissions(getQuestionActivity())) {
            handleAudioFocusPlayBack();
        }
    }

    /**
     * Focus is requested only when the activity lacks it; on failure the dialog just dismisses,
     * with no retry.
     */
    private void handleAudioFocusPlayBack() {
        AMLog.d("handling Audio focus");
        if (!getQuestionActivity().isHasAudioFocus()) {
            if(getQuestionActivity().initialiseAudioManager(this)) {
                setQuestionPlay();
            } else {
                alertDialog = TestUtil.showAlertDialog(getQuestionActivity(),
                        CommonUtils.findString("error_dialog_title",R.string.error_dialog_title),
                        CommonUtils.findString("error_other_audio_playing",R.string.error_other_audio_playing),
                        "", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
            }
        } else {
            setQuestionPlay();
        }
    }

    @Override
    protected void handleRecordComplete(File file) {

    }

    @Override
    protected void onQuestionNextClickListener() {

    }

    @Override
    protected void setQuestionPlay()
    {
        // For example, with one passage file and two question files: call one plays passage 0,
        // call two plays question 0, call three plays question 1, and call four shows the number
        // and the options.
        ArrayList<TagData> passagePlayFileArr = mQuestion.getPassagePlayFiles();
        if (passagePlayFileArr != null && passagePlayFileArr.size() > 0 &&
                 passagePlayFileArr.size() > activePassagePlayFileIndex) {
            File passagePlayAudioFile = CommonUtils.getFile(passagePlayFileArr.get(activePassagePlayFileIndex).getImageSavedPath());
            CommonUtils.saveLogIntoDB(getQuestionActivity(), "audiofiletimestamp",passagePlayFileArr.get(activePassagePlayFileIndex).getData(),"1","Question Audio file played",false,amcatId);
            activePassagePlayFileIndex++;
            recordPlayView.startPlayingAudio(passagePlayAudioFile, svarQuestionAudioCompleteListener);
            return;
        }
        ArrayList<TagData> questionPlayFileArr = mQuestion.getQuestionPlayFile();
        // Reached only once the passage branch no longer returns.
        if (questionPlayFileArr != null && questionPlayFileArr.size() > 0 &&
                questionPlayFileArr.size() > activeQuestionPlayFileIndex) {
            File questionAudioFile = CommonUtils.getFile(questionPlayFileArr.get(activeQuestionPlayFileIndex).getImageSavedPath());
            CommonUtils.saveLogIntoDB(getQuestionActivity(), "audiofiletimestamp",questionPlayFileArr.get(activeQuestionPlayFileIndex).getData(),"1","Question Audio file played",false,amcatId);
            activeQuestionPlayFileIndex++;
            recordPlayView.startPlayingAudio(questionAudioFile, svarQuestionAudioCompleteListener);
            return;
        }
        // Reached after both lists are exhausted, including when both are null or empty on the
        // first call.
        mQuestionNumberView.setTextQuestionsCount(CommonUtils.findString("label_question_no",R.string.label_question_no) + " " + mQuestion.getQuestionNumberinSection());
        mQuestionNumberView.setVisibility(View.VISIBLE);
        setAnswerViewMCQ();
    }

    private void setAnswerViewMCQ() {
        // The statement is revealed together with the options, never during playback.
        questionTextView.setVisibility(View.VISIBLE);
        // A selection forwards the option position string unchanged; selecting none does nothing.
        setAnswerViewContainer(getTextOnlyOptionViews(getAnswerList(), new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String position, String type) {
                Intent intent = new Intent("actionSvarQuestionComplete2");
                intent.putExtra("EXTRA_SELECTED_ANSWER",position);
                getQuestionActivity().onActionPerformed(intent);
            }

            @Override
            public void onNoneSelected() {

            }
        }));
    }

    /**
     * For example, getNumOptions 2 adds B then A, and reversing gives A, B. A count outside 1 to 5
     * returns an empty list, so no options are built.
     */
    public ArrayList<String> getAnswerList()
    {
        ArrayList<String> answerList = new ArrayList<>();
        // Options are added last to first, falling through, then reversed into A..E order
        switch (mQuestion.getNumOptions())
        {
            case 5:
                answerList.add(mQuestion.getOptionE().getData());
            case 4:
                answerList.add(mQuestion.getOptionD().getData());
            case 3:
                answerList.add(mQuestion.getOptionC().getData());
            case 2:
                answerList.add(mQuestion.getOptionB().getData());
            case 1:
                answerList.add(mQuestion.getOptionA().getData());
        }
        Collections.reverse(answerList);
        return answerList;
    }
}

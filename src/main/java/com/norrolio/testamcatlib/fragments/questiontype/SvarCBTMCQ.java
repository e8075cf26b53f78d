/*
 * Runs a listening multiple-choice question. Question audio files play one at a time, each
 * setQuestionPlay call playing one and advancing an index. After the last file, the question
 * number, the statement and text-only option views appear. Picking an option sends its position to
 * the activity as the answer. There is no timer or recording here, so the record and next hooks do
 * nothing.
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
import java.util.List;

public class SvarCBTMCQ extends BaseSvarCBTFragment {

    /**
     * Next question audio file to play; never reset, so after the last file later calls go
     * straight to the options.
     */
    private int activeQuestionPlayFileIndex = 0;

    public static Fragment newInstance(Question questionModel) {
        Fragment fragment = new SvarCBTMCQ();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_QUESTION_MODEL", questionModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onQuestionNextClickListener() {

    }

    @Override
    public void setQuestionView() {
        getBtnSubmit().setVisibility(View.GONE);
        // The statement is filled now but stays hidden until the audio has finished.
        questionTextView.setVisibility(View.GONE);
        if (mQuestion.getQuestionStatement() != null && mQuestion.getQuestionStatement().size() >= 1) {
            questionTextView.setText(Html.fromHtml(mQuestion.getQuestionStatement().get(0).getData()));
        }
        // The dual audio player fills the answer area during playback; setAnswerViewMCQ later
        // passes the option views to the same container.
        recordPlayView = getDualAudioPlayerView();
        setAnswerViewContainer(recordPlayView);
        // Playback starts only if the headphone check passes.
        if (getQuestionActivity().checkHeadPhonePermissions(getQuestionActivity())) {
            handleAudioFocusPlayBack();
        }
    }

    /**
     * Audio focus is requested only if the activity lacks it. On failure the dialog button only
     * dismisses, with no retry from here.
     */
    private void handleAudioFocusPlayBack() {
        AMLog.d("handling Audio focus");
        if (!getQuestionActivity().isHasAudioFocus()) {
            if (getQuestionActivity().initialiseAudioManager(this)) {
                setQuestionPlay();
            } else {
                alertDialog = TestUtil.showAlertDialog(getQuestionActivity(),
                        CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                        CommonUtils.findString("error_other_audio_playing", R.string.error_other_audio_playing),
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


    private void setAnswerViewMCQ() {
        // The option view's selected position string is forwarded unchanged as the answer;
        // selecting none has no effect.
        setAnswerViewContainer(getTextOnlyOptionViews(getAnswerList(), new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String position, String type) {
                Intent intent = new Intent("actionSvarQuestionComplete2");
                intent.putExtra("EXTRA_SELECTED_ANSWER", position);
                getQuestionActivity().onActionPerformed(intent);
            }

            @Override
            public void onNoneSelected() {

            }
        }));
    }

    /**
     * For example, with getNumOptions 3, the switch adds C, B, A, and reversing gives A, B, C. Any
     * count outside 1 to 5 matches no case and returns an empty list.
     */
    public ArrayList<String> getAnswerList() {
        ArrayList<String> answerList = new ArrayList<>();
        // Options are added last to first, falling through, then reversed into A..E order
        switch (mQuestion.getNumOptions()) {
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

    @Override
    protected void setQuestionPlay() {
        List<TagData> questionPlayFileArr = mQuestion.getQuestionPlayFile();
        // With three files, calls one to three play indices 0 to 2; the fourth call finds the
        // index equal to the size and shows the options.
        if (questionPlayFileArr != null && questionPlayFileArr.size() > 0 &&
                questionPlayFileArr.size() > activeQuestionPlayFileIndex) {
            File questionAudioFile = CommonUtils.getFile(questionPlayFileArr.get(activeQuestionPlayFileIndex).getImageSavedPath());
            CommonUtils.saveLogIntoDB(getQuestionActivity(), "audiofiletimestamp",
                    questionPlayFileArr.get(activeQuestionPlayFileIndex).getData(), "1", "Question Audio file played", false, amcatId);
            activeQuestionPlayFileIndex++;
            recordPlayView.startPlayingAudio(questionAudioFile, svarQuestionAudioCompleteListener);
            return;
        }
        // Reached only after all question audio has played; the number and the statement are
        // revealed together with the options.
        mQuestionNumberView.setTextQuestionsCount(CommonUtils.findString("label_question_no", R.string.label_question_no) + " " + mQuestion.getQuestionNumberinSection());
        mQuestionNumberView.setVisibility(View.VISIBLE);
        questionTextView.setVisibility(View.VISIBLE);
        // Passes the option views to the answer container, which held the audio player until now.
        setAnswerViewMCQ();
    }
}

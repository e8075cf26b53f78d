/*
 * Runs an audio-prompted spoken-answer question. The statement text is filled in but kept hidden,
 * and the question number is shown. After a headphone check and audio focus are obtained, the
 * question audio files play one at a time. Each setQuestionPlay call plays at most one file,
 * advances a shared index and returns, so repeated calls walk the list. Once the list is used up,
 * the statement is revealed and the recorder is activated. A finished recording is handed to the
 * activity as a file path.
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

import java.io.File;
import java.util.List;

public class SvarCBTFragment extends BaseSvarCBTFragment
{

    /**
     * Re-fetched from the question on every setQuestionPlay call, so this only holds the most
     * recently read list.
     */
    private List<TagData> questionPlayFileArr;
    /**
     * Position of the next question audio file. It lives on the fragment and is never reset, so
     * once every file has played, later calls go straight to the recorder stage.
     */
    private int activeQuestionPlayFileIndex = 0;

    @Override
    protected void onQuestionNextClickListener() {
        // Moving on stops both the countdown and any recording in progress.
        mTimeProgressView.stopTimer();
        recordPlayView.stopRecording(true);
    }

    /**
     * The question travels as a Parcelable in the fragment's arguments bundle, which Android keeps
     * across fragment re-creation.
     */
    public static Fragment newInstance(Question questionModel)
    {
        Fragment fragment = new SvarCBTFragment();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_QUESTION_MODEL",questionModel);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void setQuestionView()
    {
        // Skips all view setup and audio start when the hosting activity is already closing.
        if(getQuestionActivity().isFinishing()) {
            return;
        }

        getBtnSubmit().setVisibility(View.GONE);
        // The text is set below but stays hidden until setQuestionPlay has run out of audio files.
        questionTextView.setVisibility(View.GONE);
        // Only the first statement entry is shown; a null or empty statement list leaves the text
        // view untouched.
        if (mQuestion.getQuestionStatement() != null && mQuestion.getQuestionStatement().size() >= 1) {
            questionTextView.setText(Html.fromHtml(mQuestion.getQuestionStatement().get(0).getData()));
        }
        mQuestionNumberView.setVisibility(View.VISIBLE);
        mQuestionNumberView.setTextQuestionsCount(CommonUtils.findString("label_question_no", R.string.label_question_no) + " " + mQuestion.getQuestionNumberinSection());
        recordPlayView = getDualAudioPlayerView();
        setAnswerViewContainer(recordPlayView);
        // Playback starts only when the headphone check passes; otherwise nothing plays from here.
        if (getQuestionActivity().checkHeadPhonePermissions(getQuestionActivity())) {
            handleAudioFocusPlayBack();
        }
    }

    /**
     * Audio focus is tried only when the activity does not already hold it. If
     * initialiseAudioManager fails, the error dialog's button just dismisses it, so playback is
     * not retried from this method.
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
    protected void setQuestionPlay()
    {
        if(getQuestionActivity().isFinishing()) {
            return;
        }
        AMLog.d("activeQuestionPlayFileIndex: " + activeQuestionPlayFileIndex);
        questionPlayFileArr = mQuestion.getQuestionPlayFile();
        // For example, with two files: the first call plays index 0 and sets the index to 1, the
        // second plays index 1 and sets it to 2, and a third finds size 2 not greater than 2 and
        // falls through to the recorder.
        if (questionPlayFileArr != null && questionPlayFileArr.size() > activeQuestionPlayFileIndex) {
            final File questionAudioFile = CommonUtils.getFile(questionPlayFileArr.get(activeQuestionPlayFileIndex).getImageSavedPath());
            CommonUtils.saveLogIntoDB(getQuestionActivity(), "audiofiletimestamp",questionPlayFileArr.get(activeQuestionPlayFileIndex).getData(),"1","Question Audio file played",false,amcatId);
            // The index is advanced before playback starts, so the next call picks the following
            // file.
            activeQuestionPlayFileIndex++;
            recordPlayView.startPlayingAudio(questionAudioFile, svarQuestionAudioCompleteListener);
            return;
        }
        if (mQuestion.getQuestionStatement() != null && mQuestion.getQuestionStatement().size() >= 1) {
            // For question type 156 the statement stays hidden even after all audio has played.
            if (mQuestion.getQuestionType() != 156) {
                questionTextView.setVisibility(View.VISIBLE);
            }
        }
        // Reached only after every question audio file has been played.
        setRecorderActive();
    }

    @Override
    protected void handleRecordComplete(File file) {
        // Clears the recording flag before the answer is reported.
        isRecording = false;
        AMLog.d("BaseSvarCBTFragmentRecording completed Recorded Answer audio file path : " + file.getAbsolutePath());
        // The recorded file's absolute path is sent to the activity as the selected answer.
        Intent recordingCompleteIntent = new Intent("ACTION_SVAR_QUESTION_COMPLETE");
        recordingCompleteIntent.putExtra("EXTRA_SELECTED_ANSWER",file.getAbsolutePath());
        getQuestionActivity().onActionPerformed(recordingCompleteIntent);
    }
}

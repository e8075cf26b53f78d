/*
 * Runs a free-speech question in four stages: question audio files, then thinking-time audio
 * files, then a thinking-time countdown followed by the start-speech audio files, and finally the
 * recorder. Each stage keeps its own index. Every setQuestionPlay call plays one file or starts
 * the countdown, then returns, so repeated calls move through the stages in order. Unlike the
 * plain audio question, the statement text is visible from the start. A finished recording is
 * passed to the activity as a file path, and without audio focus the error dialog keeps retrying.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.TimeProgressView;

import java.io.File;
import java.util.ArrayList;

public class SvarCBTFreeSpeech extends BaseSvarCBTFragment {

    /**
     * Next file in getQuestionPlayFile; this stage must be exhausted before thinking-time files
     * are considered.
     */
    private int activeQuestionPlayFileIndex = 0;
    /**
     * Next file in getThinkingTimeFiles; checked only after every question file has played.
     */
    private int thinkingTimePlayFileIndex = 0;
    /**
     * Next start-speech file. While it is 0 the countdown has not run yet, which is how
     * setQuestionPlay chooses the countdown over playback.
     */
    private int speechPlayFileIndex = 0;

    /**
     * Stores the ModuleInfo next to the question in the arguments bundle.
     */
    public static Fragment newInstance(Question questionModel, ModuleInfo moduleInfo) {
        Fragment fragment = new SvarCBTFreeSpeech();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_QUESTION_MODEL", questionModel);
        args.putParcelable("EXTRA_BUNDLE_MODULE_INFO", moduleInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onQuestionNextClickListener() {
        mTimeProgressView.stopTimer();
        recordPlayView.stopRecording(true);
    }

    @Override
    public void setQuestionView() {
        getBtnSubmit().setVisibility(View.GONE);
        questionTextView.setVisibility(View.GONE);
        // Only the first statement entry is used; a null or empty list leaves the text unset.
        if (mQuestion.getQuestionStatement() != null && mQuestion.getQuestionStatement().size() >= 1) {
            questionTextView.setText(Html.fromHtml(mQuestion.getQuestionStatement().get(0).getData()));
        }

        // The statement becomes visible immediately here, not after audio as in the plain version.
        if (mQuestion.getQuestionStatement() != null && mQuestion.getQuestionStatement().size() >= 1) {
            questionTextView.setVisibility(View.VISIBLE);
        }
        recordPlayView = getDualAudioPlayerView();
        setAnswerViewContainer(recordPlayView);
        // Playback begins only if the headphone check passes.
        if (getQuestionActivity().checkHeadPhonePermissions(getQuestionActivity())) {
            handleAudioFocusPlayBack();
        }
    }

    /**
     * Without audio focus an error dialog is shown; its OK button asks for focus again.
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
                                // Each failed retry shows a fresh dialog and overwrites
                                // alertDialog, so retries continue until focus is granted.
                                handleAudioFocusPlayBack();
                            }
                        });
            }
        } else {
            setQuestionPlay();
        }
    }

    @Override
    protected void setQuestionPlay() {
        // All three lists are read fresh from the question on each call.
        ArrayList<TagData> questionPlayFileArr = mQuestion.getQuestionPlayFile();
        if (questionPlayFileArr != null && questionPlayFileArr.size() > activeQuestionPlayFileIndex) {
            File audioFile = CommonUtils.getFile(questionPlayFileArr.get(activeQuestionPlayFileIndex).getImageSavedPath());
            CommonUtils.saveLogIntoDB(getQuestionActivity(), "audiofiletimestamp",
                    questionPlayFileArr.get(activeQuestionPlayFileIndex).getData(), "1", "Question Audio file played", false, amcatId);
            activeQuestionPlayFileIndex++;
            recordPlayView.startPlayingAudio(audioFile, svarQuestionAudioCompleteListener);
            return;
        }
        // Reached only when the question-file branch above did not return, i.e. every question
        // file has played or there are none.
        ArrayList<TagData> thinkingTimePlayFileArr = mQuestion.getThinkingTimeFiles();
        if (thinkingTimePlayFileArr != null && thinkingTimePlayFileArr.size() > thinkingTimePlayFileIndex) {
            File audioFile = CommonUtils.getFile(thinkingTimePlayFileArr.get(thinkingTimePlayFileIndex).getImageSavedPath());
            CommonUtils.saveLogIntoDB(getQuestionActivity(), "audiofiletimestamp",
                    thinkingTimePlayFileArr.get(thinkingTimePlayFileIndex).getData(), "1", "Question Audio file played", false, amcatId);
            thinkingTimePlayFileIndex++;
            recordPlayView.startPlayingAudio(audioFile, svarQuestionAudioCompleteListener);
            return;
        }

        final ArrayList<TagData> startSpeechPlayFileArr = mQuestion.getStartSpeechFiles();
        // For example, with two start-speech files: the first call starts the countdown and the
        // index stays 0. When the countdown ends, file 0 plays and the index becomes 1. The next
        // call takes the branch for an index above 0 and plays file 1, and the call after that
        // falls through to the recorder.
        if (startSpeechPlayFileArr != null && startSpeechPlayFileArr.size() > speechPlayFileIndex) {
            if (speechPlayFileIndex > 0) {
                playSpeechFile(startSpeechPlayFileArr);
            } else {
                giveThinkingTime(startSpeechPlayFileArr);
            }
            return;
        }
        // The thinking view that was shown during the countdown is hidden before recording starts.
        recordPlayView.handleThinkingViewVisibility(false);
        setRecorderActive();
    }

    /**
     * Builds the countdown from the question's thinking time and shows a "prepare" footer while it
     * runs. On completion the timer view is hidden and cleared, the footer changes, and the first
     * start-speech file plays.
     */
    private void giveThinkingTime(final ArrayList<TagData> startSpeechPlayFileArr) {
        mTimeProgressView.setVisibility(View.VISIBLE);
        mTimeProgressView.buildTimeProgressView(mQuestion.getThinkingTime(), new TimeProgressView.TimeProgressCompleteListener() {
            @Override
            public void onTimeCompleteListener() {
                mTimeProgressView.setVisibility(View.GONE);
                mTimeProgressView.shedTimer();
                // The countdown can finish after the fragment has been detached; the footer change
                // and playback are skipped then.
                if (getActivity() != null) {
                    recordPlayView.setRecorderFooterText(CommonUtils.findString("listen_carefully", R.string.listen_carefully));
                    playSpeechFile(startSpeechPlayFileArr);
                }
            }
        });
        // The timer starts first; the thinking view and the prepare message are shown after it.
        mTimeProgressView.startTimer();
        recordPlayView.handleThinkingViewVisibility(true);
        recordPlayView.setRecorderFooterText(CommonUtils.findString("msg_prepare", R.string.msg_prepare));
    }

    /**
     * Callers check that speechPlayFileIndex is within the list before calling. The index is
     * advanced before playback so the next call takes the following file.
     */
    private void playSpeechFile(ArrayList<TagData> startSpeechPlayFileArr) {
        File audioFile = CommonUtils.getFile(startSpeechPlayFileArr.get(speechPlayFileIndex).getImageSavedPath());
        CommonUtils.saveLogIntoDB(getQuestionActivity(), "audiofiletimestamp",
                startSpeechPlayFileArr.get(speechPlayFileIndex).getData(), "1", "Question Audio file played", false, amcatId);
        speechPlayFileIndex++;
        recordPlayView.startPlayingAudio(audioFile, svarQuestionAudioCompleteListener);
    }

    @Override
    protected void handleRecordComplete(File file) {
        // Clears the recording flag, then reports the recorded file's absolute path to the
        // activity as the answer.
        isRecording = false;
        AMLog.d("BaseSvarCBTFragmentRecording completed Recorded Answer audio file path : " + file.getAbsolutePath());
        Intent recordingCompleteIntent = new Intent("ACTION_SVAR_QUESTION_COMPLETE");
        recordingCompleteIntent.putExtra("EXTRA_SELECTED_ANSWER", file.getAbsolutePath());
        getQuestionActivity().onActionPerformed(recordingCompleteIntent);
    }

}

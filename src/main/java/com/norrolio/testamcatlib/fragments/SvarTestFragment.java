/*
 * Runs one screen of a spoken-language test, in one of two modes. In section mode it plays a
 * section's direction audio files in turn. In question mode it plays a question's audio files and
 * then records a spoken answer or shows multiple-choice options. Progress runs through a
 * main-looper Handler: each audio completion listener posts a delayed message, and the handler
 * runs a Runnable that plays the next file or performs the final step once the last file's wait
 * has elapsed. Index and flag fields carry state between listeners, the handler and the lifecycle
 * methods. Playback starts in onResume once permission and audio focus are granted, and onPause
 * cancels pending steps and reports a pause to the host through Intents.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.SvarTestActivity;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.RecordingListener;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.fragments.questiontype.BaseSvarQuestionFragment;
import com.norrolio.testamcatlib.model.SvarQuestionDetail;
import com.norrolio.testamcatlib.model.SvarSectionDetail;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.RecordPlayView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SvarTestFragment extends BaseSvarQuestionFragment
        implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Message codes for mHandler: 10 and 11 drive the section sequence, 20 and 21 the question
     * sequence, and 30 reports that recording began; handleMessage also treats -1 as a recording
     * error.
     */
    private static final int ACTION_RECORDING_STARTED = 30;
    private final int ACTION_SECTION_PLAY = 10;
    private final int ACTION_SECTION_WAIT = 11;

    private final int ACTION_QUESTION_PLAY = 20;
    private final int ACTION_QUESTION_WAIT = 21;

    private SvarSectionDetail svarSectionDetail;
    private SvarQuestionDetail svarQuestionDetail;

    private AnswerSubmitButtonView btnSubmit;

    private FragmentSingleButtonInteractionCallback interactionListener;
    private RecordPlayView recordPlayView;
    private CustomTextView ctvQuestion;
    /**
     * Selects the mode; a value matching neither view-type string leaves the screen empty and
     * starts no playback.
     */
    private String viewType;

    private AlertDialog alertDialog;
    private Handler mHandler;
    private String selectedAnswer;
    /**
     * Parallel lists: the entry at index i of the wait list is the number of seconds to wait after
     * file i finishes.
     */
    private List<String> questionPlayFileArr;
    private List<Integer> questionPlayFileWaitArr;
    /**
     * -1 means no file has played yet; the question index can be seeded from the arguments so that
     * playback resumes at that file.
     */
    private int activeSectionPlayFileIndex = -1;
    private int activeQuestionPlayFileIndex = -1;
    /**
     * Set only when a pause interrupts a recording, so handleRecordComplete reports a pause rather
     * than a finished answer.
     */
    private boolean isPaused;
    private boolean isRecording;
    /**
     * Set once the user proceeds past the section, after which completion listeners schedule
     * nothing more.
     */
    private boolean isSectionViewFinished;
    private final String TAG="FLow ";
    /**
     * Once set, a pause reports ACTION_RECORD_ERROR instead of pausing audio.
     */
    private boolean isRecordError;
    private boolean isSvarLogin = false;
    private String amcatId = "";

    /**
     * onCreate reads the values back under the same keys, so a key must be changed in both places.
     * Passing -1 as the index starts question audio at the first file, and a higher index resumes
     * at that file.
     */
    public static SvarTestFragment newInstance(SvarSectionDetail svarSectionDetail,
                                               SvarQuestionDetail svarQuestionDetail,
                                               String viewType, int activeQuestionPlayFileIndex) {

        SvarTestFragment svarTestFragment = new SvarTestFragment();

        Bundle args = new Bundle();
        args.putParcelable("EXTRA_PARCEL_SVAR_SECTION", svarSectionDetail);
        args.putParcelable("EXTRA_PARCEL_SVAR_QUESTION", svarQuestionDetail);
        args.putString("EXTRA_STRING_SVAR_VIEW_TYPE", viewType);
        args.putInt("EXTRA_PLAY_FILE_INDEX",activeQuestionPlayFileIndex);
        svarTestFragment.setArguments(args);

        return svarTestFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        if (extras != null) {
            svarSectionDetail = extras.getParcelable("EXTRA_PARCEL_SVAR_SECTION");
            svarQuestionDetail = extras.getParcelable("EXTRA_PARCEL_SVAR_QUESTION");
            viewType=extras.getString("EXTRA_STRING_SVAR_VIEW_TYPE");
            activeQuestionPlayFileIndex=extras.getInt("EXTRA_PLAY_FILE_INDEX");
            AMLog.d("activeQuestionPlayFileIndex : "+activeQuestionPlayFileIndex);
        }
       // Stored app status decides which user table supplies amcatId: the svar-ID login table or
       // the regular one. That id and isSvarLogin are then attached to every audio-play log entry.
       // When no status is stored, both keep their defaults of false and "".
       String testAppStatusString = getActivity()
                .getSharedPreferences(PrefUtil.TestAmcatPrefName, Context.MODE_PRIVATE)
                .getString(PrefUtil.PREF_KEY_TEST_APP_STATUS, null);
        if(testAppStatusString != null) {
            TestAppStatus status = TestAppStatus.fromJson(testAppStatusString);
            isSvarLogin = status.isSvarIdLogin();
            CommonUtils. saveLogBeforeFetchingUserDetails(getActivity(), "Class: "+getClass().getSimpleName(),
                    " method name: "+(getClass().getEnclosingMethod() ==null ? getClass().getName() : getClass().getEnclosingMethod().getName()), "", isSvarLogin, "");
            if(status.isSvarIdLogin()) {
                amcatId = UserDatabaseHelper.fetchSvarDetailDB(getActivity()).getAmcatId();
            } else {
                amcatId = UserDatabaseHelper.fetchUserDetailDB(getActivity()).getAmcatId();
            }
        }
        // The handler is created before any view or listener exists that could post to it.
        initialiseSvarHandler();

    }

    private void initialiseSvarHandler() {
        // Bound to the main looper, so the runnables, which touch views, run on the UI thread
        // whichever thread a listener callback arrives on.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ACTION_SECTION_PLAY:
                        sectionPlayRunnable.run();
                        break;
                    case ACTION_SECTION_WAIT:
                        sectionFileWaitRunnable.run();
                        break;
                    case ACTION_QUESTION_PLAY:
                        questionPlayRunnable.run();
                        break;
                    case ACTION_QUESTION_WAIT:
                        questionFileWait.run();
                        break;
                    case -1:
                        // recording error
                        TestUtil.showErrorDialog(getActivity(), CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                                (String) msg.obj);
                        // Stops the recorder without user initiation, puts the button in state -1,
                        // and clears isRecording so that a resume does not start recording again.
                        recordPlayView.stopRecording(false);
                        getBtnSubmit().setButtonState(-1);
                        isRecording = false;
                        isRecordError = true;
                        break;
                    case ACTION_RECORDING_STARTED:
                        //recording has actually started; add the question timeout to the timer when the section has no time of its own
                        if(svarSectionDetail.getSectionTime() < 1 && svarQuestionDetail.getQuestionTimeOut() > 0 ){
                            Intent intent = new Intent("ACTION_ADD_TIMER_THINK_TIME");
                            intent.putExtra("EXTRA_THINK_SECONDS", svarQuestionDetail.getQuestionTimeOut());
                            interactionListener.onActionPerformed(intent);
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Only a host that implements the callback is stored; otherwise interactionListener
            // stays null. The Context overload below does the same.
            if (activity instanceof FragmentSingleButtonInteractionCallback) {
                interactionListener = (FragmentSingleButtonInteractionCallback) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentSingleButtonInteractionCallback");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (context instanceof FragmentSingleButtonInteractionCallback) {
                interactionListener = (FragmentSingleButtonInteractionCallback) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FragmentSingleButtonInteractionCallback");
        }
    }

    @Override
    public void assembleViewFromParts() {

        if ("ACTION_SVAR_VIEW_TYPE_SECTION".equals(viewType)) {
            setSectionViewType();
        } else if ("ACTION_SVAR_VIEW_TYPE_QUESTION".equals(viewType)) {
            setQuestionViewType();
        }

    }

    /**
     * Shows the direction text above a single audio player. The button starts in state -1 labelled
     * proceed, and sectionFileWaitRunnable switches it to state 1 after the last direction file's
     * wait.
     */
    private void setSectionViewType() {
        AMLog.d("FLow section view type");
        View questionView = getTextOnlyQuestionView(CommonUtils.findString("text_headphone_click_to_listen", R.string.text_headphone_click_to_listen));
        ctvQuestion = (CustomTextView) questionView.findViewById(R.id.ctv_txt_question);
        setQuestionNumberViewText("", false);

        recordPlayView = getAudioPlayerView();

        //for section view type set the label to proceed by default
        getBtnSubmit().setButtonState(-1,
                CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));

        ctvQuestion.setText(Html.fromHtml(svarSectionDetail.getSectionDirectionText()));
        getFlQuestionContainer().addView(questionView);

        getFlAnswerContainer().addView(recordPlayView);

    }


    /**
     * Drives the section sequence. Take files [a, b] with waits [2, 5]: after a (index 0) the size
     * 2 is greater than 1, so ACTION_SECTION_PLAY fires after 2000 ms and plays b. After b, 2 is
     * not greater than 2, so ACTION_SECTION_WAIT fires after 5000 ms and enables the proceed
     * button. An audio error is passed to the host instead.
     */
    private final AudioPlayListener svarSectionAudioCompleteListener = new AudioPlayListener() {
        @Override
        public void onAudioError(Exception ex) {
            AMLog.e(ex);
            interactionListener.onActionPerformed(new Intent("ACTION_AUDIO_FILE_ERROR"));
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            List<String> playFiles = svarSectionDetail.getSectionDirectionFile();
            ArrayList<Integer> playFilesWait = svarSectionDetail.getSectionDirectionFileWait();

            // The wait list is read with the same index as the file list, so it needs at least as
            // many entries as there are files played.
            int audioTiming = playFilesWait.get(activeSectionPlayFileIndex) * 1000 /* millisecond in second */;

            AMLog.d("FLow section file wait : "+String.valueOf(audioTiming));

            if (playFiles != null && playFiles.size() > activeSectionPlayFileIndex + 1) {
                if (!isSectionViewFinished) {
                    mHandler.sendEmptyMessageDelayed(ACTION_SECTION_PLAY, audioTiming);
                }
            } else {
                AMLog.d("FLow section else case");
                if (!isSectionViewFinished) {
                    mHandler.sendEmptyMessageDelayed(ACTION_SECTION_WAIT, playFilesWait.get(activeSectionPlayFileIndex) * 1000 /* millisecond in second */);
                }
            }

        }
    };

    /**
     * Returns when detached. It advances the index before playing, so it plays the file after the
     * one that just finished, and logs each play with the user's id.
     */
    private final Runnable sectionPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if(getSvarActivity() == null){
                return;
            }
            AMLog.d("sectionPlayRunnable" + " + " + String.valueOf(getSvarActivity()));
            AMLog.d("FLow Section Direction file play");
            List<String> playFiles = svarSectionDetail.getSectionDirectionFile();
            activeSectionPlayFileIndex++;

            File file = CommonUtils.getFile(playFiles.get(activeSectionPlayFileIndex));
            CommonUtils.saveLogIntoDB(getSvarActivity(), "audiofiletimestamp",playFiles.get(activeSectionPlayFileIndex),"1","Section audio file played",isSvarLogin,amcatId);
            recordPlayView.startPlayingAudio(file, svarSectionAudioCompleteListener);
        }
    };

    /**
     * Final section step: clears the footer and puts the proceed button in state 1.
     */
    private final Runnable sectionFileWaitRunnable = new Runnable() {
        @Override
        public void run() {
            AMLog.d( "FLow Section file wait executed");
            recordPlayView.setRecorderFooterText(  "");
            getBtnSubmit().setButtonState(1, CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));
        }
    };


    /**
     * Runs on every resume through handlePlayback and always restarts at index 0, so after a pause
     * the section directions replay from the first file. If either list is missing or empty, an
     * error dialog is shown and nothing plays.
     */
    private void startSectionPlay() {
        List<String> playFiles = svarSectionDetail.getSectionDirectionFile();
        ArrayList<Integer> playFilesWait = svarSectionDetail.getSectionDirectionFileWait();

        if (playFiles != null && playFiles.size() > 0 &&
                playFilesWait != null && playFilesWait.size() > 0) {

            activeSectionPlayFileIndex = 0;
            File file = CommonUtils.getFile(playFiles.get(activeSectionPlayFileIndex));
            recordPlayView.startPlayingAudio(file, svarSectionAudioCompleteListener);

        } else {
            TestUtil.showErrorDialog(getActivity(), CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                    "No Section Play Files");

        }
    }


    /**
     * Hides the submit button and fills in the question text but keeps it invisible until the
     * audio sequence ends. Free-speech questions reveal it earlier. The dual player hosts both
     * playback and recording.
     */
    private void setQuestionViewType() {
        setSubmitButtonVisibility(false);


        View questionView = getTextOnlyQuestionView(CommonUtils.findString("text_headphone_click_to_listen", R.string.text_headphone_click_to_listen));
        ctvQuestion = (CustomTextView) questionView.findViewById(R.id.ctv_txt_question);
        getFlQuestionContainer().addView(questionView);
        setQuestionNumberViewText(svarQuestionDetail.getQuestionCountStatement(), false);
        ctvQuestion.setVisibility(View.INVISIBLE);
        ctvQuestion.setText(Html.fromHtml(svarQuestionDetail.getQuestionStatement()));


        recordPlayView = getDualAudioPlayerView();
        getFlAnswerContainer().addView(recordPlayView);

    }

    /**
     * isRecording is set before recording starts, so a pause from here on stops the recorder, and
     * the next resume records again instead of replaying the question audio.
     */
    private void setRecorderActive() {
        setSubmitButtonVisibility(true);
        getBtnSubmit().setButtonState(1, CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));
        recordPlayView.setViewType(0, true);
        isRecording = true;
        recordNow();
    }

    /**
     * The timeout is in seconds and the recorder takes milliseconds: 45 becomes 45000. Start and
     * error callbacks are posted to mHandler rather than handled here; an error message travels as
     * msg.obj to the -1 case.
     */
    private void recordNow() {
        recordPlayView.startRecording(svarQuestionDetail.getQuestionTimeOut() * 1000,
                svarQuestionDetail.getQuestionRecordingFileName(), false, new RecordingListener() {
                    @Override
                    public void onRecordingCompleted(File recordedFile, boolean userInitiated) {

                        handleRecordComplete(recordedFile);

                    }

                    @Override
                    public void onRecordingStarted() {

                        mHandler.sendEmptyMessage(ACTION_RECORDING_STARTED);

                    }

                    @Override
                    public void onRecordingError(long duration, String errorMsg) {
                        Message msg = mHandler.obtainMessage(-1, errorMsg);
                        mHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * stopRecording(true) is called both from the proceed button and from a pause, and isPaused
     * tells the two apart. Either way the recorded file's path goes in EXTRA_SELECTED_ANSWER.
     * setAction replaces the action given to the constructor.
     */
    private void handleRecordComplete(File recordedFile) {

        isRecording = false;
        AMLog.d( "FLow Recording completed Recorded Answer audio file path : " + recordedFile.getAbsolutePath());

        Intent intent = new Intent("ACTION_SVAR_QUESTION_COMPLETE");
        String actionFlag ;
        if(isPaused){
            actionFlag = "ACTION_FRAG_PAUSE";
        }
        else{
            actionFlag= "ACTION_SVAR_QUESTION_COMPLETE";
        }
        intent.setAction(actionFlag);
        intent.putExtra("EXTRA_SELECTED_ANSWER", recordedFile.getAbsolutePath());
        interactionListener.onActionPerformed(intent);

    }

    /**
     * Turns -1 into 0, so a fresh start plays the first file while an index restored from the
     * arguments resumes at that file. Both lists are rebuilt on every call and must be non-empty,
     * or an error dialog is shown.
     */
    private void startQuestionPlay() {
        activeQuestionPlayFileIndex = (activeQuestionPlayFileIndex < 0) ? 0 : activeQuestionPlayFileIndex;
        AMLog.d("activeQuestionPlayFileIndex: "+activeQuestionPlayFileIndex);

        questionPlayFileArr = getQuestionPlayFiles();
        questionPlayFileWaitArr = getQuestionPlayFilesWait();

        if(questionPlayFileArr != null && questionPlayFileArr.size() > 0 && questionPlayFileWaitArr != null && questionPlayFileWaitArr.size() > 0){
            File file = CommonUtils.getFile(questionPlayFileArr.get(activeQuestionPlayFileIndex));
            CommonUtils.saveLogIntoDB(getSvarActivity(), "audiofiletimestamp",questionPlayFileArr.get(activeQuestionPlayFileIndex),"1","Question Audio file played",isSvarLogin,amcatId);
            recordPlayView.startPlayingAudio(file, svarQuestionAudioCompleteListener);

        }else{
            //show error dialog.
            alertDialog = TestUtil.showAlertDialog(getActivity(), CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                    CommonUtils.findString("error_no_play_file", R.string.error_no_play_file),
                    "", true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (alertDialog != null) {
                                alertDialog.cancel();
                            }
                        }
                    });

        }

    }

    /**
     * Drives the question sequence. The finished file's wait, in seconds, becomes the delay: a
     * wait of 30 gives 30000 ms. If more files remain, free-speech questions show the text and
     * thinking view and report the same 30 s as think time before the next file plays. After the
     * last file, ACTION_QUESTION_WAIT ends the sequence.
     */
    private final AudioPlayListener svarQuestionAudioCompleteListener = new AudioPlayListener() {
        @Override
        public void onAudioError(Exception ex) {
            AMLog.e(ex);
            interactionListener.onActionPerformed(new Intent("ACTION_AUDIO_FILE_ERROR"));
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            int audioTime = questionPlayFileWaitArr.get(activeQuestionPlayFileIndex) * 1000 /* millisecond in second */;

            AMLog.d("FLow calculate delay in milliseconds for playing the next audio file" + audioTime);
            if (questionPlayFileArr != null && questionPlayFileArr.size() > (activeQuestionPlayFileIndex + 1)) {

                if (svarQuestionDetail.getIsFreeSpeechModuleQuestion()) {
                    if (ctvQuestion.getVisibility() != View.VISIBLE) {
                        ctvQuestion.setVisibility(View.VISIBLE);

                    }
                    setQuestionNumberViewText(svarQuestionDetail.getQuestionCountStatement(), true);

                    recordPlayView.handleThinkingViewVisibility(true);
                    recordPlayView.setRecorderFooterText(CommonUtils.findString("msg_think", R.string.msg_think));

                    Intent intent = new Intent("ACTION_ADD_TIMER_THINK_TIME");
                    intent.putExtra("EXTRA_THINK_SECONDS", audioTime / 1000);
                    interactionListener.onActionPerformed(intent);

                }

                mHandler.sendEmptyMessageDelayed(ACTION_QUESTION_PLAY, audioTime);

            } else {
                //no more play file wait for it.
                recordPlayView.handleThinkingViewVisibility(false);

                AMLog.d("FLow transfer control to question display ");
                mHandler.sendEmptyMessageDelayed(ACTION_QUESTION_WAIT, audioTime);
            }

        }
    };


    /**
     * Plays the next file only while attached. The index is advanced before use, so it points at
     * the file now playing, which is the index that handlePause reports.
     */
    private final Runnable questionPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                AMLog.d( "FLow Question Direction Play");
                activeQuestionPlayFileIndex++;
                recordPlayView.setRecorderFooterText(  CommonUtils.findString("listen_carefully", R.string.listen_carefully));
                File file = CommonUtils.getFile(questionPlayFileArr.get(activeQuestionPlayFileIndex));
                recordPlayView.startPlayingAudio(file, svarQuestionAudioCompleteListener);
            } else {
                AMLog.d("Fragment not attached yet");
            }
        }
    };

    /**
     * Ends the question audio. The index is reset to -1, so a later pause reports -1. The text
     * becomes visible, and an AUDIO question starts recording; any other type hides the player and
     * shows the options.
     */
    private final Runnable questionFileWait = new Runnable() {
        @Override
        public void run() {

            AMLog.d("question file wait runnable");

            if (getSvarActivity() == null) {
                return;
            }
            AMLog.d( "FLow Svar Question wait complete");
            recordPlayView.setRecorderFooterText(  "");

            setQuestionNumberViewText(svarQuestionDetail.getQuestionCountStatement(), true);
            activeQuestionPlayFileIndex = -1;
            ctvQuestion.setVisibility(View.VISIBLE);
            if ("AUDIO".equals(svarQuestionDetail.getQuestionRecordingType())) {
                setRecorderActive();
            } else {
                recordPlayView.getPlayerView().setVisibility(View.GONE);
                setAnswerViewMCQ();
            }
        }
    };

    /**
     * Selecting an option stores its id. For a DTMF question in question mode, the selection also
     * completes the question at once with that id, so no submit button is needed and it stays
     * hidden.
     */
    private void setAnswerViewMCQ() {
        ctvQuestion.setVisibility(View.VISIBLE);

        btnSubmit = getBtnSubmit();

        AnswerGroup answerArr = getTextOnlyOptionViews(svarQuestionDetail.getAnswerOptions(), new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String answerId, String answerStatement) {

                selectedAnswer = answerId;

                if ("ACTION_SVAR_VIEW_TYPE_QUESTION".equals(viewType)) {
                    if ("DTMF".equals(svarQuestionDetail.getQuestionRecordingType())) {
                        //move to next question
                        Intent intent = new Intent("ACTION_SVAR_QUESTION_COMPLETE");
                        intent.putExtra("EXTRA_SELECTED_ANSWER", selectedAnswer);
                        interactionListener.onActionPerformed(intent);

                    }
                }

            }

            @Override
            public void onNoneSelected() {
            }
        });
        getFlAnswerContainer().addView(answerArr);
        setSubmitButtonVisibility(false);
    }


    /**
     * Null when the fragment is detached, which the runnables check before touching the activity.
     */
    private SvarTestActivity getSvarActivity() {
        return (SvarTestActivity) getActivity();
    }

    /**
     * When the question has specific files or the section has special play files, the list is
     * built in this order: specific direction files, then the stimulus (if any), then the
     * question's own files. For example [d1] + [s1, s2] + [q1] gives [d1, s1, s2, q1]. Otherwise
     * the question's own list is returned as it is. The result can be null.
     */
    private ArrayList<String> getQuestionPlayFiles() {
        ArrayList<String> playFiles;
        // addAll appends to a copy of the list returned by the model getter, so building the list
        // again on a second call gives the same entries.
        if (svarQuestionDetail.isHasSpecificFiles() || svarSectionDetail.isHasSpecialPlayFiles()) {
            playFiles = svarQuestionDetail.getQuestionSpecificDirectionPlayFiles() == null ? null
                    : new ArrayList<String>(svarQuestionDetail.getQuestionSpecificDirectionPlayFiles());
            if (svarQuestionDetail.isHasStimulus()) {
                if (playFiles == null) {
                    playFiles = new ArrayList<>();
                }
                playFiles.addAll(svarQuestionDetail.getStimulus());
            }
            if (svarQuestionDetail.getQuestionPlayFiles() != null) {
                if (playFiles == null) {
                    playFiles = new ArrayList<>();
                }
                playFiles.addAll(svarQuestionDetail.getQuestionPlayFiles());
            }
        } else {
            playFiles = svarQuestionDetail.getQuestionPlayFiles();
        }

        return playFiles;
    }

    /**
     * Built in the same order and under the same conditions as getQuestionPlayFiles, so wait i
     * stays aligned with file i. The last block is guarded by the play-file list, mirroring that
     * method.
     */
    private ArrayList<Integer> getQuestionPlayFilesWait() {
        ArrayList<Integer> playFilesWait;

        if (svarQuestionDetail.isHasSpecificFiles() || svarSectionDetail.isHasSpecialPlayFiles()) {
            playFilesWait = svarQuestionDetail.getQuestionSpecificPlayFilesWait() == null ? null
                    : new ArrayList<Integer>(svarQuestionDetail.getQuestionSpecificPlayFilesWait());

            if (svarQuestionDetail.isHasStimulus()) {
                if (playFilesWait == null) {
                    playFilesWait = new ArrayList<>();
                }
                playFilesWait.addAll(svarQuestionDetail.getStimulusFileWait());
            }

            if (svarQuestionDetail.getQuestionPlayFiles() != null) {
                if (playFilesWait == null) {
                    playFilesWait = new ArrayList<>();
                }
                playFilesWait.addAll(svarQuestionDetail.getQuestionPlayFilesWait());
            }


        } else {
            playFilesWait = svarQuestionDetail.getQuestionPlayFilesWait();
        }

        return playFilesWait;
    }

    /**
     * In question mode, the button only stops an active AUDIO recording, and the result arrives
     * through handleRecordComplete. In section mode it marks the section finished, stops the
     * player, drops any pending play message and reports that the section is complete.
     */
    @Override
    public void onNextClickListener() {
        if ("ACTION_SVAR_VIEW_TYPE_QUESTION".equals(viewType)) {
            if ("AUDIO".equals(svarQuestionDetail.getQuestionRecordingType())) {
                if (isRecording) {
                    recordPlayView.stopRecording(true);
                }
            }

        } else {
            AMLog.d( "Next clicked section View");
            Intent intent = new Intent("ACTION_SVAR_SECTION_SHOW_COMPLETE");
            isSectionViewFinished = true;
            recordPlayView.stopMediaPlayer();

            mHandler.removeMessages(ACTION_SECTION_PLAY);
            interactionListener.onActionPerformed(intent);
        }
    }


    /**
     * All four delayed steps are removed so that no scheduled file plays while paused. Without a
     * player view, the host is still told of the pause, with resume index -1.
     */
    @Override
    public void onPause() {
        AMLog.d( "SVAR fragment Paused");

        mHandler.removeMessages(ACTION_SECTION_PLAY);
        mHandler.removeMessages(ACTION_SECTION_WAIT);
        mHandler.removeMessages(ACTION_QUESTION_PLAY);
        mHandler.removeMessages(ACTION_QUESTION_WAIT);

        if (recordPlayView != null) {
            handlePause(false);

        } else {
            AMLog.d("FLow recordPlayView is null-> this is good ");
            Intent intent = new Intent("ACTION_FRAG_PAUSE");
            AMLog.d("FLow  activeQuestionPlayFileIndex: "+(-1));
            intent.putExtra("EXTRA_PLAY_FILE_INDEX",-1 );
            interactionListener.onActionPerformed(intent);

        }
        super.onPause();
    }

    /**
     * Audio questions require the storage and record-audio permission check; section views and
     * other question types require the headphone check. Playback begins only when the check
     * passes.
     */
    @Override
    public void onResume() {
        AMLog.d("SVAR fragment resumed");

        if ("ACTION_SVAR_VIEW_TYPE_SECTION".equals(viewType)) {
            if (getSvarActivity().checkHeadPhonePermissions(getSvarActivity()))
                handleAudioFocusPlayBack();
        } else {
            if ("AUDIO".equals(svarQuestionDetail.getQuestionRecordingType())) {
                if (getSvarActivity().checkExternalStorageRecordAudioPermission(getSvarActivity()))
                    handleAudioFocusPlayBack();
            } else {
                if (getSvarActivity().checkHeadPhonePermissions(getSvarActivity()))
                    handleAudioFocusPlayBack();
            }
        }
        super.onResume();
    }

    /**
     * If the activity does not yet hold audio focus, it asks for focus with this fragment as the
     * listener and plays only if the request succeeds; otherwise it shows a dialog. With focus
     * already held, it plays straight away.
     */
    public void handleAudioFocusPlayBack() {
        AMLog.d("handling Audio focus");
        if (!getSvarActivity().isHasAudioFocus()) {
            if (getSvarActivity().initialiseAudioManager(this)) {
                handlePlayback();
            } else {
                //show audio error.
                alertDialog = TestUtil.showAlertDialog(getSvarActivity(), CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                        CommonUtils.findString("error_other_audio_playing", R.string.error_other_audio_playing),
                        "", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
            }
        } else {
            handlePlayback();
        }
    }

    /**
     * In question mode, isRecording still being true means a pause cut a recording short, so it
     * records again rather than replaying the audio.
     */
    private void handlePlayback() {
        AMLog.d("handle Playback");
        if ("ACTION_SVAR_VIEW_TYPE_SECTION".equals(viewType)) {
            startSectionPlay();
        } else if ("ACTION_SVAR_VIEW_TYPE_QUESTION".equals(viewType)) {
            if (isRecording) {
                recordNow();
            } else {
                startQuestionPlay();
            }
        }
    }


    @Override
    public void onDestroyView() {

        AMLog.d( "destroyed View");

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        AMLog.d( "destroying");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        AMLog.d( "detaching");
        super.onDetach();
    }

    /**
     * Gaining focus only sets the activity's flag. Any loss clears the flag and reports
     * ACTION_LOST_AUDIO_FOCUS, and the flag check means repeated losses report only once until
     * focus returns.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        AMLog.d( "AudioFocusChange:" + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                AMLog.d(" Audio Focus Gained ");
                if (getSvarActivity() != null && !getSvarActivity().hasAudioFocus) {
                    getSvarActivity().setHasAudioFocus(true);
                }
                break;
            // every kind of focus loss falls through to the same handling
            case AudioManager.AUDIOFOCUS_LOSS:
                AMLog.d("AudioFocusChange: AUDIO_FOCUS_LOSS");

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                AMLog.d("AudioFocusChange: AUDIO_FOCUS_LOSS_TRANSIENT");

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                AMLog.d("AudioFocusChange: AUDIO_FOCUS_LOSS_TRANSIENT_CAN_DUCK");
                if (getSvarActivity() != null && getSvarActivity().hasAudioFocus) {
                    getSvarActivity().setHasAudioFocus(false);
                    handleFocusLost();
                }

                break;
        }
    }

    /**
     * Leaves the pause and resume handling to the host.
     */
    private void handleFocusLost() {
        Intent intent = new Intent("ACTION_LOST_AUDIO_FOCUS");
        interactionListener.onActionPerformed(intent);
    }


    /**
     * There are three cases. If recording, it sets isPaused and stops, so handleRecordComplete
     * reports ACTION_FRAG_PAUSE with the file path. After a recording error, it reports
     * ACTION_RECORD_ERROR. Otherwise it pauses the player and reports the focus-lost flag and a
     * resume index. The index is kept only for stimulus questions: a pause during file 2 sends 2,
     * under the key newInstance accepts; all other cases send -1.
     */
    private void handlePause(boolean actionFocusLost) {
        if (isRecording) {
            isPaused = true;
            recordPlayView.stopRecording(true);
        } else {
            if(isRecordError){
                Intent intent = new Intent("ACTION_RECORD_ERROR");
                interactionListener.onActionPerformed(intent);

            }else {
                recordPlayView.pauseAudioPlayer();
                Intent intent = new Intent("ACTION_FRAG_PAUSE");
                intent.putExtra("EXTRA_AUDIO_FOCUS_LOST", actionFocusLost);
                boolean isQuestionHasStimulus = svarQuestionDetail!=null && svarQuestionDetail.isHasStimulus();
                int activeIndexToBeSent=isQuestionHasStimulus?activeQuestionPlayFileIndex:-1;
                intent.putExtra("EXTRA_PLAY_FILE_INDEX",activeIndexToBeSent );
                AMLog.d("FLow  activeQuestionPlayFileIndex: "+activeIndexToBeSent+(isQuestionHasStimulus?" question has stimulus":"question has no stimulus set active play file index to -1 "));
                interactionListener.onActionPerformed(intent);
            }
        }
    }
}

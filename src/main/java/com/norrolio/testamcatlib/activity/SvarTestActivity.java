/*
 * Runs a sectioned audio test. Sections load from the database and the saved TestAppStatus decides
 * where to resume: at a section's intro screen or at a question shown through SvarTestFragment.
 * The fragment and the countdown timers report back only through onActionPerformed intents. That
 * method moves the 1-based sectionsAttempted and questionsAttempted counters forward and writes
 * the progress to TestAppStatus at each step. onPause saves the current position, schedules a
 * background upload and calls startResumeActivity. After the last section, or on a quit, the test
 * forwards to UploadScreenActivity.
 */
package com.norrolio.testamcatlib.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.SvarModuleDatabaseHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.fragments.SvarTestFragment;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.SvarQuestionDetail;
import com.norrolio.testamcatlib.model.SvarSectionDetail;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.service.NewUploadIntentService;
import com.norrolio.testamcatlib.service.jobs.NewUploadJobService;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.TimeProgressView;

import java.util.ArrayList;

public class SvarTestActivity extends BaseQuestionActivity implements FragmentSingleButtonInteractionCallback {
    /**
     * Prefix put in front of the debug log lines written by the flow methods.
     */
    private static String TAG = " flow ";
    /**
     * Length of the section intro countdown in setSectionView. When it runs out,
     * ACTION_SVAR_SECTION_SHOW_COMPLETE is sent.
     */
    private static final int SCREEN_SECTION_VIEW_TIME = 60;    //in seconds

    /**
     * Section now on screen. It is taken from sectionList at index sectionsAttempted - 1 and
     * replaced when a section completes.
     */
    private SvarSectionDetail activeSection ;
    /**
     * Holds "ACTION_SVAR_VIEW_TYPE_SECTION" or "ACTION_SVAR_VIEW_TYPE_QUESTION". setSectionView
     * and setQuestionView do nothing unless it matches their type, and onPause only saves the time
     * left in the question type.
     */
    private String activeViewType;
    /**
     * True from onSaveInstanceState until the next onResume. While set, new fragments are built
     * but bindFragment is not called, because the framework rejects fragment commits made after
     * state has been saved.
     */
    private boolean isActivityStateSaved;
    private ArrayList<SvarSectionDetail> sectionList;         //contains the list of sections round
    private String toolbarHeading;
    /**
     * 1-based number of the active section, so section 1 is sectionList index 0.
     */
    private int sectionsAttempted;
    /**
     * 1-based number of the question to show. A value of totalQuestions + 1 means the section has
     * no question left.
     */
    private int questionsAttempted;
    private int totalSections;
    /**
     * Once true, onPause skips writing progress and scheduling an upload.
     */
    private boolean isTestCompleted;
    /**
     * Last SvarTestFragment created. It is passed to bindFragment as the fragment to replace and
     * is cast back in the permission callbacks to restart playback.
     */
    private Fragment currentFragment;
    /**
     * Dialog most recently shown by onActionPerformed. startUploadActivity dismisses it before
     * leaving.
     */
    private AlertDialog alertDialog;
    /**
     * Written as the pause cause in onPause. fetchSvarTestData reads the saved cause into a local
     * of the same name and uses it to choose between the question and section views.
     */
    private String pauseCause = "NORMAL_PAUSE";
    private ArrayList<SvarQuestionDetail> activeQuestionList;
    private SvarQuestionDetail activeQuestionDetail;
    /**
     * Index of the audio file inside the active question where playback resumes. In TestAppStatus,
     * -1 means no position was saved.
     */
    private int activePlayFileIndex;
    private int totalQuestions;
    /**
     * Start and end times in milliseconds of the current question attempt.
     * CommonUtils.getTimeInSeconds turns them into the duration stored with the answer. Both are
     * reset to 0 after each question.
     */
    private long timeStampAttemptStarted;
    private long timeStampAttemptCompleted;


    /**
     * extractParcelledData must run first, because it fills svarDetail and may replace the default
     * heading with the module name. Only then are the toolbar and the test data set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarHeading = CommonUtils.findString("title_amcat", R.string.title_amcat);

        extractParcelledData();
        TestUtil.checkForNullObject("Svar detail is null",svarDetail);

        setupToolbar(R.id.toolbar_base_question_actiivity,toolbarHeading,true,true,false);
        fetchSvarTestData();
    }

    /**
     * Restores the position from TestAppStatus. For example, saved section 2, question 3, cause
     * NORMAL_PAUSE and play index -1 give activeSection = sectionList[1] and questionsAttempted =
     * 4, so question 4 is shown next. With a play index of 0 or more, question 3 is shown again
     * from that audio file. A saved section number above the section count ends the test.
     */
    private void fetchSvarTestData() {
        sectionList = SvarModuleDatabaseHelper.getSvarSectionDetail(getApplicationContext());
        if(sectionList!=null&&sectionList.size()>0){
            if (sectionList != null && sectionList.size() > 0) {
                testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
                // Menu actions are only enabled for a login that is not an svar id login.
                if(testAppStatus != null && !testAppStatus.isSvarIdLogin()) {
                    super.menuActionEnable(true, false, true, true);
                }
                // Without a saved status nothing is shown and the counters stay at 0.
                if(testAppStatus == null) {
                    AMLog.e("Test app status is null");
                    return;
                }
                sectionsAttempted = testAppStatus.getSectionNumber();
                questionsAttempted = testAppStatus.getQuestionNumber();
                AMLog.d("value of section attempted : "+sectionsAttempted);
                AMLog.d("value of question attempted : "+questionsAttempted);
                testAppStatus.setSectionNumber(sectionsAttempted);
                totalSections = sectionList.size();
                // Example: with 4 sections, a saved section 4 gives 3 < 4 and index 3, while a
                // saved section 5 gives 4 < 4, which is false, so the test completes.
                if ((sectionsAttempted - 1) < totalSections) {
                    activeSection = sectionList.get(sectionsAttempted - 1);
                    if (activeSection != null) {
                        totalQuestions = activeSection.getTotalQuesThisSection();
                        activeQuestionList = activeSection.getSvarQuestionDetails();
                        // A local variable that hides the pauseCause field, holding the cause
                        // saved by the last onPause.
                        String pauseCause = testAppStatus.getCauseTestPause();
                        if(pauseCause != null) {
                            // The two known causes both resume in the question view. Any other
                            // value, or null (which onPause writes when no question was active),
                            // restarts the section at its intro screen.
                            switch (pauseCause){
                                case "CALL_PAUSE":
                                    AMLog.d("pause cause : TestAppStatus.CALL_PAUSE");//SAME FLOW FOR QUESTION
                                    //falls through to the question flow
                                case "NORMAL_PAUSE":
                                    AMLog.d("pause cause : TestAppStatus.CALL_PAUSE");
                                    activeViewType = "ACTION_SVAR_VIEW_TYPE_QUESTION";
                                    // A negative index means no audio position was saved, so the
                                    // saved question counts as finished and the next one is shown.
                                    // Otherwise the same question is shown again from
                                    // activePlayFileIndex.
                                    if(testAppStatus.getActivePlayFileIndex() < 0) {
                                        questionsAttempted++;                                                           //increment question number as we are on next question every-time activity resumes
                                    }
                                    // The section timer must start before the question view,
                                    // because setQuestionView may immediately complete the section
                                    // when no question is left.
                                    handleTimer();
                                    setQuestionView();
                                    break;
                                default :
                                    AMLog.e("Pause cause is empty");
                                    activeViewType = "ACTION_SVAR_VIEW_TYPE_SECTION";
                                    setSectionView();
                            }
                        }else{
                            AMLog.e("Pause cause is null");
                            activeViewType = "ACTION_SVAR_VIEW_TYPE_SECTION";
                            setSectionView();
                        }
                    }
                } else {
                    // Reached when every section was already done before this screen opened.
                    getModuleInfoView().setVisibility(View.GONE);
                    onTestComplete();
                }
            }
        }else{
            AMLog.e(new Exception("svarTestDetail is null"));
        }
    }

    /**
     * Shows the intro screen of activeSection with a 60-second countdown. The fragment gets no
     * question and play index 0. When the countdown ends, onActionPerformed switches to the first
     * question.
     */
    private void setSectionView(){
        if("ACTION_SVAR_VIEW_TYPE_SECTION".equals(activeViewType)){
            setupToolbar(R.id.toolbar_base_question_actiivity,toolbarHeading,true,true,true);
            setDataToModuleView(false,activeSection.getSectionTitle(),null);
            super.setDataTimeProgressView(true, SCREEN_SECTION_VIEW_TIME, new TimeProgressView.TimeProgressCompleteListener() {
                @Override
                public void onTimeCompleteListener() {
                    AMLog.d(TAG+"time completed "+"ACTION_SVAR_SECTION_SHOW_COMPLETE");
                    onActionPerformed(new Intent("ACTION_SVAR_SECTION_SHOW_COMPLETE"));
                }
            });
            getTimeProgressView().startTimer();
            // The fragment on screen is kept so bindFragment can replace it with the new one.
            Fragment oldFragment = currentFragment;
            currentFragment = SvarTestFragment.newInstance(activeSection,null,"ACTION_SVAR_VIEW_TYPE_SECTION",0);
            if(!isActivityStateSaved && !isFinishing()) {
                bindFragment(currentFragment, oldFragment);
            }
        }
    }
    /**
     * Shows the question at index questionsAttempted - 1 of activeQuestionList, or completes the
     * section when none is left. Example: with 5 questions, completing question 5 makes
     * questionsAttempted 6, which is at least 5 + 1, so ACTION_SVAR_SECTION_COMPLETE is sent.
     */
    private void setQuestionView(){
        if("ACTION_SVAR_VIEW_TYPE_QUESTION".equals(activeViewType)){
            if(questionsAttempted == (totalQuestions+1) ||(questionsAttempted >= (totalQuestions+1))){                       //if there is no next question complete the section
                onActionPerformed(new Intent("ACTION_SVAR_SECTION_COMPLETE"));

            }else if(activeQuestionList != null && activeQuestionList.size() > 0){                       //set the view to the question and start playing audio
                AMLog.d(TAG+"Question attempted: "+questionsAttempted);
                // questionsAttempted is 1-based, so question 1 is list index 0.
                activeQuestionDetail = activeQuestionList.get(questionsAttempted-1);
                setDataToModuleView(true,activeSection.getSectionTitle(),activeQuestionDetail.getQuestionDirection());
                // A saved index of -1 starts the question's audio from its first file.
                activePlayFileIndex = testAppStatus.getActivePlayFileIndex()<0?0:testAppStatus.getActivePlayFileIndex();
                AMLog.d(TAG+"attempted question Number: "+questionsAttempted);
                if(activeQuestionDetail!=null) {
                    Fragment oldFragment = currentFragment;
                    currentFragment = SvarTestFragment.newInstance(activeSection, activeQuestionDetail, activeViewType,activePlayFileIndex);
                    if (!isActivityStateSaved && !isFinishing()) {
                        // The attempt clock starts only when the fragment is actually bound, so a
                        // question built while state is saved gets no start time.
                        timeStampAttemptStarted = System.currentTimeMillis();
                        bindFragment(currentFragment, oldFragment);
                    }
                }
            }else{
                AMLog.e("Active Question list is null");
            }
        }
    }

    /**
     * Replaces whatever countdown the view shows with a think-time countdown of time_seconds. When
     * it ends, the view is only hidden and no action is sent.
     */
    private void setThinkTimer(int time_seconds){
        handleTimeProgressViewVisibility(View.VISIBLE);
        super.setDataTimeProgressView(true, time_seconds, new TimeProgressView.TimeProgressCompleteListener() {
            @Override
            public void onTimeCompleteListener() {
                AMLog.d(TAG+"Think time completed");
                handleTimeProgressViewVisibility(View.INVISIBLE);
            }
        });
        getTimeProgressView().startTimer();
    }

    /**
     * Runs the section timer in two ways. If the timer view is already visible, it saves the
     * seconds left into TestAppStatus for a timed section, or hides the view for a section with no
     * time. Otherwise it starts a countdown from the saved time left, or from the full section
     * time when none is saved. Example: saved 0 and section time 300 give a 300-second countdown,
     * while section time 0 starts no countdown, so that section ends only when its questions run
     * out.
     */
    private void handleTimer(){
        int time_seconds;
        if(isTimerVisible) {
            time_seconds = getTimeProgressView().getTimeLeft();
            if(activeSection.getSectionTime() > 0){
                testAppStatus.setTimeLeft(time_seconds);
                testAppStatus.save(getApplicationContext());
            }else{
                handleTimeProgressViewVisibility(View.INVISIBLE);
            }
        }else {
            if (testAppStatus.getTimeLeft() > 0) {
                time_seconds = testAppStatus.getTimeLeft();
            } else {
                time_seconds = activeSection.getSectionTime();
            }
            handleTimeProgressViewVisibility(time_seconds > 0?View.VISIBLE:View.INVISIBLE);
            // isTimerVisible is read again after the visibility call, and the countdown is started
            // only if it is then true. When the countdown ends, the whole section is completed,
            // whichever question is on screen.
            if (isTimerVisible) {
                super.setDataTimeProgressView(true, time_seconds, new TimeProgressView.TimeProgressCompleteListener() {
                    @Override
                    public void onTimeCompleteListener() {
                        AMLog.d(TAG + "Section completed Section no : " + activeSection.getSectionNumber());
                        handleTimeProgressViewVisibility(View.INVISIBLE);
                        Intent completed = new Intent("ACTION_SVAR_SECTION_COMPLETE");
                        onActionPerformed(completed);
                    }
                });
                getTimeProgressView().startTimer();
            }
        }
    }

    /**
     * Uses the size of the new section's list, while fetchSvarTestData takes the count from
     * getTotalQuesThisSection.
     */
    private void resetTotalQuestions(){
        totalQuestions = activeQuestionList.size();
    }
    /**
     * Each new section starts again from question 1.
     */
    private void resetQuestionPlayCounters(){
        questionsAttempted = 1;                                                                //reset questions attempted to 1
    }

    @Override
    protected void onPause() {
        // The seconds left are read before the view is hidden below, so the value saved is the one
        // the user last saw.
        int time_seconds = getTimeProgressView().getTimeLeft();                                                     //save the time left from the progress bar
        AMLog.d("SvarTestActivity onPaused");
        if(getTimeProgressView()!=null){
            AMLog.d("shedding timer on pause");
            handleTimeProgressViewVisibility(View.INVISIBLE);
        }
        releaseAudioFocus();
        // Progress is saved, uploaded and handed to startResumeActivity only when none of
        // permission statuses 0, 1 and 2 is 0. onRequestPermissionsResult sets a status to 1 on
        // grant.
        if (getPermissionStatus(1)!=0 &&
                getPermissionStatus(0)!=0 &&
                getPermissionStatus(2)!=0){
            // The status is read again from preferences, so this save starts from the last stored
            // copy and not from the copy held in memory.
            testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
            if(!isTestCompleted) {
                if (testAppStatus != null) {
                    if(activeSection!=null) {
                        testAppStatus.setSectionNumber(activeSection.getSectionNumber());
                        // Time left and the audio position are kept only for a timed section in
                        // the question view, and the audio position only when the question has a
                        // stimulus. In every other case the time is cleared to 0 and the index to
                        // -1, so a resume restarts the section timer and the audio.
                        if (activeSection.getSectionTime() > 0 && "ACTION_SVAR_VIEW_TYPE_QUESTION".equals(activeViewType)) {
                            AMLog.d("recording Time left: " + time_seconds);
                            testAppStatus.setTimeLeft(time_seconds);
                            if(activeQuestionDetail!=null && activeQuestionDetail.isHasStimulus()) {
                                testAppStatus.setActivePlayFileIndex(activePlayFileIndex);
                            }
                            testAppStatus.save(getApplicationContext());
                        } else {
                            testAppStatus.setTimeLeft(0);
                            testAppStatus.setActivePlayFileIndex(-1);
                        }
                    }
                    testAppStatus.setResumeActivity(SvarTestActivity.class.getName());
                    testAppStatus.setCauseTestPause(pauseCause);

                    // With no active question, for example during a section intro, question 1 is
                    // saved with a null cause. fetchSvarTestData then reopens the section at its
                    // intro screen.
                    if(activeQuestionDetail!=null) {
                        AMLog.d("question is not null");
                        testAppStatus.setQuestionNumber(activeQuestionDetail.getQuestionNumber());
                    } else{
                        AMLog.d("question is null");
                        testAppStatus.setQuestionNumber(1);
                        testAppStatus.setCauseTestPause(null);
                    }
                    testAppStatus.save(this);
                }
                // Runs even when activeSection is null, but not after the test is marked complete.
                startUploadInBackground();
            }
            AMLog.d("SvarTestActivity paused: "+" PauseAndResumeActivity");
            doLogging();
            startResumeActivity(false,offFocusFlag);                                                //pause the on-going test
        }
        super.onPause();
    }

    @Override
    public void onActionPerformed(Intent toPerform) {
        if(toPerform!=null){
            String action = toPerform.getAction();
            switch (action){
                case "ACTION_ADD_TIMER_THINK_TIME" :
                    // With no extra the think time is 30 seconds. The running countdown is shed
                    // before the think timer takes over the view.
                    int sec = toPerform.getIntExtra("EXTRA_THINK_SECONDS",30);
                    getTimeProgressView().shedTimer();
                    setThinkTimer(sec);
                    break;
                // Logs the error with the view type and a timestamp. The dialog cannot be
                // cancelled, so its button, which quits to the upload screen, is the only way out.
                case "ACTION_AUDIO_FILE_ERROR":
                    CommonUtils.saveLogIntoDB(getApplicationContext(),"ACTION_AUDIO_FILE_ERROR",activeViewType+ TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"),"error","Audio file is null ",isSvarIdLogin(),isSvarIdLogin()?svarDetail.getAmcatId():userDetails.getAmcatId());
                    alertDialog = TestUtil.showAlertDialog(this, "", CommonUtils.findString("something_went_wrong", R.string.something_went_wrong), "", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleQuitTest();
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    break;
                // Pressing OK dismisses the dialog and calls startResumeActivity with
                // offFocusFlag.
                case "ACTION_LOST_AUDIO_FOCUS":
                    alertDialog = TestUtil.showAlertDialog(this, null, CommonUtils.findString("msg_audio_focus_lost", R.string.msg_audio_focus_lost), CommonUtils.findString("btnTextOK", R.string.btnTextOK), false, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            startResumeActivity(false,offFocusFlag);
                        }
                    });
                    break;
                // The intro is over, so the saved position becomes question 1 of this section with
                // audio from the start. The save happens before the section timer starts and the
                // first question is shown.
                case "ACTION_SVAR_SECTION_SHOW_COMPLETE":
                    handleTimeProgressViewVisibility(View.INVISIBLE);
                    AMLog.d(TAG+"ACTION_SVAR_SECTION_SHOW_COMPLETE");
                    activeViewType = "ACTION_SVAR_VIEW_TYPE_QUESTION";
                    testAppStatus.setQuestionNumber(1);
                    testAppStatus.setSectionNumber(activeSection.getSectionNumber());
                    testAppStatus.setActivePlayFileIndex(-1);
                    testAppStatus.save(getApplicationContext());
                    handleTimer();
                    setQuestionView();
                    break;
                case "ACTION_RECORD_ERROR":
                    // This moves back one question in the 0-based question list: question number n
                    // becomes index n-2. On question 1 there is none, so no question is kept and the
                    // pause saves question 1 with no cause, which starts the section again.
                    int attempted = activeQuestionDetail.getQuestionNumber()-2;
                    // For question 1 the index is -1, so activeQuestionDetail becomes null.
                    activeQuestionDetail = attempted>=0?activeQuestionList.get(attempted):null;
                    break;
                // Example: with 3 sections, finishing section 2 makes sectionsAttempted 3, and 3 -
                // 1 = 2 < 3, so index 2 becomes active. Finishing section 3 makes it 4, and 3 < 3
                // is false, so the test completes.
                case "ACTION_SVAR_SECTION_COMPLETE":
                    AMLog.d(TAG+"ACTION_SVAR_SECTION_COMPLETE");
                    sectionsAttempted++;
                    handleTimeProgressViewVisibility(View.INVISIBLE);
                    if ((sectionsAttempted - 1) < totalSections) {                        //if there is next section of this round
                        AMLog.d(TAG+"active SECTION Number: "+activeSection.getSectionNumber());
                        activeSection = sectionList.get(sectionsAttempted - 1);                      //updating information regarding new active section
                        testAppStatus.setSectionNumber(activeSection.getSectionNumber());
                        testAppStatus.setQuestionNumber(1);
                        testAppStatus.setActivePlayFileIndex(-1);
                        // Time left is cleared so handleTimer starts the next section from its
                        // full section time and does not carry over the previous section's
                        // remainder.
                        testAppStatus.setTimeLeft(0);
                        testAppStatus.save(getApplicationContext());
                        activeQuestionList = activeSection.getSvarQuestionDetails();              //updating active section's question list
                        // With no active question, a pause during the new section's intro saves
                        // question 1 with a null cause.
                        activeQuestionDetail = null;
                        activeViewType = "ACTION_SVAR_VIEW_TYPE_SECTION";
                        resetTotalQuestions();                                                  //setting total question again as init
                        resetQuestionPlayCounters();
                        String message = activeSection.getSectionNumber() + "/" + activeViewType;
                        CommonUtils.saveLogIntoDB(this, "teststatus", message,"info", "Section completed",isSvarIdLogin(),isSvarIdLogin()?svarDetail.getAmcatId():userDetails.getAmcatId());       //save the log into db
                        setSectionView();
                    } else {
                        //no section left : test completed
                        AMLog.d(TAG+" Svar Module Ends");
                        handleTimeProgressViewVisibility(View.INVISIBLE);
                        // Set before onTestComplete so the onPause that follows finish() skips
                        // saving and upload.
                        isTestCompleted = true;
                        onTestComplete();
                    }
                    break;
                // handleTimer runs first. While the timer view is visible, this saves the seconds
                // left before the next question is shown.
                case "ACTION_SVAR_QUESTION_COMPLETE":
                    handleTimer();
                    timeStampAttemptCompleted = System.currentTimeMillis();
                    AMLog.d(TAG+"ACTION_SVAR_QUESTION_COMPLETE");
                    String selectedAnswer = toPerform.getStringExtra("EXTRA_SELECTED_ANSWER");
                    TestUtil.checkForNullObject(this,"Your answer is null",selectedAnswer);
                    // The answer is written with its column id, a timestamp and the attempt
                    // duration in seconds. A null answer is reported by checkForNullObject, and
                    // the question still counts as done.
                    if (selectedAnswer != null && activeQuestionDetail!=null) {                    //answer collected
                        AMLog.d("Question Column Id : "+activeQuestionDetail.getColumnId()+"  and answer is : "+selectedAnswer);
                        SvarModuleDatabaseHelper.updateAnswerCredentialsInDB(getApplicationContext(),activeQuestionDetail.getColumnId(),selectedAnswer, TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"),CommonUtils.getTimeInSeconds(timeStampAttemptStarted,timeStampAttemptCompleted),1);
                        String message = activeQuestionDetail.getQuestionNumber() + "/" + activeViewType + "/answer: " + selectedAnswer;
                        CommonUtils.saveLogIntoDB(this, "teststatus", message,"info", "Question completed",isSvarIdLogin(),isSvarIdLogin()?svarDetail.getAmcatId():userDetails.getAmcatId());       //save the log into db
                    }
                    // The completed question's number is saved with index -1 before the counter
                    // moves on. A resume therefore shows the question after it.
                    testAppStatus.setQuestionNumber(questionsAttempted);
                    testAppStatus.setSectionNumber(activeSection.getSectionNumber());
                    testAppStatus.setActivePlayFileIndex(-1);
                    testAppStatus.save(getApplicationContext());
                    questionsAttempted++;                                                           //move on to the next question
                    activeViewType = "ACTION_SVAR_VIEW_TYPE_QUESTION";
                    timeStampAttemptStarted = 0;
                    timeStampAttemptCompleted = 0;
                    setQuestionView();
                    break;
                // Records how far the fragment's audio has played so onPause can save it, and
                // stores any answer already chosen. timeStampAttemptCompleted is not set here, so
                // it is whatever the last completed question left, often 0.
                case "ACTION_FRAG_PAUSE":
                    AMLog.d(TAG+"ACTION_FRAG_PAUSE");
                    activePlayFileIndex = toPerform.getIntExtra("EXTRA_PLAY_FILE_INDEX",0);
                    AMLog.d(TAG+"ACTION_FRAG_PAUSE"+" activePlayFileIndex received: "+activePlayFileIndex);
                    selectedAnswer = toPerform.getStringExtra("EXTRA_SELECTED_ANSWER");
                    if (selectedAnswer != null && activeQuestionDetail!=null) {
                        AMLog.d("Pause case Question Column Id : "+activeQuestionDetail.getColumnId()+"  and answer is : "+selectedAnswer);
                        SvarModuleDatabaseHelper.updateAnswerCredentialsInDB(getApplicationContext(),activeQuestionDetail.getColumnId(),selectedAnswer, TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"),CommonUtils.getTimeInSeconds(timeStampAttemptStarted,timeStampAttemptCompleted),1);
                    }
                    break;
            }
        }
    }

    @Override
    public void startUploadActivity() {
        if(alertDialog!=null){
            alertDialog.dismiss();
        }
        isTestCompleted = true;
        Intent svarIntent = getBaseForwardIntent();
        svarIntent.setClass(this,UploadScreenActivity.class);
        testAppStatus.setResumeActivity(UploadScreenActivity.class.getName());
        testAppStatus.setLauncherActivity(UploadScreenActivity.class.getName());
        testAppStatus.save(this);
        finish();
        startActivity(svarIntent);
    }

    @Override
    public boolean handleOnBackPress() {
        return true;
    }

    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
        ModuleInfo module = svarDetail!=null?svarDetail.getModuleInfo():null;
        if(module!=null) {
            toolbarHeading = module.getModuleName();
        }
    }

    /*
    * start service for background uploading of the test results till this point
    * */
    public void startUploadInBackground(){
        AMLog.d("call to start uploading");
        // Without svarDetail the job extras carry no module or amcat id, so it is first read back
        // from the user database.
        if(svarDetail==null){
            svarDetail = UserDatabaseHelper.fetchSvarDetailDB(getApplicationContext());
        }
        // From API 24 a JobScheduler job is used, and JobScheduler.getPendingJob needs that level.
        // Older versions start an IntentService directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Create job
            PersistableBundle bundle = new PersistableBundle();
            if(svarDetail!=null){
                bundle.putInt("MODULE_ID_KEY",svarDetail.getModuleId());
                bundle.putString("AMCAT_ID_KEY",svarDetail.getAmcatId());
            }
            bundle.putString("API_TOKEN_KEY",authDetail.getApiToken());
            bundle.putString("API_SECRET_KEY",authDetail.getApiSecretKey());
            bundle.putString("EXTRA_UPLOAD_TYPE","BACKGROUND_UPLOAD");


            ComponentName serviceName = new ComponentName(this,NewUploadJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(200, serviceName);
            builder.setExtras(bundle);
            // The 1000 ms override deadline lets the job run within about a second, whatever its
            // constraints.
            builder.setOverrideDeadline(1000);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if(jobScheduler == null){
                return;
            }
            // Job id 200 is fixed, so while an earlier upload job is still pending, repeated
            // pauses do not schedule another one.
            JobInfo previous = jobScheduler.getPendingJob(200);
            if(previous == null) {
                jobScheduler.schedule(builder.build());
            }
        } else {
            NewUploadIntentService.startUploadService(this,svarDetail,authDetail,"BACKGROUND_UPLOAD");
        }
    }

    /**
     * Shows a dialog built from the error layout with the given title and message. Its OK button
     * only cancels the dialog.
     */
    public static void showErrorDialog(Activity activity, String title, String message){
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_error_view, null);
        builder.setView(dialogLayout);
        TextView error_title = (TextView) dialogLayout.findViewById(R.id.txt_err_dialog_title);
        TextView error_message = (TextView) dialogLayout.findViewById(R.id.txt_err_dialog_message);
        error_title.setText(title);
        error_message.setText(message);
        builder.setPositiveButton(CommonUtils.findString("action_OK", R.string.action_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onRestart() {
        AMLog.d("SvarTestActivity onRestart");
        // Resumes a countdown that the view reports as resumable before the activity becomes
        // visible again.
        if(getTimeProgressView()!=null && getTimeProgressView().isResumable()){
            AMLog.d("Continue Again ");
            getTimeProgressView().continueAgain();
        }
        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set after the super call, once the framework has saved state.
        isActivityStateSaved = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityStateSaved = false;
    }

    /**
     * Logs completion, sets offFocusFlag to 0 and finishes. It resets the saved position to
     * section 1, question 1 and makes the upload screen the resume and launcher activity before
     * starting it.
     */
    private void onTestComplete() {
        //save the logs
        CommonUtils.saveLogIntoDB(getApplicationContext(), "svar test completed", activeViewType, "info", "", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
        Intent i = getBaseForwardIntent();
        i.setClass(this, UploadScreenActivity.class);
        offFocusFlag = 0;
        finish();
        testAppStatus.setSectionNumber(1);
        testAppStatus.setQuestionNumber(1);                         //reset the questions and start point of amcat test
        testAppStatus.setResumeActivity(UploadScreenActivity.class.getName());
        testAppStatus.setLauncherActivity(UploadScreenActivity.class.getName());
        testAppStatus.save(getApplicationContext());
        startActivity(i);
    }

    @Override
    public boolean handleQuitTest() {
        // Quitting counts as completion, so progress is not saved again and the upload screen
        // opens.
        isTestCompleted = true;
        startUploadActivity();
        return true;
    }

    private void doLogging() {
        // In the question view the log holds the question number. Otherwise it holds the section
        // number, followed by the view type.
        if("ACTION_SVAR_VIEW_TYPE_QUESTION".equals(activeViewType)){
            CommonUtils.saveLogIntoDB(getApplicationContext(), "pause", String.valueOf(questionsAttempted + "/" + activeViewType), "info", "", isSvarIdLogin(), getAmcatId());
        }else {
            CommonUtils.saveLogIntoDB(getApplicationContext(), "pause", String.valueOf(sectionsAttempted + "/" + activeViewType), "info", "", isSvarIdLogin(), getAmcatId());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0: {   // record audio
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setPermissionStatus(requestCode,1);
                    ((SvarTestFragment) currentFragment).handleAudioFocusPlayBack();
                    AMLog.d("Record audio permission has now been granted. Showing preview.");
                } else {
                    CommonUtils.saveLogIntoDB(this,"Permission Denied","Record audio Permission Request Denied","info","",isSvarIdLogin(),getAmcatId());
                    offFocusFlag = 0;
                    startResumeActivity(true,offFocusFlag);
                    AMLog.d("Record audio permission was NOT granted.");
                }
                break;
            }
            case 1:{   // storage read write
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AMLog.d("READ_WRITE permission has now been granted. Showing preview.");
                    setPermissionStatus(requestCode,1);
                    // Storage alone restarts playback only on the section intro screen.
                    if("ACTION_SVAR_VIEW_TYPE_SECTION".equals(activeViewType))
                        ((SvarTestFragment) currentFragment).handleAudioFocusPlayBack();
                } else {
                    CommonUtils.saveLogIntoDB(this,"Permission Denied","Storage read write Permission Request Denied","info","",isSvarIdLogin(),getAmcatId());
                    AMLog.d("READ_WRITE permission was NOT granted.");
                    offFocusFlag = 0;
                    startResumeActivity(true,offFocusFlag);
                }
                break;
            }
            case 2: {   // whole permission sequence
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0){
                    boolean isMicGranted = false;
                    boolean isReadWriteGranted = false;

                    // Read and write share one flag, so the later entry in the results decides it.
                    // For example, READ granted followed by WRITE denied leaves it false.
                    for(int i=0;i<grantResults.length;i++){
                        String individualPermission = permissions[i];
                        switch(individualPermission){
                            case Manifest.permission.RECORD_AUDIO :
                                isMicGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                                break;
                            case Manifest.permission.READ_EXTERNAL_STORAGE:
                                isReadWriteGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                                break;
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                isReadWriteGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                                break;
                        }
                    }
                    // On the section intro, storage alone restarts playback and the status is not
                    // recorded. On a question, both microphone and storage are needed before
                    // status 2 is set to 1.
                    if(isReadWriteGranted && "ACTION_SVAR_VIEW_TYPE_SECTION".equals(activeViewType)){
                        ((SvarTestFragment) currentFragment).handleAudioFocusPlayBack();
                    }else if(isReadWriteGranted && isMicGranted){
                        setPermissionStatus(requestCode, 1);
                        ((SvarTestFragment) currentFragment).handleAudioFocusPlayBack();
                    }else{
                        offFocusFlag = 0;
                        startResumeActivity(true, offFocusFlag);
                    }
                    AMLog.d("Record audio permission has now been granted. Showing preview.");
                } else {
                    CommonUtils.saveLogIntoDB(this,"Permission Denied","Record audio Permission Request Denied","info","",isSvarIdLogin(),getAmcatId());
                    offFocusFlag = 0;
                    startResumeActivity(true,offFocusFlag);
                    AMLog.d("Record audio permission was NOT granted.");
                }
                break;
            }
        }
    }

}

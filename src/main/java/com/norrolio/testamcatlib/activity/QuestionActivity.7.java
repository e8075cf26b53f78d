package com.norrolio.testamcatlib.activity;

import android.app.Fragment;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Messenger;
import android.os.PersistableBundle;
import android.os.RemoteException;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.UserToast;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.AnswerUploadDbHelper;
import com.norrolio.testamcatlib.database.McqQuestionDBHelper;
import com.norrolio.testamcatlib.database.SvarCBTHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.AutomataEditorFragment;
import com.norrolio.testamcatlib.fragments.ErrorConnectionFragment;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.DownloadBid;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ImageDownloaderTask;
import com.norrolio.testamcatlib.repository.VideoInterviewHelper;
import com.norrolio.testamcatlib.service.PreloadQuestionsService;
import com.norrolio.testamcatlib.service.SJTDownloadService;
import com.norrolio.testamcatlib.service.UploadAnswersService;
import com.norrolio.testamcatlib.service.UploadAnswersServiceVideo;
import com.norrolio.testamcatlib.service.jobs.UploadAnswersJobService;
import com.norrolio.testamcatlib.service.jobs.manager.JobIdManger;
import com.norrolio.testamcatlib.service.jobs.videoInterview.VIUploadJobService;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.google.gson.Gson;
import org.json.JSONException;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * @Description : This class displays and controls all functions related to
 * questionnaire screen.
 */
public class QuestionActivity extends QuestionFlowActivity implements FragmentSingleButtonInteractionCallback {

    /**
     * Written by the preload path and read on the UI thread, so it is volatile to keep reads
     * current without locking.
     */
    protected volatile int preloadedQuestionIndex;
    private boolean isLastQuestion;
    private Fragment currentFragment;
    /**
     * When false, insertAnswerIntoDb stores nothing and still reports success, so the caller
     * carries on as if the answer were saved.
     */
    private boolean flagSvarAnswerInsertInDB = true;
    private Messenger uploadServiceMessenger;
    private HandlerThread videoInterviewHandlerThread;
    private Runnable videoInterviewRunnable;
    private boolean isWaitingForMcqQuestion;
    private boolean isMCQPreloadRegistered;

    /**
     * Uploads Video Interview answer when Online.
     *
     * @param answer
     */
    private void uploadOnlineVIAnswer(final Answer answer) {
        logToServer("Video Interview - uploadOnlineVIAnswer: " + answer, "Video Interview");
        // The runnable keeps a reference in a field, and that field is overwritten on every call,
        // so only the latest runnable stays reachable from the activity.
        videoInterviewRunnable = new Runnable() {
            @Override
            public void run() {
                executeTask();
            }

            private void executeTask() {
                try {
                    // Module id and upload status 1 are set before the insert, so the stored row
                    // carries them. A failure anywhere in this block is only logged, and the
                    // answer is then not handed to any upload path.
                    answer.setModuleId(moduleId);
                    answer.setUploadStatus(1);
                    AnswerUploadDbHelper.insertVideoInterviewAnswerToUpload(getApplicationContext(), answer);
                    logToServer("Video Interview - uploadOnlineVIAnswer: " + answer + "Answer table total count: " + AnswerUploadDbHelper.getTotalFileCount(QuestionActivity.this), "Video Interview");
                    VideoInterviewHelper.updateQsDeliveryStatus(QuestionActivity.this, 7, answer.getSid());
                    notifyViUploadJobService(answer);
                    // The response receiver is registered again each time an answer is sent, and
                    // nothing in this method checks whether it is already registered.
                    LocalBroadcastManager.getInstance(QuestionActivity.this).registerReceiver(videoInterviewResponseReceiver, new IntentFilter("ACTION_VIDEO_INTERVIEW_RESPONSE"));
                } catch (Exception e) {
                    AMLog.e(e);
                    CommonUtils.saveLogIntoDB(getApplicationContext(),
                            "QuestionActivity:uploadOnlineVIAnswer(): Fail to put answer: " + answer.toString() + " for upload. ",
                            e.getMessage(), "info", "", isSvarIdLogin(),
                            isSvarIdLogin() ? svarDetail.getAmcatId()
                                    : userDetails.getAmcatId());
                }
            }
        };
        // A new HandlerThread is started on every call and is never quit here, so each online VI
        // answer leaves one more live looper thread.
        videoInterviewHandlerThread = new HandlerThread("VideoAnswer");
        videoInterviewHandlerThread.start();
        new Handler(videoInterviewHandlerThread.getLooper()).post(videoInterviewRunnable);
    }

    /**
     * Notifies the upload service or schedules the VIUploadJobService for uploading the Answers
     *
     * @param answer
     */
    private void notifyViUploadJobService(Answer answer) {
        logToServer("Video Interview - notifyViUploadJobService: " + answer, "Video Interview");
        // Video modules go through the bound UploadAnswersServiceVideo. On N and later, other
        // modules go through a JobScheduler job. Older devices use the UploadAnswersService
        // messenger.
        if (isVideoModule()) {
            if (!CommonUtils.isMyServiceRunning(this, UploadAnswersServiceVideo.class)) {
                logToServer("starting upload service  and binding it for sending answer", "QuestionActivity notifyViUploadService()");
                UploadAnswersServiceVideo.startUploading(this, userDetails, authDetail, totalQuestionsCount);
                // bindService is asynchronous, so uploadServiceMessenger may still be null, or may
                // belong to an earlier binding, when send runs just below. A null messenger throws
                // NullPointerException, which the RemoteException catch does not cover.
                bindService(new Intent(this, UploadAnswersServiceVideo.class), uploadServiceConnection, Context.BIND_AUTO_CREATE);
            }
            try {
                uploadServiceMessenger.send(UploadAnswersServiceVideo.getAnswerMessage(userDetails, authDetail, answer));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ComponentName serviceName = new ComponentName(this, VIUploadJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(
                        405, serviceName);
                // The 1000 ms override deadline makes the job run within about a second, whatever
                // other conditions apply.
                builder.setOverrideDeadline(1000);
                JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null)
                    jobScheduler.schedule(builder.build());
            } else {
                try {
                    uploadServiceMessenger.send(UploadAnswersService.getAnswerMessage(userDetails, authDetail, answer));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores an offline Video Interview answer and hands it over for upload.
     *
     * @param answer
     */
    private void uploadOfflineVIAnswer(Answer answer) {
        logToServer("Video Interview - uploadOfflineVIAnswer: " + answer, "Video Interview");
        try {
            answer.setModuleId(moduleId);
            answer.setUploadStatus(1);
            AnswerUploadDbHelper.insertVideoInterviewAnswerToUpload(getApplicationContext(), answer);
            AMLog.d("DT: offline:  Answer table total count: " + AnswerUploadDbHelper.getTotalFileCount(this));
            logToServer("Video Interview - uploadOfflineVIAnswer: " + answer + " Answer table total count: " + AnswerUploadDbHelper.getTotalFileCount(this), "Video Interview");
            VideoInterviewHelper.updateQsDeliveryStatus(QuestionActivity.this, 7, answer.getSid());
            notifyViUploadJobService(answer);
        } catch (Exception e) {
            AMLog.e(e);
            CommonUtils.saveLogIntoDB(getApplicationContext(),
                    "QuestionActivity:uploadOfflineVIAnswer(): Fail to put answer: " + answer.toString() + " for upload. ",
                    e.getMessage(), "info", "", isSvarIdLogin(),
                    isSvarIdLogin() ? svarDetail.getAmcatId()
                            : userDetails.getAmcatId());
        }
    }

    /**
     * Insert Answer a Question (MCQ, VI) into the Answer table for upload
     */
    private boolean insertAnswerIntoDb(Answer answer) {
        // Both branches set module id and upload status before the insert, and question type 162
        // goes to the video interview table.
        if (flagSvarAnswerInsertInDB) {
            try {
                answer.setModuleId(moduleId);
                answer.setUploadStatus(1);
                if (answer.getQuestionType() == 162)
                    AnswerUploadDbHelper.insertVideoInterviewAnswerToUpload(this, answer);
                else
                    AnswerUploadDbHelper.insertAnswerToUpload(this, answer);
                // For video modules the service is started and the answer is sent right away over
                // the messenger. A null messenger throws NullPointerException here, which neither
                // catch handles.
                if (isVideoModule()) {
                    startUploadService();
                    uploadServiceMessenger.send(UploadAnswersServiceVideo.getAnswerMessage(userDetails, authDetail, answer));
                } else {

                    addAnswerIntoQueue(answer);
                }
                return true;
            } catch (RemoteException e) {
                AMLog.e(e);
            } catch (SQLiteException e) {
                // failure is reported to the user below
            }
            UserToast.show(this, "Unable to save answer. Kindly retry answer submission.");
            return false;
        }

        return true;
    }

    private void addAnswerIntoQueue(Answer answer) throws RemoteException {
        // On N and later each answer becomes its own job, with the answer serialised as JSON and
        // the credentials carried in the extras. The random id from JobIdManger keeps one answer's
        // job from replacing another's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Gson gson = new Gson();
            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("ANSWER_KEY", gson.toJson(answer));
            bundle.putString("API_TOKEN_KEY", authDetail.getApiToken());
            bundle.putString("API_SECRET_KEY", authDetail.getApiSecretKey());
            bundle.putString("AMCAT_ID_KEY", userDetails.getAmcatId());

            ComponentName serviceName = new ComponentName(this, UploadAnswersJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(
                    JobIdManger.getInstance().getRandomJobId(4), serviceName);
            builder.setExtras(bundle);
            builder.setOverrideDeadline(1000);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null)
                jobScheduler.schedule(builder.build());
        } else {
            uploadServiceMessenger.send(UploadAnswersService.getAnswerMessage(userDetails, authDetail, answer));
        }
    }

    /**
     * Fetches the next question of the module from the local database, or starts preloading when it is missing.
     *
     * @param moduleNumber   The module the video interview question belongs to.
     * @param questionNumber The number of the question to fetch.
     * @param moduleInfo     The current module.
     * @return new active question fetched
     */
    public Question getNextQuestionFromDb(int moduleNumber,
                                          int questionNumber, ModuleInfo moduleInfo) {
        Question question = null;
        // Reaching the last question marks the module status as 3 in the resume record before the
        // fetch. That lets a restart resume correctly, and it sets isLastQuestion, which is
        // checked later.
        if (questionNumber == totalQuestionsCount) {
            isLastQuestion = true;
            ModuleStatus moduleStatus = ModuleStatus.getInstance(3);
            resumeStatus.setModuleStatus(moduleStatus);
            resumeStatus = UserDatabaseHelper.updateResumeStatus(
                    getApplicationContext(), resumeStatus);
        }
        // Nothing is fetched once preloadedQuestionIndex is past totalQuestionsCount. The dispatch
        // on module type is 21 for video interview, 1 for MCQ and 22 for the Svar CBT module. Any
        // other type leaves question null.
        if (preloadedQuestionIndex <= totalQuestionsCount) {
            if (21 == moduleInfo.getModuleClass().getModuleType())
                question = VideoInterviewHelper.fetchVideoInterviewQuestion(this, questionNumber, moduleNumber);
            else if (1 == moduleInfo.getModuleClass().getModuleType())
                question = McqQuestionDBHelper.fetchMCQQuestionFromIndex(this, questionNumber);
            else if (22 == moduleInfo.getModuleClass().getModuleType())
                question = SvarCBTHelper.fetchQuestion(this, questionNumber);
        }

        if (question != null) {
            question.setQuestionNumber(questionNumber);
        } else if (moduleInfo.isModulePreloadable()) {
            if (1 == moduleInfo.getModuleClass().getModuleType()) {
                PreloadQuestionsService.startPreloadApi(this,
                        testAppStatus.getLoginDomain(), authDetail.getApiToken(),
                        authDetail.getApiSecretKey(), userDetails.getAmcatId(),
                        moduleId, moduleInfo.getModuleClass());
            } else if (21 == moduleInfo.getModuleClass().getModuleType() || 22 == moduleInfo.getModuleClass().getModuleType()) {
                // The receiver is registered before the preload starts, so the broadcast for the
                // first question cannot arrive before anyone is listening.
                LocalBroadcastManager.getInstance(this).registerReceiver(firstQuestionReceiverVI, new IntentFilter("ACTION_FIRST_VI_QUESTION"));
                PreloadQuestionsService.startPreloadApi(this,
                        testAppStatus.getLoginDomain(), authDetail.getApiToken(),
                        authDetail.getApiSecretKey(), userDetails.getAmcatId(),
                        moduleId, moduleInfo.getModuleClass());
            }
        }
        return question;
    }

    public void getNextQuestionFromNetwork(Answer answer) {
        isAnswerSubmitInProgress = true;
        getTimeProgressView().stopTimer();
        getNextQuestion(answer, getNextFromServerCallBack);
    }

    private void getNextFromServerSuccess(ApiResponse response, ApiCallBacks callBacks) {
        if (getSupportActionBar() != null && !getSupportActionBar().isShowing()) {
            showActionbar();
            restoreFabButtons();
        }
        if (isQuestionLevelModule())
            makeFabButtonsVisible(true, false);
        else
            makeFabButtonsVisible(checkIsBilingualModule(userDetails, moduleInfo), false);
        // The local answer table is cleared on every successful server fetch, even on the last
        // question.
        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(),
                "tblAmcatAnswer");
        // isLastQuestion is set in getNextQuestionFromDb. After the final answer the module ends
        // with status 6 instead of showing another question.
        if (!isLastQuestion) {
            hideProgressDialog();
            try {
                onQuestionFetchSuccess(response);
            } catch (JSONException e) {
                e.printStackTrace();
                callBacks.onApiError(e);
            } catch (CriticalValueInvalidException e) {
                e.printStackTrace();
                AMLog.e(e);
                callBacks.onApiError(e);
            }
        } else {
            onModuleEnd(CommonUtils.findString("msg_module_completed", R.string.msg_module_completed), ModuleStatus.getInstance(6));
        }
    }

    @Override
    public void handleAnswerSubmitError() {
        clearFragmentContainer();
        Fragment prevFragment = currentFragment;
        hideActionbar();
        // retryAction tells the error fragment's retry button to resubmit the answer.
        retryAction = "ACTION_RETRY_ANSWER_SUBMIT";
        currentFragment = ErrorConnectionFragment.getInstance("ACTION_RETRY_ANSWER_SUBMIT", false);
        makeFabButtonsVisible(false, false);
        bindFragment(currentFragment, prevFragment);
        getTimeProgressView().stopTimer();
        // The remaining time is saved after the timer stops, so a resume restarts from the frozen
        // value rather than counting the time spent offline.
        int timeLeft = getTimeProgressView().getTimeLeft();
        resumeStatus.setModuleTimeLeft(timeLeft);
        resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);
        testAppStatus.save(getApplicationContext());
        AMLog.d("timeLeft : " + timeLeft);
    }

    @Override
    protected void handleModuleExit(String endAction, ModuleStatus moduleStatus) {
        checkOnPause = false;
        // The SJT download service is stopped when there is no active question, or when the active
        // question is of type 152 or 107.
        if (activeQuestion == null || activeQuestion.getQuestionType() == 152 || activeQuestion.getQuestionType() == 107) {
            stopService(new Intent(this, SJTDownloadService.class));
        }
        if (moduleInfo.isModulePreloadable() && (22 == moduleInfo.getModuleClass().getModuleType() || 1 == moduleInfo.getModuleClass().getModuleType() || 21 == moduleInfo.getModuleClass().getModuleType())) {
            // While preloaded answers are still pending upload, the user is sent to the upload
            // screen with the module status already saved, and onModuleEnd is skipped. Otherwise
            // the module would end with answers still unsent.
            if (!UploadAnswersService.isAnswerUploadComplete(this)) {
                offFocusFlag = 0;
                Intent intent = getBaseForwardIntent();
                intent.setClass(this, AmcatUploadScreenActivity.class);
                moduleInfo.setModuleStatus(moduleStatus);
                intent.putExtra("EXTRA_BUNDLE_MODULE_INFO", moduleInfo);
                testAppStatus.setResumeActivity(AmcatUploadScreenActivity.class.getName());
                testAppStatus.setPreviousModuleId(String.valueOf(moduleInfo.getModuleId()));
                testAppStatus.setPreviousModuleStatus(moduleStatus);
                testAppStatus.save(getApplicationContext());
                UserDatabaseHelper.updateModuleInfoModuleStatus(
                        getApplicationContext(),
                        moduleInfo.getModuleId(),
                        moduleStatus);
                startActivity(intent);
                finish();
                return;
            }
        }
        onModuleEnd(endAction, moduleStatus);
    }

    @Override
    public void handleTestExit(final String exitAction) {
        ModuleStatus moduleStatus = ModuleStatus.getInstance(6);
        // Only preloadable video interview modules (type 21) are held back here. Test time is
        // zeroed so that a resume from the upload screen does not reopen the test.
        if (moduleInfo.isModulePreloadable() && 21 == moduleInfo.getModuleClass().getModuleType()) {
            if (!UploadAnswersService.isAnswerUploadComplete(this)) {
                offFocusFlag = 0;
                Intent intent = getBaseForwardIntent();
                intent.setClass(this, AmcatUploadScreenActivity.class);
                moduleInfo.setModuleStatus(moduleStatus);
                intent.putExtra("EXTRA_BUNDLE_MODULE_INFO", moduleInfo);
                testAppStatus.setTimeLeft(0);
                testAppStatus.setTestEndAction(exitAction);
                testAppStatus.setResumeActivity(AmcatUploadScreenActivity.class.getName());
                testAppStatus.setPreviousModuleId(String.valueOf(moduleInfo.getModuleId()));
                testAppStatus.setPreviousModuleStatus(moduleStatus);
                testAppStatus.save(getApplicationContext());
                UserDatabaseHelper.updateModuleInfoModuleStatus(getApplicationContext(), moduleInfo.getModuleId(), moduleStatus);
                startActivity(intent);
                finish();
                return;
            }
        }
        super.handleTestExit(exitAction);
    }

    @Override
    protected void onPause() {
        deRegisterPreloadReceiver();
        if (isMCQPreloadRegistered) {
            unregisterMCQPreloadBroadcast();
        }
        if (activeQuestion != null && activeQuestion.isPhotoRequired()) {
            // If any of permissions 3, 4 or 5 is missing on a question that needs a photo, the
            // focus-loss handling is turned off. Leaving the app for the permission dialog is then
            // not counted against the user.
            if (1 != getPermissionStatus(3) || 1 != getPermissionStatus(4)
                    || 1 != getPermissionStatus(5)) {
                offFocusFlag = 0;
                checkOnPause = false;
            }
        }
        // Question types 117 and 116 use the code editor at page 1 of the view pager.
        // instantiateItem returns the existing fragment, so its auto-save can run before the
        // pause. This is skipped on the last question.
        if (activeQuestion != null && (activeQuestion.getQuestionType() == 117 || activeQuestion.getQuestionType() == 116)) {
            // Save code via auto save
            if (!isLastQuestion) {
                AutomataEditorFragment fragment = (AutomataEditorFragment) getViewPager().getAdapter().instantiateItem(getViewPager(), 1);
                fragment.initAutoSave();
            }

        }
        testAppStatus.save(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The MCQ preload receiver is registered again only when a question is still awaited,
        // which pairs with the unregistration in onPause.
        if (isWaitingForMcqQuestion && !isMCQPreloadRegistered) {
            registerMCQPreloadBroadcast();
        }
        registerSjtBroadcast();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 16061 is the request code returned from the permissions settings screen. Only video
        // interview modules re-fetch their question once every required permission is granted.
        if (requestCode == 16061) {
            if (EasyPermissions.hasPermissions(this, CommonUtils.getPermissionsRequired(this))) {
                checkOnPause = true;
                if (moduleInfo.getModuleClass().getModuleType() == 21) {
                    initPermissionMap();
                    fetchQuestionViaModuleStatus(moduleInfo);
                }
            }
        }
    }

    private void registerSjtBroadcast() {
        AMLog.d("download update : register receiver");
        // This is registered on every resume. This class never unregisters it, so any matching
        // unregistration has to happen elsewhere.
        LocalBroadcastManager.getInstance(this).registerReceiver(sjtPreloadDownloadReceiver, new IntentFilter("actionSjtpreload"));
    }

    public void handleImageDownloads(final String downloadUrl, int drmCancellationId) {
        ApiCallBacks callbacks = new ApiCallBacks() {
            @Override
            public void onApiError(Exception error) {
                AMLog.d("Failure Better luck next time");
                handleApiError(error, "ACTION_RETRY_QUESTION_FETCH");
                getTimeProgressView().stopTimer();
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                hideProgressDialog();
                handleTimerOnApiSuccess();
                Gson gson = new Gson();
                // The response data is expected to be a JSON string for DownloadBid. Its file path
                // is attached to the active question's biometric data before the question fragment
                // is built.
                DownloadBid downloadBid = gson.fromJson((String) response.getData(), DownloadBid.class);
                activeQuestion.getBioMetricData().setImageSavedPath(downloadBid.getFilePath());
                Fragment prevFragment = currentFragment;
                Bundle bundle = new Bundle();
                bundle.putBoolean("EXTRA_IS_BILINGUAL_MODULE", checkIsBilingualModule(userDetails, moduleInfo));
                bundle.putBoolean("EXTRA_IS_MULTILINGUAL_MODULE", moduleInfo.isMultilingual());
                currentFragment = getFragmentQuestionType(activeQuestion.getQuestionType(), activeQuestion, totalQuestionsCount, bundle);
                bindFragment(currentFragment, prevFragment);
                isAnswerSubmitInProgress = false;
                AMLog.d("Success Hurray");
            }
        };
        // The progress dialog is shown before execute, so it is already visible when either
        // callback hides it or replaces the screen.
        ImageDownloaderTask imageDownloaderTask = new ImageDownloaderTask(this, callbacks, drmCancellationId, "biometricRequest");
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
        imageDownloaderTask.execute(downloadUrl);
    }


}

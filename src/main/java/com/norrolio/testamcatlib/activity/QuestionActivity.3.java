package com.norrolio.testamcatlib.activity;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.database.SJTDatabaseHelper;
import com.norrolio.testamcatlib.database.SvarCBTHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.DownLoadStatus;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.dialogs.ChatAlertDialogFragment;
import com.norrolio.testamcatlib.model.AutomataQuestion;
import com.norrolio.testamcatlib.model.ChatSimulationHistory;
import com.norrolio.testamcatlib.model.ChatSimulationQuestion;
import com.norrolio.testamcatlib.model.ContentModerationDetails;
import com.norrolio.testamcatlib.model.DownloadBid;
import com.norrolio.testamcatlib.model.MultiChatSimulationChats;
import com.norrolio.testamcatlib.model.MultiChatSimulationHistory;
import com.norrolio.testamcatlib.model.MultiChatSimulationQuestion;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.SJTAnimationQuestion;
import com.norrolio.testamcatlib.model.SJTPriorityQuestion;
import com.norrolio.testamcatlib.model.SvrCBTModel;
import com.norrolio.testamcatlib.model.VideoInterview;
import com.norrolio.testamcatlib.model.WritexModel;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ImageDownloaderTask;
import com.norrolio.testamcatlib.repository.SvarCBTRepository;
import com.norrolio.testamcatlib.service.BackgroundVideoRecorder;
import com.norrolio.testamcatlib.service.ImageCaptureService;
import com.norrolio.testamcatlib.service.SJTDownloadService;
import com.norrolio.testamcatlib.service.jobs.SJTDownloadJobService;
import com.norrolio.testamcatlib.tutorial.TutorialType;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.google.gson.Gson;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends QuestionFlowActivity implements FragmentSingleButtonInteractionCallback {

    private boolean isLastQuestion;
    protected volatile int preloadedQuestionIndex;
    private ArrayList<ChatSimulationHistory> chatHistoryList;
    private ArrayList<MultiChatSimulationChats> multiChatList;
    private ArrayList<MultiChatSimulationHistory> multiChatHistoryList;
    private ArrayList<String> navigationLog;

    private Object storedQuestionObject;
    private AlertDialog alertDialog;

    DownLoadStatus downLoadMediaStatus;





    @Override
    public void onQuestionFetchSuccess(Object object) throws JSONException, CriticalValueInvalidException {
        ApiResponse response = null;
        Question question = null;

        if (object instanceof  ApiResponse) {
            response = (ApiResponse) object;
        } else if (object instanceof Question) {
            question = (Question) object;
        }

        hideProgressDialog();

        int moduleTimeLeft = getTimeProgressView().getTimeLeft();
        resumeStatus.setModuleTimeLeft(moduleTimeLeft);
        CustomJsonObject details = null;
        ModuleStatus moduleStatus = null;

        // Only the server path fills details and moduleStatus; a Question passed in directly
        // leaves both null, so every details-based branch below is skipped for it.
        if (null != response) {
            details = new CustomJsonObject((String) response.getData());
            CustomJsonObject questionDetails = details.getJSONObject("questionDetails");
            moduleStatus = ModuleStatus.getInstance(details.getInt("moduleStatus"));
            resumeStatus.setModuleStatus(moduleStatus);
            resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);
            question = Question.parseQuestion(questionDetails);
        }

        if (null != question) {

            int questionType = question.getQuestionType();
            if (TutorialType.hasTutorial(questionType) && !testAppStatus.isTutorialDisplayed(questionType)) {

                // The raw response object is kept so the same fetch result can be replayed once
                // the tutorial for this question type has been shown.
                storedQuestionObject = object;
                Bundle bundle = new Bundle();
                // Type 90 is parsed early here only to tell whether the tutorial should run in
                // call-simulation mode; details may still be null at this point when a Question
                // was passed in.
                if (questionType == 90) {
                    ChatSimulationQuestion chatSimulationQuestion = ChatSimulationQuestion.parse(this, question, details);
                    if (chatSimulationQuestion.getTemplateName() != null && "audio-query".equals(chatSimulationQuestion.getTemplateName())) {
                        bundle.putBoolean("IS_CALL_SIMULATION", true);
                    }
                }
                initTutorial(questionType, bundle);

            } else {
                // Components of the previous question are cleared before activeQuestion is
                // replaced, since the old reference is lost after the next line.
                deleteOldQuestionComponents(activeQuestion);
                activeQuestion = question;

                switch (activeQuestion.getQuestionType()) {
                    case 90: // chat
                        if (null != details) {
                            activeQuestion = ChatSimulationQuestion.parse(getApplicationContext(), activeQuestion, details);
                            // Chat history is restored only for a resumed chat; a fresh chat keeps
                            // whatever chatHistoryList already held until the new-call path below
                            // resets it.
                            if (details.has("chatHistory") && ((ChatSimulationQuestion)activeQuestion).isResumeFlag()) {
                                final String chatHistory = details.getString("chatHistory");
                                if (null != chatHistory)
                                    chatHistoryList = ChatSimulationHistory.parse(new JSONArray(chatHistory));
                            }
                        }
                        break;
                    case 160:
                    case 161:
                        if (null != details) {
                            activeQuestion = MultiChatSimulationQuestion.parse(activeQuestion, details);
                            JSONObject questionDetails = details.getJSONObject("questionDetails");
                            if (questionDetails.has("chatHistory")) {
                                final String chatHistory = questionDetails.getString("chatHistory");
                                // An empty history string is skipped because new JSONArray("")
                                // would throw JSONException.
                                if (null != chatHistory && !chatHistory.equals(""))
                                    multiChatHistoryList = MultiChatSimulationHistory.parse(new JSONArray(chatHistory));
                            }

                            // getString is called without a has() check, so a payload for types
                            // 160 or 161 lacking nextChatStartTime fails with a JSONException.
                            final String nextChat = questionDetails.getString("nextChatStartTime");
                            if (null != nextChat && !nextChat.equals("")) {
                                multiChatList = MultiChatSimulationChats.parse(new JSONArray(nextChat));
                            }
                        }
                        break;
                    case 105:
                    case 108:
                    case 124:
                        activeQuestion = WritexModel.parse(activeQuestion, details);
                        break;
                    case 162:
                        // With no server payload, the question for the current module and
                        // preloadedQuestionIndex is read from the PreloadQuestion table; if no row
                        // matches, details stays null and is still passed to the parser.
                        if (null == details) {
                            // no server payload, read the preloaded question from the local database
                            DatabaseManager.initializeDatabaseManager(QuestionActivity.this);
                            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
                            Cursor cursor = null;
                            try {
                                cursor = database.query("PreloadQuestion",
                                        new String[]{"Question"},
                                        "ModuleId = ? AND QuestionIndex = ?",
                                        new String[]{String.valueOf(moduleInfo.getModuleId()), String.valueOf(preloadedQuestionIndex)},
                                        null, null, null);
                                // moveToFirst already returns false on an empty cursor, so the
                                // getCount check is only an extra guard.
                                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                                    details = new CustomJsonObject(cursor.getString(cursor.getColumnIndex("Question")));
                                }
                            } finally {
                                if (cursor != null)
                                    cursor.close();
                            }
                        }
                        // The image capture service, and any running background video recording,
                        // are stopped before the video interview question is prepared, apparently
                        // so that only one recorder uses the camera at a time.
                        stopService(new Intent(this, ImageCaptureService.class));
                        if (CommonUtils.isMyServiceRunning(this, BackgroundVideoRecorder.class)) {
                            CommonUtils.saveLogIntoDB(getApplicationContext(), "Question Activity - onQuestionFetchSuccess",
                                    "Stop background video recording", "info",
                                    "after providing permission", isSvarIdLogin(), getAmcatId());
                            stopService(backgroundVideoRecordingService);
                        }

                        activeQuestion = VideoInterview.parseQestionDetails(activeQuestion, details);
                        // The compression preset is saved under MULTI_CHAT_SP_FILE so it can be
                        // read outside this activity; the details are parsed a second time here
                        // only to read that preset.
                        getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).edit()
                                .putString("compressionPreset",
                                        VideoInterview.parseQestionDetails(activeQuestion, details).getCompressionPreset()).apply();
                        break;

                    case 116:
                    case 117:
                        activeQuestion = AutomataQuestion.parse(activeQuestion, details);
                        break;

                    case 155:
                    case 156:
                    case 157:
                    case 158:
                    case 159:
                        if (details != null)
                            activeQuestion = SvrCBTModel.parseModel(details, activeQuestion);
                        break;
                    case 165:
                        activeQuestion = ContentModerationDetails.parseContentDetails(activeQuestion, details);
                        break;

                    case 114:
                        activeQuestion = SJTPriorityQuestion.parse(getApplicationContext(), activeQuestion, details);
                        break;

                    case 92:
                        activeQuestion = ChatSimulationQuestion.parse(getApplicationContext(), activeQuestion, details);
                        break;
                }

                // A positive questionNumber from the payload also moves preloadedQuestionIndex
                // forward, so the next local lookup and startOtherDownlaod work from this
                // position. A zero or negative value leaves both unchanged.
                if (null != details && details.has("questionNumber")) {
                    int questionIdx = details.getInt("questionNumber");
                    if (questionIdx > 0) {
                        activeQuestion.setQuestionNumber(questionIdx);
                        preloadedQuestionIndex = questionIdx;
                    }
                }

                if (isQuestionLevelModule()) {
                    makeFabButtonsVisible(true, false);
                }
                else {
                    makeFabButtonsVisible(checkIsBilingualModule(userDetails, moduleInfo), false);
                }

                // Module status 3 marks this as the last question, except for the automata types
                // 116 and 117, which keep isLastQuestion false.
                if (null != moduleStatus && moduleStatus.getStatus() == 3) {
                    isLastQuestion = activeQuestion.getQuestionType() != 116 && activeQuestion.getQuestionType() != 117;
                }

                // activeQuestion is non-null here on every path through the switch unless a parser
                // returned null; in that case the missing-data alert is shown instead.
                if (null != activeQuestion) {
                    if (null != activeQuestion.getBioMetricData()) {
                        // Biometric data takes priority over every type-specific branch below.
                        // Mode 1 downloads images and mode 2 downloads video; any other type
                        // string does nothing.
                        switch (activeQuestion.getBioMetricData().getType()) {
                            case "IMAGE":
                                handleImageDownloads(activeQuestion.getBioMetricData().getData(), 1);
                                break;
                            case "VIDEO":
                                handleImageDownloads(activeQuestion.getBioMetricData().getData(), 2);
                                break;
                        }
                    } else if (activeQuestion.getQuestionType() == 152) {
                        // Type 152 is marked with status 3 before its local record is read, so the
                        // question already counts as in progress while its media is being checked.
                        SJTDatabaseHelper.updateQuestionStatus(this, activeQuestion.getQuestionId(), 3);

                        if (details != null) {
                            CustomJsonObject questionDetails = details.getJSONObject("questionDetails");
                            activeQuestion = SJTAnimationQuestion.parse(activeQuestion, questionDetails);
                        }


                        SJTAnimationQuestion animationQuestion = SJTDatabaseHelper.fetchSJTAnimationQuestionData(this, activeQuestion.getQuestionId());
                        ArrayList<SJTAnimationQuestion> animationQuestionList = null;

                        // When there is no local record, or its download is still pending (status
                        // 1), the question is stored again and marked running. After this,
                        // animationQuestion is never null.
                        if (null == animationQuestion || animationQuestion.getDownLoadStatus() == 1) {
                            AMLog.d("download update : animation object null");
                            animationQuestionList = new ArrayList<SJTAnimationQuestion>();
                            animationQuestionList.add((SJTAnimationQuestion) activeQuestion);
                            SJTDatabaseHelper.insertSJTQuestionDetailData(this, animationQuestionList);
                            animationQuestion = (SJTAnimationQuestion) activeQuestion;
                            AMLog.d("download update : updated question status to running in question activity");
                            SJTDatabaseHelper.updateQuestionStatus(this, activeQuestion.getQuestionId(), 3);
                        }

                        int downLoadStatus = 0;
                        if (null != animationQuestion) {
                            downLoadStatus = animationQuestion.getDownLoadStatus();
                            // downLoadMediaStatus must be set before this point, otherwise this
                            // line throws a NullPointerException. Its value follows the local
                            // status: 1 pending, 2 downloaded, 3 running, 4 failed.
                            downLoadMediaStatus.setStatus(downLoadStatus);

                        } else {
                            downLoadMediaStatus.setStatus(1);
                        }

                        // The preload receiver is swapped for the SJT broadcast receiver, so
                        // download progress for this question reaches the activity.
                        deRegisterPreloadReceiver();
                        registerSjtBroadcast();

                        // Status 2 binds the fragment at once and status 4 shows an error.
                        // Statuses 1 and 3 show a progress dialog and wait for the broadcast; any
                        // other value does nothing.
                        switch (downLoadStatus) {

                            case 1:
                                AMLog.d("download update : pending question fetch");
                                showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
                                // The service is started only when the list was built above. A
                                // record that was already pending is re-marked running but not
                                // downloaded again here.
                                if (animationQuestionList != null && !animationQuestionList.isEmpty()) {
                                    startSJTDownloadService(animationQuestionList);
                                }

                                break;
                            case 3:
                                AMLog.d("download update : downloading question fetch");

                                showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
                                // If the download service is already running, it is assumed to be
                                // handling this question, so no second download is started.
                                if (!CommonUtils.checkServiceRunning(this, SJTDownloadService.class.getName())) {
                                    ArrayList<SJTAnimationQuestion> questionList = new ArrayList<SJTAnimationQuestion>();
                                    questionList.add(animationQuestion);
                                    startSJTDownloadService(questionList);
                                }

                                break;
                            case 2:
                                AMLog.d("download update : downloaded question fetch");
                                bindFragmentWithData();
                                break;
                            case 4:
                                AMLog.d("download update : FAILED question fetch");

                                somethingWentWrong(CommonUtils.findString("SJT_failed_to_download_animation_file", R.string.SJT_failed_to_download_animation_file));
                                DebugToast.show(QuestionActivity.this, "downloading failed");
                                break;
                        }

                    } else if (activeQuestion.getQuestionType() == 90) {

                        // The first chat question opens an introductory chat dialog after 1300 ms
                        // instead of loading media. The delay lets the screen settle before the
                        // dialog appears.
                        if (activeQuestion.getQuestionNumber() == 1) {

                            Bundle bundle = new Bundle();
                            bundle.putInt("EXTRA_VIEW_TYPE_CHAT_DIALOG", 1);
                            if (((ChatSimulationQuestion)activeQuestion).getTemplateName() != null)
                                bundle.putString("EXTRA_CHAT_CALL_TEMPLATE_NAME", ((ChatSimulationQuestion)activeQuestion).getTemplateName());
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ChatAlertDialogFragment chatAlertDialogFragment = ChatAlertDialogFragment.getInstance(bundle);
                                    chatAlertDialogFragment.show(getFragmentManager(), "ChatAlertDialogFragment");
                                }
                            },1300);

                        } else {
                            // A new call resets the navigation log, and also the chat history
                            // unless the chat is being resumed, and then acts as if the chat login
                            // was accepted.
                            if (((ChatSimulationQuestion)activeQuestion).isNewCall()) {
                                if (!((ChatSimulationQuestion)activeQuestion).isResumeFlag()) {
                                    chatHistoryList = new ArrayList<>();
                                }
                                navigationLog = new ArrayList<>();
                                onActionPerformed(new Intent("ACTION_CHAT_LOGIN_ACCEPTED"));
                            } else if ("audio-query".equals(((ChatSimulationQuestion)activeQuestion).getTemplateName())) {
                                handleQuestionAudioDownload(activeQuestion);
                            } else {
                                handleImageDownloads(activeQuestion);
                            }

                        }

                    } else if (moduleInfo.getModuleClass().getModuleType() == 22) {

                        handleSvarDownload(activeQuestion);

                    } else {
                        handleImageDownloads(activeQuestion);
                    }
                } else {
                    alertDialog = TestUtil.showAlertDialog(this, "", ""+ CommonUtils.findString("msg_enough_data_missing", R.string.msg_enough_data_missing),
                            "", false, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();

                                }
                            });
                }
            }
        } else {

            somethingWentWrong(CommonUtils.findString("msg_enough_data_missing", R.string.msg_enough_data_missing));
        }
    }

   
    private void handleSvarDownload(final Question activeQuestion) {
        SvarCBTRepository repo = new SvarCBTRepository(this, activeQuestion, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse response) {
                handleImageDownloadApiSuccess(null);
            }

            @Override
            public void onApiError(Exception e) {
                AMLog.d("here");
                handleApiError(e,"ACTION_RETRY_QUESTION_FETCH");
            }
        });
        // For a preloadable module of type 22, the local download status decides the action: 2
        // means ready, so the question is shown at once; 1, 3, 4 and 7 restart the download
        // together with the remaining questions; any other status does nothing and waits.
        if(moduleInfo.isModulePreloadable() && 22 == moduleInfo.getModuleClass().getModuleType()){
            int status = SvarCBTHelper.getQuestionDownloadStatus(this,activeQuestion.getSid());
            if(status == 2) {
                handleImageDownloadApiSuccess(null);
            }else if(status == 1 || status == 3 ||
                    status == 4 || status == 7) {


                repo.startDownloadParal();
                startOtherDownlaod();
                showProgressDialog(CommonUtils.findString("msg_loading_question_progress", R.string.msg_loading_question_progress));
            }
        } else {
            repo.startDownloadParal();
        }
    }

    /**
     * This runs on a plain background thread and marks each remaining question after
     * preloadedQuestionIndex as downloading (3) before starting its download. Nothing here stops
     * the thread if the activity finishes first.
     */
    private void startOtherDownlaod(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Question remQues : SvarCBTHelper.getRemainingQuestion(QuestionActivity.this,preloadedQuestionIndex)) {
                    SvarCBTHelper.insertDownloadStatus(QuestionActivity.this, remQues, 3);
                    new SvarCBTRepository(QuestionActivity.this, remQues).startDownload();
                }
            }
        }).start();

    }

    private void startSJTDownloadService(ArrayList<SJTAnimationQuestion> arrayList) {

        // From API 24 the download runs as a JobScheduler job with fixed id 300, so a new schedule
        // replaces any pending job with the same id. The question list is passed as JSON because a
        // PersistableBundle cannot hold the objects themselves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Gson gson = new Gson();
            PersistableBundle questionExtra = new PersistableBundle();
            questionExtra.putString("QUESTION_LIST_KEY", gson.toJson(arrayList));
            ComponentName componentName = new ComponentName(this, SJTDownloadJobService.class);

            JobInfo.Builder builder = new JobInfo.Builder(300, componentName);
            builder.setExtras(questionExtra);

            // A 1000 ms override deadline makes the job run within about a second, whatever its
            // constraints.
            builder.setOverrideDeadline(1000);

            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.schedule(builder.build());
            }
        } else {
            SJTDownloadService.startMultiDownload(this, arrayList);
        }
    }

    /**
     * The action is stored so a retry can replay it. The submit flag is cleared so the user is not
     * stuck on an in-progress submission after a failure.
     */
    public void handleApiError(Exception error, String action) {
        retryAction = action;
        isAnswerSubmitInProgress = false;
        hideProgressDialog();
        BaseTestAmcatException.handleException(QuestionActivity.this, error);

    }

    private void handleQuestionAudioDownload(Question question) {

        final ChatSimulationQuestion chatSimulationQuestion = (ChatSimulationQuestion) question;
        final Question activeQuestion = question;
        ApiCallBacks apiCallBacks = new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse response) {
                AMLog.d("here");
                String filePath = (String) response.getData();
                AMLog.d("Sid : " + activeQuestion.getSid() + " Downloaded File Path : " + filePath);
                // The callback data is a JSON DownloadBid, not a plain path; its request id
                // ("questionAudio") is the key under which the downloaded file path is stored.
                DownloadBid downloadBid = new Gson().fromJson(filePath, DownloadBid.class);
                chatSimulationQuestion.putPairInAudioFileMap(downloadBid.getRequestId(), downloadBid.getFilePath());
                AMLog.d("hopefully we have got a failure callback");
                handleImageDownloads(activeQuestion);
            }

            @Override
            public void onApiError(Exception error) {
                AMLog.d("here");
                handleApiError(error, "ACTION_RETRY_QUESTION_FETCH");
            }
        };


        showProgressDialog(CommonUtils.findString("downloading_audio", R.string.downloading_audio));
        // The audio URL has the form base/moduleId/sid/q.mp3, for example base/12/345/q.mp3 for
        // module 12 and sid 345.
        String fileUrl = new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_CALL_SIMU_BASE") +"/"
                +moduleInfo.getModuleId()+ "/" + activeQuestion.getSid()+"/"+"q.mp3";
        ((ChatSimulationQuestion) activeQuestion).putPairInAudioFileMap("questionAudio",null);
        // The "questionAudio" key is first put with a null value, which marks the audio as
        // expected before the download fills it in. Mode 3 of the downloader task is used here for
        // audio.
        new ImageDownloaderTask(this,apiCallBacks,3,"questionAudio")
                .execute(fileUrl);

    }


}

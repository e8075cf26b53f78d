package com.norrolio.testamcatlib.activity;

import android.app.Fragment;
import android.content.Intent;
import android.util.Base64;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.AnswerUploadDbHelper;
import com.norrolio.testamcatlib.database.McqQuestionDBHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.CBTHeadPhoneTestingFragment;
import com.norrolio.testamcatlib.fragments.ErrorSvarFragment;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.InstructionText;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.network.FileRequestParams;
import com.norrolio.testamcatlib.network.MultiPartAsyncTask;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.KeyboardUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import org.json.JSONException;

public class QuestionActivity extends QuestionFlowActivity implements
        FragmentSingleButtonInteractionCallback {
    /**
     * Volatile so updates from other threads are seen when answers are numbered.
     */
    protected volatile int preloadedQuestionIndex;
    private Fragment currentFragment;

    private String action;


    private boolean isLastQuestion;

    private long timeStampQuestionSubmit;
    private long timeStampQuestionStart;
    private long timeStampQuestionStartReset;

    /**
     * Starts true so the first submit advances the index.
     */
    private boolean flagSvarAnswerInsertInDB = true;


    private void reDirectToLoginScreen() {
        // The focus flag is cleared before finishing, so leaving for login is not counted as the
        // user switching away.
        offFocusFlag = 0;
        finish();
        // The login screen is started after finish(), so this activity is not left behind it.
        ThankYouScreen.startLoginScreen(this, null);
    }

    public void bindFragment(Fragment nextFragment, Fragment previousFragment, String action) {
        // Nothing is bound once the activity is finishing, so no fragment transaction runs on a
        // closing activity. The action is also left unchanged then.
        if (!isFinishing()) {
            super.bindFragment(nextFragment, previousFragment);
            this.action = action;
        }
    }

    private void prepareViewErrorPage(String action) {
        try {
            Fragment previousFragment = currentFragment;
            // Backslashes are stripped from the resource string before JSON parsing. If parsing
            // fails, currentFragment is left unchanged and nothing is bound.
            currentFragment = ErrorSvarFragment.newInstance(InstructionText.parse(new
                    CustomJsonObject(CommonUtils.findString("mic_failure_json", R.string
                            .mic_failure_json)
                    .replace("\\", ""))));
            bindFragment(currentFragment, previousFragment, action);
        } catch (JSONException e) {
            AMLog.d(e);
        }

    }

    private void startHeadPhoneTesing(String action) {
        try {
            Fragment previousFragment = currentFragment;
            // True selects headphone testing; the same fragment with false runs the mic test.
            currentFragment = CBTHeadPhoneTestingFragment.newInstance(true, InstructionText
                    .parse(new
                            CustomJsonObject
                            (CommonUtils.findString
                                    ("headphone_testing_json", R.string.headphone_testing_json)
                                    .replace("\\", ""))));
            bindFragment(currentFragment, previousFragment, action);
        } catch (JSONException e) {
            AMLog.d(e);
        }
    }

    private void startMicTesting(String action) {
        try {
            Fragment previousFragment = currentFragment;
            currentFragment = CBTHeadPhoneTestingFragment.newInstance(false, InstructionText.parse
                    (new CustomJsonObject(CommonUtils
                            .findString("mic_testing_json", R.string.mic_testing_json)
                            .replace("\\", ""))));
            bindFragment(currentFragment, previousFragment, action);
        } catch (JSONException e) {
            AMLog.d(e);
        }
    }


    private void initiateAutomataSave(Intent data) {
        timeStampQuestionSubmit = System.currentTimeMillis();
        if (data.getAction().equals("ACTION_AUTOMATA_SAVE") && timeStampQuestionStartReset == 0) {
            // On the first save of a question the reset stamp is still 0, so it is backdated by
            // 30000 ms. The first time_taken then comes out as 30 seconds rather than the whole
            // time since the epoch.
            timeStampQuestionStartReset = timeStampQuestionSubmit - 30000;
        }
        /**
         * time_taken field in answer
         */
        int timeTaken = (int) ((timeStampQuestionSubmit - timeStampQuestionStartReset) / 1000);

        /**
         * time_remaining field in answer
         */
        int timeRemaining = moduleInfo.getTotalTime() - (int) ((timeStampQuestionSubmit -
                timeStampQuestionStart) / 1000);
        Answer answer = null;
        if (data.getAction().equals("ACTION_AUTOMATA_SAVE")) {
            // The reset stamp moves to now only after timeTaken is worked out, so each later save
            // counts seconds from the previous save. For example, saves at 30 s and then 75 s
            // after the reset give 30 and then 45.
            timeStampQuestionStartReset = System.currentTimeMillis();
            String answerCode = data.getStringExtra("EXTRA_AUTOMATA_CODE");
            int nextLang = data.getIntExtra("EXTRA_AUTOMATA_NEXT_LANG",
                    0);
            /**
             * this key says whether local broadcast is for saving data to db or save to go to next
             */
            boolean saveType = data.getBooleanExtra("EXTRA_AUTOMATA_SAVE_TYPE",
                    false);
            // A false save type means the save moves on to the next question, so a progress dialog
            // is shown. A true one only stores the code and shows nothing.
            if(!saveType) {
                showProgressDialog(CommonUtils.findString("msg_automata_saving_code", R.string
                        .msg_automata_saving_code));
            }
            answer = new Answer(activeQuestion.getSid(), timeTaken, TestUtil.buildTimeStamp
                    ("yyyy-MM-dd HH:mm:ss"), answerCode, activeQuestion
                    .getQuestionType(), nextLang, nextLang, timeRemaining);
            // The answer is written locally before the network call, so a later retry can read it
            // back.
            UserDatabaseHelper.updateAutomataAnswerIntoDB(this, answer);
        } else if (data.getAction().equals("ACTION_RETRY_AUTOMATA_SAVE")) {
            // A retry builds no new answer and resends the one stored by
            // updateAutomataAnswerIntoDB. It neither moves the reset stamp nor shows the dialog.
            answer = UserDatabaseHelper.fetchAnswer(this);
        }

        // With no stored answer, or an action that is neither save nor retry, nothing is sent.
        if (answer == null) {
            return;
        }

        String answerJson = answer.toJson();
        byte[] answerObjectInBytes = new byte[0];
        try {
            // The JSON is URL-encoded, then turned into UTF-8 bytes, then Base64-encoded. If the
            // encoding throws, the empty array stays and an empty string is sent as the answer.
            answerObjectInBytes = URLEncoder.encode(answerJson, "UTF-8").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the Base64 text on one line so it travels as a single request value.
        String answerObjectEncoded = Base64.encodeToString(answerObjectInBytes, Base64.NO_WRAP);
        runAutomataSaveApi(moduleId, amcatId, String.valueOf(activeQuestion.getSid()),
                answerObjectEncoded, authDetail.getApiToken(), authDetail.getApiSecretKey());
    }

    private void initiateAutoSave(Intent data) {
        timeStampQuestionSubmit = System.currentTimeMillis();
        if (data.getAction().equals("ACTION_AUTO_SAVE") && timeStampQuestionStartReset == 0) {
            timeStampQuestionStartReset = timeStampQuestionSubmit - 30000;
        }
        /**
         * time_taken field in answer
         */
        int timeTaken = (int) ((timeStampQuestionSubmit - timeStampQuestionStartReset) / 1000);

        /**
         * time_remaining field in answer
         */
        int timeRemaining = moduleInfo
                .getTotalTime() - (int) ((timeStampQuestionSubmit - timeStampQuestionStart) / 1000);
        Answer answer = null;
        if (data.getAction().equals("ACTION_AUTO_SAVE")) {
            timeStampQuestionStartReset = System.currentTimeMillis();
            String answerCode = data.getExtras().getString("WRITEX_DATA_STRING");
            int nextLang = data.getIntExtra("EXTRA_AUTOMATA_NEXT_LANG",
                    0);
            /**
             * this key says whether local broadcast is for saving data to db or save to go to next
             */
            boolean saveType = data.getBooleanExtra("EXTRA_AUTOMATA_SAVE_TYPE",
                    false);
            if(!saveType) {
                showProgressDialog(CommonUtils.findString("msg_automata_saving_code", R.string
                        .msg_automata_saving_code));
            }
            answer = new Answer(activeQuestion.getSid(), timeTaken, TestUtil.buildTimeStamp
                    ("yyyy-MM-dd HH:mm:ss"), answerCode, activeQuestion
                    .getQuestionType(), nextLang, nextLang, timeRemaining);
            // The answer is stored locally before upload, as in the automata save.
            UserDatabaseHelper.updateAutomataAnswerIntoDB(this, answer);
        }

        String answerJson = answer.toJson();
        byte[] answerObjectInBytes = new byte[0];
        try {
            answerObjectInBytes = URLEncoder.encode(answerJson, "UTF-8").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String answerObjectEncoded = Base64.encodeToString(answerObjectInBytes, Base64.NO_WRAP);
        runAutoSaveApi(moduleId, amcatId, String.valueOf(activeQuestion.getSid()),
                answerObjectEncoded, authDetail.getApiToken(), authDetail.getApiSecretKey());
    }

    private void initiateEmailAutoSave(Intent modelData) {
        timeStampQuestionSubmit = System.currentTimeMillis();
        if (modelData.getAction().equals("ACTION_EMAIL_SAVE") && timeStampQuestionStartReset == 0) {
            timeStampQuestionStartReset = timeStampQuestionSubmit - 30000;
        }
        /**
         * time_taken field in answer
         */
        int timeTaken = (int) ((timeStampQuestionSubmit - timeStampQuestionStartReset) / 1000);

        /**
         * time_remaining field in answer
         */
        int timeRemaining = moduleInfo.getTotalTime() - (int) (((timeStampQuestionSubmit -
                timeStampQuestionStart)) / 1000);
        Answer answer = null;
        if (modelData.getAction().equals("ACTION_EMAIL_SAVE")) {
            timeStampQuestionStartReset = System.currentTimeMillis();
            HashMap<String, String> answerCode = (HashMap<String, String>) modelData
                    .getSerializableExtra("EXTRA_WRITTEN_EMAIL_ANSWER");
            int nextLang = modelData.getIntExtra("EXTRA_AUTOMATA_NEXT_LANG",
                    0);
            /**
             * this key says whether local broadcast is for saving data to db or save to go to next
             */
            boolean saveType = modelData.getBooleanExtra("EXTRA_AUTOMATA_SAVE_TYPE",
                    false);
            if(!saveType) {
                showProgressDialog(CommonUtils.findString("msg_automata_saving_code", R.string
                        .msg_automata_saving_code));
            }

            // The email answer is a map of fields, not a string. It is not written to the local
            // database before upload.
            answer = new Answer(activeQuestion.getSid(), timeTaken, TestUtil.buildTimeStamp
                    ("yyyy-MM-dd HH:mm:ss"), answerCode, activeQuestion
                    .getQuestionType(), nextLang, nextLang, timeRemaining);
        }

        String answerJson = answer.toJson();
        byte[] answerObjectInBytes = new byte[0];
        try {
            answerObjectInBytes = URLEncoder.encode(answerJson, "UTF-8").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String answerObjectEncoded = Base64.encodeToString(answerObjectInBytes, Base64.NO_WRAP);
        runAutoSaveApi(moduleId, amcatId, String.valueOf(activeQuestion.getSid()),
                answerObjectEncoded, authDetail.getApiToken(), authDetail.getApiSecretKey());
    }

    private void runChatMisItemApi(String loginDomin, String authToken, String authSecretKey,
                                   String searchParam, String jsonConfig, ApiCallBacks
                                           apiCallBacks) {
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string
                .msg_fetch_information));
        ApiUrl apiUrl = new ApiUrl(this, loginDomin);
        // Method code 1 here matches the method string given to the signature.
        ApiParams apiParams = new ApiParams(1, apiUrl.getURL("URL_GET_MIS_ITEM_LIST"));
        apiParams.addParamPair("tblName", searchParam);
        apiParams.addParamPair("searchParams", jsonConfig);
        apiParams.addHeaderPair("X-Api-AuthToken", authToken);
        // The signature covers the parameter map as it stands, the URL and the method. Parameters
        // added after this line would not be signed.
        final String signature = ApiSignature.createSignature(authToken, authSecretKey, apiParams
                        .getParamMap(),
                apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("QuestionActivity secret signature key : " +
                "" + signature);
        // The auth token header is set before signing, but headers are not among the signed
        // inputs.
        apiParams.addHeaderPair("X-Api-Signature", signature);
        RequestParams requestParams = apiParams.createRequestParams("RUN_MIS_ITEM_API");
        ApiUtil.executePostRequest(getApplicationContext(), requestParams, apiCallBacks);
    }

    @Override
    public void submitAnswer(Answer answer) {
        KeyboardUtils.hideSoftKeyboard(this);

        /**
         * Irrespective of preloaded or non preloaded module, use preloadedQuestionIndex
         * as answerNo
         */
        answer.setAnswerNo(preloadedQuestionIndex);

        /**
         * Key step - Not to increment {@link #preloadedQuestionIndex} if previous speaking question
         * answer is not stored.
         */
        if(flagSvarAnswerInsertInDB) {
            ++preloadedQuestionIndex;
        }

        // module types: 1 = MCQ, 21 = video interview, 22 = SVAR
        if ((moduleInfo.isModulePreloadable() && (1 == moduleInfo
                .getModuleClass().getModuleType())) || (21
                == moduleInfo.getModuleClass().getModuleType()) || (22
                == moduleInfo.getModuleClass().getModuleType())) {
            // Only preloadable MCQ, video interview and SVAR modules keep the index in the
            // database, so a restart resumes from the stored question.
            UserDatabaseHelper.updatePreloadQuestionIndex(this, moduleId, preloadedQuestionIndex);
        }

        if (moduleInfo.isModulePreloadable() && (1 == moduleInfo
                .getModuleClass().getModuleType()) && McqQuestionDBHelper.isPreloadSuccessful
                (this)) {

            // The index counts from 1, so equal to the total still loads a question. Past the
            // total, the module ends after the answer is stored.
            if (preloadedQuestionIndex <= totalQuestionsCount) {
                Question questionDetails = getNextQuestionFromDb(-1, preloadedQuestionIndex,
                        moduleInfo);
                if (questionDetails != null) {

                    // The next question is shown only after the answer is stored. If the insert
                    // fails, nothing advances here.
                    if (insertAnswerIntoDb(answer)) {
                        try {
                            // A successful insert lets the index advance again on the next submit.
                            flagSvarAnswerInsertInDB = true;
                            onQuestionFetchSuccess(questionDetails);

                            //run alive api
                            aliveHandler.removeCallbacks(aliveApiRunnable);
                            aliveHandler.post(aliveApiRunnable);
                        } catch (JSONException | CriticalValueInvalidException e) {
                            AMLog.e(e);
                        }
                    }
                } else {
                    // If the preloaded question is missing from the database, the answer goes to
                    // the server and the next question is fetched from there.
                    getNextQuestionFromNetwork(answer);
                }
            } else {

                if (insertAnswerIntoDb(answer)) {
                    // The module ends only if the last answer was stored. If the insert fails, the
                    // screen stays.
                    handleModuleExit(CommonUtils.findString("msg_module_completed", R.string
                            .msg_module_completed), ModuleStatus.getInstance(6));
                }

            }

        } else if ((21 == moduleInfo.getModuleClass()
                .getModuleType())) {
            logToServer("Video Interview - SubmitAnswer: " + answer + " isPreloadable: " + moduleInfo
                    .isModulePreloadable(), "Video Interview");
            if (moduleInfo.isModulePreloadable()) {
                logToServer("Video Interview - SubmitAnswer: " + answer + " preloadedQuestionIndex: " +
                        preloadedQuestionIndex + " total Ques: " + totalQuestionsCount,
                        "Video Interview");
                if (preloadedQuestionIndex <= totalQuestionsCount) {
                    //submit the Answer to server
                    Question questionDetails = getNextQuestionFromDb(-1, preloadedQuestionIndex,
                            moduleInfo);
                    if (questionDetails != null) {
                        try {
                            // The next answer number tells the upload which question follows.
                            answer.setNextAnswerNo(preloadedQuestionIndex);
                            uploadOfflineVIAnswer(answer);

                            //run alive api
                            aliveHandler.removeCallbacks(aliveApiRunnable);
                            aliveHandler.post(aliveApiRunnable);

                            // The video upload is queued, not awaited, so pending uploads can pile
                            // up.
                            int remainingUploadCount = AnswerUploadDbHelper
                                    .getRemainingVideoInterViewUploadsCount(this);
                            AMLog.d("DT: continue: pending count to upload: " + remainingUploadCount);
                            // With more than three uploads pending, the user goes to the upload
                            // screen instead of the next question. With three or fewer, the test
                            // goes on.
                            if (remainingUploadCount > 3) {
                                reDirectToUploadScreen();
                            } else {
                                onQuestionFetchSuccess(questionDetails);

                            }


                        } catch (JSONException | CriticalValueInvalidException e) {
                            logToServer("Video Interview - SubmitAnswer: " + answer + " Exception: " + e
                                    .getMessage(), "Video Interview");
                            AMLog.e(e);
                        }

                    } else {
                        logToServer("Video Interview QUESTION Details is null - SubmitAnswer: " +
                                "" + answer + " preloadedQuestionIndex: " + preloadedQuestionIndex +
                                " total Ques: " + totalQuestionsCount, "Video Interview");
                        // A missing preloaded question falls back to the online upload, which also
                        // brings the next question.
                        answer.setNextAnswerNo(preloadedQuestionIndex);
                        uploadOnlineVIAnswer(answer);
                    }
                } else {
                    logToServer("Video Interview - module last question set Answer no to 1 - " +
                            "SubmitAnswer: " + answer + " preloadedQuestionIndex: " +
                            preloadedQuestionIndex + " total Ques: " + totalQuestionsCount,
                            "Video Interview");
                    //submit the Answer to server and end the module
                    getTimeProgressView().stopTimer();
                    // Next answer number 1 marks this as the last question, as the log text
                    // states.
                    answer.setNextAnswerNo(1);
                    uploadOfflineVIAnswer(answer);
                    // The module exits straight after queueing the offline upload, without waiting
                    // for it to finish.
                    handleModuleExit(CommonUtils.findString("msg_module_completed", R.string
                            .msg_module_completed), ModuleStatus.getInstance(6));
                }
            } else {
                logToServer("Video Interview - module is not preloadable - SubmitAnswer: " + answer +
                        " preloadedQuestionIndex: " + preloadedQuestionIndex +
                        " total Ques: " + totalQuestionsCount, "Video Interview");
                if (preloadedQuestionIndex <= totalQuestionsCount) {
                    // Within range the server is told the next question number; after the last one
                    // it gets 1.
                    answer.setNextAnswerNo(preloadedQuestionIndex);
                } else {
                    answer.setNextAnswerNo(1);
                }
                uploadOnlineVIAnswer(answer);
            }
        } else if ((22 == moduleInfo.getModuleClass().getModuleType())) {
            if (moduleInfo.isModulePreloadable()) {
                if (preloadedQuestionIndex <= totalQuestionsCount) {
                    Question questionDetails = getNextQuestionFromDb(-1, preloadedQuestionIndex,
                            moduleInfo);
                    if (questionDetails != null) {

                        if (insertAnswerIntoDb(answer)) {
                            // The question number is saved before the next question shows, so a
                            // resume starts there.
                            testAppStatus.setQuestionNumber(preloadedQuestionIndex);
                            testAppStatus.save(this);

                            try {
                                onQuestionFetchSuccess(questionDetails);
                                //run alive api
                                aliveHandler.removeCallbacks(aliveApiRunnable);
                                aliveHandler.post(aliveApiRunnable);
                            } catch (JSONException | CriticalValueInvalidException e) {
                                AMLog.d(e);
                            }
                        } else {
                            // If the local insert fails, the answer goes to the server as
                            // multipart data instead.
                            runSvarMultiPartData(answer, answer.getAnswerProofImagePath());
                        }
                    } else {
                        runSvarMultiPartData(answer, answer.getAnswerProofImagePath());
                    }
                } else {
                    // The insert result is not checked here, so the module ends even if storing
                    // failed.
                    insertAnswerIntoDb(answer);
                    handleModuleExit(CommonUtils.findString("msg_module_completed", R.string
                                    .msg_module_completed),
                            ModuleStatus.getInstance(6));
                }
            } else {
                // A SVAR module that is not preloadable always uploads each answer with its audio.
                runSvarMultiPartData(answer, answer.getAnswerProofImagePath());
            }

        } else {
            getNextQuestionFromNetwork(answer);
        }

    }

    private void runSvarMultiPartData(Answer answer, String path) {
        /**
         * Show progress dialog
         */
        if (isLastQuestion) {
            showProgressDialog(CommonUtils.findString("msg_switching_module", R.string
                    .msg_switching_module));
        } else {
            showProgressDialog(CommonUtils.findString("msg_loading_question_progress", R.string
                    .msg_loading_question_progress));
        }

        /**
         * Request params map
         */
        HashMap<String, String> requestParamsMap = new HashMap<>();
        requestParamsMap.put("amcatId", amcatId);
        requestParamsMap.put("moduleId", moduleId);
        requestParamsMap.put("sid", String.valueOf(answer.getSid()));
        // The answer is encoded the same way as in the save paths: JSON, URL-encoded, then Base64
        // with NO_WRAP.
        requestParamsMap.put("answerObject", Base64.encodeToString(URLEncoder.encode(answer
                .toJson()).getBytes(), Base64.NO_WRAP));

        AMLog.d("Amcat ID : " + amcatId);
        AMLog.d("Module ID : " + moduleId);
        AMLog.d("Answer Object : " + answer.toJson());


        /**
         * Build signature
         */
        HashMap<String, String> requestHeaderMap = new HashMap<>();
        // The signature covers requestParamsMap, the next-question URL and method 1. Every
        // parameter must be put before this call, or the server's check will not match.
        String signature = ApiSignature.createSignature(authDetail.getApiToken(), authDetail
                .getApiSecretKey(), requestParamsMap, new ApiUrl(this, testAppStatus
                        .getLoginDomain())
                .getURL("URL_NEXT_QUESTION"), Utility.getHttpMethodString(1));
        AMLog.d("Signature : " + signature);


        /**
         * Build Request header
         */
        requestHeaderMap.put("X-Api-AuthToken", authDetail.getApiToken());
        // The signature header is added after signing, so headers are not part of what is signed.
        requestHeaderMap.put("X-Api-Signature", signature);

        /**
         * Build File Map
         */
        HashMap<String, String> fileMap = new HashMap<>();
        // The audio part is attached only for a path that is not empty. Without it the request
        // carries only the fields.
        if(path != null && !path.isEmpty()) {
            fileMap.put("audioFile", path);
        }


        // The URL here must match the one signed above, or the signature will not verify.
        FileRequestParams fileRequestParams = new FileRequestParams(1, new
                ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_NEXT_QUESTION"),
                requestHeaderMap, requestParamsMap, fileMap, "uploadAudio");
        // This replaces the message chosen above with a fixed text while the upload runs.
        showProgressDialog("loading data");
        // The server reply goes to getNextFromServerCallBack, which handles moving to the next
        // question.
        MultiPartAsyncTask multiPartAsyncTask = new MultiPartAsyncTask(this, getNextFromServerCallBack);
        multiPartAsyncTask.execute(new FileRequestParams[]{fileRequestParams});
    }


}

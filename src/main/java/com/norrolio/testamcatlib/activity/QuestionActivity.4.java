package com.norrolio.testamcatlib.activity;

import android.app.Fragment;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Base64;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.VideoInterviewAudioDowloadCallback;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.database.McqQuestionDBHelper;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.ErrorConnectionFragment;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.ChatSimulationHistory;
import com.norrolio.testamcatlib.model.ChatSimulationQuestion;
import com.norrolio.testamcatlib.model.DownloadBid;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.network.ImageDownloadAsyncTask;
import com.norrolio.testamcatlib.network.ImageDownloaderTask;
import com.norrolio.testamcatlib.repository.VideoInterviewHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import org.json.JSONException;

public class QuestionActivity extends QuestionFlowActivity implements FragmentSingleButtonInteractionCallback {
    private int orientationChanged;
    private boolean isLastQuestion;
    private Fragment currentFragment;
    private String action;
    private long timeStampQuestionStart;
    private long timeStampQuestionStartReset;
    private Messenger preloadServiceMessenger;
    private int totalDownloadRequired;
    private ArrayList<String> navigationLog;
    private ArrayList<ChatSimulationHistory> chatHistoryList;
    private boolean isWaitingForMcqQuestion;
    private boolean isMCQPreloadRegistered;
    private boolean isPreloadServiceBound;
    private Message mcqPreloadMessage;
    protected volatile int preloadedQuestionIndex;

    /**
     * Starts one audio download per answer option (up to five, A to E) for a chat-simulation
     * question, and only moves on to image downloads once every one has reported back. The
     * question must be a ChatSimulationQuestion, or the cast throws ClassCastException.
     */
    public void handleAnswerAudioDownloads(Question question) {
        ChatSimulationQuestion chatSimulationQuestion = (ChatSimulationQuestion) question;
        final ArrayList<ImageDownloaderTask> imageDownloaderTasks = new ArrayList<ImageDownloaderTask>();

        ApiCallBacks audioDownloadApiCallBacks = new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                AMLog.e("Call sim answer audio download Exception : " + e);
                for (ImageDownloaderTask imageDownloaderTask : imageDownloaderTasks) {
                    imageDownloaderTask.cancel(true);
                }
                // -10 marks the whole batch as failed for the remaining callbacks
                totalDownloadRequired = -10;
                chatSimulationQuestion.clearAudioAnswersFileMap();
                // The error path goes straight on to image downloads without the audio. A single
                // failure cancels the other tasks and ends the counting for the whole batch.
                handleImageDownloads(question);
            }

            @Override
            public void onApiSuccess(ApiResponse res) {
                AMLog.d("here");
                totalDownloadRequired--;
                String response = (String) res.getData();
                AMLog.d("Sid : " + question.getSid() + " Downloaded File Path : " + response);
                Gson gson = new Gson();
                DownloadBid downloadBid = gson.fromJson(response, DownloadBid.class);
                chatSimulationQuestion.putPairInAudioFileMap(downloadBid.getRequestId(), downloadBid.getFilePath());
                AMLog.d("hopefully we have got a failure callback");
                // After an error has set the counter to -10, later successes keep lowering it (for
                // example -11, -12). They fall into the first branch, which only clears the map,
                // so the image step is not started a second time.
                if (totalDownloadRequired <= 0) {
                    if (totalDownloadRequired <= -10) {
                        chatSimulationQuestion.clearAudioAnswersFileMap();
                    } else {
                        handleImageDownloads(question);
                    }
                }
            }
        };

        // The counter starts at the option count and each success lowers it by one. With 4 options
        // it goes 4, 3, 2, 1, 0, and only the call that reaches 0 starts the image downloads.
        totalDownloadRequired = question.getNumOptions();
        ApiUrl baseURL = new ApiUrl(this, testAppStatus.getLoginDomain());
        String url = baseURL.getURL("URL_CALL_SIMU_BASE");
        String audioURL;

        // Only indices 0 to 4 have a case, so a sixth or later option gets no download. Its
        // success never arrives, which leaves the counter above zero and the image step never
        // runs.
        for (int i = 0; i < totalDownloadRequired; i++) {
            switch (i) {
                case 0:
                    audioURL = url + "/"
                            + moduleInfo.getModuleId() + "/"
                            + question.getSid() + "/A.mp3";
                    // The key is put in with a null path before the download starts. The map then
                    // lists every expected option even while files are still missing.
                    chatSimulationQuestion.putPairInAudioFileMap("optionA", null);
                    ImageDownloaderTask chatSimAudioDownloadTaskOptA = new ImageDownloaderTask(
                            this, audioDownloadApiCallBacks, 3,
                            "optionA");
                    imageDownloaderTasks.add(chatSimAudioDownloadTaskOptA);
                    chatSimAudioDownloadTaskOptA.execute(audioURL);
                    break;
                case 1:
                    audioURL = url + "/"
                            + moduleInfo.getModuleId() + "/"
                            + question.getSid() + "/B.mp3";
                    chatSimulationQuestion.putPairInAudioFileMap("optionB", null);
                    ImageDownloaderTask chatSimAudioDownloadTaskOptB = new ImageDownloaderTask(
                            this, audioDownloadApiCallBacks, 3,
                            "optionB");
                    imageDownloaderTasks.add(chatSimAudioDownloadTaskOptB);
                    chatSimAudioDownloadTaskOptB.execute(audioURL);
                    break;
                case 2:
                    audioURL = url + "/"
                            + moduleInfo.getModuleId() + "/"
                            + question.getSid() + "/C.mp3";
                    chatSimulationQuestion.putPairInAudioFileMap("optionC", null);
                    ImageDownloaderTask chatSimAudioDownloadTaskOptC = new ImageDownloaderTask(
                            this, audioDownloadApiCallBacks, 3,
                            "optionC");
                    imageDownloaderTasks.add(chatSimAudioDownloadTaskOptC);
                    chatSimAudioDownloadTaskOptC.execute(audioURL);
                    break;
                case 3:
                    audioURL = url + "/"
                            + moduleInfo.getModuleId() + "/"
                            + question.getSid() + "/D.mp3";
                    chatSimulationQuestion.putPairInAudioFileMap("optionD", null);
                    ImageDownloaderTask chatSimAudioDownloadTaskOptD = new ImageDownloaderTask(
                            this, audioDownloadApiCallBacks, 3,
                            "optionD");
                    imageDownloaderTasks.add(chatSimAudioDownloadTaskOptD);
                    chatSimAudioDownloadTaskOptD.execute(audioURL);
                    break;
                case 4:
                    audioURL = url + "/"
                            + moduleInfo.getModuleId() + "/"
                            + question.getSid() + "/E.mp3";
                    chatSimulationQuestion.putPairInAudioFileMap("optionE", null);
                    ImageDownloaderTask chatSimAudioDownloadTaskOptE = new ImageDownloaderTask(
                            this, audioDownloadApiCallBacks, 3,
                            "optionE");
                    imageDownloaderTasks.add(chatSimAudioDownloadTaskOptE);
                    chatSimAudioDownloadTaskOptE.execute(audioURL);
                    break;
            }
        }
    }

    private void deleteOldQuestionComponents(Question question) {
        if (question != null) {
            // delete old files and free-up space
            if (question.isHasAnswerImage() != null) {

                // Each entry names an option whose answer is an image. Only options of type IMAGE
                // have their saved file removed. A name that is not optionA to optionE is ignored.
                for (String string : question.isHasAnswerImage()) {
                    TagData tagData;
                    switch (string) {
                        case "optionE":
                            // The option must not be null here, or getType() throws
                            // NullPointerException.
                            tagData = question.getOptionE();
                            if ("IMAGE".equals(tagData.getType()))
                                deleteFileViaPath(tagData.getImageSavedPath());
                            break;
                        case "optionD":
                            tagData = question.getOptionD();
                            if ("IMAGE".equals(tagData.getType()))
                                deleteFileViaPath(tagData.getImageSavedPath());
                            break;
                        case "optionC":
                            tagData = question.getOptionC();
                            if ("IMAGE".equals(tagData.getType()))
                                deleteFileViaPath(tagData.getImageSavedPath());
                            break;
                        case "optionB":
                            tagData = question.getOptionB();
                            if ("IMAGE".equals(tagData.getType()))
                                deleteFileViaPath(tagData.getImageSavedPath());
                            break;
                        case "optionA":
                            tagData = question.getOptionA();
                            if ("IMAGE".equals(tagData.getType()))
                                deleteFileViaPath(tagData.getImageSavedPath());
                            break;


                    }
                }
            }
            if ((question.getQuestionStatement() != null && question.getQuestionStatement().size() > 0)) {
                for (TagData tagData : question.getQuestionStatement()) {
                    if ("IMAGE".equals(tagData.getType()) && !Utility.isNullOrEmpty(tagData.getImageSavedPath())) {
                        File file = new File(tagData.getImageSavedPath());
                        if (file.exists()) {
                            boolean fileDeleted = file.delete();
                            AMLog.v("File deleted :: " + fileDeleted + " path: " + tagData.getImageSavedPath());
                        }
                    }
                }
            }

            if ((question.getPassage() != null && question.getPassage().size() > 0)) {
                for (TagData tagData : question.getPassage()) {
                    if ("IMAGE".equals(tagData.getType()) && !Utility.isNullOrEmpty(tagData.getImageSavedPath())) {
                        File file = new File(tagData.getImageSavedPath());
                        if (file.exists()) {
                            boolean fileDeleted = file.delete();
                            AMLog.v("File deleted :: " + fileDeleted + " path: " + tagData.getImageSavedPath());
                        }
                    }
                }
            }
            // The biometric image is deleted on its own, outside the tag lists, because it is held
            // apart from them.
            if ((question.getBioMetricData() != null && question.getBioMetricData().getImageSavedPath() != null)) {
                File file = new File(question.getBioMetricData().getImageSavedPath());
                if (file.exists()) {
                    boolean fileDeleted = file.delete();
                    AMLog.v("File deleted :: " + fileDeleted + " path: " + question.getBioMetricData().getImageSavedPath());
                }
            }
        }
    }

    /**
     * Returns true only if a file existed at the path and was removed. A null path or a missing
     * file returns false.
     */
    public boolean deleteFileViaPath(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                boolean fileDeleted = file.delete();
                AMLog.v("File deleted :: " + fileDeleted + " path: " + file.getAbsolutePath());
                return fileDeleted;
            }
        }
        return false;
    }

    private void runResumeQuestionApi(String domain, String apiAuthToken, String apiSecretkey, String amcatID) {
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
        ApiUrl apiUrl = new ApiUrl(this, domain);
        ApiParams apiParams = new ApiParams(1, apiUrl.getURL("URL_RESUME_TEST_QUESTION"));
        apiParams.addParamPair("amcatId", amcatID);
        apiParams.addHeaderPair("X-Api-AuthToken", apiAuthToken);
        // The signature is computed over the params and URL as they stand at this point. Any param
        // added after this line would not be covered by it.
        final String signature = ApiSignature.createSignature(apiAuthToken, apiSecretkey, apiParams.getParamMap(),
                apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("QuestionActivity secret signature key : " + signature);
        apiParams.addHeaderPair("X-Api-Signature", signature);
        ApiCallBacks apiCallBacks = new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                handleApiError(e, "ACTION_RETRY_QUESTION_FETCH");
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                try {
                    onQuestionFetchSuccess(response);
                    // Alive API Call
                    aliveHandler.removeCallbacks(aliveApiRunnable);
                    aliveHandler.post(aliveApiRunnable);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures go down the same path as network errors, so the user gets the
                    // retry screen.
                    onApiError(e);
                } catch (CriticalValueInvalidException e) {
                    e.printStackTrace();
                    AMLog.e(e);
                    onApiError(e);
                }
            }
        };
        ApiUtil.executePostRequest(this, apiParams.createRequestParams(null), apiCallBacks);
    }

    @Override
    public void handleQuestionFetchError() {
        makeFabButtonsVisible(false, false);
        clearFragmentContainer();
        Fragment prevFragment = currentFragment;

        hideActionbar();

        retryAction = "ACTION_RETRY_QUESTION_FETCH";
        ErrorConnectionFragment errorConnectionFragment = ErrorConnectionFragment.getInstance("ACTION_RETRY_QUESTION_FETCH", false);
        currentFragment = errorConnectionFragment;

        bindFragment(currentFragment, prevFragment);
        getTimeProgressView().stopTimer();
    }

    @Override
    public void getFirstQuestion(ApiCallBacks apiCallBacks) {
        super.getFirstQuestion(apiCallBacks);
    }

    @Override
    public void getNextQuestion(Object answer, ApiCallBacks apiCallBacks) {
        getTimeProgressView().stopTimer();
        if (answer != null) {
            Answer answerObj = ((Answer) answer);

            String jsonStr = answerObj.toJson();
            AMLog.d("answer Json raw : " + jsonStr);
            // If UTF-8 encoding throws, the body stays empty and an empty Base64 string is sent as
            // the answer.
            byte[] byteMessageBody = new byte[0];
            try {
                // The JSON is URL-encoded first and then Base64-encoded with NO_WRAP, so the value
                // carries no line breaks inside the request.
                byteMessageBody = URLEncoder.encode(jsonStr, "UTF-8").getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (isLastQuestion) {
                showProgressDialog(CommonUtils.findString("msg_switching_module", R.string.msg_switching_module));
            } else {
                showProgressDialog(CommonUtils.findString("msg_loading_question_progress", R.string.msg_loading_question_progress));
            }

            String encodedAnswer = Base64.encodeToString(byteMessageBody, Base64.NO_WRAP);
            AMLog.d("answer json BASE64 encoded: " + encodedAnswer);
            runNextQuestionApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(),
                    authDetail.getApiSecretKey(), amcatId, moduleId, String.valueOf(answerObj.getSid()), encodedAnswer, apiCallBacks, fetchQuestionNumber);
        } else {
            // A null answer sends no request. The timer has already been stopped above, and no
            // progress dialog is shown.
            AMLog.e(new Exception("Answer is null"));
        }
    }

    @Override
    public boolean handleOnBackPress() {
        return super.handleOnBackPress();
    }

    @Override
    public boolean handleQuitTest() {
        return super.handleQuitTest();
    }

    private void handleImageDownloads(Question question) {
        ImageDownloadAsyncTask imageDownloadAsyncTask =
                new ImageDownloadAsyncTask(this, new ApiCallBacks() {
                    @Override
                    public void onApiError(Exception e) {
                        AMLog.d("here");
                        handleApiError(e, "ACTION_RETRY_QUESTION_FETCH");
                    }

                    @Override
                    public void onApiSuccess(ApiResponse res) {
                        handleImageDownloadApiSuccess(res);
                    }
                });
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
        // This flag is set before any download starts and is cleared only in
        // handleImageDownloadApiSuccess, once a question fragment is bound.
        isAnswerSubmitInProgress = true;
        if (1 == moduleInfo.getModuleClass().getModuleType()) {
            int assetDownloadStatus = McqQuestionDBHelper.getQuestionDownloadStatus(this, question.getSid());
            // Statuses 1 and 3 wait for the preload service and a broadcast. Status 2 shows the
            // question at once. Statuses 4 and 7 download the assets here. Any other status does
            // nothing and leaves the progress dialog on screen.
            switch (assetDownloadStatus) {
                case 1:
                case 3:
                    // The receiver is registered before the message is sent, so a broadcast that
                    // comes back quickly is not missed.
                    isWaitingForMcqQuestion = true;
                    registerMCQPreloadBroadcast();
                    try {
                        mcqPreloadMessage = new Message();
                        mcqPreloadMessage.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("EXTRA_QUESTION_OBJECT", question);
                        bundle.putString("EXTRA_MODULE_ID", String.valueOf(moduleInfo.getModuleId()));
                        mcqPreloadMessage.setData(bundle);
                        // If the service is not yet bound, the message is kept in
                        // mcqPreloadMessage and is not sent here.
                        if (isPreloadServiceBound) {
                            preloadServiceMessenger.send(mcqPreloadMessage);
                        }
                    } catch (RemoteException e) {
                        AMLog.e(e);
                    }
                    return;

                case 2:
                    handleImageDownloadApiSuccess(null);
                    return;
                case 4:
                case 7:
                    imageDownloadAsyncTask.execute(question);
                    break;
                default:
                    break;

            }
        } else if (moduleInfo.isModulePreloadable() && 21 == moduleInfo.getModuleClass().getModuleType()) {
            // The status is looked up by preloadedQuestionIndex, not by the sid of the question
            // that was passed in.
            int assetDownloadStatus = VideoInterviewHelper.getQuestionDownloadStatus(QuestionActivity.this, preloadedQuestionIndex);
            switch (assetDownloadStatus) {

                case 1:
                case 3:
                case 4:
                    // The question is shown whether the audio download succeeds or fails, so a
                    // failed download never blocks the test.
                    VideoInterviewHelper videoInterviewHelper = new VideoInterviewHelper(new VideoInterviewAudioDowloadCallback() {
                        @Override
                        public void onDownloadSuccess(String path) {
                            handleImageDownloadApiSuccess(null);
                        }

                        @Override
                        public void onDownloadFailed(String path) {
                            handleImageDownloadApiSuccess(null);
                        }
                    }, this, question, moduleId);
                    videoInterviewHelper.downloadAudioFile();
                    // Runs alongside the current download and fetches audio for the other
                    // preloaded questions still at status 4.
                    startOtherAudioFileDownload(question);
                    break;
                case 2:
                    handleImageDownloadApiSuccess(null);
                    break;
                default:
                    break;

            }
        } else {
            imageDownloadAsyncTask.execute(question);
        }
    }

    private void startOtherAudioFileDownload(Question currentQuestion) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on a worker thread, so the database query stays off the main thread.
                DatabaseManager.initializeDatabaseManager(QuestionActivity.this);
                Cursor cursor = null;
                SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
                try {
                    cursor = sqLiteDatabase.query(
                            "PreloadQuestion",
                            new String[]{"Question"},
                            "QuestionIndex != ? AND AssetDownloadStatus = ? ",
                            new String[]{String.valueOf(currentQuestion.getQuestionId()), String.valueOf(4)},
                            null,
                            null,
                            null);

                    if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        do {

                            int columnIndex = cursor.getColumnIndex("Question");
                            String questionJson = cursor.getString(columnIndex);
                            Question question = new Gson().fromJson(questionJson, new TypeToken<Question>() {
                            }.getType());

                            VideoInterviewHelper videoInterviewHelper = new VideoInterviewHelper(QuestionActivity.this, question, moduleId);
                            videoInterviewHelper.downloadPreloadAudioFiles();
                        } while (cursor.moveToNext() && !cursor.isAfterLast());
                    }
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            }
        }).start();
    }

    private void registerMCQPreloadBroadcast() {
        // The flag lets code elsewhere know whether the receiver must be unregistered, which
        // avoids unregistering one that was never registered.
        isMCQPreloadRegistered = true;
        LocalBroadcastManager.getInstance(this).registerReceiver(mcqPreloadDownloadReceiver, new IntentFilter("ACTION_MCQ_PRELOAD"));
    }

    private void unregisterMCQPreloadBroadcast() {
        isMCQPreloadRegistered = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mcqPreloadDownloadReceiver);
    }

    private void handleImageDownloadApiSuccess(ApiResponse res) {
        hideProgressDialog();
        handleTimerOnApiSuccess();
        Fragment prevFragment = currentFragment;

        Bundle args = new Bundle();
        args.putInt("OrientationChanged", orientationChanged);
        // The orientation flag is handed to a single fragment and then reset, so the next question
        // does not see it.
        orientationChanged = 0;
        args.putBoolean("EXTRA_IS_BILINGUAL_MODULE", checkIsBilingualModule(userDetails, moduleInfo));
        args.putBoolean("EXTRA_IS_MULTILINGUAL_MODULE", moduleInfo.isMultilingual());
        if (activeQuestion != null) {
            // Type 90 starts a fresh navigation log and passes the chat history on to the new
            // fragment.
            if (activeQuestion.getQuestionType() == 90) {
                navigationLog = new ArrayList<>();
                args.putSerializable("EXTRA_CHAT_SIMULATION_HISTORY", chatHistoryList);
            }

            currentFragment = getFragmentQuestionType(activeQuestion.getQuestionType(), activeQuestion, totalQuestionsCount, args);
            bindFragment(currentFragment, prevFragment);
            // Both timestamps are taken only after the fragment is bound, so time spent
            // downloading is not counted against the question.
            timeStampQuestionStart = System.currentTimeMillis();
            timeStampQuestionStartReset = System.currentTimeMillis();
            isAnswerSubmitInProgress = false;
        } else {
            // If there is no active question, nothing is bound, the submit flag stays set and only
            // a log row is saved.
            CommonUtils.saveLogIntoDB(getApplicationContext(),
                    "ACTIVE QUESTION IS NULL",
                    action + TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"),
                    "error",
                    "QuestionActivity" + ": Active question is null in handleImageDownloadApiSuccess",
                    isSvarIdLogin(),
                    getAmcatId()
            );
        }
    }

}

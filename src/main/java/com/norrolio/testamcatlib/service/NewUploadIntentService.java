/*
 * Uploads a candidate's saved answers from the local database to the server, one question per
 * signed multipart POST, and reports progress to the app through local broadcasts. onHandleIntent
 * loads the details and the pending rows. initUpload queues DTMF answers before audio files and
 * sends from uploadIndex. runMultiPart always ends in one call to the shared uploadApiCallbacks,
 * and both its success and error paths advance uploadIndex and call uploadSvarQuestionOnServer
 * again. Past the end of completeList, applyRetryUploadPolicy either queries the database again or
 * handleAllAnswersUploaded broadcasts the result, and an upload status of 14 in the stored
 * TestAppStatus halts the chain and silences broadcasts.
 */
package com.norrolio.testamcatlib.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.SvarModuleDatabaseHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.model.SvarQuestionDetail;
import com.norrolio.testamcatlib.model.SvarUploadData;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.network.FileApiParams;
import com.norrolio.testamcatlib.network.MultipartRequestBuilder;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Everything runs on the IntentService worker thread: the callbacks are invoked directly from
 * runMultiPart, so the whole chain of uploads, retries included, unfolds inside one onHandleIntent
 * call and its nested calls.
 */
public class NewUploadIntentService extends IntentService {

    private static final String CHARSET = "UTF-8";

    private ArrayList<SvarQuestionDetail> svarQuestionList;
    private TestAppStatus testAppStatus;
    private String uploadType;
    private AuthDetails authDetails;
    private SvarDetail svarDetail;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Static so it outlives one instance; an intent delivered while it is true is ignored, and
     * onDestroy clears it so a later start can upload again.
     */
    private static boolean isUploadIntentFired = false;
    /**
     * Position in completeList of the question being sent; it moves forward by exactly one per
     * question, either in the success callback or in handleApiFailure, and is reset to 0 only
     * before a retry pass.
     */
    private int uploadIndex;
    /**
     * Work list of the current pass, DTMF questions first and then audio questions, rebuilt by
     * each initUpload call.
     */
    private ArrayList<SvarQuestionDetail> completeList;
    /**
     * Question of the request in flight; the response handler, the failure policy and the size map
     * all refer to it, so it must be set before runMultiPart is called.
     */
    private SvarQuestionDetail uploadSvarQuestion;
    private int dtmfUploadCount;
    /**
     * Questions that failed in the current pass; cleared at the start of every initUpload, so
     * handleAllAnswersUploaded only sees failures from the last pass.
     */
    private ArrayList<SvarQuestionDetail> failedUploadList;
    private static final int MAX_RETRY_COUNT = 4;
    /**
     * Number of retry passes started so far; applyRetryUploadPolicy allows up to MAX_RETRY_COUNT
     * of them.
     */
    private int retryCount;
    private int totalCountDtmfQuestions;
    private int countUploaded;
    private double totalFileSizeMB;
    private double totalUploadedFileSizeMB;
    private int totalFileCount;
    /**
     * When true, reaching the end of completeList leads to applyRetryUploadPolicy instead of the
     * final result broadcast.
     */
    private boolean isRetryRunning;
    private String failureMessage;
    private boolean fakeTest = false;
    /**
     * Size of each audio file found on disk, keyed by its question; replaced by every
     * getTotalSizeOfFiles call and read when an audio upload succeeds.
     */
    private HashMap<SvarQuestionDetail, Double> fileMBSizeMap;
    private ApiCallBacks uploadApiCallbacks;

    public NewUploadIntentService() {
        super("NewUploadIntentService");
    }

    /**
     * The extras keys here must match those read in onHandleIntent; a detail that arrives as null
     * is later loaded from the database instead.
     */
    public static void startUploadService(Context context, SvarDetail svarDetail,AuthDetails authDetails, String uploadType) {
        Intent intent = new Intent(context, NewUploadIntentService.class);
        intent.putExtra("extra_svar_detail", svarDetail);
        intent.putExtra("extra_auth_detail", authDetails);
        intent.putExtra("EXTRA_UPLOAD_TYPE", uploadType);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts stay inside the app process; notifyClient logs and skips them when this
        // manager is null.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        failedUploadList = new ArrayList<>();

        // Created once and shared by every upload of every pass; both branches keep the upload
        // loop moving.
        uploadApiCallbacks  = new ApiCallBacks() {
            @Override
            public void onApiError(Exception exception) {
                handleApiFailure(exception);
            }
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                AMLog.d(apiResponse.toString());
                try {
                    // The index advances only after the response has been applied, so the statuses
                    // of this question are written before the next one is read.
                    handleUploadResponse(apiResponse);
                    uploadIndex++;
                    uploadSvarQuestionOnServer(uploadIndex);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body is treated like a failed request: handleApiFailure marks
                    // the question failed and advances the index itself, so the index still moves
                    // by exactly one.
                    onApiError(e);
                }
            }

        };
    }

    /**
     * Recovers the server message from the exception text, which runMultiPart builds from
     * ApiResponse.toString(), so the failure broadcast can show it; if parsing fails only the
     * exception is logged and getFailureMessage later falls back to the generic text.
     */
    private void handleApiFailure(Exception exception) {
        String logMessage = exception.getMessage();
        try {
            ApiResponse errorResponse = ApiResponse.getInstanceAfterParse(logMessage);
            String errorMsg = errorResponse.getMessage();
            setFailureMessage(errorMsg);
            AMLog.w("!!!! API ERROR MESSAGE : "+errorMsg);
        } catch (JSONException | BaseTestAmcatException e) {
            e.printStackTrace();
            AMLog.e(exception);
        }
        // The question is recorded as failed before deciding whether to go on, so both branches
        // below count it.
        applyQuestionCorruptPolicy();
        // Online, the loop skips to the next question and a later retry pass may pick this one up
        // if its row is still in a queried status; offline, the service gives up at once with a
        // failed broadcast.
        if (Utility.isConnectingToInternet(getApplicationContext())) {
            uploadIndex++;
            uploadSvarQuestionOnServer(uploadIndex);
        }
        else {
            notifyClient(getFailedIntent());
            AMLog.e(new Exception("Internet not available"));
            stopSelf();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only the first intent runs an upload; while the flag is set further intents are dropped
        // rather than queued for a second run.
        if (!isUploadIntentFired) {
            isUploadIntentFired = true;
            AMLog.d("intent received");
            if (TestUtil.checkForNullObject("upload intent is null", intent)) {

                uploadType = intent.getStringExtra("EXTRA_UPLOAD_TYPE");
                AMLog.d("upload type : " + uploadType);

                svarDetail = intent.getParcelableExtra("extra_svar_detail");
                if (svarDetail == null) {
                    // getEnclosingMethod is null for this top-level class, so the class name is
                    // what gets logged.
                    CommonUtils.saveLogBeforeFetchingUserDetails(this,"Class: " + this.getClass().getSimpleName(),
                            " method name: " + (this.getClass().getEnclosingMethod() == null ? this.getClass().getName() : this.getClass().getEnclosingMethod().getName()), "", true, "");
                    svarDetail = UserDatabaseHelper.fetchSvarDetailDB(this);
                }
                authDetails = intent.getParcelableExtra("extra_auth_detail");
                if (authDetails == null) {
                    authDetails = UserDatabaseHelper.fetchAuthDetailDB(this);
                }

                // TestAppStatus is kept in preferences as JSON; its login domain builds the upload
                // URL and its upload status signals a client cancel.
                testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));

                // If any of the three is still null the service returns without uploading and
                // without broadcasting anything.
                if (svarDetail != null && authDetails != null && testAppStatus != null) {
                    AMLog.d("null check passed for svardetail, authdetail, testappstatus");

                    // checkIsUploadable also fills svarQuestionList with the status 1 rows that
                    // initUpload receives.
                    if (checkIsUploadable()) {
                        // Only a FOREGROUND_UPLOAD starts with retries enabled; any other type
                        // ends after one pass with the result of that pass.
                        isRetryRunning = "FOREGROUND_UPLOAD".equals(uploadType);
                        initUpload(svarQuestionList, false);
                    } else {
                        AMLog.d("we have nothing left to upload");
                        AMLog.d("handleAllAnswersUploaded : 3");
                        handleAllAnswersUploaded();
                        stopSelf();
                    }
                }
            } else {
                String errorMsg = "upload intent was null service start was initiated";
                saveLog("fatal", "upload intent is null", errorMsg);
            }
        }
    }

    private void debugResetFiles(){
        testAppStatus =  TestAppStatus.fromJson(PrefUtil.readString(NewUploadIntentService.this,PrefUtil.PREF_KEY_TEST_APP_STATUS));
        testAppStatus.setIsDataDownloaded(false);
        testAppStatus.save(getApplicationContext());
        SvarModuleDatabaseHelper.updateUploadStatusTemporary(this,3);
        SvarModuleDatabaseHelper.updateUploadStatusTemporary(this,11);
        SvarModuleDatabaseHelper.updateUploadStatusTemporary(this,13);
    }

    /**
     * Gathers rows of status 13, 1 and 12 (12 is what getTotalSizeOfFiles writes for a missing
     * file) into one list and starts another pass over it, at most MAX_RETRY_COUNT times. With
     * retryCount at 3 and two rows left, the count becomes 4 and a pass runs; if rows remain after
     * it, 4 is not below 4, so the failed broadcast is sent and the service stops.
     */
    private void applyRetryUploadPolicy() {
        AMLog.d("Retry count  " + retryCount);
        // any failed upload
        ArrayList<SvarQuestionDetail> questionListFailedUpload = SvarModuleDatabaseHelper.getSvarUploadData(this, 13);
        // any upload pending
        ArrayList<SvarQuestionDetail> questionListUploadPending = SvarModuleDatabaseHelper.getSvarUploadData(this, 1);
        // any deleted file
        ArrayList<SvarQuestionDetail> questionListFileDeleted = SvarModuleDatabaseHelper.getSvarUploadData(this, 12);

        ArrayList<SvarQuestionDetail> completeRetryQuestionList = new ArrayList<>();
        if (questionListFailedUpload != null && questionListFailedUpload.size() > 0) {
            AMLog.d("corrupted file size: " + questionListFailedUpload.size());
            completeRetryQuestionList.addAll(questionListFailedUpload);
        }

        if (questionListUploadPending != null && questionListUploadPending.size() > 0) {
            AMLog.d("pending file size: " + questionListUploadPending.size());
            completeRetryQuestionList.addAll(questionListUploadPending);
        }

        if (questionListFileDeleted != null && questionListFileDeleted.size() > 0) {
            AMLog.d("deleted file size: " + questionListFileDeleted.size());
            completeRetryQuestionList.addAll(questionListFileDeleted);
        }

        if (retryCount < MAX_RETRY_COUNT) {
            retryCount ++;
            if (completeRetryQuestionList.size() > 0) {
                // Reset before initUpload, which starts sending from uploadIndex.
                uploadIndex = 0;
                isRetryRunning = true;
                initUpload(completeRetryQuestionList, true);
            } else {
                // No row left in any queried status: clear the flag and report, which is success
                // unless the last pass left entries in failedUploadList.
                isRetryRunning = false;
                AMLog.d("handleAllAnswersUploaded : 4");
                handleAllAnswersUploaded();
            }

        } else {

            if (completeRetryQuestionList.size() > 0) {
                AMLog.d(" !!! Stop upload !!! operation after " + retryCount + " attempts, questions remaining to upload: "+completeRetryQuestionList.size());
                saveLog("1", "Stop upload operation after " + retryCount + " attempts", "");
                notifyClient(getFailedIntent());
                stopSelf();
            } else {
                AMLog.d(" Retry Question list Size : " + completeRetryQuestionList.size());
                isRetryRunning = false;
                AMLog.d("handleAllAnswersUploaded : 5");
                handleAllAnswersUploaded();
            }
        }
    }


    /**
     * Same failure broadcast as handleAllAnswersUploaded builds, used when the service gives up
     * early.
     */
    private Intent getFailedIntent() {
        Intent failedIntent = new Intent("action_upload_update");
        failedIntent.putExtra("action_upload", "uploadFailed");
        failedIntent.putExtra("message",getFailureMessage());
        return failedIntent;
    }

    public void setFailureMessage(String failureMessage) {
        this.failureMessage = failureMessage;
    }

    private String getFailureMessage() {
        // Falls back to the localized generic text, so the broadcast carries a message even when
        // no server message was captured.
        if(failureMessage==null || failureMessage.length() <=0){
            failureMessage = CommonUtils.findString("something_went_wrong",R.string.something_went_wrong);
        }
        return failureMessage;
    }

    /**
     * Prepares one pass over the given list and sends its first question. A null or empty list
     * makes filterQuestions return null, and then nothing is sent or broadcast. Only the first
     * pass sends uploadStart with the total size and file count.
     */
    private void initUpload(ArrayList<SvarQuestionDetail> svarQuestionList, boolean isRetry) {

        // Cleared per pass so the final result reflects only the questions of this pass.
        failedUploadList.clear();
        HashMap<String, ArrayList<SvarQuestionDetail>> questionMap = filterQuestions(svarQuestionList);
        ArrayList<SvarQuestionDetail> audioQuestions = new ArrayList<>();
        ArrayList<SvarQuestionDetail> dtmfQuestions = new ArrayList<>();

        if (questionMap != null) {
            audioQuestions.addAll(questionMap.get("AUDIO"));
            dtmfQuestions.addAll(questionMap.get("DTMF"));

            // Saved before getTotalSizeOfFiles runs, because that method lowers totalFileCount for
            // each missing file.
            int previousFileCount = totalFileCount;
            // This total only feeds the log; the call below walks the same list again, and its map
            // and total are the ones kept.
            double totalAudioAnswerSize = getTotalSizeOfFiles(audioQuestions);

            String logMessage = "totalAudioAnswerSize to be uploaded: " + totalAudioAnswerSize + "    " +
                    "total audio answers to be uploaded: " + audioQuestions.size() + "    " +
                    "total Dtmf answers to be uploaded: " + dtmfQuestions.size();
            saveLog("1", logMessage, "");

            if (dtmfQuestions.size() > 0 || audioQuestions.size() > 0) {

                // completeList order is the upload order, so all DTMF answers are posted before
                // any audio file.
                completeList = new ArrayList<>();
                totalCountDtmfQuestions = dtmfQuestions.size();
                completeList.addAll(dtmfQuestions);
                completeList.addAll(audioQuestions);

                totalFileSizeMB = getTotalSizeOfFiles(audioQuestions);
                // totalFileCount counts only the files that were found. A retry keeps the first
                // pass total, so progress is always measured against the same count.
                totalFileCount = isRetry ? previousFileCount : fileMBSizeMap.size();

                String message = "totalCountDtmfQuestions: " + totalCountDtmfQuestions +
                        " , totalAudioFileCount: " + totalFileCount + " , totalAudioFileSizeMB: " + totalFileSizeMB;
                saveLog("1", message, "");

                if (!isRetry) {
                    Intent startIntent = new Intent("action_upload_update");
                    startIntent.putExtra("action_upload", "uploadStart");

                    Bundle startHandle = new Bundle();
                    startHandle.putDouble("EXTRA_SIZE_UPLOADED",totalFileSizeMB);
                    startHandle.putInt("EXTRA_TOTAL_FILE_COUNT",totalFileCount);
                    startIntent.putExtra("EXTRA_BUNDLE_START_UPLOAD",startHandle);

                    saveLog("1", "Total File size: " + totalFileSizeMB + " :;: " +  "Total file count: " + totalFileCount, "");
                    notifyClient(startIntent);
                }
                // uploadIndex is 0 here: its default on the first pass, or reset by
                // applyRetryUploadPolicy before a retry.
                uploadSvarQuestionOnServer(uploadIndex);

            } else {
                AMLog.d("handleAllAnswersUploaded : 1");
                // Nothing to send of either type, so the result is reported at once.
                handleAllAnswersUploaded();
            }
        }
    }

    /**
     * Sends uploadFailed with the failure message when the pass recorded any failure, otherwise
     * allFileUploaded; it does not stop the service, and IntentService stops itself once
     * onHandleIntent returns.
     */
    private void handleAllAnswersUploaded() {

        if (failedUploadList.size() > 0) {
            AMLog.d("failedUploadList Size is : " + failedUploadList.size());
            Intent failedIntent = new Intent("action_upload_update");
            failedIntent.putExtra("action_upload", "uploadFailed");
            failedIntent.putExtra("message",getFailureMessage());
            saveLog("1", "Upload failed ,  remianing questions: " + failedUploadList.size(), "");

            notifyClient(failedIntent);
        } else {
            Intent completeIntent = new Intent("action_upload_update");
            completeIntent.putExtra("action_upload", "allFileUploaded");
            AMLog.d("Hurray all answers uploaded");
            notifyClient(completeIntent);
        }

    }

    /**
     * Sends the question at uploadIndex or, past the end, closes the pass; the argument is always
     * the field uploadIndex. A client cancel ends the chain here with no broadcast, since no
     * callback follows it.
     */
    private void uploadSvarQuestionOnServer(int uploadIndex) {

        if (!stopUploadViaClient()) {
            int completeCount = completeList.size();
            if (uploadIndex < completeCount) {
                uploadSvarQuestion = completeList.get(uploadIndex);
                // Audio answers go as a file part with empty svarData; every other type goes as a
                // one-element JSON array in svarData with no file.
                if ("AUDIO".equals(uploadSvarQuestion.getQuestionRecordingType())) {

                    FileApiParams fileParams = createMultiPartRequestforString(
                            testAppStatus.getLoginDomain(), svarDetail.getAmcatId(), String.valueOf(svarDetail.getModuleId()), "",
                            uploadSvarQuestion.getFilePath());
                    runMultiPart(fileParams, uploadSvarQuestion, uploadApiCallbacks);
                } else {
                    SvarUploadData svarData = makeDataTypeForDTMFType(uploadSvarQuestion);
                    ArrayList<SvarUploadData> svarUploadDataList = new ArrayList<>();
                    svarUploadDataList.add(svarData);

                    Gson gson = new Gson();
                    String svarJsonList = gson.toJson(svarUploadDataList);
                    AMLog.d("svar dtmf answer list json : " + svarJsonList);

                    FileApiParams fileParams = createMultiPartRequestforString(
                            testAppStatus.getLoginDomain(), svarDetail.getAmcatId(),
                            String.valueOf(svarDetail.getModuleId()), svarJsonList, null);

                    runMultiPart(fileParams, uploadSvarQuestion, uploadApiCallbacks);
                }
            } else {
                AMLog.e("uploadIndex equal to or greater than completeCount. UploadIndex :  " + uploadIndex + " :: CompleteCount: " + completeCount);
                // With retries enabled the end of a pass leads to another database query;
                // otherwise this pass's result is final.
                if(isRetryRunning){
                    applyRetryUploadPolicy();
                }else {
                    AMLog.d("handleAllAnswersUploaded : 2");
                    handleAllAnswersUploaded();
                }
            }
        } else {
            AMLog.e(new Exception(" UPLOAD CANCELLED VIA CLIENT"));
        }

    }

    /**
     * Also overwrites the testAppStatus field with the value read from preferences, so later steps
     * use the latest stored state.
     */
    private boolean stopUploadViaClient(){
        testAppStatus =  TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(),PrefUtil.PREF_KEY_TEST_APP_STATUS));
        // upload status 14 means the client cancelled the upload
        if(testAppStatus !=null && testAppStatus.getUploadStatus() == 14){
            AMLog.d("stopUploadViaClient : true");
            return true;
        }
        AMLog.d("stopUploadViaClient : false");
        return false;
    }

    /**
     * Runs one blocking request and always finishes by calling exactly one method of apiCallbacks
     * from the finally block. Code 200 goes to onApiSuccess; any other outcome goes to onApiError
     * as an ApiResponse with its own code: socket errors 1500 with the internet-unavailable text,
     * a cancel before sending 1501, a null-check failure 1502, another IOException 1503, and no
     * response at all 1504.
     */
    private void runMultiPart(FileApiParams params, SvarQuestionDetail svarQuestion, ApiCallBacks apiCallbacks) {

        if (Utility.isConnectingToInternet(getApplicationContext())) {
            MultipartRequestBuilder multipartRequest = null;
            ApiResponse uploadResponse = null;
            try {

                // Runs first so a null params object throws BaseTestAmcatException before any
                // request is built.
                checkParamsForNull(params);

                // creates a new multipart request builder
                multipartRequest = new MultipartRequestBuilder(
                        params.getUrl(), CHARSET, params.getHeaderMap(), this);

                //parm Pairs
                for (String paramKey : params.getParamMap().keySet()) {
                    String paramValue = params.getParamMap().get(paramKey);
                    multipartRequest.addFormField(paramKey, paramValue);
                }

                //Adding file part
                if (params.getAudioFiles() != null) {
                    String filePath = params.getAudioFiles();
                    AMLog.d("params file : " + filePath);
                    // A path that getFileByPath cannot resolve adds no file part, so the request
                    // carries only the form fields.
                    File uploadFile = CommonUtils.getFileByPath(filePath);
                    if (uploadFile != null) {
                        multipartRequest.addFilePart("svarFiles[]", uploadFile);
                    }
                }

                // Server response
                if (!stopUploadViaClient()) {
                    uploadResponse = multipartRequest.finish();
                }else{
                    String error = CommonUtils.findString("something_went_wrong",R.string.something_went_wrong);
                    uploadResponse = new ApiResponse("exception",
                            1501,
                            error, error);
                }

            } catch (BaseTestAmcatException e) {
                e.printStackTrace();
                AMLog.e(e);
                String errorMsg = "Response is null for multipart upload";
                uploadResponse = new ApiResponse("exception",
                        1502,
                        errorMsg,  CommonUtils.findString("something_went_wrong",R.string.something_went_wrong));

            } catch (SocketException | SocketTimeoutException e) {
                uploadResponse = new ApiResponse("exception",
                        1500,
                        e, CommonUtils.findString("internetUnavailable",R.string.internetUnavailable));
                AMLog.e(e);

            } catch (IOException e) {
                AMLog.e(e);
                uploadResponse = new ApiResponse("exception",
                        1503,
                        e, CommonUtils.findString("something_went_wrong",R.string.something_went_wrong));
            } finally {
                if (uploadResponse != null) {
                    if (200 == uploadResponse.getCode()) {
                        apiCallbacks.onApiSuccess(uploadResponse);
                    } else {
                        apiCallbacks.onApiError(new UploadAmcatException(uploadResponse.toString()));
                    }
                } else {
                    String errorMsg = "Response is null for multipart upload";
                    ApiResponse response = new ApiResponse("exception",
                            1504,
                            errorMsg,  CommonUtils.findString("something_went_wrong",R.string.something_went_wrong));
                    apiCallbacks.onApiError(new UploadAmcatException(response.toString()));
                }
            }
        } else {
            // Offline before sending: reported as code 1500 through onApiError, which stops the
            // service when the connection check there fails too.
            String errorMsg = CommonUtils.findString("internetUnavailable",R.string.internetUnavailable);
            ApiResponse response = new ApiResponse("exception",
                    1500,
                    errorMsg, errorMsg);
            apiCallbacks.onApiError(new BaseTestAmcatException(response.toString()));
        }
    }

    /**
     * Reads the server's data array, one entry per sid with an answerUpdated flag; each request
     * carries one question, so every entry is matched to uploadSvarQuestion. A false flag counts
     * an attempt, sets status 11 and records a failure; a true flag sets status 3 and broadcasts
     * progress for audio. Progress is countUploaded * 100 / totalFileCount in int arithmetic
     * before widening, so 1 of 3 files gives 33.0.
     */
    private void handleUploadResponse(ApiResponse uploadResponse) throws JSONException {
        AMLog.d("Uploaded Successful : " + uploadResponse.toString());

        // getData is cast to String, so the response data must be the raw JSON text; parse errors
        // propagate as JSONException to onApiSuccess.
        String response = (String) uploadResponse.getData();
        CustomJsonObject responseObj = new CustomJsonObject(response);
        JSONArray jsonArray;
        jsonArray = responseObj.getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            String obj = jsonArray.getJSONObject(i).toString();

            CustomJsonObject resultObj = new CustomJsonObject(obj);
            boolean isUpdated = resultObj.getBoolean("answerUpdated");
            int sid = resultObj.getInt("sid");
            AMLog.d("SID : " + sid + " ANSWER_UPDATED : " + isUpdated);

            if (!isUpdated) {
                SvarModuleDatabaseHelper.incrementUploadAttempt(this, sid);
                SvarModuleDatabaseHelper.updateUploadStatus(getApplicationContext(), sid, 11);
                failedUploadList.add(uploadSvarQuestion);
            } else {
                SvarModuleDatabaseHelper.updateUploadStatus(getApplicationContext(), sid, 3);
                Intent uploadUpdateIntent = new Intent("action_upload_update");
                uploadUpdateIntent.putExtra("action_upload", "uploadSuccess");

                Bundle progressData = new Bundle();
                progressData.putDouble("EXTRA_SIZE_TO_BE_UPLOADED",totalFileSizeMB);

                if ("AUDIO".equals(uploadSvarQuestion.getQuestionRecordingType())) {
                    // countUploaded and totalUploadedFileSizeMB carry over between passes,
                    // matching the first-pass totalFileCount that retries keep.
                    countUploaded++;
                    double uploadProgress = countUploaded * 100 / totalFileCount;
                    // The lookup uses the same question object that getTotalSizeOfFiles stored for
                    // this pass's audio list.
                    totalUploadedFileSizeMB += fileMBSizeMap.get(uploadSvarQuestion);
                    progressData.putInt("EXTRA_UPLOADED_FILE_COUNT",countUploaded);
                    progressData.putDouble("EXTRA_PERCENT_COMPLETED",uploadProgress);
                    progressData.putDouble("EXTRA_SIZE_UPLOADED",totalUploadedFileSizeMB);
                    progressData.putInt("EXTRA_TOTAL_FILE_COUNT", totalFileCount);
                    uploadUpdateIntent.putExtra("EXTRA_BUNDLE_UPLOAD_UPDATE",progressData);

                    AMLog.d("Data uploaded: " +
                            "totalFileSizeMB: " + totalFileSizeMB + ", " +
                            "totalUploadedFileSizeMB : " + totalUploadedFileSizeMB + " ," +
                            "totalFileCount: " + totalFileCount + " ," +
                            "countUploaded: " + countUploaded);

                    AMLog.d("uploaded percent: " + uploadProgress);
                    notifyClient(uploadUpdateIntent);
                } else {
                    dtmfUploadCount++;
                    saveLog("1", "mcq answer uploaded with sid: " + uploadSvarQuestion.getQuestionID(), "dtmfUploadCount : " + dtmfUploadCount);
                }
            }
        }
    }

    /**
     * Logs the question in flight and adds it to failedUploadList; its database status is left
     * unchanged.
     */
    private void applyQuestionCorruptPolicy() {
        AMLog.i("upload failed for question : " + uploadSvarQuestion.toString());
        saveLog("4", "upload failed", "for question : " + uploadSvarQuestion.toString());
        failedUploadList.add(uploadSvarQuestion);
    }


    /**
     * For DTMF rows the selected answer is held in the filePath field, so it is sent as
     * answerSelected; moduleTimeLeft is always sent as 0.
     */
    private SvarUploadData makeDataTypeForDTMFType(SvarQuestionDetail svarQuestion) {
        SvarUploadData dtmfSvarData = new SvarUploadData();
        dtmfSvarData.setSid(svarQuestion.getQuestionID());
        dtmfSvarData.setQuestionNumber(String.valueOf(svarQuestion.getQuestionNumber()));
        dtmfSvarData.setTimeTaken(svarQuestion.getTimeTaken());
        dtmfSvarData.setDeliveryType(svarQuestion.getQuestionRecordingType());
        dtmfSvarData.setSubmitTime(String.valueOf(svarQuestion.getSubmitTime()));
        dtmfSvarData.setAnswerSelected(svarQuestion.getFilePath());
        dtmfSvarData.setModuleTimeLeft(0);

        return dtmfSvarData;
    }

    /**
     * Splits by recording type into a map whose AUDIO and DTMF keys are both present whenever a
     * map is returned; a null or empty list returns null. Rows of any other type are logged and
     * left out of the upload.
     */
    private HashMap<String, ArrayList<SvarQuestionDetail>> filterQuestions(ArrayList<SvarQuestionDetail> questionList) {

        HashMap<String, ArrayList<SvarQuestionDetail>> filteredMap = null;
        if (questionList != null && questionList.size() > 0) {
            filteredMap = new HashMap<>();

            ArrayList<SvarQuestionDetail> audioSvarList = new ArrayList<>();
            ArrayList<SvarQuestionDetail> dtmfSvarQuestions = new ArrayList<>();
            for (int i = 0; i < questionList.size(); i++) {
                SvarQuestionDetail svarQuestion = questionList.get(i);
                if ("AUDIO".equals(svarQuestion.getQuestionRecordingType())) {
                    audioSvarList.add(svarQuestion);
                } else if ("DTMF".equals(svarQuestion.getQuestionRecordingType())) {
                    dtmfSvarQuestions.add(svarQuestion);
                } else {
                    saveLog("4", "question recording type neither audio nor dtmf", "question can't be filtered");
                }
            }
            filteredMap.put("AUDIO", audioSvarList);
            filteredMap.put("DTMF", dtmfSvarQuestions);
        }

        return filteredMap;
    }

    /**
     * Sums the length of each existing file divided by 1024 and stores each value in a fresh
     * fileMBSizeMap, so a file of 2,097,152 bytes adds 2048.0. A path that resolves to null or to
     * a missing file is logged, lowers totalFileCount and sets the row to status 12, which
     * applyRetryUploadPolicy queries.
     */
    private double getTotalSizeOfFiles(ArrayList<SvarQuestionDetail> questionList) {
        fileMBSizeMap = new HashMap<>();
        double totSize = 0;
        for (int i = 0; i < questionList.size(); i++) {
            String filePath = questionList.get(i).getFilePath();
            File questionFile = CommonUtils.getFileByPath(filePath);
            if (questionFile != null) {
                if (questionFile.exists()) {
                    double size = (double) (questionFile.length()) / 1024;
                    fileMBSizeMap.put(questionList.get(i), size);
                    totSize += size;
                } else {
                    saveLog("1", "File doesn't exist", "question: " + String.valueOf(questionList.get(i)));
                    totalFileCount -= 1;
                    SvarModuleDatabaseHelper.updateUploadStatus(getApplicationContext(), questionList.get(i).getQuestionID(),
                            12);
                }
            } else {
                totalFileCount -= 1;
                String errorMsg = "File is null";
                saveLog("1", errorMsg, "question:sid: " + questionList.get(i).getQuestionID());
                SvarModuleDatabaseHelper.updateUploadStatus(getApplicationContext(), questionList.get(i).getQuestionID(),
                        12);
            }
        }

        AMLog.d("############# Total File Size ###########"+totSize);
        return totSize;
    }

    /**
     * Throws BaseTestAmcatException for a null params object before the parameter and header maps
     * are handed to ApiUtil.
     */
    public static void checkParamsForNull(FileApiParams params) throws BaseTestAmcatException {
        if (params == null) {
            throw new BaseTestAmcatException("ParamMap is null");
        }
        ApiUtil.checkParamsForNull(params.getParamMap());
        ApiUtil.checkParamsForNull(params.getHeaderMap());
    }


    /**
     * Uses sendBroadcastSync, so receivers run on this worker thread before it returns; after a
     * client cancel the broadcast is dropped, so no result reaches the client.
     */
    private void notifyClient(Intent intent){
        if (localBroadcastManager != null) {
            AMLog.d("Client notified: " + intent.getAction() +
                    "  ::: extra action:  " + intent.getStringExtra("action_upload"));
            if(!stopUploadViaClient())
                localBroadcastManager.sendBroadcastSync(intent);
            else
                AMLog.d(" Broadcast not sent ass upload was cancelled.");
        } else {
            AMLog.e(new Exception("localBroadcastManager is null"));
        }
    }

    /**
     * Each entry is tagged with the upload type and the amcat id of svarDetail.
     */
    private void saveLog(String priority, String logMessage, String extraMessage) {
        CommonUtils.saveLogIntoDB(getApplicationContext(), uploadType, logMessage, priority, extraMessage, true, svarDetail.getAmcatId());
    }

    @Override
    public void onDestroy() {
        AMLog.d(" QUITING UPLOAD SERVICE ");
        // Cleared so that the next start of the service can run an upload.
        isUploadIntentFired = false;
        if (svarDetail != null) {
            CommonUtils.saveLogIntoDB(getApplicationContext(), "Upload Service Destroying", "submitting logs ", "info", "", true, svarDetail.getAmcatId());
        }
        super.onDestroy();
    }

    /**
     * Loads the rows with status 1 into svarQuestionList and reports whether there is at least
     * one.
     */
    private boolean checkIsUploadable() {
        svarQuestionList = SvarModuleDatabaseHelper.getSvarUploadData(this, 1);
        if (svarQuestionList != null && svarQuestionList.size() > 0) {
            return true;
        } else {
            String logMessage = "Nothing to upload";
            String extraLog = "svarQuestionList : " + (svarQuestionList != null ? ("size is : " + svarQuestionList.size()) : " is Null");
            saveLog("1", logMessage, extraLog);
            return false;
        }
    }

    /**
     * Builds one POST to the svar upload URL with four form fields and signs it. The signature
     * covers the param map, URL and method, so every param must be added before createSignature
     * runs, since a field added later would not be covered. The token and signature are sent as
     * headers.
     */
    private FileApiParams createMultiPartRequestforString(String loginDomain, String amcatId, String moduleId, String svarData, String filePath) {
        ApiUrl apiUrl = new ApiUrl(this, loginDomain);
        // method 1 is POST
        FileApiParams params = new FileApiParams(1, apiUrl.getURL("URL_UPLOAD_SVAR_TEST_DATA"),filePath);
        params.addParamPair("amcatId", amcatId);
        params.addParamPair("moduleId", moduleId);
        params.addParamPair("svarData", svarData);
        params.addParamPair("doScoring", "0");

        String signature = ApiSignature.createSignature(authDetails.getApiToken(), authDetails.getApiSecretKey(), params.getParamMap(), apiUrl.getURL("URL_UPLOAD_SVAR_TEST_DATA"), Utility.getHttpMethodString(1));
        AMLog.d("Signature for svar data upload  : " + signature);

        params.addHeaderPair("X-Api-AuthToken", authDetails.getApiToken());
        params.addHeaderPair("X-Api-Signature", signature);

        return params;
    }

    /**
     * Its message is an ApiResponse string that handleApiFailure parses back to extract the server
     * message.
     */
    public class UploadAmcatException extends Exception {

        public UploadAmcatException(String message) {
            super(message);
        }
    }



}

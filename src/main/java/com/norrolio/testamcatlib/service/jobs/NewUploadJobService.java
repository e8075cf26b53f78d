/*
 * Uploads pending recorded test answers from a scheduled Android job, on a worker thread, to a
 * signed multipart endpoint. onStartJob hands the job parameters to UploadRunnable. UploadRunnable
 * resolves candidate and auth details from the job extras or the database, loads questions with
 * status 1, puts DTMF answers before audio files and sends them one per request. Each request's
 * result goes synchronously to a callback that records the status in the database and then sends
 * the next question, so a pass runs as a chain of nested calls on one thread that share the index,
 * counters and failed list. Progress, success and failure are broadcast locally, the chain stops
 * when the stored app status shows upload status 14, and foreground uploads repeat over left-over
 * questions for up to four extra rounds before jobFinished is called.
 */
package com.norrolio.testamcatlib.service.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.application.BaseApplication;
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
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * No upload work runs on the main thread, and each started job gets its own UploadRunnable, so
 * upload state belongs to one job run and is not shared across jobs.
 */
public class NewUploadJobService extends JobService {
    /**
     * These keys are read from the job's PersistableBundle extras. When the id pair or the token
     * pair is absent, startJob falls back to the values stored in the database.
     */
    public static final String MODULE_ID_KEY = "MODULE_ID_KEY";
    public static final String EXTRA_UPLOAD_TYPE = "EXTRA_UPLOAD_TYPE";
    public static final String AMCAT_ID_KEY = "AMCAT_ID_KEY";
    public static final String API_TOKEN_KEY = "API_TOKEN_KEY";
    public static final String API_SECRET_KEY = "API_SECRET_KEY";

    @Override
    public boolean onStartJob(JobParameters params) {
        // The upload runs on a new plain thread. Returning true tells the scheduler the job is
        // still running, so it stays active until UploadRunnable calls jobFinished.
        new Thread(new UploadRunnable(params)).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Only a log is saved here; the upload thread is not interrupted, and returning false asks
        // the scheduler not to reschedule the job.
        String log = "submitting logs ";
        CommonUtils.saveLogIntoDB(getApplicationContext(), "Upload Service Destroying", log, "info", "", true, params.getExtras().getString(AMCAT_ID_KEY));
        return false;
    }

    /**
     * Holds all state for one job run. Every field is touched only from the job's thread, because
     * runMultiPart hands each network result to the callback before it returns.
     */
    class UploadRunnable implements Runnable {
        private LocalBroadcastManager localBroadcastManager;
        private ApiCallBacks uploadApiCallbacks;
        private ArrayList<SvarQuestionDetail> svarQuestionList;
        private SvarQuestionDetail uploadSvarQuestion;
        /**
         * Position in completeList of the question being sent. It advances by one after every
         * success or failure and is reset to 0 for each retry round.
         */
        private int uploadIndex;
        private int dtmfUploadCount;
        /**
         * Sum, over the audio files that were found, of each file's length in bytes divided by
         * 1024; recomputed for each round.
         */
        private double totalFileSizeMB;
        private double totalUploadedFileSizeMB;
        /**
         * Number of audio files that the progress percentage is measured against.
         */
        private int totalFileCount;
        private int totalCountDtmfQuestions;
        /**
         * Audio uploads confirmed by the server over the whole job. It is not reset between
         * rounds, so the percentage keeps rising across retries.
         */
        private int countUploaded;
        /**
         * Retry rounds already started; applyRetryUploadPolicy compares it against
         * MAX_RETRY_COUNT.
         */
        private int retryCount;
        private static final String CHARSET = "UTF-8";
        /**
         * When true, reaching the end of completeList starts the retry policy instead of reporting
         * the final result.
         */
        private boolean isRetryRunning;
        private static final int MAX_RETRY_COUNT = 4;
        /**
         * Questions that failed in the current round only. initUpload clears it at the start of
         * each round, and handleAllAnswersUploaded reports failure when it is non-empty.
         */
        private ArrayList<SvarQuestionDetail> failedUploadList;
        private java.lang.String failureMessage;
        private ArrayList<SvarQuestionDetail> completeList;
        private java.lang.String uploadType;
        private SvarDetail svarDetail;
        private AuthDetails authDetails;
        private TestAppStatus testAppStatus;
        /**
         * Size per audio question, keyed by the same instances that go into completeList, so
         * handleUploadResponse can look up the size of the question just sent.
         */
        private HashMap<SvarQuestionDetail, Double> fileMBSizeMap;
        private JobParameters params;

        UploadRunnable(JobParameters params) {
            this.params = params;
            // Must run before startJob, since the callbacks, broadcast manager and failed list
            // created here are used by every later step of the upload.
            initializer();
        }

        @Override
        public void run() {
            startJob(params);
        }

        private void startJob(JobParameters params) {
            PersistableBundle bundle = params.getExtras();
            AMLog.d("intent received");
            // The upload proceeds only when this check passes; otherwise only a fatal log is
            // saved.
            if (TestUtil.checkForNullObject("upload intent is null", bundle)) {
                uploadType = bundle.getString(EXTRA_UPLOAD_TYPE);
                AMLog.d("upload type : " + uploadType);
                // get amcatId and moduleId
                String amcatId = bundle.getString(AMCAT_ID_KEY);
                // -1 marks a missing module id. A missing module id or a null amcat id makes the
                // job load the detail saved in the database instead.
                int moduleId = bundle.getInt(MODULE_ID_KEY, -1);

                if (amcatId == null || moduleId == -1) {
                    CommonUtils.saveLogBeforeFetchingUserDetails(BaseApplication.getApplication(), "Class: " + this.getClass().getSimpleName(), " method name: " + (this.getClass().getEnclosingMethod() == null ? this.getClass().getName() : this.getClass().getEnclosingMethod().getName()), "", true, "");
                    svarDetail = UserDatabaseHelper.fetchSvarDetailDB(BaseApplication.getApplication());
                } else {
                    svarDetail = new SvarDetail();
                    svarDetail.setAmcatId(amcatId);
                    svarDetail.setModuleId(moduleId);
                }
                String apiToken = bundle.getString(API_TOKEN_KEY);
                String apiSecretKey = bundle.getString(API_SECRET_KEY);

                // Token and secret are used only when both come from the extras; if either is
                // missing, the pair is read from the database.
                if (apiToken != null && apiSecretKey != null) {
                    authDetails = new AuthDetails(apiToken, apiSecretKey);
                } else {
                    authDetails = UserDatabaseHelper.fetchAuthDetailDB(BaseApplication.getApplication());
                }
                // Read from preferences because it supplies the login domain for the upload URL
                // and the upload status that is checked for cancellation.
                testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
                // No upload step runs unless all three values are present.
                if (svarDetail != null && authDetails != null && testAppStatus != null) {
                    AMLog.d("null check passed for svardetail, authdetail, testappstatus");
                    if (checkIsUploadable()) {
                        // uploadIndex is still 0 here, so the pass starts at the first question.
                        // For a foreground upload, the retry rounds start from the end of the
                        // first pass, before any final result is sent.
                        isRetryRunning = Upload.FOREGROUND_UPLOAD.equals(uploadType);
                        initUpload(svarQuestionList, false);
                    } else {
                        AMLog.d("we have nothing left to upload");
                        AMLog.d("handleAllAnswersUploaded : 3");
                        handleAllAnswersUploaded();
                    }
                }
            } else {
                saveLog("fatal", "upload intent is null", "upload intent was null service start was initiated");
            }
        }

        /**
         * Loads the status-1 questions into svarQuestionList as a side effect, and startJob then
         * uploads that list. A null or empty result is logged and returns false.
         */
        private boolean checkIsUploadable() {
            // status 1: pending for upload
            svarQuestionList = SvarModuleDatabaseHelper.getSvarUploadData(BaseApplication.getApplication(), 1);

            if (svarQuestionList == null || !(svarQuestionList.size() > 0)) {
                saveLog("1", "Nothing to upload", "svarQuestionList : " + (svarQuestionList != null ? "size is : " + svarQuestionList.size() : " is Null"));
                return false;
            }
            return true;
        }


        /**
         * Each member is created only while it is still null, so a second call keeps the existing
         * instances.
         */
        private void initializer() {
            if (localBroadcastManager == null) {
                localBroadcastManager = LocalBroadcastManager.getInstance(BaseApplication.getApplication());
            }
            if (failedUploadList == null) {
                failedUploadList = new ArrayList<>();
            }
            if (uploadApiCallbacks == null) {
                uploadApiCallbacks = new ApiCallBacks() {

                    @Override
                    public void onApiError(Exception exception) {
                        // Delegates to the outer runnable's handler. That handler records the
                        // failure, then moves on to the next question, or ends the job when
                        // offline.
                        NewUploadJobService.UploadRunnable.this.handleApiFailure(exception);
                    }

                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {
                        AMLog.d(apiResponse.toString());
                        try {
                            // The index advances only after the response has been recorded, and
                            // the next upload then starts from inside this callback. A JSON error
                            // in the response goes down the failure path, which advances the index
                            // itself.
                            handleUploadResponse(apiResponse);
                            uploadIndex += 1;
                            uploadSvarQuestionOnServer(uploadIndex);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onApiError(e);
                        }
                    }
                };
            }
        }

        /**
         * The error message is parsed back out of the exception text; for failures from
         * runMultiPart that text comes from an ApiResponse. When parsing throws, only the
         * exception is logged and the earlier failure message stays.
         */
        private void handleApiFailure(Exception exception) {
            String responses = exception.getMessage();
            try {
                ApiResponse response = ApiResponse.getInstanceAfterParse(responses);
                String errorMessage = response.getMessage();
                setFailureMessage(errorMessage);
                AMLog.e("!!!! API ERROR MESSAGE : " + errorMessage);
            } catch (JSONException | BaseTestAmcatException e) {
                e.printStackTrace();
                AMLog.e(exception);
            }
            // This step leaves the question's database status as it was, so a question that is
            // still pending is picked up again by a retry round.
            applyQuestionCorruptPolicy();
            // With a connection, the pass continues with the next question despite the failure.
            // Without one, a failure broadcast is sent and the job ends without rescheduling.
            if (Utility.isConnectingToInternet(getApplicationContext())) {
                uploadSvarQuestionOnServer(++uploadIndex);
            } else {
                notifyClient(getFailedIntent());
                AMLog.e(new Exception("Internet not available"));
                jobFinished(params, false);
                AMLog.d("jobFinished handleApiFailure() called with: exception = [" + exception.getMessage() + "]");
            }
        }

        /**
         * Logs the question that was being sent and adds it to failedUploadList;
         * uploadSvarQuestionOnServer sets uploadSvarQuestion before each request.
         */
        private void applyQuestionCorruptPolicy() {
            AMLog.i("upload failed for question : " + uploadSvarQuestion.toString());
            saveLog("4", "upload failed", "for question : " + uploadSvarQuestion.toString());
            failedUploadList.add(uploadSvarQuestion);
        }

        /**
         * Tags every saved log with the current upload type and svarDetail's amcat id.
         */
        private void saveLog(String slvl, String title, String details) {
            CommonUtils.saveLogIntoDB(getApplicationContext(), uploadType, title, slvl, details, true, svarDetail.getAmcatId());
        }

        /**
         * Sends the question at uploadIndex. Once the index passes the end of completeList, it
         * either starts the retry policy or reports the final result. The parameter shadows the
         * field of the same name; callers pass the field's current value.
         */
        private void uploadSvarQuestionOnServer(int uploadIndex) {
            // Checked before every question, so upload status 14 stops the chain at the next
            // question, finishing the job without any broadcast.
            if (!stopUploadViaClient()) {
                jobFinished(params, false);
                AMLog.e(new Exception(" UPLOAD CANCELLED VIA CLIENT"));
                return;
            }
            int completeCount = completeList.size();
            if (uploadIndex < completeCount) {
                uploadSvarQuestion = completeList.get(uploadIndex);
                String questionType = uploadSvarQuestion.getQuestionRecordingType();
                // Audio answers go as a file part with an empty svarData field; every other type
                // is sent as JSON in svarData, with no file.
                if ("AUDIO".equals(questionType)) {

                    FileApiParams fileApiParams = createMultiPartRequestforString(testAppStatus.getLoginDomain(),
                            svarDetail.getAmcatId(), String.valueOf(svarDetail.getModuleId()),
                            "", uploadSvarQuestion.getFilePath());
                    runMultiPart(fileApiParams, uploadApiCallbacks);

                } else {
                    SvarUploadData svarUploadData = makeDataTypeForDTMFType(uploadSvarQuestion);
                    // The answer is wrapped in a one-element list, so each request carries exactly
                    // one DTMF answer as a JSON array with a single object.
                    ArrayList<SvarUploadData> svarUploadList = new ArrayList<>();
                    svarUploadList.add(svarUploadData);

                    String svarDataJson = new Gson().toJson(svarUploadList);
                    AMLog.d("svar dtmf answer list json : " + svarDataJson);
                    FileApiParams fileApiParamsDTMF = createMultiPartRequestforString(testAppStatus.getLoginDomain(), svarDetail.getAmcatId(),
                            String.valueOf(svarDetail.getModuleId()), svarDataJson, null);
                    runMultiPart(fileApiParamsDTMF, uploadApiCallbacks);
                }
            } else {
                AMLog.e("uploadIndex equal to or greater than completeCount. UploadIndex :  " + uploadIndex + " :: CompleteCount: " + completeCount);
                // Only foreground uploads reach the retry policy here; background and retry-type
                // uploads end after one pass.
                if (isRetryRunning)
                    applyRetryUploadPolicy();
                else {
                    AMLog.d("handleAllAnswersUploaded : 2");
                    handleAllAnswersUploaded();
                }
            }
        }

        // returns false when the client has cancelled the upload (upload status 14)
        private boolean stopUploadViaClient() {
            // Also refreshes the testAppStatus field, so later requests use the latest stored
            // login domain.
            testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
            if (testAppStatus == null || testAppStatus.getUploadStatus() != 14) {
                AMLog.d("stopUploadViaClient : true");
                return true;
            }
            AMLog.d("stopUploadViaClient : false");
            return false;
        }

        /**
         * Builds the signed request, always with doScoring "0". The signature covers the parameter
         * map as it stands at this point, the upload URL and the method string for method 1, so a
         * parameter added after signing would not be covered by it.
         */
        private FileApiParams createMultiPartRequestforString(String domain, String amcatId, String moduleId, String svarData, String filePath) {

            ApiUrl apiUrl = new ApiUrl(BaseApplication.getApplication(), domain);
            String apiUrlString = apiUrl.getURL("URL_UPLOAD_SVAR_TEST_DATA");
            FileApiParams fileApiParams = new FileApiParams(1, apiUrlString, filePath);

            fileApiParams.addParamPair("amcatId", amcatId);
            fileApiParams.addParamPair("moduleId", moduleId);
            fileApiParams.addParamPair("svarData", svarData);
            fileApiParams.addParamPair("doScoring", "0");

            String signature = ApiSignature.createSignature(authDetails.getApiToken(), authDetails.getApiSecretKey(),
                    fileApiParams.getParamMap(), apiUrl.getURL("URL_UPLOAD_SVAR_TEST_DATA"), Utility.getHttpMethodString(1));
            AMLog.d("Signature for svar data upload  : " + signature);
            // Token and signature are sent as headers; runMultiPart passes the header map to
            // MultipartRequestBuilder.
            fileApiParams.addHeaderPair("X-Api-AuthToken", authDetails.getApiToken());
            fileApiParams.addHeaderPair("X-Api-Signature", signature);
            return fileApiParams;
        }

        /**
         * Performs one blocking request and ends by calling exactly one callback. Local errors map
         * to codes: 1500 for socket errors or no connection, 1501 for client cancellation, 1502
         * for a BaseTestAmcatException such as from the null check, 1503 for other I/O errors and
         * 1504 when no response was produced. Only code 200 counts as success.
         */
        private void runMultiPart(FileApiParams fileApiParams, ApiCallBacks apiCallbacks) {
            String charset = CHARSET;
            ApiResponse response = null;
            if (Utility.isConnectingToInternet(getApplicationContext())) {
                try {
                    // use MultipartRequestBuilder for creating request
                    checkParamsForNull(fileApiParams);
                    MultipartRequestBuilder multipart = new MultipartRequestBuilder(fileApiParams.getUrl(),
                            charset, fileApiParams.getHeaderMap(), BaseApplication.getApplication());

                    // add form field
                    for (Object o : fileApiParams.getParamMap().keySet()) {
                        String key = (String) o;
                        String value = (String) fileApiParams.getParamMap().get(key);
                        multipart.addFormField(key, value);
                    }

                    // adding audio file in multipart if it exists
                    if (fileApiParams.getAudioFiles() != null) {
                        AMLog.d("params file : " + fileApiParams.getAudioFiles());
                        File file = CommonUtils.getFileByPath(fileApiParams.getAudioFiles());
                        if (file != null) {
                            multipart.addFilePart("svarFiles[]", file);
                        }
                    }

                    // Cancellation is checked again just before sending, so a status change made
                    // while the request was being built still stops it. The job is then finished
                    // here, and the error callback still runs from finally.
                    boolean noUpload = !stopUploadViaClient();
                    if (noUpload) {
                        response = new ApiResponse("exception",
                                1501,
                                CommonUtils.findString("something_went_wrong",
                                        R.string.something_went_wrong), CommonUtils.findString("something_went_wrong",
                                R.string.something_went_wrong));
                        jobFinished(params, false);
                    } else {
                        response = multipart.finish();
                    }
                } catch (SocketException | SocketTimeoutException e) {
                    response = new ApiResponse("exception",
                            1500,
                            e, CommonUtils.findString("internetUnavailable",
                            R.string.internetUnavailable));
                    AMLog.e(e);
                } catch (IOException e) {
                    AMLog.e(e);
                    response = new ApiResponse("exception",
                            1503,
                            e, CommonUtils.findString("something_went_wrong",
                            R.string.something_went_wrong));

                } catch (BaseTestAmcatException e) {
                    e.printStackTrace();
                    AMLog.e(e);
                    response = new ApiResponse("exception",
                            1502,
                            "Response is null for multipart upload",
                            CommonUtils.findString("something_went_wrong",
                                    R.string.something_went_wrong));
                } finally {
                    if (response != null) {
                        if (200 == response.getCode()) {
                            apiCallbacks.onApiSuccess(response);
                        } else {
                            apiCallbacks.onApiError(new UploadAmcatException(response.toString()));
                        }
                    } else {
                        // A null response means no branch above produced one; it is still reported
                        // as error 1504 so that the failure handling moves the chain on.
                        response = new ApiResponse("exception",
                                1504,
                                "Response is null for multipart upload",
                                CommonUtils.findString("something_went_wrong",
                                        R.string.something_went_wrong));
                        apiCallbacks.onApiError(new UploadAmcatException(response.toString()));
                    }
                }
            } else {
                response = new ApiResponse("exception",
                        1500,
                        CommonUtils.findString("internetUnavailable",
                                R.string.internetUnavailable), CommonUtils.findString("internetUnavailable",
                        R.string.internetUnavailable));
                // The error callback runs first, and its failure handling sees no connection and
                // broadcasts the failure; jobFinished is then called here.
                apiCallbacks.onApiError(new BaseTestAmcatException(response.toString()));
                jobFinished(params, false);
            }
        }

        /**
         * Maps a stored answer to the upload model. The answer sent is the value kept in the
         * question's file path field, and module time left is always 0.
         */
        private SvarUploadData makeDataTypeForDTMFType(SvarQuestionDetail svarQuestionDetail) {
            SvarUploadData uploadData = new SvarUploadData();
            uploadData.setSid(svarQuestionDetail.getQuestionID());
            uploadData.setQuestionNumber(String.valueOf(svarQuestionDetail.getQuestionNumber()));
            uploadData.setTimeTaken(svarQuestionDetail.getTimeTaken());
            uploadData.setDeliveryType(svarQuestionDetail.getQuestionRecordingType());
            uploadData.setSubmitTime(String.valueOf(svarQuestionDetail.getSubmitTime()));
            uploadData.setAnswerSelected(svarQuestionDetail.getFilePath());
            uploadData.setModuleTimeLeft(0);

            return uploadData;
        }

        /**
         * Runs when a foreground pass ends. It collects questions with status 13, 1 and 12, in
         * that order, and then starts another round over them, reports the result, or gives up.
         * With MAX_RETRY_COUNT at 4 there are at most four retry rounds, and the call that finds
         * retryCount at 4 with questions left broadcasts failure. Questions set to status 11 by a
         * server refusal are not collected, so they are not sent again.
         */
        private void applyRetryUploadPolicy() {
            AMLog.d("Retry count  " + retryCount);
            // status 13: corrupted file, 1: pending for upload, 12: file deleted
            ArrayList<SvarQuestionDetail> corruptedUploadList = SvarModuleDatabaseHelper.getSvarUploadData(BaseApplication.getApplication(), 13);
            ArrayList<SvarQuestionDetail> pendingUploadList = SvarModuleDatabaseHelper.getSvarUploadData(BaseApplication.getApplication(), 1);
            ArrayList<SvarQuestionDetail> deletedFileUploadList = SvarModuleDatabaseHelper.getSvarUploadData(BaseApplication.getApplication(), 12);
            ArrayList<SvarQuestionDetail> list = new ArrayList<>();
            if (corruptedUploadList != null && corruptedUploadList.size() > 0) {
                AMLog.d("corrupted file size: " + corruptedUploadList.size());
                list.addAll(corruptedUploadList);
            }
            if (pendingUploadList != null && pendingUploadList.size() > 0) {
                AMLog.d("pending file size: " + pendingUploadList.size());
                list.addAll(pendingUploadList);
            }
            if (deletedFileUploadList != null && deletedFileUploadList.size() > 0) {
                AMLog.d("deleted file size: " + deletedFileUploadList.size());
                list.addAll(deletedFileUploadList);
            }
            if (retryCount < MAX_RETRY_COUNT) {
                retryCount += 1;
                if (list.size() > 0) {
                    // Needed because initUpload sends from the current uploadIndex, which by now
                    // is past the end of the old list.
                    uploadIndex = 0;
                    isRetryRunning = true;
                    initUpload(list, true);
                } else {
                    isRetryRunning = false;
                    AMLog.d("handleAllAnswersUploaded : 4");
                    handleAllAnswersUploaded();
                }
            } else if (list.size() > 0) {
                AMLog.d(" !!! Stop upload !!! operation after " + retryCount + " attempts, questions remaining to upload: " + list.size());
                saveLog("1", "Stop upload operation after " + retryCount + " attempts", "");
                notifyClient(getFailedIntent());
                // When questions are still left after the last retry round, the job is finished
                // without going through handleAllAnswersUploaded.
                jobFinished(params, false);
            } else {
                AMLog.d(" Retry Question list Size : " + list.size());
                isRetryRunning = false;
                AMLog.d("handleAllAnswersUploaded : 5");
                handleAllAnswersUploaded();
            }
        }

        /**
         * Carries the last server error message parsed in handleApiFailure, or the default text
         * when there is none.
         */
        private Intent getFailedIntent() {
            Intent failed = new Intent("action_upload_update");
            failed.putExtra("action_upload", "uploadFailed");
            failed.putExtra("message", getFailureMessage());
            return failed;
        }

        /**
         * Expects the response data to be a JSON string whose data array holds objects with sid
         * and answerUpdated. A refused answer has its attempt count raised and its status set to
         * 11; an accepted one gets status 3. The database is updated by sid, but progress and
         * failedUploadList use uploadSvarQuestion, the question just sent.
         */
        private void handleUploadResponse(ApiResponse apiResponse) throws JSONException {
            AMLog.d("Uploaded Successful : " + apiResponse.toString());
            String answerList = (String) apiResponse.getData();
            CustomJsonObject object = new CustomJsonObject(answerList);
            JSONArray array = object.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                String obj = array.getJSONObject(i).toString();
                CustomJsonObject jsonObject = new CustomJsonObject(obj);
                boolean answerUpdated = jsonObject.getBoolean("answerUpdated");
                int sid = jsonObject.getInt("sid");

                AMLog.d("SID : " + sid + " ANSWER_UPDATED : " + answerUpdated);

                if (!answerUpdated) {
                    SvarModuleDatabaseHelper.incrementUploadAttempt(BaseApplication.getApplication(), sid);
                    SvarModuleDatabaseHelper.updateUploadStatus(getApplicationContext(), sid, 11);
                    failedUploadList.add(uploadSvarQuestion);
                } else {
                    Bundle bundle = new Bundle();
                    SvarModuleDatabaseHelper.updateUploadStatus(getApplicationContext(), sid, 3);
                    Intent success = new Intent("action_upload_update");
                    success.putExtra("action_upload", "uploadSuccess");

                    bundle.putDouble("EXTRA_SIZE_TO_BE_UPLOADED", totalFileSizeMB);
                    if ("AUDIO".equals(uploadSvarQuestion.getQuestionRecordingType())) {
                        // Computed in integer arithmetic before widening to double, e.g.
                        // countUploaded 1 of totalFileCount 3 gives 100 / 3 = 33, stored as 33.0.
                        double percentComplete = ++countUploaded * 100 / totalFileCount;
                        // Looks the size up by the same instance that was put into fileMBSizeMap
                        // for this round.
                        totalUploadedFileSizeMB += fileMBSizeMap.get(uploadSvarQuestion);
                        bundle.putInt("EXTRA_UPLOADED_FILE_COUNT", countUploaded);
                        bundle.putDouble("EXTRA_PERCENT_COMPLETED", percentComplete);
                        bundle.putDouble("EXTRA_SIZE_UPLOADED", totalUploadedFileSizeMB);
                        bundle.putInt("EXTRA_TOTAL_FILE_COUNT", totalFileCount);
                        success.putExtra("EXTRA_BUNDLE_UPLOAD_UPDATE", bundle);
                        AMLog.d("Data uploaded: totalFileSizeMB: " + totalFileSizeMB + ", totalUploadedFileSizeMB : " + totalUploadedFileSizeMB + " ,totalFileCount: " + totalFileCount + " ,countUploaded: " + countUploaded);
                        AMLog.d("uploaded percent: " + percentComplete);
                        notifyClient(success);
                    } else {
                        // DTMF successes are only counted and logged; they send no progress
                        // broadcast.
                        dtmfUploadCount++;
                        saveLog("1", "mcq answer uploaded with sid: " + uploadSvarQuestion.getQuestionID(), "dtmfUploadCount : " + dtmfUploadCount);
                    }
                }
            }
        }

        /**
         * Broadcasts synchronously to local receivers on this thread, but only while the upload is
         * not cancelled; a cancelled upload sends nothing to the client.
         */
        private void notifyClient(Intent intent) {
            if (localBroadcastManager == null) {
                AMLog.e(new Exception("localBroadcastManager is null"));
            } else {
                AMLog.d("Client notified: " + intent.getAction() + "  ::: extra action:  " + intent.getStringExtra("action_upload"));
                if (stopUploadViaClient()) {
                    localBroadcastManager.sendBroadcastSync(intent);
                } else {
                    AMLog.d(" Broadcast not sent as upload was cancelled.");
                }
            }
        }

        /**
         * Splits questions into AUDIO and DTMF lists; any other type is logged and left out of
         * both. Returns null for a null or empty list, in which case initUpload does nothing.
         */
        private HashMap<String, ArrayList<SvarQuestionDetail>> filterQuestions(ArrayList<SvarQuestionDetail> questionDetails) {
            HashMap<String, ArrayList<SvarQuestionDetail>> hashMap = null;
            if (questionDetails != null && questionDetails.size() > 0) {
                hashMap = new HashMap<>();
                ArrayList<SvarQuestionDetail> audioList = new ArrayList<>();
                ArrayList<SvarQuestionDetail> dtmfList = new ArrayList<>();
                for (int i = 0; i < questionDetails.size(); i++) {
                    SvarQuestionDetail detail = questionDetails.get(i);
                    if ("AUDIO".equals(detail.getQuestionRecordingType())) {
                        audioList.add(detail);
                    } else if ("DTMF".equals(detail.getQuestionRecordingType())) {
                        dtmfList.add(detail);
                    } else {
                        saveLog("4", "question recording type neither audio nor dtmf", "question can't be filtered");
                    }
                }
                hashMap.put("AUDIO", audioList);
                hashMap.put("DTMF", dtmfList);
            }

            return hashMap;
        }

        /**
         * Also rebuilds fileMBSizeMap for the given list. Each size is the file length in bytes
         * divided by 1024, e.g. a 2,048,000-byte file gives 2000.0. A missing or unresolved file
         * gets status 12 and decrements totalFileCount, but initUpload reassigns totalFileCount
         * afterwards, so those decrements do not last.
         */
        private double getTotalSizeOfFiles(ArrayList<SvarQuestionDetail> audioList) {
            double totalAudioAnswerSize = 0;
            fileMBSizeMap = new HashMap<>();

            for (int i = 0; i < audioList.size(); i++) {
                File file = CommonUtils.getFileByPath(audioList.get(i).getFilePath());
                if (file != null) {
                    if (file.exists()) {
                        double sizeMB = file.length() / 1024.0;
                        fileMBSizeMap.put(audioList.get(i), sizeMB);
                        totalAudioAnswerSize += sizeMB;
                    } else {
                        saveLog("1", "File doesn't exist", "question: " + String.valueOf(audioList.get(i)));
                        totalFileCount = totalFileCount - 1;
                        SvarModuleDatabaseHelper.updateUploadStatus(getApplicationContext(), audioList.get(i).getQuestionID(), 12);
                    }
                } else {
                    totalFileCount = totalFileCount - 1;
                    saveLog("1", "File is null", "question:sid: " + audioList.get(i).getQuestionID());
                    SvarModuleDatabaseHelper.updateUploadStatus(getApplicationContext(), audioList.get(i).getQuestionID(), 12);
                }
            }
            AMLog.d("############# Total File Size ###########" + totalAudioAnswerSize);
            return totalAudioAnswerSize;
        }


        /**
         * Starts one round. It clears the previous round's failures, splits the list, sizes the
         * audio files and builds completeList with every DTMF answer before every audio answer. It
         * sends the start broadcast on the first pass only, then sends the question at
         * uploadIndex.
         */
        private void initUpload(ArrayList<SvarQuestionDetail> list, boolean isOnRetry) {
            failedUploadList.clear();
            HashMap<String, ArrayList<SvarQuestionDetail>> hashMap = filterQuestions(list);
            if (hashMap != null) {
                ArrayList<SvarQuestionDetail> audioList = new ArrayList<>(hashMap.get("AUDIO"));
                ArrayList<SvarQuestionDetail> dtmfList = new ArrayList<>(hashMap.get("DTMF"));
                // Captured before getTotalSizeOfFiles can decrement totalFileCount, so a retry
                // keeps the first pass value.
                int previousFileCount = totalFileCount;
                double totalAudioAnswerSize = getTotalSizeOfFiles(audioList);
                int totalAudioFileCount = audioList.size();
                int totalDtmfAnswerCount = dtmfList.size();
                saveLog("1", ("totalAudioAnswerSize to be uploaded: " + totalAudioAnswerSize) + ("    total audio answers to be uploaded: " + totalAudioFileCount) + ("    total Dtmf answers to be uploaded: " + totalDtmfAnswerCount), "");
                if (totalDtmfAnswerCount > 0 || totalAudioFileCount > 0) {
                    completeList = new ArrayList<>();
                    totalCountDtmfQuestions = dtmfList.size();

                    completeList.addAll(dtmfList);
                    completeList.addAll(audioList);
                    // The second sizing call rebuilds fileMBSizeMap over the same instances, so
                    // each missing file is logged and marked with status 12 a second time.
                    totalFileSizeMB = getTotalSizeOfFiles(audioList);
                    // totalFileCount counts only the files that were found. A retry keeps the
                    // first pass total, so progress is always measured against the same count.
                    totalFileCount = isOnRetry ? previousFileCount : fileMBSizeMap.size();
                    saveLog("1", "totalCountDtmfQuestions: " + totalCountDtmfQuestions + " , totalAudioFileCount: " + totalFileCount + " , totalAudioFileSizeMB: " + totalFileSizeMB, "");
                    if (!isOnRetry) {
                        Intent upload = new Intent("action_upload_update");
                        upload.putExtra("action_upload", "uploadStart");
                        Bundle bundle = new Bundle();
                        // The start broadcast puts the total size under EXTRA_SIZE_UPLOADED, the
                        // same key the progress broadcasts use for the amount sent so far.
                        bundle.putDouble("EXTRA_SIZE_UPLOADED", totalFileSizeMB);
                        bundle.putInt("EXTRA_TOTAL_FILE_COUNT", totalFileCount);
                        upload.putExtra("EXTRA_BUNDLE_START_UPLOAD", bundle);
                        saveLog("1", "Total File size: " + totalFileSizeMB + " :;: " + "Total file count: " + totalFileCount, "");
                        notifyClient(upload);
                    }
                    uploadSvarQuestionOnServer(uploadIndex);
                } else {
                    AMLog.d("handleAllAnswersUploaded : 1");
                    // Reached when the list held only questions of other types, so the round ends
                    // at once and the result is reported.
                    handleAllAnswersUploaded();
                }
            }
        }

        /**
         * Falls back to the localized generic error text and stores it, so later calls return the
         * same text until setFailureMessage replaces it.
         */
        private java.lang.String getFailureMessage() {
            if (failureMessage == null || failureMessage.length() <= 0) {
                failureMessage = CommonUtils.findString("something_went_wrong", R.string.something_went_wrong);
            }

            return failureMessage;
        }

        void setFailureMessage(java.lang.String failureMessage) {
            this.failureMessage = failureMessage;
        }

        /**
         * Reports failure if the last round left anything in failedUploadList, and otherwise
         * reports that all answers were uploaded. Either way the job is finished without
         * rescheduling, even when a cancelled upload suppresses the broadcast.
         */
        private void handleAllAnswersUploaded() {
            if (failedUploadList.size() > 0) {
                AMLog.d("failedUploadList Size is : " + failedUploadList.size());
                Intent failed = new Intent("action_upload_update");
                failed.putExtra("action_upload", "uploadFailed");
                failed.putExtra("message", getFailureMessage());
                saveLog("1", "Upload failed ,  remianing questions: " + failedUploadList.size(), "");
                notifyClient(failed);
            } else {
                Intent allFileUploaded = new Intent("action_upload_update");
                allFileUploaded.putExtra("action_upload", "allFileUploaded");
                AMLog.d("Hurray all answers uploaded");
                notifyClient(allFileUploaded);
            }
            jobFinished(params, false);
            AMLog.d("jobFinished handleAllAnswersUploaded() called");
        }

        /**
         * Any null found here becomes a BaseTestAmcatException, which runMultiPart maps to code
         * 1502.
         */
        void checkParamsForNull(FileApiParams fileApiParams) throws BaseTestAmcatException {
            if (fileApiParams == null) {
                throw new BaseTestAmcatException("ParamMap is null");
            }
            ApiUtil.checkParamsForNull(fileApiParams.getParamMap());
            ApiUtil.checkParamsForNull(fileApiParams.getHeaderMap());
        }
    }

    /**
     * Carries an ApiResponse's text from runMultiPart to onApiError, where handleApiFailure parses
     * it back.
     */
    public class UploadAmcatException extends Exception {

        UploadAmcatException(java.lang.String msg) {
            super(msg);
        }
    }

    /**
     * Values expected under EXTRA_UPLOAD_TYPE. With source retention the annotation itself is not
     * kept after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Upload {
        String BACKGROUND_UPLOAD = "BACKGROUND_UPLOAD";
        String FOREGROUND_UPLOAD = "FOREGROUND_UPLOAD";
        String FOREGROUND_RETRY_UPLOAD = "FOREGROUND_RETRY_UPLOAD";
    }
}

package com.norrolio.testamcatlib.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.SvarModuleDatabaseHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.model.SvarQuestionDetail;
import com.norrolio.testamcatlib.model.SvarUploadData;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.FileRequestParams;
import com.norrolio.testamcatlib.network.MultipartRequestHandler;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.PrefUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @Description To upload audio and DTMF files, this service is responsible for
 * combining audio and dtmf details from database. This service is
 * creating it's own local broadcast to send update/status regarding
 * uploading service.
 *
 */
public class UploadAudioServiceWithMultipart extends IntentService {

    private SvarDetail svarDetail;
    private AuthDetails authDetails;
    private TestAppStatus testAppStatus;

    /**
     * This class contains logic for local Broadcast.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Main data list which will be uploaded on API, It will have data for both
     * Audio & dtmf type
     */
    private ArrayList<SvarUploadData> jsonDataList;

    /**
     * This list will help to keep track of the list that remains to be
     * uploaded. It will fetch those file which are pending to upload.
     */
    private ArrayList<SvarQuestionDetail> svarDataArrayList;

    /**
     * Recording files collected for the next upload.
     * -- recording file name and its file path
     */
    private HashMap<String, String> fileList;

    /**
     * This list will store data of each question and it's associated file size.
     * -- SID and respective file size of recording
     */
    private HashMap<Integer, Double> recordingFileSizeMap;

    /**
     * This index value will keep track of the a question file is uploading
     * after upload process is completed.
     */
    private int index;

    private double recordedFileSize;

    private String TAG = this.getClass().getName();

    /**
     * This constructor will help to initialise java object of this class and
     * it's member.
     */
    public UploadAudioServiceWithMultipart() {
        super("UploadAudioServiceWithMultipart");
        jsonDataList = new ArrayList<>();
        fileList = new HashMap<>();
        recordingFileSizeMap = new HashMap<>();
    }

    /**
     * Use this method to start upload of files
     *
     * @param context meant to start service
     */
    public static void startUploadService(Context context, SvarDetail svarDetail, AuthDetails authDetails) {
        Intent intent = new Intent(context, UploadAudioServiceWithMultipart.class);
        intent.putExtra("extra_svar_detail", svarDetail);
        intent.putExtra("extra_auth_detail", authDetails);
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Each extra falls back to the copy stored in the database when the intent does not
            // carry it.
            svarDetail = intent.getParcelableExtra("extra_svar_detail");
            if (svarDetail == null) {
                CommonUtils.saveLogBeforeFetchingUserDetails(this, "Class: " + this.getClass().getSimpleName(), " method name: " + (this.getClass().getEnclosingMethod() == null ? this.getClass().getName() : this.getClass().getEnclosingMethod().getName()), "", true, "");
                svarDetail = UserDatabaseHelper.fetchSvarDetailDB(this);
            }
            authDetails = intent.getParcelableExtra("extra_auth_detail");
            if (authDetails == null) {
                authDetails = UserDatabaseHelper.fetchAuthDetailDB(this);
            }

            String statusJson = PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS);
            testAppStatus = TestAppStatus.fromJson(statusJson);
            // fetching pending upload details from database
            getDataFromDatabase();
        }
    }

    /**
     * Initialising the Local Broadcast Manager.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * This method will fetch all pending status file details
     */
    public void getDataFromDatabase() {

        // Status 1 rows are the pending uploads. The start broadcast reports their count and total
        // size before any batching begins.
        svarDataArrayList = SvarModuleDatabaseHelper.getSvarUploadData(this, 1);

        if (svarDataArrayList != null && svarDataArrayList.size() > 0) {

            AMLog.d("Total Pending file list size : " + svarDataArrayList.size());
            // sending intent to update current status on screen
            localBroadcastManager.sendBroadcastSync(makeUploadStartIntent(svarDataArrayList.size(), getTotalSizeOfFiles()));
            createUploadingRequestAndHandleFlow();

        } else {
            //sending broadcast saying that all file are successfully uploaded
            localBroadcastManager.sendBroadcastSync(makeAllUploadSuccessfullyCompletedIntent());
            stopSelf();
        }
    }

    /**
     * this method will handle the flow of uploading file and getting data from
     * remaining details from the list. In this method we have used recursive
     * calling to handle the flow
     */
    private void createUploadingRequestAndHandleFlow() {

        // Each pass either adds one question to the batch or marks it, then moves on to the next
        // index. When the index passes the end of the list, the batch is sent and the database is
        // queried again, so a new batch starts only after the previous response has come back.
        if (index < svarDataArrayList.size()) {

            SvarQuestionDetail details = svarDataArrayList.get(index);

            if (details != null) {

                //Checking attempt that file is uploading is less than 5, otherwise update status as corrupted
                if (SvarModuleDatabaseHelper.getUploadAttemptCount(this, details.getQuestionID()) < 5) {
                    AMLog.d("Failed Counting is less than 5");

                    // checking Recording type & perform respective action
                    if ("DTMF".equals(details.getQuestionRecordingType())) {
                        handleDTMFType(details);
                    } else {
                        handleAudioType(details);
                    }

                } else {
                    AMLog.d("Update status to CORRUPTED");
                    SvarModuleDatabaseHelper.updateUploadStatus(this, details.getQuestionID(), 13);
                    // In this case question data is updated as corrupted, hence calling recursive call
                    incrementIndexAndRecursiveCall();
                }

            } else {
                AMLog.d("question details are null");
            }

        } else {

            AMLog.d("Now index is greater than size");
            // If anything is still collected, the upload is started and this pass ends; its
            // success callback re-enters this method. Only an empty batch falls through to query
            // the database again.
            if (uploadRecordingFiles()) {
                return;
            }
            svarDataArrayList.clear();

            //we didn't found any pending file details from db, hence retrieving again from DB
            svarDataArrayList = SvarModuleDatabaseHelper.getSvarUploadData(this, 1);

            //we have pending list, hence continuing uploading again
            if (svarDataArrayList != null && svarDataArrayList.size() > 0) {
                index = 0;
                createUploadingRequestAndHandleFlow();
            } else {
                //checking for failed status file
                AMLog.d("No Pending file, checking for failed");
                svarDataArrayList = SvarModuleDatabaseHelper.getSvarUploadData(this, 11);
                //pending list is empty, hence checking for failed list
                if (svarDataArrayList != null && svarDataArrayList.size() > 0) {
                    //iterating from beginning
                    index = 0;
                    createUploadingRequestAndHandleFlow();
                } else {
                    //both Pending and Failed list is empty, hence again checking for Corrupted files
                    index = 0;

                    AMLog.d("No Failed file, checking for failed");
                    svarDataArrayList = SvarModuleDatabaseHelper.getSvarUploadData(this, 13);
                    //remaining files are corrupted that cannot be uploaded
                    if (svarDataArrayList != null && svarDataArrayList.size() > 0) {

                        // This branch is reached only after both the status 1 and status 11
                        // queries came back empty.
                        localBroadcastManager.sendBroadcastSync(makeUploadFailedIntent("", CommonUtils.findString("something_went_wrong", R.string.something_went_wrong), false, false));
                        // resetting corrupted files to pending with one attempt left
                        for (int index = 0; index < svarDataArrayList.size(); index++) {
                            int sid = svarDataArrayList.get(index).getQuestionID();
                            SvarModuleDatabaseHelper.updateUploadStatus(this, sid, 1);
                            SvarModuleDatabaseHelper.updateUploadAttempt(this, 4, sid);
                        }

                        AMLog.d("Remaining files are corrupted, wont able to upload");
                        stopSelf();
                    } else {
                        localBroadcastManager.sendBroadcastSync(makeAllUploadSuccessfullyCompletedIntent());
                        AMLog.d("successful : service stop");
                        stopSelf();
                    }
                }
            }
        }
    }

    private double calculateFileSize(File file) {

        // Dividing by 1024.00 rather than 1024 keeps the fraction: a file of 1536 bytes gives 1.5
        // KB.
        double fileSizeInKB = file.length() / 1024.00;
        AMLog.d("size in KB : " + fileSizeInKB);
        // This running total drives the 800 KB batch limit and is reset only after a successful
        // upload.
        recordedFileSize += fileSizeInKB;
        return fileSizeInKB;
    }


    private void makeDataTypeForDTMFType(SvarQuestionDetail details) {
        SvarUploadData svarUploadData = new SvarUploadData();
        svarUploadData.setSid(details.getQuestionID());
        svarUploadData.setQuestionNumber(String.valueOf(details.getQuestionNumber()));
        svarUploadData.setTimeTaken(details.getTimeTaken());
        svarUploadData.setDeliveryType(details.getQuestionRecordingType());
        svarUploadData.setSubmitTime(String.valueOf(details.getSubmitTime()));
        // For DTMF questions, the stored file path field holds the selected answer.
        svarUploadData.setAnswerSelected(details.getFilePath());
        svarUploadData.setModuleTimeLeft(0);
        jsonDataList.add(svarUploadData);
    }

    private void handleDTMFType(SvarQuestionDetail details) {
        makeDataTypeForDTMFType(details);
        // DTMF answers carry no file, so their size entry is 0 and the answer goes in the JSON
        // data only.
        recordingFileSizeMap.put(details.getQuestionID(), 0.00);
        incrementIndexAndRecursiveCall();
    }

    private void handleAudioType(SvarQuestionDetail details) {

        File audioFile = CommonUtils.getFileByPath(details.getFilePath());

        if (audioFile != null) {
            if (audioFile.exists()) {
                recordingFileSizeMap.put(details.getQuestionID(), calculateFileSize(audioFile));
                fileList.put(details.getQuestionRecordingFileName(), details.getFilePath());
                // The index moves past this file before the size check, because the upload
                // callback resumes from the current index and would otherwise pick up the same
                // question again.
                index++;
                checkFileSizeLimit();
            } else {
                AMLog.d("file does not exist in device");
                index++;
                SvarModuleDatabaseHelper.updateUploadStatus(this, details.getQuestionID(), 12);
                createUploadingRequestAndHandleFlow();
            }

        } else {
            // A path that yields no File is marked with status 12 and skipped without counting
            // toward the batch size.
            index++;
            SvarModuleDatabaseHelper.updateUploadStatus(this, details.getQuestionID(), 12);
            createUploadingRequestAndHandleFlow();
        }
    }

    private void checkFileSizeLimit() {
        // upload the collected files once their size exceeds the limit, otherwise keep collecting
        if (recordedFileSize > 800.0) {
            AMLog.d("Run upload Audio file");
            uploadRecordingFiles();
        } else {
            AMLog.d("Make data object");
            createUploadingRequestAndHandleFlow();
        }
    }

    private void incrementIndexAndRecursiveCall() {
        index++;
        createUploadingRequestAndHandleFlow();
    }

    private boolean uploadRecordingFiles() {

        // A batch holding only DTMF entries still triggers a request, because the JSON list alone
        // counts.
        if (jsonDataList.size() > 0 || fileList.size() > 0) {

            AMLog.d("json list size while upload DTMF:  audio file list size : " + jsonDataList.size());
            runUploadTestDataApiWithMultipart(testAppStatus.getLoginDomain(), CommonUtils.convertListToJson(jsonDataList), recordingFileSizeMap);
            // Both lists are cleared as soon as the request is handed off. The request uses its
            // own copy of the file map, and the JSON was already serialised.
            jsonDataList.clear();
            fileList.clear();
            return true;
        }

        return false;
    }

    /**
     * To calculate file size at the first time itself.
     *
     * @return total size of the existing files in KB
     */
    private double getTotalSizeOfFiles() {
        double fileSize = 0.00;
        for (int index = 0; index < svarDataArrayList.size(); index++) {
            File file = CommonUtils.getFileByPath(svarDataArrayList.get(index).getFilePath());
            if (file != null && file.exists()) {
                fileSize += file.length() / 1024.00;
            }
        }

        AMLog.d("############# Total File Size ###########" + fileSize);
        return fileSize;
    }

    private void runUploadTestDataApiWithMultipart(String loginDomain, String svarData, final HashMap<Integer, Double> recordingFileSizeMap) {

        // Each early exit broadcasts a failure and stops the service without touching row
        // statuses, so the same rows are found pending on the next start.
        if (!Utility.isConnectingToInternet(this)) {
            localBroadcastManager.sendBroadcastSync(makeUploadFailedIntent(CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), CommonUtils.findString("internetUnavailable", R.string.internetUnavailable), false, true));
            this.stopSelf();
            return;
        }

        if (authDetails == null) {
            AMLog.d("Auth details are null");
            localBroadcastManager.sendBroadcastSync(makeUploadFailedIntent("", CommonUtils.findString("something_went_wrong", R.string.something_went_wrong), false, false));
            this.stopSelf();
            return;
        }

        if (svarDetail == null) {
            localBroadcastManager.sendBroadcastSync(makeUploadFailedIntent("", CommonUtils.findString("something_went_wrong", R.string.something_went_wrong), false, false));
            this.stopSelf();
            AMLog.d("Svar details are null");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("amcatId", svarDetail.getAmcatId());
        params.put("moduleId", String.valueOf(svarDetail.getModuleId()));
        params.put("svarData", svarData);
        params.put("doScoring", "0");

        AMLog.d("Amcat ID : " + svarDetail.getAmcatId());
        AMLog.d("Module ID : " + String.valueOf(svarDetail.getModuleId()));
        AMLog.d("Data Object DTMF : " + svarData);

        HashMap<String, String> header = new HashMap<>();
        // The signature covers the token, the parameters, the URL and the HTTP method. Any
        // parameter added to the map after this line would not be signed.
        String signature = ApiSignature.createSignature(authDetails.getApiToken(), authDetails.getApiSecretKey(), params, new ApiUrl(this, loginDomain).getURL("URL_UPLOAD_SVAR_TEST_DATA"), Utility.getHttpMethodString(1));
        AMLog.d("Signature : " + signature);

        header.put("X-Api-AuthToken", authDetails.getApiToken());
        header.put("X-Api-Signature", signature);

        // The request gets a copy of the collected files, so clearing the field after hand-off
        // does not empty the map being sent.
        HashMap<String, String> fileList = new HashMap<>();
        fileList.putAll(this.fileList);

        FileRequestParams fileRequestParams = new FileRequestParams(1, new ApiUrl(this, loginDomain).getURL("URL_UPLOAD_SVAR_TEST_DATA"), header, params, fileList, "uploadAudio");

        MultipartRequestHandler multipartRequestHandler = new MultipartRequestHandler(this, new ApiUrl(this, loginDomain).getURL("URL_UPLOAD_SVAR_TEST_DATA"), fileRequestParams, false, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {

                AMLog.d("Uploaded Successful : " + apiResponse.toString());
                String uploadResponse = (String) apiResponse.getData();
                try {
                    CustomJsonObject jsonObject = new CustomJsonObject(uploadResponse);
                    int code = jsonObject.getInt("code");
                    String status = jsonObject.getString("status");
                    // Only a response whose code is 200 walks the per-question results; any other
                    // code shows the server status text and stops the service, leaving every row
                    // in its current status.
                    if (code == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int index = 0; index < jsonArray.length(); index++) {

                            String responseString = jsonArray.getJSONObject(index).toString();

                            CustomJsonObject customJsonObject = new CustomJsonObject(responseString);

                            boolean answerUpdated = customJsonObject.getBoolean("answerUpdated");
                            int sid = customJsonObject.getInt("sid");
                            AMLog.d("SID : " + sid + " ANSWER_UPDATED : " + answerUpdated);

                            // A rejected answer gets its attempt count raised by one and status
                            // 11, so later rounds pick it up from the failed list; at the fifth
                            // failure the main loop moves it to status 13. Removing it from the
                            // size map keeps its size out of the success broadcast.
                            if (!answerUpdated) {
                                int failedCount = SvarModuleDatabaseHelper.getUploadAttemptCount(UploadAudioServiceWithMultipart.this, sid);
                                SvarModuleDatabaseHelper.updateUploadAttempt(UploadAudioServiceWithMultipart.this, failedCount + 1, sid);
                                SvarModuleDatabaseHelper.updateUploadStatus(UploadAudioServiceWithMultipart.this, sid, 11);
                                recordingFileSizeMap.remove(sid);
                            } else {
                                SvarModuleDatabaseHelper.updateUploadStatus(UploadAudioServiceWithMultipart.this, sid, 3);
                            }
                        }

                        // sendBroadcastSync delivers before returning, so receivers read the size
                        // map before it is cleared below.
                        localBroadcastManager.sendBroadcastSync(makeUploadCompletedIntent(recordingFileSizeMap));
                        // Short pause after the success broadcast before the next batch starts.
                        Thread.sleep(100);

                        // The size total, the size map and both pending lists are reset here only
                        // after a 200 response, so the next batch starts from zero. Then the loop
                        // resumes at the current index.
                        recordingFileSizeMap.clear();
                        recordedFileSize = 0.00;
                        // making the list empty so that it will again have fresh data
                        UploadAudioServiceWithMultipart.this.fileList.clear();
                        jsonDataList.clear();
                        createUploadingRequestAndHandleFlow();

                    } else {

                        localBroadcastManager.sendBroadcastSync(makeUploadFailedIntent(CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), status, true, true));
                        UploadAudioServiceWithMultipart.this.stopSelf();
                    }

                } catch (JSONException e) {
                    AMLog.d("Exception while parsing upload data response");
                    localBroadcastManager.sendBroadcastSync(makeUploadFailedIntent("", CommonUtils.findString("something_went_wrong", R.string.something_went_wrong), false, false));
                    UploadAudioServiceWithMultipart.this.stopSelf();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiError(Exception exception) {

                AMLog.d("Exception while uploading " + exception);
                localBroadcastManager.sendBroadcastSync(makeUploadFailedIntent(CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), exception.getMessage(), true, true));
                UploadAudioServiceWithMultipart.this.stopSelf();
            }
        });
        multipartRequestHandler.doInBackground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    /**
     * All status broadcasts share the action "action_upload_update" and are told apart by the
     * "action_upload" extra.
     */
    private Intent makeUploadFailedIntent(String title, String message, boolean isTitleShow, boolean isAlertDilaogShown) {
        Intent intent = new Intent("action_upload_update");
        intent.putExtra("action_upload", "uploadFailed");
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("isTitleShow", isTitleShow);
        intent.putExtra("isAlertDilaogShown", isAlertDilaogShown);
        return intent;
    }

    // make intent for successfully upload, in this we will pass file size for success or failure status
    private Intent makeUploadCompletedIntent(HashMap<Integer, Double> recordingFileSizeMap) {
        Intent intent = new Intent("action_upload_update");
        intent.putExtra("action_upload", "uploadSuccess");
        intent.putExtra("recording_file_size_map", recordingFileSizeMap);
        return intent;
    }

    // make intent of upload successfully completed for all records
    private Intent makeAllUploadSuccessfullyCompletedIntent() {
        Intent intent = new Intent("action_upload_update");
        intent.putExtra("action_upload", "allFileUploaded");
        return intent;
    }

    /**
     * totalMb carries the value from getTotalSizeOfFiles, which is in KB.
     */
    private Intent makeUploadStartIntent(int totalNumberOfFile, double totalMb) {
        Intent intent = new Intent("action_upload_update");
        intent.putExtra("action_upload", "uploadStart");
        intent.putExtra("totalNumberOfFile", totalNumberOfFile);
        intent.putExtra("totalMb", totalMb);
        return intent;
    }
}

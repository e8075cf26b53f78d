/*
 * Runs a pre-interview device check: it zips the recorded test answer, uploads it with a request
 * to analyze it, then polls an analysis-status endpoint until both the audio and the video checks
 * have reported, and shows each stage on a dialog. startAnalysis starts a worker thread that
 * builds the zip and the signed upload parameters and hands a multipart request to a handler;
 * apiCallback stores the returned analysis id. Most outcomes reach the dialog as Messages to a
 * main-looper handler, which also sets the ready flag read by isReadyToGo. Failure codes are kept
 * in three lists that the getters expose as JSON arrays, and cancelAnalysis stops further polling.
 */
package com.norrolio.testamcatlib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.fragments.dialogs.VIAnalysisDialogFragment;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.network.FileRequestParams;
import com.norrolio.testamcatlib.network.MultipartRequestHandler;
import com.norrolio.testamcatlib.repository.VideoInterviewHelper;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoInterviewAnalysisHelper {

    /**
     * Values for Message.what sent to mainThreadHandler; the status value travels in Message.obj
     * as a boxed Integer and is copied to arg1 before dispatch.
     */
    private @interface What {
        int TOGGLE_CONNECTION_ICON = 1;
        int TOGGLE_AUDIO_ICON = 2;
        int TOGGLE_VIDEO_ICON = 3;
        int OK_PROCEED = 4;
        int RECORD_AGAIN = 5;
        int ERROR_PROCEED = 6;
        int ANALYSIS_API_ERROR = 8;
    }

    private VIAnalysisDialogFragment analysisDialog;
    private Context context;
    /**
     * Set only by cancelAnalysis and read only before a poll is rescheduled, so a status request
     * already in flight still delivers its result.
     */
    private boolean hasAnalysisCancel = false;
    /**
     * Becomes true only through an OK_PROCEED message; each failure path on the handler sets it
     * back to false.
     */
    private boolean hasReadyToGo = false;
    /**
     * Each list holds at most one code, because every writer clears it before adding: 2 marks a
     * network or API failure, and 1 marks an audio or video error reported by the analysis.
     */
    private ArrayList<Integer> networkStatusList = new ArrayList<>();
    private ArrayList<Integer> audioStatusList = new ArrayList<>();
    private ArrayList<Integer> videoStatusList = new ArrayList<>();
    /**
     * -1 means no analysis id yet. It is written from the upload response and read when polling
     * starts.
     */
    private int analysisId = -1;
    private Answer answer;
    private TestAppStatus testAppStatus;
    private UserDetails userDetails;
    private AuthDetails authDetails;
    /**
     * Bound to the main looper, so dialog calls made here run on the UI thread whichever thread
     * sends the message.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each sender in this class passes an int literal that is autoboxed into obj, so the
            // cast unboxes it.
            msg.arg1 = (int) msg.obj;

            // Messages that arrive while the dialog is hidden or gone are dropped, including the
            // connection-ok message that would start polling.
            if (analysisDialog != null && analysisDialog.isVisible()) {
                performUiAction(msg);
            }
        }

        private void performUiAction(Message msg) {
            switch (msg.what) {
                case What.TOGGLE_AUDIO_ICON:
                    setAudioStatus(msg);
                    break;
                case What.ANALYSIS_API_ERROR:
                    setAnalysisApiError(msg);
                    break;
                case What.TOGGLE_VIDEO_ICON:
                    setVideoStatus(msg);
                    break;
                case What.TOGGLE_CONNECTION_ICON:
                    setConnectionStatus(msg);
                    break;
                case What.OK_PROCEED:
                    setProceed(msg);
                    break;
                case What.ERROR_PROCEED:
                    setErrorProceed(msg);
                    break;
                case What.RECORD_AGAIN:
                    setRecordAgain(msg);
                    break;
            }
        }

        private void setErrorProceed(Message msg) {
            analysisDialog.setIvConnectionStatus(false);
            analysisDialog.setIvVideoStatus(false);
            analysisDialog.setIvAudioStatus(false);
            analysisDialog.setCtvVideoMessage(false);
            analysisDialog.setCtvAudioMessage(false);
            analysisDialog.setCtvOk();
        }

        // Unlike the error-proceed case, this leaves the connection icon as it is and clears the
        // ready flag.
        private void setAnalysisApiError(Message msg) {
            analysisDialog.setIvVideoStatus(false);
            analysisDialog.setIvAudioStatus(false);
            analysisDialog.setCtvVideoMessage(false);
            analysisDialog.setCtvAudioMessage(false);
            analysisDialog.setCtvOk();
            hasReadyToGo = false;
        }

        private void setRecordAgain(Message msg) {
            analysisDialog.setIvVideoStatus(false);
            analysisDialog.setIvAudioStatus(false);
            analysisDialog.setCtvVideoMessage(false);
            analysisDialog.setCtvAudioMessage(false);
        }

        // Sent only when both checks have finished without errors. It enables OK and marks the
        // device ready; the extra ready text and header appear only when the old flow is not in
        // use.
        private void setProceed(Message msg) {
            analysisDialog.setCtvOk();
            hasReadyToGo = true;
            if (!CommonUtils.shouldFallBackToOldFlow(context)) {
                analysisDialog.setCtvReadyMessage(true);
                analysisDialog.setCtvCompatibilityMessage(CommonUtils.findString("video_interview_analysis_ready", R.string.video_interview_analysis_ready));
                analysisDialog.setHeaderText(CommonUtils.findString("video_interview_device_testing_successful", R.string.video_interview_device_testing_successful));
            }

        }

        // arg1 0 means the analysis reported an audio error, 1 means audio passed, and 2 is the
        // final failure, sent once both checks are done and audio was not ok. Only 2 enables OK.
        // For example, a response with audioChecked true and audioErrors [1] sends 0 here, and
        // because the check has finished in that same response it also sends 2.
        private void setAudioStatus(Message msg) {
            if (msg.arg1 == 0) {
                analysisDialog.setIvAudioStatus(false);
                analysisDialog.setCtvAudioMessage(true);
                hasReadyToGo = false;
            } else if (msg.arg1 == 1) {
                analysisDialog.setIvAudioStatus(true);
            } else if (msg.arg1 == 2) {
                analysisDialog.setIvAudioStatus(false);
                analysisDialog.setCtvAudioMessage(true);
                analysisDialog.setCtvOk();
                if (!CommonUtils.shouldFallBackToOldFlow(context)) {
                    analysisDialog.setCtvReadyMessage(true);
                    analysisDialog.setCtvCompatibilityMessage(CommonUtils.findString("video_interview_not_compatible", R.string.video_interview_not_compatible));
                    analysisDialog.setHeaderText(CommonUtils.findString("video_interview_device_testing_failed", R.string.video_interview_device_testing_failed));
                }
                hasReadyToGo = false;
            }
        }

        // Follows the same 0/1/2 scheme as setAudioStatus, applied to the video icon and message.
        private void setVideoStatus(Message msg) {
            if (msg.arg1 == 0) {
                analysisDialog.setIvVideoStatus(false);
                analysisDialog.setCtvVideoMessage(true);
                hasReadyToGo = false;
            } else if (msg.arg1 == 1) {
                analysisDialog.setIvVideoStatus(true);
            } else if (msg.arg1 == 2) {
                analysisDialog.setIvVideoStatus(false);
                analysisDialog.setCtvVideoMessage(true);
                hasReadyToGo = false;
                if (!CommonUtils.shouldFallBackToOldFlow(context)) {
                    analysisDialog.setCtvReadyMessage(true);
                    analysisDialog.setCtvCompatibilityMessage(CommonUtils.findString("video_interview_not_compatible", R.string.video_interview_not_compatible));
                    analysisDialog.setHeaderText(CommonUtils.findString("video_interview_device_testing_failed", R.string.video_interview_device_testing_failed));
                }
                analysisDialog.setCtvOk();
            }
        }

        // 1 arrives after the upload returned a usable analysis id and starts polling. 0 arrives
        // after any connection or upload failure and marks the whole check as failed.
        private void setConnectionStatus(Message msg) {
            if (msg.arg1 == 1) {
                analysisDialog.setIvConnectionStatus(true);
                hitAnalysisApi();
            } else if (msg.arg1 == 0) {
                analysisDialog.setIvConnectionStatus(false);
                analysisDialog.setIvVideoStatus(false);
                analysisDialog.setIvAudioStatus(false);
                analysisDialog.setCtvInternetMessage(true);
                analysisDialog.setCtvOk();
                if (!CommonUtils.shouldFallBackToOldFlow(context)) {
                    analysisDialog.setCtvReadyMessage(true);
                    analysisDialog.setCtvCompatibilityMessage(CommonUtils.findString("video_interview_not_compatible", R.string.video_interview_not_compatible));
                    analysisDialog.setHeaderText(CommonUtils.findString("video_interview_device_testing_failed", R.string.video_interview_device_testing_failed));
                }
                hasReadyToGo = false;
            }
        }
    };

    public VideoInterviewAnalysisHelper(Context context, VIAnalysisDialogFragment analysisDialog, Answer answer) {
        this.analysisDialog = analysisDialog;
        this.context = context;
        this.answer = answer;
    }

    /**
     * Runs on the main thread from setConnectionStatus, so new Handler() binds to the main looper
     * and the status poll and its repeats run there. An id of -1 shows a server error and does not
     * poll.
     */
    private void hitAnalysisApi() {

        if (analysisId == -1) {
            analysisDialog.setSomethingWentWrong(CommonUtils.findString("msg_server_error", R.string.msg_server_error), false);
            return;
        }

        Handler handler = new Handler();
        AnalysisRunnable runnable = new AnalysisRunnable(handler);

        handler.post(runnable);
    }

    /**
     * Each call starts a new thread so that zipping and uploading stay off the UI thread.
     */
    public void startAnalysis() {
        new Thread(new UploadRunnable()).start();
    }

    /**
     * Loads user, auth and app-status details on first use and caches them in fields.
     * AnalysisRunnable later reads authDetails and testAppStatus from these fields, so this must
     * run before polling starts.
     */
    private ApiParams getUploadApiParams() {
        if (userDetails == null) {
            CommonUtils.saveLogBeforeFetchingUserDetails(context, "Class: " + this.getClass().getSimpleName(), " method name: " + (getClass().getEnclosingMethod() == null ? getClass().getName() : getClass().getEnclosingMethod().getName()), "", false, "");
            userDetails = UserDatabaseHelper.fetchUserDetailDB(context);
        }
        if (authDetails == null)
            authDetails = UserDatabaseHelper.fetchAuthDetailDB(context);
        if (testAppStatus == null)
            testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(context, PrefUtil.PREF_KEY_TEST_APP_STATUS));

        String url = new ApiUrl(context, testAppStatus.getLoginDomain()).getURL("URL_GET_VERIFY_UPLOAD");
        ApiParams uploadParams = new ApiParams(1, url);
        uploadParams.addParamPair("shouldAnalyze", "true");
        uploadParams.addParamPair("fieldName", "avTesting");
        uploadParams.addParamPair("fileType", "video");
        if (CommonUtils.shouldFallBackToOldFlow(context)) {
            uploadParams.addParamPair("frameOrientation", String.valueOf(0));
        } else {
            uploadParams.addParamPair("frameOrientation", String.valueOf(0));
        }

        uploadParams.addHeaderPair("X-Api-AuthToken", authDetails.getApiToken());

        // The signature covers the token, the parameter map, the URL and the HTTP method, so every
        // parameter has to be added before this point; a parameter added later would not be
        // covered by it.
        String signature = ApiSignature.createSignature(authDetails.getApiToken(), authDetails.getApiSecretKey(), uploadParams.getParamMap(), uploadParams.getUrl(), Utility.getHttpMethodString(uploadParams.getHttpMethod()));
        AMLog.d("QuestionActivity secret signature key : " + signature);
        uploadParams.addHeaderPair("X-Api-Signature", signature);
        return uploadParams;
    }

    /**
     * Runs on the upload worker thread. When there is no connectivity it signals a connection
     * failure and records network code 2 without sending anything.
     */
    private void startUpload(ApiParams uploadParams) {
        if (!Utility.isConnectingToInternet(context)) {
            Message.obtain(mainThreadHandler, What.TOGGLE_CONNECTION_ICON, 0).sendToTarget();
            noNetwork();
            return;
        }
        // Expects the zip under the answer's proof path, e.g. "<proofPath>/av.zip".
        String filePath = answer.getAnswerProofImagePath() + "/av.zip";

        if (filePath == null) {
            analysisDialog.setSomethingWentWrong(CommonUtils.findString("msg_enough_data_missing", R.string.msg_enough_data_missing), false);
            return;
        }

        HashMap<String, String> files = new HashMap<>();
        files.put("avTesting", filePath);
        // Reuses the signed header and parameter maps, so the multipart request carries exactly
        // the values that were signed.
        FileRequestParams fileRequestParams = new FileRequestParams(1, new ApiUrl(context, testAppStatus.getLoginDomain()).getURL("URL_GET_VERIFY_UPLOAD"), uploadParams.getHeaderMap(),
                uploadParams.getParamMap(), files, "upload testing video.");
        MultipartRequestHandler mHandler = new MultipartRequestHandler(context, new ApiUrl(context, testAppStatus.getLoginDomain()).getURL("URL_GET_VERIFY_UPLOAD"), fileRequestParams,
                true, apiCallback);
        AMLog.d("Uploading started for video interview testing video zip ");
        CommonUtils.saveLogIntoDB(context, "VideoInterviewAnalysisHelper: startUpload(): " + " Uploading start for testing video: " + answer.toString(), " ", "info", "", false, userDetails != null ? userDetails.getAmcatId() : "");
        // The outcome is reported through apiCallback.
        mHandler.doInBackground();
    }

    private void noNetwork() {
        // Records network code 2 as the only network status.
        networkStatusList.clear();
        networkStatusList.add(2);
    }

    /**
     * Only sets the flag; an upload in progress or a status request in flight is not stopped.
     */
    public void cancelAnalysis() {
        hasAnalysisCancel = true;
    }

    public boolean isReadyToGo() {
        return hasReadyToGo;
    }

    /**
     * Returns an empty array when no network failure was recorded, otherwise a single element,
     * e.g. [2].
     */
    public JsonArray getNetworkStatus() {
        JsonArray jsonArray = new JsonArray();

        if (networkStatusList.size() == 0)
            return jsonArray;

        jsonArray.add(networkStatusList.get(0));
        return jsonArray;
    }

    /**
     * Returns [1] after the analysis reported an audio error, otherwise an empty array.
     */
    public JsonArray getAudioStatus() {
        JsonArray jsonArray = new JsonArray();

        if (audioStatusList.size() == 0)
            return jsonArray;

        jsonArray.add(audioStatusList.get(0));
        return jsonArray;
    }

    /**
     * Returns [1] after the analysis reported a video error, otherwise an empty array.
     */
    public JsonArray getVideoStatus() {
        JsonArray jsonArray = new JsonArray();

        if (videoStatusList.size() == 0)
            return jsonArray;

        jsonArray.add(videoStatusList.get(0));
        return jsonArray;
    }

    /**
     * Builds the zip first and then uploads it, because startUpload sends the file at the path the
     * zip step fills.
     */
    private class UploadRunnable implements Runnable {

        @Override
        public void run() {

            AMLog.d("run() called");
            VideoInterviewHelper.createVideoInterviewAnswerZip(answer.getAnswerProofImagePath(), context, answer, userDetails, true);
            startUpload(getUploadApiParams());
        }
    }

    /**
     * Makes one status request per run and reposts itself through the given handler until both
     * checks have reported or the analysis is cancelled.
     */
    private class AnalysisRunnable implements Runnable {

        private Handler handler;

        AnalysisRunnable(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {

            ApiParams apiParams = new ApiParams(1, new ApiUrl(context, testAppStatus.getLoginDomain()).getURL("URL_GET_CHECK_VIDEO_ANALYSIS_STATUS"));
            // Sends the id stored from the upload response; hitAnalysisApi has already rejected
            // -1.
            apiParams.addParamPair("id", String.valueOf(analysisId));
            apiParams.addHeaderPair("X-Api-AuthToken", authDetails.getApiToken());

            String signature = ApiSignature.createSignature(authDetails.getApiToken(), authDetails.getApiSecretKey(), apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
            AMLog.d("QuestionActivity secret signature key : " + signature);
            apiParams.addHeaderPair("X-Api-Signature", signature);

            RequestParams requestParams = apiParams.createRequestParams(2);

            ApiUtil.executePostRequest(context, requestParams, new ApiCallBacks() {
                @Override
                public void onApiSuccess(ApiResponse apiResponse) {
                    AMLog.d("onApiSuccess() called with: Video analysis api = [" + apiResponse.getData() + "]");
                    try {
                        parseAnalysisData(apiResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A response that cannot be parsed ends polling, because nothing reposts
                        // the runnable here, and is recorded as network code 2.
                        Message.obtain(mainThreadHandler, What.ANALYSIS_API_ERROR, 0).sendToTarget();

                        networkStatusList.clear();
                        networkStatusList.add(2);
                    }
                }

                // Each poll sends icon messages for every check the server has already finished,
                // so if video finishes before audio, the next poll sends the video message again.
                // The final verdict is sent only from the first response in which both checks are
                // done.
                private void parseAnalysisData(ApiResponse apiResponse) throws JSONException {
                    JSONObject jsonObject = new JSONObject(apiResponse.getData().toString());
                    boolean isAudioOk = false;
                    boolean isVideoOk = false;
                    boolean isVideoChecked = jsonObject.optBoolean("videoChecked", false);
                    if (isVideoChecked) {
                        JSONArray videoErrors = jsonObject.optJSONArray("videoErrors");
                        // An error is counted only when the first entry equals 1. An empty array
                        // or any other first value counts as passed, e.g. [] or [0] sends status
                        // 1.
                        if (videoErrors.length() > 0 && videoErrors.optInt(0) == 1) {
                            Message.obtain(mainThreadHandler, What.TOGGLE_VIDEO_ICON, 0).sendToTarget();
                            videoStatusList.clear();
                            videoStatusList.add(1);
                        } else {
                            Message.obtain(mainThreadHandler, What.TOGGLE_VIDEO_ICON, 1).sendToTarget();
                            isVideoOk = true;
                        }
                    }

                    boolean isAudioChecked = jsonObject.optBoolean("audioChecked", false);
                    if (isAudioChecked) {
                        JSONArray audioErrors = jsonObject.optJSONArray("audioErrors");
                        if (audioErrors.length() > 0 && audioErrors.optInt(0) == 1) {
                            Message.obtain(mainThreadHandler, What.TOGGLE_AUDIO_ICON, 0).sendToTarget();
                            audioStatusList.clear();
                            audioStatusList.add(1);
                        } else {
                            Message.obtain(mainThreadHandler, What.TOGGLE_AUDIO_ICON, 1).sendToTarget();
                            isAudioOk = true;
                        }
                    }

                    // For example, audio ok and video with errors [1] sends VIDEO 0 and AUDIO 1,
                    // and then VIDEO 2 as the final failure; OK_PROCEED is sent only if both are
                    // ok.
                    if (isAudioChecked && isVideoChecked) {
                        if (isAudioOk && isVideoOk) {
                            Message.obtain(mainThreadHandler, What.OK_PROCEED, 1).sendToTarget();
                        } else {
                            if (!isAudioOk)
                                Message.obtain(mainThreadHandler, What.TOGGLE_AUDIO_ICON, 2).sendToTarget();
                            if (!isVideoOk)
                                Message.obtain(mainThreadHandler, What.TOGGLE_VIDEO_ICON, 2).sendToTarget();
                        }
                    } else {
                        // Poll again until both checks are done, unless cancelled
                        if (hasAnalysisCancel)
                            return;
                        // Reposts the same runnable after 5 seconds, which then makes a new
                        // request with the same id.
                        handler.postDelayed(AnalysisRunnable.this, 5000L);
                    }
                }

                @Override
                public void onApiError(Exception e) {
                    AMLog.d("onApiError() called with: Video analysis api = [" + e.getMessage() + "]");
                    // A request error stops polling and records network code 2; the dialog keeps
                    // its connection icon and shows the failure state.
                    Message.obtain(mainThreadHandler, What.ANALYSIS_API_ERROR, 0).sendToTarget();
                    networkStatusList.clear();
                    networkStatusList.add(2);
                }
            });
        }
    }

    /**
     * Receives the result of the upload. On success with a valid id it sends connection status 1,
     * which starts polling; every other outcome sends connection status 0 and resets the status
     * lists.
     */
    private ApiCallBacks apiCallback = new ApiCallBacks() {
        @Override
        public void onApiSuccess(ApiResponse apiResponse) {
            parseUploadData(apiResponse);
            CommonUtils.saveLogIntoDB(context, "VideoInterviewAnalysisHelper: onApiSuccess(): " + " Uploading SUCCESS for testing video", apiResponse.getData().toString(), "info", "", false, userDetails != null ? userDetails.getAmcatId() : "");
        }

        @Override
        public void onApiError(Exception exception) {
            AMLog.e("Exception while uploading " + exception);
            CommonUtils.saveLogIntoDB(context, "VideoInterviewAnalysisHelper: onApiError(): " + " Uploading FAILED for testing video: ", exception.getMessage(), "info", "", false, userDetails != null ? userDetails.getAmcatId() : "");
            Message.obtain(mainThreadHandler, What.TOGGLE_CONNECTION_ICON, 0).sendToTarget();
            slowNetworkStatus();

        }

        private void parseUploadData(ApiResponse apiResponse) {
            try {
                JSONObject jsonObject = new JSONObject(apiResponse.getData().toString());
                // A missing isSuccess field reads as false and takes the failure path.
                boolean success = jsonObject.optBoolean("isSuccess");
                if (!success) {
                    Message.obtain(mainThreadHandler, What.TOGGLE_CONNECTION_ICON, 0).sendToTarget();
                    slowNetworkStatus();
                    return;
                }
                // A missing id reads as -1 and is turned into a JSONException so that it shares
                // the catch block's failure handling.
                analysisId = jsonObject.optInt("id", -1);
                if (analysisId == -1)
                    throw new JSONException("Failed to get analysis id from verify_upload api.");

                Message.obtain(mainThreadHandler, What.TOGGLE_CONNECTION_ICON, 1).sendToTarget();
            } catch (JSONException e) {
                e.printStackTrace();
                Message.obtain(mainThreadHandler, What.TOGGLE_CONNECTION_ICON, 0).sendToTarget();
                slowNetworkStatus();
            }
        }

        // Clears all three lists, so after an upload failure only network code 2 is reported and
        // the audio and video getters return empty arrays.
        private void slowNetworkStatus() {
            networkStatusList.clear();
            audioStatusList.clear();
            videoStatusList.clear();
            networkStatusList.add(2);
        }
    };
}

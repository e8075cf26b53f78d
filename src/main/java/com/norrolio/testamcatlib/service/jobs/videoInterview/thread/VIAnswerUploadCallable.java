/*
 * Uploads one video-interview answer and reports the outcome as the UploadResponse returned from
 * call(). The steps run in order. First, checks on the answer, connectivity, auth details and user
 * details can each end the run early with a FAILED / STOP_UPLOAD response, and some of them also
 * send a local broadcast. Next, a CompressFileThread runs ffmpeg through FFMPEGUtils while the
 * calling thread waits on a shared PC monitor. Last, a signed multipart request posts the encoded
 * answer and the video file. The request callbacks write status and server data into the same
 * uploadResponse that startUpload returns.
 */
package com.norrolio.testamcatlib.service.jobs.videoInterview.thread;

import android.content.Intent;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.AnswerUploadDbHelper;
import com.norrolio.testamcatlib.ffmpeg.FFmpeg;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.PC;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.FileRequestParams;
import com.norrolio.testamcatlib.network.MultipartRequestHandler;
import com.norrolio.testamcatlib.service.jobs.videoInterview.VIUploadJobService;
import com.norrolio.testamcatlib.service.jobs.videoInterview.model.UploadResponse;
import com.norrolio.testamcatlib.service.jobs.videoInterview.model.UploadThreadData;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.FFMPEGUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class VIAnswerUploadCallable implements Callable<UploadResponse> {
    private Answer answer;
    private VIUploadJobService context;
    private LocalBroadcastManager localBroadcastManager;
    private AuthDetails authDetails;
    private UserDetails userDetails;
    private FFmpeg fFmpeg;
    private TestAppStatus testAppStatus;
    /**
     * Created in the constructor with the answer attached, and shared by every check and by both
     * callbacks, which change it in place.
     */
    private UploadResponse uploadResponse;


    public VIAnswerUploadCallable(VIUploadJobService context, UploadThreadData uploadThreadData) {
        answer = uploadThreadData.getAnswer();
        this.context = context;
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        authDetails = uploadThreadData.getAuthDetail();
        userDetails = uploadThreadData.getUserDetail();
        testAppStatus = uploadThreadData.getTestAppStatus();
        uploadResponse = new UploadResponse();
        uploadResponse.setAnswer(answer);
    }

    @Override
    public UploadResponse call() throws Exception {
        return startUpload();
    }

    private UploadResponse startUpload() {

        // checkAnswer must run first because the later checks call answer.toString() or
        // isPreloadable() and would throw NullPointerException on a null answer.
        if (checkAnswer()) return uploadResponse;

        if (checkInternet()) return uploadResponse;

        if (checkAuth()) return uploadResponse;

        if (checkUserDetail()) return uploadResponse;


        //here the ffmpeg compression will happen
        final PC pc = new PC();
        // Compression must finish, or the wait must be interrupted, before makeUploadCall chooses
        // which file to send.
        startFileCompressThread(pc);

        makeUploadCall();

        return uploadResponse;
    }

    private void startFileCompressThread(PC pc) {
        CompressFileThread compressFileThread = null;

        try {
            compressFileThread = new CompressFileThread(context, answer, pc);
            // Starting the thread inside the synchronized block means its notify, which has to
            // hold pc's lock, cannot run until wait() has released that lock, so the signal is not
            // missed.
            synchronized (pc) {
                compressFileThread.start();
                pc.wait();
            }
        } catch (InterruptedException e) {
            // On interrupt only the stack trace is printed, and startUpload goes on to the upload
            // step.
            e.printStackTrace();
        }
    }

    private void makeUploadCall() {
        //api call data prepare
        ApiParams apiParams = getApiParams();
        HashMap<String, String> fileMap = new HashMap<>();
        String filePath = answer.getAnswerProofImagePath() + "/";
        if (answer.isCompressionFailed()) {
            filePath = filePath + "avTesting_video_c.mp4";
        } else {
            filePath = filePath + "avTesting_video.mp4";
        }
        // The chosen file is always sent under the part name avZip, taken from the directory
        // returned by getAnswerProofImagePath.
        fileMap.put("avZip", filePath);
        FileRequestParams fileRequestParams = new FileRequestParams(1, new ApiUrl(context, testAppStatus.getLoginDomain()).getURL("URL_NEXT_QUESTION"),
                apiParams.getHeaderMap(), apiParams.getParamMap(), fileMap,
                "uploadImage"
        );
        final MultipartRequestHandler multipartRequestHandler = new MultipartRequestHandler(context, new ApiUrl(context, testAppStatus.getLoginDomain()).getURL("URL_NEXT_QUESTION"),
                fileRequestParams,
                true,
                uploadApiCallback);


        // The retry count goes up before the request is sent, so it counts attempts whether or not
        // the call then succeeds.
        answer.setUploadRetryCount(answer.getUploadRetryCount() + 1);

        // Records status 2 for this answer in the database before the request starts.
        AnswerUploadDbHelper.updateUploadStatus(context, answer, 2);

        AMLog.d("Answer no " + answer.getAnswerNo() + " uploading");
        CommonUtils.saveLogIntoDB(context, "VIAnswerUploadCallable: makeUploadCall():  Uploading start for " + answer.toString(),
                "", "info","",false,userDetails!=null?userDetails.getAmcatId():Constant.NOT_AVAILABLE);

        multipartRequestHandler.doInBackground();

    }

    /**
     * Builds the request parameters: the answer JSON is URL-encoded as UTF-8 and then
     * Base64-encoded without line breaks, and sent as answerObject. For example, {"a":1} becomes
     * %7B%22a%22%3A1%7D before Base64. amcatId, moduleId and sid are also sent, plus
     * nextQuestionNumber for question type 162.
     */
    private ApiParams getApiParams() {
        String json = answer.toJson();

        String postData = json;

        AMLog.d("answer Json raw : " + postData);
        // If encoding throws, this empty array is what gets Base64-encoded, and the failure is
        // logged.
        byte[] encode = new byte[0];
        try {
            encode = URLEncoder.encode(postData, "UTF-8").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            AMLog.e(e);
            CommonUtils.saveLogIntoDB(context, "VIAnswerUploadCallable: getApiParams(): Uploading Answer " + answer.toString() + " FAILED.",
                    e.getMessage(), "info", "", false, Constant.NOT_AVAILABLE);
        }
        json = Base64.encodeToString(encode, Base64.NO_WRAP);

        AMLog.d("answer json BASE64 encoded: " + json);

        ApiParams apiParams = new ApiParams(1,
                new ApiUrl(context, testAppStatus.getLoginDomain()).getURL("URL_NEXT_QUESTION")
        );

        // userDetails and authDetails are not null here, because checkAuth and checkUserDetail
        // both returned false before this point.
        apiParams.addParamPair("amcatId", userDetails.getAmcatId());
        apiParams.addParamPair("moduleId", answer.getModuleId());
        apiParams.addParamPair("sid", String.valueOf(answer.getSid()));
        apiParams.addParamPair("answerObject", json);

        if (answer.getQuestionType() == 162) {
            apiParams.addParamPair("nextQuestionNumber", String.valueOf(answer.getNextAnswerNo()));
        }

        apiParams.addHeaderPair("X-Api-AuthToken", authDetails.getApiToken());


        // The signature covers the param map as it stands at this point, together with the URL and
        // HTTP method, so any parameter added after this line would not be signed.
        String signature = ApiSignature.createSignature(authDetails.getApiToken(), authDetails.getApiSecretKey(),
                apiParams.getParamMap(),
                apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));

        AMLog.d("QuestionActivity secret signature key : " + signature);
        apiParams.addHeaderPair("X-Api-Signature", signature);

        return apiParams;
    }

    /**
     * Like every check method, this returns true on failure so that startUpload stops. Preloadable
     * answers get the generic upload-failed broadcast, and other answers get the video-interview
     * no-internet broadcast.
     */
    private boolean checkInternet() {
        if (!Utility.isConnectingToInternet(context)) {
            uploadResponse.setUploadStatus("FAILED");
            uploadResponse.setActionType("STOP_UPLOAD");
            uploadResponse.setData(new ApiResponse("LocalException", 500, "", CommonUtils.findString("internetUnavailable", R.string.internetUnavailable) + " for answer: " + answer.toString()));
            if (answer.isPreloadable()) {
                Intent intent = getUploadFailedIntent(CommonUtils.findString("internetUnavailable", R.string.internetUnavailable));
                sendBroadcastMessage(intent);
            } else {
                Intent intent = getNoInternetIntent();
                sendBroadcastMessage(intent);
            }
            return true;
        }
        return false;
    }

    private boolean checkAuth() {
        if (authDetails == null) {
            AMLog.d("Auth details are null");
            Intent intent = getUploadFailedIntent(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));
            sendBroadcastMessage(intent);
            uploadResponse.setUploadStatus("FAILED");
            uploadResponse.setActionType("STOP_UPLOAD");
            uploadResponse.setData(new ApiResponse("LocalException", 500, "", "Auth detail is null for answer: " + answer.toString()));
            // The retry count is raised even though no request was sent, as checkUserDetail also
            // does; checkInternet and checkAnswer leave it unchanged.
            uploadResponse.getAnswer().setUploadRetryCount(uploadResponse.getAnswer().getUploadRetryCount() + 1);
            return true;
        }
        return false;
    }

    private boolean checkAnswer() {
        if (answer == null) {
            AMLog.d("Auth details are null");
            uploadResponse.setUploadStatus("FAILED");
            uploadResponse.setActionType("STOP_UPLOAD");
            uploadResponse.setData(new ApiResponse("LocalException", 500, "", "Answer data is null to upload."));
            return true;
        }
        return false;
    }

    private boolean checkUserDetail() {
        if (userDetails == null) {
            Intent intent = getUploadFailedIntent(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));
            sendBroadcastMessage(intent);
            uploadResponse.setUploadStatus("FAILED");
            uploadResponse.setActionType("STOP_UPLOAD");
            uploadResponse.setData(new ApiResponse("LocalException", 500, "", "user detail is null for answer: " + answer.toString()));
            uploadResponse.getAnswer().setUploadRetryCount(uploadResponse.getAnswer().getUploadRetryCount() + 1);
            AMLog.d("user details are null");
            return true;
        }
        return false;
    }

    /**
     * Field initializers run before the constructor body, so this callback already exists when
     * makeUploadCall passes it to the handler.
     */
    private ApiCallBacks uploadApiCallback = new ApiCallBacks() {
        @Override
        public void onApiError(Exception e) {
            handleUploadFailureSync(e);
        }

        @Override
        public void onApiSuccess(ApiResponse response) {
            HandleUploadSuccess(response);
        }

        private void handleUploadFailureSync(Exception e) {

            Type listType = new TypeToken<ApiResponse>() {
            }.getType();
            // Expects the exception message to hold ApiResponse JSON; Gson returns null for a null
            // message and throws JsonSyntaxException for text that is not valid JSON.
            ApiResponse apiResponse = new Gson().fromJson(e.getMessage(), listType);

            uploadResponse.setData(apiResponse);
            uploadResponse.setUploadStatus("FAILED");

            AMLog.e("Exception while uploading " + e);

        }

        private void HandleUploadSuccess(ApiResponse apiResponse) {

            uploadResponse.setData(apiResponse);
            uploadResponse.setUploadStatus("SUCCESS");

            AMLog.d("Uploaded Successful : " + apiResponse.toString());
        }
    };


    /**
     * Sent on the action_upload_update action with action_upload set to uploadFailed.
     * checkInternet uses it for preloadable answers, and checkAuth and checkUserDetail use it too.
     */
    private Intent getUploadFailedIntent(String message) {
        Intent intent = new Intent("action_upload_update");
        intent.putExtra("action_upload", "uploadFailed");
        intent.putExtra("message", message);

        return intent;
    }

    private Intent getNoInternetIntent() {
        Intent intent = new Intent("ACTION_VIDEO_INTERVIEW_RESPONSE");
        intent.putExtra("EXTRA_VIDEO_INTERVIEW_KEY", "EXTRA_VIDEO_INTERVIEW_NO_INTERNET");
        return intent;
    }

    private void sendBroadcastMessage(Intent intent) {
        // The manager is set in the constructor; if it is null, the broadcast is simply dropped.
        if (localBroadcastManager == null) {
            return;
        }
        localBroadcastManager.sendBroadcast(intent);
    }


    @Retention(RetentionPolicy.SOURCE)
    private @interface Constant {
        String NOT_AVAILABLE = "not available";
    }

    //compresses the answer video via ffmpeg; the PC object is notified when done
    private class CompressFileThread extends Thread {
        private VIUploadJobService context;
        private Answer answer;
        private final PC pc;

        /**
         * Holds the same PC instance that startFileCompressThread is waiting on.
         */
        CompressFileThread(VIUploadJobService context, Answer answer, final PC pc) {
            this.context = context;
            this.answer = answer;
            this.pc = pc;
        }

        @Override
        public void run() {
            compressFile();
        }

        private void compressFile() {
            loadFFmpeg(answer, context);
        }

        private void loadFFmpeg(Answer answer, VIUploadJobService context) {
            // Passes pc on to the helper, along with the tag "VIAnswerUploadCallable"; the method
            // parameters shadow the fields of the same names.
            FFMPEGUtils.loadFFmpeg(answer, context, "VIAnswerUploadCallable", pc);

        }
    }

}

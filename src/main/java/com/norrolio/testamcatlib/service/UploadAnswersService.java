/*
 * Runs answer uploads for a test app as an Android service, sending the head of a shared static
 * queue of Answer objects to the next-question endpoint. Start intents and Messenger messages
 * arrive on a background HandlerThread, which refreshes credentials from the message bundle and
 * either fills the queue from AnswerUploadDbHelper or appends a single answer. It then posts an
 * upload request to a second HandlerThread. The upload thread peeks at the head, optionally
 * recompresses its video while blocking, and sends a signed form post or a multipart post. The
 * shared callback writes the answer's status to the database, pops it on success or retries it on
 * failure, broadcasts progress through LocalBroadcastManager, and calls startNextUpload to
 * continue the chain.
 */
package com.norrolio.testamcatlib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.AnswerUploadDbHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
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
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.network.FileRequestParams;
import com.norrolio.testamcatlib.network.MultipartRequestHandler;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.FFMPEGUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.util.Deque;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

public class UploadAnswersService extends Service{
    /**
     * Message codes: the first two are handled by BackgroundHandler and the third by
     * UploadHandler. BackgroundHandler passes an unknown code to the default Handler method, and
     * UploadHandler ignores one.
     */
    private static final int START_ANSWER_UPLOAD = 0;
    private static final int ADD_NEW_ANSWER_TO_QUEUE= 1;
    private static final int UPLOAD_CURRENT_ANSWER = 2;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Both threads are built with the service object but only started in onCreate, and onDestroy
     * quits their loopers.
     */
    HandlerThread backgroundThread=new HandlerThread("BackgroundThread");
    HandlerThread uploadThread=new HandlerThread("VIUploadThread");

    /**
     * backgroundHandler is wrapped by messenger, so messages from bound clients run one after
     * another on backgroundThread. uploadHandler only acts on UPLOAD_CURRENT_ANSWER.
     */
    Handler backgroundHandler,uploadHandler;
    Messenger messenger;
    private FFmpeg fFmpeg;


    /**
     * Reads the remaining count from the database rather than the in-memory queue. A count of 0 or
     * below returns true, while 1 returns false.
     */
    public static boolean isAnswerUploadComplete(Context context){
        int currentUploadCount = AnswerUploadDbHelper.getRemainingVideoInterViewUploadsCount(context);
        return currentUploadCount<=0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients get the Messenger's binder, so every Message they send is handled by
        // backgroundHandler on backgroundThread.
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind instead of onBind when clients bind
        // again after all of them have unbound.
        return true;
    }

    /**
     * Builds the Message a bound client sends through the Messenger to queue one answer. The
     * bundle keys match the extras startUploading puts in its intent, so BackgroundHandler reads
     * credentials the same way on both paths. The Answer itself travels in obj.
     */
    public static Message getAnswerMessage(UserDetails userDetails, AuthDetails authDetails, Answer answer){
        Message message=new Message();
        Bundle bundle=new Bundle();
        bundle.putParcelable("EXTRA_PARAM_USER_DETAIL",userDetails);
        bundle.putParcelable("extra_auth_detail",authDetails);
        message.setData(bundle);
        message.obj=answer;
        message.what=ADD_NEW_ANSWER_TO_QUEUE;
        return message;
    }

    /**
     * Starts or re-triggers the service with the start action and the credentials. onStartCommand
     * turns this intent into a START_ANSWER_UPLOAD message.
     */
    public static void startUploading(Context context, UserDetails userDetails, AuthDetails authDetails){
        Intent intent =new Intent(context, UploadAnswersService.class);
        intent.setAction("ACTION_START_ANSWERS_UPLOAD");
        intent.putExtra("EXTRA_PARAM_USER_DETAIL", userDetails);
        intent.putExtra("extra_auth_detail",authDetails);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        // Order matters: HandlerThread.getLooper returns null for a thread that has not been
        // started, so each start comes before its handler. The Messenger must exist before onBind
        // returns its binder.
        super.onCreate();
        backgroundThread.start();
        backgroundHandler=new BackgroundHandler(backgroundThread.getLooper());
        messenger = new Messenger(backgroundHandler);
        uploadThread.start();
        uploadHandler=new UploadHandler(uploadThread.getLooper());
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // The cached status may be null, so the upload path reads it from preferences again before
        // use.
        testAppStatus=TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
    }

    /**
     * Every incoming message replaces the shared bundle field and refreshes userDetails and
     * authDetails before dispatch. The newest message's credentials therefore apply to all later
     * uploads.
     */
    private class BackgroundHandler extends Handler{
        BackgroundHandler(Looper looper){
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            // Message.getData creates an empty Bundle when none was set, so it never returns null.
            // For a message without extras, updateApiCallCredentials still reads the bundle and
            // gets null for both credentials, then falls back to the database.
            bundle = msg.getData() ;
            updateApiCallCredentials();
            switch (msg.what){
                case START_ANSWER_UPLOAD:
                    doAnswerUploads();
                    break;
                case ADD_NEW_ANSWER_TO_QUEUE:
                    addAnswerToQueue((Answer)msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Runs on uploadThread and makes one upload attempt per UPLOAD_CURRENT_ANSWER message. Each
     * attempt works on the current queue head, so a retry and the next upload differ only in which
     * answer is at the head at that moment.
     */
    private class UploadHandler extends android.os.Handler{
        UploadHandler(Looper looper){
            super(looper);

        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case UPLOAD_CURRENT_ANSWER:
                    // peek leaves the answer in the queue. It is removed only after a successful
                    // upload, by checkAndRemoveUploadedAnswer.
                    final Answer nextAnswer=toBeUploadedQueue.peek();
                    CommonUtils.saveLogIntoDB(UploadAnswersService.this, "UploadAnswersService: Start Uploading answer():", " answer "+(nextAnswer!=null?nextAnswer.toJson():"answer is null"), "info","",false,userDetails != null ? userDetails.getAmcatId(): "");
                    // Recompression blocks this thread until the PC object is notified, so no
                    // other upload message is processed meanwhile.
                    if(nextAnswer!=null && nextAnswer.isCompressionFailed()) {
                        startFileCompressThread(new PC(), nextAnswer);
                    }
                    if(testAppStatus==null)
                        testAppStatus=TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
                    // Answers whose status reads 2 (written just before a request is sent) or 3
                    // (written on success) are not sent again. Any other status, including 11
                    // after a failure, is uploaded.
                    if(nextAnswer!=null && testAppStatus!=null && nextAnswer.getUploadStatus()!=2 && nextAnswer.getUploadStatus()!=3){
                        // Type 162 always goes multipart with its video file. Other types go
                        // multipart only when they have a proof path, and otherwise as a plain
                        // signed post.
                        if(nextAnswer.getQuestionType()==162)
                            runUploadTestDataApiWithMultipart(getApiParams(authDetails,userDetails,testAppStatus,nextAnswer));
                        else
                            if(Utility.isNullOrEmpty(nextAnswer.getAnswerProofImagePath())){
                                runNextQuestionApi(getApiParams(authDetails,userDetails,testAppStatus,nextAnswer));
                            }else{
                                runUploadTestDataApiWithMultipart(getApiParams(authDetails,userDetails,testAppStatus,nextAnswer));
                            }
                    }
                    break;
            }
        }

        /**
         * Starts the compressor inside synchronized(pc). The compressor cannot call notify on pc
         * until this thread's wait releases the monitor, so a notification cannot arrive before
         * the wait and be lost. An interrupt ends the wait early, is printed, and the upload
         * continues.
         */
        private void startFileCompressThread(PC pc, Answer nextAnswer) {
            try {
                CompressFileThread compressFileThread = new CompressFileThread(UploadAnswersService.this, nextAnswer, pc);
                synchronized (pc){
                    compressFileThread.start();
                    pc.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Hands the answer, the service and the shared PC lock to FFMPEGUtils.loadFFmpeg on its
         * own thread. The waiting upload thread resumes only when pc is notified.
         */
        public class CompressFileThread extends Thread{
            private UploadAnswersService context;
            private Answer answer;
            private final PC pc;

            CompressFileThread(UploadAnswersService context, Answer answer, PC pc) {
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

            private void loadFFmpeg(Answer nextAnswer, UploadAnswersService uploadAnswersService) {
                FFMPEGUtils.loadFFmpeg(nextAnswer, uploadAnswersService, "UploadAnswersService", pc);
            }
        }
    }

    /**
     * Shared state written without locking by onStartCommand, BackgroundHandler and the upload
     * path. bundle is the credential source that updateApiCallCredentials reads.
     */
    private TestAppStatus testAppStatus;
    private AuthDetails authDetails;
    private UserDetails userDetails;
    private Bundle bundle;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action falls through to START_NOT_STICKY. Only a non-null
        // intent whose action is null stops the service.
        if(null != intent) {
            String action = intent.getAction();
            if(null != action) {
                switch(action) {
                    case "ACTION_START_ANSWERS_UPLOAD":
                        if (localBroadcastManager == null)
                            localBroadcastManager = LocalBroadcastManager.getInstance(this);
                        // Credentials are loaded here on the main thread, and again on
                        // backgroundThread from the message's copy of the same extras.
                        bundle = intent.getExtras() ;
                        updateApiCallCredentials();
                        Message message = new Message();
                        message.what = START_ANSWER_UPLOAD;
                        message.setData(intent.getExtras());
                        backgroundHandler.sendMessage(message);
                        // START_REDELIVER_INTENT has the system restart the service with this same
                        // intent if the process is killed, which repeats the full database reload.
                        return START_REDELIVER_INTENT;
                }
            } else {
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }


    /**
     * Being static, the queue outlives a destroyed service instance and is shared by every
     * instance in the process. ConcurrentLinkedDeque lets both handler threads and the callbacks
     * use it without external locks.
     */
    private static Deque<Answer> toBeUploadedQueue=new ConcurrentLinkedDeque<>();
    /**
     * uploadCount counts successes since the last doAnswerUploads. totalCount is the queue size at
     * that point and is not raised by addAnswerToQueue.
     */
    private int uploadCount,totalCount;


    private void doAnswerUploads(){

        // The helper receives the live queue, and contains uses Answer.equals, so an answer
        // already queued is not added twice. For example, if the queue holds A and the database
        // returns A and B, the queue becomes A, B.
        for (Answer answer : AnswerUploadDbHelper.getVideoAnswersToUpload(UploadAnswersService.this, toBeUploadedQueue)) {
            if (!toBeUploadedQueue.contains(answer))
                toBeUploadedQueue.addLast(answer);
        }

        // The counters reset on every reload, so a reload triggered by startNextUpload restarts
        // progress at 0 of the new size, such as 0 of 2 in the example above.
        uploadCount=0;
        totalCount=toBeUploadedQueue.size();

        // The start broadcast carries totalCount and goes out before the first upload message is
        // posted.
        prepareAndSendBroadcast(makeUploadStartIntent());
        startNextUpload();

    }

    /**
     * The total count is nested in a Bundle under EXTRA_BUNDLE_START_UPLOAD, not put directly on
     * the intent.
     */
    private Intent makeUploadStartIntent() {
        Intent intent=new Intent("action_upload_update");
        intent.putExtra("action_upload","uploadStart");
        Bundle bundle=new Bundle();
        bundle.putInt("EXTRA_TOTAL_FILE_COUNT",totalCount);
        intent.putExtra("EXTRA_BUNDLE_START_UPLOAD", bundle);
        return intent;
    }

    /**
     * Broadcasts stay inside the app process. A null manager drops the intent without error.
     */
    private void prepareAndSendBroadcast(Intent intent) {
        if(localBroadcastManager!=null)
            localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Unlike doAnswerUploads, this leaves the progress counters alone. The pending queue is logged
     * after the upload message is posted.
     */
    private void addAnswerToQueue(Answer answer){

        if(!toBeUploadedQueue.contains(answer)){
            toBeUploadedQueue.addLast(answer);
            startNextUpload();
            CommonUtils.saveLogIntoDB(UploadAnswersService.this, "UploadAnswersService: addAnswerToQueue(): Pending list of answer next to upload: "+ toBeUploadedQueue.toString(), "", "info","",false,userDetails != null ? userDetails.getAmcatId(): "");
        }

    }

    /**
     * Chooses the next step after each start, enqueue and success. A non-empty queue first drops a
     * finished head, then asks the upload thread to handle whatever head remains. An empty queue
     * lets the database count choose between the final broadcast and a reload, so answers stored
     * in the database but not in memory are picked up.
     */
    private void startNextUpload(){
        AMLog.d("Pending list to upload : "+ toBeUploadedQueue);
        if(!toBeUploadedQueue.isEmpty()) {
            checkAndRemoveUploadedAnswer();
            Message.obtain(uploadHandler, UPLOAD_CURRENT_ANSWER).sendToTarget();
        }else{
            if(isAnswerUploadComplete(this)) {
                prepareAndSendBroadcast(makeAllUploadSuccessfullyCompletedIntent());
            } else {
                doAnswerUploads();
            }
        }
    }

    /**
     * Removes only the head, and only when its status reads 3, so at most one answer goes per
     * call. It is synchronized on this service instance so that another caller on the same
     * instance cannot run between the check and the poll.
     */
    private synchronized void checkAndRemoveUploadedAnswer(){
        if(!toBeUploadedQueue.isEmpty() && toBeUploadedQueue.peek().getUploadStatus()==3)
            toBeUploadedQueue.poll();
    }

    /**
     * The head is unchanged, so posting the message again retries the same answer.
     */
    private void retryUpload(){
        Message.obtain(uploadHandler, UPLOAD_CURRENT_ANSWER).sendToTarget();
    }



    // Builds the signed next-question request carrying the answer
    private ApiParams getApiParams(AuthDetails authDetails,UserDetails userDetails,TestAppStatus testAppStatus,Answer answer) {
        // The parameters shadow the fields with the same names. The database fallbacks here fill
        // only the local copies used for this request and leave the service fields as they were.
        if(userDetails==null) {
            CommonUtils.saveLogBeforeFetchingUserDetails(UploadAnswersService.this, "Class: "+getClass().getSimpleName(), " method name: "+ (getClass().getEnclosingMethod() == null ? getClass().getName() : getClass().getEnclosingMethod().getName()), "", false,"");
            userDetails = UserDatabaseHelper.fetchUserDetailDB(this);
        }
        if (authDetails == null)
            authDetails = UserDatabaseHelper.fetchAuthDetailDB(this);
        if(testAppStatus==null)
            testAppStatus=TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));

        // The JSON is URL-encoded as UTF-8, turned into bytes, then Base64-encoded without line
        // breaks. For example, {"a":1} becomes %7B%22a%22%3A1%7D before Base64.
        String answerJson = answer.toJson();
        AMLog.d("answer Json raw : " + answerJson);

        // If encoding throws, data keeps its zero-length initial value and the request is still
        // built.
        byte[] data = new byte[0];
        try {
            answerJson = URLEncoder.encode(answerJson,"UTF-8");
            data = answerJson.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            AMLog.e(e);
        }
        String answerJsonBase64 = Base64.encodeToString(data, Base64.NO_WRAP);
        AMLog.d("answer json BASE64 encoded: "+answerJsonBase64);

        // The endpoint comes from the login domain in the test status. UploadHandler calls this
        // only after checking that the status is non-null.
        ApiUrl apiUrl = new ApiUrl(this, testAppStatus.getLoginDomain());
        ApiParams apiParams = new ApiParams(1, apiUrl.getURL("URL_NEXT_QUESTION"));

        apiParams.addParamPair("amcatId", userDetails.getAmcatId());
        apiParams.addParamPair("moduleId", answer.getModuleId());
        apiParams.addParamPair("sid", String.valueOf(answer.getSid()));
        apiParams.addParamPair("answerObject", answerJsonBase64);
        // Only type 162 sends the next answer number along with the answer.
        if(answer.getQuestionType()== 162)
            apiParams.addParamPair("nextQuestionNumber", String.valueOf(answer.getNextAnswerNo()));



        apiParams.addHeaderPair("X-Api-AuthToken", authDetails.getApiToken());

        // The signature covers the token, the secret, the current parameter map, the URL and the
        // method string. It must be computed after every addParamPair, because a parameter added
        // later would not be covered by it.
        String signature = ApiSignature.createSignature(authDetails.getApiToken(),
                authDetails.getApiSecretKey(),
                apiParams.getParamMap(), apiParams.getUrl(),
                Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("QuestionActivity secret signature key : " + signature);

        apiParams.addHeaderPair("X-Api-Signature", signature);

        return apiParams;
    }
    /**
     * Plain form-post path. It expects the queue head to be the answer these params were built
     * from, because it peeks at the head again for the status update and the logs.
     */
    public void runNextQuestionApi(ApiParams apiParams) {
        RequestParams params;
        // When offline, a preloadable answer gets an uploadFailed broadcast with the localized
        // message, and any other answer gets the video-interview no-internet broadcast. The
        // service then stops itself and the answer stays queued.
        if (!Utility.isConnectingToInternet(this)) {
            if(toBeUploadedQueue.peek().isPreloadable()){
                Intent intent=makeUploadFailedIntent(CommonUtils.findString("internetUnavailable", R.string.internetUnavailable));
                prepareAndSendBroadcast(intent);
            } else  prepareAndSendBroadcast(makeNoInternetIntent());
            stopSelf();
            return;
        }
        // Reloads credentials once from bundle or database. If either is still null, a generic
        // failure is broadcast and the service stops.
        if (authDetails == null || userDetails == null) {
            updateApiCallCredentials();
        }
        if (authDetails == null) {
            AMLog.d("Auth details are null");
            prepareAndSendBroadcast(makeUploadFailedIntent(CommonUtils.findString("something_went_wrong",R.string.something_went_wrong)));
            stopSelf();
            return;
        }
        if (userDetails == null) {
            prepareAndSendBroadcast(makeUploadFailedIntent(CommonUtils.findString("something_went_wrong",R.string.something_went_wrong)));
            stopSelf();
            AMLog.d("user details are null");
            return;
        }
        params = apiParams.createRequestParams("RUN_NEXT_QUESTION_TAG");
        // Status 2 is written before the request goes out, so UploadHandler skips this head if
        // another upload message arrives while the request is in flight. The callback later writes
        // 3 or 11.
        AnswerUploadDbHelper.updateUploadStatus(UploadAnswersService.this, toBeUploadedQueue.peek(), 2);
        AMLog.d("Answer no " + toBeUploadedQueue.peek().getAnswerNo() + " uploading");
        ApiUtil.executePostRequest(UploadAnswersService.this, params, uploadApiCallback);
    }

    private void runUploadTestDataApiWithMultipart(ApiParams apiParams) {
        // Unlike runNextQuestionApi, being offline here broadcasts and logs but does not stop the
        // service.
        if (!Utility.isConnectingToInternet(this)) {
            if(toBeUploadedQueue.peek().isPreloadable()){
                Intent intent=makeUploadFailedIntent(CommonUtils.findString("internetUnavailable", R.string.internetUnavailable));
                prepareAndSendBroadcast(intent);
            } else {
                prepareAndSendBroadcast(makeNoInternetIntent());
            }
            CommonUtils.saveLogIntoDB(UploadAnswersService.this, "UploadAnswersService: Start Uploading answer() Failed:", " no Internet "  , "info","",false,userDetails != null ? userDetails.getAmcatId(): "");
            return;
        }
        if (authDetails == null || userDetails == null) {
            updateApiCallCredentials();
        }
        if (authDetails == null) {
            AMLog.d("Auth details are null");
            prepareAndSendBroadcast(makeUploadFailedIntent(CommonUtils.findString("something_went_wrong",R.string.something_went_wrong)));
            CommonUtils.saveLogIntoDB(UploadAnswersService.this, "UploadAnswersService: Start Uploading answer failed():",  " Auth details null"  , "info","",false,userDetails != null ? userDetails.getAmcatId(): "");
            stopSelf();
            return;
        }
        if (userDetails == null) {
            prepareAndSendBroadcast(makeUploadFailedIntent(CommonUtils.findString("something_went_wrong",R.string.something_went_wrong)));
            CommonUtils.saveLogIntoDB(UploadAnswersService.this, "UploadAnswersService: Start Uploading answer(): Failed",  " user details are null "  , "info","",false,userDetails != null ? userDetails.getAmcatId(): "");
            stopSelf();
            AMLog.d("user details are null");
            return;
        }
        // If the test status still cannot be loaded, the method returns without any broadcast,
        // leaving the head queued with its status unchanged.
        if(testAppStatus==null) {
            CommonUtils.saveLogIntoDB(UploadAnswersService.this, "UploadAnswersService: Start Uploading answer(): Failed",  " testapp status was null "  , "info","",false,userDetails != null ? userDetails.getAmcatId(): "");
            testAppStatus=TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
            if(testAppStatus==null)
                return;
        }
        HashMap<String, String> fileMap = new HashMap<>();
        Answer nextAnswer = toBeUploadedQueue.peek();
        // Chooses the file part. Type 162 with path /x and failed compression sends
        // /x/avTesting_video_c.mp4 as avZip. Types 155, 156 and 159 send the path as audioFile.
        // Other types send an image keyed by sid plus .jpg, such as 42.jpg, only when the file
        // exists, otherwise the map stays empty.
        if(nextAnswer.getQuestionType()==162) {
            String path = nextAnswer.getAnswerProofImagePath();
            fileMap.put("avZip", path + "/"+(nextAnswer.isCompressionFailed() ? "avTesting_video_c.mp4" : "avTesting_video.mp4"));
        } else if(nextAnswer.getQuestionType()==155 || nextAnswer.getQuestionType()==156
                || nextAnswer.getQuestionType()==159) {
            fileMap.put("audioFile",nextAnswer.getAnswerProofImagePath());

        } else if((!Utility.isNullOrEmpty(nextAnswer.getAnswerProofImagePath()) && CommonUtils.getFileByPath(nextAnswer.getAnswerProofImagePath())!=null)) {
            fileMap.put(nextAnswer.getSid() + ".jpg", nextAnswer.getAnswerProofImagePath());
        }
        // Reuses the URL and the signed headers and params from getApiParams, so the multipart
        // request carries the fields that were already signed.
        FileRequestParams fileRequestParams = new FileRequestParams(1,
                new ApiUrl(UploadAnswersService.this, testAppStatus.getLoginDomain()).getURL("URL_NEXT_QUESTION"),
                apiParams.getHeaderMap(),
                apiParams.getParamMap(), fileMap, "uploadImage");
        MultipartRequestHandler request = new MultipartRequestHandler(UploadAnswersService.this, new ApiUrl(UploadAnswersService.this, testAppStatus.getLoginDomain()).getURL("URL_NEXT_QUESTION"), fileRequestParams, true, uploadApiCallback);
        // Marked as in flight before doInBackground starts the request. The result comes back
        // through uploadApiCallback.
        AnswerUploadDbHelper.updateUploadStatus(UploadAnswersService.this, nextAnswer, 2);
        AMLog.d("Answer no " + nextAnswer.getAnswerNo() + " uploading");
        CommonUtils.saveLogIntoDB(UploadAnswersService.this, "UploadAnswersService: runUploadTestDataApiWithMultipart():  Uploading start for "+ nextAnswer.toString(), "", "info","",false,userDetails != null ? userDetails.getAmcatId(): "");
        request.doInBackground();
    }

    /**
     * Shared by both request paths. Every branch acts on the queue head, which must still be the
     * answer that was sent.
     */
    private ApiCallBacks uploadApiCallback=new ApiCallBacks() {

        @Override
        public void onApiSuccess(ApiResponse response) {
            CommonUtils.saveLogIntoDB(UploadAnswersService.this, "UploadAnswersService: on API success): Uploading Answer ", " server response: "+response.getData(), "info","",false,userDetails != null ? userDetails.getAmcatId(): "");
            HandleUploadSuccess(response);
        }

        @Override
        public void onApiError(Exception e) {
            // Errors use the in-place policy, where the failed head stays first and is retried.
            handleUploadFailureSync(e);
        }

        // Writes status 11, then retries while the head's count is below 3, raising the count
        // before each retry. Starting from 0, failures at counts 0, 1 and 2 are retried, so three
        // retries happen. The next failure broadcasts uploadFailed, and also a logout for a
        // non-preloadable answer. No further upload is scheduled from that branch.
        private void handleUploadFailureSync(Exception e) {
            AMLog.e("Exception while uploading " + e);
            AnswerUploadDbHelper.updateUploadStatus(UploadAnswersService.this, toBeUploadedQueue.peek(), 11);
            if(toBeUploadedQueue.peek().getUploadRetryCount()<3){
                AMLog.e("Answer no "+toBeUploadedQueue.peek().getAnswerNo()+" retried");
                toBeUploadedQueue.peek().setUploadRetryCount(toBeUploadedQueue.peek().getUploadRetryCount()+1);
                CommonUtils.saveLogIntoDB(UploadAnswersService.this, "UploadAnswersService: handleUploadFailureSync(): Uploading Answer "+toBeUploadedQueue.peek().toString()+" FAILED." , " server message: "+e.getMessage(), "info","",false,userDetails != null ? userDetails.getAmcatId(): "");
                retryUpload();
            }
            else{
                AMLog.e("Answer no "+toBeUploadedQueue.peek().getAnswerNo()+" upload failed");
                prepareAndSendBroadcast(makeUploadFailedIntent(e.getMessage()));
                CommonUtils.saveLogIntoDB(UploadAnswersService.this, "UploadAnswersService: handleUploadFailureSync(): show RETRY on screen: Uploading Answer "+toBeUploadedQueue.peek().toString()+" FAILED." , " server message: "+e.getMessage(), "info","",false,userDetails != null ? userDetails.getAmcatId(): "");
                if(!toBeUploadedQueue.peek().isPreloadable()) {
                    prepareAndSendBroadcast(makeLogOutIntent());
                    CommonUtils.saveLogIntoDB(UploadAnswersService.this, "UploadAnswersService: handleUploadFailureSync(): show LOGIN screen: Uploading Answer "+toBeUploadedQueue.peek().toString()+" FAILED." , " server message: "+e.getMessage(), "info","",false,userDetails != null ? userDetails.getAmcatId(): "");
                    AMLog.d("Logout broadcast send to question activity.");
                }
            }
        }

        /*
        * Moves the failed answer to the back of the queue and continues with the next one
        *
         */
        private void handleUploadFailureAsync(Exception e) {
            AMLog.e("Exception while uploading " + e);
            Answer nextAnswer = toBeUploadedQueue.peek();
            if(nextAnswer!=null) {
                CommonUtils.saveLogIntoDB(UploadAnswersService.this, "UploadAnswersService: handleUploadFailureAsync(): Uploading Answer "+nextAnswer.toString()+" FAILED." , " server message: "+e.getMessage(), "info","",false,userDetails != null ? userDetails.getAmcatId(): "");
            }
            AnswerUploadDbHelper.updateUploadStatus(UploadAnswersService.this, nextAnswer, 11);
            // Unlike the in-place policy, this path rotates the failed answer to the back of the
            // queue.
            updateUploadQueue(e.getMessage(), nextAnswer);
        }

        // With one answer left, only the failure broadcast is sent and the answer stays at the
        // head. Otherwise the failed head's count goes up and it moves to the tail, so A, B
        // becomes B, A. Then either every answer is exhausted and NotifyFailure runs, or the new
        // head is uploaded.
        private void updateUploadQueue(String errorMessage, Answer nextAnswer){
            if(toBeUploadedQueue.size() == 1) {
                prepareAndSendBroadcast(makeUploadFailedIntent(errorMessage));
            }else {
                nextAnswer.setUploadRetryCount(nextAnswer.getUploadRetryCount()+1);
                Answer nextAnswerPolled = toBeUploadedQueue.poll();
                toBeUploadedQueue.offerLast(nextAnswerPolled);
                if (checkElementOfQueue()) {
                    NotifyFailure(errorMessage, nextAnswer);
                } else {
                    startNextUpload();
                }
            }
        }

        // Always broadcasts uploadFailed with the error text, and also a logout broadcast when the
        // answer is not preloadable.
        private void NotifyFailure(String errorMessage, Answer nextAnswer) {
            AMLog.e("Upload failed for answer:" + nextAnswer.toString());
            prepareAndSendBroadcast(makeUploadFailedIntent(errorMessage));
            if (!nextAnswer.isPreloadable()) {
                CommonUtils.saveLogIntoDB(UploadAnswersService.this, "UploadAnswersService: NotifyFailure(): Logout from app because its running in non-preload mode and we have no data for next question : FAILED." , "", "info","",false,userDetails != null ? userDetails.getAmcatId(): "");
                prepareAndSendBroadcast(makeLogOutIntent());
                AMLog.d("Logout broadcast send to question activity.");
            }
        }

        // Returns false at the first answer with fewer than 4 retries, and true only when the
        // traversal finds none. Answers at 4 or more are rotated to the tail as it goes. An
        // exception during traversal is logged and counts as not exhausted.
        private boolean checkElementOfQueue(){
            for (Answer nextAnswer : toBeUploadedQueue) {
                try {
                    if(nextAnswer.getUploadRetryCount()<4)
                        return false;
                    toBeUploadedQueue.offerLast(toBeUploadedQueue.poll());
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.saveLogIntoDB(UploadAnswersService.this, "UploadAnswersService: checkElementOfQueue(): Error while traversing pending upload queue "+nextAnswer.toString()+" FAILED." , e.getMessage(), "info","",false,userDetails != null ? userDetails.getAmcatId(): "");
                    return false;
                }
            }

            return true;
        }

        // Marks the head as status 3 and pops it through checkAndRemoveUploadedAnswer. It then
        // raises uploadCount, even when the queue was already empty, broadcasts progress and moves
        // on to the next answer.
        private void HandleUploadSuccess(ApiResponse response) {
            AMLog.d("Uploaded Successful : "+ response.toString());
            if(!toBeUploadedQueue.isEmpty()) {
                Answer nextAnswer = toBeUploadedQueue.peek();
                AMLog.d("Answer no " + nextAnswer.getAnswerNo() + " uploaded");
                AnswerUploadDbHelper.updateUploadStatus(UploadAnswersService.this, nextAnswer, 3);
                CommonUtils.saveLogIntoDB(UploadAnswersService.this, "UploadAnswersService: HandleUploadSuccess(): Upload success for "+nextAnswer.toString() , " Server response: "+response.getData(), "info","",false,userDetails != null ? userDetails.getAmcatId(): "");

                checkAndRemoveUploadedAnswer();
            }
            uploadCount++;
            prepareAndSendBroadcast(makeUploadCompletedIntent());
            startNextUpload();
        }
    };



    /**
     * This intent and the no-internet intent share the video-interview action and are told apart
     * by EXTRA_VIDEO_INTERVIEW_KEY. The other intents share action_upload_update and are told
     * apart by action_upload.
     */
    private Intent makeLogOutIntent() {
        Intent intent = new Intent("ACTION_VIDEO_INTERVIEW_RESPONSE");
        intent.putExtra("EXTRA_VIDEO_INTERVIEW_KEY", "EXTRA_VIDEO_INTERVIEW_LOG_OUT");
        return intent;
    }
    private Intent makeUploadFailedIntent(String message){
        Intent intent=new Intent("action_upload_update");
        intent.putExtra("action_upload","uploadFailed");
        intent.putExtra("message",message);
        return intent;
    }
    private Intent makeNoInternetIntent(){
        Intent intent = new Intent("ACTION_VIDEO_INTERVIEW_RESPONSE");
        intent.putExtra("EXTRA_VIDEO_INTERVIEW_KEY", "EXTRA_VIDEO_INTERVIEW_NO_INTERNET");
        return intent;
    }

    /**
     * After 2 successes out of a total of 5, for example, the nested bundle carries 2 and 5.
     */
    private Intent makeUploadCompletedIntent(){
        Intent intent=new Intent("action_upload_update");
        intent.putExtra("action_upload","uploadSuccess");
        Bundle bundle=new Bundle();
        bundle.putInt("EXTRA_UPLOADED_FILE_COUNT",uploadCount);
        bundle.putInt("EXTRA_TOTAL_FILE_COUNT",totalCount);
        intent.putExtra("EXTRA_BUNDLE_UPLOAD_UPDATE",bundle);
        return intent;
    }

    /**
     * Sent by startNextUpload when the queue is empty and the database reports nothing left,
     * together with the total from the last reload.
     */
    private Intent makeAllUploadSuccessfullyCompletedIntent(){
        Intent intent=new Intent("action_upload_update");
        intent.putExtra("action_upload","allFileUploaded");
        intent.putExtra("totalNumberOfFile",totalCount);
        return intent;
    }

    @Override
    public void onDestroy() {
        // HandlerThread.quit discards pending messages, so queued start and upload messages are
        // dropped. The static queue stays in memory for a later instance.
        super.onDestroy();
        backgroundThread.quit();
        uploadThread.quit();
        AMLog.d("service closed");
    }

    /**
     * Bundle values overwrite both fields, and a missing key overwrites with null. Each field
     * still null then falls back to the database. This runs on the main thread from onStartCommand
     * and on backgroundThread for every message.
     */
    void updateApiCallCredentials() {
        if(null != bundle) {
            userDetails = (UserDetails) bundle.getParcelable("EXTRA_PARAM_USER_DETAIL");
            authDetails = bundle.getParcelable("extra_auth_detail");
        }
        if (userDetails == null) {

            CommonUtils.saveLogBeforeFetchingUserDetails(UploadAnswersService.this, "Class: "+getClass().getSimpleName(), " method name: "+ (getClass().getEnclosingMethod() == null ? getClass().getName() : getClass().getEnclosingMethod().getName()), "", false,"");
            userDetails = UserDatabaseHelper.fetchUserDetailDB(this);
        }
        if (authDetails == null)
            authDetails = UserDatabaseHelper.fetchAuthDetailDB(this);
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface Constant {
        String NOT_AVAILABLE = "not available";
    }

}

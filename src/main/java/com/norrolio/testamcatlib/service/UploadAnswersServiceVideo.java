/*
 * Runs a foreground service that uploads recorded interview answers from a static queue of pending
 * answers. The queue is filled from the upload database and from answers that bound clients send
 * through the Messenger. A background HandlerThread handles start and add-answer messages. An
 * upload HandlerThread takes the answer at the end of the queue and sends it either as a signed
 * POST or, when it has a file, as a WorkManager UploadWorker job whose result returns as a local
 * broadcast. Each result writes a status to the database (2 when an upload starts, 3 on success,
 * 11 on failure), updates the notification and clients through local broadcasts, and triggers the
 * next upload. A failed answer goes to index 0 and is retried while its count is below 3; once the
 * queue is empty and the database has nothing left, the service can broadcast completion and stop.
 */
package com.norrolio.testamcatlib.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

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
import com.norrolio.testamcatlib.service.worker.UploadWorker;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.FFMPEGUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves both the started path (startUploading, then onStartCommand) and the bound
 * path (onBind, then Messenger); both handler threads are created with the instance and started in
 * onCreate.
 */
public class UploadAnswersServiceVideo extends Service {

    /**
     * Message codes: START_ANSWER_UPLOAD and ADD_NEW_ANSWER_TO_QUEUE are handled by
     * BackgroundHandler, UPLOAD_CURRENT_ANSWER by UploadHandler; BackgroundHandler passes any
     * other code to the default Handler.
     */
    private static final int ADD_NEW_ANSWER_TO_QUEUE = 1;
    private static final int START_ANSWER_UPLOAD = 0;
    private static final int UPLOAD_CURRENT_ANSWER = 2;
    private static final int UPDATE_ANSWER_SUBMITTED = 3;

    /**
     * The same id goes to startForeground and to every notify call, so progress updates replace
     * the foreground notification instead of adding new ones.
     */
    private static final int NOTIF_ID = 11;
    private static final String TAG = "UploadAnswersService";
    private static final String DEBUGTAG = "debugTag";
    /**
     * Added to every upload work request besides the answer's sid tag, so cancelAllWorkerUpload
     * can cancel all upload jobs with one call.
     */
    public static String UPLOAD_WORK_TAG = "UPLOAD_WORK_TAG";

    private UserDetails userDetails;
    private AuthDetails authDetails;
    private TestAppStatus testAppStatus;
    /**
     * Runs on backgroundThread; it receives onStartCommand's start message and the messages
     * clients send through messenger.
     */
    Handler backgroundHandler;
    /**
     * Runs on uploadThread; each UPLOAD_CURRENT_ANSWER message picks one answer and starts its
     * upload, and UploadHandler may block this thread while a file is compressed.
     */
    Handler uploadHandler;
    HandlerThread backgroundThread = new HandlerThread("BackgroundThread"); // use for background thread stuff
    HandlerThread uploadThread = new HandlerThread("VIUploadThread"); // use for uploading thread task

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Static, so pending answers outlive one service instance while the process lives. It is read
     * and changed from the main thread (worker-result receiver), the background thread and the
     * upload thread; CopyOnWriteArrayList iterators work on a snapshot. Answers are matched by
     * Answer.equals, and UploadHandler takes the last element next.
     */
    private static List<Answer> toBeUploadedList = new CopyOnWriteArrayList<>();

    /* Notification related things */
    private NotificationCompat.Builder mBuilder;
    private Notification mNotification;
    private RemoteViews mRemoteViews;
    private NotificationManager mNotificationManager;
    private String notifTitleText = "";
    private String notifUploadedText = "";
    private boolean isNotifProgressVisible;
    /**
     * Static and set from the start intent's extra_total_question (0 if absent); the notification
     * text and the allUploaded check compare the database's uploaded count against it.
     */
    public static int totalQuestions;

    private Constraints workConstraints;
    private Bundle bundle;
    private FFmpeg fFmpeg;

    Messenger messenger;

    /**
     * uploadCount is reset by doAnswerUploads and raised on each success; totalCount is the queue
     * size at that reset. Both go out in the uploadStart and uploadSuccess broadcasts.
     */
    private int uploadCount;
    private int totalCount;
    /**
     * isFirstTime suppresses the completion broadcast the first time startNextUpload finds the
     * queue empty and the database complete; allUploaded is set once the uploaded count reaches
     * totalQuestions and lets a later completion stop the service.
     */
    private boolean isFirstTime = true;
    boolean allUploaded = false;
    public String CHANNEL_ID = "exampleServiceChannel";

    /**
     * Receives UploadWorker results as local broadcasts, which LocalBroadcastManager delivers on
     * the main thread. The extras carry the answer and the worker's response as JSON, turned back
     * into objects before handling.
     */
    private BroadcastReceiver workManagerReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals("action_upload_worker")) {
                boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                String answerString = intent.getStringExtra("upload_answer");
                String workResponse = intent.getStringExtra("workResponse");
                Answer answer = CommonUtils.deserializeAnswerFromJson(answerString);
                ApiResponse response = CommonUtils.deserializeOutputDataFromJson(workResponse);
                if (isSuccess) {
                    Log.d(DEBUGTAG,"onReceive: answer SUCCESS is " +answer.toString());
                    // The deserialized answer is a new object, so removal relies on Answer.equals
                    // matching the queued one; status 3 is written before the success handling
                    // counts uploaded rows.
                    UploadAnswersServiceVideo.toBeUploadedList.remove(answer);
                    AnswerUploadDbHelper.updateUploadStatus(UploadAnswersServiceVideo.this, answer, 3);
                    HandleUploadSuccess(response, true, answer);
                } else {
                    Log.d(DEBUGTAG,"onReceive: answer FAILED is " +answer.toString());
                    if (response != null && TextUtils.isEmpty(response.getMessage())) {
                        // Both branches pass the failure on as a worker failure, which writes
                        // status 11 and requeues or reports the answer; no further upload is
                        // started from this receiver.
                        handleUploadFailureSync(new Exception(response.toString()), true, answer);
                    } else {
                        handleUploadFailureSync(new Exception(response.toString()), true, answer);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first: startUploading launches the service with startForegroundService, and
        // Android requires startForeground soon after, which setNotification calls.
        setNotification();

        //user work manager
        WorkManager.getInstance(UploadAnswersServiceVideo.this);

        // background handler
        backgroundThread.start();
        // The thread must be started before getLooper(), which returns null for a thread that is
        // not alive.
        backgroundHandler = new BackgroundHandler(backgroundThread.getLooper());
        // Clients that bind get this Messenger's binder, so their messages, built by
        // getAnswerMessage, run on the background thread.
        messenger = new Messenger(backgroundHandler);

        // upload handler
        uploadThread.start();
        uploadHandler = new UploadHandler(uploadThread.getLooper());

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Its login domain selects the upload URL; getApiParams reloads it from preferences when
        // it is null.
        String  testAppStatusJson = PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS);
        testAppStatus = TestAppStatus.fromJson(testAppStatusJson);
        // Registered here and unregistered in onDestroy, so worker results are only handled while
        // this instance exists.
        IntentFilter filter =
                new IntentFilter("action_upload_worker");
        LocalBroadcastManager.getInstance(this).registerReceiver
                (workManagerReciever, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding does not start the upload loop; it only exposes the background handler to
        // clients.
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind instead of onBind when clients bind again
        // after all had unbound.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AMLog.d("upload service onstartcommand started");
        Log.d(DEBUGTAG,"onStartCommand: ");
        // Only this action starts uploading; any other intent falls through to START_NOT_STICKY
        // without touching the queue.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("ACTION_START_ANSWERS_UPLOAD")) {

            if (localBroadcastManager == null) {
                localBroadcastManager = LocalBroadcastManager.getInstance(this);
            }
            // The extras are kept in the bundle field so updateApiCallCredentials can read the
            // user and auth parcelables; missing ones are read from the user database.
            bundle = intent.getExtras();
            updateApiCallCredentials();
            totalQuestions = intent.getIntExtra("extra_total_question",0);

            Log.d(DEBUGTAG,"onStartCommand: total questions " +totalQuestions);
            Message message = new Message();
            message.what = START_ANSWER_UPLOAD;
            message.setData(intent.getExtras());
            // The start is handed to the background thread, where BackgroundHandler reads the same
            // extras from the message data again.
            backgroundHandler.sendMessage(message);
            Log.e(TAG, "onStartCommand: total questions " +totalQuestions );
            // If the process is killed, Android restarts the service and delivers this intent
            // again, so uploading resumes with the same credentials and total.
            return START_REDELIVER_INTENT;
        }

        return START_NOT_STICKY;
    }

    /**
     * Packs the details and the question total into an ACTION_START_ANSWERS_UPLOAD intent;
     * userDetails and authDetails must be non-null, as their toString() is logged.
     */
    public static void startUploading(Context context, UserDetails userDetails, AuthDetails authDetails, int totalQuestion) {
        Intent intent = new Intent(context, UploadAnswersServiceVideo.class);
        intent.setAction("ACTION_START_ANSWERS_UPLOAD");
        intent.putExtra("EXTRA_PARAM_USER_DETAIL", userDetails);
        intent.putExtra("extra_auth_detail", authDetails);
        intent.putExtra("extra_total_question", totalQuestion);
        Log.d(DEBUGTAG, "startUploading:  userDetails is " + userDetails.toString());
        Log.d(DEBUGTAG, "startUploading: auth details is " + authDetails.toString());
        Log.d(DEBUGTAG, "startUploading: total questions " + totalQuestion);
        // On API 26 and later this starts the service in foreground mode, which needs the
        // startForeground call made in onCreate.
        ContextCompat.startForegroundService(context, intent);
    }

    //method for notification.
    private void setNotification() {
        // Builds the custom notification and puts the service in the foreground; onCreate calls it
        // before onStartCommand runs, so totalQuestions may still hold the value of an earlier
        // start.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mRemoteViews = new RemoteViews(this.getPackageName(), R.layout.custom_notification_small);
        mRemoteViews.setImageViewResource(R.id.notif_icon, R.drawable.logo_testamcat);

        notifTitleText = CommonUtils.findString("app_name", R.string.app_name);
        mRemoteViews.setTextViewText(R.id.notif_title, notifTitleText);
        int uploadedFileCount = AnswerUploadDbHelper.getUploadedFileCount(this);
        // With no uploaded files the count line stays blank; otherwise it reads, for example,
        // "Uploaded : 2/5" for 2 uploaded files and a totalQuestions of 5.
        if (uploadedFileCount == 0) {
            notifUploadedText = "";
        } else {
            notifUploadedText = "Uploaded : " + uploadedFileCount + "/" + totalQuestions;
        }
        mRemoteViews.setTextViewText(R.id.tvAnswerUploaded, notifUploadedText);

        if (isNotifProgressVisible) {
            mRemoteViews.setViewVisibility(R.id.pbUpload, View.VISIBLE);
        } else {
            mRemoteViews.setViewVisibility(R.id.pbUpload, View.INVISIBLE);
        }
        // Channels exist only from API 26; on those versions CHANNEL_ID must name a created
        // channel before the notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(CHANNEL_ID, "channelName");
        }
        mRemoteViews.setViewVisibility(R.id.tvAnswerSubmitted, View.GONE);

        mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

        mBuilder.setSmallIcon(R.drawable.logo_testamcat)
                .setOngoing(true)
                .setAutoCancel(false)
                .setContent(mRemoteViews);

        // Ongoing and not auto-cancelled, so the user can't swipe it away while the service is in
        // the foreground.
        startForeground(NOTIF_ID, mBuilder.build());

    }

    // method used to upload last answers
    private void doAnswerUploads() {
        // Merges the database's pending answers into the queue, skipping any already present by
        // Answer.equals, then resets the counters and starts the upload loop.
        List<Answer> list = AnswerUploadDbHelper.getVideoAnswersToUpload2(UploadAnswersServiceVideo.this,  toBeUploadedList); // fetch pending list from db
        Log.d(DEBUGTAG, "doAnswerUploads: pending upload list " +list.toString() );
        for (Answer answerr : list) { // iterating pending list and adding into the queue
            if (!toBeUploadedList.contains(answerr)) { // if list doesnt contain the particular item to be uploaded then add to the list
                toBeUploadedList.add(answerr);
                Log.d(DEBUGTAG, "doAnswerUploads: answer added to list is " +answerr.toString() );
            }
        }
        Log.d(DEBUGTAG, "doAnswerUploads: updated list  " +toBeUploadedList.toString() );
        // Counters restart on each refill: totalCount becomes the whole queue, including answers
        // that were already queued before this call.
        uploadCount = 0;
        totalCount = toBeUploadedList.size();
        Log.d(DEBUGTAG, "doAnswerUploads: total counts is " +totalCount );
        // Clients get uploadStart with totalCount before the first upload message is posted.
        prepareAndSendBroadcast(makeUploadStartIntent());
        startNextUpload();
    }

    private void prepareAndSendBroadcast(Intent intent) {
        // Broadcasts are dropped while no LocalBroadcastManager has been obtained.
        if (localBroadcastManager != null) {
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    // this method is used when answer need to be added to a pending list i.e when its being submitted
    private void addAnswerToQueue(Answer answer) {
        // A new answer goes to the end of the queue, the end UploadHandler takes from, so it
        // becomes the next answer uploaded unless the queue changes first.
        if (!toBeUploadedList.contains(answer)) { // check an answer need to be already in pending answer then ignore it. common scenario where user click four time same submit button
            toBeUploadedList.add(answer);
            Log.d(DEBUGTAG, "addAnswerToQueue: updated list is " +toBeUploadedList.toString() );
            // The upload is posted before the log row is written, so the upload thread may already
            // be working on it.
            startNextUpload();
            UserDetails  user = this.userDetails;
            String amcat = "";
            if (user != null) {
                amcat = user.getAmcatId();
            }
            String message = "UploadAnswersServiceVideo: addAnswerToQueue(): Pending list of answer next to upload: "
                    + answer.toString();
            CommonUtils.saveLogIntoDB(this, message, "" , "info", "", false, amcat );
        }
    }

    /**
     * Drives the loop: with answers queued it asks the upload thread for one upload; with an empty
     * queue it either refills from the database or, when the database has nothing left, reports
     * completion.
     */
    private void startNextUpload() {

        AMLog.d("Pending list to upload : " + toBeUploadedList.toString());
        if (!toBeUploadedList.isEmpty()) {
            // Drops answers whose in-memory status is already 3; the message is posted even if
            // this empties the queue, because UploadHandler checks for emptiness itself.
            checkAndRemoveUploadedAnswer();
            Log.d(DEBUGTAG, "startNextUpload:  updated list is " +toBeUploadedList.size());
            Message.obtain(uploadHandler, UPLOAD_CURRENT_ANSWER).sendToTarget();

        } else {
            Log.d(DEBUGTAG, "startNextUpload: list is empty now");
            // The database, not the queue, decides completion: an empty queue with remaining rows
            // leads to doAnswerUploads, which refills the queue and calls back here.
            if (isAnswerUploadComplete(this)) {
                Log.d(DEBUGTAG, "startNextUpload: when all uploads are complete"  );
                Log.d(DEBUGTAG, "startNextUpload: isfirsttime is " +isFirstTime  );
                // Example: the first empty and complete check after start only clears isFirstTime;
                // a later one broadcasts allFileUploaded and, if a success has set allUploaded,
                // stops the service.
                if (!isFirstTime){
                    prepareAndSendBroadcast(makeAllUploadSuccessfullyCompletedIntent());
                    Log.d(DEBUGTAG, "startNextUpload:  all test uploaded"  );
                    isFirstTime = false;
                    if (allUploaded) {
                        stopService();
                    }
                }else {
                    isFirstTime = false;
                }
            } else {
                doAnswerUploads();
            }

        }
    }

    public void stopService() {
        Log.d(DEBUGTAG, "stopService: ");

            // Removes the foreground notification and asks the system to stop; onDestroy then
            // unregisters the receiver and quits both threads.
            stopForeground(true);
            stopSelf();
    }

    public static void cancelAllWorkerUpload(Context context) {
        // Cancels every upload job, queued or running, that carries the shared tag; the queue and
        // database are left as they are.
        WorkManager.getInstance(context).cancelAllWorkByTag(UPLOAD_WORK_TAG);
    }

    public static boolean isAnswerUploadComplete(Context context) {
        // True when the database count of remaining uploads is zero or less.
        return !(AnswerUploadDbHelper.getRemainingVideoInterViewUploadsCount(context) > 0);
    }

    /**
     * Synchronized on the service so two threads don't purge at once; the loop runs over a copy,
     * so removing from the live list doesn't disturb it. Only the in-memory status is checked, not
     * the database.
     */
    private synchronized void checkAndRemoveUploadedAnswer() {
        if (!toBeUploadedList.isEmpty()) {
            for (Answer answer : new ArrayList<Answer>(toBeUploadedList)) {
                if (answer.getUploadStatus() == 3) {
                    toBeUploadedList.remove(answer);
                }
            }
        }
    }
    /**
     * High importance lets the notification pop up; creating a channel whose id already exists
     * does not add a second one. Must only run on API 26 or later, as setNotification ensures.
     */
    private String createNotificationChannel(String channelId, String channelName) {
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        chan.setDescription("description");
        mNotificationManager.createNotificationChannel(chan);

        return channelId;
    }

    private void retryUpload() {
        // Re-posts the upload request; UploadHandler takes the last answer again and skips it
        // while its in-memory status is 2 or 3.
        Message.obtain(uploadHandler, UPLOAD_CURRENT_ANSWER).sendToTarget();
    }

    /**
     * make a API params for Question Activity API call.
     *
     */
    private ApiParams getApiParams(AuthDetails authDetails, UserDetails userDetails, TestAppStatus testAppStatus, Answer answer) {
        // Create amcatApi parameter
        if (userDetails == null) {
            // The parameters shadow the fields, so null details are loaded from the database and
            // preferences into local variables only; the fields keep their values.
            CommonUtils.saveLogBeforeFetchingUserDetails(this, "Class: " + this.getClass().getSimpleName(),
                    " method name: " + (this.getClass().getEnclosingMethod() == null ? this.getClass().getName()
                            : this.getClass().getEnclosingMethod().getName()), "", false, "");

            userDetails = UserDatabaseHelper.fetchUserDetailDB(this);
        }

        if (authDetails == null) {
            authDetails = UserDatabaseHelper.fetchAuthDetailDB(this);
        }

        if (testAppStatus == null) {
            String testAppStatusJson = PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS);
            testAppStatus = TestAppStatus.fromJson(testAppStatusJson);
        }

        // Create body parameter
        String answerJsonStr = answer.toJson();
        AMLog.d("answer Json raw : " + answerJsonStr);
        // The JSON is URL-encoded first, so for example a space becomes "+" and "{" becomes "%7B",
        // then Base64-encoded with NO_WRAP so the value holds no line breaks.
        byte[] answerJsonStrByte = new byte[0];
        try {
            //URL encoding the answerJson to encode unsupported characters otherwise backend would get corrupted answer json
            answerJsonStrByte = URLEncoder.encode(answerJsonStr, "UTF-8").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support; if this branch ran, the empty
            // array would yield an empty answerObject rather than a failed call.
            AMLog.e(e);
        }
        // Converting to base64 encoded string
        String answerJsonStrBase64 = Base64.encodeToString(answerJsonStrByte, Base64.NO_WRAP);
        AMLog.d("answer json BASE64 encoded: " + answerJsonStrBase64);

        // Same URL key as the multipart upload, built from the login domain of testAppStatus.
        ApiParams params = new ApiParams(1, new ApiUrl(UploadAnswersServiceVideo.this, testAppStatus.getLoginDomain()).getURL("URL_NEXT_QUESTION"));
        params.addParamPair("amcatId", userDetails.getAmcatId());
        params.addParamPair("moduleId", answer.getModuleId());
        params.addParamPair("sid", String.valueOf(answer.getSid()));
        params.addParamPair("answerObject", answerJsonStrBase64);
        // Question type 162 also sends the next question number; other types send only the four
        // fields above.
        if (answer.getQuestionType() == 162) {
            params.addParamPair("nextQuestionNumber", String.valueOf(answer.getNextAnswerNo()));
        }
        //add API token in header
        params.addHeaderPair("X-Api-AuthToken", authDetails.getApiToken());

        // The signature covers token, secret, param map, URL and HTTP method, so it must be made
        // after every param is added; a param added after this line would not be signed.
        String secretSignatureKey = ApiSignature.createSignature(authDetails.getApiToken(), authDetails.getApiSecretKey(),
                params.getParamMap(), params.getUrl(), Utility.getHttpMethodString(params.getHttpMethod()));
        AMLog.d("QuestionActivity secret signature key : " + secretSignatureKey);
        params.addHeaderPair("X-Api-Signature", secretSignatureKey);

        return params;
    }


    /**
     * Run Next question api request.
     *
     */
    public void runNextQuestionApi(Answer answer, ApiParams apiParams) {
        // Sends one answer as a signed POST through ApiUtil, for answers without a proof file.
        // Without a connection it broadcasts a message for preloadable answers or the no-internet
        // response otherwise, and stops the service instead of retrying.
        if (!Utility.isConnectingToInternet(this)) { // no internet: notify the UI and stop
            if (answer.isPreloadable()){
                prepareAndSendBroadcast(makeUploadFailedIntent(CommonUtils.findString("internetUnavailable", R.string.internetUnavailable)));
            }
            else {
                prepareAndSendBroadcast(makeNoInternetIntent());
            }
            stopService();
            return;
        }

        // Run next question api only if auth and user details are availabe
        if (authDetails == null || userDetails == null) {
            // Update ApiCallCredentials if any are null
            updateApiCallCredentials();
        }

        // Without auth details no signature can be built, so the upload is abandoned and the
        // service stopped; the answer stays queued and its database status is not changed.
        if (authDetails == null) {
            AMLog.d("Auth details are null");
            // Cannot send any request to server as secret signature cannot be created
            prepareAndSendBroadcast(makeUploadFailedIntent(CommonUtils.findString("something_went_wrong",
                    R.string.something_went_wrong)));
            stopService();
            return;
        }
        if (userDetails == null) {
            prepareAndSendBroadcast(makeUploadFailedIntent(CommonUtils.findString("something_went_wrong",
                    R.string.something_went_wrong)));
            stopService();
            AMLog.d("user details are null");
            return;
        }

        RequestParams params = apiParams.createRequestParams("RUN_NEXT_QUESTION_TAG");

        // Marks the answer as uploading before the request goes out; success changes it to 3 and
        // failure to 11.
        AnswerUploadDbHelper.updateUploadStatus(this, answer, 2);
        AMLog.d("Answer no " + answer.getAnswerNo() + " uploading");

        final Answer uploadingAnswer = answer;
        // On success the answer is handled with isWorker false, so the success handler writes
        // status 3 itself.
        ApiUtil.executePostRequest(this, params, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse response) {
                HandleUploadSuccess(response, false, uploadingAnswer);
            }

            @Override
            public void onApiError(Exception e) {
                // Counted as a worker failure: status 11, one more retry and a place at the head
                // of the list, or the failure broadcast once the retries are used up.
                boolean retry = uploadingAnswer.getUploadRetryCount() < 3;
                // Status, retry count and queue position are updated first; only then is the loop
                // restarted, so the upload thread sees the answer at its new place.
                handleUploadFailureSync(e, true, uploadingAnswer);
                // When the answer's retries are used up, no further upload is started from this
                // callback.
                if (retry) {
                    startNextUpload();
                }
            }
        });
    }

    /**
     * Uploads an answer with a file through an UploadWorker job: it picks the file by question
     * type, builds a multipart request from apiParams' headers and params, shows progress,
     * enqueues the work and marks the answer with status 2.
     */
    private void runUploadTestDataApiWithMultipart(Answer answer, ApiParams apiParams) {

        // A missing connection is reported and logged but does not end the method; the work
        // request built below requires a connected network, so WorkManager holds it until one is
        // available.
        if (!Utility.isConnectingToInternet(this)) {
            if (answer.isPreloadable()){
                prepareAndSendBroadcast(makeUploadFailedIntent(CommonUtils.findString("internetUnavailable", R.string.internetUnavailable)));
            }
            else {
                prepareAndSendBroadcast(makeNoInternetIntent());
            }
            UserDetails  user = this.userDetails;
            String amcat = "";
            if (user != null) {
                amcat = user.getAmcatId();
            }
            String message = "UploadAnswersServiceVideo: Start Uploading answer() Failed:";
            CommonUtils.saveLogIntoDB(this, message, " no Internet " , "info", "", false, amcat );
        }

        // Run next question api only if auth and user details are availabe
        if (authDetails == null || userDetails == null) {
            // Update ApiCallCredentials if any are null
            updateApiCallCredentials();
        }

        // Without auth or user details the upload is abandoned, the service stopped and a log row
        // records which was missing.
        if (authDetails == null) {
            AMLog.d("Auth details are null");
            // Cannot send any request to server as secret signature cannot be created
            prepareAndSendBroadcast(makeUploadFailedIntent(CommonUtils.findString("something_went_wrong",
                    R.string.something_went_wrong)));
            stopService();
            UserDetails  user = this.userDetails;
            String amcat = "";
            if (user != null) {
                amcat = user.getAmcatId();
            }
            String message = "UploadAnswersServiceVideo: Start Uploading answer failed():";
            CommonUtils.saveLogIntoDB(this, message, " Auth details null" , "info", "", false, amcat );
            return;
        }
        if (userDetails == null) {
            prepareAndSendBroadcast(makeUploadFailedIntent(CommonUtils.findString("something_went_wrong",
                    R.string.something_went_wrong)));
            stopService();
            AMLog.d("user details are null");
            UserDetails  user = this.userDetails;
            String amcat = "";
            if (user != null) {
                amcat = user.getAmcatId();
            }
            String message = "UploadAnswersServiceVideo: Start Uploading answer(): Failed";
            CommonUtils.saveLogIntoDB(this, message, " user details are null " , "info", "", false, amcat );
            return;
        }
        // Create imagesMap parameter
        Map<String, String> imageMap = new HashMap<>();
        // Type 162 uploads a video under the key avZip; both candidate files are measured and
        // their sizes logged, a size of 0 being logged as a missing file.
        if(answer.getQuestionType() == 162) {
            String filename   = "avTesting_video_c.mp4";

            long fileSize = CommonUtils.getFileSize(this,answer.getAnswerProofImagePath()+"/"+ filename);
            long compressFileSize = CommonUtils.getFileSize(this, answer.getAnswerProofImagePath()+"/avTesting_video.mp4");

            String raw = answer.toString();
            String compress_raw = answer.toString();
            if (fileSize == 0) {
                 raw = "no file exist for answer " + answer.toString();
            }
            if (compressFileSize == 0) {
                compress_raw = "no compressed file exist for answer " + answer.toString();
            }
            String message = "UploadAnswersServiceVideo: normal answer size is  "+ fileSize;
            UserDetails  user = this.userDetails;
            String amcat = "";
            if (user != null) {
                amcat = user.getAmcatId();
            }
            CommonUtils.saveLogIntoDB(this, message, raw , "info", "", false, amcat );
            String message2 = "UploadAnswersServiceVideo: compressed answer size is  "+ compressFileSize;
            UserDetails  user2 = this.userDetails;
            String amcat2 = "";
            if (user2 != null) {
                amcat2 = user2.getAmcatId();
            }
            CommonUtils.saveLogIntoDB(this, message2, compress_raw , "info", "", false, amcat2 );

         // avTesting_video.mp4 replaces avTesting_video_c.mp4 only when compression did not fail
         // and it is no larger. Example: 2,000,000 bytes against 5,000,000 picks
         // avTesting_video.mp4; after a compression failure avTesting_video_c.mp4 is sent whatever
         // the sizes.
         if (!answer.isCompressionFailed() && (compressFileSize <= fileSize)) {
             filename = "avTesting_video.mp4";
         }
            imageMap.put("avZip", answer.getAnswerProofImagePath()+"/"+ filename );
        }else if(answer.getQuestionType() == 155 ||
                answer.getQuestionType() == 156 || answer.getQuestionType() == 159) {
            // Types 155, 156 and 159 send the stored path itself as the audio file, with no file
            // name appended.
            imageMap.put("audioFile", answer.getAnswerProofImagePath());
        }else {
            // imagesMap contains key(questionSid) and value(images path)

            if (!Utility.isNullOrEmpty(answer.getAnswerProofImagePath()) &&
                    CommonUtils.getFileByPath(answer.getAnswerProofImagePath()) != null) {
                // Other types attach the proof image under the key "<sid>.jpg" only when a path is
                // set and resolves to a file; otherwise the map stays empty and the request
                // carries no file.
                imageMap.put(answer.getSid() + ".jpg", answer.getAnswerProofImagePath());
            }
        }


        // The URL is built twice: once inside these params and once as uploadUrl for the work
        // data.
        FileRequestParams multipartParam = new FileRequestParams(1,
                new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_NEXT_QUESTION"),
                apiParams.getHeaderMap(), apiParams.getParamMap(), imageMap, "uploadImage");

        String uploadUrl = new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_NEXT_QUESTION");
        AMLog.d("Answer no " + answer.getAnswerNo() + " uploading");
        // The progress bar is shown now and hidden again by the success handler.
        isNotifProgressVisible = true;
        notifTitleText = "Uploading answer " + answer.getAnswerNo() + " ...";
        updateNotification("Uploading...", notifUploadedText, isNotifProgressVisible);
        String message = "UploadAnswersServiceVideo: runUploadTestDataApiWithMultipart():  Uploading start for "
                + answer.toString();
        UserDetails  user = this.userDetails;
        String amcat = "";
        if (user != null) {
            amcat = user.getAmcatId();
        }
        CommonUtils.saveLogIntoDB(this, message, "" , "info", "", false, amcat );

        Log.d(DEBUGTAG, "runUploadTestDataApiWithMultipart: ");
        // The enqueue is posted to the main thread, so the request may still be pending when
        // status 2 is written on the next line.
        createWorkerTask(answer, uploadUrl, multipartParam, UPLOAD_WORK_TAG);
        AnswerUploadDbHelper.updateUploadStatus(this, answer, 2);
    }

    /**
     * create upload worker task for answer
     *
     */
    private void createWorkerTask(final Answer answer, final String uploadUrl, final FileRequestParams fileRequestParams,
                                  final String tag) {
        // Posting with delay 0 to the main looper moves the WorkManager enqueue off the upload
        // thread; the runnable runs once the main thread reaches it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    OneTimeWorkRequest oneTimeWorkRequest = getWorkerRequest(answer, uploadUrl, fileRequestParams, tag);
                    Log.d(DEBUGTAG, "workmager enqueue work: " +answer.toString());
                    WorkManager.getInstance(UploadAnswersServiceVideo.this).enqueue(oneTimeWorkRequest);

                } catch (Exception e) {
                    // A failure to build or enqueue the request is only printed; the answer is not
                    // requeued or marked failed here.
                    e.printStackTrace();
                }
            }
        }, 0L);
    }

    /**
     * create work request for worker, using answer, upload url and metadata
     *
     */
    private OneTimeWorkRequest getWorkerRequest(Answer answer, String uploadUrl,
                                                FileRequestParams fileRequestParams, String tag) {

        // UploadWorker receives its request as JSON strings, since WorkManager Data holds only
        // simple values; Data is limited to 10 KB in total, so the serialized params and answer
        // must stay under it.
        String uploadParams = CommonUtils.serializeToJson(fileRequestParams);

        String answerJson = CommonUtils.serializeAnswerToJson(answer);

        // create workdata
        Data workData = new Data.Builder()
                .putString("upload_url", uploadUrl)
                .putString("upload_param", uploadParams)
                .putString("upload_answer", answerJson)
                .build();


        // create and return work request
        OneTimeWorkRequest.Builder oneTimeBuilder = new
                OneTimeWorkRequest.Builder(UploadWorker.class);
        oneTimeBuilder.setInputData(workData);
        // When UploadWorker asks for a retry, WorkManager waits 30 seconds times the attempt
        // number: 30 s, then 60 s, then 90 s.
        oneTimeBuilder.setBackoffCriteria(BackoffPolicy.LINEAR,
                30000L,
                TimeUnit.MILLISECONDS);
        // The sid tag identifies one answer's job, while the shared tag groups all of them for
        // cancelAllWorkerUpload.
        oneTimeBuilder.addTag(String.valueOf(answer.getSid()));
        oneTimeBuilder.addTag(tag);
        // The request only runs while a network is connected.
        oneTimeBuilder.setConstraints(getWorkConstraints());
        return oneTimeBuilder.build();
    }

    /**
     * return constraints
     *
     */
    private Constraints getWorkConstraints() {
        // constraints
        if (workConstraints == null) {
            // Built once and reused for every request.
            workConstraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
        }
        return workConstraints;
    }
    /**
     * Every caller in this class passes isWorker true. It writes status 11, then, by the retry
     * count of the queued copy, moves the answer to index 0 with its count raised by one, or
     * broadcasts uploadFailed and, for non-preloadable answers, a logout.
     */
    private void handleUploadFailureSync(Exception e, boolean isWorker, Answer answer) {
        AMLog.e("Exception while uploading " + e);
        UserDetails  user = this.userDetails;
        String amcat = "";
        if (user != null) {
            amcat = user.getAmcatId();
        }
        CommonUtils.saveLogIntoDB(this, "Video Interview",
                "Answer upload failed: handleUploadFailureSync - Exception - "+ e + "Exception message - "+e.getMessage() + " isWorker? - "+isWorker,
                "info", "", false, amcat );
        Log.d(DEBUGTAG, "handleUploadFailureSync: fromworker "+isWorker);
        if (isWorker) {
            // Update the status in db both for failure case and retry case;
            AnswerUploadDbHelper.updateUploadStatus(
                    this, answer, 11);
            // Stays 0 when the answer is not in the queue, which counts as a first retry.
            int retryCount = 0;
            for (Answer answerRetree : toBeUploadedList) {
                if (answerRetree.equals(answer)) {
                     retryCount = answerRetree.getUploadRetryCount();
                     break;
                }
            }
             // Only worker failures, and those of the direct upload of an answer, change the queue.
             // An answer may be retried while its stored retry count is 0, 1 or 2, and on the
             // count of 3 the failure is broadcast instead.
             if (retryCount < 3) {
            // retry count below 3: mark the answer for another upload attempt
                AMLog.e("Answer no " + answer.getAnswerNo() + " retried");
                // Every queued copy equal to the answer gets its count raised, so 0 becomes 1, and
                // status 11, which UploadHandler does not skip.
                for (Answer answerRetree : toBeUploadedList) {
                    if (answerRetree.equals(answer)) {
                        int count = answerRetree.getUploadRetryCount();
                        answerRetree.setUploadRetryCount(count + 1);
                        answerRetree.setUploadStatus(11);
                    }

                }
                // Removal iterates a copy, so every equal entry is removed and the last one
                // removed becomes the answer reinserted, keeping the raised count.
                for (Iterator<Answer> iterator = new ArrayList<Answer>(toBeUploadedList).iterator(); iterator.hasNext();) {

                    Answer answerRemove = iterator.next();
                    // Remove the matching answer from the list.
                    if (answerRemove.equals(answer)) {
                        toBeUploadedList.remove(answerRemove);
                        answer = answerRemove;
                    }
                }
                // Index 0 is the opposite end from the one UploadHandler takes, so other queued
                // answers go before this retry. Example: queue [A, B] failing on B becomes [B, A],
                // and A is uploaded next.
                toBeUploadedList.add(0, answer);// first place of list added
                Log.d(DEBUGTAG, "handleUploadFailureSync: updated list is " +toBeUploadedList.toString() );
                String messages = (e.getMessage() != null) ? e.getMessage() : "";
                CommonUtils.saveLogIntoDB(this, "UploadAnswersServiceVideo : handleUploadFailureSync ", "Error occured :"+
                        messages + "answer is "+ answer.toString() + "updated list is : "+toBeUploadedList.toString(), "info", "", false, amcat );

            } else {
                // retry limit reached: report the failure
                AMLog.e("Answer no " + answer.getAnswerNo() + " upload failed");
                // The answer keeps its place in the queue and status 11 in the database.
                prepareAndSendBroadcast(makeUploadFailedIntent(e.getMessage()));
                String msg = (e.getMessage() != null) ? e.getMessage() : "";
                CommonUtils.saveLogIntoDB(this, " UploadAnswersServiceVideo : handleUploadFailureSync ",
                        "Retry count more than 3 now  for answer "+answer.toString()  + " FAILED :" +"server message " + msg,
                        "info", "", false, amcat );


                // Non-preloadable answers also send a logout response to the question screen.
                if (!answer.isPreloadable()){
                    prepareAndSendBroadcast(makeLogOutIntent());
                    AMLog.d("Logout broadcast send to question activity.");
                }
            }


        }
    }

    /**
     * Treats the last queued answer, the one UploadHandler takes next, as the failed one; it logs,
     * writes status 11 and lets updateUploadQueue choose between retrying and reporting.
     */
    private void handleUploadFailureAsync(Exception e) {
        AMLog.e("Exception while uploading " + e);
        Answer answer = null;
        if (!toBeUploadedList.isEmpty()) {
            answer = toBeUploadedList.get(toBeUploadedList.size() - 1);
        }
        if (answer != null) {
            String message = "UploadAnswersServiceVideo: handleUploadFailureAsync(): Uploading Answer "
                    + answer.toString() + " FAILED.";
            String responseString = " server message: " + e.getMessage();
            UserDetails  user = this.userDetails;
            String amcat = "";
            if (user != null) {
                amcat = user.getAmcatId();
            }
            CommonUtils.saveLogIntoDB(this, message, responseString, "info", "", false, amcat );

        }
        AnswerUploadDbHelper.updateUploadStatus(
                this, answer, 11);
        updateUploadQueue(e.getMessage(), answer);
    }

    private void updateUploadQueue(String errorMessage, Answer answer) {

        // With a single queued answer the failure is reported at once, without raising its retry
        // count.
        if (toBeUploadedList.size() == 1) {
            prepareAndSendBroadcast(makeUploadFailedIntent(errorMessage));
        } else {
            // With more than one, the count is raised; checkElementOfQueue then decides whether
            // every queued answer is exhausted (report) or one can still be tried (next upload).
            answer.setUploadRetryCount(answer.getUploadRetryCount() + 1);
            if (checkElementOfQueue()) {
                NotifyFailure(errorMessage,answer);
            } else {
                startNextUpload();
            }
        }
    }

    /**
     * Reports a failure to clients; for non-preloadable answers it also logs and broadcasts a
     * logout.
     */
    private void NotifyFailure(String errorMessage,Answer answer) {
        AMLog.e("Upload failed for answer:" +answer.toString());

        prepareAndSendBroadcast(makeUploadFailedIntent(errorMessage));
        if (!answer.isPreloadable()){
            UserDetails  user = this.userDetails;
            String amcat = "";
            if (user != null) {
                amcat = user.getAmcatId();
            }
            CommonUtils.saveLogIntoDB(this,
                    "UploadAnswersServiceVideo: NotifyFailure(): Logout from app because its running "
                            + "in non-preload mode and we have no data for next question " + ": FAILED."
                    , "", "info", "",
                    false, amcat);
            prepareAndSendBroadcast(makeLogOutIntent());
            AMLog.d("Logout broadcast send to question activity.");
        }
    }

    /**
     * Returns true only when every queued answer has a retry count of 4 or more. Exhausted answers
     * met on the way move from head to tail; the loop walks a snapshot, so these moves don't
     * change what it visits. Example: counts [4, 1] move the first to the tail and return false at
     * the second.
     */
    private boolean checkElementOfQueue() {
        for (Answer answer : toBeUploadedList) {
            try {
                if (answer.getUploadRetryCount() < 4) {
                    return false;
                } else {
                    toBeUploadedList.add(toBeUploadedList.remove(0));
                }
            } catch (Exception e) {
                // An exception while reading an entry is logged and treated as not every answer
                // being exhausted.
                e.printStackTrace();
                UserDetails  user = this.userDetails;
                String amcat = "";
                if (user != null) {
                    amcat = user.getAmcatId();
                }
                String logMessage = "UploadAnswersServiceVideo: checkElementOfQueue(): Error while traversing pending upload queue "
                    + answer.toString() + " FAILED." ;
                    CommonUtils.saveLogIntoDB(this, logMessage, e.getMessage(), "info", "", false, amcat );
                return false;
            }
        }
        return true;
    }


    /**
     * Common success handling: the direct POST path (isWorker false) writes status 3 itself, while
     * the worker path relies on the receiver having done so. Both purge uploaded answers, refresh
     * the notification from the database count and continue the loop.
     */
    private void HandleUploadSuccess(ApiResponse response, boolean isWorker, Answer answerLocal) {

        if (isWorker && answerLocal != null) {

            AMLog.d("Answer no " + answerLocal.getAnswerNo() + " uploaded");
            // Only the worker path logs the server's response data.
            if (response != null && response.getData() != null) {
                Object responseData = response.getData();
                UserDetails  user3 = this.userDetails;
                String amcat3 = "";
                if (user3 != null) {
                    amcat3 = user3.getAmcatId();
                }
                String message3 = "UploadAnswersServiceVideo: HandleUploadSuccess(): Upload success for " + answerLocal.toString();
                CommonUtils.saveLogIntoDB(this,message3, " Server response: " + responseData, "info", "", false, amcat3);
            }
            checkAndRemoveUploadedAnswer();
            int count = AnswerUploadDbHelper.getUploadedFileCount(this);
            notifUploadedText = "Uploaded : " + count + "/" + totalQuestions;
            isNotifProgressVisible = false;
            notifTitleText = CommonUtils.findString("app_name", R.string.app_name);

            // Example: with totalQuestions 5, the fifth uploaded row sets allUploaded, so
            // startNextUpload may stop the service once the queue is empty.
            if (count == UploadAnswersServiceVideo.totalQuestions) {
                allUploaded = true;
            }
            updateNotification(notifTitleText, notifUploadedText, isNotifProgressVisible);

        } else {

            AMLog.d("Answer no " + answerLocal.getAnswerNo() + " uploaded");

            // Update the upload flag for the answer
            AnswerUploadDbHelper.updateUploadStatus(this, answerLocal,
                    3);
            checkAndRemoveUploadedAnswer();


            int count = AnswerUploadDbHelper.getUploadedFileCount(this);
            notifUploadedText = "Uploaded : " + count + "/" + totalQuestions;
            isNotifProgressVisible = false;
            notifTitleText = CommonUtils.findString("app_name", R.string.app_name);

            if (count == UploadAnswersServiceVideo.totalQuestions) {

                allUploaded = true;
            }
            updateNotification(notifTitleText, notifUploadedText, isNotifProgressVisible);
        }

        // uploadCount counts successes since the last doAnswerUploads and goes out with totalCount
        // in the uploadSuccess broadcast.
        uploadCount++;
        prepareAndSendBroadcast(makeUploadCompletedIntent());
        // Chains to the next upload; for worker results this runs on the main thread, for direct
        // uploads on the thread ApiUtil calls back on.
        startNextUpload(); // fetching next answer
    }

    /**
     * Failure, success, start and all-done updates share the action_upload_update action and
     * differ in the action_upload extra; message may be null.
     */
    private Intent makeUploadFailedIntent(String message) {
        Intent intent = new Intent("action_upload_update");
        intent.putExtra("action_upload", "uploadFailed");
        intent.putExtra("message", message);
        return intent;
    }

    /**
     * No-internet and logout responses use a separate action, told apart by
     * EXTRA_VIDEO_INTERVIEW_KEY.
     */
    private Intent makeNoInternetIntent() {
        Intent intent = new Intent("ACTION_VIDEO_INTERVIEW_RESPONSE");
        intent.putExtra("EXTRA_VIDEO_INTERVIEW_KEY", "EXTRA_VIDEO_INTERVIEW_NO_INTERNET");
        return intent;
    }

    private Intent makeLogOutIntent() {
        Intent intent = new Intent("ACTION_VIDEO_INTERVIEW_RESPONSE");
        intent.putExtra("EXTRA_VIDEO_INTERVIEW_KEY", "EXTRA_VIDEO_INTERVIEW_LOG_OUT");
        return intent;
    }

    private Intent makeUploadCompletedIntent() {
        Intent intent = new Intent("action_upload_update");
        intent.putExtra("action_upload", "uploadSuccess");
        Bundle bundle = new Bundle();
        // Counts are nested in a bundle under EXTRA_BUNDLE_UPLOAD_UPDATE, not placed directly on
        // the intent.
        bundle.putInt("EXTRA_UPLOADED_FILE_COUNT", uploadCount);
        bundle.putInt("EXTRA_TOTAL_FILE_COUNT", totalCount);
        intent.putExtra("EXTRA_BUNDLE_UPLOAD_UPDATE", bundle);
        return intent;
    }

    private Intent makeAllUploadSuccessfullyCompletedIntent() {
        Intent intent = new Intent("action_upload_update");
        intent.putExtra("action_upload", "allFileUploaded");
        // Unlike the start and success updates, the total sits directly on the intent as
        // totalNumberOfFile.
        intent.putExtra("totalNumberOfFile", totalCount);
        return intent;
    }

    private Intent makeUploadStartIntent() {
        Intent intent = new Intent("action_upload_update");
        intent.putExtra("action_upload", "uploadStart");
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_TOTAL_FILE_COUNT", totalCount);
        intent.putExtra("EXTRA_BUNDLE_START_UPLOAD", bundle);
        return intent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AMLog.d("service closed");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(workManagerReciever);
        // Looper.quit discards messages still queued on both threads, such as a pending
        // UPLOAD_CURRENT_ANSWER; the static queue and database rows remain for the next start.
        backgroundThread.quit();
        uploadThread.quit();
    }

    private class BackgroundHandler extends Handler {
        BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each message replaces the bundle field with its data and reloads the credentials, so
            // the details in the latest message win; a message without them falls back to the user
            // database.
            bundle = msg.getData();
            updateApiCallCredentials();
            switch (msg.what) {
                case START_ANSWER_UPLOAD:
                    // Start requests refill the queue from the database; added answers come from
                    // clients via getAnswerMessage.
                    doAnswerUploads();
                    break;

                case ADD_NEW_ANSWER_TO_QUEUE:
                    addAnswerToQueue((Answer) msg.obj);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private class UploadHandler extends Handler {
        UploadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Handles only UPLOAD_CURRENT_ANSWER, one answer per message, on uploadThread; other
            // codes are ignored.
            switch (msg.what) {
                case UPLOAD_CURRENT_ANSWER:
                    Log.d(DEBUGTAG, "handleMessage: UPLOAD_CURRENT_ANSWER ");
                    if (!toBeUploadedList.isEmpty()) {
                        // Always the last element; it is not removed here, and answers whose
                        // in-memory status is 2 or 3 are skipped.
                        Answer answer = toBeUploadedList.get(toBeUploadedList.size() - 1);
                        Log.d(DEBUGTAG, "handleMessage:  answer to be uploaded " +answer.toString());
                        // compress again and wait for it when the earlier compression failed
                        if(answer != null && answer.isCompressionFailed() ) {
                            // A failed compression is retried synchronously: this thread blocks
                            // until the compression side signals pc.
                            PC pc = new PC();
                            startFileCompressThread(pc, answer);
                        }

                        // A log row is written for every attempt, before the status check, so
                        // skipped answers are logged too.
                        logToServer("Uploading answer "+(answer !=null ? answer.toJson(): "NULL"), "UploadAnswerServiceVideo ");
                        if(answer != null && answer.getUploadStatus() != 2 &&
                                answer.getUploadStatus() != 3) {
                            // Type 162 always uses the multipart worker; other types use the plain
                            // POST without a proof path and the multipart worker with one.
                            if (answer.getQuestionType() == 162) {
                                runUploadTestDataApiWithMultipart(answer, getApiParams(authDetails, userDetails, testAppStatus, answer));
                            } else if (Utility.isNullOrEmpty(answer.getAnswerProofImagePath())) {
                                runNextQuestionApi(answer, getApiParams(authDetails, userDetails, testAppStatus, answer));
                            } else {
                                runUploadTestDataApiWithMultipart(answer, getApiParams(authDetails, userDetails, testAppStatus, answer));
                            }
                        }
                    }
                    break;
            }
        }

        private void startFileCompressThread(PC pc, Answer answer) {
            try {
                CompressFileThread firstThread = new CompressFileThread(UploadAnswersServiceVideo.this, answer, pc);

                // Starting the thread inside synchronized(pc) means code that locks pc to notify
                // can only do so after wait() releases the monitor, so the signal cannot arrive
                // before the wait. An interrupt ends the wait and the upload goes on.
                synchronized (pc) {
                    firstThread.start();
                    pc.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public class CompressFileThread extends Thread {
            /**
             * The monitor the upload thread waits on in startFileCompressThread, passed on to
             * FFMPEGUtils.
             */
            private final PC pc; //producer and consumer
            private UploadAnswersServiceVideo context;
            private Answer answer;

            CompressFileThread(UploadAnswersServiceVideo mContext, Answer answer, PC pc) {
                this.context = mContext;
                this.answer = answer;
                this.pc = pc; //producer and consumer
            }

            @Override
            public void run() { // run method will execute automatically once started
                compressFile();/// FFMPEG
            }

            private void compressFile() {
                loadFFmpeg(answer, context);
            }


            /**
             * This method is used to initialize library and load method in
             * background
             *
             */
            private void loadFFmpeg(Answer answer, UploadAnswersServiceVideo mContext) {

                // Loading and compression run on this thread, so the upload thread stays parked in
                // pc.wait() meanwhile.
                FFMPEGUtils.loadFFmpeg(answer, mContext, "UploadAnswersServiceVideo",pc);
            }


        } //end of innerclass
    } //end of inner class

    void updateNotification(String titleText, String uploadText, boolean isProgressVisible) {
        // Mutates the shared RemoteViews and rebuilds from the same builder; notifying with
        // NOTIF_ID replaces the foreground notification in place.
        mRemoteViews.setTextViewText(R.id.notif_title, titleText);
        mRemoteViews.setTextViewText(R.id.tvAnswerUploaded, uploadText);
        if (isProgressVisible) {
            mRemoteViews.setViewVisibility(R.id.pbUpload, View.VISIBLE);
        } else {
            mRemoteViews.setViewVisibility(R.id.pbUpload, View.INVISIBLE);
        }
        mNotificationManager.notify(NOTIF_ID, mBuilder.build());
    }

    //All static constants:
    @Retention(RetentionPolicy.SOURCE)
    public @interface Constant {
         /**
          * Fields of an annotation type are implicitly public static final, so this reads as
          * Constant.NOT_AVAILABLE; SOURCE retention keeps the annotation out of class files.
          */
         String NOT_AVAILABLE = "not available";
    }
    /**
     * Builds the message a bound client sends through the service's Messenger: the answer goes in
     * obj and the details in the data bundle, which BackgroundHandler copies into the bundle field
     * before queuing the answer.
     */
    public static Message getAnswerMessage(UserDetails userDetails, AuthDetails authDetails, Answer answer) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_PARAM_USER_DETAIL", userDetails);
        bundle.putParcelable("extra_auth_detail", authDetails);
        msg.setData(bundle);
        msg.obj = answer;
        msg.what = ADD_NEW_ANSWER_TO_QUEUE;
        return msg;
    }

    void updateApiCallCredentials() {
        // Overwrites both fields on every call from the bundle field; a null bundle or missing
        // parcelable falls back to the user database, so either may still be null if the database
        // has none.
        this.userDetails = bundle != null ? (UserDetails) bundle.getParcelable("EXTRA_PARAM_USER_DETAIL") : null;
        this.authDetails = bundle != null ? (AuthDetails) bundle.getParcelable("extra_auth_detail") : null;

        if (userDetails == null) {
            CommonUtils.saveLogBeforeFetchingUserDetails(this, "Class: " + this.getClass().getSimpleName(),
                    " method name: " + (this.getClass().getEnclosingMethod() == null ? this.getClass().getName()
                            : this.getClass().getEnclosingMethod().getName()), "", false, "");
            userDetails = UserDatabaseHelper.fetchUserDetailDB(this);
        }

        if (authDetails == null) {
            authDetails = UserDatabaseHelper.fetchAuthDetailDB(this);
        }
    }

    private void logToServer(String message, String TAG) {
        // Writes a log row through CommonUtils.saveLogIntoDB with TAG first and message second,
        // marked with the user's getAmcatId() value or an empty string.
        UserDetails  user = this.userDetails;
        String amcat = "";
        if (user != null) {
            amcat = user.getAmcatId();
        }
        CommonUtils.saveLogIntoDB(this, TAG, message, "info", "", false, amcat);
    }
} // end of class

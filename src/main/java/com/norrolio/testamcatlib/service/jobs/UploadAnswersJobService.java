/*
 * Queues test answers and uploads them to the server one at a time as a scheduled job, reporting
 * progress through local broadcasts. A job with id 403 starts an upload run. A job with any other
 * id carries one answer as JSON in its extras; the answer is parsed and handed to the background
 * thread, which adds it to a static queue and schedules job 403 unless one is already pending.
 * Each run merges pending answers from AnswerUploadDbHelper into the queue, then sends the head
 * through the upload thread as a plain POST or a multipart request. The shared uploadApiCallback
 * marks the head in the database, then removes it on success or retries it on failure, and
 * startNextUpload continues, reloads from the database, or finishes the job and quits both
 * threads.
 */
package com.norrolio.testamcatlib.service.jobs;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.AnswerUploadDbHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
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
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Deque;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Work runs on two HandlerThreads. The background thread queues answers and starts runs, and the
 * upload thread sends one request per message. The API callbacks re-enter the flow through
 * startNextUpload.
 */
public class UploadAnswersJobService extends JobService {
    /**
     * Both kinds of job read the three credential keys, and only the add path reads ANSWER_KEY. A
     * missing key comes back as null, which makes updateApiCallCredentials fall back to the
     * database.
     */
    public static final String API_SECRET_KEY = "API_SECRET_KEY";
    public static final String API_TOKEN_KEY = "API_TOKEN_KEY";
    public static final String AMCAT_ID_KEY = "AMCAT_ID_KEY";
    public static final String ANSWER_KEY = "ANSWER_KEY";
    /**
     * Queue size when the current run began, reported in the start, progress and final broadcasts.
     */
    private int totalCount;
    /**
     * Successful uploads in the current run. doAnswerUploads resets it to 0 and each success
     * callback adds one.
     */
    private int uploadCount;
    // static so the queue is shared across service instances
    private static Deque<Answer> toBeUploadedQueue = new ConcurrentLinkedDeque<>();
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private HandlerThread uploadThread;
    private Handler uploadHandler;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Parameters of the latest onStartJob call. The success path and startNextUpload finish this
     * job, while UploadHandler keeps the parameters it was created with.
     */
    private JobParameters startParam;
    /**
     * Together with authDetails these sign each request. They are filled from job extras or, when
     * absent, loaded from UserDatabaseHelper.
     */
    private UserDetails userDetails;
    private AuthDetails authDetails;
    /**
     * Supplies the login domain for the endpoint URL. It is read from preferences on each start
     * and again lazily wherever it is still null.
     */
    private TestAppStatus testAppStatus;

    /**
     * Helps to determine whether all pending answer uploads are done
     */
    public static boolean isAnswerUploadComplete(Context context) {
        // Goes by the database count, not the in-memory queue, so answers that are stored but not
        // yet queued still count as remaining. A count of 0 or less means complete.
        return AnswerUploadDbHelper.getRemainingVideoInterViewUploadsCount(context) <= 0;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        final int jobId = params.getJobId();

        // Must run before either branch, since both post to backgroundHandler and this call
        // creates it.
        initializer(params);
        // Only job 403 returns true, telling the scheduler that work goes on in the handler
        // threads and that jobFinished comes later. Every other id is treated as an add-answer
        // job: it is finished at once and returns false.
        switch (jobId) {
            case 403:
                startUploadService(params);
                CommonUtils.saveLogIntoDB(this, "UploadAnswersJobService", "On start job", "info",
                        "", false, (userDetails != null) ? userDetails.getAmcatId() : "");
                AMLog.d(String.format("UploadAnswersJobService onStartJob() called with: ACTION_START_ANSWERS_UPLOAD "));
                return true;
            default:
                notifyAddAnswer(params);
                jobFinished(params, false);
                AMLog.d(String.format("UploadAnswersJobService onStartJob() called to add answer in queue. "));
                break;
        }
        return false;
    }

    private void notifyAddAnswer(JobParameters params) {
        // Credentials arrive with the answer. If any of the three is missing, the existing fields
        // are kept and loaded from the database when still null.
        updateApiCallCredentials(params.getExtras().getString(API_TOKEN_KEY),
                params.getExtras().getString(API_SECRET_KEY),
                params.getExtras().getString(AMCAT_ID_KEY));
        // The type token gives Gson the target type for turning the ANSWER_KEY string into an
        // Answer.
        Type mapType = new TypeToken<Answer>() {
        }.getType();

        Answer answer = new Gson().fromJson(params.getExtras().getString(ANSWER_KEY), mapType);
        // Parsing happens on the calling thread, but queueing goes to the background looper as
        // message 404. Adds and run starts are therefore handled one after another in the order
        // they were posted.
        backgroundHandler.sendMessage(backgroundHandler.obtainMessage(404, answer));
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        AMLog.d(String.format("onStopJob() UploadAnswersJobService called with: jobID = [%s]",
                params.getJobId()));
        // Returning false tells the scheduler not to reschedule the job when the system stops it.
        return false;
    }

    /**
     * Each HandlerThread is rebuilt when it was never made or is no longer alive, because
     * HandlerThread.getLooper returns null for a thread that is not alive. A thread stopped by
     * quit() at the end of a run is therefore replaced on the next start. A handler is created
     * only when its thread is started here, binding it to that thread's looper.
     */
    private void initializer(JobParameters params) {
        this.startParam = params;
        try {
            if (backgroundThread == null || backgroundThread.getLooper() == null) {
                backgroundThread = new HandlerThread(threadName.BACKGROUND_THREAD);
            }
            // start thread
            if (!backgroundThread.isAlive()) {
                backgroundThread.start();
                backgroundHandler = new BackgroundHandler(backgroundThread.getLooper());
            }
        } catch (IllegalThreadStateException e) {
            // start() throws IllegalThreadStateException for a thread already started. The error
            // is logged and the existing handler is kept.
            AMLog.e(e.getMessage());
        }

        try {
            // Same rebuild rule as the background thread.
            if (uploadThread == null || uploadThread.getLooper() == null) {
                uploadThread = new HandlerThread(threadName.UPLOAD_THREAD);
            }
            if (!uploadThread.isAlive()) {
                uploadThread.start();
                // The upload handler keeps these parameters for its whole life. Later starts that
                // reuse a live upload thread still hand it the parameters of the start that
                // created it.
                uploadHandler = new UploadHandler(uploadThread.getLooper(), params);
            }
        } catch (IllegalThreadStateException e) {
            AMLog.e(e.getMessage());
        }

        //get the broadcast manager
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Re-read on every start so the request URLs use the current login domain.
        testAppStatus = TestAppStatus.fromJson(
                PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
    }


    /**
     * Loads credentials, then posts message 400 so that doAnswerUploads runs on the background
     * thread rather than the caller's thread.
     */
    private void startUploadService(JobParameters params) {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
        }

        updateApiCallCredentials(params.getExtras().getString(API_TOKEN_KEY),
                params.getExtras().getString(API_SECRET_KEY),
                params.getExtras().getString(AMCAT_ID_KEY));

        Message message = new Message();
        message.what = 400;
        backgroundHandler.sendMessage(message);
    }

    /**
     * Both credential objects are replaced only when all three values are present; a partial set
     * is ignored. Any object still null is then loaded from UserDatabaseHelper. Example: the job
     * scheduled by isServiceRunning has no extras, so all three strings are null and both objects
     * come from the database unless already set.
     */
    void updateApiCallCredentials(String token, String api_secret_key, String amcatId) {
        if (token != null && api_secret_key != null && amcatId != null) {
            userDetails = new UserDetails();
            userDetails.setAmcatId(amcatId);
            authDetails = new AuthDetails(token, api_secret_key);
        }

        if (userDetails == null) {
            CommonUtils.saveLogBeforeFetchingUserDetails(this, "Class: " + this.getClass().getSimpleName(),
                    " method name: " + (this.getClass().getEnclosingMethod() == null ? this.getClass().getName() : this.getClass().getEnclosingMethod().getName()), "", false, "");
            userDetails = UserDatabaseHelper.fetchUserDetailDB(this);
        }
        if (authDetails == null) {
            authDetails = UserDatabaseHelper.fetchAuthDetailDB(this);
        }
    }

    /**
     * Schedules job 403 for this service with a 1000 ms override deadline, so it runs within about
     * a second even with no other constraint. A job is scheduled only when getPendingJob finds
     * none with that id, so answers added while one is pending do not schedule another.
     */
    public void isServiceRunning() {
        ComponentName serviceComponent = new ComponentName(this, UploadAnswersJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(403,
                serviceComponent);
        builder.setOverrideDeadline(1000L);

        JobScheduler jobScheduler = (JobScheduler) this
                .getSystemService(JOB_SCHEDULER_SERVICE);


        CommonUtils.saveLogIntoDB(this, "UploadAnswersJobService: isService running()",
                "In job scheduled", "info", "", false,
                (userDetails != null) ? userDetails.getAmcatId() : "");
        if (jobScheduler != null) {
            if (jobScheduler.getPendingJob(403) == null) {
                CommonUtils.saveLogIntoDB(this, "UploadAnswersJobService: isService running()",
                        "Job Scheduled", "info", "", false,
                        (userDetails != null) ? userDetails.getAmcatId() : "");
                jobScheduler.schedule(builder.build());

            }
        }
    }

    /**
     * Runs on the background thread. Duplicates are found through contains, which relies on
     * Answer's equals, and a duplicate causes no scheduling or logging. A new answer goes to the
     * tail and triggers isServiceRunning so that a run picks it up.
     */
    private void addAnswerToQueue(Answer answer) {
        if (!toBeUploadedQueue.contains(answer)) {
            toBeUploadedQueue.addLast(answer);

            AMLog.d(String.format("addAnswerToQueue() called after  answer added into queue = [%s]",
                    toBeUploadedQueue));
            isServiceRunning();
            CommonUtils.saveLogIntoDB(this, "UploadAnswersJobService: addAnswerToQueue(): Pending list" +
                            " of answer next to upload: " + toBeUploadedQueue.toString(), "",
                    "info", "", false, (userDetails != null) ? userDetails.getAmcatId() : "");
        }
    }

    /**
     * Used to upload answers to the server
     */
    private void doAnswerUploads() {
        //check for answers to be uploaded
        for (Answer mAnswer : AnswerUploadDbHelper.getVideoAnswersToUpload(this, toBeUploadedQueue)) {
            // Database answers are appended only when not already queued, so an answer that is
            // both stored and queued is sent once. The existing order is kept and database answers
            // go after it.
            if (!toBeUploadedQueue.contains(mAnswer)) {
                toBeUploadedQueue.addLast(mAnswer);
            }
        }

        uploadCount = 0;

        CommonUtils.saveLogIntoDB(this, "UploadAnswersJobService", "Upload answer", "info",
                "", false, (userDetails != null) ? userDetails.getAmcatId() : "");
        // Taken after the merge. Example: with 2 answers queued and 3 returned from the database,
        // 1 of them already queued, totalCount is 4.
        totalCount = toBeUploadedQueue.size();

        //send broadcast to add notification
        prepareAndSendBroadcast(makeUploadStartIntent());

        // Continues with startParam, the parameters of the latest start.
        startNextUpload(startParam);
    }


    /**
     * Used to prepare request and send request to upload Svar file with SID ,module id question type
     */
    private void runUploadTestDataApiWithMultipart(ApiParams params, final JobParameters jobParameters) {
        CommonUtils.saveLogIntoDB(this, "UploadAnswersJobService", "runUploadTestDataApiWithMultipart",
                "info", "", false, (userDetails != null) ? userDetails.getAmcatId() : "");
        // Without a connection the run ends here. The head stays queued, the job finishes without
        // reschedule, and both threads quit, so initializer must recreate them on the next start.
        // Preloadable answers get an uploadFailed broadcast and others get the no-internet
        // broadcast.
        if (!Utility.isConnectingToInternet(this)) {
            if (toBeUploadedQueue.peek().isPreloadable()) {
                prepareAndSendBroadcast(makeUploadFailedIntent(CommonUtils.findString(
                        "internetUnavailable", R.string.internetUnavailable)));
            } else {
                //send no internet
                prepareAndSendBroadcast(makeNoInternetIntent());
            }

            jobFinished(jobParameters, false);
            backgroundThread.quit();
            uploadThread.quit();
            return;
        }

        //just to check are these values null, if null then request it from db
        if (authDetails == null || userDetails == null) {
            // Passing nulls keeps whatever credentials are already set and only fills the missing
            // objects from the database.
            updateApiCallCredentials(null, null, null);
        }
        // if they are still null, return
        if (authDetails == null) {
            // A missing credential ends the run the same way as the offline case, but with a
            // something_went_wrong failure broadcast.
            AMLog.d("Auth details are null");
            prepareAndSendBroadcast(makeUploadFailedIntent(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong)));
            jobFinished(jobParameters, false);
            backgroundThread.quit();
            uploadThread.quit();
            return;
        }
        if (userDetails == null) {
            prepareAndSendBroadcast(makeUploadFailedIntent(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong)));
            jobFinished(jobParameters, false);
            backgroundThread.quit();
            uploadThread.quit();
            AMLog.d("user details are null");
            return;
        }

        if (testAppStatus == null) {
            testAppStatus = TestAppStatus.fromJson(
                    PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
            // testAppStatus is re-read once, and if preferences still hold none the method returns
            // without sending a request.
            if (testAppStatus == null) {
                return;
            }
        }

        // Maps multipart part names to file paths. When no branch adds a file, the request still
        // goes as multipart with only the form parameters.
        HashMap<String, String> fileParams = new HashMap<>();
        final Answer answer = toBeUploadedQueue.peek();
        if (answer.getQuestionType() == 162) {
            // audio/video answers are sent as a zip from the answer folder
            fileParams.put("avZip", answer.getAnswerProofImagePath() + "/av.zip");
        } else if (answer.getQuestionType() == 155
                || answer.getQuestionType() == 156
                || answer.getQuestionType() == 159) {
            // The audio duration is measured only to enrich this log entry.
            CommonUtils.saveLogIntoDB(this, "Uploading Svar data to server of duration in seconds " +
                            CommonUtils.getAudioTimeInSeconds(this, answer.getAnswerProofImagePath()) + " And question type is " + answer.getQuestionType() + " Sid: " + answer.getSid(), "",
                    "info", "", true, (userDetails != null) ? userDetails.getAmcatId() : "");
            fileParams.put("audioFile", answer.getAnswerProofImagePath());
        } else { //For text and image answer
            // An image is attached only when the path is non-empty and CommonUtils resolves it to
            // a file. The part is named after the sid, so sid 57 gives 57.jpg.
            if (!Utility.isNullOrEmpty(answer.getAnswerProofImagePath()) &&
                    CommonUtils.getFileByPath(answer.getAnswerProofImagePath()) != null) {
                fileParams.put(answer.getSid() + ".jpg", answer.getAnswerProofImagePath());
            }
        }

        // Reuses the URL, headers and signed parameter map from getApiParams. getApiParams signs
        // only the form parameters, so the attached files are not covered by the signature.
        FileRequestParams fileRequestParams = new FileRequestParams(1,
                new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_NEXT_QUESTION"),
                params.getHeaderMap(), params.getParamMap(), fileParams, "uploadImage");


        MultipartRequestHandler mHandler = new MultipartRequestHandler(this, new ApiUrl(this,
                testAppStatus.getLoginDomain()).
                getURL("URL_NEXT_QUESTION"), fileRequestParams, true, uploadApiCallback);

        //update the status for database and uploading
        AnswerUploadDbHelper.updateUploadStatus(this, answer, 2);
        AMLog.d(String.format("Answer no %s uploading", answer.getAnswerNo()));

        CommonUtils.saveLogIntoDB(this, "UploadAnswersJobService: runUploadTestDataApiWithMultipart():  Uploading start for " + answer.toString(),
                "", "info", "", false, (userDetails != null) ? userDetails.getAmcatId() : "");
        // The result arrives through uploadApiCallback, which takes the answer still at the head
        // of the queue to be the one this request sent.
        mHandler.doInBackground();
    }


    /**
     * Make broadcast intent for Upload failed
     */
    private Intent makeUploadFailedIntent(String message) {
        final Intent responseIntent;
        // The start, progress, failure and completion broadcasts all share this action, and
        // receivers tell them apart by the action_upload extra.
        responseIntent = new Intent("action_upload_update");
        responseIntent.putExtra("action_upload", "uploadFailed");
        responseIntent.putExtra("message", message);
        return responseIntent;
    }

    /**
     * Make broadcastIntent for show dialog for no internet
     */
    private Intent makeNoInternetIntent() {
        final Intent responseIntent;
        // No-internet and logout use their own action and are told apart by
        // EXTRA_VIDEO_INTERVIEW_KEY.
        responseIntent = new Intent("ACTION_VIDEO_INTERVIEW_RESPONSE");
        responseIntent.putExtra("EXTRA_VIDEO_INTERVIEW_KEY", "EXTRA_VIDEO_INTERVIEW_NO_INTERNET");
        return responseIntent;
    }

    /**
     * Broadcast success for each Svar file upload
     */
    private Intent makeUploadCompletedIntent() {

        final Intent responseIntent;
        responseIntent = new Intent("action_upload_update");
        responseIntent.putExtra("action_upload", "uploadSuccess");

        Bundle bundle = new Bundle();

        // The counts travel in a nested bundle. After the second success in a run of 5, the
        // receiver gets 2 and 5.
        bundle.putInt("EXTRA_UPLOADED_FILE_COUNT", uploadCount);
        bundle.putInt("EXTRA_TOTAL_FILE_COUNT", totalCount);

        responseIntent.putExtra("EXTRA_BUNDLE_UPLOAD_UPDATE", bundle);

        return responseIntent;
    }

    /**
     * Show final broadcast that all Svar files are uploaded
     */
    private Intent makeAllUploadSuccessfullyCompletedIntent() {
        final Intent responseIntent;
        responseIntent = new Intent("action_upload_update");
        responseIntent.putExtra("action_upload", "allFileUploaded");

        // Unlike in the other broadcasts, the total is put directly on the intent rather than in a
        // bundle.
        responseIntent.putExtra("totalNumberOfFile", totalCount);

        return responseIntent;
    }

    /**
     * Make broadcast that Svar upload started
     */
    private Intent makeUploadStartIntent() {
        final Intent responseIntent;
        responseIntent = new Intent("action_upload_update");
        responseIntent.putExtra("action_upload", "uploadStart");
        Bundle bundle = new Bundle();
        // totalCount has to be set before this is built, and doAnswerUploads computes it just
        // before the call.
        bundle.putInt("EXTRA_TOTAL_FILE_COUNT", totalCount);
        responseIntent.putExtra("EXTRA_BUNDLE_START_UPLOAD", bundle);
        return responseIntent;
    }

    /**
     * Remove file from upload queue
     */
    private synchronized void checkAndRemoveUploadedAnswer() {
        // Removes only the head, and only when its in-memory status is 3; finished answers further
        // back stay until they reach the head. Being synchronized on the service, two calls on
        // this instance cannot both see the same head and poll twice.
        if ((!toBeUploadedQueue.isEmpty()) && toBeUploadedQueue.peek().getUploadStatus() == 3) {
            toBeUploadedQueue.poll();
        }
    }

    private void retryUpload() {
        // Posts message 402 at once, with no delay, so the upload thread re-reads the head and
        // sends it again.
        Message.obtain(uploadHandler, 402).sendToTarget();
    }

    /**
     * Make request params for nextQuestion api
     */
    private ApiParams getApiParams(AuthDetails authDetails, UserDetails userDetails,
                                   TestAppStatus testAppStatus, Answer answer) {

        // checking for user details
        if (userDetails == null) {
            // These fallbacks assign to the parameters, which shadow the fields of the same names.
            // The loaded values serve this request only and the fields stay unchanged.
            CommonUtils.saveLogBeforeFetchingUserDetails(this, "Class: " + this.getClass().getSimpleName(),
                    " method name: " + (this.getClass().getEnclosingMethod() == null ? this.getClass().getName() : this.getClass().getEnclosingMethod().getName()), "", false, "");
            userDetails = UserDatabaseHelper.fetchUserDetailDB(this);
        }
        // checking for auth details
        if (authDetails == null) {
            authDetails = UserDatabaseHelper.fetchAuthDetailDB(this);
        }

        if (testAppStatus == null) {
            testAppStatus = TestAppStatus.fromJson(
                    PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
        }

        String answerJson = answer.toJson();

        AMLog.d("answer Json raw : " + answerJson);

        byte[] bytes = new byte[0];
        try {
            // The answer JSON is URL-encoded as UTF-8 and then Base64-encoded, so the value sent
            // is Base64 of the URL-encoded text. Example: a leading { becomes %7B and then JTdC.
            bytes = URLEncoder.encode(answerJson, "UTF-8").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            AMLog.e(e);
        }

        // NO_WRAP keeps the value on one line with no trailing newline.
        String answerJsonBase64Encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);

        AMLog.d("answer json BASE64 encoded: " + answerJsonBase64Encoded);



        // Every parameter, including nextQuestionNumber for type 162, has to be added before the
        // signature below, since createSignature reads the parameter map when it is called. A
        // parameter added afterwards would be sent but not signed.
        ApiParams params = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).
                getURL("URL_NEXT_QUESTION"));
        params.addParamPair("amcatId", userDetails.getAmcatId());
        params.addParamPair("moduleId", answer.getModuleId());
        params.addParamPair("sid", String.valueOf(answer.getSid()));
        params.addParamPair("answerObject", answerJsonBase64Encoded);

        if(answer.getQuestionType() == 162){
            params.addParamPair("nextQuestionNumber", String.valueOf(answer.getNextAnswerNo()));
        }

        // The token header is not in the parameter map. The token goes to createSignature
        // separately, together with the secret key, the URL and the HTTP method string.
        params.addHeaderPair("X-Api-AuthToken", authDetails.getApiToken());

        String secretSignature = ApiSignature.createSignature(authDetails.getApiToken(),
                authDetails.getApiSecretKey(), params.getParamMap(),
                params.getUrl(), Utility.getHttpMethodString(params.getHttpMethod()));

        AMLog.d("QuestionActivity secret signature key : " + secretSignature);
        params.addHeaderPair("X-Api-Signature", secretSignature);

        return params;
    }


    /**
     * Shared by the multipart and plain POST paths, so results are handled the same way however
     * the answer was sent.
     */
    private ApiCallBacks uploadApiCallback = new ApiCallBacks() {
        @Override
        public void onApiError(Exception error) {

            // Errors go to handleUploadFailureSync, which retries the head in place without
            // reordering the queue.
            handleUploadFailureSync(error);

        }


        private void handleUploadFailureSync(Exception error) {
            AMLog.e("Exception while uploading " + error);

            //handling for answer uploading
            Answer answer = toBeUploadedQueue.peek();
            // With an empty queue nothing is retried or broadcast; the failure is only logged.
            if(answer == null) {
                CommonUtils.saveLogIntoDB(UploadAnswersJobService.this, "UploadAnswersJobService: handleUploadFailureSync():  Answer obj is null: FAILED.", " server message: " + error.getMessage(),
                        "info", "", false, userDetails != null ? userDetails.getAmcatId() : "");
                return;
            }

            //updating upload status
            AnswerUploadDbHelper.updateUploadStatus(UploadAnswersJobService.this, answer, 11);

            // The retry count lives on the in-memory answer. With counts 0, 1 and 2 the head is
            // re-sent and the count raised, so an answer starting at 0 is sent at most four times.
            // At 3 the failure is reported instead.
            if (answer.getUploadRetryCount() < 3) {
                AMLog.e("Answer no " + answer.getAnswerNo() + " retried");
                answer.setUploadRetryCount(answer.getUploadRetryCount() + 1);
                CommonUtils.saveLogIntoDB(UploadAnswersJobService.this, "UploadAnswersJobService: handleUploadFailureSync(): Uploading Answer " + answer.toString() + " FAILED.",
                        " server message: " + error.getMessage(), "info", "", false, userDetails != null ? userDetails.getAmcatId() : "");

                retryUpload();
            } else {
                AMLog.e("Answer no " + answer.getAnswerNo() + " upload failed");
                // Once retries are used up, the answer stays at the head and the receiver gets
                // uploadFailed with the error message.
                prepareAndSendBroadcast(makeUploadFailedIntent(error.getMessage()));

                CommonUtils.saveLogIntoDB(UploadAnswersJobService.this, "UploadAnswersJobService: handleUploadFailureSync(): show RETRY on screen: Uploading Answer " + answer.toString() + " FAILED.",
                        " server message: " + error.getMessage(), "info", "", false, userDetails != null ? userDetails.getAmcatId() : "");

                // Non-preloadable answers also get the logout broadcast built below.
                if (!answer.isPreloadable()) {
                    prepareAndSendBroadcast(makeLogOutIntent());
                    CommonUtils.saveLogIntoDB(UploadAnswersJobService.this, "UploadAnswersJobService: handleUploadFailureSync(): show LOGIN screen: Uploading Answer " + answer.toString() + " FAILED.",
                            " server message: " + error.getMessage(), "info", "", false, userDetails != null ? userDetails.getAmcatId() : "");

                    AMLog.d("Logout broadcast send to question activity.");
                }
            }
        }


        private void handleUploadFailure(Exception error) {
            AMLog.e("Exception while uploading " + error);

            //handling for answer uploading
            Answer answer = toBeUploadedQueue.peek();

            if (answer != null) {
                CommonUtils.saveLogIntoDB(UploadAnswersJobService.this, "UploadAnswersJobService: handleUploadFailure(): Uploading Answer " + answer.toString() + " FAILED.",
                        " server message: " + error.getMessage(), "info", "", false, userDetails != null ? userDetails.getAmcatId() : "");

            }
            //updating upload status
            AnswerUploadDbHelper.updateUploadStatus(UploadAnswersJobService.this, answer, 11);

            updateUploadQueue(error.getMessage(), answer);

        }

        private void updateUploadQueue(String message, Answer answer) {

            if (toBeUploadedQueue.size() == 1) {
                prepareAndSendBroadcast(makeUploadFailedIntent(message));

            } else {
                answer.setUploadRetryCount(answer.getUploadRetryCount() + 1);
                Answer from = toBeUploadedQueue.poll();
                toBeUploadedQueue.offerLast(from);

                if (checkElementOfQueue()) {
                    NotifyFailure(message, answer);
                } else {
                    startNextUpload(startParam);
                }

            }
        }

        private void NotifyFailure(String message, Answer answer) {

            AMLog.e("Upload failed for answer:" + answer.toString());
            prepareAndSendBroadcast(makeUploadFailedIntent(message));
            if (!answer.isPreloadable()) {
                CommonUtils.saveLogIntoDB(UploadAnswersJobService.this, "UploadAnswersJobService: NotifyFailure(): " +
                        "Logout from app because its running in non-preload mode and we have no data for next question : FAILED.",
                        "", "info", "", false, userDetails != null ? userDetails.getAmcatId() : "");
                prepareAndSendBroadcast(makeLogOutIntent());
                AMLog.d("Logout broadcast send to question activity.");
            }
        }

        private boolean checkElementOfQueue() {
            for (Answer answer : toBeUploadedQueue) {
                try {
                    if (answer.getUploadRetryCount() < 4) {
                        return false;
                    }
                    toBeUploadedQueue.offerLast(toBeUploadedQueue.poll());
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.saveLogIntoDB(UploadAnswersJobService.this, "UploadAnswersJobService: checkElementOfQueue(): " +
                            "Error while traversing pending upload queue " + answer.toString() + " FAILED.",
                            e.getMessage(), "info", "", false, userDetails != null ? userDetails.getAmcatId() : "");
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onApiSuccess(ApiResponse response) {
            HandleUploadSuccess(response);
        }

        private void HandleUploadSuccess(ApiResponse response) {
            AMLog.d("Uploaded Successful : " + response.toString());

            // The head is taken to be the answer this response belongs to: it is marked 3 in the
            // database and removed. The count and the progress broadcast happen even if the queue
            // was already empty.
            if (!toBeUploadedQueue.isEmpty()) {

                //updating upload status
                final Answer answer = toBeUploadedQueue.peek();
                AMLog.d("Answer no " + answer.getAnswerNo() + " uploaded");
                AnswerUploadDbHelper.updateUploadStatus(UploadAnswersJobService.this,
                        answer, 3);
                CommonUtils.saveLogIntoDB(UploadAnswersJobService.this, "UploadAnswersJobService: HandleUploadSuccess():" +
                                " Upload success for " + answer.toString(),
                        " Server response: " + response.getData()
                        , "info", "", false, userDetails != null ? userDetails.getAmcatId() : "");
                checkAndRemoveUploadedAnswer();

            }

            uploadCount++;
            prepareAndSendBroadcast(makeUploadCompletedIntent());

            // Either sends the next head, reloads from the database, or finishes the job.
            startNextUpload(startParam);
        }


        /**
         * Used to make intent to send to question activity to logout.
         * this will only work when app is in none preloadable mode
         */
        private Intent makeLogOutIntent() {
            final Intent responseIntent;
            // Same action as the no-internet broadcast, but with the log-out value.
            responseIntent = new Intent("ACTION_VIDEO_INTERVIEW_RESPONSE");
            responseIntent.putExtra("EXTRA_VIDEO_INTERVIEW_KEY", "EXTRA_VIDEO_INTERVIEW_LOG_OUT");
            return responseIntent;
        }


    };


    private void prepareAndSendBroadcast(Intent intent) {
        // Broadcasts are dropped silently when the manager is unset; initializer sets it on every
        // start.
        if (localBroadcastManager != null) {
            localBroadcastManager.sendBroadcast(intent);
        }
    }


    /**
     * Sends an answer that has no proof file as a plain POST. The offline and credential checks
     * end the run as in the multipart path, except that offline here always broadcasts
     * uploadFailed, whatever the answer's preload setting.
     */
    public void runNextQuestionApi(ApiParams params, final JobParameters jobParameters) {
        if (!Utility.isConnectingToInternet(this)) {
            prepareAndSendBroadcast(makeUploadFailedIntent(CommonUtils.findString(
                    "internetUnavailable", R.string.internetUnavailable)));
            jobFinished(jobParameters, false);
            backgroundThread.quit();
            uploadThread.quit();
            return;
        }

        //just to check are these values null, if null then request it from db
        if (authDetails == null || userDetails == null) {
            updateApiCallCredentials(null, null, null);
        }
        // if they are still null, return
        if (authDetails == null) {
            AMLog.d("Auth details are null");
            prepareAndSendBroadcast(makeUploadFailedIntent(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong)));
            jobFinished(jobParameters, false);
            backgroundThread.quit();
            uploadThread.quit();
            return;
        }
        if (userDetails == null) {
            prepareAndSendBroadcast(makeUploadFailedIntent(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong)));
            jobFinished(jobParameters, false);
            backgroundThread.quit();
            uploadThread.quit();
            AMLog.d("user details are null");
            return;
        }

        // The request is tagged RUN_NEXT_QUESTION_TAG and posted through ApiUtil with the same
        // callback as the multipart path.
        RequestParams requestParams = params.createRequestParams("RUN_NEXT_QUESTION_TAG");

        //update the status for database and uploading
        AnswerUploadDbHelper.updateUploadStatus(this, toBeUploadedQueue.peek(), 2);
        AMLog.d("Answer no " + toBeUploadedQueue.peek().getAnswerNo() + " uploading");

        ApiUtil.executePostRequest(this, requestParams, uploadApiCallback);
    }

    /**
     * A private annotation type used only to hold the two thread-name constants.
     */
    private @interface threadName {
        String BACKGROUND_THREAD = "BackgroundThread";
        String UPLOAD_THREAD = "VIUploadThread";
    }

    // main business logic
    private class BackgroundHandler extends Handler {
        BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 404 carries an Answer in obj and queues it, and 400 starts a run. Both run
            // in arrival order on one looper, so an add posted before a start is queued before
            // doAnswerUploads sizes the run.
            switch (msg.what) {
                case 404:
                    addAnswerToQueue((Answer) msg.obj);
                    break;
                case 400:
                    doAnswerUploads();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private class UploadHandler extends Handler {
        /**
         * The parameters of the start that created this handler, passed on to the request methods,
         * which finish this job when they end a run early.
         */
        private JobParameters params;

        UploadHandler(Looper looper, JobParameters params) {
            super(looper);
            this.params = params;
        }

        @Override
        public void handleMessage(Message msg) {
            //start upload answer message
            if (msg.what == 402) {
                Answer answer = toBeUploadedQueue.peek();

                // A head with status 2 or 3 is skipped, so an extra 402 message does not re-send
                // an answer that is being sent or was already sent.
                if (answer == null || answer.getUploadStatus() == 2 ||
                        answer.getUploadStatus() == 3) {
                    return;
                }
                if (answer.getQuestionType() == 162) {
                    CommonUtils.saveLogIntoDB(UploadAnswersJobService.this, "UploadAnswersJobService: UPLOAD_CURRENT_ANSWER():" +
                            "  STILL RUNNING, NEED TO STOP!!","",
                            "info", "", false, "not available");
                } else if (Utility.isNullOrEmpty(answer.getAnswerProofImagePath())) {
                    // Answers without a proof path go as a plain POST and those with one go
                    // multipart. Both build signed parameters from the current head.
                    runNextQuestionApi(getApiParams(authDetails,
                            userDetails, testAppStatus, toBeUploadedQueue.peek()), params);
                } else {
                    runUploadTestDataApiWithMultipart(getApiParams(authDetails,
                            userDetails, testAppStatus, toBeUploadedQueue.peek()), params);
                }
            }
        }
    }


    private void startNextUpload(JobParameters params) {
        AMLog.d(String.format("Pending list to upload : %s", toBeUploadedQueue));
        CommonUtils.saveLogIntoDB(UploadAnswersJobService.this, "UploadAnswersJobService: isService running()",
                "Start Next Upload", "info", "", false,
                (userDetails != null) ? userDetails.getAmcatId() : "");
        // With a non-empty queue, a finished head is dropped first and then message 402 is posted
        // so the upload runs on the upload thread.
        if (!toBeUploadedQueue.isEmpty()) {
            checkAndRemoveUploadedAnswer(); // This MUST be run

            CommonUtils.saveLogIntoDB(UploadAnswersJobService.this, "UploadAnswersJobService:",
                    "Queue not Empty", "info", "", false,
                    (userDetails != null) ? userDetails.getAmcatId() : "");
            Message.obtain(uploadHandler, 402).sendToTarget();

        } else if (isAnswerUploadComplete(this)) {
            // all answers are uploaded. stop the service now
            CommonUtils.saveLogIntoDB(UploadAnswersJobService.this, "UploadAnswersJobService: ",
                    "Answer upload complete now quitting", "info", "", false,
                    (userDetails != null) ? userDetails.getAmcatId() : "");
            // Queue empty and the database agrees: the final broadcast goes out, the job finishes
            // without reschedule, and both threads quit. initializer recreates the threads on the
            // next start.
            prepareAndSendBroadcast(makeAllUploadSuccessfullyCompletedIntent());

            jobFinished(params, false);
            backgroundThread.quit();
            uploadThread.quit();
            AMLog.d(String.format("Thread and UploadAnswersJobService Quit.%s]", params.getJobId()));

        } else {
            CommonUtils.saveLogIntoDB(UploadAnswersJobService.this, "UploadAnswersJobService",
                    "Uploading answers", "info", "", false,
                    (userDetails != null) ? userDetails.getAmcatId() : "");
            // Queue empty but the database still reports remaining answers: doAnswerUploads
            // reloads them and restarts the counts, resetting uploadCount and totalCount.
            doAnswerUploads();
        }
    }


}

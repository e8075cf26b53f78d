/*
 * Downloads the animation files for a list of SJT questions as an Android background job, one
 * question at a time. Job 300 takes the question list as JSON from the job extras. Job 301 first
 * posts a signed preload request, parses and stores the returned questions on a HandlerThread,
 * then hands control back to the main thread through uiHandler. Either path sets index to 0 and
 * calls startDownloadMultiUrl. That method fetches every URL of the current question in parallel
 * AsyncTasks, retries failed URLs in later rounds, records status through SJTDatabaseHelper,
 * broadcasts the outcome and advances index until the list is exhausted and jobFinished is called.
 */
package com.norrolio.testamcatlib.service.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.callbacks.MultiTaskCallBack;
import com.norrolio.testamcatlib.database.SJTDatabaseHelper;
import com.norrolio.testamcatlib.model.AnimDownloadBuilder;
import com.norrolio.testamcatlib.model.AnimDownloadHandler;
import com.norrolio.testamcatlib.model.SJTAnimationQuestion;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Per-run state lives in instance fields (index, questionsList, looper, backgroundHandler), so one
 * instance drives one download sequence; only the task list is static.
 */
public class SJTDownloadJobService extends JobService {

    /**
     * These keys name PersistableBundle entries read by job 301; token, secret, id and domain must
     * all be non-null for it to run, while the module id may be absent.
     */
    public static final String API_TOKEN_KEY = "API_TOKEN_KEY";

    public static final String API_SECRET_KEY = "API_SECRET_KEY";

    public static final String AMCAT_ID_KEY = "AMCAT_ID_KEY";

    public static final String MODULE_ID_KEY = "MODULE_ID_KEY";

    public static final String LOGIN_DOMAIN_KEY = "LOGIN_DOMAIN_KEY";

    /**
     * Holds a Gson JSON array of SJTAnimationQuestion for job 300.
     */
    public static final String QUESTION_LIST_KEY = "QUESTION_LIST_KEY";

    private Handler backgroundHandler;

    private LocalBroadcastManager broadcastManager;

    /**
     * Position in questionsList of the question being downloaded; set to 0 before each run and
     * increased once per finished question, whether it succeeded or failed.
     */
    private int index;

    /**
     * Looper of the HandlerThread made in initializer; backgroundHandler is bound to it.
     */
    private Looper looper;

    private ArrayList<SJTAnimationQuestion> questionsList;

    /**
     * The only code handleDownloadFlow treats as a finished URL; every other code below sends the
     * URL down the retry path.
     */
    private static final int SUCCESS = 200;

    private static final int SOCKET_OR_IO_EXCEPTION = 599;

    /**
     * Preset at the start of doInBackground, so any early return (cancellation or no external
     * files directory) reports this code.
     */
    private static final int CANCELLED_OR_PARENT_FILE_NULL = 1011;

    /**
     * Given in onPostExecute when a non-backgrounds file was stored but unpackZipSJT returned no
     * base path.
     */
    private static final int BASE_URL_NULL = 699;

    private static final String TOTAL_TIME_CONSTANT = "TOTAL_TIME_CONSTANT";

    /**
     * Static, so it is shared by all instances of the service; weak references let finished tasks
     * be collected, while cancelAllPreviousAsyncTasks can still reach live ones.
     */
    private static ArrayList<WeakReference<DownloadAnimationFileTask>> downloadTaskWeakReferenceList = new ArrayList<>();

    /**
     * Bound to the main looper so that downloads started after the preload response begin on the
     * main thread, the same thread that delivers onPostExecute callbacks; msg.obj must be the
     * job's JobParameters.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startDownloadMultiUrl((JobParameters) msg.obj);
        }
    };

    public SJTDownloadJobService() {
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // The job id picks the mode: 300 downloads a list passed in the extras, 301 fetches the
        // list from the server first; any other id only runs initializer.
        int jobId = params.getJobId();

        // Runs before either branch because the preload path needs broadcastManager and the
        // looper; it runs on every start, creating a new HandlerThread each time.
        initializer();

        switch (jobId) {
            case 300:
                startMultiCall(params);
                break;
            case 301:
                startPreloadCall(params);
                break;
        }

        // Returning true tells JobScheduler that the work continues asynchronously; the job stays
        // active until jobFinished is called once index passes the end of the list.
        return true;
    }

    private void startMultiCall(JobParameters params) {
        // TypeToken keeps the generic element type so that Gson builds SJTAnimationQuestion
        // objects rather than maps.
        Type conditionType = new TypeToken<ArrayList<SJTAnimationQuestion>>(){}.getType();
        questionsList = new Gson().fromJson(params.getExtras().getString(QUESTION_LIST_KEY), conditionType);

        // A missing extra or an empty array starts no download.
        if (questionsList != null && !questionsList.isEmpty()) {
            index = 0;
            startDownloadMultiUrl(params);
        }
    }

    private void initializer() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // The thread is started before getLooper, which waits until the thread's looper is ready.
        HandlerThread handlerThread = new HandlerThread(SJTDownloadJobService.class.getName());
        handlerThread.start();
        looper = handlerThread.getLooper();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        AMLog.d("onStopJob() of SJTDownloadJobService called with: JobId = [" + params.getJobId() + "]");
        // False asks JobScheduler not to reschedule the stopped job; running download tasks are
        // not cancelled here.
        return false;
    }

    private void startPreloadCall(JobParameters params) {
        PersistableBundle bundle = params.getExtras();
        String loginDomain = bundle.getString(LOGIN_DOMAIN_KEY);
        String api_token = bundle.getString(API_TOKEN_KEY);
        String api_secret = bundle.getString(API_SECRET_KEY);
        String amcat_id = bundle.getString(AMCAT_ID_KEY);
        String moduleId = bundle.getString(MODULE_ID_KEY);

        // moduleId is left out of the null check and is passed on as given.
        if (loginDomain != null && api_token != null && api_secret != null && amcat_id != null) {
            runPreLoadingQuestionApi(loginDomain, api_token, api_secret, amcat_id, moduleId, params);
        }
    }

    /**
     * Builds a POST to the URL_PRE_LOAD endpoint of the login domain and signs it. On success it
     * passes the raw response body to backgroundHandler together with params, so parsing and
     * database work stay off the main thread.
     */
    public void runPreLoadingQuestionApi(String loginDomain, final String apiToken, final String apiSecret, String amcatId, String moduleId, JobParameters params) {
        ApiUrl apiUrl = new ApiUrl(this, loginDomain);
        String url = apiUrl.getURL("URL_PRE_LOAD");
        final ApiParams apiParams = new ApiParams(1, url);
        apiParams.addParamPair("amcatId", String.valueOf(amcatId));
        apiParams.addParamPair("moduleId", moduleId);
        apiParams.addHeaderPair("X-Api-AuthToken", apiToken);
        // The signature is computed from token, secret, the body parameters, URL and method name,
        // so every parameter must be added before this call; the signature header is added
        // afterwards and is not part of the input.
        String signature = ApiSignature.createSignature(apiToken, apiSecret,
                apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("QuestionActivity secret signature key : " + signature);
        apiParams.addHeaderPair("X-Api-Signature", signature);


        ApiUtil.executePostRequest(SJTDownloadJobService.this, apiParams.createRequestParams("RUN_PRELOADING_QUESTION"), new ApiCallBacks() {
            @Override
            public void onApiError(Exception error) {
                // Errors are only logged: no download starts on this path.
                AMLog.d("exception while hitting pre-load api : " + error);
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                AMLog.d("response preloading api : " + response.getData());

                Bundle data = new Bundle();
                // The handler is created here, just before use, on the looper made in initializer;
                // each successful response replaces the previous handler.
                startBackgroundHandler();
                data.putString("EXTRA_API_RESPONSE", String.valueOf(response.getData()));
                Message message = new Message();
                message.setData(data);
                // params travels in msg.obj so the background handler can forward it to uiHandler
                // and, in the end, to jobFinished.
                message.obj = params;
                backgroundHandler.sendMessage(message);
            }
        });
    }

    private void startBackgroundHandler() {
        backgroundHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                String apiResponse = data.getString("EXTRA_API_RESPONSE");

                // Parsing runs on the HandlerThread; a null or empty result stops here, with
                // nothing stored and no download started.
                questionsList = AnimDownloadBuilder.parsePreLoadSJTQuestionData(apiResponse);

                if (questionsList != null && questionsList.size() > 0) {
                    // Saves the parsed questions before any download starts; the later status
                    // updates all address them by question id.
                    SJTDatabaseHelper.insertSJTQuestionDetailData(SJTDownloadJobService.this,questionsList);
                    index = 0;
                    // Hops to the main thread with what = 1; uiHandler ignores what and reads only
                    // msg.obj as the JobParameters.
                    uiHandler.sendMessage(obtainMessage(1, msg.obj));
                }
            }
        };
    }

    /**
     * Each call handles the question at index. It either starts all of that question's URL
     * downloads or, once index reaches the list size, cancels leftover tasks and finishes the job.
     * handleDownloadFlow calls it again after each question ends, so questions run strictly one
     * after another.
     */
    private void startDownloadMultiUrl(JobParameters params) {
        //Check if pending any question to download
        if (index < questionsList.size()) {
            CommonUtils.logTimeTaken("question "+index +" download started",index);
            //Get current question to download
            SJTAnimationQuestion currentQuestion = questionsList.get(index);
            AMLog.d("download update : updated download status service");

            //Create URLs for respective question based on animation type
            Set<AnimDownloadHandler> urlList = AnimDownloadBuilder.urlCreator(currentQuestion, SJTDownloadJobService.this);

            //Start downloading URLs associated with current question
            handleSJTAnimationDownload(urlList, currentQuestion, params);
        } else {
            AMLog.d("download update : download completed service");
            DebugToast.show(this,"No file to download");
            CommonUtils.logTimeTaken("download Task completed",TOTAL_TIME_CONSTANT);
            CommonUtils.clearTimeKeep();
            // If downloading all questions has been completed abort all tasks and finish job service
            cancelAllPreviousAsyncTasks();
            // False means the job is not rescheduled; params is the same object received in
            // onStartJob.
            jobFinished(params, false);
        }
    }

    /**
     * Starts one round. A fresh downloadDataList collects every result of this round, and
     * urlList.size() is the count that tells handleDownloadFlow the round is complete. Success and
     * failure both go through handleDownloadFlow, which decides whether to retry or move on.
     */
    private void handleSJTAnimationDownload(final Set<AnimDownloadHandler> urlList, final SJTAnimationQuestion animationQuestion, final JobParameters params) {
        final ArrayList<AnimDownloadHandler> downloadDataList = new ArrayList<>();
        executeDownloadAnimationData(urlList, new MultiTaskCallBack() {
            @Override
            public void onDownloadFailed(AnimDownloadHandler downloadAnimData) {
                CommonUtils.logTimeTaken("url  "+downloadAnimData.getUrl()+" download failed",downloadAnimData.getUrl());
                handleDownloadFlow(animationQuestion, downloadAnimData, downloadDataList, urlList.size(), params);
            }

            @Override
            public void onDownloadSuccess(AnimDownloadHandler downloadAnimData) {
                CommonUtils.logTimeTaken("url  "+downloadAnimData.getUrl()+" download success",downloadAnimData.getUrl());
                handleDownloadFlow(animationQuestion, downloadAnimData, downloadDataList, urlList.size(), params);
            }
        }, animationQuestion);
    }

    /**
     * Cancels every still-referenced task that is not already cancelled, interrupting its thread,
     * then empties the shared list; a cancelled AsyncTask gets onCancelled instead of
     * onPostExecute, so these tasks no longer report back.
     */
    void cancelAllPreviousAsyncTasks() {
        if (downloadTaskWeakReferenceList != null) {
            for (WeakReference<DownloadAnimationFileTask> weakReference : downloadTaskWeakReferenceList) {
                DownloadAnimationFileTask downloadTask = weakReference.get();
                if (downloadTask != null && !downloadTask.isCancelled()) {
                    downloadTask.cancel(true);
                }
            }
            downloadTaskWeakReferenceList.clear();
        }
        //Make it garbage so that its weak reference,if any, can be cleared and they do not take memory
        System.gc();
    }

    /**
     * @param fileData                   Contains data to download
     */
    public void executeDownloadAnimationData(final Set<AnimDownloadHandler> fileData, final MultiTaskCallBack parentCallBack, SJTAnimationQuestion question) {
        //Mark the download of the current question as in progress
        SJTDatabaseHelper.updateDownLoadStatus(this, question.getQuestionId(), 3);

        //Run all webRequest parallely
        for (final AnimDownloadHandler downloadHandler : fileData) {
            AMLog.d("download url : "+downloadHandler.getUrl());
            // Each URL gets its own task on the shared thread pool, so a question's files download
            // in parallel; all tasks share parentCallBack, and their results arrive on the main
            // thread in completion order.
            final WeakReference<DownloadAnimationFileTask> weakReference = new WeakReference<>(new DownloadAnimationFileTask(parentCallBack));
            weakReference.get().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadHandler);
            downloadTaskWeakReferenceList.add(weakReference);
        }
    }

    /**
     * Called once per finished URL of a round. Example: a URL failing on its first try has
     * failureCount 0, stores 1 and is queued for retry. A second failure stores 2. On the third
     * failure the old count 2 is greater than 1, so the question is marked failed, the URL counts
     * as reported and the retry path is skipped.
     */
    private void handleDownloadFlow(SJTAnimationQuestion currentQuestion, AnimDownloadHandler downloadData, ArrayList<AnimDownloadHandler> downloadDataList, int size, JobParameters params) {
        //If download url is success
        if (downloadData.getCode() == SUCCESS) {
            downloadData.setSuccess(true);
            downloadDataList.add(downloadData);
        } else {
            // The count is read before the increment, so the give-up check compares the number of
            // earlier failures.
            int failureCount = downloadData.getFailureCount();
            downloadData.setFailureCount(failureCount + 1);
            //If this url has already failed twice, prevent it from retrying and mark the question as failed
            if (failureCount > 1) {

                //Update question status as failed
                SJTDatabaseHelper.updateDownLoadStatus(this, currentQuestion.getQuestionId(), 4);

                //Check if the current question was running, if yes send broadcast indicating that current question download is failed
                int questionStatus = SJTDatabaseHelper.fetchQuestionStatus(this, currentQuestion.getQuestionId());

                // Only a question whose status is 3 is switched to 4 and, once the round
                // completes, gets the failure broadcast.
                if (questionStatus == 3) {
                    SJTDatabaseHelper.updateQuestionStatus(this, currentQuestion.getQuestionId(), 4);
                }

                // Only when every URL of this round has reported does the failure broadcast go
                // out; the URL that just failed for good counts as reported.
                downloadDataList.add(downloadData);
                if (downloadDataList.size() == size) {
                    if (questionStatus == 3) {
                        broadcastManager.sendBroadcast(buildFailedReceiverIntent());
                    }
                    // Moves to the next question even if other URLs of this one succeeded; its
                    // download status stays 4.
                    index++;
                    startDownloadMultiUrl(params);
                }

                // Returning here ends the question's download: no retry, and index moves to the
                // next question once the round has fully reported.
                return;
            }

            //Mark as failed so that it is retried
            downloadData.setSuccess(false);
            downloadDataList.add(downloadData);
        }

        //If download flow is to be continued for current question
        if (downloadDataList.size() == size) {
            // Only unfinished URLs go to the next round, so the next round can be smaller.
            // Example: with 3 URLs where 1 failed, the next round holds 1 URL and completes after
            // a single report.
            Set<AnimDownloadHandler> nextList = retrieveFailureData(downloadDataList);
            // Retry the urls that failed in this round
            if (nextList.size() > 0) {
                handleSJTAnimationDownload(nextList, currentQuestion, params);
            } else {
                //Update download status for current question
                SJTDatabaseHelper.updateDownLoadStatus(this, currentQuestion.getQuestionId(), 2);

                AMLog.d("download update : checking question status after downloaded all urls service");
                //If the current question is running, send broadcast for success
                int questionStatus = SJTDatabaseHelper.fetchQuestionStatus(this, currentQuestion.getQuestionId());
                // Success is broadcast only when the question status is 3, the same check as on
                // the failure path.
                if (questionStatus == 3) {
                    AMLog.d("download update : current question is running sending success receiver service");
                    broadcastManager.sendBroadcast(buildSuccessReceiverIntent());
                }
                CommonUtils.logTimeTaken("question "+index+" download complete",index);
                //Move to next question
                index++;
                startDownloadMultiUrl(params);
            }
        }
    }

    /**
     * Status 2 in the extra is the same value written as the download status of a completed
     * question; receivers tell the outcome apart by this extra under the shared action.
     */
    private Intent buildSuccessReceiverIntent() {
        AMLog.d("download update : success receiver service");
        Intent intent = new Intent();
        intent.setAction("actionSjtpreload");
        intent.putExtra("ACTION_PRELOAD_STATUS", 2);
        return intent;
    }

    private Set<AnimDownloadHandler> retrieveFailureData(ArrayList<AnimDownloadHandler> downloadDataList) {
        // LinkedHashSet keeps the round's order and drops entries that are equal under
        // AnimDownloadHandler's equals; the handler objects are reused, so their failure counts
        // carry into the retry.
        Set<AnimDownloadHandler> returnList = new LinkedHashSet<>();
        for (AnimDownloadHandler downloadData : downloadDataList) {
            if (!downloadData.isSuccess()) {
                returnList.add(downloadData);
            }
        }
        return returnList;
    }

    /**
     * Same action as the success intent, told apart only by status 4.
     */
    private Intent buildFailedReceiverIntent() {
        AMLog.d("download update : failure receiver service");
        Intent intent = new Intent();
        intent.setAction("actionSjtpreload");
        intent.putExtra("ACTION_PRELOAD_STATUS", 4);
        return intent;
    }

    /**
     * AsyncTask CLASS to download and store the downloaded file on external storage
     */
    private class DownloadAnimationFileTask extends AsyncTask<AnimDownloadHandler, String, AnimDownloadHandler> {

        /**
         * Callback of the round that created this task; results go back to that round's
         * handleDownloadFlow.
         */
        MultiTaskCallBack taskCallBack;

        DownloadAnimationFileTask(MultiTaskCallBack taskCallBack) {
            this.taskCallBack = taskCallBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AMLog.d("onPreExecute called");
        }

        @Override
        protected AnimDownloadHandler doInBackground(AnimDownloadHandler... params) {
            CommonUtils.logTimeTaken("url  "+params[0].getUrl()+" download started",params[0].getUrl());
            AMLog.d("doInBackground called");
            int count;
            // Only the first argument is used; the handler is changed in place and returned, so
            // the callback sees the same instance that sits in the round's list.
            AnimDownloadHandler data = params[0];
            data.setCode(CANCELLED_OR_PARENT_FILE_NULL);
            HttpURLConnection connection = null;
            InputStream input = null;
            FileOutputStream output = null;
            try {
                String fileUrl = data.getUrl();
                URL url = new URL(fileUrl);
                AMLog.d("request for data by url");
                //Open HttpUrlConnection
                connection = (HttpURLConnection) url.openConnection();

                //check if task is cancelled
                if (isCancelled()) {
                    return data;
                }
                //Connect the urlConnection
                connection.connect();

                //Check if task is cancelled
                if (isCancelled()) {
                    return data;
                }
                //Check if task is cancelled
                if (isCancelled()) {
                    return data;
                }
                //Fetch the input stream in buffer to store data
                input = new BufferedInputStream(connection.getInputStream());

                if (isCancelled()) {
                    return data;
                }
                //Resolve the target file under the app's external media folder
                File parentFile = getExternalFilesDir("testMedia");

                // getExternalFilesDir returns null when shared storage is unavailable; the
                // download then ends with the preset failure code.
                if (parentFile == null) {
                    return data;
                }

                // The relative download path may contain folders, so missing parent directories
                // are created before the output stream opens.
                File contentFile = new File(parentFile.getAbsolutePath() +"/"+ data.getFileDownloadPath());

                if (!contentFile.exists()) {
                    contentFile.getParentFile().mkdirs();
                }

                output = new FileOutputStream(contentFile.getAbsolutePath());

                // Copies in 1 KB chunks and checks for cancellation before each write, so a
                // cancelled task stops within one chunk.
                byte[] byteData = new byte[1024];
                while ((count = input.read(byteData)) != -1) {
                    // if task cancelled return data from here
                    if (isCancelled()) {
                        return data;
                    }
                    output.write(byteData, 0, count);
                }
                //Check if task was cancelled then return
                if (isCancelled()) {
                    return data;
                }

                //Change the state of status to success
                data.setCode(SUCCESS);
                data.setMessage("file downladed successfully");
                data.setStatus("success");
                data.setSavedPath(contentFile.getAbsolutePath());

                if(!data.getFileType().equals("backgrounds")) {
                    data.setBasePathUrl(CommonUtils.unpackZipSJT(SJTDownloadJobService.this,data));
                }

            } catch (SocketException | SocketTimeoutException e) {
                AMLog.e(e);
                AMLog.e("change");
                // Socket errors and other I/O errors map to the same code; only the message
                // differs.
                data.setCode(SOCKET_OR_IO_EXCEPTION);
                data.setMessage("Socket exception");
                data.setStatus("error");

            } catch (IOException e) {
                AMLog.e("Error: " + e.getMessage());
                data.setCode(SOCKET_OR_IO_EXCEPTION);
                data.setMessage("IO exception");
                data.setStatus("error");
            } finally {
                AMLog.d("doin :-finally");
                // Closing in finally releases the streams and the connection on cancelled, failed
                // and successful runs alike.
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        AMLog.e(e);
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        AMLog.e(e);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                AMLog.d("doin :-connection.disconnect();");
            }
            return data;

        }

        @Override
        protected void onPostExecute(AnimDownloadHandler downloadAnimData) {
            super.onPostExecute(downloadAnimData);
            AMLog.d("On post called");
            // For non-backgrounds files, 200 alone is not enough: a null base path from unpacking
            // becomes a failure, so the file is retried.
            if (downloadAnimData.getCode() == 200) {
                if(!downloadAnimData.getFileType().equals("backgrounds")) {
                    if (downloadAnimData.getBasePathUrl() != null) {
                        taskCallBack.onDownloadSuccess(downloadAnimData);
                    } else {
                        downloadAnimData.setCode(BASE_URL_NULL);
                        taskCallBack.onDownloadFailed(downloadAnimData);
                    }
                } else {
                    taskCallBack.onDownloadSuccess(downloadAnimData);
                }
            } else {
                taskCallBack.onDownloadFailed(downloadAnimData);
            }
        }
    }
}

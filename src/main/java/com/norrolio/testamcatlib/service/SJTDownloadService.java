/*
 * Downloads the animation files for a list of situational-judgement questions, one question at a
 * time, and reports each question's outcome through the local database and a local broadcast. A
 * start request either carries the question list directly or asks the service to fetch it from a
 * pre-load API first. In that case the response is parsed and stored on a worker thread, then
 * handed to the main thread. For each question, every url runs as a parallel AsyncTask.
 * Completions are collected on the main thread, failed urls are retried as smaller batches, and
 * the next question starts once the batch settles. The question list and current index are shared
 * state, and each new start request resets them.
 */
package com.norrolio.testamcatlib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class SJTDownloadService extends Service {

    /**
     * Static, so the list is shared across service instances; it holds weak references, so the
     * list alone does not keep finished tasks alive. cancelAllPreviousAsyncTasks cancels every
     * live entry and then empties the list.
     */
    private static ArrayList<WeakReference<DownloadAnimationFileTask>> downloadTaskWeakReferenceList = new ArrayList<WeakReference<DownloadAnimationFileTask>>();

    private static final String TOTAL_TIME_CONSTANT = "TOTAL_TIME_CONSTANT";
    /**
     * These values are written to AnimDownloadHandler.setCode and compared in onPostExecute and
     * handleDownloadFlow; only SUCCESS counts as a finished download.
     */
    private static final int SUCCESS = 200;
    private static final int SOCKET_OR_IO_EXCEPTION = 599;
    private static final int BASE_URL_NULL = 699;
    private static final int CANCELLED_OR_PARENT_FILE_NULL = 1011;


    private LocalBroadcastManager broadcastManager;
    private Handler backgroundHandler;
    private HandlerThread handlerThread;
    private Looper looper;
    /**
     * Both are reassigned by onStartCommand and by the worker-thread handler, and read on the main
     * thread by startDownloadMultiUrl and handleDownloadFlow; index points at the question
     * currently being downloaded.
     */
    private ArrayList<SJTAnimationQuestion> questionsList;
    private int index;


    /**
     * Bound to the main looper, so a message sent from the worker thread starts the download loop
     * on the main thread, where the AsyncTasks are created and executed.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startDownloadMultiUrl();
        }
    };


    /**
     * The worker thread started here supplies the looper for startBackgroundHandler; it runs until
     * onDestroy quits it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        handlerThread = new HandlerThread(SJTDownloadService.class.getName());
        handlerThread.start();
        looper = handlerThread.getLooper();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The action string and "list" key must match the ones read in onStartCommand.
     */
    public static void startMultiDownload(Context context, ArrayList<SJTAnimationQuestion> questionsList) {
        Intent serviceIntent = new Intent(context, SJTDownloadService.class);
        serviceIntent.setAction("multiAction");
        serviceIntent.putParcelableArrayListExtra("list", questionsList);
        context.startService(serviceIntent);
    }

    /**
     * Each extra key must match the ones read back in onStartCommand's ACTION_PRELOAD branch.
     */
    public static void startPreloadApi(Context context, String baseUrl, String authToken, String secretKey, String amcatId, String moduleId) {
        Intent intent = new Intent(context, SJTDownloadService.class);
        intent.setAction("ACTION_PRELOAD");
        intent.putExtra("EXTRA_LOGIN_DOMAIN", baseUrl);
        intent.putExtra("EXTRA_AUTH_TOKEN", authToken);
        intent.putExtra("EXTRA_SECRET_KEY", secretKey);
        intent.putExtra("EXTRA_AMCAT_ID", amcatId);
        intent.putExtra("EXTRA_MODULE_ID", moduleId);
        context.startService(intent);
    }

    /**
     * A new start request replaces any earlier run: outstanding download tasks are cancelled
     * before the intent is read. A null intent falls through to START_NOT_STICKY without doing
     * anything.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        cancelAllPreviousAsyncTasks();
        AMLog.d("sjt service : service started");
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                CommonUtils.logTimeTaken("download Task started", TOTAL_TIME_CONSTANT);
                switch (action) {
                    case "multiAction":
                        // START_REDELIVER_INTENT is returned even for a null or empty list; with
                        // no questions, no download starts and index stays unchanged.
                        questionsList = intent.getParcelableArrayListExtra("list");
                        if (questionsList != null && !questionsList.isEmpty()) {
                            index = 0;
                            startDownloadMultiUrl();
                        }
                        return Service.START_REDELIVER_INTENT;
                    case "ACTION_PRELOAD":
                        String baseUrl = intent.getStringExtra("EXTRA_LOGIN_DOMAIN");
                        String authToken = intent.getStringExtra("EXTRA_AUTH_TOKEN");
                        String secretKey = intent.getStringExtra("EXTRA_SECRET_KEY");
                        String amcatId = intent.getStringExtra("EXTRA_AMCAT_ID");
                        String moduleId = intent.getStringExtra("EXTRA_MODULE_ID");
                        // The downloads for the preload path start later, from the API callback,
                        // so nothing is redelivered if the process is killed.
                        runPreLoadingQuestionApi(baseUrl, authToken, secretKey, amcatId, moduleId);
                        return Service.START_NOT_STICKY;
                }
            } else {
                // An intent with no action stops the service. An unknown action just falls through
                // to START_NOT_STICKY.
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }


    /**
     * Requires a non-null questionsList; every caller sets or checks it first. Each call handles
     * the question at index, and handleDownloadFlow increments index and calls back here. The loop
     * ends when index reaches the list size, for example after question 2 of a 3-item list.
     */
    private void startDownloadMultiUrl() {
        if (index < questionsList.size()) {
            CommonUtils.logTimeTaken("question " + index + " download started", index);
            SJTAnimationQuestion question = questionsList.get(index);
            AMLog.d("download update : updated download status service" );
            // The returned set is the first batch for this question; its size fixes how many
            // results handleDownloadFlow waits for.
            Set<AnimDownloadHandler> downloadQueue = AnimDownloadBuilder.urlCreator(question, this);
            handleSJTAnimationDownload(downloadQueue, question);
        } else {
            AMLog.d("download update : download completed service" );
            DebugToast.show(this, "No file to download");
            CommonUtils.logTimeTaken("download Task completed", TOTAL_TIME_CONSTANT);
            CommonUtils.clearTimeKeep();
            // At this point every task has already reported, so this mostly empties the static
            // reference list.
            cancelAllPreviousAsyncTasks();
        }
    }


    /**
     * Builds a new handler on the worker looper each time it is called. Parsing the response and
     * inserting the questions run off the main thread.
     */
    private void startBackgroundHandler() {
        backgroundHandler = new Handler(looper) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                String data = bundle.getString("EXTRA_API_RESPONSE");
                questionsList = AnimDownloadBuilder.parsePreLoadSJTQuestionData(data);
                // A null parse result leaves the previous list and index in place and starts no
                // downloads.
                if (questionsList != null && questionsList.size() >= 0) {

                    SJTDatabaseHelper.insertSJTQuestionDetailData(SJTDownloadService.this, questionsList);
                    index = 0;
                    // The question list is handed back to the main thread only after the rows are
                    // inserted, so later status updates and reads find the questions.
                    uiHandler.sendEmptyMessage(1);
                }
            }
        };
    }

    /**
     * Posts a signed request for the pre-load question data. Only a success callback leads to
     * downloads; an error is just logged.
     */
    public void runPreLoadingQuestionApi(String baseUrl, String authToken, String secretKey, String amcatId, String moduleId) {
        ApiUrl apiUrl = new ApiUrl(this, baseUrl);
        ApiParams params = new ApiParams(1, apiUrl.getURL("URL_PRE_LOAD"));
        params.addParamPair("amcatId", String.valueOf(amcatId));
        params.addParamPair("moduleId", moduleId);
        params.addHeaderPair("X-Api-AuthToken", authToken);
        // The signature covers the parameter map, url and HTTP method, so all params must be added
        // before this line; the signature header itself is added afterwards.
        String signature = ApiSignature.createSignature(authToken, secretKey, params.getParamMap(), params.getUrl(), Utility.getHttpMethodString(params.getHttpMethod()));
        params.addHeaderPair("X-Api-Signature", signature);
        ApiUtil.executePostRequest(this, params.createRequestParams("RUN_PRELOADING_QUESTION"), new ApiCallBacks() {


            public void onApiError(Exception error) {
                AMLog.d("exception while hitting pre-load api : " + error);
            }


            public void onApiSuccess(ApiResponse response) {
                AMLog.d("response preloading api : " + response.getData());
                Bundle bundle = new Bundle();
                // The handler is created before the message is sent because backgroundHandler is
                // otherwise null on the first response.
                startBackgroundHandler();
                bundle.putString("EXTRA_API_RESPONSE", String.valueOf(response.getData()));
                Message msg = new Message();
                msg.setData(bundle);
                backgroundHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Starts one task per url, all at once on the shared pool executor. Each task reports through
     * the same callback, which handleSJTAnimationDownload ties to one result list per batch.
     */
    public void executeDownloadAnimationData(Set<AnimDownloadHandler> urlQueue, MultiTaskCallBack callBack, SJTAnimationQuestion animationQuestion) {
        // Sets the question's download status to 3 before any url is fetched. handleDownloadFlow
        // later overwrites it with 2 or 4.
        SJTDatabaseHelper.updateDownLoadStatus(this, animationQuestion.getQuestionId(), 3);
        for (AnimDownloadHandler downLoader : urlQueue) {
            AMLog.d("download url : " + downLoader.getUrl());
            WeakReference<DownloadAnimationFileTask> downLoadTask = new WeakReference<>(new DownloadAnimationFileTask(callBack));
            downLoadTask.get().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downLoader);
            downloadTaskWeakReferenceList.add(downLoadTask);
        }
    }

    /**
     * Downloads one url into the app's external "testMedia" folder. Files that are not backgrounds
     * are also unpacked. The outcome is recorded on the handler passed in, and onPostExecute then
     * routes it to the success or failure callback on the main thread.
     */
    private class DownloadAnimationFileTask extends AsyncTask<AnimDownloadHandler, String, AnimDownloadHandler> {
        MultiTaskCallBack taskCallBack;

        DownloadAnimationFileTask(MultiTaskCallBack callback) {
            this.taskCallBack = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AMLog.d("onPreExecute called");
        }

        @Override
        protected AnimDownloadHandler doInBackground(AnimDownloadHandler... downLoaders) {
            CommonUtils.logTimeTaken("url  " + downLoaders[0].getUrl() + " download started", downLoaders[0].getUrl());
            AMLog.d("doInBackground called");
            AnimDownloadHandler animationDownloader = downLoaders[0];
            // Preset so that every early return reports failure: cancellation, no external files
            // dir, or a path outside the folder. Only the end of the copy loop overwrites it with
            // SUCCESS.
            animationDownloader.setCode(CANCELLED_OR_PARENT_FILE_NULL);
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url;
                url = new URL(animationDownloader.getUrl());
                AMLog.d("request for data by url");
                connection = (HttpURLConnection) url.openConnection();
                // Cancellation is checked between each blocking step so a cancelled task stops at
                // the next check. Per AsyncTask, a cancelled task gets onCancelled instead of
                // onPostExecute, so it reports to neither callback.
                if (isCancelled()) {
                    return animationDownloader;
                }
                connection.connect();
                if (isCancelled()) {
                    return animationDownloader;
                }

                connection.getContentLength();
                if (isCancelled()) {
                    return animationDownloader;
                }

                // download the file
                input = new BufferedInputStream(connection.getInputStream());
                if (isCancelled()) {
                    return animationDownloader;
                }
                // getExternalFilesDir can return null when shared storage is unavailable; the task
                // then returns with the preset failure code.
                File parentFile = getExternalFilesDir("testMedia");

                if (parentFile != null) {
                    File file = new File(parentFile.getAbsolutePath() + "/" + animationDownloader.getFileDownloadPath());
                    // The relative download path comes from the handler, so the resolved file is
                    // checked to lie under testMedia before anything is written.
                    if (!isInsideFolder(parentFile, file)) {
                        return animationDownloader;
                    }
                    // Creates missing parent folders for nested paths; an existing file is
                    // overwritten by the stream below.
                    if (!file.exists()) {
                        File folder = file.getParentFile();
                        folder.mkdirs();
                    }
                    output = new FileOutputStream(file.getAbsolutePath());
                    byte data[] = new byte[1024];
                    int count;
                    // Copies in 1 KB chunks until read returns -1. A cancel mid-copy leaves a
                    // partly written file, which the finally block closes.
                    while ((count = input.read(data)) != -1) {
                        if (isCancelled()) {
                            return animationDownloader;
                        }
                        output.write(data, 0, count);
                    }
                    if (isCancelled()) {
                        return animationDownloader;
                    }
                    animationDownloader.setCode(SUCCESS);
                    animationDownloader.setMessage("file downladed successfully");
                    animationDownloader.setStatus("success");
                    animationDownloader.setSavedPath(file.getAbsolutePath());
                    // Unpacking sets the base path that onPostExecute requires for every file type
                    // other than "backgrounds"; a null path there fails the download with
                    // BASE_URL_NULL.
                    if (!animationDownloader.getFileType().equals("backgrounds")) {
                        String path = CommonUtils.unpackZipSJT(SJTDownloadService.this, animationDownloader);
                        animationDownloader.setBasePathUrl(path);
                    }
                }

            } catch (SocketException | SocketTimeoutException e1) {

                AMLog.e(e1);
                AMLog.e("change");
                animationDownloader.setCode(SOCKET_OR_IO_EXCEPTION);
                animationDownloader.setMessage("Socket exception");
                animationDownloader.setStatus("error");
            } catch (IOException er) {
                AMLog.e("Error: " + er.getMessage());
                animationDownloader.setCode(SOCKET_OR_IO_EXCEPTION);
                animationDownloader.setMessage("IO exception");
                animationDownloader.setStatus("error");
            } finally {
                AMLog.d("doin :-finally");
                try {
                    if (output != null)
                        output.close();

                } catch (IOException ei) {
                    AMLog.e(ei);
                }
                try {
                    if (input != null)
                        input.close();

                } catch (IOException ei) {
                    AMLog.e(ei);
                }
                if (connection != null) {
                    connection.disconnect();
                }
                AMLog.d("doin :-connection.disconnect();");
            }
            return animationDownloader;
        }


        @Override
        protected void onPostExecute(AnimDownloadHandler animationDownloader) {
            super.onPostExecute(animationDownloader);
            AMLog.d("On post called");

            if (animationDownloader.getCode() == SUCCESS) {
                if (!animationDownloader.getFileType().equals("backgrounds")) {
                    if (animationDownloader.getBasePathUrl() != null) {
                        taskCallBack.onDownloadSuccess(animationDownloader);
                    } else {
                        animationDownloader.setCode(BASE_URL_NULL);
                        taskCallBack.onDownloadFailed(animationDownloader);
                    }
                } else {
                    taskCallBack.onDownloadSuccess(animationDownloader);
                }
            } else {
                taskCallBack.onDownloadFailed(animationDownloader);
            }
        }


    }


    /**
     * Each call makes a fresh result list for one batch. The first batch holds every url of the
     * question; a retry batch holds only the handlers that failed in the previous one.
     */
    private void handleSJTAnimationDownload(Set<AnimDownloadHandler> urlQueue, final SJTAnimationQuestion animationQuestion) {
        final ArrayList<AnimDownloadHandler> resultList = new ArrayList<>();
        executeDownloadAnimationData(urlQueue, new MultiTaskCallBack() {

            @Override
            public void onDownloadSuccess(AnimDownloadHandler animationDownloader) {
                CommonUtils.logTimeTaken("url  " + animationDownloader.getUrl() + " download success", animationDownloader.getUrl());
                // urlQueue.size() is the batch size, which tells handleDownloadFlow when every
                // task of this batch has reported.
                handleDownloadFlow(animationQuestion, animationDownloader, resultList, urlQueue.size());
            }

            @Override
            public void onDownloadFailed(AnimDownloadHandler animationDownloader) {
                CommonUtils.logTimeTaken("url  " + animationDownloader.getUrl() + " download failed", animationDownloader.getUrl());
                handleDownloadFlow(animationQuestion, animationDownloader, resultList, urlQueue.size());
            }
        }, animationQuestion);
    }


    /**
     * Records one task result and, once the batch is full, chooses one of three outcomes: give up
     * the question, retry the failures, or mark it done. The handler objects are reused across
     * batches, so failureCount carries over.
     */
    private void handleDownloadFlow(SJTAnimationQuestion animationQuestion, AnimDownloadHandler animationDownloader, ArrayList<AnimDownloadHandler> resultList, int size) {
        if (animationDownloader.getCode() == SUCCESS) {
            animationDownloader.setSuccess(true);
            resultList.add(animationDownloader);
        } else {
            // Example: a url that fails every time goes from count 0 to 1, then 1 to 2, then 2 to
            // 3 on its third attempt. Only that third failure passes the check below and makes
            // isQuestionGivenUp true.
            int c = animationDownloader.getFailureCount();
            animationDownloader.setFailureCount(c + 1);
            // give up on this url once it has already failed twice before
            if (c > 1) {
                SJTDatabaseHelper.updateDownLoadStatus(SJTDownloadService.this, animationQuestion.getQuestionId(), 4);
                // A handler that is given up is still added to resultList, so it counts toward
                // size for its batch.
            }
            animationDownloader.setSuccess(false);
            resultList.add(animationDownloader);
        }

        // Only the last result of a batch reaches this point with a full list. Failed handlers are
        // then sent again as a new, smaller batch with its own resultList. Once a batch finishes
        // with no failures, or with a handler given up, the next question starts.
        if (resultList.size() == size) {
            // Collects the failures before the give-up check, but a given-up batch ignores this
            // set, so its remaining failures are not retried.
            Set<AnimDownloadHandler> errorUrlQueue = retrieveFailureData(resultList);
            if (isQuestionGivenUp(resultList)) {
                // The failure broadcast goes out once every url of the batch has reported.
                int status = SJTDatabaseHelper.fetchQuestionStatus(SJTDownloadService.this, animationQuestion.getQuestionId());
                // The question status is changed and broadcast only while it is still 3; any other
                // value skips both and just moves on.
                if (status == 3) {
                    SJTDatabaseHelper.updateQuestionStatus(SJTDownloadService.this, animationQuestion.getQuestionId(), 4);
                    broadcastManager.sendBroadcast(buildFailedReceiverIntent());
                }
                index++;
                startDownloadMultiUrl();
            } else if (errorUrlQueue.size() > 0) {
                // Retries only the failed handlers. Handlers that succeeded are not downloaded
                // again, and the retry batch expects only as many results as it has failures.
                handleSJTAnimationDownload(errorUrlQueue, animationQuestion);
            } else {
                // Sets the download status to 2 here, after every url, first try or retry, has
                // succeeded.
                SJTDatabaseHelper.updateDownLoadStatus(SJTDownloadService.this, animationQuestion.getQuestionId(), 2);
                AMLog.d("download update : checking question status after downloaded all urls service" );

                int status = SJTDatabaseHelper.fetchQuestionStatus(SJTDownloadService.this, animationQuestion.getQuestionId());
                if (status == 3) {
                    AMLog.d("download update : current question is running sending success receiver service" );
                    broadcastManager.sendBroadcast(buildSuccessReceiverIntent());
                }
                CommonUtils.logTimeTaken("question " + index + " download complete", index);
                // Moving to the next question happens here, after every url of the current
                // question has succeeded, or above when a url has been given up.
                index++;
                startDownloadMultiUrl();
            }

        }
    }

    /**
     * Uses the same limit as handleDownloadFlow: a count of 3 means three failed attempts.
     */
    private boolean isQuestionGivenUp(ArrayList<AnimDownloadHandler> resultList) {
        for (AnimDownloadHandler animationDownloader : resultList) {
            if (animationDownloader.getFailureCount() > 2)
                return true;
        }
        return false;
    }

    /**
     * Appending the separator keeps a sibling such as testMedia2 from matching testMedia. A path
     * like "../x" resolves outside the base and is rejected.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * LinkedHashSet keeps the failures in the order their results arrived in resultList.
     */
    private Set<AnimDownloadHandler> retrieveFailureData(ArrayList<AnimDownloadHandler> resultList) {
        Set<AnimDownloadHandler> errorUrlQueue = new LinkedHashSet<>();
        for (AnimDownloadHandler animationDownloader : resultList) {
            if (!animationDownloader.isSuccess())
                errorUrlQueue.add(animationDownloader);
        }
        return errorUrlQueue;
    }

    /**
     * Receivers listening for "actionSjtpreload" get status 2 here and 4 from
     * buildFailedReceiverIntent, the same values written as question status.
     */
    private Intent buildSuccessReceiverIntent() {
        AMLog.d("download update : success receiver service" );
        Intent intent = new Intent();
        intent.setAction("actionSjtpreload");
        intent.putExtra("ACTION_PRELOAD_STATUS", 2);
        return intent;
    }

    private Intent buildFailedReceiverIntent() {
        AMLog.d("download update : failure receiver service" );
        Intent intent = new Intent();
        intent.setAction("actionSjtpreload");
        intent.putExtra("ACTION_PRELOAD_STATUS", 4);
        return intent;
    }


    /**
     * Quitting the worker looper drops any parse message not yet handled, and running downloads
     * are cancelled so they report no results.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handlerThread.quit();
        cancelAllPreviousAsyncTasks();
        AMLog.d("sjt service : service destroyed");
    }

    /**
     * Called at every new start, at the end of the question list and on destroy. Entries whose
     * task was already collected return null and are skipped.
     */
    void cancelAllPreviousAsyncTasks() {
        if (downloadTaskWeakReferenceList != null) {
            for (WeakReference<DownloadAnimationFileTask> task : downloadTaskWeakReferenceList) {
                DownloadAnimationFileTask downloadTask = task.get();
                if (downloadTask != null && !downloadTask.isCancelled())
                    downloadTask.cancel(true);
            }
            downloadTaskWeakReferenceList.clear();
        }
        System.gc();
    }

}

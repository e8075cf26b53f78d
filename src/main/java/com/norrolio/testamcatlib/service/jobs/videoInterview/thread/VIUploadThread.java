/*
 * Runs a background loop that takes pending video answers from the local upload table one at a
 * time, uploads each through a callable and writes the result back to the table, sending local
 * broadcasts for progress, completion and logout. getInstance keeps one shared instance in a
 * static field, together with a ThreadLocal that gives the upload thread its own UploadThreadData.
 * run fetches an answer, blocks until its upload ends, then checks for cancellation and remaining
 * work. When the loop ends, stopUploadThread reports the job as finished and clears the shared
 * instance so the next getInstance builds a fresh one.
 */
package com.norrolio.testamcatlib.service.jobs.videoInterview.thread;

import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.testamcatlib.database.AnswerUploadDbHelper;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.service.jobs.videoInterview.VIUploadJobService;
import com.norrolio.testamcatlib.service.jobs.videoInterview.model.UploadResponse;
import com.norrolio.testamcatlib.service.jobs.videoInterview.model.UploadThreadData;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class VIUploadThread extends Thread {

    /**
     * Set to 1 by cancelUploading and read only in shouldContinue, after an upload has ended, so a
     * cancel never interrupts an upload already in progress.
     */
    private int CANCEL_UPLOAD = 0;

    private JobParameters params;
    private VIUploadJobService context;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Shared instance returned by getInstance; stopUploadThread sets it back to null when the loop
     * ends.
     */
    private static VIUploadThread runningThread;
    /**
     * Each thread that calls get receives its own UploadThreadData, created with the continue flag
     * set to true.
     */
    private static ThreadLocal<UploadThreadData> threadLocalData;

    private VIUploadThread(VIUploadJobService context, JobParameters params) {
        this.params = params;
        this.context = context;
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * If an instance already exists, it is returned as is and the new context and params are
     * ignored. Otherwise a new thread and a new ThreadLocal are built, and initialValue captures
     * this context. The caller still has to start the returned thread.
     */
    public static VIUploadThread getInstance(final VIUploadJobService context, final JobParameters params) {
        synchronized (VIUploadThread.class) {
            synchronized (VIUploadThread.class) {
                if (runningThread == null) {
                    runningThread = new VIUploadThread(context, params);
                    threadLocalData = new ThreadLocal<UploadThreadData>() {
                        @Override
                        protected UploadThreadData initialValue() {
                            UploadThreadData threadData = new UploadThreadData(context);
                            threadData.setContinueThread(true);
                            return threadData;
                        }
                    };
                }
                return runningThread;
            }
        }
    }

    @Override
    public void run() {
        CommonUtils.saveLogIntoDB(context, "VIUploadThread:run(): Upload thread start successfully. ", "", "info", "", false, Constant.NOT_AVAILABLE);
        // Called on the upload thread itself, so initialValue creates the data object here with
        // the continue flag set; set then stores that same object again.
        UploadThreadData uploadThreadData = Objects.requireNonNull(threadLocalData.get());
        threadLocalData.set(uploadThreadData);
        // The loop ends when no answer is left to upload, or when the flag is cleared by a cancel,
        // by an empty remaining count or by a STOP_UPLOAD response.
        while (uploadThreadData.isContinueThread()) {
            Answer answer = AnswerUploadDbHelper.getVideoAnswerToUpload(context);
            if (answer == null) {
                break;
            }
            uploadThreadData.setAnswer(answer);
            // Blocks until this answer's upload has finished, so answers go up strictly one after
            // another.
            startUploadCallable(uploadThreadData);
            shouldContinue(uploadThreadData);
        }
        stopUploadThread();
    }

    /**
     * Runs after every upload attempt, including failed ones: a pending cancel wins, otherwise a
     * remaining count below 1 sends the all-uploaded broadcast once and ends the loop.
     */
    private void shouldContinue(UploadThreadData uploadThreadData) {
        if (CANCEL_UPLOAD == 1) {
            uploadThreadData.setContinueThread(false);
        } else {
            int remainingFiles = AnswerUploadDbHelper.getRemainingVideoInterViewUploadsCount(context);
            if (remainingFiles < 1) {
                sendBroadcastMessage(getAllUploadSuccessfullyIntent());
                uploadThreadData.setContinueThread(false);
            }
        }
    }

    private void startUploadCallable(UploadThreadData uploadThreadData) {
        VIAnswerUploadCallable callable = new VIAnswerUploadCallable(context, uploadThreadData);
        // A new single-thread executor is made per answer, and future.get blocks the loop thread
        // until the callable returns.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<UploadResponse> future = executor.submit(callable);
        try {
            UploadResponse uploadResponse = future.get();
            handleResponse(uploadResponse);
            if ("STOP_UPLOAD".equals(uploadResponse.getActionType())) {
                uploadThreadData.setContinueThread(false);
            }
            executor.shutdown();
        } catch (Exception e) {
            AMLog.e(e);
            CommonUtils.saveLogIntoDB(context, "VIUploadThread: startUploadCallable(): failed to upload answer: " + (uploadThreadData.getAnswer() != null ? uploadThreadData.getAnswer().toString() : " NULL") + " : " + e.getMessage(), "", "info", "", false, Constant.NOT_AVAILABLE);
        }
    }

    /**
     * Statuses other than SUCCESS and FAILED fall through with no action. A null status makes the
     * String switch throw a NullPointerException, which startUploadCallable catches.
     */
    private void handleResponse(UploadResponse response) {
        switch (response.getUploadStatus()) {
            case "SUCCESS": {
                HandleUploadSuccess(response);
                break;
            }
            case "FAILED": {
                handleUploadFailure(response);
                break;
            }
        }
    }

    private void handleUploadFailure(UploadResponse response) {
        AMLog.e("Exception while uploading " + response);
        Answer answer = response.getAnswer();
        // Without an answer there is nothing to update, so the failure is only logged.
        if (answer == null) {
            CommonUtils.saveLogIntoDB(context, "VIUploadThread: handleUploadFailure(): Uploading Answer " + " FAILED.", response.getData().toString(), "info", "", false, Constant.NOT_AVAILABLE);
            return;
        }
        DebugToast.show(context, answer.toString() + " RetryCount: " + answer.getUploadRetryCount());

        // A failure on a non-preloadable answer sends the logout broadcast and returns without
        // changing the answer's stored status.
        if (!answer.isPreloadable()) {
            //non preload case
            //if preloading fails then we cannot fetch data from server and we have no data stored in db to show the question so logout.
            CommonUtils.saveLogIntoDB(context, "VIUploadJobService: updateQueue(): Logout from app because its running in non-preload mode and we have no data for next question : FAILED.", "", "info", "", false, Constant.NOT_AVAILABLE);
            sendBroadcastMessage(getNonPreloadLogOutIntent());
            AMLog.d("Logout broadcast send to question activity.");
            return;
        }

        // A retry count of 9 or more writes status 3, the same value a success writes, and sends
        // the progress broadcast. A count of 8 or less writes status 11 instead and sends no
        // broadcast.
        if (answer.getUploadRetryCount() > 8) {
            AnswerUploadDbHelper.updateUploadStatus(context, answer, 3);
            sendBroadcastMessage(getUploadCompletedIntent());
            CommonUtils.saveLogIntoDB(context, "VIUploadThread: handleUploadFailure(): PERMANENT: Upload FAILED answer: " + answer.toString(), response.getData().toString(), "info", "", false, Constant.NOT_AVAILABLE);
        } else {
            AnswerUploadDbHelper.updateUploadStatus(context, answer, 11);
            CommonUtils.saveLogIntoDB(context, "VIUploadThread: handleUploadFailure(): Upload FAILED answer: " + answer.toString(), response.getData().toString(), "info", "", false, Constant.NOT_AVAILABLE);
        }
    }

    private Intent getNonPreloadLogOutIntent() {
        Intent intent = new Intent("ACTION_VIDEO_INTERVIEW_RESPONSE");
        intent.putExtra("EXTRA_VIDEO_INTERVIEW_KEY", "EXTRA_VIDEO_INTERVIEW_LOG_OUT");
        return intent;
    }

    /**
     * The total file count is read from the table at the moment the intent is built.
     */
    private Intent getAllUploadSuccessfullyIntent() {
        Intent intent = new Intent("action_upload_update");
        intent.putExtra("action_upload", "allFileUploaded");
        intent.putExtra("totalNumberOfFile", AnswerUploadDbHelper.getTotalFileCount(context));
        return intent;
    }

    /**
     * Assumes the response carries an answer. A null answer throws here, and startUploadCallable
     * catches and logs the exception.
     */
    private void HandleUploadSuccess(UploadResponse response) {
        CommonUtils.saveLogIntoDB(context, "VIUploadThread: HandleUploadSuccess(): Upload SUCCESS answer: " + response.getAnswer().toString(), response.getData().toString(), "info", "", false, Constant.NOT_AVAILABLE);
        AMLog.d("Uploaded Successful : " + response.toString());
        AMLog.d("Answer no " + response.getAnswer().toString() + " uploaded");
        AnswerUploadDbHelper.updateUploadStatus(context, response.getAnswer(), 3);
        sendBroadcastMessage(getUploadCompletedIntent());
    }

    /**
     * Both counts are read after updateUploadStatus has run, so they reflect the write made just
     * before.
     */
    private Intent getUploadCompletedIntent() {
        Intent intent = new Intent("action_upload_update");
        intent.putExtra("action_upload", "uploadSuccess");
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_UPLOADED_FILE_COUNT", AnswerUploadDbHelper.getUploadedFileCount(context));
        bundle.putInt("EXTRA_TOTAL_FILE_COUNT", AnswerUploadDbHelper.getTotalFileCount(context));
        intent.putExtra("EXTRA_BUNDLE_UPLOAD_UPDATE", bundle);
        return intent;
    }

    private void sendBroadcastMessage(Intent intent) {
        if (localBroadcastManager != null) {
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Only raises the flag. The running upload completes, and the loop stops at the next
     * shouldContinue.
     */
    public void cancelUploading() {
        CANCEL_UPLOAD = 1;
        CommonUtils.saveLogIntoDB(context, "VIUploadThread:stopUploadThread(): Uploading stop by user. ", "", "info", "", false, Constant.NOT_AVAILABLE);
    }

    /**
     * Passing false to jobFinished tells the job scheduler not to reschedule this job. Clearing
     * runningThread lets getInstance create a new thread afterwards.
     */
    private void stopUploadThread() {
        context.jobFinished(params, false);
        runningThread = null;
        CommonUtils.saveLogIntoDB(context, "VIUploadThread:stopUploadThread(): Upload thread stop successfully. ", "", "info", "", false, Constant.NOT_AVAILABLE);
    }

    /**
     * Checks the shared static instance rather than this object, so it answers for whichever
     * upload thread is currently registered.
     */
    public boolean isRunning() {
        if (runningThread == null) {
            return false;
        }
        return runningThread.isAlive();
    }

    /**
     * Source-retained annotation type used only to hold the log placeholder constant.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface Constant {
        String NOT_AVAILABLE = "not available";
    }
}

/*
 * Drives the answer upload screen. Once UploadingFragment reports an upload action, the activity
 * starts the answer upload (video service, scheduled job or plain service). It then polls the
 * AnswerUpload counts every two seconds, updating the progress bar, until UploadAnswersService
 * reports the upload complete. Broadcasts on "action_upload_update" show an error or cut a wait
 * short, and both the polling and the receiver live only between onResume and onPause. On
 * completion the normal flow ends the module; otherwise the saved test end action is cleared and
 * the quit-test flow runs.
 */
package com.norrolio.testamcatlib.activity;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.AnswerUploadDbHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.fragments.UploadingFragment;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.service.UploadAnswersService;
import com.norrolio.testamcatlib.service.UploadAnswersServiceVideo;
import com.norrolio.testamcatlib.service.jobs.UploadAnswersJobService;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;

/**
 * Waits until the answers queued in the AnswerUpload table are uploaded, showing the progress.
 * Then the module ends (back to the module listing) or, when a test end action was saved, the
 * test ends through the test end api.
 */
public class AmcatUploadScreenActivity extends BaseUploadScreenActivity {

    /**
     * Matches the first case in onActionPerformed; getUploadAction falls back to it when no test
     * end action was saved.
     */
    protected static final String ACTION_NORMAL_FLOW = "ACTION_TEST_NORMAL_FLOW_ANSWER_SUBMIT";
    /**
     * How often the pending count in the AnswerUpload table is checked, in ms.
     */
    private static final int UPLOAD_CHECK_INTERVAL = 2000;

    /**
     * Taken from the intent extra, or else rebuilt from the resume status in extractParcelledData;
     * it may still be null, and the code below allows for that.
     */
    protected ModuleInfo moduleInfo;
    /**
     * Chosen once in onCreate and reused when the upload finishes, both to pick the end path and
     * to label the log entry.
     */
    protected String uploadAction;
    private UploadingFragment uploadingFragment;
    /**
     * Created while the activity is built on the main thread, so the polling runnable runs there
     * too.
     */
    private final Handler handler = new Handler();
    /**
     * True from waitForAnswerUpload until the upload is seen complete; polling and
     * broadcast-triggered checks run only while it is set.
     */
    private boolean isWaitingForUpload;
    /**
     * Set once the upload is complete, so a later action from the fragment cannot start another
     * upload.
     */
    private boolean isUploadDone;

    private final Runnable uploadCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkUploadStatus();
        }
    };

    private final BroadcastReceiver uploadUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This local value is the broadcast's extra and shadows the uploadAction field.
            String uploadAction = intent.getStringExtra("action_upload");
            AMLog.d("upload update : " + uploadAction);
            if ("uploadFailed".equals(uploadAction)) {
                // Failure messages are shown even when no wait is running; any scheduled polling
                // continues.
                showUploadError(intent.getStringExtra("message"));
            } else if (isWaitingForUpload) {
                // Dropping the pending check first keeps a single polling chain instead of
                // starting a second one.
                handler.removeCallbacks(uploadCheckRunnable);
                checkUploadStatus();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupUploadScreen();

        uploadAction = getUploadAction();
        // The fragment hands the action back through onActionPerformed once its view exists,
        // which starts the upload.
        uploadingFragment = UploadingFragment.newInstance(uploadAction);
        bindFragment(uploadingFragment, null);
    }

    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
        if (getIntent() != null) {
            moduleInfo = getIntent().getParcelableExtra("EXTRA_BUNDLE_MODULE_INFO");
        }
        if (moduleInfo == null) {
            // Fallback for when the intent carries no module info.
            moduleInfo = UploadAndExitAmcatTestActivity.getModuleInfoViaResumeStatus(getApplicationContext());
        }
    }

    /**
     * A test end action saved by the question screen means the test ends after the upload;
     * otherwise only the module ends.
     */
    protected String getUploadAction() {
        if (testAppStatus != null && testAppStatus.getTestEndAction() != null) {
            return testAppStatus.getTestEndAction();
        }
        return ACTION_NORMAL_FLOW;
    }

    @Override
    public void onActionPerformed(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        switch (action) {
            // All four actions start the same upload; the fragment gets the action for its
            // display, while the end path later follows the uploadAction field.
            case "ACTION_TEST_NORMAL_FLOW_ANSWER_SUBMIT":
            case "ACTION_TEST_EXIT_PAUSE_QUESTION_SCREEN":
            case "ACTION_TEST_EXIT_AUTOPROC_CASE":
            case "ACTION_TEST_EXIT_PAUSE_RESUME":
                if (uploadingFragment != null) {
                    uploadingFragment.onActionUploadData(action);
                }
                // The flags turn repeated actions into no-ops once a wait is running or the upload
                // is done.
                if (!isWaitingForUpload && !isUploadDone) {
                    startUpload();
                }
                break;
            default:
                // Other actions are handled by the base upload screen.
                super.onActionPerformed(intent);
                break;
        }
    }

    /**
     * Starts the upload and the wait for it.
     */
    @Override
    protected void startUpload() {
        // The wait starts even when the service start is skipped, so an upload that is already
        // complete is caught on the first check and finishes the screen at once.
        startAnswerUploadService();
        waitForAnswerUpload();
    }

    /**
     * Starts the service that uploads the queued answers, as the question screen does: the video
     * upload service for video interview modules, otherwise the upload job (or service before N).
     */
    protected void startAnswerUploadService() {
        // Nothing is started when everything is already uploaded or the credentials are missing;
        // the polling that follows still runs.
        if (UploadAnswersService.isAnswerUploadComplete(this) || authDetail == null || userDetails == null) {
            return;
        }
        // Module type 21 uses the video upload service, which is started only when it is not
        // already running, so no second instance is launched.
        if (moduleInfo != null && moduleInfo.getModuleClass() != null && moduleInfo.getModuleClass().getModuleType() == 21) {
            if (!CommonUtils.isMyServiceRunning(this, UploadAnswersServiceVideo.class)) {
                UploadAnswersServiceVideo.startUploading(this, userDetails, authDetail, AnswerUploadDbHelper.getTotalFileCount(this));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The job receives token, secret and id as extras, since a JobService gets no Intent.
            PersistableBundle params = new PersistableBundle();
            params.putString("API_TOKEN_KEY", authDetail.getApiToken());
            params.putString("API_SECRET_KEY", authDetail.getApiSecretKey());
            params.putString("AMCAT_ID_KEY", userDetails.getAmcatId());
            // A fixed job id, so scheduling again replaces a pending job with the same id instead
            // of adding another.
            JobInfo.Builder builder = new JobInfo.Builder(403, new ComponentName(this, UploadAnswersJobService.class));
            builder.setExtras(params);
            // The deadline is the job's only constraint, which JobScheduler requires, and it makes
            // the job run within about one second.
            builder.setOverrideDeadline(1000);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.schedule(builder.build());
            }
        } else {
            // Before N the upload runs as a plain service started with the user and auth objects.
            UploadAnswersService.startUploading(this, userDetails, authDetail);
        }
    }

    protected void waitForAnswerUpload() {
        isWaitingForUpload = true;
        // Removing first keeps one polling chain when the wait is restarted.
        handler.removeCallbacks(uploadCheckRunnable);
        // The first check runs on the next turn of the main loop, not inline.
        handler.post(uploadCheckRunnable);
    }

    private void checkUploadStatus() {
        // Ends the chain once the wait is over or the activity is closing, so a late runnable or
        // broadcast does nothing.
        if (!isWaitingForUpload || isFinishing()) {
            return;
        }
        // Both counts are read through AnswerUploadDbHelper on the main thread at every check.
        int total = AnswerUploadDbHelper.getTotalFileCount(this);
        int uploaded = AnswerUploadDbHelper.getUploadedFileCount(this);
        showProgress(uploaded, total);
        // Completion is judged by UploadAnswersService, not by uploaded == total, so the bar and
        // the screen's move on may briefly disagree.
        if (UploadAnswersService.isAnswerUploadComplete(this)) {
            isWaitingForUpload = false;
            // The flags are updated before onUploadComplete, so a broadcast or onResume arriving
            // meanwhile does not start another check.
            isUploadDone = true;
            CommonUtils.saveLogIntoDB(getApplicationContext(), "Upload screen", "All answers uploaded", "info", uploadAction, isSvarIdLogin(), getAmcatId());
            onUploadComplete(uploadAction);
        } else {
            // Not complete yet: check again UPLOAD_CHECK_INTERVAL (2000) ms later.
            handler.postDelayed(uploadCheckRunnable, UPLOAD_CHECK_INTERVAL);
        }
    }

    protected void showProgress(int uploaded, int total) {
        // Integer percent: 3 of 4 gives 75 and 1 of 3 gives 33; with nothing queued (total 0) the
        // bar shows 100 instead of dividing by zero.
        int percent = total > 0 ? uploaded * 100 / total : 100;
        progressBar.setProgress(percent);
        progressText.setText(uploaded + " / " + total);
    }

    /**
     * The normal flow ends the module; any test exit action ends the test, forwarding to the score
     * screen (when the user's settings show grades) or the feedback screen.
     */
    protected void onUploadComplete(String action) {
        if (ACTION_NORMAL_FLOW.equals(action)) {
            // Fallback order for the status passed to onModuleEnd: the saved previous status, then
            // the module info, then ModuleStatus.getInstance(6).
            ModuleStatus moduleStatus = testAppStatus != null ? testAppStatus.getPreviousModuleStatus() : null;
            if (moduleStatus == null && moduleInfo != null) {
                moduleStatus = moduleInfo.getModuleStatus();
            }
            if (moduleStatus == null) {
                moduleStatus = ModuleStatus.getInstance(6);
            }
            UploadAndExitAmcatTestActivity.onModuleEnd(this, getBaseForwardIntent(), testAppStatus,
                    CommonUtils.findString("msg_module_completed", R.string.msg_module_completed), moduleStatus, moduleInfo, resumeStatus);
        } else {
            if (testAppStatus != null) {
                // The end action is cleared and saved before quitting, so this status no longer
                // leads getUploadAction to the test end path.
                testAppStatus.setTestEndAction(null);
                testAppStatus.save(getApplicationContext());
            }
            showProgressDialog(CommonUtils.findString("msg_quitting_test_progress", R.string.msg_quitting_test_progress));
            // The action passed on is the test end action read in onCreate, not the value just
            // cleared.
            executeQuitTestAmcatFlow(this, TestUtil.getTestEndScreen(userDetails), action);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, matching onPause; broadcasts missed in the background are
        // made up by the check below.
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadUpdateReceiver, new IntentFilter("action_upload_update"));
        // A wait that was running before the pause resumes with an immediate check.
        if (isWaitingForUpload) {
            handler.removeCallbacks(uploadCheckRunnable);
            handler.post(uploadCheckRunnable);
        }
    }

    @Override
    protected void onPause() {
        // Polling stops while paused; isWaitingForUpload stays set, so onResume restarts it.
        handler.removeCallbacks(uploadCheckRunnable);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadUpdateReceiver);
        super.onPause();
    }}

/*
 * Uploads the svar answers still pending through the upload service and follows its progress
 * through local broadcasts. onCreate registers the receiver and binds an uploading fragment. The
 * fragment's normal-flow action calls startUpload, which either finishes at once when
 * hasPendingUpload finds nothing or starts NewUploadIntentService. Broadcasts are handled on the
 * main thread by handleUploadUpdate, which moves the bar and count and calls onUploadComplete once
 * all files are in. isUploadStarted and isUploadDone make the start and the completion each happen
 * only once.
 */
package com.norrolio.testamcatlib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.SvarModuleDatabaseHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.enums.UploadStatus;
import com.norrolio.testamcatlib.fragments.UploadingFragment;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.SvarQuestionDetail;
import com.norrolio.testamcatlib.service.NewUploadIntentService;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Svar upload screen: uploads the recorded answers of the svar questions (svarQuestionDetail rows)
 * in the foreground, showing the progress the upload service broadcasts. Then a svar login goes on
 * to the feedback screen (its api is the svar feedback url), and a svar module inside an AMCAT test
 * ends and returns to the module listing.
 */
public class UploadScreenActivity extends BaseUploadScreenActivity implements FragmentSingleButtonInteractionCallback {

    /**
     * The same constant builds the fragment and is matched in onActionPerformed to start the
     * upload.
     */
    private static final String ACTION_NORMAL_FLOW = "ACTION_TEST_NORMAL_FLOW_ANSWER_SUBMIT";

    private UploadingFragment uploadingFragment;
    /**
     * isUploadStarted blocks a second start when the action arrives again. isUploadDone makes
     * onUploadComplete run once and stops later broadcasts from changing the views.
     */
    private boolean isUploadStarted;
    private boolean isUploadDone;

    /**
     * The upload service broadcasts synchronously from its worker thread, so the views are updated
     * on the main thread.
     */
    private final BroadcastReceiver uploadUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleUploadUpdate(intent);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupUploadScreen();
        // Registered before the upload starts, so no broadcast of this upload is missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadUpdateReceiver, new IntentFilter("action_upload_update"));

        uploadingFragment = UploadingFragment.newInstance(ACTION_NORMAL_FLOW);
        bindFragment(uploadingFragment, null);
    }

    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
        if (svarDetail == null) {
            // Falls back to the stored svar detail when the intent carried none, because the
            // upload service is started with it.
            svarDetail = UserDatabaseHelper.fetchSvarDetailDB(getApplicationContext());
        }
    }

    @Override
    public void onActionPerformed(Intent intent) {
        // The fragment is told first, then the upload starts once; a repeated action only updates
        // the fragment.
        if (intent != null && ACTION_NORMAL_FLOW.equals(intent.getAction())) {
            if (uploadingFragment != null) {
                uploadingFragment.onActionUploadData(ACTION_NORMAL_FLOW);
            }
            if (!isUploadStarted) {
                startUpload();
            }
        } else {
            super.onActionPerformed(intent);
        }
    }

    /**
     * Starts the foreground upload, or finishes at once when no answer is left to upload.
     */
    @Override
    protected void startUpload() {
        isUploadStarted = true;
        // With nothing pending, the completion path runs directly: no service is started and no
        // UPLOADING status is written.
        if (!hasPendingUpload()) {
            AMLog.d("svar upload screen : nothing left to upload");
            onUploadComplete();
            return;
        }
        if (testAppStatus != null) {
            // UPLOADING is saved before the service starts, so the state is on record while the
            // upload runs.
            testAppStatus.setUploadStatus(UploadStatus.UPLOADING);
            testAppStatus.save(getApplicationContext());
        }
        CommonUtils.saveLogIntoDB(getApplicationContext(), "Upload screen", "Foreground upload started", "info", "", isSvarIdLogin(), getAmcatId());
        NewUploadIntentService.startUploadService(this, svarDetail, authDetail, "FOREGROUND_UPLOAD");
    }

    /**
     * Pending (1), failed (11), deleted (12) and corrupted (13) answers still need an upload.
     */
    private boolean hasPendingUpload() {
        int[] pendingStatuses = {UploadStatus.PENDING, UploadStatus.FAILED, UploadStatus.DELETED, UploadStatus.CORRUPTED};
        // Statuses are checked in turn, and the first non-empty list ends the search. Null or
        // empty lists count as nothing pending.
        for (int status : pendingStatuses) {
            ArrayList<SvarQuestionDetail> questions = SvarModuleDatabaseHelper.getSvarUploadData(getApplicationContext(), status);
            if (questions != null && !questions.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private void handleUploadUpdate(Intent intent) {
        String uploadAction = intent.getStringExtra("action_upload");
        AMLog.d("svar upload update : " + uploadAction);
        // A null action, or any broadcast after completion, is ignored. Unknown action names fall
        // through the switch without effect.
        if (uploadAction == null || isUploadDone) {
            return;
        }
        switch (uploadAction) {
            case "uploadStart": {
                Bundle bundle = intent.getBundleExtra("EXTRA_BUNDLE_START_UPLOAD");
                // A missing bundle gives a total of 0, which leaves the count text as it was.
                int total = bundle != null ? bundle.getInt("EXTRA_TOTAL_FILE_COUNT") : 0;
                showProgress(0, 0, total);
                break;
            }
            case "uploadSuccess": {
                Bundle bundle = intent.getBundleExtra("EXTRA_BUNDLE_UPLOAD_UPDATE");
                if (bundle != null) {
                    // The percentage extra is a double cast to int, so 57.9 shows as 57.
                    showProgress((int) bundle.getDouble("EXTRA_PERCENT_COMPLETED"),
                            bundle.getInt("EXTRA_UPLOADED_FILE_COUNT"), bundle.getInt("EXTRA_TOTAL_FILE_COUNT"));
                }
                break;
            }
            case "uploadFailed":
                showUploadError(intent.getStringExtra("message"));
                break;
            case "allFileUploaded":
                // A total of 0 moves the bar to 100 without touching the count text. Completion
                // then runs once, through the isUploadDone guard.
                showProgress(100, 0, 0);
                onUploadComplete();
                break;
        }
    }

    private void showProgress(int percent, int uploaded, int total) {
        progressBar.setProgress(percent);
        // Example: showProgress(40, 2, 5) sets the bar to 40 and the text to "2 / 5"; with a total
        // of 0 only the bar moves.
        if (total > 0) {
            progressText.setText(uploaded + " / " + total);
        }
    }

    private void onUploadComplete() {
        if (isUploadDone) {
            return;
        }
        // Set first, so a second call, from startUpload or a later broadcast, returns at once.
        isUploadDone = true;
        CommonUtils.saveLogIntoDB(getApplicationContext(), "Upload screen", "All svar answers uploaded", "info", "", isSvarIdLogin(), getAmcatId());
        if (testAppStatus != null) {
            // UPLOADED is persisted by the save in the svar branch, or by onModuleEnd in the other
            // branch, which saves testAppStatus when it is not null.
            testAppStatus.setUploadStatus(UploadStatus.UPLOADED);
        }
        if (isSvarIdLogin()) {
            // Feedback becomes both the resume and the launcher screen, so a restart opens it.
            testAppStatus.setResumeActivity(FeedbackRatingActivity.class.getName());
            testAppStatus.setLauncherActivity(FeedbackRatingActivity.class.getName());
            testAppStatus.save(getApplicationContext());
            Intent intent = getBaseForwardIntent();
            intent.setClass(this, FeedbackRatingActivity.class);
            startActivity(intent);
            finish();
        } else {
            // A svar module inside an AMCAT test: the module is over.
            ModuleInfo moduleInfo = UploadAndExitAmcatTestActivity.getModuleInfoViaResumeStatus(getApplicationContext());
            // When the resume status gives no module, the svar detail's module is used. Both may
            // be null, and onModuleEnd then updates no module row.
            if (moduleInfo == null && svarDetail != null) {
                moduleInfo = svarDetail.getModuleInfo();
            }
            if (testAppStatus != null) {
                // Section, question and the downloaded flag are reset before onModuleEnd saves
                // testAppStatus, so the next module starts at section 1, question 1 with the flag
                // cleared.
                testAppStatus.setSectionNumber(1);
                testAppStatus.setQuestionNumber(1);
                testAppStatus.setIsDataDownloaded(false);
            }
            UploadAndExitAmcatTestActivity.onModuleEnd(this, getBaseForwardIntent(), testAppStatus,
                    CommonUtils.findString("msg_module_completed", R.string.msg_module_completed),
                    ModuleStatus.getInstance(ModuleStatus.MODULE_END), moduleInfo, resumeStatus);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate, so a destroyed screen receives no further
        // updates.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadUpdateReceiver);
        super.onDestroy();
    }}

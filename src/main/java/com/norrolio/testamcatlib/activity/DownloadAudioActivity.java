/*
 * Drives a screen that fetches a test's audio package and prepares it for the next step. A tap on
 * the download view checks connectivity, storage and permissions, then posts a signed request;
 * DownloadZipDBTasks parses the JSON reply into database rows and a zip URL. DownloadFileTask
 * streams that zip to app storage, and updateOnDownloadCompleted unpacks it and checks that every
 * section and question audio file listed in the database exists. A numeric status in
 * downLoadStatus selects what updateUi shows: 0 not started, 2 done, 3 downloading, 4 failed, 6
 * restart. Every success or failure path ends by setting that status and calling updateUi. Error
 * texts reach the screen through a main-thread Handler keyed by small message codes, and a report
 * link sends failure details through a scheduled job whose reply returns as a local broadcast.
 */
package com.norrolio.testamcatlib.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.application.TestAmcatLibApp;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.OnFeedbackSubmit;
import com.norrolio.testamcatlib.database.SvarModuleDatabaseHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.DownLoadStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.InstructionText;
import com.norrolio.testamcatlib.model.SvarQuestionDetail;
import com.norrolio.testamcatlib.model.SvarSectionDetail;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.service.jobs.LoggingEventJobService;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;
import com.norrolio.testamcatlib.views.dotProgressBar.DilatingDotsProgressBar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inherited fields testAppStatus, svarDetail, userDetails and authDetail are read throughout
 * and filled lazily from intent extras or the database where they may be null. onTextChanged, from
 * OnFeedbackSubmit, supplies the text that later goes into the failure report.
 */
public class DownloadAudioActivity extends AmcatBaseActivity implements OnFeedbackSubmit, FragmentSingleButtonInteractionCallback {

    /**
     * Constant to keep track of minimum required storage to download audio files.
     */
    public static final long MIN_REQUIRED_STORAGE_MB = 350;

    /**
     * Retry flags passed to onRetryActionPerform. The leading zero makes these octal literals, but
     * single digits below 8 keep their decimal value, so the flags are 1 and 3. The same holds for
     * the 02, 04 and 06 status literals used below.
     */
    private final int ACTION_DATA_NOT_FOUND = 01;
    private final int ACTION_DOWNLOAD_CANCELED = 03;

    /**
     * Message to show along with error message.
     */
    private String downloadFailedMessage;

    /**
     * Alert Dialog controller.
     */
    private AlertDialog alertDialog;

    /**
     * To keep track what status of download view is.
     */
    private DownLoadStatus downLoadStatus;

    /**
     * Main view where we can click to download audio files.
     */
    private RelativeLayout downloadMainIcon;

    /**
     * Views and widgets.
     */
    private ProgressBar progressBar;
    private CustomTextView havingProblemView ;
    private ProceedButtonView proceedBtn;
    private CustomTextView textDownloadPercent;
    private CustomTextView textDownloadSizeMb;
    private CustomTextView textDownloadInstruction;
    private CustomTextView textDownloadView;
    private CustomTextView tabToRetry;
    private CustomTextView errorMsgView;
    private LinearLayout llProgressContainer;
    private ImageButton cancelView;

    /**
     * Progress bar displayed at bottom in case of no determinate progress.
     */
    private DilatingDotsProgressBar dotsProgressBar;

    /**
     * Downloaded bytes of data, used in logs.
     */
    private double downloadedMbLog;
    /**
     * Raw response body of the download-link API. It is set in onApiSuccess, parsed by
     * DownloadZipDBTasks, and appended to the failure report built in startLoggingService.
     */
    private String downloadApiData;

    /**
     * Download task which is running.
     */
    private DownloadFileTask downloadFileTask;
    /**
     * Starts true and becomes false only in startDownloadEvent. cancelDownload sets it back to
     * true. DownloadZipDBTasks.onPostExecute reads it, so a cancel made while the link request or
     * parsing is still running stops the zip transfer from starting.
     */
    private boolean isCanceled = true;

    /**
     * Handler to handle error message.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_file);
        // Keeps the display on while this screen is shown, so the device does not sleep during a
        // long transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // getExternalFilesDir creates the app-specific testMedia directory if it is missing; the
        // returned File is not kept here.
        getExternalFilesDir("testMedia");
        offFocusFlag = 0;
        init();
    }

    /**
     * Initializes all the views, widgets and retrieves apiResponse data from intent.
     */
    private void init() {
        // Runs first so that testAppStatus and the other parcelled fields exist before the null
        // checks and widget setup below use them.
        extractParcelledData();

        if (testAppStatus != null) {
            if (!testAppStatus.isSvarIdLogin()) {
                super.menuActionEnable(true, true, false, false);
            }
        }
        // These view lookups must all finish before updateUi on the next lines, because updateUi
        // writes to proceedBtn, havingProblemView, cancelView, progressBar and the text views.
        // Calling it any earlier would hit null fields.
        handleProceedView();
        handleReportSubmitView();
        initializeWidgets();
        handleDownloadIconClick();

        setupToolbar(
                R.id.toolbarDownloadAudio,
                CommonUtils.findString("title_download_activity",
                        R.string.title_download_activity), false, true, false);

        cancelDownloadOnCrossView();
        initializeProgressView();
        // Shows the view for the starting status picked in initializeWidgets: the completed view
        // when data was already downloaded, otherwise the not-started view.
        updateUi();
        checkPermissions();
        // The handler is created last. It is first used from click listeners and background tasks,
        // which can only run after init returns.
        initializeHandler();
    }

    /**
     * Initializes all widgets / views from layout.
     */
    private void initializeWidgets() {
        // Picks the starting status: 2 when testAppStatus records a finished download, otherwise
        // 0. When testAppStatus is null the status is also 0, and the case-0 branch of updateUi
        // never reads testAppStatus.
        downLoadStatus = testAppStatus != null ? new DownLoadStatus(testAppStatus.isDataDownloaded() ? 02 : 0) : new DownLoadStatus(0);
        textDownloadView = findViewById(R.id.text_download_view);
        textDownloadInstruction = findViewById(R.id.text_download_instruction);
        textDownloadInstruction.setText(CommonUtils.findString("label_download_before_start", R.string.label_download_before_start));
        llProgressContainer = findViewById(R.id.ll_download_progress_container);
        textDownloadSizeMb = findViewById(R.id.text_download_size_mb);
        textDownloadSizeMb.setText(CommonUtils.findString("label_download_mb", R.string.label_download_mb));
        textDownloadPercent = findViewById(R.id.text_download_percent);
        textDownloadPercent.setText(CommonUtils.findString("label_download_percent", R.string.label_download_percent));

        tabToRetry = findViewById(R.id.text_tap_to_retry_view);
        tabToRetry.setText(CommonUtils.findString("tab_to_retry", R.string.tab_to_retry));

        dotsProgressBar = findViewById(R.id.dot_progressBar);
        errorMsgView = findViewById(R.id.error_msg);
    }

    /**
     * Wires the cross button so that a cancel always passes through a yes/no confirmation and
     * never stops the transfer directly.
     */
    private void cancelDownloadOnCrossView() {
        cancelView = findViewById(R.id.imgbtn_download_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCancelConfirmationDialog();
            }
        });
    }

    /**
     * dialog to ask for confirmation for cancel of download.
     */
    private void openCancelConfirmationDialog() {
        // alertDialog holds only one dialog at a time, so any dialog already shown is closed
        // before the field is overwritten.
        if(alertDialog != null) {
            alertDialog.dismiss();
        }
        // The listener passed to the constructor only closes the dialog. The left-button listener
        // set below also runs cancelDownload.
        DialogMetaData metaData = new DialogMetaData(CommonUtils.findString("are_you_sure_cancel_download",
                R.string.are_you_sure_cancel_download),
                CommonUtils.findString("yes", R.string.yes),
                CommonUtils.findString("no", R.string.no),
                false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(alertDialog != null) {
                            alertDialog.dismiss();
                        }
                    }
                });

        metaData.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alertDialog != null) {
                  alertDialog.dismiss();
              }
              cancelDownload();
                    }
                });

        // Keeps the new dialog in the shared field so later dialogs and the logging receiver can
        // close it.
        alertDialog = TestUtil.showAppAlertDialog(this, metaData);
    }

    /**
     * To cancel download.
     */
    private void cancelDownload() {
        // Hides the cancel controls and switches the bar to indeterminate while the cancel takes
        // effect. The final view comes from updateUi with status 4.
        cancelView.setVisibility(View.GONE);
        findViewById(R.id.text_download_cancel).setVisibility(View.GONE);
        textDownloadView.setText(CommonUtils.findString("downloaded_cancel", R.string.downloaded_cancel));
        progressBar.setIndeterminate(true);
        // There are three cases. With no task, status 4 is set at once. With a pending or running
        // task, cancel(true) is called, and the task's onCancelled then calls downloadFailed(4).
        // With a finished task, status 4 is set directly.
        if (downloadFileTask == null || downloadFileTask.getStatus() == AsyncTask.Status.PENDING
                || downloadFileTask.getStatus() == AsyncTask.Status.RUNNING) {
            if(downloadFileTask != null) {
                // cancel(true) may interrupt the worker thread, and the read loop also checks
                // isCancelled after every chunk.
                downloadFileTask.cancel(true);
            } else {
                AMLog.d("download failed while cancel download");
                downLoadStatus.setStatus(04);
                updateUi();
            }
        } else {
            AMLog.d("download failed while cancel download");
            downLoadStatus.setStatus(04);
            updateUi();
        }
        // Set after the branches. It also blocks DownloadZipDBTasks from starting a transfer if
        // the cancel came before the zip download began.
        isCanceled=true;
    }

    /**
     * Initializes handler to show error messages for different error conditions
     * while fetching zip audio files.
     */
    private void initializeHandler() {
        // Bound to the main looper so that background threads, such as
        // DownloadFileTask.doInBackground, can send error codes that then change views on the UI
        // thread.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each code shows one localized string: 1 and 7 internetUnavailable (1 parsed
                // through Html.fromHtml), 2 folder_creation_failure, 3 file_not_found, 4
                // file_size_0, 5 error_503, 6 memory_check, 8 no_data_in_url and 9 faulty_json.
                // Any other code goes to the default Handler.
                switch (msg.what) {
                    case 1: {
                        errorMsgView.setVisibility(View.VISIBLE);
                        errorMsgView.setTextHtml(Html.fromHtml(CommonUtils.findString("internetUnavailable", R.string.internetUnavailable)));
                        break;
                    }
                    case 2: {
                        errorMsgView.setVisibility(View.VISIBLE);
                        errorMsgView.setText(CommonUtils.findString("folder_creation_failure", R.string.folder_creation_failure));
                        break;
                    }
                    case 3: {
                        errorMsgView.setVisibility(View.VISIBLE);
                        errorMsgView.setText(CommonUtils.findString("file_not_found", R.string.file_not_found));
                        break;
                    }
                    case 4: {
                        errorMsgView.setVisibility(View.VISIBLE);
                        errorMsgView.setText(CommonUtils.findString("file_size_0", R.string.file_size_0));
                        break;
                    }
                    case 5: {
                        errorMsgView.setVisibility(View.VISIBLE);
                        errorMsgView.setText(CommonUtils.findString("error_503", R.string.error_503));
                        break;
                    }
                    case 6: {
                        errorMsgView.setVisibility(View.VISIBLE);
                        errorMsgView.setText(CommonUtils.findString("memory_check", R.string.memory_check));
                        break;
                    }
                    case 7: {
                        errorMsgView.setVisibility(View.VISIBLE);
                        errorMsgView.setTextHtml(CommonUtils.findString("internetUnavailable",R.string.internetUnavailable));
                        break;
                    }

                 case 8: {
                        errorMsgView.setVisibility(View.VISIBLE);
                        errorMsgView.setText(CommonUtils.findString("no_data_in_url", R.string.no_data_in_url));
                        break;
                    }
                    case 9: {
                        errorMsgView.setVisibility(View.VISIBLE);
                        errorMsgView.setText(CommonUtils.findString("faulty_json", R.string.faulty_json));
                        break;
                    }
                    default: {
                        super.handleMessage(msg);
                        break;
                    }
                }
                // Runs for every message, including the default case. It logs the error text now
                // shown, together with the byte count last recorded by updateDownloadProgress.
                CommonUtils.saveLogIntoDB(getApplicationContext(), "downloadfailed", errorMsgView.getText() + " downloaded data : " + downloadedMbLog, "fatal", "", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
            }
        };
    }

    @Override
    protected void onResume() {
        // Paired with deRegisterLoggingReceiver in onPause, so report replies are only received
        // while the screen is in the foreground.
        super.onResume();
        registerLoggingEventReceiver();
    }

    /**
     * Logs the result of the record audio (code 0) and storage (code 1) permission requests.
     *
     * @param requestCode The request code of the permission request.
     * @param permissions The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only grantResults[0] decides the branch. An empty array, as after an interrupted
            // request, takes the denied branch and is logged.
            case 0: {
                // Received permission result for record audio permission.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AMLog.d("Record audio permission has now been granted. Showing preview.");
                } else {
                    CommonUtils.saveLogIntoDB(this, "Permission Denied", "RECORD AUDIO Permission Request Denied", "info", "", isSvarIdLogin(), getAmcatId());
                    AMLog.d("Record audio permission was NOT granted.");
                }
                break;
            }

            case 1:{
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AMLog.d("READ_WRITE permission has now been granted. Showing preview.");
                } else {
                    CommonUtils.saveLogIntoDB(this, "Permission Denied", "Storage READ WRITE Permission Request Denied", "info", "", isSvarIdLogin(), getAmcatId());
                    AMLog.d("READ_WRITE permission was NOT granted.");
                }
                break;
            }

            // Other request codes are not logged.
            default:
                break;
        }

    }

    /**
     * Opens permission description dialog to explain importance of permission.
     */
    private void openPermissionDescriptionDialog() {
        // Runtime permission prompts exist only from API 23, so on older levels no explanation
        // dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(alertDialog != null) {
                alertDialog.dismiss();
            }
            alertDialog = TestUtil.showAlertDialog(this, CommonUtils.findString("allow_permission", R.string.allow_permission),
                    CommonUtils.findString("permissions_message", R.string.permissions_message), "", true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The permission request is sent first, then the explanation dialog is
                            // closed.
                            requestPermission(DownloadAudioActivity.this, 2);
                            alertDialog.dismiss();
                        }
                    });
            // With both flags off, the dialog can only be left through its button, which always
            // starts the permission request.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);

        }
    }

    /**
     * Initializes progress view.
     */
    private void initializeProgressView() {
        progressBar = findViewById(R.id.progressBar_download);
        if (progressBar != null) {
            // Both the determinate and the indeterminate drawables are tinted, because
            // cancelDownload switches the bar to indeterminate.
            progressBar.getProgressDrawable().setColorFilter(
                    CommonUtils.getColor(getResources(), R.color.new_theme_blue_color), PorterDuff.Mode.SRC_IN);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    CommonUtils.getColor(getResources(), R.color.new_theme_blue_color), PorterDuff.Mode.SRC_IN);
            progressBar.setIndeterminate(false);
            progressBar.animate();
            // 100 is only a starting maximum. onProgressUpdate and updateDownloadProgress later
            // reset it to the total byte count.
            progressBar.setMax(100);
        }
    }


    /**
     * Perform action on api retry.
     * @param actionFlag Action flag to perform on api retry
     */
    private void onRetryActionPerform(int actionFlag) {
        // Status 3 is set before the request. Its updateUi branch empties the svarSectionDetail
        // and svarQuestionDetail tables, so old rows are gone before DownloadZipDBTasks inserts
        // the new sections.
        downLoadStatus.setStatus(03);
        updateUi();
        // Every flag, including the default, sends the same request with accent "IN" and resume
        // "0".
        switch (actionFlag) {
            case ACTION_DOWNLOAD_CANCELED: {
                runDownloadAudioFileApi(this, testAppStatus.getLoginDomain(),
                        "IN", "0");
                break;
            }

            case ACTION_DATA_NOT_FOUND: {
                runDownloadAudioFileApi(this, testAppStatus.getLoginDomain(),
                        "IN", "0");
                break;
            }

            default: {
                runDownloadAudioFileApi(this, testAppStatus.getLoginDomain(),
                        "IN", "0");
                break;
            }
        }
    }

    /**
     * Initializes Proceed Button View and its click listener.
     */
    private void handleProceedView() {
        proceedBtn = findViewById(R.id.btn_proceed);
        proceedBtn.setText(CommonUtils.findString("proceed", R.string.proceed));
        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Proceed is only reachable once updateUi has enabled it, which happens only in
                // status 2.
                CommonUtils.saveLogIntoDB(getApplicationContext(), "Proceed", "DownloadActivity", "info", "proceed to illustration", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                // Zeroes the saved sizes that setDownloadedDataOnProgressBar would otherwise show
                // again later.
                testAppStatus.setTotalDownloadSize(0);
                testAppStatus.setDownloadedSize(0);
                startNextActivity();
            }
        });


    }


    /**
     * On download icon click perform action.
     */
    private void handleDownloadIconClick() {
        downloadMainIcon = findViewById(R.id.download_main_view);
        downloadMainIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When offline, only message 1 is shown, and the status and clickability stay as
                // they were.
                if(!Utility.isConnectingToInternet(getApplicationContext())) {
                    handler.sendEmptyMessage(1);
                    return;
                }

                errorMsgView.setVisibility(View.GONE);

                // Compared directly against MIN_REQUIRED_STORAGE_MB, so this value is treated in
                // the same unit as that constant.
                long memory = CommonUtils.getAvailableInternalMemorySize(DownloadAudioActivity.this);
                AMLog.d("Available memory " + memory);
                CommonUtils.saveLogIntoDB(DownloadAudioActivity.this, "download failed", "Available memory in device : " + memory, "info", "download file required size", isSvarIdLogin(), getAmcatId());

                // In status 6 the storage check is skipped, so the tap goes on to
                // startDownloadEvent and its restart branch. Otherwise a negative size shows the
                // folder error and sets status 6. A size from 0 up to 350 shows the low-storage
                // message and sets status 4. For example, 200 gives message 6 and status 4.
                if (memory <= MIN_REQUIRED_STORAGE_MB && downLoadStatus.getStatus() != 6) {
                    if (memory < 0) {
                        handler.sendEmptyMessage(2);
                        downloadFailed(6);
                    } else {
                        handler.sendEmptyMessage(6);
                        downloadFailed(04);
                    }
                }

                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(DownloadAudioActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(DownloadAudioActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    requestPermission(DownloadAudioActivity.this, 1);
                } else {
                    CommonUtils.logTimeTaken("download clicked");
                    // Turned off so a second tap cannot start a parallel request. updateUi turns
                    // it back on in statuses 0, 4 and 6.
                    downloadMainIcon.setClickable(false);
                    startDownloadEvent();
                }
            }
        });
    }

    /**
     * Shows the permission description dialog if any required permission is missing.
     */
    private void checkPermissions() {
        // Checks storage and record-audio permissions together. If any one is missing, the
        // explanation dialog opens, and that dialog only appears from API 23.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED)) {
            openPermissionDescriptionDialog();
        }
    }


    /**
     * Starts download according to the current download status.
     *
     * @Case 0 and 4 Retry to perform download.
     * @case 6 Alarm manager is set for this activity to restart after 3 seconds.
     */
    private void startDownloadEvent() {
        // Clears the cancel mark so that DownloadZipDBTasks.onPostExecute may start the zip
        // transfer.
        isCanceled = false;
        switch (downLoadStatus.getStatus()) {
            // Statuses 0 and 4 both start the link request. Statuses 2 and 3 match no case and do
            // nothing.
            case 00: {
                onRetryActionPerform(ACTION_DATA_NOT_FOUND);
                break;
            }
            case 04: {
                onRetryActionPerform(ACTION_DOWNLOAD_CANCELED);
                break;
            }

            case 06: {
                // Status 6 restarts the app: a PendingIntent for this activity is set on the
                // alarm, then the activity finishes and the process exits.
                Intent intent1 = new Intent(getApplicationContext(), DownloadAudioActivity.class);
                intent1.addCategory(Intent.CATEGORY_HOME);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 100
                // before the new one is created.
                PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 100, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP fires 3000 ms after the current wall-clock time, even if the device
                // is asleep, and launches the activity again.
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000, pi);
                finish();
                // System.exit ends the process at once, so the alarm is what brings the screen
                // back.
                System.exit(0);
                offFocusFlag = 0;
                finish();
                break;
            }
        }
    }

    @Override
    public boolean handleOnBackPress() {
        return true;
    }





    /**
     * Task to download audio files from server using input stream.
     * <p>Input url is fetched from link to zip api.</p>
     */
    private class DownloadFileTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AMLog.d("onPreExecute called");
        }

        @Override
        protected String doInBackground(String... fileURL) {
            // These are declared outside the try so that the finally block can close whichever of
            // them were opened.
            HttpURLConnection httpConn = null;
            BufferedInputStream bufferedInputStream = null;
            OutputStream outputStream = null;

            try {
                // Only the first argument is used; onPostExecute of DownloadZipDBTasks passes
                // exactly one URL.
                URL url = new URL(fileURL[0]);
                AMLog.d("request for data by url");
                httpConn = (HttpURLConnection) url.openConnection();

                // The reported length becomes the total in every progress update.
                int contentLength = httpConn.getContentLength();
                bufferedInputStream = new BufferedInputStream(httpConn.getInputStream(), 8192);

                // Checked after the connection opens and before any file is touched, so a cancel
                // at this point leaves storage unchanged.
                if(isCancelled()) {
                    return null;
                }
                File file = TestUtil.getStorageDir(getApplicationContext(), "testMedia");

                // Without a storage directory, message 2 is shown. Status 6 is set on the UI
                // thread because updateUi changes views.
                if (file == null) {
                    handler.sendEmptyMessage(2);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadFailed(6);
                        }
                    });
                    return null;
                }
                // The zip always goes to the same fixed name, so each download overwrites the
                // previous file.
                file = new File(file.getAbsolutePath() + "/" + "zipFile");

                // mkdirs creates the parent directories only when the file does not yet exist.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                }
                outputStream = new FileOutputStream(file.getAbsolutePath());
                BufferedOutputStream targetFile = new BufferedOutputStream(outputStream, 8192);
                CommonUtils.logTimeTaken("file copy path in storage retrieved");
                // 8192-byte chunks match the buffer sizes of both buffered streams.
                byte[] buffer = new byte[8192];
                int total = 0, count;
                int progress = 0;

                // Stops at end of stream or as soon as cancellation is seen. In the cancelled case
                // AsyncTask calls onCancelled instead of onPostExecute, so a partial file is never
                // unpacked.
                while ((count = bufferedInputStream.read(buffer, 0, 8192)) != -1 && !isCancelled()) {
                    total += count;
                    targetFile.write(buffer, 0, count);
                    progress += count;
                    // Progress is sent at most once per 262144 bytes received, which is 32 full
                    // 8192-byte reads, so the UI thread is not flooded.
                    if (progress >= 262144) {
                        publishProgress(total, contentLength);
                        progress = 0;
                    }
                }

                // A final update covers the tail below the threshold. For example, a 300000-byte
                // body gets one update at 262144 and this last one at 300000.
                publishProgress(total, contentLength);
                CommonUtils.logTimeTaken(total + " bytes | " + contentLength + " len | ");
                // The finally block closes outputStream, not targetFile, so the buffered bytes
                // must be pushed through here or they would not reach the file.
                targetFile.flush();
                return file.getAbsolutePath();
            }
            catch (SocketException | SocketTimeoutException e) {
                // Socket errors and timeouts show the offline message. The null returned below
                // reaches onPostExecute, which sets status 4.
                handler.sendEmptyMessage(1);
                AMLog.e(e);
            }
            catch (IOException e) {
                // Other I/O failures are only logged, and the status still becomes 4 through the
                // null result.
                AMLog.e("Error: " + e.getMessage());
            }
            finally {
                // Runs on every path, including the early returns, so the file, the stream and the
                // connection are released.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        AMLog.e(e);
                    }
                }
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e) {
                        AMLog.e(e);
                    }
                }
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // The 100L multiplication is done in long. For example, 50000000 bytes times 100 is
            // 5000000000, which would overflow an int before the division by the content length.
            int percentageComplete = (int) ((progress[0] * 100L) / progress[1]);
            String totalSize = CommonUtils.useDecimalFormatForFourDigit(Math.abs(CommonUtils.convertByteToMegaByte(progress[1])));
            String downloadSize = CommonUtils.useDecimalFormatForFourDigit(Math.abs(CommonUtils.convertByteToMegaByte(progress[0])));
            textDownloadSizeMb.setText(String.format(CommonUtils.findString("label_download_mb", R.string.label_download_mb), downloadSize, totalSize));
            textDownloadPercent.setText(String.format(Locale.getDefault(), "%s%s", percentageComplete, " %"));
            // The bar's maximum becomes the byte total, so the raw byte count can be set as
            // progress without scaling.
            progressBar.setMax(progress[1]);
            progressBar.setProgress(progress[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            downloadFailed(04);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            AMLog.d("On post called");
            if (result != null) {
                CommonUtils.logTimeTaken("downloading zip complete");
                // The file's actual length is saved as both total and downloaded size at 100
                // percent. These are the values the completed view later shows.
                long size = new File(result).length();
                saveDownloadDataOnPreference(100, size, size);
                // Unpacking and file checks run on the UI thread, after the saved sizes are
                // written.
                updateOnDownloadCompleted(result);
            } else {
                downloadFailed(04);
            }
        }
    }

    /**
     * Parse download data from apiResponse and update parsed data into database.
     *
     */
    private class DownloadZipDBTasks extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonUtils.logTimeTaken("started async");
        }

        /**
         * Reads downloadApiData, which onApiSuccess sets before it starts this task.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                CustomJsonObject jsonObject = new CustomJsonObject(downloadApiData);
                CustomJsonObject sectionDetailJsonObject = jsonObject.getJSONObject("testDetail");
                ArrayList<SvarSectionDetail> svarSectionDetail =
                        SvarSectionDetail.parseSectionData(sectionDetailJsonObject);
                // Non-empty section data replaces the svarSectionDetail table. Empty data shows
                // message 9, but parsing continues and the transfer can still start.
                if (svarSectionDetail != null && svarSectionDetail.size() > 0) {
                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "svarSectionDetail");
                    SvarModuleDatabaseHelper.insertSectionDetailValuesIntoDatabase(DownloadAudioActivity.this, svarSectionDetail);
                } else {
                   handler.sendEmptyMessage(9);
                }
                // Only the first element of the identifier array is used.
                String headphoneClarityFileIdentifier = jsonObject.getJSONArray("headphoneClarityFileIdentifier").getString(0);
                String downloadZipUrl = jsonObject.getString("zipUrl");
                AMLog.d("head identifier : " + headphoneClarityFileIdentifier + " zip Url : " + downloadZipUrl);

                svarDetail.setHeadphoneClarityFileIdentifier(headphoneClarityFileIdentifier);


                // A missing key among these four objects makes the parse throw. Such an error is
                // handled in the catch below.
                CustomJsonObject headphoneJsonObject = jsonObject.getJSONObject("headphoneInstructions");
                CustomJsonObject micJsonObject = jsonObject.getJSONObject("micInstructions");
                CustomJsonObject illustrationsJsonObject = jsonObject.getJSONObject("illustrations");
                CustomJsonObject micFailureJsonObject = jsonObject.getJSONObject("micFailureText");

                InstructionText headphoneText = InstructionText.parse(headphoneJsonObject);
                InstructionText micText = InstructionText.parse(micJsonObject);
                InstructionText illustratrionsText  = InstructionText.parse(illustrationsJsonObject);
                InstructionText micFailureText  = InstructionText.parse(micFailureJsonObject);

                // The instruction table is cleared first, so it holds only these four rows. Their
                // insert ids are kept and passed to the database update below.
                UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblInstruction");
                long headphoneId = UserDatabaseHelper.insertInstructionTextDB(getApplicationContext(), headphoneText);
                long micId = UserDatabaseHelper.insertInstructionTextDB(getApplicationContext(), micText);
                long illustrationsId = UserDatabaseHelper.insertInstructionTextDB(getApplicationContext(), illustratrionsText);
                long micFailureId = UserDatabaseHelper.insertInstructionTextDB(getApplicationContext(), micFailureText);

                // Each text is read back by its new id, so svarDetail holds the stored versions.
                svarDetail.setHeadphoneInstructions(UserDatabaseHelper.fetchInstructionText(getApplicationContext(), headphoneId));
                svarDetail.setMicInstructions(UserDatabaseHelper.fetchInstructionText(getApplicationContext(), micId));
                svarDetail.setIllustrations(UserDatabaseHelper.fetchInstructionText(getApplicationContext(), illustrationsId));
                svarDetail.setMicInstructionsFailed(UserDatabaseHelper.fetchInstructionText(getApplicationContext(), micFailureId));


                if (downloadZipUrl != null) {
                    AMLog.d(downloadZipUrl);
                    svarDetail.setZipUrl(downloadZipUrl);
                    // Stores the identifier, URL and four instruction ids for the current amcatId.
                    // The identifier is replaced later with a full path in
                    // updateOnDownloadCompleted.
                    SvarModuleDatabaseHelper.updateZipFileAndHeadphoneTesting(DownloadAudioActivity.this, headphoneClarityFileIdentifier, downloadZipUrl, svarDetail.getAmcatId(), headphoneId, micId, illustrationsId, micFailureId);
                    hideProgressDialog();
                } else {
                    hideProgressDialog();
                    AMLog.d("download failed if zip url is null");
                    CommonUtils.logTimeTaken("file url is null. download failed");
                    // Without a zip URL the download counts as failed. The status is set here and
                    // drawn on the UI thread, and the null return keeps onPostExecute from
                    // starting a transfer.
                    downLoadStatus.setStatus(04);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUi();
                        }
                    });
                    return null;
                }
                return downloadZipUrl;

            } catch (JSONException | CriticalValueInvalidException e) {
                // Parse or value errors hide the dialog, log the byte count with the message, and
                // pass the exception to BaseTestAmcatException on the UI thread. Null is returned,
                // so no transfer starts.
                e.printStackTrace();
                AMLog.e(e);
                hideProgressDialog();
                CommonUtils.saveLogIntoDB(getApplicationContext(), "downloadfailed", String.valueOf(downloadedMbLog), "fatal", "Download failed " + e.getMessage(), isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseTestAmcatException.handleException(DownloadAudioActivity.this, e);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(String downloadZipUrl) {
            // The transfer starts only if no cancel happened since startDownloadEvent and a URL
            // came back. Keeping the task in downloadFileTask lets cancelDownload stop it.
            if (!isCanceled && !Utility.isNullOrEmpty(downloadZipUrl)) {
                CommonUtils.logTimeTaken("calling zip download");
                    downloadFileTask = new DownloadFileTask();
                    downloadFileTask.execute(downloadZipUrl);
            }
        }
    }

    /**
     * Api request to download audio media files from server.
     *
     * @param context   application context.
     * @param loginURL  login url.
     * @param accent    accent.
     * @param resume    resume state.
     */
    private void runDownloadAudioFileApi(final Context context,
                                         final String loginURL,
                                         final String accent, final String resume) {
        CommonUtils.logTimeTaken("downloading link to zip");
        // The tag is passed into createRequestParams below and identifies this request.
        final String RUN_DOWNLOAD_AUDIO_TAG = "RUN_DOWNLOAD_AUDIO_TAG";
        ApiUrl apiUrl = new ApiUrl(this, loginURL);
        ApiParams apiParams = new ApiParams(1, apiUrl.getURL("URL_DOWNLOAD_SVAR_TEST_DATA"));
        // svarDetail is loaded from the database when absent. If none is stored, the method
        // returns without a request.
        if (svarDetail == null)
            svarDetail = UserDatabaseHelper.fetchSvarDetailDB(getApplicationContext());
        if (svarDetail == null)
            return;
        // All four parameters must be added before the signature is built, because the signature
        // is computed over the parameter map.
        apiParams.addParamPair("amcatId", svarDetail.getAmcatId());
        apiParams.addParamPair("moduleId", String.valueOf(svarDetail.getModuleId()));
        apiParams.addParamPair("resume", resume);
        apiParams.addParamPair("accent", accent);
        AMLog.d("amcatId: " + svarDetail.getAmcatId() + " moduleId: " + svarDetail.getModuleId() + " accent: " + accent + " resume: " + resume);
        if (authDetail == null)
            authDetail = UserDatabaseHelper.fetchAuthDetailDB(context);
        // The signature covers the token, the secret key, the parameters, the URL and the HTTP
        // method. Changing any of them after this line would make it invalid.
        String signature = ApiSignature.createSignature(authDetail.getApiToken(),
                authDetail.getApiSecretKey(), apiParams.getParamMap(),
                apiParams.getUrl(),
                Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("signature: "+signature);

        // The headers are added after signing; they are not part of the signed parameter map.
        apiParams.addHeaderPair("X-Api-AuthToken", authDetail.getApiToken());
        apiParams.addHeaderPair("X-Api-Signature", signature);
        RequestParams requestParams = apiParams.createRequestParams(RUN_DOWNLOAD_AUDIO_TAG);
        // Hidden later by DownloadZipDBTasks on every outcome, or by onApiError.
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                CommonUtils.logTimeTaken("link to zip api success");
                AMLog.d("Download test data success" + apiResponse.getMessage());
                // The body is kept as a String in the shared field, and the raw JSON is also saved
                // to the log table.
                downloadApiData = (String) apiResponse.getData();
                CommonUtils.saveLogIntoDB(getApplicationContext(), "json downloaded", "DownloadActivity", "info", downloadApiData, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                // Parsing and database writes run off the UI thread; that task then starts the zip
                // transfer.
                new DownloadZipDBTasks().execute();
                CommonUtils.logTimeTaken("calling async for parsing and db");
            }

            @Override
            public void onApiError(final Exception exception) {
                // API errors do not change downLoadStatus here. The screen stays as updateUi last
                // drew it, and BaseTestAmcatException handles the error.
                hideProgressDialog();
                CommonUtils.saveLogIntoDB(getApplicationContext(), "downloadfailed", String.valueOf(downloadedMbLog), "fatal", "Download failed " + exception.getMessage(), isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                BaseTestAmcatException.handleException(DownloadAudioActivity.this, exception);
            }
        });
    }

    @Override
    public void noInterNetConnectivity(String error) {
        // A lost connection shows message 1 and sets status 4, so the download view can be tapped
        // again.
        handler.sendEmptyMessage(1);
        downLoadStatus.setStatus(04);
        updateUi();
        AMLog.d("Download test data Volley Error" + error);
    }

    @Override
    public boolean serverFault(ApiResponse apiResponse) {
        // The base class handles the fault first. Otherwise the request is retried while
        // apiRetryCount is below Constants.MAX_API_RETRY_COUNT. At the limit the counter goes back
        // to 0 and a generic error is shown. Either way true is returned.
        boolean isHandled = super.serverFault(apiResponse);
        if (!isHandled) {
          if (apiRetryCount < Constants.MAX_API_RETRY_COUNT) {
                apiRetryCount++;
                onRetryActionPerform(ACTION_DATA_NOT_FOUND);
            } else {
                apiRetryCount = 0;
                somethingWentWrong(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));
            }
        }
        return true;
    }


    @Override
    public void startNextActivity() {
        // The resume target and the nested flag are saved before leaving, so the next launch
        // resumes at IllustrationActivity.
        testAppStatus.setResumeActivity(IllustrationActivity.class.getName());
        if (!testAppStatus.isSvarIdLogin())
            testAppStatus.setNestedSvar(true);
        testAppStatus.save(getApplicationContext());
        CommonUtils.saveLogBeforeFetchingUserDetails(this, "Class: " + getClass().getSimpleName(), " method name: " + (getClass().getEnclosingMethod() == null ? getClass().getName() : getClass().getEnclosingMethod().getName()),"",true,"");

        // svarDetail is reloaded from the database to pick up the file paths written during the
        // download checks.
        svarDetail = UserDatabaseHelper.fetchSvarDetailDB(getApplicationContext());
        Intent intent = getBaseForwardIntent();
        intent.setClass(this, IllustrationActivity.class);
        startActivity(intent);
        offFocusFlag = 0;
        // Finishing removes this screen from the back stack after the forward intent starts.
        finish();

    }

    @Override
    public void extractParcelledData() {
        // Only delegates to the base class, which fills the shared fields that init reads.
        super.extractParcelledData();
    }

    /**
     * On Download complete data unpacked into respective folders and
     * data updated into database accordingly. if File does not found
     * or directory is empty download is marked as failed.
     *
     * @param downloadedFileName downloaded file path.
     */
    private void updateOnDownloadCompleted(String downloadedFileName) {
        CommonUtils.logTimeTaken("unpacking zip");
        // unpackZip returns the base folder, which is joined directly with amcatId and "/". A null
        // or empty result counts as a folder failure.
        String baseFolderName = CommonUtils.unpackZip(this, downloadedFileName);
        CommonUtils.logTimeTaken("unpacking zip complete");
        if (baseFolderName != null && !baseFolderName.isEmpty()) {
            // Without svarDetail the method returns and leaves the status unchanged.
            if (svarDetail == null)
                return;
            String amcatId = svarDetail.getAmcatId();
            // Builds the headphone file path. For example, base "/m/", amcatId "A1" and identifier
            // "h.mp3" give "/m/A1/h.mp3".
            String headphoneTestingFile = baseFolderName +
                    amcatId +
                    "/" +
                    svarDetail.getHeadphoneClarityFileIdentifier();
            // This four-argument overload records the full headphone file path and zip URL for the
            // amcatId.
            SvarModuleDatabaseHelper.updateZipFileAndHeadphoneTesting(getApplicationContext(),
                    headphoneTestingFile, svarDetail.getZipUrl(), amcatId);
            // All section and question files are looked up under the amcatId folder inside the
            // unpacked base.
            boolean isData = traverseAudioFileFolder(baseFolderName + amcatId + "/");
            if (isData) {
                downLoadStatus.setStatus(02);
                updateUi();
            } else {
                // If any file is missing, the unpacked data is cleared and the instruction,
                // question and section tables are emptied. No half-valid rows remain, and status 4
                // allows a full retry.
                handler.sendEmptyMessage(9);
                ((TestAmcatLibApp) (getApplicationContext())).clearApplicationExternalData();
                CommonUtils.saveLogIntoDB(getApplicationContext(), "downloadfailed", "verifying of files after download failed", "fatal", "Download failed", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblInstruction");
                UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "svarQuestionDetail");
                UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "svarSectionDetail");
                AMLog.d("download failed while traversing");
                downLoadStatus.setStatus(04);
                updateUi();
            }
            CommonUtils.logTimeTaken("download process complete");
        } else {
            // No unpacked folder shows the folder-creation error and sets status 6, whose next tap
            // restarts the app.
            handler.sendEmptyMessage(2);
            downloadFailed(6);
        }
    }

    /**
     * Updates the UI after various events while downloading.
     * <p>Different views events can visible. View which is related
     * to current status will be Visible.</p>
     */
    private void updateUi() {
        AMLog.d("updateUi" + downLoadStatus.getStatus());
        // Only statuses 0, 2, 3, 4 and 6 change views. Any other value leaves the screen as it
        // was.
        switch (downLoadStatus.getStatus()) {
            // Not-started view: the download view can be tapped, progress is hidden, and Proceed
            // is disabled.
            case 0: {
                AMLog.d("Download size == " + downloadedMbLog);
                CommonUtils.saveLogIntoDB(DownloadAudioActivity.this, "Download started", "Audio download started", "info", "Download started file size: " + downloadedMbLog, isSvarIdLogin(), getAmcatId());
                downloadMainIcon.setClickable(true);
                downloadMainIcon.setBackgroundResource(R.drawable.circle_blue_download);
                textDownloadView.setText("");
                textDownloadInstruction.setText(CommonUtils.findString("label_download_before_start", R.string.label_download_before_start));
                textDownloadInstruction.setVisibility(View.VISIBLE);
                llProgressContainer.setVisibility(View.GONE);
                tabToRetry.setVisibility(View.GONE);
                havingProblemView.setVisibility(View.GONE);
                proceedBtn.setEnabled(false);
                errorMsgView.setVisibility(View.INVISIBLE);
                break;
            }

            // Completed view. The downloaded flag is saved in testAppStatus, so initializeWidgets
            // starts at status 2 on the next launch. The sizes shown come from the values saved by
            // saveDownloadDataOnPreference.
            case 2: {
                AMLog.d("Download size == " + downloadedMbLog);
                CommonUtils.saveLogIntoDB(DownloadAudioActivity.this, "Download completed", "Audio download completed", "info", "Download completed file size: " + downloadedMbLog, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                cancelView.setVisibility(View.GONE);
                findViewById(R.id.text_download_cancel).setVisibility(View.GONE);
                downloadMainIcon.setClickable(false);
                downloadMainIcon.setBackgroundResource(R.drawable.circle_blue_empty);
                textDownloadView.setText(CommonUtils.findString("label_downloaded", R.string.label_downloaded));
                textDownloadInstruction.setTextHtml(Html.fromHtml(CommonUtils.findString("label_download_completed", R.string.label_download_completed)));
                textDownloadInstruction.setVisibility(View.VISIBLE);
                llProgressContainer.setVisibility(View.VISIBLE);
                tabToRetry.setVisibility(View.GONE);
                proceedBtn.setEnabled(true);
                dotsProgressBar.hideNow();
                dotsProgressBar.setVisibility(View.GONE);
                testAppStatus.setIsDataDownloaded(true);
                havingProblemView.setVisibility(View.GONE);
                testAppStatus.save(this);
                havingProblemView.setVisibility(View.GONE);
                setDownloadedDataOnProgressBar();
                errorMsgView.setVisibility(View.INVISIBLE);
                break;
            }

            // Downloading view. Emptying the section and question tables here is why
            // onRetryActionPerform must set this status before sending the request.
            case 3: {
                UserDatabaseHelper.emptyTableDataDB(this, "svarSectionDetail");
                UserDatabaseHelper.emptyTableDataDB(this, "svarQuestionDetail");
                cancelView.setVisibility(View.VISIBLE);
                findViewById(R.id.text_download_cancel).setVisibility(View.VISIBLE);
                downloadMainIcon.setClickable(false);
                downloadMainIcon.setBackgroundResource(R.drawable.circle_drawable_dark);
                textDownloadView.setText(CommonUtils.findString("label_downloading",
                        R.string.label_downloading));
                textDownloadInstruction.setText("");
                textDownloadInstruction.setVisibility(View.GONE);
                dotsProgressBar.showNow();
                dotsProgressBar.animate();
                dotsProgressBar.setVisibility(View.VISIBLE);
                llProgressContainer.setVisibility(View.VISIBLE);
                tabToRetry.setVisibility(View.GONE);
                havingProblemView.setVisibility(View.GONE);
                // Called with zero total and zero downloaded. This resets the bar and the text and
                // also saves zero sizes in testAppStatus.
                updateDownloadProgress(0, 0);
                havingProblemView.setVisibility(View.GONE);
                proceedBtn.setEnabled(false);
                errorMsgView.setVisibility(View.INVISIBLE);
                break;
            }

            // Failed view: the download view can be tapped again for a retry, and the report link
            // is shown. Each entry into this view logs a fatal event with the last byte count.
            case 4: {
                downloadMainIcon.setClickable(true);
                downloadMainIcon.setBackgroundResource(R.drawable.circle_drawable_dark);
                textDownloadView.setText(CommonUtils.findString("label_downloading_failed",
                        R.string.label_downloading_failed));
                textDownloadInstruction.setText(CommonUtils.findString("label_download_fail_instruction",
                        R.string.label_download_fail_instruction));
                textDownloadInstruction.setVisibility(View.VISIBLE);
                llProgressContainer.setVisibility(View.GONE);
                havingProblemView.setVisibility(View.VISIBLE);
                dotsProgressBar.hide();
                dotsProgressBar.setVisibility(View.GONE);
                tabToRetry.setVisibility(View.VISIBLE);
                havingProblemView.setVisibility(View.VISIBLE);
                proceedBtn.setEnabled(false);
                CommonUtils.saveLogIntoDB(getApplicationContext(), "downloadfailed", String.valueOf(downloadedMbLog), "fatal", "Download failed", isSvarIdLogin(), getAmcatId());
                break;
            }

            // Restart view. The next tap goes through startDownloadEvent's status-6 branch, which
            // schedules a relaunch and exits.
            case 6: {
                downloadMainIcon.setClickable(true);
                downloadMainIcon.setBackgroundResource(R.drawable.circle_drawable_dark);
                textDownloadView.setText(CommonUtils.findString("tap_to_restart",
                        R.string.tap_to_restart));
                textDownloadInstruction.setText(CommonUtils.findString("something_went_wrong",
                        R.string.something_went_wrong));
                textDownloadInstruction.setVisibility(View.VISIBLE);
                llProgressContainer.setVisibility(View.GONE);
                dotsProgressBar.hide();
                dotsProgressBar.setVisibility(View.GONE);
                tabToRetry.setVisibility(View.GONE);
                havingProblemView.setVisibility(View.VISIBLE);
                proceedBtn.setEnabled(false);
                CommonUtils.saveLogIntoDB(DownloadAudioActivity.this, "Download folder creation", "Download folder creation failed", "fatal", "Download folder creation failed", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                break;
            }
        }
    }

    /**
     * Publishes download progress on progress bar.
     *
     * @param totalByte Total bytes to be downloaded.
     * @param downloadedByte Total bytes downloaded.
     */
    private void updateDownloadProgress(final float totalByte, final float downloadedByte) {
        // Keeps the raw downloaded byte count, which error logs and the report message append.
        downloadedMbLog = downloadedByte;
        // For 0 and 0 the float division gives NaN, which the int cast turns into 0, so the reset
        // shows 0 percent. For example, 5 of 20 bytes gives 25.
        int percentageCompleted = (int) ((downloadedByte / totalByte) * 100);
        textDownloadSizeMb.setText(String.format(CommonUtils.findString("label_download_mb", R.string.label_download_mb),
                CommonUtils.useDecimalFormatForFourDigit(Math.abs(CommonUtils.convertByteToMegaByte(downloadedByte))),
                CommonUtils.useDecimalFormatForFourDigit(Math.abs(CommonUtils.convertByteToMegaByte(totalByte)))));
        textDownloadPercent.setText(String.format(Locale.getDefault(), "%d%s", percentageCompleted, " %"));
        progressBar.setIndeterminate(false);
        // The byte totals are cast to int to serve as the bar's maximum and progress.
        progressBar.setMax((int) totalByte);
        progressBar.setProgress((int) downloadedByte);
        // Percentage and sizes are saved on every call so that setDownloadedDataOnProgressBar can
        // show them later.
        testAppStatus.setDownloadedPercentage(percentageCompleted);
        testAppStatus.setDownloadedSize((double) downloadedByte);
        testAppStatus.setTotalDownloadSize((double) totalByte);
        testAppStatus.save(this);
    }

    /**
     * When saved instance comes to screen set last downloaded data on progress bar.
     */
    private void setDownloadedDataOnProgressBar() {
        // Shows the saved sizes and percentage without touching the bar itself. When testAppStatus
        // is null, the text stays unchanged.
        if (testAppStatus != null) {
            textDownloadSizeMb.setText(String.format(CommonUtils.findString("label_download_mb",
                    R.string.label_download_mb),
                    CommonUtils.useDecimalFormatForFourDigit(Math.abs(
                            CommonUtils.convertByteToMegaByte(testAppStatus.getDownloadedSize()))),
                    CommonUtils.useDecimalFormatForFourDigit(Math.abs(
                            CommonUtils.convertByteToMegaByte(testAppStatus.getTotalDownloadSize())))));
            textDownloadPercent.setText(String.format("%s%s", testAppStatus.getDownloadedPercentage(), " %"));
        }
    }

    /**
     * Traverse audio file folder to check each file exist everywhere.
     * <p>Traverse audio folder according to section and question specific audio
     * files.</p>
     *
     * @param baseFolderName Base folder name of downloaded zip.
     * @return true if download was successful, false on failure.
     */
    private boolean traverseAudioFileFolder(final String baseFolderName) {
        // fileFound starts false, so a database with no sections returns false. An empty package
        // counts as a failure.
        boolean fileFound = false;
        boolean questionFileFound = true;
        // Sections and their questions are read back from the database, as written by
        // DownloadZipDBTasks and the data layer.
        ArrayList<SvarSectionDetail> svarSectionDetail = SvarModuleDatabaseHelper.getSvarSectionDetail(this);
        if (svarSectionDetail != null && svarSectionDetail.size() > 0) {
            AMLog.d("svar section detail file size : " + svarSectionDetail.size());
            for (int i = 0; i < svarSectionDetail.size(); i++) {
                ArrayList<SvarQuestionDetail> svarQuestionDetail = svarSectionDetail.get(i).getSvarQuestionDetails();
                // A section's direction files are checked before its questions. The first missing
                // file ends the whole check with false.
                fileFound = updateSectionFileDataIntoDatabase(svarSectionDetail.get(i), baseFolderName);
                if (!fileFound)
                    return false;
                for (int j = 0; j < svarQuestionDetail.size(); j++) {
                    // Short-circuit evaluation checks stimulus files only when the play files
                    // passed, and direction files only when both passed.
                    questionFileFound = updatePlayFileDataIntoDatabase(svarQuestionDetail.get(j), baseFolderName)
                            && updateStimulusFileDataIntoDatabase(svarQuestionDetail.get(j), baseFolderName);
                    if (questionFileFound) {
                        questionFileFound = updateQuestionSpecificDirectionPlayFileIntoDatabase(svarQuestionDetail.get(j), baseFolderName);
                    }
                    if (!questionFileFound)
                        return false;
                }
            }
        }
        // Reached only when every checked file was found; a false value here comes only from the
        // zero-section case.
        if (!fileFound || !questionFileFound)
            return false;
        return true;
    }

    /**
     * Updates play files names with absolute path in database if play file exist
     * in system.
     * <p>In case any of the play file missing whole download process will be
     * interrupted.</p>
     *
     * @param svarQuestionDetail SvarQuestionDetail object.
     * @param baseFolderName Name of base folder.
     * @return true if update was successful.
     */
    private boolean updatePlayFileDataIntoDatabase(final SvarQuestionDetail
                                                           svarQuestionDetail,
                                                   final String baseFolderName) {
        // A null question counts as a missing file, and the traversal stops.
        if (svarQuestionDetail == null)
            return false;
        ArrayList<String> question = svarQuestionDetail.getQuestionPlayFiles();
        ArrayList<String> questionFile = new ArrayList<>();
        // With no play files listed, the method returns true without a database write.
        if (question != null && question.size() > 0) {
            for (int i = 0; i < svarQuestionDetail.getQuestionPlayFiles().size(); i++) {
                String playFileName = svarQuestionDetail.getQuestionPlayFiles().get(i);
                AMLog.d("play file name : " + playFileName);
                // baseFolderName ends with "/", so a listed name is joined as a relative path.
                playFileName = baseFolderName + playFileName;
                AMLog.d("absolute path : " + playFileName);
                // A null result means the file is missing. The method returns false before
                // writing, but rows written for earlier questions stay until
                // updateOnDownloadCompleted empties the tables.
                File audioFile = CommonUtils.getFileByPath(playFileName);
                if (audioFile == null) {
                    AMLog.d("Play File Not Found");
                    return false;
                }
                questionFile.add(playFileName);
            }
            // Stores the joined absolute paths in the questionPlayFiles column of this question's
            // row.
            if (questionFile.size() > 0)
                SvarModuleDatabaseHelper.updateQuestionFileNameWithAbsolutePath(this, svarQuestionDetail.getQuestionID(),
                        CommonUtils.convertArrayListToString(questionFile), "questionPlayFiles");
        }
        return true;
    }

    /**
     * Updates question specific play files names with absolute path in database
     * if play file exist in system.
     * <p>In case any of the play file missing whole download process will be
     * interrupted.</p>
     *
     * @param svarQuestionDetail SvarQuestionDetail object.
     * @param baseFolderName Name of base folder.
     * @return true if update was successful.
     */
    private boolean updateQuestionSpecificDirectionPlayFileIntoDatabase(SvarQuestionDetail
                                                                                svarQuestionDetail,
                                                                        String baseFolderName) {
        // Same checks as updatePlayFileDataIntoDatabase, applied to the
        // questionSpecificDirectionPlayFiles column.
        if (svarQuestionDetail == null)
            return false;
        ArrayList<String> question = svarQuestionDetail.getQuestionSpecificDirectionPlayFiles();
        ArrayList<String> questionFile = new ArrayList<>();
        if (question != null && question.size() > 0) {
            for (int i = 0; i < question.size(); i++) {
                String playFileName = question.get(i);
                playFileName = baseFolderName + playFileName;
                File audioFile = CommonUtils.getFileByPath(playFileName);
                if (audioFile == null) {
                    AMLog.d("QUESTION_SPECIFIC_DIRECTION_PLAY_FILES File Not Found");
                    return false;
                }
                questionFile.add(playFileName);
            }
            if (questionFile.size() > 0)
                SvarModuleDatabaseHelper.updateQuestionFileNameWithAbsolutePath(this, svarQuestionDetail.getQuestionID(),
                        CommonUtils.convertArrayListToString(questionFile), "questionSpecificDirectionPlayFiles");
        }
        return true;
    }

    /**
     * Updates stimulus file names with absolute path in database if play file
     * exist in system.
     * <p>In case any of the play file missing whole download process will be
     * interrupted.</p>
     *
     * @param svarQuestionDetail SvarQuestionDetail object.
     * @param baseFolderName Name of base folder.
     * @return true if update was successful.
     */
    private boolean updateStimulusFileDataIntoDatabase(SvarQuestionDetail
                                                               svarQuestionDetail,
                                                       String baseFolderName) {
        // Same checks as updatePlayFileDataIntoDatabase, applied to the stimulus column.
        if (svarQuestionDetail == null)
            return false;
        ArrayList<String> question = svarQuestionDetail.getStimulus();
        ArrayList<String> questionFile = new ArrayList<>();
        if (question != null && question.size() > 0) {
            for (int i = 0; i < question.size(); i++) {
                String playFileName = baseFolderName + svarQuestionDetail.getStimulus().get(i);
                File audioFile = CommonUtils.getFileByPath(playFileName);
                if (audioFile == null) {
                    AMLog.d("STIMULUS File Not Found");
                    return false;
                }
                questionFile.add(playFileName);

            }
            if (questionFile.size() > 0)
                SvarModuleDatabaseHelper.updateQuestionFileNameWithAbsolutePath(this, svarQuestionDetail.getQuestionID(),
                        CommonUtils.convertArrayListToString(questionFile), "stimulus");
        }
        return true;
    }

    /**
     * Updates section files names with absolute path in database if play file
     * exist in system.
     * <p>In case any of the play file missing whole download process will be
     * interrupted.</p>
     *
     * @param svarSectionDetail {@link SvarSectionDetail} object.
     * @param baseFolderName    Name of base folder.
     * @return true if update was successful.
     */
    private boolean updateSectionFileDataIntoDatabase(final SvarSectionDetail svarSectionDetail,
                                                      final String baseFolderName) {
        // A null section fails the check. With no direction files listed, true is returned and
        // nothing is written.
        if (svarSectionDetail == null)
            return false;
        ArrayList<String> directionFiles = svarSectionDetail.getSectionDirectionFile();
        ArrayList<String> sectionFiles = new ArrayList<>();
        if (directionFiles != null && directionFiles.size() > 0) {
            for (int i = 0; i < svarSectionDetail.getSectionDirectionFile().size(); i++) {
                String absolutePlayFile = baseFolderName +
                        svarSectionDetail.getSectionDirectionFile().get(i);
                File audioFile = CommonUtils.getFileByPath(absolutePlayFile);
                if (audioFile == null) {
                    AMLog.d("Section File Not Found");
                    return false;
                }
                sectionFiles.add(absolutePlayFile);
            }
            // Rows are matched by section number, and all absolute paths are written in one update
            // once every file is found.
            SvarModuleDatabaseHelper.updateSectionFileNameWithAbsolutePath(this, svarSectionDetail.getSectionNumber(), CommonUtils.convertArrayListToString(sectionFiles));
        }
        return true;
    }

    /**
     * Updates Report submit view and its click listener.
     */
    private void handleReportSubmitView() {
        havingProblemView = findViewById(R.id.submit_report_issue_text);
        havingProblemView.setTextHtml(Html.fromHtml(CommonUtils.findString("having_problem_download", R.string.having_problem_download)));
        havingProblemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is turned off while the feedback dialog is open, so it cannot open
                // twice. The dismiss listener below turns it back on.
                havingProblemView.setEnabled(false);
                if(Utility.isConnectingToInternet(getApplicationContext())) {
                    alertDialog = TestUtil.showSubmitFeedbackAlertDialog(DownloadAudioActivity.this, DownloadAudioActivity.this,
                            CommonUtils.findString("report_to_server", R.string.report_to_server),
                            CommonUtils.findString("describe_your_problem", R.string.describe_your_problem),
                            "", true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Submitting closes the dialog, shows progress and schedules
                                    // the report. The progress dialog is hidden later by
                                    // broadcastLoggingReceiver.
                                    alertDialog.cancel();
                                    showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
                                    startLoggingService();
                                    AMLog.d(" failure msg : " + downloadFailedMessage + " api response : " + downloadApiData + " downloaeded data : " + downloadedMbLog);
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            havingProblemView.setEnabled(true);
                        }
                    });
                } else {
                    // Offline taps only show a notice. Here the link stays off until that notice
                    // is closed.
                    internetConnectingDialog();
                }
            }
        });
    }

    /**
     * Builds one message from the feedback text set in onTextChanged, the raw API data and the
     * last byte count. The user and auth fields must already be loaded when this is called.
     */
    private void startLoggingService() {
        //pass error message info and apiResponse.
        String message = downloadFailedMessage + " api response : " + downloadApiData + " downloaeded data : " + downloadedMbLog;
        // On API 24 and above, the report goes to LoggingEventJobService as a job with extras. On
        // lower levels it is written only to the local log table.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putBoolean("IS_SVAR_LOGIN_KEY", isSvarIdLogin());
            bundle.putString("API_TOKEN_KEY", authDetail.getApiToken());
            bundle.putString("API_SECRET_KEY", authDetail.getApiSecretKey());
            bundle.putString("AMCAT_ID_KEY", isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
            bundle.putString("LOG_EVENT_KEY","downloadfailed");
            bundle.putString("LOG_MESSAGE_KEY",message);
            bundle.putString("LOG_PRIORITY_KEY","fatal");
            bundle.putString("LOG_DESCRIPTION_KEY","");
            ComponentName componentName = new ComponentName(this, LoggingEventJobService.class);
            // The job id is fixed at 102, so a second report scheduled before the first one runs
            // replaces the pending job.
            JobInfo.Builder builder = new JobInfo.Builder(102, componentName);
            builder.setExtras(bundle);
            // The job becomes eligible 100 ms after scheduling.
            builder.setMinimumLatency(100);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if(jobScheduler != null){
                jobScheduler.schedule(builder.build());
            }
        } else {
            CommonUtils.saveLogIntoDB(getApplicationContext(), "", "downloadfailed", message,
                    "fatal", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
        }

    }

    /**
     * Listens for the "loggingUpdate" broadcast that carries the result of the report job.
     */
    private void registerLoggingEventReceiver() {
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(broadcastLoggingReceiver, new IntentFilter("loggingUpdate"));
    }

    private void deRegisterLoggingReceiver(){
        try {
            AMLog.d("Cleaning receivers");
            // An IllegalArgumentException here is only logged, so onPause still completes.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastLoggingReceiver);
        }catch (IllegalArgumentException e) {
            AMLog.w("unable to de-register broadcast receiver...");
        }
    }

    /**
     * Handles the report result. It always hides the progress dialog, but acts on the extras only
     * when an alert is still showing and the intent is not null.
     */
    private BroadcastReceiver broadcastLoggingReceiver = new BroadcastReceiver() {
       @Override
       public void onReceive(Context context, Intent intent) {
           hideProgressDialog();
           if(intent != null && alertDialog != null && alertDialog.isShowing()) {
              alertDialog.dismiss();
              havingProblemView.setEnabled(true);
                String title = intent.getStringExtra("title");
                String msg = intent.getStringExtra("message");
                // The "isTitleShow" extra, false by default, is passed as the title argument of
                // showAlertDialog.
                boolean isTitleHidden = intent.getBooleanExtra("isTitleShow",false);

                // A result dialog appears only when the sender asks for it. It cannot be
                // cancelled, and its button runs handleQuitTest.
                if(intent.getBooleanExtra("isAlertDilaogShown",false)){
                    alertDialog = TestUtil.showAlertDialog(DownloadAudioActivity.this,
                            title,
                            msg,
                            "",
                            isTitleHidden, new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                            alertDialog.dismiss();
                            handleQuitTest();
                       }
                   });

                    alertDialog.setCancelable(false);
                }
            }
        }
    };

    private void internetConnectingDialog() {
        // An offline notice without a title, whose only button closes it.
        alertDialog = TestUtil.showAlertDialog(this, "", CommonUtils.findString("internetUnavailable", R.string.internetUnavailable), "", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onTextChanged(String text) {
        AMLog.d("event message : " + text);
        // Keeps the latest feedback text, which startLoggingService puts in the report.
        downloadFailedMessage = text;
    }

    @Override
    protected void onPause() {
        super.onPause();

        boolean isSvarIdLogin = isSvarIdLogin();
        // Loads the user record for the active login type, trying the intent extra first and then
        // the database.
        if (isSvarIdLogin){
            if(svarDetail == null)
                svarDetail = getIntent().getParcelableExtra("svarDetail");
            if (svarDetail == null){
                CommonUtils.saveLogBeforeFetchingUserDetails(this, "Class: " + getClass().getSimpleName(), " method name: " + (getClass().getEnclosingMethod() == null ? getClass().getName() : getClass().getEnclosingMethod().getName()),"",true,"");
                svarDetail = UserDatabaseHelper.fetchSvarDetailDB(getApplicationContext());
            }
        }else{
            if(userDetails == null)
                userDetails = getIntent().getParcelableExtra("EXTRA_USER_DETAIL");
            if (userDetails == null){
                CommonUtils.saveLogBeforeFetchingUserDetails(this, "Class: " + getClass().getSimpleName(), " method name: " + (getClass().getEnclosingMethod() == null ? getClass().getName() : getClass().getEnclosingMethod().getName()),"",false,"");
                userDetails = UserDatabaseHelper.fetchUserDetailDB(getApplicationContext());
            }
        }

        String amcatId = "";
        if (isSvarIdLogin) {
            if (svarDetail != null)
                amcatId = svarDetail.getAmcatId();
        }else{
            if (userDetails != null)
                amcatId = userDetails.getAmcatId();
        }

        Utility.isNullOrEmpty(amcatId);

        // startResumeActivity runs only when all three statuses are non-granted.
        if (getPermissionStatus(1) != PackageManager.PERMISSION_GRANTED &&
                getPermissionStatus(0) != PackageManager.PERMISSION_GRANTED && getPermissionStatus(2) != PackageManager.PERMISSION_GRANTED) {
            startResumeActivity(false, offFocusFlag);
        }

        // Leaving the screen during an active download cancels it, unless the data is already
        // marked downloaded.
        if (testAppStatus != null && !testAppStatus.isDataDownloaded() && downLoadStatus.getStatus() == 3)
            cancelDownload();

        // Deregistered last, after a possible cancel, so report replies are only received between
        // onResume and onPause.
        deRegisterLoggingReceiver();
    }

    @Override
    public boolean handleQuitTest() {
        // Delegates to the base class; the result dialog from broadcastLoggingReceiver calls this.
        return super.handleQuitTest();
    }

    /**
     * Save download data progress on preference.
     *
     * @param downloadPercentage Downloaded percentage.
     * @param totalTestDataSize  Total size of test zip to be downloaded.
     * @param downloadTotalSize  Downloaded size.
     */
    private void saveDownloadDataOnPreference(final int downloadPercentage, final long totalTestDataSize, final long downloadTotalSize) {
        // Note the parameter order: percentage, then total, then downloaded. onPostExecute passes
        // the file length for both sizes, with 100 as the percentage.
        testAppStatus.setDownloadedPercentage(downloadPercentage);
        testAppStatus.setDownloadedSize((double) downloadTotalSize);
        testAppStatus.setTotalDownloadSize((double) totalTestDataSize);
        testAppStatus.save(this);
    }

    /**
     * Put success value to in key value pair.
     *
     * @return success response.
     */
    private String throwSucessMessage() {
        //Throw success apiResponse;
        JSONObject object = new JSONObject();
        // Builds the JSON text {"status":"success","code":200}. A JSONException is only logged,
        // and the object's text is returned either way.
        try {
            object.put("status", "success");
            object.put("code", 200);
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return String.valueOf(object);
    }

    private void downloadFailed() {
        // Resets the bar and saved sizes to zero, then shows the failed view with status 4.
        updateDownloadProgress(0, 0);
        AMLog.d("download failed onCancelled");
        downLoadStatus.setStatus(04);
        updateUi();
    }

    @Override
    public void onActionPerformed(Intent intent) {
        // Only the language-toggle action is forwarded to the base class; any other action is
        // ignored.
        switch (intent.getAction()) {
            case "ACTION_TOGGLE_INTERFACE_LANGUAGE":
                super.onActionPerformed(intent);
                break;
        }
    }

    /**
     * Same reset as the no-argument version, but the caller picks the status: 4 for a retryable
     * failure and 6 for the restart view.
     */
    private void downloadFailed(int actionFlag) {
        updateDownloadProgress(0, 0);
        AMLog.d("download failed onCancelled");
        downLoadStatus.setStatus(actionFlag);
        updateUi();
    }
}

/*
 * Uploads stored or handed-in log entries to the server from a private handler thread. In periodic
 * use, startService() posts a runnable that refreshes credentials, marks and fetches database
 * rows, and sends them as one JSON-array string; after each response it posts itself again after
 * DELAY_MILLIS while the running flag is set. In export use, startService(LoggingEvents) posts one
 * SingleModeRunnable, and its response triggers a result broadcast and shutdownService, which
 * quits the thread and notifies an optional job listener. saveService inserts one row on a
 * separate thread. The running flag, id and auth details are shared by the runnables and the
 * response callbacks.
 */
package com.norrolio.testamcatlib.service;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.application.BaseApplication;
import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.SvarModuleDatabaseHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.LoggingEvents;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.PrefUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Uploads stored log rows from its own handler thread, either every DELAY_MILLIS while running or
 * once for a single export. Each constructor starts a new HandlerThread, which shutdownService
 * quits.
 */
public class LoggingService {

    /**
     * Set only by startService(LoggingEvents); sendFinalBroadcast, which runs only in export mode,
     * relies on it, so that call must come before an export response arrives.
     */
    private LocalBroadcastManager broadcastManager;
    private String amcatId;
    private AuthDetails authDetail;
    /**
     * When true, each response ends the instance through clearLogThread instead of scheduling
     * another periodic run, and uploaded rows are not deleted.
     */
    private boolean isExportLogsInOneGo = false;
    private boolean isSvarIdLogin;
    /**
     * Optional job listener; together with params it is told when the work ends, and the first
     * periodic run hands it the handler.
     */
    private LoggingEventComplete logEventComplete;
    private JobParameters params;
    /**
     * Volatile because startService and stopService may be called from other threads while the
     * runnables read the flag on the handler thread.
     */
    private volatile boolean IS_SERVICE_RUNNING;
    /**
     * The next periodic run is posted 5000 ms after the previous one got a response or found no
     * rows.
     */
    private int DELAY_MILLIS = 5000;
    /**
     * One-shot flag, so threadStart is called only on the first periodic run.
     */
    private boolean hasInitHandler = true;

    private Handler mHandler;

    public LoggingService() {
    }

    /**
     * Export variant: delegates to the job-aware constructor, then sets the one-go flag.
     */
    public LoggingService(boolean isSvarIdLogin, String apiToken, String apiSecretKey
            , String amcatId, LoggingEventComplete logEventComplete, JobParameters params
            , boolean isExportLogsInOneGo) {
        this(isSvarIdLogin, apiToken, apiSecretKey, amcatId, logEventComplete, params);
        this.isExportLogsInOneGo = isExportLogsInOneGo;
    }

    /**
     * Wraps the token and secret in AuthDetails and keeps the job params and listener for
     * shutdownService and the first periodic run.
     */
    public LoggingService(boolean isSvarIdLogin, String apiToken, String apiSecretKey
            , String amcatId, LoggingEventComplete logEventComplete, JobParameters params) {
        this(isSvarIdLogin, new AuthDetails(apiToken, apiSecretKey), amcatId);
        this.params = params;
        this.logEventComplete = logEventComplete;
    }

    /**
     * Each instance starts its own HandlerThread here; the thread runs until shutdownService quits
     * its looper.
     */
    public LoggingService(boolean isSvarIdLogin, AuthDetails authDetail, String amcatId) {
        HandlerThread handlerThread = new HandlerThread("Handler Thread");
        handlerThread.start();
        this.mHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 101 shuts the instance down, but only on API 24 (N) and later; on older
                // versions this handler ignores it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (msg.what == 101) {
                        shutdownService();
                    }
                }
            }
        };
        // Leaves the running flag false, so a new instance stays idle until startService() is
        // called.
        this.stopService();
        this.isSvarIdLogin = isSvarIdLogin;
        this.authDetail = authDetail;
        this.amcatId = amcatId;
    }

    private void shutdownService() {
        stopService();
        // Ends the handler thread this instance started; work posted for later is dropped.
        mHandler.getLooper().quitSafely();
        // Only job-driven instances have both; isReuseJob is passed as false.
        if (logEventComplete != null && params != null) {
            logEventComplete.finishLoggingJob(params, false);
        }
    }

    /**
     * Joins the entries' logs with commas inside brackets; e.g. logs {a} and {b} give "[{a},{b}]",
     * and an empty list gives "[]".
     */
    private String makeLoggingString(ArrayList<LoggingEvents> loggingEvents) {
        String dataString = "[";
        for (int i = 0; i < loggingEvents.size(); i++) {
            if (i == 0) {
                dataString += loggingEvents.get(i).getLogs();
            } else {
                dataString += "," + loggingEvents.get(i).getLogs();
            }
        }
        return dataString + "]";
    }

    /**
     * Calls updateLoggingStatus first, then fetches rows with upload status 2; after a successful
     * upload the periodic path deletes rows by that same value, so the two calls must match.
     */
    private ArrayList<LoggingEvents> makeLoggingDataJsonArray() {
        SvarModuleDatabaseHelper.updateLoggingStatus(BaseApplication.getApplication());
        ArrayList<LoggingEvents> loggingDatas =
                SvarModuleDatabaseHelper.fetchLoggingEventsList(BaseApplication.getApplication(), 2);
        return loggingDatas;
    }

    /**
     * Builds the same signed request as LoggingEventService, except that the payload goes in a
     * "data" param and is URL-encoded as UTF-8 before Base64.
     */
    private void runLoggingApi(String loginDomain, String amcatId, String logString, AuthDetails authDetail) {
        String strUrl = new ApiUrl(BaseApplication.getApplication(), loginDomain).getURL("URL_SVAR_DEBUGGING_EVENT");
        ApiParams apiParams = new ApiParams(1, strUrl);
        AMLog.d("Logging url " + strUrl);
        apiParams.addParamPair("amcatId", amcatId);
        AMLog.v("AMCAT_ID : " + amcatId);
        try {
            apiParams.addParamPair("data", Base64.encodeToString(URLEncoder.encode(logString, "utf-8").getBytes(), Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset on Java, so this branch is not expected; if it ran, the
            // request would be signed and sent without the data param.
            AMLog.e(e);
        }
        // Signed after both params are added, since the signature covers the parameter map at this
        // point.
        String signature = ApiSignature.createSignature(authDetail.getApiToken(),
                authDetail.getApiSecretKey(), apiParams.getParamMap(),
                new ApiUrl(BaseApplication.getApplication(), loginDomain).getURL("URL_SVAR_DEBUGGING_EVENT"), "POST");

        apiParams.addHeaderPair("X-Api-AuthToken", authDetail.getApiToken());
        apiParams.addHeaderPair("X-Api-Signature", signature);
        RequestParams req = apiParams.createRequestParams("RUN_LOGGING_TAG");
        ApiUtil.executePostRequest(BaseApplication.getApplication(), req, new ApiCallBacks() {
            @Override
            public void onApiError(Exception error) {
                // On a network failure, export mode broadcasts failure and shuts down; periodic
                // mode runs again after DELAY_MILLIS.
                AMLog.e("Exception Api failed : " + error);
                boolean clearLogThreadCall = clearLogThread(false);
                if (!clearLogThreadCall) {
                    mHandler.postDelayed(periodicModeRunnable, DELAY_MILLIS);

                }
            }

            @Override
            public void onApiSuccess(ApiResponse result) {
                try {
                    CustomJsonObject responseObj = new CustomJsonObject((String) result.getData());
                    // Only a JSON body with isSuccess true counts as success; a false value or an
                    // unparsable body takes the failure branches below.
                    if (responseObj.getBoolean("isSuccess")) {
                        AMLog.d("success : " + result.getMessage());
                        // In export mode the payload came from the events handed to
                        // startService(LoggingEvents), not from the fetched status-2 rows, so
                        // nothing is deleted.
                        if (!isExportLogsInOneGo) {
                            SvarModuleDatabaseHelper.deleteLoggingRowsByUploadStatus(BaseApplication.getApplication(), 2);
                        }
                        boolean clearLogThreadCall = clearLogThread(true);
                        if (!clearLogThreadCall) {
                            // Periodic mode reposts only while the running flag is set, so
                            // stopService ends the loop after the current upload.
                            if (IS_SERVICE_RUNNING) {
                                mHandler.postDelayed(periodicModeRunnable, DELAY_MILLIS);
                            }
                        }
                    } else {
                        AMLog.e("Exception Api failed : " + result);
                        boolean clearLogThreadCall = clearLogThread(false);
                        if (!clearLogThreadCall) {
                            mHandler.postDelayed(periodicModeRunnable, DELAY_MILLIS);
                        }
                    }
                } catch (JSONException e) {
                    AMLog.e("Exception Api failed : " + result);
                    boolean clearLogThreadCall = clearLogThread(false);
                    if (!clearLogThreadCall) {
                        mHandler.postDelayed(periodicModeRunnable, DELAY_MILLIS);
                    }
                }
            }
        });
    }

    /**
     * In export mode it broadcasts the result, shuts down and returns true; in periodic mode it
     * returns false so the caller schedules the next run.
     */
    private boolean clearLogThread(boolean status) {
        if (isExportLogsInOneGo) {
            sendFinalBroadcast(status);
            shutdownService();
            return true;
        }
        return false;
    }

    private void sendFinalBroadcast(boolean status) {
        if (status) {
            broadcastManager.sendBroadcast(makeLoggingEventIntent(CommonUtils.findString("msg_upload_user_feedback_success"
                    , R.string.msg_upload_user_feedback_success)));
        } else {
            broadcastManager.sendBroadcast(makeLoggingEventIntent(CommonUtils.findString("msg_upload_user_feedback_failed"
                    , R.string.msg_upload_user_feedback_failed)));
        }
    }

    /**
     * Sets the flag before posting so the run's repost checks see it; the first batch goes out
     * after DELAY_MILLIS, not at once.
     */
    public void startService() {
        IS_SERVICE_RUNNING = true;
        mHandler.postDelayed(periodicModeRunnable, DELAY_MILLIS);
    }

    /**
     * Inserts one entry on a new thread for each call rather than on the handler thread, then
     * notifies the job listener when both it and params are given.
     */
    public void saveService(final Context context, final LoggingEvents loggingData
            , final LoggingEventComplete loggingEventComplete, final JobParameters params) {

       final Thread saveLoggingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                    SvarModuleDatabaseHelper.insertLoggingDataOnDatabase(context, loggingData);
                    if (loggingEventComplete != null && params != null) {
                        loggingEventComplete.finishLoggingJob(params, false);
                    }
            }
        });

       saveLoggingThread.start();

    }

    /**
     * Only clears the flag; a run already posted still executes, and the handler thread keeps
     * running.
     */
    public void stopService() {
        this.IS_SERVICE_RUNNING = false;
    }

    /**
     * Listener for job-driven use: finishLoggingJob ends the job, and threadStart receives the
     * handler on the first periodic run.
     */
    public interface LoggingEventComplete {
        void finishLoggingJob(JobParameters params, boolean isReuseJob);
        void threadStart(Handler mHandler);
    }

    public enum Mode {
        SINGLE_MODE,
        PERIODIC_MODE
    }

    private Runnable periodicModeRunnable = new Runnable() {
        @Override
        public void run() {
            // Hands the listener the handler once, on the first run only.
            if (hasInitHandler && logEventComplete != null) {
                logEventComplete.threadStart(mHandler);
                hasInitHandler = false;
            }
            // Refreshes the id and auth details before each batch, filling them from the database
            // when they are missing.
            CheckAgainForCredential();
            ArrayList<LoggingEvents> loggingEvents = makeLoggingDataJsonArray();
            if (!loggingEvents.isEmpty()) {
                String strLog = makeLoggingString(loggingEvents);
                AMLog.d("log String : " + strLog);
                TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(BaseApplication.getApplication(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
                if (testAppStatus != null && amcatId != null && testAppStatus.getLoginDomain() != null) {
                    runLoggingApi(testAppStatus.getLoginDomain(), amcatId, strLog, authDetail);
                }
            } else {
                // With no rows to send, the check runs again after DELAY_MILLIS while the running
                // flag is set.
                if (IS_SERVICE_RUNNING) {
                    mHandler.postDelayed(this, DELAY_MILLIS);
                }
            }
        }
    };


    /**
     * Runs a single upload of the given logging events on the handler thread.
     * @param loggingData this is a object of data that needed to be exported
     */
    public void startService(LoggingEvents loggingData) {
        // Set before posting because the export response needs it to send the result message.
        broadcastManager = LocalBroadcastManager.getInstance(BaseApplication.getApplication());
        SingleModeRunnable exportLoggingThread = new SingleModeRunnable(loggingData);
        mHandler.post(exportLoggingThread);
    }


    /**
     * One export upload of the given entry; its response goes through the same callbacks as the
     * periodic runs, which in export mode shut the instance down.
     */
    class SingleModeRunnable implements Runnable {

        private LoggingEvents events;

        SingleModeRunnable(LoggingEvents events) {
            this.events = events;
        }
        @Override
        public void run() {
            CheckAgainForCredential();
            // Wraps the single entry in brackets so the server gets the same array shape as a
            // periodic batch.
            String logString = "[" + events.getLogs() + "]";
            AMLog.v("log String : " + logString);
            TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(BaseApplication.getApplication(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
            if (testAppStatus != null && amcatId != null && testAppStatus.getLoginDomain() != null) {
                runLoggingApi(testAppStatus.getLoginDomain(), amcatId, logString, authDetail);
            }
        }
    }


    /**
     * Runs on the handler thread and writes the id and auth detail fields, so later runs reuse
     * what it finds. An id already set is kept; the stored SvarDetail or UserDetails supplies it
     * only when it is null or empty. This class is top-level, so the full class name is logged as
     * the method-name text.
     */
    private void CheckAgainForCredential() {

        CommonUtils.saveLogBeforeFetchingUserDetails(BaseApplication.getApplication(), "Class: " + getClass().getSimpleName(),
                " method name: " + ((getClass().getEnclosingMethod() == null ?
                        getClass().getName() : getClass().getEnclosingMethod().getName())), "", isSvarIdLogin, "");

        if (isSvarIdLogin) {
            SvarDetail svarDetail = UserDatabaseHelper.fetchSvarDetailDB(BaseApplication.getApplication());
            if (svarDetail != null && (amcatId == null || amcatId.isEmpty())) {
                this.amcatId = svarDetail.getAmcatId();
            } else {
                AMLog.v("amcat id is null in database");
            }
            if (authDetail == null) {
                AMLog.i("Fetching auth details");
                this.authDetail = UserDatabaseHelper.fetchAuthDetailDB(BaseApplication.getApplication());
            }
        } else {
            UserDetails userDetails = UserDatabaseHelper.fetchUserDetailDB(BaseApplication.getApplication());
            if (userDetails != null && (amcatId == null || amcatId.isEmpty())) {
                this.amcatId = userDetails.getAmcatId();
            }
            if (authDetail == null) {
                this.authDetail = UserDatabaseHelper.fetchAuthDetailDB(BaseApplication.getApplication());
            }
        }

        // Only records a note; whether an upload happens is decided by the callers' null checks.
        if (Utility.isNullOrEmpty(amcatId)) {
            CommonUtils.crashlyticsRecordLog("amcat id was null or empty in Logging event service, so event log skipped");
        }
    }



    /**
     * Builds the same "loggingUpdate" broadcast as LoggingEventService: no title, shown as an
     * alert.
     */
    private Intent makeLoggingEventIntent(String msg) {
        Intent intent = new Intent("loggingUpdate");
        intent.putExtra("title", "");
        intent.putExtra("message", msg);
        intent.putExtra("isTitleShow", false);
        intent.putExtra("isAlertDilaogShown", true);
        return intent;
    }
}

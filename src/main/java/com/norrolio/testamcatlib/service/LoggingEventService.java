/*
 * Queues logging work on an IntentService worker thread: the static helpers pack their arguments
 * into intents carrying one of four actions, and getIntentData dispatches on that action. Start
 * and stop create or end one LoggingService held in a static field, so it outlives each handled
 * intent, and a second start is ignored while one exists. Save writes one LoggingEvents row to the
 * database for a later periodic upload. Export fills in a missing id or missing credentials from
 * the user database, uploads the single entry through runLoggingApi, and reports the outcome as a
 * local "loggingUpdate" broadcast.
 */
package com.norrolio.testamcatlib.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.SvarModuleDatabaseHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.Logging;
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

import java.net.URLEncoder;

import org.json.JSONException;

/**
 * This service is responsible for save system log activity
 * in database and send them to server via API call for further analyzing
 */

public class LoggingEventService extends IntentService {

    /**
     * Set in onCreate; the upload callbacks use it to send the export result within this app's
     * process.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Actions read by getIntentData; each static helper below sends exactly one of these four.
     */
    private static final String ACTION_SAVE_DATA = "save";
    private static final String ACTION_START_SERVICE = "startService";
    private static final String ACTION_STOP_SERVICE = "stopService";
    private static final String ACTION_EXPORT = "export";
    private boolean isEventTypeFatal;
    /**
     * Static so the periodic uploader made for one intent can still be reached when a later stop
     * intent arrives; null means no uploader exists.
     */
    private static LoggingService mLoggingService;


    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * IntentService requires a name, which it uses for its worker thread.
     */
    public LoggingEventService() {
        super("LoggingEventService");
    }

    /**
     * Asks for periodic uploads; the id and auth details are used only if no uploader exists yet.
     */
    public static void startLoggingEventsService(Context context, boolean isSvarIdLoggedIn, String amcatId, AuthDetails authDetail) {
        Intent intent = new Intent(context, LoggingEventService.class);
        intent.setAction(ACTION_START_SERVICE);
        intent.putExtra("EXTRA_IS_SVAR_ID_LOGIN", isSvarIdLoggedIn);
        intent.putExtra("extra_amcatid", amcatId);
        intent.putExtra("extra_auth_detail", authDetail);
        context.startService(intent);
    }


    /**
     * Stores one entry only when amcatId is non-null, non-empty and not "0"; otherwise it returns
     * without starting the service and the entry is not kept. The LoggingEvents is built on the
     * caller's thread and parcelled into the intent.
     */
    public static void saveLoggingEventsService(Context context, Logging logData, String amcatId) {
        if (amcatId != null && !amcatId.isEmpty() && !amcatId.equalsIgnoreCase("0")) {
            Intent intent = new Intent(context, LoggingEventService.class);
            intent.setAction(ACTION_SAVE_DATA);
            intent.putExtra("extra_logging_data", new LoggingEvents(context, amcatId, logData));
            context.startService(intent);
        }
    }


    /**
     * getIntentData ends the static uploader's loop and clears the field, so a later start builds
     * a new uploader.
     */
    public static void stopLoggingService(Context context){
        Intent intent = new Intent(context, LoggingEventService.class);
        intent.setAction(ACTION_STOP_SERVICE);
        context.startService(intent);
    }


    /**
     * Uploads one entry right away instead of storing it; the handler may still fill the id and
     * auth details from the database when they are missing.
     */
    public static void exportLoggingData(Context context, boolean isSvarIdLoggedIn, Logging logData
            , String amcatId, AuthDetails authDetail) {
        Intent intent = new Intent(context, LoggingEventService.class);
        intent.setAction(ACTION_EXPORT);
        intent.putExtra("EXTRA_IS_SVAR_ID_LOGIN", isSvarIdLoggedIn);
        intent.putExtra("extra_amcatid", amcatId);
        intent.putExtra("extra_auth_detail", authDetail);
        intent.putExtra("extra_logging_data", new LoggingEvents(context, amcatId, logData));
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this on its worker thread one intent at a time, so these actions
        // never overlap.
        getIntentData(intent);
    }


    private void getIntentData(Intent intent) {
        // A null intent, or one without an action, does no work and stops the service.
        if (intent != null) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case ACTION_START_SERVICE :
                        // Repeated starts are ignored while an uploader exists, so it keeps the id
                        // and auth details from the first start.
                        if (mLoggingService == null) {
                            mLoggingService = new LoggingService(intent.getBooleanExtra("EXTRA_IS_SVAR_ID_LOGIN", false)
                                    , (AuthDetails) intent.getParcelableExtra("extra_auth_detail")
                                    , intent.getStringExtra("extra_amcatid"));
                            mLoggingService.startService();
                        }
                        break;
                    case ACTION_SAVE_DATA:
                        AMLog.v("######################       ACTION DATA SAVE     ############################");
                        // The insert runs on the worker thread, off the caller's thread; uploading
                        // this row is left to the periodic uploader.
                        SvarModuleDatabaseHelper.insertLoggingDataOnDatabase(this, (LoggingEvents) intent.getParcelableExtra("extra_logging_data"));
                        break;
                    case ACTION_EXPORT:
                        boolean isSvarIdLoggedIn = intent.getBooleanExtra("EXTRA_IS_SVAR_ID_LOGIN", false);
                        isEventTypeFatal = intent.getBooleanExtra("eventTypeFatal", false);
                        AuthDetails authDetails = (AuthDetails) intent.getParcelableExtra("extra_auth_detail");
                        String amcatId = intent.getStringExtra("extra_amcatid");
                        // This class is top-level, so getEnclosingMethod() returns null and the
                        // full class name is passed as the method-name text.
                        CommonUtils.saveLogBeforeFetchingUserDetails(this, "Class: " + getClass().getSimpleName(),
                                " method name: " + ((getClass().getEnclosingMethod() == null ?
                                        getClass().getName() : getClass().getEnclosingMethod().getName())), "", isSvarIdLoggedIn, "");

                        // The id from the intent wins when non-empty, otherwise the stored
                        // SvarDetail or UserDetails supplies it; auth details from the intent win,
                        // otherwise the stored auth detail is read.
                        if (isSvarIdLoggedIn) {
                            SvarDetail svarDetail = UserDatabaseHelper.fetchSvarDetailDB(this);
                            if (svarDetail != null && (amcatId == null || amcatId.isEmpty())) {
                                amcatId = svarDetail.getAmcatId();
                            } else {
                                AMLog.v("amcat id is null in database");
                            }
                            if (authDetails == null) {
                                AMLog.i("Fetching auth details");
                                authDetails = UserDatabaseHelper.fetchAuthDetailDB(this);
                            }
                        } else {
                            UserDetails userDetails = UserDatabaseHelper.fetchUserDetailDB(this);
                            if (userDetails != null && (amcatId == null || amcatId.isEmpty())) {
                                amcatId = userDetails.getAmcatId();
                            } else {
                                AMLog.v("amcat id is null in database");
                            }
                            if (authDetails == null) {
                                authDetails = UserDatabaseHelper.fetchAuthDetailDB(this);
                            } else {
                                AMLog.v("auth detail null in database");
                            }
                        }

                        // Only records a note when the id is still missing after the database
                        // fallbacks; the check below decides whether anything is sent.
                        if (Utility.isNullOrEmpty(amcatId)) {
                            CommonUtils.crashlyticsRecordLog("amcat id was null or empty in Logging event service, so event log skipped");
                        }

                        LoggingEvents loggingEvents = intent.getParcelableExtra("extra_logging_data");
                        // Wraps the single entry in brackets so the payload has the same array
                        // shape as the periodic batches, e.g. logs {"a":1} become [{"a":1}].
                        String logString = "[" + loggingEvents.getLogs() + "]";
                        AMLog.v("log String : " + logString);
                        // The login domain comes from the test app status saved in preferences; if
                        // it, the id or the auth details are missing, nothing is uploaded and no
                        // result broadcast is sent.
                        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
                        if (testAppStatus != null && amcatId != null && authDetails != null && testAppStatus.getLoginDomain() != null) {
                            runLoggingApi(testAppStatus.getLoginDomain(), amcatId, logString, authDetails, isSvarIdLoggedIn);
                        }
                        break;

                    case ACTION_STOP_SERVICE :
                        // stopService only clears the running flag, so the loop ends at its next
                        // check; dropping the reference lets a later start build a fresh uploader.
                        if (mLoggingService != null) {
                            mLoggingService.stopService();
                            mLoggingService = null;
                        }
                        break;
                }
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }

    /**
     * Posts the entry to the debugging-event URL for loginDomain, signed with the auth token and
     * secret, and reports the outcome through a local broadcast.
     */
    private void runLoggingApi(String loginDomain, String amcatId, String logString, AuthDetails authDetail, boolean isSvarIdLoggedIn) {
        String strUrl = new ApiUrl(this, loginDomain).getURL("URL_SVAR_DEBUGGING_EVENT");
        ApiParams apiParams = new ApiParams(1, strUrl);

        apiParams.addParamPair("amcatId", amcatId);
        AMLog.v("AMCAT_ID : " + amcatId);
        // The log is URL-encoded with the platform default charset, then Base64-encoded without
        // line breaks; e.g. "[a b]" becomes "%5Ba+b%5D" before Base64.
        apiParams.addParamPair("log", Base64.encodeToString(URLEncoder.encode(logString).getBytes(), Base64.NO_WRAP));
        // The signature covers the parameter map as it stands now, so both params must be added
        // before this call; a param added later would go unsigned.
        String signature = ApiSignature.createSignature(authDetail.getApiToken(), authDetail.getApiSecretKey(), apiParams.getParamMap(), new ApiUrl(this, loginDomain).getURL("URL_SVAR_DEBUGGING_EVENT"), "POST");

        apiParams.addHeaderPair("X-Api-AuthToken", authDetail.getApiToken());
        apiParams.addHeaderPair("X-Api-Signature", signature);
        // The two callbacks differ only in which message they broadcast.
        ApiUtil.executePostRequest(this, apiParams.createRequestParams("RUN_LOGGING_TAG"), new ApiCallBacks() {
            @Override
            public void onApiError(Exception error) {
                AMLog.e(" Logging service Exception Api failed : " + error);
                broadcastManager.sendBroadcast(makeLoggingEventIntent(CommonUtils.findString("msg_upload_user_feedback_failed", R.string.msg_upload_user_feedback_failed)));
            }

            @Override
            public void onApiSuccess(ApiResponse result) {
                try {
                    // The body must be JSON with a boolean isSuccess; a false value and an
                    // unparsable body both lead to the failure message.
                    CustomJsonObject responseObj = new CustomJsonObject((String) result.getData());
                    if (responseObj.getBoolean("isSuccess")) {
                        broadcastManager.sendBroadcast(makeLoggingEventIntent(CommonUtils.findString("msg_upload_user_feedback_success", R.string.msg_upload_user_feedback_success)));
                    } else {
                        AMLog.e("Exception Api failed : " + result);
                        broadcastManager.sendBroadcast(makeLoggingEventIntent(CommonUtils.findString("msg_upload_user_feedback_failed", R.string.msg_upload_user_feedback_failed)));
                    }
                } catch (JSONException e) {
                    AMLog.e("Exception Api failed : " + result);
                    broadcastManager.sendBroadcast(makeLoggingEventIntent(CommonUtils.findString("msg_upload_user_feedback_failed", R.string.msg_upload_user_feedback_failed)));
                }
            }
        });
    }


    /**
     * Builds the "loggingUpdate" broadcast, shown as an alert with no title, carrying the
     * localized success or failure text.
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

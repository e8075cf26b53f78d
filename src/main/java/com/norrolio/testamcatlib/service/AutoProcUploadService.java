/*
 * Uploads proctoring records that the local database holds as PENDING to a server endpoint, one
 * POST at a time, and acts on each server reply. onStartCommand loads the pending records into two
 * parallel lists and starts runAutoProcApi. runAutoProcApi sends the record at index through
 * sendAutoProctoringData and, on success, runs the three reply handlers before advancing index and
 * recursing. The handlers read the offFocus, printScreen and imageCapture objects of the reply,
 * mark the current record UPLOADED when a category reports captured, and may show a warning dialog
 * or send a local logout broadcast. The shared index, mapKeys and mapValues fields tie each reply
 * to the record that was sent.
 */
package com.norrolio.testamcatlib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.database.AutoProcDatabaseHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.AutoProcUploadStatus;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.ProctoringDetail;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoProcUploadService extends Service {


    /**
     * Set from the user detail table each time a record is sent, and reused by the callback logs
     * of that request; stays empty until the first send.
     */
    private String amcatId = "";
    /**
     * Record keys of the pending map, passed to updateAutoProcStatus as the record id; mapValues
     * holds the matching payloads. Both are filled by iterating the same map, and the handlers
     * rely on position index of each belonging to the same record.
     */
    private ArrayList<String> mapKeys;
    private ArrayList<String> mapValues;
    /**
     * Starts at 0 and is reset to 0 whenever onStartCommand loads new lists, so each load is
     * read from its first record.
     */
    private int index;

    /**
     * Returns null, so the service cannot be bound and only runs as a started service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Rebuilds the upload lists from the PENDING records and starts the chain at index 0. When
     * there is no stored status or the login is an svarId login, the service stops at once.
     * START_REDELIVER_INTENT asks the system to restart the service and redeliver the last intent
     * if its process is killed while started, so the PENDING records are loaded again then.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final TestAppStatus testAppStatus =
                TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));

        if (testAppStatus != null && !testAppStatus.isSvarIdLogin()) {

            AMLog.d("onStart Command Called");
            // Maps each record key to its payload, holding only records in PENDING status.
            MyLinkedHashMap<String, String> dataMap =
                    AutoProcDatabaseHelper.getAutoProcDataByStatus(this,
                            AutoProcUploadStatus.PENDING);

            // With no pending records, the lists and index are left as they were and nothing is
            // sent.
            if (dataMap.size() > 0) {
                mapKeys=new ArrayList<>();
                mapValues=new ArrayList<>();
                index = 0;
                // A null intent leaves the fresh lists empty, so nothing is uploaded for that
                // start.
                if (intent != null && !dataMap.isEmpty()) {
                    for (String key : dataMap.keySet()) {
                        mapKeys.add(key);
                    }
                    for (String value : dataMap.values()) {
                        mapValues.add(value);
                    }

                    // The login domain picks the server base that ApiUrl uses for every record in
                    // this run.
                    runAutoProcApi(testAppStatus.getLoginDomain());

                }
            }


        } else {
            stopSelf();
        }
        return START_REDELIVER_INTENT;
    }

    // Uploads the pending entries one after another; each success moves on to the next one.
    private void runAutoProcApi(final String currentDomain) {
        // Recursion ends when every value has been sent, and then the service stops. An error
        // callback does not advance index; it stops the service, and the unsent records stay
        // PENDING for the next start.
        if (index < mapValues.size()) {

            // The callbacks capture currentDomain, so each following record goes to the same
            // domain.
            ApiCallBacks backs = new ApiCallBacks() {

                @Override
                public void onApiError(Exception ex) {
                    CommonUtils.saveLogIntoDB(getApplicationContext(),
                            "AutoProcUploadService: " + "sendAtuoProctoringData",
                            "Upload failed - APIError",
                            "info",
                            "Exception == " + ex.getLocalizedMessage(),
                            false,
                            amcatId);
                    AMLog.d("Exception : " + ex);
                    stopSelf();
                }

                @Override
                public void onApiSuccess(ApiResponse response) {
                    CommonUtils.saveLogIntoDB(getApplicationContext(),
                            "AutoProcUploadService: " + "sendAtuoProctoringData",
                            "Upload success - " + "APISuccess",
                            "info",
                            "APIRESPONSE == " + response.toString(),
                            false,
                            amcatId);
                    // These handlers run before index++, so they all read mapKeys at the position
                    // of the record this reply belongs to. A record is marked UPLOADED only when
                    // one of them finds captured true; otherwise it stays PENDING even though the
                    // chain moves on.
                    checkOffFocusLogout(response);
                    checkPrintScreenLogout(response);
                    updateImageCapture(response);
                    index++;
                    runAutoProcApi(currentDomain);
                }
            };

            sendAutoProctoringData(this, currentDomain, mapValues.get(index), backs);

        } else
            stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AMLog.d("Service Stop");
        stopSelf();
    }

    /**
     * Builds and posts one signed request carrying amcatId and one record's data. When a
     * precondition fails, it reports failure through backs without making a request.
     * runAutoProcApi uses the result in backs to continue or stop the chain.
     */
    public void sendAutoProctoringData(Context context, String currentDomain, String autoProcData, ApiCallBacks backs) {


        TestAppStatus testAppStatus = TestAppStatus
                .fromJson(PrefUtil.readString(context, PrefUtil.PREF_KEY_TEST_APP_STATUS));

        // When there is no resume activity, nothing is sent and the error callback ends the
        // chain at this record.
        if (testAppStatus.getResumeActivity() != null) {


            CommonUtils.saveLogBeforeFetchingUserDetails(this,
                    "Class: " + getClass().getSimpleName(),
                    " method name: " + (getClass().getEnclosingMethod() == null ?
                            getClass().getName() :
                            getClass().getEnclosingMethod().getName()), "", false, "");

            // Also stored in the field, so the callback logs for this request carry the same id.
            String amcatId = UserDatabaseHelper.fetchUserDetailDB(context).getAmcatId();
            this.amcatId = amcatId;

            AuthDetails authDetails = UserDatabaseHelper.fetchAuthDetailDB(context);
            TestUtil.checkForNullObject("AuthDetails is null", authDetails);

            // Without auth details, the error callback stops the chain before any request is
            // built.
            if (authDetails != null) {
                String authToken = authDetails.getApiToken();
                String apiSecretKey = authDetails.getApiSecretKey();

                AMLog.d("Amcat ID : " + amcatId);

                // Request kind 1 and the URL stored under URL_AUTO_PROCTURING for the given
                // domain; the same URL and method later feed the signature.
                ApiParams params = new ApiParams(1, new ApiUrl(context, currentDomain).getURL("URL_AUTO_PROCTURING"));
                params.addParamPair("amcatId", String.valueOf(amcatId));
                params.addParamPair("data", autoProcData);

                // The signature covers the auth token, the secret key, both body params, the URL
                // and the HTTP method. It is computed once both params are set, so a param added
                // after this line would be left out of it.
                String screenCapSign = ApiSignature.createSignature(authToken, apiSecretKey, params.getParamMap(), params.getUrl(), Utility.getHttpMethodString(params.getHttpMethod()));
                AMLog.d("Auto Proctoring screen capture signature key : " + screenCapSign);

                params.addHeaderPair("X-Api-AuthToken", authToken);
                params.addHeaderPair("X-Api-Signature", screenCapSign);

                RequestParams rpAutoProctoring = params.createRequestParams("AUTO_PROCTORING_TAG");

                CommonUtils.saveLogIntoDB(getApplicationContext(),
                        "AutoProcUploadService: " + "sendAtuoProctoringData",
                        "",
                        "info",
                        "Data == " + autoProcData,
                        false,
                        amcatId);

                // Posted with the application context rather than the service, with the result
                // delivered to backs.
                ApiUtil.executePostRequest(context.getApplicationContext(), rpAutoProctoring, backs);
            } else {
                backs.onApiError(new Exception("AuthDetails is null"));
            }
        } else {
            backs.onApiError(new Exception("Resume activity not available"));
        }
    }

    /**
     * Handles the offFocus part of a reply. When captured is true, the current record is marked
     * UPLOADED. If the stored proctoring detail enables off-focus logout, the server's
     * shouldLogout flag forces logout code 105; otherwise the local count of offFocus records is
     * compared with the allowed count. A reply without these keys throws JSONException, which is
     * logged and ends the check; the message and data are logged in either case.
     */
    private void checkOffFocusLogout(ApiResponse response) {

        try {
            // response.getData() must be a JSON string here; the cast fails on any other type.
            JSONObject offFocusObj = new JSONObject((String) response.getData()).getJSONObject("offFocus");
            boolean isOffFocus = offFocusObj.getBoolean("captured");
            boolean shouldLogout = offFocusObj.getBoolean("shouldLogout");

            if (isOffFocus) {
                if(mapKeys.size()>index){
                    AutoProcDatabaseHelper.updateAutoProcStatus(AutoProcUploadService.this,
                            AutoProcUploadStatus.UPLOADED, String.valueOf(mapKeys.get(index)));
                }

                ProctoringDetail detail =
                        UserDatabaseHelper.fetchProctoringDetailDB(getApplicationContext());
                // With no stored proctoring detail, the record is still marked but no warning or
                // logout follows.
                if (detail != null) {
                    int maxOffFocusCount = detail.getOffFocusCount();
                    boolean isLogoutOnOffFocus = detail.isOffFocus();

                    if (isLogoutOnOffFocus) {
                        if (shouldLogout) {
                            AMLog.d("monitor : inside should logout (Autoproc Service)");
                            runLogoutBroadcast(105);
                        } else if (!(isLogoutOnOffFocus && shouldLogout)) {
                            // Logout needs strictly more records than the limit. With a limit of
                            // 5, a count of 6 logs out, a count of 5 or 4 shows a warning with
                            // that count, and 3 or fewer does nothing.
                            int actualOffFocusCount = AutoProcDatabaseHelper.getAutoProcDataSize(this, "offFocus");
                            if (actualOffFocusCount > maxOffFocusCount) {
                                AMLog.d("monitor : number of Off Focus Counts are" + actualOffFocusCount);
                                runLogoutBroadcast(105);
                                DebugToast.show(this, "LogOut");
                            } else if ((actualOffFocusCount == maxOffFocusCount || actualOffFocusCount == maxOffFocusCount - 1) &&
                                    actualOffFocusCount <= maxOffFocusCount) {
                                TestUtil.showWarningDialog(getApplicationContext(), actualOffFocusCount);
                            }
                        }
                    }
                }
            }

        } catch (JSONException ex) {
            AMLog.e(ex);
        }
        AMLog.d(response.getMessage());
        AMLog.d(response.getData());
    }

    /**
     * Handles the printScreen part of a reply in the same way, using logout code 106. Here the
     * server's shouldLogout acts without checking whether the proctoring detail enables it, and
     * that path needs no detail at all.
     */
    private void checkPrintScreenLogout(ApiResponse response) {
        try {
            JSONObject offFocusObj = new JSONObject((String) response.getData()).getJSONObject("printScreen");
            boolean isPrintScreen = offFocusObj.getBoolean("captured");
            boolean shouldLogout = offFocusObj.getBoolean("shouldLogout");

            if (isPrintScreen) {

                // As in the other handlers, index is checked against mapKeys before this get.
                if (mapKeys.size() > index) {
                    AutoProcDatabaseHelper.updateAutoProcStatus(AutoProcUploadService.this,
                            AutoProcUploadStatus.UPLOADED, String.valueOf(mapKeys.get(index)));
                }
                if (shouldLogout) {
                    runLogoutBroadcast(106);
                } else {

                    ProctoringDetail detail =
                            UserDatabaseHelper.fetchProctoringDetailDB(getApplicationContext());
                    if (detail != null) {
                        int maxPrintScreenCount = detail.getPrintScreenTotalCount();
                        AMLog.d("maximum count for print screen : " + maxPrintScreenCount);


                        int actualPrintScreenCount = AutoProcDatabaseHelper.
                                getAutoProcDataSize(this, "printScreen");
                        AMLog.d("actual count for print screen : " + actualPrintScreenCount);

                        // Unlike off-focus, reaching the limit is enough. With a limit of 3, a
                        // count of 3 or more logs out, a count of 2 shows a warning, and 1 or 0
                        // does nothing.
                        if (actualPrintScreenCount >= maxPrintScreenCount) {
                            runLogoutBroadcast(106);
                            DebugToast.show(this, "LogOut");
                        } else if ((actualPrintScreenCount == maxPrintScreenCount - 1) &&
                                actualPrintScreenCount <= maxPrintScreenCount) {
                            TestUtil.showWarningDialog(getApplicationContext(), actualPrintScreenCount);
                        }
                    }
                }
            }

        } catch (JSONException ex) {
            AMLog.e("Exception while parsing : " + ex);
        }
    }

    /**
     * Only marks the current record UPLOADED when the imageCapture part reports captured; it has
     * no logout or warning path. Missing keys surface as a JSONException, which is logged.
     */
    private void updateImageCapture(ApiResponse response) {
        try {
            JSONObject offFocusObj = new JSONObject((String) response.getData()).getJSONObject("imageCapture");
            boolean isCaptured = offFocusObj.getBoolean("captured");

            if (isCaptured) {
                if (mapKeys.size() > index) {
                    AMLog.d("Image Captured");
                    AutoProcDatabaseHelper.updateAutoProcStatus(AutoProcUploadService.this,
                            AutoProcUploadStatus.UPLOADED, String.valueOf(mapKeys.get(index)));
                }
            }

        } catch (JSONException ex) {
            AMLog.e(ex);
        }
        AMLog.d(response.getMessage());
        AMLog.d(response.getData());
    }

    /**
     * Sends the code as EXTRA_LOGOUT_CODE in a local broadcast with the action
     * ACTION_CAMERA_ERROR, so only receivers in this app's process registered for that action get
     * it. This service sends 105 for off-focus and 106 for print screen.
     */
    private void runLogoutBroadcast(int code) {
        AMLog.d(" monitor : Inside Camera Error");

        Intent intent = new Intent();
        intent.setAction("ACTION_CAMERA_ERROR");
        intent.putExtra("EXTRA_LOGOUT_CODE", code);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }
}

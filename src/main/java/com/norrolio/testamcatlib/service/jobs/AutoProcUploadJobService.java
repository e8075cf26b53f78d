/*
 * Uploads proctoring records that the local database holds as pending, one request at a time, and
 * acts on the server's answer to each. prepareUploadList loads the pending rows into two parallel
 * lists of keys and payloads. runAutoProcApi then sends the payload at index and, on success, runs
 * three response checks before it advances index and calls itself again. The first API error, or
 * the end of the list, finishes the job without a reschedule. The checks share index and mapKeys
 * to mark the row just sent as uploaded, and they can send a local logout broadcast or show a
 * warning as off-focus or print-screen counts near their limits.
 */
package com.norrolio.testamcatlib.service.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;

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
import com.norrolio.testamcatlib.model.UserDetails;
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

public class AutoProcUploadJobService extends JobService {
    /**
     * Parallel lists, so mapKeys.get(i) is the database key of the payload in mapValues.get(i);
     * the response checks use this to mark the right row.
     */
    private ArrayList<String> mapKeys,mapValues;
    /**
     * Position of the record currently being uploaded; it is reset to zero whenever
     * prepareUploadList loads new lists.
     */
    private int index;
    /**
     * Set by each sendAutoProctoringData call from the stored user details, or "NOT AVAILABLE"
     * when there are none, and reused by the callbacks' log entries.
     */
    private String amcatId="";
    @Override
    public boolean onStartJob(JobParameters params){
        AMLog.d("AutoProcUploadJobService onStartJob() called with: params = ["+ params +"]");
        prepareUploadList(params);
        return true;
    }
    @Override
    public boolean onStopJob(JobParameters params) {
        AMLog.d("AutoProcUploadJobService onStopJob() called with: params = ["+params+"]");
        // False asks the system not to reschedule a stopped job; rows not yet marked uploaded stay
        // pending in the database.
        return false;
    }
    private void prepareUploadList(final JobParameters params) {
        // Fresh lists and a zero index make each run start from the first pending row.
        mapKeys=new ArrayList<>();
        mapValues=new ArrayList<>();
        index = 0;
        TestAppStatus status=TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(),PrefUtil.PREF_KEY_TEST_APP_STATUS));
        // With no stored app status, or with an svar-id login, the job ends and nothing is
        // uploaded.
        if(status==null||status.isSvarIdLogin()){
            jobFinished(params,false);
            return;
        }
        MyLinkedHashMap<String,String> pendingDataBaseList=AutoProcDatabaseHelper.getAutoProcDataByStatus(this,AutoProcUploadStatus.PENDING);

        if(pendingDataBaseList.size()<=0){
            jobFinished(params, false);
            return;
        }
        AMLog.d("pendingDataBaseList : "+pendingDataBaseList);
        if(pendingDataBaseList.isEmpty()){
            jobFinished(params, false);
            return;
        }

        // The two loops rely on keySet and values of the same map giving entries in the same
        // order, so that positions in mapKeys and mapValues match.
        for (String key : pendingDataBaseList.keySet()) {
            mapKeys.add(key);
        }
        for (String value : pendingDataBaseList.values()) {
            mapValues.add(value);
        }

        runAutoProcApi(params,status.getLoginDomain());
    }
    /**
     * Sends one record per call and starts the next only from the success callback, so uploads are
     * strictly one after another. Example: with three pending rows, three successes move index
     * through 0, 1 and 2, and the fourth call sees index 3 equal to the size and finishes the job;
     * an error on the second request leaves index at 1 and ends the job there.
     */
    private void runAutoProcApi(final JobParameters params,final String loginDomain) {
        if (index < mapValues.size()) {
            ApiCallBacks call_backs = new ApiCallBacks() {
                @Override
                public void onApiError(Exception e) {
                    CommonUtils.saveLogIntoDB(getApplicationContext(),"AutoProcUploadJobService: sendAtuoProctoringData","Upload failed - APIError", "info","Exception == "+e.getLocalizedMessage(),false,amcatId);
                    AMLog.d("Exception : " + e);
                    jobFinished(params, false);
                }

                @Override
                public void onApiSuccess(ApiResponse result) {
                    CommonUtils.saveLogIntoDB(getApplicationContext(),"AutoProcUploadJobService: sendAtuoProctoringData","Upload success - APISuccess","info","APIRESPONSE == "+result.toString(),false,amcatId);
                    // The checks run before index++ because they read index to find the key of the
                    // row that was just sent.
                    checkOffFocusLogout(result);
                    checkPrintScreenLogout(result);
                    updateImageCapture(result);
                    index++;
                    // If none of the three checks finds captured set to true, the row stays
                    // pending and a later run reads it as pending again.
                    runAutoProcApi(params,loginDomain);
                }
            };
            sendAutoProctoringData(this,loginDomain,mapValues.get(index), call_backs);
        } else {
            jobFinished(params, false);
        }
    }
    /**
     * Builds a signed POST with the amcatId and data parameters. The signature is computed over
     * the parameter map, the URL and the HTTP method as they stand at that moment, so both
     * parameters must be added before createSignature is called.
     */
    public void sendAutoProctoringData(final Context ctx, final String loginDomain, final String data, final ApiCallBacks callBacks) {
        TestAppStatus status = TestAppStatus.fromJson(PrefUtil.readString(ctx, PrefUtil.PREF_KEY_TEST_APP_STATUS));
        // Returning early here sends no request; the error callback ends the upload chain.
        if (status.getResumeActivity() == null) {
            callBacks.onApiError(new Exception("Resume activity not available"));
            return;
        }
        // The service is a top-level class, so getEnclosingMethod returns null and the logged
        // method name is the class name.
        CommonUtils.saveLogBeforeFetchingUserDetails(this,"Class: "+getClass().getSimpleName(),
                " method name: "+(getClass().getEnclosingMethod()==null?getClass().getName():getClass().getEnclosingMethod().getName()),"",false,"");
        UserDetails userDetails= UserDatabaseHelper.fetchUserDetailDB(ctx);
        amcatId=userDetails!=null?userDetails.getAmcatId():"NOT AVAILABLE";

        AuthDetails authDetails=UserDatabaseHelper.fetchAuthDetailDB(ctx);
        TestUtil.checkForNullObject("AuthDetails is null",authDetails);
        // Without auth details no signature can be built, so nothing is sent and the error
        // callback fires.
        if(authDetails==null){
            callBacks.onApiError(new Exception("AuthDetails is null"));
            return;
        }

        String authToken = authDetails.getApiToken();
        String apiSecretKey = authDetails.getApiSecretKey();

        AMLog.d("Amcat ID : " + amcatId);
        AMLog.d("auth token present: "+(authToken!=null));
        AMLog.d("auth secret key present: "+(apiSecretKey!=null));

        ApiParams apiParams = new ApiParams(1, new ApiUrl(ctx, loginDomain).getURL("URL_AUTO_PROCTURING"));
        apiParams.addParamPair("amcatId", String.valueOf(amcatId));
        apiParams.addParamPair("data", data);
        String signature = ApiSignature.createSignature(authToken, apiSecretKey, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("Auto Proctoring screen capture signature key : "+signature);
        // The headers are added after the signature because the signature header needs the
        // computed value.
        apiParams.addHeaderPair("X-Api-AuthToken", authToken);
        apiParams.addHeaderPair("X-Api-Signature", signature);

        RequestParams requestParams = apiParams.createRequestParams("AUTO_PROCTORING_TAG");
        CommonUtils.saveLogIntoDB(getApplicationContext(),"AutoProcUploadJobService: sendAtuoProctoringData","","info","Data == "+data,false,amcatId);
        // The outcome is delivered through callBacks, which in runAutoProcApi either stops the
        // chain or moves to the next record.
        ApiUtil.executePostRequest(ctx.getApplicationContext(), requestParams, callBacks);
    }
    /**
     * Reads the offFocus object from the response data. A missing key or data that isn't JSON
     * throws JSONException, which is only logged, so no row is marked and no logout is sent.
     */
    private void checkOffFocusLogout(ApiResponse apiResponse) {
        try {
            JSONObject jsonObject = new JSONObject((String) apiResponse.getData());
            JSONObject jsonObjectAuto = jsonObject.getJSONObject("offFocus");

            boolean isCaptured=jsonObjectAuto.getBoolean("captured");

            boolean isShouldLogout=jsonObjectAuto.getBoolean("shouldLogout");

            /**
             * check if offFocus is captured
             */
            if(isCaptured){
                /**
                 * Mark the uploaded entry in the database
                 */
                if(mapKeys.size()>index){
                    // The size check keeps a stray index from reading past the key list.
                    AutoProcDatabaseHelper.updateAutoProcStatus(this,AutoProcUploadStatus.UPLOADED,String.valueOf(mapKeys.get(index)));
                }
                ProctoringDetail proctoringDetail=UserDatabaseHelper.fetchProctoringDetailDB(getApplicationContext());
                if(proctoringDetail!=null){
                    int offfocus_count=proctoringDetail.getOffFocusCount();
                    boolean isOffFocusEnable=proctoringDetail.isOffFocus();

                    /**
                     * Check whether enable Off focus or not
                     */
                    if(isOffFocusEnable){
                        /**
                         * Server asks for an immediate logout
                         */
                        if(isShouldLogout){
                            AMLog.d("monitor : inside should logout (Autoproc Service)");
                            // 105 is the logout code used for off-focus logouts.
                            runLogoutBroadcast(105);
                        }
                        else{
                            // Counts the offFocus rows held in the database against the configured
                            // limit. Example with offfocus_count 3: a size of 4 or more logs out,
                            // a size of 3 or 2 shows the warning with that size, and 0 or 1 does
                            // nothing.
                            int size=AutoProcDatabaseHelper.getAutoProcDataSize(this,"offFocus");
                            if(size>offfocus_count){
                                AMLog.d("monitor : number of Off Focus Counts are"+size);
                                runLogoutBroadcast(105);
                                DebugToast.show(this,"LogOut");
                            }
                            else{
                                if((size==offfocus_count)||(size==offfocus_count-1)){
                                    if(size<=offfocus_count){
                                        TestUtil.showWarningDialog(getApplicationContext(),size);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            AMLog.e(e);
        }
        AMLog.d(apiResponse.getMessage());
        AMLog.d(apiResponse.getData());
    }
    /**
     * Same shape as the off-focus check, but for the printScreen object and logout code 106. It
     * also differs in threshold, since logout happens once the count reaches the limit rather than
     * exceeds it.
     */
    private void checkPrintScreenLogout(ApiResponse apiResponse) {
        try {
            JSONObject jsonObject = new JSONObject((String) apiResponse.getData());
            JSONObject jsonObjectAuto = jsonObject.getJSONObject("printScreen");
            boolean isCaptured=jsonObjectAuto.getBoolean("captured");
            boolean isShouldLogout=jsonObjectAuto.getBoolean("shouldLogout");
            /**
             * Check Whether Print Screen is Captured or not
             */
            if(isCaptured){
                if(mapKeys.size()>index){
                    // A row can be marked uploaded by more than one check; each call sets the same
                    // status.
                    AutoProcDatabaseHelper.updateAutoProcStatus(this,AutoProcUploadStatus.UPLOADED,String.valueOf(mapKeys.get(index)));
                }
                if(isShouldLogout){
                    runLogoutBroadcast(106);
                }else{
                    ProctoringDetail proctoringDetail=UserDatabaseHelper.fetchProctoringDetailDB(getApplicationContext());
                    if(proctoringDetail!=null){
                        int maximumCount=proctoringDetail.getPrintScreenTotalCount();
                        AMLog.d("maximum count for print screen : "+maximumCount);
                        int actualSize=AutoProcDatabaseHelper.getAutoProcDataSize(this,"printScreen");
                        AMLog.d("actual count for print screen : "+actualSize);
                        // Example with maximumCount 5: 5 or more logs out, exactly 4 shows the
                        // warning, and below 4 nothing happens.
                        if(actualSize>=maximumCount){
                            runLogoutBroadcast(106);
                            DebugToast.show(this,"LogOut");
                        }else{
                            if((actualSize==maximumCount-1)){
                                if(actualSize<=maximumCount){
                                    /**
                                     * Show Warning Dialog before Logout
                                     */
                                    TestUtil.showWarningDialog(getApplicationContext(),actualSize);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            AMLog.e("Exception while parsing : "+e);
        }
    }
    /**
     * Only marks the current row uploaded when imageCapture reports captured; unlike the other two
     * checks, it has no logout path.
     */
    private void updateImageCapture(ApiResponse apiResponse) {
        try {
            JSONObject jsonObject = new JSONObject((String) apiResponse.getData());
            JSONObject jsonObjectAuto = jsonObject.getJSONObject("imageCapture");
            if(jsonObjectAuto.getBoolean("captured")){
                /**
                 * Update the Image Capture
                 */
                if(mapKeys.size()>index){
                    AMLog.d("Image Captured");
                    AutoProcDatabaseHelper.updateAutoProcStatus(this,AutoProcUploadStatus.UPLOADED,String.valueOf(mapKeys.get(index)));
                }
            }
        } catch (JSONException e) {
            AMLog.e(e);
        }
        AMLog.d(apiResponse.getMessage());
        AMLog.d(apiResponse.getData());
    }
    /**
     * Sends the broadcast only within this process through LocalBroadcastManager, so only
     * receivers registered there for "ACTION_CAMERA_ERROR" get the logout code, which is 105 for
     * off-focus and 106 for print screen.
     */
    private void runLogoutBroadcast(int type) {
        AMLog.d(" monitor : Inside Camera Error");
        Intent intent=new Intent();
        intent.setAction("ACTION_CAMERA_ERROR");
        intent.putExtra("EXTRA_LOGOUT_CODE",type);
        LocalBroadcastManager.getInstance(AutoProcUploadJobService.this).sendBroadcast(intent);
    }
}

/*
 * Detects screenshot notifications while a test is running, reports each one to the proctoring
 * backend, and enforces the screenshot limit. onAccessibilityEvent filters notification-state
 * events whose text holds the screenshot marker and calls runAutoProcApi only when the stored test
 * status has a resume activity. runAutoProcApi stores the event in the local auto-proctoring
 * table, then sends it. On a reply saying it was captured, it marks the row uploaded, counts the
 * stored printScreen rows, and either logs out or warns. The test status is read from preferences
 * at each step rather than kept in a field.
 */
package com.norrolio.testamcatlib.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.AutoProcDatabaseHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.AutoProcUploadStatus;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.AutoProcApiModel;
import com.norrolio.testamcatlib.model.ProctoringDetail;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintScreenAccessibilityService extends AccessibilityService {

    /**
     * Callback passed to both logout calls; both of its methods are empty, so the result of a
     * logout is never acted on.
     */
    ApiCallBacks apiCallBacks = new ApiCallBacks() {
        @Override
        public void onApiSuccess(ApiResponse response) {

        }

        @Override
        public void onApiError(Exception error) {

        }
    };

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only notification-state changes are examined; any other event type the service receives
        // has no effect.
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            AMLog.d("print screen time : " + event.getEventTime());

            // String.valueOf on the event's text list gives its bracketed form, such as
            // "[Screenshot saved]", so the check below is a substring match across every text
            // part. Only the event text is lowercased; the marker is compared as returned.
            String eventText = String.valueOf(event.getText());
            AMLog.d("Accessibility Service called " + eventText);
            if (eventText.toLowerCase().contains(CommonUtils.findString("event_screenshot", R.string.event_screenshot))) {

                TestAppStatus testStatus = TestAppStatus.fromJson(PrefUtil.readString(this, PrefUtil.PREF_KEY_TEST_APP_STATUS));
                // A screenshot counts only while a test is on (a resume activity is recorded, as
                // AutoProcUploadJobService also requires); otherwise it is dropped without any record.
                if (testStatus.getResumeActivity() != null) {
                    runAutoProcApi();
                }
            }
        }
    }

    @Override
    public void onInterrupt() {
        AMLog.d("************************** onInterrupt called **********************************");
    }

    @Override
    protected void onServiceConnected() {
    }

    private void runAutoProcApi() {
        // Writes a diagnostic entry before the user-detail lookup; getEnclosingMethod is null for
        // a top-level class, so the "method name" part holds the class's full name.
        CommonUtils.saveLogBeforeFetchingUserDetails(this, "Class: " + getClass().getSimpleName(), " method name: " + (getClass().getEnclosingMethod() == null ? getClass().getName() : getClass().getEnclosingMethod().getName()), "", false, "");
        String username = UserDatabaseHelper.fetchUserDetailDB(this).getAmcatId();
        // A module id of zero or less means no module is in progress, so nothing is stored or
        // sent.
        int moduleId = UserDatabaseHelper.fetchResumeStatus(this).getModuleId();
        if(moduleId>0) {
            // The capture time is the device clock when this runs, not the accessibility event's
            // own time.
            AutoProcApiModel.PrintScreen printScreen = new AutoProcApiModel.PrintScreen(System.currentTimeMillis(), moduleId);
            final AutoProcApiModel autoProcApiModel = new AutoProcApiModel(printScreen);

            final AuthDetails authDetails = UserDatabaseHelper.fetchAuthDetailDB(getApplicationContext());

            // The row is stored before the network call so its id can be marked UPLOADED in the
            // callback; if the call fails or the reply is not "captured", the row keeps the status
            // it was inserted with.
            final long columnId = AutoProcDatabaseHelper.insertAutoProcData(this, autoProcApiModel, "printScreen");

            final TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));

            ApiUtil.sendAutoProctoringData(this, username, moduleId, authDetails.getApiToken(), authDetails.getApiSecretKey(),
                    autoProcApiModel, testAppStatus.getLoginDomain(), new ApiCallBacks() {
                        @Override
                        public void onApiSuccess(ApiResponse response) {
                            try {
                                // The reply data must be a JSON string holding a printScreen
                                // object with boolean captured and shouldLogout; a missing key
                                // throws JSONException, which skips all handling below.
                                JSONObject responseJsonObject = new JSONObject((String) response.getData());
                                JSONObject printScreenObject = responseJsonObject.getJSONObject("printScreen");

                                boolean isScreenCaptured = printScreenObject.getBoolean("captured");
                                boolean shouldLogout = printScreenObject.getBoolean("shouldLogout");

                                // The logout username depends on login type: SVAR id logins take
                                // it from the stored SVAR detail, others from the user detail; it
                                // stays null when no SVAR detail is stored.
                                String actualUsername = null;

                                if(testAppStatus != null) {
                                    CommonUtils.saveLogBeforeFetchingUserDetails(getApplicationContext(), "Class: " + getClass().getSimpleName(), " method name: " + (getClass().getEnclosingMethod() == null ? getClass().getName() : getClass().getEnclosingMethod().getName()), "", testAppStatus.isSvarIdLogin(), "");
                                    if (testAppStatus.isSvarIdLogin()) {
                                        SvarDetail svarDetail = UserDatabaseHelper.fetchSvarDetailDB(getApplicationContext());
                                        if (svarDetail != null) {
                                            actualUsername = svarDetail.getAmcatId();
                                        }
                                    } else {
                                        CommonUtils.saveLogBeforeFetchingUserDetails(getApplicationContext(), "Class: " + getClass().getSimpleName(), " method name: " + (getClass().getEnclosingMethod() == null ? getClass().getName() : getClass().getEnclosingMethod().getName()), "", false, "");
                                        actualUsername = UserDatabaseHelper.fetchUserDetailDB(getApplicationContext()).getAmcatId();
                                    }
                                }

                                if(isScreenCaptured){

                                    // Marks only the row inserted for this event, found by the id
                                    // returned at insertion.
                                    AutoProcDatabaseHelper.updateAutoProcStatus((PrintScreenAccessibilityService)PrintScreenAccessibilityService.this, AutoProcUploadStatus.UPLOADED, String.valueOf(columnId));

                                    // The count is taken after this event's row is marked and is
                                    // compared with the configured limit below.
                                    int actualCount = AutoProcDatabaseHelper.getAutoProcDataSize((PrintScreenAccessibilityService)PrintScreenAccessibilityService.this, "printScreen");
                                    AMLog.d("actual count for print screen : "+actualCount);
                                    // A server-directed logout takes precedence over the local
                                    // limit check; both paths send reason code 106.
                                    if(shouldLogout) {
                                        ApiUtil.runLogoutApi(PrintScreenAccessibilityService.this, actualUsername, 106, testAppStatus.getLoginDomain(), apiCallBacks);
                                        DebugToast.show((PrintScreenAccessibilityService)PrintScreenAccessibilityService.this, "LogOut online");
                                    }else{
                                        ProctoringDetail proctoringDetail = UserDatabaseHelper.fetchProctoringDetailDB(getApplicationContext());
                                        // Without stored proctoring details no local limit is
                                        // enforced and no warning is shown.
                                        if(proctoringDetail != null){
                                            int maximumScreenCount = proctoringDetail.getPrintScreenTotalCount();
                                            AMLog.d("maximum count for print screen : "+maximumScreenCount);
                                            // Example with a limit of 3: a count of 3 or more logs
                                            // out, a count of 2 shows the warning, and counts of 0
                                            // or 1 do nothing.
                                            if(actualCount >= maximumScreenCount){
                                                ApiUtil.runLogoutApi((PrintScreenAccessibilityService)PrintScreenAccessibilityService.this, actualUsername, 106, testAppStatus.getLoginDomain(), apiCallBacks);
                                                DebugToast.show((PrintScreenAccessibilityService)PrintScreenAccessibilityService.this, "LogOut offline");
                                            }else if(actualCount == maximumScreenCount-1 && actualCount <= maximumScreenCount){ // one capture short of the limit: warn before logout
                                                TestUtil.showWarningDialog(getApplicationContext(), actualCount);
                                            }
                                        }
                                    }
                                }

                            }catch (JSONException e){
                                AMLog.e("Exception while parsing : "+e);
                            }
                            // Runs whether or not parsing succeeded, so the raw reply is always
                            // logged.
                            AMLog.d(response.getMessage());
                            AMLog.d(response.getData());
                        }

                        @Override
                        public void onApiError(Exception error) {
                            // Network failures are only logged; the stored row is not updated.
                            AMLog.e(error);
                        }
                    });
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AMLog.d("onStartCommand called");
        // Delegates unchanged, so the start mode is the platform default.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AMLog.d("onDestroy called");
    }
}

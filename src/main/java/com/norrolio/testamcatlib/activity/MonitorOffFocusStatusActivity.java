/*
 * Watches a running test for loss of focus and for camera failures, and keeps a background capture
 * service running while this screen is in front. onResume starts video recording when the video
 * feature value is at least 1, otherwise photo capture when the photo feature is at least 1, and
 * registers cameraErrorReceiver for local "ACTION_CAMERA_ERROR" broadcasts. A camera error reads
 * the saved test status and passes to handleSvarCameraError or handleAmcatCameraError; the second
 * shows non-cancelable dialogs that lead to the logout call. apiCallBacksMonitorOffFocus receives
 * that result, opening the login screen and stopping capture on success. onPause schedules a short
 * delayed check that stores the off-focus start time when offFocusFlag is 1.
 */
package com.norrolio.testamcatlib.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.service.BackgroundVideoRecorder;
import com.norrolio.testamcatlib.service.ImageCaptureService;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PermissionUtil;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity that monitors off focus events and camera errors during a test,
 * starting the proctoring capture services and logging the user out on camera errors.
 */
public class MonitorOffFocusStatusActivity extends AmcatBaseActivity {

    /**
     * Static, so one Handler serves every instance; the no-argument constructor binds it to the
     * Looper of the thread that first loads this class, and the delayed off-focus check runs on
     * that thread.
     */
    private static Handler handler = new Handler();
    /**
     * Holds the camera dialog most recently shown; each show reassigns it, and the click listeners
     * dismiss through this field, so they act on the latest dialog.
     */
    private AlertDialog alertDialog;
    /**
     * Holds the deny-and-logout confirmation that is shown on top of the permission dialog's "no"
     * choice.
     */
    private AlertDialog warningDialog;

    /**
     * Returns true for every back press, whatever the state of the test.
     */
    @Override
    public boolean handleOnBackPress() {
        return true;
    }

    /**
     * Shared result handler for every logout request made from this screen, whichever dialog
     * started it.
     */
    ApiCallBacks apiCallBacksMonitorOffFocus = new ApiCallBacks() {
        @Override
        public void onApiSuccess(ApiResponse response) {
            AMLog.d("Logout Successfully");
            // Resetting the flag first means a pending delayed check finds 0 and records no
            // off-focus start time for a session that is ending.
            offFocusFlag = 0;
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_IS_AUTO_PROC_LOGOUT", true);
            try {
                // The response data is cast to String and parsed as JSON; if it is not JSON or
                // lacks "logoutMessage", the exception is only logged, and the login screen still
                // opens without the redirection message.
                JSONObject jsonObject = new JSONObject((String)response.getData());
                bundle.putString("EXTRA_REDIRECTION_MESSAGE", jsonObject.getString("logoutMessage"));
            } catch (JSONException e) {
                AMLog.e(e);
            }
            // The login screen opens and this activity finishes before the services are stopped;
            // the image capture intent is stopped in every case, the video service only when it is
            // found running.
            ThankYouScreen.startLoginScreen(MonitorOffFocusStatusActivity.this, bundle);
            finish();

            stopService(imageCaptureIntent);

            // Checking isMyServiceRunning first means the log entry records only an actual stop of
            // the recorder.
            if (CommonUtils.isMyServiceRunning(MonitorOffFocusStatusActivity.this, BackgroundVideoRecorder.class)) {
                CommonUtils.saveLogIntoDB(getApplicationContext(), "Monitor Off Focus - onApiSuccess", "Stop background video recording", "info", "", isSvarIdLogin(), getAmcatId());
                stopService(backgroundVideoRecordingService);
            }

            DebugToast.show(getApplicationContext(), "LogOut");
        }

        @Override
        public void onApiError(Exception error) {
            // On failure the user stays on this screen with an error dialog; the flag is not reset
            // and no capture service is stopped, so proctoring continues.
            AMLog.d("Logout Volley Error" + error.getLocalizedMessage());
            TestUtil.showErrorDialog(MonitorOffFocusStatusActivity.this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                    error.getLocalizedMessage());
        }
    };

    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
    }

    @Override
    public boolean handleQuitTest() {
        // Cleared before the base quit handling so a delayed off-focus check that runs afterwards
        // stores nothing.
        offFocusFlag = 0;
        return super.handleQuitTest();
    }

    @Override
    protected void onResume() {
        // Proctoring details are loaded from the database only when the field is empty; if they
        // are still null, no service starts, no receiver is registered, and only the base onResume
        // runs.
        if (proctoringDetail == null) {
            proctoringDetail = UserDatabaseHelper.fetchProctoringDetailDB(getApplicationContext());
        }

        if (proctoringDetail != null) {
            AMLog.d(" monitor : hasPhotoFeature = " + proctoringDetail.getPhotoFeature());
            // From API 23 camera permission is granted at runtime, so services start only once it
            // is granted; below 23 it is granted at install and the second branch skips the check.
            // With permission denied on 23 or later nothing starts here, yet the receiver is still
            // registered below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // Skipped for a camera-module test. Video takes precedence: video 1 with photo 1
                // starts only BackgroundVideoRecorder, while video 0 with photo 2 starts
                // ImageCaptureService.
                if ((proctoringDetail.getPhotoFeature() != 0 || proctoringDetail.getVideoCaptureFeature() != 0) && !testAppStatus.isCameraModule()) {
                    if(proctoringDetail.getVideoCaptureFeature() >= 1) {
                        // The running check stops each resume from issuing a duplicate start and a
                        // duplicate log entry.
                        if (!CommonUtils.isMyServiceRunning(getApplicationContext(), BackgroundVideoRecorder.class)) {
                            CommonUtils.saveLogIntoDB(getApplicationContext(), "Monitor Off Focus", "Start background video recording", "info", "on resume", isSvarIdLogin(), getAmcatId());
                            startService(backgroundVideoRecordingService);
                        }
                    } else if (proctoringDetail.getPhotoFeature() >= 1) {
                        if (!CommonUtils.isMyServiceRunning(getApplicationContext(), ImageCaptureService.class)) {
                            CommonUtils.saveLogIntoDB(getApplicationContext(), "Monitor Off Focus", "Start background image capture", "info", "on resume", isSvarIdLogin(), getAmcatId());
                            startService(imageCaptureIntent);
                        }
                    }
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if ((proctoringDetail.getPhotoFeature() != 0 || proctoringDetail.getVideoCaptureFeature() != 0) && !testAppStatus.isCameraModule()) {
                    if(proctoringDetail.getVideoCaptureFeature() >= 1) {
                        if (!CommonUtils.isMyServiceRunning(getApplicationContext(), BackgroundVideoRecorder.class)) {
                            CommonUtils.saveLogIntoDB(getApplicationContext(), "Monitor Off Focus", "Start background video recording", "info", "on resume", isSvarIdLogin(), getAmcatId());
                            startService(backgroundVideoRecordingService);
                        }
                    } else if (proctoringDetail.getPhotoFeature() >= 1) {
                        if (!CommonUtils.isMyServiceRunning(getApplicationContext(), ImageCaptureService.class)) {
                            CommonUtils.saveLogIntoDB(getApplicationContext(), "Monitor Off Focus", "Start background image capture", "info", "on resume", isSvarIdLogin(), getAmcatId());
                            startService(imageCaptureIntent);
                        }
                    }
                }
            }

            // Registration uses the same feature and camera-module condition as the starts but
            // ignores permission, so camera errors still reach the receiver when permission is
            // missing; onPause removes it again.
            if ((proctoringDetail.getPhotoFeature() != 0 || proctoringDetail.getVideoCaptureFeature() != 0)
                    && !testAppStatus.isCameraModule()) {
                LocalBroadcastManager.getInstance(this).registerReceiver(cameraErrorReceiver, new IntentFilter("ACTION_CAMERA_ERROR"));
            }
        }
        // The base onResume runs only after capture has been started and the receiver registered.
        super.onResume();
    }

    /**
     * Turns a camera error broadcast into the logout flow matching how the user signed in.
     */
    private BroadcastReceiver cameraErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra is treated as code 99, which is logged and later sent
            // as the logout reason.
            int logoutCode = intent.getIntExtra("EXTRA_LOGOUT_CODE", 99);
            CommonUtils.saveLogIntoDB(getApplicationContext(), "Monitor off focus", "Camera error - Logout reason : " + logoutCode, "info", "", false, userDetails != null? userDetails.getAmcatId() : "");

            // This local status, read fresh from preferences, hides the field of the same name
            // inside onReceive; if the stored value yields null, the broadcast is ignored.
            TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
            if(testAppStatus != null) {
                if (testAppStatus.isSvarIdLogin()) {
                    // Svar details are read from the database only when not already loaded; if
                    // they are still missing, nothing further happens for this broadcast.
                    if (svarDetail == null) {
                        CommonUtils.saveLogBeforeFetchingUserDetails(getApplicationContext(), "Class: " + getClass().getSimpleName(), " method name: " + ((getClass().getEnclosingMethod() == null) ? getClass().getName() : getClass().getEnclosingMethod().getName()), "", true, "");
                        svarDetail = UserDatabaseHelper.fetchSvarDetailDB(MonitorOffFocusStatusActivity.this);
                    }
                    if (svarDetail != null) {
                        String amcatId = svarDetail.getAmcatId();
                        handleSvarCameraError(logoutCode, amcatId, authDetail, testAppStatus.getLoginDomain(), apiCallBacksMonitorOffFocus);
                    }

                } else if(!testAppStatus.isCameraModule()) {
                    // Runs only for non-Svar logins that are not camera-module tests; the id is
                    // read from the user details table on every broadcast.
                    CommonUtils.saveLogBeforeFetchingUserDetails(getApplicationContext(), "Class: " + getClass().getSimpleName(), " method name: " + ((getClass().getEnclosingMethod() == null) ? getClass().getName() : getClass().getEnclosingMethod().getName()), "", false, "");
                    String amcatId = UserDatabaseHelper.fetchUserDetailDB(MonitorOffFocusStatusActivity.this).getAmcatId();
                    handleAmcatCameraError(logoutCode, amcatId);
                }
            }
        }
    };

    /**
     * Chooses the dialog by platform and permission: on API 23 or later with camera permission
     * missing it asks to grant it again, otherwise it shows a single OK dialog that logs the user
     * out. For that dialog code 101 selects the front-camera access-denied text and any other code
     * the restart recommendation.
     */
    private void handleAmcatCameraError(final int logoutReasonCode, final String amcatId) {
        DialogMetaData dialogMetaData;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // The listener passed here handles the "yes" choice; the "no" choice is attached
                // below with setLeftButtonClickListener.
                dialogMetaData = new DialogMetaData(CommonUtils.findString("msg_camera_permission_not_guaranteed", R.string.msg_camera_permission_not_guaranteed),
                        CommonUtils.findString("no", R.string.no), CommonUtils.findString("yes", R.string.yes), false, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        offFocusFlag = 0;
                        // Only a QuestionFlowActivity has checkOnPause; for any other subclass the
                        // cast throws, the exception is printed, and the flow carries on.
                        try {
                            ((QuestionFlowActivity) MonitorOffFocusStatusActivity.this).checkOnPause = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Permission is checked right after the description dialog opens; services
                        // start here only if it is already granted at that moment, and otherwise
                        // onResume starts them once permission exists.
                        PermissionUtil.openPermissionDescriptionDialog(MonitorOffFocusStatusActivity.this, "ENABLE CAMERA");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            if (proctoringDetail != null) {

                                // Same video-before-photo order as onResume, but without the
                                // running check, and only the video start is logged.
                                if(proctoringDetail.getVideoCaptureFeature() >= 1) {
                                    CommonUtils.saveLogIntoDB(getApplicationContext(), "Monitor Off Focus", "Start background video recording", "info", "after providing permission", isSvarIdLogin(), getAmcatId());
                                    startService(backgroundVideoRecordingService);
                                } else if (proctoringDetail.getPhotoFeature() >= 1) {
                                    startService(imageCaptureIntent);
                                }
                            }
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
                            if (proctoringDetail != null) {

                                if(proctoringDetail.getVideoCaptureFeature() >= 1) {
                                    CommonUtils.saveLogIntoDB(getApplicationContext(), "Monitor Off Focus", "Start background video recording", "info", "after providing permission", isSvarIdLogin(), getAmcatId());
                                    startService(backgroundVideoRecordingService);
                                } else if (proctoringDetail.getPhotoFeature() >= 1) {
                                    startService(imageCaptureIntent);
                                }
                            }
                        }
                    }
                });
                // Choosing "no" does not log out at once; it swaps the permission dialog for a
                // confirmation.
                dialogMetaData.setLeftButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        DialogMetaData warningMetaData = new DialogMetaData(CommonUtils.findString("are_you_sure_deny_and_logout", R.string.are_you_sure_deny_and_logout),
                                CommonUtils.findString("action_CANCEL", R.string.action_CANCEL), CommonUtils.findString("action_OK", R.string.action_OK), false, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                warningDialog.dismiss();
                                // Uses the testAppStatus field for the login domain; the result
                                // arrives at apiCallBacksMonitorOffFocus, and the flag is reset
                                // right after the request is issued.
                                ApiUtil.runLogoutApi(MonitorOffFocusStatusActivity.this, amcatId, logoutReasonCode, testAppStatus.getLoginDomain(), apiCallBacksMonitorOffFocus);
                                offFocusFlag = 0;
                            }
                        });

                        // Cancel reopens the permission dialog from the same dialogMetaData, so
                        // the user can move between the two dialogs until choosing to grant or to
                        // log out.
                        warningMetaData.setLeftButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                warningDialog.dismiss();
                                alertDialog = TestUtil.showAppAlertDialog(MonitorOffFocusStatusActivity.this, dialogMetaData);
                                alertDialog.setCancelable(false);
                                alertDialog.setCanceledOnTouchOutside(false);
                            }
                        });

                        warningDialog = TestUtil.showAppAlertDialog(MonitorOffFocusStatusActivity.this, warningMetaData);
                        warningDialog.setCancelable(false);
                        warningDialog.setCanceledOnTouchOutside(false);

                    }
                });
                // Both cancel options are disabled, so the dialog can only be left through one of
                // its buttons.
                alertDialog = TestUtil.showAppAlertDialog(this, dialogMetaData);
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
            } else {
                // Permission is granted but the camera still failed, so the only remaining path is
                // logging out.
                CommonUtils.saveLogIntoDB(getApplicationContext(), "Monitor off focus", "Camera error - Logout reason : " + logoutReasonCode, "info", "error for camera. Loggin out user now.", false, userDetails != null? userDetails.getAmcatId() : "");
                String msgAutoProc = CommonUtils.findString("msg_recommend_to_restart_the_app", R.string.msg_recommend_to_restart_the_app);
                if(logoutReasonCode == 101) {
                    msgAutoProc = CommonUtils.findString("msg_auto_proc_screen_camera_access_denied_front", R.string.msg_auto_proc_screen_camera_access_denied_front);
                }
                // Only the OK listener is supplied; pressing it dismisses the dialog, sends the
                // logout request and resets the flag.
                DialogMetaData cameraErrorDialog = new DialogMetaData(msgAutoProc,
                        "", CommonUtils.findString("ok", R.string.ok), false, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                        ApiUtil.runLogoutApi(MonitorOffFocusStatusActivity.this, amcatId, logoutReasonCode, testAppStatus.getLoginDomain(), apiCallBacksMonitorOffFocus);
                        offFocusFlag = 0;

                        alertDialog.dismiss();
                    }
                });
                alertDialog = TestUtil.showAppAlertDialog(this, cameraErrorDialog);
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
            }
        } else {
            // Below API 23 there is no runtime permission to ask for, so a camera error always
            // leads to the OK-and-logout dialog.
            CommonUtils.saveLogIntoDB(getApplicationContext(), "Monitor off focus", "Camera error - Logout reason : " + logoutReasonCode, "info", "error for camera. Loggin out user now.", false, userDetails != null? userDetails.getAmcatId() : "");
            String msgAutoProc = CommonUtils.findString("msg_recommend_to_restart_the_app", R.string.msg_recommend_to_restart_the_app);
            if(logoutReasonCode == 101) {
                msgAutoProc = CommonUtils.findString("msg_auto_proc_screen_camera_access_denied_front", R.string.msg_auto_proc_screen_camera_access_denied_front);
            }
            DialogMetaData cameraErrorDialog = new DialogMetaData(msgAutoProc,
                    "", CommonUtils.findString("ok", R.string.ok), false, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();

                    ApiUtil.runLogoutApi(MonitorOffFocusStatusActivity.this, amcatId, logoutReasonCode, testAppStatus.getLoginDomain(), apiCallBacksMonitorOffFocus);
                    offFocusFlag = 0;

                    alertDialog.dismiss();
                }
            });
            alertDialog = TestUtil.showAppAlertDialog(this, cameraErrorDialog);
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected void onPause() {

        // The off-focus check is scheduled only while the test has not been quit and proctoring
        // has off-focus tracking enabled, before the base onPause runs.
        if (!isTestQuit() && proctoringDetail != null && proctoringDetail.isOffFocus()) {
            sendAutoProcOffFocusData();
        }

        // The receiver is unregistered only when the test is not a camera-module test.
        if (testAppStatus != null && !testAppStatus.isCameraModule()) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cameraErrorReceiver);
        }
        super.onPause();
    }

    private void sendAutoProcOffFocusData() {
        // The 5 ms delay posts the check to run after onPause returns, so it reads offFocusFlag as
        // it stands at that later moment rather than during the pause.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AMLog.d("monitor : inside handler");
                checkIfAppWasInBackground();
            }
        }, 5);
    }

    @Override
    protected void onDestroy() {
        AMLog.d("camera here");
        // Same feature and camera-module condition as the registration in onResume; the image
        // capture service is stopped only when offFocusFlag is nonzero, and the video recorder is
        // not stopped here.
        if (proctoringDetail != null && (proctoringDetail.getPhotoFeature() != 0 || proctoringDetail.getVideoCaptureFeature() != 0) && !testAppStatus.isCameraModule()) {
            if (offFocusFlag != 0) {
                AMLog.d("camera monitor : !!!!!!  stopping IMAGE SERVICE !!!!!!!!!!!!");
                stopService(imageCaptureIntent);
            }
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cameraErrorReceiver);
        }
        super.onDestroy();
    }


    /**
     * Checks whether an off focus event was captured and, if so,
     * stores the off focus start time in the shared preferences.
     *
     * @return true if the off focus flag was set
     */
    boolean checkIfAppWasInBackground() {
        boolean appBackgroundStatus = false;
        // Only the value 1 counts as an off-focus event; 0 or any other value returns false and
        // writes nothing.
        if (offFocusFlag == 1) {
            appBackgroundStatus = true;
            DebugToast.show(MonitorOffFocusStatusActivity.this, " !! Off Focus !! event captured");
            // commit writes synchronously, so the start time is stored in the "DeviceOrientation"
            // preferences before the method returns.
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("DeviceOrientation", MODE_PRIVATE);
            prefs.edit().putLong("offFocusStartTime", System.currentTimeMillis()).commit();

        }
        AMLog.d("monitor value of appBackgroundStatus" + appBackgroundStatus);
        return appBackgroundStatus;
    }

    /**
     * Returns true only when the test status code is exactly 1: code 1 gives true, while 0 or 2
     * gives false, and a null resumeStatus also gives false.
     */
    public boolean isOffFocusActivated(ResumeStatus resumeStatus) {

        if(resumeStatus == null ){
            return false;
        }
        else {
            if (resumeStatus.getTestStatus().getStatus() == 1)
                return true;
            else
                return false;
        }
    }
}

package com.norrolio.testamcatlib.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.ProctoringDetail;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.util.Random;

/**
 * What the proctoring services that use the front camera during a test share: runs at random
 * intervals on the main looper, the front camera, the camera error broadcast, and the candidate
 * and module the captures belong to.
 */
public abstract class FrontCameraService extends Service {

    private static final int LOGOUT_CODE_FRONT_CAMERA_ACCESS_DENIED = 101;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    protected ProctoringDetail proctoringDetail;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs runnable after a random delay in [min, max] seconds (max below min counts as min).
     */
    protected void postAfterRandomDelay(Runnable runnable, int min, int max) {
        if (max < min) {
            max = min;
        }
        int delaySeconds = min + (max > min ? random.nextInt(max - min + 1) : 0);
        handler.postDelayed(runnable, delaySeconds * 1000L);
    }

    protected Camera openFrontCamera() {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return Camera.open(i);
            }
        }
        return null;
    }

    /**
     * The local broadcast ACTION_CAMERA_ERROR with logout code 101 (front camera access denied).
     */
    protected void sendCameraError() {
        Intent intent = new Intent("ACTION_CAMERA_ERROR");
        intent.putExtra("EXTRA_LOGOUT_CODE", LOGOUT_CODE_FRONT_CAMERA_ACCESS_DENIED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The candidate's AMCAT id: from the SVAR detail for an SVAR login, else from the user
     * detail. methodName goes into the log written before the user detail is read.
     */
    protected String currentAmcatId(TestAppStatus testAppStatus, String methodName) {
        if (testAppStatus.isSvarIdLogin()) {
            SvarDetail svarDetail = UserDatabaseHelper.fetchSvarDetailDB(getApplicationContext());
            return svarDetail != null ? svarDetail.getAmcatId() : null;
        }
        CommonUtils.saveLogBeforeFetchingUserDetails(getApplicationContext(), "Class: " + getClass().getSimpleName(), " method name: " + methodName, "", false, "");
        return UserDatabaseHelper.fetchUserDetailDB(getApplicationContext()).getAmcatId();
    }

    /**
     * The module being taken, from the resume status (0 when there is none).
     */
    protected int currentModuleId() {
        ResumeStatus resumeStatus = UserDatabaseHelper.fetchResumeStatus(getApplicationContext());
        return resumeStatus != null ? resumeStatus.getModuleId() : 0;
    }
}

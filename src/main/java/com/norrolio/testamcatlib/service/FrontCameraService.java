package com.norrolio.testamcatlib.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.utils.AMLog;

import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.ProctoringDetail;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.io.IOException;
import java.util.Random;

/**
 * What the proctoring services that use the front camera during a test share: the start when the
 * proctoring settings ask for their captures, runs at random intervals on the main looper, the
 * front camera with its off-screen preview, the camera error broadcast, and the candidate and module
 * the captures belong to.
 */
public abstract class FrontCameraService extends Service {

    private static final int LOGOUT_CODE_FRONT_CAMERA_ACCESS_DENIED = 101;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    protected ProctoringDetail proctoringDetail;
    protected Camera camera;
    private SurfaceTexture surfaceTexture;
    protected boolean isRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isRunning) {
            proctoringDetail = UserDatabaseHelper.fetchProctoringDetailDB(getApplicationContext());
            if (proctoringDetail == null || !isFeatureOn(proctoringDetail)) {
                stopSelf();
                return START_NOT_STICKY;
            }
            isRunning = true;
            onFeatureStarted();
        }
        return START_STICKY;
    }

    /**
     * Whether the proctoring settings ask for this service's captures.
     */
    protected abstract boolean isFeatureOn(ProctoringDetail proctoringDetail);

    /**
     * Logs the start and schedules the first capture.
     */
    protected abstract void onFeatureStarted();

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

    /**
     * Opens the front camera with its preview running on an off-screen texture, as a capture needs
     * a running preview; false when there is no front camera.
     */
    protected boolean startFrontPreview() throws IOException {
        camera = openFrontCamera();
        if (camera == null) {
            return false;
        }
        surfaceTexture = new SurfaceTexture(0);
        camera.setPreviewTexture(surfaceTexture);
        camera.startPreview();
        return true;
    }

    /**
     * Stops the preview and releases the camera and its texture; relock first takes the camera back
     * from a recorder that was handed it.
     */
    protected void releaseCamera(boolean relock) {
        if (camera != null) {
            try {
                if (relock) {
                    camera.lock();
                }
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                AMLog.e(e);
            }
            camera = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    private Camera openFrontCamera() {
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

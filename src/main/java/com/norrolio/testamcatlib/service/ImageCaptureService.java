package com.norrolio.testamcatlib.service;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.database.AutoProcDatabaseHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.AutoProcUploadStatus;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.AutoProcApiModel;
import com.norrolio.testamcatlib.model.ProctoringDetail;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proctoring photos: while a test runs, takes a front-camera photo at a random interval between
 * photoIntervalMinTime and photoIntervalMaxTime seconds (proctoring settings), stores it as a
 * PENDING autoProc row and sends it to URL_AUTO_PROCTURING. A camera that cannot be opened is
 * reported with the local broadcast ACTION_CAMERA_ERROR (logout code 101).
 */
public class ImageCaptureService extends FrontCameraService {

    private boolean isCapturing = false;

    private final Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRunning) {
                captureImage();
                scheduleNextCapture();
            }
        }
    };

    @Override
    protected boolean isFeatureOn(ProctoringDetail proctoringDetail) {
        return proctoringDetail.getPhotoFeature() != 0;
    }

    @Override
    protected void onFeatureStarted() {
        AMLog.d("monitor : image capture service started");
        scheduleNextCapture();
    }

    /**
     * Next photo after a random delay in [photoIntervalMinTime, photoIntervalMaxTime] seconds.
     */
    private void scheduleNextCapture() {
        postAfterRandomDelay(captureRunnable, proctoringDetail.getPhotoIntervalMinTime(),
                proctoringDetail.getPhotoIntervalMaxTime());
    }

    private void captureImage() {
        if (isCapturing) {
            return;
        }
        final long requestTime = System.currentTimeMillis();
        try {
            if (!startFrontPreview()) {
                sendCameraError();
                return;
            }
            isCapturing = true;
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    releaseCamera(false);
                    isCapturing = false;
                    if (data != null) {
                        String base64Image = CommonUtils.convertBitmapToBase64(data, Bitmap.CompressFormat.JPEG);
                        sendImage(new AutoProcApiModel.ImageCapture(requestTime, base64Image));
                    }
                }
            });
        } catch (Exception e) {
            AMLog.e(e);
            releaseCamera(false);
            isCapturing = false;
            CommonUtils.saveLogIntoDB(getApplicationContext(), "ImageCaptureService", "Camera error", "info", "Exception = " + e.getMessage(), false, "");
            sendCameraError();
        }
    }

    /**
     * Stores the photo as a PENDING autoProc row first, so AutoProcUploadService can resend it if
     * this request fails.
     */
    private void sendImage(AutoProcApiModel.ImageCapture imageCapture) {
        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
        AuthDetails authDetails = UserDatabaseHelper.fetchAuthDetailDB(getApplicationContext());
        if (testAppStatus == null || authDetails == null) {
            return;
        }
        String amcatId = currentAmcatId(testAppStatus, "sendImage");
        int moduleId = currentModuleId();

        AutoProcApiModel autoProcApiModel = new AutoProcApiModel(imageCapture);
        final long columnId = AutoProcDatabaseHelper.insertAutoProcData(getApplicationContext(), autoProcApiModel, "imageCapture");

        ApiUtil.sendAutoProctoringData(getApplicationContext(), amcatId, moduleId, authDetails.getApiToken(), authDetails.getApiSecretKey(),
                autoProcApiModel, testAppStatus.getLoginDomain(), new ApiCallBacks() {
                    @Override
                    public void onApiSuccess(ApiResponse response) {
                        try {
                            JSONObject imageCaptureObj = new JSONObject((String) response.getData()).getJSONObject("imageCapture");
                            if (imageCaptureObj.getBoolean("captured")) {
                                AutoProcDatabaseHelper.updateAutoProcStatus(getApplicationContext(), AutoProcUploadStatus.UPLOADED, String.valueOf(columnId));
                            }
                        } catch (JSONException | ClassCastException e) {
                            AMLog.e(e);
                        }
                    }

                    @Override
                    public void onApiError(Exception exception) {
                        AMLog.d("monitor : image upload failed " + exception);
                    }
                });
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        handler.removeCallbacks(captureRunnable);
        releaseCamera(false);
        AMLog.d("monitor : image capture service stopped");
        super.onDestroy();
    }
}

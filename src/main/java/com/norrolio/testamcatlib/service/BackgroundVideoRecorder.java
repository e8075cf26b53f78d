package com.norrolio.testamcatlib.service;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.ProctoringDetail;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.MultipartRequestBuilder;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Background proctoring video: while a test runs, records videoCaptureTime seconds from the front
 * camera at a random interval between videoCaptureIntervalMinTime and videoCaptureIntervalMaxTime
 * seconds, and uploads each clip to URL_UPLOAD_PROCTORING_VIDEO (file part proctoringUploadFile,
 * form field metadata). A camera that cannot be opened is reported with the local broadcast
 * ACTION_CAMERA_ERROR (logout code 101), which MonitorOffFocusStatusActivity handles.
 */
public class BackgroundVideoRecorder extends FrontCameraService {

    private MediaRecorder mediaRecorder;
    private String videoFilePath;
    private long recordingStartTime;
    private boolean isRecording = false;

    private final Runnable startRecordingRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRunning) {
                startRecording();
            }
        }
    };

    private final Runnable stopRecordingRunnable = new Runnable() {
        @Override
        public void run() {
            String recordedFile = stopRecording();
            if (recordedFile != null) {
                uploadVideo(recordedFile, recordingStartTime, System.currentTimeMillis());
            }
            if (isRunning) {
                scheduleNextRecording();
            }
        }
    };

    @Override
    protected boolean isFeatureOn(ProctoringDetail proctoringDetail) {
        return proctoringDetail.getVideoCaptureFeature() != 0;
    }

    @Override
    protected void onFeatureStarted() {
        CommonUtils.saveLogIntoDB(getApplicationContext(), "BackgroundVideoRecorder", "Service started", "info", "", false, "");
        scheduleNextRecording();
    }

    private void scheduleNextRecording() {
        postAfterRandomDelay(startRecordingRunnable, proctoringDetail.getVideoCaptureIntervalMinTime(),
                proctoringDetail.getVideoCaptureIntervalMaxTime());
    }

    private void startRecording() {
        try {
            if (!startFrontPreview()) {
                sendCameraError();
                return;
            }
            // The recorder can take the camera only after it has been unlocked.
            camera.unlock();

            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            CamcorderProfile profile = CommonUtils.getSupportedCamCoderProfile();
            profile.audioBitRate = 16000;
            profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
            profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            profile.videoCodec = MediaRecorder.VideoEncoder.H264;
            profile.videoBitRate = 500000;
            profile.videoFrameRate = 15;
            profile.audioSampleRate = 16000;
            profile.audioChannels = 1;
            mediaRecorder.setProfile(profile);

            File directory = TestUtil.getStorageDir(getApplicationContext(), "proctoringVideo");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            videoFilePath = directory.getAbsolutePath() + "/proctoring_" + System.currentTimeMillis() + ".mp4";
            mediaRecorder.setOutputFile(videoFilePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecording = true;
            recordingStartTime = System.currentTimeMillis();
            AMLog.d("monitor : background video recording started");
            handler.postDelayed(stopRecordingRunnable, Math.max(1, proctoringDetail.getVideoCaptureTime()) * 1000L);
        } catch (Exception e) {
            AMLog.e(e);
            CommonUtils.saveLogIntoDB(getApplicationContext(), "BackgroundVideoRecorder", "Camera error", "info", "Exception = " + e.getMessage(), false, "");
            releaseRecorder();
            sendCameraError();
        }
    }

    /**
     * @return the path of the finished clip, or null when nothing usable was recorded
     */
    private String stopRecording() {
        String recordedFile = null;
        if (mediaRecorder != null && isRecording) {
            try {
                mediaRecorder.stop();
                recordedFile = videoFilePath;
            } catch (RuntimeException e) {
                // stop() throws when no data was recorded; the file is then unusable.
                AMLog.e(e);
                new File(videoFilePath).delete();
            }
        }
        isRecording = false;
        releaseRecorder();
        return recordedFile;
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (Exception e) {
                AMLog.e(e);
            }
            mediaRecorder = null;
        }
        releaseCamera(true);
    }

    /**
     * Uploads one clip on a worker thread; the file is deleted once the server accepted it.
     */
    private void uploadVideo(final String filePath, final long startTime, final long endTime) {
        final TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
        final AuthDetails authDetails = UserDatabaseHelper.fetchAuthDetailDB(getApplicationContext());
        if (testAppStatus == null || authDetails == null) {
            return;
        }
        String amcatId = currentAmcatId(testAppStatus, "uploadVideo");
        int moduleId = currentModuleId();

        JSONObject metadata = new JSONObject();
        try {
            metadata.put("amcatId", amcatId);
            metadata.put("moduleId", moduleId);
            metadata.put("startTimestamp", startTime);
            metadata.put("endTimestamp", endTime);
            metadata.put("captureTime", proctoringDetail.getVideoCaptureTime());
        } catch (JSONException e) {
            AMLog.e(e);
        }

        String url = new ApiUrl(getApplicationContext(), testAppStatus.getLoginDomain()).getURL("URL_UPLOAD_PROCTORING_VIDEO");
        final ApiParams params = new ApiParams(1, url);
        params.addParamPair("amcatId", String.valueOf(amcatId));
        params.addParamPair("metadata", metadata.toString());
        String signature = ApiSignature.createSignature(authDetails.getApiToken(), authDetails.getApiSecretKey(), params.getParamMap(), params.getUrl(), Utility.getHttpMethodString(params.getHttpMethod()));
        params.addHeaderPair("X-Api-AuthToken", authDetails.getApiToken());
        params.addHeaderPair("X-Api-Signature", signature);

        final String logAmcatId = amcatId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MultipartRequestBuilder multipartRequest = new MultipartRequestBuilder(params.getUrl(), "UTF-8", params.getHeaderMap(), getApplicationContext());
                    for (String key : params.getParamMap().keySet()) {
                        multipartRequest.addFormField(key, params.getParamMap().get(key));
                    }
                    File videoFile = new File(filePath);
                    multipartRequest.addFilePart("proctoringUploadFile", videoFile);
                    ApiResponse apiResponse = multipartRequest.finish();
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "BackgroundVideoRecorder", "Upload response", "info", String.valueOf(apiResponse), false, logAmcatId);
                    if (apiResponse != null && apiResponse.getCode() == 200) {
                        videoFile.delete();
                    }
                } catch (Exception e) {
                    AMLog.e(e);
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "BackgroundVideoRecorder", "Upload failed", "info", "Exception = " + e.getMessage(), false, logAmcatId);
                }
            }
        }, "ProctoringVideoUpload").start();
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        handler.removeCallbacks(startRecordingRunnable);
        handler.removeCallbacks(stopRecordingRunnable);
        String recordedFile = stopRecording();
        if (recordedFile != null) {
            uploadVideo(recordedFile, recordingStartTime, System.currentTimeMillis());
        }
        AMLog.d("monitor : background video recorder stopped");
        super.onDestroy();
    }
}

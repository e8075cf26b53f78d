package com.norrolio.testamcatlib.model;

import com.norrolio.testamcatlib.utils.CustomJsonObject;

/**
 * The "videoCaptureSettings" object of the proctoring settings: how long each proctoring video
 * lasts and the range of the random wait between two captures, in seconds.
 */
public class VideoProctoringFeature {

    private int captureTime;
    private int captureIntervalMinTime;
    private int captureIntervalMaxTime;

    /**
     * Missing keys read as -1 (CustomJsonObject default).
     */
    public static VideoProctoringFeature parseVideoProctoringFeature(CustomJsonObject jsonObject) {
        VideoProctoringFeature videoProctoringFeature = new VideoProctoringFeature();
        videoProctoringFeature.setCaptureTime(jsonObject.getInt("captureTime"));
        videoProctoringFeature.setCaptureIntervalMinTime(jsonObject.getInt("captureIntervalMinTime"));
        videoProctoringFeature.setCaptureIntervalMaxTime(jsonObject.getInt("captureIntervalMaxTime"));
        return videoProctoringFeature;
    }

    public int getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(int captureTime) {
        this.captureTime = captureTime;
    }

    public int getCaptureIntervalMinTime() {
        return captureIntervalMinTime;
    }

    public void setCaptureIntervalMinTime(int captureIntervalMinTime) {
        this.captureIntervalMinTime = captureIntervalMinTime;
    }

    public int getCaptureIntervalMaxTime() {
        return captureIntervalMaxTime;
    }

    public void setCaptureIntervalMaxTime(int captureIntervalMaxTime) {
        this.captureIntervalMaxTime = captureIntervalMaxTime;
    }
}

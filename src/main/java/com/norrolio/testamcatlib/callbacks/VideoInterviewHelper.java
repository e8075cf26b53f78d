/*
 * The interview screen owns the views and timers, and the recording fragment drives them through
 * these calls. Colours and drawables pass as resource ids, most times as seconds, and waveform
 * amplitudes one value per call.
 */
package com.norrolio.testamcatlib.callbacks;

/**
 * What the video recording fragment asks of the video interview screen: timers, recording
 * indicator, progress drawable and waveform.
 */
public interface VideoInterviewHelper {
    void setProceedUI(int colorId);

    void setRecordingIcon(int drawableId);

    void setRecordingVisibility(int visibility);

    void setThinkingTime(int seconds);

    void updateTestTime(int seconds);

    void setProgressDrawable(int drawableId);

    void setTimer(int secondsRemaining);

    void stopTimer();

    void shedTimer();

    void buildStartTimer(int duration);

    void downloadFile(boolean isDownloadComplete);

    void updateWaveData(int amplitude);

    void reloadResponseTime();

    void showCountDownForRecording(int timeRemaining);
}

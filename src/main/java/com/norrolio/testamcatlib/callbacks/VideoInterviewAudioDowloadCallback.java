/*
 * Success hands back the saved audio file's path; failure hands back an error message.
 */
package com.norrolio.testamcatlib.callbacks;

/**
 * Result of downloading the audio of a video interview question.
 */
public interface VideoInterviewAudioDowloadCallback {
    void onDownloadSuccess(String audioFilePath);

    void onDownloadFailed(String errorMessage);
}

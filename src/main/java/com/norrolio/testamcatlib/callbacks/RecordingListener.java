/*
 * Started, completed and error form a recording's lifecycle. Completion also says whether the
 * level passed the silence threshold, and errors carry a numeric code with a message.
 */
package com.norrolio.testamcatlib.callbacks;

import java.io.File;

/**
 * Reports the life of an audio recording: start, finished file, or failure.
 */
public interface RecordingListener {
    void onRecordingStarted();

    /**
     * @param recordedFile  the finished recording
     * @param thresholdBreak true when the recorded level crossed the silence threshold
     */
    void onRecordingCompleted(File recordedFile, boolean thresholdBreak);

    void onRecordingError(long errorCode, String message);
}

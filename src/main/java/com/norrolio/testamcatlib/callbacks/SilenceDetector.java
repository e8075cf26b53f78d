/*
 * A true argument means the input is silent; false means sound.
 */
package com.norrolio.testamcatlib.callbacks;

/**
 * Told by the waveform whether the recorded input is silent.
 */
public interface SilenceDetector {
    void onSilenceDetected(boolean isSilent);
}

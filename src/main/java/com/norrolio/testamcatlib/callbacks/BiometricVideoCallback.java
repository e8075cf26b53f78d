/*
 * Four steps of the biometric tutorial: showing a given screen number, playing, capturing, and
 * clearing the captured image.
 */
package com.norrolio.testamcatlib.callbacks;

/**
 * Actions the biometric video tutorial asks its fragment to perform.
 */
public interface BiometricVideoCallback {
    void tutorialBeginScreen(int screen);

    void tutorialPlayClicked();

    void tutorialCaptureClicked();

    void tutorialClearImage();
}

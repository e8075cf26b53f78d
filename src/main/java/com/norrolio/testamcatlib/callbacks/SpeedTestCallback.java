/*
 * Both speeds come in one call as strings, and either may be null.
 */
package com.norrolio.testamcatlib.callbacks;

/**
 * Result of the internet speed test: upload speed and download speed, either may be null.
 */
public interface SpeedTestCallback {
    void getInternetSpeed(String uploadSpeed, String downloadSpeed);
}

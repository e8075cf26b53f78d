/*
 * A single Integer, so percentages and negative disconnect codes share one channel.
 */
package com.norrolio.testamcatlib.callbacks;

/**
 * Receives upload progress, in percent, or a negative code on disconnect.
 */
public interface Progress {
    void progress(Integer progress);
}

/*
 * A Runnable that also exposes cancel() to stop its work.
 */
package com.norrolio.testamcatlib.ffmpeg;

public interface FFbinaryObserver extends Runnable {

    void cancel();
}

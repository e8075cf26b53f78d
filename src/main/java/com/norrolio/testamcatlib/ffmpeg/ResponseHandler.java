/*
 * Start and finish callbacks shared by the command response handlers.
 */
package com.norrolio.testamcatlib.ffmpeg;

public interface ResponseHandler {

    void onStart();


    void onFinish();
}

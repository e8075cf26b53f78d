/*
 * Adds success, progress and failure callbacks, each taking a message, to ResponseHandler's start
 * and finish callbacks.
 */
package com.norrolio.testamcatlib.ffmpeg;

public interface FFcommandExecuteResponseHandler extends ResponseHandler {

    void onSuccess(String message);


    void onProgress(String message);


    void onFailure(String message);
}

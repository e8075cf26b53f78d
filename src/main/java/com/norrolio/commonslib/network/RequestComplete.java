package com.norrolio.commonslib.network;

/**
 * Network completion callback: one of these two methods receives the response object.
 */
public interface RequestComplete {
    void requestFailed(ResponseObject responseObject);

    void requestSuccess(ResponseObject responseObject);
}

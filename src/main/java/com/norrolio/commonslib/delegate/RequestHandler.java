package com.norrolio.commonslib.delegate;

/**
 * Callback taking a result object and an exception; what either holds on success or failure is
 * left to implementers.
 */
public interface RequestHandler {
    void handle(Object obj, Exception exc);
}

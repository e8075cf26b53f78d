/*
 * Copies message, debug message and ApiResponse from another exception; handleException passes
 * that ApiResponse to changeBaseUrl.
 */
package com.norrolio.testamcatlib.exceptions;

public class InvalidBaseUrlException extends BaseTestAmcatException {

    public InvalidBaseUrlException(BaseTestAmcatException obj) {
        super(obj);
    }

    @Override
    public String toString() {
        return InvalidBaseUrlException.CHANGE_BASE_URL_EXCEPTION;
    }
}

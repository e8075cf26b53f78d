/*
 * Defines an exception that carries a user-facing message, a debug message and an optional
 * ApiResponse, together with a static dispatcher for any exception. Each subclass overrides
 * toString() to return one of the kind constants below. handleException logs the exception and
 * records it, then switches on that string to call exactly one ApiExceptionHandlerCallBack method.
 * Any exception that is not a BaseTestAmcatException goes to somethingWentWrong.
 */
package com.norrolio.testamcatlib.exceptions;

import com.norrolio.commonslib.network.ResponseObject;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.callbacks.ApiExceptionHandlerCallBack;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class BaseTestAmcatException extends Exception {

    public static final String BASE_EXCEPTION = "baseException";

    public static final String SERVER_FAULT = "serverFault";

    public static final String INPUT_PARAMS_NULL = "inputParamsNull";

    public static final String NO_INTERNET_CONNECTIVITY = "noInternetConnectivity";

    public static final String CRITICAL_VALUE_INVALID = "criticalValueInvalid";

    public static final String CHANGE_BASE_URL_EXCEPTION = "changeBaseUrlException";

    /**
     * Several constructors call super() with no message, so Throwable's own message stays null
     * there; getMessage() is overridden to return this field instead.
     */
    private String message;
    private String debugMessage;

    /**
     * Only the copy constructor and the three-argument constructor set this; every other
     * constructor leaves it null.
     */
    private ApiResponse mApiResponse;

    public BaseTestAmcatException(String message) {
        super(message);
        this.message = message;
    }

    /**
     * Copies all three fields from obj, so a subclass can re-wrap an existing exception as a
     * different kind without losing its ApiResponse.
     */
    public BaseTestAmcatException(BaseTestAmcatException obj) {
        super();
        this.debugMessage = obj.getDebugMessage();
        this.message = obj.getMessage();
        this.mApiResponse = obj.getApiResponse();
    }

    public BaseTestAmcatException(String message, String debugMessage) {
        super(message);
        this.message = message;
        this.debugMessage = debugMessage;
    }

    /**
     * Takes both messages from the response object but leaves mApiResponse null.
     */
    public BaseTestAmcatException(ResponseObject responseObject) {
        super();
        this.message = responseObject.getMessage();
        this.debugMessage = responseObject.getDebugMessage();
    }

    public BaseTestAmcatException(String message, String debugMessage, ApiResponse apiResponse) {
        super();
        this.message = message;
        this.debugMessage = debugMessage;
        this.mApiResponse = apiResponse;
    }

    /**
     * Joins the whole cause chain into one string, one entry per line. For example, if e's cause
     * is A and A's cause is B, the text is "A\nB\n". With no cause the text is empty. That text
     * goes only into the crash log. The callback gets either the message or the ApiResponse,
     * depending on the kind.
     */
    public static void handleException(ApiExceptionHandlerCallBack mCallBack, Exception e) {
        Throwable cause = e.getCause();
        StringBuilder cause_string = new StringBuilder();

        while (cause != null) {
            cause_string.append(cause.toString()).append("\n");
            cause = cause.getCause();
        }

        if (e instanceof BaseTestAmcatException) {

            BaseTestAmcatException baseTestAmcatException = (BaseTestAmcatException) e;
            AMLog.e(e.toString() + "\n" + e.getMessage() + "\n" +
                    baseTestAmcatException.getDebugMessage());

            CommonUtils.crashlyticsRecordException(e);

            CommonUtils.crashlyticsRecordLog(e.toString() + "\n" +
                    e.getMessage() + "\n cause : " + cause_string + "\n" + baseTestAmcatException.getDebugMessage());

            // toString() of each subclass identifies its kind
            switch (e.toString()) {
                case BaseTestAmcatException.BASE_EXCEPTION: {
                    mCallBack.somethingWentWrong(e.getMessage());
                    break;
                }
                case BaseTestAmcatException.SERVER_FAULT: {
                    mCallBack.serverFault(baseTestAmcatException.getApiResponse());
                    break;
                }
                case BaseTestAmcatException.NO_INTERNET_CONNECTIVITY: {
                    mCallBack.noInterNetConnectivity(e.getMessage());
                    break;
                }
                case BaseTestAmcatException.CRITICAL_VALUE_INVALID: {
                    mCallBack.criticalValueInvalid(baseTestAmcatException.getApiResponse());
                    break;
                }
                case BaseTestAmcatException.INPUT_PARAMS_NULL: {
                    mCallBack.inputParamsNull(e.getMessage());
                    break;
                }
                case BaseTestAmcatException.CHANGE_BASE_URL_EXCEPTION: {
                    mCallBack.changeBaseUrl(baseTestAmcatException.getApiResponse());
                    break;
                }
                // Reached only when a subclass's toString() returns a string not listed above.
                default: {
                    mCallBack.somethingWentWrong(e.getMessage());
                }
            }

        } else {
            AMLog.e(e.toString() + "\n" + e.getMessage());

            CommonUtils.crashlyticsRecordException(e);
            CommonUtils.crashlyticsRecordLog(e.toString() +
                    "\n cause : " + cause_string + "\n" + e.getMessage());

            mCallBack.somethingWentWrong(e.getMessage());
        }
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public String getDebugMessage() {
        return this.debugMessage;
    }

    public ApiResponse getApiResponse() {
        return mApiResponse;
    }

    /**
     * Builds an ApiResponse with status "failure", the given code and message, and null for its
     * third argument.
     */
    public static ApiResponse makeFailureApiResponse(int code, String message) {
        return new ApiResponse("failure", code, null, message);
    }

    @Override
    public String toString() {
        // Returns the kind constant rather than the class name and message; handleException relies
        // on this for dispatch.
        return BaseTestAmcatException.BASE_EXCEPTION;
    }
}

/*
 * Parses a reply body as the test API envelope and makes the one success-or-failure call on
 * RequestComplete. ApiCall uses handleSuccessResponse for normal replies and calls handleResponse
 * directly for HTTP error bodies. Bodies that are null or not a JSON object become a local failure
 * carrying the raw text.
 */
package com.norrolio.commonslib.network;

import com.norrolio.commonslib.utils.AMLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a reply body into a ResponseObject and hands it to exactly one RequestComplete method.
 */
public class ResponseHandler {

    /**
     * The kinds of reply body understood here.
     */
    public enum ApiType {
        /**
         * The test API envelope: {"status", "code", "message", "debugMessage", "data"}. Success is
         * code 200, whatever the HTTP status was.
         */
        AM_API
    }

    /** The reply had no usable envelope: the body is not JSON. */
    public static final int CODE_RESPONSE_NOT_JSON = 6001;

    private static final String UNKNOWN_ERROR = "Something went wrong. please try again later.";

    private ResponseHandler() {
    }

    /**
     * For a body received with HTTP 200.
     */
    public static void handleSuccessResponse(String response, RequestComplete requestComplete, ApiType apiType) {
        // Fixes the HTTP status at 200, since Volley's success listener does not pass the status
        // on.
        handleResponse(200, response, requestComplete, apiType);
    }

    /**
     * Parses the envelope of a body received with the given HTTP status. Code 200 goes to
     * requestSuccess, any other code to requestFailed, both with the envelope fields and the raw
     * "data" value. A body that is not JSON fails with code 6001 and the body as data.
     */
    public static void handleResponse(int httpStatusCode, String response, RequestComplete requestComplete,
                                      ApiType apiType) {
        ResponseObject responseObject;
        try {
            if (response == null) {
                // Sends a null body down the same not-JSON failure path as malformed text.
                throw new JSONException("Response is null");
            }
            // A JSON array or a bare value throws here too, so only an object counts as an
            // envelope.
            JSONObject envelope = new JSONObject(response);
            // A missing or non-numeric code reads as 0, so such a reply fails; a numeric string
            // like "200" is converted and succeeds.
            int code = envelope.optInt("code");
            Object data = envelope.opt("data");
            // JSON null becomes Java null, so callers need only one empty check.
            if (data == JSONObject.NULL) {
                data = null;
            }
            responseObject = new ResponseObject(httpStatusCode, code,
                    envelope.optString("message"),
                    envelope.optString("status"),
                    envelope.optString("debugMessage"),
                    data);
        } catch (JSONException e) {
            AMLog.e(e);
            // The failure keeps the HTTP status: an HTML page served with 200 gives HTTP 200, code
            // 6001 and the page as data.
            requestComplete.requestFailed(new ResponseObject(httpStatusCode, CODE_RESPONSE_NOT_JSON,
                    UNKNOWN_ERROR, "error", "Response isn't json", response));
            return;
        }
        // Only the envelope code decides: HTTP 200 with code 401 fails, and ApiCall itself turns
        // any HTTP error carrying code 200 into a failure.
        if (responseObject.getApiStatusCode() == 200) {
            requestComplete.requestSuccess(responseObject);
        } else {
            requestComplete.requestFailed(responseObject);
        }
    }
}

/*
 * Immutable holder for one reply passed to RequestComplete, filled by ResponseHandler from an
 * envelope or by ApiCall for local failures; toString turns it back into JSON text for logging.
 */
package com.norrolio.commonslib.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server reply as the network layer sees it: the HTTP status, the envelope fields (code,
 * status, message, debugMessage) and the raw "data" value, which is whatever the JSON parser gave
 * (a JSONObject, JSONArray, String, number or boolean), or the whole body for replies that are not
 * an envelope.
 */
public class ResponseObject {

    /**
     * Status from the HTTP layer, or 0 when no reply arrived.
     */
    private final int httpStatusCode;
    private final int apiStatusCode;
    private final String message;
    private final String apiStatus;
    private final String debugMessage;
    private final Object data;

    public ResponseObject(int httpStatusCode, int apiStatusCode, String message, String apiStatus,
                          String debugMessage, Object data) {
        this.httpStatusCode = httpStatusCode;
        this.apiStatusCode = apiStatusCode;
        this.message = message;
        this.apiStatus = apiStatus;
        this.debugMessage = debugMessage;
        this.data = data;
    }

    /**
     * The envelope "code"; 200 means success. Local failures use their own codes (e.g. 103 for no
     * response, 6001 for a body that is not JSON).
     */
    public int getApiStatusCode() {
        return apiStatusCode;
    }

    /**
     * Text meant for the user: the envelope message, or a fixed generic or network message for
     * local failures.
     */
    public String getMessage() {
        return message;
    }

    /**
     * The envelope "status" text, e.g. "success" or "failure".
     */
    public String getApiStatus() {
        return apiStatus;
    }

    /**
     * Developer detail: the envelope debugMessage, or for local failures a text such as "HTTP 502"
     * or the Volley error class and message.
     */
    public String getDebugMessage() {
        return debugMessage;
    }

    /**
     * Callers must check the type before casting, since this may hold a JSONObject, a JSONArray, a
     * primitive, a raw String body or null.
     */
    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("httpStatusCode", httpStatusCode);
            object.put("code", apiStatusCode);
            object.put("status", apiStatus);
            object.put("message", message);
            object.put("debugMessage", debugMessage);
            // JSONObject.put removes a key whose value is null, so NULL keeps "data" visible in
            // the log.
            object.put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            // put throws for a non-finite number, such as a NaN data value, so this shorter form
            // is returned instead.
            return "ResponseObject{code=" + apiStatusCode + ", message=" + message + "}";
        }
        return object.toString();
    }
}

/*
 * Builds a Volley StringRequest from a RequestParams, queues it on the shared RequestManager queue
 * and sends the outcome either to ResponseHandler or to handleError; both end in one
 * RequestComplete callback. Success bodies are parsed as the envelope with HTTP 200. Error replies
 * are sorted into four cases: envelope bodies, other bodies, bare statuses and no reply at all.
 * Caching is off and the retry policy comes from the caller, so each call goes to the network
 * under the caller's timeout rules.
 */
package com.norrolio.commonslib.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends API requests through the shared Volley queue (RequestManager). Form parameters go as an
 * application/x-www-form-urlencoded body (UTF-8), headers as given. Replies are delivered on the
 * main thread, and every request ends in exactly one call of requestSuccess or requestFailed.
 */
public class ApiCall {

    /** No reply arrived (no connection or timeout). */
    public static final int CODE_NO_RESPONSE = 103;

    private static final String NETWORK_ERROR = "Please check your network connection.";
    private static final String UNKNOWN_ERROR = "Something went wrong. please try again later.";

    private ApiCall() {
    }

    /**
     * Queues a string request for requestParams. A reply body is read as the test API envelope
     * (ResponseHandler, ApiType.AM_API): code 200 succeeds, anything else fails with the envelope's
     * code and message. An HTTP error whose body is an envelope is handled the same way; otherwise
     * the failure carries the HTTP status, or CODE_NO_RESPONSE when nothing came back.
     */
    public static void stringRequest(final RequestParams requestParams, RetryPolicy retryPolicy,
                                     final RequestComplete requestComplete) {
        AMLog.d("ApiCall: " + requestParams.getUrl());
        StringRequest request = new StringRequest(requestParams.getHttpMethod(), requestParams.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AMLog.d("ApiCall response: " + response);
                        // Volley calls this on the main thread with the body decoded by
                        // parseNetworkResponse; the envelope code, not the HTTP status, decides
                        // success.
                        ResponseHandler.handleSuccessResponse(response, requestComplete, ResponseHandler.ApiType.AM_API);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AMLog.e(error);
                        // Error replies take a separate path, so the HTTP status is kept alongside
                        // any envelope found in the body.
                        handleError(error, requestComplete);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = requestParams.getHeaders();
                // With no headers supplied, Volley's default (an empty map) is sent.
                return headers != null ? headers : super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads this when it builds the form body on its network thread, so the
                // map's content at that moment is what is sent.
                return requestParams.getParameters();
            }

            /**
             * The API sends JSON in UTF-8, often without a charset in Content-Type; Volley would
             * read that as ISO-8859-1.
             */
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String body = new String(response.data,
                        Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
                return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // The caller's policy sets the timeout and retry count; retries happen inside Volley, so
        // the error listener fires only after the last attempt.
        request.setRetryPolicy(retryPolicy);
        // Replies are not stored in Volley's cache, so the cache headers parsed above are not kept
        // for later calls.
        request.setShouldCache(false);
        if (requestParams.getTag() != null) {
            // A tag lets callers drop all requests for a screen with RequestQueue.cancelAll(tag).
            request.setTag(requestParams.getTag());
        }
        // getInstance builds the queue from the saved Application if BaseApplication has not done
        // so yet.
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    private static void handleError(VolleyError error, RequestComplete requestComplete) {
        // Volley sets networkResponse only when an HTTP reply arrived; connection failures and
        // timeouts leave it null.
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null && networkResponse.data != null && networkResponse.data.length > 0) {
            String body = new String(networkResponse.data,
                    Charset.forName(HttpHeaderParser.parseCharset(networkResponse.headers, "UTF-8")));
            // Only the trimmed start is tested and the full body goes to the parser, so a body
            // like "{oops" still reaches handleResponse and fails there with code 6001 and this
            // HTTP status.
            if (body.trim().startsWith("{")) {
                // The envelope keeps its own code and message: for example, HTTP 401 with
                // {"code":401,"message":"expired"} fails with code 401 and message "expired".
                ResponseHandler.handleResponse(networkResponse.statusCode, body, new RequestComplete() {
                    @Override
                    public void requestFailed(ResponseObject responseObject) {
                        requestComplete.requestFailed(responseObject);
                    }

                    @Override
                    public void requestSuccess(ResponseObject responseObject) {
                        // A 200 envelope behind an HTTP error status is still an HTTP failure.
                        requestComplete.requestFailed(responseObject);
                    }
                }, ResponseHandler.ApiType.AM_API);
                return;
            }
            // A non-JSON body, such as an HTML error page, fails with the HTTP status as both
            // codes (e.g. 502 and 502) and the raw body as data.
            requestComplete.requestFailed(new ResponseObject(networkResponse.statusCode, networkResponse.statusCode,
                    UNKNOWN_ERROR, "error", "HTTP " + networkResponse.statusCode, body));
            return;
        }
        if (networkResponse != null) {
            // Same as above when the error reply had an empty body, but with no data.
            requestComplete.requestFailed(new ResponseObject(networkResponse.statusCode, networkResponse.statusCode,
                    UNKNOWN_ERROR, "error", "HTTP " + networkResponse.statusCode, null));
            return;
        }
        // No HTTP reply at all: connection and timeout errors get the network message and any
        // other error class gets the generic one; both use HTTP status 0 and CODE_NO_RESPONSE.
        String message = (error instanceof NoConnectionError || error instanceof TimeoutError) ? NETWORK_ERROR : UNKNOWN_ERROR;
        // The debug text names the Volley error class, e.g. "TimeoutError: null" when Volley gave
        // no message.
        requestComplete.requestFailed(new ResponseObject(0, CODE_NO_RESPONSE, message, "error",
                error.getClass().getSimpleName() + ": " + error.getMessage(), null));
    }
}

/*
 * Builds signed POST requests for the auto-proctoring upload and the logout call, and sends both
 * through one shared path. Each request method gets its endpoint from ApiUrl, adds form params to
 * an ApiParams, and signs the param map with the URL and method via ApiSignature. It then adds the
 * token and signature headers and hands the built RequestParams to executePostRequest.
 * executePostRequest checks connectivity and rejects null params, keys or values before queuing a
 * Volley string request, whose outcome is forwarded to the caller's ApiCallBacks.
 */
package com.norrolio.testamcatlib.network;

import android.app.AlertDialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.norrolio.commonslib.network.ApiCall;
import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.exceptions.InputParamsNullException;
import com.norrolio.testamcatlib.exceptions.NoInternetConnectivityException;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.AutoProcApiModel;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ApiUtil {

    private static AlertDialog alertDialog;

    public static void sendAutoProctoringData(Context context, String amcatId, int moduleId,
                                              String apiToken , String apiSecretKey, AutoProcApiModel autoProctModelObject, String mAmcatBaseUrl,
                                              final ApiCallBacks apiCallBacks){

        // The whole model is serialized into one JSON string and sent as the single data param
        // beside amcatId.
        Gson autoProctObjectGson = new Gson();

        String dataObj = autoProctObjectGson.toJson(autoProctModelObject);
        AMLog.d("monitor Amcat ID : " + amcatId);
        AMLog.d("monitor Module ID: "+ moduleId);
        AMLog.d("monitor Auto Proctoring data Object : "+ dataObj);



        ApiUrl mApiUrl = new ApiUrl(context, mAmcatBaseUrl);

        ApiParams params = new ApiParams(Request.Method.POST, mApiUrl.getURL("URL_AUTO_PROCTURING"));


        params.addParamPair("amcatId", String.valueOf(amcatId));
        params.addParamPair( "data", dataObj );


        // The signature covers the param map, URL and HTTP method as they stand at this point, so
        // every param must be added before this call; the two headers added afterwards are not
        // part of what is signed.
        String signature = ApiSignature.createSignature(apiToken, apiSecretKey, params.getParamMap(), params.getUrl(),
                Utility.getHttpMethodString(params.getHttpMethod()));

        AMLog.d("monitor Auto Proctoring screen capture signature key : "+signature);


        params.addHeaderPair("X-Api-AuthToken", apiToken);
        params.addHeaderPair("X-Api-Signature", signature);

        RequestParams requestParams = params.createRequestParams("AUTO_PROCTORING_TAG");

        // The application context is passed on rather than the caller's; executePostRequest uses
        // it for the connectivity check.
        executePostRequest(context.getApplicationContext(), requestParams, apiCallBacks);


    }

    public static void runLogoutApi(Context context, String amcat_id, int errCode, String amcatBaseUrl,
                                    final ApiCallBacks apiCallBacks) {

        AMLog.d("monitor : calling logout");

        ApiUrl mApiUrl = new ApiUrl(context, amcatBaseUrl);
        ApiParams params = new ApiParams(Request.Method.POST, mApiUrl.getURL("URL_USER_LOGOUT"));

        // Unlike the auto-proctoring call, the token and secret come from the stored auth details
        // instead of from arguments.
        AuthDetails authDetails = UserDatabaseHelper.fetchAuthDetailDB(context);

        params.addParamPair("logoutCode", String.valueOf(errCode));
        params.addParamPair("amcatId", amcat_id);


        // Both params are already in the map here, which the signature needs because it is
        // computed over that map.
        String signature = ApiSignature.createSignature(authDetails.getApiToken(), authDetails.getApiSecretKey(),
                params.getParamMap(), params.getUrl(),
                Utility.getHttpMethodString(params.getHttpMethod()));



        params.addHeaderPair("X-Api-AuthToken", authDetails.getApiToken());
        params.addHeaderPair("X-Api-Signature", signature);

        RequestParams requestParams = params.createRequestParams("RUN_LOGOUT_TAG");


        executePostRequest(context, requestParams, apiCallBacks);
    }


    /**
     * An empty map passes. A null map throws, and so does the first entry with a null key or
     * value, so one bad pair rejects the whole request.
     */
    public static void checkParamsForNull(HashMap<String, String> map) throws InputParamsNullException {
        if (map == null) {
            throw new InputParamsNullException("ParamMap is null");
        } else {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    throw new InputParamsNullException("Param or key is null");
                }
            }
        }
    }


    /**
     * Checks the body params and the headers with the map overload; a null headers map throws just
     * as a null params map does.
     */
    public static void checkParamsForNull(RequestParams requestParams) throws InputParamsNullException {
        if (requestParams == null) {
            throw new InputParamsNullException("ParamMap is null");
        } else {
            StringBuilder bf = new StringBuilder(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));

            checkParamsForNull(requestParams.getParameters());
            checkParamsForNull(requestParams.getHeaders());
        }
    }

    /**
     * Produces one timestamped log entry: a newline, the timestamp, then the URL, params and
     * headers, with each map rendered by getHashmapString. A null RequestParams throws instead of
     * returning text.
     */
    public static String getRequestParamsString(RequestParams requestParams) throws InputParamsNullException {

        StringBuilder bf = new StringBuilder("\n" + TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));

        if (requestParams == null) {

            bf.append("request params are null \n");
            throw new InputParamsNullException("ParamMap is null");
        } else {
            bf.append(" :   ").append("URL: " + requestParams.getUrl())
                    .append(" :   ").append(getHashmapString(requestParams.getParameters()))
                    .append(getHashmapString(requestParams.getHeaders()));
        }


        return bf.toString();
    }

    /**
     * builds a string of the key value pairs
     *
     * @throws InputParamsNullException on something null
     */
    public static String getHashmapString(HashMap<String, String> paramMap) throws InputParamsNullException {
        if (paramMap == null) {
            throw new InputParamsNullException("ParamMap is null");
        } else {
            StringBuilder sb = new StringBuilder("\n");
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    throw new InputParamsNullException("Param or key is null" + "key: " + entry.getKey() + "Value : " + entry.getValue());
                } else {
                    sb.append("Key: ").append(entry.getKey()).append("Value: ").append(entry.getValue()).append(" , ");
                }
            }
            return sb.toString();
        }
    }


    public static void executePostRequest(Context context, RequestParams requestParams, final ApiCallBacks apiCallBacks) {

        // Connectivity is checked first, so with no network the callback gets a
        // NoInternetConnectivityException and no logging or validation runs.
        if (!Utility.isConnectingToInternet(context)) {
            apiCallBacks.onApiError(new NoInternetConnectivityException(CommonUtils.findString("internetUnavailable", R.string.internetUnavailable)));
            return;
        }
        // A null-param failure is reported through onApiError and returns here, so nothing is
        // queued.
        try {

            writeApiLogsToFile(context, requestParams);

            checkParamsForNull(requestParams);
        } catch (InputParamsNullException e) {
            e.printStackTrace();
            AMLog.e(e);

            apiCallBacks.onApiError(e);
            return;
        }

        // Volley gets a 120 second timeout with one retry; the anonymous callback only forwards
        // success and error to the caller's callbacks.
        ApiCall.stringRequest(requestParams, getRetryPolicy(120000), new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                apiCallBacks.onApiSuccess(apiResponse);
            }

            @Override
            public void onApiError(Exception exception) {
                apiCallBacks.onApiError(exception);
            }
        });
    }


    public static void writeApiLogsToFile(Context context,RequestParams requestParams) throws InputParamsNullException{
    }

    /**
     * Non-positive timeouts fall back to 40000 ms. With DefaultRetryPolicy, one retry and a
     * backoff multiplier of 1.0, a 120000 ms request that times out is tried once more with 240000
     * ms.
     */
    public static RetryPolicy getRetryPolicy(int timeoutInMillis) {
        if (timeoutInMillis <= 0) {
            timeoutInMillis = 40000;
        }
        return new DefaultRetryPolicy(timeoutInMillis, 1, 1.0f);
    }



}

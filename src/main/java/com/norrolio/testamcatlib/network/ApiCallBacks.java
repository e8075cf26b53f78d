/*
 * Turns the networking layer's completion callbacks into two abstract hooks. A subclass implements
 * onApiSuccess and onApiError, and requestSuccess or requestFailed calls one of them and then logs
 * the outcome through CommonUtils, both to a file helper and to the database log.
 * makeApiResponseFromResponseObject copies status, status code, data and message into an
 * ApiResponse. On failure, status code 1001 becomes an InvalidBaseUrlException and every other
 * code becomes a ServerFaultException.
 */
package com.norrolio.testamcatlib.network;

import com.norrolio.commonslib.application.BaseApplication;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseObject;
import com.norrolio.testamcatlib.application.TestAmcatLibApp;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.InvalidBaseUrlException;
import com.norrolio.testamcatlib.exceptions.ServerFaultException;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ApiCallBacks implements RequestComplete {

    public abstract void onApiSuccess(ApiResponse apiResponse);

    public abstract void onApiError(Exception exception);

    /**
     * Always returns false, and both request handlers pass this value as the last argument to
     * CommonUtils.writeToFile.
     */
    static boolean shouldWrite() {
        return false;
    }

    @Override
    public void requestSuccess(ResponseObject responseObject) {

        // The subclass callback runs before either log call, so an exception thrown from
        // onApiSuccess skips the logging below.
        ApiResponse response = makeApiResponseFromResponseObject(responseObject);
        onApiSuccess(response);
        CommonUtils.writeToFile(BaseApplication.getApplication(), "\n" + TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss") + " : " + response.toString(), shouldWrite());
        CommonUtils.saveLogIntoDB(TestAmcatLibApp.getContext(), "API CALL - Request Success", "Response: " + response.toString(), "info", "", false, "");

    }

    @Override
    public void requestFailed(ResponseObject responseObject) {

        // 1001 signals an invalid base URL
        if (responseObject.getApiStatusCode() == 1001) {
            String msg = responseObject.getMessage();
            onApiError(new InvalidBaseUrlException(new BaseTestAmcatException(msg, responseObject.getDebugMessage())));
        } else {
            String msg = responseObject.getMessage();
            // Unlike the 1001 branch, this exception also carries the converted ApiResponse, so
            // error handlers can read its status, code and data.
            onApiError(new ServerFaultException(new BaseTestAmcatException(msg, responseObject.getDebugMessage(), makeApiResponseFromResponseObject(responseObject))));
        }

        // Logs the raw ResponseObject, not the converted ApiResponse that the success path logs.
        CommonUtils.writeToFile(BaseApplication.getApplication(), "\n" + TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss") + " : Api response Error : " + responseObject.toString(), shouldWrite());

        CommonUtils.saveLogIntoDB(TestAmcatLibApp.getContext(), "API CALL - Request FAILED", "Response: " + responseObject.toString(), "info", "", false, "");

    }

    public ApiResponse makeApiResponseFromResponseObject(ResponseObject responseObject) {

        String stringData = responseObject.getMessage();
        Object objData = responseObject.getData();
        // Starts as the raw data, or null when the data is null or prints as "null", as
        // JSONObject.NULL does.
        Object data =  responseObject.getData() != null && !responseObject.getData().toString().equals("null")  ? responseObject.getData() : null ;


        // JSON objects and arrays are replaced by their string form, so for {"a":1} the response
        // holds the String {"a":1}; other types pass through unchanged.
        if (objData instanceof JSONObject) {
            data = ((JSONObject) objData).toString();
        } else if (objData instanceof JSONArray) {
            data = ((JSONArray) objData).toString();
        }


        return new ApiResponse(responseObject.getApiStatus(), responseObject.getApiStatusCode(), data, stringData);
    }
}

/*
 * Sends a multipart upload on the caller's own thread and reports the result through a local
 * broadcast and through ApiCallBacks. doInBackground builds the request from the stored URL,
 * headers, form fields and files, then calls finish. A finished request is broadcast, logged to
 * the local database and passed to onPostExecute. An IOException is logged and converted into a
 * LocalException response, which also goes through onPostExecute.
 */
package com.norrolio.testamcatlib.network;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class MultipartRequestHandler {
    private final String url;
    private final FileRequestParams requestParams;
    private final ApiCallBacks requestResponse;
    private static final String CHARSET = "UTF-8";
    /**
     * Controls how file parts are named: true keeps each audio-file map key, false sends every
     * file under svarFiles[].
     */
    private boolean isAmcatUpload;
    private ApiResponse apiResponse;
    private final Context mContext;

    public MultipartRequestHandler(Context context, String url, FileRequestParams fileRequestParams,
                                   boolean isUploadAPI,
                                   ApiCallBacks callback) {
        this.url = url;
        this.requestParams = fileRequestParams;
        this.requestResponse = callback;
        this.mContext = context;
        isAmcatUpload = isUploadAPI;
    }

    /**
     * Despite its name, this is a plain method with no thread of its own, so the whole upload runs
     * on whichever thread calls it.
     */
    public void doInBackground() {
        try {

            HashMap<String, String> headers = requestParams.getHeaders();
            MultipartRequestBuilder multipartRequest = new MultipartRequestBuilder(url, CHARSET,
                    headers, mContext);

            Map<String, String> formFields = requestParams.getParameters();
            for (String key : formFields.keySet()) {
                multipartRequest.addFormField(key, formFields.get(key));
            }

            Map<String, String> paths = requestParams.getAudioFiles();
            AMLog.d("params file size : " + paths.size());
            if (isAmcatUpload) {
                for (Map.Entry<String, String> entry : paths.entrySet()) {
                    multipartRequest.addFilePart(entry.getKey(), CommonUtils.getFileByPath(entry.getValue()));
                }
            } else {
                // This branch ignores the keys. With two files, both parts share the name
                // svarFiles[].
                for (String val : paths.values()) {
                    multipartRequest.addFilePart("svarFiles[]", CommonUtils.getFileByPath(val));
                }
            }
            apiResponse = multipartRequest.finish();

            // The broadcast is sent whatever code finish returned, always with the success key.
            // Failures caught below send no broadcast.
            Intent intent = new Intent("ACTION_VIDEO_INTERVIEW_RESPONSE");
            intent.putExtra("EXTRA_VIDEO_INTERVIEW_KEY", "EXTRA_VIDEO_INTERVIEW_SUCCESS");
            intent.putExtra("EXTRA_VIDEO_INTERVIEW_RESPONSE", apiResponse.toString());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            // Logs the full request params and the response text before the callback runs.
            CommonUtils.saveLogIntoDB(mContext, "Multi part request handler", "Success",
                    "info", "Req params: " + requestParams + " api response: " + apiResponse.toString(), false, "");
            onPostExecute(apiResponse);

        } catch (SocketException | SocketTimeoutException e) {

            CommonUtils.saveLogIntoDB(mContext, "Multi part request handler", "Exception: " +
                            e + " Message: " + e.getMessage(),
                    "info", "Req params: " + requestParams, false, "");

            // Socket errors and timeouts become code 500 with the internet-unavailable text; other
            // IOExceptions below become code 400 with the generic text.
            apiResponse = new ApiResponse("LocalException", 500, e, CommonUtils.findString("internetUnavailable", R.string.internetUnavailable));
            AMLog.e(e);
            onPostExecute(apiResponse);
        } catch (IOException e) {
            AMLog.e(e);
            CommonUtils.saveLogIntoDB(mContext, "Multi part request handler", "Exception: " +
                            e + " Message: " + e.getMessage(),
                    "info", "Req params: " + requestParams, false, "");
            apiResponse = new ApiResponse("LocalException", 400, e, CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));
            onPostExecute(apiResponse);
        }
    }

    protected void onPostExecute(ApiResponse apiResponse) {
        AMLog.d(apiResponse);

        if (apiResponse.getCode() != 200) {
            // Only code 200 succeeds. Unlike MultiPartAsyncTask, the error text here is the whole
            // response's toString rather than its message.
            requestResponse.onApiError(new Exception(apiResponse.toString()));
        } else {
            requestResponse.onApiSuccess(apiResponse);
        }
    }
}

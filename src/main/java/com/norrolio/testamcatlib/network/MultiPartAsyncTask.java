/*
 * Uploads one multipart request off the main thread and reports the outcome to ApiCallBacks.
 * doInBackground builds a MultipartRequestBuilder from the first parameter's URL and headers using
 * UTF-8. It adds every form field, then every audio file, and keeps the ApiResponse that finish
 * returns. Socket failures and other IOExceptions become exception responses, and onPostExecute
 * decides success by response code 200 alone.
 */
package com.norrolio.testamcatlib.network;

import android.content.Context;
import android.os.AsyncTask;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * Async Task to upload Multipart parameters
 */
public class MultiPartAsyncTask extends AsyncTask<FileRequestParams, Integer, ApiResponse> {
    private final ApiCallBacks apiCallBacks;
    private static final String CHARSET = "UTF-8";
    private final Context context;


    public MultiPartAsyncTask(Context context, ApiCallBacks apiCallBacks) {
        this.context = context;
        this.apiCallBacks = apiCallBacks;
    }

    @Override
    protected ApiResponse doInBackground(FileRequestParams... params) {
        ApiResponse apiResponse;

        try {

            // Only the first FileRequestParams is used; any further arguments are ignored.
            FileRequestParams fileRequestParams = params[0];
            HashMap<String, String> headers = fileRequestParams.getHeaders();

            MultipartRequestBuilder multipartRequest = new MultipartRequestBuilder(fileRequestParams.getUrl(), CHARSET, headers, context);

            Map<String, String> formFields = fileRequestParams.getParameters();
            for (String key : formFields.keySet()) {
                multipartRequest.addFormField(key, formFields.get(key));
            }

            Map<String, String> paths = fileRequestParams.getAudioFiles();
            AMLog.d("params file size : " + paths.size());
            for (Map.Entry<String, String> entry : paths.entrySet()) {
                // Each map key becomes the part name, and its value is resolved to a File through
                // CommonUtils.getFileByPath.
                multipartRequest.addFilePart(entry.getKey(), CommonUtils.getFileByPath(entry.getValue()));
            }
            apiResponse = multipartRequest.finish();
        } catch (SocketException | SocketTimeoutException e) {
            // Socket errors and timeouts map to code 500 with the internet-unavailable text. This
            // catch must stay before the IOException catch, because both types are IOException
            // subclasses.
            apiResponse = new ApiResponse("exception", 500, e, CommonUtils.findString("internetUnavailable", R.string.internetUnavailable));
            AMLog.e(e);
        } catch (IOException e) {
            AMLog.e(e);
            // Any other IOException maps to code 400 with the generic error text.
            apiResponse = new ApiResponse("exception", 400, e, CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));
        }
        return apiResponse;
    }

    @Override
    protected void onPostExecute(ApiResponse apiResponse) {
        AMLog.d(apiResponse);
        // Only code 200 counts as success, so the 400 and 500 exception responses always reach
        // onApiError with their message.
        if (apiResponse.getCode() != 200) {
            apiCallBacks.onApiError(new Exception(apiResponse.getMessage()));
        } else {
            apiCallBacks.onApiSuccess(apiResponse);
        }
    }

}

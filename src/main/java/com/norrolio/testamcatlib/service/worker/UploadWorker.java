/*
 * Uploads one answer as a multipart request inside a WorkManager job. The URL, request parameters
 * and answer JSON come from the worker's input data. Both the form fields and the file parts are
 * added to one request. Socket and other I/O exceptions are turned into ApiResponse objects with
 * codes 500 and 400, so every handled outcome goes through onPostExecute. onPostExecute broadcasts
 * the result locally and asks WorkManager to retry unless the code is 200.
 */
package com.norrolio.testamcatlib.service.worker;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.FileRequestParams;
import com.norrolio.testamcatlib.network.MultipartRequestBuilder;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class UploadWorker extends Worker {

    private static final String DEBUGTAG = "debugTag";

    private static final String TAG = "UploadWorker";
    /**
     * Set on every handled path just before onPostExecute runs, so it always holds the same
     * response passed there as an argument.
     */
    private ApiResponse apiResponse;
    private static final String CHARSET = "UTF-8";
    private final LocalBroadcastManager localBroadcastManager;

    public UploadWorker(Context context, WorkerParameters params) {
        super(context, params);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public Result doWork() {

        String uploadUrl = getInputData().getString("upload_url");
        FileRequestParams fileRequestParams = CommonUtils.deserializeFromJson(getInputData().getString("upload_param"));
        String uploadParam = getInputData().getString("upload_answer");
        Log.d(DEBUGTAG, "doWork:  for answer " + CommonUtils.deserializeAnswerFromJson(uploadParam).toString());
        return doSomeTask(getApplicationContext(), uploadUrl, fileRequestParams, true, uploadParam);
    }

    /**
     * Builds the request from headers, form fields and files, sends it and passes the result to
     * onPostExecute. Only I/O exceptions are caught, and they are mapped to local error responses.
     */
    private Result doSomeTask(Context context, String uploadUrl, FileRequestParams fileRequestParams, boolean isUseMultipartKey, String uploadParam) {
        try {
            MultipartRequestBuilder multipart = new MultipartRequestBuilder(uploadUrl, CHARSET, fileRequestParams.getHeaders(), context);
            Map<String, String> reqParams = fileRequestParams.getParameters();
            //params file
            Iterator<String> keys = reqParams.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = reqParams.get(key);
                multipart.addFormField(key, value);
            }
            //files
            Map<String, String> loadParamFiles = fileRequestParams.getAudioFiles();

            AMLog.d("params file size : " + loadParamFiles.size());

            // In key mode each file is sent under its own map key. Otherwise every file goes under
            // the shared array name and the map keys are dropped.
            if (isUseMultipartKey) {
                for (Map.Entry<String, String> entry : loadParamFiles.entrySet()) {
                    multipart.addFilePart(entry.getKey(), CommonUtils.getFileByPath(entry.getValue()));
                }
            } else {
                Collection<String> files = loadParamFiles.values();
                for (String filePath : files) {
                    multipart.addFilePart("svarFiles[]", CommonUtils.getFileByPath(filePath));
                }
            }
            // finish sends the request and returns the server's response.
            apiResponse = multipart.finish();
            // This success-keyed broadcast is sent whenever finish returns, whatever the response
            // code; the retry decision is made afterwards in onPostExecute.
            Intent responseIntent = new Intent("ACTION_VIDEO_INTERVIEW_RESPONSE");
            responseIntent.putExtra("EXTRA_VIDEO_INTERVIEW_KEY", "EXTRA_VIDEO_INTERVIEW_SUCCESS");
            responseIntent.putExtra("EXTRA_VIDEO_INTERVIEW_RESPONSE", apiResponse.toString());
            LocalBroadcastManager.getInstance(context).sendBroadcast(responseIntent);
            CommonUtils.saveLogIntoDB(context, "Upload worker SUCCESS", "", "info", "Req Params: " + fileRequestParams + " Answer JSON: " + uploadParam + " Api Response: " + apiResponse.toString(), false, "");

            return onPostExecute(apiResponse, uploadParam);

        } catch (SocketException | SocketTimeoutException e) {
            CommonUtils.saveLogIntoDB(context, "Upload worker Exception", "Exception: " + e + " Message: " + e.getMessage(), "info", "Req Params: " + fileRequestParams + " Answer JSON: " + uploadParam, false, "");
            apiResponse = new ApiResponse("LocalException", 500, e, CommonUtils.findString("internetUnavailable", R.string.internetUnavailable));
            AMLog.e(e);
            return onPostExecute(apiResponse, uploadParam);
        } catch (IOException e) {
            CommonUtils.saveLogIntoDB(context, "Upload worker Exception", "Exception: " + e + " Message: " + e.getMessage(), "info", "Req Params: " + fileRequestParams + " Answer JSON: " + uploadParam, false, "");
            AMLog.e(e);
            apiResponse = new ApiResponse("LocalException", 400, e, CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));
            return onPostExecute(apiResponse, uploadParam);
        }
    }

    /**
     * Wraps the serialized response under a single output-data key.
     */
    private Data createOutputData(ApiResponse response) {
        Data.Builder builder = new Data.Builder();
        builder.putString("worker_output_data", CommonUtils.serializeOutputDataToJson(response));
        return builder.build();
    }

    /**
     * Any code other than 200, including the local 400 and 500 codes, returns retry so WorkManager
     * runs the work again under its backoff policy. Both branches send the same broadcast action,
     * carrying the serialized response, an isSuccess flag and the raw answer JSON.
     */
    protected Result onPostExecute(ApiResponse response, String uploadParam) {
        AMLog.d(response);
        if (response.getCode() != 200) {
            Log.d(DEBUGTAG, "onPostExecute: UPLOADWORKER no " + response.toString());
            if (localBroadcastManager != null) {
                Intent intent = new Intent("action_upload_worker");
                intent.putExtra("workResponse", CommonUtils.serializeOutputDataToJson(apiResponse));
                intent.putExtra("isSuccess", false);
                intent.putExtra("upload_answer", uploadParam);
                localBroadcastManager.sendBroadcast(intent);
            }
            return Result.retry();
        } else {
            Log.d(DEBUGTAG, "onPostExecute: UPLOADWORKER yes  " + response.toString());
            if (localBroadcastManager != null) {
                Intent intent = new Intent("action_upload_worker");
                intent.putExtra("workResponse", CommonUtils.serializeOutputDataToJson(apiResponse));
                intent.putExtra("isSuccess", true);
                intent.putExtra("upload_answer", uploadParam);
                localBroadcastManager.sendBroadcast(intent);
            }
            return Result.success();
        }
    }
}

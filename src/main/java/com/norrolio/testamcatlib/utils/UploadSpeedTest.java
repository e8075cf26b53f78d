/*
 * Runs an upload speed test on a background thread, then hands its result to a download test.
 * doInBackground builds request params for the verify-upload URL, records startTime and calls
 * startUpload. startUpload creates the payload file if it is absent and runs a multipart request.
 * A failure reported through apiCallBacks or thrown during setup sets uploadFailed. onPostExecute
 * then turns the file length into kilobytes (zero on failure), computes the speed from startTime,
 * logs it, removes the temp file and starts DownloadSpeedTest with the same callback.
 */
package com.norrolio.testamcatlib.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.callbacks.SpeedTestCallback;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.FileRequestParams;
import com.norrolio.testamcatlib.network.MultipartRequestHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class UploadSpeedTest extends AsyncTask<Void,Void,String> {

    private final SpeedTestCallback callback;
    private Context contextRef;
    private File path,file;
    private long startTime;
    private Boolean isSvar;
    private String amcatId;
    /**
     * Volatile, so a write from whichever thread reports the failure is visible to onPostExecute.
     */
    private volatile boolean uploadFailed;

    public UploadSpeedTest(Context contextRef, SpeedTestCallback callback,  String amcatId, Boolean isSvar) {
        this.contextRef = contextRef;
        this.isSvar = isSvar;
        this.amcatId = amcatId;
        this.callback = callback;
        path = contextRef.getFilesDir();
        // The payload sits in app-private storage under a fixed name, so every run uses the same
        // path.
        file = new File(path, "pdffile.txt");
    }

    private ApiCallBacks apiCallBacks = new ApiCallBacks() {
        @Override
        public void onApiSuccess(ApiResponse apiResponse) {

        }

        @Override
        public void onApiError(Exception error) {
            // Setting this makes onPostExecute report a file size of zero instead of the real
            // length.
            uploadFailed = true;
            AMLog.d("Upload failed: " + (error != null ? error.getMessage() : ""));
        }
    };

    private void startUpload(ApiParams apiParams) {
        HashMap<String, String> fileMap = new HashMap<>();
        // The file is generated only when missing; an existing file of any size is uploaded as it
        // is, and its length is what onPostExecute measures.
        if (!file.exists()) {
            writeToFile(contextRef);
        }
        fileMap.put("avTesting", file.getAbsolutePath());
        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(contextRef, PrefUtil.PREF_KEY_TEST_APP_STATUS));
        FileRequestParams fileRequestParams = new FileRequestParams(1,
                new ApiUrl(contextRef, testAppStatus.getLoginDomain()).getURL("URL_GET_VERIFY_UPLOAD"),
                apiParams.getHeaderMap(),
                apiParams.getParamMap(),
                fileMap, "upload testing video.");

        MultipartRequestHandler multipartRequestHandler = new MultipartRequestHandler(contextRef, new ApiUrl(contextRef, testAppStatus.getLoginDomain()).getURL("URL_GET_VERIFY_UPLOAD"), fileRequestParams, true, apiCallBacks);

        CommonUtils.saveLogIntoDB(contextRef, "SpeedTest: startUpload():  Uploading start for testing speed: ", " ", "info", "", isSvar, amcatId);

        // Invoked directly from this task's background thread rather than being scheduled
        // separately.
        multipartRequestHandler.doInBackground();
    }

    @Override
    protected String doInBackground(Void... voids) {
        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(contextRef, PrefUtil.PREF_KEY_TEST_APP_STATUS));

        try {
            ApiParams apiParams;

            apiParams = new ApiParams(1, new ApiUrl(contextRef, testAppStatus.getLoginDomain()).getURL("URL_GET_VERIFY_UPLOAD"));
            apiParams.addParamPair("shouldAnalyze", "");
            apiParams.addParamPair("fieldName", "avTesting");
            apiParams.addParamPair("fileType", "pdf");
            AMLog.d("Start time: == " + System.currentTimeMillis());
            // Taken after the params are built but before startUpload, so the timed span also
            // includes writing the payload when the file was missing.
            startTime = System.currentTimeMillis();
            startUpload(apiParams);
        } catch (Exception e) {
            uploadFailed = true;
            CommonUtils.saveLogIntoDB(contextRef, "UploadSpeedTest", "Upload speed test doInBackground EXCEPTION", "info", e.getMessage(),isSvar,amcatId);
            AMLog.d("Exception: == " +e.getMessage());
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        AMLog.d("End time: == " + System.currentTimeMillis());
        // Bytes become kilobytes: a full generated file of 4,335,000 bytes gives about 4233.4.
        // This has to be read before the temp file is removed below.
        double fileSize = uploadFailed ? 0 : Double.parseDouble(String.valueOf((double) file.length()/ (double)1024));

        CommonUtils.saveLogIntoDB(contextRef,"UploadSpeedTest","Upload speed test onPostExecute","info","FILE SIZE: "+ fileSize,isSvar,amcatId);
        AMLog.d("File size == " + fileSize);
        String uploadSpeedInternet =  CommonUtils.calculateInternetSpeed(startTime, fileSize);

        CommonUtils.saveLogIntoDB(contextRef, "InternetSpeedTest", "Internet Speed", "info", "Upload Internet Speed: " + uploadSpeedInternet, isSvar, amcatId);
        CommonUtils.deleteTemporaryFiles(file.getPath());
        CommonUtils.saveLogIntoDB(contextRef,"UploadSpeedTest","Upload speed test onPostExecute","info","DELETED TEMP FILE",isSvar,amcatId);
        // The callback is not invoked here; it travels with the upload result to the download
        // test, which carries the chain on.
        new DownloadSpeedTest(callback,uploadSpeedInternet,contextRef,isSvar,amcatId).execute();
    }

    // Fills the temp file with generated dummy data to use as the upload payload.
    private void writeToFile(Context context) {
        String data = "";
        String total = "";
        // Joining 0 to 999 gives 10 one-digit, 90 two-digit and 900 three-digit numbers, 2,890
        // characters in all.
        for (int index = 0; index < 1000; index++) {
            total += index;
        }

        // Repeating that block 1,500 times gives 4,335,000 ASCII digit characters, which are
        // written as that many bytes.
        for (int j = 0; j < 1500; j++) {
            data += total;
        }

        try {
            FileOutputStream stream = new FileOutputStream(file);
            try {
                stream.write(data.getBytes());
            } finally {
                stream.close();
            }
        } catch (IOException ex) {
            AMLog.d("File write failed: " + ex.toString());
        }
    }


}

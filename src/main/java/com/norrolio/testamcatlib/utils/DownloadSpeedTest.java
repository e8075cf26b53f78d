/*
 * Measures download throughput by timing the fetch of a fixed sample file into app-private storage
 * on a background thread, then reports it together with an upload figure supplied by the caller.
 * doInBackground records the start time, downloads to a temporary file and returns null on success
 * or an error string. onPostExecute reads that result, sizes the file, has CommonUtils turn start
 * time and size into a speed string and passes both speeds to the callback. Each stage also writes
 * a log row through CommonUtils.saveLogIntoDB.
 */
package com.norrolio.testamcatlib.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.callbacks.SpeedTestCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Async task that downloads a sample file to measure the download speed
 * */
public class DownloadSpeedTest extends AsyncTask<Void, Void, String> {
    private final SpeedTestCallback speedTestCallback;
    private final Context contextRef;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible on the main thread.
     */
    private long startTime;
    private String amcatId;
    private Boolean isSvar;
    /**
     * Passed through unchanged to the callback whether or not the download succeeds.
     */
    private final String uploadSpeed;
    private File path, file;

    public DownloadSpeedTest(SpeedTestCallback speedTestCallback, String uploadSpeed, Context contextRef, Boolean isSvar, String amcatId) {
        this.speedTestCallback = speedTestCallback;
        this.isSvar = isSvar;
        this.amcatId = amcatId;
        this.uploadSpeed = uploadSpeed;
        this.contextRef = contextRef;
        path = contextRef.getFilesDir();
        // Fixed name, so every run writes over the same file in the app's internal files
        // directory.
        file = new File(path, "pdffile.txt");
    }

    @Override
    protected String doInBackground(Void... voids) {
        CommonUtils.saveLogIntoDB(contextRef, "DownloadSpeedTest", "Download speed test doInBackground", "info", "", isSvar, amcatId);
        HttpURLConnection c = null;
        InputStream is = null;
        OutputStream os = null;

        try {
            // Timing starts before the connection opens, so connection latency counts toward the
            // measured speed.
            startTime = System.currentTimeMillis();
            AMLog.d("Start Time Download == "+System.currentTimeMillis());
            URL url = new URL("https://speedtest.example/SampleFiles/Sample4MBFile");
            c = (HttpURLConnection) url.openConnection();
            c.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                CommonUtils.saveLogIntoDB(contextRef, "DownloadSpeedTest", "Download speed test doInBackground ERROR", "info", "HTTP RESPONSE NOT OK", isSvar, amcatId);
                return "HTTP RESPONSE NOT OK";
            }

            // download the file
            is = c.getInputStream();
            os = new FileOutputStream(file);
            CommonUtils.copyFile(is,os);
            // Null signals success to onPostExecute; any non-null string means the download did
            // not complete.
            return null;
        } catch (Exception e) {
            CommonUtils.saveLogIntoDB(contextRef, "DownloadSpeedTest", "Download speed test doInBackground EXCEPTION", "info", e.getMessage(), isSvar, amcatId);
            return e.toString();
        } finally {
            try {
                if (os != null)
                    os.close();
                if (is != null)
                    is.close();
            } catch (IOException ignored) {
            }

            if (c != null)
                c.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        CommonUtils.saveLogIntoDB(contextRef, "DownloadSpeedTest", "Download speed test onPostExecute", "info","", isSvar, amcatId);
        if (result != null) {
            // On failure the callback gets a null download speed, so the caller still receives the
            // upload figure.
            speedTestCallback.getInternetSpeed(uploadSpeed,null);
            return;
        }
        AMLog.d("End Time Download == "+System.currentTimeMillis());

        // Whole kilobytes by integer division, e.g. 4,194,304 bytes gives 4096, while a file under
        // 1024 bytes gives 0.
        int fileSizeInKB = Integer.parseInt(String.valueOf(file.length() / 1024));
        CommonUtils.saveLogIntoDB(contextRef, "DownloadSpeedTest", "Download speed test onPostExecute", "info","FILE SIZE: "+fileSizeInKB, isSvar, amcatId);
        AMLog.d("Download file size == "+fileSizeInKB);
        String downloadSpeedInfo = CommonUtils.calculateInternetSpeed(startTime, fileSizeInKB);
        CommonUtils.saveLogIntoDB(contextRef, "InternetSpeedTest", "Internet Speed", "info","Download Internet Speed: "+downloadSpeedInfo,isSvar, amcatId);
        speedTestCallback.getInternetSpeed(uploadSpeed,downloadSpeedInfo);
        CommonUtils.deleteTemporaryFiles(file.getPath());
    }
}

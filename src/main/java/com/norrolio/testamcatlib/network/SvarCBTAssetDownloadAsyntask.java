/*
 * Downloads every audio asset of one SvrCBTModel question in the background and records each local
 * path on its TagData. doInBackground walks five lists in a fixed order: pre-question, question,
 * passage, thinking-time and start-speech files. It calls downloadFile for each entry and stops
 * with false at the first null or empty path; otherwise it returns true. onPostExecute then
 * reports an error, or reports success with the same question object, which now holds the saved
 * paths.
 */
package com.norrolio.testamcatlib.network;

import android.content.Context;
import android.os.AsyncTask;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.SvrCBTModel;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.utils.AudioRecoderUtil;
import com.norrolio.testamcatlib.utils.UrlUtil;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SvarCBTAssetDownloadAsyntask extends AsyncTask<Question, Void, Boolean> {

    private ApiCallBacks mApiResponse;
    private Context mContext;
    /**
     * Changed in place by doInBackground and handed back as the success payload.
     */
    private Question mQuestion;

    public SvarCBTAssetDownloadAsyntask(Context context, ApiCallBacks apiResponse, Question question) {
        this.mApiResponse = apiResponse;
        this.mContext = context;
        this.mQuestion = question;
    }

    @Override
    protected Boolean doInBackground(Question... questions) {
        // Uses the constructor's question, not the execute arguments. It must be a SvrCBTModel, or
        // this cast throws ClassCastException.
        SvrCBTModel svarCBTModel = (SvrCBTModel) mQuestion;
        for (TagData tagData : svarCBTModel.getPreQuestionPlayFile()) {
            String downloadedPath = downloadFile(tagData);
            // Example: if the pre-question list has two files and the second fails, the first
            // keeps its saved path, false is returned, and the later lists are never read.
            if (downloadedPath != null && !downloadedPath.isEmpty()) {
                tagData.setImageSavedPath(downloadedPath);
            } else {
                return false;
            }
        }

        for (TagData tagData : svarCBTModel.getQuestionPlayFile()) {
            String downloadedPath = downloadFile(tagData);
            if (downloadedPath != null && !downloadedPath.isEmpty()) {
                tagData.setImageSavedPath(downloadedPath);
            } else {
                return false;
            }
        }

        for (TagData tagData : svarCBTModel.getPassagePlayFiles()) {
            String downloadedPath = downloadFile(tagData);
            if (downloadedPath != null && !downloadedPath.isEmpty()) {
                tagData.setImageSavedPath(downloadedPath);
            } else {
                return false;
            }
        }

        for (TagData tagData : svarCBTModel.getThinkingTimeFiles()) {
            String downloadedPath = downloadFile(tagData);
            if (downloadedPath != null && !downloadedPath.isEmpty()) {
                tagData.setImageSavedPath(downloadedPath);
            } else {
                return false;
            }
        }

        for (TagData tagData : svarCBTModel.getStartSpeechFiles()) {
            String downloadedPath = downloadFile(tagData);
            if (downloadedPath != null && !downloadedPath.isEmpty()) {
                tagData.setImageSavedPath(downloadedPath);
            } else {
                return false;
            }
        }

        return true;
    }

    private String downloadFile(TagData tagData) {
        // The empty string is the failure value returned after a caught IOException. The caller
        // treats it the same as null.
        String downloadPath = "";
        try {
            AMLog.d("URL to be downloaded: " + tagData);
            URL url = new URL(tagData.getData());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = new BufferedInputStream(connection.getInputStream());
            UrlUtil urlUtil = new UrlUtil(tagData.getData());
            // Files go to the SvarCBT folder. The current time in milliseconds is appended to the
            // URL's file name, so repeated downloads of the same URL get separate files.
            String audioFilePath = AudioRecoderUtil.getFilename(mContext, "SvarCBT", urlUtil.getFileExtension(), urlUtil.getFileName() + "_" + System.currentTimeMillis());
            AMLog.d("image file path: " + audioFilePath);
            OutputStream output = new FileOutputStream(audioFilePath);
            // Bytes are copied unchanged in 1024-byte chunks until read returns -1.
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.close();
            connection.disconnect();
            return audioFilePath;
        } catch (IOException e) {
            AMLog.e(e);
        }
        return downloadPath;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // False from any list produces one generic error. True returns mQuestion as the response
        // data with code 200.
        if (!aBoolean) {
            mApiResponse.onApiError(new Exception("audio not been able to download"));
        } else {
            mApiResponse.onApiSuccess(new ApiResponse("success", 200, mQuestion, ""));
        }
    }
}

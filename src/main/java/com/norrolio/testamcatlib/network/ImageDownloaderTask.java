/*
 * Downloads one URL on a background thread, saves it to a local file, and reports the result to
 * ApiCallBacks on the main thread. doInBackground chooses a download path by contentType. Type 1
 * decodes the body as an image and re-encodes it to disk; types 2 and 3 stream the raw bytes into
 * the video folder. A successful download carries the JSON of a DownloadBid that pairs requestId
 * with the saved path. Any missing result becomes a failed response with code 400, and
 * onPostExecute routes on the status string.
 */
package com.norrolio.testamcatlib.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.model.DownloadBid;
import com.norrolio.testamcatlib.utils.AudioRecoderUtil;
import com.norrolio.testamcatlib.utils.UrlUtil;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloaderTask extends AsyncTask<String, Void, ApiResponse> {

    private ApiCallBacks apiCallBacks;
    private Context context;
    /**
     * Folder names passed to AudioRecoderUtil.getFilename. Because they are public static, a
     * change affects every download that reads them afterwards.
     */
    public static String folderName = "amcatImages";
    public static String videoFolderName = "amcatVideo";
    /**
     * Shared result slot: both download methods assign it as well as return it, and doInBackground
     * returns whatever it holds at the end.
     */
    private ApiResponse apiResponse;
    private int contentType;
    /**
     * Copied into the DownloadBid so the caller can match the saved path to its request.
     */
    private final String requestId;

    public ImageDownloaderTask(Context context, ApiCallBacks apiCallBacks, int contentType, String requestId) {
        this.context = context;
        this.apiCallBacks = apiCallBacks;
        this.contentType = contentType;
        this.requestId = requestId;
    }


    @Override
    protected ApiResponse doInBackground(String... params) {
        try {
            String imageUrl = params[0];
            UrlUtil urlUtil = new UrlUtil(imageUrl);

            // Only values 1, 2 and 3 start a download. Any other contentType leaves apiResponse
            // null, and the null check below turns that into a failed response. For example,
            // contentType 2 sends params[0] to downloadFileByUrl with videoFolderName.
            switch (contentType) {
                case 1:
                    apiResponse = downloadImage(imageUrl, folderName, urlUtil.getFileExtension(), urlUtil.getFileName());
                    break;
                case 2:
                    apiResponse = downloadFileByUrl(params[0], videoFolderName, urlUtil.getFileExtension(), urlUtil.getFileName());
                    break;
                case 3:
                    apiResponse = downloadFileByUrl(params[0], videoFolderName, urlUtil.getFileExtension(), urlUtil.getFileName());
                    break;
            }


        } catch (Exception e) {
            // Exceptions thrown out of either download method, such as an IOException from the
            // connection or the file write in downloadImage, become status failed with code 400
            // and carry the exception.
            apiResponse = new ApiResponse("failed", 400, e, "some error occurred");
        }

        // Covers an unknown contentType and a null from downloadFileByUrl. That method returns
        // null on cancellation, or when its own catch logs an error before any response is set.
        if (apiResponse == null) {
            apiResponse = new ApiResponse("failed", 400, null, "some error occurred");
        }
        return apiResponse;
    }

    @Override
    protected void onPostExecute(ApiResponse apiResponse) {
        super.onPostExecute(apiResponse);
        // Success depends on the exact status string success. Every other status reaches
        // onApiError with the response message appended; without callbacks the result is dropped.
        if (apiCallBacks != null)
            if (apiResponse.getStatus().equals("success")) {
                apiCallBacks.onApiSuccess(apiResponse);
            } else {
                apiCallBacks.onApiError(new Exception("Image" + " Not downloaded: " + apiResponse.getMessage()));
            }
    }

    private ApiResponse downloadImage(String imageUrl, String folderName, String fileExtension, String fileName) throws IOException {
        AMLog.d("URL to be downloaded: " + imageUrl);
        URL url = new URL(imageUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.connect();
        InputStream input = connection.getInputStream();
        // The whole body is decoded into an in-memory Bitmap before anything is written to disk.
        Bitmap bmp = BitmapFactory.decodeStream(input);
        input.close();
        connection.disconnect();

        UrlUtil urlUtil = new UrlUtil(imageUrl);
        // A null path means no target file could be named, so the method returns a failed response
        // without writing anything.
        String audioFilePath = AudioRecoderUtil.getFilename(context, folderName, fileExtension, fileName);
        AMLog.d("image file path: " + audioFilePath);
        if (audioFilePath != null) {
            FileOutputStream file = new FileOutputStream(audioFilePath);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // JPEG is the default and only a PNG extension, ignoring case, selects PNG. The file
            // is therefore a re-encoding at quality 100, not a byte-for-byte copy.
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            if ("PNG".equalsIgnoreCase(urlUtil.getFileExtension())) {
                compressFormat = Bitmap.CompressFormat.PNG;
            }
            bmp.compress(compressFormat, 100, bout);
            byte[] bytes = bout.toByteArray();
            file.write(bytes);
            file.close();
            DownloadBid downloadBid = new DownloadBid(requestId, audioFilePath);
            Gson gson = new Gson();
            String data = gson.toJson(downloadBid);
            return apiResponse = new ApiResponse("success", 200, data, "some error occurred");
        } else {
            return apiResponse = new ApiResponse("failed", 400, null, "some error occurred");
        }
    }

    private ApiResponse downloadFileByUrl(String videoUrl, String folderName, String fileExt, String fileName) throws IOException {
        AMLog.d("downloaddoInBackground called");
        try {
            URL url = new URL(videoUrl);
            AMLog.d("downloadrequest for data by " + url.toString());
            HttpURLConnection conection = (HttpURLConnection) url.openConnection();
            conection.connect();

            conection.getContentLength();

            // The body is read through a stream from url.openStream with an 8192-byte buffer and
            // copied in chunks of the same size.
            InputStream input = new BufferedInputStream(url.openStream(), 8192);

            String audioFilePath = AudioRecoderUtil.getFilename(context, folderName, fileExt, fileName);
            if (audioFilePath == null) {
                return apiResponse = new ApiResponse("failed", 400, null, "some error occurred");
            }
            AMLog.d("video file path : " + audioFilePath);
            OutputStream output = new FileOutputStream(audioFilePath);

            byte data[] = new byte[8192];

            int count;
            while ((count = input.read(data)) != -1) {
                // Check for cancellation
                if (isCancelled()) {
                    // Returning null ends the copy early, and doInBackground converts the null
                    // into a failed response.
                    return null;
                }

                output.write(data, 0, count);
            }
            DownloadBid downloadBid = new DownloadBid(requestId, audioFilePath);
            Gson gson = new Gson();
            String data1 = gson.toJson(downloadBid);

            apiResponse = new ApiResponse("success", 200, data1, "Download Successful");

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
            conection.disconnect();
        } catch (Exception e) {
            // The error is logged, not rethrown. The method then returns the apiResponse field,
            // which is null unless a response was set above, so doInBackground reports failure.
            AMLog.e(e);
        }

        return apiResponse;
    }


}

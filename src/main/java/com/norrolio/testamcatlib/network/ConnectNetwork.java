/*
 * Runs one background upload of a local file as a multipart/form-data POST and hands the JSON
 * reply to a RequestComplete callback. doInBackground reads "url", "requestFor" and "filePath"
 * from the first Bundle. For UPLOAD_RESUME it calls uploadResume, which first opens a signed
 * connection through makeConnection and then writes the form part, the file part and the closing
 * boundary, in that order, before reading the response. Percentages go to the Progress callback,
 * to a local broadcast, or to both. Each failure is turned into a JSON string by
 * throwFailureResponse, so onPostExecute parses every outcome the same way. Cancellation is
 * checked between steps and inside the copy loops; a cancelled step throws CancelCalledException,
 * which is caught and logged.
 */
package com.norrolio.testamcatlib.network;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.application.BaseApplication;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseHandler;
import com.norrolio.commonslib.network.ResponseObject;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.callbacks.Progress;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.exceptions.CancelCalledException;
import com.norrolio.testamcatlib.model.AuthDetails;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.channels.FileChannel;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result is a JSON string. Progress values are percentages, or DISCONNECT after a cancel.
 */
public class ConnectNetwork extends AsyncTask<Bundle, Integer, String> {

    /**
     * Set in doInBackground and also sent in every broadcast intent, so receivers can tell which
     * request a progress value belongs to.
     */
    private int requestFor;

    private RequestComplete complete;
    private Progress progress;
    /**
     * Only the first constructor sets this; with the second constructor it stays null and no
     * broadcasts are sent.
     */
    private LocalBroadcastManager manager;

    /**
     * The only request code doInBackground handles. Any other value returns null, which
     * onPostExecute reports as failure 9001.
     */
    public static final int UPLOAD_RESUME = 500;

    public static final String PATH = "path";
    private static final String RESUME_KEY = "resume";
    private static final String PROFILE_PIC_KEY = "profilePic";
    private static final String PIC_KEY = "pic";

    private final static String TYPE_KEY = "fieldName";
    private final static String NETWORK_ERROR = "Please check your network connection.";
    private final static String UNKNOWN_ERROR = "Something went wrong. please try again later.";
    /**
     * Sent through the progress channels on cancel. It lies above the 0 to 100 range that the copy
     * loops publish.
     */
    private final static int DISCONNECT = 102;
    private final static String IS_DRIVE = "IsDrive";

    private String delimiter = "--";
    /**
     * The boundary is fixed for the life of the instance. Every part header, and the closing line
     * written by finishMultipart, must use this same value, and the Content-Type header set in
     * makeConnection does too.
     */
    private String boundary = "SwA" + Long.toString(System.currentTimeMillis()) + "SwA";
    /**
     * Stays 0 until getResponse runs, so failures that happen before any response are reported
     * with HTTP code 0.
     */
    private int httpResponseCode;

    private Context context;

    /**
     * Progress stays null here, so progress reaches listeners only through the local broadcast.
     */
    public ConnectNetwork(Context context, RequestComplete complete) {
        this.complete = complete;
        manager = LocalBroadcastManager.getInstance(context);
        this.context = context;
    }

    /**
     * This constructor takes the application as context and leaves manager null, so progress goes
     * only to the Progress callback.
     */
    public ConnectNetwork(RequestComplete complete, Progress progress){
        this.complete = complete;
        this.progress = progress;
        this.context = BaseApplication.getApplication();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Bundle... bundles) {
        // Only the first bundle is read. An empty or missing url returns a failure JSON instead of
        // throwing.
        String url = bundles[0].getString("url");
        if(TextUtils.isEmpty(url)){
            AMLog.w("URL is null");
            return throwFailureResponse(UNKNOWN_ERROR, "URL is null");
        }

        requestFor = bundles[0].getInt("requestFor");

        // For a resume upload, the file part is named "resume" and the form part is
        // fieldName=resume.
        switch (requestFor) {
            case UPLOAD_RESUME:
                String filePath = bundles[0].getString("filePath");
                if (TextUtils.isEmpty(filePath)) {
                    AMLog.w("filePath is null");
                    return throwFailureResponse(UNKNOWN_ERROR, "FilePath is null");
                }
                return uploadResume(url, filePath, RESUME_KEY, TYPE_KEY, RESUME_KEY);
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Both channels are fed when both are set.
        if (progress != null) {
            progress.progress(values[0]);
        }
        if (manager != null) {
            manager.sendBroadcast(getBroadCastIntent(values[0]));
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        AMLog.d("onPost "+result);
        // With no callback, the result is only logged and then dropped.
        if (complete == null) {
            AMLog.w("CN :- RequestComplete object is null");
            return;
        }

        if (result != null) {
            try {
                JSONObject object = new JSONObject(result);
                // IsDrive is true only in JSON built by throwSuccessMessage(path). Such a result
                // skips ResponseHandler and is passed on raw.
                Boolean isDrive = object.optBoolean(IS_DRIVE, false);
                int status = object.optInt("code");
                // This "code" comes from the JSON body, not from the HTTP status. A failure JSON
                // from throwFailureResponse has code 103, so it lands in requestFailed with its UI
                // message; for example, a socket error gives requestFailed(0, 103, "Please check
                // your network connection.", ...).
                if (status == 200) {
                    if (isDrive) {
                        complete.requestSuccess(new ResponseObject(0, 0, null, null, null, result));
                    } else {
                        ResponseHandler.handleSuccessResponse(result, complete, ResponseHandler.ApiType.AM_API);
                    }
                } else {
                    complete.requestFailed(new ResponseObject(httpResponseCode, status,
                            object.optString("message"),
                            "error", "Status code is not 200", result));
                }
            } catch (JSONException e) {
                // A body that isn't JSON, such as an HTML error page, is reported as code 6001,
                // with the raw text kept in the response object.
                complete.requestFailed(new ResponseObject(httpResponseCode, 6001,
                        UNKNOWN_ERROR, "error", "Response isn't json", result));
                AMLog.e(e);
            }
        } else {
            // Reached when requestFor is unknown or when getResponse found no stream to read.
            complete.requestFailed(new ResponseObject(httpResponseCode, 9001,
                    UNKNOWN_ERROR, "error", "Response is null", ""));
        }
    }

    @Override
    protected void onCancelled() {
        // Listeners must check for 102 so they don't read it as a percentage.
        if (progress != null) {
            AMLog.d("CN : onCancelled() called: progress");
            progress.progress(DISCONNECT);
        }

        if (manager != null) {
            AMLog.d("CN : onCancelled() called: BroadCastManager");
            manager.sendBroadcast(getBroadCastIntent(DISCONNECT));
        }
    }

    /**
     * paramType names the file part, while paramName and paramValue form the single text part. The
     * connection is already open when the body is written, because chunked streaming sends the
     * body as it is written.
     */
    private String uploadResume(String urlString, String filePath, String paramType, String paramName, String paramValue) {
        HttpURLConnection connection;
        OutputStream outStream;
        String response;

        try {
            // open a URL connection to the Servlet
            connection = makeConnection(urlString, paramName, paramValue);

            // makeConnection either returns a connection or throws, so this is only a guard.
            if (connection == null) {
                return throwFailureResponse(NETWORK_ERROR,"connection failure, response is null.");
            }

            // Stream for the multipart request body
            outStream = connection.getOutputStream();

            // Extract fileName from path
            String[] segments = filePath.split("/");
            // For example, "/sdcard/docs/cv.pdf" gives "cv.pdf". A path with no "/" is used whole
            // as the file name.
            String fileName = segments[segments.length - 1];

            addFormPart(connection, outStream, paramName, paramValue);

            addFilePart(connection, outStream, paramType, fileName, filePath);

            finishMultipart(connection, outStream);
            try {
                // The response is not read after a cancel, and the method then falls through to
                // return null.
                if (!isCancelled()) {
                    response = getResponse(connection);
                    return response;
                }
            } catch (CancelCalledException e) {
                AMLog.e(e);
            }

        } catch (CancelCalledException e) {
            AMLog.e(e);
        } catch (SSLException | SocketException | SocketTimeoutException e) {
            AMLog.e(e);
            return throwFailureResponse(NETWORK_ERROR, e.getMessage());
        } catch (IOException e) {
            AMLog.e(e);
            return throwFailureResponse(UNKNOWN_ERROR, e.getMessage());
        }
        return null;
    }

    /**
     * Copies the bytes at downloadUrl to downloadFilePath. The content length comes from
     * connection, while the bytes themselves are read through url.openStream().
     */
    private String downloadResume(String downloadUrl, String downloadFilePath) {
        int count, percentage = 0;
        long total = 0;
        HttpURLConnection connection = null;
        OutputStream output = null;
        InputStream input = null;

        try {
            AMLog.d("CN :- start make connection");
            URL url = new URL(downloadUrl);
            connection = (HttpURLConnection) url.openConnection();

            AMLog.d("CN :- connection is open over url;");

            // Cancellation is checked before each blocking step, so a cancel stops the task at the
            // next step boundary.
            if (!isCancelled()) {
                connection.connect();
                AMLog.d("CN :-connection establish.");
            } else {
                throw new CancelCalledException("Event is cancelled by user.");
            }

            if (isCancelled()) {
                throw new CancelCalledException("Event is cancelled by user.");
            }
            int lengthOfFile = connection.getContentLength();

            AMLog.d("CN :- Calculate length Of File "+lengthOfFile);
            if (!isCancelled()) {
                input = new BufferedInputStream(url.openStream(), 8192);
            } else {
                throw new CancelCalledException("Event is cancelled by user.");
            }

            AMLog.d("CN :- Input buffered stream is open over connection.");
            if (!isCancelled()) {
                // Output stream
                File file = new File(downloadFilePath);
                output = new FileOutputStream(file);
            } else {
                throw new CancelCalledException("Event is cancelled by user.");
            }

            byte data[] = new byte[1024];
            while ((count = input.read(data)) != -1) {
                if (!isCancelled()) {
                    total += count;

                    // Publishing the progress....
                    int percent = (int) ((total * 100) / lengthOfFile);
                    output.write(data, 0, count);
                    if (percent > percentage) {
                        AMLog.d("CN total :-  "+ total +"  lengthOfFile :- "+lengthOfFile+"  percentage :- "+percent);
                        publishProgress(percent);
                        percentage = percent;
                    }
                } else {
                    throw new CancelCalledException("Event is cancelled by user.");
                }
            }

            //Flushing output
            AMLog.d("CN :- output.flush(); before");
            output.flush();
            AMLog.d("CN :-output.flush(); after");
            // This success JSON has no IsDrive, so onPostExecute passes it through
            // ResponseHandler.
            return throwSuccessMessage();

        } catch (CancelCalledException e) {
            AMLog.e(e);
        } catch (SSLException | SocketException | SocketTimeoutException e) {
            AMLog.e("CN :- NetworkError: " + e.getMessage());
            return throwFailureResponse(NETWORK_ERROR, e.getMessage());
        } catch (IOException e) {
            AMLog.e("CN :- IOException: " + e.getMessage());
            return throwFailureResponse(UNKNOWN_ERROR, e.getMessage());
        } finally {
            AMLog.d("CN :- finally block");
            // The finally block runs even after the return statements in try. Each close is
            // guarded separately, so one failure does not skip the other closes or the disconnect.
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                AMLog.e(e);
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                AMLog.e(e);
            }
            if (connection != null) {
                connection.disconnect();
                AMLog.d("CN :- connection is disconnect.");
            }
        }
        return null;
    }

    private String uploadPic(String url, String path, String fileTypeKey1, String paramName, String paramValue) {
        return throwFailureResponse(NETWORK_ERROR, "connection failure, connection response is null.");
    }

    /**
     * The signature is built from the stored token and secret, the single form pair, the URL and
     * the method string for code 1. The file bytes are not part of it.
     */
    private HttpURLConnection makeConnection(String urlString, String paramName, String paramValue) throws IOException, CancelCalledException {
        AuthDetails authDetails = UserDatabaseHelper.fetchAuthDetailDB(context.getApplicationContext());
        ApiParams params = new ApiParams(1, urlString);
        params.addParamPair(paramName, paramValue);

        if (!isCancelled()) {
            // open a URL connection to the Servlet
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            // Chunked mode has to be set before connect. The body is then streamed in 8 KiB chunks
            // without a Content-Length, so the file is never buffered whole in memory.
            connection.setChunkedStreamingMode(8 * 1024);

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + this.boundary);

            connection.setRequestProperty("X-Api-AuthToken", authDetails.getApiToken());
            connection.setRequestProperty("X-Api-Signature", ApiSignature.createSignature(
                    authDetails.getApiToken(),
                    authDetails.getApiSecretKey(),
                    params.getParamMap(),
                    params.getUrl(),
                    Utility.getHttpMethodString(params.getHttpMethod())));
            if (!isCancelled()) {
                connection.connect();
            } else {
                throw new CancelCalledException("Event is cancelled by user.");
            }

            return connection;
        } else {
            throw new CancelCalledException("Event is cancelled by user.");
        }
    }

    /**
     * Writes the file part header with the part name and file name, streams the file in 1024-byte
     * reads, and ends the part with a CRLF before the next boundary.
     */
    public void addFilePart(HttpURLConnection connection, OutputStream outStream, String type1, String attachmentName, String filePath) throws IOException, CancelCalledException {
        if (!isCancelled()) {
            FileInputStream stream;
            InputStream input;

            outStream.write((this.delimiter + this.boundary + "\r\n").getBytes());
            AMLog.d("param name file : " + type1);
            outStream.write(("Content-Disposition: form-data; name=\""
                    + type1 + "\"; filename=\""
                    + attachmentName + "\"\r\n").getBytes());
            outStream.write("Content-Transfer-Encoding: binary\r\n".getBytes());
            outStream.write("\r\n".getBytes());
            stream = new FileInputStream(filePath);
            try {
            FileChannel channel = stream.getChannel();
            // An empty file returns -1 on its first read, so the loop body never runs and this
            // size is never used as a divisor.
            long filesize = channel.size();
            input = new BufferedInputStream(stream);
            byte[] buffer = new byte[1024];
            int size;
            long count = 0;
            int percentage = 0;
            while ((size = input.read(buffer)) != -1) {
                if (!isCancelled()) {
                    outStream.write(buffer, 0, size);

                    // Publishing the progress....
                    if (!"pic".equals(type1)) {
                        count += size;
                        // Example: a 307200-byte file after 3072 bytes gives 1, and the value is
                        // published only when it rises.
                        int progress = (int) ((count * 100) / filesize);
                        if (progress > percentage) {
                            publishProgress(progress);
                            percentage = progress;
                            AMLog.d("CN Upload :-   totalSize: " + filesize + "  file writes: " + count + "  progress: " + progress);
                        }
                    }
                } else {
                    // On cancel the connection is dropped before the exception is thrown. The
                    // finally block below still closes the file stream.
                    connection.disconnect();
                    throw new CancelCalledException("Event is cancelled by user.");
                }
            }
            } finally {
                stream.close();
            }
            outStream.write("\r\n".getBytes());
        } else {
            connection.disconnect();
            throw new CancelCalledException("Event is cancelled by user.");
        }
    }

    /**
     * Writes the text part only if the task isn't cancelled; otherwise it disconnects and throws.
     */
    public void addFormPart(HttpURLConnection connection, OutputStream outStream, String paramName, String paramValue) throws IOException, CancelCalledException {
        AMLog.d("CN :- PARAM : " + paramName + "Value : " + paramValue);
        if (!isCancelled()) {
            writeParamData(outStream, paramName, paramValue);
        } else {
            connection.disconnect();
            throw new CancelCalledException("Event is cancelled by user.");
        }
    }

    /**
     * Part layout: "--boundary", a Content-Type line, a Content-Disposition line, a blank line,
     * then the value followed by CRLF. For the resume upload, the value line is "resume".
     */
    private void writeParamData(OutputStream outStream, String param, String value) throws IOException {
        outStream.write((this.delimiter + this.boundary + "\r\n").getBytes());
        outStream.write("Content-Type: text/plain\r\n".getBytes());
        outStream.write(("Content-Disposition: form-data; name=\"" + param + "\"\r\n").getBytes());
        outStream.write(("\r\n" + value + "\r\n").getBytes());
    }

    public String getResponse(HttpURLConnection connection) throws IOException, CancelCalledException {
        if (connection == null) {
            throw new CancelCalledException("Event is cancelled by user.");
        }
        // Stored for onPostExecute, which runs on the main thread after this method returns.
        httpResponseCode = connection.getResponseCode();
        AMLog.d("CN :- response code from connection: " + httpResponseCode);

        InputStream inputStream;
        // On a non-200 status the error stream is read, so a JSON error body from the server still
        // reaches onPostExecute, where its "code" field decides the outcome.
        if (httpResponseCode == 200) {
            inputStream = connection.getInputStream();
        } else {
            inputStream = connection.getErrorStream();
        }
        // A null stream gives a null result, which onPostExecute reports as 9001.
        if (inputStream == null) {
            return null;
        }
        byte[] response = new byte[1024];
        StringBuilder result = new StringBuilder();
        int read;
        while ((read = inputStream.read(response)) != -1) {
            // Each chunk is decoded with the platform default charset.
            result.append(new String(response, 0, read));
        }

        connection.disconnect();
        return result.toString();
    }

    public void finishMultipart(HttpURLConnection connection, OutputStream stream) throws IOException, CancelCalledException {
        if (!isCancelled()) {
            // The closing boundary has the form "--boundary--" and must be the last thing written
            // to the body.
            stream.write((this.delimiter + this.boundary + this.delimiter + "\r\n")
                    .getBytes());
        } else {
            connection.disconnect();
            throw new CancelCalledException("Event is cancelled by user.");
        }
    }

    private String throwFailureResponse(String uiMessage, String debugMessage) {
        JSONObject failureResponse = new JSONObject();
        try {
            failureResponse.put("status", "failure");
            // The code is always 103. Example: throwFailureResponse(NETWORK_ERROR, "timeout")
            // gives {"status":"failure","code":103,"message":"Please check your network
            // connection.","debugMessage":"timeout"}.
            failureResponse.put("code", 103);
            failureResponse.put("message", uiMessage);
            failureResponse.put("debugMessage", debugMessage);
        } catch (JSONException jsonException) {
            AMLog.e(jsonException);
        }
        return failureResponse.toString();
    }

    private String throwSuccessMessage() {
        JSONObject successResponse = new JSONObject();
        try {
            successResponse.put("status", "success");
            successResponse.put("code", 200);
        } catch (JSONException jsonException) {
            AMLog.e(jsonException);
        }
        return String.valueOf(successResponse);
    }

    private String throwSuccessMessage(String path) {
        JSONObject successResponse = new JSONObject();
        try {
            successResponse.put("status", "success");
            successResponse.put("code", 200);
            successResponse.put("path", path);
            // This is the only builder that sets IsDrive, which makes onPostExecute hand the raw
            // string to requestSuccess.
            successResponse.put("IsDrive", true);
        } catch (JSONException jsonException) {
            AMLog.e(jsonException);
        }
        return String.valueOf(successResponse);
    }

    private Intent getBroadCastIntent(int progress) {
        // Receivers must register for this action. The intent carries the percentage or DISCONNECT
        // under "progress", plus requestFor.
        Intent intent = new Intent("AM_connect_network_broadcast_receiver");
        intent.putExtra("progress", progress);
        intent.putExtra("requestFor", requestFor);
        return intent;
    }

    /**
     * Copies the content at uri into the app's external "temp" files folder under fileName, and
     * returns a success JSON that includes the copied file's path.
     */
    private String driveFileDownload(Uri uri, Context context, String fileName) {
        if (uri != null && context != null) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                inputStream = contentResolver.openInputStream(uri);
                File parentFolder = context.getExternalFilesDir("temp");
                String folderDirPath = parentFolder != null ? parentFolder.getAbsolutePath() : null;
                File folderDirectory = folderDirPath != null ? new File(folderDirPath) : null;
                // If the external files directory is unavailable, the code falls through to the
                // last return.
                if (folderDirectory != null) {
                    if (folderDirectory.exists() || folderDirectory.mkdirs()) {
                        String driveFilePath = folderDirectory.getPath() + File.separator + fileName;

                        outputStream = new FileOutputStream(driveFilePath);

                        byte[] buffer = new byte[1024];
                        int contentSize;
                        try {
                            // The loop stops when a read returns 0 or less. A null inputStream
                            // yields 0, so an empty file is written.
                            while ((contentSize = inputStream != null ? inputStream.read(buffer) : 0) > 0) {
                                outputStream.write(buffer, 0, contentSize);
                            }
                        } catch (Exception e) {
                            AMLog.e("Exception : " + e.getMessage());
                            return throwFailureResponse("File write operation on disk can't be completed.", null);
                        } finally {
                            // Both streams are closed here even when the copy fails, before either
                            // return runs.
                            outputStream.close();
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        }
                        return throwSuccessMessage(driveFilePath);
                    } else {
                        throw new FileNotFoundException("File directory already exist.");
                    }
                }
            } catch (FileNotFoundException e) {
                AMLog.e(e);
                return throwFailureResponse("File not found on drive.", null);
            } catch (IOException e) {
                e.printStackTrace();
                return throwFailureResponse("IOException: can't close file cursor.", null);
            }

        }
        return throwFailureResponse("context or uri is null.", null);
    }
}

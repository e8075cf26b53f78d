package com.norrolio.testamcatlib.network;

import android.content.Context;

import com.norrolio.commonslib.utils.AMLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds and sends one multipart/form-data POST over HttpURLConnection. It blocks, so it must run
 * off the main thread. The connection opens in the constructor; form fields and files are streamed
 * as they are added, and finish() closes the body and reads the reply.
 * <p>
 * The reply is returned as an ApiResponse whose code, status and message come from the envelope
 * ({"status","code","message","data"}). Its data follows the kind of upload (MultipartRequestHandler's
 * mode): a spoken-test upload (form field APIConstants.SVAR_DATA, file parts under
 * APIConstants.SVAR_FILES) hands over the whole reply body as a String, since its callers read
 * code, status and data from it themselves; any other upload hands over the envelope's data (an
 * object or array as its JSON text, null when absent), as ApiCallBacks does for other calls.
 * A body that is not JSON gives code 6001 (or the HTTP status when that is not 200) with the body
 * as data. Socket errors reach the caller as IOException. The context is not needed for sending;
 * callers pass it for the upload's owner.
 */
public class MultipartRequestBuilder {

    private static final String LINE_FEED = "\r\n";
    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static final int READ_TIMEOUT_MS = 120000;

    private final String boundary;
    private final HttpURLConnection httpConn;
    private final String charset;
    private final OutputStream outputStream;
    private final PrintWriter writer;
    /** Set by a spoken-test field or file part: the reply is handed over whole. */
    private boolean wholeReply;

    public MultipartRequestBuilder(String requestURL, String charset, HashMap<String, String> headers,
                                   Context context) throws IOException {
        this.charset = charset;
        boundary = "===" + System.currentTimeMillis() + "===";

        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        httpConn.setReadTimeout(READ_TIMEOUT_MS);
        httpConn.setChunkedStreamingMode(4096);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                httpConn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        outputStream = httpConn.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        wholeReply |= APIConstants.SVAR_DATA.equals(name);
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    /**
     * Streams the file as a part named fieldName. A null file (a path that did not resolve) is
     * skipped.
     */
    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        wholeReply |= APIConstants.SVAR_FILES.equals(fieldName);
        if (uploadFile == null) {
            AMLog.w("Multipart: no file for part " + fieldName);
            return;
        }
        String fileName = uploadFile.getName();
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(contentType).append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.flush();

        try (FileInputStream inputStream = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        }
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the body, sends it and reads the reply.
     */
    public ApiResponse finish() throws IOException {
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        int status = httpConn.getResponseCode();
        InputStream stream = status < HttpURLConnection.HTTP_BAD_REQUEST ? httpConn.getInputStream() : httpConn.getErrorStream();
        String body = stream == null ? "" : readAll(stream);
        httpConn.disconnect();
        AMLog.d("Multipart response (" + status + "): " + body);

        try {
            JSONObject envelope = new JSONObject(body);
            int code = envelope.has("code") ? envelope.optInt("code") : status;
            Object data = envelope.opt("data");
            if (wholeReply) {
                data = body;
            } else if (data != null) {
                data = data == JSONObject.NULL ? null : data.toString();
            }
            return new ApiResponse(envelope.optString("status"), code, data, envelope.optString("message"));
        } catch (JSONException e) {
            AMLog.e(e);
            return new ApiResponse("failure", status == HttpURLConnection.HTTP_OK ? 6001 : status, body,
                    "Response isn't json");
        }
    }

    private String readAll(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString(charset);
        }
    }
}

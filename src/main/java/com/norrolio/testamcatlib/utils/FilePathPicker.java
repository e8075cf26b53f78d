/*
 * Turns a picked Uri into a local filesystem path, or starts a server download that reports a path
 * later through a callback. getPath rejects a null context, a null Uri and API levels below 19,
 * then uploadResume dispatches on the Uri. Document Uris are routed by provider authority
 * (external storage, downloads, Drive, media); other content Uris go either to the Drive branch or
 * to a plain _data query; file Uris yield their own path. The media, download-id and general
 * content branches end in getDataColumn, which checks that the file exists. The Drive branch
 * returns null at once, and startDownload later hands the path to a context implementing one of
 * the two interfaces, while a per-download FilePathPicker instance owns the progress dialog.
 */
package com.norrolio.testamcatlib.utils;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseObject;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.UserToast;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.network.ConnectNetwork;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class FilePathPicker {
    /**
     * Compared case-insensitively with the Uri scheme to select the file branch.
     */
    public static final String FILE = "file";
    private static final String CONTENT = "content";
    private static final String RAW = "raw:";
    private static final String PRIMARY = "primary";
    private static final String COLON = ":";
    /**
     * The string constants from here on are the messages carried by the FileNotFoundException
     * thrown on each failing path, except PROCESSING_MSG, which is the progress dialog text.
     */
    private static final String FILE_NOT_EXISTS = "File not exist in physical memory.";
    private static final String DATA_COL_NULL = "Null path is return from getDataColumn()";
    private static final String OTHER_THAN_FILE = "Selected content is other than file.";
    private static final String NAME_LESS_FILE = "name and size index is less than zero.";
    private static final String FILE_PATH_NULL = "File path is null.";
    /**
     * Base Uri to which a numeric download id is appended to reach the _data column of a download.
     */
    private static final String DOWNLOAD_FOLDER_PATH = "content://downloads/public_downloads";
    private static final String DOWNLOAD_FOLDER_ID_NOT_VALID = "The index id of file in download folder is  not in integer format, Due to this we are unable to generate public url.";
    private static final String UPLOAD_FILE_URI_NOT_RESOLVED = "Upload File uri is not resolved any how.";
    private static final String DRIVE_CURSOR_NULL = "Download uri from drive is not parsable.";
    private static final String URI_NULL = "Uri is null.";
    private static final String CONTEXT_NULL = "Context is null.";
    private static final String KITKAT_PROBLEM = "Unknown problem form device API < 19.";
    private static final String GOOGLE_PIC_URI_PATH_NULL = "Path segment of uri is null. pic selected from google photo app.";
    private static final String PROCESSING_MSG = "We are processing file. Please wait...";
    private static final String NOT_VALID_FILE = "File format selected by user not valid to upload.";

    /**
     * Implemented by the calling Context; startDownload hands it the downloaded path only when
     * isResume is true, and then skips the other callback.
     */
    public interface DriveDownloadComplete {
        void onComplete(String filePath);
    }

    /**
     * Receives the downloaded path when the context is not taking the resume callback; the path is
     * null if the response JSON cannot be parsed or lacks a "path" key.
     */
    public interface GooglePicDownloadCom {
        void onDrivePicDownload(String filePath);
    }

    /**
     * Held per instance, so each download gets its own dialog and closing one does not affect
     * another.
     */
    private ProgressDialog dialog;

    /**
     * Every failure reaches the caller as FileNotFoundException with a message, so one catch
     * covers all cases; a null return means the path will arrive later through a callback.
     */
    public static String getPath(Context context, Uri uri, Boolean isResume,
                                 int hackType) throws FileNotFoundException {
        if (context == null) {
            FileNotFoundException e = new FileNotFoundException(CONTEXT_NULL);
            throw e;
        }

        if (uri == null) {
            FileNotFoundException e = new FileNotFoundException(URI_NULL);
            throw e;
        }

        AMLog.d(" URI SPLIT: AUTHORITY: " + uri.getAuthority() + ", FRAGMENT: "
                + uri.getFragment() + ", PORT: " + uri.getPort() + ", QUERY: " + uri.getQuery()
                + ", SCHEME: " + uri.getScheme()
                + ", HOST: " + uri.getHost() + ", SEGMENTS: " + uri.getPathSegments().toString());

        // DocumentsContract exists only from API 19, so this check must come before any
        // document-Uri handling.
        boolean notSupported = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
        if (notSupported) {
            FileNotFoundException e = new FileNotFoundException(KITKAT_PROBLEM);
            throw e;
        }

        return uploadResume(context, uri, hackType);
    }

    private static String uploadResume(Context context, Uri uri, int hackType)
            throws FileNotFoundException {

        String data = null;

        // Document Uris also use the content scheme, so they must be tested first; otherwise they
        // would all fall into the plain _data query below.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // DocumentProvider
            if (isExternalStorageDocument(uri)) {
                // ExternalStorageProvider
                data = getPathDocumentFolder(uri);
            } else if (isDownloadsDocument(uri)) {
                // DownloadsProvider
                data = getPathDownloadFolder(context, uri, hackType);
            } else if (isGoogleDriveFile(uri)) {
                // Returns null; the real path comes later through the download callback.
                data = getPathGoogleDrive(uri, context, hackType);
            } else if (isMediaDocument(uri)) {
                // MediaProvider
                data = handleMediaPic(context, uri);
            } else {
                // Google Photos Uris fall through to here; getGooglePic is not reached from this
                // dispatch.
                FileNotFoundException e = new FileNotFoundException(UPLOAD_FILE_URI_NOT_RESOLVED
                        + " | Where URI is : " + uri.toString());
                throw e;
            }
        } else if (CONTENT.equalsIgnoreCase(uri.getScheme())) {
            // The legacy Drive authority is a non-document content Uri that is still downloaded
            // rather than queried.
            if (isGoogleDriveApp(uri)) {
                data = getPathGoogleDrive(uri, context, hackType);
            } else {
                data = getPathGeneralContent(context, uri, hackType);
            }

        } else if (FILE.equalsIgnoreCase(uri.getScheme())) {
            // The path is taken as is, without querying any provider or checking that the file
            // exists.
            data = getPathFileExt(context, uri, hackType);
        } else {
            FileNotFoundException e = new FileNotFoundException(UPLOAD_FILE_URI_NOT_RESOLVED
                    + " | Where URI is : " + uri.toString());
            throw e;
        }
        return data;
    }

    private static String handleMediaPic(Context context, Uri uri) throws FileNotFoundException {
        // The document id has the form type:id, e.g. "image:42" gives type "image" and id "42",
        // queried below as _id = 42 against the external images table.
        String wholeID = DocumentsContract.getDocumentId(uri);

        // Split at colon: media type first, id second
        String[] split = wholeID.split(COLON);
        String type = split[0];

        Uri contentUri;
        switch (type) {
            case "audio":
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case "image":
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case "video":
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                contentUri = null;
                break;
        }

        // where id is equal to
        String sel = MediaStore.Images.Media._ID + "=?";

        String selectedImage = getDataColumn(context, contentUri,
                sel, new String[]{split[1]});
        return selectedImage;
    }

    private static String getPathFileExt(Context context, Uri uri, int hackType)
            throws FileNotFoundException {

        String path = uri.getPath();// we will not validate extension here. It
        // will be check at activity level.

        if (TextUtils.isEmpty(path)) {
            FileNotFoundException e = new FileNotFoundException(FILE_PATH_NULL);
            throw e;
        }

        return path;
    }

    private static String getPathGeneralContent(Context context, Uri uri, int hackType)
            throws FileNotFoundException {
        // No selection is given, so the _data value of the Uri's first row is used; a null from
        // getDataColumn (no row or no column) is turned into an exception here.
        String path = getDataColumn(context, uri, null, null);
        if (TextUtils.isEmpty(path)) {
            FileNotFoundException e = new FileNotFoundException(DATA_COL_NULL);
            throw e;
        }

        return path;
    }

    private static String getPathDownloadFolder(Context context, Uri uri, int hackType)
            throws FileNotFoundException {
        try {
            String id;
            id = DocumentsContract.getDocumentId(uri);

            // A raw id carries a filesystem path, e.g. a Uri path
            // "/document/raw:/storage/emulated/0/Download/a.pdf" split on "raw:" gives
            // "/storage/emulated/0/Download/a.pdf", which is returned if that file exists.
            if (id.startsWith(RAW)) {
                String[] split = uri.getPath().split(RAW);
                File file = new File(split[1]);
                if (file.exists()) {
                    return split[1];
                } else {
                    UserToast.show(context, CommonUtils.findString("file_not_exists", R.string.file_not_exists) + split[1]);
                    FileNotFoundException e = new FileNotFoundException(FILE_NOT_EXISTS);
                    throw e;
                }
            } else {
                Long ids = Long.valueOf(id);
                uri = ContentUris.withAppendedId(
                        Uri.parse(DOWNLOAD_FOLDER_PATH), ids);

                return getPathGeneralContent(context, uri, hackType);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Reports a non-numeric download id through the same exception type as every other
            // failure.
            FileNotFoundException ex = new FileNotFoundException(DOWNLOAD_FOLDER_ID_NOT_VALID);
            throw ex;
        }
    }

    /**
     * The document id has the form storage:relativePath, e.g. "primary:Download/cv.pdf" maps to
     * the external storage directory plus "/Download/cv.pdf", and "ABCD-1234:cv.pdf" maps to
     * "/storage/ABCD-1234/cv.pdf"; unlike getDataColumn, the file's existence is not checked.
     */
    private static String getPathDocumentFolder(Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        String[] sp = docId.split(COLON);
        String storageId = sp[0];

        String path = null;
        if (PRIMARY.equalsIgnoreCase(storageId)) {
            path = Environment.getExternalStorageDirectory() + "/" + sp[1];
        } else {
            path = "/storage/" + storageId + "/" + sp[1];
        }

        return path;
    }

    /**
     * Queries only the _data column and reads the first row. Returns null when the cursor is null
     * or empty or lacks the column; throws when the value is empty, or when it names a missing
     * file (after a toast showing the path). A provider IllegalArgumentException is rethrown as
     * FileNotFoundException.
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) throws FileNotFoundException {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndex(column);
                if (index != -1) {
                    String path = cursor.getString(index);
                    if (TextUtils.isEmpty(path)) {
                        FileNotFoundException e = new FileNotFoundException(DATA_COL_NULL);
                        throw e;
                    } else {
                        File file = new File(path);
                        if (file.exists()) {
                            return path;
                        } else {
                            UserToast.show(context, CommonUtils.findString("file_not_exists",
                                    R.string.file_not_exists) + path);

                            FileNotFoundException ex = new FileNotFoundException(FILE_NOT_EXISTS);
                            throw ex;
                        }
                    }
                }
            }
            return null;
        } catch (final IllegalArgumentException ex) {
            AMLog.e(ex);
            FileNotFoundException e = new FileNotFoundException(OTHER_THAN_FILE
                    + " : " + ex);
            throw e;
        } finally {
            // Runs on every exit, including the throws above, so the cursor is closed in each
            // case.
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * This and the following predicates compare the authority exactly and case-sensitively; a null
     * authority gives false.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isGoogleDriveApp(Uri uri) {
        return "com.google.android.apps.docs.storage.legacy".equals(uri.getAuthority());
    }

    private static boolean isGoogleDriveFile(Uri uri) {
        return "com.google.android.apps.docs.storage".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isGooglePhotosAppUri(Uri uri) {
        return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
    }

    /**
     * Reads the display name from the provider's first row and starts a download only for a .pdf,
     * .doc or .docx name; in every case the method returns null, so the path comes only through
     * DriveDownloadComplete or GooglePicDownloadCom.
     */
    private static String getPathGoogleDrive(Uri uri, Context context, int hackType) throws FileNotFoundException {

        if (uri != null && context != null) {
            Cursor returnCursor =
                    context.getContentResolver().query(uri, null, null, null, null);
            if (returnCursor == null) {
                throw new FileNotFoundException(DRIVE_CURSOR_NULL);
            }
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            if (nameIndex >= 0 || sizeIndex >= 0) {
                returnCursor.moveToFirst();

                String name = (returnCursor.getString(nameIndex));
                returnCursor.close();

                // Names with other extensions return null with no download and no message to the
                // user.
                if (checkOtherFileType(name)) {
                    startDownload(uri, context, name, true);
                }
            } else {
                throw new FileNotFoundException(NAME_LESS_FILE);
            }
        }

        return null;
    }

    /**
     * Mirrors getPathGoogleDrive but accepts image names and passes isResume false, so any result
     * goes to GooglePicDownloadCom.
     */
    private static String getGooglePic(Uri uri, Context context) throws FileNotFoundException {

        if (uri != null && context != null) {
            Cursor returnCursor =
                    context.getContentResolver().query(uri, null, null, null, null);
            if (returnCursor == null) {
                throw new FileNotFoundException(DRIVE_CURSOR_NULL);
            }
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            if (nameIndex >= 0 || sizeIndex >= 0) {
                returnCursor.moveToFirst();

                String name = (returnCursor.getString(nameIndex));
                returnCursor.close();

                if (checkPicType(name)) {
                    startDownload(uri, context, name, false);
                }
            } else {
                throw new FileNotFoundException(NAME_LESS_FILE);
            }
        }

        return null;
    }


    /**
     * Sends the Uri string and display name in a Bundle to ConnectNetwork and shows a
     * non-cancellable dialog, which either callback then closes.
     */
    private static void startDownload(final Uri uri, final Context context, String name,
                                      final boolean isResume) {

        // A fresh instance, so this download's dialog field is not shared with any other.
        final FilePathPicker picker = new FilePathPicker();
        picker.showProgressDialog(context, PROCESSING_MSG);
        Bundle bundle = new Bundle();
        bundle.putString("url", uri.toString());
        bundle.putInt("requestFor", 955);
        bundle.putString("name", name);
        new ConnectNetwork(context, new RequestComplete() {
            @Override
            public void requestSuccess(ResponseObject resultObj) {
                picker.closeProgressBar();
                String path = null;
                try {

                    AMLog.d("Response: " + resultObj.getData().toString());
                    JSONObject object = new JSONObject(resultObj.getData().toString());
                    path = object.getString("path");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With isResume false, or a context that lacks this interface, control falls
                // through to the picture callback; a context implementing neither gets no result.
                if (context instanceof DriveDownloadComplete && isResume) {
                    ((DriveDownloadComplete) context).onComplete(path);
                    return;
                }

                if (context instanceof GooglePicDownloadCom) {
                    ((GooglePicDownloadCom) context).onDrivePicDownload(path);
                }

            }

            @Override
            public void requestFailed(ResponseObject resultObj) {
                picker.closeProgressBar();
                // A failed request only shows a toast, and no callback is made.
                UserToast.show(context, CommonUtils.findString
                        ("job_unknown_problem_error",
                                R.string.job_unknown_problem_error));
            }
        }).execute(bundle);
    }

    /**
     * Matches .pdf, .docx or .doc case-insensitively, e.g. "CV.PDF" becomes "cv.pdf" and passes;
     * null or empty gives false.
     */
    private static Boolean checkNewResumeFileType(String data) {

        if (!Utility.isNullOrEmpty(data)) {
            String rightData = data.toLowerCase();
            if (data.isEmpty()) {
                return false;
            }
            if (rightData.endsWith(".pdf") || rightData.endsWith(".docx") || rightData.endsWith(".doc")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches .jpg, .jpeg or .png case-insensitively; null or empty gives false.
     */
    private static Boolean checkPicType(String data) {

        if (!Utility.isNullOrEmpty(data)) {
            String rightData = data.toLowerCase();
            if (data.isEmpty()) {
                return false;
            }
            return rightData.endsWith(".jpg") ||
                    rightData.endsWith(".jpeg") || rightData.endsWith(".png");
        }
        return false;
    }

    /**
     * Same extension set as checkNewResumeFileType; this is the check the Drive path uses.
     */
    private static Boolean checkOtherFileType(String data) {

        if (!Utility.isNullOrEmpty(data)) {
            String rightData = data.toLowerCase();

            return rightData.endsWith(".pdf") || rightData.endsWith(".doc") || rightData.endsWith(".docx");
        } else {
            return false;
        }
    }


    /**
     * Dismisses and clears the dialog only if it is currently showing.
     */
    private void closeProgressBar() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /**
     * Does nothing if this instance already has a dialog; the dialog cannot be cancelled with back
     * or by an outside touch, so only closeProgressBar removes it.
     */
    private void showProgressDialog(Context activity, String message) {
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(message);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}

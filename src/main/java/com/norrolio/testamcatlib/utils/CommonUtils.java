package com.norrolio.testamcatlib.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PersistableBundle;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.Size;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.application.TestAmcatLibApp;
import com.norrolio.testamcatlib.database.AudioFileDatabaseHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.DownLoadStatus;
import com.norrolio.testamcatlib.model.AnimDownloadHandler;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.ConfigEntity;
import com.norrolio.testamcatlib.model.Logging;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.ProctoringDetail;
import com.norrolio.testamcatlib.model.RegistrationForm;
import com.norrolio.testamcatlib.model.SJTAnimationQuestion;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.FileRequestParams;
import com.norrolio.testamcatlib.service.LoggingEventService;
import com.norrolio.testamcatlib.service.jobs.LoggingEventJobService;
import com.norrolio.testamcatlib.service.jobs.manager.JobIdManger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * CommonUtils class  contains common functions
 */
public class CommonUtils {


    private static final String KEY_PERMISSIONS = "PERMISSIONS_KEY";
    private static final String KEY_VIDEO_CAPTURE = "KEY_VIDEO_CAPTURE";
    private static HashMap<Object, Long> timeKeep;
    private static long lastTime = -1;
    public static final String replaceCharacter = "@";

    /**
     * This method checks whether file exist or not
     *
     * @param filePath file path
     * @return File
     */
    public static File getFile(String filePath) {
        if (filePath == null) return null;
        File file = new File(filePath);
        AMLog.d("File Path fetched : " + file);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    /**
     * This method makes string free from special character
     *
     * @param str any string
     * @return string free from special characters
     */
    public static String removeSpecialCharacter(String str) {
        // Only ASCII letters, digits, '/', '.' and ':' are kept, so "a b-c.txt" becomes "abc.txt".
        return str.replaceAll("[^a-zA-Z0-9/.:]", "");
    }

    /**
     * This method return string from asset folder
     *
     * @param context   application context
     * @param assetName asset name
     * @return string from asset folder
     */
    public static String loadAssetTextAsString(Context context, String assetName) {
        BufferedReader in = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream is = context.getAssets().open(assetName);
            in = new BufferedReader(new InputStreamReader(is));

            String str;
            boolean isFirst = true;
            // Lines are joined with '\n' and no trailing newline is added. null is returned if the
            // asset cannot be read.
            while ((str = in.readLine()) != null) {
                if (isFirst)
                    isFirst = false;
                else
                    buf.append('\n');
                buf.append(str);
            }
            return buf.toString();
        } catch (IOException e) {
            AMLog.e("Error opening asset ");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    AMLog.e("Error closing asset ");
                }
            }
        }

        return null;
    }

    /**
     * This method converts string into integer
     *
     * @param value        value to be converted
     * @param defaultValue if conversation fails this value will be used
     * @return value in integer
     */
    public static int parseIntFromString(String value, int defaultValue) {
        int temp = defaultValue;
        try {
            // The literal text "null" is treated as a missing value and yields the default.
            if (value != null && !value.isEmpty() && !value.equals("null"))
                temp = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            AMLog.e(e);
        }
        return temp;
    }

    /**
     * This method can be used to convert comm separated string to ArrayList
     *
     * @param token value to be split
     * @return ArrayList<Integer>
     */
    public static ArrayList<Integer> getIntArrayListFromString(String token, String delim) {

        ArrayList<Integer> temp = null;
        if (token != null && !token.isEmpty()) {
            temp = new ArrayList<Integer>();

            token = token.trim();
            // The delimiter is a regular expression, so characters such as "|" or "." must be
            // escaped by the caller.
            String[] temString = token.split(delim);
            for (String st : temString)
                temp.add(CommonUtils.parseIntFromString(st, -1));
        }
        return temp;
    }

    /**
     * This method converts the comma separated string to String array
     *
     * @param token value to be split
     * @return String array
     */
    public static ArrayList<String> getStringArrayListFromString(String token, String delim) {
        ArrayList<String> temp = null;
        if (token != null && !token.isEmpty()) {
            temp = new ArrayList<String>();
            token = token.trim();
            // Each item is trimmed, so "a, b" gives ["a", "b"].
            for (String st : Arrays.asList(token.split(delim)))
                temp.add(st.trim());
        }
        return temp;
    }

    /**
     * This method makes an string by concatenating the list items
     *
     * @param list items to be concatenated
     * @return string
     */
    public static String convertArrayListToString(ArrayList<String> list) {

        // Null or empty lists return null, not an empty string.
        if (list == null || list.size() <= 0) {
            AMLog.w("Either the ArrayList is Null or its size is zero");
            return null;
        }

        StringBuilder strList = new StringBuilder();
        for (int i = 0; i < list.size(); i++)
            strList.append(list.get(i)).append(i == list.size() - 1 ? "" : ",");

        return strList.toString().trim();
    }

    /**
     * This method makes an string by concatenating the list items
     *
     * @param list items to be concatenated
     * @return string
     */
    public static String convertSizeArrayListToString(ArrayList<Size> list) {

        if (list == null || list.size() <= 0) {
            AMLog.w("Either the ArrayList is Null or its size is zero");
            return null;
        }

        StringBuilder strList = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            final Size size = list.get(i);
            // Each size is written as width x height, for example "640x480,1280x720", with no
            // comma after the last item.
            strList.append(size.getWidth()).append("x").append(size.getHeight()).append(i == list.size() - 1 ? "" : ",");
        }

        return strList.toString().trim();
    }

    /**
     * This method concatenates the string list items with the delimiter
     *
     * @param list     string items to be concatenated
     * @param delim    delimiter that will separate each concatenated item
     * @return concatenated Strings with delimiter
     */
    public static String convertArrayListToString(ArrayList<String> list, String delim) {

        if (list == null || list.size() <= 0) {
            AMLog.w("Either the ArrayList is Null or its size is zero");
            return null;
        }

        StringBuilder strList = new StringBuilder();
        for (int i = 0; i < list.size(); i++)
            strList.append(list.get(i)).append(i == list.size() - 1 ? "" : delim);

        return strList.toString().trim();
    }

    /**
     * This method accepts an array list of integers and returns comma separated string
     *
     * @param list list of items
     * @return string
     */
    public static String convertArrayIntListToString(ArrayList<Integer> list) {

        if (list == null || list.size() <= 0) {
            AMLog.w("Either the ArrayList is Null or its size is zero");
            return null;
        }

        StringBuilder strList = new StringBuilder();
        for (int i = 0; i < list.size(); i++)
            strList.append(list.get(i).intValue()).append(i == list.size() - 1 ? "" : ",");

        return strList.toString().trim();
    }


    /**
     * This method convert Bitmap to base64 imageString
     *
     * @param bitmap        Bitmap to be saved
     * @param compressType  Image header Type
     * @return base64 imageString
     */

    public static String convertBitmapToBase64(Bitmap bitmap, Bitmap.CompressFormat compressType) {
        if (bitmap == null) return "";
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // The image is compressed at quality 100. The data-URI prefix is added only for JPEG and
        // PNG, so other formats return bare Base64.
        bitmap.compress(compressType, 100, byteArrayBitmapStream);
        byte[] bytes = byteArrayBitmapStream.toByteArray();

        String base64Value = "";
        if (Bitmap.CompressFormat.JPEG.equals(compressType)) {
            base64Value = "data:image/jpeg;base64,";
        } else if (Bitmap.CompressFormat.PNG.equals(compressType)) {
            base64Value = "data:image/png;base64,";
        }

        // Base64.DEFAULT inserts line breaks into the encoded text, unlike the NO_WRAP flag used
        // in convertStringToBase64.
        base64Value += Base64.encodeToString(bytes, Base64.DEFAULT);

        AMLog.d(base64Value);
        return base64Value;
    }

    /**
     * This method converts byte array to base64 string
     *
     * @param bytes       input bytes(image) to convert
     * @param compressType image compress type
     * @return base64 image string
     * @throws NullPointerException the null pointer exception
     */
    public static String convertBitmapToBase64(byte[] bytes, Bitmap.CompressFormat compressType)
            throws NullPointerException {
        String base64Value = "";
        // A null compressType throws NullPointerException here, as declared.
        if (compressType.equals(Bitmap.CompressFormat.JPEG)) {
            base64Value = "data:image/jpeg;base64,";
        } else if (compressType.equals(Bitmap.CompressFormat.PNG)) {
            base64Value = "data:image/png;base64,";
        }

        base64Value += Base64.encodeToString(bytes, Base64.DEFAULT);

        AMLog.d(base64Value);
        return base64Value;
    }


    /**
     * This method Convert String to base64 encoded String
     *
     * @param inputStr the input str
     * @return the base 64 encoded String
     * @throws UnsupportedEncodingException
     * @throws NullPointerException
     */
    public static String convertStringToBase64(String inputStr) throws UnsupportedEncodingException,NullPointerException {
        inputStr = Base64.encodeToString(inputStr.getBytes("UTF-8"), Base64.NO_WRAP);
        return inputStr;
    }

    /**
     * This method reads the entire file matching the parameter.
     *
     * @param tableName table name
     * @return query to select all
     */
    public static String allSelectQuery(String tableName) {

        return "select *" + " from " + tableName;
    }

    /**
     * This method is used to creates Instructions like paragraph, dot separated instructions
     *
     * @param instList arrayList of instruction
     * @param isDotted boolean flag
     * @return Instructions set as per flag
     */
    public static StringBuilder buildStringInstructions(ArrayList<String> instList, boolean isDotted) {

        StringBuilder list = new StringBuilder();

        for (int i = 0; i < instList.size(); i++) {
            // Items are separated by two HTML line breaks, and each is prefixed with a bullet
            // entity when isDotted is set.
            if (i != 0 && i < instList.size()) {
                list.append("<br>");
                list.append("<br>");
            }
            if (isDotted) {
                list.append("&#8226;");
                list.append("  ");
            }
            list.append(instList.get(i));
        }
        return list;
    }

    /**
     * This method retrieves value from cache dir using filePath
     *
     * @param filePath filePath of the file stored
     * @return File
     */
    public static File getFileByPath(String filePath) {
        File fileToReturn = null;
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists())
                fileToReturn = file;
        }
        return fileToReturn;
    }


    /**
     * This method splits the form questions options from the whole string
     *
     * @param input        string that has to be split
     * @param delimeter    delimeter which has to be used
     * @param questionType question type (mcq or selectBox)
     * @return linkedHashMap
     */
    public static MyLinkedHashMap<String, String> getKeyValMapFromSplit(String input, String delimeter, String questionType) {

        if (input == null || delimeter == null || questionType == null) return null;

        // The delimiter is a regular expression. Each item is expected as "key|value"; parts after
        // the second are ignored.
        ArrayList<String> fieldListSplitter = new ArrayList<String>(Arrays.asList(input.split(delimeter)));

        MyLinkedHashMap<String, String> linkedHashMap = new MyLinkedHashMap<String, String>();


        for (int i = 0; i < fieldListSplitter.size(); i++) {
            AMLog.d("values to be split : " + fieldListSplitter.get(i));
            String[] optionOrderSplit = fieldListSplitter.get(i).split("\\|");
            try {
                String key = optionOrderSplit[0].trim();
                String value = optionOrderSplit[1].trim();

                linkedHashMap.put(key, value);
            } catch (ArrayIndexOutOfBoundsException ae) {
                AMLog.e(ae);
            }
        }

        return linkedHashMap;
    }

    /**
     * This method splits the form questions options from the whole string
     *
     * @param input     string that has to be split
     * @param delimeter delimeter which has to be used
     * @return linkedHashMap
     */
    public static MyLinkedHashMap<String, String> getKeyValMapFromSplit(String input, String delimeter, String questionType, RegistrationForm mForm) {

        if (input == null || delimeter == null || questionType == null) return null;

        ArrayList<String> fieldListSplitter = new ArrayList<String>(Arrays.asList(input.split(delimeter)));

        MyLinkedHashMap<String, String> linkedHashMap = new MyLinkedHashMap<String, String>();
        // The "-1" placeholder entry is put before any parsed option, so it comes first when
        // insertion order is kept. mForm must be non-null here.
        linkedHashMap.put("-1", "Select " + mForm.getLabel());

        for (int i = 0; i < fieldListSplitter.size(); i++) {
            AMLog.d("values to be split : " + fieldListSplitter.get(i));
            String[] optionOrderSplit = fieldListSplitter.get(i).split("\\|");
            try {
                String key = optionOrderSplit[0].trim();
                String value = optionOrderSplit[1].trim();

                linkedHashMap.put(key, value);
            } catch (ArrayIndexOutOfBoundsException ae) {
                AMLog.e(ae);
            }
        }

        return linkedHashMap;
    }


    /**
     * This method checks for a key value based on the value
     *
     * @param map   contains map
     * @param value value to be searched
     * @return key for the value present in map otherwise returns an empty String
     */
    public static String getKeyFromValueHashMap(MyLinkedHashMap<String, String> map, String value) {

        // An empty string means not found, and it is also returned for null input. Map values must
        // be non-null, or equals() throws.
        if (map == null || value == null) return "";

        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            if (entry.getValue().equals(value)) {
                return key;
            }
        }

        return "";
    }

    /**
     * This method checks whether editable string is forming a valid email
     *
     * @param target the target
     * @return whether editable string is forming a valid email
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * This method returns the drawable for the given resource id
     *
     * @param context    application context
     * @param resourceId resource directory to look for images
     * @return drawable
     */
    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Context context, int resourceId) {

        Drawable drawable;

        // Context.getDrawable exists only from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(resourceId);
        } else {
            drawable = context.getResources().getDrawable(resourceId);
        }
        return drawable;
    }


    /**
     * This method returns color for giving resourceId
     *
     * @param resources  contain reference to your application's resource
     * @param resourceId resource directory to look for images
     * @return color
     */
    @SuppressWarnings("deprecation")
    public static
    @ColorInt
    int getColor(Resources resources, int resourceId) {

        int color;

        // The two-argument getColor exists only from API 23 (M). M itself also takes the
        // deprecated single-argument call.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            color = resources.getColor(resourceId);
        } else {
            color = resources.getColor(resourceId, null);
        }
        return color;
    }

    /**
     * This method unpacks the zip file at the given path next to it
     *
     * @param path path of the zip file
     * @return the base path of the extracted files, or an empty string on failure
     */
    @SuppressWarnings("deprecation")
    public static String unpackZip(Context context, String path) {

        // A missing zip returns "" and nothing is extracted, the same value the method returns on
        // an IOException.
        File f = new File(path);
        if (!f.exists())
            return "";

        InputStream is;
        ZipInputStream zis;
        String folderToExtract = "/unzip/";
        String fs = null;
        String parentDir = null;

        try {
            parentDir = f.getParentFile().getAbsolutePath();
            String filename;
            fs = parentDir + folderToExtract;
            AMLog.d("base path : " + fs);
            is = new FileInputStream(path);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            File file;
            FileOutputStream fout;

            // Entries are written in archive order. A file entry whose directory has no earlier
            // directory entry of its own would fail to open, because only directory entries create
            // folders.
            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();

                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    // The containment check uses the zip's parent directory as the base, while
                    // files are written under fs, so entry "img/a.png" resolves to parent +
                    // "/unzip/img/a.png".
                    file = resolveZipEntryFile(parentDir, fs + filename);
                    file.mkdirs();
                    continue;
                }

                // Any entry that resolves outside the parent directory throws an IOException here.
                // That aborts the whole extraction and makes the method return "".
                fout = new FileOutputStream(resolveZipEntryFile(parentDir, fs + filename));

                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }

                fout.close();
                zis.closeEntry();
            }

            zis.close();

        } catch (IOException e) {
            AMLog.e("Exception while unzip folder : " + e);
            return "";
        }
        return fs;
    }

    /**
     * This method used to unpack the ZIP file given
     *
     * @param downLoadHandler the down load handler
     * @return the name of the last extracted entry
     */
    public static synchronized String unpackZipSJT(Context context, AnimDownloadHandler downLoadHandler) {

        File file = new File(downLoadHandler.getSavedPath());
        if (!file.exists())
            return "";

        InputStream inputStream;
        ZipInputStream zipInputStream;
        String filename = null;
        String parentDir;
        FileOutputStream fileOutputStream = null;
        ZipEntry zipEntry;

        try {
            parentDir = downLoadHandler.getSavedPath();
            // This strips everything from the last "." onwards to build the folder name, so
            // "/d/anim.zip" becomes "/d/anim". String.replace removes every occurrence of that
            // suffix, not just the final one.
            parentDir = parentDir.replace(parentDir.substring(parentDir.lastIndexOf(".")), "");
            inputStream = new FileInputStream(downLoadHandler.getSavedPath());
            zipInputStream = new ZipInputStream(inputStream);

            byte[] buffer = new byte[2048];
            int count;

            File mDyDirectory = new File(parentDir);
            if (!mDyDirectory.isDirectory())
                mDyDirectory.mkdir();
            String mainFileName = null;
            int counter = 0;

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                filename = zipEntry.getName();

                // The first entry name is recorded only to detect an empty archive. The value
                // actually returned is the last entry's name.
                if (counter == 0) {
                    counter = 1;
                    mainFileName = filename;
                }
                // Entries are checked against the folder derived from the saved path. Only that
                // one folder is created, so nested entry paths need their parent directories to
                // already exist.
                fileOutputStream = new FileOutputStream(resolveZipEntryFile(parentDir, parentDir + "/" + filename));

                while ((count = zipInputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, count);
                }

                fileOutputStream.close();
                zipInputStream.closeEntry();
            }

            zipInputStream.close();

            if (mainFileName == null)
                return null;

        } catch (IOException e) {
            AMLog.e("Exception while unzip folder : " + e);
            return "";
        }
        return filename;
    }

    /**
     * Resolves the output file of a zip entry and makes sure it lies inside the base directory
     *
     * @param baseDir    directory the entries are extracted into
     * @param targetPath output path built from the entry name
     * @return the output file
     * @throws IOException if the output file lies outside the base directory
     */
    private static File resolveZipEntryFile(String baseDir, String targetPath) throws IOException {
        // Both paths are made canonical, so ".." segments and symbolic links are resolved before
        // the check. The separator is appended so that a sibling whose name only starts with the
        // base name is rejected: with base "/a/b", "/a/b/x" passes but "/a/bc/x" throws.
        String basePath = new File(baseDir).getCanonicalPath();
        File target = new File(targetPath).getCanonicalFile();
        // The base directory itself is rejected too, because a target equal to the base has no
        // trailing separator.
        if (!target.getPath().startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry outside target directory: " + targetPath);
        }
        return target;
    }

    /**
     * This method formats the decimal value with two decimal places
     *
     * @param decimalValue the decimal value
     * @return the decimal value
     */
    public static String useDecimalFormatForFourDigit(double decimalValue) {

        // The default locale decides the decimal separator, so 3.14159 may give "3.14" or "3,14".
        return String.format(Locale.getDefault(), "%.2f", decimalValue);
    }

    /**
     * This method is used to delete the audio files once they are of not use
     *
     * @param context
     * @param audioFileId
     */
    public static boolean deleteAudioFile(Context context, String audioFileId) {

        File audioFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), audioFileId);
        if (audioFile.exists()) {
            audioFile.delete();
            // The database status is updated only when the file existed and deletion was
            // attempted. The result of delete() is not checked.
            AudioFileDatabaseHelper.updateAudioFileStatus(context, audioFileId, new DownLoadStatus(5));
            return true;
        } else {
            AMLog.d("File not found");
            return false;
        }
    }

    /**
     * This method returns the size of the file in KB
     *
     * @param context
     * @param audioFilePath
     */
    public static long getFileSize(Context context, String audioFilePath) {

        long fileSize;
        File audioFile = new File(audioFilePath);
        if (audioFile.exists()) {
            long fileSizeInBytes = audioFile.length();
            // Integer division truncates, so 1500 bytes reports 1 KB and files under 1024 bytes
            // report 0. A missing file also returns 0.
            long fileSizeInKB = fileSizeInBytes / 1024;
            fileSize = Long.parseLong(String.valueOf(fileSizeInKB));
            return fileSize;
        }
        return 0;
    }

    /**
     * This method is used to get to fetch time of audio of audio
     *
     * @param audioFilePath the audio file path
     * @return the audio time in seconds
     */
    public static long getAudioTimeInSeconds(Context context, String audioFilePath) {
        Uri uri = Uri.parse(audioFilePath);
        if (uri == null || context == null) {
            return 0;
        }
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(context, uri);
        String duration = metaRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (duration == null) {
            return 0;
        }
        long audioMillis = Long.parseLong(duration);
        if (audioMillis > 0) {
            // This truncates to whole seconds, so 2999 ms gives 2. A missing duration gives 0.
            return audioMillis / 1000;
        } else {
            return audioMillis;
        }
    }

    /**
     * This method is used to export database
     *
     * @param packageName  the package name
     * @param databaseName the database name
     * @param exportName   the export name
     */
    public static void exportDatabase(String packageName, String databaseName, String exportName) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            if (sd.canWrite()) {

                String currentDBPath = "//data//" + packageName + "//databases//" + databaseName;
                String backupDBPath = exportName + ".db";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    // The database file is copied byte for byte with channel transfer. Nothing is
                    // done when storage is not writable or the source is missing.
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                } else {
                    AMLog.e("Database doesn't exist");
                }
            } else {
                AMLog.e("Can't write Database");
            }
        } catch (Exception e) {
            AMLog.e(e);
        }
    }

    /**
     * This method is used to calculate the difference of system time and given time
     *
     * @param startTime start time
     * @param finalTime end time
     * @return difference in seconds
     */
    public static long getTimeInSeconds(long startTime, long finalTime) {
        // The absolute value makes the argument order irrelevant. 2500 ms gives 2, with the
        // fraction truncated.
        return Math.abs(startTime - finalTime) / 1000;
    }

    /**
     * This method is used to convert list to json
     *
     * @param list the list to be converted
     * @return the converted json string
     */
    public static String convertListToJson(@NonNull ArrayList<? extends Object> list) {

        String arrayJson = new Gson().toJson(list);
        AMLog.d("jsonArray : " + arrayJson);

        return arrayJson;
    }

    /**
     * Soft Keyboard hide method
     *
     * @param act
     */
    public static void hideSoftKeyboard(Activity act) {
        if (act.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * This Method is used to know whether the service is running
     *
     * @param context
     * @param serviceClass
     * @return
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so none are cut off before the class
        // name is compared.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                AMLog.d(serviceClass.getSimpleName() + " service RUNNING");
                return true;
            }
        }
        AMLog.d(serviceClass.getSimpleName() + " service NOT RUNNING");
        return false;
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
               Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static void writeToFile(Context context, String data, boolean generateLogs) {
        if (generateLogs && isExternalStorageWritable()) {
            try {
                File logDirectoryPath = context.getExternalFilesDir("amcatTestLogs");
                if (logDirectoryPath != null && logDirectoryPath.canWrite()) {
                    File logFile = new File(logDirectoryPath, "AmcatTestApiLogs.txt");
                    AMLog.d("Logged FilePath : " + logFile.getAbsolutePath());
                    // The file is opened in append mode, so each call adds to the existing log.
                    FileOutputStream fOut = new FileOutputStream(logFile, true);
                    OutputStreamWriter myOutWriter =
                            new OutputStreamWriter(fOut);
                    myOutWriter.write(data);

                    myOutWriter.close();
                    AMLog.d("logFile.exists() : " + logFile.exists());
                }

            } catch (IOException ioe) {
                Log.e("Exception", "File write failed: " + ioe.toString());
            }
        }
    }

    /**
     * for saving question
     *
     * @param str
     * @return the string
     */
    public static String unEscapeString(String str) {
        if (str == null) return "";

        StringBuilder dB = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            // Control characters and single quotes become backslash escapes, so it's<newline>
            // becomes it\'s\n. Double quotes and backslashes are left unchanged.
            switch (str.charAt(i)) {
                case '\n':
                    dB.append("\\n");
                    break;
                case '\t':
                    dB.append("\\t");
                    break;
                case '\r':
                    dB.append("\\r");
                    break;
                case '\b':
                    dB.append("\\b");
                    break;
                case '\'':
                    dB.append("\\\'");
                    break;
                default:
                    dB.append(str.charAt(i));
                    break;
            }
        }

        return dB.toString();
    }

    /**
     * This method is used to make download url for sjt
     *
     * @param langCode
     * @return the string
     */
    public static String makeAnimationZippedUrl(String amcatId, String moduleId, String
            langCode) {
        StringBuilder zippedUrl = new StringBuilder();
        zippedUrl.append("http://animation-host.example/api/v1/animation/download-test-data?");
        // The ids and language code are appended exactly as given.
        zippedUrl.append("amcatId").append("=").append(amcatId).append("&");
        zippedUrl.append("moduleId").append("=").append(moduleId).append("&");
        zippedUrl.append("lang").append("=").append(langCode);

        AMLog.d("Final zipped url : " + zippedUrl);
        return String.valueOf(zippedUrl);
    }

    /*this method is used to copy a file to external storage.*/
    public static void copyFileToExternalStorage(File dataobject, String copiedFileName, String
            extension) {
        try {
            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {

                String backupDBPath = copiedFileName + "." + extension;
                File backupDB = new File(sd, backupDBPath);

                if (dataobject.exists()) {
                    FileChannel src = new FileInputStream(dataobject).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                } else {
                    AMLog.e("sourceFile doesn't exist : " + dataobject.getAbsolutePath());
                }
            } else {
                AMLog.e("Can't write Database");
            }
        } catch (Exception e) {
            AMLog.e(e);
        }
    }

    /**
     * This method reeturn the index position of question
     *
     * @param questionMap
     * @param question
     * @return the index position
     */
    public static int getIndex(MyLinkedHashMap<Integer, SJTAnimationQuestion> questionMap, SJTAnimationQuestion question) {
        int index = 0;
        // Positions are counted in the map's entry iteration order, and -1 is returned when
        // nothing matches.
        for (Object o : questionMap.values()) {

            if (o.equals(question)) {
                return index;
            } else {
                index++;
            }
        }
        return -1;
    }

    /**
     * This method returns the available space in the testMedia directory
     *
     * @return the long
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getAvailableInternalMemorySize(Context context) {

        File path = context.getExternalFilesDir("testMedia");
        if (path == null) {
            // -7 is returned when the external files directory is unavailable, which callers can
            // tell apart from a real size.
            return -7;
        }
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;

        // The long getters exist from JELLY_BEAN_MR2. Because the check is strictly greater, MR2
        // itself uses the int variants. The product is computed in long, so large volumes do not
        // overflow.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }

        return formatSize(availableBlocks * blockSize);
    }

    /**
     * This method used to give the formatted memory
     *
     * @param size the storage size
     * @return the long
     */
    public static long formatSize(long size) {
        // This divides by 1024 at most twice, so the result is in bytes, KB or MB depending on
        // size, and the unit is not returned. 5,368,709,120 bytes gives 5120 (MB), 2048 bytes
        // gives 2 (KB), and 500 bytes stays 500.
        if (size >= 1024) {
            size /= 1024;
            if (size >= 1024) {
                size /= 1024;
            }
        }
        AMLog.d("Empty space internal storage : " + size);
        return size;
    }


    /**
     * This method used to check whether the logging event service is running or not
     *
     * @param context     the context
     * @param serviceName the service name
     * @return the boolean
     */
    public static boolean checkServiceRunning(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * This method cleared time kept
     */
    public static void clearTimeKeep() {
        if (timeKeep != null)
            timeKeep.clear();
    }

    /**
     * This method used to clone byte buffer
     *
     * @param source the source buffer
     * @return the byte buffer
     */
    public static ByteBuffer cloneByteBuffer(ByteBuffer source) {
        // The copy has the source's capacity and holds the bytes from 0 up to the source's limit.
        // It is flipped so it reads from position 0, and the source's position is reset to 0
        // afterwards, not restored to where it was.
        ByteBuffer shadowCopy = ByteBuffer.allocate(source.capacity());
        source.rewind();
        shadowCopy.put(source);
        source.rewind();
        shadowCopy.flip();
        return shadowCopy;
    }

    public static void logTimeTaken(String message) {
    }

    public static void logTimeTaken(String message, Object key) {
    }

    /**
     * Currently does nothing.
     */
    public static void saveLogBeforeFetchingUserDetails(Context context, String event,
                                                        String message, String priority,
                                                        boolean isSVARUser, String desc) {

    }

    /**
     * This Method is used to save logs in DB
     *
     * @param context     the context
     * @param event       the event
     * @param message     the message
     * @param priority    the priority
     * @param desc the description
     * @param isSVARUser should saved as svar user or not
     * @param amCATId     the amCATId
     */
    public static void saveLogIntoDB(Context context, String event,
                                     String message, String priority,
                                     String desc, boolean isSVARUser,
                                     String amCATId) {
        if (context == null) {
            return;
        }

        // A log is saved when at least one of event, message or description is non-empty. Only
        // when all three are empty is nothing saved.
        if (!TextUtils.isEmpty(event)
            || !TextUtils.isEmpty(message)
            || !TextUtils.isEmpty(desc)) {

            // Below Android N the log is always saved directly, without JobScheduler.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                PersistableBundle bundle = new PersistableBundle();
                bundle.putBoolean("IS_SVAR_LOGIN_KEY", isSVARUser);
                bundle.putString("AMCAT_ID_KEY", amCATId);
                bundle.putString("LOG_EVENT_KEY", event);
                bundle.putString("LOG_MESSAGE_KEY", message);
                bundle.putString("LOG_PRIORITY_KEY", priority);
                bundle.putString("LOG_DESCRIPTION_KEY", desc);
                bundle.putBoolean("SAVE_LOG", true);

                ComponentName componentName = new ComponentName(context, LoggingEventJobService.class);
                // The job id comes from JobIdManger and is drawn again while a pending job holds
                // it, so that this job does not replace another pending job with the same id.
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                int jobId;
                do {
                    jobId = JobIdManger.getInstance().getRandomJobId(2);
                } while (jobScheduler != null && jobScheduler.getPendingJob(jobId) != null);
                JobInfo.Builder builder = new JobInfo.Builder(jobId, componentName);
                builder.setExtras(bundle);
                // JobService will be scheduled imminently
                builder.setOverrideDeadline(0);

                if (jobScheduler != null) {
                    int runningJobs = (jobScheduler.getAllPendingJobs() != null) ? jobScheduler.getAllPendingJobs().size() : 0;
                    // Too many pending jobs: save the log directly instead
                    if (runningJobs < 40) {
                        jobScheduler.schedule(builder.build());
                    } else {
                        LoggingEventService.saveLoggingEventsService(context
                                , new Logging(event, message, priority, desc, isSVARUser)
                                , amCATId);
                    }
                }
            } else {

                LoggingEventService.saveLoggingEventsService(context, new Logging(
                                event,
                                message,
                                priority,
                                desc,
                                isSVARUser),
                        amCATId);
            }
        }
    }

    /**
     * This Method is used to check whether the client id is the specially handled client
     *
     * @param clientId
     * @return
     */
    public static boolean isConcentrix(String clientId) {
        return clientId.equals("15663");
    }

    /**
     * for encoding a file from local path to base 64 string
     *
     * @param yourFile
     * @return the string
     */
    private String encodeFileToBase64Binary(File yourFile) {
        String encodedfile = null;
        try {
            FileInputStream fileInputStreamReader = new FileInputStream(yourFile);
            byte[] bytes = new byte[(int) yourFile.length()];
            int result = fileInputStreamReader.read(bytes);
            if (result > 0) encodedfile = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException io) {
            io.printStackTrace();
        }

        return encodedfile;
    }

    /**
     * This method is used to copy the input stream to the output stream
     *
     * @param in  inputstream
     * @param out outputstream
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * This method is used to calculate the speed of internet
     *
     * @param startTime start time
     * @param fileSize  in kb
     * @return String value
     */
    public static String calculateInternetSpeed(long startTime, double fileSize) {

        long endTime = System.currentTimeMillis();
        long timeDiff = endTime - startTime;
        // The elapsed time is truncated to whole seconds. 1500 KB over 2.9 s becomes 2 s, giving
        // 750. Under one second, the file size itself is reported as the rate.
        timeDiff = timeDiff / 1000;
        double downloadRate = fileSize;
        if (timeDiff != 0) {
            downloadRate = fileSize / timeDiff;
        }


        DecimalFormat df = new DecimalFormat("#.##");
        String dx = df.format(downloadRate);
        String finalValue = dx + " kbps";
        AMLog.d("Internet Speed == " + finalValue);
        return finalValue;
    }

    /**
     * This method is used to delete the file at the given path
     *
     * @param path local path of the file
     */
    public static void deleteTemporaryFiles(String path) {
        File file = new File(path);
        file.delete();
    }

    /**
     * This method is used to get text for permission
     * */
    public static String getText(Context context, String permissionName) {
        String value;
        try {
            // If the localized string does not take the permission name as a format argument,
            // formatting throws, and the unformatted string is used instead.
            value = String.format(CommonUtils.findString("show_permission_setting", R.string.show_permission_setting), permissionName);
        } catch (Exception e) {
            value = CommonUtils.findString("show_permission_setting", R.string.show_permission_setting);
        }
        // This takes the text between the first '>' and the character just before the first '/'.
        // For "<b>Allow</b>", '>' is at index 2 and '/' is at 9, so substring(3, 8) gives "Allow".
        // With no '/', the last character is dropped instead.
        int a = value.indexOf("/") - 1;
        if (a < 0) {
            a = value.length() - 1;
        }
        String newString = value.substring(value.indexOf(">") + 1, a);
        return newString;
    }

    /**
     * Get data from share preference based on key.
     */
    public static String getDataFromSharedPreference(Context context, String key, String defValue) {
        if (context == null) {
            context = TestAmcatLibApp.getContext();
        }
        // All these preference helpers share the "DeviceOrientation" file, and a null context
        // falls back to the application context.
        SharedPreferences sharedPreferences = context.getSharedPreferences("DeviceOrientation", 0);
        return sharedPreferences.getString(key, defValue);
    }

    public static void saveStringDataIntoSharedPreference(Context context, String key, String value) {
        if (context == null) {
            context = TestAmcatLibApp.getContext();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("DeviceOrientation", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit() writes synchronously, so the value is on disk before this returns.
        editor.commit();
    }

    /**
     * This method is used to set permissions required to run chat module sucessfully based on proctoring features.
     */
    public static void setPermissionsRequired(Context context, String permissionsRequired) {
        if (context == null) {
            context = TestAmcatLibApp.getContext();
        }
        // Null, empty or blank input leaves the previously stored permission list unchanged rather
        // than clearing it.
        if (!(permissionsRequired == null || permissionsRequired.isEmpty() || permissionsRequired.trim().isEmpty())) {
            SharedPreferences.Editor spEditor = context.getSharedPreferences("DeviceOrientation", 0).edit();
            spEditor.putString(KEY_PERMISSIONS, permissionsRequired);
            spEditor.apply();
            spEditor.commit();
        }
    }

    public static String getPermissions(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DeviceOrientation", 0);
        return sharedPreferences.getString(KEY_PERMISSIONS, "");
    }

    /***
     * This method is used to set permissions based on the proctoring features.
     *
     * @param proctoringDetail
     */
    public static void setPermissionsInSharedPref(Context context, ProctoringDetail proctoringDetail) {
        // Storage permissions are always required. Video capture adds CAMERA and RECORD_AUDIO,
        // while photo or ID-card capture alone adds only CAMERA. Entries are joined with "@", the
        // same separator getPermissionsRequired and areAllPermissionsGranted split on.
        String permissionsRequired = "android.permission.READ_EXTERNAL_STORAGE" + "@" + "android.permission.WRITE_EXTERNAL_STORAGE";
        if (proctoringDetail != null && (proctoringDetail.getPhotoFeature() >= 1 || proctoringDetail.getVideoCaptureFeature() >= 1 || proctoringDetail.isiCardImage())) {
            if (proctoringDetail.getVideoCaptureFeature() >= 1) {
                permissionsRequired += "@" + "android.permission.CAMERA" + "@" + "android.permission.RECORD_AUDIO";
            } else if (proctoringDetail.getPhotoFeature() >= 1 || proctoringDetail.isiCardImage()) {
                permissionsRequired += "@" + "android.permission.CAMERA";
            }
        }
        // The location flag is read from the MULTI_CHAT_SP_FILE preferences, not from
        // ProctoringDetail. Any non-zero value adds coarse location.
        boolean captureGeoLocation = context.getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) != 0;
        if (captureGeoLocation) {
            permissionsRequired += "@" + "android.permission.ACCESS_COARSE_LOCATION";
        }
        setPermissionsRequired(context, permissionsRequired);
    }

    /**
     * This method is used to set video capture param to say whether to capture video and photos or photos only based on proctoring features .
     */

    public static void setVideoCapture(Context context, boolean videoCapture) {
        if (context == null) {
            context = TestAmcatLibApp.getContext();
        }
        SharedPreferences.Editor spEditor = context.getSharedPreferences("DeviceOrientation", 0).edit();
        spEditor.putBoolean(KEY_VIDEO_CAPTURE, videoCapture);
        spEditor.apply();
        spEditor.commit();
    }

    public static boolean getVideoCapture(Context context) {
        if (context == null) {
            context = TestAmcatLibApp.getContext();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("DeviceOrientation", 0);
        return sharedPreferences.getBoolean(KEY_VIDEO_CAPTURE, false);
    }

    public static String[] getPermissionsRequired(Context context) {
        if (context == null) {
            context = TestAmcatLibApp.getContext();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("DeviceOrientation", 0);
        String permissions = sharedPreferences.getString(KEY_PERMISSIONS, "");
        // This returns null, not an empty array, when no permissions have been stored.
        if (!TextUtils.isEmpty(permissions)) {
            return permissions.split("@");
        }
        return null;
    }

    /***
     * This method is used to check whether all permissions based on proctoring features are granted or not.
     * */
    public static boolean areAllPermissionsGranted(Context context) {
        // Before Android M, permissions are granted at install time, so this reports all of them
        // as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("DeviceOrientation", 0);
        String permissions = sharedPreferences.getString(KEY_PERMISSIONS, "");
        // When no permission list has been stored, this returns true.
        if (!TextUtils.isEmpty(permissions)) {
            String[] permissionsArray = permissions.split("@");

            if (permissionsArray != null && permissionsArray.length > 0) {
                for (int i = 0; i < permissionsArray.length; i++) {
                    if (ContextCompat.checkSelfPermission(context, permissionsArray[i]) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }
        return true;
    }


    public static float getDensity(Activity activity) {
        if (activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics.density;
        } else {
            return 1f;
        }
    }

    public static int randomInteger(int aStart, int aEnd) {
        Random aRandom = new Random();
        // Both bounds are inclusive: for 3 to 5, nextInt(3) gives 0 to 2, and adding 3 gives 3 to
        // 5. aEnd must not be below aStart, or nextInt receives a non-positive bound and throws.
        int randomNumber = aRandom.nextInt(aEnd - aStart + 1) + aStart;
        return randomNumber;
    }

    public static String[] splitString(String myString, String delimValues) {
        String[] splitString = myString.split(delimValues);
        return splitString;
    }


    public static boolean isActivityAvailableForIntent(Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // The result is true when at least one activity can handle the intent with the default
        // category.
        if (infos.size() > 0) {
            return true;
        }
        return false;
    }


    /**
     * This method is used to get supported cam-coder profile to decide camera features
     */
    public static CamcorderProfile getSupportedCamCoderProfile() {

        // Profiles are tried from the lowest quality upwards on camera 0, so the first supported
        // one is the smallest. QUALITY_LOW is the final fallback.
        if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_QVGA)) {
            return CamcorderProfile.get(0, CamcorderProfile.QUALITY_QVGA);
        } else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_TIME_LAPSE_QVGA)) {
            return CamcorderProfile.get(0, CamcorderProfile.QUALITY_TIME_LAPSE_QVGA);
        } else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_480P)) {
            return CamcorderProfile.get(0, CamcorderProfile.QUALITY_480P);

        } else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_TIME_LAPSE_480P)) {
            return CamcorderProfile.get(0, CamcorderProfile.QUALITY_TIME_LAPSE_480P);
        } else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_720P)) {

            return CamcorderProfile.get(0, CamcorderProfile.QUALITY_720P);

        } else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_TIME_LAPSE_720P)) {
            return CamcorderProfile.get(0, CamcorderProfile.QUALITY_TIME_LAPSE_720P);
        } else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_1080P)) {

            return CamcorderProfile.get(0, CamcorderProfile.QUALITY_1080P);

        } else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_TIME_LAPSE_1080P)) {
            return CamcorderProfile.get(0, CamcorderProfile.QUALITY_TIME_LAPSE_1080P);
        } else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_2160P)) {
            return CamcorderProfile.get(0, CamcorderProfile.QUALITY_2160P);
        } else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_TIME_LAPSE_2160P)) {
            return CamcorderProfile.get(0, CamcorderProfile.QUALITY_TIME_LAPSE_2160P);

        } else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_QCIF)) {
            return CamcorderProfile.get(0, CamcorderProfile.QUALITY_QCIF);
        } else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_TIME_LAPSE_QCIF)) {
            return CamcorderProfile.get(0, CamcorderProfile.QUALITY_TIME_LAPSE_QCIF);
        } else {
            return CamcorderProfile.get(0, CamcorderProfile.QUALITY_LOW);
        }
    }

    public static String serializeToJson(FileRequestParams fileRequestParams) {
        Gson gson = new Gson();
        return gson.toJson(fileRequestParams);
    }

    public static FileRequestParams deserializeFromJson(String jSonString) {
        Gson gson = new Gson();
        return gson.fromJson(jSonString, FileRequestParams.class);
    }

    public static String serializeAnswerToJson(Answer answer) {
        Gson gson = new Gson();
        return gson.toJson(answer);
    }

    public static Answer deserializeAnswerFromJson(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, Answer.class);
    }

    public static String serializeOutputDataToJson(ApiResponse apiResponse) {
        Gson gson = new Gson();
        return gson.toJson(apiResponse);
    }

    public static ApiResponse deserializeOutputDataFromJson(String jSonString) {
        Gson gson = new Gson();
        return gson.fromJson(jSonString, ApiResponse.class);
    }

    /**
     * This method is used to start the keep alive scheduling
     *
     * @return ScheduledFuture
     */
    public static ScheduledFuture startScheduling(ScheduledExecutorService pingObj, Runnable runnable, ScheduledFuture pingHandle) {
        if (pingObj == null) {
            // A new executor is created only when pingObj is null. Otherwise the given handle is
            // returned unchanged. The ping runs first after 30 s and then every 30 s, and the
            // executor is reachable only through the returned future.
            ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
            pingHandle = scheduler.scheduleAtFixedRate(runnable, 30, 30, TimeUnit.SECONDS);
        }
        return pingHandle;
    }

    /**
     * This method is used to add DPN parameters in all url
     *
     * @return void
     */
    public static void addDPNParams(ApiParams apiParams, ConfigEntity configEntity) {
        // The acceptance parameters are added only when the data protection notice is shown.
        // Otherwise apiParams is left untouched.
        if (configEntity != null && configEntity.isShowDataProtectionNotice()) {
            apiParams.addParamPair("isDpnAccepted", "true");
            apiParams.addParamPair("isTncAccepted", "true");
        }
    }

    /**
     * This method is used to return the Audio file path based upon the languagecode
     */
    public static String getMP3FilePath(Context context, String languageCode) {
        ApiUrl apiUrl = new ApiUrl(context, languageCode);
        String url = apiUrl.getURL("URL_SVAR_CLARITY_AUDIO");
        // Checks use contains() on the lowercased code, and the first match wins, so order
        // matters. For example, "hi-in" matches "hi" before "in". Both "id" and "in" map to the ID
        // folder, and anything unmatched falls back to EN.
        if (languageCode.toLowerCase().contains("ar")) {
            url += "AR/";
        } else if (languageCode.toLowerCase().contains("de")) {
            url += "DE/";
        } else if (languageCode.toLowerCase().contains("es")) {
            url += "ES/";
        } else if (languageCode.toLowerCase().contains("fr")) {
            url += "FR/";
        } else if (languageCode.toLowerCase().contains("hi")) {
            url += "HI/";
        } else if (languageCode.toLowerCase().contains("id")) {
            url += "ID/";
        } else if (languageCode.toLowerCase().contains("it")) {
            url += "IT/";
        } else if (languageCode.toLowerCase().contains("ja")) {
            url += "JA/";
        } else if (languageCode.toLowerCase().contains("ms")) {
            url += "MS/";
        } else if (languageCode.toLowerCase().contains("pt")) {
            url += "PT/";
        } else if (languageCode.toLowerCase().contains("th")) {
            url += "TH/";
        } else if (languageCode.toLowerCase().contains("vi")) {
            url += "VI/";
        } else if (languageCode.toLowerCase().contains("zh")) {
            url += "ZH/";
        } else if (languageCode.toLowerCase().contains("in")) {
            url += "ID/";
        } else if (languageCode.toLowerCase().contains("nl")) {
            url += "NL/";
        } else {
            url += "EN/";
        }
        url += "voiceClarity.mp3";

        return url;
    }

    /**
     * Returns false for the listed Samsung models, on which the Camera 2 API is not used.
     *
     * @return
     */
    public static boolean isCamera2APIEnabled(Context context) {
        // Only devices whose manufacturer is SAMSUNG, compared case-insensitively, are checked
        // against the list. All other manufacturers get true.
        if (Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG")) {
            // Matching is a substring search in one comma-joined string. A model name that appears
            // inside a listed name also matches, so it counts as listed and gets false.
            return !("SGH-N075T,SM-J100H,SM-J100ML,SM-S777C,SM-J100F,SM-J100G,SM-J100M,SM-J100FN,SM-J100MU,SM-J100Y,SM-J100VPP,SM-J120F,SM-J120FN,SM-J120M,SAMSUNG-SM-J120AZ,SAMSUNG-SM-J120A,SM-J120W,SM-J120P,SM-S120VL,SM-J120F,SM-J110F,SM-J110G,SM-J110M,SM-J111F,SM-J111M,SM-J110H,SM-J110L,SM-J105B,SM-J105H,SM-J105B,SM-J105H,SM-J105F,SM-J105M,SM-J105Y,SM-J106B,SM-J106H,SM-J106B,SM-J106M,SM-J120H,SM-J120G,SM-J120ZN,SM-J200H,SM-J260T1,SM-S260DL,SM-J200F,SM-J200G,SM-J200GU,SM-J200M,SM-J200Y,SM-J200BT,SM-J250F,SM-J250Y,SM-J260F,SM-J260G,SM-J260M,SM-J260Y,SM-J260FU,SM-J260GU,SM-J260MU,SM-G532G,SM-G532M,SM-J210F,SM-J250F,SM-J250G,SM-J250M,SM-J260AZ,SM-J210F,SM-J3109,SM-J320P,SM-J327U,SM-J327R7,SM-J327R6,SM-J327R4,SM-J337R7,SM-J337VPP,SM-J337U,SM-J320H,SM-J3300,SM-J3308,SM-J337P,SM-J337R4,SM-J327V,SM-J327P,SM-J327VPP,SM-S367VL,SM-S357BL,SAMSUNG-SM-J326AZ,SAMSUNG-SM-J327AZ,SAMSUNG-SM-J327A,SM-S337TL,SM-S327VL,SM-J327W,SM-J327T1,SM-J327T,SM-J3110,SM-J3119,SM-J330G,SM-J3119S,SM-J337T,SM-J337V,SM-J320N0,SM-S320VL,SM-J320Y,SM-J320YZ,SM-J320R4,SM-J320V,SM-J320VPP,SM-J320ZN,SM-J320F,SM-J320G,SM-J320M,SAMSUNG-SM-J320AZ,SAMSUNG-SM-J321AZ,SAMSUNG-SM-J320A,SM-J320W8,SM-J320FN,SM-J330F,SM-J330FN,SM-J330N,SM-J330L,SM-J337W,SM-J400F,SM-J400G,SM-J400M,SM-J410F,SM-J410G,SM-J415F,SM-J415FN,SM-J415G,SM-J415GN,SM-J415N,SM-J500H,SM-J5007,SM-J500F,SM-J500G,SM-J500M,SM-J5008,SM-J500N0,SM-J500FN,SM-J530F,SM-J530FM,SM-J530K,SM-J530L,SM-J530S,SM-J500Y,SM-G570F,SM-G570M,SM-G570Y,SM-G570F,SM-G5700,SM-J530G,SM-J530GM,SM-J530Y,SM-J530YM,SM-J510H,SM-J5108,SM-J510F,SM-J510FN,SM-J510FQ,SM-J510GN,SM-J510MN,SM-J510UN,SM-J510K,SM-J510L,SM-J510S,SM-J600F,SM-J600FN,SM-J600G,SM-J600GT,SM-J600N,SM-J600L,SM-J610F,SM-J610FN,SM-J610G,SM-J700K,SM-J700H,SM-J700F,SM-J700M,SM-J7008,SM-J727U,SM-J727R4,SM-J727VPP,SM-J737VPP,SM-J737A,SM-J737U,SM-J730F,SM-J730FM,SM-J737R4,SM-S767VL,SM-S757BL,SM-J720F,SM-J720M,SM-G615F,SM-J701F,SM-J701M,SM-J701MT,SM-J727P,SAMSUNG-SM-J727AZ,SAMSUNG-SM-J727A,SM-S727VL,SM-J727T1,SM-J727T,SM-G610F,SM-G610M,SM-G610Y,SM-G6100,SM-G611M,SM-G611MT,SM-G611FF,SM-J730G,SM-J730GM,SM-J737P,SM-S737TL,SM-J737T1,SM-J737T,SM-J727V,SM-J737V,SM-J700P,SM-J700T1,SM-J700T,SM-J710F,SM-J710FQ,SM-J710GN,SM-J710MN,SM-J7108,SM-J710K,SM-J7109,SM-J730K,SM-C710F,SM-J810F,SM-J810G,SM-J810M,SM-J810Y,SM-A605K,SM-A202K"
                    .indexOf(Build.MODEL.toUpperCase()) > -1);
        } else {
            return true;
        }
    }

    /**
     * This method is used to determine whether permission is bi-directional or not.
     *
     * @param context     Application context
     * @param moduleId    Module Id
     * @param languageSet Language set
     * @return true if bi-directional is enabled for current module
     */
    public static boolean isBidirectional(Context context, String moduleId, String languageSet) {
        // An empty module id always means not bidirectional.
        if ("".equals(moduleId)) {
            return false;
        }
        UserDetails mUserDetails = UserDatabaseHelper.fetchUserDetailDB(context);

        if (mUserDetails != null
                && mUserDetails.getModulePropertyOverridesSize() > 0
                && mUserDetails.getModulePropertyOverrides() != null
                && mUserDetails.getModulePropertyOverrides().containsKey(Integer.parseInt(moduleId))
                && (Boolean) mUserDetails.getModulePropertyOverrides().get(Integer.parseInt(moduleId))) {
            ModuleInfo moduleInfo = UserDatabaseHelper.fetchModuleInfoDB(null, context,
                    Integer.parseInt(moduleId), Integer.parseInt(languageSet), false);

            if (moduleInfo != null && moduleInfo.hasBidirectionalFlow())
                return true;

        }
        return false;
    }

    /**
     * This method is used to record non-fatal exception in crashlytics.
     *
     * @param exception
     */
    public static void crashlyticsRecordException(Exception exception) {
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    /**
     * This method is used to record a log message in Crashlytics.
     *
     * @param message
     */
    public static void crashlyticsRecordLog(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    /**
     * This method is used to set data against crashlytics.
     * If key is null then it will set user id against Crashlytics.
     *
     * @param key
     * @param value
     */
    public static void crashlyticsSetCustomData(String key, String value, boolean isUserId) {
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        // A null key is treated as a user id, whatever the value of isUserId.
        if (isUserId || null == key) {
            firebaseCrashlytics.setUserId(value);
        } else {
            firebaseCrashlytics.setCustomKey(key, value);
        }
    }

    /**
     * This method is used to find string value for a key and fetching default value in case no value is set for given key.
     */
    public static String findString(String key, int resId) {
        // Lookup order is the current language data, then the English data, then the bundled
        // string resource resId. Only the first element of a key's list is used.
        if (null != key && null != TestAmcatLibApp.getLanguageData() && TestAmcatLibApp.getLanguageData().size() > 0) {
            if (TestAmcatLibApp.getLanguageData().containsKey(key)) {
                if (TestAmcatLibApp.getLanguageData().get(key).size() > 0) {
                    String value = "" + TestAmcatLibApp.getLanguageData().get(key).get(0);
                    // A value containing "@string" is a reference to another key. The "@string/"
                    // prefix is stripped and the lookup restarts with the new key, keeping resId
                    // as the final fallback. A chain of references that loops back on itself would
                    // recurse without end.
                    if (value.toLowerCase().contains("@string")) {
                        //This means it's a relative reference value. Recursively call this function again
                        return findString(TestAmcatLibApp.getLanguageData().get(key).get(0).toString().replace("@string/", ""), resId);
                    } else {
                        // Escaped quotes stored in the language data are unescaped: \' becomes '
                        // and \" becomes ".
                        return TestAmcatLibApp.getLanguageData().get(key).get(0).toString().replace("\\\'", "'").replace("\\\"","\"");
                    }
                }
                // When a key exists but its list is empty, both this exception and the "does not
                // exist" one below are recorded before the lookup falls through.
                crashlyticsRecordException(new Exception("Language Data not proper. Key - " + key));
            }
            crashlyticsRecordException(new Exception("Language Key does not exist. Key - " + key));
        }
        if (null != key && null != TestAmcatLibApp.getEnglishLanguageData() && TestAmcatLibApp.getEnglishLanguageData().size() > 0) {
            if (TestAmcatLibApp.getEnglishLanguageData().containsKey(key)) {
                if (TestAmcatLibApp.getEnglishLanguageData().get(key).size() > 0) {
                    String value = "" + TestAmcatLibApp.getEnglishLanguageData().get(key).get(0);
                    if (value.toLowerCase().contains("@string")) {
                        //This means it's a relative reference value. Recursively call this function again
                        return findString(TestAmcatLibApp.getEnglishLanguageData().get(key).get(0).toString().replace("@string/", ""), resId);
                    } else {
                        return TestAmcatLibApp.getEnglishLanguageData().get(key).get(0).toString().replace("\\\'", "'").replace("\\\"","\"");
                    }
                }
                crashlyticsRecordException(new Exception("English Data not proper. Key - " + key));
            }
            crashlyticsRecordException(new Exception("English Key does not exist. Key - " + key));
        }
        crashlyticsRecordException(new Exception("Fetching from string files. Key - " + key));
        return TestAmcatLibApp.getContext().getString(resId);
    }

    /**
     * This method is used to find string value for a key and fetching default value in case no value is set for given key.
     */
    public static String[] findStringArray(String key, int resId) {
        // Unlike findString, the whole list is returned as-is, with no reference resolution and no
        // unescaping.
        if (null != key && null != TestAmcatLibApp.getLanguageData() && TestAmcatLibApp.getLanguageData().size() > 0) {
            if (TestAmcatLibApp.getLanguageData().containsKey(key)) {
                return TestAmcatLibApp.getLanguageData().get(key).toArray(new String[0]);
            } else {
                crashlyticsRecordException(new Exception("Language Key does not exist. Key - " + key));
            }
        }
        if (null != key && null != TestAmcatLibApp.getEnglishLanguageData() && TestAmcatLibApp.getEnglishLanguageData().size() > 0) {
            if (TestAmcatLibApp.getEnglishLanguageData().containsKey(key)) {
                return TestAmcatLibApp.getEnglishLanguageData().get(key).toArray(new String[0]);
            } else {
                crashlyticsRecordException(new Exception("English Key does not exist. Key - " + key));
            }
        }
        crashlyticsRecordException(new Exception("Fetching from string files. Key - " + key));
        return TestAmcatLibApp.getContext().getResources().getStringArray(resId);
    }

    /**
     * This method is used to create Language Display values map.
     */
    public static HashMap<String, String> createLanguageDisplayValuesMap(ArrayList<String> selectedLanguages, String removeLang) {
        HashMap<String, String> displayValues = new HashMap<>();
        for (int i = 0; i < selectedLanguages.size(); i++) {
            switch (selectedLanguages.get(i)) {

                case "en": {
                    displayValues.put(selectedLanguages.get(i), findString("english_lang_radio", R.string.english_lang_radio));
                    break;
                }
                case "hi": {
                    displayValues.put(selectedLanguages.get(i), findString("hindi_lang_radio", R.string.hindi_lang_radio));
                    break;
                }
                case "ja": {
                    displayValues.put(selectedLanguages.get(i), findString("japanese_lang_radio", R.string.japanese_lang_radio));
                    break;
                }
                case "fr": {
                    displayValues.put(selectedLanguages.get(i), findString("french_lang_radio", R.string.french_lang_radio));
                    break;
                }
                case "es": {
                    displayValues.put(selectedLanguages.get(i), findString("spanish_lang_radio", R.string.spanish_lang_radio));
                    break;
                }
                case "pt": {
                    displayValues.put(selectedLanguages.get(i), findString("portuguese_lang_radio", R.string.portuguese_lang_radio));
                    break;
                }
                case "zh": {
                    displayValues.put(selectedLanguages.get(i), findString("chinese_lang_radio", R.string.chinese_lang_radio));
                    break;
                }
                case "in": {
                    displayValues.put(selectedLanguages.get(i), findString("bahasa_lang_radio", R.string.bahasa_lang_radio));
                    break;
                }
                case "nl": {
                    displayValues.put(selectedLanguages.get(i), findString("dutch_lang_radio", R.string.dutch_lang_radio));
                    break;
                }
                case "it": {
                    displayValues.put(selectedLanguages.get(i), findString("italian_lang_radio", R.string.italian_lang_radio));
                    break;
                }
                case "ms": {
                    displayValues.put(selectedLanguages.get(i), findString("malay_lang_radio", R.string.malay_lang_radio));
                    break;
                }
                case "th": {
                    displayValues.put(selectedLanguages.get(i), findString("thai_lang_radio", R.string.thai_lang_radio));
                    break;
                }
                case "vi": {
                    displayValues.put(selectedLanguages.get(i), findString("vietnamese_lang_radio", R.string.vietnamese_lang_radio));
                    break;
                }
                case "de": {
                    displayValues.put(selectedLanguages.get(i), findString("german_lang_radio", R.string.german_lang_radio));
                    break;
                }
            }
        }
        return displayValues;
    }

    /**
     * For converting bytes to megabytes
     *
     * @param bytes
     * @return the double
     */
    public static double convertByteToMegaByte(double bytes) {
        return (bytes / 1024) / 1024;
    }

    /**
     * For converting kilobytes to megabytes
     *
     * @param kiloBytes
     * @return the double
     */
    public static double convertKiloByteToMegaByte(double kiloBytes) {
        return kiloBytes / 1024;
    }

    /**
     * Always returns false.
     */
    public static boolean shouldFallBackToOldFlow(Context context) {
        return false;
    }
}

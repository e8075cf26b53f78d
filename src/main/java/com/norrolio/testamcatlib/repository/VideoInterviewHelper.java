/*
 * Stores preloaded interview questions in the PreloadQuestion SQLite table, reads them back by
 * position or sid, tracks their delivery and asset-download status, and packs a recorded answer
 * video into av.zip. Each database method initializes the DatabaseManager singleton, opens the
 * database, does its work and closes it in a finally block, so the methods do not depend on one
 * another's state. The preload flow starts in insertPreloadedQuestions, which writes one row per
 * question with isDelivered 7. updatePreloadedIndex then checks the module's flag in tblModuleInfo
 * and, while it is unset, calls the preload API, marks returned questions delivered for module
 * type 21 and sets the flag. An instance wraps a single AudioDownloadTask that one of the two
 * download methods starts.
 */
package com.norrolio.testamcatlib.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.VideoInterviewAudioDowloadCallback;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.enums.ModuleClass;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.model.VideoInterview;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.network.AudioDownloadTask;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static helpers share no fields, while the instance part holds only the download task built in
 * the constructor.
 */
public class VideoInterviewHelper {

    /**
     * File name looked up under basePath: zipped when createVideoInterviewAnswerZip gets
     * isCompressed true, and always the file whose size is logged as the uncompressed size.
     */
    public static final String VIDEO_NAME = "avTesting_video_c.mp4";
    /**
     * File name zipped by createVideoInterviewAnswerZip when isCompressed is false.
     */
    public static final String COMPRESS_VIDEO_NAME = "avTesting_video.mp4";

    /**
     * Passed as the user id argument of saveLogIntoDB when no UserDetails or amcat id is at hand.
     */
    private static final String NOT_AVAILABLE = "not available";
    /**
     * The numbered placeholders ?1 to ?6 match the bind indices used in insertPreloadedQuestions,
     * in column order: sid, position, module, question JSON, download status, delivery status.
     */
    private static final String INSERT_VIDEO_INTERVIEW_STATEMENT =
            "INSERT INTO PreloadQuestion " +
                    "(QuestionSid,QuestionIndex,ModuleId, Question, AssetDownloadStatus, isDelivered) " +
                    "VALUES ( ?1, ?2, ?3, ?4, ?5, ?6);";
    /**
     * Assigned only in the constructors; an AsyncTask can execute only once, so a helper supports
     * one call of either download method, and a second call makes the task throw
     * IllegalStateException.
     */
    private AudioDownloadTask audioDownloadTask;

    /**
     * Instantiates a new Video interview helper.
     *
     * @param callBack the call back
     * @param context  the context
     * @param question the question
     * @param moduleId the module id
     */
    public VideoInterviewHelper(VideoInterviewAudioDowloadCallback callBack, Context context,
                                Question question, String moduleId) {
        // Only this constructor hands a callback to the task; the other one builds the task
        // without it.
        audioDownloadTask = new AudioDownloadTask(callBack, context, question, moduleId);
    }

    /**
     * Instantiates a new Video interview helper.
     *
     * @param context  the context
     * @param question the question
     * @param moduleId the module id
     */
    public VideoInterviewHelper(Context context, Question question, String moduleId) {
        audioDownloadTask = new AudioDownloadTask(context, question, moduleId);
    }

    /**
     * Insert preloaded questions long.
     *
     * @param context   the context
     * @param questions the questions
     * @param moduleId  the module id
     * @return the long
     */
    public static long insertPreloadedQuestions(Context context, ArrayList<Question> questions,
                                                String moduleId) {
        // Stays -1 unless an insert succeeds; the value returned is the row id of the last
        // question inserted, not a count.
        long rowId = -1;
        Gson gson = new Gson();
        // Initializing before getInstance lets the method run without prior setup; each database
        // method here repeats this pair.
        DatabaseManager.initializeDatabaseManager(context);

        DatabaseManager databaseManager = DatabaseManager.getInstance();
        SQLiteDatabase database = databaseManager.openDatabase();
        // One compiled statement is reused for every question; each loop pass rebinds all six
        // parameters before executing, so no value carries over from the previous row.
        SQLiteStatement insertIntoVideoInterviewTable =
                database.compileStatement(INSERT_VIDEO_INTERVIEW_STATEMENT);

        try {
            // Positions start at 1, so a list of three questions gets QuestionIndex 1, 2 and 3 in
            // list order; fetchVideoInterviewQuestion and getQuestionDownloadStatus look rows up
            // by this number.
            int index = 1;
            // The transaction makes the batch all-or-nothing: endTransaction without
            // setTransactionSuccessful discards every insert made in it.
            database.beginTransaction();
            for (Question question : questions) {
                insertIntoVideoInterviewTable.bindLong(1, question.getSid());
                insertIntoVideoInterviewTable.bindLong(2, index);
                insertIntoVideoInterviewTable.bindString(3, moduleId);
                // The whole Question is stored as Gson JSON text; fetchVideoInterviewQuestion
                // later parses this text as a VideoInterview.
                insertIntoVideoInterviewTable.bindString(4, gson.toJson(question));
                // Each new row starts with AssetDownloadStatus 1 and isDelivered 7; since 7 is not
                // 1, isAllPreloadQsDelivered counts a fresh row as not delivered and getlist
                // leaves it out until something sets isDelivered to 1.
                insertIntoVideoInterviewTable.bindLong(5, 1L);
                insertIntoVideoInterviewTable.bindLong(6, 7L);
                index++;
                rowId = insertIntoVideoInterviewTable.executeInsert();
                if (rowId == -1) {
                    break;
                }
            }
            // Commits only when every insert returned a row id; a failed insert stops the batch,
            // rolls it back and returns -1. An empty list leaves rowId at -1 and commits nothing.
            if (rowId != -1) {
                database.setTransactionSuccessful();
            }
        } finally {
            // Runs even when an insert throws, so the transaction is always ended and the database
            // handle released.
            database.endTransaction();
            databaseManager.closeDatabase();
        }
        return rowId;
    }

    /**
     * Update preloaded index.
     *
     * @param context             the context
     * @param currentQuestionSid  the current question sid
     * @param moduleId            the module id
     * @param testAppStatus       the test app status
     * @param authDetails         the auth details
     * @param amcatId             the amcat id
     * @param moduleClass         the module class
     * @param preloadDbUpdateStatus the preload db update status
     */
    public static void updatePreloadedIndex(Context context, int currentQuestionSid, int moduleId,
                                            TestAppStatus testAppStatus, AuthDetails authDetails,
                                            String amcatId, ModuleClass moduleClass,
                                            PreloadDbUpdateStatus preloadDbUpdateStatus) {
        // The module id arrives as an int but both helpers take it as text, so each gets its
        // decimal string.
        if (isNeedToUpdatePreloadIndex(context, String.valueOf(moduleId))) {
            // This path answers asynchronously: preloadDbUpdateStatus.done is called later from
            // the network callback, whether the request succeeds, fails or returns unparsable
            // JSON.
            runPreloadQuestionApi(context, currentQuestionSid, testAppStatus, authDetails,
                    String.valueOf(moduleId), amcatId, moduleClass, preloadDbUpdateStatus);
        } else {
            // When the module's flag is already set, done is called at once on the caller's
            // thread, so callers must handle both an immediate and a later callback; the second
            // argument is -1 in every call made here.
            preloadDbUpdateStatus.done(currentQuestionSid, -1);
        }
    }

    /**
     * Fetch video interview question video interview.
     *
     * @param context the context
     * @param index   the index
     * @param sid     the sid
     * @return the video interview
     */
    public static VideoInterview fetchVideoInterviewQuestion(Context context, int index, int sid) {
        // Stays null when no row matches, so callers must check for null.
        VideoInterview videoInterviewQuestion = null;
        Gson gson = new Gson();
        DatabaseManager.initializeDatabaseManager(context);
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        SQLiteDatabase database = databaseManager.openDatabase();
        Cursor cursor = null;

        try {
            // Matches a row by position or by sid, in any module; when both match different rows,
            // which one comes first is up to SQLite because the query has no ORDER BY, and only
            // the first row is read.
            cursor = database.query(
                    "PreloadQuestion",
                    new String[]{"Question"},
                    "QuestionIndex= ? OR QuestionSid= ?  ",
                    new String[]{String.valueOf(index), String.valueOf(sid)},
                    null, null, null
            );
            if (null != cursor && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    String ques = cursor.getString(cursor.getColumnIndex("Question"));
                    // The stored JSON was written from a Question; Gson fills VideoInterview
                    // fields by matching names and skips JSON fields it has no field for.
                    videoInterviewQuestion = gson.fromJson(ques, new TypeToken<VideoInterview>() {
                    }.getType());
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            databaseManager.closeDatabase();
        }
        return videoInterviewQuestion;
    }

    /**
     * Is all preload qs delivered boolean.
     *
     * @param context the context
     * @return the boolean
     */
    public static boolean isAllPreloadQsDelivered(Context context) {
        // Starts true, so the method also returns true when the count could not be read.
        boolean isAllQsDelivered = true;
        DatabaseManager.initializeDatabaseManager(context);
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        SQLiteDatabase database = databaseManager.openDatabase();
        // -1 marks that no count was read; it stays -1 only when the cursor is null or empty,
        // since an exception from the query propagates out of the method.
        int countNonDelivered = -1;
        Cursor cursor = null;

        try {
            // This counts rows with isDelivered not equal to 1, and that count is what is logged
            // and tested below as "non delivered".
            cursor = database.rawQuery("SELECT COUNT(*) AS rowCount from " +
                    "PreloadQuestion" + " WHERE " +
                    "isDelivered" + "!=" + "1", null);

            if (null != cursor && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    countNonDelivered = cursor.getInt(cursor.getColumnIndex("rowCount"));
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            databaseManager.closeDatabase();
        }

        AMLog.d("DT: " + countNonDelivered + " :questions pending to delivered: ");

        // A failed read is only logged; because -1 is not above 0, the method still returns true
        // below.
        if (countNonDelivered == -1) {
            String message = "VideoInterviewHelper: isAllPreloadQsDelivered(): " +
                    "FAILED to get count of delivered question.  ";
            CommonUtils.saveLogIntoDB(context, message, "", "", "info", false,
                    NOT_AVAILABLE);
        }

        // Example: two rows with isDelivered 7 give a count of 2, so the method returns false; a
        // count of 0 returns true.
        if (countNonDelivered > 0) {
            isAllQsDelivered = false;
        }
        return isAllQsDelivered;
    }

    /**
     * Gets question download status.
     *
     * @param context the context
     * @param index   the question index
     * @return the question download status
     */
    public static int getQuestionDownloadStatus(Context context, int index) {
        // Returned as is when no row has the given QuestionIndex; otherwise the method returns the
        // row's AssetDownloadStatus, which insertPreloadedQuestions sets to 1.
        int status = 7;
        DatabaseManager.initializeDatabaseManager(context);
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        SQLiteDatabase database = databaseManager.openDatabase();
        Cursor cursor = null;

        try {
            // The lookup is by position only, across all modules, and reads just the first
            // matching row.
            cursor = database.query(
                    "PreloadQuestion",
                    new String[]{"AssetDownloadStatus"},
                    "QuestionIndex= ?",
                    new String[]{String.valueOf(index)},
                    null, null, null
            );
            if (null != cursor && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex(
                            "AssetDownloadStatus"));
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            databaseManager.closeDatabase();
        }
        return status;
    }

    /**
     * Update qs delivery status.
     *
     * @param context         the context
     * @param deliveryStatus  the delivery status
     * @param questionSid     the question sid
     */
    public static void updateQsDeliveryStatus(Context context, int deliveryStatus, int questionSid) {
        // Failures from opening the database through the update are caught, logged and recorded
        // through saveLogIntoDB instead of being thrown to the caller.
        try {
            DatabaseManager.initializeDatabaseManager(context);
            DatabaseManager databaseManager = DatabaseManager.getInstance();
            SQLiteDatabase sqLiteDatabase = databaseManager.openDatabase();
            ContentValues cv = new ContentValues();

            cv.put("isDelivered", deliveryStatus);
            String sid = String.valueOf(questionSid);

            // The WHERE clause filters by sid only, so every row with that sid changes whatever
            // its module; row holds the number of rows updated, 0 when the sid is absent.
            int row = sqLiteDatabase.update("PreloadQuestion", cv,
                    "QuestionSid" + " = ?", new String[]{sid});

            AMLog.d("DT: Delivery status changed for: " + questionSid + ", "
                    + "status: " + deliveryStatus + ",  rowId: " + row);
        } catch (Exception e) {
            AMLog.e(e);

            String message = "VideoInterviewHelper:updateQsDeliveryStatus() ";
            String info = " FAILED to update question delivery status for: " + questionSid;
            CommonUtils.saveLogIntoDB(context, message, info, "info", "", false,
                    NOT_AVAILABLE);
        } finally {
            // Runs after success and failure alike so the handle opened above is released.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Gets preload question count.
     *
     * @param context  the context
     * @param moduleId the module id
     * @return the preload question count
     */
    public static int getPreloadQuestionCount(Context context, int moduleId) {
        // The int module id is written into the SQL text; "==" is SQLite's equality operator, so
        // for module 12 the query counts rows whose ModuleId equals 12.
        String query = "SELECT COUNT(*) AS rowCount from " + "PreloadQuestion" +
                " WHERE " + "ModuleId" + "==" + moduleId;
        // Stays 0 when the cursor is null or empty, so 0 stands for both no matching rows and no
        // result.
        int countQs = 0;
        DatabaseManager.initializeDatabaseManager(context);
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        SQLiteDatabase database = databaseManager.openDatabase();
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(query, null);
            if (null != cursor && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    countQs = cursor.getInt(cursor.getColumnIndex("rowCount"));
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            databaseManager.closeDatabase();
        }
        return countQs;
    }

    /**
     * Create answer zip.
     *
     * @param basePath     the base path
     * @param context      the context
     * @param answer       the answer
     * @param userDetails  the user details
     * @param isCompressed the is compressed
     */
    public static void createVideoInterviewAnswerZip(String basePath, Context context,
                                                     Answer answer, UserDetails userDetails,
                                                     boolean isCompressed) {

        AMLog.d("DT: zip creation start");

        FileOutputStream fileOutputStream = null;
        ZipOutputStream zipOutputStream = null;
        try {
            // The zip always goes to basePath/av.zip; FileOutputStream truncates an existing file,
            // so each call replaces the previous archive.
            String zipFilePath = basePath + "/av.zip";
            fileOutputStream = new FileOutputStream(zipFilePath);
            zipOutputStream = new ZipOutputStream(fileOutputStream);

            // Only one video goes into each archive, chosen by isCompressed as described on the
            // two name constants.
            if (!isCompressed) {
                // addToZipFile handles its own read and write errors, so a missing video still
                // lets this method go on to measure and log sizes.
                addToZipFile(basePath, COMPRESS_VIDEO_NAME, zipOutputStream, context, answer, userDetails);
            } else {
                addToZipFile(basePath, VIDEO_NAME, zipOutputStream, context, answer, userDetails);
            }

            // getFileSize returns 0 for a missing file, so a 0 in the log can mean the file was
            // never created.
            long zipFileSize = getFileSize(context, zipFilePath);
            // The uncompressed size is always taken from VIDEO_NAME, whichever file was zipped.
            String videoPath = basePath + "/" + VIDEO_NAME;
            long videoFileSize = getFileSize(context, videoPath);

            // userDetails may be null; the amcat id then falls back to NOT_AVAILABLE.
            CommonUtils.saveLogIntoDB(context, "VideoInterviewHelper " + answer.toString()
                            + " : with size uncompress/compress:  "
                            + videoFileSize + " / " + zipFileSize,
                    " ", "info", "", false, userDetails != null ? userDetails.getAmcatId() : NOT_AVAILABLE);

            AMLog.d("DT: Zip created  for:" + answer.toString()
                    + ", with size uncompress/compress:  "
                    + videoFileSize + " / " + zipFileSize);
            AMLog.d("DT: zip creation end");

        } catch (FileNotFoundException fe) {
            // Only a FileNotFoundException is caught here; it comes from opening av.zip, for
            // example when the basePath directory does not exist.
            fe.printStackTrace();
            String message = "VideoInterviewHelper: createVideoInterviewAnswerZip():" +
                    " failed to create file for answer: " + answer.toString();
            String info = "Exception: " + fe.getMessage();
            CommonUtils.saveLogIntoDB(context, message, "", "info", info, false,
                    userDetails != null ? userDetails.getAmcatId() : NOT_AVAILABLE);
            // Reporting is wrapped so that an error while building or sending the crash report
            // cannot escape from this catch block.
            try {
                CommonUtils.crashlyticsRecordException(new Exception(
                        CommonUtils.findString("zip_creation_fail",
                                R.string.zip_creation_fail) + " : " + fe));
            } catch (Exception e) {
                AMLog.e(e);
            }
        } finally {
            // Closing the ZipOutputStream first writes the archive's central directory and closes
            // the file stream under it; the later close on the FileOutputStream then has nothing
            // left to flush.
            try {
                if (zipOutputStream != null)
                    zipOutputStream.close();
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void addToZipFile(String basePath, String videoName,
                                     ZipOutputStream zipOutputStream, Context context,
                                     Answer answer, UserDetails userDetails) {
        // Copies in 1024-byte chunks; a 2500-byte video is written as 1024, 1024 and 452 bytes,
        // and the loop stops when read returns -1 at end of file.
        byte[] buffer = new byte[1024];
        String videoPath = basePath + "/" + videoName;
        File videoFile = new File(videoPath);
        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(videoFile);
            // The entry name is the bare file name, so unpacking the zip yields the video at its
            // root under the same name it had in basePath.
            zipOutputStream.putNextEntry(new ZipEntry(videoName));
            int length;
            while ((length = fileInputStream.read(buffer)) >= 0) {
                zipOutputStream.write(buffer, 0, length);
            }
            // closeEntry completes this entry's compressed data before the caller closes the
            // stream.
            zipOutputStream.closeEntry();
            fileInputStream.close();
        } catch (FileNotFoundException fne) {
            // Raised when the video is absent under basePath; no entry is added, and the error
            // goes to the log table and to crash reporting.
            fne.printStackTrace();
            String message = "VideoInterviewHelper: addToZipFile():" +
                    " failed to create file for answer: " + answer.toString();
            String info = "Exception: " + fne.getMessage();
            CommonUtils.saveLogIntoDB(context, message, "", "info", info, false,
                    userDetails != null ? userDetails.getAmcatId() : NOT_AVAILABLE);
            try {
                CommonUtils.crashlyticsRecordException(new Exception(CommonUtils.findString(
                        "zip_creation_fail",
                        R.string.zip_creation_fail) + " : " + fne));
            } catch (Exception e) {
                AMLog.e(e);
            }
        } catch (IOException ioe) {
            // Covers read or zip write failures, which can occur after the entry was opened, with
            // the same logging as the missing-file case.
            ioe.printStackTrace();
            String message = "VideoInterviewHelper: addToZipFile():" +
                    " failed to create file for answer: " + answer.toString();
            String info = "Exception: " + ioe.getMessage();
            CommonUtils.saveLogIntoDB(context, message, "", "info", info, false,
                    userDetails != null ? userDetails.getAmcatId() : NOT_AVAILABLE);
            try {
                CommonUtils.crashlyticsRecordException(new Exception(
                        CommonUtils.findString("zip_creation_fail",
                                R.string.zip_creation_fail) + " : " + ioe));
            } catch (Exception e) {
                AMLog.e(e);
            }
        }
    }

    private static long getFileSize(Context context, String filePath) {
        long fileSize = 0;
        try {
            File file = new File(filePath);
            // File.length gives 0 when the path does not exist, so only an exception such as a
            // security failure reaches the catch below.
            fileSize = file.length();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                CommonUtils.crashlyticsRecordException(new Exception(
                        CommonUtils.findString("zip_creation_fail",
                                R.string.zip_creation_fail) + " : " + e));
            } catch (Exception e1) {
                AMLog.e(e1);
            }
        }
        return fileSize;
    }

    /**
     * Builds a position-to-sid map of this module's delivered rows; TreeMap keeps keys in
     * ascending QuestionIndex order, and if two rows share a position the later one read replaces
     * the earlier sid.
     */
    public static TreeMap<Integer, Integer> getlist(Context context, int moduleId) {
        DatabaseManager.initializeDatabaseManager(context);
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        SQLiteDatabase sqLiteDatabase = databaseManager.openDatabase();
        Cursor cursor = null;
        TreeMap<Integer, Integer> integerIntegerTreeMap;
        try {
            integerIntegerTreeMap = new TreeMap<>();
            // Selects only rows whose isDelivered equals 1, which insertPreloadedQuestions never
            // writes; such rows come from updateDeliveryStatus after the preload API answers, or
            // from updateQsDeliveryStatus called with 1.
            cursor = sqLiteDatabase.query(
                    "PreloadQuestion",
                    new String[]{
                            "QuestionSid",
                            "QuestionIndex"
                    },
                    "ModuleId" + "= ? AND " +
                            "isDelivered" + "= ? ",
                    new String[]{String.valueOf(moduleId), String.valueOf(1)},
                    null, null, null);

            // An empty result returns an empty map, not null.
            if (null != cursor && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        int index = cursor.getInt(cursor.getColumnIndex("QuestionIndex"));
                        int sid = cursor.getInt(cursor.getColumnIndex("QuestionSid"));
                        integerIntegerTreeMap.put(index, sid);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            databaseManager.closeDatabase();
        }
        return integerIntegerTreeMap;
    }

    /**
     * Decides whether the preload API must still run for a module by reading its
     * isPreloadIndexUpdate flag in tblModuleInfo.
     */
    private static boolean isNeedToUpdatePreloadIndex(Context context, String moduleId) {
        // Defaults to true, so a missing module row, a flag of 0 or any query error all lead to
        // the API being called; false comes only from a non-zero flag.
        boolean isNeedToUpdate = true;
        Cursor cursorModules = null;
        try {
            DatabaseManager.initializeDatabaseManager(context);
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            cursorModules = database.rawQuery(
                    "SELECT " + "isPreloadIndexUpdate" +
                            "  from " + "tblModuleInfo" + " WHERE "
                            + "moduleId" + " = " + moduleId, null);

            if (null != cursorModules && cursorModules.getCount() > 0) {
                if (cursorModules.moveToFirst()) {
                    int isUpdate = cursorModules.getInt(
                            cursorModules.getColumnIndex("isPreloadIndexUpdate"));
                    // updateModuleInfo writes 1 here after a successful API response, which sends
                    // later calls down the immediate-callback path.
                    if (isUpdate != 0) {
                        isNeedToUpdate = false;
                    }
                }
            }
        } catch (Exception e) {
            AMLog.e(e);
        } finally {
            if (null != cursorModules) {
                cursorModules.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return isNeedToUpdate;
    }

    /**
     * Sends a signed POST to the preload endpoint for one module, then updates local rows from the
     * returned question list; the success, parse-failure and network-error paths below each call
     * callback.done with -1 as the second argument.
     */
    private static void runPreloadQuestionApi(Context context, int currentQuestionSid,
                                              TestAppStatus testAppStatus,
                                              AuthDetails authDetails, String moduleId,
                                              String amcatId, ModuleClass moduleClass,
                                              PreloadDbUpdateStatus callback) {

        String preloadUrl = new ApiUrl(context, testAppStatus.getLoginDomain()).getURL("URL_PRE_LOAD");
        // 1 is the POST request method
        ApiParams apiParams = new ApiParams(1, preloadUrl);
        apiParams.addParamPair("amcatId", String.valueOf(amcatId));
        apiParams.addParamPair("moduleId", moduleId);
        apiParams.addParamPair("applyOffset", "true");
        apiParams.addHeaderPair("X-Api-AuthToken", authDetails.getApiToken());
        // The signature covers the parameter map, URL and method name, so all parameters must be
        // added before this line; a pair added later would be sent but not covered by the
        // signature.
        String signature = ApiSignature.createSignature(authDetails.getApiToken(),
                authDetails.getApiSecretKey(), apiParams.getParamMap(),
                apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        // The signature goes in as a header alongside the token, not as a parameter, so it does
        // not change the map it was computed over.
        apiParams.addHeaderPair("X-Api-Signature", signature);

        // The outcome of this request arrives in onApiSuccess or onApiError below, not on return
        // from this call.
        ApiUtil.executePostRequest(context,
                apiParams.createRequestParams("RUN_PRELOADING_QUESTION"),
                new ApiCallBacks() {

                    @Override
                    public void onApiSuccess(ApiResponse response) {
                        AMLog.d("response pre loading api : " + response.getData());
                        try {
                            // On a JSON parse failure the callback receives -1 and the module
                            // flag stays 0, so the next call retries the API.
                            JSONArray jsonArray = new JSONArray(String.valueOf(response.getData()));
                            // The response body is taken as a JSON array of questions, parsed
                            // according to moduleClass.
                            ArrayList<Question> questions = Question.parsePreloadedQuestions(jsonArray,
                                    moduleClass);

                            // Only module type 21 marks the returned questions as delivered; any
                            // other type goes straight to the callback and still sets the module
                            // flag, so the API is not called again for that module.
                            if (moduleClass.getModuleType() != 21) {
                                callback.done(currentQuestionSid, -1);
                                updateModuleInfo(moduleId);
                                return;
                            }
                            updateDeliveryStatus(context, questions, Integer.parseInt(moduleId));
                            // The callback fires before the module flag is written, so code inside
                            // done that reads the flag still sees 0.
                            callback.done(currentQuestionSid, -1);
                            updateModuleInfo(moduleId);

                        } catch (JSONException e) {
                            AMLog.e(e);
                            callback.done(currentQuestionSid, -1);
                        }
                    }

                    // Sets isDelivered to 1 for each returned sid within this module, one update
                    // per question and without a transaction; a failure part way keeps the updates
                    // already made and logs the whole list.
                    private void updateDeliveryStatus(Context context,
                                                      ArrayList<Question> questions, int moduleId) {
                        DatabaseManager.initializeDatabaseManager(context);
                        DatabaseManager databaseManager = DatabaseManager.getInstance();
                        SQLiteDatabase sqLiteDatabase = databaseManager.openDatabase();

                        try {
                            for (Question question : questions) {
                                int sid = question.getSid();
                                ContentValues cv = new ContentValues();
                                cv.put("isDelivered", 1);
                                String q = String.valueOf(sid);
                                String md = String.valueOf(moduleId);
                                // A sid with no PreloadQuestion row in this module simply updates
                                // no rows.
                                sqLiteDatabase.update("PreloadQuestion", cv,
                                        "QuestionSid" + "= ? AND " +
                                                "ModuleId" + " = ? ",
                                        new String[]{q, md});
                            }
                        } catch (Exception e) {
                            AMLog.e(e);
                            String message = "VideoInterviewHelper: updatePreloadedIndex(): " +
                                    "Failed to update preload index of these qs: " + questions.toString();
                            CommonUtils.saveLogIntoDB(context, message, " ",
                                    "info", "", false, NOT_AVAILABLE);
                        } finally {
                            DatabaseManager.getInstance().closeDatabase();
                        }
                    }

                    // Sets the module's isPreloadIndexUpdate flag to 1, which makes
                    // isNeedToUpdatePreloadIndex return false for this module from then on; errors
                    // are only logged.
                    private void updateModuleInfo(String moduleId) {
                        DatabaseManager.initializeDatabaseManager(context);
                        DatabaseManager databaseManager = DatabaseManager.getInstance();
                        SQLiteDatabase sqLiteDatabase = databaseManager.openDatabase();
                        try {
                            ContentValues preloadQsSetCv = new ContentValues();
                            String preloadAllQuestions = "isPreloadIndexUpdate";
                            preloadQsSetCv.put(preloadAllQuestions, 1);
                            // The WHERE clause uses ModuleId while isNeedToUpdatePreloadIndex
                            // queries moduleId; SQLite column names are case-insensitive, so both
                            // address the same column.
                            sqLiteDatabase.update("tblModuleInfo",
                                    preloadQsSetCv,
                                    "ModuleId" + " = ? ",
                                    new String[]{moduleId});
                        } catch (Exception e) {
                            AMLog.e(e);
                        } finally {
                            DatabaseManager.getInstance().closeDatabase();
                        }
                    }

                    @Override
                    public void onApiError(Exception e) {
                        AMLog.d("exception while hitting pre-load api : " + e);
                        // Network failures leave the module flag untouched, so the next
                        // updatePreloadedIndex call for this module tries the API again.
                        callback.done(currentQuestionSid, -1);
                    }
                });
    }

    /**
     * The interface Preload db update status.
     */
    public interface PreloadDbUpdateStatus {
        /**
         * Done.
         *
         * @param currentQuestionSid the current question sid
         * @param question           the question
         */
        void done(int currentQuestionSid, int question);
    }

    /**
     * The interface Vi constants.
     */
    public @interface ViConstants {
        /**
         * The constant UPLOAD_PENDING_THRESHOLD.
         */
        int UPLOAD_PENDING_THRESHOLD = 3;
        /**
         * The constant UPLOAD_RETRY_THRESHOLD.
         */
        int UPLOAD_RETRY_THRESHOLD = 8;
    }

    /**
     * The interface Zip status.
     */
    public interface ZipStatus {
        /**
         * On ready.
         */
        void onReady();
    }

    /**
     * Download audio file.
     */
    public void downloadAudioFile() {
        // execute runs the task on AsyncTask's shared serial executor, so it waits behind any
        // other task queued there.
        if (audioDownloadTask != null) {
            audioDownloadTask.execute();
        }
    }

    /**
     * Download preload audio files.
     */
    public void downloadPreloadAudioFiles() {
        if (audioDownloadTask != null) {
            // THREAD_POOL_EXECUTOR lets this download run alongside other AsyncTasks instead of
            // queuing behind them.
            audioDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}

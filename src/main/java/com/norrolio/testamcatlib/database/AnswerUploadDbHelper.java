/*
 * Keeps a local SQLite queue of answers waiting for upload in table AnswerUpload, and reads a
 * module's preload position from tblModuleInfo. Answers enter through one of two insert methods.
 * They come back out either as lists rebuilt column by column or as a single Answer restored from
 * its stored JSON, and updateUploadStatus rewrites their status until clearUploadList empties the
 * table. Every method calls DatabaseManager.initializeDatabaseManager and openDatabase first and
 * pairs them with closeDatabase before it returns. Rows are told apart by the integer in
 * COLUMN_UPLOAD_STATUS; the counters and readers single out status 3 and filter 1, 2 and 11 in
 * different ways.
 */
package com.norrolio.testamcatlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A holder of static methods with no fields; it shares state with callers only through the
 * database and the Answer objects passed in.
 */
public class AnswerUploadDbHelper {


    /**
     * Writes one answer as a new row using a fixed set of columns. It writes neither
     * UPLOAD_RETRY_COUNT nor ANSWER_CLASS_JSON, so getVideoAnswerToUpload, which rebuilds answers
     * from that JSON, cannot use anything stored here until updateUploadStatus writes the JSON.
     * Throws SQLiteException after three failed attempts.
     */
    public static void insertAnswerToUpload(Context context, Answer ans)
            throws SQLiteException {
        // The manager is initialised from the Context before getInstance is used, and this open is
        // matched by closeDatabase in the finally block below.
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();

        values.put("COLUMN_QUESTION_PID", ans.getPid());
        values.put("COLUMN_QUESTION_SID", ans.getSid());
        values.put("COLUMN_ANSWER_NO", ans.getAnswerNo());
        values.put("COLUMN_ANSWER_TIME_TAKEN", ans.getTimeTaken());
        values.put("COLUMN_ANSWER_SUBMIT_TIME", ans.getSubmitTime());
        values.put("COLUMN_ANSWER_MODULE_ID", ans.getModuleId());
        values.put("COLUMN_ANSWER_RESPONSE", ans.getAnswerResponse());
        values.put("COLUMN_QUESTION_TYPE", ans.getQuestionType());
        values.put("COLUMN_NEXT_LANG_ID", ans.getNextLangId());
        values.put("COLUMN_PREV_LANG_ID", ans.getPrevLangId());
        values.put("COLUMN_MODULE_TIME_LEFT", ans.getModuleTimeLeft());
        values.put("COLUMN_ANSWER_PROOF_IMAGE_PATH", ans.getAnswerProofImagePath());
        values.put("COLUMN_UPLOAD_STATUS", ans.getUploadStatus());

        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so the loop
        // retries while the id is -1, for at most three attempts. For example, failures on the
        // first two tries and success on the third leave retryCount at 2 with a valid id.
        long rowId = -1;
        int retryCount = 0;
        try {
            while(rowId == -1 && retryCount < 3) {
                rowId = db.insert("AnswerUpload", null, values);
                if(rowId == -1)
                    retryCount++;
            }
        }
        finally {
            // Closing in finally balances the open even if insert throws instead of returning -1.
            DatabaseManager.getInstance().closeDatabase();
        }

        // The exception is raised only after the database has been closed, so a caller that
        // catches it has nothing left to close.
        if (rowId == -1)
            throw new SQLiteException("unable to insert answer to DB");
    }

    /**
     * Stores an answer's columns plus the whole Answer serialised by Gson into ANSWER_CLASS_JSON,
     * which getVideoAnswerToUpload later deserialises, so fields without a column of their own
     * survive the round trip. Unlike insertAnswerToUpload, it writes UPLOAD_RETRY_COUNT but no PID
     * or language id columns, and it uses replace instead of insert.
     */
    public static void insertVideoInterviewAnswerToUpload(Context context, Answer ans)
            throws SQLiteException {
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();

        values.put("COLUMN_QUESTION_SID", ans.getSid());
        values.put("COLUMN_ANSWER_NO", ans.getAnswerNo());
        values.put("COLUMN_ANSWER_TIME_TAKEN", ans.getTimeTaken());
        values.put("COLUMN_ANSWER_SUBMIT_TIME", ans.getSubmitTime());
        values.put("COLUMN_ANSWER_MODULE_ID", ans.getModuleId());
        values.put("COLUMN_QUESTION_TYPE", ans.getQuestionType());
        values.put("COLUMN_MODULE_TIME_LEFT", ans.getModuleTimeLeft());
        values.put("COLUMN_UPLOAD_STATUS", ans.getUploadStatus());
        values.put("COLUMN_ANSWER_PROOF_IMAGE_PATH", ans.getAnswerProofImagePath());
        values.put("COLUMN_ANSWER_RESPONSE", ans.getAnswerResponse());
        values.put("UPLOAD_RETRY_COUNT", ans.getUploadRetryCount());

        // The JSON is built from the same Answer object as the columns above, so it carries the
        // same status and retry count.
        Gson gson = new Gson();
        String ansJson = gson.toJson(ans);

        values.put("ANSWER_CLASS_JSON", ansJson);

        long rowId = -1;
        int retryCount = 0;

        try {
            while (rowId == -1 && retryCount < 3) {
                // replace follows SQLite INSERT OR REPLACE: if the new row breaks a uniqueness
                // constraint of the table, the conflicting row is deleted and this one inserted,
                // so an earlier row is overwritten instead of causing a failure. A result of -1
                // still means failure and counts as one attempt.
                rowId = db.replace("AnswerUpload", null, values);
                // Each attempt is logged with its row id and attempt count, so a failed try shows
                // up as rowId -1.
                AMLog.d("DT:Answer value inserted into db for upload: " + ans.toString() + " with rowId: "+rowId+" retryCount: "+retryCount);
                if(rowId == -1)
                    retryCount++;
            }

            CommonUtils.saveLogIntoDB(context, "AnswerUploadDbHelper:insertVideoInterviewAnswerToUpload(): " +
                    "successfully answer: " + ans.toString()+ " put into DB. ", "", "info", "", false, "not available");
            // Throwing inside try still lets finally close the database before the exception
            // reaches the caller.
            if (rowId == -1) {
                CommonUtils.saveLogIntoDB(context, "AnswerUploadDbHelper:insertVideoInterviewAnswerToUpload(): " +
                        "Fail to put answer: " + ans.toString()+ " into DB. ", "", "info", "", false, "not available");
                throw new SQLiteException("unable to insert answer to DB");
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }


    /**
     * Counts rows whose status is anything other than 3. Under SQL rules a row with a NULL status
     * makes the comparison NULL, so that row is not counted. COUNT(*) always yields one row, so
     * the result is 0 only when nothing matches or the cursor is null.
     */
    public static int getRemainingVideoInterViewUploadsCount(Context context) {
        String querySelectCount = "SELECT COUNT(*) AS " + "rowCount" + " from "
                + "AnswerUpload" + " WHERE " + "COLUMN_UPLOAD_STATUS" + "!="
                + 3;

        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = null;
        int remainingCount = 0;
        try {
            cursor = db.rawQuery(querySelectCount, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    remainingCount = cursor.getInt(cursor.getColumnIndex("rowCount"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }

        return remainingCount;
    }

    /**
     * Counts every row in AnswerUpload regardless of status. For rows with non-null status it
     * therefore equals getRemainingVideoInterViewUploadsCount plus getUploadedFileCount.
     */
    public static int getTotalFileCount(Context context){
        String querySelectCount = "SELECT COUNT(*) AS " + "rowCount" + " from "
                + "AnswerUpload";

        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = null;
        int remainingCount = 0;
        try {
            cursor = db.rawQuery(querySelectCount, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    remainingCount = cursor.getInt(cursor.getColumnIndex("rowCount"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }

        return remainingCount;
    }

    /**
     * Counts rows whose status is exactly 3; SQLite accepts == as equality. For example, statuses
     * 1, 3, 3, 11 give 2 here and 2 from getRemainingVideoInterViewUploadsCount.
     */
    public static int getUploadedFileCount(Context context){
        String querySelectCount = "SELECT COUNT(*) AS " + "rowCount" + " from "
                + "AnswerUpload" + " WHERE " + "COLUMN_UPLOAD_STATUS" + "=="
                + 3;

        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = null;
        int remainingCount = 0;
        try {
            cursor = db.rawQuery(querySelectCount, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    remainingCount = cursor.getInt(cursor.getColumnIndex("rowCount"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }

        return remainingCount;
    }

    /**
     * Reads preloadQuestionIndex for one module from tblModuleInfo and takes the first row if
     * several match. It returns -1 when no row matches or when any exception occurs, which is
     * logged and swallowed. String.valueOf on a null moduleId binds the text "null".
     */
    private static int getPreloadIndex(Context context, String moduleId){
        Cursor cursor = null;
        int preloadIndex = -1;
        try {
            DatabaseManager.initializeDatabaseManager(context);
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            cursor = db.rawQuery("SELECT preloadQuestionIndex  from tblModuleInfo WHERE moduleId = ?",
                    new String[]{String.valueOf(moduleId)});
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    preloadIndex = cursor.getInt(cursor
                            .getColumnIndex("preloadQuestionIndex"));
                }
            }
        } catch(Exception e){
            AMLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return preloadIndex;
    }

    /**
     * Reconciles the locally stored preload index with serverStoredPreloadIndex. Equal values are
     * returned at once. Otherwise a local value of 1 or less, including the -1 for a missing row,
     * is replaced by the server value. The result is the larger of that value and one past the
     * highest answer number stored with status 3 for the module, using the server value in place
     * of the latter when there is none.
     */
    public static int getConflictedPreloadIndex(Context context, String moduleId, int serverStoredPreloadIndex) {
        // getPreloadIndex opens and closes the database by itself, so it runs before this method's
        // own open.
        int localStoreIndex = getPreloadIndex(context, moduleId);
        Cursor cursor = null;
        int maxAnswerUploadedIndex = -1;
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // The early return must close the database because the open above has already happened.
        if(localStoreIndex == serverStoredPreloadIndex){
            DatabaseManager.getInstance().closeDatabase();
            return serverStoredPreloadIndex;
        }

        // Worked example: server 5 and local 0 make local 5, and uploaded answers up to number 7
        // give 8, so the result is max(8, 5) = 8. With server 5, local 3 and no status-3 rows, the
        // fallback gives 5 and the result is max(5, 3) = 5.
        if(localStoreIndex <= 1){
            localStoreIndex = serverStoredPreloadIndex;
        }

        // MAX over no matching rows still returns one row holding NULL, which is why the read
        // below checks isNull before getInt.
        String maxQuery = "SELECT MAX (COLUMN_ANSWER_NO)  from AnswerUpload WHERE COLUMN_UPLOAD_STATUS == 3"
                + " AND COLUMN_ANSWER_MODULE_ID == ?";
        try{
            cursor = db.rawQuery(maxQuery, new String[]{String.valueOf(moduleId)});
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    maxAnswerUploadedIndex = cursor.getInt(0);
                }
            }
            // next index after the highest uploaded answer number
            if(maxAnswerUploadedIndex != -1)
                maxAnswerUploadedIndex++;
        }catch (Exception e){
            AMLog.e(e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
            // This fallback sits in finally, so it also covers a query that threw; in that case
            // the result can be no lower than serverStoredPreloadIndex.
            if(maxAnswerUploadedIndex == -1){
                AMLog.e("Failed to get maxAnswerUploadedIndex default set to localStoreIndex.");
                maxAnswerUploadedIndex = serverStoredPreloadIndex;
            }
            DatabaseManager.getInstance().closeDatabase();
        }

        AMLog.d("Conflict between localStoreIndex: "+localStoreIndex+" serverStoreIndex: "+serverStoredPreloadIndex
                +" maxAnswerUploadedIndex: "+maxAnswerUploadedIndex);
        return Math.max(maxAnswerUploadedIndex, localStoreIndex);
    }

    /**
     * Rebuilds Answer objects column by column from the rows, always skipping status 3 and also
     * skipping status 2 whenever pendingAnswerQ is non-empty. Only the queue's emptiness is read,
     * and it must not be null. Status 2 rows that are kept come back with status 1 on the object
     * only; the stored row is left unchanged. The retry count and JSON columns are not read.
     */
    public static LinkedList<Answer> getVideoAnswersToUpload(Context context,
                                                             Deque<Answer> pendingAnswerQ) {
        LinkedList<Answer> ansLst = new LinkedList<Answer>();
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // Null arguments select all columns and rows. Ordering by PID fixes the order before
            // the sort below, and because Collections.sort is stable, answers with equal answer
            // numbers keep their PID order.
            cursor = db.query("AnswerUpload", null,
                    null, null, null, null,
                    "COLUMN_QUESTION_PID");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Answer ans = new Answer();
                        ans.setUploadStatus(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_UPLOAD_STATUS")));
                        if (ans.getUploadStatus() == 3
                                || (!pendingAnswerQ.isEmpty() && ans
                                .getUploadStatus() == 2)) {
                            // In a do-while, continue jumps to the loop condition, so moveToNext
                            // still runs and the skipped row is passed over rather than read
                            // again.
                            continue;
                        }
                        if (ans.getUploadStatus() == 2) {
                            ans.setUploadStatus(1);
                        }
                        ans.setPid(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_QUESTION_PID")));
                        ans.setSid(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_QUESTION_SID")));
                        ans.setAnswerNo(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_ANSWER_NO")));
                        ans.setTimeTaken(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_ANSWER_TIME_TAKEN")));
                        ans.setModuleTimeLeft(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_MODULE_TIME_LEFT")));
                        ans.setSubmitTime(cursor.getString(cursor
                                .getColumnIndex("COLUMN_ANSWER_SUBMIT_TIME")));
                        // The response is read as text. getMap turns it into a Map when it parses
                        // as a JSON object; otherwise the raw String, or null, is kept.
                        Object ansResponse = cursor.getString(cursor
                                .getColumnIndex("COLUMN_ANSWER_RESPONSE"));
                        Map<String, Object> map = getMap((String) ansResponse);
                        if (map != null) {
                            ansResponse = map;
                        }
                        ans.setAnswerResponse(ansResponse);

                        ans.setQuestionType(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_QUESTION_TYPE")));
                        ans.setNextLangId(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_NEXT_LANG_ID")));
                        ans.setPrevLangId(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_PREV_LANG_ID")));
                        ans.setModuleId(cursor.getString(cursor
                                .getColumnIndex("COLUMN_ANSWER_MODULE_ID")));
                        ans.setAnswerProofImagePath(cursor.getString(cursor
                                .getColumnIndex("COLUMN_ANSWER_PROOF_IMAGE_PATH")));

                        ansLst.add(ans);
                    } while (cursor.moveToNext());

                    // Sorting happens inside the moveToFirst branch, so an empty table just
                    // returns the empty list. Subtracting answer numbers gives ascending order;
                    // for example, answers 4, 1, 3 come out as 1, 3, 4.
                    Collections.sort(ansLst, new Comparator<Answer>() {

                        @Override
                        public int compare(Answer ansLhs, Answer ansRhs) {
                            return ansLhs.getAnswerNo() - ansRhs.getAnswerNo();
                        }
                    });
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return ansLst;
    }

    /**
     * Applies the same filtering, rebuilding and sorting as getVideoAnswersToUpload, but takes the
     * pending queue as a List and returns an ArrayList; again only isEmpty is called on the queue.
     */
    public static List<Answer> getVideoAnswersToUpload2(Context context,
                                                             List<Answer> pendingAnswerQ) {
        List<Answer> ansLst = new ArrayList<Answer>();
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("AnswerUpload", null,
                    null, null, null, null,
                    "COLUMN_QUESTION_PID");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Answer ans = new Answer();
                        ans.setUploadStatus(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_UPLOAD_STATUS")));
                        // With an empty pendingAnswerQ, status 2 rows pass this test and are
                        // returned with status 1; with a non-empty one they are dropped. For
                        // example, statuses 1, 2, 3 give two answers for an empty list and one
                        // answer otherwise.
                        if (ans.getUploadStatus() == 3
                                || (!pendingAnswerQ.isEmpty() && ans
                                .getUploadStatus() == 2)) {
                            continue;
                        }
                        if (ans.getUploadStatus() == 2) {
                            ans.setUploadStatus(1);
                        }
                        ans.setPid(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_QUESTION_PID")));
                        ans.setSid(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_QUESTION_SID")));
                        ans.setAnswerNo(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_ANSWER_NO")));
                        ans.setTimeTaken(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_ANSWER_TIME_TAKEN")));
                        ans.setModuleTimeLeft(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_MODULE_TIME_LEFT")));
                        ans.setSubmitTime(cursor.getString(cursor
                                .getColumnIndex("COLUMN_ANSWER_SUBMIT_TIME")));
                        Object ansResponse = cursor.getString(cursor
                                .getColumnIndex("COLUMN_ANSWER_RESPONSE"));
                        Map<String, Object> map = getMap((String) ansResponse);
                        if (map != null) {
                            ansResponse = map;
                        }
                        ans.setAnswerResponse(ansResponse);

                        ans.setQuestionType(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_QUESTION_TYPE")));
                        ans.setNextLangId(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_NEXT_LANG_ID")));
                        ans.setPrevLangId(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_PREV_LANG_ID")));
                        ans.setModuleId(cursor.getString(cursor
                                .getColumnIndex("COLUMN_ANSWER_MODULE_ID")));
                        ans.setAnswerProofImagePath(cursor.getString(cursor
                                .getColumnIndex("COLUMN_ANSWER_PROOF_IMAGE_PATH")));

                        ansLst.add(ans);
                    } while (cursor.moveToNext());

                    Collections.sort(ansLst, new Comparator<Answer>() {

                        @Override
                        public int compare(Answer ansLhs, Answer ansRhs) {
                            return ansLhs.getAnswerNo() - ansRhs.getAnswerNo();
                        }
                    });
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return ansLst;
    }

    /**
     * Behaves like getVideoAnswersToUpload with a non-empty queue: rows with status 2 or 3 are
     * always skipped, and the rest are rebuilt from columns and sorted by answer number.
     */
    public static LinkedList<Answer> getALLLVideoAnswersToUpload(Context context) {
        LinkedList<Answer> ansLst = new LinkedList<Answer>();
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("AnswerUpload", null,
                    null, null, null, null,
                    "COLUMN_QUESTION_PID");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Answer ans = new Answer();
                        ans.setUploadStatus(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_UPLOAD_STATUS")));
                        if (ans.getUploadStatus() == 3
                                || ans.getUploadStatus() == 2) {
                            continue;
                        }
                        if (ans.getUploadStatus() == 2) {
                            ans.setUploadStatus(1);
                        }
                        ans.setPid(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_QUESTION_PID")));
                        ans.setSid(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_QUESTION_SID")));
                        ans.setAnswerNo(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_ANSWER_NO")));
                        ans.setTimeTaken(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_ANSWER_TIME_TAKEN")));
                        ans.setModuleTimeLeft(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_MODULE_TIME_LEFT")));
                        ans.setSubmitTime(cursor.getString(cursor
                                .getColumnIndex("COLUMN_ANSWER_SUBMIT_TIME")));
                        Object ansResponse = cursor.getString(cursor
                                .getColumnIndex("COLUMN_ANSWER_RESPONSE"));
                        Map<String, Object> map = getMap((String) ansResponse);
                        if (map != null) {
                            ansResponse = map;
                        }
                        ans.setAnswerResponse(ansResponse);

                        ans.setQuestionType(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_QUESTION_TYPE")));
                        ans.setNextLangId(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_NEXT_LANG_ID")));
                        ans.setPrevLangId(cursor.getInt(cursor
                                .getColumnIndex("COLUMN_PREV_LANG_ID")));
                        ans.setModuleId(cursor.getString(cursor
                                .getColumnIndex("COLUMN_ANSWER_MODULE_ID")));
                        ans.setAnswerProofImagePath(cursor.getString(cursor
                                .getColumnIndex("COLUMN_ANSWER_PROOF_IMAGE_PATH")));

                        ansLst.add(ans);
                    } while (cursor.moveToNext());

                    Collections.sort(ansLst, new Comparator<Answer>() {

                        @Override
                        public int compare(Answer ansLhs, Answer ansRhs) {
                            return ansLhs.getAnswerNo() - ansRhs.getAnswerNo();
                        }
                    });
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return ansLst;
    }

    /**
     * Returns one answer restored from ANSWER_CLASS_JSON rather than from the columns. Among rows
     * with status 1, 11 or 2 it picks the one with the lowest UPLOAD_RETRY_COUNT, and ties have no
     * defined order. Returns null when nothing matches.
     */
    public static Answer getVideoAnswerToUpload(Context context) {
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;


        String selectQuery = "select * from AnswerUpload"
                + " where COLUMN_UPLOAD_STATUS IN ("
                + "1,11,2"
                + ") ORDER BY " + "UPLOAD_RETRY_COUNT" + " ASC LIMIT 1";

        try {
            cursor = db.rawQuery(selectQuery, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                Gson gson = new Gson();
                String ansJson = cursor.getString(cursor
                        .getColumnIndex("ANSWER_CLASS_JSON"));
                // Returning from inside try still runs finally, so the cursor and database are
                // closed. Gson returns null for a null JSON string, so a row without stored JSON
                // also yields null.
                return gson.fromJson(ansJson, Answer.class);
            }
            // This is reached only when no row had status 1, 11 or 2.
            CommonUtils.saveLogIntoDB(context, "AnswerUploadDbHelper:getVideoAnswerToUpload(): No pending " +
                    "answer to upload into DB.", "", "info", "", false, "not available");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return null;
    }

    // returns null when the response is not a JSON object
    private static Map<String, Object> getMap(String str) {
        // Gson deserialises into a raw HashMap, so JSON numbers come back as Double. A null input
        // makes Gson return null without an exception.
        try {
            Gson gson = new Gson();
            return gson.fromJson(str, new HashMap<String, Object>().getClass());
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Sets the new status on the caller's Answer before serialising it, so the columns and the
     * refreshed ANSWER_CLASS_JSON agree and getVideoAnswerToUpload later sees the new status. A
     * null answer is ignored without opening the database.
     */
    public static void updateUploadStatus(Context context, Answer ans, int status) {
        if(ans == null)
            return;
        ans.setUploadStatus(status);
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("COLUMN_UPLOAD_STATUS", ans.getUploadStatus());

        // The retry count is copied from the object as it is; this method never changes it.
        values.put("UPLOAD_RETRY_COUNT", ans.getUploadRetryCount());

        Gson gson = new Gson();
        String ansJson = gson.toJson(ans);
        values.put("ANSWER_CLASS_JSON", ansJson);

        // Rows are matched by SID, so every row sharing that SID is updated; if no row matches,
        // nothing changes and nothing is reported.
        db.update("AnswerUpload", values, "COLUMN_QUESTION_SID=?", new String[]{String.valueOf(ans.getSid())});

        DatabaseManager.getInstance().closeDatabase();
    }

    public static void clearUploadList(Context context){
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        // The where clause "1" is always true, so every row of AnswerUpload is deleted whatever
        // its status.
        sqLiteDatabase.delete("AnswerUpload", "1", null);
        DatabaseManager.getInstance().closeDatabase();
    }

}

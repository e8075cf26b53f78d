/*
 * Keeps the local table audioFiles, where each row tracks one audio file through download: URL,
 * file name, usage count, status, download id, local file path and failed attempt count.
 * insertAudioUrl replaces the whole table with a new list at status 1. Later calls find rows
 * either by file name or by the integer download id, so a row can only be matched by download id
 * after updateDownloadId or updateDownloadIdAndStatus has stored one for it. Each method
 * initializes the shared DatabaseManager and opens its reference-counted database, then calls
 * closeDatabase once on its normal return paths.
 */
package com.norrolio.testamcatlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.enums.DownLoadStatus;
import com.norrolio.testamcatlib.model.SvarAudioFile;

import java.util.ArrayList;

/**
 * All members are static and work only through DatabaseManager, so the class holds no state of its
 * own.
 */
public class AudioFileDatabaseHelper {

    /**
     * Package-private and empty, so code outside this package cannot create instances; everything
     * is called statically.
     */
    AudioFileDatabaseHelper() {
    }

    /** insert audio file url to database */
    public static void insertAudioUrl(Context context, ArrayList<SvarAudioFile> list) {
        // Only the first call creates the manager, so repeating it here is harmless; without it
        // getInstance throws IllegalStateException on a fresh process.
        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // A null where clause deletes every row, so afterwards the table holds only the given
        // list; an empty list leaves the table empty.
        db.delete("audioFiles", null, null);
        AMLog.d("list count : " + list.size());
        for (int i = 0; i < list.size(); i++) {
            SvarAudioFile audioData = list.get(i);
            ContentValues values = new ContentValues();
            values.put("url", audioData.getUrl());
            values.put("fileName", audioData.getFileName());
            // The model's count is stored in the usage column, which getDetailByDownloadId and
            // getDownloadList read back into setCount.
            values.put("usage", audioData.getCount());
            // New rows start with the literal status 1 rather than a DownLoadStatus value, and no
            // downloadId, filePath or failedCount is set yet.
            values.put("status", 1);
            // insert returns the new row id or -1 on failure; a failure is only logged and the
            // loop goes on with the next file.
            long id = db.insert("audioFiles", null, values);
            AMLog.d("row : " + id);
        }
        // Drops the open count; when it reaches zero, DatabaseManager closes the shared database
        // object.
        DatabaseManager.getInstance().closeDatabase();
    }

    /** Fetch the audio file download status */
    public static int checkAudioFileStatus(Context context, String fileName) {
        int status;
        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The query runs inside a transaction that the finally block always marks successful and
        // ends, even when the query throws.
        db.beginTransaction();
        try {
            Cursor c = db.query("audioFiles",
                    new String[]{"status"},
                    "fileName =? ",
                    new String[]{fileName},
                    null, null, null);
            // A missing file name yields 0. The early return still runs the finally block, so the
            // transaction ends and the database is released.
            if (c == null || c.getCount() <= 0) return 0;
            c.moveToFirst();
            // If several rows share the file name, only the first row the cursor yields is used;
            // the query sets no order.
            status = c.getInt(c.getColumnIndex("status"));
            c.close();
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return status;
    }

    /** Update status of audio file in database by file name */
    public static void updateAudioFileStatus(Context context, String fileName, DownLoadStatus status) {
        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("status", status.getStatus());
            // A null file name writes nothing, but the finally block still releases the database.
            if (fileName != null) {
                int rowAffectedCount = db.update("audioFiles", values,
                        "fileName = ? ",
                        new String[]{fileName});
                AMLog.d("row affected : " + rowAffectedCount);
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** Update audio file path into database by download id */
    public static void updateAudioFilePath(Context context, String filePath, String downloadId) {
        AMLog.d("Download Id while update file path : " + downloadId);
        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("filePath", filePath);
            // The null check is on the path, not the download id: with a null path nothing is
            // written, whatever the id.
            if (filePath != null) {
                int rowAffectedCount = db.update("audioFiles", values,
                        "downloadId = ? ",
                        new String[]{String.valueOf(downloadId)});
                AMLog.d("row affected : " + rowAffectedCount);
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** Update audio file path in database by file name */
    public static void updateAudioFilePathByFileName(Context context, String filePath, String fileName) {
        AMLog.d("File name while update file path : " + fileName);
        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("filePath", filePath);
        // As in updateAudioFilePath, a null path skips the update; here the rows are matched by
        // file name instead of download id.
        if (filePath != null) {
            int rowAffectedCount = db.update("audioFiles", values,
                    "fileName = ? ",
                    new String[]{fileName});
            AMLog.d("row affected : " + rowAffectedCount);
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /** Get local audio file path */
    public static String getAudioFilePath(Context context, String fileName) {

        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // A null column list selects every column, which makes filePath available to the read
        // below.
        Cursor c = db.query("audioFiles", null,
                "fileName =? ", new String[]{fileName},
                null, null, null);
        // A file name with no row leaves the cursor empty, and null is returned as the path.
        String savedPath = null;
        if (c.moveToFirst()) {
            // filePath stays unset until updateAudioFilePath, updateAudioFilePathByFileName or
            // updateFilePathAndStatus has run for the row.
            savedPath = c.getString(c.getColumnIndex("filePath"));
        }
        AMLog.d("database stored file path : " + savedPath);
        c.close();

        DatabaseManager.getInstance().closeDatabase();
        return savedPath;
    }

    /** get data row id */
    public static int getRowIndex(Context context, String fileName) {
        int id;
        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = db.query("audioFiles", new String[]{"id"},
                "fileName =? ", new String[]{fileName},
                null, null, null);

        // Only a non-null cursor with at least one row takes this path; otherwise the method
        // returns -1 to mean no row matched.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            id = c.getInt(c.getColumnIndex("id"));
            c.close();
            DatabaseManager.getInstance().closeDatabase();
            return id;
        }
        DatabaseManager.getInstance().closeDatabase();
        return -1;
    }

    /** Update status by file name */
    public static void updateStatusByFileName(Context context, String fileName, DownLoadStatus status) {
        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("status", status.getStatus());
        // This method has no null check. String.valueOf turns a null file name into the text
        // "null", so it would only update a row whose file name is literally "null".
        int rowAffectedCount = db.update("audioFiles", values,
                "fileName = ? ",
                new String[]{String.valueOf(fileName)});
        AMLog.d("row affected : " + rowAffectedCount);
        DatabaseManager.getInstance().closeDatabase();
    }

    /** fetch audio details by download id */
    public static SvarAudioFile getDetailByDownloadId(Context context, int downloadId) {
        SvarAudioFile audioFile;
        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor c = db.query("audioFiles", null,
                    "downloadId = ? ",
                    new String[]{String.valueOf(downloadId)},
                    null, null, null);
            // The returned object is never null. With no matching row its fields keep whatever
            // SvarAudioFile starts with, so callers cannot use null to detect a missing row.
            audioFile = new SvarAudioFile();
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                audioFile.setFileName(c.getString(c.getColumnIndex("fileName")));
                audioFile.setUrl(c.getString(c.getColumnIndex("url")));
                // Only file name, URL, usage and status are copied; downloadId, filePath and
                // failedCount are not read here.
                audioFile.setCount(c.getInt(c.getColumnIndex("usage")));
                audioFile.setStatus(c.getInt(c.getColumnIndex("status")));
                c.close();
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return audioFile;
    }

    /** Get list of audio files with the given status */
    public static ArrayList<SvarAudioFile> getDownloadList(Context context, DownLoadStatus status) {
        ArrayList<SvarAudioFile> list = new ArrayList<SvarAudioFile>();
        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            Cursor c = db.query("audioFiles", null,
                    "status = ? ",
                    new String[]{String.valueOf(status.getStatus())},
                    null, null, null);
            // No matching row returns an empty list, never null.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // A do-while is safe here because getCount() > 0 guarantees moveToFirst placed the
                // cursor on a row.
                do {
                    // Each entry carries status, file name, usage and URL. Because filePath and
                    // the download id are not copied, the caller has to look them up by file name.
                    SvarAudioFile audioFile = new SvarAudioFile();
                    audioFile.setStatus(c.getInt(c.getColumnIndex("status")));
                    audioFile.setFileName(c.getString(c.getColumnIndex("fileName")));
                    audioFile.setCount(c.getInt(c.getColumnIndex("usage")));
                    audioFile.setUrl(c.getString(c.getColumnIndex("url")));
                    list.add(audioFile);
                } while (c.moveToNext());

                AMLog.d("Pending file list size : " + list.size());
                c.close();
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return list;
    }

    /** update download manager id */
    public static void updateDownloadId(Context context, int downloadId, String fileName) {
        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        // This call links a file name to its download id. Until it runs, the methods keyed by
        // download id cannot match the row, and any rows sharing the file name all get the same
        // id.
        values.put("downloadId", downloadId);

        int rowAffectedCount = db.update("audioFiles", values,
                "fileName = ? ",
                new String[]{fileName});
        AMLog.d("row affected : " + rowAffectedCount);
        DatabaseManager.getInstance().closeDatabase();
    }

    /** update download status by download id */
    public static int updateStatusByDownloadId(Context context, int downloadId, DownLoadStatus status) {
        int rowAffectedCount;
        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("status", status.getStatus());

            // Returns how many rows changed; 0 means no row has that download id yet, for example
            // before updateDownloadId was called.
            rowAffectedCount = db.update("audioFiles", values,
                    "downloadId = ? ",
                    new String[]{String.valueOf(downloadId)});
            AMLog.d("row affected : " + rowAffectedCount);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return rowAffectedCount;
    }

    /** update the count of download attempt */
    public static int updateDownloadAttempt(Context context, int downLoadAttemptCount, int downloadId) {
        int rowAffectedCount;
        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            ContentValues values = new ContentValues();
            // The value replaces failedCount instead of adding to it. A caller that reads 2 from
            // getDownloadAttemptCount must pass 3 to record one more failure.
            values.put("failedCount", downLoadAttemptCount);

            rowAffectedCount = db.update("audioFiles", values,
                    "downloadId = ? ",
                    new String[]{String.valueOf(downloadId)});
            AMLog.d("row affected : " + rowAffectedCount);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return rowAffectedCount;
    }

    /** Fetch download attempt count for the file */
    public static int getDownloadAttemptCount(Context context, String fileName) {
        int count;
        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor c = db.query("audioFiles",
                    new String[]{"failedCount"},
                    "fileName = ? ",
                    new String[]{String.valueOf(fileName)},
                    null, null, null);
            // An unknown file name returns 0, the same value as a file that has never failed.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                count = c.getInt(c.getColumnIndex("failedCount"));
                c.close();
            } else {
                // Returning inside the try still runs the finally block, so the database is
                // released on this path too.
                return 0;
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return count;
    }

    /** update both status and downloadId */
    public static void updateDownloadIdAndStatus(Context context, String fileName, int downloadId, int status) {

        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("downloadId", downloadId);
            // Status arrives as a raw int, not a DownLoadStatus, so the caller must pass the same
            // numbers getStatus() would produce.
            values.put("status", status);

            long rowAffectedCount = db.update("audioFiles", values,
                    "fileName = ? ",
                    new String[]{String.valueOf(fileName)});
            AMLog.d("row affected : " + rowAffectedCount);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** update both file path and status */
    public static void updateFilePathAndStatus(Context context, int downloadId, String filepath,
                                               int status) {

        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            ContentValues values = new ContentValues();
            // Unlike updateAudioFilePath, a null path is not skipped: ContentValues holds the null
            // and the update writes NULL into filePath.
            values.put("filePath", filepath);
            values.put("status", status);

            long rowAffectedCount = db.update("audioFiles", values,
                    "downloadId = ? ",
                    new String[]{String.valueOf(downloadId)});
            AMLog.d("row affected : " + rowAffectedCount);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** update both attempt count and status */
    public static void updateDownloadAttemptAndStatus(Context context,
                                                      int downloadId,
                                                      int attemptCount, int status) {

        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Both columns go into one update statement, so attempt count and status change together
        // for every row with that download id.
        ContentValues values = new ContentValues();
        values.put("failedCount", attemptCount);
        values.put("status", status);

        long rowAffectedCount = db.update("audioFiles", values,
                "downloadId = ? ",
                new String[]{String.valueOf(downloadId)});
        AMLog.d("row affected : " + rowAffectedCount);

        DatabaseManager.getInstance().closeDatabase();
    }
}

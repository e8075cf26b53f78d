/*
 * Queues AutoProcApiModel objects as Gson JSON in the table autoProc, each row tagged with an
 * interaction type and an upload status. insertAutoProcData adds rows as PENDING.
 * getAutoProcDataByStatus returns id-to-JSON pairs for one status, and updateAutoProcStatus moves
 * a single row by id to another status. The two remaining methods count rows of a type and read
 * one row's type. Statuses are stored as AutoProcUploadStatus ordinals, so reordering that enum's
 * constants changes what rows already saved mean.
 */
package com.norrolio.testamcatlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.enums.AutoProcUploadStatus;
import com.norrolio.testamcatlib.model.AutoProcApiModel;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.google.gson.Gson;

import java.util.ArrayList;

public class AutoProcDatabaseHelper {

    /** insert autoproc data into database */
    public static long insertAutoProcData(Context context, AutoProcApiModel autoproc, String interactionType) {
        Gson gson = new Gson();
        // Gson serializes the model's fields into one JSON string, which is stored as-is in
        // jsonAutoProc.
        String jsonAutoproc = gson.toJson(autoproc);

        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("jsonAutoProc", jsonAutoproc);
        // The ordinal, not the name, is stored; getAutoProcDataByStatus and updateAutoProcStatus
        // compare and write ordinals the same way.
        values.put("status", AutoProcUploadStatus.PENDING.ordinal());
        values.put("type", interactionType);

        // insert returns the id of the new row, or -1 if the insert failed.
        long rowAffectedCount = db.insert("autoProc", null, values);
        AMLog.d("Affected row : " + rowAffectedCount);
        DatabaseManager.getInstance().closeDatabase();
        return rowAffectedCount;
    }

    /** fetch autoproc data from database by upload status, keyed by autoproc id */
    public static MyLinkedHashMap<String, String> getAutoProcDataByStatus(Context context,
                                                                          AutoProcUploadStatus status) {

        MyLinkedHashMap<String, String> autoProcData = new MyLinkedHashMap<>();
        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The status ordinal is bound as text; for PENDING with ordinal 0, the query looks for
        // status = "0".
        Cursor c = db.query("autoProc", new String[]{
                        "id",
                        "jsonAutoProc"},
                "status = ? ",
                new String[]{String.valueOf(status.ordinal())},
                null, null, null);

        // The database is released inside the finally block of this branch, or in the else branch
        // when no row matches.
        if (c != null && c.getCount() > 0) {
            try {
                if (c.moveToFirst()) {
                    do {
                        // Keys are the row ids read as strings, in the order the cursor returns
                        // rows.
                        autoProcData.put(c.getString(c.getColumnIndex("id")),
                                c.getString(c.getColumnIndex("jsonAutoProc")));
                    } while (c.moveToNext());
                }
            } catch (IllegalStateException | IllegalArgumentException e) {
                AMLog.e(e);
                CommonUtils.crashlyticsRecordLog(e.toString());
            } finally {
                c.close();
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            if (c != null) {
                c.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return autoProcData;
    }

    /** update autoproc status in database */
    public static long updateAutoProcStatus(Context context, AutoProcUploadStatus status, String autoProcId) {
        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("status", status.ordinal());

        // Returns the number of rows changed, 0 when no row has that id.
        long rowAffectedCount = db.update("autoProc", values,
                "id = ? ",
                new String[]{autoProcId});
        AMLog.d("Affected row : " + rowAffectedCount);
        DatabaseManager.getInstance().closeDatabase();
        return rowAffectedCount;
    }

    /** fetch autoproc data size from database */
    public static int getAutoProcDataSize(Context context, String interactionType) {
        // The JSON strings are collected only to be counted, so the result equals the number of
        // rows with that type, 0 when none match.
        ArrayList<String> autoProcData = new ArrayList<>();

        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = db.query("autoProc", null, "type = ? ",
                new String[]{String.valueOf(interactionType)}, null, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                autoProcData.add(c.getString(c.getColumnIndex("jsonAutoProc")));
            } while (c.moveToNext());

        }

        int length = autoProcData.size();
        AMLog.d("@@@@@@@ Auto Proc Type size : " + length);
        if (c != null) {
            c.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return length;
    }

    /** fetch autoproc data type from database by autoproc id */
    public static int getAutoProcDataType(Context context, int autoProcId) {
        // Stays 0 when no row has the id.
        int type = 0;
        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor c = db.query("autoProc", null, "id = ? ",
                new String[]{String.valueOf(autoProcId)}, null, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            type = c.getInt(c.getColumnIndex("type"));
            AMLog.d("@@@@@@@ Auto Proc Type : " + type);
        }
        if (c != null) {
            c.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return type;
    }
}

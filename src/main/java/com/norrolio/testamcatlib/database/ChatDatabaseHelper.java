/*
 * Stores and reads three chat JSON documents in tblChatSop, tblChatMis and tblChatInstructions,
 * marking each new row with record status 1. Every insert and fetch takes an optional database.
 * When it is non-null, the method uses it and leaves opening, releasing and any transaction to the
 * caller. When it is null, the method opens the shared reference-counted database itself and
 * releases it before returning. Inserts add rows without removing older ones, so a fetch returns
 * whichever row the cursor yields first, unless deleteChatData has cleared the table.
 */
package com.norrolio.testamcatlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class ChatDatabaseHelper {

    /** insert chat sop question into database */
    public static void insertChatSopJson(SQLiteDatabase dbInTransaction, Context ctx, String sopJson) {
        // A caller in a transaction passes its own database, so the insert joins that transaction
        // instead of running on a separately opened handle.
        SQLiteDatabase localDb = dbInTransaction;
        if (localDb == null) {
            DatabaseManager.initializeDatabaseManager(ctx);
            final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            localDb = db;
        }

        ContentValues values = new ContentValues();
        values.put("sopJson", sopJson);
        values.put("sopRecordStatus", 1);
        AMLog.i("inserted sop json "  + sopJson);

        // insert returns the new row id or -1 on failure; failure is only logged.
        long id = localDb.insert("tblChatSop", null, values);
        AMLog.i("row id Sop item : " + id);

        // The database is released only when this method opened it. Releasing a caller's database
        // here would lower the shared count, and at zero it would close the database in the middle
        // of the caller's work.
        if (dbInTransaction == null) {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** insert chat mis json into database */
    public static void insertChatMisJson(SQLiteDatabase dbInTransaction, Context ctx, String misJson) {
        SQLiteDatabase localDb = dbInTransaction;
        if (localDb == null) {
            DatabaseManager.initializeDatabaseManager(ctx);
            final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            localDb = db;
        }

        ContentValues values = new ContentValues();
        values.put("misJson", misJson);
        values.put("misRecordStatus", 1);
        AMLog.i("inserted MIS json " + misJson);

        // Same rules as the SOP insert: the row id or -1 is only logged, and an existing MIS row
        // is left in place.
        long id = localDb.insert("tblChatMis", null, values);
        AMLog.i("row id Mis item :" + id);

        if (dbInTransaction == null) {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** insert chat instruction json into the instructions table */
    public static void insertChatInstructionJson(SQLiteDatabase dbInTransaction, Context ctx, String instructionJson) {
        SQLiteDatabase localDb = dbInTransaction;
        if (localDb == null) {
            DatabaseManager.initializeDatabaseManager(ctx);
            final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            localDb = db;
        }

        ContentValues values = new ContentValues();
        values.put("instructionJson", instructionJson);
        values.put("instructionRecordStatus", 1);
        AMLog.i("inserted MIS json " + instructionJson);

        // Adds a row to tblChatInstructions; earlier rows remain, so fetchInstructionJson may
        // still return an older one.
        long id = localDb.insert("tblChatInstructions", null, values);
        AMLog.i("row id Mis item :" + id);

        if (dbInTransaction == null) {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    //fetch chat mis json
    public static String fetchMisJson(SQLiteDatabase dbInTransaction, Context context) {
        String jsonString = null;
        SQLiteDatabase localDb = dbInTransaction;
        if (localDb == null) {
            DatabaseManager.initializeDatabaseManager(context);
            final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            localDb = db;
        }

        // The query text comes from CommonUtils.allSelectQuery and runs with no bound arguments.
        Cursor c = localDb.rawQuery(CommonUtils.allSelectQuery("tblChatMis"), null);
        // An empty table leaves jsonString null, so the caller gets null instead of an empty
        // string.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            int strJsonColumnIndex = c.getColumnIndex("misJson");
            jsonString = c.getString(strJsonColumnIndex);

            int strStatusColumnIndex = c.getColumnIndex("misRecordStatus");
            c.getInt(strStatusColumnIndex);
            AMLog.i("fetched jsonString : " + jsonString);
            c.close();
        }

        // Released only if this method opened the database, matching the check made when the
        // database was obtained.
        if (dbInTransaction == null) {
            DatabaseManager.getInstance().closeDatabase();
        }
        return jsonString;
    }

    //fetch sop json
    public static String fetchSopJson(SQLiteDatabase dbInTransaction, Context ctx) {
        String jsonString = null;
        SQLiteDatabase localDb = dbInTransaction;
        if (localDb == null) {
            DatabaseManager.initializeDatabaseManager(ctx);
            final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            localDb = db;
        }

        // Only the first row the cursor yields is read; any further SOP rows are ignored.
        Cursor c = localDb.rawQuery(CommonUtils.allSelectQuery("tblChatSop"), null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            int strJsonColumnIndex = c.getColumnIndex("sopJson");
            jsonString = c.getString(strJsonColumnIndex);

            int strStatusColumnIndex = c.getColumnIndex("sopRecordStatus");
            c.getInt(strStatusColumnIndex);
            AMLog.i("fetched jsonString : " + jsonString);
            c.close();
        }

        if (dbInTransaction == null) {
            DatabaseManager.getInstance().closeDatabase();
        }
        return jsonString;
    }

    //fetch instruction json
    public static String fetchInstructionJson(SQLiteDatabase dbInTransaction, Context ctx) {
        String jsonString = null;
        SQLiteDatabase localDb = dbInTransaction;
        if (localDb == null) {
            DatabaseManager.initializeDatabaseManager(ctx);
            final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            localDb = db;
        }

        // As with the other fetches, an empty instructions table returns null.
        Cursor c = localDb.rawQuery(CommonUtils.allSelectQuery("tblChatInstructions"), null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            int strJsonColumnIndex = c.getColumnIndex("instructionJson");
            jsonString = c.getString(strJsonColumnIndex);

            int strStatusColumnIndex = c.getColumnIndex("instructionRecordStatus");
            c.getInt(strStatusColumnIndex);
            AMLog.i("fetched jsonString : " + jsonString);
            c.close();
        }

        if (dbInTransaction == null) {
            DatabaseManager.getInstance().closeDatabase();
        }
        return jsonString;
    }

    /**
     * The table name goes straight to delete, and a null where clause removes every row. Unlike
     * the other methods, this one takes no transaction database and always opens and releases the
     * database itself.
     */
    public static void deleteChatData(Context context, String tableName) {
        DatabaseManager.initializeDatabaseManager(context);
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // delete returns the number of rows removed, which is logged after the database is
        // released.
        int affectedCount = db.delete(tableName, null, null);
        DatabaseManager.getInstance().closeDatabase();
        AMLog.d("Logging event deleted row count : " + affectedCount);
    }
}

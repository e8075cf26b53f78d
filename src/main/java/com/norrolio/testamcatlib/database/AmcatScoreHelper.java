/*
 * Stores and reads per-module score rows in the AMCAT_SCORE table, each holding a module name, a
 * score and a percentile. insertResultDataList replaces the whole table with the given list.
 * fetchResultDataList reads every row back as ResultData objects whose fields are strings. Both
 * methods initialise DatabaseManager, open the database through its singleton and close it in a
 * finally block.
 */
package com.norrolio.testamcatlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.model.ResultData;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;

import java.util.ArrayList;

public class AmcatScoreHelper {

    /**
     * Method is responsible to insert result data to database.
     */
    public static long insertResultDataList(Context context, ArrayList<ResultData> resultData) {
        // Stays -1 unless a row is inserted, so an empty or rejected list, or an SQLiteException,
        // returns -1; otherwise it holds the row ID of the last insert, e.g. a list of three
        // results returns the third row's ID.
        long insertInfo = -1;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            if (TestUtil.checkForNullObject("ResultData" + " value can't be inserted to database", resultData)) {
                DatabaseManager.initializeDatabaseManager(context);
                sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
                // clear database
                sqLiteDatabase.delete("AMCAT_SCORE", "1", null);

                // The where clause "1" used just above is true for every row, so all earlier
                // scores are removed before the new list is written and none survive from a
                // previous call.
                for (ResultData data : resultData) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("AMCAT_RESULT_MODULE_NAME", data.getModuleName());
                    contentValues.put("AMCAT_RESULT_SCORE", data.getScore());
                    contentValues.put("AMCAT_RESULT_PERCENTILE", data.getPercentile());

                    insertInfo = sqLiteDatabase.insert("AMCAT_SCORE", null, contentValues);
                    AMLog.i("autoLoginData :  row inserted : " + insertInfo);
                }
            }
        } catch (SQLiteException ex) {
            AMLog.e(ex);
        } finally {
            // Closes only when the open succeeded, so a rejected list does not close a connection
            // this method never opened.
            if (sqLiteDatabase != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        return insertInfo;
    }


    /**
     * Method will fetch the result data from database.
     */
    public static ArrayList<ResultData> fetchResultDataList(Context context) {
        ArrayList<ResultData> resultData = new ArrayList<ResultData>();
        try {
            DatabaseManager.initializeDatabaseManager(context);
            SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
            String selectQuery = CommonUtils.allSelectQuery("AMCAT_SCORE");
            Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
            // An empty table leaves the result as an empty list rather than null.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    ResultData data = new ResultData();
                    data.setModuleName(cursor.getString(cursor.getColumnIndex("AMCAT_RESULT_MODULE_NAME")));
                    data.setScore(cursor.getString(cursor.getColumnIndex("AMCAT_RESULT_SCORE")));
                    data.setPercentile(cursor.getString(cursor.getColumnIndex("AMCAT_RESULT_PERCENTILE")));
                    resultData.add(data);
                }
                while (cursor.moveToNext());
                cursor.close();
            }
            AMLog.i(resultData);
        } finally {
            // Runs even when the query throws; an SQLiteException is not caught here and reaches
            // the caller after the close.
            DatabaseManager.getInstance().closeDatabase();
        }
        return resultData;
    }
}

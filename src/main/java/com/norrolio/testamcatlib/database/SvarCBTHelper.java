/*
 * Stores and reads preloaded questions in the PreloadQuestion table. Each row holds the question's
 * sid, its 1-based position, a module id, the question serialized as Gson JSON, and an integer
 * download status. insertQuestionList writes a module's questions in order with status 1, and
 * insertDownloadStatus later rewrites a row's status and JSON. The fetch methods read back a
 * single question, a status, or the later questions with status 4. Every method initializes
 * DatabaseManager with the context, opens the database and closes it in a finally block, so no
 * connection is held between calls.
 */
package com.norrolio.testamcatlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.SvrCBTModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SvarCBTHelper {


  private static final String INSERT_VIDEO_INTERVIEW_STATEMENT =
      "INSERT INTO PreloadQuestion (QuestionSid,QuestionIndex,ModuleId, Question, AssetDownloadStatus) VALUES ( ?1, ?2, ?3, ?4, ?5);";

  public static long insertQuestionList(Context context, List<Question> questionList,
      String moduleId) {

    // Stays -1 for an empty list, so an empty list commits nothing and returns -1 as if an insert
    // had failed.
    long insertId = -1;

    Gson gson = new Gson();
    DatabaseManager.initializeDatabaseManager(context);
    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    // Positions follow list order: a three-question list gets QuestionIndex 1, 2 and 3, which
    // fetchQuestion and getRemainingQuestion later query by.
    int questionPosition = 1;

    SQLiteStatement sqLiteStatement = db.compileStatement(INSERT_VIDEO_INTERVIEW_STATEMENT);

    try {
      db.beginTransaction();
      for (Question question : questionList) {

        sqLiteStatement.bindLong(1, question.getSid());
        sqLiteStatement.bindLong(2, questionPosition);
        sqLiteStatement.bindString(3, moduleId);
        sqLiteStatement.bindString(4, gson.toJson(question));
        // Every new row starts with download status 1 until insertDownloadStatus changes it.
        sqLiteStatement.bindLong(5, 1);

        questionPosition++;

        // executeInsert returns the new row id, or -1 if this insert failed; the loop stops at the
        // first failed insert, and only the value from the last executed insert is kept.
        insertId = sqLiteStatement.executeInsert();
        if (insertId == -1) {
          break;
        }

      }

      // The transaction commits only when every insert in the batch succeeded.
      // Otherwise endTransaction rolls back every insert in the batch, and -1 is returned.
      if (insertId != -1) {
        db.setTransactionSuccessful();
      }
    } finally {
      // Runs even when a bind or insert throws, so the transaction is ended (rolled back unless
      // marked successful) before the database is released.
      db.endTransaction();
      DatabaseManager.getInstance().closeDatabase();
    }
    return insertId;
  }

  public static void insertDownloadStatus(Context context, Question question,
      int downloadStatus) {
    DatabaseManager.initializeDatabaseManager(context);
    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    ContentValues contentValues = new ContentValues();
    Gson gson = new Gson();

    contentValues.put("AssetDownloadStatus", downloadStatus);
    // The stored JSON is replaced along with the status, so the question object's current state is
    // written back too.
    contentValues.put("Question", gson.toJson(question));

    try {
      // Every row with this sid is updated. When none matches, nothing changes, and any exception
      // is only logged, so callers get no signal of failure.
      db.update("PreloadQuestion", contentValues, "QuestionSid = ?",
          new String[]{String.valueOf(question.getSid())});
    } catch (Exception e) {
      AMLog.e(e);
    } finally {
      DatabaseManager.getInstance().closeDatabase();
    }
  }

  public static SvrCBTModel fetchQuestion(Context context, int questionIndex) {

    SvrCBTModel svrCBTModel = null;
    Gson gson = new Gson();
    DatabaseManager.initializeDatabaseManager(context);
    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    Cursor cursor = null;

    try {
      // Filters on index only, not ModuleId, and gives no ordering, so if several rows share this
      // index which one is read is not defined; null is returned when none matches.
      cursor = db.query("PreloadQuestion", new String[]{"Question"}, "QuestionIndex= ?",
          new String[]{String.valueOf(questionIndex)}, null, null, null);
      if (cursor != null && cursor.getCount() > 0) {
        if (cursor.moveToFirst()) {
          // The JSON written by the insert and update methods is parsed back as SvrCBTModel.
          svrCBTModel = gson.fromJson(cursor.getString(cursor.getColumnIndex("Question")),
              new TypeToken<SvrCBTModel>() {
              }.getType());
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      DatabaseManager.getInstance().closeDatabase();
    }

    return svrCBTModel;
  }


  public static int getQuestionDownloadStatus(Context context, int videoInterviewSid) {
    // 7 is returned when no row matches the sid
    int assetDownloadStatus = 7;

    DatabaseManager.initializeDatabaseManager(context);
    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    Cursor cursor = null;

    try {
      cursor = db.query("PreloadQuestion", null, "QuestionSid=?",
          new String[]{String.valueOf(videoInterviewSid)}, null, null, null);

      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        // Visits every row for the sid and keeps overwriting, so with duplicates the last row read
        // wins; statuses 1 then 4 return 4.
        do {
          assetDownloadStatus =
              cursor.getInt(cursor.getColumnIndex("AssetDownloadStatus"));
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      DatabaseManager.getInstance().closeDatabase();
    }
    return assetDownloadStatus;
  }

  /**
   * Returns the questions after the given index whose asset download status is 4.
   */
  public static ArrayList<Question> getRemainingQuestion(Context context, int questionIndex) {

    ArrayList<Question> svrCBTList = new ArrayList<>();
    SvrCBTModel svrCBTModel;

    Gson gson = new Gson();
    DatabaseManager.initializeDatabaseManager(context);
    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    Cursor cursor = null;

    try {

      // The comparison is strict: for questionIndex 3, rows at 4, 5 and beyond qualify but never 3
      // itself. No orderBy is given, so the result order is not specified.
      cursor = db.query("PreloadQuestion", new String[]{"Question"},
          "QuestionIndex> ? AND AssetDownloadStatus = ?",
          new String[]{String.valueOf(questionIndex), String.valueOf(4)}, null, null, null);

      if (cursor != null && cursor.getCount() > 0) {
        if (cursor.moveToFirst()) {
          do {
            svrCBTModel = gson.fromJson(cursor.getString(cursor.getColumnIndex("Question")),
                new TypeToken<SvrCBTModel>() {
                }.getType());
            // Adding an SvrCBTModel to a list of Question compiles only because SvrCBTModel is
            // assignable to Question.
            svrCBTList.add(svrCBTModel);
          } while (cursor.moveToNext());
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      DatabaseManager.getInstance().closeDatabase();
    }
    // The list is empty, never null, when nothing matches.
    return svrCBTList;
  }
}

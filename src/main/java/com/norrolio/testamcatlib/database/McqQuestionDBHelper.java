/*
 * Stores multiple-choice questions in the MCQ_QUESTION table, each as Gson JSON bytes next to its
 * sid, a 1-based position index, a module id and a download status. Every public method
 * initializes DatabaseManager with the given context, opens the database, does one job and calls
 * closeDatabase before returning. insertMcqQuestionList empties the table and writes a new list
 * through insertIFNotExistsMcqQuestion, which can reuse the caller's open database. The fetch
 * methods decode the blobs back into Question objects. The download status lives in its own
 * column, written by updateDownLoadStatus and copied into the Question by the two single-question
 * fetches.
 */
package com.norrolio.testamcatlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.model.Question;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class McqQuestionDBHelper {

	/**
	 * Replaces all stored questions with the given list, numbering them in list order, so a list
	 * of three gets indexes 1, 2 and 3. Every row gets the same module id and download status 1.
	 */
	public static void insertMcqQuestionList(Context ctx,
			List<Question> questionList, String moduleId) {
		DatabaseManager.initializeDatabaseManager(ctx);
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			// The where clause "1" matches every row, so old questions are removed before the new
			// ones are written.
			db.delete("MCQ_QUESTION", "1", null);
			int questionIndex = 1;
			for (Question question : questionList) {
				// Passing the open db keeps the helper from opening and closing its own connection
				// for each question.
				insertIFNotExistsMcqQuestion(ctx, db, question, questionIndex++,
						moduleId, 1);
			}

		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Writes one row holding the whole question as JSON bytes. When db is null the method opens
	 * the database itself and closes it again at the end.
	 */
	public static void insertIFNotExistsMcqQuestion(Context ctx,
			SQLiteDatabase db, Question question, int index, String moduleId,
			int downloadStatus) {
		// the database is only closed here when it was opened here
		boolean isDBclosed = false;
		if (db == null) {
			isDBclosed = true;
			DatabaseManager.initializeDatabaseManager(ctx);
			db = DatabaseManager.getInstance().openDatabase();
		}
		Gson gson = new Gson();
		ContentValues values = new ContentValues();
		values.put("COLUMN_MODULE_ID", moduleId);
		values.put("COLUMN_QUESTION_BLOB", gson.toJson(question)
				.getBytes());
		values.put("COLUMN_QUESTION_SID", question.getSid());
		values.put("COLUMN_QUESTION_INDEX", index);
		values.put("COLUMN_DOWNLOAD_STATUS", downloadStatus);
		try {
			// insertOrThrow raises on a failed insert. Here that is logged and swallowed, so a
			// list insert carries on with the next question.
			db.insertOrThrow("MCQ_QUESTION", null, values);
		} catch (SQLException e) {
			AMLog.e(e);
		}
		if (isDBclosed) {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Returns every stored question sorted by index ascending, and an empty list when the table is
	 * empty. Only the blob is read, so the download status column is not copied into these
	 * questions.
	 */
	public static ArrayList<Question> fetchMCQQuestionList(Context ctx) {
		DatabaseManager.initializeDatabaseManager(ctx);
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		ArrayList<Question> arrQuestionList = new ArrayList<Question>();
		Cursor c = null;
		Question question = null;
		try {

			c = db.query("MCQ_QUESTION", null, null, null, null,
					null, "COLUMN_QUESTION_INDEX");

			if (c != null && c.getCount() > 0) {
				int columnIdx;
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					columnIdx = c
							.getColumnIndex("COLUMN_QUESTION_BLOB");

					final byte[] blobData = c.getBlob(columnIdx);
					// Decoding with the platform default charset mirrors the getBytes() call used
					// when the row was written.
					final String result = new String(blobData);

					final Gson gson = new Gson();
					final Type questionType = new TypeToken<Question>() {
					}.getType();

					question = gson.fromJson(result, questionType);
					arrQuestionList.add(question);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		return arrQuestionList;
	}

	/**
	 * Looks up by sid and returns null when nothing matches. If several rows match, the loop keeps
	 * the last one. The status stored inside the JSON is overwritten with the column value,
	 * because updateDownLoadStatus changes only that column.
	 */
	public static Question fetchMCQQuestion(Context ctx, int questionSId) {
		DatabaseManager.initializeDatabaseManager(ctx);
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Question question = null;
		Cursor c = null;
		try {
			c = db.query("MCQ_QUESTION", null,
					"COLUMN_QUESTION_SID=?",
					new String[] { String.valueOf(questionSId) }, null, null,
					null);

			if (c != null && c.getCount() > 0) {
				int columnIdx;
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					columnIdx = c
							.getColumnIndex("COLUMN_QUESTION_BLOB");

					final byte[] blobData = c.getBlob(columnIdx);
					final String result = new String(blobData);

					final Gson gson = new Gson();
					final Type questionType = new TypeToken<Question>() {
					}.getType();

					question = gson.fromJson(result, questionType);
					question
							.setQuestionDownloadStatus(c
									.getInt(c
											.getColumnIndex("COLUMN_DOWNLOAD_STATUS")));
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		return question;
	}

	/**
	 * Same lookup as fetchMCQQuestion, but matched on the position index given at insert time:
	 * index 1 is the first question of the inserted list.
	 */
	public static Question fetchMCQQuestionFromIndex(Context ctx, int index) {
		DatabaseManager.initializeDatabaseManager(ctx);
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Question question = null;
		Cursor c = null;
		try {
			c = db.query("MCQ_QUESTION", null,
					"COLUMN_QUESTION_INDEX=?",
					new String[] { String.valueOf(index) }, null, null, null);

			if (c != null && c.getCount() > 0) {
				int columnIdx;
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					columnIdx = c
							.getColumnIndex("COLUMN_QUESTION_BLOB");

					final byte[] blobData = c.getBlob(columnIdx);
					final String result = new String(blobData);

					final Gson gson = new Gson();
					final Type questionType = new TypeToken<Question>() {
					}.getType();

					question = gson.fromJson(result, questionType);
					question
							.setQuestionDownloadStatus((c
									.getInt(c
											.getColumnIndex("COLUMN_DOWNLOAD_STATUS"))));
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		return question;
	}

	/**
	 * Rewrites only the JSON blob of the row whose sid matches. The index, module id and download
	 * status columns keep their values, and nothing changes if no row matches.
	 */
	public static void updateMCQQuestion(Context ctx, Question question) {
		DatabaseManager.initializeDatabaseManager(ctx);
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Gson gson = new Gson();
		try {
			ContentValues values = new ContentValues();
			values.put("COLUMN_QUESTION_BLOB", gson.toJson(question)
					.getBytes());
			db.update("MCQ_QUESTION", values,
					"COLUMN_QUESTION_SID=?",
					new String[] { String.valueOf(question.getSid()) });
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Changes only the status column. The JSON blob keeps whatever status it had when it was
	 * written.
	 */
	public static void updateDownLoadStatus(Context ctx, int questionId,
			int status) {
		DatabaseManager.initializeDatabaseManager(ctx);
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("COLUMN_DOWNLOAD_STATUS", status);
			db.update("MCQ_QUESTION", values,
					"COLUMN_QUESTION_SID = ? ",
					new String[] { String.valueOf(questionId) });
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * When several rows share the sid, the last row read decides the returned status.
	 */
	public static int getQuestionDownloadStatus(Context ctx, int questionId) {
		// returned when no row matches the question
		int status = 7;
		DatabaseManager.initializeDatabaseManager(ctx);
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = null;
		try {
			c = db.query("MCQ_QUESTION", null,
					"COLUMN_QUESTION_SID=?",
					new String[] { String.valueOf(questionId) }, null, null,
					null);

			if (c != null && c.getCount() > 0) {
				int columnIdx;
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					columnIdx = c
							.getColumnIndex("COLUMN_DOWNLOAD_STATUS");
					status = c.getInt(columnIdx);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}

		return status;

	}

	/**
	 * Empties the whole table through the same match-all "1" clause used by insertMcqQuestionList.
	 */
	public static void clearQuestionsList(Context ctx) {
		DatabaseManager.initializeDatabaseManager(ctx);
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.delete("MCQ_QUESTION", "1", null);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * True as soon as the table holds at least one question, whatever its download status.
	 */
	public static boolean isPreloadSuccessful(Context ctx) {
		DatabaseManager.initializeDatabaseManager(ctx);
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		boolean isPreloadSuccessful = false;
		Cursor c = null;
		try {
			c = db.query("MCQ_QUESTION", null, null, null, null,
					null, "COLUMN_QUESTION_INDEX");

			if (c != null && c.getCount() > 0) {
				isPreloadSuccessful = true;
			}
		} finally {
			if (c != null) {
				c.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		return isPreloadSuccessful;
	}
}

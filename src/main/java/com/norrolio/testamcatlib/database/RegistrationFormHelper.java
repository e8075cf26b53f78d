/*
 * Saves and restores one registration form submission. The values under "data" and
 * "securityQuestions" in a MyLinkedHashMap go into the formData and securityQuestion columns of
 * tblRegistrationForm. Fetching reads the first row back into a map with the same two keys, and an
 * empty table gives an empty map.
 */
package com.norrolio.testamcatlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;

public class RegistrationFormHelper {

	/**
	 * Each call adds another row and does not remove earlier ones. The fetch method reads only the
	 * first row its query returns.
	 */
	public static void insertRegistrationFormResult(Context context,
			MyLinkedHashMap<String, String> formData) {
		DatabaseManager.initializeDatabaseManager(context);
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues regFormValues = new ContentValues();
		regFormValues.put("formData", formData.get("data"));
		regFormValues.put("securityQuestion", formData.get("securityQuestions"));
		AMLog.i("inserted form data : "+formData.get("data"));
		// Only the fact of saving is logged for the security questions; their content is not
		// written to the log.
		AMLog.i("inserted security question data");
		long insertId = db.insert("tblRegistrationForm", null, regFormValues);
		AMLog.i("insertRegistrationFormResult : "+insertId);
		DatabaseManager.getInstance().closeDatabase();
	}

	public static MyLinkedHashMap<String, String> fetchRegistrationFormResult(Context context) {
		MyLinkedHashMap<String, String> myLinkedHashMap = new MyLinkedHashMap<String, String>();
		DatabaseManager.initializeDatabaseManager(context);
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(CommonUtils.allSelectQuery("tblRegistrationForm"), null);
		String formData="";
		String securityQuestionData="";
		// With no rows, neither key is put, so callers get an empty map rather than empty strings.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			formData = cursor.getString(cursor.getColumnIndex("formData"));
			securityQuestionData = cursor.getString(cursor.getColumnIndex("securityQuestion"));
			myLinkedHashMap.put("data", formData);
			myLinkedHashMap.put("securityQuestions", securityQuestionData);
			AMLog.i("fetched form data : "+formData);
			AMLog.i("fetched security question data");
			
			cursor.close();
		}		
		DatabaseManager.getInstance().closeDatabase();
		return myLinkedHashMap;
	}
}

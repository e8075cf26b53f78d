/*
 * Keeps personality-test questions in personalityTable with one column per Question field, plus an
 * answer status, a language code and the chosen answer. insertPersonalityModuleData writes new
 * rows with answerStatus 2 and the given language code. updateQuestionStatus and
 * updateAnswerAndStatus then change rows matched by sid. The fetch methods rebuild Question
 * objects column by column, optionally filtered by status and language. fetchPersonalityAnswerList
 * reads only the stored answers and parses them as Answer JSON. Each method opens the database
 * through DatabaseManager and calls closeDatabase when done.
 */
package com.norrolio.testamcatlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.TagData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PersonalityModuleHelper {
	
	/**
	 * Appends one row per question without deleting earlier rows. Returns the row id of the last
	 * insert, 0 for an empty list, or -1 if that last insert failed, because SQLiteDatabase.insert
	 * reports failure with -1 instead of throwing.
	 */
	public static long insertPersonalityModuleData(Context ctx,ArrayList<Question> arrPersonalityData,String langCode){
		long row=0;
		Gson gson = new Gson();
		DatabaseManager.initializeDatabaseManager(ctx);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
        	for(int j=0;j<arrPersonalityData.size();j++){
        		ContentValues values = new ContentValues();
        		
				Question question = arrPersonalityData.get(j);
				values.put("questionNumber",question.getQuestionNumber());
				values.put("numOptions",question.getNumOptions());
				values.put("numStatements", question.getNumStatements());
				// Options are stored as the TagData's toString() text and read back with
				// TagData.fromJson, so the round trip depends on those two forms matching.
				values.put("optionA", question.getOptionA().toString());
				values.put("optionB", question.getOptionB().toString());
				values.put("optionC", question.getOptionC().toString());
				values.put("optionD", question.getOptionD().toString());
				values.put("optionE", question.getOptionE().toString());
				values.put("statementA", question.getStatementA());
				values.put("statementB",question.getStatementB());
				values.put("statementC", question.getStatementC());
				values.put("statementD", question.getStatementD());
				values.put("statementE", question.getStatementE());
				values.put("sid", question.getSid());
				values.put("subCategoryId", question.getSubCategoryId());
				values.put("questionCode",question.getQuestionCode());
				values.put("directions",question.getDirections());
				// The statement list is stored as Gson JSON and read back with a TypeToken for
				// ArrayList<TagData>.
				values.put("questionStatement", gson.toJson(question.getQuestionStatement()));
				values.put("questionType", question.getQuestionType());
				values.put("modifyDate", question.getModifyDate());
				values.put("subCategoryName", question.getSubCategoryName());
				values.put("categoryName", question.getCategoryName());
				values.put("languageId", question.getLanguageId());
				// Every new row starts at answerStatus 2, so fetchPendingQuestionList with status
				// 2 returns fresh questions until one of the update methods moves them to another
				// status.
				values.put("answerStatus", 2);
				values.put("lang_code", langCode);

				// A failed insert shows up only as -1 in this log line. The loop carries on with
				// the next question.
				row = db.insert("personalityTable", null, values);
				AMLog.d("row's number personality : "+row);	
        	}
            
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return row;
	}
			
		/**
		 * Returns every row regardless of status or language, in whatever order the query yields,
		 * since no orderBy is given. The answerStatus, selectedAnswer and lang_code columns are
		 * not copied into the Question objects.
		 */
		public static ArrayList<Question> fetchPersonalityModuleDetails(Context ctx){
			
			ArrayList<Question> arrPersonalityData = new ArrayList<Question>();
			Question question;
			DatabaseManager.initializeDatabaseManager(ctx);
	        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			try{
			Cursor c = db.query("personalityTable", null, null, null, null, null, null);
			if( c != null && c.getCount() > 0){
		        
				// The getCount check guarantees a first row, so the do-while body always has a row
				// to read.
				c.moveToFirst();
				do {
					question = new Question();
				question.setQuestionNumber(c.getInt(c.getColumnIndex("questionNumber")));
				question.setNumOptions(c.getInt(c.getColumnIndex("numOptions")));
				question.setNumStatements(c.getInt(c.getColumnIndex("numStatements")));
				question.setOptionA(TagData.fromJson(c.getString(c.getColumnIndex("optionA"))));
				question.setOptionB(TagData.fromJson(c.getString(c.getColumnIndex("optionB"))));
				question.setOptionC(TagData.fromJson(c.getString(c.getColumnIndex("optionC"))));
				question.setOptionD(TagData.fromJson(c.getString(c.getColumnIndex("optionD"))));
				question.setOptionE(TagData.fromJson(c.getString(c.getColumnIndex("optionE"))));
				question.setSubCategoryId(c.getString(c.getColumnIndex("subCategoryId")));
				question.setStatementA(c.getString(c.getColumnIndex("statementA")));
				question.setStatementB(c.getString(c.getColumnIndex("statementB")));
				question.setStatementC(c.getString(c.getColumnIndex("statementC")));
				question.setStatementD(c.getString(c.getColumnIndex("statementD")));
				question.setStatementE(c.getString(c.getColumnIndex("statementE")));
				question.setSid((c.getInt(c.getColumnIndex("sid"))));
				question.setSubCategoryId(c.getString(c.getColumnIndex("subCategoryId")));
				question.setQuestionCode(c.getString(c.getColumnIndex("questionCode")));
				question.setDirections(c.getString(c.getColumnIndex("directions")));
				
				final Gson gson = new Gson();
				final Type myStatements = new TypeToken<ArrayList<TagData>>() {}.getType();
				// Rebuilds the statement list written as JSON at insert time, using the same
				// ArrayList<TagData> type.
				question.setQuestionStatement(gson.<ArrayList<TagData>>fromJson(c.getString(c.getColumnIndex("questionStatement")), myStatements));
				
				question.setQuestionType(c.getInt(c.getColumnIndex("questionType")));
				question.setModifyDate(c.getString(c.getColumnIndex("modifyDate")));
				question.setSubCategoryName(c.getString(c.getColumnIndex("subCategoryName")));
				question.setCategoryName(c.getString(c.getColumnIndex("categoryName")));
				question.setLanguageId(c.getInt(c.getColumnIndex("languageId")));
				arrPersonalityData.add(question);
				}while(c.moveToNext());		
				c.close();
		   }
		  }finally{
	        DatabaseManager.getInstance().closeDatabase();
	       }
		return arrPersonalityData;
	}
			
	/**
	 * Sets answerStatus on the row whose sid equals questionId and leaves selectedAnswer as it is.
	 */
	public static void updateQuestionStatus(Context ctx, int questionId, int status){
		DatabaseManager.initializeDatabaseManager(ctx);
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		try
		{
			ContentValues values = new ContentValues();
			values.put("answerStatus", status);
			db.update("personalityTable", values, "sid =  ? ", new String[] {String.valueOf(questionId)});
		}
		finally
		{
			DatabaseManager.getInstance().closeDatabase();
		}
    }
	
	/**
	 * The answer string is stored as given. fetchPersonalityAnswerList later parses it with Gson
	 * as an Answer, so callers need to pass Answer JSON.
	 */
	public static void updateAnswerAndStatus(Context ctx, int questionId, String answer, int status){
		DatabaseManager.initializeDatabaseManager(ctx);
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		try
		{
			ContentValues values = new ContentValues();
			values.put("selectedAnswer", answer);
			values.put("answerStatus", status);
			db.update("personalityTable", values, "sid = ? ", new String[] {String.valueOf(questionId)});
		}
		finally
		{
			DatabaseManager.getInstance().closeDatabase();
		}
    }
	
	/**
	 * Filters on both status and language. For example, status 2 with langCode "en" returns the
	 * untouched questions that were inserted with langCode "en".
	 */
	public static ArrayList<Question> fetchPendingQuestionList(Context ctx, int answerStatus, String langCode){
		
		ArrayList<Question> arrPendingQuestion = new ArrayList<Question>();
		Question question;
		DatabaseManager.initializeDatabaseManager(ctx);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try{
			// Both values go in as bound arguments, with the status converted to text for the
			// comparison.
			final Cursor c = db.query("personalityTable", null, "answerStatus = ?  AND lang_code = ? ", new String[] {String.valueOf(answerStatus),langCode}, null, null, null);
			
			if( c != null && c.getCount() > 0){
		        
				c.moveToFirst();
				do {
				 question = new Question();
				 question.setQuestionNumber(c.getInt(c.getColumnIndex("questionNumber")));
				 question.setNumOptions(c.getInt(c.getColumnIndex("numOptions")));
				 question.setNumStatements(c.getInt(c.getColumnIndex("numStatements")));
				 question.setOptionA(TagData.fromJson(c.getString(c.getColumnIndex("optionA"))));
				 question.setOptionB(TagData.fromJson(c.getString(c.getColumnIndex("optionB"))));
				 question.setOptionC(TagData.fromJson(c.getString(c.getColumnIndex("optionC"))));
				 question.setOptionD(TagData.fromJson(c.getString(c.getColumnIndex("optionD"))));
				 question.setOptionE(TagData.fromJson(c.getString(c.getColumnIndex("optionE"))));
				 question.setSubCategoryId(c.getString(c.getColumnIndex("subCategoryId")));
				 question.setStatementA(c.getString(c.getColumnIndex("statementA")));
				 question.setStatementB(c.getString(c.getColumnIndex("statementB")));
				 question.setStatementC(c.getString(c.getColumnIndex("statementC")));
				 question.setStatementD(c.getString(c.getColumnIndex("statementD")));
				 question.setStatementE(c.getString(c.getColumnIndex("statementE")));
				 question.setSid(c.getInt(c.getColumnIndex("sid")));
				 question.setSubCategoryId(c.getString(c.getColumnIndex("subCategoryId")));
				 question.setQuestionCode(c.getString(c.getColumnIndex("questionCode")));
				 question.setDirections(c.getString(c.getColumnIndex("directions")));
			
				final Gson gson = new Gson();
				final Type myStatements = new TypeToken<ArrayList<TagData>>() {}.getType();
				question.setQuestionStatement(gson.<ArrayList<TagData>>fromJson(c.getString(c.getColumnIndex("questionStatement")), myStatements));
				
				 question.setQuestionType(c.getInt(c.getColumnIndex("questionType")));
				 question.setModifyDate(c.getString(c.getColumnIndex("modifyDate")));
				 question.setSubCategoryName(c.getString(c.getColumnIndex("subCategoryName")));
				 question.setCategoryName(c.getString(c.getColumnIndex("categoryName")));
				 question.setLanguageId(c.getInt(c.getColumnIndex("languageId")));
				arrPendingQuestion.add(question);
				}
				while(c.moveToNext());		
				c.close();
		    }
	      }
	     	    finally
	     	    {
                 DatabaseManager.getInstance().closeDatabase();
	     	    }
		return arrPendingQuestion;	
	}

	/**
	 * Same rebuild as the three-argument version, but it matches the status across all languages.
	 */
	public static ArrayList<Question> fetchPendingQuestionList(Context ctx, int answerStatus){
		
		ArrayList<Question> arrPendingQuestion = new ArrayList<Question>();
		Question question;
		DatabaseManager.initializeDatabaseManager(ctx);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try{
			final Cursor c = db.query("personalityTable", null, "answerStatus = ? ", new String[] {String.valueOf(answerStatus)}, null, null, null);
			
			if( c != null && c.getCount() > 0){
		        
				c.moveToFirst();
				do {
				 question = new Question();
				 question.setQuestionNumber(c.getInt(c.getColumnIndex("questionNumber")));
				 question.setNumOptions(c.getInt(c.getColumnIndex("numOptions")));
				 question.setNumStatements(c.getInt(c.getColumnIndex("numStatements")));
				 question.setOptionA(TagData.fromJson(c.getString(c.getColumnIndex("optionA"))));
				 question.setOptionB(TagData.fromJson(c.getString(c.getColumnIndex("optionB"))));
				 question.setOptionC(TagData.fromJson(c.getString(c.getColumnIndex("optionC"))));
				 question.setOptionD(TagData.fromJson(c.getString(c.getColumnIndex("optionD"))));
				 question.setOptionE(TagData.fromJson(c.getString(c.getColumnIndex("optionE"))));
				 question.setSubCategoryId(c.getString(c.getColumnIndex("subCategoryId")));
				 question.setStatementA(c.getString(c.getColumnIndex("statementA")));
				 question.setStatementB(c.getString(c.getColumnIndex("statementB")));
				 question.setStatementC(c.getString(c.getColumnIndex("statementC")));
				 question.setStatementD(c.getString(c.getColumnIndex("statementD")));
				 question.setStatementE(c.getString(c.getColumnIndex("statementE")));
				 question.setSid(c.getInt(c.getColumnIndex("sid")));
				 question.setSubCategoryId(c.getString(c.getColumnIndex("subCategoryId")));
				 question.setQuestionCode(c.getString(c.getColumnIndex("questionCode")));
				 question.setDirections(c.getString(c.getColumnIndex("directions")));
			
				final Gson gson = new Gson();
				final Type myStatements = new TypeToken<ArrayList<TagData>>() {}.getType();
				question.setQuestionStatement(gson.<ArrayList<TagData>>fromJson(c.getString(c.getColumnIndex("questionStatement")), myStatements));
				
				 question.setQuestionType(c.getInt(c.getColumnIndex("questionType")));
				 question.setModifyDate(c.getString(c.getColumnIndex("modifyDate")));
				 question.setSubCategoryName(c.getString(c.getColumnIndex("subCategoryName")));
				 question.setCategoryName(c.getString(c.getColumnIndex("categoryName")));
				 question.setLanguageId(c.getInt(c.getColumnIndex("languageId")));
				arrPendingQuestion.add(question);
				}
				while(c.moveToNext());		
				c.close();
		    }
	      }
	     	    finally
	     	    {
                 DatabaseManager.getInstance().closeDatabase();
	     	    }
		return arrPendingQuestion;
	}
	
	/**
	 * Reads only the selectedAnswer column of rows with the given status and parses each value
	 * with Gson. Gson returns null for a null string, so a row with no stored answer adds a null
	 * entry. An empty result gives an empty list.
	 */
	public static ArrayList<Answer> fetchPersonalityAnswerList(Context ctx, int answerStatus){
		
		ArrayList<Answer> arrPersonalityQuestionAnswer = new ArrayList<Answer>();
		Answer answer=null;
		DatabaseManager.initializeDatabaseManager(ctx);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try{
			// Projecting the single column keeps the cursor to what the Answer parsing needs.
			final Cursor c = db.query("personalityTable", new String[] {"selectedAnswer" }, "answerStatus = ? ", new String[] {String.valueOf(answerStatus)}, null, null, null);
			
			if( c != null && c.getCount() > 0){
		        
				c.moveToFirst();
				do {
					final String selectedAnswer = c.getString(c.getColumnIndex("selectedAnswer"));
                  final Gson gson = new Gson();
                   answer = gson.fromJson(selectedAnswer, Answer.class);
				 arrPersonalityQuestionAnswer.add(answer);
					
				}
				while(c.moveToNext());		
				c.close();
		    }
	      }finally{
                 DatabaseManager.getInstance().closeDatabase();
	     	    }
		return arrPersonalityQuestionAnswer;	
	}
	
	/**
	 * Deletes every row for every language, including stored answers and statuses.
	 */
	public static void clearQuestions(Context ctx) {
		DatabaseManager.initializeDatabaseManager(ctx);
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.execSQL("delete from personalityTable");
		DatabaseManager.getInstance().closeDatabase();
		}
	
}

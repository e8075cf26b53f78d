/*
 * Stores and reads SJT animation questions in a local SQLite database obtained from the shared
 * DatabaseManager. One question becomes a row in sjtQuestionDetailTable, plus one row per
 * character in sjtTableCharacter and one row per scene in sjtTableScene, all linked by questionId.
 * Reads rebuild the model by querying the main table and then the two child tables over the same
 * open connection. The public entry points initialize the manager with the context, open the
 * database and close it in a finally block, while the two child-table readers borrow the caller's
 * open handle. Smaller methods update or read the status columns and the base URL of a single
 * question id.
 */
package com.norrolio.testamcatlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.model.SJTAnimationCharacter;
import com.norrolio.testamcatlib.model.SJTAnimationQuestion;
import com.norrolio.testamcatlib.model.SJTAnimationScene;
import com.norrolio.testamcatlib.model.TagData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Set;

/**
 * Only static methods and no fields, so every call works against whatever handle DatabaseManager
 * returns at that moment.
 */
public class SJTDatabaseHelper {

    /**
     * Writes each question's main row and then its character and scene rows, all inside one
     * open/close pair. The list and each question's character and scene lists must be non-null,
     * because their size() is called directly. No transaction is used, so every insert commits on
     * its own and rows written before an exception stay in the tables.
     */
    public static void insertSJTQuestionDetailData(Context context, ArrayList<SJTAnimationQuestion> sjtAnimationQuestionsList) {
        Gson gson = new Gson();
        // The manager is initialized with the context before getInstance() is called, and every
        // public method here repeats that order.
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < sjtAnimationQuestionsList.size(); i++) {

                SJTAnimationQuestion sjtAnimationQuestion = sjtAnimationQuestionsList.get(i);

                ContentValues contentValues = new ContentValues();

                contentValues.put("sid", sjtAnimationQuestion.getSid());
                contentValues.put("backgroundId", sjtAnimationQuestion.getBackgroundId());
                contentValues.put("categoryName", sjtAnimationQuestion.getCategoryName());
                contentValues.put("directions", sjtAnimationQuestion.getDirections());
                contentValues.put("languageId", sjtAnimationQuestion.getLanguageId());
                contentValues.put("modifyDate", sjtAnimationQuestion.getModifyDate());
                contentValues.put("numOptions", sjtAnimationQuestion.getNumOptions());
                contentValues.put("numStatements", sjtAnimationQuestion.getNumStatements());
                contentValues.put("questionCode", sjtAnimationQuestion.getQuestionCode());
                contentValues.put("questionId", sjtAnimationQuestion.getQuestionId());
                contentValues.put("questionNumber", sjtAnimationQuestion.getQuestionNumber());
                // The statement list is stored as one JSON text column. The readers turn it back
                // into an ArrayList of TagData with Gson and a TypeToken, so both sides must keep
                // the same element type.
                contentValues.put("questionStatement", gson.toJson(sjtAnimationQuestion.getQuestionStatement()));
                // Both status columns start at 1 for every inserted question, whatever the model
                // held. They are changed later only through the update methods below.
                contentValues.put("questionStatus", 1);
                contentValues.put("downloadStatus", 1);
                contentValues.put("questionType", sjtAnimationQuestion.getQuestionType());
                contentValues.put("statementA", sjtAnimationQuestion.getStatementA());
                contentValues.put("statementB", sjtAnimationQuestion.getStatementB());
                contentValues.put("statementC", sjtAnimationQuestion.getStatementC());
                contentValues.put("statementD", sjtAnimationQuestion.getStatementD());
                contentValues.put("statementE", sjtAnimationQuestion.getStatementE());

                contentValues.put("subCategoryId", sjtAnimationQuestion.getSubCategoryId());
                contentValues.put("subCategoryName", sjtAnimationQuestion.getSubCategoryName());

                // SQLiteDatabase.insert reports a failure by returning -1 instead of throwing, so
                // the child rows below are still written if this row is rejected.
                db.insert("sjtQuestionDetailTable", null, contentValues);

                // The converters build column values only. The link to the parent question is
                // added in the loops that follow.
                ArrayList<ContentValues> characterList = getCharacterContentValue(sjtAnimationQuestion.getCharactersList());
                ArrayList<ContentValues> sceneList = getSceneContentValue(sjtAnimationQuestion.getScenesList());

                for (ContentValues character : characterList) {
                    // Each child row gets the question id of its parent. fetchCharacterList and
                    // fetchSceneList later select the rows again by this id.
                    character.put("questionId", sjtAnimationQuestion.getQuestionId());
                    long rowId = db.insert("sjtTableCharacter", null, character);
                    // A logged row id of -1 means this character row was not inserted.
                    AMLog.i("Affected row while inserting data into animation character Table : " + rowId);
                }

                for (ContentValues scene : sceneList) {
                    scene.put("questionId", sjtAnimationQuestion.getQuestionId());
                    long rowId = db.insert("sjtTableScene", null, scene);
                    AMLog.i("Affected row while inserting data into Scene Table : " + rowId);
                }
            }
        } finally {
            // Runs even when an insert throws, so every openDatabase above is matched by one
            // closeDatabase.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Returns the question stored under questionId with its characters and scenes attached, or
     * null when no main row matches.
     */
    public static SJTAnimationQuestion fetchSJTAnimationQuestionData(Context context, int questionId) {
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        SJTAnimationQuestion sjtAnimationQuestion = new SJTAnimationQuestion();

        try {
            // A null column list selects every column, which includes BASEPATHURL and the two
            // status columns as well as the fields written on insert.
            Cursor cursor = db.query("sjtQuestionDetailTable", null, "questionId = ? ", new String[]{String.valueOf(questionId)}, null, null, null);

            // With zero matching rows the loop is skipped and the object keeps its default fields.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // All matching rows are written into the same object, so if the id appears on
                // several rows the values of the last row win. The child lists are fetched again
                // for each of those rows.
                do {
                    sjtAnimationQuestion.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
                    sjtAnimationQuestion.setBackgroundId(cursor.getInt(cursor.getColumnIndex("backgroundId")));
                    sjtAnimationQuestion.setLanguageId(cursor.getInt(cursor.getColumnIndex("languageId")));
                    sjtAnimationQuestion.setModifyDate(cursor.getString(cursor.getColumnIndex("modifyDate")));
                    sjtAnimationQuestion.setNumOptions(cursor.getInt(cursor.getColumnIndex("numOptions")));
                    sjtAnimationQuestion.setNumStatements(cursor.getInt(cursor.getColumnIndex("numStatements")));
                    sjtAnimationQuestion.setQuestionCode(cursor.getString(cursor.getColumnIndex("questionCode")));
                    sjtAnimationQuestion.setQuestionId(cursor.getInt(cursor.getColumnIndex("questionId")));
                    sjtAnimationQuestion.setCategoryName(cursor.getString(cursor.getColumnIndex("categoryName")));
                    sjtAnimationQuestion.setDirections(cursor.getString(cursor.getColumnIndex("directions")));

                    // Gson parses the JSON text written on insert. A statement list that was null
                    // when saved was written as the JSON literal null, and it comes back as null
                    // here.
                    ArrayList<TagData> tagDataArrayList = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("questionStatement")),
                            new TypeToken<ArrayList<TagData>>() {
                            }.getType());
                    sjtAnimationQuestion.setQuestionStatement(tagDataArrayList);

                    sjtAnimationQuestion.setQuestionNumber(cursor.getInt(cursor.getColumnIndex("questionNumber")));
                    sjtAnimationQuestion.setQuestionType(cursor.getInt(cursor.getColumnIndex("questionType")));

                    sjtAnimationQuestion.setQuestionStatus(cursor.getInt(cursor.getColumnIndex("questionStatus")));
                    sjtAnimationQuestion.setDownLoadStatus(cursor.getInt(cursor.getColumnIndex("downloadStatus")));
                    sjtAnimationQuestion.setStatementA(cursor.getString(cursor.getColumnIndex("statementA")));
                    sjtAnimationQuestion.setStatementB(cursor.getString(cursor.getColumnIndex("statementB")));
                    sjtAnimationQuestion.setStatementC(cursor.getString(cursor.getColumnIndex("statementC")));
                    sjtAnimationQuestion.setStatementD(cursor.getString(cursor.getColumnIndex("statementD")));
                    sjtAnimationQuestion.setStatementE(cursor.getString(cursor.getColumnIndex("statementE")));
                    sjtAnimationQuestion.setSubCategoryName(cursor.getString(cursor.getColumnIndex("subCategoryName")));
                    sjtAnimationQuestion.setSubCategoryId(cursor.getString(cursor.getColumnIndex("subCategoryId")));
                    // The insert method never writes this column. In this class it changes only
                    // through updateBaseUrl.
                    sjtAnimationQuestion.setAnimationBaseUrl(cursor.getString(cursor.getColumnIndex("BASEPATHURL")));

                    // Uses the requested id and the still-open handle. Both child fetches must run
                    // before closeDatabase in the finally block.
                    ArrayList<SJTAnimationCharacter> characterList = fetchCharacterList(context, questionId, db);
                    sjtAnimationQuestion.setCharactersList(characterList);

                    // fetchSceneList always returns a list, which may be empty, so a question that
                    // matched but has no scenes still gets a non-null scene list and is returned.
                    ArrayList<SJTAnimationScene> sceneList = fetchSceneList(context, questionId, db);
                    sjtAnimationQuestion.setScenesList(sceneList);

                }
                while (cursor.moveToNext());
            }

            // The cursor is released before the database is closed in the finally block.
            if (cursor != null)
                cursor.close();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        // The scene list stays unset when no row matched the question id
        if (sjtAnimationQuestion.getScenesList() == null)
            return null;
        else
            return sjtAnimationQuestion;
    }

    /**
     * Loads every stored question with its children. The result is empty, never null, when the
     * table has no rows.
     */
    public static ArrayList<SJTAnimationQuestion> fetchSJTAnimationQuestionList(Context context) {
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<SJTAnimationQuestion> list = new ArrayList<SJTAnimationQuestion>();

        try {
            Cursor cursor = db.query("sjtQuestionDetailTable", null, null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    // A new model is made for each cursor row, unlike the single-question reader,
                    // so duplicate ids give separate entries.
                    SJTAnimationQuestion sjtAnimationQuestion = new SJTAnimationQuestion();

                    sjtAnimationQuestion.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
                    sjtAnimationQuestion.setBackgroundId(cursor.getInt(cursor.getColumnIndex("backgroundId")));
                    sjtAnimationQuestion.setLanguageId(cursor.getInt(cursor.getColumnIndex("languageId")));
                    sjtAnimationQuestion.setModifyDate(cursor.getString(cursor.getColumnIndex("modifyDate")));
                    sjtAnimationQuestion.setNumOptions(cursor.getInt(cursor.getColumnIndex("numOptions")));
                    sjtAnimationQuestion.setNumStatements(cursor.getInt(cursor.getColumnIndex("numStatements")));
                    sjtAnimationQuestion.setQuestionCode(cursor.getString(cursor.getColumnIndex("questionCode")));
                    sjtAnimationQuestion.setQuestionId(cursor.getInt(cursor.getColumnIndex("questionId")));
                    sjtAnimationQuestion.setCategoryName(cursor.getString(cursor.getColumnIndex("categoryName")));
                    sjtAnimationQuestion.setDirections(cursor.getString(cursor.getColumnIndex("directions")));

                    ArrayList<TagData> tagDataArrayList = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("questionStatement")),
                            new TypeToken<ArrayList<TagData>>() {
                            }.getType());
                    sjtAnimationQuestion.setQuestionStatement(tagDataArrayList);

                    sjtAnimationQuestion.setQuestionNumber(cursor.getInt(cursor.getColumnIndex("questionNumber")));
                    sjtAnimationQuestion.setQuestionType(cursor.getInt(cursor.getColumnIndex("questionType")));

                    sjtAnimationQuestion.setQuestionStatus(cursor.getInt(cursor.getColumnIndex("questionStatus")));
                    sjtAnimationQuestion.setDownLoadStatus(cursor.getInt(cursor.getColumnIndex("downloadStatus")));
                    sjtAnimationQuestion.setStatementA(cursor.getString(cursor.getColumnIndex("statementA")));
                    sjtAnimationQuestion.setStatementB(cursor.getString(cursor.getColumnIndex("statementB")));
                    sjtAnimationQuestion.setStatementC(cursor.getString(cursor.getColumnIndex("statementC")));
                    sjtAnimationQuestion.setStatementD(cursor.getString(cursor.getColumnIndex("statementD")));
                    sjtAnimationQuestion.setStatementE(cursor.getString(cursor.getColumnIndex("statementE")));
                    sjtAnimationQuestion.setSubCategoryName(cursor.getString(cursor.getColumnIndex("subCategoryName")));
                    sjtAnimationQuestion.setSubCategoryId(cursor.getString(cursor.getColumnIndex("subCategoryId")));
                    sjtAnimationQuestion.setAnimationBaseUrl(cursor.getString(cursor.getColumnIndex("BASEPATHURL")));

                    // Child rows are looked up by the id just read from this row, not by a
                    // parameter, so each question gets only its own characters and scenes.
                    ArrayList<SJTAnimationCharacter> characterList = fetchCharacterList(context, sjtAnimationQuestion.getQuestionId(), db);
                    sjtAnimationQuestion.setCharactersList(characterList);

                    ArrayList<SJTAnimationScene> sceneList = fetchSceneList(context, sjtAnimationQuestion.getQuestionId(), db);
                    sjtAnimationQuestion.setScenesList(sceneList);

                    list.add(sjtAnimationQuestion);

                }
                while (cursor.moveToNext());

            }

            if (cursor != null)
                cursor.close();

        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        // Each question in the list keeps its table order; no ordering clause is passed to the
        // query.
        return list;
    }

    public static void fetchQuestionDetails(Context context) {

    }

    /**
     * Turns each character into one ContentValues keyed by the sjtTableCharacter column names,
     * keeping input order. questionId is left for the caller to add.
     */
    public static ArrayList<ContentValues> getCharacterContentValue(ArrayList<SJTAnimationCharacter> list) {
        SJTAnimationCharacter c;
        ArrayList<ContentValues> cList = new ArrayList<ContentValues>();

        for (int i = 0; i < list.size(); i++) {
            c = list.get(i);
            ContentValues cv = new ContentValues();

            cv.put("accentId", c.getAccentId());
            cv.put("action", c.getAction());
            cv.put("actionId", c.getActionId());
            cv.put("attire", c.getAttire());
            cv.put("attireId", c.getAttireId());
            cv.put("dbCharacterId", c.getDbCharacterId());
            cv.put("faceExpressionId", c.getFaceExpressionId());
            cv.put("faceOrientationId", c.getFaceOrientationId());
            cv.put("genderId", c.getGenderId());
            cv.put("posX", c.getPosX());
            cv.put("posY", c.getPosY());
            cv.put("raceId", c.getRaceId());
            cv.put("faceOrientation", c.getFaceOrientation());
            cv.put("faceExpression", c.getFaceExpression());
            // Stored as the text "true" or "false". The readers turn it back with
            // Boolean.parseBoolean, so any other stored text becomes false.
            cv.put("isNarrator", String.valueOf(c.isNarrator()));
            cList.add(cv);
        }
        return cList;
    }

    /**
     * Same column mapping as the character converter, plus localCharacter and dialog, for rows of
     * sjtTableScene. questionId is again left to the caller.
     */
    public static ArrayList<ContentValues> getSceneContentValue(ArrayList<SJTAnimationScene> list) {
        SJTAnimationScene c;
        ArrayList<ContentValues> sceneList = new ArrayList<ContentValues>();

        for (int i = 0; i < list.size(); i++) {
            c = list.get(i);
            ContentValues cv = new ContentValues();

            cv.put("accentId", c.getAccentId());
            cv.put("action", c.getAction());
            cv.put("actionId", c.getActionId());
            cv.put("attire", c.getAttire());
            cv.put("attireId", c.getAttireId());
            cv.put("dbCharacterId", c.getDbCharacterId());
            cv.put("faceExpressionId", c.getFaceExpressionId());
            cv.put("faceOrientationId", c.getFaceOrientationId());
            cv.put("genderId", c.getGenderId());
            cv.put("posX", c.getPosX());
            cv.put("posY", c.getPosY());
            cv.put("raceId", c.getRaceId());
            cv.put("faceOrientation", c.getFaceOrientation());
            cv.put("faceExpression", c.getFaceExpression());
            cv.put("localCharacter", c.getLocalCharacter());
            cv.put("dialog", c.getDialog());
            cv.put("isNarrator", String.valueOf(c.isNarrator()));
            sceneList.add(cv);
        }
        return sceneList;
    }

    /**
     * Reads the character rows of one question through a handle the caller has already opened, and
     * leaves it open. The result is empty when no row has this id.
     */
    public static ArrayList<SJTAnimationCharacter> fetchCharacterList(Context context, int questionId, SQLiteDatabase db) {
        ArrayList<SJTAnimationCharacter> list = new ArrayList<SJTAnimationCharacter>();
        Cursor cursor = db.query("sjtTableCharacter", null, "questionId = ? ", new String[]{String.valueOf(questionId)}, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                SJTAnimationCharacter c = new SJTAnimationCharacter();

                c.setPosX(cursor.getInt(cursor.getColumnIndex("posX")));
                c.setAction(cursor.getString(cursor.getColumnIndex("action")));
                c.setPosY(cursor.getInt(cursor.getColumnIndex("posY")));
                c.setAttire(cursor.getString(cursor.getColumnIndex("attire")));
                c.setAttireId(cursor.getInt(cursor.getColumnIndex("attireId")));
                c.setFaceExpression(cursor.getString(cursor.getColumnIndex("faceExpression")));
                c.setActionId(cursor.getInt(cursor.getColumnIndex("actionId")));
                c.setFaceOrientation(cursor.getString(cursor.getColumnIndex("faceOrientation")));
                c.setAccentId(cursor.getInt(cursor.getColumnIndex("accentId")));
                c.setGenderId(cursor.getInt(cursor.getColumnIndex("genderId")));
                c.setDbCharacterId(cursor.getInt(cursor.getColumnIndex("dbCharacterId")));
                c.setFaceExpressionId(cursor.getInt(cursor.getColumnIndex("faceExpressionId")));
                c.setFaceOrientationId(cursor.getInt(cursor.getColumnIndex("faceOrientationId")));
                c.setRaceId(cursor.getInt(cursor.getColumnIndex("raceId")));
                // Boolean.parseBoolean ignores case and returns false for null, so a missing value
                // becomes false.
                c.setNarrator(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isNarrator"))));

                list.add(c);
            }
            while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();

        return list;
    }

    /**
     * Reads the scene rows of one question through the caller's open handle, in the same way as
     * fetchCharacterList, and leaves the handle open.
     */
    public static ArrayList<SJTAnimationScene> fetchSceneList(Context context, int questionId, SQLiteDatabase db) {
        ArrayList<SJTAnimationScene> list = new ArrayList<SJTAnimationScene>();
        Cursor cursor = db.query("sjtTableScene", null, "questionId = ? ", new String[]{String.valueOf(questionId)}, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                SJTAnimationScene s = new SJTAnimationScene();

                // posX, posY and actionId are read as text here but as integers for characters.
                // SQLite returns a stored integer in text form, so 120 becomes "120".
                s.setPosX(cursor.getString(cursor.getColumnIndex("posX")));
                s.setAction(cursor.getString(cursor.getColumnIndex("action")));
                s.setPosY(cursor.getString(cursor.getColumnIndex("posY")));
                s.setAttire(cursor.getString(cursor.getColumnIndex("attire")));
                s.setAttireId(cursor.getInt(cursor.getColumnIndex("attireId")));
                s.setFaceExpression(cursor.getString(cursor.getColumnIndex("faceExpression")));
                s.setActionId(cursor.getString(cursor.getColumnIndex("actionId")));
                s.setFaceOrientation(cursor.getString(cursor.getColumnIndex("faceOrientation")));
                s.setAccentId(cursor.getInt(cursor.getColumnIndex("accentId")));
                s.setGenderId(cursor.getInt(cursor.getColumnIndex("genderId")));
                s.setDbCharacterId(cursor.getInt(cursor.getColumnIndex("dbCharacterId")));
                s.setFaceExpressionId(cursor.getInt(cursor.getColumnIndex("faceExpressionId")));
                s.setFaceOrientationId(cursor.getInt(cursor.getColumnIndex("faceOrientationId")));
                s.setRaceId(cursor.getInt(cursor.getColumnIndex("raceId")));
                // localCharacter is read as an integer here, whatever form the scene model held
                // when it was saved.
                s.setLocalCharacter(cursor.getInt(cursor.getColumnIndex("localCharacter")));
                s.setDialog(cursor.getString(cursor.getColumnIndex("dialog")));
                s.setNarrator(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isNarrator"))));

                list.add(s);
            }
            while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();

        return list;
    }

    /**
     * Inserts one url row for each distinct string in the set, all tagged with the same questionId
     * and downloadTest. An empty set writes nothing but still opens and closes the database.
     */
    public static void insertUrlList(Context context, Set<String> downloadingUrlList, int questionId, int downloadTest) {

        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            for (String url : downloadingUrlList) {
                ContentValues cv = new ContentValues();
                cv.put("url", url);
                cv.put("downloadTest", downloadTest);
                cv.put("questionId", questionId);
                db.insert("url", null, cv);
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

    }

    /**
     * Sets questionStatus on every main row whose id matches. When no row matches, nothing changes
     * and no error is raised.
     */
    public static void updateQuestionStatus(Context context, int questionId, int questionStatus) {

        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            ContentValues cv = new ContentValues();
            cv.put("questionStatus", questionStatus);
            // SQLite matches column names without regard to case, so questionID here selects the
            // same column the readers query as questionId.
            db.update("sjtQuestionDetailTable", cv, "questionID = ? ", new String[]{String.valueOf(questionId)});

        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Writes the BASEPATHURL column that both question readers load into the animation base URL.
     */
    public static void updateBaseUrl(Context context, int questionId, String newBaseUrl) {

        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            ContentValues cv = new ContentValues();
            cv.put("BASEPATHURL", newBaseUrl);
            db.update("sjtQuestionDetailTable", cv, "questionID = ? ", new String[]{String.valueOf(questionId)});

        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Sets only downloadStatus and leaves questionStatus as it is.
     */
    public static void updateDownLoadStatus(Context context, int questionId, int downloadStatus) {

        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            ContentValues cv = new ContentValues();
            cv.put("downloadStatus", downloadStatus);
            db.update("sjtQuestionDetailTable", cv, "questionID = ? ", new String[]{String.valueOf(questionId)});

        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Changes both status columns in a single update, so the two values can never be seen half
     * applied.
     */
    public static void updateDownLoadAndQuestionStatus(Context context, int questionId, int downloadStatus, int questionStatus) {

        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            ContentValues cv = new ContentValues();
            cv.put("downloadStatus", downloadStatus);
            cv.put("questionStatus", questionStatus);
            db.update("sjtQuestionDetailTable", cv, "questionID = ? ", new String[]{String.valueOf(questionId)});

        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

    }

    /**
     * Returns the questionStatus of the first row with this id. It returns 0 when no row matches,
     * so a caller cannot tell a missing question from one whose stored status is 0.
     */
    public static int fetchQuestionStatus(Context context, int questionId) {

        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            Cursor c = db.query("sjtQuestionDetailTable", new String[]{"questionStatus"}, "questionId = ? ", new String[]{String.valueOf(questionId)}, null, null, null);

            if (c != null && c.getCount() > 0) {
                // Only the first row is read, because the query selects just the questionStatus
                // column.
                c.moveToFirst();
                int questionStatus = c.getInt(c.getColumnIndex("questionStatus"));
                // The cursor is closed before returning, and the finally block still closes the
                // database after the return value is computed.
                c.close();
                return questionStatus;
            }

            if (c != null)
                c.close();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        // Reached only when the query found no row for this id.
        return 0;
    }

    /**
     * Mirrors fetchQuestionStatus for the downloadStatus column, including the 0 result when the
     * id is absent.
     */
    public static int fetchDownloadStatus(Context context, int questionId) {

        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            Cursor c = db.query("sjtQuestionDetailTable", new String[]{"downloadStatus"}, "questionId = ? ", new String[]{String.valueOf(questionId)}, null, null, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                int downloadStatus = c.getInt(c.getColumnIndex("downloadStatus"));
                c.close();
                return downloadStatus;
            }

            if (c != null)
                c.close();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        // Reached only when no row has this id. Inserted rows start with downloadStatus 1, so 0
        // here means a missing row unless an update stored 0.
        return 0;
    }
}

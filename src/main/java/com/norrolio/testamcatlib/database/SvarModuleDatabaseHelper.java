/*
 * Stores question sections, their questions, per-question answer and upload state, and a queue of
 * log entries in SQLite, all through static methods. Each method initialises DatabaseManager with
 * the context, opens the shared database, runs its insert, query, update or delete, and then calls
 * closeDatabase, in most cases from a finally block. A section is inserted first, and the row id
 * it receives is written into each of its questions; reading back joins questions to sections on
 * that id. List fields are flattened to strings on write and split again on read. Upload status
 * columns in svarQuestionDetail and loggingEvents are set on insert and then moved by the update
 * methods.
 */
package com.norrolio.testamcatlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.model.Logging;
import com.norrolio.testamcatlib.model.LoggingEvents;
import com.norrolio.testamcatlib.model.SvarQuestionDetail;
import com.norrolio.testamcatlib.model.SvarSectionDetail;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Handling {@link SQLiteDatabase} for insert, update and get data from
 * {@link SQLiteDatabase}.
 */
public class SvarModuleDatabaseHelper {

    /**
     * Create new ContentValues for inserting new data into SectionDetail
     * Table. And return value to obtain its row id of this inserted data.
     * Create new ContentValues for inserting new data into QuestionDetail
     * Table. And using the previously generated row id as a foreign key.
     *
     * @param context  {@link Context}
     * @param mainList list of section details to insert
     */
    public static void insertSectionDetailValuesIntoDatabase(Context context, ArrayList<SvarSectionDetail> mainList) {

        // Initialise Database.
        DatabaseManager.initializeDatabaseManager(context);
        // The finally block below calls closeDatabase, so the connection is released even if an
        // insert throws.
        SQLiteDatabase mDB = DatabaseManager.getInstance().openDatabase();

        // Database insertion.
        try {
            AMLog.i("section list size : " + mainList.size());
            // No transaction wraps this loop, so each insert commits by itself. If a later row
            // fails, the sections and questions inserted before it stay in the tables.
            for (int i = 0; i < mainList.size(); i++) {
                // Creating own class for inserting data into SectionDetail Table.
                ContentValues mContentValuesSectionDetail = new ContentValues();
                // Parsing section detail data.
                SvarSectionDetail mSectionDetail = mainList.get(i);
                // getSvarSectionDetail splits this column on "," when reading it back, so the
                // separator used here has to match for the list to round-trip.
                mContentValuesSectionDetail.put("sectionDirectionFile", CommonUtils.convertArrayListToString(mSectionDetail.getSectionDirectionFile()));
                mContentValuesSectionDetail.put("sectionDirectionFileWait", CommonUtils.convertArrayIntListToString(mSectionDetail.getSectionDirectionFileWait()));
                mContentValuesSectionDetail.put("sectionDirectionText", mSectionDetail.getSectionDirectionText());
                mContentValuesSectionDetail.put("sectionEndScreenMessage", mSectionDetail.getSectionEndScreenMessage());
                mContentValuesSectionDetail.put("sectionNumber", mSectionDetail.getSectionNumber());
                mContentValuesSectionDetail.put("totalQuesThisSection", mSectionDetail.getTotalQuesThisSection());
                mContentValuesSectionDetail.put("sectionTime", mSectionDetail.getSectionTime());
                mContentValuesSectionDetail.put("sectionStartScreenMessage", mSectionDetail.getSectionStartScreenMessage());
                // The boolean is stored as the integer 1 or 0, and getSvarSectionDetail turns it
                // back into a boolean with getInt(...) > 0.
                mContentValuesSectionDetail.put("hasSpecialPlayfiles", mSectionDetail.isHasSpecialPlayFiles());
                mContentValuesSectionDetail.put("sectionTitle", mSectionDetail.getSectionTitle());
                long l;

                // insert returns the new row id, or -1 if the row could not be inserted. The
                // questions below are still inserted with whichever value comes back.
                l = mDB.insert("svarSectionDetail", null, mContentValuesSectionDetail);

                // Create new Content values for Question detail.
                ArrayList<ContentValues> mContentValuesQuestionDetail = getContentValuesListQuestionDetail(mSectionDetail);
                AMLog.i("Affected row while inserting data into Section Detail Table : " + l);
                // Perform insertion into Question Table
                for (ContentValues questionValues : mContentValuesQuestionDetail) {
                    // Inserting Section row ID into Question row Id.
                    questionValues.put("sectionNumber", l);
                    long af = mDB.insert("svarQuestionDetail", null, questionValues);
                    AMLog.i("Affected row while inserting data into Question Detail Table : " + af);

                }

            }
        } finally {
            // Closing database connection.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Convert value in {@link SvarQuestionDetail} to {@link ContentValues}.
     *
     * @param sectionDetail section detail of questions.
     * @return {@link ArrayList} of {@link ContentValues}
     */
    public static ArrayList<ContentValues> getContentValuesListQuestionDetail(SvarSectionDetail sectionDetail) {
        // Builds one ContentValues per question without touching the database, in the same order
        // as the section's question list. It yields an empty list when the section has no
        // questions. The caller adds the sectionNumber key afterwards.
        ArrayList<ContentValues> mValues = new ArrayList<>();
        ArrayList<SvarQuestionDetail> mQuestionDetail = sectionDetail.getSvarQuestionDetails();
        for (int i = 0; i < mQuestionDetail.size(); i++) {
            // Create own class for easy access of inserted data.
            ContentValues mContentValues = new ContentValues();
            SvarQuestionDetail mValue = mQuestionDetail.get(i);
            mContentValues.put("questionID", mValue.getQuestionID());
            mContentValues.put("numOptions", mValue.getNumOptions());
            mContentValues.put("allowReview", mValue.isAllowReview());
            // Answer options are separated by "!0!"
            mContentValues.put("answerOptions", CommonUtils.convertArrayListToString(mValue.getAnswerOptions(), "!0!"));
            mContentValues.put("maxDigits", mValue.getMaxDigits());
            mContentValues.put("questionDirection", mValue.getQuestionDirection());
            mContentValues.put("questionNumber", mValue.getQuestionNumber());
            mContentValues.put("questionSpecificDirectionPlayFiles", CommonUtils.convertArrayListToString(mValue.getQuestionSpecificDirectionPlayFiles()));
            mContentValues.put("questionSpecificPlayFilesWait", CommonUtils.convertArrayIntListToString(mValue.getQuestionSpecificPlayFilesWait()));
            mContentValues.put("questionPlayFiles", CommonUtils.convertArrayListToString(mValue.getQuestionPlayFiles()));
            mContentValues.put("questionPlayFilesWait", CommonUtils.convertArrayIntListToString(mValue.getQuestionPlayFilesWait()));
            mContentValues.put("questionRecordingFileName", mValue.getQuestionRecordingFileName());
            mContentValues.put("questionRecordingType", mValue.getQuestionRecordingType());
            mContentValues.put("questionStatement", mValue.getQuestionStatement());
            mContentValues.put("questionTimeOut", mValue.getQuestionTimeOut());
            // Every new question starts with upload status 0. getSvarUploadData filters on this
            // column, and updateUploadStatus, updateAnswerCredentialsInDB and
            // updateUploadStatusTemporary rewrite it.
            mContentValues.put("uploadStatus", 0);
            mContentValues.put("stimulus", CommonUtils.convertArrayListToString(mValue.getStimulus()));
            mContentValues.put("stimulusFileWait", CommonUtils.convertArrayIntListToString(mValue.getStimulusFileWait()));
            mContentValues.put("questionCountStatement", mValue.getQuestionCountStatement());
            mContentValues.put("isFreeSpeechModuleQuestion", mValue.getIsFreeSpeechModuleQuestion());
            mValues.add(mContentValues);
        }


        return mValues;
    }

    /**
     * Getting questions detail from {@link Cursor}
     *
     * @param mQCursor {@link Cursor}
     * @return {@link ArrayList} of {@link SvarQuestionDetail}
     */
    public static ArrayList<SvarQuestionDetail> getSvarQuestionDetail(Cursor mQCursor) {
        // Returns null, not an empty list, when the cursor is null or has no rows, so callers must
        // handle null. The cursor is only read here and never closed; closing it is left to the
        // caller.
        if (mQCursor != null && mQCursor.getCount() > 0) {
            ArrayList<SvarQuestionDetail> mQuestionDetails;
            mQuestionDetails = new ArrayList<>();
            // Because getCount() > 0, moveToFirst lands on a row, and the do/while then reads
            // every row exactly once.
            mQCursor.moveToFirst();
            do {
                SvarQuestionDetail mQuestionDetail = new SvarQuestionDetail();
                // getColumnIndex returns -1 for a column the cursor lacks, and the getter then
                // fails. The cursor must therefore carry every column read here, including
                // submitTime, timeTaken and filePath.
                mQuestionDetail.setQuestionID(mQCursor.getInt(mQCursor.getColumnIndex("questionID")));
                mQuestionDetail.setQuestionDirection(mQCursor.getString(mQCursor.getColumnIndex("questionDirection")));
                mQuestionDetail.setQuestionRecordingType(mQCursor.getString(mQCursor.getColumnIndex("questionRecordingType")));
                mQuestionDetail.setQuestionRecordingFileName(mQCursor.getString(mQCursor.getColumnIndex("questionRecordingFileName")));
                mQuestionDetail.setQuestionTimeOut(mQCursor.getInt(mQCursor.getColumnIndex("questionTimeOut")));
                // The "," split mirrors how the insert side joined these play-file and wait lists.
                mQuestionDetail.setQuestionPlayFiles(CommonUtils.getStringArrayListFromString(mQCursor.getString(mQCursor.getColumnIndex("questionPlayFiles")), ","));
                mQuestionDetail.setQuestionPlayFilesWait(CommonUtils.getIntArrayListFromString(mQCursor.getString(mQCursor.getColumnIndex("questionPlayFilesWait")), ","));
                mQuestionDetail.setQuestionSpecificDirectionPlayFiles(CommonUtils.getStringArrayListFromString(mQCursor.getString(mQCursor.getColumnIndex("questionSpecificDirectionPlayFiles")), ","));
                mQuestionDetail.setQuestionSpecificPlayFilesWait(CommonUtils.getIntArrayListFromString(mQCursor.getString(mQCursor.getColumnIndex("questionSpecificPlayFilesWait")), ","));
                mQuestionDetail.setQuestionStatement(mQCursor.getString(mQCursor.getColumnIndex("questionStatement")));
                mQuestionDetail.setQuestionNumber(mQCursor.getInt(mQCursor.getColumnIndex("questionNumber")));
                mQuestionDetail.setAllowReview(mQCursor.getInt(mQCursor.getColumnIndex("allowReview")) > 0);
                mQuestionDetail.setAnswerOptions(CommonUtils.getStringArrayListFromString(mQCursor.getString(mQCursor.getColumnIndex("answerOptions")), "!0!"));
                // The row's _id is kept as columnId. updateAnswerCredentialsInDB matches on _id,
                // so that is the value to pass it, while the other question updates match on
                // questionID.
                mQuestionDetail.setColumnId(mQCursor.getInt(mQCursor.getColumnIndex("_id")));
                mQuestionDetail.setStimulus(CommonUtils.getStringArrayListFromString(mQCursor.getString(mQCursor.getColumnIndex("stimulus")), ","));
                mQuestionDetail.setStimulusFileWait(CommonUtils.getIntArrayListFromString(mQCursor.getString(mQCursor.getColumnIndex("stimulusFileWait")), ","));
                mQuestionDetail.setMaxDigits(mQCursor.getInt(mQCursor.getColumnIndex("maxDigits")));
                // This flag is not stored but derived from the parsed list. It is true only when
                // the list is non-null and has at least one entry, and the stimulus flag below
                // follows the same rule.
                mQuestionDetail.setHasSpecificFiles(mQuestionDetail.getQuestionSpecificDirectionPlayFiles() != null && mQuestionDetail.getQuestionSpecificDirectionPlayFiles().size() > 0);
                mQuestionDetail.setHasStimulus(mQuestionDetail.getStimulus() != null && mQuestionDetail.getStimulus().size() > 0);
                mQuestionDetail.setQuestionCountStatement(mQCursor.getString(mQCursor.getColumnIndex("questionCountStatement")));
                mQuestionDetail.setIsFreeSpeechModuleQuestion(mQCursor.getInt(mQCursor.getColumnIndex("isFreeSpeechModuleQuestion")) > 0);
                // submitTime, timeTaken and filePath are not set by the insert path. They hold
                // whatever updateAnswerCredentialsInDB last wrote for this row.
                mQuestionDetail.setSubmitTime(mQCursor.getString(mQCursor.getColumnIndex("submitTime")));
                mQuestionDetail.setTimeTaken(mQCursor.getInt(mQCursor.getColumnIndex("timeTaken")));
                mQuestionDetail.setFilePath(mQCursor.getString(mQCursor.getColumnIndex("filePath")));
                mQuestionDetail.setNumOptions(mQCursor.getInt(mQCursor.getColumnIndex("numOptions")));

                mQuestionDetails.add(mQuestionDetail);
            } while (mQCursor.moveToNext());

            AMLog.i("Question ArrayList : " + mQuestionDetails.size());
            return mQuestionDetails;
        } else {
            return null;
        }
    }

    /**
     * Getting section details and related question detail from {@link Cursor}
     *
     * @param context {@link Context}
     * @return {@link ArrayList} of {@link SvarSectionDetail}
     */
    public static ArrayList<SvarSectionDetail> getSvarSectionDetail(Context context) {

        // Initialise Database.
        DatabaseManager.initializeDatabaseManager(context);
        // Returns an empty list, never null, when the table has no sections. Each section carries
        // the result of getSvarQuestionDetail, which is null when no questions match.
        SQLiteDatabase mDB = DatabaseManager.getInstance().openDatabase();

        ArrayList<SvarSectionDetail> mainList;
        mainList = new ArrayList<>();


        Cursor mSecCursor = null;
        // Database query happens here.
        try {
            // No ORDER BY is given, so sections come back in whatever order SQLite returns them.
            mSecCursor = mDB.query("svarSectionDetail", null, null, null, null, null, null);
            if (mSecCursor != null && mSecCursor.getCount() > 0) {
                mSecCursor.moveToFirst();
                do {
                    SvarSectionDetail mSectionDetail = new SvarSectionDetail();
                    mSectionDetail.setSectionStartScreenMessage(mSecCursor.getString(mSecCursor.getColumnIndex("sectionStartScreenMessage")));
                    mSectionDetail.setSectionDirectionText(mSecCursor.getString(mSecCursor.getColumnIndex("sectionDirectionText")));
                    mSectionDetail.setSectionEndScreenMessage(mSecCursor.getString(mSecCursor.getColumnIndex("sectionEndScreenMessage")));
                    mSectionDetail.setSectionNumber(mSecCursor.getInt(mSecCursor.getColumnIndex("sectionNumber")));
                    mSectionDetail.setTotalQuesThisSection(mSecCursor.getInt(mSecCursor.getColumnIndex("totalQuesThisSection")));
                    mSectionDetail.setSectionDirectionFile(CommonUtils.getStringArrayListFromString(mSecCursor.getString(mSecCursor.getColumnIndex("sectionDirectionFile")), ","));
                    mSectionDetail.setSectionDirectionFileWait(CommonUtils.getIntArrayListFromString(mSecCursor.getString(mSecCursor.getColumnIndex("sectionDirectionFileWait")), ","));
                    // sectionTime is read as text and parsed. A null or non-numeric value throws
                    // NumberFormatException, which leaves this method after the finally block has
                    // closed the cursor and the database.
                    mSectionDetail.setSectionTime(Integer.parseInt(mSecCursor.getString(mSecCursor.getColumnIndex("sectionTime"))));
                    mSectionDetail.setHasSpecialPlayFiles(mSecCursor.getInt(mSecCursor.getColumnIndex("hasSpecialPlayfiles")) > 0);
                    mSectionDetail.setSectionTitle(mSecCursor.getString(mSecCursor.getColumnIndex("sectionTitle")));

                    // Fetching related question detail with section detail.
                    String mQuestionQuery = "SELECT svarQuestionDetail.* FROM svarQuestionDetail INNER JOIN svarSectionDetail ON svarQuestionDetail.sectionNumber = svarSectionDetail._id where svarQuestionDetail.sectionNumber = ?";
                    // The bound value is the current section's _id, the same row id that
                    // insertSectionDetailValuesIntoDatabase wrote into each question's
                    // sectionNumber. Example: a section stored with _id 4 picks up the questions
                    // whose sectionNumber is 4.
                    Cursor mQCursor = mDB.rawQuery(mQuestionQuery, new String[]{String.valueOf(mSecCursor.getInt(mSecCursor.getColumnIndex("_id")))});
                    // Runs while the section cursor is still positioned on this row, so the join
                    // and the section fields refer to the same section.
                    mSectionDetail.setSvarQuestionDetails(getSvarQuestionDetail(mQCursor));

                    mainList.add(mSectionDetail);
                } while (mSecCursor.moveToNext());
                AMLog.i("Section list size : " + mainList.size());
            }

        } finally {
            if (mSecCursor != null) {
                mSecCursor.close();
            }
            // Closing database connection.
            DatabaseManager.getInstance().closeDatabase();
        }
        return mainList;

    }


    /**
     * Update {@link ContentValues} of svarQuestionDetail table in {@link SQLiteDatabase} with the
     * current upload status.
     *
     * @param context    {@link Context}
     * @param questionId question id
     * @param status     upload status of {@link com.norrolio.testamcatlib.model.SvarQuestionDetail}
     */
    public static void updateUploadStatus(Context context, int questionId, int status) {
        // Initialise Database.
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase mDB = DatabaseManager.getInstance().openDatabase();

        // Updating Db.
        try {
            ContentValues values = new ContentValues();
            values.put("uploadStatus", status);

            // Matches on the questionID column, not _id, so every row sharing that question ID
            // gets the new status. The logged count shows how many rows that was.
            int row = mDB.update("svarQuestionDetail", values, "questionID = ? ", new String[]{String.valueOf(questionId)});

            AMLog.i("row affected : " + row);
        } finally {
            // Closing database connection.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Records an answer for one question row, matched on _id (the columnId from
     * getSvarQuestionDetail) even though the parameter is called questionId. When filePath is null
     * nothing is written at all, so submitTime, timeTaken and uploadStatus are also left
     * unchanged.
     */
    public static void updateAnswerCredentialsInDB(Context context, int questionId, String filePath, String submitTime, long timeTaken, int uploadStatus) {

        // Initialise Database.
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase mDB = DatabaseManager.getInstance().openDatabase();
        // Updating Db.
        try {
            ContentValues values = new ContentValues();
            values.put("filePath", filePath);
            values.put("submitTime", submitTime);
            values.put("timeTaken", timeTaken);
            values.put("uploadStatus", uploadStatus);

            if (filePath != null) {
                int row = mDB.update("svarQuestionDetail", values, "_id = ? ", new String[]{String.valueOf(questionId)});

                AMLog.i("row affected : " + row);
            }
        } finally {
            // Closing database connection.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Update the given column of svarQuestionDetail table in {@link SQLiteDatabase} with the
     * file name.
     *
     * @param context    {@link Context}
     * @param questionId question id
     * @param fileName   file name {@link com.norrolio.testamcatlib.model.SvarQuestionDetail}
     * @param columnName column to update
     */
    public static void updateQuestionFileNameWithAbsolutePath(Context context, int questionId, String fileName, String columnName) {
        // Initialise Database.
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase mDB = DatabaseManager.getInstance().openDatabase();
        // Updating Db.
        try {
            ContentValues values = new ContentValues();
            // columnName is used as the key as given, so the caller chooses the column. It must
            // name an existing svarQuestionDetail column, or the update fails with an
            // SQLiteException.
            values.put(columnName, fileName);

            // A null fileName skips the update, so a column is never cleared to null through this
            // method.
            if (fileName != null) {
                int row = mDB.update("svarQuestionDetail", values, "questionID = ? ", new String[]{String.valueOf(questionId)});

                AMLog.i("row affected : " + row);
            }
        } finally {
            // Closing database connection.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Update the section direction file of svarSectionDetail table in {@link SQLiteDatabase}.
     *
     * @param context   {@link Context}
     * @param sectionId section id
     * @param fileName  file name {@link com.norrolio.testamcatlib.model.SvarSectionDetail}
     */
    public static void updateSectionFileNameWithAbsolutePath(Context context, int sectionId, String fileName) {
        // Initialise Database.
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase mDB = DatabaseManager.getInstance().openDatabase();
        // Updating Db.
        try {
            ContentValues values = new ContentValues();
            // This replaces the whole stored list string with one value. When read back it is
            // split on ",", giving a single entry unless fileName itself contains commas.
            values.put("sectionDirectionFile", fileName);

            if (fileName != null) {
                // Matches the section's own sectionNumber column, not its _id row id, which is
                // what the question rows point to.
                int row = mDB.update("svarSectionDetail", values, "sectionNumber = ? ", new String[]{String.valueOf(sectionId)});

                AMLog.i("row affected : " + row);
            }
        } finally {
            // Closing database connection.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Only updates an existing tblSvarDetails row; nothing is inserted, so an unknown amcatId
     * affects 0 rows. String.valueOf on a null amcatId gives the text "null", which would then be
     * matched literally.
     */
    public static void updateZipFileAndHeadphoneTesting(Context context, String headphoneClarityFileIdentifier, String zipUrl, String amcatId) {

        // Initialise Database.
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase mDB = DatabaseManager.getInstance().openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("headphoneClarityFileIdentifier", headphoneClarityFileIdentifier);
            values.put("zipUrl", zipUrl);

            int row = mDB.update("tblSvarDetails", values, "amcatId = ? ", new String[]{String.valueOf(amcatId)});

            AMLog.i("row affected : " + row);
        } finally {
            // Closing database connection.
            DatabaseManager.getInstance().closeDatabase();
        }

    }

    /**
     * Same update as the two-value overload, plus four long ids. Note that micInstructionsFailedId
     * goes to micInstructionsFailed and micInstructionsId goes to micInstructions, not in
     * parameter order.
     */
    public static void updateZipFileAndHeadphoneTesting(Context context, String headphoneClarityFileIdentifier, String zipUrl, String amcatId, long headPhoneInstructionsId,long micInstructionsId, long illustrationsId, long micInstructionsFailedId) {
        // Initialise Database.
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase mDB = DatabaseManager.getInstance().openDatabase();
        // Updating Db.
        try {
            ContentValues values = new ContentValues();
            values.put("headphoneClarityFileIdentifier", headphoneClarityFileIdentifier);
            values.put("zipUrl", zipUrl);
            values.put("headphoneInstructions", headPhoneInstructionsId);
            values.put("micInstructionsFailed", micInstructionsFailedId);
            values.put("micInstructions", micInstructionsId);
            values.put("illustrations", illustrationsId);

            int row = mDB.update("tblSvarDetails", values, "amcatId = ? ", new String[]{String.valueOf(amcatId)});

            AMLog.i("row affected : " + row);
        } finally {
            // Closing database connection.
            DatabaseManager.getInstance().closeDatabase();
        }

    }

    /**
     * Reads failed_count from the first row matching questionID and returns 0 when no row matches.
     * Together with updateUploadAttempt this gives a read-then-write counter;
     * incrementUploadAttempt does the same change in one statement.
     */
    public static int getUploadAttemptCount(Context context, int questionId) {
        int attemptCount = 0;

        // Initialise Database.
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase mDB = DatabaseManager.getInstance().openDatabase();

        try {
            // Only failed_count is selected, so the cursor holds just that one column.
            Cursor cursor = mDB.query("svarQuestionDetail", new String[]{"failed_count"}, "questionID = ? ", new String[]{String.valueOf(questionId)}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                attemptCount = cursor.getInt(cursor.getColumnIndex("failed_count"));
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } else {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } finally {
            // Closing database connection.
            DatabaseManager.getInstance().closeDatabase();
        }
        return attemptCount;
    }

    /**
     * Writes attemptCount as an absolute value rather than adding to the stored one, and returns
     * how many rows matched questionID (0 when none).
     */
    public static int updateUploadAttempt(Context context, int attemptCount, int questionId) {
        // Assigned only inside try. If update throws, the exception leaves the method before the
        // return, so the return never sees an unset value.
        int row;
        // Initialise Database.
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase mDB = DatabaseManager.getInstance().openDatabase();

        try {
            // Updating Attempt Count in Db.
            ContentValues values = new ContentValues();
            values.put("failed_count", attemptCount);

            row = mDB.update("svarQuestionDetail", values, "questionID = ? ", new String[]{String.valueOf(questionId)});

            AMLog.i("row affected : " + row);
        } finally {
            // Closing database connection.
            DatabaseManager.getInstance().closeDatabase();
        }
        return row;
    }

    /**
     * Update upload retry value {@link ContentValues} of svarQuestionDetail table in  {@link SQLiteDatabase}.
     * {@link SQLiteException} is logged; other errors are rethrown.
     *
     * @param context    {@link Context}
     * @param questionId question detail id
     */
    public static void incrementUploadAttempt(Context context, int questionId) {
        // Kept null until openDatabase succeeds, so the finally block calls closeDatabase only for
        // a connection that was actually opened.
        SQLiteDatabase mDB = null;
        // Initialise Database.
        try {
            // Initialisation and opening sit inside the try, so an SQLiteException from them is
            // logged and swallowed like one from the update. Exceptions of other types still
            // propagate.
            DatabaseManager.initializeDatabaseManager(context);
            mDB = DatabaseManager.getInstance().openDatabase();
            // Updating Attempt Count in Db.
            String countQuery = "UPDATE svarQuestionDetail SET failed_count=failed_count+1 WHERE questionID=?";
            mDB.execSQL(countQuery, new String[]{String.valueOf(questionId)});

        } catch (SQLiteException e) {
            AMLog.e(e);
        } finally {
            // Closing database connection.
            if (mDB != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Returns all question rows with the given upload status, parsed by getSvarQuestionDetail. The
     * null result for no matches is replaced with an empty list, so callers never get null.
     */
    public static ArrayList<SvarQuestionDetail> getSvarUploadData(Context context, int uploadStatus) {
        ArrayList<SvarQuestionDetail> mQuestionDetails;

        // Initialise Database.
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase mDB = DatabaseManager.getInstance().openDatabase();

        try {
            // Getting Question data from Db.
            Cursor cursor = mDB.query("svarQuestionDetail", null, "uploadStatus = ? ", new String[]{String.valueOf(uploadStatus)}, null, null, null);

            // Parsing Question data to SvarQuestionDetail using "getSvarQuestionDetail"  Method.
            mQuestionDetails = getSvarQuestionDetail(cursor);

            if (mQuestionDetails == null) {
                mQuestionDetails = new ArrayList<>();
            }

            AMLog.i("Question ArrayList : " + mQuestionDetails.size());
            // getSvarQuestionDetail leaves the cursor open, so it is closed here once the rows
            // have been copied into objects.
            cursor.close();
        } finally {
            // Closing database connection.
            DatabaseManager.getInstance().closeDatabase();
        }

        return mQuestionDetails;
    }

    /**
     * insert data into loggingEvents table
     *
     * @param context       {@link Context}
     * @param loggingEvents {@link LoggingEvents}
     */
    public static void insertLoggingDataOnDatabase(Context context, LoggingEvents loggingEvents) {

        // Initialise Database.
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase mDB = DatabaseManager.getInstance().openDatabase();

        // Database insertion.
        try {
            ContentValues values = new ContentValues();
            values.put("amcatId", loggingEvents.getAmcatId());
            values.put("log", loggingEvents.getLogs());
            // New log rows always start at status 1. updateLoggingStatus later moves every
            // status-1 row to 2.
            values.put("loggingUploadStatus", 1);

            long l = mDB.insert("loggingEvents", null, values);

            AMLog.i("row affected : " + l);
        } finally {
            // Closing database connection.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Open database connection and select latest log from table loggingEvents
     * and return the value of id.
     *
     * @param context Context
     * @param amcatId amcat id of the logs
     * @return int
     */
    public static int fetchCounterValue(Context context, String amcatId) {

        // Initialise Database.
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        int loggingId = 0;

        try {
            // Picks the newest row for this amcatId by the table's id column, then returns the id
            // inside the row's JSON log rather than the table id. Returns 0 when the amcatId has
            // no rows.
            String selectQuery = "select * from loggingEvents where amcatId=? order by id desc limit 1;";
            cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(amcatId)});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The log column holds JSON that Gson maps onto Logging. Only getId() is used from
                // the result.
                Logging log = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("log")), Logging.class);
                cursor.close();
                loggingId = log.getId(); // last id inserted in database
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closing database connection.
            DatabaseManager.getInstance().closeDatabase();
        }

        return loggingId;
    }

    /**
     * get all logging events based on logging upload status
     *
     * @param context             {@link Context}
     * @param loggingUploadStatus logging upload status
     */
    public static ArrayList<LoggingEvents> fetchLoggingEventsList(Context context, int loggingUploadStatus) {

        // Initialise Database.
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase mDB = DatabaseManager.getInstance().openDatabase();

        ArrayList<LoggingEvents> loggingEventsList = new ArrayList<>();
        Cursor cursor = null;

        // Database query.
        try {
            // Only amcatId and log are copied into each LoggingEvents. The result is an empty
            // list, not null, when no row has this status.
            cursor = mDB.query("loggingEvents", null, "loggingUploadStatus = ? ", new String[]{String.valueOf(loggingUploadStatus)}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                AMLog.d("cursor count : " + cursor.getCount());
                cursor.moveToFirst();
                do {
                    LoggingEvents loggingEvents = new LoggingEvents();
                    loggingEvents.setAmcatId(cursor.getString(cursor.getColumnIndex("amcatId")));
                    loggingEvents.setLogs(cursor.getString(cursor.getColumnIndex("log")));
                    loggingEventsList.add(loggingEvents);
                } while (cursor.moveToNext());
                AMLog.i("cursor count : " + cursor.getCount());
                AMLog.i("Logging event list size : " + loggingEventsList.size());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closing database connection.
            DatabaseManager.getInstance().closeDatabase();
        }

        return loggingEventsList;
    }

    /**
     * update logging upload status from 1 to 2
     *
     * @param context {@link Context}
     */
    public static void updateLoggingStatus(Context context) {
        // Opening and updating sit inside the try. Any exception is printed and recorded through
        // CommonUtils.saveLogIntoDB instead of reaching the caller.
        try {
            // Initialise Database.
            DatabaseManager.initializeDatabaseManager(context);
            SQLiteDatabase mDB = DatabaseManager.getInstance().openDatabase();

            ContentValues values = new ContentValues();
            values.put("loggingUploadStatus", 2);
            // Moves every status-1 row to 2 regardless of amcatId. A row inserted after
            // fetchLoggingEventsList read status 1 is moved too, so it can be deleted by
            // deleteLoggingRowsByUploadStatus(2) without ever having been fetched.
            mDB.update("loggingEvents", values, "loggingUploadStatus = ? ", new String[]{String.valueOf(1)});
        } catch (Exception ex) {
            ex.printStackTrace();
            CommonUtils.saveLogIntoDB(context, "SvarModuleDatabaseHelper:updateLoggingStatus():  ", ex.getMessage(), "info", "", false, "not available");
        } finally {
            // Closing database connection.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Deleting all logging events according to logging upload status
     *
     * @param context {@link Context}
     */
    public static void deleteLoggingRowsByUploadStatus(Context context, int loggingUploadStatus) {

        // Initialise Database.
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase mDB = DatabaseManager.getInstance().openDatabase();

        // Removes every loggingEvents row with the given status and returns how many were deleted.
        // The count is logged after the connection is closed.
        int rowaffected = mDB.delete("loggingEvents", "loggingUploadStatus = ? ", new String[]{String.valueOf(loggingUploadStatus)});

        // Closing database connection.
        DatabaseManager.getInstance().closeDatabase();
        AMLog.d("Logging event deleted row count : " + rowaffected);
    }

    /**
     * Update status temporary to 1
     *
     * @param context
     * @param status
     */
    public static void updateUploadStatusTemporary(Context context, int status) {

        // Initialise Database.
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase mDB = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();
        // The target value is always 1, whatever status is passed. Example: status 3 turns every
        // row at 3 into 1, while passing 1 rewrites rows already at 1 and changes nothing visible.
        values.put("uploadStatus", 1);

        // Matches on uploadStatus alone, so rows from every section and question change together.
        int row = mDB.update("svarQuestionDetail", values, "uploadStatus = ? ", new String[]{String.valueOf(status)});

        AMLog.i("row affected : " + row);

        DatabaseManager.getInstance().closeDatabase();
    }

}

/*
 * Defines the local SQLite database "audioDatabase" and manages its lifecycle through
 * SQLiteOpenHelper. Nested constant interfaces at the bottom hold the table and column names.
 * Private builder methods turn those names into CREATE TABLE statements: two are fixed strings and
 * the rest are assembled with TableSchemaCreator. onCreate runs all thirty statements when the
 * database is first created. onUpgrade, which onDowngrade also calls, drops the same thirty tables
 * and calls onCreate again, so any change of DATABASE_VERSION discards every stored row. The
 * private constructor leaves getDatabaseInstance as the only way to obtain a helper, and the
 * public name constants let callers refer to tables and columns.
 */
package com.norrolio.testamcatlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.norrolio.commonslib.utils.AMLog;

/**
 * Holds the table creation queries and the table/column name constants
 * of the local database.
 */
public class DataBase extends SQLiteOpenHelper {

    /*database Name and Version*/
    private static final String DATABASE_NAME = "audioDatabase";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file when the
     * file is opened. A lower stored version triggers onUpgrade and a higher one triggers
     * onDowngrade. Both paths here end by dropping and recreating every table, so moving from 19
     * to 20 wipes all local data on the next open. Any change to a table or column definition
     * below needs a bump, because an existing database never reruns onCreate otherwise.
     */
    private static final int DATABASE_VERSION = 19;

    /*
     * DROP TABLE COMMAND
     * */
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
    /**
     * Built as a plain string rather than through TableSchemaCreator. Declaring id as INTEGER
     * PRIMARY KEY makes it an alias of SQLite's rowid, so an insert without an id, or with null,
     * gets the next number: three inserts into an empty table give ids 1, 2 and 3. The declared
     * types are only affinities. A number written into failedCount is accepted and stored as text,
     * because that column is declared TEXT.
     */
    private final String CREATE_TABLE_AUDIO_FILE = "CREATE TABLE " + tblAudioFiles.TABLE_NAME_AUDIO +
            " ( " + tblAudioFiles.COLUMN_ID + " INTEGER PRIMARY KEY, "
            + tblAudioFiles.COLUMN_FILE_URL + " TEXT , "
            + tblAudioFiles.COLUMN_FILE_NAME + " TEXT , "
            + tblAudioFiles.COLUMN_FILE_PATH + " TEXT , "
            + tblAudioFiles.COLUMN_USAGE + " TEXT , "
            + tblAudioFiles.COLUMN_FAILED_COUNT + " TEXT , "
            + tblAudioFiles.COLUMN_DOWNLOAD_ID + " INTEGER , "
            + tblAudioFiles.COLUMN_STATUS + " INTEGER  " + ")";

    /**
     * Follows the same fixed-string pattern as the audio table. The whole autoProc object sits
     * serialized in one TEXT column, so SQL cannot filter on anything inside it. Only type and
     * status are separate columns usable in a WHERE clause. As an instance field, the string is
     * assembled each time a helper is constructed.
     */
    private final String CREATE_TABLE_AUTO_PROC = "CREATE TABLE " + AutoProcConsants.TABLE_NAME_AUTOPROC +
            " ( " + AutoProcConsants.COLUMN_ID + " INTEGER PRIMARY KEY, "
            + AutoProcConsants.COLUMN_AUTO_PROC_JSON_OBJECT + " TEXT , "
            + AutoProcConsants.COLUMN_TYPE + " TEXT , "
            + AutoProcConsants.COLUMN_STATUS + " INTEGER   " + ")";

    /*create table svar section query */
    private String createSvarSectionTable() {
        // Every builder method repeats three steps: create a TableSchemaCreator for one table
        // name, add columns one by one, then call endQuery for the SQL text. The integer after
        // each column name is a type code that TableSchemaCreator interprets. In this method the
        // code 0 is passed only for COLUMN_PRIMARY_ID, 1 for the count, number and flag fields,
        // and 2 for messages, file names and times.
        TableSchemaCreator sectionTableCreator = new TableSchemaCreator(TblSectionDetail.TABLE_NAME);
        sectionTableCreator.addColumns(TblSectionDetail.COLUMN_PRIMARY_ID, 0);
        sectionTableCreator.addColumns(TblSectionDetail.COLUMN_TOTAL_QUES_THIS_SECTION, 1);
        // The section table keeps its own sectionNumber column next to _id. The question table
        // reuses this exact name for the column that links to this table, so the two columns share
        // a name but live in different tables.
        sectionTableCreator.addColumns(TblSectionDetail.COLUMN_SECTION_NUMBER, 1);
        sectionTableCreator.addColumns(TblSectionDetail.COLUMN_SECTION_END_SCREEN_MESSAGE, 2);
        sectionTableCreator.addColumns(TblSectionDetail.COLUMN_SECTION_START_SCREEN_MESSAGE, 2);
        sectionTableCreator.addColumns(TblSectionDetail.COLUMN_SECTION_DIRECTION_FILE, 2);
        sectionTableCreator.addColumns(TblSectionDetail.COLUMN_HAS_SPECIAL_PLAY_FILES, 1);
        sectionTableCreator.addColumns(TblSectionDetail.COLUMN_SECTION_DIRECTION_FILE_WAIT, 2);
        sectionTableCreator.addColumns(TblSectionDetail.COLUMN_SECTION_DIRECTION_TEXT, 2);
        sectionTableCreator.addColumns(TblSectionDetail.COLUMN_SECTION_TIME, 2);
        sectionTableCreator.addColumns(TblSectionDetail.COLUMN_SECTION_TITLE, 2);

        // The finished statement is logged through AMLog.d before it is returned, so the exact SQL
        // that onCreate executes for this table appears in the log output.
        String createTableQuery = sectionTableCreator.endQuery();
        AMLog.d(createTableQuery);
        return createTableQuery;
    }

    /*create table question detail string*/
    private String createSvarQuestionTable() {
        // Builds svarQuestionDetail, the largest of the svar tables. Each plain column is added
        // first, and the foreign-key column comes last. Adding or removing a column here also
        // needs a matching constant in TblQuestionDetail and a DATABASE_VERSION bump.
        TableSchemaCreator queDetailTableCreator = new TableSchemaCreator(TblQuestionDetail.TABLE_NAME);
        queDetailTableCreator.addColumns(TblQuestionDetail.COLUMN_PRIMARY_ID, 0);
        queDetailTableCreator.addColumns(TblQuestionDetail.QUESTION_ID, 2);
        queDetailTableCreator.addColumns(TblQuestionDetail.NUM_OPTIONS, 1);
        queDetailTableCreator.addColumns(TblQuestionDetail.SUBMIT_TIME, 2);
        queDetailTableCreator.addColumns(TblQuestionDetail.TIME_TAKEN, 1);
        queDetailTableCreator.addColumns(TblQuestionDetail.MODULE_TIME_LEFT, 1);
        queDetailTableCreator.addColumns(TblQuestionDetail.QUESTION_NUMBER, 1);
        queDetailTableCreator.addColumns(TblQuestionDetail.QUESTION_DIRECTION, 2);
        queDetailTableCreator.addColumns(TblQuestionDetail.ALLOW_REVIEW, 1);
        queDetailTableCreator.addColumns(TblQuestionDetail.ANSWER_OPTIONS, 2);
        queDetailTableCreator.addColumns(TblQuestionDetail.QUESTION_PLAY_FILES, 2);
        queDetailTableCreator.addColumns(TblQuestionDetail.MAX_DIGITS, 1);
        // This failed-count column gets code 1 here, while the audio table's failedCount is
        // declared TEXT in its fixed string. Each table stores the count in its own way, and a
        // reader has to treat it to match the table it reads from.
        queDetailTableCreator.addColumns(TblQuestionDetail.COLUMN_FAILED_COUNT, 1);
        queDetailTableCreator.addColumns(TblQuestionDetail.QUESTION_RECORDING_FILE_NAME, 2);
        queDetailTableCreator.addColumns(TblQuestionDetail.QUESTION_SPECIFIC_DIRECTION_PLAY_FILES, 2);
        queDetailTableCreator.addColumns(TblQuestionDetail.QUESTION_SPECIFIC_PLAY_FILES_WAIT, 2);
        queDetailTableCreator.addColumns(TblQuestionDetail.QUESTION_PLAY_FILES_WAIT, 2);
        queDetailTableCreator.addColumns(TblQuestionDetail.QUESTION_RECORDING_TYPE, 2);
        queDetailTableCreator.addColumns(TblQuestionDetail.QUESTION_STATEMENT, 2);
        queDetailTableCreator.addColumns(TblQuestionDetail.QUESTION_TIMEOUT, 2);
        queDetailTableCreator.addColumns(TblQuestionDetail.STIMULUS, 2);
        queDetailTableCreator.addColumns(TblQuestionDetail.STIMULUS_FILE_WAIT, 2);
        queDetailTableCreator.addColumns(TblQuestionDetail.COLUMN_QUESTION_STATUS, 1);
        queDetailTableCreator.addColumns(TblQuestionDetail.COLUMN_UPLOAD_STATUS, 1);
        queDetailTableCreator.addColumns(TblQuestionDetail.COLUMN_FILE_PATH, 2);
        queDetailTableCreator.addColumns(TblQuestionDetail.COLUMN_QUESTION_COUNT_STATEMENT, 2);
        queDetailTableCreator.addColumns(TblQuestionDetail.COLUMN_IS_FREE_SPEECH_MODULE_QUESTION, 2);
        // The link column's name is COLUMN_FOREIGN_SECTION_ID, which is assigned
        // TblSectionDetail.COLUMN_SECTION_NUMBER, so this table gets a column literally called
        // sectionNumber. The target passed here is the section table's COLUMN_PRIMARY_ID (_id),
        // not its sectionNumber column. onCreate builds the section table one statement before
        // this one.
        queDetailTableCreator.addIntegerForeignKey(TblQuestionDetail.COLUMN_FOREIGN_SECTION_ID, TblSectionDetail.TABLE_NAME, TblSectionDetail.COLUMN_PRIMARY_ID);

        // Same finishing step as the other builders. The statement is returned for onCreate to
        // execute and is not run here.
        String queryQuestionSection = queDetailTableCreator.endQuery();
        AMLog.d(queryQuestionSection);
        return queryQuestionSection;
    }

    /**
     * Package-private, static and synchronized on the DataBase class. Each call constructs and
     * returns a new helper instance. Building the helper does not open the file: SQLiteOpenHelper
     * opens it, and creates or upgrades it if needed, lazily on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    synchronized static DataBase getDatabaseInstance(Context context) {
        return new DataBase(context);
    }

    /**
     * Private so that getDatabaseInstance is the only entry point. Passing a null cursor factory
     * makes SQLiteOpenHelper use the default cursor type for queries. The name and version are the
     * two class constants above.
     */
    private DataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The registration form table gets no COLUMN_PRIMARY_ID column, so its rows are identified
     * only by SQLite's implicit rowid. Both columns use code 2. Its log line is prefixed, unlike
     * some of the other builders.
     */
    private String createRegistrationFormResultTable() {
        TableSchemaCreator registrationFormTableCreator = new TableSchemaCreator(TblRegistrationForm.TABLE_NAME);
        registrationFormTableCreator.addColumns(TblRegistrationForm.COLUMN_FORM_DATA, 2);
        registrationFormTableCreator.addColumns(TblRegistrationForm.COLUMN_SECURITY_QUESTION, 2);
        String createRegistrationFormTable = registrationFormTableCreator.endQuery();
        AMLog.d("registration form query : " + createRegistrationFormTable);
        return createRegistrationFormTable;
    }

    /**
     * SQLiteOpenHelper calls this when the database has no stored version yet, and onUpgrade calls
     * it after dropping everything. It runs inside the helper's setup transaction: if any execSQL
     * throws, the tables made so far are rolled back and the stored version is not updated, so the
     * next open tries again. Every table created here also needs a DROP in onUpgrade, because the
     * fixed CREATE TABLE strings carry no IF NOT EXISTS and would fail on a table that already
     * exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_AUDIO_FILE);
        // The section table is created just before the question table, whose sectionNumber column
        // is declared as a foreign key to this table's _id.
        db.execSQL(createSvarSectionTable());
        db.execSQL(createSvarQuestionTable());
        db.execSQL(CREATE_TABLE_AUTO_PROC);
        db.execSQL(createTableAutoLoginData());
        db.execSQL(createTableUserDetail());
        db.execSQL(createTableProctoringDetail());
        db.execSQL(createTableConfigEntities());
        db.execSQL(createTableAuthDetails());
        // Module info and instructions are created before svar details on the next lines. The svar
        // details table declares one foreign key to module info and four to instructions.
        db.execSQL(createTableModuleInfoAmcatTest());
        db.execSQL(createTableInstructions());
        db.execSQL(createTableSvarDetails());
        // The logging table is keyed on a column named id rather than _id, because
        // TblLoggingEvents redeclares COLUMN_PRIMARY_ID.
        db.execSQL(createTableLogging());
        db.execSQL(createRegistrationFormResultTable());
        db.execSQL(createTblAmcatAnswer());
        db.execSQL(createTblAmcatTestResumeStatus());
        db.execSQL(createTblCandidateDetails());
        db.execSQL(createTablePersonality());
        db.execSQL(createTblChatSop());
        db.execSQL(createTblChatMis());
        db.execSQL(createTblChatInstruction());
        db.execSQL(createTblSJTQuesDetail());
        db.execSQL(createTblSJTCharacter());
        db.execSQL(createTblSJTScene());
        db.execSQL(createTblSJTDownloadUrls());
        // The MCQ question table is the only one whose builder passes code 0 for a column other
        // than COLUMN_PRIMARY_ID.
        db.execSQL(createTblMcqQuestion());
        db.execSQL(createTblAnswerUpload());
        db.execSQL(createAmcatScoreTable());
        db.execSQL(createTableAmcatDetails());
        // This is the thirtieth and last create statement. onUpgrade holds exactly thirty DROP
        // statements, one for each table built here, and that one-to-one match has to be kept when
        // a table is added or removed.
        db.execSQL(createTablePreloadQuestion());

    }

    /**
     * Builds PreloadQuestion without a COLUMN_PRIMARY_ID column, so rows are told apart only by
     * the implicit rowid. Nothing in the schema stops two rows from sharing a QuestionSid. The sid
     * gets code 1 here, while TblMcqQuestion gives its sid code 0.
     */
    private String createTablePreloadQuestion() {
        TableSchemaCreator preloadQuestion = new TableSchemaCreator(TblPreloadedQuestion.TABLE_NAME);
        preloadQuestion.addColumns(TblPreloadedQuestion.COLUMN_QUESTION_SID, 1);
        preloadQuestion.addColumns(TblPreloadedQuestion.COLUMN_MODULE_ID, 2);
        preloadQuestion.addColumns(TblPreloadedQuestion.COLUMN_QUESTION_JSON, 2);
        preloadQuestion.addColumns(TblPreloadedQuestion.COLUMN_QUESTION_INDEX, 2);
        // The download status and delivered flags both get code 1. Their meaning as 1 or 0 values
        // is documented on the constants in TblPreloadedQuestion.
        preloadQuestion.addColumns(TblPreloadedQuestion.COLUMN_DOWNLOAD_STATUS, 1);
        preloadQuestion.addColumns(TblPreloadedQuestion.COLUMN_IS_DELIVERED, 1);

        String tableQuery = preloadQuestion.endQuery();
        AMLog.d("query: " + tableQuery);
        return tableQuery;
    }

    private String createTableAmcatDetails() {

        // The amcatDetails table maps a locale to a base URL and has no _id column.
        TableSchemaCreator amcatDetailTable = new TableSchemaCreator(TblAmcatDetails.TABLE_NAME);
        amcatDetailTable.addColumns(TblAmcatDetails.LOCALE, 2);
        amcatDetailTable.addColumns(TblAmcatDetails.AMCAT_BASE_URL, 2);
        // With the UNIQUE constraint on LOCALE, a second row for the same locale violates the
        // constraint. Whether that insert fails, replaces the old row or is ignored depends on the
        // conflict algorithm the inserting call chooses. With plain insert, SQLiteDatabase logs
        // the error and returns -1.
        amcatDetailTable.addUniqueConstraint(TblAmcatDetails.LOCALE);
        String query = amcatDetailTable.endQuery();
        AMLog.d("query: " + query);
        return query;

    }

    /*when the database version changes every table is dropped and the schema is created again*/
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS in DROP_TABLE makes each statement harmless when a table is absent, for
        // example one that an older version never created. No rows are migrated: every table is
        // removed before onCreate rebuilds it empty. The order of the drops is free, but the set
        // must stay equal to the set onCreate builds.
        db.execSQL(DROP_TABLE + tblAudioFiles.TABLE_NAME_AUDIO);
        db.execSQL(DROP_TABLE + TblSectionDetail.TABLE_NAME);
        db.execSQL(DROP_TABLE + TblQuestionDetail.TABLE_NAME);
        db.execSQL(DROP_TABLE + AutoProcConsants.TABLE_NAME_AUTOPROC);
        db.execSQL(DROP_TABLE + TblUserDetails.TABLE_NAME);
        db.execSQL(DROP_TABLE + TblProctoringDetail.TABLE_NAME);
        db.execSQL(DROP_TABLE + TblConfigEntity.TABLE_NAME);
        db.execSQL(DROP_TABLE + TblAuthDetail.TABLE_NAME);
        db.execSQL(DROP_TABLE + TblSvarDetails.TABLE_NAME);
        db.execSQL(DROP_TABLE + TblModuleInfo.TABLE_NAME);
        db.execSQL(DROP_TABLE + TblInstruction.TABLE_NAME);
        // The logging table's name constant is TABLE_NAME_LOGGING_EVENTS rather than TABLE_NAME,
        // because several interfaces name their table constant differently. The drop has to use
        // the same constant the builder used.
        db.execSQL(DROP_TABLE + TblLoggingEvents.TABLE_NAME_LOGGING_EVENTS);
        db.execSQL(DROP_TABLE + TblRegistrationForm.TABLE_NAME);
        db.execSQL(DROP_TABLE + TblAmcatAnswer.TABLE_NAME);
        db.execSQL(DROP_TABLE + TblCandidateDetails.TABLE_NAME);
        db.execSQL(DROP_TABLE + TblAmcatTestResumeStatus.TABLE_NAME);
        db.execSQL(DROP_TABLE + TblPersonalityModule.TABLE_NAME_PERSONALITY_MODULE);
        db.execSQL(DROP_TABLE + TblChatSop.TABLE_NAME);
        db.execSQL(DROP_TABLE + TblChatMis.TABLE_NAME);
        db.execSQL(DROP_TABLE + TblChatInstruction.TABLE_NAME);
        db.execSQL(DROP_TABLE + TblSJTModule.TABLE_NAME_SJT_MODULE);
        db.execSQL(DROP_TABLE + TblSJTCharacter.TABLE_NAME_SJT_CHARACTER);
        db.execSQL(DROP_TABLE + TblSJTScenes.TABLE_SJT_SCENE);
        db.execSQL(DROP_TABLE + TblSJTDownloadURL.TABLE_NAME_SJT_URL);
        db.execSQL(DROP_TABLE + TblAutoLoginData.TABLE_NAME);
        db.execSQL(DROP_TABLE + TblMcqQuestion.TABLE_NAME);
        db.execSQL(DROP_TABLE + TblAnswerUpload.TABLE_NAME);
        db.execSQL(DROP_TABLE + TblAmcatScore.TABLE_NAME);
        db.execSQL(DROP_TABLE + TblAmcatDetails.TABLE_NAME);
        db.execSQL(DROP_TABLE + TblPreloadedQuestion.TABLE_NAME);
        // Rebuilds the full schema at the current version. When this method returns without
        // throwing, SQLiteOpenHelper stores newVersion, so the next open skips both onCreate and
        // onUpgrade.
        onCreate(db);

    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws, which would leave the database unopenable
     * when a file from a newer build, say version 20, meets this code at 19. Routing to onUpgrade
     * turns a downgrade into the same drop-and-recreate, with the same loss of all stored rows.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a log line is written before the wipe, and nothing version-specific happens between
        // the two calls.
        AMLog.d("handle Database downgrade here");
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Builds tblAutoLoginData with an _id key and nine stored fields. PARTNER_ID is the only one
     * given code 1, and every other field, including the IS_AUTO_LOGIN flag, gets code 2. Readers
     * have to use the same representation the writer used.
     */
    private String createTableAutoLoginData() {
        TableSchemaCreator autoLoginTableCreator = new TableSchemaCreator(TblAutoLoginData.TABLE_NAME);
        autoLoginTableCreator.addColumns(TblAutoLoginData.COLUMN_PRIMARY_ID, 0);
        autoLoginTableCreator.addColumns(TblAutoLoginData.USER_NAME, 2);
        autoLoginTableCreator.addColumns(TblAutoLoginData.PASSWORD, 2);
        autoLoginTableCreator.addColumns(TblAutoLoginData.AUTH_KEY, 2);
        autoLoginTableCreator.addColumns(TblAutoLoginData.LANGUAGE, 2);
        autoLoginTableCreator.addColumns(TblAutoLoginData.RETURN_URL, 2);
        autoLoginTableCreator.addColumns(TblAutoLoginData.FORM_DATA, 2);
        autoLoginTableCreator.addColumns(TblAutoLoginData.PARTNER_ID, 1);
        autoLoginTableCreator.addColumns(TblAutoLoginData.IS_AUTO_LOGIN, 2);
        autoLoginTableCreator.addColumns(TblAutoLoginData.SECURITY_QUESTION, 2);
        String query = autoLoginTableCreator.endQuery();
        AMLog.d(query);
        return query;
    }

    /**
     * Builds tblUserDetails. It mixes list-like fields such as allowedModules and
     * bilingualModules, all given code 2, with size and id fields given code 1. Three of the
     * *_SIZE columns sit next to the list columns whose names they echo, but the schema does not
     * link their values.
     */
    private String createTableUserDetail() {
        TableSchemaCreator userDetailTableCreator = new TableSchemaCreator(TblUserDetails.TABLE_NAME);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_PRIMARY_ID, 0);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_COMPANY_USER_ID, 1);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_COMPANY_ID, 1);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_TPOD_ID, 1);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_TPOD_TYPE, 2);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_FULL_NAME, 2);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_USERNAME, 2);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_EMAIL_ID, 2);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_TEST_EXPIRY_DURATION, 1);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_HRS_TO_LIVE, 1);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_ALLOWED_MODULES, 2);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_POOL_DATA, 2);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_IS_B2C, 2);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_SHOW_MODULE_OPTIONS, 2);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_SHOW_GRADES, 2);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_BILINGUAL_MODULES, 2);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_MULTILINGUAL_MODULES, 2);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_MODULE_PROPERTY_OVERRIDES, 2);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_QUESTION_LEVEL_MODULES, 2);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_AMCAT_ID, 2);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_COUNTRY_ID, 1);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_MULTILINGUAL_SIZE, 1);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_MODULE_PROPERTY_OVERRIDES_SIZE, 1);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_QUESTION_LEVEL_SIZE, 1);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_IS_MODULE_BREAK_TIME, 1);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_INTERFACELANGUAGE, 2);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_MODULE_DELIVERY_CRITERIA, 2);
        // isResumable gets code 1 while canStartNewTest on the next line gets code 2, so these two
        // flags are stored with different codes even though they sit side by side.
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_IS_RESUMABLE, 1);
        userDetailTableCreator.addColumns(TblUserDetails.COLUMN_CAN_START_NEW_TEST, 2);
        String query = userDetailTableCreator.endQuery();
        AMLog.d(query);
        return query;
    }

    /**
     * Builds tblSvarDetails with an _id key, thirteen plain fields and five link columns. moduleId
     * uses code 1 while tpodId and svarId use code 2.
     */
    private String createTableSvarDetails() {
        TableSchemaCreator svarDetailTableCreator = new TableSchemaCreator(TblSvarDetails.TABLE_NAME);
        svarDetailTableCreator.addColumns(TblSvarDetails.COLUMN_PRIMARY_ID, 0);
        svarDetailTableCreator.addColumns(TblSvarDetails.COLUMN_FIRST_NAME, 2);
        svarDetailTableCreator.addColumns(TblSvarDetails.COLUMN_LAST_NAME, 2);
        svarDetailTableCreator.addColumns(TblSvarDetails.COLUMN_EMAIL_ID, 2);
        svarDetailTableCreator.addColumns(TblSvarDetails.COLUMN_AMCAT_ID, 2);
        svarDetailTableCreator.addColumns(TblSvarDetails.COLUMN_TPOD_ID, 2);
        svarDetailTableCreator.addColumns(TblSvarDetails.COLUMN_ZIP_URL, 2);
        svarDetailTableCreator.addColumns(TblSvarDetails.COLUMN_HEADPHONE_CLARITY_FILE_IDENTIFIER, 2);
        svarDetailTableCreator.addColumns(TblSvarDetails.COLUMN_MIDDLE_NAME, 2);
        svarDetailTableCreator.addColumns(TblSvarDetails.COLUMN_MODULE_ID, 1);
        svarDetailTableCreator.addColumns(TblSvarDetails.COLUMN_SVAR_ID, 2);
        svarDetailTableCreator.addColumns(TblSvarDetails.COLUMN_SVAR_TEST_STATUS, 2);
        svarDetailTableCreator.addColumns(TblSvarDetails.COLUMN_HAS_REGISTRATION_FORM, 1);
        svarDetailTableCreator.addColumns(TblSvarDetails.COLUMN_REGISTRATION_FORM_JSON_FIELDS, 2);
        // One foreign key points at the module info table's _id. The next four all point at the
        // instructions table's _id, so a single svar row can reference up to four different
        // instruction rows: headphone, mic, mic failed and illustrations.
        svarDetailTableCreator.addIntegerForeignKey(TblSvarDetails.COLUMN_FOREIGN_MODULE_INFO, TblModuleInfo.TABLE_NAME, TblModuleInfo.COLUMN_PRIMARY_ID);
        svarDetailTableCreator.addIntegerForeignKey(TblSvarDetails.COLUMN_FOREIGN_HEADPHONE_INSTRUCTIONS, TblInstruction.TABLE_NAME, TblInstruction.COLUMN_PRIMARY_ID);
        svarDetailTableCreator.addIntegerForeignKey(TblSvarDetails.COLUMN_FOREIGN_MIC_INSTRUCTIONS, TblInstruction.TABLE_NAME, TblInstruction.COLUMN_PRIMARY_ID);
        svarDetailTableCreator.addIntegerForeignKey(TblSvarDetails.COLUMN_FOREIGN_ILLUSTRATIONS, TblInstruction.TABLE_NAME, TblInstruction.COLUMN_PRIMARY_ID);
        svarDetailTableCreator.addIntegerForeignKey(TblSvarDetails.COLUMN_FOREIGN_MIC_INSTRUCTION_FAILED, TblInstruction.TABLE_NAME, TblInstruction.COLUMN_PRIMARY_ID);
        String query = svarDetailTableCreator.endQuery();
        AMLog.d("SvarDetailTABLE : " + query);
        return query;
    }

    /**
     * Builds tblProctoringDetail. The interval, count and video fields get code 1. Password, IP
     * and print-screen flag fields get code 2, but isAllowScreenSharing gets code 1, so flags in
     * this table are not all stored alike.
     */
    private String createTableProctoringDetail() {
        TableSchemaCreator proctoringTableCreator = new TableSchemaCreator(TblProctoringDetail.TABLE_NAME);
        proctoringTableCreator.addColumns(TblProctoringDetail.COLUMN_PRIMARY_ID, 0);
        proctoringTableCreator.addColumns(TblProctoringDetail.COLUMN_PHOTO_FEATURE, 1);
        proctoringTableCreator.addColumns(TblProctoringDetail.COLUMN_PHOTO_INTERVAL_MIN_TIME, 1);
        proctoringTableCreator.addColumns(TblProctoringDetail.COLUMN_PHOTO_INTERVAL_MAX_TIME, 1);
        proctoringTableCreator.addColumns(TblProctoringDetail.COLUMN_PASSWORD_REQUIRED, 2);
        proctoringTableCreator.addColumns(TblProctoringDetail.COLUMN_PASSWORD, 2);
        proctoringTableCreator.addColumns(TblProctoringDetail.COLUMN_IS_ACTIVE_PASSWORD, 2);
        proctoringTableCreator.addColumns(TblProctoringDetail.COLUMN_CARD_IMAGE, 2);
        proctoringTableCreator.addColumns(TblProctoringDetail.COLUMN_IP_TRACKING, 2);
        proctoringTableCreator.addColumns(TblProctoringDetail.COLUMN_IP_BINDING, 2);
        proctoringTableCreator.addColumns(TblProctoringDetail.COLUMN_IP_ADDRESS, 2);
        proctoringTableCreator.addColumns(TblProctoringDetail.COLUMN_IS_OFF_FOCUS, 2);
        proctoringTableCreator.addColumns(TblProctoringDetail.COLUMN_OFF_FOCUS_COUNT, 1);
        proctoringTableCreator.addColumns(TblProctoringDetail.COLUMN_PRINT_SCREEN_FLAG, 2);
        proctoringTableCreator.addColumns(TblProctoringDetail.COLUMN_PRINT_SCREEN_TOTAL_COUNT, 1);
        proctoringTableCreator.addColumns(TblProctoringDetail.COLUMN_IS_ALLOW_SCREEN_SHARING, 1);
        // The video constants' stored names begin with capture, for example
        // captureIntervalMaxTime, rather than video. Queries have to go through the constants, not
        // the Java names.
        proctoringTableCreator.addColumns(TblProctoringDetail.COLUMN_VIDEO_FEATURE_INTERVAL_MAX_TIME, 1);
        proctoringTableCreator.addColumns(TblProctoringDetail.COLUMN_VIDEO_FEATURE_INTERVAL_MIN_TIME, 1);
        proctoringTableCreator.addColumns(TblProctoringDetail.COLUMN_VIDEO_CAPTURE_TIME, 1);
        proctoringTableCreator.addColumns(TblProctoringDetail.COLUMN_VIDEO_CAPTURE_FEATURE, 1);
        String query = proctoringTableCreator.endQuery();
        AMLog.d("query: " + query);
        return query;
    }

    /**
     * Builds tblConfigEntities. Every field other than _id gets code 2, including the show and is
     * flags such as showAmcatLogo and isAIScoreEnabled, so they are stored the same way as the
     * text and URL fields.
     */
    private String createTableConfigEntities() {
        TableSchemaCreator configTableCreator = new TableSchemaCreator(TblConfigEntity.TABLE_NAME);
        configTableCreator.addColumns(TblConfigEntity.COLUMN_PRIMARY_ID, 0);
        configTableCreator.addColumns(TblConfigEntity.COLUMN_ENABLE_COMPATIBILITY_CHECK, 2);
        configTableCreator.addColumns(TblConfigEntity.COLUMN_AMCAT_BRANDING_FLAG, 2);
        configTableCreator.addColumns(TblConfigEntity.COLUMN_SHOW_AMCAT_LOGO, 2);
        configTableCreator.addColumns(TblConfigEntity.COLUMN_SHOW_MODULE_LEVEL_LOCALE_SECTION, 2);
        configTableCreator.addColumns(TblConfigEntity.COLUMN_SHOW_QUESTION_LEVEL_LOCALE_SECTION, 2);
        configTableCreator.addColumns(TblConfigEntity.COLUMN_SHOW_COMPANY_LOGO, 2);
        configTableCreator.addColumns(TblConfigEntity.COLUMN_AMCAT_LOGO_URL, 2);
        configTableCreator.addColumns(TblConfigEntity.COLUMN_COMPANY_LOGO_URL, 2);
        configTableCreator.addColumns(TblConfigEntity.COLUMN_DISCLAIMER_TEXT, 2);
        configTableCreator.addColumns(TblConfigEntity.COLUMN_TEST_INSTRUCTION_TEXT, 2);
        configTableCreator.addColumns(TblConfigEntity.COLUMN_SHOW_TEST_INSTRUCTION, 2);
        configTableCreator.addColumns(TblConfigEntity.COLUMN_TEST_END_MESSAGE, 2);
        configTableCreator.addColumns(TblConfigEntity.COLUMN_SHOW_JOIN_MYAMCAT_OPTION, 2);
        configTableCreator.addColumns(TblConfigEntity.COLUMN_SHOW_INSTRUCTION_TIMER, 2);
        configTableCreator.addColumns(TblConfigEntity.COLUMN_SHOW_DATA_PROTECTION_NOTICE, 2);
        configTableCreator.addColumns(TblConfigEntity.COLUMN_DATA_PROTECTION_NOTICE_TEXT, 2);
        configTableCreator.addColumns(TblConfigEntity.COLUMN_AI_SCORE_ENABLED, 2);
        configTableCreator.addColumns(TblConfigEntity.COLUMN_SHOULD_ASK_FOR_AI_SCORE_CONSENT, 2);
        configTableCreator.addColumns(TblConfigEntity.COLUMN_AI_SCORE_CONSENT_TEXT, 2);
        String query = configTableCreator.endQuery();
        AMLog.d("ConfigTABLE : " + query);
        return query;
    }

    /**
     * Builds tblAuthDetails. Every field beyond _id gets code 2, including createdOn, expiresOn
     * and isActive, so any date comparison on them depends on how the writer formats those values.
     */
    private String createTableAuthDetails() {
        TableSchemaCreator authTableCreator = new TableSchemaCreator(TblAuthDetail.TABLE_NAME);
        authTableCreator.addColumns(TblAuthDetail.COLUMN_PRIMARY_ID, 0);
        authTableCreator.addColumns(TblAuthDetail.COLUMN_USER_NAME, 2);
        authTableCreator.addColumns(TblAuthDetail.COLUMN_API_TOKEN, 2);
        authTableCreator.addColumns(TblAuthDetail.COLUMN_API_SECRET_KEY, 2);
        authTableCreator.addColumns(TblAuthDetail.COLUMN_USER_TYPE, 2);
        authTableCreator.addColumns(TblAuthDetail.COLUMN_CREATED_ON, 2);
        authTableCreator.addColumns(TblAuthDetail.COLUMN_EXPIRES_ON, 2);
        authTableCreator.addColumns(TblAuthDetail.COLUMN_IS_ACTIVE, 2);
        String query = authTableCreator.endQuery();
        AMLog.d("Auth Table : " + query);
        return query;
    }

    /**
     * Builds tblModuleInfo, which is the target of tblSvarDetails' moduleInfo foreign key.
     * COLUMN_MODULE_ID gets code 2 here but code 1 in tblSvarDetails and tblAmcatTestResumeStatus.
     * A join on module id across those tables compares values written under different codes.
     */
    private String createTableModuleInfoAmcatTest() {
        TableSchemaCreator moduleInfoTableCreator = new TableSchemaCreator(TblModuleInfo.TABLE_NAME);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_PRIMARY_ID, 0);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_MODULE_NAME, 2);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_MODULE_ID, 2);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_SHORT_DESCRIPTION, 2);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_DESCRIPTION, 2);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_QUESTION_COUNT, 1);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_HAS_DIRECTION, 1);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_TOTAL_TIME, 1);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_MIN_QUESTIOS_TO_ATTEMPT, 1);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_IS_ADAPTIVE, 1);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_IS_BILINGUAL, 1);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_IS_MULTILINGUAL, 1);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_HAS_BIDIRECTIONAL_FLOW, 1);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_DIRECTIONS, 2);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_TEXT_END_OF_SCREEN, 2);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_TIME_END_OF_SCREEN, 2);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_IS_SVARTYPE, 1);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_MODULE_CLASS, 1);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_IS_PRELOADABLE, 1);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_HAS_TIMER, 1);
        // preloadQuestionIndex and the isPreloadIndexUpdate flag further down get code 1.
        // PreloadQuestion's QuestionIndex column gets code 2.
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_PRELOAD_QUESTION_INDEX, 1);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_NUMBER_DATA_QUES, 1);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_MODULE_STATUS, 1);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_IS_CHECKED, 1);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_HAS_DEMO_PAGE, 1);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_DEFAULT_LANGUAGE, 2);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_ALLOWED_LANGUAGE, 2);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_HAS_MODULE_LANGUAGES, 1);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_POSTION_IN_TEST, 1);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_IS_PRELOAD_INDEX_UPDATE, 1);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_AUTOMATA_PROG_LANG, 2);
        moduleInfoTableCreator.addColumns(TblModuleInfo.COLUMN_CLIENT_EXTRA_PROPERTIES, 2);
        String query = moduleInfoTableCreator.endQuery();
        AMLog.d("ModuleInfo: " + query);
        return query;
    }

    /**
     * Builds tblInstruction, whose _id values are what the four instruction link columns in
     * tblSvarDetails hold. Header, subtitle, body title and instructions text all get code 2.
     */
    private String createTableInstructions() {
        TableSchemaCreator instructionTableCreator = new TableSchemaCreator(TblInstruction.TABLE_NAME);
        instructionTableCreator.addColumns(TblInstruction.COLUMN_PRIMARY_ID, 0);
        instructionTableCreator.addColumns(TblInstruction.COLUMN_HEADER_TITLE, 2);
        instructionTableCreator.addColumns(TblInstruction.COLUMN_HEADER_SUB_TITLE, 2);
        instructionTableCreator.addColumns(TblInstruction.COLUMN_BODY_TITLE, 2);
        instructionTableCreator.addColumns(TblInstruction.COLUMN_INSTRUCTIONS, 2);
        String query = instructionTableCreator.endQuery();
        AMLog.d("Table Instruction: " + query);
        return query;
    }

    /**
     * Builds the logging table, which holds a log entry, the amcat id it belongs to and an upload
     * status given code 1.
     */
    private String createTableLogging() {
        TableSchemaCreator loggingTableCreator = new TableSchemaCreator(TblLoggingEvents.TABLE_NAME_LOGGING_EVENTS);
        // Code 0 here goes to a column named id, not _id, because TblLoggingEvents hides the
        // inherited COLUMN_PRIMARY_ID with its own value.
        loggingTableCreator.addColumns(TblLoggingEvents.COLUMN_PRIMARY_ID, 0);
        loggingTableCreator.addColumns(TblLoggingEvents.COLUMN_LOG, 2);
        loggingTableCreator.addColumns(TblLoggingEvents.COLUMN_AMCAT_ID, 2);
        loggingTableCreator.addColumns(TblLoggingEvents.COLUMN_UPLOAD_STATUS, 1);
        String query = loggingTableCreator.endQuery();
        AMLog.d("Table Instruction: " + query);
        return query;
    }

    /**
     * Builds personalityTable. It has room for up to five options (A to E) and five statements (A
     * to E), plus the numOptions and numStatements counts, which get code 1. The option and
     * statement texts, the selected answer and the answer status get code 2.
     */
    private String createTablePersonality() {
        TableSchemaCreator personalityTableCreator = new TableSchemaCreator(TblPersonalityModule.TABLE_NAME_PERSONALITY_MODULE);
        personalityTableCreator.addColumns(TblPersonalityModule.COLUMN_PRIMARY_ID, 0);
        personalityTableCreator.addColumns(TblPersonalityModule.QUESTION_NUMBER, 1);
        personalityTableCreator.addColumns(TblPersonalityModule.NUM_OPTIONS, 1);
        personalityTableCreator.addColumns(TblPersonalityModule.OPTIONA, 2);
        personalityTableCreator.addColumns(TblPersonalityModule.OPTIONB, 2);
        personalityTableCreator.addColumns(TblPersonalityModule.OPTIONC, 2);
        personalityTableCreator.addColumns(TblPersonalityModule.OPTIOND, 2);
        personalityTableCreator.addColumns(TblPersonalityModule.OPTIONE, 2);
        personalityTableCreator.addColumns(TblPersonalityModule.S_ID, 1);
        personalityTableCreator.addColumns(TblPersonalityModule.QUESTION_ID, 1);
        personalityTableCreator.addColumns(TblPersonalityModule.SUB_CATEGORY_ID, 1);
        personalityTableCreator.addColumns(TblPersonalityModule.QUESTION_CODE, 2);
        personalityTableCreator.addColumns(TblPersonalityModule.QUESTION_STATEMENT, 2);
        personalityTableCreator.addColumns(TblPersonalityModule.QUESTION_TYPE, 1);
        personalityTableCreator.addColumns(TblPersonalityModule.DIRECTIONS, 2);
        personalityTableCreator.addColumns(TblPersonalityModule.MODIFY_DATE, 2);
        personalityTableCreator.addColumns(TblPersonalityModule.SUB_CATEGORY_NAME, 2);
        personalityTableCreator.addColumns(TblPersonalityModule.CATEGORY_NAME, 2);
        personalityTableCreator.addColumns(TblPersonalityModule.LANGUAGE_ID, 1);
        personalityTableCreator.addColumns(TblPersonalityModule.NUM_STATEMENTS, 1);
        personalityTableCreator.addColumns(TblPersonalityModule.STATEMENT_A, 2);
        personalityTableCreator.addColumns(TblPersonalityModule.STATEMENT_B, 2);
        personalityTableCreator.addColumns(TblPersonalityModule.STATEMENT_C, 2);
        personalityTableCreator.addColumns(TblPersonalityModule.STATEMENT_D, 2);
        personalityTableCreator.addColumns(TblPersonalityModule.STATEMENT_E, 2);
        personalityTableCreator.addColumns(TblPersonalityModule.SELETED_ANSWER, 2);
        personalityTableCreator.addColumns(TblPersonalityModule.ANSWER_STATUS, 2);
        personalityTableCreator.addColumns(TblPersonalityModule.TOTAL_COUNT, 1);
        personalityTableCreator.addColumns(TblPersonalityModule.LANG_CODE, 2);
        String query = personalityTableCreator.endQuery();
        AMLog.d("Table Instruction: " + query);
        return query;
    }

    /**
     * Builds tblAmcatTestResumeStatus. The module id, module status, test status and time left all
     * get code 1. questionStates, the only code 2 field, holds the per-question state as a single
     * value.
     */
    private String createTblAmcatTestResumeStatus() {
        TableSchemaCreator resumeStatusTableCreator = new TableSchemaCreator(TblAmcatTestResumeStatus.TABLE_NAME);
        resumeStatusTableCreator.addColumns(TblAmcatTestResumeStatus.COLUMN_PRIMARY_ID, 0);
        resumeStatusTableCreator.addColumns(TblAmcatTestResumeStatus.COLUMN_MODULE_ID, 1);
        resumeStatusTableCreator.addColumns(TblAmcatTestResumeStatus.COLUMN_MODULE_STATUS, 1);
        resumeStatusTableCreator.addColumns(TblAmcatTestResumeStatus.COLUMN_TEST_STATUS, 1);
        resumeStatusTableCreator.addColumns(TblAmcatTestResumeStatus.COLUMN_MODULE_TIME_LEFT, 1);
        resumeStatusTableCreator.addColumns(TblAmcatTestResumeStatus.COLUMN_QUESTION_STATES, 2);
        String query = resumeStatusTableCreator.endQuery();
        AMLog.d("Table TblAmcatTestResumeStatus: " + query);
        return query;
    }

    /**
     * Builds tblAmcatAnswer. Every field beyond _id gets code 2, including timeTaken and
     * moduleTimeLeft, which get code 1 in TblAnswerUpload and TblAmcatTestResumeStatus.
     */
    private String createTblAmcatAnswer() {
        TableSchemaCreator amcatAnswerTableCreator = new TableSchemaCreator(TblAmcatAnswer.TABLE_NAME);
        amcatAnswerTableCreator.addColumns(TblAmcatAnswer.COLUMN_PRIMARY_ID, 0);
        amcatAnswerTableCreator.addColumns(TblAmcatAnswer.COLUMN_SID, 2);
        amcatAnswerTableCreator.addColumns(TblAmcatAnswer.COLUMN_TIME_TAKEN, 2);
        amcatAnswerTableCreator.addColumns(TblAmcatAnswer.COLUMN_SUBMIT_TIME, 2);
        amcatAnswerTableCreator.addColumns(TblAmcatAnswer.COLUMN_ANSWER_RESPONSE, 2);
        amcatAnswerTableCreator.addColumns(TblAmcatAnswer.COLUMN_QUESTION_TYPE, 2);
        amcatAnswerTableCreator.addColumns(TblAmcatAnswer.COLUMN_MODULE_TIME_LEFT, 2);
        String query = amcatAnswerTableCreator.endQuery();
        AMLog.d("Table TblAmcatAnswer: " + query);
        return query;
    }

    /**
     * Builds tblCandidateDetails. candidateId and the name and email fields get code 2, and only
     * orderId gets code 1.
     */
    private String createTblCandidateDetails() {
        TableSchemaCreator candidateTableCreator = new TableSchemaCreator(TblCandidateDetails.TABLE_NAME);
        candidateTableCreator.addColumns(TblCandidateDetails.COLUMN_PRIMARY_ID, 0);
        candidateTableCreator.addColumns(TblCandidateDetails.COLUMN_CANDIDATE_ID, 2);
        candidateTableCreator.addColumns(TblCandidateDetails.COLUMN_EMAIL_ID, 2);
        candidateTableCreator.addColumns(TblCandidateDetails.COLUMN_FIRST_NAME, 2);
        candidateTableCreator.addColumns(TblCandidateDetails.COLUMN_MIDDLE_NAME, 2);
        candidateTableCreator.addColumns(TblCandidateDetails.COLUMN_LAST_NAME, 2);
        candidateTableCreator.addColumns(TblCandidateDetails.COLUMN_ORDER_ID, 1);
        String query = candidateTableCreator.endQuery();
        AMLog.d("Table TblCandidateDetails: " + query);
        return query;
    }

    /**
     * Builds sjtQuestionDetailTable without a COLUMN_PRIMARY_ID column, so rows rely on the
     * implicit rowid. The codes differ from the similarly named personality columns: lang_code and
     * questionCode get code 1 here, while questionNumber and subCategoryId get code 2.
     */
    private String createTblSJTQuesDetail() {
        TableSchemaCreator sjtQuestionTableCreator = new TableSchemaCreator(TblSJTModule.TABLE_NAME_SJT_MODULE);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_SUB_CATEGORY_NAME, 2);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_CATEGORY_NAME, 2);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_LANGUAGE_ID, 1);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_LANG_CODE, 1);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_MODIFY_DATE, 2);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_STATEMENT_A, 2);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_STATEMENT_B, 2);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_STATEMENT_C, 2);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_STATEMENT_D, 2);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_STATEMENT_E, 2);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_NUM_OPTIONS, 1);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_DIRECTIONS, 2);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_NUM_STATEMENTS, 1);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_TOTAL_COUNT, 1);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_QUESTION_TYPE, 1);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_QUESTION_CODE, 1);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_QUESTION_ID, 1);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_QUESTION_NUMBER, 2);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_QUESTION_STATEMENT, 2);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_SUB_CATEGORY_ID, 2);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_BACKGROUND_ID, 1);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_S_ID, 1);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_QUESTION_STATUS, 1);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_DOWNLOAD_STATUS, 1);
        sjtQuestionTableCreator.addColumns(TblSJTModule.COLUMN_BASE_PATH_URL, 2);
        String query = sjtQuestionTableCreator.endQuery();
        AMLog.d("TblChatSop schema : " + query);
        return query;
    }

    /**
     * Builds sjtTableCharacter, again without _id. It stores each character's appearance ids (code
     * 1) next to their text labels (code 2), plus position, narrator flag and the question id it
     * belongs to.
     */
    private String createTblSJTCharacter() {
        TableSchemaCreator sjtCharacterTableCreator = new TableSchemaCreator(TblSJTCharacter.TABLE_NAME_SJT_CHARACTER);
        sjtCharacterTableCreator.addColumns(TblSJTCharacter.COLUMN_ACCENT_ID, 2);
        sjtCharacterTableCreator.addColumns(TblSJTCharacter.COLUMN_ACTION, 2);
        sjtCharacterTableCreator.addColumns(TblSJTCharacter.COLUMN_ACTION_ID, 1);
        sjtCharacterTableCreator.addColumns(TblSJTCharacter.COLUMN_ATTIRE, 2);
        sjtCharacterTableCreator.addColumns(TblSJTCharacter.COLUMN_ATTIRE_ID, 1);
        sjtCharacterTableCreator.addColumns(TblSJTCharacter.COLUMN_DB_CHARACTER_ID, 1);
        sjtCharacterTableCreator.addColumns(TblSJTCharacter.COLUMN_FACE_EXPRESSION_ID, 1);
        sjtCharacterTableCreator.addColumns(TblSJTCharacter.COLUMN_FACE_ORIENTATION_ID, 1);
        sjtCharacterTableCreator.addColumns(TblSJTCharacter.COLUMN_FACE_ORIENTATION, 2);
        sjtCharacterTableCreator.addColumns(TblSJTCharacter.COLUMN_FACE_EXPRESSION, 2);
        sjtCharacterTableCreator.addColumns(TblSJTCharacter.COLUMN_GENDER_ID, 1);
        sjtCharacterTableCreator.addColumns(TblSJTCharacter.COLUMN_POSX, 2);
        sjtCharacterTableCreator.addColumns(TblSJTCharacter.COLUMN_POSY, 2);
        sjtCharacterTableCreator.addColumns(TblSJTCharacter.COLUMN_RACE_ID, 1);
        sjtCharacterTableCreator.addColumns(TblSJTCharacter.COLUMN_IS_NARRATOR, 2);
        sjtCharacterTableCreator.addColumns(TblSJTCharacter.COLUMN_QUESTION_ID, 1);
        String query = sjtCharacterTableCreator.endQuery();
        AMLog.d("TblChatSop schema : " + query);
        return query;
    }

    /**
     * Builds sjtTableScene with the same character fields as sjtTableCharacter, plus
     * localCharacter (code 1) and dialog (code 2), so each scene row carries a full character
     * description and the line spoken.
     */
    private String createTblSJTScene() {
        TableSchemaCreator sjtSceneTableCreator = new TableSchemaCreator(TblSJTScenes.TABLE_SJT_SCENE);
        sjtSceneTableCreator.addColumns(TblSJTScenes.COLUMN_ACCENT_ID, 2);
        sjtSceneTableCreator.addColumns(TblSJTScenes.COLUMN_ACTION, 2);
        sjtSceneTableCreator.addColumns(TblSJTScenes.COLUMN_ACTION_ID, 1);
        sjtSceneTableCreator.addColumns(TblSJTScenes.COLUMN_ATTIRE, 2);
        sjtSceneTableCreator.addColumns(TblSJTScenes.COLUMN_ATTIRE_ID, 1);
        sjtSceneTableCreator.addColumns(TblSJTScenes.COLUMN_DB_CHARACTER_ID, 1);
        sjtSceneTableCreator.addColumns(TblSJTScenes.COLUMN_FACE_EXPRESSION_ID, 1);
        sjtSceneTableCreator.addColumns(TblSJTScenes.COLUMN_FACE_ORIENTATION_ID, 1);
        sjtSceneTableCreator.addColumns(TblSJTScenes.COLUMN_FACE_ORIENTATION, 2);
        sjtSceneTableCreator.addColumns(TblSJTScenes.COLUMN_FACE_EXPRESSION, 2);
        sjtSceneTableCreator.addColumns(TblSJTScenes.COLUMN_GENDER_ID, 1);
        sjtSceneTableCreator.addColumns(TblSJTScenes.COLUMN_POSX, 2);
        sjtSceneTableCreator.addColumns(TblSJTScenes.COLUMN_POSY, 2);
        sjtSceneTableCreator.addColumns(TblSJTScenes.COLUMN_RACE_ID, 1);
        sjtSceneTableCreator.addColumns(TblSJTScenes.COLUMN_QUESTION_ID, 1);
        sjtSceneTableCreator.addColumns(TblSJTScenes.COLUMN_LOCAL_CHARACTER, 1);
        sjtSceneTableCreator.addColumns(TblSJTScenes.COLUMN_DIALOG, 2);
        sjtSceneTableCreator.addColumns(TblSJTScenes.COLUMN_IS_NARRATOR, 2);
        String query = sjtSceneTableCreator.endQuery();
        AMLog.d("TblChatSop schema : " + query);
        return query;
    }

    /**
     * Builds sjtTableURL without _id. Every column added gets code 2, including the download
     * status and question id, which other SJT tables store with code 1.
     */
    private String createTblSJTDownloadUrls() {
        TableSchemaCreator sjtUrlTableCreator = new TableSchemaCreator(TblSJTDownloadURL.TABLE_NAME_SJT_URL);
        sjtUrlTableCreator.addColumns(TblSJTDownloadURL.TABLE_NAME_SJT_URL, 2);
        sjtUrlTableCreator.addColumns(TblSJTDownloadURL.COLUMN_DOWNLOAD_STATUS, 2);
        sjtUrlTableCreator.addColumns(TblSJTDownloadURL.COLUMN_QUESTION_ID, 2);
        sjtUrlTableCreator.addColumns(TblSJTDownloadURL.COLUMN_URL, 2);
        String query = sjtUrlTableCreator.endQuery();
        AMLog.d("TblChatSop schema : " + query);
        return query;
    }

    /**
     * Builds tblChatSop as one serialized JSON column plus a record status with code 1. Only the
     * status can be filtered by SQL. The two chat tables below repeat this exact shape.
     */
    private String createTblChatSop() {
        TableSchemaCreator chatSopTableCreator = new TableSchemaCreator(TblChatSop.TABLE_NAME);
        chatSopTableCreator.addColumns(TblChatSop.COLUMN_SOP_JSON, 2);
        chatSopTableCreator.addColumns(TblChatSop.COLUMN_SOP_RECORD_STATUS, 1);
        String query = chatSopTableCreator.endQuery();
        AMLog.d("TblChatSop schema : " + query);
        return query;
    }

    /**
     * Same JSON-plus-status shape as the SOP table, for the MIS payload.
     */
    private String createTblChatMis() {
        TableSchemaCreator chatMisTableCreator = new TableSchemaCreator(TblChatMis.TABLE_NAME);
        chatMisTableCreator.addColumns(TblChatMis.COLUMN_MIS_JSON, 2);
        chatMisTableCreator.addColumns(TblChatMis.COLUMN_MIS_RECORD_STATUS, 1);
        String query = chatMisTableCreator.endQuery();
        AMLog.d("TblChatMis schema : " + query);
        return query;
    }

    /**
     * Same JSON-plus-status shape again, for chat instructions. The table name ends in
     * Instructions while the interface is TblChatInstruction.
     */
    private String createTblChatInstruction() {
        TableSchemaCreator chatInstructionTableCreator = new TableSchemaCreator(TblChatInstruction.TABLE_NAME);
        chatInstructionTableCreator.addColumns(TblChatInstruction.COLUMN_INSTRUCTION_JSON, 2);
        chatInstructionTableCreator.addColumns(TblChatInstruction.COLUMN_INSTRUCTION_RECORD_STATUS, 1);
        String query = chatInstructionTableCreator.endQuery();
        AMLog.d("TblChatInstruction schema : " + query);
        return query;
    }

    /**
     * Builds MCQ_QUESTION without an _id column.
     */
    private String createTblMcqQuestion() {
        TableSchemaCreator mcqQuestionTableCreator = new TableSchemaCreator(TblMcqQuestion.TABLE_NAME);
        mcqQuestionTableCreator.addColumns(TblMcqQuestion.COLUMN_MODULE_ID, 2);
        // The question sid is the one non-_id column in this file given code 0, which in the other
        // tables is passed only to the key column.
        mcqQuestionTableCreator.addColumns(TblMcqQuestion.COLUMN_QUESTION_SID, 0);
        mcqQuestionTableCreator.addColumns(TblMcqQuestion.COLUMN_QUESTION_INDEX, 2);
        // The question content is the only column in the file given code 3, so whatever
        // TableSchemaCreator emits for that code appears only here.
        mcqQuestionTableCreator.addColumns(TblMcqQuestion.COLUMN_QUESTION_BLOB, 3);
        mcqQuestionTableCreator.addColumns(TblMcqQuestion.COLUMN_DOWNLOAD_STATUS, 1);
        String query = mcqQuestionTableCreator.endQuery();
        AMLog.d("TblMcqQuestion schema : " + query);
        return query;
    }

    /**
     * Builds AnswerUpload without an _id column. Along with the answer data it tracks upload
     * status, retry count and a JSON copy of the answer object.
     */
    private String createTblAnswerUpload() {
        TableSchemaCreator answerUploadTableCreator = new TableSchemaCreator(TblAnswerUpload.TABLE_NAME);
        answerUploadTableCreator.addColumns(TblAnswerUpload.COLUMN_ANSWER_PID, 1);
        answerUploadTableCreator.addColumns(TblAnswerUpload.COLUMN_ANSWER_SID, 1);
        answerUploadTableCreator.addColumns(TblAnswerUpload.COLUMN_ANSWER_TIME_TAKEN, 1);
        answerUploadTableCreator.addColumns(TblAnswerUpload.COLUMN_ANSWER_SUBMIT_TIME, 2);
        answerUploadTableCreator.addColumns(TblAnswerUpload.COLUMN_ANSWER_RESPONSE, 2);
        answerUploadTableCreator.addColumns(TblAnswerUpload.COLUMN_ANSWER_MODULE_ID, 2);
        answerUploadTableCreator.addColumns(TblAnswerUpload.COLUMN_QUESTION_TYPE, 1);
        answerUploadTableCreator.addColumns(TblAnswerUpload.COLUMN_NEXT_LANG_ID, 1);
        answerUploadTableCreator.addColumns(TblAnswerUpload.COLUMN_PREV_LANG_ID, 1);
        answerUploadTableCreator.addColumns(TblAnswerUpload.COLUMN_MODULE_TIME_LEFT, 1);
        answerUploadTableCreator.addColumns(TblAnswerUpload.COLUMN_ANSWER_PROOF_IMAGE_PATH, 2);
        answerUploadTableCreator.addColumns(TblAnswerUpload.COLUMN_UPLOAD_STATUS, 1);
        answerUploadTableCreator.addColumns(TblAnswerUpload.COLUMN_ANSWER_NO, 1);
        answerUploadTableCreator.addColumns(TblAnswerUpload.COLUMN_UPLOAD_RETRY_COUNT, 1);
        answerUploadTableCreator.addColumns(TblAnswerUpload.COLUMN_ANSWER_CLASS_JSON, 2);
        // UNIQUE on COLUMN_ANSWER_SID means at most one row per question sid. A second insert for
        // the same sid violates the constraint, and the outcome (failure, replacement or skip) is
        // chosen by the conflict algorithm the writing code uses.
        answerUploadTableCreator.addUniqueConstraint(TblAnswerUpload.COLUMN_ANSWER_SID);
        String query = answerUploadTableCreator.endQuery();
        AMLog.d("TblAnswerUpload schema : " + query);
        return query;
    }

    /**
     * Builds AMCAT_SCORE as three columns with code 2 (module name, score and percentile) and no
     * _id. Nothing in the schema keeps one row per module.
     */
    private String createAmcatScoreTable() {
        TableSchemaCreator amcatScoreTableCreator = new TableSchemaCreator(TblAmcatScore.TABLE_NAME);
        amcatScoreTableCreator.addColumns(TblAmcatScore.COLUMN_MODULE_NAME, 2);
        amcatScoreTableCreator.addColumns(TblAmcatScore.COLUMN_MODULE_SCORE, 2);
        amcatScoreTableCreator.addColumns(TblAmcatScore.COLUMN_MODULE_PERCENTILE, 2);
        String query = amcatScoreTableCreator.endQuery();
        AMLog.d("TblAmcatScore schema : " + query);
        return query;
    }

    /*
     * this schema is for the database table
     * which can used as identifier
     * like table name, column name as constants
     * here*/
    public interface tblAudioFiles {
        //name of the table
        String TABLE_NAME_AUDIO = "audioFiles";
        // column id is the unique number assign to the url of the audio file
        String COLUMN_ID = "id";
        //column link from the file is downloaded
        String COLUMN_FILE_URL = "url";
        //Name of the file
        String COLUMN_FILE_NAME = "fileName";
        //local path of the file
        String COLUMN_FILE_PATH = "filePath";
        //download status of the file
        String COLUMN_STATUS = "status";
        //which module or section the file is used
        String COLUMN_USAGE = "usage";
        //number of failed download attempts
        String COLUMN_FAILED_COUNT = "failedCount";
        //id of the download of this file
        String COLUMN_DOWNLOAD_ID = "downloadId";
    }


    /*
     * constants for  auto proc table*/
    public interface AutoProcConsants {
        /**
         * Names used by the fixed CREATE_TABLE_AUTO_PROC string. Unlike the Tbl* interfaces, this
         * one does not extend BaseTableColumns: its key column is the literal id, the same as
         * tblAudioFiles.
         */
        String TABLE_NAME_AUTOPROC = "autoProc";
        String COLUMN_ID = "id";
        //storing the autoProc JSON as string in the database
        String COLUMN_AUTO_PROC_JSON_OBJECT = "jsonAutoProc";
        /**
         * status is declared INTEGER and type TEXT in the create string, even though both
         * constants are plain strings here.
         */
        String COLUMN_STATUS = "status";
        String COLUMN_TYPE = "type";

    }

    /**
     * Shared parent of the Tbl* interfaces. Interface fields are implicitly public static final,
     * so every interface that extends this one exposes COLUMN_PRIMARY_ID without redeclaring it.
     */
    public interface BaseTableColumns {
        /**
         * BaseColumns._ID is "_id", the key column name that Android's CursorAdapter requires in
         * any cursor it binds.
         */
        String COLUMN_PRIMARY_ID = BaseColumns._ID;
    }

    /**
     * Name constants for tblAutoLoginData. The builder reads COLUMN_PRIMARY_ID from this interface
     * through BaseTableColumns.
     */
    public interface TblAutoLoginData extends BaseTableColumns {

        /**
         * These stored names are plain camelCase strings, the same as most tables. Renaming one
         * changes the schema and needs a DATABASE_VERSION bump.
         */
        String TABLE_NAME = "tblAutoLoginData";
        String USER_NAME = "userName";
        String PASSWORD = "password";
        String AUTH_KEY = "authKey";
        String LANGUAGE = "language";
        String RETURN_URL = "returnUrl";
        String FORM_DATA = "formData";
        String PARTNER_ID = "partnerId";
        String IS_AUTO_LOGIN = "isAutoLogin";
        String SECURITY_QUESTION = "securityQuestion";

    }

    /**
     * Name constants for tblUserDetails. The stored names are independent of the ones in other
     * tables, so userName and emailId also appear as columns elsewhere without any link between
     * them.
     */
    public interface TblUserDetails extends BaseTableColumns {

        String TABLE_NAME = "tblUserDetails";

        /**
         * companyUserId, companyId and tpodId are given code 1 in createTableUserDetail, while
         * TblSvarDetails' tpodId gets code 2.
         */
        String COLUMN_COMPANY_USER_ID = "companyUserId";
        String COLUMN_COMPANY_ID = "companyId";
        String COLUMN_TPOD_ID = "tpodId";
        String COLUMN_TPOD_TYPE = "tpodType";
        String COLUMN_FULL_NAME = "fullName";
        String COLUMN_USERNAME = "userName";
        String COLUMN_EMAIL_ID = "emailId";

        String COLUMN_TEST_EXPIRY_DURATION = "testExpiryDuration";
        String COLUMN_HRS_TO_LIVE = "hrsToLive";
        String COLUMN_ALLOWED_MODULES = "allowedModules";
        String COLUMN_POOL_DATA = "poolData";
        String COLUMN_IS_B2C = "isB2C";

        String COLUMN_SHOW_MODULE_OPTIONS = "showModuleOptions";
        String COLUMN_SHOW_GRADES = "showGrades";

        String COLUMN_BILINGUAL_MODULES = "bilingualModules";
        String COLUMN_MULTILINGUAL_MODULES = "multilingualModules";
        String COLUMN_MODULE_PROPERTY_OVERRIDES = "modulePropertyOverrides";
        /**
         * The constant name says question level modules, but the stored column is
         * questionLevelToggleModules. Queries must use the constant.
         */
        String COLUMN_QUESTION_LEVEL_MODULES = "questionLevelToggleModules";

        String COLUMN_AMCAT_ID = "amcatId";
        String COLUMN_COUNTRY_ID = "countryId";
        String COLUMN_MULTILINGUAL_SIZE = "multilingualSize";

        String COLUMN_MODULE_PROPERTY_OVERRIDES_SIZE = "modulePropertyOverridesSize";
        String COLUMN_QUESTION_LEVEL_SIZE = "questionLevelSize";
        String COLUMN_IS_MODULE_BREAK_TIME = "isModuleBreakTime";
        String COLUMN_IS_RESUMABLE = "isResumable";
        String COLUMN_CAN_START_NEW_TEST = "canStartNewTest";
        String COLUMN_INTERFACELANGUAGE = "interfaceLanguage";
        String COLUMN_MODULE_DELIVERY_CRITERIA = "moduleDeliveryCriteria";

    }

    /*
     *Constants for tblProctoringDetail
     * */
    public interface TblProctoringDetail extends BaseTableColumns {
        /**
         * The table name is the only literal here that does not describe a column.
         */
        String TABLE_NAME = "tblProctoringDetail";

        String COLUMN_PHOTO_FEATURE = "photoFeature";
        String COLUMN_PHOTO_INTERVAL_MIN_TIME = "photoIntervalMinTime";
        String COLUMN_PHOTO_INTERVAL_MAX_TIME = "photoIntervalMaxTime";
        String COLUMN_PASSWORD_REQUIRED = "passwordRequired";
        String COLUMN_PASSWORD = "password";
        String COLUMN_IS_ACTIVE_PASSWORD = "isActivePassword";
        String COLUMN_CARD_IMAGE = "cardImage";
        String COLUMN_IP_TRACKING = "ipTracking";
        String COLUMN_IP_BINDING = "ipBinding";
        String COLUMN_IP_ADDRESS = "ipAddress";
        String COLUMN_IS_OFF_FOCUS = "isOffFocus";
        String COLUMN_OFF_FOCUS_COUNT = "offFocusCount";
        String COLUMN_PRINT_SCREEN_FLAG = "printScreenFlag";
        String COLUMN_PRINT_SCREEN_TOTAL_COUNT = "printScreenTotalCount";
        String COLUMN_IS_ALLOW_SCREEN_SHARING = "isAllowScreenSharing";
        //Video capture settings
        String COLUMN_VIDEO_FEATURE_INTERVAL_MAX_TIME = "captureIntervalMaxTime";
        String COLUMN_VIDEO_FEATURE_INTERVAL_MIN_TIME = "captureIntervalMinTime";
        String COLUMN_VIDEO_CAPTURE_TIME = "captureTime";
        String COLUMN_VIDEO_CAPTURE_FEATURE = "videoCaptureFeature";
    }

    /*
     * Constants for tblConfigEntities */
    public interface TblConfigEntity extends BaseTableColumns {

        /**
         * Name constants for tblConfigEntities.
         */
        String TABLE_NAME = "tblConfigEntities";

        String COLUMN_ENABLE_COMPATIBILITY_CHECK = "enableCompatibilityCheck";
        String COLUMN_AMCAT_BRANDING_FLAG = "amcatBrandingFlag";
        String COLUMN_SHOW_AMCAT_LOGO = "showAmcatLogo";
        /**
         * The constant says SECTION, but the stored name is isModuleLevelLocaleSelectionAllowed.
         * The same holds for the question-level constant on the next line.
         */
        String COLUMN_SHOW_MODULE_LEVEL_LOCALE_SECTION= "isModuleLevelLocaleSelectionAllowed";
        String COLUMN_SHOW_QUESTION_LEVEL_LOCALE_SECTION = "isQuestionLevelLocaleSelectionAllowed";
        String COLUMN_SHOW_COMPANY_LOGO = "showCompanyLogo";
        String COLUMN_AMCAT_LOGO_URL = "amcatLogoUrl";
        String COLUMN_COMPANY_LOGO_URL = "companyLogoUrl";
        String COLUMN_DISCLAIMER_TEXT = "disclaimerText";
        String COLUMN_TEST_INSTRUCTION_TEXT = "testInstructionText";
        String COLUMN_SHOW_TEST_INSTRUCTION = "showTestInstruction";
        String COLUMN_TEST_END_MESSAGE = "testEndMessage";
        String COLUMN_SHOW_JOIN_MYAMCAT_OPTION = "showJoinMyAmcatOption";
        String COLUMN_SHOW_INSTRUCTION_TIMER = "showInstructionTimer";

        String COLUMN_SHOW_DATA_PROTECTION_NOTICE = "showDataProtectionNotice";
        String COLUMN_DATA_PROTECTION_NOTICE_TEXT = "dataProtectionNoticeText";
        /**
         * AIScoreConsentText begins with upper-case letters. SQLite matches column names without
         * regard to case, so this works in SQL the same as any other name.
         */
        String COLUMN_AI_SCORE_CONSENT_TEXT = "AIScoreConsentText";
        String COLUMN_AI_SCORE_ENABLED = "isAIScoreEnabled";
        String COLUMN_SHOULD_ASK_FOR_AI_SCORE_CONSENT ="shouldAskForAIScoreConsent";

    }

    /*
     * Constants for tblAuthDetails*/
    public interface TblAuthDetail extends BaseTableColumns {

        /**
         * Name constants for tblAuthDetails. Every field listed here is stored with code 2 by
         * createTableAuthDetails.
         */
        String TABLE_NAME = "tblAuthDetails";

        String COLUMN_USER_NAME = "userName";
        String COLUMN_API_TOKEN = "apiToken";
        String COLUMN_API_SECRET_KEY = "apiSecretKey";
        String COLUMN_USER_TYPE = "userType";
        String COLUMN_CREATED_ON = "createdOn";
        String COLUMN_EXPIRES_ON = "expiresOn";
        String COLUMN_IS_ACTIVE = "isActive";
    }

    /*
     * Constants for tblSvarDetails*/
    public interface TblSvarDetails extends BaseTableColumns {

        /**
         * Name constants for tblSvarDetails. The link columns at the end hold _id values from
         * tblModuleInfo and tblInstruction.
         */
        String TABLE_NAME = "tblSvarDetails";
        //Svar specific details
        String COLUMN_FIRST_NAME = "firstName";
        String COLUMN_LAST_NAME = "lastName";
        String COLUMN_EMAIL_ID = "emailId";
        String COLUMN_AMCAT_ID = "amcatId";
        String COLUMN_TPOD_ID = "tpodId";
        String COLUMN_ZIP_URL = "zipUrl";
        String COLUMN_HEADPHONE_CLARITY_FILE_IDENTIFIER = "headphoneClarityFileIdentifier";
        String COLUMN_MIDDLE_NAME = "middleName";
        String COLUMN_MODULE_ID = "moduleId";
        String COLUMN_SVAR_ID = "svarId";
        String COLUMN_SVAR_TEST_STATUS = "svarTestStatus";
        //Registration form indicator
        String COLUMN_HAS_REGISTRATION_FORM = "hasRegistrationForm";
        String COLUMN_REGISTRATION_FORM_JSON_FIELDS = "registrationFormFieldsJson";
        //–––––––Foreign Key related fields––––––
        //This value is ID of module listed in TblModuleInfo
        String COLUMN_FOREIGN_MODULE_INFO = "moduleInfo";
        //Ids mapped in Instructions table
        String COLUMN_FOREIGN_HEADPHONE_INSTRUCTIONS = "headphoneInstructions";
        /**
         * Both micInstructions and micInstructionsFailed point at tblInstruction's _id, so they
         * can name two different instruction rows for the same svar record.
         */
        String COLUMN_FOREIGN_MIC_INSTRUCTIONS = "micInstructions";
        String COLUMN_FOREIGN_MIC_INSTRUCTION_FAILED = "micInstructionsFailed";
        String COLUMN_FOREIGN_ILLUSTRATIONS = "illustrations";


    }

    /*
     * Constants for tblModuleInfo Table*/
    public interface TblModuleInfo extends BaseTableColumns {

        //Table Name
        String TABLE_NAME = "tblModuleInfo";

        //Svar & Amcat Module related fields
        String COLUMN_MODULE_NAME = "moduleName";
        /**
         * Name constants for tblModuleInfo. Its COLUMN_PRIMARY_ID (_id) is the value stored in
         * tblSvarDetails' moduleInfo column.
         */
        String COLUMN_MODULE_ID = "moduleId";
        String COLUMN_SHORT_DESCRIPTION = "shortDescription";
        String COLUMN_DESCRIPTION = "description";
        String COLUMN_QUESTION_COUNT = "questionCount";
        /**
         * has_direction is the one snake_case name in this interface. Queries have to spell it
         * this way or use the constant.
         */
        String COLUMN_HAS_DIRECTION = "has_direction";
        String COLUMN_MIN_QUESTIOS_TO_ATTEMPT = "minQuestiosToAttempt";
        String COLUMN_IS_ADAPTIVE = "isAdaptive";
        String COLUMN_IS_BILINGUAL = "isBilingual";
        String COLUMN_IS_MULTILINGUAL = "isMultilingual";
        String COLUMN_HAS_BIDIRECTIONAL_FLOW = "hasBidirectionalFlow";
        String COLUMN_DIRECTIONS = "directions";
        String COLUMN_TEXT_END_OF_SCREEN = "textEndOfScreen";
        String COLUMN_TIME_END_OF_SCREEN = "timeEndOfScreen";
        String COLUMN_IS_SVARTYPE = "isSvarType";
        String COLUMN_TOTAL_TIME = "totalTime";
        String COLUMN_MODULE_CLASS = "moduleClass";
        String COLUMN_MODULE_STATUS = "moduleStatus";
        String COLUMN_IS_PRELOADABLE = "isModulePreloadable";
        String COLUMN_HAS_TIMER = "hasTimer";
        String COLUMN_PRELOAD_QUESTION_INDEX = "preloadQuestionIndex";
        String COLUMN_NUMBER_DATA_QUES = "numberDataQues";

        String COLUMN_IS_CHECKED = "isChecked";
        String COLUMN_HAS_DEMO_PAGE = "hasDemoPage";

        String COLUMN_DEFAULT_LANGUAGE = "defaultLanguage";
        String COLUMN_ALLOWED_LANGUAGE = "allowedLanguage";
        String COLUMN_HAS_MODULE_LANGUAGES = "hasModuleLanguages";
        /**
         * The constant name POSTION_IN_TEST is kept as it is. The stored column is posInTest.
         */
        String COLUMN_POSTION_IN_TEST = "posInTest";
        String COLUMN_IS_PRELOAD_INDEX_UPDATE = "isPreloadIndexUpdate";
        String COLUMN_AUTOMATA_PROG_LANG = "programmingLanguages";
        String COLUMN_CLIENT_EXTRA_PROPERTIES = "clientProperties";

    }

    /*
     * Constants for tblInstruction*/
    public interface TblInstruction extends BaseTableColumns {

        //Table Name
        String TABLE_NAME = "tblInstruction";

        /**
         * Name constants whose rows are referenced by the four instruction link columns in
         * tblSvarDetails.
         */
        String COLUMN_HEADER_TITLE = "headerTitle";
        String COLUMN_HEADER_SUB_TITLE = "headerSubtitle";
        String COLUMN_BODY_TITLE = "bodyTitle";
        String COLUMN_INSTRUCTIONS = "instructions";
    }

    /**
     * Constants for tblLoggingEvents
     **/
    public interface TblLoggingEvents extends BaseTableColumns {
         /*
         * Here unlike others, id is the PK instead of _id, so overriding it*/
        String COLUMN_PRIMARY_ID = "id";
        /**
         * Code that reads or joins on this table has to use id, the redeclared name, not the _id
         * every other Tbl* interface yields. TblLoggingEvents.COLUMN_PRIMARY_ID resolves to the
         * redeclared name, while BaseTableColumns.COLUMN_PRIMARY_ID would still give _id.
         */
        String TABLE_NAME_LOGGING_EVENTS = "loggingEvents";

        String COLUMN_LOG = "log";
        String COLUMN_AMCAT_ID = "amcatId";
        String COLUMN_UPLOAD_STATUS = "loggingUploadStatus";
    }

    /**
     * Constants for tblQuestionDetail
     **/
    public interface TblQuestionDetail extends BaseTableColumns {
        /*
         * Table Name
         * */
        String TABLE_NAME = "svarQuestionDetail";
        /**
         * The stored name is questionID, with upper-case ID, unlike questionId in the personality
         * and SJT tables. SQLite treats the two spellings as the same column name.
         */
        String QUESTION_ID = "questionID";
        String NUM_OPTIONS = "numOptions";
        String SUBMIT_TIME = "submitTime";
        String TIME_TAKEN = "timeTaken";
        String MODULE_TIME_LEFT = "moduleTimeLeft";
        String QUESTION_NUMBER = "questionNumber";
        String QUESTION_DIRECTION = "questionDirection";
        String ALLOW_REVIEW = "allowReview";
        String ANSWER_OPTIONS = "answerOptions";
        String QUESTION_PLAY_FILES = "questionPlayFiles";
        String MAX_DIGITS = "maxDigits";
        /**
         * failed_count uses snake_case, unlike failedCount in the audio table, so the two tables'
         * failure counters have different column names.
         */
        String COLUMN_FAILED_COUNT = "failed_count";
        String QUESTION_RECORDING_FILE_NAME = "questionRecordingFileName";
        String QUESTION_SPECIFIC_DIRECTION_PLAY_FILES = "questionSpecificDirectionPlayFiles";
        String QUESTION_SPECIFIC_PLAY_FILES_WAIT = "questionSpecificPlayFilesWait";
        String QUESTION_PLAY_FILES_WAIT = "questionPlayFilesWait";
        String QUESTION_RECORDING_TYPE = "questionRecordingType";
        String QUESTION_STATEMENT = "questionStatement";
        String QUESTION_TIMEOUT = "questionTimeOut";
        String STIMULUS = "stimulus";
        String STIMULUS_FILE_WAIT = "stimulusFileWait";
        String COLUMN_QUESTION_STATUS = "questionStatus";
        String COLUMN_UPLOAD_STATUS = "uploadStatus";
        String COLUMN_FILE_PATH = "filePath";
        String COLUMN_QUESTION_COUNT_STATEMENT = "questionCountStatement";
        String COLUMN_IS_FREE_SPEECH_MODULE_QUESTION = "isFreeSpeechModuleQuestion";
        /**
         * Being an alias, this constant changes together with
         * TblSectionDetail.COLUMN_SECTION_NUMBER. Renaming that one renames a column in both svar
         * tables at once and needs a version bump.
         */
        String COLUMN_FOREIGN_SECTION_ID = TblSectionDetail.COLUMN_SECTION_NUMBER;
    }

    /**
     * Constants for tblSectionDetail
     **/
    public interface TblSectionDetail extends BaseTableColumns {
        /*
         *Table Name */
        String TABLE_NAME = "svarSectionDetail";

        /**
         * Name constants for svarSectionDetail. The _id from BaseTableColumns is what
         * svarQuestionDetail's sectionNumber column refers to.
         */
        String COLUMN_TOTAL_QUES_THIS_SECTION = "totalQuesThisSection";
        String COLUMN_SECTION_NUMBER = "sectionNumber";
        String COLUMN_SECTION_END_SCREEN_MESSAGE = "sectionEndScreenMessage";
        String COLUMN_SECTION_START_SCREEN_MESSAGE = "sectionStartScreenMessage";
        String COLUMN_SECTION_DIRECTION_FILE = "sectionDirectionFile";
        String COLUMN_HAS_SPECIAL_PLAY_FILES = "hasSpecialPlayfiles";
        String COLUMN_SECTION_DIRECTION_FILE_WAIT = "sectionDirectionFileWait";
        String COLUMN_SECTION_DIRECTION_TEXT = "sectionDirectionText";
        String COLUMN_SECTION_TIME = "sectionTime";
        String COLUMN_SECTION_TITLE = "sectionTitle";
    }

    /**
     * Constants for RegistrationForm
     **/
    public interface TblRegistrationForm extends BaseTableColumns {
        /*
         * Table Name
         * */
        String TABLE_NAME = "tblRegistrationForm";

        /**
         * Name constants for tblRegistrationForm. It has no _id column, even though the interface
         * inherits COLUMN_PRIMARY_ID.
         */
        String COLUMN_FORM_DATA = "formData";
        String COLUMN_SECURITY_QUESTION = "securityQuestion";
    }

    /**
     * Constants for  Amcat Answer Table
     **/
    public interface TblAmcatAnswer extends BaseTableColumns {
        /*
         * Table Name
         * */
        String TABLE_NAME = "tblAmcatAnswer";

        /**
         * Name constants for tblAmcatAnswer. Every column here is stored with code 2.
         */
        String COLUMN_SID = "sid";
        String COLUMN_TIME_TAKEN = "timeTaken";
        String COLUMN_SUBMIT_TIME = "submitTime";
        String COLUMN_ANSWER_RESPONSE = "answerResponse";
        String COLUMN_QUESTION_TYPE = "questionType";
        String COLUMN_MODULE_TIME_LEFT = "moduleTimeLeft";
    }

    /**
     * Constants for AmcatTestResumeStatus Table
     **/
    public interface TblAmcatTestResumeStatus extends BaseTableColumns {
        /*
         * Table Name
         * */
        String TABLE_NAME = "tblAmcatTestResumeStatus";

        /**
         * Name constants for tblAmcatTestResumeStatus. The questionStates column holds the states
         * for a whole module in one value.
         */
        String COLUMN_MODULE_ID = "moduleId";
        String COLUMN_MODULE_STATUS = "moduleStatus";
        String COLUMN_TEST_STATUS = "testStatus";
        String COLUMN_MODULE_TIME_LEFT = "moduleTimeLeft";
        String COLUMN_QUESTION_STATES = "questionStates";
    }


    /**
     * Constants for CandidateDetails Table
     **/
    public interface TblCandidateDetails extends BaseTableColumns {
        /*
         * Table Name
         * */
        String TABLE_NAME = "tblCandidateDetails";

        /**
         * Name constants for tblCandidateDetails. orderId is the only one given code 1.
         */
        String COLUMN_CANDIDATE_ID = "candidateId";
        String COLUMN_EMAIL_ID = "emailId";
        String COLUMN_FIRST_NAME = "firstName";
        String COLUMN_MIDDLE_NAME = "middleName";
        String COLUMN_LAST_NAME = "lastName";
        String COLUMN_ORDER_ID = "orderId";
    }


    /**
     *
     * Constants for  Personality Table*/
    public interface TblPersonalityModule extends BaseTableColumns {

        /**
         * The personality table's name constant is TABLE_NAME_PERSONALITY_MODULE, not TABLE_NAME,
         * so builders and drops must both use this constant.
         */
        String TABLE_NAME_PERSONALITY_MODULE = "personalityTable";

        String SUB_CATEGORY_NAME = "subCategoryName";
        String CATEGORY_NAME = "categoryName";
        String LANGUAGE_ID = "languageId";
        /**
         * lang_code uses snake_case, the same as in TblSJTModule.
         */
        String LANG_CODE = "lang_code";
        String MODIFY_DATE = "modifyDate";
        String STATEMENT_A = "statementA";
        String STATEMENT_B = "statementB";
        String STATEMENT_C = "statementC";
        String STATEMENT_D = "statementD";
        String STATEMENT_E = "statementE";
        String NUM_OPTIONS = "numOptions";
        String OPTIONA = "optionA";
        String OPTIONB = "optionB";
        String OPTIONC = "optionC";
        String OPTIOND = "optionD";
        String OPTIONE = "optionE";
        /**
         * The constant name SELETED_ANSWER is kept as it is. The stored column is selectedAnswer.
         */
        String SELETED_ANSWER = "selectedAnswer";
        String S_ID = "sid";
        String QUESTION_ID = "questionId";
        String SUB_CATEGORY_ID = "subCategoryId";
        String QUESTION_CODE = "questionCode";
        String QUESTION_STATEMENT = "questionStatement";
        String QUESTION_TYPE = "questionType";
        String DIRECTIONS = "directions";
        String ANSWER_STATUS = "answerStatus";
        String NUM_STATEMENTS = "numStatements";
        String TOTAL_COUNT = "totalCount";
        String QUESTION_NUMBER = "questionNumber";
    }


    /**
     * Name constants for sjtTableURL. The builder for this table adds no COLUMN_PRIMARY_ID, even
     * though this interface inherits it.
     */
    public interface TblSJTDownloadURL extends BaseTableColumns{

        String TABLE_NAME_SJT_URL = "sjtTableURL";
        /**
         * The constant says download status, but the stored name is downloadTest. SQL must go
         * through this constant.
         */
        String COLUMN_DOWNLOAD_STATUS = "downloadTest";
        String COLUMN_QUESTION_ID = "questionId";

        String COLUMN_URL = "url";

    }

    /**
     * Scene constants repeat all character fields from TblSJTCharacter and add localCharacter and
     * dialog. Both tables add their columns under these same stored names.
     */
    public interface TblSJTScenes extends BaseTableColumns{

        String TABLE_SJT_SCENE = "sjtTableScene";
        String COLUMN_ACCENT_ID ="accentId";
        String COLUMN_ACTION = "action";
        String COLUMN_ACTION_ID = "actionId";
        String COLUMN_ATTIRE = "attire";
        String COLUMN_ATTIRE_ID = "attireId";
        String COLUMN_DB_CHARACTER_ID = "dbCharacterId";
        String COLUMN_FACE_EXPRESSION_ID = "faceExpressionId";
        String COLUMN_FACE_ORIENTATION_ID = "faceOrientationId";
        String COLUMN_FACE_ORIENTATION = "faceOrientation";
        String COLUMN_FACE_EXPRESSION = "faceExpression";
        String COLUMN_GENDER_ID = "genderId";
        String COLUMN_POSX = "posX";
        String COLUMN_POSY = "posY";
        String COLUMN_RACE_ID = "raceId";
        String COLUMN_QUESTION_ID = "questionId";
        String COLUMN_LOCAL_CHARACTER = "localCharacter";
        String COLUMN_DIALOG = "dialog";
        String COLUMN_IS_NARRATOR = "isNarrator";
    }


    /**
     * Character constants mirror the scene fields without localCharacter and dialog. The two
     * interfaces keep separate copies, so a rename has to be made in both.
     */
    public interface TblSJTCharacter extends BaseTableColumns{

        String TABLE_NAME_SJT_CHARACTER = "sjtTableCharacter";
        String COLUMN_ACCENT_ID ="accentId";
        String COLUMN_ACTION = "action";
        String COLUMN_ACTION_ID = "actionId";
        String COLUMN_ATTIRE = "attire";
        String COLUMN_ATTIRE_ID = "attireId";
        String COLUMN_DB_CHARACTER_ID = "dbCharacterId";
        String COLUMN_FACE_EXPRESSION_ID = "faceExpressionId";
        String COLUMN_FACE_ORIENTATION_ID = "faceOrientationId";
        String COLUMN_FACE_ORIENTATION = "faceOrientation";
        String COLUMN_FACE_EXPRESSION = "faceExpression";
        String COLUMN_GENDER_ID = "genderId";
        String COLUMN_POSX = "posX";
        String COLUMN_POSY = "posY";
        String COLUMN_RACE_ID = "raceId";
        String COLUMN_QUESTION_ID = "questionId";
        String COLUMN_IS_NARRATOR = "isNarrator";
    }


    /**
     * Name constants for sjtQuestionDetailTable. The stored names match the personality table's
     * for the shared fields, but the two tables are separate and neither references the other.
     */
    public interface TblSJTModule extends BaseTableColumns {

        String TABLE_NAME_SJT_MODULE = "sjtQuestionDetailTable";
        String COLUMN_SUB_CATEGORY_NAME = "subCategoryName";
        String COLUMN_CATEGORY_NAME = "categoryName";
        String COLUMN_LANGUAGE_ID = "languageId";
        String COLUMN_LANG_CODE = "lang_code";
        String COLUMN_MODIFY_DATE = "modifyDate";
        String COLUMN_STATEMENT_A = "statementA";
        String COLUMN_STATEMENT_B = "statementB";
        String COLUMN_STATEMENT_C = "statementC";
        String COLUMN_STATEMENT_D = "statementD";
        String COLUMN_STATEMENT_E = "statementE";
        String COLUMN_NUM_OPTIONS = "numOptions";
        String COLUMN_OPTIONA = "optionA";
        String COLUMN_OPTIONB = "optionB";
        String COLUMN_OPTIONC = "optionC";
        String COLUMN_OPTIOND = "optionD";
        String COLUMN_OPTIONE = "optionE";
        String COLUMN_S_ID = "sid";
        String COLUMN_QUESTION_ID = "questionId";
        String COLUMN_SUB_CATEGORY_ID = "subCategoryId";
        String COLUMN_QUESTION_CODE = "questionCode";
        String COLUMN_QUESTION_STATEMENT = "questionStatement";
        String COLUMN_QUESTION_TYPE = "questionType";
        String COLUMN_DIRECTIONS = "directions";
        String COLUMN_ANSWER_STATUS = "answerStatus";
        String COLUMN_SELETED_ANSWER = "selectedAnswer";
        String COLUMN_NUM_STATEMENTS = "numStatements";
        String COLUMN_TOTAL_COUNT = "totalCount";
        String COLUMN_QUESTION_NUMBER = "questionNumber";
        String COLUMN_BACKGROUND_ID = "backgroundId";
        String COLUMN_QUESTION_STATUS = "questionStatus";
        String COLUMN_DOWNLOAD_STATUS = "downloadStatus";
        /**
         * BASEPATHURL is all upper case. SQLite compares column names without regard to case, so
         * SQL using another casing still finds it.
         */
        String COLUMN_BASE_PATH_URL = "BASEPATHURL";
    }




    /**
     *
     * Constants for Chat Module Table
     *
     */

    public interface TblChatSop extends BaseTableColumns {

        /**
         * Name constants for the three chat tables. Each holds a JSON payload column and a record
         * status column.
         */
        String TABLE_NAME ="tblChatSop";
        String COLUMN_SOP_JSON ="sopJson";
        String COLUMN_SOP_RECORD_STATUS ="sopRecordStatus";


    }


    public interface TblChatMis extends BaseTableColumns{

        String TABLE_NAME = "tblChatMis";
        String COLUMN_MIS_JSON = "misJson";
        String COLUMN_MIS_RECORD_STATUS = "misRecordStatus";

    }

    public interface TblChatInstruction extends BaseTableColumns{

        String TABLE_NAME = "tblChatInstructions";
        String COLUMN_INSTRUCTION_JSON="instructionJson";
        String COLUMN_INSTRUCTION_RECORD_STATUS="instructionRecordStatus";

    }

    /*Constants for AmcatMCQData*/
    public interface TblMcqQuestion extends BaseTableColumns {
        /**
         * Here every stored column name equals its constant's name, so COLUMN_MODULE_ID stores the
         * literal "COLUMN_MODULE_ID".
         */
        String TABLE_NAME = "MCQ_QUESTION";
        String COLUMN_MODULE_ID = "COLUMN_MODULE_ID";
        String COLUMN_QUESTION_SID = "COLUMN_QUESTION_SID";
        String COLUMN_QUESTION_INDEX = "COLUMN_QUESTION_INDEX";
        String COLUMN_QUESTION_BLOB = "COLUMN_QUESTION_BLOB";
        String COLUMN_DOWNLOAD_STATUS = "COLUMN_DOWNLOAD_STATUS";
    }

    /*Constants for answer upload table*/
    public interface TblAnswerUpload extends BaseTableColumns {
        String TABLE_NAME = "AnswerUpload";
        /**
         * The stored names differ from the constant names: COLUMN_ANSWER_PID is stored as
         * COLUMN_QUESTION_PID and COLUMN_ANSWER_SID as COLUMN_QUESTION_SID, which is also a column
         * name in MCQ_QUESTION.
         */
        String COLUMN_ANSWER_PID = "COLUMN_QUESTION_PID";
        String COLUMN_ANSWER_SID = "COLUMN_QUESTION_SID";
        String COLUMN_ANSWER_TIME_TAKEN = "COLUMN_ANSWER_TIME_TAKEN";
        String COLUMN_ANSWER_SUBMIT_TIME = "COLUMN_ANSWER_SUBMIT_TIME";
        String COLUMN_ANSWER_RESPONSE = "COLUMN_ANSWER_RESPONSE";
        String COLUMN_ANSWER_MODULE_ID = "COLUMN_ANSWER_MODULE_ID";
        String COLUMN_QUESTION_TYPE = "COLUMN_QUESTION_TYPE";
        String COLUMN_NEXT_LANG_ID = "COLUMN_NEXT_LANG_ID";
        String COLUMN_PREV_LANG_ID = "COLUMN_PREV_LANG_ID";
        String COLUMN_MODULE_TIME_LEFT = "COLUMN_MODULE_TIME_LEFT";
        String COLUMN_ANSWER_PROOF_IMAGE_PATH = "COLUMN_ANSWER_PROOF_IMAGE_PATH";
        String COLUMN_UPLOAD_STATUS = "COLUMN_UPLOAD_STATUS";
        String COLUMN_ANSWER_NO = "COLUMN_ANSWER_NO";
        /**
         * The last two stored names drop the COLUMN_ prefix that the rest of this interface
         * carries.
         */
        String COLUMN_UPLOAD_RETRY_COUNT = "UPLOAD_RETRY_COUNT";
        String COLUMN_ANSWER_CLASS_JSON = "ANSWER_CLASS_JSON";
    }

    /*Constants for AMCAT score table*/
    public interface TblAmcatScore extends BaseTableColumns {
        /**
         * Name constants for AMCAT_SCORE. The stored column names carry an AMCAT_RESULT_ prefix
         * instead of COLUMN_.
         */
        String TABLE_NAME = "AMCAT_SCORE";
        String COLUMN_MODULE_NAME = "AMCAT_RESULT_MODULE_NAME";
        String COLUMN_MODULE_SCORE = "AMCAT_RESULT_SCORE";
        String COLUMN_MODULE_PERCENTILE = "AMCAT_RESULT_PERCENTILE";
    }

    /*Constants for AMCAT Details */
    public interface TblAmcatDetails extends BaseTableColumns {
        /**
         * Name constants for amcatDetails. LOCALE is the column the builder makes unique.
         */
        String TABLE_NAME = "amcatDetails";
        String LOCALE = "locale";
        String AMCAT_BASE_URL = "amcatBaseUrl";
    }

    /*Constants for preloaded question table*/
    public interface TblPreloadedQuestion extends BaseTableColumns {
        /**
         * Name constants for PreloadQuestion. The stored names start with an upper-case letter,
         * except isDelivered.
         */
        String TABLE_NAME = "PreloadQuestion";
        String COLUMN_QUESTION_SID = "QuestionSid";
        String COLUMN_MODULE_ID = "ModuleId";
        String COLUMN_QUESTION_JSON = "Question";
        String COLUMN_QUESTION_INDEX = "QuestionIndex";
        /*if asset is downloaded for given question 1 else 0*/
        String COLUMN_DOWNLOAD_STATUS = "AssetDownloadStatus";
        /*defines that question if it is delivered or not*/
        String COLUMN_IS_DELIVERED = "isDelivered";
    }


}

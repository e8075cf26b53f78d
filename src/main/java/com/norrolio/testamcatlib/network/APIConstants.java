/*
 * Holds, as named constants, the default base URLs, HTTP header names, request parameter names and
 * JSON field keys that the network code uses to build requests and read replies, plus two int
 * codes. It has no methods and no mutable state: every field of an interface is implicitly public,
 * static and final. Each String and int here is a compile-time constant, so Java copies its value
 * into every class that reads it when that class is compiled, and a changed value takes effect
 * only after its users are recompiled. Many names share the same string value, so at runtime they
 * are interchangeable.
 */
package com.norrolio.testamcatlib.network;

/**
 * Implementing this interface brings every constant into scope without qualification but adds no
 * behaviour; other classes read them as APIConstants.NAME.
 */
public interface APIConstants {

    // **********S3 Json*************
    String DEFAULT_GLOBAL_BASE_URL = "https://global-api.example";
    /**
     * Each default base URL is a full origin with a scheme and no trailing slash, so code that
     * appends a path has to supply the separating slash itself.
     */
    String DEFAULT_EUROPE_BASE_URL = "https://europe-api.example";
    String DEFAULT_CHINA_BASE_URL = "https://china-api.example";
    /**
     * JSON keys are case-sensitive, so the lookup keys below must match the document exactly; note
     * the mixed casing between "GlobalAMCAT", "EUAmcat" and "ChinaAMCAT".
     */
    String S3_JSON_BACKEND_API_URL_KEY = "AndroidBackendApiUrl";
    String S3_JSON_GLOBAL_AMCAT_KEY = "GlobalAMCAT";
    String S3_JSON_EUROPE_AMCAT_KEY = "EUAmcat";
    String S3_JSON_CHINA_AMCAT_KEY = "ChinaAMCAT";


    // **********Headers*************
    String HEADER_TOKEN = "X-Api-AuthToken";
    /**
     * HTTP treats header names as case-insensitive, unlike the JSON keys elsewhere in this
     * interface, so the casing of these values matters only to code that compares header names
     * itself.
     */
    String HEADER_SIGNATURE = "X-Api-Signature";
    /**
     * The constant name keeps the header's own spelling; the string value, not the name, is what
     * goes on the wire.
     */
    String X_Api_Client = "X-Api-Client";
    /**
     * This is an int and equals the HTTP 200 success code; comparing a status against this value
     * alone accepts 200 but no other 2xx code.
     */
    int STATUS_OK = 200;
    /**
     * These two hold key names under which a token and a secret are stored or read, not the
     * credentials themselves.
     */
    String API_TOKEN = "apiToken";
    String API_SECRET = "apiSecret";


    // **********Param Fields*************
    String PARAM_APP_PROCTORING_STATUS = "appStatus";
    /**
     * PARAM_FORMDATA, AUTO_LOGIN_REGISTER_FORM_DATA and FORMDATA all hold "formdata", so changing
     * one of them leaves the other two on the old key.
     */
    String PARAM_FORMDATA = "formdata";
    /**
     * PARAM_USERNAME and AUTO_LOGIN_USERNAME both hold "username", while USER_NAME holds
     * "userName", which is a different key because of the capital N.
     */
    String PARAM_USERNAME = "username";
    /**
     * PARAM_TYPE and FORM_TYPE share the value "type".
     */
    String PARAM_TYPE = "type";
    String PARAM_SVAR_ID = "svarId";
    String PARAM_SECURITY_QUESTION = "securityQuestion";

    // **********Response Fields*************
    String RES_DATA = "data";
    String RES_MESSAGE = "message";
    String RES_STATUS = "status";
    /**
     * RES_CODE and CODE both hold "code".
     */
    String RES_CODE = "code";
    String DATA = "data";
    String D = "d";

    /**
     * The key is spelled "imageBase64", with a capital B, and must match that casing.
     */
    String IMAGEBASE64_LOGIN = "imageBase64";
    String AUTO_LOGIN_AUTH_KEY = "authkey";

    /**
     * The auto-login keys below mostly share values with other groups: AUTO_LOGIN_PASSWORD equals
     * PASSWORD, and the first name, last name and email keys equal FIRST_NAME, LAST_NAME and
     * CANDIDATE_EMAIL.
     */
    String AUTO_LOGIN_DETAILS = "autologinDetails";
    String AUTO_LOGIN_USERNAME = "username";
    String AUTO_LOGIN_PASSWORD = "password";
    String AUTO_LOGIN_RETURN_URL = "returnUrl";
    String AUTO_LOGIN_REGISTER_FORM_DATA = "formdata";
    String AUTO_LOGIN_REGISTER_NUMBER = "mobileNumber";
    String AUTO_LOGIN_REGISTER_FIRST_NAME = "firstName";
    String AUTO_LOGIN_REGISTER_LAST_NAME = "lastName";
    /**
     * The value "emailId" is shared by AUTO_LOGIN_REGISTER_EMAIL, CANDIDATE_EMAIL and EMAIL_ID.
     */
    String AUTO_LOGIN_REGISTER_EMAIL = "emailId";
    String AUTO_LOGIN_LANGUAGE = "language";
    String AUTO_LOGIN_PARTNER_ID = "partnerId";
    /**
     * Unlike the keys around them, these two hold the words "register" and "login" themselves, so
     * any comparison against them must use the exact lowercase text.
     */
    String AUTO_LOGIN_FIELD_REGISTER = "register";
    String AUTO_LOGIN_FIELD_LOGIN = "login";

    String HEADING = "heading";
    String HEADER_TITLE = "headerTitle";
    String HEADER_SUB_TITLE = "headerSubTitle";

    /**
     * CANDIDATE_TPOD contains a space and mixed case, so string equality against it matches only
     * "Candidate TPOD" exactly, and "TPOD" on its own matches NORMAL_TPOD alone.
     */
    String NORMAL_TPOD = "TPOD";
    String CANDIDATE_TPOD = "Candidate TPOD";
    String T_POD_ID = "tpodId";

    String INSTRUCTIONS = "instructions";

    /**
     * NAME, FORM_FIELD_NAME and FILE_NAME all resolve to "name".
     */
    String NAME = "name";
    /**
     * TBLNAME and TBL_NAME are two names for the single key "tblName".
     */
    String TBLNAME = "tblName";
    String BODY_TITLE = "bodyTitle";

    /**
     * DIRECTIONS and Parse_DIRECTIONS both hold "directions".
     */
    String DIRECTIONS = "directions";

    String OPTIONS = "options";
    String VALUE = "value";
    /**
     * TEXT is uppercase "TEXT", unlike OPTION_TEXT's "text"; the two never match each other under
     * a case-sensitive comparison, and IMAGE and VIDEO follow the same uppercase form.
     */
    String TEXT = "TEXT";

    String USER_DETAILS = "userDetails";
    String AUTH_TYPE = "authType";
    String AUTH_INFO = "authInfo";
    String S_ID = "sid";
    String IS_AUTHENTICATED = "isAuthenticated";
    String SHOULD_LOGOUT = "shouldLogout";


    String LOCALE = "locale";
    String TEST_ID = "testId";
    String MIS = "mis";
    String TEST_END_MESSAGE = "testEndMessage";
    String TEST_END_EMAIL_CONTENT = "testEndEmailContent";
    String EMAIL_CONTENT = "emailContent";
    String IS_RESUMABLE = "isResumable";
    String CAN_START_NEW_TEST = "canStartNewTest";
    String DO_SCORING = "doScoring";
    String SHOW_GRADES = "showGrades";
    String SHOW_DATA_PROTECTION_NOTICE = "showDataProtectionNotice";
    String DATA_PROTECTION_NOTICE_TEXT = "dataProtectionNoticeText";
    String PASSWORD_REQUIRED = "passwordRequired";
    /**
     * The value is "allowScreensharing" with a lowercase s, which differs from the casing the
     * constant name suggests; the value is what must match.
     */
    String ALLOW_SCREEN_SHARING = "allowScreensharing";
    String IS_TNC_ACCEPTED = "isTncAccepted";
    /**
     * IS_SUCCESS and REFER_SUCCESS hold the same key "isSuccess", so they cannot tell two replies
     * apart by field name.
     */
    String IS_SUCCESS = "isSuccess";
    String REFER_SUCCESS = "isSuccess";
    String SECURITY_QUESTIONS = "securityQuestions";
    String ALLOW_REVIEW = "allowReview";
    String IS_BILINGUAL = "isBilingual";
    String QBVERSION = "qbVersion";
    String ENABLECOMPATIBILITYCHECK = "enableCompatibilityCheck";
    String CAPTURE_GEO_LOCATION = "captureGeoLocation";
    String IS_B2C = "isB2C";

    String CODE = "code";
    String INSERT = "insert";
    String BINS = "bins";

    /**
     * The key begins "iP" with a capital P, as do IP_TRACKING and IP_BINDING.
     */
    String IPADDRESS = "iPAddress";
    String USER_TYPE = "userType";
    String COMPANY_ID = "companyId";
    String FULL_NAME = "fullName";
    String LOGOUT_CODE = "logoutCode";

    String FIRST_NAME = "firstName";
    String MIDDLE_NAME = "middleName";
    String LAST_NAME = "lastName";
    String CANDIDATE_EMAIL = "emailId";
    String CANDIDATE_NAME = "candidateName";
    String CARD_IMAGE = "iCardImage";

    String CANDIDATE = "candidate";
    String COMPANY_LOGO_URL = "companyLogoUrl";
    String IP_TRACKING = "iPTracking";
    String IP_BINDING = "iPBinding";
    String IS_MULTILINGUAL = "isMultilingual";
    String INTERFACE_LANGUAGE = "interfaceLanguage";
    /**
     * DEFAULT_LANGUAGE and AUTOMATA_DEFAULT_QUESTION_LANGUAGE share the value "defaultLanguage".
     */
    String DEFAULT_LANGUAGE = "defaultLanguage";
    String ALLOWED_LANGUAGE = "allowedLanguage";
    String CUSTOMER = "customer";
    String ATTR_NAME = "attrname";
    String COMPANY_USER_ID = "companyUserId";
    String USE_CLONE_FLAG = "useCloneFlag";
    String IS_PHOTO_REQUIRED = "isPhotoRequired";
    String SHOW_AMCAT_LOGO = "showAmcatLogo";
    String SHOW_JOIN_MYAMCAT_OPTION = "showJoinMyAmcatOption";

    String ERROR_MESSAGES = "errorMessages";

    String SECTIONS = "sections";
    // keys inside SECTIONS
    String SECTION_NUMBER = "sectionNumber";
    String TOTAL_QUES_THIS_SECTION = "totalQuesThisSection";
    String REPEAT_QUESTION_ALLOWED = "repeatQuestionAllowed";
    /**
     * The value is "shuffleTestform", with a lowercase f.
     */
    String SHUFFLE_TEST_FORM = "shuffleTestform";
    String SECTION_START_SCREEN_MESSAGE = "sectionStartScreenMessage";
    String SECTION_END_SCREEN_MESSAGE = "sectionEndScreenMessage";
    String SECTION_TIME = "sectionTime";
    String SECTION_TITLE = "sectionTitle";
    String SECTION_DIRECTION_TEXT = "sectionDirectionText";
    String QUESTION_PLAY_FILES = "questionPlayFiles";
    String HAS_SPECIAL_PLAY_FILES = "hasSpecialPlayFiles";
    String SECTION_DIRECTION_FILE = "sectionDirectionFile";
    String QUESTION_PLAY_FILES_WAIT = "questionPlayFilesWait";
    String SECTION_DIRECTION_FILE_WAIT = "sectionDirectionFileWait";
    String QUESTION_SPECIFIC_PLAY_FILES_WAIT = "questionSpecificPlayFilesWait";
    /**
     * The value ends in "DirectionFile", singular and without "Play", which is not what the
     * constant name spells.
     */
    String QUESTION_SPECIFIC_DIRECTION_PLAY_FILES = "questionSpecificDirectionFile";
    String QBANKS = "qbanks";
    String NUMBER_DATA_QUES = "numberDataQues";
    String DATA_QUES_POSITIONS = "dataQuesPositions";
    String POOL_DATA = "poolData";
    String HAS_MODULE_TIMER = "hasModuleTimer";
    String IS_MODULE_BREAKTIME = "isModuleBreakTime";
    String IS_MODULE_PRELOADABLE = "isModulePreloadable";
    /**
     * This key is "clientAdditionalProperties", separate from ADDITIONAL_PROPERTIES, which holds
     * "additionalProperties".
     */
    String Client_Additional_Properties = "clientAdditionalProperties";
    String SHOW_MODULE_OPTIONS = "showModuleOptions";
    String SHOW_NEXT_QUESTION_WHEN = "showNextQuestionWhen";
    String NEW_CALL = "newCall";
    String TEXT_END_OF_SCREEN = "textEndOfScreen";
    String QUESTION_SOURCE = "questionSource";
    String TIME_END_OF_SCREEN = "timeEndOfScreen";
    String HAS_MODULE_DIRECTION = "hasModuleDirection";
    /**
     * Both constant names are spelled with "REFFERED", while their values use "referred"; only the
     * values take part in matching.
     */
    String REFFERED_CONTACT_INFO = "referredContactInfo";
    String REFFERED_CONTACT_TYPE = "referredContactType";
    String RESUME = "resume";

    String SEARCH = "search";
    String VERSION = "version";
    String HTML_CONTENT = "htmlContent";
    String HRS_TO_LIVE = "hrsToLive";
    /**
     * ID and VIDEO_ANALYSIS_ID both hold "id".
     */
    String ID = "id";
    String FIELD = "field";
    String SEARCHABLE = "searchable";
    String MAX_DIGITS = "maxDigits";
    /**
     * FORM_WEIGHT and WEIGHT share "weight".
     */
    String FORM_WEIGHT = "weight";
    String FORM_VALIDATIONS = "validations";
    String FORM_TYPE = "type";
    String FORM_LABEL = "label";
    String OPTION_TEXT = "text";
    String CANDIDATE_ID = "candidateId";
    String URL = "url";
    String FORM_DATA = "data";
    String FORMDATA = "formdata";
    String FORM_DATA_TYPE = "datatype";
    /**
     * NUM_OPTIONS and Parse_NUM_OPTIONS hold the same key "numOptions".
     */
    String NUM_OPTIONS = "numOptions";
    String FORM_FIELDS = "formFields";
    String FORM_FIELD_NAME = "name";
    String FORM_ID = "formId";
    String FORM_GROUP_ID = "groupId";
    String FORM_GROUP_LABEL = "groupLabel";
    String FORM_GROUP_NAME = "groupName";
    String FORM_SUB_GROUP_ID = "subgroupId";
    String FORM_SUBGROUP_LABEL = "subgroupLabel";

    String MODULE_LANGUAGES = "moduleLanguages";
    String PROG_LANG_DETAILS = "programmingLangDetails";
    String EXIT_TYPE = "exitType";
    String COMMENT = "comment";
    String FEEDBACK = "feedback";
    String RATING = "rating";
    String CALL_SUMMARY = "callSummary";
    String TOGGLED_TO = "toggledTo";
    String REQUEST_FOR = "requestFor";
    String INFO_TEXT = "infoText";
    String TEST_EXPIRY_DURATION = "testExpiryDuration";
    /**
     * The value is "isVideorecorded", with a lowercase r.
     */
    String IS_VIDEO_RECORDED = "isVideorecorded";
    String IS_OFF_FOCUS = "isOffFocus";
    String IS_SAVED = "isSaved";
    String OFF_FOCUS = "offFocus";
    String MODULE_SWITCHED = "moduleSwitched";
    String OFF_FOCUS_COUNT = "offFocusCount";

    String TEST_START_TIME = "testStartTime";

    String RESUME_STATUS = "resumeStatus";

    String LOG = "log";

    // video feature
    String VIDEO_FEATURE = "videoCaptureFeature";
    String VIDEO_INTERVIEW_ANSWER_ZIP_FILE_KEY = "avZip";
    String VIDEO_SHOULD_ANALYZE_KEY = "shouldAnalyze";
    String VIDEO_ANALYSIS_ID = "id";
    String VIDEO_FILE_TYPE_KEY = "fileType";
    String VIDEO_FIELD_NAME_KEY = "fieldName";
    /**
     * The capture interval minimum, maximum and capture time are key names only; no units or
     * ranges are set here.
     */
    String VIDEO_FEATURE_INTERVAL_MIN_TIME = "captureIntervalMinTime";
    String VIDEO_FEATURE_INTERVAL_MAX_TIME = "captureIntervalMaxTime";
    String VIDEO_FEATURE_CAPTURE_TIME = "captureTime";

    String VIDEO_FEATURE_SETTINGS = "videoCaptureSettings";
    String FRAME_ORIENTATION = "frameOrientation";
    /**
     * The constant name has three S's, but its value is "compressionPreset".
     */
    String COMPRESSSION_PRESET = "compressionPreset";
    String FRAME_RATE = "frameRate";
    String SHOW_QUESTION = "showQuestion";


    /**
     * Several Parse_ keys repeat other constants: Parse_QUESTION_DETAILS equals QUESTION_DETAILS,
     * Parse_QUESTION_ID equals QUESTION_ID and Parse_SID equals S_ID.
     */
    String Parse_QUESTION_DETAILS = "questionDetails";
    String Parse_QUESTION_CODE = "questionCode";
    String Parse_IMAGE_PATH = "imagePath";
    String Parse_SHOW_ALL_GOOD = "showAllGood";
    String Parse_MODIFY_DATE = "modifyDate";
    String Parse_SHOW_SEPERATE_TO_SUBJECT_BOX = "showSeperateToSubjectBox";
    String Parse_QUESTION_ID = "questionId";
    String Parse_LANGUAGE_ID = "languageId";
    String Parse_NUM_OPTIONS = "numOptions";
    /**
     * Option keys run from optionA to optionE, five fixed names; nothing here provides a key for a
     * sixth option.
     */
    String Parse_OPTION_A = "optionA";
    String Parse_OPTION_B = "optionB";
    String Parse_OPTION_C = "optionC";
    String Parse_OPTION_D = "optionD";
    String Parse_OPTION_E = "optionE";
    String Parse_SRC_LANG_CODE = "srcLanguageCode";
    String Parse_DIRECTIONS = "directions";
    String Parse_FUNCTION_SIGNATURE = "functionSignature";
    String Parse_SUBCATEGORY_ID = "subCategoryId";
    String Parse_QUESTION_TIME_IN_SECOND = "questionTimeInSecond";
    String Parse_CANDIDATE_SOURCE_CODE = "candidateSourceCode";
    String Parse_DEFAULT_SOURCE_CODE = "defaultSourceCode";
    String Parse_CATEGORY_NAME = "categoryName";
    String Parse_SUBCATEGORY_NAME = "subCategoryName";
    String Parse_WORD_LIMIT = "wordLimit";
    String Parse_CANDIDATE_TEXT = "candidateText";
    String Parse_DEFAULT_TEXT = "defaultText";
    String Parse_ANSWER_RESPONSE = "answerResponse";

    String Parse_QUESTION_TYPE = "questionType";
    /**
     * Parse_QUESTION_STATEMENT and QUESTION_STATEMENT are both "questionStatement".
     */
    String Parse_QUESTION_STATEMENT = "questionStatement";
    String Parse_PASSAGE = "passage";
    String Parse_QUESTION_SUMMARY = "questionSummary";
    /**
     * The constant name is singular, but the value is "numStatements", in the plural.
     */
    String Parse_NUM_STATEMENT = "numStatements";
    /**
     * Statement keys mirror the option keys, with five fixed names from statementA to statementE.
     */
    String Parse_STATEMENT_A = "statementA";
    String Parse_STATEMENT_B = "statementB";
    String Parse_STATEMENT_C = "statementC";
    String Parse_STATEMENT_D = "statementD";
    String Parse_STATEMENT_E = "statementE";
    String Parse_VIDEO_PATH = "videoPath";
    /**
     * NEXT_SID is "nextSId", with a capital I, so it never collides with this "sid" key.
     */
    String Parse_SID = "sid";

    // scene and character keys
    String PARSE_SCENES = "scenes";
    String PARSE_BACKGROUND_ID = "backgroundId";
    String PARSE_CHARACTERS = "characters";
    String PARSE_DB_CHARACTER_ID = "dbCharacterId";
    String PARSE_LOCAL_CHARACTER = "localCharacter";
    String PARSE_IS_NARRATOR = "isNarrator";
    String PARSE_DIALOG = "dialog";
    String PARSE_QUESTION_AUDIO = "questionAudio";
    String PARSE_ACCENT_ID = "accentId";
    String PARSE_ACTION = "action";
    String PARSE_ACTION_ID = "actionId";
    String PARSE_ATTIRE = "attire";
    String PARSE_ATTIRE_ID = "attireId";
    String PARSE_FACE_EXPRESSION = "faceExpression";
    String PARSE_FACE_EXPRESSION_ID = "faceExpressionId";
    String PARSE_FACE_ORIENTATION = "faceOrientation";
    String PARSE_FACE_ORIENTATION_ID = "faceOrientationId";
    String PARSE_GENDER = "gender";
    String PARSE_GENDER_ID = "genderId";
    String PARSE_RACE = "race";
    String PARSE_RACE_ID = "raceId";
    String PARSE_POSX = "posX";
    String PARSE_POSY = "posY";
    /**
     * These two values start with an uppercase P, unlike the other scene and character keys, and
     * must be matched with that casing.
     */
    String PARSE_PAUSE_TIME_BEFORE = "PauseTimeBefore";
    String PARSE_PAUSE_TIME_AFTER = "PauseTimeAfter";


    String SHOW_COMPANY_LOGO = "showCompanyLogo";
    String DC_VERSION = "dcVersion";
    String DC_FACTOR = "dcFactor";
    String PROPERTIES = "properties";
    String KEY_MODULE_ID = "keyModuleID";
    String MULTILINGUAL_MODULES = "multilingualModules";
    String IS_FREE_SPEECH_MODULE_QUESTION = "isFreeSpeechModuleQuestion";
    /**
     * IS_TESTING_QUESTION and IS_TESTING_QUESTION_KEY are the same string, "isTestingQuestion".
     */
    String IS_TESTING_QUESTION = "isTestingQuestion";
    String IS_STARTED = "isStarted";
    String CURRENT_MODULE_ID = "currentModuleId";
    String TOTAL_TIME = "totalTime";
    String RESUME_STATE = "resumeState";


    String PROGRESS = "progress";

    String IS_AUTO_LOGIN = "isAutologin";
    String IMAGE = "IMAGE";
    String AMCAT_ID = "amcatId";
    String ACCENT = "accent";
    String CUT_OFF_DATA = "cutOffData";
    String CUT_OFF_MSG = "cutOffMsg";
    String CUT_OFF_CLEARED = "cutOffCleared";
    String ORDER_ID = "orderId";
    String QUESTION_NUMBER = "questionNumber";
    String CAPTURED = "captured";
    String COMPULSORY_MODULES = "compulsoryModules";
    String QUESTION_RECORDING_TYPE = "questionRecordingType";
    String IS_MANDATORY = "isMandatory";
    String TEST_QUES_FLAG = "testQuesFlag";
    String SOP = "sop";
    String PRINT_SCREEN_FLAG = "printScreenFlag";
    String PRINT_SCREEN_TOTAL_COUNT = "printScreenTotalCount";
    String COLLECT_DATA_FLAG = "collectDataFlag";
    String PHOTO_FEATURE = "photoFeature";
    String PHOTO_INTERVAL_MIN_TIME = "photoIntervalMinTime";
    String PHOTO_INTERVAL_MAX_TIME = "photoIntervalMaxTime";
    String EXTRA_COMPULSORY_MODULES = "extraCompulsoryModules";

    String EXTRA_OPTIONAL_MODULES = "extraOptionalModules";

    String QUESTION_STATES = "questionStates";

    /**
     * NEXT_QUESTION_NUMBER and AUTOMATA_NEXT_QUES_NUM both resolve to "nextQuestionNumber".
     */
    String NEXT_QUESTION_NUMBER = "nextQuestionNumber";

    String NUM_ANSWERS = "numAnswers";
    String RESUME_FLAG = "resumeFlag";

    String SCREEN_RECORDING_VIDEO_INTERVAL = "screenRecordingVideoInterval";
    String SCREEN_RECORDING_VIDEO_DURATION = "screenRecordingVideoDuration";
    String SCREEN_RECORDING_PRINT_SCREEN_TIME = "screenRecordingPrintScreenTime";
    String SCREEN_RECORDING_VIDEO = "screenRecordingVideo";
    String SCREEN_RECORDING_PRINT_SCREEN = "screenRecordingPrintScreen";

    String MIN_QUESTIONS_TO_ATTEMPT = "minQuestionsToAttempt";

    String WEIGHT = "weight";
    String AUDIO_FILE = "audioFile";
    String AUDIO_FILES = "audioFiles";
    String FILE = "file";

    String MOBILEUIVERSION = "mobileUIVersion";

    String SHOW_TEST_INSTRUCTION = "showTestInstruction";

    String TEST_DETAILS = "testDetails";

    String COUNTRY_ID = "countryId";
    String CITY_ID = "cityId";
    String DEGREE_ID = "degreeId";
    String STATE_ID = "stateId";
    /**
     * USER_NAME is "userName", distinct from the lowercase "username" used by PARAM_USERNAME.
     */
    String USER_NAME = "userName";


    String SVAR_DATA = "svarData";

    String VIDEO = "VIDEO";
    String TEST_DETAIL = "testDetail";
    String SS_NAMES = "ssNames";
    String SMOOTH = "smooth";
    String TRAIT = "trait";

    String MODULE_ID = "moduleId";
    String MODULE_ID_S = "moduleIds";
    String DELIVERY_TYPE = "deliveryType";
    String MIN_OPTIONAL_MODULES = "minOptionalModules";
    String MAX_OPTIONAL_MODULES = "maxOptionalModules";
    String OPTIONAL_MODULES = "optionalModules";
    String MAPPED_MODULES = "mappedModules";
    String PROCTORING_SETTINGS = "proctoringSettings";
    String HAS_BIDIRECTIONAL_FLOW = "hasBidirectionalFlow";

    String CHAT_REFERENCE_ID = "chatReferenceId";
    String LIVE_AUDIO_STREAMING = "liveAudioStreaming";
    String LIVE_VIDEO_STREAMING = "liveVideoStreaming";
    String LIVE_STREAM_WATCH = "liveStreamWatch";
    String CURRENT_MODULE = "currentModule";

    String AMCAT_LOGO_URL = "amcatLogoUrl";

    String CONFIG_ENTITIES = "configEntities";
    String MODULE_WISE_DATA = "moduleWiseData";
    /**
     * The constant is named COUNT, but its value is "usage".
     */
    String COUNT = "usage";

    String STREAM = "stream";
    String QUESTION_DELIVERED = "questionDelivered";

    String TEST_QUES_PREVIOUS_FLAG = "testQuesPreviousFlag";

    String OPTION = "option";

    String SUB_CATEGORY = "subCategory";

    String TRAIT_ID = "traitId";

    String STIMULUS = "stimulus";

    String IS_ADAPTIVE = "isAdaptive";

    String ADDITIONAL_PROPERTIES = "additionalProperties";
    String QUESTION_DELIVERED_FOR_CURRENT_MODULE = "questionDeliveredForCurrentModule";
    String QUESTION_DETAILS = "questionDetails";
    String QUESTION_ID = "questionId";
    String QUESTIONTEXT = "questionText";
    String QUESTION_SKIPPED = "questionSkipped";
    String ANSWER_UPDATED = "answerUpdated";

    String MIN_SPEAKING_TIME = "minSpeakingTime";
    String TEMPLATE_NAME = "templateName";
    String TEMPLATE_NAME_AUDIO_QUERY = "audio-query";
    String INSTRUCTION_OBJECT = "instructionObject";
    String ILLUSTRATIONS = "illustrations";

    String SPEAKING_TIME = "speakingTime";

    String FILE_PATH = "filePath";
    String AUDIO_ERRORS = "audioErrors";
    String VIDEO_ERRORS = "videoErrors";
    String NETWORK_ERRORS = "networkErrors";

    String QUESTION_RECORDING_FILE_NAME = "questionRecordingFileName";

    String THINKING_TIME = "thinkingTime";
    String STIMULUS_FILE_WAIT = "stimulusFileWait";
    String SUBJECT_CONTENT = "subjectContent";

    String MIC_INSTRUCTIONS = "micInstructions";

    String MIC_INSTRUCTIONS_FAILED = "micFailureText";

    String TEST_FORM = "testForm";

    String EMAIL_ID = "emailId";

    String RUN_TYPE = "runType";

    String TEST_ENDED = "testEnded";

    String MODULE_STATUS = "moduleStatus";
    String HEADPHONE_INSTRUCTIONS = "headphoneInstructions";

    /**
     * The value is "questionLevelToggleModules", longer than the constant name.
     */
    String QUESTION_LEVEL_MODULES = "questionLevelToggleModules";

    String RC_TEST_SECTION = "rcTestSection";

    String ANSWER_VALUES = "answerValues";

    String QUESTION_COUNT = "questionCount";
    String QUESTION_COUNT_STATEMENT = "questionCountStatement";

    String EXPIRES_ON = "expiresOn";

    String APPLY_OFF_SET = "applyOffset";

    String ALLOWED_MODULES = "allowedModules";
    String MODULE_ORDER = "moduleOrder";
    String PRINT_SCREEN = "printScreen";
    String LAST_ACTIVITY_TIME = "lastActivityTime";
    String REQUEST_TIME_STAMP = "requestTimeStamp";
    String TIME_STAMP = "timestamp";
    String SVAR_TEST_STATUS = "svarTestStatus";
    String SVAR_DETAILS = "svarDetails";
    String ANSWER_OBJECT = "answerObject";
    /**
     * FILE_NAME is just "name", the same key as NAME and FORM_FIELD_NAME.
     */
    String FILE_NAME = "name";
    String QUESTION_FORMAT = "questionFormat";
    String MODULE_NAME = "moduleName";
    String QUESTION_STATEMENT = "questionStatement";
    String OPTION_SELECTED = "optionSelected";
    String CANDIDATE_DETAILS = "candidateDetails";
    String MODULE_INFO = "moduleInfo";
    String MODULE_DESCRIPTION = "moduleDescription";
    String SHORT_DESCRIPTION = "shortDescription";
    /**
     * The value is "isQuestionLevelLocaleSelectionAllowed", which does not follow the constant's
     * name; MODULE_LEVEL_LOCAL_ALLOWED likewise holds "isModuleLevelLocaleSelectionAllowed".
     */
    String QUESTION_LEVEL_QUESTION_ALLOWED = "isQuestionLevelLocaleSelectionAllowed";
    String MODULE_LEVEL_LOCAL_ALLOWED = "isModuleLevelLocaleSelectionAllowed";
    String ANSWER_OPTIONS = "answerOptions";

    String MODULE_DATA = "moduleData";
    String ANSWER_VALUE = "answerValue";

    String QUESTION_DIRECTION = "questionDirection";
    String SS = "ss";
    /**
     * The two square brackets are part of the string, so any field written or read with this name
     * includes them exactly as shown.
     */
    String SVAR_FILES = "svarFiles[]";
    String CRM_OBJECT = "crmObject";
    String MODULE_TYPE = "moduleType";

    String MODULE_TIME_LEFT = "moduleTimeLeft";

    String SOP_OBJECT = "sopObject";
    String MIS_OBJECT = "misObject";
    String HEADPHONE_CLARITY_FILE_IDENTIFIER = "headphoneClarityFileIdentifier";
    String TEST_QUES_DELIVERED_IDS = "testQuesDeliveredIds";

    int DRIVE_DOWNLOAD = 955;

    String VIDEO_AV_TESTING_KEY = "avTesting";

    String TEST_STATUS = "testStatus";

    /**
     * This key begins with uppercase "AI", as does the capitalised part inside the two keys after
     * it.
     */
    String AI_SCORE_CONSENT_TEXT = "AIScoreConsentText";
    String AI_SCORE_ENABLED = "isAIScoreEnabled";
    String SHOULD_ASK_FOR_AI_SCORE_CONSENT = "shouldAskForAIScoreConsent";
    String IS_ACTIVE_PASSWORD = "isActivePassword";

    String SHOW_INSTRUCTION_TIMER = "showInstructionTimer";

    String TBL_NAME = "tblName";
    String DB_TABLES = "dbTables";
    String DATABASE_SEARCH_FIELDS = "databaseSearchFields";
    String PRIMARY_KEY = "primaryKey";
    String SEARCH_PARAMS = "searchParams";
    String LOGIN_SUCCESS = "loginSuccess";
    String SHOULD_REDIRECT = "shouldRedirect";

    String AMCAT_RESULT_SCORE = "score";
    String AMCAT_RESULT_PERCENTILE = "percentile";
    /**
     * AMCAT_RESULT_MODULE_NAME shares "moduleName" with MODULE_NAME.
     */
    String AMCAT_RESULT_MODULE_NAME = "moduleName";

    String PROCTORING_VIDEO_FILE = "proctoringUploadFile";
    String PROCTORING_VIDEO_FILE_METADATA = "metadata";

    String IS_TESTING_QUESTION_KEY = "isTestingQuestion";

    String DEGREE = "degree";
    String DEGREE_TYPE = "degreeType";

    String TO_CONTENT = "toContent";
    /**
     * Both the name and the value are spelled "discription", and the value must match that
     * spelling exactly.
     */
    String DISCRIPTION = "discription";

    String MODULE_VARS = "moduleVars";

    String TEST_RESULTS = "testResults";

    String MODULES_RESULT = "modulesResult";

    String AMCAT_BRANDING_FLAG = "amcatBrandingFlag";

    String BILINGUAL_MODULES = "bilingualModules";

    String LOCATION = "location";

    String LOGOUT_MESSAGE = "logoutMessage";

    String MODULE_PROPERTY_OVERRIDES = "modulePropertyOverrides";
    String QUESTIONS = "questions";
    String ITEM = "item";

    String FLOW_TYPE = "flowType";

    String REGISTRATION_FORM_FIELDS = "registrationFormFields";
    String HAS_REGISTRATION_FORM = "hasRegistrationForm";


    String IS_DPN_ACCEPTED = "isDpnAccepted";
    String RESUMABLE_TESTS = "resumableTests";
    String MODULE_DELIVERY_CRITERIA = "moduleDeliveryCriteria";

    String QUESTION_TIMEOUT = "questionTimeOut";

    String DISCLAIMER_TEXT = "disclaimerText";

    String NUM_OPTIONAL_MODULE = "numOptionalModule";

    String TAB_NAME = "tabName";
    String TAB_ORDER = "tabOrder";
    String CONTENT = "content";

    String TEST_INSTRUCTION_TEXT = "testInstructionText";
    /**
     * The value of CAPTCHA_LOGIN is just "captcha", and that of TOKEN_LOGIN just "token", without
     * the "Login" suffix.
     */
    String CAPTCHA_LOGIN = "captcha";
    String AUTH_DETAILS = "authDetails";

    String TOKEN_LOGIN = "token";
    /**
     * PASSWORD and AUTO_LOGIN_PASSWORD both hold "password".
     */
    String PASSWORD = "password";

    String TAB = "tab";
    String TABS = "tabs";
    String TAB_LOG = "tabLog";

    String TAB1 = "tab1";
    String TAB2 = "tab2";
    String TAB3 = "tab3";


    String PREV_MODULE_ID = "prevModuleId";
    String MODULE_CLASS = "moduleClass";

    String RECOMMENDED_MODULES = "recommendedModules";

    String SECURITY_QUESTIONS_ANSWER = "securityQuestionsAnswer";
    String SECURITY_QUESTIONS_ID = "securityQuestionsId";
    String IS_ACTIVE = "isActive";

    String CAPTCHA_TOKEN = "captchaToken";
    String CAPTCHA_STRING = "captchaString";

    String CHAT_HISTORY = "chatHistory";

    String T_POD_TYPE = "tpodType";


    String LANG = "lang";
    String LANG_CODE = "langCode";
    String PREV_LANG_ID = "prevLangId";
    String NEXT_LANG_ID = "nextLangId";

    String NEXT_SID = "nextSId";

    String AUTOMATA_PROG_LANG = "programmingLanguages";
    String AUTOMATA_LANG_CHOICE = "langChoice";

    String AUTOMATA_LANG_ID = "langId";
    String AUTOMATA_MODULE_WISE_CHOICE = "moduleWise";
    String AUTOMATA_QUES_WISE_CHOICE = "questionWise";
    /**
     * The name is kept as written; its value "programmingLang" differs from AUTOMATA_PROG_LANG's
     * "programmingLanguages" and from PROG_LANG_DETAILS.
     */
    String AUTOAMTA_QUES_PROG_LANG = "programmingLang";

    String AUTOMATA_LANG_CHOICE_TYPE = "langChoiceType";

    String SKIP_QUESTION_ALLOWED = "skipQuestionAllowed";
    String CREATED_ON = "createdOn";
    String CHOSEN_MODULES = "chosenModules";
    /**
     * Each region code comes in a lowercase and an uppercase form; a case-sensitive check has to
     * test both, or else use equalsIgnoreCase against one of them.
     */
    String AUTOLOGIN_REGION_CHINA = "cn";
    String AUTOLOGIN_REGION_CHINA_CAPS = "CN";
    String AUTOLOGIN_REGION_EUROPE = "eu";
    String AUTOLOGIN_REGION_EUROPE_CAPS = "EU";
    String AUTO_LOGIN_FIELD_REGION = "region";
    String AUTOMATA_LANGUAGE_DETAILS = "languageDetails";
    String AUTOMATA_NO_CHOICE = "noChoice";
    String DEFAULT_AUTOMATA_LANG = "defaultLang";
    String AUTOMATA_QUESTION_LANG = "questionLang";
    String AUTOMATA_DEFAULT_QUESTION_LANGUAGE = "defaultLanguage";
    String AUTOMATA_NEXT_QUES_NUM = "nextQuestionNumber";
    String AUTOMATA_ALLOWED_LANG = "allowedLang";
    String AUTOMATA_QUES_LANG_CHOICE = "langChoiceAvailable";
    String SOURCE = "source";
    String SOURCE_CODE = "sourceCode";
    String COMPILE_TYPE = "compileType";
    /**
     * This value is the String "4", not an int, so it matches only through string equality and not
     * a numeric comparison.
     */
    String COMPILE_TYPE_MANUAL="4";
    String ZIP_URL = "zipUrl";
}

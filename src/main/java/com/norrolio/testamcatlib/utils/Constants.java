/*
 * Collects the shared string keys, action names, request tags, numeric status codes, file-name
 * patterns and language codes that the rest of the app uses, so a sender and its receiver agree on
 * the same text or number by naming one field. Most members are static final primitives or Strings
 * set from literals, which makes them compile-time constants that javac copies into every class
 * reading them; after any such value changes, those classes must be recompiled to see it. A few
 * fields are not final or are not constants, so their current value is read at run time. The one
 * built structure, the coding-language lookup map, is filled once by a static initializer when the
 * class is first loaded, and the long device-model list is a single comma-joined string meant to
 * be split on SEPARATOR_COMMA.
 */
package com.norrolio.testamcatlib.utils;

import java.util.TreeMap;

/**
 * Holds only static members and the nested Trigger enum. Being final, it cannot be subclassed; it
 * declares no constructor, so Java supplies a public no-argument one. A key's text matters
 * wherever an entry is written and later read back, so changing a value while keeping its field
 * name makes anything saved earlier under the old text unreachable.
 */
public final class Constants {

    /**
     * Chat extras use their own field name as the value. Two entries stored under one key in the
     * same map or bundle replace each other, so any new key needs text not already used by another
     * constant here.
     */
    public static final String EXTRA_CHAT_SIMULATION_HISTORY = "EXTRA_CHAT_SIMULATION_HISTORY";
    public static final String EXTRA_CHAT_PASSAGE = "EXTRA_CHAT_PASSAGE";
    public static final String EXTRA_CHAT_DOC = "EXTRA_CHAT_DOC";
    public static final String EXTRA_CHAT_CALL_TEMPLATE_NAME = "EXTRA_CHAT_CALL_TEMPLATE_NAME";
    public static final String EXTRA_USER_DETAIL = "EXTRA_USER_DETAIL";


    //simulation constants
    public static final String EXTRA_VIEW_TYPE_CHAT_DIALOG = "EXTRA_VIEW_TYPE_CHAT_DIALOG";
    /**
     * Action names are matched by their string value, not by field name, so two actions with the
     * same text could not be told apart by a receiver.
     */
    public static final String ACTION_CHANGE_LABEL = "ACTION_CHANGE_LABEL";
    public static final String ACTION_CHAT_INITIATION_ACCEPTED = "ACTION_CHAT_INITIATION_ACCEPTED";
    public static final String ACTION_MULTI_CHAT_SWITCH = "ACTION_MULTI_CHAT_SWITCH";
    public static final String ACTION_MULTI_CHAT_SUMMARY_SWITCH = "ACTION_MULTI_CHAT_SUMMARY_SWITCH";
    public static final String ACTION_MULTI_CHAT_SUMMARY_COMPLETE = "ACTION_MULTI_CHAT_SUMMARY_COMPLETE";
    public static final String ACTION_MULTI_CHAT_MCQ_QUESTION_COMPLETE = "ACTION_MULTI_CHAT_MCQ_QUESTION_COMPLETE";
    /**
     * Java string comparison is case-sensitive, so the camel-case value "multiAction" and an
     * upper-case spelling of it would count as different actions.
     */
    public static final String ACTION_MULTI = "multiAction";
    public static final String ACTION_CALL_INITIATION_ACCEPTED = "ACTION_CALL_INITIATION_ACCEPTED";
    //File system constants
    public static final String EXTRA_DIRECTORY_NAME_AUTO_PROC = "autoProc";
    /**
     * Directory names carry no leading or trailing slash, unlike VIDEO_INTERVIEW_STORAGE_PREFIX
     * further down, so a separator must be supplied when one is appended to a parent path.
     */
    public static final String EXTRA_DIRECTORY_NAME_QUESTIONS_MEDIA = "QuestionAssets";
    public static final String EXTRA_DIRECTORY_NAME_TEST_LOGS = "amcatTestLogs";
    public static final String EXTRA_DIRECTORY_NAME_IMAGE_STORE = "imageStore";
    public static final String EXTRA_DIRECTORY_VIDEO_INTERVIEW_AUDIO = "audioStore";
    /**
     * Section and question numbering starts at 1 here, one-based, while the TUTORIAL_SCREEN values
     * further down start at 0.
     */
    public static final int DEFAULT_SECTION_NUMBER = 1;
    public static final int DEFAULT_QUESTION_NUMBER = 1;
    public static final String EXTRA_SHOW_VIDEO_INSTRUCTION = "EXTRA_SHOW_VIDEO_INSTRUCTION";
    public static final String EXTRA_DIRECTORY_NAME_TEST_MEDIA = "testMedia";

    //---------------------------------- Core Logic Constants

    public static final String SUPPORTED_INTERFACE_LANGUAGE_LOCALE[] = {Constants.LANG_ENGLISH, Constants.LANG_CHINESE, Constants.LANG_DUTCH, Constants.LANG_GERMAN, Constants.LANG_SPANISH, Constants.LANG_PORTUGUESE, Constants.LANG_JAPANESE, Constants.LANG_ITALIAN, Constants.LANG_FRENCH, Constants.LANG_MALAY, Constants.LANG_BAHASE, Constants.LANG_VIETNAMESE, Constants.LANG_THAI, Constants.LANG_HINDI};
    /**
     * A relative path with no leading slash, so it is resolved against whatever root the reader
     * opens it from, not against the file-system root.
     */
    public static final String CALL_SIM_TUTORIAL_AUDIO = "appAssets/call_sim_audio.mp3";
    /**
     * The two camera operation codes are static but not final. They are not compile-time
     * constants, so callers read the current field at run time, any code can reassign them, and
     * they cannot be used as case labels in a switch, which needs constant expressions. The
     * matching string keys EXTRA_CAMERA_OPP_SHOW_FRONT and EXTRA_CAMERA_OPP_CAPTURE_BACK appear
     * further down.
     */
    public static int CAMERA_OP_SHOW_FRONT = 6001;
    public static int CAMERA_OP_CAPTURE_BACK = 6002;

    /**
     * -1 is never a valid zero-based index, so it can mark "no file chosen" without colliding with
     * file 0. Passed unchanged to List.get it throws IndexOutOfBoundsException, and used as an
     * array index it throws ArrayIndexOutOfBoundsException.
     */
    public static final int DEFAULT_PLAY_FILE_INDEX = -1;

    //---------------------------------Common Constant
    public static final String FILE_NAME_DATE_PATTERN_YYYY_MM_DD_HH_MM_SS = "yyyy_MM_dd_HH_mm_ss";
    /**
     * In these date patterns MM is the month and mm the minute, and HH is the 24-hour clock.
     * Underscores replace the spaces and colons of DATE_PATTERN_YYYY_MM_DD_HH_MM_SS so the result
     * can sit inside a file name. This date-only form drops the clock part, so two names built
     * from it on the same day come out identical.
     */
    public static final String FILE_NAME_DATE_PATTERN_YYYY_MM_DD = "yyyy_MM_dd";
    /**
     * A single space character.
     */
    public static final String WHITE_SPACE_1 = " ";
    /**
     * Each extension keeps its leading dot, so it is appended straight to a base name: "answer"
     * plus FILE_EXTENTION_MP3_FORMAT gives "answer.mp3" with no separator to add.
     */
    public static final String FILE_EXTENSION_IMAGE_CAPTURE = ".jpg";
    public static final String FILE_EXTENTION_MP3_FORMAT = ".mp3";
    public static final String FILE_EXTENTION_MP4_FORMAT = ".mp4";
    /**
     * An absolute path that ends with a slash, so a file name can be concatenated onto it without
     * inserting a separator.
     */
    public static final String BASE_AUDIO_FILE_PATH = "/storage/emulated/0/Android/data/com.norrolio.testamcatapp/files/Pictures/";
    /**
     * Unlike the underscore file-name patterns above, this one keeps hyphens, a space and colons,
     * so its output is not meant to be embedded in a file name.
     */
    public static final String DATE_PATTERN_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    /**
     * The int failure codes run from 1 to 9 with no repeats, so each value names exactly one case.
     * A new case needs a number not already taken here. CASE_UPLOADING_FAILURE further down is a
     * String and is not part of this series.
     */
    public static final int CASE_INTERNET_FAILURE = 1;

    //file operation
    public static final int CASE_FOLDER_CREATE_FAILURE = 2;
    public static final int CASE_FILE_NOT_FOUND_FAILURE = 3;
    public static final int CASE_FILE_SIZE_0_FAILURE = 4;
    /**
     * The stored value is 5, not 503, so this constant cannot be compared directly against an HTTP
     * status code; a received status has to be mapped to it first.
     */
    public static final int CASE_503_FAILURE = 5;
    public static final int CASE_MEMORY_CHECK_FAILURE = 6;
    public static final int CASE_CONNECTION_TIMEOUT_FAILURE = 7;
    public static final int CASE_NO_VALUE_URL_FAILURE = 8;
    public static final int CASE_FAULTY_JSON_FAILURE = 9;


    //---------------------------------End Common Constant

    //---------------------------------Logging Constants
    public static final String LOGGING_EVENT = "event";
    /**
     * LOGGING_MESSAGE and MESSAGE further down hold the same text "message", so either field reads
     * or writes the same entry. Editing one of them does not change the other.
     */
    public static final String LOGGING_MESSAGE = "message";
    public static final String LOGGING_DESCRIPTION = "description";
    public static final String LOGGING_PRIORITY = "priority";
    public static final String LOGGING_TIMESTAMP = "timeStamp";
    public static final String LOGGING_EVENT_UPDATE = "loggingUpdate";
    public static final String LOGGING_EVENT_STATUS = "loggingStatus";
    /**
     * The success and failure event values differ, which is what lets a reader tell the two
     * outcomes apart under the LOGGING_EVENT_STATUS key.
     */
    public static final String LOGGING_EVENT_SUCCESS = "loggingEventSuccess";
    public static final String LOGGING_EVENT_FAILED = "loggingEventFailed";
    public static final String ACTION_LOGGING_API_FATAL = "ACTION_LOGGING_API_FATAL";
    public static final String ACTION_TEST_EXIT_AUTOPROC_CASE = "ACTION_TEST_EXIT_AUTOPROC_CASE";
    public static final String ACTION_ALL_FILE_UPLOADED = "allFileUploaded";
    //---------------------------------End Logging Constants
    public static final String EXTRA_SHOW_SOP_ITEM_SELECTION = "EXTRA_SHOW_SOP_ITEM_SELECTION";

    public static final String EXTRA_STRING_SVAR_VIEW_TYPE = "EXTRA_STRING_SVAR_VIEW_TYPE";
    /**
     * The four tutorial screens use consecutive zero-based values 0 to 3, so each value can act
     * directly as a position in a four-item sequence.
     */
    public static final int TUTORIAL_SCREEN_A = 0;
    public static final int TUTORIAL_SCREEN_B = 1;
    public static final int TUTORIAL_SCREEN_C = 2;
    public static final int TUTORIAL_SCREEN_D = 3;
    /**
     * The second bound, 1280, is larger than the 720 used for general capture, so the image taken
     * under the icard variant may be kept at a higher size.
     */
    public static final int MAX_CAMERA_CAPTURE_IMAGE_SIZE = 720;
    public static final int MAX_CAMERA_CAPTURE_ICARD_IMAGE_SIZE = 1280;

    public static final String ACTION_POST_MODULE_SELECTED = "ACTION_POST_MODULE_SELECTED";
    public static final String EXTRA_BUNDLE_MODULE_INFO = "EXTRA_BUNDLE_MODULE_INFO";

    /**
     * Several action values here differ in form from their field names: upload ones are camel
     * case, and ACTION_PRELOAD_API holds "ACTION_PRELOAD". Receivers match the value, so the field
     * name alone does not show the text that travels.
     */
    public static final String ACTION_START_TEST_API = "ACTION_START_TEST_API";
    public static final String ACTION_START_NEW_TEST = "ACTION_START_NEW_TEST";
    public static final String ACTION_TOGGLE_LANGUAGE = "ACTION_TOGGLE_LANGUAGE";
    public static final String ACTION_UPLOAD_START = "uploadStart";
    public static final String ACTION_UPLOAD_SUCCESS = "uploadSuccess";
    public static final String ACTION_UPLOAD_FAILED = "uploadFailed";
    public static final String ACTION_DOWNLOAD_FAILED = "ACTION_DOWNLOAD_FAILED";
    public static final String ACTION_DOWNLOAD_SUCCESS = "ACTION_DOWNLOAD_SUCCESS";
    public static final String ACTION_USER_INITIATED_TEST_PAUSE = "ACTION_USER_INITIATED_TEST_PAUSE";
    public static final String ACTION_FRAG_PAUSE = "ACTION_FRAG_PAUSE";
    public static final String ACTION_PRELOAD_API = "ACTION_PRELOAD";
    public static final String ACTION_MCQ_PRELOAD = "ACTION_MCQ_PRELOAD";
    public static final String ACTION_SHOW_TEST_INSTRUCTION = "ACTION_SHOW_TEST_INSTRUCTION";
    public static final String ACTION_TEST_INSTRUCTION_SEEN = "ACTION_TEST_INSTRUCTION_SEEN";
    public static final String ACTION_SHOW_MODULE_INSTRUCTION = "ACTION_SHOW_MODULE_INSTRUCTION";
    public static final String ARG_INSTRUCTION_TEXT = "ARG_INSTRUCTION_TEXT";
    public static final String ACTION_ADD_TIMER_THINK_TIME = "ACTION_ADD_TIMER_THINK_TIME";
    public static final String ACTION_NOTIFY_TEST_PAUSE = "ACTION_NOTIFY_TEST_PAUSE";
    public static final String ACTION_SNOOZE = "ACTION_SNOOZE";
    public static final String ACTION_TEST_NORMAL_FLOW_ANSWER_SUBMIT = "ACTION_TEST_NORMAL_FLOW_ANSWER_SUBMIT";
    public static final String IS_ALIVE_TAG = "IS_ALIVE_TAG";

    /**
     * These extras use their field name as their value. Each sender must write and each receiver
     * must read through the same constant, because a lookup under a different key finds nothing.
     */
    public static final String EXTRA_MODULE_ID = "EXTRA_MODULE_ID";
    public static final String EXTRA_QUESTION_TYPE = "EXTRA_QUESTION_TYPE";
    public static final String EXTRA_QUESTION_DELIVERED_COUNT = "EXTRA_QUESTION_DELIVERED_COUNT";
    public static final String EXTRA_QUESTION_MODEL = "EXTRA_QUESTION_MODEL";
    public static final String EXTRA_IS_BILINGUAL_MODULE = "EXTRA_IS_BILINGUAL_MODULE";
    public static final String EXTRA_DEFAULT_LANGUAGE = "EXTRA_DEFAULT_LANGUAGE";
    public static final String EXTRA_ALLOWED_LANGUAGE = "EXTRA_ALLOWED_LANGUAGE";
    public static final String EXTRA_ACTION_TYPE = "EXTRA_ACTION_TYPE";
    public static final String EXTRA_ACTIVITY_NAME = "EXTRA_ACTIVITY_NAME";
    public static final String EXTRA_CAN_SWITCH_MODULE = "EXTRA_CAN_SWITCH_MODULE";
    public static final String EXTRA_AUTH_DETAIL = "EXTRA_AUTH_DETAIL";
    public static final String EXTRA_MODULE_CLASS = "EXTRA_MODULE_CLASS";
    public static final String EXTRA_TEST_INSTRUCTION = "EXTRA_TEST_INSTRUCTION";
    public static final String EXTRA_MODULE_TIME_LEFT = "EXTRA_MODULE_TIME_LEFT";
    public static final String EXTRA_HAS_MODULE_TIMER = "EXTRA_HAS_MODULE_TIMER";
    public static final String EXTRA_HIDE_TEST_RUNNING_MESSAGE = "EXTRA_HIDE_TEST_RUNNING_MESSAGE";
    public static final String EXTRA_SCREEN_TYPE = "EXTRA_SCREEN_TYPE";
    public static final String EXTRA_SCREEN_TYPE_TEST = "EXTRA_SCREEN_TYPE_TEST";
    public static final String EXTRA_SCREEN_TYPE_NON_TEST = "EXTRA_SCREEN_TYPE_NON_TEST";
    public static final String EXTRA_CHAT_NAV_LOG_EVENT = "EXTRA_CHAT_NAV_LOG_EVENT";
    public static final String EXTRA_NEXT_VIEW = "EXTRA_NEXT_VIEW";
    public static final String EXTRA_SHOULD_REDIRECT = "EXTRA_SHOULD_REDIRECT";
    public static final String EXTRA_BUNDLE_START_UPLOAD = "EXTRA_BUNDLE_START_UPLOAD";
    public static final String EXTRA_BUNDLE_UPLOAD_UPDATE = "EXTRA_BUNDLE_UPLOAD_UPDATE";
    public static final String EXTRA_BUNDLE_SVAR_DETAIL = "EXTRA_BUNDLE_SVAR_DETAIL";
    /**
     * EXTRA_PREVIOUS holds "PREVIOUS", and EXTRA_SELECTED_QUESTION and
     * EXTRA_SELECTED_QUESTION_NUMBER further down also drop the EXTRA_ prefix from their values.
     * Going by the constant rather than retyping the text keeps both ends in step.
     */
    public static final String EXTRA_PREVIOUS = "PREVIOUS";
    public static final String EXTRA_PREVIOUS_MODULE_ID = "EXTRA_PREVIOUS_MODULE_ID";
    public static final String EXTRA_PREVIOUS_MODULE_Status = "EXTRA_PREVIOUS_MODULE_Status";

    public static final String EXTRA_PREVIOUS_VIEW_VISIBILITY = "EXTRA_PREVIOUS_VIEW_VISIBILITY";
    public static final String EXTRA_SECRET_KEY = "EXTRA_SECRET_KEY";
    public static final String EXTRA_AMCAT_ID = "EXTRA_AMCAT_ID";
    public static final String EXTRA_SID = "EXTRA_SID";
    public static final String EXTRA_SELECTED_ANSWER = "EXTRA_SELECTED_ANSWER";
    public static final String EXTRA_SELECTED_ANSWER_TYPED = "EXTRA_SELECTED_ANSWER_TYPED";
    public static final String EXTRA_SELECTED_ANSWER_MAP = "EXTRA_SELECTED_ANSWER_MAP";
    public static final String EXTRA_SJT_ANSWER = "EXTRA_SJT_ANSWER";
    public static final String EXTRA_PLAY_FILE_INDEX = "EXTRA_PLAY_FILE_INDEX";
    public static final String EXTRA_QUESTION_NUMBER = "EXTRA_QUESTION_NUMBER";
    public static final String EXTRA_SELECTED_QUESTION = "SELECTED_QUESTION";
    public static final String EXTRA_SELECTED_QUESTION_NUMBER = "SELECTED_QUESTION_NO";
    public static final String EXTRA_TOTAL_QUESTIONS_IN_MODULE = "EXTRA_TOTAL_QUESTIONS_IN_MODULE";
    public static final String EXTRA_SELECTED_LANGUAGE_CODE = "EXTRA_SELECTED_LANGUAGE_CODE";
    public static final String EXTRA_SELECTED_LANGUAGE_NAME = "EXTRA_SELECTED_LANGUAGE_NAME";

    /**
     * EXTRA_SVAR_DETAIL ("svarDetail"), EXTRA_BUNDLE_SVAR_DETAIL and EXTRA_PARAM_SVAR_DETAIL
     * ("extra_svar_detail") are three different keys, so a value stored under one is not found
     * under either of the others.
     */
    public static final String EXTRA_SVAR_DETAIL = "svarDetail";
    public static final String EXTRA_QUESTION_DETAIL = "EXTRA_QUESTION_DETAIL";
    public static final String EXTRA_RESUMABLE_TEST_LIST = "EXTRA_RESUMABLE_TEST_LIST";
    public static final String EXTRA_SELECTED_RESUMABLE_TEST = "EXTRA_SELECTED_RESUMABLE_TEST";
    public static final String EXTRA_RESUMABLE_TEST_SECURITY_QUESTION = "EXTRA_RESUMABLE_TEST_SECURITY_QUESTION";
    public static final String EXTRA_RESUME_STATUS = "EXTRA_RESUME_STATUS";
    public static final String EXTRA_ANSWER_DATA_VIDEO_INTERVIEW = "EXTRA_ANSWER_DATA_VIDEO_INTERVIEW";
    public static final String EXTRA_SELECTED_MODULE_ID_JSON = "EXTRA_SELECTED_MODULE_ID_JSON";
    public static final String EXTRA_TIME_TAKEN = "EXTRA_TIME_TAKEN";
    public static final String EXTRA_TIME_IDLE = "EXTRA_TIME_IDLE";
    public static final String EXTRA_TIME_TYPING = "EXTRA_TIME_TYPING";
    public static final String EXTRA_LOGIN_DOMAIN = "EXTRA_LOGIN_DOMAIN";
    public static final String EXTRA_IS_TUTORIAL_SKIPPED = "EXTRA_IS_TUTORIAL_SKIPPED";
    public static final String EXTRA_BIOMETRIC_VIEW = "EXTRA_BIOMETRIC_VIEW";
    public static final String EXTRA_BIOMETRIC_ANSWER = "EXTRA_BIOMETRIC_ANSWER";

    public static final String EXTRA_PERSONALITY_VIEW = "EXTRA_PERSONALITY_VIEW";
    public static final String EXTRA_PERSONALITY_ANSWER = "EXTRA_PERSONALITY_ANSWER";
    public static final String EXTRA_SJT_VIEW = "EXTRA_SJT_VIEW";
    public static final String EXTRA_DEMO_QUESTION = "EXTRA_DEMO_QUESTION";
    public static final String EXTRA_TEST_DETAILS_AMCAT = "EXTRA_TEST_DETAILS_AMCAT";
    public static final String EXTRA_API_RESPONSE = "EXTRA_API_RESPONSE";
    public static final String EXTRA_DATA_KEY = "EXTRA_DATA_KEY";
    /**
     * A short lower-case value; being generic, it could clash if the same map also receives
     * another entry keyed "list".
     */
    public static final String EXTRA_LIST = "list";
    public static final String EXTRA_SEARCH_PARAMS = "EXTRA_SEARCH_PARAMS";
    public static final String EXTRA_PARCEL_INTENT_DATA = "EXTRA_PARCEL_INTENT_DATA";
    public static final String EXTRA_PARCEL_SVAR_QUESTION = "EXTRA_PARCEL_SVAR_QUESTION";
    public static final String EXTRA_PARCEL_SVAR_SECTION = "EXTRA_PARCEL_SVAR_SECTION";

    public static final String RESUME_QUESTION_TAG = "RESUME_QUESTION_TAG";
    public static final String EXTRA_IS_SVAR_ID_LOGIN = "EXTRA_IS_SVAR_ID_LOGIN";
    public static final String EXTRA_SHOULD_DISPLAY_TUTORIAL = "EXTRA_SHOULD_DISPLAY_TUTORIAL";


    public static final String ACTION_RESUME = "ACTION_RESUME";
    public static final String ACTION_REPEATE_QUESTION = "actionRepeateQuestion";

    /**
     * Like the camera codes near the top, this count is not final. Its current value, 2, is read
     * at run time, and any code can reassign it for all later readers.
     */
    public static int MAX_API_RETRY_COUNT = 2;

    public static final String ACTION_RECORD_ERROR = "ACTION_RECORD_ERROR";
    public static final String ACTION_VIDEO_INTERVIEW_RESPONSE = "ACTION_VIDEO_INTERVIEW_RESPONSE";
    public static final String ACTION_VIDEO_INTERVIEW_ANSWER = "ACTION_VIDEO_INTERVIEW_ANSWER";
    public static final String ACTION_VIDEO_INTERVIEW_SUBMIT_TESTING_ANSWER = "ACTION_VIDEO_INTERVIEW_SUBMIT_TESTING_ANSWER";
    public static final String ACTION_VIDEO_INTERVIEW_TESTING = "ACTION_VIDEO_INTERVIEW_TESTING";
    public static final String ACTION_VIDEO_INTERVIEW_TESTING_RECORD_AGAIN = "ACTION_VIDEO_INTERVIEW_TESTING_RECORD_AGAIN";

    /**
     * These worker and upload action values use lower-case snake case, unlike most ACTION_ values.
     * The worker reads them by the exact text, including case.
     */
    public static final String ACTION_WORKER_INTENT = "action_upload_worker";
    public static final String ACTION_UPLOAD_UPDATE = "action_upload_update";
    public static final String ACTION_UPLOAD = "action_upload";
    public static final String ACTION_FRAG_PAUSE_SHOW_TIMER = "ACTION_FRAG_PAUSE_SHOW_TIMER";
    public static final String ACTION_HIT_MIS_API = "ACTION_HIT_MIS_API";
    public static final String EXTRA_MIS_SEARCH_PARAMS = "EXTRA_MIS_SEARCH_PARAMS";
    public static final String EXTRA_MIS_SEARCH_RESULT = "EXTRA_MIS_SEARCH_RESULT";
    public static final String EXTRA_MIS_SEARCH_TABLE_NAME = "EXTRA_MIS_SEARCH_TABLE_NAME";
    public static final String ACTION_MIS_QUERY_RESULT = "ACTION_MIS_QUERY_RESULT";
    public static final String ACTION_SHOW_VIDEO_INSTRUCTION = "actionShowVideoInstruction";
    public static final String ACTION_MOVE_TO_BACK_STACK = "ACTION_MOVE_TO_BACK_STACK";
    public static final String ACTION_MODULE_DIRECTION_SEEN = "ACTION_MODULE_DIRECTION_SEEN";

    public static final String ACTION_SEARCH_SHOW_QUESTION = "ACTION_SEARCH_SHOW_QUESTION";
    public static final String ACTION_PRELOAD_STATUS = "ACTION_PRELOAD_STATUS";
    public static final String ACTION_SJT_PRELOAD = "actionSjtpreload";
    public static final String ACTION_RETRY_QUESTION_FETCH = "ACTION_RETRY_QUESTION_FETCH";
    public static final String EXTRA_COUNTER_VALUE = "EXTRA_COUNTER_VALUE";
    public static final String ACTION_ERROR_CONNECTION = "ACTION_ERROR_CONNECTION";
    public static final String ACTION_TEST_EXIT_PAUSE_RESUME = "ACTION_TEST_EXIT_PAUSE_RESUME";
    public static final String ACTION_TEST_EXIT_PAUSE_QUESTION_SCREEN = "ACTION_TEST_EXIT_PAUSE_QUESTION_SCREEN";
    //------------------------------------------------- animation assets constants
    public static final String ACTION_SJT_ANIMATION_ZIP_BASE_URL = "http://assessment-host.example/api/v1/animation/download-test-data?";
    /**
     * The query keys below are joined onto the animation download base address, which ends in "?",
     * so a query string can follow it directly, such as "moduleId=5&lang=en" built from
     * URL_MODULE_ID and URL_LANG. A value containing '&' or '=' would need URL encoding to remain
     * a single parameter.
     */
    public static final String URL_CHARACTER = "characters";
    public static final String URL_BACKGROUND = "backgrounds";
    public static final String URL_SOUNDS = "sounds";
    public static final String URL_IMAGES = "images";
    public static final String URL_LANG = "lang";
    public static final String URL_MODULE_ID = "moduleId";
    public static final String URL_AMCAT_ID = "amcatId";
    public static final String ACTION_ANIMATION_HANDLER = "animationHandler";
    public static final String ACTION_ANIMATION_DRAWABLE = "animationDrawable";
    public static final String ACTION_SVAR_QUESTION_COMPLETE = "ACTION_SVAR_QUESTION_COMPLETE";
    public static final String ACTION_SVAR_SECTION_COMPLETE = "ACTION_SVAR_SECTION_COMPLETE";

    public static final String SVAR_CBT = "SvarCBT";
    public static final String ACTION_SVAR_VIEW_TYPE_QUESTION = "ACTION_SVAR_VIEW_TYPE_QUESTION";
    public static final String ACTION_SVAR_VIEW_TYPE_SECTION = "ACTION_SVAR_VIEW_TYPE_SECTION";
    /**
     * The value differs from ACTION_SVAR_QUESTION_COMPLETE both in spelling and in case, so the
     * two are separate actions that receivers handle independently.
     */
    public static final String ACTION_SVAR_QUESTION_COMPLETE2 = "actionSvarQuestionComplete2";
    public static final String ACTION_EMAIL_SAVE = "ACTION_EMAIL_SAVE";
    public static final String ACTION_ILLUSTRATION_FRAGMENT = "actionIllustrationFragment";
    /**
     * The value text differs from the field name, and the same holds for
     * ACTION_WRITEX_QUESTION_COMPLETE below. Matching goes by value, so code should refer to the
     * field and never retype the text it suggests.
     */
    public static final String ACTION_EMAIL_QUESTION_COMPLETE = "ACTION_EMAIL_QUESTIOIN";
    public static final String ACTION_SVAR_SECTION_SHOW_COMPLETE = "ACTION_SVAR_SECTION_SHOW_COMPLETE";
    public static final String ACTION_MODULE_VIDEO_INSTRUCTION_SEEN = "actionVideoInstructionSeen";
    public static final String ACTION_CHAT_MCQ_QUESTION_COMPLETE = "ACTION_CHAT_MCQ_QUESTION_COMPLETE";
    public static final String ACTION_FETCH_STATE_LIST = "ACTION_FETCH_STATE_LIST";
    public static final String ACTION_FETCH_COLLEGE_LIST = "ACTION_FETCH_COLLEGE_LIST";
    public static final String ACTION_FETCH_COUNTRY_LIST = "ACTION_FETCH_COUNTRY_LIST";
    public static final String ACTION_FETCH_UNIVERSITY_LIST = "ACTION_FETCH_UNIVERSITY_LIST";
    public static final String ACTION_FETCH_STREAM_LIST = "ACTION_FETCH_STATE_LIST";
    public static final String ACTION_FETCH_DEGREE_LIST = "ACTION_FETCH_DEGREE_LIST";
    public static final String ACTION_SIMPLE_MCQ_QUESTION_COMPLETE = "ACTION_SIMPLE_MCQ_QUESTION_COMPLETE";
    public static final String ACTION_WRITEX_QUESTION_COMPLETE = "ACTION_WRITEX_QUESTIOIN";
    public static final String ACTION_CONTENT_MODERATION_QUESTION_COMPLETE = "ACTION_CONTENT_MODERATION_QUESTION_COMPLETE";
    public static final String ACTION_SIMPLE_MCQ_QUESTION_TYPE_92_COMPLETE = "ACTION_SIMPLE_MCQ_QUESTION_TYPE_92_COMPLETE";
    public static final String ACTION_SIMPLE_MCQ_QUESTION_IMAGE_CAPTURE = "ACTION_SIMPLE_MCQ_QUESTION_IMAGE_CAPTURE";
    public static final String ACTION_CHAT_NAV_LOG_EVENT = "ACTION_CHAT_NAV_LOG_EVENT";
    public static final String ACTION_CHAT_DB_SEARCH_API = "ACTION_CHAT_DB_SEARCH_API";
    public static final String ACTION_HEADPHONE_TEST_SUCCESSFUL = "ACTION_HEADPHONE_TEST_SUCCESSFUL";

    public static final String EXTRA_IS_MULTILINGUAL_MODULE = "EXTRA_IS_MULTILINGUAL_MODULE";
    public static final String EXTRA_FOR_MULTILINGUAL = "EXTRA_FO_MULTILINGUAL";
    public static final String EXTRA_QUESTION_OBJECT = "EXTRA_QUESTION_OBJECT";
    public static final String EXTRA_TEST_APP_STATUS = "EXTRA_TEST_APP_STATUS";
    /**
     * Six separate rectangle keys, numbered 1 to 6, so up to six view bounds can travel side by
     * side without overwriting one another.
     */
    public static final String EXTRA_VIEW_RECT_1 = "EXTRA_VIEW_RECT_1";
    public static final String EXTRA_VIEW_RECT_2 = "EXTRA_VIEW_RECT_2";
    public static final String EXTRA_VIEW_RECT_3 = "EXTRA_VIEW_RECT_3";
    public static final String EXTRA_VIEW_RECT_4 = "EXTRA_VIEW_RECT_4";
    public static final String EXTRA_VIEW_RECT_5 = "EXTRA_VIEW_RECT_5";
    public static final String EXTRA_VIEW_RECT_6 = "EXTRA_VIEW_RECT_6";
    public static final String EXTRA_WRITTEN_ANSWER = "EXTRA_WRITTEN_ANSWER";
    public static final String EXTRA_WRITTEN_EMAIL_ANSWER = "EXTRA_WRITTEN_EMAIL_ANSWER";
    public static final String ANSWER_ORDER_ARRAY = "ANSWER_ORDER_ARRAY";
    public static final String ACTION_TESTCASE_VIEW_CREATED = "ACTION_TESTCASE_VIEW_CREATED";
    public static final String EXTRA_PARAM_LOGGING_DATA = "extra_logging_data";
    public static final String EXTRA_PARAM_IS_EVENT_TYPE_FATAL = "eventTypeFatal";
    public static final String ACTION_CHAT_LOGIN_ACCEPTED = "ACTION_CHAT_LOGIN_ACCEPTED";
    public static final String EXTRA_PROCTURING_DETAILS = "EXTRA_PROCTURING_DETAILS";
    public static final String AUTO_PROCTORING_TAG = "AUTO_PROCTORING_TAG";

    //for video interview
    public static final String EXTRA_VIDEO_INTERVIEW_KEY = "EXTRA_VIDEO_INTERVIEW_KEY";
    /**
     * The video interview keys below share the EXTRA_VIDEO_INTERVIEW_ prefix and use their field
     * name as their value.
     */
    public static final String EXTRA_VIDEO_INTERVIEW_BASE_PATH = "EXTRA_VIDEO_INTERVIEW_BASE_PATH";
    public static final String EXTRA_VIDEO_INTERVIEW_RESPONSE = "EXTRA_VIDEO_INTERVIEW_RESPONSE";
    public static final String EXTRA_VIDEO_INTERVIEW_MODULE_INFO = "EXTRA_VIDEO_INTERVIEW_MODULE_INFO";
    public static final String EXTRA_VIDEO_INTERVIEW_SUCCESS = "EXTRA_VIDEO_INTERVIEW_SUCCESS";
    public static final String EXTRA_VIDEO_INTERVIEW_NO_INTERNET = "EXTRA_VIDEO_INTERVIEW_NO_INTERNET";
    public static final String EXTRA_VIDEO_INTERVIEW_LOG_OUT = "EXTRA_VIDEO_INTERVIEW_LOG_OUT";
    public static final String EXTRA_VIDEO_INTERVIEW_TESTING_PROCEED = "EXTRA_VIDEO_INTERVIEW_TESTING_PROCEED";
    public static final String EXTRA_VIDEO_INTERVIEW_ANSWER = "EXTRA_VIDEO_INTERVIEW_ANSWER";
    /**
     * The storage prefix and answer segment each begin with a slash and have no trailing slash.
     * Appending them in order to a base that has no trailing slash gives base +
     * "/video-interview/answer". A base that already ends in a slash would produce a doubled
     * separator.
     */
    public static final String VIDEO_INTERVIEW_STORAGE_PREFIX = "/video-interview";
    public static final String VIDEO_INTERVIEW_STORAGE_ANSWER = "/answer";
    /**
     * These file names carry no leading slash, so they follow a separator appended after the
     * answer directory. The constant named for video holds "images.txt", so the stored file is a
     * text file, whatever its field name says.
     */
    public static final String VIDEO_INTERVIEW_ANSWER_ZIP_FILE_NAME = "av.zip";
    public static final String VIDEO_INTERVIEW_ANSWER_VIDEO_FILE_NAME = "images.txt";
    public static final String VIDEO_INTERVIEW_ANSWER_AUDIO_FILE_NAME = "avTesting_audio.wav";
    /**
     * At 15 frames per second, a 60-second answer yields 15 × 60 = 900 frames, and the capture
     * rate scales any frame count in direct proportion.
     */
    public static final int VIDEO_INTERVIEW_FRAME_RATE = 15;
    public static final String ACTION_START_ANSWERS_UPLOAD = "ACTION_START_ANSWERS_UPLOAD";
    public static final String ACTION_ERROR_SCREEN_TYPE = "ACTION_ERROR_SCREEN_TYPE";
    public static final String ACTION_CALL_SIMULATION_SUMMARY_COMPLETE = "ACTION_CALL_SIMULATION_SUMMARY_COMPLETE";
    public static final String ACTION_RETRY_LOGOUT_API = "ACTION_RETRY_LOGOUT_API";

    /**
     * The EXTRA_PARAM_ values use lower-case snake case except the user detail key, which keeps
     * its upper-case field name as text. Readers must match each one exactly.
     */
    public static final String EXTRA_PARAM_AMCAT_ID = "extra_amcatid";
    public static final String EXTRA_PARAM_TOTAL_QUESTIONS = "extra_total_question";
    public static final String EXTRA_PARAM_AUTH_DETAIL = "extra_auth_detail";
    public static final String EXTRA_PARAM_SVAR_DETAIL = "extra_svar_detail";
    public static final String EXTRA_PARAM_USER_DETAIL = "EXTRA_PARAM_USER_DETAIL";
    public static final String ACTION_START_PAUSE_PERMISSION_DENIED = "ACTION_START_PAUSE_PERMISSION_DENIED";
    public static final String ACTION_RETRY_AUTOMATA_CONNECTION = "ACTION_RETRY_AUTOMATA_CONNECTION";
    public static final String ACTION_TEST_COMPLETED = "ACTION_TEST_COMPLETED";
    public static final String ACTION_ERROR_EXPECTED = "ACTION_ERROR_EXPECTED";

    public static final String RE_TYPE_EMAIL_ID = "retypeEmail";
    public static final String G_NAME_DEGREE_SELECTOR = "degree_selector";

    /**
     * The value is written as a regular expression, with each '|' and '$' escaped, so String.split
     * with it breaks "A|$|B" into "A" and "B". Used with indexOf or contains, it would search for
     * the backslashes themselves and find nothing.
     */
    public static final String SEPARATOR_SVAR_ANSWER_OPTION = "\\|\\$\\|";
    /**
     * DEGREE_BACHELOR and BACHELOR both hold "bachelor", and DEGREE_PG_DIP and PG both hold "pg".
     * Each pair reads the same entry, but changing one field's text leaves its twin unchanged.
     */
    public static final String DEGREE_BACHELOR = "bachelor";
    public static final String DEGREE_MASTER = "master";
    public static final String DEGREE_DOC = "doc";
    public static final String DEGREE_DIPLOMA = "diploma";
    public static final String DEGREE_PG_DIP = "pg";
    public static final String DEGREE_PROF = "prof";
    public static final String EMAIL_ID = "emailId";
    public static final String YEAR = "year";
    public static final String PASSING = "passing";
    public static final String BACHELOR = "bachelor";
    public static final String PG = "pg";
    /**
     * Values like "done 12th" and "diploma detail" contain spaces, so they must be compared whole;
     * trimming or splitting on whitespace would break the match.
     */
    public static final String DONE_12 = "done 12th";
    public static final String DIPLOMADETAIL = "diploma detail";
    public static final String DIPLOMA_DETAIL = "diplomadetail";
    /**
     * Capitalized and containing a space, so only an exact, case-sensitive comparison matches it.
     */
    public static final String G_NAME_SECURITY_QUESTION = "Security question";
    public static final String INTERMEDIATE = "Intermediate";
    public static final String FRESHER = "Fresher";
    public static final String EXPERIENCE = "Experience";
    public static final String INPUT_TYPE_EMAIL = "Email";
    public static final String INPUT_TYPE_MOBILE = "Mobile";
    public static final String INPUT_TYPE_NUMERIC = "Numeric";
    public static final String WORST = "worst";
    public static final String BEST = "best";
    public static final String COUNT = "count";
    public static final String EXTRA_MODULE_TYPE = "ModuleType";

    public static final String TITLE = "title";

    public static final String PATH = "path";
    /**
     * DOB and NAME_DOB hold the same text "dob", so either field names the same entry.
     */
    public static final String DOB = "dob";
    public static final String NAME_DOB = "dob";
    /**
     * These camel-case names combine a level or board with a year, and each must match the field
     * name used in the registration data exactly.
     */
    public static final String NAME_BOARD_12 = "boardName12";
    public static final String NAME_DOC_YEAR = "docYear";
    public static final String NAME_MASTER_YEAR = "masterYear";
    public static final String NAME_BACHELOR_YEAR = "bachelorYear";
    public static final String NAME_PASSING_YEAR_10 = "passingYear10";
    public static final String NAME_PASSING_YEAR_12 = "passingYear12";
    public static final String NAME_DIPLOMA_YEAR = "diplomaYear";

    public static final String EXTRA_CANDIDATE_DETAILS = "EXTRA_CANDIDATE_DETAILS";
    public static final String SUBGROUP_SPECIAL_CASE = "subgroup_case";

    /**
     * The candidate variant extends the normal value with a leading word and a space, so a prefix
     * or contains check for "TPOD" would match both; only equals separates them.
     */
    public static final String TPOD_TYPE_NORMAL = "TPOD";
    public static final String TPOD_TYPE_CANDIDATE = "Candidate TPOD";

    /**
     * Severity names are lower case, so a severity arriving as "ERROR" would not equal ERROR
     * without equalsIgnoreCase.
     */
    public static final String INFO = "info";
    public static final String WARN = "warn";
    public static final String ERROR = "error";
    public static final String FATAL = "fatal";
    public static final String MESSAGE = "message";


    public static final String ACTION_TOGGLE_INTERFACE_LANGUAGE = "ACTION_TOGGLE_INTERFACE_LANGUAGE";
    public static final String ACTION_REDIRECT_TO_URL = "ACTION_REDIRECT_TO_URL";

    public static final String LANGUAGE_STRINGS = "languageStringsData";
    public static final String LANGUAGE_STRINGS_ENGLISH = "languageStringsDataEnglish";
    public static final String LOCALE_FOR_STRINGS = "LOCALE_FOR_STRINGS";

    /**
     * A comma has no special meaning in a regular expression, so String.split with this separator
     * splits on the literal comma. "a,b,c" gives three parts.
     */
    public static final String SEPARATOR_COMMA = ",";
    /**
     * Escaped because a bare "|" in a regular expression is an empty alternation: "k|v".split("|")
     * splits between every character, while split with this value gives "k" and "v".
     */
    public static final String SEPARATOR_REGISTRATION_FORM_KEY_VAL = "\\|";
    /**
     * The three characters "!0!" have no regular-expression meaning, so splitting on this value
     * behaves the same as a literal search.
     */
    public static final String SEPARATOR_FOR_LIST = "!0!";
    public static final String BACKGROUND_UPLOAD = "BACKGROUND_UPLOAD";
    public static final String FOREGROUND_RETRY_UPLOAD = "FOREGROUND_RETRY_UPLOAD";
    public static final String FOREGROUND_UPLOAD = "FOREGROUND_UPLOAD";

    /**
     * Auto-proctoring codes run from 101 to 106, outside the 1 to 9 of the CASE_ failure codes and
     * the 99 and 100 of the logout codes, so a single int does not fall into two of these groups.
     */
    public static final int AUTOPROC_CAMERA_DEVICE_NOT_FOUND = 101;
    public static final int AUTOPROC_CAMERA_DEVICE_REMOVED = 102;
    public static final int AUTOPROC_CAMERA_DEVICE_BLOCKED = 103;
    public static final int AUTOPROC_UNABLE_TO_CAPTURE_IMAGE = 104;
    public static final int AUTOPROC_OFFFOCUS_COUNT_EXCEED = 105;
    public static final int AUTOPROC_PRINTSCREEN_COUNT_EXCEED = 106;

    public static final String MODULE_RESULT_DATA = "MODULE_RESULT_DATA";
    public static final String MODULE_TIME_LEFT = "MODULE_TIME_LEFT";
    public static final String EXTRA_IMAGE_BASE64 = "EXTRA_IMAGE_BASE64";
    public static final String LOCATION = "LOCATION";
    public static final String RECORDING_TYPE_AUDIO = "AUDIO";
    public static final String RECORDING_TYPE_DTMF = "DTMF";

    public static final String EXTRA_CAMERA_ERROR_CODE = "EXTRA_CAMERA_ERROR_CODE";
    public static final String EXTRA_CAMERA_OPP_SHOW_FRONT = "EXTRA_CAMERA_OPP_SHOW_FRONT";
    public static final String EXTRA_CAMERA_OPP_CAPTURE_BACK = "EXTRA_CAMERA_OPP_CAPTURE_BACK";
    public static final String ACTION_CAMERA_ERROR = "ACTION_CAMERA_ERROR";
    public static final String ACTION_FRONT_CAM_ERROR = "ACTION_FRONT_CAM_ERROR";
    public static final String ACTION_CAMERA_IMAGE_CAPTURE_SUCCESS = "ACTION_CAMERA_IMAGE_CAPTURE_SUCCESS";
    public static final String ACTION_AUDIO_FILE_ERROR = "ACTION_AUDIO_FILE_ERROR";
    public static final String ACTION_DEVICE_SPEAKER_ERROR = "ACTION_DEVICE_SPEAKER_ERROR";
    public static final String ACTION_MIC_CALIBRATION = "ACTION_MIC_CALIBRATION";
    public static final String ACTION_MIC_CALIBRATION_FAILED = "ACTION_MIC_CALIBRATION_FAILED";
    public static final String NO = "no";

    public static final String DEVICE_LANGUAGE = "DEVICELANG";

    /**
     * Two-letter lower-case language codes. The supported-locale array near the top refers to them
     * with a Constants. prefix; that qualified forward reference compiles, and because these are
     * constants the array receives the real codes. English sits at index 0 of that array.
     */
    public static final String LANG_ENGLISH = "en";
    /**
     * Region variants use the hyphen form accepted by Locale.forLanguageTag. Locale.toString
     * writes an underscore instead, as in "en_US", so the two forms never compare equal as
     * strings.
     */
    public static final String LANG_ENGLISH_US = "en-US";
    /**
     * The _CAPS variants are upper case, and String.equals is case-sensitive, so "EN" does not
     * equal LANG_ENGLISH; equalsIgnoreCase matches both.
     */
    public static final String LANG_ENGLISH_caps = "EN";
    public static final String LANG_CHINESE = "zh";
    public static final String LANG_CHINESE_CAPS = "zh";
    public static final String LANG_CHINESE_CN = "zh-CN";
    public static final String LANG_DUTCH = "nl";
    public static final String LANG_DUTCH_CAPS = "NL";
    public static final String LANG_DUTCH_NL = "nl-NL";
    public static final String LANG_GERMAN = "de";
    public static final String LANG_GERMAN_CAPS = "DE";
    public static final String LANG_GERMAN_DE = "de-DE";
    public static final String LANG_SPANISH = "es";
    public static final String LANG_SPANISH_CAPS = "ES";
    public static final String LANG_SPANISH_ES = "'es-ES";
    public static final String LANG_PORTUGUESE = "pt";
    public static final String LANG_PORTUGUESE_CAPS = "PT";
    public static final String LANG_PORTUGUESE_PT = "pt-PT";
    public static final String LANG_JAPANESE = "ja";
    public static final String LANG_JAPANESE_CAPS = "JA";
    public static final String LANG_JAPANESE_JP = "ja-JP";
    public static final String LANG_ITALIAN = "it";
    public static final String LANG_ITALIAN_CAPS = "IT";
    public static final String LANG_ITALIAN_IT = "it-IT";
    public static final String LANG_FRENCH = "fr";
    public static final String LANG_FRENCH_CAPS = "FR";
    public static final String LANG_FRENCH_FR = "fr-FR";
    public static final String LANG_MALAY = "ms";
    public static final String LANG_MALAY_CAPS = "MS";
    public static final String LANG_MALAY_MY = "ms-MY";
    /**
     * "in" is the legacy ISO 639 code that java.util.Locale has long returned from getLanguage in
     * place of "id". This code alone has no _CAPS or region variant here.
     */
    public static final String LANG_BAHASE = "in";
    public static final String LANG_VIETNAMESE = "vi";
    public static final String LANG_VIETNAMESE_CAPS = "VI";
    public static final String LANG_VIETNAMESE_VN = "vi-VN";
    public static final String LANG_THAI = "th";
    public static final String LANG_THAI_CAPS = "TH";
    public static final String LANG_THAI_TH = "th-TH";
    public static final String LANG_HINDI = "hi";
    public static final String LANG_HINDI_CAPS = "HI";
    public static final String LANG_HINDI_IN = "hi-IN";

    /**
     * Content kinds use consecutive codes 1 to 3 with no zero, so a default int of 0 matches none
     * of them.
     */
    public static final int CONTENT_IMAGE = 1;
    public static final int CONTENT_VIDEO = 2;
    public static final int CONTENT_AUDIO = 3;
    /**
     * Permission labels are display text with spaces, a comma and a slash, so they suit showing to
     * the user rather than acting as keys.
     */
    public static final String READ_WRITE = "READ/WRITE";
    public static final String RECORD_AUDIO = "RECORD AUDIO";
    public static final String ENABLE_CAMERA = "ENABLE CAMERA";
    public static final String ENABLE_CAMERA_STORAGE = "ENABLE CAMERA, STORAGE";
    public static final String ACTION_PERMISSIONS = "ACTION_PERMISSIONS";
    public static final String ACTION_PERMISSIONS_STATUS = "ACTION_PERMISSIONS_STATUS";

    public static final String OFF_FOCUS_START_TIME = "offFocusStartTime";
    public static final String PRINT_SCREEN = "printScreen";
    public static final String OFF_FOCUS = "offFocus";
    /**
     * An int flag pair, 1 to monitor off-focus events and 0 not to, stored alongside the OFF_FOCUS
     * string keys above.
     */
    public static final int OFF_FOCUS_MONITOR = 1;
    public static final int OFF_FOCUS_NO_MONITOR = 0;
    public static final String SECURITY_JSON = "SecurityJson";


    /**
     * The store name's value differs from its field name. The two keys below live inside it, and
     * renaming this value would point reads at a new, empty store, so values saved earlier would
     * look absent.
     */
    public static final String SHARED_PREF_NAME = "DeviceOrientation";
    public static final String MOBILE_UI_VERSION = "ShowNewUI";
    public static final String MOBILE_UI_ORIENTATION = "Orientation";
    /**
     * A constant expression evaluated at compile time: 1000 × 60 × 2 = 120000, which fits easily
     * in an int and is two minutes when read as milliseconds.
     */
    public static final int SVAR_CBT_TIME_OUT = 1000 * 60 * 2;

    public static final String IS_CALL_SIMULATION = "IS_CALL_SIMULATION";
    public static final String EXTRA_CONFIG_ENTITY = "EXTRA_CONFIG_ENTITY";
    public static final String EXTRA_TOTAL_FILE_COUNT = "EXTRA_TOTAL_FILE_COUNT";
    public static final String EXTRA_UPLOADED_FILE_COUNT = "EXTRA_UPLOADED_FILE_COUNT";
    public static final String EXTRA_UPLOAD_TYPE = "EXTRA_UPLOAD_TYPE";
    public static final String EXTRA_SIZE_TO_BE_UPLOADED = "EXTRA_SIZE_TO_BE_UPLOADED";
    public static final String EXTRA_SIZE_UPLOADED = "EXTRA_SIZE_UPLOADED";
    public static final String EXTRA_FROM_LOGIN_TO_UPLOAD = "login_to_upload";
    public static final String EXTRA_SUBMIT_TIME = "EXTRA_SUBMIT_TIME";
    public static final String EXTRA_START_TIME = "EXTRA_START_TIME";
    public static final String EXTRA_END_TIME = "EXTRA_END_TIME";
    /**
     * Mixed-case value text; a receiver must match it with exactly this capitalization.
     */
    public static final String EXTRA_Client_Additional_Properties = "EXTRA_Client_Additional_Properties";

    public static final String RUN_AUTO_SAVE_API = "RUN_AUTO_SAVE_API";
    /**
     * Worker input and output keys. The producer writes and the worker reads by these exact texts,
     * so both sides must use the same constants.
     */
    public static final String KEY_DATA_INPUT_UPLOAD_ANSWER = "upload_answer";
    public static final String KEY_DATA_INPUT_UPLOAD_URL = "upload_url";
    public static final String KEY_DATA_INPUT_UPLOAD_PARAM = "upload_param";
    public static final String KEY_WORKER_OUTPUT_DATA = "worker_output_data";
    public static final String KEY_TOTAL_QUESTION_COUNT = "total_question_count";
    public static final String KEY_UPLOAD_COUNT = "extra_upload_count";

    public static final String ACTION_RETRY_ANSWER_SUBMIT = "ACTION_RETRY_ANSWER_SUBMIT";
    public static final String ACTION_RETRY_TEST_END_API = "ACTION_RETRY_TEST_END_API";
    public static final String ACTION_RETRY_RECORDING = "ACTION_RETRY_RECORDING";
    public static final String ACTION_RETRY_RESUMABLE_LIST = "ACTION_RETRY_RESUMABLE_LIST";
    /**
     * Request tags share the RUN_ prefix and the _TAG suffix. SAVE_RATING_ON_SERVER_TAG further
     * down lacks the prefix, so a check on the prefix alone would miss it.
     */
    public static final String RUN_UPLOAD_TEST_DO_SCORING_1_TAG = "RUN_UPLOAD_TEST_DO_SCORING_1_TAG";
    public static final String RUN_SVAR_CANDIDATE_REGISTRATION_TAG = "RUN_SVAR_CANDIDATE_REGISTRATION_TAG";
    public static final String RUN_GET_REGISTRATION_FORM_TAG = "RUN_GET_REGISTRATION_FORM_TAG";
    public static final String ACTION_RETRY_GET_REGISTRATION_FORM = "ACTION_RETRY_GET_REGISTRATION_FORM";
    public static final String RUN_REGISTRATION_TAG = "RUN_REGISTRATION_TAG";
    public static final String RUN_ICARD_SUBMIT_TAG = "RUN_ICARD_SUBMIT_TAG";
    public static final String RUN_CANDIDATE_REGISTRATION_TAG = "RUN_CANDIDATE_REGISTRATION_TAG";
    public static final String RUN_MODULE_LOCALE = "RUN_MODULE_LOCALE";
    public static final String RUN_LOGIN_TAG = "RUN_LOGIN_TAG";
    public static final String RUN_LOGIN_WITH_SVAR_TAG = "RUN_LOGIN_WITH_SVAR_TAG";
    public static final String RUN_LOGOUT_TAG = "RUN_LOGOUT_TAG";
    public static final String RUN_LOGGING_TAG = "RUN_LOGGING_TAG";
    public static final String RUN_RESUME_LIST_TAG = "RUN_RESUME_LIST_TAG";
    public static final String RUN_RESUME_TEST_TAG = "RUN_RESUME_TEST_TAG";
    public static final String RUN_DEBUG_QUESTION_TAG = "RUN_DEBUG_QUESTION_TAG";
    public static final String RUN_RESUME_QUESTION_TAG = "RUN_RESUME_QUESTION_TAG";
    public static final String RUN_DOWNLOAD_AUDIO_TAG = "RUN_DOWNLOAD_AUDIO_TAG";
    public static final String RUN_LOGIN_CAPTCHA_TAG = "RUN_LOGIN_CAPTCHA_TAG";
    public static final String SAVE_RATING_ON_SERVER_TAG = "SAVE_RATING_ON_SERVER_TAG";
    public static final String RUN_CITY_PARAM_TAG = "RUN_CITY_PARAM_TAG";
    public static final String RUN_COUNTRY_PARAMS_TAG = "RUN_COUNTRY_PARAMS_TAG";
    public static final String RUN_DEGREE_PARAM_TAG = "RUN_DEGREE_PARAM_TAG";
    public static final String RUN_STATE_PARAM_TAG = "RUN_STATE_PARAM_TAG";
    public static final String RUN_COLLEGE_PARAM_TAG = "RUN_COLLEGE_PARAM_TAG";
    public static final String RUN_UNIVERSITY_PARAMS_TAG = "RUN_UNIVERSITY_PARAMS_TAG";
    public static final String RUN_SUBJECT_PARAM_TAG = "RUN_SUBJECT_PARAM_TAG";
    public static final String RUN_NEXT_QUESTION_TAG = "RUN_NEXT_QUESTION_TAG";
    public static final String RUN_JOIN_MYAMCAT_TAG = "RUN_JOIN_MYAMCAT_TAG";
    public static final String RUN_REFER_FRIEND_TAG = "RUN_REFER_FRIEND_TAG";
    public static final String RUN_MIS_ITEM_API = "RUN_MIS_ITEM_API";
    public static final String RUN_TOGGLE_QUESTION_TAG = "RUN_TOGGLE_QUESTION_TAG";
    public static final String RUN_START_TEST_TAG = "RUN_START_TEST_TAG";
    public static final String RUN_TEST_END_TAG = "RUN_TEST_END_TAG";
    public static final String RUN_UPLOAD_RESUME_TAG = "RUN_UPLOAD_RESUME_TAG";

    public static final String CASE_UPLOADING_FAILURE = "case_uploading_failure";
    public static final String RUN_CHOOSE_MODULE_TAG = "RUN_CHOOSE_MODULE_TAG";

    public static final String EXTRA_REDIRECTION_MESSAGE = "EXTRA_REDIRECTION_MESSAGE";
    public static final String EXTRA_LOGOUT_CODE = "EXTRA_LOGOUT_CODE";
    /**
     * Resume upload statuses use 1 to 3, which leaves 0 free to mean no status chosen.
     */
    public static final int UPLOAD_EXISTING_RESUME_STATUS = 1;
    public static final int UPLOAD_NEW_RESUME_STATUS = 2;
    public static final int UPLOAD_OTHER_FILE_RESUME_STATUS = 3;
    public static final String UPLOAD_RESUME = "checkPermissionAndUploadResume";
    public static final String EXTRA_THINK_SECONDS = "EXTRA_THINK_SECONDS";
    public static final String UPLOAD_AUDIO_FILE = "file";


    public static final String NUMBER_OF_DOWNLOAD = "numberOfDownload";
    public static final String TOTAL_NUMBER_OF_FILE = "totalNumberOfFile";
    public static final String TOTAL_MB = "totalMb";
    public static final String AUDIO = "AUDIO";
    public static final String IMAGE_CAPTURE = "imageCapture";
    public static final String EXTRA_MCQ_CAPTURED_IMAGE_TIMESTAMP = "EXTRA_MCQ_CAPTURED_IMAGE_TIMESTAMP";
    public static final String EXTRA_MCQ_CAPTURED_IMAGE_PATH = "EXTRA_MCQ_CAPTURED_IMAGE_PATH";
    public static final String CAPTURE_GEO_LOCATION = "CAPTURE_GEO_LOCATION";

    /**
     * Fixed error texts. MSG_RECORD_ERROR below is an int, -1, not a message string, even though
     * it shares the MSG_ prefix.
     */
    public static final String MSG_PARAM_ARE_NULL = "Param or key is null";
    public static final String MSG_PARAM_MAP_NULL = "ParamMap is null";
    public static final String MSG_RESPONSE_NULL = "Api response is null";
    public static final int MSG_RECORD_ERROR = -1;

    /**
     * The request code 910 differs from GET_LOCATION_SETTINGS (22) and MY_PERMISSIONS_LOCATION
     * (6), so a result carrying one of these codes identifies its request.
     */
    public static final int REQUEST_CODE_AUTOMATA_KEYBOARD = 910;// keyboard
    public static final String AUTOMATA_KEYBOARD_ID = "1122";
    public static final String EXTRA_AUTOMATA_LANG_LIST = "EXTRA_AUTOMATA_LANG_LIST";
    public static final String EXTRA_AUTOMATA_DEFAULT_LANG = "EXTRA_AUTOMATA_DEFAULT_LANG";
    public static final String EXTRA_AUTOMATA_NEXT_LANG = "EXTRA_AUTOMATA_NEXT_LANG";
    public static final String EXTRA_AUTOMATA_PREV_LANG = "EXTRA_AUTOMATA_PREV_LANG";
    public static final String EXTRA_AUTOMATA_NEXT_QUES = "EXTRA_AUTOMATA_NEXT_QUES";
    public static final String EXTRA_AUTOMATA_CODE = "EXTRA_AUTOMATA_CODE";
    public static final String EXTRA_AUTOMATA_QUES_CHOICE = "EXTRA_AUTOMATA_QUES_CHOICE";
    public static final String EXTRA_AUTOMATA_DEFAULT_LANG_NAME = "EXTRA_AUTOMATA_DEFAULT_LANG_NAME";
    public static final String EXTRA_AUTOMATA_COMPILE_TYPE = "EXTRA_AUTOMATA_COMPILE_TYPE";
    public static final String EXTRA_AUTOMATA_SAVE_TYPE = "EXTRA_AUTOMATA_SAVE_TYPE";
    public static final String EXTRA_AUTOMATA_RESPONSE_STATUS = "EXTRA_AUTOMATA_RESPONSE_STATUS ";
    public static final String EXTRA_AUTOMATA_RESPONSE_CONTENT = "EXTRA_AUTOMATA_RESPONSE_CONTENT ";
    public static final String RUN_SWITCH_MODULE_TAG = "RUN_SWITCH_MODULE_TAG";

    public static final String RUN_AUTOMATA_SAVE_API = "RUN_AUTOMATA_SAVE_API";
    public static final String RUN_AUTOMATA_COMPILE_API = "RUN_AUTOMATA_COMPILE_API";
    public static final String ACTION_AUTOMATA_SAVE = "ACTION_AUTOMATA_SAVE";
    public static final String ACTION_AUTOMATA_COMPILE = "ACTION_AUTOMATA_COMPILE";
    public static final String ACTION_AUTOMATA_COMPILE_MANUAL = "ACTION_AUTOMATA_COMPILE_MANUAL";
    public static final String ACTION_AUTOMATA_COMPILE_SAMPLE = "ACTION_AUTOMATA_COMPILE_SAMPLE";
    public static final String ACTION_AUTOMATA_NEXT_QUESTION = "ACTION_AUTOMATA_NEXT_QUESTION";
    /**
     * Compile types are strings holding digits, so they must be compared with equals;
     * Integer.parseInt turns them into 0 and 4. DEBUG, "1", follows the same form.
     */
    public static final String COMPILE_TYPE_SAMPLE = "0";
    public static final String COMPILE_TYPE_MANUAL = "4";
    public static final String DEBUG = "1";
    /**
     * All three fallbacks are declared int. Assigned to a long or a double, -1 widens to -1L or
     * -1.0, so a parse failure looks the same whatever target type receives it.
     */
    public static final int PARSE_INT_DEFAULT_VALUE = -1;
    public static final int PARSE_LONG_DEFAULT_VALUE = -1;
    public static final int PARSE_DOUBLE_DEFAULT_VALUE = -1;
    /**
     * This is the four-character text "null", not a null reference. String.valueOf on a null
     * Object yields exactly this text, so comparing against it catches that case, while a real
     * null still needs an == null check.
     */
    public static final String NULL = "null";
    public static final String SEPARATOR_UNDERSCORE = "_";
    public static final String RUN_UPLOAD_AUTO_PROC_TAG = "RUN_UPLOAD_AUTO_PROC_TAG";
    /**
     * Proctoring statuses rise 0, 1, 2 through fresh start, in progress and completed, which
     * leaves no gap between the three states.
     */
    public static final int APP_PROCTORING_STATUS_FRESH_START = 0;
    public static final int APP_PROCTORING_STATUS_IN_PROGRESS = 1;
    public static final int APP_PROCTORING_STATUS_COMPLETED = 2;

    public static final String IS_ZOOM_TUTORIAL = "is_zoom_tutorial";
    /**
     * "x" has no regular-expression meaning. Joining 1280, RESOLUTION_CHAR and 720 gives
     * "1280x720", and splitting that on "x" gives "1280" and "720" back.
     */
    public static final String RESOLUTION_CHAR = "x";


    public static final String ACTION_LOST_AUDIO_FOCUS = "ACTION_LOST_AUDIO_FOCUS";
    public static final String EXTRA_AUDIO_FOCUS_LOST = "EXTRA_AUDIO_FOCUS_LOST";

    public static final String RUN_SET_INTERFACE_LANG_TAG = "RUN_SET_INTERFACE_LANG_TAG";

    public static final String EXTRA_PERCENT_COMPLETED = "EXTRA_PERCENT_COMPLETED";

    public static final String LOAD_IMAGE_FROM_ASSETS = "load_image_from_assets";
    public static final String ACTION_RETRY_AUTOMATA_COMPILE = "ACTION_RETRY_AUTOMATA_COMPILE";
    public static final String ACTION_RETRY_AUTOMATA_SAVE = "ACTION_RETRY_AUTOMATA_SAVE";

    public static final String EXTRA_AUTH_TOKEN = "EXTRA_AUTH_TOKEN";
    public static final String ASKED_AI_CONSENT = "askedAIConsent";
    public static final String RUN_SAVE_AI_CONSENT = "RUN_SAVE_AI_CONSENT";
    public static final String ACTION_ACCEPTED = "ACTION_ACCEPTED";
    public static final String ACTION_REJECTED = "ACTION_REJECTED";

    public static final String PREPARE_SVAR_TEST_EXIT_TAG = "PREPARE_SVAR_TEST_EXIT_TAG";
    public static final String PREPARE_AMCAT_TEST_EXIT_TAG = "PREPARE_AMCAT_TEST_EXIT_TAG";
    public static final String EXTRA_TUTORIAL_TYPE = "EXTRA_TUTORIAL_TYPE";
    public static final String SHOW_CHAT_REPLY_MESSAGE = "SHOW_CHAT_REPLY_MESSAGE";

    public static final String ACTION_AUTOMATA_LANG_CHANGE = "ACTION_AUTOMATA_LANG_CHANGE";
    public static final String ACTION_AUTOMATA_QUES_CHANGE = "ACTION_AUTOMATA_QUES_CHANGE";
    /**
     * A limit of 2 on the coding-question pager; changing it alters how many questions that pager
     * counts against.
     */
    public static final int AUTOMATA_QUES_PAGER_LIMIT = 2;
    public static final int AUTOMATA_MODULE_ID = 812;
    public static final int AUTOMATA_FIX_MODULE_ID = 260;
    /**
     * These two request codes, 22 and 6, are distinct from each other and from the 910 keyboard
     * code above.
     */
    public static final int GET_LOCATION_SETTINGS = 22;
    public static final int MY_PERMISSIONS_LOCATION = 6;
    public static final String EXTRA_OPEN_DEVICE_SETTINGS = "EXTRA_OPEN_DEVICE_SETTINGS";

    public static final String RUN_PRELOADING_QUESTION = "RUN_PRELOADING_QUESTION";
    public static final String MULTI_CHAT_SP_FILE = "MULTI_CHAT_SP_FILE";
    public static final String IS_TITLE_SHOW = "isTitleShow";

    public static final String CN_CHINA = "China";
    public static final String CN_US = "US";
    public static final String CN_GLOBAL = "Global";

    /**
     * Tab labels are upper-case display text, one containing a space, so they match only the exact
     * spelling shown.
     */
    public static final String AUTOMATA_OUTPUT_VIEW_TAB = "OUTPUT";
    public static final String AUTOMATA_TESTCASES_VIEW_TAB = "TEST CASES";
    public static final String AUTOMATA_QUESTION_VIEW_TAB = "QUESTION";
    /**
     * The short keys "status" and "content" differ from EXTRA_AUTOMATA_RESPONSE_STATUS and
     * EXTRA_AUTOMATA_RESPONSE_CONTENT, so data read under one set is not found under the other.
     */
    public static final String AUTOMATA_RESPONSE_STATUS = "status";
    public static final String AUTOMATA_RESPONSE_CONTENT = "content";
    public static final String ACTION_AUTOMATA_SWIPE_OUTPUT = "ACTION_AUTOMATA_SWIPE_OUTPUT";
    public static final String ACTION_AUTOMATA_MODULE_LANG = "ACTION_AUTOMATA_MODULE_LANG";

    /**
     * Referral kinds are digit strings, "2" and "1", compared with equals; the int 2 would not
     * match them.
     */
    public static final String REFER_FRIEND_EMAIL = "2";
    public static final String REFER_FRIEND_MOBILE = "1";
    public static final String DPN_ACCEPT_TAG = "DPN_ACCEPT_TAG";
    public static final String FORCE_UPDATE_TAG = "FORCE_UPDATE_TAG";
    public static final String FORCE_UPDATE_MODEL = "FORCE_UPDATE_MODEL_JSON";
    public static final String FORCE_UPDATE_KEY = "FORCE_UPDATE_KEY";
    public static final String FIRST_CHAT_OVER = "first_chat_over";
    public static final String SECOND_CHAT_OVER = "second_chat_over";

    /**
     * REG_FORM_GROUP_NAME_INTERMEDIATE holds the same "Intermediate" as INTERMEDIATE above, so
     * both refer to one group. Group names mix capitalized words with camel case, so each must be
     * matched exactly.
     */
    public static final String EXTRA_REG_FORM_SUB_GROUP_ID = "EXTRA_REG_FORM_SUB_GROUP_ID";
    public static final String EXTRA_REGISTRATION_FORM_DATA = "REGISTRATION_FORM_DATA";
    public static final String REG_FORM_GROUP_NAME_BACHELORS = "Bachelors";
    public static final String REG_FORM_GROUP_NAME_DIPLOMA = "Diploma";
    public static final String REG_FORM_GROUP_NAME_INTERMEDIATE = "Intermediate";
    public static final String REG_FORM_GROUP_NAME_MASTER = "Masters";
    public static final String REG_FORM_GROUP_NAME_PG_DIPLOMA = "pgDiploma";
    public static final String REG_FORM_GROUP_NAME_DOCTORAL = "Doctoral";
    public static final String REG_FORM_GROUP_NAME_PROF_QUALIFICATION = "profQualification";
    public static final String HAS_DIPLOMA_DEGREE = "hasDiplomaDegree";
    public static final String IS_ALERT_DIALOG_SHOWN = "isAlertDilaogShown";

    /**
     * Menu item ids run 1 to 4, one per entry, with no id shared between items.
     */
    public static final int MENU_PROFILE = 1;
    public static final int MENU_LANG = 2;
    public static final int MENU_HELP = 3;
    public static final int MENU_MODULE_EXIT = 4;

    /**
     * The prefix ends in an underscore, so an index follows it directly: PREFIX_MCQ_ANSWER_IMAGE +
     * "3" + FILE_EXTENSION_IMAGE_CAPTURE gives "Answer_Image_3.jpg".
     */
    public static final String PREFIX_MCQ_ANSWER_IMAGE = "Answer_Image_";

    public static final String EXTRA_MODULE_TYPE_SVAR = "EXTRA_MODULE_TYPE_SVAR";

    public static final String LOG_JUST_ONCE_AUTO_PROC_IMAGE_SIZE = "AUTO_PROC_IMAGE_SIZE";

    public static final String SHOW_GRADES = "showGrades";

    /**
     * Three states, each carrying a fixed int code. DEFAULT gives a third value besides YES and
     * NO, so "not set" stays distinct from an explicit answer.
     */
    public enum Trigger {
        DEFAULT(0), YES(1), NO(2);
        /**
         * Final and set once in the constructor, so a constant's code cannot change after the enum
         * loads.
         */
        private final int value;

        /**
         * Enum constructors are implicitly private, so the three constants above are the only
         * instances that ever exist.
         */
        Trigger(int value) {
            this.value = value;
        }

        /**
         * Returns the stored code rather than ordinal(). NO.getValue() and NO.ordinal() are both 2
         * today, but reordering the constants would change ordinal() and leave getValue() as
         * written, so code that stores the number should store getValue().
         */
        public int getValue() {
            return value;
        }
    }

    public static final String EXTRA_IMAGE_ZOOM_TARGET = "EXTRA_IMAGE_ZOOM_TARGET";

    /**
     * Field keys for a login log entry: the failure reason, the login info and a success flag.
     */
    public static final String log_genpact_autologin_failedReason = "failedReason";
    public static final String log_genpact_autologin_autologinInfo = "autologinInfo";
    public static final String log_genpact_autologin_isSuccess = "isSuccess";
    /**
     * Static but not final, so callers read its current value at run time and any code can
     * reassign it. A receiver that reads the key after a reassignment looks under the new text.
     */
    public static String EXTRA_AUTOLOGIN_DATA = "EXTRA_AUTOLOGIN_DATA";

    /**
     * Logout codes 99 and 100 sit next to each other, just below the 101 to 106 auto-proctoring
     * range.
     */
    public static final int LOGOUT_UNKNOWN_REASON = 99;
    public static final int LOGOUT_SUCCESSFUL = 100;

    /**
     * A public, non-final, mutable map shared by every reader. Any code can add, remove or replace
     * entries, or swap the whole map, and all later lookups see the change. As a TreeMap, it
     * iterates by ascending key no matter the insertion order.
     */
    public static TreeMap<Integer, String> automataAllSupportedLangMap;

    static {
        // Runs once, when the class is initialized, after the static fields above it in text
        // order. The map is built fresh at that point and then filled.
        automataAllSupportedLangMap = new TreeMap<>();
        automataAllSupportedLangMap.put(1, "C");
        automataAllSupportedLangMap.put(2, "Java");
        automataAllSupportedLangMap.put(3, "C++");
        automataAllSupportedLangMap.put(4, "Python");
        automataAllSupportedLangMap.put(5, "PHP");
        automataAllSupportedLangMap.put(6, "C#");
        automataAllSupportedLangMap.put(7, "Objective C");
        automataAllSupportedLangMap.put(8, "Perl");
        automataAllSupportedLangMap.put(9, "Ruby");
        automataAllSupportedLangMap.put(10, "Scala");
        automataAllSupportedLangMap.put(11, "Python 3");
        automataAllSupportedLangMap.put(12, "Lua");
        // Key 13 is skipped, so get(13) returns null and the map holds 15 entries. A loop from 1
        // to size() would visit 1 to 15, hitting the null at 13 and never reaching 16; iterating
        // entrySet avoids both problems.
        automataAllSupportedLangMap.put(14, "Bash");
        automataAllSupportedLangMap.put(15, "R");
        automataAllSupportedLangMap.put(16, "JavaScript");
    }

    /**
     * The key for the recording file-size map, read and written by this exact text.
     */
    public static final String RECORDING_FILE_SIZE_MAP = "recording_file_size_map";
    public static final String ACTION_CONDITIONS_ACCEPTED = "ACTION_CONDITIONS_ACCEPTED";
    public static final String ACTION_AUTO_SAVE = "ACTION_AUTO_SAVE";
    public static final String ACTION_CAMERA_OPP_TYPE = "ACTION_CAMERA_OPP_TYPE";
    public static final String ACTION_AUTO_PROC_SEEN = "ACTION_AUTO_PROC_SEEN";
    public static final String ACTION_AUTO_PROC_LOGOUT = "ACTION_AUTO_PROC_LOGOUT";
    public static final String EXTRA_IS_AUTO_PROC_LOGOUT = "EXTRA_IS_AUTO_PROC_LOGOUT";

    // Device models matched against the running device, comma separated
    public static final String GALAXY_J_DEVICES = "SGH-N075T,SM-J100H,SM-J100ML,SM-S777C,SM-J100F,SM-J100G,SM-J100M,SM-J100FN,SM-J100MU,SM-J100Y,SM-J100VPP,SM-J120F,SM-J120FN,SM-J120M,SAMSUNG-SM-J120AZ,SAMSUNG-SM-J120A,SM-J120W,SM-J120P,SM-S120VL,SM-J120F,SM-J110F,SM-J110G,SM-J110M,SM-J111F,SM-J111M,SM-J110H,SM-J110L,SM-J105B,SM-J105H,SM-J105B,SM-J105H,SM-J105F,SM-J105M,SM-J105Y,SM-J106B,SM-J106H,SM-J106B,SM-J106M,SM-J120H,SM-J120G,SM-J120ZN,SM-J200H,SM-J260T1,SM-S260DL,SM-J200F,SM-J200G,SM-J200GU,SM-J200M,SM-J200Y,SM-J200BT,SM-J250F,SM-J250Y,SM-J260F,SM-J260G,SM-J260M,SM-J260Y,SM-J260FU,SM-J260GU,SM-J260MU,SM-G532G,SM-G532M,SM-J210F,SM-J250F,SM-J250G,SM-J250M,SM-J260AZ,SM-J210F,SM-J3109,SM-J320P,SM-J327U,SM-J327R7,SM-J327R6,SM-J327R4,SM-J337R7,SM-J337VPP,SM-J337U,SM-J320H,SM-J3300,SM-J3308,SM-J337P,SM-J337R4,SM-J327V,SM-J327P,SM-J327VPP,SM-S367VL,SM-S357BL,SAMSUNG-SM-J326AZ,SAMSUNG-SM-J327AZ,SAMSUNG-SM-J327A,SM-S337TL,SM-S327VL,SM-J327W,SM-J327T1,SM-J327T,SM-J3110,SM-J3119,SM-J330G,SM-J3119S,SM-J337T,SM-J337V,SM-J320N0,SM-S320VL,SM-J320Y,SM-J320YZ,SM-J320R4,SM-J320V,SM-J320VPP,SM-J320ZN,SM-J320F,SM-J320G,SM-J320M,SAMSUNG-SM-J320AZ,SAMSUNG-SM-J321AZ,SAMSUNG-SM-J320A,SM-J320W8,SM-J320FN,SM-J330F,SM-J330FN,SM-J330N,SM-J330L,SM-J337W,SM-J400F,SM-J400G,SM-J400M,SM-J410F,SM-J410G,SM-J415F,SM-J415FN,SM-J415G,SM-J415GN,SM-J415N,SM-J500H,SM-J5007,SM-J500F,SM-J500G,SM-J500M,SM-J5008,SM-J500N0,SM-J500FN,SM-J530F,SM-J530FM,SM-J530K,SM-J530L,SM-J530S,SM-J500Y,SM-G570F,SM-G570M,SM-G570Y,SM-G570F,SM-G5700,SM-J530G,SM-J530GM,SM-J530Y,SM-J530YM,SM-J510H,SM-J5108,SM-J510F,SM-J510FN,SM-J510FQ,SM-J510GN,SM-J510MN,SM-J510UN,SM-J510K,SM-J510L,SM-J510S,SM-J600F,SM-J600FN,SM-J600G,SM-J600GT,SM-J600N,SM-J600L,SM-J610F,SM-J610FN,SM-J610G,SM-J700K,SM-J700H,SM-J700F,SM-J700M,SM-J7008,SM-J727U,SM-J727R4,SM-J727VPP,SM-J737VPP,SM-J737A,SM-J737U,SM-J730F,SM-J730FM,SM-J737R4,SM-S767VL,SM-S757BL,SM-J720F,SM-J720M,SM-G615F,SM-J701F,SM-J701M,SM-J701MT,SM-J727P,SAMSUNG-SM-J727AZ,SAMSUNG-SM-J727A,SM-S727VL,SM-J727T1,SM-J727T,SM-G610F,SM-G610M,SM-G610Y,SM-G6100,SM-G611M,SM-G611MT,SM-G611FF,SM-J730G,SM-J730GM,SM-J737P,SM-S737TL,SM-J737T1,SM-J737T,SM-J727V,SM-J737V,SM-J700P,SM-J700T1,SM-J700T,SM-J710F,SM-J710FQ,SM-J710GN,SM-J710MN,SM-J7108,SM-J710K,SM-J7109,SM-J730K,SM-C710F,SM-J810F,SM-J810G,SM-J810M,SM-J810Y,SM-A605K,SM-A202K";

    /**
     * Intervals are in seconds: 300 = 5 × 60 and 180 = 3 × 60. An API that takes milliseconds
     * needs them multiplied by 1000, so five minutes becomes 300000.
     */
    public static final int TIME_INTERVAL_FIVE_MINUTES = 300;
    public static final int TIME_INTERVAL_ONE_MINUTE = 60;
    public static final int TIME_INTERVAL_THREE_MINUTE = 180;

    /**
     * The fresh-start key uses its own field name as its value, like most keys here.
     */
    public static final String IS_APP_FRESH_START = "IS_APP_FRESH_START";
}

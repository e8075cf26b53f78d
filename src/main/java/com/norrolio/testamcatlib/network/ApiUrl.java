/*
 * Maps request tags to full endpoint URLs built from one base URL held in a static field, so every
 * ApiUrl instance and the static accessors share it. The language constructor always replaces that
 * base. The Context constructor fills it from the database only while it is null or empty, and
 * setBaseUrl overwrites it directly. getURL joins the current base, an optional version segment, a
 * service segment and an endpoint path. Because it reads the base at call time, a later change to
 * the base alters the URLs returned by later calls. Two locale endpoints use a fixed host instead
 * of the base.
 */
package com.norrolio.testamcatlib.network;

import android.content.Context;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.repository.AmcatDetailsRepository;

public class ApiUrl {

    /**
     * Static and shared by all instances; it stays null until a constructor or setBaseUrl assigns
     * it, and getURL reads it on each call.
     */
    private static String baseUrl;

    /**
     * Service path segments go after the version segment, each with a leading slash and no
     * trailing one, so they concatenate directly.
     */
    private static final String MID_URL_AUTH = "/auth";
    private static final String MID_URL_WEB = "/web";
    private static final String MID_URL_QB = "/qb";
    private static final String MID_URL_CONTENT = "/content";
    private static final String MID_URL_MIS = "/mis";
    private static final String MID_URL_PROCTORING = "/proctoring";
    private static final String MID_URL_SVAR = "/svar";
    private static final String MID_URL_USER = "/user";
    private static final String MID_URL_TEST = "/test";
    private static final String MID_URL_DEBUGGING = "/debugging";
    /**
     * This version segment is used by most endpoints; the /web endpoints in getURL skip it.
     */
    private static final String MID_URL_API_VERSION = "/api/v1";

    /**
     * Used only together with MID_URL_WEB, for the call simulation endpoint.
     */
    private static final String MID_URL__QUESTION_DATA = "/questions-data";

    /**
     * These are the tag values passed to getURL. Every constant here is a case label in that
     * switch, which compares the string values, not the constant names, so each value must stay
     * distinct or the switch will not compile.
     */
    public interface AmcatTestUrl {
        String URL_USER_LOGIN = "URL_USER_LOGIN";
        String URL_LIST_RESUMABLE_TESTS = "URL_LIST_RESUMABLE_TESTS";
        String URL_FORCE_UPDATE = "URL_FORCE_UPDATE";
        String URL_PRE_LOAD = "URL_PRE_LOAD";
        String URL_START_TEST = "URL_START_TEST";
        String URL_RESUME_TEST_QUESTION = "URL_RESUME_TEST_QUESTION";
        String URL_SWITCH_MODULE = "URL_SWITCH_MODULE";
        String URL_RESUME_TEST = "URL_RESUME_TEST";
        String URL_NEXT_QUESTION = "URL_NEXT_QUESTION";
        String URL_AUTOMATA_SAVE = "URL_AUTOMATA_SAVE";
        String URL_AUTOMATA_COMPILE = "URL_AUTOMATA_COMPILE";
        String URL_MODULE_LOCALE = "URL_MODULE_LOCALEFORCE_UPDATE";
        String URL_TEST_END = "URL_TEST_END";
        String URL_AUTO_SAVE = "URL_AUTO_SAVE";
        String URL_IS_ALIVE = "URL_IS_ALIVE";
        String URL_UPLOAD_PROCTORING_VIDEO = "URL_UPLOAD_PROCTORING_VIDEO";
        String URL_DEMO_QUESTION = "URL_DEMO_QUESTION";
        String URL_GET_COUNTRY_DATA = "URL_GET_COUNTRY_DATA";
        String URL_GET_STATE_DATA = "URL_GET_STATE_DATA";
        String URL_GET_CITY_DATA = "URL_GET_CITY_DATA";
        String URL_GET_UNIVERSITY_DATA = "URL_GET_UNIVERSITY_DATA";
        String URL_GET_COLLEGE_DATA = "URL_GET_COLLEGE_DATA";
        String URL_GET_DEGREE_DATA = "URL_GET_DEGREE_DATA";
        String URL_GET_SUBJECT_LIST_DATA = "URL_GET_SUBJECT_LIST_DATA";
        String URL_SET_INTERFACE_LANGUAGE = "URL_SET_INTERFACE_LANGUAGE";
        String URL_GET_LOCALE_STRINGS = "URL_GET_LOCALE_STRINGS";
        String URL_TOGGLE_QUES_LANG = "URL_TOGGLE_QUES_LANG";
        String URL_LOGIN_CAPTCHA = "URL_LOGIN_CAPTCHA";
        String URL_GET_SUPPORTED_LOCALES = "URL_GET_SUPPORTED_LOCALES";
        String URL_JOIN_MYAMCAT = "URL_JOIN_MYAMCAT";
        String URL_GET_VERIFY_UPLOAD = "URL_GET_VERIFY_UPLOAD";
        String URL_USER_LOGOUT = "URL_USER_LOGOUT";
        String URL_REFER_FRIEND = "URL_REFER_FRIEND";
        String URL_CHOOSE_MODULE = "URL_CHOOSE_MODULE";
        String URL_AUTO_PROCTURING = "URL_AUTO_PROCTURING";
        String URL_DEBUGGING_LOGING_EVENT = "URL_SVAR_DEBUGGING_EVENT";
        String URL_USER_REGISTER = "URL_USER_REGISTER";
        String URL_AI_CONSENT = "URL_AI_CONSENT";
        String URL_REGISTERATION_FORM = "URL_REGISTERATION_FORM";

        String URL_ICARD_IMAGE_CAPTURE = "URL_ICARD_IMAGE_CAPTURE";
        String URL_LOGIN_SVAR_ID = "URL_LOGIN_SVAR_ID";
        String URL_SVAR_USER_REGISTER = "URL_SVAR_USER_REGISTER";
        String URL_SVAR_ATTEMPT_RESET = "URL_SVAR_ATTEMPT_RESET";
        String URL_UPLOAD_SVAR_TEST_DATA = "URL_UPLOAD_SVAR_TEST_DATA";
        String URL_DOWNLOAD_SVAR_TEST_DATA = "URL_DOWNLOAD_SVAR_TEST_DATA";
        String URL_SVAR_LOGING_EVENT = "URL_SVAR_LOGING_EVENT";
        String URL_SVAR_CLARITY_AUDIO = "URL_SVAR_CLARITY_AUDIO";
        String URL_SVAR_FEEDBACK = "URL_SVAR_FEEDBACK";
        String URL_DPN_SUBMIT = "URL_DPN_SUBMIT";
        String URL_CALL_SIMU_BASE = "URL_CALL_SIMU_BASE";
        String URL_GET_CHAT_DATABASE_SEARCH_LIST = "URL_GET_CHAT_DATABASE_SEARCH_LIST";
        String URL_GET_MIS_ITEM_LIST = "URL_GET_MIS_ITEM_LIST";
        String URL_UPLOAD_RESUME_DATA = "URL_UPLOAD_RESUME_DATA";
        String URL_GET_CHECK_VIDEO_ANALYSIS_STATUS = "URL_GET_CHECK_VIDEO_ANALYSIS_STATUS";


    }

    /**
     * Builds the full URL for a tag by string concatenation; a tag that matches no case yields the
     * empty string.
     */
    public String getURL(String urlTag) {

        String url = "";
        // A switch on a String throws NullPointerException when the tag is null.
        switch (urlTag) {
            case AmcatTestUrl.URL_USER_LOGIN:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_AUTH + "/login";
                break;
            case AmcatTestUrl.URL_FORCE_UPDATE:
                // The returned URL already carries a query string, platform=android.
                url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/get-mobile-force-update-config?platform=android";
                break;
            case AmcatTestUrl.URL_LIST_RESUMABLE_TESTS:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_USER + "/list-resumable-tests";
                break;
            case AmcatTestUrl.URL_PRE_LOAD:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_QB + "/pre-load-questions";
                break;
            case AmcatTestUrl.URL_START_TEST:
                // Test lifecycle calls use the /test segment, e.g. base + /api/v1/test/start.
                url = baseUrl + MID_URL_API_VERSION + MID_URL_TEST + "/start";
                break;
            case AmcatTestUrl.URL_RESUME_TEST_QUESTION:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_QB + "/resume-test-question";
                break;
            case AmcatTestUrl.URL_SWITCH_MODULE:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_TEST + "/switch-module";
                break;
            case AmcatTestUrl.URL_RESUME_TEST:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_USER + "/resume-test";
                break;
            case AmcatTestUrl.URL_NEXT_QUESTION:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_QB + "/get-next-question";
                break;
            case AmcatTestUrl.URL_AUTOMATA_SAVE:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_QB + "/save-automata-response";
                break;
            case AmcatTestUrl.URL_AUTOMATA_COMPILE:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_QB + "/automata-compile";
                break;
            case AmcatTestUrl.URL_MODULE_LOCALE:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_TEST + "/toggle-module-locale";
                break;
            case AmcatTestUrl.URL_TEST_END:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_TEST + "/end";
                break;
            case AmcatTestUrl.URL_AUTO_SAVE:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_QB + "/auto-save";
                break;
            case AmcatTestUrl.URL_ICARD_IMAGE_CAPTURE:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_PROCTORING + "/i-card-image-capture";
                break;
            case AmcatTestUrl.URL_IS_ALIVE:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_TEST + "/is-alive";
                break;
            case AmcatTestUrl.URL_UPLOAD_PROCTORING_VIDEO:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_PROCTORING + "/uploadFile";
                break;
            case AmcatTestUrl.URL_DEMO_QUESTION:
                // Uses the debugging service segment, shared with URL_DEBUGGING_LOGING_EVENT.
                url = baseUrl + MID_URL_API_VERSION + MID_URL_DEBUGGING + "/get-next-module-question";
                break;
            case AmcatTestUrl.URL_GET_COUNTRY_DATA:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/get-country-list";
                break;
            case AmcatTestUrl.URL_GET_STATE_DATA:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/get-state-list";
                break;
            case AmcatTestUrl.URL_GET_CITY_DATA:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/get-city-list";
                break;
            case AmcatTestUrl.URL_GET_UNIVERSITY_DATA:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/get-university-list";
                break;
            case AmcatTestUrl.URL_GET_COLLEGE_DATA:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/get-college-list";
                break;
            case AmcatTestUrl.URL_GET_DEGREE_DATA:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/get-degree-list";
                break;
            case AmcatTestUrl.URL_GET_SUBJECT_LIST_DATA:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/get-subject-list";
                break;
            case AmcatTestUrl.URL_SET_INTERFACE_LANGUAGE:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_USER + "/set-interface-language";
                break;

            case AmcatTestUrl.URL_GET_LOCALE_STRINGS:
                // Ignores baseUrl and uses a fixed host, so this URL is the same whatever base is
                // set. It ends with an empty langCode value, so a code has to be appended to the
                // returned string.
                url = "https://global-api.example" + MID_URL_API_VERSION + MID_URL_CONTENT + "/getI18nMessages?version=android&langCode=";
                break;
            case AmcatTestUrl.URL_TOGGLE_QUES_LANG:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_QB + "/toggle-question-lang";
                break;
            case AmcatTestUrl.URL_LOGIN_CAPTCHA:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_AUTH + "/get-captcha";
                break;
            case AmcatTestUrl.URL_GET_SUPPORTED_LOCALES:
                // Also a fixed host independent of baseUrl, with its query string already
                // included.
                url = "https://global-api.example" + MID_URL_API_VERSION + MID_URL_CONTENT + "/getAvailableI18nLocales?client=android";
                break;
            case AmcatTestUrl.URL_JOIN_MYAMCAT:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_USER + "/join-myamcat";
                break;
            case AmcatTestUrl.URL_GET_VERIFY_UPLOAD:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/verify-upload";
                break;
            case AmcatTestUrl.URL_USER_LOGOUT:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_AUTH + "/logout";
                break;
            case AmcatTestUrl.URL_REFER_FRIEND:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_USER + "/refer-friend";
                break;
            case AmcatTestUrl.URL_CHOOSE_MODULE:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_USER + "/choose-modules";
                break;
            case AmcatTestUrl.URL_AUTO_PROCTURING:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_PROCTORING + "/autoproc-capture";
                break;
            case AmcatTestUrl.URL_DEBUGGING_LOGING_EVENT:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_DEBUGGING + "/log-events";
                break;
            case AmcatTestUrl.URL_USER_REGISTER:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_USER + "/register" ;
                break;
            case AmcatTestUrl.URL_AI_CONSENT:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_TEST + "/saveAIConsentResponse" ;
                break;
            case AmcatTestUrl.URL_LOGIN_SVAR_ID:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_AUTH + "/svar-login";
                break;
            case AmcatTestUrl.URL_REGISTERATION_FORM:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_USER + "/get-registration-form";
                break;
            case AmcatTestUrl.URL_SVAR_USER_REGISTER:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_SVAR + "/register-candidate";
                break;
            case AmcatTestUrl.URL_SVAR_ATTEMPT_RESET:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_SVAR + "/reset-candidate";
                break;
            case AmcatTestUrl.URL_UPLOAD_SVAR_TEST_DATA:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_SVAR + "/upload-test-data";
                break;
            case AmcatTestUrl.URL_DOWNLOAD_SVAR_TEST_DATA:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_SVAR + "/download-test-data";
                break;
            case AmcatTestUrl.URL_SVAR_LOGING_EVENT:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_SVAR + "/log";
                break;
            // Both tags fall through to one case, so they return the same address. It uses the
            // /web segment without /api/v1 and, unlike every other case, ends with a slash.
            case AmcatTestUrl.URL_DPN_SUBMIT:
            case AmcatTestUrl.URL_SVAR_CLARITY_AUDIO:
                url = baseUrl + MID_URL_WEB + "/speakerTestingAudios/";
                break;
            case AmcatTestUrl.URL_SVAR_FEEDBACK:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_TEST + "/feedback";
                break;
            case AmcatTestUrl.URL_CALL_SIMU_BASE:
                // Also under /web without the version segment, giving base +
                // /web/questions-data/call-simulation.
                url = baseUrl + MID_URL_WEB + MID_URL__QUESTION_DATA + "/call-simulation";
                break;
            case AmcatTestUrl.URL_GET_CHAT_DATABASE_SEARCH_LIST:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_MIS + "/get-database-search-results";
                break;
            case AmcatTestUrl.URL_GET_MIS_ITEM_LIST:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_MIS + "/get-mis-item-list";
                break;
            case AmcatTestUrl.URL_UPLOAD_RESUME_DATA:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_USER + "/upload-file-in-reg-form";
                break;
            case AmcatTestUrl.URL_GET_CHECK_VIDEO_ANALYSIS_STATUS:
                url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/checkVideoAnalysisStatus";
                break;
        }
        // Stays the initial empty string when the tag matched no case.
        return url;
    }

    /**
     * Overwrites the shared base for all instances, including any value a constructor set; later
     * getURL calls use the new base.
     */
    public static void setBaseUrl(String baseUrl) {
        ApiUrl.baseUrl = baseUrl;
    }


    /**
     * Returns null before any constructor or setter has assigned the base.
     */
    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Always overwrites the shared base, even one set earlier by setBaseUrl or read from the
     * database. A null language throws NullPointerException from the string switch.
     */
    public ApiUrl(String language) {
        switch (language) {
            case "en":
                baseUrl = "https://mobile-api.example";
                break;
            case "zh":
                baseUrl = "https://global-api-cn.example";
                break;
            default:
                // Any language other than en and zh falls back to the same host as en.
                baseUrl = "https://mobile-api.example";
                break;
        }
        // The logged text appends /api/v1 for display only; the stored base stays without it.
        AMLog.d("BASE URL IS : " + baseUrl + "/api/v1");
    }
    public ApiUrl(Context mContext,String language) {
        // Reads the database only when no base is set yet, so a base set earlier by another
        // constructor or by setBaseUrl wins over the stored one. The language is used only for
        // that lookup.
        if(baseUrl == null || baseUrl.equals("")){
            // The repository result becomes the base as is, so a null or empty result makes the
            // next construction of this kind query the database again.
            baseUrl =  AmcatDetailsRepository.fetchAmcatBaseUrlFromDb(mContext,language);
        }
    }

    /**
     * Leaves the shared base unchanged, so getURL uses whatever earlier code set.
     */
    public ApiUrl() {

    }

}

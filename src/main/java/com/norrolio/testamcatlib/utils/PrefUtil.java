/*
 * Every read and write opens the same private preference file by name, so all callers share one
 * store. Writes use commit, which finishes writing the file before returning. Missing keys read as
 * null for text and false for flags.
 */
package com.norrolio.testamcatlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the test app's own preferences, file TestAmcatPrefName. The test state
 * (TestAppStatus JSON under PREF_KEY_TEST_APP_STATUS) lives here; TestUtil.clearAllData wipes the
 * file. PREF_KEY_APP_PROCTORING_STATUS and LoggingCounterPrefName are names of separate preference
 * files that callers open themselves.
 */
public class PrefUtil {

    /**
     * The name of the file every method here uses; data written under another name would not be
     * found.
     */
    public static final String TestAmcatPrefName = "TestAmcatPref";

    /** Preference file of the logging event counters (LoggingEvents). */
    public static final String LoggingCounterPrefName = "LoggingCounterPref";

    /** Key of the TestAppStatus JSON. */
    public static final String PREF_KEY_TEST_APP_STATUS = "PREF_KEY_TEST_APP_STATUS";

    /** Key of the flag set once the user has been asked about auto start (AutoStartHelper). */
    public static final String PREF_KEY_APP_AUTO_START = "PREF_KEY_APP_AUTO_START";

    /** Preference file holding, per SVAR id, whether its test was started (sent as appStatus). */
    public static final String PREF_KEY_APP_PROCTORING_STATUS = "PREF_KEY_APP_PROCTORING_STATUS";

    /** Key of the module language chosen by default. */
    public static final String PREF_KEY_DEFAULT_MODULE_LANG = "PREF_KEY_DEFAULT_MODULE_LANG";

    private PrefUtil() {
    }

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(TestAmcatPrefName, Context.MODE_PRIVATE);
    }

    /**
     * The stored text, or null when the key was never written.
     */
    public static String readString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void writeString(Context context, String key, String value) {
        // commit blocks the calling thread until the file is written.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static boolean readBoolean(Context context, String key) {
        // A key that was never written reads as false, the same as an explicit false.
        return getPreferences(context).getBoolean(key, false);
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static void writeInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static void setDefaultModuleLang(Context context, String languageCode) {
        // Stored in this file, so clear, and through it TestUtil.clearAllData, also erase the
        // default module language.
        writeString(context, PREF_KEY_DEFAULT_MODULE_LANG, languageCode);
    }

    /**
     * Removes every key of the file.
     */
    public static void clear(Context context) {
        // Only this file is cleared; the logging counter and proctoring status files named above
        // are separate files and stay as they are.
        getPreferences(context).edit().clear().commit();
    }
}

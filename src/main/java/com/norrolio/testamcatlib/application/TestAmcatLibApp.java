/*
 * Static state lives for the whole process: the instance is stored as soon as a base context is
 * attached, and both string maps stay null until their setters run.
 */
package com.norrolio.testamcatlib.application;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.norrolio.commonslib.application.BaseApplication;
import com.norrolio.commonslib.utils.AMLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Application base of the test app. It gives static access to the application context and holds
 * the downloaded interface strings: languageData for the chosen language and englishLanguageData
 * as the fallback, each a map from string key to a list whose first element is the text (see
 * CommonUtils.findString). It also supplies the WorkManager configuration, so WorkManager
 * initialises on first use.
 */
public abstract class TestAmcatLibApp extends BaseApplication implements Configuration.Provider {

    private static TestAmcatLibApp instance;

    /**
     * Both maps are null until set, so readers must allow for a missing map.
     */
    private static HashMap<String, List<String>> languageData;
    private static HashMap<String, List<String>> englishLanguageData;

    /**
     * True for release builds; the app turns debug logging and toasts off then.
     */
    public abstract boolean isRelease();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here as well as in onCreate so getContext is already non-null for code that runs
        // after attachBaseContext but before onCreate.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        // Returns null only if called before the application has been attached.
        return instance;
    }

    public static HashMap<String, List<String>> getLanguageData() {
        return languageData;
    }

    /**
     * Takes the map as Gson parses the locale strings JSON (HashMap.class); null clears it.
     */
    @SuppressWarnings("unchecked")
    public static void setLanguageData(HashMap languageData) {
        // The raw map is stored as is and its element types are not checked, so a value that is
        // not a list of strings fails only when it is read.
        TestAmcatLibApp.languageData = languageData;
    }

    public static HashMap<String, List<String>> getEnglishLanguageData() {
        return englishLanguageData;
    }

    @SuppressWarnings("unchecked")
    public static void setEnglishLanguageData(HashMap englishLanguageData) {
        TestAmcatLibApp.englishLanguageData = englishLanguageData;
    }

    /**
     * Deletes everything the app stored in its external files and cache directories (downloaded
     * test media, temporary files, log files).
     */
    public void clearApplicationExternalData() {
        deleteContents(getExternalFilesDir(null));
        deleteContents(getExternalCacheDir());
    }

    private static void deleteContents(File directory) {
        // Works depth first: a directory's children are removed before the directory itself, since
        // File.delete fails on a non-empty directory. The starting directory is kept. A null
        // directory (storage unavailable) or a null listing ends quietly, and a file that will not
        // delete is logged while the loop goes on.
        if (directory == null) {
            return;
        }
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            if (!child.delete()) {
                AMLog.w("Could not delete " + child.getAbsolutePath());
            }
        }
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}

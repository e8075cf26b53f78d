/*
 * Shows language names as single-choice rows and reads the chosen code or name at the base class's
 * selectedIndex.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Single-choice list of the languages a module can be taken in. languageCodes and languageNames
 * are parallel lists: rows show the names, and the selected row is marked with a tick.
 */
public class ModuleLanguageAdapter extends SingleChoiceAdapter {

    private final ArrayList<String> languageCodes;
    private final ArrayList<String> languageNames;

    public ModuleLanguageAdapter(Activity activity, int layoutResId, ArrayList<String> languageCodes, ArrayList<String> languageNames) {
        // The names are the base items, so languageCodes must have the same length and order; for
        // example, selectedIndex 1 pairs languageCodes[1] with languageNames[1].
        super(activity, layoutResId, languageNames);
        this.languageCodes = languageCodes;
        this.languageNames = languageNames;
    }

    public String getSelectedLanguageCode() {
        return languageCodes.get(selectedIndex);
    }

    public String getSelectedLanguageName() {
        return languageNames.get(selectedIndex);
    }
}

/*
 * Presents locale codes as a single-choice list while showing their display names, and resolves
 * the current choice through the base class's selectedIndex.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Single-choice list of interface languages. Items are locale codes; each row shows the code's
 * display name from languageValues, and the selected row is marked with a tick.
 */
public class InterfaceLanguageAdapter extends SingleChoiceAdapter {

    private final ArrayList<String> languageCodes;
    private final HashMap<String, String> languageValues;

    public InterfaceLanguageAdapter(Activity activity, int layoutResId, ArrayList<String> languageCodes, HashMap<String, String> languageValues) {
        super(activity, layoutResId, languageCodes);
        // Held by reference; the same list is passed to the base class as its items, so indices
        // agree.
        this.languageCodes = languageCodes;
        this.languageValues = languageValues;
    }

    public String getSelectedLanguageCode() {
        return languageCodes.get(selectedIndex);
    }

    public String getSelectedLanguageName() {
        // Returns null when the selected code has no entry in languageValues.
        return languageValues.get(getSelectedLanguageCode());
    }

    @Override
    protected String rowText(int position) {
        // Each row shows the name mapped to its code; a code with no entry in the map gives a null
        // row text.
        return languageValues.get(languageCodes.get(position));
    }
}

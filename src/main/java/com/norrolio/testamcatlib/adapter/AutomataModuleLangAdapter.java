/*
 * Exposes a language list as single-choice rows and adds only a lookup from a row index back to a
 * position, found through the item at that index.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Single-choice list of the programming languages allowed in an automata module; the selected
 * row is marked with a tick.
 */
public class AutomataModuleLangAdapter extends SingleChoiceAdapter {

    public AutomataModuleLangAdapter(Activity activity, int layoutResId, ArrayList<String> languages) {
        super(activity, layoutResId, languages);
    }

    /**
     * Position of the language shown at index (its first occurrence in the list).
     */
    public int getPosition(int index) {
        // With duplicates the earlier copy wins; for example, items Java, C, Java with index 2
        // give 0, since the item at index 2 is first found at 0.
        return getPosition(getItem(index));
    }
}

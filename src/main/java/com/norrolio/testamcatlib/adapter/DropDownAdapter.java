/*
 * Turns an ordered key/value map into a spinner whose rows show the values. The keys are kept in a
 * parallel list, so a row position can be mapped back to its key.
 */
package com.norrolio.testamcatlib.adapter;

import android.content.Context;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;

import java.util.ArrayList;

/**
 * Spinner adapter for a registration form drop down built from a key/value map. Rows show the
 * values in the map's insertion order and getItem returns the value text, which the form maps
 * back to its key.
 */
public class DropDownAdapter extends StringSpinnerAdapter {

    private final ArrayList<String> keys;

    public DropDownAdapter(Context context, MyLinkedHashMap<String, String> keyValueMap) {
        super(context, new ArrayList<>(keyValueMap.values()));
        // Both lists are copied from the map in the same iteration order, so keys.get(i) pairs
        // with row i; later changes to the map do not reach the adapter.
        this.keys = new ArrayList<>(keyValueMap.keySet());
    }

    public String getKey(int position) {
        return keys.get(position);
    }

    @Override
    protected int textColorRes(int position, boolean dropDown) {
        // The open list uses the list-item colour and the closed spinner uses the form colour, so
        // the chosen value matches the other form fields.
        return dropDown ? R.color.text_color_list_item : R.color.text_color_registration_form;
    }
}

package com.norrolio.testamcatlib.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Single-choice list of the programming languages allowed in an automata module; the selected
 * row is marked with a tick.
 */
public class AutomataModuleLangAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private final int layoutResId;
    private int selectedIndex = -1;

    public AutomataModuleLangAdapter(Activity activity, int layoutResId, ArrayList<String> languages) {
        super(activity, layoutResId, languages);
        this.activity = activity;
        this.layoutResId = layoutResId;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Position of the language shown at index (its first occurrence in the list).
     */
    public int getPosition(int index) {
        return getPosition(getItem(index));
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutResId, parent, false);
        }
        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(getItem(position));
        markSelection(textView, position == selectedIndex);
        return convertView;
    }

    private void markSelection(TextView textView, boolean isSelected) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isSelected ? R.drawable.ic_correct : 0, 0);
        textView.setTextColor(CommonUtils.getColor(activity.getResources(),
                isSelected ? R.color.new_theme_blue_color : R.color.text_color_list_item));
    }
}

/*
 * Shows a list of strings in a caller-chosen row layout and marks one selected row with a tick
 * icon and a highlight colour. The selection is a plain index kept in the adapter and read at
 * every bind. Subclasses can change each row's text through rowText.
 */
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

import java.util.List;

/**
 * Single-choice list: each row (android.R.id.text1 of layoutResId) shows rowText, and the
 * selected row is marked with a tick.
 */
public class SingleChoiceAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private final int layoutResId;
    /**
     * -1 means nothing is selected, and any index outside the list likewise ticks no row.
     */
    protected int selectedIndex = -1;

    public SingleChoiceAdapter(Activity activity, int layoutResId, List<String> items) {
        super(activity, layoutResId, items);
        this.activity = activity;
        this.layoutResId = layoutResId;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Only stores the index; rows already on screen keep their look until they are bound
        // again.
        this.selectedIndex = selectedIndex;
    }

    protected String rowText(int position) {
        return getItem(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutResId, parent, false);
        }
        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(rowText(position));
        boolean isSelected = position == selectedIndex;
        // Both the icon and the colour are set for every row, selected or not, because a recycled
        // view still carries the previous row's tick.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isSelected ? R.drawable.ic_correct : 0, 0);
        textView.setTextColor(CommonUtils.getColor(activity.getResources(),
                isSelected ? R.color.new_theme_blue_color : R.color.text_color_list_item));
        return convertView;
    }
}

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
 * Single-choice list of the languages a module can be taken in. languageCodes and languageNames
 * are parallel lists: rows show the names, and the selected row is marked with a tick.
 */
public class ModuleLanguageAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private final int layoutResId;
    private final ArrayList<String> languageCodes;
    private final ArrayList<String> languageNames;
    private int selectedIndex = -1;

    public ModuleLanguageAdapter(Activity activity, int layoutResId, ArrayList<String> languageCodes, ArrayList<String> languageNames) {
        super(activity, layoutResId, languageNames);
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.languageCodes = languageCodes;
        this.languageNames = languageNames;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public String getSelectedLanguageCode() {
        return languageCodes.get(selectedIndex);
    }

    public String getSelectedLanguageName() {
        return languageNames.get(selectedIndex);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutResId, parent, false);
        }
        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(languageNames.get(position));
        boolean isSelected = position == selectedIndex;
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isSelected ? R.drawable.ic_correct : 0, 0);
        textView.setTextColor(CommonUtils.getColor(activity.getResources(),
                isSelected ? R.color.new_theme_blue_color : R.color.text_color_list_item));
        return convertView;
    }
}

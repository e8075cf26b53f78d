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
import java.util.HashMap;

/**
 * Single-choice list of interface languages. Items are locale codes; each row shows the code's
 * display name from languageValues, and the selected row is marked with a tick.
 */
public class InterfaceLanguageAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private final int layoutResId;
    private final ArrayList<String> languageCodes;
    private final HashMap<String, String> languageValues;
    private int selectedIndex = -1;

    public InterfaceLanguageAdapter(Activity activity, int layoutResId, ArrayList<String> languageCodes, HashMap<String, String> languageValues) {
        super(activity, layoutResId, languageCodes);
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.languageCodes = languageCodes;
        this.languageValues = languageValues;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public String getSelectedLanguageCode() {
        return languageCodes.get(selectedIndex);
    }

    public String getSelectedLanguageName() {
        return languageValues.get(getSelectedLanguageCode());
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutResId, parent, false);
        }
        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(languageValues.get(languageCodes.get(position)));
        boolean isSelected = position == selectedIndex;
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isSelected ? R.drawable.ic_correct : 0, 0);
        textView.setTextColor(CommonUtils.getColor(activity.getResources(),
                isSelected ? R.color.new_theme_blue_color : R.color.text_color_list_item));
        return convertView;
    }
}

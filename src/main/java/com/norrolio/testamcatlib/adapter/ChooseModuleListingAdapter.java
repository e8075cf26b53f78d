/*
 * Binds ModuleInfo entries to single-text rows whose look depends on the isChoosable flag, which
 * is fixed at construction. In choosable mode a recommended module gets a label suffix, and a
 * checked module gets a right-side tick and blue text; otherwise every row is plain. Checked state
 * is read from the model on every bind, so toggling a module means updating its ModuleInfo and
 * refreshing the list.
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
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.util.ArrayList;

/**
 * List of modules on the choose-module screen. With isChoosable, rows are the optional and
 * recommended modules the candidate picks from: a checked module shows a tick and a recommended
 * one a label. Without it, rows only list module names.
 */
public class ChooseModuleListingAdapter extends ArrayAdapter<ModuleInfo> {

    private final Activity activity;
    private final int layoutResId;
    private final boolean isChoosable;

    public ChooseModuleListingAdapter(Activity activity, int layoutResId, ArrayList<ModuleInfo> modules, boolean isChoosable) {
        super(activity, layoutResId, modules);
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.isChoosable = isChoosable;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutResId, parent, false);
        }
        ModuleInfo moduleInfo = getItem(position);
        // The layout passed in must contain a TextView with the platform id text1.
        TextView textView = convertView.findViewById(android.R.id.text1);
        String moduleName = moduleInfo.getModuleName();
        if (isChoosable && moduleInfo.isRecommended()) {
            // The label is looked up at bind time and appended in parentheses; for example, a
            // module named Quant with label text L is shown as Quant (L).
            moduleName = moduleName + " (" + CommonUtils.findString("label_recommended_module", R.string.label_recommended_module) + ")";
        }
        textView.setText(moduleName);
        boolean isChecked = isChoosable && moduleInfo.isChecked();
        // The drawable and the colour are set on every bind, including the unchecked case, so a
        // recycled row never keeps an earlier row's tick or blue text.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isChecked ? R.drawable.ic_correct : 0, 0);
        textView.setTextColor(CommonUtils.getColor(activity.getResources(),
                isChecked ? R.color.new_theme_blue_color : R.color.text_color_list_item));
        return convertView;
    }
}

/*
 * Binds ChatSopItem objects to rows of an ArrayAdapter list, showing only each item's sub category
 * inside the layout given to the constructor.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.ChatSopItem;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;

/**
 * List of SOP entries of a chat simulation; each row shows the entry's sub category.
 */
public class ChatSopAdapter extends ArrayAdapter<ChatSopItem> {

    private final Activity activity;
    private final int layoutResId;

    public ChatSopAdapter(Activity activity, int layoutResId, ArrayList<ChatSopItem> sopItems) {
        super(activity, layoutResId, sopItems);
        this.activity = activity;
        this.layoutResId = layoutResId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A row is inflated only when the list has none to recycle; a recycled row keeps its views
        // and just gets new text.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutResId, parent, false);
        }
        // The given layout must contain text_sop_sub_category; otherwise the lookup yields null
        // and setText fails.
        CustomTextView txtSubCategory = convertView.findViewById(R.id.text_sop_sub_category);
        txtSubCategory.setText(getItem(position).getSubCategory());
        return convertView;
    }
}

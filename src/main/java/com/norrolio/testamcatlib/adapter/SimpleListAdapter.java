/*
 * Adapts a list of SearchModel entries to a list widget using the platform's one-line row layout,
 * where each row's text1 shows getValue of the entry at that position. The list is kept by
 * reference, so changes to it show once the adapter is refreshed.
 */
package com.norrolio.testamcatlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrolio.testamcatlib.model.SearchModel;

import java.util.List;

/**
 * Plain list of search entries; each row shows the entry's value and getItem returns the
 * SearchModel.
 */
public class SimpleListAdapter extends BaseAdapter {

    private final Context context;
    private final List<SearchModel> searchList;

    public SimpleListAdapter(Context context, List<SearchModel> searchList) {
        this.context = context;
        this.searchList = searchList;
    }

    @Override
    public int getCount() {
        return searchList.size();
    }

    @Override
    public SearchModel getItem(int position) {
        return searchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an entry's id changes whenever entries before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(getItem(position).getValue());
        return convertView;
    }
}

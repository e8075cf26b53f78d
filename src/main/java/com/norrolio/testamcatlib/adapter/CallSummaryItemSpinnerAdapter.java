package com.norrolio.testamcatlib.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;

/**
 * Spinner adapter for a call/chat summary item. Position 0 holds the placeholder label: it is
 * shown greyed in the open list and cannot be picked there.
 */
public class CallSummaryItemSpinnerAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<String> itemList;

    public CallSummaryItemSpinnerAdapter(Activity activity, ArrayList<String> itemList) {
        this.activity = activity;
        this.itemList = itemList;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public String getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = getViewHolder(convertView, parent);
        viewHolder.textView.setText(getItem(position));
        viewHolder.textView.setTextColor(CommonUtils.getColor(activity.getResources(),
                position == 0 ? R.color.grey_91_91_91 : R.color.text_color_list_item));
        viewHolder.divider.setVisibility(View.GONE);
        return viewHolder.root;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = getViewHolder(convertView, parent);
        viewHolder.textView.setText(getItem(position));
        viewHolder.textView.setTextColor(CommonUtils.getColor(activity.getResources(),
                position == 0 ? R.color.grey_91_91_91 : R.color.text_color_list_item));
        viewHolder.divider.setBackgroundColor(CommonUtils.getColor(activity.getResources(), R.color.list_item_divider_drop_down_view));
        viewHolder.divider.setVisibility(View.VISIBLE);
        return viewHolder.root;
    }

    private ViewHolder getViewHolder(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.drop_down_list_timer_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.root = convertView;
            viewHolder.textView = convertView.findViewById(R.id.drop_down_list);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        }
        return (ViewHolder) convertView.getTag();
    }

    static class ViewHolder {
        View root;
        CustomTextView textView;
        View divider;
    }
}

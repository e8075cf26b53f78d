package com.norrolio.testamcatlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;

/**
 * Spinner adapter for the automata screens (question numbers, programming languages). The list is
 * held by reference, so changes show after notifyDataSetChanged. callerName only identifies the
 * screen in the logs.
 */
public class AutomataSpinnerAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> itemList;
    private final String callerName;

    public AutomataSpinnerAdapter(Context context, ArrayList<String> itemList, String callerName) {
        this.context = context;
        this.itemList = itemList;
        this.callerName = callerName;
        AMLog.d("AutomataSpinnerAdapter for " + callerName + " items: " + itemList);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = getViewHolder(convertView, parent);
        viewHolder.textView.setText(getItem(position));
        viewHolder.textView.setTextColor(CommonUtils.getColor(context.getResources(), R.color.text_color_list_item));
        viewHolder.divider.setVisibility(View.GONE);
        return viewHolder.root;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = getViewHolder(convertView, parent);
        viewHolder.textView.setText(getItem(position));
        viewHolder.textView.setTextColor(CommonUtils.getColor(context.getResources(), R.color.text_color_list_item));
        viewHolder.divider.setBackgroundColor(CommonUtils.getColor(context.getResources(), R.color.list_item_divider_drop_down_view));
        viewHolder.divider.setVisibility(View.VISIBLE);
        return viewHolder.root;
    }

    private ViewHolder getViewHolder(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drop_down_list_timer_item, parent, false);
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

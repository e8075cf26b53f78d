/*
 * Base for spinners whose entries are plain strings. The closed spinner and the open list share
 * one inflated row layout through getViewHolder, and differ only in the divider under each row and
 * the colour that textColorRes picks. There are no abstract members, so a subclass may override
 * textColorRes and nothing else.
 */
package com.norrolio.testamcatlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.List;

/**
 * Spinner adapter over a list of texts in drop_down_list_timer_item rows: the closed spinner shows
 * the text alone, the open list adds a divider under each row. The list is held by reference.
 */
public abstract class StringSpinnerAdapter extends BaseAdapter {

    protected final Context context;
    private final List<String> itemList;

    protected StringSpinnerAdapter(Context context, List<String> itemList) {
        this.context = context;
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

    /**
     * The colour resource of the row's text, in the closed spinner or (dropDown) the open list.
     */
    protected int textColorRes(int position, boolean dropDown) {
        // By default every row, closed or open, uses the same list-item colour whatever the
        // arguments.
        return R.color.text_color_list_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = getViewHolder(convertView, parent, position, false);
        // The closed spinner shows a single value, so its divider is hidden.
        viewHolder.divider.setVisibility(View.GONE);
        return viewHolder.root;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = getViewHolder(convertView, parent, position, true);
        viewHolder.divider.setBackgroundColor(CommonUtils.getColor(context.getResources(), R.color.list_item_divider_drop_down_view));
        viewHolder.divider.setVisibility(View.VISIBLE);
        return viewHolder.root;
    }

    private ViewHolder getViewHolder(View convertView, ViewGroup parent, int position, boolean dropDown) {
        // A new row stores its holder as the view tag; a recycled row is expected to carry that
        // tag, so convertView must come from this adapter's own layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drop_down_list_timer_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.root = convertView;
            viewHolder.textView = convertView.findViewById(R.id.drop_down_list);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.textView.setText(getItem(position));
        // Text and colour are applied on every call so a reused row never shows the previous
        // entry's values.
        viewHolder.textView.setTextColor(CommonUtils.getColor(context.getResources(), textColorRes(position, dropDown)));
        return viewHolder;
    }

    static class ViewHolder {
        View root;
        CustomTextView textView;
        View divider;
    }
}

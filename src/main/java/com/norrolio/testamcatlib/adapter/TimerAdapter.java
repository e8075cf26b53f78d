/*
 * Supplies rows for a drop-down whose closed view and opened list are styled differently, reading
 * each row's value from a caller-owned list. getView and getDropDownView both inflate the same row
 * layout. Each caches the row's text view and divider in a ViewHolder stored as the view's tag, so
 * a recycled row only needs its text, colours and divider set again. The closed view always shows
 * the item followed by the label, while the drop-down text depends on the type field.
 */
package com.norrolio.testamcatlib.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;

public class TimerAdapter extends BaseAdapter{

    /**
     * Used on every bind to reach the layout inflater and the colour resources.
     */
    private Context context;
    /**
     * Stored by reference, so getCount and getItem read whatever the caller's list holds when they
     * are called.
     */
    private ArrayList<Object> dropDownList;
    /**
     * Suffix shown after each item in the closed view, and in drop-down rows when type is 0.
     */
    private String appendLabel;
    /**
     * Selects the drop-down text format in getItemText: 0 appends the label and 1 shows the item
     * itself as a String.
     */
    private int type;

    public TimerAdapter(Context context,ArrayList<Object> dropDownList,String appendLabel,int type) {
        this.context = context;
        this.dropDownList = dropDownList;
        this.appendLabel = appendLabel;
        this.type = type;
    }


    @Override
    public int getCount() {
        return dropDownList.size();
    }

    @Override
    public Object getItem(int position) {
        return dropDownList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows its position in the list rather than
        // the item.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder is attached as the tag for later binds.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.drop_down_list_timer_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (CustomTextView) convertView
                    .findViewById(R.id.drop_down_list);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The item's toString and the label are joined by one space, e.g. item 30 with label "min"
        // shows "30 min".
        viewHolder.textView.setText(String.format("%s %s", getItem(position), appendLabel));
        viewHolder.textView.setGravity(Gravity.LEFT);
        viewHolder.divider.setBackgroundColor(CommonUtils.getColor(
                context.getResources(), R.color.list_item_divider_view));
        // The divider is hidden in the closed view and shown only in drop-down rows.
        viewHolder.divider.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.drop_down_list_timer_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (CustomTextView) convertView
                    .findViewById(R.id.drop_down_list);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textView.setText(getItemText(position));
        viewHolder.textView.setTextColor(CommonUtils.getColor(
                context.getResources(), R.color.text_color_list_item));
        viewHolder.divider.setBackgroundColor(CommonUtils.getColor(
                context.getResources(), R.color.list_item_divider_drop_down_view));
        // Visibility is set on every bind because a reused row keeps whatever state it was last
        // given.
        viewHolder.divider.setVisibility(View.VISIBLE);
        return convertView;
    }

    /**
     * Builds the drop-down text from type: 0 gives item plus label as in getView, 1 casts the item
     * to String and so needs every item to be a String, and any other value returns null.
     */
    private String getItemText(int position) {
        String itemText = null;
        switch (type) {
            case 0:
                itemText = String.format("%s %s", getItem(position), appendLabel);
                break;
            case 1:
                itemText = ((String)getItem(position));
                break;
        default:
            break;
        }
        return itemText;
    }

    /**
     * Keeps the two child views found once at inflation so later binds skip findViewById.
     */
    class ViewHolder {
        CustomTextView textView;
        View divider;
    }
}

/*
 * Adapts a string list for a spinner whose first entry is a prompt rather than a real choice.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Activity;

import com.norrolio.testamcatlib.R;

import java.util.ArrayList;

/**
 * Spinner adapter for a call/chat summary item. Position 0 holds the placeholder label: it is
 * shown greyed in the open list and cannot be picked there.
 */
public class CallSummaryItemSpinnerAdapter extends StringSpinnerAdapter {

    public CallSummaryItemSpinnerAdapter(Activity activity, ArrayList<String> itemList) {
        super(activity, itemList);
    }

    @Override
    public boolean isEnabled(int position) {
        // Only row 0 is disabled; every other row stays selectable, even one whose text repeats
        // the prompt.
        return position != 0;
    }

    @Override
    protected int textColorRes(int position, boolean dropDown) {
        // The colour depends on position alone, since dropDown is ignored, so the prompt is grey
        // in both the closed spinner and the open list.
        return position == 0 ? R.color.grey_91_91_91 : R.color.text_color_list_item;
    }
}

/*
 * Builds a plain string spinner adapter and logs the calling screen with its items once; all row
 * rendering comes from the base adapter.
 */
package com.norrolio.testamcatlib.adapter;

import android.content.Context;

import com.norrolio.commonslib.utils.AMLog;

import java.util.ArrayList;

/**
 * Spinner adapter for the automata screens (question numbers, programming languages). The list is
 * held by reference, so changes show after notifyDataSetChanged. callerName only identifies the
 * screen in the logs.
 */
public class AutomataSpinnerAdapter extends StringSpinnerAdapter {

    public AutomataSpinnerAdapter(Context context, ArrayList<String> itemList, String callerName) {
        super(context, itemList);
        // The log shows the list only as it was at construction; later edits to itemList are not
        // logged again.
        AMLog.d("AutomataSpinnerAdapter for " + callerName + " items: " + itemList);
    }
}

/*
 * Backs an ExpandableListView with resumable tests held in two private copies: originalList is
 * fixed at construction and filteredList is what the view shows. filterData rebuilds filteredList
 * from originalList each time, so successive queries never narrow each other, and an empty or null
 * query restores every test. Group and child views both read filteredList by group position.
 * Selection is not stored here; it is read from each test's isSelected when a child row binds.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.norrolio.testamcatlib.model.ResumableTest;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Tests the candidate can resume. Each test is a group titled by its AMCAT id, or by its e-mail id
 * when searching by e-mail, with one child row showing the candidate's name and whether the test
 * is selected. getChild(group, child) returns the group's test. filterData keeps the tests whose
 * title contains the query.
 */
public class ExpandableResumeTestAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    /**
     * Never changes after construction; every filter starts from it.
     */
    private final ArrayList<ResumableTest> originalList;
    /**
     * Shares its element objects with originalList, so a change made to a test returned by
     * getGroup or getChild is seen whether or not a filter is active.
     */
    private final ArrayList<ResumableTest> filteredList;
    private final boolean searchViaEmail;

    public ExpandableResumeTestAdapter(Activity activity, ArrayList<ResumableTest> resumableTests, boolean searchViaEmail) {
        this.activity = activity;
        this.originalList = new ArrayList<>(resumableTests);
        this.filteredList = new ArrayList<>(resumableTests);
        this.searchViaEmail = searchViaEmail;
    }

    private String getTitle(ResumableTest resumableTest) {
        // The id is turned into text so it can be matched like an e-mail; for example, id 12345
        // matches the query 234.
        return searchViaEmail ? resumableTest.getEmailId() : String.valueOf(resumableTest.getAmcatId());
    }

    public void filterData(String query) {
        // Both the query and each title are lowercased with the device locale, making the match
        // case-insensitive; for example, the query AbC matches the title xabcx.
        String lowerQuery = query == null ? "" : query.toLowerCase(Locale.getDefault());
        filteredList.clear();
        if (lowerQuery.isEmpty()) {
            filteredList.addAll(originalList);
        } else {
            for (ResumableTest resumableTest : originalList) {
                String title = getTitle(resumableTest);
                // A test whose title is null is skipped for a non-empty query but is still shown
                // when the query is empty.
                if (title != null && title.toLowerCase(Locale.getDefault()).contains(lowerQuery)) {
                    filteredList.add(resumableTest);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return filteredList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, and that child is the group's own test shown as a
        // checkable name row.
        return 1;
    }

    @Override
    public ResumableTest getGroup(int groupPosition) {
        return filteredList.get(groupPosition);
    }

    @Override
    public ResumableTest getChild(int groupPosition, int childPosition) {
        return filteredList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which change whenever filterData rebuilds the visible groups;
        // hasStableIds reports false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(getTitle(getGroup(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_checked, parent, false);
        }
        ResumableTest resumableTest = getChild(groupPosition, childPosition);
        CheckedTextView checkedTextView = convertView.findViewById(android.R.id.text1);
        checkedTextView.setText(resumableTest.getName());
        checkedTextView.setChecked(resumableTest.isSelected());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

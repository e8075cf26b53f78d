/*
 * Lets the user choose one resumable test from a parcelled list and resume it, or start a new
 * test. onActivityCreated wires the views and then shows the list, searched by AMCAT id by
 * default. The radio group rebuilds the adapter in id mode or email mode, the search view filters
 * the current adapter, and a child click toggles a single selection that enables the proceed
 * button. Proceed sends the selected test to the host activity in an intent, and start-new-test
 * sends its own action intent. The host must implement FragmentSingleButtonInteractionCallback,
 * because onAttach throws otherwise.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.ExpandableResumeTestAdapter;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.ResumableTest;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;

/**
 * Use the {@link SearchAmcatFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchAmcatFragment extends Fragment {
    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Stays null when no arguments were set; prepareAdapter then shows an error dialog and returns
     * no adapter.
     */
    private ArrayList<ResumableTest> resumableTestList;
    private CustomTextView proceedButtonView;

    /**
     * Host callback set in onAttach and cleared in onDetach, so the button handlers rely on the
     * fragment still being attached.
     */
    private FragmentSingleButtonInteractionCallback mListener;
    private ExpandableListView expandableListView;
    /**
     * Set by onChildClick when a child becomes selected, and read by the proceed handler to build
     * its intent.
     */
    private ResumableTest selectedResumableTest;

    /**
     * The adapter currently shown, replaced on each call to prepareAdapter that succeeds;
     * runFilter and onChildClick both work on it.
     */
    private ExpandableResumeTestAdapter expandableAmcatAdapter;

    /**
     * The latest dialog is kept in a field so that its own button listener can dismiss it.
     */
    private AlertDialog alertDialog;

    public SearchAmcatFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static SearchAmcatFragment newInstance(ArrayList<ResumableTest> resumableTestList) {
        SearchAmcatFragment fragment = new SearchAmcatFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM1, resumableTestList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            resumableTestList = getArguments().getParcelableArrayList(ARG_PARAM1);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is only inflated here; wiring happens in onActivityCreated, once getView() is
        // available.
        return inflater.inflate(R.layout.fragment_search_amcat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must come first, because populateViewsWithData uses the expandableListView it
        // assigns.
        initViews(getView());
        populateViewsWithData();
    }

    private void initViews(View view) {

        CustomTextView selectYourAmcatIdTextView = view.findViewById(R.id.select_your_amcat_id);
        selectYourAmcatIdTextView.setText(CommonUtils
                .findString("select_your_amcat_id", R.string.select_your_amcat_id));

        CustomTextView searchBy = view.findViewById(R.id.search_by);
        searchBy.setText(CommonUtils
                .findString("search_by", R.string.search_by));

        expandableListView = view
                .findViewById(R.id.expandable_list_resume_test);

        CustomTextView startNewTest = view.findViewById(R.id.btn_negative);
        proceedButtonView = view.findViewById(R.id.btn_positive);

        proceedButtonView.setText(CommonUtils
                .findString("label_button_proceed", R.string.label_button_proceed));
        proceedButtonView.setAllCaps(true);
        // Proceed stays disabled until onChildClick selects a child.
        proceedButtonView.setEnabled(false);

        startNewTest.setAllCaps(true);
        startNewTest.setText(CommonUtils
                .findString("start_new_test", R.string.start_new_test));
        startNewTest.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AMLog.d("negative button clicked");
                        proceedButtonView.setClickable(false);
                        // Asks the host to start a fresh test instead of resuming one.
                        mListener.onActionPerformed(new Intent("ACTION_START_NEW_TEST"));
                    }
                });

        String classMethodName = "Class: " + this.getClass().getSimpleName();
        // getEnclosingMethod() returns null for a top-level class, so the result is " method name:
        // " followed by the fragment's fully qualified class name.
        String funMethodName = " method name: " + (this.getClass().getEnclosingMethod() == null
        ? this.getClass().getName() : this.getClass().getEnclosingMethod().getName());
        CommonUtils.saveLogBeforeFetchingUserDetails(getActivity(), classMethodName, funMethodName,
                "", false, "");

        // The user record decides whether a new test may be started; if not, only the resume path
        // stays visible.
        if(!UserDatabaseHelper.fetchUserDetailDB(getActivity()).isCanStartNewTest()) {
            startNewTest.setVisibility(View.GONE);
        }

        proceedButtonView.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // The button is made non-clickable while the click is handled and made
                        // clickable again after the intent is sent or the dialog is shown.
                        proceedButtonView.setClickable(false);
                        AMLog.d("Proceed clicked");

                        if (selectedResumableTest != null) {
                            // send selected testData
                            Intent intent = new Intent("ACTION_SEARCH_SHOW_QUESTION");
                            intent.putExtra("EXTRA_SELECTED_RESUMABLE_TEST", selectedResumableTest);
                            mListener.onActionPerformed(intent);
                        } else {
                            // A simple error dialog is shown when nothing has been chosen; its
                            // only action dismisses it through the stored field.
                            alertDialog = TestUtil.showAlertDialog(getActivity(),
                                    CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                                    "No AmcatId or EmailId selected", "",
                                    false, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    });
                        }

                        proceedButtonView.setClickable(true);

                    }


                });

        RadioGroup radioGroupSearchOption = view
                .findViewById(R.id.radiogroup_resume_test);
        // The radio buttons are set up only when the helper reports that the group was found.
        if (TestUtil.checkForNullObject("Radio Group is null", radioGroupSearchOption)) {
            RadioButton amcatIdButton = view.findViewById(R.id.radiobutton_amcatId_resume_test);
            amcatIdButton.setText(CommonUtils.findString("amcat_id", R.string.amcat_id));
            if (amcatIdButton != null) {
                amcatIdButton.setTypeface(CustomTextView.getTypeface(getActivity(), getString(R.string.ffRobotoRegular)));
            }
            RadioButton emailIdButton = view.findViewById(R.id.radiobutton_email_resume_test);
            emailIdButton.setText(CommonUtils.findString("email_id", R.string.email_id));
            if (emailIdButton != null) {
                emailIdButton.setTypeface(CustomTextView.getTypeface(getActivity(), getString(R.string.ffRobotoRegular)));
            }
            // The AMCAT id option is checked before the listener is attached, so this first check
            // does not rebuild the adapter; it matches the id-mode adapter from
            // populateViewsWithData.
            radioGroupSearchOption.check(R.id.radiobutton_amcatId_resume_test);
            radioGroupSearchOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int i) {

                    hideKeyBoardWithViewFocus();

                    // The group's current checked id is read directly instead of using the
                    // callback argument.
                    int id = group.getCheckedRadioButtonId();

                    if (id == R.id.radiobutton_amcatId_resume_test) {
                        // amcat id is selected
                        expandableListView.setAdapter(prepareAdapter(false));
                    } else if (id == R.id.radiobutton_email_resume_test) {
                        // email id is selected
                        expandableListView.setAdapter(prepareAdapter(true));
                    }
                }
            });
        }

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = view.findViewById(R.id.searchView_resume_test);
        searchView.setQueryHint(CommonUtils
                .findString("searchView_hint_text", R.string.searchView_hint_text));
        if (TestUtil.checkForNullObject("searchView is null", searchView)) {
            // Search metadata comes from the host activity's component, through the search system
            // service.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconifiedByDefault(false);
            // Keeps the soft keyboard hidden when the screen opens, even though the search field
            // is expanded rather than iconified.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Submitting and typing both filter at once; returning false leaves the
                    // SearchView's default handling in place.
                    runFilter(s);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    runFilter(s);
                    return false;
                }
            });
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Closing the search view clears the filter by passing an empty query.
                    runFilter("");
                    return false;
                }
            });
        }


        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int i) {
                AMLog.d("Group expanded");
                hideKeyBoardWithViewFocus();
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view,
                                        int i, int i1, long l) {
                hideKeyBoardWithViewFocus();

                // At most one test stays selected: the child fetched for group i is toggled, and
                // every other fetched child is deselected. For example, with three groups and a
                // click in group 1, the children for groups 0 and 2 are cleared and group 1 flips.
                // The proceed button follows that toggle.
                for (int k = 0; k < expandableAmcatAdapter.getGroupCount(); k++) {
                    ResumableTest selectedResumableTest = expandableAmcatAdapter
                            .getChild(k, k);
                    if (k == i) {
                        // Child selected.. check for its attribute Element
                        if (selectedResumableTest.isSelected()) {
                            // deselect and Proceed Button is disabled
                            selectedResumableTest.setSelected(false);
                            proceedButtonView.setEnabled(false);
                        } else {
                            // select item and button is enabled
                            proceedButtonView.setEnabled(true);
                            SearchAmcatFragment.this.selectedResumableTest = selectedResumableTest;
                            selectedResumableTest.setSelected(true);
                        }

                    } else {
                        selectedResumableTest.setSelected(false);
                    }
                }
                // Redraws the rows so that the new selected flags are shown; returning true marks
                // the click as handled.
                expandableAmcatAdapter.notifyDataSetChanged();
                return true;
            }
        });

    }

    private void hideKeyBoardWithViewFocus() {
        // The keyboard is hidden only when some view has focus, because its window token is needed
        // for the hide call.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity()
                            .getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    private void runFilter(String s) {
        // The filter does nothing until prepareAdapter has produced an adapter.
        if (expandableAmcatAdapter != null) {
            expandableAmcatAdapter.filterData(s);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both onAttach overloads apply the same rule: the host must implement the callback, or
        // attaching fails with a RuntimeException.
        if (activity instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means the fragment no longer holds the host after it detaches.
        mListener = null;
    }

    private void populateViewsWithData() {
        // The initial list is searched by AMCAT id, matching the radio button checked in
        // initViews.
        expandableListView.setAdapter(prepareAdapter(false));
    }

    /**
     * Returns null when the list is missing, and then shows an error dialog; the caller sets that
     * null adapter on the list view.
     */
    private ExpandableResumeTestAdapter prepareAdapter(boolean searchViaEmail) {
        ExpandableResumeTestAdapter expandableTestAdapter = null;
        if (TestUtil.checkForNullObject("ResumableTestList is null", resumableTestList)) {

            // The adapter gets its own copy of the list, so changes to the adapter's list leave
            // resumableTestList itself unchanged.
            ArrayList<ResumableTest> tempList = new ArrayList<>(resumableTestList);

            if (searchViaEmail) {
                expandableTestAdapter = new ExpandableResumeTestAdapter(
                        getActivity(), tempList, true);
            } else {
                expandableTestAdapter = new ExpandableResumeTestAdapter(
                        getActivity(), tempList, false);
            }
            // When the list is missing this line is skipped, so the previous adapter stays in the
            // field.
            expandableAmcatAdapter = expandableTestAdapter;
        } else {
            alertDialog = TestUtil.showAlertDialog(getActivity(),
                    CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                    CommonUtils.findString("dialog_msg_no_resumable_test", R.string.dialog_msg_no_resumable_test),
                    "", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });
        }
        return expandableTestAdapter;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

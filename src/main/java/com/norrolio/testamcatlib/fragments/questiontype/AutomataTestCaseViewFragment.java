/*
 * Shows the result of an automata compile as a status header above a list of result blocks. In
 * normal use results arrive by local broadcast on ACTION_AUTOMATA_COMPILE_SAMPLE; the receiver is
 * registered in onResume, after the host is told through ACTION_TESTCASE_VIEW_CREATED, and
 * unregistered in onDestroyView. In tutorial mode results come from a bundled JSON asset instead
 * and no receiver is registered. Either way status and content are kept in fields and drawn by
 * insertDataIntoView, so onResume can draw them again into rebuilt views. The host must implement
 * FragmentSingleButtonInteractionCallback.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.tutorial.TutorialUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing the test case results of an automata compile.
 */

public class AutomataTestCaseViewFragment extends Fragment {

    /**
     * Markup that separates result blocks inside the content string.
     */
    private static final String HR_TAG = "<hr/>";
    private LinearLayout contentLinearLayout;
    private CustomTextView statusTextView;
    private int compileType;
    private String status;
    private String content;
    private Tracker mTracker;
    private boolean shouldDisplayTutorial;
    private FragmentSingleButtonInteractionCallback mListener;

    /**
     * Stores the broadcast values before drawing, so results that arrive while the fragment is not
     * added are kept and drawn later by onResume.
     */
    private BroadcastReceiver automataTestCaseReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            compileType = intent.getIntExtra("EXTRA_AUTOMATA_COMPILE_TYPE", 0);
            status = intent.getStringExtra("EXTRA_AUTOMATA_RESPONSE_STATUS ");
            content = intent.getStringExtra("EXTRA_AUTOMATA_RESPONSE_CONTENT ");
            if (isAdded() || isVisible()) {
                insertDataIntoView();
            }
        }
    };

    /**
     * Draws status as HTML into the header and content as HTML blocks; a null field leaves its
     * part of the view unchanged.
     */
    private void insertDataIntoView() {
        if (status != null) {
            statusTextView.setText(Html.fromHtml(status));
        }

        if (content != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The content area gets its top margin only once there is content to show.
            int verticalMarginPx = (int) getResources().getDimension(R.dimen.margin_32);
            layoutParams.setMargins(0, verticalMarginPx, 0, 0);
            contentLinearLayout.setLayoutParams(layoutParams);
            contentLinearLayout.removeAllViews();

            // Each block is followed by a 2-pixel gray line, the last included: "a<hr/>b" gives a,
            // line, b, line. String.split drops trailing empty pieces, so "a<hr/>" gives just a
            // and one line.
            if (content.contains(HR_TAG)) {
                String[] splittedContent = content.split(HR_TAG);
                // Earlier views are cleared above, so each call to insertDataIntoView shows one
                // copy of the results in the content layout.
                for (String s : splittedContent) {
                    View seperator = new View(getActivity());
                    seperator.setBackgroundColor(getResources().getColor(R.color.new_theme_dark_gray_2_color));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 2);
                    seperator.setLayoutParams(params);

                    CustomTextView statusView = new CustomTextView(getActivity());
                    statusView.setText(Html.fromHtml(s));
                    contentLinearLayout.addView(statusView);
                    contentLinearLayout.addView(seperator);
                }
            } else {
                CustomTextView statusView = new CustomTextView(getActivity());
                statusView.setText(Html.fromHtml(content));
                contentLinearLayout.addView(statusView);
            }
        }
    }

    public static AutomataTestCaseViewFragment newInstance(Bundle bundle) {
        AutomataTestCaseViewFragment fragment = new AutomataTestCaseViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shouldDisplayTutorial = getArguments().getBoolean("EXTRA_SHOULD_DISPLAY_TUTORIAL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_automata_test_case_view, container, false);

        contentLinearLayout = (LinearLayout) rootView.findViewById(R.id.ll_testcase_content);
        statusTextView = (CustomTextView) rootView.findViewById(R.id.automata_testcase_header);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(shouldDisplayTutorial) {
            // Tutorial mode shows sample results from the asset instead of waiting for a compile;
            // if a key is missing, the JSONException is logged, a field read before it stays set,
            // and insertDataIntoView skips whatever is still null.
            compileType = getArguments().getInt("EXTRA_AUTOMATA_COMPILE_TYPE", 0);
            JSONObject response = TutorialUtil.loadJSONFromAsset(getActivity().getApplicationContext(),
                    "appAssets/test_cases_question_automata.json");
            try {
                status = response.getString("status");
                content = response.getString("content");
            } catch (JSONException e) {
                AMLog.e(e);
            }
            insertDataIntoView();
        }
    }

    @Override
    public void onResume() {
        // Only outside tutorial mode does the fragment announce itself to the host and listen for
        // compile results.
        if(!shouldDisplayTutorial) {
            Intent intent = new Intent("ACTION_TESTCASE_VIEW_CREATED");
            mListener.onActionPerformed(intent);
            //Setting up the local broadcast receiver for compile results.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(automataTestCaseReciever);
            // Together with the unregister just before, this keeps the receiver registered exactly
            // once however often onResume runs; it stays registered through pauses until
            // onDestroyView.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                    automataTestCaseReciever, new IntentFilter("ACTION_AUTOMATA_COMPILE_SAMPLE"));
            // Results received earlier, for example before the view was rebuilt, are drawn again
            // into the new views.
            if (status != null && content != null) {
                insertDataIntoView();
            }
        }
        super.onResume();
    }

    /**
     * Listening ends with the view, since insertDataIntoView writes into the views this fragment
     * created.
     */
    @Override
    public void onDestroyView() {
        //Unregistering the local broadcast receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(automataTestCaseReciever);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement FragmentSingleButtonInteractionCallback fails here with a
        // RuntimeException, before onResume can use mListener.
        if (activity instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement FragmentSingleButtonInteractionCallback");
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
        // Cleared so the fragment holds no reference to a host it has left.
        mListener = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mTracker is set only in onCreate, so a visibility hint that arrives earlier sends no
        // event.
        if (isVisibleToUser && mTracker != null) {
            //Tracking that the test case view became visible.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(CommonUtils.findString("category_test_case_cta",
                            R.string.category_test_case_cta))
                    .build());
        }
    }
}

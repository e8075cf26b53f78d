/*
 * Shows an automata question as a tabbed ViewPager whose pages come from
 * ViewPagerQuestionAutomataAdapter. The adapter is given the question, total count and tutorial
 * flag that onCreate reads from the arguments. An editor button moves the host
 * QuestionFlowActivity's own pager to page 1. A local ACTION_AUTOMATA_SWIPE_OUTPUT broadcast,
 * received only between onResume and onPause, moves the inner pager to page 2. The host must
 * implement FragmentSingleButtonInteractionCallback, and the button and tutorial code cast it to
 * QuestionFlowActivity. Screen rectangles of the button and tabs are exposed for the tutorial
 * overlay.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.adapter.ViewPagerQuestionAutomataAdapter;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.tutorial.AutomataTutorialHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;

public class AutomataQuestionFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ViewPager automataQuestionViewPager;
    private FragmentSingleButtonInteractionCallback mListener;
    private Question question;
    private int totalQuestionCount;
    private boolean shouldShowTutorial;
    private ImageView automataEditorBtn;
    private TabLayout questionTabLayout;
    /**
     * Created in the constructor so that the same instance registered in onResume is the one
     * unregistered in onPause.
     */
    private BroadcastReceiver automataSwipeOutputView;
    private Tracker mTracker;

    public static AutomataQuestionFragment newInstance(Bundle args) {

        AutomataQuestionFragment fragment = new AutomataQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public AutomataQuestionFragment() {
        // Required empty public constructor

        automataSwipeOutputView = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Registration happens in onResume, after onCreateView has set the pager, so the
                // pager is not null here; false jumps to page 2 without a scroll animation.
                automataQuestionViewPager.setCurrentItem(2, false);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A screen-view hit is sent on every onCreate, including when the fragment is recreated.
        mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
        mTracker.setScreenName(CommonUtils.findString("screen_automata", R.string.screen_automata));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onCreate(savedInstanceState);
        // With no arguments, question stays null, the count stays 0 and the tutorial flag stays
        // false, and those defaults go to the adapter.
        if (getArguments() != null) {
            shouldShowTutorial = getArguments().getBoolean("EXTRA_SHOULD_DISPLAY_TUTORIAL");
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            totalQuestionCount = getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(automataSwipeOutputView,
                new IntentFilter("ACTION_AUTOMATA_SWIPE_OUTPUT"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_automata_question, container, false);

        automataQuestionViewPager = (ViewPager)rootView.findViewById(R.id.automata_question_view_pager);
        questionTabLayout = (TabLayout)rootView.findViewById(R.id.automata_tab_layout);
        questionTabLayout.setTabMode(TabLayout.MODE_FIXED);
        questionTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // getChildFragmentManager is this fragment's own manager, so the tab fragments are children
        // of this fragment.
        automataQuestionViewPager.setAdapter(new ViewPagerQuestionAutomataAdapter(getChildFragmentManager(), question,
                totalQuestionCount, shouldShowTutorial));
        // Pages up to two positions from the current one stay created, so with three tabs, moving
        // between the first and last tab does not rebuild either page.
        automataQuestionViewPager.setOffscreenPageLimit(2);
        // Builds the tabs from the adapter's pages and keeps tab selection and pager position in
        // sync both ways.
        questionTabLayout.setupWithViewPager(automataQuestionViewPager);

        automataEditorBtn = (ImageView) rootView.findViewById(R.id.automata_editor_btn);
        automataEditorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException if the host is not a QuestionFlowActivity; a
                // null pager is skipped.
                QuestionFlowActivity flowActivity = (QuestionFlowActivity)getActivity();
                ViewPager viewPager = flowActivity.getViewPager();
                if(viewPager != null) {

                    // Page 1 of the activity's pager is the automata editor
                    viewPager.setCurrentItem(1, false);
                }
            }
        });

        return rootView;
    }

    /**
     * The uri is ignored and null is forwarded; after onDetach clears mListener, nothing happens.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onActionPerformed(null);
        }
    }

    /**
     * Both attach overloads set mListener and throw if the host does not implement the callback,
     * so attaching to any other host fails at once.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        // Cleared so the fragment holds no reference to the detached host.
        mListener = null;
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, mirroring the registration in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(automataSwipeOutputView);
        super.onPause();
    }

    public Rect getAutomataEditorBtn() {

        // Valid only after onCreateView has set automataEditorBtn; ViewUtil computes the rectangle
        // relative to the activity.
        return ViewUtil.getViewRectangle(getActivity(), automataEditorBtn);
    }

    public Rect getToolbarTab() {


        // The TabLayout's first child is taken as the container of the tab views, and its first
        // child as the first tab.
        ViewGroup layout = (ViewGroup) questionTabLayout.getChildAt(0);
        android.view.View tabView = layout.getChildAt(0);
        Rect tabRect = ViewUtil.getViewRectangle(getActivity(), tabView);
        return tabRect;
    }

    public ViewPager getAutomataQuestionViewPager() {
        return automataQuestionViewPager;
    }

    public void displayTutorialWithArgs(Bundle params) {
        // The inner pager is moved to page 1 before the tab rectangles are measured.
        automataQuestionViewPager.setCurrentItem(1, false);
        String[] TUTORIAL_VIEW_RECT_KEYS = new String[] {"EXTRA_VIEW_RECT_1",
                "EXTRA_VIEW_RECT_2", "EXTRA_VIEW_RECT_3"};
        // Rectangles are added only when there are exactly three tabs, one per key in order; for
        // example, tab index 2 goes under EXTRA_VIEW_RECT_3. Any other tab count adds no
        // rectangles.
        if (questionTabLayout.getTabCount() == 3) {
            for(int count = 0; count < TUTORIAL_VIEW_RECT_KEYS.length; count++) {
                ViewGroup layout = (ViewGroup) questionTabLayout.getChildAt(0);
                android.view.View tabView = layout.getChildAt(count);
                Rect tabRect = ViewUtil.getViewRectangle(getActivity(), tabView);
                params.putParcelable(TUTORIAL_VIEW_RECT_KEYS[count], tabRect);
            }
        }
        // The caller's bundle is changed in place and then handed to the tutorial overlay dialog
        // obtained for the host activity.
        params.putInt("EXTRA_SCREEN_TYPE", 2);
        params.putParcelable("EXTRA_QUESTION_OBJECT", question);
        AutomataTutorialHelper.getAutomataTutorialOverlayDialog((QuestionFlowActivity)getActivity()).initTutorial(params);
    }
}

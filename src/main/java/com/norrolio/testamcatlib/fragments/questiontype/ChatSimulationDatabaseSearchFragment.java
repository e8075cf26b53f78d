/*
 * Builds a database search screen from the question's ChatMIS tables, hands each search to the
 * host and shows the records that come back. filldataInView adds the search tabs, one input for
 * each searchable form field and one detail tab for each tab item. The search button packs the
 * field values into a JSON string inside an ACTION_HIT_MIS_API intent for the host's
 * FragmentSingleButtonInteractionCallback. While started, the fragment listens for
 * ACTION_MIS_QUERY_RESULT local broadcasts, turns the JSON array into parallel record and
 * display-name lists, and fills the result list. Tapping a result swaps the search form for
 * read-only fields grouped by detail tab, and the toolbar back button swaps back.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.adapter.ChatResultStringRecyclerAdapter;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.BackPressCallback;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.RecyclerItemClickListener;
import com.norrolio.testamcatlib.contentdemo.QuestionDemoActivity;
import com.norrolio.testamcatlib.model.ChatFormFields;
import com.norrolio.testamcatlib.model.ChatMisTable;
import com.norrolio.testamcatlib.model.ChatSimulationQuestion;
import com.norrolio.testamcatlib.model.TabItemSimulation;
import com.norrolio.testamcatlib.tutorial.ChatSimulationTutorialHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;
import com.norrolio.testamcatlib.views.TextInputEditButtonView;
import com.norrolio.testamcatlib.views.ToggleImageButton;
import com.norrolio.testamcatlib.views.ToolbarLevel2;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects its host to implement FragmentSingleButtonInteractionCallback and its arguments to hold
 * the question under EXTRA_QUESTION_MODEL, because filldataInView reads that question in
 * onActivityCreated.
 */
public class ChatSimulationDatabaseSearchFragment extends Fragment {
    private FragmentSingleButtonInteractionCallback interactionListener;
    private RecyclerView listViewQueryResult;
    private ProceedButtonView pbvSearch;
    private LinearLayout llSearchField;
    private LinearLayout llDetailFieldContainer;
    private TabLayout tabLayoutSearch;
    private TabLayout tabLayoutDetailView;
    private CustomTextView ctvResultsCount;
    private ToolbarLevel2 toolbarLevel2;

    private LinearLayout llSearchformContainer;
    private LinearLayout llDetailViewContainer;

    private ChatSimulationQuestion question;
    /**
     * Parsed records from the latest search result, one map of key to string value per JSON
     * object; index i matches index i of recordDisplayStringList, which the item click relies on.
     */
    private ArrayList<HashMap<String,String>> recordsList;
    /**
     * Display names shown in the result list, exactly one per record in recordsList.
     */
    private ArrayList<String> recordDisplayStringList;
    private ChatResultStringRecyclerAdapter chatResultStringRecyclerAdapter;
    /**
     * Maps each detail tab to the vertical layout holding its read-only fields, so tab selection
     * can show one layout and hide another; it is rebuilt on each item click.
     */
    private HashMap<TabLayout.Tab, LinearLayout> tabLinearLayoutMap;
    private Tracker mTracker;
    /**
     * Set when the page becomes visible before onCreate has created mTracker, so the event can be
     * sent once the tracker exists.
     */
    private boolean visibleEventPending;

    public ChatSimulationDatabaseSearchFragment() {
        // Required empty public constructor
    }

    /**
     * Wraps the given arguments; onCreate reads EXTRA_QUESTION_MODEL from them.
     */
    public static ChatSimulationDatabaseSearchFragment newInstance(Bundle args){
        ChatSimulationDatabaseSearchFragment fragment = new ChatSimulationDatabaseSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Handles taps on a result row: the toolbar gains a back button and the row's display name as
     * title, and the record at the same position fills the detail view.
     */
    RecyclerItemClickListener listener = new RecyclerItemClickListener(getActivity(),
            new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    AMLog.d("mis query result item clicked ");
                    toolbarLevel2.showBackButton();
                    toolbarLevel2.setTitle(recordDisplayStringList.get(position));
                    addDetailResultFields(recordsList.get(position));
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracker is created first so an event deferred by setUserVisibleHint can be sent
        // right away.
        mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
        if(visibleEventPending) {
            visibleEventPending = false;
            sendVisibleEvent();
        }
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_simulation_database_search, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the map must exist and the views must be found before filldataInView adds
        // tabs to them, since adding tabs can fire the tab listeners wired in initViews.
        initDataStructures();
        initViews();
        filldataInView(question);

    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so search results are only delivered
        // while the fragment is started.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mBroadcastReceiver,
                new IntentFilter("ACTION_MIS_QUERY_RESULT"));
    }

    private void initDataStructures(){
        tabLinearLayoutMap = new HashMap<TabLayout.Tab, LinearLayout>();
    }

    private void filldataInView(ChatSimulationQuestion question){
       if(question.getChatMIS() != null){
           // Each table adds its own pair of search tabs. For tables with tab items the search
           // field container is cleared first, so only the last such table's searchable fields
           // remain, while detail tabs pile up across tables until an item click rebuilds them.
           for(ChatMisTable ct : question.getChatMIS().getChatMisTablesList()){
                addSearchTab();
                if(ct.getTabItemSimulationList() != null){
                    llSearchField.removeAllViews();
                    llDetailViewContainer.setVisibility(View.GONE);
                    llSearchformContainer.setVisibility(View.VISIBLE);
                    ArrayList<TabItemSimulation> list = ct.getTabItemSimulationList();
                    // Each tab item becomes a detail tab, and only its searchable fields become
                    // inputs on the search form.
                    for(TabItemSimulation chatSimulation:list){
                        addTabDetailView(chatSimulation);
                        for(ChatFormFields fields : chatSimulation.getFormFieldsList()){
                            if(fields.isSearchable()){
                                addFormSearchFields(fields);
                            }
                        }
                    }
                }
           }
       }
    }

    /**
     * Returns the new tab, tagged with the tab item's log string that onTabSelected sends on;
     * returns null when the detail TabLayout has not been found.
     */
    private TabLayout.Tab addTabDetailView(TabItemSimulation tabSimulation){
        if(tabLayoutDetailView != null){
            TabLayout.Tab tab = tabLayoutDetailView.newTab();
            tab.setText(tabSimulation.getTabName());
            tab.setTag(tabSimulation.getTabLog());
            tabLayoutDetailView.addTab(tab);
            return tab;
        }else{
            return null;
        }
    }

    /**
     * Adds a search tab and an add tab to the search TabLayout.
     */
    private void addSearchTab(){
        tabLayoutSearch.addTab(tabLayoutSearch.newTab().setText( CommonUtils.findString("label_tab_name_search",
                R.string.label_tab_name_search)));
        TabLayout.Tab tab2 = tabLayoutSearch.newTab().setText(CommonUtils.findString("label_tab_name_add",
                R.string.label_tab_name_add));
        tabLayoutSearch.addTab(tab2);
        // The TabLayout's first child is cast to LinearLayout and disabled, and each of its
        // children is made non-clickable, so taps on these tabs do nothing.
        LinearLayout tabLinearLayout = (LinearLayout)tabLayoutSearch.getChildAt(0) ;
        tabLinearLayout.setEnabled(false);
        for (int i = 0; i < tabLinearLayout.getChildCount(); i++) {
            tabLinearLayout.getChildAt(i).setClickable(false);
        }
    }

    private void addFormSearchFields(ChatFormFields formFields){
        // No value plus search mode gives an empty field that is editable, since only searchable
        // fields reach this method.
        TextInputEditButtonView newEditText = createEditText(formFields, null,false);
        newEditText.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin),0,0);
        llSearchField.addView(newEditText);
        AMLog.d("child count : " + llSearchField.getChildCount());
    }

    /**
     * Called with the tapped record; each form field's value is looked up by its attrname, so a
     * key missing from the record leaves that field empty.
     */
    private void addDetailResultFields(HashMap<String, String> map){
        if(question.getChatMIS() != null){
            llDetailViewContainer.setVisibility(View.VISIBLE);
            llSearchformContainer.setVisibility(View.GONE);
            llDetailFieldContainer.removeAllViews();
            for(ChatMisTable ct : question.getChatMIS().getChatMisTablesList()){
                if(ct.getTabItemSimulationList() != null){
                    // Cleared for each table that has tab items, so only the last such table's
                    // tabs remain, along with their map entries.
                    tabLayoutDetailView.removeAllTabs();
                    tabLinearLayoutMap.clear();
                    ArrayList<TabItemSimulation> list = ct.getTabItemSimulationList();
                    for(TabItemSimulation chatSimulation:list){
                        TabLayout.Tab tab = addTabDetailView(chatSimulation);
                        AMLog.d("tab index : " + tab);

                        if(tab != null) {
                            // One vertical layout per tab holds that tab's fields; it starts
                            // hidden and is shown only while its tab is selected.
                            LinearLayout rootLayout = new LinearLayout(getActivity().getApplicationContext());
                            rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            rootLayout.setOrientation(LinearLayout.VERTICAL);
                            for (ChatFormFields formFields : chatSimulation.getFormFieldsList()) {
                                AMLog.d("value inserted: " + map.get(formFields.getAttrname()));
                                // Detail mode shows the record's value with editing off, whether
                                // or not the field is searchable.
                                TextInputEditButtonView newEditText = createEditText(formFields, map.get(formFields.getAttrname()), true);
                                newEditText.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin), 0, 0);
                                rootLayout.addView(newEditText);
                            }
                            llDetailFieldContainer.addView(rootLayout);
                            rootLayout.setVisibility(View.GONE);
                            tabLinearLayoutMap.put(tab, rootLayout);
                        }
                    }
                }
            }
        }
        // The layout of the selected tab is shown, if it has one in the map.
        TabLayout.Tab selectedTab = tabLayoutDetailView != null
                ? tabLayoutDetailView.getTabAt(tabLayoutDetailView.getSelectedTabPosition()) : null;
        // Needed because the first tab added to an empty TabLayout is selected before its layout
        // is put in the map, so onTabSelected finds nothing to show at that moment.
        if(selectedTab != null && tabLinearLayoutMap.get(selectedTab) != null) {
            tabLinearLayoutMap.get(selectedTab).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one input for a form field under a themed application context. A non-empty value is
     * shown only in detail mode; in search mode, or with null or empty input, the field is
     * cleared. Editing is on only for a searchable field in search mode, and the field model is
     * kept as the view's tag so handleSearchButtonClick can read its attrname and table name.
     */
    public TextInputEditButtonView createEditText(ChatFormFields formFields, String valueToInsert, boolean isDetailMode){
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.TestAppThemeRed);
        TextInputEditButtonView textInputEditButtonView = new TextInputEditButtonView(contextThemeWrapper);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        textInputEditButtonView.setLayoutParams(params);
        textInputEditButtonView.setTextInputHint(formFields.getName());
        if(valueToInsert != null && valueToInsert.length() > 0){
            textInputEditButtonView.setEditTextValue(valueToInsert);
        }else{
            textInputEditButtonView.setEditTextValue("");
            textInputEditButtonView.clearValue();
        }
        if(!isDetailMode){
            textInputEditButtonView.clearValue();
            textInputEditButtonView.setEditTextValue("");
        }
        textInputEditButtonView.enableEditting(formFields.isSearchable()&& !isDetailMode);
        textInputEditButtonView.setTag(formFields);
        return textInputEditButtonView;
    }

    private void initViews(){
        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the inflated layout.
        toolbarLevel2 = (ToolbarLevel2) getView().findViewById(R.id.toolbarLevel2_chat_database_search);
        toolbarLevel2.setTitle(CommonUtils.findString("title_database", R.string.title_database));
        llSearchformContainer = (LinearLayout) getView().findViewById(R.id.ll_search_container_chat_database);
        llDetailViewContainer = (LinearLayout) getView().findViewById(R.id.ll_detail_container_chat_database);
        tabLayoutSearch = (TabLayout) getView().findViewById(R.id.tab_layout_search_chat_database);
        ctvResultsCount = (CustomTextView) getView().findViewById(R.id.ctv_result_count_chat_database);
        ctvResultsCount.setText(CommonUtils.findString("label_results_count_chat_database",
                R.string.label_results_count_chat_database));
        // The count label stays hidden until the first result broadcast sets its text.
        ctvResultsCount.setVisibility(View.GONE);
        llSearchField = (LinearLayout) getView().findViewById(R.id.ll_search_field_container);
        pbvSearch = (ProceedButtonView) getView().findViewById(R.id.proceedButtonView_search_chat_database);
        pbvSearch.setText(CommonUtils.findString("label_button_search", R.string.label_button_search));
        pbvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSearchButtonClick();
            }
        });
        pbvSearch.setEnabled(true);
        listViewQueryResult = (RecyclerView) getView().findViewById(R.id.listView_result_chat_database_search);
        tabLayoutDetailView = (TabLayout)getView().findViewById(R.id.tab_layout_detail_chat_database);
        tabLayoutDetailView.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AMLog.d("TAB LOG : " + tab.getTag());
                // Every selected tab sends its tag to the host as a navigation log event,
                // including the automatic selection of the first tab added.
                Intent i = new Intent("ACTION_CHAT_NAV_LOG_EVENT");
                i.putExtra("EXTRA_CHAT_NAV_LOG_EVENT",(String)tab.getTag());
                interactionListener.onActionPerformed(i);
                if(tabLinearLayoutMap.get(tab) != null) {
                    tabLinearLayoutMap.get(tab).setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                AMLog.d(tab.getTag());
                // Hides the layout of the tab being left, so only the selected tab's fields are
                // visible.
                tabLinearLayoutMap.get(tab).setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        llDetailFieldContainer = (LinearLayout)getView().findViewById(R.id.ll_field_list_container_chat_database);
        toolbarLevel2.setOnBackPressListener(new BackPressCallback() {
            @Override
            public void onBackClick(Intent resultIntent) {
                // Back returns to the search form and the default title; the detail fields stay
                // built until the next item click.
                toolbarLevel2.setTitle(CommonUtils.findString("title_database", R.string.title_database));
                llDetailViewContainer.setVisibility(View.GONE);
                llSearchformContainer.setVisibility(View.VISIBLE);
            }
        });

        ToggleImageButton toggleImageButtonDatabase = (ToggleImageButton) getView().findViewById(R.id.tglbtn_database_frag);
        toggleImageButtonDatabase.setVisibility(View.VISIBLE);
        toggleImageButtonDatabase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Switches the host's ViewPager to page index 1. A host that is neither
                    // QuestionFlowActivity nor QuestionActivity fails the cast and is then treated
                    // as QuestionDemoActivity.
                    ViewPager viewPager = null;
                    if(getActivity() instanceof QuestionFlowActivity) {
                        viewPager = ((QuestionFlowActivity) getActivity()).getViewPager();
                    } else {
                        viewPager = ((QuestionActivity) getActivity()).getViewPager();
                    }
                    if(viewPager != null){
                        viewPager.setCurrentItem(1);
                    }
                }catch (ClassCastException ccException){
                    ViewPager viewPager = ((QuestionDemoActivity)getActivity()).getViewPager();
                    if(viewPager != null){
                        viewPager.setCurrentItem(1);
                    }
                }

            }
        });
    }

    /**
     * Collects every input on the search form into a JSON object keyed by attrname, so two fields
     * with the same attrname keep the later value. For example, name set to Ann and city left
     * empty give name: Ann and city: empty string. The table name comes from the last field, and
     * with no inputs nothing is sent.
     */
    private void handleSearchButtonClick(){
        try {
            JSONObject params = new JSONObject();
            String tableName = "";
            if(llSearchField != null && llSearchField.getChildCount() > 0) {
                for (int i = 0; i < llSearchField.getChildCount(); i++) {
                    // Each child is cast, so the container must hold only TextInputEditButtonView
                    // children, which addFormSearchFields ensures.
                    TextInputEditButtonView editView = (TextInputEditButtonView) llSearchField.getChildAt(i);
                    String value = editView.getEdittextValue();
                    ChatFormFields formFields = (ChatFormFields) editView.getTag();
                    tableName = formFields.getTblName();
                    AMLog.d("chat simu search param: " + formFields.getAttrname() + "  value:" + value);
                    params.put(formFields.getAttrname(), value);
                }
                Intent i = new Intent("ACTION_HIT_MIS_API");
                i.putExtra("EXTRA_MIS_SEARCH_PARAMS", params.toString());
                i.putExtra("EXTRA_MIS_SEARCH_TABLE_NAME", tableName);
                interactionListener.onActionPerformed(i);
            }
        }catch (JSONException jsonException){
            jsonException.printStackTrace();
        }
    }

    private void handleOnAttach(Context context) {
        // Both onAttach overloads route here so the listener is set whichever one the platform
        // calls; a host without the callback fails at once with a RuntimeException.
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handleOnAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
        // Removes the views built from the question and drops the tab map entries that point to
        // them.
        llDetailViewContainer.removeAllViews();
        llSearchField.removeAllViews();
        llSearchformContainer.removeAllViews();
        llDetailFieldContainer.removeAllViews();
        tabLinearLayoutMap.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Passes the question, a screen type and the on-screen rectangle of the search button to the
     * chat simulation tutorial overlay; the host must be a QuestionFlowActivity for the cast to
     * succeed.
     */
    public void displayTutorialWithArgs(Bundle args) {
        args.putParcelable("EXTRA_QUESTION_OBJECT", question);
        args.putInt("EXTRA_SCREEN_TYPE", 3);
        args.putParcelable("EXTRA_VIEW_RECT_1",ViewUtil.getViewRectangle(getActivity(), pbvSearch));
        ChatSimulationTutorialHelper.getChatSimulationOverlayDialog((QuestionFlowActivity)getActivity())
                .initTutorial(args);
    }



    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override

        public void onReceive(Context context, Intent intent) {
            // The result arrives as a JSON array string of flat objects; a parse failure is logged
            // and leaves the previous results in place.
            String message = intent.getStringExtra("EXTRA_MIS_SEARCH_RESULT");
            AMLog.d("json Response : " + message);
            try{
                JSONArray jsonArray = new JSONArray(message);
                ArrayList<HashMap<String,String>> recordsList = new ArrayList<HashMap<String, String>>();
                ArrayList<String> recordsStringList = new ArrayList<String>();
                for(int i =0;i<jsonArray.length();i++){
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    Iterator<String> keys = jsonObject.keys();
                    HashMap<String, String> record = new HashMap<String, String>();
                    String recordDisplayName = "";
                    int z = 0;
                    // A record's display name is its first two values, each followed by a space,
                    // in the order JSONObject.keys() yields them. The name is added to
                    // recordsStringList when a third key is reached. A record with fewer than
                    // three keys adds its name after the loop.
                    while(keys.hasNext()){
                        String key = keys.next();
                        // getString turns non-string values such as numbers into their string
                        // form.
                        String value = jsonObject.getString(key);
                        record.put(key,value);
                        // the first two values make up the record's display name
                        if(z < 2){
                            recordDisplayName += value + " ";
                        }else if(z == 2){
                            AMLog.d("record display name : " + recordDisplayName);
                            recordsStringList.add(recordDisplayName);
                            recordDisplayName = "";
                        }
                        z++;
                    }
                    // Example: keys yielding Ann, Lee and 42 give the name Ann Lee with a trailing
                    // space, added at the third key. A record holding only Ann gets Ann plus a
                    // space here, and an empty object gets an empty name, so each record adds
                    // exactly one name.
                    if(z < 3){
                        recordsStringList.add(recordDisplayName);
                    }

                    recordsList.add(record);
                }
                // The outer fields are replaced, not merged, so only the latest search is kept for
                // item clicks.
                ChatSimulationDatabaseSearchFragment.this
                        .recordsList = recordsList;
                recordDisplayStringList = recordsStringList;

                // The count label's string is used as a format, filled with the number of records.
                ctvResultsCount.setText(String.format(CommonUtils.findString("label_results_count_chat_database",
                        R.string.label_results_count_chat_database), recordsList.size()));
                ctvResultsCount.setVisibility(View.VISIBLE);
                setSearchResult();
            }catch(JSONException jsonException){
                AMLog.e(jsonException);
                jsonException.printStackTrace();
            }

        }
    };

    /**
     * The adapter and layout manager are set on the first non-empty result, and later results
     * update the same adapter. An empty result removes the click listener and clears the list, so
     * old rows can't be tapped.
     */
    private void setSearchResult(){
        if(recordsList.size() > 0 && recordDisplayStringList.size() > 0) {
            if(chatResultStringRecyclerAdapter == null) {
                chatResultStringRecyclerAdapter = new ChatResultStringRecyclerAdapter(recordDisplayStringList);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                listViewQueryResult.setLayoutManager(mLayoutManager);
                listViewQueryResult.setItemAnimator(new DefaultItemAnimator());
                listViewQueryResult.setAdapter(chatResultStringRecyclerAdapter);
            }else{
                chatResultStringRecyclerAdapter.updateList(recordDisplayStringList);
            }
            listViewQueryResult.addOnItemTouchListener(listener);
        }else{
            listViewQueryResult.removeOnItemTouchListener(listener);
            if(chatResultStringRecyclerAdapter != null)
                chatResultStringRecyclerAdapter.clearList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // An analytics event is sent each time the page becomes visible to the user. If mTracker
        // is not set yet, onCreate sends the event.
        if(isVisibleToUser) {
            if(mTracker == null) {
                visibleEventPending = true;
            } else {
                sendVisibleEvent();
            }
        }
    }

    private void sendVisibleEvent(){
        // Sends an event that carries only a category string.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(CommonUtils.findString("category_database_cta", R.string.category_database_cta))
                .build());
    }


}

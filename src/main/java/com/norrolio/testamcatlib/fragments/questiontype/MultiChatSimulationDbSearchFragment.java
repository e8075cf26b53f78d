/*
 * Runs the database-search screen of a multi-chat simulation question. It builds an editable
 * search form from the question's database fields and sends the entered values to the host as an
 * intent through the interaction callback. Results come back asynchronously as a local broadcast
 * and are listed in a RecyclerView. Tapping a result swaps the form for a detail view whose JSON
 * "info" becomes tabs of read-only fields. The host must implement the callback. onCreate reads
 * the question, onActivityCreated builds the views, and the receiver is registered only between
 * onStart and onStop.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.MultiChatActivity;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.adapter.ChatResultStringRecyclerAdapter;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.BackPressCallback;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.RecyclerItemClickListener;
import com.norrolio.testamcatlib.contentdemo.QuestionDemoActivity;
import com.norrolio.testamcatlib.model.ChatDatabaseFields;
import com.norrolio.testamcatlib.model.MultiChatSimulationQuestion;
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
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiChatSimulationDbSearchFragment extends Fragment {

    /**
     * Read from the arguments in onCreate. It supplies the search-form fields, gates the detail
     * view, and is passed to the tutorial, so it must be present before onActivityCreated runs.
     */
    private MultiChatSimulationQuestion question;
    /**
     * Set on attach and cleared on detach. Every outgoing request, the search call and the tab
     * navigation log, goes through it.
     */
    private FragmentSingleButtonInteractionCallback interactionListener;
    private LinearLayout llSearchformContainer, llDetailViewContainer, llSearchField, llDetailFieldContainer;
    private TabLayout tabLayoutSearch, tabLayoutDetailView;
    private CustomTextView ctvResultsCount;
    /**
     * Maps each detail tab to the container holding its fields. The tab listener reads it to show
     * the selected container and hide the unselected one.
     */
    private HashMap<TabLayout.Tab, LinearLayout> tabLinearLayoutMap;
    private ProceedButtonView pbvSearch;
    private ToolbarLevel2 toolbarLevel2;
    /**
     * One key-to-string map per result record, parallel by position with recordDisplayStringList.
     * Both lists are replaced together on each result broadcast.
     */
    private ArrayList<HashMap<String, String>> recordsList;
    private ArrayList<String> recordDisplayStringList;
    private ChatResultStringRecyclerAdapter chatResultStringRecyclerAdapter;
    private RecyclerView listViewQueryResult;
    private Tracker mTracker;

    /**
     * The args are expected to carry the question under "EXTRA_QUESTION_MODEL".
     */
    public static MultiChatSimulationDbSearchFragment newInstance(Bundle args) {
        MultiChatSimulationDbSearchFragment fragment = new MultiChatSimulationDbSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public MultiChatSimulationDbSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracker comes from the application context and is only used in setUserVisibleHint,
        // which checks it for null.
        mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
        super.onCreate(savedInstanceState);
        // Without arguments the question stays null, yet filldataInView reads it unconditionally,
        // so callers must supply it.
        if (getArguments() != null) {
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chat_simulation_database_search, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map must exist before any tab listener fires. initViews must look up the views
        // before filldataInView adds tabs and fields to them.
        initDataStructures();
        initViews();
        filldataInView(question);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so search results are only handled while the
        // fragment is started.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).
                registerReceiver(mBroadcastReceiver, new IntentFilter("ACTION_MIS_QUERY_RESULT"));
    }

    private void initDataStructures() {
        // Insertion order keeps the first key matching the first (auto-selected) tab
        tabLinearLayoutMap = new LinkedHashMap<>();
    }

    /**
     * When the question has field definitions, adds the search tab, shows the form, hides the
     * detail view and adds one editable field per definition in list order. With no definitions
     * the form stays empty.
     */
    private void filldataInView(MultiChatSimulationQuestion question) {
        if (question.getChatDatabaseFields() != null) {
            addSearchTab();
            // Clearing first keeps fields from being duplicated. handleSearchButtonClick casts
            // every child here to TextInputEditButtonView, so nothing else may be added.
            llSearchField.removeAllViews();
            llDetailViewContainer.setVisibility(View.GONE);
            llSearchformContainer.setVisibility(View.VISIBLE);
            for (ChatDatabaseFields chatDatabaseField : question.getChatDatabaseFields()) {
                addFormSearchFields(chatDatabaseField);
            }
        }
    }

    private void addSearchTab() {

        tabLayoutSearch.addTab(tabLayoutSearch.newTab().setText(CommonUtils.findString("label_tab_name_search",
                R.string.label_tab_name_search)));
    }

    /**
     * Search fields are editable and start without a preset value. Each gets top padding equal to
     * the activity vertical margin.
     */
    private void addFormSearchFields(ChatDatabaseFields chatDatabaseField) {

        TextInputEditButtonView tvNameView = createEditText(chatDatabaseField, null, false);
        tvNameView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin), 0, 0);
        llSearchField.addView(tvNameView);
        AMLog.d("child count : " + llSearchField.getChildCount());
    }

    /**
     * Expects "info" to be a JSON array of objects shaped {header, key, field:[{name, value}]}.
     * Each object becomes a tab titled by header and tagged with key, plus a hidden vertical
     * container of read-only fields. For example, an info array with two headers yields two tabs
     * and two containers, and only the first is shown at the end.
     */
    private void addDetailResultFields(HashMap<String, String> hashMapRecord) {
        if (question.getChatDatabaseFields() != null) {
            llDetailViewContainer.setVisibility(View.VISIBLE);
            llSearchformContainer.setVisibility(View.GONE);
            // The old containers, map entries and tabs are cleared so that opening a second record
            // does not add its tabs to the first record's tabs.
            llDetailFieldContainer.removeAllViews();
            tabLinearLayoutMap.clear();
            String infoJson = hashMapRecord.get("info");
            tabLayoutDetailView.removeAllTabs();
            try {
                JSONArray infoJsonArray = new JSONArray(infoJson);
                for (int i = 0; i < infoJsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) infoJsonArray.get(i);
                    String headerName = (String) jsonObject.get("header");
                    String headerKey = (String) jsonObject.get("key");
                    JSONArray fieldJsonArray = ((JSONArray) jsonObject.get("field"));

                    TabLayout.Tab tab = tabLayoutDetailView.newTab();
                    tab.setText(headerName);
                    tab.setTag(headerKey);
                    // Adding the first tab to the emptied layout selects it. That fires
                    // onTabSelected before its container is in the map, so the block after the
                    // loop shows the first container instead.
                    tabLayoutDetailView.addTab(tab);
                    LinearLayout llFieldContainer;
                    if (tab != null) {
                        llFieldContainer = new LinearLayout(getActivity().getApplicationContext());
                        llFieldContainer.setLayoutParams(new
                                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        llFieldContainer.setOrientation(LinearLayout.VERTICAL);
                        for (int j = 0; j < fieldJsonArray.length(); j++) {
                            // Each field object's "value" and "name" build the ChatDatabaseFields
                            // used for the hint and tag. "value" is also shown as the read-only
                            // text.
                            TextInputEditButtonView tvNameView = createEditText(
                                    new ChatDatabaseFields(((JSONObject) fieldJsonArray.get(j)).getString("value"),
                                            ((JSONObject) fieldJsonArray.get(j)).getString("name")),
                                    ((JSONObject) fieldJsonArray.get(j)).getString("value"), true);
                            tvNameView.setPadding(0, getResources().
                                    getDimensionPixelOffset(R.dimen.activity_vertical_margin), 0, 0);
                            llFieldContainer.addView(tvNameView);
                        }
                        llDetailFieldContainer.addView(llFieldContainer);
                        // Every container starts hidden, and from then on its visibility follows
                        // tab selection.
                        llFieldContainer.setVisibility(View.GONE);
                        tabLinearLayoutMap.put(tab, llFieldContainer);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Iteration over the LinkedHashMap returns the first tab added, so its container becomes
        // the visible one.
        if (!tabLinearLayoutMap.isEmpty()) {
            Iterator<TabLayout.Tab> iterator = tabLinearLayoutMap.keySet().iterator();
            TabLayout.Tab tab = iterator.next();
            tabLinearLayoutMap.get(tab).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a themed field view whose hint is the field's value. A preset text is shown only when
     * value is non-empty. The field is stored as the view's tag so the search can read its key.
     * Editable fields are also wired to the keyboard's search action.
     */
    public TextInputEditButtonView createEditText(ChatDatabaseFields chatDatabaseField, String value, boolean readOnly) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.TestAppThemeRed);
        TextInputEditButtonView textInputEditButtonView = new TextInputEditButtonView(themeWrapper);
        textInputEditButtonView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textInputEditButtonView.setTextInputHint(chatDatabaseField.getValue());
        // A null or empty value leaves the field blank and cleared.
        if (value != null && value.length() > 0) {
            textInputEditButtonView.setEditTextValue(value);
        } else {
            textInputEditButtonView.setEditTextValue("");
            textInputEditButtonView.clearValue();
        }

        // Search-form fields always start blank. Pressing the keyboard search key runs the same
        // search as the button.
        if (!readOnly) {
            textInputEditButtonView.clearValue();
            textInputEditButtonView.setEditTextValue("", true);
            textInputEditButtonView.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        handleSearchButtonClick();
                    }
                    // Returning false leaves the action unconsumed, so the default editor handling
                    // still runs.
                    return false;
                }
            });
        }

        textInputEditButtonView.enableEditting(!readOnly);
        // handleSearchButtonClick casts this tag back to ChatDatabaseFields to get the JSON key.
        textInputEditButtonView.setTag(chatDatabaseField);
        return textInputEditButtonView;
    }

    /**
     * Finds every view from the fragment's root view, so it can only run after onCreateView has
     * returned a layout.
     */
    private void initViews() {
        toolbarLevel2 = (ToolbarLevel2) getView().findViewById(R.id.toolbarLevel2_chat_database_search);
        toolbarLevel2.setTitle(CommonUtils.findString("title_database", R.string.title_database));
        llSearchformContainer = (LinearLayout) getView().findViewById(R.id.ll_search_container_chat_database);
        llDetailViewContainer = (LinearLayout) getView().findViewById(R.id.ll_detail_container_chat_database);
        tabLayoutSearch = (TabLayout) getView().findViewById(R.id.tab_layout_search_chat_database);
        ctvResultsCount = (CustomTextView) getView().findViewById(R.id.ctv_result_count_chat_database);
        ctvResultsCount.setText(CommonUtils.findString("label_results_count_chat_database",
                R.string.label_results_count_chat_database));
        // The count label stays hidden until the first result broadcast fills it in.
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
        tabLayoutDetailView = (TabLayout) getView().findViewById(R.id.tab_layout_detail_chat_database);
        // Selecting a tab sends its key tag to the host as "ACTION_CHAT_NAV_LOG_EVENT" and shows
        // its container. Unselecting hides it, so only one detail container is visible at a time.
        tabLayoutDetailView.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AMLog.d("TAB LOG : " + tab.getTag());
                Intent chatLogIntent = new Intent("ACTION_CHAT_NAV_LOG_EVENT");
                chatLogIntent.putExtra("EXTRA_CHAT_NAV_LOG_EVENT", (String) tab.getTag());
                interactionListener.onActionPerformed(chatLogIntent);
                // The null check covers a selection fired before the tab has been mapped, which
                // happens for the first tab in addDetailResultFields.
                if (tabLinearLayoutMap.get(tab) != null) {
                    tabLinearLayoutMap.get(tab).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                AMLog.d(tab.getTag());
                tabLinearLayoutMap.get(tab).setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        llDetailFieldContainer = (LinearLayout) getView().findViewById(R.id.ll_field_list_container_chat_database);
        // Back returns from the detail view to the search form and restores the title. The detail
        // views stay in place until the next record rebuilds them.
        toolbarLevel2.setOnBackPressListener(new BackPressCallback() {
            @Override
            public void onBackClick(Intent i) {
                toolbarLevel2.setTitle(CommonUtils.findString("title_database", R.string.title_database));
                llDetailViewContainer.setVisibility(View.GONE);
                llSearchformContainer.setVisibility(View.VISIBLE);

            }
        });

        // The toggle moves the host's ViewPager to page index 1 for either supported host type.
        // For any other host the pager stays null and nothing happens.
        ToggleImageButton tglBtnBD = (ToggleImageButton) getView().findViewById(R.id.tglbtn_database_frag);
        tglBtnBD.setVisibility(View.VISIBLE);
        tglBtnBD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewPager viewPager = null;
                try {
                    if (getActivity() instanceof MultiChatActivity) viewPager = ((MultiChatActivity) getActivity()).getViewPager();
                    else if (getActivity() instanceof QuestionDemoActivity) viewPager = ((QuestionDemoActivity) getActivity()).getViewPager();
                    if (viewPager != null) {
                        viewPager.setCurrentItem(1);
                    }
                }
                catch (ClassCastException e) {
                    viewPager = ((QuestionDemoActivity) getActivity()).getViewPager();
                    if (viewPager != null) {
                        viewPager.setCurrentItem(1);
                    }
                }

            }
        });
    }

    /**
     * Walks every search field. jsonObject receives every key, including empty values, while
     * jRequestParams receives only non-empty ones. Example: name "Ann" and id "" give
     * EXTRA_MIS_SEARCH_PARAMS {"name":"Ann","id":""} and EXTRA_SEARCH_PARAMS {"name":"Ann"}. If
     * every field is empty, a toast is shown and nothing is sent. Results arrive later through
     * mBroadcastReceiver.
     */
    private void handleSearchButtonClick() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject jRequestParams = new JSONObject();
            // With no fields present nothing happens, not even the toast.
            if (llSearchField != null && llSearchField.getChildCount() > 0) {
                boolean anyFieldEnteredFlag = false;
                for (int i = 0; i < llSearchField.getChildCount(); i++) {
                    TextInputEditButtonView textInputEditButtonView = (TextInputEditButtonView) llSearchField.getChildAt(i);
                    String fieldVale = textInputEditButtonView.getEdittextValue();
                    if (!fieldVale.equals("")) {
                        anyFieldEnteredFlag = true;
                    }
                    ChatDatabaseFields chatDatabaseFields = (ChatDatabaseFields) textInputEditButtonView.getTag();
                    jsonObject.put(chatDatabaseFields.getKey(), fieldVale);
                    if (!fieldVale.equals("")) {
                        jRequestParams.put(chatDatabaseFields.getKey(), fieldVale);
                    }
                }

                if (!anyFieldEnteredFlag) {
                    Toast.makeText(getActivity(), CommonUtils.findString("error_enter_a_value_to_search",
                            R.string.error_enter_a_value_to_search), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent chatDBSearchAPIIntent = new Intent("ACTION_CHAT_DB_SEARCH_API");
                chatDBSearchAPIIntent.putExtra("EXTRA_MIS_SEARCH_PARAMS", jsonObject.toString());
                chatDBSearchAPIIntent.putExtra("EXTRA_SEARCH_PARAMS", jRequestParams.toString());
                interactionListener.onActionPerformed(chatDBSearchAPIIntent);
                // Hide kb call
                View view = getActivity().getCurrentFocus();
                if (null == view) {
                    view = new View(getActivity());
                }
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    /**
     * The host context must implement the callback; otherwise attaching fails at once with a
     * RuntimeException naming the context.
     */
    private void handleOnAttach(Context context) {
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Both attach overloads route to the same check, so the listener is set whichever one the
     * platform calls. Assigning the same host twice is harmless.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handleOnAttach(activity);
    }

    /**
     * Drops the listener and empties the containers and the tab map, so detached tabs and views
     * are not held in the map.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
        llDetailViewContainer.removeAllViews();
        llSearchField.removeAllViews();
        llSearchformContainer.removeAllViews();
        llDetailFieldContainer.removeAllViews();
        tabLinearLayoutMap.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * The clicked position indexes both parallel result lists. The record's name becomes the
     * toolbar title, the back button appears, and the record's info is built into the detail view.
     */
    RecyclerItemClickListener listener = new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            AMLog.d("mis query result item clicked ");
            toolbarLevel2.showBackButton();
            toolbarLevel2.setTitle(recordDisplayStringList.get(position));
            addDetailResultFields(recordsList.get(position));
        }
    });
    /**
     * Expects "EXTRA_MIS_SEARCH_RESULT" to be a JSON array of flat objects, each with a "name".
     * Every value is stored as a string. Records go into temporary lists that replace the fields
     * only after the whole array parses, so a parse error keeps the previous results. Example:
     * [{"name":"Ann","info":"[...]"}] gives one record titled Ann and a count of 1.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String jsonResponse = intent.getStringExtra("EXTRA_MIS_SEARCH_RESULT");
            AMLog.d("json Response : " + jsonResponse);
            try {
                JSONArray jsonArray = new JSONArray(jsonResponse);
                ArrayList<HashMap<String, String>> tempRecordList = new ArrayList<>();
                ArrayList<String> tempDisplayStringList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject recordJSONObject = (JSONObject) jsonArray.get(i);
                    Iterator<String> key = recordJSONObject.keys();
                    HashMap hmRecord = new HashMap();
                    while (key.hasNext()) {
                        String dataKey = key.next();
                        hmRecord.put(dataKey, recordJSONObject.getString(dataKey));
                    }
                    tempDisplayStringList.add(recordJSONObject.getString("name"));
                    tempRecordList.add(hmRecord);
                }
                recordsList = tempRecordList;
                recordDisplayStringList = tempDisplayStringList;
                // The label string is used as a format whose single argument is the record count.
                ctvResultsCount.setText(String.format(CommonUtils.findString("label_results_count_chat_database",
                        R.string.label_results_count_chat_database), tempRecordList.size()));
                ctvResultsCount.setVisibility(View.VISIBLE);
                setSearchResult();

            } catch (JSONException e) {
                AMLog.e(e);
                e.printStackTrace();
            }
        }
    };

    /**
     * The first non-empty result creates the adapter, layout manager and animator, and later
     * results pass the new list to updateList. An empty result removes the item touch listener and
     * clears the adapter, so old rows can no longer be tapped.
     */
    private void setSearchResult() {
        if (recordsList.size() > 0 && recordDisplayStringList.size() > 0) {
            if (chatResultStringRecyclerAdapter == null) {
                chatResultStringRecyclerAdapter =
                        new ChatResultStringRecyclerAdapter(recordDisplayStringList);
                RecyclerView.LayoutManager rvLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                listViewQueryResult.setLayoutManager(rvLayoutManager);
                listViewQueryResult.setItemAnimator(new DefaultItemAnimator());
                listViewQueryResult.setAdapter(chatResultStringRecyclerAdapter);
            }
            else
                chatResultStringRecyclerAdapter.updateList(recordDisplayStringList);

            listViewQueryResult.addOnItemTouchListener(listener);
        }
        else {
            listViewQueryResult.removeOnItemTouchListener(listener);
            if(chatResultStringRecyclerAdapter != null)
                chatResultStringRecyclerAdapter.clearList();
        }
    }

    /**
     * Adds the question, a fixed screen type and the search button's on-screen rectangle to the
     * args, then starts the tutorial overlay. The host activity must be a QuestionFlowActivity
     * because of the cast.
     */
    public void displayTutorialWithArgs(Bundle args) {
        args.putParcelable("EXTRA_QUESTION_OBJECT",question);
        args.putInt("EXTRA_SCREEN_TYPE",3);
        args.putParcelable("EXTRA_VIEW_RECT_1",ViewUtil.getViewRectangle(getActivity(),pbvSearch));
        ChatSimulationTutorialHelper.getChatSimulationOverlayDialog((QuestionFlowActivity)getActivity()).initTutorial(args);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The tracker check guards calls that arrive before onCreate has fetched it. The event
        // carries only a category.
        if (isVisibleToUser && mTracker != null) {
            // Log a Google Analytics event when this page becomes visible to the user
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(CommonUtils.findString("category_database_cta",
                            R.string.category_database_cta)).build());
        }
    }

}

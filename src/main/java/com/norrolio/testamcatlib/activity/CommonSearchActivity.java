/*
 * Shows a filterable list of SearchModel items taken from the launching intent and hands the
 * user's choice back through setResult. The intent action sets the mode: single search returns the
 * tapped item at once, while multiple search gathers taps as bubbles in a horizontal RecyclerView
 * and returns them when done is pressed. Each keystroke rebuilds the list adapter from a
 * case-insensitive substring match over the full list. isBackbround is cleared before a
 * result-setting exit, so onPause calls startResumeActivity only when the screen is left some
 * other way.
 */
package com.norrolio.testamcatlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.BubbleAdapter;
import com.norrolio.testamcatlib.adapter.SimpleListAdapter;
import com.norrolio.testamcatlib.callbacks.BubbleClickListener;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.SearchModel;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonSearchActivity extends AmcatBaseActivity {
	public static final int REQUEST_CODE_SINGLE_SELECT = 24;
	public static final int REQUEST_CODE_MULTI_SELECT = 23;
	public static final String ACTION_SINGLE_SEARCH = "actionSingleSearch";
	public static final String ACTION_MULTIPLE_SEARCH = "actionMultipleSearch";
	/**
	 * Intent extra keys: SEARCHING_LIST carries the full candidate list in, and SEARCHED_LIST
	 * carries preselected bubbles in and the chosen bubbles back out.
	 */
	public static final String SEARCHING_LIST = "Searching List";
	public static final String SEARCHED_LIST = "Searched List";
	public static final String SELECTED_ITEM = "selectedItem";
	public static final String NAME = "name";
	private EditText searchText;
	private BubbleAdapter bubbleAdapter;
	/**
	 * mList stays the unfiltered source for every search pass; recyclerList backs BubbleAdapter
	 * and is the list returned when done is pressed.
	 */
	private List<SearchModel> mList, recyclerList;
	private TextView done;
	private ListView mListView;
	private String action, name;
	/**
	 * Stays true until a selection or onActivtyExit sets it false just before finishing.
	 */
	private boolean isBackbround = true;
	private RecyclerView mRecyclerView;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_search);
		init();
		setUpToolBar();
		// For a top-level class getEnclosingMethod() is null, so the "method name" logged is the
		// fully qualified class name; the same entry is logged again after the fetch with the flag
		// set to true.
		CommonUtils.saveLogBeforeFetchingUserDetails(CommonSearchActivity.this, "Class: "+this.getClass().getSimpleName(), " method name: "+(this.getClass().getEnclosingMethod()==null?this.getClass().getName():this.getClass().getEnclosingMethod().getName()), "", false,"");
		if (userDetails == null) {
			userDetails = UserDatabaseHelper.fetchUserDetailDB(getApplicationContext());
		}
		CommonUtils.saveLogBeforeFetchingUserDetails(CommonSearchActivity.this, "Class: "+this.getClass().getSimpleName(), " method name: "+(this.getClass().getEnclosingMethod()==null?this.getClass().getName():this.getClass().getEnclosingMethod().getName()), "", true,"");
		if (svarDetail == null) {
			svarDetail = UserDatabaseHelper.fetchSvarDetailDB(getApplicationContext());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isBackbround)
			startResumeActivity(false, offFocusFlag);
	}

	private void init() {
		searchText = (EditText) findViewById(R.id.et_elasticsearch_inputSearch);
		searchText.setHint(CommonUtils.findString("searchView_hint_text", R.string.searchView_hint_text));
		mListView = (ListView) findViewById(R.id.lv_elasticsearch_List);
		mRecyclerView = (RecyclerView) findViewById(R.id.bubble_holder_recycler_view);
		mProgressBar = (ProgressBar) findViewById(R.id.pbProgressAction);
		done = (TextView) findViewById(R.id.action_search_done);
		done.setText(CommonUtils.findString("done",R.string.done));
		action = getIntent().getAction();
		mList = getIntent().getParcelableArrayListExtra(SEARCHING_LIST);
		name = getIntent().getStringExtra(NAME);
		recyclerList = getIntent().getParcelableArrayListExtra(SEARCHED_LIST);
		// A missing SEARCHED_LIST extra becomes an empty list, so the bubble adapter and the
		// duplicate check in setListClickListner always have a list to work on.
		if (recyclerList == null) {
			recyclerList = new ArrayList<>();
		}
		setListAdapter(mList);
		setRecyclerAdapter();
		setSearchTouchListener();

		// An action matching neither constant leaves the list without a click listener and done at
		// its layout visibility.
		if (action.equalsIgnoreCase(ACTION_SINGLE_SEARCH)) {
			setItemClickListener();
			done.setVisibility(View.GONE);
		} else if (action.equalsIgnoreCase(ACTION_MULTIPLE_SEARCH)) {
			done.setVisibility(View.VISIBLE);
			setListClickListner();
			setDoneClickListener();
		}
	}

	private void setItemClickListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read from the adapter currently set, which holds the filtered
				// results, so position indexes that filtered list rather than mList.
				SearchModel searchModel = (SearchModel) mListView.getAdapter().getItem(position);
				Intent intent = new Intent();
				intent.putExtra(SELECTED_ITEM, searchModel);
				intent.putExtra(NAME, name);
				setResult(RESULT_OK, intent);
				isBackbround = false;
				finish();
			}
		});
	}

	private void setSearchTouchListener() {
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Items whose lowercase value contains the lowercase query are kept. The last item
				// in mList whose value contains the "other" resource text is remembered so it can
				// be added back. For example, in single mode a query matching nothing leaves a
				// list showing only that item.
				List<SearchModel> resultList = new ArrayList<>();
				Boolean otherFound = false;
				SearchModel other = null;
				for (SearchModel searchModel : mList) {
					if (searchModel.getValue().toLowerCase().contains(CommonUtils.findString("other", R.string.other))) {
						other = searchModel;
					}
					if (searchModel.getValue().toLowerCase().contains(s.toString().toLowerCase())) {
						resultList.add(searchModel);
					}
				}

				// This checks only whether a kept item already contains the "other" text, so that
				// the item is not inserted twice.
				for (SearchModel searchModel : resultList) {
					if (searchModel.getValue().toLowerCase().contains(CommonUtils.findString("other", R.string.other))) {
						otherFound = true;
					}
				}
				// The fallback item is prepended only in single mode; multiple mode shows plain
				// matches.
				if (otherFound == false && other != null && action.equalsIgnoreCase(ACTION_SINGLE_SEARCH)) {
					resultList.add(0, other);
				}

				setListAdapter(resultList);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void setDoneClickListener() {
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Done returns the current bubbles. The back and navigation paths pass false
				// instead, which returns an empty list.
				onActivtyExit(true);
				finish();
			}
		});
	}

	protected Toolbar setUpToolBar() {

		final Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		} else {
			AMLog.d("Action bar is null");
		}
		if (toolbar != null) {
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In single mode no result is set here, so the caller receives Android's
					// default RESULT_CANCELED with no data.
					if (!action.equalsIgnoreCase(ACTION_SINGLE_SEARCH)) {
						onActivtyExit(false);
					}
					finish();
				}
			});
		}
		return toolbar;
	}

	@Override
	public void onBackPressed() {
		if (!action.equalsIgnoreCase(ACTION_SINGLE_SEARCH)) {
			onActivtyExit(false);
		}
		super.onBackPressed();
		finish();
	}

	/**
	 * Sets RESULT_OK either way. Value true returns the bubbles and false returns an empty list,
	 * and both include the caller's name extra so the result can be matched to its field.
	 */
	private void onActivtyExit(boolean value) {
		Intent intent = new Intent();
		if (value) {
			intent.putExtra(SEARCHED_LIST, (ArrayList<SearchModel>)recyclerList);
		} else {
			intent.putExtra(SEARCHED_LIST, new ArrayList<SearchModel>());
		}
		intent.putExtra(NAME, name);
		setResult(RESULT_OK, intent);
		isBackbround = false;
	}

	private void setListClickListner() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchModel searchModel = (SearchModel) mListView.getAdapter().getItem(position);

				// Duplicates are found by exact, case-sensitive value equality against the bubbles
				// already shown; a repeat tap does nothing.
				for (SearchModel tempSearchModel : recyclerList) {
					if (tempSearchModel.getValue().equals(searchModel.getValue())) {
						return;
					}
				}
				bubbleAdapter.addWithAnimation(searchModel);
			}
		});
	}

	private void setRecyclerAdapter() {
		bubbleAdapter = new BubbleAdapter(recyclerList, this, new BubbleClickListener() {
			@Override
			public void onBubbleRemove(SearchModel searchModel, int position, int code) {
				bubbleAdapter.removeWithAnimation(position); //To animate bubble removal we have to use this method.
			}

			@Override
			public void onBubbleClick(SearchModel searchModel, int position, int code) {
			}
		});
		// The horizontal orientation lays the bubbles out in a single row that scrolls sideways.
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setAdapter(bubbleAdapter);
	}

	private void setListAdapter(List<SearchModel> list) {
		if (mListView != null) {
			// A new adapter is built on each call; search results replace the whole list rather
			// than updating it in place.
			SimpleListAdapter listAdapter = new SimpleListAdapter(CommonSearchActivity.this, list);
			mListView.setAdapter(listAdapter);
		}
	}
}

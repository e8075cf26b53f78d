/*
 * Shows the SOP items of the question passed in the arguments as a list, and on a tap swaps the
 * list for a web view that renders that item's HTML. The list, the detail container and the
 * toolbar title share one state: toggleSopListVisibility keeps the list and the detail container
 * in opposite visibility. The host must implement FragmentSingleButtonInteractionCallback, and
 * each row tap reports a log intent through it. The tutorial methods drive the same UI in code:
 * one taps the first row and one taps the toolbar's back image.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.MultiChatActivity;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.adapter.ChatSopAdapter;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.BackPressCallback;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.contentdemo.QuestionDemoActivity;
import com.norrolio.testamcatlib.fragments.TermsConditionFragment;
import com.norrolio.testamcatlib.model.ChatSopItem;
import com.norrolio.testamcatlib.model.MultiChatSimulationQuestion;
import com.norrolio.testamcatlib.tutorial.ChatSimulationTutorialHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.ToggleImageButton;
import com.norrolio.testamcatlib.views.ToolbarLevel2;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Shows SOP details
 */

public class MultiChatSimulationSopFragment extends Fragment {
	/**
	 * Read from "EXTRA_QUESTION_MODEL" in onCreate; initView dereferences it, so the arguments
	 * must carry the question.
	 */
	private MultiChatSimulationQuestion question;
	private FragmentSingleButtonInteractionCallback interactionListener;
	private ToolbarLevel2 toolbarLevel2;
	private ListView lvSop;
	private WebView webViewSopDetail;
	private ScrollView svSopDetailContainer;
	private ChatSopAdapter chatSopAdapter;
	private int selectedPostion;
	private Tracker mTracker;

	public static MultiChatSimulationSopFragment newInstance(Bundle args) {
		MultiChatSimulationSopFragment fragment = new MultiChatSimulationSopFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Uses getActivity(), so the fragment must already be attached when onCreate runs.
		mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			question = (MultiChatSimulationQuestion) getArguments().getParcelable("EXTRA_QUESTION_MODEL");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat_simulation_sop, container, false);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		handleOnAttach(context);
	}

	private void handleOnAttach(Context context) {
		// Both onAttach overloads route here, so the same check runs whichever one the platform
		// calls; assigning the same listener twice is harmless.
		if (context instanceof FragmentSingleButtonInteractionCallback) {
			interactionListener = (FragmentSingleButtonInteractionCallback) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		handleOnAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	/**
	 * Init SOP item , set adapter to list view , setback button listener on tool bar and tab
	 * listener
	 */
	private void initView() {
		lvSop = (ListView) getView().findViewById(R.id.listView_sop_items);
		webViewSopDetail = (WebView) getView().findViewById(R.id.text_sop_item_detail);
		svSopDetailContainer = (ScrollView) getView().findViewById(R.id.scrollView_sop_detail_container);
		// Single choice lets the tapped row stay marked as the current item.
		lvSop.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		toolbarLevel2 = (ToolbarLevel2) getView().findViewById(R.id.toolbarLevel2_sop);
		toolbarLevel2.setTitle(CommonUtils.findString("action_CANCEL", R.string.action_CANCEL));
		toolbarLevel2.setTitle(CommonUtils.findString("title_sop", R.string.title_sop));
		// Needs toolbarLevel2 assigned first, because the toggle also sets the toolbar title.
		toggleSopListVisibility(true);
		chatSopAdapter = new ChatSopAdapter(getActivity(), R.layout.listitem_sop_item,
				question.getChatSOP().getSopItems());
		lvSop.setAdapter(chatSopAdapter);

		lvSop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// On a tap the back button is shown, the title becomes the item's sub-category,
				// and the tab order is sent as a log event before the detail view opens.
				toolbarLevel2.showBackButton();
				selectedPostion = position;
				ChatSopItem chatSopItem = chatSopAdapter.getItem(position);
				Intent intent = new Intent("ACTION_CHAT_NAV_LOG_EVENT");
				intent.putExtra("EXTRA_CHAT_NAV_LOG_EVENT", chatSopItem.getTabOrder());
				toolbarLevel2.setTitle(chatSopItem.getSubCategory());
				interactionListener.onActionPerformed(intent);
				// The detail view opens only when this check passes; the log intent above has
				// already been sent either way.
				if (TestUtil.checkForNullObject("selected chatsop item is null", chatSopItem)) {
					showSopDetailView(chatSopItem);
				}
			}
		});

		toolbarLevel2.setOnBackPressListener(new BackPressCallback() {
			@Override
			public void onBackClick(Intent intent) {
				// Going back restores list mode, which also resets the title to "Guidelines".
				toggleSopListVisibility(true);
			}
		});

		webViewSopDetail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps link taps inside the SOP HTML from navigating the web view
				// away.
				return true;
			}
		});

		// To make the chat SOP button visible
		ToggleImageButton tglBtnChatSOP = (ToggleImageButton) getView().findViewById(R.id.tglbtn_sop);
		if (tglBtnChatSOP != null) {
			tglBtnChatSOP.setVisibility(View.VISIBLE);
			tglBtnChatSOP.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewPager mViewPager = null;
					try {
						// Switches the host's ViewPager to page index 1.
						if (getActivity() instanceof MultiChatActivity) {
							mViewPager = ((MultiChatActivity) getActivity()).getViewPager();
						}
						if (mViewPager != null) {
							mViewPager.setCurrentItem(1);
						}
					} catch (ClassCastException e) {
						mViewPager = ((QuestionDemoActivity) getActivity()).getViewPager();
						if (mViewPager != null) {
							mViewPager.setCurrentItem(1);
						}
					}
				}
			});
		}
	}

	/**
	 * Show sop detail view and load html content in web view
	 *
	 * @param chatSopItem					:Current chatSopItem from click listener
	 */
	private void showSopDetailView(ChatSopItem chatSopItem) {
		toggleSopListVisibility(false);
		String color = Integer.toHexString(CommonUtils.getColor(getResources(),R.color.text_color_terms_conditions));
		// toHexString gives ARGB digits, for example 0xFF333333 becomes "ff333333", and
		// substring(2) drops the alpha pair, giving "#333333".
		color = "#" + color.substring(2, color.length()); //removed the Alpha attribute
		AMLog.d("webview color : "+color);
		// Renders the item's HTML in the detail web view with the computed text color and a font
		// size of "14".
		TermsConditionFragment.setInfoToWebview(getActivity(), chatSopItem.getHtmlContent(), webViewSopDetail, color, "14");
	}

	/**
	 * Toggle sop list
	 *
	 * @param isShow					:Flag for show/hide sop detail view
	 */
	private void toggleSopListVisibility(boolean isShow) {
		// Exactly one of the list and the detail container is visible at a time.
		lvSop.setVisibility(isShow?View.VISIBLE:View.GONE);
		svSopDetailContainer.setVisibility(isShow?View.GONE:View.VISIBLE);
		if(isShow) {
			toolbarLevel2.setTitle("Guidelines");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the listener means the fragment keeps no reference to the host after detaching.
		interactionListener = null;
	}

	/**
	 * Adds to the caller's bundle and starts the overlay tutorial; the host must be a
	 * QuestionFlowActivity, or the cast throws.
	 */
	public void displayTutorialWithArgs(final Bundle args) {
		args.putParcelable("EXTRA_QUESTION_OBJECT", question);
		args.putInt("EXTRA_SCREEN_TYPE", 1);
		// The flag defaults to true, which highlights the first visible row; getChildAt(0) needs
		// the list to be laid out already.
		if (args.getBoolean("EXTRA_SHOW_SOP_ITEM_SELECTION", true)) {
			args.putParcelable("EXTRA_VIEW_RECT_1",
					ViewUtil.getViewRectangle(getActivity(), lvSop.getChildAt(0)));
			ChatSimulationTutorialHelper.getChatSimulationOverlayDialog(((QuestionFlowActivity) getActivity()))
					.initTutorial(args);
		} else {
			// Otherwise this waits for a layout pass so the back button's rectangle has been
			// measured before the tutorial starts.
			toolbarLevel2.getImgBackButton().getViewTreeObserver()
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							args.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(),
									toolbarLevel2.getImgBackButton()));
							ChatSimulationTutorialHelper.getChatSimulationOverlayDialog(((QuestionFlowActivity) getActivity()))
									.initTutorial(args);
							// Removing the listener makes the tutorial start once, not on every
							// later layout pass.
							toolbarLevel2.getImgBackButton().getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					});
		}
	}

	public void selectElementFromList() {
		// Simulates tapping the first row, so it runs the same click listener as a user tap and
		// opens its detail view.
		lvSop.performItemClick(lvSop.getChildAt(0), 0, lvSop.getAdapter().getItemId(0));
	}

	public void moveBackToSopList() {
		// Simulates a user tap on the toolbar's back image.
		toolbarLevel2.getImgBackButton().performClick();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Sends the event each time the page becomes visible; the null guard is needed because
		// setUserVisibleHint can be called before onCreate sets the tracker.
		if(isVisibleToUser && mTracker != null) {
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory(CommonUtils.findString("category_sop_cta", R.string.category_sop_cta))
					.build());
		}
	}
}

/*
 * Shows a chat simulation question's SOP items as a single-choice list and, when a row is tapped,
 * swaps the list for a scrolling web view that renders that item's HTML. The question is read from
 * the arguments in onCreate, and initView builds the list adapter from it once the view exists.
 * The host activity must implement FragmentSingleButtonInteractionCallback, which receives a log
 * intent for each tap. The toolbar back button returns to the list, a toggle button moves the
 * host's ViewPager to page 1, and public methods let a tutorial overlay point at views and drive
 * clicks.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.adapter.ChatSopAdapter;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.BackPressCallback;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.contentdemo.QuestionDemoActivity;
import com.norrolio.testamcatlib.fragments.TermsConditionFragment;
import com.norrolio.testamcatlib.model.ChatSimulationQuestion;
import com.norrolio.testamcatlib.model.ChatSopItem;
import com.norrolio.testamcatlib.tutorial.ChatSimulationTutorialHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.ToggleImageButton;
import com.norrolio.testamcatlib.views.ToolbarLevel2;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ChatSimulationSopFragment extends Fragment {

    /**
     * Read from the arguments under EXTRA_QUESTION_MODEL; its SOP items back the list adapter.
     */
    private ChatSimulationQuestion question;
    private FragmentSingleButtonInteractionCallback interactionListener;
    private ListView lvSop;
    private ChatSopAdapter chatSopAdapter;
    private WebView webViewSopDetail;
    private ScrollView svSopDetailContainer;
    private ToolbarLevel2 toolbarLevel2;
    /**
     * Position of the most recently tapped list row.
     */
    private int selectedPostion;
    private Tracker mTracker;


    public ChatSimulationSopFragment() {
        super();
    }

    /**
     * The bundle should carry the question parcelable under EXTRA_QUESTION_MODEL, which onCreate
     * reads.
     */
    public static ChatSimulationSopFragment newInstance(Bundle bundleArgs) {
        ChatSimulationSopFragment fragment = new ChatSimulationSopFragment();
        fragment.setArguments(bundleArgs);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracker is taken from the application context rather than the activity itself.
        mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View fragView = inflater.inflate(R.layout.fragment_chat_simulation_sop, container, false);
        return fragView;
    }

    /**
     * On the framework Fragment, super.onAttach(Context) also calls onAttach(Activity) when a host
     * activity exists, so handleOnAttach can run twice; the second run only reassigns the same
     * listener.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        handleOnAttach(activity);
    }

    private void handleOnAttach(Context activity) {
        // Attaching to a host without the callback interface fails right away instead of at the
        // first tap.
        if (!(activity instanceof FragmentSingleButtonInteractionCallback)) {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        interactionListener = (FragmentSingleButtonInteractionCallback) activity;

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

    private void initView() {
        lvSop = (ListView) getView().findViewById(R.id.listView_sop_items);
        webViewSopDetail = (WebView) getView().findViewById(R.id.text_sop_item_detail);
        svSopDetailContainer = (ScrollView) getView().findViewById(R.id.scrollView_sop_detail_container);

        // Single choice mode lets the list keep one row checked.
        lvSop.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        toolbarLevel2 = (ToolbarLevel2) getView().findViewById(R.id.toolbarLevel2_sop);
        toolbarLevel2.setTitle(CommonUtils.findString("action_CANCEL",
                R.string.action_CANCEL));
        toolbarLevel2.setTitle(CommonUtils.findString("title_sop",
                R.string.title_sop));

        // The fragment opens in list mode, with the detail container hidden.
        toggleSopListVisibility(true);
        chatSopAdapter = new ChatSopAdapter(getActivity(), R.layout.listitem_sop_item, question.getChatSOP().getSopItems());
        lvSop.setAdapter(chatSopAdapter);

        lvSop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Once a detail is open, the back button gives the way back to the list.
                toolbarLevel2.showBackButton();
                selectedPostion = position;
                ChatSopItem chatSopItem = chatSopAdapter.getItem(position);

                // Each tap reports the item's tab order to the host as an
                // ACTION_CHAT_NAV_LOG_EVENT intent, before the detail is shown.
                Intent intent = new Intent("ACTION_CHAT_NAV_LOG_EVENT");
                intent.putExtra("EXTRA_CHAT_NAV_LOG_EVENT", chatSopItem.getTabOrder());
                interactionListener.onActionPerformed(intent);

                // The detail view opens only when TestUtil.checkForNullObject returns true for the
                // item.
                if (TestUtil.checkForNullObject("selected chatsop item is null", chatSopItem)) {
                    showSopDetailView(chatSopItem);
                }

            }
        });

        toolbarLevel2.setOnBackPressListener(new BackPressCallback() {
            @Override
            public void onBackClick(Intent data) {
                // Going back only swaps the visibility of the list and detail views; the web view
                // keeps its last content.
                toggleSopListVisibility(true);
            }
        });

        webViewSopDetail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the URL was handled, so links in the SOP HTML
                // do not navigate away.
                return true;
            }
        });


        ToggleImageButton toggleBtn = (ToggleImageButton) getView().findViewById(R.id.tglbtn_sop);
        if (toggleBtn != null) {
            toggleBtn.setVisibility(View.VISIBLE);
            toggleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ViewPager viewPager = null;
                        // The pager is taken from QuestionFlowActivity or, failing that, from
                        // QuestionActivity; when the QuestionActivity cast throws, the catch block
                        // tries QuestionDemoActivity.
                        if (getActivity() instanceof QuestionFlowActivity) {
                            viewPager = ((QuestionFlowActivity) getActivity()).getViewPager();
                        } else {
                            viewPager = ((QuestionActivity) getActivity()).getViewPager();
                        }
                        if (viewPager != null) {
                            // Page 1 of the host pager is the page the toggle button switches to.
                            viewPager.setCurrentItem(1);
                        }
                    } catch (ClassCastException e) {
                        ViewPager viewPager = ((QuestionDemoActivity) getActivity()).getViewPager();
                        if (viewPager != null) {
                            viewPager.setCurrentItem(1);
                        }
                    }

                }
            });
        }

    }

    /**
     * method to show sop detail view i.e. html content in the web view
     */
    private void showSopDetailView(ChatSopItem chatSopItem) {
        toggleSopListVisibility(false);
        // Integer.toHexString of an ARGB color gives eight digits when the alpha's high digit is
        // nonzero, for example 0xFF333333 gives "ff333333".
        String colorInt = Integer.toHexString(CommonUtils.getColor(getResources(),R.color.text_color_terms_conditions));

        //Remove alpha prefix from the hex color.
        StringBuilder stringBuilderColorHex = new StringBuilder();
        stringBuilderColorHex.append("#");
        // Dropping the first two characters removes the alpha, so "ff333333" becomes "#333333".
        String colorHex = stringBuilderColorHex.append(colorInt.substring(2, colorInt.length())).toString();
        AMLog.d("webview color : " + colorHex);
        // The HTML, target web view, text color and font size "14" are handed to the
        // TermsConditionFragment helper, which renders the content.
        TermsConditionFragment.setInfoToWebview(getActivity(), chatSopItem.getHtmlContent(), webViewSopDetail,colorHex, "14");
    }

    /**
     * method to toggle list view visibility
     */
    private void toggleSopListVisibility(boolean isSopVisible) {
        // The list and the detail container are always set to opposite states, so only one of them
        // is on screen.
        lvSop.setVisibility(isSopVisible ? View.VISIBLE : View.GONE);
        svSopDetailContainer.setVisibility(isSopVisible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops taps from reaching the activity after the fragment is
        // detached.
        interactionListener = null;
    }

    public void displayTutorialWithArgs(final Bundle args) {
        // Screen type 1 and the question are added to the caller's bundle for the tutorial overlay
        // to use.
        args.putParcelable("EXTRA_QUESTION_OBJECT", question);
        args.putInt("EXTRA_SCREEN_TYPE", 1);
        // EXTRA_SHOW_SOP_ITEM_SELECTION defaults to true, so the overlay targets the first visible
        // list row unless the caller passes false.
        if (args.getBoolean("EXTRA_SHOW_SOP_ITEM_SELECTION", true)) {
            args.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), lvSop.getChildAt(0)));
            // The cast means the tutorial can only start when the host is a QuestionFlowActivity.
            ChatSimulationTutorialHelper.getChatSimulationOverlayDialog((QuestionFlowActivity) getActivity()).initTutorial(args);
        } else {
            //add tutorial on back btn of toolbarLevel2
            toolbarLevel2.getImgBackButton().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    args.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), toolbarLevel2.getImgBackButton()));
                    ChatSimulationTutorialHelper.getChatSimulationOverlayDialog((QuestionFlowActivity) getActivity()).initTutorial(args);
                    // Removing the listener right after the first callback keeps later layout
                    // passes from starting the tutorial again.
                    toolbarLevel2.getImgBackButton().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    public void selectElementFromList() {
        // Clicking the first visible row in code runs the same item click listener as a real tap,
        // opening that item's detail.
        lvSop.performItemClick(lvSop.getChildAt(0), 0, lvSop.getAdapter().getItemId(0));
    }

    public void moveBackToSopList() {
        // Clicks the toolbar's back image just as a user would, for the tutorial flow.
        toolbarLevel2.getImgBackButton().performClick();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // An analytics event with only a category is sent each time the pager makes this page
        // visible, as long as a tracker was obtained.
        if (isVisibleToUser && mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(CommonUtils.findString("category_sop_cta",
                            R.string.category_sop_cta))
                    .build());
        }
    }


}

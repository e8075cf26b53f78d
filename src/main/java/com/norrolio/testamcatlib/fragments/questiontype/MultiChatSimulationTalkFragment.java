/*
 * Shows one chat-simulation multiple-choice question as a conversation: saved history bubbles
 * first, then the current customer message typed out, then an answer group that stays invisible
 * until typing ends. Picking an answer sends an intent to the host through interactionListener,
 * swaps the answer group for the chosen reply as a right-hand bubble, and the host may push the
 * next question back through onDataReceived, which appends the same bubble-plus-options pair.
 * assembleViewFromParts sets the order: info text, initViews, fillViewWithData, attach the
 * container, then the optional tutorial. For multi-chat questions a tab bar offers "Chat 1" and
 * "Chat 2"; selecting a tab sends a switch intent and clears the conversation container.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.MultiChatActivity;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.contentdemo.QuestionDemoActivity;
import com.norrolio.testamcatlib.model.MultiChatSimulationHistory;
import com.norrolio.testamcatlib.model.MultiChatSimulationQuestion;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.tutorial.ChatSimulationTutorialHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerTextProceedView;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.ChatLeftView;
import com.norrolio.testamcatlib.views.ChatRightView;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as the host's new-data listener, so later questions in the same chat are appended here
 * instead of rebuilding the fragment.
 */
public class MultiChatSimulationTalkFragment extends BaseAmcatQuestionFragment implements MultiChatActivity.NewDataReceivedListener {

    private LinearLayout llTalkContainer;
    private ChatLeftView chatLeftView;
    /**
     * Child index in llTalkContainer where the current answer group sits; the answer listener
     * removes the view at this index before appending the chosen reply.
     */
    private int currentExecutiveViewIndex;
    private ChatRightView chatRightView;
    private AnswerGroup answerGroup;
    private NestedScrollView lvTalk;


    private boolean shouldShowTutorial;

    /**
     * Read from the fragment arguments in onCreate; initViews and fillViewWithData dereference it
     * without a null check, so the arguments must carry it.
     */
    private MultiChatSimulationQuestion question;
    private ArrayList<MultiChatSimulationHistory> chatHistoryList;

    /**
     * Only created when the second chat tab must appear later; onDestroy clears its pending
     * runnable.
     */
    private Handler handler;

    /**
     * Seconds left in the module; compared with the second chat's start time and multiplied by
     * 1000 for the postDelayed delay.
     */
    private int moduleTimeLeft;

    private TabLayout tabLayout;




    public static MultiChatSimulationTalkFragment newInstance(Bundle bundle) {
        MultiChatSimulationTalkFragment fragment = new MultiChatSimulationTalkFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * When false, selecting the "Chat 2" tab sends no switch intent, so tab changes made by code
     * do not trigger a switch; initViews sets it around its own tab.select() call and leaves it
     * false once either chat is marked over.
     */
    private boolean manually = true;

    private MultiChatActivity mActivity;

    private FrameLayout fl_container_base_amcat_submit_button;
    private FragmentSingleButtonInteractionCallback interactionListener;
    private Tracker mTracker;

    /**
     * Sends the analytics screen view before super.onCreate, then reads tutorial flag, question,
     * history list and module time from the arguments; missing keys fall back to false, null, null
     * and 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
        mTracker.setScreenName(CommonUtils.findString("screen_multi_chat_simulation", R.string.screen_multi_chat_simulation));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shouldShowTutorial = getArguments().getBoolean("EXTRA_SHOULD_DISPLAY_TUTORIAL", false);
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            chatHistoryList = (ArrayList<MultiChatSimulationHistory>) getArguments().getSerializable("EXTRA_CHAT_SIMULATION_HISTORY");
            moduleTimeLeft = getArguments().getInt("MODULE_TIME_LEFT");
        }
    }

    /**
     * The time-left label is optional in the layout, so its text is set only when the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coordinator_multichat, container, false);
        tabLayout = view.findViewById(R.id.tab_layout);
        CustomTextView timeLeftView = view.findViewById(R.id.tv_time_left);
        if (timeLeftView != null)
            timeLeftView.setText(CommonUtils.findString("time_left", R.string.time_left));
        return view;
    }

    /**
     * Fails fast with a RuntimeException if the host cannot receive the intents this fragment
     * sends for answers and chat switches.
     */
    private void handleOnAttach(Context context) {
        if (context instanceof FragmentSingleButtonInteractionCallback)
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
    }

    /**
     * Casts the host to MultiChatActivity, which throws ClassCastException for any other host, and
     * registers this fragment to receive new questions.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handleOnAttach(activity);
        mActivity = (MultiChatActivity) activity;
        mActivity.setDataReceivedListener(this);
    }

    /**
     * Must run after the view exists, since it looks up views through getView(); it also creates
     * llTalkContainer, which fillViewWithData and setMCQOptions fill.
     */
    private void initViews() {
        setQuestionNumberViewText(String.format(CommonUtils.findString("label_chat_reference_id", R.string.label_chat_reference_id), question.getChatReferenceId()), true);
        lvTalk = getView().findViewById(R.id.nsv_base_question_activity);
        fl_container_base_amcat_submit_button = getView().findViewById(R.id.fl_container_base_amcat_submit_button);

        llTalkContainer = new LinearLayout(getActivity().getApplicationContext());
        llTalkContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llTalkContainer.setOrientation(LinearLayout.VERTICAL);

        // Single-chat questions hide the tab bar entirely; multi-chat questions always start with
        // a "Chat 1" tab.
        if (question.getIsMultiChat() == 1)
            tabLayout.addTab(tabLayout.newTab().setText("Chat 1"));
        else
            tabLayout.setVisibility(View.GONE);
        // Requires at least two chats when isMultiChat is 1, and the start time must parse as an
        // integer or parseInt throws. If the timer has already reached chat 2's start time, the
        // tab and its listener are added at once.
        if (question.getIsMultiChat() == 1 && moduleTimeLeft <= Integer.parseInt(question.getMultiChatSimulationChats().get(1).getStartTime())) {
            tabLayout.addTab(tabLayout.newTab().setText("Chat 2"));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    prepareIntentAndSendToSwitch(tab.getText().toString());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } else if (question.getIsMultiChat() == 1) {
            // Second chat opens once the module timer reaches its start time
            int diff = moduleTimeLeft - Integer.parseInt(question.getMultiChatSimulationChats().get(1).getStartTime());
            // Example: 600 seconds left and a start time of 480 gives diff 120, so the tab appears
            // after 120000 ms.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The tab is added even if the activity is finishing, but the custom blinking
                    // view and the listener are only set up while the activity is alive.
                    tabLayout.addTab(tabLayout.newTab().setText("Chat 2"));
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_tab, null);
                        CustomTextView customTextView = v.findViewById(R.id.chat_2);
                        customTextView.setText(CommonUtils.findString("chat_2", R.string.chat_2));
                        // If initViews removed "Chat 1" because the first chat was over, the new
                        // tab is the only one at index 0; otherwise it is at index 1.
                        if (tabLayout.getTabCount() > 1)
                            tabLayout.getTabAt(1).setCustomView(v);
                        else
                            tabLayout.getTabAt(0).setCustomView(v);
                        if (mActivity != null) {
                            Animation animation1 = AnimationUtils.loadAnimation(mActivity, R.anim.blinking_animation);
                            if (tabLayout.getTabCount() > 1)
                                tabLayout.getTabAt(1).getCustomView().startAnimation(animation1);
                            else
                                tabLayout.getTabAt(0).getCustomView().startAnimation(animation1);
                        }
                        // The listener is attached only now, so tab selections before chat 2
                        // appears send no switch.
                        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                prepareIntentAndSendToSwitch(tab.getText().toString());
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {

                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }
                        });
                    }
                }
            }, diff * 1000);
        }

        getTogglePassageLabelButton().setOffImageDrawable(CommonUtils.getDrawable(getHolderActivity().getApplicationContext(), R.drawable.guidelines));
        getTogglePassageLabelButton().setOnImageDrawable(CommonUtils.getDrawable(getHolderActivity().getApplicationContext(), R.drawable.guidelines));
        getTogglePassageLabelButton().setImageDrawable(CommonUtils.getDrawable(getHolderActivity().getApplicationContext(), R.drawable.guidelines));
        setTogglePassageVisibility(View.VISIBLE);

        // The left toggle moves the host's ViewPager to page 0; a QuestionDemoActivity host is
        // handled in the catch branch.
        getTogglePassageLabelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ViewPager viewPager = null;
                    if ( getActivity() instanceof MultiChatActivity )
                        viewPager = ((MultiChatActivity)getActivity()).getViewPager();
                    if (viewPager != null)
                        viewPager.setCurrentItem(0);
                } catch (ClassCastException ce) {
                    ViewPager demoViewPager = ((QuestionDemoActivity) getActivity()).getViewPager();
                    if (demoViewPager != null)
                        demoViewPager.setCurrentItem(0);
                }

            }
        });

        getTogglePassageLabelButtonRight().setOffImageDrawable(CommonUtils.getDrawable(getHolderActivity().getApplicationContext(), R.drawable.ic_database_strip_right));
        getTogglePassageLabelButtonRight().setOnImageDrawable(CommonUtils.getDrawable(getHolderActivity().getApplicationContext(), R.drawable.ic_database_strip_right));
        getTogglePassageLabelButtonRight().setImageDrawable(CommonUtils.getDrawable(getHolderActivity().getApplicationContext(), R.drawable.ic_database_strip_right));
        setToggleRightStripVisibility(View.VISIBLE);

        // Same lookup as the left toggle, but moves the pager to page 2.
        getTogglePassageLabelButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ViewPager viewPager = null;
                    if ( getActivity() instanceof MultiChatActivity )
                        viewPager = ((MultiChatActivity)getActivity()).getViewPager();
                    if (viewPager != null)
                        viewPager.setCurrentItem(2);

                }
                catch (ClassCastException ce) {
                    ViewPager demoViewPager = ((QuestionDemoActivity) getActivity()).getViewPager();
                    if (demoViewPager != null)
                        demoViewPager.setCurrentItem(2);

                }

            }
        });


        // Flags in the "MULTI_CHAT_SP_FILE" preferences decide the tabs. When the first chat is
        // over its tab is removed; when the second is over tab 1 is removed; in both cases
        // manually stays false, so a "Chat 2" selection no longer sends a switch.
        if (getActivity().getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).getBoolean("first_chat_over", false)) {
            manually = false;
            tabLayout.removeTab(tabLayout.getTabAt(0));
        } else if (getActivity().getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).getBoolean("second_chat_over", false)) {
            tabLayout.removeTab(tabLayout.getTabAt(1));
            manually = false;
        } else {
            // When the current question belongs to chat 2, tab 1 is selected with manually cleared
            // so the listener does not send a switch intent back to the host, then manually is
            // restored. If the chat 2 tab has not been added yet, getTabAt(1) is null and nothing
            // is selected.
            if (question.getIsMultiChat() == 1 && String.valueOf(question.getQuestionId()).equals(question.getMultiChatSimulationChats().get(1).getChatId())) {
                manually = false;
                TabLayout.Tab tab = tabLayout.getTabAt(1);
                if (tab != null)
                    tab.select();
                manually = true;
            }

        }

    }

    /**
     * Removes the delayed "Chat 2" runnable so it cannot touch the tab bar after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * Replays stored history as static bubbles: a "Customer" entry becomes a left bubble, any
     * other person a right bubble. The current question is then appended with a typing effect, and
     * its answer group becomes visible only when typing completes.
     */
    private void fillViewWithData() {

        if (chatHistoryList != null && chatHistoryList.size() > 0) {
            for (MultiChatSimulationHistory chat : chatHistoryList) {
                String reply = chat.getText();
                if (chat.getPerson().equals("Customer")) {
                    chatLeftView = getClientView(reply);
                    llTalkContainer.addView(chatLeftView);
                } else
                    llTalkContainer.addView(getExecutiveView(reply));
            }
        }
        if (question != null) {
            chatLeftView = getClientView(question.getQuestionStatement().get(0).getData(), 200, new ChatLeftView.TaskComplete() {
                @Override
                public void onTaskCompleted() {
                    answerGroup.setVisibility(View.VISIBLE);
                    AMLog.d("current index : " + currentExecutiveViewIndex);

                }
            });
            llTalkContainer.addView(chatLeftView);

            // The answer group goes in right after the typing bubble. Example: three history
            // bubbles plus the question bubble give a child count of 4, so the group sits at index
            // 4.
            currentExecutiveViewIndex = setMCQOptions(question, false);

            if (!shouldShowTutorial) {
                // Posted so the scroll runs after layout, when the bubble's X and Y are set;
                // skipped in tutorial mode, where the tutorial scrolls to the top itself.
                lvTalk.post(new Runnable() {
                    @Override
                    public void run() {
                        lvTalk.scrollTo((int) chatLeftView.getX(), (int) chatLeftView.getY());
                    }
                });
            }
        }


    }

    /**
     * Builds the switch intent with placeholder answer extras and whichChat 0 or 1; the action is
     * set only outside the tutorial. "Chat 1" always sends, "Chat 2" only when manually is true;
     * after sending, the container is emptied.
     */
    private void prepareIntentAndSendToSwitch(String tab) {
        if (tab.equals("Chat 1")) {
            Intent intent = new Intent();
            if (!shouldShowTutorial)
                intent.setAction("ACTION_MULTI_CHAT_SWITCH");
            intent.putExtra("EXTRA_SELECTED_ANSWER", "1");
            intent.putExtra("EXTRA_SELECTED_ANSWER_TYPED", "1");
            intent.putExtra("whichChat", 0);
            interactionListener.onActionPerformed(intent);
            llTalkContainer.removeAllViews();
        } else if (tab.equals("Chat 2") && manually) {
            Intent intent = new Intent();
            if (!shouldShowTutorial)
                intent.setAction("ACTION_MULTI_CHAT_SWITCH");
            intent.putExtra("EXTRA_SELECTED_ANSWER", "1");
            intent.putExtra("EXTRA_SELECTED_ANSWER_TYPED", "1");
            intent.putExtra("whichChat", 1);
            interactionListener.onActionPerformed(intent);
            llTalkContainer.removeAllViews();
        }
    }


    /**
     * Inserts the answer group at the container's current end and returns that index. Callers pass
     * false for isHidden, which makes the group INVISIBLE (keeping its space) until the typing
     * bubble's TaskComplete shows it.
     */
    private int setMCQOptions(Question question, final boolean isHidden) {
        int currentIndex = llTalkContainer.getChildCount();

        answerGroup = getTextOnlyOptionViews(question, new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String target, String target1) {
                // On a pick, the host gets the selected answer and its text; the answer group at
                // currentExecutiveViewIndex is then removed and the chosen text is appended as a
                // right-hand bubble. The field is already set by the time a user can tap.
                Intent intent = new Intent();
                if (!shouldShowTutorial)
                    intent.setAction("ACTION_MULTI_CHAT_MCQ_QUESTION_COMPLETE");
                intent.putExtra("EXTRA_SELECTED_ANSWER", target);
                intent.putExtra("EXTRA_SELECTED_ANSWER_TYPED", target1);
                interactionListener.onActionPerformed(intent);
                llTalkContainer.removeViewAt(currentExecutiveViewIndex);
                llTalkContainer.addView(getExecutiveView(target1));
            }

            @Override
            public void onNoneSelected() {
                AMLog.d("answer none selected");
            }

        });

        // The cast holds because getTextOnlyOptionViews gives the group LinearLayout.LayoutParams;
        // changing them adds a top margin before insertion.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) answerGroup.getLayoutParams();
        params.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin), 0, 0);
        llTalkContainer.addView(answerGroup, currentIndex);
        answerGroup.setVisibility(isHidden ? View.VISIBLE : View.INVISIBLE);

        return currentIndex;
    }

    /**
     * Builds one option row per answer key, sorted as strings, so "optionA" to "optionE" come out
     * in letter order. Example: keys {optionC, optionA} give optionA numbered 1 and optionC
     * numbered 2. A key outside those five gets no answer text but is still numbered and added. An
     * empty or null answer map yields an empty group.
     */
    @Override
    public AnswerGroup getTextOnlyOptionViews(Question question, AnswerView.AnswerSelectListener answerSelectListener) {
        TestUtil.checkForNullObject("AnswerView.AnswerSelectListener is null", answerSelectListener);

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplication(), R.style.TestAppThemeRed);
        AnswerGroup t = new AnswerGroup(contextThemeWrapper, LinearLayout.VERTICAL);
        t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        if (question.getAnswerValues() != null && question.getAnswerValues().size() > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            AnswerTextProceedView answerView;
            ArrayList<String> sortedKeys = new ArrayList(question.getAnswerValues().keySet());
            Collections.sort(sortedKeys);
            for (int i = 0; i < sortedKeys.size(); i++) {
                String answerKey = sortedKeys.get(i);
                answerView = new AnswerTextProceedView(contextThemeWrapper);
                answerView.setLayoutParams(params);
                answerView.setAnswerSelectListeners(answerSelectListener);
                String answer = question.getAnswerValues().get(answerKey);
                switch (answerKey) {
                    case "optionA":
                        answerView.setTxtAnswer(question.getOptionA().getData());
                        break;
                    case "optionB":
                        answerView.setTxtAnswer(question.getOptionB().getData());
                        break;
                    case "optionC":
                        answerView.setTxtAnswer(question.getOptionC().getData());
                        break;
                    case "optionD":
                        answerView.setTxtAnswer(question.getOptionD().getData());
                        break;
                    case "optionE":
                        answerView.setTxtAnswer(question.getOptionE().getData());
                        break;
                }
                // The displayed number comes from the sorted position, while the map value for the
                // key is passed alongside it.
                answerView.setTxtAnswerNumber(String.valueOf(i + 1), answer);
                t.addView(answerView, i);
            }
        }
        return t;
    }


    /**
     * initViews must come before fillViewWithData, which uses the container and scroll view it
     * sets up. The tutorial comes last because it anchors on the question bubble that
     * fillViewWithData creates.
     */
    @Override
    public void assembleViewFromParts() {
        setDataToInfoView(question.getDirections());

        initViews();
        fillViewWithData();
        getFlQuestionContainer().addView(llTalkContainer);
        displayTutorial(shouldShowTutorial);
    }

    /**
     * Static customer bubble, used for history entries.
     */
    private ChatLeftView getClientView(String question) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplication(), R.style.ChatLeftViewStyle);
        ChatLeftView clientView = new ChatLeftView(contextThemeWrapper);
        clientView.setViewMessage(question);
        return clientView;
    }

    /**
     * Customer bubble that types its text after the given delay and calls taskComplete when done.
     */
    private ChatLeftView getClientView(String question, int delay, ChatLeftView.TaskComplete taskComplete) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplication(), R.style.ChatLeftViewStyle);
        ChatLeftView clientView = new ChatLeftView(contextThemeWrapper);
        clientView.setViewMessageWithTypingEffect(question, delay, taskComplete);
        return clientView;
    }

    private ChatRightView getExecutiveView(String confidentAnswer) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplication(), R.style.ChatRightViewStyle);
        ChatRightView executiveView = new ChatRightView(contextThemeWrapper);
        AMLog.d("Executive reply : " + confidentAnswer);
        executiveView.setViewMessage(confidentAnswer);
        return executiveView;
    }

    /**
     * Variant of the executive bubble that also builds an audio part from the given URL and
     * listener.
     */
    private ChatRightView getExecutiveView(String confidentAnswer, String audioUrl, AudioPlayListener audioPlayListener) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplication(), R.style.ChatRightViewStyle);
        ChatRightView executiveView = new ChatRightView(contextThemeWrapper);
        AMLog.d("Executive reply : " + confidentAnswer);
        executiveView.setViewMessage(confidentAnswer);
        executiveView.buildView(audioUrl, audioPlayListener);
        return executiveView;
    }

    @Override
    public void onNextClickListener() {

    }


    /**
     * Clears the callback so no intents are sent to a detached host; mActivity is kept.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;

    }

    /**
     * Validates the callback for Context-based attachment too, but only onAttach(Activity)
     * registers the data listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs only when tutorial mode is on, anchored on the current question bubble.
     */
    public void displayTutorial(boolean shouldShowTutorial) {
        if (shouldShowTutorial) {
            startInitTutScreen(chatLeftView);
        }
    }

    //Tutorials
    private void startInitTutScreen(final View tutorialAnchorView) {
        // Waits for the first global layout, removing its listener so it runs once. It then
        // scrolls to the top and, 80 ms later, measures the question bubble, the first answer
        // option and the guidelines toggle for the overlay. The host must be a
        // QuestionFlowActivity or the cast throws.
        if (tutorialAnchorView != null) {
            tutorialAnchorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tutorialAnchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    getScrollView().scrollTo(0, 0);
                    getScrollView().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Bundle bundle = new Bundle();
                            bundle.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), tutorialAnchorView));
                            bundle.putParcelable("EXTRA_VIEW_RECT_2", ViewUtil.getViewRectangle(getActivity(), answerGroup.getChildAt(0)));
                            bundle.putParcelable("EXTRA_VIEW_RECT_3", ViewUtil.getViewRectangle(getActivity(), getTogglePassageLabelButton()));
                            bundle.putParcelable("EXTRA_QUESTION_OBJECT", question);
                            bundle.putBoolean("IS_CALL_SIMULATION", false);
                            bundle.putInt("EXTRA_SCREEN_TYPE", 0);

                            ChatSimulationTutorialHelper.getChatSimulationOverlayDialog((QuestionFlowActivity) getActivity())
                                    .initTutorial(bundle);
                        }
                    }, 80);
                }
            });
        }
    }


    /**
     * Looks up the same scroll view as lvTalk, but through the activity rather than the fragment's
     * view.
     */
    private NestedScrollView getScrollView() {
        return (NestedScrollView) getActivity().findViewById(R.id.nsv_base_question_activity);
    }

    /**
     * Appends the next question below the existing conversation, in the same way fillViewWithData
     * appends the first one. currentExecutiveViewIndex moves to the new answer group, so the next
     * pick removes that group. The scroll adds 270 px on both axes to the bubble's position.
     */
    @Override
    public void onDataReceived(Question question) {
        chatLeftView = getClientView(question.getQuestionStatement().get(0).getData(), 200, new ChatLeftView.TaskComplete() {
            @Override
            public void onTaskCompleted() {
                answerGroup.setVisibility(View.VISIBLE);
                AMLog.d("current index : " + currentExecutiveViewIndex);

            }
        });
        llTalkContainer.addView(chatLeftView);

        currentExecutiveViewIndex = setMCQOptions(question, false);

        if (!shouldShowTutorial) {
            lvTalk.post(new Runnable() {
                public void run() {
                    lvTalk.scrollTo((int) chatLeftView.getX() + 270, (int) chatLeftView.getY() + 270);
                }
            });
        }
    }
}

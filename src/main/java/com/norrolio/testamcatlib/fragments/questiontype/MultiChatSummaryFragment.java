/*
 * Builds the chat-documentation screen of a multi-chat simulation: one labeled spinner per summary
 * item, a free-text summary box and a submit button, plus Chat 1 and Chat 2 tabs for multi-chat
 * questions. onCreate reads the question, language flags and remaining module seconds from the
 * arguments, and assembleViewFromParts then builds the item rows and runs the tab logic. A text
 * watcher records when typing started and last changed and adds up long pauses. The submit handler
 * packs the choices, text and timings into an Intent for the host callback. Selecting a tab sends
 * a switch Intent instead, gated by two flags, while two shared-preference flags record which chat
 * is finished.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.CallSummaryItemSpinnerAdapter;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.CallSummaryItem;
import com.norrolio.testamcatlib.model.MultiChatSimulationQuestion;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.CallSimulationView;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.InfoView;
import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class MultiChatSummaryFragment extends BaseAmcatQuestionFragment {

    private static final String TIME_STAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
    EditText editText;
    private FragmentSingleButtonInteractionCallback interactionListener;
    private MultiChatSimulationQuestion question;
    private LinearLayout itemsLayout;
    private ArrayList<String> itemList;
    private ArrayList<String> valueList;
    private AnswerSubmitButtonView submitButtonView;
    private TabLayout tabLayout;
    /**
     * Maps each chosen option's text to its spinner position; it is cleared and rebuilt on every
     * submit, and switch Intents carry whatever the last submit left in it.
     */
    private HashMap<String, Integer> chatDoc = new HashMap<>();
    /**
     * When false, selecting the Chat 2 tab sends no switch Intent; createTabLogic clears it before
     * it removes or selects tabs itself, so those selections are not sent to the host.
     */
    private boolean manually2 = true;
    /**
     * The same gate for the Chat 1 tab.
     */
    private boolean manually1 = true;
    private AlertDialog alertDialog;
    private String typeStartTime;
    private String typeEndTime;
    /**
     * Idle time in milliseconds, summed from pauses by the text watcher and divided by 1000 when
     * sent.
     */
    private int typeIdleTime = 0;
    /**
     * True until the first text change, which is the only one that sets typeStartTime.
     */
    private boolean firstLetter = true;
    /**
     * Seconds left on the module timer, compared with Chat 2's start time to decide when its tab
     * appears.
     */
    private int moduleTimeLeft;

    public MultiChatSummaryFragment() {
        // Required empty public constructor
    }

    public static MultiChatSummaryFragment newInstance(Bundle args) {
        MultiChatSummaryFragment fragment = new MultiChatSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // assembleViewFromParts dereferences this model without a check, so the arguments must
            // carry it.
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            isBilingualModule = getArguments().getBoolean("EXTRA_IS_BILINGUAL_MODULE");
            isMultiLingual = getArguments().getBoolean("EXTRA_IS_MULTILINGUAL_MODULE");
        }
        moduleTimeLeft=getArguments().getInt("MODULE_TIME_LEFT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the tab strip and the time label come from this layout; the question body is built
        // later in makeQuestionView and added to the question container.
        View rootView = inflater.inflate(R.layout.fragment_coordinator_multichat, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        CustomTextView viewTime = (CustomTextView) rootView.findViewById(R.id.tv_time_left);
        if (viewTime != null) {
            viewTime.setText(CommonUtils.findString("time_left" , R.string.time_left));
        }

        return rootView;
    }

    @Override
    public void assembleViewFromParts() {

        setDataToInfoView(question.getDirections());
        setQuestionNumberViewText("", false);

        // makeQuestionView also assigns submitButtonView and editText, so it must run before the
        // visibility change at the end of this method.
        View view = makeQuestionView(question.getMultiChatSummaryItems());

        getFlQuestionContainer().addView(view);
        setQuestionView(view);

        createTabLogic();

        submitButtonView.setVisibility(View.VISIBLE);
    }

    public void createTabLogic() {

        // Single-chat questions hide the tab strip; multi-chat ones always get Chat 1 first, so
        // that tab sits at index 0 and Chat 2 at index 1.
        if (question.getIsMultiChat() == 1)
            tabLayout.addTab(tabLayout.newTab().setText("Chat 1"));
        else
            tabLayout.setVisibility(View.GONE);
        if (question.getIsMultiChat() == 1) {

            // The timer counts down, so once the seconds left are at or below Chat 2's start time
            // the tab is added at once; for example 400 left against a start of 420 adds it now,
            // while 600 left waits 180 seconds.
            if (moduleTimeLeft <= Integer.parseInt(question.getMultiChatSimulationChats().get(1).getStartTime())) {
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
            } else {
                // Chat 2 becomes available once the module timer reaches its start time
                int waitTime = moduleTimeLeft - Integer.parseInt(question.getMultiChatSimulationChats().get(1).getStartTime());
                // The delayed task posts to this thread's looper after waitTime * 1000 ms, 180000
                // in the example above. In both branches the selection listener is attached only
                // together with the Chat 2 tab, so tab selections made before that send nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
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
                    }
                }, waitTime * 1000);
            }

        }

        // A finished Chat 1 removes its tab. manually2 is cleared first, so the Chat 2 tab that
        // TabLayout selects after removing the selected tab does not send a switch Intent.
        if (getActivity().getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).getBoolean("first_chat_over", false)) {
            manually2 =false;
            tabLayout.removeTab(tabLayout.getTabAt(0));
        } else if (getActivity().getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).getBoolean("second_chat_over", false)) {
            // A finished Chat 2 removes the tab at index 1 and clears manually1 in the same way.
            manually1 =false;
            tabLayout.removeTab(tabLayout.getTabAt(1));
        } else {
            if (question.getIsMultiChat() == 1) {
                // When this question is Chat 2's own chat, the Chat 2 tab is selected to match,
                // with manually2 cleared so that the selection does not send a switch Intent back
                // to the host.
                if (String.valueOf(question.getQuestionId()).equals(question.getMultiChatSimulationChats().get(1).getChatId())) {
                    manually2 =false;
                    tabLayout.getTabAt(1).select();
                }
            }
        }


    }


    private View makeQuestionView(ArrayList<CallSummaryItem> callSummaryItems) {
        View rootView = View.inflate(getActivity(), R.layout.view_question_type_92, null);
        itemsLayout = (LinearLayout) rootView.findViewById(R.id.items_container);
        CustomTextView tvTabName = (CustomTextView) rootView.findViewById(R.id.text_call_summary_tab_name);
        submitButtonView = (AnswerSubmitButtonView) rootView.findViewById(R.id.submitViewCall);

        // Checks the rows in order and stops at the first spinner still on its placeholder at
        // position 0, naming that row in a toast. The summary text is checked after the loop, so
        // an empty box shows its own toast whatever the rows hold.
        submitButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (itemsLayout.getChildCount() > 0) {
                    boolean isAllSelected = false;
                    chatDoc.clear();
                    for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                        CallSimulationView layoutView = (CallSimulationView) itemsLayout.getChildAt(i);
                        Spinner spCallSummaryItem = layoutView.getSpinner();
                        CustomTextView tvCallSummaryItem = layoutView.getCustomTextView();
                        if (spCallSummaryItem.getSelectedItemPosition() > 0) {
                            isAllSelected = true;
                            // Keyed by option text, so two rows that chose the same text keep only
                            // the later row's position.
                            chatDoc.put(String.valueOf(spCallSummaryItem.getSelectedItem()), spCallSummaryItem.getSelectedItemPosition());

                        } else {
                            Toast.makeText(getActivity(), String.format(CommonUtils.findString("msg_please_select", R.string.msg_please_select), tvCallSummaryItem.getText()), Toast.LENGTH_LONG).show();
                            isAllSelected = false;
                            break;
                        }
                    }
                    // An empty box returns here. Otherwise an incomplete row has left
                    // isAllSelected false and nothing is sent; if there are no rows at all, this
                    // check is never reached.
                    if (editText.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), CommonUtils.findString("please_write_chat_summary_too", R.string.please_write_chat_summary_too), Toast.LENGTH_LONG).show();
                        return;
                    } else if (isAllSelected) {
                        Intent data = new Intent();
                        data.setAction("ACTION_MULTI_CHAT_SUMMARY_COMPLETE");
                        data.putExtra("EXTRA_SELECTED_ANSWER", "1");
                        data.putExtra("EXTRA_CHAT_DOC", chatDoc);
                        data.putExtra("EXTRA_CHAT_PASSAGE", editText.getText().toString());
                        data.putExtra("EXTRA_START_TIME", typeStartTime);
                        data.putExtra("EXTRA_END_TIME", typeEndTime);
                        // Idle time is sent as whole seconds, so 8700 ms becomes 8.
                        data.putExtra("EXTRA_TIME_IDLE", typeIdleTime / 1000);
                        // The typing span in milliseconds between two second-resolution stamps;
                        // for example 10:00:05 to 10:01:35 gives 90000.
                        data.putExtra("EXTRA_TIME_TYPING", getDateFromTimeStamp(typeEndTime).getTime() - getDateFromTimeStamp(typeStartTime).getTime());
                        // mark the current chat as finished in shared preferences

                        if (tabLayout.getTabCount() > 0) {
                            // The selected tab's title decides which chat is marked over. commit
                            // writes synchronously, so the flag is stored before the host is
                            // called, and createTabLogic reads it the next time it runs.
                            if (tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().equals("Chat 1")) {
                                data.putExtra("whichChat", 1);
                                getActivity().getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).edit().putBoolean("first_chat_over", true).commit();
                            } else {
                                data.putExtra("whichChat", 0);
                                getActivity().getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).edit().putBoolean("second_chat_over", true).commit();
                            }
                        }
                        interactionListener.onActionPerformed(data);
                    }
                }
            }
        });

        submitButtonView.setText(CommonUtils.findString("proceed" , R.string.proceed));
        submitButtonView.setButtonState(1);

        tvTabName.setText(CommonUtils.findString("chat_documentation" , R.string.chat_documentation));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < callSummaryItems.size(); i++) {
            // Each row gets its own list with the placeholder label at index 0, so a spinner
            // position above 0 is the option at that position minus one in item.getOptions();
            // position 2 is the second option.
            itemList = new ArrayList<>(new ArrayList<>(
                    Collections.singletonList(CommonUtils.findString("option_label_chat_type_92" , R.string.option_label_chat_type_92))));
            valueList = new ArrayList<>(new ArrayList<>(
                    Collections.singletonList("-1")));
            CallSummaryItem item = callSummaryItems.get(i);
            CallSimulationView layoutView = new CallSimulationView(getActivity());
            layoutView.setLayoutParams(params);
            CustomTextView tvType = layoutView.getCustomTextView();
            Spinner spType = layoutView.getSpinner();
            tvType.setText(item.getName());
            itemList.addAll(item.getOptions());
            CallSummaryItemSpinnerAdapter spinnerAdapter =
                    new CallSummaryItemSpinnerAdapter(getActivity(), itemList);
            // The listener only logs. The selections are read straight from the spinners when
            // submit is pressed.
            spType.setOnItemSelectedListener(spinnerSelector);
            spType.setAdapter(spinnerAdapter);
            itemsLayout.addView(layoutView);
        }

        CustomTextView textToWrite = (CustomTextView) rootView.findViewById(R.id.text_to_write);
        InfoView infoView = (InfoView) rootView.findViewById(R.id.infoView);
        infoView.configureTextPadding(0, 0, 0, 0);
        editText = (EditText) rootView.findViewById(R.id.quoteTextArea);
        editText.setHint(CommonUtils.findString("start_typing_here" , R.string.start_typing_here));
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the box has focus, the parent is asked not to intercept touches, so drags
                // scroll the box's own text inside a scrolling parent. ACTION_SCROLL hands control
                // back and is consumed. Returning false otherwise lets the EditText handle the
                // touch as usual.
                if (editText.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                return false;
            }

        });

        // Every edit, deletions included, goes through the watcher, which sets the timing fields
        // the submit handler sends.
        editText.addTextChangedListener(watch);

        textToWrite.setText(question.getTextToType());
        infoView.setInfoText(question.getTextToTypeDirection());
        return rootView;
    }

    private AdapterView.OnItemSelectedListener spinnerSelector = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            AMLog.d("here");
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    TextWatcher watch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change is stamped to the second. The gap is measured from the previous stamp
            // before typeEndTime is overwritten; for example, a change at 10:00:08 after one at
            // 10:00:00 adds about 8000 ms, while a 3-second gap adds nothing.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_STAMP_FORMAT);
            String currentDateTime = dateFormat.format(calendar.getTime());
            if (firstLetter) {
                typeStartTime = currentDateTime;
                firstLetter = false;
            }
            // pauses longer than five seconds count as idle time
            if (!TextUtils.isEmpty(typeEndTime)) {
                long timeDiff = getMillisDiffFromNow(typeEndTime);
                if (timeDiff > 5000) {
                    typeIdleTime += timeDiff;
                }
            }
            typeEndTime = currentDateTime;

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Here Chat 1 sends whichChat 0 and Chat 2 sends 1, the opposite of the values the submit
     * handler puts on its completion Intent. Each Intent is sent only while its gate flag is still
     * true.
     */
    public void prepareIntentAndSendToSwitch(String tabTitle) {
        if (tabTitle.equals("Chat 1")) {
            if (manually1) {
                Intent data = new Intent();
                data.setAction("ACTION_MULTI_CHAT_SUMMARY_SWITCH");
                data.putExtra("EXTRA_SELECTED_ANSWER", "1");
                data.putExtra("EXTRA_SELECTED_ANSWER_TYPED", "1");
                data.putExtra("EXTRA_CHAT_DOC", chatDoc);
                data.putExtra("whichChat", 0);
                interactionListener.onActionPerformed(data);
            }
        } else if (tabTitle.equals("Chat 2")) {
            if (manually2) {
                Intent data = new Intent();
                data.setAction("ACTION_MULTI_CHAT_SUMMARY_SWITCH");
                data.putExtra("EXTRA_SELECTED_ANSWER", "1");
                data.putExtra("EXTRA_SELECTED_ANSWER_TYPED", "1");
                data.putExtra("EXTRA_CHAT_DOC", chatDoc);
                data.putExtra("whichChat", 1);
                interactionListener.onActionPerformed(data);
            }
        }
    }

    @Override
    public void onNextClickListener() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    /**
     * Both onAttach overloads come here, so the listener is set whichever one the platform calls.
     * A host that does not implement the callback fails at once with a RuntimeException.
     */
    private void handleOnAttach(Context context) {
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handleOnAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the host is not called after detach.
        interactionListener = null;
    }

    /**
     * Parses a stamp written in TIME_STAMP_FORMAT, such as the typing stamps, and gives null when
     * formatDate cannot parse it.
     */
    public static Date getDateFromTimeStamp(String timeStamp) {
        Date date = formatDate(TIME_STAMP_FORMAT, timeStamp);
        return date;
    }

    /**
     * Returns the current time minus the parsed stamp, in milliseconds.
     */
    public static long getMillisDiffFromNow(String timeStamp) {

        long retVal;
        try {
            Date date = getDateFromTimeStamp(timeStamp);
            long dateTimeMillis = date.getTime();
            long currentTimeMillis = System.currentTimeMillis();

            retVal = currentTimeMillis - dateTimeMillis;

        } catch (Exception e) {
            retVal = System.currentTimeMillis();
        }
        return retVal;
    }

    /**
     * Returns null for an empty format or date, and also when parsing fails, after logging the
     * error.
     */
    public static Date formatDate(String format, String date) {
        if (!TextUtils.isEmpty(format) && !TextUtils.isEmpty(date)) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            try {
                return sdf.parse(date);
            } catch (ParseException e) {
                AMLog.e(e);
            }
        }
        return null;

    }
}

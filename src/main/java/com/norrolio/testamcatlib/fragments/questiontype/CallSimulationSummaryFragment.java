/*
 * Drives a call-documentation step: it builds one labelled spinner per summary item of the
 * question, plus a text area where the candidate types a call summary. A text watcher records when
 * typing started and ended and adds up long pauses as idle time. On submit, every spinner must
 * hold a real option and the text must not be empty; then the selections, text and timings go to
 * the host activity in an intent through the attached callback. Arguments must be read in onCreate
 * before assembleViewFromParts runs, and the host must implement the callback or attaching fails.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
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
import java.util.LinkedHashMap;

public class CallSimulationSummaryFragment extends BaseAmcatQuestionFragment {


    /**
     * Set in onAttach and cleared in onDetach; the submit click hands its result intent to it.
     */
    private FragmentSingleButtonInteractionCallback interactionListener;

    private MultiChatSimulationQuestion question;

    private LinearLayout itemsLayout;

    /**
     * Reassigned for each summary item, so after building it refers to the list of the last row:
     * the placeholder prompt followed by that item's options.
     */
    private ArrayList<String> itemList;

    private ArrayList<String> valueList;

    private AnswerSubmitButtonView submitButtonView;

    /**
     * Maps each chosen option text to its spinner position, keeping row order; it is refilled on
     * each submit click and sent as an intent extra.
     */
    private LinkedHashMap<String, Integer> chatDoc = new LinkedHashMap<>();

    private TabLayout tabLayout;

    private boolean manually2 = true;

    private  boolean manually1 = true;

    /**
     * Assigned in makeQuestionView; both the submit check and the typing timings depend on its
     * contents.
     */
    EditText editText;

    /**
     * Timestamps in TIME_STAMP_FORMAT; both stay null until the first text change.
     */
    private String typeStartTime, typeEndTime;

    /**
     * Sum in milliseconds of the pauses longer than five seconds between text changes.
     */
    private int typeIdleTime = 0;

    /**
     * True until the first text change, which fixes typeStartTime once; it is never reset.
     */
    private boolean firstLetter = true;

    /**
     * Second precision only, so durations derived from these strings lose any fraction of a
     * second.
     */
    private static final String TIME_STAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private AlertDialog alertDialog;

    public static CallSimulationSummaryFragment newInstance(Bundle args) {
        CallSimulationSummaryFragment fragment = new CallSimulationSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public CallSimulationSummaryFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // assembleViewFromParts reads question without a null check, so the arguments must
            // carry this parcelable.
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            isBilingualModule = getArguments().getBoolean("EXTRA_IS_BILINGUAL_MODULE");
            isMultiLingual = getArguments().getBoolean("EXTRA_IS_MULTILINGUAL_MODULE");
        }

    }

    /**
     * Inflate the view from the parts of the question after the question has been loaded
     */
    @Override
    public void assembleViewFromParts() {

        setDataToInfoView(question.getDirections());

        setQuestionNumberViewText("", false);

        // makeQuestionView assigns submitButtonView, so it must run before that field is used
        // below.
        View questionSlide5 = makeQuestionView(question.getMultiChatSummaryItems());
        getFlQuestionContainer().addView(questionSlide5);

        setQuestionView(questionSlide5);


        submitButtonView.setVisibility(View.VISIBLE);


    }


    private View makeQuestionView(ArrayList<CallSummaryItem> summaryItems) {
        View view = View.inflate(getActivity(), R.layout.view_question_type_92, null);
        itemsLayout = (LinearLayout) view.findViewById(R.id.items_container);
        CustomTextView header = (CustomTextView) view.findViewById(R.id.text_call_summary_tab_name);
        submitButtonView = (AnswerSubmitButtonView) view.findViewById(R.id.submitViewCall);
        submitButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no summary rows, a click does nothing at all.
                if (itemsLayout.getChildCount() > 0) {

                    // Stays false when the loop breaks at an unselected row; it is set true only
                    // after a row with a real choice.
                    boolean allSelected = false;
                    chatDoc.clear();

                    for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                        CallSimulationView child = (CallSimulationView) itemsLayout.getChildAt(i);
                        Spinner spinner = child.getSpinner();
                        CustomTextView textView = child.getCustomTextView();
                        // Position 0 is the placeholder prompt, and -1 means no selection, so both
                        // count as unanswered; the message names the row's label.
                        if (spinner.getSelectedItemPosition() <= 0) {
                            Toast.makeText(getActivity(), String.format(CommonUtils.findString("msg_please_select", R.string.msg_please_select), textView.getText()), Toast.LENGTH_LONG)
                                    .show();
                            allSelected = false;
                            break;
                        }
                        // Entries are keyed by the chosen option text, so two items with the same
                        // chosen text keep one entry, holding the later position. The map is
                        // cleared on each click, so entries from an earlier attempt do not remain.
                        chatDoc.put(String.valueOf(spinner.getSelectedItem()), spinner.getSelectedItemPosition());
                        allSelected = true;
                    }
                    // Checked even after a missing selection, so both messages can be queued; only
                    // an exactly empty text is rejected, so spaces alone pass.
                    if (editText.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), CommonUtils.findString("please_write_call_summary_too", R.string.please_write_call_summary_too), Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    if (allSelected) {
                        Intent intent = new Intent();
                        intent.setAction("ACTION_CALL_SIMULATION_SUMMARY_COMPLETE");
                        intent.putExtra("EXTRA_SELECTED_ANSWER", "1");
                        intent.putExtra("EXTRA_CHAT_DOC", chatDoc);
                        intent.putExtra("EXTRA_CHAT_PASSAGE", editText.getText().toString());
                        intent.putExtra("EXTRA_START_TIME", typeStartTime);
                        intent.putExtra("EXTRA_END_TIME", typeEndTime);
                        intent.putExtra("EXTRA_TIME_IDLE", typeIdleTime);
                        // Typing time is the end minus the start, parsed back from
                        // second-precision strings; for example, a start of 10:00:00 and an end of
                        // 10:00:07 gives 7000.
                        intent.putExtra("EXTRA_TIME_TYPING", getDateFromTimeStamp(typeEndTime).getTime() - getDateFromTimeStamp(typeStartTime).getTime());

                        interactionListener.onActionPerformed(intent);
                        // After the result is handed over, the question and info views are emptied
                        // so this step no longer shows.
                        getFlQuestionContainer().removeAllViews();
                        getInfoView().removeAllViews();
                    }
                }
            }
        });
        submitButtonView.setText(CommonUtils.findString("proceed", R.string.proceed));
        submitButtonView.setButtonState(1);
        header.setText(CommonUtils.findString("call_documentation", R.string.call_documentation));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each row's list is the prompt followed by its options, so option k sits at spinner
        // position k+1: with options A and B, choosing B gives position 2 and the entry B to 2.
        for (int i = 0; i < summaryItems.size(); i++) {
            itemList = new ArrayList<>(Collections.singletonList(CommonUtils.findString("option_label_chat_type_92", R.string.option_label_chat_type_92)));
            valueList = new ArrayList<>(Collections.singletonList("-1"));
            CallSummaryItem item = summaryItems.get(i);
            CallSimulationView layout = new CallSimulationView(getActivity());
            layout.setLayoutParams(params);
            CustomTextView textView = layout.getCustomTextView();
            Spinner spinner = layout.getSpinner();
            textView.setText(item.getName());


            itemList.addAll(item.getOptions());
            CallSummaryItemSpinnerAdapter spinnerAdapter = new CallSummaryItemSpinnerAdapter(getActivity(), itemList);
            // The listener only logs; selections are read from the spinners at submit time.
            spinner.setOnItemSelectedListener(spinnerSelector);
            spinner.setAdapter(spinnerAdapter);

            itemsLayout.addView(layout);
        }


        CustomTextView txtViewToType = (CustomTextView) view.findViewById(R.id.text_to_write);
        InfoView infoView = (InfoView) view.findViewById(R.id.infoView);
        infoView.configureTextPadding(0, 0, 0, 0);
        editText = (EditText) view.findViewById(R.id.quoteTextArea);
        editText.setHint(CommonUtils.findString("start_typing_here", R.string.start_typing_here));
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Let the focused text area scroll itself instead of its parent
                if (editText.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // A generic scroll action hands interception back to the parent and consumes
                    // the event.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                // Returning false lets the text area still handle the touch itself, for cursor
                // placement and its own scrolling.
                return false;
            }
        });
        // Every edit, deletions included, updates the typing timestamps and idle total.
        editText.addTextChangedListener(watch);
        txtViewToType.setText(question.getTextToType());
        infoView.setInfoText(question.getTextToTypeDirection());

        return view;
    }

    private AdapterView.OnItemSelectedListener spinnerSelector = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            AMLog.d("here");

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    TextWatcher watch = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Calendar calendar = Calendar.getInstance();
            // Formatting to the second here is what drops sub-second precision from all stored
            // times.
            String typeSummaryDate = new SimpleDateFormat(TIME_STAMP_FORMAT).format(calendar.getTime());

            // Pauses longer than five seconds between keystrokes count as idle time
            long idleTime = getMillisDiffFromNow(typeEndTime);
            // The stored end time is cut to the second, so the gap can read up to nearly a second
            // long: a last edit at 10:00:03.9 followed by one at 10:00:09.2 gives about 6200,
            // above 5000, so it is added. On the first letter the end time is still null and the
            // gap is ignored.
            if (idleTime > 5 * DateUtils.SECOND_IN_MILLIS && !firstLetter) {
                typeIdleTime += idleTime;
            }
            if (firstLetter) {
                typeStartTime = typeSummaryDate;
                firstLetter = false;
            }
            // Updated on every change, so it holds the time of the last edit.
            typeEndTime = typeSummaryDate;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onNextClickListener() {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    private void handleOnAttach(Context context) {
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            // Fails fast when the host cannot receive the result.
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
        // Drops the host reference so it is not held after detaching.
        interactionListener = null;
    }


    /**
     * Returns now minus the parsed time; if parsing yields null, the call on the null date throws,
     * and the catch returns the current epoch milliseconds instead, a very large gap.
     */
    public static long getMillisDiffFromNow(String stringTime) {
        try {
            Date date = getDateFromTimeStamp(stringTime);
            long parsedTime = date.getTime();
            return System.currentTimeMillis() - parsedTime;

        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    /**
     * Parses with the same pattern used to write the typing timestamps.
     */
    public static Date getDateFromTimeStamp(String stringTime) {
        return formatDate(TIME_STAMP_FORMAT, stringTime);
    }

    /**
     * Returns null when the pattern or the text is empty or when parsing fails, in which case the
     * error is logged; parsing uses the default time zone.
     */
    public static Date formatDate(String format, String dateRaw) {
        if (!TextUtils.isEmpty(format) && !TextUtils.isEmpty(dateRaw)) {

            SimpleDateFormat formatrdp = new SimpleDateFormat(format);

            Date dateExp = null;
            try {
                dateExp = formatrdp.parse(dateRaw);
                return dateExp;
            } catch (ParseException e) {
                AMLog.e(e);
            }
        }
        return null;
    }

}

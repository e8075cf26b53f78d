/*
 * Shows a call-summary question as one labelled spinner row per field parsed from the question's
 * tag data, optionally with text answer options, and hands the completed answer to the host as an
 * Intent. When the question has no options A to E, the proceed button submits with "1"; otherwise
 * picking an answer option submits with that option's value. Either path first checks every
 * spinner and records each choice in chatDoc. buildAnswerStructure then turns chatDoc into a JSON
 * string and shows a dialog that cannot be dismissed by back press or outside touch. Its OK button
 * passes the Intent to the attached FragmentSingleButtonInteractionCallback.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.adapter.CallSummaryItemSpinnerAdapter;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.contentdemo.QuestionDemoActivity;
import com.norrolio.testamcatlib.model.CallSummaryItem;
import com.norrolio.testamcatlib.model.ChatSimulationQuestion;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.CallSimulationView;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallSimuMCQType92Fragment extends BaseAmcatQuestionFragment {
    private ChatSimulationQuestion question;
    private AnswerSubmitButtonView submitButtonView;
    private LinearLayout itemsLayout;
    /**
     * Holds the chosen spinner answers keyed by the row's index in itemsLayout (0, 1, 2, ...), so
     * makeFinalAnswerString can read them back in row order; 3 is only the initial capacity.
     */
    private SparseArray<JSONObject> chatDoc = new SparseArray<>(3);
    /**
     * Kept as a field so the dialog's own OK handler can dismiss it.
     */
    private AlertDialog alertDialog;
    /**
     * Reassigned for each spinner row while building the view, so after assembly they hold the
     * last row's lists.
     */
    private ArrayList<String> itemList,valueList;
    /**
     * Set in handleOnAttach and cleared in onDetach.
     */
    private FragmentSingleButtonInteractionCallback interactionListener;

    public CallSimuMCQType92Fragment() {
        // Required empty public constructor
    }

    /**
     * The bundle is read in onCreate under the keys EXTRA_QUESTION_MODEL,
     * EXTRA_IS_BILINGUAL_MODULE and EXTRA_IS_MULTILINGUAL_MODULE.
     */
    public static CallSimuMCQType92Fragment newInstance(Bundle bundle) {
        CallSimuMCQType92Fragment fragment = new CallSimuMCQType92Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onNextClickListener() {
    }

    /**
     * Shared by every spinner row; the answers themselves are read from the spinners at submit
     * time, not from these callbacks.
     */
    private AdapterView.OnItemSelectedListener spinnerSelector = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            AMLog.d("here");
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            AMLog.d("here");
            // Removes whatever answer is stored under row index 0.
            chatDoc.delete(0);
        }
    };

    private void handleItemSelection(int position, ArrayList<String> itemList, ArrayList<String> valueList, int itemId) {
        if(position > 0) {
            JSONObject selectedAnswer = makeSpinnerItemAnswerKeyValue(itemList.get(position), valueList.get(position));
            AMLog.d("answer : " + selectedAnswer);
        }
    }

    /**
     * Builds {"text": text, "value": value}. If a put fails, the exception is only printed and the
     * possibly incomplete object is still returned.
     */
    private JSONObject makeSpinnerItemAnswerKeyValue(String text, String value) {
        JSONObject textValue = new JSONObject();
        try {
            textValue.put("text", text);
            textValue.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return textValue;
    }

    /**
     * Reads chatDoc by position 0 to size-1, so it relies on keys being contiguous from 0. For two
     * rows answered with their second options it yields
     * {"optionSelected":"1","chatDoc":{"0":{"text":"...","value":"2"},"1":{"text":"...","value":"2"}}}.
     */
    private String makeFinalAnswerString(String optionSelected, SparseArray<JSONObject> chatDoc) throws JSONException {
        JSONObject finalAnswer = new JSONObject();
        JSONObject docObject = new JSONObject();
        finalAnswer.put("optionSelected",optionSelected);
        for(int i=0 ; i < chatDoc.size() ; i++) {
            docObject.put(String.valueOf(i), chatDoc.get(i));
        }
        AMLog.d("answer chatDoc String : "+docObject);
        finalAnswer.put("chatDoc",docObject);
        return finalAnswer.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            isBilingualModule = getArguments().getBoolean("EXTRA_IS_BILINGUAL_MODULE");
            isMultiLingual = getArguments().getBoolean("EXTRA_IS_MULTILINGUAL_MODULE");
        }
    }


    /**
     * Must run after onCreate has loaded question. makeQuestionView is called before the options
     * block because it is what assigns submitButtonView and itemsLayout.
     */
    @Override
    public void assembleViewFromParts() {
        //title
        setDataToInfoView(question.getDirections());

        //question no
        setQuestionNumberViewText("",false);

        //question
        View views = makeQuestionView(question.getQuestionStatement());
        getFlQuestionContainer().addView(views);
        setQuestionView(views);

        //options
        if ( question.getOptionA() == null && question.getOptionB() == null
                && question.getOptionC() == null && question.getOptionD() == null
                && question.getOptionE() == null) {
            submitButtonView.setVisibility(View.VISIBLE);
        } else {
            submitButtonView.setVisibility(View.GONE);
            setTextOptions();
        }

        //Passage
        if(question.getPassage() != null) {
            getTogglePassageLabelButton().setOffImageDrawable(CommonUtils.getDrawable(getHolderActivity().getApplicationContext(),
                    R.drawable.ic_passage_strip_side_with_text_passage));
            getTogglePassageLabelButton().setOnImageDrawable(CommonUtils.getDrawable(getHolderActivity().getApplicationContext(),
                    R.drawable.ic_passage_strip_side_with_text_passage));
            getTogglePassageLabelButton().setImageDrawable(CommonUtils.getDrawable(getHolderActivity().getApplicationContext(),
                    R.drawable.ic_passage_strip_side_with_text_passage));
            setTogglePassageVisibility(View.VISIBLE);
            // Tapping the passage strip moves the host's ViewPager to page 0.
            getTogglePassageLabelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ViewPager viewPager;
                        // A host that is neither QuestionFlowActivity nor QuestionActivity makes
                        // the cast throw ClassCastException, which is handled below by treating it
                        // as QuestionDemoActivity.
                        if (getActivity() instanceof QuestionFlowActivity) {
                            viewPager = ((QuestionFlowActivity) getActivity()).getViewPager();
                        } else {
                            viewPager = ((QuestionActivity) getActivity()).getViewPager();
                        }
                        if(viewPager != null) {
                            viewPager.setCurrentItem(0);
                        }
                    }catch (ClassCastException ex) {
                        ViewPager viewPager = ((QuestionDemoActivity) getActivity()).getViewPager();
                        if(viewPager != null) {
                            viewPager.setCurrentItem(0);
                        }
                    }
                }
            });
        }
    }

    private View makeQuestionView(ArrayList<TagData> questionTagDataList) {
        View item = View.inflate(getActivity(), R.layout.view_question_type_92, null);
        itemsLayout = (LinearLayout) item.findViewById(R.id.items_container);
        CustomTextView title = (CustomTextView) item.findViewById(R.id.text_call_summary_tab_name);
        submitButtonView = (AnswerSubmitButtonView) item.findViewById(R.id.submitViewCall);
        submitButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no spinner rows, a tap does nothing.
                if (itemsLayout.getChildCount() > 0) {
                    boolean allSelected = false;
                    // Stops at the first spinner still on the placeholder and shows a toast naming
                    // that row's label. Entries already stored for earlier rows stay in chatDoc
                    // and are overwritten on the next attempt. allSelected ends true only if every
                    // row passed.
                    for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                        CallSimulationView cView = (CallSimulationView) itemsLayout.getChildAt(i);
                        Spinner cViewSpinner = cView.getSpinner();
                        CustomTextView cViewLabel = cView.getCustomTextView();
                        if (cViewSpinner.getSelectedItemPosition() > 0) {
                            String selectedItemText = String.valueOf(cViewSpinner.getSelectedItem());
                            // The stored value is the spinner position, so the first real option
                            // is "1"; valueList is not consulted here.
                            String selectedItemValue = String.valueOf(cViewSpinner.getSelectedItemPosition());
                            JSONObject selectedAnswer = makeSpinnerItemAnswerKeyValue(selectedItemText, selectedItemValue);
                            chatDoc.put(i, selectedAnswer);
                            allSelected = true;
                        } else {
                            allSelected = false;
                            Toast.makeText(getActivity(), String.format(CommonUtils.findString("msg_please_select", R.string.msg_please_select), cViewLabel.getText()), Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                    if(allSelected) {
                        // "1" is sent as optionSelected when submission comes from the proceed
                        // button rather than an answer option.
                        buildAnswerStructure("1");
                    }
                }
            }
        });
        submitButtonView.setText(CommonUtils.findString("proceed", R.string.proceed));
        // Each tag's data holds a callSummary object whose "field" entry is itself a JSON string
        // holding an array. Each element of that array is a string that is parsed again into a
        // CallSummaryItem, and null results are skipped.
        submitButtonView.setButtonState(1);
        ArrayList<CallSummaryItem> list = new ArrayList<>();
        for (TagData questionTagData : questionTagDataList) {
            try {
                CustomJsonObject tagDataJSON = new CustomJsonObject(questionTagData.getData());
                CustomJsonObject callSummaryJson = tagDataJSON.getJSONObject("callSummary");
                String fieldArrayJson = callSummaryJson.getString("field");
                JSONArray fieldArray = new JSONArray(fieldArrayJson);
                for (int i = 0; i < fieldArray.length(); i++) {
                    fieldArrayJson = fieldArray.getString(i);
                    tagDataJSON = new CustomJsonObject(fieldArrayJson);
                    CallSummaryItem cItem = CallSummaryItem.parse(tagDataJSON);
                    if (cItem != null) {
                        list.add(cItem);
                    }
                }

                // With several tags, the title ends up as the last successfully parsed tabName.
                title.setText(callSummaryJson.getString("tabName"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i=0;i<list.size();i++) {
            // Position 0 of every spinner is this placeholder label, paired with the value "-1".
            // The submit checks treat position 0 as "not chosen".
            itemList = new ArrayList<>(Collections.singletonList(CommonUtils.findString("option_label_chat_type_92", R.string.option_label_chat_type_92)));
            valueList = new ArrayList<>(Collections.singletonList("-1"));

            CallSummaryItem item1 = list.get(i);
            // One CallSimulationView per parsed item, added in list order, so a row's child index
            // equals its key in chatDoc.
            CallSimulationView cView = new CallSimulationView(getActivity());
            cView.setLayoutParams(params);
            CustomTextView cViewTextView = cView.getCustomTextView();
            Spinner cViewSpinner = cView.getSpinner();
            cViewTextView.setText(item1.getName());
            itemList.addAll(item1.getOptions());
            valueList.addAll(item1.getOptions());
            CallSummaryItemSpinnerAdapter spinnerItemAdapter = new CallSummaryItemSpinnerAdapter(getActivity(), itemList);
            cViewSpinner.setOnItemSelectedListener(spinnerSelector);
            cViewSpinner.setAdapter(spinnerItemAdapter);
            itemsLayout.addView(cView);
        }
        return item;
    }

    private void setTextOptions() {

        // Runs the same all-spinners check as the proceed button, but submits the selected
        // option's userAnswer as optionSelected.
        AnswerGroup answerGroup = getTextOnlyOptionViews(question,new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String userAnswer, String value) {
                AMLog.d("answer received: " + userAnswer);
                if (itemsLayout.getChildCount() > 0) {
                    boolean allSelected = false;
                    for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                        CallSimulationView cView = (CallSimulationView) itemsLayout.getChildAt(i);
                        Spinner cViewSpinner = cView.getSpinner();
                        CustomTextView cViewLabel = cView.getCustomTextView();
                        if (cViewSpinner.getSelectedItemPosition() > 0) {
                            String selectedItemText = String.valueOf(cViewSpinner.getSelectedItem());
                            String selectedItemValue = String.valueOf(cViewSpinner.getSelectedItemPosition());
                            JSONObject selectedAnswer = makeSpinnerItemAnswerKeyValue(selectedItemText, selectedItemValue);
                            chatDoc.put(i, selectedAnswer);
                            allSelected = true;
                        } else {
                            allSelected = false;
                            Toast.makeText(getActivity(), String.format(CommonUtils.findString("msg_please_select", R.string.msg_please_select), cViewLabel.getText()), Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                    if(allSelected) {
                        buildAnswerStructure(userAnswer);
                    }
                }
            }

            @Override
            public void onNoneSelected() {
                AMLog.d("answer none selected");
            }
        });

        getFlAnswerContainer().addView(answerGroup);
    }

    /**
     * Builds the ACTION_SIMPLE_MCQ_QUESTION_TYPE_92_COMPLETE Intent with the JSON answer under
     * EXTRA_SELECTED_ANSWER. The Intent is delivered only when the user presses OK in the dialog.
     * On a JSONException the error is logged and no dialog appears.
     */
    private void buildAnswerStructure(String userAnswer) {
        final Intent answerIntent = new Intent("ACTION_SIMPLE_MCQ_QUESTION_TYPE_92_COMPLETE");
        try {
            String finalAnswer = makeFinalAnswerString(userAnswer, this.chatDoc);
            AMLog.d("intent answer String : " + finalAnswer);
            answerIntent.putExtra("EXTRA_SELECTED_ANSWER", finalAnswer);
            // The message is formatted with the question's chat reference id.
            DialogMetaData dialogMetaData = new DialogMetaData(
                    String.format(CommonUtils.findString("msg_chat_close", R.string.msg_chat_close), question.getChatReferenceId()),
                    "",
                    CommonUtils.findString("ok", R.string.ok),
                    false, false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    interactionListener.onActionPerformed(answerIntent);
                }
            });
            dialogMetaData.setCancelableOutsideTouch(false);
            dialogMetaData.setCancelableBackPress(false);
            alertDialog = TestUtil.showAppAlertDialog(getActivity(), dialogMetaData);
        } catch (JSONException e) {
            e.printStackTrace();
            AMLog.e(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    /**
     * Both onAttach overloads route here, so whichever one the framework calls, the host is
     * checked. A host that does not implement FragmentSingleButtonInteractionCallback causes a
     * RuntimeException.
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
        interactionListener = null;
    }
}

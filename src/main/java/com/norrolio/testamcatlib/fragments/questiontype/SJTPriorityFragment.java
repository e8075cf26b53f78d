/*
 * Shows a priority-ordering situational-judgement question as a RecyclerView of statements with an
 * ItemTouchHelper attached, then submits the statements' priorities as an array. onCreate reads
 * the question and flags from the arguments and opens the DeviceOrientation preferences.
 * assembleViewFromParts adds the question, the submit button and the list. On each resume, as long
 * as the stored FIRST_TIME flag is still true, an instruction dialog pauses the timer. Its OK
 * button stores false and resumes the timer. On submit, the priorities are read from the
 * question's statement objects and static tracking lists on SJTPriorityAdapter are reset before
 * the host is notified.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.SJTPriorityAdapter;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.SimpleItemTouchHelperCallback;
import com.norrolio.testamcatlib.model.SJTPriorityQuestion;
import com.norrolio.testamcatlib.model.SJTPriorityStatements;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.QuestionView;
import com.norrolio.testamcatlib.views.TimeProgressView;

import java.util.ArrayList;
import java.util.Arrays;

public class SJTPriorityFragment extends BaseAmcatQuestionFragment implements
        AnswerSubmitButtonView.NextClickListener {

    private SJTPriorityQuestion question;
    private FragmentSingleButtonInteractionCallback interactionListener;
    private QuestionView testQuestionView;
    private TimeProgressView timeProgressView;
    private int totalQuestionCount;
    private RecyclerView mRecyclerView;
    private ItemTouchHelper mItemTouchHelper;
    private RecyclerView.LayoutManager mLayoutManager;
    private AlertDialog alertDialog;
    private AnswerSubmitButtonView submitButtonView;
    private boolean shouldShowTutorial;
    private SJTPriorityAdapter sjtPriorityAdapter;
    /**
     * Holds FIRST_TIME, which is persisted, so the instruction dialog stops appearing for later
     * instances once it is confirmed.
     */
    SharedPreferences sharedPref;
    public SJTPriorityFragment() {
        // Required empty public constructor
    }

    public static SJTPriorityFragment newInstance(Bundle extras) {
        SJTPriorityFragment fragment = new SJTPriorityFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            totalQuestionCount = getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
            isBilingualModule = getArguments().getBoolean("EXTRA_IS_BILINGUAL_MODULE");
            isMultiLingual = getArguments().getBoolean("EXTRA_IS_MULTILINGUAL_MODULE");
            shouldShowTutorial = getArguments().getBoolean("EXTRA_SHOULD_DISPLAY_TUTORIAL", false);
            // The fragment is attached by onCreate, so getActivity() returns the host here.
            sharedPref=getActivity().getSharedPreferences("DeviceOrientation",Context.MODE_PRIVATE);

        }
    }

    /**
     * Enabled from the start, because any order counts as an answer.
     */
    private void bindSubmitView() {
        submitButtonView = createAddSubmitDemoButtonView();
        //always enabled no condition required
        submitButtonView.setButtonState(1);
    }

    /**
     * Inflates the options layout and fills its list from the question's statements. Fixed size
     * suits a list whose count does not change. With nested scrolling off, the list moves with the
     * outer scroll view. The touch helper's callback wraps the same adapter.
     */
    private void bindAnswerView() {
        View answerView =View.inflate(getActivity(), R.layout.sjt_priority_options_view, null);
        mRecyclerView = (RecyclerView) answerView.findViewById(R.id.recycler_answers);
        mLayoutManager = new LinearLayoutManager(getActivity());


        // specify an adapter
        sjtPriorityAdapter = new SJTPriorityAdapter(getActivity(), question.getStatements());
        mRecyclerView.setAdapter(sjtPriorityAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(sjtPriorityAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        getFlAnswerContainer().addView(answerView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up here so onResume can pause and resume the toolbar timer; onViewCreated runs
        // before onResume.
        timeProgressView = (TimeProgressView) getActivity().findViewById(R.id.timerview_toolbar);
    }

    @Override
    public void assembleViewFromParts() {
        setDataToInfoView(question.getDirections());
        setQuestionNumberViewText(question.getQuestionNumber(), totalQuestionCount);

        testQuestionView = getQuestionView(question);

        getFlQuestionContainer().addView(testQuestionView);
        setQuestionView(testQuestionView);

        bindSubmitView();
        bindAnswerView();

        displayTutorial(shouldShowTutorial);

    }

    /**
     * Reads one priority per statement in list order. For example, statements with priorities 2, 1
     * and 3 give {2, 1, 3}. toArray yields an Object[], which is put as a Serializable extra.
     */
    private Intent prepareAnswerIntent() {
        Intent intent = new Intent();
        intent.setAction("ACTION_SIMPLE_MCQ_QUESTION_COMPLETE");
        ArrayList<Integer> ansList = new ArrayList<>();
        ArrayList<SJTPriorityStatements> list = question.getStatements();
        for (SJTPriorityStatements option : list) {
            ansList.add(option.getPriority());
        }
        intent.putExtra("EXTRA_SELECTED_ANSWER_MAP", ansList.toArray());
        return intent;
    }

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
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Defaults to true, so the dialog appears until OK has been pressed once.
        if(sharedPref.getBoolean("FIRST_TIME",true)) {
            timeProgressView.stopTimer();
            alertDialog=TestUtil.showAlertDialog(getActivity(),null
                    , CommonUtils.findString("msg_sjt_priority_description",R.string.msg_sjt_priority_description)
                    , CommonUtils.findString("ok",R.string.ok),false,false,false,new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("FIRST_TIME", false);
                            // commit writes synchronously, so the flag is stored before the timer
                            // continues.
                            editor.commit();
                            timeProgressView.continueAgain();
                        }
                    });
        }
    }

    public void displayTutorial(boolean show) {
    }

    @Override
    public void onNextClickListener() {

        // These lists are static, so they are reset to their starting values (order 1 to 6) before
        // this question's answer is sent.
        SJTPriorityAdapter.track_expanded.clear();
        SJTPriorityAdapter.track_order =new ArrayList<>(Arrays.asList(1,2,3,4,5,6));
        interactionListener.onActionPerformed(prepareAnswerIntent());
    }
}

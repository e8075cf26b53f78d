/*
 * Hosts a free-text answer question: the question view and an editor with a live word counter are
 * built into the base fragment's containers. The typed text leaves the fragment only as Intents
 * passed to the host's FragmentSingleButtonInteractionCallback. The submit button sends the raw
 * editor text, while a repeating auto-save task and every onPause send the trimmed text with the
 * question's sid. The scheduled future is created by whichever of onViewCreated, onStart or a
 * visible hint runs first, guarded by a null check. onStop cancels it and drops the executor, so
 * the next start schedules afresh. Question type 108 hides the counter and skips counting.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.WritexModel;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.AnswerImageProceedView;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.QuestionView;
import com.norrolio.testamcatlib.views.WritexEditorEditText;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class WritexFragment extends BaseAmcatQuestionFragment implements AnswerSubmitButtonView.NextClickListener {

    private AnswerSubmitButtonView submitBtn;
    private WritexModel writexModel;
    private TextView tvWordsLeft, tvTotalWords;
    private LinearLayout llWritex;
    private int totalQuestionCount;
    /**
     * Word limit minus the latest word count; reaches zero or below once the limit is met.
     */
    private int noOfWordsLeft;
    private WritexEditorEditText etWritexEditor;
    /**
     * Set by handleOnAttach and cleared in onDetach; every outgoing Intent, submit and auto-save
     * alike, goes through it.
     */
    private FragmentSingleButtonInteractionCallback interactionListener;
    /**
     * Bundle key under which getDataBundle stores the trimmed editor text for auto-save.
     */
    public static final String WRITEX_DATA_STRING = "WRITEX_DATA_STRING";


    /**
     * Each instance keeps its own pending auto-save future, so stopping one instance cancels only
     * its own auto-save.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private ScheduledFuture scheduledFuture;
    /**
     * Built once in onCreate and handed to CommonUtils.startScheduling each time scheduling
     * restarts; it only forwards to initAutoSave.
     */
    private Runnable autoSaveRunnable;

    public WritexFragment() {
    }

    /**
     * The bundle must carry the parcelable WritexModel under EXTRA_QUESTION_MODEL and the module's
     * question count under EXTRA_TOTAL_QUESTIONS_IN_MODULE, both read in onCreate.
     */
    public static WritexFragment newInstance(Bundle bundle) {
        WritexFragment fragment = new WritexFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the absence is only logged and writexModel stays null.
        if (getArguments() != null) {
            writexModel = (WritexModel) getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            totalQuestionCount = getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
            totalQuestionCount = getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
        } else {
            AMLog.e(new Exception("Bundle is null"));
        }
        autoSaveRunnable =  new Runnable() {
            @Override
            public void run() {
                initAutoSave();
            }
        };

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button must exist before writexEditor runs, because prefilling a saved answer calls
        // countNoOfWords or enableButton, which both touch submitBtn.
        btnSubmitView(view);
        writexEditor();
        // Scheduling is started here, in onStart or in setUserVisibleHint, whichever comes first;
        // onStop cancels it.
        if (scheduledFuture == null) {
            scheduledFuture = CommonUtils.startScheduling(scheduledExecutorService, autoSaveRunnable, scheduledFuture);
        }
    }

    /**
     * Called by the scheduled runnable and by onPause. It hops onto the UI thread so the editor is
     * read and the host callback runs there, whatever thread called it. The Intent carries action
     * ACTION_AUTO_SAVE, the getDataBundle extras and EXTRA_SID from the model.
     */
    public void initAutoSave() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Bundle bundle = getDataBundle();
                Intent intent = new Intent("ACTION_AUTO_SAVE");
                intent.putExtras(bundle);
                intent.putExtra("EXTRA_SID", writexModel.getSid());
                interactionListener.onActionPerformed(intent);
            }
        });
    }

    /**
     * Trims surrounding whitespace, so an answer of only spaces is saved as an empty string; the
     * submit path sends the untrimmed text instead.
     */
    private Bundle getDataBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(WRITEX_DATA_STRING, etWritexEditor.getText().toString().trim());


        return bundle;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (scheduledFuture == null) {
            scheduledFuture = CommonUtils.startScheduling(scheduledExecutorService, autoSaveRunnable, scheduledFuture);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves at once on every pause, apart from the schedule, so text typed since the last tick
        // is sent before the fragment leaves the foreground.
        initAutoSave();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a becoming-visible hint starts scheduling; a hidden hint leaves a running future
        // alone, and only onStop cancels it.
        if (isVisibleToUser) {
            if (scheduledFuture == null) {
                scheduledFuture = CommonUtils.startScheduling(scheduledExecutorService, autoSaveRunnable, scheduledFuture);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (scheduledFuture != null) {
            // cancel(true) interrupts a save in progress; clearing the field is what lets the null
            // checks in onStart, onViewCreated and setUserVisibleHint schedule again.
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);

    }

    /**
     * Both onAttach overloads route here, so the host must implement
     * FragmentSingleButtonInteractionCallback; any other context fails at once with a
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

    @Override
    public void assembleViewFromParts() {
        // The question view goes into the question container before the editor is inflated into
        // the answer container.
        bindQuestionView();
        bindAnswerView();
    }

    private void bindAnswerView() {
        View answerView = View.inflate(getActivity(), R.layout.layout_writex_edit_text, null);
        initializeWidgets(answerView);
        getNestedScrollView().setNestedScrollingEnabled(false);
        getFlAnswerContainer().addView(answerView);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)
                getFlAnswerContainer().getLayoutParams();
        // setMargins takes raw pixels, so the 26-pixel side margins change physical size across
        // screen densities.
        mlp.setMargins(26, 0, 26, 0);
        getFlAnswerContainer().setLayoutParams(mlp);
    }

    private void initializeWidgets(View answerView) {

        TextView tvWordsLeftLabel = (TextView) answerView.findViewById(R.id.tv_word_left);
        tvWordsLeftLabel.setText(CommonUtils.findString("words_left",R.string.words_left));

        TextView tvOutOf = (TextView) answerView.findViewById(R.id.tv_total_out_of);
        tvOutOf.setText(CommonUtils.findString("out_of",R.string.out_of));

        llWritex = (LinearLayout) answerView.findViewById(R.id.ll_writex);

        // Question type 108 has no word counter, so its counter row is taken out of the layout
        // with GONE.
        if(writexModel.getQuestionType() == 108){
            llWritex.setVisibility(View.GONE);
        }else {
            llWritex.setVisibility(View.VISIBLE);
        }

        tvTotalWords = (TextView) answerView.findViewById(R.id.tv_total_word);
        // Both counters start at the word limit; countNoOfWords lowers the words-left one as the
        // user types.
        tvTotalWords.setText(String.valueOf(writexModel.getWordLimit()));

        tvWordsLeft = (TextView) answerView.findViewById(R.id.tv_no_of_words_left);
        tvWordsLeft.setText(String.valueOf(writexModel.getWordLimit()));

        etWritexEditor = (WritexEditorEditText) answerView.findViewById(R.id.et_writex_editor);
        etWritexEditor.setHint(CommonUtils.findString("compose_response_here",R.string.compose_response_here));

    }

    private void writexEditor() {

        // The TextWatcher is added only after this setText, so the saved answer does not fire it;
        // the counter and button are therefore updated here by hand.
        if (writexModel.getAnswerResponse() != null && !writexModel.getAnswerResponse().isEmpty()) {
            etWritexEditor.setText(writexModel.getAnswerResponse());
            if(writexModel.getQuestionType() != 108){
                countNoOfWords(writexModel.getAnswerResponse());
            }else {
                enableButton();
            }
        }

        etWritexEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // While a finger is on the editor its parent may not intercept the gesture, so the
                // editor scrolls its own text; ACTION_UP hands interception back. Masking with
                // ACTION_MASK drops the pointer-index bits so multi-touch actions match too.
                // Returning false keeps the normal EditText touch handling.
                if (v.getId() == R.id.et_writex_editor){
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
        etWritexEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String triMText = s.toString().trim();
                if(writexModel.getQuestionType() != 108){
                    // The untrimmed text is passed; countNoOfWords trims and collapses whitespace
                    // itself.
                    countNoOfWords(s.toString());
                }else {
                    if(triMText.length()>=0){
                        enableButton();
                    }else {
                        disableButton();
                    }
                }
            }
        });
    }

    /**
     * Counts words as one more than the number of spaces, after trimming and collapsing every
     * whitespace run, newlines included, to a single space. For a limit of 50, the text ' hello
     * big world ' becomes 'hello big world': two spaces, count 3, so 47 words left. Empty text
     * resets the label to the full limit.
     */
    private void countNoOfWords(String editorText) {
        int writtenWords = writexModel.getWordLimit();
        String str = editorText.trim();
        str = str.replaceAll("\\s+", " ");
        String toCount = str.replaceAll("\n","");
        int count = 1;
        if (!toCount.isEmpty()) {
            for (int i = 0; i < toCount.length(); i++) {
                if (toCount.charAt(i) == ' ') {
                    count++;
                }
            }
            noOfWordsLeft = writtenWords - count;
            // Blocks further input once the word limit is reached
            if(noOfWordsLeft<= 0){
                etWritexEditor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(writtenWords)});

            }else  if (noOfWordsLeft > 0) {
                // An empty filter array removes the cap again once the count drops back below the
                // limit.
                etWritexEditor.setFilters(new InputFilter[] {});
            }
            // Above the limit the label is not updated and keeps its last value: with a limit of
            // 3, 'a b c' shows 0, and adding ' d' (count 4) leaves 0 shown.
            if (count <= writexModel.getWordLimit()) {
                tvWordsLeft.setText(String.valueOf(noOfWordsLeft));
            }
        } else {
            tvWordsLeft.setText(String.valueOf(writexModel.getWordLimit()));
        }

        if(count>=0){
            enableButton();
        }else {
            disableButton();
        }
    }

    private void disableButton() {
        submitBtn.setEnabled(false);
        submitBtn.setBackgroundColor(getResources().getColor(R.color.new_theme_light_gray_color));

    }

    /**
     * Colour and enabled state change together, so the button's look follows whether it can be
     * pressed.
     */
    private void enableButton() {
        submitBtn.setEnabled(true);
        submitBtn.setBackgroundColor(getResources().getColor(R.color.resume_button_bg));
    }

    @Override
    public void onNextClickListener() {


    }

    private void bindQuestionView() {
        setDataToInfoView(writexModel.getDirections());
        setQuestionNumberViewText(writexModel.getQuestionNumber(), totalQuestionCount);
        QuestionView questionView = getQuestionView(writexModel, new AnswerImageProceedView.ZoomListener() {
            @Override
            public void onZoomClickedListener(String filePath) {
            }
        });
        setQuestionView(questionView);
        getFlQuestionContainer().addView(questionView);
    }

    private void btnSubmitView(View view) {

        // The base fragment's bottom submit container is hidden below; this button starts enabled
        // before any text is typed.
        submitBtn = createAddSubmitDemoButtonView();
        submitBtn.setText(CommonUtils.findString("submit_answer",R.string.submit_answer));
        submitBtn.setTextColor(getResources().getColor(R.color.white_full));
        enableButton();
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the editor text untrimmed under EXTRA_WRITTEN_ANSWER, unlike the trimmed
                // auto-save copy.
                interactionListener.onActionPerformed(prepareAnswerIntent(etWritexEditor.getText().toString()));
            }
        });
        FrameLayout flBottomButton = (FrameLayout) view.findViewById(R.id.fl_container_base_amcat_submit_button);
        flBottomButton.setVisibility(View.GONE);
    }

    private Intent prepareAnswerIntent(String submittedAnswer) {
        Intent intent = new Intent();
        // This action string, set against ACTION_AUTO_SAVE, is what separates a submission Intent
        // from an auto-save one.
        intent.setAction("ACTION_WRITEX_QUESTIOIN");
        intent.putExtra("EXTRA_WRITTEN_ANSWER", submittedAnswer);
        return intent;
    }
}

package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Typing test question (type 105): the candidate types the text shown in the question into the
 * editor. The text is auto-saved every 30 seconds (ACTION_AUTO_SAVE) and submitted with the button
 * (ACTION_WRITEX_QUESTIOIN), like WritexFragment. While the soft keyboard is up the question
 * number bar is hidden and the editor is kept in view (onShowKeyboard / onHideKeyboard, called by
 * QuestionActivity).
 */
public class TypingFragment extends BaseAmcatQuestionFragment {

    private WritexModel typingModel;
    private int totalQuestionCount;
    private AnswerSubmitButtonView submitBtn;
    private WritexEditorEditText etTypingEditor;
    private TextView tvWordsLeft;
    private View answerView;
    private FragmentSingleButtonInteractionCallback interactionListener;
    private ScheduledExecutorService scheduledExecutorService;
    private Runnable autoSaveRunnable;

    public TypingFragment() {
    }

    public static Fragment newInstance(Bundle bundle) {
        TypingFragment fragment = new TypingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            typingModel = (WritexModel) getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            totalQuestionCount = getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
        } else {
            AMLog.e(new Exception("Bundle is null"));
        }
        autoSaveRunnable = new Runnable() {
            @Override
            public void run() {
                initAutoSave();
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handleOnAttach(activity);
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
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnSubmitView(view);
        bindEditor();
    }

    @Override
    public void onStart() {
        super.onStart();
        startAutoSave();
    }

    @Override
    public void onPause() {
        super.onPause();
        initAutoSave();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
    }

    private void startAutoSave() {
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(autoSaveRunnable, 30, 30, TimeUnit.SECONDS);
        }
    }

    /**
     * Sends the current text to the host as ACTION_AUTO_SAVE (WRITEX_DATA_STRING), on the UI
     * thread.
     */
    public void initAutoSave() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interactionListener == null || etTypingEditor == null) {
                    return;
                }
                Intent intent = new Intent("ACTION_AUTO_SAVE");
                intent.putExtra(WritexFragment.WRITEX_DATA_STRING, etTypingEditor.getText().toString().trim());
                interactionListener.onActionPerformed(intent);
            }
        });
    }

    @Override
    public void assembleViewFromParts() {
        setDataToInfoView(typingModel.getDirections() != null ? typingModel.getDirections() : "");
        setQuestionNumberViewText(typingModel.getQuestionNumber(), totalQuestionCount);
        QuestionView questionView = getQuestionView(typingModel, new AnswerImageProceedView.ZoomListener() {
            @Override
            public void onZoomClickedListener(String filePath) {
            }
        });
        setQuestionView(questionView);
        getFlQuestionContainer().addView(questionView);

        answerView = View.inflate(getActivity(), R.layout.layout_writex_edit_text, null);
        TextView tvWordsLeftLabel = (TextView) answerView.findViewById(R.id.tv_word_left);
        tvWordsLeftLabel.setText(CommonUtils.findString("words_left", R.string.words_left));
        TextView tvOutOf = (TextView) answerView.findViewById(R.id.tv_total_out_of);
        tvOutOf.setText(CommonUtils.findString("out_of", R.string.out_of));
        TextView tvTotalWords = (TextView) answerView.findViewById(R.id.tv_total_word);
        tvTotalWords.setText(String.valueOf(typingModel.getWordLimit()));
        tvWordsLeft = (TextView) answerView.findViewById(R.id.tv_no_of_words_left);
        tvWordsLeft.setText(String.valueOf(typingModel.getWordLimit()));
        // The counter is shown only when the question sets a word limit.
        LinearLayout llWritex = (LinearLayout) answerView.findViewById(R.id.ll_writex);
        llWritex.setVisibility(typingModel.getWordLimit() > 0 ? View.VISIBLE : View.GONE);
        etTypingEditor = (WritexEditorEditText) answerView.findViewById(R.id.et_writex_editor);
        etTypingEditor.setHint(CommonUtils.findString("start_typing_here", R.string.start_typing_here));
        getFlAnswerContainer().addView(answerView);
    }

    private void bindEditor() {
        if (typingModel.getAnswerResponse() != null && !typingModel.getAnswerResponse().isEmpty()) {
            etTypingEditor.setText(typingModel.getAnswerResponse());
            countNoOfWords(typingModel.getAnswerResponse());
        }
        etTypingEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                countNoOfWords(s.toString());
            }
        });
    }

    /**
     * Words are the single spaces plus one after collapsing whitespace, as in WritexFragment.
     */
    private void countNoOfWords(String editorText) {
        if (typingModel.getWordLimit() <= 0) {
            return;
        }
        String str = editorText.trim().replaceAll("\\s+", " ");
        int count = 0;
        if (!str.isEmpty()) {
            count = 1;
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) == ' ') {
                    count++;
                }
            }
        }
        tvWordsLeft.setText(String.valueOf(Math.max(0, typingModel.getWordLimit() - count)));
    }

    private void btnSubmitView(View view) {
        submitBtn = createAddSubmitDemoButtonView();
        submitBtn.setText(CommonUtils.findString("submit_answer", R.string.submit_answer));
        submitBtn.setTextColor(getResources().getColor(R.color.white_full));
        submitBtn.setEnabled(true);
        submitBtn.setBackgroundColor(getResources().getColor(R.color.resume_button_bg));
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("ACTION_WRITEX_QUESTIOIN");
                intent.putExtra("EXTRA_WRITTEN_ANSWER", etTypingEditor.getText().toString());
                interactionListener.onActionPerformed(intent);
            }
        });
        FrameLayout flBottomButton = (FrameLayout) view.findViewById(R.id.fl_container_base_amcat_submit_button);
        if (flBottomButton != null) {
            flBottomButton.setVisibility(View.GONE);
        }
    }

    /**
     * Keyboard up: the question number bar is hidden and the editor scrolled into view, so the
     * typed line stays visible above the keyboard.
     */
    public void onShowKeyboard() {
        if (questionNumberView != null) {
            questionNumberView.setVisibility(View.GONE);
        }
        if (getNestedScrollView() != null && answerView != null) {
            getNestedScrollView().post(new Runnable() {
                @Override
                public void run() {
                    if (getNestedScrollView() != null && etTypingEditor != null) {
                        getNestedScrollView().smoothScrollTo(0, getFlAnswerContainer().getTop() + etTypingEditor.getBottom());
                    }
                }
            });
        }
    }

    public void onHideKeyboard() {
        if (questionNumberView != null) {
            questionNumberView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNextClickListener() {
    }
}

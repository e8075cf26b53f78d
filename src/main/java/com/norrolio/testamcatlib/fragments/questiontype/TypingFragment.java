/*
 * Builds a typing answer area under the question and keeps a words-left counter in step with the
 * editor. WritingQuestionFragment drives it: assembleViewFromParts creates the editor and counter
 * views, and bindAnswer, called from onViewCreated, restores any saved response and attaches the
 * text watcher, so the editor must exist before bindAnswer runs. autoSaveIntent and submitIntent
 * read the editor's current text for the base class's timer and submit button. onShowKeyboard and
 * onHideKeyboard only toggle the question number bar and scroll the answer area.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.WritexEditorEditText;

/**
 * Typing test question (type 105): the candidate types the text shown in the question into the
 * editor. The text is auto-saved every 30 seconds (ACTION_AUTO_SAVE) and submitted with the button
 * (ACTION_WRITEX_QUESTIOIN), like WritexFragment. While the soft keyboard is up the question
 * number bar is hidden and the editor is kept in view (onShowKeyboard / onHideKeyboard, called by
 * QuestionActivity).
 */
public class TypingFragment extends WritingQuestionFragment {

    /**
     * Created in assembleViewFromParts; autoSaveIntent returns null while it is still unset.
     */
    private WritexEditorEditText etTypingEditor;
    /**
     * Shows the word limit minus the counted words, clamped at zero; only countNoOfWords writes it
     * after setup.
     */
    private TextView tvWordsLeft;
    /**
     * The inflated answer layout; onShowKeyboard checks it is set before scheduling the scroll.
     */
    private View answerView;

    public TypingFragment() {
    }

    /**
     * Arguments must carry EXTRA_QUESTION_MODEL as a WritexModel and
     * EXTRA_TOTAL_QUESTIONS_IN_MODULE, both read by WritingQuestionFragment.onCreate.
     */
    public static Fragment newInstance(Bundle bundle) {
        TypingFragment fragment = new TypingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The current text as ACTION_AUTO_SAVE (WRITEX_DATA_STRING).
     */
    @Override
    protected Intent autoSaveIntent() {
        if (etTypingEditor == null) {
            return null;
        }
        Intent intent = new Intent("ACTION_AUTO_SAVE");
        // Auto-saved text is trimmed, while submitIntent sends the text exactly as typed.
        intent.putExtra(WritexFragment.WRITEX_DATA_STRING, etTypingEditor.getText().toString().trim());
        return intent;
    }

    @Override
    protected Intent submitIntent() {
        // Unlike autoSaveIntent there is no null check, so this relies on assembleViewFromParts
        // having created the editor; EXTRA_SID is added by the base class only to auto-save
        // intents, not to this one.
        Intent intent = new Intent("ACTION_WRITEX_QUESTIOIN");
        intent.putExtra("EXTRA_WRITTEN_ANSWER", etTypingEditor.getText().toString());
        return intent;
    }

    @Override
    public void assembleViewFromParts() {
        addQuestionView();
        answerView = View.inflate(getActivity(), R.layout.layout_writex_edit_text, null);
        TextView tvWordsLeftLabel = (TextView) answerView.findViewById(R.id.tv_word_left);
        tvWordsLeftLabel.setText(CommonUtils.findString("words_left", R.string.words_left));
        TextView tvOutOf = (TextView) answerView.findViewById(R.id.tv_total_out_of);
        tvOutOf.setText(CommonUtils.findString("out_of", R.string.out_of));
        TextView tvTotalWords = (TextView) answerView.findViewById(R.id.tv_total_word);
        // Total and remaining both start at the word limit; countNoOfWords then lowers the
        // remaining one as text is restored or typed.
        tvTotalWords.setText(String.valueOf(writexModel.getWordLimit()));
        tvWordsLeft = (TextView) answerView.findViewById(R.id.tv_no_of_words_left);
        tvWordsLeft.setText(String.valueOf(writexModel.getWordLimit()));
        // The counter is shown only when the question sets a word limit.
        LinearLayout llWritex = (LinearLayout) answerView.findViewById(R.id.ll_writex);
        llWritex.setVisibility(writexModel.getWordLimit() > 0 ? View.VISIBLE : View.GONE);
        etTypingEditor = (WritexEditorEditText) answerView.findViewById(R.id.et_writex_editor);
        etTypingEditor.setHint(CommonUtils.findString("start_typing_here", R.string.start_typing_here));
        // The answer container's top is later used by onShowKeyboard to work out the scroll
        // target.
        getFlAnswerContainer().addView(answerView);
    }

    @Override
    protected void bindAnswer() {
        if (writexModel.getAnswerResponse() != null && !writexModel.getAnswerResponse().isEmpty()) {
            // setText runs before the watcher is added, so the restored answer is counted
            // explicitly on the next line instead of by the watcher.
            etTypingEditor.setText(writexModel.getAnswerResponse());
            countNoOfWords(writexModel.getAnswerResponse());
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
                // Recounted on every edit, so pasting and deleting update the counter just as
                // typing does.
                countNoOfWords(s.toString());
            }
        });
    }

    /**
     * Words are the single spaces plus one after collapsing whitespace, as in WritexFragment.
     */
    private void countNoOfWords(String editorText) {
        // With no limit the counter row is hidden, so nothing is updated; a negative limit is
        // treated the same way.
        if (writexModel.getWordLimit() <= 0) {
            return;
        }
        // Example: "  hello   big world " becomes "hello big world", which has two spaces, so
        // count is 3; with a limit of 2 the display shows 0 instead of -1. Empty or all-whitespace
        // text counts as 0 words.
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
        tvWordsLeft.setText(String.valueOf(Math.max(0, writexModel.getWordLimit() - count)));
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
            // Posted so the scroll runs after the current layout work; the views are checked again
            // inside because the fragment can lose them before the post runs. The target adds the
            // editor's bottom within its parent to the container's top, e.g. 800 + 300 scrolls to
            // y 1100.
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

    /**
     * Only brings the number bar back; the scroll position is left where onShowKeyboard put it.
     */
    public void onHideKeyboard() {
        if (questionNumberView != null) {
            questionNumberView.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Shows a question with a subject field and a scrollable body editor, and turns their text into a
 * {subject, body} map. assembleViewFromParts inflates the layout and holds both fields. bindAnswer
 * refills them from a saved answer, and getEmailAnswer reads them for both the save intent and the
 * submit intent. Both getEmailAnswer and bindAnswer need the fields, so they work only after
 * assembleViewFromParts has run.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.WritexEditorEditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * E-mail writing question (type 108 with showSeperateToSubjectBox): a subject box and a body box.
 * The answer is the map {subject, body}, auto-saved every 30 seconds and on pause
 * (ACTION_EMAIL_SAVE) and submitted with the button (ACTION_EMAIL_QUESTIOIN), both under
 * EXTRA_WRITTEN_EMAIL_ANSWER.
 */
public class EmailWritingFragment extends WritingQuestionFragment {

    /**
     * Keys shared by the answer map and the saved JSON that bindAnswer parses.
     */
    public static final String EMAIL_SUBJECT = "subject";
    public static final String EMAIL_BODY = "body";

    private EditText etSubject;
    private WritexEditorEditText etBody;

    public EmailWritingFragment() {
    }

    public static Fragment newInstance(Bundle bundle) {
        EmailWritingFragment fragment = new EmailWritingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Background save: EXTRA_AUTOMATA_SAVE_TYPE true tells QuestionActivity not to show the saving
     * progress dialog.
     */
    @Override
    protected Intent autoSaveIntent() {
        // Before the view is built there is nothing to save, so no intent is produced.
        if (etBody == null) {
            return null;
        }
        Intent intent = new Intent("ACTION_EMAIL_SAVE");
        // A save stores trimmed text, while a submit sends the text exactly as typed.
        intent.putExtra("EXTRA_WRITTEN_EMAIL_ANSWER", getEmailAnswer(true));
        intent.putExtra("EXTRA_AUTOMATA_SAVE_TYPE", true);
        return intent;
    }

    @Override
    protected Intent submitIntent() {
        // The map is copied into a HashMap<String, Object> to give the submitted answer that type;
        // the contents are the same strings.
        HashMap<String, Object> answer = new HashMap<String, Object>(getEmailAnswer(false));
        Intent intent = new Intent("ACTION_EMAIL_QUESTIOIN");
        intent.putExtra("EXTRA_WRITTEN_EMAIL_ANSWER", answer);
        return intent;
    }

    private HashMap<String, String> getEmailAnswer(boolean trim) {
        HashMap<String, String> answer = new HashMap<>();
        String subject = etSubject.getText().toString();
        String body = etBody.getText().toString();
        answer.put(EMAIL_SUBJECT, trim ? subject.trim() : subject);
        answer.put(EMAIL_BODY, trim ? body.trim() : body);
        return answer;
    }

    @Override
    public void assembleViewFromParts() {
        addQuestionView();
        View answerView = View.inflate(getActivity(), R.layout.layout_email_writing, null);
        etSubject = (EditText) answerView.findViewById(R.id.et_email_subject);
        etSubject.setHint(CommonUtils.findString("email_subject", R.string.email_subject));
        etBody = (WritexEditorEditText) answerView.findViewById(R.id.et_email_body);
        etBody.setHint(CommonUtils.findString("compose_response_here", R.string.compose_response_here));
        // The body scrolls inside its own box, as the writex editor does.
        getNestedScrollView().setNestedScrollingEnabled(false);
        // While a finger is on the body, the parent may not intercept touches, so drags scroll the
        // body's text. ACTION_UP gives touch handling back to the parent. Returning false lets the
        // EditText still handle the event itself.
        etBody.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        getFlAnswerContainer().addView(answerView);
    }

    /**
     * A saved answer comes back as the JSON of the {subject, body} map; anything else is taken as
     * the body.
     */
    @Override
    protected void bindAnswer() {
        // writexModel holds the saved answer; a null or empty one leaves both fields as they are.
        String saved = writexModel.getAnswerResponse();
        if (saved == null || saved.isEmpty()) {
            return;
        }
        try {
            // Missing keys give empty text: {"subject":"Hi"} fills the subject and clears the
            // body. Text that is not JSON, such as "Dear team", goes wholly into the body and
            // leaves the subject unchanged.
            JSONObject jsonObject = new JSONObject(saved);
            etSubject.setText(jsonObject.optString(EMAIL_SUBJECT, ""));
            etBody.setText(jsonObject.optString(EMAIL_BODY, ""));
        } catch (JSONException e) {
            etBody.setText(saved);
        }
    }
}

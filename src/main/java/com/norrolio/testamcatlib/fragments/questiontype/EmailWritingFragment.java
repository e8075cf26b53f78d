package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.WritexModel;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.AnswerImageProceedView;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.QuestionView;
import com.norrolio.testamcatlib.views.WritexEditorEditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * E-mail writing question (type 108 with showSeperateToSubjectBox): a subject box and a body box.
 * The answer is the map {subject, body}, auto-saved every 30 seconds and on pause
 * (ACTION_EMAIL_SAVE) and submitted with the button (ACTION_EMAIL_QUESTIOIN), both under
 * EXTRA_WRITTEN_EMAIL_ANSWER.
 */
public class EmailWritingFragment extends BaseAmcatQuestionFragment {

    public static final String EMAIL_SUBJECT = "subject";
    public static final String EMAIL_BODY = "body";

    private WritexModel writexModel;
    private int totalQuestionCount;
    private AnswerSubmitButtonView submitBtn;
    private EditText etSubject;
    private WritexEditorEditText etBody;
    private FragmentSingleButtonInteractionCallback interactionListener;
    private ScheduledExecutorService scheduledExecutorService;
    private Runnable autoSaveRunnable;

    public EmailWritingFragment() {
    }

    public static Fragment newInstance(Bundle bundle) {
        EmailWritingFragment fragment = new EmailWritingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            writexModel = (WritexModel) getArguments().getParcelable("EXTRA_QUESTION_MODEL");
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
        restoreAnswer();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(autoSaveRunnable, 30, 30, TimeUnit.SECONDS);
        }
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

    /**
     * Background save: EXTRA_AUTOMATA_SAVE_TYPE true tells QuestionActivity not to show the saving
     * progress dialog.
     */
    public void initAutoSave() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interactionListener == null || etBody == null) {
                    return;
                }
                Intent intent = new Intent("ACTION_EMAIL_SAVE");
                intent.putExtra("EXTRA_WRITTEN_EMAIL_ANSWER", getEmailAnswer(true));
                intent.putExtra("EXTRA_AUTOMATA_SAVE_TYPE", true);
                interactionListener.onActionPerformed(intent);
            }
        });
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
        setDataToInfoView(writexModel.getDirections() != null ? writexModel.getDirections() : "");
        setQuestionNumberViewText(writexModel.getQuestionNumber(), totalQuestionCount);
        QuestionView questionView = getQuestionView(writexModel, new AnswerImageProceedView.ZoomListener() {
            @Override
            public void onZoomClickedListener(String filePath) {
            }
        });
        setQuestionView(questionView);
        getFlQuestionContainer().addView(questionView);

        View answerView = View.inflate(getActivity(), R.layout.layout_email_writing, null);
        etSubject = (EditText) answerView.findViewById(R.id.et_email_subject);
        etSubject.setHint(CommonUtils.findString("email_subject", R.string.email_subject));
        etBody = (WritexEditorEditText) answerView.findViewById(R.id.et_email_body);
        etBody.setHint(CommonUtils.findString("compose_response_here", R.string.compose_response_here));
        // The body scrolls inside its own box, as the writex editor does.
        getNestedScrollView().setNestedScrollingEnabled(false);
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
    private void restoreAnswer() {
        String saved = writexModel.getAnswerResponse();
        if (saved == null || saved.isEmpty()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(saved);
            etSubject.setText(jsonObject.optString(EMAIL_SUBJECT, ""));
            etBody.setText(jsonObject.optString(EMAIL_BODY, ""));
        } catch (JSONException e) {
            etBody.setText(saved);
        }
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
                HashMap<String, Object> answer = new HashMap<String, Object>(getEmailAnswer(false));
                Intent intent = new Intent("ACTION_EMAIL_QUESTIOIN");
                intent.putExtra("EXTRA_WRITTEN_EMAIL_ANSWER", answer);
                interactionListener.onActionPerformed(intent);
            }
        });
        FrameLayout flBottomButton = (FrameLayout) view.findViewById(R.id.fl_container_base_amcat_submit_button);
        if (flBottomButton != null) {
            flBottomButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNextClickListener() {
    }
}

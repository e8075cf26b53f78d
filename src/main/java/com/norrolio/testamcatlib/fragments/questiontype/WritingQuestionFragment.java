/*
 * Holds the lifecycle shared by written answers. onCreate reads the WritexModel and question count
 * from the arguments, the subclass builds its views in assembleViewFromParts, and onViewCreated
 * adds this class's own submit button before calling bindAnswer. Between onStart and onStop a
 * single-thread scheduler calls initAutoSave every 30 seconds, and onPause calls it once more;
 * each save moves to the UI thread, asks the subclass for autoSaveIntent, adds the SID and hands
 * it to the interaction listener.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.WritexModel;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.AnswerImageProceedView;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.QuestionView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A question answered by writing (typing test, e-mail): the WritexModel from the arguments, the
 * question view, a submit button of its own, and an auto-save every 30 seconds and on pause.
 */
public abstract class WritingQuestionFragment extends CallbackQuestionFragment {

    /**
     * Read once in onCreate; subclasses build, count and save from it.
     */
    protected WritexModel writexModel;
    protected int totalQuestionCount;
    protected AnswerSubmitButtonView submitBtn;
    /**
     * Non-null only between onStart and onStop; the null check in onStart keeps a second scheduler
     * from starting.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Created once in onCreate and handed to each new scheduler.
     */
    private Runnable autoSaveRunnable;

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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addSubmitButton(view);
        bindAnswer();
    }

    /**
     * Fills the answer views built by assembleViewFromParts: the saved answer, listeners.
     */
    protected abstract void bindAnswer();

    @Override
    public void onStart() {
        super.onStart();
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // First save 30 seconds after start, then every 30 seconds, on the scheduler's
            // background thread, hence the move to the UI thread in initAutoSave.
            scheduledExecutorService.scheduleAtFixedRate(autoSaveRunnable, 30, 30, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves at once on pause, so text typed since the last tick is sent before the fragment
        // leaves the foreground.
        initAutoSave();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (scheduledExecutorService != null) {
            // shutdownNow cancels the repeating task; nulling lets the next onStart create a fresh
            // scheduler, since a shut-down executor accepts no new tasks.
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
    }

    /**
     * Sends autoSaveIntent() to the host, on the UI thread.
     */
    public void initAutoSave() {
        final Activity activity = getActivity();
        // Returns early when the fragment has no activity, e.g. a tick arriving after detaching.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is checked on the UI thread, right before it is used.
                if (interactionListener == null) {
                    return;
                }
                Intent intent = autoSaveIntent();
                if (intent != null) {
                    // Every auto-save carries the question's SID; submit intents get no SID here.
                    intent.putExtra("EXTRA_SID", writexModel.getSid());
                    interactionListener.onActionPerformed(intent);
                }
            }
        });
    }

    /**
     * The save action for what is written so far; null while the editor is not there yet.
     */
    protected abstract Intent autoSaveIntent();

    /**
     * Directions, question number and the question itself.
     */
    protected void addQuestionView() {
        // Missing directions are shown as an empty string.
        setDataToInfoView(writexModel.getDirections() != null ? writexModel.getDirections() : "");
        setQuestionNumberViewText(writexModel.getQuestionNumber(), totalQuestionCount);
        // Zoom clicks on question images are ignored.
        QuestionView questionView = getQuestionView(writexModel, new AnswerImageProceedView.ZoomListener() {
            @Override
            public void onZoomClickedListener(String filePath) {
            }
        });
        setQuestionView(questionView);
        getFlQuestionContainer().addView(questionView);
    }

    /**
     * The fragment's own "submit answer" button, sending submitIntent(); the base bottom button
     * is hidden.
     */
    private void addSubmitButton(View view) {
        submitBtn = createAddSubmitDemoButtonView();
        submitBtn.setText(CommonUtils.findString("submit_answer", R.string.submit_answer));
        submitBtn.setTextColor(getResources().getColor(R.color.white_full));
        submitBtn.setEnabled(true);
        submitBtn.setBackgroundColor(getResources().getColor(R.color.resume_button_bg));
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap sends a new submit intent; the button stays enabled afterwards.
                interactionListener.onActionPerformed(submitIntent());
            }
        });
        FrameLayout flBottomButton = (FrameLayout) view.findViewById(R.id.fl_container_base_amcat_submit_button);
        if (flBottomButton != null) {
            // The base layout's bottom button is hidden only when the layout contains it.
            flBottomButton.setVisibility(View.GONE);
        }
    }

    protected abstract Intent submitIntent();

    @Override
    public void onNextClickListener() {
    }
}

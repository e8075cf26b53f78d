/*
 * Gives the svar screens their shared frame. onCreate sets the layout, caches the countdown and
 * the heading view, and hides the heading until setDataToModuleView fills it. The countdown is
 * prepared by setDataTimeProgressView and shown or shed through handleTimeProgressViewVisibility,
 * which keeps isTimerVisible in step with the view.
 */
package com.norrolio.testamcatlib.activity;

import android.os.Bundle;
import android.view.View;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.fragments.dialogs.PlayPauseFragmentDialog;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.views.ModuleInfoView;
import com.norrolio.testamcatlib.views.TimeProgressView;

/**
 * Base of the svar screens (headphone and mic check, svar test): a toolbar, the countdown view, the
 * module heading view and a fragment container.
 */
public abstract class BaseQuestionActivity extends MonitorOffFocusStatusActivity {

    /**
     * Mirrors the visibility of the countdown view, set through handleTimeProgressViewVisibility.
     */
    public boolean isTimerVisible;
    public ModuleInfo moduleInfo;

    private TimeProgressView timeProgressView;
    private ModuleInfoView moduleInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_question_svar);
        timeProgressView = (TimeProgressView) findViewById(R.id.timerview_base_question);
        moduleInfoView = (ModuleInfoView) findViewById(R.id.moduleInfoView_base_question);
        // Hidden at the start, so a screen that never sets a heading shows none.
        moduleInfoView.setVisibility(View.GONE);
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.fl_container_base_question;
    }

    public TimeProgressView getTimeProgressView() {
        return timeProgressView;
    }

    public ModuleInfoView getModuleInfoView() {
        return moduleInfoView;
    }

    /**
     * Prepares the countdown with the time in seconds; it starts with startTimer.
     */
    public void setDataTimeProgressView(boolean isVisible, int timeInSeconds, TimeProgressView.TimeProgressCompleteListener listener) {
        // A countdown that is not visible is set INVISIBLE, which keeps its space. The visibility
        // call sheds the old timer before the new one is built.
        handleTimeProgressViewVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        timeProgressView.buildTimeProgressView(timeInSeconds, listener);
    }

    /**
     * Shows the countdown, or hides it and sheds its timer: a hidden countdown is over (the svar
     * screens hide it when a step ends, and save the time left first when they need it).
     */
    public void handleTimeProgressViewVisibility(int visibility) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both shed the timer.
        isTimerVisible = visibility == View.VISIBLE;
        if (!isTimerVisible) {
            timeProgressView.shedTimer();
        }
        timeProgressView.setVisibility(visibility);
    }

    /**
     * Shows the heading, and the sub heading when showSubHeading is true.
     */
    public void setDataToModuleView(boolean showSubHeading, String heading, String subHeading) {
        moduleInfoView.setVisibility(View.VISIBLE);
        moduleInfoView.setHeadingTitleText(heading);
        // A null sub heading is always hidden, even when showSubHeading is true, and the old
        // subtitle text is left as it was.
        moduleInfoView.handleSubHeadingVisibility(showSubHeading && subHeading != null);
        if (subHeading != null) {
            moduleInfoView.setSubtitleText(subHeading);
        }
    }

    // ------------------------------------------------------------------ permissions

    public void setPermissionStatus(int permissionCode, int status) {
        // Stores one status per permission code in the shared map; a later call for the same code
        // overwrites the earlier one.
        getPermissionMap().put(permissionCode, status);
    }

    /**
     * Shows the pause menu: save and resume later, or quit to the upload screen.
     */
    public void openPlayPauseScreen() {
        // Not shown once the activity is finishing or its state is saved, because a fragment
        // transaction after state saving throws IllegalStateException.
        if (!isFinishing() && !isActivityStateSaved()) {
            PlayPauseFragmentDialog.newInstance().show(getFragmentManager(), "PlayPauseFragmentDialog");
        }
    }
}

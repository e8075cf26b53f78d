package com.norrolio.testamcatlib.simulation;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrolio.testamcatlib.StandInLifecycle;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.ChatDatabaseFields;
import com.norrolio.testamcatlib.model.ChatFormFields;
import com.norrolio.testamcatlib.taketest.TestTaking;
import com.norrolio.testamcatlib.views.CallSimulationView;
import com.norrolio.testamcatlib.views.TextInputEditButtonView;

import androidx.test.core.app.ApplicationProvider;

import com.norrolio.testamcatlib.service.jobs.SJTDownloadJobService;

import org.robolectric.shadows.ShadowDialog;

/** What the simulation tests share: the candidate, dialog buttons and the database search. */
final class Simulations {
    static final String USER = "taker8";

    private Simulations() {
    }

    /** The question on the screen written to a Parcel and read back, as the system keeps a screen's state. */
    static <T extends Parcelable> T parcelled(Activity screen) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(((QuestionFlowActivity) screen).activeQuestion, 0);
        parcel.setDataPosition(0);
        T question = parcel.readParcelable(Question.class.getClassLoader());
        parcel.recycle();
        return question;
    }

    /** Waits for a dialog showing a button with this text and taps it. */
    static void tapDialogButton(String text) {
        View[] button = new View[1];
        try {
            Screens.runUntil("a dialog with '" + text + "'", () -> {
                Dialog d = ShadowDialog.getLatestDialog();
                button[0] = d != null && d.isShowing() ? clickable(d.getWindow().getDecorView(), text) : null;
                return button[0] != null;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; dialog: " + Screens.dialogTexts());
        }
        Screens.tap(button[0]);
    }

    /** The shown view under root with this text that takes taps (a button, not a title with the same words), or null. */
    static View clickable(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && root.hasOnClickListeners() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = clickable(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks an entry from the drop-down of a call-summary row, found by its label. */
    static void choose(Activity screen, String label, String entry) {
        View labelView = TestTaking.find(screen.getWindow().getDecorView(), label);
        while (labelView != null && !(labelView instanceof CallSimulationView)) {
            labelView = (View) labelView.getParent();
        }
        if (labelView == null) {
            throw new AssertionError("no drop-down '" + label + "': " + Screens.texts(screen));
        }
        Spinner spinner = ((CallSimulationView) labelView).getSpinner();
        Screens.inSight(spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no entry '" + entry + "' under '" + label + "'");
    }

    /** Types a text into the summary box. */
    static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.quoteTextArea)).setText(text);
    }

    /**
     * Runs the animation download the question screen scheduled, as the system's job scheduler
     * would: takes the pending job and starts its service with the job's extras.
     */
    static void runAnimationDownload() {
        Context app = ApplicationProvider.getApplicationContext();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        Screens.runUntil("the animation download job", () -> scheduler.getPendingJob(300) != null);
        JobInfo job = scheduler.getPendingJob(300);
        scheduler.cancel(job.getId());
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                true, false, false, null, null, null);
        StandInLifecycle.service(SJTDownloadJobService.class).onStartJob(params);
    }

    /** Types a value into a field of the database page's search form and taps Search. */
    static void search(Activity screen, String field, String value) {
        View form = screen.findViewById(R.id.ll_search_field_container);
        TextInputEditButtonView input = null;
        for (int i = 0; i < ((ViewGroup) form).getChildCount(); i++) {
            TextInputEditButtonView v = (TextInputEditButtonView) ((ViewGroup) form).getChildAt(i);
            Object tag = v.getTag();
            String label = tag instanceof ChatFormFields ? ((ChatFormFields) tag).getName() : ((ChatDatabaseFields) tag).getValue();
            if (field.equals(label)) {
                input = v;
            }
        }
        if (input == null) {
            throw new AssertionError("no search field '" + field + "': " + Screens.texts(screen));
        }
        // A finger takes the field, then types.
        Screens.tap(input.getEditText());
        input.getEditText().setText(value);
        Screens.tap(screen.findViewById(R.id.proceedButtonView_search_chat_database));
    }
}

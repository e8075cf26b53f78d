package com.norrolio.testamcatlib.contentdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.views.AnswerView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandInServer;

/** The content demo logs in as the reviewer, accepts the terms and reviews a module's questions one by one. */
@RunWith(StandInRunner.class)
public class ContentDemoTest {
    private static final String ROWS = "demoQuestionRequests";

    @Test
    public void questionIsFetchedAndShownThenTheNext() throws JSONException {
        Activity bypass = openBypass();
        ask(bypass, "7001", "0");

        Activity question = Screens.next("the question screen");
        assertEquals(QuestionDemoActivity.class, question.getClass());
        List<String> texts = Screens.texts(question);
        // The header pairs the module id 7001 with the first question's sid 700101; "36" is one of
        // the answer options.
        assertTrue(texts.toString(), texts.containsAll(List.of("modID: 7001/SID: 700101", "What is 15% of 240?", "36")));

        choose(question, "36");
        Screens.runUntil("the next question", () -> Screens.texts(question).contains("modID: 7001/SID: 700102"));
        assertTrue(Screens.texts(question).contains("A train covers 180 km in 3 hours. What is its average speed?"));
        // The request for the next question carries the delivered count as the string "1" and the
        // next question's sid as a number.
        JSONObject asked = lastAsked();
        assertEquals("1", asked.getString("questionDelivered"));
        assertEquals(700102, asked.getInt("sid"));
    }

    @Test
    public void moduleTheServerDoesNotKnowShowsNoDataAndStays() throws JSONException {
        Activity bypass = openBypass();
        // Counted first because rows from earlier tests stay on the shared server; a bigger count
        // then proves this test's call arrived.
        int before = StandInServer.start().rows(ROWS).size();
        ask(bypass, "9999", "0");

        // The submit button being enabled again marks that the app handled the reply, so the
        // dialog is checked only after both hold.
        Screens.runUntil("the demo call to be answered", () -> StandInServer.start().rows(ROWS).size() > before
                && bypass.findViewById(R.id.btn_submit_question_by_pass).isEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No Data Found.\nTry other values",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No activity was started: the by-pass screen stays in front.
        assertNull(shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity());
        assertEquals("9999", lastAsked().getString("moduleId"));
        // isNull is true whether sid was sent as JSON null or left out.
        assertTrue(lastAsked().isNull("sid"));
    }

    /** The stand-in's record of the last demo question asked for (its rows live outside the sandbox: read as text). */
    private static JSONObject lastAsked() throws JSONException {
        List<?> rows = StandInServer.start().rows(ROWS);
        // The last row is parsed from its text; an empty table would throw here, so call this only
        // after a request was made.
        return new JSONObject(rows.get(rows.size() - 1).toString());
    }

    /** Signs in with the demo screen's own filled-in account and accepts the terms. */
    private static Activity openBypass() {
        // Started with an empty intent; the login screen's own filled-in fields are what get
        // submitted.
        Activity login = Screens.start(LoginDemoActivity.class, new Intent());
        Screens.tap(login.findViewById(R.id.email_sign_in_button));
        Activity terms = Screens.next("the terms screen");
        ((CheckBox) terms.findViewById(R.id.checkbox_agree_disagree)).setChecked(true);
        Screens.tap(terms.findViewById(R.id.btn_proceed_terms_conditions));
        return Screens.next("the question by-pass screen");
    }

    private static void ask(Activity bypass, String moduleId, String delivered) {
        ((EditText) bypass.findViewById(R.id.editText_moduleId_question_by_pass)).setText(moduleId);
        ((EditText) bypass.findViewById(R.id.editText_questionDelivered_question_by_pass)).setText(delivered);
        Screens.tap(bypass.findViewById(R.id.btn_submit_question_by_pass));
    }

    /** Taps the answer row showing a text, then its tick to submit it. */
    private static void choose(Activity screen, String option) {
        View row = withText(screen.getWindow().getDecorView(), option);
        // Climbs from the matching text to the enclosing AnswerView; the text must sit inside one,
        // since a null match or reaching the root ends in an exception.
        while (!(row instanceof AnswerView)) {
            row = (View) row.getParent();
        }
        Screens.tap(row);
        Screens.tap(row.findViewById(R.id.imgView_answer_tick_answer_proceed));
    }

    /**
     * Depth-first search in child order; contentEquals compares the characters only, so styled
     * text still matches, and null means no view shows the text.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

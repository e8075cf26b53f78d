/*
 * Two tests of switching the question language to the module's second language, Hindi, from the
 * language button. chooseSecondLanguage opens the list, picks row 1, checks the confirmation names
 * Hindi and confirms it. On the first question the test expects a toggle-question-lang request and
 * then a set-interface-language request. settle waits until the app has acted on that second reply
 * before the requests are checked. On the second question, which lacks Hindi, a refusal dialog
 * appears and the English question stays shown.
 */
package com.norrolio.testamcatlib.taketest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.QuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import standin.Received;
import standin.StandInServer;

/**
 * The question language is switched from the language button (the module's language is changed, then the
 * interface language); a question without the language is refused.
 */
@RunWith(StandInRunner.class)
public class LanguageToggleTest {
    @Test
    public void switchingToHindiChangesTheModuleAndInterfaceLanguage() throws Exception {
        QuestionActivity q = TestTaking.openModule(508);
        TestTaking.skipTutorial(q);
        TestTaking.waitForText(q, "What is the capital of India?");

        chooseSecondLanguage(q);

        // settle runs before the asserts, because the interface language request follows the
        // question toggle and its reply is acted on asynchronously.
        settle();
        // langCode must be exactly "hi-IN", while the locale only has to begin with "hi", so "hi"
        // and "hi-IN" both pass.
        assertEquals("hi-IN", StandInServer.start().lastRequest("/api/v1/qb/toggle-question-lang").param("langCode"));
        assertTrue(StandInServer.start().lastRequest("/api/v1/user/set-interface-language").param("locale").startsWith("hi"));
    }

    @Test
    public void aQuestionWithoutTheLanguageIsRefused() throws Exception {
        QuestionActivity q = TestTaking.openModule(508);
        TestTaking.skipTutorial(q);
        TestTaking.waitForText(q, "What is the capital of India?");
        // The first question is answered so that the switch is tried on the second one.
        TestTaking.answer(q, "New Delhi");
        TestTaking.waitForText(q, "Which planet is nearest the sun?");

        chooseSecondLanguage(q);

        Screens.runUntil("the refusal", () -> Screens.dialogTexts().contains("This question is not available in the chosen language"));
        // After the refusal, the same question is still shown in its old language.
        assertTrue(Screens.texts(q).contains("Which planet is nearest the sun?"));
    }

    /**
     * Waits until the app has the stand-in's reply to the interface language change and has acted on it (the
     * next screen started, or the question fetched again), with no request of the screen still in flight.
     */
    private static void settle() {
        // Worked case: if the interface change is received at time 1000, any later /api/v1/qb/
        // request other than the toggle counts as the question being fetched again. A started
        // activity also counts. Either way, the wait ends only once no ProgressDialog is showing.
        StandInServer server = StandInServer.start();
        Application app = ApplicationProvider.getApplicationContext();
        Screens.runUntil("the interface language change", () -> {
            Received change = server.lastRequest("/api/v1/user/set-interface-language");
            if (change == null) {
                return false;
            }
            // Uses >= so that a request logged in the same millisecond as the change still counts.
            boolean fetchedAgain = server.requests().stream().anyMatch(r -> r.receivedAtMillis >= change.receivedAtMillis
                    && r.path.startsWith("/api/v1/qb/") && !r.path.endsWith("toggle-question-lang"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked; an older progress dialog still on screen would
            // not keep the wait going.
            boolean busy = dialog instanceof ProgressDialog && dialog.isShowing();
            return (fetchedAgain || shadowOf(app).peekNextStartedActivity() != null) && !busy;
        });
    }

    /** Taps the language button, picks the module's second language, named in the confirmation, and confirms it. */
    private static void chooseSecondLanguage(QuestionActivity q) {
        Screens.tap(q.getFab1Language());
        Screens.runUntil("the language list", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.listView_module_language_dialog) != null);
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.listView_module_language_dialog);
        // Row 1 is the module's second language; row 0 would be the language already in use.
        Screens.tapItem(languages, 1);
        // The wait is for the OK button's text; the message is asserted only once the confirmation
        // is up.
        Screens.runUntil("the confirmation", () -> Screens.dialogTexts().contains("OK"));
        assertTrue(Screens.dialogTexts().contains("Change the question language to Hindi?"));
        TestTaking.tapInDialog("OK");
    }
}

package com.norrolio.testamcatlib.writing;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import standin.StandInServer;

/** The typing test, the e-mail and the essay are written and submitted; auto-save on leaving, under the question left. */
@RunWith(StandInRunner.class)
public class WritingQuestionTest {
    static final String USER = "writer7";

    @Test
    public void typedTextIsSubmitted() throws Exception {
        QuestionActivity q = writeAnswer(701, "The quick brown fox jumps over the lazy dog.", "The quick brown fox jumps over the lazy dog.");
        TestTaking.tap(q, "Submit answer");

        // Sids here are the module number times 100 plus the question's place: the first question
        // of module 701 is 70101.
        TestTaking.waitForAnswer(70101);
        assertEquals("The quick brown fox jumps over the lazy dog.", TestTaking.recordedAnswer(70101));
    }

    @Test
    public void emailWithSubjectThenPlainReplyAreSubmitted() throws Exception {
        QuestionActivity q = (QuestionActivity) TestTaking.openModule(USER, 702);
        TestTaking.waitForText(q, "Write to your manager asking for a day off next Friday.");

        type(q, R.id.et_email_subject, "Leave on Friday");
        type(q, R.id.et_email_body, "Dear Ravi, may I take next Friday off? Thanks, Meera");
        // Counted before Submit, so that savedSince looks only at the drafts saved from here on.
        int drafts = StandInServer.start().rows("autoSaves").size();
        TestTaking.tap(q, "Submit answer");

        // The second e-mail has no subject box: the writex editor takes the whole reply.
        TestTaking.waitForText(q, "Reply to a customer whose order arrived late.");
        // The first e-mail's screen, left as the second came, saved its draft under its own question.
        Screens.runUntil("the first e-mail's draft", () -> savedSince(drafts, 70201, "Dear Ravi, may I take next Friday off? Thanks, Meera"));
        // The first e-mail's answer is stored as JSON with a subject and a body, while the answer
        // for 70202 below is compared as plain text.
        JSONObject mail = new JSONObject(TestTaking.recordedAnswer(70201));
        assertEquals("Leave on Friday", mail.getString("subject"));
        assertEquals("Dear Ravi, may I take next Friday off? Thanks, Meera", mail.getString("body"));
        type(q, R.id.et_writex_editor, "We are sorry your order was late.");
        TestTaking.tap(q, "Submit answer");
        TestTaking.waitForAnswer(70202);
        assertEquals("We are sorry your order was late.", TestTaking.recordedAnswer(70202));
    }

    @Test
    public void essayIsSubmitted() throws Exception {
        QuestionActivity q = writeAnswer(703, "Should offices allow working from home? Give your view.", "Yes, for most desk jobs.");
        TestTaking.waitForText(q, "145");
        TestTaking.tap(q, "Submit answer");

        TestTaking.waitForAnswer(70301);
        assertEquals("Yes, for most desk jobs.", TestTaking.recordedAnswer(70301));
    }

    @Test
    public void leavingTheEssayAutoSavesIt() throws Exception {
        // The draft ends in a space, while savedSince matches "A first draft" by containment, so a
        // save with the space trimmed still matches.
        QuestionActivity q = writeAnswer(703, "Should offices allow working from home? Give your view.", "A first draft ");

        // The candidate leaves the app: the screen pauses and saves what is written.
        int before = StandInServer.start().rows("autoSaves").size();
        // The autoSaves count is taken just before the pause, so a save made before it cannot end
        // the wait below.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(q);

        Screens.runUntil("the auto-save of the draft", () -> savedSince(before, 70301, "A first draft"));
    }

    /** Whether the stand-in stored an auto-save holding this text for the question after the first rows. */
    static boolean savedSince(int first, int sid, String text) {
        // Only rows from index first on are checked: with first at 4 and 6 rows, only rows 4 and
        // 5. A first larger than the row count throws IndexOutOfBoundsException.
        List<?> rows = StandInServer.start().rows("autoSaves");
        for (Object r : rows.subList(first, rows.size())) {
            try {
                // Rows are Gson objects of another class loader: read them as text.
                JSONObject row = new JSONObject(String.valueOf(r));
                // A save matches on the sid and on answerResponse containing the text, so a save
                // holding more text also counts. A missing key throws JSONException, which becomes
                // a test failure.
                if (row.getInt("sid") == sid && row.getString("answerResponse").contains(text)) {
                    return true;
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /** Opens a writing module, waits for its question and writes the text in the writex editor. */
    static QuestionActivity writeAnswer(int module, String question, String text) throws Exception {
        QuestionActivity q = (QuestionActivity) TestTaking.openModule(USER, module);
        TestTaking.waitForText(q, question);
        // Only the writex editor is filled here, so the e-mail test, whose first question has a
        // subject box, calls type directly instead.
        type(q, R.id.et_writex_editor, text);
        return q;
    }

    /**
     * If the editor id is not on the current screen, findViewById gives null and setText throws
     * NullPointerException.
     */
    static void type(QuestionActivity q, int editor, String text) {
        ((EditText) q.findViewById(editor)).setText(text);
    }
}

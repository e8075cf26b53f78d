/*
 * Walks a two-part moderation question in module 705: the guidelines page, then a toggle to the
 * post, then a Yes that opens a follow-up answered from a dialog list, and finally the proceed
 * button. It checks that the single answer recorded for sid 70501 holds both replies in order.
 */
package com.norrolio.testamcatlib.moderation;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The candidate reads the guidelines, judges the post, names the broken guideline and proceeds. */
@RunWith(StandInRunner.class)
public class ContentModerationQuestionTest {

    @Test
    public void judgingAPostSendsBothAnswers() throws Exception {
        QuestionActivity q = (QuestionActivity) TestTaking.openModule("writer7", 705);
        // The guidelines come first; the toggle leads to the post.
        TestTaking.waitForText(q, "Coummunity Guidlines");
        // The post is reached only through the toggle button.
        Screens.tap(q.findViewById(R.id.question_toggle_button));
        TestTaking.waitForText(q, "Post: \"Buy cheap watches now!!! Visit my page for the deal.\"");

        // "Yes" opens the second question, answered from a list.
        Screens.tap(TestTaking.find(q.getWindow().getDecorView(), "Yes"));
        TestTaking.tap(q, "Select an Option");
        // The options open in a dialog, read through the latest dialog once its texts include
        // Spam.
        Screens.runUntil("the option list", () -> Screens.dialogTexts().contains("Spam"));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Item 0 is the Spam option, which the final check expects.
        Screens.tapItem(list, 0);
        TestTaking.tap(q, "Procced");

        // The recorded answer is awaited before it is compared.
        TestTaking.waitForAnswer(70501);
        assertEquals("{\"answers\":[\"Yes\",\"Spam\"]}", TestTaking.recordedAnswer(70501));
    }
}

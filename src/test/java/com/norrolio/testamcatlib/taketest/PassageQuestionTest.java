/*
 * Opens module 502 and clears its passage tutorial: it taps the clickable strip twice, then
 * answers the tutorial question with its first option. It then checks that the first question
 * shows the passage text beside it. Finally it answers "Logs" and, once the next question shows,
 * checks that the stored answer is "A".
 */
package com.norrolio.testamcatlib.taketest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.QuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A passage question shows its passage on the page beside it; answering brings the next one. */
@RunWith(StandInRunner.class)
public class PassageQuestionTest {
    @Test
    public void answeringPassageQuestionBringsTheNext() throws Exception {
        QuestionActivity q = (QuestionActivity) TestTaking.openModule(502);
        // The passage tutorial: tap the passage strip, then the question strip, then answer.
        ViewGroup tutorial = q.findViewById(R.id.rl_tutorial_base_amcat);
        Screens.runUntil("the passage tutorial", () -> strip(tutorial) != null);
        // strip is called again for the second tap because the tutorial moves its click listener
        // to the next strip after each tap.
        Screens.tap(strip(tutorial));
        Screens.tap(strip(tutorial));
        Screens.runUntil("the tutorial question", () -> q.findViewById(R.id.tutorial_answer_group) != null);
        TestTaking.answer(tutorial, TestTaking.firstOptionText(q.findViewById(R.id.tutorial_answer_group)));

        TestTaking.waitForText(q, "What did the river carry?");
        // Matched with contains, since the passage is longer than the quoted words.
        assertTrue(Screens.texts(q).stream().anyMatch(t -> t.contains("carried the logs")));
        TestTaking.answer(q, "Logs");

        TestTaking.waitForText(q, "Where was the mill?");
        // The answer "Logs" is stored as its option letter, "A".
        assertEquals("A", TestTaking.recordedAnswer(50201));
    }

    /** The strip of the tutorial layer that takes the next tap. */
    private static View strip(ViewGroup tutorial) {
        // Only the tutorial's direct children are searched, and null is returned until one of them
        // is a clickable ImageView.
        for (int i = 0; i < tutorial.getChildCount(); i++) {
            View v = tutorial.getChildAt(i);
            if (v instanceof ImageView && v.hasOnClickListeners()) {
                return v;
            }
        }
        return null;
    }
}

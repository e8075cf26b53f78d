/*
 * Drives a candidate through module 507. The candidate answers the first question, waits for the
 * second, then opens the question-states list from the question-number card and taps its entry
 * "1". The test then checks three things: the first question's text shows again, the last
 * get-next-question request that StandInServer saw asked for question number 1, and question 50701
 * still has its recorded answer.
 */
package com.norrolio.testamcatlib.taketest;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.QuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/** In a module that allows going back, the question list takes the candidate back to an earlier question. */
@RunWith(StandInRunner.class)
public class QuestionStatesTest {
    @Test
    public void theQuestionListGoesBackToTheFirstQuestion() throws Exception {
        QuestionActivity q = TestTaking.openModule(507);
        TestTaking.skipTutorial(q);
        TestTaking.waitForText(q, "Next in the series 2, 4, 8, 16?");
        TestTaking.answer(q, "32");
        TestTaking.waitForText(q, "If all cats are animals, are some animals cats?");
        // The question lies below the states strip: its Review later is in sight, not under the strip.
        Screens.inSight("Review later", () -> TestTaking.find(q.getWindow().getDecorView(), "Review later"));

        Screens.tap(q.findViewById(R.id.cardViewQuesNo));
        View list = q.findViewById(R.id.recycler_question_states);
        Screens.runUntil("the question list", () -> TestTaking.find(list, "1") != null);
        View first = TestTaking.find(list, "1");
        // The text "1" sits in a child view that takes no taps, so the loop climbs parents until
        // it reaches the view that holds the click listener.
        while (!first.hasOnClickListeners()) {
            first = (View) first.getParent();
        }
        Screens.tap(first);

        TestTaking.waitForText(q, "Next in the series 2, 4, 8, 16?");
        // The question's text could come back by other paths; this request parameter shows that
        // the app asked the server for question 1 itself.
        assertEquals("1", StandInServer.start().lastRequest("/api/v1/qb/get-next-question").param("nextQuestionNumber"));
        assertEquals("B", TestTaking.recordedAnswer(50701));
    }
}

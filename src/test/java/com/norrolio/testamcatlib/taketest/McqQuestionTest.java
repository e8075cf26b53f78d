/*
 * Opens module 501, skips the tutorial, answers "What is 12 + 30?" with "42", waits for the image
 * MCQ and checks the stored answer for question 50101.
 */
package com.norrolio.testamcatlib.taketest;

import static org.junit.Assert.assertEquals;

import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.QuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A simple MCQ is answered and the next question (an image MCQ) comes. */
@RunWith(StandInRunner.class)
public class McqQuestionTest {
    @Test
    public void answeringSimpleMcqBringsImageMcq() throws Exception {
        QuestionActivity q = (QuestionActivity) TestTaking.openModule(501);
        TestTaking.skipTutorial(q);
        TestTaking.waitForText(q, "What is 12 + 30?");

        TestTaking.answer(q, "42");

        TestTaking.waitForText(q, "How many squares does the figure show?");
        // The stored answer is the option's letter, "B", not its text "42".
        assertEquals("B", TestTaking.recordedAnswer(50101));
    }
}

/*
 * Opens module 501 and waits for the tutorial layer's Skip, then answers the tutorial with its
 * first option instead of skipping it. The test checks that the layer is GONE once the first
 * question shows. It then answers "42" and checks the tutorial stays hidden on the next question
 * of the same kind.
 */
package com.norrolio.testamcatlib.taketest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.QuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The first simple MCQ opens with its tutorial; choosing in it ends it, and the same kind of question later has none. */
@RunWith(StandInRunner.class)
public class TutorialTest {
    @Test
    public void tutorialShowsOnceForItsQuestionKind() throws Exception {
        // The cast is redundant, because the single-module openModule already returns a
        // QuestionActivity.
        QuestionActivity q = (QuestionActivity) TestTaking.openModule(501);
        View tutorial = q.findViewById(R.id.rl_tutorial_base_amcat);
        com.norrolio.testamcatlib.Screens.runUntil("the tutorial", () -> TestTaking.find(tutorial, "Skip") != null);

        View tutorialOption = q.findViewById(R.id.tutorial_answer_group);
        // The option text is read from the tutorial's own answer group and answered under the
        // tutorial view, so the tap cannot land on the question behind it.
        TestTaking.answer(tutorial, TestTaking.firstOptionText(tutorialOption));

        TestTaking.waitForText(q, "What is 12 + 30?");
        assertEquals(View.GONE, tutorial.getVisibility());
        TestTaking.answer(q, "42");
        TestTaking.waitForText(q, "How many squares does the figure show?");
        // Only not-VISIBLE is required here, so either GONE or INVISIBLE passes.
        assertTrue(tutorial.getVisibility() != View.VISIBLE);
    }
}

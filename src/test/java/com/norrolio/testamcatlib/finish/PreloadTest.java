/*
 * Opens the preloadable module, checks that the preload request named module 601, and then answers
 * the first question. The second question must appear with no new get-next-question request, so it
 * came from the stored questions.
 */
package com.norrolio.testamcatlib.finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/** A preloadable module loads its questions ahead; the next question comes from them, not from the server. */
@RunWith(StandInRunner.class)
public class PreloadTest {
    @Test
    public void nextQuestionComesFromThePreloadedQuestions() throws Exception {
        QuestionActivity q = Finishing.openPreloadedModule();
        assertEquals("601", StandInServer.start().lastRequest("/api/v1/qb/pre-load-questions").param("moduleId"));
        // Counted after the preload has finished, so only a fetch caused by the answer would
        // change the number.
        int fetches = StandInServer.start().requests("/api/v1/qb/get-next-question").size();

        TestTaking.answer(q, "200");

        TestTaking.waitForText(q, "Sales rose from 80 to 100. By what percent?");
        assertEquals(fetches, StandInServer.start().requests("/api/v1/qb/get-next-question").size());
        // 25% is one of the second question's choices, showing the question arrived with its
        // options.
        assertTrue(Screens.texts(q).contains("25%"));
    }
}

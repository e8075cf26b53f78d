/*
 * Opens module 520 and checks that StandInServer served /media/clip.mp4. After one reply is marked
 * best, Proceed must stay disabled and nothing may be recorded for 52001. Once a worst reply is
 * marked too, Proceed is enabled and ends the module: the next screen is ModuleListingActivity and
 * {"best":1,"worst":4} is stored.
 */
package com.norrolio.testamcatlib.taketest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.ModuleListingActivity;
import com.norrolio.testamcatlib.activity.QuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/** The SJT video question: its clip comes from the stand-in, a best and a worst reply are marked and sent. */
@RunWith(StandInRunner.class)
public class SjtVideoQuestionTest {
    @Test
    public void bestAndWorstReplyAfterTheClipEndTheModule() throws Exception {
        QuestionActivity q = TestTaking.openModule(520);
        TestTaking.skipTutorial(q);
        TestTaking.waitForText(q, "Confirm the order number");
        // A non-null last request for the clip path shows the player fetched the clip before any
        // reply was marked.
        assertNotNull(StandInServer.start().lastRequest("/media/clip.mp4"));

        // A best reply alone is not an answer: Proceed stays off and nothing is sent.
        TestTaking.tap(q, "Confirm the order number");
        assertFalse(TestTaking.find(q.getWindow().getDecorView(), "Proceed").isEnabled());
        assertNull(TestTaking.recordedAnswer(52001));

        TestTaking.tap(q, "Hang up");
        assertTrue(TestTaking.find(q.getWindow().getDecorView(), "Proceed").isEnabled());
        TestTaking.tap(q, "Proceed");

        // Reaching the module listing rather than another question shows that this question was
        // the module's last.
        assertEquals(ModuleListingActivity.class, Screens.next("the module listing").getClass());
        assertEquals("{\"best\":1,\"worst\":4}", TestTaking.recordedAnswer(52001));
    }
}

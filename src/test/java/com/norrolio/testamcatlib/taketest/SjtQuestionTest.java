/*
 * Opens module 505, skips its tutorial, taps one reply and then another, and proceeds. It then
 * waits for the ranking question and checks that the answer recorded for 50501 is the JSON
 * {"best":1,"worst":4}.
 */
package com.norrolio.testamcatlib.taketest;

import static org.junit.Assert.assertEquals;

import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.QuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A situational judgement question is answered and the ranking question comes. */
@RunWith(StandInRunner.class)
public class SjtQuestionTest {
    @Test
    public void answeringSjtBringsTheRankingQuestion() throws Exception {
        QuestionActivity q = (QuestionActivity) TestTaking.openModule(505);
        TestTaking.skipTutorial(q);
        TestTaking.waitForText(q, "Apologise and find out what happened");

        // The first tap is expected to mark the best reply and the second the worst, which is the
        // pair the JSON below records.
        TestTaking.tap(q, "Apologise and find out what happened");
        TestTaking.tap(q, "Ask them to call later");
        TestTaking.tap(q, "Proceed");

        TestTaking.waitForText(q, "Rank these actions, most useful first, for a team that missed a deadline.");
        assertEquals("{\"best\":1,\"worst\":4}", TestTaking.recordedAnswer(50501));
    }
}

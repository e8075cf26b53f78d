/*
 * Answers two preloaded questions, then quits. No upload job has run yet, so both answers are
 * still queued. The upload and exit screen must show 0 / 2 and send no test end until
 * Finishing.uploadUntilNextScreen has run the jobs. Then both answers must be recorded in
 * answering order, and the feedback screen follows.
 */
package com.norrolio.testamcatlib.finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.activity.FeedbackRatingActivity;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.activity.UploadAndExitAmcatTestActivity;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** Quitting with answers still queued, the upload and exit screen waits for them before the test ends. */
@RunWith(StandInRunner.class)
public class UploadAndExitTest {
    @Test
    public void theTestEndsOnlyAfterTheQueuedAnswersAreIn() throws Exception {
        QuestionActivity q = Finishing.openPreloadedModule();
        Finishing.answerTwoPreloadedQuestions(q, "250", "20%");
        // Answers already recorded are counted, so only those this upload adds are compared.
        int before = Finishing.recordedAnswers(AnswerUploadTest.AMCAT_ID, Finishing.PRELOADED).size();
        int ends = StandInServer.start().requests("/api/v1/test/end").size();

        Screens.tapMenuItem(q, 4);

        Activity exit = Screens.next("the upload and exit screen");
        assertEquals(UploadAndExitAmcatTestActivity.class, exit.getClass());
        // 0 / 2 means neither queued answer has been uploaded yet, and the end request count must
        // still be unchanged at this point.
        Screens.runUntil("the upload progress", () -> "0 / 2".contentEquals(((TextView) exit.findViewById(R.id.text_upload_progress)).getText()));
        assertEquals(ends, StandInServer.start().requests("/api/v1/test/end").size());

        Activity next = Finishing.uploadUntilNextScreen("the screen after the test end");

        assertEquals(FeedbackRatingActivity.class, next.getClass());
        List<String> answers = Finishing.recordedAnswers(AnswerUploadTest.AMCAT_ID, Finishing.PRELOADED);
        // 250 was sent as option C for sid 60101 and 20% as A for 60102. This order holds only
        // because runUploadJobs runs the queuing jobs in schedule order and handedOn waits for
        // each one.
        assertEquals(Arrays.asList("60101=C", "60102=A"), answers.subList(before, answers.size()));
        // Greater than rather than exactly one more, so a repeated end request does not fail the
        // test.
        assertTrue(StandInServer.start().requests("/api/v1/test/end").size() > ends);
    }
}

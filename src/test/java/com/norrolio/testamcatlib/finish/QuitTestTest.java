/*
 * Quits the reasoning module through the options menu of the question screen. It checks the
 * screens that follow, upload and exit and then feedback, and the module and exit type of the end
 * request. It also checks that exactly one moduleEnds row was added, carrying the status that
 * request sent.
 */
package com.norrolio.testamcatlib.finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.activity.FeedbackRatingActivity;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.activity.UploadAndExitAmcatTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import standin.Received;
import standin.StandInServer;

/** The candidate quits from the question screen's menu; the test ends on the server and the feedback screen follows. */
@RunWith(StandInRunner.class)
public class QuitTestTest {
    @Test
    public void quittingFromTheMenuEndsTheTest() throws Exception {
        QuestionActivity q = Finishing.answerFirstReasoningQuestion(Finishing.USER);
        // The existing moduleEnds rows are counted, so only the rows this quit adds are compared.
        int ends = StandInServer.start().rows("moduleEnds").size();

        // Item 4 is checked by its title before it is tapped, so a change to the menu fails here
        // with a clear message.
        assertEquals("Quit test", shadowOf(q).getOptionsMenu().findItem(4).getTitle().toString());
        Screens.tapMenuItem(q, 4);

        Activity exit = Screens.next("the upload and exit screen");
        assertEquals(UploadAndExitAmcatTestActivity.class, exit.getClass());
        Activity feedback = Screens.next("the screen after the test end");
        assertEquals(FeedbackRatingActivity.class, feedback.getClass());
        Received end = StandInServer.start().lastRequest("/api/v1/test/end");
        assertEquals("602", end.param("moduleId"));
        // 4 is the exit type this menu quit sends.
        assertEquals("4", end.param("exitType"));
        // The module under way ended with the status the app sent.
        List<?> moduleEnds = StandInServer.start().rows("moduleEnds");
        // The expected status is read from the request rather than fixed, so the row must echo
        // whatever the app sent; the amcatId is the one the server holds for Finishing.USER.
        assertEquals("[{\"amcatId\":\"4100001000601\",\"moduleId\":602,\"moduleStatus\":" + end.param("moduleStatus") + "}]",
                moduleEnds.subList(ends, moduleEnds.size()).toString());
    }
}

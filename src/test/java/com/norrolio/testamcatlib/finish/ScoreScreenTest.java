/*
 * Two end-to-end checks of the score screen. The first takes GRADED_USER through the last
 * reasoning answer, the module listing and the score screen on to feedback, checking the shown
 * score, the stored percentile and a single completed moduleEnds row. The second runs a spoken
 * listening module through Cbt under LiveDevice's shadows, quits after one right answer, and
 * expects a score of 50.
 */
package com.norrolio.testamcatlib.finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.activity.AmcatScoreScreen;
import com.norrolio.testamcatlib.activity.FeedbackRatingActivity;
import com.norrolio.testamcatlib.activity.ModuleListingActivity;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.database.AmcatScoreHelper;
import com.norrolio.testamcatlib.model.ResultData;
import com.norrolio.testamcatlib.spoken.Cbt;
import com.norrolio.testamcatlib.spoken.LiveDevice;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** A candidate whose settings show grades finishes the test and sees each module's score and percentile as the stand-in computed them. */
@RunWith(StandInRunner.class)
public class ScoreScreenTest {
    @Test
    public void finishingShowsTheComputedScores() throws Exception {
        QuestionActivity q = Finishing.answerFirstReasoningQuestion(Finishing.GRADED_USER);
        // moduleEnds rows for this candidate are counted before the last answer, so only the end
        // this finish adds is checked.
        int ends = Finishing.rows("moduleEnds", "4100001000602").size();
        // A wrong answer to the second of two questions leaves one of two right. Being the last
        // question, it leads to the module listing instead of another question.
        TestTaking.answer(q, "a dog");
        Activity listing = Screens.next("the module listing");
        assertEquals(ModuleListingActivity.class, listing.getClass());

        // Proceeding from the listing leads on to the score screen.
        Screens.tap(listing.findViewById(R.id.btn_module_listing_proceed));

        Activity score = Screens.next("the score screen");
        assertEquals(AmcatScoreScreen.class, score.getClass());
        // The module name is awaited so the result rows are drawn before the texts are read.
        TestTaking.waitForText(score, "Logical Reasoning");
        List<String> texts = Screens.texts(score);
        // One of two answers right: 50, in the 50-69 band (percentile 60, kept with the score).
        assertTrue(texts.toString(), texts.containsAll(List.of("Rohan Das", "6002", "rohan.das@mail.example", "50")));
        // The percentile is checked in the app's stored results, not on screen; get(0) is the
        // first stored result.
        ResultData stored = AmcatScoreHelper.fetchResultDataList(score).get(0);
        assertEquals("60", stored.getPercentile());
        // The module ended once, completed (6), and the test end kept that status.
        List<JSONObject> moduleEnds = Finishing.rows("moduleEnds", "4100001000602");
        assertEquals(ends + 1, moduleEnds.size());
        assertEquals(6, moduleEnds.get(ends).getInt("moduleStatus"));

        // Proceeding asks for confirmation, and the positive button of the latest dialog leads to
        // feedback.
        Screens.tap(score.findViewById(R.id.btn_proceed_result));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Screens.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(FeedbackRatingActivity.class, Screens.next("the feedback screen").getClass());
    }

    /** Spoken multiple-choice answers count against their key: one of the two listening questions answered right, then the test quit, scores 50. */
    @Test
    @Config(shadows = {LiveDevice.LiveSurfaceView.class, LiveDevice.WaveDuration.class})
    public void spokenChoicesAreScoredAgainstTheirKey() throws Exception {
        QuestionActivity q = Cbt.checked(961);
        TestTaking.waitForText(q, "At the airport");
        // The first listening question is answered right, and quitting leaves the second
        // unanswered, so one of two gives 50.
        TestTaking.answer(q, "At the airport");
        TestTaking.waitForText(q, "Who is speaking?");
        Screens.tapMenuItem(q, 4);

        Screens.next("the upload and exit screen");
        // For this candidate the flow reaches the score screen straight after upload and exit.
        Activity score = Screens.next("the score screen");
        assertEquals(AmcatScoreScreen.class, score.getClass());
        TestTaking.waitForText(score, "Spoken English: Listening");
        assertTrue(Screens.texts(score).contains("50"));
    }
}

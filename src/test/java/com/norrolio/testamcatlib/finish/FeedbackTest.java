package com.norrolio.testamcatlib.finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.activity.FeedbackRatingActivity;
import com.norrolio.testamcatlib.activity.LoginActivity;
import com.norrolio.testamcatlib.activity.TestCompleteActivity;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** The candidate comments on the test without choosing a star; rating 0 and the comment reach the stand-in, the test complete screen follows, and its Finish leads back to login. */
@RunWith(StandInRunner.class)
public class FeedbackTest {
    @Test
    public void ratingIsPostedThenTheSessionEndsOnLogin() throws Exception {
        TestTaking.logIn(Finishing.USER);
        String amcatId = AnswerUploadTest.AMCAT_ID;
        // Rows are looked up under the same id the upload test uses, as the logged-in user's test.
        int ratings = Finishing.rows("feedback", amcatId).size();
        // The screen a finished test opens (executeQuitTestAmcatFlow), with what it keeps on the device.
        Activity feedback = Screens.start(FeedbackRatingActivity.class, new Intent());

        // No star is chosen: the screen sends rating 0.
        ((EditText) feedback.findViewById(R.id.edit_feedback_comment)).setText("Clear questions");
        Screens.tap(feedback.findViewById(R.id.btn_feedback_submit));

        Activity complete = Screens.next("the test complete screen");
        assertEquals(TestCompleteActivity.class, complete.getClass());
        List<JSONObject> rows = Finishing.rows("feedback", amcatId);
        assertEquals(ratings + 1, rows.size());
        // With no star chosen the posted rating is 0.
        assertEquals(0, rows.get(rows.size() - 1).getInt("rating"));
        assertEquals("Clear questions", rows.get(rows.size() - 1).getString("comment"));

        // Finish is expected to add one myamcatJoins row.
        int joins = Finishing.rows("myamcatJoins", amcatId).size();
        Screens.tap(complete.findViewById(R.id.test_complete_finish_btn));
        // Only the started intent is inspected; the login screen itself is not brought up.
        Intent login = Screens.nextStarted("the login screen");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(joins + 1, Finishing.rows("myamcatJoins", amcatId).size());
        // The default passed is true, so the assertion holds only if the intent carries the extra
        // set to false.
        assertFalse(login.getBooleanExtra("IS_APP_FRESH_START", true));
    }
}

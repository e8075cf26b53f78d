package com.norrolio.testamcatlib.finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.activity.AmcatUploadScreenActivity;
import com.norrolio.testamcatlib.activity.ModuleListingActivity;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.taketest.TestTaking;
import com.norrolio.testamcatlib.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * Answers of a preloaded module are queued, uploaded in the background (retried by
 * hand after an offline try), and the module ends once all are in.
 */
@RunWith(StandInRunner.class)
public class AnswerUploadTest {
    /**
     * Package-visible so that FeedbackTest reads rows under the same id.
     */
    static final String AMCAT_ID = "4100001000601";

    /** Opens the preloaded module, lets it load ahead, and answers its three questions; returns the upload screen it moves to. */
    static Activity answerPreloadedModule() throws Exception {
        QuestionActivity q = Finishing.openPreloadedModule();
        // Two preloaded questions are answered with "200" and "25%", and the third with "20"; the
        // third answer leads to the upload screen.
        Finishing.answerTwoPreloadedQuestions(q, "200", "25%");
        TestTaking.answer(q, "20");
        return Screens.next("the upload screen");
    }

    @Test
    public void queuedAnswersAreUploadedBeforeTheModuleEnds() throws Exception {
        Activity upload = answerPreloadedModule();
        assertEquals(AmcatUploadScreenActivity.class, upload.getClass());
        TestTaking.waitForText(upload, "Uploading data…");
        // Counts taken before uploading; the sublists below then hold only this test's rows.
        int before = Finishing.recordedAnswers(AMCAT_ID, Finishing.PRELOADED).size();
        int ends = StandInServer.start().rows("moduleEnds").size();

        // Offline the upload fails; once back online a finger's tap on Retry starts it again.
        ConnectivityManager connectivity = (ConnectivityManager) Finishing.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection; the saved info is put back before
        // Retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Screens.runUntil("the upload error", () -> {
            // Runs the queued upload on each poll until the failure shows the Retry button.
            Finishing.runUploadJobs();
            return upload.findViewById(R.id.btn_upload_retry).isShown();
        });
        assertTrue(Screens.texts(upload).contains(CommonUtils.findString("internetUnavailable", R.string.internetUnavailable)));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Screens.tap(upload.findViewById(R.id.btn_upload_retry));

        Activity next = Finishing.uploadUntilNextScreen("the module listing");

        assertEquals(ModuleListingActivity.class, next.getClass());
        List<String> answers = Finishing.recordedAnswers(AMCAT_ID, Finishing.PRELOADED);
        // The three answers arrive in question order as option letters.
        assertEquals(Arrays.asList("60101=B", "60102=B", "60103=A"), answers.subList(before, answers.size()));
        // The new moduleEnds rows are matched as JSON text, so the key order and the absence of
        // spaces must match exactly.
        assertTrue(StandInServer.start().rows("moduleEnds").subList(ends, StandInServer.start().rows("moduleEnds").size())
                .toString().contains("\"moduleId\":601,\"moduleStatus\":6"));
        // The only chosen module is over: the listing offers to finish the test.
        assertTrue(Screens.texts(next).contains("Finish"));
    }
}

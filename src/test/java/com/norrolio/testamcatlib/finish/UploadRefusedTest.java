/*
 * Covers two ways the server refuses answer uploads: the session ended on the server, or the
 * upload job's extras carry another API secret. Both go through one helper. It reaches the upload
 * screen, applies the change and runs upload jobs until the retry button shows. It then checks
 * that the error is visible, that no answers were recorded and that no further screen was started.
 */
package com.norrolio.testamcatlib.finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.view.View;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.activity.AmcatUploadScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The stand-in refuses the uploads (the login ran out, or the calls are signed with another
 * secret); the upload screen shows the error and a retry, and the module does not end.
 */
@RunWith(StandInRunner.class)
public class UploadRefusedTest {
    @Test
    public void refusedUploadsKeepTheCandidateOnTheUploadScreen() throws Exception {
        uploadsRefusedAfter(Finishing::endSessionOnServer);
    }

    @Test
    public void uploadsSignedWithAnotherSecretAreRefusedAsWithAnExpiredLogin() throws Exception {
        // The upload job (403, scheduled by the upload screen) signs with the secret it is handed.
        uploadsRefusedAfter(() -> ((JobScheduler) Finishing.app().getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob(403).getExtras().putString("API_SECRET_KEY", "another secret"));
    }

    /** Answers the preloaded module up to the upload screen, then uploads after the change: all refused. */
    private static void uploadsRefusedAfter(Runnable change) throws Exception {
        Activity upload = AnswerUploadTest.answerPreloadedModule();
        assertEquals(AmcatUploadScreenActivity.class, upload.getClass());
        int before = Finishing.recordedAnswers(AnswerUploadTest.AMCAT_ID, Finishing.PRELOADED).size();
        // The change comes after the answers are counted and before any upload job runs, so every
        // upload attempt meets it.
        change.run();

        Screens.runUntil("the upload error", () -> {
            // Jobs are run on every round, and a job scheduled again as a retry stays pending, so
            // the loop keeps running them until the screen shows the retry button.
            Finishing.runUploadJobs();
            return upload.findViewById(R.id.btn_upload_retry).getVisibility() == View.VISIBLE;
        });

        assertEquals(View.VISIBLE, upload.findViewById(R.id.text_upload_error).getVisibility());
        assertEquals(before, Finishing.recordedAnswers(AnswerUploadTest.AMCAT_ID, Finishing.PRELOADED).size());
        // No started activity means the flow stays on the upload screen and nothing after it
        // opened.
        assertNull(shadowOf(Finishing.app()).getNextStartedActivity());
    }
}

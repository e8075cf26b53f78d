package com.norrolio.testamcatlib.spoken;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.norrolio.testamcatlib.StandInLifecycle;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.SessionFlow;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.FeedbackRatingActivity;
import com.norrolio.testamcatlib.activity.SvarTestActivity;
import com.norrolio.testamcatlib.activity.UploadScreenActivity;
import com.norrolio.testamcatlib.database.SvarModuleDatabaseHelper;
import com.norrolio.testamcatlib.model.SvarQuestionDetail;
import com.norrolio.testamcatlib.model.SvarSectionDetail;
import com.norrolio.testamcatlib.service.NewUploadIntentService;
import com.norrolio.testamcatlib.service.jobs.NewUploadJobService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * The upload screen sends the recorded and chosen answers to the server, then asks for
 * feedback; leaving the test midway sends what is answered so far in the background.
 */
@RunWith(StandInRunner.class)
@Config(shadows = {LiveDevice.LiveSurfaceView.class, LiveDevice.WaveDuration.class})
public class UploadAnswersTest {
    @Test
    public void answersAreUploadedThenFeedbackIsAskedFor() throws Exception {
        Intent forward = Spoken.downloaded(Spoken.CANDIDATE);
        Application app = ApplicationProvider.getApplicationContext();
        // What the spoken test leaves: a recording for the first question, an option for the second.
        File recording = new File(app.getExternalFilesDir("svarRecordings"), "4200010000001_100001.wav");
        // Files.copy throws FileAlreadyExistsException if the target exists, so this needs an
        // external files directory that starts empty in each run.
        Files.copy(Paths.get("stubs/data/media/spoken/q1.wav"), recording.toPath());
        for (SvarSectionDetail section : SvarModuleDatabaseHelper.getSvarSectionDetail(app)) {
            for (SvarQuestionDetail q : section.getSvarQuestionDetails()) {
                // Worked case: question 100001 gets the recording's path, and any other question,
                // such as 100002, gets the option "2" that is asserted after the upload.
                String answer = q.getQuestionID() == 100001 ? recording.getAbsolutePath() : "2";
                // Every row gets the same submit time, so the server's submitTime for 100002 can
                // be compared with this exact string.
                SvarModuleDatabaseHelper.updateAnswerCredentialsInDB(app, q.getColumnId(), answer, "2025-01-01 10:00:00", 12, 1);
            }
        }

        Spoken.open(UploadScreenActivity.class, forward);
        // Under Robolectric the started service does not run by itself, so the test takes the
        // started intent and runs it synchronously with handleIntent; the server rows therefore
        // exist before they are read.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(NewUploadIntentService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildIntentService(NewUploadIntentService.class, upload).create().handleIntent();

        Intent next = Screens.nextStarted("the feedback screen");
        assertEquals(FeedbackRatingActivity.class.getName(), next.getComponent().getClassName());
        Map<Integer, JSONObject> stored = stored();
        // The recording is checked only by size: the server's "bytes" must equal the local file's
        // length.
        assertEquals(recording.length(), stored.get(100001).getLong("bytes"));
        assertEquals("2", stored.get(100002).getString("answer"));
        assertEquals("2025-01-01 10:00:00", stored.get(100002).getString("submitTime"));
        // Both seeded questions come back from the same getSvarUploadData query that the
        // background test uses.
        List<SvarQuestionDetail> uploaded = SvarModuleDatabaseHelper.getSvarUploadData(app, 3);
        assertEquals(2, uploaded.size());
    }

    @Test
    public void answersGivenBeforeLeavingTheTestAreUploadedInTheBackground() throws Exception {
        // A copy is made so that setClass below does not change the intent that Spoken.downloaded
        // returned.
        Intent forward = new Intent(Spoken.downloaded(Spoken.CANDIDATE));
        Application app = ApplicationProvider.getApplicationContext();
        forward.setClass(app, SvarTestActivity.class);
        // A controller, not a started activity, so the test can pause the screen itself.
        ActivityController<SvarTestActivity> test = StandInLifecycle.screen(SvarTestActivity.class, forward);
        Spoken.answerFirstQuestionAloud(test.get());
        // Waiting for the next question's prompt makes sure the spoken answer was taken before the
        // screen is left.
        Spoken.waitForText(test.get(), "You will hear a question. Choose the answer.");
        // The candidate leaves the test: what is answered so far goes up in the background.
        test.pause();

        // If pausing did not schedule a job under id 200, getPendingJob returns null and the next
        // line fails with a NullPointerException rather than an assertion.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(200);
        assertEquals(NewUploadJobService.class.getName(), job.getService().getClassName());
        NewUploadJobService service = StandInLifecycle.service(NewUploadJobService.class);
        // The shadow scheduler only records jobs, so onStartJob is called by hand with parameters
        // built from the pending job's id and extras.
        service.onStartJob(SessionFlow.parameters(job.getId(), job.getExtras()));
        // The job finishes asynchronously; the check waits until the shadow service reports that
        // jobFinished was called.
        Screens.runUntil("the background upload", () -> shadowOf(service).getIsJobFinished());
        // The recording's path is read back from the database row, because here the test screen
        // named the file, not the test.
        File recording = new File(SvarModuleDatabaseHelper.getSvarUploadData(app, 3).get(0).getFilePath());
        assertEquals(recording.length(), stored().get(100001).getLong("bytes"));
        // Only the first question was answered before the pause, so exactly one row is waiting to
        // upload.
        assertEquals(1, SvarModuleDatabaseHelper.getSvarUploadData(app, 3).size());
    }

    /** The stand-in's stored answers of the candidate, by sid. */
    private static Map<Integer, JSONObject> stored() throws Exception {
        // Rows come back as JSON text and are parsed one by one; rows of other candidates are
        // skipped, and a later row with the same sid replaces an earlier one in the map.
        Map<Integer, JSONObject> stored = new HashMap<>();
        for (Object row : StandInServer.start().rows("spokenAnswers")) {
            JSONObject r = new JSONObject(row.toString());
            if (r.getString("amcatId").equals(Spoken.AMCAT_ID)) {
                stored.put(r.getInt("sid"), r);
            }
        }
        return stored;
    }
}

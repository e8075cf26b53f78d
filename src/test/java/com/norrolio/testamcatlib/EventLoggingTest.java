/*
 * Traces screen events from the terms screen into the local log table and on to StandInServer.
 * Pausing and resuming queue saving jobs, and runLogSavingJobs writes their events into the list
 * fetchLoggingEventsList returns for 1. Running the logging job (100) must then empty the lists
 * for 1 and 2 in a single upload, add exactly the saved count to the server's logEvents rows, and
 * include the pause and resume messages.
 */
package com.norrolio.testamcatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobInfo;

import com.norrolio.testamcatlib.database.SvarModuleDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import standin.Received;
import standin.StandInServer;

/** Screen events go to the log table through their jobs, and the logging job uploads them. */
@RunWith(StandInRunner.class)
public class EventLoggingTest {
    private final StandInServer server = StandInServer.start();

    @Test
    public void screenEventsAreSavedAndUploadedWithTheSession() {
        // The candidate pauses on the terms screen and resumes: resuming starts the logging job (100).
        SessionFlow.loginToTerms("candidate1", "Pass@1234").userLeaving().pause().stop();
        shadowOf(SessionFlow.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The pause screen is created from the intent the terms screen started, and tapping its
        // resumeView leads back and schedules the logging job.
        Screens.tap(SessionFlow.create(SessionFlow.nextIntent("the pause screen")).get().findViewById(R.id.resumeView));
        // Read right after Resume, so this holds the job that Resume scheduled; it is run by hand
        // further down.
        JobInfo logging = SessionFlow.jobs().getPendingJob(100);

        // saved is the number of events the jobs wrote, and the wait requires the table to hold
        // exactly that many.
        int saved = SessionFlow.runLogSavingJobs();
        assertTrue(saved > 0);
        Screens.runUntil("the events in the log table",
                () -> SvarModuleDatabaseHelper.fetchLoggingEventsList(SessionFlow.app(), 1).size() == saved);

        // The request log is cleared and the row count taken now, so only this job's upload is
        // counted.
        server.clearRequests();
        int before = server.rows("logEvents").size();
        SessionFlow.runJob(logging);
        Screens.runUntil("the upload", () -> SvarModuleDatabaseHelper.fetchLoggingEventsList(SessionFlow.app(), 2).isEmpty()
                && SvarModuleDatabaseHelper.fetchLoggingEventsList(SessionFlow.app(), 1).isEmpty());

        List<Received> uploads = server.requests("/api/v1/debugging/log-events");
        assertEquals(1, uploads.size());
        assertEquals("4100001000101", uploads.get(0).param("amcatId"));
        List<?> rows = server.rows("logEvents");
        // Rows present before the job sit ahead of index before, so only the new tail is counted
        // and searched.
        assertEquals(saved, rows.size() - before);
        String stored = rows.subList(before, rows.size()).toString();
        assertTrue(stored.contains("Event :resume clicked"));
        // The doubled backslash matches a backslash followed by n in the rows' text, so the
        // message's line breaks are compared in escaped form.
        assertTrue(stored.contains("Event :pause\\nType :amcat\\nMessage :TermsConditionsActivity"));
    }
}

/*
 * Drives the question screen into and through finishing a module under Robolectric, and plays the
 * system's part itself. It binds and starts PreloadQuestionsService by hand, and it runs the
 * UploadAnswersJobService jobs the app schedules with the JobScheduler. Call openModule first in
 * each test: it resets the map of running jobs and creates the preload service instance that
 * runStartedServices later feeds. The running map is static and is kept between calls to
 * runUploadJobs, so a job whose onStartJob returned true is not started twice. The query helpers
 * read rows and session state back from StandInServer to check what the app sent.
 */
package com.norrolio.testamcatlib.finish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.test.core.app.ApplicationProvider;

import com.norrolio.testamcatlib.StandInLifecycle;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.SessionFlow;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.database.McqQuestionDBHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.service.PreloadQuestionsService;
import com.norrolio.testamcatlib.service.jobs.UploadAnswersJobService;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The system's side of finishing a test: the services and jobs the question and upload screens start, run as Android would. */
final class Finishing {
    static final String USER = "finisher1";
    static final String GRADED_USER = "finisher2";
    /**
     * Module ids passed to TestTaking.openModule. PRELOADED is the module whose three stored
     * questions openPreloadedModule waits for, and REASONING is the module
     * answerFirstReasoningQuestion opens.
     */
    static final int PRELOADED = 601;
    static final int REASONING = 602;

    /** The id of the job that uploads the queued answers (QuestionActivity.startUploadService). */
    private static final int UPLOAD_JOB = 403;

    /**
     * Set by openModule and read by runStartedServices. If openModule was never called,
     * onStartCommand is called on null and throws NullPointerException.
     */
    private static PreloadQuestionsService preloadService;
    /** Upload jobs started and not finished yet, each as it was scheduled. */
    private static final Map<JobInfo, UploadAnswersJobService> running = new IdentityHashMap<>();

    private Finishing() {
    }

    static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Logs in and opens a module's first question, with the preload service there for the question screen to bind. */
    static QuestionActivity openModule(String user, int module) throws Exception {
        // The map is static and outlives each test's application, so jobs left over from an
        // earlier test are dropped here.
        running.clear();
        // The service is created before the screen opens, and its binder is registered with the
        // shadow application. When QuestionActivity binds, it connects to this same instance,
        // which runStartedServices later starts.
        preloadService = StandInLifecycle.service(PreloadQuestionsService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), PreloadQuestionsService.class),
                preloadService.onBind(new Intent()));
        // The cast assumes the module opens on the question screen; any other first screen raises
        // ClassCastException.
        QuestionActivity q = (QuestionActivity) TestTaking.openModule(user, module);
        TestTaking.skipTutorial(q);
        return q;
    }

    /** Logs in, opens the preloadable module at its first question and runs the preload it starts until its questions are stored. */
    static QuestionActivity openPreloadedModule() throws Exception {
        QuestionActivity q = openModule(USER, PRELOADED);
        // The first question is awaited before the started services are drained, so the preload
        // start request is expected to be queued by then.
        TestTaking.waitForText(q, "A shop sells 40 pens a day. How many in 5 days?");
        runStartedServices();
        // Loops until the app's question database holds all three of the module's questions.
        Screens.runUntil("the preloaded questions", () -> McqQuestionDBHelper.fetchMCQQuestionList(app()).size() == 3);
        return q;
    }

    /** Answers the preloaded module's first two questions, waiting for each next one. */
    static void answerTwoPreloadedQuestions(QuestionActivity q, String first, String second) {
        TestTaking.answer(q, first);
        // Each wait makes sure the next answer goes to the new question and not to the one still
        // showing.
        TestTaking.waitForText(q, "Sales rose from 80 to 100. By what percent?");
        TestTaking.answer(q, second);
        TestTaking.waitForText(q, "Half of 30 plus a third of 30?");
    }

    /** Logs in, opens the reasoning module, answers its first question right and waits for the second. */
    static QuestionActivity answerFirstReasoningQuestion(String user) throws Exception {
        QuestionActivity q = openModule(user, REASONING);
        TestTaking.waitForText(q, "Next in the series 2, 4, 8, 16?");
        TestTaking.answer(q, "32");
        TestTaking.waitForText(q, "If all cats are animals and Tom is a cat, Tom is:");
        return q;
    }

    /** Runs the services the app started (the preload), as the system would. */
    static int runStartedServices() {
        // n is both the returned count and the startId, so successive starts get ids 1, 2, 3 as
        // the system would hand them out.
        int n = 0;
        Intent started;
        // Each call takes the intent off the shadow's queue, so the loop ends once every started
        // service has been seen. Intents for other services are dropped without being run.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(PreloadQuestionsService.class.getName())) {
                preloadService.onStartCommand(started, 0, ++n);
            }
        }
        return n;
    }

    /**
     * Runs the pending jobs of the answer upload job service as the system would: the jobs that
     * queue one answer each (scheduled as the answers were given) before the upload job, and a job
     * still running (started, not yet finished) is not started again; it counts as pending until it
     * finishes, unless it was scheduled anew meanwhile (a retry), which stays pending.
     */
    static int runUploadJobs() {
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Retires finished jobs first. If the scheduler's pending entry is still the very JobInfo
        // that was started (== and the identity map compare instances), the job was not scheduled
        // again, so it is cancelled. A retry is a new JobInfo, so it stays pending and runs again
        // below.
        running.entrySet().removeIf(job -> {
            boolean finished = shadowOf(job.getValue()).getIsJobFinished();
            if (finished && scheduler.getPendingJob(job.getKey().getId()) == job.getKey()) {
                scheduler.cancel(job.getKey().getId());
            }
            return finished;
        });
        int n = 0;
        // Copied so the list can be sorted and the scheduler can be cancelled into while the loop
        // runs.
        List<JobInfo> pending = new ArrayList<>(scheduler.getAllPendingJobs());
        // Sorting on a boolean puts false first, so every answer-queuing job comes before
        // UPLOAD_JOB. The sort is stable, so the queuing jobs keep the scheduler's order: pending
        // ids 7, 403, 8 run as 7, 8, 403.
        pending.sort(Comparator.comparing(job -> job.getId() == UPLOAD_JOB));
        for (JobInfo job : pending) {
            // Only jobs of the answer upload service run here. A job whose id matches a job still
            // running is skipped, as the system would not start it again.
            if (job.getService().getClassName().equals(UploadAnswersJobService.class.getName())
                    && running.keySet().stream().noneMatch(started -> started.getId() == job.getId())) {
                UploadAnswersJobService service = StandInLifecycle.service(UploadAnswersJobService.class);
                // true means the job carries on in the background, so it is tracked until the
                // shadow reports it finished. false means it is already done, so it is cancelled
                // and its thread is awaited before the next job starts.
                if (service.onStartJob(SessionFlow.parameters(job.getId(), job.getExtras()))) {
                    running.put(job, service);
                } else {
                    scheduler.cancel(job.getId());
                    handedOn(service);
                }
                // Counts every job started, whether it finished at once or kept running.
                n++;
            }
        }
        return n;
    }

    /**
     * Waits until the job's background thread has handed its answer on. The system runs the jobs
     * of one service on one instance, so their answers reach the queue in the order the jobs start;
     * here each job has its own instance and thread, which must not overtake each other.
     */
    private static void handedOn(UploadAnswersJobService service) {
        try {
            // The private field is read by reflection. If it is renamed, this fails with an
            // AssertionError rather than silently skipping the wait.
            Field background = UploadAnswersJobService.class.getDeclaredField("backgroundHandler");
            background.setAccessible(true);
            CountDownLatch done = new CountDownLatch(1);
            ((Handler) background.get(service)).post(done::countDown);
            done.await(10, TimeUnit.SECONDS);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs upload jobs as they come until the app starts its next screen, and returns that screen. */
    static Activity uploadUntilNextScreen(String what) {
        // A one-element array lets the lambda hand out the intent. Each round runs the pending
        // jobs, then takes the next started activity off the shadow's queue.
        Intent[] next = new Intent[1];
        Screens.runUntil(what, () -> {
            runUploadJobs();
            return (next[0] = shadowOf(app()).getNextStartedActivity()) != null;
        });
        return Screens.startIntent(next[0]);
    }

    /** The answers (sid -> answer) the stand-in recorded for a module of a candidate. */
    static List<String> recordedAnswers(String amcatId, int module) throws Exception {
        List<String> out = new ArrayList<>();
        // Rows are parsed from their text, rows with a null answerResponse are skipped, and the
        // server's row order is kept, giving entries such as 60101=C.
        for (Object row : StandInServer.start().rows("answers")) {
            JSONObject r = new JSONObject(row.toString());
            if (r.getString("amcatId").equals(amcatId) && r.getInt("moduleId") == module && !r.isNull("answerResponse")) {
                out.add(r.getInt("sid") + "=" + r.get("answerResponse"));
            }
        }
        return out;
    }

    /** The stand-in's rows of a table for a candidate, as JSON. */
    static List<JSONObject> rows(String table, String amcatId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (Object row : StandInServer.start().rows(table)) {
            JSONObject r = new JSONObject(row.toString());
            // optString keeps a row without an amcatId from throwing; such a row simply does not
            // match.
            if (amcatId.equals(r.optString("amcatId"))) {
                out.add(r);
            }
        }
        return out;
    }

    /** The candidate's login on the stand-in ends (its token runs out). */
    static void endSessionOnServer() {
        // Needs a logged-in user, because the api token handed to the server state comes from the
        // app's user database.
        StandInServer.start().state().endSession(UserDatabaseHelper.fetchAuthDetailDB(app()).getApiToken());
    }
}

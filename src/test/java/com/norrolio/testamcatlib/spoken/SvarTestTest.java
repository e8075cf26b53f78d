/*
 * Tests the spoken test screen end to end. The candidate answers the first section aloud, then the
 * recording source is swapped for one that blocks on a latch. A choice is made in the second
 * section, and the test checks the upload screen and the two stored answers. It then releases the
 * latch and waits for every RecordPlayView thread started during the test to end. A default
 * uncaught-exception handler collects failures from any thread, and the test asserts that none
 * arrived.
 */
package com.norrolio.testamcatlib.spoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.SvarTestActivity;
import com.norrolio.testamcatlib.activity.UploadScreenActivity;
import com.norrolio.testamcatlib.database.SvarModuleDatabaseHelper;
import com.norrolio.testamcatlib.model.SvarQuestionDetail;
import com.norrolio.testamcatlib.views.AnswerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

/** The phone-style spoken test, section by section: listen, speak or choose, then on to the upload screen. */
@RunWith(StandInRunner.class)
@Config(shadows = {LiveDevice.LiveSurfaceView.class, LiveDevice.WaveDuration.class})
public class SvarTestTest {
    @Test
    public void sectionsAreListenedToAndAnswered() {
        // These are the recorder threads already alive from earlier tests, so only threads started
        // here are waited for.
        Set<Thread> earlier = recordingThreads();
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The handler catches exceptions on every thread, including the recorder's, which would
        // not fail the test otherwise.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        // The test screen comes after the checks, with what they hand on.
        SvarTestActivity screen = Spoken.open(SvarTestActivity.class, Spoken.downloaded(Spoken.CANDIDATE));

        Spoken.answerFirstQuestionAloud(screen);
        // The recording's thread is in a read as the recording is stopped and saved; the read returns at the upload screen.
        CountDownLatch uploadScreen = new CountDownLatch(1);
        // From here each read blocks until the upload screen is reached, so the recording is
        // stopped and saved while its thread is mid-read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                try {
                    uploadScreen.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // This reports a full read without writing anything.
                return sizeInBytes;
            }
        });

        Spoken.waitForText(screen, "You will hear a question. Choose the answer.");
        Screens.tap(Spoken.proceedWhenReady(screen));
        Spoken.waitForText(screen, "Which day comes after Monday?");
        choose(screen, "Tuesday");

        Intent next = Screens.nextStarted("the upload screen");
        assertEquals(UploadScreenActivity.class.getName(), next.getComponent().getClassName());
        List<SvarQuestionDetail> answered = SvarModuleDatabaseHelper.getSvarUploadData(screen, 1);
        assertEquals(2, answered.size());
        for (SvarQuestionDetail q : answered) {
            if (q.getQuestionID() == 100001) {
                // A recording is named from the AMCAT id and question id; more than 44 bytes means
                // audio beyond the WAV header.
                assertTrue(new File(q.getFilePath()).getName().equals("4200010000001_100001.wav"));
                assertTrue(new File(q.getFilePath()).length() > 44);
            } else {
                // A chosen option is stored in the file path field, here "2".
                assertEquals("2", q.getFilePath());
            }
        }
        // The recording's own thread ends without an exception nobody caught.
        uploadScreen.countDown();
        // This waits until no recorder thread remains that was not alive before the test.
        Screens.runUntil("the recording thread's end", () -> earlier.containsAll(recordingThreads()));
        // The previous handler is restored before asserting, so it is back in place whether or not
        // the assertion passes.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals(List.of(), uncaught);
    }

    /** The live threads that record (RecordPlayView's). */
    private static Set<Thread> recordingThreads() {
        // Recorder threads are recognised only by the name "RecordPlayView".
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("RecordPlayView")).collect(Collectors.toSet());
    }

    private static void choose(Activity screen, String option) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, option, View.FIND_VIEWS_WITH_TEXT);
        // The match is usually the option's text view, so this climbs to its AnswerView row, which
        // holds the tick to proceed.
        View row = found.get(0);
        while (!(row instanceof AnswerView)) {
            row = (View) row.getParent();
        }
        Screens.tap(row);
        // Tapping the row selects the option; the tick inside it submits the answer.
        Screens.tap(row.findViewById(R.id.imgView_answer_tick_answer_proceed));
    }
}

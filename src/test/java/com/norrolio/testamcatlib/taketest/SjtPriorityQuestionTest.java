/*
 * Opens module 521, accepts the ranking dialog and drags the third statement one row up with
 * made-up touch events, then proceeds. It checks that the row at index 1 now reads "Report". Once
 * the next question shows, it checks that the answer recorded for 52101 is the order [1,3,2].
 * dragUpOneRow sends the RecyclerView a down, ten moves and an up, and advances Robolectric's main
 * looper between them, so the list sees a long press followed by gradual motion.
 */
package com.norrolio.testamcatlib.taketest;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.QuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import java.time.Duration;

/** The ranking question: the statements are put in order by dragging, and the order is sent. */
@RunWith(StandInRunner.class)
public class SjtPriorityQuestionTest {
    @Test
    public void draggingAStatementUpChangesTheRanking() throws Exception {
        QuestionActivity q = TestTaking.openModule(521);
        TestTaking.waitForText(q, "Rank these actions, most useful first, for a team that missed a deadline.");
        TestTaking.tapInDialog("OK");
        RecyclerView list = q.findViewById(R.id.recycler_answers);
        dragUpOneRow(list, 2);
        assertEquals("Report", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.text_sjt_priority_heading)).getText().toString());
        TestTaking.tap(q, "Proceed");

        TestTaking.skipTutorial(q);
        TestTaking.waitForText(q, "6 x 7 = ?");
        // Stripping spaces makes the check hold however the stored JSON array is spaced.
        assertEquals("[1,3,2]", TestTaking.recordedAnswer(52101).replace(" ", ""));
    }

    /** Long-presses a row and drags it onto the row above, as a finger would. */
    private static void dragUpOneRow(RecyclerView list, int row) {
        View from = list.getChildAt(row);
        View to = list.getChildAt(row - 1);
        float x = from.getWidth() / 2f;
        float startY = from.getTop() + from.getHeight() / 2f;
        // The row moves once its centre is past the middle of the row above.
        float endY = to.getTop() - to.getHeight() / 2f + 5;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, startY, 0));
        // Holding the finger down for a second of looper time lets the long-press timeout fire,
        // which is what starts a drag.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Ten equal steps: with the numbers above, each move is 19.5 px and comes 50 ms after the
        // last, so the motion is gradual rather than a single jump.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x,
                    startY + (endY - startY) * i / 10f, 0));
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, endY, 0));
        // The wait after the up lets the drop settle before the caller reads the list's children.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}

package com.norrolio.testamcatlib.taketest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.QuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/**
 * The biometric image question: the sample comes from the stand-in, a tap on it marks a point,
 * and the point is sent; a type 128 sample, marked all good, is sent as such.
 */
@RunWith(StandInRunner.class)
public class BiometricImageQuestionTest {
    @Test
    public void tappingThePointOnTheSampleIsSent() throws Exception {
        QuestionActivity q = TestTaking.openModule(506);
        TestTaking.waitForText(q, "Tap the smudged part of this fingerprint sample, or mark it all good.");
        assertNotNull(StandInServer.start().lastRequest("/media/figure.png"));

        ImageView sample = sample(q.getWindow().getDecorView());
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same view-local point, 80 ms apart, make a single tap at x 40, y
        // 60.
        sample.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        sample.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 40, 60, 0));
        TestTaking.tap(q, "Proceed");

        TestTaking.waitForText(q, "Mark the smudged part of this palm print sample, or mark it all good.");
        TestTaking.tap(q, "No error");
        TestTaking.tap(q, "Proceed");

        TestTaking.waitForText(q, "Capture the moment the face scan succeeds.");
        // Only the form "number|number" is checked, not the stored values themselves.
        assertTrue(TestTaking.recordedAnswer(50601).matches("[0-9.]+\\|[0-9.]+"));
        assertEquals("allgood", TestTaking.recordedAnswer(50603));
    }

    /** The image view showing the downloaded sample. */
    private static ImageView sample(View root) {
        // A depth-first search that returns the first ImageView whose drawable is a
        // BitmapDrawable, so image views showing other drawable types are passed over. It returns
        // null when none matches, and the tap above then fails with a NullPointerException.
        if (root instanceof ImageView && ((ImageView) root).getDrawable() instanceof BitmapDrawable) {
            return (ImageView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ImageView found = sample(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

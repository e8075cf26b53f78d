/*
 * Installs the device's media decoder, opens module 951 of "qimages1" and plays two scans through
 * captureMoment, each captured half a second in and submitted. After the tutorial that follows, it
 * checks the first moment's shown format and that both shown moments equal the recorded answers
 * for 95101 and 95103. captureMoment holds the order the screen needs: surface ready, play
 * enabled, capture enabled only after play, then submit.
 */
package com.norrolio.testamcatlib.taketest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.videointerview.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

import standin.StandInServer;

/**
 * The biometric video question: the scan comes from the stand-in and plays on the question's
 * video surface; a tap while it plays captures the moment, which is sent, and the next question
 * comes: a type 129 scan, captured the same way, then a plain one.
 */
@RunWith(StandInRunner.class)
public class BiometricVideoQuestionTest {
    @Test
    public void capturedMomentOfThePlayingScanIsSent() throws Exception {
        // Called before the module opens, so the decoder is already in place when the question
        // loads its clip.
        Device.mediaDecoder();
        QuestionActivity q = (QuestionActivity) TestTaking.openModule("qimages1", 951);
        TestTaking.waitForText(q, "Play the scan and capture the moment the face is matched.");
        assertNotNull(StandInServer.start().lastRequest("/media/clip.mp4"));
        String moment = captureMoment(q);
        TestTaking.waitForText(q, "Play the second scan and capture the moment the face is matched.");
        String second = captureMoment(q);

        TestTaking.skipTutorial(q);
        TestTaking.waitForText(q, "How many scans did you review?");
        // Minutes, then the position in milliseconds: half a second or a little more into the scan.
        assertTrue(moment, moment.matches("00:00[5-9]\\d\\d"));
        assertEquals(moment, TestTaking.recordedAnswer(95101));
        assertEquals(second, TestTaking.recordedAnswer(95103));
    }

    /** Plays the scan on screen, captures it half a second in and submits; returns the moment shown. */
    private static String captureMoment(QuestionActivity q) {
        // The question's views are built asynchronously, so the texture view is waited for before
        // it is used.
        Screens.runUntil("the video surface", () -> q.findViewById(R.id.textureView) != null);
        Device.drawPreview((TextureView) q.findViewById(R.id.textureView));
        View play = q.findViewById(R.id.btnPlay);
        View capture = q.findViewById(R.id.showAllGoodView);
        Screens.runUntil("the scan ready to play", play::isEnabled);
        // Capture must stay disabled until the scan is playing.
        assertFalse(capture.isEnabled());

        Screens.tap(play);
        assertTrue(capture.isEnabled());
        // Half a second of the one-second scan plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Screens.tap(capture);
        View submit = q.findViewById(R.id.submitViewBiometric);
        assertTrue(submit.isEnabled());
        // The moment is read before submitting, because submitting moves on to the next question.
        String moment = ((TextView) q.findViewById(R.id.capturedTimeView)).getText().toString();
        Screens.tap(submit);
        return moment;
    }
}

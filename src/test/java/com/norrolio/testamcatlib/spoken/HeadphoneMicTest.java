/*
 * Tests the headphone and microphone checks that follow the illustrations. checks downloads the
 * package for a candidate and proceeds from the illustrations. Each step is then a tap on the
 * recorder overlay, to play the clip or to record, followed by the positive button. With a voice
 * on the microphone the checks lead to SvarTestActivity; with silence the microphone step shows
 * the failure page.
 */
package com.norrolio.testamcatlib.spoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.HeadphoneMicTestingActivity;
import com.norrolio.testamcatlib.activity.IllustrationActivity;
import com.norrolio.testamcatlib.activity.SvarTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The headphone check plays the clarity clip, the microphone check records and plays back; a silent microphone fails. */
@RunWith(StandInRunner.class)
@Config(shadows = {LiveDevice.LiveSurfaceView.class, LiveDevice.WaveDuration.class})
public class HeadphoneMicTest {
    @Test
    public void headphoneAndMicrophoneChecksLeadToTheTest() {
        HeadphoneMicTestingActivity screen = checks();
        Spoken.waitForText(screen, "Check your headphones");
        listenOrSpeak(screen);
        Spoken.waitForText(screen, "Can you hear the sound clearly?");
        proceed(screen);

        Spoken.waitForText(screen, "Check your microphone");
        // The voice source must be set before the recorder is tapped, or the check hears whatever
        // source was set last.
        LiveDevice.microphone(true);
        listenOrSpeak(screen);
        Spoken.waitForText(screen, "Say your name aloud");
        proceed(screen);

        Intent next = Screens.nextStarted("the spoken test");
        assertEquals(SvarTestActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void silentMicrophoneShowsTheFailurePage() {
        HeadphoneMicTestingActivity screen = checks();
        listenOrSpeak(screen);
        proceed(screen);

        Spoken.waitForText(screen, "Check your microphone");
        // Silence means every sample is zero, which the recorder judges as no voice.
        LiveDevice.microphone(false);
        Spoken.tap(screen, R.id.recorder_overlay_view);

        Spoken.waitForText(screen, "Your microphone did not pick up your voice");
        // The advice is matched as part of a longer text.
        assertTrue(Screens.texts(screen).stream().anyMatch(t -> t.contains("Move to a quieter place and try again.")));
    }

    // This reaches the check screen the way a candidate does, so it gets the extras the download
    // and illustrations hand on.
    private static HeadphoneMicTestingActivity checks() {
        IllustrationActivity illustrations = Spoken.open(IllustrationActivity.class, Spoken.downloaded(Spoken.CANDIDATE));
        Screens.tap(illustrations.findViewById(R.id.btn_proceed));
        return (HeadphoneMicTestingActivity) Screens.next("the headphone check");
    }

    /** Taps the player: plays the clip, or records and plays the recording back. */
    private static void listenOrSpeak(Activity screen) {
        Spoken.tap(screen, R.id.recorder_overlay_view);
    }

    private static void proceed(Activity screen) {
        Spoken.tap(screen, R.id.btn_positive);
    }
}

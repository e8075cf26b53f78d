/*
 * Helpers that bring the question screen of a computer-based module to its spoken questions, for
 * the tests in this package. open stubs every media source to play for 400 ms, then logs in USER
 * through TestTaking. checked adds passChecks, which walks the illustration, headphone and
 * microphone steps in that order, waiting for each step's heading before tapping. speak answers a
 * question aloud. fetches and recording read back from StandInServer which audio files were served
 * and which recording was stored. The media-info provider and the microphone source are global
 * shadow state, so each later call replaces the one set before.
 */
package com.norrolio.testamcatlib.spoken;

import android.app.Activity;
import android.view.View;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/**
 * Brings a candidate to the spoken questions of a computer-based module (module class 22,
 * questions-cbt.json, users-cbt.json), on a device whose audio files play for 400 ms.
 */
public final class Cbt {
    static final String USER = "speaker96";

    private Cbt() {
    }

    /** Logs in and opens a module; returns the question screen, which starts with the illustration. */
    static QuestionActivity open(int module) throws Exception {
        // The provider applies to every media player from here on; a later setMediaInfoProvider
        // call, such as the recording one in CbtQuestionsTest, replaces it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        return (QuestionActivity) TestTaking.openModule(USER, module);
    }

    /** Opens a module and passes its illustration and the headphone and microphone checks. */
    public static QuestionActivity checked(int module) throws Exception {
        QuestionActivity screen = open(module);
        passChecks(screen);
        return screen;
    }

    /** Proceeds from the illustration, listens to the headphone clip, speaks for the microphone check. */
    static void passChecks(Activity screen) {
        Spoken.tap(screen, R.id.btn_proceed);
        // Each heading must show before the recorder is tapped, or the tap would land on the
        // previous step's view.
        Spoken.waitForText(screen, "Headphone test");
        Spoken.tap(screen, R.id.recorder_overlay_view);
        Spoken.tap(screen, R.id.btn_positive);
        Spoken.waitForText(screen, "Microphone test");
        // The voice source must be set before the recorder is tapped for the microphone check,
        // since the recorder reads whatever source is current.
        LiveDevice.microphone(true);
        Spoken.tap(screen, R.id.recorder_overlay_view);
        Spoken.tap(screen, R.id.btn_positive);
    }

    /** The number of times the stand-in has served a question audio file. */
    static int fetches(String file) {
        // The count covers every request the server has seen, so callers take it before an action
        // and compare after; only the increase means anything.
        return StandInServer.start().requests("/web/questions-data/" + file).size();
    }

    /** Speaks for three seconds once the recorder is on (after the question's audio), then proceeds. */
    static void speak(Activity screen) {
        View proceed = Spoken.proceedWhenReady(screen);
        LiveDevice.microphone(true);
        // The wait is by wall clock because LiveDevice's microphone sleeps to deliver samples in
        // real time: three seconds gives about 24000 samples, 48000 bytes.
        long until = System.currentTimeMillis() + 3000;
        Screens.runUntil("three seconds of speech", () -> System.currentTimeMillis() > until);
        Screens.tap(proceed);
    }

    /** The recording the stand-in stored for a question, as JSON, or null. */
    static JSONObject recording(int sid) throws Exception {
        JSONObject out = null;
        // Every row is scanned and the last one with a matching sid is kept, so the latest stored
        // recording wins; with no match the result stays null.
        for (Object row : StandInServer.start().rows("cbtRecordings")) {
            JSONObject r = new JSONObject(row.toString());
            if (r.getInt("sid") == sid) {
                out = r;
            }
        }
        return out;
    }
}

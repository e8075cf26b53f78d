/*
 * Opens animated SJT modules 805 and 806 for the shared candidate, skips the tutorial and runs
 * each scene's download job by hand through Simulations.runAnimationDownload. The first test
 * checks the fetched scene files, that the played speech stays clear of the sound toggle, and the
 * best and worst choices recorded for 80501. The second counts the server's requests for a missing
 * background.
 */
package com.norrolio.testamcatlib.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/** An animated SJT scene is downloaded, played and judged, and the next scene comes; a scene whose files are missing ends in an error. */
@RunWith(StandInRunner.class)
public class SjtAnimationTest {
    /**
     * Base path of the scene files on StandInServer; character zips, sound zips and backgrounds
     * sit under it.
     */
    private static final String ANIM = "/web/questions-data/animation-sjt/";

    @Test
    public void judgingTheSceneBringsTheNextScene() throws Exception {
        Activity q = TestTaking.openModule(Simulations.USER, 805);
        TestTaking.skipTutorial(q);
        Simulations.runAnimationDownload();
        TestTaking.waitForText(q, "Watch the scene. Mark the best and the worst thing the manager can do.");
        assertNotNull(StandInServer.start().lastRequest(ANIM + "images/characters/11/front/neutral/talk.zip"));
        assertNotNull(StandInServer.start().lastRequest(ANIM + "sounds/80501.zip"));

        // Played, the scene's speech shows clear of the sound button's word.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        View root = q.getWindow().getDecorView();
        // The play control is the first child of the Play label's parent, not the label itself.
        Screens.tap(((ViewGroup) TestTaking.find(root, "Play").getParent()).getChildAt(0));
        TestTaking.waitForText(q, "Where is the report I asked for on Monday?");
        Rect speech = Screens.textBounds((TextView) TestTaking.find(root, "Where is the report I asked for on Monday?"));
        // Both rectangles are in window coordinates and must not overlap at all.
        assertFalse(Rect.intersects(speech, Screens.windowRect(TestTaking.find(root, "Sound on / off"))));

        // The first tap marks the best choice and the second the worst, which the recorded answer
        // shows as best 1 and worst 4.
        TestTaking.tap(q, "Ask what got in the way and agree a new date");
        TestTaking.tap(q, "Ignore it");
        TestTaking.tap(q, "Proceed");

        // Proceeding schedules the next scene's download, which must again be run by hand.
        Simulations.runAnimationDownload();
        TestTaking.waitForText(q, "Watch the scene. Mark the best and the worst reply to the customer.");
        assertEquals("{\"best\":1,\"worst\":4}", TestTaking.recordedAnswer(80501));
    }

    @Test
    public void missingSceneFilesEndInAnError() throws Exception {
        Activity q = TestTaking.openModule(Simulations.USER, 806);
        TestTaking.skipTutorial(q);
        Simulations.runAnimationDownload();
        Screens.runUntil("the download error", () -> Screens.dialogTexts().contains("Could not download the scenario. Please try again."));
        // Three tries of the missing background, then the candidate is told.
        assertEquals(3, StandInServer.start().requests(ANIM + "images/backgrounds/4.png").size());
        // No text of the scene may show, because the screen never got past the error.
        assertTrue(Screens.texts(q).stream().noneMatch(t -> t.startsWith("Watch the meeting.")));
    }
}

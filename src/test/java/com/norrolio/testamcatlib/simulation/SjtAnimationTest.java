package com.norrolio.testamcatlib.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/** Q9 and J31: an animated SJT scene is downloaded, played and judged, and the next scene comes; a scene whose files are missing ends in an error. */
@RunWith(StandInRunner.class)
public class SjtAnimationTest {
    private static final String ANIM = "/web/questions-data/animation-sjt/";

    @Test
    public void judgingTheSceneBringsTheNextScene() throws Exception {
        Activity q = TestTaking.openModule(Simulations.USER, 805);
        TestTaking.skipTutorial(q);
        Simulations.runAnimationDownload();
        TestTaking.waitForText(q, "Watch the scene. Mark the best and the worst thing the manager can do.");
        assertNotNull(StandInServer.start().lastRequest(ANIM + "images/characters/11/front/neutral/talk.zip"));
        assertNotNull(StandInServer.start().lastRequest(ANIM + "sounds/80501.zip"));

        TestTaking.tap(q, "Ask what got in the way and agree a new date");
        TestTaking.tap(q, "Ignore it");
        TestTaking.tap(q, "Proceed");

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
        assertTrue(Screens.texts(q).stream().noneMatch(t -> t.startsWith("Watch the meeting.")));
    }
}

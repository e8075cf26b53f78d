/*
 * Walks three call-simulation modules, 801 to 803, each opened directly for the shared candidate:
 * answering the call, filling in the call documentation, then writing the summary. Each test acts
 * on the screen, waits for the next question's text to show, then reads the answer the app
 * recorded for the question just finished and parses it as JSON.
 */
package com.norrolio.testamcatlib.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/** A customer call is taken, documented with the call-summary choices, and summarised in writing. */
@RunWith(StandInRunner.class)
public class CallSimulationTest {
    /**
     * Base path of the call audio on StandInServer; files sit under module/question/, as in
     * 801/80101/q.mp3.
     */
    private static final String CALL = "/web/questions-data/call-simulation/";

    @Test
    public void answeringTheCallBringsItsDocumentation() throws Exception {
        // Every downloaded call plays for three seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity q = TestTaking.openModule(Simulations.USER, 801);
        // The call opens behind two dialogs, tapped through in this order.
        Simulations.tapDialogButton("Log in");
        Simulations.tapDialogButton("Accept");

        // The reply options come once the customer has spoken.
        TestTaking.waitForText(q, "I am sorry, let me look into it.");
        // q.mp3 and B.mp3 of question 80101 must both have been fetched from the server by the
        // time the options show.
        assertNotNull(StandInServer.start().lastRequest(CALL + "801/80101/q.mp3"));
        assertNotNull(StandInServer.start().lastRequest(CALL + "801/80101/B.mp3"));
        TestTaking.answer(q, "I am sorry, let me look into it.");

        TestTaking.waitForText(q, "Reason for the call");
        JSONObject answer = new JSONObject(TestTaking.recordedAnswer(80101));
        assertEquals("A", answer.getString("optionSelected"));
        // The recorded answer must count exactly one play of the call.
        assertEquals(1, answer.getInt("playCount"));
    }

    @Test
    public void documentingTheCallBringsItsSummary() throws Exception {
        Activity q = TestTaking.openModule(Simulations.USER, 802);
        TestTaking.waitForText(q, "Reason for the call");
        Simulations.choose(q, "Reason for the call", "Late delivery");
        Simulations.choose(q, "Customer mood", "Upset");
        TestTaking.answer(q, "Resolved on the call");
        // The OK dialog follows the answer, and the summary question shows only after it is
        // tapped.
        Simulations.tapDialogButton("OK");

        TestTaking.waitForText(q, "Summarise the customer's issue and what you did.");
        JSONObject answer = new JSONObject(TestTaking.recordedAnswer(80102));
        assertEquals("A", answer.getString("optionSelected"));
        // In 802 chatDoc is an object keyed by row position as a string: "0" for the first
        // drop-down, "1" for the second.
        assertEquals("Late delivery", answer.getJSONObject("chatDoc").getJSONObject("0").getString("text"));
        assertEquals("Upset", answer.getJSONObject("chatDoc").getJSONObject("1").getString("text"));
    }

    @Test
    public void submittingTheSummaryBringsTheNextCallDocumentation() throws Exception {
        Activity q = TestTaking.openModule(Simulations.USER, 803);
        TestTaking.waitForText(q, "Summarise the customer's issue and what you did.");
        Simulations.choose(q, "Outcome", "Resolved");
        Simulations.type(q, "The parcel was late; I gave the new delivery date.");
        TestTaking.tap(q, "Proceed");

        TestTaking.waitForText(q, "Reason for the call");
        JSONObject answer = new JSONObject(TestTaking.recordedAnswer(80103));
        // In 803 chatDoc is an array; choosing Resolved is recorded as value 1 and as
        // answerSelected "1".
        assertEquals("1", answer.getString("answerSelected"));
        assertEquals("The parcel was late; I gave the new delivery date.", answer.getString("typedText"));
        assertEquals(1, answer.getJSONArray("chatDoc").getJSONObject(0).getInt("value"));
    }
}

package com.norrolio.testamcatlib.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.MultiChatActivity;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/** Q18: a multi-chat module: the candidate searches the chat database, replies to the customer and the chat's documentation comes. */
@RunWith(StandInRunner.class)
public class MultiChatTest {
    @Test
    public void replyingToTheChatBringsItsDocumentation() throws Exception {
        Activity q = TestTaking.openModule(Simulations.USER, 804);
        assertTrue(q instanceof MultiChatActivity);
        TestTaking.waitForText(q, "Hello, I was charged twice for order 4512.");

        Simulations.search(q, "Order number", "4512");
        TestTaking.waitForText(q, "Ravi Kumar, order 4512");
        assertEquals("80401", StandInServer.start().lastRequest("/api/v1/mis/get-database-search-results").param("questionId"));

        TestTaking.answer(q, "I see two payments; I will refund one today.");

        TestTaking.waitForText(q, "Write what the customer asked and what you did.");
        JSONObject answer = new JSONObject(TestTaking.recordedAnswer(80401));
        assertEquals("A", answer.getString("answerSelected"));
        assertEquals("4512", answer.getJSONArray("searchParam").getJSONObject(0).getString("orderId"));
    }
}

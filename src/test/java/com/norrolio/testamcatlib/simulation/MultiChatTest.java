package com.norrolio.testamcatlib.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.ModuleListingActivity;
import com.norrolio.testamcatlib.activity.MultiChatActivity;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.model.MultiChatSimulationQuestion;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/**
 * A multi-chat module: the candidate looks at the second chat and comes back, searches the chat
 * database, replies to the customer and documents the chat, then does the same for the second chat,
 * which ends the module.
 */
@RunWith(StandInRunner.class)
public class MultiChatTest {
    @Test
    public void bothChatsAnsweredAndDocumentedEndTheModule() throws Exception {
        Activity q = TestTaking.openModule(Simulations.USER, 804);
        assertTrue(q instanceof MultiChatActivity);
        TestTaking.waitForText(q, "Hello, I was charged twice for order 4512.");
        // The question stays a multi-chat with both chats through the Parcel that holds a screen's state.
        MultiChatSimulationQuestion kept = Simulations.parcelled(q);
        assertEquals(1, kept.getIsMultiChat());
        assertEquals(2, kept.getMultiChatSimulationChats().size());

        // A tap on the other chat's tab in the middle of chat 1, and back: the switch answers nothing.
        tapTab(q, "Chat 2");
        TestTaking.waitForText(q, "Hi, my parcel for order 7730 has not arrived.");
        tapTab(q, "Chat 1");
        TestTaking.waitForText(q, "Hello, I was charged twice for order 4512.");
        assertNull(TestTaking.recordedAnswer(80401));

        Simulations.search(q, "Order number", "4512");
        TestTaking.waitForText(q, "Ravi Kumar, order 4512");
        assertEquals("80401", StandInServer.start().lastRequest("/api/v1/mis/get-database-search-results").param("questionId"));

        TestTaking.answer(q, "I see two payments; I will refund one today.");

        TestTaking.waitForText(q, "Write what the customer asked and what you did.");
        // The documentation covers the chat it lies over.
        assertTrue(Screens.hidden(TestTaking.find(q.getWindow().getDecorView(), "Hello, I was charged twice for order 4512.")));
        JSONObject answer = new JSONObject(TestTaking.recordedAnswer(80401));
        assertEquals("A", answer.getString("answerSelected"));
        assertEquals("4512", answer.getJSONArray("searchParam").getJSONObject(0).getString("orderId"));

        // Documenting the first chat switches to the second; documenting that one ends the module.
        Simulations.choose(q, "Outcome", "Resolved");
        Simulations.type(q, "Refunded the second payment of order 4512.");
        TestTaking.tap(q, "Proceed");
        TestTaking.waitForText(q, "I will trace it with the courier and call you back today.");
        TestTaking.answer(q, "I will trace it with the courier and call you back today.");
        TestTaking.waitForText(q, "Note where the parcel is and what you promised.");
        Simulations.choose(q, "Outcome", "Escalated");
        Simulations.type(q, "The courier lost it; I call back today.");
        TestTaking.tap(q, "Proceed");

        Activity listing = Screens.next("the module listing");
        assertEquals(ModuleListingActivity.class, listing.getClass());
        assertEquals(6, ((ModuleStatus) listing.getIntent().getParcelableExtra("EXTRA_PREVIOUS_MODULE_Status")).getStatus());
        assertTrue(Screens.texts(listing).contains("Finish"));
        assertEquals("The courier lost it; I call back today.", new JSONObject(TestTaking.recordedAnswer(80404)).getString("typedText"));
        // The second chat searched nothing: the first chat's search is not sent again with it.
        assertEquals(0, new JSONObject(TestTaking.recordedAnswer(80403)).getJSONArray("searchParam").length());
    }

    /** Taps a chat's tab (the tab takes the tap, not its title). */
    private static void tapTab(Activity screen, String title) {
        Screens.tap((View) TestTaking.find(screen.getWindow().getDecorView(), title).getParent());
    }
}

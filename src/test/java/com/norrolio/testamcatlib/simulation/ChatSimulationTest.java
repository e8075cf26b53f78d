package com.norrolio.testamcatlib.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.model.ChatSimulationQuestion;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A chat simulation: the candidate logs in to the chat desk, looks the order up in the database, replies, and the customer's next message comes. */
@RunWith(StandInRunner.class)
public class ChatSimulationTest {
    @Test
    public void replyingToTheCustomerBringsTheNextMessage() throws Exception {
        Activity q = TestTaking.openModule(Simulations.USER, 800);
        Simulations.tapDialogButton("Log in");
        Simulations.tapDialogButton("Accept");
        TestTaking.waitForText(q, "Hi, my order 4512 has not arrived yet.");
        // The question keeps its database tables through the Parcel that holds a screen's state.
        ChatSimulationQuestion kept = Simulations.parcelled(q);
        assertEquals("Customer", kept.getChatMIS().getChatMisTablesList().get(0).getTabItemSimulationList().get(0).getFormFieldsList().get(1).getName());

        // The second search field takes the search; the page's title reads, and its strip leads back to the chat.
        Simulations.search(q, "Customer", "Ravi");
        TestTaking.waitForText(q, "4512 Ravi Kumar ");
        assertTrue(Screens.readable((TextView) Screens.seen(q, R.id.text_toolbar_level2_title)));
        Screens.tap(Screens.seen(q, R.id.tglbtn_database_frag));
        // The pager turns to the chat, its page 1.
        assertEquals(1, ((ViewPager) q.findViewById(R.id.viewpager_base_amcat)).getCurrentItem());

        TestTaking.answer(q, "Sorry to hear that, let me check the order.");

        TestTaking.waitForText(q, "It was due on Monday. When will it come?");
        JSONObject answer = new JSONObject(TestTaking.recordedAnswer(80001));
        assertEquals("A", answer.getString("optionSelected"));
        assertTrue(answer.getJSONArray("chatHistory").toString().contains("Sorry to hear that"));
    }
}

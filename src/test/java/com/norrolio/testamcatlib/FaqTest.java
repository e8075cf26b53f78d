/*
 * Opens LoginActivity on its own, taps its help link and expects TestFAQActivity with four
 * questions in its RecyclerView; the first question's answer is hidden at first and must appear
 * after its row is tapped.
 */
package com.norrolio.testamcatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.testamcatlib.activity.LoginActivity;
import com.norrolio.testamcatlib.activity.TestFAQActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The login screen's help link opens the FAQ, whose questions open their answers. */
@RunWith(StandInRunner.class)
public class FaqTest {
    @Test
    public void helpLinkOpensTheFaqList() {
        // An empty intent is enough here; no login data is needed to reach the help link.
        Activity login = Screens.start(LoginActivity.class, new Intent());
        Screens.tap(login.findViewById(R.id.text_login_what_is_svar));

        Activity faq = Screens.next("the FAQ screen");
        assertEquals(TestFAQActivity.class, faq.getClass());
        RecyclerView list = faq.findViewById(R.id.rv_faq);
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(Screens.texts(faq).contains("How do I log in?"));
        // The answer must be absent before the tap, so the wait below can only pass because the
        // tap expanded it.
        assertFalse(Screens.texts(faq).contains("Use the login ID and password sent to you."));

        // getChildAt(0) is the first row laid out, which is the first question while the list is
        // scrolled to the top.
        Screens.tap(list.getChildAt(0));
        Screens.runUntil("the answer", () -> Screens.texts(faq).contains("Use the login ID and password sent to you."));
    }
}

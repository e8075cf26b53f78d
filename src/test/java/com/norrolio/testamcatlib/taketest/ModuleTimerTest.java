/*
 * Opens module 509, skips its tutorial and, with a question on screen, idles the main looper past
 * the module's minute. It then checks that the next screen is the module listing and that the
 * module status in the listing's intent is 5.
 */
package com.norrolio.testamcatlib.taketest;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.ModuleListingActivity;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.enums.ModuleStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import java.time.Duration;

/** When the module's minute runs out, the module ends as timed out (status 5) and the listing comes. */
@RunWith(StandInRunner.class)
public class ModuleTimerTest {
    @Test
    public void runningOutOfTimeEndsTheModule() throws Exception {
        QuestionActivity q = TestTaking.openModule(509);
        TestTaking.skipTutorial(q);
        TestTaking.waitForText(q, "7 x 8 = ?");

        // Sixty-one seconds, one past the minute, so the module's last timer tick falls inside the
        // idle.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        Activity listing = Screens.next("the module listing");
        assertEquals(ModuleListingActivity.class, listing.getClass());
        // The ended module's status reaches the listing as a parcelable extra on its intent.
        ModuleStatus status = listing.getIntent().getParcelableExtra("EXTRA_PREVIOUS_MODULE_Status");
        assertEquals(5, status.getStatus());
    }
}

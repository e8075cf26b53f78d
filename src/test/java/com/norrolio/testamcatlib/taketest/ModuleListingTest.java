package com.norrolio.testamcatlib.taketest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.ModuleListingActivity;
import com.norrolio.testamcatlib.activity.StartTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Received;
import standin.StandInServer;

/** J14: the module listing shows the chosen modules and starts the first one. */
@RunWith(StandInRunner.class)
public class ModuleListingTest {
    @Test
    public void proceedStartsTheFirstModule() throws Exception {
        ModuleListingActivity listing = TestTaking.moduleListing(501, 502);
        assertTrue(Screens.texts(listing).contains("Quantitative Ability"));
        assertTrue(Screens.texts(listing).contains("English Comprehension"));

        listing.findViewById(R.id.btn_module_listing_proceed).performClick();
        Activity next = Screens.next("the module instructions");

        assertEquals(StartTestActivity.class, next.getClass());
        Received start = StandInServer.start().lastRequest("/api/v1/test/start");
        assertEquals("501", start.param("moduleId"));
        assertEquals("4100001000105", start.param("amcatId"));
    }
}

/*
 * Opens the listing for modules 501 and 502 and taps proceed. The test waits for a new test-start
 * request and checks its module and candidate. It checks that the first module's details show and
 * the list is hidden. Proceeding from the details must open StartTestActivity.
 */
package com.norrolio.testamcatlib.taketest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.ModuleListingActivity;
import com.norrolio.testamcatlib.activity.StartTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

import standin.Received;
import standin.StandInServer;

/** The module listing shows the chosen modules; proceed shows the first one's details, which opens it, then its instructions. */
@RunWith(StandInRunner.class)
public class ModuleListingTest {
    @Test
    public void proceedShowsTheFirstModuleAndStartsIt() throws Exception {
        ModuleListingActivity listing = TestTaking.moduleListing(501, 502);
        assertTrue(Screens.texts(listing).contains("Quantitative Ability"));
        assertTrue(Screens.texts(listing).contains("English Comprehension"));

        // The count is taken before the tap, so a start request from an earlier step cannot end
        // the wait below.
        int starts = StandInServer.start().requests("/api/v1/test/start").size();
        Screens.tap(listing.findViewById(R.id.btn_module_listing_proceed));
        // The details ask for the start as they show, before their own proceed.
        Screens.runUntil("the start of the test", () -> StandInServer.start().requests("/api/v1/test/start").size() > starts);
        Received start = StandInServer.start().lastRequest("/api/v1/test/start");
        // The details of the first listed module, 501, are what ask for the start.
        assertEquals("501", start.param("moduleId"));
        assertEquals("4100001000105", start.param("amcatId"));
        List<String> details = Screens.texts(listing);
        // 3 questions, 20 minutes kept as seconds, no minimum.
        assertTrue(details.toString(), details.containsAll(Arrays.asList("Number of questions", "3", "1200", "0")));
        // While the details show, the module list is no longer on screen.
        assertFalse(listing.findViewById(R.id.lv_module_listing).isShown());

        Screens.tap(listing.findViewById(R.id.btn_next));
        Activity next = Screens.next("the module instructions");
        assertEquals(StartTestActivity.class, next.getClass());
    }
}

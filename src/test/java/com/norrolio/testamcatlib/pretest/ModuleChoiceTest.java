/*
 * registerAndChoose registers a new candidate and lands on ChooseModuleActivity; each test starts
 * there. The first two tests check module picking: the list grows from one row to three after
 * proceeding, a third pick is refused, and the chosen ids are posted and passed on to the module
 * listing. The last test checks that the profile dialog shows the candidate's name, e-mail and
 * AMCAT ID.
 */
package com.norrolio.testamcatlib.pretest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.ListView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.ChooseModuleActivity;
import com.norrolio.testamcatlib.activity.ModuleListingActivity;
import com.norrolio.testamcatlib.activity.RegistrationActivity;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.TestDetailAmcat;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/** Choosing optional modules after registering, and the profile dialog on that screen. */
@RunWith(StandInRunner.class)
public class ModuleChoiceTest {

    @Test
    public void pickedOptionalModulesArePostedAndListed() {
        ChooseModuleActivity choose = registerAndChoose();
        ListView list = choose.findViewById(R.id.listView_choose_listing);
        // Before the first proceed the list holds one row, and proceeding shows three.
        assertEquals(1, list.getCount());
        Screens.tap(choose.findViewById(R.id.btn_proceed_choose_listing));
        assertEquals(3, list.getCount());
        Screens.tapItem(list, 0);
        // Items 0 and 2 make two picks.
        Screens.tapItem(list, 2);
        // A third pick is past the plan's two: the screen takes it back.
        Screens.tapItem(list, 1);
        // The checked count shows the third tap was undone.
        assertEquals(2, list.getCheckedItemCount());
        Screens.tap(choose.findViewById(R.id.btn_proceed_choose_listing));
        assertEquals(3, list.getCount());
        // The proceed after picking keeps the same three rows, and the next one starts the module
        // listing.
        Screens.tap(choose.findViewById(R.id.btn_proceed_choose_listing));

        Intent next = PreTestFlow.nextIntent("the module listing");
        PreTestFlow.assertStarted(ModuleListingActivity.class, next);
        List<Integer> ids = new ArrayList<>();
        for (Object m : ((TestDetailAmcat) next.getParcelableExtra("EXTRA_TEST_DETAILS_AMCAT")).getChosenModules()) {
            ids.add(((ModuleInfo) m).getModuleId());
        }
        // The listing receives the ids in one order and the request posts them in another, and
        // each order is checked exactly.
        assertEquals(List.of(502, 507, 508), ids);
        assertEquals("[502,508,507]", PreTestFlow.awaitRequest("/api/v1/user/choose-modules").param("moduleIds"));
    }

    /** A pick taken back and another made: only the module still ticked is posted. */
    @Test
    public void moduleTakenBackIsLeftOutAndTheOtherPickPosted() {
        ChooseModuleActivity choose = registerAndChoose();
        ListView list = choose.findViewById(R.id.listView_choose_listing);
        Screens.tap(choose.findViewById(R.id.btn_proceed_choose_listing));
        Screens.tapItem(list, 1);
        Screens.tapItem(list, 1);
        // Item 1 is picked and taken back, then item 2 is picked, so the post holds 502 and 507
        // without item 1's module.
        Screens.tapItem(list, 2);
        Screens.tap(choose.findViewById(R.id.btn_proceed_choose_listing));
        Screens.tap(choose.findViewById(R.id.btn_proceed_choose_listing));
        assertEquals("[502,507]", PreTestFlow.awaitRequest("/api/v1/user/choose-modules").param("moduleIds"));
    }

    /** The toolbar's profile item shows the candidate's name, e-mail and AMCAT ID. */
    @Test
    public void profileDialogShowsTheCandidate() {
        ChooseModuleActivity choose = registerAndChoose();
        Screens.tapMenuItem(choose, 1);
        Screens.runUntil("the profile dialog", () -> choose.getFragmentManager().findFragmentByTag("ProfileDialogFragment") != null);
        DialogFragment profile = (DialogFragment) choose.getFragmentManager().findFragmentByTag("ProfileDialogFragment");
        // The dialog's texts are joined with | so the assert message shows them all.
        String text = String.join("|", Screens.textsOf(profile.getDialog().getWindow().getDecorView()));
        // The AMCAT ID is read from the screen's own userDetails instead of being fixed.
        assertTrue(text, text.contains("Arjun") && text.contains("arjun.mehta@mail.example") && text.contains(choose.userDetails.getAmcatId()));
    }

    /**
     * Fills only the first and last name, goes on with the next call, answers the security
     * question and submits. The next screen must be ChooseModuleActivity or the cast fails.
     */
    private static ChooseModuleActivity registerAndChoose() {
        RegistrationActivity registration = RegistrationForms.open("chooser1");
        RegistrationForms.type(registration, "firstName", "Arjun");
        RegistrationForms.type(registration, "lastName", "Mehta");
        RegistrationForms.next(registration, false);
        RegistrationForms.answerSecurityQuestionAndSubmit(registration);
        return (ChooseModuleActivity) PreTestFlow.next("the module choice");
    }
}

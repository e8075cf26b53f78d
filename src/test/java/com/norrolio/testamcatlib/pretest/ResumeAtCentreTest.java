/*
 * Tests a test-centre user resuming a test. After login and the permission grant, a search screen
 * lists the resumable tests. pick switches the search to e-mail, narrows the list to one test,
 * selects it and opens its security question screen. answer types into that screen and taps
 * proceed. The server's reply decides between two outcomes: the screen finishes with RESULT_OK and
 * the flow reaches the module listing, or a dialog reports the answer as incorrect and no resume
 * is stored.
 */
package com.norrolio.testamcatlib.pretest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.ModuleListingActivity;
import com.norrolio.testamcatlib.activity.SearchAmcatActivity;
import com.norrolio.testamcatlib.activity.SecurityQuestionSubmitActivity;
import com.norrolio.testamcatlib.activity.TermsConditionsActivity;
import com.norrolio.testamcatlib.model.TestDetailAmcat;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/** A test-centre user picks a resumable test and answers its security question. */
@RunWith(StandInRunner.class)
public class ResumeAtCentreTest {

    @Test
    public void searchedTestResumesAfterTheRightAnswer() {
        SearchAmcatActivity search = openSearch();
        SecurityQuestionSubmitActivity security = pick(search, "nisha");
        // The question text shown is the one held for this user's test.
        assertEquals("In which city were you born?", ((TextView) security.findViewById(R.id.text_question_security_screen)).getText().toString());

        // The answer has surrounding spaces and is lower case; it is still accepted, and it is
        // sent exactly as typed.
        answer(security, " pune ");
        // The security screen finishing is the sign that the answer was accepted.
        Screens.runUntil("the answer to be accepted", security::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(security).getResultCode());
        // Delivers the security screen's result to the search screen against the intent the search
        // screen started for a result.
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(security).getResultIntent());

        Intent next = PreTestFlow.nextIntent("the module listing");
        PreTestFlow.assertStarted(ModuleListingActivity.class, next);
        TestDetailAmcat test = next.getParcelableExtra("EXTRA_TEST_DETAILS_AMCAT");
        assertEquals("4100002000302", test.getAmcatId());
        assertEquals(2, test.getChosenModules().size());
        // The answer travels in the authInfo parameter as JSON, spaces included.
        assertEquals("{\"answer\":\" pune \"}", StandInServer.start().lastRequest("/api/v1/user/resume-test").param("authInfo"));
    }

    @Test
    public void wrongAnswerIsRefusedAndTheQuestionStays() {
        SecurityQuestionSubmitActivity security = pick(openSearch(), "kiran");
        // Counts resumed-test rows before answering, so the later check is relative to rows
        // already there.
        int resumed = PreTestFlow.rows("resumedTests").size();

        answer(security, "Blue Hill");
        // Waits for both the request and the refusal dialog, so the checks below run after the
        // server has replied.
        Screens.runUntil("the refusal", () -> StandInServer.start().lastRequest("/api/v1/user/resume-test") != null
                && PreTestFlow.lastDialogText().contains("incorrect"));
        // The question screen stays open and no resumed-test row is added.
        assertFalse(security.isFinishing());
        assertEquals(resumed, PreTestFlow.rows("resumedTests").size());
    }

    private static SearchAmcatActivity openSearch() {
        TermsConditionsActivity terms = PreTestFlow.login("centre1");
        PreTestFlow.grantRequestedPermissions(terms);
        SearchAmcatActivity search = (SearchAmcatActivity) PreTestFlow.next("the list of resumable tests");
        ExpandableListView list = search.findViewById(R.id.expandable_list_resume_test);
        // The centre user's list starts with two resumable tests before any search.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        return search;
    }

    /** Searches by e-mail, selects the one test found and proceeds to its security question. */
    private static SecurityQuestionSubmitActivity pick(SearchAmcatActivity search, String email) {
        // Switches the search to the e-mail field before typing the query.
        Screens.tap(search.findViewById(R.id.radiobutton_email_resume_test));
        ((androidx.appcompat.widget.SearchView) search.findViewById(R.id.searchView_resume_test)).setQuery(email, false);
        ExpandableListView list = search.findViewById(R.id.expandable_list_resume_test);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(0);
        // Position 1 is the first child of the expanded group, since the group header sits at 0.
        Screens.tapItem(list, 1);
        // Proceeds with the selected test.
        Screens.tap(search.findViewById(R.id.btn_positive));
        return (SecurityQuestionSubmitActivity) PreTestFlow.next("the security question");
    }

    private static void answer(SecurityQuestionSubmitActivity security, String text) {
        ((EditText) security.findViewById(R.id.editText_answer_security_screen)).setText(text);
        Screens.tap(security.findViewById(R.id.proceedButtonView_security_screen));
    }
}

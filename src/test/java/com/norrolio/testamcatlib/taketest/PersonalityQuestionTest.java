package com.norrolio.testamcatlib.taketest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.ModuleListingActivity;
import com.norrolio.testamcatlib.activity.PersonalityQuestionActivity;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.activity.UploadAndExitAmcatTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import standin.StandInServer;

/** Personality statements, one by one in a mixed module and as a whole downloaded module. */
@RunWith(StandInRunner.class)
public class PersonalityQuestionTest {
    @Test
    public void likertThenForcedChoiceEndTheModule() throws Exception {
        QuestionActivity q = TestTaking.openModule(503);
        TestTaking.waitForText(q, "I finish tasks before their deadline.");
        TestTaking.tap(q, "Agree");

        TestTaking.waitForText(q, "I prefer to take each day as it comes.");
        // The forced choice is answered by its option "2", which is stored as "2" as it stands.
        TestTaking.tap(q, "2");

        assertEquals(ModuleListingActivity.class, Screens.next("the module listing").getClass());
        // "Agree" is stored as "4".
        assertEquals("4", TestTaking.recordedAnswer(50301));
        assertEquals("2", TestTaking.recordedAnswer(50302));
    }

    /** A class-46 module offers Back from its second statement on, which stores no answer; starting the next module does not end it again. */
    @Test
    public void backInAStatementByStatementModuleReturnsToTheStatementBefore() throws Exception {
        // Two modules, 511 and 520, are opened, so starting the second one can be checked against
        // the first's end.
        QuestionActivity q = (QuestionActivity) TestTaking.openModule(TestTaking.USER, 511, 520);
        TestTaking.waitForText(q, "I like to know the plan for my week.");
        TestTaking.tap(q, "Agree");
        TestTaking.waitForText(q, "I keep calm when plans change.");
        TestTaking.tap(q, "Back");
        TestTaking.waitForText(q, "I like to know the plan for my week.");
        TestTaking.tap(q, "Strongly agree");
        TestTaking.waitForText(q, "I keep calm when plans change.");
        TestTaking.tap(q, "Neutral");
        TestTaking.waitForText(q, "I ask for help when I am stuck.");
        TestTaking.tap(q, "Disagree");

        ModuleListingActivity listing = (ModuleListingActivity) Screens.next("the module listing");
        // The first statement keeps its second answer, "Strongly agree" as "5", not the first
        // "Agree".
        assertEquals("5", TestTaking.recordedAnswer(51101));
        assertEquals("3", TestTaking.recordedAnswer(51102));
        // Four answers (the first statement's twice); the Back, which carries none, stores nothing.
        List<?> answers = StandInServer.start().rows("answers");
        // The trailing comma after 511 keeps rows for ids that only begin with 511 out of the
        // count.
        assertEquals(4, answers.stream().filter(e -> e.toString().contains("\"moduleId\":511,")).count());
        // Starting the next module from the listing must not store a second end for 511.
        TestTaking.proceedToInstructions(listing);
        List<?> moduleEnds = StandInServer.start().rows("moduleEnds");
        assertEquals(1, moduleEnds.stream().filter(e -> e.toString().contains("\"moduleId\":511,")).count());
    }

    @Test
    public void personalityModuleIsAnsweredWithABackStepAndUploadedAtTheEnd() throws Exception {
        Activity p = TestTaking.openModule(TestTaking.USER, 504);
        // A whole personality module opens in its own activity, not in QuestionActivity.
        assertEquals(PersonalityQuestionActivity.class, p.getClass());
        TestTaking.skipTutorial(p);

        TestTaking.waitForText(p, "I enjoy meeting new people.");
        // The first statement's view is kept so that it can later be checked as covered by
        // statement 2.
        View first = TestTaking.find(p.getWindow().getDecorView(), "I enjoy meeting new people.");
        TestTaking.tap(p, "Agree");
        TestTaking.waitForText(p, "I stay calm under pressure.");
        // Statement 2 covers statement 1, and its Back stands clear of its counter.
        Screens.runUntil("statement 2 over statement 1", () -> Screens.hidden(first));
        TextView back = (TextView) TestTaking.find(p.getWindow().getDecorView(), "Back");
        TextView counter = (TextView) TestTaking.find(p.getWindow().getDecorView(), "Question 2 of 3");
        Screens.inSight(back);
        // The back button and the counter are compared by the bounds of their drawn text, not by
        // their whole views.
        assertFalse(Rect.intersects(Screens.textBounds(back), Screens.textBounds(counter)));
        // Back to the first statement, which is answered again.
        TestTaking.tap(p, "Back");
        // The wait is for the second statement's text to go away; the first statement's view was
        // only covered, so its text would already be present.
        Screens.runUntil("the first statement again", () -> !Screens.texts(p).contains("I stay calm under pressure."));
        TestTaking.tap(p, "Strongly agree");
        TestTaking.waitForText(p, "I stay calm under pressure.");
        TestTaking.tap(p, "Neutral");
        TestTaking.waitForText(p, "I like to try new ways of working.");
        TestTaking.tap(p, "Disagree");

        // The module ends through the upload screen before the listing comes.
        assertEquals(UploadAndExitAmcatTestActivity.class, Screens.next("the upload screen").getClass());
        assertEquals(ModuleListingActivity.class, Screens.next("the module listing").getClass());
        assertEquals("5", TestTaking.recordedAnswer(50401));
        assertEquals("3", TestTaking.recordedAnswer(50402));
        // "Disagree" on the third statement is stored as "2".
        assertEquals("2", TestTaking.recordedAnswer(50403));
        // Only a module end for 504 is needed here; how many ends it has is not checked.
        assertTrue(StandInServer.start().rows("moduleEnds").toString().contains("\"moduleId\":504"));
    }
}

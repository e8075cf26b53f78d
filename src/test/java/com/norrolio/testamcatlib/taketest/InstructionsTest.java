package com.norrolio.testamcatlib.taketest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import android.widget.VideoView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.activity.VideoInterviewInstructionSlidesActivity;
import com.norrolio.testamcatlib.views.TimeProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Test instructions, the module directions with their timer, the slides and the instruction video, then the questions. */
@RunWith(StandInRunner.class)
public class InstructionsTest {
    @Test
    public void instructionsDirectionsAndVideoLeadToTheQuestions() throws Exception {
        Activity start = TestTaking.proceedToInstructions(TestTaking.moduleListing(510));
        Screens.runUntil("the continue button", () -> start.findViewById(R.id.submit) != null);
        Screens.tap(start.findViewById(R.id.submit));

        // The directions count as shown once the toolbar timer reports that it is running.
        Screens.runUntil("the module directions", () -> ((TimeProgressView) start.findViewById(R.id.timerview_toolbar)).isRunning());
        // The countdown and the title read against what they are drawn on.
        TextView countdown = start.findViewById(R.id.text_timer);
        Screens.inSight(countdown);
        assertTrue(Screens.readable(countdown));
        assertTrue(Screens.readable(Screens.toolbarTitle(start)));
        // The directions have their own submit with the same id as the continue button, so it is
        // looked up again through Screens.seen rather than reused.
        Screens.runUntil("the directions' own Proceed", () -> Screens.seen(start, R.id.submit).isEnabled());
        Screens.tap(Screens.seen(start, R.id.submit));

        Activity slides = Screens.next("the instruction slides");
        assertEquals(VideoInterviewInstructionSlidesActivity.class, slides.getClass());
        // Next is tapped four times before Proceed is looked for on the slides.
        for (int i = 0; i < 4; i++) {
            TestTaking.tap(slides, "Next");
        }
        TestTaking.tap(slides, "Proceed");
        Screens.runUntil("the instruction video", () -> slides.findViewById(R.id.videoView) != null);
        VideoView video = slides.findViewById(R.id.videoView);
        String path = "https://api-global.example/web/questions-data/instructions/mobile/clip.mp4";
        assertEquals(path, shadowOf(video).getVideoPath());
        assertTrue(Screens.serves(path, "clip.mp4"));
        // The shadow VideoView never plays, so its completion listener is fired by hand before the
        // slides' Proceed is tapped.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        TestTaking.tap(slides, "Proceed");

        QuestionActivity q = (QuestionActivity) Screens.next("the question screen");
        TestTaking.skipTutorial(q);
        TestTaking.waitForText(q, "Are you ready to begin?");
        // Readability is checked again on the question screen's own toolbar title.
        assertTrue(Screens.readable(Screens.toolbarTitle(q)));
    }
}

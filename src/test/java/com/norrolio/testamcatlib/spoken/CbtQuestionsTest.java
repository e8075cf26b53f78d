/*
 * Tests that a computer-based module fetches no question before its headphone and microphone
 * checks, and then plays each question's audio from the server. Each test opens a module by number
 * through Cbt and passes the checks. It then answers by option, aloud, or after thinking time, and
 * asserts on server request counts, stored recordings or answers, and screen texts. Audio fetches
 * are compared before and after, since the server's request log is shared.
 */
package com.norrolio.testamcatlib.spoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.LoginActivity;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/** The spoken questions of a computer-based module, after its headphone and microphone checks. */
@RunWith(StandInRunner.class)
@Config(shadows = {LiveDevice.LiveSurfaceView.class, LiveDevice.WaveDuration.class})
public class CbtQuestionsTest {
    private static final String NEXT_QUESTION = "/api/v1/qb/get-next-question";

    @Test
    public void headphoneAndMicrophoneChecksComeBeforeTheQuestions() throws Exception {
        // This is a baseline of next-question requests; the equal count once the introduction
        // shows proves that opening the module asked for no question.
        int asked = StandInServer.start().requests(NEXT_QUESTION).size();
        QuestionActivity screen = Cbt.open(961);
        Spoken.waitForText(screen, "Read each question carefully.");
        assertEquals(asked, StandInServer.start().requests(NEXT_QUESTION).size());

        // This replaces Cbt.open's provider with one that also notes every source handed to a
        // media player, still at 400 ms each.
        List<DataSource> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(400, 0);
        });
        Cbt.passChecks(screen);
        Spoken.waitForText(screen, "Where does the talk take place?");
        assertTrue(Screens.texts(screen).contains("At the station"));
        // The headphone check played the English clarity clip, which the stand-in serves.
        String clip = "https://api-global.example/web/speakerTestingAudios/EN/voiceClarity.mp3";
        // The clip must both have been given to a media player and be a file the server serves.
        assertTrue(played.contains(DataSource.toDataSource(clip)));
        assertTrue(Screens.serves(clip, "voiceClarity.mp3"));
    }

    @Test
    public void listeningQuestionIsAnsweredByChoosingAnOption() throws Exception {
        choose(961, "cbt_question.wav", "At the airport", "Who is speaking?");
        // The answer is stored with the option as the string "2", not a number.
        assertTrue(TestTaking.recordedAnswer(96101).contains("\"chosenOption\":\"2\""));
    }

    @Test
    public void readAloudThenListenAndRepeat() throws Exception {
        // This is a baseline for the introduction audio, which is only fetched once Part A is
        // done.
        int fetched = Cbt.fetches("cbt_intro.wav");
        QuestionActivity screen = Cbt.checked(960);
        Spoken.waitForText(screen, "Part A. Read each sentence aloud after the beep.");
        Screens.tap(Spoken.proceedWhenReady(screen));
        Spoken.waitForText(screen, "The train to Pune leaves at nine.");
        Cbt.speak(screen);

        Spoken.waitForText(screen, "Part B: Listen and repeat");
        // Part B's sentence is still hidden while its heading shows, because the heading's audio
        // plays first.
        assertFalse(Screens.texts(screen).contains("Please close the door behind you."));
        assertTrue(Cbt.fetches("cbt_intro.wav") > fetched);
        // 2 × 16000 bytes is two seconds at 8 kHz of 16-bit samples; speak records about three, so
        // a cut-off recording fails here.
        assertTrue(Cbt.recording(96001).getInt("bytes") > 2 * 16000);
    }

    @Test
    public void freeSpeechGivesThinkingTimeThenRecords() throws Exception {
        int fetched = Cbt.fetches("cbt_begin.wav");
        QuestionActivity screen = Cbt.checked(963);
        Spoken.waitForText(screen, "Describe a place you like to visit.");
        // The "Prepare" thinking time shows before the recorder starts; speak then waits for the
        // proceed button, which enables only after it.
        Spoken.waitForText(screen, "Prepare");
        Cbt.speak(screen);

        Spoken.waitForText(screen, "Talk about your favourite meal.");
        assertTrue(Cbt.fetches("cbt_begin.wav") > fetched);
        assertTrue(Cbt.recording(96301).getInt("bytes") > 2 * 16000);
    }

    @Test
    public void audioThatCannotBeDownloadedIsReported() throws Exception {
        QuestionActivity screen = Cbt.checked(964);
        // Module 964's audio cannot be downloaded: the module ends in a dialog instead of any
        // question.
        Screens.runUntil("the error", () -> Screens.dialogTexts().contains("audio not been able to download"));
        assertNull(Spoken.shown(screen, R.id.btn_submit));

        TestTaking.tapInDialog("OK");
        // Dismissing the error sends the candidate back to login.
        Intent next = Screens.nextStarted("the login screen");
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void spokenLanguageQuestionPlaysThePassageThenTakesAnOption() throws Exception {
        choose(962, "cbt_passage.wav", "It rained", "What will the speaker do next?");
        assertTrue(TestTaking.recordedAnswer(96201).contains("\"chosenOption\":\"2\""));
    }

    /**
     * Opens a module and, once its first question's audio (fetched from the stand-in) has played,
     * chooses an option; the next question comes.
     */
    private static void choose(int module, String audio, String option, String nextQuestion) throws Exception {
        // The fetch count is taken before the module opens, so a rise shows the question's audio
        // was downloaded for this run.
        int fetched = Cbt.fetches(audio);
        QuestionActivity screen = Cbt.checked(module);
        Spoken.waitForText(screen, option);
        TestTaking.answer(screen, option);
        Spoken.waitForText(screen, nextQuestion);
        assertTrue(Cbt.fetches(audio) > fetched);
    }
}

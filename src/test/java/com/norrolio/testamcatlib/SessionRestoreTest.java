/*
 * Checks which screen the splash opens when the app is launched again in the same process: the
 * pause screen after a test was left paused, and the login screen once the server has dropped the
 * session token.
 */
package com.norrolio.testamcatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norrolio.testamcatlib.activity.LoginActivity;
import com.norrolio.testamcatlib.activity.PauseAndResumeActivity;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/** The app started again while a test is paused. */
@RunWith(StandInRunner.class)
public class SessionRestoreTest {

    @Test
    public void pausedTestReopensOnThePauseScreen() {
        // Leaving the terms screen through user leaving, pause and stop makes the app open its
        // pause screen, which is checked before the restart.
        SessionFlow.loginToTerms("candidate1", "Pass@1234").userLeaving().pause().stop();
        assertEquals(PauseAndResumeActivity.class.getName(), SessionFlow.nextIntent("the pause screen").getComponent().getClassName());

        Intent next = restart();

        assertEquals(PauseAndResumeActivity.class.getName(), next.getComponent().getClassName());
        // The pause screen is built from the splash's intent so that its views can be checked.
        Activity paused = SessionFlow.create(next).get();
        assertTrue(paused.findViewById(R.id.your_test_has_been_paused).isShown());
        assertTrue(paused.findViewById(R.id.resumeView).isShown());
    }

    @Test
    public void expiredTokenAtRestartOpensTheLoginScreen() {
        // lapsing1's session lasts three seconds.
        SessionFlow.loginToTerms("lapsing1", "Pass@1234").userLeaving().pause().stop();
        String token = UserDatabaseHelper.fetchAuthDetailDB(SessionFlow.app()).getApiToken();
        // The server is polled until it no longer knows the token, so the restart meets an expired
        // session.
        Screens.runUntil("the session to run out", () -> StandInServer.start().session(token) == null);

        assertEquals(LoginActivity.class.getName(), restart().getComponent().getClassName());
    }

    /** The app is opened again from its launcher icon; returns the screen the splash opens. */
    private static Intent restart() {
        // Intents recorded earlier are cleared, so the next one read is the one the splash starts.
        shadowOf(SessionFlow.app()).clearNextStartedActivities();
        Screens.launch();
        return SessionFlow.nextIntent("the splash to open the next screen");
    }
}

/*
 * Checks the first start: with StandInServer's request log cleared, launching must lead from the
 * splash to LoginActivity with the takeAmcat and takeSvar views shown, and the server must have
 * seen a request whose path holds getAvailableI18nLocales.
 */
package com.norrolio.testamcatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norrolio.testamcatlib.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/** The app starts from its launcher, the splash fetches its strings from the server, and the login screen opens. */
@RunWith(StandInRunner.class)
public class AppStartTest {
    @Test
    public void splashOpensLoginWithBothTabs() {
        // Clearing before the launch means the locale check at the end can only be met by requests
        // this launch sent.
        StandInServer.start().clearRequests();
        Screens.launch();

        Activity login = Screens.next("the splash to open the next screen");

        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(login.findViewById(R.id.takeAmcat).isShown());
        assertTrue(login.findViewById(R.id.takeSvar).isShown());
        // anyMatch tests for a substring of the path, so a prefix or suffix around the method name
        // still counts.
        assertTrue(StandInServer.start().requests().stream().anyMatch(r -> r.path.contains("getAvailableI18nLocales")));
    }
}

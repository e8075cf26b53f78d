/*
 * Drives the auto-login paths against StandInServer. A link carrying partner data, or an
 * install-referrer broadcast carrying it, must bring the app through the splash and LoginActivity
 * to the terms screen without typing, and the outcome must reach the auto-login log endpoint.
 * finishTestFromLink then runs a whole test from such a link and checks where Finish leads,
 * depending on the payload's return URL and on the join box. The payload helpers build the encoded
 * data that openLink and the referrer broadcast carry, and assertLoggedInFromLink holds the checks
 * both login tests share.
 */
package com.norrolio.testamcatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.test.core.app.ApplicationProvider;

import com.norrolio.testamcatlib.activity.AutoLoginEndMessageActivity;
import com.norrolio.testamcatlib.activity.LoginActivity;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.activity.SvarSplashActivity;
import com.norrolio.testamcatlib.activity.TermsConditionsActivity;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Received;
import standin.StandInServer;

/**
 * The app logs in by itself from a link, or from the install referrer, and opens the
 * terms screen; at the test end a partner that asks for it gets its candidate back.
 */
@RunWith(StandInRunner.class)
public class AutoLoginTest {
    /**
     * Path of the endpoint the app posts auto-login outcomes to; the tests match its autologinInfo
     * parameter against the exact encoded text they sent.
     */
    private static final String LOG = "/api/v1/debugging/temporaryAutologinLog";
    private final StandInServer server = StandInServer.start();

    /** What a partner puts in its link for one of its candidates: Base64 of the URL-encoded JSON, here for the EU region. */
    private static String payload(String username, int partnerId) {
        // Every default payload names a return URL; the leading comma lets the member slot in
        // right after authkey.
        return payload(username, partnerId, ",\"returnUrl\":\"https://partner.example/done\"");
    }

    /** The same with the given return URL member, or none for an empty one. */
    private static String payload(String username, int partnerId, String returnUrl) {
        // The JSON is joined by hand, so username and returnUrl go in unescaped and must not
        // contain quotes or backslashes; partnerId lands as a bare number and isAutologin as 1.
        String json = "{\"region\":\"eu\",\"login\":{\"username\":\"" + username + "\",\"password\":\"Pass@1234\","
                + "\"language\":\"en\",\"authkey\":\"partner" + partnerId + "-key\"" + returnUrl + ","
                + "\"partnerId\":" + partnerId + ",\"isAutologin\":1},\"register\":{\"formdata\":{}}}";
        // URL-encoding comes first and Base64 second; NO_WRAP keeps the result on one line, and
        // any + / = it holds are percent-encoded later by appendQueryParameter in openLink.
        return Base64.encodeToString(URLEncoder.encode(json, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void linkLogsInWithoutTyping() {
        String data = payload("candidate1", 7);
        openLink(data);

        // The splash started by the link must hand over to the login screen, which
        // assertLoggedInFromLink then follows to the terms screen.
        assertLoggedInFromLink(Screens.next("the splash to open the login screen"));
        // The logged request must carry the Base64 data exactly as it stood in the link, with
        // isSuccess 1 for the login that worked.
        Screens.runUntil("the splash's outcome logged", () -> server.requests(LOG).stream()
                .anyMatch(r -> data.equals(r.param("autologinInfo")) && "1".equals(r.param("isSuccess"))));
    }

    @Test
    public void installReferrerLogsInWithoutTyping() {
        // The whole referrer=payload pair is URL-encoded once more, on top of the encoding inside
        // payload.
        String referrer = URLEncoder.encode("referrer=" + payload("candidate1", 7), StandardCharsets.UTF_8);
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
        // No activity is started here; every screen awaited below has to follow from this
        // broadcast alone.
        ApplicationProvider.getApplicationContext().sendBroadcast(install);

        // On this path the splash itself is the first screen taken, so it is dropped before the
        // login screen is awaited.
        Screens.next("the splash");
        assertLoggedInFromLink(Screens.next("the splash to open the login screen"));
        // This log carries the referrer string as broadcast and goes to the plain host, not the
        // regional one the login itself uses.
        Screens.runUntil("the referrer logged", () -> server.requests(LOG).stream()
                .anyMatch(r -> referrer.equals(r.param("autologinInfo")) && r.host.equals("api.example")));
    }

    @Test
    public void partnerAskingForItGetsItsCandidateBackAtTheTestEnd() throws Exception {
        // join false unticks the box, so finishTestFromLink expects AutoLoginEndMessageActivity,
        // and the partner page is the next intent started after that.
        finishTestFromLink(payload("finisher1", 8), false);
        Intent partnerPage = Screens.nextStarted("the partner's page after the count down");
        // The partner page is a VIEW intent whose data is exactly the return URL in the default
        // payload.
        assertEquals(Intent.ACTION_VIEW, partnerPage.getAction());
        assertEquals("https://partner.example/done", partnerPage.getDataString());
    }

    /** A candidate of a redirecting partner whose link names no return URL finishes and reads the plain end message. */
    @Test
    public void linkWithoutReturnUrlEndsWithTheEndMessage() throws Exception {
        // An empty returnUrl argument leaves the member out of the JSON entirely.
        Activity end = finishTestFromLink(payload("finisher1", 8, ""), false);
        assertTrue(Screens.texts(end).contains("Your test is complete."));
    }

    /** A link candidate who joins is sent to the login screen, which finds the stored auto-login and ends at the end message. */
    @Test
    public void joiningLinkCandidateEndsAtTheEndMessage() throws Exception {
        // Exceptions thrown in any thread are collected here, so the test can check them instead
        // of the thread dying unseen.
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        // Threads alive now are remembered, so the wait below looks only at threads started during
        // the test.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        try {
            // join true leaves the box ticked, so finishTestFromLink expects LoginActivity, and
            // that login screen must move on by itself to the end message.
            finishTestFromLink(payload("finisher1", 7), true);
            assertEquals(AutoLoginEndMessageActivity.class, Screens.next("the end message").getClass());
            // Unnamed Java threads get names beginning with Thread-, so the wait ends once every
            // such thread started during the test has ended and any exception it threw has been
            // collected.
            Screens.runUntil("the login screen's threads' end", () -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> !earlier.contains(t) && t.getName().startsWith("Thread-")));
        } finally {
            // Restored in finally so later tests keep the handler they had, even when a step above
            // throws.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Checked after the finally so the handler is already restored when this assertion fails;
        // an empty list means no new thread threw.
        assertEquals(List.of(), uncaught);
    }

    /** Logs in from the link, quits the test, submits the feedback and taps Finish with "join" ticked or unticked; returns the screen it opens. */
    private static Activity finishTestFromLink(String data, boolean join) throws Exception {
        openLink(data);
        Screens.next("the login screen");
        Screens.nextStarted("the terms screen");
        // openModuleOf opens module 602 for finisher1, and the cast fails if any screen other than
        // QuestionActivity comes up.
        QuestionActivity q = (QuestionActivity) TestTaking.openModuleOf("finisher1", 602);
        Screens.tapMenuItem(q, 4);
        Screens.next("the upload and exit screen");
        Screens.tap(Screens.next("the feedback screen").findViewById(R.id.btn_feedback_submit));
        Activity complete = Screens.next("the test complete screen");
        // The box starts ticked, so a single tap unticks join and no tap keeps it.
        if (!join) {
            Screens.tap(complete.findViewById(R.id.check_image_view));
        }
        Screens.tap(complete.findViewById(R.id.test_complete_finish_btn));

        Activity end = Screens.next("the end message");
        // The screen after Finish depends only on join; with a return URL, the partner page is
        // started after the end message.
        assertEquals(join ? LoginActivity.class : AutoLoginEndMessageActivity.class, end.getClass());
        return end;
    }

    private static void openLink(String data) {
        // The data text goes in as a query parameter, and the splash is started directly with this
        // VIEW intent rather than through the launcher.
        Uri link = Uri.parse("https://links.example/login").buildUpon().appendQueryParameter("data", data).build();
        Screens.start(SvarSplashActivity.class, new Intent(Intent.ACTION_VIEW, link));
    }

    private void assertLoggedInFromLink(Activity login) {
        assertEquals(LoginActivity.class, login.getClass());
        Intent terms = Screens.nextStarted("the terms screen");
        // The terms screen is only started, not created, so its class is read from the intent's
        // component.
        assertEquals(TermsConditionsActivity.class.getName(), terms.getComponent().getClassName());
        assertTrue(Screens.texts(login).contains("Logging in…"));
        // The user details parceled into the terms intent must carry the AMCAT id the server
        // issues for this candidate.
        assertEquals("4100001000101", ((UserDetails) terms.getParcelableExtra("EXTRA_USER_DETAIL")).getAmcatId());
        Received sent = server.lastRequest("/api/v1/auth/login");
        // The payload's eu region must route the login to the regional host, and the isAutologin
        // flag must be passed on.
        assertEquals("api-eu.example", sent.host);
        assertEquals("1", sent.param("isAutologin"));
        // The stored auto-login record keeps the partner id, which is 7 in the payloads given to
        // this helper.
        assertEquals(7, UserDatabaseHelper.fetchAutoLoginData(login).getPartnerId());
    }
}

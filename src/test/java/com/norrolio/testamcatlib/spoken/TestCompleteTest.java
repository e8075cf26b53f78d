/*
 * Tests the completion screen. A candidate logged in by Svar id refers a friend, which the server
 * stores against the AMCAT id. That candidate then finishes with the join box still ticked, which
 * sends a join request and returns to login. A candidate arriving by a partner's auto-login link
 * unticks the box and gets the end message, with no auth details kept. Referral rows are read back
 * as JSON text from StandInServer.
 */
package com.norrolio.testamcatlib.spoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.AutoLoginEndMessageActivity;
import com.norrolio.testamcatlib.activity.LoginActivity;
import com.norrolio.testamcatlib.activity.SvarSplashActivity;
import com.norrolio.testamcatlib.activity.TestCompleteActivity;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.StandInServer;

/** The finished candidate refers a friend and joins myAMCAT; a candidate from a partner's link gets the end message. */
@RunWith(StandInRunner.class)
public class TestCompleteTest {
    private final StandInServer server = StandInServer.start();

    @Test
    public void referAFriendThenFinishJoinsMyAmcat() throws Exception {
        TestCompleteActivity screen = Spoken.open(TestCompleteActivity.class, Spoken.logIn(Spoken.CANDIDATE));
        // The toolbar title must be readable.
        assertTrue(Screens.readable(Screens.toolbarTitle(screen)));
        ((EditText) screen.findViewById(R.id.edit_txt_mail_id)).setText("friend.of.meera@mail.example");
        Screens.tap(screen.findViewById(R.id.image_view_send));

        Screens.runUntil("the thanks", () -> screen.findViewById(R.id.submitted_success_text).isShown());
        assertTrue(Screens.texts(screen).contains("Thanks for the referral!"));
        // The stand-in's rows are Gson objects of another class loader: read them as text.
        List<?> referrals = server.rows("referrals");
        JSONObject referral = new JSONObject(referrals.get(referrals.size() - 1).toString());
        assertEquals(Spoken.AMCAT_ID, referral.getString("amcatId"));
        assertEquals("friend.of.meera@mail.example", referral.getString("referredContactInfo"));

        // The join box starts ticked, and is drawn so: Finish joins.
        GradientDrawable box = (GradientDrawable) ((ImageView) screen.findViewById(R.id.check_image_view)).getDrawable();
        // Ticked is judged by fill colour: the box's colour must equal the checkbox_selected
        // drawable's.
        assertEquals(((GradientDrawable) screen.getDrawable(R.drawable.checkbox_selected)).getColor().getDefaultColor(), box.getColor().getDefaultColor());
        Screens.tap(screen.findViewById(R.id.test_complete_finish_btn));
        Intent next = Screens.nextStarted("the login screen");
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Finishing with the box ticked sends the join request with the candidate's AMCAT id.
        assertEquals(Spoken.AMCAT_ID, server.lastRequest("/api/v1/user/join-myamcat").param("amcatId"));
    }

    @Test
    public void candidateFromAPartnerLinkGetsTheEndMessage() {
        // The login payload of an auto-login link: isAutologin 1 with a partner id and a return
        // URL.
        String json = "{\"region\":\"eu\",\"login\":{\"username\":\"candidate1\",\"password\":\"Pass@1234\","
                + "\"language\":\"en\",\"authkey\":\"partner7-key\",\"returnUrl\":\"https://partner.example/done\","
                + "\"partnerId\":7,\"isAutologin\":1},\"register\":{\"formdata\":{}}}";
        // The data parameter is the JSON URL-encoded as UTF-8, then Base64 without line breaks.
        String data = Base64.encodeToString(URLEncoder.encode(json, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Screens.start(SvarSplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://links.example/login").buildUpon().appendQueryParameter("data", data).build()));
        // The splash passes to login, which logs in from the link and starts the terms screen.
        Screens.next("the login screen");
        Intent terms = Screens.nextStarted("the terms screen");

        TestCompleteActivity screen = Spoken.open(TestCompleteActivity.class, terms);
        // The box starts ticked, so this tap unticks it before Finish.
        Screens.tap(screen.findViewById(R.id.check_image_view));
        Screens.tap(screen.findViewById(R.id.test_complete_finish_btn));

        Activity end = Screens.next("the end message");
        assertEquals(AutoLoginEndMessageActivity.class, end.getClass());
        assertTrue(Screens.texts(end).toString(), Screens.texts(end).contains("Test complete"));
        assertTrue(Screens.texts(end).contains("Your test is complete."));
        // After the end message no auth details are left in the user database.
        assertNull(UserDatabaseHelper.fetchAuthDetailDB(end));
    }
}

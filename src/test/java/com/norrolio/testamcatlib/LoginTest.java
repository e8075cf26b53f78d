package com.norrolio.testamcatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.norrolio.testamcatlib.activity.LoginActivity;
import com.norrolio.testamcatlib.activity.TermsConditionsActivity;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.taketest.TestTaking;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Logging in from the login screen with a username and password (and captcha) or an SVAR id. */
@RunWith(StandInRunner.class)
public class LoginTest {
    private final StandInServer server = StandInServer.start();

    @Test
    public void passwordLoginWithCaptchaOpensTerms() {
        Activity login = signIn("candidate2", "Secret#5678");

        ImageView captcha = login.findViewById(R.id.login_captcha_imageview);
        Screens.runUntil("the captcha", () -> captcha.isShown() && captcha.getDrawable() != null);
        assertTrue(Screens.dialogTexts().contains("Please enter the text shown in the image"));
        type(login, R.id.login_captcha_edittext, server.lastCaptchaText());
        Screens.tap(login.findViewById(R.id.email_sign_in_button));

        Intent terms = Screens.nextStarted("the terms screen");
        assertEquals(TermsConditionsActivity.class.getName(), terms.getComponent().getClassName());
        UserDetails user = terms.getParcelableExtra("EXTRA_USER_DETAIL");
        assertEquals("4100001000102", user.getAmcatId());
        assertEquals("4100001000102", UserDatabaseHelper.fetchUserDetailDB(login).getAmcatId());
        assertNotNull(server.session(UserDatabaseHelper.fetchAuthDetailDB(login).getApiToken()));
        assertNotNull(UserDatabaseHelper.fetchConfigEntityDetailDB(login));
        assertNotNull(UserDatabaseHelper.fetchProctoringDetailDB(login));
        assertNotNull(terms.getParcelableExtra("EXTRA_AUTH_DETAIL"));
        assertEquals("api-global.example", server.lastRequest("/api/v1/auth/login").host);
    }

    /** A captcha that failed to load leaves the form usable: the next Sign in is sent. */
    @Test
    public void loginIsSentAgainAfterTheCaptchaFailedToLoad() {
        String auth = server.state().replaceFile("auth", "{}");
        JsonObject noCaptcha = JsonParser.parseString(auth).getAsJsonObject();
        noCaptcha.remove("captcha");
        server.state().replaceFile("auth", noCaptcha.toString());
        Activity login;
        try {
            login = signIn("candidate2", "Secret#5678");
            Screens.runUntil("the failure", () -> String.join("|", Screens.dialogTexts()).contains("server error"));
        } finally {
            server.state().replaceFile("auth", auth);
        }
        TestTaking.tapInDialog("OK");
        int logins = server.requests("/api/v1/auth/login").size();
        Screens.tap(login.findViewById(R.id.email_sign_in_button));
        Screens.runUntil("the login sent again", () -> server.requests("/api/v1/auth/login").size() > logins);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        Activity login = signIn("candidate1", "Pass@9999");

        Screens.runUntil("the refusal", () -> Screens.dialogTexts().contains("Invalid username or password"));
        assertNoScreenStarted();
        assertNull(UserDatabaseHelper.fetchAuthDetailDB(login));
    }

    @Test
    public void forceUpdateDialogWhenTheServerAsksForIt() {
        String saved = server.state().replaceFile("force_update", "{\"android\": {\"title\": \"Update available\","
                + " \"updateMessage\": \"Version 3.2.0 is required.\", \"appLink\": \"\", \"latestVersion\": \"3.2.0\","
                + " \"fromVersion\": \"\", \"toVersion\": \"\", \"updateRequired\": true, \"isForceUpdate\": true}}");
        try {
            loginScreen();
            Screens.runUntil("the update dialog", () -> Screens.dialogTexts().contains("Update available"));
            assertTrue(Screens.dialogTexts().contains("Version 3.2.0 is required."));
            assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
            // Update Now opens the store and leaves the dialog up, so coming back does not skip the update.
            AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
            Screens.tap(update.getButton(DialogInterface.BUTTON_POSITIVE));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(update.isShowing());
        } finally {
            server.state().replaceFile("force_update", saved);
        }
    }

    @Test
    public void svarIdLoginOpensTerms() {
        Activity login = svarTab();
        type(login, R.id.edtSvarLogin, "4000123412341234");
        Screens.tap(login.findViewById(R.id.email_sign_in_button));

        Intent terms = Screens.nextStarted("the terms screen");
        assertEquals(TermsConditionsActivity.class.getName(), terms.getComponent().getClassName());
        SvarDetail svar = terms.getParcelableExtra("svarDetail");
        assertEquals("4000123412341234", svar.getSvarId());
        assertEquals(301, UserDatabaseHelper.fetchSvarDetailDB(login).getModuleId());
        assertNotNull(server.session(UserDatabaseHelper.fetchAuthDetailDB(login).getApiToken()));
        assertEquals("0", server.lastRequest("/api/v1/auth/svar-login").param("appStatus"));
    }

    @Test
    public void shortOrUnknownSvarIdIsRefused() {
        Activity login = svarTab();
        EditText svarId = login.findViewById(R.id.edtSvarLogin);
        int sent = server.requests("/api/v1/auth/svar-login").size();
        svarId.setText("40001234");
        Screens.tap(login.findViewById(R.id.email_sign_in_button));
        Screens.runUntil("the field's message", () -> svarId.getError() != null);
        assertEquals("Too short", svarId.getError().toString());

        svarId.setText("4000123412340000");
        Screens.tap(login.findViewById(R.id.email_sign_in_button));
        Screens.runUntil("the refusal", () -> Screens.dialogTexts().contains("Invalid SVAR ID"));
        assertEquals(sent + 1, server.requests("/api/v1/auth/svar-login").size());
        assertNoScreenStarted();
    }

    private static Activity loginScreen() {
        return Screens.start(LoginActivity.class, new Intent());
    }

    private static Activity signIn(String username, String password) {
        Activity login = loginScreen();
        type(login, R.id.edtUserName, username);
        type(login, R.id.edtPassword, password);
        Screens.tap(login.findViewById(R.id.email_sign_in_button));
        return login;
    }

    private static Activity svarTab() {
        Activity login = loginScreen();
        Screens.tap(login.findViewById(R.id.takeSvar));
        return login;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void assertNoScreenStarted() {
        Application app = ApplicationProvider.getApplicationContext();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

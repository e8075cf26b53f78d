package com.norrolio.testamcatlib.spoken;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.activity.LoginActivity;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/** Brings a spoken-test candidate to the screens of the spoken test, on a device with storage, speaker and microphone. */
final class Spoken {
    /** The candidate of module 1000 (users-issue10.json). */
    static final String CANDIDATE = "4000100010001000";
    static final String AMCAT_ID = "4200010000001";

    private Spoken() {
    }

    /**
     * Logs in with a spoken-test id on the login screen; returns the intent of the terms screen that
     * follows. The candidate grants storage and microphone, the device has free storage, and every
     * audio file plays for 400 ms.
     */
    static Intent logIn(String svarId) {
        Activity login = Screens.start(LoginActivity.class, new Intent());
        login.findViewById(R.id.takeSvar).performClick();
        ((EditText) login.findViewById(R.id.edtSvarLogin)).setText(svarId);
        login.findViewById(R.id.email_sign_in_button).performClick();
        Intent terms = Screens.nextStarted("the terms screen");
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowStatFs.registerStats(app.getExternalFilesDir("testMedia"), 1 << 20, 1 << 19, 1 << 19);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        return terms;
    }

    /** Opens a screen with the extras the previous screen hands on (each screen forwards what it got). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Class<T> screen, Intent from) {
        Intent intent = new Intent(from);
        intent.setClass(ApplicationProvider.getApplicationContext(), screen);
        return (T) Screens.startIntent(intent);
    }
}

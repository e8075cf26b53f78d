/*
 * Shared steps that bring a spoken-test candidate through the login, download and test screens.
 * logIn fills the Svar login and captures the terms intent, then grants permissions, registers
 * free storage and stubs media to 400 ms. downloaded and open chain screens by copying each
 * captured intent, so each screen gets the extras the previous one handed on. The wait helpers
 * poll with Screens.runUntil. shown looks for views only in the fragment in the question or
 * spoken-test container.
 */
package com.norrolio.testamcatlib.spoken;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.view.View;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.test.core.app.ApplicationProvider;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.activity.DownloadAudioActivity;
import com.norrolio.testamcatlib.activity.LoginActivity;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/** Brings a spoken-test candidate to the screens of the spoken test, on a device with storage, speaker and microphone. */
final class Spoken {
    /** The candidate of module 1000 (users-spoken.json). */
    static final String CANDIDATE = "4000100010001000";
    /**
     * The AMCAT id that the spoken test puts in recording file names and that the completion
     * screen sends with referrals and joins.
     */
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
        Screens.tap(login.findViewById(R.id.takeSvar));
        ((EditText) login.findViewById(R.id.edtSvarLogin)).setText(svarId);
        Screens.tap(login.findViewById(R.id.email_sign_in_button));
        Intent terms = Screens.nextStarted("the terms screen");
        // Permissions, storage and media are set up after the terms intent is captured but before
        // any later screen is opened, which is when they are first needed.
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The external files directory reports 2^20 blocks, half of them free and available.
        ShadowStatFs.registerStats(app.getExternalFilesDir("testMedia"), 1 << 20, 1 << 19, 1 << 19);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        return terms;
    }

    /** Logs in, downloads the test package and proceeds; returns the intent of the illustrations screen. */
    static Intent downloaded(String svarId) {
        DownloadAudioActivity download = open(DownloadAudioActivity.class, logIn(svarId));
        Screens.tap(download.findViewById(R.id.download_main_view));
        Screens.runUntil("the download", () -> download.findViewById(R.id.btn_proceed).isEnabled());
        Screens.tap(download.findViewById(R.id.btn_proceed));
        return Screens.nextStarted("the illustrations");
    }

    /** Waits until a text shows on the screen (or a part of a shown text). */
    static void waitForText(Activity screen, String text) {
        try {
            // Part of a shown text is enough to match.
            Screens.runUntil("the text '" + text + "'", () -> Screens.texts(screen).stream().anyMatch(t -> t.contains(text)));
        } catch (AssertionError e) {
            // This is rethrown with the screen's texts, so a timed-out wait shows what was on
            // screen instead.
            throw new AssertionError(e.getMessage() + "; on screen: " + Screens.texts(screen), e);
        }
    }

    /**
     * The shown view with this id in the fragment on screen (the screen swaps fragments in one
     * container: the spoken test's, or the question screen's), or null.
     */
    static View shown(Activity screen, int id) {
        // The question screen's container is tried first, then the spoken test's; whichever holds
        // a fragment is used.
        Fragment fragment = screen.getFragmentManager().findFragmentById(R.id.fl_container_base_question);
        if (fragment == null) {
            fragment = screen.getFragmentManager().findFragmentById(R.id.fl_container_base_amcat);
        }
        View view = fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(id);
        // isShown needs the view and every ancestor visible, so a view in a hidden layout counts
        // as absent.
        return view != null && view.isShown() ? view : null;
    }

    /** Waits for the view with this id in the fragment on screen and taps it. */
    static void tap(Activity screen, int id) {
        // The resource entry name makes a timeout message readable.
        Screens.runUntil("view " + screen.getResources().getResourceEntryName(id), () -> shown(screen, id) != null);
        // This is looked up again after the wait, since the fragment may have been replaced while
        // waiting.
        Screens.tap(shown(screen, id));
    }

    /** Waits until the screen's proceed button takes taps (after the audio); returns it. */
    static View proceedWhenReady(Activity screen) {
        Screens.runUntil("the proceed button", () -> {
            View b = shown(screen, R.id.btn_submit);
            // Both enabled and clickable are required; the button takes taps only after the audio.
            return b != null && b.isEnabled() && b.isClickable();
        });
        return shown(screen, R.id.btn_submit);
    }

    /** On the spoken test screen: passes the first section's direction and answers its question aloud. */
    static void answerFirstQuestionAloud(Activity screen) {
        waitForText(screen, "You will hear a sentence. Repeat it.");
        Screens.tap(proceedWhenReady(screen));
        waitForText(screen, "Repeat the sentence you heard.");
        LiveDevice.microphone(true);
        // The candidate speaks until the recorder's countdown moves, then proceeds.
        Screens.runUntil("the recording", () -> {
            ProgressBar countdown = (ProgressBar) shown(screen, R.id.progressBar_recorder);
            return countdown != null && countdown.getProgress() < countdown.getMax();
        });
        Screens.tap(proceedWhenReady(screen));
    }

    /** Opens a screen with the extras the previous screen hands on (each screen forwards what it got). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Class<T> screen, Intent from) {
        // This copies the intent, extras included, so the caller's intent is left unchanged and
        // can be reused.
        Intent intent = new Intent(from);
        intent.setClass(ApplicationProvider.getApplicationContext(), screen);
        return (T) Screens.startIntent(intent);
    }
}

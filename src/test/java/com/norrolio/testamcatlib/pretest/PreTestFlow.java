/*
 * Drives the app from launch through login and past the system prompts, for the pre-test tests.
 * login calls StandInServer.start() and clears its recorded requests, launches the app, fills the
 * login screen and returns the terms screen. next and nextIntent drain the application's queue of
 * started activities, skip intents for other packages, and return the first one of the app's own.
 * The other helpers answer the latest permission request, read the dialog on screen, and read what
 * the server received or stored. All of them share the application's started-activity queue, so
 * each nextIntent call consumes intents that a later call will not see.
 */
package com.norrolio.testamcatlib.pretest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.activity.TermsConditionsActivity;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.StandInServer;

/** Steps shared by the before-the-test jobs: log in from the login screen, answer permission requests, follow screens. */
final class PreTestFlow {
    private PreTestFlow() {
    }

    /** Boots the app, logs in on the AMCAT tab and returns the terms screen the login opens. */
    static TermsConditionsActivity login(String username, String password) {
        // Clearing the recorded requests first means lastRequest lookups in later assertions only
        // see requests made during this test.
        StandInServer.start().clearRequests();
        Screens.launch();
        // The splash screen starts the login activity; Screens.next waits for that start and hands
        // back the started activity.
        Activity login = Screens.next("the splash to open the login screen");
        // The tab is tapped before the fields are filled, and both field lookups use the same
        // login activity.
        Screens.tap(login.findViewById(R.id.takeAmcat));
        ((EditText) login.findViewById(R.id.edtUserName)).setText(username);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        Screens.tap(login.findViewById(R.id.email_sign_in_button));
        // If the first app screen started is not the terms screen, the cast throws
        // ClassCastException and the test fails there.
        return (TermsConditionsActivity) next("the login to open the terms screen");
    }

    /**
     * Overload for tests where only the user name matters; every such user gets the same fixed
     * password.
     */
    static TermsConditionsActivity login(String username) {
        return login(username, "Pass@1234");
    }

    /** The next screen of the app the app starts (system screens such as the permission prompt are skipped). */
    static Activity next(String what) {
        // Screens.startIntent turns the found intent into a live activity the test can drive;
        // nextIntent alone only reports what the app asked to start.
        return Screens.startIntent(nextIntent(what));
    }

    /**
     * Polls the application's queue of started activities until an intent for this app's own
     * package turns up, and returns that intent without starting it. The text is passed to
     * Screens.runUntil as the description of the wait.
     */
    static Intent nextIntent(String what) {
        Application app = ApplicationProvider.getApplicationContext();
        // A one-element array, because the lambda cannot assign a local variable; it is set just
        // before the condition returns true.
        Intent[] found = new Intent[1];
        Screens.runUntil(what, () -> {
            Intent i;
            // Each getNextStartedActivity call removes the intent from the queue. The loop
            // therefore drains everything started so far, and a foreign intent queued ahead of the
            // app's own is consumed here rather than left for later.
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                // Implicit intents with no component are skipped, as are intents for any other
                // package.
                if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
                    found[0] = i;
                    return true;
                }
            }
            // The queue is empty for now; runUntil checks again.
            return false;
        });
        // Set whenever the condition has returned true, because it only returns true right after
        // assigning it.
        return found[0];
    }

    /** Grants what the screen asked for last, as the user does in the system prompt, and hands the answer back. */
    static String[] grantRequestedPermissions(Activity activity) {
        // Reads the most recent request the activity made through requestPermissions without
        // waiting, so the screen must already have asked.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("a permission request", request);
        // Grants at application level first, so the app's later permission checks see the
        // permissions as granted; the callback below then reports the same outcome.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(request.requestedPermissions);
        // One result per requested permission, in request order, all PERMISSION_GRANTED; for
        // example, two permissions give {0, 0}.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Delivered straight to the activity, as the system would after the user allows. The
        // request code is passed back so the app's dispatch on it matches.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Returned so callers can assert which permissions were asked for.
        return request.requestedPermissions;
    }

    /** The dialog shown last that is still on screen, or null. */
    static android.app.Dialog lastDialog() {
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest, so a dialog dismissed after being shown is passed over and
        // the most recent visible one wins; an empty list gives null.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The texts of the dialog on screen, one a line ("" when none shows). */
    static String lastDialogText() {
        android.app.Dialog dialog = lastDialog();
        // Screens.textsOf collects the texts under the dialog window's decor view, and joining
        // them with newlines lets callers search with contains.
        return dialog == null ? "" : String.join("\n", Screens.textsOf(dialog.getWindow().getDecorView()));
    }

    /** Waits until the stand-in received a request for the path, and returns the last one. */
    static standin.Received awaitRequest(String path) {
        // Polls until lastRequest finds a request for the path, then fetches it again to return
        // it.
        Screens.runUntil("a request to " + path, () -> StandInServer.start().lastRequest(path) != null);
        return StandInServer.start().lastRequest(path);
    }

    /** The rows the stand-in stored in a table, as JSON texts (its JSON classes live outside the sandbox). */
    static java.util.List<String> rows(String table) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Each stored row's toString gives its JSON text, so tests match fields with contains on
        // fragments such as "\"bytes\":" followed by a number.
        for (Object row : StandInServer.start().rows(table)) {
            out.add(row.toString());
        }
        return out;
    }

    static void assertStarted(Class<?> expected, Intent intent) {
        // Compares class names. nextIntent only returns intents that carry a component, so
        // getComponent is non-null for intents it returns.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }
}

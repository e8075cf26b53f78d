/*
 * Carries a test from app launch to a question. logIn fills the login screen and grants the
 * permissions, moduleListingOf builds the registration's test details from PreTestRoutes and
 * starts ModuleListingActivity, and openModuleOf taps through the module's details and
 * instructions to the question screen. The other helpers act on a shown screen: they wait for a
 * text, find the visible view with a text, tap it or its nearest clickable parent, answer options
 * through the AnswerView tick, and read the answers StandInServer recorded. Calls must come in
 * order: log in first, because the listing is opened for an account that is already logged in.
 */
package com.norrolio.testamcatlib.taketest;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.activity.ModuleListingActivity;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.model.TestDetailAmcat;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.PreTestRoutes;

/** Brings a candidate to the test: logs in on the login screen, then opens the module listing as registration does. */
public final class TestTaking {
    /**
     * The account the overloads without a user log in as; it must be one of the server's users.
     */
    static final String USER = "taker1";

    private TestTaking() {
    }

    /** Logs in on the login screen; returns the screen that follows (the terms). */
    public static Activity logIn() {
        return logIn(USER);
    }

    /** Logs in as an account of the stand-in's users; returns the screen that follows (the terms). */
    public static Activity logIn(String user) {
        Screens.launch();
        Activity login = Screens.next("the login screen");
        ((EditText) login.findViewById(R.id.edtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.edtPassword)).setText("Pass@1234");
        Screens.tap(login.findViewById(R.id.email_sign_in_button));
        Activity terms = Screens.next("the screen after login");
        // The candidate grants what the terms screen asks for (storage, camera, microphone).
        Application app = ApplicationProvider.getApplicationContext();
        // Granting the permissions here means every screen after the terms finds them already
        // given.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Drops the activities started so far, so the queue holds only what later steps start.
        shadowOf(app).clearNextStartedActivities();
        return terms;
    }

    /**
     * Logs in, then opens the module listing with the test details a registration passes on
     * (RegistrationActivity.moveToModuleListing), the given modules chosen.
     */
    public static ModuleListingActivity moduleListing(int... modules) throws Exception {
        return moduleListing(USER, modules);
    }

    /** The same for another account of the stand-in's users. */
    public static ModuleListingActivity moduleListing(String user, int... modules) throws Exception {
        logIn(user);
        return moduleListingOf(user, modules);
    }

    /** Opens the module listing for the account already logged in. */
    public static ModuleListingActivity moduleListingOf(String user, int... modules) throws Exception {
        // The details come from the same JSON the server builds for this user and these modules,
        // parsed by the app's own TestDetailAmcat, so the listing receives what registration would
        // hand it.
        TestDetailAmcat details = TestDetailAmcat.parse(new CustomJsonObject(
                PreTestRoutes.testDetails(StandInServer.start().state(), user, modules)));
        Intent intent = new Intent();
        intent.putExtra("EXTRA_TEST_DETAILS_AMCAT", details);
        return Screens.start(ModuleListingActivity.class, intent);
    }

    /** Logs in and opens the module listing with one module chosen, proceeds, and passes its instructions. */
    public static QuestionActivity openModule(int module) throws Exception {
        // The cast expects the module's first screen to be a QuestionActivity; the general
        // overload returns a plain Activity and leaves the type to its caller.
        return (QuestionActivity) openModule(USER, module);
    }

    /** The same for another account, with the given modules chosen; returns the question screen the first one opens. */
    public static Activity openModule(String user, int... modules) throws Exception {
        logIn(user);
        return openModuleOf(user, modules);
    }

    /** Opens the first of the given modules for the account already logged in and passes its instructions. */
    public static Activity openModuleOf(String user, int... modules) throws Exception {
        Activity start = proceedToInstructions(moduleListingOf(user, modules));
        // Polls until the continue button exists, so the tap below never gets a missing view.
        Screens.runUntil("the instructions' continue button", () -> start.findViewById(R.id.submit) != null);
        Screens.tap(start.findViewById(R.id.submit));
        return Screens.next("the question screen");
    }

    /** Proceeds from the listing to the next module's details, waits for the server to open it, proceeds to its instructions. */
    public static Activity proceedToInstructions(ModuleListingActivity listing) {
        Screens.tap(listing.findViewById(R.id.btn_module_listing_proceed));
        View detail = listing.findViewById(R.id.fl_module_listing_detail);
        // Only the detail pane is searched for Next, and the test polls until the module has
        // opened and the button is there.
        Screens.runUntil("the module's details", () -> detail.findViewById(R.id.btn_next) != null);
        Screens.tap(detail.findViewById(R.id.btn_next));
        return Screens.next("the test instructions");
    }

    /** Waits for the tutorial shown before a new question type and skips it. */
    public static void skipTutorial(Activity screen) {
        // A one-slot array lets the polling lambda pass out the Skip view it found, because locals
        // a lambda captures must be effectively final.
        View[] skip = new View[1];
        try {
            Screens.runUntil("the tutorial", () -> (skip[0] = tutorialSkip(screen)) != null);
        } catch (AssertionError e) {
            // On timeout the message gains the screen's texts, so a failure shows what was on
            // screen instead of the tutorial.
            throw new AssertionError(e.getMessage() + "; on screen: " + Screens.texts(screen));
        }
        Screens.tap(skip[0]);
    }

    /** The Skip of the tutorial shown over the screen, or null while none is. */
    public static View tutorialSkip(Activity screen) {
        // Searching only under the tutorial layer keeps a "Skip" elsewhere on the screen from
        // counting.
        return find(screen.findViewById(R.id.rl_tutorial_base_amcat), "Skip");
    }

    /** Waits until a text shows on the screen. */
    public static void waitForText(Activity screen, String text) {
        try {
            Screens.runUntil("the text '" + text + "'", () -> Screens.texts(screen).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; on screen: " + Screens.texts(screen));
        }
    }

    /** Taps the view showing a text (or the nearest parent that takes taps). */
    public static void tap(Activity screen, String text) {
        // inSight returns null instead of failing, so this error can list the screen's texts.
        View v = inSight(screen.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no '" + text + "' on screen: " + Screens.texts(screen));
        }
        // Climbs until a view has a click listener or the next parent is not a View; at the top of
        // the hierarchy the loop stops and that top view is tapped.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        Screens.tap(v);
    }

    /** Chooses an answer option by its text and confirms it with the option's tick. */
    public static void answer(Activity screen, String option) {
        answer(screen.getWindow().getDecorView(), option);
    }

    /** Chooses an answer option shown under a view (the tutorial layer, say) and confirms it. */
    public static void answer(View root, String option) {
        // Same search as tap(): wait for the text, then climb to the first ancestor that listens
        // for clicks.
        View row = inSight(root, option);
        if (row == null) {
            throw new AssertionError("no option '" + option + "'");
        }
        View tapped = row;
        while (!tapped.hasOnClickListeners() && tapped.getParent() instanceof View) {
            tapped = (View) tapped.getParent();
        }
        Screens.tap(tapped);
        // Tapping the option only selects it; the confirming tick is looked up inside the option's
        // own AnswerView row, so another option's tick is never tapped.
        while (!(row instanceof AnswerView)) {
            row = (View) row.getParent();
        }
        Screens.tap(row.findViewById(R.id.imgView_answer_tick_answer_proceed));
    }

    /** The text of the first answer option under a view. */
    public static String firstOptionText(View root) {
        // The search is depth-first, so the option that comes first in layout order is the one
        // read.
        View row = firstOf(root, AnswerView.class);
        return ((TextView) row.findViewById(R.id.txt_view_answer_answer_proceed)).getText().toString();
    }

    /** The first view of a type under root (root itself included), or null. */
    public static View firstOf(View root, Class<?> type) {
        // Checks root, then each child subtree in order, and returns the first hit: in A(B(C), D),
        // with both C and D of the type, C is returned.
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = firstOf(((ViewGroup) root).getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Waits until a text under root is in sight, found anew while the screen changes; returns it, or null where it never shows. */
    private static View inSight(View root, String text) {
        try {
            Screens.inSight("'" + text + "'", () -> find(root, text));
        } catch (AssertionError e) {
            // The tap that follows says what keeps a finger from it.
        }
        // The lookup runs again after the wait, so the view returned is the one on screen now, or
        // null if the text never showed.
        return find(root, text);
    }

    /** The shown view under root whose text is the given one, preferring one a user sees uncovered, or null. */
    public static View find(View root, String text) {
        // contentEquals compares the whole text character by character, so "4" does not match a
        // view showing "42".
        return Screens.seen(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Waits until the stand-in has recorded an answer to a question. */
    public static void waitForAnswer(int sid) {
        // A failed read of the rows is rethrown as an AssertionError carrying its cause, which
        // stops the wait instead of looping on it.
        Screens.runUntil("the answer to " + sid, () -> {
            try {
                return recordedAnswer(sid) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Waits for a text in the dialog shown last and taps it (or the nearest parent that takes taps). */
    public static void tapInDialog(String text) {
        Screens.runUntil("'" + text + "' in a dialog", () -> Screens.dialogTexts().contains(text));
        // Only the latest dialog's window is searched, so the same text on the screen behind the
        // dialog is not tapped.
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        Screens.tap(v);
    }

    /** The answer the stand-in recorded last for a question (its JSON text), or null. */
    public static String recordedAnswer(int sid) throws Exception {
        String out = null;
        // The stand-in's rows are Gson objects of another class loader: read them as text.
        for (Object row : StandInServer.start().rows("answers")) {
            org.json.JSONObject r = new org.json.JSONObject(row.toString());
            // Each matching row overwrites out, so when a question has several answers the last
            // one stored wins; rows whose answer is JSON null are skipped and leave any earlier
            // answer in place.
            if (r.getInt("sid") == sid && !r.isNull("answerResponse")) {
                // For an object answer this gives its JSON text, for example {"best":1,"worst":4};
                // for a string answer such as "B" it gives the plain value.
                out = String.valueOf(r.get("answerResponse"));
            }
        }
        return out;
    }
}

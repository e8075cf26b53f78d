/*
 * Finds registration form fields by the name in their RegistrationForm tag and drives them as a
 * user would. Lookups walk the view tree from the window's decor view and skip anything not shown,
 * so only fields of the group on screen are found. type and choose go through find and then child
 * to reach the widget inside a field. open logs in, grants the terms screen's permission request
 * and waits for the first group; next and answerSecurityQuestionAndSubmit move from group to
 * group.
 */
package com.norrolio.testamcatlib.pretest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.activity.RegistrationActivity;
import com.norrolio.testamcatlib.activity.TermsConditionsActivity;
import com.norrolio.testamcatlib.model.RegistrationForm;
import com.norrolio.testamcatlib.views.LabeledSwitch;
import com.norrolio.testamcatlib.views.RegistrationFormView;

/** Fills the registration form the way a user does: finds fields by their form name on the shown group. */
final class RegistrationForms {
    private RegistrationForms() {
    }

    /** Logs in a test-centre user without a resumable test and returns the registration screen with its first group shown. */
    static RegistrationActivity open(String username) {
        TermsConditionsActivity terms = PreTestFlow.login(username);
        PreTestFlow.grantRequestedPermissions(terms);
        RegistrationActivity registration = (RegistrationActivity) PreTestFlow.next("the registration form");
        // Waits until a shown firstName field exists, meaning the first group has been built and
        // laid out.
        Screens.runUntil("the form's first group", () -> find(registration, "firstName") != null);
        return registration;
    }

    /** The shown field with this form name, or null. */
    static RegistrationFormView find(Activity activity, String name) {
        return find(activity.getWindow().getDecorView(), name);
    }

    private static RegistrationFormView find(View view, String name) {
        // isShown also checks the ancestors, so the search prunes a hidden subtree here and never
        // returns a field under a hidden group.
        if (!view.isShown()) {
            return null;
        }
        // Matches on the tag's form name, not the view id. A RegistrationFormView without a
        // RegistrationForm tag is searched into but never matched.
        if (view instanceof RegistrationFormView && view.getTag() instanceof RegistrationForm
                && name.equals(((RegistrationForm) view.getTag()).getName())) {
            return (RegistrationFormView) view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so the first match wins when two shown fields share a
            // name.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RegistrationFormView found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Unlike find, this ignores visibility and may return the view itself. It searches
     * depth-first, returns the first match in child order, and gives null when none matches or the
     * view is null.
     */
    static <T extends View> T child(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = child(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void type(Activity activity, String name, String text) {
        RegistrationFormView field = find(activity, name);
        // Fails with the field name as the message when no shown field has that name.
        assertNotNull(name, field);
        // Sets the text on the first EditText inside the field; a field without one makes child
        // return null and this line throw.
        child(field, EditText.class).setText(text);
    }

    /** Selects the first option of the field's drop down whose text contains the given words. */
    static void choose(Activity activity, String name, String optionText) {
        // For a field that is not shown, find gives null, child passes that null on, and getCount
        // throws.
        Spinner spinner = child(find(activity, name), Spinner.class);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matches by substring of each item's String.valueOf, so "city" selects the first
            // option whose text contains it.
            if (String.valueOf(spinner.getItemAtPosition(i)).contains(optionText)) {
                spinner.setSelection(i);
                return;
            }
        }
        // Only reached when no option matched.
        fail("no option " + optionText + " in " + name);
    }

    /** Switches the terms agreement on and taps Next (Submit on the last group). */
    static void next(Activity activity, boolean agree) {
        ((LabeledSwitch) activity.findViewById(R.id.checkbox_agree_disagree)).setChecked(agree);
        // Taps the positive button of the shared dual-button bar; whether the group advances
        // depends on the app's own checks.
        Screens.tap(activity.findViewById(R.id.dual_button_view).findViewById(R.id.btn_positive));
    }

    /** Answers the security question group (the last group) and submits. */
    static void answerSecurityQuestionAndSubmit(Activity activity) {
        // Waits for the last group before answering, because its fields are not found while
        // hidden.
        Screens.runUntil("the security question group", () -> find(activity, "securityQuestionsId") != null);
        choose(activity, "securityQuestionsId", "city");
        type(activity, "securityQuestionsAnswer", "Kochi");
        // The typed answer must re-enable the button, so it is polled before tapping.
        Screens.runUntil("Next to be enabled again", () -> activity.findViewById(R.id.dual_button_view).findViewById(R.id.btn_positive).isEnabled());
        next(activity, true);
    }
}

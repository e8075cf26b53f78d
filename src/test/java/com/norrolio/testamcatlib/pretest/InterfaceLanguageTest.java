/*
 * Each test logs in and opens the language list from toolbar item 2. It taps the locale at its
 * index in Constants.SUPPORTED_INTERFACE_LANGUAGE_LOCALE and confirms. It then checks that the
 * terms screen restarts, that the i18n request carried the expected langCode and that the server
 * stored the locale. The string lookup afterwards shows whether the fetched strings or the app's
 * own resources are in use.
 */
package com.norrolio.testamcatlib.pretest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.TermsConditionsActivity;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

/**
 * The interface language is changed from the toolbar menu: to Bahasa (which the app asks for by a code of its own)
 * and to German, which the server holds no strings for.
 */
@RunWith(StandInRunner.class)
public class InterfaceLanguageTest {

    @Test
    public void chosenLanguageIsFetchedSetOnTheServerAndTheScreenReopens() {
        // The list code is in, but the request carries langCode=IN.
        choose("in", "Bahasa", "langCode=IN");
        // findString takes a key and a resource fallback; here it returns the fetched Bahasa text
        // rather than the resource.
        assertEquals("Terjadi kesalahan. Silakan coba lagi.", CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));
    }

    /** The server answers German with an empty table: the language is set, and the app falls back to its English strings. */
    @Test
    public void languageWithoutStringsIsSetAndTheAppFallsBackToEnglish() {
        choose("de", "German", "langCode=de-DE");
        // With no fetched strings, the R.string fallback is returned.
        assertEquals("Something went wrong. Please try again.", CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));
    }

    /** Chooses a language in the list, confirms it, and checks the strings asked for, the language set and the screen reopened. */
    private static void choose(String code, String name, String langCode) {
        TermsConditionsActivity terms = PreTestFlow.login("consent1");
        Screens.tapMenuItem(terms, 2);
        Screens.runUntil("the language list", () -> terms.getFragmentManager().findFragmentByTag("ChooseLanguageFragment") != null);
        DialogFragment chooser = (DialogFragment) terms.getFragmentManager().findFragmentByTag("ChooseLanguageFragment");
        ListView list = chooser.getDialog().findViewById(R.id.listView_interface_language);
        // The index comes from the constants array, so reordering the supported locales still taps
        // the right one; a code missing from the array gives -1.
        Screens.tapItem(list, Arrays.asList(Constants.SUPPORTED_INTERFACE_LANGUAGE_LOCALE).indexOf(code));

        Screens.runUntil("the confirmation", () -> PreTestFlow.lastDialogText().contains(name));
        // The confirming button is the dialog's negative one.
        Screens.tap(((AlertDialog) PreTestFlow.lastDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));

        Intent reopened = PreTestFlow.nextIntent("the screen to reopen in the new language");
        PreTestFlow.assertStarted(TermsConditionsActivity.class, reopened);
        // The regex keeps only the langCode pair, so a=1&langCode=IN&b=2 becomes langCode=IN. A
        // query without langCode is left whole and the assert fails.
        assertEquals(langCode, PreTestFlow.awaitRequest("/api/v1/content/getI18nMessages").query.replaceAll(".*(langCode=[^&]*).*", "$1"));
        List<String> rows = PreTestFlow.rows("interfaceLanguages");
        // The last interfaceLanguages row must carry the list code, not the request's langCode.
        assertTrue(rows.get(rows.size() - 1).contains("\"locale\":\"" + code + "\""));
    }
}

package com.norrolio.testamcatlib.pretest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.CommonSearchActivity;
import com.norrolio.testamcatlib.activity.ModuleListingActivity;
import com.norrolio.testamcatlib.activity.RegistrationActivity;
import com.norrolio.testamcatlib.model.SearchModel;
import com.norrolio.testamcatlib.model.TestDetailAmcat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Consumer;

import standin.StandInServer;

/** A new candidate fills in the registration form from the server and registers the test. */
@RunWith(StandInRunner.class)
public class RegistrationTest {

    @Test
    public void filledFormRegistersTheTestAndOpensModuleListing() {
        RegistrationActivity registration = RegistrationForms.open("register1");
        Screens.runUntil("the first field on screen", () -> Screens.onScreen(RegistrationForms.find(registration, "firstName")));
        assertEquals("Personal details", ((TextView) registration.findViewById(R.id.groupLabelName)).getText().toString());
        RegistrationForms.type(registration, "firstName", "Rhea");
        pickDate(registration, "dob", 1999, 2, 5);
        pickCountry(registration, "Indonesia");
        View firstName = RegistrationForms.find(registration, "firstName");
        RegistrationForms.next(registration, false);
        // The security question group is added over the name group and covers it.
        Screens.runUntil("the security question group", () -> RegistrationForms.find(registration, "securityQuestionsId") != null);
        assertTrue(Screens.hidden(firstName));
        RegistrationForms.answerSecurityQuestionAndSubmit(registration);

        Intent next = PreTestFlow.nextIntent("the module listing");
        PreTestFlow.assertStarted(ModuleListingActivity.class, next);
        TestDetailAmcat test = next.getParcelableExtra("EXTRA_TEST_DETAILS_AMCAT");
        assertEquals("4100002000204", test.getAmcatId());
        assertEquals(2, test.getChosenModules().size());
        List<String> rows = PreTestFlow.rows("registrations");
        String row = rows.get(rows.size() - 1);
        assertTrue(row, row.contains("\"amcatId\":\"" + test.getAmcatId() + "\""));
        assertTrue(row, row.contains("\"firstName\":\"Rhea\"") && row.contains("\"dob\":\"1999-03-05\"") && row.contains("\"country\":\"2\""));
        assertTrue(row, row.contains("\"securityQuestionsId\":\"12\"") && row.contains("Kochi"));
    }

    @Test
    public void emptyRequiredFieldKeepsTheGroupAndSendsNothing() {
        RegistrationActivity registration = RegistrationForms.open("register1");
        pickDate(registration, "dob", 1999, 2, 5);
        pickCountry(registration, "India");
        RegistrationForms.next(registration, true);

        Screens.runUntil("the form to settle", () -> true);
        assertNotNull(RegistrationForms.find(registration, "firstName"));
        assertEquals(null, RegistrationForms.find(registration, "securityQuestionsId"));
        assertEquals(null, StandInServer.start().lastRequest("/api/v1/user/register"));
    }

    /** With no security questions from the server, Next on the name group leads to the last group, whose Next registers what was filled in. */
    @Test
    public void withoutSecurityQuestionsTheLastGroupRegistersTheFilledForm() {
        withPretestData(pretest -> pretest.add("securityQuestions", new JsonObject()), () -> {
            RegistrationActivity registration = openAndFillTheNameGroup();
            Screens.runUntil("the last group", () -> RegistrationForms.find(registration, "securityQuestionsId") != null);
            assertEquals(null, StandInServer.start().lastRequest("/api/v1/user/register"));

            Screens.runUntil("Next to be enabled again", () -> registration.findViewById(R.id.dual_button_view).findViewById(R.id.btn_positive).isEnabled());
            RegistrationForms.next(registration, true);
            PreTestFlow.assertStarted(ModuleListingActivity.class, PreTestFlow.nextIntent("the module listing"));
            assertTrue(StandInServer.start().lastRequest("/api/v1/user/register").param("formdata").contains("\"firstName\":\"Rhea\""));
        });
    }

    /** A country list that the server sends as an array, each country an array of its code, name and dialling code, offers every country in it. */
    @Test
    public void countriesSentAsArraysAreAllOffered() {
        withPretestData(pretest -> {
            JsonArray countries = new JsonArray();
            pretest.getAsJsonObject("lookups").getAsJsonObject("countries").entrySet().forEach(country -> {
                JsonArray fields = new JsonArray();
                country.getValue().getAsJsonObject().entrySet().forEach(field -> fields.add(field.getValue()));
                countries.add(fields);
            });
            pretest.getAsJsonObject("lookups").add("countries", countries);
        }, () -> pickCountry(RegistrationForms.open("register1"), "Philippines"));
    }

    /** A form that cannot be read is told to the candidate, not left as an empty screen. */
    @Test
    public void unreadableFormIsReported() {
        withPretestData(pretest -> pretest.getAsJsonObject("forms").getAsJsonArray("full").add("a field"), () -> {
            PreTestFlow.grantRequestedPermissions(PreTestFlow.login("register1"));
            PreTestFlow.next("the registration form");
            Screens.runUntil("the error message", () -> PreTestFlow.lastDialogText().contains("Something went wrong."));
        });
    }

    /** Back from the chosen degree's group to the degree selector and Next again shows that group again, while a group before them has no name. */
    @Test
    public void nextFromTheDegreeSelectorAgainReshowsTheDegreeGroup() {
        withPretestData(pretest -> {
            JsonArray form = pretest.getAsJsonObject("forms").getAsJsonArray("full");
            form.forEach(field -> field.getAsJsonObject().remove("groupName"));
            form.add(JsonParser.parseString("{\"label\": \"Degree\", \"type\": \"Radio Button\", \"name\": \"degreeSelector\", \"weight\": 5, \"isMandatory\": 0, \"formId\": 5,"
                    + " \"data\": \"Bachelors|Bachelors,Masters|Masters\", \"groupId\": 2, \"groupName\": \"degree_selector\", \"subgroupId\": 2, \"groupLabel\": \"Education\"}"));
            form.add(JsonParser.parseString("{\"label\": \"Bachelors college\", \"type\": \"Text Box\", \"name\": \"bachelorsCollege\", \"weight\": 6, \"isMandatory\": 0, \"formId\": 6,"
                    + " \"groupId\": 3, \"groupName\": \"bachelors\", \"subgroupId\": 3, \"groupLabel\": \"Bachelors details\"}"));
        }, () -> {
            RegistrationActivity registration = openAndFillTheNameGroup();
            Screens.runUntil("the degree selector", () -> RegistrationForms.find(registration, "degreeSelector") != null);
            Screens.tap(RegistrationForms.child(RegistrationForms.find(registration, "degreeSelector"), RadioButton.class));
            RegistrationForms.next(registration, true);
            Screens.runUntil("the bachelors group", () -> RegistrationForms.find(registration, "bachelorsCollege") != null);
            Screens.tap(registration.findViewById(R.id.dual_button_view).findViewById(R.id.btn_negative));
            Screens.runUntil("the degree selector again", () -> RegistrationForms.find(registration, "degreeSelector") != null);
            RegistrationForms.next(registration, true);
            Screens.runUntil("the bachelors group again", () -> RegistrationForms.find(registration, "bachelorsCollege") != null);
        });
    }

    /** Opens register1's form, fills the name group and taps Next. */
    private static RegistrationActivity openAndFillTheNameGroup() {
        RegistrationActivity registration = RegistrationForms.open("register1");
        RegistrationForms.type(registration, "firstName", "Rhea");
        pickDate(registration, "dob", 1999, 2, 5);
        pickCountry(registration, "India");
        RegistrationForms.next(registration, true);
        return registration;
    }

    /** Runs the steps while the stand-in's pre-test data holds the change. */
    private static void withPretestData(Consumer<JsonObject> change, Runnable steps) {
        StandInServer server = StandInServer.start();
        String saved = server.state().replaceFile("pretest", "{}");
        JsonObject pretest = JsonParser.parseString(saved).getAsJsonObject();
        change.accept(pretest);
        server.state().replaceFile("pretest", pretest.toString());
        try {
            steps.run();
        } finally {
            server.state().replaceFile("pretest", saved);
        }
    }

    /** Typing in the country search lists only the countries that hold the typed letters. */
    @Test
    public void typedLettersNarrowTheCountrySearch() {
        RegistrationActivity registration = RegistrationForms.open("register1");
        pickCountry(registration, "Indonesia", "Indo");
    }

    private static void pickDate(Activity activity, String name, int year, int month, int day) {
        Screens.tap(((LinearLayout) RegistrationForms.find(activity, name).getChildAt(0)).getChildAt(1));
        Screens.runUntil("the date picker", () -> activity.getFragmentManager().findFragmentByTag("RegistrationFormView") != null);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("RegistrationFormView")).getDialog();
        picker.updateDate(year, month, day);
        Screens.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Opens the country list (loaded from the server) in the search screen and picks a country there. */
    private static void pickCountry(RegistrationActivity activity, String country) {
        pickCountry(activity, country, null);
    }

    private static void pickCountry(RegistrationActivity activity, String country, String typed) {
        Spinner spinner = RegistrationForms.child(RegistrationForms.find(activity, "country"), Spinner.class);
        Screens.runUntil("the country list", () -> spinner.getCount() > 1);
        Screens.inSight(spinner);
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent request = PreTestFlow.nextIntent("the country search");
        CommonSearchActivity search = (CommonSearchActivity) Screens.startIntent(request);
        ListView list = RegistrationForms.child(search.getWindow().getDecorView(), ListView.class);
        if (typed != null) {
            ((EditText) search.findViewById(R.id.et_elasticsearch_inputSearch)).setText(typed);
            assertEquals(1, list.getCount());
        }
        for (int i = 0; i < list.getCount(); i++) {
            if (((SearchModel) list.getItemAtPosition(i)).getValue().contains(country)) {
                Screens.tapItem(list, i);
                break;
            }
        }
        shadowOf(activity).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(String.valueOf(spinner.getSelectedItem()).contains(country));
    }
}

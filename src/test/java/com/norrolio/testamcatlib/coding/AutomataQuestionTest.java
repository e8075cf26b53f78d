package com.norrolio.testamcatlib.coding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

/** A program is written in the chosen language, run against the test cases by the stand-in, and submitted. */
@RunWith(StandInRunner.class)
public class AutomataQuestionTest {
    /**
     * Account used to open modules 704 and 706; QUESTION is the text openCoding waits for once the
     * chosen language is loaded.
     */
    static final String USER = "writer7";
    static final String QUESTION = "Read two integers from the input and print their sum.";

    @Test
    public void programInChosenLanguageRunsAndIsSubmitted() throws Exception {
        QuestionActivity q = openCoding("C", false);
        // The test cases tab shows the sample cases run on the starting code.
        TestTaking.waitForText(q, "0 of 2 test cases passed");

        // The escaped \\n keeps a backslash-n inside the C string literal, so printf ends its
        // output with a newline; the same string is later compared with the recorded answer.
        String code = "#include <stdio.h>\nint main(void) {\n    int a, b;\n    scanf(\"%d %d\", &a, &b);\n    printf(\"%d\\n\", a + b);\n    return 0;\n}\n";
        Screens.tap(q.findViewById(R.id.automata_editor_btn));
        floatingButtonsClearOfTheControls(q);
        Screens.tap(q.findViewById(R.id.ll_automata_run));
        // Answers the code request that the Run tap sent to the WebView; the result then counts 3
        // cases, against the 2 sample cases shown for the starting code.
        editorSends(q, code);

        TestTaking.waitForText(q, "3 of 3 test cases passed");
        Screens.tap(q.findViewById(R.id.automata_question_btn));
        TestTaking.tap(q, "Submit");
        TestTaking.tapInDialog("Yes");
        // Confirming Submit asks the editor again, so the program is handed over a second time for
        // the submission itself.
        editorSends(q, code);

        TestTaking.waitForAnswer(70401);
        assertEquals(code, TestTaking.recordedAnswer(70401));
    }

    @Test
    public void programThatDoesNotCompileShowsTheCompilerMessage() throws Exception {
        QuestionActivity q = openCoding("Python 3", true);
        TestTaking.waitForText(q, "0 of 2 test cases passed");

        Screens.tap(q.findViewById(R.id.automata_editor_btn));
        Screens.tap(q.findViewById(R.id.ll_automata_run));
        // "print(a +)" is a syntax error, so the run must report a compile failure whose message
        // names main.py and SyntaxError.
        editorSends(q, "a, b = map(int, input().split())\nprint(a +)\n");

        TestTaking.waitForText(q, "Compilation failed");
        String shown = ((TextView) q.findViewById(R.id.automata_output_content)).getText().toString();
        assertTrue(shown, shown.contains("main.py") && shown.contains("SyntaxError"));
    }

    @Test
    public void languageChosenForTheQuestionShowsWholeAndLoadsTheQuestionInIt() throws Exception {
        // Module 706 has no language dialog handled here; the tutorial is left through
        // TestTaking.skipTutorial, and the spinner is expected to start on Java.
        QuestionActivity q = (QuestionActivity) TestTaking.openModule(USER, 706);
        TestTaking.skipTutorial(q);
        TestTaking.waitForText(q, "Read two integers from the input and print their product.");
        Screens.tap(q.findViewById(R.id.automata_editor_btn));
        floatingButtonsClearOfTheControls(q);
        Spinner spinner = (Spinner) Screens.seen(q, R.id.editor_language_spinner);
        assertChosenOnOneLine(spinner, "Java");

        // A finger opens the drop-down and chooses Python 3; Yes asks the stand-in for the question in it, laid in a new editor.
        Screens.tap(spinner);
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The drop-down opens in a window of its own, the last one the window manager added, so
        // its ListView is searched there rather than in the activity; position 1 is the entry
        // tapped as Python 3.
        Screens.tapItem((ListView) Screens.seen(windows.get(windows.size() - 1), v -> v instanceof ListView), 1);
        TestTaking.tapInDialog("Yes");
        // The language change also asks the editor page, which is answered here before the new
        // editor appears.
        editorSends(q, "a, b = map(int, input().split())\n");
        // A new editor brings a new spinner object; waiting on identity rather than text avoids
        // reading the old spinner, which still shows Java.
        Screens.runUntil("the question in the new editor", () -> Screens.seen(q, R.id.editor_language_spinner) != spinner);
        assertChosenOnOneLine((Spinner) Screens.seen(q, R.id.editor_language_spinner), "Python 3");
    }

    /** The floating buttons the question screen shows on the editor page lie clear of the editor's controls. */
    private static void floatingButtonsClearOfTheControls(QuestionActivity q) {
        View[] fabs = {q.findViewById(R.id.fab1_language_base_amcat), q.findViewById(R.id.fab2_info_base_amcat)};
        // Waits on the info button's width because window rectangles mean nothing before layout.
        Screens.runUntil("the info button shown", () -> fabs[1].isShown() && fabs[1].getWidth() > 0);
        ViewGroup row = q.findViewById(R.id.ll_automata_controls);
        for (View fab : fabs) {
            // The isShown() test sits in the loop condition, so a hidden button is skipped rather
            // than checked against every control.
            for (int i = 0; fab.isShown() && i < row.getChildCount(); i++) {
                // Rect.intersects uses strict comparisons, so a button that only shares an edge
                // with a control passes.
                assertTrue(Screens.windowRect(fab) + " over a control", !Rect.intersects(Screens.windowRect(fab), Screens.windowRect(row.getChildAt(i))));
            }
        }
    }

    /** The drop-down shows the language chosen, its name whole on one line. */
    private static void assertChosenOnOneLine(Spinner spinner, String language) {
        // getSelectedView() stays null until the spinner lays out its selection; without this wait
        // the lookup below would fail.
        Screens.runUntil("the drop-down laid", () -> spinner.getSelectedView() != null && spinner.getSelectedView().getWidth() > 0);
        TextView name = spinner.getSelectedView().findViewById(R.id.drop_down_list);
        assertEquals(language, name.getText().toString());
        // One line of text means the name was not wrapped; for example, "Python 3" broken after
        // "Python" would count 2.
        assertEquals(language + " laid on lines", 1, name.getLayout().getLineCount());
    }

    /**
     * Opens the coding module, chooses the language in the module's dialog and leaves the tutorial by a finger's
     * Skip: on the question stage, or through its Editor copy on the editor stage. No tutorial is laid after Skip.
     */
    private static QuestionActivity openCoding(String language, boolean throughEditorStage) throws Exception {
        // Module 704 opens with a dialog listing languages; the wait on "OK" holds the steps below
        // until that dialog exists.
        QuestionActivity q = (QuestionActivity) TestTaking.openModule(USER, 704);
        Screens.runUntil("the language dialog", () -> Screens.dialogTexts().contains("OK"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView_automata_language);
        // Every item equal to the language is tapped; items are compared with String.equals, and
        // an unknown language taps nothing, leaving the dialog's default.
        for (int i = 0; i < list.getCount(); i++) {
            if (language.equals(list.getItemAtPosition(i))) {
                Screens.tapItem(list, i);
            }
        }
        // The tutorial is laid behind the dialog for the first question, and laid anew for the question in the chosen language.
        Screens.runUntil("the tutorial behind the dialog", () -> TestTaking.tutorialSkip(q) != null);
        // This Skip is kept so that a tutorial laid anew can be told apart from it by identity.
        View first = TestTaking.tutorialSkip(q);
        // "Read the question here.": the question shows below the band that holds Skip.
        View question = Screens.seen(q, R.id.automata_question);
        assertTrue("the question lies under the tutorial's band",
                Screens.windowRect(question).top >= Screens.windowRect((View) first.getParent()).bottom);
        TestTaking.tapInDialog("OK");
        if (throughEditorStage) {
            // Waits for a different Skip view: after OK the tutorial is laid again for the
            // question in the chosen language.
            Screens.runUntil("the tutorial laid anew", () -> TestTaking.tutorialSkip(q) != null && TestTaking.tutorialSkip(q) != first);
            View overlay = q.findViewById(R.id.rl_tutorial_base_amcat);
            // The overlay's clickable ImageView is tapped to move the tutorial to its editor
            // stage.
            Screens.tap(Screens.seen(overlay, v -> v instanceof ImageView && v.hasOnClickListeners()));
            // Each caption of the editor stage is whole in the window, below its control and across its centre.
            Screens.runUntil("the editor stage", () -> TestTaking.find(overlay, "Tap here to run your code.") != null);
            // The band above the controls holds the stage's Skip whole, as tall as its text needs.
            View skip = TestTaking.tutorialSkip(q);
            int laid = skip.getHeight();
            // Measuring at the laid width with an unspecified height gives the height the text
            // needs; if Skip was laid 40 px tall but needs 56, the assertion fails.
            skip.measure(View.MeasureSpec.makeMeasureSpec(skip.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            assertTrue("Skip " + laid + " px of " + skip.getMeasuredHeight(), laid >= skip.getMeasuredHeight());
            // The controls and captions are parallel arrays: entry i of one belongs with entry i
            // of the other.
            int[] controls = {R.id.ll_automata_run, R.id.ll_automata_save, R.id.ll_automata_reset, R.id.ll_automata_theme, R.id.ll_automata_change_lang};
            String[] captions = {"Tap here to run your code.", "Tap here to save your code.", "Tap here to reset the code.",
                "Tap here to change the editor theme.", "Tap here to change the programming language."};
            for (int i = 0; i < controls.length; i++) {
                Rect control = Screens.windowRect(q.findViewById(controls[i]));
                View caption = TestTaking.find(overlay, captions[i]);
                Rect at = Screens.windowRect(caption);
                // Centre of the control, e.g. left 100 and width 80 give 140; the caption must
                // span x = 140 and begin at or below the control's bottom.
                int centre = control.left + control.width() / 2;
                assertTrue(captions[i], Screens.onScreen(caption) && at.top >= control.bottom && at.left <= centre && centre <= at.right);
            }
        } else {
            // A finger's Skip while the question in the chosen language is laid, before its tutorial is.
            Screens.runUntil("the question in the chosen language", () -> Screens.seen(q, R.id.automata_question) != question);
        }
        Screens.tap(TestTaking.tutorialSkip(q));
        TestTaking.waitForText(q, QUESTION);
        // Advances the main looper by two seconds so that any delayed tutorial would already have
        // been laid when the null check runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("a tutorial laid after Skip", TestTaking.tutorialSkip(q));
        return q;
    }

    /** What the editor page does when asked for its code (getEditorCode): it hands the code to the app. */
    private static void editorSends(QuestionActivity q, String code) throws Exception {
        WebView editor = q.findViewById(R.id.automata_web_view);
        // String.valueOf turns a null last script into "null", so the wait keeps polling instead
        // of throwing; only the most recently evaluated script is inspected.
        Screens.runUntil("the editor asked for its code",
                () -> String.valueOf(shadowOf(editor).getLastEvaluatedJavascript()).contains("getEditorCode()")
                        || String.valueOf(shadowOf(editor).getLastEvaluatedJavascript()).contains("removeLocalStorage()"));
        Object page = shadowOf(editor).getJavascriptInterface("Android");
        // The method is looked up on the bridge object's own class and made accessible, so it is
        // called whatever its visibility; a failure inside it surfaces as an
        // InvocationTargetException.
        Method m = page.getClass().getDeclaredMethod("codeTextFromJs", String.class);
        m.setAccessible(true);
        m.invoke(page, code);
    }
}

package com.norrolio.testamcatlib.coding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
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

/** Q13: a program is written in the chosen language, run against the test cases by the stand-in, and submitted. */
@RunWith(StandInRunner.class)
public class AutomataQuestionTest {
    static final String USER = "writer7";
    static final String QUESTION = "Read two integers from the input and print their sum.";

    @Test
    public void programInChosenLanguageRunsAndIsSubmitted() throws Exception {
        QuestionActivity q = openCoding("C");
        // The test cases tab shows the sample cases run on the starting code.
        TestTaking.waitForText(q, "0 of 2 test cases passed");

        String code = "#include <stdio.h>\nint main(void) {\n    int a, b;\n    scanf(\"%d %d\", &a, &b);\n    printf(\"%d\\n\", a + b);\n    return 0;\n}\n";
        Screens.tap(q.findViewById(R.id.automata_editor_btn));
        Screens.tap(q.findViewById(R.id.ll_automata_run));
        editorSends(q, code);

        TestTaking.waitForText(q, "3 of 3 test cases passed");
        Screens.tap(q.findViewById(R.id.automata_question_btn));
        TestTaking.tap(q, "Submit");
        TestTaking.tapInDialog("Yes");
        editorSends(q, code);

        TestTaking.waitForAnswer(70401);
        assertEquals(code, TestTaking.recordedAnswer(70401));
    }

    @Test
    public void programThatDoesNotCompileShowsTheCompilerMessage() throws Exception {
        QuestionActivity q = openCoding("Python 3");
        TestTaking.waitForText(q, "0 of 2 test cases passed");

        Screens.tap(q.findViewById(R.id.automata_editor_btn));
        Screens.tap(q.findViewById(R.id.ll_automata_run));
        editorSends(q, "a, b = map(int, input().split())\nprint(a +)\n");

        TestTaking.waitForText(q, "Compilation failed");
        String shown = ((TextView) q.findViewById(R.id.automata_output_content)).getText().toString();
        assertTrue(shown, shown.contains("main.py") && shown.contains("SyntaxError"));
    }

    /** Opens the coding module, chooses the language in the module's dialog and passes the tutorial. */
    private static QuestionActivity openCoding(String language) throws Exception {
        QuestionActivity q = (QuestionActivity) TestTaking.openModule(USER, 704);
        Screens.runUntil("the language dialog", () -> Screens.dialogTexts().contains("OK"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView_automata_language);
        for (int i = 0; i < list.getCount(); i++) {
            if (language.equals(list.getItemAtPosition(i))) {
                Screens.tapItem(list, i);
            }
        }
        // The tutorial is laid behind the dialog for the first question, and laid anew for the question in the chosen language.
        Screens.runUntil("the tutorial behind the dialog", () -> TestTaking.tutorialSkip(q) != null);
        View first = TestTaking.tutorialSkip(q);
        TestTaking.tapInDialog("OK");
        Screens.runUntil("the tutorial laid anew", () -> TestTaking.tutorialSkip(q) != null && TestTaking.tutorialSkip(q) != first);
        View skip = TestTaking.tutorialSkip(q);
        // "Read the question here.": the question shows below the band that holds Skip.
        View band = (View) skip.getParent();
        int[] bandAt = new int[2];
        int[] questionAt = new int[2];
        band.getLocationInWindow(bandAt);
        Screens.seen(q, R.id.automata_question).getLocationInWindow(questionAt);
        assertTrue("the question lies under the tutorial's band", questionAt[1] >= bandAt[1] + band.getHeight());
        Screens.tap(skip);
        TestTaking.waitForText(q, QUESTION);
        return q;
    }

    /** What the editor page does when asked for its code (getEditorCode): it hands the code to the app. */
    private static void editorSends(QuestionActivity q, String code) throws Exception {
        WebView editor = q.findViewById(R.id.automata_web_view);
        Screens.runUntil("the editor asked for its code",
                () -> String.valueOf(shadowOf(editor).getLastEvaluatedJavascript()).contains("getEditorCode()")
                        || String.valueOf(shadowOf(editor).getLastEvaluatedJavascript()).contains("removeLocalStorage()"));
        Object page = shadowOf(editor).getJavascriptInterface("Android");
        Method m = page.getClass().getDeclaredMethod("codeTextFromJs", String.class);
        m.setAccessible(true);
        m.invoke(page, code);
    }
}

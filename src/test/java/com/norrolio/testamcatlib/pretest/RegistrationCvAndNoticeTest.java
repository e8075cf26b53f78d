/*
 * Tests the CV upload field of the registration form and the data-protection notice. The CV tests
 * write a small file into the activity's cache and register a document picker so the app's
 * ACTION_GET_CONTENT intent resolves. They then tap the upload button, feed the file's URI back as
 * the picker's result, and check the toast, the button label and the rows the StandInServer
 * stored. The notice test uses a user whose form opens with the notice shown, agrees to it, and
 * follows the registration through to the module listing to check that the consent travels with
 * it.
 */
package com.norrolio.testamcatlib.pretest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.ModuleListingActivity;
import com.norrolio.testamcatlib.activity.RegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import standin.StandInServer;

/** The CV upload of the registration form, and the data-protection notice. */
@RunWith(StandInRunner.class)
public class RegistrationCvAndNoticeTest {

    @Test
    public void chosenCvIsUploadedAndItsStoredNameShownOnTheForm() throws IOException {
        RegistrationActivity registration = RegistrationForms.open("register1");
        // The file name ends in .pdf; the content is the same few bytes from cvText for every
        // pick.
        TextView button = pickCv(registration, "Rhea_Sen_CV.pdf");

        // On success the button's label becomes the stored path: cv/, then the user name, then the
        // file name.
        Screens.runUntil("the uploaded CV on the form", () -> "cv/register1/Rhea_Sen_CV.pdf".equals(button.getText().toString()));
        assertEquals("Upload successful", ShadowToast.getTextOfLatestToast());
        List<String> rows = PreTestFlow.rows("resumeUploads");
        // The newest stored upload row must record the byte length of what was written, which
        // shows the whole file reached the server and not just its name.
        assertTrue(rows.toString(), rows.get(rows.size() - 1).contains("\"bytes\":" + cvText().length));
    }

    @Test
    public void cvThatIsNeitherPdfNorWordIsRefused() throws IOException {
        RegistrationActivity registration = RegistrationForms.open("register1");
        // The bytes are the same as in the accepted upload, so the refusal here rests only on the
        // .txt name.
        TextView button = pickCv(registration, "notes.txt");

        // Waits on the toast rather than the button, because a refused upload leaves the button
        // label unchanged.
        Screens.runUntil("the failed upload", () -> "Upload failed".equals(ShadowToast.getTextOfLatestToast()));
        // The default label stays in place.
        assertEquals("File Upload", button.getText().toString());
        // No stored upload row mentions the refused file name.
        assertTrue(PreTestFlow.rows("resumeUploads").stream().noneMatch(r -> r.contains("notes.txt")));
    }

    @Test
    public void agreedNoticeIsSentAndTheRegistrationCarriesTheConsent() {
        // This user's form opens with the notice showing before any field group.
        RegistrationActivity registration = RegistrationForms.open("dpn1");
        View notice = registration.findViewById(R.id.dialog_TC);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertTrue(Screens.texts(registration).contains("Data privacy notice"));
        WebView text = registration.findViewById(R.id.webView_TC);
        // The notice text is loaded into the WebView through loadDataWithBaseURL, and the shadow
        // keeps the data of the last such call for the search.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("kept for one year"));

        TextView agree = registration.findViewById(R.id.ctv_va_ok);
        assertEquals("I agree", agree.getText().toString());
        // Tapping agree must both close the notice and send the acceptance, which are checked
        // next.
        Screens.tap(agree);
        Screens.runUntil("the notice to close", () -> notice.getVisibility() != View.VISIBLE);
        // The acceptance is checked as an isDpnAccepted header on the latest request to the audios
        // path.
        assertEquals("true", StandInServer.start().lastRequest("/web/speakerTestingAudios/").header("isDpnAccepted"));
        List<String> accepted = PreTestFlow.rows("dpnAcceptances");
        // The newest stored acceptance row must carry the company user id the server holds for
        // this user.
        assertTrue(accepted.toString(), accepted.get(accepted.size() - 1).contains("\"companyUserId\":\"5207\""));

        RegistrationForms.type(registration, "firstName", "Sana");
        // Only the first name is typed and Next is tapped with the agreement switch off, yet the
        // form still moves on to the closing group for this user.
        RegistrationForms.next(registration, false);
        // A Candidate TPOD gets no security question: the last group only says the details are saved.
        Screens.runUntil("the closing group", () -> RegistrationForms.find(registration, "securityQuestionsId") != null);
        // Waits for the enabled state before submitting, so the tap lands on a button that can
        // act.
        Screens.runUntil("Submit to be enabled", () -> registration.findViewById(R.id.dual_button_view).findViewById(R.id.btn_positive).isEnabled());
        // Submits with the agreement switched on.
        RegistrationForms.next(registration, true);
        PreTestFlow.assertStarted(ModuleListingActivity.class, PreTestFlow.nextIntent("the module listing"));
        List<String> registered = PreTestFlow.rows("registrations");
        // The consent given on the notice must also appear in the stored registration row.
        assertTrue(registered.toString(), registered.get(registered.size() - 1).contains("\"dpnAccepted\":\"true\""));
    }

    private static byte[] cvText() {
        // The upload test compares only the length of these bytes, not their content.
        return "%PDF-1.4\n% Rhea Sen, curriculum vitae\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
    }

    /** Taps the CV button, and picks the file in the phone's document picker. Returns the button. */
    private static TextView pickCv(Activity activity, String fileName) throws IOException {
        // Written into the activity's cache directory so a file URI can point at it.
        File cv = new File(activity.getCacheDir(), fileName);
        Files.write(cv.toPath(), cvText());
        Intent getContent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.documentsui";
        picker.activityInfo.name = "com.android.documentsui.picker.PickActivity";
        // Registers a picker activity for the same intent the app builds (any type, openable), so
        // resolving that intent under test finds a handler.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(getContent, picker);

        TextView button = RegistrationForms.find(activity, "resume").findViewById(R.id.resume_upload_button_id);
        Screens.tap(button);
        // Takes the intent the app started for a result; receiveResult below answers against that
        // same intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // Answers as the picker would, with RESULT_OK and the file's URI as the data, which the
        // app then uploads.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cv)));
        return button;
    }
}

package com.norrolio.testamcatlib.pretest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.fragments.CameraPreview21Fragment;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.activity.ModuleListingActivity;
import com.norrolio.testamcatlib.activity.TermsConditionsActivity;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.TestDetailAmcat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** Terms and permissions, and proctoring set-up. */
@RunWith(StandInRunner.class)
public class TermsAndProctoringTest {

    /** The terms are shown and accepted, storage and location are asked for and granted, and the candidate's test resumes with the location sent. */
    @Test
    public void acceptedTermsAndGrantedPermissionsResumeTheTestWithTheLocation() {
        LocationManager locationManager = (LocationManager) ApplicationProvider.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(here);

        TermsConditionsActivity terms = PreTestFlow.login("consent1");

        WebView text = terms.findViewById(R.id.txt_terms_conditions);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("without notes or help"));
        CheckBox agree = terms.findViewById(R.id.checkbox_agree_disagree);
        View proceed = terms.findViewById(R.id.btn_proceed_terms_conditions);
        Screens.runUntil("the terms box and Proceed on screen", () -> Screens.onScreen(agree) && Screens.onScreen(proceed));
        Screens.tap(agree);
        Screens.tap(proceed);

        List<String> asked = Arrays.asList(PreTestFlow.grantRequestedPermissions(terms));
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION)));

        Intent next = PreTestFlow.nextIntent("the resumed test's module listing");
        PreTestFlow.assertStarted(ModuleListingActivity.class, next);
        TestDetailAmcat test = next.getParcelableExtra("EXTRA_TEST_DETAILS_AMCAT");
        ResumeStatus resumeStatus = next.getParcelableExtra("EXTRA_RESUME_STATUS");
        assertEquals("4100002000201", test.getAmcatId());
        assertEquals(501, resumeStatus.getModuleId());
        List<String> rows = PreTestFlow.rows("resumedTests");
        String resumed = rows.get(rows.size() - 1);
        assertTrue(resumed, resumed.contains("\"authType\":\"3\"") && resumed.contains("12.9716"));
    }

    /** Video proctoring asks to draw over other apps, the autostart prompt leads to the phone's settings, then the ID-card camera opens. */
    @Test
    public void overlayAndAutostartPromptsLeadToTheIdCardCamera() {
        TermsConditionsActivity terms = proctoringUpToTheAutostartPrompt();
        Application app = ApplicationProvider.getApplicationContext();
        Screens.tap(((android.app.AlertDialog) PreTestFlow.lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Screens.runUntil("the phone's autostart settings", () -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            return started != null && started.getComponent() != null
                    && "com.miui.securitycenter".equals(started.getComponent().getPackageName());
        });
        // Back from the phone's settings
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(terms);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(terms);
        idCardCameraOpens(terms);
    }

    /** Where the phone's autostart settings cannot be opened, Allow goes on to the ID-card camera. */
    @Test
    public void autostartSettingsThatCannotOpenLeadOnToTheIdCardCamera() {
        TermsConditionsActivity terms = proctoringUpToTheAutostartPrompt();
        shadowOf((Application) ApplicationProvider.getApplicationContext()).checkActivities(true);
        Screens.tap(((android.app.AlertDialog) PreTestFlow.lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        idCardCameraOpens(terms);
    }

    private static void idCardCameraOpens(TermsConditionsActivity terms) {
        Screens.runUntil("the ID-card camera", () -> terms.getFragmentManager().findFragmentById(R.id.fl_container) instanceof CameraPreview21Fragment);
        assertTrue(Screens.texts(terms).contains(CommonUtils.findString("msg_info_icard_image", R.string.msg_info_icard_image)));
    }

    /** A proctored candidate on a phone with the brand's security centre, through the overlay permission to the autostart prompt. */
    private static TermsConditionsActivity proctoringUpToTheAutostartPrompt() {
        ShadowBuild.setBrand("xiaomi");
        PackageInfo securityCenter = new PackageInfo();
        securityCenter.packageName = "com.miui.securitycenter";
        securityCenter.applicationInfo = new ApplicationInfo();
        securityCenter.applicationInfo.packageName = securityCenter.packageName;
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app.getPackageManager()).installPackage(securityCenter);
        Intent overlaySettings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + app.getPackageName()));
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "com.android.settings.OverlaySettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(overlaySettings, settingsApp);

        TermsConditionsActivity terms = PreTestFlow.login("proctor1");
        List<String> asked = Arrays.asList(PreTestFlow.grantRequestedPermissions(terms));
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)));

        ShadowActivity.IntentForResult overlay = shadowOf(terms).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(terms).receiveResult(overlay.intent, Activity.RESULT_OK, null);

        Screens.runUntil("the autostart prompt", () -> PreTestFlow.lastDialogText().contains("auto start"));
        return terms;
    }
}

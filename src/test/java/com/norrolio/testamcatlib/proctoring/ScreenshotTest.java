package com.norrolio.testamcatlib.proctoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.accessibility.AccessibilityEvent;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.database.AutoProcDatabaseHelper;
import com.norrolio.testamcatlib.enums.AutoProcUploadStatus;
import com.norrolio.testamcatlib.service.PrintScreenAccessibilityService;
import com.norrolio.testamcatlib.taketest.TestTaking;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * J33: a screenshot taken while a module runs (the system's screenshot notification, seen by
 * PrintScreenAccessibilityService) is stored, reaches the stand-in and is marked uploaded; one
 * short of the account's limit (2) the candidate is warned, and at the limit the stand-in asks for
 * the logout the app then sends (code 106).
 */
@RunWith(StandInRunner.class)
public class ScreenshotTest {
    private static final String USER = "proctor9screen";
    private static final String AMCAT_ID = "4100001000904";

    @Test
    public void screenshotsInAModuleAreReportedUpToTheLogout() throws Exception {
        Activity question = TestTaking.openModule(USER, 501);
        TestTaking.waitForText(question, "Quantitative Ability");
        PrintScreenAccessibilityService service = Robolectric.setupService(PrintScreenAccessibilityService.class);
        int before = screenshots().size();
        int logoutsBefore = logouts().size();

        service.onAccessibilityEvent(screenshotNotification());
        Screens.runUntil("the screenshot at the stand-in", () -> screenshots().size() > before);
        assertEquals(501, screenshots().get(before).getJSONObject("record").getInt("moduleId"));
        String warning = question.getString(R.string.dialog_title_warning) + ": "
                + String.format(question.getString(R.string.msg_proctoring_violation_warning), 1);
        Screens.runUntil("the warning", () -> warning.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AutoProcDatabaseHelper.getAutoProcDataByStatus(question, AutoProcUploadStatus.PENDING).isEmpty());

        service.onAccessibilityEvent(screenshotNotification());
        Screens.runUntil("the logout at the stand-in", () -> logouts().size() > logoutsBefore);
        assertEquals("106", logouts().get(logoutsBefore).getString("logoutCode"));
        assertEquals(before + 2, screenshots().size());
    }

    /** What the system posts when the user takes a screenshot. */
    private static AccessibilityEvent screenshotNotification() {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.getText().add("Screenshot saved");
        return event;
    }

    private static List<JSONObject> screenshots() {
        return ProctoringTest.rowsOf(AMCAT_ID, "printScreen");
    }

    private static List<JSONObject> logouts() {
        return ProctoringTest.logoutsOf(AMCAT_ID);
    }
}

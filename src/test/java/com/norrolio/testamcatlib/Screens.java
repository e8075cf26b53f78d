package com.norrolio.testamcatlib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.norrolio.testamcatlib.activity.SvarSplashActivity;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app the way a user and the system would: start screens, let the main looper run, follow started activities. */
public final class Screens {
    private Screens() {
    }

    /** Starts the launcher activity as the system does on a tap of the app's icon. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return start(SvarSplashActivity.class, intent);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        intent.setClass(ApplicationProvider.getApplicationContext(), type);
        return StandInLifecycle.screen(type, intent).get();
    }

    /** Lets the main looper run (its clock too) until the condition holds; network replies arrive meanwhile. */
    public static void runUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts, and creates it from its intent as the system would. */
    public static Activity next(String what) {
        return startIntent(nextStarted(what));
    }

    /** Waits for the next activity the app starts and returns its intent, without creating the activity. */
    public static Intent nextStarted(String what) {
        Application app = ApplicationProvider.getApplicationContext();
        Intent[] started = new Intent[1];
        runUntil(what, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The texts of the dialog shown last, or an empty list when none is showing. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    public static Activity startIntent(Intent intent) {
        assertNotNull("started without a component: " + intent, intent.getComponent());
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return StandInLifecycle.screen(type, intent).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the view is laid out and shown whole inside the drawn window, where a user sees and taps it. */
    public static boolean onScreen(View view) {
        View window = view.getRootView();
        Rect shown = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(shown)
                && shown.width() == view.getWidth() && shown.height() == view.getHeight()
                && new Rect(0, 0, window.getWidth(), window.getHeight()).contains(shown);
    }

    /** The texts a user sees on the screen. */
    public static List<String> texts(Activity activity) {
        return textsOf(activity.getWindow().getDecorView());
    }

    /** The texts a user sees in a view, e.g. a dialog's window. */
    public static List<String> textsOf(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}

package com.norrolio.testamcatlib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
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

    /**
     * Taps a control as a finger does: once the screen is laid out, the control must be enabled and
     * clickable, shown whole in the window and the topmost view that takes a touch at its centre.
     */
    public static void tap(View view) {
        showWhole(view);
        assertTrue(name(view) + " is disabled", view.isEnabled());
        assertTrue(name(view) + " takes no tap", view.isClickable());
        assertTrue(name(view) + " is not whole in the window", onScreen(view));
        assertSame(name(view) + " is covered", view, touchedAtCentreOf(view));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a list's row as a finger does: the row is whole in the window and the list takes the touch at its centre. */
    public static void tapItem(android.widget.AdapterView<?> list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " of " + name(list) + " is not shown", row);
        showWhole(row);
        assertTrue("row " + position + " of " + name(list) + " is not whole in the window", onScreen(row));
        View touched = touchedAtCentreOf(row);
        assertTrue("row " + position + " of " + name(list) + " is covered by " + name(touched), touched == list || touched == row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the screen out and scrolls a view whole into sight, as a user scrolls to a control further down. */
    private static void showWhole(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view that takes a touch at the centre of the given one, found as the window hands a touch down. */
    private static View touchedAtCentreOf(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return touchTarget(view.getRootView(), at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    private static View touchTarget(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            List<View> children = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                children.add(((ViewGroup) view).getChildAt(i));
            }
            children.sort(Comparator.comparing(View::getZ));
            for (int i = children.size() - 1; i >= 0; i--) {
                View touched = touchTarget(children.get(i), x, y);
                if (touched != null) {
                    return touched;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static String name(View view) {
        if (view == null) {
            return "nothing";
        }
        String id = "";
        try {
            id = view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException noName) {
            // a view made in code
        }
        String text = view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "";
        return view.getClass().getSimpleName() + " " + id + text;
    }

    /**
     * Whether the stand-in serves a file of stubs/data/media at a URL the app hands a media player
     * (Robolectric's player fetches nothing itself).
     */
    public static boolean serves(String url, String mediaFile) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return connection.getResponseCode() == 200
                    && Arrays.equals(in.readAllBytes(), Files.readAllBytes(Paths.get("stubs/data/media", mediaFile)));
        }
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

/*
 * Helpers that drive app screens from a JUnit test under Robolectric. Activities are started
 * through StandInLifecycle, and every wait then goes through runUntil, which advances the paused
 * main looper in small steps until a condition holds. Before a tap, whyNotTappable checks what a
 * finger would meet: that the view is enabled, that onScreen finds it whole in the window, which
 * view takes a touch at its centre (found by walking the tree by elevation), and whether an opaque
 * view is drawn over it. bringIntoSight swipes pagers and scrolls between rounds. The text and
 * dialog readers walk the view tree depth first and skip subtrees that are not VISIBLE.
 */
package com.norrolio.testamcatlib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Layout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.norrolio.testamcatlib.activity.SvarSplashActivity;
import com.norrolio.testamcatlib.taketest.TestTaking;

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
import java.util.function.Predicate;
import java.util.function.Supplier;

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

    /**
     * Sets the intent's component to the given class so it resolves straight to it.
     * StandInLifecycle builds the activity through create and resume and closes it after the test,
     * and the activity itself is returned.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        intent.setClass(ApplicationProvider.getApplicationContext(), type);
        return StandInLifecycle.screen(type, intent).get();
    }

    /** Lets the main looper run (its clock too) until the condition holds; network replies arrive meanwhile. */
    public static void runUntil(String what, BooleanSupplier condition) {
        // The 20 s deadline is wall-clock time, while each round advances the looper clock by 100
        // ms. With the 20 ms real sleep that allows at most about 1000 rounds, or up to roughly
        // 100 s of app time. The condition is checked before the looper first runs, so a condition
        // that already holds returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // idleFor runs every main-looper task due within the next 100 ms of simulated time,
            // including posted delays and timers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep gives background threads time to finish and post their
                // results to the main looper before the next round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts, and creates it from its intent as the system would. */
    public static Activity next(String what) {
        // The started intent is taken here and then built through startIntent, so the activity is
        // registered to be closed after the test.
        return startIntent(nextStarted(what));
    }

    /** Waits for the next activity the app starts and returns its intent, without creating the activity. */
    public static Intent nextStarted(String what) {
        Application app = ApplicationProvider.getApplicationContext();
        Intent[] started = new Intent[1];
        // Each getNextStartedActivity call removes the intent it returns, so an intent taken here
        // is not seen by a later wait. The one-element array carries the result out of the lambda,
        // which cannot assign a local.
        runUntil(what, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The texts of the dialog shown last, or an empty list when none is showing. */
    public static List<String> dialogTexts() {
        // Only the most recent dialog is read, so an older dialog still showing underneath is left
        // out. A latest dialog that has been dismissed gives an empty list.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    public static Activity startIntent(Intent intent) {
        // An implicit intent has no component and so no class to load; the failure message shows
        // the intent.
        assertNotNull("started without a component: " + intent, intent.getComponent());
        try {
            // The cast is unchecked, so the named class is not verified here; it has to be an
            // Activity subclass for the build to work.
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
        // Three things must hold: every ancestor is visible, the clipped visible part has the
        // view's full size, and that part lies inside the root's bounds. For example, a 100x40
        // button at y 900 in a 1080x920 window shows only 20 pixels of height, so 20 != 40 and it
        // is not on screen.
        return view.isShown() && view.getGlobalVisibleRect(shown)
                && shown.width() == view.getWidth() && shown.height() == view.getHeight()
                && new Rect(0, 0, window.getWidth(), window.getHeight()).contains(shown);
    }

    /**
     * Taps a control as a finger does, once the screen has settled: the control must be enabled and
     * clickable, shown whole in the window (scrolled or swiped to, as a user does) and the topmost
     * view that takes a touch at its centre.
     */
    public static void tap(View view) {
        // runUntil keeps re-asking for the reason, so scrolls and swipes that whyNotTappable
        // starts get looper time to land.
        untilTappable("a tap on " + name(view), () -> whyNotTappable(view, view));
        // performClick calls the click listener directly and sends no touch events, which is why
        // the checks above stand in for what a real touch would meet.
        view.performClick();
    }

    /** Taps a list's row as a finger does: the row is whole in the window and the list takes the touch at its centre. */
    public static void tapItem(AdapterView<?> list, int position) {
        View[] row = new View[1];
        untilTappable("a tap on row " + position + " of " + name(list), () -> {
            // An adapter view has children only for its visible rows, indexed from the first
            // visible one: position 12 with first visible 9 reads child 3. A row off screen gives
            // null and the wait goes on.
            row[0] = list.getChildAt(position - list.getFirstVisiblePosition());
            // Here the list takes the tap, so the row need not be clickable itself, but the list
            // must be enabled and must take the touch at the row's centre.
            return row[0] == null ? "row " + position + " of " + name(list) + " is not shown" : whyNotTappable(row[0], list);
        });
        // The row, position and id come from the same round that found the row tappable.
        list.performItemClick(row[0], position, list.getItemIdAtPosition(position));
    }

    /** Lets the screen settle until nothing keeps a finger from the tap; else fails with what does. */
    private static void untilTappable(String what, Supplier<String> whyNot) {
        String[] why = new String[1];
        try {
            // why keeps the last reason the condition gave. It replaces runUntil's generic timeout
            // message, so a failing test says what blocked the tap.
            runUntil(what, () -> (why[0] = whyNot.get()) == null);
        } catch (AssertionError e) {
            throw new AssertionError(why[0]);
        }
    }

    /** The view with this id that a user sees uncovered, where stacked screens hold one each, or the first one. */
    public static View seen(Activity screen, int id) {
        return seen(screen.getWindow().getDecorView(), v -> v.getId() == id);
    }

    /** The shown view under root that matches, preferring one a user sees uncovered, or null. */
    public static View seen(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        collect(root, match, found);
        // Candidates are tried in tree order, depth first with parents before children. The first
        // one that is whole in the window, not covered and not hidden wins.
        for (View v : found) {
            if (onScreen(v) && !covered(v) && !hidden(v)) {
                return v;
            }
        }
        // When none passes, the first match is still returned, so a caller gets a view even on a
        // screen stacked behind another.
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View view, Predicate<View> match, List<View> found) {
        // A view that is not VISIBLE is skipped together with its whole subtree, since its
        // children cannot be seen either; null children are tolerated.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (match.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), match, found);
            }
        }
    }

    /** Waits until a view a user reads or sets is whole in the window (scrolled or swiped to) and drawn over by nothing. */
    public static void inSight(View view) {
        inSight(name(view), () -> view);
    }

    /** The same for the view a screen shows once it settles, found anew while it changes. */
    public static void inSight(String what, Supplier<View> find) {
        runUntil(what + " in sight", () -> {
            // The view is looked up again every round, since a screen may replace it while it
            // settles; null just means it is not there yet.
            View view = find.get();
            if (view == null) {
                return false;
            }
            if (!onScreen(view)) {
                // A scroll or swipe is requested and false is returned, so the next round checks
                // the view after the looper has laid it out again.
                bringIntoSight(view);
                return false;
            }
            return !covered(view) && !hidden(view);
        });
    }

    /** Where a view lies in the window. */
    public static Rect windowRect(View view) {
        int[] at = new int[2];
        // getLocationInWindow gives the top-left corner relative to the window; the size is the
        // view's own laid-out width and height.
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Where a text view's text is drawn in the window. */
    public static Rect textBounds(TextView view) {
        Layout layout = view.getLayout();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Total padding includes compound drawables, so left and top point at where the text's box
        // starts.
        int left = at[0] + view.getTotalPaddingLeft();
        int top = at[1] + view.getTotalPaddingTop();
        float lineLeft = Float.MAX_VALUE;
        float lineRight = 0;
        // The text's horizontal extent is the union of all its lines. A short centred line at
        // 40..120 and a long line at 10..200 give 10..200.
        for (int i = 0; i < layout.getLineCount(); i++) {
            lineLeft = Math.min(lineLeft, layout.getLineLeft(i));
            lineRight = Math.max(lineRight, layout.getLineRight(i));
        }
        // The right edge is rounded up so a partly covered pixel is included, and the left edge is
        // truncated. The height covers every line of the layout.
        return new Rect(left + (int) lineLeft, top, left + (int) Math.ceil(lineRight), top + layout.getHeight());
    }

    /** Chooses an item of a screen's toolbar menu as a finger does: the toolbar is in sight and offers the item, shown and enabled. */
    public static void tapMenuItem(Activity screen, int id) {
        // The first Toolbar in the window is used, and inSight waits until it is whole and
        // uncovered before its menu is read.
        Toolbar toolbar = (Toolbar) TestTaking.firstOf(screen.getWindow().getDecorView(), Toolbar.class);
        assertNotNull("no toolbar on screen", toolbar);
        inSight(toolbar);
        runUntil("menu item " + id + " offered", () -> {
            MenuItem item = toolbar.getMenu().findItem(id);
            // A missing, hidden or disabled item keeps the looper running, so a menu built or
            // changed after the screen settles is still found.
            return item != null && item.isVisible() && item.isEnabled();
        });
        shadowOf(screen).clickMenuItem(id);
    }

    /** The title a screen's toolbar shows. */
    public static TextView toolbarTitle(Activity screen) {
        Toolbar toolbar = (Toolbar) TestTaking.firstOf(screen.getWindow().getDecorView(), Toolbar.class);
        assertNotNull("no toolbar on screen", toolbar);
        // The title view is the shown TextView whose text equals the toolbar's title. seen prefers
        // one a user sees uncovered, and the result is null when none matches.
        return (TextView) seen(toolbar, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(String.valueOf(toolbar.getTitle())));
    }

    /**
     * Whether a text reads against the colour it is drawn on, the opaque background nearest behind it
     * (up to the window's): the two differ by a contrast of at least 4.5:1.
     */
    public static boolean readable(TextView text) {
        View behind = text;
        // The walk climbs through parents until one has a fully opaque plain-colour background. It
        // ends at the root, whose parent is not a View.
        while (!opaqueColour(behind) && behind.getParent() instanceof View) {
            behind = (View) behind.getParent();
        }
        // If even the root lacks an opaque plain colour, the text counts as unreadable because
        // there is no background colour to measure. Black on white gives 21:1, while grey
        // 0xFF777777 on white gives about 4.48:1 and fails.
        return opaqueColour(behind)
                && ColorUtils.calculateContrast(text.getCurrentTextColor(), ((ColorDrawable) behind.getBackground()).getColor()) >= 4.5;
    }

    private static boolean opaqueColour(View view) {
        // Only a ColorDrawable counts, so image or gradient backgrounds are passed over and the
        // walk moves on to the parent.
        return view.getBackground() instanceof ColorDrawable && view.getBackground().getOpacity() == PixelFormat.OPAQUE;
    }

    /** Whether a view is drawn over by another screen or control where a finger would touch it. */
    public static boolean covered(View view) {
        // A view is not covered when nothing clickable lies at its centre, or when the touch lands
        // on the view itself or on one of its ancestors. A clickable child of the view, or any
        // other view at that point, counts as covering it.
        View touched = touchedAtCentreOf(view);
        return touched != null && !isDescendant(view, touched);
    }

    /** Whether a view is hidden from sight where a finger would touch it: a view with an opaque background is drawn over it there. */
    public static boolean hidden(View view) {
        int[] centre = centreOf(view);
        List<View> drawn = new ArrayList<>();
        drawingOrder(view.getRootView(), drawn);
        // Everything after the view in drawing order is drawn on top of it. If the view is not in
        // the list, indexOf gives -1, so i starts at 0, the loop never runs and the result is
        // false.
        for (int i = drawn.indexOf(view) + 1; i > 0 && i < drawn.size(); i++) {
            View later = drawn.get(i);
            // The view's own descendants are skipped because they are part of it. A later view
            // hides it only when its alpha is 1, its background is opaque and it contains the
            // centre point.
            if (!isDescendant(later, view) && later.getBackground() != null && later.getAlpha() == 1
                    && later.getBackground().getOpacity() == PixelFormat.OPAQUE && holds(later, centre[0], centre[1])) {
                return true;
            }
        }
        return false;
    }

    private static void drawingOrder(View view, List<View> drawn) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A parent is listed before its children because it draws its background first.
        drawn.add(view);
        for (View child : childrenByZ(view)) {
            drawingOrder(child, drawn);
        }
    }

    /** A group's children in the order the window draws them: by elevation, then as added. */
    private static List<View> childrenByZ(View view) {
        List<View> children = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                children.add(((ViewGroup) view).getChildAt(i));
            }
            // List.sort is stable, so children with equal Z keep their added order, and a higher Z
            // is drawn later.
            children.sort(Comparator.comparing(View::getZ));
        }
        return children;
    }

    /** Whether a point of the window lies on the view. */
    private static boolean holds(View view, int x, int y) {
        return windowRect(view).contains(x, y);
    }

    private static int[] centreOf(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Halves are integer halves: a view 101 pixels wide at x 10 has its centre at 60.
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    private static boolean isDescendant(View view, View of) {
        // Walks up from view through its parents and returns true when of is the view itself or
        // one of its ancestors. The walk stops where a parent is not a View.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == of) {
                return true;
            }
        }
        return false;
    }

    /** Why a tap on the view would not reach the one that takes it (the view or its list), or null when it would. */
    private static String whyNotTappable(View view, View taker) {
        // The checks run in a fixed order and the first one that fails is reported: enablement,
        // clickability, text in its background's colour, whole visibility, the touch target, then
        // opaque overdraw.
        if (!taker.isEnabled()) {
            return name(taker) + " is disabled";
        }
        // Clickability is required only when the view takes the tap itself; a list row is taken by
        // its list.
        if (taker == view && !view.isClickable()) {
            return name(view) + " takes no tap";
        }
        // Text drawn in exactly its background's colour cannot be seen, so a user would not find
        // it to tap.
        if (view instanceof TextView && view.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) view.getBackground()).getColor() == ((TextView) view).getCurrentTextColor()) {
            return name(view) + " has its text in its background's colour";
        }
        if (!onScreen(view)) {
            // The scroll or swipe is requested now, and the next runUntil round sees the result.
            bringIntoSight(view);
            return name(view) + " is not whole in the window: " + shownAt(view);
        }
        View touched = touchedAtCentreOf(view);
        // For a list row the touch may land on the list or on the row itself, and either counts.
        if (touched != taker && touched != view) {
            return name(view) + " is covered by " + name(touched);
        }
        return hidden(view) ? name(view) + " is hidden under a view drawn over it" : null;
    }

    /** Swipes a pager to the page holding the view and scrolls the view whole into sight, as a user does. */
    private static void bringIntoSight(View view) {
        View page = view;
        // Climbs to the pager's direct child, which is the page. Without a pager ancestor the
        // climb ends at the root and no swipe follows.
        while (page.getParent() instanceof View && !(page.getParent() instanceof ViewPager)) {
            page = (View) page.getParent();
        }
        if (page.getParent() instanceof ViewPager) {
            ViewPager pager = (ViewPager) page.getParent();
            // This is the page's offset from the pager's scroll position, in whole page widths. A
            // page at left 2160 with scrollX 1080 and width 1080 gives round(1.0) = 1, one page
            // forward. A pager with width 0 is left alone, which avoids dividing by zero.
            int pages = pager.getWidth() > 0 ? Math.round((float) (page.getLeft() - pager.getScrollX()) / pager.getWidth()) : 0;
            if (pages != 0) {
                // With smoothScroll false the pager jumps straight to the page, leaving no
                // animation to wait for.
                pager.setCurrentItem(pager.getCurrentItem() + pages, false);
            }
        }
        // The rectangle is in the view's own coordinates and covers all of it; immediate true asks
        // scrolling parents to scroll without animating.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
    }

    /** The view that takes a touch at the centre of the given one, found as the window hands a touch down. */
    private static View touchedAtCentreOf(View view) {
        int[] centre = centreOf(view);
        // The search starts at the root with window coordinates, as touch dispatch does.
        return touchTarget(view.getRootView(), centre[0], centre[1]);
    }

    private static View touchTarget(View view, int x, int y) {
        // A view that is not VISIBLE, or does not contain the point, cannot take the touch, and
        // neither can its children.
        if (view.getVisibility() != View.VISIBLE || !holds(view, x, y)) {
            return null;
        }
        List<View> children = childrenByZ(view);
        // Children are tried from the topmost, the last in Z order, downwards, because the front
        // view gets the touch first.
        for (int i = children.size() - 1; i >= 0; i--) {
            View touched = touchTarget(children.get(i), x, y);
            if (touched != null) {
                return touched;
            }
        }
        // When no child takes it, the view takes the touch only if it reacts to a click or long
        // click. Otherwise null lets a sibling underneath be tried.
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static String shownAt(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight() + " shown " + view.isShown()
                + " in " + view.getRootView().getWidth() + "x" + view.getRootView().getHeight();
    }

    private static String name(View view) {
        if (view == null) {
            return "nothing";
        }
        String id = "";
        try {
            // A view with no id, or with an id not in the resources, throws NotFoundException and
            // keeps the empty id.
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
        // The body is compared byte for byte with the file under stubs/data/media, a path resolved
        // against the working directory of the test run.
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
        // Hidden subtrees are skipped whole and empty texts are left out, so the list holds only
        // what a user can read.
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

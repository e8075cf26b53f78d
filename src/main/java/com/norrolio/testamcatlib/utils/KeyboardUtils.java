/*
 * Decides whether the soft keyboard is showing by comparing the window's visible frame with the
 * root view height on every global layout, and reports only changes to the listener. Hiding the
 * keyboard goes through the input method service, using the window token of the focused view.
 */
package com.norrolio.testamcatlib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers: hiding it, and telling a listener when it appears or disappears.
 */
public class KeyboardUtils {

    /**
     * Visible screen height lost to the keyboard, as a share of the root view height, above which
     * the keyboard counts as shown.
     */
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    private KeyboardUtils() {
    }

    /**
     * Watches the activity's content view; the listener is called each time the keyboard's
     * visibility changes (and once with the current state on the first layout).
     */
    public static void addKeyboardToggleListener(Activity activity, final SoftKeyboardToggleListener listener) {
        final View rootView = activity.findViewById(android.R.id.content);
        // Without a content view there is nothing to observe, so no layout listener is registered
        // and the callback never fires.
        if (rootView == null) {
            return;
        }
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Boxed so that null means no layout has been seen yet, which forces the first report
            // whatever the state is.
            private Boolean wasVisible;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int rootHeight = rootView.getRootView().getHeight();
                int hiddenHeight = rootHeight - visible.height();
                // Example: a root of 2000 px with 1200 px visible leaves 800 px hidden, which is
                // above 300 (15%), so the keyboard counts as shown. A zero root height during
                // early layout always counts as hidden.
                boolean isVisible = rootHeight > 0 && hiddenHeight > rootHeight * KEYBOARD_MIN_HEIGHT_RATIO;
                if (wasVisible == null || wasVisible != isVisible) {
                    wasVisible = isVisible;
                    listener.onToggleSoftKeyboard(isVisible);
                }
            }
        });
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            // With nothing focused, the decor view still supplies a window token for the hide
            // request.
            focused = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}

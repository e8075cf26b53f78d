/*
 * Static helpers for display density, dp/pixel/sp conversion, screen and view geometry, status and
 * navigation bar heights, and mapping view visibility values.
 */
package com.norrolio.testamcatlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.norrolio.commonslib.utils.AMLog;

public class ViewUtil {

    public static int findScreenDensity(Context context) {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        AMLog.d("Screen density :" + density);
        return density;
    }

    public static int getDpFromPixel(Resources resources, float pixels) {
        int screenDensity = resources.getDisplayMetrics().densityDpi;
        AMLog.d("screen density : " + screenDensity);
        // 160 dpi is the baseline where 1dp equals 1px; at 480 dpi, 300px gives 100dp, and the int
        // cast drops any fraction.
        return (int) ((pixels * 160) / screenDensity);
    }

    public static float getPixelFromDp(Resources resources, int dp) {
        int screenDensity = resources.getDisplayMetrics().densityDpi;
        AMLog.d("screen density : " + screenDensity);
        // The arithmetic is integer arithmetic before it is widened to float, so 1dp at 240 dpi
        // returns 1.0 rather than 1.5.
        return (dp * screenDensity) / 160;
    }

    public static int getScreenWidth() {
        // Resources.getSystem() reports the whole display in the system configuration, independent
        // of this app's window.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        return screenWidth;
    }

    public static int getScreenHeight() {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        return screenHeight;
    }

    public static float pixelsToSp(Context context, float px) {
        // scaledDensity includes the user's font scale, so the same px value gives a smaller sp
        // when larger text is chosen.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    public static Rect getViewRectangle(Context context, View view) {
        Rect outRect = new Rect();
        int[] location = new int[2];
        // A null view yields an empty Rect with every edge at 0.
        if (view != null) {
            view.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            outRect.left = x;
            outRect.top = y;
            outRect.right = x + view.getWidth();
            outRect.bottom = y + view.getHeight();
        }
        return outRect;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // The platform dimension is looked up by name; an id of 0 means it was not found, and the
        // method returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int result = 0;
        boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // A device with a permanent menu key reports a height of 0 even when the dimension exists.
        if (resourceId > 0 && !hasMenuKey) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        // This is the area available to the app, which can be smaller than getScreenWidth and
        // getScreenHeight.
        display.getSize(size);
        return size;
    }

    public static int mapVisibility(int visibility) {
        // Returns the numeric values of View.INVISIBLE (4) and View.GONE (8); any other input,
        // VISIBLE included, maps to 0, which is View.VISIBLE.
        switch (visibility) {
            case View.INVISIBLE:
                return 4;
            case View.GONE:
                return 8;
            default:
                return 0;
        }
    }
}

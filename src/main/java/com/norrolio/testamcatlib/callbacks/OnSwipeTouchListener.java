/*
 * Feeds every touch event of a view to a GestureDetector whose listener classifies flings. A
 * clearly horizontal fling calls onSwipeRight or onSwipeLeft, which by default only log.
 */
package com.norrolio.testamcatlib.callbacks;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.norrolio.commonslib.utils.AMLog;

/**
 * Touch listener that turns horizontal flings into onSwipeLeft / onSwipeRight calls. Subclasses
 * override the direction they care about.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Minimum horizontal travel in pixels, and minimum horizontal fling speed in pixels per
     * second.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns the detector's verdict, so the view treats the event as consumed when the
        // detector handled it.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
        AMLog.d("swipe right");
    }

    public void onSwipeLeft() {
        AMLog.d("swipe left");
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true here is what lets the detector see the rest of the gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * A fling counts as a swipe only when it is more horizontal than vertical and passes both
         * the distance and the velocity threshold.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Either event may arrive null, in which case the fling is ignored.
            if (e1 == null || e2 == null) {
                return false;
            }
            // Example: a fling from (10, 50) to (200, 80) at 500 px/s gives diffX 190 and diffY
            // 30, which passes every test and calls onSwipeRight; the same path at 80 px/s is
            // ignored.
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            if (Math.abs(diffX) > Math.abs(diffY)
                    && Math.abs(diffX) > SWIPE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                return true;
            }
            return false;
        }
    }
}

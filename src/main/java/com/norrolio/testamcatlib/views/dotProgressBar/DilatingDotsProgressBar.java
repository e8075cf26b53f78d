/*
 * Draws three filled circles in one centered row whose radii follow a repeating 1200 ms
 * ValueAnimator, each dot a third of a cycle behind the one before. Delayed show and hide go
 * through two posted runnables that cancel each other, so the latest request wins; the immediate
 * forms change visibility and start or stop the animator. isDotsShown decides whether onDraw
 * paints anything and survives detaching, so a bar still shown resumes its cycle when attached
 * again.
 */
package com.norrolio.testamcatlib.views.dotProgressBar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

/**
 * Indeterminate progress shown as a row of dots that grow and shrink one after another. Nothing is
 * drawn until the dots are shown. show/hide may be delayed; showNow/hideNow act at once. animate()
 * shows and starts the dot cycle and otherwise behaves as View.animate().
 */
public class DilatingDotsProgressBar extends View {

    private static final int NUMBER_OF_DOTS = 3;
    private static final long CYCLE_DURATION = 1200;
    /**
     * Smallest radius as a fraction of dotRadius; a dot never shrinks below half size.
     */
    private static final float MIN_SCALE = 0.5f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float dotSpacing;
    private ValueAnimator animator;
    /**
     * Last animator value, from 0 to 1, read by onDraw.
     */
    private float animatedFraction;
    private boolean isDotsShown;

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            showNow();
        }
    };

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideNow();
        }
    };

    public DilatingDotsProgressBar(Context context) {
        this(context, null);
    }

    public DilatingDotsProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DilatingDotsProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        dotRadius = 5 * density;
        dotSpacing = 8 * density;
        paint.setColor(CommonUtils.getColor(getResources(), R.color.new_theme_blue_color));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 the dots need 3 × 20 + 2 × 16 = 92 px across and 20 px high, plus padding;
        // resolveSize lets the parent's spec cap or replace that.
        int desiredWidth = (int) (NUMBER_OF_DOTS * 2 * dotRadius + (NUMBER_OF_DOTS - 1) * dotSpacing) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) (2 * dotRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isDotsShown) {
            return;
        }
        float totalWidth = NUMBER_OF_DOTS * 2 * dotRadius + (NUMBER_OF_DOTS - 1) * dotSpacing;
        // The row is centered horizontally, and startX is the first dot's center.
        float startX = (getWidth() - totalWidth) / 2f + dotRadius;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < NUMBER_OF_DOTS; i++) {
            // Each dot peaks a third of a cycle after the one before it.
            float phase = (animatedFraction + 1f - (float) i / NUMBER_OF_DOTS) % 1f;
            float wave = phase < 0.5f ? phase * 2f : (1f - phase) * 2f;
            // Worked at fraction 0.5: dot 0 has phase 0.5, wave 1 and full radius; dots 1 and 2
            // have phases 1/6 and 5/6, wave 1/3 and scale 2/3. The added 1 keeps the sum positive,
            // since % keeps the sign of a negative left side.
            float scale = MIN_SCALE + (1f - MIN_SCALE) * wave;
            canvas.drawCircle(startX + i * (2 * dotRadius + dotSpacing), centerY, dotRadius * scale, paint);
        }
    }

    /**
     * Shows the dots after delayMillis.
     */
    public void show(int delayMillis) {
        // The pending hide is dropped so an earlier hide cannot undo this show.
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
        postDelayed(showRunnable, delayMillis);
    }

    public void showNow() {
        removeCallbacks(showRunnable);
        setVisibility(VISIBLE);
        startDotAnimation();
    }

    public void hide() {
        // Even with no delay this posts, so the bar hides on a later pass of the message queue
        // rather than during this call.
        hide(0);
    }

    /**
     * Hides the dots after delayMillis.
     */
    public void hide(int delayMillis) {
        removeCallbacks(showRunnable);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, delayMillis);
    }

    public void hideNow() {
        removeCallbacks(hideRunnable);
        stopDotAnimation();
        setVisibility(GONE);
    }

    @Override
    public ViewPropertyAnimator animate() {
        // Sets isDotsShown and starts the cycle, but leaves visibility as it is.
        startDotAnimation();
        return super.animate();
    }

    private void startDotAnimation() {
        isDotsShown = true;
        // A running animator is kept, so repeated shows do not stack animators.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(CYCLE_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopDotAnimation() {
        isDotsShown = false;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Redraw so onDraw sees isDotsShown false and paints nothing.
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A bar shown before it was detached resumes its cycle.
        if (isDotsShown) {
            startDotAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending delayed show or hide is dropped here, while isDotsShown is kept for
        // onAttachedToWindow.
        removeCallbacks(showRunnable);
        removeCallbacks(hideRunnable);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }
}

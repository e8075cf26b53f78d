/*
 * Animates a filled circle with five coloured bars of stacked tiles whose heights are
 * re-randomised on every frame. Each frame is drawn into an offscreen bitmap, which is first
 * cleared, then copied to the view. link() starts a redraw loop: onDraw posts a runnable after
 * FRAME_RATE milliseconds, and the runnable calls postInvalidate, which leads to the next onDraw,
 * as long as the state stays positive. release() marks the view destroyed and removes the queued
 * runnable, which ends the loop. The bitmap, its canvas, the centre and the radius are built once,
 * on the first draw.
 */
package com.norrolio.testamcatlib.views.renderer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.ViewUtil;

import java.util.Random;

public class RectAnim extends View {

    /**
     * Delay in milliseconds between frames passed to postDelayed, so at most about ten frames per
     * second.
     */
    private static final long FRAME_RATE = 100;
    /**
     * Upper bound on coloured tiles per bar; getRandomNumber clamps its result to this value.
     */
    private static final int MAX_TILES_EACH_COLUMN = 7;
    private Handler handler;
    private Runnable runnable;
    /**
     * Only a positive value keeps the redraw loop going; both onDraw and the runnable check it.
     */
    private int state;
    // = 0 -> stopped
    // = 1 -> running
    // = -1 -> destroyed
    private Paint[] paints;
    private Paint paintRowTrans, paintColTrans;
    private Canvas canvas;
    private Bitmap canvasBitmap;
    /**
     * Circle geometry from the first onDraw, reused by every later frame; the bar grid is
     * positioned from it.
     */
    private float centreX, centreY, circleRadius;
    private Paint fadePaint;
    /**
     * Tile counts for the ten grid slots, replaced on every getCharge call.
     */
    private int[] charge;
    private Matrix matrix;

    public RectAnim(Context context) {
        this(context, null);
    }

    public RectAnim(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so init runs once per instance.
     */
    public RectAnim(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Builds a new anti-aliased fill-and-stroke paint with stroke width 4, resolving the colour
     * resource through CommonUtils.
     */
    public static Paint getPaint(Resources resources, int color) {
        Paint paint = new Paint();
        paint.setColor(CommonUtils.getColor(resources, color));
        paint.setStrokeWidth((int) (4));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        return paint;
    }

    /**
     * Builds the ten-entry paint table, the frame-clearing paint and the redraw runnable, which
     * link and onDraw rely on.
     */
    private void init() {
        /*10 paints */

        //paint used for first column
        final Paint paintFirstColumn = getPaint(getResources(), R.color.anim_first_column);
        //paint used for second column
        final Paint paintSecondColumn = getPaint(getResources(), R.color.anim_second_column);
        //paint used for third column
        final Paint paintThirdColumn = getPaint(getResources(), R.color.anim_third_column);
        //paint used for fourth column
        final Paint paintFourthColumn = getPaint(getResources(), R.color.anim_fourth_column);
        //paint used for fifth column
        final Paint paintFifthColumn = getPaint(getResources(), R.color.anim_fifth_column);

        //first paint
        paintRowTrans = getPaint(getResources(), android.R.color.transparent);
        //second paint
        paintColTrans = getPaint(getResources(), android.R.color.transparent);
        //transparent paint alternates with the column paints
        paints = new Paint[]{paintRowTrans, paintFirstColumn, paintRowTrans, paintSecondColumn, paintRowTrans, paintThirdColumn, paintRowTrans, paintFourthColumn, paintRowTrans, paintFifthColumn};

        fadePaint = new Paint();

        fadePaint.setColor(Color.argb(0, 0, 0, 0));

        // Multiplying every pixel by a fully transparent black source zeroes colour and alpha, so
        // drawPaint with this paint wipes the offscreen bitmap and no bars from the previous frame
        // remain.
        fadePaint.setXfermode(
                new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        // The handler is bound to the looper of the constructing thread; release() nulls it and
        // link() recreates it.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {

                // Checked again when the runnable fires, so a pending frame does nothing unless
                // the view is still running.
                if (state > 0) {
                    // postInvalidate can be called from any thread; it leads to onDraw, which
                    // schedules the next run.
                    RectAnim.this.postInvalidate();
                }

            }
        };
    }

    /**
     * Regenerates the counts before returning them, so each call, one per frame from onDraw, gives
     * fresh heights.
     */
    public int[] getCharge() {
        setCharge();
        return charge;
    }

    private void setCharge() {
        // Ten entries cover the slots drawSoundGrid walks; it reads only the odd indices 1 to 9.
        int[] chrg = new int[10];
        for (int i = 0; i < chrg.length; i++) {
            chrg[i] = getRandomNumber();
        }

        charge = chrg;
    }

    /**
     * Returns 0 to MAX_TILES_EACH_COLUMN: num1 is 0 to 9 from Math.random, and seed is 0 to 2 from
     * a Random built with the same fixed seed on each call.
     */
    private int getRandomNumber() {
        Random rd = new Random(MAX_TILES_EACH_COLUMN);
        int seed = rd.nextInt(3);
        int num1 = ((int) (Math.random() * 10));
        int num2 = (num1 + (seed % 10));
        int diff = (MAX_TILES_EACH_COLUMN - num2);
        // Any sum above 7 becomes num2 + (7 - num2) = 7. For example, with seed 2, num1 = 9 gives
        // num2 = 11, diff = -4 and result 7, while num1 = 3 gives 5.
        return Math.abs(diff < 0 ? num2 + diff : num2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sets the view canvas density to the display's, matching the bitmap's density so it is
        // drawn without density scaling.
        canvas.setDensity(getResources().getDisplayMetrics().densityDpi);

        // Built lazily here because the view's size is known only after layout; the bitmap keeps
        // this first size.
        if (canvasBitmap == null) {
            int height = ViewUtil.getDpFromPixel(getResources(), getHeight());
            int width = ViewUtil.getDpFromPixel(getResources(), getWidth());

            canvasBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvasBitmap.setDensity(getResources().getDisplayMetrics().densityDpi);

            // The centre and radius come from the size converted through ViewUtil and halved with
            // integer division; the radius is 10 smaller than half the height before converting
            // back.
            centreX = ViewUtil.getPixelFromDp(getResources(), (width / 2));
            centreY = ViewUtil.getPixelFromDp(getResources(), (height / 2));
            circleRadius = ViewUtil.getPixelFromDp(getResources(), ((height / 2) - 10));

            matrix = new Matrix();
        }
        // Wraps canvasBitmap, so the drawing below goes into the bitmap, not the view.
        if (this.canvas == null) {
            this.canvas = new Canvas(canvasBitmap);
            this.canvas.setDensity(getResources().getDisplayMetrics().densityDpi);
        }
        // Clears first, then draws the circle, then the bars, so the bars land on top of the
        // circle.
        this.canvas.drawPaint(fadePaint);
        this.canvas.drawCircle(centreX, centreY,
                circleRadius,
                getPaint(getResources(), R.color.round_circle_anim_bg));
        // The bars start two thirds of the radius left of centre and grow upward from a baseline
        // one third of the radius below centre.
        drawSoundGrid(this.canvas, 10, getCharge(),
                (int) ((centreX - (circleRadius / 1.5))),
                (int) (centreY + (circleRadius / 3.0f)));

        // Copies the finished frame to the view canvas unchanged, using the identity matrix.
        canvas.drawBitmap(canvasBitmap, matrix, null);
        // Posts the next frame only while running; with state 0 or -1 the loop stops here.
        if (state > 0) {
            handler.postDelayed(runnable, FRAME_RATE);
        }
    }

    /**
     * Draws downward from fixed pixel y 234: the first coloured tile is 10 px, then transparent 10
     * px gaps alternate with 20 px coloured tiles, height - 1 tiles in all; width is the right
     * edge x.
     */
    private void drawColumn(Canvas canvas, Paint paint, int startX, int width, int height) {
        int startY = 234;
        int endY = 244;
        for (int i = 1; i < height; i++) {
            if (i % 2 != 0) {
                canvas.drawRect(startX, startY, width, endY, paint);
                // next height increased by 10
                startY = endY;
                endY += 10;
            } else {
                canvas.drawRect(startX, startY, width, endY, paintColTrans);
                // next height increased by 20
                startY = endY;
                endY += 20;
            }

        }
    }

    /**
     * Moving up from startY, coloured tiles scale (3dp) tall alternate with transparent gaps
     * oddScale (6dp) tall. The loop draws height - 1 tiles, so height 2n gives n coloured tiles,
     * and 0 or 1 draws nothing; width is the right edge x.
     */
    private void drawColumnBT(Canvas canvas, Paint paint, int startX, int width, int height, int startY) {
        // draws the column bottom to top, alternating coloured and transparent tiles
        final int scale = (int) (3 * getResources().getDisplayMetrics().density);
        final int oddScale = (2 * scale);

        // Canvas y grows downward, so subtracting moves each tile higher.
        int endY = startY - scale;

        for (int i = 1; i < height; i++) {
            if (i % 2 != 0) {
                canvas.drawRect(startX, startY, width, endY, paint);
                // next height increased by oddScale
                startY = endY;
                endY -= oddScale;
            } else {
                canvas.drawRect(startX, startY, width, endY, paintColTrans);
                // next height increased by scale
                startY = endY;
                endY -= scale;
            }

        }
    }

    /**
     * Lays out 12 rows of 10 cells from x 100, y 34 in raw pixels: odd rows are all transparent;
     * even rows put column paints in odd cells and spacers in even cells. Cells alternate 35 and
     * 52 px wide (35 * 1.5 truncated).
     */
    private void drawFullGrid(Canvas canvas) {
        int scale = 35;
        int oddScale = (int) (scale * 1.5);

        int startY = 34;
        int endY = 44;
        int startX = 100;
        int endX;

        for (int r = 1; r <= 12; r++) {
            for (int i = 1; i <= 10; i++) {

                // odd row
                if (r % 2 != 0) {
                    // odd index
                    if (i % 2 != 0) {
                        // next width increased by scale
                        endX = startX + scale;
                        canvas.drawRect(startX, startY, endX, endY, paintRowTrans);
                        startX = endX;
                    }
                    // even index
                    else {
                        // next width increased by oddScale
                        endX = startX + oddScale;
                        canvas.drawRect(startX, startY, endX, endY, paintRowTrans);
                        startX = endX;
                    }
                }
                // even row
                else {
                    // odd index
                    if (i % 2 != 0) {
                        // next width increased by scale
                        endX = startX + scale;
                        // For odd i from 1 to 9, i % 10 equals i, selecting the coloured paints at
                        // odd indices; the check leaves these values unchanged.
                        int index = i % 10;
                        //check for index range must be less than 10 and greater than zero
                        if (index > 0 && index < 10) {
                            //do nothing
                        } else {
                            index = 0;
                        }
                        AMLog.d("index: " + index);
                        canvas.drawRect(startX, startY, endX, endY, paints[index]);
                        startX = endX;
                    }
                    // even index
                    else {
                        // next width increased by oddScale
                        endX = startX + oddScale;
                        canvas.drawRect(startX, startY, endX, endY, paintColTrans);
                        startX = endX;
                    }
                }

            }


            // Row 1 spans 34-44 and row 2 spans 44-54; after that, odd rows are 20 px tall and
            // even rows 10 px, e.g. row 3 spans 54-74.
            if (r % 2 == 0) {
                // next height increased by 20
                startY = endY;
                endY += 20;
            } else {
                // next height increased by 10
                startY = endY;
                endY += 10;
            }

            // reset x
            startX = 100;
        }
    }

    /**
     * Walks slots 1 to height - 1 from left to right. Odd slots are bars scale (12dp) wide, with
     * index[i] * 2 as the column height, giving index[i] coloured tiles. Even slots are
     * transparent spacers oddScale (9dp) wide. With height 10 this gives five bars in paints 1, 3,
     * 5, 7 and 9, about 96dp in total.
     */
    private void drawSoundGrid(Canvas canvas, int height, int[] index, int startX, int startY) {
        int scale = (int) (12 * getResources().getDisplayMetrics().density);
        int oddScale = (int) (scale * 0.75);
        for (int i = 1; i < height; i++) {
            // odd index
            if (i % 2 != 0) {
                // next width increased by scale
                int endX = startX + scale;
                int ind = i % 10;
                //check for index range must be less than height and greater than zero
                if (ind > 0 && ind < height) {
                    //do nothing
                } else {
                    ind = 0;
                }
                // index must hold at least height entries; getCharge supplies ten.
                drawColumnBT(canvas, paints[ind], startX, endX, index[i] * 2, startY);
                startX = endX;
            }
            // even index
            else {
                // next width increased by oddScale
                int endX = startX + oddScale;
                drawColumnBT(canvas, paintRowTrans, startX, endX, height, startY);
                startX = endX;
            }
        }
    }

    /**
     * Sets running, recreates the handler if release() cleared it, and invalidates so onDraw runs
     * and posts the first delayed frame.
     */
    public void link() {
        state = 1;
        if (handler == null) {
            handler = new Handler();
        }

        invalidate();

    }

    /**
     * Marks the view destroyed and drops any queued frame; afterwards onDraw does not reach the
     * null handler, because it posts only while state is positive.
     */
    public void release() {
        AMLog.d("Visualizer released");
        state = -1;
        if (handler != null) {
            handler.removeCallbacks(runnable);

            handler = null;
        }


    }
}

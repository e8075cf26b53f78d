package com.norrolio.testamcatlib.views.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BarGraphRenderer extends Renderer {

    private int divisions;
    private Paint paint;
    private boolean top;

    /**
     * Renders the FFT data as a series of lines, in histogram form
     *
     * @param divisions - step through the FFT data; controls how many lines to draw
     * @param paint     - Paint to draw lines with
     * @param top       - whether to draw the lines at the top of the canvas, or the bottom
     */
    public BarGraphRenderer(int divisions, Paint paint, boolean top) {
        super();
        this.divisions = divisions;
        this.paint = paint;
        this.top = top;
    }

    @Override
    public void onRender(Canvas canvas, FFTData data, Rect rect) {
        // Draws one bar per divisions bytes, and a divisions of zero throws ArithmeticException.
        // Each bar fills four FFTPoints slots, which render() sized to bytes.length * 4.
        for (int i = 0; i < data.bytes.length / divisions; i++) {
            FFTPoints[4 * i] = divisions * i * 4;
            FFTPoints[4 * i + 2] = divisions * i * 4;
            byte rfk = data.bytes[divisions * i];
            byte ifk = data.bytes[divisions * i + 1];
            float magnitude = (rfk * rfk + ifk * ifk);
            // For example, rfk 3 and ifk 4 give magnitude 25 and dbValue 41, so the bar is 41 * 2
            // - 10 = 72 px long.
            int dbValue = (int) (30 * Math.log10(magnitude));

            // Top bars hang down from y 0, and bottom bars rise from the rect's height.
            if (top) {
                FFTPoints[4 * i + 1] = 0;
                FFTPoints[4 * i + 3] = (dbValue * 2 - 10);
            } else {
                FFTPoints[4 * i + 1] = rect.height();
                FFTPoints[4 * i + 3] = rect.height() - (dbValue * 2 - 10);
            }
        }

        canvas.drawLines(FFTPoints, paint);
    }

    @Override
    public void onRender(Canvas canvas, AudioData data, Rect rect) {

    }
}

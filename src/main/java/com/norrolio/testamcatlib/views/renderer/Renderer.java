package com.norrolio.testamcatlib.views.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * render() sizes the point buffer to the data, then calls the matching onRender.
 */
public abstract class Renderer {
    protected float[] points;
    protected float[] FFTPoints;

    public Renderer() {

    }

    public final void render(Canvas canvas, AudioData data, Rect rect) {
        // Make sure our points array is the correct size
        if (points == null || points.length < data.bytes.length * 4) {
            points = new float[data.bytes.length * 4];
        }
        onRender(canvas, data, rect);
    }

    public final void render(Canvas canvas, FFTData data, Rect rect) {
        // Make sure our points array is the correct size
        if (FFTPoints == null || FFTPoints.length < data.bytes.length * 4) {
            FFTPoints = new float[data.bytes.length * 4];
        }

        onRender(canvas, data, rect);
    }

    /**
     * Renders the AudioData
     *
     * @param canvas - the Canvas to draw on
     * @param data   - the latest audio data
     * @param rect   - the Rectangle representing the size of your View
     */
    public abstract void onRender(Canvas canvas, AudioData data, Rect rect);

    /**
     * Renders the FFTData
     *
     * @param canvas - the Canvas to draw on
     * @param data   - the latest FFT data
     * @param rect   - the Rectangle representing the size of your View
     */
    public abstract void onRender(Canvas canvas, FFTData data, Rect rect);
}

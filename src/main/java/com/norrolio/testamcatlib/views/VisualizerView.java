/*
 * Draws audio visualisations for a MediaPlayer's output. link attaches a platform Visualizer whose
 * waveform and FFT callbacks store the latest byte arrays and request a redraw. onDraw wraps each
 * stored array in AudioData or FFTData and hands it to every registered Renderer, which draws onto
 * an offscreen bitmap that is then copied onto the view. release should be called when playback
 * ends to free the Visualizer.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.renderer.AudioData;
import com.norrolio.testamcatlib.views.renderer.FFTData;
import com.norrolio.testamcatlib.views.renderer.RectAnim;
import com.norrolio.testamcatlib.views.renderer.Renderer;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class VisualizerView extends View {
    private static final String TAG = "VisualizerView";
    /**
     * Latest waveform capture, kept by reference; while null, onDraw skips the waveform pass
     * entirely.
     */
    private byte[] dataBytes;
    /**
     * Latest FFT capture; while null, onDraw skips the FFT pass and the background circle.
     */
    private byte[] FFTBytes;
    private Visualizer visualizer;
    /**
     * A HashSet, so adding the same renderer twice keeps one entry; each renderer is called in
     * both the waveform and the FFT pass of a frame.
     */
    private Set<Renderer> renderers;


    boolean flash = false;
    private Paint flashPaint = new Paint();
    private Paint fadePaint = new Paint();
    /**
     * Offscreen canvas over canvasBitmap; both are created lazily on the first onDraw and reused
     * by every later frame.
     */
    Canvas canvas;
    Bitmap canvasBitmap;


    public VisualizerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView(Context context) {
        this(context, null, 0);
    }

    public VisualizerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        init();
    }


    private void init() {
        dataBytes = null;
        FFTBytes = null;

        fadePaint.setColor(Color.argb(0, 0, 0, 0));
        fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        renderers = new HashSet<>();
    }


    /**
     * Must run before any data arrives, since both callbacks are only registered here.
     */
    public void link(@NonNull MediaPlayer player) {
        Objects.requireNonNull(player, "Cannot link to null MediaPlayer");
        visualizer = new Visualizer(player.getAudioSessionId());
        // getCaptureSizeRange returns a two-element range, so index 1 picks the largest capture
        // size.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

        Visualizer.OnDataCaptureListener listener =
                new Visualizer.OnDataCaptureListener() {
                    @Override
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                        updateVisualizer(bytes);
                    }

                    @Override
                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                        updateVisualizerFFT(bytes);
                    }
                };

        // The rate is half of getMaxCaptureRate, and both flags are true, so waveform and FFT
        // callbacks both fire.
        visualizer.setDataCaptureListener(
                listener, Visualizer.getMaxCaptureRate() / 2, true, true);

        visualizer.setEnabled(true);
    }

    /**
     * A null renderer is dropped instead of being stored.
     */
    public void addRenderer(@Nullable Renderer renderer) {
        if (renderer != null) {
            renderers.add(renderer);
        }
    }

    public void clearRenderers() {
        renderers.clear();
    }

    /**
     * Does nothing when link was never called.
     */
    public void release() {
        if (visualizer != null) {
            visualizer.release();
            AMLog.d("Visualizer released");
        }
    }

    /**
     * Passing null turns the waveform pass off until a later capture stores new bytes.
     */
    public void updateVisualizer(@Nullable byte[] bytes) {
        this.dataBytes = bytes;
        invalidate();
    }

    public void updateVisualizerFFT(@Nullable byte[] bytes) {
        this.FFTBytes = bytes;
        invalidate();
    }

    /**
     * Requests one redraw in which the offscreen bitmap is filled with flashPaint.
     */
    public void flash() {
        flash = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sized from the first canvas seen; later frames reuse this bitmap at that size.
        if (canvasBitmap == null) {
            canvasBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        }
        if (this.canvas == null) {
            this.canvas = new Canvas(canvasBitmap);
        }

        // Clears the previous frame from the offscreen bitmap before this frame draws.
        this.canvas.drawPaint(fadePaint);

        if (dataBytes != null) {

            AudioData audioData = new AudioData(dataBytes);

            // Render all audio renderers
            for (Renderer r : renderers) {
                r.render(this.canvas, audioData, null);
            }
        }



        if (FFTBytes != null) {
            // Render all FFT renderers
            AMLog.d("pixel height : "+getHeight() + "  seed Height in dp : "+ViewUtil.getDpFromPixel(getResources(),getHeight()));


            //draw seed circle with background
            float circleRadius = (getHeight() > getWidth() ? getWidth() : getHeight()) / 2f;
            // The pixel radius is converted to dp here only for the log line below.
            float circleInDp = ViewUtil.getDpFromPixel(getResources(),circleRadius);

            AMLog.d("seed circle radius : "+circleInDp);



            //draw seed for round
            Canvas mCanvas = canvas;
            // This circle goes onto the view's own canvas, not the offscreen one, so the bitmap
            // drawn at the end covers it. The radius is half the smaller side, in pixels.
            mCanvas.drawCircle(getWidth()/2,getHeight()/2, circleRadius, RectAnim.getPaint(getResources(), R.color.round_circle_anim_bg));



            FFTData mFFTData;
            mFFTData = new FFTData(FFTBytes);
            Rect dimen = new Rect();
            // The Rect carries the view size in dp as left = width and bottom = height, with top
            // and right zero; waveform renderers get null instead.
            dimen.set(ViewUtil.getDpFromPixel(getResources(),getWidth()),0,0, ViewUtil.getDpFromPixel(getResources(),getHeight()));
            for (Renderer r : renderers) {
                r.render(this.canvas, mFFTData, dimen);
            }
        }

        // The flag is cleared before drawing, so the flash lasts exactly one frame.
        if (flash) {
            flash = false;
            this.canvas.drawPaint(flashPaint);
        }


        // The identity matrix copies the offscreen bitmap at its own size from the top-left
        // corner.
        canvas.drawBitmap(canvasBitmap, new Matrix(), null);
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }
}

package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.SilenceDetector;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.util.LinkedList;

/**
 * A surface that draws the last HISTORY_SIZE sample buffers as lines on a shared baseline. Older
 * frames are drawn fainter, and each sample is also reported to the SilenceDetector.
 */
public class WaveformView extends SurfaceView {
    /**
     * A sample of this value reaches the bottom edge and minus this value reaches the top. Larger
     * values are drawn off the surface.
     */
    private static final float MAX_AMPLITUDE_TO_DRAW = 8192.0f;

    private static final int HISTORY_SIZE = 6;            // number of visualizations to remember
    private SilenceDetector silenceDetector;

    // a list of the most recent visualizations
    private final LinkedList<short[]> audioData = new LinkedList<>();

    // the paint we use to normally draw the visualization
    private final Paint frontPaint = new Paint();
    // the paint we use to erase the previous visualization
    private final Paint backPaint;

    public WaveformView(final Context context) {
        this(context, null, 0);
    }

    public WaveformView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        frontPaint.setStyle(Paint.Style.FILL);
        frontPaint.setStrokeWidth(2);
        frontPaint.setAntiAlias(true);
        backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backPaint.setColor(CommonUtils.getColor(getResources(), R.color.recorder_bg_color));
    }

    public void setSilenceDetector(SilenceDetector silenceDetector) {
        this.silenceDetector = silenceDetector;
    }

    /**
     * This thread redraws in a tight loop whenever a buffer is set, even if the buffer has not
     * changed since the last frame.
     */
    public class WaveFormThread extends Thread {
        // Both are set from the recording thread and read in this thread's loop, so they are
        // volatile: otherwise the loop may never see a buffer arrive or the stop request.
        volatile boolean running = true;
        volatile short[] buffer = null;

        public WaveFormThread(SilenceDetector silenceDetector) {
            // This writes the view's detector, so it replaces any detector given to
            // setSilenceDetector.
            WaveformView.this.silenceDetector = silenceDetector;
        }

        @Override
        public void run() {
            while (running) {
                if (buffer != null) {
                    updateAudioData();
                }
            }
        }

        public void setAudioData(short[] buffer) {
            this.buffer = buffer;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        /**
         * Adds the current buffer as a new "frame" of samples, dropping the oldest frame once
         * the history is full, and renders all frames.
         */
        public void updateAudioData() {
            if (audioData != null) {
                short[] newData;
                // Once the history is full, the oldest array is reused to avoid allocating a new
                // one. A buffer longer than that array throws.
                if (audioData.size() == HISTORY_SIZE) {
                    newData = audioData.removeFirst();
                    System.arraycopy(buffer, 0, newData, 0, buffer.length);
                } else {
                    newData = buffer.clone();
                }

                // add the new data
                audioData.addLast(newData);

                // lockCanvas returns null when the surface is not ready, and that frame is
                // skipped.
                try {
                    // get the canvas/bitmap for editing
                    if (getHolder() != null) {
                        if (getHolder().getSurface().isValid()) {
                            Canvas canvas = getHolder().lockCanvas();
                            if (canvas != null) {
                                drawWaveform(canvas);
                                getHolder().unlockCanvasAndPost(canvas);
                            }
                        }
                    }
                }
                // drawing failures are ignored
                catch (Exception ex) {
                }
            }
        }

        /**
         * Repaints the view's surface.
         *
         * @param canvas
         * the {@link Canvas} object on which to draw.
         */
        private void drawWaveform(Canvas canvas) {
            canvas.drawPaint(backPaint);

            float baseLine = (float) getHeight() / 2;
            final float max = MAX_AMPLITUDE_TO_DRAW;

            // Alpha rises by 36 per frame, from oldest to newest: with 6 frames that gives 36, 72,
            // up to 216.
            int colorBase = 36;

            for (short[] buffer : audioData) {
                // create the path
                frontPaint.setColor(Color.argb(colorBase, 72, 255, 0));
                float lastX = -1;
                float lastY = -1;
                int width = getWidth();
                // for the pixels across the x-axis
                for (int x = 0; x < width; x++) {
                    // Maps each pixel column onto the buffer. For example, x=50 with width 100 and
                    // 1024 samples gives index 512.
                    int index = (int) (((float) x / width) * buffer.length);
                    short sample = buffer[index];
                    if (silenceDetector != null) {
                        synchronized (this) {
                            if (silenceDetector!= null) {
                                // Each sample whose magnitude is under 100 reports silence, and
                                // any other sample reports sound. The detector is called once per
                                // pixel column.
                                if (sample < 100 && sample > -100) {
                                    if (silenceDetector != null) {
                                        silenceDetector.onSilenceDetected(true);
                                    }
                                }
                                else if (silenceDetector != null) {
                                    silenceDetector.onSilenceDetected(false);
                                }
                            }
                        }
                    }
                    // Maps the sample onto the height with the baseline at the middle. For
                    // example, 4096 on a height of 400 gives 200 + 0.5 × 200 = 300.
                    float y = baseLine + ((float) sample / max) * baseLine;
                    if (lastX != -1) {
                        canvas.drawLine(lastX, lastY, x, y, frontPaint);
                        if (x%10 == 0 && silenceDetector != null) {
                        }
                    }

                    lastX = x;
                    lastY = y;
                }
                colorBase += 36;
            }
        }
    }
}

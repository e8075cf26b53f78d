/*
 * Keeps a list of amplitudes and draws them as vertical lines centered on the view's middle,
 * newest at the right edge and each older one two line widths further left. addAmplitude trims the
 * list to what the current width holds, clear empties it, and both redraw.
 */
package com.norrolio.testamcatlib.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling bar visualizer for the video interview recording: each added amplitude becomes a
 * vertical line, the newest at the right edge; lines that no longer fit drop off the left.
 */
public class VisualizerViewVideoInterview extends View {

    /**
     * Largest value MediaRecorder.getMaxAmplitude returns.
     */
    private static final int MAX_AMPLITUDE = 32767;
    private static final int DEFAULT_HEIGHT_DP = 48;

    private final List<Integer> amplitudes = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stroke width in pixels; the gap between lines is the same, so each line takes twice this
     * width.
     */
    private int lineWidth = 4;

    public VisualizerViewVideoInterview(Context context) {
        this(context, null);
    }

    public VisualizerViewVideoInterview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerViewVideoInterview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setColor(CommonUtils.getColor(getResources(), R.color.autoview_theme_green_color));
        linePaint.setStrokeWidth(lineWidth);
        setMinimumHeight((int) (DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density));
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        linePaint.setStrokeWidth(lineWidth);
        invalidate();
    }

    public void addAmplitude(int amplitude) {
        amplitudes.add(amplitude);
        // Only as many lines as fit the width are kept (one line plus one gap each).
        int maxLines = getWidth() / (lineWidth * 2);
        while (maxLines > 0 && amplitudes.size() > maxLines) {
            amplitudes.remove(0);
        }
        invalidate();
    }

    public void clear() {
        amplitudes.clear();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under wrap_content the height resolves to the 48 dp minimum set in the constructor.
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        // Starting half a stroke in from the edge keeps the newest line wholly visible.
        float x = getWidth() - lineWidth / 2f;
        for (int i = amplitudes.size() - 1; i >= 0 && x >= 0; i--) {
            float scaled = Math.min(1f, (float) amplitudes.get(i) / MAX_AMPLITUDE);
            float halfLine = Math.max(1f, scaled * middle);
            canvas.drawLine(x, middle - halfLine, x, middle + halfLine, linePaint);
            x -= lineWidth * 2;
        }
    }
}

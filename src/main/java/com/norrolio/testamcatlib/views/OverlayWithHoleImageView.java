/*
 * An image view that paints a semi-transparent black layer over its content, then erases
 * rectangular or circular holes at regions registered through addOverlay. init enables drawing,
 * uses a hardware layer and prepares a paint in CLEAR mode, so shapes drawn with that paint wipe
 * the dim layer. Holes build up in a list and all of them are redrawn on every onDraw.
 */
package com.norrolio.testamcatlib.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class OverlayWithHoleImageView extends ImageView {
    /**
     * An ARGB color string, where the leading byte sets the alpha of the dim layer.
     */
    private int mTutorialColor = Color.parseColor("#A0000000");
    private Paint mBackgroundPaint;
    private ArrayList<OverlayContainer> containers;
    public static final int SHAPE_RECTANGLE = 0;
    public static final int SHAPE_CIRCULAR = 1;

    public OverlayWithHoleImageView(Context context) {
        super(context);
        init();
    }

    public OverlayWithHoleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverlayWithHoleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OverlayWithHoleImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        containers = new ArrayList<>();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            setWillNotDraw(false);
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            //HARDWARE(2) -> renders the view using an
            // off-screen buffer that is cleverly accelerated by the GPU
            mBackgroundPaint = new Paint();
            mBackgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
    }

    /**
     * The rectangle is stored by reference, and no redraw is requested here, so the hole appears
     * on the next draw.
     */
    public void addOverlay(Rect rect, int shape) {
        containers.add(new OverlayContainer(rect, shape));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dim everything, then clear the holes
        canvas.drawColor(mTutorialColor);
        for (OverlayContainer container : containers) {
            // Shape values other than the two constants draw no hole.
            if (container.shape == SHAPE_RECTANGLE) {
                canvas.drawRect(container.rect, mBackgroundPaint);
            } else if (container.shape == SHAPE_CIRCULAR) {
                canvas.drawCircle(container.x, container.y, container.radius, mBackgroundPaint);
            }
        }
    }

    static class OverlayContainer {
        float x, y, radius;
        Rect rect;
        int shape;

        /**
         * The center uses integer halves, and the radius is half the longer side, so the circle
         * spans the rectangle's larger dimension. For example, a rect from (10,20) to (110,80)
         * gives w=100, h=60, a center of (60,50) and a radius of 50.
         */
        OverlayContainer(Rect rect, int shape) {
            this.rect = rect;
            this.shape = shape;
            int w = rect.width();
            int h = rect.height();
            x = rect.left + (w / 2);
            y = rect.top + (h / 2);
            radius = w > h ? w / 2 : h / 2;
        }
    }
}

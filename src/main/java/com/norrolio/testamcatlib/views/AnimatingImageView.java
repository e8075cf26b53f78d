/*
 * Draws its image rotated by a stored whole-degree angle about a pivot that the overridden pivot
 * accessors keep in this class's own fields instead of passing to the base view. The rotation
 * point is mirrored across the width, and nothing at all is drawn until both pivot coordinates are
 * positive. The setters only store values, so a redraw has to be requested separately before a new
 * angle or pivot shows.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.OrientationEventListener;

import androidx.appcompat.widget.AppCompatImageView;

public class AnimatingImageView extends AppCompatImageView {
    private float pivotX, pivotY;
    private OrientationEventListener orientationListener;
    private Bitmap mBitmap;
    private int currentRotationDegree;

    public AnimatingImageView(Context context) {
        super(context);
    }

    public AnimatingImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AnimatingImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pivotX > 0 && pivotY > 0) {
            // The pivot is measured from the right edge: with a width of 200 and pivotX 50 the
            // canvas turns about x = 150.
            float x = getWidth() - pivotX;
            canvas.rotate(currentRotationDegree, x, pivotY);
            super.onDraw(canvas);
        }
    }

    public int getCurrentRotationDegree() {
        return currentRotationDegree;
    }

    public void setCurrentRotationDegree(int currentRotationDegree) {
        this.currentRotationDegree = currentRotationDegree;
    }

    @Override
    public float getPivotY() {
        return pivotY;
    }

    @Override
    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    @Override
    public float getPivotX() {
        return pivotX;
    }

    @Override
    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }
}

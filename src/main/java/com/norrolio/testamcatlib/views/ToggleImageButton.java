/*
 * Makes an ImageButton act as a two-state checkable toggle. Its on and off drawables come from XML
 * attributes or the setters, and each click flips mChecked and then shows the drawable for the new
 * state. setChecked and toggle change only the flag, so the image follows the state only through
 * performClick.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

public class ToggleImageButton extends ImageButton implements Checkable {
    private boolean mChecked;
    private Drawable onImageDrawable;
    private Drawable offImageDrawable;

    public ToggleImageButton(Context context) {
        this(context, null);
    }

    public ToggleImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public ToggleImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleImageButton, defStyleAttr, 0);
        Drawable backgroundOFImage = a.getDrawable(R.styleable.ToggleImageButton_offImage);
        Drawable backgroundOnImage = a.getDrawable(R.styleable.ToggleImageButton_onImage);
        // Starts unchecked, showing the off image when one is given. Otherwise the image from the
        // ImageButton's own attributes stays.
        if (backgroundOFImage != null) {
            setImageDrawable(backgroundOFImage);
        }
        setOffImageDrawable(backgroundOFImage);
        setOnImageDrawable(backgroundOnImage);
        a.recycle();


    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean stateChecked) {
        mChecked = stateChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public boolean performClick() {
        // The state flips and the image swaps before super.performClick, so a click listener
        // already sees the new state.
        toggle();
        toggleImageDrawable();
        return super.performClick();
    }

    public void setOnImageDrawable(Drawable onImage) {
        onImageDrawable = onImage;
    }

    public void setOffImageDrawable(Drawable offImage) {
        offImageDrawable = offImage;
    }

    private void toggleImageDrawable() {
        try {
            // A missing drawable raises AssertionFailedError, which is caught and logged. The
            // checked state has still flipped, but the image stays as it was.
            Assert.assertNotNull("drawable to replace image when states is ON is null, " +
                    "Please declare or add a drawable for onImage using \"app:onImage = \"@drawable/xyz/\"", onImageDrawable);
            Assert.assertNotNull("drawable to replace image when states is OFF is null, " +
                    "Please declare or add a drawable for offImage using \"app:offImage = \"@drawable/xyz/\"", offImageDrawable);
            if (isChecked()) {
                setImageDrawable(onImageDrawable);
            } else {
                setImageDrawable(offImageDrawable);
            }
        }catch (AssertionFailedError e){
            AMLog.e(e);
        }
    }

}

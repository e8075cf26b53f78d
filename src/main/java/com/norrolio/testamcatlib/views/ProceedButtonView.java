/*
 * Wraps an inflated proceed text view in a frame layout and forwards text and enabled state to it.
 * The label comes from the customText styleable attribute or from a localized default, and the
 * view starts disabled. setEnabled ties the frame's clickability to the enabled state, while
 * setOnClickListener clears it, so clicks register only after a later setEnabled(true).
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class ProceedButtonView extends FrameLayout {
    public CustomTextView btnProceed;

    public ProceedButtonView(Context context) {
        this(context, null);
    }

    public ProceedButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProceedButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, 0);
    }

    public ProceedButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes,CustomTextView btnProceed) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs, defStyleAttr, 0);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // Inflating with this view as the root attaches the layout, so findViewById on this view
        // finds the child.
        inflate(getContext(), R.layout.view_proceed_button, this);

        btnProceed = findViewById(R.id.proceedButtonView);

        if (btnProceed != null)
            btnProceed.setText(CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));

        // A missing or empty customText falls back to the localized default. The TypedArray must
        // be recycled once it has been read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProceedButtonView, defStyleAttr, 0);
        String customText = typedArray.getString(R.styleable.ProceedButtonView_customText);
        if (customText != null && customText.length() > 0) {
            setText(customText);
        } else {
            setText(CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));
        }
        typedArray.recycle();
        // Callers must enable the button explicitly before it responds.
        setEnabled(false);
    }

    public void setText(CharSequence text) {
        btnProceed.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The enabled state lives on the inner view, and isEnabled reads it back from there.
        btnProceed.setEnabled(enabled);
        setClickable(enabled);
    }

    @Override
    public boolean isEnabled() {
        return btnProceed.isEnabled();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // View.setOnClickListener marks the view clickable, so clickability is reset afterwards.
        // Only setEnabled(true) makes the view clickable again.
        super.setOnClickListener(l);
        setClickable(false);
    }

    public String getText() {
        return btnProceed.getText().toString();
    }
}

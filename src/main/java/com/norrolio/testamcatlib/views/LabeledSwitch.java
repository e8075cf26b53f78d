/*
 * SwitchCompat with text drawing turned on in both constructors, so the on and off labels set
 * through setLabelOn and setLabelOff are drawn on the thumb; isOn reports the checked state.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Switch that shows its on and off labels on the thumb, e.g. "Yes" / "No".
 */
public class LabeledSwitch extends SwitchCompat {

    public LabeledSwitch(Context context) {
        this(context, null);
    }

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowText(true);
    }

    public boolean isOn() {
        return isChecked();
    }

    public void setLabelOn(String labelOn) {
        setTextOn(labelOn);
    }

    public void setLabelOff(String labelOff) {
        setTextOff(labelOff);
    }
}

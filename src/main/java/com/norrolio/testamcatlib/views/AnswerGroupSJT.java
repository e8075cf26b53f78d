/*
 * A LinearLayout that adds no behaviour of its own: each override only calls through to the
 * superclass. It declares a callback that reports a selected answer as a string index together
 * with a layout type.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AnswerGroupSJT extends LinearLayout {

    public interface BestWorstAnswerListener {
        void onAnswerSelected(String answerIndex, int layoutType);
    }

    public AnswerGroupSJT(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Orientation is given in code here, since this constructor has no attributes to read it from.
     */
    public AnswerGroupSJT(Context context, int orientation) {
        super(context);
        setOrientation(orientation);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void remove(Integer childIndex) {
    }
}

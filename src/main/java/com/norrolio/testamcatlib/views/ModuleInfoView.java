/*
 * Inflates the module info layout into itself and keeps its heading and subtitle text views, which
 * the setters fill and whose subtitle can be hidden.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.norrolio.testamcatlib.R;

/**
 * Header block of a module screen: a heading and, below it, a subtitle that can be hidden.
 */
public class ModuleInfoView extends FrameLayout {

    private CustomTextView txtHeading;
    private CustomTextView txtSubtitle;

    public ModuleInfoView(Context context) {
        this(context, null);
    }

    public ModuleInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModuleInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors end here, so the text views are found before any setter can run.
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_module_info, this);
        txtHeading = findViewById(R.id.text_module_info_heading);
        txtSubtitle = findViewById(R.id.text_module_info_subtitle);
    }

    public void setHeadingTitleText(String headingTitle) {
        txtHeading.setText(headingTitle);
    }

    public void setSubtitleText(String subtitle) {
        txtSubtitle.setText(subtitle);
    }

    public void handleSubHeadingVisibility(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden subtitle takes no space and the heading stands
        // alone.
        txtSubtitle.setVisibility(isVisible ? VISIBLE : GONE);
    }
}

/*
 * Builds a toolbar from an inflated layout with a back button, a title, and horizontal and
 * vertical separator lines, styled from ToolbarLevel2 XML attributes. The back button, its text
 * label and the vertical separator start hidden and appear only after showBackButton. A click on
 * the button hides them again and reports to the BackPressCallback set through
 * setOnBackPressListener.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.BackPressCallback;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;

/**
 * <p>
 * Toolbar with a back button and a title.
 * </p>
 */
public class ToolbarLevel2 extends FrameLayout {

    private View viewSeparatorVertical;
    private CustomTextView textTitle;
    private ImageButton imgBackButton;
    private BackPressCallback backPressCallback;

    public ToolbarLevel2(Context context) {
        this(context, null);
    }

    public ToolbarLevel2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolbarLevel2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public ToolbarLevel2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    public ImageButton getImgBackButton() {
        return imgBackButton;
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        // Inflates into this view so the findViewById lookups below resolve.
        inflate(context, R.layout.toolbar_level_2_chat_simulation, this);

        // find view from layout view
        imgBackButton = findViewById(R.id.imgbtn_toolbar_level2_back_button);
        View viewSeparatorHorizontal = findViewById(R.id.toolbar_level2_view_separator_horizontal);
        viewSeparatorVertical = findViewById(R.id.toolbar_level2_view_separator_vertical);
        textTitle = findViewById(R.id.text_toolbar_level2_title);
        // Placeholder text that setTitle replaces below; getString returns null when the title
        // attribute is absent.
        textTitle.setText(CommonUtils.findString("sample_lost_or_stolen_credit_card",R.string.sample_lost_or_stolen_credit_card));


        // retrieving custom properties from xml.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToolbarLevel2, defStyleAttr, 0);
        String title = a.getString(R.styleable.ToolbarLevel2_title);
        int textColor = a.getColor(R.styleable.ToolbarLevel2_customTextColor, CommonUtils.getColor(getResources(), R.color.text_color_chat_toolbar_level2));
        // getDimension gives pixels, which is why the size is applied with COMPLEX_UNIT_PX further
        // down.
        float fontSize = a.getDimension(R.styleable.ToolbarLevel2_customTextSize, getResources().getDimension(R.dimen.text_size_18));
        int lineColor = a.getColor(R.styleable.ToolbarLevel2_footerLineColor, CommonUtils.getColor(getResources(), R.color.view_bg_chat_toolbar_level2));
        Drawable backIcon = a.getDrawable(R.styleable.ToolbarLevel2_backIcon);


        // setting custom properties to Toolbar
        setTitle(title);
        // A missing backIcon attribute gives null, leaving the button without an image.
        imgBackButton.setImageDrawable(backIcon);
        textTitle.setTextColor(textColor);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        viewSeparatorVertical.setBackgroundColor(lineColor);
        viewSeparatorHorizontal.setBackgroundColor(lineColor);
        // Stays hidden until showBackButton is called.
        handleBackButtonVisibility(false);
        // The TypedArray must not be used after recycle.
        a.recycle();

        imgBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide back button on toolbar level 2
                handleBackButtonVisibility(false);
                // The callback runs only when TestUtil.checkForNullObject returns true for it, and
                // it receives an Intent whose action is Back_button_clicked.
                if (TestUtil.checkForNullObject("Please set BackPressCallback : to get the callback when back button on ToolbarLevel2", backPressCallback)) {
                    backPressCallback.onBackClick(new Intent("Back_button_clicked"));
                }
            }
        });
    }

    private void handleBackButtonVisibility(boolean isVisible) {
        // make visibility of back button gone or visible
        imgBackButton.setVisibility(isVisible ? VISIBLE : GONE);
        // The back label is looked up on each call rather than held in a field.
        findViewById(R.id.text_toolbar_level2_back).setVisibility(isVisible ? VISIBLE : GONE);

        // the vertical separator is shown and hidden together with the back button
        viewSeparatorVertical.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        this.textTitle.setText(title);
    }

    public void showBackButton() {
        handleBackButtonVisibility(true);
    }

    /**
     * sets the callback invoked when the back button is clicked
     */
    public void setOnBackPressListener(BackPressCallback backPressCallback) {
        // Replaces any earlier callback; the click handler checks it at click time, so it may be
        // set after inflation.
        this.backPressCallback = backPressCallback;
    }
}

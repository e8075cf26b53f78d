/*
 * Inflates one option row into this frame layout and keeps its number and text views. The number
 * starts with a localized string from CommonUtils.findString, with a resource fallback, and
 * callers then overwrite the number and text through the two setters.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class OptionViewPersonality extends FrameLayout {

    CustomTextView optionNumberView;

    CustomTextView optionTextView;

    public OptionViewPersonality(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public OptionViewPersonality(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public OptionViewPersonality(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * The attrs and defStyleAttr arguments are not read here. Because the layout is inflated with
     * this view as its root, the children are attached to it and findViewById on the returned view
     * finds them.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        View view = inflate(context, R.layout.option_view_layout, this);
        optionNumberView = view.findViewById(R.id.txt_view_option_number_personality);
        optionNumberView.setText(CommonUtils.findString("step_1", R.string.step_1));
        optionTextView = view.findViewById(R.id.txt_view_option_personality);
    }


    public void setOptionNumberView(String number) {
        optionNumberView.setText(number);
    }

    public void setOptionText(String text){
        optionTextView.setText(text);
    }
}

/*
 * Draws a two-step progress indicator, compulsory modules then optional modules, and tracks how
 * far it has reached in checkedStatus. Each step's number and label are enabled or disabled
 * together, and step 1 also recolours the separator line between the steps. Both steps start
 * unchecked, so a new view reports status 0.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class StepCheckView extends FrameLayout{

    CustomTextView numericText1;
    CustomTextView numericText2;
    CustomTextView labelText1;
    CustomTextView labelText2;
    View separatorLineView;

    /**
     * 0 means no step is checked, 1 means step 1 only, and 2 means step 2 is checked.
     */
    int checkedStatus;

    /**
     * The one- and two-argument constructors chain to the three-argument one, so initView runs
     * exactly once.
     */
    public StepCheckView(Context context) {
        this(context, null);
    }

    public StepCheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }


    public StepCheckView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle){
        inflate(getContext(), R.layout.layout_proceed_step_wise, this);

        numericText1 = (CustomTextView) findViewById(R.id.text_numeric_1_proceed_wise);
        numericText1.setText(CommonUtils.findString("step_1", R.string.step_1));

        numericText2 = (CustomTextView) findViewById(R.id.text_numeric_2_proceed_wise);
        numericText2.setText(CommonUtils.findString("step_2", R.string.step_2));

        labelText1 = (CustomTextView) findViewById(R.id.text_label_1_proceed_wise);
        labelText1.setText(CommonUtils.findString("label_compulsory_modules", R.string.label_compulsory_modules));

        labelText2 = (CustomTextView) findViewById(R.id.text_label_2_proceed_wise);
        labelText2.setText(CommonUtils.findString("label_optional_modules", R.string.label_optional_modules));

        separatorLineView = (View)findViewById(R.id.view_separator_proceed_wise);

        setStep1Check(false);
        setStep2Check(false);
    }

    public void setStep1Check(boolean isChecked){
        numericText1.setEnabled(isChecked);
        labelText1.setEnabled(isChecked);
        setSeparatorLineViewColor(isChecked);
        // This overwrites any earlier 2, so unchecking step 1 after step 2 gives 0 even though
        // step 2's views stay enabled.
        checkedStatus = isChecked ? 1 : 0;
    }

    public void setSeparatorLineViewColor(boolean isSelected){
        if(isSelected){
            separatorLineView.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.line_color_selected_proceed_step_wise));
        }else {
            separatorLineView.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.line_color_unselected_proceed_step_wise));
        }

    }

    public void setStep2Check(boolean isChecked){
        numericText2.setEnabled(isChecked);
        labelText2.setEnabled(isChecked);
        if(isChecked){
            checkedStatus = 2;
        } else {
            // Unchecking step 2 falls back to 1 unless the status was already 0: status 2 goes to
            // 1 and status 0 stays 0, so this branch never yields 2.
            checkedStatus = checkedStatus < 1 ? 0 : 1 ;
        }
    }

    public int getCheckedStatus(){
        return checkedStatus;
    }

}

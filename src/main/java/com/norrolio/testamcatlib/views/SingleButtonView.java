/*
 * Shows one selectable answer tile made of an icon and a text label, and toggles it on each tap. A
 * tap flips isChecked: checking reports the label text to the AnswerSelectListener and paints the
 * "on" colours, and unchecking reports that nothing is selected and paints the "off" colours.
 * setEnabled repaints from the same flag, so the tile turns grey while disabled and gets its
 * checked or unchecked look back when enabled again. setAnswerListener has to be called before the
 * first tap, because both toggle paths call the listener without a null check.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class SingleButtonView extends LinearLayout implements View.OnClickListener {

    private CustomTextView txtCardView;
    private ImageButton viewIcon;
    private AnswerView.AnswerSelectListener answerSelectListener;
    private boolean isChecked;

    private Context context;

    public SingleButtonView(Context context) {
        super(context);
        intiViews(context, null, 0);
        this.context = context;
    }

    public SingleButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        intiViews(context, attrs, 0);
        this.context = context;
    }

    public SingleButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        intiViews(context, attrs, defStyleAttr);
        this.context = context;
    }

    protected void intiViews(Context context, AttributeSet attrs, int defStyle) {
        // inflate with this as root attaches the layout to this view and returns this view, so the
        // click listener set below covers the whole tile and findViewById on this finds the label.
        View viewMain = inflate(context, R.layout.view_show_all_good, this);
        viewIcon = (ImageButton)viewMain.findViewById(R.id.icon_biometric);
        txtCardView = (CustomTextView) findViewById(R.id.txt_view_biometric_);
        txtCardView.setText(CommonUtils.findString("no_error", R.string.no_error));
        viewMain.setOnClickListener(this);
    }

    protected void handleUnCheck() {
        answerSelectListener.onNoneSelected();
        handleCheckFalse();
    }

    public void handleCheck() {
        // The second argument is always an empty string, so only the label text identifies the
        // answer.
        answerSelectListener.onAnswerSelected(txtCardView.getText().toString(), "");
        handleCheckTrue();
    }

    /**
     * Changes only the flag and colours without notifying the listener, so callers can restore a
     * selection silently; it paints these colours even when the view is disabled.
     */
    public void handleCheckTrue() {
        isChecked = true;
        txtCardView.setTextColor(CommonUtils.getColor(getResources(), R.color.text_color_answer_text_on));
        txtCardView.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.bg_color_answer_text_on));
    }

    public void handleCheckFalse() {
        isChecked = false;
        txtCardView.setTextColor(CommonUtils.getColor(getResources(), R.color.text_color_answer_text_off));
        txtCardView.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.bg_color_answer_text_off));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled takes precedence: the checked state stays in isChecked but is hidden under grey
        // until the view is enabled again.
        if(enabled){
            if(isChecked){
                txtCardView.setTextColor(CommonUtils.getColor(getResources(), R.color.text_color_answer_text_on));
                txtCardView.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.bg_color_answer_text_on));
            }else {
                txtCardView.setTextColor(CommonUtils.getColor(getResources(), R.color.text_color_answer_text_off));
                txtCardView.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.bg_color_answer_text_off));
            }
        }else {
            txtCardView.setTextColor(CommonUtils.getColor(getResources(), R.color.new_theme_light_gray_color));
            txtCardView.setBackgroundColor(CommonUtils.getColor(getResources(),R.color.theme_red_light_grey));
        }
    }

    @Override
    public void onClick(View v) {
        if (!isChecked) {
            handleCheck();
        } else {
            handleUnCheck();
        }
    }

    public void setAnswerListener(AnswerView.AnswerSelectListener answerSelectListener) {
        this.answerSelectListener = answerSelectListener;
    }

    public void setViewText(String text){
        txtCardView.setText(text);
    }

    public void setViewIcon(int resId){
         viewIcon.setImageResource(resId);
    }

}

/*
 * Shows one answer option whose selection needs a second, confirming tap on an embedded
 * AnswerTickView. Tapping the option goes through AnswerView.performClick, which toggles the check
 * and lets handleCheck or handleUnCheck recolour the texts, show or hide the tick, and notify an
 * optional AnswerCheckedCallback. Tapping the tick in READY moves it to NEXT. The NEXT listener
 * reads the stored checked result and tells the AnswerSelectListener either the server value and
 * answer text or that nothing is selected.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.AnswerCheckedCallback;
import com.norrolio.testamcatlib.utils.CommonUtils;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

public class AnswerTextProceedView extends AnswerView {
    private AnswerSelectListener mAnswerSelectListener;
    private CustomTextView txtAnswerNumber;
    private CustomTextView txtAnswer;
    private AnswerTickView imageViewTick;
    /**
     * Reported to the listener instead of the displayed number.
     */
    private String answerIndexServerValue;
    private AnswerCheckedCallback answerCheckedCallback;

    public AnswerTextProceedView(Context context) {
        this(context, null);
    }

    public AnswerTextProceedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerTextProceedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    /**
     * Runs from AnswerView's constructor before this class's own initialisers, so these fields
     * must stay without initialisers, or the values set here would be overwritten once super
     * returns.
     */
    @Override
    protected void intiViews(final Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.view_answer_text_proceed, this);

        txtAnswerNumber = findViewById(R.id.txt_view_answer_number_answer_proceed);
        txtAnswer = findViewById(R.id.txt_view_answer_answer_proceed);
        imageViewTick = findViewById(R.id.imgView_answer_tick_answer_proceed);


        // Runs when the tick reaches NEXT; the result used is the one the parent returned on the
        // last performClick.
        imageViewTick.buildNextButton(new AnswerSubmitButtonView.NextClickListener() {
            @Override
            public void onNextClickListener() {


                int checkedResult = getCheckedResult();
                AMLog.d("Result returned : " + checkedResult);

                {

                    try { //Check for the answer callback implementation

                        Assert.assertNotNull(
                                "Use setAnswerSelectListeners(), to set callback when an Answer is selected.", mAnswerSelectListener);


                        if (checkedResult != -1) {
                            //option select textView is Checked
                            String selectedAnswerOption = txtAnswerNumber.getText().toString().trim();
                            String selectedAnswer = txtAnswer.getText().toString().trim();
                            AMLog.d("selected answer option is :" + selectedAnswerOption + "selected answer is : " + selectedAnswer + " serverIndex is : " + answerIndexServerValue);
                            mAnswerSelectListener.onAnswerSelected(answerIndexServerValue, selectedAnswer);



                        } else {

                            mAnswerSelectListener.onNoneSelected();
                        }
                    } catch (AssertionFailedError e) {
                        AMLog.e(e);
                    }
                }
            }
        });


        // Starts with the unchecked colours; the tick starts hidden, in its own DISABLED state.
        handleCheckFalse();

        // Registering a listener makes the view clickable; performClick here is AnswerView's
        // override, which does not call this listener back.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });

    }

    @Override
    public void handleUnCheck() {
        // Hides the tick, so a confirm can only follow a new check.
        handleCheckFalse();
        if (answerCheckedCallback!= null){
            answerCheckedCallback.answerUnchecked();
        }
        imageViewTick.setButtonState(AnswerSubmitButtonView.DISABLED);
    }

    @Override
    public void handleCheck() {
        // Shows the tick in READY; nothing is reported to the AnswerSelectListener until the tick
        // is tapped.
        imageViewTick.setButtonState(AnswerSubmitButtonView.READY);

        if (answerCheckedCallback!= null){
            answerCheckedCallback.answerChecked();
        }
        handleCheckTrue();
    }

    private void handleCheckTrue() {
        txtAnswerNumber.setTextColor(CommonUtils.getColor(getResources(), R.color
                .text_color_answer_index_on));
        txtAnswerNumber.setBackgroundColor(CommonUtils.getColor(getResources(), R.color
                .bg_color_answer_index_on));

        txtAnswer.setTextColor(CommonUtils.getColor(getResources(), R.color
                .text_color_answer_text_on));
        txtAnswer.setBackgroundColor(CommonUtils.getColor(getResources(), R.color
                .bg_color_answer_text_on));
    }

    private void handleCheckFalse() {
        txtAnswerNumber.setTextColor(CommonUtils.getColor(getResources(), R.color
                .text_color_answer_index_off));
        txtAnswerNumber.setBackgroundColor(CommonUtils.getColor(getResources(), R.color
                .bg_color_answer_index_off));

        txtAnswer.setTextColor(CommonUtils.getColor(getResources(), R.color
                .text_color_answer_text_off));

        txtAnswer.setBackgroundColor(CommonUtils.getColor(getResources(), R.color
                .bg_color_answer_text_off));
    }

    public void setAnswerSelectListeners(AnswerSelectListener AnswerSelectListener) {
        this.mAnswerSelectListener = AnswerSelectListener;
    }

    public void setTxtAnswer(String txtAnswer) {
        // The answer text is parsed as HTML, so any markup in it is rendered rather than shown.
        this.txtAnswer.setText(Html.fromHtml(txtAnswer));
    }

    public void setTxtAnswerNumber(String txtAnswerNumber, String answerIndexServerValue) {
        this.answerIndexServerValue = answerIndexServerValue;
        this.txtAnswerNumber.setText(txtAnswerNumber);
    }

    public void setAnswerCheckedCallback(AnswerCheckedCallback answerCheckedCallback) {
        this.answerCheckedCallback= answerCheckedCallback;
    }
    /**
     * Exposes the tick so callers can set its state or label directly.
     */
    public AnswerTickView getImageViewTick() {
        return imageViewTick;
    }
}

/*
 * Shows one answer option that reports its selection immediately, with no confirming step. A tap
 * goes through AnswerView.performClick, which toggles the check, stores the parent's result, and
 * calls handleCheck or handleUnCheck. Both recolour the number, text and container, show or hide a
 * tick image, and then pass the result to the AnswerSelectListener. What gets reported is the
 * displayed number, not a separate server value.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

public class AnswerTextView extends AnswerView {
    private AnswerSelectListener mAnswerSelectListener;
    private CustomTextView txtAnswerNumber;
    private CustomTextView txtAnswer;
    private ImageView imageViewTick;

    /**
     * This container is coloured together with the answer text, so the whole row changes.
     */
    private LinearLayout llAnswerView;

    public AnswerTextView(Context context) {
        this(context, null);
    }

    public AnswerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    /**
     * Runs from AnswerView's constructor before field initialisers would run, so these fields must
     * stay without initialisers.
     */
    @Override
    protected void intiViews(final Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.view_answer_text, this);

        txtAnswerNumber = findViewById(R.id.txt_view_answer_number);
        txtAnswer = findViewById(R.id.txt_view_answer);
        imageViewTick = findViewById(R.id.imgView_answer_tick);
        llAnswerView= findViewById(R.id.llAnswerView);


        handleCheckFalse();

        // The empty listener only makes the view clickable; the check logic lives in
        // AnswerView.performClick.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    public void setAnswerSelectListeners(AnswerSelectListener AnswerSelectListener) {
        this.mAnswerSelectListener = AnswerSelectListener;
    }


    public void setTxtAnswer(String txtAnswer) {
        this.txtAnswer.setText(Html.fromHtml(txtAnswer));
    }

    /**
     * Takes one argument, so it is an overload, not an override of
     * AnswerView.setTxtAnswerNumber(String, String); calls through that two-argument form reach
     * the base version.
     */
    public void setTxtAnswerNumber(String txtAnswerNumber) {

        this.txtAnswerNumber.setText(txtAnswerNumber);
    }


    /**
     * Reports on every check, using the result stored by the last performClick; a call through
     * setChecked does not refresh that result.
     */
    @Override
    public void handleCheck() {
        AMLog.d("answerTextView is checked : " + isChecked());
        handleCheckTrue();
        handleCallbackForView();
    }

    private void handleCallbackForView() {
        int checkedResult = getCheckedResult();
        AMLog.d("Result returned : " + checkedResult);

        {

            try { //Check for the answer callback implementation

                Assert.assertNotNull(
                        "Use setAnswerSelectListeners(), to set callback when an Answer is selected.", mAnswerSelectListener);

                // A result of -1 from the parent reports onNoneSelected; any other result reports
                // the trimmed number and answer text, for example "A" and the option's text.
                if (checkedResult != -1) {
                    //option select textView is Checked
                    String selectedAnswerOption = txtAnswerNumber.getText().toString().trim();

                    AMLog.d("selected answer option is :" + selectedAnswerOption + "selected answer is : " + txtAnswer.getText().toString().trim());
                    mAnswerSelectListener.onAnswerSelected(selectedAnswerOption, txtAnswer.getText().toString().trim());
                } else {

                    mAnswerSelectListener.onNoneSelected();
                }
            } catch (AssertionFailedError e) {
                AMLog.e(e);
            }
        }
    }

    private void handleImageTickVisibility(boolean show) {
        // INVISIBLE keeps the tick's space, so the row does not shift when it toggles.
        imageViewTick.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void handleCheckTrue() {
        txtAnswerNumber.setTextColor(CommonUtils.getColor(getResources(), R.color
                .text_color_answer_index_on));
        txtAnswerNumber.setBackgroundColor(CommonUtils.getColor(getResources(), R.color
                .bg_color_answer_index_on));


        llAnswerView.setBackgroundColor(CommonUtils.getColor(getResources(), R.color
                .bg_color_answer_text_on));

        txtAnswer.setTextColor(CommonUtils.getColor(getResources(), R.color
                .text_color_answer_text_on));

        txtAnswer.setBackgroundColor(CommonUtils.getColor(getResources(), R.color
                .bg_color_answer_text_on));
        handleImageTickVisibility(true);
    }

    private void handleCheckFalse() {
        txtAnswerNumber.setTextColor(CommonUtils.getColor(getResources(), R.color
                .text_color_answer_index_off));
        txtAnswerNumber.setBackgroundColor(CommonUtils.getColor(getResources(), R.color
                .bg_color_answer_index_off));

        llAnswerView.setBackgroundColor(CommonUtils.getColor(getResources(), R.color
                .bg_color_answer_text_off));

        txtAnswer.setTextColor(CommonUtils.getColor(getResources(), R.color
                .text_color_answer_text_off));

        txtAnswer.setBackgroundColor(CommonUtils.getColor(getResources(), R.color
                .bg_color_answer_text_off));
        handleImageTickVisibility(false);
    }

    /**
     * Also reports, so an uncheck for which the parent returned -1 tells the listener that nothing
     * is selected.
     */
    @Override
    public void handleUnCheck() {
        AMLog.d("answerTextView is unchecked : " + isChecked());
        handleCheckFalse();
        handleCallbackForView();
    }


}

/*
 * A selectable answer row for a personality question, made of an index label, the answer text and
 * a tick image. Its colours switch between an "on" and an "off" palette. handleCheck reports the
 * displayed index to the listener, shows the tick and applies the "on" colours. handleUnCheck
 * restores the "off" colours, tells the listener that nothing is selected and hides the tick.
 * setAnswerListener must be called before either of these, since both call the listener without a
 * null check.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class AnswerViewPersonality extends AnswerView implements View.OnClickListener {
    private CustomTextView answerNumberView;
    private CustomTextView txtAnswer;
    private ImageView imageViewTick;
    /**
     * Stays null until setAnswerListener is called.
     */
    private AnswerSelectListener answerSelectListener;

    public AnswerViewPersonality(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnswerViewPersonality(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerViewPersonality(Context context) {
        super(context);
        setWeightSum(1f);
    }

    @Override
    protected void intiViews(Context context, AttributeSet attrs, int defStyleAttr) {
        // Passing this as the root attaches the layout to this view and returns it, so
        // searchView.findViewById and findViewById search the same tree.
        View searchView = inflate(context, R.layout.answer_view_personality, this);
        answerNumberView = searchView.findViewById(R.id.txt_view_answer_number_personality);
        txtAnswer = findViewById(R.id.txt_view_answer_personality);
        // Placeholder text, shown until setAnswerText replaces it.
        txtAnswer.setText(CommonUtils.findString("sampletext_short", R.string.sampletext_short));
        imageViewTick = findViewById(R.id.imgView_answer_tick_answer_pesonality);
        // Every row starts in the "off" colours, before any listener exists.
        handleCheckFalse();
        searchView.setOnClickListener(this);
    }

    @Override
    public void handleUnCheck() {
        handleCheckFalse();
        // Colours are reset first, then the listener is told, and only then is the tick hidden.
        answerSelectListener.onNoneSelected();
        imageViewTick.setVisibility(INVISIBLE);
    }

    @Override
    public void handleCheck() {
        // The second argument is always empty. Only the index text, for example "B", identifies
        // the answer.
        answerSelectListener.onAnswerSelected(answerNumberView.getText().toString(), "");
        imageViewTick.setVisibility(VISIBLE);
        handleCheckTrue();
    }

    private void handleCheckTrue() {
        answerNumberView.setTextColor(CommonUtils.getColor(getResources(), R.color.text_color_answer_index_on));
        answerNumberView.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.bg_color_answer_index_on));
        txtAnswer.setTextColor(CommonUtils.getColor(getResources(), R.color.text_color_answer_text_on));
        txtAnswer.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.bg_color_answer_text_on));
    }


    private void handleCheckFalse() {
        answerNumberView.setTextColor(CommonUtils.getColor(getResources(), R.color.text_color_answer_index_off));
        answerNumberView.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.bg_color_answer_index_off));
        txtAnswer.setTextColor(CommonUtils.getColor(getResources(), R.color.text_color_answer_text_off));
        txtAnswer.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.bg_color_answer_text_off));
    }

    @Override
    public void onClick(View view) {
        performClick();
    }

    public void setAnswerListener(AnswerSelectListener anwSelectListener) {
        answerSelectListener = anwSelectListener;
        // Setting a listener also forces the row back to the "off" colours. The tick is left as it
        // is.
        handleCheckFalse();
    }

    public void setAnswerNumber(String anNum) {
        answerNumberView.setText(anNum);
    }

    public void setAnswerText(String anwText) {
        txtAnswer.setText(anwText);
    }

    /**
     * Only the tick is shown. Colours stay unchanged and the listener is not notified.
     */
    public void setSelectedAnswer() {
        imageViewTick.setVisibility(VISIBLE);
    }
}

/*
 * A best/worst answer row for a situational judgement group. Each view holds one of BEST, WORST or
 * BASE and moves between them on click. The allowed move depends on how many views in the parent
 * AnswerGroupSJT, this one included, already hold BEST or WORST. Each handle method pairs a visual
 * update (background, thumb icon, label) with a status change. onClick casts the parent and every
 * sibling, so the parent must be an AnswerGroupSJT whose children are all AnswerViewSJT. After
 * every click, the trimmed answer number and the resulting status go to the listener, which must
 * be set before the first click.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.util.ArrayList;

public class AnswerViewSJT extends FrameLayout implements View.OnClickListener {
    /**
     * BEST, WORST and BASE are stored as a view's status. DISABLE is never stored;
     * checkCurrentStateOfChildViews returns it when the group already has both a best and a worst.
     */
    public static final int BEST = 1;
    public static final int WORST = 2;
    public static final int BASE = 3;
    public static final int DISABLE = 4;

    private Context context;
    private CustomTextView ansNumberView;
    private CustomTextView ansTextView;
    private LinearLayout answerRootView;
    private CustomTextView ansStatusView;
    private ImageView thumbImageView;

    private AnswerGroupSJT.BestWorstAnswerListener answerSelectListener;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Holds 0, the int default, until intiViews sets BASE.
     */
    int status;

    public AnswerViewSJT(Context context) {
        super(context);
        this.context = context;
        intiViews(context, null, 0);
    }

    public AnswerViewSJT(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        intiViews(context, attrs, 0);
    }

    public AnswerViewSJT(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        intiViews(context, attrs, defStyleAttr);
    }

    private void intiViews(Context context, AttributeSet attrs, int defStyleAttr) {
        View searchView = inflate(context, R.layout.view_ans_best_worst, this);
        answerRootView = searchView.findViewById(R.id.answer_main_view);
        ansNumberView = searchView.findViewById(R.id.txt_view_answer_number_best_worst);
        // Placeholder number, shown until setTxtAnswerNumber replaces it.
        ansNumberView.setText(CommonUtils.findString("step_1", R.string.step_1));
        ansTextView = searchView.findViewById(R.id.txt_view_answer_best_worst);
        thumbImageView = searchView.findViewById(R.id.imageView_answer_thumb);
        ansStatusView = searchView.findViewById(R.id.text_answer_thumb);
        // This label is cleared straight away by handleBase below.
        ansStatusView.setText(CommonUtils.findString("best", R.string.best));
        ansTextView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        // handleBase already sets the status to BASE; the setStatus call below repeats it.
        handleBase();
        searchView.setOnClickListener(this);
        setStatus(BASE);
    }


    /*Handle ui and child states*/
    public void handleBest() {
        handleBestView();
        handleChangeStatus(BEST);
    }

    public void handleWorst() {
        handleWorstView();
        handleChangeStatus(WORST);
    }

    public void handleBase() {
        handleBaseView();
        handleChangeStatus(BASE);
    }





    /*Handle selected views*/
    public void handleBestView() {
        answerRootView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color_answer_text_best));
        thumbImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.thumb_up));
        ansStatusView.setText(CommonUtils.findString("best", R.string.best));
        ansTextView.setTextColor(ContextCompat.getColor(context, R.color.text_color_answer_text_on));
        thumbImageView.setVisibility(VISIBLE);
    }

    public void handleWorstView() {
        answerRootView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color_answer_text_worst));
        thumbImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.thumb_down));
        ansStatusView.setText(CommonUtils.findString("worst", R.string.worst));
        ansTextView.setTextColor(ContextCompat.getColor(context, R.color.text_color_answer_text_on));
        thumbImageView.setVisibility(VISIBLE);
    }


    public void handleBaseView() {
        answerRootView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color_answer_text_normal));
        ansStatusView.setText("");
        thumbImageView.setVisibility(INVISIBLE);
        ansTextView.setTextColor(ContextCompat.getColor(context, R.color.text_color_answer_text_off));
    }




    /*Handle click to all the current selections*/
    @Override
    public void onClick(View view) {
        // The group counts include this view. Example: A is BEST and B, C are BASE. Clicking A
        // counts best=1, worst=0, gets WORST (not DISABLE), so A becomes WORST. Clicking B then
        // counts best=0, worst=1, gets BEST, so B becomes BEST. Now best=1 and worst=1, so
        // clicking C gives DISABLE and C stays BASE.
        switch (getStatus()) {
            case BEST:
                if (checkCurrentStateOfChildViews() == DISABLE) {
                    handleBase();
                } else {
                    handleWorst();
                }
                break;
            // Both branches lead to BASE, so a WORST row always returns to BASE on click.
            case WORST:
                if (checkCurrentStateOfChildViews() == DISABLE) {
                    handleBase();
                } else {
                    handleBase();
                }
                break;
            case BASE:
                if (checkCurrentStateOfChildViews() != DISABLE) {
                    if (checkCurrentStateOfChildViews() == BEST) {
                        handleBest();
                    } else {
                        handleWorst();
                    }
                }
                break;

        }
        // Runs even when the status did not change, so the listener also hears about a BASE row
        // that was left unchanged.
        handleClick();
    }


    /*FETCH VIEW STATES*/
    private ArrayList<Integer> storeOtherChildState() {
        // Collects the status of every child of the parent, including this view.
        ArrayList<Integer> viewState = new ArrayList<>();
        AnswerGroupSJT rootView = (AnswerGroupSJT) getParent();
        for (int d = 0; d < rootView.getChildCount(); d++) {
            AnswerViewSJT view = (AnswerViewSJT) rootView.getChildAt(d);
            viewState.add(view.getStatus());
        }

        return viewState;
    }

    /**
     * Mapping of the counts: both a best and a worst give DISABLE; no best gives BEST; a best with
     * no worst gives WORST.
     */
    private int checkCurrentStateOfChildViews() {

        int best = 0;
        int worst = 0;
        ArrayList<Integer> list = storeOtherChildState();
        for (int stateList : list) {
            switch (stateList) {
                case BEST:
                    best++;
                    break;
                case WORST:
                    worst++;
                    break;
            }
        }

        if (best >= 1 && worst >= 1) {
            return DISABLE;
        } else if (best < 1 && worst >= 1) {
            return BEST;
        } else if (best < 1 && worst < 1) {
            return BEST;
        } else if (best >= 1 && worst < 1) {
            return WORST;
        }
        return BEST;
    }


    /*Handle status*/
    private void handleClick() {
        // Only a status of 0 is skipped. That is the field default before intiViews, or a value
        // passed to the public setStatus.
        if (getStatus() > 0) {
            String selectedValue = ansNumberView.getText() .toString().trim();
            AMLog.d("SJT selected answer");
            answerSelectListener.onAnswerSelected(selectedValue, getStatus());
        }
    }

    private void handleChangeStatus(int status) {
        this.setStatus(status);
    }


    /*PROVIDE DATA*/

    public void setTxtAnswer(String txtAnswer) {
            // The answer text is parsed as HTML, so markup in it renders instead of showing as
            // tags.
            ansTextView.setText(Html.fromHtml(txtAnswer));
    }

    public void setAnswerSelectListeners(AnswerGroupSJT.BestWorstAnswerListener answerSelectListener) {
        this.answerSelectListener = answerSelectListener;
    }

    public void setTxtAnswerNumber(String txtAnswerNumber) {
        ansNumberView.setText(txtAnswerNumber);
    }

    /**
     * Returns the raw label text, while handleClick reports the trimmed text.
     */
    public String getTxtAnswerNumber() {
        return ansNumberView.getText().toString();
    }
}

package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.norrolio.commonslib.utils.AMLog;

/**
 * If want to work with multiple answer option, then use this view.
 * Now, this view work as Check box
 * <p>
 * To use this view custom this view and use it in layout.
 */
public abstract class AnswerView extends LinearLayout implements Checkable {

  /**
   * Base for answer rows that act like check boxes. Subclasses style themselves in handleCheck and
   * handleUnCheck.
   */
  private boolean mChecked;

  private OnCheckedChangeListener mParentNotifyChange;

  private int mCheckedResult;

  /**
   * @param context     {@link Context}
   */
  public AnswerView(Context context) {
    this(context, null);
  }

  /**
   * @param context     {@link Context}
   * @param attrs       {@link AttributeSet}
   */
  public AnswerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * @param context     {@link Context}
   * @param attrs       {@link AttributeSet}
   * @param defStyleAttr int
   */
  @SuppressWarnings("SameParameterValue")
  public AnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Called from the super constructor path, before the subclass field initializers run.
    // Subclasses must not depend on their own initialized fields inside intiViews.
    intiViews(context, attrs, defStyleAttr);
  }


  protected abstract void intiViews(Context context, AttributeSet attrs, int defStyleAttr);

  /**
   * Change the checked state of the view
   */
  @Override
  public void setChecked(boolean checked) {
    mChecked = checked;
    if (checked) {
      handleCheck();
    } else {
      handleUnCheck();
    }
  }

  /**
   * @return The current checked state of the view
   */
  public boolean isChecked() {
    return mChecked;
  }

  public abstract void handleCheck();

  public abstract void handleUnCheck();

  /**
   * Change the checked state of the view to the inverse of its current state
   */
  public void toggle() {
    // Flips only the flag, with no styling or callbacks; performClick supplies those afterwards.
    mChecked = !mChecked;
  }

  @Override
  public boolean performClick() {
    AMLog.d("here");
    toggle();
    // Throws NullPointerException if no OnCheckedChangeListener was set. The parent's return value
    // becomes the checked result, where -1 means none.
    setCheckedResult(mParentNotifyChange.onCheckedChanged(this, isChecked()));
    // Styling runs after the result is stored, so handlers see the new result.
    if (mChecked) {
      handleCheck();
    } else {
      handleUnCheck();
    }
    // Always reports the click as handled, even though no click listener is invoked.
    return true;
  }

  /**
   * when user click on this view its parent will be notify via interface {@link OnCheckedChangeListener}
   */
  public final void setOnCheckedChangeWidgetListener(OnCheckedChangeListener mParentNotifyChange) {
    this.mParentNotifyChange = mParentNotifyChange;
  }

  public void setCheckedResult(int resut) {
    mCheckedResult = resut;
  }

  public int getCheckedResult() {
    return mCheckedResult;
  }

  /**
   * Shows the answer number and keeps the value sent to the server for it. Does nothing here;
   * subclasses that show a number override it.
   */
  public void setTxtAnswerNumber(String txtAnswerNumber, String answerIndexServerValue) {
  }

  /**
   * Sets the callback for answer selection. Does nothing here; subclasses that report selections
   * override it.
   */
  public void setAnswerSelectListeners(AnswerSelectListener answerSelectListener) {
  }

  /**
   * call back interface when this view clicked.
   */
  public interface OnCheckedChangeListener {
    /**
     * @param view      an view which user has clicked
     * @param isChecked an state of Answer
     */
    public abstract int onCheckedChanged(AnswerView view, boolean isChecked);
  }

  public interface AnswerSelectListener {
    /**
     * @param selectAnswerOptions which user has selected
     */
    void onAnswerSelected(String selectAnswerOptions, String selectedAnswer);

    void onNoneSelected();
  }


}

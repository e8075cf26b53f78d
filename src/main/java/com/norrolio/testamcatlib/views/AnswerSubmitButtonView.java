/*
 * Keeps a button in one of five states and draws each one: DISABLED and READY show the confirm
 * label, CONFIRM shows the proceed label, REVIEW shows the review label, and NEXT disables the
 * button and calls a NextClickListener. Construction takes a font and eight colours from styled
 * attributes, loads the three labels into static fields, and starts in DISABLED. A host registers
 * the listener with buildNextButton and moves the button with setButtonState. Taps then advance it
 * through handleClick, and handleStateChange draws every change, whether it comes from a tap or a
 * caller.
 */
package com.norrolio.testamcatlib.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;

import junit.framework.AssertionFailedError;

import junit.framework.Assert;

public class AnswerSubmitButtonView extends Button {

  /**
   * These are the state values passed to setButtonState; NEXT has no text or colours of its own
   * and keeps whatever the previous state drew.
   */
  public static final int READY = 0;
  public static final int CONFIRM = 1;
  public static final int NEXT = 2;
  public static final int DISABLED = -1;
  public static final int REVIEW = 3;
  /**
   * The labels are static and so shared by every instance: each construction reloads them, and
   * setButtonState(int, String) replaces them for all these buttons at once.
   */
  private static String CONFIRM_ANSWER;
  private static String NEXT_QUESTION;
  private static String MARK_FOR_REVIEW;
  /**
   * Colours come from the styled attributes, and each falls back to black when the layout sets
   * none.
   */
  int confirmBgColor;
  int nextBackgroundColor;
  int disabledBackgroundColor;
  int confirmTextColor;
  int nextTextColor;
  int disabledTextColor;
  int markForReviewBgColor;
  int markForReviewTextColor;
  /**
   * Written only by the two setButtonState overloads, each of which redraws right after.
   */
  private int buttonState;
  /**
   * Called on entering NEXT; null until buildNextButton runs.
   */
  private NextClickListener nextClickListener;

  public AnswerSubmitButtonView(Context context) {
    this(context, null);
  }

  public AnswerSubmitButtonView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AnswerSubmitButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context, attrs, defStyleAttr, 0);
  }

  public AnswerSubmitButtonView(Context context, AttributeSet attrs, int defStyleAttr, int
      defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews(context, attrs, defStyleAttr, defStyleRes);
  }

  private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

    // Every read from array must happen before the recycle call at the end of this method.
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AnswerSubmitButtonView,
        defStyleAttr, defStyleRes);
    this.setTypeface(CustomTextView.getTypefaceFromAttributes(context, array, R.styleable
        .AnswerSubmitButtonView_customFont));

    CONFIRM_ANSWER = CommonUtils.findString( "label_confirm_answer", R.string
        .label_confirm_answer);
    NEXT_QUESTION = CommonUtils.findString( "label_button_proceed", R.string
        .label_button_proceed);

    MARK_FOR_REVIEW = CommonUtils.findString( "review_later", R.string
        .review_later);

    confirmBgColor = array.getColor(R.styleable.AnswerSubmitButtonView_confirmBackgroundColor,
        Color.BLACK);
    nextBackgroundColor = array.getColor(R.styleable.AnswerSubmitButtonView_nextBackgroundColor,
        Color.BLACK);

    disabledBackgroundColor = array.getColor(R.styleable
            .AnswerSubmitButtonView_disabledBackgroundColor,
        Color.BLACK);
    confirmTextColor = array.getColor(R.styleable.AnswerSubmitButtonView_confirmTextColor, Color
        .BLACK);
    nextTextColor = array.getColor(R.styleable.AnswerSubmitButtonView_nextTextColor,
        Color.BLACK);
    disabledTextColor = array.getColor(R.styleable.AnswerSubmitButtonView_disabledTextColor,
        Color.BLACK);
    markForReviewBgColor= array.getColor(R.styleable.AnswerSubmitButtonView_markForReviewBackgroundColor,
            Color.BLACK);

    markForReviewTextColor= array.getColor(R.styleable.AnswerSubmitButtonView_markForReviewTextColor,
            Color.BLACK);

    // Starts disabled, with the confirm label and the disabled colours, so no click fires until a
    // caller applies an enabling state.
    setButtonState(DISABLED);

    // Registered after the initial state; because the button is disabled, this listener fires
    // nothing until READY, CONFIRM or REVIEW enables it.
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        handleClick();
      }
    });

    array.recycle();

  }


  public Activity getActivityContext() {

    // Only an Activity context is returned; any other context, such as an application context,
    // gives null.
    if (getContext() != null && getContext() instanceof Activity) {
      return (Activity) getContext();
    }
    return null;

  }

  /**
   * Passes the activity, a message and the listener to TestUtil.checkForNullObject, then stores
   * the listener that NEXT will call; calling it again replaces the earlier listener.
   */
  public void buildNextButton(NextClickListener nextClickListener) {

    TestUtil.checkForNullObject(getActivityContext(),
        "Please make fragment or your class implement interface/callback " +
            "" +
            "NextClickListener ", nextClickListener);
    this.nextClickListener = nextClickListener;

  }

  /**
   * Each click advances one step: READY goes to CONFIRM and CONFIRM goes to NEXT, while DISABLED
   * and REVIEW re-apply themselves and NEXT has no case. Example: from READY, the first click
   * shows the proceed label and the next colours, and the second click disables the button and
   * calls the listener.
   */
  private void handleClick() {

    switch (buttonState) {
      case READY:
        setButtonState(CONFIRM);
        break;
      case CONFIRM:
        setButtonState(NEXT);
        break;
      case DISABLED:
        setButtonState(DISABLED);

        break;

      case REVIEW:
        setButtonState(REVIEW);

        break;

    }

  }

  public void setButtonState(int buttonState) {
    this.buttonState = buttonState;
    handleStateChange();
  }


  /**
   * READY and DISABLED share CONFIRM_ANSWER, CONFIRM sets NEXT_QUESTION, REVIEW sets
   * MARK_FOR_REVIEW, and a NEXT title is dropped. Example: setButtonState(DISABLED, "Check")
   * followed by setButtonState(READY) shows "Check".
   */
  public void setButtonState(int buttonState, String title) {
    this.buttonState = buttonState;
    switch (buttonState) {
      case READY:
        CONFIRM_ANSWER = title;
        break;
      case CONFIRM:
        NEXT_QUESTION = title;
        break;
      case DISABLED:
        CONFIRM_ANSWER = title;
        break;
      case REVIEW:
        MARK_FOR_REVIEW = title;

    }

    handleStateChange();
  }


  private void handleStateChange() {

    switch (buttonState) {

      case READY:

        this.setEnabled(true);
        this.setClickable(true);
        setText(CONFIRM_ANSWER);
        setBackgroundColor(confirmBgColor);
        this.setTextColor(confirmTextColor);
        break;
      case CONFIRM:

        this.setEnabled(true);
        this.setClickable(true);
        this.setBackgroundColor(nextBackgroundColor);

        setText(NEXT_QUESTION);
        this.setTextColor(nextTextColor);

        break;
      // If no listener was set, the assertion throws before setEnabled, the error is only logged,
      // and the button keeps its previous look and enabled state.
      case NEXT:

        //noinspection ConstantConditions
        try {

          //check that the callback has been set
          Assert.assertNotNull(
              "Use SubmitButtonView.build(NextClickListener) " +
                  "and " +
                  "add " +
                  "NextClickListener callback",
              nextClickListener);
          //set a state when User can't use the button
          setEnabled(false);
          setClickable(false);

          // finally call the callback
          nextClickListener.onNextClickListener();

        } catch (AssertionFailedError e) {
          AMLog.e(e);
        }

        break;
      case DISABLED:

        this.setEnabled(false);
        this.setClickable(false);
        setText(CONFIRM_ANSWER);
        setBackgroundColor(disabledBackgroundColor);
        this.setTextColor(disabledTextColor);

        break;

      case REVIEW:

        this.setEnabled(true);
        this.setClickable(true);
        this.setBackgroundColor(markForReviewBgColor);

        setText(MARK_FOR_REVIEW);
        this.setTextColor(markForReviewTextColor);

        break;

    }

  }

  /**
   * call back interface for binding listener and informs its parent when button is clicked
   */
  public interface NextClickListener {
    /**
     * Called just after the view is made unclickable, once per entry into NEXT.
     */
    void onNextClickListener();
  }

}

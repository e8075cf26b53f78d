/*
 * A tappable confirm strip: a FrameLayout wrapping one text view, with three states. DISABLED
 * hides it, READY shows the confirm label in the confirm colours, and NEXT makes it unclickable
 * and calls a NextClickListener. Construction inflates the layout, reads the font and colours from
 * styled attributes, loads the label into a static field and starts DISABLED. A host registers the
 * listener with buildNextButton and moves the view to READY; a tap then moves it to NEXT through
 * handleClick.
 */
package com.norrolio.testamcatlib.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;

import junit.framework.AssertionFailedError;

import junit.framework.Assert;

@SuppressWarnings("WeakerAccess")
public class AnswerTickView extends FrameLayout {

  /**
   * These values differ from AnswerSubmitButtonView's: NEXT is 1 here, which is CONFIRM there, so
   * the two sets must not be mixed.
   */
  public static final int READY = 0;
  public static final int NEXT = 1;
  public static final int DISABLED = -1;
  /**
   * Static, so one label serves every instance; each construction and each setButtonState(int,
   * String) call overwrites it for all of them.
   */
  private static String CONFIRM_ANSWER = "Confirm";
  int confirmBgColor;
  int disabledBackgroundColor;
  int confirmTextColor;
  int disabledTextColor;

  private int buttonState;
  private AnswerSubmitButtonView.NextClickListener nextClickListener;
  private CustomTextView textAnswerTickView;

  public AnswerTickView(Context context) {
    this(context, null);
  }

  public AnswerTickView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AnswerTickView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context, attrs, defStyleAttr, 0);
  }

  @SuppressWarnings("unused")
  public AnswerTickView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews(context, attrs, defStyleAttr, defStyleRes);
  }

  private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

    // Inflated first so the text child exists for findViewById and for the label calls below.
    inflate(context, R.layout.view_answer_tick, this);

    textAnswerTickView = (CustomTextView) findViewById(R.id.text_answer_tick);
    textAnswerTickView.setText( CommonUtils.findString(            "label_answer_tick_view_confirm",
            R.string.label_answer_tick_view_confirm));

    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AnswerTickView,
            defStyleAttr, defStyleRes);
    textAnswerTickView.setTypeface(CustomTextView.getTypefaceFromAttributes(context, array, R.styleable
            .AnswerTickView_customFont));

    CONFIRM_ANSWER = CommonUtils.findString( "label_answer_tick_view_confirm",
            R.string
            .label_answer_tick_view_confirm);
    confirmBgColor = array.getColor(R.styleable.AnswerTickView_confirmBackgroundColor,
        Color.BLACK);

    disabledBackgroundColor = array.getColor(R.styleable
            .AnswerTickView_disabledBackgroundColor,
        Color.BLACK);
    confirmTextColor = array.getColor(R.styleable.AnswerTickView_confirmTextColor, Color
        .BLACK);
    disabledTextColor = array.getColor(R.styleable.AnswerTickView_disabledTextColor,
        Color.BLACK);

    // Starts GONE; nothing is shown until a caller moves it to READY.
    setButtonState(DISABLED);

    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        handleClick();
      }
    });

  }

  public Activity getActivityContext() {

    if (getContext() != null && getContext() instanceof Activity) {
      return (Activity) getContext();
    }
    return null;

  }

  /**
   * Stores the listener that NEXT calls, after passing the activity, a message and the listener to
   * TestUtil.checkForNullObject.
   */
  public void buildNextButton(AnswerSubmitButtonView.NextClickListener nextClickListener) {

    TestUtil.checkForNullObject(getActivityContext(),
        "Please make fragment or your class implement interface/callback " +
            "" +
            "NextClickListener ", nextClickListener);
    this.nextClickListener = nextClickListener;

  }

  private void handleClick() {

    // A tap in READY moves to NEXT; DISABLED re-applies itself and NEXT has no case.
    switch (buttonState) {
      case READY:
        setButtonState(NEXT);
        break;
      case DISABLED:
        setButtonState(DISABLED);
        break;
    }

  }

  public void setButtonState(int buttonState) {
    this.buttonState = buttonState;
    handleStateChange();
  }

  public void setButtonState(int buttonState, String title) {
    this.buttonState = buttonState;
    // Both cases write the same shared label, which READY draws, and a NEXT title is dropped.
    // Example: setButtonState(DISABLED, "OK") keeps the view hidden, and a later
    // setButtonState(READY) shows "OK".
    switch (buttonState) {
      case READY:
        CONFIRM_ANSWER = title;
        break;
      case DISABLED:
        CONFIRM_ANSWER = title;
        break;
    }
    handleStateChange();
  }

  private void handleStateChange() {
    switch (buttonState) {
      // READY rewrites the label each time, so a changed shared label shows at the next READY.
      case READY:
        this.setClickable(true);
        textAnswerTickView.setText(CONFIRM_ANSWER);
        setBackgroundColor(confirmBgColor);
        this.textAnswerTickView.setTextColor(confirmTextColor);
        setVisibility(VISIBLE);
        break;
      // Keeps READY's look; without a listener the assertion throws before setClickable, the error
      // is logged, and the view stays clickable.
      case NEXT:
        //noinspection ConstantConditions
        try {
          setVisibility(VISIBLE);
          //check that the callback has been set
          Assert.assertNotNull(
              "Use SubmitButtonView.build(NextClickListener) " +
                  "and " +
                  "add " +
                  "NextClickListener callback",
              nextClickListener);
          //set a state when User can't use the button
          setClickable(false);
          // finally call the callback
          nextClickListener.onNextClickListener();
        } catch (AssertionFailedError e) {
          AMLog.e(e);
        }
        break;
      case DISABLED:
        // GONE removes the view from layout, so the surrounding views close up over its space.
        this.setClickable(false);
        setBackgroundColor(disabledBackgroundColor);
        this.textAnswerTickView.setTextColor(disabledTextColor);
        setVisibility(GONE);
        break;
    }
  }

}

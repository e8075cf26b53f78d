/*
 * Shows a countdown in a FrameLayout. buildTimeProgressView stores the total seconds and the
 * listener, creates a Handler on the calling thread and draws the full time. startTimer then runs
 * tickRunnable, which reposts itself every 1000 ms and sends one message per tick. The Handler
 * does the real work on its looper: TIMER_TICK adds one to elapsedTime and redraws, TIMER_FINISH
 * blanks the clock and calls the listener, and TIMER_PAUSE stops the timer. stopTimer keeps
 * elapsedTime so continueAgain can resume, while shedTimer also zeroes it, which
 * buildTimeProgressView requires before it runs again.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.text.DecimalFormat;

import org.junit.Assert;

/**
 * TimeProgressView is used to implement the countdown timer.
 * This is used to maintain the remaining/elapsed time of that question.
 */
public class TimeProgressView extends FrameLayout {

    private final static String TAG = " " + "TimeProgressView" + " ";
    private final static int UPDATE_INTERVAL = 1;
    /**
     * These are Handler message codes read from msg.what, not durations; TIMER_TICK's value is
     * only used as a what code.
     */
    private static final int TIMER_FINISH = -1;
    private static final int TIMER_PAUSE = 0;
    private static final int TIMER_TICK = 1000;
    /**
     * Set true by startTimer and set false by finishing, stopTimer and shedTimer.
     */
    private boolean isRunning;
    private DecimalFormat decimalFormat;
    private CustomTextView textTimer;
    private CustomTextView textSecLabel;
    private Handler handler;
    private TimeProgressCompleteListener timeProgressCompleteListener;
    /**
     * Counts seconds so far. Only the Handler's TIMER_TICK case increments it and only shedTimer
     * resets it, so it survives stopTimer for resuming.
     */
    private int elapsedTime;
    private int totalTime;
    private int progressCount;
    /**
     * secs, mins and hours hold the last split of the remaining time written by handleTimerClock.
     */
    private int secs;
    private int mins;
    private int hours;
    private String labelHour;
    private String labelMin;
    private String labelSecs;
    /**
     * Set by stopTimer. continueAgain restarts only while it is true, and both finishing and
     * shedTimer clear it.
     */
    private boolean isResumable;
    /**
     * Read by tickRunnable on every run and by the finish case. stopTimer sets it, and
     * buildTimeProgressView and continueAgain clear it.
     */
    private boolean isCancelled;
    private int newTotalTime;
    /*
    A Runnable task that ticks once a second until the total time has elapsed
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isCancelled) {
                // Finish is found by exact equality. With totalTime 3, the runs at 0, 1 and 2 s
                // send ticks that bring elapsedTime to 3, and the run at 3 s sends TIMER_FINISH.
                if (elapsedTime == totalTime) {
                    handler.sendEmptyMessage(TIMER_FINISH);
                } else {
                    // The tick goes through the Handler, so elapsedTime and the views change on
                    // its looper thread. The next run is queued 1000 ms later on the same Handler,
                    // where stopTimer can remove it.
                    handler.sendEmptyMessage(TIMER_TICK);
                    handler.postDelayed(tickRunnable, 1000);
                }
            } else {
                // A cancelled run sends TIMER_PAUSE and does not repost, which ends the chain.
                Message message = handler.obtainMessage();
                message.what = TIMER_PAUSE;
                handler.sendMessage(message);
            }
        }
    };

    {
        // Pads to two digits, so 5 formats as 05.
        decimalFormat = new DecimalFormat("00");
    }

    public TimeProgressView(Context context) {
        this(context, null);
    }

    public TimeProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, 0);
    }

    public TimeProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Inflates the timer layout into this view, so the findViewById calls below can resolve
        // its text views.
        inflate(context, R.layout.view_test_timer, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimeProgressView, defStyleAttr, defStyleRes);
        int timerTextColor = a.getColor(R.styleable.TimeProgressView_timerTextColor, CommonUtils.getColor(this.getResources(), R.color.text_color_timeProgressView_time));
        int labelTextColor = a.getColor(R.styleable.TimeProgressView_labelTextColor, CommonUtils.getColor(this.getResources(), R.color.text_color_timeProgressView_time));
        // getDimension returns pixels, and dividing by density gives a value that is then applied
        // as SP. For example, 36 px at density 2 becomes 18 sp.
        float timerTextSize = a.getDimension(R.styleable.TimeProgressView_timerTextSize, context.getResources().getDimension(R.dimen.text_size_18)) / this.getResources().getDisplayMetrics().density;
        float labelTextSize = a.getDimension(R.styleable.TimeProgressView_labelTextSize, context.getResources().getDimension(R.dimen.text_size_8)) / this.getResources().getDisplayMetrics().density;
        String fontFamilyTimer = a.getString(R.styleable.TimeProgressView_customFontTimerText);
        String fontFamilyLabel = a.getString(R.styleable.TimeProgressView_customFontLabelText);
        textSecLabel = findViewById(R.id.text_timer_label);
        textSecLabel.setText(CommonUtils.findString("label_timer_sec",R.string.label_timer_sec));
        textTimer = findViewById(R.id.text_timer);
        textTimer.setTextColor(timerTextColor);
        textSecLabel.setTextColor(labelTextColor);
        textTimer.setTextSize(TypedValue.COMPLEX_UNIT_SP, timerTextSize);
        textSecLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSize);
        if (this.isInEditMode()) {
            textTimer.setText(decimalFormat.format(0) + ":" + decimalFormat.format(10));
            textSecLabel.setText(labelHour);
        }
        // Falls back to Roboto regular for the time and Roboto light for the label when no custom
        // font attribute is given.
        textTimer.setTypeface(CustomTextView.getTypeface(context, fontFamilyTimer != null ? fontFamilyTimer : context.getString(R.string.ffRobotoRegular)));
        textSecLabel.setTypeface(CustomTextView.getTypeface(context, fontFamilyLabel != null ? fontFamilyLabel : context.getString(R.string.ffRobotoLight)));
        this.labelHour = CommonUtils.findString("label_timer_hour",R.string.label_timer_hour);
        this.labelMin = CommonUtils.findString("label_timer_min",R.string.label_timer_min);
        this.labelSecs = CommonUtils.findString("label_timer_sec",R.string.label_timer_sec);
        AMLog.d(TAG + "TimeProgressView style is Hours : " + timerTextColor+" : "+timerTextSize+" : "+fontFamilyTimer);
        AMLog.d(TAG + "TimeProgressView style is label : " + labelTextColor+" : "+labelTextSize+" : "+fontFamilyLabel);
        // The TypedArray is recycled only after every attribute has been read, and must not be
        // used after this.
        a.recycle();
    }

    /*
    total time is the total time for which the test is going to run
    timeProgressCompleteListener callback to function execute after time completes
     */
    public void buildTimeProgressView(final int totalTime, final TimeProgressCompleteListener timeProgressCompleteListener) {
        this.totalTime = totalTime;
        this.timeProgressCompleteListener = timeProgressCompleteListener;
        this.isCancelled = false;
        // A new Handler is made on each build, bound to the calling thread's Looper, so this must
        // run on a thread that has one.
        initTimeHandler();
        // Throws AssertionError unless elapsedTime is 0, which means shedTimer has run since the
        // last countdown. The clock is then drawn with the full totalTime.
        Assert.assertEquals(0, elapsedTime);
        handleTimerClock();
    }

    /*
    start the timer for question by tickRunnable
     */
    public void startTimer() {
        AMLog.d(TAG + "startTimer");
        // Throws AssertionError when buildTimeProgressView has not supplied a listener.
        Assert.assertNotNull("You need to Implement TimeProgressView.TimeProgressCompleteListener to get callback when countdown finishes", timeProgressCompleteListener);
        // Runs the first tick directly on the calling thread, so a TIMER_TICK is sent at once and
        // the shown time drops by one second as soon as the Handler processes it.
        tickRunnable.run();
        this.isRunning = true;
    }

    // initializing the handler to start the timer
    private void initTimeHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TIMER_FINISH:
                        AMLog.d(TAG + "CountDown finished");
                        // A finished countdown is not resumable, so continueAgain does nothing
                        // after it.
                        setIsResumable(false);
                        isRunning = false;
                        handleCompleteTextTimer();
                        // A finish message queued before stopTimer still blanks the clock but
                        // skips the callback.
                        if (!isCancelled) {
                            timeProgressCompleteListener.onTimeCompleteListener();
                        }
                        break;
                    case TIMER_PAUSE:
                        // stopTimer here marks the timer resumable again.
                        stopTimer();
                        break;
                    case TIMER_TICK:
                        elapsedTime++;
                        handleTimerClock();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /*
    Splits the remaining time into hours, minutes and seconds and updates the timer text:
    "HH:MM" while hours remain, otherwise "MM:SS".
     */
    private void handleTimerClock() {
        int remainingHours = 0;
        int remainingMins = 0;
        int remainingSecs = 0;
        // For example, totalTime 3725 with elapsedTime 0 gives 1 hour and 125 s left over. That
        // becomes 2 min and 5 s, shown as 01:02 with the hour label.
        int totalRemainingTime = totalTime - elapsedTime;
        remainingHours = hours = totalRemainingTime / 3600;
        totalRemainingTime = totalRemainingTime % 3600;
        remainingMins = mins = totalRemainingTime / 60;
        remainingSecs = secs = totalRemainingTime % 60;
        manageTimerUiText(remainingHours, remainingMins, remainingSecs);
    }

    // update the remaining text with label
    private void manageTimerUiText(int remainingHours, int remainingMins, int remainingSecs) {
        // The hours case drops seconds. With under an hour left, 125 s shows 02:05 with the minute
        // label and 45 s shows 00:45 with the seconds label.
        if (remainingHours > 0) {
            String timerText = TimeProgressView.this.decimalFormat.format((long) remainingHours) + ":" + TimeProgressView.this.decimalFormat.format((long) remainingMins);
            textTimer.setText(timerText);
            textSecLabel.setText(labelHour);
        } else if (remainingMins > 0) {
            String timerText = TimeProgressView.this.decimalFormat.format((long) remainingMins) + ":" + TimeProgressView.this.decimalFormat.format((long) remainingSecs);
            textTimer.setText(timerText);
            textSecLabel.setText(labelMin);
        } else {
            String timerText = TimeProgressView.this.decimalFormat.format((long) remainingMins) + ":" + TimeProgressView.this.decimalFormat.format((long) remainingSecs);
            textTimer.setText(timerText);
            textSecLabel.setText(labelSecs);
        }
    }

    private void handleCompleteTextTimer() {
        // Shows 00:00 with the seconds label.
        this.manageTimerUiText(0, 0, 0);
    }

    /*
    stops the timer and marks it as resumable
     */
    public void stopTimer() {
        AMLog.d(TAG + "stopping timer");
        // Setting isCancelled makes a run already in progress send TIMER_PAUSE instead of a tick.
        isCancelled = true;
        setIsResumable(true);
        this.isRunning = false;
        if (handler != null) {
            // Removes the pending repost. elapsedTime is kept, so continueAgain resumes from the
            // same second.
            handler.removeCallbacks(tickRunnable);
        }
    }

    /*
    stops the timer, clears the text and resets the elapsed time
     */
    public void shedTimer() {
        AMLog.d(TAG + "shedTimer");
        manageTimerUiText(0, 0, 0);
        stopTimer();
        // stopTimer has just set resumable, so it is cleared again to keep continueAgain from
        // restarting.
        setIsResumable(false);
        // Zeroing elapsedTime is what lets the assertion in buildTimeProgressView pass next time.
        elapsedTime = 0;
        this.isRunning = false;
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
        AMLog.d(TAG + "progress timer cancelled and elapsed time set to zero");
    }

    /*
    if resumable then start the timer again
     */
    public void continueAgain() {
        AMLog.d(TAG + "continueAgain");
        if (isResumable()) {
            // isCancelled must be cleared before startTimer; otherwise the first run would send
            // TIMER_PAUSE and stop at once.
            isCancelled = false;
            setIsResumable(false);
            startTimer();
        }
    }

    public boolean isResumable() {
        return isResumable;
    }

    public void setIsResumable(boolean isResumable) {
        this.isResumable = isResumable;
        AMLog.d(TAG + "isResumable: " + isResumable);
    }

    /**
     * This returns the left over time
     *
     * @return Int left over time
     */
    public int getTimeLeft() {
        // Returns the remaining seconds and also keeps them in newTotalTime.
        newTotalTime = (totalTime - elapsedTime);
        AMLog.d(TAG + "TIME LEFT : " + newTotalTime);
        return newTotalTime;
    }

    public void setTotalTime(int totalTime) {
        // Only replaces totalTime. The display changes on the next tick, and the finish check then
        // compares against the new value.
        this.totalTime = totalTime;
    }

    public boolean isRunning() {
        AMLog.d(TAG+"isRunning: " + isRunning);
        return isRunning;
    }

    /**
     * Called on the Handler's thread when a countdown finishes without being cancelled.
     */
    public interface TimeProgressCompleteListener {
        void onTimeCompleteListener();
    }
}

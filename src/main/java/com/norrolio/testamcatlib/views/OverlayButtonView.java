/*
 * Builds an overlay panel made of a scrollable question text, a question-number toggle, and skip
 * and replay buttons. A single call to getOverlayButtonsView wires the listeners, fills the text,
 * applies the int flags and returns the inflated group. That group is inflated without being
 * attached to this view, so the caller must add it to a parent. The current and total question
 * numbers are stored so the toggle listener can redraw the compact "Q n of m" label. A one-shot
 * layout listener caps the text height once the panel has been measured.
 */
package com.norrolio.testamcatlib.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.OverlayButtonsOnClickListener;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class OverlayButtonView extends ConstraintLayout {

    private ViewGroup overlayButtonsView;
    private TextView questionTextView;
    private ImageButton questionNumberButton;
    private ImageButton skipButton;
    private ImageButton replayButton;
    private OverlayButtonsOnClickListener onClickListener;
    private TextView textviewQuestionNumber;
    private ImageView imageView_arrowImage;
    private int totalNumberOfQuestions;
    private int currentQuestionNumber;
    private Context appContext;

    /**
     * The selected state means the question text is showing. A click while selected hides the text
     * and arrow, shows the blank icon and restores the two-line number label. Otherwise it shows
     * the text with the close icon and clears the label. Selection is flipped last, so the next
     * click takes the other branch.
     */
    private View.OnClickListener questionButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (questionNumberButton.isSelected()) {
                textviewQuestionNumber.setText(formatString("Q" + currentQuestionNumber + "\n" + "of " + totalNumberOfQuestions));
                questionTextView.setVisibility(View.INVISIBLE);
                imageView_arrowImage.setVisibility(View.INVISIBLE);
                questionNumberButton.setImageResource(R.drawable.overlay_buttons_blank);
            }else {
                questionTextView.setVisibility(View.VISIBLE);
                imageView_arrowImage.setVisibility(View.VISIBLE);
                questionNumberButton.setImageResource(R.drawable.overlay_buttons_close);
                textviewQuestionNumber.setText("");
            }
            questionNumberButton.setSelected(!questionNumberButton.isSelected());
        }
    };

    /**
     * Needs the fields set by initView in the constructor, and a non-null listener by the time
     * skip or replay is tapped. A questionType of 1 uses the localized sample heading in theme
     * blue; any other value uses "Qn of m". A showQuestionText of 1 or 2 starts with the text
     * visible. Nonzero visibility flags show each button together with its label.
     */
    public ViewGroup getOverlayButtonsView(Activity myActivity, OverlayButtonsOnClickListener onClickListener, int currentQuestionNumber, int questionType, int visibilityOfSkipButton, int visibilityOfReplayButton, int showQuestionText, Spanned questionText, int totalNumberOfQuestions) {
        this.onClickListener = onClickListener;
        questionTextView.setMovementMethod(new ScrollingMovementMethod());
        // Height is read only after layout, because getHeight returns 0 before that, and the
        // listener removes itself so it runs once. Orientation comes from the shared preference,
        // not the configuration. Portrait example with height 1200: 1200 - 400 - 250 = 550 (note
        // the integer division). Landscape: 1200 - 250 = 950. A null activity leaves the height
        // uncapped.
        overlayButtonsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                overlayButtonsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int heightQuestionLayout = overlayButtonsView.getHeight();
                if (myActivity != null) {
                    String orientation = CommonUtils.getDataFromSharedPreference(myActivity, "Orientation", "Portrait");
                    if (orientation.equalsIgnoreCase("Portrait")) {
                        questionTextView.setMaxHeight((int) Math.ceil(heightQuestionLayout - (heightQuestionLayout / 3) - 250));
                    } else {
                        questionTextView.setMaxHeight((int) Math.ceil(heightQuestionLayout - 250));
                    }
                }
            }
        });

        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OverlayButtonView.this.onClickListener.handleClickOnSkipButton();
            }
        });

        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The replay handler always receives 0 from this button.
                OverlayButtonView.this.onClickListener.handleClickOnReplayButton(0);
            }
        });

        this.currentQuestionNumber = currentQuestionNumber;
        this.totalNumberOfQuestions = totalNumberOfQuestions;
        // The compact label is set first, and the showQuestionText branch below may clear it
        // again.
        textviewQuestionNumber.setText(formatString("Q" + this.currentQuestionNumber + "\n" + "of " + this.totalNumberOfQuestions));
        questionTextView.setVisibility(View.INVISIBLE);

        // When questionText is null the text view keeps its layout content, but its visibility
        // still follows showQuestionText.
        if (questionText != null) {

            SpannableStringBuilder builder = new SpannableStringBuilder();
            String mQuestionText;
            if (questionType == 1) {
                mQuestionText = CommonUtils.findString("video_interview_sample_question", R.string.video_interview_sample_question);
            } else {
                // For question 3 of 10 the heading reads "Q3 of 10".
                mQuestionText = String.format("Q" + currentQuestionNumber + " of " + totalNumberOfQuestions);
            }

            SpannableString redSpannable = new SpannableString(mQuestionText);
            if (questionType == 1) {
                redSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.new_theme_blue_color)), 0, mQuestionText.length(), 0);
            }
            // The whole heading is bold, and two newlines separate it from the question body.
            redSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, mQuestionText.length(), 0);
            builder.append(redSpannable);
            builder.append("\n");
            builder.append("\n");
            builder.append(questionText);
            questionTextView.setText(builder);
        }

        if (showQuestionText == 1 || showQuestionText == 2) {
            questionTextView.setVisibility(View.VISIBLE);
            imageView_arrowImage.setVisibility(View.VISIBLE);
            questionNumberButton.setSelected(true);
            questionNumberButton.setImageResource(R.drawable.overlay_buttons_close);
            textviewQuestionNumber.setText("");
        } else {
            questionTextView.setVisibility(View.INVISIBLE);
            imageView_arrowImage.setVisibility(View.INVISIBLE);
            questionNumberButton.setSelected(false);
            questionNumberButton.setImageResource(R.drawable.overlay_buttons_blank);
        }

        // With showQuestionText equal to 1, no toggle listener is attached here, so the text stays
        // shown.
        if(showQuestionText != 1){
            questionNumberButton.setOnClickListener(questionButtonClicked);
            textviewQuestionNumber.setOnClickListener(questionButtonClicked);
        }



        if (visibilityOfSkipButton != 0) {
            skipButton.setVisibility(View.VISIBLE);
            overlayButtonsView.findViewById(R.id.text_skip).setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.INVISIBLE);
            overlayButtonsView.findViewById(R.id.text_skip).setVisibility(View.INVISIBLE);
        }

        if (visibilityOfReplayButton != 0) {
            replayButton.setVisibility(View.VISIBLE);
            overlayButtonsView.findViewById(R.id.text_replay).setVisibility(View.VISIBLE);
        } else {
            replayButton.setVisibility(View.INVISIBLE);
            overlayButtonsView.findViewById(R.id.text_replay).setVisibility(View.INVISIBLE);
        }

        // In landscape the text's end margin becomes width - (width/4)*3. For a width of 1920 that
        // is 1920 - 1440 = 480, about a quarter of the screen. The width comes from the system
        // display metrics.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LayoutParams layoutParams = (ConstraintLayout.LayoutParams) questionTextView.getLayoutParams();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            displayMetrics = Resources.getSystem().getDisplayMetrics();
            int widthEnd = displayMetrics.widthPixels - (displayMetrics.widthPixels / 4) * 3;
            layoutParams.setMarginEnd(widthEnd);
        }

        return overlayButtonsView;
    }

    /**
     * The context is kept for formatString, which needs it to build the text appearance span.
     */
    public OverlayButtonView(Context context) {
        super(context);
        appContext = context;
        initView(appContext);
    }

    private void initView(Context context) {
        // A null root leaves the inflated tree detached; getOverlayButtonsView returns it for the
        // caller to place.
        View view = inflate(context, R.layout.overlay_buttons, null);
        overlayButtonsView = view.findViewById(R.id.overlay_buttons);
        questionTextView = view.findViewById(R.id.textView_questionText);
        questionNumberButton = view.findViewById(R.id.button_questionNo);
        skipButton = view.findViewById(R.id.button_skip);
        replayButton = view.findViewById(R.id.button_replay);
        imageView_arrowImage = view.findViewById(R.id.imageView_arrow_overlay_button);
        textviewQuestionNumber = view.findViewById(R.id.textView_question_no);
        textviewQuestionNumber.setGravity(Gravity.CENTER);
    }

    /**
     * Styles everything from the first newline to the end. For "Q3\nof 10" the span covers "\nof
     * 10", while "Q3" keeps the default look. Both callers pass a string that contains a newline.
     */
    private Spannable formatString(String stringToFormat) {
        int initialIndex = stringToFormat.indexOf("\n");
        int fullLength = stringToFormat.length();
        Spannable span = new SpannableString(stringToFormat);
        span.setSpan(new TextAppearanceSpan(appContext, R.style.overlay_button_question_number_text), initialIndex, fullLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}

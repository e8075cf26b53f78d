/*
 * Shows one image answer with a number label, a zoom button and a tick that doubles as a next
 * button, on top of the AnswerView checking behaviour. intiViews inflates the layout and wires the
 * buttons: zoom hands the stored image path to a ZoomListener, and next asks getCheckedResult
 * whether an answer is chosen and reports either the server index or none to the
 * AnswerSelectListener. handleCheck and handleUnCheck switch the label colour and tick visibility,
 * then tell an optional AnswerCheckedCallback. The image comes either from a file decoded at a
 * reduced size or from an asset.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.AnswerCheckedCallback;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.ImageUtil;
import com.norrolio.testamcatlib.utils.TestUtil;

import java.io.IOException;

import junit.framework.AssertionFailedError;

import junit.framework.Assert;

public class AnswerImageProceedView extends AnswerView {
    private CustomTextView txtAnswerNumber;
    private ImageView imageAnswer;
    private FrameLayout flTickContainer;
    private ImageButton imageButtonZoom;
    private AnswerTickView imageViewTick;

    public ImageButton getImageButtonZoom() {
        return imageButtonZoom;
    }

    private AnswerSelectListener mAnswerSelectListener;
    private ZoomListener zoomClickListener;
    private AnswerCheckedCallback answerCheckedCallback;

    /**
     * Last path or asset name passed to either setImageAnswer; the zoom listener gets it, or null
     * if none was set.
     */
    private String imageFilePath;
    /**
     * Value the next button reports for this answer; null until setTxtAnswerNumber is called.
     */
    private String answerIndexServerValue;

    public AnswerImageProceedView(Context context) {
        this(context, null);
    }

    public AnswerImageProceedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerImageProceedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void intiViews(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.view_answer_image_proceed, this);
        txtAnswerNumber = (CustomTextView) findViewById(R.id.txt_view_answer_number_answer_image_proceed);
        // Placeholder label until setTxtAnswerNumber replaces it.
        txtAnswerNumber.setText(CommonUtils.findString("step_1", R.string.step_1));

        imageAnswer = (ImageView) findViewById(R.id.imageView4_answer_image_proceed);
        flTickContainer = (FrameLayout) findViewById(R.id.fl_tick_container_answer_image_proceed);
        imageButtonZoom = (ImageButton) findViewById(R.id.imageButton_zoom_answer_image_proceed);

        imageButtonZoom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AMLog.d("zoom button  clicked");
                if (TestUtil.checkForNullObject("Please implement and setProperty ZoomListener", zoomClickListener)) {
                    zoomClickListener.onZoomClickedListener(imageFilePath);
                }
            }
        });

        imageViewTick = (AnswerTickView) findViewById(R.id.imgView_answer_tick_answer_image_proceed);
        imageViewTick.buildNextButton(new AnswerSubmitButtonView.NextClickListener() {
            @Override
            public void onNextClickListener() {
                // -1 is taken as no answer chosen; any other value sends this view's server index
                // with an empty second argument.
                int returnResult = getCheckedResult();
                AMLog.d("Result returned : " + returnResult);
                try {
                    // With no AnswerSelectListener set, assertNotNull throws AssertionFailedError,
                    // which the catch below logs, so the tap does nothing further.
                    Assert.assertNotNull("Use setAnswerSelectListeners(), to set callback when an Answer is selected.", mAnswerSelectListener);
                    if (returnResult != -1) {
                        AMLog.d("selected answer option is :" + txtAnswerNumber.getText().toString().trim() + " serverIndex is : " + answerIndexServerValue);
                        mAnswerSelectListener.onAnswerSelected(answerIndexServerValue, "");
                    } else {
                        mAnswerSelectListener.onNoneSelected();
                    }
                } catch (AssertionFailedError e) {
                    AMLog.e(e);
                }
            }
        });
        // Views start in the unchecked look, with the tick container gone, and without firing the
        // unchecked callback.
        handleCheckFalse();
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
    }

    /**
     * Visuals change first and the callback, if set, runs after; the same order holds in
     * handleCheck.
     */
    @Override
    public void handleUnCheck() {
        handleCheckFalse();
        if (answerCheckedCallback != null) {
            answerCheckedCallback.answerUnchecked();
        }
    }

    @Override
    public void handleCheck() {
        handleCheckTrue();
        if (answerCheckedCallback != null) {
            answerCheckedCallback.answerChecked();
        }
    }

    private void handleCheckTrue() {
        txtAnswerNumber.setTextColor(CommonUtils.getColor(getResources(), R.color.text_color_answer_index_on));
        txtAnswerNumber.setBackgroundResource(R.drawable.transparent_strip_over_image);
        flTickContainer.setVisibility(VISIBLE);
        imageViewTick.setButtonState(0);
    }

    private void handleCheckFalse() {
        txtAnswerNumber.setTextColor(CommonUtils.getColor(getResources(), R.color.text_color_answer_index_off));
        // The background is the same in both states; only the label colour, tick visibility and
        // tick state differ.
        txtAnswerNumber.setBackgroundResource(R.drawable.transparent_strip_over_image);
        flTickContainer.setVisibility(GONE);
        imageViewTick.setButtonState(-1);
    }

    public void setAnswerSelectListeners(AnswerView.AnswerSelectListener mAnswerSelectListener) {
        this.mAnswerSelectListener = mAnswerSelectListener;
    }

    public void setZoomClickListener(ZoomListener zoomClickListener) {
        this.zoomClickListener = zoomClickListener;
    }

    public void setImageAnswer (String imageFilePath) {
        this.imageFilePath = imageFilePath;
        // Both bounds read the same dimension, so the image is fitted into a square box of that
        // size.
        int widthToLoad = getResources().getDimensionPixelSize(R.dimen.answer_image_min_height);
        int heightToLoad = getResources().getDimensionPixelSize(R.dimen.answer_image_min_height);

        Bitmap decodedBitmap = ImageUtil.decodeFile(this.imageFilePath, widthToLoad, heightToLoad, ImageUtil.ScalingLogic.FIT);
        Bitmap resizedBitmap = null;
        // A failed decode leaves resizedBitmap null and skips the rescale.
        if(decodedBitmap != null) {
            resizedBitmap = ImageUtil.createScaledBitmap(decodedBitmap, widthToLoad, heightToLoad, ImageUtil.ScalingLogic.FIT);
        }

        if(TestUtil.checkForNullObject("Drawable is null",resizedBitmap)){
            imageAnswer.setImageBitmap(resizedBitmap);
        }
    }

    public void setImageAnswer(Context context, String savedFileName){
        // The name is stored before loading, so the zoom listener gets it even if the asset fails
        // to open.
        this.imageFilePath = savedFileName;
        try {
            Drawable savedDrawable=Drawable.createFromStream(context.getAssets().open(this.imageFilePath),null);
            if(TestUtil.checkForNullObject("Drawable is null",savedDrawable)){
                imageAnswer.setImageDrawable(savedDrawable);
            }
        } catch (IOException e) {
            // A missing or unreadable asset is only logged; the shown image stays as it was.
            AMLog.e(e);
        }
    }

    public void setTxtAnswerNumber(String text, String answerIndexServerValue ) {
        // The text is only displayed; the server value is what the next button reports.
        this.answerIndexServerValue = answerIndexServerValue;
        txtAnswerNumber.setText(text);
    }

    public void setAnswerCheckedCallback(AnswerCheckedCallback answerCheckedCallback) {
        this.answerCheckedCallback = answerCheckedCallback;
    }

    /**
     * Receives the current image path when the zoom button is tapped.
     */
    public interface ZoomListener {
        public void onZoomClickedListener(String imageFilePathToZoom);
    }
}

/*
 * Builds the shared frame of an upload screen. A subclass calls setupUploadScreen, which inflates
 * the layout and wires the retry button. The subclass then runs startUpload and updates
 * progressBar and progressText, and it calls showUploadError on failure to reveal the error text
 * and the retry button. A retry hides both again before calling startUpload, so a new failure
 * shows a fresh error. Back press and quit both return true here.
 */
package com.norrolio.testamcatlib.activity;

import android.view.View;
import android.widget.ProgressBar;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;

/**
 * An upload screen (activity_upload_screen): progress bar and count, an error text with a retry
 * button that starts the upload again. The user stays on it until the upload is done.
 */
public abstract class BaseUploadScreenActivity extends AmcatBaseActivity {

    protected ProgressBar progressBar;
    protected CustomTextView progressText;
    private CustomTextView errorText;
    private ProceedButtonView retryButton;

    /**
     * Sets the layout and toolbar and reads the intent (extractParcelledData); called from
     * onCreate.
     */
    protected void setupUploadScreen() {
        setContentView(R.layout.activity_upload_screen);
        extractParcelledData();
        // Leaving this screen is not an off focus event.
        offFocusFlag = 0;
        setupToolbar(R.id.toolbar, CommonUtils.findString("uploading_data", R.string.uploading_data), false, false, false);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_upload_screen);
        progressText = (CustomTextView) findViewById(R.id.text_upload_progress);
        errorText = (CustomTextView) findViewById(R.id.text_upload_error);
        retryButton = (ProceedButtonView) findViewById(R.id.btn_upload_retry);
        retryButton.setText(CommonUtils.findString("label_retry", R.string.label_retry));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorText.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                startUpload();
            }
        });
    }

    protected abstract void startUpload();

    protected void showUploadError(String message) {
        // A null message falls back to the upload_failed string.
        errorText.setText(message != null ? message : CommonUtils.findString("upload_failed", R.string.upload_failed));
        errorText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        // The button is enabled on every error, so a retry is possible even if the button was
        // disabled earlier.
        retryButton.setEnabled(true);
    }

    /**
     * The user stays on this screen until the upload is done.
     */
    @Override
    public boolean handleOnBackPress() {
        return true;
    }

    @Override
    public boolean handleQuitTest() {
        return true;
    }
}

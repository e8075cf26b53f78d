/*
 * Closes a finished test. onCreate stops the image capture and background recording services and
 * shows a rating bar prefilled from testAppStatus. submitFeedback saves the rating locally and
 * then posts it with the comment through runFeedbackApi. The success and error callbacks both end
 * in finishSession, so the network result never changes where the user goes next. finishSession
 * routes by login type and always finishes this screen.
 */
package com.norrolio.testamcatlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.service.BackgroundVideoRecorder;
import com.norrolio.testamcatlib.service.ImageCaptureService;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;

/**
 * Rating screen of a finished test: the candidate rates the test and may leave a comment, which is
 * sent to the feedback api. Whatever the outcome, an AMCAT login goes on to the test complete
 * screen (saved as resume and launcher screen), which reads the user details; a spoken-test login,
 * which has none, ends on the login screen.
 */
public class FeedbackRatingActivity extends AmcatBaseActivity {

    private RatingBar ratingBar;
    private EditText commentText;
    private ProceedButtonView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The test is over, so capture stops.
        stopService(new Intent(getApplicationContext(), ImageCaptureService.class));
        // The recorder is stopped only while it runs, using the backgroundVideoRecordingService
        // intent shared with the base activity.
        if (CommonUtils.isMyServiceRunning(this, BackgroundVideoRecorder.class)) {
            stopService(backgroundVideoRecordingService);
        }
        setContentView(R.layout.activity_feedback_rating);
        extractParcelledData();
        // As on the upload screen, a flag of 0 keeps leaving this screen from counting as an off
        // focus event.
        offFocusFlag = 0;
        setupToolbar(R.id.toolbar, CommonUtils.findString("title_feedback_rating", R.string.title_feedback_rating), false, false, false);

        CustomTextView label = (CustomTextView) findViewById(R.id.text_feedback_rating_label);
        label.setText(CommonUtils.findString("label_feedback_rating", R.string.label_feedback_rating));
        ratingBar = (RatingBar) findViewById(R.id.rating_bar_feedback);
        commentText = (EditText) findViewById(R.id.edit_feedback_comment);
        commentText.setHint(CommonUtils.findString("hint_feedback_comment", R.string.hint_feedback_comment));
        // A saved rating above 0 is shown again, so a reopened screen keeps the earlier choice; 0
        // leaves the bar at its layout default.
        if (testAppStatus != null && testAppStatus.getAppRating() > 0) {
            ratingBar.setRating(testAppStatus.getAppRating());
        }

        submitButton = (ProceedButtonView) findViewById(R.id.btn_feedback_submit);
        submitButton.setText(CommonUtils.findString("submit", R.string.submit));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
        submitButton.setEnabled(true);
    }

    private void submitFeedback() {
        float rating = ratingBar.getRating();
        // A null text gives an empty comment, and a comment of only spaces also becomes empty.
        String comment = commentText.getText() != null ? commentText.getText().toString().trim() : "";
        if (testAppStatus != null) {
            // Saved before the request, so the rating is kept even when the api fails or no
            // request is sent.
            testAppStatus.setAppRating(rating);
            testAppStatus.save(getApplicationContext());
        }
        // Without auth details or test status nothing is sent, and the session ends at once.
        if (authDetail == null || testAppStatus == null) {
            finishSession();
            return;
        }
        // Disabled so a second tap cannot send another request. Both callbacks end in
        // finishSession, so the button is never enabled again.
        submitButton.setEnabled(false);
        showProgressDialog(CommonUtils.findString("msg_loading", R.string.msg_loading));
        runFeedbackApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(), getAmcatId(),
                String.valueOf((int) rating), comment);
    }

    /**
     * Params amcatId, rating (0 to 5), comment; the response is only logged.
     */
    private void runFeedbackApi(String loginDomain, String apiToken, String apiSecretKey, String amcatId, String rating, String comment) {
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, loginDomain).getURL("URL_SVAR_FEEDBACK"));
        apiParams.addParamPair("amcatId", amcatId);
        apiParams.addParamPair("rating", rating);
        apiParams.addParamPair("comment", comment);
        apiParams.addHeaderPair("X-Api-AuthToken", apiToken);
        // Signed with the token and secret key over the param map, the url and the method name as
        // they stand at this point. The signature then goes out as a header beside the token.
        String signature = ApiSignature.createSignature(apiToken, apiSecretKey, apiParams.getParamMap(), apiParams.getUrl(),
                Utility.getHttpMethodString(apiParams.getHttpMethod()));
        apiParams.addHeaderPair("X-Api-Signature", signature);
        RequestParams requestParams = apiParams.createRequestParams("RUN_FEEDBACK_TAG");
        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                hideProgressDialog();
                AMLog.d("feedback submitted : " + apiResponse.getData());
                CommonUtils.saveLogIntoDB(getApplicationContext(), "FeedbackRatingActivity", "Feedback submitted", "info", "", isSvarIdLogin(), getAmcatId());
                finishSession();
            }

            @Override
            public void onApiError(Exception exception) {
                hideProgressDialog();
                AMLog.e(exception);
                CommonUtils.saveLogIntoDB(getApplicationContext(), "FeedbackRatingActivity", "Feedback submit failed", "error", String.valueOf(exception), isSvarIdLogin(), getAmcatId());
                finishSession();
            }
        });
    }

    private void finishSession() {
        // A spoken-test login, or any login without user details, goes to the login screen and
        // never to test complete.
        if (isSvarIdLogin() || userDetails == null) {
            ThankYouScreen.startLoginScreen(this, null);
        } else {
            if (testAppStatus != null) {
                // Both the resume and the launcher screen point to test complete, so a later
                // resume or relaunch is routed there rather than back to this screen.
                testAppStatus.setResumeActivity(TestCompleteActivity.class.getName());
                testAppStatus.setLauncherActivity(TestCompleteActivity.class.getName());
                testAppStatus.save(getApplicationContext());
            }
            Intent intent = getBaseForwardIntent();
            intent.setClass(this, TestCompleteActivity.class);
            // The redirect flag is passed on as received, or as false when it is absent.
            intent.putExtra("EXTRA_SHOULD_REDIRECT", getIntent().getBooleanExtra("EXTRA_SHOULD_REDIRECT", false));
            startActivity(intent);
        }
        // Runs on both paths, so this screen is always closed once the session ends.
        finish();
    }

    @Override
    public boolean handleOnBackPress() {
        return true;
    }

    @Override
    public boolean handleQuitTest() {
        return false;
    }
}

/*
 * Shows the end-of-test screen: it stops the image-capture and background-video services, then
 * offers a Play Store link, a refer-a-friend field and a join checkbox with a finish button. A
 * referral is sent as a signed POST once the field holds either a number of at least ten
 * characters or an email address. Finish either calls the join API when the box is ticked or
 * routes to the auto-login end screen or the thank-you screen. The progress dialog is shown by
 * each click handler before its request and hidden inside that request's callbacks, and each
 * screen view and button tap is sent to the analytics tracker.
 */
package com.norrolio.testamcatlib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.AutoLoginData;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.service.BackgroundVideoRecorder;
import com.norrolio.testamcatlib.service.ImageCaptureService;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;

/**
 * This screen is displayed once the test is completed by the user.
 *
 * */
public class TestCompleteActivity extends AmcatBaseActivity {
    private ProceedButtonView proceedButtonView;
    private EditText referFriendId;
    private CustomTextView successText;
    private ImageView imageView;
    /**
     * Checkbox state as 1 (ticked) or 0 (unticked); it starts at 1, so the join request is sent on
     * finish unless the user unticks the box first.
     */
    private int wishChecked = 1;
    /**
     * Kept in a field so that each dialog's own click listener can reach it and dismiss it.
     */
    private AlertDialog alertDialog;

    /**
     * Default analytics tracker; set up first in onCreate and reused by the click handlers for
     * event hits.
     */
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen-view hit is sent before super.onCreate, so it is recorded even before the
        // base activity sets itself up.
        mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
        mTracker.setScreenName(CommonUtils.findString("screen_refer_to_a_friend", R.string.screen_refer_to_a_friend));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onCreate(savedInstanceState);
        //stop image capture service
        stopService(new Intent(getApplicationContext(), ImageCaptureService.class));

        //stop video recording
        if(CommonUtils.isMyServiceRunning(this, BackgroundVideoRecorder.class)){
            // Logged to the local database with the login type and id, and only when the recorder
            // is found running; the stop call uses the intent held by the base activity.
            CommonUtils.saveLogIntoDB(getApplicationContext(), "TestCompleteActivity - onCreate", "Stop background video recording", "info", "", isSvarIdLogin(), getAmcatId());
            stopService(backgroundVideoRecordingService);
        }

        // Parcelled data is read before the layout is inflated and initialise runs, so anything it
        // sets is ready for the views.
        extractParcelledData();
        setContentView(R.layout.activity_test_complete);
        this.menuActionEnable(true, false, false, false);
        setupToolbar(R.id.toolbar, CommonUtils.findString("test_complete_activity_name", R.string.test_complete_activity_name), false, false, true);
        initialise();
    }

    /**
     * Binds every view on the screen to its localised text from CommonUtils.findString and
     * attaches all click listeners; it must run after setContentView, because every lookup here
     * reads the inflated layout.
     */
    private void initialise(){
        CustomTextView firstTextView = (CustomTextView)findViewById(R.id.txt_download_myamcat);
        firstTextView.setText(CommonUtils.findString("txt_download_myamcat", R.string.txt_download_myamcat));

        CustomTextView thirdTextView = (CustomTextView)findViewById(R.id.txt_view_wish_join);
        thirdTextView.setText(CommonUtils.findString("txt_view_wish_join", R.string.txt_view_wish_join));


        CustomTextView checkBoxText = (CustomTextView)findViewById(R.id.check_box_text);
        checkBoxText.setText(CommonUtils.findString("check_box_text", R.string.check_box_text));

        CustomTextView feedbackText = (CustomTextView)findViewById(R.id.txt_refer_friend);
        feedbackText.setText(CommonUtils.findString("txt_refer_friend", R.string.txt_refer_friend));

        successText = (CustomTextView)findViewById(R.id.submitted_success_text);
        successText.setText(CommonUtils.findString("feedback_refer_friend_success", R.string.feedback_refer_friend_success));

        imageView = (ImageView) findViewById(R.id.check_image_view);


        referFriendId = (EditText)findViewById(R.id.edit_txt_mail_id);
        referFriendId.setHint(CommonUtils.findString("edit_txt_email_hint", R.string.edit_txt_email_hint));
        if (referFriendId != null)
            referFriendId.setImeOptions(EditorInfo.IME_ACTION_DONE);

        ImageView sendImage = (ImageView) findViewById(R.id.image_view_send);

        ImageView playStoreImage = (ImageView) findViewById(R.id.image_view_play_store);
        if(playStoreImage != null){
            playStoreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.norrolio.myamcat&hl=en"));
                    // Keeps the Play Store task out of the recents list.
                    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(i);

                    mTracker.send(new HitBuilders.EventBuilder().setCategory(CommonUtils.findString("category_myamcat_download_cta", R.string.category_myamcat_download_cta)).build());
                }
            });
        }


        if(sendImage!=null){
            sendImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTracker.send(new HitBuilders.EventBuilder().setCategory(CommonUtils.findString("category_refer_a_friend_cta", R.string.category_refer_a_friend_cta)).build());
                    // Decides whether the input is a phone number or an email: a value
                    // Double.parseDouble accepts is taken as a number, and a value it rejects
                    // falls through to the email pattern in the catch.
                    String data = referFriendId.getText().toString();
                    if(TextUtils.isEmpty(data)){
                        LoginActivity.setStyledErrorMessage(referFriendId, CommonUtils.findString("error_field_required", R.string.error_field_required), CommonUtils.getColor(getResources(), R.color.text_color_yellow));
                        return;
                    }
                    try{
                        // throws if the input is not a number
                        Double.parseDouble(data);
                        // For example, "9876543210" parses and has 10 characters, so it is sent as
                        // contact type "1"; "12345" parses but has only 5, so the invalid-number
                        // error is shown and nothing is sent.
                        if (data.length() >= 10) {
                            showProgressDialog(CommonUtils.findString("msg_loading", R.string.msg_loading));
                            runReferFriendApi("1",  data);
                        } else{
                            LoginActivity.setStyledErrorMessage(referFriendId, CommonUtils.findString("invalid_contact_number", R.string.invalid_contact_number), CommonUtils.getColor(getResources(), R.color.text_color_yellow));
                        }
                    }
                    catch (NumberFormatException e){
                        // it means its an email
                        if (Patterns.EMAIL_ADDRESS.matcher(data).matches()) {
                            showProgressDialog(CommonUtils.findString("msg_loading", R.string.msg_loading));
                            runReferFriendApi("2",  data);
                        }
                        else{
                            LoginActivity.setStyledErrorMessage(referFriendId, CommonUtils.findString("error_invalid_email", R.string.error_invalid_email), CommonUtils.getColor(getResources(), R.color.text_color_yellow));
                            AMLog.d(e.getMessage());
                        }
                    }

                }
            });
        }

        imageView.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {
                // Toggles between the two states and swaps the drawable to match, so the image
                // always shows the current value of wishChecked.
                if(wishChecked==0){
                    imageView.setImageResource(R.drawable.checkbox_selected);
                    wishChecked=1;
                }
                else{
                    imageView.setImageResource(R.drawable.checkbox_unselected);
                    wishChecked=0;
                }
            }
        });

        proceedButtonView = findViewById(R.id.test_complete_finish_btn);
        proceedButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ticked, navigation waits for the join request; both of its callbacks then
                // open the thank-you screen, so a failed join still moves the user on.
                if(wishChecked == 1){
                    showProgressDialog(CommonUtils.findString("msg_loading", R.string.msg_loading));
                    runJoinMyAMCATApi();
                }else {
                    // Unticked: a stored auto-login record whose flag is set sends the user to the
                    // auto-login end screen, and any other case goes to the thank-you screen.
                    AutoLoginData autoLoginData = UserDatabaseHelper.fetchAutoLoginData(TestCompleteActivity.this);
                    if(autoLoginData != null && autoLoginData.isAutoLogin()) {
                        Intent intent = new Intent(TestCompleteActivity.this, AutoLoginEndMessageActivity.class);
                        // Clears the task so the test screens cannot be returned to from the end
                        // screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // A redirect goes to the return URL, which a partner's link may not carry: without one, the plain end.
                        boolean redirect = getIntent().getBooleanExtra("EXTRA_SHOULD_REDIRECT", false) && autoLoginData.getReturnUrl() != null;
                        intent.putExtra("EXTRA_ACTION_TYPE", redirect ? "ACTION_REDIRECT_TO_URL" : "ACTION_TEST_COMPLETED");
                        if (redirect) {
                            intent.setData(Uri.parse(autoLoginData.getReturnUrl()));
                        }
                        startActivity(intent);
                        finish();
                    } else{
                        ThankYouScreen.startLoginScreen(TestCompleteActivity.this, null);
                    }
                }
            }
        });

        proceedButtonView.setText(CommonUtils.findString("txt_test_complete_finish", R.string.txt_test_complete_finish));
        proceedButtonView.setEnabled(true);
    }


    /**
     * Adds nothing to the base class; it only delegates.
     */
    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
    }

    @Override
    public boolean handleOnBackPress() {
        return false;
    }

    @Override
    public boolean handleQuitTest() {
        return false;
    }


    private void runJoinMyAMCATApi() {
            // Signed POST carrying only the amcatId. The signature covers the parameter map, URL
            // and method string, so any parameter must be added before createSignature, or the
            // server would receive a parameter the signature does not cover.
            ApiParams joinMyAmcatParams = new ApiParams(1, new ApiUrl(TestCompleteActivity.this, testAppStatus.getLoginDomain()).getURL("URL_JOIN_MYAMCAT"));
            joinMyAmcatParams.addParamPair("amcatId", getAmcatId());
            String signature = ApiSignature.createSignature(authDetail.getApiToken(), authDetail.getApiSecretKey(), joinMyAmcatParams.getParamMap(),
                    joinMyAmcatParams.getUrl(), Utility.getHttpMethodString(joinMyAmcatParams.getHttpMethod()));
            // The token and signature go as headers after signing, because the signature input is
            // the parameter map, not the headers.
            joinMyAmcatParams.addHeaderPair("X-Api-AuthToken", authDetail.getApiToken());
            joinMyAmcatParams.addHeaderPair("X-Api-Signature", signature);
            RequestParams requestParams = joinMyAmcatParams.createRequestParams("RUN_JOIN_MYAMCAT_TAG");
            ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
                @Override
                public void onApiError(Exception error) {
                    hideProgressDialog();
                    ThankYouScreen.startLoginScreen(TestCompleteActivity.this, null);

                }

                @Override
                public void onApiSuccess(ApiResponse response) {
                    hideProgressDialog();
                    AMLog.d("Login success"+response.getMessage());
                    ThankYouScreen.startLoginScreen(TestCompleteActivity.this, null);
                }
            });
    }

    private void runReferFriendApi(String contactType, String contactInfo) {
        // Same signing sequence as the join request, with the contact type ("1" number, "2" email)
        // and the raw input added as parameters before the signature is computed.
        ApiParams joinMyAmcatParams = new ApiParams(1, new ApiUrl(TestCompleteActivity.this, testAppStatus.getLoginDomain()).getURL("URL_REFER_FRIEND"));
        joinMyAmcatParams.addParamPair("amcatId", getAmcatId());
        joinMyAmcatParams.addParamPair("referredContactType", contactType);
        joinMyAmcatParams.addParamPair("referredContactInfo", contactInfo);
        String signature = ApiSignature.createSignature(authDetail.getApiToken(), authDetail.getApiSecretKey(), joinMyAmcatParams.getParamMap(),
                joinMyAmcatParams.getUrl(), Utility.getHttpMethodString(joinMyAmcatParams.getHttpMethod()));
        joinMyAmcatParams.addHeaderPair("X-Api-AuthToken", authDetail.getApiToken());
        joinMyAmcatParams.addHeaderPair("X-Api-Signature", signature);
        RequestParams requestParams = joinMyAmcatParams.createRequestParams("RUN_REFER_FRIEND_TAG");
        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception error) {
                hideProgressDialog();
                // A transport error shows its own exception message in a dismiss-only dialog.
                alertDialog = TestUtil.showAlertDialog(TestCompleteActivity.this, "", error.getMessage(), "", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                hideProgressDialog();
                AMLog.d("refer friend success"+response.getMessage());
                try {
                    // The response data is read as a JSON string; only an isSuccess value of true
                    // counts as accepted, and both a false value and a JSON parse failure show the
                    // same generic error dialog.
                    CustomJsonObject authObject = new CustomJsonObject((String) response.getData());
                    if (authObject.getBoolean("isSuccess")) {
                        handleAfterSuccessFullySubmit();
                    } else{
                        alertDialog = TestUtil.showAlertDialog(TestCompleteActivity.this, "", CommonUtils.findString("something_went_wrong", R.string.something_went_wrong), "", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    alertDialog = TestUtil.showAlertDialog(TestCompleteActivity.this, "", CommonUtils.findString("something_went_wrong", R.string.something_went_wrong), "", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Hides the keyboard, shows the success text and clears the field, keeping the text visible
     * until the user starts typing again.
     */
    private void handleAfterSuccessFullySubmit() {
        CommonUtils.hideSoftKeyboard(this);
        successText.setVisibility(View.VISIBLE);
        referFriendId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted, so a single typed character
                // hides the success text while deleting does not.
                if(count==1){
                    successText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The watcher is attached before clearing, but clearing inserts zero characters (count is
        // 0), so the success text just shown stays visible.
        referFriendId.setText("");
    }
}

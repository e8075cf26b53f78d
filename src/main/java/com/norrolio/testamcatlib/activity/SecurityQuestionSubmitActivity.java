/*
 * Shows a security question for a resumable test, collects the candidate's answer and posts it to
 * the resume-test endpoint, passing the result back to the calling screen. On create it builds the
 * views first, then reads the resumable test from the intent and fills in the question, and
 * optionally shows a data protection notice in a WebView overlay. On resume it may request
 * location permission and start location updates; the coordinates go into static fields that the
 * static request builder later reads. A successful authentication writes resume status, candidate
 * details and module info to the local database, then finishes with RESULT_OK and the parsed
 * objects as extras.
 */
package com.norrolio.testamcatlib.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.model.CandidateDetails;
import com.norrolio.testamcatlib.model.ConfigEntity;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.ResumableTest;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.TestDetailAmcat;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.LocationHelper;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ModuleInfoView;
import com.norrolio.testamcatlib.views.ProceedButtonView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityQuestionSubmitActivity extends AmcatBaseActivity {

    /**
     * Cleared at the start of every onResume and set to true only when a location permission
     * request is launched from there.
     */
    public static boolean IS_START_FOR_RESULT = false;
    private ResumableTest resumeTest;
    private EditText edtAnswer;
    private CustomTextView textQuestion;
    private ProceedButtonView proceedButton;
    private AlertDialog alertDialog;
    /**
     * Cleared only when the location settings request is cancelled while CAPTURE_GEO_LOCATION is
     * 2; after that, onResume stops asking for permission.
     */
    private boolean shouldAskForPermission = true;
    /**
     * Set just before the screen is left on purpose (settings page, success, or an error dialog
     * that finishes). onPause reads it so that these exits skip the resume-activity redirect.
     */
    private boolean isGoingToSecurityQues = false;
    /**
     * Static so the static runResumeTestApi can check it; it turns true on the first location
     * update and is never reset here.
     */
    private static boolean isLocationAvailable = false;

    LocationHelper easyLocationProvider;
    /**
     * Static coordinates from the latest location update, read by runResumeTestApi when it builds
     * the location parameter.
     */
    private static double latitude = 0, longitude = 0;
    private Tracker mTracker;
    /**
     * Static copy of the inherited configEntity, set in onCreate, so that the static
     * runResumeTestApi can add the DPN parameters.
     */
    private static ConfigEntity configEntityStatic;
    private WebView webView;
    private ConstraintLayout dialogTC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Get a Tracker
        mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
        mTracker.setScreenName(CommonUtils.findString("screen_security_question", R.string.screen_security_question));
        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // The tracker is fetched and the screen view is sent before super.onCreate runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question_submit);

        setupToolbar(R.id.toolbar, CommonUtils.findString("title_amcat", R.string.title_amcat).toUpperCase(), false, true, false);
        initViews();

        // Must follow initViews, because fillViewWithData writes into textQuestion, which only
        // exists after the views are looked up.
        extractParcelledData();
        configEntityStatic = configEntity;
        // The notice overlay opens only when the config exists, the notice flag is on and the
        // notice text is non-null; otherwise the skip is logged to the local database.
        if (configEntity != null && configEntity.isShowDataProtectionNotice() && configEntity.getDataProtectionNoticeText() !=null) {
            openPopup();
        }
        else {
            CommonUtils.saveLogIntoDB(getApplicationContext(), "SecurityQuestionSubmitActivity On create", "Config entity null", "info", "DPN WILL NOT BE SHOWN", testAppStatus==null?false:testAppStatus.isSvarIdLogin() , userDetails == null?"":userDetails.getAmcatId());
        }

    }

    private void initViews() {
        CustomTextView label_text_question = findViewById(R.id.label_security_question_text_question);
        label_text_question.setText(CommonUtils.findString("label_security_question_text_question", R.string.label_security_question_text_question));

        textQuestion = findViewById(R.id.text_question_security_screen);
        textQuestion.setText(CommonUtils.findString("sampletext", R.string.sampletext));
        proceedButton = findViewById(R.id.proceedButtonView_security_screen);
        edtAnswer = findViewById(R.id.editText_answer_security_screen);
        // The hint is set here. The proceed button is enabled only by the text watcher below, once
        // the answer is non-empty.
        edtAnswer.setHint(CommonUtils.findString("hint_security_screen_answer", R.string.hint_security_screen_answer));
        ModuleInfoView view = findViewById(R.id.module_info_security_screen);
        if (view != null) {
            view.setHeadingTitleText("Security Question");
            view.handleSubHeadingVisibility(false);
        }
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            handleProceedClick();
            }
        });
        edtAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int imeOptions, KeyEvent keyEvent) {
                // The Done action is the keyboard's way to submit. The watcher below sets it as
                // the IME option only while the field holds text.
                if (imeOptions == EditorInfo.IME_ACTION_DONE) {
                    handleProceedClick();
                    return true;
                }
                return false;
            }
        });
        edtAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
            // Any non-empty text, even a single space, enables proceeding; clearing the field
            // disables the button again.
            if (editable.toString().length() > 0) {
                proceedButton.setEnabled(true);
                edtAnswer.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                proceedButton.setEnabled(false);
                edtAnswer.setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
            }
            }
        });
        webView = findViewById(R.id.webView_TC);
        dialogTC = findViewById(R.id.dialog_TC);
        CustomTextView ok = findViewById(R.id.ctv_va_ok);
        ok.setText(CommonUtils.findString("action_OK", R.string.action_OK));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the data protection notice overlay; INVISIBLE keeps its layout space,
                // and nothing else is recorded.
                dialogTC.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Does nothing on an empty answer and only logs an error when auth details or the resumable
     * test are missing. Otherwise it checks the geolocation rule and sends the answer through
     * runResumeTestApi. Retries from serverFault and somethingWentWrong call back into this
     * method.
     */
    private void handleProceedClick(){
        String answer = edtAnswer.getText().toString();
        if(answer.length() > 0){
            // JSONObject.quote escapes the answer, so for the answer He said "hi" the payload
            // becomes {"answer":"He said \"hi\""}, which is still valid JSON.
            String authInfo = "{\"answer\":" + JSONObject.quote(answer) + "}";
            if(authDetail != null && resumeTest != null) {
                SharedPreferences sp = getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE);
                int captureGeoLocation = sp.getInt("CAPTURE_GEO_LOCATION", 0);
                // A setting of 1 means location is compulsory: with no fix yet, the user is sent
                // to this app's system settings page instead of submitting. The flag is set first
                // so the resulting onPause does not redirect.
                if(captureGeoLocation == 1 && !isLocationAvailable) {
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "SecurityQuestionSubmitActivity - Location Not Found", "Location not found when compulsory", "info", "", false, getAmcatId());
                    TestUtil.showAlertDialog(SecurityQuestionSubmitActivity.this, "", CommonUtils.findString("geo_location_necessary", R.string.geo_location_necessary), "", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            isGoingToSecurityQues = true;
                            startActivity(intent);
                        }
                    });
                    return;
                }
                // The progress dialog shown here is hidden in both callbacks, including when a
                // parse failure is routed through onApiError.
                showProgressDialog(CommonUtils.findString("msg_submit_security_question_progress", R.string.msg_submit_security_question_progress));
                runResumeTestApi(captureGeoLocation, getApplicationContext(), testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(), String.valueOf(resumeTest.getAmcatId()), authInfo, new ApiCallBacks() {
                    @Override
                    public void onApiError(Exception e) {
                        AMLog.d("here failed");
                        hideProgressDialog();
                        BaseTestAmcatException.handleException(SecurityQuestionSubmitActivity.this, e);
                    }

                    @Override
                    public void onApiSuccess(ApiResponse response) {
                        AMLog.d("here success");
                        hideProgressDialog();
                        try {
                            // The answer is stored in testAppStatus on every successful response,
                            // before isAuthenticated is checked.
                            testAppStatus.setAuthInfo(authInfo);
                            CustomJsonObject customJsonObject = new CustomJsonObject((String) response.getData());
                            boolean isAuth = customJsonObject.getBoolean("isAuthenticated");
                            // A wrong answer only shows the server's message; dismissing it leaves
                            // the screen open so the user can try again.
                            if (!isAuth) {
                                showDialog(response.getMessage(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (alertDialog != null) alertDialog.dismiss();
                                    }
                                });
                            } else {
                                TestDetailAmcat newTestDetailAmcat = TestDetailAmcat.parse(customJsonObject);
                                // The resume status arrives as a nested JSON string and is parsed
                                // on its own. Its database row id, narrowed to int, becomes its
                                // pid.
                                ResumeStatus resumeStatus = ResumeStatus.parse(new CustomJsonObject(customJsonObject.getString("resumeStatus")));
                                resumeStatus.setPid((int) UserDatabaseHelper.insertResumeStatusIntoDB(getApplicationContext(), resumeStatus));

                                userDetails = UserDatabaseHelper.updateAmcatIdUserDetail(getApplicationContext(), userDetails, newTestDetailAmcat.getAmcatId());
                                CommonUtils.crashlyticsSetCustomData(null, userDetails.getAmcatId(), true);

                                //candidate Details
                                CandidateDetails candidateDetails = CandidateDetails.parseCandidateDetails(new CustomJsonObject(customJsonObject.getString("candidateDetails")));
                                // The table is emptied before the insert, so only this candidate's
                                // details stay stored.
                                UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblCandidateDetails");
                                UserDatabaseHelper.insertCandidateDetailsIntoDB(getApplicationContext(), candidateDetails);

                                // Module rows are replaced only when the parsed test lists chosen
                                // modules. Their statuses are set from the resume status and then
                                // written back.
                                if (newTestDetailAmcat != null && newTestDetailAmcat.getChosenModules() != null) {
                                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblModuleInfo");
                                    UserDatabaseHelper.insertModuleInfoAmcatTestDB(getApplicationContext(), newTestDetailAmcat.getChosenModules());
                                    ModuleInfo.updateModuleStatus(newTestDetailAmcat.getChosenModules(), resumeStatus, ModuleStatus.getInstance(0));
                                    UserDatabaseHelper.updateModuleInfoModuleStatus(getApplicationContext(), newTestDetailAmcat.getChosenModules());
                                }
                                // The parsed objects go back to the caller as extras with
                                // RESULT_OK. The flag is set before finish so that onPause does
                                // not redirect.
                                Intent intent = getBaseForwardIntent();
                                intent.putExtra("EXTRA_USER_DETAIL", userDetails);
                                intent.putExtra("EXTRA_TEST_DETAILS_AMCAT", newTestDetailAmcat);
                                intent.putExtra("EXTRA_RESUME_STATUS", resumeStatus);
                                intent.putExtra("EXTRA_CANDIDATE_DETAILS", candidateDetails);
                                setResult(RESULT_OK, intent);
                                isGoingToSecurityQues = true;
                                finish();
                            }
                        } catch (JSONException e) {
                            AMLog.e(e);
                            onApiError(e);
                        } catch (CriticalValueInvalidException e) {
                            e.printStackTrace();
                            AMLog.e(e);
                            onApiError(e);
                        }
                    }
                });
            } else {
                AMLog.e(new Exception("Auth detail or resume test is null"));
            }
        }
    }

    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
        if (getIntent() != null) {
            // A missing resumable test shows a server error dialog, and dismissing it closes the
            // screen; with no intent at all, an internet-unavailable dialog does the same.
            resumeTest = getIntent().getParcelableExtra("EXTRA_RESUMABLE_TEST_SECURITY_QUESTION");
            if (resumeTest != null) {
                fillViewWithData(resumeTest);
            } else {
                alertDialog = TestUtil.showAlertDialog(SecurityQuestionSubmitActivity.this, "", CommonUtils.findString("msg_server_error", R.string.msg_server_error), "", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        isGoingToSecurityQues = true;
                        finish();
                    }
                });
            }
        } else {
            alertDialog = TestUtil.showAlertDialog(SecurityQuestionSubmitActivity.this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), CommonUtils.findString("internetUnavailable", R.string.internetUnavailable), "", true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    isGoingToSecurityQues = true;
                    finish();
                }
            });
        }
    }

    private void fillViewWithData(ResumableTest resumableTest) {
        // Picks the question text for the user's interface language; this needs userDetails and
        // the security question to be present.
        textQuestion.setText(resumableTest.getSecurityQuestion().getSecurityQuestionText(userDetails.getInterfaceLanguage()));
    }

    /**
     * Builds and sends the signed POST to the resume-test URL. Every request parameter has to be
     * added before the signature is computed, because the signature covers the parameter map and
     * later headers are not part of it.
     */
    public static void runResumeTestApi(int captureGeoLocation, Context context, String loginDomain, String apiToken, String secretKey, String amcatId, String authInfo, ApiCallBacks callBacks) {
        // 1 = POST
        ApiParams apiParams = new ApiParams(1, new ApiUrl(context, loginDomain).getURL("URL_RESUME_TEST"));
        apiParams.addParamPair("amcatId", amcatId);
        apiParams.addParamPair("authInfo", authInfo);
        // The answer JSON is also saved in shared preferences under SecurityJson before the
        // request goes out.
        CommonUtils.saveStringDataIntoSharedPreference(context, "SecurityJson", authInfo);
        CommonUtils.addDPNParams(apiParams, configEntityStatic);
        apiParams.addParamPair("authType", "2"); // 2: secret question
        // Location is sent for any non-zero capture setting, but only once a fix has arrived;
        // without one the request goes out with no location parameter.
        if (captureGeoLocation > 0 && isLocationAvailable) {
            MyLinkedHashMap<String, Double> dataMap = new MyLinkedHashMap<>();
            // A coordinate of exactly 0 is put in the map as null rather than 0.
            dataMap.put("latitude", latitude == 0 ? null : latitude);
            dataMap.put("longitude", longitude == 0 ? null : longitude);
            try {
                // The JSON is URL-encoded, so {"latitude":12.5,"longitude":77.1} is sent as
                // %7B%22latitude%22%3A12.5%2C%22longitude%22%3A77.1%7D.
                apiParams.addParamPair("location", URLEncoder.encode(new Gson().toJson(dataMap), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The signature covers the token, secret, current parameters, URL and method name. The
        // token and signature are then sent as headers.
        String apiSignature = ApiSignature.createSignature(apiToken, secretKey, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("Api Signature : " + apiSignature);
        AMLog.d("param amcatId : " + amcatId);
        apiParams.addHeaderPair("X-Api-AuthToken", apiToken);
        apiParams.addHeaderPair("X-Api-Signature", apiSignature);
        ApiUtil.executePostRequest(context, apiParams.createRequestParams("RUN_RESUME_TEST_TAG"), callBacks);
    }

    private void showDialog(String msg, View.OnClickListener positiveClick) {
        alertDialog = TestUtil.showAlertDialog(SecurityQuestionSubmitActivity.this, "", msg, "", false, positiveClick);
    }

    @Override
    public boolean handleQuitTest() {
        return super.handleQuitTest();
    }

    @Override
    public boolean serverFault(ApiResponse apiResponse) {
        if(!super.serverFault(apiResponse)){
            // Retries the submission until apiRetryCount reaches MAX_API_RETRY_COUNT. At that
            // point the count goes back to 0 and a retry dialog opens. It returns true in every
            // case, including when the base class already handled the fault.
            if(apiRetryCount < Constants.MAX_API_RETRY_COUNT) {
                apiRetryCount++;
                handleProceedClick();
            }
            else{
                apiRetryCount=0;
                somethingWentWrong(apiResponse.getMessage());
            }
        }
        return true;
    }

    @Override
    public void somethingWentWrong(String msg) {
        // The retry button dismisses the dialog and resends the current answer through
        // handleProceedClick.
        alertDialog = TestUtil.showAlertDialog(SecurityQuestionSubmitActivity.this, "", CommonUtils.findString("something_went_wrong", R.string.something_went_wrong), CommonUtils.findString("label_retry", R.string.label_retry).toUpperCase(), false, false, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                handleProceedClick();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the soft keyboard each time the screen comes back, for example on return from the
        // settings page.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        IS_START_FOR_RESULT = false;
        int permissionCheckCoarse = getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, getPackageName());
        SharedPreferences sp = getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE);
        boolean captureGeoLocation = sp.getInt("CAPTURE_GEO_LOCATION", 0) != 0;

        // Any non-zero CAPTURE_GEO_LOCATION starts location handling: request coarse and fine
        // permission if coarse is missing, otherwise start updates.
        if (captureGeoLocation && shouldAskForPermission) {
            if (permissionCheckCoarse != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 6);
                IS_START_FOR_RESULT = true;
            } else {
                getLocation();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 22: location settings request
        if (requestCode == 22) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Log.i("Register", "User agreed to make required location settings changes.");
                    getLocation();
                    break;
                case Activity.RESULT_CANCELED:
                    Log.i("Register", "User chose not to make required location settings changes.");
                    SharedPreferences sp = getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE);
                    int captureGeoLocation = sp.getInt("CAPTURE_GEO_LOCATION", 0);
                    if (captureGeoLocation == 2)
                        shouldAskForPermission = false;
                    break;
            }
        }
    }

    /**
     * Shows a loading dialog that is hidden only when the first location update arrives. Updates
     * come about every 5000 ms, or as often as every 2000 ms. The helper is registered as a
     * lifecycle observer and removed in onDestroy.
     */
    private void getLocation() {
        showProgressDialog(CommonUtils.findString("msg_loading", R.string.msg_loading));
        easyLocationProvider = new LocationHelper.Builder(this)
                .setInterval(5000L)
                .setFastestInterval(2000)
                .setListener(new LocationHelper.EasyLocationCallback() {
                    @Override
                    public void onGoogleAPIClient(GoogleApiClient googleApiClient, String message) {
                        Log.e("EasyLocationProvider", "onGoogleAPIClient: "+message );
                    }

                    @Override
                    public void onLocationUpdated(double latitude, double longitude) {
                        Log.e("EasyLocationProvider", "onLocationUpdated:: Latitude: " + SecurityQuestionSubmitActivity.latitude + " Longitude: " + SecurityQuestionSubmitActivity.longitude);
                        // Storing into the static fields makes the fix visible to runResumeTestApi
                        // and to the compulsory-location check in handleProceedClick.
                        isLocationAvailable = true;
                        SecurityQuestionSubmitActivity.latitude = latitude;
                        SecurityQuestionSubmitActivity.longitude = longitude;
                        hideProgressDialog();
                    }

                    @Override
                    public void onLocationUpdateRemoved() {
                        Log.e("EasyLocationProvider", "onLocationUpdateRemoved");
                    }
                }).build();
        getLifecycle().addObserver(easyLocationProvider);
    }

    @Override
    protected void onDestroy() {
        // Stops updates and unregisters the helper only if getLocation ran at least once.
        if (easyLocationProvider != null) {
            easyLocationProvider.removeUpdates();
            getLifecycle().removeObserver(easyLocationProvider);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Every pause that was not marked as intentional calls startResumeActivity(true, 0) before
        // the base onPause.
        if (!isGoingToSecurityQues)
            startResumeActivity(true, 0);
        super.onPause();
    }

    private void openPopup(){
        final CustomTextView ok = findViewById(R.id.ctv_va_ok);
        CustomTextView title = findViewById(R.id.title_info);
        // Turns the ARGB colour int into a CSS colour by dropping the first two hex digits, the
        // alpha byte. For example, 0xFF336699 becomes "ff336699" and then "#336699".
        String hexColor = Integer.toHexString(CommonUtils.getColor(getResources(), R.color.text_color_terms_conditions));
        String actualColor = "#" + hexColor.substring(2, hexColor.length());
        AMLog.d("webview color : "+ actualColor);
        title.setText(CommonUtils.findString("registration_dpn_header", R.string.registration_dpn_header));
        ok.setText(CommonUtils.findString("registration_dpn_agree", R.string.registration_dpn_agree));
        // Shows the notice text at 14 px in the derived colour; the OK label then reads as the
        // agree action.
        setInfoToWebview(this,configEntity.getDataProtectionNoticeText(),webView,actualColor, "14");
        dialogTC.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps the given text in an HTML page with a bundled Roboto font face, the given size and
     * colour, and a transparent background, then loads it. Nothing happens when webView is null.
     */
    public static void setInfoToWebview(Activity act, String htmlText, WebView webView, String hexColor, String mFontSize) {
        if (webView != null) {
            webView.setBackgroundColor(CommonUtils.getColor(act.getResources(), android.R.color.transparent));

            StringBuilder webViewData = new StringBuilder();
            // Plain newlines become <br> so the text keeps its line breaks inside the HTML
            // paragraph.
            String htmlText1 = htmlText.replace("\n","<br>");
            String head = "<head><style type=\"text/css\">@font-face {" +
                    "font-family: MyFont;" +
                    "src: url(\"file:///android_asset/fonts/Roboto-Medium.ttf\")" +
                    "}body {" +
                    "font-family: MyFont;font-size:" + mFontSize + "px;color:" + hexColor + ";text-align:left; text-justify:inter-word;}</style></head>";
            webViewData.append("<html>");
            webViewData.append(head);
            webViewData.append("<body style=\"background:transparent;\">");
            webViewData.append("<p align=").append("\"").append("justify").append("\"").append(">").append(htmlText1).append("</p></body></html>");
            AMLog.d(webViewData.toString());
            // With a null base URL, the text loads as inline UTF-8 HTML.
            webView.loadDataWithBaseURL(null, webViewData.toString(), "text/html", "utf-8", null);
        }
    }
}

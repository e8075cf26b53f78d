/*
 * Runs the login screen for the credential test and the numeric SVAR id test, and handles launches
 * from an ACTION_VIEW intent that log in without the form. Before any login, onCreate stops
 * leftover capture, recording and upload work and clears stored test data. Each login first looks
 * up a base URL through AmcatDetailsRepository on a background thread. urlRetrieverCallback then
 * switches on loginType to call runLoginApi or runLoginApiWithSvarId. A success empties and
 * refills the user tables, saves a TestAppStatus and hands the parsed details to
 * TermsConditionsActivity. Failures go through apiExceptionHandlerCallBack to dialogs, and a
 * credential failure can reveal a captcha whose token goes with the next attempt.
 */
package com.norrolio.testamcatlib.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.DialerKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.work.WorkManager;

import com.norrolio.commonslib.network.RequestManager;
import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.application.TestAmcatLibApp;
import com.norrolio.testamcatlib.callbacks.AmcatBaseUrlRetrieverCallback;
import com.norrolio.testamcatlib.callbacks.ApiExceptionHandlerCallBack;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.LoginType;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.exceptions.ServerFaultException;
import com.norrolio.testamcatlib.fragments.dialogs.LoginMessageFragment;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.AutoLoginData;
import com.norrolio.testamcatlib.model.AutoLoginDetails;
import com.norrolio.testamcatlib.model.ConfigEntity;
import com.norrolio.testamcatlib.model.ProctoringDetail;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.repository.AmcatDetailsRepository;
import com.norrolio.testamcatlib.service.BackgroundVideoRecorder;
import com.norrolio.testamcatlib.service.ImageCaptureService;
import com.norrolio.testamcatlib.service.UploadAnswersServiceVideo;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.ForceUpdate.ForceUpdateUtils;
import com.norrolio.testamcatlib.utils.LocaleMapper;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen offering AMCAT login via username/password and SVAR id login.
 */
public class LoginActivity extends AppCompatActivity implements FragmentSingleButtonInteractionCallback{

    /**
     * Also used as the source label for every TestAppStatus this screen creates.
     */
    private static final String TAG = "LoginActivity";

    /**
     * Intent extra key for a Bundle that hitAutoLoginFailureApi reads; the Bundle is expected to
     * hold the strings autologinInfo, isSuccess and failedReason.
     */
    public static final String AUTO_LOGIN_DATA_KEY = "AutoLoginData";

    /**
     * Values for troubleLinkType. Selecting a tab sets 1 or 2, and a failed credential or id login
     * sets 4 or 3. The link's click handler switches on the value only to choose which analytics
     * event to send before it opens the FAQ screen.
     */
    private static final int LINK_TYPE_TAKE_AMCAT = 1;
    private static final int LINK_TYPE_TAKE_SVAR = 2;
    private static final int LINK_SVAR_TYPE_HAVING_TROUBLE = 3;
    private static final int LINK_AMCAT_TYPE_HAVING_TROUBLE = 4;
    private static final String[] SUPPORTED_COUNTRY_NAMES = {"China","US","Global"};

    /**
     * Set while a login request is in flight.
     */
    private boolean mAuthTask;

    // UI references.
    private LinearLayout llAmcatContainer;
    private EditText mEmailView;
    private EditText mPasswordView;

    /**
     * Numeric id input; it is shown only while the id tab is selected and is accepted by
     * attemptSvarIdLogin.
     */
    private EditText mEdtSvarLogin;
    /**
     * showProgress swaps this spinner with mLoginFormView while a login request runs.
     */
    private View mProgressView;
    private View mLoginFormView;
    /**
     * Holds the most recent dialog so that its own click listener can dismiss it; each new dialog
     * replaces the reference.
     */
    private AlertDialog alertDialog;

    private Button takeAmcatView;
    private Button takeSvarView;
    private CustomTextView textWhatSvarLink;
    /**
     * One of the LINK_* constants, read when the trouble/info link under the form is tapped.
     */
    private int troubleLinkType;
    private Button mEmailSignInButton;
    private LinearLayout flSpinnerCountry;
    /**
     * True while the credential tab is selected; the sign-in button uses it to pick the login
     * method, and the FAQ intent passes it on.
     */
    private boolean isTakeAmcat;
    /**
     * Read from the IS_APP_FRESH_START extra, defaulting to true. When it is true and the stored
     * device language is English, initNormalLogin empties the cached language strings.
     */
    private boolean isAppFreshStart = true;
    // 0 = password hidden, 1 = password visible
    private int passwordVisibilityStatus = 0;


    // details of the logged in user
    private UserDetails userDetails;
    /**
     * These four detail objects are filled by a successful credential login and read again later
     * by getSupportedLocales and getLocales when they start the next screen.
     */
    private ProctoringDetail proctoringDetail;
    private AuthDetails authDetails;
    private ConfigEntity configEntity;
    /**
     * Set only on the ACTION_VIEW path; when present, a failed request uses
     * AutoLoginEndMessageActivity instead of a plain dialog, and a successful login stores it in
     * the database.
     */
    private AutoLoginData autoLoginData;
    /**
     * Must be set before setURLInDataBase(true) or the auto login lookup runs, because
     * urlRetrieverCallback.onSuccess switches on it to decide which login request to send.
     */
    private LoginType loginType;
    private Tracker mTracker;


    /**
     * Language code sent as the lang parameter and used to build ApiUrl. initView sets it from the
     * app configuration, and changeBaseUrl can replace it before a retry.
     */
    private String paramLangValue;
    /**
     * False until the first onStart. That first call only sets it, because onCreate has already
     * started the force update check; later onStart calls run the check again.
     */
    private boolean isUrlSetCalled;
    private ProgressDialog progressDialog;
    /**
     * Counts base URL retries in changeBaseUrl. One retry is allowed, and the next failure resets
     * it to 0 and shows the error.
     */
    private int retryCount;
    /**
     * For captcha usage
     */
    private RelativeLayout captchaView;
    private EditText mCaptchaEditText;
    private ImageView mCaptchaImageView;
    private ImageView mCaptchaRefresh;
    /**
     * Set by the captcha response. While it is non-empty, runLoginApi sends it together with the
     * text typed into mCaptchaEditText.
     */
    private String mCaptchaToken;
    /**
     * Built in initView from Constants.SUPPORTED_INTERFACE_LANGUAGE_LOCALE and walked by
     * changeBaseUrl when it picks another language.
     */
    ArrayList<String> supportedLocales;

    /**
     * Colours the error text by spanning the whole string (0 to text.length()) with one foreground
     * colour, then focuses the view so its error popup is shown.
     */
    public static void setStyledErrorMessage(TextView textView, String text, int color) {
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(color);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(text);
        ssbuilder.setSpan(fgcspan, 0, text.length(), 0);
        textView.setError(ssbuilder);
        textView.requestFocus();
    }

    /**
     * Dismisses the blocking progress dialog when the screen leaves the foreground;
     * hideProgressBar does nothing while the activity is finishing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        hideProgressBar();
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private static void showProgress(final Context context, final View dataView, final View progressView, final boolean show) {

        // A null view makes the assertion throw, and the failure is logged and the method returns
        // without touching the UI.
        try {
            Assert.assertNotNull("DataView is null", dataView);
            Assert.assertNotNull("ProgressView is null", progressView);
        } catch (AssertionFailedError e) {
            AMLog.e(e);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
            // for very easy animations. If available, use these APIs to fade-in
            // the progress progressView.
            int shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

            // The final visibility is applied at once and again when each fade ends. When show is
            // true, the form fades to alpha 0 and the spinner to alpha 1; when it is false, the
            // reverse happens.
            dataView.setVisibility(show ? View.GONE : View.VISIBLE);
            dataView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    dataView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            dataView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows a modal message through TestUtil. If the current session is an auto login, tapping the
     * button also opens AutoLoginEndMessageActivity and finishes this screen before the dialog is
     * dismissed.
     */
    private void showAlertDialog(String message) {
        alertDialog = TestUtil.showAlertDialog(this, "", message, "", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoLoginData != null && autoLoginData.isAutoLogin()) {
                    startActivity(new Intent(LoginActivity.this, AutoLoginEndMessageActivity.class));
                    finish();
                }
                alertDialog.dismiss();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen view is reported before any other step, so it is also sent when a stored auto
        // login sends the user straight on.
        mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
        mTracker.setScreenName(CommonUtils.findString("screen_login", R.string.screen_login));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        isAppFreshStart = getIntent().getBooleanExtra("IS_APP_FRESH_START", true);
        /**
         * A stored auto login already exists: show the end message instead
         */
        if(UserDatabaseHelper.fetchAutoLoginData(getApplicationContext()) != null){
            // finish() does not stop onCreate, so the steps below still run; the isFinishing()
            // check before setURLInDataBase(false) skips the URL setup in this case.
            startActivity(new Intent(this, AutoLoginEndMessageActivity.class));
            finish();
        }

        /**
         * To stop taking photos in background
         */
        stopService(new Intent(this, ImageCaptureService.class));
        // to stop video recording
        if(CommonUtils.isMyServiceRunning(this,BackgroundVideoRecorder.class)) {
            // Whatever test session is left over is torn down before the screen is built: photo
            // capture and video recording services are stopped, answer uploads are cancelled, and
            // TestUtil clears the stored data.
            stopService(new Intent(this, BackgroundVideoRecorder.class));
        }
        stopAnswerUploadTask();
        ToolBarBaseActivity.setWindowFlags(getWindow(), true);
        TestUtil.clearAllData(this);
        super.onCreate(savedInstanceState);

        PrefUtil.setDefaultModuleLang(this, "");
        TestUtil.getStorageDir(this.getApplicationContext(), "testMedia");
        // An ACTION_VIEW launch is an auto login; every other launch shows the login form.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            // auto login: show the logging-in layout and start the login after a short delay
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setContentView(R.layout.auto_login_view);
                            TextView logging_in = (TextView) findViewById(R.id.auto_login_view_logging_in);
                            if (logging_in != null) {
                                logging_in.setText(CommonUtils.findString("auto_login_view_logging_in", R.string.auto_login_view_logging_in));
                            }
                        }
                    });
                    // Runs on the scheduler thread after the layout change has been posted. The
                    // lookup gets urlRetrieverCallback and the auto login region, so a found URL
                    // leads to runLoginApi with isAutoLogin true and the credentials from
                    // autoLoginData.
                    autoLoginData = getIntent().getParcelableExtra(Constants.EXTRA_AUTOLOGIN_DATA);
                    loginType = LoginType.AMCAT_AUTO_LOGIN;
                    AmcatDetailsRepository model = new AmcatDetailsRepository(LoginActivity.this, urlRetrieverCallback);
                    model.getAmcatBaseUrlFromS3(getCurrentLocale().getLanguage(), autoLoginData.getRegion());
                }
            };

            // A single-thread scheduler runs the runnable once, 300 ms after creation; the
            // setContentView inside it is posted to the UI thread.
            ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
            ses.schedule(runnable, 300L, TimeUnit.MILLISECONDS);
        } else {
            initNormalLogin();
        }

        // This is the same ACTION_VIEW test as above. Only normal launches run the default URL
        // setup with the force update check, and not once a stored auto login has ended this screen.
        if (!isFinishing() && (getIntent() == null || getIntent().getAction() == null || !getIntent().getAction().equals(Intent.ACTION_VIEW))) {
            // Shows the progress dialog, looks up the default base URL without a login callback
            // and then runs the force update check.
            setURLInDataBase(false);
        }
        // Runs on every creation, including normal launches, where the missing Bundle is reported
        // as "Getting null data in bundle".
        hitAutoLoginFailureApi();
    }

    /**
     * Stops the upload service if it is running, cancels every WorkManager job with
     * UPLOAD_WORK_TAG, and turns off the auto-start preference so uploads are not started again
     * from this state.
     */
    private void stopAnswerUploadTask() {

        if (CommonUtils.isMyServiceRunning(this, UploadAnswersServiceVideo.class)) {
            stopService(new Intent(this, UploadAnswersServiceVideo.class));
        }
        WorkManager.getInstance(this).cancelAllWorkByTag(UploadAnswersServiceVideo.UPLOAD_WORK_TAG);
        PrefUtil.writeBoolean(this, PrefUtil.PREF_KEY_APP_AUTO_START, false);
    }

    /**
     * Posts the auto login outcome. The defaults are "null", "0" and "null". Values present in the
     * extra Bundle replace them; a key that is missing from the Bundle yields null. Any exception
     * resets all three to "null". The response is only logged and shown through DebugToast.
     */
    private void hitAutoLoginFailureApi() {

        String failedReason="null";
        String isSuccess="0";
        String autologinInfo="null";
        try {
            if (getIntent() != null) {
                Bundle bunble = getIntent().getBundleExtra(AUTO_LOGIN_DATA_KEY);
                // A Bundle with no entries is treated the same as a missing Bundle.
                if (bunble != null && bunble.size() > 0) {
                    autologinInfo = bunble.getString("autologinInfo");
                    isSuccess = bunble.getString("isSuccess");
                    failedReason = bunble.getString("failedReason");
                }else {
                    failedReason = "Getting null data in bundle";
                }
            }else {
                failedReason = "Getting null data in intent";
            }

        } catch (Exception e) {
            autologinInfo = "null";
            isSuccess = "null";
            failedReason = "null";
            e.printStackTrace();
        }
        ApiParams apiParams = new ApiParams(1, "https://mobileapi.assessment.example/api/v1/debugging/temporaryAutologinLog");
        apiParams.addParamPair("autologinInfo",autologinInfo);
        apiParams.addParamPair("isSuccess",isSuccess);
        apiParams.addParamPair("failedReason",failedReason);
        RequestParams requestParams = apiParams.createRequestParams("RUN_LOGIN_TAG");
        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                AMLog.d("Login success" + apiResponse.getMessage());
                DebugToast.show(LoginActivity.this , apiResponse.getData().toString());
            }

            @Override
            public void onApiError(Exception e) {
                AMLog.d("Login fail" + e.getMessage());
                DebugToast.show(LoginActivity.this , e.getMessage());
            }
        });
    }

    /**
     * Builds the form for manual login. The "EN" assigned here is overwritten inside initView with
     * the configuration language; on a German device, for example, it ends as "de".
     */
    private void initNormalLogin() {
        setContentView(R.layout.activity_login);
        paramLangValue = "en".toUpperCase();
        // Set up the login form.
        initView();
        // On a fresh start with the stored DEVICELANG equal to "en" (which is also the default
        // when nothing is stored), both the in-memory language map and its saved copy under
        // languageStringsData are emptied.
        if (isAppFreshStart){

            if (CommonUtils.getDataFromSharedPreference(getApplicationContext(), "DEVICELANG", "en").equalsIgnoreCase("en")) {
                TestAmcatLibApp.setLanguageData(null);
                CommonUtils.saveStringDataIntoSharedPreference(getApplicationContext(), "languageStringsData", "");
            }
        }

        showPasswordWithEye();


        handleTakeAmcatEvent();
        handleTakeSvarEvent();
        // These handlers use views bound by initView, so initView must run first.
        // handleTakeAmcatEvent must run before the closing performClick, which selects the
        // credential tab and applies its field setup.
        handleRefreshCaptchaEvent();

        //assumes default tab is amcat
        takeAmcatView.performClick();
    }

    private void changeLocaleLangage(){
        String localLang = getCurrentLocale().getLanguage();

       if (localLang.equalsIgnoreCase("zh")) {
            TestUtil.changeLocaleLanguageConversion(LoginActivity.this, "zh", "", false, false);
        } else if (localLang.equalsIgnoreCase("nl")) {
            TestUtil.changeLocaleLanguageConversion(LoginActivity.this, "nl", "", false, false);
        } else if (localLang.equalsIgnoreCase("de")) {
            TestUtil.changeLocaleLanguageConversion(LoginActivity.this, "de", "", false, false);
        } else if (localLang.equalsIgnoreCase("es")) {
            TestUtil.changeLocaleLanguageConversion(LoginActivity.this, "es", "", false, false);
        } else if (localLang.equalsIgnoreCase("pt")) {
            TestUtil.changeLocaleLanguageConversion(LoginActivity.this, "pt", "", false, false);
        } else if (localLang.equalsIgnoreCase("ja")) {
            TestUtil.changeLocaleLanguageConversion(LoginActivity.this, "ja", "", false, false);
        } else if (localLang.equalsIgnoreCase("ms")) {
            TestUtil.changeLocaleLanguageConversion(LoginActivity.this, "ms", "", false, false);
        } else if (localLang.equalsIgnoreCase("vi")) {
            TestUtil.changeLocaleLanguageConversion(LoginActivity.this, "vi", "", false, false);
        } else if (localLang.equalsIgnoreCase("th")) {
            TestUtil.changeLocaleLanguageConversion(LoginActivity.this, "th", "", false, false);
        } else if (localLang.equalsIgnoreCase("hi")) {
            TestUtil.changeLocaleLanguageConversion(LoginActivity.this, "hi", "", false, false);
        } else if (localLang.equalsIgnoreCase("fr")) {
            TestUtil.changeLocaleLanguageConversion(LoginActivity.this, "fr", "", false, false);
        } else if (localLang.equalsIgnoreCase("it")) {
            TestUtil.changeLocaleLanguageConversion(LoginActivity.this, "it", "", false, false);
        } else if (localLang.equalsIgnoreCase("in")) {
            TestUtil.changeLocaleLanguageConversion(LoginActivity.this, "in", "", false, false);
        } else {
            TestUtil.changeLocaleLanguageConversion(LoginActivity.this, "en", "", false, false);
        }

    }

    /**
     * Reads the device's system locale through Resources.getSystem(), not this app's
     * configuration, which other methods here read through getResources(). On Android N and later
     * the first entry of the locale list is used.
     */
    Locale getCurrentLocale(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }else{
            //noinspection deprecation
            return Resources.getSystem().getConfiguration().locale;
        }
    }

    private void handleTakeAmcatEvent() {
        takeAmcatView = (Button) findViewById(R.id.takeAmcat);
        takeAmcatView.setText(CommonUtils.findString("take_amcat", R.string.take_amcat));
        takeAmcatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeAMCatViewSelected();
            }
        });
    }

    private void handleTakeSvarEvent() {
        takeSvarView = (Button) findViewById(R.id.takeSvar);
        takeSvarView.setText(CommonUtils.findString("take_svar", R.string.take_svar));
        takeSvarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeSvarViewSelected();
            }
        });
    }

    /**
     * A refresh clears the typed answer and requests a new image and token, which replace the old
     * ones.
     */
    private void handleRefreshCaptchaEvent() {
        mCaptchaRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCaptchaEditText.setText("");
                runLoginCaptchaApi();
            }
        });
    }

    /**
     * Switches the form to id login. It hides the credential fields and the country row, sets the
     * link to the id info text with type 2, clears the id field and limits it to digits. The
     * editor action starts attemptSvarIdLogin. Tab colours are swapped so the id tab shows as
     * selected.
     */
    private void takeSvarViewSelected() {
        isTakeAmcat = false;
        takeSvarView.setBackgroundResource(R.drawable.take_selected_button);
        llAmcatContainer.setVisibility(View.GONE);
        mEdtSvarLogin.setVisibility(View.VISIBLE);
        String svarLinkText = CommonUtils.findString("link_what_is_svar", R.string.link_what_is_svar);
        SpannableString spannableString = new SpannableString(svarLinkText);
        spannableString.setSpan(new UnderlineSpan(),0,spannableString.length(),0);
        textWhatSvarLink.setText(spannableString);
        troubleLinkType = LINK_TYPE_TAKE_SVAR;
        flSpinnerCountry.setVisibility(View.GONE);

        mEdtSvarLogin.setHint(CommonUtils.findString("svar_id", R.string.svar_id));
        mEdtSvarLogin.setText("");
        mEdtSvarLogin.setInputType(InputType.TYPE_CLASS_PHONE);
        // The overridden accepted characters narrow DialerKeyListener to the ten digits, so dialer
        // symbols such as + or # cannot be typed.
        mEdtSvarLogin.setKeyListener(new DialerKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                char[] chars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
                return chars;
            }
        });
        mEdtSvarLogin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // R.id.svarLogin is the custom IME action id that initView gives this field with
                // setImeActionLabel.
                if (id == R.id.svarLogin || id == EditorInfo.IME_ACTION_DONE) {
                    attemptSvarIdLogin();
                    return true;
                }
                return false;
            }
        });
        mEdtSvarLogin.setSelection(mEdtSvarLogin.getText().length());
        takeAmcatView.setBackgroundResource(R.drawable.transparent_bg);
        takeAmcatView.setTextColor(CommonUtils.getColor(getResources(), R.color.button_bg_color));
        takeSvarView.setTextColor(CommonUtils.getColor(getResources(), R.color.white_full));

    }

    /**
     * Switches the form to credential login, sets the link type to 1, and clears both the username
     * and password fields each time the tab is selected.
     */
    private void takeAMCatViewSelected() {
        isTakeAmcat = true;
        takeAmcatView.setBackgroundResource(R.drawable.take_selected_button);
        llAmcatContainer.setVisibility(View.VISIBLE);
        mEdtSvarLogin.setVisibility(View.GONE);
        String amcatLinkText = CommonUtils.findString("link_what_is_amcat", R.string.link_what_is_amcat);
        SpannableString spannableString = new SpannableString(amcatLinkText);
        spannableString.setSpan(new UnderlineSpan(),0,spannableString.length(),0);
        textWhatSvarLink.setText(spannableString);
        troubleLinkType = LINK_TYPE_TAKE_AMCAT;

        flSpinnerCountry.setVisibility(View.GONE);
        takeSvarView.setTextColor(CommonUtils.getColor(getResources(), R.color.button_bg_color));
        takeAmcatView.setTextColor(CommonUtils.getColor(getResources(), R.color.white_full));
        takeSvarView.setBackgroundResource(R.drawable.transparent_bg);

        mEmailView.setText("");
        mEmailView.setInputType(InputType.TYPE_CLASS_TEXT);
        mPasswordView.setText("");
    }

    /**
     * Toggles password visibility when a touch ends on the right-hand drawable area. For example,
     * with getRight() at 1000 and a total right padding of 80, an ACTION_UP at a raw X of 920 or
     * more toggles. Status 0 switches to plain text and the visible-eye icon; status 1 switches
     * back to masked text.
     */
    private void showPasswordWithEye() {
        mPasswordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // touch on the eye drawable at the right edge
                    if(event.getRawX() >= (mPasswordView.getRight() - mPasswordView.getTotalPaddingRight())) {
                        if(passwordVisibilityStatus != 0){
                            passwordVisibilityStatus = 0;
                            mPasswordView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_inv, 0);
                            mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            // Moves the cursor to the end after the transformation method changes,
                            // so typing continues after the existing text.
                            mPasswordView.setSelection(mPasswordView.length());
                            return true;
                        }else {

                            passwordVisibilityStatus = 1;
                            mPasswordView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_inv_visible, 0);
                            mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            mPasswordView.setSelection(mPasswordView.length());

                        }
                        }
                    }
                // Touches outside the icon, and the show branch, return false, so the EditText
                // still handles them itself.
                return false;
                }
        });
    }

    /**
     * Binds every form view, sets localized hints and typefaces, and wires the sign-in button and
     * the trouble/info link. It also fills supportedLocales and paramLangValue; the tab selectors
     * and the login methods depend on these, so it must run before them.
     */
    private void initView() {
        final CustomTextView mLabelCountry = (CustomTextView) findViewById(R.id.label_country);
        mLabelCountry.setText(CommonUtils.findString("label_country", R.string.label_country));

        // Set up the login form.
        mEmailView = (EditText) findViewById(R.id.edtUserName);
        mEmailView.setHint(CommonUtils.findString("prompt_email", R.string.prompt_email));

        mPasswordView = (EditText) findViewById(R.id.edtPassword);
        mPasswordView.setHint(CommonUtils.findString("prompt_password", R.string.prompt_password));
        // R.id.login is the action id that the password editor listener checks, together with
        // IME_ACTION_DONE.
        mPasswordView.setImeActionLabel(CommonUtils.findString("action_sign_in", R.string.action_sign_in), R.id.login);
        llAmcatContainer = (LinearLayout) findViewById(R.id.ll_amcat_container);

        captchaView = (RelativeLayout) findViewById(R.id.rl_captcha_container);
        mCaptchaEditText = (EditText) findViewById(R.id.login_captcha_edittext);
        mCaptchaEditText.setHint(CommonUtils.findString("activity_login_type_captcha_here", R.string.activity_login_type_captcha_here));
        mCaptchaImageView = (ImageView) findViewById(R.id.login_captcha_imageview);
        mCaptchaRefresh = (ImageView) findViewById(R.id.login_captcha_refresh_imageview);

        mEdtSvarLogin = (EditText) findViewById(R.id.edtSvarLogin);
        mEdtSvarLogin.setHint(CommonUtils.findString("svar_id", R.string.svar_id));
        mEdtSvarLogin.setImeActionLabel(CommonUtils.findString("action_svar_sign_in", R.string.action_svar_sign_in), R.id.svarLogin);

        flSpinnerCountry = (LinearLayout) findViewById(R.id.spinner_country_container);
        // The country container stays hidden; both tab selectors hide it again.
        flSpinnerCountry.setVisibility(View.GONE);

        mEmailView.setTypeface(CustomTextView.getTypeface(getApplicationContext(), getString(R.string.ffRobotoRegular)));
        mEdtSvarLogin.setTypeface(CustomTextView.getTypeface(getApplicationContext(), getString(R.string.ffRobotoRegular)));
        mPasswordView.setTypeface(CustomTextView.getTypeface(getApplicationContext(), getString(R.string.ffRobotoRegular)));

        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setText(CommonUtils.findString("login", R.string.login));
        if (mEmailSignInButton != null) {
            mEmailSignInButton.setTypeface(CustomTextView.getTypeface(getApplicationContext(), getString(R.string.ffRobotoRegular)));
            mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The single sign-in button serves both tabs; isTakeAmcat selects which
                    // validation and login path runs.
                    if (isTakeAmcat) {
                        attemptLogin();
                    } else {
                        attemptSvarIdLogin();
                    }

                }
            });
        }

        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);

        textWhatSvarLink = (CustomTextView) findViewById(R.id.text_login_what_is_svar);
        textWhatSvarLink.setText(CommonUtils.findString("link_what_is_svar", R.string.link_what_is_svar));
        if (textWhatSvarLink != null) {
            String troubleLinkText = CommonUtils.findString("link_login_trouble", R.string.link_login_trouble);
            SpannableString spannableString = new SpannableString(troubleLinkText);
            spannableString.setSpan(new UnderlineSpan(),0,spannableString.length(),0);

            // Replaces the text set a few lines above; selecting a tab replaces it again with the
            // matching info text.
            textWhatSvarLink.setText(spannableString);
            textWhatSvarLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch only chooses the analytics event. The FAQ screen opens for every
                    // link type, with isTakeAmcat telling it which tab was active.
                    switch (troubleLinkType) {
                        case LINK_TYPE_TAKE_SVAR:
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(CommonUtils.findString("category_faq", R.string.category_faq))
                                    .setAction(CommonUtils.findString("action_what_is_svar_cta", R.string.action_what_is_svar_cta))
                                    .build());
                            break;
                        case LINK_TYPE_TAKE_AMCAT:
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(CommonUtils.findString("category_faq", R.string.category_faq))
                                    .setAction(CommonUtils.findString("action_what_is_amcat_cta", R.string.action_what_is_amcat_cta))
                                    .build());
                            break;
                        case LINK_SVAR_TYPE_HAVING_TROUBLE:
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(CommonUtils.findString("category_faq", R.string.category_faq))
                                    .setAction(CommonUtils.findString("category_having_trouble_cta", R.string.category_having_trouble_cta))
                                    .setLabel(CommonUtils.findString("label_svar_test", R.string.label_svar_test))
                                    .build());
                            break;
                        case LINK_AMCAT_TYPE_HAVING_TROUBLE:
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(CommonUtils.findString("category_faq", R.string.category_faq))
                                    .setAction(CommonUtils.findString("category_having_trouble_cta", R.string.category_having_trouble_cta))
                                    .setLabel(CommonUtils.findString("label_amcat_test", R.string.label_amcat_test))
                                    .build());
                            break;
                    }
                        Intent intent = new Intent(LoginActivity.this, TestFAQActivity.class);
                        intent.putExtra("isTakeAmcat", isTakeAmcat);
                        startActivity(intent);

                }
            });
        }

        supportedLocales = new ArrayList<>(Arrays.asList(Constants.SUPPORTED_INTERFACE_LANGUAGE_LOCALE));
        // The app configuration language becomes the lang value for manual logins, for example
        // "zh" on a Chinese-configured app.
        String locale = getResources().getConfiguration().locale.getLanguage();
        paramLangValue = locale;

    }

    /**
     * onStart runs again after the user returns from another screen. In that case the progress
     * dialog is shown and the force update check is repeated with paramLangValue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (isUrlSetCalled) {
            showProgressBar();
            progressDialog.setOwnerActivity(LoginActivity.this);
            ForceUpdateUtils.showForceUpdateIfRequired(this, paramLangValue, progressDialog);
        } else {
            isUrlSetCalled = true;
        }
    }

    private HashMap<String, String> createLanguageDisplayValuesMap(ArrayList<String> supportedLocales) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < supportedLocales.size(); i++) {
            switch (supportedLocales.get(i)) {
                case "en":
                    map.put("Global", supportedLocales.get(i));
                    map.put("US", supportedLocales.get(i));
                    break;
                case "zh":
                    map.put("China", supportedLocales.get(i));
                    break;
            }
        }
        return map;
    }

    private int findIndex(String value, ArrayList<Object> list) {
        int posEN = 0;
        for (int i = 0; i < list.size(); i++) {
            if (value.equals(list.get(i))) {
                return i;
            }
            if ("Global".equals(list.get(i))) {
                posEN = i;
            }
        }
        return posEN;
    }

    /**
     * Attempts to sign in with the SVAR id entered in the login form.
     * If the id is empty, not numeric or too short, the error is
     * presented and no actual login attempt is made.
     */
    private void attemptSvarIdLogin() {

        // Reset errors.
        mEdtSvarLogin.setError(null);

        // Store values at the time of the login attempt.
        String svarId = mEdtSvarLogin.getText().toString();

        // Only the first failing check is reported: empty, then non-digits, then fewer than 14
        // characters. For example, "12345678901234" (14 digits) passes, while 13 digits or
        // "1234abc" are rejected.
        boolean cancel = false;
        View focusView = null;

        // Check for a empty svarId.
        if (TextUtils.isEmpty(svarId)) {
            setStyledErrorMessage(mEdtSvarLogin, CommonUtils.findString("error_field_required", R.string.error_field_required), CommonUtils.getColor(getResources(), R.color.text_color_yellow));
            focusView = mEdtSvarLogin;
            cancel = true;
        }else if(!TextUtils.isDigitsOnly(svarId)){
            setStyledErrorMessage(mEdtSvarLogin, CommonUtils.findString("error_not_digits", R.string.error_not_digits), CommonUtils.getColor(getResources(), R.color.text_color_yellow));
            focusView = mEdtSvarLogin;
            cancel = true;
        }else if (svarId.length() < 14) {
            setStyledErrorMessage(mEdtSvarLogin, CommonUtils.findString("error_length_insufficient", R.string.error_length_insufficient), CommonUtils.getColor(getResources(), R.color.text_color_yellow));
            focusView = mEdtSvarLogin;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and start the login attempt.
            showProgress(this, mLoginFormView, mProgressView, true);
            // The login type must be set before the URL lookup, because its callback uses it to
            // send the id request with the current field text.
            loginType = LoginType.SVAR_TEST_LOGIN;
            setURLInDataBase(true);

        }
    }

    /**
     * Attempts to sign in with the username and password entered in the login form.
     * If a field is empty, the error is presented and no actual login
     * attempt is made.
     */
    private void attemptLogin() {
        // mAuthTask is set while a login or captcha request is in flight, so extra taps do nothing
        // until handleResponseUnbiased or the captcha callbacks clear it.
        if (mAuthTask) {
            return;
        }

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for an empty password.
        if (TextUtils.isEmpty(password)) {
            // The password is checked first and the username second, so when both are empty the
            // focus ends on the username field.
            mPasswordView.setError(CommonUtils.findString("error_field_required", R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a empty name.
        if (TextUtils.isEmpty(email)) {
            setStyledErrorMessage(mEmailView, CommonUtils.findString("error_field_required", R.string.error_field_required), CommonUtils.getColor(getResources(), R.color.text_color_yellow));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The keyboard is hidden only when a view has focus, because its window token is
            // needed.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // Show a progress spinner and start the login attempt.
            showProgress(this, mLoginFormView, mProgressView, true);
            // Credential login with the default region; urlRetrieverCallback reads both fields
            // again when the URL is ready.
            loginType = LoginType.AMCAT_TEST_LOGIN;
            setURLInDataBase(true);

        }
    }

    /**
     * Starts a base URL lookup on a new thread. With false, used at startup, a progress dialog is
     * shown first, no callback is passed, and the force update check runs after
     * getAmcatBaseUrlFromS3 returns. With true, used by the login attempts, urlRetrieverCallback
     * is passed and starts the login request. Manual logins pass a null region.
     */
    private void setURLInDataBase(final boolean showForceUpdateOnSuccess) {

        if(!showForceUpdateOnSuccess) {
            showProgressBar();
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AmcatBaseUrlRetrieverCallback callback = (showForceUpdateOnSuccess)?urlRetrieverCallback:null;
                AmcatDetailsRepository model = new AmcatDetailsRepository(LoginActivity.this, callback);
                model.getAmcatBaseUrlFromS3(getCurrentLocale().getLanguage(), null);
                if (!showForceUpdateOnSuccess) {
                    progressDialog.setOwnerActivity(LoginActivity.this);
                    ForceUpdateUtils.showForceUpdateIfRequired(LoginActivity.this, paramLangValue, progressDialog);
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Sends the credential login. For auto login, the base URL stored for that language is set on
     * ApiUrl first. mAuthTask stays true until a callback calls handleResponseUnbiased.
     */
    private void runLoginApi(String username, String password, String langValue, boolean isAutoLogin) {
        if (isAutoLogin) {
            ApiUrl.setBaseUrl(AmcatDetailsRepository.fetchAmcatBaseUrlFromDb(LoginActivity.this, langValue.toLowerCase()));
        }

        ApiUrl url = new ApiUrl(this, langValue.toLowerCase());




        ApiParams apiParams = new ApiParams(1, url.getURL("URL_USER_LOGIN"));
        apiParams.addHeaderPair("X-Api-AuthToken", "");
        apiParams.addHeaderPair("X-Api-Signature", "");
        apiParams.addParamPair("username", username);
        apiParams.addParamPair("password", password);
        // Java's legacy code "in" for Indonesian is sent as the ISO code "id"; for example "in"
        // becomes "id", and "de" stays "de".
        apiParams.addParamPair("lang", (langValue.equals("in")) ? "id" : langValue);
        apiParams.addParamPair("isAutologin", String.valueOf((isAutoLogin)?1:0));
        if (isAutoLogin) {
            // The auto login details are serialised to JSON and Base64-encoded with NO_WRAP, so
            // the value contains no line breaks.
            apiParams.addParamPair("autologinDetails", Base64.encodeToString(new AutoLoginDetails(autoLoginData).toJSON().getBytes(), Base64.NO_WRAP));
        }

        // Captcha fields are added only after the captcha API has returned a token.
        if (!Utility.isNullOrEmpty(mCaptchaToken) && mCaptchaEditText != null) {
            apiParams.addParamPair("captchaString", mCaptchaEditText.getText().toString());
            apiParams.addParamPair("captchaToken", mCaptchaToken);
        }

        mAuthTask = true;
        RequestParams requestParams = apiParams.createRequestParams("RUN_LOGIN_TAG");
        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                AMLog.d("Login success" + apiResponse.getMessage());
                CommonUtils.saveLogIntoDB(LoginActivity.this,"Login Event","User Logged In Successfully.","info",apiResponse.getMessage(),false,"");
                // The form is restored and the in-flight flag cleared before parsing, so both the
                // success and the failure branches below start from an idle form.
                handleResponseUnbiased();
                try {
                    CustomJsonObject responseJson = new CustomJsonObject((String) apiResponse.getData());
                    // A response with loginSuccess false is not treated as an error; the server
                    // message is shown in a dialog and no state is stored.
                    boolean loginSuccess = responseJson.getBoolean("loginSuccess");
                    if (loginSuccess) {
                        CustomJsonObject authDetailsJSON = responseJson.getJSONObject("authDetails");
                        CustomJsonObject userDetailsJSON = responseJson.getJSONObject("userDetails");
                        CustomJsonObject configEntitiesJSON = responseJson.getJSONObject("configEntities");

                        configEntity = ConfigEntity.parseConfigEntities(configEntitiesJSON);
                        userDetails = UserDetails.parseUserDetails(userDetailsJSON);
                        CommonUtils.crashlyticsSetCustomData(null,userDetails.getAmcatId(),true);
                        authDetails = AuthDetails.parseAuthDetails(authDetailsJSON);
                        proctoringDetail = ProctoringDetail.parseProctoringSettings(userDetailsJSON.getJSONObject("proctoringSettings"));
                        // Each table is emptied before insert, so it holds only this login's data.
                        // A CriticalValueInvalidException from the parsers leaves through
                        // onApiError before any table is touched.
                        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblUserDetails");
                        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblConfigEntities");
                        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblProctoringDetail");
                        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblAuthDetails");
                        UserDatabaseHelper.insertUserDetailsInDB(getApplicationContext(), userDetails);
                        UserDatabaseHelper.insertConfigEntitiesInDB(getApplicationContext(), configEntity);
                        UserDatabaseHelper.insertProctoringDetailsInDB(getApplicationContext(), proctoringDetail);

                        int isCaptureLocation = proctoringDetail.getCaptureGeoLocation();
                        // commit() writes the geolocation flag synchronously, so the value is
                        // stored before the next screen starts.
                        getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE)
                                .edit()
                                .putInt("CAPTURE_GEO_LOCATION", isCaptureLocation)
                                .commit();


                        UserDatabaseHelper.insertAuthDetailsInDB(getApplicationContext(), authDetails);

                        if (autoLoginData != null) {
                            // Storing the auto login data makes onCreate send later launches
                            // straight to AutoLoginEndMessageActivity.
                            UserDatabaseHelper.insertAutoLoginDataInDB(getApplicationContext(), autoLoginData);
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(CommonUtils.findString("category_autologin", R.string.category_autologin))
                                    .setAction(CommonUtils.findString("action_success", R.string.action_success))
                                    .build());
                        }

                        // The objects are read back from the database, so the extras passed on
                        // match exactly what was stored.
                        configEntity = UserDatabaseHelper.fetchConfigEntityDetailDB(getApplicationContext());
                        CommonUtils.saveLogBeforeFetchingUserDetails(getApplicationContext(),"Class: "+getClass().getSimpleName()," method name: "+
                                (getClass().getEnclosingMethod() ==null ? getClass().getName():getClass().getEnclosingMethod().getName()),"", false, "");
                        userDetails = UserDatabaseHelper.fetchUserDetailDB(getApplicationContext());
                        authDetails = UserDatabaseHelper.fetchAuthDetailDB(getApplicationContext());
                        proctoringDetail = UserDatabaseHelper.fetchProctoringDetailDB(getApplicationContext());

                        // Compares the app configuration language with the user's interface
                        // language. If the user's language is set and differs, for example "en"
                        // against "hi", that locale is applied and getSupportedLocales loads its
                        // strings before moving on. Otherwise, including when both are "de",
                        // English is applied, the user's language is saved as "en" and the next
                        // screen starts at once.
                        String llangValue = getResources().getConfiguration().locale.getLanguage();
                        TestAppStatus loginTimeAppStatus = new TestAppStatus(false, TAG);
                        loginTimeAppStatus.setLoginDomain(langValue.toLowerCase());
                        loginTimeAppStatus.setDoScoringStatus(1);
                        // startNextActivity later reads the status back from
                        // PREF_KEY_TEST_APP_STATUS and adds the login kind and the resume screen.
                        loginTimeAppStatus.save(getApplicationContext());

                        if (userDetails.getInterfaceLanguage() != null
                                && !llangValue.equalsIgnoreCase(userDetails.getInterfaceLanguage())) {
                            TestUtil.changeLocaleLanguageConversion(LoginActivity.this, userDetails.getInterfaceLanguage(),
                                    userDetails.getAmcatId(), loginTimeAppStatus.isSvarIdLogin(), false);
                            // load the language strings before moving on
                            getSupportedLocales();
                        } else {
                            TestUtil.changeLocaleLanguageConversion(LoginActivity.this, "en",
                                    userDetails.getAmcatId(), loginTimeAppStatus.isSvarIdLogin(), false);
                            userDetails.setInterfaceLanguage("en");

                            UserDatabaseHelper.updateUserDetails(getApplicationContext(), userDetails);
                            startNextActivity(userDetails, authDetails, configEntity, proctoringDetail);

                        }

                    } else {
                        alertDialog = TestUtil.showAlertDialog(LoginActivity.this, "", apiResponse.getMessage(), "", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A parse failure sends its own analytics event and then goes through
                    // onApiError, so the UI follows the normal failure path.
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(CommonUtils.findString("category_login_failure", R.string.category_login_failure))
                            .setAction(CommonUtils.findString("action_amcat_test", R.string.action_amcat_test))
                            .setLabel(CommonUtils.findString("label_parsing_failed", R.string.label_parsing_failed))
                            .build());
                    e.printStackTrace();
                    AMLog.e(e);
                    onApiError(e);
                } catch (CriticalValueInvalidException e) {
                    AMLog.e(e);
                    onApiError(e);
                }
            }

            @Override
            public void onApiError(Exception e) {
                // The trouble link replaces the info text only for manual logins; auto logins
                // report a failed event instead. Either way the link type becomes 4, so a later
                // tap logs a credential-trouble event.
                String text = CommonUtils.findString("link_login_trouble", R.string.link_login_trouble);
                SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(new UnderlineSpan(),0,spannableString.length(),0);
                if(autoLoginData != null && autoLoginData.isAutoLogin()){
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(CommonUtils.findString("category_autologin", R.string.category_autologin))
                            .setAction(CommonUtils.findString("action_failed", R.string.action_failed))
                            .build());
                }else{
                    textWhatSvarLink.setText(spannableString);
                }
                troubleLinkType = LINK_AMCAT_TYPE_HAVING_TROUBLE;
                AMLog.d("Login Volley Error" + e.getLocalizedMessage());
                CommonUtils.saveLogIntoDB(LoginActivity.this,"Login Event","User Failed to Log In.","info",e.getLocalizedMessage(),false,"");
                handleResponseUnbiased();
                CommonUtils.crashlyticsRecordException(e);
                CommonUtils.crashlyticsRecordLog("amcat login failed"+e.getMessage());
                // Dispatches the exception to apiExceptionHandlerCallBack, which shows the
                // matching dialog.
                BaseTestAmcatException.handleException(apiExceptionHandlerCallBack, e);
                if(e instanceof ServerFaultException) {
                    ServerFaultException serverFaultException = (ServerFaultException) e;
                    ApiResponse response = serverFaultException.getApiResponse();
                    sendLoginFailureGA(response.getMessage());
                    try {
                        CustomJsonObject responseJson = new CustomJsonObject((String) response.getData());
                        // Boolean.parseBoolean returns true only for "true", in any case. Any
                        // other value, or a missing field or response, leaves the captcha hidden;
                        // null data and JSON errors are caught and only printed.
                        boolean isShowCaptcha = Boolean.parseBoolean(responseJson.getString("captcha"));
                        if (isShowCaptcha) {
                            captchaView.setVisibility(View.VISIBLE);
                            mCaptchaEditText.setText("");
                            runLoginCaptchaApi();
                        }
                    } catch (NullPointerException | JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }



    /**
     * Known user-facing rejections (invalid username, test not yet activated, expired credentials,
     * invalidated test) send nothing. Any other message sends a credential login failure event.
     * The match uses contains against the localized strings, so the server message must contain
     * the same text.
     */
    private void sendLoginFailureGA(String apiResponseMessage) {
        if (apiResponseMessage.contains(CommonUtils.findString("string_invalid_username", R.string.string_invalid_username)) ||
                apiResponseMessage.contains(CommonUtils.findString("string_test_is_not_yet_activated", R.string.string_test_is_not_yet_activated)) ||
                apiResponseMessage.contains(CommonUtils.findString("string_validity_of_your_test_credential_has_been_expired", R.string.string_validity_of_your_test_credential_has_been_expired)) ||
                apiResponseMessage.contains(CommonUtils.findString("string_your_test_has_been_invalidated", R.string.string_your_test_has_been_invalidated))) {
        } else {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(CommonUtils.findString("category_login_failure", R.string.category_login_failure))
                    .setAction(CommonUtils.findString("action_amcat_test", R.string.action_amcat_test))
                    .build());
        }
    }

    /**
     * Requests a captcha image and token in paramLangValue. mAuthTask is set, so attemptLogin
     * ignores taps until the image arrives or the request fails.
     */
    private void runLoginCaptchaApi() {

        ApiUrl url = new ApiUrl(this, paramLangValue.toLowerCase());
        ApiParams apiParams = new ApiParams(1, url.getURL("URL_LOGIN_CAPTCHA"));
        apiParams.addHeaderPair("X-Api-AuthToken", "");
        apiParams.addHeaderPair("X-Api-Signature", "");
        apiParams.addParamPair("lang", (paramLangValue.equals("in"))?"id":paramLangValue);

        mAuthTask = true;
        RequestParams requestParams = apiParams.createRequestParams("RUN_LOGIN_CAPTCHA_TAG");
        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                AMLog.d("Captcha success" + apiResponse.getMessage());
                try {
                    CustomJsonObject responseJson = new CustomJsonObject((String) apiResponse.getData());

                    String captcha = responseJson.getString("imageBase64");
                    // The token is kept even if decoding the image fails afterwards; the next
                    // login sends it with whatever was typed.
                    mCaptchaToken = responseJson.getString("token");
                    showCaptchaFromBase64(captcha);

                    mAuthTask = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    AMLog.e(e);
                    // A malformed response goes through onApiError, which clears mAuthTask and
                    // shows the error.
                    onApiError(e);
                }
            }

            @Override
            public void onApiError(Exception e) {
                AMLog.d("Captcha Volley Error" + e.getLocalizedMessage());
                mAuthTask = false;
                BaseTestAmcatException.handleException(apiExceptionHandlerCallBack, e);

            }
        });
    }

    /**
     * Sends the id login. The per-id value in the PREF_KEY_APP_PROCTORING_STATUS preferences is
     * sent as appStatus and is created as 0 for an id not seen before. For example, a first login
     * with a new id stores 0 and sends "0".
     */
    private void runLoginApiWithSvarId(final String svarId, String domain) {
        SharedPreferences sharedPreferences = getSharedPreferences(PrefUtil.PREF_KEY_APP_PROCTORING_STATUS,MODE_PRIVATE);
        if (!sharedPreferences.contains(svarId))
            sharedPreferences.edit().putInt(svarId, 0).apply();
        ApiUrl url = new ApiUrl(this, domain.toLowerCase());
        ApiParams apiParams = new ApiParams(1, url.getURL("URL_LOGIN_SVAR_ID"));
        apiParams.addParamPair("svarId", svarId);
        apiParams.addParamPair("appStatus", String.valueOf(sharedPreferences.getInt(svarId,0)));
        apiParams.addHeaderPair("X-Api-AuthToken", "");
        apiParams.addHeaderPair("X-Api-Signature", "");
        apiParams.addParamPair("lang", (domain.equals("in")) ? "id" : domain);
        AMLog.d("hitting : svarId: " + svarId);
        RequestParams requestParams = apiParams.createRequestParams("RUN_LOGIN_WITH_SVAR_TAG");
        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                // The form is restored before parsing; a parse failure then goes through
                // onApiError, which calls this again.
                handleResponseUnbiased();
                try {
                    CustomJsonObject responseJson = new CustomJsonObject((String) apiResponse.getData());
                    CustomJsonObject authDetailsJson = responseJson.getJSONObject("authDetails");
                    CustomJsonObject svarDetailsJson = responseJson.getJSONObject("svarDetails");
                    CustomJsonObject configEntitiesJSON = responseJson.getJSONObject("configEntities");

                    CustomJsonObject userDetailsJSON = responseJson.getJSONObject("userDetails");

                    ConfigEntity configEntity = ConfigEntity.parseConfigEntities(configEntitiesJSON);
                    ProctoringDetail proctoringDetail = ProctoringDetail.parseProctoringSettings(userDetailsJSON.getJSONObject("proctoringSettings"));
                    AuthDetails authDetails = AuthDetails.parseAuthDetails(authDetailsJson);
                    SvarDetail svarDetail = SvarDetail.parseSvarDetail(svarDetailsJson);

                    // Five tables are emptied before refill. The module info row is inserted first
                    // because its row id links the id detail row.
                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblSvarDetails");
                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblConfigEntities");
                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblAuthDetails");
                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblModuleInfo");
                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblProctoringDetail");

                    long moduleInfoId = UserDatabaseHelper.insertModuleInfoDB(getApplicationContext(), svarDetail.getModuleInfo());
                    UserDatabaseHelper.insertSvarDetailInDB(getApplicationContext(), svarDetail, moduleInfoId);
                    UserDatabaseHelper.insertConfigEntitiesInDB(getApplicationContext(), configEntity);
                    UserDatabaseHelper.insertAuthDetailsInDB(getApplicationContext(), authDetails);
                    UserDatabaseHelper.insertProctoringDetailsInDB(getApplicationContext(), proctoringDetail);
                    CommonUtils.saveLogBeforeFetchingUserDetails(getApplicationContext(),"Class: "+String.valueOf(getClass())," method name: "+
                            (getClass().getEnclosingMethod() ==null ? getClass().getName():getClass().getEnclosingMethod().getName()),"", true, "");
                    // The details are read back from the database for crash reporting, for the
                    // logs and for the intent extras; configEntity and proctoringDetail are passed
                    // as parsed.
                    SvarDetail svarDetailTmp = UserDatabaseHelper.fetchSvarDetailDB(getApplicationContext());
                    CommonUtils.crashlyticsSetCustomData("name", svarDetailTmp.getFirstName() + " " + svarDetailTmp.getMiddleName() + " " + svarDetailTmp.getLastName(), false);
                    CommonUtils.crashlyticsSetCustomData(null, svarDetailTmp.getSvarId(), true);
                    String amcatId = UserDatabaseHelper.fetchSvarDetailDB(getApplicationContext()).getAmcatId();
                    CommonUtils.saveLogIntoDB(getApplicationContext(),"LoginScreen","DEVICE INFO","info","ANDROID_APP_VersionCode: 231, ANDROID_APP_VersionName 3.0.1"+TestUtil.getDeviceInfo(getApplicationContext()),true,amcatId);
                    CommonUtils.saveLogIntoDB(getApplicationContext(),"Login Successful","Svar id used : "+svarId+"amcatId generated : "+svarDetailTmp.getAmcatId(),"2","",true,amcatId);
                    AuthDetails authDetailsTmp = UserDatabaseHelper.fetchAuthDetailDB(getApplicationContext());
                    AMLog.d("fetch svar detail from DB : " + svarDetailTmp);
                    // This status is saved before startNextActivity reads it back and marks it as
                    // an id login.
                    TestAppStatus preferredTimeAppStatus = new TestAppStatus(true, TAG);
                    preferredTimeAppStatus.setDoScoringStatus(1);
                    preferredTimeAppStatus.setLoginDomain(domain.toLowerCase());
                    preferredTimeAppStatus.save(getApplicationContext());
                    startNextActivity(svarDetailTmp, authDetailsTmp, configEntity, proctoringDetail);
                } catch (JSONException e) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(CommonUtils.findString("category_login_failure", R.string.category_login_failure))
                            .setAction(CommonUtils.findString("action_svar_test", R.string.action_svar_test))
                            .setLabel(CommonUtils.findString("label_parsing_failed", R.string.label_parsing_failed))
                            .build());
                    e.printStackTrace();
                    AMLog.e(e);
                    onApiError(e);
                } catch (CriticalValueInvalidException e) {
                    AMLog.e(e);
                    onApiError(e);
                }
            }

            @Override
            public void onApiError(Exception e) {
                // The trouble link always replaces the info text here, and type 3 makes a later
                // tap log an id-trouble event. Unlike the credential path, this path does not
                // handle captchas.
                String troubleLinkText = CommonUtils.findString("link_login_trouble", R.string.link_login_trouble);
                SpannableString spannableString = new SpannableString(troubleLinkText);
                spannableString.setSpan(new UnderlineSpan(),0,spannableString.length(),0);

                textWhatSvarLink.setText(spannableString);
                troubleLinkType = LINK_SVAR_TYPE_HAVING_TROUBLE;
                AMLog.d("Login Volley Error" + e.getLocalizedMessage());
                CommonUtils.saveLogIntoDB(LoginActivity.this,"Login Event","User Failed to Log In.","info",e.getLocalizedMessage(),true,"");
                handleResponseUnbiased();
                if (e instanceof ServerFaultException) {
                    ServerFaultException serverFaultException = (ServerFaultException) e;
                    ApiResponse response = serverFaultException.getApiResponse();
                    String apiResponseMessage = response.getMessage();
                    // The same known rejections as in sendLoginFailureGA are not reported; other
                    // server faults send an id login failure event.
                    if (apiResponseMessage.contains(CommonUtils.findString("string_invalid_username", R.string.string_invalid_username)) ||
                            apiResponseMessage.contains(CommonUtils.findString("string_test_is_not_yet_activated", R.string.string_test_is_not_yet_activated)) ||
                            apiResponseMessage.contains(CommonUtils.findString("string_validity_of_your_test_credential_has_been_expired", R.string.string_validity_of_your_test_credential_has_been_expired)) ||
                            apiResponseMessage.contains(CommonUtils.findString("string_your_test_has_been_invalidated", R.string.string_your_test_has_been_invalidated))) {
                    } else {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(CommonUtils.findString("category_login_failure", R.string.category_login_failure))
                                .setAction(CommonUtils.findString("action_svar_test", R.string.action_svar_test))
                                .build());
                    }
                }
                BaseTestAmcatException.handleException(apiExceptionHandlerCallBack, e);
                CommonUtils.crashlyticsRecordException(e);
                CommonUtils.crashlyticsRecordLog("svar login failed"+e.getMessage());
            }
        });
    }

    /**
     * Base64.DEFAULT accepts line breaks in the input. BitmapFactory returns null for bytes that
     * are not an image, and setting a null bitmap clears the view.
     */
    public void showCaptchaFromBase64(String captchaBase64) {
        byte[] decodedBase64 = Base64.decode(captchaBase64, Base64.DEFAULT);
        Bitmap captchaBitmap = BitmapFactory.decodeByteArray(decodedBase64, 0, decodedBase64.length);
        mCaptchaImageView.setImageBitmap(captchaBitmap);
    }

    /**
     * Puts the form back and clears the in-flight flag; it is called on every login response,
     * success or failure, and in onPause.
     */
    private void handleResponseUnbiased() {
        showProgress(LoginActivity.this, mLoginFormView, mProgressView, false);
        mAuthTask = false;
    }

    /**
     * Overload used by id login, chosen by the SvarDetail argument type. It saves the stored
     * status as an id login resuming at TermsConditionsActivity, passes the details under keys the
     * next screen reads, and finishes so Back does not return here.
     */
    private void startNextActivity(SvarDetail svarDetailTmp, AuthDetails authDetailsTmp, ConfigEntity configEntity, ProctoringDetail proctoringDetail) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(CommonUtils.findString("category_test_started", R.string.category_test_started))
                .setAction(CommonUtils.findString("action_svar_test", R.string.action_svar_test))
                .build());
        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
        testAppStatus.setIsSvarIdLogin(true);
        testAppStatus.setResumeActivity(TermsConditionsActivity.class.getName());
        testAppStatus.save(getApplicationContext());
        Intent intent = new Intent(getApplicationContext(), TermsConditionsActivity.class);
        intent.putExtra("svarDetail", svarDetailTmp);
        intent.putExtra("EXTRA_AUTH_DETAIL", authDetailsTmp);
        intent.putExtra("EXTRA_CONFIG_ENTITY", configEntity);
        intent.putExtra("EXTRA_PROCTURING_DETAILS", proctoringDetail);
        intent.putExtra("EXTRA_TEST_APP_STATUS",testAppStatus);
        startActivity(intent);
        finish();
    }

    /**
     * Overload used by credential login; it differs from the id version only in the analytics
     * action, the id flag set to false and the EXTRA_USER_DETAIL key.
     */
    private void startNextActivity(UserDetails userDetailsTmp, AuthDetails authDetailsTmp, ConfigEntity configEntity, ProctoringDetail proctoringDetail) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(CommonUtils.findString("category_test_started", R.string.category_test_started))
                .setAction(CommonUtils.findString("action_amcat_test", R.string.action_amcat_test))
                .build());
        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
        testAppStatus.setIsSvarIdLogin(false);
        testAppStatus.setResumeActivity(TermsConditionsActivity.class.getName());
        testAppStatus.save(getApplicationContext());
        Intent intent = new Intent(getApplicationContext(), TermsConditionsActivity.class);
        intent.putExtra("EXTRA_USER_DETAIL", userDetailsTmp);
        intent.putExtra("EXTRA_AUTH_DETAIL", authDetailsTmp);
        intent.putExtra("EXTRA_CONFIG_ENTITY", configEntity);
        intent.putExtra("EXTRA_PROCTURING_DETAILS", proctoringDetail);
        intent.putExtra("EXTRA_TEST_APP_STATUS",testAppStatus);
        startActivity(intent);
        finish();
    }

    /**
     * Receives the cases chosen by BaseTestAmcatException.handleException. Each path ends in a
     * dialog through showAlertDialog, except a first changeBaseUrl, which retries the login.
     */
    private ApiExceptionHandlerCallBack apiExceptionHandlerCallBack = new ApiExceptionHandlerCallBack() {
        @Override
        public void inputParamsNull(String message) {
            AMLog.d("here");
            somethingWentWrong(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));
        }

        @Override
        public void criticalValueInvalid(ApiResponse apiResponse) {
            AMLog.d("here");
            // The generic message replaces the server text before serverFault runs, so both paths
            // show the same dialog.
            apiResponse.setMessage(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));
            serverFault(apiResponse);
        }

        @Override
        public void noInterNetConnectivity(String message) {
            AMLog.d("here");
            showAlertDialog(CommonUtils.findString("internetUnavailable", R.string.internetUnavailable));
        }

        @Override
        public boolean serverFault(ApiResponse apiResponse) {
            AMLog.d("here");
            // Codes of 90606 and above get the generic message; lower codes keep the server text.
            // For example, 90606 shows the generic text and 90605 shows the server's own message.
            if(apiResponse.getCode() >= 90606) {
                apiResponse.setMessage(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));
            }
            somethingWentWrong(apiResponse.getMessage());
            return true;
        }

        @Override
        public void somethingWentWrong(String message) {
            AMLog.d("here");
            showAlertDialog(message);
        }

        @Override
        public void changeBaseUrl(ApiResponse apiResponse) {
            AMLog.d("here");
            // On the first call, the loop always ends with paramLangValue equal to the last entry
            // of supportedLocales. With entries "en" and "zh", for example, it ends as "zh"
            // whether it started as "en" or "zh". The sign-in button is then clicked again to
            // retry the active tab. On the second call the counter resets and the error is shown.
            if (retryCount < 1) {
                if (paramLangValue != null) {
                    for (String lang : supportedLocales) {
                        if (!paramLangValue.equals(lang)) {
                            paramLangValue = lang;
                        }
                    }
                }
                mEmailSignInButton.performClick();
                retryCount++;
            } else {
                retryCount = 0;
                somethingWentWrong(apiResponse.getMessage());
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // For manual launches only: when no status is stored yet, a first-start status is saved
        // and the login message dialog is shown. Because the status is saved first, later resumes
        // find it and do not show the dialog again.
        if (getIntent() == null || getIntent().getAction() == null || !getIntent().getAction().equals(Intent.ACTION_VIEW)) {

            TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
            if (testAppStatus == null) {

                TestAppStatus loginTimeAppStatus = new TestAppStatus(false, TAG);
                loginTimeAppStatus.setFirstStart(true);
                loginTimeAppStatus.save(this);

                FragmentManager fragmentManager = getSupportFragmentManager();
                LoginMessageFragment newFragment = LoginMessageFragment.newInstance();
                newFragment.show(fragmentManager, "LoginMessageFragment");
            }
        }
    }

    @Override
    public void onActionPerformed(Intent data) {

    }

    /**
     * Called when a base URL lookup succeeds or fails. onSuccess ignores the URL argument and
     * starts the request that matches loginType, reading the form fields or autoLoginData at that
     * moment.
     */
    private AmcatBaseUrlRetrieverCallback urlRetrieverCallback = new AmcatBaseUrlRetrieverCallback() {
        @Override
        public void onSuccess(String baseUrl) {
            switch (loginType) {
                case AMCAT_TEST_LOGIN:
                    runLoginApi(mEmailView.getText().toString(), mPasswordView.getText().toString(), paramLangValue, false);
                    break;

                case SVAR_TEST_LOGIN:
                    runLoginApiWithSvarId(mEdtSvarLogin.getText().toString(), paramLangValue);
                    break;
                case AMCAT_AUTO_LOGIN:
                    runLoginApi(autoLoginData.getUsername(), autoLoginData.getPassword(), autoLoginData.getLanguage(), true);
                    break;
            }
        }

        @Override
        public void onFailure(final String message) {
            // A URL lookup failure only shows a toast; the lookup runs on a worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }


    };

    /**
     * Creates the dialog once and reuses it. It skips the show when the activity is finishing or
     * the dialog is already visible.
     */
    private void showProgressBar() {
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            if(!progressDialog.isShowing()) {
                progressDialog.setMessage(CommonUtils.findString("loading_message", R.string.loading_message));
                progressDialog.show();
            }
        }
    }

    private void hideProgressBar() {

        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    @Override
    protected void onPause() {
        // Restores the form and cancels queued requests tagged "LoginActivity" before the activity
        // pauses.
        handleResponseUnbiased();
        RequestManager.getInstance().getRequestQueue().cancelAll("LoginActivity");
        super.onPause();
    }

    /**
     * Fetches the server's list of locale codes that have strings. The next screen starts on every
     * path, including errors; strings are loaded first only when the mapped code is longer than
     * two characters and appears in that list.
     */
    private void getSupportedLocales() {
       CommonUtils.saveLogIntoDB(LoginActivity.this,"LoginActivity","Fetch Supported Locales","info","",false,"");
        ApiParams apiParams = new ApiParams(0, String.format(new ApiUrl(getApplicationContext(), getResources().getConfiguration().locale.getLanguage()).getURL("URL_GET_SUPPORTED_LOCALES")));
        RequestParams requestParams = new RequestParams(apiParams.getHttpMethod(), apiParams.getUrl(), apiParams.getHeaderMap(), apiParams.getParamMap(), "SUPPORTED_LOCALES");
        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                AMLog.d("IN ERROR === " + e.getLocalizedMessage());
                CommonUtils.saveLogIntoDB(LoginActivity.this,"LoginActivity - GetSupportedLocales ERROR","Error --- "+e,"info","",false,"");
                startNextActivity(userDetails, authDetails, configEntity, proctoringDetail);
            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                AMLog.d("api response === " + apiResponse);
                CommonUtils.saveLogIntoDB(LoginActivity.this,"LoginActivity","GetSupportedLocales --- "+" Success","info","",false,"");
                try {
                    JSONArray array = new JSONArray((String) apiResponse.getData());
                    ArrayList<String> locales = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        locales.add(array.getString(i));
                    }
                    final ArrayList<String> supportedLocale = new ArrayList<>(Arrays.asList(Constants.SUPPORTED_INTERFACE_LANGUAGE_LOCALE));
                    String currLocale = getResources().getConfiguration().locale.getLanguage();

                    // The language code is cut to two letters before the lookup, for example "fil"
                    // becomes "fi".
                    if (currLocale.length() > 2)
                        currLocale = currLocale.substring(0, 2);
                    if (supportedLocale.contains(currLocale)) {
                        String userLocale = currLocale.toUpperCase();
                        String code = LocaleMapper.handleDefaultCase(userLocale);
                        // If LocaleMapper returns "in", it is replaced with "id-ID", which passes
                        // the length check and is then looked up in the server list.
                        if (code.equalsIgnoreCase("in"))
                            code = "id-ID";
                        if (code.length() > 2 && locales.contains(code))
                            getLocales(code);
                        else
                            startNextActivity(userDetails, authDetails, configEntity, proctoringDetail);
                    } else {
                        startNextActivity(userDetails, authDetails, configEntity, proctoringDetail);
                    }
                } catch (JSONException e) {
                    AMLog.e(e);
                    onApiError(e);
                }
            }
        });
    }

    /**
     * Downloads the strings for langCode, which is appended to the URL. On success it sets them as
     * the app's language map, saves the first two letters as the language ("id-ID" becomes "id")
     * and stores the raw JSON under languageStringsData. Success and error both start the next
     * screen.
     */
    private void getLocales(final String langCode) {

        CommonUtils.saveLogIntoDB(LoginActivity.this,"LoginActivity - GetLocales","Language code: "+langCode,"info","",false,"");
        ApiParams apiParams = new ApiParams(0, String.format(new ApiUrl(getApplicationContext(), getResources().getConfiguration().locale.getLanguage()).getURL("URL_GET_LOCALE_STRINGS"))+ langCode);
        RequestParams requestParams = new RequestParams(apiParams.getHttpMethod(), apiParams.getUrl(), apiParams.getHeaderMap(), apiParams.getParamMap(), "FORCE_UPDATE_TAG");
        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                AMLog.d("IN ERROR === " + e.getLocalizedMessage());
                CommonUtils.saveLogIntoDB(LoginActivity.this,"LoginActivity - GetLocales ERROR","Language code: "+langCode+" Exception: "+e,"info","",false,"");
                startNextActivity(userDetails, authDetails, configEntity, proctoringDetail);
            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                AMLog.d("api response === " + apiResponse);
                CommonUtils.saveLogIntoDB(LoginActivity.this,"LoginActivity - GetLocales Success","Language code: "+langCode,"info","",false,"");
                try {
                    JSONObject jsonObject = new JSONObject((String) apiResponse.getData());

                    String data = jsonObject.toString();
                    TestAmcatLibApp.setLanguageData(new Gson().fromJson(data, HashMap.class));
                    TestUtil.saveLangToPreference(langCode.substring(0,2),LoginActivity.this.getApplicationContext());
                    CommonUtils.saveStringDataIntoSharedPreference(getApplicationContext(), "languageStringsData", data);
                    startNextActivity(userDetails, authDetails, configEntity, proctoringDetail);
                } catch (JSONException e) {
                    AMLog.e(e);
                    onApiError(e);
                }
            }
        });
    }
}

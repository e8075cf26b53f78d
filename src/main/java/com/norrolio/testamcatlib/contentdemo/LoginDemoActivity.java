/*
 * Runs a login screen with two modes, a username and password form and a numeric SVAR ID field,
 * switched by two tab buttons; init wires the views and selects username mode on start. Each
 * submit validates its fields, swaps the form for a progress view and posts a Volley request
 * through ApiUtil. On success the response JSON is parsed into model objects, the matching local
 * tables are emptied and refilled, the rows are read back, and those objects plus a saved
 * TestAppStatus go to a terms screen before this activity finishes. Request errors and JSON errors
 * restore the form and show a dialog that is closed through the shared alertDialog field.
 */
package com.norrolio.testamcatlib.contentdemo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.DialerKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.TermsConditionsActivity;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.model.AuthDetails;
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
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

import org.json.JSONException;

/**
 * A login screen that offers login via username/password or SVAR ID.
 */
public class LoginDemoActivity extends AppCompatActivity {

    /**
     * Username field read by attemptLogin and SVAR ID field read by attemptSvarIdLogin; the two
     * mode methods show the SVAR field or llAmcatContainer, never both.
     */
    private EditText mEmailView, mEdtSvarLogin;
    private EditText mPasswordView;
    /**
     * Swapped by showProgress; both are looked up at the end of initView, and if either is null
     * showProgress logs the failure and does nothing.
     */
    private View mProgressView;
    private View mLoginFormView;
    /**
     * Set when runLoginApi dispatches its request and cleared by handleResponseUnbiased in either
     * callback; attemptLogin returns early while it is true, so repeated submits send no second
     * username login.
     */
    private boolean mAuthTask;
    /**
     * 0 means the password is masked and 1 means it is shown; only the eye-icon touch handler
     * changes it.
     */
    private int passwordVisibilityStatus = 0;
    private Button takeAmcatView, takeSvarView;
    /**
     * True in username mode and false in SVAR mode; the sign-in button reads it to choose between
     * attemptLogin and attemptSvarIdLogin.
     */
    private boolean isTakeAmcat;
    private LinearLayout llAmcatContainer;
    /**
     * Holds the latest dialog so its button listener, which reads this field when clicked, can
     * dismiss it; each new error dialog overwrites it.
     */
    private AlertDialog alertDialog;

    /**
     * Covers the whole message, index 0 to msg.length(), with one foreground color span, sets it
     * as the field's error text and moves focus there; msg must be non-null because its length is
     * read. The callers pass the yellow text color for required, digits-only and length errors.
     */
    public static void setStyledErrorMessage(TextView et, String msg, int color) {
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(color);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(msg);
        ssbuilder.setSpan(fgcspan, 0, msg.length(), 0);
        et.setError(ssbuilder);
        et.requestFocus();
    }


    /**
     * Shows the progress Bars along with smooth transition on login action.
     * should be called from main thread only.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static void showProgress(final Context context, final View dataView, final View progressView,
                                     final boolean showProgress) {
        // The junit asserts throw AssertionFailedError when a view is null; catching and logging
        // it means a layout without the form or progress view skips the switch instead of
        // crashing.
        try {
            Assert.assertNotNull("DataView is null", dataView);
            Assert.assertNotNull("ProgressView is null", progressView);
        } catch (AssertionFailedError assertionFailedError) {
            AMLog.e(assertionFailedError);
            return;
        }
        // On API 13 and up both views fade over the platform short animation time; older devices
        // take the else branch and only swap visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // config_shortAnimTime is a platform integer resource giving the duration in
            // milliseconds.
            int shortAnimTime = (int) context.getResources().getInteger(android.R.integer.config_shortAnimTime);
            dataView.setVisibility(showProgress ? View.GONE : View.VISIBLE);
            // The form fades to alpha 0 when progress is shown and back to 1 when hidden; the end
            // listener sets its final visibility again once the fade completes.
            dataView.animate().setDuration(shortAnimTime).alpha(showProgress ? 0
                    : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    dataView.setVisibility(showProgress ? View.GONE : View.VISIBLE);
                }
            });
            // Mirror of the form: the progress view goes to VISIBLE and alpha 1 when showing
            // progress, to GONE and alpha 0 otherwise.
            progressView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    showProgress ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progressView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            dataView.setVisibility(showProgress ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Runs after setContentView because every findViewById call in init needs the inflated
        // layout.
        init();
    }

    private void init() {
        // initView must run first because the following steps use mPasswordView, llAmcatContainer
        // and mEdtSvarLogin. Both tab handlers must be set before performClick, since the click
        // needs its listener and takeAMCatViewSelected also styles takeSvarView.
        initView();
        showPasswordWithEye();
        handleTakeAmcatEvent();
        handleTakeSvarEvent();
        // The SVAR tab button is hidden, then performClick runs the username tab listener, setting
        // isTakeAmcat and prefilling the fixed demo values.
        takeSvarView.setVisibility(View.GONE);
        takeAmcatView.performClick();
    }

    private void handleTakeAmcatEvent() {
        takeAmcatView = (Button) findViewById(R.id.takeAmcat);
        takeAmcatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeAMCatViewSelected();
            }
        });
    }

    private void handleTakeSvarEvent() {
        takeSvarView = (Button) findViewById(R.id.takeSvar);
        takeSvarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeSvarViewSelected();
            }
        });
    }

    /**
     * Switches to SVAR mode: clears isTakeAmcat, hides the username container, shows an emptied
     * SVAR field with digit input and moves the selected styling to the SVAR tab.
     */
    private void takeSvarViewSelected() {
        isTakeAmcat = false;
        takeSvarView.setBackgroundResource(R.drawable.take_selected_button);
        llAmcatContainer.setVisibility(View.GONE);
        mEdtSvarLogin.setVisibility(View.VISIBLE);
        mEdtSvarLogin.setHint(CommonUtils.findString("svar_id",R.string.svar_id));

        mEdtSvarLogin.setText("");
        mEdtSvarLogin.setInputType(InputType.TYPE_CLASS_PHONE);
        // Overriding getAcceptedChars limits typed keys to the ten digits, so dialer symbols such
        // as '+' or '*' allowed by the phone input class are refused; attemptSvarIdLogin still
        // checks isDigitsOnly.
        mEdtSvarLogin.setKeyListener(new DialerKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                char[] cha = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
                return cha;
            }
        });
        mEdtSvarLogin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Submits on the SVAR action id or the keyboard Done action; returning true marks
                // the action handled so the keyboard does no default handling.
                if (id == R.id.svarLogin || id == EditorInfo.IME_ACTION_DONE) {
                    attemptSvarIdLogin();
                    return true;
                }
                return false;
            }
        });
        // The text was just cleared, so this places the cursor at position 0.
        mEdtSvarLogin.setSelection(mEdtSvarLogin.getText().length());
        takeAmcatView.setBackgroundResource(R.drawable.transparent_bg);
        takeAmcatView.setTextColor(CommonUtils.getColor(getResources(), R.color.button_bg_color));
        takeSvarView.setTextColor(CommonUtils.getColor(getResources(), R.color.white_full));
    }

    /**
     * Username mode; each selection writes the fixed demo values into both fields, replacing
     * whatever was typed before.
     */
    private void takeAMCatViewSelected() {
        isTakeAmcat = true;
        takeAmcatView.setBackgroundResource(R.drawable.take_selected_button);
        llAmcatContainer.setVisibility(View.VISIBLE);
        mEdtSvarLogin.setVisibility(View.GONE);
        takeSvarView.setTextColor(CommonUtils.getColor(getResources(), R.color.button_bg_color));
        takeAmcatView.setTextColor(CommonUtils.getColor(getResources(), R.color.white_full));
        takeSvarView.setBackgroundResource(R.drawable.transparent_bg);
        mEmailView.setText("demo");
        mEmailView.setInputType(InputType.TYPE_CLASS_TEXT);
        mPasswordView.setText("DEMO_PASSWORD_PLACEHOLDER");
    }

    private void showPasswordWithEye() {
        mPasswordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Action 1 is MotionEvent.ACTION_UP, so the toggle happens when the finger lifts,
                // not when it presses.
                if (event.getAction() == 1) {
                    // touch released on the eye icon at the right edge
                    if (event.getRawX() >= (mPasswordView.getRight() - mPasswordView.getTotalPaddingRight())) {
                        // Status 1 means the text is shown, so this branch masks it again and
                        // switches to the closed-eye icon.
                        if (passwordVisibilityStatus != 0) {
                            passwordVisibilityStatus = 0;
                            mPasswordView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_inv, 0);
                            mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            // Keeps the cursor at the end of the text after the transformation
                            // changes.
                            mPasswordView.setSelection((mPasswordView.length()));
                            return true;
                        } else {
                            // HideReturnsTransformationMethod only hides carriage returns, so the
                            // password appears as plain text with the open-eye icon.
                            passwordVisibilityStatus = 1;
                            mPasswordView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_inv_visible, 0);
                            mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            mPasswordView.setSelection((mPasswordView.length()));
                        }
                    }
                }
                // Returning false lets the EditText handle the touch normally, including taps away
                // from the icon.
                return false;
            }
        });
    }

    private void initView() {
        // Set up the login form.
        mEmailView = (EditText) findViewById(R.id.edtUserName);
        mPasswordView = (EditText) findViewById(R.id.edtPassword);
        llAmcatContainer = (LinearLayout) findViewById(R.id.ll_amcat_container);
        mEdtSvarLogin = (EditText) findViewById(R.id.edtSvarLogin);
        // The three fields and the sign-in button get the typeface named by the ffRobotoRegular
        // string.
        mEmailView.setTypeface(CustomTextView.getTypeface(getApplicationContext(), getString(R.string.ffRobotoRegular)));
        mEdtSvarLogin.setTypeface(CustomTextView.getTypeface(getApplicationContext(), getString(R.string.ffRobotoRegular)));
        mPasswordView.setTypeface(CustomTextView.getTypeface(getApplicationContext(), getString(R.string.ffRobotoRegular)));
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The password field's action key submits the username login directly.
                if (id == R.id.login || id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        Button mSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        // The sign-in button is optional in the layout; when present it dispatches on isTakeAmcat
        // to one of the two attempt methods.
        if (mSignInButton != null) {
            mSignInButton.setTypeface(CustomTextView.getTypeface(getApplicationContext(), getString(R.string.ffRobotoRegular)));
            mSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isTakeAmcat) attemptLogin();
                    else attemptSvarIdLogin();
                }
            });
        }

        // showProgress checks both of these for null before using them.
        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);
    }

    /**
     * Attempts to sign in with the SVAR ID entered in the login form.
     * If there are form errors (missing, non-numeric or too short ID), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptSvarIdLogin() {
        // Reset errors.
        mEdtSvarLogin.setError(null);
        // Store values at the time of the login attempt.
        String svarId = mEdtSvarLogin.getText().toString();
        // Each failing rule sets both cancel and focusView, so focusView is non-null whenever
        // cancel is true.
        boolean cancel = false;
        View focusView = null;
        // The rules form an else-if chain, so only the first failure is reported; for example
        // "12ab" gets the digits-only error and never reaches the length check.
        if (TextUtils.isEmpty(svarId)) {
            setStyledErrorMessage(mEdtSvarLogin,
                    CommonUtils.findString("error_field_required",R.string.error_field_required),
                    CommonUtils.getColor(getResources(), R.color.text_color_yellow));
            focusView = mEdtSvarLogin;
            cancel = true;
        } else if (!TextUtils.isDigitsOnly(svarId)) {
            setStyledErrorMessage(mEdtSvarLogin,
                    CommonUtils.findString("error_not_digits",R.string.error_not_digits),
                    CommonUtils.getColor(getResources(), R.color.text_color_yellow));
            focusView = mEdtSvarLogin;
            cancel = true;
        } else if (svarId.length() < 14) {
            // Check for a valid svar ID length : length should be at least 14.
            setStyledErrorMessage(mEdtSvarLogin,
                    CommonUtils.findString("error_length_insufficient",R.string.error_length_insufficient),
                    CommonUtils.getColor(getResources(), R.color.text_color_yellow));
            // For example, a 13-digit ID such as 1234567890123 fails here, while any 14 or more
            // digits pass to the request.
            focusView = mEdtSvarLogin;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't attempt login and focus the form field with an error.
            focusView.requestFocus();
        } else {
            // Login start here
            showProgress(this, mLoginFormView, mProgressView, true);
            // The form is hidden before the request is sent and comes back through
            // handleResponseUnbiased in either callback.
            runLoginApiWithSvarId(svarId);
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (missing fields), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        // Ignores submits while a username login request is outstanding.
        if (mAuthTask) return;

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);
        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // The password is checked before the email, so when both are empty the email branch
        // overwrites focusView and focus lands on the email field, while both fields keep their
        // errors.
        if (TextUtils.isEmpty(password)) {
            // The password error uses plain setError with default styling, unlike the yellow
            // styled email error.
            mPasswordView.setError(CommonUtils.findString("error_field_required",R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            setStyledErrorMessage(mEmailView,
                    CommonUtils.findString("error_field_required",R.string.error_field_required),
                    CommonUtils.getColor(getResources(), R.color.text_color_yellow));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the form field with an error.
            focusView.requestFocus();
        } else {
            // Login start here
            showProgress(this, mLoginFormView, mProgressView, true);
            // runLoginApi sets mAuthTask, which the guard at the top of this method reads.
            runLoginApi(email, password);
        }
    }

    /**
     * This method will hit the login url and in response
     * fetch user , Authentication detail and save local.
     *
     * @param userName, userName
     * @param pwd,  user password
     */
    private void runLoginApi(String userName, String pwd) {
        // The endpoint is looked up by key on an ApiUrl built for "en", the same domain later
        // saved on TestAppStatus.
        ApiParams apiParams = new ApiParams(Request.Method.POST, new ApiUrl("en").getURL("URL_USER_LOGIN"));
        apiParams.addParamPair("username", userName);
        apiParams.addParamPair("password", pwd);
        // Set just before dispatch; both callbacks clear it through handleResponseUnbiased.
        mAuthTask = true;
        RequestParams requestParams = apiParams.createRequestParams("RUN_LOGIN_TAG");
        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                AMLog.d("Login success" + apiResponse.getMessage());
                // Runs first in each callback, so the form returns and mAuthTask clears whatever
                // the payload holds, including the loginSuccess-false and exception paths.
                handleResponseUnbiased();
                try {
                    // The data is cast to String, so the raw JSON body must arrive as a string;
                    // another type throws ClassCastException, which neither catch handles.
                    CustomJsonObject jsonObject = new CustomJsonObject((String) apiResponse.getData());
                    boolean loginSuccess = jsonObject.getBoolean("loginSuccess");
                    // When loginSuccess is false, only the response message is shown in a dialog
                    // and nothing is stored.
                    if (loginSuccess) {
                        // parse the login details.
                        CustomJsonObject authObj = jsonObject.getJSONObject("authDetails");
                        CustomJsonObject userDetailObj = jsonObject.getJSONObject("userDetails");
                        CustomJsonObject configEntityObj = jsonObject.getJSONObject("configEntities");
                        ConfigEntity configEntities = ConfigEntity.parseConfigEntities(configEntityObj);
                        UserDetails userDetails = UserDetails.parseUserDetails(userDetailObj);
                        AuthDetails authDetails = AuthDetails.parseAuthDetails(authObj);
                        ProctoringDetail proctoringDetail = ProctoringDetail.parseProctoringSettings(userDetailObj.getJSONObject("proctoringSettings"));
                        // clean the old data.
                        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblUserDetails");
                        // Every table is emptied before its insert, so afterwards each holds only
                        // data from this response.
                        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblConfigEntities");
                        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblProctoringDetail");
                        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblAuthDetails");
                        //set values into the tables
                        UserDatabaseHelper.insertUserDetailsInDB(getApplicationContext(), userDetails);
                        UserDatabaseHelper.insertConfigEntitiesInDB(getApplicationContext(), configEntities);
                        UserDatabaseHelper.insertProctoringDetailsInDB(getApplicationContext(), proctoringDetail);
                        UserDatabaseHelper.insertAuthDetailsInDB(getApplicationContext(), authDetails);
                        // fetch values from the tables
                        ConfigEntity configEntity1 = UserDatabaseHelper.fetchConfigEntityDetailDB(getApplicationContext());
                        CommonUtils.saveLogBeforeFetchingUserDetails
                                (getApplicationContext(), "Class: " + getClass().getSimpleName(),
                                        " method name: " + (getClass().getEnclosingMethod() != null ? getClass().getEnclosingMethod().getName() : getClass().getName()),
                                        "", false, "");
                        UserDetails userDetails1 = UserDatabaseHelper.fetchUserDetailDB(getApplicationContext());
                        AuthDetails authDetails1 = UserDatabaseHelper.fetchAuthDetailDB(getApplicationContext());
                        ProctoringDetail pctDetail = UserDatabaseHelper.fetchProctoringDetailDB(getApplicationContext());
                        startNextActivity(userDetails1, authDetails1, configEntity1, pctDetail);
                    } else {
                        // show error message.
                        alertDialog = TestUtil.showAlertDialog(LoginDemoActivity.this, "", apiResponse.getMessage(),
                                "", false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Reads alertDialog at click time, so it closes whichever
                                        // dialog the field holds then.
                                        alertDialog.dismiss();
                                    }
                                });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON errors show the server-error string; the form has already been restored
                    // above.
                    alertDialog = TestUtil.showAlertDialog(LoginDemoActivity.this, "", CommonUtils.findString("msg_server_error",R.string.msg_server_error), "", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                } catch (CriticalValueInvalidException e) {
                    // Only the stack trace is printed; no dialog appears and the restored form
                    // stays for another try.
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiError(Exception error) {
                AMLog.d("Login Volley Error" + error.getLocalizedMessage());
                handleResponseUnbiased();
                // The dialog text is the exception's own message.
                alertDialog = TestUtil.showAlertDialog(LoginDemoActivity.this, "", error.getMessage(), "", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Logs in with the given SVAR ID, parses the authentication, SVAR and
     * config details from the api response and saves them locally.
     *
     * @param svarId SVAR ID.
     */
    private void runLoginApiWithSvarId(String svarId) {
        // Posts only the svarId to the SVAR endpoint; this path reads no loginSuccess flag and
        // parses the three objects directly.
        ApiParams apiParams = new ApiParams(Request.Method.POST, new ApiUrl("en").getURL("URL_LOGIN_SVAR_ID"));
        apiParams.addParamPair("svarId", svarId);
        AMLog.d("hitting : svarId");
        RequestParams requestParams = apiParams.createRequestParams("RUN_LOGIN_WITH_SVAR_TAG");
        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception error) {
                AMLog.d("Login Volley Error" + error.getLocalizedMessage());
                handleResponseUnbiased();
                alertDialog = TestUtil.showAlertDialog(LoginDemoActivity.this, "", error.getMessage(), "", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                // Restores the form and clears mAuthTask before any parsing.
                handleResponseUnbiased();
                try {
                    CustomJsonObject jsonObject = new CustomJsonObject((String) apiResponse.getData());
                    // Auth, SVAR and config objects are all parsed before the tables are emptied,
                    // so a JSONException leaves the stored rows in place.
                    CustomJsonObject authObj = jsonObject.getJSONObject("authDetails");
                    CustomJsonObject svarDetailObj = jsonObject.getJSONObject("svarDetails");
                    CustomJsonObject configEntityObj = jsonObject.getJSONObject("configEntities");
                    ConfigEntity configEntities = ConfigEntity.parseConfigEntities(configEntityObj);
                    AuthDetails authDetails = AuthDetails.parseAuthDetails(authObj);
                    SvarDetail svarDetail = SvarDetail.parseSvarDetail(svarDetailObj);
                    // tblModuleInfo is emptied along with the SVAR, config and auth tables because
                    // a new module info row is inserted below.
                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblSvarDetails");
                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblConfigEntities");
                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblAuthDetails");
                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblModuleInfo");
                    // The module info row goes in first because its generated row id is passed to
                    // the SVAR detail insert, linking the two rows.
                    long generatedId = UserDatabaseHelper.insertModuleInfoDB(getApplicationContext(), svarDetail.getModuleInfo());
                    UserDatabaseHelper.insertSvarDetailInDB(getApplicationContext(), svarDetail, generatedId);
                    UserDatabaseHelper.insertConfigEntitiesInDB(getApplicationContext(), configEntities);
                    UserDatabaseHelper.insertAuthDetailsInDB(getApplicationContext(), authDetails);
                    CommonUtils.saveLogBeforeFetchingUserDetails(getApplicationContext(), "Class: " + getClass().getSimpleName(),
                            " method name: " + (getClass().getEnclosingMethod() != null ? getClass().getEnclosingMethod().getName() : getClass().getName()),
                            "", true, "");
                    // Only the SVAR and auth details are read back and forwarded; the config
                    // entities are stored but not passed on.
                    SvarDetail svarDetail1 = UserDatabaseHelper.fetchSvarDetailDB(getApplicationContext());
                    AuthDetails authDetails1 = UserDatabaseHelper.fetchAuthDetailDB(getApplicationContext());
                    AMLog.d("fetch svar detail from DB : " + svarDetail1);
                    startNextActivity(svarDetail1, authDetails1);

                } catch (JSONException e) {
                    e.printStackTrace();
                    alertDialog = TestUtil.showAlertDialog(LoginDemoActivity.this, "", CommonUtils.findString("msg_server_error",R.string.msg_server_error), "", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                } catch (CriticalValueInvalidException e) {
                    // As on the username path, only the stack trace is printed, with the form
                    // already visible.
                    e.printStackTrace();
                }
            }
        });
    }

    private void handleResponseUnbiased() {
        // Shared by all four callbacks: hides the progress view, shows the form and clears the
        // in-flight flag.
        showProgress(this, mLoginFormView, mProgressView, false);
        mAuthTask = false;
    }

    /**
     * Starts TermsConditionsActivity with the SvarDetail entry.
     */
    private void startNextActivity(SvarDetail svarDetail1, AuthDetails authDetails1) {
        // The first argument is true on this SVAR path and false on the username path; the status
        // is saved through the application context and also sent as an extra.
        TestAppStatus appStatus = new TestAppStatus(true, TermsConditionsActivity.class.getName());
        appStatus.save(getApplicationContext());
        Intent intent = new Intent(getApplicationContext(), TermsConditionsActivity.class);
        // The extra keys must match those the receiving activity reads.
        intent.putExtra("svarDetail", svarDetail1);
        intent.putExtra("EXTRA_AUTH_DETAIL", authDetails1);
        intent.putExtra("EXTRA_TEST_APP_STATUS", appStatus);
        startActivity(intent);
        // finish removes the login screen from the back stack, so Back from the next screen does
        // not return here.
        finish();
    }

    /**
     * Starts TermsConditionsDemoActivity with the user, auth, config and proctoring details.
     */
    private void startNextActivity(UserDetails userDetails1, AuthDetails authDetails1, ConfigEntity configEntity1, ProctoringDetail proctoringDetail) {
        TestAppStatus appStatus = new TestAppStatus(false, TermsConditionsActivity.class.getName());
        // The login domain "en" matches the ApiUrl domain used for the request.
        appStatus.setLoginDomain("en");
        appStatus.save(getApplicationContext());
        Intent intent = new Intent(getApplicationContext(), TermsConditionsDemoActivity.class);
        intent.putExtra("EXTRA_USER_DETAIL", userDetails1);
        intent.putExtra("EXTRA_AUTH_DETAIL", authDetails1);
        intent.putExtra("EXTRA_CONFIG_ENTITY", configEntity1);
        // The extra keys must match those TermsConditionsDemoActivity reads.
        intent.putExtra("EXTRA_PROCTURING_DETAILS", proctoringDetail);
        intent.putExtra("EXTRA_TEST_APP_STATUS", appStatus);
        startActivity(intent);
        finish();
    }

}

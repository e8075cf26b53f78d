/*
 * Shows the user's resumable tests and sends them on to the next screen. The list comes from the
 * launching intent if present, then from JSON saved in shared preferences, and otherwise from a
 * signed server request. It is shown in a SearchAmcatFragment, or in an error fragment if it is
 * null. The fragments report back through onActionPerformed with intent actions, which start
 * registration, open the security question screen for a result, or fetch the list again. Before
 * each forward move, testAppStatus records and saves the next activity to resume. The
 * isGoingToSecurityQues flag stops onPause from calling startResumeActivity.
 */
package com.norrolio.testamcatlib.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.ErrorConnectionFragment;
import com.norrolio.testamcatlib.fragments.SearchAmcatFragment;
import com.norrolio.testamcatlib.model.ResumableTest;
import com.norrolio.testamcatlib.model.TestDetailAmcat;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class SearchAmcatActivity extends AmcatBaseActivity implements FragmentSingleButtonInteractionCallback {

    /**
     * The fragment now in fl_container, kept so the next bindFragment call can detach it.
     */
    private Fragment currentFragment;

    private ArrayList<ResumableTest> resumableTestList;

    /**
     * Set only by startNextActivity(ResumableTest); once true, onPause no longer calls
     * startResumeActivity.
     */
    private boolean isGoingToSecurityQues;
    private AlertDialog alertDialog;

    /**
     * Request code for SecurityQuestionSubmitActivity, checked in onActivityResult before its
     * result is used.
     */
    public static final int REQUEST_CODE = 1016;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle bundle) {

        // The screen view hit is sent before super.onCreate runs.
        mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
        mTracker.setScreenName(CommonUtils.findString("screen_select_id", R.string.screen_select_id));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onCreate(bundle);
        setContentView(R.layout.activity_search_amcat);
        setupToolbar(R.id.toolbar, CommonUtils.findString("title_amcat", R.string.title_amcat).toUpperCase(), false, true, false);
        // Runs after setContentView because it may bind a fragment into fl_container from this
        // layout.
        extractParcelledData();
        // Menu actions change only when isSvarIdLogin is false, and then only the second flag is
        // set.
        if (!testAppStatus.isSvarIdLogin()) {
            menuActionEnable(false, true, false, false);
        }
    }

    @Override
    public void extractParcelledData() {
        // The base extraction runs first; the fallback chain below then reads authDetail,
        // userDetails and testAppStatus.
        super.extractParcelledData();
        if (getIntent() != null) {
            resumableTestList = getIntent().getParcelableArrayListExtra("EXTRA_RESUMABLE_TEST_LIST");
        }
        // Second source: the list saved as JSON under the same key, parsed by Gson through a
        // TypeToken so the element type ResumableTest is kept.
        if (resumableTestList == null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<ResumableTest>>() {
            }.getType();
            resumableTestList = gson.fromJson(CommonUtils.getDataFromSharedPreference(getApplicationContext(),
                    "EXTRA_RESUMABLE_TEST_LIST", ""), listType);
            // Removes the key from the DeviceOrientation preferences; commit writes synchronously,
            // before the fetch below can start.
            SharedPreferences.Editor editor = getSharedPreferences("DeviceOrientation", MODE_PRIVATE).edit();
            editor.remove("EXTRA_RESUMABLE_TEST_LIST");
            editor.commit();
        }

        // The network is used only when both earlier sources gave null, and only if authDetail and
        // userDetails are present. Otherwise no fragment is bound here.
        if (resumableTestList == null) {
            if (authDetail != null && userDetails != null) {
                runResumeListApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(),
                        authDetail.getApiSecretKey(), String.valueOf(userDetails.getCompanyUserId()));
            }
        } else {
            populateViewsWithData(resumableTestList);
        }
    }

    @Override
    public void bindFragment(Fragment fresh, Fragment old) {
        /**
         * Fragment Transaction
         */
        FragmentTransaction trx = getFragmentManager().beginTransaction().disallowAddToBackStack();

        // With both fragments present, the old one is replaced and detached. Nothing is added to
        // the back stack, so back does not bring the old fragment back.
        if (old != null && fresh != null) {
            trx.replace(R.id.fl_container, fresh).detach(old);
            // commitAllowingStateLoss still commits after state has been saved; the whole
            // transaction is dropped once the activity is finishing.
            if (!isFinishing())
                trx.commitAllowingStateLoss();

        } else if (fresh != null) {
            trx.replace(R.id.fl_container, fresh);
            if (!isFinishing())
                trx.commitAllowingStateLoss();
        } else {
            // Both fragments null: nothing is committed, only an error is logged.
            AMLog.e(new Exception("Fresh Fragment is null"));
        }

    }

    /**
     * A null list binds the error fragment instead, built with the retry action name that
     * onActionPerformed handles.
     */
    private void populateViewsWithData(ArrayList<ResumableTest> resumableTestList) {
        if (resumableTestList != null) {
            Fragment oldFragment = currentFragment;
            currentFragment = SearchAmcatFragment.newInstance(resumableTestList);
            bindFragment(currentFragment, oldFragment);
        } else {
            Fragment oldFragment = currentFragment;
            currentFragment = ErrorConnectionFragment.getInstance("ACTION_RETRY_RESUMABLE_LIST", false);
            bindFragment(currentFragment, oldFragment);
        }
    }

    @Override
    public void onActionPerformed(Intent mIntent) {
        if (mIntent != null) {
            // Actions not listed here are ignored, so the base class sees only the language
            // toggle.
            switch (mIntent.getAction()) {
                case "ACTION_START_NEW_TEST":
                    startRegistrationActivity();
                    break;
                case "ACTION_SEARCH_SHOW_QUESTION":
                    ResumableTest test = mIntent.getParcelableExtra("EXTRA_SELECTED_RESUMABLE_TEST");
                    startNextActivity(test);
                    break;
                case "ACTION_RETRY_RESUMABLE_LIST":
                    // Retry fetches the list again with the same domain, token, secret and
                    // companyUserId as the first request.
                    runResumeListApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(),
                            authDetail.getApiSecretKey(), String.valueOf(userDetails.getCompanyUserId()));
                    break;
                case "ACTION_TOGGLE_INTERFACE_LANGUAGE":
                    super.onActionPerformed(mIntent);
                    break;
            }
        }
    }

    private void runResumeListApi(final String loginDomain, String authToken, String secretToken, String companyUserId) {
        // When offline, the method only shows a dialog and returns: no progress dialog, no
        // request, and the shown list stays as it is.
        if (!Utility.isConnectingToInternet(this)) {
            alertDialog = TestUtil.showAlertDialog(this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                    CommonUtils.findString("internetUnavailable", R.string.internetUnavailable), "", true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
            return;
        }

        showProgressDialog(CommonUtils.findString("msg_loading", R.string.msg_loading));

        ApiUrl apiUrl = new ApiUrl(this, loginDomain);

        ApiParams apiParams = new ApiParams(1, apiUrl.getURL("URL_LIST_RESUMABLE_TESTS"));
        apiParams.addParamPair("companyUserId", companyUserId);
        // The signature covers the param map, URL and HTTP method as they are now, so any param
        // added after this line would not be signed.
        String apiSignature = ApiSignature.createSignature(authToken, secretToken, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("Api Signature : " + apiSignature);
        AMLog.d("param companyUserId : " + companyUserId);
        apiParams.addHeaderPair("X-Api-AuthToken", authToken);
        apiParams.addHeaderPair("X-Api-Signature", apiSignature);
        RequestParams requestParams = apiParams.createRequestParams("RUN_RESUME_LIST_TAG");
        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception exception) {
                hideProgressDialog();
                AMLog.e(exception);
                // hideProgressDialog runs first, so the loading dialog is closed before the shared
                // exception handling.
                BaseTestAmcatException.handleException(SearchAmcatActivity.this, exception);
            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                try {
                    hideProgressDialog();
                    // The response data is cast to String and parsed; the test list is read as a
                    // raw string from the resumableTests field.
                    CustomJsonObject obj = new CustomJsonObject((String) apiResponse.getData());
                    String jsonArray = obj.getString("resumableTests");
                    // A missing or empty field leaves the screen unchanged but still records this
                    // activity as the one to resume.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        ArrayList<ResumableTest> resumableTestArrayList = ResumableTest.getResumableTestList(jsonArray, obj);
                        testAppStatus.setResumeActivity(SearchAmcatActivity.class.getName());
                        resumableTestList = resumableTestArrayList;
                        // A null parse result shows a "No Resumable Tests found" dialog, then
                        // falls through to the error fragment through populateViewsWithData.
                        if (resumableTestList != null) {
                            populateViewsWithData(resumableTestList);
                        } else {
                            TestUtil.showErrorDialog(SearchAmcatActivity.this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                                    "No Resumable Tests found");
                            populateViewsWithData(resumableTestList);
                        }
                    } else {
                        testAppStatus.setResumeActivity(SearchAmcatActivity.class.getName());
                    }
                    // The status is saved in both branches above, after the resume activity has
                    // been set.
                    testAppStatus.save(getApplicationContext());
                } catch (JSONException | CriticalValueInvalidException e) {
                    e.printStackTrace();
                    onApiError(e);
                }

            }
        });
    }

    @Override
    public boolean handleQuitTest() {
        // Defers wholly to the base class.
        return super.handleQuitTest();
    }


    protected void startNextActivity(ResumableTest resumableTest) {
        Intent nextIntent = getBaseForwardIntent();
        nextIntent.putExtra("EXTRA_RESUMABLE_TEST_SECURITY_QUESTION", resumableTest);
        // The flag is set before the activity starts, so the onPause that follows does not call
        // startResumeActivity.
        isGoingToSecurityQues = true;
        nextIntent.setClass(this, SecurityQuestionSubmitActivity.class);
        startActivityForResult(nextIntent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only an OK result with data from the security question request is used; anything else is
        // ignored.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && intent != null) {
            // The result intent replaces the activity intent, so the base extraction reads its
            // extras. It calls the base method, not this class's override, which would reload the
            // resumable list and might call the API.
            setIntent(intent);
            super.extractParcelledData();
            TestDetailAmcat test = intent.getParcelableExtra("EXTRA_TEST_DETAILS_AMCAT");
            if (test != null) {
                startNextActivity(test);
            } else {
                // An OK result without test details only logs an error, and the user stays on this
                // screen.
                AMLog.e(new Exception("Activity Result not OK"));
            }
        }
    }

    protected void startNextActivity(TestDetailAmcat testDetailAmcat) {
        Intent intent = getBaseForwardIntent();
        intent.putExtra("EXTRA_TEST_DETAILS_AMCAT", testDetailAmcat);
        // A test with chosen modules goes to ModuleListingActivity; if getChosenModules is null it
        // goes to ChooseModuleActivity. Either way the target is saved as the resume activity
        // before it starts.
        if (testDetailAmcat.getChosenModules() != null) {
            testAppStatus.setResumeActivity(ModuleListingActivity.class.getName());
            testAppStatus.save(getApplicationContext());
            intent.setClass(this, ModuleListingActivity.class);
        } else {
            testAppStatus.setResumeActivity(ChooseModuleActivity.class.getName());
            testAppStatus.save(getApplicationContext());
            intent.setClass(this, ChooseModuleActivity.class);
        }
        startActivity(intent);
        // finish removes this screen, so back from the next screen does not return here.
        finish();
    }

    protected void startRegistrationActivity() {
        Intent intent = getBaseForwardIntent();
        // The resume target is saved before the start, matching the other forward moves.
        testAppStatus.setResumeActivity(RegistrationActivity.class.getName());
        testAppStatus.save(getApplicationContext());
        intent.setClass(this, RegistrationActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        // Without the flag, leaving this screen calls startResumeActivity(false, 0).
        if (!isGoingToSecurityQues) {
            startResumeActivity(false, 0);
        }
        super.onPause();
    }

    @Override
    public boolean handleOnBackPress() {
        // Returns true and does nothing else.
        return true;
    }
}

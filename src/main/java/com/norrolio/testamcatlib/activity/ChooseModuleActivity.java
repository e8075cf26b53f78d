/*
 * Shows the module-selection step of a test flow: the test details come either from the launching
 * intent or from the server, and then a module-choice fragment, or a retry fragment, is placed in
 * the container. Fetching takes one of two paths: a registration request when there is no resume
 * status, or a resume request when there is. Both store the parsed modules and the amcat id
 * locally before showing the fragment. When the fragment reports the chosen module ids, they are
 * posted to the choose-module endpoint and the result is handed to the module listing screen. A
 * self-reposting runnable sends a keep-alive message every minute from creation until onPause, and
 * server faults replay the last selection up to a retry limit.
 */
package com.norrolio.testamcatlib.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.RegistrationFormHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.ChooseOptionalModuleFragment;
import com.norrolio.testamcatlib.fragments.ErrorConnectionFragment;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.CandidateDetails;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.model.TestDetailAmcat;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;

public class ChooseModuleActivity extends AmcatBaseActivity implements FragmentSingleButtonInteractionCallback{

    /**
     * Fragment last placed in the container; populateViewsWithData passes the previous value to
     * bindFragment so that it can be detached when a new one replaces it.
     */
    private Fragment currentFragment;

    /**
     * Filled from the intent extra, or from the registration or resume response; its amcat id is
     * read when a module selection arrives.
     */
    private TestDetailAmcat testDetailAmcat;
    /**
     * Holds the last dialog from showDialog so that its button listener can close it.
     */
    private AlertDialog alertDialog;

    private Tracker mTracker;

    /**
     * Module id JSON from the last selection, kept so that serverFault can replay the request; it
     * stays null until the first selection, and while null serverFault only shows an error.
     */
    private String moduleJson;


    /**
     * Sends message code 2 to the inherited handler, then reposts itself 60000 ms later, so the
     * chain continues once a minute until onPause removes it.
     */
    private Runnable aliveApiRunnable = new Runnable(){
        @Override
        public void run() {
            aliveHandler.sendEmptyMessage(2);
            aliveHandler.postDelayed(aliveApiRunnable, 60000);
        }
    };


    /**
     * lifecycle method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Obtain the shared Tracker instance.
        mTracker = BaseAnalytics.getDefaultTracker(getApplication());

        // The screen view is reported before super.onCreate runs, so it is sent even if the base
        // setup fails later.
        mTracker.setScreenName(CommonUtils.findString("screen_choose_module",R.string.screen_choose_module));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_module);
        menuActionEnable(true,true,false,false);

        setupToolbar(R.id.toolbar, CommonUtils.findString("title_activity_choose_Module", R.string.title_activity_choose_Module),false,true,true);

        // Must run before the null check below, because it is what fills testDetailAmcat from the
        // intent.
        extractParcelledData();

        // Details passed in by the caller are shown at once with no network call; otherwise the
        // server is asked for them and the fragment is bound in the callback.
        if(testDetailAmcat != null){
            populateViewsWithData(testDetailAmcat);
        }else{
            //make api call
            handleApiRunning();
        }

        //start the periodic alive api calls
		initialiseHandler();
		// initialiseHandler has to come first so that aliveHandler exists; post, rather than
		// postDelayed, sends the first keep-alive straight away.
		aliveHandler.post(aliveApiRunnable);
    }
    /**
     * Chooses between the registration and resume requests from the inherited resumeStatus and
     * shows a progress dialog that the callbacks hide.
     */
    private void handleApiRunning() {

        // These stored credentials sign only the registration request; the resume branch reads the
        // inherited authDetail instead.
        AuthDetails authDetails =  UserDatabaseHelper.fetchAuthDetailDB(getApplicationContext());

        showProgressDialog(CommonUtils.findString("msg_fetch_information",R.string.msg_fetch_information));
        if (resumeStatus == null) {
            String formData = getIntent().getStringExtra("formdata");
            String securityQuestionsJson = getIntent().getStringExtra("securityQuestion");
            // Intent extras take precedence, and each missing one is filled from the stored
            // registration form under "data" or "securityQuestions". For example, with formdata
            // present but securityQuestion absent, only "securityQuestions" is read. If the stored
            // map is null or empty, the missing values stay null and are sent as null.
            if (formData == null || securityQuestionsJson == null) {
                MyLinkedHashMap<String, String> formDataRR = RegistrationFormHelper.fetchRegistrationFormResult(getApplicationContext());
                if (formDataRR != null && formDataRR.size() > 0) {
                    if (formData == null) {
                        formData = formDataRR.get("data");
                    }
                    if (securityQuestionsJson == null) {
                        securityQuestionsJson = formDataRR.get("securityQuestions");
                    }
                }
            }
            // Replaces the fetch message with the loading message just before the request goes
            // out.
            showProgressDialog(CommonUtils.findString("msg_loading",R.string.msg_loading));
            runRegistrationApi(testAppStatus.getLoginDomain(), authDetails.getApiToken(), authDetails.getApiSecretKey(), formData, securityQuestionsJson);
        } else {
            showProgressDialog(CommonUtils.findString("msg_resume_test_progress",R.string.msg_resume_test_progress));

            // The geo-location capture flag is read from this preference file under
            // CAPTURE_GEO_LOCATION, defaulting to 0, and passed on to the resume request.
            SharedPreferences prefs = getSharedPreferences("MULTI_CHAT_SP_FILE", 0);
            int captureGeoLocation = prefs.getInt("CAPTURE_GEO_LOCATION", 0);

            SecurityQuestionSubmitActivity.runResumeTestApi(captureGeoLocation,getApplicationContext(),testAppStatus.getLoginDomain(),authDetail.getApiToken(),authDetail.getApiSecretKey(),
                    String.valueOf(userDetails.getAmcatId()), testAppStatus.getAuthInfo(), new ApiCallBacks() {
                @Override
                public void onApiSuccess(ApiResponse apiResponse) {
                    AMLog.d("here success");
                    hideProgressDialog();
                    try {
                        String response = (String) apiResponse.getData();
                        CustomJsonObject resumeFormData = new CustomJsonObject(response);

                        // When isAuthenticated is false, only the server message is shown, in a
                        // dialog whose button just dismisses it; no fragment is bound in that
                        // case.
                        boolean isSuccess = resumeFormData.getBoolean("isAuthenticated");
                        if (isSuccess) {
                            testDetailAmcat = TestDetailAmcat.parse(resumeFormData);
                            // resumeStatus arrives as a nested JSON string; it is stored in the
                            // database and the returned row id, cast from long to int, becomes its
                            // pid.
                            resumeStatus = ResumeStatus.parse(new CustomJsonObject(resumeFormData.getString("resumeStatus")));
                            resumeStatus.setPid((int) UserDatabaseHelper.insertResumeStatusIntoDB(getApplicationContext(), resumeStatus));
                            // The stored user is updated with the amcat id from the response, and
                            // that id is then attached to crash reports.
                            userDetails = UserDatabaseHelper.updateAmcatIdUserDetail(getApplicationContext(), userDetails, testDetailAmcat.getAmcatId());
                            CommonUtils.crashlyticsSetCustomData(null, userDetails.getAmcatId(), true);

                            candidateDetails = CandidateDetails.parseCandidateDetails(new CustomJsonObject(resumeFormData.getString("candidateDetails")));
                            // The candidate table is emptied first, so it holds only the details
                            // from this response.
                            UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblCandidateDetails");

                            UserDatabaseHelper.insertCandidateDetailsIntoDB(getApplicationContext(), candidateDetails);

                            // The module table is replaced only when the response lists chosen
                            // modules; their statuses are then set from the resume status, with
                            // ModuleStatus.getInstance(0) passed along, and written back to the
                            // table.
                            if(testDetailAmcat != null && testDetailAmcat.getChosenModules() != null) {
                                UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblModuleInfo");
                                UserDatabaseHelper.insertModuleInfoAmcatTestDB(getApplicationContext(), testDetailAmcat.getChosenModules());
                                ModuleInfo.updateModuleStatus(testDetailAmcat.getChosenModules(), resumeStatus, ModuleStatus.getInstance(0));
                                UserDatabaseHelper.updateModuleInfoModuleStatus(getApplicationContext(), testDetailAmcat.getChosenModules());
                            }
                            populateViewsWithData(testDetailAmcat);
                        } else {
                            showDialog(apiResponse.getMessage(), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(alertDialog != null){
                                        alertDialog.dismiss();
                                    }
                                }
                            });
                        }

                    } catch (JSONException e) {
                        AMLog.e(e);
                        // Parse failures go through onApiError, so the progress dialog is hidden
                        // and the shared exception handler shows the error.
                        onApiError(e);
                    } catch (CriticalValueInvalidException e) {
                        e.printStackTrace();
                        AMLog.e(e);
                        onApiError(e);
                    }
                }

                @Override
                public void onApiError(Exception error) {
                    AMLog.d("here failed");
                    hideProgressDialog();
                    // Leaves the user-facing reaction to the shared handler, which is given this
                    // activity as context.
                    BaseTestAmcatException.handleException(ChooseModuleActivity.this, error);
                }


            });
        }
    }
    private void showDialog(String message,View.OnClickListener click) {
        // Empty title and button text; the dialog is kept in alertDialog so that the click
        // listener can dismiss it.
        alertDialog = TestUtil.showAlertDialog(ChooseModuleActivity.this, "", message,  "",false,click);
    }
        @Override
    public void bindFragment(Fragment currentFragment , Fragment freshFragment) {
        // Replaces the container with the first argument. The second is the fragment shown before,
        // as populateViewsWithData passes it, and is detached when present.
        // commitAllowingStateLoss lets the commit go through even when an API callback arrives
        // after the state was saved, where a plain commit would throw. With no first argument,
        // only an error is logged.
        FragmentManager fragmentManager = getFragmentManager();
        // Not added to the back stack, so pressing back does not bring the earlier fragment back.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().disallowAddToBackStack();
        if(freshFragment!=null&&currentFragment!=null) {
            fragmentTransaction.replace(R.id.fl_container,currentFragment ).detach(freshFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }else if(currentFragment!=null){
            fragmentTransaction.replace(R.id.fl_container, currentFragment);
            // Skips the commit when the activity is already finishing.
            if(!isFinishing()) {
                fragmentTransaction.commitAllowingStateLoss();
            }
        }else{
            AMLog.e(new Exception("Fresh Fragment is null"));
        }
    }


    /**
     * method to populate views with data
     */
    private void populateViewsWithData(TestDetailAmcat testDetailAmcat) {

    // The previous fragment is captured before currentFragment is overwritten so that bindFragment
    // can detach it. Null details bind the error fragment with the ACTION_RETRY_RESUMABLE_LIST
    // action instead.
    Fragment freshFragment = currentFragment;
        if(testDetailAmcat!=null) {
        currentFragment = ChooseOptionalModuleFragment.newInstance(testDetailAmcat);
    }else{
        currentFragment = ErrorConnectionFragment.getInstance("ACTION_RETRY_RESUMABLE_LIST",false);
    }
        bindFragment(currentFragment,freshFragment);
    }

    /**
     * method to extract parcelled data bundle
     */
    @Override
    public void extractParcelledData() {

        // The base extraction runs first, then the test details extra is read; when that extra is
        // absent the field stays null, which makes onCreate fetch the data.
        super.extractParcelledData();

        testDetailAmcat= getIntent().getParcelableExtra("EXTRA_TEST_DETAILS_AMCAT");
    }

    @Override
    public boolean handleOnBackPress() {
        return true;
    }

    @Override
    public boolean handleQuitTest() {
        return super.handleQuitTest();
    }




    /**
     * Builds a signed POST to the registration URL. The security JSON is also saved to shared
     * preferences under "SecurityJson".
     */
    private void runRegistrationApi(String loginDomain, String apiToken, String apiSecretKey, String formData, String securityJsonData) {

        ApiUrl obj = new ApiUrl(this,loginDomain);
        ApiParams params = new ApiParams(1, obj.getURL("URL_USER_REGISTER"));
        params.addParamPair("formdata", formData);
        params.addParamPair("securityQuestion", securityJsonData);

        CommonUtils.saveStringDataIntoSharedPreference(getApplicationContext(), "SecurityJson", securityJsonData);
        CommonUtils.addDPNParams(params,configEntity);
        params.addHeaderPair("X-Api-AuthToken", apiToken);

        ///////////////////getting signature key /////////////////////////////
        String signatureKey = ApiSignature.createSignature(apiToken, apiSecretKey, params.getParamMap(), params.getUrl(), Utility.getHttpMethodString(params.getHttpMethod()));
        AMLog.d("User Registration signature key : " + signatureKey);
        params.addHeaderPair("X-Api-Signature", signatureKey);

        // The response parses into test details. Its modules are inserted and the user's amcat id
        // is updated, then the choice fragment is shown and a device-info log is stored.
        ApiUtil.executePostRequest(this, params.createRequestParams("RUN_REGISTRATION_TAG"), new ApiCallBacks() {

            @Override
            public void onApiSuccess(ApiResponse response) {


                try {
                    AMLog.d(response.getData());
                    hideProgressDialog();
                    String responseStr = (String) response.getData();
                    CustomJsonObject jsonObject = null;
                    jsonObject = new CustomJsonObject(responseStr);
                    testDetailAmcat = TestDetailAmcat.parse(jsonObject);
                    UserDatabaseHelper.insertModuleInfoAmcatTestDB(getApplicationContext(), testDetailAmcat.getChosenModules());
                    userDetails = UserDatabaseHelper.updateAmcatIdUserDetail(getApplicationContext(), userDetails, testDetailAmcat.getAmcatId());
                    populateViewsWithData(testDetailAmcat);

                    CommonUtils.saveLogIntoDB(getApplicationContext(), "ChooseModuleScreen",
                            "DEVICE INFO", "info",
                           "ANDROID_APP_VersionCode: 231, ANDROID_APP_VersionName 3.0.1" + TestUtil.getDeviceInfo(getApplicationContext()), false, userDetails.getAmcatId());


                } catch (JSONException e) {
                    // onApiError hides the progress dialog and reports the error; a second log
                    // entry keeps the raw response for diagnosis.
                    onApiError(e);
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "ChooseModuleActivity",
                            "error", "exception occur while parsing data for runRegistrationApi exception : " +
                                    e + " api response : " + response, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                } catch (CriticalValueInvalidException e) {
                    e.printStackTrace();
                    onApiError(e);
                }
            }

            @Override
            public void onApiError(Exception error) {
                hideProgressDialog();
                CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "ChooseModuleActivity",
                        "error", "api error for runRegistrationApi exception : " +
                                error, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                AMLog.e(error);
                BaseTestAmcatException.handleException(ChooseModuleActivity.this, error);
            }
        });
    }

    /**
     * Reads the saved test app status, records either the audio download screen or the start
     * screen as the resume activity and saves it, so that a later resume opens the same screen,
     * then starts that screen.
     */
    private void startNextActivity(ModuleInfo moduleInfo,boolean isDownloadRequired) {

        Intent intent;

            TestAppStatus testAppStatus=TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(),PrefUtil.PREF_KEY_TEST_APP_STATUS));
            TestUtil.checkForNullObject(this,"test app status is null",testAppStatus);

            if(isDownloadRequired){
                testAppStatus.setResumeActivity(DownloadAudioActivity.class.getName());
                intent = new Intent(this, DownloadAudioActivity.class);
                testAppStatus.save(getApplication());
            }else{
                testAppStatus.setResumeActivity(StartTestActivity.class.getName());
                intent = getBaseForwardIntent();
                intent.setClass(this, StartTestActivity.class);
                testAppStatus.save(getApplication());
            }
            Bundle extras = new Bundle();
            extras.putParcelable("EXTRA_BUNDLE_MODULE_INFO", moduleInfo);

        startActivity(intent);
    }


    /**
     * Builds test details from a bundled JSON asset instead of the network. The asset's "data"
     * field is itself a JSON string that is parsed again. Either parse exception leads to a null
     * return, and parentJson in the log is null if the failure came before it was built.
     */
    public TestDetailAmcat prepareStaticResponse() {
        TestDetailAmcat testDetailAmcat = null;
        CustomJsonObject parentJson = null;
        try {

            String jsonString = CommonUtils.loadAssetTextAsString(getApplicationContext(), "src/debug/assets/devAssets/register_api_response.json");

            CustomJsonObject rootJson = new CustomJsonObject(jsonString);
            parentJson = new CustomJsonObject(rootJson.getString("data"));

            testDetailAmcat = TestDetailAmcat.parse(parentJson);
            userDetails = UserDatabaseHelper.updateAmcatIdUserDetail(getApplicationContext(), userDetails, testDetailAmcat.getAmcatId());

            return testDetailAmcat;
        } catch (JSONException e) {
            AMLog.e(e);
            CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "ChooseModuleActivity",
                    "error", "exception occur while parsing data for prepareStaticResponse exception : " +
                            e + " api response : " + parentJson, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
        } catch (CriticalValueInvalidException e) {
            AMLog.e(e);
        }
        return null;
    }



    /**
     * Posts the chosen module ids with the amcat id to the choose-module URL, signed like the
     * registration request. The headers are added after signing because the signature covers only
     * the parameter map.
     */
    private void runChooseModuleApi(String loginDomain,String apiAuthToken,String apiSecretKey,String amcatId,String moduleIdJson ){
        showProgressDialog(CommonUtils.findString("msg_fetch_modules",R.string.msg_fetch_modules));

        ApiUrl apiUrlObj = new ApiUrl(this,loginDomain);


        ApiParams params = new ApiParams(1,apiUrlObj.getURL("URL_CHOOSE_MODULE"));
        params.addParamPair("amcatId",amcatId);
        params.addParamPair("moduleIds",moduleIdJson);

        String signatureKey = ApiSignature.createSignature(apiAuthToken, apiSecretKey, params.getParamMap(), params.getUrl(), Utility.getHttpMethodString(params.getHttpMethod()));
        AMLog.d("Api Signature : " + signatureKey);
        AMLog.d("param amcatId : " + amcatId);
        AMLog.d("param module id json : " + moduleIdJson );

        params.addHeaderPair("X-Api-AuthToken", apiAuthToken);
        params.addHeaderPair("X-Api-Signature", signatureKey);

        ApiUtil.executePostRequest(this, params.createRequestParams("RUN_CHOOSE_MODULE_TAG"), new ApiCallBacks() {

            @Override
            public void onApiError(Exception error) {
                AMLog.e(error);
                hideProgressDialog();
                CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "ChooseModuleActivity",
                        "error", "api error for runChooseModuleApi exception : " +
                                error, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                BaseTestAmcatException.handleException(ChooseModuleActivity.this, error);
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                hideProgressDialog();
                try {
                    // The module table is replaced with the returned modules and the amcat id is
                    // refreshed before moving on to the listing screen.
                    CustomJsonObject data = new CustomJsonObject((String) response.getData());
                    TestDetailAmcat testDetailAmcat=TestDetailAmcat.parse(data);
                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblModuleInfo");
                    UserDatabaseHelper.insertModuleInfoAmcatTestDB(getApplicationContext(),testDetailAmcat.getChosenModules());
                    AMLog.d("monitor resume status"+resumeStatus);
                    // Without a resume status, module statuses stay as the server returned them.
                    if(resumeStatus != null){
                        ModuleInfo.updateModuleStatus(testDetailAmcat.getChosenModules(), resumeStatus, ModuleStatus.getInstance(0));
                    }
                    userDetails = UserDatabaseHelper.updateAmcatIdUserDetail(getApplicationContext(), userDetails, testDetailAmcat.getAmcatId());
                    // Calls the TestDetailAmcat overload, which opens the module listing screen.
                    startNextActivity(testDetailAmcat);
                } catch (JSONException |CriticalValueInvalidException e) {
                    onApiError(e);
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "ChooseModuleActivity",
                            "error", "exception occur while parsing data for runChooseModuleApi exception : " +
                                    e + " api response : " + response, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    onApiError(e);
                }
            }
        });

    }

    /**
     * The listing screen is saved as the resume activity before it starts, so a restart of the
     * flow goes there. finish removes this screen from the task.
     */
    protected void startNextActivity(TestDetailAmcat testDetailAmcat){

        Intent intent = getBaseForwardIntent();
        intent.putExtra("EXTRA_TEST_DETAILS_AMCAT",testDetailAmcat);
        intent.setClass(this, ModuleListingActivity.class);

        testAppStatus.setResumeActivity(ModuleListingActivity.class.getName());
        testAppStatus.save(getApplicationContext());

        startActivity(intent);
        finish();
    }


    /**
     * lifecycle method
     */
    @Override
    protected void onPause() {
        super.onPause();

        //remove callbacks from handlers
		 aliveHandler.removeCallbacks(aliveApiRunnable);

        startResumeActivity(false,offFocusFlag);
    }
    /**
     * action receiver callback
     * @param intent with action and extras
     */
    @Override
    public void onActionPerformed(Intent intent) {

        // Only two actions are handled; any other action falls through the switch and is ignored.
        String action = intent.getAction();

        switch (action){

            case "ACTION_POST_MODULE_SELECTED":
                 // Stored before the request so that serverFault can resend the same selection.
                 moduleJson=intent.getStringExtra("EXTRA_SELECTED_MODULE_ID_JSON");

                 // Uses the amcat id from the current test details together with the inherited
                 // credentials.
                 runChooseModuleApi(testAppStatus.getLoginDomain(),authDetail.getApiToken(),authDetail.getApiSecretKey(), testDetailAmcat.getAmcatId(),moduleJson);
                 break;

            case "ACTION_TOGGLE_INTERFACE_LANGUAGE":
                // The language toggle is handled entirely by the base class.
                super.onActionPerformed(intent);
            break;

        }
    }

    @Override
    public boolean serverFault(ApiResponse response){
        if (!super.serverFault(response)) {
            if (apiRetryCount < Constants.MAX_API_RETRY_COUNT) {
                if (moduleJson != null) {
                    Intent intent = new Intent("ACTION_POST_MODULE_SELECTED");
                    intent.putExtra("EXTRA_SELECTED_MODULE_ID_JSON", moduleJson);
                    onActionPerformed(intent);
                } else {
                    somethingWentWrong(response.getMessage());
                }
                apiRetryCount++;
            } else {
                apiRetryCount = 0;
                somethingWentWrong(response.getMessage());
            }
        }
        return true;
    }

}

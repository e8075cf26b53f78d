/*
 * Serves as the shared base for test screens. It restores the session objects (test status, user,
 * auth, config, proctoring, candidate and resume data) from the launching intent, falling back to
 * shared preferences and the local database, and hands them to the next screen through
 * getBaseForwardIntent. Quitting runs from handleQuitTest into handleTestExit, which resolves the
 * saved resume screen and branches into takeAmcatFlow or takeSVARflow by login type. A language
 * switch starts in changeAppLanguage, downloads locale strings in getLocales for non-English
 * codes, then re-enters onActionPerformed to confirm, call the set-language API and restart the
 * target screen. API failures reported through the exception callbacks end in showAlertDialog,
 * which checks for pending uploads and may log out.
 */
package com.norrolio.testamcatlib.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.application.TestAmcatLibApp;
import com.norrolio.testamcatlib.callbacks.ApiExceptionHandlerCallBack;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ExitType;
import com.norrolio.testamcatlib.enums.ModuleClass;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.dialogs.ChooseLanguageFragment;
import com.norrolio.testamcatlib.fragments.dialogs.ProfileDialogFragment;
import com.norrolio.testamcatlib.fragments.dialogs.TestDirectionsFragment;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.CandidateDetails;
import com.norrolio.testamcatlib.model.ConfigEntity;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.ProctoringDetail;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.model.TestDetailAmcat;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.service.BackgroundVideoRecorder;
import com.norrolio.testamcatlib.service.ImageCaptureService;
import com.norrolio.testamcatlib.service.UploadAnswersService;
import com.norrolio.testamcatlib.service.jobs.LoggingEventJobService;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.LocaleMapper;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate fills none of the public session fields; they stay null until extractParcelledData
 * runs, so subclasses read them only after that call.
 */
public abstract class AmcatBaseActivity extends ToolBarBaseActivity
        implements FragmentSingleButtonInteractionCallback,
        ApiExceptionHandlerCallBack {


  /**
   * One dialog is shared by every call here. It cannot be cancelled by the user and closes only
   * through hideProgressDialog or onPause.
   */
  protected ProgressDialog progressDialog;
  public CandidateDetails candidateDetails;
  /**
   * Stays null until initialiseHandler is called. Messages sent with what equal to HIT_ALIVE_API
   * trigger runIsAliveApi.
   */
  public Handler aliveHandler;
  public UserDetails userDetails;
  public AuthDetails authDetail;
  public SvarDetail svarDetail;
  public TestAppStatus testAppStatus;
  public ConfigEntity configEntity;
  public ProctoringDetail proctoringDetail;
  /**
   * A single slot reused by every alert shown here. Each new dialog overwrites it, and click
   * listeners dismiss whatever dialog it refers to at the moment of the click.
   */
  private AlertDialog alertDialog;
  public int apiRetryCount;
  /**
   * Message code that aliveHandler maps to the is-alive API call.
   */
  public static final int HIT_ALIVE_API = 2;
  public TestDetailAmcat testDetailAmcat;
  public ResumeStatus resumeStatus;
  public Intent imageCaptureIntent;
  public Intent backgroundVideoRecordingService;
  /**
   * Holds the last locale string payload downloaded by getLocales. The language toggle's success
   * callback reads it to install the non-English string map.
   */
  private String localeJson;
  private Tracker mTracker;
  /**
   * Language preference saved just before getLocales overwrote it. The toggle path consumes it
   * once so that cancelling the confirmation can restore it.
   */
  private String previousLanguage;
  /**
   * Set by changeAppLanguage. When false, onActionPerformed skips the confirmation dialog and
   * calls the set-language API at once.
   */
  private boolean isShowLanguageChangeAlert = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The progress dialog is built before anything else so that show and hide calls from
    // subclasses and callbacks find it initialised.
    initialiseProgressDialog();
    // Both service intents are built once and kept, so that the later stopService calls name the
    // same service components.
    imageCaptureIntent = new Intent(getApplicationContext(), ImageCaptureService.class);
    backgroundVideoRecordingService = new Intent(getApplicationContext(), BackgroundVideoRecorder.class);
    mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
    // The saved language is applied to both the activity and the application context, so resources
    // resolved through either one follow it.
    TestUtil.updateSelectedLanguage(this);
    TestUtil.updateSelectedLanguage(getApplicationContext());
  }


  @Override
  public void menuActionEnable(boolean showProfileMenuAction, boolean showLanguageSwitchMenuAction, boolean showTestInstructionMenuAction, boolean showEndTestMenuAction) {
    // Each of the four flags maps directly onto one toolbar menu setter.
    this.setEnableProfile(showProfileMenuAction);
    this.setEnableLang(showLanguageSwitchMenuAction);
    this.setEnableHelp(showTestInstructionMenuAction);
    this.setEnableModuleExit(showEndTestMenuAction);
  }

  public void initialiseHandler() {
    // Bound to the main looper, so runIsAliveApi runs on the UI thread whatever thread sends the
    // message.
    aliveHandler = new Handler(getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case HIT_ALIVE_API:
            // Reads authDetail, userDetails and testAppStatus when the message arrives, so these
            // must already be filled (for example by extractParcelledData). The module time left
            // is sent empty.
            runIsAliveApi(authDetail.getApiToken(),
                    authDetail.getApiSecretKey(), userDetails.getAmcatId(), "",
                    testAppStatus.getLoginDomain());
            break;
          default:
            // Any other message code falls through to the default Handler handling.
            super.handleMessage(msg);
            break;
        }
      }
    };
  }


  public void initialiseProgressDialog() {
    progressDialog = new ProgressDialog(this);
    // Blocking touch-outside and back cancellation keeps the dialog up until code hides it.
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setCancelable(false);
  }

  public void showProgressDialog(final String message) {
    // Skipped when the activity is finishing, the dialog is missing or it is already showing, so a
    // second call never replaces the message of a visible dialog.
    if (!isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
      // The message is set on the caller's thread and only show() is posted to the UI thread, so
      // this can be called from API callbacks.
      progressDialog.setMessage(message);
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          progressDialog.show();
        }
      });
    }
  }

  public void hideProgressDialog() {
    // Same guards as showProgressDialog: nothing happens when finishing, uninitialised or already
    // hidden.
    if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          progressDialog.dismiss();
        }
      });
    }
  }



  public boolean isSvarIdLogin(){
    // The && stops before isSvarIdLogin is read when the null check on testAppStatus does not
    // pass.
    return TestUtil.checkForNullObject("TestAppStatus is null",testAppStatus) && testAppStatus.isSvarIdLogin();
  }

  /**
   * set the data that has been passed on in the intent
   */
  @Override
  public void extractParcelledData() {
    if (getIntent() != null) {
      // Intent extras come first. The test status falls back to the JSON saved in preferences when
      // the extra is absent.
      testAppStatus = getIntent().getParcelableExtra("EXTRA_TEST_APP_STATUS");
      if(testAppStatus == null) {
        testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
      }
      // An svar-id login reads only svarDetail from the intent. Other logins read userDetails and
      // testDetailAmcat. The remaining extras are read for both.
      if(testAppStatus != null && testAppStatus.isSvarIdLogin()){
        svarDetail = getIntent().getParcelableExtra("svarDetail");
      }
      else {
        userDetails = getIntent().getParcelableExtra("EXTRA_USER_DETAIL");
        testDetailAmcat = getIntent().getParcelableExtra("EXTRA_TEST_DETAILS_AMCAT");
      }
      authDetail = getIntent().getParcelableExtra("EXTRA_AUTH_DETAIL");
      configEntity = getIntent().getParcelableExtra("EXTRA_CONFIG_ENTITY");
      proctoringDetail = getIntent().getParcelableExtra("EXTRA_PROCTURING_DETAILS");
      candidateDetails = getIntent().getParcelableExtra("EXTRA_CANDIDATE_DETAILS");
      resumeStatus = getIntent().getParcelableExtra("EXTRA_RESUME_STATUS");
    }
    // Repeats the preference fallback for the case where there was no intent at all.
    if(testAppStatus == null) {
      testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
    }
    // Every field still null after the intent step is reloaded from the local database, so a
    // screen restarted without extras still has its session objects.
    if(svarDetail == null) {
      // The log call runs before each database fetch. Its boolean argument is true for the svar
      // fetch here and false for the user fetch below.
      CommonUtils.saveLogBeforeFetchingUserDetails(this, "Class: " + getClass().getSimpleName(), " method name: " + (getClass().getEnclosingMethod() == null ? getClass().getName() : getClass().getEnclosingMethod().getName()), "", true, "");
      svarDetail = UserDatabaseHelper.fetchSvarDetailDB(getApplicationContext());
    }
    if(userDetails == null) {
      CommonUtils.saveLogBeforeFetchingUserDetails(this, "Class: " + getClass().getSimpleName(), " method name: " + (getClass().getEnclosingMethod() == null ? getClass().getName() : getClass().getEnclosingMethod().getName()), "", false, "");
      userDetails = UserDatabaseHelper.fetchUserDetailDB(getApplicationContext());
    }
    if(configEntity == null) {
      configEntity = UserDatabaseHelper.fetchConfigEntityDetailDB(getApplicationContext());
    }
    if(proctoringDetail == null) {
      proctoringDetail = UserDatabaseHelper.fetchProctoringDetailDB(getApplicationContext());
    }
    if(authDetail == null) {
      authDetail = UserDatabaseHelper.fetchAuthDetailDB(getApplicationContext());
    }
    if(candidateDetails == null) {
      candidateDetails =  UserDatabaseHelper.fetchCandidateDetails(getApplicationContext());
    }
    if(resumeStatus == null) {
      resumeStatus = UserDatabaseHelper.fetchResumeStatus(getApplicationContext());
    }
  }

  @Override
  public boolean handleOnBackPress() {
    return false;
  }

  @Override
  public boolean handleQuitTest() {
    // The logged id follows the login type and is empty when the matching detail object is
    // missing.
    CommonUtils.saveLogIntoDB(this, "quit", TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"), "info", "", isSvarIdLogin(), isSvarIdLogin() ? (svarDetail != null ? svarDetail.getAmcatId() : "") : (userDetails != null ? userDetails.getAmcatId() : ""));
    // The progress dialog shown here is hidden again inside takeAmcatFlow. The method reports the
    // quit as handled by returning true.
    showProgressDialog(CommonUtils.findString("msg_quitting_test_progress", R.string.msg_quitting_test_progress));
    handleTestExit("ACTION_TEST_EXIT_PAUSE_QUESTION_SCREEN");
    return true;
  }

  @Override
  public void handleTestExit(String defaultAction) {
    // Without a test status, neither exit flow runs.
    if (testAppStatus != null) {
      // The stored resume activity name is resolved to a class, with LoginActivity as the
      // fallback.
      Class resumeClass = TestUtil.getClassFromTestAppStatus(testAppStatus.getResumeActivity(), LoginActivity.class);

      // A LoginActivity result is logged as a resume class that was not found.
      if(resumeClass == LoginActivity.class) {
        CommonUtils.saveLogIntoDB(this, "Handle Test exit ", " AmcatBase Activity ", "error", " Resume class not found ", isSvarIdLogin(), isSvarIdLogin() ? (svarDetail != null ? svarDetail.getAmcatId() : "") : (userDetails != null ? userDetails.getAmcatId() : ""));
      }

      //take amcat flow
      if (!testAppStatus.isSvarIdLogin()) {
        takeAmcatFlow(resumeClass, defaultAction);
      }
      //take svar flow
      else {
        takeSVARflow(resumeClass);
      }

    }
  }

  /**
   * Reads the resume status fresh from the database rather than using the field, so it reflects
   * the latest saved state.
   */
  private void takeAmcatFlow(Class resumeClass, String defaultAction) {
    hideProgressDialog();
    ResumeStatus resumeStatus = UserDatabaseHelper.fetchResumeStatus(this);
    if (resumeStatus != null) {
      // Only a test status of 1 continues the exit. Any other value, or a missing resume status,
      // sends the user to the login screen.
      if (resumeStatus.getTestStatus().getStatus() == 1) {
        ModuleInfo module = UploadAndExitAmcatTestActivity.getModuleInfoViaResumeStatus(getApplicationContext());
        // For the two module classes matched here, a non-test resume screen ends the module in
        // place and a test screen opens the upload screen. Any other module, or none, takes the
        // else branch.
        if (module != null && (ModuleClass.getInstance(15).equals(module.getModuleClass()) || ModuleClass.getInstance(3).equals(module.getModuleClass()))) {
          CommonUtils.saveLogBeforeFetchingUserDetails(this, "Class: " + getClass().getSimpleName(), " method name: " + (getClass().getEnclosingMethod() == null ? getClass().getName() : getClass().getEnclosingMethod().getName()), "", true, "");
          UserDatabaseHelper.fetchSvarDetailDB(getApplicationContext());
          if ("EXTRA_SCREEN_TYPE_NON_TEST".equals(getScreenType(resumeClass.getSimpleName())))
            UploadAndExitAmcatTestActivity.onModuleEnd(this, getBaseForwardIntent(), testAppStatus, CommonUtils.findString("msg_module_completed", R.string.msg_module_completed), ModuleStatus.getInstance(6), module, resumeStatus);
          else
            startUploadActivity();

        } else {
          // The upload-and-exit screen is saved as the resume screen before it is shown, so a
          // restart lands there.
          testAppStatus.setResumeActivity(UploadAndExitAmcatTestActivity.class.getName());
          testAppStatus.save(getApplicationContext());
          showUploadExitScreen(defaultAction);
          // Image capture is always stopped. The video recorder is stopped, with a log entry, only
          // when it is found running.
          stopService(imageCaptureIntent);
          if (CommonUtils.isMyServiceRunning(this, BackgroundVideoRecorder.class)) {
            CommonUtils.saveLogIntoDB(getApplicationContext(), "AMCAT Base Activity", "Stop background video recording", "info", "", isSvarIdLogin(), getAmcatId());
            stopService(backgroundVideoRecordingService);
          }
        }
      } else {
        showLoginScreen(null);
      }
    } else {
      showLoginScreen(null);
    }
  }

  private String getScreenType(String resumeClassSimpleName) {
    // Any resume screen named in this list counts as a non-test screen. For example,
    // "StartTestActivity" gives EXTRA_SCREEN_TYPE_NON_TEST, while any unlisted name or null gives
    // EXTRA_SCREEN_TYPE_TEST.
    String[] nonTestClasses = new String[]{"LoginActivity", "TermsConditionsActivity", "RegistrationActivity",
        "DownloadAudioActivity", "IllustrationActivity", "HeadphoneMicTestingActivity", "ModuleListingActivity",
        "ChooseModuleActivity", "SearchAmcatActivity", "SecurityQuestionSubmitActivity", "StartTestActivity"};
    if (resumeClassSimpleName != null) {
      String nonTestClass;
      for (int i = 0; i < nonTestClasses.length; i++) {
        nonTestClass = nonTestClasses[i];
        if (resumeClassSimpleName.equals(nonTestClass))
          return "EXTRA_SCREEN_TYPE_NON_TEST";
      }
    }
    return "EXTRA_SCREEN_TYPE_TEST";
  }

  private void takeSVARflow(Class resumeClass) {
    // Reached only for svar-id logins (see handleTestExit).
    String screenType = getScreenType(resumeClass.getSimpleName());
    AMLog.d("get Screen type" + screenType);
    // A non-test screen prepares the exit only when both svarDetail and authDetail exist;
    // otherwise nothing happens. A test screen goes to the upload screen.
    if ("EXTRA_SCREEN_TYPE_NON_TEST".equals(screenType)) {
      AMLog.d("Prepare for test exit and reset");
      if(svarDetail != null  && authDetail != null) {
        CommonUtils.saveLogIntoDB(this, " Preparing for test reset ", "AmcatBase Activity", "error", " Test has not been started for this attempt", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
        prepareSvarTestExit(svarDetail.getAmcatId(), authDetail, testAppStatus.getLoginDomain());
      }
    }
    else {
      startUploadActivity();
    }
  }

  public Intent getBaseForwardIntent() {
    // Built with an empty action, so callers must set a target class before starting it. The extra
    // keys match those read by extractParcelledData, so the next screen needs no database
    // fallback. Fields are added even when null.
    Intent intent = new Intent("");
    intent.putExtra("EXTRA_TEST_APP_STATUS", testAppStatus);
    intent.putExtra("EXTRA_CONFIG_ENTITY", configEntity);
    intent.putExtra("EXTRA_USER_DETAIL", userDetails);
    intent.putExtra("EXTRA_PROCTURING_DETAILS", proctoringDetail);
    intent.putExtra("EXTRA_AUTH_DETAIL", authDetail);
    intent.putExtra("EXTRA_RESUME_STATUS", resumeStatus);
    intent.putExtra("EXTRA_CANDIDATE_DETAILS", candidateDetails);
    intent.putExtra("EXTRA_TEST_DETAILS_AMCAT", testDetailAmcat);
    intent.putExtra("svarDetail", svarDetail);
    return intent;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Menu ids 1 to 4 open the profile, the language chooser, the test directions and the quit
    // flow, in that order.
    switch (item.getItemId()) {
      case 1:
        ProfileDialogFragment profileDialogFragment = ProfileDialogFragment.newInstance(userDetails, candidateDetails);
        profileDialogFragment.show(getFragmentManager(), "ProfileDialogFragment");
        break;
      case 2:
        ChooseLanguageFragment chooseLanguageFragment = ChooseLanguageFragment.newInstance(userDetails.getInterfaceLanguage());
        chooseLanguageFragment.show(getFragmentManager(), "ChooseLanguageFragment");
        break;
      case 3:
        TestDirectionsFragment testDirectionsFragment = TestDirectionsFragment.newInstance(configEntity.getTestInstructionText(), userDetails.getAmcatId(), false, null);
        testDirectionsFragment.show(getFragmentManager(), "TestDirectionsFragment");
        break;
      case 4:
        handleQuitTest();
        break;
    }
    // Every item, handled or not, is also passed to the superclass.
    return super.onOptionsItemSelected(item);
  }

  /**
   * Ends the test through the test end api (or prepares the exit when the
   * test has not been started) and forwards to the score or feedback screen.
   */
  public void executeQuitTestAmcatFlow(final Activity source, final Class target, String defaultAction) {
    if (resumeStatus != null) {
      // A test status of 0 prepares the exit without the end API. Any other status ends the test
      // through runTestEndApi, using the current module id and status.
      if (resumeStatus.getTestStatus().getStatus() == 0) {
        prepareAmcatTestExit(authDetail.getApiToken(), authDetail.getApiSecretKey(), userDetails.getAmcatId(), defaultAction, 100);
      } else {
        CommonUtils.saveLogIntoDB(this, "AmcatBaseActivity : executeQuitTestAmcatFlow(): User initiated quit test call in force fully.", "",
                "info", "", isSvarIdLogin(), isSvarIdLogin() ? (svarDetail != null ? svarDetail.getAmcatId() : "") : (userDetails != null ? userDetails.getAmcatId() : ""));
        runTestEndApi(authDetail.getApiToken(), authDetail.getApiSecretKey(),
                userDetails.getAmcatId(), String.valueOf(resumeStatus.getModuleId()),
                resumeStatus.getModuleStatus(), ExitType.getInstance(4),
                defaultAction, new ApiCallBacks() {

                  @Override
                  public void onApiSuccess(ApiResponse apiResponse) {
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "AmcatBaseActivity: executeQuitTestAmcatFlow(): onApiSuccess(): server msg:  ",
                            apiResponse.getData().toString(), "info", "", isSvarIdLogin(), isSvarIdLogin() ? (svarDetail != null ? svarDetail.getAmcatId() : "") : (userDetails != null ? userDetails.getAmcatId() : ""));
                    hideProgressDialog();
                    try {
                      // The response must carry a non-null testEnded. If it is absent or null,
                      // CriticalValueInvalidException sends the flow to onApiError. If it is
                      // false, an error dialog is shown and the screen stays.
                      CustomJsonObject apiData = new CustomJsonObject((String) apiResponse.getData());
                      if (apiData.has("testEnded") && !apiData.isNull("testEnded")) {
                        if (apiData.getBoolean("testEnded")) {

                          Intent intent = getBaseForwardIntent();
                          intent.setClass(source, target);
                          // shouldRedirect is read with getBoolean, so a response without it
                          // throws JSONException and ends in onApiError.
                          intent.putExtra("EXTRA_SHOULD_REDIRECT", apiData.getBoolean("shouldRedirect"));
                          JSONObject moduleResultData = apiData.optJSONObject("modulesResult");

                          // The score screen needs both showGrades (default false) and a
                          // modulesResult object. Otherwise the feedback screen becomes the resume
                          // and launcher screen.
                          if (apiData.optBoolean("showGrades",false) && moduleResultData != null) {
                            intent.putExtra("MODULE_RESULT_DATA", moduleResultData.toString());
                            AmcatBaseActivity.this.testAppStatus.setResumeActivity(AmcatScoreScreen.class.getName());
                            AmcatBaseActivity.this.testAppStatus.setLauncherActivity(AmcatScoreScreen.class.getName());
                          } else {
                            AmcatBaseActivity.this.testAppStatus.setResumeActivity(FeedbackRatingActivity.class.getName());
                            AmcatBaseActivity.this.testAppStatus.setLauncherActivity(FeedbackRatingActivity.class.getName());
                          }
                          // The status is saved before the screen starts, so a restart resumes on
                          // the chosen screen.
                          AmcatBaseActivity.this.testAppStatus.save(getApplicationContext());
                          startActivity(intent);

                          AMLog.d("monitor : inside quit test");
                          offFocusFlag = 0;
                          AMLog.d("monitor value of questionFlag" + offFocusFlag);
                          // The source activity passed in is finished, which need not be this one.
                          source.finish();
                        } else {
                          alertDialog = TestUtil.showAlertDialog(AmcatBaseActivity.this, "", CommonUtils.findString("something_went_wrong", R.string.something_went_wrong),
                                  "", false, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                      alertDialog.dismiss();
                                    }
                                  });
                        }
                      } else {
                        throw new CriticalValueInvalidException(
                                "testEndedis null or absent in test end api response");
                      }
                    } catch (JSONException | CriticalValueInvalidException e) {
                      e.printStackTrace();
                      // Parse failures take the same error path as network failures: logged,
                      // handed to the exception handler, and the progress dialog hidden.
                      onApiError(e);
                    }
                  }

                  @Override
                  public void onApiError(Exception exception) {
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "AmcatBaseActivity: executeQuitTestAmcatFlow(): onApiError(): server msg:  ",
                            exception.getMessage(), "info", "", isSvarIdLogin(), isSvarIdLogin() ? (svarDetail != null ? svarDetail.getAmcatId() : "") : (userDetails != null ? userDetails.getAmcatId() : ""));
                    BaseTestAmcatException.handleException(AmcatBaseActivity.this, exception);
                    hideProgressDialog();

                  }
                });
      }
    } else {
      // A missing resume status shows an error dialog and no API call is made.
      TestUtil.showErrorDialog(this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
              "Resume status is null");
    }
  }

  public void runIsAliveApi(String authToken, String secretKey,
                            String userAmcatId, String timeLeft, String loginDomain) {
    ApiUrl apiUrl = new ApiUrl(this, loginDomain);
    // The amcat id, a millisecond timestamp and the module time left are the signed parameters.
    ApiParams apiParams = new ApiParams(1,
            apiUrl.getURL("URL_IS_ALIVE"));
    apiParams.addParamPair("amcatId", userAmcatId);
    apiParams.addParamPair("timestamp",
            String.valueOf(System.currentTimeMillis()));
    apiParams.addParamPair("moduleTimeLeft", timeLeft);
    apiParams.addHeaderPair("X-Api-AuthToken", authToken);

    // The signature is computed from the parameter map, URL and method as they stand at this
    // point, so all parameters are added first and the signature header last.
    String secretSignature = ApiSignature.createSignature(authToken,
            secretKey, apiParams.getParamMap(), apiParams.getUrl(),
            Utility.getHttpMethodString(apiParams.getHttpMethod()));

    AMLog.d("QuestionActivity secret signature key : " + secretSignature);
    apiParams.addHeaderPair("X-Api-Signature", secretSignature);
    RequestParams requestParams = apiParams
            .createRequestParams("IS_ALIVE_TAG");
    ApiCallBacks callBacks = new ApiCallBacks() {

      @Override
      public void onApiSuccess(ApiResponse apiResponse) {

        try {
          // The result is only logged. A missing captured key throws JSONException, which is
          // printed and otherwise ignored.
          CustomJsonObject jsonObject = new CustomJsonObject(String.valueOf(apiResponse
                  .getData()));
          boolean isAlive = jsonObject.getBoolean("captured");
          AMLog.d("captured : " + isAlive);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onApiError(Exception exception) {
        // Errors are logged only; the caller is not told.
        AMLog.i(exception.getMessage());
      }
    };

    ApiUtil.executePostRequest(this, requestParams, callBacks);

  }

  public void runPreLoadingQuestionApi(String loginDomain, String authToken,
                                       String secretKey, String amcatId, int currentModuleId, ApiCallBacks callBacks) {
    // Shows the progress dialog but never hides it, so the caller's callbacks must call
    // hideProgressDialog.
    showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
    ApiUrl apiUrl = new ApiUrl(this, loginDomain);
    ApiParams apiParams = new ApiParams(1,
            apiUrl.getURL("URL_PRE_LOAD"));
    apiParams.addParamPair("amcatId", String.valueOf(amcatId));
    apiParams
            .addParamPair("moduleId", String.valueOf(currentModuleId));
    apiParams.addHeaderPair("X-Api-AuthToken", authToken);

    String secretSignature = ApiSignature.createSignature(authToken,
            secretKey, apiParams.getParamMap(), apiParams.getUrl(),
            Utility.getHttpMethodString(apiParams.getHttpMethod()));

    AMLog.d("QuestionActivity secret signature key : " + secretSignature);
    apiParams.addHeaderPair("X-Api-Signature", secretSignature);

    // No request tag is set, unlike the is-alive call.
    RequestParams requestParams = apiParams.createRequestParams(null);

    ApiUtil.executePostRequest(this, requestParams, callBacks);

  }


  @Override
  public void onActionPerformed(Intent intent) {
    // Only ACTION_TOGGLE_INTERFACE_LANGUAGE is handled. Null and other actions do nothing.
    String action = intent.getAction();
    if (action != null) {
      switch (action) {
        case "ACTION_TOGGLE_INTERFACE_LANGUAGE":
          String selectedLanguageCode = intent.getStringExtra("EXTRA_SELECTED_LANGUAGE_CODE");
          String activityToStart = intent.getStringExtra("EXTRA_ACTIVITY_NAME");
          // Falls back to the default trigger value when the intent has no default extra.
          int defaultCase = intent.getIntExtra("default", Constants.Trigger.DEFAULT.getValue());
          CommonUtils.saveLogIntoDB(this, "Amcat Base Activity - TOGGLE_INTERFACE_LANGUAGE", "Data - language code: " + selectedLanguageCode + " default case: " + defaultCase + " activity name: " + activityToStart, "info", "should show alert: " + isShowLanguageChangeAlert, isSvarIdLogin(), getAmcatId());
          // Goes ahead only when the code equals the stored language preference or is en. Example:
          // picking code X while the preference is en fails this test, so changeAppLanguage
          // downloads X's strings, and getLocales saves X before calling back here, where the test
          // then passes.
          if (TestUtil.getLangFromPreference(getApplicationContext()).equalsIgnoreCase(selectedLanguageCode) || selectedLanguageCode.equalsIgnoreCase("en")) {
            String selectedLanguage = intent.getStringExtra("EXTRA_SELECTED_LANGUAGE_NAME");

            // Without a target activity name, the toggle does nothing.
            if (activityToStart != null) {
              Class resumeClass;
              boolean isError = false;
              Intent resumeIntent = new Intent();
              try {
                // An unknown class name falls back to LoginActivity and sets isError, which later
                // shows a missing-data dialog and logs out before moving on.
                resumeClass = Class.forName(activityToStart);
              } catch (ClassNotFoundException e) {
                isError = true;
                resumeClass = LoginActivity.class;
                e.printStackTrace();
              }

              resumeIntent.setClass(this, resumeClass);

              if (selectedLanguageCode != null) {
                final boolean finalIsError = isError;
                final Class finalResumeClass = resumeClass;
                ApiCallBacks callBacks = new ApiCallBacks() {
                  @Override
                  public void onApiSuccess(ApiResponse apiResponse) {
                    try {
                      CustomJsonObject responseObject = new CustomJsonObject((String) apiResponse.getData());
                      // isSuccess false shows a server error dialog and leaves the screen and
                      // language as they are.
                      if (responseObject.getBoolean("isSuccess")) {

                        // An analytics event is sent with the upper-cased language code as its
                        // action.
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(CommonUtils.findString("category_language_changed",
                                        R.string.category_language_changed))
                                .setAction(selectedLanguageCode.toUpperCase())
                                .build());

                        // The parsed config entities are stored in the database and the field is
                        // then reloaded from the database rather than taken from the parsed
                        // object.
                        CustomJsonObject configEntityObj = responseObject
                                .getJSONObject("configEntities");
                        ConfigEntity configEntity = ConfigEntity
                                .parseConfigEntities(configEntityObj);
                        UserDatabaseHelper.insertConfigEntitiesInDB(
                                AmcatBaseActivity.this, configEntity);

                        AmcatBaseActivity.this.configEntity = UserDatabaseHelper
                                .fetchConfigEntityDetailDB(AmcatBaseActivity.this);

                        hideProgressDialog();
                        AMLog.d(apiResponse.getData());

                        // For non-English codes, the JSON fetched earlier by getLocales is
                        // installed as the app's string map and persisted. For en, both are
                        // cleared.
                        CommonUtils.saveStringDataIntoSharedPreference(getApplicationContext(), "LOCALE_FOR_STRINGS", selectedLanguageCode);
                        if (!"en".equals(selectedLanguageCode)) {
                          TestAmcatLibApp.setLanguageData(new Gson().fromJson(localeJson, HashMap.class));
                          CommonUtils.saveStringDataIntoSharedPreference(getApplicationContext(), "languageStringsData", localeJson);
                        } else {
                          TestAmcatLibApp.setLanguageData(null);
                          CommonUtils.saveStringDataIntoSharedPreference(getApplicationContext(), "languageStringsData", "");
                        }
                        TestUtil.changeLocaleLanguageConversion(AmcatBaseActivity.this, selectedLanguageCode, getAmcatId(), isSvarIdLogin(), true);

                        // The new interface language is written to the in-memory user and to the
                        // database, after resetting offFocusFlag and, on question screens,
                        // checkOnPause.
                        AmcatBaseActivity.this.userDetails.setInterfaceLanguage(selectedLanguageCode);
                        offFocusFlag = 0;
                        if (AmcatBaseActivity.this instanceof QuestionFlowActivity)
                          ((QuestionFlowActivity) AmcatBaseActivity.this).checkOnPause = false;
                        UserDatabaseHelper.updateUserDetails(getApplicationContext(), AmcatBaseActivity.this.userDetails);

                        // After an unknown target class, the dialog's click logs out with type 99.
                        // If answers are still uploading it goes to the upload screen; otherwise
                        // it restarts the fallback screen.
                        if (finalIsError) {
                          alertDialog = TestUtil.showAlertDialog(
                                  AmcatBaseActivity.this,
                                  CommonUtils.findString("tittle_error_delivering_question", R.string.tittle_error_delivering_question),
                                  CommonUtils
                                          .findString("msg_enough_data_missing", R.string.msg_enough_data_missing),
                                  "", false, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                      alertDialog.dismiss();
                                      hitLogoutApi(99);
                                      if (hasUploadPending()) {
                                        return;
                                      }
                                      startNext();
                                    }
                                  });
                        } else {
                          startNext();
                        }
                      } else {
                        alertDialog = TestUtil.showAlertDialog(
                                AmcatBaseActivity.this,
                                CommonUtils.findString("tittle_server_error", R.string.tittle_server_error),
                                CommonUtils.findString("msg_server_error", R.string.msg_server_error), "",
                                false, new View.OnClickListener() {

                                  @Override
                                  public void onClick(View v) {
                                    alertDialog.dismiss();
                                  }
                                }
                        );
                      }
                    } catch (JSONException e) {
                      e.printStackTrace();
                      CommonUtils.saveLogIntoDB(AmcatBaseActivity.this, "exception", "ModuleListingActivity", "error", "exception occur while parsing data for language toggle exception : " + e + " api response : " + apiResponse, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                      onApiError(e);

                    } catch (CriticalValueInvalidException e) {
                      onApiError(e);
                    }
                  }

                  @Override
                  public void onApiError(Exception exception) {
                    hideProgressDialog();
                    CommonUtils.saveLogIntoDB(AmcatBaseActivity.this, "api failure", "ModuleListingActivity", "error", "api error for language toggle exception : " + exception, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    AMLog.e(exception);
                    BaseTestAmcatException.handleException(AmcatBaseActivity.this, exception);
                  }

                  // Restarts the chosen screen with the full session, no animation and the same
                  // default extra, then finishes this one.
                  private void startNext() {
                    Intent intent = getBaseForwardIntent();
                    intent.setClass(getApplicationContext(), finalResumeClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("default", defaultCase);
                    startActivity(intent);
                    finish();
                  }
                };

                // previousLanguage is consumed here, so a later toggle cannot restore a stale
                // value.
                final String languageToRestore = previousLanguage;
                previousLanguage = null;
                // With the alert turned off, the API runs immediately and break leaves the switch
                // before any dialog is built.
                if (!isShowLanguageChangeAlert) {
                  showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
                  runSetInterfaceLanguageApi(authDetail.getApiToken(),
                          authDetail.getApiSecretKey(), selectedLanguageCode,
                          testAppStatus.getLoginDomain(), callBacks);
                  break;
                }
                // The confirmation text is formatted with the selected language's display name.
                DialogMetaData dialogMetaData = new DialogMetaData(
                        String.format(
                                CommonUtils
                                        .findString("msg_interface_language_toggle_confirm", R.string.msg_interface_language_toggle_confirm),
                                selectedLanguage),
                        CommonUtils.findString("action_OK", R.string.action_OK),
                        CommonUtils.findString("action_CANCEL", R.string.action_CANCEL),
                        false, false,
                        new View.OnClickListener() {

                          // The listener given to the constructor dismisses the dialog and, when a
                          // previous language was captured, writes it back to preferences so the
                          // downloaded but unconfirmed language is not kept.
                          @Override
                          public void onClick(View v) {
                            if ((alertDialog != null)) {
                              alertDialog.dismiss();
                              if (languageToRestore != null) {
                                TestUtil.saveLangToPreference(languageToRestore, getApplicationContext());
                              }
                            }
                          }
                        });

                // Confirming dismisses the dialog and calls the set-language API with the
                // callbacks above.
                dialogMetaData
                        .setLeftButtonClickListener(new View.OnClickListener() {

                          @Override
                          public void onClick(View v) {
                            alertDialog.dismiss();
                            showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
                            runSetInterfaceLanguageApi(
                                    authDetail.getApiToken(), authDetail.getApiSecretKey(),
                                    selectedLanguageCode, testAppStatus.getLoginDomain(),
                                    callBacks);
                          }
                        });
                // The left button carries the tick icon and the right button the cross icon.
                dialogMetaData.setLeftNegButtonIcon(R.drawable.ic_tick_answer_selected);
                dialogMetaData.setRightPosButtonIcon(R.drawable.icon_cross_popup);
                alertDialog = TestUtil.showAppAlertDialog(this, dialogMetaData);
              }
            }
          } else {
            // A code that differs from the stored preference goes through changeAppLanguage with
            // the alert turned on.
            changeAppLanguage(selectedLanguageCode, defaultCase, activityToStart, true);
          }
          break;
      }
    }
  }


  @Override
  public void inputParamsNull(String message) {
    CommonUtils.saveLogIntoDB(this, "Input param null", "input parameters were null", "error", message, isSvarIdLogin(), getAmcatId());
    // Shown without a login redirect, though dismissal still checks for pending uploads.
    showAlertDialog("APi-input param is null", false);
  }

  @Override
  public void criticalValueInvalid(ApiResponse apiResponse) {
    CommonUtils.saveLogIntoDB(this, "Critical value invalid", "Critical value invalid exception while parsing api response", "error", apiResponse != null ? apiResponse.toString() : "apiResponse is null", isSvarIdLogin(), getAmcatId());
    // Handled exactly like a server fault after logging.
    serverFault(apiResponse);
  }

  @Override
  public void noInterNetConnectivity(String message) {
    CommonUtils.saveLogIntoDB(this, "No internet", "No internet and user will be logged out", "error", message, isSvarIdLogin(), getAmcatId());
    // Shown without a login redirect, though dismissal still checks for pending uploads.
    showAlertDialog(CommonUtils.findString("internetUnavailable", R.string.internetUnavailable), false);
  }

  @Override
  public boolean serverFault(ApiResponse apiResponse) {
    try{
      // The try keeps any failure while building or recording this report from stopping the dialog
      // handling below.
      CommonUtils.crashlyticsRecordException(new Exception(CommonUtils.findString("api_failure", R.string.api_failure)
              + " : " +apiResponse.getData()));
    }catch (Exception e){
      AMLog.e(e);
    }
    if (apiResponse != null) {
      // A 400 response shows the server's own message and returns true. Any other code replaces
      // the message with the generic server error and returns false. A null response shows nothing
      // and returns false.
      if (apiResponse.getCode() == 400) {
        showAlertDialog(apiResponse.getMessage(), false);
        return true;
      } else {
        apiResponse.setMessage(CommonUtils.findString("msg_server_error", R.string.msg_server_error));
        showAlertDialog(apiResponse.getMessage(), false);
        return false;
      }
    }
    return false;
  }

  @Override
  public void somethingWentWrong(String message) {
    try{
      // Unlike the other handlers, this alert redirects to login after it is dismissed.
      CommonUtils.crashlyticsRecordException(new Exception(CommonUtils.findString("redirect_login_screen_with_dialog", R.string.redirect_login_screen_with_dialog)));
    }catch (Exception e){
      AMLog.e(e);
    }
    CommonUtils.saveLogIntoDB(this, "AmcatBaseActivity: somethingWentWrong(): " + message, "", "error", message, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
    showAlertDialog(message, true);
  }

  public boolean hasUploadPending() {
    // When answers are still uploading, the screen switches to the upload screen with the current
    // resume module's info, saves that screen and the module as the resume point, and returns true
    // so the caller stops its own navigation. resumeStatus must be non-null here.
    if (!UploadAnswersService.isAnswerUploadComplete(this)) {

      offFocusFlag = 0;
      Intent intent = getBaseForwardIntent();
      intent.setClass(this, AmcatUploadScreenActivity.class);
      ModuleInfo moduleInfo = UserDatabaseHelper.
              fetchModuleInfoDB(null, getApplicationContext(),
                      resumeStatus.getModuleId(), 2, false);
      intent.putExtra("EXTRA_BUNDLE_MODULE_INFO", moduleInfo);
      testAppStatus.setResumeActivity(AmcatUploadScreenActivity.class.getName());
      testAppStatus.setPreviousModuleId(String.valueOf(moduleInfo.getModuleId()));
      ModuleStatus status = ModuleStatus.getInstance(2);
      testAppStatus.setPreviousModuleStatus(status);
      testAppStatus.save(getApplicationContext());
      startActivity(intent);
      finish();
      return true;
    }
    return false;
  }

  @Override
  public void changeBaseUrl(ApiResponse apiResponse) {
    // Delegates to serverFault, so the outcome is only the server fault alert.
    serverFault(apiResponse);
  }


  /**
   * Shows an alert dialog with the given message; once dismissed it may log
   * the user out and redirect to the login screen.
   */

  private void showAlertDialog(String message, final boolean showLoginScreen) {
    CommonUtils.saveLogIntoDB(this, "User shown alert dialogue", message, "info", "", isSvarIdLogin(), getAmcatId());

    // An alert already showing is dismissed before the single alertDialog slot is replaced.
    if (alertDialog != null && alertDialog.isShowing() && !isFinishing()) {
      alertDialog.dismiss();
    }
    alertDialog = TestUtil.showAlertDialog(AmcatBaseActivity.this, "", message, ""
            , false, new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                alertDialog.dismiss();
                CommonUtils.saveLogIntoDB(AmcatBaseActivity.this, "User will be logged out", message, "info", "", isSvarIdLogin(), getAmcatId());
                // Pending uploads are checked before the showLoginScreen flag, so even an alert
                // without a redirect can move to the upload screen.
                if (hasUploadPending()) {
                  return;
                }
                if (!showLoginScreen) {
                  return;
                }
                // Logout is requested with type 99 and the redirect follows without waiting for
                // the response.
                hitLogoutApi(99);
                reDirectToLoginScreen();

              }

              private void reDirectToLoginScreen() {
                offFocusFlag = 0;
                // svar-id logins leave through the quit flow instead of going straight to the
                // login screen.
                final boolean isSvarIdFlow = testAppStatus != null && testAppStatus.isSvarIdLogin();
                if (isSvarIdFlow) {
                  AMLog.d("handle svar quit test");
                  handleQuitTest();
                } else {
                  AMLog.d("perform logout, show login screen due to server fault");
                  ThankYouScreen.startLoginScreen(AmcatBaseActivity.this, null);
                }

              }
            }
    );
  }

  /**
   * calls logout api
   */

  public void hitLogoutApi(int logoutType) {
    // Falls back to the database copy of the user. If none exists either, the call is skipped and
    // only logged.
    if (userDetails == null) {
      userDetails = UserDatabaseHelper.fetchUserDetailDB(getApplicationContext());
    }
    if (userDetails == null) {
      CommonUtils.saveLogIntoDB(this, "Hit logout api", "Userdetails null", "info", "Sending user to login screen", isSvarIdLogin(), getAmcatId());
      return;
    }
    // Both results are only logged, so callers continue without waiting for the logout to finish.
    ApiUtil.runLogoutApi(this, userDetails.getAmcatId(), logoutType, testAppStatus.getLoginDomain(), new ApiCallBacks() {
      @Override
      public void onApiSuccess(ApiResponse apiResponse) {
        AMLog.d("LogOut success" + apiResponse.getMessage());
      }

      @Override
      public void onApiError(Exception exception) {
        AMLog.d("LogOut Failed");
      }
    });

  }

  @Override
  protected void onPause() {
    super.onPause();
    AMLog.d("activity == " + getClass().getSimpleName());
    CommonUtils.saveLogIntoDB(getApplicationContext(), "pause", getClass().getSimpleName(), "info", "", isSvarIdLogin(), getAmcatId());
    // Dismissing on pause means a progress dialog left open by an unfinished call is not showing
    // when the screen returns.
    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
      progressDialog.dismiss();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    AMLog.d("activity == resume+" + getClass().getSimpleName());
    CommonUtils.saveLogIntoDB(getApplicationContext(), "resume", getClass().getSimpleName(), "info", "", isSvarIdLogin(), getAmcatId());
  }

  /**
   * Schedules the logging event job on any network, with a 5 second
   * override deadline.
   */

  private void stopJobService() {
    JobScheduler mJobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

    if (mJobScheduler == null) {
      return;
    }

    ComponentName mServiceComponentDecrypt = new ComponentName(this, LoggingEventJobService.class);
    JobInfo.Builder builderDecrypt = new JobInfo.Builder(101, mServiceComponentDecrypt);
    builderDecrypt.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
    builderDecrypt.setOverrideDeadline(5000L);
    mJobScheduler.schedule(builderDecrypt.build());
  }

  public String getAmcatId() {
    // Picks the id by login type and returns an empty string when the matching detail object is
    // missing.
    return isSvarIdLogin() ? (svarDetail != null ? svarDetail.getAmcatId() : "") : (userDetails != null ? userDetails.getAmcatId() : "");
  }


  public void changeAppLanguage(String selectedLanguageCode, int defaultCase, String activityToStart, boolean showAlert) {
    CommonUtils.saveLogIntoDB(this, "Amcat Base Activity - Change App Language", "Data - Toggle To: " + selectedLanguageCode + " default case: " + defaultCase + " activity name: " + activityToStart + " show language change alert: " + showAlert, "info", "", isSvarIdLogin(), getAmcatId());
    // Stored for the later onActionPerformed pass, which decides whether the confirmation dialog
    // appears.
    isShowLanguageChangeAlert = showAlert;
    ArrayList localeList = new ArrayList<>(Arrays.asList(Constants.SUPPORTED_INTERFACE_LANGUAGE_LOCALE));
    // Display names are built in the user's current interface language, so userDetails must be
    // non-null.
    HashMap<String, String> languageNamesMap = CommonUtils.createLanguageDisplayValuesMap(localeList, userDetails.getInterfaceLanguage());

    // Codes longer than two characters are mapped to their older form through LocaleMapper before
    // lowercasing; shorter ones are only lowercased.
    if (selectedLanguageCode.length() > 2) {
      selectedLanguageCode = LocaleMapper.getOldMapperValue(selectedLanguageCode).toLowerCase();
    } else {
      selectedLanguageCode = selectedLanguageCode.toLowerCase();
    }

    // Example: a code not in the supported list becomes en, which then skips the download and goes
    // straight to changeInterfaceLanguage.
    if (!localeList.contains(selectedLanguageCode)) {
      selectedLanguageCode = "en";
    }
    String newLocaleName;
    // The display name stays null when the map has no entry for the code.
    if (languageNamesMap.get(selectedLanguageCode) != null) {
      newLocaleName = languageNamesMap.get(selectedLanguageCode);
    } else {
      newLocaleName = null;
    }

    String countryCode = LocaleMapper.handleDefaultCase(selectedLanguageCode.toUpperCase());

    // English needs no string download. Every other supported code fetches its locale strings
    // first.
    if (selectedLanguageCode.equals("en")) {
      changeInterfaceLanguage(selectedLanguageCode, newLocaleName, defaultCase, activityToStart);
    } else {
      getLocales(countryCode, selectedLanguageCode, newLocaleName, defaultCase, activityToStart);
    }
  }


  private void changeInterfaceLanguage(String selectedLanguageCode, String newLocaleName, int defaultCase, String activityToStart) {
    CommonUtils.saveLogIntoDB(this, "Amcat Base Activity - Change Interface Language", "Data - Toggle To: " + selectedLanguageCode + " default case: " + defaultCase + " activity name: " + activityToStart + " language name " + newLocaleName, "info", " should show alert" + isShowLanguageChangeAlert, isSvarIdLogin(), getAmcatId());
    // The toggle intent is handed directly to onActionPerformed rather than broadcast, so it is
    // handled synchronously in this activity.
    Intent intent = new Intent("ACTION_TOGGLE_INTERFACE_LANGUAGE");
    intent.putExtra("EXTRA_SELECTED_LANGUAGE_CODE", selectedLanguageCode);
    intent.putExtra("EXTRA_SELECTED_LANGUAGE_NAME", newLocaleName);
    intent.putExtra("default", defaultCase);
    intent.putExtra("EXTRA_ACTIVITY_NAME", activityToStart);
    onActionPerformed(intent);
  }

  private void getLocales(String countryCode, final String selectedLanguageCode, final String newLocaleName, final int defaultCase, final String activityToStart) {
    CommonUtils.saveLogIntoDB(this, "Amcat Base Activity - Get Locales", "Data - language code with region: " + countryCode + " default case: " + defaultCase + " activity name: " + activityToStart, "info", "", isSvarIdLogin(), getAmcatId());
    // The URL is built for the current resource locale's language, with the country code appended
    // to its end.
    ApiParams client = new ApiParams(0, String.format(new ApiUrl(getApplicationContext(), getResources().getConfiguration().locale.getLanguage()).getURL("URL_GET_LOCALE_STRINGS")) + countryCode);
    // The request is built straight from the params with no auth or signature headers, unlike the
    // other API calls here.
    RequestParams requestParams = new RequestParams(client.getHttpMethod(), client.getUrl(), client.getHeaderMap(), client.getParamMap(), "FORCE_UPDATE_TAG");
    ApiCallBacks callBacks = new ApiCallBacks() {
      @Override
      public void onApiSuccess(ApiResponse apiResponse) {
        AMLog.d("api response === " + apiResponse);
        CommonUtils.saveLogIntoDB(AmcatBaseActivity.this, "Amcat Base Activity - Get Locales API SUCCESS", "Success Response", "info", "", isSvarIdLogin(), getAmcatId());
        try {
          JSONObject jsonObject = new JSONObject((String) apiResponse.getData());
          // The payload is parsed into a JSONObject and re-serialised, so malformed JSON fails
          // here instead of in the toggle callback.
          localeJson = jsonObject.toString();
          // The old preference is captured before the new code overwrites it, so cancelling the
          // confirmation can restore it.
          previousLanguage = TestUtil.getLangFromPreference(getApplicationContext());
          TestUtil.saveLangToPreference(selectedLanguageCode, getApplicationContext());
          // With the preference now matching the selected code, onActionPerformed takes its
          // confirm-and-apply branch.
          changeInterfaceLanguage(selectedLanguageCode, newLocaleName, defaultCase, activityToStart);
        } catch (JSONException e) {
          AMLog.e(e);
          // A parse failure takes the same path as a network error.
          onApiError(e);
        }
      }

      @Override
      public void onApiError(Exception exception) {
        AMLog.d("IN ERROR === " + exception.getLocalizedMessage());
        CommonUtils.saveLogIntoDB(AmcatBaseActivity.this, "Amcat Base Activity - Get Locales API ERROR", "Error ==== " + exception, "info", "", isSvarIdLogin(), getAmcatId());
        // A failed download stops the toggle and the error is handed to the exception handler.
        hideProgressDialog();
        BaseTestAmcatException.handleException(AmcatBaseActivity.this, exception);
      }
    };
    ApiUtil.executePostRequest(getApplicationContext(), requestParams, callBacks);
  }
}

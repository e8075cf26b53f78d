package com.norrolio.testamcatlib.activity;

import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.CameraPreview21Fragment;
import com.norrolio.testamcatlib.fragments.CameraPreviewFragment;
import com.norrolio.testamcatlib.fragments.ErrorConnectionFragment;
import com.norrolio.testamcatlib.model.AutomataCompileResponse;
import com.norrolio.testamcatlib.model.AutomataQuestion;
import com.norrolio.testamcatlib.model.ChatSimulationQuestion;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.service.BackgroundVideoRecorder;
import com.norrolio.testamcatlib.service.ImageCaptureService;
import com.norrolio.testamcatlib.service.PreloadQuestionsService;
import com.norrolio.testamcatlib.tutorial.TutorialType;
import com.norrolio.testamcatlib.tutorial.TutorialUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.PermissionUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONException;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Question screen of the test flow: hosts the question fragment, drives the module timer, runs the
 * automata compile/save/auto-save calls and swaps in tutorial fragments.
 */
public class QuestionActivity extends QuestionFlowActivity implements FragmentSingleButtonInteractionCallback {

    /**
     * Visibility of the info FAB as it was when a tutorial hid it, kept so it can be restored
     * afterwards.
     */
    private int fabInfoVisibility;
    private int langFabVisibility;
    private Fragment currentFragment;
    private ArrayList<String> navigationLog; // tab logs of chat simulation questions
    private AlertDialog alertDialog;
    /**
     * Only acts when the module has a timer; a paused timer is resumed rather than restarted, and
     * a running one is left alone so its elapsed time is not reset.
     */
    private void handleTimerOnApiSuccess() {

        if (moduleInfo.getHasModuleTimer()) {

            if (getTimeProgressView().isResumable()) {

                getTimeProgressView().continueAgain();

            } else {

                if (!getTimeProgressView().isRunning()) {

                    getTimeProgressView().startTimer();
                }
            }
        }
    }

    /**
     * Page 0 and page 2 are where the chat simulation tabs live; leaving page 1 hides the question
     * state strip and FABs, returning to page 1 shows them again.
     */
    @Override
    public void onPageSelected (int position) {

        switch (position) {

            case 0:

                makeFabButtonsVisible(false, false);

                if (getQuestionStatesView() != null){
                    getQuestionStatesView().hideView();
                }

                // The tab log is appended each time the page is selected, so repeated visits add
                // repeated entries; the cast assumes type 90 is always a ChatSimulationQuestion.
                if (activeQuestion.getQuestionType() == 90) {
                    // save the log of the SOP simulation tab
                    navigationLog.add(((ChatSimulationQuestion)activeQuestion).getChatSOP().getTabItemSimulation().getTabLog());
                }
                break;

            case 1:

                // Both branches show the same FABs; a module that is neither bilingual nor
                // question-level gets no call here, only the restore below.
                if (checkIsBilingualModule(userDetails, this.moduleInfo)) {

                    makeFabButtonsVisible(true, false);

                } else if (isQuestionLevelModule()){

                    makeFabButtonsVisible(true, false);
                }

                if (getQuestionStatesView() != null){
                    getQuestionStatesView().showView();
                }
                restoreFabButtons();
                break;

            case 2:

                if (activeQuestion.getQuestionType() == 90) {
                    // save the log of the MIS simulation tab
                    navigationLog.add(((ChatSimulationQuestion)activeQuestion).getChatMIS().getTabItemSimulation().getTabLog());
                }
                break;
        }
    }


    /**
     * Sends source code to the compile endpoint and broadcasts the result locally; compileType 0
     * maps to the sample action and 4 to the manual action.
     */
    private void runAutomataCompileApi(String loginDomain, String amcatId, String moduleId, String sid, String sourceCode, String langId, String compileType, String runType, String coderUserId, final String coderPassword) {

        ApiParams apiParams = new ApiParams(1, new ApiUrl(QuestionActivity.this, loginDomain).getURL("URL_AUTOMATA_COMPILE"));

        apiParams.addParamPair("amcatId", amcatId);
        apiParams.addParamPair("moduleId", moduleId);
        apiParams.addParamPair("sid", sid);

        // encoding the source code to UTF-8 format
        String encodedSourceCodeString = null;
        try {
            // Code is URL-encoded first and then Base64-encoded, so the server must reverse both
            // steps in that order. If encoding fails, the sourceCode param is never added and the
            // request still goes out without it.
            encodedSourceCodeString = URLEncoder.encode(sourceCode, "UTF-8");
            // changing it into the Base64 format and adding to param pair
                String answerObject = CommonUtils.convertStringToBase64(encodedSourceCodeString);
                apiParams.addParamPair("sourceCode", answerObject);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Added before the signature is built so the timestamp is covered by it.
        apiParams.addParamPair("requestTimeStamp", String.valueOf(System.currentTimeMillis()));
        AMLog.d("monitor inside source code lang "+langId);
        apiParams.addParamPair("langId", langId);

        apiParams.addParamPair("compileType", compileType);
        apiParams.addParamPair("runType",runType);

        // Headers are added after every param because the signature is computed over the full
        // param map; adding a param after this line would leave it unsigned.
        apiParams.addHeaderPair("X-Api-AuthToken", coderUserId);
        apiParams.addHeaderPair("X-Api-Signature", ApiSignature.createSignature(coderUserId, coderPassword, apiParams.getParamMap(),
                apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod())));

        RequestParams requestParams = apiParams.createRequestParams("RUN_AUTOMATA_COMPILE_API");

        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                AMLog.d("monitor inside compile Api error" + e);
                // Stored so noInterNetConnectivity and serverFault can tell a failed compile apart
                // from other failing calls and retry the right one.
                retryAction ="ACTION_RETRY_AUTOMATA_COMPILE";
                handleApiError(e,retryAction);
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                AMLog.d("monitor inside compile Api success" + response.getData());
                hideProgressDialog();
                // Switches to page 0 without animation before the result is broadcast.
                getViewPager().setCurrentItem(0, false);

                try {

                    // Set up variables for the response and extract them
                    ApiResponse apiResponse = ApiResponse.getInstanceAfterParse(response.toString());
                    String responseCompile = String.valueOf(apiResponse.getData());

                    AutomataCompileResponse automataCompileResponse = AutomataCompileResponse.parse(responseCompile);

                    String status = automataCompileResponse.getStatus();
                    String content = automataCompileResponse.getContent();

                    Intent pushIntent = new Intent();
                    // These extra keys end in a trailing space; receivers must read them with
                    // exactly the same strings.
                    pushIntent.putExtra("EXTRA_AUTOMATA_RESPONSE_STATUS ", status);
                    pushIntent.putExtra("EXTRA_AUTOMATA_RESPONSE_CONTENT ", content);

                    // compileType values other than 0 and 4 leave the intent without an action, so
                    // the broadcast reaches no action-filtered receiver. A non-numeric compileType
                    // throws NumberFormatException, which is not caught here.
                    if(Integer.parseInt(compileType) == 0) {
                        pushIntent.putExtra("EXTRA_AUTOMATA_COMPILE_TYPE",0);
                        pushIntent.setAction("ACTION_AUTOMATA_COMPILE_SAMPLE");
                    }
                    else if (Integer.parseInt(compileType) == 4){
                        pushIntent.putExtra("EXTRA_AUTOMATA_COMPILE_TYPE",4);
                        pushIntent.setAction("ACTION_AUTOMATA_COMPILE_MANUAL");
                    }

                    AMLog.d("monitor inside reached Automata Question Fragment Status" + status );
                    AMLog.d("monitor inside reached Automata Question Fragment Content" + content );
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(pushIntent);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (BaseTestAmcatException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Explicit save of the source code; unlike compile, the code is sent as given without URL or
     * Base64 encoding. Failure goes through the retry path.
     */
    private void runAutomataSaveApi(String moduleId, String amcatId, String sid, String sourceCode, String coderUserId, String coderPassword) {

        ApiParams apiParams = new ApiParams(1, new ApiUrl(QuestionActivity.this, testAppStatus.getLoginDomain()).getURL("URL_AUTOMATA_SAVE"));

        apiParams.addParamPair("moduleId", moduleId);
        apiParams.addParamPair("amcatId", amcatId);
        apiParams.addParamPair("sid", sid);
        apiParams.addParamPair("answerObject", sourceCode);

        apiParams.addHeaderPair("X-Api-AuthToken", coderUserId);
        apiParams.addHeaderPair("X-Api-Signature", ApiSignature.createSignature(coderUserId, coderPassword, apiParams.getParamMap(),
                apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod())));

        RequestParams requestParams = apiParams.createRequestParams("RUN_AUTOMATA_SAVE_API");

        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                AMLog.d("monitor inside automata save failure " + e);
                retryAction ="ACTION_RETRY_AUTOMATA_SAVE";
                handleApiError(e,retryAction);
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                DebugToast.show(QuestionActivity.this, "Code saved");
                AMLog.d("monitor inside automata save success " + response);
                hideProgressDialog();
            }
        });
    }


    /**
     * Background auto-save: errors only show a debug toast and log; retryAction is not set, so a
     * failed auto-save is never retried.
     */
    private void runAutoSaveApi(String moduleId, String amcatId, String sid, String sourceCode, String coderUserId, String coderPassword) {

        ApiParams apiParams = new ApiParams(1, new ApiUrl(QuestionActivity.this, testAppStatus.getLoginDomain()).getURL("URL_AUTO_SAVE"));

        apiParams.addParamPair("moduleId", moduleId);
        apiParams.addParamPair("amcatId", amcatId);
        apiParams.addParamPair("sid", sid);
        apiParams.addParamPair("answerObject", sourceCode);

        apiParams.addHeaderPair("X-Api-AuthToken", coderUserId);
        apiParams.addHeaderPair("X-Api-Signature", ApiSignature.createSignature(coderUserId, coderPassword, apiParams.getParamMap(),
                apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod())));

        RequestParams requestParams = apiParams.createRequestParams("RUN_AUTO_SAVE_API");

        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                DebugToast.show(getApplicationContext(), "Code NOT Saved!" + e.getMessage());
                AMLog.d("monitor inside auto save failure " + e);
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                DebugToast.show(getApplicationContext(), "Code saved!");
                AMLog.d("monitor inside auto save success " + response);
                hideProgressDialog();
            }
        });
    }

    /**
     * Connection loss during an automata save or compile shows an in-screen retry fragment instead
     * of the shared handling.
     */
    @Override
    public void noInterNetConnectivity(String msg) {

        switch (retryAction) {

            case "ACTION_RETRY_AUTOMATA_SAVE":
                handleAutomataConnectionError();
                break;
            case "ACTION_RETRY_AUTOMATA_COMPILE":
                handleAutomataConnectionError();
                break;
                default:
                    super.noInterNetConnectivity(msg);
        }

    }

    /**
     * Swaps in the connection error fragment and stops the timer so the candidate does not lose
     * time while offline.
     */
    public void handleAutomataConnectionError() {

        // Clear the fragment container each time
        clearFragmentContainer();

        Fragment prevFragment = currentFragment;
        hideActionbar();
        currentFragment = ErrorConnectionFragment.getInstance("ACTION_RETRY_AUTOMATA_CONNECTION",false);
        bindFragment(currentFragment, prevFragment);

        // Stop timer
        getTimeProgressView().stopTimer();
    }

    /**
     * Retries automata calls up to Constants.MAX_API_RETRY_COUNT times; the counter is incremented
     * after each retry and reset to 0 once the limit is hit. Always reports the fault as handled.
     */
    @Override
    public boolean serverFault (ApiResponse apiResponse) {

        AMLog.d("retryAction:   " + retryAction + "    apiRetryCount:" + apiRetryCount);

        if (apiRetryCount<Constants.MAX_API_RETRY_COUNT)
        {
            // A null retryAction skips the retry but still counts toward the limit.
            if (retryAction!=null)

                switch (retryAction) {

                    case "ACTION_RETRY_AUTOMATA_SAVE":

                        onActionPerformed (new Intent("ACTION_RETRY_AUTOMATA_SAVE"));
                        break;

                    case "ACTION_RETRY_AUTOMATA_COMPILE":

                        onActionPerformed (new Intent("ACTION_RETRY_AUTOMATA_COMPILE"));
                        break;

                        default:
                            super.serverFault(apiResponse);
                            break;
                }
            apiRetryCount++;
        }
        else {

            apiRetryCount = 0;

            // A null retryAction here would make the switch throw NullPointerException.
            switch (retryAction) {

                case "ACTION_RETRY_AUTOMATA_COMPILE":
                    // Only a failed compile shows this dialog before the generic error screen; a
                    // failed save goes straight to it.
                    alertDialog = TestUtil.showAlertDialog(QuestionActivity.this, CommonUtils.findString("tittle_error_delivering_question", R.string.tittle_error_delivering_question),
                            CommonUtils.findString("msg_automata_saving_error", R.string.msg_automata_saving_error),
                            CommonUtils.findString("ok", R.string.ok),false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                    break;
            }

            CommonUtils.saveLogIntoDB(getApplicationContext(), "ServerFault", "QuestionActivity", "info",
                    "Sending user to login after 3 auto-Retry", isSvarIdLogin(), isSvarIdLogin()?svarDetail.getAmcatId():userDetails.getAmcatId());

            somethingWentWrong(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));
        }

        return true;
    }

    /**
     * The broadcast manager throws IllegalArgumentException for a receiver that was never
     * registered, so repeat or early calls are absorbed here.
     */
    private void deRegisterPreloadReceiver() {

        try {
            AMLog.d("download update : deregister receiver");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(sjtPreloadDownloadReceiver);

        } catch (IllegalArgumentException iae){
            AMLog.w("unable to de-register broadcast receiver...");
        }
    }

    /**
     * Starts or resumes the timer, then replaces the current fragment with one built for the
     * active question type and reopens answer submission.
     */
    private void bindFragmentWithData() {

        // Resume the timer if possible, otherwise start it
        if (getTimeProgressView().isResumable()) {

            getTimeProgressView().continueAgain();

        } else {

            getTimeProgressView().startTimer();
        }

        Fragment prevFragment = currentFragment;
        Bundle extras = new Bundle();
        extras.putBoolean("EXTRA_IS_BILINGUAL_MODULE", checkIsBilingualModule(userDetails, moduleInfo));
        extras.putBoolean("EXTRA_IS_MULTILINGUAL_MODULE", moduleInfo.isMultilingual());

        // builds the fragment for the question type with the passed extras
        currentFragment = getFragmentQuestionType(activeQuestion.getQuestionType(), activeQuestion, totalQuestionsCount, extras);

        bindFragment(currentFragment, prevFragment);
        isAnswerSubmitInProgress = false;
        AMLog.d("Success Hurray");
        // Called again after binding the fragment, which resumes the timer even on the startTimer
        // path.
        getTimeProgressView().continueAgain();
    }

    /**
     * Pauses the test timer and saves the time left to the resume status, loads a sample question
     * from assets for the given type, then shows its tutorial fragment in place of the test.
     */
    @Override
    void initTutorial (int questionType, Bundle extras) {

        super.initTutorial(questionType, extras);

        // stop timer
        getTimeProgressView().stopTimer();

        // save the partial time for tutorial when time limit
        int timeLeft = getTimeProgressView().getTimeLeft();
        resumeStatus.setModuleTimeLeft(timeLeft);
        // The returned status replaces the field, so later updates build on the stored copy.
        resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);

        Question question = null;

        try {

            CustomJsonObject data = null;
            String fileName = null;

            // Only a non-empty bundle flagged IS_CALL_SIMULATION gets the call simulation asset;
            // every other case uses the per-type file.
            if (extras!=null && extras.size()>0)
            {
                if (extras.getBoolean("IS_CALL_SIMULATION"))
                {
                    fileName = "appAssets/question_type_call_simulation.json";
                }
                else
                {
                    fileName = TutorialType.getQuestionJSONFile(questionType);
                }
            }
            else
            {
                fileName = TutorialType.getQuestionJSONFile(questionType);
            }

            data = TutorialUtil.loadJSONFromAsset(getApplicationContext(),fileName);

            // chat simulation and automata tutorials keep the question under "questionDetails"
            CustomJsonObject questionData = data;
            // Types 90, 116 and 117 nest the base question under questionDetails; the full data is
            // still passed to the subtype parsers below.
            if(questionType == 90 || questionType == 116 || questionType == 117) {

                questionData = data.getJSONObject("questionDetails");
            }

            question = Question.parseQuestion(questionData);

            switch (question.getQuestionType()) {
                case 90:
                    question = ChatSimulationQuestion.parse(getApplicationContext(), question,data);
                    break;

                case 116:
                case 117:
                    question = AutomataQuestion.parse(question,data);
                    // Automata tutorials become the active question, so automata callbacks run
                    // against the tutorial question until it is replaced.
                    activeQuestion = question;
                    break;

            }

        } catch (CriticalValueInvalidException e) {

            AMLog.e("exception in reading question : " + e + " - " + e.getMessage());
        }

        // A parse failure leaves question null, and then no tutorial fragment is inserted, but the
        // timer is still stopped and the FABs still hidden.
        if (question != null) {

            Bundle bundle = new Bundle();
            //send a true boolean to question fragments
            bundle.putBoolean("EXTRA_SHOULD_DISPLAY_TUTORIAL", true);
            bundle.putInt("EXTRA_TUTORIAL_TYPE", questionType);
            // The fragment is built from the original type even when 152 is remapped below, so it
            // can still tell which tutorial it shows.
            question.setQuestionType(questionType);

            // tutorial type 152 is shown with the fragment of type 107
            if (questionType == 152) {
                questionType = 107;
            }
            Fragment frag = getFragmentQuestionType(questionType, question, 0, bundle);

            // insert tutorial fragment
            if (frag != null && !isFinishing()) {

                // Skipped while finishing to avoid committing a transaction on a closing activity.
                getFragmentManager().beginTransaction()
                        .replace(R.id.fl_container_base_amcat, frag, CommonUtils.findString("tutorial_fragment_tag", R.string.tutorial_fragment_tag))
                        .commit();
            }
        }

        if (getViewPager() != null) {

            // Detached so swipes in the tutorial do not log tab changes or toggle FABs.
            getViewPager().removeOnPageChangeListener(this);
        }

        // Make the Language and the Info Fabs invisible
        if (getFab1Language() != null) {

            // Current visibility is saved before hiding so it can be put back when the tutorial
            // ends.
            langFabVisibility = getFab1Language().getVisibility();

            if (langFabVisibility != View.GONE)
            {
                getFab1Language().setVisibility(View.GONE);
            }
        }

        if (getFab2Info() != null) {

            fabInfoVisibility  = getFab2Info().getVisibility();

            if (fabInfoVisibility != View.GONE)
            {
                getFab2Info().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void finishTutorial (Bundle extras) {

        super.finishTutorial(extras);

        /** Hide tutorial layer */
        getTutorialViewContainer().setVisibility(View.GONE);

        // To shed off the previous timer ticking
        getTimeProgressView().shedTimer();

        /** Show the test again */
        beginTest();
    }

    /**
     * Permission map keyed by permission kind: 0 audio, 1 read/write, 3 camera, 4 read storage, 5
     * write storage.
     */
    @Override
    public void initPermissionMap() {
        setPermissionMap(new HashMap<Integer, Integer>());

        HashMap<Integer, Integer> map = getPermissionMap();

        map.put(3, checkForSelfPermissions(PermissionUtil.PERMISSIONS_CAMERA));
        map.put(4, checkForSelfPermissions(PermissionUtil.PERMISSIONS_READ_EXTERNAL_STORAGE));
        map.put(5, checkForSelfPermissions(PermissionUtil.PERMISSIONS_WRITE_EXTERNAL_STORAGE));

        map.put(1, checkForSelfPermissions(PermissionUtil.PERMISSIONS_READ_WRITE));
        map.put(0, checkForSelfPermissions(PermissionUtil.PERMISSIONS_RECORD_AUDIO));

        setPermissionMap(map);
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AMLog.d("Coming inside Callback");
        setActivityStateSaved(false);
        // 1113 is the combined permission request; only module type 21 goes on to fetch the
        // question once everything is granted, and a denial is only logged.
        if (requestCode == 1113) {

          if (EasyPermissions.hasPermissions(QuestionActivity.this, CommonUtils.getPermissionsRequired(QuestionActivity.this))) {
              checkOnPause = true;
              if (moduleInfo.getModuleClass().getModuleType() == 21) {
                  initPermissionMap();
                  fetchQuestionViaModuleStatus(moduleInfo);
              }
          } else {
              CommonUtils.saveLogIntoDB(QuestionActivity.this, "Permission Denied", "Multiple Permission Request Denied",
                      "info","", isSvarIdLogin(),getAmcatId());
          }
        } else if (moduleInfo.getModuleClass().getModuleType() == 22) {

            initPermissionMap();
            fetchQuestionViaModuleStatus(moduleInfo);

        } else if (activeQuestion != null && activeQuestion.getQuestionType() == 162) {

            stopService(new Intent(QuestionActivity.this, ImageCaptureService.class));

            if(CommonUtils.isMyServiceRunning(QuestionActivity.this, BackgroundVideoRecorder.class)) {
                CommonUtils.saveLogIntoDB(getApplicationContext(), "Question Activity - onRequestPermissionResult", "Stop background video recording", "info", "", isSvarIdLogin(), getAmcatId());
                stopService(backgroundVideoRecordingService);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        startUploadService();

        // binding the preload service here
        bindService(new Intent(this, PreloadQuestionsService.class), preloadServiceConnection, Service.BIND_AUTO_CREATE);

    }
    private Fragment createInstance(int cameraOpp) {
        Bundle extras = new Bundle();
        extras.putInt("EXTRA_CAMERA_OPP_SHOW_FRONT", cameraOpp);
        extras.putInt("EXTRA_SID", activeQuestion.getSid());

        // Below Lollipop the old camera preview is used; the final null branch cannot be reached,
        // since the two version checks cover every SDK level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return CameraPreviewFragment.newInstance(extras);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return  CameraPreview21Fragment.newInstance(extras);
        } else {
            return null;
        }
    }
}

/*
 * Moves the test from one module to the next. onCreate reads the intent and the saved status.
 * loadModules builds the list from the database, ticks completed rows and picks the first
 * unfinished module as nextModule, and populateViews shows it with a proceed or finish button.
 * Proceed either ends the test or swaps in the details fragment, whose two actions arrive at
 * onActionPerformed. The server open and the reading of the details can finish in either order:
 * startModule runs only when isModuleOpened and isDetailSeen are both true, and isModuleApiRunning
 * blocks a second request. A successful open writes the new module to the database, the resume
 * status and testAppStatus.
 */
package com.norrolio.testamcatlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.ChooseModuleListingAdapter;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.enums.TestStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.fragments.ModuleDetailedDescriptionFragment;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.ModuleInfoView;
import com.norrolio.testamcatlib.views.ProceedButtonView;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Lists the chosen modules of the test in test order, completed ones ticked. Proceed shows the
 * next module's details (ModuleDetailedDescriptionFragment), which asks for the module to be
 * opened (ACTION_START_TEST_API): the first module through the start api, later ones through the
 * switch module api, a module already under way directly. Its proceed (ACTION_MODULE_DIRECTION_SEEN)
 * then leads to the module's instructions. When every module is completed the test is ended.
 */
public class ModuleListingActivity extends AmcatBaseActivity implements FragmentSingleButtonInteractionCallback {

    private ArrayList<ModuleInfo> moduleList;
    private ModuleInfo nextModule;
    /**
     * Taken from the intent, or forced true when the ended module comes from the saved status;
     * only when it is true does loadModules apply previousModuleId to the list.
     */
    private boolean canSwitchModule;
    private String previousModuleId;
    /**
     * Status the previous module ended with, sent to the switch api. When it is null, the resume
     * status's module status is sent instead.
     */
    private ModuleStatus previousModuleStatus;
    private ModuleInfoView moduleInfoView;
    private ProceedButtonView proceedButtonView;
    private AlertDialog alertDialog;
    /**
     * True from the moment a request is sent until its callback, so a repeated open action is
     * ignored.
     */
    private boolean isModuleApiRunning;
    /**
     * Set once the module is open on the server or resumed. After that a later open action does
     * nothing, and the details action goes straight to startModule.
     */
    private boolean isModuleOpened;
    /**
     * Set when the details have been read; onModuleReady starts the module only if this is already
     * true.
     */
    private boolean isDetailSeen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_listing);
        extractParcelledData();
        menuActionEnable(true, true, false, false);
        setupToolbar(R.id.toolbar, CommonUtils.findString("title_amcat", R.string.title_amcat).toUpperCase(), false, true, true);

        moduleInfoView = (ModuleInfoView) findViewById(R.id.module_info_module_listing);
        proceedButtonView = (ProceedButtonView) findViewById(R.id.btn_module_listing_proceed);
        proceedButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleProceedClick();
            }
        });

        loadModules();
        populateViews();
        // A details fragment already in the container came back with a recreated activity, so only
        // the views are switched and no new fragment is added.
        if (getFragmentManager().findFragmentById(R.id.fl_module_listing_detail) != null) {
            showModuleDetails(false);
        }
    }

    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
        if (getIntent() != null) {
            canSwitchModule = getIntent().getBooleanExtra("EXTRA_CAN_SWITCH_MODULE", false);
            previousModuleId = getIntent().getStringExtra("EXTRA_PREVIOUS_MODULE_ID");
            previousModuleStatus = getIntent().getParcelableExtra("EXTRA_PREVIOUS_MODULE_Status");
        }
        // After a restart the ended module is known from the saved test status only.
        if (previousModuleId == null && testAppStatus != null && testAppStatus.getPreviousModuleId() != null) {
            previousModuleId = testAppStatus.getPreviousModuleId();
            previousModuleStatus = testAppStatus.getPreviousModuleStatus();
            // Forced true so that loadModules marks the saved module as ended.
            canSwitchModule = true;
        }
    }

    /**
     * Reads the chosen modules from tblModuleInfo. When the table is empty they are taken from
     * the test details, and a test without a resume status gets one for its first module.
     */
    private void loadModules() {
        moduleList = UserDatabaseHelper.fetchAllModuleType(getApplicationContext(), ModuleInfo.TYPE_CHOSEN_MODULE);
        if ((moduleList == null || moduleList.isEmpty()) && testDetailAmcat != null && testDetailAmcat.getChosenModules() != null) {
            // The table is emptied before the insert, so the chosen modules are never stored
            // twice.
            UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblModuleInfo");
            UserDatabaseHelper.insertModuleInfoAmcatTestDB(getApplicationContext(), testDetailAmcat.getChosenModules());
            // Read back from the table, so the list has the same form as when the table already
            // held the modules.
            moduleList = UserDatabaseHelper.fetchAllModuleType(getApplicationContext(), ModuleInfo.TYPE_CHOSEN_MODULE);
        }
        // A null list becomes empty. With no modules nextModule stays null, and proceed then ends
        // the test.
        if (moduleList == null) {
            moduleList = new ArrayList<>();
        }

        // The module that just ended counts as completed whatever status it ended with.
        if (canSwitchModule && previousModuleId != null) {
            for (ModuleInfo module : moduleList) {
                // The list id is an int and the previous id a string, so the int is converted to a
                // string before comparing. Only the object in memory changes here; the database
                // keeps its status until onModuleOpened.
                if (previousModuleId.equals(String.valueOf(module.getModuleId())) && !isModuleCompleted(module)) {
                    module.setModuleStatus(ModuleStatus.getInstance(ModuleStatus.MODULE_END));
                }
            }
        }

        nextModule = null;
        for (ModuleInfo module : moduleList) {
            boolean completed = isModuleCompleted(module);
            // The adapter ticks checked rows, which marks the completed modules.
            module.setChecked(completed);
            // For example, statuses MODULE_END, MODULE_STARTED and none give checks true, false
            // and false, and the second module becomes nextModule.
            if (!completed && nextModule == null) {
                nextModule = module;
            }
        }

        // A new resume status for the first module starts with the module's full time and a
        // NOT_STARTED test, so openNextModule will use the start api. The row id returned by the
        // insert is kept as pid, cast to int.
        if (resumeStatus == null && !moduleList.isEmpty()) {
            ModuleInfo firstModule = moduleList.get(0);
            resumeStatus = new ResumeStatus();
            resumeStatus.setModuleId(firstModule.getModuleId());
            resumeStatus.setModuleStatus(ModuleStatus.getInstance(ModuleStatus.MODULE_STARTED));
            resumeStatus.setModuleTimeLeft(firstModule.getTotalTime());
            resumeStatus.setTestStatus(TestStatus.getInstance(TestStatus.NOT_STARTED));
            resumeStatus.setPid((int) UserDatabaseHelper.insertResumeStatusIntoDB(getApplicationContext(), resumeStatus));
        }
    }

    /**
     * Force submitted, timed out and ended modules are completed.
     */
    private boolean isModuleCompleted(ModuleInfo module) {
        // A module with no status yet is not completed.
        if (module.getModuleStatus() == null) {
            return false;
        }
        int status = module.getModuleStatus().getStatus();
        return status == ModuleStatus.FORCE_SUBMIT || status == ModuleStatus.MODULE_TIMEOUT || status == ModuleStatus.MODULE_END;
    }

    private boolean isTestStarted() {
        return resumeStatus != null && resumeStatus.getTestStatus() != null
                && resumeStatus.getTestStatus().getStatus() == TestStatus.STARTED;
    }

    private void populateViews() {
        ListView listView = (ListView) findViewById(R.id.lv_module_listing);
        listView.setAdapter(new ChooseModuleListingAdapter(this, R.layout.listitem_choose_listing, moduleList, true));

        if (nextModule != null) {
            moduleInfoView.setVisibility(View.VISIBLE);
            moduleInfoView.setHeadingTitleText(nextModule.getModuleName());
            String description = nextModule.getDescription();
            // The sub heading is shown only for a non-empty description, though an empty
            // description still has its text set.
            moduleInfoView.handleSubHeadingVisibility(description != null && !description.isEmpty());
            if (description != null) {
                moduleInfoView.setSubtitleText(description);
            }
            proceedButtonView.setText(CommonUtils.findString("proceed", R.string.proceed));
        } else {
            moduleInfoView.setVisibility(View.GONE);
            proceedButtonView.setText(CommonUtils.findString("txt_test_complete_finish", R.string.txt_test_complete_finish));
        }
        // Enabled here; handleProceedClick disables it until the screen moves on.
        proceedButtonView.setEnabled(true);
    }

    private void handleProceedClick() {
        // Missing user, auth or test status stops here with an error dialog, before the button is
        // disabled, so the user can tap again.
        if (userDetails == null || authDetail == null || testAppStatus == null) {
            TestUtil.showErrorDialog(this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), "AuthDetail or UserDetail  null");
            return;
        }
        proceedButtonView.setEnabled(false);
        if (nextModule == null) {
            // Every module is completed, so the test ends and moves on to the score or feedback
            // screen.
            CommonUtils.saveLogIntoDB(getApplicationContext(), "ModuleListingActivity", "All modules completed, ending test", "info", "", isSvarIdLogin(), getAmcatId());
            showProgressDialog(CommonUtils.findString("msg_quitting_test_progress", R.string.msg_quitting_test_progress));
            // The end screen is chosen by TestUtil.getTestEndScreen from the user details and
            // passed on with ACTION_TEST_COMPLETED.
            executeQuitTestAmcatFlow(this, TestUtil.getTestEndScreen(userDetails), "ACTION_TEST_COMPLETED");
        } else {
            showModuleDetails(true);
        }
    }

    /**
     * Puts the next module's details in place of the list; a details fragment restored with the
     * screen is only shown again.
     */
    private void showModuleDetails(boolean isNew) {
        findViewById(R.id.lv_module_listing).setVisibility(View.GONE);
        proceedButtonView.setVisibility(View.GONE);
        findViewById(R.id.fl_module_listing_detail).setVisibility(View.VISIBLE);
        if (isNew) {
            // replace drops any older details fragment in the container.
            getFragmentManager().beginTransaction()
                    .replace(R.id.fl_module_listing_detail, ModuleDetailedDescriptionFragment.newInstance(nextModule)).commit();
        }
    }

    @Override
    public void onActionPerformed(Intent intent) {
        // A null intent has no action and goes to the parent handler.
        String action = intent != null ? intent.getAction() : null;
        if ("ACTION_START_TEST_API".equals(action)) {
            openNextModule();
        } else if ("ACTION_MODULE_DIRECTION_SEEN".equals(action)) {
            // Recorded first, so an open request still in flight starts the module when its
            // success arrives.
            isDetailSeen = true;
            // A module the server refused is asked for again.
            if (isModuleOpened) {
                startModule(nextModule);
            } else {
                openNextModule();
            }
        } else {
            super.onActionPerformed(intent);
        }
    }

    private void openNextModule() {
        // Ignored while a request is out or once the module is open, so a double tap sends only
        // one request.
        if (isModuleApiRunning || isModuleOpened) {
            return;
        }
        // The resume status decides the path. For example, with the test started on module 12 and
        // nextModule 15, the switch api is called with prevModuleId 12; if nextModule were 12, the
        // module would be resumed without a call.
        if (!isTestStarted()) {
            runStartTestApi(nextModule);
        } else if (resumeStatus.getModuleId() == nextModule.getModuleId()) {
            // The module under way is resumed without a server call.
            onModuleReady();
        } else {
            runSwitchModuleApi(nextModule);
        }
    }

    /**
     * The module is open: its instructions follow once its details are seen.
     */
    private void onModuleReady() {
        isModuleOpened = true;
        if (isDetailSeen) {
            startModule(nextModule);
        }
    }

    /**
     * Starts the test with its first module. Params amcatId, moduleId; reads isSuccess.
     */
    private void runStartTestApi(final ModuleInfo module) {
        showProgressDialog(CommonUtils.findString("msg_loading", R.string.msg_loading));
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_START_TEST"));
        apiParams.addParamPair("amcatId", userDetails.getAmcatId());
        apiParams.addParamPair("moduleId", String.valueOf(module.getModuleId()));
        executeModuleApi(apiParams, "RUN_START_TEST_TAG", module);
    }

    /**
     * Closes the module of the resume status and opens the next one. Params amcatId,
     * prevModuleId, moduleStatus (of the previous module), moduleId; reads isSuccess.
     */
    private void runSwitchModuleApi(final ModuleInfo module) {
        showProgressDialog(CommonUtils.findString("msg_switching_module", R.string.msg_switching_module));
        // For example, a null previousModuleStatus and a resume status of MODULE_TIMEOUT send that
        // status; when both are null, MODULE_END is sent.
        ModuleStatus endedStatus = previousModuleStatus != null ? previousModuleStatus : resumeStatus.getModuleStatus();
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_SWITCH_MODULE"));
        apiParams.addParamPair("amcatId", userDetails.getAmcatId());
        apiParams.addParamPair("prevModuleId", String.valueOf(resumeStatus.getModuleId()));
        apiParams.addParamPair("moduleStatus", String.valueOf(endedStatus != null ? endedStatus.getStatus() : ModuleStatus.MODULE_END));
        apiParams.addParamPair("moduleId", String.valueOf(module.getModuleId()));
        executeModuleApi(apiParams, "RUN_SWITCH_MODULE_TAG", module);
    }

    private void executeModuleApi(ApiParams apiParams, String tag, final ModuleInfo module) {
        apiParams.addHeaderPair("X-Api-AuthToken", authDetail.getApiToken());
        String signature = ApiSignature.createSignature(authDetail.getApiToken(), authDetail.getApiSecretKey(),
                apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        apiParams.addHeaderPair("X-Api-Signature", signature);
        RequestParams requestParams = apiParams.createRequestParams(tag);
        // Set just before sending and cleared at the start of each callback, before any dialog or
        // next step.
        isModuleApiRunning = true;
        ApiUtil.executePostRequest(this, requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                hideProgressDialog();
                isModuleApiRunning = false;
                try {
                    // The response data must be a JSON string with isSuccess; a parse failure is
                    // logged and then handled like an api error.
                    CustomJsonObject data = new CustomJsonObject((String) apiResponse.getData());
                    if (data.getBoolean("isSuccess")) {
                        onModuleOpened(module);
                    } else {
                        // A refused module leaves isModuleOpened false, so the next details action
                        // asks the server again.
                        alertDialog = TestUtil.showAlertDialog(ModuleListingActivity.this, "", apiResponse.getMessage(), "", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                } catch (JSONException e) {
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "ModuleListingActivity", "error",
                            "exception occur while parsing module api response : " + e + " api response : " + apiResponse, isSvarIdLogin(), getAmcatId());
                    // Calls this callback's own onApiError, which hides the dialog again, clears
                    // the flag and runs the shared exception handling.
                    onApiError(e);
                }
            }

            @Override
            public void onApiError(Exception exception) {
                hideProgressDialog();
                isModuleApiRunning = false;
                CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "ModuleListingActivity", "error",
                        "api error for module start/switch exception : " + exception, isSvarIdLogin(), getAmcatId());
                BaseTestAmcatException.handleException(ModuleListingActivity.this, exception);
            }
        });
    }

    /**
     * The server opened the module: the ended module is stored as completed, and the resume
     * status now points at the new module with its full time.
     */
    private void onModuleOpened(ModuleInfo module) {
        // Only when switching: the module that was running is stored as ended. On the first start
        // the test is not started yet, so nothing is written.
        if (isTestStarted() && resumeStatus.getModuleId() != module.getModuleId()) {
            UserDatabaseHelper.updateModuleInfoModuleStatus(getApplicationContext(), resumeStatus.getModuleId(), ModuleStatus.getInstance(ModuleStatus.MODULE_END));
        }
        module.setModuleStatus(ModuleStatus.getInstance(ModuleStatus.MODULE_STARTED));
        UserDatabaseHelper.updateModuleInfoModuleStatus(getApplicationContext(), module.getModuleId(), module.getModuleStatus());

        resumeStatus.setModuleId(module.getModuleId());
        resumeStatus.setModuleStatus(ModuleStatus.getInstance(ModuleStatus.MODULE_STARTED));
        resumeStatus.setModuleTimeLeft(module.getTotalTime());
        resumeStatus.setTestStatus(TestStatus.getInstance(TestStatus.STARTED));
        // The object returned by the update replaces the field, so later reads use what the
        // database gave back.
        resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);

        testAppStatus.setTestStarted(true);
        // The stored previous module is cleared, so a restart does not apply it to the list again.
        testAppStatus.setPreviousModuleId(null);
        testAppStatus.setPreviousModuleStatus(null);
        testAppStatus.save(getApplicationContext());
        // Goes through onModuleReady, so the module starts only if its details were already seen.
        onModuleReady();
    }

    /**
     * Opens the instructions of the module, saved as the resume screen.
     */
    private void startModule(ModuleInfo module) {
        Intent intent = getBaseForwardIntent();
        intent.setClass(this, StartTestActivity.class);
        intent.putExtra("EXTRA_BUNDLE_MODULE_INFO", module);
        // Saved before the screen changes, so a restart reopens the instructions.
        testAppStatus.setResumeActivity(StartTestActivity.class.getName());
        testAppStatus.save(getApplicationContext());
        // A flag of 0 keeps this move to the next screen from counting as off focus.
        offFocusFlag = 0;
        startActivity(intent);
        finish();
    }

    @Override
    public boolean handleOnBackPress() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An open alert is dismissed on pause, so it is not left showing over a paused screen.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Called on every pause with the current offFocusFlag, which startModule clears before it
        // moves on.
        startResumeActivity(false, offFocusFlag);
    }
}

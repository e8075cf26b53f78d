/*
 * Shows the instruction screens that come before a test module, then hands off to the screen that
 * runs that module. extractParcelledData gathers the test status, the module info and the config
 * texts, and onCreate then picks a first step and passes it to onActionPerformed. That method
 * works as a string-keyed step machine: each case binds a fragment or launches an activity, and
 * stores in activeAction the step that the toolbar timer fires when it expires. The usual order is
 * test instructions, module directions, video instructions, then startNextActivity, which records
 * the resume target in testAppStatus before launching the next screen.
 */
package com.norrolio.testamcatlib.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleClass;
import com.norrolio.testamcatlib.fragments.dialogs.TestDirectionsFragment;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.ModuleInfoView;
import com.norrolio.testamcatlib.views.TimeProgressView;

public class StartTestActivity extends MonitorOffFocusStatusActivity implements FragmentSingleButtonInteractionCallback {

    /**
     * Value given to the toolbar timer when it is built in onCreate.
     */
    private static final int TIME_INSTRUCTION = 60;
    private ModuleInfo moduleInfo;
    private TimeProgressView timeProgressView;
    private int moduleId;
    private String testInstruction;
    private String moduleDirection;
    private boolean isHasModuleDirection;
    /**
     * Current step name; the timer's completion listener reads it only when it fires, so each case
     * that reassigns it changes what expiry does.
     */
    private String activeAction;
    private boolean isShowTestInstruction;
    private AlertDialog alertDialog;
    private String instructionVideo;
    private String amcatIdText;
    private boolean isModuleTypeSvar;
    private SvarDetail svarDetail;
    /**
     * Set only on the initial-module path of onCreate; it makes ACTION_TEST_INSTRUCTION_SEEN
     * persist that the test instructions are done.
     */
    private boolean isSave;

    private TestAppStatus testAppStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_test);
        setTitle(CommonUtils.findString("title_activity_start_test", R.string.title_activity_start_test));
        findViews();

        // Must run before the checks below, because they read moduleInfo, instructionVideo and the
        // instruction flags it fills in.
        extractParcelledData();

        if (moduleInfo != null) {
            menuActionEnable(true, true, false, false);
            changeToolbarTitle(CommonUtils.findString("label_test_instructions", R.string.label_test_instructions));
        }

        // The listener built here calls onActionPerformed with whatever activeAction holds at
        // expiry, not its value now.
        setDataTimeProgressView(TIME_INSTRUCTION);

        CommonUtils.saveLogIntoDB(this, "StartTestActivity", "Selected language for test by user: " + TestUtil.getLanguageNameFromLangCode(userDetails.getInterfaceLanguage(), this), "info", "", isSvarIdLogin(), getAmcatId());

        // A step is chosen only when the resumed test status is 1; for any other status no
        // fragment is bound and activeAction stays null.
        if (resumeStatus.getTestStatus().getStatus() == 1) {
            // A non-initial module skips the test instructions: it goes to directions if the
            // module has them, else to the video if its path is non-empty.
            if (testAppStatus.isNonInitialModule()) {
                if (isHasModuleDirection) {
                    activeAction = "ACTION_SHOW_MODULE_INSTRUCTION";
                } else {
                    if (instructionVideo != null && !instructionVideo.isEmpty()) {
                        changeToolbarTitle(CommonUtils.findString("label_video_instructions", R.string.label_video_instructions));
                        activeAction = "actionShowVideoInstruction";
                    }
                }
            } else {
                // On the initial module the test instructions come first, with the timer hidden;
                // the directions and the video follow later through ACTION_TEST_INSTRUCTION_SEEN.
                if (isShowTestInstruction) {
                    if (moduleInfo != null) {
                        changeToolbarTitle(CommonUtils.findString("label_test_instructions", R.string.label_test_instructions));
                    }
                    timeProgressView.setVisibility(View.GONE);
                    activeAction = "ACTION_SHOW_TEST_INSTRUCTION";
                } else if (isHasModuleDirection) {
                    activeAction = "ACTION_SHOW_MODULE_INSTRUCTION";
                } else {
                    if (instructionVideo != null && !instructionVideo.isEmpty()) {
                        changeToolbarTitle(CommonUtils.findString("label_video_instructions", R.string.label_video_instructions));
                        activeAction = "actionShowVideoInstruction";
                    }
                }
                // Set whichever branch ran, so finishing the test instructions marks later entries
                // as non-initial.
                isSave = true;
            }

            // When no step qualified, for example an initial module with test instructions off, no
            // directions and no video path, the activity skips straight to the module screen.
            if (activeAction != null) {
                onActionPerformed(new Intent(activeAction));
            } else {
                finish();
                startNextActivity();
            }

        }
    }

    /**
     * Returns true for every back press, whatever the current step.
     */
    @Override
    public boolean handleOnBackPress() {
        return true;
    }

    @Override
    public void extractParcelledData() {
        super.extractParcelledData();

        // The status from the intent takes priority; the JSON copy in preferences is used only
        // when the extra is absent.
        testAppStatus = getIntent().getParcelableExtra("EXTRA_TEST_APP_STATUS");
        if (testAppStatus == null) {
            testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
        }

        AMLog.d("handle for amcat flow");
        amcatIdText = userDetails.getAmcatId();

        // Module info is looked up in three places in order: a direct extra, then the same key
        // inside the EXTRA_PARCEL_INTENT_DATA bundle, then the database by the resumed module id.
        moduleInfo = getIntent().getParcelableExtra("EXTRA_BUNDLE_MODULE_INFO");

        if (moduleInfo == null) {
            Bundle bundle = getIntent().getBundleExtra("EXTRA_PARCEL_INTENT_DATA");
            if (bundle != null) {
                moduleInfo = bundle.getParcelable("EXTRA_BUNDLE_MODULE_INFO");
            }

            if (moduleInfo == null) {
                moduleInfo = UserDatabaseHelper.fetchModuleInfoDB(null, getApplicationContext(), resumeStatus.getModuleId(), 2, false);
            }
        }

        if (moduleInfo != null) {
            // Stores the module's mobile UI version and a fixed "Portrait" orientation in the
            // "DeviceOrientation" preferences.
            SharedPreferences preferences = getSharedPreferences("DeviceOrientation", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("ShowNewUI", moduleInfo.getMobileUIVersion());
            editor.putString("Orientation", "Portrait");
            editor.apply();
            editor.commit();
        }

        // -1 marks a missing module; startNextActivity sends it on as the string "-1".
        moduleId = moduleInfo == null ? -1 : moduleInfo.getModuleId();
        testInstruction = configEntity.getTestInstructionText();
        isShowTestInstruction = configEntity.isShowTestInstruction();
        // When every fallback above yields no module, there are no module directions to show.
        moduleDirection = moduleInfo == null ? null : moduleInfo.getDirections();
        isHasModuleDirection = moduleInfo != null && moduleInfo.isHasModuleDirection();
        CustomJsonObject custObj = null;
        // If building or reading the JSON throws, the exception is only printed and
        // instructionVideo keeps its previous value; a null or empty path counts as no video
        // everywhere below.
        try {
            custObj = new CustomJsonObject(moduleInfo.getClientAdditionalProperties());
            instructionVideo = custObj.getString("instructionVideoPath");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Module classes 15 and 3 get an SvarDetail record built from the candidate's details; the
        // same two classes are routed to DownloadAudioActivity in startNextActivity.
        if (moduleInfo != null && (ModuleClass.getInstance(15).equals(moduleInfo.getModuleClass()) ||
                ModuleClass.getInstance(3).equals(moduleInfo.getModuleClass()))) {
            isModuleTypeSvar = true;

            SvarDetail svarDetail = new SvarDetail();
            svarDetail.setAmcatId(userDetails.getAmcatId());
            svarDetail.setModuleId(moduleId);
            svarDetail.setFirstName(candidateDetails.getFirstName());
            svarDetail.setLastName(candidateDetails.getLastName());
            svarDetail.setMiddleName(candidateDetails.getMiddleName());
            svarDetail.setEmailId(candidateDetails.getEmailId());
            // The value returned by the database insert becomes the record's pid before the record
            // is kept in the field at 171.
            svarDetail.setPid(UserDatabaseHelper.insertSvarDetailInDB(getApplicationContext(), svarDetail, moduleInfo.getPid()));
            this.svarDetail = svarDetail;
        }
    }

    @Override
    public boolean handleQuitTest() {
        return super.handleQuitTest();
    }

    private void findViews() {
        ModuleInfoView view = (ModuleInfoView) findViewById(R.id.moduleInfoViewStartTest);
        timeProgressView = (TimeProgressView) findViewById(R.id.timerview_toolbar);
    }

    private void setDataTimeProgressView(int timeInstruction) {
        timeProgressView.buildTimeProgressView(timeInstruction, new TimeProgressView.TimeProgressCompleteListener() {
            @Override
            public void onTimeCompleteListener() {
                AMLog.d("time completed with active action : " + activeAction);
                onActionPerformed(new Intent(activeAction));
            }
        });
    }

    private void changeToolbarTitle(String title) {
        setupToolbar(R.id.toolbarStartTest, title, true, true, true);
    }

    private void changeToolbarTitle(String title, boolean isUpEnable) {
        setupToolbar(R.id.toolbarStartTest, title, isUpEnable, true, true);
    }

    /**
     * Skips the transaction once the activity reports its state saved or it is finishing, since
     * FragmentTransaction.commit after the state has been saved throws an IllegalStateException.
     */
    private void bindFragment(Fragment fragment) {
        if (!isActivityStateSaved() && !isFinishing()) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fl_containerStartTest, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void startNextActivity() {
        // The branches below are checked in order and the first matching module class decides the
        // target; its class name is also stored as the resume activity.
        Intent intent = getBaseForwardIntent();
        // With no moduleInfo every test fails and the question screen is opened.
        if (moduleInfo != null && (ModuleClass.getInstance(11).equals(moduleInfo.getModuleClass())
                || ModuleClass.getInstance(12).equals(moduleInfo.getModuleClass()))) {
            intent.setClass(this, PersonalityQuestionActivity.class);
            testAppStatus.setResumeActivity(PersonalityQuestionActivity.class.getName());
        } else if (moduleInfo != null && ModuleClass.getInstance(23).equals(moduleInfo.getModuleClass())) {
            intent.setClass(this, MultiChatActivity.class);
            testAppStatus.setResumeActivity(MultiChatActivity.class.getName());
        } else if (moduleInfo != null && (ModuleClass.getInstance(15).equals(moduleInfo.getModuleClass()) || ModuleClass.getInstance(3).equals(moduleInfo.getModuleClass()))) {
            intent.setClass(this, DownloadAudioActivity.class);
            testAppStatus.setResumeActivity(DownloadAudioActivity.class.getName());
        } else {
            intent.setClass(this, QuestionActivity.class);
            testAppStatus.setResumeActivity(QuestionActivity.class.getName());
        }

        // Saved before launching, so a restart resumes at the chosen screen.
        testAppStatus.save(getApplicationContext());
        intent.putExtra("EXTRA_MODULE_ID", String.valueOf(moduleId));
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_BUNDLE_MODULE_INFO", moduleInfo);
        bundle.putParcelable("EXTRA_BUNDLE_SVAR_DETAIL", svarDetail);
        bundle.putBoolean("EXTRA_MODULE_TYPE_SVAR", isModuleTypeSvar);
        intent.putExtra("EXTRA_PARCEL_INTENT_DATA", bundle);

        startActivity(intent);
        // Reset before finish so that the onPause that follows passes 0 to startResumeActivity.
        offFocusFlag = 0;
        finish();
    }

    @Override
    public void onActionPerformed(Intent action) {
        // A null intent is ignored, and action strings that no case below matches do nothing.
        if (action != null) {
            String activeAction = action.getAction();
            AMLog.d("active action " + activeAction);
            switch (activeAction) {
                case "ACTION_SHOW_MODULE_INSTRUCTION":
                    timeProgressView.setVisibility(View.VISIBLE);
                    timeProgressView.startTimer();
                    // Set before the fragment is bound, so timer expiry and the fragment's own
                    // "ACTION_MODULE_DIRECTION_SEEN" action lead to the same next step.
                    this.activeAction = "ACTION_MODULE_DIRECTION_SEEN";
                    if (moduleInfo != null) {
                        changeToolbarTitle(CommonUtils.findString("label_module_instruction", R.string.label_module_instruction), true);
                    }
                    // moduleDirection is null when no module info was found.
                    bindFragment(TestDirectionsFragment.newInstance(moduleDirection, amcatIdText, true, "ACTION_MODULE_DIRECTION_SEEN"));
                    break;
                case "ACTION_MODULE_DIRECTION_SEEN":
                    // Picks the video step when a path exists; otherwise it jumps directly to the
                    // step that launches the module screen.
                    if (instructionVideo != null && !instructionVideo.isEmpty()) {
                        this.activeAction = "actionShowVideoInstruction";
                    } else {
                        this.activeAction = "actionVideoInstructionSeen";

                    }
                    // Re-enters this method with the new step, so directions lead straight on to
                    // the video or the next activity without waiting.
                    onActionPerformed(new Intent(this.activeAction));
                    break;

                case "ACTION_SHOW_TEST_INSTRUCTION":
                    // Unlike the module directions case, this case does not call startTimer, so
                    // the step waits for the fragment's ACTION_TEST_INSTRUCTION_SEEN.
                    bindFragment(TestDirectionsFragment.newInstance(testInstruction, amcatIdText, true, "ACTION_TEST_INSTRUCTION_SEEN"));
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "InstructionScreen", "Test Instructions visible", "info", "", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    break;

                case "ACTION_TEST_INSTRUCTION_SEEN":
                    // Resets the step first, so a timer expiry from here on re-enters the module
                    // directions.
                    this.activeAction = "ACTION_SHOW_MODULE_INSTRUCTION";
                    // Saving nonInitialModule means the next onCreate for this test takes the
                    // branch that skips the test instructions.
                    if (isSave) {
                        testAppStatus.setNonInitialModule(true);
                        testAppStatus.save(this);
                    }

                    // Falls through directions, then video, then the module screen, taking the
                    // first one that is present.
                    if (isHasModuleDirection) {
                        onActionPerformed(new Intent("ACTION_SHOW_MODULE_INSTRUCTION"));
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "InstructionScreen", "Module Instruction visible", "info", "", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    } else {
                        if ((instructionVideo != null && !instructionVideo.isEmpty())) {
                            CommonUtils.saveLogIntoDB(getApplicationContext(), "InstructionScreen", "Video Instruction visible", "info", "videopath   " + instructionVideo, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                            onActionPerformed(new Intent("actionShowVideoInstruction"));
                        } else {
                            finish();
                            startNextActivity();
                        }
                    }
                    break;
                case "actionShowVideoInstruction":
                    // The timer started for the module directions is stopped before leaving for
                    // the video slides.
                    if (timeProgressView.isRunning()) {
                        timeProgressView.stopTimer();
                    }
                    timeProgressView.setVisibility(View.GONE);
                    // Set before the activity leaves; the resume target is saved as the video
                    // slides screen, with the same module extras that startNextActivity sends.
                    this.activeAction = "actionVideoInstructionSeen";
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "InstructionScreen", "Video Instruction visible", "info", "videopath   " + instructionVideo, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    Intent intent = getBaseForwardIntent();
                    intent.setClass(getApplicationContext(), VideoInterviewInstructionSlidesActivity.class);
                    testAppStatus.setResumeActivity(VideoInterviewInstructionSlidesActivity.class.getName());
                    testAppStatus.save(getApplicationContext());
                    intent.putExtra("EXTRA_MODULE_ID", String.valueOf(moduleId));
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("EXTRA_BUNDLE_MODULE_INFO", moduleInfo);
                    bundle.putParcelable("EXTRA_BUNDLE_SVAR_DETAIL", svarDetail);
                    bundle.putBoolean("EXTRA_MODULE_TYPE_SVAR", isModuleTypeSvar);
                    intent.putExtra("EXTRA_PARCEL_INTENT_DATA", bundle);

                    startActivity(intent);
                    offFocusFlag = 0;
                    finish();
                    break;
                case "actionVideoInstructionSeen":
                    // Releases the timer before handing over, as onStop does.
                    timeProgressView.shedTimer();
                    this.activeAction = "ACTION_MODULE_DIRECTION_SEEN";
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "InstructionScreen", "Video Instruction visible", "info", "videopath   " + instructionVideo, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    startNextActivity();
                    break;
                // Only the language toggle is passed on to the base class; every other action is
                // handled here.
                case "ACTION_TOGGLE_INTERFACE_LANGUAGE":
                    super.onActionPerformed(action);
                    break;
            }
        }
    }


    @Override
    protected void onStop() {
        AMLog.d("StartTestActivity onStop");

        if (timeProgressView != null) {
            // Null-checked because onStop can run for an activity whose views were never found.
            timeProgressView.shedTimer();
        }

        super.onStop();
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Passes the current offFocusFlag on every pause; the launching paths set it to 0 before
        // finishing.
        startResumeActivity(false, offFocusFlag);
    }
}

/*
 * Runs a timed two-stage audio check before the test: a headphone stage, then a mic-calibration
 * stage, each shown as a HeadPhoneTestingFragment with a SCREEN_HEADPHONE_TIME countdown on the
 * TimeProgressView. Fragments and timers report through onActionPerformed intents, which log to
 * the database and move the flow. Headphone success, or its timeout, leads to the mic stage. Mic
 * success stores SvarTestActivity as the resume point and starts it. Mic failure, or the mic
 * timeout, shows an error fragment for a 60-unit countdown and then finishes. The action field
 * remembers which stage is bound, and each timer callback acts only while its own stage is still
 * showing.
 */
package com.norrolio.testamcatlib.activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.fragments.ErrorSvarFragment;
import com.norrolio.testamcatlib.fragments.HeadPhoneTestingFragment;
import com.norrolio.testamcatlib.model.InstructionText;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.TimeProgressView;

public class HeadphoneMicTestingActivity extends BaseQuestionActivity implements FragmentSingleButtonInteractionCallback {
    private ModuleInfo moduleInfo;
    private InstructionText instructionText;
    /**
     * Countdown length passed to setDataTimeProgressView for both the headphone and mic stages (5
     * * 60 = 300); the error page passes 60 in the same unit.
     */
    private final int SCREEN_HEADPHONE_TIME = 5 * 60;
    private AlertDialog alertDialog;
    private Fragment currentFragment;
    private Fragment previousFragment;
    /**
     * Action bound with the current fragment, written only by bindFragment. Timer callbacks
     * compare against it, so a countdown that expires after its screen was replaced does nothing.
     */
    String action = "ACTION_HEADPHONE_TEST_SUCCESSFUL";
    /**
     * Set in onSaveInstanceState and cleared in onResume. While it is true, bindFragment skips the
     * fragment transaction and leaves action unchanged.
     */
    private boolean isActivityStateSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(R.id.toolbar_base_question_actiivity, CommonUtils.findString("title_svar", R.string.title_svar), true, true, false);
        extractParcelledData();
        offFocusFlag =0;
        // The menu actions are enabled only when a saved status exists and the login is not a
        // svar-id login.
        if (testAppStatus != null && !testAppStatus.isSvarIdLogin()) {
            super.menuActionEnable(true, true, false, false);
        }
        // moduleInfo is set only when svarDetail was parcelled. Without it, no fragment is bound
        // and no countdown starts.
        if (moduleInfo != null) {
            TestUtil.checkForNullObject("Parcel ModuleInfo Is Null", moduleInfo);
            prepareViewHeadPhoneCalibration();
            // When the headphone countdown runs out, the headphone success path runs as if the
            // fragment had reported it, which moves to the mic stage. The action check keeps a
            // late callback from firing once the mic or error screen is bound.
            setDataTimeProgressView(true, SCREEN_HEADPHONE_TIME, new TimeProgressView.TimeProgressCompleteListener() {
                @Override
                public void onTimeCompleteListener() {
                    AMLog.d("time completed headphone calibration");
                    if ("ACTION_HEADPHONE_TEST_SUCCESSFUL".equals(action)) {
                        onActionPerformed(new Intent(action));
                    }
                }
            });
            getTimeProgressView().startTimer();
        }
    }

    /**
     * Shows the headphone stage: reloads the headphone instructions into the header, then binds a
     * headphone-mode fragment with the headphone success action. It leaves the timer alone, so
     * each caller manages the countdown.
     */
    private void prepareViewHeadPhoneCalibration() {
        // for media fragment UI
        instructionText = svarDetail.getHeadphoneInstructions();
        if (instructionText != null) {
            setDataToModuleView(true, instructionText.getHeaderTitle(), instructionText.getHeaderSubtitle());
        }
        // The outgoing fragment is kept so bindFragment can replace it.
        previousFragment = currentFragment;
        currentFragment = HeadPhoneTestingFragment.newInstance(true, instructionText, svarDetail);
        bindFragment(currentFragment, previousFragment, "ACTION_HEADPHONE_TEST_SUCCESSFUL");
    }

    private void prepareViewErrorPage() {
        // for error fragment UI
        if (instructionText != null) {
            setDataToModuleView(true, instructionText.getHeaderTitle(), instructionText.getHeaderSubtitle());
        }
        // headphone mic calibration fail time
        int timeToShow = 60;
        // After 60 units on the error page the activity finishes, so the flow never reaches the
        // test. This only happens while the failure action is still the bound one.
        setDataTimeProgressView(true, timeToShow, new TimeProgressView.TimeProgressCompleteListener() {
            @Override
            public void onTimeCompleteListener() {
                AMLog.d("time completed for error screen");
                if ("ACTION_MIC_CALIBRATION_FAILED".equals(action)) {
                    finish();
                }
            }
        });
        getTimeProgressView().startTimer();
        // for error fragment UI
        previousFragment = currentFragment;
        // The error fragment shows the mic-failure instructions from svarDetail.
        currentFragment = ErrorSvarFragment.newInstance(svarDetail.getMicInstructionsFailed());
        bindFragment(currentFragment, previousFragment, "ACTION_MIC_CALIBRATION_FAILED");
    }

    /**
     * Dispatch point for fragment and timer actions. Each logged case passes the AMCAT id taken
     * from svarDetail for svar-id logins and from userDetails otherwise. A null intent and unknown
     * actions are ignored. The local action shadows the field.
     */
    @Override
    public void onActionPerformed(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_HEADPHONE_TEST_SUCCESSFUL":
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "speakerstatus", "success", "info", "Headphone Test completed", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    handleHeadPhoneTestSuccessful();
                    break;

                case "ACTION_MIC_CALIBRATION_FAILED":
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "micfail","Failed", "error", "Mic Testing Failed", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    // The mic countdown is shed first, so it cannot report failure again over the
                    // error page's own 60-unit countdown.
                    getTimeProgressView().shedTimer();
                    prepareViewErrorPage();
                    break;

                case "ACTION_MIC_CALIBRATION":
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "micstatus","success", "info", "Mic calibration completed", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    // The countdown is shed before leaving, so it cannot fire a failure after
                    // SvarTestActivity has started.
                    getTimeProgressView().shedTimer();
                    startNextActivity();
                    break;

                case "ACTION_RETRY_RECORDING":
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "speakerstatus", "Retry Recording", "info", "Attempt to retry recording", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    // Retry goes back to the mic stage with a new mic fragment and a fresh
                    // countdown.
                    handleHeadPhoneTestSuccessful();
                    break;

                case "ACTION_AUDIO_FILE_ERROR":
                    // this.action is the field, so the log records which stage was bound when the
                    // audio file went missing, followed by a timestamp.
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "ACTION_AUDIO_FILE_ERROR", "" + this.action + TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"), "info", "HeadphoneMicTestingActivity" + ": Audio file is null ", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    alertDialog = TestUtil.showAlertDialog(this, "", CommonUtils.findString("something_went_wrong", R.string.something_went_wrong), "", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleQuitTest();
                            alertDialog.dismiss();
                        }
                    });
                    // The dialog cannot be closed by touching outside it or by pressing back. Its
                    // button is the only way out, and that button quits the test.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    break;

                case "ACTION_LOST_AUDIO_FOCUS":
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "ACTION_LOST_AUDIO_FOCUS", "" + this.action + TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"), "info", "HeadphoneMicTestingActivity" + ": ACTION_LOST_AUDIO_FOCUS", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    // Returns to the headphone stage and rebinds the headphone action. Because the
                    // action changes, a pending mic-stage timer callback no longer matches.
                    prepareViewHeadPhoneCalibration();
                    break;

                case "ACTION_TOGGLE_INTERFACE_LANGUAGE":
                    super.onActionPerformed(intent);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Moves to the mic stage: sheds the current countdown, loads the mic instructions, binds a
     * mic-mode fragment with the mic calibration action, and starts a fresh SCREEN_HEADPHONE_TIME
     * countdown. If svarDetail or its mic instructions are null, only the timer is shed and the
     * screen stays as it was.
     */
    private void handleHeadPhoneTestSuccessful() {
        getTimeProgressView().shedTimer();
        previousFragment = currentFragment;
        if (svarDetail != null) {
            instructionText = svarDetail.getMicInstructions();
            if (instructionText != null) {
                setDataToModuleView(true, instructionText.getHeaderTitle(), instructionText.getHeaderSubtitle());
                currentFragment = HeadPhoneTestingFragment.newInstance(false, instructionText, svarDetail);
                bindFragment(currentFragment, previousFragment, "ACTION_MIC_CALIBRATION");

                // If the mic stage is still bound when this countdown expires, mic failure is
                // reported, which leads to the error page.
                setDataTimeProgressView(true, SCREEN_HEADPHONE_TIME, new TimeProgressView.TimeProgressCompleteListener() {
                    @Override
                    public void onTimeCompleteListener() {
                        AMLog.d("time completed mic calibration, show error screen");
                        if ("ACTION_MIC_CALIBRATION".equals(action)) {
                            // show error
                            onActionPerformed(new Intent("ACTION_MIC_CALIBRATION_FAILED"));
                        }
                    }
                });
                getTimeProgressView().startTimer();
            }
        }
    }

    /**
     * Fragment swap that also records the stage's action. It is skipped entirely when state is
     * saved or the activity is finishing, and in that case action keeps the previous stage's
     * value.
     */
    public void bindFragment(Fragment fragment, Fragment previousFragment, String action) {
        if (isActivityStateSaved || isFinishing()) {
            return;
        }
        super.bindFragment(fragment, previousFragment);
        this.action = action;
    }

    @Override
    public void startNextActivity() {
        // Re-reads the status from preferences and stores SvarTestActivity as the resume point
        // before starting it, so a later resume lands on the test.
        testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
        testAppStatus.setResumeActivity(SvarTestActivity.class.getName());
        testAppStatus.save(getApplicationContext());
        Intent intent = getBaseForwardIntent();
        intent.setClass(this, SvarTestActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
        // Without svarDetail both fields stay null, and onCreate skips the whole flow.
        if (svarDetail != null) {
            moduleInfo = svarDetail.getModuleInfo();
            instructionText = svarDetail.getHeadphoneInstructions();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave this screen; it opens the play/pause screen instead.
        openPlayPauseScreen();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isActivityStateSaved = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityStateSaved = false;
        // Continues a countdown that was paused earlier, but only if the view reports it as
        // resumable.
        if (getTimeProgressView().isResumable()) {
            getTimeProgressView().continueAgain();
        }
    }

    @Override
    protected void onStop() {
        AMLog.d("HeadphoneMicTestingActivity onStop");
        // The timer stops only when both permission statuses are non-zero.
        // onRequestPermissionsResult sets a status to 1 when that permission is granted.
        if (getPermissionStatus(1) != 0 && getPermissionStatus(0) != 0) {
            getTimeProgressView().stopTimer();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Audio focus is released on every pause. The timer is shed and the resume screen started
        // only once both permission statuses are non-zero.
        releaseAudioFocus();
        if (getPermissionStatus(1) != 0 && getPermissionStatus(0) != 0) {
            AMLog.d("start pause resume screen");
            getTimeProgressView().shedTimer();
            startResumeActivity(false,offFocusFlag);
        }
        super.onPause();
    }

    /**
     * Any focus loss, and a request-failed code, marks focus as lost, returns to the headphone
     * stage and warns that other audio is playing.
     */
    public AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            AMLog.d("AudioFocusChange:" + focusChange);
            switch (focusChange) {
                // AUDIOFOCUS_REQUEST_GRANTED shares the value 1 with AUDIOFOCUS_GAIN, so regaining
                // focus lands here and is only logged.
                case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                    AMLog.d("AudioFocusChange: AUDIOFOCUS_REQUEST_GRANTED");
                    break;

                // each loss level falls through to the handling of the lighter ones
                case AudioManager.AUDIOFOCUS_LOSS:
                    AMLog.d("AudioFocusChange: AUDIOFOCUS_LOSS");
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    AMLog.d("AudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT");
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    AMLog.d("AudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                    AMLog.d("AudioFocusChange: AUDIOFOCUS_REQUEST_FAILED");
                    setHasAudioFocus(false);
                    onActionPerformed(new Intent("ACTION_LOST_AUDIO_FOCUS"));
                    // Every loss opens a new dialog whose button only dismisses it. alertDialog
                    // holds the latest one.
                    alertDialog = TestUtil.showAlertDialog(HeadphoneMicTestingActivity.this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), CommonUtils.findString("error_other_audio_playing", R.string.error_other_audio_playing), "", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 0 is record audio and 1 is storage read/write, per the log texts. A grant
        // sets that code's status to 1, which onPause and onStop check. A denial only logs and
        // leaves the status unchanged.
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPermissionStatus(requestCode, 1);
                } else {
                    CommonUtils.saveLogIntoDB(this, "Permission Denied", "Record audio Permission Request Denied", "info", "", isSvarIdLogin(), getAmcatId());
                }
                break;
            }
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPermissionStatus(requestCode, 1);
                } else {
                    CommonUtils.saveLogIntoDB(this, "Permission Denied", "Storage Read Write Permission Request Denied", "info", "", isSvarIdLogin(), getAmcatId());
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}

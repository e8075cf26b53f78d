/*
 * Gives every test screen its shared behaviour: the toolbar and options menu, permission checks,
 * audio focus, the pause flow and the ways of leaving a test. Screens set the menu flags and call
 * setupToolbar, and the framework then rebuilds the menu through onCreateOptionsMenu. The
 * permission map is rebuilt in onCreate and onResume and updated by the check methods and
 * onRequestPermissionsResult, so screens can read a status through getPermissionStatus. Each
 * leaving method sets isTestQuit, and most also zero offFocusFlag, before starting the next screen
 * and finishing. After that, startResumeActivity returns without opening the pause screen.
 */
package com.norrolio.testamcatlib.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.AutoProcDatabaseHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ExitType;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.AutoProcApiModel;
import com.norrolio.testamcatlib.model.ProctoringDetail;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.service.AutoProcUploadService;
import com.norrolio.testamcatlib.service.BackgroundVideoRecorder;
import com.norrolio.testamcatlib.service.ImageCaptureService;
import com.norrolio.testamcatlib.service.jobs.AutoProcUploadJobService;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Root of every test screen: toolbar and options menu, the permission map, the pause screen, and
 * the calls that end or leave a test (test end, svar reset, logout).
 * <p>
 * Permission statuses are kept per permission code: 0 record audio, 1 storage read/write, 2 record
 * audio with storage, 3 camera, 4 read storage, 5 write storage. A status is 1 when the permission
 * is granted and 0 while it is missing or being asked for, so a pause caused by a permission
 * prompt can be told apart from the user leaving the test.
 */
public abstract class ToolBarBaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Request code of the combined proctoring permission request made by askForPemissions.
     */
    private static final int REQUEST_CODE_PROCTORING_PERMISSIONS = 1113;

    /**
     * Each id is also passed as the item's order in onCreateOptionsMenu, so the overflow always
     * lists profile, language, instructions and quit in that order. Changing a value changes both
     * the id the handler receives and the item's position.
     */
    private static final int MENU_PROFILE = 1;
    private static final int MENU_LANGUAGE = 2;
    private static final int MENU_TEST_INSTRUCTIONS = 3;
    private static final int MENU_QUIT_TEST = 4;

    /**
     * 1 while leaving this screen counts as the user going off focus; screens set it to 0 before
     * navigating inside the test.
     */
    public int offFocusFlag = 1;

    /**
     * Read by the svar fragments through their activity.
     */
    public boolean hasAudioFocus;
    /**
     * Fetched lazily by initialiseAudioManager and kept with the listener, so releaseAudioFocus
     * can abandon that same focus request.
     */
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;

    /**
     * Maps a permission code to its status, 1 for granted and 0 otherwise. initPermissionMap
     * replaces the whole map, and the check and request methods edit it in place.
     */
    private HashMap<Integer, Integer> permissionMap = new HashMap<>();
    /**
     * True from onSaveInstanceState until the next onResume or permission result. While it is set,
     * bindFragment skips its commit, because committing a fragment transaction after the state is
     * saved throws IllegalStateException.
     */
    private boolean isActivityStateSaved;
    /**
     * This class only ever sets it to true. Once it is set, startResumeActivity does nothing.
     */
    private boolean isTestQuit;

    /**
     * Switches for the four menu items. Each setter invalidates the menu so onCreateOptionsMenu
     * rebuilds it, and showMenu from setupToolbar gates all four.
     */
    private boolean enableProfile;
    private boolean enableLang;
    private boolean enableHelp;
    private boolean enableModuleExit;
    private boolean showMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen capture is blocked unless the proctoring settings allow screen sharing.
        ProctoringDetail proctoringDetail = UserDatabaseHelper.fetchProctoringDetailDB(getApplicationContext());
        // With no stored proctoring detail the window flags are left untouched, so FLAG_SECURE is
        // neither added nor removed.
        if (proctoringDetail != null) {
            setWindowFlags(getWindow(), !proctoringDetail.isAllowScreenSharing());
        }
        // Builds the status map before any screen code can read it.
        initPermissionMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the saved-state mark set in onSaveInstanceState, so commits in bindFragment go
        // through again.
        setActivityStateSaved(false);
        // Permissions granted in the system dialog or in the settings screen are picked up here.
        initPermissionMap();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set after super, so any fragment change a screen asks for from now on is dropped by
        // bindFragment.
        setActivityStateSaved(true);
    }

    /**
     * Adds FLAG_SECURE to the window when secure is true and removes it otherwise.
     */
    public static void setWindowFlags(Window window, boolean secure) {
        // A null window is ignored, so callers may pass getWindow() without checking it.
        if (window == null) {
            return;
        }
        if (secure) {
            // FLAG_SECURE keeps the window out of screenshots, screen recordings and non-secure
            // displays.
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    // ------------------------------------------------------------------ toolbar and menu

    /**
     * Sets the toolbar with the given id as the action bar.
     *
     * @param toolbarId    id of the androidx Toolbar in the current layout
     * @param title        title shown in the toolbar
     * @param isUpEnable   shows the up arrow, which acts as back
     * @param showHomeIcon shows the home icon of the action bar
     * @param showMenu     shows the options menu chosen through menuActionEnable
     */
    public void setupToolbar(int toolbarId, String title, boolean isUpEnable, boolean showHomeIcon, boolean showMenu) {
        Toolbar toolbar = (Toolbar) findViewById(toolbarId);
        // If the layout has no such toolbar, an exception naming the screen is logged, and the
        // action bar and showMenu stay as they were.
        if (toolbar == null) {
            AMLog.e(new Exception("Toolbar not found in layout of " + getClass().getSimpleName()));
            return;
        }
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(isUpEnable);
            actionBar.setDisplayShowHomeEnabled(showHomeIcon);
        }
        // Stored before invalidateOptionsMenu so the rebuilt menu sees the new value; without the
        // invalidate, the menu built for the old value would stay.
        this.showMenu = showMenu;
        invalidateOptionsMenu();
    }

    /**
     * Each screen states which menu items it offers; the four booleans match the profile,
     * language, instructions and quit items.
     */
    public abstract void menuActionEnable(boolean showProfileMenuAction, boolean showLanguageSwitchMenuAction, boolean showTestInstructionMenuAction, boolean showEndTestMenuAction);

    public void setEnableProfile(boolean enableProfile) {
        this.enableProfile = enableProfile;
        invalidateOptionsMenu();
    }

    public void setEnableLang(boolean enableLang) {
        this.enableLang = enableLang;
        invalidateOptionsMenu();
    }

    public void setEnableHelp(boolean enableHelp) {
        this.enableHelp = enableHelp;
        invalidateOptionsMenu();
    }

    public void setEnableModuleExit(boolean enableModuleExit) {
        this.enableModuleExit = enableModuleExit;
        invalidateOptionsMenu();
    }

    /**
     * Item ids 1 to 4 (profile, language, test instructions, quit test) are handled by
     * AmcatBaseActivity.onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With showMenu false no item is added, even when enable flags are set. An item appears
        // only when setupToolbar was called with showMenu true and its own enable flag is set.
        if (showMenu) {
            if (enableProfile) {
                // All items stay in the overflow menu (SHOW_AS_ACTION_NEVER). Each label is looked
                // up through CommonUtils.findString with a string key and a resource id.
                menu.add(Menu.NONE, MENU_PROFILE, MENU_PROFILE, CommonUtils.findString("candidate_profile", R.string.candidate_profile))
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            if (enableLang) {
                menu.add(Menu.NONE, MENU_LANGUAGE, MENU_LANGUAGE, CommonUtils.findString("language", R.string.language))
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            if (enableHelp) {
                menu.add(Menu.NONE, MENU_TEST_INSTRUCTIONS, MENU_TEST_INSTRUCTIONS, CommonUtils.findString("instructions_fragment", R.string.instructions_fragment))
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            if (enableModuleExit) {
                // The quit label may contain a literal backslash-n sequence; replace turns it into
                // a space so the one-line menu item shows no break marker.
                menu.add(Menu.NONE, MENU_QUIT_TEST, MENU_QUIT_TEST, CommonUtils.findString("quit_test", R.string.quit_test).replace("\\n", " "))
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
        // Activity's default returns true, so the menu is shown with whatever items were added
        // above.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled through isUpEnable arrives as android.R.id.home. It is routed
        // through onBackPressed, so the screen's handleOnBackPress can refuse it just like a
        // hardware back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A screen that consumes the back press keeps the user inside the test.
        if (!handleOnBackPress()) {
            // Only when the screen returns false does the default back handling run, which
            // normally finishes this screen.
            super.onBackPressed();
        }
    }

    // ------------------------------------------------------------------ screen hooks

    public abstract void extractParcelledData();

    /**
     * @return true when the back press was consumed by the screen
     */
    public abstract boolean handleOnBackPress();

    public abstract boolean handleQuitTest();

    public abstract void handleTestExit(String defaultAction);

    /**
     * Moves on to the next screen of the flow; screens that have one override this.
     */
    protected void startNextActivity() {
        // The default only logs, so on a screen without an override the call leaves the flow where
        // it is.
        AMLog.d("startNextActivity not handled by " + getClass().getSimpleName());
    }

    public boolean isActivityStateSaved() {
        return isActivityStateSaved;
    }

    public void setActivityStateSaved(boolean activityStateSaved) {
        isActivityStateSaved = activityStateSaved;
    }

    /**
     * @return true once this screen has started leaving the test (quit, upload or exit screen)
     */
    public boolean isTestQuit() {
        return isTestQuit;
    }

    /**
     * Container the two-argument bindFragment replaces into.
     */
    protected int getFragmentContainerId() {
        // Screens with a different layout override this. The container must exist in the current
        // layout, or the replace fails when the transaction runs.
        return R.id.fl_container;
    }

    /**
     * Shows fresh in the fragment container and detaches old, outside the back stack. Nothing is
     * committed once the activity is finishing or its state is saved.
     */
    public void bindFragment(Fragment fresh, Fragment old) {
        // A null fresh fragment is logged and nothing changes; old stays attached.
        if (fresh == null) {
            AMLog.e(new Exception("Fresh Fragment is null"));
            return;
        }
        // The swaps are kept off the back stack, so back never returns to an earlier fragment.
        FragmentTransaction transaction = getFragmentManager().beginTransaction().disallowAddToBackStack();
        transaction.replace(getFragmentContainerId(), fresh);
        // old is detached only when it is a different instance; detaching fresh itself would leave
        // the container empty.
        if (old != null && old != fresh) {
            transaction.detach(old);
        }
        // When the activity is finishing or its state is saved, the transaction is dropped, not
        // deferred. The fragment is not shown until a later call commits again.
        if (!isFinishing() && !isActivityStateSaved()) {
            transaction.commit();
        }
    }

    // ------------------------------------------------------------------ permissions

    /**
     * Asks for every permission the proctoring settings require (stored by
     * CommonUtils.setPermissionsInSharedPref). Nothing is asked when the list is not stored yet
     * or everything is granted.
     */
    public void askForPemissions() {
        String[] permissions = CommonUtils.getPermissionsRequired(this);
        if (permissions == null || permissions.length == 0) {
            return;
        }
        // The whole array is requested even when only some permissions are missing.
        // EasyPermissions shows the rationale when needed, and the result returns through
        // onPermissionsGranted or onPermissionsDenied with REQUEST_CODE_PROCTORING_PERMISSIONS.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, CommonUtils.findString("permissions_message", R.string.permissions_message),
                    REQUEST_CODE_PROCTORING_PERMISSIONS, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is delivered before onResume, so the saved-state mark is cleared here to let
        // a screen commit fragments while handling the result.
        setActivityStateSaved(false);
        // A granted request code marks its permission status as granted.
        if (permissionMap.containsKey(requestCode)) {
            // An empty result array, which Android delivers when the request is cancelled, counts
            // as denied. Example: {GRANTED, DENIED} for code 1 stores 0, and {GRANTED, GRANTED}
            // stores 1.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            permissionMap.put(requestCode, granted ? 1 : 0);
        }
        // Forwarded so EasyPermissions calls onPermissionsGranted or onPermissionsDenied for this
        // request.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        AMLog.d("Permissions granted for request " + requestCode + " : " + perms);
    }

    /**
     * A permission denied with "don't ask again" can only be given in the app settings, which
     * return with request code 16061 (AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE).
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        AMLog.d("Permissions denied for request " + requestCode + " : " + perms);
        if (requestCode == REQUEST_CODE_PROCTORING_PERMISSIONS) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                // After the user returns from the settings screen, onResume rebuilds the map from
                // the new state.
                new AppSettingsDialog.Builder(this).build().show();
            } else {
                // A plain denial asks again at once, so the proctoring permissions are asked for
                // until they are granted or permanently denied.
                askForPemissions();
            }
        }
    }

    /**
     * Fills the permission map with the current state of every permission code.
     */
    public void initPermissionMap() {
        HashMap<Integer, Integer> map = new HashMap<>();
        // Codes 0 to 5 match getPermissionsForCode. A code added there needs this bound raised, or
        // it stays missing from the map and getPermissionStatus reports 0.
        for (int code = 0; code <= 5; code++) {
            map.put(code, checkForSelfPermissions(getPermissionsForCode(code)));
        }
        // A fresh map replaces the old one, so any 0 set by requestPermission is overwritten with
        // the live state. A reference obtained earlier from getPermissionMap no longer sees
        // changes.
        setPermissionMap(map);
    }

    /**
     * Returns the live map, not a copy, so a put by a caller changes the statuses this class
     * reads.
     */
    public HashMap<Integer, Integer> getPermissionMap() {
        return permissionMap;
    }

    public void setPermissionMap(HashMap<Integer, Integer> permissionMap) {
        this.permissionMap = permissionMap;
    }

    /**
     * @return 1 when the permission of the code is granted, 0 when it is missing, being asked for
     * or unknown
     */
    public int getPermissionStatus(int permissionCode) {
        // A missing key and a null value both read as 0.
        Integer status = permissionMap.get(permissionCode);
        return status == null ? 0 : status;
    }

    /**
     * @return 1 when every given permission is granted, otherwise 0
     */
    public int checkForSelfPermissions(String... permissions) {
        // Null counts as not granted. An empty array skips the loop and returns 1, and an empty
        // array is what getPermissionsForCode gives for an unknown code.
        if (permissions == null) {
            return 0;
        }
        for (String permission : permissions) {
            // Stops at the first missing permission. Example: code 2 with only RECORD_AUDIO
            // granted returns 0 at READ_EXTERNAL_STORAGE.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * Checks the permissions of the given codes and updates their statuses.
     *
     * @return the permissions still missing, or null when all are granted
     */
    public String[] checkMultiplePermissionsForFragment(int[] permissionCodes) {
        // Missing permissions from all codes are gathered with no duplicates. Example: codes {0,
        // 2} with nothing granted give RECORD_AUDIO, READ_EXTERNAL_STORAGE and
        // WRITE_EXTERNAL_STORAGE, each once, even though code 2 repeats RECORD_AUDIO.
        ArrayList<String> needed = new ArrayList<>();
        for (int code : permissionCodes) {
            String[] permissions = getPermissionsForCode(code);
            int status = checkForSelfPermissions(permissions);
            // Every checked code gets its status stored, including 1 for granted ones. The method
            // asks for nothing itself; the caller requests the returned array.
            permissionMap.put(code, status);
            if (status != 1) {
                for (String permission : permissions) {
                    if (!needed.contains(permission)
                            && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        needed.add(permission);
                    }
                }
            }
        }
        // null, not an empty array, signals that every code is granted.
        return needed.isEmpty() ? null : needed.toArray(new String[0]);
    }

    /**
     * Playing the downloaded audio needs storage read/write (permission code 1). When it is
     * missing it is asked for and false is returned; the screen carries on from
     * onRequestPermissionsResult.
     */
    public boolean checkHeadPhonePermissions(Activity activity) {
        return checkPermissionCode(activity, 1);
    }

    /**
     * Recording needs the record-audio permission (code 0); it is asked for when missing.
     */
    public boolean checkMicPermissions(Activity activity) {
        return checkPermissionCode(activity, 0);
    }

    /**
     * Storage read/write and record audio together (code 2); the missing ones are asked for.
     */
    public boolean checkExternalStorageRecordAudioPermission(Activity activity) {
        return checkPermissionCode(activity, 2);
    }

    private boolean checkPermissionCode(Activity activity, int permissionCode) {
        // When granted, the status is set to 1 at once, so getPermissionStatus agrees without
        // waiting for the next onResume.
        if (checkForSelfPermissions(getPermissionsForCode(permissionCode)) == 1) {
            getPermissionMap().put(permissionCode, 1);
            return true;
        }
        AMLog.d("Permissions of code " + permissionCode + " missing, asking for them");
        // The permission code doubles as request code, so onRequestPermissionsResult can update
        // the matching status.
        requestPermission(activity, permissionCode);
        return false;
    }

    /**
     * Asks for the permissions of the code, using the code as request code. The status stays 0
     * until the result comes back.
     */
    public void requestPermission(Activity activity, int permissionCode) {
        // Setting 0 first means the status reads 0 for as long as the dialog is up, even if a
        // stale 1 was stored.
        permissionMap.put(permissionCode, 0);
        // The request goes through the given activity, so the result reaches that activity's
        // onRequestPermissionsResult. When that is another activity, this map only changes on the
        // next initPermissionMap.
        ActivityCompat.requestPermissions(activity, getPermissionsForCode(permissionCode), permissionCode);
    }

    /**
     * @return true when the camera permission is granted; otherwise it is asked for (code 3)
     */
    public boolean checkCameraPermissions(Activity activity) {
        // Same steps as checkPermissionCode, applied to code 3.
        if (checkForSelfPermissions(getPermissionsForCode(3)) == 1) {
            permissionMap.put(3, 1);
            return true;
        }
        requestPermission(activity, 3);
        return false;
    }

    protected String[] getPermissionsForCode(int permissionCode) {
        switch (permissionCode) {
            case 0:
                return new String[]{Manifest.permission.RECORD_AUDIO};
            case 1:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case 2:
                return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case 3:
                return new String[]{Manifest.permission.CAMERA};
            case 4:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            case 5:
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            default:
                // Unknown codes give an empty array, which checkForSelfPermissions reports as
                // granted.
                return new String[0];
        }
    }

    // ------------------------------------------------------------------ audio focus

    /**
     * Asks for audio focus for media playback. The listener is told about later focus changes.
     *
     * @return true when the focus was granted
     */
    public boolean initialiseAudioManager(AudioManager.OnAudioFocusChangeListener listener) {
        // The AudioManager is fetched once and then reused.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        // Only the latest listener is kept. After a second call, releaseAudioFocus abandons the
        // new one, not the first.
        audioFocusChangeListener = listener;
        // STREAM_MUSIC with AUDIOFOCUS_GAIN asks for lasting focus. The result is either GRANTED
        // or FAILED right away.
        int result = audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // hasAudioFocus reflects only this request's result. Later focus changes go to the
        // listener, and this class does not write them here.
        setHasAudioFocus(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        AMLog.d("audio focus granted : " + hasAudioFocus);
        return hasAudioFocus;
    }

    public boolean isHasAudioFocus() {
        return hasAudioFocus;
    }

    public void setHasAudioFocus(boolean hasAudioFocus) {
        this.hasAudioFocus = hasAudioFocus;
    }

    /**
     * Gives back the focus taken with initialiseAudioManager.
     */
    public void releaseAudioFocus() {
        // Without an earlier initialiseAudioManager there is nothing to abandon, but hasAudioFocus
        // is still cleared.
        if (audioManager != null && audioFocusChangeListener != null) {
            audioManager.abandonAudioFocus(audioFocusChangeListener);
        }
        setHasAudioFocus(false);
    }

    // ------------------------------------------------------------------ pause and off focus

    /**
     * Leaves the test for the pause screen. A pause the user asked for keeps the pause screen in
     * front; any other pause (the app going to the background) sets a reminder and moves the task
     * back. Nothing happens while this screen is finishing (it is navigating inside the test) or
     * once the test is being quit.
     */
    public void startResumeActivity(boolean userInitiated, int offFocusFlag) {
        // The flag is stored even when the method returns early below.
        this.offFocusFlag = offFocusFlag;
        if (isFinishing() || isTestQuit()) {
            return;
        }
        AMLog.d("Starting PauseAndResumeActivity from " + getClass().getSimpleName());
        Intent intent = new Intent(this, PauseAndResumeActivity.class);
        // For a user pause, the pause screen is told to hide its test-running message; for any
        // other pause it opens without animation.
        if (userInitiated) {
            intent.setAction("ACTION_USER_INITIATED_TEST_PAUSE");
            intent.putExtra("EXTRA_HIDE_TEST_RUNNING_MESSAGE", true);
        } else {
            intent.setAction("ACTION_FRAG_PAUSE");
            // setFlags replaces any flags already on the intent, leaving only NO_ANIMATION.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        startActivity(intent);
        // This screen is finished right after the start, so the pause screen replaces it in the
        // task.
        finish();
    }

    /**
     * Stores the off-focus event that started when the app went to the background (start time
     * saved by MonitorOffFocusStatusActivity) and queues it for upload.
     */
    public void checkAutoProcOffFocusStatus() {
        // The start time is kept in the DeviceOrientation preferences; 0 or a missing key means no
        // off-focus period is open.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("DeviceOrientation", MODE_PRIVATE);
        long offFocusStartTime = prefs.getLong("offFocusStartTime", 0);
        if (offFocusStartTime <= 0) {
            return;
        }
        // The key is removed with a synchronous commit before any other check, so each period is
        // handled once. The start time is dropped even when proctoring does not track off focus.
        prefs.edit().remove("offFocusStartTime").commit();

        ProctoringDetail proctoringDetail = UserDatabaseHelper.fetchProctoringDetailDB(getApplicationContext());
        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
        // Nothing is stored when there is no proctoring detail, when off-focus tracking is off,
        // when no app status is saved, or when the login was by svar id.
        if (proctoringDetail == null || !proctoringDetail.isOffFocus() || testAppStatus == null || testAppStatus.isSvarIdLogin()) {
            return;
        }
        ResumeStatus resumeStatus = UserDatabaseHelper.fetchResumeStatus(getApplicationContext());
        // Without a resume status the event is stored with module id 0.
        int moduleId = resumeStatus != null ? resumeStatus.getModuleId() : 0;

        // Example: a start time of 1,000,000 ms and a current time of 1,030,000 ms store an event
        // of 30 s for the current module.
        AutoProcApiModel.OffFocus offFocus = new AutoProcApiModel.OffFocus(offFocusStartTime, moduleId, System.currentTimeMillis());
        long rowId = AutoProcDatabaseHelper.insertAutoProcData(getApplicationContext(), new AutoProcApiModel(offFocus), "offFocus");
        AMLog.d("monitor : off focus stored with id " + rowId);

        // From Android N the upload runs as a scheduled job; on older versions the upload service
        // is started directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                // Scheduling with the same job id replaces a pending job, so several events close
                // together still queue only one upload.
                JobInfo.Builder builder = new JobInfo.Builder(301, new ComponentName(this, AutoProcUploadJobService.class));
                // The override deadline makes the job run within 5 seconds even if no other
                // condition is met.
                builder.setOverrideDeadline(5000);
                jobScheduler.schedule(builder.build());
            }
        } else {
            startService(new Intent(this, AutoProcUploadService.class));
        }
    }

    // ------------------------------------------------------------------ leaving the test

    /**
     * Starts the upload and exit screen, which uploads pending answers and then ends the test (or,
     * for ACTION_TEST_NORMAL_FLOW_ANSWER_SUBMIT, the module).
     */
    public void showUploadExitScreen(String action) {
        // Set before the next screen starts, so any later startResumeActivity call on this screen
        // returns at once.
        isTestQuit = true;
        offFocusFlag = 0;
        // getForwardIntent carries the test objects for AmcatBaseActivity screens and is empty
        // otherwise; setClass and setAction then fill in the target.
        Intent intent = getForwardIntent();
        intent.setClass(this, UploadAndExitAmcatTestActivity.class);
        intent.setAction(action);
        startActivity(intent);
        finish();
    }

    /**
     * Starts the svar upload screen, saved as resume and launcher screen, and closes this one.
     */
    public void startUploadActivity() {
        isTestQuit = true;
        offFocusFlag = 0;
        // Without a saved app status nothing is recorded, and the upload screen starts anyway.
        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
        if (testAppStatus != null) {
            testAppStatus.setResumeActivity(UploadScreenActivity.class.getName());
            testAppStatus.setLauncherActivity(UploadScreenActivity.class.getName());
            testAppStatus.save(getApplicationContext());
        }
        Intent intent = getForwardIntent();
        intent.setClass(this, UploadScreenActivity.class);
        startActivity(intent);
        finish();
    }

    public void showLoginScreen(Bundle bundle) {
        // Same quit marks as the other leaving methods; this is also the last step of the logout
        // and reset callbacks.
        isTestQuit = true;
        offFocusFlag = 0;
        ThankYouScreen.startLoginScreen(this, bundle);
        finish();
    }

    /**
     * Svar test quit before it was started: the attempt is reset on the server and the user goes
     * back to the login screen, whatever the outcome.
     */
    public void prepareSvarTestExit(String amcatId, AuthDetails authDetails, String loginDomain) {
        isTestQuit = true;
        offFocusFlag = 0;
        // Capture services are stopped before the network call, so no further images or video are
        // taken while the reset runs.
        stopCaptureServices();
        ApiUrl apiUrl = new ApiUrl(this, loginDomain);
        ApiParams apiParams = new ApiParams(1, apiUrl.getURL("URL_SVAR_ATTEMPT_RESET"));
        apiParams.addParamPair("amcatId", amcatId);
        apiParams.addHeaderPair("X-Api-AuthToken", authDetails.getApiToken());
        // The signature covers the parameter map, URL and HTTP method as they stand at this point.
        // Every parameter must be added before this line, and headers are not part of it.
        String signature = ApiSignature.createSignature(authDetails.getApiToken(), authDetails.getApiSecretKey(),
                apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        apiParams.addHeaderPair("X-Api-Signature", signature);
        RequestParams requestParams = apiParams.createRequestParams("RUN_SVAR_ATTEMPT_RESET_TAG");
        // Both outcomes end at showLoginScreen(null), so a failed reset still leaves the test.
        ApiUtil.executePostRequest(this, requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                AMLog.d("svar attempt reset : " + apiResponse.getData());
                showLoginScreen(null);
            }

            @Override
            public void onApiError(Exception exception) {
                AMLog.e(exception);
                showLoginScreen(null);
            }
        });
    }

    /**
     * Test quit before it was started: there is nothing to end on the server, so the user is
     * logged out with the given code and sent to the login screen.
     */
    public void prepareAmcatTestExit(String apiToken, String apiSecretKey, String amcatId, String defaultAction, int logoutCode) {
        isTestQuit = true;
        offFocusFlag = 0;
        stopCaptureServices();
        AMLog.d("prepare amcat test exit : " + defaultAction);
        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
        String loginDomain = testAppStatus != null ? testAppStatus.getLoginDomain() : null;
        // The login domain comes from the saved app status, or is null when none is saved; either
        // outcome opens the login screen without extras.
        ApiUtil.runLogoutApi(this, amcatId, logoutCode, loginDomain, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                showLoginScreen(null);
            }

            @Override
            public void onApiError(Exception exception) {
                AMLog.e(exception);
                showLoginScreen(null);
            }
        });
    }

    /**
     * Ends the test on the server. The callback reads testEnded, shouldRedirect, showGrades and
     * modulesResult from the data.
     */
    public void runTestEndApi(String apiToken, String apiSecretKey, String amcatId, String moduleId,
                              ModuleStatus moduleStatus, ExitType exitType, String defaultAction, ApiCallBacks apiCallBacks) {
        // Unlike the other leaving methods, this one leaves offFocusFlag as it is and starts no
        // screen; the caller's callbacks decide what follows.
        isTestQuit = true;
        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
        String loginDomain = testAppStatus != null ? testAppStatus.getLoginDomain() : null;
        AMLog.d("test end : " + defaultAction);
        ApiUrl apiUrl = new ApiUrl(this, loginDomain);
        ApiParams apiParams = new ApiParams(1, apiUrl.getURL("URL_TEST_END"));
        apiParams.addParamPair("amcatId", amcatId);
        apiParams.addParamPair("moduleId", moduleId);
        // A null moduleStatus sends String.valueOf(ModuleStatus.INVALID) in place of getStatus().
        apiParams.addParamPair("moduleStatus", moduleStatus != null ? String.valueOf(moduleStatus.getStatus()) : String.valueOf(ModuleStatus.INVALID));
        // exitType must not be null, since it is dereferenced here.
        apiParams.addParamPair("exitType", String.valueOf(exitType.getValue()));
        apiParams.addHeaderPair("X-Api-AuthToken", apiToken);
        String signature = ApiSignature.createSignature(apiToken, apiSecretKey,
                apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        apiParams.addHeaderPair("X-Api-Signature", signature);
        RequestParams requestParams = apiParams.createRequestParams("RUN_TEST_END_TAG");
        ApiUtil.executePostRequest(this, requestParams, apiCallBacks);
    }

    /**
     * Sets the interface language of the user on the server; the callback reads isSuccess and
     * configEntities.
     */
    public void runSetInterfaceLanguageApi(String apiToken, String apiSecretKey, String languageCode, String loginDomain, ApiCallBacks apiCallBacks) {
        // amcatId stays the empty string when no user details or id are stored, and the request is
        // still sent.
        String amcatId = "";
        UserDetails userDetails = UserDatabaseHelper.fetchUserDetailDB(getApplicationContext());
        if (userDetails != null && userDetails.getAmcatId() != null) {
            amcatId = userDetails.getAmcatId();
        }
        ApiUrl apiUrl = new ApiUrl(this, loginDomain);
        ApiParams apiParams = new ApiParams(1, apiUrl.getURL("URL_SET_INTERFACE_LANGUAGE"));
        apiParams.addParamPair("amcatId", amcatId);
        apiParams.addParamPair("locale", languageCode);
        apiParams.addHeaderPair("X-Api-AuthToken", apiToken);
        String signature = ApiSignature.createSignature(apiToken, apiSecretKey,
                apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        apiParams.addHeaderPair("X-Api-Signature", signature);
        RequestParams requestParams = apiParams.createRequestParams("RUN_SET_INTERFACE_LANGUAGE_TAG");
        ApiUtil.executePostRequest(this, requestParams, apiCallBacks);
    }

    /**
     * Camera failure during a svar test: capture stops and the user is logged out with the code.
     * Without callbacks of the caller, the user is sent to the login screen once the call ends.
     */
    public void handleSvarCameraError(int logoutCode, String amcatId, AuthDetails authDetails, String loginDomain, ApiCallBacks apiCallBacks) {
        // The log entry is written before anything stops, so it is kept even if the logout fails.
        CommonUtils.saveLogIntoDB(getApplicationContext(), "Camera error", "Svar camera error - Logout reason : " + logoutCode, "info", "", true, amcatId);
        isTestQuit = true;
        offFocusFlag = 0;
        stopCaptureServices();
        ApiCallBacks callBacks = apiCallBacks;
        // Callbacks from the caller replace the default entirely. The default opens the login
        // screen with EXTRA_IS_AUTO_PROC_LOGOUT on success, and with no extras on error.
        if (callBacks == null) {
            callBacks = new ApiCallBacks() {
                @Override
                public void onApiSuccess(ApiResponse apiResponse) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("EXTRA_IS_AUTO_PROC_LOGOUT", true);
                    showLoginScreen(bundle);
                }

                @Override
                public void onApiError(Exception exception) {
                    AMLog.e(exception);
                    showLoginScreen(null);
                }
            };
        }
        ApiUtil.runLogoutApi(this, amcatId, logoutCode, loginDomain, callBacks);
    }

    private void stopCaptureServices() {
        stopService(new Intent(getApplicationContext(), ImageCaptureService.class));
        // ImageCaptureService is always sent a stop, but the video recorder only when it is
        // running.
        if (CommonUtils.isMyServiceRunning(this, BackgroundVideoRecorder.class)) {
            stopService(new Intent(getApplicationContext(), BackgroundVideoRecorder.class));
        }
    }

    /**
     * The intent carrying the test objects to the next screen.
     */
    private Intent getForwardIntent() {
        // Only AmcatBaseActivity screens carry data forward; any other screen passes an empty
        // intent, so the next screen gets no extras.
        if (this instanceof AmcatBaseActivity) {
            return ((AmcatBaseActivity) this).getBaseForwardIntent();
        }
        return new Intent();
    }
}

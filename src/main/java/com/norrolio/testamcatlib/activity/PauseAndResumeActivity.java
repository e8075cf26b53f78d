/*
 * Shows the screen for a paused test, where the user can resume, quit, or set a reminder alarm
 * that fires a broadcast to NotificationCreatorReceiver after a chosen delay. onCreate stops the
 * capture services, restores TestAppStatus from its persisted JSON, builds the views, reacts to
 * the launching intent's action, loads proctoring details and then checks the stored off-focus
 * count against the allowed limit. The reminder is kept on TestAppStatus as a
 * "durationMillis:alarmEpochMillis" string, which is parsed back to drive the countdown view and
 * to snooze. Resume passes through permission, overlay, auto-start and off-focus gates, sometimes
 * after a signed resume API call, and then starts the activity class named in TestAppStatus.
 * Location is requested only while the "CAPTURE_GEO_LOCATION" value in the "MULTI_CHAT_SP_FILE"
 * preferences is nonzero, and it is sent with the resume request.
 */
package com.norrolio.testamcatlib.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.TimerAdapter;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.database.AutoProcDatabaseHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.model.CandidateDetails;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.ProctoringDetail;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.model.TestDetailAmcat;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.receiver.NotificationCreatorReceiver;
import com.norrolio.testamcatlib.service.BackgroundVideoRecorder;
import com.norrolio.testamcatlib.service.ImageCaptureService;
import com.norrolio.testamcatlib.service.LoggingEventService;
import com.norrolio.testamcatlib.service.jobs.LoggingEventJobService;
import com.norrolio.testamcatlib.utils.AutoStartHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.ForceUpdate.ForceUpdateUtils;
import com.norrolio.testamcatlib.utils.LocationHelper;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.utils.PermissionUtil;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.TimeProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Show activity when a test is paused
 */
public class PauseAndResumeActivity extends AmcatBaseActivity {

    /**
     * Request code shared by scheduleAlarm and cancelAlarm. Both build the PendingIntent from this
     * code and the same receiver intent, so they match and cancelling reaches the alarm that was
     * set.
     */
    public static final int ALARM_REQUEST_CODE = 1021;
    /**
     * Static flag shared by all instances and visible to other classes; in this class it is only
     * cleared, in onResume.
     */
    public static boolean IS_START_FOR_RESULT = false;
    /**
     * One reference is reused for every dialog this screen opens. Each new dialog overwrites it,
     * click listeners dismiss whatever it holds at click time, and onPause dismisses it.
     */
    private AlertDialog alertDialog;
    private Tracker mTracker;
    private TestAppStatus testAppStatus;
    private TimeProgressView timeProgressView;
    /**
     * ctvInfoRemindTimer switches between the reminder prompt and the "notification will execute
     * in" label. ctvTimerActionFeedback reports the result of setting a reminder. btnSet is also
     * clicked from code by the pause actions to schedule the default reminder.
     */
    private CustomTextView ctvInfoRemindTimer, ctvTimerActionFeedback, btnSet;
    /**
     * llTimeProgressContainer holds the countdown and llTimerViewResume holds the spinners. Every
     * place that shows one of them hides the other.
     */
    private LinearLayout llTimeProgressContainer, llTimerViewResume;
    /**
     * Reminder delay chosen in the spinners: hours from 0 to 3 and mins from 0 to 59. The spinner
     * listeners write these and the set button reads them.
     */
    private int hours, mins;
    private Spinner hoursSpinner, minsSpinner;
    /**
     * Spinner backing lists that start at 0, so a position is also its value.
     */
    private ArrayList<Object> hoursList, minsList;
    /**
     * Last location fix. When the request is built, a coordinate equal to 0 is sent as null.
     */
    private double latitude = 0.0, longitude = 0.0;
    /**
     * isForceUpdateShown makes the force-update check run once per instance, whether onStart or
     * onResume reaches it first. isLocationAvailable becomes true on the first location update and
     * lets runResumeTestApi send its request when location is compulsory.
     */
    private boolean isForceUpdateShown = false, isLocationAvailable = false;
    /**
     * Written by the auto-start prompt callback: false when the callback gets a dialog, true when
     * it gets none, in which case resume is retried.
     */
    private boolean autoStartNormalFlow = false;

    /**
     * Set once the stored off-focus events go beyond the allowed count. From then on, resume goes
     * back to the off-focus dialog instead of starting the test.
     */
    private boolean isOffocusCountExceed;
    /**
     * Loaded from the database at the end of extractScreenParcelledData, which onCreate calls
     * before handleOffFocusWarning reads it.
     */
    private ProctoringDetail proctoringDetail;
    /**
     * Created in getLocation and added as a lifecycle observer; onDestroy stops its updates and
     * removes it.
     */
    LocationHelper easyLocationProvider;

    /**
     * Create an Alarm at given hours and mins  time and schedule it using
     * {@link AlarmManager} to fire a broadcast. NotificationCreatorReceiver
     * receives this broadcast.
     *
     * @return timeAlarmForMillis + ":" + alarmTimeMillisAdded
     */
    public static String scheduleAlarm(Context ctx, int reqCode, long hours, long mins) {

        // hours and mins are long, so the arithmetic runs in long. For example, 1 hour 30 mins
        // gives 3,600,000 + 1,800,000 = 5,400,000 ms.
        long timeAlarmForMillis = hours * 60 * 60 * 1000 + mins * 60 * 1000;
        // Absolute wall-clock time in epoch millis, which RTC_WAKEUP expects.
        long alarmTimeMillisAdded = System.currentTimeMillis() + timeAlarmForMillis; // actual system time in millis
        AMLog.d("Timer set for " + hours + " hours " + mins + " mins." + " Total millis: " +
                timeAlarmForMillis);

        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // A PendingIntent is identified by its request code and intent, so calling again with the
        // same code gives a matching PendingIntent. AlarmManager then replaces the earlier alarm
        // instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(ctx.getApplicationContext(), reqCode,
                new Intent(ctx, NotificationCreatorReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP fires at the given wall-clock time and can wake the device.
        am.set(AlarmManager.RTC_WAKEUP, alarmTimeMillisAdded, pi);

        // return required format timeAlarmForMillis + ":" + alarmTimeMillisAdded
        // total time the user want in by user input and actual time on which the alarm is set
        return timeAlarmForMillis + ":" + alarmTimeMillisAdded;
    }


    /**
     * Cancel alarm
     */
    public static void cancelAlarm(Context ctx, int reqCode) {
        // This must be the same component as in scheduleAlarm, so that getBroadcast with the same
        // request code matches the scheduled PendingIntent.
        Intent intent = new Intent(ctx, NotificationCreatorReceiver.class);
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before making a new one,
        // and the new one is cancelled on the next line, so none stays live.
        PendingIntent sender = PendingIntent.getBroadcast(ctx.getApplicationContext(), reqCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        sender.cancel();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The tracker is only used by handleQuitTest to send the quit analytics events.
        mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());

        AMLog.d("Pause Resume Screen created");
        super.onCreate(savedInstanceState);
        // Image capture is stopped every time this screen is created; stopping a service that is
        // not running does nothing.
        stopService(new Intent(PauseAndResumeActivity.this, ImageCaptureService.class));
        // Video recording is stopped only when it is running, and a log row is written before the
        // inherited backgroundVideoRecordingService intent is stopped.
        if (CommonUtils.isMyServiceRunning(this, BackgroundVideoRecorder.class)) {
            CommonUtils.saveLogIntoDB(getApplicationContext(), "PauseAndResume - onCreate", "Stop background video recording", "info", "", isSvarIdLogin(), getAmcatId());
            stopService(backgroundVideoRecordingService);
        }
        setContentView(R.layout.activity_pause_and_resume);
        CustomTextView heading1 = (CustomTextView) findViewById(R.id.your_test_has_been_paused);
        heading1.setText(CommonUtils.findString("your_test_has_been_paused", R.string.your_test_has_been_paused));

        // TestAppStatus is rebuilt from the JSON saved under PREF_KEY_TEST_APP_STATUS, and the raw
        // string is recorded through crashlyticsRecordLog before parsing.
        String jsonString = PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS);
        CommonUtils.crashlyticsRecordLog("getting json string as: "+ jsonString);
        testAppStatus = TestAppStatus.fromJson(jsonString);
        // A null status is only reported as an exception and does not stop the screen. Later code
        // checks testAppStatus for null before using it.
        if (testAppStatus == null) {
            CommonUtils.crashlyticsRecordException(new NullPointerException());
        }
        // The order matters. The views must exist before extractScreenParcelledData toggles
        // layouts and clicks btnSet, and that method loads proctoringDetail, which
        // handleOffFocusWarning reads next.
        initViews();
        extractParcelledData();            // Bundle Handling
        extractScreenParcelledData();      // For Timer related Actions
        handleOffFocusWarning();
        askForPemissions();
    }

    /**
     * Starts location updates only when geo capture is enabled, both location permissions are
     * granted and no progress dialog is showing. It shows a loading dialog, which the first
     * location update hides. It is called from onResume, after a permission result and after
     * request 16061.
     */
    private void getLocation() {
        SharedPreferences sp;

        sp = getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE);

        // A value of 0 means geo capture is off.
        if (sp.getInt("CAPTURE_GEO_LOCATION", 0) == 0)
            return;

        if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }

        // A progress dialog that is already showing makes this return, so a second loading dialog
        // and provider are not started on top of it.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        showProgressDialog(CommonUtils.findString("msg_loading", R.string.msg_loading));

        // Location updates are requested every 5000 ms, and no more often than every 2000 ms.
        easyLocationProvider = new LocationHelper.Builder(this)
                .setInterval(5000)
                .setFastestInterval(2000)
                .setListener(new LocationHelper.EasyLocationCallback() {
                    @Override
                    public void onGoogleAPIClient(GoogleApiClient googleApiClient, String message) {
                        Log.e("EasyLocationProvider", "onGoogleAPIClient: " + message);
                    }


                    @Override
                    public void onLocationUpdated(final double latitude, final double longitude) {
                        Log.e("EasyLocationProvider", "onLocationUpdated:: Latitude: " + PauseAndResumeActivity.this.latitude + " Longitude: " + PauseAndResumeActivity.this.longitude);
                        // Marking location as available stops onResume from asking again and lets
                        // runResumeTestApi send its request.
                        isLocationAvailable = true;
                        // The parameters shadow the fields of the same name, so the fields are
                        // reached through PauseAndResumeActivity.this.
                        PauseAndResumeActivity.this.latitude = latitude;
                        PauseAndResumeActivity.this.longitude = longitude;
                        // Closes the loading dialog opened in getLocation.
                        hideProgressDialog();
                    }

                    @Override
                    public void onLocationUpdateRemoved() {
                        Log.e("EasyLocationProvider", "onLocationUpdateRemoved");
                    }
                }).build();

        // Ties the helper to this activity's lifecycle; onDestroy removes it again.
        getLifecycle().addObserver(easyLocationProvider);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AMLog.d(this.getClass().getSimpleName() + " has restarted" + getIntent().toString());
    }

    @Override
    public void extractParcelledData() {
        super.extractParcelledData();

    }

    /**
     * Compares the stored off-focus count with the allowed count and picks one of three dialogs.
     * With an allowed count of 3: a size of 4 or more is exceeded, a size of 2 warns that 1
     * attempt is left, a size of 3 warns with 0 left, and a size of 0 or 1 falls to the
     * test-already-running notice.
     */
    private void handleOffFocusWarning() {

        // Nothing is shown unless proctoring details exist and have off-focus monitoring turned
        // on.
        if (proctoringDetail != null && proctoringDetail.isOffFocus()) {


            // Number of rows stored under "offFocus" in the auto-proctoring table.
            int size = AutoProcDatabaseHelper.getAutoProcDataSize(getApplicationContext(), "offFocus");
            int allowOffCount = proctoringDetail.getOffFocusCount();
            AMLog.d("monitor : size of offFocus" + size);
            if (size > allowOffCount) {
                // The flag is set before the dialog opens and stays set for this activity, so each
                // later resume tap comes back here.
                isOffocusCountExceed = true;
                checkAutoProcOffFocusStatus();
                AMLog.d("monitor : offFocus count increases or equal " + size);
                alertDialog = TestUtil.showAlertDialog(PauseAndResumeActivity.this, "", CommonUtils.findString("msg_auto_proc_off_focus_exceeded", R.string.msg_auto_proc_off_focus_exceeded),
                        CommonUtils.findString("action_OK", R.string.action_OK), false, false, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Quitting needs a connection. When offline, the user gets an
                                // internet-unavailable notice and stays here, and tapping resume
                                // shows the exceeded dialog again.
                                if (Utility.isConnectingToInternet(PauseAndResumeActivity.this)) {
                                    CommonUtils.saveLogIntoDB(getApplicationContext(), "PauseAndResumeActivity", "PauseAndResumeActivity: handleOffFocusWarning(): Off focus count exceeded beyond allowed limit, quit the test.", "info", "", isSvarIdLogin(), isSvarIdLogin() ? svarDetail != null ? svarDetail.getAmcatId() : "" : userDetails != null ? userDetails.getAmcatId() : "");
                                    alertDialog.dismiss();
                                    // For an svar-id login, the resume target is changed to
                                    // UploadScreenActivity and saved, so the next resume start
                                    // goes there. Other logins leave through handleTestExit with
                                    // the autoproc action.
                                    if (testAppStatus != null && testAppStatus.isSvarIdLogin()) {
                                        testAppStatus.setResumeActivity(UploadScreenActivity.class.getName());
                                        testAppStatus.save(getApplicationContext());

                                    } else {
                                        handleTestExit("ACTION_TEST_EXIT_AUTOPROC_CASE");
                                    }
                                } else {
                                    alertDialog.dismiss();

                                    // Replaces the dismissed exceeded dialog in the shared
                                    // alertDialog reference.
                                    alertDialog = TestUtil.showAlertDialog(PauseAndResumeActivity.this, "", CommonUtils.findString("internetUnavailable", R.string.internetUnavailable),

                                            "", false, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alertDialog.dismiss();
                                                }
                                            });
                                }
                            }
                        });
            } else if (size == allowOffCount - 1 || size == allowOffCount) {

                String title = CommonUtils.findString("dialog_title_warning", R.string.dialog_title_warning);

                String message = "";
                // offCount is the number of attempts left. For example, an allowed count of 3 and
                // a size of 2 give 1, which uses the first format string, and a size of 3 gives 0,
                // which uses the second.
                int offCount = allowOffCount - size;
                if (offCount == 1) {
                    message = String.format(CommonUtils.findString("msg_auto_proc_off_focus_warning", R.string.msg_auto_proc_off_focus_warning), offCount);
                } else {
                    message = String.format(CommonUtils.findString("msg_auto_proc_off_focus_warning2", R.string.msg_auto_proc_off_focus_warning2), offCount);

                }

                alertDialog = TestUtil.showAlertDialog(PauseAndResumeActivity.this, title, message,
                        CommonUtils.findString("action_OK", R.string.action_OK), true, false, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The remaining attempts are recorded in the log row when the
                                // warning is acknowledged.
                                CommonUtils.saveLogIntoDB(getApplicationContext(), "PauseAndResumeActivity", "User clicked on warning dialog", "info", " off-focus attempt left are " + (allowOffCount - size), isSvarIdLogin(), isSvarIdLogin() ? svarDetail != null ? svarDetail.getAmcatId() : "" : userDetails != null ? userDetails.getAmcatId() : "");
                                alertDialog.dismiss();
                            }
                        });
            } else {
                // Below the warning range, a notice is shown only when auto-login data exists and
                // the intent does not set EXTRA_HIDE_TEST_RUNNING_MESSAGE to true.
                if (UserDatabaseHelper.fetchAutoLoginData(this) != null) {
                    if (!getIntent().getBooleanExtra("EXTRA_HIDE_TEST_RUNNING_MESSAGE", false)) {
                        alertDialog = TestUtil.showAlertDialog(this, "", CommonUtils.findString("test_already_running_message", R.string.test_already_running_message), "", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                }
            }


        }

    }

    /**
     * Binds the quit, resume, reset and set controls and the two spinners. The quit, resume, reset
     * and container views are null-checked. ctvInfoRemindTimer, ctvTimerActionFeedback, btnSet and
     * the spinners are used without a check, so the layout must contain them.
     */
    private void initViews() {

        // Quit the test
        CustomTextView tv = (CustomTextView) findViewById(R.id.quitTestView);
        if (tv != null) {
            // Literal backslash-n sequences in the looked-up string are replaced with a space, so
            // the label shows on one line.
            tv.setText(CommonUtils.findString("quit_test", R.string.quit_test).replace("\\n", " "));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quit click is logged with the current timestamp as the second argument.
                    CommonUtils.saveLogIntoDB(getApplicationContext(),
                            "quit button clicked", TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"), "info",
                            "Resumed from Pause Activity", isSvarIdLogin(), isSvarIdLogin() ? svarDetail != null ? svarDetail.getAmcatId() : "" : userDetails != null ? userDetails.getAmcatId() : "");
                    // The off-focus status is checked before the user confirms quitting.
                    checkAutoProcOffFocusStatus();
                    openConfirmationScreen();
                }
            });
        }

        // Resume the test
        tv = (CustomTextView) findViewById(R.id.resumeView);
        if (tv != null) {
            tv.setText(CommonUtils.findString("resume", R.string.resume).replace("\\n", " "));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs the off-focus status check, then takes one of three paths: an error
                    // dialog when status, user or auth data is missing, a direct resume, or the
                    // resume API call first.
                    checkAutoProcOffFocusStatus();
                    if (testAppStatus == null) {
                        showErrorDialog();
                        return;
                    }
                    // An svar-id login resumes directly, with no API call and no userDetails or
                    // authDetail check.
                    if (testAppStatus.isSvarIdLogin()) {
                        handleResumeButtonClick();
                    } else {
                        if (userDetails == null) {
                            showErrorDialog();
                        } else if (authDetail == null) {
                            showErrorDialog();
                        } else {
                            // The inherited resumeStatus is loaded from the database only if it
                            // was not set earlier.
                            if (resumeStatus == null) {
                                resumeStatus = UserDatabaseHelper.fetchResumeStatus(getApplicationContext());
                            }

                            // The server resume call is used when the resume module is
                            // bidirectional for the "2" check, or when the user has a nonempty
                            // amcat id other than "0" and the user type is "Candidate TPOD".
                            // Otherwise the local resume gates run at once.
                            if ((resumeStatus != null && CommonUtils.isBidirectional(getApplicationContext(), resumeStatus.getModuleId() + "", "2")) || (!TextUtils.isEmpty(userDetails.getAmcatId()) && !"0".equals(userDetails.getAmcatId()) && authDetail.getUserType().equals("Candidate TPOD"))) {
                                // The authInfo argument is "{}" and the authType is "3".
                                runResumeTestApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(), userDetails.getAmcatId(), "{}", "3");// should be 3 for resume
                            } else {
                                handleResumeButtonClick();
                            }
                        }
                    }
                }

                // Shared by the three missing-data cases in the resume handler; it reuses the
                // title and message shown for a resume target that cannot be found.
                private void showErrorDialog() {
                    alertDialog = TestUtil.showAlertDialog(PauseAndResumeActivity.this, CommonUtils.findString("tittle_error_delivering_question", R.string.tittle_error_delivering_question), CommonUtils.findString("msg_enough_data_missing", R.string.msg_enough_data_missing),
                            "", false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                }
            });
        }

        // The countdown container is shown at first, and the spinner view is hidden further down.
        // The intent action or the stored schedule then decides which one stays visible.
        llTimeProgressContainer = (LinearLayout) findViewById(R.id.ll_timeProgressContainer);
        if (llTimeProgressContainer != null) {
            llTimeProgressContainer.setVisibility(View.VISIBLE);
        }

        CustomTextView btnReset = (CustomTextView) findViewById(R.id.btn_timer_reset);
        if (btnReset != null) {
            btnReset.setTextHtml(Html.fromHtml(CommonUtils.findString("label_reset", R.string.label_reset)));
            btnReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset clears the stored schedule, puts both spinners back to 0, shows the
                    // spinner view, hides the feedback and cancels the alarm. With an empty
                    // schedule, getScheduleTime returns 0, so a later plain launch shows the
                    // spinners and no countdown.
                    if (testAppStatus != null) {
                        testAppStatus.setTimeNotificationSchedule("");
                        testAppStatus.save(getApplicationContext());
                    }
                    resetSpinners();
                    llTimeProgressContainer.setVisibility(View.GONE);
                    llTimerViewResume.setVisibility(View.VISIBLE);
                    ctvTimerActionFeedback.setVisibility(View.INVISIBLE);
                    cancelAlarm(getApplicationContext(), ALARM_REQUEST_CODE);
                }
            });
        }

        timeProgressView = (TimeProgressView) findViewById(R.id.timeProView_resume);

        ctvInfoRemindTimer = (CustomTextView) findViewById(R.id.ctv_label_remindTimer);
        ctvInfoRemindTimer.setText(CommonUtils.findString("label_remind_me_take_test", R.string.label_remind_me_take_test));

        llTimerViewResume = (LinearLayout) findViewById(R.id.TimerView_resume);
        if (llTimerViewResume != null) {
            llTimerViewResume.setVisibility(View.GONE);
        }

        ctvTimerActionFeedback = (CustomTextView) findViewById(R.id.ctv_timer_action_feedback);
        ctvTimerActionFeedback.setText(CommonUtils.findString("label_reminder_set", R.string.label_reminder_set));
        // INVISIBLE, unlike GONE, keeps the feedback line's space in the layout, so showing it
        // later does not shift the views.
        ctvTimerActionFeedback.setVisibility(View.INVISIBLE);

        btnSet = (CustomTextView) findViewById(R.id.tglbtn_timer_set_reset);
        btnSet.setText(CommonUtils.findString("label_set", R.string.label_set));
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AMLog.d("Timer set clicked btn : ");

                // Cancel alarm if any and schedule a new one for required time.
                cancelAlarm(getApplicationContext(), ALARM_REQUEST_CODE);
                // The returned schedule is saved on the status, so the countdown and snooze can be
                // rebuilt later. For example, 2 hours 0 mins gives "7200000:" followed by now plus
                // 7,200,000 ms.
                String timeNotificationSchedule = scheduleAlarm(getApplicationContext(), ALARM_REQUEST_CODE, hours, mins);
                if (testAppStatus != null) {
                    testAppStatus.setTimeNotificationSchedule(timeNotificationSchedule);
                    testAppStatus.save(getApplicationContext());
                }

                ctvTimerActionFeedback.setVisibility(View.VISIBLE);
                // A 0 h 0 min reminder is still scheduled, for the current time. It gets its own
                // label and no countdown.
                if (hours == 0 && mins == 0) {
                    ctvTimerActionFeedback.setText(CommonUtils.findString("label_reminder_set_zero", R.string.label_reminder_set_zero));
                } else {
                    ctvTimerActionFeedback.setText(CommonUtils.findString("label_reminder_set", R.string.label_reminder_set));
                    // The countdown is built from the schedule string that was just saved.
                    showTimeProgress(timeNotificationSchedule);
                }
            }
        });


        // ---------------------- Set up timer spinners -----------------
        hoursSpinner = setHoursSpinnerData();
        // Each spinner listener updates hours or mins when the selection changes.
        minsSpinner = setMinutesSpinnerData();
    }

    /**
     * On API 26 and above, and only while PREF_KEY_APP_AUTO_START reads false, opens the
     * auto-start prompt. The callback retries resume only when it gets no dialog.
     */
    private void askAutoStartPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean askUser = PrefUtil.readBoolean(this, PrefUtil.PREF_KEY_APP_AUTO_START);
            if (!askUser) {
                AutoStartHelper.getInstance().getAutoStartPermission(this, (dialog, which) -> {
                    if (dialog != null) {
                        autoStartNormalFlow = false;
                    } else {
                        autoStartNormalFlow = true;
                        handleResumeButtonClick();
                    }
                });

            }
        }

    }

    /**
     * Runs resume through gates in a fixed order: permission list, granted permissions, overlay
     * permission, auto-start preference, then the off-focus limit. Each failing gate returns or
     * redirects, and the user has to tap resume again. When the off-focus limit is the gate, the
     * logging service can still start.
     */
    private void handleResumeButtonClick() {

        String permissions[] = CommonUtils.getPermissionsRequired(this);

        // When no permission list exists yet, the proctoring detail is written to shared
        // preferences and permissions are requested, and resume stops here.
        if (permissions == null) {
            CommonUtils.setPermissionsInSharedPref(this, proctoringDetail);
            askForPemissions();
            return;
        }

        // Missing permissions produce a long toast whose text comes from CommonUtils.getText, and
        // resume stops.
        if (!EasyPermissions.hasPermissions(this, CommonUtils.getPermissionsRequired(this))) {
            Toast.makeText(this, CommonUtils.getText(this, ""), Toast.LENGTH_LONG).show();

            return;
        }

        // When video capture is on, draw-over-apps permission is needed first. Its settings screen
        // returns with request 1113.
        if (CommonUtils.getVideoCapture(this) && !PermissionUtil.isDrawOverlayPermissionGranted(this)) {
            checkDrawOverlayPermission();
            return;
        }

        // On API 26 and above, the auto-start prompt is shown while its preference reads false;
        // its callback can call this method again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean askUser = PrefUtil.readBoolean(this, PrefUtil.PREF_KEY_APP_AUTO_START);
            if (!askUser) {
                askAutoStartPermission();
                return;
            }
        }

        // Normal resume: cancel reminder notification 1, set crash-report data, log, cancel the
        // alarm, clear the stored schedule, then open the resume target.
        if (!isOffocusCountExceed) {
            NotificationCreatorReceiver.cancelNotification(getApplicationContext(), 1);
            CommonUtils.crashlyticsSetCustomData(null, "Test Type = " + (isSvarIdLogin() ? "Svar" : "Amcat") + ", User Id = " + getAmcatId(), true);
            CommonUtils.saveLogIntoDB(getApplicationContext(),
                    "resume clicked", TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"), "info",
                    "Resumed from Pause Activity", isSvarIdLogin(), isSvarIdLogin() ? svarDetail != null ? svarDetail.getAmcatId() : "" : userDetails != null ? userDetails.getAmcatId() : "");

            // Always cancel the last schedules alarm when the test is resumed
            cancelAlarm(getApplicationContext(), ALARM_REQUEST_CODE);
            if (testAppStatus != null) {
                testAppStatus.setTimeNotificationSchedule("");
                testAppStatus.save(getApplicationContext());
            }
            startSvarTestActivity();
        } else {
            AMLog.d("off focus exceed");
            // When the limit is exceeded, the exceeded dialog is shown again instead of resuming.
            handleOffFocusWarning();
        }
        // The logging service starts whenever auth data is present and, for non-svar logins, the
        // amcat id is non-null, nonempty and not "0". This check does not depend on the off-focus
        // branch above.
        if (((isSvarIdLogin() && authDetail != null) || ((userDetails != null && authDetail != null) && (userDetails.getAmcatId() != null && !userDetails.getAmcatId().isEmpty() && !userDetails.getAmcatId().equalsIgnoreCase("0"))))) {
            startLoggingService();
        }

    }

    /**
     * On API 24 and above, event logging runs as JobScheduler job 100 with the login type, token,
     * secret and amcat id as extras. Scheduling the same id again replaces the pending job. Older
     * versions start LoggingEventService directly.
     */
    private void startLoggingService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putBoolean("IS_SVAR_LOGIN_KEY", isSvarIdLogin());
            bundle.putString("API_TOKEN_KEY", authDetail.getApiToken());
            bundle.putString("API_SECRET_KEY", authDetail.getApiSecretKey());
            // The amcat id comes from svarDetail for svar-id logins and from userDetails
            // otherwise.
            bundle.putString("AMCAT_ID_KEY", isSvarIdLogin() ? svarDetail != null ? svarDetail.getAmcatId() : "" : userDetails.getAmcatId());

            ComponentName serviceName = new ComponentName(this, LoggingEventJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(100, serviceName);
            builder.setExtras(bundle);
            builder.setMinimumLatency(20); // minimum delay of 20 ms before the job runs
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.schedule(builder.build());
            }
        } else {
            LoggingEventService.startLoggingEventsService(getApplicationContext(), isSvarIdLogin(), isSvarIdLogin() ? svarDetail != null ? svarDetail.getAmcatId() : "" : userDetails.getAmcatId(), authDetail);
        }

    }

    /**
     * On API 23 and above, when overlays are not allowed, opens the overlay settings for this
     * package with request 1113, but only if an activity can handle that intent.
     */
    public void checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                if (CommonUtils.isActivityAvailableForIntent(this, intent)) {
                    startActivityForResult(intent, 1113);
                }
            }
        }
    }

    /**
     * The spinner listeners update hours and mins from the new positions.
     */
    private void resetSpinners() {
        hoursSpinner.setSelection(0);
        minsSpinner.setSelection(0);
    }

    /**
     * Offers 0 to 3 hours (four items) with the "hrs" label.
     */
    private Spinner setHoursSpinnerData() {
        Spinner spinner = (Spinner) findViewById(R.id.spinner_remindTimer_hours);
        hoursList = countSequenceGenerator(0, 3);
        TimerAdapter timeAdapter = new TimerAdapter(getApplicationContext(), hoursList, CommonUtils.findString("label_hrs", R.string.label_hrs), 0);
        spinner.setAdapter(timeAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AMLog.d("hours spinner selection position:  " + position);
                // The list item is an Integer, so the cast unboxes it; the position is also the
                // value.
                hours = (int) hoursList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                AMLog.d("hours spinner nothing selected");
                hours = 0;
            }
        });

        return spinner;
    }

    /**
     * Offers 0 to 59 minutes (sixty items) with the "min" label.
     */
    private Spinner setMinutesSpinnerData() {
        Spinner spinner = (Spinner) findViewById(R.id.spinner_remindTimer_mins);
        minsList = countSequenceGenerator(0, 59);
        TimerAdapter timeAdapter = new TimerAdapter(getApplicationContext(), minsList, CommonUtils.findString("label_min", R.string.label_min), 0);
        spinner.setAdapter(timeAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AMLog.d("mins spinner selection position:  " + position);
                mins = (int) minsList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                AMLog.d("mins spinner nothing selected");
                mins = 0;
            }
        });


        return spinner;
    }



    // Create a sequential int arrayList used for spinner data
    private ArrayList<Object> countSequenceGenerator(int first, int last) {
        // Both ends are included, so (0, 3) gives [0, 1, 2, 3]; if first is greater than last, the
        // list is empty.
        ArrayList<Object> iList = new ArrayList<Object>();
        for (int i = first; i <= last; i++) {
            iList.add(i);
        }
        return iList;
    }

    /**
     * This method starts the Resume able activity by fetching the java class associated with the activity
     */
    private void startSvarTestActivity() {
        // The saved resume target is a fully qualified class name that is loaded by reflection.
        TestAppStatus testAppStatus = this.testAppStatus;
        if (testAppStatus != null) {
            String resumeActivity = testAppStatus.getResumeActivity();
            CommonUtils.saveLogIntoDB(getApplicationContext(), "PauseAndResumeActivity - StartActivity", "Activity name = " + resumeActivity, "info", "", isSvarIdLogin(), getAmcatId());
            if (resumeActivity != null) {
                Intent intent = new Intent();
                Class c;
                boolean redirectToLogin = false;
                try {

                    // An unknown class name throws ClassNotFoundException. Navigation then falls
                    // back to LoginActivity through an error dialog instead of a direct start.
                    c = Class.forName(resumeActivity);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    c = LoginActivity.class;
                    redirectToLogin = true;
                    CommonUtils.saveLogIntoDB(getApplicationContext(), " resume clicked ", " Resume Activity is not found in Testapp status ", "error", "start Svar Test activity", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails != null && (userDetails != null) ? userDetails.getAmcatId() : "");

                }
                if (redirectToLogin) {
                    // c is assigned more than once, so it is not effectively final; a final copy
                    // is needed for the anonymous listener to capture it.
                    final Class loginClass = c;

                    alertDialog = TestUtil.showAlertDialog(PauseAndResumeActivity.this, CommonUtils.findString("tittle_error_delivering_question", R.string.tittle_error_delivering_question), CommonUtils.findString("msg_enough_data_missing", R.string.msg_enough_data_missing),
                            "", false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    // Closing the error dialog calls the logout API with 99. The
                                    // login screen opens only if no upload is pending; otherwise
                                    // the user stays here.
                                    hitLogoutApi(99);

                                    if (hasUploadPending()) {
                                        return;
                                    }
                                    startNext(loginClass, intent);

                                }
                            });
                    return;
                }

                // A valid target is opened at once and this screen finishes.
                startNext(c, intent);

            } else {
                // A null resume target is only logged; the user stays on this screen.
                CommonUtils.saveLogIntoDB(getApplicationContext(), " resume clicked ", " Resume Activity is null ", "error", "start Svar Test activity", isSvarIdLogin(), isSvarIdLogin() ? svarDetail != null ? svarDetail.getAmcatId() : "" : userDetails != null ? userDetails.getAmcatId() : "");
            }
        } else {
            CommonUtils.saveLogIntoDB(getApplicationContext(), " resume clicked ", " Testapp status is null ", "error", "start Svar Test activity", isSvarIdLogin(), isSvarIdLogin() ? svarDetail != null ? svarDetail.getAmcatId() : "" : userDetails != null ? userDetails.getAmcatId() : "");
            // With no status at all, the user gets an error dialog instead of navigation.
            TestUtil.showErrorDialog(this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), "Resumable activity not found");
        }
    }

    private void startNext(Class<?> c, Intent intent) {
        // Passes the current TestAppStatus to the next screen as EXTRA_TEST_APP_STATUS, then
        // finishes this activity so it leaves the back stack.
        intent.setClass(this, c);
        AMLog.d("Resumable Activity : " + c.getName());
        intent.putExtra("EXTRA_TEST_APP_STATUS", testAppStatus);
        startActivity(intent);
        finish();
    }

    /*
             Runs the resume test api for the given amcatId and authType. Once authenticated,
             the received test data is stored and the test is resumed.
          */
    private void runResumeTestApi(String loginDomain, final String apiToken, String secretKey, final String amcatId, final String authInfo, String authType) {
        // The progress dialog opens before the location check, which may return early.
        showProgressDialog(CommonUtils.findString("msg_resume_test_progress", R.string.msg_resume_test_progress));
        ApiUrl apiUrl = new ApiUrl(this, loginDomain);
        // The resume endpoint URL is resolved for the test's login domain.
        ApiParams apiParams = new ApiParams(1, apiUrl.getURL("URL_RESUME_TEST"));
        apiParams.addParamPair("amcatId", amcatId);
        // The stored "SecurityJson" value is read, with the authInfo argument passed as the third
        // parameter.
        apiParams.addParamPair("authInfo", CommonUtils.getDataFromSharedPreference(getApplicationContext(), "SecurityJson", authInfo));
        CommonUtils.addDPNParams(apiParams, configEntity);
        apiParams.addParamPair("authType", authType);

        SharedPreferences sp;
        sp = getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE);

        // When location is compulsory (flag exactly 1) and no fix has arrived, a dialog offers the
        // app settings screen and no request is sent.
        if (sp.getInt("CAPTURE_GEO_LOCATION", 0) == 1 && !isLocationAvailable) {
            String msg = CommonUtils.findString("geo_location_necessary", R.string.geo_location_necessary);
            CommonUtils.saveLogIntoDB(getApplicationContext(), "PauseAndResumeActivity - Location Not Found", "Location not found when compulsory", "info", "", false, amcatId);
            TestUtil.showAlertDialog(this, "", msg, "", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            });
            return;
        }

        // With any nonzero flag and a fix, latitude and longitude are sent as URL-encoded JSON; a
        // coordinate of exactly 0 is written as null.
        if (sp.getInt("CAPTURE_GEO_LOCATION", 0) != 0 && isLocationAvailable) {
            MyLinkedHashMap<String, Double> map = new MyLinkedHashMap<>();
            map.put("latitude", latitude == 0 ? null : latitude);
            map.put("longitude", longitude == 0 ? null : longitude);
            try {
                // UTF-8 is a charset every Java platform must support, so the catch is not
                // expected to run.
                apiParams.addParamPair("location", URLEncoder.encode(new Gson().toJson(map), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The signature covers the parameter map, URL and HTTP method, so every parameter must be
        // added before this line. The auth headers are added after it and are not part of the
        // signed map.
        String signature = ApiSignature.createSignature(apiToken, secretKey, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("Api Signature : " + signature);
        AMLog.d("param amcatId : " + amcatId);
        AMLog.d("authInfo: " + authInfo);
        apiParams.addHeaderPair("X-Api-AuthToken", apiToken);
        apiParams.addHeaderPair("X-Api-Signature", signature);
        RequestParams rp = apiParams.createRequestParams("RUN_RESUME_TEST_TAG");


        // The callbacks run after the request completes, and both of them first close the progress
        // dialog.
        ApiUtil.executePostRequest(getApplicationContext(), rp, new ApiCallBacks() {
            @Override
            public void onApiError(Exception exception) {
                AMLog.d("here failed");
                hideProgressDialog();
                CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "PauseAndResumeActivity", "error", "api error for runResumeTestApi exception : " + exception, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                BaseTestAmcatException.handleException(PauseAndResumeActivity.this, exception);
            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                AMLog.d("here success");
                hideProgressDialog();
                try {
                    CustomJsonObject customJsonObject = new CustomJsonObject((String) apiResponse.getData());
                    // When isAuthenticated is false, the server message is shown. When it is true,
                    // the returned test data is stored and the resume gates run again.
                    boolean isAuthenticated = customJsonObject.getBoolean("isAuthenticated");
                    if (!isAuthenticated) {
                        alertDialog = TestUtil.showAlertDialog(PauseAndResumeActivity.this, "", apiResponse.getMessage(),
                                CommonUtils.findString("action_OK", R.string.action_OK), true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (alertDialog != null) {
                                            alertDialog.dismiss();
                                        }
                                    }
                                });
                    } else {
                        // Storing must come first, because the resume gates and the activity they
                        // start read the updated user, module and resume data.
                        updateTestData(customJsonObject);
                        handleResumeButtonClick();
                    }
                } catch (JSONException je) {
                    AMLog.e(je);
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "TermsConditionsActivity", "error", "exception occur while parsing data for runResumeTestApi exception : " + je + " api response : " + apiResponse, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());

                    // A JSON parsing failure is logged and then handled like a network error
                    // through onApiError.
                    onApiError(je);
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.e(e);
                    // Any other failure, including those thrown by updateTestData, goes through
                    // the same error handler.
                    onApiError(e);
                }
            }
        });
    }

    /**
     * Update module info and resume status in database
     * <p/>
     * Also add candidateDetails in database.
     */
    private void updateTestData(CustomJsonObject data) throws CriticalValueInvalidException, JSONException {

        // update moduleStatus info with received data
        TestDetailAmcat testDetailAmcat = TestDetailAmcat.parse(data);
        // update userDetails with amcatId received in api response
        userDetails = UserDatabaseHelper.updateAmcatIdUserDetail(getApplicationContext(), userDetails, testDetailAmcat.getAmcatId());
        // update moduleStatus info with module details received in api response
        UserDatabaseHelper.updateModuleInfoAmcatTestDB(getApplicationContext(), testDetailAmcat.getChosenModules());

        // Insert resume status into database. It would be used to resume the test from this point only.
        ResumeStatus resumeStatus = ResumeStatus.parse(new CustomJsonObject(data.getString("resumeStatus")));

        // The insert returns a row id that is narrowed to int and kept as the status pid, before
        // module statuses are derived from it.
        int pId = (int) UserDatabaseHelper.insertResumeStatusIntoDB(getApplicationContext(), resumeStatus);
        resumeStatus.setPid(pId);

        /*
         * update moduleStatus status of chosen modules with the current
         * resume status, using "not started" as the default status
         */
        ModuleInfo.updateModuleStatus(testDetailAmcat.getChosenModules(),
                resumeStatus, ModuleStatus.getInstance(0));

        // Saves the module statuses updated on the line above.
        UserDatabaseHelper.updateModuleInfoModuleStatus(getApplicationContext(), testDetailAmcat.getChosenModules());

        // candidateDetails comes as a nested JSON string inside the response and is parsed on its
        // own.
        CandidateDetails candidateDetails = CandidateDetails.parseCandidateDetails(new CustomJsonObject(data.getString("candidateDetails")));
        UserDatabaseHelper.insertCandidateDetailsIntoDB(getApplicationContext(), candidateDetails);
    }

    /**
     * Open the confirmation dialog box when the user selects Quit Test
     */
    private void openConfirmationScreen() {

        // The constructor's listener logs a "No" click and only dismisses. The left button is set
        // just below to log "yes" and quit.
        DialogMetaData dialogMetaData = new DialogMetaData(CommonUtils.findString("are_you_sure", R.string.are_you_sure),
                CommonUtils.findString("yes", R.string.yes),
                CommonUtils.findString("no", R.string.no),
                false, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.saveLogIntoDB(getApplicationContext(),
                        "dialog No button clicked", TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"), "info",
                        "Resumed from Pause Activity", isSvarIdLogin(), isSvarIdLogin() ? svarDetail != null ? svarDetail.getAmcatId() : "" : userDetails != null ? userDetails.getAmcatId() : "");
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        dialogMetaData.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.saveLogIntoDB(getApplicationContext(),
                        "dialog yes button clicked", TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"), "info",
                        "Resumed from Pause Activity", isSvarIdLogin(), isSvarIdLogin() ? svarDetail != null ? svarDetail.getAmcatId() : "" : userDetails != null ? userDetails.getAmcatId() : "");
                AMLog.d("handle Test Exit");
                alertDialog.dismiss();
                handleQuitTest();
            }
        });

        // The dialog is stored in alertDialog before any click can happen, so both listeners
        // dismiss this dialog.
        alertDialog = TestUtil.showAppAlertDialog(this, dialogMetaData);
    }

    @Override
    public boolean handleQuitTest() {


        if (testAppStatus != null && testAppStatus.isTestStarted()) {
            if (testAppStatus.isSvarIdLogin()) {
                // analytics

                mTracker.send(new HitBuilders.EventBuilder().setCategory(CommonUtils.findString("category_quit_test", R.string.category_quit_test)).setAction(CommonUtils.findString("action_after_test", R.string.action_after_test)).setLabel(CommonUtils.findString("label_svar_test", R.string.label_svar_test)).build());

            } else {

                // analytics
                mTracker.send(new HitBuilders.EventBuilder().setCategory(CommonUtils.findString("category_quit_test", R.string.category_quit_test)).setAction(CommonUtils.findString("action_after_test", R.string.action_after_test)).setLabel(CommonUtils.findString("label_amcat_test", R.string.label_amcat_test)).build());

            }
        } else {
            if (testAppStatus != null && testAppStatus.isSvarIdLogin()) {
                // analytics
                mTracker.send(new HitBuilders.EventBuilder().setCategory(CommonUtils.findString("category_quit_test", R.string.category_quit_test)).setAction(CommonUtils.findString("action_before_test", R.string.action_before_test)).setLabel(CommonUtils.findString("label_svar_test", R.string.label_svar_test)).build());

            } else {
                // Analytics
                mTracker.send(new HitBuilders.EventBuilder().setCategory(CommonUtils.findString("category_quit_test", R.string.category_quit_test)).setAction(CommonUtils.findString("action_before_test", R.string.action_before_test)).setLabel(CommonUtils.findString("label_amcat_test", R.string.label_amcat_test)).build());
            }
        }
        return super.handleQuitTest();
    }

    /**
     * Acts on the launching intent's action; with no action, it shows any reminder still pending.
     * It always ends by loading proctoringDetail and always returns null.
     */
    public Object extractScreenParcelledData() {
        if (getIntent() != null) {
            String action = getIntent().getAction();
            if (action != null) {
                switch (action) {
                    case "ACTION_FRAG_PAUSE": {
                        // Schedule alarm for 2 hours and move the task to the background.
                        AMLog.d("TASK  Move to Back stack");
                        llTimeProgressContainer.setVisibility(View.VISIBLE);
                        llTimerViewResume.setVisibility(View.GONE);

                        // Set hours & mins
                        AMLog.d("Set alarm : via frag pause event ");
                        // hours is also set directly, so the btnSet click below reads 2 without
                        // waiting for the spinner listener. mins keeps its current value.
                        hoursSpinner.setSelection(2, true);
                        hours = 2;
                        // performClick runs the set listener at once: it cancels the old alarm,
                        // schedules the new one, saves the schedule and starts the countdown.
                        btnSet.performClick();
                        // Moves the whole task to the background, not just this activity.
                        moveTaskToBack(true);
                        break;
                    }

                    // Handled the same way as ACTION_FRAG_PAUSE.
                    case "ACTION_FRAG_PAUSE_SHOW_TIMER": {
                        // Schedule alarm for 2 hours and move the task to the background.
                        AMLog.d("TASK  Move to Back stack");
                        llTimeProgressContainer.setVisibility(View.VISIBLE);
                        llTimerViewResume.setVisibility(View.GONE);

                        // Set hours & mins
                        AMLog.d("Set alarm : via frag pause event ");
                        hoursSpinner.setSelection(2, true);
                        hours = 2;
                        btnSet.performClick();
                        moveTaskToBack(true);
                        break;
                    }

                    // Clears reminder notification 1 and shows the spinners so a new reminder can
                    // be picked.
                    case "ACTION_RESUME": {
                        // Cancel current notification
                        NotificationCreatorReceiver.cancelNotification(getApplicationContext(), 1);
                        llTimeProgressContainer.setVisibility(View.GONE);
                        llTimerViewResume.setVisibility(View.VISIBLE);
                        break;
                    }

                    case "ACTION_SNOOZE": {
                        if (testAppStatus != null) {

                            // Cancel current notification
                            NotificationCreatorReceiver.cancelNotification(getApplicationContext(), 1);
                            // Schedule the alarm again for the same duration as the current schedule
                            int duration = (int) getScheduleDuration(testAppStatus.getTimeNotificationSchedule());
                            // For example, a stored duration of 5,400,000 ms gives 90 mins and 1
                            // hour, so the alarm is set for 1 hour and 90 % 60 = 30 mins. With no
                            // valid schedule, the 7,200,000 ms default gives 2 hours.
                            int durationInMins = duration / (1000 * 60);
                            int durationInHours = durationInMins / 60;
                            AMLog.d("snooze hours :" + durationInHours + "mins: " + durationInMins);
                            String timeNotificationSchedule = scheduleAlarm(getApplicationContext(), ALARM_REQUEST_CODE, durationInHours, durationInMins % 60);
                            testAppStatus.setTimeNotificationSchedule(timeNotificationSchedule);
                            testAppStatus.save(getApplicationContext());
                            // After snoozing, the screen closes instead of staying open.
                            finish();
                        } else {
                            // Remove the notification and show the timer view
                            NotificationCreatorReceiver.cancelNotification(getApplicationContext(), 1);
                            llTimeProgressContainer.setVisibility(View.GONE);
                            llTimerViewResume.setVisibility(View.VISIBLE);
                        }
                        break;
                    }

                    // Same as the pause actions, but the task is not moved to the background, so
                    // the screen stays in front.
                    case "ACTION_USER_INITIATED_TEST_PAUSE": {

                        // Schedule alarm for 2 hours.
                        AMLog.d("TASK  Move to Back stack");
                        llTimeProgressContainer.setVisibility(View.VISIBLE);
                        llTimerViewResume.setVisibility(View.GONE);

                        // Set hours & mins
                        AMLog.d("Set alarm : via frag pause event ");
                        hoursSpinner.setSelection(2, true);
                        hours = 2;
                        btnSet.performClick();
                        break;
                    }

                    default: {
                        break;
                    }
                }
            } else if (testAppStatus != null) {
                showTimeProgress(testAppStatus.getTimeNotificationSchedule());
            }
        }
        // Loaded after the action handling, because onCreate calls handleOffFocusWarning right
        // after this method.
        proctoringDetail = UserDatabaseHelper.fetchProctoringDetailDB(getApplicationContext());


        return null;
    }

    /**
     * The schedule is separated by ":". First part is the scheduled
     * duration in millis and second part is the alarm time in millis.
     *
     * @param schedule : the schedule
     * @return : the alarm time in millis
     */
    private long getScheduleTime(String schedule) {
        // Strings of 3 characters or fewer, including the empty string that reset writes, are
        // treated as no schedule and give 0. For "D:T" it returns T; a non-numeric part makes
        // Long.parseLong throw.
        if ((schedule != null) && (schedule.length() > 3)) {
            String[] scheduleSet = schedule.split(":");
            if (scheduleSet.length > 1) {
                return Long.parseLong(scheduleSet[1]);
            }
        }
        return 0;
    }

    /**
     * The schedule is separated by ":". First part is the scheduled
     * duration in millis and second part is the alarm time in millis.
     *
     * @param schedule : the schedule
     * @return : total time Scheduled in the millis
     */
    private long getScheduleDuration(String schedule) {
        // split always gives at least one element, so this check passes whenever it is reached.
        // Strings of 3 characters or fewer fall through to the default of 7,200,000 ms, which is 2
        // hours.
        if ((schedule != null) && (schedule.length() > 3)) {
            String[] scheduleSet = schedule.split(":");
            if (scheduleSet.length > 0) {
                return Long.parseLong(scheduleSet[0]);
            }
        }
        return 7200000;
    }


    /**
     * Function to handle timer stuff if asked for action.
     */
    private void showTimeProgress(String schedule) {

        // For example, an alarm 90,000 ms away leaves millisLeft at 90,000, and the view gets 90
        // seconds. If no schedule is stored, the alarm time is 0, so the result is negative and
        // the spinners are shown.
        long millisLeft = getScheduleTime(schedule) - System.currentTimeMillis();
        AMLog.d("timer snooze case millis left : " + millisLeft);
        if (millisLeft > 0) {
            ctvInfoRemindTimer.setText(CommonUtils.findString("label_notification_will_execute_in_time", R.string.label_notification_will_execute_in_time));
            llTimeProgressContainer.setVisibility(View.VISIBLE);
            llTimerViewResume.setVisibility(View.GONE);
            timeProgressView.shedTimer();
            // The cast is applied before the division, so millisLeft becomes an int first; a
            // reminder of at most 3 h 59 min fits within that range.
            timeProgressView.buildTimeProgressView((int) millisLeft / 1000, new TimeProgressView.TimeProgressCompleteListener() {
                @Override
                public void onTimeCompleteListener() {
                    // When the countdown ends, the screen goes back to the spinner view, hides the
                    // feedback, clears the stored schedule and resets the spinners.
                    AMLog.d("Time completed for notify alarm ");

                    llTimeProgressContainer.setVisibility(View.GONE);
                    llTimerViewResume.setVisibility(View.VISIBLE);
                    ctvTimerActionFeedback.setVisibility(View.INVISIBLE);
                    if (testAppStatus != null) {
                        testAppStatus.setTimeNotificationSchedule("");
                        testAppStatus.save(getApplicationContext());
                    }
                    resetSpinners();
                }
            });
            timeProgressView.startTimer();
        } else {
            llTimeProgressContainer.setVisibility(View.GONE);
            llTimerViewResume.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        AMLog.d("Resume screen paused");
        // Any open dialog is closed when the screen pauses, so no dialog window outlives the
        // visible activity. The flow that opened it does not resume on return.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        // Location updates are stopped and the observer removed before the base teardown runs.
        if (easyLocationProvider != null) {
            easyLocationProvider.removeUpdates();
            getLifecycle().removeObserver(easyLocationProvider);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After a permission result, location is fetched only if geo capture is on and both
        // location permissions are now granted.
        if (getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) != 0) {

            if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                getLocation();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the shared start-for-result flag every time this screen comes to the front.
        IS_START_FOR_RESULT = false;
        // Location is requested again on every resume until the first fix arrives.
        if (getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) != 0 && !isLocationAvailable) {
            getLocation();
        }

        // onStart runs before onResume, so this branch only runs when onStart skipped the check,
        // for example when the status was null there. The flag then stops any repeat.
        if (testAppStatus != null && !isForceUpdateShown) {
            showProgressDialog(CommonUtils.findString("loading_message", R.string.loading_message));
            progressDialog.setOwnerActivity(this);

            ForceUpdateUtils.showForceUpdateIfRequired(this, testAppStatus.getLoginDomain(), progressDialog);
            isForceUpdateShown = true;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shows a loading dialog owned by this activity and hands it to the force-update check for
        // the login domain; it runs once per instance.
        if (testAppStatus != null && !isForceUpdateShown) {
            showProgressDialog(CommonUtils.findString("loading_message", R.string.loading_message));

            progressDialog.setOwnerActivity(this);

            ForceUpdateUtils.showForceUpdateIfRequired(this, testAppStatus.getLoginDomain(), progressDialog);
            isForceUpdateShown = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any progress dialog when the screen is no longer visible.
        hideProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 16061 rechecks location permissions and fetches location if geo capture is on.
        if (requestCode == 16061) {
            if (getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) != 0) {

                if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    getLocation();
                }
            }
        } else if (requestCode == 1113) {
            // Returning from the overlay settings (request 1113) checks the overlay permission
            // again when the required permissions are granted; the settings screen reopens only if
            // overlays are still not allowed.
            if (EasyPermissions.hasPermissions(this, CommonUtils.getPermissionsRequired(this))) {
                checkDrawOverlayPermission();
            }
        }
    }

}

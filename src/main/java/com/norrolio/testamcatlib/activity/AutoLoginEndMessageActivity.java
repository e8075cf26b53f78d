/*
 * End screen for auto-login tests. The "EXTRA_ACTION_TYPE" extra selects the icon, heading colour
 * and text, toolbar title, message and analytics screen name. A redirect action starts a 30-second
 * countdown that rewrites the message each second, then opens returnUrl (the intent's data URI)
 * with ACTION_VIEW and closes. Completed and logout actions show a success message; any other
 * value, including a missing one, shows the failure text. Every path clears stored test data and
 * stops the image-capture and, if it is running, the video-recording service. onStop cancels the
 * countdown and closes the screen.
 */
package com.norrolio.testamcatlib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.service.BackgroundVideoRecorder;
import com.norrolio.testamcatlib.service.ImageCaptureService;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Activity to show success,failure,redirection message
 */
public class AutoLoginEndMessageActivity extends AmcatBaseActivity {

    private TextView headingTxt;
    /**
     * Holds the text last put in messageTxt; the switch sets it once, or the timer resets it on
     * every tick.
     */
    private CharSequence messageText;
    private Tracker mTracker;
    /**
     * Taken from the intent's data URI in init; it stays null when the intent has no data.
     */
    private String returnUrl;
    /**
     * Optional template from the intent; when present, it replaces the built-in success text and
     * the countdown text.
     */
    private String redirectionMessage;
    private TextView messageTxt;
    private ImageView messageIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autologin_end_msg);
        // Must run first, because the switch reads messageTxt and redirectionMessage and the code
        // after it uses mTracker.
        init();
        int iconId;
        int headingTextColor;
        String headingText;
        String analyticsScreenName;
        String title = "";
        // A missing intent or extra becomes "", so the switch gets a non-null string and takes the
        // failure branch.
        String action = getIntent() != null ? getIntent().getStringExtra("EXTRA_ACTION_TYPE") : null ;

        if (action == null) {
            action = "";
        }
        switch (action) {
            case "ACTION_REDIRECT_TO_URL" :
                // show redirection message
                if (userDetails == null) {
                    CommonUtils.saveLogBeforeFetchingUserDetails(this, "Class: " + this.getClass().getSimpleName(), (" method name: " + (this.getClass().getEnclosingMethod() == null ? this.getClass().getName() : this.getClass().getEnclosingMethod().getName())), "", false, "");
                    // The user details are loaded here so the countdown text can greet the user by
                    // full name.
                    userDetails = UserDatabaseHelper.fetchUserDetailDB(getApplicationContext());
                }

                // This branch sets no message itself; the text from init shows until the first
                // onTick replaces it.
                countDownTimer.start();
                iconId = R.drawable.complete;
                headingTextColor = R.color.new_theme_green_color;
                headingText = CommonUtils.findString("heading_test_complete", R.string.heading_test_complete);
                title = CommonUtils.findString("test_complete_string", R.string.test_complete_string);
                analyticsScreenName = CommonUtils.findString("screen_name_auto_login_test_complete", R.string.screen_name_auto_login_test_complete);
                break;
            case "ACTION_TEST_COMPLETED" :
            // Both actions fall through to the same success handling.
            case "ACTION_AUTO_PROC_LOGOUT" :
                // show success message
                // use the redirection message if present
                if(redirectionMessage != null){
                    messageText = redirectionMessage;
                }else {
                    messageText = CommonUtils.findString("auto_login_message_test_complete_string", R.string.auto_login_message_test_complete_string);
                }

                messageTxt.setText(messageText);
                iconId = R.drawable.complete;
                headingTextColor = R.color.new_theme_green_color;
                headingText = CommonUtils.findString("heading_test_complete", R.string.heading_test_complete);
                title = CommonUtils.findString("test_complete_string", R.string.test_complete_string);
                analyticsScreenName = CommonUtils.findString("screen_name_auto_login_test_complete", R.string.screen_name_auto_login_test_complete);
                break;
            default :
                // show failure message
                messageText = CommonUtils.findString("auto_login_message_test_incomplete_string", R.string.auto_login_message_test_incomplete_string);
                messageTxt.setText(messageText);

                iconId = R.drawable.incomplete;
                headingTextColor = R.color.new_theme_red_color;
                headingText = CommonUtils.findString("heading_test_inclomplete", R.string.heading_test_inclomplete);
                title = CommonUtils.findString("test_incomplete_string", R.string.test_incomplete_string);
                analyticsScreenName = CommonUtils.findString("screen_name_auto_login_test_abandoned", R.string.screen_name_auto_login_test_abandoned);
                break;
        }

        setupToolbar(R.id.toolbarAutoLoginEndMessage, title, false, false, false);
        mTracker.setScreenName(analyticsScreenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        messageIcon.setImageResource(iconId);
        headingTxt.setText(headingText);
        headingTxt.setTextColor(getResources().getColor(headingTextColor));

        // Runs for every action, after the screen content is set.
        TestUtil.clearAllData(this);
        stopService(new Intent(AutoLoginEndMessageActivity.this, ImageCaptureService.class));

        if (CommonUtils.isMyServiceRunning(this, BackgroundVideoRecorder.class)) {
            stopService(backgroundVideoRecordingService);
        }
    }

    private void init() {
        messageIcon = (ImageView) findViewById(R.id.messageIcon);

        headingTxt = (TextView) findViewById(R.id.messageHeading);
        headingTxt.setText(CommonUtils.findString("heading_test_complete", R.string.heading_test_complete));

        messageTxt = (TextView) findViewById(R.id.submit_report_issue_text);
        messageTxt.setText(CommonUtils.findString("auto_login_message_test_incomplete_string", R.string.auto_login_message_test_incomplete_string));

        mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());

        if(getIntent().getData() != null){
            returnUrl = String.valueOf(getIntent().getData());
        }

        redirectionMessage = getIntent().getStringExtra("EXTRA_REDIRECTION_MESSAGE");

        messageTxt.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * The constants give a 30-second countdown ticking once per second.
     */
    private final  long TOTAL_WAIT_TIME_IN_MILLIS = 30000; // 30 Seconds
    private final  long INTERVAL_TIME_IN_MILLIS = 1000; // 1 Seconds

    /**
     * Created with the activity, but it counts only after start() in the redirect branch.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(TOTAL_WAIT_TIME_IN_MILLIS, INTERVAL_TIME_IN_MILLIS) {

        public void onTick(long millisUntilFinished) {
            String infoText;
            // Integer division gives whole seconds left; for example, 29500 ms becomes 29.
            infoText  = getStringWithSetParams(millisUntilFinished/1000);
            // Both branches parse HTML the same way; the flag argument exists only on API 24 (N)
            // and later.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                messageText = Html.fromHtml(infoText);
            }else{
                messageText = Html.fromHtml(infoText,Html.FROM_HTML_MODE_LEGACY);
            }
            messageTxt.setText(messageText);
        }

        public void onFinish() {
            final String infoText;
            infoText  = getStringWithSetParams(0);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                messageText = Html.fromHtml(infoText);
            }else{
                messageText = Html.fromHtml(infoText,Html.FROM_HTML_MODE_LEGACY);
            }
            messageTxt.setText(messageText);

            // Starts only after the countdown ends. If no app can handle the URL, the exception is
            // swallowed so finish() still runs.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            browserIntent.setData(Uri.parse(returnUrl));
            try{
                startActivity(browserIntent);
            }catch (Exception e){
                // no app may be present that can handle the url
            }
            finish();
        }

    };

    /**
     * Builds the countdown text. The name falls back to the "dear candidate" string when
     * userDetails or its full name is missing. With a template, every occurrence of the name, time
     * and URL placeholder strings is swapped for the name, tickTime and returnUrl; for example,
     * tickTime 12 puts "12" where the time placeholder was. Without a template, the built-in
     * format string gets the same three values in that order.
     */
    private String getStringWithSetParams(long tickTime) {
        String userName = CommonUtils.findString("dear_candidate_string", R.string.dear_candidate_string);
        if(userDetails != null){
            String tmpName = userDetails.getFullName();
            if(!Utility.isNullOrEmpty(tmpName)){
                userName = userDetails.getFullName();
            }
        }

        if(redirectionMessage != null){
            String strUserName = CommonUtils.findString("first_name_place_holder", R.string.first_name_place_holder);
            String strTimeTick = CommonUtils.findString("time_tick_place_holder", R.string.time_tick_place_holder);
            String strReturnUrl = CommonUtils.findString("return_url_place_holder", R.string.return_url_place_holder);

            return redirectionMessage.replace(strUserName, userName).replace(strTimeTick, String.valueOf(tickTime)).replace(strReturnUrl, returnUrl);
        }

        return String.format(CommonUtils.findString("auto_login_message_redirection_string", R.string.auto_login_message_redirection_string), userName, tickTime, returnUrl);

    }


    /**
     * Cancelling here stops onFinish from opening the URL after the user has left. Finishing means
     * returning to the app won't show this screen again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        countDownTimer.cancel();
        finish();
    }
}

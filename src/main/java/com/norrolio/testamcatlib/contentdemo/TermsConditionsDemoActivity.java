/*
 * Shows the disclaimer text from the stored config entity in a terms fragment and sends the user
 * onward once the fragment reports acceptance. onCreate loads svarDetail and authDetail from the
 * intent or the database before it builds the fragment. These shared fields are later forwarded to
 * the next screen or used to exit the test. Acceptance arrives through onActionPerformed with the
 * action string handed to the fragment and leads to QuestionByPassActivity. startNextActivity
 * instead opens DownloadAudioActivity after saving testAppStatus.
 */
package com.norrolio.testamcatlib.contentdemo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.AmcatBaseActivity;
import com.norrolio.testamcatlib.activity.DownloadAudioActivity;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.fragments.TermsConditionFragment;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;

public class TermsConditionsDemoActivity extends AmcatBaseActivity implements FragmentSingleButtonInteractionCallback {

    /**
     * Kept as a field so the dialog's own click listener can dismiss it.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_conditions);
        setupToolbar(R.id.toolbar, CommonUtils.findString("title_activity_termsCondition", R.string.title_activity_termsCondition),
                false, true, false);
        // Runs before the fragment is created, so svarDetail and authDetail are already filled
        // when any later callback uses them.
        extractParcelledData();

        // The second argument is the action string the fragment sends back through
        // onActionPerformed; it must match the case there, or acceptance leads nowhere.
        TermsConditionFragment termsConditionFragment = TermsConditionFragment.newInstance(UserDatabaseHelper.fetchConfigEntityDetailDB(getApplicationContext()).getDisclaimerText(),
                "ACTION_CONDITIONS_ACCEPTED");
        getFragmentManager().beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).
                replace(R.id.fl_container, termsConditionFragment).commit();

    } // end of onCreate() //

    /**
     * Method is responsible for sending the question screen activity
     */
    private void handleQuestionDemoFlow() {
        // Starts from the base forward intent so its extras carry over, and only the target class
        // is changed.
        Intent intent = getBaseForwardIntent();
        intent.setClass(this, QuestionByPassActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void startNextActivity() {
        // update module status and go for next module
        Intent intent = new Intent();
        // The status names the screen being opened as the resume activity and is saved before that
        // screen starts, so the stored status already points to it.
        testAppStatus.setResumeActivity(DownloadAudioActivity.class.getName());
        intent.setClass(this, DownloadAudioActivity.class);
        intent.putExtra("EXTRA_TEST_APP_STATUS", testAppStatus);
        // svarDetail is attached only when present, while authDetail is put even if it is null.
        if (svarDetail != null)
            intent.putExtra("svarDetail", svarDetail);
        intent.putExtra("EXTRA_AUTH_DETAIL", authDetail);
        testAppStatus.save(getApplicationContext());
        startActivity(intent);
        finish();

    }

    public void startNextActivity(Intent intent) {
        startActivity(intent);
        finish();
    }


    @Override
    public void extractParcelledData() {
        super.extractParcelledData();

        // Intent copies are read only for svar-ID logins; otherwise, or when an extra is missing,
        // the database fallbacks below fill the fields.
        if (testAppStatus != null && testAppStatus.isSvarIdLogin()) {
            svarDetail = (SvarDetail) getIntent().getParcelableExtra("svarDetail");
            authDetail = (AuthDetails) getIntent().getParcelableExtra("EXTRA_AUTH_DETAIL");
        }

        if (svarDetail == null) {
            // For this top-level class getEnclosingMethod() returns null, so the full class name
            // is logged in place of a method name.
            CommonUtils.saveLogBeforeFetchingUserDetails(getApplicationContext(), "Class: " + getClass().getSimpleName(),
                    " method name: " + (getClass().getEnclosingMethod() == null ? getClass().getName() :
                            getClass().getEnclosingMethod().getName()), "", true, "");
            svarDetail = UserDatabaseHelper.fetchSvarDetailDB(getApplicationContext());

        }
        if (authDetail == null) {
            authDetail = UserDatabaseHelper.fetchAuthDetailDB(getApplicationContext());
        }
    }

    @Override
    public boolean handleQuitTest() {
        // Both details are needed to prepare the exit; if either is null, only a server-error
        // alert is shown and no exit is prepared.
        if (svarDetail != null && authDetail != null) {
            prepareSvarTestExit(svarDetail.getAmcatId(), authDetail, testAppStatus.getLoginDomain());
        } else {
            AMLog.e(new Exception("Svar detail is null, can't quit test"));
            alertDialog = TestUtil.showAlertDialog(this, "",
                    CommonUtils.findString("msg_server_error", R.string.msg_server_error), "", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
        }
        return true;
    }

    @Override
    public void onActionPerformed(Intent intent) {
        // A null intent is ignored, and any action other than the acceptance action passes through
        // the switch with no effect.
        if (intent != null)
            switch (intent.getAction()) {
                case "ACTION_CONDITIONS_ACCEPTED":
                    handleQuestionDemoFlow();
                    break;
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AMLog.d("on pause");
        startResumeActivity(false, offFocusFlag);

    }

    @Override
    public boolean handleOnBackPress() {
        return true;
    }
}

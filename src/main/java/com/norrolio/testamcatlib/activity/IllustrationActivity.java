/*
 * Shows the illustration screen: a heading and an HTML instruction body taken from svarDetail,
 * plus a Proceed button. Proceeding stores HeadphoneMicTestingActivity as the resume point in
 * saved status and starts it. Every pause hands over to the resume screen with the current
 * offFocusFlag.
 */
package com.norrolio.testamcatlib.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.InstructionText;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;

public class IllustrationActivity extends MonitorOffFocusStatusActivity implements FragmentSingleButtonInteractionCallback {
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illustration);
        setupToolbar(R.id.toolbarIllustrator, CommonUtils.findString("title_illustration_activity",R.string.title_illustration_activity), false, true, false);
        extractParcelledData();
        offFocusFlag =0;
        if (testAppStatus != null && !testAppStatus.isSvarIdLogin()) {
            super.menuActionEnable(true, true, false, false);
        }
        handleView();
    }

    /**
     * Sets the default heading first, then replaces the heading and body only when svarDetail has
     * illustrations with instructions. Otherwise the body keeps its layout text. The button is
     * enabled in every case.
     */
    private void handleView() {
        CustomTextView txtIllustratorHeading = (CustomTextView) findViewById(R.id.txt_illustrator_heading);
        txtIllustratorHeading.setText(CommonUtils.findString("illustration_heading", R.string.illustration_heading));
        CustomTextView txtIllustratorBody = (CustomTextView) findViewById(R.id.txt_illustrator_information);
        ProceedButtonView btnProceed = (ProceedButtonView) findViewById(R.id.btn_proceed);
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IllustrationActivity.this.startNextActivity();
            }
        });
        btnProceed.setEnabled(true);

        if (svarDetail != null) {
            InstructionText instructionText = svarDetail.getIllustrations();
            if(instructionText!=null && instructionText.getInstructions()!=null){
                String bodyData = CommonUtils.buildStringInstructions(instructionText.getInstructions(), false).toString();
                txtIllustratorHeading.setText(instructionText.getBodyTitle());
                txtIllustratorBody.setTextHtml(bodyData);
            }
        } else {
            AMLog.e("svar detail is null");
        }
    }

    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
    }

    @Override
    protected void startNextActivity() {
        // A local copy re-read from preferences, shadowing the inherited field. It records the
        // next screen as the resume point before that screen starts.
        TestAppStatus testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
        testAppStatus.setResumeActivity(HeadphoneMicTestingActivity.class.getName());
        testAppStatus.save(getApplicationContext());
        Intent intent = getBaseForwardIntent();
        intent.setClass(this, HeadphoneMicTestingActivity.class);
        startActivity(intent);
        // Reset to 0 before finish(), so the onPause that follows passes 0 to startResumeActivity.
        offFocusFlag =0;
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs on every pause, including the one caused by finish() in startNextActivity, and
        // it runs after super.onPause().
        startResumeActivity(false, offFocusFlag);
    }


    @Override
    public boolean handleQuitTest() {
        return super.handleQuitTest();
    }

    /**
     * Only the interface-language toggle is forwarded; every other action is ignored. The intent
     * and its action must be non-null, since a switch on a null String throws
     * NullPointerException.
     */
    @Override
    public void onActionPerformed(Intent intent) {
        String action = intent.getAction();
        switch (action){
            case "ACTION_TOGGLE_INTERFACE_LANGUAGE":
                super.onActionPerformed(intent);
                break;
        }
    }

    /**
     * Returns true for every back press and does nothing else here.
     */
    @Override
    public boolean handleOnBackPress() {
        return true;
    }

}

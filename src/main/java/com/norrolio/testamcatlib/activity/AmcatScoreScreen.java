/*
 * Shows the candidate's name, id and email and a per-module score list after a test. The data
 * comes from one of two places. If the launching intent carries a "MODULE_RESULT_DATA" JSON
 * string, it is parsed and its modules and candidate fields are saved through AmcatScoreHelper and
 * testAppStatus. If the extra is missing, those saved copies are read back instead, so the screen
 * can be shown again without it. The list feeds a RecyclerView through ResultAdapter. The proceed
 * button asks for confirmation, marks FeedbackRatingActivity as the launcher and resume screen,
 * and forwards the same intent to it.
 */
package com.norrolio.testamcatlib.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.ResultAdapter;
import com.norrolio.testamcatlib.database.AmcatScoreHelper;
import com.norrolio.testamcatlib.model.ResultData;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.ProceedButtonView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AmcatScoreScreen extends AmcatBaseActivity {
    /**
     * The launching intent; it is later retargeted to FeedbackRatingActivity, so all its extras
     * travel on to that screen.
     */
    Intent mIntent;
    private RecyclerView rvResult;
    private TextView textView, textView1, textView2;
    /**
     * Either replaced by the stored list or cleared and refilled in place by loadData; the adapter
     * is given this exact reference.
     */
    List<ResultData> resultDataList = new ArrayList<>();
    private AlertDialog alertDialog;
    private ProceedButtonView proceedButtonView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extractParcelledData();
        setContentView(R.layout.activity_amcat_score_screen);

        mIntent = getIntent();

        rvResult = (RecyclerView) findViewById(R.id.rvResultData);

        setupToolbar(R.id.toolbar, "Result", false, false, false);

        textView = (TextView) findViewById(R.id.tv_name);
        textView1 = (TextView) findViewById(R.id.tv_id);
        textView2 = (TextView) findViewById(R.id.tv_email);

        final TextView tvCandidateName = (TextView) findViewById(R.id.tv_candidate_name);
        String candidateNameKey = "amcat_score_screen_candidate_name";
        // Each label's text comes from CommonUtils.findString, using a lookup key paired with a
        // string resource id.
        String candidateNameValue = CommonUtils.findString(candidateNameKey, R.string.amcat_score_screen_candidate_name);
        tvCandidateName.setText(candidateNameValue);
        final TextView tvCandidateId = (TextView) findViewById(R.id.tv_candidate_id);
        String candidateIdKey = "amcat_score_screen_candidate_id";
        String candidateIdValue = CommonUtils.findString(candidateIdKey, R.string.amcat_score_screen_candidate_id);
        tvCandidateId.setText(candidateIdValue);
        final TextView tvCandidateEmail = (TextView) findViewById(R.id.tv_candidate_email);
        String candidateEmailKey = "amcat_score_screen_candidate_email";
        String candidateEmailValue = CommonUtils.findString(candidateEmailKey, R.string.amcat_score_screen_candidate_email);
        tvCandidateEmail.setText(candidateEmailValue);
        final TextView tvSectionName = (TextView) findViewById(R.id.amcat_score_screen_module_name);
        String sectionNameKey = "amcat_score_screen_module_name";
        String sectionNameValue = CommonUtils.findString(sectionNameKey, R.string.amcat_score_screen_module_name);
        tvSectionName.setText(sectionNameValue);
        final TextView tvScore = (TextView) findViewById(R.id.amcat_score_screen_score);
        String scoreKey = "amcat_score_screen_score";
        String scoreValue = CommonUtils.findString(scoreKey, R.string.amcat_score_screen_score);
        tvScore.setText(scoreValue);
        // The proceed button is wired before any data is read, so it is enabled even if parsing
        // below fails.
        initialise();

        try {
            String candidateName;
            String candidateId;
            String email;
            // Without the extra, both the module list and the candidate fields come from what an
            // earlier run with the extra saved.
            if (!mIntent.hasExtra("MODULE_RESULT_DATA")) {

                resultDataList = AmcatScoreHelper.fetchResultDataList(AmcatScoreScreen.this);
                candidateName = testAppStatus.getAmcatScoreCandidateName();
                candidateId = testAppStatus.getAmcatScoreCandidateId();
                email = testAppStatus.getAmcatScoreCandidateEmail();
            } else {
                // Expected shape: top-level "candidateName", "candidateId", "emailId" and
                // "moduleWiseData" holding one object per module. Any missing top-level key throws
                // JSONException, which is caught below.
                JSONObject jsonObject = new JSONObject(mIntent.getStringExtra("MODULE_RESULT_DATA"));
                JSONObject moduleWiseScoreData = jsonObject.getJSONObject("moduleWiseData");
                loadData(moduleWiseScoreData);
                candidateName = jsonObject.getString("candidateName");
                candidateId = jsonObject.getString("candidateId");
                email = jsonObject.getString("emailId");
                // Saving the candidate fields lets the no-extra branch show them if the screen is
                // opened again.
                testAppStatus.setAmcatScoreCandidateEmail(email);
                testAppStatus.setAmcatScoreCandidateId(candidateId);
                testAppStatus.setAmcatScoreCandidateName(candidateName);
                testAppStatus.save(AmcatScoreScreen.this);
            }

            textView.setText(candidateName);
            textView1.setText(candidateId);
            textView2.setText(email);

            setRecyclerView();
        } catch (JSONException e) {
            AMLog.e(e);
        }
    }


    /**
     * Turns each value under moduleWiseData into one ResultData, in key iteration order. For
     * example, {"m1":{"moduleName":"English","score":"500","percentile":"80"}} gives one row:
     * English, 500, 80. If any entry lacks a field, the loop stops; rows added so far stay in the
     * list, but nothing is stored, because the insert comes after the loop.
     */
    private void loadData(JSONObject moduleWiseScoreData) {
        resultDataList.clear();
        Iterator<?> keys = moduleWiseScoreData.keys();
        try {
            while (keys.hasNext()) {
                String key = (String) keys.next();
                JSONObject jsonObject = moduleWiseScoreData.getJSONObject(key);
                String moduleName = jsonObject.getString("moduleName");
                String score = jsonObject.getString("score");
                String percentile = jsonObject.getString("percentile");
                resultDataList.add(new ResultData(moduleName, score, percentile));
            }
            // The cast holds because resultDataList is still the ArrayList it was created as; this
            // path clears it and never replaces it.
            AmcatScoreHelper.insertResultDataList(AmcatScoreScreen.this, (ArrayList<ResultData>) resultDataList);
        } catch (JSONException e) {
            AMLog.e(e);
        }
    }

    /**
     * Called only after the list is fully built; the adapter receives the list object itself.
     */
    private void setRecyclerView() {
        rvResult.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AmcatScoreScreen.this);
        rvResult.setLayoutManager(linearLayoutManager);
        ResultAdapter resultAdapter = new ResultAdapter(resultDataList);
        rvResult.setAdapter(resultAdapter);
    }

    private void initialise() {
        proceedButtonView = (ProceedButtonView) findViewById(R.id.btn_proceed_result);
        if (proceedButtonView != null) {
            proceedButtonView.setText(CommonUtils.findString("proceed", R.string.proceed));
            proceedButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(AmcatScoreScreen.this);
                    builder.setTitle(CommonUtils.findString("complete_test_title", R.string.complete_test_title));
                    builder.setMessage(CommonUtils.findString("complete_test_message", R.string.complete_test_message));
                    builder.setNegativeButton(CommonUtils.findString("action_CANCEL", R.string.action_CANCEL), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(CommonUtils.findString("action_OK", R.string.action_OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The status is saved before leaving, so a later start or resume of
                            // the app goes to feedback. finish() removes this screen from the back
                            // stack.
                            dialog.dismiss();
                            mIntent.setClass(AmcatScoreScreen.this, FeedbackRatingActivity.class);

                            testAppStatus.setLauncherActivity(FeedbackRatingActivity.class.getName());
                            testAppStatus.setResumeActivity(FeedbackRatingActivity.class.getName());
                            testAppStatus.save(getApplicationContext());

                            startActivity(mIntent);
                            finish();
                        }
                    });
                    alertDialog = builder.create();
                    alertDialog.show();
                }
            });
            proceedButtonView.setEnabled(true);
        }
    }
}

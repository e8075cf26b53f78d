/*
 * Sends the personality statements that were answered but not yet submitted, one request at a
 * time, then hands over to the inherited upload to await the queued answers and finish.
 * startUpload loads the list and resets the index. submitNextPersonalityAnswer sends the answer at
 * the index; on success it marks the answer submitted, advances the index and calls itself, so
 * only one request is in flight at a time. onUploadComplete ends the module through the static
 * onModuleEnd, which the svar upload screen also uses, or leaves exit actions to the parent. The
 * chosen exit action is stored in testAppStatus so that a restarted screen ends the same way.
 */
package com.norrolio.testamcatlib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.PersonalityModuleHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Upload and exit screen, started by showUploadExitScreen with the action as intent action. The
 * answered personality statements not yet sent are submitted, the queued answers are awaited,
 * and then the module ends (ACTION_TEST_NORMAL_FLOW_ANSWER_SUBMIT) or the test ends (any test exit
 * action).
 */
public class UploadAndExitAmcatTestActivity extends AmcatUploadScreenActivity {

    /**
     * answerStatus of an answered personality statement in personalityTable.
     */
    private static final int PERSONALITY_ANSWERED = 1;
    /**
     * answerStatus given once the answer reached the server.
     */
    private static final int PERSONALITY_SUBMITTED = 3;

    /**
     * Loaded by startUpload. personalityAnswerIndex points at the next answer to send and moves
     * forward only after a success or past a null entry.
     */
    private ArrayList<Answer> personalityAnswers;
    private int personalityAnswerIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: the check below reads the inherited uploadAction and testAppStatus.
        super.onCreate(savedInstanceState);
        // The action is saved so that a restart, which resumes here without it, ends the same way.
        if (testAppStatus != null && !ACTION_NORMAL_FLOW.equals(uploadAction)) {
            // Only exit actions are stored, and ACTION_NORMAL_FLOW never is, so a stored value is
            // always one of the test exit actions.
            testAppStatus.setTestEndAction(uploadAction);
            testAppStatus.save(getApplicationContext());
        }
    }

    @Override
    protected String getUploadAction() {
        // The action is chosen in this order: a non-empty intent action, then the stored test end
        // action, then the pause-resume exit. For example, a restart launched with no action after
        // an exit action was stored returns that stored action.
        if (getIntent() != null && getIntent().getAction() != null && !getIntent().getAction().isEmpty()) {
            return getIntent().getAction();
        }
        if (testAppStatus != null && testAppStatus.getTestEndAction() != null) {
            return testAppStatus.getTestEndAction();
        }
        return "ACTION_TEST_EXIT_PAUSE_RESUME";
    }

    @Override
    protected void startUpload() {
        // Only statements with answerStatus 1 are loaded, so answers already moved to 3 by an
        // earlier pass are not sent again.
        personalityAnswers = PersonalityModuleHelper.fetchPersonalityAnswerList(getApplicationContext(), PERSONALITY_ANSWERED);
        personalityAnswerIndex = 0;
        submitNextPersonalityAnswer();
    }

    /**
     * Sends the personality answers one by one to the next question api; once all are sent the
     * queued answers are awaited.
     */
    private void submitNextPersonalityAnswer() {
        // Null entries are skipped. If only nulls remain, the index reaches the size and the
        // inherited upload takes over.
        while (personalityAnswers != null && personalityAnswerIndex < personalityAnswers.size()
                && personalityAnswers.get(personalityAnswerIndex) == null) {
            personalityAnswerIndex++;
        }
        // With no answers left, or without the auth, user or module data the request needs,
        // nothing is sent and the inherited upload runs, so the screen still reaches its end.
        if (personalityAnswers == null || personalityAnswerIndex >= personalityAnswers.size()
                || authDetail == null || userDetails == null || moduleInfo == null) {
            super.startUpload();
            return;
        }
        final Answer answer = personalityAnswers.get(personalityAnswerIndex);
        // The JSON is kept so that it can be stored with the submitted status on success.
        final String answerJson = answer.toJson();
        showProgress(personalityAnswerIndex, personalityAnswers.size());

        String encodedAnswer = "";
        try {
            // The JSON is URL-encoded, then Base64-encoded without line breaks for the
            // answerObject parameter. UTF-8 is always supported in Java, so the catch is not
            // expected to run.
            encodedAnswer = Base64.encodeToString(URLEncoder.encode(answerJson, "UTF-8").getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            AMLog.e(e);
        }
        ApiUrl apiUrl = new ApiUrl(this, testAppStatus.getLoginDomain());
        ApiParams apiParams = new ApiParams(1, apiUrl.getURL("URL_NEXT_QUESTION"));
        apiParams.addParamPair("amcatId", userDetails.getAmcatId());
        apiParams.addParamPair("moduleId", String.valueOf(moduleInfo.getModuleId()));
        apiParams.addParamPair("sid", String.valueOf(answer.getSid()));
        apiParams.addParamPair("answerObject", encodedAnswer);
        apiParams.addHeaderPair("X-Api-AuthToken", authDetail.getApiToken());
        // The signature covers the params, URL and method as they stand at this point, so every
        // parameter must be added before this call. Only the signature header itself goes on
        // afterwards.
        String signature = ApiSignature.createSignature(authDetail.getApiToken(), authDetail.getApiSecretKey(),
                apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        apiParams.addHeaderPair("X-Api-Signature", signature);

        ApiUtil.executePostRequest(this, apiParams.createRequestParams("RUN_NEXT_QUESTION_TAG"), new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                // The status update is keyed by sid, so an answer without one is sent but keeps
                // its answered status.
                if (answer.getSid() != null) {
                    PersonalityModuleHelper.updateAnswerAndStatus(getApplicationContext(), answer.getSid(), answerJson, PERSONALITY_SUBMITTED);
                }
                // Advancing before the recursive call keeps the requests strictly in list order,
                // each started from the previous success.
                personalityAnswerIndex++;
                submitNextPersonalityAnswer();
            }

            @Override
            public void onApiError(Exception exception) {
                // The index is not advanced, so the chain stops on this answer and the error is
                // shown.
                AMLog.e(exception);
                CommonUtils.saveLogIntoDB(getApplicationContext(), "Upload and exit", "personality answer upload failed", "error",
                        String.valueOf(exception), isSvarIdLogin(), getAmcatId());
                showUploadError(exception.getMessage());
            }
        });
    }

    @Override
    protected void onUploadComplete(String action) {
        // The normal flow ends only the module: the stored personality questions are cleared
        // before the listing opens. Any other action is a test exit handled by the parent.
        if (ACTION_NORMAL_FLOW.equals(action)) {
            PersonalityModuleHelper.clearQuestions(getApplicationContext());
            onModuleEnd(this, getBaseForwardIntent(), testAppStatus,
                    CommonUtils.findString("msg_module_completed", R.string.msg_module_completed),
                    ModuleStatus.getInstance(6), moduleInfo, resumeStatus);
        } else {
            super.onUploadComplete(action);
        }
    }

    /**
     * @return the module the stored resume status points at, or null without a resume status
     */
    public static ModuleInfo getModuleInfoViaResumeStatus(Context context) {
        ResumeStatus resumeStatus = UserDatabaseHelper.fetchResumeStatus(context);
        if (resumeStatus == null) {
            return null;
        }
        return UserDatabaseHelper.fetchModuleInfoDB(null, context, resumeStatus.getModuleId(), 2, false);
    }

    /**
     * Ends the module with the given status and goes back to the module listing, which may then
     * switch to the next module. The status is written to the module, the resume status and the
     * database, and the listing is saved as the resume screen.
     */
    public static void onModuleEnd(Activity activity, Intent intent, TestAppStatus testAppStatus, String message,
                                   ModuleStatus moduleStatus, ModuleInfo moduleInfo, ResumeStatus resumeStatus) {
        Context context = activity.getApplicationContext();
        AMLog.d("module end : " + message);
        intent.setClass(activity, ModuleListingActivity.class);
        if (testAppStatus != null) {
            // The listing is stored as the resume screen before it starts, so a restart after this
            // point lands on the listing rather than on the finished screen.
            testAppStatus.setResumeActivity(ModuleListingActivity.class.getName());
            testAppStatus.save(context);
        }
        intent.putExtra("EXTRA_CAN_SWITCH_MODULE", true);
        // Without module info, no previous module id is passed and no module row is updated, but
        // the status extra is still sent.
        if (moduleInfo != null) {
            intent.putExtra("EXTRA_PREVIOUS_MODULE_ID", String.valueOf(moduleInfo.getModuleId()));
            moduleInfo.setModuleStatus(moduleStatus);
            UserDatabaseHelper.updateModuleInfoModuleStatus(context, moduleInfo.getModuleId(), moduleStatus);
        }
        intent.putExtra("EXTRA_PREVIOUS_MODULE_Status", moduleStatus);
        if (resumeStatus != null) {
            resumeStatus.setModuleStatus(moduleStatus);
            // The returned resume status replaces the local one, so the extra carries what
            // updateResumeStatus gives back.
            resumeStatus = UserDatabaseHelper.updateResumeStatus(context, resumeStatus);
            intent.putExtra("EXTRA_RESUME_STATUS", resumeStatus);
        }
        if (activity instanceof ToolBarBaseActivity) {
            ((ToolBarBaseActivity) activity).offFocusFlag = 0;
        }
        // All saves above happen before the listing starts and this screen finishes.
        activity.startActivity(intent);
        activity.finish();
    }
}

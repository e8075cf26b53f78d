/*
 * Runs one module's questions from start to finish. It works out which module is being taken from
 * intent extras or from the resume record, sends signed POST requests to fetch the next question,
 * resume a test or switch a question's language, and picks the fragment or pager view that shows
 * each question type. Subclasses provide the fetch, submit and error steps through the abstract
 * methods, and this class holds the state they share: the active question, the module info, the
 * total question count and the retry action used when a network call fails. A handler on the main
 * looper runs both the periodic alive ping and the module-end switch. At module end the new status
 * is written to the database, and a delayed message then opens the module list and finishes this
 * activity.
 */
package com.norrolio.testamcatlib.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.AnswerUploadDbHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleClass;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.questiontype.BiometricImageFragment;
import com.norrolio.testamcatlib.fragments.questiontype.BiometricSimulationVideo;
import com.norrolio.testamcatlib.fragments.questiontype.CallSimuMCQType92Fragment;
import com.norrolio.testamcatlib.fragments.questiontype.CallSimulationSummaryFragment;
import com.norrolio.testamcatlib.fragments.questiontype.EmailWritingFragment;
import com.norrolio.testamcatlib.fragments.questiontype.PersonalityFragment;
import com.norrolio.testamcatlib.fragments.questiontype.SJTAnimationFragment;
import com.norrolio.testamcatlib.fragments.questiontype.SJTFragment;
import com.norrolio.testamcatlib.fragments.questiontype.SJTPriorityFragment;
import com.norrolio.testamcatlib.fragments.questiontype.SJT_VideoTypeFragment;
import com.norrolio.testamcatlib.fragments.questiontype.SimpleMCQFragment;
import com.norrolio.testamcatlib.fragments.questiontype.SvarCBTFragment;
import com.norrolio.testamcatlib.fragments.questiontype.SvarCBTFreeSpeech;
import com.norrolio.testamcatlib.fragments.questiontype.SvarCBTMCQ;
import com.norrolio.testamcatlib.fragments.questiontype.SvarCBTSpokenLanguageFragment;
import com.norrolio.testamcatlib.fragments.questiontype.TypingFragment;
import com.norrolio.testamcatlib.fragments.questiontype.VideoInterviewFragment;
import com.norrolio.testamcatlib.fragments.questiontype.VideoInterviewFragmentOld;
import com.norrolio.testamcatlib.fragments.questiontype.WritexFragment;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.model.VideoInterview;
import com.norrolio.testamcatlib.model.WritexModel;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.repository.VideoInterviewHelper;
import com.norrolio.testamcatlib.service.UploadAnswersService;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.TimeProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

import org.json.JSONException;

/**
 * Subclasses implement the question fetch, answer submit and error handlers, and rely on this
 * class for request building, fragment choice, pause handling and the retry bookkeeping.
 */
public abstract class QuestionFlowActivity extends BaseAmcatQuestionActivity implements
        FragmentSingleButtonInteractionCallback {

    /**
     * Handler message code that finishes the module and opens the next screen.
     */
    public static final int MODULE_END = 1;


    /**
     * While true, onPause treats leaving the screen as an interruption: it saves the time left and
     * opens the resume screen. The MODULE_END message sets it to false before starting the next
     * activity, so that planned exit takes the other branch in onPause.
     */
    public boolean checkOnPause = true;
    /**
     * The question now on screen. onPause reads it for the photo check, the language-toggle dialog
     * sends its sid, and the 116, 117 and 165 branches of getFragmentQuestionType call toString on
     * it, so it must be set before those paths run.
     */
    public Question activeQuestion;
    /**
     * Set in extractParcelledData, either from the intent bundle or loaded from the database
     * through the resume record. Most later steps read it directly.
     */
    public ModuleInfo moduleInfo;
    /**
     * Copied from userDetails in extractParcelledData, and stays null when userDetails is null.
     */
    public String amcatId;
    /**
     * String form of the module id. The EXTRA_MODULE_ID extra wins; otherwise it comes from
     * moduleInfo, or from the resume record when moduleInfo is absent.
     */
    public String moduleId;

    /**
     * While true, aliveApiRunnable skips the ping but still reschedules itself, so pings start
     * again on the next minute after the submit finishes.
     */
    public boolean isAnswerSubmitInProgress;
    /**
     * Sum of the module's question count and its data-question count, also written to preferences
     * under "total_question_count".
     */
    public int totalQuestionsCount;
    /**
     * When non-null, getFragmentQuestionType does not set the previous-view visibility extra for
     * personality questions, even in the module class it checks.
     */
    String fetchQuestionNumber;
    /**
     * Chooses the recovery run by noInterNetConnectivity and serverFault. Only
     * "ACTION_RETRY_QUESTION_FETCH" and "ACTION_RETRY_ANSWER_SUBMIT" lead to any action, and it
     * starts as the question-fetch value.
     */
    public String retryAction = "ACTION_RETRY_QUESTION_FETCH";
    /**
     * Set by getFragmentQuestionType whenever a question is shown in a pager instead of a returned
     * fragment. It keeps the last pager until it is set again.
     */
    private ViewPager viewPager;
    /**
     * Assigned in onCreate before super.onCreate runs, so code reached from the superclass's
     * onCreate already sees it set.
     */
    private Tracker mTracker;

    /**
     * The last dialog this activity opened. onPause dismisses it so it does not outlive the
     * screen, and the language-toggle buttons close it through this field.
     */
    private AlertDialog alertDialog;

    /**
     * Calls the alive api every minute unless an answer submission is in progress.
     */
    public Runnable aliveApiRunnable = new Runnable() {
        @Override
        public void run() {
            // Only the ping is skipped, never the schedule: the post below runs either way, so one
            // chain keeps ticking every 60000 ms.
            if (!isAnswerSubmitInProgress) {
                // Message code 2 is handled in initialiseHandler as the alive API call, so the
                // request starts from the main looper.
                aliveHandler.sendEmptyMessage(2);
            }
            // Re-posting itself is what makes it repeat. removeCallbacks(aliveApiRunnable) in
            // onPause and in the language-toggle success path stops the pending run.
            aliveHandler.postDelayed(aliveApiRunnable, 60000);
        }
    };

    /**
     * Sets up analytics and the log tag before the superclass creates the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mTracker = BaseAnalytics.getDefaultTracker(this.getApplicationContext());
        // TAG is a static field on AMLog, so this changes the tag for every later log call in the
        // process, not just this activity's.
        AMLog.TAG = "testamcatapp:" + "QuestionFlowActivity";
        super.onCreate(savedInstanceState);
    }

    /**
     * Initialise the Handler.
     */
    @Override
    public void initialiseHandler() {
        // Bound to the main looper, so startActivity, finish and the ping request always run on
        // the UI thread, whatever thread sent the message.
        aliveHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MODULE_END:
                        // Stops the module timer first, so no tick runs while the next screen is
                        // starting.
                        getTimeProgressView().shedTimer();
                        // Cleared before startActivity so the onPause this triggers does not save
                        // time or open the resume screen.
                        checkOnPause = false;
                        // msg.obj is the Intent built in onModuleEnd, already aimed at
                        // ModuleListingActivity.
                        startActivity((Intent) msg.obj);
                        // Reset to 0 as the module ends; onPause passes this flag to
                        // startResumeActivity.
                        offFocusFlag = 0;
                        hideProgressDialog();
                        finish();
                        break;
                    case 2:
                        // alive api ping
                        runIsAliveApi(authDetail.getApiToken(), authDetail.getApiSecretKey(), userDetails.getAmcatId(), String.valueOf(getTimeProgressView().getTimeLeft()), testAppStatus.getLoginDomain());
                        break;
                    default:
                        // Any other code goes to the default Handler behaviour.
                        super.handleMessage(msg);
                        break;
                }
            }
        };
    }

    /**
     * Works out moduleId and moduleInfo in this order: intent extra, then intent bundle, then the
     * resume record plus a database lookup. It then derives the total question count.
     */
    @Override
    public void extractParcelledData() {
        // The superclass runs first, because userDetails and resumeStatus are read below and are
        // expected to be filled by it.
        super.extractParcelledData();
        if (getIntent() != null) {
            if (userDetails != null) {
                amcatId = userDetails.getAmcatId();
            }
            // An explicit module id extra takes priority over any id found later in module info or
            // the resume record.
            moduleId = getIntent().getStringExtra("EXTRA_MODULE_ID");
            Bundle bundle = getIntent().getBundleExtra("EXTRA_PARCEL_INTENT_DATA");
            if (bundle != null) {
                moduleInfo = bundle.getParcelable("EXTRA_BUNDLE_MODULE_INFO");
            }

            // Example: the bundle carries module info with id 12 and there is no EXTRA_MODULE_ID,
            // so moduleId becomes "12" and the resume record is never consulted.
            if (moduleInfo != null) {
                if (moduleId == null) moduleId = String.valueOf(moduleInfo.getModuleId());
            } else if (resumeStatus != null) {
                // Here moduleId must hold a number, since Long.parseLong on the next line throws
                // NumberFormatException otherwise.
                if (moduleId == null) {
                    moduleId = String.valueOf(resumeStatus.getModuleId());
                }
                moduleInfo = UserDatabaseHelper.fetchModuleInfoDB(null, getApplicationContext(), Long.parseLong(moduleId), 2, false);
                if (moduleInfo == null) {
                    // The log is filed under the SVAR amcat id or the user's amcat id, depending
                    // on how the user logged in.
                    CommonUtils.saveLogIntoDB(this, "Module " + moduleId + " is null", "Module " + moduleId + " is null", "error", "Module " + moduleId + " is null", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    TestUtil.showErrorDialog(this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), "Module Info is null");
                } else {
                    // The record loaded from the database takes its module status from the resume
                    // record.
                    moduleInfo.setModuleStatus(resumeStatus.getModuleStatus());
                }
            } else {
                // With neither bundle info nor a resume record, an error dialog is shown,
                // moduleInfo stays null, and the count below is skipped.
                TestUtil.showErrorDialog(this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), "Module Info is null");
            }
        }

        if (moduleInfo != null) {
            // Example: 20 questions plus 5 data questions gives 25, which is stored here and in
            // preferences.
            totalQuestionsCount = moduleInfo.getQuestionCount() + moduleInfo.getNumberDataQues();
            PrefUtil.writeInt(this, "total_question_count", totalQuestionsCount);
        }
    }

    @Override
    public boolean checkIsBilingualModule(UserDetails userDetails, ModuleInfo moduleInfo) {
        // Decided from moduleInfo alone, and false when moduleInfo is null.
        return moduleInfo != null && moduleInfo.isBilingual();
    }

    /**
     * Deletes the images saved on disk for the given question.
     */
    private void deleteOldQuestionComponents(Question question) {
        // A null question has no files to remove.
        if (question == null) return;
        // isHasAnswerImage lists option names. Only "optionA" to "optionE" map to a getter, and
        // any other name is skipped by the continue.
        if (question.isHasAnswerImage() != null) {
            for (String option : question.isHasAnswerImage()) {
                TagData optionData;
                switch (option) {
                    case "optionA":
                        optionData = question.getOptionA();
                        break;
                    case "optionB":
                        optionData = question.getOptionB();
                        break;
                    case "optionC":
                        optionData = question.getOptionC();
                        break;
                    case "optionD":
                        optionData = question.getOptionD();
                        break;
                    case "optionE":
                        optionData = question.getOptionE();
                        break;
                    default:
                        continue;
                }
                // Only options whose type is "IMAGE" have a saved file path to delete.
                if ("IMAGE".equals(optionData.getType())) {
                    File file = new File(optionData.getImageSavedPath());
                    // The existence check avoids deleting a missing path. The result of delete is
                    // only logged, so a failed delete does not stop the loop.
                    if (file.exists()) {
                        AMLog.v("File deleted :: " + file.delete() + " path: " + optionData.getImageSavedPath());
                    }
                }
            }
        }
        // Images in the question statement, and then in the passage, are removed the same way, and
        // empty lists are skipped.
        if (question.getQuestionStatement() != null && question.getQuestionStatement().size() > 0) {
            for (TagData tagData : question.getQuestionStatement()) {
                if ("IMAGE".equals(tagData.getType())) {
                    File file = new File(tagData.getImageSavedPath());
                    if (file.exists()) {
                        AMLog.v("File deleted :: " + file.delete() + " path: " + tagData.getImageSavedPath());
                    }
                }
            }
        }
        if (question.getPassage() != null && question.getPassage().size() > 0) {
            for (TagData tagData : question.getPassage()) {
                if ("IMAGE".equals(tagData.getType())) {
                    File file = new File(tagData.getImageSavedPath());
                    if (file.exists()) {
                        AMLog.v("File deleted :: " + file.delete() + " path: " + tagData.getImageSavedPath());
                    }
                }
            }
        }
        // The biometric path is null-checked before a File is built from it.
        if (question.getBioMetricData() != null && question.getBioMetricData().getImageSavedPath() != null) {
            File file = new File(question.getBioMetricData().getImageSavedPath());
            if (file.exists()) {
                AMLog.v("File deleted :: " + file.delete() + " path: " + question.getBioMetricData().getImageSavedPath());
            }
        }
    }

    /**
     * Subclasses parse the fetched payload here, and can signal bad JSON or an invalid critical
     * value.
     */
    public abstract void onQuestionFetchSuccess(Object obj) throws JSONException, CriticalValueInvalidException;

    /**
     * Subclasses submit the given answer and request the next question, reporting the result to
     * the callbacks.
     */
    public abstract void getNextQuestion(Object submitAnswer, ApiCallBacks apiCallBacks);

    public void getFirstQuestion(ApiCallBacks apiCallbacks) {
        // The first fetch goes through the same path as later ones, using an Answer built with -1
        // as the submitted answer.
        getNextQuestion(new Answer(-1), apiCallbacks);
    }

    /**
     * Subclasses load the question that fits the module's status. onActionPerformed calls this to
     * retry a question fetch.
     */
    public abstract void fetchQuestionViaModuleStatus(ModuleInfo moduleInfo);

    public abstract void fillDataInView();

    /**
     * Subclasses send one answer; they set retryAction and isAnswerSubmitInProgress as their flow
     * needs.
     */
    public abstract void submitAnswer(Answer answer);

    /**
     * Called by noInterNetConnectivity when retryAction is the answer-submit value.
     */
    protected abstract void handleAnswerSubmitError();

    /**
     * Called by noInterNetConnectivity when retryAction is the question-fetch value.
     */
    public abstract void handleQuestionFetchError();

    @Override
    public boolean handleOnBackPress() {
        return super.handleOnBackPress();
    }

    @Override
    public boolean handleQuitTest() {
        return super.handleQuitTest();
    }

    /**
     * This method executes the next question api.
     */
    public void runNextQuestionApi(String loginDomain, String api_token, String api_secretKey, String amcatid, String moduleId, String activeQuestionId, String answerData, ApiCallBacks apiCallBacks) {
        // The base URL depends on the login domain, so requests can go to different hosts.
        ApiUrl apiUrl = new ApiUrl(this, loginDomain);
        ApiParams apiParams = new ApiParams(1, apiUrl.getURL("URL_NEXT_QUESTION"));
        apiParams.addParamPair("amcatId", amcatid);
        apiParams.addParamPair("moduleId", moduleId);
        apiParams.addParamPair("sid", activeQuestionId);
        apiParams.addParamPair("answerObject", answerData);
        apiParams.addHeaderPair("X-Api-AuthToken", api_token);
        // The signature covers the parameter map, URL and HTTP method as they are at this point.
        // Every parameter must be added above this line, or the server-side check would not see it
        // signed.
        String signature = ApiSignature.createSignature(api_token, api_secretKey, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));

        AMLog.d("QuestionActivity secret signature key : " + signature);
        // The signature goes in a header next to the auth token, not in the parameter map it was
        // computed from.
        apiParams.addHeaderPair("X-Api-Signature", signature);

        // The result goes to the caller's callbacks under the tag "RUN_NEXT_QUESTION_TAG". This
        // method does no response handling of its own.
        ApiUtil.executePostRequest(this, apiParams.createRequestParams("RUN_NEXT_QUESTION_TAG"), apiCallBacks);
    }

    /**
     * Same request as the overload above, plus an optional requested question number.
     */
    public void runNextQuestionApi(String loginDomain, String api_token, String api_secretKey, String amcatid, String moduleId, String activeQuestionId, String answerData, ApiCallBacks apiCallBacks, String newQuestionNumber) {
        ApiUrl apiUrl = new ApiUrl(this, loginDomain);
        ApiParams apiParams = new ApiParams(1, apiUrl.getURL("URL_NEXT_QUESTION"));
        apiParams.addParamPair("amcatId", amcatid);
        apiParams.addParamPair("moduleId", moduleId);
        apiParams.addParamPair("sid", activeQuestionId);
        apiParams.addParamPair("answerObject", answerData);
        // nextQuestionNumber is added only when given, and before signing, so it is covered by the
        // signature. With null, the request matches the shorter overload.
        if (newQuestionNumber != null) {
            apiParams.addParamPair("nextQuestionNumber", newQuestionNumber);
        }
        apiParams.addHeaderPair("X-Api-AuthToken", api_token);
        String signature = ApiSignature.createSignature(api_token, api_secretKey, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));

        AMLog.d("QuestionActivity secret signature key : " + signature);
        apiParams.addHeaderPair("X-Api-Signature", signature);

        ApiUtil.executePostRequest(this, apiParams.createRequestParams("RUN_NEXT_QUESTION_TAG"), apiCallBacks);
    }

    /**
     * This method executes the run resume question api
     */
    public void runResumeQuestionApi(String loginDomain, String api_token, String api_secretKey, String amcatId, ApiCallBacks apiCallBacks) {
        // The progress dialog is shown here but not hidden by this method; that is left to whoever
        // handles the response.
        showProgressDialog(CommonUtils.findString("msg_loading_question_progress", R.string.msg_loading_question_progress));

        ApiUrl apiUrl = new ApiUrl(this, loginDomain);
        ApiParams apiParams = new ApiParams(1, apiUrl.getURL("URL_RESUME_TEST_QUESTION"));
        // Only the amcat id is sent, so the server decides which question to resume.
        apiParams.addParamPair("amcatId", amcatId);

        apiParams.addHeaderPair("X-Api-AuthToken", api_token);

        String signature = ApiSignature.createSignature(api_token, api_secretKey, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));

        AMLog.d("QuestionActivity secret signature key : " + signature);
        apiParams.addHeaderPair("X-Api-Signature", signature);

        ApiUtil.executePostRequest(this, apiParams.createRequestParams("RUN_RESUME_QUESTION_TAG"), apiCallBacks);
    }


    /**
     * Returns the fragment to show for a question type, or null when it has instead put a
     * ViewPager in place through setViewPager. Callers must treat null as "already shown".
     */
    public Fragment getFragmentQuestionType(int questionType, final Question
            model, int questionCount, Bundle extraData) {
        switch (questionType) {
            // Plain MCQ group: one analytics hit, then passage questions go to a pager and the
            // rest to SimpleMCQFragment.
            case 0:
            case 5:
            case 100:
            case 104:
            case 112:
            case 113:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_mcq", R.string.category_mcq))
                        .build());
                // The container is emptied before either view is added, so the previous question's
                // view does not stay behind the new one.
                clearFragmentContainer();
                // Example: a type-0 question with a passage gets the pager and a null return; the
                // same question without a passage gets a SimpleMCQFragment.
                if (model.getPassage() != null) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(CommonUtils.findString("category_passage_question_appear", R.string.category_passage_question_appear))
                            .build());
                    // A null bundle is replaced, so the question model and count extras always
                    // have somewhere to go.
                    if (extraData == null) {
                        extraData = new Bundle();
                    }
                    extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                    extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                    setViewPager(addViewPagerToView(extraData));
                    return null;
                } else {
                    if (extraData == null) {
                        extraData = new Bundle();
                    }
                    extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                    extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                    return SimpleMCQFragment.newInstance(extraData);
                }
            // Same routing as the group above, but without the general MCQ analytics hit.
            case 1:
            case 101:
                clearFragmentContainer();
                if (model.getPassage() != null) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(CommonUtils.findString("category_passage_question_appear", R.string.category_passage_question_appear))
                            .build());
                    if (extraData == null) {
                        extraData = new Bundle();
                    }
                    extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                    extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                    setViewPager(addViewPagerToView(extraData));
                    return null;
                } else {
                    if (extraData == null) {
                        extraData = new Bundle();
                    }
                    extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                    extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                    return SimpleMCQFragment.newInstance(extraData);
                }

            // Typing questions always get TypingFragment.
            case 105:
                clearFragmentContainer();
                if (extraData == null) {
                    extraData = new Bundle();
                }
                extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                return TypingFragment.newInstance(extraData);

            // Unlike most branches, the 3, 106 and 119 branches do not clear the fragment
            // container. ModuleType is true here and false for 119, and both go to
            // PersonalityFragment.
            case 3:
            case 106:
                if (extraData == null) {
                    extraData = new Bundle();
                    extraData.putBoolean("ModuleType", true);
                } else {
                    extraData.putBoolean("ModuleType", true);
                }
                extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);

                // Example: in the checked module class, with no requested question number,
                // question 1 gets previous-view visibility false and question 4 gets true. Other
                // cases leave the extra unset.
                if (ModuleClass.getInstance(46).equals(moduleInfo.getModuleClass()) && fetchQuestionNumber == null) {
                    extraData.putBoolean("EXTRA_PREVIOUS_VIEW_VISIBILITY", (model.getQuestionNumber() != 1));
                }
                return PersonalityFragment.newInstance(extraData);

            case 119:
                if (extraData == null) {
                    extraData = new Bundle();
                    extraData.putBoolean("ModuleType", false);
                } else {
                    extraData.putBoolean("ModuleType", false);
                }
                extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                Fragment personalityFragment = PersonalityFragment.newInstance(extraData);
                return personalityFragment;
            case 152:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_sjt", R.string.category_sjt))
                        .setAction(CommonUtils.findString("action_animation", R.string.action_animation))
                        .build());
                clearFragmentContainer();
                if (extraData == null) {
                    extraData = new Bundle();
                }
                extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                return SJTAnimationFragment.newInstance(extraData);

            // The model must be a WritexModel here, or the cast throws ClassCastException. Its
            // separate-subject flag picks the email layout over the plain writing one.
            case 108:
                clearFragmentContainer();
                if (extraData == null) {
                    extraData = new Bundle();
                }
                extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);

                if (((WritexModel) model).getShowSeperateToSubjectBox()) {
                    return EmailWritingFragment.newInstance(extraData);
                } else {
                    return WritexFragment.newInstance(extraData);
                }

            // Always uses the plain writing fragment, without the subject-box check.
            case 124:
                clearFragmentContainer();
                if (extraData == null) {
                    extraData = new Bundle();
                }
                extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                return WritexFragment.newInstance(extraData);

            // SJT questions send a category and action hit before building their fragment.
            case 107:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_sjt", R.string.category_sjt))
                        .setAction(CommonUtils.findString("action_simple", R.string.action_simple))
                        .build());
                clearFragmentContainer();
                if (extraData == null) {
                    extraData = new Bundle();
                }
                extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                return SJTFragment.newInstance(extraData);

            case 114:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_sjt", R.string.category_sjt))
                        .setAction(CommonUtils.findString("action_priority", R.string.action_priority))
                        .build());
                clearFragmentContainer();
                if (extraData == null) {
                    extraData = new Bundle();
                }
                extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                return SJTPriorityFragment.newInstance(extraData);

            // Shown in a pager. When moduleInfo is present, the language list, module info, app
            // status, per-question choice flag and allowed-language map are added too; without it
            // only the model and count are passed.
            case 116:
            case 117:
                clearFragmentContainer();
                if (extraData == null) {
                    extraData = new Bundle();
                }
                AMLog.d("Active Question" + activeQuestion.toString());
                extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                if (moduleInfo != null) {
                    AMLog.d("monitor inside automataLangList qfa" + moduleInfo.getAutomataProgramLang().getAutomataLangList());
                    extraData.putStringArrayList(("EXTRA_AUTOMATA_LANG_LIST"), moduleInfo.getAutomataProgramLang().getAutomataLangList());
                    extraData.putParcelable("EXTRA_BUNDLE_MODULE_INFO", moduleInfo);
                    extraData.putParcelable("EXTRA_TEST_APP_STATUS", testAppStatus);
                    extraData.putBoolean("EXTRA_AUTOMATA_QUES_CHOICE", moduleInfo.getAutomataProgramLang().getQuestionWise());
                    extraData.putSerializable("EXTRA_ALLOWED_LANGUAGE", moduleInfo.getAutomataProgramLang().getAllowedLangMap());
                }
                extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                AMLog.d("inside extra data" + extraData.toString());
                setViewPager(addViewPagerToView(extraData));
                return null;

            // Shown in a pager with the module's client additional properties. moduleInfo must be
            // non-null here.
            case 165:
                clearFragmentContainer();
                if (extraData == null) {
                    extraData = new Bundle();
                }
                AMLog.d("Active Question" + activeQuestion.toString());
                extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                extraData.putString("EXTRA_Client_Additional_Properties", moduleInfo.getClientAdditionalProperties());
                AMLog.d("inside extra data" + extraData.toString());
                setViewPager(addViewPagerToView(extraData));
                return null;

            // Gets SJT_VideoTypeFragment but sends the same biometric-video hit as the next group.
            case 189:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_biometric_video", R.string.category_biometric_video))
                        .build());
                clearFragmentContainer();
                if (extraData == null) {
                    extraData = new Bundle();
                }
                extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                return SJT_VideoTypeFragment.newInstance(extraData);
            case 111:
            case 129:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_biometric_video", R.string.category_biometric_video))
                        .build());
                clearFragmentContainer();
                if (extraData == null) {
                    extraData = new Bundle();
                }
                extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                return BiometricSimulationVideo.newInstance(extraData);
            case 110:
            case 128:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_biometric_image", R.string.category_biometric_image))
                        .build());
                clearFragmentContainer();
                if (extraData == null) {
                    extraData = new Bundle();
                }
                extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                return BiometricImageFragment.newInstance(extraData);

            case 92:
                clearFragmentContainer();
                if (extraData == null) {
                    extraData = new Bundle();
                }
                extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                return CallSimuMCQType92Fragment.newInstance(extraData);

            // Shown in a pager with the timer's current remaining time under "MODULE_TIME_LEFT".
            case 161:
                clearFragmentContainer();
                if (extraData == null) {
                    extraData = new Bundle();
                }
                extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                extraData.putInt("MODULE_TIME_LEFT", getTimeProgressView().getTimeLeft());
                setViewPager(addViewPagerToView(extraData));
                return null;
            // Shown in a pager with only the model and count.
            case 90:
                clearFragmentContainer();
                if (extraData == null) {
                    extraData = new Bundle();
                }
                extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                setViewPager(addViewPagerToView(extraData));
                return null;

            // Returns the summary fragment, passing the remaining time as 161 does.
            case 160:
                clearFragmentContainer();
                if (extraData == null) {
                    extraData = new Bundle();
                }
                extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                extraData.putInt("MODULE_TIME_LEFT", getTimeProgressView().getTimeLeft());
                return CallSimulationSummaryFragment.newInstance(extraData);

            case 162: {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_biometric_video", R.string.category_biometric_video))
                        .build());
                clearFragmentContainer();
                if (extraData == null) {
                    extraData = new Bundle();
                }
                int questionNumber;
                // Preloadable modules read the question from local storage by the preloaded index.
                // This needs the activity to be a QuestionActivity, since the cast throws
                // ClassCastException otherwise.
                if (moduleInfo.isModulePreloadable()) {
                    // preloaded modules read the question from local storage
                    questionNumber = ((QuestionActivity) this).preloadedQuestionIndex;
                    VideoInterview videoInterview = VideoInterviewHelper.fetchVideoInterviewQuestion(this, questionNumber, -1);
                    // If nothing is stored for that index, no question model is put in the bundle.
                    if (videoInterview != null) {
                        extraData.putParcelable("EXTRA_QUESTION_MODEL", videoInterview);
                    }
                } else {
                    questionNumber = model.getQuestionNumber();
                    extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                }
                // The number comes from the preloaded index or from the model, matching where the
                // question came from.
                extraData.putInt("EXTRA_QUESTION_NUMBER", questionNumber);
                extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                extraData.putParcelable("EXTRA_VIDEO_INTERVIEW_MODULE_INFO", moduleInfo);
                // A utility check chooses between the older and newer video-interview fragment.
                // Both get the same bundle.
                if (CommonUtils.shouldFallBackToOldFlow(this)) {
                    return VideoInterviewFragmentOld.newInstance(extraData);
                }
                return VideoInterviewFragment.newInstance(extraData);
            }

            // SVAR types build their fragments straight from the model, with no bundle, no
            // container clearing and no analytics hit.
            case 155:
            case 156:
                return SvarCBTFragment.newInstance(model);
            case 158:
                // for SVAR CBT MCQ
                return SvarCBTMCQ.newInstance(model);
            case 157:
                return SvarCBTSpokenLanguageFragment.newInstance(model);
            case 159:
                return SvarCBTFreeSpeech.newInstance(model, moduleInfo);
            // Unknown types: passage questions still go to a pager, and others fall back to
            // SimpleMCQFragment with a debug toast naming the type.
            default:
                clearFragmentContainer();
                if (model.getPassage() != null) {
                    if (extraData == null) {
                        extraData = new Bundle();
                    }
                    extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                    extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                    setViewPager(addViewPagerToView(extraData));
                    return null;
                } else {
                    if (extraData == null) {
                        extraData = new Bundle();
                    }
                    DebugToast.show(this, " Question type : " + model.getQuestionType() + " is not supported.");
                    extraData.putParcelable("EXTRA_QUESTION_MODEL", model);
                    extraData.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", questionCount);
                    return SimpleMCQFragment.newInstance(extraData);
                }
        }
    }

    /**
     * This method executes the toggle question language api.
     */
    public void runToggleQuestionApi(String loginDomain, String api_token, String api_secretKey, String amcatid, String activeQuestionId, String languageCode, ApiCallBacks apiCallBacks) {
        // Shows progress; the caller's callbacks hide it, as the error path in onActionPerformed
        // does.
        showProgressDialog(CommonUtils.findString("msg_toggle_ques_language_progress", R.string.msg_toggle_ques_language_progress));

        ApiUrl apiUrl = new ApiUrl(this, loginDomain);
        ApiParams apiParams = new ApiParams(1, apiUrl.getURL("URL_TOGGLE_QUES_LANG"));
        apiParams.addParamPair("amcatId", amcatid);
        apiParams.addParamPair("sid", activeQuestionId);
        // The chosen language code is sent together with the question's sid, so the server
        // switches that question's language.
        apiParams.addParamPair("langCode", languageCode);
        apiParams.addHeaderPair("X-Api-AuthToken", api_token);
        String signature = ApiSignature.createSignature(api_token, api_secretKey, apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));

        AMLog.d("QuestionActivity secret signature key : " + signature);
        apiParams.addHeaderPair("X-Api-Signature", signature);

        ApiUtil.executePostRequest(this, apiParams.createRequestParams("RUN_TOGGLE_QUESTION_TAG"), apiCallBacks);
    }

    /**
     * Exiting a module takes the normal end path.
     */
    @Override
    protected void handleModuleExit(String moduleId, ModuleStatus module_status) {
        // onModuleEnd shows the same message itself.
        showProgressDialog(CommonUtils.findString("msg_exiting_module", R.string.msg_exiting_module));
        onModuleEnd(moduleId, module_status);
    }

    /**
     * Ends the module. It records the status in memory, in the resume record and in the database,
     * aims resume at the module list, and hands the screen change to the handler.
     */
    public void onModuleEnd(String moduleId, ModuleStatus module_status) {
        showProgressDialog(CommonUtils.findString("msg_exiting_module", R.string.msg_exiting_module));

        CommonUtils.saveLogIntoDB(getApplicationContext(), "onModuleEnd", "QuestionFlowActivity", "info", "module end called", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
        // Starts from the base forward intent so the next screen gets the usual extras, and only
        // the target class is changed.
        Intent intent = getBaseForwardIntent();
        intent.setClass(this, ModuleListingActivity.class);

        // Saved before leaving, so a later resume opens the module list instead of this activity.
        testAppStatus.setResumeActivity(ModuleListingActivity.class.getName());
        testAppStatus.save(getApplicationContext());

        // The module list gets permission to switch modules, plus the id and status of the module
        // just left.
        intent.putExtra("EXTRA_CAN_SWITCH_MODULE", true);
        intent.putExtra("EXTRA_PREVIOUS_MODULE_ID", this.moduleId);
        intent.putExtra("EXTRA_PREVIOUS_MODULE_Status", module_status);

        // The status is set in memory, in the resume record, and in the module info table.
        // updateResumeStatus returns the record that is kept.
        moduleInfo.setModuleStatus(module_status);
        resumeStatus.setModuleStatus(module_status);
        resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);
        UserDatabaseHelper.updateModuleInfoModuleStatus(getApplicationContext(), moduleInfo.getModuleId(), module_status);
        // Sent with a 100 ms delay. The MODULE_END handler then stops the timer, clears
        // checkOnPause, starts this intent and finishes the activity.
        Message message = aliveHandler.obtainMessage(MODULE_END, intent);
        aliveHandler.sendMessageDelayed(message, 100);

        // The local upload list is cleared only for preloadable modules, and only once the upload
        // service reports that all answers are uploaded.
        if (moduleInfo.isModulePreloadable() && UploadAnswersService.isAnswerUploadComplete(QuestionFlowActivity.this)) {
            AnswerUploadDbHelper.clearUploadList(QuestionFlowActivity.this);
        }
    }

    @Override
    protected void onPause() {
        // Stops the alive ping chain while the screen is not visible.
        aliveHandler.removeCallbacks(aliveApiRunnable);
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        hideProgressDialog();
        // On an unplanned pause, the remaining time is saved to the resume record and the resume
        // screen is opened.
        if (checkOnPause) {
            AMLog.d("start pause resume screen");
            // Time left is read before shedTimer runs, so the saved value is the value at the
            // moment of the pause.
            int time_left = this.getTimeProgressView().getTimeLeft();
            getTimeProgressView().shedTimer();
            resumeStatus.setModuleTimeLeft(time_left);
            AMLog.d("timeLeft : " + time_left);
            resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);

            AMLog.d("OFF_FOCUS_FLAG : " + offFocusFlag + " (if 1: then it means monitoring)");
            startResumeActivity(false, offFocusFlag);
        } else if (this.activeQuestion == null || !this.activeQuestion.isPhotoRequired() && 1 != getPermissionStatus(3)) {
            TimeProgressView timeProgressView = this.getTimeProgressView();
            if (timeProgressView != null) {
                timeProgressView.stopTimer();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void noInterNetConnectivity(String resume_to) {
        // resume_to is not read; the choice depends only on retryAction.
        AMLog.d("retryAction:   " + retryAction);

        // Other values of retryAction do nothing.
        switch (retryAction) {
            case "ACTION_RETRY_QUESTION_FETCH":
                handleQuestionFetchError();
                break;
            case "ACTION_RETRY_ANSWER_SUBMIT":
                handleAnswerSubmitError();
                break;
        }

    }


    @Override
    public boolean serverFault(ApiResponse response) {
        // Acts only when the superclass has not handled the fault, and always reports the fault as
        // handled.
        if (!super.serverFault(response)) {
            AMLog.d("retryAction:   " + retryAction + "    apiRetryCount:" + apiRetryCount);
            // Example: with apiRetryCount at 0, the retry runs and the count becomes 1. Once the
            // count reaches the limit, it is reset to 0, the event is logged and the error screen
            // is shown.
            if (apiRetryCount < Constants.MAX_API_RETRY_COUNT) {
                if (retryAction != null) {
                    switch (retryAction) {
                        case "ACTION_RETRY_QUESTION_FETCH":
                            AMLog.d(retryAction);
                            onActionPerformed(new Intent("ACTION_RETRY_QUESTION_FETCH"));
                            break;
                        case "ACTION_RETRY_ANSWER_SUBMIT":
                            AMLog.d(retryAction);
                            // This class's onActionPerformed acts only on the question-fetch and
                            // two language actions, so the answer-submit retry has an effect only
                            // where a subclass's onActionPerformed handles it.
                            onActionPerformed(new Intent("ACTION_RETRY_ANSWER_SUBMIT"));
                            break;
                        default:
                            AMLog.d(retryAction);
                            break;
                    }
                }
                apiRetryCount++;
            } else {
                apiRetryCount = 0;
                CommonUtils.saveLogIntoDB(getApplicationContext(), "ServerFault", "QuestionActivity", "info", "Sending user to login after 3 auto-Retry", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                somethingWentWrong(CommonUtils.findString("msg_enough_data_missing", R.string.msg_enough_data_missing));
            }
        }
        return true;
    }

    /**
     * Marks a tutorial as shown for the whole group of related question types, then saves the app
     * status.
     */
    public void finishTutorial(Bundle extraData) {
        // The skip flag only adds an analytics hit; the types are marked as shown whether or not
        // the tutorial was skipped.
        boolean isTutorialDisabled = extraData.getBoolean("EXTRA_IS_TUTORIAL_SKIPPED", false);
        if (isTutorialDisabled) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(CommonUtils.findString("category_tutorial_skip_cta", R.string.category_tutorial_skip_cta))
                    .build());
        }
        int questionType = extraData.getInt("EXTRA_QUESTION_TYPE");
        switch (questionType) {
            // Marks the same three types as the 106 and 119 case.
            case 3:
                testAppStatus.setTutorialDisplayed(3);
                testAppStatus.setTutorialDisplayed(119);
                testAppStatus.setTutorialDisplayed(106);
                break;
            case 106:
            case 119:
                testAppStatus.setTutorialDisplayed(3);
                testAppStatus.setTutorialDisplayed(119);
                testAppStatus.setTutorialDisplayed(106);
                break;
            // These groups differ from the rendering groups: 113 is marked together with 1 and
            // 101, and 104 falls to the default and marks only itself.
            case 0:
            case 5:
            case 100:
            case 112:
                testAppStatus.setTutorialDisplayed(0);
                testAppStatus.setTutorialDisplayed(5);
                testAppStatus.setTutorialDisplayed(100);
                testAppStatus.setTutorialDisplayed(112);
                break;
            case 111:
            case 129:
                testAppStatus.setTutorialDisplayed(111);
                testAppStatus.setTutorialDisplayed(129);
                break;
            case 110:
            case 128:
                testAppStatus.setTutorialDisplayed(110);
                testAppStatus.setTutorialDisplayed(128);
                break;
            case 189:
                testAppStatus.setTutorialDisplayed(189);
                break;
            case 116:
            case 117:
                testAppStatus.setTutorialDisplayed(117);
                testAppStatus.setTutorialDisplayed(116);
                break;
            case 1:
            case 101:
            case 113:
                testAppStatus.setTutorialDisplayed(1);
                testAppStatus.setTutorialDisplayed(101);
                testAppStatus.setTutorialDisplayed(113);
                break;
            default:
                testAppStatus.setTutorialDisplayed(questionType);
                break;
        }
        // Saved so the marks survive a restart of the app.
        testAppStatus.save(this);
    }

    /**
     * Records a tutorial-appearance analytics event.
     */
    void initTutorial(int questionType, Bundle args) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(CommonUtils.findString("category_tutorial_appear", R.string.category_tutorial_appear))
                .build());
    }

    @Override
    public void onActionPerformed(Intent data) {
        // Null intents or actions are ignored.
        if (data == null || data.getAction() == null) return;

        switch (data.getAction()) {
            case "ACTION_TOGGLE_INTERFACE_LANGUAGE":
                // Time left and question states are written to the resume record before the
                // superclass acts on the interface-language change.
                int timeLeft = getTimeProgressView().getTimeLeft();
                resumeStatus.setModuleTimeLeft(timeLeft);
                if (getQuestionStatesList() != null)
                    resumeStatus.setQuestionStates(getQuestionStatesList());
                resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);
                super.onActionPerformed(data);
                break;
            case "ACTION_TOGGLE_LANGUAGE":
                final String languageCode = data.getStringExtra("EXTRA_SELECTED_LANGUAGE_CODE");
                final String languageName = data.getStringExtra("EXTRA_SELECTED_LANGUAGE_NAME");

                // The language button is reset before the null check, so a missing language code
                // still restores it.
                getRightPointOfView(getFab1Language());
                if (languageCode == null) return;
                // When offline, only an OK dialog is shown and no request is sent.
                if (!Utility.isConnectingToInternet(this.getApplicationContext())) {
                    alertDialog = TestUtil.showAlertDialog(QuestionFlowActivity.this, "", CommonUtils.findString("internetUnavailable", R.string.internetUnavailable), CommonUtils.findString("action_OK", R.string.action_OK), false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                } else {

                    // Confirmation dialog with the language name filled into the message. This
                    // listener, for the right button, cancels it.
                    DialogMetaData dialogMetaData = new DialogMetaData(String.format(CommonUtils.findString("msg_language_toggle_confirm", R.string.msg_language_toggle_confirm), languageName), CommonUtils.findString("action_OK", R.string.action_OK), CommonUtils.findString("action_CANCEL", R.string.action_CANCEL), false, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (alertDialog != null)
                                alertDialog.cancel();
                        }
                    });
                    // The left button confirms: it closes the dialog and sends the toggle request
                    // for the active question's sid.
                    dialogMetaData.setLeftButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            runToggleQuestionApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(), userDetails.getAmcatId(), String.valueOf(activeQuestion.getSid()), languageCode, new ApiCallBacks() {

                                @Override
                                public void onApiSuccess(ApiResponse response) {
                                    // The in-memory default language changes only if the database
                                    // update touched at least one row.
                                    int rowsUpdated = UserDatabaseHelper.updateModuleInfoDefaultLanguage(QuestionFlowActivity.this.getApplicationContext(), moduleInfo.getModuleId(), languageCode);
                                    if (rowsUpdated > 0) {
                                        moduleInfo.setDefaultLanguage(languageCode);
                                    }
                                    // Removing before posting leaves a single ping chain. post
                                    // runs the runnable at once, and it then reposts itself every
                                    // minute.
                                    aliveHandler.removeCallbacks(aliveApiRunnable);
                                    aliveHandler.post(aliveApiRunnable);
                                    // The app language is changed last, after the ping chain has
                                    // been restarted.
                                    QuestionFlowActivity.this.changeAppLanguage(languageCode, Constants.Trigger.NO.getValue(), QuestionFlowActivity.this.getClass().getName(), false);
                                }

                                @Override
                                public void onApiError(Exception e) {
                                    // On error the progress dialog is hidden and the exception
                                    // goes to the shared handler.
                                    hideProgressDialog();
                                    BaseTestAmcatException.handleException(QuestionFlowActivity.this, e);
                                }

                            });
                        }
                    });

                    alertDialog = TestUtil.showAppAlertDialog(this, dialogMetaData);
                }
                break;
            // A question-fetch retry shows the action bar again and fetches based on the module's
            // status.
            case "ACTION_RETRY_QUESTION_FETCH":
                showActionbar();
                fetchQuestionViaModuleStatus(moduleInfo);
                break;
        }
    }

    /**
     * Returns the pager last set by getFragmentQuestionType, which may be left over from an
     * earlier question.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Page events are not used here; subclasses can override these.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Both helpers check for a missing action bar first.
     */
    public void showActionbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }

    public void hideActionbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

}

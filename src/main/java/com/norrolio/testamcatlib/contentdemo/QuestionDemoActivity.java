/*
 * Shows one demo question in a fragment and, in question-delivered mode, keeps fetching the next
 * one after each answer. The question, module id and delivered count arrive as intent extras. When
 * a fragment reports a completed answer, a count of zero or more is increased and a new question
 * is requested with QuestionByPassActivity.runDebugQuestionApi; a negative count, which comes from
 * sid mode, finishes the screen. Each new question has its images downloaded first, and only then
 * is its fragment built and swapped in for the current one, with the toolbar title updated.
 */
package com.norrolio.testamcatlib.contentdemo;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ImageDownloadAsyncTask;
import com.norrolio.testamcatlib.network.ImageDownloaderTask;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.TestUtil;

import org.json.JSONException;

public class QuestionDemoActivity extends QuestionDemoParentActivity implements FragmentSingleButtonInteractionCallback {

    private Fragment currentFragment;
    /**
     * Stays at 1 and is passed to every fragment that is built.
     */
    private int totalQuestionsCount = 1;
    private Question activeQuestion;
    private String moduleId;
    /**
     * -1 means sid mode, where the screen ends after one answer; zero or more is the number of
     * questions delivered so far in the module.
     */
    private int countQuestionDelivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment is bound only when a question came in the extras; without one the screen
        // opens with no question shown.
        if (activeQuestion != null) {
            setToolbarTitle();
            currentFragment = getFragmentQuestionType(activeQuestion.getQuestionType(),
                    activeQuestion, totalQuestionsCount, new Bundle());
            bindFragment(currentFragment, null);
        }
    }

    private void setToolbarTitle() {
        // For module id "M1" and sid 7 the title reads "modID: M1/SID: 7".
        String moduleTitle = "modID: " + moduleId + "/SID: " + activeQuestion.getSid();
        setupToolbar(R.id.toolbar_base_question_activity, moduleTitle, false, false, false);
    }

    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
        activeQuestion = getIntent().getParcelableExtra("EXTRA_DEMO_QUESTION");
        moduleId = getIntent().getStringExtra("EXTRA_MODULE_ID");
        // A missing extra falls back to -1, which makes the screen finish after the first answer.
        countQuestionDelivered = getIntent().getIntExtra("EXTRA_QUESTION_DELIVERED_COUNT", -1);
    }


    @Override
    public void onActionPerformed(Intent data) {
        // A missing intent or action is logged as an exception and otherwise ignored.
        if (data != null) {
            if (data.getAction() != null) {
                String action = data.getAction();
                switch (action) {
                    case "EXTRA_SJT_VIEW":
                        String sjtAnswer = data.getStringExtra("EXTRA_SJT_ANSWER");
                        // For example a count of 2 becomes 3, and the next question is requested
                        // with questionDelivered "3".
                        if (countQuestionDelivered >= 0) {
                            countQuestionDelivered++;
                            getNextQuestion();

                        } else {

                            // A negative count means sid mode, where there is no next question to
                            // fetch.
                            finish();

                        }
                        break;
                    case "EXTRA_BIOMETRIC_VIEW":
                        String bioMetricData = data.getStringExtra("EXTRA_BIOMETRIC_ANSWER");
                        if (countQuestionDelivered >= 0) {
                            countQuestionDelivered++;
                            getNextQuestion();
                        } else {
                            finish();
                        }
                        break;
                    case "EXTRA_PERSONALITY_VIEW":
                        String personalityAnswer = data.getStringExtra("EXTRA_SJT_ANSWER");
                        if (countQuestionDelivered >= 0) {
                            countQuestionDelivered++;
                            getNextQuestion();
                        } else {
                            finish();
                        }
                        break;

                    // A completed multiple choice question follows the same rule as the other
                    // three actions above.
                    case "ACTION_SIMPLE_MCQ_QUESTION_COMPLETE":

                        String singleChoiceAnswerKey = data.getStringExtra("EXTRA_SELECTED_ANSWER");
                        if (countQuestionDelivered >= 0) {
                            countQuestionDelivered++;
                            getNextQuestion();
                        } else {
                            finish();
                        }

                        break;
                    default:
                        break;
                }

            } else {
                AMLog.e(new Exception("intent action is null for onActionPerformed()"));
            }
        } else {
            AMLog.e(new Exception("intent is null for onActionPerformed()"));
        }
    }

    /**
     * Left empty, so a module exit reported to this demo screen has no effect here.
     */
    @Override
    protected void handleModuleExit(String message, ModuleStatus status) {

    }

    private void getNextQuestion() {
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
        // Always sent in delivered mode, so the empty sid string is never added to the request.
        QuestionByPassActivity.runDebugQuestionApi(QuestionDemoActivity.this, authDetail.getApiToken(), authDetail.getApiSecretKey(), moduleId,
                String.valueOf(countQuestionDelivered), "", true, new ApiCallBacks() {
                    @Override
                    public void onApiSuccess(ApiResponse response) {

                        try {
                            hideProgressDialog();
                            // activeQuestion is replaced before the download starts because the
                            // download callbacks build the fragment from this field, not from the
                            // argument they were given.
                            activeQuestion = Question.parseQuestion(new CustomJsonObject((String) response.getData()));
                            if (activeQuestion != null) {
                                // The same type codes as on the entry screen pick the biometric
                                // downloader with request type 1 or 2.
                                if (activeQuestion.getQuestionType() == 110) {
                                    handleImageDownloads(activeQuestion.getBioMetricData().getData(), 1);
                                } else if (activeQuestion.getQuestionType() == 111) {
                                    handleImageDownloads(activeQuestion.getBioMetricData().getData(), 2);
                                } else {
                                    handleImageDownloads(activeQuestion);
                                }
                            } else {
                                TestUtil.showErrorDialog(QuestionDemoActivity.this,
                                        CommonUtils.findString("successfully_downloaded", R.string.successfully_downloaded),
                                        "Active Question is null");
                            }

                        } catch (JSONException e) {
                            // The progress dialog was already hidden above, so only the error
                            // dialog is shown here.
                            e.printStackTrace();
                            TestUtil.showErrorDialog(QuestionDemoActivity.this,
                                    CommonUtils.findString("successfully_downloaded", R.string.successfully_downloaded),
                                    e.getMessage());
                        } catch (CriticalValueInvalidException e) {
                            e.printStackTrace();
                            onApiError(e);
                        }
                    }

                    @Override
                    public void onApiError(Exception e) {
                        hideProgressDialog();
                        TestUtil.showErrorDialog(QuestionDemoActivity.this, CommonUtils.findString("error_dialog_title",
                                R.string.error_dialog_title), e.getMessage());
                    }
                });


    }

    public void handleImageDownloads(Question question) {
        ImageDownloadAsyncTask imageTask = new ImageDownloadAsyncTask(this, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse response) {
                hideProgressDialog();
                setToolbarTitle();
                // The old fragment is kept so bindFragment can be told which fragment the new one
                // replaces; it must be saved before currentFragment is overwritten.
                Fragment newFragment = currentFragment;
                currentFragment = getFragmentQuestionType(activeQuestion.getQuestionType(),
                        activeQuestion, totalQuestionsCount, new Bundle());
                bindFragment(currentFragment, newFragment);
                AMLog.d("Success Hurray");
            }

            @Override
            public void onApiError(Exception e) {
                hideProgressDialog();
                // On failure the previous fragment stays bound and only a log line is written.
                AMLog.d("Failure Better luck next time");

            }
        });
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
        imageTask.execute(new Question[]{question});
    }

    public void handleImageDownloads(String biometricData, int requestType) {
        ImageDownloaderTask imageTask = new ImageDownloaderTask(QuestionDemoActivity.this, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse response) {
                hideProgressDialog();
                setToolbarTitle();
                // The saved image path is set on the question before the fragment is built, so the
                // new fragment receives it.
                activeQuestion.getBioMetricData().setImageSavedPath((String) response.getData());
                Fragment newFragment = currentFragment;
                currentFragment = getFragmentQuestionType(activeQuestion.getQuestionType(),
                        activeQuestion, totalQuestionsCount, new Bundle());
                bindFragment(currentFragment, newFragment);
                AMLog.d("Success Hurray");
            }

            @Override
            public void onApiError(Exception e) {
                hideProgressDialog();
                AMLog.d("Failure Better luck next time");

            }
        }, requestType, "biometricRequest");
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
        imageTask.execute(new String[]{biometricData});

    }

    @Override
    public boolean handleOnBackPress() {
        return false;
    }

    @Override
    public boolean handleQuitTest() {
        return false;
    }
}

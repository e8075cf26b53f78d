/*
 * Lets a user fetch one demo question for a module, either by how many questions were already
 * delivered or by a specific question sid, and then open it in QuestionDemoActivity. The radio
 * group picks the mode and shows the matching input. Submit reads the inputs into fields and calls
 * the static runDebugQuestionApi, which sends a signed POST. The JSON in the response is parsed
 * into a Question, and its images are fetched: types 110 and 111 use the biometric downloader, all
 * other types use the general one. Only then is the demo screen started, with the question, module
 * id and count as extras. QuestionDemoActivity reuses runDebugQuestionApi to fetch each following
 * question.
 */
package com.norrolio.testamcatlib.contentdemo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.AmcatBaseActivity;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.network.ImageDownloadAsyncTask;
import com.norrolio.testamcatlib.network.ImageDownloaderTask;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.ProceedButtonView;

import org.json.JSONException;

public class QuestionByPassActivity extends AmcatBaseActivity {

    private ProceedButtonView btnSubmit;
    private EditText edtModuleId, edtQuestionDeliverCount, edtNextSId;
    private LinearLayout llQuestionContainer, llSidContainer;
    /**
     * moduleId and questionCount are set at submit time and read again inside the image download
     * callbacks, where they are forwarded as extras, so they must not change between the request
     * and that callback.
     */
    private String moduleId;
    private String nextSid;
    private int questionCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_by_pass);
        // findViews must run after setContentView, because findViewById returns null for views
        // that are not yet inflated.
        extractParcelledData();
        findViews();
    }


    private void findViews() {
        TextView txtQSId = (TextView) findViewById(R.id.question_by_pass_q_sid);
        TextView txtQDeliverdCount = (TextView) findViewById(R.id.question_by_pass_question_delivered_count);
        TextView txtModuleId = (TextView) findViewById(R.id.question_by_pass_unique_module_id);
        edtModuleId = (EditText) findViewById(R.id.editText_moduleId_question_by_pass);
        edtQuestionDeliverCount = (EditText) findViewById(R.id.editText_questionDelivered_question_by_pass);
        edtNextSId = (EditText) findViewById(R.id.editText_nextSid_question_by_pass);
        llQuestionContainer = (LinearLayout) findViewById(R.id.ll_questionDeliverContainer_question_by_pass);
        llSidContainer = (LinearLayout) findViewById(R.id.ll_sid_container_question_by_pass);
        txtQSId.setText(CommonUtils.findString("question_by_pass_q_sid", R.string.question_by_pass_q_sid));
        txtQDeliverdCount.setText(CommonUtils.findString("question_by_pass_question_delivered_count",
                R.string.question_by_pass_question_delivered_count));
        txtModuleId.setText(CommonUtils.findString("question_by_pass_unique_module_id", R.string.question_by_pass_unique_module_id));
        edtModuleId.setHint(CommonUtils.findString("question_by_pass_enter_required_module_id",
                R.string.question_by_pass_enter_required_module_id));
        edtQuestionDeliverCount.setHint(CommonUtils.findString("question_by_pass_no_of_q_delivered",
                R.string.question_by_pass_no_of_q_delivered));
        edtNextSId.setHint(CommonUtils.findString("question_by_pass_enter_required_question_sid",
                R.string.question_by_pass_enter_required_question_sid));

        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup_question_by_pass);

        // The mode listener and the submit handler are only wired when the radio group exists;
        // without it the submit button never gets a click handler and is never enabled here.
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Only one of the two input containers is visible at a time, and the submit
                    // handler reads the mode from the same checked id.
                    if (checkedId == R.id.radioButton_QuestionDelivered_question_by_pass) {
                        llQuestionContainer.setVisibility(View.VISIBLE);
                        llSidContainer.setVisibility(View.GONE);
                    } else if (checkedId == R.id.radioButton_sid_question_by_pass) {
                        llQuestionContainer.setVisibility(View.GONE);
                        llSidContainer.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Checking this button fires the listener registered just above, so the screen opens
            // in question-delivered mode with the sid container hidden.
            radioGroup.check(R.id.radioButton_QuestionDelivered_question_by_pass);
            btnSubmit = (ProceedButtonView) findViewById(R.id.btn_submit_question_by_pass);
            btnSubmit.setText(CommonUtils.findString("question_by_pass_get_question", R.string.question_by_pass_get_question));
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled at once so repeated taps cannot start parallel requests; the
                    // no-data branch, every error callback and the image download callbacks enable
                    // it again.
                    btnSubmit.setEnabled(false);
                    moduleId = edtModuleId.getText().toString();
                    boolean isQuestionDeliverModeOn;

                    isQuestionDeliverModeOn = radioGroup.getCheckedRadioButtonId() == R.id.radioButton_QuestionDelivered_question_by_pass;

                    if (edtQuestionDeliverCount != null) {

                        try {
                            // In delivered mode "3" gives 3 and unparsable text such as "" or
                            // "abc" falls to the catch and gives 0; in sid mode the value is -1.
                            questionCount = isQuestionDeliverModeOn ? Integer.parseInt(edtQuestionDeliverCount.getText().toString()) : -1;
                        } catch (NumberFormatException e) {
                            questionCount = 0;
                        }

                    }
                    if (edtNextSId != null) {

                        // In delivered mode nextSid is cleared to null, so a sid typed earlier is
                        // never sent with a count.
                        nextSid = !isQuestionDeliverModeOn ? edtNextSId.getText().toString() : null;
                    }
                    // Forces -1 in sid mode even if the count field was missing and questionCount
                    // kept an earlier value; QuestionDemoActivity treats a negative count as a
                    // single question and finishes after it is answered.
                    questionCount=isQuestionDeliverModeOn ? questionCount : -1;
                    showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));

                    // The count is always sent as text, for example "-1" in sid mode, and
                    // runDebugQuestionApi drops whichever of count or sid the chosen mode does not
                    // use.
                    runDebugQuestionApi(QuestionByPassActivity.this, authDetail.getApiToken(),
                            authDetail.getApiSecretKey(),
                            moduleId, String.valueOf(questionCount), nextSid, isQuestionDeliverModeOn, new ApiCallBacks() {
                                @Override
                                public void onApiSuccess(ApiResponse response) {
                                    // The dialog is hidden here and shown again by the image
                                    // download step, so the user sees one wait message per stage.
                                    hideProgressDialog();
                                    try {
                                        if (response.getData() != null) {
                                            Question propertyQuestion = Question.parseQuestion(new CustomJsonObject((String) response.getData()));
                                            // Types 110 and 111 carry biometric data and go to the
                                            // biometric downloader with request type 1 or 2; every
                                            // other type uses the question image downloader.
                                            if (propertyQuestion.getQuestionType() == 110) {
                                                handleImageDownloadsForBiometric(propertyQuestion, 1);
                                            }
                                            else if (propertyQuestion.getQuestionType() == 111) {
                                                handleImageDownloadsForBiometric(propertyQuestion, 2);
                                            }
                                            else {
                                                handleImageDownloads(propertyQuestion);
                                            }
                                        } else {
                                            // With no data the image step is skipped, so the
                                            // button has to be enabled again here.
                                            btnSubmit.setEnabled(true);
                                            TestUtil.showErrorDialog(QuestionByPassActivity.this, CommonUtils.findString("successfully_downloaded", R.string.successfully_downloaded),
                                                    "No Data Found.\nTry other values");
                                        }
                                    } catch (JSONException e) {
                                        // Parse failures are routed into onApiError so that the
                                        // button, the progress dialog and the error dialog are
                                        // handled exactly as for a network error.
                                        onApiError(e);
                                    } catch (CriticalValueInvalidException e) {
                                        e.printStackTrace();
                                        onApiError(e);
                                    }
                                }

                                @Override
                                public void onApiError(Exception e) {
                                    btnSubmit.setEnabled(true);
                                    hideProgressDialog();
                                    TestUtil.showErrorDialog(QuestionByPassActivity.this, CommonUtils.findString("successfully_downloaded", R.string.successfully_downloaded),
                                            e.getMessage());
                                }
                            });

                }
            });
            // Enabled once setup is done; from here on the button is only disabled while a request
            // is in flight.
            btnSubmit.setEnabled(true);
        }
    }


    /**
     * Downloads the images referenced by the question and, on success, opens the demo screen; it
     * shows its own progress dialog and re-enables the submit button in both outcomes.
     */
    public void handleImageDownloads(final Question ques) {
        ImageDownloadAsyncTask imageTask = new ImageDownloadAsyncTask(this, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse response) {
                hideProgressDialog();
                btnSubmit.setEnabled(true);
                Intent intent = getBaseForwardIntent();
                // Types 3 and 119 stop here with a message instead of opening the demo screen.
                if (ques != null && (ques.getQuestionType() == 3 || ques.getQuestionType() == 119)) {
                    TestUtil.showErrorDialog(QuestionByPassActivity.this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), "These module type handling is under progress");
                } else {

                    intent.setClass(QuestionByPassActivity.this, QuestionDemoActivity.class);
                    // These extra keys must match the ones
                    // QuestionDemoActivity.extractParcelledData reads back.
                    intent.putExtra("EXTRA_DEMO_QUESTION", ques);
                    intent.putExtra("EXTRA_MODULE_ID", moduleId);
                    intent.putExtra("EXTRA_QUESTION_DELIVERED_COUNT", questionCount);
                    startActivity(intent);
                    AMLog.d("Success Hurray");
                }


            }

            @Override
            public void onApiError(Exception e) {
                btnSubmit.setEnabled(true);
                hideProgressDialog();
                // On failure only a log line is written; no dialog is shown and the demo screen is
                // not opened.
                AMLog.d("Failure Better luck next time");

            }
        });
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
        imageTask.execute(new Question[]{ques});
    }


    /**
     * Builds and sends the demo question request and reports the outcome through callBacks; it
     * holds no activity state, so any context holding a token and secret key can call it.
     */
    public static void runDebugQuestionApi(Context context, String token, String secretKey, String moduleId,
                                           String questionDelivered, String nextSid, boolean isQuestionDeliverModeOn,
                                           ApiCallBacks callBacks) {
        ApiUrl apiUrl = new ApiUrl("en");
        String url = apiUrl.getURL("URL_DEMO_QUESTION");
        ApiParams params = new ApiParams(1, url);
        params.addParamPair("moduleId", moduleId);
        // Only the parameter that fits the mode is added: delivered mode with "3" adds
        // questionDelivered=3, and sid mode with "Q7" adds nextSId=Q7 instead.
        if (questionDelivered != null && isQuestionDeliverModeOn) {
            AMLog.d("param questionDelivered : " + questionDelivered);
            params.addParamPair("questionDelivered", questionDelivered);
        }
        if (nextSid != null && !isQuestionDeliverModeOn) {
            AMLog.d("param nextSId : " + nextSid);
            params.addParamPair("nextSId", nextSid);
        }
        // The signature is computed after every parameter pair is added, so it covers them all; a
        // parameter added after this line would not be covered by the signature.
        String signature = ApiSignature.createSignature(token, secretKey, params.getParamMap(), params.getUrl(), Utility.getHttpMethodString(params.getHttpMethod()));
        AMLog.d("Api Signature : " + signature);
        AMLog.d("param moduleId : " + moduleId);
        // The token and the signature travel as headers rather than parameters, so adding them
        // does not change what was signed.
        params.addHeaderPair("X-Api-AuthToken", token);
        params.addHeaderPair("X-Api-Signature", signature);

        ApiUtil.executePostRequest(context, params.createRequestParams("RUN_DEBUG_QUESTION_TAG"), callBacks);

    }

    /**
     * @param question
     *         question
     * @param requestType
     *         requesttype of biometric
     */
    public void handleImageDownloadsForBiometric(final Question question, int requestType) {
        // The biometric downloader takes the request type and a fixed request key; on success the
        // response data is the path where the image was saved.
        ImageDownloaderTask imageTask = new ImageDownloaderTask(QuestionByPassActivity.this, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse response) {
                hideProgressDialog();
                btnSubmit.setEnabled(true);
                // The saved path is written onto the question before it is put into the intent, so
                // the demo screen receives it with the question.
                question.getBioMetricData().setImageSavedPath((String) response.getData());
                AMLog.d("saved image path" + response.getData());
                Intent intent = getBaseForwardIntent();
                intent.setClass(QuestionByPassActivity.this, QuestionDemoActivity.class);
                intent.putExtra("EXTRA_DEMO_QUESTION", question);
                intent.putExtra("EXTRA_MODULE_ID", moduleId);
                intent.putExtra("EXTRA_QUESTION_DELIVERED_COUNT", questionCount);
                startActivity(intent);
                AMLog.d("Success Hurray");

            }

            @Override
            public void onApiError(Exception e) {
                btnSubmit.setEnabled(true);
                hideProgressDialog();
                AMLog.d("Failure Better luck next time");

            }
        }, requestType, "biometricRequest");
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
        // The question's biometric data string is the only input passed to the task.
        imageTask.execute(new String[]{question.getBioMetricData().getData()});

    }

}

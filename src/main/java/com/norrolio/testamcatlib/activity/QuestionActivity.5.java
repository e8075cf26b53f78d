package com.norrolio.testamcatlib.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.AutomataEditorFragment;
import com.norrolio.testamcatlib.fragments.VITestingFragment;
import com.norrolio.testamcatlib.fragments.dialogs.ChatAlertDialogFragment;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.AutomataQuestion;
import com.norrolio.testamcatlib.model.ChatSimulationHistory;
import com.norrolio.testamcatlib.model.ChatSimulationQuestion;
import com.norrolio.testamcatlib.model.ChatSimulationSubAnswer;
import com.norrolio.testamcatlib.model.MultiChatSummarySubAnswer;
import com.norrolio.testamcatlib.model.SvrCBTModel;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONException;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Hosts the question fragments of a test module and handles the actions they post.
 */
public class QuestionActivity extends QuestionFlowActivity implements FragmentSingleButtonInteractionCallback {

    /**
     * This field is used only as a prefix in the audio log messages. The switch works on the local
     * action variable instead.
     */
    private String action;
    private boolean isLastQuestion;
    private ArrayList<ChatSimulationHistory> chatHistoryList;
    private ArrayList<String> navigationLog;
    private Answer simpleMCQAnswer;
    private String automataCompileCode;
    private AlertDialog alertDialog;
    private Fragment currentFragment;
    /**
     * Written and read from more than one thread, hence volatile. It serves as the answer number
     * on Svar answers and as the index passed to getNextQuestionFromDb when a video answer is
     * recorded again.
     */
    protected volatile int preloadedQuestionIndex;

    private long timeStampQuestionStart;
    private long timeStampQuestionStartReset;
    private long timeStampQuestionSubmit;
    private int orientationChanged;
    /**
     * Set to true for every Svar answer that is accepted here, and set to false just before an
     * answer whose audio length was rejected is submitted after the user confirms the dialog.
     */
    private  boolean flagSvarAnswerInsertInDB = true;

    /**
     * Handles the actions posted by the question fragments: builds and submits answers, runs the
     * automata compile and save calls, and drives the device checks. Actions not handled here go to
     * the super class implementation.
     *
     * @param intent incoming intent which is then filtered based on actions and processed.
     */
    @Override
    public void onActionPerformed(Intent intent) {
        // A missing intent or action is ignored, so the switch never receives a null string, which
        // would throw.
        if (intent == null || intent.getAction() == null) return;
        String action = intent.getAction();
        switch (action) {
            case "ACTION_RETRY_AUTOMATA_CONNECTION":
                showActionbar();
                handleImageDownloads(activeQuestion);
                break;
            case "ACTION_RETRY_AUTOMATA_COMPILE":
                runAutomataCompileApi(testAppStatus.getLoginDomain(), amcatId, moduleId,
                        String.valueOf(activeQuestion.getSid()),
                        automataCompileCode, String.valueOf(((AutomataQuestion) activeQuestion).getDefaultAutomataLang()),
                        "4",
                        String.valueOf(((AutomataQuestion) activeQuestion).getRunTypeCode()),
                        authDetail.getApiToken(), authDetail.getApiSecretKey());
                break;
            case "ACTION_WRITEX_QUESTIOIN":
                String strWrittenAns = intent.getStringExtra("EXTRA_WRITTEN_ANSWER");
                if (strWrittenAns != null) {
                    timeStampQuestionSubmit = System.currentTimeMillis();
                    Answer wdAnswer = new Answer(activeQuestion.getSid());
                    // no recorded start time: count the answer as taking 30 seconds
                    if (timeStampQuestionStartReset == 0)
                        timeStampQuestionStartReset = (timeStampQuestionSubmit - 30000);
                    // Milliseconds are truncated to whole seconds, so 45,900 ms becomes 45.
                    wdAnswer.setTimeTaken((int) ((timeStampQuestionSubmit -
                            timeStampQuestionStartReset) / 1000));
                    wdAnswer.setAnswerResponse(strWrittenAns);
                    wdAnswer.setQuestionType(activeQuestion.getQuestionType());
                    wdAnswer.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                    UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), wdAnswer);
                    submitAnswer(wdAnswer);
                }
                break;
            case "ACTION_EMAIL_QUESTIOIN":
                @SuppressWarnings("unchecked") HashMap<String, Object> emailWrittenAns =
                        (HashMap<String, Object>) intent.getSerializableExtra("EXTRA_WRITTEN_EMAIL_ANSWER");
                if (emailWrittenAns != null) {
                    timeStampQuestionSubmit = System.currentTimeMillis();
                    Answer wdAnswer = new Answer(activeQuestion.getSid());
                    // no recorded start time: count the answer as taking 30 seconds
                    if (timeStampQuestionStartReset == 0)
                        timeStampQuestionStartReset = (timeStampQuestionSubmit - 30000);
                    wdAnswer.setTimeTaken((int) ((timeStampQuestionSubmit -
                            timeStampQuestionStartReset) / 1000));
                    wdAnswer.setAnswerResponse(emailWrittenAns);
                    wdAnswer.setQuestionType(activeQuestion.getQuestionType());
                    wdAnswer.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                    UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), wdAnswer);
                    submitAnswer(wdAnswer);
                } else
                    Toast.makeText(this, CommonUtils.findString("label_error",
                            R.string.label_error), Toast.LENGTH_SHORT).show();
                break;
            case "ACTION_CONTENT_MODERATION_QUESTION_COMPLETE":
                String strContentModerationAns = intent.getStringExtra("EXTRA_SELECTED_ANSWER");
                if (strContentModerationAns != null) {
                    timeStampQuestionSubmit = System.currentTimeMillis();
                    Answer contentModerationAnswer = new Answer(activeQuestion.getSid());
                    // The time is measured from timeStampQuestionStart rather than the reset
                    // start, so there is no 30 second fallback here.
                    contentModerationAnswer.setTimeTaken((int) ((timeStampQuestionSubmit -
                            timeStampQuestionStart) / 1000));
                    Gson gson = new Gson();
                    // Gson parses the JSON object into a map, and numeric values become Double.
                    // Malformed JSON throws a JsonSyntaxException.
                    contentModerationAnswer.setAnswerResponse((Map) gson.fromJson(strContentModerationAns,
                            new TypeToken<HashMap<String, Object>>() {
                            }.getType()));
                    contentModerationAnswer.setQuestionType(activeQuestion.getQuestionType());
                    contentModerationAnswer.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                    UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), contentModerationAnswer);
                    submitAnswer(contentModerationAnswer);
                }
                break;
            case "ACTION_CALL_INITIATION_ACCEPTED":
                handleQuestionAudioDownload(activeQuestion);
                break;
            case "ACTION_CHAT_LOGIN_ACCEPTED":
                ChatSimulationQuestion chatQuestion = (ChatSimulationQuestion) activeQuestion;
                // The audio-query template opens the chat dialog as view type 3. Every other
                // template uses type 2.
                if ("audio-query".equals(chatQuestion.getTemplateName())) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("EXTRA_VIEW_TYPE_CHAT_DIALOG", 3);
                    ChatAlertDialogFragment.getInstance(bundle).show(getFragmentManager(), "ChatAlertDialogFragment");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("EXTRA_VIEW_TYPE_CHAT_DIALOG", 2);
                    ChatAlertDialogFragment.getInstance(bundle).show(getFragmentManager(),
                            "ChatAlertDialogFragment");
                }
                break;
            case "ACTION_CHAT_INITIATION_ACCEPTED":
                handleImageDownloads(activeQuestion);
                break;
            case "ACTION_CHAT_MCQ_QUESTION_COMPLETE":
                String strAns = intent.getStringExtra("EXTRA_SELECTED_ANSWER");
                int counter = intent.getIntExtra("EXTRA_COUNTER_VALUE", 0);
                ChatSimulationHistory history = intent.getParcelableExtra("EXTRA_CHAT_SIMULATION_HISTORY");
                // The history entry is added before the answer is checked, so the list grows even
                // when no answer string arrives.
                chatHistoryList.add(history);
                if (strAns != null) {
                    timeStampQuestionSubmit = System.currentTimeMillis();
                    Answer chatAnswer = new Answer(activeQuestion.getSid());
                    ChatSimulationSubAnswer subAnswer = new ChatSimulationSubAnswer(strAns,
                            navigationLog, counter);
                    subAnswer.setChatHistory(chatHistoryList);
                    chatAnswer.setAnswerResponse(subAnswer.toString());
                    chatAnswer.setTimeTaken((int) ((timeStampQuestionSubmit - timeStampQuestionStart) / 1000));
                    chatAnswer.setQuestionType(activeQuestion.getQuestionType());
                    chatAnswer.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                    UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), chatAnswer);
                    submitAnswer(chatAnswer);
                }
                break;
            case "ACTION_HIT_MIS_API":
                String searchParams = intent.getStringExtra("EXTRA_MIS_SEARCH_PARAMS");
                String tableName = intent.getStringExtra("EXTRA_MIS_SEARCH_TABLE_NAME");
                runChatMisItemApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(),
                        authDetail.getApiSecretKey(), tableName, searchParams, new ApiCallBacks() {
                            @Override
                            public void onApiSuccess(ApiResponse response) {
                                AMLog.d("Api Response: " + response.getData());
                                hideProgressDialog();
                                // The MIS result goes back as a local broadcast that only this
                                // app's receivers get.
                                Intent intent = new Intent("ACTION_MIS_QUERY_RESULT");
                                intent.putExtra("EXTRA_MIS_SEARCH_RESULT", (String) response.getData());
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }

                            @Override
                            public void onApiError(Exception error) {
                                AMLog.e(error);
                                hideProgressDialog();
                            }
                        });
                break;
            case "ACTION_MIC_CALIBRATION":
                CommonUtils.saveLogIntoDB(getApplicationContext(), "micstatus", "success", "info",
                        "Mic calibration completed", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                // Marking the tutorial as 22 is recorded before the module status is used to fetch
                // the next question.
                testAppStatus.setTutorialDisplayed(22);
                fetchQuestionViaModuleStatus(moduleInfo);
                break;
            case "ACTION_HEADPHONE_TEST_SUCCESSFUL":
                CommonUtils.saveLogIntoDB(getApplicationContext(), "speakerstatus", "success", "info",
                        "Headphone Test completed", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                startMicTesting("ACTION_HEADPHONE_TEST_SUCCESSFUL");
                break;
            case "actionIllustrationFragment":
                // The headphone test starts first, and the super class then also handles this
                // action.
                startHeadPhoneTesing("actionIllustrationFragment");
                super.onActionPerformed(intent);
                break;
            case "ACTION_MIC_CALIBRATION_FAILED":
                CommonUtils.saveLogIntoDB(getApplicationContext(), "micfail", "Failed", "error",
                        "Mic Testing Failed", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                getTimeProgressView().shedTimer();
                prepareViewErrorPage("ACTION_MIC_CALIBRATION_FAILED");
                break;
            case "ACTION_RETRY_RECORDING":
                CommonUtils.saveLogIntoDB(getApplicationContext(), "speakerstatus", "Retry Recording", "info",
                        "Attempt to retry recording", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                startMicTesting("ACTION_RETRY_RECORDING");
                break;
            case "ACTION_CALL_SIMULATION_SUMMARY_COMPLETE":
                String strSummaryAns = intent.getStringExtra("EXTRA_SELECTED_ANSWER");
                @SuppressWarnings("unchecked") LinkedHashMap<String, Integer> linkedHashMap = (LinkedHashMap<String, Integer>) intent.getSerializableExtra("EXTRA_CHAT_DOC");
                String strChatPassage = intent.getStringExtra("EXTRA_CHAT_PASSAGE");
                String strStartTime = intent.getStringExtra("EXTRA_START_TIME");
                String strEndTime = intent.getStringExtra("EXTRA_END_TIME");
                int timeIdle = intent.getIntExtra("EXTRA_TIME_IDLE", 0);
                int timeTyping = intent.getIntExtra("EXTRA_TIME_TYPING", 0);
                ArrayList<MultiChatSummarySubAnswer.ChatDoc> listOfChatDocs = new ArrayList<>();
                // EXTRA_CHAT_DOC must be present. A LinkedHashMap keeps insertion order, so the
                // chat docs stay in the order the fragment sent them.
                for (Map.Entry<String, Integer> stringIntegerEntry : linkedHashMap.entrySet()) {
                    MultiChatSummarySubAnswer.ChatDoc chatDoc = new MultiChatSummarySubAnswer.ChatDoc();
                    chatDoc.text = stringIntegerEntry.getKey();
                    chatDoc.value = stringIntegerEntry.getValue();
                    listOfChatDocs.add(chatDoc);
                }
                if (strSummaryAns != null) {
                    timeStampQuestionSubmit = System.currentTimeMillis();
                    Answer chatSummaryAnswer = new Answer(activeQuestion.getSid());
                    MultiChatSummarySubAnswer msSubAnswer =
                            new MultiChatSummarySubAnswer(strSummaryAns, strChatPassage, listOfChatDocs,
                                    strStartTime, strEndTime, timeIdle, timeTyping, false);
                    chatSummaryAnswer.setAnswerResponse(msSubAnswer.toString());
                    chatSummaryAnswer.setTimeTaken((int) ((timeStampQuestionSubmit - timeStampQuestionStart) / 1000));
                    chatSummaryAnswer.setQuestionType(activeQuestion.getQuestionType());
                    chatSummaryAnswer.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                    chatSummaryAnswer.setModuleTimeLeft(getTimeProgressView().getTimeLeft());
                    UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), chatSummaryAnswer);
                    submitAnswer(chatSummaryAnswer);
                }
                break;
            case "ACTION_AUDIO_FILE_ERROR":
                CommonUtils.saveLogIntoDB(getApplicationContext(), "ACTION_AUDIO_FILE_ERROR",
                        this.action + TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"), "info",
                        "QuestionActivity" + ": Audio file is null ", isSvarIdLogin(),
                        isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                // The dialog cannot be cancelled, so its button, which quits the test, is the only
                // way out.
                alertDialog =
                        TestUtil.showAlertDialog(this, "", CommonUtils.findString("something_went_wrong",
                                R.string.something_went_wrong), "", false,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        handleQuitTest();
                                        alertDialog.dismiss();
                                    }
                                });
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                break;
            case "ACTION_TESTCASE_VIEW_CREATED":
                // The first compile runs the question's initial code with "0" as the fourth string
                // argument, where a user compile passes "4".
                automataCompileCode = ((AutomataQuestion) activeQuestion).getInitialCode();
                runAutomataCompileApi(testAppStatus.getLoginDomain(), amcatId, moduleId,
                        String.valueOf(activeQuestion.getSid()),
                        automataCompileCode, String.valueOf(((AutomataQuestion) activeQuestion).getDefaultAutomataLang()),
                        "0",
                        String.valueOf(((AutomataQuestion) activeQuestion).getRunTypeCode()),
                        authDetail.getApiToken(), authDetail.getApiSecretKey());
                break;
            case "ACTION_AUTOMATA_COMPILE":
                String strCode = intent.getStringExtra("EXTRA_AUTOMATA_CODE");
                showProgressDialog(CommonUtils.findString("msg_automata_Compiling_code",
                        R.string.msg_automata_Compiling_code));
                // The code is kept so that ACTION_RETRY_AUTOMATA_COMPILE resends the same source.
                automataCompileCode = strCode;
                runAutomataCompileApi(testAppStatus.getLoginDomain(), amcatId, moduleId,
                        String.valueOf(activeQuestion.getSid()),
                        automataCompileCode, String.valueOf(((AutomataQuestion) activeQuestion).getDefaultAutomataLang()),
                        "4",
                        String.valueOf(((AutomataQuestion) activeQuestion).getRunTypeCode()),
                        authDetail.getApiToken(), authDetail.getApiSecretKey());
                break;
            case "ACTION_AUTOMATA_SAVE":
                initiateAutomataSave(intent);
                break;
            case "ACTION_RETRY_AUTOMATA_SAVE":
                // The retry passes a new intent without extras instead of the one that originally
                // asked for the save.
                initiateAutomataSave(new Intent("ACTION_RETRY_AUTOMATA_SAVE"));
                break;
            case "ACTION_DEVICE_SPEAKER_ERROR":
                // The logout call uses code 117 before the user is sent to the login screen.
                hitLogoutApi(117);
                reDirectToLoginScreen();
                break;
            case "ACTION_AUTOMATA_LANG_CHANGE":
                int prevLang = intent.getIntExtra("EXTRA_AUTOMATA_PREV_LANG", 0);
                String strLang = intent.getStringExtra("EXTRA_AUTOMATA_NEXT_LANG");
                // The looked-up Integer is unboxed, so strLang must be a key in the allowed
                // language map.
                int langCode = ((AutomataQuestion) activeQuestion).getQuesLangDetails()
                        .getAllowedLangMap().get(strLang);
                ((AutomataQuestion) activeQuestion).setCurrentAutomataLang(langCode);
                // the chosen language also becomes the question's default language
                ((AutomataQuestion) activeQuestion).setDefaultAutomataLang(langCode);
                fetchQuestionNumber = intent.getStringExtra("EXTRA_AUTOMATA_NEXT_QUES");
                String lastAutomataCode = intent.getStringExtra("EXTRA_AUTOMATA_CODE");
                timeStampQuestionSubmit = System.currentTimeMillis();
                // With no recorded start time, the answer is counted as taking 30 seconds.
                if (timeStampQuestionStartReset == 0)
                    timeStampQuestionStartReset = (timeStampQuestionSubmit - 30000);
                int timeTaken = (int) ((timeStampQuestionSubmit -
                        timeStampQuestionStartReset) / 1000);
                int moduleTimeTakenAutomata = (int) ((timeStampQuestionSubmit -
                        timeStampQuestionStart) / 1000);
                // The time left is the module total minus the seconds elapsed since
                // timeStampQuestionStart. For example, 1800 minus 600 gives 1200.
                int timeleft = moduleInfo.getTotalTime() - moduleTimeTakenAutomata;
                submitAnswer(new Answer(activeQuestion.getSid(), timeTaken,
                        TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"),
                        lastAutomataCode, activeQuestion.getQuestionType(), langCode, prevLang, timeleft));
                break;
            case "ACTION_AUTOMATA_MODULE_LANG":
                String defaultLang = intent.getStringExtra("EXTRA_AUTOMATA_DEFAULT_LANG");
                if (moduleInfo != null) {
                    langCode = moduleInfo.getAutomataProgramLang().getLangCode(defaultLang);
                    // The answer carries sid -1 and only the chosen language code.
                    getNextQuestion(new Answer(-1, langCode), new ApiCallBacks() {
                        @Override
                        public void onApiSuccess(ApiResponse response) {
                            hideProgressDialog();
                            try {
                                onQuestionFetchSuccess(response);
                                // Removing the callbacks before posting keeps a single alive
                                // runnable queued, instead of stacking a new one after each fetch.
                                aliveHandler.removeCallbacks(aliveApiRunnable);
                                aliveHandler.post(aliveApiRunnable);
                            } catch (JSONException e) {
                                onApiError(e);
                            } catch (CriticalValueInvalidException e) {
                                e.printStackTrace();
                                AMLog.e(e);
                                onApiError(e);
                            }
                        }

                        @Override
                        public void onApiError(Exception error) {
                            // The retry action is saved so that a retry calls the connection
                            // handler again.
                            retryAction = "ACTION_RETRY_AUTOMATA_CONNECTION";
                            handleApiError(error, retryAction);
                        }
                    });
                }
                break;
            case "ACTION_AUTOMATA_QUES_CHANGE":
                // instantiateItem at position 1 returns the adapter's fragment for the editor
                // page, which then switches its own question.
                if (getViewPager().getAdapter() != null) {
                    AutomataEditorFragment automataEditorFragment = (AutomataEditorFragment) getViewPager()
                            .getAdapter()
                            .instantiateItem(getViewPager(), 1);
                    automataEditorFragment.changeAutomataQuestion(intent);
                }
                break;
            case "ACTION_VIDEO_INTERVIEW_ANSWER":
                Answer answer = intent.getParcelableExtra("EXTRA_VIDEO_INTERVIEW_ANSWER");
                submitAnswer(answer);
                break;
            case "ACTION_VIDEO_INTERVIEW_TESTING":
                Answer viAnswer = intent.getParcelableExtra("EXTRA_VIDEO_INTERVIEW_ANSWER");
                Fragment previousFragment = currentFragment;
                // The previous fragment is passed along so that bindFragment can swap it for the
                // testing screen.
                currentFragment = VITestingFragment.newInstance(viAnswer);
                bindFragment(currentFragment, previousFragment);
                break;
            case "ACTION_VIDEO_INTERVIEW_TESTING_RECORD_AGAIN":
                try {
                    // The question is reloaded from the database at the preloaded index so that it
                    // can be recorded again.
                    onQuestionFetchSuccess(getNextQuestionFromDb(-1, preloadedQuestionIndex, moduleInfo));
                } catch (JSONException | CriticalValueInvalidException e) {
                    e.printStackTrace();
                }
                break;
            case "actionRepeateQuestion":
                orientationChanged = intent.getIntExtra("OrientationChanged", 0);
                AMLog.d("OrientationChanged QUESACT == " + orientationChanged);
                handleImageDownloadApiSuccess(null);
                break;
            case "PREVIOUS":
                // Going back submits an empty answer for the current question and requests the
                // question numbered one lower.
                fetchQuestionNumber = "" + (activeQuestion.getQuestionNumber() - 1);
                submitAnswer(new Answer(activeQuestion.getSid()));
                break;
            case "SELECTED_QUESTION":
                int selectedQuestion = intent.getIntExtra("SELECTED_QUESTION_NO", 0);
                isLastQuestion = false;
                int quesState;
                simpleMCQAnswer = new Answer(activeQuestion.getSid());
                // A selected number of 0 means no target question. The state is then forced to 2
                // and no question number is fetched.
                if (selectedQuestion == 0) {
                    fetchQuestionNumber = null;
                    quesState = 2;
                } else {
                    // Question numbers start at 1 while the states list starts at 0, hence the
                    // minus one.
                    quesState = getQuestionStatesList().get(activeQuestion.getQuestionNumber()
                            - 1).getState();
                    fetchQuestionNumber = "" + selectedQuestion;
                }
                // An existing response marks the question state as 3, unless the state is already
                // 2.
                if (activeQuestion.getAnswerResponse() != null && activeQuestion.getAnswerResponse().length() > 0) {
                    simpleMCQAnswer.setAnswerResponse(activeQuestion.getAnswerResponse());
                    if (quesState != 2)
                        quesState = 3;
                }
                simpleMCQAnswer.setQuestionState(quesState);
                timeStampQuestionSubmit = System.currentTimeMillis();
                int timeTakenSelectedQues = (int) ((timeStampQuestionSubmit -
                        timeStampQuestionStart) / 1000);
                simpleMCQAnswer.setTimeTaken(timeTakenSelectedQues);
                simpleMCQAnswer.setModuleTimeLeft(getTimeProgressView().getTimeLeft());
                simpleMCQAnswer.setQuestionType(activeQuestion.getQuestionType());
                simpleMCQAnswer.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), simpleMCQAnswer);
                submitAnswer(simpleMCQAnswer);
                break;
            case "ACTION_SIMPLE_MCQ_QUESTION_COMPLETE":
                // The plain string answer takes priority. The map extra is read only when the
                // string extra is absent.
                Serializable strMCQAns = intent.getStringExtra("EXTRA_SELECTED_ANSWER");
                if (strMCQAns == null)
                    strMCQAns = intent.getSerializableExtra("EXTRA_SELECTED_ANSWER_MAP");
                if (strMCQAns != null) {
                    // The next question number is set before the answer is built, so submitAnswer
                    // uses it.
                    fetchQuestionNumber = "" + (activeQuestion.getQuestionNumber() + 1);
                    isLastQuestion = false;
                    // The last question is the one whose number equals totalQuestionsCount.
                    // fetchQuestionNumber then points one past it.
                    if (activeQuestion.getQuestionNumber() == totalQuestionsCount) {
                        isLastQuestion = true;
                    }
                    if (isLastQuestion && checkIfModuleIsBidirectional()) {
                        fetchQuestionNumber = "" + (activeQuestion.getQuestionNumber() + 1);
                    }
                    timeStampQuestionSubmit = System.currentTimeMillis();
                    simpleMCQAnswer = new Answer(activeQuestion.getSid());
                    simpleMCQAnswer.setAnswerResponse(strMCQAns);
                    int timeTaken1 = (int) ((timeStampQuestionSubmit -
                            timeStampQuestionStart) / 1000);
                    simpleMCQAnswer.setTimeTaken(timeTaken1);
                    simpleMCQAnswer.setModuleTimeLeft(getTimeProgressView().getTimeLeft());
                    simpleMCQAnswer.setQuestionType(activeQuestion.getQuestionType());
                    simpleMCQAnswer.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                    // When a photo is required, the answer is not stored or submitted here. It
                    // waits in simpleMCQAnswer until the image capture action finishes it. Without
                    // the permissions, nothing is submitted until they are granted.
                    if (activeQuestion.isPhotoRequired()) {
                        if (getFab1Language() != null) {
                            getFab1Language().setVisibility(View.GONE);
                        }
                        if (getFab2Info() != null) {
                            getFab2Info().setVisibility(View.GONE);
                        }
                        boolean flag = EasyPermissions.hasPermissions(this, CommonUtils.getPermissionsRequired(this));
                        if (flag) {
                            AMLog.d("Inside Check permission");
                            bindFragment(createInstance(Constants.CAMERA_OP_CAPTURE_BACK), currentFragment);
                        } else {
                            askForPemissions();
                        }
                    } else {

                        UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), simpleMCQAnswer);
                        submitAnswer(simpleMCQAnswer);
                    }

                }
                break;
            // This case depends on simpleMCQAnswer having been built by an earlier MCQ or
            // personality completion that required a photo.
            case "ACTION_SIMPLE_MCQ_QUESTION_IMAGE_CAPTURE":
                String capturedFilePath = intent.getStringExtra("EXTRA_MCQ_CAPTURED_IMAGE_PATH");
                // The image path is attached only when the file exists. The answer is stored and
                // submitted either way.
                if (CommonUtils.getFileByPath(capturedFilePath) != null) {
                    simpleMCQAnswer.setAnswerProofImagePath(capturedFilePath);
                }
                UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), simpleMCQAnswer);
                submitAnswer(simpleMCQAnswer);
                break;
            case "ACTION_SIMPLE_MCQ_QUESTION_TYPE_92_COMPLETE":
            case "EXTRA_PERSONALITY_VIEW":
                // Personality answers clear the target number, so no specific question is
                // requested.
                fetchQuestionNumber = null;
                String strPersonalityAns = intent.getStringExtra("EXTRA_PERSONALITY_ANSWER");

                if (strPersonalityAns != null) {
                    timeStampQuestionSubmit = System.currentTimeMillis();
                    simpleMCQAnswer = new Answer(activeQuestion.getSid());
                    simpleMCQAnswer.setAnswerResponse(strPersonalityAns);
                    int timeTakenPers = (int) ((timeStampQuestionSubmit -
                            timeStampQuestionStart) / 1000);
                    simpleMCQAnswer.setTimeTaken(timeTakenPers);
                    simpleMCQAnswer.setModuleTimeLeft(getTimeProgressView().getTimeLeft());
                    simpleMCQAnswer.setQuestionType(activeQuestion.getQuestionType());
                    simpleMCQAnswer.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                    if (activeQuestion.isPhotoRequired()) {
                        if (getFab1Language() != null) {
                            getFab1Language().setVisibility(View.GONE);
                        }
                        if (getFab2Info() != null) {
                            getFab2Info().setVisibility(View.GONE);
                        }
                        boolean flag = EasyPermissions.hasPermissions(this, CommonUtils.getPermissionsRequired(this));
                        if (flag) {
                            AMLog.d("Inside Check permission");
                            bindFragment(createInstance(Constants.CAMERA_OP_CAPTURE_BACK), currentFragment);
                        } else {
                            askForPemissions();
                        }
                    } else {
                        UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), simpleMCQAnswer);
                        submitAnswer(simpleMCQAnswer);
                    }
                }
                break;
            case "ACTION_CHAT_NAV_LOG_EVENT":
                String strNavigationLogEvent = intent.getStringExtra("EXTRA_CHAT_NAV_LOG_EVENT");
                navigationLog.add(strNavigationLogEvent);
                break;
            case "actionSvarQuestionComplete2":
                String strSvarAns = intent.getStringExtra("EXTRA_SELECTED_ANSWER");

                SvrCBTModel svrQuesModel = (SvrCBTModel) activeQuestion;

                HashMap<String, String> svarMapResponse = new HashMap<>();

                // A missing value is sent as the text "null" instead of being left out of the map.
                svarMapResponse.put("audioAccent", svrQuesModel.getAudioAccent() == null ? "null" : svrQuesModel.getAudioAccent());
                svarMapResponse.put("audioGender", svrQuesModel.getAudioGender() == null ? "null" : svrQuesModel.getAudioGender());

                svarMapResponse.put("bothSideAccentAndGender", svrQuesModel.getBothSideAccentAndGender() == null ? "null" : svrQuesModel.getBothSideAccentAndGender());
                svarMapResponse.put("chosenOption", strSvarAns);

                if (strSvarAns != null) {
                    timeStampQuestionSubmit = System.currentTimeMillis();
                    Answer chatAnswer = new Answer(activeQuestion.getSid());
                    chatAnswer.setTimeTaken((int) ((timeStampQuestionSubmit - timeStampQuestionStart) / 1000));
                    chatAnswer.setAnswerResponse(svarMapResponse);
                    chatAnswer.setQuestionType(activeQuestion.getQuestionType());
                    chatAnswer.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                    UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), chatAnswer);
                    // The answer number is set after the database insert call and before
                    // submission.
                    chatAnswer.setAnswerNo(preloadedQuestionIndex);
                    submitAnswer(chatAnswer);
                }
                break;
            case "ACTION_SVAR_QUESTION_COMPLETE":
                strSvarAns = intent.getStringExtra("EXTRA_SELECTED_ANSWER");

                svrQuesModel = (SvrCBTModel) activeQuestion;

                svarMapResponse = new HashMap<>();

                svarMapResponse.put("audioAccent", svrQuesModel.getAudioAccent() == null ? "null" : svrQuesModel.getAudioAccent());
                svarMapResponse.put("audioGender", svrQuesModel.getAudioGender() == null ? "null" : svrQuesModel.getAudioGender());


                if (strSvarAns != null) {
                    timeStampQuestionSubmit = System.currentTimeMillis();
                    Answer chatAnswer = new Answer(activeQuestion.getSid());
                    chatAnswer.setTimeTaken((int) ((timeStampQuestionSubmit - timeStampQuestionStart) / 1000));
                    chatAnswer.setAnswerResponse(svarMapResponse);
                    chatAnswer.setQuestionType(activeQuestion.getQuestionType());
                    // For Svar answers, the recording path is carried in the proof image path
                    // field, and the map holds only accent and gender.
                    chatAnswer.setAnswerProofImagePath(strSvarAns);
                    chatAnswer.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                    chatAnswer.setAnswerNo(preloadedQuestionIndex);

                    // The flag is reset for each new answer, so a false value left by an earlier
                    // rejected clip does not carry over.
                    flagSvarAnswerInsertInDB = true;
                    long audioLength = CommonUtils.getAudioTimeInSeconds(getApplicationContext(), strSvarAns);
                    long queLengthSec = svrQuesModel.getQuestionTimeOut();
                    // The answer is submitted at once only when the recording lasts from 2 seconds
                    // up to the question timeout, both ends included. For example, a 4 second clip
                    // with a 60 second timeout is submitted, while a 1 second clip brings up the
                    // dialog.
                    if (audioLength <= queLengthSec && audioLength >= 2) {
                        submitAnswer(chatAnswer);
                    } else {
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "QuestionActivity - onActionPerformed", "Svar CBT audio file length issue. Length == " + audioLength, "info", "Time == " + System.currentTimeMillis() / 1000, false, getAmcatId());
                        alertDialog = TestUtil.showAlertDialog(this, null, CommonUtils.findString("retry_svar_question", R.string.retry_svar_question),
                                CommonUtils.findString("audio_speaker_test_try_again_CTA", R.string.audio_speaker_test_try_again_CTA), false,
                                false, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonUtils.saveLogIntoDB(getApplicationContext(), "QuestionActivity - onActionPerformed",
                                        "Svar CBT audio file length issue - user clicked on OK on error dialog", "info",
                                        "Time == " + System.currentTimeMillis() / 1000, false, getAmcatId());
                                alertDialog.dismiss();
                                flagSvarAnswerInsertInDB = false;
                                // The answer is still submitted after the dialog is confirmed, but
                                // flagSvarAnswerInsertInDB is false at that point. This is the
                                // only route that submits a Svar answer with the flag cleared.
                                submitAnswer(chatAnswer);
                            }
                        });
                    }
                }
                break;
            case "ACTION_AUTOMATA_NEXT_QUESTION":
                int prevLangNew = intent.getIntExtra("EXTRA_AUTOMATA_PREV_LANG", 0);
                int nextLang = intent.getIntExtra("EXTRA_AUTOMATA_NEXT_LANG", 0);
                fetchQuestionNumber = intent.getStringExtra("EXTRA_AUTOMATA_NEXT_QUES");
                // EXTRA_AUTOMATA_NEXT_QUES must be numeric, or parseInt throws. A value of
                // totalQuestionsCount + 1 means the user has moved past the last question.
                if (Integer.parseInt(fetchQuestionNumber) == totalQuestionsCount + 1)
                    isLastQuestion = true;
                String lastAutomataCodeNew = intent.getStringExtra("EXTRA_AUTOMATA_CODE");
                timeStampQuestionSubmit = System.currentTimeMillis();
                // With no recorded start time, the question is counted as taking 30 seconds.
                if (timeStampQuestionStartReset == 0)
                    timeStampQuestionStartReset = (timeStampQuestionSubmit - 30000);
                // The time for this question runs from the reset start, while the module time runs
                // from timeStampQuestionStart. For example, with 1800 total seconds and a start
                // 600 seconds ago, the time left is 1200.
                int timeTakenNew = (int) ((timeStampQuestionSubmit - timeStampQuestionStartReset) / 1000);
                int moduleTimeTakenAutomataNew = (int) ((timeStampQuestionSubmit - timeStampQuestionStart) / 1000);
                int timeleftNew = moduleInfo.getTotalTime() - moduleTimeTakenAutomataNew;
                submitAnswer(new Answer(activeQuestion.getSid(), timeTakenNew,
                        TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"),
                        lastAutomataCodeNew, activeQuestion.getQuestionType(), nextLang, prevLangNew, timeleftNew));
                break;
            case "ACTION_RETRY_ANSWER_SUBMIT":
                AMLog.d("ACTION_RETRY_ANSWER_SUBMIT");
                showActionbar();
                // Module type 21 answers are uploaded by the upload service. Other modules resend
                // the answer stored in the database, and nothing is sent if none is found.
                if (moduleInfo.getModuleClass().getModuleType() == 21) {
                    showProgressDialog("Fetching information ...");
                    logToServer("Retry video interview answer upload  ", "QuestionActivity");
                    startUploadService();
                } else {
                    Answer ans = UserDatabaseHelper.fetchAnswer(getApplicationContext());
                    logToServer("Retry answer upload: " + ans, "QuestionActivity");
                    if (ans != null) {
                        submitAnswer(ans);
                    }
                }
                break;
            case "ACTION_LOST_AUDIO_FOCUS":
                CommonUtils.saveLogIntoDB(getApplicationContext(), "ACTION_LOST_AUDIO_FOCUS",
                        this.action + TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"), "info",
                        "QuestionActivity" + ":  ", isSvarIdLogin(),
                        isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                // Confirming the dialog opens the resume screen with the current off-focus flag.
                alertDialog =
                        TestUtil.showAlertDialog(this, null, CommonUtils.findString("msg_audio_focus_lost", R.string.msg_audio_focus_lost),
                                CommonUtils.findString("btnTextOK", R.string.btnTextOK), false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                        startResumeActivity(false, offFocusFlag);
                                    }
                                });
                break;

            case "ACTION_EMAIL_SAVE":
                initiateEmailAutoSave(intent);
                break;

            case "ACTION_AUTO_SAVE":
                initiateAutoSave(intent);
                break;

            default:
                super.onActionPerformed(intent);
        }
    }
}

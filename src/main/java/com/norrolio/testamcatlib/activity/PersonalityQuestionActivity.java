/*
 * Runs a timed personality module as a chain of question fragments, starting with a tutorial
 * screen until that tutorial has been shown. Questions come from the local personality store; if
 * none are pending, the server is asked through the resume API or the first-question API, and the
 * result is saved locally before display. Bilingual modules also fetch and store the same
 * questions in the other allowed language. Each answer moves `countQuestionDelivered` forward,
 * saves the answer and binds the next fragment; once the index reaches `totalCount`,
 * `submitAnswer` saves the time left and opens the upload screen. `questionList`,
 * `countQuestionDelivered`, `totalCount`, `activeQuestion` and the three fragment references are
 * shared state that all of these paths read and change.
 */
package com.norrolio.testamcatlib.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.PersonalityModuleHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.ErrorConnectionFragment;
import com.norrolio.testamcatlib.fragments.dialogs.ModuleLanguageDialogFragment;
import com.norrolio.testamcatlib.fragments.questiontype.PersonalityFragment;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.tutorial.TutorialUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.TimeProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PersonalityQuestionActivity extends QuestionFlowActivity implements FragmentSingleButtonInteractionCallback {

    /**
     * Index into questionList of the question on screen. It goes up by one per answer and down by
     * one on PREVIOUS, and it is reset to 0 after a language change.
     */
    private int countQuestionDelivered;

    /**
     * Questions loaded from the local personality store or parsed from the API response;
     * totalCount is set from its size.
     */
    private ArrayList<Question> questionList;
    private int totalCount;

    /**
     * Set each time a question fragment is bound; prepareAnswerStructure subtracts it from the
     * current time to get the whole seconds spent on that question.
     */
    private long timeStampQuestionStart;


    /**
     * Together with previousFragment and extraFragment, forms a three-slot window: currentFragment
     * is on screen, previousFragment is kept so PREVIOUS can restore it, and extraFragment is the
     * one before that, removed when the next question is bound.
     */
    private Fragment currentFragment;
    private Fragment previousFragment;
    private Fragment extraFragment;
    /**
     * Back-stack name counter, raised in bindPersonalityView and lowered in
     * hideCurrentQuestionView.
     */
    private int fragmentIndex;


    private Tracker mTracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sends a personality-category analytics event before the base activity is created.
        mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(CommonUtils.findString("category_personality", R.string.category_personality))
                .build());
        super.onCreate(savedInstanceState);
        menuActionEnable(true, true, true, true);

        extractParcelledData();
        initialiseHandler();
        // If the tutorial flag checked with 3 is not yet set, tutorial screen 0 is shown and the
        // test starts later from finishTutorial; otherwise the test starts at once.
        if (!testAppStatus.isTutorialDisplayed(3)) {
            initTutorial(0, null);
        } else {
            beginTest();
        }
    }

    /**
     * Called from onCreate and from finishTutorial. The tutorial fragment is found by its tag and
     * removed first, so it does not stay in the container under the question fragments.
     */
    public void beginTest() {

        Fragment tutorial = getFragmentManager().findFragmentByTag(CommonUtils.findString("tutorial_fragment_tag", R.string.tutorial_fragment_tag));
        if (tutorial != null) {
            getFragmentManager().beginTransaction().remove(tutorial).commit();
        }

        fillDataInView();
    }

    @Override
    public void initialiseHandler() {
        super.initialiseHandler();
    }

    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
    }

    @Override
    public void fillDataInView() {
        /***********************************************************
         * this method fills the header widgets like the toolbar title
         * and the timer progress, then fetches the questions.
         */

        if (TestUtil.checkForNullObject("ModuleInfo is null", moduleInfo)) {
            //set toolbar text
            setupToolbar(R.id.toolbar_base_question_activity, moduleInfo.getModuleName(), true, true, true);

            // Uses the module's full time unless a resume status exists, in which case the stored
            // time left wins; for example, total 600 with 420 saved before a pause starts the
            // timer at 420.
            int remainingTime = moduleInfo.getTotalTime();
            if (resumeStatus != null) {
                remainingTime = resumeStatus.getModuleTimeLeft();
            }
            AMLog.i("Time set for module: " + remainingTime);
            setDataTimeProgressView(remainingTime);
            // Questions are requested before the timer starts, and the timer is started even while
            // the network fetch is still pending.
            fetchQuestionViaModuleStatus(moduleInfo);
            getTimeProgressView().startTimer();

        }

        // Bilingual modules open the language dialog with false (the whole module changes
        // language). Question-level modules pass true (only the current question changes). All
        // other modules hide the language button and move the info button up to the first button's
        // margin.
        if (checkIsBilingualModule(userDetails, moduleInfo)) {
            //show language dialog for the whole module
            getFab1Language().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModuleLanguageDialogFragment.newInstance(moduleInfo.getAllowedLanguage(), moduleInfo.getDefaultLanguage(), false).show(getFragmentManager(), "ModuleLanguageDialogFragment");
                }
            });
        } else {
            //for question level modules the language dialog changes the current question only
            if (isQuestionLevelModule()) {
                getFab1Language().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModuleLanguageDialogFragment.newInstance(moduleInfo.getAllowedLanguage(), moduleInfo.getDefaultLanguage(), true).show(getFragmentManager(), "ModuleLanguageDialogFragment");
                    }
                });
            } else {
                ConstraintLayout.LayoutParams layParams = (ConstraintLayout.LayoutParams) getFab2Info().getLayoutParams();
                layParams.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_fab_first);
                getFab2Info().setLayoutParams(layParams);
                getFab1Language().setVisibility(View.GONE);
                makeFabButtonsVisible(false, false);
            }
        }
    }

    private boolean isQuestionLevelModule() {
        // True only when the map is present, non-empty and maps this module id to TRUE; a missing
        // entry or a null value gives false, because Boolean.TRUE.equals never unboxes null.
        return userDetails.getQuestionLevelModules() != null && userDetails.getQuestionLevelModules().size() > 0 && Boolean.TRUE.equals(userDetails.getQuestionLevelModules().get(moduleInfo.getModuleId()));
    }

    private void setDataTimeProgressView(int remainingTime) {
        // When the countdown runs out, the module ends with the time-out message and status 5;
        // onModuleEnd also clears the stored personality questions.
        setDataTimeProgressView(true, remainingTime, new TimeProgressView.TimeProgressCompleteListener() {
            @Override
            public void onTimeCompleteListener() {
                AMLog.d(" ! TIME OUT ! ");
                onModuleEnd(CommonUtils.findString("msg_module_time_out", R.string.msg_module_time_out), ModuleStatus.getInstance(5));
            }
        });
    }

    @Override
    public void fetchQuestionViaModuleStatus(ModuleInfo mInfo) {
        // Status values 0 to 3 load questions, 6 takes handleModuleExit (a null submit that goes
        // to the upload screen), and any other value exits with the incorrect-data message and
        // status 6.
        int status = mInfo.getModuleStatus().getStatus();
        switch (status) {
            case 0:
            case 1:
            case 2:
            case 3: {
                fillQuestionList();
                break;
            }

            case 6:
                handleModuleExit();
                break;
            default:
                handleModuleExit(CommonUtils.findString("msg_module_incorrect_data", R.string.msg_module_incorrect_data), ModuleStatus.getInstance(6));
        }
    }

    private void fillQuestionList() {
        // Bilingual modules read pending questions in the module's default language; both branches
        // pass 2 to the helper.
        if (!checkIsBilingualModule(userDetails, moduleInfo)) {
            questionList = PersonalityModuleHelper.fetchPendingQuestionList(this, 2);
        } else {
            questionList = PersonalityModuleHelper.fetchPendingQuestionList(this, 2, moduleInfo.getDefaultLanguage());
        }
        AMLog.d("total question in module : " + this.totalCount);
        // A null list does nothing here: no question is bound and no API is called.
        if (questionList != null) {
            if (!questionList.isEmpty()) {
                totalCount = questionList.size();
                // Starts at countQuestionDelivered rather than 0, so the index must be below the
                // list size; runToggleQuestionApi resets it to 0 before calling here.
                activeQuestion = questionList.get(countQuestionDelivered);
                bindPersonalityView(false);
            } else {
                // With nothing pending locally, status 3 goes through the resume API and other
                // statuses through the first-question API. Both send success to
                // onQuestionFetchSuccess. On error, both log the failure and set retryAction so a
                // retry repeats this fetch.
                if (moduleInfo.getModuleStatus().getStatus() == 3) {
                    super.runResumeQuestionApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(), amcatId, new ApiCallBacks() {
                        @Override
                        public void onApiError(Exception exception) {
                            hideProgressDialog();
                            CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "PersonalityQuestionActivity", "error", "api error on first question of get-next-question-api exception : " + exception + "", isSvarIdLogin(), (isSvarIdLogin()) ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                            retryAction = "ACTION_RETRY_QUESTION_FETCH";
                            AMLog.d("here");
                            BaseTestAmcatException.handleException(PersonalityQuestionActivity.this, exception);
                        }

                        @Override
                        public void onApiSuccess(ApiResponse apiResponse) {
                            onQuestionFetchSuccess(apiResponse);
                        }
                    });

                } else {
                    getFirstQuestion(new ApiCallBacks() {
                        @Override
                        public void onApiError(Exception exception) {
                            hideProgressDialog();
                            CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "PersonalityQuestionActivity", "error", "api error on first question of get-next-question-api exception : " + exception + "", isSvarIdLogin(), (isSvarIdLogin()) ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                            retryAction = "ACTION_RETRY_QUESTION_FETCH";
                            AMLog.d("here");
                            BaseTestAmcatException.handleException(PersonalityQuestionActivity.this, exception);
                        }

                        @Override
                        public void onApiSuccess(ApiResponse apiResponse) {
                            onQuestionFetchSuccess(apiResponse);
                        }

                    });
                }
            }
        }
    }

    @Override
    public void onQuestionFetchSuccess(Object apiResponse) {
        try {
            ApiResponse response = (ApiResponse) apiResponse;
            // The response data is a JSON string holding questionDetails and moduleStatus.
            CustomJsonObject data = new CustomJsonObject((String) response.getData());
            JSONArray questionDetails = data.getJSONArray("questionDetails");
            ModuleStatus mStatus = ModuleStatus.getInstance(data.getInt("moduleStatus"));
            // The server's module status is stored and persisted; updateResumeStatus returns the
            // saved object, which replaces the field.
            resumeStatus.setModuleStatus(mStatus);
            resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);
            // A non-empty list is parsed, saved locally under the default language and counted.
            // Bilingual modules then fetch the translated copy before showing anything; others
            // hide the progress dialog and show the first question. An empty list shows an error
            // dialog and exits the module.
            if (questionDetails != null && questionDetails.length() > 0) {
                questionList = Question.parsePersonalityModuleInfo(questionDetails);
                PersonalityModuleHelper.insertPersonalityModuleData(this, questionList, moduleInfo.getDefaultLanguage());
                totalCount = questionList.size();
                if (checkIsBilingualModule(userDetails, moduleInfo)) {
                    runToggleApiFirstTime();
                } else {
                    hideProgressDialog();
                    startPersonalityView();
                }
            } else {
                //error while fetching complete module data.
                TestUtil.showErrorDialog(this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), "Api not returned multiple questions");
                handleModuleExit();
            }
        } catch (JSONException jsonException) {
            // A parse failure is logged and shown in a dialog, but the module is not exited and no
            // retry screen is bound.
            CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "PersonalityQuestionActivity", "error", "exception occur while parsing question data exception : " + jsonException + " api response : " + apiResponse + "", isSvarIdLogin(), (isSvarIdLogin()) ? svarDetail.getAmcatId() : userDetails.getAmcatId());
            TestUtil.showErrorDialog(this, CommonUtils.findString("successfully_downloaded", R.string.successfully_downloaded), jsonException.getMessage());
        }
    }

    private void startPersonalityView() {
        // Shows the question at the current index and starts the keep-alive runnable; this is
        // reached only from the server-fetch paths, not from the locally loaded list in
        // fillQuestionList.
        activeQuestion = questionList.get(countQuestionDelivered);
        bindPersonalityView(false);
        aliveHandler.post(aliveApiRunnable);
    }

    @Override
    public void handleQuestionFetchError() {
        /***************************************************************************
         * this method is called when an error in fetching question occurs; the
         * user will see the error connection fragment with a retry action.
         */

        AMLog.d("");

        // The container is cleared and the retry fragment is bound with
        // ACTION_RETRY_QUESTION_FETCH. onActionPerformed handles that action by showing the action
        // bar again, resuming the timer and fetching again. The timer is stopped so module time
        // does not run while the error is shown.
        clearFragmentContainer();
        Fragment prevFragment = currentFragment;
        getSupportActionBar().hide();
        currentFragment = ErrorConnectionFragment.getInstance("ACTION_RETRY_QUESTION_FETCH", false);
        bindFragment(currentFragment, prevFragment);
        getTimeProgressView().stopTimer();
    }

    @Override
    public void getFirstQuestion(ApiCallBacks apiCallBacks) {
        super.getFirstQuestion(apiCallBacks);
    }

    @Override
    public void getNextQuestion(Object answer, ApiCallBacks apiCallBacks) {
        if (answer != null) {
            String answerJsonString = null;
            // An Answer is turned into JSON and a String is used as it is; any other type leaves
            // the string null.
            if (answer instanceof Answer) {
                Answer mAns = (Answer) answer;
                answerJsonString = mAns.toJson();
            } else if (answer instanceof String) {
                answerJsonString = (String) answer;
            }

            AMLog.d("answer Json raw : " + answerJsonString);
            byte[] bytesArray = new byte[0];
            try {
                // The JSON is URL-encoded as UTF-8 and then Base64-encoded with NO_WRAP, so the
                // result has no line breaks. For example, "a b" becomes "a+b", whose three bytes
                // encode to "YSti". If encoding throws, the empty array gives an empty string.
                bytesArray = URLEncoder.encode(answerJsonString, "UTF-8").getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String encodedString1 = Base64.encodeToString(bytesArray, Base64.NO_WRAP);
            AMLog.d("answer json BASE64 encoded: " + encodedString1);

            showProgressDialog(CommonUtils.findString("msg_loading_question_progress", R.string.msg_loading_question_progress));
            // A missing active question is sent as sid "-1".
            String sid = activeQuestion != null ? String.valueOf(activeQuestion.getSid()) : "-1";
            runNextQuestionApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(), amcatId, moduleId, sid, encodedString1, apiCallBacks);
        } else {
            AMLog.e(new Exception("Answer is null"));
            CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "PersonalityQuestionActivity", "error", "exception occur while hitting next question exception : " + "answer is null" + " sid : " + activeQuestion.getSid() + " ", isSvarIdLogin(), (isSvarIdLogin()) ? svarDetail.getAmcatId() : userDetails.getAmcatId());
        }
    }

    @Override
    public void submitAnswer(Answer answer) {
        //store the remaining module time before showing the upload screen.
        offFocusFlag = 0;
        checkOnPause = false;

        // The timer is stopped, and its time left is saved to both the resume status in the
        // database and the app status, before the upload screen appears.
        getTimeProgressView().stopTimer();
        int timeLeft = getTimeProgressView().getTimeLeft();
        resumeStatus.setModuleTimeLeft(timeLeft);
        resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);
        testAppStatus.setTimeLeft(timeLeft);
        testAppStatus.save(getApplicationContext());
        AMLog.d("timeLeft : " + timeLeft);
        showUploadExitScreen("ACTION_TEST_NORMAL_FLOW_ANSWER_SUBMIT");
    }

    private String prepareAnswerStructure(final String answerChoices) {
        /**
         * this method prepares the answer data structure and stores it in the database.
         */

        Answer answer = null;

        // Null choices store nothing and return an empty string.
        if (answerChoices != null) {
            long timeNow = System.currentTimeMillis();
            answer = new Answer(activeQuestion.getSid());
            answer.setAnswerResponse(answerChoices);
            // Time taken is truncated to whole seconds; for example, 12,750 ms since the question
            // was bound gives 12.
            answer.setTimeTaken((int) ((timeNow - timeStampQuestionStart) / 1000));
            answer.setQuestionType(activeQuestion.getQuestionType());
            answer.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
            // The module time left is written to the answer and to resumeStatus. resumeStatus is
            // persisted by the caller in onActionPerformed right after this returns.
            int timeLeft = getTimeProgressView().getTimeLeft();
            resumeStatus.setModuleTimeLeft(timeLeft);
            answer.setModuleTimeLeft(timeLeft);
            UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), answer);
        }

        String answerData;
        if (answer != null) {
            answerData = answer.toJson();
            AMLog.d("selected answer json : " + answer.toJson());
        } else {
            answerData = "";
        }

        return answerData;
    }


    private void runToggleApiFirstTime() {

        String loginDomain = testAppStatus.getLoginDomain();
        String appApiToken = authDetail.getApiToken();
        String amcatId = userDetails.getAmcatId();
        // Picks the allowed language that is not the default: if the default is at index 1, index
        // 0 is used; otherwise index 1. For example, allowed [en, hi] with default hi gives en,
        // and with default en gives hi. This needs at least two allowed languages.
        String langCode = (moduleInfo.getAllowedLanguage().indexOf(moduleInfo.getDefaultLanguage()) == 1) ? moduleInfo.getAllowedLanguage().get(0) : moduleInfo.getAllowedLanguage().get(1);
        String apiSecretKey = authDetail.getApiSecretKey();
        // Calls the base class's toggle API directly, not this class's override, which changes the
        // default language instead of making a request. The sids are sent as a JSON array.
        super.runToggleQuestionApi(loginDomain, appApiToken, apiSecretKey, amcatId, getSIDsList(questionList), langCode, new ApiCallBacks() {
            @Override
            public void onApiError(Exception exception) {
                hideProgressDialog();
                AMLog.d("");

                // Same steps as handleQuestionFetchError: bind the retry fragment and stop the
                // timer.
                clearFragmentContainer();
                Fragment prevFragment = currentFragment;
                getSupportActionBar().hide();
                currentFragment = ErrorConnectionFragment.getInstance("ACTION_RETRY_QUESTION_FETCH", false);
                bindFragment(currentFragment, prevFragment);
                getTimeProgressView().stopTimer();
            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                hideProgressDialog();
                try {
                    CustomJsonObject data = new CustomJsonObject((String) apiResponse.getData());
                    JSONArray questionDetails = data.getJSONArray("questionDetails");
                    // This local list shadows the field, so the translated questions are only
                    // saved under langCode; the field keeps the default-language list that is
                    // shown.
                    ArrayList<Question> questionList;
                    questionList = Question.parsePersonalityModuleInfo(questionDetails);
                    PersonalityModuleHelper.insertPersonalityModuleData(PersonalityQuestionActivity.this, questionList, langCode);
                    startPersonalityView();
                } catch (JSONException e) {
                    e.printStackTrace();
                    handleQuestionFetchError();
                }
            }
        });
    }

    private String getSIDsList(ArrayList<Question> quesList) {
        // Sids in list order, serialised by Gson; for example, sids 101 and 102 give "[101,102]",
        // and an empty list gives "[]".
        List<Integer> sidList = new ArrayList<Integer>();
        for (Question q : quesList) {
            sidList.add(q.getSid());
        }

        return new Gson().toJson(sidList);
    }


    @Override
    protected void onPause() {
        // Copies the time left into resumeStatus before the base pause handling; nothing is
        // written to the database here.
        int timeLeft = getTimeProgressView().getTimeLeft();
        resumeStatus.setModuleTimeLeft(timeLeft);
        super.onPause();
    }

    @Override
    public boolean handleOnBackPress() {
        return super.handleOnBackPress();
    }

    @Override
    public boolean handleQuitTest() {
        return super.handleQuitTest();
    }

    @Override
    protected void handleAnswerSubmitError() {

    }

    /**
     * Submits with no answer, which stops the timer, saves the time left and shows the upload
     * screen.
     */
    protected void handleModuleExit() {
        submitAnswer(null);
    }


    @Override
    public void onActionPerformed(Intent intent) {
        if (intent != null) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "ACTION_TOGGLE_LANGUAGE":
                    case "ACTION_TOGGLE_INTERFACE_LANGUAGE":
                        super.onActionPerformed(intent);
                        break;
                    case "EXTRA_PERSONALITY_VIEW":
                        String answer = intent.getStringExtra("EXTRA_PERSONALITY_ANSWER");
                        // A negative index marks the module as status 2, saves it and closes the
                        // activity without storing the answer.
                        if (countQuestionDelivered < 0) {
                            moduleInfo.setModuleStatus(ModuleStatus.getInstance(2));
                            resumeStatus.setModuleStatus(ModuleStatus.getInstance(2));
                            resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);
                            finish();
                            return;
                        } else {
                            // The index moves forward before the answer is stored, but
                            // activeQuestion still points at the answered question until
                            // getCurrentDetail runs below.
                            countQuestionDelivered++;
                        }

                        if (activeQuestion == null) {
                            onModuleEnd(CommonUtils.findString("msg_module_incorrect_data", R.string.msg_module_incorrect_data), ModuleStatus.getInstance(6));
                        } else {
                            // The answer is saved and the module is marked status 2; the local row
                            // is updated with the answer JSON and status 1.
                            String ansJson = prepareAnswerStructure(answer);
                            moduleInfo.setModuleStatus(ModuleStatus.getInstance(2));
                            resumeStatus.setModuleStatus(ModuleStatus.getInstance(2));
                            resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);

                            PersonalityModuleHelper.updateAnswerAndStatus(this, activeQuestion.getSid(), ansJson, 1);
                            // Past the last question this submits the module; otherwise it loads
                            // the next question. For example, with totalCount 3, answering the
                            // third question raises the index to 3, so the module is submitted and
                            // no fragment is bound.
                            getCurrentDetail();
                            if (countQuestionDelivered < totalCount) {
                                bindPersonalityView(true);
                            }
                        }
                        break;
                    case "PREVIOUS":
                        // Previous only acts when an earlier fragment can still be restored.
                        if (previousFragment == null) {
                            break;
                        }
                        // Steps back one question and marks it status 2 in the local store. Only
                        // one step back is possible, because hideCurrentQuestionView clears
                        // previousFragment.
                        countQuestionDelivered--;
                        getCurrentDetail();
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "PersonalityQuestionActivity", "", "info", "user click on previous button to change previous question's answer Active Sid : " + activeQuestion.getSid(), isSvarIdLogin(), (isSvarIdLogin()) ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                        PersonalityModuleHelper.updateQuestionStatus(this, activeQuestion.getSid(), 2);
                        hideCurrentQuestionView();
                        // Re-enables the answer view of the restored fragment, which is cast to
                        // PersonalityFragment.
                        PersonalityFragment.enable(((PersonalityFragment) currentFragment).answerViewSJT);
                        break;
                    case "ACTION_RETRY_QUESTION_FETCH":
                        if (activeQuestion != null) {
                            CommonUtils.saveLogIntoDB(getApplicationContext(), "RETRY_QUESTION_FETCH", "PersonalityQuestionActivity", "info", "something went wrong retry again  SID : " + activeQuestion.getSid(), isSvarIdLogin(), (isSvarIdLogin()) ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                        }
                        showActionbar();
                        getTimeProgressView().continueAgain();
                        // Runs the module-status switch again, which reloads the pending questions
                        // or asks the server again.
                        fetchQuestionViaModuleStatus(moduleInfo);
                        break;
                    default:
                        super.onActionPerformed(intent);
                        break;
                }
            } else {
                AMLog.e(new Exception("intent action is null for onActionPerformed()"));
            }
        } else {
            AMLog.e(new Exception("intent is null for onActionPerformed()"));
        }
    }

    @Override
    public void onModuleEnd(String msg, ModuleStatus mStatus) {
        // The local personality questions are cleared after the base class ends the module.
        super.onModuleEnd(msg, mStatus);
        PersonalityModuleHelper.clearQuestions(this);
    }

    @Override
    public void runToggleQuestionApi(String loginDomain, String appApiToken, String apiSecretKey, String amcatId, String getSIDsList, String langCode, ApiCallBacks apiCallBacks) {
        // Makes no network call and ignores the callbacks. It saves the new default language, and
        // only if a row changed does it update moduleInfo, reset the index to 0 and reload pending
        // questions in that language.
        int affectedRows = UserDatabaseHelper.updateModuleInfoDefaultLanguage(getApplicationContext(), moduleInfo.getModuleId(), langCode);
        if (affectedRows > 0) {
            moduleInfo.setDefaultLanguage(langCode);
            countQuestionDelivered = 0;
            fillQuestionList();
        }
    }

    private void getCurrentDetail() {
        // An index equal to or past totalCount submits the module; any smaller index selects that
        // question.
        if (countQuestionDelivered >= totalCount) {
            submitAnswer(null);
        } else {
            activeQuestion = questionList.get(countQuestionDelivered);
        }
    }


    private void bindPersonalityView(boolean previousViewEnabled) {
        CommonUtils.saveLogIntoDB(getApplicationContext(), "PersonalityQuestionActivity", "", "info", "user click on proceed Active Sid : " + activeQuestion.getSid(), isSvarIdLogin(), (isSvarIdLogin()) ? svarDetail.getAmcatId() : userDetails.getAmcatId());

        // Starts the per-question clock and shifts the window: current becomes previous, the old
        // previous becomes extraFragment, and extraFragment is removed in its own transaction.
        timeStampQuestionStart = System.currentTimeMillis();
        if (currentFragment != null) {
            extraFragment = previousFragment;
            previousFragment = currentFragment;
        }

        if (extraFragment != null) {
            getFragmentManager().beginTransaction().remove(extraFragment).commit();
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_left_out, R.animator.slide_right_out);
        final Bundle args = new Bundle();
        args.putBoolean("EXTRA_PREVIOUS_VIEW_VISIBILITY", previousViewEnabled);
        // The fragment receives whether the previous button is shown and whether the module is
        // bilingual or multilingual.
        args.putBoolean("EXTRA_IS_BILINGUAL_MODULE", checkIsBilingualModule(userDetails, moduleInfo));
        args.putBoolean("EXTRA_IS_MULTILINGUAL_MODULE", moduleInfo.isMultilingual());
        // The question count passed is the inherited totalQuestionsCount, not totalCount.
        currentFragment = getFragmentQuestionType(activeQuestion.getQuestionType(), activeQuestion, totalQuestionsCount, args);
        transaction.add(R.id.fl_container_base_amcat, currentFragment);
        // The new fragment is added on top of the others, not replacing them, and its back-stack
        // entry is named by the raised counter; for example, the first question gets "1".
        transaction.addToBackStack(String.valueOf(++fragmentIndex));
        AMLog.d("fragment index bindRegistrationFormView : " + fragmentIndex);
        transaction.commit();
    }

    private void hideCurrentQuestionView() {
        // With no saved previous fragment nothing changes. Otherwise the current fragment is
        // removed, the previous one becomes current, and previousFragment is cleared.
        if (previousFragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_left_out, R.animator.slide_right_out);
            fragmentIndex--;
            if (currentFragment == null) {
                AMLog.d("fragment null");
            } else {
                AMLog.d("fragment not null");

                transaction.remove(currentFragment);
            }
            AMLog.d("fragment index hide current question : " + fragmentIndex);
            currentFragment = previousFragment;
            previousFragment = null;
            transaction.commit();
            // Pending transactions run at once, so isAdded reflects the removal before the undo
            // view of the restored fragment is hidden.
            getFragmentManager().executePendingTransactions();
            if (currentFragment != null) {
                if (currentFragment.isAdded())
                    ((PersonalityFragment) currentFragment).getUndoView().setVisibility(View.GONE);
            }
        } else {
            AMLog.d("previous fragment null");

        }
    }



    /*******************************************************************
     * This method shows the tutorial question for the given screen type.
     *
     * @param screenType
     * @param questionObject
     */
    @Override
    public void initTutorial(int screenType, Bundle questionObject) {
        super.initTutorial(screenType, questionObject);

        // The timer shows the module's total time during the tutorial.
        getTimeProgressView().setTotalTime(moduleInfo.getTotalTime());

        final Bundle args = new Bundle();
        args.putBoolean("EXTRA_SHOULD_DISPLAY_TUTORIAL", true);
        args.putInt("EXTRA_SCREEN_TYPE", screenType);
        String jsonFileName;
        // Screen type 1 loads the second tutorial asset and shows the previous button; every other
        // type loads the first asset.
        if (screenType != 1) {
            jsonFileName = "appAssets/question_type_personality_1.json";
        } else {
            args.putBoolean("EXTRA_PREVIOUS_VIEW_VISIBILITY", true);
            jsonFileName = "appAssets/question_type_personality_2.json";
        }

        Question question = null;
        try {
            CustomJsonObject temp = TutorialUtil.loadJSONFromAsset(getApplicationContext(), jsonFileName);
            question = Question.parseQuestion(new CustomJsonObject(temp));
        } catch (CriticalValueInvalidException | JSONException e) {
            // If the asset fails to parse, the error is logged and no tutorial fragment is shown.
            AMLog.e("exception in reading question : " + e + " - " + e.getMessage());
        }

        if (question != null) {
            Fragment fragment = getFragmentQuestionType(question.getQuestionType(), question, moduleInfo.getQuestionCount(), args);
            if (fragment != null) {
                // Replaces the container contents under the tutorial tag, which beginTest uses to
                // find and remove this fragment.
                getFragmentManager().beginTransaction().replace(R.id.fl_container_base_amcat, fragment, CommonUtils.findString("tutorial_fragment_tag", R.string.tutorial_fragment_tag)).commit();
            }
        }
    }

    /**************************************************************************
     * Finishes the tutorial, hides its container and begins the test.
     *
     * @param args
     */
    @Override
    public void finishTutorial(Bundle args) {
        super.finishTutorial(args);
        // The tutorial container is hidden before beginTest removes the tutorial fragment and
        // starts loading questions.
        getTutorialViewContainer().setVisibility(View.GONE);
        beginTest();
    }
}

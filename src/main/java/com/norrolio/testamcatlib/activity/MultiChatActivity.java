/*
 * Runs a multi-chat simulation module inside the question flow: it fetches a first or resumed
 * question according to the module status, shows questions of type 161 in a ViewPager and other
 * questions in a MultiChatSummaryFragment, and turns the actions those views send back into
 * answers. Each answer is written to the offline answer table and then submitted; once the server
 * accepts it the table is emptied, and the reply is parsed as the next question through
 * onQuestionFetchSuccess. The loop continues until isLastQuestion routes the accepted answer to
 * onModuleEnd. Across calls the class shares preloadedQuestionIndex and isChatSwitch, which number
 * the answers; isPager, which decides whether a new chat question rebuilds the pager or is handed
 * to the listener; and navigationLog and searchParameters, which collect user activity and are
 * folded into the next chat answer.
 */
package com.norrolio.testamcatlib.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.ViewPagerMultiChatSimulationAdapter;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.ErrorConnectionFragment;
import com.norrolio.testamcatlib.fragments.dialogs.ModuleLanguageDialogFragment;
import com.norrolio.testamcatlib.fragments.questiontype.MultiChatSummaryFragment;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.MultiChatSimulationChats;
import com.norrolio.testamcatlib.model.MultiChatSimulationHistory;
import com.norrolio.testamcatlib.model.MultiChatSimulationQuestion;
import com.norrolio.testamcatlib.model.MultiChatSimulationSubAnswer;
import com.norrolio.testamcatlib.model.MultiChatSummarySubAnswer;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.TimeProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the question/answer loop for one multi-chat module and receives fragment
 * actions through onActionPerformed and pager page changes through onPageSelected.
 */
public class MultiChatActivity extends QuestionFlowActivity implements FragmentSingleButtonInteractionCallback {

    /**
     * Fragment currently bound in the container, either a summary or an error fragment; it is
     * passed to bindFragment as the one to remove when a replacement is bound.
     */
    private Fragment currentFragment; 
    /**
     * Set when a question finishes displaying; each answer's time taken is (submit stamp - this
     * stamp) / 1000, in whole seconds.
     */
    private long timeStampQuestionStart;
    private long timeStampQuestionSubmit;

    /**
     * When true, submitting an answer shows the module-switch progress dialog, and an accepted
     * answer ends the module instead of loading another question.
     */
    private boolean isLastQuestion;
    /**
     * Chat history parsed from the optional "chatHistory" field of a fetched question, then passed
     * to the pager under EXTRA_CHAT_SIMULATION_HISTORY.
     */
    private ArrayList<MultiChatSimulationHistory> multiChatHistoryList;
    /**
     * Parsed from "nextChatStartTime"; submitAnswer indexes it by whichChat to find the question
     * number to jump to on a chat switch.
     */
    private ArrayList<MultiChatSimulationChats> multiChatList;
    /**
     * True when the last action switched chats, so submitAnswer replaces the incremented index
     * with the target chat's question number.
     */
    private boolean isChatSwitch;
    /**
     * Index into multiChatList taken from the "whichChat" extra of switch and summary actions; it
     * defaults to 0 when the extra is absent.
     */
    private int whichChat;
    private int fabInfoVisibility;
    private int langFabVisibility;

    /**
     * Receives each new type-161 question while a pager already exists, so the pager is updated in
     * place instead of being rebuilt.
     */
    private NewDataReceivedListener newDataReceivedListener;


    private ViewPager viewPager;

    /**
     * Number of the current question within the module. It is set from the server's
     * questionNumber, stamped onto each answer and then advanced by submitAnswer, and sent with
     * type-160 and type-161 submissions.
     */
    protected volatile int preloadedQuestionIndex;
    /**
     * Navigation events reported by the chat views, sent inside the next chat answer; a fresh list
     * is started each time a type-161 question is shown.
     */
    private ArrayList<String> navigationLog;
    /**
     * Growing JSON array text that starts as "[" with no closing bracket; the bracket is added
     * only when it is spliced into an MCQ answer, after which the text is reset.
     */
    private String searchParameters;
    /**
     * A stored question response that beginTest shows directly instead of calling the network; it
     * is cleared once used.
     */
    private Object storedQuestionObject;
    /**
     * Set by the first summary completion; a later fetch that reports status 3 copies it into
     * isLastQuestion.
     */
    private boolean isSummaryOneComplete;

    private Tracker mTracker;
    private boolean firstTimeSwitch;
    private boolean isPager = false;
    /**
     * Kept in a field so the dialog's own click listener can dismiss it.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Get tracker.
        mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());

        //Set screen name.
        mTracker.setScreenName(CommonUtils.findString("screen_question", R.string.screen_question));

        //Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        AMLog.TAG = "testamcatapp:" + "QuestionActivity";
        // State is initialised after the base activity is created; beginTest runs last, once the
        // lists and the search buffer exist, because a fetched question writes into them.
        super.onCreate(savedInstanceState);
        menuActionEnable(true, true, true, true);
        extractParcelledData();
        initialiseHandler();
        navigationLog = new ArrayList<>();  // list for recording navigation log events

        // Opens the search parameter array; ACTION_CHAT_DB_SEARCH_API appends to it and the MCQ
        // answer closes it.
        searchParameters = "[";

        multiChatHistoryList = new ArrayList<>();
        multiChatList = new ArrayList<>();
        beginTest();
    }

    private boolean isPager2 = false;
    /**
     * Resets the view to a clean state and then shows a question, either by replaying
     * storedQuestionObject or by fetching according to the module status.
     */
    public void beginTest() {

        //Check if view pager contains any views
        if(getViewPager() != null) {
            // Child views left in an existing pager are removed by index, and this activity is
            // registered again as its page change listener.
            int childCount = getViewPager().getChildCount();

            //Remove children of view pager
            for(int i = 0; i < childCount; i++)
                getViewPager().removeView(getViewPager().getChildAt(i));

            //Add on page change listener back to view pager
            getViewPager().addOnPageChangeListener(this);
        }

        // The two floating buttons are restored to the visibilities saved in langFabVisibility and
        // fabInfoVisibility.
        if(getFab1Language() != null)
            getFab1Language().setVisibility(langFabVisibility);

        if(getFab2Info() != null)
            getFab2Info().setVisibility(fabInfoVisibility);

        clearFragmentContainer();
        fillDataInView();
        // A stored response is used once and then set to null, so a later call to beginTest
        // fetches from the network instead of showing it again.
        if (storedQuestionObject==null) {
            fetchQuestionViaModuleStatus(moduleInfo);
        } else {
            try {
                onQuestionFetchSuccess(storedQuestionObject);
                storedQuestionObject=null;
            } catch (JSONException | CriticalValueInvalidException e) {
                AMLog.e(e);
            }
        }
    }


    @Override
    public void fillDataInView() {

        if(TestUtil.checkForNullObject("ModuleInfo is null", moduleInfo)) {
            ModuleInfo module = moduleInfo;
            setupToolbar(R.id.toolbar_base_question_activity, module.getModuleName(),
                    module.getHasModuleTimer(), true, true);

            //Time Related
            int timeLeft = moduleInfo.getTotalTime();

            // A resume status takes precedence over the module's total time; for example, a total
            // of 1800 with 600 remaining in the resume status starts the timer at 600.
            if(resumeStatus != null)
                timeLeft = resumeStatus.getModuleTimeLeft();

            AMLog.i("Time set for module: " + timeLeft);

            if(module.getHasModuleTimer()) {

                setDataTimeProgressView(true, timeLeft, new TimeProgressView.TimeProgressCompleteListener() {
                    @Override
                    public void onTimeCompleteListener() {
                        AMLog.d(" ! TIME OUT ! ");

                        // On timeout a preloadable module stops its timer and exits with status
                        // instance 6 and the "completed" message; any other module ends with
                        // status instance 5 and the time-out message.
                        if (moduleInfo.isModulePreloadable()) {
                            getTimeProgressView().stopTimer();
                            handleModuleExit(CommonUtils.findString("msg_module_completed", R.string.msg_module_completed),
                                    ModuleStatus.getInstance(6));
                        } else {
                            onModuleEnd(CommonUtils.findString("msg_module_time_out", R.string.msg_module_time_out),
                                    ModuleStatus.getInstance(5));
                        }

                    }
                });
            }
            // A bilingual module opens the language dialog with the flag false, and a
            // question-level module opens it with the flag true.
            if(checkIsBilingualModule(userDetails, moduleInfo))
                getFab1Language().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ModuleLanguageDialogFragment.newInstance(moduleInfo.getAllowedLanguage(),
                                moduleInfo.getDefaultLanguage(), false).show(getFragmentManager(), "ModuleLanguageDialogFragment");
                    }
                });
            else if(isQuestionLevelModule()) {
                getFab1Language().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ModuleLanguageDialogFragment.newInstance(moduleInfo.getAllowedLanguage(),
                                moduleInfo.getDefaultLanguage(), true).show(getFragmentManager(), "ModuleLanguageDialogFragment");
                    }
                });
            }
            else {
                // When neither case applies, the info button moves up to the first button's margin
                // to fill the place of the language button, which is removed from the layout.
                ConstraintLayout.LayoutParams lpInfo = (ConstraintLayout.LayoutParams) getFab2Info().getLayoutParams();
                lpInfo.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_fab_first);
                getFab2Info().setLayoutParams(lpInfo);

                getFab1Language().setVisibility(View.GONE);

                makeFabButtonsVisible(false, false);
            }

        }
    }

    /**
     * True only when the user's question-level module map is non-empty and holds true for this
     * module's id.
     */
    private boolean isQuestionLevelModule() {
        return (userDetails.getQuestionLevelModules() != null && userDetails.getQuestionLevelModules().size() > 0 &&
                userDetails.getQuestionLevelModules().get(moduleInfo.getModuleId()));
    }

    @Override
    public void fetchQuestionViaModuleStatus(ModuleInfo moduleInfo) {

        // Status 0 starts with the first question, statuses 1 to 3 resume through the resume API,
        // and any other value exits the module as incorrect data with status instance 6.
        switch (moduleInfo.getModuleStatus().getStatus()) {

            case 0:
                getFirstQuestion();
                break;

            case 1:
            case 2:
            case 3:
                runResumeQuestionApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(),
                        amcatId, new ApiCallBacks() {
                            @Override
                            public void onApiError(Exception e) {
                                AMLog.d("here");
                                handleApiError(e, "ACTION_RETRY_QUESTION_FETCH");
                            }

                            @Override
                            public void onApiSuccess(ApiResponse response) {
                                // A reply that arrives after the activity has started finishing is
                                // ignored. A parse failure is sent to onApiError, so the retry
                                // action becomes a fresh question fetch.
                                if (!isFinishing()) {
                                    try {
                                        onQuestionFetchSuccess(response);
                                        // Removing any pending copy of the keep-alive runnable
                                        // before posting it leaves one queued instance, however
                                        // many fetches succeed.
                                        aliveHandler.removeCallbacks(aliveApiRunnable);
                                        aliveHandler.post(aliveApiRunnable);
                                    } catch (JSONException | CriticalValueInvalidException e) {
                                        e.printStackTrace();
                                        AMLog.e(e);
                                        onApiError(e);
                                    }
                                }
                            }
                        });
                break;
            default:
                handleModuleExit(CommonUtils.findString("msg_module_incorrect_data",
                        R.string.msg_module_incorrect_data), ModuleStatus.getInstance(6));
        }
    }

    @Override
    public void onQuestionFetchSuccess(Object response) throws JSONException, CriticalValueInvalidException {

        //Show buttons if question is fetched successfully
        if(moduleInfo != null && moduleInfo.isMultilingual())
            makeFabButtonsVisible(true, false);
        else
            makeFabButtonsVisible(checkIsBilingualModule(userDetails, moduleInfo), false);

        Question question = null;
        ModuleStatus moduleStatus = null;

        CustomJsonObject customJsonObjectResponse = null;
        // The response must be an ApiResponse whose data is the JSON reply as a String; a null
        // response leaves question null and leads to the "something went wrong" branch.
        ApiResponse apiResponse = (ApiResponse) response;
        hideProgressDialog();

        int timeLeft = getTimeProgressView().getTimeLeft();

        resumeStatus.setModuleTimeLeft(timeLeft);

        if (apiResponse != null) {
            customJsonObjectResponse = new CustomJsonObject((String) apiResponse.getData());
            CustomJsonObject customJsonObjectQuestion = customJsonObjectResponse.getJSONObject("questionDetails");

            moduleStatus = ModuleStatus.getInstance(customJsonObjectResponse.getInt("moduleStatus"));
            resumeStatus.setModuleStatus(moduleStatus);

            resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);
            question = Question.parseQuestion(customJsonObjectQuestion);
        }

        if (question != null) {
            activeQuestion = question;
            if (customJsonObjectResponse != null) {
                // The base question is wrapped with the multi-chat fields of the same reply;
                // "chatHistory" is optional, but getString on "nextChatStartTime" throws
                // JSONException when that field is missing.
                activeQuestion = MultiChatSimulationQuestion.parse(activeQuestion, customJsonObjectResponse);

                JSONObject questionDetailsJson = customJsonObjectResponse.getJSONObject("questionDetails");

                if (questionDetailsJson.has("chatHistory")) {
                    String history = questionDetailsJson.getString("chatHistory");
                    // An empty history string keeps the previous history list instead of clearing
                    // it.
                    if (history != null && !history.equals("")) {
                        multiChatHistoryList = MultiChatSimulationHistory.parse(new JSONArray(history));
                    }
                }

                String listOfChat = questionDetailsJson.getString("nextChatStartTime");
                if (listOfChat != null && !listOfChat.equals("")) {
                    multiChatList = MultiChatSimulationChats.parse(new JSONArray(listOfChat));
                }
            }
            if (customJsonObjectResponse != null && customJsonObjectResponse.has("questionNumber")) {
                int qno = customJsonObjectResponse.getInt("questionNumber");
                // Only a positive question number overrides the numbering; a missing field or 0
                // keeps the current preloadedQuestionIndex.
                if (qno > 0) {
                    activeQuestion.setQuestionNumber(qno);
                    preloadedQuestionIndex = qno;
                }
            }

            if (moduleStatus != null) {
                // For status 3 the last-question flag follows isSummaryOneComplete; for other
                // statuses it keeps the value it already has.
                if (moduleStatus.getStatus() == 3) {
                    if (isSummaryOneComplete)
                        isLastQuestion = true;
                    else
                        isLastQuestion = false;
                }
            }

            if(activeQuestion != null) {
// Timer Check Started  here
                handleTimer();

            //Task: initialise the fragment to pass bundle
            Bundle bundle = new Bundle();

            bundle.putBoolean("EXTRA_IS_BILINGUAL_MODULE", checkIsBilingualModule(userDetails, moduleInfo));
            bundle.putParcelable("EXTRA_QUESTION_MODEL", activeQuestion);
            bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionsCount);
            bundle.putInt("MODULE_TIME_LEFT", getTimeProgressView().getTimeLeft());

                // Type 161 shows in the pager: the first time, a pager is built from the bundle;
                // while the pager flag is set, only the listener receives the new question. Any
                // other type replaces the current fragment with a summary fragment.
                if (activeQuestion.getQuestionType() == 161) {

                    navigationLog = new ArrayList<>();

                    bundle.putSerializable("EXTRA_CHAT_SIMULATION_HISTORY", multiChatHistoryList);

                    if (isPager) {
                        newDataReceivedListener.onDataReceived(activeQuestion);
                    } else {
                        setViewPager(addViewPagerToView(bundle));
                    }

                } else {
                    Fragment fragmentToRemove = currentFragment;

                    currentFragment = MultiChatSummaryFragment.newInstance(bundle);
                    bindFragment(currentFragment, fragmentToRemove);
                }


                // Timing of the next answer starts here, after the view is bound, and only then is
                // submission allowed again.
                timeStampQuestionStart = System.currentTimeMillis();

                //Allow user to submit answer once question fetch is completed
                isAnswerSubmitInProgress = false;
                AMLog.d("Success Hurray");
            }else{
                alertDialog = TestUtil.showAlertDialog(this, "",
                        "" + CommonUtils.findString("msg_enough_data_missing", R.string.msg_enough_data_missing),
                        "", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
            }
        }else {
             somethingWentWrong(CommonUtils.findString("msg_enough_data_missing", R.string.msg_enough_data_missing));
        }

    }

    /**
     * Replaces the content with a connection error fragment whose retry action refetches the
     * question; the buttons are hidden and the timer stopped so no time is used while the error
     * shows.
     */
    @Override
    public void handleQuestionFetchError() {
        //Hide the buttons when there was error fetching question
        makeFabButtonsVisible(false, false);
        clearFragmentContainer();

        Fragment fragmentToRemove = currentFragment;
        hideActionbar();
        retryAction = "ACTION_RETRY_QUESTION_FETCH";
        currentFragment = ErrorConnectionFragment.getInstance("ACTION_RETRY_QUESTION_FETCH", false);
        bindFragment(currentFragment, fragmentToRemove);
        getTimeProgressView().stopTimer();
    }

    @Override
    public void submitAnswer(Answer answer) {
        answer.setAnswerNo(preloadedQuestionIndex);
        preloadedQuestionIndex++;
        if (isChatSwitch) {
            preloadedQuestionIndex = Integer.parseInt(multiChatList.get(whichChat).getQuestionNumber());
        }
        getNextQuestionFromNetwork(answer);
    }


    /**
     * Setting the in-progress flag before the network call blocks a second submission until the
     * fetch succeeds or handleApiError clears the flag.
     */
    public void getNextQuestionFromNetwork(Answer answer) {
        // Prevent sending of multiple answers at a time
        isAnswerSubmitInProgress = true;
        getTimeProgressView().stopTimer();
        getNextQuestion(answer, getNextFromServerCallBack);
    }

    @Override
    protected void handleAnswerSubmitError() {

        clearFragmentContainer();

        Fragment fragmentToRemove = currentFragment;
        hideActionbar();
        retryAction = "ACTION_RETRY_ANSWER_SUBMIT";
        currentFragment = ErrorConnectionFragment.getInstance("ACTION_RETRY_ANSWER_SUBMIT", false);

        //Hide the buttons when there was error in answer submission
        makeFabButtonsVisible(false, false);
        bindFragment(currentFragment, fragmentToRemove);
        getTimeProgressView().stopTimer();
        int timeLeft = getTimeProgressView().getTimeLeft();
        resumeStatus.setModuleTimeLeft(timeLeft);
        resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);
        testAppStatus.save(getApplicationContext());
        AMLog.d("timeLeft : " + timeLeft);
    }



    /**
     * Records which action the error screen should retry, allows answers to be submitted again and
     * hands the exception to the shared exception handler.
     */
    public void handleApiError(Exception exception, String selectedErrorAction) {
        retryAction = selectedErrorAction;
        isAnswerSubmitInProgress = false;
        hideProgressDialog();
        BaseTestAmcatException.handleException(this, exception);
    }

    /**
     * Requests the module's first question; JSON and critical-value failures in the reply are both
     * sent to onApiError, which sets the retry action to a question fetch.
     */
    private void getFirstQuestion() {
        getFirstQuestion(new ApiCallBacks() {
            @Override
            public void onApiError(Exception exception) {
                AMLog.d("here");
                handleApiError(exception, "ACTION_RETRY_QUESTION_FETCH");
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                hideProgressDialog();
                try {
                    onQuestionFetchSuccess(response);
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
        });
    }

    @Override
    public void clearFragmentContainer() {

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_container_base_amcat);
        if (frameLayout != null) {
            AMLog.d("Fragment/View Pager data cleared");
            isPager = false;
            try {
                frameLayout.removeAllViews();
            } catch (RuntimeException e) {
                AMLog.d("monitor inside runtime Exception " + e);
            }
        }

    }

    /**
     * Does nothing for modules without a timer; a paused timer continues from where it stopped,
     * and a stopped one starts only if it is not already running.
     */
    private void handleTimer() {
        if (moduleInfo.getHasModuleTimer()) {
            if (getTimeProgressView().isResumable()) {
                getTimeProgressView().continueAgain();
            } else if (!getTimeProgressView().isRunning()) {
                getTimeProgressView().startTimer();
            }
        }
    }

    @Override
    public void getNextQuestion(Object object, final ApiCallBacks apiCallBacks) {


        getTimeProgressView().stopTimer();

        //TODO: Handle error scenarios
        if (object != null) {
            String answerJson;
                Answer answer = (Answer) object;
                answerJson = answer.toJson();
                AMLog.d("answer Json raw : " + answerJson);
                byte[] answerJsonByte = new byte[0];
                try {
                    answerJsonByte = URLEncoder.encode(answerJson, "UTF-8").getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            // Before the final answer is sent, the module-switch progress dialog is shown; it
            // stays visible because the success path skips hideProgressDialog when isLastQuestion
            // is set.
            if (isLastQuestion) {
                showProgressDialog(CommonUtils.findString("msg_switching_module", R.string.msg_switching_module));
            }

                String answerJsonBase64 = Base64.encodeToString(answerJsonByte, Base64.NO_WRAP);


            AMLog.d("answer json BASE64 encoded: " + answerJsonBase64);

            // Types 161 and 160 send preloadedQuestionIndex, which submitAnswer has already
            // advanced, so an answer to question 4 is sent with "5"; every other type sends "0".
            if (activeQuestion != null && activeQuestion.getQuestionType() == 161) {
                runNextQuestionApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey
                                (), amcatId, moduleId, String.valueOf(answer.getSid()), answerJsonBase64, apiCallBacks
                        , String.valueOf(preloadedQuestionIndex));
            } else if (activeQuestion != null && activeQuestion.getQuestionType() == 160) {
                runNextQuestionApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey
                                (), amcatId, moduleId, String.valueOf(answer.getSid()), answerJsonBase64, apiCallBacks
                        , String.valueOf(preloadedQuestionIndex));
            } else {
                runNextQuestionApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey
                        (), amcatId, moduleId, String.valueOf(answer.getSid()), answerJsonBase64, apiCallBacks, String
                        .valueOf(0));
            }
        } else {
            AMLog.e(new Exception("Answer is null"));
        }
    }

    @Override
    public void onActionPerformed(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {

                case "ACTION_MULTI_CHAT_SWITCH":

                    firstTimeSwitch = true;
                    String selectedAnswerValueSwitch = intent.getStringExtra("EXTRA_SELECTED_ANSWER");
                    String selectedAnswerTypedSwitch = intent.getStringExtra("EXTRA_SELECTED_ANSWER_TYPED");

                    // The switch flag and target chat are set before the answer is built, because
                    // submitAnswer reads them to choose the next question number.
                    isChatSwitch = true;
                    whichChat = intent.getIntExtra("whichChat", 0);

                    clearFragmentContainer();

                    if (selectedAnswerValueSwitch != null) {
                        timeStampQuestionSubmit = System.currentTimeMillis();
                        Answer answerObjectSwitch = new Answer(Integer.valueOf(activeQuestion.getSid()));
                        MultiChatSimulationSubAnswer subAnswerSwitch = new MultiChatSimulationSubAnswer
                                (selectedAnswerValueSwitch, selectedAnswerTypedSwitch, navigationLog, true);
                        answerObjectSwitch.setAnswerResponse(subAnswerSwitch.toString());
                        // Integer division truncates the elapsed time; 75400 ms between start and
                        // submit records 75 seconds.
                        answerObjectSwitch.setTimeTaken((int) ((timeStampQuestionSubmit - timeStampQuestionStart)/1000));
                        answerObjectSwitch.setQuestionType(activeQuestion.getQuestionType());
                        answerObjectSwitch.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                        answerObjectSwitch.setModuleTimeLeft(getTimeProgressView().getTimeLeft());
                        //Save answer into offline DB
                        UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), answerObjectSwitch);
                        //Submit answer via internet
                        submitAnswer(answerObjectSwitch);
                    }
                    break;

                case "ACTION_MULTI_CHAT_MCQ_QUESTION_COMPLETE":

                    String selectedAnswerValue = intent.getStringExtra("EXTRA_SELECTED_ANSWER");
                    String selectedAnswerTyped = intent.getStringExtra("EXTRA_SELECTED_ANSWER_TYPED");

                    isChatSwitch = false;
                    if (selectedAnswerValue != null) {
                        timeStampQuestionSubmit = System.currentTimeMillis();
                        Answer answerObject = new Answer(Integer.valueOf(activeQuestion.getSid()));
                        MultiChatSimulationSubAnswer subAnswer = new MultiChatSimulationSubAnswer(selectedAnswerValue,
                                selectedAnswerTyped, navigationLog);
                        // The last character of the sub-answer string is dropped and the search
                        // array is inserted before a new "]}". For example, {"a":1} with search
                        // text "[x,y" becomes {"a":1,"searchParam":[x,y]}.
                        answerObject.setAnswerResponse((subAnswer.toString().substring(0, subAnswer.toString().length() - 1)) +
                                ",\"searchParam\":" + searchParameters + "]}");
                        // The buffer is reset so the next MCQ answer carries only the searches
                        // made after this one.
                        searchParameters = "[";
                        answerObject.setTimeTaken((int) ((timeStampQuestionSubmit - timeStampQuestionStart)/1000));
                        answerObject.setQuestionType(activeQuestion.getQuestionType());
                        answerObject.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                        answerObject.setModuleTimeLeft(getTimeProgressView().getTimeLeft());
                        //Save answer into offline DB
                        UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), answerObject);
                        //Submit answer via internet
                        submitAnswer(answerObject);
                    }
                    break;

                case "ACTION_MULTI_CHAT_SUMMARY_SWITCH":

                    String selectedAnswerValueSummary = intent.getStringExtra("EXTRA_SELECTED_ANSWER");
                    String selectedAnswerTypedSummary = intent.getStringExtra("EXTRA_SELECTED_ANSWER_TYPED");
                    HashMap<String, Integer> chatDocMapSummary = (HashMap<String, Integer>) intent
                            .getSerializableExtra("EXTRA_CHAT_DOC");

                    isChatSwitch = true;
                    // The pager flag is cleared here as well as in clearFragmentContainer, so the
                    // question fetched after this switch builds a new pager if it is type 161.
                    isPager = false;
                    whichChat = intent.getIntExtra("whichChat", 0);

                    clearFragmentContainer();

                    // A missing chat-doc extra gives an empty list, so the sub-answer always
                    // receives a list.
                    ArrayList<MultiChatSummarySubAnswer.ChatDoc> chatDocListSummary = chatDocMapSummary != null
                            ? MultiChatSummarySubAnswer.ChatDoc.fromMap(chatDocMapSummary) : new ArrayList<MultiChatSummarySubAnswer.ChatDoc>();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("text", "Request");
                        jsonObject.put("value", 2);

                    } catch (JSONException e) {
                    }
                    if (selectedAnswerValueSummary != null) {
                        timeStampQuestionSubmit = System.currentTimeMillis();
                        Answer answerObjectSummary = new Answer(Integer.valueOf(activeQuestion.getSid()));
                        MultiChatSummarySubAnswer subAnswerSummary = new MultiChatSummarySubAnswer
                                (selectedAnswerValueSummary, selectedAnswerTypedSummary, chatDocListSummary, true);
                        answerObjectSummary.setAnswerResponse(subAnswerSummary.toString());
                        answerObjectSummary.setTimeTaken((int) ((timeStampQuestionSubmit - timeStampQuestionStart)/1000));
                        answerObjectSummary.setQuestionType(activeQuestion.getQuestionType());
                        answerObjectSummary.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                        answerObjectSummary.setModuleTimeLeft(getTimeProgressView().getTimeLeft());
                        //Save answer into offline DB
                        UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), answerObjectSummary);
                        //Submit answer via internet
                        submitAnswer(answerObjectSummary);
                    }
                    break;


                case "ACTION_MULTI_CHAT_SUMMARY_COMPLETE":

                    // Recorded before the answer is built; a later fetch reporting status 3 uses
                    // it to mark the next question as the last.
                    isSummaryOneComplete = true;

                    String selectedAnswerValueSummaryComplete = intent.getStringExtra("EXTRA_SELECTED_ANSWER");
                    HashMap<String, Integer> chatDocMapSummaryComplete = (HashMap<String, Integer>) intent
                            .getSerializableExtra("EXTRA_CHAT_DOC");

                    String chatPassageSummarComplete = intent.getStringExtra("EXTRA_CHAT_PASSAGE");
                    whichChat = intent.getIntExtra("whichChat", 0);

                    String startTimeSummaryComplete = intent.getStringExtra("EXTRA_START_TIME");
                    String endTimeSummaryComplete = intent.getStringExtra("EXTRA_END_TIME");

                    // get the idle time and typing time from the bundle and pass it on to sub answer
                    int idleTimeSummaryComplete = intent.getIntExtra("EXTRA_TIME_IDLE", 0);
                    int typingTimeSummaryComplete = intent.getIntExtra("EXTRA_TIME_TYPING", 0);

                    // Both chats over means this summary is the last question of the module
                    if (getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE).getBoolean("first_chat_over", false)
                            && getSharedPreferences("MULTI_CHAT_SP_FILE", MODE_PRIVATE).getBoolean("second_chat_over", false))
                        isLastQuestion = true;
                    isChatSwitch = true;

                    clearFragmentContainer();

                    ArrayList<MultiChatSummarySubAnswer.ChatDoc> chatDocListSummaryComplete =
                            MultiChatSummarySubAnswer.ChatDoc.fromMap(chatDocMapSummaryComplete);
                    if (selectedAnswerValueSummaryComplete != null) {
                        timeStampQuestionSubmit = System.currentTimeMillis();
                        Answer answerObjectSummaryComplete = new Answer(Integer.valueOf(activeQuestion.getSid()));
                        MultiChatSummarySubAnswer subAnswerSummaryComplete = new MultiChatSummarySubAnswer
                                (selectedAnswerValueSummaryComplete, chatPassageSummarComplete, chatDocListSummaryComplete,
                                        startTimeSummaryComplete, endTimeSummaryComplete, idleTimeSummaryComplete,
                                        typingTimeSummaryComplete, true);

                        answerObjectSummaryComplete.setAnswerResponse(subAnswerSummaryComplete.toString());
                        answerObjectSummaryComplete.setTimeTaken((int) ((timeStampQuestionSubmit - timeStampQuestionStart)/1000));
                        answerObjectSummaryComplete.setQuestionType(activeQuestion.getQuestionType());
                        answerObjectSummaryComplete.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                        answerObjectSummaryComplete.setModuleTimeLeft(getTimeProgressView().getTimeLeft());
                        //Save answer into offline DB
                        UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), answerObjectSummaryComplete);
                        //Submit answer via internet
                        submitAnswer(answerObjectSummaryComplete);
                    }
                    break;

                case "ACTION_CHAT_NAV_LOG_EVENT":
                    String text = intent.getStringExtra("EXTRA_CHAT_NAV_LOG_EVENT");
                    // Each navigation event is appended until the next type-161 question is shown,
                    // which starts a new list.
                    navigationLog.add(text);
                    break;

                case "ACTION_CHAT_DB_SEARCH_API":
                    String multiChatItemCode = intent.getStringExtra("EXTRA_MIS_SEARCH_PARAMS");
                    String searchParamsMulti = intent.getStringExtra("EXTRA_SEARCH_PARAMS");

                    // The first search parameter follows "[" directly, and later ones are preceded
                    // by a comma; "a" then "b" gives "[a,b".
                    if (searchParameters.equals("[")) {
                        searchParameters += searchParamsMulti;
                    } else {
                        searchParameters += ("," + searchParamsMulti);
                    }

                    runChatDbSearchApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(),
                            multiChatItemCode, new ApiCallBacks() {
                                @Override
                                public void onApiError(Exception exception) {
                                    AMLog.e(exception);
                                    hideProgressDialog();
                                }

                                @Override
                                public void onApiSuccess(ApiResponse response) {
                                    AMLog.d("Api Response: " + response.getData());
                                    hideProgressDialog();
                                    // A successful search result is sent as a local broadcast for
                                    // the chat views; a failure only logs the error and hides the
                                    // progress dialog, and no result is broadcast.
                                    Intent result = new Intent("ACTION_MIS_QUERY_RESULT");
                                    result.putExtra("EXTRA_MIS_SEARCH_RESULT", (String) response.getData());
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);
                                }
                            });
                    break;
                case "ACTION_RETRY_ANSWER_SUBMIT":
                    AMLog.d("ACTION_RETRY_ANSWER_SUBMIT");
                    showActionbar();



                    // For module type 23 the index is decremented first because submitAnswer
                    // advances it again; from index 5 the stored answer is stamped 4, and the
                    // index is back at 5 afterwards.
                    if (moduleInfo.getModuleClass().getModuleType() == 23) {
                        preloadedQuestionIndex--;

                        // The answer is read back from the offline table where it was stored
                        // before the failed submission; if no answer is stored, nothing is
                        // resubmitted.
                        Answer answer = UserDatabaseHelper.fetchAnswer(getApplicationContext());

                        if (answer != null) {
                            submitAnswer(answer);
                            clearFragmentContainer();
                        }
                    } else {
                        Answer answer = UserDatabaseHelper.fetchAnswer(getApplicationContext());
                        if (answer != null) {
                            submitAnswer(answer);
                        }
                    }
                    break;

                default:
                    super.onActionPerformed(intent);
            }
        }
    }

    /**
     * Posts a chat database search for the active question. The query and question id are added
     * before the signature is computed because the signature covers the parameter map, the URL and
     * the HTTP method; the token and signature are then sent as headers.
     */
    private void runChatDbSearchApi(String apiDomain, String apiToken, String apiSecretKey, String listItemCode,
                                    ApiCallBacks backs) {

        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
        ApiParams params = new ApiParams(1, new ApiUrl(this, apiDomain).getURL("URL_GET_CHAT_DATABASE_SEARCH_LIST"));

        params.addParamPair("searchParams", listItemCode);
        params.addParamPair("questionId", String.valueOf(activeQuestion.getQuestionId()));

        //Prepare headers
        params.addHeaderPair("X-Api-AuthToken", apiToken);

        //Prepare signature
        String signature = ApiSignature.createSignature(apiToken, apiSecretKey, params.getParamMap(), params.getUrl(), Utility.getHttpMethodString(params.getHttpMethod()));
        AMLog.d("QuestionActivity secret signature key : " + signature);
        params.addHeaderPair("X-Api-Signature", signature);

        RequestParams requestParams = params.createRequestParams("RUN_MIS_ITEM_API");

        ApiUtil.executePostRequest(getApplicationContext(), requestParams, backs);
    }

    /**
     * Handles a reply that accepted an answer: it restores the action bar and buttons hidden by an
     * error screen, then empties the offline answer table.
     */
    private void getNextFromServerSuccess(ApiResponse response, ApiCallBacks apiCallBacks) {

        // show action bar
        if (getSupportActionBar() != null) {
            if (!getSupportActionBar().isShowing()) {
                showActionbar();
                restoreFabButtons();
            }
        }

        //Show buttons if question is fetched successfully
        if(moduleInfo.isMultilingual())
            makeFabButtonsVisible(true, false);
        else
            makeFabButtonsVisible(checkIsBilingualModule(userDetails, moduleInfo), false);

        //Empty offline answer table
        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblAmcatAnswer");
        // For the last question the progress dialog stays up and the module ends with status
        // instance 6; otherwise the reply is treated as the next question.
        if (!isLastQuestion) {
            hideProgressDialog();

            // The server has taken the answer, so a reply that cannot be read is retried by
            // fetching the question again, not by resubmitting the answer deleted above.
            try {
                onQuestionFetchSuccess(response);
            } catch (JSONException e) {
                e.printStackTrace();
                handleApiError(e, "ACTION_RETRY_QUESTION_FETCH");
            } catch (CriticalValueInvalidException e) {
                e.printStackTrace();
                AMLog.e(e);
                handleApiError(e, "ACTION_RETRY_QUESTION_FETCH");
            }
        } else {

            onModuleEnd(CommonUtils.findString("msg_module_completed", R.string.msg_module_completed),
                    ModuleStatus.getInstance(6));
        }
    }

    @Override
    public ViewPager addViewPagerToView(Bundle bundle) {
        FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.fl_container_base_amcat);

        ViewPager viewPager = null;
        if (fragmentContainer != null) {


            if (!isPager) {
                isPager = true;
                View view = getLayoutInflater().inflate(R.layout.content_passage, null);


                //Configure ViewPager
                viewPager = (ViewPager) view.findViewById(R.id.viewpager_base_amcat);
                ViewPagerMultiChatSimulationAdapter adapter = new ViewPagerMultiChatSimulationAdapter
                        (getFragmentManager(), bundle);
                viewPager.setAdapter(adapter);
                fragmentContainer.addView(view);

                //Show second tab which is chat/question
                viewPager.setCurrentItem(1, true);
                viewPager.addOnPageChangeListener(this);
                viewPager.setOffscreenPageLimit(3);

            }
        } else {
            AMLog.e(new Exception("Frame layout for inserting view Pager not found"));
        }
        return viewPager;
    }

    /**
     * Implemented by whatever registers through setDataReceivedListener, to receive each new
     * question while the pager stays on screen.
     */
    public interface NewDataReceivedListener {
        void onDataReceived(Question question);
    }

    public void setDataReceivedListener(NewDataReceivedListener listener) {
        this.newDataReceivedListener = listener;
    }

    @Override
    public ViewPager getViewPager() {
        return this.viewPager;
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Shared callback for answer submission; an error sets the retry action to answer submission,
     * and a success hands the reply to getNextFromServerSuccess.
     */
    private ApiCallBacks getNextFromServerCallBack = new ApiCallBacks() {
        @Override
        public void onApiError(Exception exception) {
            handleApiError(exception, "ACTION_RETRY_ANSWER_SUBMIT");
            AMLog.d("here");

        }

        @Override
        public void onApiSuccess(ApiResponse response) {
            getNextFromServerSuccess(response, this);
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                makeFabButtonsVisible(false, false);
                navigationLog.add("tab2");
                break;
            case 1:
                if(checkIsBilingualModule(userDetails, moduleInfo))
                    makeFabButtonsVisible(true, false);
                else if(moduleInfo.isMultilingual())
                    makeFabButtonsVisible(true, false);

                restoreFabButtons();
                break;
            case 2:
                navigationLog.add("tab3");
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}

/*
 * Runs one timed test module as a question-by-question flow that talks to a backend. Startup reads
 * the module from the launching intent or from the saved resume state, starts a countdown, and
 * fetches either a first question or a resumed one depending on the module status. Each fetched
 * question has its old image files deleted, its new images downloaded, and is then shown in a
 * fragment picked by question type. An answer is saved locally, sent with the request for the next
 * question, and cleared once the server accepts it. A main-thread handler sends a keep-alive ping
 * every minute and switches to the module list when the module ends.
 */
package com.norrolio.testamcatlib.contentdemo;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.BaseAmcatQuestionActivity;
import com.norrolio.testamcatlib.activity.FeedbackRatingActivity;
import com.norrolio.testamcatlib.activity.ModuleListingActivity;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ExitType;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.ErrorConnectionFragment;
import com.norrolio.testamcatlib.fragments.questiontype.BiometricImageFragment;
import com.norrolio.testamcatlib.fragments.questiontype.BiometricSimulationVideo;
import com.norrolio.testamcatlib.fragments.questiontype.PersonalityFragment;
import com.norrolio.testamcatlib.fragments.questiontype.SJTFragment;
import com.norrolio.testamcatlib.fragments.questiontype.SimpleMCQFragment;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.TagData;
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
import com.norrolio.testamcatlib.views.TimeProgressView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

/**
 * Fragments report user actions through onActionPerformed. The shared state activeQuestion,
 * currentFragment, isAnswerSubmitInProgress and isLastQuestion is written by network callbacks and
 * read by the next step, so these callbacks must keep running on the main thread.
 */
public class QuestionDemoParentActivity extends BaseAmcatQuestionActivity implements FragmentSingleButtonInteractionCallback {
    /**
     * Message code the handler uses to stop the timer, open the module list and close this screen.
     * Code 2 is the keep-alive ping.
     */
    private static final int MODULE_END = 1;

    /**
     * Set to true when an answer is submitted and back to false when the next question's downloads
     * finish or fail. While it is true, the keep-alive runnable skips its ping.
     */
    private boolean isAnswerSubmitInProgress;
    private boolean checkOnPause = true;

    private String amcatId;
    private Question activeQuestion;

    /**
     * Set when a question's fragment is bound and read when its answer is submitted, to work out
     * the time taken in seconds.
     */
    private long timeStampQuestionStart;
    private long timeStampQuestionSubmit;

    /**
     * Count passed to every question fragment, made from the module's question count plus its
     * number-data question count.
     */
    private int totalQuestionsCount = 0;


    private String moduleId;
    private ViewPager viewPager;
    private ModuleInfo moduleInfo;
    /**
     * Fragment now on screen. It is passed to bindFragment as the previous fragment so the next
     * swap can replace it.
     */
    private Fragment currentFragment;
    /**
     * Set when a fetched question arrives with module status 3. Nothing here resets it, so the
     * next successful submit ends the module instead of showing another question.
     */
    private boolean isLastQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The log tag is set before super.onCreate so logging done in the base setup already
        // carries this screen's tag.
        AMLog.TAG = "testamcatapp:" + "QuestionDemoParentActivity";
        super.onCreate(savedInstanceState);

        // Order matters. extractParcelledData fills moduleInfo, which fillDataInView reads, and
        // the handler must exist before fillDataInView, because the fetch callbacks post
        // aliveApiRunnable to aliveHandler.
        menuActionEnable(true,true,true,true);
        extractParcelledData();
        initialiseHandler();
        fillDataInView();
    }

    @Override
    public void initialiseHandler() {
        // The handler is bound to the main looper, so messages sent from the keep-alive runnable
        // or from onModuleEnd are handled on the UI thread and can start activities.
        aliveHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MODULE_END:
                        // The timer is shed before the redirect so the countdown cannot fire a
                        // second module end after the screen has moved on.
                        getTimeProgressView().shedTimer();
                        checkOnPause = false;
                        startActivity(((Intent)msg.obj));
                        finish();
                        break;
                    // To keep session alive
                    case 2:
                        // Sends the time left on the countdown with each ping, so the server
                        // receives the current remaining time every minute.
                        runIsAliveApi(authDetail.getApiToken(),authDetail.getApiSecretKey(),userDetails.getAmcatId(),
                                String.valueOf(getTimeProgressView().getTimeLeft()),testAppStatus.getLoginDomain());
                        break;

                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }

    @Override
    public void extractParcelledData() {
        // The base call runs first because userDetails and resumeStatus are read right after it.
        super.extractParcelledData();
        if (getIntent() != null) {
            amcatId = userDetails.getAmcatId();
            moduleId = getIntent().getStringExtra("EXTRA_MODULE_ID");

            Bundle bundle = getIntent().getBundleExtra("EXTRA_PARCEL_INTENT_DATA");
            if (bundle != null) {
                moduleInfo = bundle.getParcelable("EXTRA_BUNDLE_MODULE_INFO");
            }

            // When the intent carries no module info, the module is rebuilt from the saved resume
            // status and the local database. If there is no resume status either, moduleInfo stays
            // null, only an error is logged, and fillDataInView later skips all setup.
            if (moduleInfo == null) {
                if (resumeStatus != null) {
                    if (moduleId == null) {
                        moduleId = String.valueOf(resumeStatus.getModuleId());

                        if (moduleId != null) {
                            // Loads the module row for the resumed module id, then takes its
                            // status from the resume record, because that status decides which
                            // fetch path runs.
                            moduleInfo = UserDatabaseHelper.fetchModuleInfoDB(null, getApplicationContext(), Long.parseLong(moduleId), 2,false);
                            moduleInfo.setModuleStatus(resumeStatus.getModuleStatus());
                        }
                    }
                } else {
                    AMLog.e(new Exception("Module Info is null"));
                }
            }
            else if(moduleId==null){
                moduleId = String.valueOf(moduleInfo.getModuleId());
            }
        }

        if (moduleInfo!=null){
            // For example, 20 questions plus 5 number-data questions give a total of 25, which
            // every question fragment receives.
            totalQuestionsCount = moduleInfo.getQuestionCount() + moduleInfo.getNumberDataQues();
        }
    }

    private void fillDataInView() {
        // All setup below, including the timer and the first fetch, runs only when the null check
        // returns true.
        if(TestUtil.checkForNullObject("ModuleInfo is null",moduleInfo)){
            String moduleName = moduleInfo.getModuleName();

            setupToolbar(R.id.toolbar_base_question_activity,moduleName,true,true,true);

            // A resume record overrides the module's full time. For example, a total of 1800 with
            // 1200 left on resume starts the timer at 1200.
            int timeAlocated = moduleInfo.getTotalTime();
            if (resumeStatus!=null){
                timeAlocated = resumeStatus.getModuleTimeLeft();
            }
            AMLog.i("Time set for module: " + timeAlocated);
            // When the countdown runs out, the module ends with status 5 and exit type 1, the same
            // path used by a normal end but with the timeout message.
            setDataTimeProgressView(true, timeAlocated, new TimeProgressView.TimeProgressCompleteListener() {
                @Override
                public void onTimeCompleteListener() {
                    AMLog.d(" ! TIME OUT ! ");

                    onModuleEnd(CommonUtils.findString("msg_module_time_out", R.string.msg_module_time_out),
                            ModuleStatus.getInstance(5), ExitType.getInstance(1));
                }
            });
            // The fetch is asynchronous, so the timer starts right after the request is sent, not
            // when the question appears.
            fetchQuestionViaModuleStatus(moduleInfo);

            getTimeProgressView().startTimer();
        }
    }



    /**
     * Picks the fetch path from the module status. Status 0 requests a first question, statuses 1
     * to 3 request the question to resume, and any other status ends the module at once with
     * status 6.
     */
    private void fetchQuestionViaModuleStatus(ModuleInfo moduleInfo) {

        switch (moduleInfo.getModuleStatus().getStatus()){
            case 0 :
                getFirstQuestion(new ApiCallBacks() {
                    @Override
                    public void onApiError(Exception e) {
                        hideProgressDialog();
                        TestUtil.showErrorDialog(QuestionDemoParentActivity.this,CommonUtils.findString("error_dialog_title",R.string.error_dialog_title),e.getMessage());
                        handleQuestionFetchError();
                    }

                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {
                        hideProgressDialog();
                        onQuestionFetchSuccess(apiResponse);
                        // Removing pending callbacks before posting keeps a single keep-alive
                        // chain running when this path is retried after an error.
                        aliveHandler.removeCallbacks(aliveApiRunnable);
                        aliveHandler.post(aliveApiRunnable);
                    }
                });
                break;
            case 1 :
            case 2 :
            case 3 :
                runResumeQuestionApi(authDetail.getApiToken(),authDetail.getApiSecretKey(),amcatId,
                        testAppStatus.getLoginDomain());
                break;
            default:
                onModuleEnd(CommonUtils.findString("msg_module_completed", R.string.msg_module_completed),
                        ModuleStatus.getInstance(6), ExitType.getInstance(1));
                break;
        }
    }

    /**
     * Handles the JSON from both the next-question and resume endpoints. It expects a
     * questionDetails object, a questionNumber and a moduleStatus. The question is not shown here;
     * the shown image-download step binds it when the download succeeds.
     */
    private void onQuestionFetchSuccess(ApiResponse apiResponse) {
        try {
            hideProgressDialog();
            CustomJsonObject jsonObject = new CustomJsonObject((String) apiResponse.getData());
            CustomJsonObject question = jsonObject.getJSONObject("questionDetails");
            // The previous question's saved image files are deleted before activeQuestion is
            // replaced, because after the replacement their paths are no longer held anywhere.
            deleteOldQuestionComponents(activeQuestion);

            activeQuestion = Question.parseQuestion(question);
            activeQuestion.setQuestionNumber(jsonObject.getInt("questionNumber"));

            ModuleStatus moduleStatus = ModuleStatus.getInstance(jsonObject.getInt("moduleStatus"));
            // The status from the response is written both to the in-memory resume record and to
            // the database, so a restart resumes from the latest state.
            resumeStatus.setModuleStatus(moduleStatus);
            resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(),resumeStatus);

            if (moduleStatus != null && moduleStatus.getStatus() == 3) {
                isLastQuestion = true;
            }


            if (activeQuestion!=null) {
                // Biometric questions take a single download, VIDEO as type 2 and IMAGE as type 1.
                // A biometric type other than these two starts no download and binds no fragment.
                // Other questions download all their images through handleImageDownloads.
                if (activeQuestion.getBioMetricData() != null) {
                    String type = (activeQuestion.getBioMetricData().getType());
                    switch (type) {
                        case "VIDEO":
                            handleImageDownloadsForBiometric(activeQuestion.getBioMetricData().getData(), 2);
                            break;
                        case "IMAGE":
                            handleImageDownloadsForBiometric(activeQuestion.getBioMetricData().getData(), 1);
                            break;
                    }
                } else {
                    handleImageDownloads(activeQuestion);
                }
            }else {

                TestUtil.showErrorDialog(this,
                        CommonUtils.findString("successfully_downloaded", R.string.successfully_downloaded),
                        "Active Question is null");
            }
        } catch (JSONException e) {
            e.printStackTrace();

            TestUtil.showErrorDialog(this,
                    CommonUtils.findString("successfully_downloaded", R.string.successfully_downloaded),
                    e.getMessage());
        } catch (CriticalValueInvalidException e) {
            e.printStackTrace();

            TestUtil.showErrorDialog(this,
                    CommonUtils.findString("successfully_downloaded", R.string.successfully_downloaded),
                    e.getMessage());
        }
    }

    /**
     * Deletes the image files saved for a finished question: option images listed in
     * isHasAnswerImage, statement and passage images, and the biometric image. Only files that
     * still exist are deleted, and whether each delete worked is only logged.
     */
    private void deleteOldQuestionComponents(Question oldQuestion) {
        if (oldQuestion!=null){
            //Option images delete
            if (oldQuestion.isHasAnswerImage()!=null){
                // Each key names one option. Keys other than optionA to optionE are ignored, and
                // an option is deleted only when its type is IMAGE.
                for (String key: oldQuestion.isHasAnswerImage()){

                    switch (key) {
                        case "optionA":
                            TagData optionA = oldQuestion.getOptionA();
                            if ("IMAGE".equals(optionA.getType())){
                                File file = new File(optionA.getImageSavedPath());
                                if (file.exists()){
                                    AMLog.v("File deleted :: "+file.delete() + " path: "+optionA.getImageSavedPath());
                                }
                            }
                            break;
                        case "optionB":
                            TagData optionB = oldQuestion.getOptionB();
                            if ("IMAGE".equals(optionB.getType())){
                                File file = new File(optionB.getImageSavedPath());
                                if (file.exists()){
                                    AMLog.v("File deleted :: "+file.delete() + " path: "+optionB.getImageSavedPath());
                                }
                            }
                            break;
                        case "optionC":
                            TagData optionC = oldQuestion.getOptionC();
                            if ("IMAGE".equals(optionC.getType())){
                                File file = new File(optionC.getImageSavedPath());
                                if (file.exists()){
                                    AMLog.v("File deleted :: "+file.delete() + " path: "+optionC.getImageSavedPath());
                                }
                            }
                            break;
                        case "optionD":
                            TagData optionD = oldQuestion.getOptionD();
                            if ("IMAGE".equals(optionD.getType())){
                                File file = new File(optionD.getImageSavedPath());
                                if (file.exists()){
                                    AMLog.v("File deleted :: "+file.delete() + " path: "+optionD.getImageSavedPath());
                                }
                            }
                            break;
                        case "optionE":
                            TagData optionE = oldQuestion.getOptionE();
                            if ("IMAGE".equals(optionE.getType())){
                                File file = new File(optionE.getImageSavedPath());
                                if (file.exists()){
                                    AMLog.v("File deleted :: "+file.delete() + " path: "+optionE.getImageSavedPath());
                                }
                            }
                            break;
                    }
                }
            }
            //Question Statement images delete
            if (oldQuestion.getQuestionStatement()!=null && oldQuestion.getQuestionStatement().size()>0){
                for (TagData td: oldQuestion.getQuestionStatement()){
                    if ("IMAGE".equals(td.getType())){
                        File file = new File(td.getImageSavedPath());
                        if (file.exists()){
                            AMLog.v("File deleted :: "+file.delete() + " path: "+td.getImageSavedPath());
                        }
                    }
                }
            }

            //Passage images delete
            if (oldQuestion.getPassage()!=null && oldQuestion.getPassage().size()>0){
                for (TagData td: oldQuestion.getPassage()){
                    if ("IMAGE".equals(td.getType())){
                        File file = new File(td.getImageSavedPath());
                        if (file.exists()){
                            AMLog.v("File deleted :: "+file.delete() + " path: "+td.getImageSavedPath());
                        }
                    }
                }
            }

            //question biometric image delete if exists
            if (oldQuestion.getBioMetricData()!=null && oldQuestion.getBioMetricData().getImageSavedPath()!=null) {
                File file = new File(oldQuestion.getBioMetricData().getImageSavedPath());
                if (file.exists()) {
                    AMLog.v("File deleted :: " + file.delete() + " path: " + oldQuestion.getBioMetricData().getImageSavedPath());
                }
            }
        }
    }


    /**
     * Asks the server which question to resume for this user. On success it goes through the same
     * parsing as a normal next question, and on failure it shows the retry screen.
     */
    private void runResumeQuestionApi(String apiToken, String apiSecretKey,String amcatId,String loginDomain)
    {
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));

        ApiUrl apiUrl = new ApiUrl(loginDomain);
        ApiParams params = new ApiParams(1, apiUrl.getURL("URL_RESUME_TEST_QUESTION"));
        params.addParamPair("amcatId", amcatId);
        params.addHeaderPair("X-Api-AuthToken", apiToken);
        // The signature is computed from the param map, URL and HTTP method as they stand at this
        // point, so every param pair must be added before it and the signature header must be
        // added last.
        String secretKey = ApiSignature.createSignature(apiToken,
                apiSecretKey, params.getParamMap(), params.getUrl(), Utility.getHttpMethodString(params.getHttpMethod()));
        params.addHeaderPair("X-Api-Signature", secretKey);

        ApiUtil.executePostRequest(this, params.createRequestParams("RESUME_QUESTION_TAG"), new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                hideProgressDialog();
                TestUtil.showErrorDialog(QuestionDemoParentActivity.this,CommonUtils.findString("error_dialog_title",R.string.error_dialog_title),e.getMessage());
                handleQuestionFetchError();
            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                onQuestionFetchSuccess(apiResponse);
                aliveHandler.post(aliveApiRunnable);
            }
        });
    }

    // Pings the keep-alive api every minute unless an answer is being submitted
    private Runnable aliveApiRunnable = new Runnable() {
        // The next run is always scheduled, even when the ping is skipped, so pinging resumes one
        // minute after a submit finishes.
        @Override
        public void run() {
            if(!isAnswerSubmitInProgress) {
                aliveHandler.sendEmptyMessage(2);
            }
            aliveHandler.postDelayed(aliveApiRunnable, 60000L);
        }
    };


    /**
     * Replaces the current fragment with a connection-error fragment whose retry sends
     * ACTION_RETRY_QUESTION_FETCH. The countdown stops until that retry resumes it.
     */
    private void handleQuestionFetchError(){
        clearFragmentContainer();
        Fragment previousFragment = currentFragment;
        showActionbar();
        currentFragment = ErrorConnectionFragment.getInstance("ACTION_RETRY_QUESTION_FETCH",false);
        bindFragment(currentFragment, previousFragment);
        getTimeProgressView().stopTimer();
    }

    /**
     * This method returns appropriate fragment
     * based on question type
     */
    public Fragment getFragmentQuestionType(int questionType, Question question,int questionCount,Bundle bundle) {
        switch (questionType) {
            case 0:
            case 1:
                clearFragmentContainer();
                if (question.getPassage()!=null){
                    // A caller's bundle is reused and changed in place. A new one is made only
                    // when null is passed.
                    if (bundle == null){
                        bundle = new Bundle();
                    }
                    bundle.putParcelable("EXTRA_QUESTION_MODEL",question);
                    bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE",questionCount);
                    // The pager is stored through setViewPager so getViewPager can return it
                    // later. The null return tells the caller there is no single fragment to bind.
                    ViewPager viewPager = addViewPagerToView(bundle);
                    setViewPager(viewPager);
                    return null;
                }else {
                    if (bundle == null){
                        bundle = new Bundle();
                    }
                    bundle.putParcelable("EXTRA_QUESTION_MODEL",question);
                    bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE",questionCount);
                    return SimpleMCQFragment.newInstance(bundle);
                }

            case 100:
            case 101:
                clearFragmentContainer();
                if (question.getPassage()!=null){
                    if (bundle == null){
                        bundle = new Bundle();
                    }
                    bundle.putParcelable("EXTRA_QUESTION_MODEL",question);
                    bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE",questionCount);
                    ViewPager viewPager = addViewPagerToView(bundle);
                    setViewPager(viewPager);
                    return null;
                }else {
                    if (bundle == null){
                        bundle = new Bundle();
                    }
                    bundle.putParcelable("EXTRA_QUESTION_MODEL",question);
                    bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE",questionCount);
                    return SimpleMCQFragment.newInstance(bundle);
                }

            case 5:
            case 104:
            case 112:
            case 113:
                clearFragmentContainer();
                if (question.getPassage()!=null){
                    if (bundle == null){
                        bundle = new Bundle();
                    }
                    bundle.putParcelable("EXTRA_QUESTION_MODEL",question);
                    bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE",questionCount);
                    ViewPager viewPager = addViewPagerToView(bundle);
                    setViewPager(viewPager);
                    return null;
                }else {
                    if (bundle == null){
                        bundle = new Bundle();
                    }
                    bundle.putParcelable("EXTRA_QUESTION_MODEL",question);
                    bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE",questionCount);
                    return SimpleMCQFragment.newInstance(bundle);
                }
            case 110:
                clearFragmentContainer();
                if (bundle == null){
                    bundle = new Bundle();
                }
                bundle.putParcelable("EXTRA_QUESTION_MODEL",question);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE",questionCount);
                // Biometric image questions always get this fragment, with or without a passage.
                return BiometricImageFragment.newInstance(bundle);

            case 111:
                clearFragmentContainer();

                if (bundle == null){
                    bundle = new Bundle();
                }
                bundle.putParcelable("EXTRA_QUESTION_MODEL",question);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE",questionCount);

                return  BiometricSimulationVideo.newInstance(bundle);
            case 107:
                clearFragmentContainer();
                if (bundle == null){
                    bundle = new Bundle();
                }
                bundle.putParcelable("EXTRA_QUESTION_MODEL",question);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE",questionCount);
                return SJTFragment.newInstance(bundle);

            // Types 3 and 119 both use the personality fragment and differ only in the ModuleType
            // flag, true for 3 and false for 119. Unlike the other types, they do not clear the
            // fragment container first.
            case 3:
                if (bundle == null){
                    bundle = new Bundle();
                    bundle.putBoolean("ModuleType",true);
                }else {
                    bundle.putBoolean("ModuleType",true);
                }
                bundle.putParcelable("EXTRA_QUESTION_MODEL",question);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE",questionCount);

                return PersonalityFragment.newInstance(bundle);

            case 119:
                if (bundle == null){
                    bundle = new Bundle();
                    bundle.putBoolean("ModuleType",false);
                }else {
                    bundle.putBoolean("ModuleType",false);
                }
                bundle.putParcelable("EXTRA_QUESTION_MODEL",question);
                bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE",questionCount);

                return PersonalityFragment.newInstance(bundle);

            default:
                clearFragmentContainer();
                if (question.getPassage()!=null){
                    if (bundle == null){
                        bundle = new Bundle();
                    }
                    bundle.putParcelable("EXTRA_QUESTION_MODEL",question);
                    bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE",questionCount);
                    ViewPager viewPager = addViewPagerToView(bundle);
                    setViewPager(viewPager);
                    return null;
                }else {
                    if (bundle == null){
                        bundle = new Bundle();
                    }
                    bundle.putParcelable("EXTRA_QUESTION_MODEL",question);
                    bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE",questionCount);
                    return SimpleMCQFragment.newInstance(bundle);
                }

        }
    }

    // Gets first question from backend
    public void getFirstQuestion(ApiCallBacks apiCallBacks) {
        getNextQuestion(new Answer(-1),apiCallBacks);
    }

    /**
     * Builds the answer parameter by URL-encoding the answer JSON as UTF-8 and then
     * Base64-encoding those bytes without line breaks. For example, {"a":1} becomes
     * %7B%22a%22%3A1%7D before Base64. A null answer only logs an error, and no request or
     * progress dialog follows.
     */
    public void getNextQuestion(Answer answerObject,ApiCallBacks apiCallBacks) {
        if (answerObject!=null) {
            String answerJson = answerObject.toJson();
            AMLog.d("answer Json raw : " + answerJson);

            byte[] data = new byte[0];
            try {
                data = URLEncoder.encode(answerJson, "UTF-8").getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String encodedAnswerJson = Base64.encodeToString(data, Base64.NO_WRAP);

            AMLog.d("answer json BASE64 encoded: " + encodedAnswerJson);

            showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
            // The answer's sid travels both as its own parameter and inside the encoded answer
            // JSON.
            runNextQuestionApi(authDetail.getApiToken(), authDetail.getApiSecretKey(), amcatId, moduleId,
                    String.valueOf(answerObject.getSid()), encodedAnswerJson,testAppStatus.getLoginDomain(),apiCallBacks);
        } else {
            AMLog.e(new Exception("Answer is null"));
        }
    }

    @Override
    public boolean handleQuitTest() {
        // Returns true after starting the quit flow, which sends the user on to the feedback
        // rating screen.
        executeQuitTestAmcatFlow(this, FeedbackRatingActivity.class,testAppStatus.getLoginDomain());
        return true;
    }

    /**
     * Posts the encoded answer for this user and module and returns the next question to the given
     * callbacks. As in the resume request, the signature covers all four params and is added after
     * them.
     */
    private void runNextQuestionApi(String apiToken, String apiSecretKey,String amcatId,String moduleId,String sId
            ,String answerObj,String loginDomain,ApiCallBacks apiCallBacks)
    {
        ApiUrl apiUrl = new ApiUrl(loginDomain);
        ApiParams params = new ApiParams(1, apiUrl.getURL("URL_NEXT_QUESTION"));
        params.addParamPair("amcatId", amcatId);
        params.addParamPair("moduleId", moduleId);
        params.addParamPair("sid", sId);
        params.addParamPair("answerObject", answerObj);
        params.addHeaderPair("X-Api-AuthToken", apiToken);
        String secretKey = ApiSignature.createSignature(apiToken,
                apiSecretKey, params.getParamMap(), params.getUrl(), Utility.getHttpMethodString(params.getHttpMethod()));
        params.addHeaderPair("X-Api-Signature", secretKey);

        ApiUtil.executePostRequest(this, params.createRequestParams("RUN_NEXT_QUESTION_TAG"),apiCallBacks);
    }

    /**
     * Page events are not used. The three pager callbacks are empty so that any page change is
     * ignored.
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

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Downloads all images of a question on a background task, then binds the fragment for its
     * type. Only the success path records the question start time used to time the answer. On
     * failure the progress dialog closes but no fragment is bound.
     */
    private void handleImageDownloads(Question question){
        ImageDownloadAsyncTask imageDownloadAsyncTask = new ImageDownloadAsyncTask(this, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                isAnswerSubmitInProgress = false;
                hideProgressDialog();
                AMLog.d("Failure Better luck next time");
            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                hideProgressDialog();
                Fragment previousFragment = currentFragment;
                // A new Bundle is passed, so nothing from an earlier question carries over into
                // the new fragment's arguments.
                currentFragment = getFragmentQuestionType(activeQuestion.getQuestionType(), activeQuestion, totalQuestionsCount,new Bundle());
                bindFragment(currentFragment, previousFragment);
                timeStampQuestionStart = System.currentTimeMillis();
                isAnswerSubmitInProgress = false;
                AMLog.d("Success Hurray");
            }
        });
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
        imageDownloadAsyncTask.execute(question);
    }

    /**
     * Handles actions sent by the question and error fragments. An intent with no action is
     * ignored.
     */
    @Override
    public void onActionPerformed(Intent actionIntent) {
        if (actionIntent!=null && actionIntent.getAction()!=null){
            String action = actionIntent.getAction();
            switch (action){
                case "ACTION_SIMPLE_MCQ_QUESTION_COMPLETE":
                    String selectedOption = actionIntent.getStringExtra("EXTRA_SELECTED_ANSWER");
                    if (selectedOption!=null) {
                        //Submit answer and save in local db
                        timeStampQuestionSubmit = System.currentTimeMillis();
                        // The time taken is in whole seconds. For example, 45,900 ms between start
                        // and submit gives 45.
                        Answer answer = new Answer(activeQuestion.getSid());
                        answer.setAnswerResponse(selectedOption);
                        answer.setTimeTaken((int) ((timeStampQuestionSubmit - timeStampQuestionStart) / 1000L));
                        answer.setQuestionType(activeQuestion.getQuestionType());
                        answer.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                        // The answer is stored before it is sent, so a failed submit can be
                        // retried from the database with ACTION_RETRY_ANSWER_SUBMIT.
                        UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), answer);
                        submitAnswer(answer);
                    }
                    break;
                case "ACTION_RETRY_ANSWER_SUBMIT":
                    showActionbar();
                    // The retry sends whatever answer the database returns. If none is stored,
                    // nothing is sent and the error screen stays.
                    Answer answerReTry = UserDatabaseHelper.fetchAnswer(getApplicationContext());
                    if (answerReTry!=null) {
                        submitAnswer(answerReTry);
                    }
                    break;

                case "ACTION_RETRY_QUESTION_FETCH":
                    showActionbar();
                    // The countdown was stopped when the error screen appeared and resumes before
                    // the fetch is retried.
                    getTimeProgressView().continueAgain();
                    fetchQuestionViaModuleStatus(moduleInfo);
                    break;

            }
        }
    }

    private void showActionbar() {
        if (getSupportActionBar()!=null){
            getSupportActionBar().show();
        }
    }


    @Override
    public boolean handleOnBackPress() {
        return false;
    }

    /**
     * Sends an answer and moves on. On failure it shows the retry-submit screen, stops the
     * countdown and saves the time left to both the resume record and the app status, so a restart
     * continues with the same time. On success it resumes the countdown and clears the stored
     * answers.
     */
    private void submitAnswer(Answer answerReTry) {
        isAnswerSubmitInProgress = true;
        getNextQuestion(answerReTry ,new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                hideProgressDialog();
                TestUtil.showErrorDialog(QuestionDemoParentActivity.this,CommonUtils.findString("error_dialog_title",R.string.error_dialog_title),e.getMessage());
                clearFragmentContainer();
                Fragment previousFragment = currentFragment;
                hideActionBar();
                currentFragment = ErrorConnectionFragment.getInstance("ACTION_RETRY_ANSWER_SUBMIT",false);
                bindFragment(currentFragment, previousFragment);
                getTimeProgressView().stopTimer();
                // The time left is read after stopping the timer, so the value saved matches the
                // frozen countdown.
                int timeLeft =  getTimeProgressView().getTimeLeft();

                resumeStatus.setModuleTimeLeft(timeLeft);
                resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(),resumeStatus);
                testAppStatus.setTimeLeft(timeLeft);
                testAppStatus.save(getApplicationContext());
                AMLog.d("timeLeft : " + timeLeft);
            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                getTimeProgressView().continueAgain();
                if (getSupportActionBar()!=null) {
                    if (!getSupportActionBar().isShowing()) {
                        showActionbar();
                    }
                }
                // The local answer table is emptied only after the server has accepted the answer,
                // so a retry always has an answer to resend until then.
                UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblAmcatAnswer");

                // isLastQuestion comes from the response that delivered the question just
                // answered. When it is set, this response is not parsed and the module ends with
                // status 6 and exit type 1.
                if (!isLastQuestion) {
                    hideProgressDialog();

                    onQuestionFetchSuccess(apiResponse);
                }else {
                    onModuleEnd(CommonUtils.findString("msg_module_completed", R.string.msg_module_completed),
                            ModuleStatus.getInstance(6), ExitType.getInstance(1));
                }
            }
        });
    }


    private void hideActionBar() {
        if (getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
    }

    /**
     * Shows the message, sets the module list as the screen to resume, and stores the new status
     * on the module info, the resume record and the module row in the database. The switch to the
     * module list happens one second later through a MODULE_END message.
     */
    private void onModuleEnd(String msg,ModuleStatus moduleStatus,ExitType exitType){
        TestUtil.showErrorDialog(this, CommonUtils.findString("successfully_downloaded", R.string.successfully_downloaded),msg);

        Intent redirectIntent = getBaseForwardIntent();
        redirectIntent.setClass(this, ModuleListingActivity.class);
        testAppStatus.setResumeActivity(ModuleListingActivity.class.getName());
        testAppStatus.save(getApplicationContext());

        // The extras tell the module list which module just finished and with what status.
        redirectIntent.putExtra("EXTRA_CAN_SWITCH_MODULE", true);
        redirectIntent.putExtra("EXTRA_PREVIOUS_MODULE_ID", moduleId);
        redirectIntent.putExtra("EXTRA_PREVIOUS_MODULE_Status",moduleStatus);

        moduleInfo.setModuleStatus(moduleStatus);
        resumeStatus.setModuleStatus(moduleStatus);
        resumeStatus =  UserDatabaseHelper.updateResumeStatus(getApplicationContext(),resumeStatus);
        UserDatabaseHelper.updateModuleInfoModuleStatus(getApplicationContext(),moduleInfo.getModuleId(),moduleStatus);
        // The redirect intent travels as the message object and is started by the handler's
        // MODULE_END case, which also finishes this activity.
        aliveHandler.sendMessageDelayed(aliveHandler.obtainMessage(MODULE_END,redirectIntent), 1000);
    }

    @Override
    protected void handleModuleExit(String msg,ModuleStatus moduleStatus){

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Downloads one biometric resource. Type 1 is requested for IMAGE and type 2 for VIDEO. The
     * task returns the saved file path, which is stored on the question's biometric data before
     * the fragment is bound, so both the fragment and the later cleanup can find the file.
     */
    public void handleImageDownloadsForBiometric(String data, final int biometricType) {
        ImageDownloaderTask imageDownloaderTask = new ImageDownloaderTask(this, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                isAnswerSubmitInProgress = false;
                hideProgressDialog();
                AMLog.d("Failure Better luck next time");
            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                hideProgressDialog();
                // The path must be set before getFragmentQuestionType runs, because the question
                // is put into the fragment's bundle there.
                activeQuestion.getBioMetricData().setImageSavedPath((String)apiResponse.getData());
                Fragment previousFragment = currentFragment;
                currentFragment = getFragmentQuestionType(activeQuestion.getQuestionType(),activeQuestion, totalQuestionsCount,new Bundle());
                bindFragment(currentFragment, previousFragment);
                isAnswerSubmitInProgress = false;
                AMLog.d("Success Hurray");
            }
        }, biometricType,"biometricRequest");
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
        imageDownloaderTask.execute(data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Item 4 ends the module with the exit message, status 6 and exit type 4. Every other
            // item is handled by the base class.
            case 4:
                onModuleEnd(CommonUtils.findString("module_exit_successful", R.string.module_exit_successful),
                        ModuleStatus.getInstance(6), ExitType.getInstance(4));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

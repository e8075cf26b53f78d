package com.norrolio.testamcatlib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.callbacks.VideoInterviewAudioDowloadCallback;
import com.norrolio.testamcatlib.database.McqQuestionDBHelper;
import com.norrolio.testamcatlib.database.SvarCBTHelper;
import com.norrolio.testamcatlib.enums.ModuleClass;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.network.ImageDownloadAsyncTask;
import com.norrolio.testamcatlib.repository.VideoInterviewHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Preloads the questions of a preloadable module (MCQ 1, video interview 21, SVAR CBT 22).
 * Started through startPreloadApi, it fetches URL_PRE_LOAD and fills the preload tables
 * (MCQ_QUESTION for MCQ, PreloadQuestion for 21/22) that QuestionActivity.getNextQuestionFromDb
 * reads. For 21/22 it then downloads the first question's audio and broadcasts
 * ACTION_FIRST_VI_QUESTION. Bound by QuestionActivity, it also takes Messenger requests
 * (what 1, EXTRA_QUESTION_OBJECT, EXTRA_MODULE_ID) to download an MCQ question's images, answered
 * with the broadcast ACTION_MCQ_PRELOAD (ACTION_PRELOAD_STATUS 2 with EXTRA_QUESTION_OBJECT, or 4).
 */
public class PreloadQuestionsService extends Service {

    private static final String NOT_AVAILABLE = "not available";
    private static final int MSG_DOWNLOAD_MCQ_QUESTION = 1;

    private final Messenger messenger = new Messenger(new IncomingHandler(Looper.getMainLooper()));

    private class IncomingHandler extends Handler {

        IncomingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DOWNLOAD_MCQ_QUESTION) {
                Bundle data = msg.getData();
                data.setClassLoader(Question.class.getClassLoader());
                Question question = data.getParcelable("EXTRA_QUESTION_OBJECT");
                if (question != null) {
                    downloadMcqQuestionAssets(question);
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }

    public static void startPreloadApi(QuestionActivity context, String loginDomain, String authToken,
                                       String secretKey, String amcatId, String moduleId, ModuleClass moduleClass) {
        Intent intent = new Intent(context, PreloadQuestionsService.class);
        intent.setAction("ACTION_PRELOAD");
        intent.putExtra("EXTRA_LOGIN_DOMAIN", loginDomain);
        intent.putExtra("EXTRA_AUTH_TOKEN", authToken);
        intent.putExtra("EXTRA_SECRET_KEY", secretKey);
        intent.putExtra("EXTRA_AMCAT_ID", amcatId);
        intent.putExtra("EXTRA_MODULE_ID", moduleId);
        intent.putExtra("EXTRA_MODULE_CLASS", moduleClass);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "ACTION_PRELOAD".equals(intent.getAction())) {
            ModuleClass moduleClass = intent.getParcelableExtra("EXTRA_MODULE_CLASS");
            runPreLoadingQuestionApi(intent.getStringExtra("EXTRA_LOGIN_DOMAIN"), intent.getStringExtra("EXTRA_AUTH_TOKEN"),
                    intent.getStringExtra("EXTRA_SECRET_KEY"), intent.getStringExtra("EXTRA_AMCAT_ID"),
                    intent.getStringExtra("EXTRA_MODULE_ID"), moduleClass);
        }
        return START_NOT_STICKY;
    }

    private void runPreLoadingQuestionApi(String loginDomain, String authToken, String secretKey, String amcatId,
                                          final String moduleId, final ModuleClass moduleClass) {
        ApiUrl apiUrl = new ApiUrl(this, loginDomain);
        ApiParams params = new ApiParams(1, apiUrl.getURL("URL_PRE_LOAD"));
        params.addParamPair("amcatId", String.valueOf(amcatId));
        params.addParamPair("moduleId", moduleId);
        params.addHeaderPair("X-Api-AuthToken", authToken);
        String signature = ApiSignature.createSignature(authToken, secretKey, params.getParamMap(), params.getUrl(), Utility.getHttpMethodString(params.getHttpMethod()));
        params.addHeaderPair("X-Api-Signature", signature);
        ApiUtil.executePostRequest(this, params.createRequestParams("RUN_PRELOADING_QUESTION"), new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse response) {
                AMLog.d("response preloading api : " + response.getData());
                try {
                    JSONArray jsonArray = new JSONArray(String.valueOf(response.getData()));
                    ArrayList<Question> questions = Question.parsePreloadedQuestions(jsonArray, moduleClass);
                    storeQuestions(questions, moduleId, moduleClass);
                } catch (JSONException e) {
                    AMLog.e(e);
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "PreloadQuestionsService: runPreLoadingQuestionApi()", "Unable to parse preloaded questions", "info", e.getMessage(), false, NOT_AVAILABLE);
                    onPreloadFailed(moduleClass);
                }
            }

            @Override
            public void onApiError(Exception exception) {
                AMLog.d("exception while hitting pre-load api : " + exception);
                onPreloadFailed(moduleClass);
            }
        });
    }

    private void storeQuestions(ArrayList<Question> questions, String moduleId, ModuleClass moduleClass) {
        switch (moduleClass.getModuleType()) {
            case 1:
                McqQuestionDBHelper.insertMcqQuestionList(this, questions, moduleId);
                break;
            case 21:
                VideoInterviewHelper.insertPreloadedQuestions(this, questions, moduleId);
                downloadFirstQuestionAudio(questions, moduleId);
                break;
            case 22:
                SvarCBTHelper.insertQuestionList(this, questions, moduleId);
                sendFirstQuestionBroadcast();
                break;
            default:
                break;
        }
    }

    /**
     * The first video interview question is announced once its audio is on disk; a failed
     * download is announced too, the question fragment downloads it again.
     */
    private void downloadFirstQuestionAudio(ArrayList<Question> questions, String moduleId) {
        if (questions.isEmpty()) {
            sendFirstQuestionBroadcast();
            return;
        }
        new VideoInterviewHelper(new VideoInterviewAudioDowloadCallback() {
            @Override
            public void onDownloadSuccess(String audioFilePath) {
                sendFirstQuestionBroadcast();
            }

            @Override
            public void onDownloadFailed(String errorMessage) {
                AMLog.d("first question audio download failed : " + errorMessage);
                sendFirstQuestionBroadcast();
            }
        }, this, questions.get(0), moduleId).downloadAudioFile();
    }

    private void sendFirstQuestionBroadcast() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_FIRST_VI_QUESTION"));
    }

    private void onPreloadFailed(ModuleClass moduleClass) {
        if (moduleClass != null && moduleClass.getModuleType() != 1) {
            sendFirstQuestionBroadcast();
        }
    }

    private void downloadMcqQuestionAssets(final Question question) {
        final Context context = getApplicationContext();
        McqQuestionDBHelper.updateDownLoadStatus(context, question.getSid(), 3);
        new ImageDownloadAsyncTask(this, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                Question downloaded = apiResponse.getData() instanceof Question ? (Question) apiResponse.getData() : question;
                McqQuestionDBHelper.updateDownLoadStatus(context, question.getSid(), 2);
                Intent intent = new Intent("ACTION_MCQ_PRELOAD");
                intent.putExtra("ACTION_PRELOAD_STATUS", 2);
                intent.putExtra("EXTRA_QUESTION_OBJECT", downloaded);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onApiError(Exception exception) {
                AMLog.e(exception);
                McqQuestionDBHelper.updateDownLoadStatus(context, question.getSid(), 4);
                Intent intent = new Intent("ACTION_MCQ_PRELOAD");
                intent.putExtra("ACTION_PRELOAD_STATUS", 4);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }).execute(question);
    }
}

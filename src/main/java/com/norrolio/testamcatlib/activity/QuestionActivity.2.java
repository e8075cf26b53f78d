package com.norrolio.testamcatlib.activity;

import android.app.Fragment;
import android.content.Intent;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.AnswerUploadDbHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.IllustrationFragment;
import com.norrolio.testamcatlib.fragments.dialogs.AutomataModuleLangFragment;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.AutomataProgramLang;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.repository.VideoInterviewHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import org.json.JSONException;

import pub.devrel.easypermissions.EasyPermissions;

public class QuestionActivity extends QuestionFlowActivity implements FragmentSingleButtonInteractionCallback {
    /**
     * Preloaded question index
     */
    protected volatile int preloadedQuestionIndex;

    private Fragment currentFragment;

    @Override
    public void fetchQuestionViaModuleStatus(final ModuleInfo moduleInfo) {
        if (moduleInfo.getModuleClass().getModuleType() == 21) {
            if (!EasyPermissions.hasPermissions(this, CommonUtils.getPermissionsRequired(this))) {
                askForPemissions();
                // checkOnPause is cleared each time the flow stops to wait for permissions or
                // leaves this screen.
                checkOnPause = false;
                return;
            }
        }
        AutomataProgramLang automataProgramLang = moduleInfo.getAutomataProgramLang();
        switch (moduleInfo.getModuleStatus().getStatus()) {
            case 0:
                if (moduleInfo.getModuleClass().getModuleType() == 22 && !testAppStatus.isTutorialDisplayed(22)) {
                    // The illustration is bound whether or not permission is granted. Only the
                    // missing-permission path also clears checkOnPause.
                    if (!checkExternalStorageRecordAudioPermission(this)) {
                        checkOnPause = false;
                        bindFragment(this.currentFragment = IllustrationFragment.newInstance(), null);
                        break;
                    } else {
                        bindFragment(this.currentFragment = IllustrationFragment.newInstance(), null);
                    }
                } else {
                    // The language picker appears only when a positive default language exists and
                    // languages are chosen per module. The question load below still runs
                    // alongside it.
                    if (automataProgramLang != null && automataProgramLang.getDefaultLang() > 0 && automataProgramLang.getModuleWise()) {
                        AutomataModuleLangFragment.newInstance(automataProgramLang.getAllowedLangMap(), automataProgramLang.getDefaultLangName())
                                .show(getFragmentManager(), "AutomataModuleLangFragment");
                    }

                    if (moduleInfo.isModulePreloadable()) {
                        // Preloaded questions are numbered from 1. The -1 tells
                        // getNextQuestionFromDb that no question has been answered yet.
                        preloadedQuestionIndex = 1;
                        final Question question = getNextQuestionFromDb(-1, preloadedQuestionIndex, moduleInfo);
                        // If the database holds no preloaded question, the flow falls back to a
                        // server fetch.
                        if (question != null) {
                            // A placeholder Answer(-1) is sent so the server returns the module
                            // status. That status is stored in memory, in the user database and in
                            // resumeStatus before the preloaded question is shown.
                            getNextQuestion(new Answer(-1), new ApiCallBacks() {
                                @Override
                                public void onApiError(Exception exception) {
                                    AMLog.e(exception);
                                    somethingWentWrong(CommonUtils.findString("msg_enough_data_missing", R.string.msg_enough_data_missing));
                                }

                                @Override
                                public void onApiSuccess(ApiResponse response) {
                                    try {
                                        CustomJsonObject data = new CustomJsonObject((String) response.getData());
                                        ModuleStatus moduleStatus = ModuleStatus.getInstance(data.getInt("moduleStatus"));
                                        QuestionActivity.this.moduleInfo.setModuleStatus(moduleStatus);
                                        UserDatabaseHelper.updateModuleInfoModuleStatus(getApplicationContext(), QuestionActivity.this.moduleInfo.getModuleId(), QuestionActivity.this.moduleInfo.getModuleStatus());
                                        resumeStatus.setModuleStatus(moduleStatus);
                                        // updateResumeStatus returns the stored instance, and that
                                        // instance replaces the field.
                                        resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);

                                        onQuestionFetchSuccess(question);

                                        // Remove any pending keep-alive before posting, so only
                                        // one copy of aliveApiRunnable is queued. The keep-alive
                                        // restarts only after the question has been shown.
                                        aliveHandler.removeCallbacks(aliveApiRunnable);
                                        aliveHandler.post(aliveApiRunnable);
                                    } catch (JSONException | CriticalValueInvalidException e) {
                                        AMLog.e(e);
                                    }
                                }
                            });
                        } else if (moduleInfo.getModuleStatus().getStatus() == 3) {
                            getResumeQuestion();
                        } else {
                            getFirstQuestion();
                        }
                        break;
                    } else {
                        getFirstQuestion();
                        break;
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
                int count = AnswerUploadDbHelper.getRemainingVideoInterViewUploadsCount(this);
                AMLog.d("DT: resume: pending count to upload: " + count);
                // More than 3 pending video uploads sends the user to the upload screen. This
                // method returns here even when reDirectToUploadScreen does nothing, so no
                // question is fetched in that case.
                if (count > 3) {
                    reDirectToUploadScreen();
                    return;
                }

                // For module type 22, resuming stops until the headphone check passes.
                if (moduleInfo.getModuleClass().getModuleType() == 22) {
                    if (!checkHeadPhonePermissions(this) || !checkHeadPhonePermissions(this)) {
                        checkOnPause = false;
                        return;
                    }
                }
                getResumeQuestion();
                break;
            default:
                // Any status other than 0 to 3 ends the module, using status 6 and the completion
                // message.
                onModuleEnd(CommonUtils.findString("msg_module_completed", R.string.msg_module_completed), ModuleStatus.getInstance(6));
                break;
        }
    }

    /**
     * get current question
     */
    protected void getResumeQuestion() {
        String loginDomain = testAppStatus.getLoginDomain();
        String token = authDetail.getApiToken();
        String secretKey = authDetail.getApiSecretKey();
        runResumeQuestionApi(loginDomain, token, secretKey, amcatId, new ApiCallBacks() {
            @Override
            public void onApiError(Exception exception) {
                AMLog.e(exception);
                handleApiError(exception, "ACTION_RETRY_QUESTION_FETCH");
            }

            @Override
            public void onApiSuccess(final ApiResponse response) {
                // Responses that arrive after the activity starts finishing are ignored.
                if (isFinishing()) {
                    return;
                }
                final ModuleInfo moduleInfo = QuestionActivity.this.moduleInfo;
                // Single-element array, so the anonymous callback below can assign the question.
                final Question[] question = new Question[1];
                question[0] = handlePreloadResumeFlow(response, moduleInfo, new VideoInterviewHelper.PreloadDbUpdateStatus() {
                    @Override
                    public void done(int updatedLastIndex, int nextIndex) {
                        loadQuestion(updatedLastIndex, nextIndex);
                    }

                    private void loadQuestion(int updatedLastIndex, int nextIndex) {
                        if (updatedLastIndex > 0) {
                            // The preload index is replaced only when the database update reports
                            // a positive last index. Otherwise the current preloadedQuestionIndex
                            // is kept.
                            preloadedQuestionIndex = AnswerUploadDbHelper.getConflictedPreloadIndex(QuestionActivity.this, moduleId, updatedLastIndex);
                        }
                        question[0] = getNextQuestionFromDb(nextIndex, preloadedQuestionIndex, moduleInfo);
                        try {
                            // With no preloaded question in the database, the question is built
                            // from the server response instead.
                            if (question[0] == null) {
                                onQuestionFetchSuccess(response);
                            } else {
                                onQuestionFetchSuccess(question[0]);
                            }
                        } catch (JSONException | CriticalValueInvalidException e) {
                            e.printStackTrace();
                            AMLog.e(e);
                            onApiError(e);
                        }
                    }
                });

                // Reset the keep-alive so exactly one runnable is pending once the resume request
                // succeeds.
                aliveHandler.removeCallbacks(aliveApiRunnable);
                aliveHandler.post(aliveApiRunnable);
            }

            private Question handlePreloadResumeFlow(ApiResponse response, ModuleInfo moduleInfo, VideoInterviewHelper.PreloadDbUpdateStatus preloadDbUpdateStatus) {
                if (!moduleInfo.isModulePreloadable()) {
                    // done(-1, -1) means there is no preload update. loadQuestion then keeps the
                    // index and reads the database with nextIndex -1.
                    preloadDbUpdateStatus.done(-1, -1);
                    return null;
                }
                Question[] question = new Question[1];
                try {
                    CustomJsonObject data = new CustomJsonObject((String) response.getData());
                    // A response without questionNumber is treated as non-preload and goes
                    // straight to loading.
                    if (!data.has("questionNumber")) {
                        preloadDbUpdateStatus.done(-1, -1);
                        return null;
                    }
                    int currentQuestionIndex = data.getInt("questionNumber");
                    VideoInterviewHelper.updatePreloadedIndex(QuestionActivity.this, currentQuestionIndex, Integer.parseInt(moduleId), testAppStatus, authDetail, amcatId, moduleInfo.getModuleClass(), preloadDbUpdateStatus);
                } catch (ClassCastException | JSONException e) {
                    AMLog.e(e);
                }
                return question[0];
            }
        });
    }

    private void reDirectToUploadScreen() {
        // The redirect happens only for preloadable modules of type 21. For all other modules this
        // method has no effect.
        if (!moduleInfo.isModulePreloadable()) {
            return;
        }
        if (21 != moduleInfo.getModuleClass().getModuleType()) {
            return;
        }

        checkOnPause = false;
        // offFocusFlag is reset before leaving the activity.
        offFocusFlag = 0;

        Intent intent = getBaseForwardIntent();
        intent.setClass(QuestionActivity.this, AmcatUploadScreenActivity.class);
        intent.putExtra("EXTRA_BUNDLE_MODULE_INFO", moduleInfo);
        // The upload screen is recorded as the resume activity and saved before it is started, and
        // this activity then finishes.
        testAppStatus.setResumeActivity(AmcatUploadScreenActivity.class.getName());
        testAppStatus.save(getApplicationContext());
        startActivity(intent);
        finish();
    }

    /**
     * get first question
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
                // The progress dialog is hidden before parsing, so a parse failure still removes
                // it before the error is handled.
                hideProgressDialog();
                try {
                    onQuestionFetchSuccess(response);

                    // The keep-alive restarts only after the first question has been handled
                    // without an exception.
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


}

/*
 * Runs one test module's question screen. Each question comes either from the server or from local
 * preload tables, chosen by module status and type, and its media is downloaded before the
 * fragment for its question type is bound. Fragments post intents to onActionPerformed, which
 * builds an Answer for submitAnswer. submitAnswer numbers the answer with preloadedQuestionIndex
 * and advances that index. It then either stores the answer for a background upload service or job
 * and shows the next stored question, or posts it and shows the question in the reply. Failed
 * calls record a retryAction that error fragments, serverFault and noInterNetConnectivity use to
 * repeat the failed step.
 */
package com.norrolio.testamcatlib.activity;

import android.app.Fragment;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.commonslib.utils.UserToast;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.VideoInterviewAudioDowloadCallback;
import com.norrolio.testamcatlib.database.AnswerUploadDbHelper;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.database.McqQuestionDBHelper;
import com.norrolio.testamcatlib.database.SJTDatabaseHelper;
import com.norrolio.testamcatlib.database.SvarCBTHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.DownLoadStatus;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.AutomataEditorFragment;
import com.norrolio.testamcatlib.fragments.CBTHeadPhoneTestingFragment;
import com.norrolio.testamcatlib.fragments.CameraPreview21Fragment;
import com.norrolio.testamcatlib.fragments.ErrorConnectionFragment;
import com.norrolio.testamcatlib.fragments.ErrorSvarFragment;
import com.norrolio.testamcatlib.fragments.IllustrationFragment;
import com.norrolio.testamcatlib.fragments.VITestingFragment;
import com.norrolio.testamcatlib.fragments.dialogs.AutomataModuleLangFragment;
import com.norrolio.testamcatlib.fragments.dialogs.ChatAlertDialogFragment;
import com.norrolio.testamcatlib.fragments.dialogs.ModuleLanguageDialogFragment;
import com.norrolio.testamcatlib.fragments.questiontype.QuestionImageFragment;
import com.norrolio.testamcatlib.fragments.questiontype.TypingFragment;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.AutomataCompileResponse;
import com.norrolio.testamcatlib.model.AutomataProgramLang;
import com.norrolio.testamcatlib.model.AutomataQuestion;
import com.norrolio.testamcatlib.model.ChatSimulationHistory;
import com.norrolio.testamcatlib.model.ChatSimulationQuestion;
import com.norrolio.testamcatlib.model.ChatSimulationSubAnswer;
import com.norrolio.testamcatlib.model.ContentModerationDetails;
import com.norrolio.testamcatlib.model.DownloadBid;
import com.norrolio.testamcatlib.model.InstructionText;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.MultiChatSimulationChats;
import com.norrolio.testamcatlib.model.MultiChatSimulationHistory;
import com.norrolio.testamcatlib.model.MultiChatSimulationQuestion;
import com.norrolio.testamcatlib.model.MultiChatSummarySubAnswer;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.SJTAnimationQuestion;
import com.norrolio.testamcatlib.model.SJTPriorityQuestion;
import com.norrolio.testamcatlib.model.SvrCBTModel;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.model.VideoInterview;
import com.norrolio.testamcatlib.model.WritexModel;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.network.FileRequestParams;
import com.norrolio.testamcatlib.network.ImageDownloadAsyncTask;
import com.norrolio.testamcatlib.network.ImageDownloaderTask;
import com.norrolio.testamcatlib.network.MultiPartAsyncTask;
import com.norrolio.testamcatlib.repository.SvarCBTRepository;
import com.norrolio.testamcatlib.repository.VideoInterviewHelper;
import com.norrolio.testamcatlib.service.BackgroundVideoRecorder;
import com.norrolio.testamcatlib.service.ImageCaptureService;
import com.norrolio.testamcatlib.service.PreloadQuestionsService;
import com.norrolio.testamcatlib.service.SJTDownloadService;
import com.norrolio.testamcatlib.service.UploadAnswersService;
import com.norrolio.testamcatlib.service.UploadAnswersServiceVideo;
import com.norrolio.testamcatlib.service.jobs.SJTDownloadJobService;
import com.norrolio.testamcatlib.service.jobs.UploadAnswersJobService;
import com.norrolio.testamcatlib.service.jobs.manager.JobIdManger;
import com.norrolio.testamcatlib.service.jobs.videoInterview.VIUploadJobService;
import com.norrolio.testamcatlib.tutorial.TutorialType;
import com.norrolio.testamcatlib.tutorial.TutorialUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.KeyboardUtils;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.utils.PermissionUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.TimeProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Hosts the question fragments of a test module and handles the actions they post.
 *
 * Question screen of the test flow: hosts the question fragment, drives the module timer, runs the
 * automata compile/save/auto-save calls and swaps in tutorial fragments.
 *
 * @Description : This class displays and controls all functions related to
 * questionnaire screen.
 */
public class QuestionActivity extends QuestionFlowActivity implements FragmentSingleButtonInteractionCallback {
	/**
	 * Same text as the IntentFilter action that getNextQuestionFromDb registers
	 * firstQuestionReceiverVI for, so a sender can use this constant to reach that receiver.
	 */
	public static final String ACTION_FIRST_VI_QUESTION = "ACTION_FIRST_VI_QUESTION";
	/**
	 * Holds the media download status for the current question. fillDataInView and
	 * handleModuleLang reset it to 1, the SJT branch of onQuestionFetchSuccess copies the stored
	 * download status into it, and sjtPreloadDownloadReceiver writes the status it receives.
	 */
	DownLoadStatus downLoadMediaStatus;
	private Tracker mTracker;
	/**
	 * Tracks whether mcqPreloadDownloadReceiver is registered. onPause unregisters only when this
	 * is true, and onResume registers again only when it is false while a question is still
	 * awaited.
	 */
	private boolean isMCQPreloadRegistered;
	/**
	 * Question input (an ApiResponse or a Question) parked while a tutorial is shown. beginTest
	 * replays it through onQuestionFetchSuccess and then clears it, so no new fetch is made after
	 * the tutorial.
	 */
	private Object storedQuestionObject;
	/**
	 * FAB visibilities saved by initTutorial before it hides the FABs, and restored by beginTest.
	 * Both start at 0, which is View.VISIBLE, so a beginTest call before any tutorial makes both
	 * FABs visible.
	 */
	private int fabInfoVisibility;
	private int langFabVisibility;
	
	/**
	 * Tracks the upload service binding. notifyViUploadJobService, insertAnswerIntoDb and
	 * addAnswerIntoQueue send through uploadServiceMessenger, which holds a value only between
	 * onServiceConnected and onServiceDisconnected.
	 */
	private ServiceConnection uploadServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			isUploadServiceBound = true;
			uploadServiceMessenger = new Messenger(service);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isUploadServiceBound = false;
			uploadServiceMessenger = null;
		}
	};
	
	/**
	 * True for module type 21. It chooses the video upload service over the answer job or service
	 * in notifyViUploadJobService, insertAnswerIntoDb and startUploadService.
	 */
	private boolean isVideoModule() {
		return moduleInfo.getModuleClass().getModuleType() == 21;
	}
	
	/**
	 * Binding to the preload service, made in onStart and released in onStop.
	 */
	private ServiceConnection preloadServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			isPreloadServiceBound = true;
			preloadServiceMessenger = new Messenger(service);
			// handleImageDownloads may build mcqPreloadMessage before this binding completes, and
			// it sends only while bound. Sending the pending message here covers that case. The
			// message is not cleared, so a later reconnection sends it again.
			if (mcqPreloadMessage != null) {
				try {
					preloadServiceMessenger.send(mcqPreloadMessage);
				}
				catch (RemoteException e) {
					AMLog.e(e);
				}
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isPreloadServiceBound = false;
			preloadServiceMessenger = null;
		}
	};
	
	/**
	 * Sends the analytics screen hit, fixes the orientation, then sets up the parcelled data,
	 * handler, chat lists and keyboard listener. beginTest and handleModuleLang run last because
	 * they read moduleInfo and bind the first question.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
		mTracker.setScreenName(CommonUtils.findString("screen_question", R.string.screen_question));
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		AMLog.TAG = "testamcatapp:" + "QuestionActivity";
		super.onCreate(savedInstanceState);
		
		// Unless the old flow is forced, the stored "Orientation" preference decides the
		// orientation. It is matched without regard to case and defaults to "Portrait". Any other
		// stored value gives landscape, and the old flow is always portrait.
		if (!CommonUtils.shouldFallBackToOldFlow(QuestionActivity.this)) {
			
			if (CommonUtils.getDataFromSharedPreference(QuestionActivity.this, "Orientation", "Portrait").equalsIgnoreCase("Portrait"))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Only logs whether the soft keyboard is accepting text; nothing depends on the result.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isAcceptingText()) {
			Log.d("TAG", "VISIBLE");
		} else {
			Log.d("TAG", "HIDDEN");
		}
		menuActionEnable(true, true, true, true);
		extractParcelledData();
		
		initialiseHandler();
		
		/* Initializing other variables now */
		navigationLog = new ArrayList<String>();
		chatHistoryList = new ArrayList<ChatSimulationHistory>();
		multiChatList = new ArrayList<MultiChatSimulationChats>();
		
		manageKeyboardCursor();
		
		beginTest();
		handleModuleLang();
		// The id logged is svarDetail's when the login is a Svar login and userDetails' otherwise,
		// falling back to an empty string when the chosen object is null.
		CommonUtils.saveLogIntoDB(getApplicationContext(), "QuestionActivity: onCreate(): VISITED  ", "", "info", "", isSvarIdLogin(), isSvarIdLogin() ? (svarDetail != null ? svarDetail.getAmcatId() : "") : (userDetails != null ? userDetails.getAmcatId() : ""));
	}
	
	/**
	 * True only when the per-question-language map exists, is not empty, and maps this module's id
	 * to Boolean.TRUE. A missing key or a null value gives false because of Boolean.TRUE.equals.
	 */
	private boolean isQuestionLevelModule() {
		return (userDetails.getQuestionLevelModules() != null && userDetails.getQuestionLevelModules().size() > 0 && Boolean.TRUE.equals(userDetails.getQuestionLevelModules().get(moduleInfo.getModuleId())));
	}
	
	/**
	 * For question-level language modules, shows the language FAB and opens the language dialog
	 * with isQuestionLevel true. It repeats the listener set in fillDataInView, runs after
	 * beginTest, and resets downLoadMediaStatus to 1.
	 */
	private void handleModuleLang() {
		if (isQuestionLevelModule()) {
			makeFabButtonsVisible(true, false);
			getFab1Language().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ModuleLanguageDialogFragment fragment = ModuleLanguageDialogFragment.newInstance(moduleInfo.getAllowedLanguage(), moduleInfo.getDefaultLanguage(), true /*isQuestionLevel*/);
					fragment.show(getFragmentManager(), "ModuleLanguageDialogFragment");
					
				}
			});
			downLoadMediaStatus = new DownLoadStatus(1);
		}
	}
	
	/**
	 * Resets the question views and loads the current question.
	 */
	public void beginTest() {
		
		// Clears the pager's child views and adds this activity as page listener again.
		// initTutorial removes that listener, so this call restores onPageSelected handling once a
		// tutorial ends.
		if (getViewPager() != null) {
			
			int count = getViewPager().getChildCount();
			for (int i = 0; i < count; i++) {
				getViewPager().removeView(getViewPager().getChildAt(i));
			}
			getViewPager().addOnPageChangeListener(this);
		}
		// Puts back the FAB visibility that initTutorial saved before hiding the FABs.
		if (getFab1Language() != null) {
			getFab1Language().setVisibility(langFabVisibility);
		}
		if (getFab2Info() != null) {
			getFab2Info().setVisibility(fabInfoVisibility);
		}
		// Removes the fragment initTutorial added under the tutorial tag, so the question fragment
		// is not drawn under a leftover tutorial.
		Fragment tutorialFragemnt = getFragmentManager().findFragmentByTag(CommonUtils.findString("tutorial_fragment_tag", R.string.tutorial_fragment_tag));
		if (tutorialFragemnt != null) {
			getFragmentManager().beginTransaction()
					.remove(tutorialFragemnt).commit();
		}
		clearFragmentContainer();
		
		// Sets up the toolbar, the module timer and the language FAB before any question arrives,
		// because the question handlers read the timer and the FABs.
		fillDataInView();
		
		// With nothing parked, the question is fetched according to module status. Otherwise the
		// question parked by the tutorial path is shown and then cleared. A parse failure is only
		// logged and leaves the screen without a question.
		if (storedQuestionObject == null)
			fetchQuestionViaModuleStatus(moduleInfo);
		else {
			try {
				onQuestionFetchSuccess(storedQuestionObject);
				storedQuestionObject = null;
			} catch (JSONException | CriticalValueInvalidException e) {
				AMLog.e(e);
			}
		}
	}
	
	/**
	 * Filled by onPageSelected and ACTION_CHAT_NAV_LOG_EVENT, sent inside each chat answer, and
	 * replaced with a new list when a new chat call starts.
	 */
	private ArrayList<String> navigationLog; // tab logs of chat simulation questions
	private Handler mainThreadHandler;
	/**
	 * Worker thread created for each online video-interview answer. videoInterviewResponseReceiver
	 * quits it when the upload reply arrives.
	 */
	private HandlerThread videoInterviewHandlerThread;
	/**
	 * Orientation flag from actionRepeateQuestion. handleImageDownloadApiSuccess passes it to the
	 * next fragment once and then resets it to 0.
	 */
	private int orientationChanged;
	/**
	 * Set when a question fragment is bound. Most answers measure time taken from it in whole
	 * seconds.
	 */
	private long timeStampQuestionStart;
	/**
	 * Set at each answer or save. Time taken is the difference to a start stamp, divided by 1000.
	 */
	private long timeStampQuestionSubmit;
	/**
	 * Also set when a fragment is bound, but every automata or auto save moves it to the save
	 * time, so each save measures only the time since the previous save. Zero means unset and
	 * triggers the 30-second fallback.
	 */
	private long timeStampQuestionStartReset;
	private ArrayList<ChatSimulationHistory> chatHistoryList;
	/**
	 * Binding flags checked by onStop before unbinding, so unbindService is never called for a
	 * service that is not bound.
	 */
	private boolean isPreloadServiceBound, isUploadServiceBound;
	private Messenger preloadServiceMessenger, uploadServiceMessenger;
	/**
	 * True while an MCQ question waits for the preload service broadcast. onResume uses it to
	 * register the receiver again after a pause.
	 */
	private boolean isWaitingForMcqQuestion;
	/**
	 * Preloaded question index
	 *
	 * Written and read from more than one thread, hence volatile. It serves as the answer number
	 * on Svar answers and as the index passed to getNextQuestionFromDb when a video answer is
	 * recorded again.
	 *
	 * Volatile so updates from other threads are seen when answers are numbered.
	 *
	 * Written by the preload path and read on the UI thread, so it is volatile to keep reads
	 * current without locking.
	 */
	protected volatile int preloadedQuestionIndex;
	private MyLinkedHashMap<Integer, SJTAnimationQuestion> preLoadingDataMap;
	/**
	 * Request for the preload service to fetch one MCQ question. It is kept so
	 * preloadServiceConnection can send it once the binding completes.
	 */
	private Message mcqPreloadMessage;
	/**
	 * When true, getNextFromServerSuccess ends the module instead of showing the reply, and
	 * progress dialogs show the module-switching text. getNextQuestionFromDb sets it when the
	 * requested number equals totalQuestionsCount, and the answer and navigation actions set or
	 * clear it.
	 */
	private boolean isLastQuestion;
	/**
	 * Countdown of answer-audio downloads still pending. Each success decrements it; the error
	 * path sets it to -10.
	 */
	private int totalDownloadRequired;
	private Runnable videoInterviewRunnable;
	/**
	 * The dialog shown most recently. Its click listeners dismiss it through this field, so a
	 * newer dialog replaces the reference.
	 */
	private AlertDialog alertDialog;
	private ArrayList<MultiChatSimulationChats> multiChatList;
	private ArrayList<MultiChatSimulationHistory> multiChatHistoryList;
	private String automataNextQuestion;
	/**
	 * Source last sent to the compile API. ACTION_RETRY_AUTOMATA_COMPILE sends this same code
	 * again.
	 */
	private String automataCompileCode;
	/**
	 * Action recorded by the three-argument bindFragment. The audio-error and lost-focus log
	 * entries include it.
	 */
	private String action;
	/**
	 * Fragment bound most recently. It is passed as the previous fragment to each bindFragment
	 * call and checked by the keyboard listener.
	 */
	private Fragment currentFragment;
	/**
	 * MCQ answer kept across the photo step. MCQ completion builds it; when a photo is required,
	 * ACTION_SIMPLE_MCQ_QUESTION_IMAGE_CAPTURE adds the image path and submits it.
	 */
	private Answer simpleMCQAnswer;
	
	@Override
	public void extractParcelledData() {
		super.extractParcelledData();
		
	}
	
	/**
	 * Timed modules use the module's total time, or the saved time left when resumeStatus exists,
	 * so a resumed module keeps its remaining time.
	 */
	@Override
	public void fillDataInView() {
		if (TestUtil.checkForNullObject("ModuleInfo is null", moduleInfo)) {
			setupToolbar(R.id.toolbar_base_question_activity, moduleInfo.getModuleName(), moduleInfo.getHasModuleTimer(), true, true);
			int totalTime = moduleInfo.getTotalTime();
			if (resumeStatus != null) {
				totalTime = resumeStatus.getModuleTimeLeft();
			}
			AMLog.i("Time set for module: " + totalTime);
			if (moduleInfo.getHasModuleTimer()) {
				setDataTimeProgressView(true, totalTime, new TimeProgressView.TimeProgressCompleteListener() {
					
					@Override
					public void onTimeCompleteListener() {
						AMLog.d(" ! TIME OUT ! ");
						if (moduleInfo.isModulePreloadable()) {
							getTimeProgressView().stopTimer();
							handleModuleExit(
									CommonUtils.findString("msg_module_completed", R.string.msg_module_completed),
									ModuleStatus.getInstance(6));
						} else {
							onModuleEnd(CommonUtils.findString("msg_module_time_out", R.string.msg_module_time_out),
									ModuleStatus.getInstance(5));
						}
					}
				});
			}
			// Three layouts: bilingual modules open the language dialog at module level,
			// question-level modules open it at question level, and the rest hide the language
			// FAB. Every branch resets downLoadMediaStatus to 1.
			if (checkIsBilingualModule(userDetails, moduleInfo)) {
				getFab1Language().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ModuleLanguageDialogFragment fragment = ModuleLanguageDialogFragment.newInstance(moduleInfo.getAllowedLanguage(), moduleInfo.getDefaultLanguage(), false/*isQuestionLevel*/);
						fragment.show(getFragmentManager(), "ModuleLanguageDialogFragment");
						
					}
				});
				downLoadMediaStatus = new DownLoadStatus(1);
				
			} else if (isQuestionLevelModule()) {
				getFab1Language().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ModuleLanguageDialogFragment fragment = ModuleLanguageDialogFragment.newInstance(moduleInfo.getAllowedLanguage(), moduleInfo.getDefaultLanguage(), true/*isQuestionLevel*/);
						fragment.show(getFragmentManager(), "ModuleLanguageDialogFragment");
						
					}
				});
				downLoadMediaStatus = new DownLoadStatus(1);
				
			} else {
				
				// With the language FAB gone, the info FAB takes the first FAB slot's top margin
				// so no gap is left above it.
				ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) getFab2Info().getLayoutParams();
				params.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_fab_first);
				getFab2Info().setLayoutParams(params);
				getFab1Language().setVisibility(View.GONE);
				makeFabButtonsVisible(false, false);
				downLoadMediaStatus = new DownLoadStatus(1);
				
			}
		}
	}
	
	/**
	 * Receives SJT animation download results. The progress dialog is hidden for every status.
	 * Status 2 marks the question with status 2 in the SJT table and binds its fragment; status 4
	 * marks it 4 and shows the download-failed error.
	 */
	BroadcastReceiver sjtPreloadDownloadReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			int action = intent.getIntExtra("ACTION_PRELOAD_STATUS", 0);
			hideProgressDialog();
			switch (action) {
				case 2:
					AMLog.d("download update : downloaded broadcast");
					SJTDatabaseHelper.updateQuestionStatus(QuestionActivity.this, activeQuestion.getQuestionId(), 2);
					bindFragmentWithData();
					break;
				case 4:
					AMLog.d("download update : failed broadcast");
					SJTDatabaseHelper.updateQuestionStatus(QuestionActivity.this, activeQuestion.getQuestionId(), 4);
					somethingWentWrong(CommonUtils.findString("SJT_download_failed", R.string.SJT_download_failed));
					break;
			
			}
			// Whatever status arrives, the receiver unregisters itself and copies the status into
			// downLoadMediaStatus. A missing extra reads as 0, which only hides the dialog.
			deRegisterPreloadReceiver();
			downLoadMediaStatus.setStatus(action);
		}
	};
	
	/**
	 * getNextQuestionFromDb registers this when the preload table had no video-interview or Svar
	 * question yet. The first broadcast binds the active question and unregisters the receiver, so
	 * it fires once per registration.
	 */
	BroadcastReceiver firstQuestionReceiverVI = new BroadcastReceiver() {
		
		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			handleImageDownloadApiSuccess(null);
			LocalBroadcastManager.getInstance(QuestionActivity.this).unregisterReceiver(firstQuestionReceiverVI);
			
		}
	};
	
	/**
	 * A missing status extra defaults to 4 and is handled as a failure. On status 2 the broadcast
	 * carries the downloaded Question, which replaces activeQuestion before the fragment is bound.
	 */
	BroadcastReceiver mcqPreloadDownloadReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			int action = intent.getIntExtra("ACTION_PRELOAD_STATUS", 4);
			switch (action) {
				case 2:
					activeQuestion = (Question) intent.getParcelableExtra("EXTRA_QUESTION_OBJECT");
					handleImageDownloadApiSuccess(null);
					break;
				case 4:
					AMLog.w("question download failed");
					somethingWentWrong(CommonUtils.findString("MCQ_download_failed", R.string.MCQ_download_failed));
					break;
			}
			// The wait flag is cleared and the receiver unregistered whatever status arrived, so
			// onResume does not register it again.
			isWaitingForMcqQuestion = false;
			unregisterMCQPreloadBroadcast();
		}
	};
	
	/**
	 * Shared by network submits, Svar multipart uploads and the video-interview reply receiver. An
	 * error records ACTION_RETRY_ANSWER_SUBMIT, so the retry resubmits the stored answer or
	 * restarts the video upload service.
	 */
	private ApiCallBacks getNextFromServerCallBack = new ApiCallBacks() {
		
		@Override
		public void onApiSuccess(ApiResponse response) {
			getNextFromServerSuccess(response, this);
		}
		
		@Override
		public void onApiError(Exception exception) {
			handleApiError(exception, "ACTION_RETRY_ANSWER_SUBMIT");
			AMLog.d("here");
		}
	};
	
	/**
	 * Receives the result of an online video-interview upload. On success the worker thread is
	 * stopped and the reply is treated as the next-question response. No-internet shows the submit
	 * error page, and logout shows the logout message.
	 */
	private BroadcastReceiver videoInterviewResponseReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String status = intent.getStringExtra("EXTRA_VIDEO_INTERVIEW_KEY");
			if ("EXTRA_VIDEO_INTERVIEW_SUCCESS".equals(status)) {
				try {
					if (videoInterviewHandlerThread != null && videoInterviewHandlerThread.isAlive()) {
						// quitSafely exists from API 18 (JELLY_BEAN_MR2); older releases fall back
						// to quit.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
							videoInterviewHandlerThread.quitSafely();
						else
							videoInterviewHandlerThread.quit();
					}
					ApiResponse apiResponse = ApiResponse.getInstanceAfterParse(intent.getStringExtra("EXTRA_VIDEO_INTERVIEW_RESPONSE"));
					getNextFromServerSuccess(apiResponse, getNextFromServerCallBack);
					
					// The receiver is unregistered only on success, so it stays registered after
					// the no-internet and logout statuses.
					LocalBroadcastManager.getInstance(QuestionActivity.this).unregisterReceiver(videoInterviewResponseReceiver);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (BaseTestAmcatException e) {
					e.printStackTrace();
				}
			} else if ("EXTRA_VIDEO_INTERVIEW_NO_INTERNET".equals(status)) {
				hideProgressDialog();
				handleAnswerSubmitError();
			} else if ("EXTRA_VIDEO_INTERVIEW_LOG_OUT".equals(status)) {
				AMLog.d("Logout broadcast receive on question activity.");
				somethingWentWrong(CommonUtils.findString("video_interview_non_preload_logout", R.string.video_interview_non_preload_logout));
			}
		}
	};
	
	/**
	 * Every loss case ends by clearing the focus flag and routing ACTION_LOST_AUDIO_FOCUS through
	 * onActionPerformed, which shows a dialog. AUDIOFOCUS_GAIN and AUDIOFOCUS_REQUEST_GRANTED are
	 * both 1, so a regained focus lands in the last case, which only logs.
	 */
	public AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			AMLog.d("AudioFocusChange:" + focusChange);
			// Each loss case falls through to the shared lost-focus handling
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_LOSS:
					AMLog.d("AudioFocusChange: AUDIOFOCUS_LOSS");
					
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					AMLog.d("AudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT");
					
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					AMLog.d("AudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
				case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
					AMLog.d("AudioFocusChange: AUDIOFOCUS_REQUEST_FAILED");
					setHasAudioFocus(false);
					Intent intent = new Intent("ACTION_LOST_AUDIO_FOCUS");
					onActionPerformed(intent);
					break;
				
				case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
					AMLog.d("AudioFocusChange: AUDIOFOCUS_REQUEST_GRANTED");
					
			}
		}
	};
	
	/**
	 * Set to true for every Svar answer that is accepted here, and set to false just before an
	 * answer whose audio length was rejected is submitted after the user confirms the dialog.
	 *
	 * Starts true so the first submit advances the index.
	 *
	 * When false, insertAnswerIntoDb stores nothing and still reports success, so the caller
	 * carries on as if the answer were saved.
	 */
	private boolean flagSvarAnswerInsertInDB = true;
	

    /**
     * Chooses how the first question of this screen is obtained from the module status. A
     * video-interview module (type 21) first needs the required permissions. If they are missing,
     * it asks and returns. onActivityResult (16061) and onRequestPermissionsResult (1113) call
     * this method again for type 21 once the permissions are granted.
     */
    @Override
    public void fetchQuestionViaModuleStatus(final ModuleInfo moduleInfo) {
        if (moduleInfo.getModuleClass().getModuleType() == 21) {
            if (!EasyPermissions.hasPermissions(this, CommonUtils.getPermissionsRequired(this))) {
                askForPemissions();
                checkOnPause = false;
                return;
            }
        }
        AutomataProgramLang automataProgramLang = moduleInfo.getAutomataProgramLang();
        switch (moduleInfo.getModuleStatus().getStatus()) {
            // Status 0 with a type-22 module whose tutorial has not been shown binds the
            // illustration fragment in both permission branches; the missing-permission branch
            // also clears checkOnPause. ACTION_MIC_CALIBRATION later marks the tutorial shown and
            // calls this method again.
            case 0:
                if (moduleInfo.getModuleClass().getModuleType() == 22 && !testAppStatus.isTutorialDisplayed(22)) {
                    if (!checkExternalStorageRecordAudioPermission(this)) {
                        checkOnPause = false;
                        bindFragment(this.currentFragment = IllustrationFragment.newInstance(), null);
                        break;
                    } else {
                        bindFragment(this.currentFragment = IllustrationFragment.newInstance(), null);
                    }
                } else {
                    // The automata language dialog appears only when a default language above 0 is
                    // set and the choice is module-wide. Its choice comes back as
                    // ACTION_AUTOMATA_MODULE_LANG.
                    if (automataProgramLang != null && automataProgramLang.getDefaultLang() > 0 && automataProgramLang.getModuleWise()) {
                        AutomataModuleLangFragment.newInstance(automataProgramLang.getAllowedLangMap(), automataProgramLang.getDefaultLangName())
                                .show(getFragmentManager(), "AutomataModuleLangFragment");
                    }

                    if (moduleInfo.isModulePreloadable()) {
                        // A fresh preloadable module starts from stored question 1. If
                        // totalQuestionsCount is also 1, getNextQuestionFromDb marks that question
                        // last and saves module status 3 in resumeStatus.
                        preloadedQuestionIndex = 1;
                        final Question question = getNextQuestionFromDb(-1, preloadedQuestionIndex, moduleInfo);
                        if (question != null) {
                            // Posts Answer(-1) only to learn the module status from the reply. The
                            // status is saved to moduleInfo, the user table and resumeStatus, and
                            // then the question read from the local table is shown, not the
                            // reply's question.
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
                                        resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);

                                        onQuestionFetchSuccess(question);

                                        // Removing the alive runnable before posting it keeps at
                                        // most one pending copy on aliveHandler. Each success path
                                        // below does the same.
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
            // Resumed statuses first check pending video-interview uploads. More than 3 pending
            // hands off to reDirectToUploadScreen and ends this call without loading a question.
            case 1:
            case 2:
            case 3:
                int count = AnswerUploadDbHelper.getRemainingVideoInterViewUploadsCount(this);
                AMLog.d("DT: resume: pending count to upload: " + count);
                if (count > 3) {
                    reDirectToUploadScreen();
                    return;
                }

                // A type-22 module without headphone permissions returns here with checkOnPause
                // cleared. onRequestPermissionsResult calls this method again for type 22.
                if (moduleInfo.getModuleClass().getModuleType() == 22) {
                    if (!checkHeadPhonePermissions(this) || !checkHeadPhonePermissions(this)) {
                        checkOnPause = false;
                        return;
                    }
                }
                getResumeQuestion();
                break;
            default:
                // Any other status ends the module with status 6.
                onModuleEnd(CommonUtils.findString("msg_module_completed", R.string.msg_module_completed), ModuleStatus.getInstance(6));
                break;
        }
    }

    /**
     * get current question
     */
    protected void getResumeQuestion() {
        // Fetches the question to resume from. For preloadable modules the reply's questionNumber
        // lets VideoInterviewHelper.updatePreloadedIndex reconcile the local preload index before
        // the question is read from the local table. The reply itself is shown when the table has
        // nothing for that index.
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
                // A reply that arrives after the activity started finishing is dropped.
                if (isFinishing()) {
                    return;
                }
                final ModuleInfo moduleInfo = QuestionActivity.this.moduleInfo;
                // One-element array so the anonymous callback can assign the question it loads.
                final Question[] question = new Question[1];
                question[0] = handlePreloadResumeFlow(response, moduleInfo, new VideoInterviewHelper.PreloadDbUpdateStatus() {
                    @Override
                    public void done(int updatedLastIndex, int nextIndex) {
                        loadQuestion(updatedLastIndex, nextIndex);
                    }

                    private void loadQuestion(int updatedLastIndex, int nextIndex) {
                        // A positive updatedLastIndex means the local and server indexes
                        // disagreed. preloadedQuestionIndex is then replaced by the index the
                        // answer-upload table reports for it. Otherwise the current index is kept.
                        if (updatedLastIndex > 0) {
                            preloadedQuestionIndex = AnswerUploadDbHelper.getConflictedPreloadIndex(QuestionActivity.this, moduleId, updatedLastIndex);
                        }
                        question[0] = getNextQuestionFromDb(nextIndex, preloadedQuestionIndex, moduleInfo);
                        try {
                            if (question[0] == null) {
                                // No stored question for the index, so the server's reply is
                                // parsed and shown instead.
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

                aliveHandler.removeCallbacks(aliveApiRunnable);
                aliveHandler.post(aliveApiRunnable);
            }

            // Both early exits call done(-1, -1), so loadQuestion still runs with the current
            // preloadedQuestionIndex. Otherwise updatePreloadedIndex is given the callback to
            // call. A ClassCastException or JSONException is only logged, and then done is not
            // called from here.
            private Question handlePreloadResumeFlow(ApiResponse response, ModuleInfo moduleInfo, VideoInterviewHelper.PreloadDbUpdateStatus preloadDbUpdateStatus) {
                if (!moduleInfo.isModulePreloadable()) {
                    preloadDbUpdateStatus.done(-1, -1);
                    return null;
                }
                Question[] question = new Question[1];
                try {
                    CustomJsonObject data = new CustomJsonObject((String) response.getData());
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

    /**
     * Acts only for preloadable type-21 modules. It stores the upload screen as the activity to
     * resume and saves that before starting the screen and finishing this one, so a restart opens
     * the upload screen. offFocusFlag and checkOnPause are cleared so leaving is not handled as
     * losing focus.
     */
    private void reDirectToUploadScreen() {
        if (!moduleInfo.isModulePreloadable()) {
            return;
        }
        if (21 != moduleInfo.getModuleClass().getModuleType()) {
            return;
        }

        checkOnPause = false;
        offFocusFlag = 0;

        Intent intent = getBaseForwardIntent();
        intent.setClass(QuestionActivity.this, AmcatUploadScreenActivity.class);
        intent.putExtra("EXTRA_BUNDLE_MODULE_INFO", moduleInfo);
        testAppStatus.setResumeActivity(AmcatUploadScreenActivity.class.getName());
        testAppStatus.save(getApplicationContext());
        startActivity(intent);
        finish();
    }

    /**
     * get first question
     */
    private void getFirstQuestion() {
        // Asks the superclass for the module's first question. A parse failure is passed to
        // onApiError, so the error path records ACTION_RETRY_QUESTION_FETCH.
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

    /**
     * Takes an ApiResponse or a locally stored Question; any other input ends in
     * somethingWentWrong. A reply is parsed for questionDetails and moduleStatus, and the status
     * is saved to resumeStatus. The question is then either parked behind a tutorial or turned
     * into activeQuestion, parsed into its type model, and sent to the matching media download
     * path, which binds its fragment.
     */
    @Override
    public void onQuestionFetchSuccess(Object object) throws JSONException, CriticalValueInvalidException {
        ApiResponse response = null;
        Question question = null;

        if (object instanceof  ApiResponse) {
            response = (ApiResponse) object;
        } else if (object instanceof Question) {
            question = (Question) object;
        }

        hideProgressDialog();

        // The timer's time left is stored before parsing, so a resume after this point restarts
        // from it.
        int moduleTimeLeft = getTimeProgressView().getTimeLeft();
        resumeStatus.setModuleTimeLeft(moduleTimeLeft);
        CustomJsonObject details = null;
        ModuleStatus moduleStatus = null;

        if (null != response) {
            details = new CustomJsonObject((String) response.getData());
            CustomJsonObject questionDetails = details.getJSONObject("questionDetails");
            moduleStatus = ModuleStatus.getInstance(details.getInt("moduleStatus"));
            resumeStatus.setModuleStatus(moduleStatus);
            resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);
            question = Question.parseQuestion(questionDetails);
        }

        if (null != question) {

            int questionType = question.getQuestionType();
            // A question type with a tutorial that has not been shown is parked in
            // storedQuestionObject and the tutorial starts instead. A type-90 question with the
            // audio-query template asks for the call-simulation tutorial. finishTutorial then
            // calls beginTest, which replays the parked input.
            if (TutorialType.hasTutorial(questionType) && !testAppStatus.isTutorialDisplayed(questionType)) {

                storedQuestionObject = object;
                Bundle bundle = new Bundle();
                if (questionType == 90) {
                    ChatSimulationQuestion chatSimulationQuestion = ChatSimulationQuestion.parse(this, question, details);
                    if (chatSimulationQuestion.getTemplateName() != null && "audio-query".equals(chatSimulationQuestion.getTemplateName())) {
                        bundle.putBoolean("IS_CALL_SIMULATION", true);
                    }
                }
                initTutorial(questionType, bundle);

            } else {
                // Files saved for the previous question are deleted before activeQuestion is
                // replaced, because the old reference is lost after this step.
                deleteOldQuestionComponents(activeQuestion);
                activeQuestion = question;

                // Each type is parsed into its model from the reply's details. For locally stored
                // questions details stays null, except for type 162, which reads its row from the
                // preload table.
                switch (activeQuestion.getQuestionType()) {
                    case 90: // chat
                        if (null != details) {
                            activeQuestion = ChatSimulationQuestion.parse(getApplicationContext(), activeQuestion, details);
                            // Chat history is restored only when the question is flagged as a
                            // resume and the reply carries chatHistory.
                            if (details.has("chatHistory") && ((ChatSimulationQuestion)activeQuestion).isResumeFlag()) {
                                final String chatHistory = details.getString("chatHistory");
                                if (null != chatHistory)
                                    chatHistoryList = ChatSimulationHistory.parse(new JSONArray(chatHistory));
                            }
                        }
                        break;
                    case 160:
                    case 161:
                        if (null != details) {
                            activeQuestion = MultiChatSimulationQuestion.parse(activeQuestion, details);
                            JSONObject questionDetails = details.getJSONObject("questionDetails");
                            // For multi-chat types the history and the next chat start times sit
                            // inside questionDetails. Empty strings are skipped, so the lists from
                            // the previous question stay.
                            if (questionDetails.has("chatHistory")) {
                                final String chatHistory = questionDetails.getString("chatHistory");
                                if (null != chatHistory && !chatHistory.equals(""))
                                    multiChatHistoryList = MultiChatSimulationHistory.parse(new JSONArray(chatHistory));
                            }

                            final String nextChat = questionDetails.getString("nextChatStartTime");
                            if (null != nextChat && !nextChat.equals("")) {
                                multiChatList = MultiChatSimulationChats.parse(new JSONArray(nextChat));
                            }
                        }
                        break;
                    case 105:
                    case 108:
                    case 124:
                        activeQuestion = WritexModel.parse(activeQuestion, details);
                        break;
                    case 162:
                        if (null == details) {
                            // no server payload, read the preloaded question from the local database
                            DatabaseManager.initializeDatabaseManager(QuestionActivity.this);
                            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
                            Cursor cursor = null;
                            try {
                                // Reads the stored question JSON for this module and
                                // preloadedQuestionIndex. An empty cursor leaves details null. The
                                // cursor is closed in finally even when parsing throws.
                                cursor = database.query("PreloadQuestion",
                                        new String[]{"Question"},
                                        "ModuleId = ? AND QuestionIndex = ?",
                                        new String[]{String.valueOf(moduleInfo.getModuleId()), String.valueOf(preloadedQuestionIndex)},
                                        null, null, null);
                                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                                    details = new CustomJsonObject(cursor.getString(cursor.getColumnIndex("Question")));
                                }
                            } finally {
                                if (cursor != null)
                                    cursor.close();
                            }
                        }
                        // The image capture service and any background recorder are stopped before
                        // a video-interview question, so its own recording runs without them.
                        stopService(new Intent(this, ImageCaptureService.class));
                        if (CommonUtils.isMyServiceRunning(this, BackgroundVideoRecorder.class)) {
                            CommonUtils.saveLogIntoDB(getApplicationContext(), "Question Activity - onQuestionFetchSuccess",
                                    "Stop background video recording", "info",
                                    "after providing permission", isSvarIdLogin(), getAmcatId());
                            stopService(backgroundVideoRecordingService);
                        }

                        activeQuestion = VideoInterview.parseQestionDetails(activeQuestion, details);
                        // The parsed compression preset is saved in the MULTI_CHAT_SP_FILE
                        // preferences so code outside this activity can read it.
                        getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).edit()
                                .putString("compressionPreset",
                                        VideoInterview.parseQestionDetails(activeQuestion, details).getCompressionPreset()).apply();
                        break;

                    case 116:
                    case 117:
                        activeQuestion = AutomataQuestion.parse(activeQuestion, details);
                        break;

                    case 155:
                    case 156:
                    case 157:
                    case 158:
                    case 159:
                        if (details != null)
                            activeQuestion = SvrCBTModel.parseModel(details, activeQuestion);
                        break;
                    case 165:
                        activeQuestion = ContentModerationDetails.parseContentDetails(activeQuestion, details);
                        break;

                    case 114:
                        activeQuestion = SJTPriorityQuestion.parse(getApplicationContext(), activeQuestion, details);
                        break;

                    case 92:
                        activeQuestion = ChatSimulationQuestion.parse(getApplicationContext(), activeQuestion, details);
                        break;
                }

                // A questionNumber above 0 in the reply overrides both the question number and
                // preloadedQuestionIndex, keeping the local count in step with the server. For
                // example, 5 makes submitAnswer number the answer 5 and read stored question 6
                // next.
                if (null != details && details.has("questionNumber")) {
                    int questionIdx = details.getInt("questionNumber");
                    if (questionIdx > 0) {
                        activeQuestion.setQuestionNumber(questionIdx);
                        preloadedQuestionIndex = questionIdx;
                    }
                }

                if (isQuestionLevelModule()) {
                    makeFabButtonsVisible(true, false);
                }
                else {
                    makeFabButtonsVisible(checkIsBilingualModule(userDetails, moduleInfo), false);
                }

                // Module status 3 in the reply marks the last question, except for automata types
                // 116 and 117, where ACTION_AUTOMATA_NEXT_QUESTION sets isLastQuestion from the
                // requested number.
                if (null != moduleStatus && moduleStatus.getStatus() == 3) {
                    isLastQuestion = activeQuestion.getQuestionType() != 116 && activeQuestion.getQuestionType() != 117;
                }

                if (null != activeQuestion) {
                    // Biometric media are downloaded with cancellation id 1 for images and 2 for
                    // videos. That download's success binds the fragment, so no other media path
                    // runs for this question.
                    if (null != activeQuestion.getBioMetricData()) {
                        switch (activeQuestion.getBioMetricData().getType()) {
                            case "IMAGE":
                                handleImageDownloads(activeQuestion.getBioMetricData().getData(), 1);
                                break;
                            case "VIDEO":
                                handleImageDownloads(activeQuestion.getBioMetricData().getData(), 2);
                                break;
                        }
                    } else if (activeQuestion.getQuestionType() == 152) {
                        // SJT animation questions are marked with status 3 in the SJT table before
                        // the stored record is read. A missing record or one with status 1 is
                        // inserted from the active question and kept in a list that the status
                        // switch below hands to the download service.
                        SJTDatabaseHelper.updateQuestionStatus(this, activeQuestion.getQuestionId(), 3);

                        if (details != null) {
                            CustomJsonObject questionDetails = details.getJSONObject("questionDetails");
                            activeQuestion = SJTAnimationQuestion.parse(activeQuestion, questionDetails);
                        }


                        SJTAnimationQuestion animationQuestion = SJTDatabaseHelper.fetchSJTAnimationQuestionData(this, activeQuestion.getQuestionId());
                        ArrayList<SJTAnimationQuestion> animationQuestionList = null;

                        if (null == animationQuestion || animationQuestion.getDownLoadStatus() == 1) {
                            AMLog.d("download update : animation object null");
                            animationQuestionList = new ArrayList<SJTAnimationQuestion>();
                            animationQuestionList.add((SJTAnimationQuestion) activeQuestion);
                            SJTDatabaseHelper.insertSJTQuestionDetailData(this, animationQuestionList);
                            animationQuestion = (SJTAnimationQuestion) activeQuestion;
                            AMLog.d("download update : updated question status to running in question activity");
                            SJTDatabaseHelper.updateQuestionStatus(this, activeQuestion.getQuestionId(), 3);
                        }

                        int downLoadStatus = 0;
                        if (null != animationQuestion) {
                            downLoadStatus = animationQuestion.getDownLoadStatus();
                            downLoadMediaStatus.setStatus(downLoadStatus);

                        } else {
                            downLoadMediaStatus.setStatus(1);
                        }

                        // Unregistering first keeps a single registration of the SJT receiver,
                        // which reports the download result.
                        deRegisterPreloadReceiver();
                        registerSjtBroadcast();

                        // Status 1 shows progress and starts the download for a newly inserted
                        // question. Status 3 restarts the service only when it is not already
                        // running. Status 2 binds the fragment at once, and status 4 shows the
                        // failure. For 1 and 3 the receiver binds the fragment later.
                        switch (downLoadStatus) {

                            case 1:
                                AMLog.d("download update : pending question fetch");
                                showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
                                if (animationQuestionList != null && !animationQuestionList.isEmpty()) {
                                    startSJTDownloadService(animationQuestionList);
                                }

                                break;
                            case 3:
                                AMLog.d("download update : downloading question fetch");

                                showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
                                if (!CommonUtils.checkServiceRunning(this, SJTDownloadService.class.getName())) {
                                    ArrayList<SJTAnimationQuestion> questionList = new ArrayList<SJTAnimationQuestion>();
                                    questionList.add(animationQuestion);
                                    startSJTDownloadService(questionList);
                                }

                                break;
                            case 2:
                                AMLog.d("download update : downloaded question fetch");
                                bindFragmentWithData();
                                break;
                            case 4:
                                AMLog.d("download update : FAILED question fetch");

                                somethingWentWrong(CommonUtils.findString("SJT_failed_to_download_animation_file", R.string.SJT_failed_to_download_animation_file));
                                DebugToast.show(QuestionActivity.this, "downloading failed");
                                break;
                        }

                    } else if (activeQuestion.getQuestionType() == 90) {

                        // The first chat question opens the intro dialog after 1300 ms, with the
                        // call template name when one is set.
                        if (activeQuestion.getQuestionNumber() == 1) {

                            Bundle bundle = new Bundle();
                            bundle.putInt("EXTRA_VIEW_TYPE_CHAT_DIALOG", 1);
                            if (((ChatSimulationQuestion)activeQuestion).getTemplateName() != null)
                                bundle.putString("EXTRA_CHAT_CALL_TEMPLATE_NAME", ((ChatSimulationQuestion)activeQuestion).getTemplateName());
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ChatAlertDialogFragment chatAlertDialogFragment = ChatAlertDialogFragment.getInstance(bundle);
                                    chatAlertDialogFragment.show(getFragmentManager(), "ChatAlertDialogFragment");
                                }
                            },1300);

                        } else {
                            // A new call clears the chat history unless the question is a resume,
                            // clears the tab log, and then runs the login-accepted step. Other
                            // chat questions download call audio for audio-query or images
                            // otherwise.
                            if (((ChatSimulationQuestion)activeQuestion).isNewCall()) {
                                if (!((ChatSimulationQuestion)activeQuestion).isResumeFlag()) {
                                    chatHistoryList = new ArrayList<>();
                                }
                                navigationLog = new ArrayList<>();
                                onActionPerformed(new Intent("ACTION_CHAT_LOGIN_ACCEPTED"));
                            } else if ("audio-query".equals(((ChatSimulationQuestion)activeQuestion).getTemplateName())) {
                                handleQuestionAudioDownload(activeQuestion);
                            } else {
                                handleImageDownloads(activeQuestion);
                            }

                        }

                    } else if (moduleInfo.getModuleClass().getModuleType() == 22) {

                        handleSvarDownload(activeQuestion);

                    } else {
                        handleImageDownloads(activeQuestion);
                    }
                } else {
                    // Reached only when activeQuestion is null after the type parsing above. The
                    // dialog just reports missing data.
                    alertDialog = TestUtil.showAlertDialog(this, "", ""+ CommonUtils.findString("msg_enough_data_missing", R.string.msg_enough_data_missing),
                            "", false, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();

                                }
                            });
                }
            }
        } else {

            somethingWentWrong(CommonUtils.findString("msg_enough_data_missing", R.string.msg_enough_data_missing));
        }
    }

   
    /**
     * Downloads Svar question media through SvarCBTRepository, whose success binds the fragment.
     * For preloadable type-22 modules the stored status decides: 2 binds at once, while 1, 3, 4
     * and 7 download this question in parallel, start background downloads for the rest and show
     * progress. Any other status does nothing. Non-preloadable modules always download.
     */
    private void handleSvarDownload(final Question activeQuestion) {
        SvarCBTRepository repo = new SvarCBTRepository(this, activeQuestion, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse response) {
                handleImageDownloadApiSuccess(null);
            }

            @Override
            public void onApiError(Exception e) {
                AMLog.d("here");
                handleApiError(e,"ACTION_RETRY_QUESTION_FETCH");
            }
        });
        if(moduleInfo.isModulePreloadable() && 22 == moduleInfo.getModuleClass().getModuleType()){
            int status = SvarCBTHelper.getQuestionDownloadStatus(this,activeQuestion.getSid());
            if(status == 2) {
                handleImageDownloadApiSuccess(null);
            }else if(status == 1 || status == 3 ||
                    status == 4 || status == 7) {


                repo.startDownloadParal();
                startOtherDownlaod();
                showProgressDialog(CommonUtils.findString("msg_loading_question_progress", R.string.msg_loading_question_progress));
            }
        } else {
            repo.startDownloadParal();
        }
    }

    /**
     * Runs on its own thread. It marks each remaining question the helper returns for
     * preloadedQuestionIndex with status 3 before starting its download. There is no callback;
     * results are seen only through the stored statuses.
     */
    private void startOtherDownlaod(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Question remQues : SvarCBTHelper.getRemainingQuestion(QuestionActivity.this,preloadedQuestionIndex)) {
                    SvarCBTHelper.insertDownloadStatus(QuestionActivity.this, remQues, 3);
                    new SvarCBTRepository(QuestionActivity.this, remQues).startDownload();
                }
            }
        }).start();

    }

    /**
     * On API 24 and above the list goes to a job with fixed id 300 as Gson JSON and must start
     * within 1000 ms. Scheduling with the same id replaces a pending job. Older releases start the
     * download service directly.
     */
    private void startSJTDownloadService(ArrayList<SJTAnimationQuestion> arrayList) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Gson gson = new Gson();
            PersistableBundle questionExtra = new PersistableBundle();
            questionExtra.putString("QUESTION_LIST_KEY", gson.toJson(arrayList));
            ComponentName componentName = new ComponentName(this, SJTDownloadJobService.class);

            JobInfo.Builder builder = new JobInfo.Builder(300, componentName);
            builder.setExtras(questionExtra);

            builder.setOverrideDeadline(1000);

            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.schedule(builder.build());
            }
        } else {
            SJTDownloadService.startMultiDownload(this, arrayList);
        }
    }

    /**
     * Records the action to retry, clears the submit-in-progress flag so a new submit can start,
     * hides progress, and lets BaseTestAmcatException decide how the error is shown.
     */
    public void handleApiError(Exception error, String action) {
        retryAction = action;
        isAnswerSubmitInProgress = false;
        hideProgressDialog();
        BaseTestAmcatException.handleException(QuestionActivity.this, error);

    }

    /**
     * Downloads the call question audio from base/moduleId/sid/q.mp3. A null entry is put under
     * "questionAudio" before the download, and the success callback replaces it with the saved
     * path from the DownloadBid JSON. Then the option audio downloads start.
     */
    private void handleQuestionAudioDownload(Question question) {

        final ChatSimulationQuestion chatSimulationQuestion = (ChatSimulationQuestion) question;
        final Question activeQuestion = question;
        ApiCallBacks apiCallBacks = new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse response) {
                AMLog.d("here");
                String filePath = (String) response.getData();
                AMLog.d("Sid : " + activeQuestion.getSid() + " Downloaded File Path : " + filePath);
                DownloadBid downloadBid = new Gson().fromJson(filePath, DownloadBid.class);
                chatSimulationQuestion.putPairInAudioFileMap(downloadBid.getRequestId(), downloadBid.getFilePath());
                AMLog.d("hopefully we have got a failure callback");
                // The options' audio comes next; it goes on to the image downloads.
                handleAnswerAudioDownloads(activeQuestion);
            }

            @Override
            public void onApiError(Exception error) {
                AMLog.d("here");
                handleApiError(error, "ACTION_RETRY_QUESTION_FETCH");
            }
        };


        showProgressDialog(CommonUtils.findString("downloading_audio", R.string.downloading_audio));
        String fileUrl = new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_CALL_SIMU_BASE") +"/"
                +moduleInfo.getModuleId()+ "/" + activeQuestion.getSid()+"/"+"q.mp3";
        ((ChatSimulationQuestion) activeQuestion).putPairInAudioFileMap("questionAudio",null);
        new ImageDownloaderTask(this,apiCallBacks,3,"questionAudio")
                .execute(fileUrl);

    }

    /**
     * Downloads option audio for up to five options, A to E, in parallel, with the countdown set
     * to getNumOptions(). For example, 3 options start A, B and C, and the third success brings
     * the count to 0 and starts the image downloads.
     */
    public void handleAnswerAudioDownloads(Question question) {
        ChatSimulationQuestion chatSimulationQuestion = (ChatSimulationQuestion) question;
        final ArrayList<ImageDownloaderTask> imageDownloaderTasks = new ArrayList<ImageDownloaderTask>();

        ApiCallBacks audioDownloadApiCallBacks = new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                AMLog.e("Call sim answer audio download Exception : " + e);
                for (ImageDownloaderTask imageDownloaderTask : imageDownloaderTasks) {
                    imageDownloaderTask.cancel(true);
                }
                // -10 marks the whole batch as failed for the remaining callbacks
                totalDownloadRequired = -10;
                chatSimulationQuestion.clearAudioAnswersFileMap();
                handleImageDownloads(question);
            }

            @Override
            public void onApiSuccess(ApiResponse res) {
                AMLog.d("here");
                totalDownloadRequired--;
                String response = (String) res.getData();
                AMLog.d("Sid : " + question.getSid() + " Downloaded File Path : " + response);
                Gson gson = new Gson();
                DownloadBid downloadBid = gson.fromJson(response, DownloadBid.class);
                chatSimulationQuestion.putPairInAudioFileMap(downloadBid.getRequestId(), downloadBid.getFilePath());
                AMLog.d("hopefully we have got a failure callback");
                if (totalDownloadRequired <= 0) {
                    if (totalDownloadRequired <= -10) {
                        chatSimulationQuestion.clearAudioAnswersFileMap();
                    } else {
                        handleImageDownloads(question);
                    }
                }
            }
        };

        totalDownloadRequired = question.getNumOptions();
        ApiUrl baseURL = new ApiUrl(this, testAppStatus.getLoginDomain());
        String url = baseURL.getURL("URL_CALL_SIMU_BASE");
        String audioURL;

        // The loop index picks the option letter for the file name and the map key. Indexes from 5
        // up match no case and start nothing.
        for (int i = 0; i < totalDownloadRequired; i++) {
            switch (i) {
                case 0:
                    audioURL = url + "/"
                            + moduleInfo.getModuleId() + "/"
                            + question.getSid() + "/A.mp3";
                    chatSimulationQuestion.putPairInAudioFileMap("optionA", null);
                    ImageDownloaderTask chatSimAudioDownloadTaskOptA = new ImageDownloaderTask(
                            this, audioDownloadApiCallBacks, 3,
                            "optionA");
                    imageDownloaderTasks.add(chatSimAudioDownloadTaskOptA);
                    chatSimAudioDownloadTaskOptA.execute(audioURL);
                    break;
                case 1:
                    audioURL = url + "/"
                            + moduleInfo.getModuleId() + "/"
                            + question.getSid() + "/B.mp3";
                    chatSimulationQuestion.putPairInAudioFileMap("optionB", null);
                    ImageDownloaderTask chatSimAudioDownloadTaskOptB = new ImageDownloaderTask(
                            this, audioDownloadApiCallBacks, 3,
                            "optionB");
                    imageDownloaderTasks.add(chatSimAudioDownloadTaskOptB);
                    chatSimAudioDownloadTaskOptB.execute(audioURL);
                    break;
                case 2:
                    audioURL = url + "/"
                            + moduleInfo.getModuleId() + "/"
                            + question.getSid() + "/C.mp3";
                    chatSimulationQuestion.putPairInAudioFileMap("optionC", null);
                    ImageDownloaderTask chatSimAudioDownloadTaskOptC = new ImageDownloaderTask(
                            this, audioDownloadApiCallBacks, 3,
                            "optionC");
                    imageDownloaderTasks.add(chatSimAudioDownloadTaskOptC);
                    chatSimAudioDownloadTaskOptC.execute(audioURL);
                    break;
                case 3:
                    audioURL = url + "/"
                            + moduleInfo.getModuleId() + "/"
                            + question.getSid() + "/D.mp3";
                    chatSimulationQuestion.putPairInAudioFileMap("optionD", null);
                    ImageDownloaderTask chatSimAudioDownloadTaskOptD = new ImageDownloaderTask(
                            this, audioDownloadApiCallBacks, 3,
                            "optionD");
                    imageDownloaderTasks.add(chatSimAudioDownloadTaskOptD);
                    chatSimAudioDownloadTaskOptD.execute(audioURL);
                    break;
                case 4:
                    audioURL = url + "/"
                            + moduleInfo.getModuleId() + "/"
                            + question.getSid() + "/E.mp3";
                    chatSimulationQuestion.putPairInAudioFileMap("optionE", null);
                    ImageDownloaderTask chatSimAudioDownloadTaskOptE = new ImageDownloaderTask(
                            this, audioDownloadApiCallBacks, 3,
                            "optionE");
                    imageDownloaderTasks.add(chatSimAudioDownloadTaskOptE);
                    chatSimAudioDownloadTaskOptE.execute(audioURL);
                    break;
            }
        }
    }

    /**
     * Deletes files saved for a question: option images listed in isHasAnswerImage, image parts of
     * the statement and passage, and the biometric file. Non-image parts and empty paths are
     * skipped.
     */
    private void deleteOldQuestionComponents(Question question) {
        if (question != null) {
            // delete old files and free-up space
            if (question.isHasAnswerImage() != null) {

                for (String string : question.isHasAnswerImage()) {
                    TagData tagData;
                    switch (string) {
                        case "optionE":
                            tagData = question.getOptionE();
                            if ("IMAGE".equals(tagData.getType()))
                                deleteFileViaPath(tagData.getImageSavedPath());
                            break;
                        case "optionD":
                            tagData = question.getOptionD();
                            if ("IMAGE".equals(tagData.getType()))
                                deleteFileViaPath(tagData.getImageSavedPath());
                            break;
                        case "optionC":
                            tagData = question.getOptionC();
                            if ("IMAGE".equals(tagData.getType()))
                                deleteFileViaPath(tagData.getImageSavedPath());
                            break;
                        case "optionB":
                            tagData = question.getOptionB();
                            if ("IMAGE".equals(tagData.getType()))
                                deleteFileViaPath(tagData.getImageSavedPath());
                            break;
                        case "optionA":
                            tagData = question.getOptionA();
                            if ("IMAGE".equals(tagData.getType()))
                                deleteFileViaPath(tagData.getImageSavedPath());
                            break;


                    }
                }
            }
            if ((question.getQuestionStatement() != null && question.getQuestionStatement().size() > 0)) {
                for (TagData tagData : question.getQuestionStatement()) {
                    if ("IMAGE".equals(tagData.getType()) && !Utility.isNullOrEmpty(tagData.getImageSavedPath())) {
                        File file = new File(tagData.getImageSavedPath());
                        if (file.exists()) {
                            boolean fileDeleted = file.delete();
                            AMLog.v("File deleted :: " + fileDeleted + " path: " + tagData.getImageSavedPath());
                        }
                    }
                }
            }

            if ((question.getPassage() != null && question.getPassage().size() > 0)) {
                for (TagData tagData : question.getPassage()) {
                    if ("IMAGE".equals(tagData.getType()) && !Utility.isNullOrEmpty(tagData.getImageSavedPath())) {
                        File file = new File(tagData.getImageSavedPath());
                        if (file.exists()) {
                            boolean fileDeleted = file.delete();
                            AMLog.v("File deleted :: " + fileDeleted + " path: " + tagData.getImageSavedPath());
                        }
                    }
                }
            }
            if ((question.getBioMetricData() != null && question.getBioMetricData().getImageSavedPath() != null)) {
                File file = new File(question.getBioMetricData().getImageSavedPath());
                if (file.exists()) {
                    boolean fileDeleted = file.delete();
                    AMLog.v("File deleted :: " + fileDeleted + " path: " + question.getBioMetricData().getImageSavedPath());
                }
            }
        }
    }

    /**
     * Returns true only when the path is not null, the file exists and the delete succeeds.
     */
    public boolean deleteFileViaPath(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                boolean fileDeleted = file.delete();
                AMLog.v("File deleted :: " + fileDeleted + " path: " + file.getAbsolutePath());
                return fileDeleted;
            }
        }
        return false;
    }

    /**
     * Posts the resume request with amcatId as its one parameter. The signature covers the auth
     * token, secret, parameters, URL and method, and it is added as a header after it is computed.
     * A parse failure goes to onApiError, which records ACTION_RETRY_QUESTION_FETCH.
     */
    private void runResumeQuestionApi(String domain, String apiAuthToken, String apiSecretkey, String amcatID) {
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
        ApiUrl apiUrl = new ApiUrl(this, domain);
        ApiParams apiParams = new ApiParams(1, apiUrl.getURL("URL_RESUME_TEST_QUESTION"));
        apiParams.addParamPair("amcatId", amcatID);
        apiParams.addHeaderPair("X-Api-AuthToken", apiAuthToken);
        final String signature = ApiSignature.createSignature(apiAuthToken, apiSecretkey, apiParams.getParamMap(),
                apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("QuestionActivity secret signature key : " + signature);
        apiParams.addHeaderPair("X-Api-Signature", signature);
        ApiCallBacks apiCallBacks = new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                handleApiError(e, "ACTION_RETRY_QUESTION_FETCH");
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                try {
                    onQuestionFetchSuccess(response);
                    // Alive API Call
                    aliveHandler.removeCallbacks(aliveApiRunnable);
                    aliveHandler.post(aliveApiRunnable);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onApiError(e);
                } catch (CriticalValueInvalidException e) {
                    e.printStackTrace();
                    AMLog.e(e);
                    onApiError(e);
                }
            }
        };
        ApiUtil.executePostRequest(this, apiParams.createRequestParams(null), apiCallBacks);
    }

    /**
     * Replaces the screen with a connection error fragment whose retry action fetches the question
     * again. The FABs and action bar are hidden and the timer is stopped until a question binds.
     */
    @Override
    public void handleQuestionFetchError() {
        makeFabButtonsVisible(false, false);
        clearFragmentContainer();
        Fragment prevFragment = currentFragment;

        hideActionbar();

        retryAction = "ACTION_RETRY_QUESTION_FETCH";
        ErrorConnectionFragment errorConnectionFragment = ErrorConnectionFragment.getInstance("ACTION_RETRY_QUESTION_FETCH", false);
        currentFragment = errorConnectionFragment;

        bindFragment(currentFragment, prevFragment);
        getTimeProgressView().stopTimer();
    }

    @Override
    public void getFirstQuestion(ApiCallBacks apiCallBacks) {
        super.getFirstQuestion(apiCallBacks);
    }

    /**
     * Stops the timer and encodes the answer: its JSON is URL-encoded as UTF-8, and those bytes
     * are Base64 encoded without line breaks. For example {"a":1} becomes %7B%22a%22%3A1%7D before
     * Base64. fetchQuestionNumber, set by the navigation actions, goes with it. A null answer is
     * only logged, and the timer stays stopped.
     */
    @Override
    public void getNextQuestion(Object answer, ApiCallBacks apiCallBacks) {
        getTimeProgressView().stopTimer();
        if (answer != null) {
            Answer answerObj = ((Answer) answer);

            String jsonStr = answerObj.toJson();
            AMLog.d("answer Json raw : " + jsonStr);
            byte[] byteMessageBody = new byte[0];
            try {
                byteMessageBody = URLEncoder.encode(jsonStr, "UTF-8").getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (isLastQuestion) {
                showProgressDialog(CommonUtils.findString("msg_switching_module", R.string.msg_switching_module));
            } else {
                showProgressDialog(CommonUtils.findString("msg_loading_question_progress", R.string.msg_loading_question_progress));
            }

            String encodedAnswer = Base64.encodeToString(byteMessageBody, Base64.NO_WRAP);
            AMLog.d("answer json BASE64 encoded: " + encodedAnswer);
            runNextQuestionApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(),
                    authDetail.getApiSecretKey(), amcatId, moduleId, String.valueOf(answerObj.getSid()), encodedAnswer, apiCallBacks, fetchQuestionNumber);
        } else {
            AMLog.e(new Exception("Answer is null"));
        }
    }

    @Override
    public boolean handleOnBackPress() {
        return super.handleOnBackPress();
    }

    @Override
    public boolean handleQuitTest() {
        return super.handleQuitTest();
    }

    /**
     * Shows progress and marks a submit in progress, then picks where the media come from. Every
     * path ends in handleImageDownloadApiSuccess (or the MCQ receiver), which clears the flag once
     * the fragment binds.
     */
    private void handleImageDownloads(Question question) {
        ImageDownloadAsyncTask imageDownloadAsyncTask =
                new ImageDownloadAsyncTask(this, new ApiCallBacks() {
                    @Override
                    public void onApiError(Exception e) {
                        AMLog.d("here");
                        handleApiError(e, "ACTION_RETRY_QUESTION_FETCH");
                    }

                    @Override
                    public void onApiSuccess(ApiResponse res) {
                        handleImageDownloadApiSuccess(res);
                    }
                });
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
        isAnswerSubmitInProgress = true;
        // For MCQ modules the stored download status decides. 1 and 3 ask the preload service to
        // fetch the question and wait for its broadcast, sending the message now if bound or
        // letting preloadServiceConnection send it later. 2 binds at once, 4 and 7 download here,
        // and any other status does nothing.
        if (1 == moduleInfo.getModuleClass().getModuleType()) {
            int assetDownloadStatus = McqQuestionDBHelper.getQuestionDownloadStatus(this, question.getSid());
            switch (assetDownloadStatus) {
                case 1:
                case 3:
                    isWaitingForMcqQuestion = true;
                    registerMCQPreloadBroadcast();
                    try {
                        mcqPreloadMessage = new Message();
                        mcqPreloadMessage.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("EXTRA_QUESTION_OBJECT", question);
                        bundle.putString("EXTRA_MODULE_ID", String.valueOf(moduleInfo.getModuleId()));
                        mcqPreloadMessage.setData(bundle);
                        if (isPreloadServiceBound) {
                            preloadServiceMessenger.send(mcqPreloadMessage);
                        }
                    } catch (RemoteException e) {
                        AMLog.e(e);
                    }
                    return;

                case 2:
                    handleImageDownloadApiSuccess(null);
                    return;
                case 4:
                case 7:
                    imageDownloadAsyncTask.execute(question);
                    break;
                default:
                    break;

            }
        } else if (moduleInfo.isModulePreloadable() && 21 == moduleInfo.getModuleClass().getModuleType()) {
            int assetDownloadStatus = VideoInterviewHelper.getQuestionDownloadStatus(QuestionActivity.this, preloadedQuestionIndex);
            switch (assetDownloadStatus) {

                case 1:
                case 3:
                case 4:
                    VideoInterviewHelper videoInterviewHelper = new VideoInterviewHelper(new VideoInterviewAudioDowloadCallback() {
                        @Override
                        public void onDownloadSuccess(String path) {
                            handleImageDownloadApiSuccess(null);
                        }

                        @Override
                        public void onDownloadFailed(String path) {
                            handleImageDownloadApiSuccess(null);
                        }
                    }, this, question, moduleId);
                    videoInterviewHelper.downloadAudioFile();
                    startOtherAudioFileDownload(question);
                    break;
                case 2:
                    handleImageDownloadApiSuccess(null);
                    break;
                default:
                    break;

            }
        } else {
            imageDownloadAsyncTask.execute(question);
        }
    }

    /**
     * Runs on a new thread. It selects stored questions whose QuestionIndex differs from
     * currentQuestion's question id and whose AssetDownloadStatus is 4. Each row's JSON is turned
     * back into a Question with Gson and its audio downloaded. The cursor is closed in finally.
     */
    private void startOtherAudioFileDownload(Question currentQuestion) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.initializeDatabaseManager(QuestionActivity.this);
                Cursor cursor = null;
                SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
                try {
                    cursor = sqLiteDatabase.query(
                            "PreloadQuestion",
                            new String[]{"Question"},
                            "QuestionIndex != ? AND AssetDownloadStatus = ? ",
                            new String[]{String.valueOf(currentQuestion.getQuestionId()), String.valueOf(4)},
                            null,
                            null,
                            null);

                    if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        do {

                            int columnIndex = cursor.getColumnIndex("Question");
                            String questionJson = cursor.getString(columnIndex);
                            Question question = new Gson().fromJson(questionJson, new TypeToken<Question>() {
                            }.getType());

                            VideoInterviewHelper videoInterviewHelper = new VideoInterviewHelper(QuestionActivity.this, question, moduleId);
                            videoInterviewHelper.downloadPreloadAudioFiles();
                        } while (cursor.moveToNext() && !cursor.isAfterLast());
                    }
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            }
        }).start();
    }

    /**
     * The flag is set together with each registration so onPause and onResume can tell whether the
     * receiver is registered.
     */
    private void registerMCQPreloadBroadcast() {
        isMCQPreloadRegistered = true;
        LocalBroadcastManager.getInstance(this).registerReceiver(mcqPreloadDownloadReceiver, new IntentFilter("ACTION_MCQ_PRELOAD"));
    }

    private void unregisterMCQPreloadBroadcast() {
        isMCQPreloadRegistered = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mcqPreloadDownloadReceiver);
    }

    /**
     * Binds the fragment for activeQuestion once its media are ready. The response argument is not
     * read. The timer resumes or starts, the orientation flag is consumed once, and chat questions
     * start a new tab log and receive the chat history. Both start stamps are reset so time taken
     * counts from now; a null activeQuestion is only logged.
     */
    private void handleImageDownloadApiSuccess(ApiResponse res) {
        hideProgressDialog();
        handleTimerOnApiSuccess();
        Fragment prevFragment = currentFragment;

        Bundle args = new Bundle();
        args.putInt("OrientationChanged", orientationChanged);
        orientationChanged = 0;
        args.putBoolean("EXTRA_IS_BILINGUAL_MODULE", checkIsBilingualModule(userDetails, moduleInfo));
        args.putBoolean("EXTRA_IS_MULTILINGUAL_MODULE", moduleInfo.isMultilingual());
        if (activeQuestion != null) {
            if (activeQuestion.getQuestionType() == 90) {
                navigationLog = new ArrayList<>();
                args.putSerializable("EXTRA_CHAT_SIMULATION_HISTORY", chatHistoryList);
            }

            currentFragment = getFragmentQuestionType(activeQuestion.getQuestionType(), activeQuestion, totalQuestionsCount, args);
            bindFragment(currentFragment, prevFragment);
            timeStampQuestionStart = System.currentTimeMillis();
            timeStampQuestionStartReset = System.currentTimeMillis();
            isAnswerSubmitInProgress = false;
        } else {
            CommonUtils.saveLogIntoDB(getApplicationContext(),
                    "ACTIVE QUESTION IS NULL",
                    action + TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"),
                    "error",
                    "QuestionActivity" + ": Active question is null in handleImageDownloadApiSuccess",
                    isSvarIdLogin(),
                    getAmcatId()
            );
        }
    }

    /**
     * Handles the actions posted by the question fragments: builds and submits answers, runs the
     * automata compile and save calls, and drives the device checks. Actions not handled here go to
     * the super class implementation.
     *
     * @param intent incoming intent which is then filtered based on actions and processed.
     */
    @Override
    public void onActionPerformed(Intent intent) {
        // A null intent or action is ignored. Unmatched actions, and actionIllustrationFragment
        // after its own step, go to the superclass.
        if (intent == null || intent.getAction() == null) return;
        String action = intent.getAction();
        switch (action) {
            // Retry from the automata connection error page: the action bar comes back and the
            // question media are fetched again.
            case "ACTION_RETRY_AUTOMATA_CONNECTION":
                showActionbar();
                handleImageDownloads(activeQuestion);
                break;
            // Repeats the manual compile (type "4") with the code from the last attempt and the
            // question's default language.
            case "ACTION_RETRY_AUTOMATA_COMPILE":
                runAutomataCompileApi(testAppStatus.getLoginDomain(), amcatId, moduleId,
                        String.valueOf(activeQuestion.getSid()),
                        automataCompileCode, String.valueOf(((AutomataQuestion) activeQuestion).getDefaultAutomataLang()),
                        "4",
                        String.valueOf(((AutomataQuestion) activeQuestion).getRunTypeCode()),
                        authDetail.getApiToken(), authDetail.getApiSecretKey());
                break;
            // The answer is stored with insertAnswerIntoDB before submitting, so
            // ACTION_RETRY_ANSWER_SUBMIT can fetch it again. Time taken is whole seconds since the
            // reset stamp: a start of 100000 ms and a submit at 145500 ms give 45.
            case "ACTION_WRITEX_QUESTIOIN":
                String strWrittenAns = intent.getStringExtra("EXTRA_WRITTEN_ANSWER");
                if (strWrittenAns != null) {
                    timeStampQuestionSubmit = System.currentTimeMillis();
                    Answer wdAnswer = new Answer(activeQuestion.getSid());
                    // no recorded start time: count the answer as taking 30 seconds
                    if (timeStampQuestionStartReset == 0)
                        timeStampQuestionStartReset = (timeStampQuestionSubmit - 30000);
                    wdAnswer.setTimeTaken((int) ((timeStampQuestionSubmit -
                            timeStampQuestionStartReset) / 1000));
                    wdAnswer.setAnswerResponse(strWrittenAns);
                    wdAnswer.setQuestionType(activeQuestion.getQuestionType());
                    wdAnswer.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                    UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), wdAnswer);
                    submitAnswer(wdAnswer);
                }
                break;
            // Same flow as the written answer, with the e-mail fields as a map. A missing map
            // shows an error toast and submits nothing.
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
            // The selected answer arrives as JSON and is turned into a map with Gson before it is
            // stored and submitted. Time counts from timeStampQuestionStart.
            case "ACTION_CONTENT_MODERATION_QUESTION_COMPLETE":
                String strContentModerationAns = intent.getStringExtra("EXTRA_SELECTED_ANSWER");
                if (strContentModerationAns != null) {
                    timeStampQuestionSubmit = System.currentTimeMillis();
                    Answer contentModerationAnswer = new Answer(activeQuestion.getSid());
                    contentModerationAnswer.setTimeTaken((int) ((timeStampQuestionSubmit -
                            timeStampQuestionStart) / 1000));
                    Gson gson = new Gson();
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
            // Audio-query calls open the chat dialog as view type 3, other chats as view type 2.
            case "ACTION_CHAT_LOGIN_ACCEPTED":
                ChatSimulationQuestion chatQuestion = (ChatSimulationQuestion) activeQuestion;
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
            // The history entry is added before the null check, so it is kept even when no answer
            // string came. The answer carries the tab log, the counter and the whole history.
            case "ACTION_CHAT_MCQ_QUESTION_COMPLETE":
                String strAns = intent.getStringExtra("EXTRA_SELECTED_ANSWER");
                int counter = intent.getIntExtra("EXTRA_COUNTER_VALUE", 0);
                ChatSimulationHistory history = intent.getParcelableExtra("EXTRA_CHAT_SIMULATION_HISTORY");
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
            // Runs the MIS lookup and broadcasts the raw reply as ACTION_MIS_QUERY_RESULT. Errors
            // only hide the progress dialog.
            case "ACTION_HIT_MIS_API":
                String searchParams = intent.getStringExtra("EXTRA_MIS_SEARCH_PARAMS");
                String tableName = intent.getStringExtra("EXTRA_MIS_SEARCH_TABLE_NAME");
                runChatMisItemApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(),
                        authDetail.getApiSecretKey(), tableName, searchParams, new ApiCallBacks() {
                            @Override
                            public void onApiSuccess(ApiResponse response) {
                                AMLog.d("Api Response: " + response.getData());
                                hideProgressDialog();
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
            // Last step of the Svar device checks: illustration, headphone test, mic test, then
            // this. Marking tutorial 22 shown makes the next fetchQuestionViaModuleStatus skip the
            // illustration.
            case "ACTION_MIC_CALIBRATION":
                CommonUtils.saveLogIntoDB(getApplicationContext(), "micstatus", "success", "info",
                        "Mic calibration completed", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                testAppStatus.setTutorialDisplayed(22);
                fetchQuestionViaModuleStatus(moduleInfo);
                break;
            case "ACTION_HEADPHONE_TEST_SUCCESSFUL":
                CommonUtils.saveLogIntoDB(getApplicationContext(), "speakerstatus", "success", "info",
                        "Headphone Test completed", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                startMicTesting("ACTION_HEADPHONE_TEST_SUCCESSFUL");
                break;
            case "actionIllustrationFragment":
                startHeadPhoneTesing("actionIllustrationFragment");
                super.onActionPerformed(intent);
                break;
            case "ACTION_MIC_CALIBRATION_FAILED":
                CommonUtils.saveLogIntoDB(getApplicationContext(), "micfail", "Failed", "error",
                        "Mic Testing Failed", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                // A failed mic test sheds the timer and shows the mic-failure page.
                // ACTION_RETRY_RECORDING runs the mic test again.
                getTimeProgressView().shedTimer();
                prepareViewErrorPage("ACTION_MIC_CALIBRATION_FAILED");
                break;
            case "ACTION_RETRY_RECORDING":
                CommonUtils.saveLogIntoDB(getApplicationContext(), "speakerstatus", "Retry Recording", "info",
                        "Attempt to retry recording", isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                startMicTesting("ACTION_RETRY_RECORDING");
                break;
            // The chat document map is turned into ChatDoc entries. The answer carries the
            // passage, start and end times, idle and typing times, and the module time left.
            case "ACTION_CALL_SIMULATION_SUMMARY_COMPLETE":
                String strSummaryAns = intent.getStringExtra("EXTRA_SELECTED_ANSWER");
                @SuppressWarnings("unchecked") LinkedHashMap<String, Integer> linkedHashMap = (LinkedHashMap<String, Integer>) intent.getSerializableExtra("EXTRA_CHAT_DOC");
                String strChatPassage = intent.getStringExtra("EXTRA_CHAT_PASSAGE");
                String strStartTime = intent.getStringExtra("EXTRA_START_TIME");
                String strEndTime = intent.getStringExtra("EXTRA_END_TIME");
                int timeIdle = intent.getIntExtra("EXTRA_TIME_IDLE", 0);
                int timeTyping = intent.getIntExtra("EXTRA_TIME_TYPING", 0);
                ArrayList<MultiChatSummarySubAnswer.ChatDoc> listOfChatDocs = MultiChatSummarySubAnswer.ChatDoc.fromMap(linkedHashMap);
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
            // The dialog cannot be cancelled by tapping outside or pressing back; its only button
            // quits the test.
            case "ACTION_AUDIO_FILE_ERROR":
                CommonUtils.saveLogIntoDB(getApplicationContext(), "ACTION_AUDIO_FILE_ERROR",
                        this.action + TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"), "info",
                        "QuestionActivity" + ": Audio file is null ", isSvarIdLogin(),
                        isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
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
            // When the test-case view appears, the question's initial code is compiled with type
            // "0". The reply comes back as ACTION_AUTOMATA_COMPILE_SAMPLE, while type "4" returns
            // ACTION_AUTOMATA_COMPILE_MANUAL.
            case "ACTION_TESTCASE_VIEW_CREATED":
                automataCompileCode = ((AutomataQuestion) activeQuestion).getInitialCode();
                runAutomataCompileApi(testAppStatus.getLoginDomain(), amcatId, moduleId,
                        String.valueOf(activeQuestion.getSid()),
                        automataCompileCode, String.valueOf(((AutomataQuestion) activeQuestion).getDefaultAutomataLang()),
                        "0",
                        String.valueOf(((AutomataQuestion) activeQuestion).getRunTypeCode()),
                        authDetail.getApiToken(), authDetail.getApiSecretKey());
                break;
            // A manual compile keeps the submitted code in automataCompileCode so a retry compiles
            // the same source.
            case "ACTION_AUTOMATA_COMPILE":
                String strCode = intent.getStringExtra("EXTRA_AUTOMATA_CODE");
                showProgressDialog(CommonUtils.findString("msg_automata_Compiling_code",
                        R.string.msg_automata_Compiling_code));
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
                initiateAutomataSave(new Intent("ACTION_RETRY_AUTOMATA_SAVE"));
                break;
            case "ACTION_DEVICE_SPEAKER_ERROR":
                hitLogoutApi(117);
                reDirectToLoginScreen();
                break;
            // The language name is looked up in the question's allowed-language map. The answer
            // records the new and previous language codes, and fetchQuestionNumber names the
            // question to load next.
            case "ACTION_AUTOMATA_LANG_CHANGE":
                int prevLang = intent.getIntExtra("EXTRA_AUTOMATA_PREV_LANG", 0);
                String strLang = intent.getStringExtra("EXTRA_AUTOMATA_NEXT_LANG");
                int langCode = ((AutomataQuestion) activeQuestion).getQuesLangDetails()
                        .getAllowedLangMap().get(strLang);
                ((AutomataQuestion) activeQuestion).setCurrentAutomataLang(langCode);
                // the chosen language also becomes the question's default language
                ((AutomataQuestion) activeQuestion).setDefaultAutomataLang(langCode);
                fetchQuestionNumber = intent.getStringExtra("EXTRA_AUTOMATA_NEXT_QUES");
                String lastAutomataCode = intent.getStringExtra("EXTRA_AUTOMATA_CODE");
                timeStampQuestionSubmit = System.currentTimeMillis();
                if (timeStampQuestionStartReset == 0)
                    timeStampQuestionStartReset = (timeStampQuestionSubmit - 30000);
                int timeTaken = (int) ((timeStampQuestionSubmit -
                        timeStampQuestionStartReset) / 1000);
                // The time left is read from the module timer, so time used by earlier questions
                // is included.
                int timeleft = getTimeProgressView().getTimeLeft();
                submitAnswer(new Answer(activeQuestion.getSid(), timeTaken,
                        TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"),
                        lastAutomataCode, activeQuestion.getQuestionType(), langCode, prevLang, timeleft));
                break;
            // Reuses langCode from the language-change case, since both share the switch's scope.
            // Answer(-1, langCode) sends only the chosen language; the reply is shown as the next
            // question, and errors record the automata connection retry.
            case "ACTION_AUTOMATA_MODULE_LANG":
                String defaultLang = intent.getStringExtra("EXTRA_AUTOMATA_DEFAULT_LANG");
                if (moduleInfo != null) {
                    langCode = moduleInfo.getAutomataProgramLang().getLangCode(defaultLang);
                    getNextQuestion(new Answer(-1, langCode), new ApiCallBacks() {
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

                        @Override
                        public void onApiError(Exception error) {
                            retryAction = "ACTION_RETRY_AUTOMATA_CONNECTION";
                            handleApiError(error, retryAction);
                        }
                    });
                }
                break;
            // Forwards the question switch to the editor fragment, page 1 of the pager. It is
            // skipped while the pager has no adapter.
            case "ACTION_AUTOMATA_QUES_CHANGE":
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
            // Shows the recorded video answer in the testing fragment before it is submitted.
            case "ACTION_VIDEO_INTERVIEW_TESTING":
                Answer viAnswer = intent.getParcelableExtra("EXTRA_VIDEO_INTERVIEW_ANSWER");
                Fragment previousFragment = currentFragment;
                currentFragment = VITestingFragment.newInstance(viAnswer);
                bindFragment(currentFragment, previousFragment);
                break;
            // Reloads the question stored at the current preloadedQuestionIndex, so the same
            // question is recorded again.
            case "ACTION_VIDEO_INTERVIEW_TESTING_RECORD_AGAIN":
                try {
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
            // Submits an empty answer for the current question and asks for the previous one.
            // Question 4 sets fetchQuestionNumber to "3".
            case "PREVIOUS":
                fetchQuestionNumber = "" + (activeQuestion.getQuestionNumber() - 1);
                submitAnswer(new Answer(activeQuestion.getSid()));
                break;
            // Navigation to a chosen question. 0 clears the fetch number and uses state 2.
            // Otherwise the current question's state is read from the 1-based list and an existing
            // answer upgrades it to 3 unless it is 2. For example, on question 5 with answer "B"
            // choosing 2 reads entry 4, usually submits state 3, and fetches "2".
            case "SELECTED_QUESTION":
                int selectedQuestion = intent.getIntExtra("SELECTED_QUESTION_NO", 0);
                isLastQuestion = false;
                int quesState;
                simpleMCQAnswer = new Answer(activeQuestion.getSid());
                if (selectedQuestion == 0) {
                    fetchQuestionNumber = null;
                    quesState = 2;
                } else {
                    quesState = getQuestionStatesList().get(activeQuestion.getQuestionNumber()
                            - 1).getState();
                    fetchQuestionNumber = "" + selectedQuestion;
                }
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
            // The answer comes as a string or, failing that, as a map. The next fetch is number
            // plus 1, and the question equal to totalQuestionsCount is marked last. Photo-required
            // questions hide the FABs and open the camera or ask for permission; submission then
            // waits for ACTION_SIMPLE_MCQ_QUESTION_IMAGE_CAPTURE.
            case "ACTION_SIMPLE_MCQ_QUESTION_COMPLETE":
                Serializable strMCQAns = intent.getStringExtra("EXTRA_SELECTED_ANSWER");
                if (strMCQAns == null)
                    strMCQAns = intent.getSerializableExtra("EXTRA_SELECTED_ANSWER_MAP");
                if (strMCQAns != null) {
                    fetchQuestionNumber = "" + (activeQuestion.getQuestionNumber() + 1);
                    isLastQuestion = false;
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
            // The image path is attached only when the file exists. The answer is stored and
            // submitted either way.
            case "ACTION_SIMPLE_MCQ_QUESTION_IMAGE_CAPTURE":
                String capturedFilePath = intent.getStringExtra("EXTRA_MCQ_CAPTURED_IMAGE_PATH");
                if (CommonUtils.getFileByPath(capturedFilePath) != null) {
                    simpleMCQAnswer.setAnswerProofImagePath(capturedFilePath);
                }
                UserDatabaseHelper.insertAnswerIntoDB(getApplicationContext(), simpleMCQAnswer);
                submitAnswer(simpleMCQAnswer);
                break;
            // Same photo and submit flow as the simple MCQ, with no fetch number, so no particular
            // question is requested.
            case "ACTION_SIMPLE_MCQ_QUESTION_TYPE_92_COMPLETE":
            case "EXTRA_PERSONALITY_VIEW":
                fetchQuestionNumber = null;
                // The type-92 fragment sends its answer as EXTRA_SELECTED_ANSWER.
                String strPersonalityAns = intent.hasExtra("EXTRA_PERSONALITY_ANSWER")
                        ? intent.getStringExtra("EXTRA_PERSONALITY_ANSWER") : intent.getStringExtra("EXTRA_SELECTED_ANSWER");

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
            // Missing accent, gender and side fields are sent as the text "null". answerNo is set
            // after storing, and submitAnswer sets it again from preloadedQuestionIndex.
            case "actionSvarQuestionComplete2":
                String strSvarAns = intent.getStringExtra("EXTRA_SELECTED_ANSWER");

                SvrCBTModel svrQuesModel = (SvrCBTModel) activeQuestion;

                HashMap<String, String> svarMapResponse = new HashMap<>();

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
                    chatAnswer.setAnswerNo(preloadedQuestionIndex);
                    submitAnswer(chatAnswer);
                }
                break;
            // The recorded audio path travels in the proof image field, and is uploaded as the
            // audioFile part. Audio from 2 seconds up to the question timeout is submitted at
            // once. With a 60-second timeout, 45 passes while 1 or 61 shows the retry dialog.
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
                    chatAnswer.setAnswerProofImagePath(strSvarAns);
                    chatAnswer.setSubmitTime(TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"));
                    chatAnswer.setAnswerNo(preloadedQuestionIndex);

                    flagSvarAnswerInsertInDB = true;
                    long audioLength = CommonUtils.getAudioTimeInSeconds(getApplicationContext(), strSvarAns);
                    long queLengthSec = svrQuesModel.getQuestionTimeOut();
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
                                // Clearing the flag makes submitAnswer keep
                                // preloadedQuestionIndex, so for index N the same stored question
                                // N is shown again. insertAnswerIntoDb stores nothing for this
                                // answer.
                                flagSvarAnswerInsertInDB = false;
                                submitAnswer(chatAnswer);
                            }
                        });
                    }
                }
                break;
            // The requested question number decides the last question. With 3 questions, "4" marks
            // it last. The answer carries the next and previous language codes and the module time
            // left.
            case "ACTION_AUTOMATA_NEXT_QUESTION":
                int prevLangNew = intent.getIntExtra("EXTRA_AUTOMATA_PREV_LANG", 0);
                int nextLang = intent.getIntExtra("EXTRA_AUTOMATA_NEXT_LANG", 0);
                fetchQuestionNumber = intent.getStringExtra("EXTRA_AUTOMATA_NEXT_QUES");
                if (Integer.parseInt(fetchQuestionNumber) == totalQuestionsCount + 1)
                    isLastQuestion = true;
                String lastAutomataCodeNew = intent.getStringExtra("EXTRA_AUTOMATA_CODE");
                timeStampQuestionSubmit = System.currentTimeMillis();
                if (timeStampQuestionStartReset == 0)
                    timeStampQuestionStartReset = (timeStampQuestionSubmit - 30000);
                // The time for this question runs from the reset start; the time left is read from
                // the module timer, so time used by earlier questions is included.
                int timeTakenNew = (int) ((timeStampQuestionSubmit - timeStampQuestionStartReset) / 1000);
                int timeleftNew = getTimeProgressView().getTimeLeft();
                submitAnswer(new Answer(activeQuestion.getSid(), timeTakenNew,
                        TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"),
                        lastAutomataCodeNew, activeQuestion.getQuestionType(), nextLang, prevLangNew, timeleftNew));
                break;
            // Video-interview modules restart the upload service. Others resubmit the answer kept
            // in the answer table, and nothing happens when that table is empty.
            case "ACTION_RETRY_ANSWER_SUBMIT":
                AMLog.d("ACTION_RETRY_ANSWER_SUBMIT");
                showActionbar();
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
            // After the dialog is confirmed the resume activity is started with the current
            // offFocusFlag.
            case "ACTION_LOST_AUDIO_FOCUS":
                CommonUtils.saveLogIntoDB(getApplicationContext(), "ACTION_LOST_AUDIO_FOCUS",
                        this.action + TestUtil.buildTimeStamp("yyyy-MM-dd HH:mm:ss"), "info",
                        "QuestionActivity" + ":  ", isSvarIdLogin(),
                        isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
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

    /**
     * Clears offFocusFlag so finishing is not handled as losing focus, then opens the login
     * screen.
     */
    private void reDirectToLoginScreen() {
        offFocusFlag = 0;
        finish();
        ThankYouScreen.startLoginScreen(this, null);
    }

    /**
     * Skips the bind, and leaves action unchanged, while the activity is finishing.
     */
    public void bindFragment(Fragment nextFragment, Fragment previousFragment, String action) {
        if (!isFinishing()) {
            super.bindFragment(nextFragment, previousFragment);
            this.action = action;
        }
    }

    /**
     * The page text is JSON kept in a string resource with escaped quotes; backslashes are removed
     * before parsing. A parse failure is only logged and no page appears.
     */
    private void prepareViewErrorPage(String action) {
        try {
            Fragment previousFragment = currentFragment;
            currentFragment = ErrorSvarFragment.newInstance(InstructionText.parse(new
                    CustomJsonObject(CommonUtils.findString("mic_failure_json", R.string
                            .mic_failure_json)
                    .replace("\\", ""))));
            bindFragment(currentFragment, previousFragment, action);
        } catch (JSONException e) {
            AMLog.d(e);
        }

    }

    /**
     * First device check after the illustration. The headphone variant is chosen with true, and
     * success arrives as ACTION_HEADPHONE_TEST_SUCCESSFUL.
     */
    private void startHeadPhoneTesing(String action) {
        try {
            Fragment previousFragment = currentFragment;
            currentFragment = CBTHeadPhoneTestingFragment.newInstance(true, InstructionText
                    .parse(new
                            CustomJsonObject
                            (CommonUtils.findString
                                    ("headphone_testing_json", R.string.headphone_testing_json)
                                    .replace("\\", ""))));
            bindFragment(currentFragment, previousFragment, action);
        } catch (JSONException e) {
            AMLog.d(e);
        }
    }

    /**
     * Mic variant of the same fragment. Its results come back as ACTION_MIC_CALIBRATION or
     * ACTION_MIC_CALIBRATION_FAILED.
     */
    private void startMicTesting(String action) {
        try {
            Fragment previousFragment = currentFragment;
            currentFragment = CBTHeadPhoneTestingFragment.newInstance(false, InstructionText.parse
                    (new CustomJsonObject(CommonUtils
                            .findString("mic_testing_json", R.string.mic_testing_json)
                            .replace("\\", ""))));
            bindFragment(currentFragment, previousFragment, action);
        } catch (JSONException e) {
            AMLog.d(e);
        }
    }


    /**
     * Saves automata code. A fresh save computes time taken from the reset stamp, stores the
     * answer with updateAutomataAnswerIntoDB and moves the stamp to now. For example, an unset
     * stamp and a save at T give 30 seconds, and a second save at T+20000 gives 20. A retry reuses
     * the stored answer and returns when there is none.
     */
    private void initiateAutomataSave(Intent data) {
        timeStampQuestionSubmit = System.currentTimeMillis();
        if (data.getAction().equals("ACTION_AUTOMATA_SAVE") && timeStampQuestionStartReset == 0) {
            timeStampQuestionStartReset = timeStampQuestionSubmit - 30000;
        }
        /**
         * time_taken field in answer
         */
        int timeTaken = (int) ((timeStampQuestionSubmit - timeStampQuestionStartReset) / 1000);

        /**
         * time_remaining field in answer
         */
        int timeRemaining = getTimeProgressView().getTimeLeft();
        Answer answer = null;
        if (data.getAction().equals("ACTION_AUTOMATA_SAVE")) {
            timeStampQuestionStartReset = System.currentTimeMillis();
            String answerCode = data.getStringExtra("EXTRA_AUTOMATA_CODE");
            int nextLang = data.getIntExtra("EXTRA_AUTOMATA_NEXT_LANG",
                    0);
            /**
             * this key says whether local broadcast is for saving data to db or save to go to next
             */
            boolean saveType = data.getBooleanExtra("EXTRA_AUTOMATA_SAVE_TYPE",
                    false);
            // A save on the way to the next question (save type false) shows progress; a
            // background save stays silent.
            if(!saveType) {
                showProgressDialog(CommonUtils.findString("msg_automata_saving_code", R.string
                        .msg_automata_saving_code));
            }
            answer = new Answer(activeQuestion.getSid(), timeTaken, TestUtil.buildTimeStamp
                    ("yyyy-MM-dd HH:mm:ss"), answerCode, activeQuestion
                    .getQuestionType(), nextLang, nextLang, timeRemaining);
            UserDatabaseHelper.updateAutomataAnswerIntoDB(this, answer);
        } else if (data.getAction().equals("ACTION_RETRY_AUTOMATA_SAVE")) {
            answer = UserDatabaseHelper.fetchAnswer(this);
        }

        if (answer == null) {
            return;
        }

        // Encoded as in getNextQuestion: JSON, URL-encoded as UTF-8, then Base64 without line
        // breaks.
        String answerJson = answer.toJson();
        byte[] answerObjectInBytes = new byte[0];
        try {
            answerObjectInBytes = URLEncoder.encode(answerJson, "UTF-8").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String answerObjectEncoded = Base64.encodeToString(answerObjectInBytes, Base64.NO_WRAP);
        runAutomataSaveApi(moduleId, amcatId, String.valueOf(activeQuestion.getSid()),
                answerObjectEncoded, authDetail.getApiToken(), authDetail.getApiSecretKey());
    }

    /**
     * Auto save for written answers. The text is in WRITEX_DATA_STRING and the question id in
     * EXTRA_SID, which defaults to 0. Failures only show a debug toast and record no retry action.
     */
    private void initiateAutoSave(Intent data) {
        timeStampQuestionSubmit = System.currentTimeMillis();
        if (data.getAction().equals("ACTION_AUTO_SAVE") && timeStampQuestionStartReset == 0) {
            timeStampQuestionStartReset = timeStampQuestionSubmit - 30000;
        }
        /**
         * time_taken field in answer
         */
        int timeTaken = (int) ((timeStampQuestionSubmit - timeStampQuestionStartReset) / 1000);

        /**
         * time_remaining field in answer
         */
        int timeRemaining = getTimeProgressView().getTimeLeft();
        Answer answer = null;
        if (data.getAction().equals("ACTION_AUTO_SAVE")) {
            timeStampQuestionStartReset = System.currentTimeMillis();
            String answerCode = data.getExtras().getString("WRITEX_DATA_STRING");
            int nextLang = data.getIntExtra("EXTRA_AUTOMATA_NEXT_LANG",
                    0);
            /**
             * this key says whether local broadcast is for saving data to db or save to go to next
             */
            boolean saveType = data.getBooleanExtra("EXTRA_AUTOMATA_SAVE_TYPE",
                    false);
            if(!saveType) {
                showProgressDialog(CommonUtils.findString("msg_automata_saving_code", R.string
                        .msg_automata_saving_code));
            }
            answer = new Answer(data.getIntExtra("EXTRA_SID", 0), timeTaken, TestUtil.buildTimeStamp
                    ("yyyy-MM-dd HH:mm:ss"), answerCode, activeQuestion
                    .getQuestionType(), nextLang, nextLang, timeRemaining);
            UserDatabaseHelper.updateAutomataAnswerIntoDB(this, answer);
        }

        String answerJson = answer.toJson();
        byte[] answerObjectInBytes = new byte[0];
        try {
            answerObjectInBytes = URLEncoder.encode(answerJson, "UTF-8").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String answerObjectEncoded = Base64.encodeToString(answerObjectInBytes, Base64.NO_WRAP);
        runAutoSaveApi(moduleId, amcatId, String.valueOf(data.getIntExtra("EXTRA_SID", 0)),
                answerObjectEncoded, authDetail.getApiToken(), authDetail.getApiSecretKey());
    }

    /**
     * Auto save for e-mail answers. Unlike the other saves, the answer is not written to the local
     * table, only posted.
     */
    private void initiateEmailAutoSave(Intent modelData) {
        timeStampQuestionSubmit = System.currentTimeMillis();
        if (modelData.getAction().equals("ACTION_EMAIL_SAVE") && timeStampQuestionStartReset == 0) {
            timeStampQuestionStartReset = timeStampQuestionSubmit - 30000;
        }
        /**
         * time_taken field in answer
         */
        int timeTaken = (int) ((timeStampQuestionSubmit - timeStampQuestionStartReset) / 1000);

        /**
         * time_remaining field in answer
         */
        int timeRemaining = getTimeProgressView().getTimeLeft();
        Answer answer = null;
        if (modelData.getAction().equals("ACTION_EMAIL_SAVE")) {
            timeStampQuestionStartReset = System.currentTimeMillis();
            HashMap<String, String> answerCode = (HashMap<String, String>) modelData
                    .getSerializableExtra("EXTRA_WRITTEN_EMAIL_ANSWER");
            int nextLang = modelData.getIntExtra("EXTRA_AUTOMATA_NEXT_LANG",
                    0);
            /**
             * this key says whether local broadcast is for saving data to db or save to go to next
             */
            boolean saveType = modelData.getBooleanExtra("EXTRA_AUTOMATA_SAVE_TYPE",
                    false);
            if(!saveType) {
                showProgressDialog(CommonUtils.findString("msg_automata_saving_code", R.string
                        .msg_automata_saving_code));
            }

            answer = new Answer(modelData.getIntExtra("EXTRA_SID", 0), timeTaken, TestUtil.buildTimeStamp
                    ("yyyy-MM-dd HH:mm:ss"), answerCode, activeQuestion
                    .getQuestionType(), nextLang, nextLang, timeRemaining);
        }

        String answerJson = answer.toJson();
        byte[] answerObjectInBytes = new byte[0];
        try {
            answerObjectInBytes = URLEncoder.encode(answerJson, "UTF-8").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String answerObjectEncoded = Base64.encodeToString(answerObjectInBytes, Base64.NO_WRAP);
        runAutoSaveApi(moduleId, amcatId, String.valueOf(modelData.getIntExtra("EXTRA_SID", 0)),
                answerObjectEncoded, authDetail.getApiToken(), authDetail.getApiSecretKey());
    }

    /**
     * searchParam carries the table name and jsonConfig the search parameters, in the order the
     * ACTION_HIT_MIS_API caller passes them. The request is signed over the parameters, the URL
     * and the method.
     */
    private void runChatMisItemApi(String loginDomin, String authToken, String authSecretKey,
                                   String searchParam, String jsonConfig, ApiCallBacks
                                           apiCallBacks) {
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string
                .msg_fetch_information));
        ApiUrl apiUrl = new ApiUrl(this, loginDomin);
        ApiParams apiParams = new ApiParams(1, apiUrl.getURL("URL_GET_MIS_ITEM_LIST"));
        apiParams.addParamPair("tblName", searchParam);
        apiParams.addParamPair("searchParams", jsonConfig);
        apiParams.addHeaderPair("X-Api-AuthToken", authToken);
        final String signature = ApiSignature.createSignature(authToken, authSecretKey, apiParams
                        .getParamMap(),
                apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("QuestionActivity secret signature key : " +
                "" + signature);
        apiParams.addHeaderPair("X-Api-Signature", signature);
        RequestParams requestParams = apiParams.createRequestParams("RUN_MIS_ITEM_API");
        ApiUtil.executePostRequest(getApplicationContext(), requestParams, apiCallBacks);
    }

    /**
     * Numbers the answer, advances the index unless a rejected Svar answer was confirmed, and
     * routes by module. Preloadable MCQ modules, and type-21 and type-22 modules, continue from
     * local tables and queue uploads. Other modules post the answer and wait for the next
     * question.
     */
    @Override
    public void submitAnswer(Answer answer) {
        KeyboardUtils.hideSoftKeyboard(this);

        /**
         * Irrespective of preloaded or non preloaded module, use preloadedQuestionIndex
         * as answerNo
         */
        answer.setAnswerNo(preloadedQuestionIndex);

        /**
         * Key step - Not to increment {@link #preloadedQuestionIndex} if previous speaking question
         * answer is not stored.
         */
        if(flagSvarAnswerInsertInDB) {
            ++preloadedQuestionIndex;
        }

        // module types: 1 = MCQ, 21 = video interview, 22 = SVAR
        if ((moduleInfo.isModulePreloadable() && (1 == moduleInfo
                .getModuleClass().getModuleType())) || (21
                == moduleInfo.getModuleClass().getModuleType()) || (22
                == moduleInfo.getModuleClass().getModuleType())) {
            // The advanced index is saved for these module types so a restart continues from the
            // stored question after the answer.
            UserDatabaseHelper.updatePreloadQuestionIndex(this, moduleId, preloadedQuestionIndex);
        }

        if (moduleInfo.isModulePreloadable() && (1 == moduleInfo
                .getModuleClass().getModuleType()) && McqQuestionDBHelper.isPreloadSuccessful
                (this)) {

            // While the index is within range, the next stored question is shown once the answer
            // is queued, with a network fetch when nothing is stored. Past the range the answer is
            // queued and the module exits. With 10 questions, answering question 10 gives index 11
            // and exits.
            if (preloadedQuestionIndex <= totalQuestionsCount) {
                Question questionDetails = getNextQuestionFromDb(-1, preloadedQuestionIndex,
                        moduleInfo);
                if (questionDetails != null) {

                    if (insertAnswerIntoDb(answer)) {
                        try {
                            flagSvarAnswerInsertInDB = true;
                            onQuestionFetchSuccess(questionDetails);

                            //run alive api
                            aliveHandler.removeCallbacks(aliveApiRunnable);
                            aliveHandler.post(aliveApiRunnable);
                        } catch (JSONException | CriticalValueInvalidException e) {
                            AMLog.e(e);
                        }
                    }
                } else {
                    getNextQuestionFromNetwork(answer);
                }
            } else {

                if (insertAnswerIntoDb(answer)) {
                    handleModuleExit(CommonUtils.findString("msg_module_completed", R.string
                            .msg_module_completed), ModuleStatus.getInstance(6));
                }

            }

        } else if ((21 == moduleInfo.getModuleClass()
                .getModuleType())) {
            logToServer("Video Interview - SubmitAnswer: " + answer + " isPreloadable: " + moduleInfo
                    .isModulePreloadable(), "Video Interview");
            // A stored next question gets an offline upload. More than 3 pending uploads then
            // hands off to the upload screen, otherwise the next question shows. Without a stored
            // question the upload goes online and waits for its reply. Past the last question the
            // next answer number resets to 1 before the module exits.
            if (moduleInfo.isModulePreloadable()) {
                logToServer("Video Interview - SubmitAnswer: " + answer + " preloadedQuestionIndex: " +
                        preloadedQuestionIndex + " total Ques: " + totalQuestionsCount,
                        "Video Interview");
                if (preloadedQuestionIndex <= totalQuestionsCount) {
                    //submit the Answer to server
                    Question questionDetails = getNextQuestionFromDb(-1, preloadedQuestionIndex,
                            moduleInfo);
                    if (questionDetails != null) {
                        try {
                            answer.setNextAnswerNo(preloadedQuestionIndex);
                            uploadOfflineVIAnswer(answer);

                            //run alive api
                            aliveHandler.removeCallbacks(aliveApiRunnable);
                            aliveHandler.post(aliveApiRunnable);

                            int remainingUploadCount = AnswerUploadDbHelper
                                    .getRemainingVideoInterViewUploadsCount(this);
                            AMLog.d("DT: continue: pending count to upload: " + remainingUploadCount);
                            if (remainingUploadCount > 3) {
                                reDirectToUploadScreen();
                            } else {
                                onQuestionFetchSuccess(questionDetails);

                            }


                        } catch (JSONException | CriticalValueInvalidException e) {
                            logToServer("Video Interview - SubmitAnswer: " + answer + " Exception: " + e
                                    .getMessage(), "Video Interview");
                            AMLog.e(e);
                        }

                    } else {
                        logToServer("Video Interview QUESTION Details is null - SubmitAnswer: " +
                                "" + answer + " preloadedQuestionIndex: " + preloadedQuestionIndex +
                                " total Ques: " + totalQuestionsCount, "Video Interview");
                        answer.setNextAnswerNo(preloadedQuestionIndex);
                        uploadOnlineVIAnswer(answer);
                    }
                } else {
                    logToServer("Video Interview - module last question set Answer no to 1 - " +
                            "SubmitAnswer: " + answer + " preloadedQuestionIndex: " +
                            preloadedQuestionIndex + " total Ques: " + totalQuestionsCount,
                            "Video Interview");
                    //submit the Answer to server and end the module
                    getTimeProgressView().stopTimer();
                    answer.setNextAnswerNo(1);
                    uploadOfflineVIAnswer(answer);
                    handleModuleExit(CommonUtils.findString("msg_module_completed", R.string
                            .msg_module_completed), ModuleStatus.getInstance(6));
                }
            } else {
                logToServer("Video Interview - module is not preloadable - SubmitAnswer: " + answer +
                        " preloadedQuestionIndex: " + preloadedQuestionIndex +
                        " total Ques: " + totalQuestionsCount, "Video Interview");
                // Non-preloadable video interviews always upload online. Within range the next
                // number is the advanced index; past the end it is 1.
                if (preloadedQuestionIndex <= totalQuestionsCount) {
                    answer.setNextAnswerNo(preloadedQuestionIndex);
                } else {
                    answer.setNextAnswerNo(1);
                }
                uploadOnlineVIAnswer(answer);
            }
        } else if ((22 == moduleInfo.getModuleClass().getModuleType())) {
            // A stored question is shown when the answer is queued, and the question number is
            // saved. When queuing fails or nothing is stored, the answer goes to the server as
            // multipart data and the reply brings the next question.
            if (moduleInfo.isModulePreloadable()) {
                if (preloadedQuestionIndex <= totalQuestionsCount) {
                    Question questionDetails = getNextQuestionFromDb(-1, preloadedQuestionIndex,
                            moduleInfo);
                    if (questionDetails != null) {

                        if (insertAnswerIntoDb(answer)) {
                            testAppStatus.setQuestionNumber(preloadedQuestionIndex);
                            testAppStatus.save(this);

                            try {
                                onQuestionFetchSuccess(questionDetails);
                                //run alive api
                                aliveHandler.removeCallbacks(aliveApiRunnable);
                                aliveHandler.post(aliveApiRunnable);
                            } catch (JSONException | CriticalValueInvalidException e) {
                                AMLog.d(e);
                            }
                        } else {
                            runSvarMultiPartData(answer, answer.getAnswerProofImagePath());
                        }
                    } else {
                        runSvarMultiPartData(answer, answer.getAnswerProofImagePath());
                    }
                } else {
                    insertAnswerIntoDb(answer);
                    handleModuleExit(CommonUtils.findString("msg_module_completed", R.string
                                    .msg_module_completed),
                            ModuleStatus.getInstance(6));
                }
            } else {
                runSvarMultiPartData(answer, answer.getAnswerProofImagePath());
            }

        } else {
            getNextQuestionFromNetwork(answer);
        }

    }

    /**
     * Posts a Svar answer to the next-question URL as multipart data. The signature covers only
     * the text parameters. The audio file is attached as audioFile only when a path is given, and
     * the reply goes to getNextFromServerCallBack.
     */
    private void runSvarMultiPartData(Answer answer, String path) {
        /**
         * Show progress dialog
         */
        if (isLastQuestion) {
            showProgressDialog(CommonUtils.findString("msg_switching_module", R.string
                    .msg_switching_module));
        } else {
            showProgressDialog(CommonUtils.findString("msg_loading_question_progress", R.string
                    .msg_loading_question_progress));
        }

        /**
         * Request params map
         */
        HashMap<String, String> requestParamsMap = new HashMap<>();
        requestParamsMap.put("amcatId", amcatId);
        requestParamsMap.put("moduleId", moduleId);
        requestParamsMap.put("sid", String.valueOf(answer.getSid()));
        // The single-argument URLEncoder.encode uses the platform default charset, unlike the
        // UTF-8 encoding in getNextQuestion.
        requestParamsMap.put("answerObject", Base64.encodeToString(URLEncoder.encode(answer
                .toJson()).getBytes(), Base64.NO_WRAP));

        AMLog.d("Amcat ID : " + amcatId);
        AMLog.d("Module ID : " + moduleId);
        AMLog.d("Answer Object : " + answer.toJson());


        /**
         * Build signature
         */
        HashMap<String, String> requestHeaderMap = new HashMap<>();
        String signature = ApiSignature.createSignature(authDetail.getApiToken(), authDetail
                .getApiSecretKey(), requestParamsMap, new ApiUrl(this, testAppStatus
                        .getLoginDomain())
                .getURL("URL_NEXT_QUESTION"), Utility.getHttpMethodString(1));
        AMLog.d("Signature : " + signature);


        /**
         * Build Request header
         */
        requestHeaderMap.put("X-Api-AuthToken", authDetail.getApiToken());
        requestHeaderMap.put("X-Api-Signature", signature);

        /**
         * Build File Map
         */
        HashMap<String, String> fileMap = new HashMap<>();
        if(path != null && !path.isEmpty()) {
            fileMap.put("audioFile", path);
        }


        FileRequestParams fileRequestParams = new FileRequestParams(1, new
                ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_NEXT_QUESTION"),
                requestHeaderMap, requestParamsMap, fileMap, "uploadAudio");
        showProgressDialog("loading data");
        MultiPartAsyncTask multiPartAsyncTask = new MultiPartAsyncTask(this, getNextFromServerCallBack);
        multiPartAsyncTask.execute(new FileRequestParams[]{fileRequestParams});
    }

    /**
     * Uploads Video Interview answer when Online.
     *
     * @param answer
     */
    private void uploadOnlineVIAnswer(final Answer answer) {
        // The table insert, the delivery status update (7) and the upload hand-off run on a new
        // HandlerThread named VideoAnswer. The response receiver is registered after the hand-off;
        // its success quits the thread and continues with the reply. Exceptions are only logged.
        logToServer("Video Interview - uploadOnlineVIAnswer: " + answer, "Video Interview");
        videoInterviewRunnable = new Runnable() {
            @Override
            public void run() {
                executeTask();
            }

            private void executeTask() {
                try {
                    answer.setModuleId(moduleId);
                    answer.setUploadStatus(1);
                    AnswerUploadDbHelper.insertVideoInterviewAnswerToUpload(getApplicationContext(), answer);
                    logToServer("Video Interview - uploadOnlineVIAnswer: " + answer + "Answer table total count: " + AnswerUploadDbHelper.getTotalFileCount(QuestionActivity.this), "Video Interview");
                    VideoInterviewHelper.updateQsDeliveryStatus(QuestionActivity.this, 7, answer.getSid());
                    notifyViUploadJobService(answer);
                    LocalBroadcastManager.getInstance(QuestionActivity.this).registerReceiver(videoInterviewResponseReceiver, new IntentFilter("ACTION_VIDEO_INTERVIEW_RESPONSE"));
                } catch (Exception e) {
                    AMLog.e(e);
                    CommonUtils.saveLogIntoDB(getApplicationContext(),
                            "QuestionActivity:uploadOnlineVIAnswer(): Fail to put answer: " + answer.toString() + " for upload. ",
                            e.getMessage(), "info", "", isSvarIdLogin(),
                            isSvarIdLogin() ? svarDetail.getAmcatId()
                                    : userDetails.getAmcatId());
                }
            }
        };
        videoInterviewHandlerThread = new HandlerThread("VideoAnswer");
        videoInterviewHandlerThread.start();
        new Handler(videoInterviewHandlerThread.getLooper()).post(videoInterviewRunnable);
    }

    /**
     * Notifies the upload service or schedules the VIUploadJobService for uploading the Answers
     *
     * @param answer
     */
    private void notifyViUploadJobService(Answer answer) {
        // Video modules start and bind the video upload service when it is not running, then send
        // the answer through uploadServiceMessenger. Other modules schedule job 405 on API 24 and
        // above, or send through the answer service's messenger on older releases.
        logToServer("Video Interview - notifyViUploadJobService: " + answer, "Video Interview");
        if (isVideoModule()) {
            if (!CommonUtils.isMyServiceRunning(this, UploadAnswersServiceVideo.class)) {
                logToServer("starting upload service  and binding it for sending answer", "QuestionActivity notifyViUploadService()");
                UploadAnswersServiceVideo.startUploading(this, userDetails, authDetail, totalQuestionsCount);
                bindService(new Intent(this, UploadAnswersServiceVideo.class), uploadServiceConnection, Context.BIND_AUTO_CREATE);
            }
            try {
                uploadServiceMessenger.send(UploadAnswersServiceVideo.getAnswerMessage(userDetails, authDetail, answer));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ComponentName serviceName = new ComponentName(this, VIUploadJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(
                        405, serviceName);
                builder.setOverrideDeadline(1000);
                JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null)
                    jobScheduler.schedule(builder.build());
            } else {
                try {
                    uploadServiceMessenger.send(UploadAnswersService.getAnswerMessage(userDetails, authDetail, answer));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores an offline Video Interview answer and hands it over for upload.
     *
     * @param answer
     */
    private void uploadOfflineVIAnswer(Answer answer) {
        // Same steps as the online upload, but run on the calling thread and without waiting for a
        // reply, so the caller moves on to the next stored question at once.
        logToServer("Video Interview - uploadOfflineVIAnswer: " + answer, "Video Interview");
        try {
            answer.setModuleId(moduleId);
            answer.setUploadStatus(1);
            AnswerUploadDbHelper.insertVideoInterviewAnswerToUpload(getApplicationContext(), answer);
            AMLog.d("DT: offline:  Answer table total count: " + AnswerUploadDbHelper.getTotalFileCount(this));
            logToServer("Video Interview - uploadOfflineVIAnswer: " + answer + " Answer table total count: " + AnswerUploadDbHelper.getTotalFileCount(this), "Video Interview");
            VideoInterviewHelper.updateQsDeliveryStatus(QuestionActivity.this, 7, answer.getSid());
            notifyViUploadJobService(answer);
        } catch (Exception e) {
            AMLog.e(e);
            CommonUtils.saveLogIntoDB(getApplicationContext(),
                    "QuestionActivity:uploadOfflineVIAnswer(): Fail to put answer: " + answer.toString() + " for upload. ",
                    e.getMessage(), "info", "", isSvarIdLogin(),
                    isSvarIdLogin() ? svarDetail.getAmcatId()
                            : userDetails.getAmcatId());
        }
    }

    /**
     * Insert Answer a Question (MCQ, VI) into the Answer table for upload
     */
    private boolean insertAnswerIntoDb(Answer answer) {
        // Type-162 answers go to the video-interview upload table, the rest to the general one.
        // Video modules then hand the answer to the video upload service; others queue it. A
        // RemoteException or SQLiteException shows a toast and returns false, and callers then do
        // not advance the screen.
        if (flagSvarAnswerInsertInDB) {
            try {
                answer.setModuleId(moduleId);
                answer.setUploadStatus(1);
                if (answer.getQuestionType() == 162)
                    AnswerUploadDbHelper.insertVideoInterviewAnswerToUpload(this, answer);
                else
                    AnswerUploadDbHelper.insertAnswerToUpload(this, answer);
                if (isVideoModule()) {
                    startUploadService();
                    uploadServiceMessenger.send(UploadAnswersServiceVideo.getAnswerMessage(userDetails, authDetail, answer));
                } else {

                    addAnswerIntoQueue(answer);
                }
                return true;
            } catch (RemoteException e) {
                AMLog.e(e);
            } catch (SQLiteException e) {
                // failure is reported to the user below
            }
            UserToast.show(this, "Unable to save answer. Kindly retry answer submission.");
            return false;
        }

        return true;
    }

    /**
     * On API 24 and above each answer becomes its own job: a random id from JobIdManger, the
     * answer as Gson JSON with the credentials, and a 1000 ms deadline. Older releases send it
     * through the bound answer service.
     */
    private void addAnswerIntoQueue(Answer answer) throws RemoteException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Gson gson = new Gson();
            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("ANSWER_KEY", gson.toJson(answer));
            bundle.putString("API_TOKEN_KEY", authDetail.getApiToken());
            bundle.putString("API_SECRET_KEY", authDetail.getApiSecretKey());
            bundle.putString("AMCAT_ID_KEY", userDetails.getAmcatId());

            ComponentName serviceName = new ComponentName(this, UploadAnswersJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(
                    JobIdManger.getInstance().getRandomJobId(4), serviceName);
            builder.setExtras(bundle);
            builder.setOverrideDeadline(1000);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null)
                jobScheduler.schedule(builder.build());
        } else {
            uploadServiceMessenger.send(UploadAnswersService.getAnswerMessage(userDetails, authDetail, answer));
        }
    }

    /**
     * Fetches the next question of the module from the local database, or starts preloading when it is missing.
     *
     * @param moduleNumber   The module the video interview question belongs to.
     * @param questionNumber The number of the question to fetch.
     * @param moduleInfo     The current module.
     * @return new active question fetched
     */
    public Question getNextQuestionFromDb(int moduleNumber,
                                          int questionNumber, ModuleInfo moduleInfo) {
        Question question = null;
        if (questionNumber == totalQuestionsCount) {
            isLastQuestion = true;
            ModuleStatus moduleStatus = ModuleStatus.getInstance(3);
            resumeStatus.setModuleStatus(moduleStatus);
            resumeStatus = UserDatabaseHelper.updateResumeStatus(
                    getApplicationContext(), resumeStatus);
        }
        if (preloadedQuestionIndex <= totalQuestionsCount) {
            if (21 == moduleInfo.getModuleClass().getModuleType())
                question = VideoInterviewHelper.fetchVideoInterviewQuestion(this, questionNumber, moduleNumber);
            else if (1 == moduleInfo.getModuleClass().getModuleType())
                question = McqQuestionDBHelper.fetchMCQQuestionFromIndex(this, questionNumber);
            else if (22 == moduleInfo.getModuleClass().getModuleType())
                question = SvarCBTHelper.fetchQuestion(this, questionNumber);
        }

        if (question != null) {
            question.setQuestionNumber(questionNumber);
        } else if (moduleInfo.isModulePreloadable()) {
            if (1 == moduleInfo.getModuleClass().getModuleType()) {
                PreloadQuestionsService.startPreloadApi(this,
                        testAppStatus.getLoginDomain(), authDetail.getApiToken(),
                        authDetail.getApiSecretKey(), userDetails.getAmcatId(),
                        moduleId, moduleInfo.getModuleClass());
            } else if (21 == moduleInfo.getModuleClass().getModuleType() || 22 == moduleInfo.getModuleClass().getModuleType()) {
                LocalBroadcastManager.getInstance(this).registerReceiver(firstQuestionReceiverVI, new IntentFilter("ACTION_FIRST_VI_QUESTION"));
                PreloadQuestionsService.startPreloadApi(this,
                        testAppStatus.getLoginDomain(), authDetail.getApiToken(),
                        authDetail.getApiSecretKey(), userDetails.getAmcatId(),
                        moduleId, moduleInfo.getModuleClass());
            }
        }
        return question;
    }

    /**
     * Marks a submit in progress and stops the timer before posting, so the wait for the next
     * question is not counted as question time.
     */
    public void getNextQuestionFromNetwork(Answer answer) {
        isAnswerSubmitInProgress = true;
        getTimeProgressView().stopTimer();
        getNextQuestion(answer, getNextFromServerCallBack);
    }

    /**
     * Brings back the action bar and FABs if an error page hid them. It empties tblAmcatAnswer,
     * which holds the copy ACTION_RETRY_ANSWER_SUBMIT resubmits. Then it shows the next question,
     * or ends the module after the last one.
     */
    private void getNextFromServerSuccess(ApiResponse response, ApiCallBacks callBacks) {
        if (getSupportActionBar() != null && !getSupportActionBar().isShowing()) {
            showActionbar();
            restoreFabButtons();
        }
        if (isQuestionLevelModule())
            makeFabButtonsVisible(true, false);
        else
            makeFabButtonsVisible(checkIsBilingualModule(userDetails, moduleInfo), false);
        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(),
                "tblAmcatAnswer");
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
            onModuleEnd(CommonUtils.findString("msg_module_completed", R.string.msg_module_completed), ModuleStatus.getInstance(6));
        }
    }

    /**
     * Shows the connection error page with the answer-submit retry action. It stops the timer and
     * saves the time left to resumeStatus and testAppStatus, so a restart resumes with the same
     * remaining time.
     */
    @Override
    public void handleAnswerSubmitError() {
        clearFragmentContainer();
        Fragment prevFragment = currentFragment;
        hideActionbar();
        retryAction = "ACTION_RETRY_ANSWER_SUBMIT";
        currentFragment = ErrorConnectionFragment.getInstance("ACTION_RETRY_ANSWER_SUBMIT", false);
        makeFabButtonsVisible(false, false);
        bindFragment(currentFragment, prevFragment);
        getTimeProgressView().stopTimer();
        int timeLeft = getTimeProgressView().getTimeLeft();
        resumeStatus.setModuleTimeLeft(timeLeft);
        resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);
        testAppStatus.save(getApplicationContext());
        AMLog.d("timeLeft : " + timeLeft);
    }

    /**
     * The SJT download service is stopped when there is no active question or the active type is
     * 152 or 107. Preloadable type 1, 21 or 22 modules with uploads still pending go to the upload
     * screen, and the status and previous module are saved before leaving. Otherwise the module
     * ends at once.
     */
    @Override
    protected void handleModuleExit(String endAction, ModuleStatus moduleStatus) {
        checkOnPause = false;
        if (activeQuestion == null || activeQuestion.getQuestionType() == 152 || activeQuestion.getQuestionType() == 107) {
            stopService(new Intent(this, SJTDownloadService.class));
        }
        if (moduleInfo.isModulePreloadable() && (22 == moduleInfo.getModuleClass().getModuleType() || 1 == moduleInfo.getModuleClass().getModuleType() || 21 == moduleInfo.getModuleClass().getModuleType())) {
            if (!UploadAnswersService.isAnswerUploadComplete(this)) {
                offFocusFlag = 0;
                Intent intent = getBaseForwardIntent();
                intent.setClass(this, AmcatUploadScreenActivity.class);
                moduleInfo.setModuleStatus(moduleStatus);
                intent.putExtra("EXTRA_BUNDLE_MODULE_INFO", moduleInfo);
                testAppStatus.setResumeActivity(AmcatUploadScreenActivity.class.getName());
                testAppStatus.setPreviousModuleId(String.valueOf(moduleInfo.getModuleId()));
                testAppStatus.setPreviousModuleStatus(moduleStatus);
                testAppStatus.save(getApplicationContext());
                UserDatabaseHelper.updateModuleInfoModuleStatus(
                        getApplicationContext(),
                        moduleInfo.getModuleId(),
                        moduleStatus);
                startActivity(intent);
                finish();
                return;
            }
        }
        onModuleEnd(endAction, moduleStatus);
    }

    /**
     * Only preloadable video-interview modules with pending uploads are diverted. The test end
     * action and zero time left are saved first so the upload screen can finish the test.
     */
    @Override
    public void handleTestExit(final String exitAction) {
        ModuleStatus moduleStatus = ModuleStatus.getInstance(6);
        if (moduleInfo.isModulePreloadable() && 21 == moduleInfo.getModuleClass().getModuleType()) {
            if (!UploadAnswersService.isAnswerUploadComplete(this)) {
                offFocusFlag = 0;
                Intent intent = getBaseForwardIntent();
                intent.setClass(this, AmcatUploadScreenActivity.class);
                moduleInfo.setModuleStatus(moduleStatus);
                intent.putExtra("EXTRA_BUNDLE_MODULE_INFO", moduleInfo);
                testAppStatus.setTimeLeft(0);
                testAppStatus.setTestEndAction(exitAction);
                testAppStatus.setResumeActivity(AmcatUploadScreenActivity.class.getName());
                testAppStatus.setPreviousModuleId(String.valueOf(moduleInfo.getModuleId()));
                testAppStatus.setPreviousModuleStatus(moduleStatus);
                testAppStatus.save(getApplicationContext());
                UserDatabaseHelper.updateModuleInfoModuleStatus(getApplicationContext(), moduleInfo.getModuleId(), moduleStatus);
                startActivity(intent);
                finish();
                return;
            }
        }
        super.handleTestExit(exitAction);
    }

    /**
     * Receivers are unregistered while paused; onResume registers them again. A photo-required
     * question missing any of permissions 3, 4 or 5 clears the focus flags. A non-final automata
     * question starts the editor's auto save on pager page 1.
     */
    @Override
    protected void onPause() {
        deRegisterPreloadReceiver();
        if (isMCQPreloadRegistered) {
            unregisterMCQPreloadBroadcast();
        }
        if (activeQuestion != null && activeQuestion.isPhotoRequired()) {
            if (1 != getPermissionStatus(3) || 1 != getPermissionStatus(4)
                    || 1 != getPermissionStatus(5)) {
                offFocusFlag = 0;
                checkOnPause = false;
            }
        }
        if (activeQuestion != null && (activeQuestion.getQuestionType() == 117 || activeQuestion.getQuestionType() == 116)) {
            // Save code via auto save
            if (!isLastQuestion) {
                AutomataEditorFragment fragment = (AutomataEditorFragment) getViewPager().getAdapter().instantiateItem(getViewPager(), 1);
                fragment.initAutoSave();
            }

        }
        testAppStatus.save(this);
        super.onPause();
    }

    /**
     * The MCQ receiver is registered again only while a question is still awaited. The SJT
     * receiver is always registered again.
     */
    @Override
    protected void onResume() {
        if (isWaitingForMcqQuestion && !isMCQPreloadRegistered) {
            registerMCQPreloadBroadcast();
        }
        registerSjtBroadcast();
        super.onResume();
    }

    /**
     * Request 16061 returns from the permission settings. Once the permissions are granted,
     * video-interview modules rebuild the permission map and fetch the question again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16061) {
            if (EasyPermissions.hasPermissions(this, CommonUtils.getPermissionsRequired(this))) {
                checkOnPause = true;
                if (moduleInfo.getModuleClass().getModuleType() == 21) {
                    initPermissionMap();
                    fetchQuestionViaModuleStatus(moduleInfo);
                }
            }
        }
    }

    /**
     * Pairs with deRegisterPreloadReceiver, which callers run first when the receiver may already
     * be registered.
     */
    private void registerSjtBroadcast() {
        AMLog.d("download update : register receiver");
        LocalBroadcastManager.getInstance(this).registerReceiver(sjtPreloadDownloadReceiver, new IntentFilter("actionSjtpreload"));
    }

    /**
     * Downloads the biometric file under request id "biometricRequest". Success stores its saved
     * path and binds the fragment, without the orientation and chat arguments used by
     * handleImageDownloadApiSuccess. Errors record the question-fetch retry and stop the timer.
     */
    public void handleImageDownloads(final String downloadUrl, int drmCancellationId) {
        ApiCallBacks callbacks = new ApiCallBacks() {
            @Override
            public void onApiError(Exception error) {
                AMLog.d("Failure Better luck next time");
                handleApiError(error, "ACTION_RETRY_QUESTION_FETCH");
                getTimeProgressView().stopTimer();
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                hideProgressDialog();
                handleTimerOnApiSuccess();
                Gson gson = new Gson();
                DownloadBid downloadBid = gson.fromJson((String) response.getData(), DownloadBid.class);
                activeQuestion.getBioMetricData().setImageSavedPath(downloadBid.getFilePath());
                Fragment prevFragment = currentFragment;
                Bundle bundle = new Bundle();
                bundle.putBoolean("EXTRA_IS_BILINGUAL_MODULE", checkIsBilingualModule(userDetails, moduleInfo));
                bundle.putBoolean("EXTRA_IS_MULTILINGUAL_MODULE", moduleInfo.isMultilingual());
                currentFragment = getFragmentQuestionType(activeQuestion.getQuestionType(), activeQuestion, totalQuestionsCount, bundle);
                bindFragment(currentFragment, prevFragment);
                isAnswerSubmitInProgress = false;
                AMLog.d("Success Hurray");
            }
        };
        ImageDownloaderTask imageDownloaderTask = new ImageDownloaderTask(this, callbacks, drmCancellationId, "biometricRequest");
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
        imageDownloaderTask.execute(downloadUrl);
    }

    /**
     * Modules without a timer are left alone. A paused timer continues, and a stopped one starts
     * only when it is not already running.
     */
    private void handleTimerOnApiSuccess() {

        if (moduleInfo.getHasModuleTimer()) {

            if (getTimeProgressView().isResumable()) {

                getTimeProgressView().continueAgain();

            } else {

                if (!getTimeProgressView().isRunning()) {

                    getTimeProgressView().startTimer();
                }
            }
        }
    }

    /**
     * Page 0 hides the FABs and the question-state view, and chat questions log the SOP tab. Page
     * 1 shows the FABs for bilingual or question-level modules and restores the state view. Page 2
     * logs the chat MIS tab; other pages change nothing.
     */
    @Override
    public void onPageSelected (int position) {

        switch (position) {

            case 0:

                makeFabButtonsVisible(false, false);

                if (getQuestionStatesView() != null){
                    getQuestionStatesView().hideView();
                }

                if (activeQuestion.getQuestionType() == 90) {
                    // save the log of the SOP simulation tab
                    navigationLog.add(((ChatSimulationQuestion)activeQuestion).getChatSOP().getTabItemSimulation().getTabLog());
                }
                break;

            case 1:

                if (checkIsBilingualModule(userDetails, this.moduleInfo)) {

                    makeFabButtonsVisible(true, false);

                } else if (isQuestionLevelModule()){

                    makeFabButtonsVisible(true, false);
                }

                if (getQuestionStatesView() != null){
                    getQuestionStatesView().showView();
                }
                restoreFabButtons();
                break;

            case 2:

                if (activeQuestion.getQuestionType() == 90) {
                    // save the log of the MIS simulation tab
                    navigationLog.add(((ChatSimulationQuestion)activeQuestion).getChatMIS().getTabItemSimulation().getTabLog());
                }
                break;
        }
    }


    /**
     * Sends automata source for compiling. The code is URL-encoded as UTF-8 and then Base64
     * encoded, and the signature covers every parameter including the timestamp. A reply switches
     * the pager to page 0 and is broadcast with the status and content. The action depends on
     * compileType: 0 gives ACTION_AUTOMATA_COMPILE_SAMPLE and 4 gives
     * ACTION_AUTOMATA_COMPILE_MANUAL.
     */
    private void runAutomataCompileApi(String loginDomain, String amcatId, String moduleId, String sid, String sourceCode, String langId, String compileType, String runType, String coderUserId, final String coderPassword) {

        ApiParams apiParams = new ApiParams(1, new ApiUrl(QuestionActivity.this, loginDomain).getURL("URL_AUTOMATA_COMPILE"));

        apiParams.addParamPair("amcatId", amcatId);
        apiParams.addParamPair("moduleId", moduleId);
        apiParams.addParamPair("sid", sid);

        // encoding the source code to UTF-8 format
        String encodedSourceCodeString = null;
        try {
            encodedSourceCodeString = URLEncoder.encode(sourceCode, "UTF-8");
            // changing it into the Base64 format and adding to param pair
                String answerObject = CommonUtils.convertStringToBase64(encodedSourceCodeString);
                apiParams.addParamPair("sourceCode", answerObject);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        apiParams.addParamPair("requestTimeStamp", String.valueOf(System.currentTimeMillis()));
        AMLog.d("monitor inside source code lang "+langId);
        apiParams.addParamPair("langId", langId);

        apiParams.addParamPair("compileType", compileType);
        apiParams.addParamPair("runType",runType);

        apiParams.addHeaderPair("X-Api-AuthToken", coderUserId);
        apiParams.addHeaderPair("X-Api-Signature", ApiSignature.createSignature(coderUserId, coderPassword, apiParams.getParamMap(),
                apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod())));

        RequestParams requestParams = apiParams.createRequestParams("RUN_AUTOMATA_COMPILE_API");

        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                AMLog.d("monitor inside compile Api error" + e);
                retryAction ="ACTION_RETRY_AUTOMATA_COMPILE";
                handleApiError(e,retryAction);
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                AMLog.d("monitor inside compile Api success" + response.getData());
                hideProgressDialog();
                getViewPager().setCurrentItem(0, false);

                try {

                    // Set up variables for the response and extract them
                    ApiResponse apiResponse = ApiResponse.getInstanceAfterParse(response.toString());
                    String responseCompile = String.valueOf(apiResponse.getData());

                    AutomataCompileResponse automataCompileResponse = AutomataCompileResponse.parse(responseCompile);

                    String status = automataCompileResponse.getStatus();
                    String content = automataCompileResponse.getContent();

                    Intent pushIntent = new Intent();
                    // These extra keys end in a space, so a receiver must read them with exactly
                    // these strings.
                    pushIntent.putExtra("EXTRA_AUTOMATA_RESPONSE_STATUS ", status);
                    pushIntent.putExtra("EXTRA_AUTOMATA_RESPONSE_CONTENT ", content);

                    if(Integer.parseInt(compileType) == 0) {
                        pushIntent.putExtra("EXTRA_AUTOMATA_COMPILE_TYPE",0);
                        pushIntent.setAction("ACTION_AUTOMATA_COMPILE_SAMPLE");
                    }
                    else if (Integer.parseInt(compileType) == 4){
                        pushIntent.putExtra("EXTRA_AUTOMATA_COMPILE_TYPE",4);
                        pushIntent.setAction("ACTION_AUTOMATA_COMPILE_MANUAL");
                    }

                    AMLog.d("monitor inside reached Automata Question Fragment Status" + status );
                    AMLog.d("monitor inside reached Automata Question Fragment Content" + content );
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(pushIntent);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (BaseTestAmcatException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * sourceCode is already the Base64 answer object. A failure records
     * ACTION_RETRY_AUTOMATA_SAVE, which resubmits the answer stored in the local table.
     */
    private void runAutomataSaveApi(String moduleId, String amcatId, String sid, String sourceCode, String coderUserId, String coderPassword) {

        ApiParams apiParams = new ApiParams(1, new ApiUrl(QuestionActivity.this, testAppStatus.getLoginDomain()).getURL("URL_AUTOMATA_SAVE"));

        apiParams.addParamPair("moduleId", moduleId);
        apiParams.addParamPair("amcatId", amcatId);
        apiParams.addParamPair("sid", sid);
        apiParams.addParamPair("answerObject", sourceCode);

        apiParams.addHeaderPair("X-Api-AuthToken", coderUserId);
        apiParams.addHeaderPair("X-Api-Signature", ApiSignature.createSignature(coderUserId, coderPassword, apiParams.getParamMap(),
                apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod())));

        RequestParams requestParams = apiParams.createRequestParams("RUN_AUTOMATA_SAVE_API");

        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                AMLog.d("monitor inside automata save failure " + e);
                retryAction ="ACTION_RETRY_AUTOMATA_SAVE";
                handleApiError(e,retryAction);
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                DebugToast.show(QuestionActivity.this, "Code saved");
                AMLog.d("monitor inside automata save success " + response);
                hideProgressDialog();
            }
        });
    }


    /**
     * Posts to the auto-save URL. Unlike the automata save, a failure only shows a debug toast and
     * is not retried.
     */
    private void runAutoSaveApi(String moduleId, String amcatId, String sid, String sourceCode, String coderUserId, String coderPassword) {

        ApiParams apiParams = new ApiParams(1, new ApiUrl(QuestionActivity.this, testAppStatus.getLoginDomain()).getURL("URL_AUTO_SAVE"));

        apiParams.addParamPair("moduleId", moduleId);
        apiParams.addParamPair("amcatId", amcatId);
        apiParams.addParamPair("sid", sid);
        apiParams.addParamPair("answerObject", sourceCode);

        apiParams.addHeaderPair("X-Api-AuthToken", coderUserId);
        apiParams.addHeaderPair("X-Api-Signature", ApiSignature.createSignature(coderUserId, coderPassword, apiParams.getParamMap(),
                apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod())));

        RequestParams requestParams = apiParams.createRequestParams("RUN_AUTO_SAVE_API");

        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                DebugToast.show(getApplicationContext(), "Code NOT Saved!" + e.getMessage());
                AMLog.d("monitor inside auto save failure " + e);
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                DebugToast.show(getApplicationContext(), "Code saved!");
                AMLog.d("monitor inside auto save success " + response);
                hideProgressDialog();
            }
        });
    }

    /**
     * Automata save and compile failures show the automata error page, whose retry fetches the
     * question media again. Other actions use the superclass handling.
     */
    @Override
    public void noInterNetConnectivity(String msg) {

        switch (retryAction) {

            case "ACTION_RETRY_AUTOMATA_SAVE":
                handleAutomataConnectionError();
                break;
            case "ACTION_RETRY_AUTOMATA_COMPILE":
                handleAutomataConnectionError();
                break;
                default:
                    super.noInterNetConnectivity(msg);
        }

    }

    /**
     * The timer stops while the error page is shown; binding the question again restarts it.
     */
    public void handleAutomataConnectionError() {

        // Clear the fragment container each time
        clearFragmentContainer();

        Fragment prevFragment = currentFragment;
        hideActionbar();
        currentFragment = ErrorConnectionFragment.getInstance("ACTION_RETRY_AUTOMATA_CONNECTION",false);
        bindFragment(currentFragment, prevFragment);

        // Stop timer
        getTimeProgressView().stopTimer();
    }

    /**
     * Below the retry limit an automata save or compile is repeated and the count increases; other
     * actions go to the superclass. At the limit the count resets, a compile failure also shows a
     * dialog, and the user is sent through somethingWentWrong. For example, with a limit of N, the
     * first N faults retry and fault N+1 gives up. It always returns true.
     */
    @Override
    public boolean serverFault (ApiResponse apiResponse) {

        AMLog.d("retryAction:   " + retryAction + "    apiRetryCount:" + apiRetryCount);

        if (apiRetryCount<Constants.MAX_API_RETRY_COUNT)
        {
            if (retryAction!=null)

                switch (retryAction) {

                    case "ACTION_RETRY_AUTOMATA_SAVE":

                        onActionPerformed (new Intent("ACTION_RETRY_AUTOMATA_SAVE"));
                        break;

                    case "ACTION_RETRY_AUTOMATA_COMPILE":

                        onActionPerformed (new Intent("ACTION_RETRY_AUTOMATA_COMPILE"));
                        break;

                        default:
                            super.serverFault(apiResponse);
                            break;
                }
            apiRetryCount++;
        }
        else {

            apiRetryCount = 0;

            switch (retryAction) {

                case "ACTION_RETRY_AUTOMATA_COMPILE":
                    alertDialog = TestUtil.showAlertDialog(QuestionActivity.this, CommonUtils.findString("tittle_error_delivering_question", R.string.tittle_error_delivering_question),
                            CommonUtils.findString("msg_automata_saving_error", R.string.msg_automata_saving_error),
                            CommonUtils.findString("ok", R.string.ok),false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                    break;
            }

            CommonUtils.saveLogIntoDB(getApplicationContext(), "ServerFault", "QuestionActivity", "info",
                    "Sending user to login after 3 auto-Retry", isSvarIdLogin(), isSvarIdLogin()?svarDetail.getAmcatId():userDetails.getAmcatId());

            somethingWentWrong(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));
        }

        return true;
    }

    /**
     * The IllegalArgumentException catch only logs a warning, so callers may run this whether or
     * not the receiver is registered.
     */
    private void deRegisterPreloadReceiver() {

        try {
            AMLog.d("download update : deregister receiver");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(sjtPreloadDownloadReceiver);

        } catch (IllegalArgumentException iae){
            AMLog.w("unable to de-register broadcast receiver...");
        }
    }

    /**
     * Starts or resumes the timer, binds the fragment for activeQuestion with the bilingual and
     * multilingual flags, and clears the submit-in-progress flag. continueAgain runs once more
     * after binding.
     */
    private void bindFragmentWithData() {

        // Resume the timer if possible, otherwise start it
        if (getTimeProgressView().isResumable()) {

            getTimeProgressView().continueAgain();

        } else {

            getTimeProgressView().startTimer();
        }

        Fragment prevFragment = currentFragment;
        Bundle extras = new Bundle();
        extras.putBoolean("EXTRA_IS_BILINGUAL_MODULE", checkIsBilingualModule(userDetails, moduleInfo));
        extras.putBoolean("EXTRA_IS_MULTILINGUAL_MODULE", moduleInfo.isMultilingual());

        // builds the fragment for the question type with the passed extras
        currentFragment = getFragmentQuestionType(activeQuestion.getQuestionType(), activeQuestion, totalQuestionsCount, extras);

        bindFragment(currentFragment, prevFragment);
        isAnswerSubmitInProgress = false;
        AMLog.d("Success Hurray");
        getTimeProgressView().continueAgain();
    }

    /**
     * Shows the tutorial for a question type. The timer stops and its time left is saved. The
     * tutorial question is read from an asset: the call-simulation file when requested, otherwise
     * the type's own file. Chat and automata tutorials keep their question under
     * "questionDetails". Automata tutorials also become activeQuestion.
     */
    @Override
    void initTutorial (int questionType, Bundle extras) {

        super.initTutorial(questionType, extras);

        // stop timer
        getTimeProgressView().stopTimer();

        // save the partial time for tutorial when time limit
        int timeLeft = getTimeProgressView().getTimeLeft();
        resumeStatus.setModuleTimeLeft(timeLeft);
        resumeStatus = UserDatabaseHelper.updateResumeStatus(getApplicationContext(), resumeStatus);

        Question question = null;

        try {

            CustomJsonObject data = null;
            String fileName = null;

            if (extras!=null && extras.size()>0)
            {
                if (extras.getBoolean("IS_CALL_SIMULATION"))
                {
                    fileName = "appAssets/question_type_call_simulation.json";
                }
                else
                {
                    fileName = TutorialType.getQuestionJSONFile(questionType);
                }
            }
            else
            {
                fileName = TutorialType.getQuestionJSONFile(questionType);
            }

            data = TutorialUtil.loadJSONFromAsset(getApplicationContext(),fileName);

            // chat simulation and automata tutorials keep the question under "questionDetails"
            CustomJsonObject questionData = data;
            if(questionType == 90 || questionType == 116 || questionType == 117) {

                questionData = data.getJSONObject("questionDetails");
            }

            question = Question.parseQuestion(questionData);

            switch (question.getQuestionType()) {
                case 90:
                    question = ChatSimulationQuestion.parse(getApplicationContext(), question,data);
                    break;

                case 116:
                case 117:
                    question = AutomataQuestion.parse(question,data);
                    activeQuestion = question;
                    break;

            }

        } catch (CriticalValueInvalidException e) {

            AMLog.e("exception in reading question : " + e + " - " + e.getMessage());
        }

        if (question != null) {

            Bundle bundle = new Bundle();
            //send a true boolean to question fragments
            bundle.putBoolean("EXTRA_SHOULD_DISPLAY_TUTORIAL", true);
            bundle.putInt("EXTRA_TUTORIAL_TYPE", questionType);
            question.setQuestionType(questionType);

            // tutorial type 152 is shown with the fragment of type 107
            if (questionType == 152) {
                questionType = 107;
            }
            Fragment frag = getFragmentQuestionType(questionType, question, 0, bundle);

            // insert tutorial fragment
            if (frag != null && !isFinishing()) {

                getFragmentManager().beginTransaction()
                        .replace(R.id.fl_container_base_amcat, frag, CommonUtils.findString("tutorial_fragment_tag", R.string.tutorial_fragment_tag))
                        .commit();
            }
        }

        if (getViewPager() != null) {

            getViewPager().removeOnPageChangeListener(this);
        }

        // Make the Language and the Info Fabs invisible
        if (getFab1Language() != null) {

            langFabVisibility = getFab1Language().getVisibility();

            if (langFabVisibility != View.GONE)
            {
                getFab1Language().setVisibility(View.GONE);
            }
        }

        if (getFab2Info() != null) {

            fabInfoVisibility  = getFab2Info().getVisibility();

            if (fabInfoVisibility != View.GONE)
            {
                getFab2Info().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shedding the timer drops the tick stopped for the tutorial. beginTest then shows the parked
     * question or fetches one.
     */
    @Override
    public void finishTutorial (Bundle extras) {

        super.finishTutorial(extras);

        /** Hide tutorial layer */
        getTutorialViewContainer().setVisibility(View.GONE);

        // To shed off the previous timer ticking
        getTimeProgressView().shedTimer();

        /** Show the test again */
        beginTest();
    }

    /**
     * Key 3 is camera, 4 read storage, 5 write storage, 1 read-write and 0 record audio. onPause
     * reads keys 3 to 5 for photo-required questions.
     */
    @Override
    public void initPermissionMap() {
        setPermissionMap(new HashMap<Integer, Integer>());

        HashMap<Integer, Integer> map = getPermissionMap();

        map.put(3, checkForSelfPermissions(PermissionUtil.PERMISSIONS_CAMERA));
        map.put(4, checkForSelfPermissions(PermissionUtil.PERMISSIONS_READ_EXTERNAL_STORAGE));
        map.put(5, checkForSelfPermissions(PermissionUtil.PERMISSIONS_WRITE_EXTERNAL_STORAGE));

        map.put(1, checkForSelfPermissions(PermissionUtil.PERMISSIONS_READ_WRITE));
        map.put(0, checkForSelfPermissions(PermissionUtil.PERMISSIONS_RECORD_AUDIO));

        setPermissionMap(map);
    }

    /**
     * Request 1113 fetches the question again for video-interview modules once the permissions are
     * granted, and logs a denial otherwise. For type-22 modules any other request code rebuilds
     * the map and fetches. A type-162 question stops the capture service and the background
     * recorder.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AMLog.d("Coming inside Callback");
        setActivityStateSaved(false);
        if (requestCode == 1113) {

          if (EasyPermissions.hasPermissions(QuestionActivity.this, CommonUtils.getPermissionsRequired(QuestionActivity.this))) {
              checkOnPause = true;
              if (moduleInfo.getModuleClass().getModuleType() == 21) {
                  initPermissionMap();
                  fetchQuestionViaModuleStatus(moduleInfo);
              }
          } else {
              CommonUtils.saveLogIntoDB(QuestionActivity.this, "Permission Denied", "Multiple Permission Request Denied",
                      "info","", isSvarIdLogin(),getAmcatId());
          }
        } else if (moduleInfo.getModuleClass().getModuleType() == 22) {

            initPermissionMap();
            fetchQuestionViaModuleStatus(moduleInfo);

        } else if (activeQuestion != null && activeQuestion.getQuestionType() == 162) {

            stopService(new Intent(QuestionActivity.this, ImageCaptureService.class));

            if(CommonUtils.isMyServiceRunning(QuestionActivity.this, BackgroundVideoRecorder.class)) {
                CommonUtils.saveLogIntoDB(getApplicationContext(), "Question Activity - onRequestPermissionResult", "Stop background video recording", "info", "", isSvarIdLogin(), getAmcatId());
                stopService(backgroundVideoRecordingService);
            }
        }
    }

    /**
     * The upload service starts or binds, and the preload service binds here; onStop unbinds both.
     */
    @Override
    protected void onStart() {
        super.onStart();

        startUploadService();

        // binding the preload service here
        bindService(new Intent(this, PreloadQuestionsService.class), preloadServiceConnection, Service.BIND_AUTO_CREATE);

    }
    /**
     * Builds the camera fragment with the capture mode and the question id. Before Lollipop it
     * uses QuestionImageFragment, otherwise CameraPreview21Fragment.
     */
    private Fragment createInstance(int cameraOpp) {
        Bundle extras = new Bundle();
        extras.putInt("EXTRA_CAMERA_OPP_SHOW_FRONT", cameraOpp);
        extras.putInt("EXTRA_SID", activeQuestion.getSid());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return QuestionImageFragment.newInstance(extras);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return  CameraPreview21Fragment.newInstance(extras);
        } else {
            return null;
        }
    }

    /**
     * Passes soft keyboard show and hide events to the current fragment only when it is a
     * TypingFragment.
     */
    private void manageKeyboardCursor() {
        KeyboardUtils.addKeyboardToggleListener(this, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                if(isVisible) {
                    if(currentFragment instanceof TypingFragment)
                        ((TypingFragment)currentFragment).onShowKeyboard();
                } else {
                    if(currentFragment instanceof TypingFragment)
                        ((TypingFragment)currentFragment).onHideKeyboard();
                }
            }
        });
    }
   

    /**
     * Video modules bind the upload service, starting it first when it is not running. Other
     * modules schedule job 403 with only the credentials on API 24 and above. Older releases start
     * the answer service when uploads are pending or the module is not preloadable, and then bind
     * it.
     */
    private void startUploadService() {

        if (isVideoModule()) {
            if (CommonUtils.isMyServiceRunning(this, UploadAnswersServiceVideo.class)) {

                logToServer("Video upload service is already running  binding it again ", "QuestionActivity video module");
                Intent intent = new Intent(this, UploadAnswersServiceVideo.class);
                bindService(intent, uploadServiceConnection, BIND_AUTO_CREATE);

            } else {

                logToServer("starting video upload service with total number of question " + totalQuestionsCount, "QuestionActivity video module");
                UploadAnswersServiceVideo.startUploading(this, userDetails, authDetail, totalQuestionsCount);
                Intent intent = new Intent(this, UploadAnswersServiceVideo.class);
                bindService(intent, uploadServiceConnection, BIND_AUTO_CREATE);

            }

        } else {

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                PersistableBundle params = new PersistableBundle();
                params.putString("API_TOKEN_KEY", authDetail.getApiToken());
                params.putString("API_SECRET_KEY", authDetail.getApiSecretKey());
                params.putString("AMCAT_ID_KEY", userDetails.getAmcatId());

                ComponentName serviceComponent = new ComponentName(this, UploadAnswersJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(403, serviceComponent);
                builder.setExtras(params);
                builder.setOverrideDeadline(1000);

                JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null)
                    jobScheduler.schedule(builder.build());

            } else {
                if (!UploadAnswersService.isAnswerUploadComplete(this)
                        || !moduleInfo.isModulePreloadable()) {
                    UploadAnswersService.startUploading(this, userDetails, authDetail);
                }

                Intent intent = new Intent(this, UploadAnswersService.class);
                bindService(intent, uploadServiceConnection, BIND_AUTO_CREATE);
            }

        }


    }

    /**
     * Writes an info row with CommonUtils.saveLogIntoDB, using userDetails' id or an empty string
     * when userDetails is null.
     */
    private void logToServer(String message, String sourceTag) {
        CommonUtils.saveLogIntoDB(this, sourceTag, message, "info", "",
                false, userDetails != null ? userDetails.getAmcatId() : "");

    }

 
    
    
    @Override
    public void onPageScrollStateChanged(int arg0) { /*Method not used*/ }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) { /*Method not used*/ }

  

  
  

    /**
     * Unbinds each service only when bound and clears its flag, then logs the exit with the Svar
     * or user id, empty when that object is null.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(isPreloadServiceBound){
            unbindService(preloadServiceConnection);
            isPreloadServiceBound = false;
        }

        if(isUploadServiceBound){
            unbindService(uploadServiceConnection);
            isUploadServiceBound = false;
        }

        
        Context applicationContext = getApplicationContext();
        String eventDescription = "QuestionActivity: onStop(): LEAVE  ";
        String eventSource = "";
        String eventCategory = "info";
        String exception = "";
        boolean isSvarIdLogin = isSvarIdLogin();
        String logFor = "";
        if(isSvarIdLogin()){
            if(svarDetail!=null){
                logFor = svarDetail.getAmcatId();
            }

        }else if(userDetails!=null){
            logFor = userDetails.getAmcatId();
        }
        CommonUtils.saveLogIntoDB(applicationContext, eventDescription, eventSource, eventCategory, exception, isSvarIdLogin, logFor);
        
    }

    /**
     * Hides the progress dialog and dismisses any showing permission dialog. The static reference
     * is cleared so it does not outlive this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
        if (PermissionUtil.alertDialog != null && PermissionUtil.alertDialog.isShowing()) {
            PermissionUtil.alertDialog.dismiss();
            PermissionUtil.alertDialog = null;
        }

        AMLog.d("Destroy: QuestionActivity");
    }
}

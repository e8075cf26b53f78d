package com.norrolio.testamcatlib.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.SJTDatabaseHelper;
import com.norrolio.testamcatlib.enums.DownLoadStatus;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.dialogs.ModuleLanguageDialogFragment;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.ChatSimulationHistory;
import com.norrolio.testamcatlib.model.MultiChatSimulationChats;
import com.norrolio.testamcatlib.model.MultiChatSimulationHistory;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.SJTAnimationQuestion;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.TimeProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import java.util.ArrayList;
import org.json.JSONException;

public class QuestionActivity extends QuestionFlowActivity implements FragmentSingleButtonInteractionCallback {
	public static final String ACTION_FIRST_VI_QUESTION = "ACTION_FIRST_VI_QUESTION";
	DownLoadStatus downLoadMediaStatus;
	private Tracker mTracker;
	private boolean isMCQPreloadRegistered;
	private Object storedQuestionObject;
	private int fabInfoVisibility;
	private int langFabVisibility;
	
	private ServiceConnection uploadServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Set only from the connection callbacks; uploadServiceMessenger is null whenever this
			// flag is false.
			isUploadServiceBound = true;
			uploadServiceMessenger = new Messenger(service);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isUploadServiceBound = false;
			uploadServiceMessenger = null;
		}
	};
	
	private boolean isVideoModule() {
		return moduleInfo.getModuleClass().getModuleType() == 21;
	}
	
	private ServiceConnection preloadServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Flag and messenger are set together, and cleared together on disconnect, so callers
			// can test the flag before using the messenger.
			isPreloadServiceBound = true;
			preloadServiceMessenger = new Messenger(service);
			// A preload request built before the service finished binding is held in
			// mcqPreloadMessage and delivered here, so it is not lost when the bind completes
			// after the request was made.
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screen view is sent before super.onCreate, so it is recorded even if later setup
		// fails.
		mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
		mTracker.setScreenName(CommonUtils.findString("screen_question", R.string.screen_question));
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		// The tag is set before super.onCreate so logging done during the parent setup already
		// carries this screen's tag.
		AMLog.TAG = "testamcatapp:" + "QuestionActivity";
		super.onCreate(savedInstanceState);
		
		// The orientation stored in preferences is applied only on the new flow. Anything other
		// than "Portrait", compared without case, selects landscape. The old flow is always
		// portrait.
		if (!CommonUtils.shouldFallBackToOldFlow(QuestionActivity.this)) {
			
			if (CommonUtils.getDataFromSharedPreference(QuestionActivity.this, "Orientation", "Portrait").equalsIgnoreCase("Portrait"))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isAcceptingText()) {
			Log.d("TAG", "VISIBLE");
		} else {
			Log.d("TAG", "HIDDEN");
		}
		menuActionEnable(true, true, true, true);
		// Parcelled data is read before beginTest and handleModuleLang, which both read moduleInfo
		// and userDetails.
		extractParcelledData();
		
		initialiseHandler();
		
		/* Initializing other variables now */
		navigationLog = new ArrayList<String>();
		chatHistoryList = new ArrayList<ChatSimulationHistory>();
		multiChatList = new ArrayList<MultiChatSimulationChats>();
		
		manageKeyboardCursor();
		
		// beginTest runs before handleModuleLang, so fillDataInView sets up the language buttons
		// first and handleModuleLang then repeats the question-level setup.
		beginTest();
		handleModuleLang();
		// The id logged is the svar id when logged in that way, otherwise the user's id. It is an
		// empty string when the matching details object is null.
		CommonUtils.saveLogIntoDB(getApplicationContext(), "QuestionActivity: onCreate(): VISITED  ", "", "info", "", isSvarIdLogin(), isSvarIdLogin() ? (svarDetail != null ? svarDetail.getAmcatId() : "") : (userDetails != null ? userDetails.getAmcatId() : ""));
	}
	
	private boolean isQuestionLevelModule() {
		// True only when the question-level map is non-empty and its entry for this module id is
		// true.
		return (userDetails.getQuestionLevelModules() != null && userDetails.getQuestionLevelModules().size() > 0 && (Boolean) userDetails.getQuestionLevelModules().get(moduleInfo.getModuleId()));
	}
	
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
		
		if (getViewPager() != null) {
			
			int count = getViewPager().getChildCount();
			for (int i = 0; i < count; i++) {
				getViewPager().removeView(getViewPager().getChildAt(i));
			}
			getViewPager().addOnPageChangeListener(this);
		}
		// Restores the button visibility saved in the fields, so a repeated beginTest keeps the
		// buttons as they were last set.
		if (getFab1Language() != null) {
			getFab1Language().setVisibility(langFabVisibility);
		}
		if (getFab2Info() != null) {
			getFab2Info().setVisibility(fabInfoVisibility);
		}
		// Any tutorial fragment left over from a previous question is removed before the container
		// is cleared and refilled.
		Fragment tutorialFragemnt = getFragmentManager().findFragmentByTag(CommonUtils.findString("tutorial_fragment_tag", R.string.tutorial_fragment_tag));
		if (tutorialFragemnt != null) {
			getFragmentManager().beginTransaction()
					.remove(tutorialFragemnt).commit();
		}
		clearFragmentContainer();
		
		fillDataInView();
		
		// A question stored earlier is shown in place of a new fetch. It is cleared only after
		// onQuestionFetchSuccess returns, so if that throws, the same object is used again on the
		// next call.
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
	
	private ArrayList<String> navigationLog;
	private Handler mainThreadHandler;
	private HandlerThread videoInterviewHandlerThread;
	private int orientationChanged;
	private long timeStampQuestionStart;
	private long timeStampQuestionSubmit;
	private long timeStampQuestionStartReset;
	private ArrayList<ChatSimulationHistory> chatHistoryList;
	private boolean isPreloadServiceBound, isUploadServiceBound;
	private Messenger preloadServiceMessenger, uploadServiceMessenger;
	private boolean isWaitingForMcqQuestion;
	protected volatile int preloadedQuestionIndex;
	private MyLinkedHashMap<Integer, SJTAnimationQuestion> preLoadingDataMap;
	private Message mcqPreloadMessage;
	private boolean isLastQuestion;
	private int totalDownloadRequired;
	private Runnable videoInterviewRunnable;
	private AlertDialog alertDialog;
	private ArrayList<MultiChatSimulationChats> multiChatList;
	private ArrayList<MultiChatSimulationHistory> multiChatHistoryList;
	private String automataNextQuestion;
	private String automataCompileCode;
	private String action;
	private Fragment currentFragment;
	private Answer simpleMCQAnswer;
	
	@Override
	public void extractParcelledData() {
		super.extractParcelledData();
		
	}
	
	@Override
	public void fillDataInView() {
		if (TestUtil.checkForNullObject("ModuleInfo is null", moduleInfo)) {
			setupToolbar(R.id.toolbar_base_question_activity, moduleInfo.getModuleName(), moduleInfo.getHasModuleTimer(), true, true);
			int totalTime = moduleInfo.getTotalTime();
			// When resuming, the remaining module time replaces the full module time, e.g. a 1800
			// second module resumed with 600 left starts the timer at 600.
			if (resumeStatus != null) {
				totalTime = resumeStatus.getModuleTimeLeft();
			}
			AMLog.i("Time set for module: " + totalTime);
			if (moduleInfo.getHasModuleTimer()) {
				setDataTimeProgressView(true, totalTime, new TimeProgressView.TimeProgressCompleteListener() {
					
					@Override
					public void onTimeCompleteListener() {
						AMLog.d(" ! TIME OUT ! ");
						// Preloadable modules stop the timer and exit with status 6 and the
						// completed message. Other modules end with status 5 and the time-out
						// message.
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
			// Bilingual modules get a module-level language dialog (isQuestionLevel false).
			// Question-level modules get the same dialog with isQuestionLevel true. All three
			// branches start downLoadMediaStatus at 1.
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
				
				// With no language button, the info button takes the first button's top margin so
				// it moves into the freed slot.
				ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) getFab2Info().getLayoutParams();
				params.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_fab_first);
				getFab2Info().setLayoutParams(params);
				getFab1Language().setVisibility(View.GONE);
				makeFabButtonsVisible(false, false);
				downLoadMediaStatus = new DownLoadStatus(1);
				
			}
		}
	}
	
	BroadcastReceiver sjtPreloadDownloadReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			// A missing status defaults to 0, which matches no case, but the dialog is still
			// hidden, the receiver removed and the status set to 0.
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
			deRegisterPreloadReceiver();
			// The download status is updated after the receiver is removed, so it always ends with
			// the last status received, including 0.
			downLoadMediaStatus.setStatus(action);
		}
	};
	
	BroadcastReceiver firstQuestionReceiverVI = new BroadcastReceiver() {
		
		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			handleImageDownloadApiSuccess(null);
			// One-shot receiver: it removes itself after the first broadcast it handles.
			LocalBroadcastManager.getInstance(QuestionActivity.this).unregisterReceiver(firstQuestionReceiverVI);
			
		}
	};
	
	BroadcastReceiver mcqPreloadDownloadReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			// A missing status extra defaults to 4, so a broadcast without it is handled as a
			// failed download.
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
			// Cleared on every status, including ones matching neither case, and the receiver is
			// removed, so each registration handles exactly one broadcast.
			isWaitingForMcqQuestion = false;
			unregisterMCQPreloadBroadcast();
		}
	};
	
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
	
	private BroadcastReceiver videoInterviewResponseReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String status = intent.getStringExtra("EXTRA_VIDEO_INTERVIEW_KEY");
			if ("EXTRA_VIDEO_INTERVIEW_SUCCESS".equals(status)) {
				try {
					if (videoInterviewHandlerThread != null && videoInterviewHandlerThread.isAlive()) {
						// quitSafely exists only from API 18 (JELLY_BEAN_MR2). Older devices fall
						// back to quit, which drops pending messages.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
							videoInterviewHandlerThread.quitSafely();
						else
							videoInterviewHandlerThread.quit();
					}
					// If parsing throws, the exception is only printed and the receiver stays
					// registered.
					ApiResponse apiResponse = ApiResponse.getInstanceAfterParse(intent.getStringExtra("EXTRA_VIDEO_INTERVIEW_RESPONSE"));
					getNextFromServerSuccess(apiResponse, getNextFromServerCallBack);
					
					// Unregistered only after a successful response has been handled. The
					// no-internet and logout statuses leave the receiver registered for a later
					// broadcast.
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
				// AUDIOFOCUS_REQUEST_FAILED shares the loss handling, so a refused request is
				// treated the same as losing focus.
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
	
	private boolean flagSvarAnswerInsertInDB = true;
	
}

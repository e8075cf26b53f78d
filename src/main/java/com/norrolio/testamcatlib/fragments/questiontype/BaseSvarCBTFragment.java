/*
 * Drives a spoken-answer test screen in two phases: an optional section intro that plays a list of
 * audio files, then the question that a subclass builds. onCreate reads the question and module
 * models from the arguments. onViewCreated binds the views and calls assembleViewFromParts, which
 * creates mHandler and picks the intro phase when a pre-question message exists. Player, recorder
 * and timer callbacks post codes to mHandler, which runs the matching step on the main thread. The
 * submit button's click goes to onNextClickListener, which leaves the intro once and afterwards
 * hands each click to the subclass through onQuestionNextClickListener.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.callbacks.RecordingListener;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.SvrCBTModel;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.AnswerTextProceedView;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ModuleInfoView;
import com.norrolio.testamcatlib.views.QuestionNumberView;
import com.norrolio.testamcatlib.views.RecordPlayView;
import com.norrolio.testamcatlib.views.TimeProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *	This is the base Fragment for any type of Question. This fragment class must
 *	be inherited by other Question Type Fragments. You can add any generic code
 *	common to all Question in this class to reduce code duplication.
 */
public abstract class BaseSvarCBTFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener,
	AnswerSubmitButtonView.NextClickListener {
	
	/**
	 * Posted as a message code when the recorder reports it has started; the handler built here
	 * has no case for it, so it reaches the default branch.
	 */
	protected static final int ACTION_RECORDING_STARTED = 30;
	
	private static final long DELAY_TIME_FOR_CNX_FREE_SPEECH = 90 * 1000;
	
	protected AnswerSubmitButtonView submitAnswerView;
	protected ModuleInfoView mModuleInfoView;
	protected CustomTextView questionTextView;
	protected QuestionNumberView mQuestionNumberView;
	protected ModuleInfo mModuleInfo;
	protected SvrCBTModel mQuestion;
	protected FrameLayout fl_answer_conatiner;
    protected Handler mHandler;
    /**
     * Message codes for mHandler: 10 plays the next section file, 11 ends the section sequence and
     * 20 starts question playback; code -1 carries a recording error text.
     */
    protected final int ACTION_SECTION_PLAY = 10;
	protected final int ACTION_SECTION_WAIT = 11;
    protected final int ACTION_QUESTION_PLAY = 20;
    protected String amcatId;
	protected static final String TAG = "BaseSvarCBTFragment";
	protected AlertDialog alertDialog;
	protected RecordPlayView recordPlayView;
	protected TimeProgressView mTimeProgressView;
	/**
	 * Set when recording starts and cleared by a recording error; onPause reads it to choose
	 * between stopping the recorder and pausing the player.
	 */
	protected boolean isRecording;
	/**
	 * False while the section intro is shown, and true once the question view is built;
	 * onNextClickListener branches on it.
	 */
	private boolean isQuestion;
	private QuestionActivity mQuestionActivity;
	/**
	 * Index of the next pre-question file to play; startSectionPlay reads it and then moves it
	 * forward by one.
	 */
	private int activeSectionPlayFileIndex =0;
	/**
	 * Handed to subclasses for question audio: when playback completes it posts code 20, so
	 * setQuestionPlay runs on the main thread.
	 */
	protected AudioPlayListener svarQuestionAudioCompleteListener = new AudioPlayListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mHandler.sendEmptyMessage(ACTION_QUESTION_PLAY);
		}

		@Override
		public void onAudioError(Exception exception) {
			AMLog.e(exception);
			// Errors are not handled here; the activity receives an intent with this action string
			// and decides what to do.
			Intent intent = new Intent("ACTION_AUDIO_FILE_ERROR");
			getQuestionActivity().onActionPerformed(intent);
		}
	};

    private final AudioPlayListener svarSectionAudioCompleteListener = new AudioPlayListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            List<TagData> sectionPlayFiles = mQuestion.getPreQuestionPlayFile();
            // The index has already moved past the file that just finished, so this tests whether
            // another file remains. With 2 files: play 0, index 1, 2 > 1 plays file 1, index 2,
            // and 2 > 2 fails, so the sequence stops and code 11 is posted.
            if (sectionPlayFiles != null && sectionPlayFiles.size() > activeSectionPlayFileIndex) {
                mHandler.sendEmptyMessage(ACTION_SECTION_PLAY);
            } else {
				AMLog.d("BaseSvarCBTFragmentsection else case");
                mHandler.sendEmptyMessage(ACTION_SECTION_WAIT);
            }
        }

        @Override
        public void onAudioError(Exception exception) {
            AMLog.e(exception);
            Intent intent = new Intent("ACTION_AUDIO_FILE_ERROR");
            getQuestionActivity().onActionPerformed(intent);
        }
    };
	
	public AnswerSubmitButtonView getBtnSubmit() {
		return submitAnswerView;
	}

    /**
     * This is the most basic and mandatory step in this Fragment's life cycle.
     * It extracts data from this Fragment's arguments
     * @param savedInstanceState
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    // The host activity must be a QuestionActivity, or the cast on the next line throws. The
	    // amcatId comes from the stored user record.
	    amcatId = UserDatabaseHelper.fetchUserDetailDB(getActivity()).getAmcatId();
        mQuestionActivity = (QuestionActivity) getActivity();
        // Without arguments, mQuestion stays null, and assembleViewFromParts reads it with no
        // check, so callers must supply EXTRA_QUESTION_MODEL.
        if (getArguments()!=null){
            mQuestion = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            mModuleInfo = getArguments().getParcelable("EXTRA_BUNDLE_MODULE_INFO");
        }
    }

    /**
     * This is is the standard onCreateView() family method of Android Fragment
     * life-cycle. Here, the view for this class is inflated onto the hosting
     * container.
     * @param inflater
     * 		This is the LayoutInflater used to inflate the layout
     * @param container
     * 		This is the hosting ViewGroup, onto which the layout held by this
     * 		object will be inflated
     * @param savedInstanceState
     * 		Any saved data that can be used from the last saved state of this
     * 		Fragment.
     * @return
     * 		The inflated base layout of this Fragment
     */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.base_svar_cbt_fragment, container, false);
	}

	 /**
     * Here, child views of the hosting view are assigned to instance variables
     * of this class. These are used to modify the views in our business logic
     *
     * @param view
     * 		The inflated view of this Fragment.
     */
	private void init(View view) {
		questionTextView = (CustomTextView) view.findViewById(R.id.ctv_txt_question);
		mModuleInfoView = (ModuleInfoView) view.findViewById(R.id.module_info);
		mTimeProgressView = (TimeProgressView) view.findViewById(R.id.timer_view);
		fl_answer_conatiner = (FrameLayout)view.findViewById(R.id.fl_answer_container);
		submitAnswerView = (AnswerSubmitButtonView)view.findViewById(R.id.btn_submit);
		// The label comes from CommonUtils.findString, keyed by name, with the bundled string
		// resource as the second argument.
		submitAnswerView.setText(CommonUtils.findString("label_confirm_answer", R.string.label_confirm_answer));
		mQuestionNumberView = (QuestionNumberView) view.findViewById(R.id.questionNumberView);
		// Registers this fragment as the button's click listener, so every tap reaches
		// onNextClickListener.
		submitAnswerView.buildNextButton(this);

		// Runs last because it needs every view bound above.
		assembleViewFromParts();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init(view);
	}

	public abstract void setQuestionView();

	public void assembleViewFromParts(){
		// The handler must exist before any audio starts, because the completion listeners post to
		// it.
		initialiseSvarHandler();
		mModuleInfoView.setHeadingTitleText(mQuestion.getQuestionSectionTitle());
		mModuleInfoView.setSubtitleText(mQuestion.getDirections());

		// A non-empty pre-question message selects the intro phase. Otherwise the question is
		// built at once, and isQuestion is set so the first tap goes to the subclass.
		if (mQuestion.getPreQuestionMessage()!=null && !mQuestion.getPreQuestionMessage().isEmpty()){
			setSectionViewType();
		}else {
			mModuleInfoView.setVisibility(View.VISIBLE);
			setQuestionView();
			isQuestion = true;
		}
	}

	private void setSectionViewType() {
		AMLog.d("BaseSvarCBTFragmentsection view type");
		questionTextView.setText(Html.fromHtml(mQuestion.getPreQuestionMessage()));
		recordPlayView = getAudioPlayerView();
        // The button gets state -1 with the proceed label here; sectionFileWait moves it to state
        // 1 once every section file has played.
        submitAnswerView.setButtonState(-1,  CommonUtils.findString("label_button_proceed",R.string.label_button_proceed));
		setAnswerViewContainer(recordPlayView);
		// Playback starts only if the activity's headphone check passes. If it fails, the intro
		// text and player are shown but no audio plays.
		if (getQuestionActivity().checkHeadPhonePermissions(getQuestionActivity())){
			handleAudioFocusPlayBack();
		}
	}

	@Override
	public void onNextClickListener() {
		if (!isQuestion){
			isQuestion = true;
			// Stops the intro audio and drops the player reference, so onPause no longer touches
			// it unless a subclass assigns a new view.
			recordPlayView.stopMediaPlayer();
			recordPlayView = null;
			mModuleInfoView.setVisibility(View.VISIBLE);
			setQuestionView();
		}else {
			onQuestionNextClickListener();
		}
	}

	protected abstract void handleRecordComplete(File file);

	protected abstract void onQuestionNextClickListener();

	private void handleAudioFocusPlayBack() {
		AMLog.d("handling Audio focus");
		// Focus is tracked on the activity and shared across fragments. It is requested only when
		// not already held, and this fragment is registered as the focus listener.
		if (!getQuestionActivity().isHasAudioFocus()) {
			boolean isAudioFocusGained = getQuestionActivity().initialiseAudioManager(this);
			if (isAudioFocusGained)
				startSectionPlay();
			else
				alertDialog = TestUtil.showAlertDialog(getQuestionActivity(),
					CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
					CommonUtils.findString("error_other_audio_playing", R.string.error_other_audio_playing), "", false,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							handleAudioFocusPlayBack();
						}
					});
		} else {
			startSectionPlay();
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		AMLog.d("AudioFocusChange:" + focusChange);

		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				AMLog.d(" Audio Focus Gained ");
				if (getQuestionActivity() != null && !getQuestionActivity().hasAudioFocus) {
					getQuestionActivity().setHasAudioFocus(true);
				}
				break;

			// LOSS and LOSS_TRANSIENT have no break, so all three loss kinds reach the same
			// handling below.
			case AudioManager.AUDIOFOCUS_LOSS:
				AMLog.d("AudioFocusChange: AUDIO_FOCUS_LOSS");
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				AMLog.d("AudioFocusChange: AUDIO_FOCUS_LOSS_TRANSIENT");
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				AMLog.d("AudioFocusChange: AUDIO_FOCUS_LOSS_TRANSIENT_CAN_DUCK");
				// The hasAudioFocus check means repeated loss events notify the activity only
				// once, until focus is gained again.
				if (getQuestionActivity() != null && getQuestionActivity().hasAudioFocus) {
					getQuestionActivity().setHasAudioFocus(false);
					handleFocusLost();
				}

				break;

		}
	}

	private void handleFocusLost() {
		Intent actionIntent = new Intent("ACTION_LOST_AUDIO_FOCUS");
		getQuestionActivity().onActionPerformed(actionIntent);
	}

	public void setAnswerViewContainer(View view) {
		// Clearing first keeps at most one child in the answer container.
		fl_answer_conatiner.removeAllViews();
		fl_answer_conatiner.addView(view);
	}

	public QuestionActivity getQuestionActivity() {
		return mQuestionActivity;
	}

	private void initialiseSvarHandler() {
		// Bound to the main looper, so the work for each message code touches views on the UI
		// thread, whichever thread posted it.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg){
				switch (msg.what){

					case ACTION_QUESTION_PLAY:
						setQuestionPlay();
						break;

					case ACTION_SECTION_PLAY:
						startSectionPlay();
						break;

					case ACTION_SECTION_WAIT:
						sectionFileWait();
						break;

					// recording error, message object holds the error text
					case -1:
						TestUtil.showErrorDialog(getActivity(), CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), (String) msg.obj);
						// On error, recording stops and the button returns to state -1 with
						// isRecording cleared. onPause then pauses the player instead of stopping
						// the recorder.
						recordPlayView.stopRecording(false);
						getBtnSubmit().setButtonState(-1);
						isRecording = false;
						break;

					default:super.handleMessage(msg);
				}
			}
		};
	}

	protected abstract void setQuestionPlay();

	private void sectionFileWait()
	{
		AMLog.d("BaseSvarCBTFragmentSection file wait executed");
		// Assumes recordPlayView is still the intro player; it is nulled only after the user
		// proceeds.
		recordPlayView.setRecorderFooterText("");
		// The activity may already be gone when the last file completes, so the button is updated
		// only while it is still attached.
		if (getActivity() != null){
			getBtnSubmit().setButtonState(1,  CommonUtils.findString("label_button_proceed",R.string.label_button_proceed));
		}
	}

	private void startSectionPlay() {
		List<TagData> sectionPlayFile = mQuestion.getPreQuestionPlayFile();
		// Only an empty or null list is checked here; the completion listener makes sure the index
		// stays within the list on later calls.
		if (sectionPlayFile != null && sectionPlayFile.size() > 0) {
			File audioFile = CommonUtils.getFile(sectionPlayFile.get(activeSectionPlayFileIndex).getImageSavedPath());
			recordPlayView.startPlayingAudio(audioFile, svarSectionAudioCompleteListener);
			activeSectionPlayFileIndex++;
		} else {
			TestUtil.showErrorDialog(getActivity(), CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), "No Section Play Files");
		}
	}

	protected void setRecorderActive() {
		getBtnSubmit().setVisibility(View.VISIBLE);
        // For module id 6558, with a minimum speaking time in the range 1 to the question timeout,
        // the button is held at state -1 and moved to state 1 after that many seconds. For
        // example, min 30 and timeout 60 posts the switch after 30000 ms. In every other case it
        // goes straight to state 1.
        if((mQuestion != null
                && mModuleInfo != null
                && mModuleInfo.getModuleId()==6558
                && mQuestion.getMinSpeakingTime()>0
                && mQuestion.getMinSpeakingTime() <= mQuestion.getQuestionTimeOut())){
            getBtnSubmit().setButtonState(-1);
            getBtnSubmit().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed task can fire after the fragment detaches, so it updates the
                    // button only while an activity is attached.
                    if (getActivity() != null)
                        getBtnSubmit().setButtonState(1, CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));
                }
            }, mQuestion.getMinSpeakingTime()*1000);
        }else {
            getBtnSubmit().setButtonState(1, CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));
        }
        // Puts the existing recordPlayView into mode 0 (recorder), so a subclass must have
        // assigned recordPlayView before calling this.
        recordPlayView.setViewType(0,true);
        isRecording = true;
		mTimeProgressView.setVisibility(View.VISIBLE);
		mTimeProgressView.buildTimeProgressView(mQuestion.getQuestionTimeOut(), new TimeProgressView.TimeProgressCompleteListener() {
			@Override
			public void onTimeCompleteListener() {
				mTimeProgressView.setVisibility(View.GONE);
			}
		});

		// Recording is started before the countdown, and both use the same timeout value.
		recordNow();
		mTimeProgressView.startTimer();
	}

    private void recordNow()
    {
        // The timeout is in seconds and the recorder takes milliseconds, so 60 becomes 60000. The
        // sid is turned into a String by joining it to an empty string.
        recordPlayView.startRecording(mQuestion.getQuestionTimeOut() * 1000, "" + mQuestion.getSid(), false, new RecordingListener() {
            @Override
            public void onRecordingCompleted(File file, boolean isTimeOutComplete) {
                handleRecordComplete(file);
            }

			@Override
			public void onRecordingStarted() {
				mHandler.sendEmptyMessage(ACTION_RECORDING_STARTED);
			}

			@Override
            public void onRecordingError(long millis_speakingTime, String errorMessage) {
                // Wraps the text as msg.obj under code -1, so the dialog and the recorder reset
                // run on the main thread.
                Message errorMessgaeToshow = mHandler.obtainMessage(-1, errorMessage);
                mHandler.sendMessage(errorMessgaeToshow);
            }
        });
    }

	@Override
	public void onPause() {
		super.onPause();
		// Recording cannot be paused, so it is stopped. Otherwise the player is paused.
		if (recordPlayView != null){
			if (isRecording)
				recordPlayView.stopRecording(false);
			else
				recordPlayView.pauseAudioPlayer();
		}
	}

	public RecordPlayView getRecoderView(RecordingListener listener) {
		// The int argument picks the view mode: 0 recorder, 1 player, 2 dual recorder/player, 3
		// dual player.
		RecordPlayView recordPlayView = new RecordPlayView(getActivity().getApplication(), 0);
		recordPlayView.setRecordCompleteListener(listener);
		return recordPlayView;
	}

	public RecordPlayView getAudioPlayerView() {
		return new RecordPlayView(getActivity().getApplication(), 1);
	}

	public RecordPlayView getDualRecorderPlayerView() {
		return new RecordPlayView(getActivity().getApplication(), 2);
	}

	public RecordPlayView getDualAudioPlayerView() {
		return new RecordPlayView(getActivity().getApplication(), 3);
	}

	/**
	 * Returns the answer view for a question view
	 *
	 * @param stringAnswers
	 * @param listener
	 * @return returns the answer group holding one option view per answer
	 */
	public AnswerGroup getTextOnlyOptionViews(ArrayList<String> stringAnswers, AnswerView.AnswerSelectListener listener) {
		// The options share one theme wrapper and one LayoutParams object, and every option gets
		// the same listener.
		TestUtil.checkForNullObject("AnswerView.AnswerSelectListener is null", listener);
		ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.TestAppThemeRed);
		AnswerGroup mAnswerGroup = new AnswerGroup(context, 1);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mAnswerGroup.setLayoutParams(layoutParams);
		ArrayList<AnswerTextProceedView> mAnswerViews = new ArrayList<AnswerTextProceedView>();

		// A null or empty list yields an empty group.
		if (stringAnswers != null && stringAnswers.size() > 0) {
			for (int i = 0; i < stringAnswers.size(); i++) {
				String strTextAnswer = stringAnswers.get(i);
				AnswerTextProceedView mAnswerTextProceedView = new AnswerTextProceedView(context);
				mAnswerTextProceedView.setLayoutParams(layoutParams);
				mAnswerTextProceedView.setTxtAnswer(strTextAnswer);
				// Numbers are 1-based, so the third answer shows "3".
				mAnswerTextProceedView.setTxtAnswerNumber(String.valueOf(i + 1), String.valueOf(i + 1));
				mAnswerTextProceedView.setAnswerSelectListeners(listener);
				mAnswerGroup.addView(mAnswerTextProceedView);
				mAnswerViews.add(mAnswerTextProceedView);
			}
		}
		return mAnswerGroup;
	}
}

/*
 * Runs one of two audio checks on a single screen, chosen by the isHeadPhoneTesting argument:
 * playing a stored clarity clip through the headphones, or recording ten seconds from the mic and
 * playing it back. assembleViewFromParts builds the instruction block, the matching RecordPlayView
 * and a hidden two-button bar. A click on the player checks permissions and audio focus through
 * HeadphoneMicTestingActivity and then starts playback or recording; the bar's left button starts
 * the same run directly. togglePlayerQuestionVisibility swaps between player and instructions, and
 * each completion callback shows the bar again. Results reach the host as intents, and recording
 * errors go through a main-thread Handler that shows a dialog.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.HeadphoneMicTestingActivity;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.OnPermissionChanged;
import com.norrolio.testamcatlib.callbacks.RecordingListener;
import com.norrolio.testamcatlib.fragments.questiontype.BaseSvarQuestionFragment;
import com.norrolio.testamcatlib.model.InstructionText;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.RecordPlayView;

import java.io.File;

public class HeadPhoneTestingFragment extends BaseSvarQuestionFragment implements OnPermissionChanged {

    /**
     * 10 * 1000 = 10000 ms, so each mic check records for ten seconds.
     */
    private static final int DEFAULT_TIME_RECORD_MILLIS = 10 * 1000;
    private static final String ARG_IS_HEADPHONE_TESTING = "ARG_IS_HEADPHONE_TESTING";
    /**
     * Base name passed to startRecording in mic mode; headphone playback instead uses the file
     * named by svarDetail.
     */
    private static final String FILE_RECORD_VOICE_CLARITY = "voice_clarify";

    /**
     * Fixed for the fragment's life, this flag picks the player view, its click listener, the left
     * button's label and the intent the proceed button sends.
     */
    private boolean isHeadPhoneTesting;
    private InstructionText instructionText;

    private RecordPlayView recordPlayView;
    private View dualButtonView;
    private SvarDetail svarDetail;
    /**
     * Set in assembleViewFromParts from svarDetail, and resolved to a File each time the headphone
     * clip plays.
     */
    private String filename;

    private LinearLayout llInstructionContainer;
    private CustomTextView btnNext;
    private CustomTextView btnSpeak;
    private FragmentSingleButtonInteractionCallback interactionListener;
    private AlertDialog alertDialog;

    /**
     * Bound to the main looper, so the message sent from onRecordingError is handled on the UI
     * thread, where views and the dialog can be touched, whatever thread reports the error.
     */
    private Handler handler;

    public HeadPhoneTestingFragment() {
        // Required empty public constructor
    }

    public static HeadPhoneTestingFragment newInstance(boolean isHeadPhoneTesting, InstructionText instructionText, SvarDetail svarDetail) {
        HeadPhoneTestingFragment fragment = new HeadPhoneTestingFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_HEADPHONE_TESTING, isHeadPhoneTesting);
        args.putParcelable("ARG_INSTRUCTION_TEXT", instructionText);
        args.putParcelable("EXTRA_BUNDLE_SVAR_DETAIL", svarDetail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (null != bundle) {
            isHeadPhoneTesting = bundle.getBoolean(ARG_IS_HEADPHONE_TESTING);
            instructionText = bundle.getParcelable("ARG_INSTRUCTION_TEXT");
            svarDetail = bundle.getParcelable("EXTRA_BUNDLE_SVAR_DETAIL");
        }
        // Created in onCreate, so it exists before any recording can start. It handles only what
        // == -1, the code onRecordingError sends, and passes any other message to the default
        // handler.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message inputMessage) {
                final int messageID = inputMessage.what;
                switch (messageID) {
                    case -1:
                        AMLog.d("Error : " + (String) inputMessage.obj);
                        // The dialog shows a fixed message rather than the logged stack trace, and
                        // its button only dismisses it.
                        alertDialog = TestUtil.showAlertDialog(getParentActivity(), "",
                                CommonUtils.findString("msg_record_error_xiomi_permission", R.string.msg_record_error_xiomi_permission), "", false,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });
                        //recording failed, reset the progress
                        recordPlayView.resetProgress();
                        //allow user to proceed
                        interactionListener.onActionPerformed(new Intent("ACTION_HEADPHONE_TEST_SUCCESSFUL"));
                        recordPlayView.stopRecording(false);
                        break;
                    default:
                        super.handleMessage(inputMessage);
                        break;
                }
            }
        };
    }

    @Override
    public void assembleViewFromParts() {
        setQuestionNumberViewText(0, 0);

        // Everything below, including the player and the button bar, is built only when
        // instruction text is present.
        if (instructionText != null) {
            String instructionHeading;
            String strInstruction;
            String strRecorderFooter;
            instructionHeading = instructionText.getBodyTitle();
            strInstruction = instructionText.getInstructions() != null ? CommonUtils.buildStringInstructions(instructionText.getInstructions(), true).toString() : "";

            // Headphone mode uses the play-only view wired to headphoneClickListener, and mic mode
            // uses the dual recorder view wired to micClickListener. Both listeners are field
            // initializers, so they already exist when they are assigned here.
            if (isHeadPhoneTesting) {
                strRecorderFooter = CommonUtils.findString("message_headphone_play", R.string.message_headphone_play);
                recordPlayView = getAudioPlayerView();
                recordPlayView.setPlayClickListener(headphoneClickListener);
            } else {
                strRecorderFooter = CommonUtils.findString("message_mic_record", R.string.message_mic_record);
                recordPlayView = getDualRecorderPlayerView();
                recordPlayView.setMicClickListener(micClickListener);
            }
            recordPlayView.setRecorderFooterText(strRecorderFooter);
            setSubmitButtonVisibility(false);
            View instructionsTextView = getTextOnlyQuestionView("");

            CustomTextView customTextViewHeading = new CustomTextView(getActivity());
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
            // Raw-pixel margins; the 16-pixel bottom margin separates the heading from the body
            // below it.
            layoutParams.setMargins(16, 0,
                    16, 16);
            customTextViewHeading.setLayoutParams(layoutParams);
            customTextViewHeading.setPadding(16, 0,
                    16, 0);
            customTextViewHeading.setTypeface(CustomTextView.getTypeface(getActivity(),
                    getString(R.string.ffRobotoMedium)));
            customTextViewHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            customTextViewHeading.setText(Html.fromHtml(instructionHeading));

            CustomTextView customTextView =
                    (CustomTextView) instructionsTextView.findViewById(R.id.ctv_txt_question);
            customTextView.setTypeface(CustomTextView.getTypeface(getActivity(),
                    getString(R.string.ffRobotoRegular)));
            customTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            customTextView.setText(Html.fromHtml(strInstruction));

            llInstructionContainer = new LinearLayout(getActivity());

            LinearLayout.LayoutParams containerParams =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );

            llInstructionContainer.setLayoutParams(containerParams);
            llInstructionContainer.setOrientation(LinearLayout.VERTICAL);

            llInstructionContainer.addView(customTextViewHeading);
            llInstructionContainer.addView(instructionsTextView);

            getFlQuestionContainer().addView(llInstructionContainer);

            // Instructions go in the question container and the player in the answer container, so
            // the toggle can hide one and show the other.
            getFlAnswerContainer().addView(recordPlayView);
            // Must run before togglePlayerQuestionVisibility below, because the toggle uses
            // btnSpeak, which addDualButtons assigns.
            addDualButtons();
            // svarDetail is read without a null check, so the EXTRA_BUNDLE_SVAR_DETAIL argument is
            // needed whenever instruction text is present.
            filename = svarDetail.getHeadphoneClarityFileIdentifier();
            AMLog.d("Voice clarity file name : " + filename);
            // The screen starts with the player shown, the instructions hidden and btnSpeak
            // unclickable, until the first playback or recording finishes.
            togglePlayerQuestionVisibility(true);
        }
    }

    private void addDualButtons() {
        // The bar is inflated with a null parent and starts GONE; each completion callback makes
        // it visible again.
        dualButtonView = getActivity().getLayoutInflater()
                .inflate(R.layout.view_dual_button, null);
        dualButtonView.setVisibility(View.GONE);

        btnSpeak = (CustomTextView) dualButtonView
                .findViewById(R.id.btn_negative);
        // The left button repeats the current test, and its label depends on the mode.
        if (isHeadPhoneTesting) {
            btnSpeak.setText(CommonUtils.findString("action_speak", R.string.action_speak));
        } else {
            btnSpeak.setText(CommonUtils.findString("action_record", R.string.action_record));
        }


        btnNext = (CustomTextView) dualButtonView
                .findViewById(R.id.btn_positive);
        btnNext.setText(CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));
        btnNext.setAllCaps(true);
        btnSpeak.setAllCaps(true);
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AMLog.d("negative button clicked");
                // Disabled at once so a second tap cannot start another run; the completion
                // callbacks re-enable it.
                btnSpeak.setClickable(false);
                if (isHeadPhoneTesting) {
                    handleSpeakClick();
                } else {
                    handleMicClick();
                }

            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so that one press sends one result intent; only a later completion
                // callback makes it clickable again.
                btnNext.setClickable(false);
                AMLog.d("negative button clicked");
                // Headphone mode reports success, while mic mode asks the host to move on to
                // calibration.
                if (isHeadPhoneTesting) {
                    interactionListener.onActionPerformed(new Intent("ACTION_HEADPHONE_TEST_SUCCESSFUL"));
                } else {
                    interactionListener.onActionPerformed(new Intent("ACTION_MIC_CALIBRATION"));
                }
            }
        });

        FrameLayout flSubmitFrameBtnContainer = (FrameLayout) getView().findViewById(R.id.fl_submitBtn_container);
        flSubmitFrameBtnContainer.addView(dualButtonView);
    }

    /**
     * Plays the clarity clip once. The player is shown and the bar hidden during playback;
     * onCompletion swaps them back and re-enables both buttons.
     */
    private void handleSpeakClick() {
        AMLog.d("handleSpeakClick");
        togglePlayerQuestionVisibility(true);
        dualButtonView.setVisibility(View.GONE);
        File file = CommonUtils.getFile(filename);
        TestUtil.checkForNullObject(getActivity(), "Voice clarity file is null", file);
        recordPlayView.startPlayingAudio(file, new AudioPlayListener() {
            @Override
            public void onAudioError(Exception e) {
                AMLog.e(e);
                // A playback failure is not retried here; instead the host receives
                // ACTION_AUDIO_FILE_ERROR.
                interactionListener.onActionPerformed(new Intent("ACTION_AUDIO_FILE_ERROR"));
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                AMLog.d("Audio Playing completed");
                dualButtonView.setVisibility(View.VISIBLE);
                togglePlayerQuestionVisibility(false);
                btnNext.setClickable(true);
                btnSpeak.setClickable(true);
            }
        });
    }

    /**
     * Passing true shows the player, hides the instructions and makes btnSpeak unclickable; false
     * does the reverse. All three views must already exist when it is called.
     */
    private void togglePlayerQuestionVisibility(boolean isPlaying) {
        btnSpeak.setClickable(!isPlaying);
        recordPlayView.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        llInstructionContainer.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onNextClickListener() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            if (activity instanceof FragmentSingleButtonInteractionCallback) {
                interactionListener = (FragmentSingleButtonInteractionCallback) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentSingleButtonInteractionCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host, so the fragment no longer holds the detached activity.
        interactionListener = null;
    }

    @Override
    public void onPermissionGranted(boolean isGranted) {

    }

    /**
     * Records for ten seconds and then plays the recording back; the bar reappears only after that
     * playback finishes.
     */
    private void handleMicClick() {
        AMLog.d("handleMicClick");
        // The view type is set to 0 before recording and to 1 once the recorded file arrives.
        recordPlayView.setViewType(0, true);
        togglePlayerQuestionVisibility(true);
        dualButtonView.setVisibility(View.GONE);
        recordPlayView.startRecording(DEFAULT_TIME_RECORD_MILLIS, FILE_RECORD_VOICE_CLARITY, true,
                new RecordingListener() {
                    @Override
                    public void onRecordingStarted() {
                    }

                    @Override
                    public void onRecordingCompleted(File file, boolean isCalibrationFailed) {
                        // A null file ends the run with no intent sent and the bar still hidden.
                        if (file != null) {
                            recordPlayView.setViewType(1, true);
                            // If the recorder flags the calibration as failed, the recording is
                            // not played; the host receives ACTION_MIC_CALIBRATION_FAILED instead.
                            if (!isCalibrationFailed) {
                                recordPlayView.startPlayingAudio(file, new AudioPlayListener() {
                                    @Override
                                    public void onAudioError(Exception e) {
                                        AMLog.e(e);
                                        interactionListener.onActionPerformed(new Intent("ACTION_AUDIO_FILE_ERROR"));
                                    }

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        AMLog.d("Recording completed");
                                        dualButtonView.setVisibility(View.VISIBLE);
                                        togglePlayerQuestionVisibility(false);
                                        btnNext.setClickable(true);
                                        btnSpeak.setClickable(true);
                                    }
                                });
                            } else {
                                interactionListener.onActionPerformed(new Intent("ACTION_MIC_CALIBRATION_FAILED"));
                            }
                        }
                    }

                    @Override
                    public void onRecordingError(long recordingDurationMillis, String stackTrace) {
                        // Hands the stack trace to the main-thread handler as message code -1. The
                        // handler shows the dialog and sends the success intent, so the user can
                        // still proceed.
                        handler.sendMessage(handler.obtainMessage(-1, stackTrace));
                        recordPlayView.stopRecording(false);
                    }
                });
    }

    @Override
    public void onStop() {
        AMLog.d("Mic Testing onStop");
        // Only mic mode records, so a recording is stopped only in that mode when the fragment
        // stops.
        if (!isHeadPhoneTesting && recordPlayView != null) recordPlayView.stopRecording(false);
        super.onStop();
    }

    /**
     * The cast means that every caller, including both click listeners and the error handler,
     * requires the fragment to be hosted by HeadphoneMicTestingActivity.
     */
    public HeadphoneMicTestingActivity getParentActivity() {
        return ((HeadphoneMicTestingActivity) getActivity());
    }

    /**
     * Plays the clip only after the headphone permission check passes and audio focus is already
     * held or can be obtained. If focus cannot be obtained, an error dialog is shown and nothing
     * plays; a failed permission check does nothing here.
     */
    private View.OnClickListener headphoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getParentActivity().checkHeadPhonePermissions(getParentActivity())) {
                if (getParentActivity().isHasAudioFocus()) {
                    handleSpeakClick();
                } else {
                    if (getParentActivity().initialiseAudioManager(getParentActivity().onAudioFocusChangeListener)) {
                        handleSpeakClick();
                    } else {
                        alertDialog = TestUtil.showAlertDialog(getParentActivity(),
                                CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), CommonUtils.findString("error_other_audio_playing", R.string.error_other_audio_playing), "", false,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });
                    }
                }
            }
        }
    };
    /**
     * Uses the same gate as the headphone listener, but with the mic permission check, and on
     * success it starts recording instead of playback.
     */
    private View.OnClickListener micClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getParentActivity().checkMicPermissions(getParentActivity())) {
                if (getParentActivity().isHasAudioFocus()) {
                    handleMicClick();
                } else {
                    if (getParentActivity().initialiseAudioManager(getParentActivity().onAudioFocusChangeListener)) {
                        handleMicClick();
                    } else {
                        alertDialog = TestUtil.showAlertDialog(getParentActivity(),
                                CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), CommonUtils.findString("error_other_audio_playing", R.string.error_other_audio_playing), "", false,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });
                    }
                }
            }
        }
    };


}

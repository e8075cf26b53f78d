/*
 * Runs one of two device checks in a test flow, chosen by a boolean argument: a headphone check
 * that plays an audio clip, or a microphone check that records for up to ten seconds and plays the
 * recording back. assembleViewFromParts builds the header, picks either the audio-player view or
 * the dual recorder-player view, and adds a two-button row under it. A tap on the player view
 * passes permission and audio-focus checks on QuestionActivity, then handleSpeakClick or
 * handleMicClick hides the buttons and shows the player. When playback completes, the instructions
 * and buttons return, and Proceed reports an Intent action to the host activity through
 * interactionListener. The view fields are assigned in assembleViewFromParts, so that method must
 * run before any click handler.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.OnPermissionChanged;
import com.norrolio.testamcatlib.callbacks.RecordingListener;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.fragments.questiontype.BaseSvarCBTFragment;
import com.norrolio.testamcatlib.model.InstructionText;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.utils.AudioRecoderUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.RecordPlayView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CBTHeadPhoneTestingFragment extends BaseSvarCBTFragment implements OnPermissionChanged {
    /**
     * Bundle key for the mode flag; newInstance and onCreate must use the same key, and likewise
     * the literal "ARG_INSTRUCTION_TEXT".
     */
    private static final String ARG_IS_HEADPHONE_TESTING = "ARG_IS_HEADPHONE_TESTING";
    /**
     * Recording cap for the microphone check: 10000 ms is ten seconds.
     */
    private static final int DEFAULT_TIME_RECORD_MILLIS = 10000;
    /**
     * Base name passed to startRecording for the microphone-check recording.
     */
    private static final String FILE_RECORD_VOICE_CLARITY = "voice_clarify";
    /**
     * True for the headphone playback check, false for the microphone record-and-play check; it
     * selects the view, button label, click path and Proceed action.
     */
    private boolean isHeadPhoneTesting;
    /**
     * Path of the asset copied by assembleViewFromParts, or an empty string when downloadFile
     * fails; handleSpeakClick plays only when it is non-empty.
     */
    private String filename;
    private Handler handler;
    private FragmentSingleButtonInteractionCallback interactionListener;
    private RecordPlayView recordPlayView;
    private CustomTextView btnSpeak;
    private CustomTextView btnNext;
    private View dualButtonView;
    private LinearLayout llInstructionContainer;
    private InstructionText instructionText;
    /**
     * Shared by every dialog shown here, so each dismiss listener closes whichever dialog was
     * assigned last.
     */
    private AlertDialog alertDialog;

    /**
     * Packs both values into the fragment's argument Bundle so they survive recreation; onCreate
     * reads them back.
     */
    public static CBTHeadPhoneTestingFragment newInstance(boolean isHeadPhoneTesting, InstructionText instructionText) {
        CBTHeadPhoneTestingFragment fragment = new CBTHeadPhoneTestingFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_HEADPHONE_TESTING, isHeadPhoneTesting);
        args.putParcelable("ARG_INSTRUCTION_TEXT", instructionText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isHeadPhoneTesting = getArguments().getBoolean(ARG_IS_HEADPHONE_TESTING);
            instructionText = getArguments().getParcelable("ARG_INSTRUCTION_TEXT");
        }
        // Bound to the main looper, so the error reported by onRecordingError is handled on the UI
        // thread whichever thread the recorder calls back on.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // What -1 carries a recording error message in obj: it shows a one-button
                    // dialog, resets the recorder view, reports an action to the host and stops
                    // recording.
                    case -1:
                        AMLog.d("Error : " + msg.obj);

                        alertDialog = TestUtil.showAlertDialog(getParentActivity(), "",
                                CommonUtils.findString("msg_record_error_xiomi_permission", R.string.msg_record_error_xiomi_permission),
                                "",
                                false,
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });
                        recordPlayView.resetProgress();
                        interactionListener.onActionPerformed(new Intent("ACTION_HEADPHONE_TEST_SUCCESSFUL"));
                        recordPlayView.stopRecording(false);
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
    }

    /**
     * Base-class hooks that this screen leaves empty; its flow runs from assembleViewFromParts and
     * the button listeners.
     */
    @Override
    public void setQuestionView() {

    }

    @Override
    protected void setQuestionPlay() {

    }

    @Override
    protected void onQuestionNextClickListener() {

    }

    @Override
    protected void handleRecordComplete(File file) {
    }

    @Override
    public void onPermissionGranted(boolean isGranted) {

    }

    /**
     * Everything is built only when instructionText is present; with null instructions no player
     * view, button row or audio file is set up.
     */
    @Override
    public void assembleViewFromParts() {
        mModuleInfoView.setVisibility(View.VISIBLE);

        if (instructionText != null) {
            mModuleInfoView.setHeadingTitleText(instructionText.getHeaderTitle());
            mModuleInfoView.setSubtitleText(instructionText.getHeaderSubtitle());
            String bodyTitle = instructionText.getBodyTitle();
            // Missing instructions become an empty string, so Html.fromHtml below always gets a
            // non-null value.
            String instruction = instructionText.getInstructions() != null
                    ? CommonUtils.buildStringInstructions(instructionText.getInstructions(), true).toString() : "";
            String message;
            if (isHeadPhoneTesting) {
                message = CommonUtils.findString("message_headphone_play", R.string.message_headphone_play);
                recordPlayView = getAudioPlayerView();
                recordPlayView.setPlayClickListener(headphoneClickListener);
            } else {
                message = CommonUtils.findString("message_mic_record", R.string.message_mic_record);
                recordPlayView = getDualRecorderPlayerView();
                recordPlayView.setMicClickListener(micClickListener);
                // The microphone view starts with its progress cleared before any recording.
                recordPlayView.resetProgress();
            }
            recordPlayView.setRecorderFooterText(message);
            // The standard submit button is hidden because the dual-button row added below takes
            // its place.
            getBtnSubmit().setVisibility(View.GONE);

            CustomTextView instructionBodyTitle = new CustomTextView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(16, 0, 16, 16); //left, top, right, bottom
            instructionBodyTitle.setLayoutParams(params);
            instructionBodyTitle.setPadding(16, 0, 16, 0);
            instructionBodyTitle.setTypeface(CustomTextView.getTypeface(getActivity(), getString(R.string.ffRobotoMedium)));
            instructionBodyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            if (bodyTitle != null && !bodyTitle.isEmpty()) {
                instructionBodyTitle.setText(Html.fromHtml(bodyTitle));
            }

            questionTextView.setTypeface(CustomTextView.getTypeface(getActivity(), getString(R.string.ffRobotoRegular)));
            questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            questionTextView.setText(Html.fromHtml(instruction));

            setAnswerViewContainer(recordPlayView);
            addDualButtons();
            // Copies the bundled clip out of the APK assets to a real file; its path then gates
            // handleSpeakClick. If the asset cannot be opened, the error is only logged.
            try {
                InputStream inputStream = getActivity().getAssets().open("voiceclarity.mp3");
                filename = downloadFile(inputStream);
            } catch (IOException e) {
                AMLog.d(e);
            }
            AMLog.d("Voice clarity file name : " + filename);
            // Starts with the player shown, the instruction text hidden and the speak button
            // disabled.
            togglePlayerQuestionVisibility(true);
        }
    }

    /**
     * Copies the stream into a new mp3 file and returns its path, or an empty string when an
     * IOException occurs during the copy.
     */
    private String downloadFile(InputStream in) {
        String filePath = "";
        try {
            BufferedInputStream bis = new BufferedInputStream(in);
            // The current time makes each copy's name unique, so repeated calls write new files
            // instead of reusing one name.
            String imageTag = "voiceclarity_" + System.currentTimeMillis();
            filePath = AudioRecoderUtil.getFilename(getActivity(), "SvarCBT", "mp3", imageTag);
            AMLog.d("image file path: " + filePath);
            FileOutputStream fos = new FileOutputStream(filePath);
            byte[] buffer = new byte[1024];
            int len2;
            // read returns -1 at end of stream; writing only len2 bytes keeps a short last chunk
            // exact, for example 300 bytes rather than the full 1024.
            while ((len2 = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len2);
            }
            fos.close();
        } catch (IOException e) {
            AMLog.e(e);
            filePath = "";
        }
        return filePath;
    }

    /**
     * Builds the Speak or Record plus Proceed row, hidden until a playback completes. It needs
     * getView to be non-null, so it must run after the fragment view exists.
     */
    private void addDualButtons() {
        dualButtonView = getActivity().getLayoutInflater().inflate(R.layout.view_dual_button, null);
        dualButtonView.setVisibility(View.GONE);

        btnSpeak = dualButtonView.findViewById(R.id.btn_negative);
        if (isHeadPhoneTesting) {
            btnSpeak.setText(CommonUtils.findString("action_speak", R.string.action_speak));
        } else {
            btnSpeak.setText(CommonUtils.findString("action_record", R.string.action_record));
        }

        btnNext = dualButtonView.findViewById(R.id.btn_positive);
        btnNext.setText(CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));
        btnNext.setAllCaps(true);
        btnSpeak.setAllCaps(true);

        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AMLog.d("negative button clicked");
                // Disabled on tap so a second tap cannot start a parallel playback or recording;
                // the completion listeners make it clickable again.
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
                // Disabled after one tap so the host receives the result action only once.
                btnNext.setClickable(false);
                AMLog.d("negative button clicked");

                // Headphone mode reports success; microphone mode reports the calibration step.
                if (isHeadPhoneTesting) {
                    interactionListener.onActionPerformed(new Intent("ACTION_HEADPHONE_TEST_SUCCESSFUL"));
                } else {
                    interactionListener.onActionPerformed(new Intent("ACTION_MIC_CALIBRATION"));

                }
            }
        });

        ((FrameLayout) getView().findViewById(R.id.fl_submitBtn_container))
                .addView(dualButtonView);
    }

    /**
     * Plays the clarity clip for the headphone check, then restores the buttons when playback
     * ends.
     */
    private void handleSpeakClick() {
        // Read only for the interface language, which selects the mp3 path streamed below.
        UserDetails userDetails = UserDatabaseHelper.fetchUserDetailDB(getActivity());

        // The copied asset only gates playback; the stream comes from getMP3FilePath for the
        // user's language.
        if (!filename.isEmpty()) {
            AMLog.d("handleSpeakClick");
            togglePlayerQuestionVisibility(true);
            // The buttons stay hidden while audio plays, so the user cannot proceed before hearing
            // the clip.
            dualButtonView.setVisibility(View.GONE);
            File file = CommonUtils.getFile(filename);
            TestUtil.checkForNullObject(getActivity(), "Voice clarity file is null", file);
            recordPlayView.startStreamingPlayingAudio(CommonUtils.getMP3FilePath(getActivity(), userDetails.getInterfaceLanguage()), new AudioPlayListener() {
                @Override
                public void onAudioError(Exception e) {
                    AMLog.e(e);
                    interactionListener.onActionPerformed(new Intent("ACTION_AUDIO_FILE_ERROR"));
                }

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion swaps the instructions back in and re-enables both buttons that
                    // their click handlers had disabled.
                    AMLog.d("Audio Playing completed");
                    dualButtonView.setVisibility(View.VISIBLE);
                    togglePlayerQuestionVisibility(false);
                    btnNext.setClickable(true);
                    btnSpeak.setClickable(true);
                }
            });


        }
    }

    /**
     * Shows either the player or the instruction text, never both; the speak button is clickable
     * only while the player is hidden.
     */
    private void togglePlayerQuestionVisibility(boolean isShowPlayer) {
        btnSpeak.setClickable(!isShowPlayer);
        recordPlayView.setVisibility(isShowPlayer ? View.VISIBLE : View.GONE);
        questionTextView.setVisibility(isShowPlayer ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The listener is set only when the host implements the callback interface.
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
        // Cleared so callbacks arriving after detach do not hold on to the old activity.
        interactionListener = null;
    }

    /**
     * Records for up to DEFAULT_TIME_RECORD_MILLIS, then plays the recording back so the user can
     * judge the microphone.
     */
    private void handleMicClick() {
        AMLog.d("handleMicClick");
        // View type 0 is used while recording; after recording the view switches to type 1 for
        // playback.
        recordPlayView.setViewType(0, true);
        togglePlayerQuestionVisibility(true);
        dualButtonView.setVisibility(View.GONE);
        recordPlayView.startRecording(
                DEFAULT_TIME_RECORD_MILLIS,
                FILE_RECORD_VOICE_CLARITY,
                true,
                new RecordingListener() {
                    @Override
                    public void onRecordingStarted() {
                    }

                    @Override
                    public void onRecordingCompleted(File file, boolean failed) {
                        // When the recorder returns no file, nothing further happens in this
                        // callback.
                        if (file != null) {
                            recordPlayView.setViewType(1, true);
                            // A recording file that comes back marked as failed ends the check
                            // with ACTION_MIC_CALIBRATION_FAILED instead of playing it.
                            if (!failed) {
                                recordPlayView.startPlayingAudio(file, new AudioPlayListener() {
                                    @Override
                                    public void onAudioError(Exception e) {
                                        AMLog.e(e);
                                        interactionListener.onActionPerformed(new Intent("ACTION_AUDIO_FILE_ERROR"));
                                    }

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        AMLog.d("Recording completed");
                                        // Same restore steps as headphone completion: show the
                                        // buttons and instructions and re-enable both buttons.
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
                    public void onRecordingError(long elapsedTime, String errorMsg) {
                        // Posts the error message as what -1 so the dialog and view reset run on
                        // the main thread.
                        handler.sendMessage(handler.obtainMessage(-1, errorMsg));
                        recordPlayView.stopRecording(false);
                    }
                }
        );
    }

    /**
     * Stop Mic if it is open and switch off the microphone
     */
    @Override
    public void onStop() {
        AMLog.d("Mic Testing onStop");
        // Only the microphone mode has a recording to stop; the null check covers the case where
        // assembleViewFromParts built no player view.
        if (!isHeadPhoneTesting && recordPlayView != null) {
            recordPlayView.stopRecording(false);
        }

        super.onStop();
    }

    /**
     * Casts the host to QuestionActivity; a host of any other type throws ClassCastException here.
     */
    public QuestionActivity getParentActivity() {
        return ((QuestionActivity) getActivity());
    }

    /**
     * Player tap for headphone mode. With permission denied nothing happens here; with audio focus
     * already held it plays at once; otherwise it first tries to gain focus and shows an error
     * dialog if that fails.
     */
    private View.OnClickListener headphoneClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (getParentActivity().checkHeadPhonePermissions(getParentActivity())) {
                if (getParentActivity().isHasAudioFocus()) {
                    handleSpeakClick();
                } else {
                    if (getParentActivity().initialiseAudioManager(getParentActivity().onAudioFocusChangeListener)) {
                        handleSpeakClick();
                    } else {
                        //inform user about no audio focus
                        alertDialog = TestUtil.showAlertDialog(getParentActivity(),
                                CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                                CommonUtils.findString("error_other_audio_playing", R.string.error_other_audio_playing),
                                "",
                                false,
                                new View.OnClickListener() {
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
     * Player tap for microphone mode, gated the same way but on the microphone permission, and it
     * starts recording instead of playback.
     */
    private View.OnClickListener micClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (getParentActivity().checkMicPermissions(getParentActivity())) {
                if (getParentActivity().isHasAudioFocus()) {
                    handleMicClick();
                } else {
                    if (getParentActivity().initialiseAudioManager(getParentActivity().onAudioFocusChangeListener)) {
                        handleMicClick();
                    } else {
                        //inform user about no audio focus
                        alertDialog = TestUtil.showAlertDialog(getParentActivity(),
                                CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                                CommonUtils.findString("error_other_audio_playing", R.string.error_other_audio_playing),
                                "",
                                false,
                                new View.OnClickListener() {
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

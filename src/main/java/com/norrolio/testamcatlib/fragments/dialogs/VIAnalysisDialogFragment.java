/*
 * Shows a non-cancelable dialog that reports the progress of pre-interview checks for connection,
 * speaker, audio and video. Each check row starts with a progress bar, which a status setter
 * replaces with a tick or a cross icon. The error and ready messages are shown or hidden by their
 * own setters. Another component drives the dialog through AnalysisDialogListener: it receives the
 * fragment in onViewCreated once the views exist, and gets cancelAnalysis or checkStatus when the
 * user presses Cancel or OK. CommonUtils.shouldFallBackToOldFlow picks one of two layouts, and the
 * speaker-test fields are assigned only for the newer one.
 */
package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

public class VIAnalysisDialogFragment extends DialogFragment implements View.OnClickListener{
    private CustomTextView ctvCancelAnalysis, ctvOk;
    private CustomTextView ctvInternetMessage, ctvAudioMessage, ctvVideoMessage, ctvReadyMessage, ctvHeading, ctvSpeakerTestMessage;
    private ProgressBar pbConnectionStatus, pbSpeakerTest, pbAudioStatus, pbVideoStatus;
    private ImageView ivConnectionStatus, ivSpeakerStatus, ivAudioStatus, ivVideoStatus;
    /**
     * A plain field set through setDialogListener, so a recreated instance of the fragment has it
     * null until it is set again.
     */
    private AnalysisDialogListener dialogListener;

    public static final String DIALOG_LISTENER_KEY = "dialogListener";
    
    /**
     * Callbacks to the component running the checks. onViewCreated signals that the status and
     * message setters below can now be used.
     */
    public interface AnalysisDialogListener {
        void cancelAnalysis();

        void checkStatus();

        void onViewCreated(VIAnalysisDialogFragment fragment);

        void somethingWentWrong(String message, boolean isFatal);
        
        
    }
    /**
     * Should be set before the buttons are tapped. onClick skips the listener when it is not set.
     */
    public void setDialogListener(AnalysisDialogListener cb) {
        this.dialogListener = cb;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        AMLog.d( "showAnalysisDialog() showed");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT > 21) {
            super.setStyle(android.R.style.Theme_Holo_Light_Dialog_MinWidth, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        } else {
            super.setStyle(android.R.style.Theme_Holo_Light_Dialog_MinWidth, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        }
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both flags stop back presses and outside taps from closing the dialog, so only the
        // Cancel and OK buttons end it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // The same old-flow check is repeated below for each speaker-test view; in the old flow
        // those fields are never assigned and stay null.
        if (CommonUtils.shouldFallBackToOldFlow(getActivity()))
            view = inflater.inflate(R.layout.fragment_video_interview_analysis_old, container, false);
        else
            view = inflater.inflate(R.layout.fragment_video_interview_analysis, container, false);


        ivConnectionStatus = (ImageView) view.findViewById(R.id.iv_connection_correct);
        if (!CommonUtils.shouldFallBackToOldFlow(getActivity()))
            ivSpeakerStatus = (ImageView) view.findViewById(R.id.iv_speaker_test_correct);
        ivAudioStatus = (ImageView) view.findViewById(R.id.iv_audio_correct);
        ivVideoStatus = (ImageView) view.findViewById(R.id.iv_video_correct);

        pbConnectionStatus = (ProgressBar) view.findViewById(R.id.pb_connection_correct);
        if (!CommonUtils.shouldFallBackToOldFlow(getActivity()))
            pbSpeakerTest = (ProgressBar) view.findViewById(R.id.pb_speaker_test_correct);
        pbAudioStatus = (ProgressBar) view.findViewById(R.id.pb_audio_correct);
        pbVideoStatus = (ProgressBar) view.findViewById(R.id.pb_video_correct);

        ctvInternetMessage = (CustomTextView) view.findViewById(R.id.ctv_va_internet);
        ctvInternetMessage.setText(CommonUtils.findString(
                "error_video_interview_analysis_internet_quality",
                R.string.error_video_interview_analysis_internet_quality));

        if (!CommonUtils.shouldFallBackToOldFlow(getActivity())) {
            ctvSpeakerTestMessage = (CustomTextView) view.findViewById(R.id.ctv_va_speaker_test);
            ctvSpeakerTestMessage.setText(CommonUtils.findString(
                    "error_video_interview_analysis_speaker_test",
                    R.string.error_video_interview_analysis_speaker_test));
        }


        ctvAudioMessage = (CustomTextView) view.findViewById(R.id.ctv_va_audio);
        ctvAudioMessage.setText(CommonUtils.findString(
                "error_video_interview_analysis_audio_quality",
                R.string.error_video_interview_analysis_audio_quality));

        ctvVideoMessage = (CustomTextView) view.findViewById(R.id.ctv_va_video);
        ctvVideoMessage.setText(CommonUtils.findString(
                "error_video_interview_analysis_video_quality",
                R.string.error_video_interview_analysis_video_quality));


        ctvReadyMessage = (CustomTextView) view.findViewById(R.id.ctv_va_ready);
        ctvReadyMessage.setText(CommonUtils.findString(
                "video_interview_analysis_ready",
                R.string.video_interview_analysis_ready));
        ctvCancelAnalysis = (CustomTextView) view.findViewById(R.id.ctv_va_cancel);
        ctvCancelAnalysis.setText(CommonUtils.findString(
                "action_CANCEL",
                R.string.action_CANCEL));

        ctvOk = (CustomTextView) view.findViewById(R.id.ctv_va_ok);
        ctvOk.setText(CommonUtils.findString(
                "action_OK",
                R.string.action_OK));

        ctvHeading = (CustomTextView) view.findViewById(R.id.title_info);
        ctvHeading.setText(CommonUtils.findString(
                "video_interview_analysis",
                R.string.video_interview_analysis));

        ((CustomTextView)view.findViewById(R.id.video_interview_analysis_connection))
                .setText(CommonUtils.findString(
                        "video_interview_analysis_connection",
                        R.string.video_interview_analysis_connection));

        ((CustomTextView)view.findViewById(R.id.video_interview_analysis_speaker_test))
                .setText(CommonUtils.findString(
                        "video_interview_analysis_speaker_test",
                        R.string.video_interview_analysis_speaker_test));

        ((CustomTextView)view.findViewById(R.id.video_interview_analysis_audio_quality))
                .setText(CommonUtils.findString(
                        "video_interview_analysis_audio_quality",
                        R.string.video_interview_analysis_audio_quality));
        ((CustomTextView)view.findViewById(R.id.video_interview_analysis_video_quality))
                .setText(CommonUtils.findString(
                        "video_interview_analysis_video_quality",
                        R.string.video_interview_analysis_video_quality));

        // Both buttons are handled by this fragment's own onClick.
        ctvCancelAnalysis.setOnClickListener(this);
        ctvOk.setOnClickListener(this);
        
        // To receive the fragment here, the listener has to be set before the view is built. Every
        // view field used by the setters is assigned by this point, so the listener may call them
        // right away.
        if(dialogListener != null)
            dialogListener.onViewCreated(this);

        // The speaker check is marked as passed as soon as the view is built; in the old flow
        // there is no speaker row to update.
        if (!CommonUtils.shouldFallBackToOldFlow(getActivity()))
            setIvSpeakerStatus(true);

        return view;
    }

    /**
     * Update UI element statuses for various checks
     */
    public void setIvConnectionStatus(boolean isCorrect) {
        // Hides the row's progress bar and shows the icon in its place. This needs onCreateView to
        // have run and getActivity to be non-null for the drawable lookup; the other status
        // setters follow the same pattern.
        pbConnectionStatus.setVisibility(View.GONE);
        ivConnectionStatus.setVisibility(View.VISIBLE);

        if (isCorrect) {
            ivConnectionStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_correct));
        } else {
            ivConnectionStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_wrong));
        }
    }

    /**
     * Uses the speaker fields, so it is valid only when the new-flow layout was inflated.
     */
    public void setIvSpeakerStatus(boolean isCorrect) {
        pbSpeakerTest.setVisibility(View.GONE);
        ivSpeakerStatus.setVisibility(View.VISIBLE);

        if (isCorrect) {
            ivSpeakerStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_correct));
        } else {
            ivSpeakerStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_wrong));
        }
    }

    public void setIvAudioStatus(boolean isCorrect) {
        pbAudioStatus.setVisibility(View.GONE);
        ivAudioStatus.setVisibility(View.VISIBLE);

        if (isCorrect) {
            ivAudioStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_correct));
        } else {
            ivAudioStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_wrong));
        }
    }

    public void setIvVideoStatus(boolean isCorrect) {
        pbVideoStatus.setVisibility(View.GONE);
        ivVideoStatus.setVisibility(View.VISIBLE);

        if (isCorrect) {
            ivVideoStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_correct));
        } else {
            ivVideoStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_wrong));
        }
    }

    /**
     * Update visibility of Error statements for various checks
     */
    public void setCtvInternetMessage(boolean visible) {
        if (visible)
            ctvInternetMessage.setVisibility(View.VISIBLE);
        else
            ctvInternetMessage.setVisibility(View.GONE);
    }

    /**
     * Replaces the heading text that onCreateView set from the string lookup.
     */
    public void setHeaderText(String txt) {
        ctvHeading.setText(txt);
    }

    /**
     * Like setIvSpeakerStatus, this is valid only in the new flow, where the speaker message view
     * is assigned.
     */
    public void setCtvSpeakerTestMessage(boolean visible) {
        if (visible)
            ctvSpeakerTestMessage.setVisibility(View.VISIBLE);
        else
            ctvSpeakerTestMessage.setVisibility(View.GONE);
    }

    public void setCtvAudioMessage(boolean visible) {
        if (visible)
            ctvAudioMessage.setVisibility(View.VISIBLE);
        else
            ctvAudioMessage.setVisibility(View.GONE);
    }

    public void setCtvVideoMessage(boolean visible) {
        if (visible)
            ctvVideoMessage.setVisibility(View.VISIBLE);
        else
            ctvVideoMessage.setVisibility(View.GONE);
    }

    public void setCtvReadyMessage(boolean visible) {
        if (visible)
            ctvReadyMessage.setVisibility(View.VISIBLE);
        else
            ctvReadyMessage.setVisibility(View.GONE);
    }

    /**
     * Sets the text of the ready message to the given reason.
     */
    public void setCtvCompatibilityMessage(String message) {
        // Changes only the text; setCtvReadyMessage controls whether it is shown.
        ctvReadyMessage.setText(message);
    }

    /**
     * Enables OK and colors it theme blue; its state before this call comes from the layout.
     */
    public void setCtvOk() {
        ctvOk.setEnabled(true);
        ctvOk.setTextColor(ContextCompat.getColor(getActivity(), R.color.new_theme_blue_color));
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss the dialog before calling the listener, and the listener call is
        // skipped when no listener is set.
        int id = v.getId();
        if (id == R.id.ctv_va_cancel) {
            dismiss();
            if (dialogListener != null) dialogListener.cancelAnalysis();
        } else if (id == R.id.ctv_va_ok) {
            dismiss();
            if (dialogListener != null) dialogListener.checkStatus();
        }
    }

    /**
     * Passes the call straight to the listener, which has to have been set; isDestroyed arrives
     * there as the isFatal argument.
     */
    public void setSomethingWentWrong(String message,boolean isDestroyed) {
        dialogListener.somethingWentWrong(message,isDestroyed);
    }


}

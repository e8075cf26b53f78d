/*
 * Shows a dialog of video interview instructions. Each label in the inflated layout gets its text
 * from CommonUtils.findString, looked up by key with a bundled string resource passed as the
 * second argument. onCreateDialog sets the theme and removes the title bar before the framework
 * adds the view that onCreateView returns. Tapping the OK view dismisses the dialog. No arguments
 * are read, and the only state kept is the reference to the OK view.
 */
package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

/**
 * Use the {@link VideoInterviewInstructionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VideoInterviewInstructionFragment extends DialogFragment implements View.OnClickListener
{

    /**
     * Kept as a field because it is the only view that gets this fragment as its click listener.
     */
    private CustomTextView ctvOk;

    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public VideoInterviewInstructionFragment() {
        // Required empty public constructor
    }


    /**
     * No arguments are set, so every instance shows the same fixed content.
     */
    public static VideoInterviewInstructionFragment newInstance() {
        VideoInterviewInstructionFragment fragment = new VideoInterviewInstructionFragment();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // setStyle runs before super.onCreateDialog because DialogFragment builds the Dialog with
        // the theme that is set at that moment.
        if (Build.VERSION.SDK_INT > 21)
            super.setStyle(android.R.style.Theme_Holo_Light_Dialog_MinWidth, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        else
            super.setStyle(android.R.style.Theme_Holo_Light_Dialog_MinWidth, android.R.style.Theme_Holo_Light_Dialog_MinWidth);

        Dialog d = super.onCreateDialog(savedInstanceState);
        // Requesting FEATURE_NO_TITLE here happens before the content view is attached, which is
        // when window features must be requested.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment attaches the returned view to the dialog
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_video_interview_instruction, container, false);

        CustomTextView ctvTitleInfo = (CustomTextView)rootView.findViewById(R.id.title_info);
        // Every label below follows this pattern: the lookup key equals the resource name, and the
        // matching R.string id is passed alongside it.
        ctvTitleInfo.setText(CommonUtils.findString("video_interview_instruction_info", R.string.video_interview_instruction_info));

        CustomTextView ctvTitle1 = (CustomTextView) rootView.findViewById(R.id.video_interview_instruction_video);
        ctvTitle1.setText(CommonUtils.findString("video_interview_instruction_video", R.string.video_interview_instruction_video));

        CustomTextView ctv2 = (CustomTextView) rootView.findViewById(R.id.video_interview_instruction_1);
        ctv2.setText(CommonUtils.findString("video_interview_instruction_1", R.string.video_interview_instruction_1));

        CustomTextView ctv3 = (CustomTextView) rootView.findViewById(R.id.video_interview_instruction_2);
        ctv3.setText(CommonUtils.findString("video_interview_instruction_2", R.string.video_interview_instruction_2));

        CustomTextView ctv4 = (CustomTextView) rootView.findViewById(R.id.video_interview_instruction_3);
        ctv4.setText(CommonUtils.findString("video_interview_instruction_3", R.string.video_interview_instruction_3));

        CustomTextView ctv5 = (CustomTextView) rootView.findViewById(R.id.video_interview_instruction_audio);
        ctv5.setText(CommonUtils.findString("video_interview_instruction_audio", R.string.video_interview_instruction_audio));

        CustomTextView ctv6 = (CustomTextView) rootView.findViewById(R.id.video_interview_instruction_4);
        ctv6.setText(CommonUtils.findString("video_interview_instruction_4", R.string.video_interview_instruction_4));

        CustomTextView ctv7 = (CustomTextView) rootView.findViewById(R.id.video_interview_instruction_5);
        ctv7.setText(CommonUtils.findString("video_interview_instruction_5", R.string.video_interview_instruction_5));

        CustomTextView ctv8 = (CustomTextView) rootView.findViewById(R.id.video_interview_instruction_6);
        ctv8.setText(CommonUtils.findString("video_interview_instruction_6", R.string.video_interview_instruction_6));

        // Only ctv_va_ok, set up below, gets a click listener.
        CustomTextView ctv9 = (CustomTextView) rootView.findViewById(R.id.proceed_btn);
        ctv9.setText(CommonUtils.findString("btnTextOK", R.string.btnTextOK));

        ctvOk = (CustomTextView) rootView.findViewById(R.id.ctv_va_ok);
        ctvOk.setOnClickListener(this);
        return rootView;
    }


    @Override
    public void onClick(View v) {
        // The id is checked because this method receives clicks from any view registered with the
        // fragment; dismiss() closes the dialog and removes the fragment.
        if (v.getId() == R.id.ctv_va_ok) {
            dismiss();
        }
    }
}

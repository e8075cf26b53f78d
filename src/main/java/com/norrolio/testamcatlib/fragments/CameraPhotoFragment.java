/*
 * Shared base of the two photo fragments. It holds the host activity as the result callback
 * between onAttach and onDetach, and onCreate reads the camera side and the optional question SID
 * from the arguments. It also inflates the shared preview layout, whose info text depends on
 * isAnswerImage. Subclasses call super.onViewCreated first and then add their preview and capture
 * button.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.views.CustomTextView;

/**
 * What the two photo screens (old camera API and camera2) share: the host callback, the arguments
 * (which camera; EXTRA_SID for an answer-proof photo, none for the ID card), the layout and its
 * info text.
 */
abstract class CameraPhotoFragment extends Fragment {
    /**
     * Null outside onAttach..onDetach, so the subclasses check it before reporting a result.
     */
    protected FragmentSingleButtonInteractionCallback mListener;
    protected int cameraOpp;
    protected int questionSID;
    protected boolean isAnswerImage;
    /**
     * Set when a capture starts and cleared when it ends or fails, so a second tap during a
     * capture is ignored.
     */
    protected boolean isCapturing = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) activity;
        } else {
            // Fails at attach time, so a host without the callback cannot open either photo
            // screen.
            throw new RuntimeException(activity.toString()
                    + " must implement FragmentSingleButtonInteractionCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without this extra the back camera is asked for. Without any arguments, cameraOpp
            // stays 0 and isAnswerImage stays false, so the ID-card text is shown.
            cameraOpp = args.getInt("EXTRA_CAMERA_OPP_SHOW_FRONT", Constants.CAMERA_OP_CAPTURE_BACK);
            // Only the question screen passes a question SID.
            isAnswerImage = args.containsKey("EXTRA_SID");
            // questionSID is 0 when absent; it ends up in the answer image file name.
            questionSID = args.getInt("EXTRA_SID", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.question_camera_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CustomTextView tvInfo = (CustomTextView) view.findViewById(R.id.tv_mcq_image_info);
        if (isAnswerImage) {
            tvInfo.setText(CommonUtils.findString("msg_info_mcq_answer_image", R.string.msg_info_mcq_answer_image));
        } else {
            tvInfo.setText(CommonUtils.findString("msg_info_icard_image", R.string.msg_info_icard_image));
        }
    }
}

/*
 * Shows a progress screen whose label says either that data is uploading or that the test is
 * exiting, and passes one action string on to the host activity. newInstance stores the action in
 * the arguments and onCreate reads it back. onCreateView sets the default uploading label, then at
 * once sends the action to the host callback, wrapped as the action of an otherwise empty Intent.
 * The host can later call onActionUploadData to change the label to match an action. The callback
 * is held only between onAttach and onDetach, so sending it from onCreateView depends on attach
 * having run first.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UploadingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UploadingFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the action and onCreate reads it back.
     */
    private static final String UPLOAD_STATUS = "param1";

    /**
     * Stays null when the fragment has no arguments, and in that case nothing is sent to the host.
     */
    private String uploadAction;

    private TextView actionText;
    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private FragmentSingleButtonInteractionCallback interactionListener;
    private AlertDialog alertDialog;
    private CustomTextView havingProblemView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param uploadAction Parameter 1.
     * @return A new instance of fragment UploadingFragment.
     */
    public static UploadingFragment newInstance(String uploadAction) {
        UploadingFragment fragment = new UploadingFragment();
        Bundle args = new Bundle();
        args.putString(UPLOAD_STATUS, uploadAction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the no-argument constructor instead of newInstance has no
        // arguments, so the action stays null.
        if (getArguments() != null) {
            uploadAction = getArguments().getString(UPLOAD_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_uploading, container, false);
        actionText = (TextView) view.findViewById(R.id.text_action);
        actionText.setText(CommonUtils.findString("uploading_data",R.string.uploading_data));
        // Runs on every view creation, so each time the view is recreated the same action is sent
        // to the host again.
        sendDataToActivity();

        return view;
    }
    private void sendDataToActivity() {
        if (uploadAction != null) {
            interactionListener.onActionPerformed(makingIntent(uploadAction));
        }
    }

    public void onActionUploadData(String action){

        // The three exit actions share the exiting label and the answer-submit action restores the
        // uploading label. Any other string leaves the current text unchanged. This relies on
        // onCreateView having already set actionText.
        switch (action){

            case "ACTION_TEST_EXIT_AUTOPROC_CASE":
                actionText.setText(CommonUtils.findString("exiting_test",R.string.exiting_test));
                break;
            case "ACTION_TEST_EXIT_PAUSE_QUESTION_SCREEN":
                actionText.setText(CommonUtils.findString("exiting_test",R.string.exiting_test));
                break;
            case "ACTION_TEST_EXIT_PAUSE_RESUME":
                actionText.setText(CommonUtils.findString("exiting_test",R.string.exiting_test));
                break;
            case "ACTION_TEST_NORMAL_FLOW_ANSWER_SUBMIT":
                actionText.setText(CommonUtils.findString("uploading_data",R.string.uploading_data));
                break;
        }
    }


    /**
     * The Intent carries only the action string, with no extras and no target component.
     */
    private Intent makingIntent(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        return intent;
    }

    //Handling Communication
    private void handleOnAttach(Context context) {
        // Fails fast with a RuntimeException when the host cannot receive the callback.
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    /**
     * Both onAttach overloads may run for the same attach, and each one stores the same host
     * reference.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handleOnAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the listener is null, so sendDataToActivity must not run again until the
        // fragment is reattached.
        interactionListener = null;
    }

}

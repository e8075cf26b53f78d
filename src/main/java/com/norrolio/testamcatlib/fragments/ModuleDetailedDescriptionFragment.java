/*
 * Shows a module's summary: question count, total time and minimum questions to attempt, read from
 * a ModuleInfo passed as a Parcelable argument, with labels from CommonUtils.findString. onAttach
 * requires the host activity to implement FragmentSingleButtonInteractionCallback and throws
 * otherwise. onCreate reads the ModuleInfo, and onViewCreated fills the views. As soon as the
 * views are filled it sends ACTION_START_TEST_API to the host, and the Next button sends
 * ACTION_MODULE_DIRECTION_SEEN.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

public class ModuleDetailedDescriptionFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";

    private ModuleInfo moduleInfo;
    private FragmentSingleButtonInteractionCallback interactionListener;

    public ModuleDetailedDescriptionFragment() {
    }

    /**
     * The ModuleInfo is stored as a Parcelable in the arguments, so it is restored when the
     * framework recreates the fragment.
     */
    public static ModuleDetailedDescriptionFragment newInstance(ModuleInfo moduleInfo) {
        ModuleDetailedDescriptionFragment fragment = new ModuleDetailedDescriptionFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, moduleInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // moduleInfo is only set here and findAndInitialiseViews reads it, so the fragment must be
        // built through newInstance.
        if (getArguments() != null) {
            moduleInfo = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_module_detailed_description, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findAndInitialiseViews(view);

    }

    private void findAndInitialiseViews(View view) {

        CustomTextView txtViewNoOfQuestion=view.findViewById(R.id.label_no_of_questions);
        txtViewNoOfQuestion.setText(CommonUtils.findString("label_no_of_questions", R.string.label_no_of_questions));
        CustomTextView txtViewTotalTime=view.findViewById(R.id.label_total_time);
        txtViewTotalTime.setText(CommonUtils.findString("label_total_time", R.string.label_total_time));
        CustomTextView txtViewMinQues=view.findViewById(R.id.label_min_questions);
        txtViewMinQues.setText(CommonUtils.findString("label_min_questions", R.string.label_min_questions));
        CustomTextView  btnNext =  view.findViewById(R.id.btn_next);
        btnNext.setText(CommonUtils.findString("proceed", R.string.proceed));
        CustomTextView moduleDescQuesCount =  view.findViewById(R.id.txt_quesCountModuleDesc);
        CustomTextView moduleDescTime =  view.findViewById(R.id.txt_timeModuleDesc);
        CustomTextView moduleDescAttempt =  view.findViewById(R.id.txt_attemptModuleDesc);

        // Question count and total time pass through String.valueOf before setText, while the
        // minimum-attempt value is passed as returned.
        moduleDescQuesCount.setText(String.valueOf(moduleInfo.getQuestionCount()));
        moduleDescTime.setText(String.valueOf(moduleInfo.getTotalTime()));
        moduleDescAttempt.setText(moduleInfo.getMinQuestionsToAttempt());

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked because onDetach clears the listener, and a click could arrive after
                // detaching.
                if(interactionListener != null){
                    interactionListener.onActionPerformed(new Intent("ACTION_MODULE_DIRECTION_SEEN"));
                }
            }
        });
        // Sent on every view creation, for example when the fragment's view is rebuilt, so the
        // host may receive it more than once. onAttach guarantees the listener is set before any
        // view exists.
        interactionListener.onActionPerformed(new Intent("ACTION_START_TEST_API"));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host contract is enforced here by throwing a RuntimeException, so every later use
        // can assume the listener exists while attached.
        if(activity instanceof FragmentSingleButtonInteractionCallback){
            interactionListener = (FragmentSingleButtonInteractionCallback) activity;
        }else {
            throw new RuntimeException(activity.toString()
                    + " must implement FragmentSingleButtonInteractionCallback");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

}

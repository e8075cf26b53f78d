/*
 * Shows a static illustration screen with a proceed button, plus a heading and HTML information
 * text parsed from the illustrationJSON string resource. onCreate takes the hosting activity as
 * the callback, and pressing proceed sends it an "actionIllustrationFragment" intent. The heading
 * is first set from its own resource and is then replaced by the JSON body title when parsing
 * succeeds.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.InstructionText;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;

import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link IllustrationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IllustrationFragment extends Fragment {
    private FragmentSingleButtonInteractionCallback mFragmentSingleButtonInteractionCallback;

    public IllustrationFragment() {
        // Required empty public constructor
    }

    public static Fragment newInstance() {
        return new IllustrationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is unchecked, so the host activity must implement
        // FragmentSingleButtonInteractionCallback or a ClassCastException is thrown here.
        mFragmentSingleButtonInteractionCallback = (FragmentSingleButtonInteractionCallback) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_illustration, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        CustomTextView illustrationHeading = (CustomTextView) view.findViewById(R.id.txt_illustrator_heading);
        // Fallback heading; it stays if the JSON below fails to parse or has no instruction list.
        illustrationHeading.setText(CommonUtils.findString("illustration_heading", R.string.illustration_heading));
        CustomTextView illustrationInformation = (CustomTextView) view.findViewById(R.id.txt_illustrator_information);
        ProceedButtonView btnProceed = (ProceedButtonView) view.findViewById(R.id.btn_proceed);
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("actionIllustrationFragment");
                mFragmentSingleButtonInteractionCallback.onActionPerformed(intent);
            }
        });
        btnProceed.setEnabled(true);

        InstructionText instructionText = null;
        try {
            // Every backslash is removed before parsing, so \"a\" in the resource becomes "a".
            instructionText = InstructionText.parse(new CustomJsonObject(CommonUtils.findString("illustrationJSON", R.string.illustrationJSON).replace("\\", "")));
        } catch (JSONException e) {
            // A parse error is only logged, and the screen keeps the fallback heading and whatever
            // the layout already shows for the information text.
            AMLog.d(e);
        }
        if (instructionText != null) {
            // The body title and the information text are both applied only when the instruction
            // list is present.
            if (instructionText.getInstructions() != null) {
                String strInstruction = CommonUtils.buildStringInstructions(instructionText.getInstructions(), false).toString();
                illustrationHeading.setText(instructionText.getBodyTitle());
                illustrationInformation.setTextHtml(strInstruction);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}

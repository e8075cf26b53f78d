/*
 * Builds the fifth instruction slide. It inflates the slide layout and picks one of two
 * recording-time images, depending on CommonUtils.shouldFallBackToOldFlow for the host activity.
 * It fills the slide text from CommonUtils.findString and flattens escaped line breaks into
 * spaces.
 */
package com.norrolio.testamcatlib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

public class InstructionSlideFifthFragment extends Fragment {


    public InstructionSlideFifthFragment() {

    }

    /**
     * param1 is ignored and no arguments are set, so every instance is identical and keeps no
     * state across recreation.
     */
    public static InstructionSlideFifthFragment newInstance(String param1) {
        InstructionSlideFifthFragment fragment = new InstructionSlideFifthFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_instruction_slide_fifth, container, false);
        ImageView imageView = v.findViewById(R.id.imageView5);
        if (CommonUtils.shouldFallBackToOldFlow(getActivity())) imageView.setImageResource(R.drawable.recording_time_mobile_old);
        else imageView.setImageResource(R.drawable.recording_time_mobile_new);
        CustomTextView customTextView = v.findViewById(R.id.text_fifth_slide);
        // Both replace calls turn literal escape sequences into a single space: first a backslash
        // pair followed by a space and n, then a backslash followed by n. For example, the text
        // Speak\nnow shows as Speak now on one line.
        customTextView.setText(CommonUtils.findString("text_fifth_slide", R.string.text_fifth_slide).replace("\\\\ n", " ").replace("\\n", " "));
        return v;
    }

}

/*
 * Builds the second instruction slide by inflating its layout and setting a top and a bottom text
 * view from CommonUtils.findString, each looked up by key with its bundled string resource as the
 * second argument.
 */
package com.norrolio.testamcatlib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class InstructionSlideSecondFragment extends Fragment {


    public InstructionSlideSecondFragment() {
        // Required empty public constructor
    }


    /**
     * param1 is ignored and no Bundle is attached, so recreation by the framework yields the same
     * content.
     */
    public static InstructionSlideSecondFragment newInstance(String param1) {
        InstructionSlideSecondFragment fragment = new InstructionSlideSecondFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_instruction_slide_second, container, false);
        TextView textViewTop=v.findViewById(R.id.textView4);
        textViewTop.setText(CommonUtils.findString("text_second_slide_top", R.string.text_second_slide_top));
        TextView textViewBottom=v.findViewById(R.id.textView5);
        textViewBottom.setText(CommonUtils.findString("text_second_slide_bottom", R.string.text_second_slide_bottom));

        return v;
    }


}

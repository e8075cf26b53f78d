/*
 * Builds the third instruction slide by inflating its layout and setting its single text view from
 * CommonUtils.findString by key, with the bundled resource passed alongside.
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

public class InstructionSlideThirdFragment extends Fragment {


    public InstructionSlideThirdFragment() {

    }

    /**
     * param1 is unused and no arguments are set.
     */
    public static InstructionSlideThirdFragment newInstance(String param1) {
        InstructionSlideThirdFragment fragment = new InstructionSlideThirdFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_instruction_slide_third, container, false);
        // The id is resolved inside this slide's own inflated layout, so it can share an id name
        // with views in other slide layouts.
        TextView textView=v.findViewById(R.id.textView5);
        textView.setText(CommonUtils.findString("text_third_slide", R.string.text_third_slide));

        return v;
    }

}

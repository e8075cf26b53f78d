/*
 * Builds the first instruction slide by inflating its layout and filling a top and a bottom text
 * view with strings looked up through CommonUtils.findString by key, with the bundled string
 * resource passed alongside.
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

public class InstructionSlideFirstFragment extends Fragment {
    public InstructionSlideFirstFragment() {
    }

    /**
     * param1 is unused and no arguments are stored, so the fragment carries no state.
     */
    public static InstructionSlideFirstFragment newInstance(String param1) {
        InstructionSlideFirstFragment fragment = new InstructionSlideFirstFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_instruction_slide_first, container, false);
        TextView textView=v.findViewById(R.id.textView2);
        textView.setText(CommonUtils.findString("text_first_slide_top", R.string.text_first_slide_top));
        // The same TextView variable is reused for the second view; the first view has already had
        // its text set.
        textView=v.findViewById(R.id.textView3);
        textView.setText(CommonUtils.findString("text_first_slide_bottom", R.string.text_first_slide_bottom));

        return v;
    }

}

/*
 * Builds the fourth instruction slide. It inflates its layout and shows one of two thinking-time
 * images, chosen by CommonUtils.shouldFallBackToOldFlow for the host activity. It fills the slide
 * text via CommonUtils.findString.
 */
package com.norrolio.testamcatlib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class InstructionSlideFourthFragment extends Fragment {


    public InstructionSlideFourthFragment() {

    }

    /**
     * param1 is ignored and no arguments are set, so the fragment has no per-instance state.
     */
    public static InstructionSlideFourthFragment newInstance(String param1) {
        InstructionSlideFourthFragment fragment = new InstructionSlideFourthFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_instruction_slide_fourth, container, false);
        ImageView imageView = v.findViewById(R.id.imageView5);
        // getActivity() is passed because the flow decision depends on the host activity; the old
        // or new image is chosen on every view creation.
        if (CommonUtils.shouldFallBackToOldFlow(getActivity())) imageView.setImageResource(R.drawable.thinking_time_mobile_old);
        else imageView.setImageResource(R.drawable.thinking_time_mobile_new);
        TextView textView =  v.findViewById(R.id.text_fourth_slide);
        textView.setText(CommonUtils.findString("text_fourth_slide", R.string.text_fourth_slide));

        return v;
    }


}

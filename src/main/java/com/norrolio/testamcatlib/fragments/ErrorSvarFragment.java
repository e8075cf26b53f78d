/*
 * Displays a failure screen inside the question layout: a heading and HTML-formatted instruction
 * text from an InstructionText argument, stacked vertically above a retry button. newInstance
 * stores the text in the arguments bundle and onCreate reads it back. assembleViewFromParts then
 * builds the views into the base fragment's containers. The regular submit button is hidden, so
 * retry is the screen's only action; pressing it sends an ACTION_RETRY_RECORDING intent to the
 * host through the callback captured in onAttach.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.fragments.questiontype.BaseSvarQuestionFragment;
import com.norrolio.testamcatlib.model.InstructionText;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;

/**
 * Fragment for showing instruction text (heading title and text)
 */
public class ErrorSvarFragment extends BaseSvarQuestionFragment {

    private InstructionText instructionText;
    private FragmentSingleButtonInteractionCallback interactionListener;

    public ErrorSvarFragment() {
        // Required empty public constructor
    }

    /**
     * The text is carried in the arguments bundle so that it survives the system recreating the
     * fragment through the empty constructor.
     */
    public static ErrorSvarFragment newInstance(InstructionText instructionText) {
        ErrorSvarFragment fragment = new ErrorSvarFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_INSTRUCTION_TEXT", instructionText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments instructionText stays null, and assembleViewFromParts then adds
        // nothing to the screen.
        if (getArguments() != null) {
            instructionText = getArguments().getParcelable("ARG_INSTRUCTION_TEXT");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast to Activity runs before the instanceof test, so a context that is not an
            // Activity raises ClassCastException, which the catch rethrows with a message naming
            // the context. An Activity that does not implement the callback leaves the listener
            // null.
            if ((Activity) context instanceof FragmentSingleButtonInteractionCallback) {
                interactionListener = (FragmentSingleButtonInteractionCallback) (Activity) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FragmentSingleButtonInteractionCallback");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Both attach overloads assign the same listener, so whichever one the platform calls
            // leaves it set.
            if (activity instanceof FragmentSingleButtonInteractionCallback) {
                interactionListener = (FragmentSingleButtonInteractionCallback) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentSingleButtonInteractionCallback");
        }
    }

    @Override
    public void onNextClickListener() {

    }

    @Override
    public void assembleViewFromParts() {

        setQuestionNumberViewText(0, 0);

        // The retry button added further down takes the hidden submit button's place in the same
        // submit container.
        setSubmitButtonVisibility(false);


        if (instructionText != null) {
            String instructionHeading;
            String strInstruction;

            instructionHeading = instructionText.getBodyTitle();

            // A null instruction list yields an empty string, so the body view is still added but
            // shows no text.
            strInstruction =
                    instructionText.getInstructions() != null ?
                            CommonUtils.buildStringInstructions(instructionText.getInstructions(), true).toString() : "";

            // Reuses the base text-only question layout with empty text and then restyles its
            // ctv_txt_question child, so the body keeps that layout apart from its font and size.
            View instructionsTextView = getTextOnlyQuestionView("");

            CustomTextView customTextViewHeading = new CustomTextView(getActivity());
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
            // setMargins and setPadding take raw pixels, not dp.
            layoutParams.setMargins(16, 0,
                    16, 0);
            customTextViewHeading.setLayoutParams(layoutParams);
            customTextViewHeading.setPadding(16, 0,
                    16, 0);
            customTextViewHeading.setTypeface(CustomTextView.getTypeface(getActivity(),
                    getString(R.string.ffRobotoMedium)));
            customTextViewHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            customTextViewHeading.setText(Html.fromHtml(instructionHeading));

            CustomTextView customTextView =
                    (CustomTextView) instructionsTextView.findViewById(R.id.ctv_txt_question);
            customTextView.setTypeface(CustomTextView.getTypeface(getActivity(),
                    getString(R.string.ffRobotoRegular)));
            customTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            customTextView.setText(Html.fromHtml(strInstruction));

            LinearLayout container = new LinearLayout(getActivity());

            LinearLayout.LayoutParams containerParams =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );

            container.setLayoutParams(containerParams);
            container.setOrientation(LinearLayout.VERTICAL);

            container.addView(customTextViewHeading);
            container.addView(instructionsTextView);

            // The heading comes first and the body second, in one vertical container placed in the
            // question area.
            getFlQuestionContainer().addView(container);

            ProceedButtonView btnNext = new ProceedButtonView(getActivity().getApplicationContext());
            btnNext.setText(CommonUtils.findString("label_retry", R.string.label_retry));
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action string is what the host activity receives, so it must match the
                    // action the host checks for.
                    interactionListener.onActionPerformed(new Intent("ACTION_RETRY_RECORDING"));
                }
            });
            btnNext.setEnabled(true);

            // getView must already return the fragment's view when this runs; the retry button
            // goes into the fl_submitBtn_container from the base layout.
            FrameLayout frameLayoutBtnContainer = (FrameLayout) getView().findViewById(R.id.fl_submitBtn_container);
            frameLayoutBtnContainer.addView(btnNext);

        }
    }

}

/*
 * Shows test instructions as HTML in a dialog and either lets the user go on to the next step or
 * just close the help. onCreate gets the tracker, reads the arguments and cuts any video block out
 * of the instruction text. If no text remains, it fires the action at once through the callback
 * that the host activity supplies in onAttach. onCreateView puts the user's ID into the text,
 * renders it in a WebView with the theme's text color and wires the buttons. The proceed path
 * sends an Intent whose action is the actionType argument to that same callback.
 */
package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.fragments.TermsConditionFragment;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TestDirectionsFragment extends DialogFragment {

    /**
     * Raw instruction HTML; changeVideoUrl2 and onCreateView each rewrite it in place, in that
     * order.
     */
    private String instructionText;
    private CustomTextView helpDialogTitle;
    private View helpDivider;
    private String amcatId;
    private Dialog mDialog;
    private Tracker mTracker;
    /**
     * True shows the proceed button; false shows the help title, the divider and an OK button
     * instead.
     */
    private boolean showNext;
    /**
     * Used as the action of every Intent sent to interactionListener.
     */
    private String actionType;
    /**
     * Set in onAttach only when the host implements the callback, and cleared in onDetach; null
     * otherwise.
     */
    private FragmentSingleButtonInteractionCallback interactionListener;

    /**
     * isCalledFromNext is stored under EXTRA_NEXT_VIEW and is read back into showNext.
     */
    public static TestDirectionsFragment newInstance(String instructionText, String amcatId, boolean isCalledFromNext, String actionType) {

        TestDirectionsFragment fragment = new TestDirectionsFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_TEST_INSTRUCTION", instructionText);
        args.putString("EXTRA_AMCAT_ID", amcatId);
        args.putBoolean("EXTRA_NEXT_VIEW", isCalledFromNext);
        args.putString("EXTRA_ACTION_TYPE", actionType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mTracker is assigned in onCreate, which the lifecycle runs before this method.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(CommonUtils.findString("category_help",R.string.category_help))
                .build());
        super.setStyle(android.R.style.Theme_Holo_Light_Dialog_MinWidth, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The screen view is sent before super.onCreate and before the arguments are read.
        mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
        mTracker.setScreenName(CommonUtils.findString("screen_test_instruction",R.string.screen_test_instruction));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            instructionText = arguments.getString("EXTRA_TEST_INSTRUCTION");
            amcatId = arguments.getString("EXTRA_AMCAT_ID");
            showNext = arguments.getBoolean("EXTRA_NEXT_VIEW");
            actionType = arguments.getString("EXTRA_ACTION_TYPE");
            // This can call interactionListener before any view exists. The host must implement
            // the callback whenever the text can end up blank, because the listener is used here
            // without a null check; onAttach has already run at this point.
            changeVideoUrl2();
        }
    }

    // Strips the video tag from the instruction text; if nothing is left, the action is performed right away
    public void changeVideoUrl2() {
        // The cut runs from the first "<video" to the end of the last "video>", so any text
        // between several video blocks is dropped as well. Example: "Hi <video a></video> go"
        // becomes "Hi  go", since adding 6 skips the six characters of "video>".
        int startIndex = instructionText.indexOf("<video");
        int endIndex = instructionText.lastIndexOf("video>");
        if(startIndex >= 0 && endIndex >= 0) {
            instructionText = instructionText.substring(0, startIndex) + instructionText.substring(endIndex + 6);

            if(instructionText.trim().equals("")){
                interactionListener.onActionPerformed(new Intent(actionType));
                return;
            }
        }
        else if(instructionText.trim().equals("")){
            // Text that was blank from the start fires the action in the same way as text left
            // blank by the cut.
            interactionListener.onActionPerformed(new Intent(actionType));
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vRoot = inflater.inflate(R.layout.fragment_instructruction, container, false);
        WebView txtInstruction = (WebView)vRoot.findViewById(R.id.txt_instruction);


        helpDialogTitle = (CustomTextView) vRoot.findViewById(R.id.title_help);
        helpDialogTitle.setText(CommonUtils.findString("instructions_fragment",R.string.instructions_fragment));
        helpDivider = vRoot.findViewById(R.id.help_divider);
        // Replaces every %AMCAT_ID% placeholder with the ID argument, which must be non-null here.
        instructionText = instructionText.replace("%AMCAT_ID%", amcatId);

        // toHexString gives the ARGB value without the 0x prefix. For an opaque 0xFF333333 it
        // yields "ff333333"; dropping the first two characters removes the alpha and leaves
        // "#333333" for the WebView.
        String color = Integer.toHexString(CommonUtils.getColor(getResources(),R.color.text_color_terms_conditions));
        color = color.substring(2, color.length());
        color = "#"+color;
        AMLog.d("webview color : " + color);

        // Passes the HTML, the color and a text size of "14", both as strings, to the shared
        // WebView helper in TermsConditionFragment.
        TermsConditionFragment.setInfoToWebview(getActivity(), instructionText, txtInstruction, color , "14");
        moveToNext(vRoot);


        return vRoot;
    }

    private void moveToNext(View vRoot) {

        final ProceedButtonView submitButton = (ProceedButtonView) vRoot.findViewById(R.id.submit);
        final CustomTextView proceedButton = (CustomTextView) vRoot.findViewById(R.id.proceed_btn);
        proceedButton.setText(CommonUtils.findString("btnTextOK",R.string.btnTextOK));
        // showNext decides which button is wired: the proceed button sends the action, while the
        // OK button only dismisses the dialog.
        if (showNext) {
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AMLog.d("TD: clicked");
                    // Disabled before the callback so that a second tap cannot send the action
                    // twice. This listener does not dismiss the dialog itself.
                    submitButton.setEnabled(false);
                    Intent intent = new Intent(actionType);
                    interactionListener.onActionPerformed(intent);

                    mTracker.setScreenName(CommonUtils.findString("screen_module_instruction",R.string.screen_module_instruction));
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                }
            });
        } else {
            // In help mode the title switches from the instructions text set in onCreateView to
            // the help text, and the title and divider are made visible.
            helpDialogTitle.setText(CommonUtils.findString("action_test_help",R.string.action_test_help));
            helpDivider.setVisibility(View.VISIBLE);
            helpDialogTitle.setVisibility(View.VISIBLE);
            proceedButton.setVisibility(View.VISIBLE);
            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // Runs on every build of the view, so the proceed button starts enabled even if an earlier
        // tap disabled it.
        submitButton.setEnabled(true);
    }


    /**
     * Both onAttach overloads set the listener the same way, because older platform versions call
     * only the Activity overload.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            if(context instanceof FragmentSingleButtonInteractionCallback)
                interactionListener = (FragmentSingleButtonInteractionCallback)context;

        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FragmentSingleButtonInteractionCallback");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if(context instanceof FragmentSingleButtonInteractionCallback)
                interactionListener = (FragmentSingleButtonInteractionCallback)context;

        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FragmentSingleButtonInteractionCallback");
        }
    }

    /**
     * Clearing the listener releases the host activity once the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }
}

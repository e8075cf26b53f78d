/*
 * Shows a block of text, such as terms and conditions or test instructions, as HTML in a WebView,
 * with a proceed button below it. The action type given to newInstance decides the behaviour. For
 * ACTION_CONDITIONS_ACCEPTED, an agree checkbox drives whether the button is enabled and the
 * button reports acceptance. For ACTION_MODULE_DIRECTION_SEEN and ACTION_SHOW_TEST_INSTRUCTION,
 * the checkbox is hidden and the button is enabled and sends that same action back. The host must
 * implement FragmentSingleButtonInteractionCallback.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TermsConditionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TermsConditionFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument keys for the text and the action type, written by newInstance and read back in
     * onCreate.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Text shown in the WebView; newlines in it become line breaks.
     */
    private String txtTermsCondition;

    private FragmentSingleButtonInteractionCallback mListener;

    /**
     * Selects which branch of initialiseViews is used, and is sent back as the intent action in
     * the instruction cases.
     */
    private String actionType;

    public TermsConditionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param conditionsText Parameter 1.
     * @return A new instance of fragment TermsConditionFragment.
     */
    public static TermsConditionFragment newInstance(String conditionsText, String actionType) {
        TermsConditionFragment fragment = new TermsConditionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, conditionsText);
        args.putString(ARG_PARAM2, actionType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static so it can be reused; it does nothing when the WebView is null. The text is wrapped in
     * an HTML page whose head loads Roboto-Medium from the app assets and sets the body font size
     * in pixels and the colour.
     */
    public static void setInfoToWebview(Activity mActivity,
                                        String directionText,
                                        WebView txtRulesAndReg,
                                        String fontColor, String fontSize) {
        if (txtRulesAndReg != null) {
            txtRulesAndReg
                    .setBackgroundColor(CommonUtils.getColor(mActivity.getResources(), android.R.color.transparent));
            StringBuilder html = new StringBuilder();
            // Plain line breaks are not rendered in HTML, so "Line one\nLine two" becomes "Line
            // one<br>Line two".
            directionText = directionText.replace("\n", "<br>");

            // fontSize is used as a pixel count and fontColor is inserted as given, so callers
            // pass values such as "14" and "#333333".
            String customFontHead =
                    "<head><style type=\"text/css\">@font-face {font-family: MyFont;"
                            + "src: url(\"file:///android_asset/fonts/Roboto-Medium.ttf\")}body {"
                            + "font-family: MyFont;" + "font-size:" + fontSize + "px;color:"
                            + fontColor + ";text-align:left; text-justify:inter-word;}</style></head>";
            html.append("<html>");
            html.append(customFontHead);
            html.append("<body style=\"background:transparent;\">");
            html.append("<p align=");
            html.append("\"");
            html.append("justify");
            html.append("\"");
            html.append(">");
            html.append(directionText);
            html.append("</p></body></html>");
            AMLog.d(html.toString());
            // The page is loaded with no base URL, as UTF-8 HTML.
            txtRulesAndReg.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8",
                    null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            txtTermsCondition = getArguments().getString(ARG_PARAM1);
            actionType = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms_conditions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are wired only after the layout exists, which is why this runs in onViewCreated.
        initialiseViews(getView());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is stored as the callback; any other host makes attaching fail.
        if (activity instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement FragmentSingleButtonInteractionCallback");
        }
    }

    private void initialiseViews(View view) {

        WebView terms_conditions = view
                .findViewById(R.id.txt_terms_conditions);
        ProceedButtonView btnProceed = view
                .findViewById(R.id.btn_proceed_terms_conditions);
        CheckBox ckBox = view
                .findViewById(R.id.checkbox_agree_disagree);
        ckBox.setText(CommonUtils
                .findString("agree_terms", R.string.agree_terms));
        ckBox.setTypeface(CustomTextView.getTypeface(getActivity(), getString(R.string.ffRobotoMedium)));
        // actionType must be set, because a switch on a null String throws; any value outside the
        // listed cases leaves the button without a click listener.
        switch (actionType) {
            case "ACTION_CONDITIONS_ACCEPTED":
                ckBox.setVisibility(View.VISIBLE);
                btnProceed
                        .setText(CommonUtils
                                .findString("proceed", R.string.proceed));
                btnProceed.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Reports acceptance to the host; the checkbox listener below is
                                // the only code that changes the button's enabled state in this
                                // branch.
                                mListener.onActionPerformed(new Intent("ACTION_CONDITIONS_ACCEPTED"));
                            }
                        });

                ckBox.setVisibility(View.VISIBLE);

                ckBox.setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton,
                                                         boolean b) {
                                // The button is enabled exactly while the box is checked, so
                                // unchecking disables it again.
                                btnProceed.setEnabled(b);
                            }
                        });
                break;
            case "ACTION_MODULE_DIRECTION_SEEN":
            case "ACTION_SHOW_TEST_INSTRUCTION":
                ckBox.setVisibility(View.GONE);
                btnProceed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the same action string it was created with, so the host can tell
                        // the two instruction cases apart.
                        mListener.onActionPerformed(new Intent(actionType));
                    }
                });
                btnProceed.setEnabled(true);
                break;
        }
        // The colour is an ARGB int, so toHexString gives eight hex digits for an opaque colour,
        // for example 0xFF333333 becomes "ff333333". Dropping the first two digits removes the
        // alpha byte, which gives "#333333".
        String clr = Integer
                .toHexString(CommonUtils.getColor(getResources(), R.color.text_color_terms_conditions));

        String dirTextColor = clr.substring(2, clr.length());
        dirTextColor = "#" + dirTextColor;
        AMLog.d("webview color : " + dirTextColor);
        // The text is drawn at 14 pixels in the computed colour.
        TermsConditionFragment.setInfoToWebview(getActivity(), txtTermsCondition, terms_conditions,
                dirTextColor, "14");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only logs the detach; the stored callback is kept.
        AMLog.d("detach");
    }
}

/*
 * Screen shown when there is no network, with every label text taken from CommonUtils.findString.
 * Retry checks connectivity. When online it hands an intent with the stored action back to the
 * host through the callback and stops the retry button from responding; otherwise it shows an
 * alert. Logout finishes the host activity and opens the login screen. Text received through
 * OnFeedbackSubmit is kept as the message for a logging intent.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.ThankYouScreen;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.OnFeedbackSubmit;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;

public class ErrorConnectionFragment extends Fragment implements OnFeedbackSubmit {
    FragmentSingleButtonInteractionCallback errorCallback;
    private Button retryButton;
    private AlertDialog alertDialog;
    private String action;
    private boolean isTypeUpload;
    Activity activity;
    private String loggingMessage;

    /**
     * The action becomes the action of the intent sent on a successful retry, so the host can tell
     * which operation to repeat.
     */
    public static ErrorConnectionFragment getInstance(String action, boolean isTypeUpload) {
        ErrorConnectionFragment fragment = new ErrorConnectionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ACTION_ERROR_EXPECTED", action);
        bundle.putBoolean("ACTION_ERROR_SCREEN_TYPE", isTypeUpload);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * onCreate reads both values without a null check, so the fragment must be built with
     * getInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = getArguments().getString("ACTION_ERROR_EXPECTED");
        isTypeUpload = getArguments().getBoolean("ACTION_ERROR_SCREEN_TYPE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_error_internet_connection, container, false);
        CustomTextView retryHeader = (CustomTextView) view.findViewById(R.id.txt_retry_dont_worry);
        retryHeader.setText(CommonUtils.findString("fragment_sub_header_msg", R.string.fragment_sub_header_msg));


        CustomTextView subHeader = (CustomTextView) view.findViewById(R.id.fragment_sub_header_submsg);
        subHeader.setText(CommonUtils.findString("fragment_sub_header_submsg", R.string.fragment_sub_header_submsg));


        retryButton = (Button) view.findViewById(R.id.retry);
        retryButton.setText(CommonUtils.findString("label_retry", R.string.label_retry));


        CustomTextView noInternetAvailableText = (CustomTextView) view.findViewById(R.id.tapToRetryView);
        noInternetAvailableText.setText(CommonUtils.findString("no_internet_connection", R.string.no_internet_connection));

        CustomTextView submitIssueText = (CustomTextView) view.findViewById(R.id.submit_report_issue_text);
        submitIssueText.setTextHtml(CommonUtils.findString("intent_connection_sub_title", R.string.intent_connection_sub_title));

        CustomTextView logoutView = (CustomTextView) view.findViewById(R.id.logout);
        logoutView.setText(CommonUtils.findString("error_logout_no_internet_connection", R.string.error_logout_no_internet_connection));


        TextView txtLogout = (TextView) view.findViewById(R.id.btnLogout);
        txtLogout.setText(CommonUtils.findString("error_logout_btn_logout", R.string.error_logout_btn_logout));

        txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activity is set only when onAttach received an Activity, so logout does nothing
                // otherwise.
                if (activity != null) {
                    activity.finish();
                    ThankYouScreen.startLoginScreen(activity, null);
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                internetCheck(v);
            }
        });
        return view;
    }

    private void internetCheck(View v) {
        if (Utility.isConnectingToInternet(getActivity().getApplicationContext())) {
            errorCallback.onActionPerformed(new Intent(action));
            // Making the button unclickable after the callback stops further taps from sending the
            // action again.
            retryButton.setClickable(false);
        } else {
            // The alert has no title and empty button text, and its listener only dismisses it.
            alertDialog = TestUtil.showAlertDialog(getActivity(), "", CommonUtils.findString("internetUnavailable", R.string.internetUnavailable), "", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
    }


    /**
     * A host that does not implement the callback is rejected here with a ClassCastException
     * naming the host class.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.errorCallback = (FragmentSingleButtonInteractionCallback) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName()
                    + " must implement FragmentSingleButtonInteractionCallback");
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is set before the cast. If the context is not an Activity, null is cast, which
        // succeeds and leaves errorCallback null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        try {
            this.errorCallback = (FragmentSingleButtonInteractionCallback) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName()
                    + " must implement FragmentSingleButtonInteractionCallback");
        }
    }

    private void handleReportSubmitView(View view) {

    }

    /**
     * Wraps the latest feedback text as the "message" extra of an ACTION_LOGGING_API_FATAL intent.
     */
    private Intent buildIntentForLogging() {
        Intent intent = new Intent();
        intent.setAction("ACTION_LOGGING_API_FATAL");
        intent.putExtra("message", loggingMessage);
        return intent;
    }

    /**
     * Each change replaces the stored text, so the logging intent carries only the most recent
     * value.
     */
    @Override
    public void onTextChanged(String text) {
        loggingMessage = text;
    }
}

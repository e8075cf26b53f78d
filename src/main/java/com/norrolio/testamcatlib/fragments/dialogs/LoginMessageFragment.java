/*
 * Shows a login message dialog with a question, an answer and an OK button. Each text is fetched
 * through CommonUtils.findString by key, together with a string resource id. The host context must
 * implement FragmentSingleButtonInteractionCallback or attaching throws; the reference is kept
 * while attached and cleared on detach. The OK button only dismisses the dialog.
 */
package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;

public class LoginMessageFragment extends DialogFragment {

    private FragmentSingleButtonInteractionCallback mListener;
    private ProceedButtonView btnOk;

    public static LoginMessageFragment newInstance(){
        return new LoginMessageFragment();
    }

    public LoginMessageFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super.onCreateDialog so the dialog is built with a no-title Holo
        // light minimum-width theme.
        if (Build.VERSION.SDK_INT > 21) {
            super.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        } else {
            super.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        }

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //Hide dialog title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_message, container, false);
        CustomTextView loginQuestion = (CustomTextView) view.findViewById(R.id.login_popup_ques);
        loginQuestion.setText(CommonUtils.findString("login_popup_ques", R.string.login_popup_ques));
        CustomTextView loginAnswer = (CustomTextView) view.findViewById(R.id.login_popup_ans);
        loginAnswer.setText(CommonUtils.findString("login_popup_ans", R.string.login_popup_ans));
        btnOk = (ProceedButtonView) view.findViewById(R.id.btn_login_popup);
        btnOk.setText(CommonUtils.findString("ok", R.string.ok));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses through the dialog directly; mListener is not called.
                getDialog().dismiss();
            }
        });
        // The button is enabled and activated from the start, with no condition to meet first.
        btnOk.setEnabled(true);
        btnOk.setActivated(true);
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that lacks the callback fails at once with a RuntimeException
        // naming that context.
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the host after detaching.
        mListener = null;
    }
}

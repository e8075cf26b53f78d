/*
 * Shows a prompt that cannot be cancelled, in one of three modes (login, chat start or call start)
 * chosen by an int in the argument Bundle, and reports acceptance to the host activity as an
 * intent through its callback. onCreate reads the mode and a template name. onViewCreated calls
 * initViews, which looks up the views, fills their texts and picks a layout variant. The submit
 * button maps the same mode to an intent action before dismissing. Chat and call modes run a frame
 * animation, which onPause stops.
 */
package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

public class ChatAlertDialogFragment extends DialogFragment {


    /**
     * These are the values a caller puts under "EXTRA_VIEW_TYPE_CHAT_DIALOG", and they select the
     * branch in both switches of initViews.
     */
    public static final int VIEW_TYPE_LOGIN = 1, VIEW_TYPE_CHAT = 2, VIEW_TYPE_CALL = 3;

    private LinearLayout llAnimationContainer;
    private String templateName;

    /**
     * Looked up in initViews. Each first receives the same placeholder text, and the mode switch
     * then overwrites some of them.
     */
    CustomTextView txtTitle, txtDetailMessage, txtSubHeading;

    private Button buttonSubmit;

    private FragmentSingleButtonInteractionCallback mCallback;

    private ImageView imageViewAnimation;
    /**
     * Non-null only in chat and call modes, which is why onPause checks it before stopping.
     */
    private AnimationDrawable imageAnimation;

    private int viewType;

    /**
     * The caller's Bundle is set as the arguments. It must already carry the mode key and, for the
     * audio-query wording, the template name.
     */
    public static ChatAlertDialogFragment getInstance(Bundle arguments) {
        ChatAlertDialogFragment fragment = new ChatAlertDialogFragment();
        // Marking the fragment non-cancellable here, together with the dialog flags in
        // onCreateDialog, means Back and outside touches do not close it.
        fragment.setCancelable(false);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog, because that call builds the dialog
        // with the current theme.
        super.setStyle(android.R.style.Theme_Holo_Light_Dialog_MinWidth, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    public ChatAlertDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Defaults to -1 when the key is missing. No case matches that value, so the views
            // keep their placeholder texts, and the button only logs an error and dismisses.
            viewType = getArguments().getInt("EXTRA_VIEW_TYPE_CHAT_DIALOG", -1);
            templateName = getArguments().getString("EXTRA_CHAT_CALL_TEMPLATE_NAME");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dialog_chat_start_alert, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has returned the inflated layout, so getView() inside initViews
        // is non-null.
        initViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handleOnAttach(activity);
    }

    /* Shared handler for both onAttach overloads above; it may run more than once per attach. */
    private void handleOnAttach(Context activity) {
        if (activity instanceof FragmentSingleButtonInteractionCallback) {
            mCallback = (FragmentSingleButtonInteractionCallback) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    private void initViews() {

        txtTitle = (CustomTextView) getView().findViewById(R.id.txt_title_chat_start_dialog);
        txtTitle.setText(CommonUtils.findString("sample_text_moduledesc_footer", R.string.sample_text_moduledesc_footer));
        txtDetailMessage = (CustomTextView) getView().findViewById(R.id.txt_detail_msg_chat_start_dialog);
        txtDetailMessage.setText(CommonUtils.findString("sample_text_moduledesc_footer", R.string.sample_text_moduledesc_footer));
        txtSubHeading = (CustomTextView) getView().findViewById(R.id.txt_label_chat_start_dialog);
        txtSubHeading.setText(CommonUtils.findString("sample_text_moduledesc_footer", R.string.sample_text_moduledesc_footer));

        llAnimationContainer = (LinearLayout) getView().findViewById(R.id.ll_animation_container);

        buttonSubmit = (Button) getView().findViewById(R.id.btn_submit_chat_start);
        buttonSubmit.setText(CommonUtils.findString("sample_text_moduledesc_footer", R.string.sample_text_moduledesc_footer));
        imageViewAnimation = (ImageView) getView().findViewById(R.id.imgView_chat_start_dialog);

        switch (viewType) {
            case VIEW_TYPE_LOGIN:
                //for the "audio-query" template the message talks about calls instead of chats
                handleViewVisibility(true);

                txtTitle.setText(CommonUtils.findString("login", R.string.login));

                // equals is called on the literal, so a null template name simply takes the chat
                // branch.
                if ("audio-query".equals(templateName)) {
                    // The format arguments are passed plural first, then singular: the call words
                    // here and the chat words in the else branch.
                    String formattedMessageToDisplay = String.format(CommonUtils.findString("msg_login_start_dialog", R.string.msg_login_start_dialog), CommonUtils.findString("format_arg_calls", R.string.format_arg_calls), CommonUtils.findString("format_arg_call", R.string.format_arg_call));
                    txtDetailMessage.setText(formattedMessageToDisplay);
                } else {
                    String formattedMessageToDisplay = String.format(CommonUtils.findString("msg_login_start_dialog", R.string.msg_login_start_dialog), CommonUtils.findString("format_arg_chats", R.string.format_arg_chats), CommonUtils.findString("format_arg_chat", R.string.format_arg_chat));
                    txtDetailMessage.setText(formattedMessageToDisplay);
                }
                break;

            case VIEW_TYPE_CHAT:

                // false shows the animation area, hides the title and sets the button to the
                // accept label.
                handleViewVisibility(false);

                txtSubHeading.setText(CommonUtils.findString("msg_subHeading_chat_start_dialog", R.string.msg_subHeading_chat_start_dialog));
                txtDetailMessage.setText(CommonUtils.findString("msg_chat_start_dialog", R.string.msg_chat_start_dialog));

                // The drawable must be set as the background before getBackground can be cast to
                // AnimationDrawable. start then plays the frames until onPause stops them.
                imageViewAnimation.setBackgroundResource(R.drawable.anim_chat);
                imageAnimation = (AnimationDrawable) imageViewAnimation.getBackground();
                imageAnimation.start();
                break;

            case VIEW_TYPE_CALL:

                handleViewVisibility(false);

                txtSubHeading.setText(CommonUtils.findString("msg_subHeading_call_start_dialog", R.string.msg_subHeading_call_start_dialog));
                txtDetailMessage.setText(CommonUtils.findString("msg_call_start_dialog", R.string.msg_call_start_dialog));

                imageViewAnimation.setBackgroundResource(R.drawable.anim_call);
                imageAnimation = (AnimationDrawable) imageViewAnimation.getBackground();
                imageAnimation.start();
                break;
        }
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent broadcastIntent = null;
                // The action is chosen again from viewType, so each mode sends its own accept
                // action.
                switch (viewType) {
                    case VIEW_TYPE_LOGIN:
                        //login accepted
                        broadcastIntent = new Intent("ACTION_CHAT_LOGIN_ACCEPTED");
                        break;

                    case VIEW_TYPE_CHAT:
                        //some intent action to start chat
                        broadcastIntent = new Intent("ACTION_CHAT_INITIATION_ACCEPTED");
                        break;

                    case VIEW_TYPE_CALL:
                        //some intent action to start call
                        broadcastIntent = new Intent("ACTION_CALL_INITIATION_ACCEPTED");
                        break;
                }
                // The dialog dismisses in every case, including the path that only logs the error.
                if (broadcastIntent != null)
                    mCallback.onActionPerformed(broadcastIntent);
                else AMLog.e(new Exception("Chat Dialog intent is null"));
                dismiss();
            }
        });
    }

    /**
     * One flag toggles three things. true gives a visible title, a hidden animation container and
     * the login label. false gives the reverse visibility and the accept label.
     */
    private void handleViewVisibility(boolean flag) {
        txtTitle.setVisibility(flag ? View.VISIBLE : View.GONE);
        llAnimationContainer.setVisibility(!flag ? View.VISIBLE : View.GONE);
        buttonSubmit.setText(flag ? CommonUtils.findString("label_login_chat_startDialog_button", R.string.label_login_chat_startDialog_button) : CommonUtils.findString("label_accept_chat_startDialog_button", R.string.label_accept_chat_startDialog_button));
    }

    /**
     * Stops the running frame animation when the fragment pauses. Login mode never creates one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (imageAnimation != null)
            imageAnimation.stop();
    }
}

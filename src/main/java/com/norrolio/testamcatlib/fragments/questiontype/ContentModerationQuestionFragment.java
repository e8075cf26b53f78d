/*
 * Shows one content-moderation question inside the host's question flow and reports the answer
 * back through the host activity's callback. onCreate reads the question details and the module's
 * question total from the arguments; onViewCreated adds a submit button labelled with PROCEED to
 * the frame container. assembleViewFromParts builds the question and answer views and then wires
 * the answer view to the submit button and to an option dialog. The answer view asks this
 * fragment, through a callback interface, to show the dialog or change the button state. On next,
 * the answer view's result is wrapped as JSON and sent to the host in an intent, and the question
 * view is torn down.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.fragments.dialogs.ListDialog;
import com.norrolio.testamcatlib.model.ContentModerationDetails;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.ContentModerationAnswerView;
import com.norrolio.testamcatlib.views.ContentModerationQuestionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class ContentModerationQuestionFragment extends BaseAmcatQuestionFragment {

    /**
     * Label given to the submit button on creation and on every state change.
     */
    public static final String PROCEED = "Procced";
    /**
     * Set in onAttach; onNextClickListener relies on it to deliver the answer intent.
     */
    private FragmentSingleButtonInteractionCallback interactionListener;
    private int totalQuestion;
    private ContentModerationDetails mContentModerationDetails;
    private FrameLayout flSubmitButton;
    private AnswerSubmitButtonView btnSubmit;
    private ListDialog dialog;
    private ContentModerationAnswerView mModerationAnswerView;
    private ContentModerationQuestionView mContentModerationQuestionView;

    public ContentModerationQuestionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        if (activity instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Fails fast with a clear message when the fragment was created without arguments.
        Objects.requireNonNull(data, "we are not getting question data");
        mContentModerationDetails = data.getParcelable("EXTRA_QUESTION_MODEL");
        // Defaults to 0 when the key is absent; it is only used for the question-number label.
        totalQuestion = data.getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);

    }

    private void init(View view) {
        flSubmitButton = view.findViewById(R.id.fl_container_base_amcat_submit_button);

        // The button must exist before the answer view's callbacks run, since they call
        // setButtonState on it.
        flSubmitButton.addView(createAddSubmitDemoButtonView());

    }


    @Override
    public AnswerSubmitButtonView createAddSubmitDemoButtonView() {
        // Themes the button with the answer-submit style, built on the application context.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.AnswerSubmitViewStyle);
        btnSubmit = new AnswerSubmitButtonView(ctw);
        btnSubmit.setText(PROCEED);
        // The button is wired as a next button and returned only when the check passes; otherwise
        // null is returned.
        if (TestUtil.checkForNullObject("Either don't override onCreateView() in child fragment or make child Fragment view flSubmitButtonContainer(Frame layout)",
                btnSubmit)) {
            btnSubmit.buildNextButton(this);
            return btnSubmit;
        }
        return null;
    }


    @Override
    public void assembleViewFromParts() {
        // Only the left passage toggle is used, showing the same policy icon in both its on and
        // off states.
        getTogglePassageLabelButtonRight().setVisibility(View.GONE);
        getTogglePassageLabelButton().setVisibility(View.VISIBLE);
        getTogglePassageLabelButton().setOffImageDrawable(getResources().getDrawable(R.drawable.policy));
        getTogglePassageLabelButton().setOnImageDrawable(getResources().getDrawable(R.drawable.policy));
        getTogglePassageLabelButton().setImageDrawable(getResources().getDrawable(R.drawable.policy));
        getTogglePassageLabelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewPager viewPager = ((QuestionFlowActivity) getActivity()).getViewPager();
                if (viewPager != null) {
                    // Moves the host pager to item 0 without animation; the description fragment's
                    // toggle moves it to item 1.
                    viewPager.setCurrentItem(0, false);
                }
            }
        });

        // With no directions text the info view is hidden and 16dp of top padding is added to the
        // question number instead.
        if (mContentModerationDetails.getDirections() == null || mContentModerationDetails.getDirections().isEmpty()) {
            getInfoView().setVisibility(View.GONE);
            questionNumberView.setPadding(0, (int) ViewUtil.getPixelFromDp(getResources(), 16), 0, 0);
        }
        mContentModerationQuestionView = new ContentModerationQuestionView(getActivity(), mContentModerationDetails.getQuestionStatement());

        mModerationAnswerView = new ContentModerationAnswerView(getActivity(), mContentModerationDetails);
        // Shows this question's number against totalQuestion read from the arguments.
        setQuestionNumberViewText(mContentModerationDetails.getQuestionNumber(), totalQuestion);
        getFlQuestionContainer().addView(mContentModerationQuestionView);
        getFlAnswerContainer().addView(mModerationAnswerView);
        // Must follow creation of the answer view, because setDialog registers listeners on it.
        setDialog();


    }

    private void setDialog() {
        // The option dialog is built only when a second question exists; without one, dialog stays
        // null.
        if (mContentModerationDetails.getSecondQuestion() != null) {
            // The second question's options are passed as a raw ArrayList, and the dialog is
            // titled "Select an Option".
            dialog = ListDialog.newInstance((ArrayList) mContentModerationDetails.getSecondQuestion().getOption(), "Select an Option");
            dialog.setDialogClickListener(new ListDialog.DialogListListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Picking an option sets the button to state 1 and records the chosen option
                    // string, found by its index, as the second answer.
                    btnSubmit.setButtonState(1, PROCEED);
                    mModerationAnswerView.setSecondAnswer((String) mContentModerationDetails.getSecondQuestion().getOption().get(i));
                }
            });

        }

        // The answer view drives the UI through this interface: it asks for the option dialog and
        // sets the submit button's state.
        mModerationAnswerView.setInteractionWithAnswerView(new ContentModerationAnswerView.InteractionWithAnswerView() {
            @Override
            public void showDialog() {
                // Shows the dialog prepared in setDialog under this tag.
                dialog.show(getFragmentManager(), "select Option");
            }

            @Override
            public void setButtonState(int state) {
                btnSubmit.setButtonState(state, PROCEED);
            }
        });
    }

    @Override
    public void onNextClickListener() {
        Intent intent = new Intent();
        // The answer view's result is stored under the single key "answers", so the sent JSON has
        // the shape {"answers": ...}.
        HashMap moderationAns = new HashMap<>();
        moderationAns.put("answers", mModerationAnswerView.getResult());

        intent.setAction("ACTION_CONTENT_MODERATION_QUESTION_COMPLETE");
        // The host tells this result apart by the action string and reads the JSON string from
        // this extra.
        intent.putExtra("EXTRA_SELECTED_ANSWER", new JSONObject(moderationAns).toString());
        interactionListener.onActionPerformed(intent);
        // Tears down the question view once the answer has been sent; onPause makes the same call.
        mContentModerationQuestionView.onDestroy(getActivity());
    }


    public static Fragment newInstance(Bundle data) {
        Fragment fragment = new ContentModerationQuestionFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so the question view is torn down whenever the fragment leaves the
        // foreground.
        mContentModerationQuestionView.onDestroy(getActivity());
    }
}

/*
 * Shows one automata question inside a question flow: it reads the question, its module's question
 * count and a tutorial flag from the arguments, renders the question's TEXT statement as HTML, and
 * builds a Spinner of question labels plus a Next/Submit button. Both the Spinner and the button
 * put a 1-based question number into currentQuestion and hand it to the host activity through
 * getQuestion, which sends an ACTION_AUTOMATA_QUES_CHANGE intent; the host decides what to show
 * next. On the last question the button asks for confirmation in a dialog first. When the tutorial
 * flag is set, the Next button is hidden and a tutorial overlay is started once the Spinner has
 * been laid out.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.adapter.AutomataSpinnerAdapter;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.tutorial.AutomataTutorialHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomHtmlTagHandler;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.InfoView;
import com.norrolio.testamcatlib.views.ProceedButtonView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Fragment showing an automata question.
 */
public class AutomataQuestionViewFragment extends Fragment {

    /**
     * Parcelable read from the arguments; its getQuestionNumber is 1-based, compared with
     * totalQuestionCount, and used minus one as the Spinner position.
     */
    private Question question;
    private int totalQuestionCount;
    private CustomTextView automataQuestion;
    private ArrayList questionNumList;
    /**
     * Kept so the dialog's own button listeners and onPause can dismiss it.
     */
    private AlertDialog alertDialog;
    /**
     * False until the Spinner's first selection callback, which only sets it.
     */
    private boolean firstQuesSelected;
    /**
     * The 1-based number, as a string, that getQuestion sends to the host.
     */
    private String currentQuestion;
    private Tracker mTracker;
    private boolean shouldShowTutorial;
    private InfoView infoView;
    private ProceedButtonView nextSubmitBtn;
    private Spinner questionSpinner;
    private ScrollView scrollView;
    private AutomataSpinnerAdapter questionSpinnerAdapter;

    /**
     * The framework re-creates fragments with this no-argument constructor, so all state must
     * travel in the arguments bundle set by newInstance.
     */
    public AutomataQuestionViewFragment() {
    }

    public static AutomataQuestionViewFragment newInstance(Bundle bundle) {
        AutomataQuestionViewFragment fragment = new AutomataQuestionViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shouldShowTutorial = getArguments().getBoolean("EXTRA_SHOULD_DISPLAY_TUTORIAL");
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            totalQuestionCount = getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_automata_question_view, container, false);

        initQuesSpinner(rootView);

        nextSubmitBtn = (ProceedButtonView) rootView.findViewById(R.id.btn_automata_next_submit);
        scrollView = (ScrollView) rootView.findViewById(R.id.automata_scrollview);

        // The label depends on the current question: with 5 questions, question 5 shows Submit and
        // questions 1 to 4 show Next.
        if (question.getQuestionNumber() == totalQuestionCount) {
            nextSubmitBtn.setText(CommonUtils.findString("submit", R.string.submit));
        } else {
            nextSubmitBtn.setText(CommonUtils.findString("action_automata_next", R.string.action_automata_next));
        }

        nextSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the last question the button moves on directly: question 3 of 5 sets
                // currentQuestion to "4". On the last question the choice waits for the
                // confirmation dialog.
                if (question.getQuestionNumber() < totalQuestionCount) {
                    currentQuestion = String.valueOf(question.getQuestionNumber() + 1);
                    getQuestion();

                } else {
                    nextSubmitBtn.setText(CommonUtils.findString("submit", R.string.submit));

                    final DialogMetaData dialogMetaData = new DialogMetaData(CommonUtils.findString("msg_automata_submit_module", R.string.msg_automata_submit_module),
                            CommonUtils.findString("no", R.string.no),
                            CommonUtils.findString("yes", R.string.yes), false, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The confirming button asks for one past the last question, for
                            // example "6" when there are 5; what that number leads to is up to the
                            // host's onActionPerformed.
                            currentQuestion = String.valueOf(question.getQuestionNumber()+1);
                            getQuestion();
                            alertDialog.dismiss();
                        }
                    });

                    // The left button only closes the dialog, leaving the user on the same
                    // question.
                    dialogMetaData.setLeftButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog = TestUtil.showAppAlertDialog(getActivity(), dialogMetaData);
                    // Neither the back key nor an outside tap closes the dialog, so it ends only
                    // through its two buttons.
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                }
            }
        });
        nextSubmitBtn.setClickable(true);
        nextSubmitBtn.setEnabled(true);

        automataQuestion = (CustomTextView) rootView.findViewById(R.id.automata_question);
        automataQuestion.setText(createQuestionStatement());

        infoView = (InfoView) rootView.findViewById(R.id.infoView_automata_question);
        // Text colour comes from the InfoView attributes of the activity theme, falling back to
        // the infoView_text_color resource when the theme does not set it.
        TypedArray typedArray = getActivity().obtainStyledAttributes(null, R.styleable.InfoView, 0, 0);
        final int infoTextColor = typedArray.getColor(R.styleable.InfoView_customTextColor,
                CommonUtils.getColor(getResources(), R.color.infoView_text_color));
        infoView.setInfoText(question.getDirections());
        infoView.configureTextPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0);
        infoView.setInfoTextColor(infoTextColor);
        // In tutorial mode the Next button is flipped out of view here; a later call to
        // toggleNextButtonVisibility brings it back.
        if (shouldShowTutorial)
            toggleNextButtonVisibility();
        return rootView;
    }

    /**
     * Renders only the first non-null tag whose type equals TEXT and ignores other tag types; null
     * is returned when the question, its statement list or a TEXT tag is missing, which leaves the
     * text view empty.
     */
    private Spanned createQuestionStatement() {
        String textTag = "TEXT";
        if (null != question && null != question.getQuestionStatement() && question.getQuestionStatement().size() > 0) {
            for (TagData tagData : question.getQuestionStatement()) {
                if (null != tagData)
                    if (TextUtils.equals(textTag, tagData.getType())) {
                        String originalContent = tagData.getData();
                        return Html.fromHtml(tagData.getData(), null, new CustomHtmlTagHandler(originalContent, null));
                    }
            }
        }
        return null;
    }

    private void initQuesSpinner(View rootView) {
        questionSpinner = (Spinner) rootView.findViewById(R.id.editor_question_spinner);
        // The number is only a capacity; createQuestionNumArray then fills the list with
        // totalQuestionCount labels.
        questionNumList = new ArrayList(totalQuestionCount);
        createQuestionNumArray();
        questionSpinnerAdapter = new AutomataSpinnerAdapter(getActivity(), questionNumList, getClass().getName());

        questionSpinner.setAdapter(questionSpinnerAdapter);
        // Spinner positions are 0-based, so question 1 is position 0.
        questionSpinner.setSelection(question.getQuestionNumber() - 1);
        DebugToast.show(getActivity(), "Ques " + question.getQuestionNumber());

        // The first callback only sets firstQuesSelected, so the selection made in code above
        // neither sends analytics nor requests a question; each later pick logs a navigation event
        // and requests the chosen question through getQuestion.
        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 2 becomes "3".
                currentQuestion = String.valueOf(questionSpinner.getSelectedItemPosition() + 1);

                //Tracking the event of selecting a question from dropdown in Automata Current-Question view.
                if (firstQuesSelected) {
                    mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(CommonUtils.findString("category_question_navigate_dropdown_cta",
                                    R.string.category_question_navigate_dropdown_cta))
                            .build());

                    getQuestion();
                } else {
                    firstQuesSelected = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void createQuestionNumArray() {
        for (int i = 0; i < totalQuestionCount; i++) {
            // Labels run from "Question 1" to "Question N"; with a count of 0 the list stays
            // empty.
            questionNumList.add(i, "Question " + String.valueOf(i + 1));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A dialog still open when the fragment pauses is dismissed here, so it does not outlive
        // the page.
        if (null != alertDialog)
            alertDialog.dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the Spinner and its adapter already exist when
        // displayTutorial uses them.
        displayTutorial(shouldShowTutorial);
    }

    private void displayTutorial(boolean shouldDisplayTutorial) {
        questionSpinnerAdapter.notifyDataSetChanged();
        if (shouldDisplayTutorial) {
            questionSpinner.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // Removed on its first call, so the tutorial is scheduled once rather
                            // than on every later layout pass.
                            questionSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(
                                    this);

                            // The start waits view_inflation_delay milliseconds after the first
                            // layout.
                            questionSpinner.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A tutorial left by Skip is marked shown, and a page that
                                    // another question's page has replaced is no longer in the
                                    // window: a start still pending then lays no tutorial.
                                    if (getActivity() == null
                                            || ((QuestionFlowActivity) getActivity()).testAppStatus.isTutorialDisplayed(question.getQuestionType())
                                            || !questionSpinner.isAttachedToWindow()) {
                                        return;
                                    }
                                    // The fragment's own arguments bundle is changed in place and
                                    // passed on, so the helper receives the original extras plus
                                    // screen type 0 and the question.
                                    Bundle bundle = getArguments();
                                    bundle.putInt("EXTRA_SCREEN_TYPE", 0);
                                    bundle.putParcelable("EXTRA_QUESTION_OBJECT", question);
                                    AutomataTutorialHelper.getAutomataTutorialOverlayDialog((QuestionFlowActivity)
                                            getActivity()).initTutorial(bundle);
                                }
                            }, getResources().getInteger(R.integer.view_inflation_delay));
                        }
                    });
        }
    }

    private void getQuestion() {
        // Hands the chosen number to the host activity, which must be a QuestionActivity or this
        // cast fails; the fragment itself does not change question.
        Intent intent = new Intent("ACTION_AUTOMATA_QUES_CHANGE");
        intent.putExtra("EXTRA_AUTOMATA_NEXT_QUES", currentQuestion);
        ((QuestionActivity) getActivity()).onActionPerformed(intent);
        DebugToast.show(getActivity(), currentQuestion);
    }

    public Rect getQuestionSpinnerRect() {
        // Scrolls to the top first, so the returned rectangle matches where the Spinner sits on
        // the unscrolled page.
        scrollView.scrollTo(0, 0);
        return ViewUtil.getViewRectangle(getActivity(), questionSpinner);
    }

    public Rect getSubmitBtnViewRect() {
        return ViewUtil.getViewRectangle(getActivity(), nextSubmitBtn);
    }

    public void toggleNextButtonVisibility() {
        // Any state other than VISIBLE, INVISIBLE included, becomes VISIBLE.
        if (nextSubmitBtn.getVisibility() == View.VISIBLE) {
            nextSubmitBtn.setVisibility(View.GONE);
        } else {
            nextSubmitBtn.setVisibility(View.VISIBLE);
        }
    }
}

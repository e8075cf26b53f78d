/*
 * Builds the shared screen for a single test question. onViewCreated inflates a coordinator
 * layout, looks up its containers, info panel, timer strip, passage toggles and question-number
 * view, and then calls the abstract assembleViewFromParts so each subclass fills the containers.
 * The builder methods turn a Question into answer rows or grids, SJT or personality rows, table
 * layouts, recorder views and submit buttons. Builders can preselect a stored response and
 * remember it in previousSelectedAnswer. The host activity must be a BaseAmcatQuestionActivity,
 * because setup casts to it and uses its info floating button and module checks.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.BaseAmcatQuestionActivity;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.RecordingListener;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerGroupGridView;
import com.norrolio.testamcatlib.views.AnswerGroupSJT;
import com.norrolio.testamcatlib.views.AnswerImageProceedView;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.AnswerTextProceedView;
import com.norrolio.testamcatlib.views.AnswerTextView;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.AnswerViewPersonality;
import com.norrolio.testamcatlib.views.AnswerViewSJT;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.InfoView;
import com.norrolio.testamcatlib.views.QuestionNumberView;
import com.norrolio.testamcatlib.views.QuestionView;
import com.norrolio.testamcatlib.views.RecordPlayView;
import com.norrolio.testamcatlib.views.StatementViewPersonality;
import com.norrolio.testamcatlib.views.ToggleImageButton;
import com.norrolio.testamcatlib.views.UndoView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;

import junit.framework.Assert;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Subclasses supply assembleViewFromParts. This fragment is registered as the next listener of any
 * submit button it builds with buildNextButton.
 */
public abstract class BaseAmcatQuestionFragment extends Fragment implements AnswerSubmitButtonView.NextClickListener {

    /**
     * Set by initQuestionNumberView during onViewCreated. It stays null if the layout has no
     * questionNumberView id, and then both setQuestionNumberViewText overloads fail their
     * assertion.
     */
    protected QuestionNumberView questionNumberView;
    /**
     * Must be assigned by the owner before the undo button is clicked, because the undo click
     * handler calls onActionPerformed on it without a null check.
     */
    public FragmentSingleButtonInteractionCallback interactionListener;
    /**
     * Never set during setup; it holds only what a subclass passes to setQuestionView.
     */
    private View mQuestionView;
    /**
     * All four are looked up in initBasicViews. They are null if the inflated layout lacks their
     * ids, and the add and remove helpers log an error in that case instead of throwing.
     */
    private FrameLayout flAnswerContainer, flStatementContainer, flQuestionContainer, flSubmitButtonContainer;
    /**
     * Holds the most recently created submit button. Each create call replaces the reference, and
     * setSubmitButtonVisibility acts only on this latest one.
     */
    private AnswerSubmitButtonView btnSubmit;
    private NestedScrollView nestedScrollView;
    private LinearLayout llTimerView;
    private ToggleImageButton togglePassageLabelButton, togglePassageLabelButtonRight;
    private InfoView infoView;
    private Tracker mTracker;
    /**
     * The two language flags are read in initBasicViews and onInfoFabShowing to pick the info text
     * padding, so they must be set before the view is created for the first padding to reflect
     * them. isPreviousShown controls whether bindUndoButton attaches the undo view.
     */
    public boolean isMultiLingual, isBilingualModule, isPreviousShown;
    /**
     * Last answer view that a builder preselected from a stored response. A later builder call
     * overwrites it, and it stays null if nothing was preselected.
     */
    private AnswerView previousSelectedAnswer;
    /**
     * Created only by bindUndoButton, and only when the activity is not finishing.
     */
    public UndoView undoView;
    private CoordinatorLayout bottomSheetLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A subclass that overrides onCreateView must still provide the ids looked up in
        // initBasicViews and initQuestionNumberView, otherwise those fields stay null.
        View RootView = inflater.inflate(R.layout.fragment_coordinator_base, container, false);
        return RootView;
    }

    @Override
    public void onViewCreated(View parentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(parentView, savedInstanceState);
        // The order matters: the containers and the question-number view are found before
        // assembleViewFromParts runs, so the subclass can fill them and call
        // setQuestionNumberViewText.
        initBasicViews(parentView);
        initQuestionNumberView(parentView);
        assembleViewFromParts();
    }

    /**
     * Attaches a child such as a submit button to the submit container. When the container is
     * missing it logs an exception object rather than throwing, so the view is silently not shown.
     */
    public void addSubmitButtonView(View view) {
        if (flSubmitButtonContainer != null) {
            flSubmitButtonContainer.addView(view);
        } else {
            AMLog.e(new Exception("flSubmitButtonContainer is null"));
        }
    }

    /**
     * Counterpart of addSubmitButtonView, and the way to detach an earlier button, since the
     * create methods never remove the previous one.
     */
    public void removeSubmitButtonView(View view) {
        if (flSubmitButtonContainer != null) {
            flSubmitButtonContainer.removeView(view);
        } else {
            AMLog.e(new Exception("flSubmitButtonContainer is null"));
        }
    }

    /**
     * Throws ClassCastException if the fragment is hosted by any other activity type. Setup calls
     * this, so that constraint applies from onViewCreated on.
     */
    public BaseAmcatQuestionActivity getHolderActivity() {
        return (BaseAmcatQuestionActivity) getActivity();
    }

    /**
     * Converts HTML table markup into nested native views. Each tr becomes a TableRow and each td
     * in it becomes an equally weighted CustomTextView cell, and all rows are stacked in the
     * inflated ll_row_container, which is returned.
     */
    public static LinearLayout createTable(Context context, String html) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.layout_custom_table, null);
        LinearLayout rowContainer = (LinearLayout) v.findViewById(R.id.ll_row_container);

        // Jsoup parses the markup leniently, and every tr in the document is collected in document
        // order.
        Document doc = Jsoup.parse(html);
        Elements elements = doc.select("tr");

        // Loop through all of the elements of our table
        for (int i = 0; i < elements.size(); i++) {
            // A fresh row per tr. The static helper only wraps new TableRow(context).
            TableRow row = createMainLayout(context);
            Element trElement = elements.get(i);
            Elements trElements = trElement.select("td");
            // The weight sum equals the cell count and every cell gets weight 1, so cells split
            // the row width evenly. With 3 td elements the sum is 3 and each cell takes one third.
            // A tr with no td gives an empty row with weight sum 0.
            row.setWeightSum(trElements.size());

            for (int j = 0; j < trElements.size(); j++) {
                CustomTextView tableBody = (CustomTextView) layoutInflater.inflate(R.layout.view_column_cell, null);
                // Width MATCH_PARENT combined with weight 1 lets the weight, not the width, decide
                // each cell's share of the row.
                TableRow.LayoutParams rl = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT, 1);
                tableBody.setLayoutParams(rl);

                Element tdElement = trElements.get(j);
                String td = tdElement.html();
                AMLog.d("td: " + td);

                // A plain substring check on the cell's inner HTML. Any cell whose markup contains
                // a center tag is centered both ways, and every other cell is only vertically
                // centered.
                if (td.contains("<center>")) {
                    tableBody.setGravity(Gravity.CENTER);
                } else {
                    tableBody.setGravity(Gravity.CENTER_VERTICAL);
                }

                tableBody.setTextHtml(td);
                row.addView(tableBody);
            }
            rowContainer.addView(row);
        }

        return rowContainer;
    }

    /**
     * An empty string hides the info panel entirely. A non-empty text is shown, but the method
     * does not make a previously hidden panel visible again. A null argument throws on equals.
     */
    public void setDataToInfoView(String infoText) {
        if (infoView != null) {
            // Only exact emptiness hides the panel, so whitespace-only text is still set as info
            // text.
            if (infoText.equals("")) {
                infoView.setVisibility(View.GONE);
            } else {
                infoView.setInfoText(infoText);
            }
        } else {
            AMLog.e(new Exception("InfoView is null"));
        }
    }

    /**
     * Runs once from onViewCreated. It finds all layout children, hides both passage toggles, sets
     * the initial info padding, and wires the info floating button and the scroll listener that
     * keep the button and the info panel in sync.
     */
    private void initBasicViews(View view) {
        TextView tvTimeLabel = (TextView) view.findViewById(R.id.tv_time_left);
        if (tvTimeLabel != null) {
            // The label is looked up with the key time_left and the string resource
            // R.string.time_left passed together. A layout without the timer label skips this
            // step.
            tvTimeLabel.setText(CommonUtils.findString("time_left", R.string.time_left));
        }

        infoView = (InfoView) view.findViewById(R.id.infoView_base_amcat);
        llTimerView = (LinearLayout) view.findViewById(R.id.ll_timer_view);
        togglePassageLabelButton = (ToggleImageButton) view.findViewById(R.id.tglbtn_base_amcat_frag);
        togglePassageLabelButtonRight = (ToggleImageButton) view.findViewById(R.id.tglbtn2_base_amcat_frag);
        // Both toggles start hidden. Subclasses that need them call the visibility setters after
        // setup.
        setTogglePassageVisibility(View.GONE);
        setToggleRightStripVisibility(View.GONE);

        flAnswerContainer = (FrameLayout) view.findViewById(R.id.fl_answer_container);
        flStatementContainer = (FrameLayout) view.findViewById(R.id.fl_statement_container);
        flQuestionContainer = (FrameLayout) view.findViewById(R.id.fl_question_container);
        flSubmitButtonContainer = (FrameLayout) view.findViewById(R.id.fl_submitBtn_container);
        bottomSheetLayout = (CoordinatorLayout) view.findViewById(R.id.cl_bottomsheet_container);

        // Both branches choose the same right padding. Outside the fallback flow the info view is
        // null-checked first. Monolingual screens use activity_horizontal_margin and bilingual or
        // multilingual ones use infoTextPaddingRight.
        if (CommonUtils.shouldFallBackToOldFlow(getActivity())) {
            if (!(isBilingualModule) && !(isMultiLingual)) {
                getInfoView().configureTextPadding(0, 0, (int) getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0);
            } else {
                getInfoView().configureTextPadding(0, 0, (int) getResources().getDimensionPixelSize(R.dimen.infoTextPaddingRight), 0);
            }
        } else {
            if (getInfoView() != null) {
                if (!(isBilingualModule) && !(isMultiLingual)) {
                    getInfoView().configureTextPadding(0, 0, (int) getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0);
                } else {
                    getInfoView().configureTextPadding(0, 0, (int) getResources().getDimensionPixelSize(R.dimen.infoTextPaddingRight), 0);
                }
            }
        }

        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nsv_base_question_activity);
        // The host activity's info floating button reports an analytics event and scrolls the page
        // so the info panel's top edge is at the top of the scroll view. The tracker is obtained
        // on each click.
        getHolderActivity().getFab2Info().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_question_info_cta", R.string.category_question_info_cta))
                        .build());
                // infoView is read without a null check here, so a layout that has a scroll view
                // but no info view throws on this click.
                if (nestedScrollView != null) {
                    nestedScrollView.scrollTo(0, infoView.getTop());
                } else {
                    AMLog.e(new Exception("nestedScrollView is null"));
                }
            }
        });

        if (nestedScrollView != null) {
            // Keeps the info floating button and the info panel mutually exclusive while
            // scrolling. The button hides when any pixel of the panel is on screen and shows when
            // the panel is fully scrolled away.
            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    Rect scrollBounds = new Rect();
                    v.getHitRect(scrollBounds);
                    // getLocalVisibleRect returns true when any part of infoView is visible and
                    // writes the visible region into the rect.
                    if (infoView.getLocalVisibleRect(scrollBounds)) {
                        // Any portion of the infoView, even a single pixel, is within the visible window
                        AMLog.d("infoView visible");
                        // The isShown checks make the hide and show calls, and the padding change,
                        // happen only on a real transition, not on every scroll event.
                        if (getHolderActivity().getFab2Info().isShown()) {
                            getHolderActivity().getFab2Info().hide();
                            onInfoFabShowing(false);
                        }
                    } else {
                        AMLog.d("infoView not visible");
                        if (!getHolderActivity().getFab2Info().isShown()) {
                            getHolderActivity().getFab2Info().show();
                            onInfoFabShowing(true);
                        }
                    }
                }
            });

        }
    }

    /**
     * Right padding of the info text depends on the button state and the language flags. Only a
     * hidden button on a monolingual screen uses activity_horizontal_margin. A shown button, or
     * any bilingual or multilingual screen, uses infoTextPaddingRight.
     */
    public void onInfoFabShowing(boolean isShowing) {
        if (!(isShowing) && !(isBilingualModule) && !(isMultiLingual)) {
            getInfoView().configureTextPadding(0, 0, (int) getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0);
        } else {
            getInfoView().configureTextPadding(0, 0, (int) getResources().getDimensionPixelSize(R.dimen.infoTextPaddingRight), 0);
        }
    }

    /**
     * Shows "current of total" style text through setTextQuestionsCount. A total of zero or less
     * makes the view INVISIBLE, so it keeps its layout space, unlike the string overload which
     * uses GONE.
     */
    public QuestionNumberView setQuestionNumberViewText(int currentQuestionNumber, int totalQuestions) {
        Assert.assertNotNull("QuestionNumberView is not initialised via findViewById(). Please check your code", questionNumberView);
        // For example, (3, 10) shows the view with those counts, while (3, 0) hides it and leaves
        // its text unchanged.
        if (totalQuestions > 0) {
            questionNumberView.setVisibility(View.VISIBLE);
            questionNumberView.setTextQuestionsCount(currentQuestionNumber, totalQuestions);
        } else {
            questionNumberView.setVisibility(View.INVISIBLE);
        }
        return questionNumberView;
    }

    /**
     * The text is applied in both branches, so the view already holds it if it is later made
     * visible. It is shown only when the text is non-empty and the caller reports the question
     * info view as shown.
     */
    public QuestionNumberView setQuestionNumberViewText(String questionNumberText, boolean isQuestionInfoViewShown) {
        Assert.assertNotNull("QuestionNumberView is not initialised via findViewById(). Please check your code", questionNumberView);
        // A null or empty text, or a false flag, removes the view from layout with GONE.
        if (questionNumberText == null || questionNumberText.length() <= 0 || !isQuestionInfoViewShown) {
            questionNumberView.setTextQuestionsCount(questionNumberText);
            questionNumberView.setVisibility(View.GONE);
        } else {
            questionNumberView.setVisibility(View.VISIBLE);
            questionNumberView.setTextQuestionsCount(questionNumberText);
        }
        return questionNumberView;
    }

    /**
     * Creates a themed submit button, registers this fragment through buildNextButton, attaches it
     * to the submit container and stores it as btnSubmit. A second call adds another button
     * alongside the first.
     */
    public AnswerSubmitButtonView createAddSubmitDemoButtonView() {
        Context oldContext = getActivity().getApplicationContext();
        ContextThemeWrapper themedContext = new ContextThemeWrapper(oldContext, R.style.AnswerSubmitViewStyle);
        // The theme wrapper applies AnswerSubmitViewStyle on top of the application context, so
        // the button does not inherit the activity theme.
        btnSubmit = new AnswerSubmitButtonView(themedContext);
        if (TestUtil.checkForNullObject("Either don't override onCreateView() in child fragment or make child Fragment view flSubmitButtonContainer(Frame layout)", btnSubmit)) {
            // Passing this makes onNext-style clicks arrive at the NextClickListener
            // implementation of the concrete subclass.
            btnSubmit.buildNextButton(this);
            addSubmitButtonView(btnSubmit);
            return btnSubmit;
        } else {
            return null;
        }
    }

    /**
     * Same construction as the next button, but buildNextButton is not called, so this fragment is
     * not wired as the button's next listener. The button is put into state 3 and added to the
     * container.
     */
    public AnswerSubmitButtonView createAddMarkForReviewButton() {
        Context oldContext = getActivity().getApplicationContext();
        ContextThemeWrapper themedContext = new ContextThemeWrapper(oldContext, R.style.AnswerSubmitViewStyle);
        btnSubmit = new AnswerSubmitButtonView(themedContext);
        if (TestUtil.checkForNullObject("Either don't override onCreateView() in child fragment or make child Fragment view flSubmitButtonContainer(Frame layout)", btnSubmit)) {
            // 3 = mark-for-review button state
            btnSubmit.setButtonState(3);
            // Uses the same container as the next button, so a screen that creates both holds two
            // children in it.
            addSubmitButtonView(btnSubmit);
            return btnSubmit;
        } else {
            return null;
        }
    }

    /**
     * Builds and wires the next button like createAddSubmitDemoButtonView but does not attach it.
     * The caller must add it somewhere, for example with addSubmitButtonView.
     */
    public AnswerSubmitButtonView createSubmitDemoButtonView() {
        Context oldContext = getActivity().getApplicationContext();
        ContextThemeWrapper themedContext = new ContextThemeWrapper(oldContext, R.style.AnswerSubmitViewStyle);
        btnSubmit = new AnswerSubmitButtonView(themedContext);
        if (TestUtil.checkForNullObject("Either don't override onCreateView() in child fragment or make child Fragment view flSubmitButtonContainer(Frame layout)", btnSubmit)) {
            btnSubmit.buildNextButton(this);

            return btnSubmit;
        } else {
            return null;
        }
    }

    /**
     * Builds a QuestionView from the question data and passes the zoom listener along, presumably
     * for zoomable images in the question.
     */
    public QuestionView getQuestionView(Question question, AnswerImageProceedView.ZoomListener zoomListener) {
        QuestionView questionView = new QuestionView(getActivity().getApplicationContext());
        questionView.fillViewWithData(question, zoomListener);
        return questionView;
    }

    /**
     * Same as the other overload but without a zoom listener.
     */
    public QuestionView getQuestionView(Question question) {
        QuestionView questionView = new QuestionView(getActivity().getApplicationContext());
        questionView.fillViewWithData(question);
        return questionView;
    }

    /**
     * Builds plain text rows from the list in its given order, numbering them 1 to n. There is no
     * preselection. A null or empty list returns an empty group.
     */
    @Deprecated
    public AnswerGroup getTextOnlyOptionViews(AnswerSubmitButtonView btnSubmit, ArrayList<String> optionsList, AnswerView.AnswerSelectListener answerSelectListener) {
        TestUtil.checkForNullObject("AnswerView.AnswerSelectListener is null", answerSelectListener);
        AnswerGroup answerGroup = new AnswerGroup(getActivity().getApplication(), LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llBasedParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        answerGroup.setLayoutParams(llBasedParams);
        // An empty or null options list leaves the group without children, but the group is still
        // returned.
        if (optionsList != null && optionsList.size() > 0) {
            for (int i = 0; i < optionsList.size(); i++) {
                String answerOption = optionsList.get(i);
                AnswerTextView answerView = new AnswerTextView(getActivity().getApplication());
                answerView.setLayoutParams(llBasedParams);
                answerView.setTxtAnswer(answerOption);
                // Numbers are 1-based in list order, so the third string is labelled "3".
                answerView.setTxtAnswerNumber(String.valueOf(i + 1));
                answerView.setAnswerSelectListeners(answerSelectListener);

                answerGroup.addView(answerView);
            }
        }
        return answerGroup;
    }

    //option : A,B,C,D,E
    public AnswerGroup getTextOnlyOptionViews(Question question, AnswerView.AnswerSelectListener answerSelectListener) {
        TestUtil.checkForNullObject("AnswerView.AnswerSelectListener is null", answerSelectListener);
        Context oldContext = getActivity().getApplication();
        ContextThemeWrapper themedContext = new ContextThemeWrapper(oldContext, R.style.TestAppThemeRed);
        AnswerGroup answerGroup = new AnswerGroup(themedContext, LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llBasedParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        answerGroup.setLayoutParams(llBasedParams);
        // With no answer values the group comes back empty.
        if (question.getAnswerValues() != null && question.getAnswerValues().size() > 0) {
            ArrayList<String> keySet = new ArrayList<>(question.getAnswerValues().keySet());
            String selectedValue = null;
            // Preselection only happens in bidirectional modules. Elsewhere selectedValue stays
            // null and no row is clicked.
            boolean isModuleBidirectional = getHolderActivity().checkIfModuleIsBidirectional();
            if (isModuleBidirectional) {
                selectedValue = getSelectedAnswer(question);
            }

            // The sort is lexicographic. The keys optionA to optionE sort into A to E, and that
            // sorted position also drives the displayed number.
            Collections.sort(keySet);
            for (int i = 0; i < keySet.size(); i++) {
                String key = keySet.get(i);
                AnswerTextProceedView answerView = new AnswerTextProceedView(themedContext);
                answerView.setLayoutParams(llBasedParams);
                answerView.setAnswerSelectListeners(answerSelectListener);
                String keyvalue = question.getAnswerValues().get(key);
                boolean shouldMarkAsSelected = false;
                if (selectedValue != null) {
                    if (key.equals(selectedValue)) {
                        shouldMarkAsSelected = true;
                    }
                }
                // Keys outside optionA to optionE match no case, so such a row is added with no
                // answer text but still numbered.
                switch (key) {
                    case "optionA":
                        answerView.setTxtAnswer(question.getOptionA().getData());
                        break;
                    case "optionB":
                        answerView.setTxtAnswer(question.getOptionB().getData());
                        break;
                    case "optionC":
                        answerView.setTxtAnswer(question.getOptionC().getData());
                        break;
                    case "optionD":
                        answerView.setTxtAnswer(question.getOptionD().getData());
                        break;
                    case "optionE":
                        answerView.setTxtAnswer(question.getOptionE().getData());
                        break;
                }
                // The label is the 1-based sorted position, and keyvalue is the value from
                // answerValues. For {optionB:"2", optionA:"1"}, optionA becomes row 1 with value
                // "1".
                answerView.setTxtAnswerNumber(String.valueOf(i + 1), keyvalue);
                answerGroup.addView(answerView, i);
                // performClick runs only after the view is in the group, so the group and the
                // listener see the stored answer just as if the user had tapped it. The key match
                // here is case-sensitive.
                if (shouldMarkAsSelected) {
                    answerView.performClick();
                    previousSelectedAnswer = answerView;

                }
            }
        }

        return answerGroup;
    }

    /**
     * Lays image options out two per row in a GridLayout. In admin mode the image comes from the
     * option data together with the activity; otherwise it comes from the option's saved file
     * path. The same sort and preselection rules apply as for text options.
     */
    public AnswerGroupGridView getImageOnlyOptionViews(Question question, boolean isAdmin,
                                                       AnswerView.AnswerSelectListener answerSelectListener,
                                                       AnswerImageProceedView.ZoomListener zoomListener) {
        TestUtil.checkForNullObject("AnswerView.AnswerSelectListener is null", answerSelectListener);
        Context oldContext = getActivity().getApplicationContext();
        ContextThemeWrapper themedContext = new ContextThemeWrapper(oldContext, R.style.TestAppThemeRed);
        AnswerGroupGridView answerGroupGrid = new AnswerGroupGridView(themedContext);
        // Two columns are fixed, and the placement counters below fill column 0 and then column 1
        // before moving down a row.
        answerGroupGrid.setColumnCount(2);
        LinearLayout.LayoutParams llBasedParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        answerGroupGrid.setLayoutParams(llBasedParams);

        if (question.getAnswerValues() != null && question.getAnswerValues().size() > 0) {
            // The row count is size/2 + 1. For example, 4 options give 3 rows, one of them unused,
            // and 5 options give 3 rows with the last one half filled.
            answerGroupGrid.setRowCount(((question.getAnswerValues().size()) / 2) + 1);
            answerGroupGrid.setUseDefaultMargins(false);
            ArrayList<String> keySet = new ArrayList<>(question.getAnswerValues().keySet());
            String selectedValue = null;
            boolean isModuleBidirectional = getHolderActivity().checkIfModuleIsBidirectional();
            if (isModuleBidirectional) {
                selectedValue = getSelectedAnswer(question);
            }

            // Sorting keeps optionA first, so A and B share row 0, C and D row 1, and E starts row
            // 2.
            Collections.sort(keySet);
            // rowPosictionCounter is the current grid row and cellCounterMod2 alternates between
            // column 0 and column 1.
            int rowPosictionCounter = 0;
            int cellCounterMod2 = 0;

            for (int i = 0; i < keySet.size(); i++) {
                String key = keySet.get(i);
                AnswerImageProceedView answerView = new AnswerImageProceedView(themedContext);
                LinearLayout.LayoutParams llBasedImageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                answerView.setLayoutParams(llBasedImageParams);


                String keyvalue = question.getAnswerValues().get(key);
                boolean shouldMarkAsSelected = false;
                if (selectedValue != null) {
                    // Unlike the text builder, the key match here ignores case.
                    if (key.equalsIgnoreCase(selectedValue)) {
                        shouldMarkAsSelected = true;
                    }
                }
                switch (key) {
                    case "optionA":
                        // The admin path loads from getData() through the activity, and the normal
                        // path loads from getImageSavedPath(). Each option in the switch follows
                        // the same split.
                        if(isAdmin) {
                            answerView.setImageAnswer(getActivity(), question.getOptionA().getData());
                        } else {
                            answerView.setImageAnswer(question.getOptionA().getImageSavedPath());
                        }
                        break;
                    case "optionB":
                        if(isAdmin) {
                            answerView.setImageAnswer(getActivity(), question.getOptionB().getData());
                        } else {
                            answerView.setImageAnswer(question.getOptionB().getImageSavedPath());
                        }
                        break;
                    case "optionC":
                        if(isAdmin) {
                            answerView.setImageAnswer(getActivity(), question.getOptionC().getData());
                        } else {
                            answerView.setImageAnswer(question.getOptionC().getImageSavedPath());
                        }
                        break;
                    case "optionD":
                        if(isAdmin) {
                            answerView.setImageAnswer(getActivity(), question.getOptionD().getData());
                        } else {
                            answerView.setImageAnswer(question.getOptionD().getImageSavedPath());
                        }
                        break;
                    case "optionE":
                        if(isAdmin) {
                            answerView.setImageAnswer(getActivity(), question.getOptionE().getData());
                        } else {
                            answerView.setImageAnswer(question.getOptionE().getImageSavedPath());
                        }
                        break;
                }
                answerView.setTxtAnswerNumber(String.valueOf(i + 1), keyvalue);
                answerView.setAnswerSelectListeners(answerSelectListener);
                answerView.setZoomClickListener(zoomListener);

                // Explicit row and column specs place each cell. For example, the option at sorted
                // index 2 lands at row 1, column 0.
                GridLayout.LayoutParams gridLayoutParams = new GridLayout.LayoutParams();
                gridLayoutParams.rowSpec = GridLayout.spec(rowPosictionCounter);
                gridLayoutParams.columnSpec = GridLayout.spec(cellCounterMod2);
                // A right-column cell gets margin_8 on the left and top and the horizontal margin
                // on the right, and then the next cell moves to a new row. A left-column cell gets
                // the horizontal margin on the left and margin_8 on top.
                if (cellCounterMod2 == 1) {
                    gridLayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.margin_8),
                            getResources().getDimensionPixelSize(R.dimen.margin_8),
                            getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0);

                    rowPosictionCounter++;
                    cellCounterMod2 = 0;
                } else {
                    cellCounterMod2++;
                    gridLayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin),
                            getResources().getDimensionPixelSize(R.dimen.margin_8), 0, 0);
                }
                answerGroupGrid.addView(answerView, gridLayoutParams);
                // The click happens after addView so the grid already contains the view when the
                // listener reacts.
                if (shouldMarkAsSelected) {
                    answerView.performClick();
                    previousSelectedAnswer = answerView;
                }
            }
        }

        return answerGroupGrid;
    }

    /**
     * Builds a vertical list where each option is rendered as text when its type is exactly "TEXT"
     * and as an image otherwise. The sort, numbering, admin image source and preselection rules
     * are shared with the other builders.
     */
    public AnswerGroup getTextImageMixOptionViews(Question question, boolean isAdmin,
                                                  AnswerView.AnswerSelectListener answerSelectListener,
                                                  AnswerImageProceedView.ZoomListener zoomListener) {
        TestUtil.checkForNullObject("AnswerView.AnswerSelectListener is null", answerSelectListener);
        Context oldContext = getActivity().getApplication();
        ContextThemeWrapper themedContext = new ContextThemeWrapper(oldContext, R.style.TestAppThemeRed);
        AnswerGroup answerGroup = new AnswerGroup(themedContext, LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llBasedParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        answerGroup.setLayoutParams(llBasedParams);

        if (question.getAnswerValues() != null && question.getAnswerValues().size() > 0) {
            ArrayList<String> keySet = new ArrayList<>(question.getAnswerValues().keySet());
            String selectedValue = null;
            boolean isModuleBidirectional = getHolderActivity().checkIfModuleIsBidirectional();
            if (isModuleBidirectional) {
                selectedValue = getSelectedAnswer(question);
            }

            Collections.sort(keySet);
            for (int i = 0; i < keySet.size(); i++) {
                // It stays null for keys outside optionA to optionE, and such keys are skipped, so
                // no row is added for them.
                AnswerView answerView = null;
                LinearLayout.LayoutParams llBasedImageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                String key = keySet.get(i);
                String keyvalue = question.getAnswerValues().get(key);
                boolean shouldMarkAsSelected = false;
                if (selectedValue != null) {
                    if (key.equalsIgnoreCase(selectedValue)) {
                        shouldMarkAsSelected = true;
                    }
                }


                switch (key) {
                    case "optionA":
                        // The type comparison is case-sensitive and null-safe. Any other type,
                        // including null, takes the image branch, which also gets the zoom
                        // listener.
                        if ("TEXT".equals(question.getOptionA().getType())) {
                            answerView = new AnswerTextProceedView(themedContext);
                            ((AnswerTextProceedView) answerView).setTxtAnswer(question.getOptionA().getData());
                            ((AnswerTextProceedView) answerView).setAnswerSelectListeners(answerSelectListener);
                            answerView.setTxtAnswerNumber(String.valueOf(i + 1), keyvalue);
                        } else {
                            answerView = new AnswerImageProceedView(themedContext);
                            if (isAdmin) {
                                ((AnswerImageProceedView) answerView).setImageAnswer(getActivity(), question.getOptionA().getData());
                            } else {
                                ((AnswerImageProceedView) answerView).setImageAnswer(question.getOptionA().getImageSavedPath());
                            }
                            ((AnswerImageProceedView) answerView).setAnswerSelectListeners(answerSelectListener);
                            answerView.setTxtAnswerNumber(String.valueOf(i + 1), keyvalue);
                            ((AnswerImageProceedView) answerView).setZoomClickListener(zoomListener);

                        }
                        break;
                    case "optionB":
                        if ("TEXT".equals(question.getOptionB().getType())) {
                            answerView = new AnswerTextProceedView(themedContext);
                            ((AnswerTextProceedView) answerView).setTxtAnswer(question.getOptionB().getData());
                            ((AnswerTextProceedView) answerView).setAnswerSelectListeners(answerSelectListener);
                            answerView.setTxtAnswerNumber(String.valueOf(i + 1), keyvalue);
                        } else {
                            answerView = new AnswerImageProceedView(themedContext);
                            if (isAdmin) {
                                ((AnswerImageProceedView) answerView).setImageAnswer(getActivity(), question.getOptionB().getData());
                            } else {
                                ((AnswerImageProceedView) answerView).setImageAnswer(question.getOptionB().getImageSavedPath());
                            }
                            ((AnswerImageProceedView) answerView).setAnswerSelectListeners(answerSelectListener);
                            answerView.setTxtAnswerNumber(String.valueOf(i + 1), keyvalue);
                            ((AnswerImageProceedView) answerView).setZoomClickListener(zoomListener);
                        }
                        break;
                    case "optionC":
                        if ("TEXT".equals(question.getOptionC().getType())) {
                            answerView = new AnswerTextProceedView(themedContext);
                            ((AnswerTextProceedView) answerView).setTxtAnswer(question.getOptionC().getData());
                            ((AnswerTextProceedView) answerView).setAnswerSelectListeners(answerSelectListener);
                            answerView.setTxtAnswerNumber(String.valueOf(i + 1), keyvalue);
                        } else {
                            answerView = new AnswerImageProceedView(themedContext);
                            if (isAdmin) {
                                ((AnswerImageProceedView) answerView).setImageAnswer(getActivity(), question.getOptionC().getData());
                            } else {
                                ((AnswerImageProceedView) answerView).setImageAnswer(question.getOptionC().getImageSavedPath());
                            }
                            ((AnswerImageProceedView) answerView).setAnswerSelectListeners(answerSelectListener);
                            answerView.setTxtAnswerNumber(String.valueOf(i + 1), keyvalue);
                            ((AnswerImageProceedView) answerView).setZoomClickListener(zoomListener);
                        }
                        break;
                    case "optionD":
                        if ("TEXT".equals(question.getOptionD().getType())) {
                            answerView = new AnswerTextProceedView(themedContext);
                            ((AnswerTextProceedView) answerView).setTxtAnswer(question.getOptionD().getData());
                            ((AnswerTextProceedView) answerView).setAnswerSelectListeners(answerSelectListener);
                            answerView.setTxtAnswerNumber(String.valueOf(i + 1), keyvalue);
                        } else {
                            answerView = new AnswerImageProceedView(themedContext);
                            if (isAdmin) {
                                ((AnswerImageProceedView) answerView).setImageAnswer(getActivity(), question.getOptionD().getData());
                            } else {
                                ((AnswerImageProceedView) answerView).setImageAnswer(question.getOptionD().getImageSavedPath());
                            }
                            ((AnswerImageProceedView) answerView).setAnswerSelectListeners(answerSelectListener);
                            answerView.setTxtAnswerNumber(String.valueOf(i + 1), keyvalue);
                            ((AnswerImageProceedView) answerView).setZoomClickListener(zoomListener);
                        }
                        break;
                    case "optionE":
                        if ("TEXT".equals(question.getOptionE().getType())) {
                            answerView = new AnswerTextProceedView(themedContext);
                            ((AnswerTextProceedView) answerView).setTxtAnswer(question.getOptionE().getData());
                            ((AnswerTextProceedView) answerView).setAnswerSelectListeners(answerSelectListener);
                            answerView.setTxtAnswerNumber(String.valueOf(i + 1), keyvalue);
                        } else {
                            answerView = new AnswerImageProceedView(themedContext);
                            if (isAdmin) {
                                ((AnswerImageProceedView) answerView).setImageAnswer(getActivity(), question.getOptionE().getData());
                            } else {
                                ((AnswerImageProceedView) answerView).setImageAnswer(question.getOptionE().getImageSavedPath());
                            }
                            ((AnswerImageProceedView) answerView).setAnswerSelectListeners(answerSelectListener);
                            answerView.setTxtAnswerNumber(String.valueOf(i + 1), keyvalue);
                            ((AnswerImageProceedView) answerView).setZoomClickListener(zoomListener);
                        }
                        break;
                    default:
                        break;
                }
                // Because skipped keys add nothing, the index i passed to addView can exceed the
                // child count if an unknown key sorts before a known one.
                if (answerView != null) {
                    // Image rows are indented by the horizontal margin. Text rows only get the
                    // margin_8 top spacing.
                    if (answerView instanceof AnswerImageProceedView) {
                        llBasedImageParams.setMargins(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin),
                                getResources().getDimensionPixelSize(R.dimen.margin_8),
                                0, 0);
                    } else {
                        llBasedImageParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.margin_8), 0, 0);

                    }
                    answerView.setLayoutParams(llBasedImageParams);
                    answerGroup.addView(answerView, i);
                    // The row is clicked after insertion so the group's selection state matches
                    // the stored response.
                    if (shouldMarkAsSelected) {
                        answerView.performClick();
                        previousSelectedAnswer = answerView;

                    }
                }
            }
        }
        return answerGroup;
    }

    /**
     * The int passed to RecordPlayView picks its mode: 0, 1, 2 or 3 across these four getters.
     */
    public RecordPlayView getRecoderView(RecordingListener recordingListener) {
        // Only this mode takes a listener, so completion callbacks are reported only for the
        // recorder view.
        RecordPlayView recordPlayView = new RecordPlayView(getActivity().getApplication(), 0);
        recordPlayView.setRecordCompleteListener(recordingListener);
        return recordPlayView;

    }


    /**
     * Mode 1 with no listener attached. Every getter here builds the view on the application
     * context.
     */
    public RecordPlayView getAudioPlayerView() {
        RecordPlayView recordPlayView = new RecordPlayView(getActivity().getApplication(), 1);
        return recordPlayView;

    }

    /**
     * Mode 2, returned without any listener.
     */
    public RecordPlayView getDualRecorderPlayerView() {
        RecordPlayView recordPlayView = new RecordPlayView(getActivity().getApplication(), 2);
        return recordPlayView;
    }

    public RecordPlayView getDualAudioPlayerView() {
        RecordPlayView recordPlayView = new RecordPlayView(getActivity().getApplication(), 3);
        return recordPlayView;
    }

    /**
     * Subclasses fill these containers in assembleViewFromParts. Each getter returns null if the
     * layout lacked the id.
     */
    public FrameLayout getFlStatementContainer() {
        return flStatementContainer;
    }

    public FrameLayout getFlQuestionContainer() {
        return flQuestionContainer;
    }

    public NestedScrollView getNestedScrollView() {
        return nestedScrollView;
    }

    public FrameLayout getFlAnswerContainer() {
        return flAnswerContainer;
    }

    public CoordinatorLayout getBottomSheetContainer() {
        return bottomSheetLayout;
    }

    public FrameLayout getSubmitButtonContainer() {
        return flSubmitButtonContainer;
    }

    /**
     * The button from the latest create call, or null if none was created.
     */
    public AnswerSubmitButtonView getBtnSubmit() {
        return btnSubmit;
    }

    /**
     * hide/show submit button
     *
     * @param visible true => show button, false => hide button
     */
    public void setSubmitButtonVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden button frees its space. btnSubmit must already
        // exist, since it is not null-checked.
        int visibility = visible ? View.VISIBLE : View.GONE;
        btnSubmit.setVisibility(visibility);
    }

    /**
     * Builds one SJT row per statement, from 1 to getNumStatements(), mapping 1 to 5 onto
     * statements A to E. The best and worst listener is attached to every row. A null question
     * gives an empty group.
     */
    public AnswerGroupSJT getSJTOptionViews(Question question, AnswerGroupSJT.BestWorstAnswerListener answerSelectListener) {
        TestUtil.checkForNullObject("AnswerView.AnswerSelectListener is null", answerSelectListener);
        Context oldContext = getActivity();
        ContextThemeWrapper themedContext = new ContextThemeWrapper(oldContext, R.style.TestAppThemeRed);
        AnswerGroupSJT answerGroup = new AnswerGroupSJT(getActivity().getApplication(), LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llBasedParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        answerGroup.setLayoutParams(llBasedParams);
        if (question != null) {
            String statementText = null;
            // Rows are numbered from 1, so with 4 statements the labels run 1 to 4 and use
            // statements A to D.
            for (int i = 1; i <= question.getNumStatements(); i++) {
                switch (i) {
                    case 1:
                        statementText = question.getStatementA();
                        break;
                    case 2:
                        statementText = question.getStatementB();
                        break;
                    case 3:
                        statementText = question.getStatementC();
                        break;
                    case 4:
                        statementText = question.getStatementD();
                        break;
                    case 5:
                        statementText = question.getStatementE();
                        break;
                }
                // Rows use the activity-based themed context, while the group itself is built on
                // the application context.
                AnswerViewSJT answerView = new AnswerViewSJT(themedContext);
                answerView.setLayoutParams(llBasedParams);
                answerView.setTxtAnswer(statementText);
                answerView.setTxtAnswerNumber(String.valueOf(i));
                answerView.setAnswerSelectListeners(answerSelectListener);
                answerView.setTag(i + 1);

                answerGroup.addView(answerView);
            }
        }

        return answerGroup;
    }

    /**
     * Builds one personality row per option, from 1 to getNumOptions(), using option data A to E.
     * A stored response equal to the option number marks that row.
     */
    public AnswerGroup getPersonalityOptionViews(Question question, AnswerView.AnswerSelectListener answerSelectListener) {
        Context oldContext = getActivity();
        ContextThemeWrapper themedContext = new ContextThemeWrapper(oldContext, R.style.TestAppThemeRed);
        AnswerGroup answerGroup = new AnswerGroup(themedContext, LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llBasedParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        answerGroup.setLayoutParams(llBasedParams);
        if (question != null) {
            String answerOption = null;
            // Here the tag and the displayed number are both i, so the tag of the first option is
            // 1.
            for (int i = 1; i <= question.getNumOptions(); i++) {
                switch (i) {
                    case 1:
                        answerOption = question.getOptionA().getData();
                        break;
                    case 2:
                        answerOption = question.getOptionB().getData();
                        break;
                    case 3:
                        answerOption = question.getOptionC().getData();
                        break;
                    case 4:
                        answerOption = question.getOptionD().getData();
                        break;
                    case 5:
                        answerOption = question.getOptionE().getData();
                        break;
                }
                AnswerViewPersonality answerView = new AnswerViewPersonality(themedContext);
                answerView.setLayoutParams(llBasedParams);
                answerView.setAnswerText(answerOption);
                answerView.setAnswerListener(answerSelectListener);
                answerView.setTag(i);
                answerView.setAnswerNumber(String.valueOf(i));
                //todo check option number and Response
                if (question.getAnswerResponse() != null && question.getAnswerResponse() != "") {
                    if (String.valueOf(i).equalsIgnoreCase(question.getAnswerResponse())) {  //todo handle case
                        previousSelectedAnswer = answerView;
                        answerView.setSelectedAnswer();
                    }
                }
                answerGroup.addView(answerView);
            }
        }

        return answerGroup;
    }

    /**
     * Builds read-only statement rows, without listeners, one for each statement from 1 to
     * getNumStatements(), each labelled with its position.
     */
    public AnswerGroupSJT getPersonalityStatementViews(Question question) {
        Context oldContext = getActivity();
        ContextThemeWrapper themedContext = new ContextThemeWrapper(oldContext, R.style.TestAppThemeRed);
        AnswerGroupSJT answerGroup = new AnswerGroupSJT(getActivity().getApplication(), LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llBasedParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        answerGroup.setLayoutParams(llBasedParams);
        if (question != null) {
            String statementText = null;
            for (int i = 1; i <= question.getNumStatements(); i++) {
                switch (i) {
                    case 1:
                        statementText = question.getStatementA();
                        break;
                    case 2:
                        statementText = question.getStatementB();
                        break;
                    case 3:
                        statementText = question.getStatementC();
                        break;
                    case 4:
                        statementText = question.getStatementD();
                        break;
                    case 5:
                        statementText = question.getStatementE();
                        break;
                }
                StatementViewPersonality answerView = new StatementViewPersonality(themedContext);
                answerView.setLayoutParams(llBasedParams);
                answerView.setStatementText(statementText);
                // The localized statement string is used as a format pattern with i as its
                // argument, so it needs a matching placeholder.
                answerView.setOptionNumberView(String.format(CommonUtils.findString("statement", R.string.statement), i));
                answerView.setTag(i);
                answerGroup.addView(answerView);
            }
        }

        return answerGroup;
    }

    /**
     * Separate from initBasicViews but called right after it in onViewCreated.
     */
    private void initQuestionNumberView(View view) {
        questionNumberView = (QuestionNumberView) view.findViewById(R.id.questionNumberView);
    }

    /**
     * Add basic question elements to its place
     */
    public abstract void assembleViewFromParts();

    /**
     * Exists so createTable can get a row from a static context. It returns a bare row with no
     * layout params.
     */
    public static TableRow createMainLayout(Context context) {

        TableRow tableRow = new TableRow(context);
        return tableRow;
    }

    /**
     * Returns only what was passed to setQuestionView, and null before that.
     */
    public View getQuestionView() {
        return mQuestionView;
    }

    public void setQuestionView(View mQuestionView) {
        this.mQuestionView = mQuestionView;
    }

    /**
     * Logs instead of throwing when the layout has no left toggle. initBasicViews calls it to hide
     * the toggle at startup.
     */
    public void setTogglePassageVisibility(int visibility) {
        if (togglePassageLabelButton != null) {
            togglePassageLabelButton.setVisibility(visibility);
        } else {
            AMLog.e(" togglePassageLabelButton is null");
        }
    }

    public ToggleImageButton getTogglePassageLabelButton() {
        return togglePassageLabelButton;
    }

    /**
     * Same guard as the left toggle, for the right strip toggle.
     */
    public void setToggleRightStripVisibility(int visibility) {
        if (togglePassageLabelButtonRight != null) {
            togglePassageLabelButtonRight.setVisibility(visibility);
        } else {
            AMLog.e(" togglePassageLabelButtonRight is null");
        }
    }

    public ToggleImageButton getTogglePassageLabelButtonRight() {
        return togglePassageLabelButtonRight;
    }

    public InfoView getInfoView() {
        return infoView;
    }

    public LinearLayout getLlTimerView() {
        return llTimerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public UndoView getUndoView() {
        return undoView;
    }

    /**
     * Creates the undo control whenever the activity is not finishing, but puts it into the given
     * container only when isPreviousShown is true. getUndoView therefore returns a view even if it
     * was never attached.
     */
    public void bindUndoButton(FrameLayout previous) {
        // The finishing check avoids building views for an activity that is already closing, and
        // then undoView stays unchanged.
        if (!getActivity().isFinishing()) {
            undoView = new UndoView(getActivity(), new UndoView.HandlePreviousClick() {
                @Override
                public void onPreviousClick() {

                    // A "previous" request is sent as an Intent whose action is the string
                    // PREVIOUS, so the receiving callback must match that exact action.
                    Intent mIntent = new Intent();
                    mIntent.setAction("PREVIOUS");
                    interactionListener.onActionPerformed(mIntent);

                }

            });
            // isPreviousShown must be set before this call, because the view is not added later if
            // the flag changes.
            if (isPreviousShown) {
                previous.addView(undoView);
            }
        }
    }

    /**
     * Lets callers restore or compare the answer that a builder preselected.
     */
    public AnswerView getPreviousSelectedAnswer() {
        return previousSelectedAnswer;
    }

    /**
     * Maps a stored response value back to its option key. With answerValues {optionA:"1",
     * optionB:"2"} and response "2", it returns "optionB". It returns null when the response is
     * null or empty or when no value matches.
     */
    public String getSelectedAnswer(Question question) {
        String selectedValue;
        // getAnswerValues is used without a null check, so the callers in this class check it
        // first.
        if (question.getAnswerResponse() != null && !TextUtils.isEmpty(question.getAnswerResponse())) {
            String answerResponse = question.getAnswerResponse();
            ArrayList<String> keySet = new ArrayList<>(question.getAnswerValues().keySet());
            ArrayList<String> valueSet = new ArrayList<>(question.getAnswerValues().values());
            // The i-th key is paired with the i-th value, which relies on keySet and values
            // iterating in the same order. The first matching value wins if values repeat.
            for (int i = 0; i < keySet.size(); i++) {
                if (valueSet.get(i).equals(answerResponse)) {
                    String selectedKey = keySet.get(i);
                    return selectedKey;
                }
            }
        }
        // Reached when there is no response or no value equals it. Callers treat null as no
        // preselection.
        selectedValue = null;
        return selectedValue;
    }
}

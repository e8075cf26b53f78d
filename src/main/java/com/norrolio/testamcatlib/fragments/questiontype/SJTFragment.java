/*
 * Shows a situational-judgement question where the candidate marks one option as best and one as
 * worst, then passes that choice to the host activity as an Intent. onCreate reads the question
 * and module flags from the arguments, and assembleViewFromParts builds the question, an optional
 * tutorial image, the answer group and the submit button in that order. Every selection from the
 * answer group is stored in bestWorstAnswerMap, which handleAnswerViewClick rescans to fill
 * answerMap and to set the submit button's state. When the arguments ask for a tutorial, the first
 * overlay screen opens here after layout, and the public startScreenB, C and D methods open the
 * later screens (types 1 to 3).
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.tutorial.SJTMCQTutorialHelper;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerGroupSJT;
import com.norrolio.testamcatlib.views.AnswerImageProceedView;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.AnswerViewSJT;
import com.norrolio.testamcatlib.views.QuestionView;

import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SJTFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SJTFragment extends BaseAmcatQuestionFragment implements AnswerSubmitButtonView.NextClickListener {

    /**
     * Read from EXTRA_QUESTION_MODEL in onCreate; every bind step and every tutorial bundle reads
     * from it.
     */
    private Question questionModel;
    private int totalQuestionCount;
    /**
     * Raw selections keyed by answer number, with value 1 for best and 2 for worst as
     * handleAnswerViewClick reads them.
     */
    private MyLinkedHashMap<String, Integer> bestWorstAnswerMap = new MyLinkedHashMap<>();
    /**
     * Result sent on submit, with keys "best" and "worst" mapped to parsed answer numbers; the
     * code here only puts into it and never removes entries.
     */
    private MyLinkedHashMap<String, Integer> answerMap = new MyLinkedHashMap<String, Integer>();
    /**
     * Set in onAttach and cleared in onDetach; onNextClickListener sends the answer through it.
     */
    private FragmentSingleButtonInteractionCallback interactionListener;
    private boolean shouldShowTutorial;
    /**
     * Created only when the tutorial is on and the question type is 152; the tutorial screens
     * measure these buttons to place their overlays.
     */
    private ImageView sjtAnimSoundBtn;
    private ImageView sjtAnimPlayBtn;
    private AnswerSubmitButtonView submitButtonView;
    private AnswerGroupSJT answerGroupSJT;
    /**
     * Kept in a field so startScreenD can replay selections through the same path a user tap
     * takes.
     */
    private AnswerGroupSJT.BestWorstAnswerListener bestWorstAnswerListener;

    public SJTFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle must carry the EXTRA_ keys that onCreate reads.
     */
    public static SJTFragment newInstance(Bundle extras) {
        SJTFragment fragment = new SJTFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the exception is only logged and every field keeps its default: a
        // null question, a count of 0 and false flags.
        if (getArguments() != null) {
            questionModel = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            totalQuestionCount = getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
            isBilingualModule = getArguments().getBoolean("EXTRA_IS_BILINGUAL_MODULE");
            isMultiLingual = getArguments().getBoolean("EXTRA_IS_MULTILINGUAL_MODULE");
            shouldShowTutorial = getArguments().getBoolean("EXTRA_SHOULD_DISPLAY_TUTORIAL", false);
        } else {
            AMLog.e(new Exception("Bundle is null"));
        }
    }

    @Override
    public void assembleViewFromParts() {

        bindQuestionView();
        bindAnimationViewTutorialImage();
        bindAnswerViewSJT();
        bindSubmitView();

        // Runs last because showSJTMCQTutorial reads answerGroupSJT and submitButtonView, which
        // the bind calls above create.
        displayTutorial(shouldShowTutorial);

    }

    private void bindQuestionView() {
        setDataToInfoView(questionModel.getDirections());
        // Shows the question number against the module total.
        setQuestionNumberViewText(questionModel.getQuestionNumber(), totalQuestionCount);

        QuestionView questionView = getQuestionView(questionModel, new AnswerImageProceedView.ZoomListener() {
            @Override
            public void onZoomClickedListener(String imageURL) {

            }
        });
        setQuestionView(questionView);
        getFlQuestionContainer().addView(questionView);
    }

    private void bindAnimationViewTutorialImage() {
        // Builds a full-width background image with a play icon centred on it and a volume icon at
        // the top right. It then shows the statement container that holds them.
        if (shouldShowTutorial) {
            if (questionModel.getQuestionType() == 152) {
                RelativeLayout sjtAnimLayout = new RelativeLayout(getActivity());

                ImageView sjtAnim = new ImageView(getActivity());
                sjtAnim.setImageResource(R.drawable.confrence_bg);
                sjtAnim.setScaleType(ImageView.ScaleType.FIT_XY);
                // -1 is MATCH_PARENT for the width and -2 is WRAP_CONTENT for the height.
                sjtAnimLayout.addView(sjtAnim, new RelativeLayout.LayoutParams(-1, -2));

                sjtAnimPlayBtn = new ImageView(getActivity());
                RelativeLayout.LayoutParams sjtPlayBtnParams = new RelativeLayout.LayoutParams(-2, -2);
                sjtPlayBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                sjtPlayBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
                sjtAnimPlayBtn.setImageResource(R.drawable.ic_play);
                sjtAnimLayout.addView(sjtAnimPlayBtn, sjtPlayBtnParams);

                sjtAnimSoundBtn = new ImageView(getActivity());
                RelativeLayout.LayoutParams sjtSoundBtnParams = new RelativeLayout.LayoutParams(-2, -2);
                sjtSoundBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Layout margins are in raw pixels, so these are 10 px, not dp.
                sjtSoundBtnParams.rightMargin = 10;
                sjtSoundBtnParams.topMargin = 10;
                sjtAnimSoundBtn.setImageResource(R.drawable.ic_volume);
                sjtAnimLayout.addView(sjtAnimSoundBtn, sjtSoundBtnParams);

                getFlStatementContainer().addView(sjtAnimLayout);
                getFlStatementContainer().setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindAnswerViewSJT() {
        bestWorstAnswerListener = new AnswerGroupSJT.BestWorstAnswerListener() {
            @Override
            public void onAnswerSelected(String AnswerNumber, int position) {
                // Stores the selection first so the rescan below sees it.
                bestWorstAnswerMap.put(AnswerNumber, position);
                handleAnswerViewClick();
            }
        };
        answerGroupSJT = getSJTOptionViews(questionModel, bestWorstAnswerListener);
        getFlAnswerContainer().addView(answerGroupSJT);
    }

    private void bindSubmitView() {
        submitButtonView = createAddSubmitDemoButtonView();
    }

    /**
     * Counts best and worst marks across all selections. For example, {"2"→1, "4"→2} gives one of
     * each, so answerMap becomes {best=2, worst=4} and the button state is 1. With {"2"→1, "3"→1},
     * bestCount is 2 and the state is -1. Values other than 1 or 2 add to neither count. A key
     * that is not numeric makes parseInt throw NumberFormatException.
     */
    private void handleAnswerViewClick() {
        if (bestWorstAnswerMap.size() > 0) {
            int bestCount = 0, worstCount = 0;
            for (int i = 0; i < bestWorstAnswerMap.size(); i++) {
                int selectedType = bestWorstAnswerMap.getValue(i);
                switch (selectedType) {
                    case 1:
                        bestCount++;
                        answerMap.put("best", Integer.parseInt(bestWorstAnswerMap.getKey(i)));
                        break;
                    case 2:
                        worstCount++;
                        answerMap.put("worst", Integer.parseInt(bestWorstAnswerMap.getKey(i)));
                        break;
                }
            }
            if (bestCount == 1 && worstCount == 1) {
                //activate submit button
                submitButtonView.setButtonState(1);
            } else {
                //deactivate button
                submitButtonView.setButtonState(-1);
            }
        } else {
            submitButtonView.setButtonState(-1);
        }
    }

    /**
     * The extra key and action are the ones the host reads; the answer map goes in unchanged.
     */
    private Intent prepareAnswerIntent(MyLinkedHashMap<String, Integer> answerMap) {
        Intent intent = new Intent();
        intent.setAction("ACTION_SIMPLE_MCQ_QUESTION_COMPLETE");
        intent.putExtra("EXTRA_SELECTED_ANSWER_MAP", answerMap);
        return intent;
    }

    private void handleOnAttach(Context context) {
        // The host must implement the callback, or attaching fails at once with a
        // RuntimeException.
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both onAttach overloads route here, so it may run twice for the same host; assigning the
        // same object again changes nothing.
        handleOnAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void onNextClickListener() {
        AMLog.d("selected answer best worst : " + answerMap);

        interactionListener.onActionPerformed(prepareAnswerIntent(answerMap));
    }

    private void displayTutorial(boolean show) {
        if (show) {
            showSJTMCQTutorial();
        }
    }

    /**
     * Waits for the submit button's first global layout, removing the listener so it fires only
     * once. It then waits view_inflation_delay before measuring the target view, so the overlay
     * gets real on-screen bounds.
     */
    private void showSJTMCQTutorial() {

        //Scroll Change Listener
        getScrollView().setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }
        });

        if (answerGroupSJT != null) {
            submitButtonView.getViewTreeObserver().
                    addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    submitButtonView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    submitButtonView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The fragment may detach during the delay; with no
                                            // activity there is nothing to measure or show.
                                            if (getActivity() == null) return;
                                            Bundle bundle = new Bundle();
                                            // Type 152 starts at screen 0 on the play button. Any
                                            // other type scrolls down and starts at screen 2 on
                                            // the answer group, skipping the animation screens.
                                            if (questionModel.getQuestionType() == 152) {
                                                bundle.putInt("EXTRA_SCREEN_TYPE", 0);
                                                bundle.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), sjtAnimPlayBtn));
                                            } else {
                                                // 10000 is past the content height, and
                                                // NestedScrollView.scrollTo clamps it to the bottom.
                                                getScrollView().scrollTo(0, 10000);
                                                bundle.putInt("EXTRA_SCREEN_TYPE", 2);
                                                bundle.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), answerGroupSJT));
                                            }
                                            bundle.putParcelable("EXTRA_QUESTION_OBJECT", questionModel);

                                            SJTMCQTutorialHelper.getSjtmcqOverlayDialog((QuestionFlowActivity) getActivity())
                                                    .initTutorial(bundle);
                                        }
                                    }, getResources().getInteger(R.integer.view_inflation_delay));
                                }
                            });
        }
    }

    /**
     * Opens screen 1 around the sound button, so it needs the type-152 layout that created
     * sjtAnimSoundBtn.
     */
    public void startScreenB() {

        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), sjtAnimSoundBtn));
        bundle.putInt("EXTRA_SCREEN_TYPE", 1);
        bundle.putParcelable("EXTRA_QUESTION_OBJECT", questionModel);

        SJTMCQTutorialHelper.getSjtmcqOverlayDialog((QuestionFlowActivity) getActivity())
                .initTutorial(bundle);
    }

    public void startScreenC() {
        // Switches the icon to mute, then posts two runnables. They run in posting order, so the
        // answer group is measured after the scroll.
        sjtAnimSoundBtn.setImageResource(R.drawable.ic_mute);
        getScrollView().post(new Runnable() {
            @Override
            public void run() {
                getScrollView().scrollTo(0, 10000);
            }
        });
        getScrollView().post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), answerGroupSJT));
                bundle.putInt("EXTRA_SCREEN_TYPE", 2);
                bundle.putParcelable("EXTRA_QUESTION_OBJECT", questionModel);

                SJTMCQTutorialHelper.getSjtmcqOverlayDialog((QuestionFlowActivity) getActivity())
                        .initTutorial(bundle);
            }
        });
    }

    /**
     * Replays answerPositionMap through the answer listener, which updates both maps and the
     * button as taps would. It then marks the matching views best (status 3) or worst (status 1)
     * by trimmed answer number and clicks them. Finally it scrolls to the bottom and opens screen
     * 3 on the submit button.
     */
    public void startScreenD(MyLinkedHashMap<String, Integer> answerPositionMap, MyLinkedHashMap<String, String> answerMap) {

        for (int i = 0; i < answerPositionMap.size(); i++) {
            Map.Entry entry = answerPositionMap.getEntry(i);
            // Keys must be Strings and values Integers, or these casts throw ClassCastException.
            bestWorstAnswerListener.onAnswerSelected((String) entry.getKey(), (Integer) entry.getValue());
        }
        String bestAnswer = answerMap.get("best");
        String worstAnswer = answerMap.get("worst");
        for (int i = 0; i < answerGroupSJT.getChildCount(); i++) {
            AnswerViewSJT answerView = (AnswerViewSJT) answerGroupSJT.getChildAt(i);
            String answerNumber = answerView.getTxtAnswerNumber().trim();
            if (answerNumber.equals(bestAnswer)) {
                answerView.setStatus(3);
                answerView.performClick();
            } else if (answerNumber.equals(worstAnswer)) {
                answerView.setStatus(1);
                answerView.performClick();
            }
        }

        getScrollView().scrollTo(0, 10000);
        // Posting defers the measurement until after the scroll has been applied.
        getScrollView().post(new Runnable() {
            @Override
            public void run() {

                Bundle bundle = new Bundle();
                bundle.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), submitButtonView));
                bundle.putInt("EXTRA_SCREEN_TYPE", 3);
                bundle.putParcelable("EXTRA_QUESTION_OBJECT", questionModel);

                SJTMCQTutorialHelper.getSjtmcqOverlayDialog((QuestionFlowActivity) getActivity())
                        .initTutorial(bundle);
            }
        });
    }

    /**
     * Looked up in the host activity's layout on every call, so callers need the fragment
     * attached.
     */
    private NestedScrollView getScrollView() {
        return (NestedScrollView) getActivity().findViewById(R.id.nsv_base_question_activity);
    }

}

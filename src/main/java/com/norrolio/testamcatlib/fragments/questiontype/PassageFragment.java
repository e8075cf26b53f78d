/*
 * Shows a question's passage in a TextPassageView on the platform Fragment, reading the question
 * from the arguments in onCreate. onViewCreated labels the toggle after the passage type, fills
 * the view once and wires the toggle button to move the host's ViewPager to page 1. Image zoom
 * clicks open a zoom dialog. Each time the page becomes visible to the user, an analytics event is
 * sent through the tracker.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.application.TestAmcatLibApp;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.contentdemo.QuestionDemoActivity;
import com.norrolio.testamcatlib.fragments.dialogs.ImageZoomDialogFragment;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.AnswerImageProceedView;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.TextPassageView;
import com.norrolio.testamcatlib.views.ToggleImageButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class PassageFragment extends Fragment {
    private FragmentSingleButtonInteractionCallback mListener;
    private Question question;
    private Tracker mTracker;

    public PassageFragment() {
        // Required empty public constructor
    }

    public static PassageFragment newInstance(Bundle bundle) {
        PassageFragment fragment = new PassageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate; the activity is available at this point, so its application
        // context can be used.
        mTracker=BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            question=getArguments().getParcelable("EXTRA_QUESTION_MODEL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_passage, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextPassageView passageView=(TextPassageView) view.findViewById(R.id.passage_base_amcat);
        ToggleImageButton button = (ToggleImageButton) passageView.findViewById(R.id.tglbtn_passage);

        CustomTextView viewTogglePassageButton = (CustomTextView) passageView.findViewById(R.id.tv_passage_view);
        // Default label, which stays in place when a single entry has a type other than TEXT,
        // VIDEO or IMAGE.
        viewTogglePassageButton.setText(CommonUtils.findString("label_passage" , R.string.label_passage));


        if (question != null) {
            ArrayList<TagData> passage = question.getPassage();
            // Only a passage with exactly one entry picks the label by that entry's type; an empty
            // list or several entries always show the passage label.
            if (passage != null && passage.size() == 1) {
                TagData tagData = passage.get(0);
                if (tagData.getType().equals("TEXT"))
                    viewTogglePassageButton.setText(CommonUtils.findString("label_passage" , R.string.label_passage));
                else if (tagData.getType().equals("VIDEO"))
                    viewTogglePassageButton.setText(CommonUtils.findString("label_video" , R.string.label_video));
                else if (tagData.getType().equals("IMAGE"))
                    viewTogglePassageButton.setText(CommonUtils.findString("label_image" , R.string.label_image));
            } else
                viewTogglePassageButton.setText(CommonUtils.findString("label_passage" , R.string.label_passage));
        }
        // Fills the view with the whole question once, at the first non-null entry, and then
        // breaks; null entries are skipped, and a list holding only nulls leaves the view
        // unfilled.
        if (question != null && question.getPassage() != null) for (TagData tagData : question.getPassage()) {
            if (tagData != null) {
                passageView.fillPassageWithData(question, new AnswerImageProceedView.ZoomListener() {
                    @Override
                    public void onZoomClickedListener(String imagePath) {
                        AMLog.d("Imagepath for passage image zoom : " + imagePath);
                        handleZoomClick(imagePath);
                    }
                });
                break;
            }
        }

        // The toggle is shown whenever the passage list exists, even an empty one, because this
        // check ignores its size.
        if (question != null && question.getPassage() != null) {
            if (button != null) {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final ViewPager viewPager;
                        try{
                            // QuestionFlowActivity is tried first and any other host is cast to
                            // QuestionActivity; when that cast fails, the catch block treats the
                            // host as a QuestionDemoActivity.
                            if (getActivity() instanceof QuestionFlowActivity) {
                                viewPager = ((QuestionFlowActivity) getActivity()).getViewPager();
                            } else {
                                viewPager = ((QuestionActivity) getActivity()).getViewPager();
                            }
                            if(viewPager != null){
                                viewPager.setCurrentItem(1);// index value to switch to question frag
                            }

                        }catch(ClassCastException e){
                            QuestionDemoActivity questionDemoActivity = (QuestionDemoActivity) getActivity();
                            final ViewPager   viewPagerQuestionDemo = questionDemoActivity.getViewPager();
                            if(viewPagerQuestionDemo != null){
                                viewPagerQuestionDemo.setCurrentItem(1);// index value to switch to question frag
                            }
                        }
                    }
                });
            } else {
                AMLog.e(" togglePassageLabelButton is null");
            }
        }
    }

    /**
     * Passes the clicked image path to the zoom dialog under its bundle key and shows it with the
     * platform fragment manager.
     */
    private void handleZoomClick(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_IMAGE_ZOOM_TARGET", path);
        ImageZoomDialogFragment imageZoomDialogFragment = ImageZoomDialogFragment.newInstance(bundle);
        imageZoomDialogFragment.show(getFragmentManager(), "ImageZoomDialogFragment");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the callback fails at attach time with a
        // RuntimeException.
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
        // Cleared so the host is not referenced after detach.
        mListener = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The pager marks the page visible before the fragment is created, so before onCreate
            // has set the tracker; the application's tracker is the same one.
            if (mTracker == null) {
                mTracker = BaseAnalytics.getDefaultTracker(TestAmcatLibApp.getContext());
            }

            // The event carries only a category and is sent again on each change to visible, so
            // repeated page flips count every time.
            String categoryPassageCta = CommonUtils.findString("category_passage_cta" , R.string.category_passage_cta);

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(categoryPassageCta)
                    .build());
        }

    }
}

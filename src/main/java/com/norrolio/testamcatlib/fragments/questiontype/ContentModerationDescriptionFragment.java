/*
 * Shows two tabs of content-moderation reference pages, one for community guidelines and one for
 * objectionable words, both built from a property model parsed from JSON in the fragment's
 * arguments. The model is parsed in onCreate, before any view exists, so the pager adapter created
 * later in onCreateView can hand it to each child page. The adapter's pages are child fragments
 * under this fragment's own child manager, and the tab strip takes its titles from that adapter. A
 * toggle image switches the host activity's pager to item 1 without animation.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.fragments.CommunityGuidlinesFragment;
import com.norrolio.testamcatlib.fragments.ObjectionableWordsFragment;
import com.norrolio.testamcatlib.model.ContentModerationClientPropertyModel;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentModerationDescriptionFragment extends Fragment {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ImageView mImageView;
    /**
     * Set once in onCreate and shared by every page the adapter creates.
     */
    private ContentModerationClientPropertyModel mModel;

    public ContentModerationDescriptionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Arguments must exist and hold this key, so instances should be built through
            // newInstance with a filled bundle.
            String json = getArguments().getString("EXTRA_Client_Additional_Properties");
            mModel = ContentModerationClientPropertyModel.parseModdel(new JSONObject(json));
        } catch (JSONException e) {
            // A JSON parse failure is rethrown unchecked, carrying the parse message, so the
            // fragment fails during creation instead of running without a model.
            throw new NullPointerException(e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_content_moderation_description, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        mTabLayout = view.findViewById(R.id.tab_layout_content_moderation);
        mViewPager = view.findViewById(R.id.viewPager_content_moderation);
        mImageView = view.findViewById(R.id.question_toggle_button);
        // Uses the child fragment manager so the tab pages belong to this fragment rather than to
        // the activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        // Links the tabs to the pager, so tab labels come from getPageTitle and selecting a tab
        // moves the pager.
        mTabLayout.setupWithViewPager(mViewPager);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assumes the host is a QuestionFlowActivity, otherwise this cast throws; a null
                // pager is skipped.
                ViewPager viewPager = ((QuestionFlowActivity) getActivity()).getViewPager();
                if (viewPager != null) {
                    viewPager.setCurrentItem(1, false);
                }
            }
        });

    }


    /**
     * Stores the caller's bundle as the arguments that onCreate reads the JSON string from.
     */
    public static Fragment newInstance(Bundle data) {
        Fragment fragment = new ContentModerationDescriptionFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Inner, non-static class so getItem can read the enclosing fragment's parsed model.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the guidelines page; any other position falls to the
            // objectionable-words page, which with a count of 2 means position 1.
            switch (position) {
                case 0:
                    return CommunityGuidlinesFragment.newInstance(mModel);

                default:
                    return ObjectionableWordsFragment.newInstance(mModel);

            }

        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle, which treat every index other than
            // 0 as the second page.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Coummunity Guidlines";

                default:
                    return "Objectionable Words";
            }
        }
    }
}

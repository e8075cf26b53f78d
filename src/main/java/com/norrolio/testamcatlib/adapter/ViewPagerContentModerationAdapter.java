/*
 * Feeds a two-page pager for a content moderation question: position 0 shows the description
 * fragment and position 1 the question fragment. Both are created from the bundle passed in at
 * construction.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.fragments.questiontype.ContentModerationDescriptionFragment;
import com.norrolio.testamcatlib.fragments.questiontype.ContentModerationQuestionFragment;

public class ViewPagerContentModerationAdapter extends FragmentStatePagerAdapter{
    private final int NUM_PAGES = 2;
    private Bundle bundle;

    public ViewPagerContentModerationAdapter(FragmentManager fm, Bundle data){
        super(fm);
        bundle = data;
    }

    @Override
    public Fragment getItem(int position) {
        AMLog.d("monitor inside switch");
        switch (position) {
            case 0:
                return ContentModerationDescriptionFragment.newInstance(bundle);
            case 1:
                // Needs a parcelable under EXTRA_QUESTION_MODEL; without one, toString throws
                // NullPointerException while the page is being created.
                AMLog.d("Active Question" + bundle.getParcelable("EXTRA_QUESTION_MODEL").toString());
                return ContentModerationQuestionFragment.newInstance(bundle);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Fixed at two, matching the two cases in getItem.
        return NUM_PAGES;
    }

}

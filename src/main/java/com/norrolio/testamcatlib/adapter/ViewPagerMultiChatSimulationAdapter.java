/*
 * Feeds a three-page pager for a multi-chat simulation question. Positions 0, 1 and 2 map to the
 * multi-chat SOP, talk and database search fragments. The single bundle passed in at construction
 * goes to each page's newInstance, so all pages share its data.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.fragments.questiontype.MultiChatSimulationDbSearchFragment;
import com.norrolio.testamcatlib.fragments.questiontype.MultiChatSimulationSopFragment;
import com.norrolio.testamcatlib.fragments.questiontype.MultiChatSimulationTalkFragment;

public class ViewPagerMultiChatSimulationAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept equal to the number of cases in getItem, so every position the pager requests has a
     * fragment.
     */
    private static final int NUM_ITEMS = 3;
    private final Bundle bundle;

    public ViewPagerMultiChatSimulationAdapter(FragmentManager fragmentManager, Bundle data) {
        super(fragmentManager);
        this.bundle = data;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return MultiChatSimulationSopFragment.newInstance(bundle);

            case 1:
                return MultiChatSimulationTalkFragment.newInstance(bundle);

            case 2:
                return MultiChatSimulationDbSearchFragment.newInstance(bundle);
            default:
                // Positions beyond 2 are logged as an exception and return null instead of
                // throwing.
                AMLog.e(new Exception("index not defined"));
                return null;
        }
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }
}

/*
 * Feeds a three-page pager for a chat simulation question. Positions 0, 1 and 2 map to the SOP,
 * talk and database search fragments. Every page receives the same bundle given at construction,
 * so all three fragments read the same data.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.fragments.questiontype.ChatSimulationDatabaseSearchFragment;
import com.norrolio.testamcatlib.fragments.questiontype.ChatSimulationSopFragment;
import com.norrolio.testamcatlib.fragments.questiontype.ChatSimulationTalkFragment;

public class ViewPagerChatSimulationAdapter extends FragmentStatePagerAdapter {

    /**
     * Matches the three cases in getItem; a larger value would let the pager ask for an index that
     * only logs an error and returns null.
     */
    private static final int NUM_ITEMS = 3;
    private final Bundle bundle;

    public ViewPagerChatSimulationAdapter(FragmentManager fragmentManager, Bundle data) {
        super(fragmentManager);
        bundle = data;
    }

    @Override
    public Fragment getItem(int index) {

        switch (index) {
            case 0:
                return ChatSimulationSopFragment.newInstance(bundle);

            case 1:
                return ChatSimulationTalkFragment.newInstance(bundle);

            case 2:
                return ChatSimulationDatabaseSearchFragment.newInstance(bundle);

            default:
                // An index outside 0 to 2 is logged as an exception rather than thrown, and no
                // fragment is returned.
                AMLog.e(new Exception("index not defined"));
                return null;
        }
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }
}

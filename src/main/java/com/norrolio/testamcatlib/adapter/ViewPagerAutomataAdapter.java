/*
 * Feeds a two-page pager for an automata question: page 0 shows the question and page 1 the
 * editor. Both are built by their fragment's newInstance from the single bundle given at
 * construction.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.fragments.AutomataEditorFragment;
import com.norrolio.testamcatlib.fragments.questiontype.AutomataQuestionFragment;

public class ViewPagerAutomataAdapter extends FragmentStatePagerAdapter {
    private final int NUM_PAGES = 2;
    private Bundle bundle;

    public ViewPagerAutomataAdapter(FragmentManager fm, Bundle data) {
        super(fm);
        bundle = data;
    }

    @Override
    public Fragment getItem(int position) {
        AMLog.d("monitor inside switch");
        switch (position) {
            case 0:
                return AutomataQuestionFragment.newInstance(bundle);
            case 1:
                // Expects a parcelable under EXTRA_QUESTION_MODEL in the bundle; if it is absent,
                // toString throws NullPointerException before the editor is created.
                AMLog.d("Active Question" + bundle.getParcelable("EXTRA_QUESTION_MODEL").toString());
                return AutomataEditorFragment.newInstance(bundle);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }
}

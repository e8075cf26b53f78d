/*
 * Feeds a two-page pager that shows a passage on page 0 and a multiple-choice question on page 1.
 * Both pages get the same bundle, so the question page works from the data the passage came with.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.fragments.questiontype.PassageFragment;
import com.norrolio.testamcatlib.fragments.questiontype.SimpleMCQFragment;

public class ViewPagerPassageAdapter extends FragmentStatePagerAdapter {

	private static final int NUM_ITEMS = 2;
	private final Bundle mBundle;

	public ViewPagerPassageAdapter(FragmentManager fragmentManager, Bundle bundle) {
		super(fragmentManager);
		this.mBundle = bundle;
	}

	@Override
	public Fragment getItem(int index) {
		
		switch (index) {
		case 0:
			return PassageFragment.newInstance(mBundle);

		case 1:
			return SimpleMCQFragment.newInstance(mBundle);

		default:
			// Any other index is logged, not thrown, and yields null.
			AMLog.e(new Exception("index not defined"));
			return null;
		}
	}

	@Override
	public int getCount() {
		return NUM_ITEMS;
	}
}

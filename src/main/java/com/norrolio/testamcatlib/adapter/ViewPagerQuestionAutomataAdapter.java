/*
 * Feeds a tabbed pager for an automata question with question, test case and output tabs. It
 * builds a fresh bundle for each page from the question model and the flags it was given. The
 * label array drives both the page count and the tab titles.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.norrolio.testamcatlib.fragments.questiontype.AutomataOutputViewFragment;
import com.norrolio.testamcatlib.fragments.questiontype.AutomataQuestionViewFragment;
import com.norrolio.testamcatlib.fragments.questiontype.AutomataTestCaseViewFragment;
import com.norrolio.testamcatlib.model.Question;

public class ViewPagerQuestionAutomataAdapter extends FragmentStatePagerAdapter {

	/**
	 * Its length sets getCount, and index i titles the fragment that getItem(i) builds, so the
	 * order must follow the switch.
	 */
	private String[] automataTabLabels = new String[] { "QUESTION", "TEST CASES", "OUTPUT" };
	private Question question;
	private int totalQuestionCount;
	private boolean shouldShowTutorial;

	public ViewPagerQuestionAutomataAdapter(final FragmentManager fm, final Question question, final int totalQuestionCount, final boolean shouldShowTutorial) {
		super(fm);
		this.question = question;
		this.totalQuestionCount = totalQuestionCount;
		this.shouldShowTutorial = shouldShowTutorial;
	}

	@Override
	public Fragment getItem(final int position) {

		// A new bundle per call keeps each fragment's arguments separate from the others.
		Bundle bundle = new Bundle();

		bundle.putBoolean("EXTRA_SHOULD_DISPLAY_TUTORIAL", shouldShowTutorial);
		bundle.putParcelable("EXTRA_QUESTION_MODEL", question);

		// In tutorial mode the module total is forced to 2, so a question count of 20 is passed on
		// as 2; otherwise the count given at construction is used.
		if (shouldShowTutorial) {
			bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", 2);
		} else {
			bundle.putInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE", totalQuestionCount);
		}

		switch (position) {
		case 0:
			return AutomataQuestionViewFragment.newInstance(bundle);
		case 1:
			return AutomataTestCaseViewFragment.newInstance(bundle);
		case 2:
			return AutomataOutputViewFragment.newInstance(bundle);
		default:
			return null;

		}

	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions outside 0 to 2 throw ArrayIndexOutOfBoundsException.
		return automataTabLabels[position];
	}

	@Override
	public int getCount() {
		return automataTabLabels.length;
	}

}

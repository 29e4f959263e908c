/*
 * Each click starts CardAchievementFragment through TerminalActivity.startPage, with the
 * fragment's host activity and a null third argument.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.card.CardAchievementFragment;

/**
 * Achievement button listener. It opens the card page inside TerminalActivity.
 */
class AchievementClickListener implements View.OnClickListener
{
	final ProfileMainFragment fragment;

	AchievementClickListener(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		// The host activity is read at click time rather than stored, so the fragment's current
		// one is used.
		TerminalActivity.startPage(this.fragment.getActivity(), CardAchievementFragment.class, null);
	}
}

package com.meltavex.tcamera.android.profile;

import android.view.View;

/**
 * Doubt button listener. It opens the panel that tells how to get more experience.
 */
class DoubtClickListener implements View.OnClickListener
{
	final ProfileMainFragment fragment;

	DoubtClickListener(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		this.fragment.getMoreExLayout.setVisibility(View.VISIBLE);
	}
}

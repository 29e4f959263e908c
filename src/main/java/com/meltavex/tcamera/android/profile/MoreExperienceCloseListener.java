/*
 * Hides the fragment's getMoreExLayout panel on a click by setting it GONE; DoubtClickListener
 * shows the same panel again.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

/**
 * Close button of the "more experience" panel.
 */
class MoreExperienceCloseListener implements View.OnClickListener
{
	final ProfileMainFragment fragment;

	MoreExperienceCloseListener(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		this.fragment.getMoreExLayout.setVisibility(View.GONE);
	}
}

package com.meltavex.tcamera.android.profile;

import android.view.View;

/**
 * Close button of the "more experience" panel.
 */
class ProfileMainFragment$21 implements View.OnClickListener
{
	final ProfileMainFragment fragment;

	ProfileMainFragment$21(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		this.fragment.getMoreExLayout.setVisibility(8);
	}
}

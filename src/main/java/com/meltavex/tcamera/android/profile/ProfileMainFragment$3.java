package com.meltavex.tcamera.android.profile;

import android.view.View;

/**
 * Back button listener. It closes the page.
 */
class ProfileMainFragment$3 implements View.OnClickListener
{
	final ProfileMainFragment fragment;

	ProfileMainFragment$3(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		this.fragment.getActivity().finish();
	}
}

/*
 * Finishes the activity hosting the given profile fragment when clicked, keeping that fragment
 * from construction onward.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

/**
 * Back button listener. It closes the page.
 */
class BackClickListener implements View.OnClickListener
{
	final ProfileMainFragment fragment;

	BackClickListener(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		this.fragment.getActivity().finish();
	}
}

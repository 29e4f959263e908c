package com.meltavex.tcamera.android.profile;

/**
 * Hides the login progress layout. It runs on the UI thread from hideLoading.
 */
class ProfileMainFragment$15 implements Runnable
{
	final ProfileMainFragment fragment;

	ProfileMainFragment$15(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		this.fragment.duringLoginLayout.setVisibility(8);
	}
}

package com.meltavex.tcamera.android.profile;

/**
 * Shows the login progress layout in place of the unlogin layout. It runs on the UI thread from
 * showLoading.
 */
class ProfileMainFragment$16 implements Runnable
{
	final ProfileMainFragment fragment;

	ProfileMainFragment$16(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		this.fragment.unloginLayout.setVisibility(8);
		this.fragment.duringLoginLayout.setVisibility(0);
	}
}

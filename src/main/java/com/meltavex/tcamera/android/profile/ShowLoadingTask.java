package com.meltavex.tcamera.android.profile;

import android.view.View;

/**
 * Shows the login progress layout in place of the unlogin layout. It runs on the UI thread from
 * showLoading.
 */
class ShowLoadingTask implements Runnable
{
	final ProfileMainFragment fragment;

	ShowLoadingTask(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		this.fragment.unloginLayout.setVisibility(View.GONE);
		this.fragment.duringLoginLayout.setVisibility(View.VISIBLE);
	}
}

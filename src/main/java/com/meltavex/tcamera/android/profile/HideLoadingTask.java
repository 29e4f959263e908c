package com.meltavex.tcamera.android.profile;

import android.view.View;

/**
 * Hides the login progress layout. It runs on the UI thread from hideLoading.
 */
class HideLoadingTask implements Runnable
{
	final ProfileMainFragment fragment;

	HideLoadingTask(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		this.fragment.duringLoginLayout.setVisibility(View.GONE);
	}
}

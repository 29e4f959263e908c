package com.meltavex.tcamera.android.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Profile refresh receiver (ACTION_REFRESH_PROFILE). It reloads the profile, the works and the
 * head.
 */
class ProfileRefreshReceiver extends BroadcastReceiver
{
	final ProfileMainFragment fragment;

	ProfileRefreshReceiver(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.fragment.refreshProfile();
		this.fragment.loadHeadImage();
	}
}

package com.meltavex.tcamera.android.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * List update receiver ("update_listView"). The works changed, so they are reloaded.
 */
class ListUpdateReceiver extends BroadcastReceiver
{
	final ProfileMainFragment fragment;

	ListUpdateReceiver(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.fragment.refreshProfile();
	}
}

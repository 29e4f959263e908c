package com.meltavex.tcamera.android.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.tcamera.mx.R;

/**
 * Logout receiver (R.string.action_log_out). It returns the page to the unlogin layout and drops
 * the works of the user who left.
 */
class LogoutReceiver extends BroadcastReceiver
{
	final ProfileMainFragment fragment;

	LogoutReceiver(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.fragment.unloginLayout.setVisibility(0);
		this.fragment.duringLoginLayout.setVisibility(8);
		this.fragment.pullListView.setVisibility(8);
		this.fragment.items.clear();
		this.fragment.adapter.refreshItems(this.fragment.items);
		this.fragment.profileImgLayout.setBackgroundResource(R.drawable.registered_icon_head_portrait);
	}
}

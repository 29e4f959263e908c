package com.meltavex.tcamera.android.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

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
		this.fragment.unloginLayout.setVisibility(View.VISIBLE);
		this.fragment.duringLoginLayout.setVisibility(View.GONE);
		this.fragment.pullListView.setVisibility(View.GONE);
		this.fragment.items.clear();
		this.fragment.adapter.refreshItems(this.fragment.items);
		this.fragment.profileImgLayout.setBackgroundResource(R.drawable.registered_icon_head_portrait);
	}
}

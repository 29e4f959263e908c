package com.meltavex.tcamera.android.profile;

import android.view.View;

import com.meltavex.tcamera.android.account.SettingsPage;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;

/**
 * Settings button listener.
 */
class ProfileMainFragment$4 implements View.OnClickListener
{
	final ProfileMainFragment fragment;

	ProfileMainFragment$4(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		// Opens the settings page inside TerminalActivity with no arguments.
		TerminalActivity.startPage(this.fragment.getActivity(), SettingsPage.class, null);
	}
}

/*
 * Opens the settings page through TerminalActivity from the fragment's activity when the view is
 * clicked, passing no extra arguments.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

import com.meltavex.tcamera.android.account.SettingsPage;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;

class SettingsClickListener implements View.OnClickListener
{
	final ProfileMainFragment fragment;

	SettingsClickListener(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		TerminalActivity.startPage(this.fragment.getActivity(), SettingsPage.class, null);
	}
}

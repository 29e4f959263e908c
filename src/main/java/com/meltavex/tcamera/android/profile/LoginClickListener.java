package com.meltavex.tcamera.android.profile;

import android.view.View;

import com.meltavex.tcamera.android.account.ActionConstants;

/**
 * Login button listener of the unlogin layout. It opens the login page.
 */
class LoginClickListener implements View.OnClickListener
{
	final ProfileMainFragment fragment;

	LoginClickListener(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		ActionConstants.startLogin(this.fragment.getActivity(), 0);
	}
}

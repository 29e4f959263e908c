package com.meltavex.tcamera.android.profile;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the "more experience" panel. It keeps touches on the panel from reaching the
 * page below.
 */
class ProfileMainFragment$25 implements View.OnTouchListener
{
	final ProfileMainFragment fragment;

	ProfileMainFragment$25(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return true;
	}
}

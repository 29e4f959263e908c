package com.meltavex.tcamera.android.profile;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the "more experience" panel. A touch outside its card (the card takes its own)
 * closes the panel; touches on the panel are kept from reaching the page below.
 */
class MoreExperienceTouchListener implements View.OnTouchListener
{
	final ProfileMainFragment fragment;

	MoreExperienceTouchListener(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			this.fragment.getMoreExLayout.setVisibility(View.GONE);
		return true;
	}
}

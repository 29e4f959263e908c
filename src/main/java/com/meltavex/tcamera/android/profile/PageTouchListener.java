package com.meltavex.tcamera.android.profile;

import android.view.MotionEvent;
import android.view.View;

/**
 * Page touch listener. A touch that reaches the page itself closes the "more experience" panel.
 */
class PageTouchListener implements View.OnTouchListener
{
	final ProfileMainFragment fragment;

	PageTouchListener(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN && this.fragment.getMoreExLayout.getVisibility() == View.VISIBLE)
			this.fragment.getMoreExLayout.setVisibility(View.GONE);
		return false;
	}
}

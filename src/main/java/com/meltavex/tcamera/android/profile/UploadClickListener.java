package com.meltavex.tcamera.android.profile;

import android.view.View;

/**
 * Upload button listener. The button beside the head changes the head, as a tap on the head does.
 */
class UploadClickListener implements View.OnClickListener
{
	final ProfileMainFragment fragment;

	UploadClickListener(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		this.fragment.profileImgLayout.performClick();
	}
}

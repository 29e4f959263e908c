/*
 * Shows the logged-in list and hides the sign-in and during-sign-in layouts when the fragment
 * resumes. With no cached head URL, the head area gets the registration portrait as its
 * background. Otherwise it gets the framed background and loads the image from AppState.headUrl.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.utils.AppState;

class ResumeLoggedInLayoutTask implements Runnable
{
	final ProfileMainFragment fragment;

	ResumeLoggedInLayoutTask(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		this.fragment.unloginLayout.setVisibility(View.GONE);
		this.fragment.duringLoginLayout.setVisibility(View.GONE);
		this.fragment.pullListView.setVisibility(View.VISIBLE);
		this.fragment.listView.setVisibility(View.VISIBLE);
		if (AppState.headUrl == null)
			this.fragment.profileImgLayout.setBackgroundResource(R.drawable.registered_icon_head_portrait);
		else {
			this.fragment.profileImgLayout.setBackgroundResource(R.drawable.mypage_portrait_miaobian);

			this.fragment.headImage.setImageUrl(AppState.headUrl);
		}
	}
}

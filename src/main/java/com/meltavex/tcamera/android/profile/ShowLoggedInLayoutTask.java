/*
 * Switches the fragment to its logged-in layout after a login notice. It hides the sign-in
 * layouts, shows the list, gives the head area its framed background and loads AppState.headUrl.
 * Unlike ResumeLoggedInLayoutTask, it uses the URL as it stands.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.utils.AppState;

class ShowLoggedInLayoutTask implements Runnable
{
	final ProfileMainFragment fragment;

	ShowLoggedInLayoutTask(ProfileMainFragment fragment)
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
		this.fragment.profileImgLayout.setBackgroundDrawable(this.fragment.getResources().getDrawable(R.drawable.mypage_portrait_miaobian));

		this.fragment.headImage.setImageUrl(AppState.headUrl);
	}
}

package com.meltavex.tcamera.android.profile;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.utils.AppState;

/**
 * Shows the new head on the UI thread and caches its URL in AppState.
 */
class ProfileMainFragment$18$1 implements Runnable
{
	final ProfileMainFragment$18 listener;
	final String headUrl;

	ProfileMainFragment$18$1(ProfileMainFragment$18 listener, String headUrl)
	{
		this.listener = listener;
		this.headUrl = headUrl;
	}

	@Override
	public void run()
	{
		AppState.headUrl = this.headUrl;
		this.listener.fragment.profileImgLayout.setBackgroundResource(R.drawable.mypage_portrait_miaobian);
		this.listener.fragment.headImage.setImageUrl(this.headUrl);
	}
}

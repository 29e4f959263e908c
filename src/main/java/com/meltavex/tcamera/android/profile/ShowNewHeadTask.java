package com.meltavex.tcamera.android.profile;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.utils.AppState;

/**
 * Shows the new head on the UI thread and caches its URL in AppState.
 */
class ShowNewHeadTask implements Runnable
{
	final HeadUrlResponseListener listener;
	final String headUrl;

	ShowNewHeadTask(HeadUrlResponseListener listener, String headUrl)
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

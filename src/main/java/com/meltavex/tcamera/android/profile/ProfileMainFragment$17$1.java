package com.meltavex.tcamera.android.profile;

import com.meltavex.tcamera.network.ApiRequest;
import com.meltavex.tcamera.network.ResponseListener;
import com.meltavex.tcamera.utils.json.ApiResponse;

/**
 * Upload response listener. It hands the result to the UI thread.
 */
class ProfileMainFragment$17$1
	implements ResponseListener
{
	final ProfileMainFragment$17 listener;

	ProfileMainFragment$17$1(ProfileMainFragment$17 listener)
	{
		this.listener = listener;
	}

	@Override
	public void onResponse(ApiRequest request, ApiResponse result)
	{
		// A fragment no longer attached (the user has left) drops the answer.
		this.listener.fragment.runOnUi(new ProfileMainFragment$17$1$1(this, result, request));
	}
}

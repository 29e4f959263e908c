package com.meltavex.tcamera.android.profile;

import com.meltavex.tcamera.network.ApiRequest;
import com.meltavex.tcamera.network.ResponseListener;
import com.meltavex.tcamera.utils.json.ApiResponse;
import com.meltavex.tcamera.utils.json.JsonApiResponse;

/**
 * Profile info listener. It passes the response to the UI thread.
 */
class ProfileMainFragment$11
	implements ResponseListener
{
	final ProfileMainFragment fragment;

	ProfileMainFragment$11(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onResponse(ApiRequest request, ApiResponse result)
	{
		JsonApiResponse response = (JsonApiResponse)result;
		// The fragment must still be attached when the response arrives.
		this.fragment.getActivity().runOnUiThread(new ProfileMainFragment$11$1(this, response, request));
	}
}

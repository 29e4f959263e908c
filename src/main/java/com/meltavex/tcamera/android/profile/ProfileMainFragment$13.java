package com.meltavex.tcamera.android.profile;

import android.util.Log;

import com.meltavex.tcamera.network.ApiRequest;
import com.meltavex.tcamera.network.ResponseListener;
import com.meltavex.tcamera.utils.json.ApiResponse;
import com.meltavex.tcamera.utils.json.JsonApiResponse;

/**
 * Photo list listener. It moves handling onto the UI thread.
 */
class ProfileMainFragment$13
	implements ResponseListener
{
	final ProfileMainFragment fragment;

	ProfileMainFragment$13(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onResponse(ApiRequest request, ApiResponse result)
	{
		JsonApiResponse response = (JsonApiResponse)result;
		Log.d("mkim", "map:" + response.toJsonString());
		// A fragment no longer attached (the user has left) drops the answer.
		this.fragment.runOnUi(new ProfileMainFragment$13$1(this, response, request));
	}
}

package com.meltavex.tcamera.android.profile;

import android.util.Log;

import com.meltavex.tcamera.network.ApiRequest;
import com.meltavex.tcamera.network.ResponseListener;
import com.meltavex.tcamera.utils.json.ApiResponse;
import com.meltavex.tcamera.utils.json.JsonApiResponse;

/**
 * List response listener. It keeps the refresh and load-more flags of the request that created it.
 */
class ProfileMainFragment$10
	implements ResponseListener
{
	final ProfileMainFragment fragment;
	final boolean isRefresh;
	final boolean isLoadMore;

	ProfileMainFragment$10(ProfileMainFragment fragment, boolean isRefresh, boolean isLoadMore)
	{
		this.fragment = fragment;
		this.isRefresh = isRefresh;
		this.isLoadMore = isLoadMore;
	}

	@Override
	public void onResponse(ApiRequest request, ApiResponse result)
	{
		JsonApiResponse response = (JsonApiResponse)result;
		Log.d("mkim", "map:" + response.toJsonString());
		// The fragment must still be attached, because getActivity() is dereferenced here.
		this.fragment.getActivity().runOnUiThread(new ProfileMainFragment$10$1(this, response, request));
	}
}

/*
 * Receives a works-list answer, logs its raw JSON, and passes it with the request to an
 * ApplyWorksListTask posted through the fragment's runOnUi. loadData fixes the two flags per
 * request, and the task reads them to choose between refresh and load-more handling.
 */
package com.meltavex.tcamera.android.profile;

import android.util.Log;

import com.meltavex.tcamera.network.ApiRequest;
import com.meltavex.tcamera.network.ResponseListener;
import com.meltavex.tcamera.utils.json.ApiResponse;
import com.meltavex.tcamera.utils.json.JsonApiResponse;

class WorksListResponseListener
	implements ResponseListener
{
	final ProfileMainFragment fragment;
	final boolean isRefresh;
	final boolean isLoadMore;

	WorksListResponseListener(ProfileMainFragment fragment, boolean isRefresh, boolean isLoadMore)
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
		// A fragment no longer attached (the user has left) drops the answer.
		this.fragment.runOnUi(new ApplyWorksListTask(this, response, request));
	}
}

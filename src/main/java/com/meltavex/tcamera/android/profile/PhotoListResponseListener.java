/*
 * Receives the photo-list answer, logs its raw JSON, and hands it with the request to an
 * ApplyPhotoListTask. The task is posted through the fragment's runOnUi, so all list and view
 * changes happen there.
 */
package com.meltavex.tcamera.android.profile;

import android.util.Log;

import com.meltavex.tcamera.network.ApiRequest;
import com.meltavex.tcamera.network.ResponseListener;
import com.meltavex.tcamera.utils.json.ApiResponse;
import com.meltavex.tcamera.utils.json.JsonApiResponse;

class PhotoListResponseListener
	implements ResponseListener
{
	final ProfileMainFragment fragment;

	PhotoListResponseListener(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onResponse(ApiRequest request, ApiResponse result)
	{
		JsonApiResponse response = (JsonApiResponse)result;
		Log.d("mkim", "map:" + response.toJsonString());
		// A fragment no longer attached (the user has left) drops the answer.
		this.fragment.runOnUi(new ApplyPhotoListTask(this, response, request));
	}
}

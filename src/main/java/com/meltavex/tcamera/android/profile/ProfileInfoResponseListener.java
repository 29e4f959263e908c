/*
 * Receives the profile-info answer and passes it, with its request, to an ApplyProfileInfoTask
 * posted through the fragment's runOnUi, which fills the header and caches the values in AppState.
 */
package com.meltavex.tcamera.android.profile;

import com.meltavex.tcamera.network.ApiRequest;
import com.meltavex.tcamera.network.ResponseListener;
import com.meltavex.tcamera.utils.json.ApiResponse;
import com.meltavex.tcamera.utils.json.JsonApiResponse;

class ProfileInfoResponseListener
	implements ResponseListener
{
	final ProfileMainFragment fragment;

	ProfileInfoResponseListener(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onResponse(ApiRequest request, ApiResponse result)
	{
		JsonApiResponse response = (JsonApiResponse)result;
		// A fragment no longer attached (the user has left) drops the answer.
		this.fragment.runOnUi(new ApplyProfileInfoTask(this, response, request));
	}
}

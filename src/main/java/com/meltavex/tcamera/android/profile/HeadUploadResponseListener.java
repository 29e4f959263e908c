package com.meltavex.tcamera.android.profile;

import com.meltavex.tcamera.network.ApiRequest;
import com.meltavex.tcamera.network.ResponseListener;
import com.meltavex.tcamera.utils.json.ApiResponse;

/**
 * Upload response listener. It hands the result to the UI thread.
 */
class HeadUploadResponseListener
	implements ResponseListener
{
	final HeadUploadTask listener;

	HeadUploadResponseListener(HeadUploadTask listener)
	{
		this.listener = listener;
	}

	@Override
	public void onResponse(ApiRequest request, ApiResponse result)
	{
		// A fragment no longer attached (the user has left) drops the answer.
		this.listener.fragment.runOnUi(new HeadUploadResultTask(this, result, request));
	}
}

/*
 * Reports the result of a head-image upload. A JSON answer that AppUtils.isSuccess accepts and
 * whose "result" is 1 shows a success toast and asks RequestManager for the user's head URLs, with
 * the answer going to the fragment's headUrlCallback. Every other case shows the failure toast.
 */
package com.meltavex.tcamera.android.profile;

import com.meltavex.tcamera.network.ApiRequest;
import com.meltavex.tcamera.network.RequestManager;
import com.meltavex.tcamera.android.utils.AppState;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.utils.json.ApiResponse;
import com.meltavex.tcamera.utils.json.JsonApiResponse;

class HeadUploadResultTask implements Runnable
{
	final HeadUploadResponseListener listener;
	final ApiResponse result;
	final ApiRequest request;

	HeadUploadResultTask(HeadUploadResponseListener listener, ApiResponse result, ApiRequest request)
	{
		this.listener = listener;
		this.result = result;
		this.request = request;
	}

	@Override
	public void run() {
		// Any other answer, or one that is not JSON, is told as a failure.
		if ((this.result instanceof JsonApiResponse)) {
			JsonApiResponse response = (JsonApiResponse)this.result;
			if ((AppUtils.isSuccess(this.request, response)) && (response.getNum("result") == 1L)) {
				AppUtils.showToast("上传头像成功", false);
				// Reaches the fragment through two hops, HeadUploadResponseListener and then
				// HeadUploadTask.
				RequestManager.getHeadUrls(AppState.userId, 4, this.listener.listener.fragment.headUrlCallback);
				// Returning here stops the failure toast below from also showing.
				return;
			}
		}
		AppUtils.showToast("上传头像失败", false);
	}
}

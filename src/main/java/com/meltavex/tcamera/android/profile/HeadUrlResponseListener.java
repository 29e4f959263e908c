/*
 * Handles the head-URL answer by taking the first entry of "url_list" and reading "main_url" from
 * its "user_urls" object. When that URL is not empty, it posts a ShowNewHeadTask through the
 * fragment's runOnUi to show the new head.
 */
package com.meltavex.tcamera.android.profile;

import android.text.TextUtils;

import com.meltavex.tcamera.network.ApiRequest;
import com.meltavex.tcamera.network.ResponseListener;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.utils.json.ApiResponse;
import com.meltavex.tcamera.utils.json.JsonApiResponse;
import com.meltavex.tcamera.utils.json.JsonArray;

class HeadUrlResponseListener
	implements ResponseListener
{
	final ProfileMainFragment fragment;

	HeadUrlResponseListener(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onResponse(ApiRequest request, ApiResponse response)
	{
		JsonApiResponse jsonResponse = (JsonApiResponse)response;
		if (AppUtils.isSuccess(request, jsonResponse))
		{
			JsonArray array = jsonResponse.getJsonArray("url_list");
			// A missing "url_list" or a null first entry ends here, leaving the view unchanged.
			if (array != null)
			{
				JsonApiResponse firstEntry = (JsonApiResponse)array.get(0);
				if (firstEntry != null)
				{
					final JsonApiResponse userUrls = firstEntry.getJsonObject("user_urls");
					final String headUrl = userUrls.getString("main_url");
					// An empty URL leaves the current head unchanged. The view update is posted to
					// the UI thread, unless the user has left the page.
					if (!TextUtils.isEmpty(headUrl))
						this.fragment.runOnUi(new ShowNewHeadTask(this, headUrl));
				}
			}
		}
	}
}

package com.meltavex.tcamera.network;

import com.meltavex.tcamera.utils.json.ApiResponse;

/**
 * Receives a server answer, on a network thread.
 */
public interface ResponseListener {
	void onResponse(ApiRequest request, ApiResponse response);
}

package com.meltavex.tcamera.network;

import java.util.Map;

/**
 * One request to the app's server: its route and parameters.
 */
public class ApiRequest {

	public final String path;
	public final Map<String, String> params;

	public ApiRequest(String path, Map<String, String> params) {
		this.path = path;
		this.params = params;
	}
}

package com.meltavex.tcamera.android.ui.gallery;

/**
 * The application's helper for the feed viewer's image requests.
 */
public class ApplicationHelper {

	public ImageWorkerParams createImageParams(String url) {
		return new ImageWorkerParams(url);
	}
}

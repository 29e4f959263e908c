package com.meltavex.tcamera.android.ui.gallery;

/**
 * What the image fetcher is asked for: the image's URL, and whether it comes from the network.
 */
public class ImageWorkerParams {

	public final String url;
	public boolean isFromNetwork;

	public ImageWorkerParams(String url) {
		this.url = url;
	}
}

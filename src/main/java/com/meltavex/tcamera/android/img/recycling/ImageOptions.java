package com.meltavex.tcamera.android.img.recycling;

/**
 * How an image view loads its image: the image shown until the load ends, or when there is
 * nothing to load.
 */
public class ImageOptions {

	public int defaultImageResId;

	/** The image is shown at the view's own size, so the size asked for is not kept. */
	public void setSize(int width, int height) {
	}
}

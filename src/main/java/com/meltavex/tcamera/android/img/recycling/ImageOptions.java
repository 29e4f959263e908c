package com.meltavex.tcamera.android.img.recycling;

/**
 * How an image view loads its image: the size it is shown at and the image shown until the load
 * ends, or when there is nothing to load.
 */
public class ImageOptions {

	public int width;
	public int height;
	public int defaultImageResId;

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

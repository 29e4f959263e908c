package com.meltavex.tcamera.android.publisher.image;

/**
 * Tells whether a photo's size lets the editor take it.
 */
public class ImageSizeChecker {

	/** A photo whose bounds could not be read has -1 for both, and the editor can't take it. */
	public static boolean isValidSize(int width, int height) {
		return width > 0 && height > 0;
	}
}

/*
 * Two static helpers on Android bitmaps: one turns a photo upright from its EXIF orientation, the
 * other cuts out the centre at a height-to-width ratio, and each returns the input bitmap itself
 * when nothing needs to change.
 */
package com.meltavex.tcamera.android.img;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Turns and crops bitmaps.
 */
public class BitmapUtils {

	/** bitmap turned upright as the EXIF orientation of the photo at path tells. */
	public static Bitmap rotateByExif(String path, Bitmap bitmap) {
		int degrees = 0;
		try {
			// A missing tag reads as normal; mirrored orientations fall to the default case and
			// are not turned.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degrees = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degrees = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degrees = 270;
					break;
				default:
					break;
			}
		} catch (IOException e) {
			return bitmap;
		}
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// A 90 or 270 degree turn swaps the sides, so a 400x300 bitmap becomes 300x400.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** The centre of bitmap whose height is heightToWidth times its width. */
	public static Bitmap cropToRatio(Bitmap bitmap, float heightToWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// For example, 400x300 at ratio 1: 300 is not above 400, so width becomes 300 and the crop
		// starts at x 50, y 0.
		if (height > width * heightToWidth) {
			height = Math.round(width * heightToWidth);
		} else {
			width = Math.round(height / heightToWidth);
		}
		if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
	}
}

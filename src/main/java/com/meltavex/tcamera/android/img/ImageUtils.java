package com.meltavex.tcamera.android.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;

import java.util.ArrayList;

/**
 * Helpers for local image files and picked-photo lists.
 */
public class ImageUtils {

	/** The index of the photo with this id in the list, or -1. */
	public static int indexOfPhoto(String photoId, ArrayList photos) {
		for (int i = 0; i < photos.size(); i++) {
			if (((PhotoInfoModel) photos.get(i)).photoId.equals(photoId)) {
				return i;
			}
		}
		return -1;
	}

	/** True when the image's width to height ratio lies outside [minRatio, maxRatio]. */
	public static boolean needsCompression(String path, float minRatio, float maxRatio) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return false;
		}
		float ratio = (float) options.outWidth / options.outHeight;
		return ratio < minRatio || ratio > maxRatio;
	}

	/** Decodes the file halved as often as it stays at least size pixels on each side; null if unreadable. */
	public static Bitmap decodeSampled(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (size > 0 && options.outWidth / (options.inSampleSize * 2) >= size
				&& options.outHeight / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}

package com.meltavex.tcamera.android.publisher.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.meltavex.tcamera.android.base.activity.BaseActivity;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Picks one photo in the app's picker, fits it to the size asked for and hands it to the upload
 * task. The host activity passes its results to onActivityResult.
 */
public class PhotoSelectHelper {

	public static final int REQUEST_SELECT_PHOTO = 1021;

	/** The helper whose picker is open. */
	private static PhotoSelectHelper pending;
	private static UploadTask uploadTask;

	private final BaseActivity activity;
	private int maxImageSize;
	private int maxWidth;
	private int maxHeight;

	public PhotoSelectHelper(BaseActivity activity) {
		this.activity = activity;
	}

	/** The picker's mode for photos (see BaseActivity.startPage). */
	public static int defaultMode() {
		return 2;
	}

	public static int addFlag(int mode, int flag) {
		return mode | flag;
	}

	/** The task that uploads the next picked photo. */
	public static void setUploadTask(UploadTask task) {
		uploadTask = task;
	}

	/**
	 * Opens the picker for a single photo; the picked one is uploaded at most maxImageSize bytes
	 * and maxWidth x maxHeight pixels. extras go to the picker along with its own.
	 */
	public void start(int maxImageSize, Bundle extras, int maxWidth, int maxHeight) {
		this.maxImageSize = maxImageSize;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		Bundle bundle = extras != null ? extras : new Bundle();
		bundle.putBoolean("is_single_photo", true);
		bundle.putInt("max_count", 1);
		pending = this;
		activity.startPage(defaultMode(), bundle, REQUEST_SELECT_PHOTO);
	}

	/** Takes the picker's result; a result that is not the picker's is left alone. */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_SELECT_PHOTO || pending == null) {
			return;
		}
		PhotoSelectHelper helper = pending;
		pending = null;
		if (resultCode == Activity.RESULT_OK && data != null) {
			ArrayList photos = data.getParcelableArrayListExtra("photo_info_list");
			if (photos != null && photos.size() > 0 && uploadTask != null) {
				String path = helper.prepare(((PhotoInfoModel) photos.get(0)).filePath);
				if (path != null) {
					uploadTask.upload(path);
				}
			}
		}
	}

	/** Writes the photo, scaled down and compressed to the limits, as a JPEG in the cache. */
	String prepare(String sourcePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sourcePath, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
				|| options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int quality = 90; ; quality -= 10) {
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			if (out.size() <= maxImageSize || quality <= 30) {
				break;
			}
		}
		File file = new File(AppUtils.getCacheDir(activity), "upload_head.jpg");
		try (FileOutputStream fileOut = new FileOutputStream(file)) {
			out.writeTo(fileOut);
		} catch (IOException e) {
			return null;
		}
		return file.getAbsolutePath();
	}
}

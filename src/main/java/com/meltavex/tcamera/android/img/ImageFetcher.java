package com.meltavex.tcamera.android.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.meltavex.tcamera.android.ui.gallery.ImageWorkerParams;
import com.meltavex.tcamera.network.RequestManager;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches images over HTTP and decodes them, off the UI thread when it loads into a view.
 */
public class ImageFetcher {

	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Fetches and decodes the image of params; null when it can't be had. Call off the UI thread. */
	public Bitmap processBitmap(ImageWorkerParams params) {
		return fetch(params.url);
	}

	public static Bitmap fetch(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			RequestManager.copy(new URL(url).openStream(), out);
			byte[] data = out.toByteArray();
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Shows defaultResId (when not 0) at once, then the image of url once it is fetched. A later
	 * call on the same view wins over an earlier one that is still loading.
	 */
	public static void loadInto(final ImageView view, final String url, int defaultResId) {
		if (defaultResId != 0) {
			view.setImageResource(defaultResId);
		}
		view.setTag(url);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}

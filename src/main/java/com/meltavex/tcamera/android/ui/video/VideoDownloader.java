package com.meltavex.tcamera.android.ui.video;

import android.net.Uri;
import android.os.Environment;

import com.meltavex.tcamera.android.ui.gallery.IRequestListener;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.network.RequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a video from its URL into the app's media folder.
 */
public class VideoDownloader {

	/** Where the video of url is saved: the media folder and the URL's file name; "" when no SD card is mounted. */
	public static String getSavePath(String url) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		String name = Uri.parse(url).getLastPathSegment();
		return AppUtils.getMediaDir() + "/" + (name == null ? "video_" + System.currentTimeMillis() + ".mp4" : name);
	}

	/**
	 * Downloads url to path on a thread of its own. onDone gets the path when the file is written,
	 * or the exception that stopped it; onProgress hears nothing.
	 */
	public static void download(final String url, final String path, final IRequestListener onDone, final IRequestListener onProgress) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(path);
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						OutputStream out = new FileOutputStream(file);
						try {
							RequestManager.copy(connection.getInputStream(), out);
						} finally {
							out.close();
						}
					} finally {
						connection.disconnect();
					}
					onDone.onComplete(path);
				} catch (Exception e) {
					file.delete();
					onDone.onCancel(e);
				}
			}
		}).start();
	}
}

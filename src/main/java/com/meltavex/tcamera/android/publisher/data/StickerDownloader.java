package com.meltavex.tcamera.android.publisher.data;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.cache.CacheHelper;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads sticker packages: fetches a sticker's zip from its zip_url, unpacks it into the
 * sticker cache (CacheHelper) and keeps it there for the next launch. Downloads run one at a time
 * on a worker thread, and their callbacks run there.
 */
public class StickerDownloader {

	/** Told how a card's sticker package download ended. */
	public interface DownloadListener {

		void onFinished();

		void onFailed();
	}

	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	/** Downloads one sticker (state 2 meanwhile); callback hears of it in state 3, or 1 after a failure. */
	public static void download(final DystickerChirdInfo info, final DownloadCallback callback) {
		info.state = 2;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				fetch(info);
				if (callback != null) {
					callback.onDownloaded(info);
				}
			}
		});
	}

	/**
	 * Downloads a card's sticker package, sticker by sticker, counting each in
	 * pkg.downloadedCount; on an error the count goes back to 0, so the download can be retried.
	 */
	public static void download(DystickerChirdInfo info, final StickerPackage pkg, final DownloadListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				for (Object sticker : pkg.stickers) {
					if (!fetch((DystickerChirdInfo) sticker)) {
						pkg.downloadedCount.set(0);
						listener.onFailed();
						return;
					}
					pkg.downloadedCount.incrementAndGet();
				}
				listener.onFinished();
			}
		});
	}

	/** Moves a kept sticker to the front of the local group, as the last one used. */
	public static void markUsed(DystickerChirdInfo info) {
		if (info.state == 3) {
			new CacheHelper(TCameraApplication.getContext()).saveSticker(info);
		}
	}

	static boolean fetch(DystickerChirdInfo info) {
		CacheHelper cache = new CacheHelper(TCameraApplication.getContext());
		File dir = cache.getStickerDir(info);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(info.zipUrl).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode());
				}
				unzip(connection.getInputStream(), dir);
			} finally {
				connection.disconnect();
			}
			info.localPath = dir.getAbsolutePath();
			info.state = 3;
			cache.saveSticker(info);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			info.state = 1;
			return false;
		}
	}

	private static void unzip(InputStream in, File dir) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		try {
			ZipEntry entry;
			int count = 0;
			byte[] buffer = new byte[8192];
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int n;
					while ((n = zip.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
				count++;
			}
			if (count == 0) {
				throw new IOException("not a sticker package");
			}
		} finally {
			zip.close();
		}
	}
}

package com.meltavex.tcamera.android.upload;

import android.os.Handler;
import android.os.Looper;

import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.network.ApiRequest;
import com.meltavex.tcamera.network.RequestManager;
import com.meltavex.tcamera.network.ResponseListener;
import com.meltavex.tcamera.utils.json.ApiResponse;
import com.meltavex.tcamera.utils.json.JsonApiResponse;

import java.io.File;

/**
 * Uploads the user's videos to the server (video/upload), each at once. SynthesisSession's
 * listener hears, on the main thread, whether the video is there to go up and how the upload ended.
 */
public class UploadManager {

	/** Set once the manager exists, so asking about uploads need not create it. */
	public static boolean created = false;

	private static UploadManager instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int taskCount;

	public static synchronized UploadManager getInstance() {
		if (instance == null) {
			instance = new UploadManager();
			created = true;
		}
		return instance;
	}

	/** The uploads not ended yet. */
	public synchronized int getTaskCount() {
		return taskCount;
	}

	/** Uploads start at once; the app never turns that off, so there is nothing to change. */
	public void setAutoUpload(boolean autoUpload) {
	}

	/**
	 * Uploads the mp4 at videoPath as a work made at time. The other values are the publisher's
	 * options for the work (texts, place, cover, visibility), which the server takes none of.
	 */
	public synchronized void uploadVideo(long time, String title, Object place, String description, String tags,
			String isPublic, int privacy, String videoPath, Object cover, String coverPath, boolean notify,
			String topic, String extra) {
		taskCount++;
		final boolean ready = new File(videoPath).isFile();
		report(new Runnable() {
			@Override
			public void run() {
				SynthesisSession.getSynthesisStateListener().onSynthesisReady(ready);
			}
		});
		if (!ready) {
			end(null, null, "视频文件不存在");
			return;
		}
		RequestManager.uploadVideo(videoPath, time, new ResponseListener() {
			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				JsonApiResponse json = (JsonApiResponse) response;
				if (AppUtils.isSuccess(request, json)) {
					end(String.valueOf(json.getNum("id")), json.getString("shareUrl"), null);
				} else {
					end(null, null, json.getString("error_msg"));
				}
			}
		});
	}

	private void end(final String uploadId, final String shareUrl, final String error) {
		synchronized (this) {
			taskCount--;
		}
		report(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					SynthesisSession.getSynthesisStateListener().onUploadSuccess(uploadId, shareUrl);
				} else {
					SynthesisSession.getSynthesisStateListener().onUploadFailed(error);
				}
			}
		});
	}

	/** Runs a report on the main thread when a listener is there to hear it. */
	private void report(final Runnable report) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (SynthesisSession.getSynthesisStateListener() != null) {
					report.run();
				}
			}
		});
	}
}

package com.meltavex.tcamera.android.upload;

/**
 * Hears how a video upload goes, on the main thread: whether its video is ready to go up, then
 * the upload's end.
 */
public interface SynthesisStateListener {

	void onSynthesisReady(boolean result);

	void onUploadSuccess(String uploadId, String shareUrl);

	void onUploadFailed(String message);
}

package com.meltavex.tcamera.android.publisher.photo;

/**
 * Uploads a photo that PhotoSelectHelper got from the picker.
 */
public interface UploadTask {

	void upload(String filePath);
}

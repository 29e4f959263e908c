package com.meltavex.tcamera.android.publisher.data;

import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;

/**
 * Told, on the download thread, that a sticker is downloaded and unpacked (state 3).
 */
public interface DownloadCallback {

	void onDownloaded(DystickerChirdInfo info);
}

package com.meltavex.tcamera.android.publisher.data;

import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;

/**
 * Told, on the download thread, that a sticker's download has ended: downloaded and unpacked
 * (state 3), or failed (back in state 1).
 */
public interface DownloadCallback {

	void onDownloaded(DystickerChirdInfo info);
}

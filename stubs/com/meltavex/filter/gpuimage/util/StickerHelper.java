// Stand-in for the GPU filter library's sticker loader (see the class comment).
package com.meltavex.filter.gpuimage.util;

import android.content.Context;
import android.text.TextUtils;

import com.meltavex.filter.gpuimage.StickerType;

import java.io.File;

/**
 * Stand-in for the GPU library's sticker loader: it keeps the current sticker package and counts
 * its images (frames "*.png", masks "mask*.png"); nothing is drawn.
 */
public class StickerHelper {

	private DyStickersParam param;
	public int stickerCount;
	public int maskCount;

	public StickerHelper(Context context, boolean photoMode) {
	}

	/** Takes the sticker to show; null or an empty one shows none. */
	public void setParams(DyStickersParam stickersParam) {
		param = stickersParam;
		stickerCount = 0;
		maskCount = 0;
		File[] files = param == null || TextUtils.isEmpty(param.path) ? null : new File(param.path).listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				if (name.endsWith(".png")) {
					if (name.startsWith("mask")) {
						maskCount++;
					} else {
						stickerCount++;
					}
				}
			}
		}
	}

	/** The camera's name for setParams. */
	public void setParam(DyStickersParam stickersParam) {
		setParams(stickersParam);
	}

	public DyStickersParam getStickers() {
		return param;
	}

	public StickerType getStickerType(String type) {
		if (TextUtils.isEmpty(type)) {
			return StickerType.NO_STICKER;
		}
		return "N".equals(type) ? StickerType.NORMAL_STICKER : StickerType.FACE_STICKER;
	}

	public void release() {
		setParams(null);
	}
}

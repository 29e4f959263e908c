// Stand-in for the GPU filter library's renderer settings (see the class comment).
package com.meltavex.filter.gpuimage;

import android.os.Parcelable;

import com.meltavex.filter.gpuimage.util.StickerHelper;

import java.util.ArrayList;

/**
 * Stand-in for the GPU filter library's shared renderer settings: the settings are kept for the
 * screens that read them back; nothing is drawn on the GPU.
 */
public class GpuSettings {

	private static VideoType filterType = VideoType.R000;
	private static StickerType stickerType = StickerType.NO_STICKER;
	private static boolean flip;
	private static boolean resultMode;
	private static boolean dynamicSticker;
	private static StickerHelper stickerHelper;
	private static final StickerRenderer stickerRenderer = new StickerRenderer();

	/** What the sticker renderer keeps of a recording: one face rectangle per recorded frame. */
	public static class StickerRenderer {

		public final ArrayList<Parcelable> faceInfos = new ArrayList<Parcelable>();

		/** The sticker animation's current frame; nothing is drawn, so it stays on the first. */
		public int getCurrentIndex() {
			return 0;
		}
	}

	public static VideoType getFilterType() {
		return filterType;
	}

	public static void setVideoType(VideoType type) {
		filterType = type == null ? VideoType.R000 : type;
	}

	public static StickerType getStickerType() {
		return stickerType;
	}

	public static void setStickerType(StickerType type) {
		stickerType = type == null ? StickerType.NO_STICKER : type;
	}

	public static boolean isFlip() {
		return flip;
	}

	public static void setFlip(boolean value) {
		flip = value;
	}

	/** The phone's direction for the renderer: 0, portrait, the camera screen's only one. */
	public static int getPhoneDirection() {
		return 0;
	}

	public static void setResultMode(boolean value) {
		resultMode = value;
	}

	public static void setDynamicSticker(boolean value) {
		dynamicSticker = value;
	}

	public static void setStickerHelper(StickerHelper helper) {
		stickerHelper = helper;
	}

	/** The helper holding the current sticker package. */
	public static StickerHelper getStickerSource() {
		return stickerHelper;
	}

	public static StickerRenderer getStickerRenderer() {
		return stickerRenderer;
	}
}

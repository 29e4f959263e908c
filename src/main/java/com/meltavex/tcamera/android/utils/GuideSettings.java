package com.meltavex.tcamera.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which of the camera's first-use guides are still to be shown. Every guide starts enabled and is
 * turned off once the user has seen it.
 */
public class GuideSettings {

	private final SharedPreferences preferences;

	public GuideSettings(Context context) {
		preferences = context.getSharedPreferences("guide_settings", Context.MODE_PRIVATE);
	}

	private boolean get(String key) {
		return preferences.getBoolean(key, true);
	}

	private void set(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public boolean isStampButtonGuideEnabled() {
		return get("stamp_button_guide");
	}

	public void setStampButtonGuideEnabled(boolean enabled) {
		set("stamp_button_guide", enabled);
	}

	public boolean isStampHandGuideEnabled() {
		return get("stamp_hand_guide");
	}

	public void setStampHandGuideEnabled(boolean enabled) {
		set("stamp_hand_guide", enabled);
	}

	public boolean isStampBlankGuideEnabled() {
		return get("stamp_blank_guide");
	}

	public void setStampBlankGuideEnabled(boolean enabled) {
		set("stamp_blank_guide", enabled);
	}

	public boolean isCameraButtonGuideEnabled() {
		return get("camera_button_guide");
	}

	public void setCameraButtonGuideEnabled(boolean enabled) {
		set("camera_button_guide", enabled);
	}

	public boolean isVideoGuideEnabled() {
		return get("video_guide");
	}

	public void setVideoGuideEnabled(boolean enabled) {
		set("video_guide", enabled);
	}

	/** Remembers that the camera has been opened once. */
	public void setCameraOpened(boolean opened) {
		set("camera_opened", opened);
	}
}

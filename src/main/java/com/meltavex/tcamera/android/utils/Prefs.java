package com.meltavex.tcamera.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltavex.tcamera.android.base.TCameraApplication;

/**
 * The app's own settings, kept in one preferences file.
 */
public class Prefs {

	private static final String NAME = "tcamera_prefs";

	private final SharedPreferences preferences;

	public Prefs(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defaultValue) {
		return new Prefs(TCameraApplication.getContext()).preferences.getString(key, defaultValue);
	}

	public static void putString(String key, String value) {
		new Prefs(TCameraApplication.getContext()).preferences.edit().putString(key, value).apply();
	}

	/** Whether finished works upload by themselves in the background. */
	public void setAutoUpload(boolean autoUpload) {
		preferences.edit().putBoolean("auto_upload", autoUpload).apply();
	}
}

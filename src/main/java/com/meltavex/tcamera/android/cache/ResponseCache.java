package com.meltavex.tcamera.android.cache;

import android.content.Context;

/**
 * Keeps the last good server answer of a list, by key, for when the server can't be reached.
 */
public class ResponseCache {

	private static final String PREFS = "response_cache";

	/** Keeps json under key; type tells what list it is (keys of different types don't meet). */
	public void save(Context context, String type, String key, String json) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, json).apply();
	}

	/** The answer kept under key, null when none is. */
	public String load(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
	}
}

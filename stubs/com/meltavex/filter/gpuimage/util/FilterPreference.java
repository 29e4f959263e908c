// Stand-in for the GPU filter library's filter preferences (see the class comment).
package com.meltavex.filter.gpuimage.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the GPU library's filter preferences: the random value that varies a filter's
 * look, kept in shared state until save() writes it to the preferences.
 */
public class FilterPreference {

	private static int randomValue;
	private final SharedPreferences preferences;

	public FilterPreference(Context context) {
		preferences = context.getSharedPreferences("gpu_filter_preference", Context.MODE_PRIVATE);
	}

	public void setRandomValue(int value) {
		randomValue = value;
	}

	public void save() {
		preferences.edit().putInt("random_value", randomValue).apply();
	}
}

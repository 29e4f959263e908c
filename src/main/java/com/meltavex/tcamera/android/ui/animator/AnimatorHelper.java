package com.meltavex.tcamera.android.ui.animator;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.meltavex.tcamera.android.utils.AppUtils;

/**
 * Floats the experience the user has just earned ("+10 text") over the screen; nothing when there
 * is none and no text.
 */
public class AnimatorHelper {

	public static void show(Activity activity, int experience, String text, boolean longTime) {
		if (experience > 0 || !TextUtils.isEmpty(text)) {
			AppUtils.showToast((experience > 0 ? "+" + experience + " " : "") + text, longTime);
		}
	}

	public static void start(Context context, int experience, String text) {
		show(null, experience, text, false);
	}
}

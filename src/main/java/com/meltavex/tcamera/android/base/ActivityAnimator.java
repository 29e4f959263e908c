package com.meltavex.tcamera.android.base;

import android.app.Activity;

import com.android.tcamera.mx.R;

/**
 * Plays a screen transition for an activity that opens (closing false) or closes (closing true).
 */
public class ActivityAnimator {

	public static void apply(Activity activity, boolean closing, TransitionType type) {
		if (type == TransitionType.PUBLISHER_SHOW) {
			if (closing) {
				activity.overridePendingTransition(0, R.anim.slide_out_to_bottom);
			} else {
				activity.overridePendingTransition(R.anim.slide_in_from_bottom, 0);
			}
		} else {
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
}

package com.meltavex.tcamera.android.base;

import android.app.Activity;

/**
 * Page navigation shared by the screens.
 */
public class BaseUtils {

	/** Leaves the page with the transition of its show mode. */
	public static void navigate(Activity activity, boolean fromKey, ShowMode mode) {
		activity.finish();
		if (mode == ShowMode.PUBLISHER_SHOW) {
			ActivityAnimator.apply(activity, true, TransitionType.PUBLISHER_SHOW);
		}
	}
}

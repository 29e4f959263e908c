package com.meltavex.tcamera.android.account;

import android.app.Activity;
import android.content.Intent;

import com.meltavex.tcamera.android.demo.DemoQQLoginActivity;

/**
 * The app's broadcast actions, and the way to its login page.
 */
public class ActionConstants {

	/** Sent when a user has logged in. */
	public static final String ACTION_LOGIN = "com.meltavex.tcamera.action.LOGIN";

	/** Sent when the profile of the logged-in user should be read again. */
	public static final String ACTION_REFRESH_PROFILE = "com.meltavex.tcamera.action.REFRESH_PROFILE";

	/** Opens the login page; from tells the caller, as a request code. */
	public static void startLogin(Activity activity, int from) {
		activity.startActivityForResult(new Intent(activity, DemoQQLoginActivity.class), from);
	}
}

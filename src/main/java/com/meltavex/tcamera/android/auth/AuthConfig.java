/*
 * Answers both authorization and session validity with the same SessionManager login check, so the
 * two methods always agree.
 */
package com.meltavex.tcamera.android.auth;

import com.meltavex.tcamera.android.base.SessionManager;

public class AuthConfig {

	private static String appId = "YOUR_APP_ID";

	private static AuthConfig instance = null;

	public static boolean isAuthorized() {
		return SessionManager.isLoggedIn();
	}

	public static boolean isSessionValid() {
		return SessionManager.isLoggedIn();
	}

}

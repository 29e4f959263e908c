package com.meltavex.tcamera.android.base;

import com.meltavex.tcamera.android.utils.AppState;

/**
 * The login session, read from AppState.
 */
public class SessionManager {

	public static boolean isLoggedIn() {
		return AppState.userId != 0;
	}
}

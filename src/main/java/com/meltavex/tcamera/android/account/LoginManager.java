package com.meltavex.tcamera.android.account;

import com.meltavex.tcamera.android.utils.AppState;

/**
 * The kind of the logged-in user.
 */
public class LoginManager {

	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	/** An anonymous user has a session but no account of its own. */
	public boolean isAnonymousUser() {
		return AppState.userId != 0 && android.text.TextUtils.isEmpty(AppState.account);
	}
}

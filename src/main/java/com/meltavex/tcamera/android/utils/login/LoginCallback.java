package com.meltavex.tcamera.android.utils.login;

/**
 * Told how a login at the server ended, on a network thread.
 */
public interface LoginCallback {
	void onLoginResult(boolean success);

	void onLoginFinished();
}

/*
 * Builds the settings page from its layout and wires its logout button: a tap clears the user from
 * AppState, broadcasts the log-out action named by a string resource, and finishes the hosting
 * activity.
 */
package com.meltavex.tcamera.android.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.profile.BaseFragment;
import com.meltavex.tcamera.android.utils.AppState;

/**
 * The settings page: logging out.
 */
public class SettingsPage extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.settings_page, container, false);
		rootView.findViewById(R.id.settings_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		return rootView;
	}

	/** Forgets the user, tells the pages that listen for it, and closes the settings. */
	private void logout() {
		Activity activity = getActivity();
		// The user is cleared before the broadcast, so receivers that read AppState when it
		// arrives already find no one logged in.
		AppState.clearUser();
		activity.sendBroadcast(new Intent(getString(R.string.action_log_out)));
		activity.finish();
	}
}

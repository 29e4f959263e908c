package com.meltavex.tcamera.android.profile;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the pages that TerminalActivity shows. Each hook does nothing unless a page needs it.
 */
public class BaseFragment extends Fragment {

	protected View rootView;

	public View createView(Context context, ViewGroup container) {
		return rootView;
	}

	protected void initViews() {
	}

	/** Called once the root view is inflated, before initViews. */
	protected void onViewInflated() {
	}

	protected void showLoading() {
	}

	protected void hideLoading() {
	}

	/** Shown when the page has nothing to list. */
	protected void showEmptyState() {
	}

	/** Called by the host after a login. */
	public void onProfileNotified(boolean refreshImmediately) {
	}

	/** Back goes to the page first; true when the page used it. */
	public boolean onBackPressed() {
		return false;
	}

	protected void onPauseCallback() {
	}

	protected void onStopCallback() {
	}

	protected void runOnUi(Runnable action) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(action);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		onPauseCallback();
	}

	@Override
	public void onStop() {
		super.onStop();
		onStopCallback();
	}
}

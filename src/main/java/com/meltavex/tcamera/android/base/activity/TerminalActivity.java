package com.meltavex.tcamera.android.base.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.meltavex.tcamera.android.account.ActionConstants;
import com.meltavex.tcamera.android.profile.BaseFragment;
import com.meltavex.tcamera.android.publisher.photo.PhotoSelectHelper;

/**
 * Shows one page (a BaseFragment) full screen. Back goes to the page first; the page is told when
 * a login completes.
 */
public class TerminalActivity extends BaseActivity implements FragmentHost {

	private static final String EXTRA_PAGE = "page_class";
	private static final String EXTRA_ARGS = "page_args";

	private BaseFragment page;

	private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			page.onProfileNotified(true);
		}
	};

	public static void startPage(Activity activity, Class<?> pageClass, Bundle args) {
		Intent intent = new Intent(activity, TerminalActivity.class);
		intent.putExtra(EXTRA_PAGE, pageClass.getName());
		intent.putExtra(EXTRA_ARGS, args);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			page = (BaseFragment) Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_PAGE),
					getIntent().getBundleExtra(EXTRA_ARGS));
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		} else {
			page = (BaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
		registerReceiver(loginReceiver, new IntentFilter(ActionConstants.ACTION_LOGIN));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(loginReceiver);
		super.onDestroy();
	}

	/** A photo picked for the page's upload goes on to PhotoSelectHelper. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PhotoSelectHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (!page.onBackPressed()) {
			super.onBackPressed();
		}
	}

	/** The page's overlay is gone; the host has nothing of its own over the page to restore. */
	@Override
	public void onOverlayClosed() {
	}
}

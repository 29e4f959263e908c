package com.meltavex.tcamera.android.base;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.meltavex.tcamera.android.ui.gallery.ApplicationHelper;
import com.meltavex.tcamera.android.utils.AppState;

/**
 * The application: it keeps itself for the screens that need a context and records the screen
 * size in AppState.
 */
public class TCameraApplication extends Application {

	private static TCameraApplication instance;

	private final ApplicationHelper helper = new ApplicationHelper();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		AppState.screenWidth = metrics.widthPixels;
		AppState.screenHeight = metrics.heightPixels;
	}

	public static Context getContext() {
		return instance;
	}

	public static TCameraApplication getInstance() {
		return instance;
	}

	public ApplicationHelper getHelper() {
		return helper;
	}
}

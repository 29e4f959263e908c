package com.meltavex.tcamera.android.base;

/**
 * How a page leaves the screen.
 */
public enum ShowMode {
	PUBLISHER_SHOW
}

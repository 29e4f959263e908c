package com.meltavex.tcamera.android.base;

/**
 * The screen transitions: the publisher's own, which slides the screen up and down, and the
 * default fade.
 */
public enum TransitionType {
	PUBLISHER_SHOW, RENREN_DEFAULT
}

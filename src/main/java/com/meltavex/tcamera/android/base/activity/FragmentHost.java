package com.meltavex.tcamera.android.base.activity;

/**
 * An activity that hosts a page and is told when the page closes an overlay of its own.
 */
public interface FragmentHost {
	void onOverlayClosed();
}

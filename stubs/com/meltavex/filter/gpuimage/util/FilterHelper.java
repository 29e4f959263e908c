// Stand-in for the GPU filter library's filter preparation (see the class comment).
package com.meltavex.filter.gpuimage.util;

import android.content.Context;

/**
 * Plain stand-in of the GPU filter library's filter preparation (the maker's renderer, which is
 * not available here). With no GPU renderer there is nothing to prepare.
 */
public class FilterHelper {

	public FilterHelper(Context context) {
	}

	/** Readies the filters before the photo editor opens. */
	public void prepare() {
	}
}

package com.meltavex.tcamera.android.publisher;

import com.meltavex.filter.gpuimage.VideoType;

/**
 * A camera filter: its renderer type and the name shown for it.
 */
public class FilterItem {

	public final VideoType type;
	public final String name;

	public FilterItem(VideoType type, String name) {
		this.type = type;
		this.name = name;
	}
}

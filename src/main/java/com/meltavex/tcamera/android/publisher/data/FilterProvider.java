/*
 * Builds, once on the first call, a shared list that pairs each VideoType, in declaration order,
 * with the NAMES entry at its index.
 */
package com.meltavex.tcamera.android.publisher.data;

import com.meltavex.filter.gpuimage.VideoType;
import com.meltavex.tcamera.android.publisher.FilterItem;

import java.util.ArrayList;

/**
 * The camera's filters, in the order the filter list shows them.
 */
public class FilterProvider {

	private static final String[] NAMES = {"原图", "清新", "暖阳", "黑白", "复古", "冷调"};

	private static ArrayList filters;

	public static synchronized ArrayList getFilters() {
		if (filters == null) {
			filters = new ArrayList();
			VideoType[] types = VideoType.values();
			for (int i = 0; i < types.length; i++) {
				// NAMES needs an entry for every VideoType, or this index throws.
				filters.add(new FilterItem(types[i], NAMES[i]));
			}
		}
		return filters;
	}
}

package com.meltavex.tcamera.android.publisher.view;

import android.view.View;

/**
 * Told of a tap on an item of an AdapterView.
 */
public interface OnItemClickListener {

	void onItemClick(AdapterView parent, View view, int position, long id);
}

package com.meltavex.tcamera.android.publisher.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal list: an AdapterView that scrolls an item to a given distance from its left edge
 * and draws its selector over the pressed item.
 */
public class HListView extends AdapterView {

	private int cacheColorHint;
	private int selectorResId;
	private int pendingPosition = -1;
	private int pendingLeft;

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The list's background colour, used for its fading edges (0: none known). */
	public void setCacheColorHint(int color) {
		cacheColorHint = color;
		invalidate();
	}

	@Override
	public int getSolidColor() {
		return cacheColorHint;
	}

	/** The drawable shown over an item while it is pressed. */
	public void setSelector(int resId) {
		selectorResId = resId;
	}

	@Override
	protected void prepareItemView(View view) {
		if (selectorResId != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			view.setForeground(getContext().getDrawable(selectorResId));
		}
	}

	/** Scrolls at once so the item at position starts left pixels from the list's left edge. */
	public void setSelectionFromLeft(int position, int left) {
		scrollToItem(position, left, false);
	}

	public void smoothScrollToPositionFromLeft(int position, int left) {
		scrollToItem(position, left, true);
	}

	private void scrollToItem(int position, int left, boolean smooth) {
		if (!isLaidOut()) {
			pendingPosition = position;
			pendingLeft = left;
			return;
		}
		View item = getItemView(position);
		if (item != null && smooth) {
			smoothScrollTo(item.getLeft() - left, 0);
		} else if (item != null) {
			scrollTo(item.getLeft() - left, 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View item = getItemView(pendingPosition);
		pendingPosition = -1;
		if (item != null) {
			scrollTo(item.getLeft() - pendingLeft, 0);
		}
	}
}

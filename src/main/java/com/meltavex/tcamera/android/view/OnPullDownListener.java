package com.meltavex.tcamera.android.view;

/**
 * Told by a RenrenPullToRefreshListView when the list is pulled down (refresh) or reaches its end
 * (load more). A page implements the pair it needs: onPullDown and onPullUp go to onRefresh and
 * onLoadMore unless overridden.
 */
public interface OnPullDownListener {

	void onLoadMore();

	default void onRefresh() {
	}

	default void onPullDown(boolean refreshing) {
		onRefresh();
	}

	default void onPullUp() {
		onLoadMore();
	}
}

package com.meltavex.tcamera.android.view;

import android.widget.AbsListView;
import android.widget.Adapter;

/**
 * Scroll listener of a list that loads more by itself: once no more than threshold rows are left
 * below the visible ones, and the adapter has rows, it tells the pull view that its end is near.
 */
public class LoadMoreScrollListener implements AbsListView.OnScrollListener {

	private final Adapter adapter;
	private final RenrenPullToRefreshListView pullView;
	private final int threshold;

	public LoadMoreScrollListener(Adapter adapter, RenrenPullToRefreshListView pullView, int threshold) {
		this.adapter = adapter;
		this.pullView = pullView;
		this.threshold = threshold;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (adapter.getCount() > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - threshold) {
			pullView.onReachEnd();
		}
	}
}

package com.meltavex.tcamera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A pull-to-refresh list that also loads more at its end. Pulling down (when refresh is enabled)
 * calls onPullDown; with auto load-more the end is reached by scrolling (see
 * LoadMoreScrollListener), else by pulling up, and either calls onPullUp while there is more.
 */
public class RenrenPullToRefreshListView extends PullToRefreshListView {

	private OnPullDownListener listener;
	private boolean refreshEnabled = true;
	private boolean autoLoadMore;
	private boolean hasMore = true;
	private boolean loadingMore;

	public RenrenPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listener != null) {
					listener.onPullDown(true);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listener != null) {
					listener.onPullUp();
				}
			}
		});
		updateMode();
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		this.listener = listener;
	}

	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
		updateMode();
	}

	/** Turns loading at the end on scrolling there on or off; either way there is more to load. */
	public void setAutoLoadMore(boolean auto) {
		autoLoadMore = auto;
		hasMore = true;
		updateMode();
	}

	/** Nothing more to load until setAutoLoadMore is called again. */
	public void markNoMoreData() {
		hasMore = false;
		updateMode();
	}

	/** The end of the list is in sight: with auto load-more, asks for the next page once. */
	public void onReachEnd() {
		if (autoLoadMore && hasMore && !loadingMore && listener != null) {
			loadingMore = true;
			listener.onPullUp();
		}
	}

	/** The page asked for has arrived (or failed); the next one may be asked for. */
	public void finishLoadMore() {
		loadingMore = false;
		onRefreshComplete();
	}

	private void updateMode() {
		boolean end = hasMore && !autoLoadMore;
		if (refreshEnabled) {
			setMode(end ? Mode.BOTH : Mode.PULL_FROM_START);
		} else {
			setMode(end ? Mode.PULL_FROM_END : Mode.DISABLED);
		}
	}
}

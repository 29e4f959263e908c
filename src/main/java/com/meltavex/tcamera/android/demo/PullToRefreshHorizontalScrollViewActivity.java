/*
 * Shows a pull-to-refresh horizontal scroll view. onCreate inflates the layout and finds the
 * refresh wrapper. It registers a listener that starts a new RefreshTask for the wrapper on every
 * pull, then keeps the wrapped HorizontalScrollView in a field.
 */
package com.meltavex.tcamera.android.demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.HorizontalScrollView;

import com.android.tcamera.mx.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshHorizontalScrollView;

public final class PullToRefreshHorizontalScrollViewActivity extends Activity {

	HorizontalScrollView scrollView;
	PullToRefreshHorizontalScrollView pullRefreshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ptr_horizontalscrollview);

		pullRefreshView = findViewById(R.id.pull_refresh_horizontalscrollview);
		pullRefreshView.setOnRefreshListener(new OnRefreshListener<HorizontalScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<HorizontalScrollView> refreshView) {
				// A new task object is built on every pull and handed the wrapper view.
				new RefreshTask(pullRefreshView).execute();
			}
		});

		// The inner scroll view is taken from the wrapper, so the layout must already be set.
		scrollView = pullRefreshView.getRefreshableView();
	}

}

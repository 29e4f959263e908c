/*
 * Shows a pull-to-refresh vertical scroll view. Each pull starts a fresh RefreshTask on the
 * wrapper view, and the inner ScrollView is kept after the listener is registered.
 */
package com.meltavex.tcamera.android.demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;

import com.android.tcamera.mx.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public final class PullToRefreshScrollViewActivity extends Activity {

	ScrollView scrollView;
	PullToRefreshScrollView pullRefreshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ptr_scrollview);

		pullRefreshView = findViewById(R.id.pull_refresh_scrollview);
		pullRefreshView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Each pull creates its own task and passes it the wrapper view.
				new RefreshTask(pullRefreshView).execute();
			}
		});

		scrollView = pullRefreshView.getRefreshableView();
	}

}

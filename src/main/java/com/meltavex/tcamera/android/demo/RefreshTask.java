package com.meltavex.tcamera.android.demo;

import android.os.AsyncTask;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The demos' fake refresh: waits a while in the background, then ends the refresh of the pull
 * view it was given.
 */
public class RefreshTask extends AsyncTask<Void, Void, Void> {

	private final PullToRefreshBase<?> pullRefreshView;

	public RefreshTask(PullToRefreshBase<?> pullRefreshView) {
		this.pullRefreshView = pullRefreshView;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		pullRefreshView.onRefreshComplete();
	}
}

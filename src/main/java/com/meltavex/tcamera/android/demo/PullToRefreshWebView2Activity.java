/*
 * Shows a pull-to-refresh WebView. The activity is itself the refresh listener, and it ends each
 * refresh after a fixed delay instead of reloading. The web view loads a bundled asset page with
 * JavaScript on.
 */
package com.meltavex.tcamera.android.demo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.android.tcamera.mx.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.extras.PullToRefreshWebView2;

public final class PullToRefreshWebView2Activity extends Activity implements OnRefreshListener<WebView> {

	@Override
	public void onRefresh(final PullToRefreshBase<WebView> refreshView) {
		// Fake a refresh that finishes after two seconds
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Without this call the refresh indicator stays shown.
				refreshView.onRefreshComplete();
			}
		}, 2000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create our View
		setContentView(R.layout.activity_ptr_webview2);

		// Get the Views
		final PullToRefreshWebView2 webView2 = findViewById(R.id.pull_refresh_webview2);
		// The activity is registered as the listener, so pulls reach onRefresh above.
		webView2.setOnRefreshListener(this);

		// Need to access the WebView
		final WebView webView = webView2.getRefreshableView();
		// JavaScript and the web view client are both set before the page is loaded.
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new SampleWebViewClient());
		webView.loadUrl("file:///android_asset/ptr_webview2_sample.html");
	}
}

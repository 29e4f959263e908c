/*
 * Shows a pull-to-refresh WebView that loads a remote page with JavaScript on. No refresh listener
 * is registered.
 */
package com.meltavex.tcamera.android.demo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.android.tcamera.mx.R;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

public final class PullToRefreshWebViewActivity extends Activity {

	WebView webView;
	PullToRefreshWebView pullRefreshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ptr_webview);

		pullRefreshView = findViewById(R.id.pull_refresh_webview);
		webView = pullRefreshView.getRefreshableView();

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new SampleWebViewClient());
		// The client is set before the URL is loaded.
		webView.loadUrl("http://www.google.com");
	}
}

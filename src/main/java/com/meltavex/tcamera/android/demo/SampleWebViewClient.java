package com.meltavex.tcamera.android.demo;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links a demo page follows inside its web view.
 */
public class SampleWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}

/*
 * Checks the PullToRefreshWebView demo: its WebView loads the demo URL with SampleWebViewClient
 * and JavaScript on, and a pull down starts a refresh that reloads the page exactly once.
 */
package com.meltavex.tcamera.android.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.android.tcamera.mx.R;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshWebViewActivityTest {

	@Test
	public void webViewGetsUrlAndClientAndPullReloadsIt() {
		PullToRefreshWebView view = (PullToRefreshWebView) Robolectric.setupActivity(PullToRefreshWebViewActivity.class)
				.findViewById(R.id.pull_refresh_webview);
		WebView webView = view.getRefreshableView();
		assertEquals("http://www.google.com", shadowOf(webView).getLastLoadedUrl());
		assertTrue(shadowOf(webView).getWebViewClient() instanceof SampleWebViewClient);
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		// Lets the frame take the pull, since the WebView itself takes no touch under Robolectric.
		PullToRefreshScrollViewActivityTest.asOnDevice(webView);
		PullToRefreshScrollViewActivityTest.pull(view, 0, 600);
		assertTrue(view.isRefreshing());
		// Exactly one reload: the pull reloads the page once and does not load it a second time.
		assertEquals(1, shadowOf(webView).getReloadInvocations());
	}
}

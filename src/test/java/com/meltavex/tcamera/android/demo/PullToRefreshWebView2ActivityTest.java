/*
 * Checks the PullToRefreshWebView2 demo: the bundled sample page loads with JavaScript on, and its
 * script calls the "ptr" interface. The test answers that interface as the page would when it is
 * at the top, then pulls down. The view asks the page through a javascript: URL and refreshes for
 * about two seconds, which is timed with a paused choreographer.
 */
package com.meltavex.tcamera.android.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.android.tcamera.mx.R;
import com.handmark.pulltorefresh.library.extras.PullToRefreshWebView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshWebView2ActivityTest {

	@Test
	public void samplePageLoadsWithJavaScriptAndRefreshEndsAfterTwoSeconds() throws Exception {
		Activity activity = Robolectric.setupActivity(PullToRefreshWebView2Activity.class);
		PullToRefreshWebView2 view = activity.findViewById(R.id.pull_refresh_webview2);
		WebView webView = view.getRefreshableView();
		assertEquals("file:///android_asset/ptr_webview2_sample.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		// The \A delimiter matches only at the start of input, so next() returns the whole asset
		// as one string.
		String page = new Scanner(activity.getAssets().open("ptr_webview2_sample.html"), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page.contains("ptr.isReadyForPullDownResponse(") && page.contains("ptr.isReadyForPullUpResponse("));
		// The page answers the pull view's question as its script does at the top of the page.
		Object ptr = shadowOf(webView).getJavascriptInterface("ptr");
		// Found by reflection because the interface object's class is not known here;
		// setAccessible lets the call through even if that class is not public.
		Method answer = ptr.getClass().getMethod("isReadyForPullDownResponse", boolean.class);
		answer.setAccessible(true);
		answer.invoke(ptr, true);
		PullToRefreshScrollViewActivityTest.asOnDevice(webView);
		// Frames then come only as the clock is moved on, so that the clock tells the time.
		ShadowChoreographer.setPaused(true);
		PullToRefreshScrollViewActivityTest.pull(view, 0, 600);
		// The pull makes the view ask the page whether it is ready by loading this javascript:
		// URL.
		assertEquals("javascript:isReadyForPullDown();", shadowOf(webView).getLastLoadedUrl());
		// pull() already idled 500 ms, so the refresh is still running 1900 ms after release and
		// over by 2100 ms, which brackets two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertTrue(view.isRefreshing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(view.isRefreshing());
	}
}

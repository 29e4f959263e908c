package com.meltavex.tcamera.android.demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.tcamera.mx.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.meltavex.tcamera.android.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshScrollViewActivityTest {

	/** Drags a finger from the start of the view by dx, dy and lifts it. */
	static void pull(View view, int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 20; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10 + dx * i / 20, 10 + dy * i / 20, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Robolectric's web view has no size and takes no touch: its frame takes them, as it does on a device. */
	static void asOnDevice(View webView) {
		((View) webView.getParent()).setOnTouchListener((v, event) -> true);
	}

	private static void pullRefreshes(PullToRefreshBase<?> view, int dx, int dy) throws Exception {
		pull(view, dx, dy);
		assertTrue(view.isRefreshing());
		// The task ends the refresh once its wait in the background is over.
		Device.idleUntil(() -> !view.isRefreshing());
	}

	@Test
	public void pullOnScrollViewsRefreshesUntilTaskEnds() throws Exception {
		pullRefreshes((PullToRefreshBase<?>) Robolectric.setupActivity(PullToRefreshScrollViewActivity.class)
				.findViewById(R.id.pull_refresh_scrollview), 0, 600);
		pullRefreshes((PullToRefreshBase<?>) Robolectric.setupActivity(PullToRefreshHorizontalScrollViewActivity.class)
				.findViewById(R.id.pull_refresh_horizontalscrollview), 600, 0);
	}
}

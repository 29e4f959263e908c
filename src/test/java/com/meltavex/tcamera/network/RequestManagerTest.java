/*
 * Checks under Robolectric that getProfileInfo passes failing answers to its listener, first an
 * error the server reports and then a server that cannot be reached; Device.setUp and
 * Device.tearDown bracket each test.
 */
package com.meltavex.tcamera.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.meltavex.tcamera.android.Device;
import com.meltavex.tcamera.android.utils.AppState;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.utils.json.ApiResponse;
import com.meltavex.tcamera.utils.json.JsonApiResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	@After
	public void tearDown() {
		Device.tearDown();
	}

	/** Asks getProfileInfo, asserts the answer that reaches the listener fails isSuccess, returns its error_code. */
	private static long profileInfoError() throws Exception {
		// Slot 0 holds the request and slot 1 the response, so the anonymous listener can hand
		// both back.
		final Object[] heard = new Object[2];
		RequestManager.getProfileInfo(new ResponseListener() {
			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				// The response is stored before the request because the wait polls slot 0, so the
				// response is already there once the wait ends.
				heard[1] = response;
				heard[0] = request;
			}
		});
		Device.idleUntil(() -> heard[0] != null);
		JsonApiResponse answer = (JsonApiResponse) heard[1];
		assertFalse(AppUtils.isSuccess((ApiRequest) heard[0], answer));
		return answer.getNum("error_code");
	}

	@Test
	public void errorAnswersReachTheListener() throws Exception {
		AppState.userId = 999;
		assertEquals(2, profileInfoError()); // the server's own error: it knows no such user
		// This must come after the first call, which needs the server running.
		Device.server.stop();
		assertEquals(-1, profileInfoError()); // the server can't be reached
	}
}

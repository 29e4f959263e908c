/*
 * Checks the demo QQ login that the logged-out profile page opens, against the local API server
 * from Device.setUp. When ShareSDK preferences hold a user id and token, tapping QQ logs in as the
 * server's user for that id, marks the app authorized and fetches the user's unchecked cards. With
 * nothing stored, the login shows the failure toast and the app stays unauthorized.
 */
package com.meltavex.tcamera.android.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.Device;
import com.meltavex.tcamera.android.account.SettingsPageTest;
import com.meltavex.tcamera.android.auth.AuthConfig;
import com.meltavex.tcamera.android.card.CardInfo;
import com.meltavex.tcamera.android.data.CardDataManager;
import com.meltavex.tcamera.android.utils.AppState;
import com.meltavex.tcamera.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DemoQQLoginActivityTest {

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = Device.setUp();
	}

	@After
	public void tearDown() {
		Device.tearDown();
	}

	/** The login page, opened by the login button of the logged-out profile page; taps QQ. */
	private void tapQQ() {
		// Opens the profile, taps its login button and builds the DemoQQLoginActivity that the tap
		// started, then taps QQ on it.
		SettingsPageTest.tapAndOpen(SettingsPageTest.openProfile(), R.id.register_phone, DemoQQLoginActivity.class)
				.findViewById(R.id.qq).performClick();
	}

	@Test
	public void qqLoginLogsInAsTheServersUser() throws Exception {
		// One card awarded to qq-7, so a successful login has exactly one unchecked card to fetch.
		server.awardCard("qq-7", "card-1", "首张卡", new byte[1], 0);
		// commit() writes synchronously, so the identity is already stored when the QQ tap reads
		// it.
		RuntimeEnvironment.getApplication().getSharedPreferences(ShareSDK.PREFS, Context.MODE_PRIVATE).edit()
				.putString("user_id", "qq-7").putString("token", "t7").commit();
		tapQQ();
		// Done once the login has broadcast, so nothing of it arrives in the next test.
		Device.idleUntil(() -> Device.refreshes() > 0 && "成功".equals(ShadowToast.getTextOfLatestToast()));
		// The app takes the server's own id for qq-7, not the QQ id itself.
		assertEquals(server.userId("qq-7"), AppState.userId);
		assertTrue(AuthConfig.isAuthorized());
		// The card fetched at login is now in the local card store as unchecked.
		List<?> cards = new CardDataManager().getUncheckedCards(RuntimeEnvironment.getApplication());
		assertEquals(1, cards.size());
		assertEquals("card-1", ((CardInfo) cards.get(0)).id);
	}

	@Test
	public void withNoIdentityTheLoginFails() throws Exception {
		tapQQ();
		// Waits for whatever toast comes first, then checks that it reports failure.
		Device.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("失败", ShadowToast.getTextOfLatestToast());
		assertFalse(AuthConfig.isAuthorized());
	}
}

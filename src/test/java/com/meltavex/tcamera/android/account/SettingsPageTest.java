package com.meltavex.tcamera.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.Device;
import com.meltavex.tcamera.android.auth.AuthConfig;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.ui.desktop.HomepageActivity;
import com.meltavex.tcamera.android.utils.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	@After
	public void tearDown() {
		Device.tearDown();
	}

	/** Taps view in from and starts the activity it asks for, as the system would. */
	public static <T extends Activity> T tapAndOpen(Activity from, int view, Class<T> expected) {
		from.findViewById(view).performClick();
		// The click only records the start request, so the test reads the intent and launches it
		// itself.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Building from the recorded intent passes on any extras the tapped page put in it.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** "My" page, opened from the launcher. */
	public static TerminalActivity openProfile() {
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
		return tapAndOpen(home, R.id.home_profile, TerminalActivity.class);
	}

	@Test
	public void logoutFromSettingsForgetsTheUserAndProfileShowsUnlogin() throws Exception {
		// Logging in first lets the profile page open in its logged-in layout.
		Device.login("qq-1");
		TerminalActivity profile = openProfile();
		TerminalActivity settings = tapAndOpen(profile, R.id.profile_setting, TerminalActivity.class);
		settings.findViewById(R.id.settings_logout).performClick();
		// The condition holds at once, so this runs the main looper once, delivering the logout's
		// queued work and broadcasts before the checks.
		Device.idleUntil(() -> true);
		assertFalse(AuthConfig.isAuthorized());
		assertNull(AppState.account);
		assertTrue(settings.isFinishing());
		// The profile page heard the logout broadcast.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_unlogin_layout).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.profile_login_layout).getVisibility());
	}
}

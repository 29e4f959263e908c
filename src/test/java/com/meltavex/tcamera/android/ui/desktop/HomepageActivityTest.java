/*
 * Checks that each home-screen entry opens its screen. A helper taps the entry on a fully set-up
 * home activity and reads the intent that tap fired. It then builds the named activity from that
 * intent as the system would, and lets it settle before checking that it stayed open. The test
 * then looks for a view each screen is known by.
 */
package com.meltavex.tcamera.android.ui.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.Device;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.gallery.GalleryActivity;
import com.meltavex.tcamera.android.publisher.camera.CameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomepageActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	@After
	public void tearDown() {
		Device.tearDown();
	}

	/** Taps the entry and starts the screen it asks for, as the system would. */
	private Activity open(int entry, Class<? extends Activity> expected) throws Exception {
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
		home.findViewById(entry).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// Robolectric only records the started intent, so comparing class names checks the target
		// without anything starting.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(expected, intent).setup().get();
		// The condition holds at once; the call only gives pending start-up work a turn, so a
		// screen that closes itself is caught by the finishing check.
		Device.idleUntil(() -> true);
		assertFalse(screen.isFinishing());
		return screen;
	}

	@Test
	public void eachEntryOpensItsScreen() throws Exception {
		assertNotNull(open(R.id.home_camera, CameraActivity.class).findViewById(R.id.take_picture_button));
		assertNotNull(open(R.id.home_gallery, GalleryActivity.class).findViewById(R.id.gallery_image_grid));
		// "My" page: logged out, it shows its unlogin layout with the login button.
		assertEquals(View.VISIBLE, open(R.id.home_profile, TerminalActivity.class).findViewById(R.id.profile_unlogin_layout).getVisibility());
	}
}

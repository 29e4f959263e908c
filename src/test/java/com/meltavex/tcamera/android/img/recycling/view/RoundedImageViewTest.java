package com.meltavex.tcamera.android.img.recycling.view;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.Device;
import com.meltavex.tcamera.android.account.SettingsPageTest;
import com.meltavex.tcamera.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RoundedImageViewTest {

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = Device.setUp();
	}

	@After
	public void tearDown() {
		Device.tearDown();
	}

	@Test
	public void theUsersHeadLoadsIntoTheProfileHead() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(13, 9, BufferedImage.TYPE_INT_RGB), "png", png);
		server.setHead("qq-2", "head.png", png.toByteArray());
		Device.login("qq-2");
		final RoundedImageView head = SettingsPageTest.openProfile().findViewById(R.id.profile_head_img);
		// The head shows the server's 13x9 image, not the 8x8 default portrait.
		Device.idleUntil(() -> {
			Drawable shown = head.getDrawable();
			return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 13
					&& ((BitmapDrawable) shown).getBitmap().getHeight() == 9;
		});
	}
}

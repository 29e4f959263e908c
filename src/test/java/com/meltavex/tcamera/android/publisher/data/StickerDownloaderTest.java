/*
 * Checks how a sticker's download state is kept and reported. It seeds the test server with one
 * group holding one sticker, then fetches and parses that listing twice into two separate sticker
 * objects. It breaks the package URL of one copy and downloads both through StickerDownloader. The
 * broken copy must fall back to state 1. The cache must reload the good one as state 3 until its
 * unpacked package loses a file.
 */
package com.meltavex.tcamera.android.publisher.data;

import static org.junit.Assert.assertEquals;

import com.meltavex.tcamera.android.Device;
import com.meltavex.tcamera.android.cache.CacheHelper;
import com.meltavex.tcamera.android.publisher.camera.CameraActivityTest;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerParser;
import com.meltavex.tcamera.network.RequestManager;
import com.meltavex.tcamera.server.ApiServer;
import com.meltavex.tcamera.utils.json.ApiResponse;
import com.meltavex.tcamera.utils.json.JsonApiResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class StickerDownloaderTest {

	@After
	public void tearDown() {
		Device.tearDown();
	}

	/** A failed download and a kept sticker whose package is gone both leave it to download (state 1). */
	@Test
	public void failedOrLostPackagesAreToDownloadAgain() throws Exception {
		ApiServer server = Device.setUp();
		byte[] icon = CameraActivityTest.image("png", 40);
		long group = server.addStickerGroup("萌宠", icon);
		server.addSticker(group, "猫耳", "1", icon, CameraActivityTest.stickerZip(), false, "");
		AtomicReference<ApiResponse> answer = new AtomicReference<>();
		RequestManager.requestStickers(group, 0, 0, false, (request, response) -> answer.set(response));
		Device.idleUntil(() -> answer.get() != null);
		DystickerChirdInfo good = (DystickerChirdInfo) new DystickerParser().parseStickers((JsonApiResponse) answer.get()).get(0);
		// A second parse of the same response gives a separate object for the same sticker, so
		// changing its URL below leaves the good copy untouched.
		DystickerChirdInfo broken = (DystickerChirdInfo) new DystickerParser().parseStickers((JsonApiResponse) answer.get()).get(0);
		broken.zipUrl += ".missing";

		AtomicReference<DystickerChirdInfo> done = new AtomicReference<>();
		StickerDownloader.download(broken, done::set);
		StickerDownloader.download(good, done::set);
		// Both downloads report to one holder; the broken one is started first, and the wait ends
		// only on the good copy's callback.
		Device.idleUntil(() -> done.get() == good);
		assertEquals(1, broken.state);
		CacheHelper cache = new CacheHelper(RuntimeEnvironment.getApplication());
		assertEquals(3, ((DystickerChirdInfo) cache.loadStickers().get(0)).state);
		new File(good.localPath, "config.json").delete();
		// With config.json removed from the unpacked folder, the reloaded state drops back to 1,
		// so a load looks at the package on disk and not only at the saved state.
		assertEquals(1, ((DystickerChirdInfo) cache.loadStickers().get(0)).state);
	}
}

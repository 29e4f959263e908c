package com.meltavex.tcamera.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import cn.sharesdk.framework.ShareSDK;

import com.meltavex.tcamera.android.account.ActionConstants;
import com.meltavex.tcamera.android.utils.AppState;
import com.meltavex.tcamera.android.utils.login.LoginCallback;
import com.meltavex.tcamera.android.utils.login.LoginHelper;
import com.meltavex.tcamera.device.MediaStoreProvider;
import com.meltavex.tcamera.network.RequestManager;
import com.meltavex.tcamera.server.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

/**
 * Plays the device's and the server's part for the start class and the tests: external storage
 * mounted with free space, a back and a front camera, a microphone that delivers audio in real
 * time, the media store stand-in, and the API server stand-in on loopback, which the app's API
 * setting points at.
 */
public final class Device {

	public static ApiServer server;

	/** External storage: one folder for the whole run, as on a device, emptied for each test. */
	private static File external;

	public static ApiServer setUp() throws Exception {
		AppState.clearUser();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (external == null) {
			external = Files.createTempDirectory("external").toFile();
		}
		try (Stream<Path> files = Files.walk(external.toPath())) {
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		external.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(external.toPath());
		ShadowStatFs.registerStats(external, 1 << 16, 1 << 15, 1 << 15);
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				sleep(10);
				return sizeInBytes;
			}
		});
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		server = new ApiServer(Files.createTempDirectory("server").toFile());
		RequestManager.setBaseUrl(server.start(0));
		return server;
	}

	/** Sets the sign-in stand-in's identity to thirdUid and logs in as that user. */
	public static void login(String thirdUid) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(ShareSDK.PREFS, Context.MODE_PRIVATE).edit().putString("user_id", thirdUid)
				.putString("token", "token-" + thirdUid).commit();
		final AtomicBoolean finished = new AtomicBoolean();
		LoginHelper.thirdPartyLogin(app, thirdUid, "token-" + thirdUid, -1, 0, new LoginCallback() {
			@Override
			public void onLoginResult(boolean success) {
			}

			@Override
			public void onLoginFinished() {
				finished.set(true);
			}
		});
		// The login is done once its broadcasts are out, so none arrives late on a page under test.
		idleUntil(finished::get);
	}

	/** How many profile refreshes logins have broadcast in this test. */
	public static int refreshes() {
		int count = 0;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (ActionConstants.ACTION_REFRESH_PROFILE.equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}

	public static void tearDown() {
		server.stop();
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	/** Runs the main looper until done holds, waiting for background threads up to 10 s. */
	public static void idleUntil(Condition done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.holds()) {
				return;
			}
			sleep(20);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}

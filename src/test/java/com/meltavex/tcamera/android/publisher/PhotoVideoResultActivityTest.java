/*
 * Robolectric tests for the screen that shows a freshly recorded clip. open() records 50 frames
 * through VideoSdkManager, writes a voice WAV into the media folder, and starts
 * PhotoVideoResultActivity with the same extras the camera sends. Tests tap through the pause,
 * mute, share, GIF, save and cancel controls. Each tap() idles the main looper, and
 * Device.idleUntil waits for background work such as synthesis, upload and playback. Results are
 * checked through played audio bytes, toasts, the shortVideo_ files in the media folder, the
 * ShareSDK log that ThirdShareActivity writes, and the works stored on the ApiServer.
 */
package com.meltavex.tcamera.android.publisher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import cn.sharesdk.framework.ShareSDK;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.Device;
import com.meltavex.tcamera.android.thirdPart.share.ThirdShareActivity;
import com.meltavex.tcamera.android.utils.AppState;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.server.ApiServer;
import com.meltavex.videoaudio.sdk.VideoSdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

@RunWith(RobolectricTestRunner.class)
public class PhotoVideoResultActivityTest {

	/** 2000 ms of 44.1 kHz stereo 16-bit voice. */
	private static final int VOICE_BYTES = 352800;

	/**
	 * Server from Device.setUp, used for logins, uploads and share URLs.
	 */
	private ApiServer server;
	/**
	 * Media folder holding the recording, the voice and every output; files() lists it.
	 */
	private File dir;
	private ActivityController<PhotoVideoResultActivity> controller;
	/**
	 * Set by open(); tearDown uses it to destroy the screen if a test left it running.
	 */
	private PhotoVideoResultActivity screen;

	@Before
	public void setUp() throws Exception {
		server = Device.setUp();
		// Recording, voice and outputs all live in this one folder, so the emptiness checks below
		// cover all of them.
		dir = new File(AppUtils.getMediaDir());
	}

	@After
	public void tearDown() {
		// Tests that destroyed the screen themselves are skipped here, so onDestroy does not run
		// twice.
		if (screen != null && !screen.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		Device.tearDown();
	}

	/** Records a clip and its voice as the camera does, and opens the screen with the camera's extras. */
	private void open() throws Exception {
		String video = dir + "/output.mp4";
		VideoSdkManager sdk = VideoSdkManager.getInstance();
		// 320 by 240 is the clip's size; the GIF test's 180-pixel height is derived from it.
		sdk.startRecord(video, 320, 240, 2, 25, 0, 0, 0, true);
		// 50 frames of 16 bytes each; the GIF test expects one frame for each of them.
		for (int i = 0; i < 50; i++) {
			sdk.writeVideo(new byte[16]);
		}
		Thread.sleep(20);
		sdk.stopRecord();
		// 2 seconds x 44,100 samples x 2 channels x 2 bytes = 352,800 bytes, matching the 2000 ms
		// duration extra.
		byte[] voice = new byte[VOICE_BYTES];
		// Every byte is 1, so a played byte is non-zero only while the voice is audible, which
		// lets the audio listener tell the voice from silence.
		Arrays.fill(voice, (byte) 1);
		Files.write(new File(dir, "output.wav").toPath(), voice);
		Bundle bundle = new Bundle();
		bundle.putString("mPhotoVideoPath", video);
		bundle.putString("mVoicePath", dir + "/output.wav");
		// The duration becomes the seek bar's max, 2000.
		bundle.putLong("duration", 2000);
		bundle.putString("mType", "R000");
		bundle.putString("sticker", "NO_STICKER");
		// An empty face list: this clip carries no face data.
		bundle.putParcelableArrayList("faceInfo", new ArrayList<>());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoVideoResultActivity.class).putExtras(bundle);
		controller = Robolectric.buildActivity(PhotoVideoResultActivity.class, intent).setup();
		screen = controller.get();
	}

	private void tap(int id) {
		screen.findViewById(id).performClick();
		// Idling runs whatever the click posted to the main looper before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean shown(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private int image(int id) {
		// The shadow reports which drawable resource the image view's current drawable came from.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Files of the app's media folder, sorted by name. */
	private List<String> files() {
		String[] names = dir.list();
		// Sorted so that list comparisons do not depend on the order the file system returns.
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	private String output(String extension) {
		// Returns the first shortVideo_ file with the extension, or null until one exists, so
		// tests can poll it inside idleUntil.
		for (String name : files()) {
			if (name.startsWith("shortVideo_") && name.endsWith(extension)) {
				return dir + "/" + name;
			}
		}
		return null;
	}

	private void openFormats() throws Exception {
		tap(R.id.video_share);
		// The format chooser appears only after synthesis finishes, hence the wait.
		Device.idleUntil(() -> shown(R.id.video_select_share_format));
	}

	/** Lets the share screen that the result screen started do the share; returns the stand-in's record. */
	private String share() throws Exception {
		// peek leaves the intent in place, and the next line consumes it.
		Device.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		// Only create() is called on the share activity.
		Robolectric.buildActivity(ThirdShareActivity.class, shadowOf(screen).getNextStartedActivity()).create();
		// The share record is read as UTF-8 from the screen's files folder.
		return new String(Files.readAllBytes(new File(screen.getFilesDir(), ShareSDK.SHARE_LOG).toPath()), "UTF-8");
	}

	/** The server's work of the user, checked to hold the bytes of the local file; its share URL. */
	private String uploaded(String thirdUid, String localFile) throws Exception {
		List<String> works = server.works(thirdUid);
		// Exactly one work must exist, so repeated taps must not upload twice.
		assertEquals(1, works.size());
		assertArrayEquals(Files.readAllBytes(new File(localFile).toPath()), Files.readAllBytes(server.file(works.get(0)).toPath()));
		// The share URL ends with the first run of digits in the stored name; for example,
		// "video_42.mp4" gives "42".
		return server.getBaseUrl() + "share/" + works.get(0).replaceAll("\\D+(\\d+).*", "$1");
	}

	@Test
	public void playsTheVoicePausesMutesAndBackDeletesTheOutputs() throws Exception {
		final int[] played = new int[2]; // bytes, of which not silent
		// The listener sees every byte written to any AudioTrack during the test.
		ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
			@Override
			public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
				played[0] += data.length;
				for (byte b : data) {
					played[1] += b != 0 ? 1 : 0;
				}
			}
		});
		open();
		assertEquals(2000, ((SeekBar) screen.findViewById(R.id.video_play_seekbar)).getMax());
		// Waits until the whole voice has been written once.
		Device.idleUntil(() -> played[0] == VOICE_BYTES);
		// All of it is non-zero, so the first pass played the voice unmuted.
		assertEquals(VOICE_BYTES, played[1]);

		tap(R.id.video_pause);
		tap(R.id.video_music_close);
		// The screen's paused and musicOn fields must follow the two taps.
		assertTrue(screen.paused && !screen.musicOn);
		assertEquals(R.drawable.photo_vedio_btn_play, image(R.id.video_pause));
		assertEquals(R.drawable.photo_vedio_btn_music_close, image(R.id.video_music_close));
		// Coming back plays the voice again from its start: nothing while paused, then silence.
		controller.pause().resume();
		// 300 ms of real time; the assertion below shows that nothing was written while paused.
		Thread.sleep(300);
		assertEquals(VOICE_BYTES, played[0]);
		tap(R.id.video_pause);
		assertEquals(R.drawable.photo_vedio_btn_pause, image(R.id.video_pause));
		// Resuming plays a second full pass of VOICE_BYTES.
		Device.idleUntil(() -> played[0] == 2 * VOICE_BYTES);
		// The non-zero count is unchanged, so the whole second pass was silence, as the mute
		// requires.
		assertEquals(VOICE_BYTES, played[1]);

		// Waits for both outputs to exist before leaving, so that their deletion is actually
		// tested.
		Device.idleUntil(() -> output(".mp4") != null && output(".png") != null);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		controller.pause().stop().destroy();
		// An empty folder: back removed the recording, the voice and the synthesized outputs.
		assertEquals(0, files().size());
	}

	@Test
	public void sharesTheVideoAfterLoginAndUploadWithTheServersUrl() throws Exception {
		open();
		openFormats();
		tap(R.id.video_select_share_format_video);
		assertTrue(shown(R.id.video_select_share_to));
		// Logged out, QQ starts the login, as the sign-in stand-in's identity.
		screen.getSharedPreferences(ShareSDK.PREFS, Context.MODE_PRIVATE).edit().putString("user_id", "v1").putString("token", "t").commit();
		tap(R.id.video_select_share_to_qq);
		// The login must finish before sharing; it is recognised by its toast.
		Device.idleUntil(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(server.userId("v1"), AppState.userId);
		// Logging in uploads nothing.
		assertEquals(0, server.works("v1").size());

		tap(R.id.video_select_share_to_qq);
		// The second tap comes while the first tap's upload is still running, and is answered with
		// the toast checked below.
		tap(R.id.video_select_share_to_qq);
		assertEquals("视频正在上传，成功后才能分享", ShadowToast.getTextOfLatestToast());
		String shares = share();
		assertTrue(shares, shares.startsWith("QQ\t"));
		// The shared url is the server's share URL for the uploaded mp4, and the server's copy
		// must match the local bytes.
		assertTrue(shares, shares.contains("\turl=" + uploaded("v1", output(".mp4")) + "\n"));
	}

	@Test
	public void sharesTheGifUploadedToTheServer() throws Exception {
		// This user is logged in before the screen opens, so QQ goes straight to the upload.
		Device.login("g1");
		open();
		openFormats();
		tap(R.id.video_select_share_format_gif);
		assertTrue(shown(R.id.gif_select_share_to));
		// Waits for the GIF-synthesis toast before reading the file.
		Device.idleUntil(() -> ShadowToast.showedToast("合成GIF文件成功"));
		String gif = output(".gif");
		// One frame per recorded frame, fitted into 240 pixels.
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(ImageIO.createImageInputStream(new File(gif)));
		assertEquals(50, reader.getNumImages(true));
		// Frames are scaled to a width of 240: 240 x 240 / 320 = 180 pixels high.
		assertEquals(180, reader.read(49).getHeight());

		tap(R.id.gif_select_share_to_qq);
		String shares = share();
		// The share uses the local GIF as its image and the server URL as its link.
		assertTrue(shares, shares.startsWith("QQ\t") && shares.contains("\timagePath=" + gif + "\t"));
		assertTrue(shares, shares.contains("\turl=" + uploaded("g1", gif) + "\n"));
	}

	@Test
	public void failedGifUploadSharesNothing() throws Exception {
		Device.login("g2");
		open();
		openFormats();
		tap(R.id.video_select_share_format_gif);
		Device.idleUntil(() -> ShadowToast.showedToast("合成GIF文件成功"));
		// The server stops after the GIF exists, so only the upload can fail.
		server.stop();
		tap(R.id.gif_select_share_to_qq);
		Device.idleUntil(() -> "上传Gif失败".equals(ShadowToast.getTextOfLatestToast()));
		// After a failed upload, no share screen is started.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void savedVideoAndGifStayAfterTheScreenCloses() throws Exception {
		open();
		openFormats();
		tap(R.id.video_select_share_format_video);
		// The bendi button saves the video, which must survive the screen closing.
		tap(R.id.video_select_share_to_bendi);
		openFormats();
		tap(R.id.video_select_share_format_gif);
		Device.idleUntil(() -> ShadowToast.showedToast("合成GIF文件成功"));
		tap(R.id.gif_select_share_to_bendi);
		String video = output(".mp4"), gif = output(".gif");

		tap(R.id.video_cancel_btn);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		controller.pause().stop().destroy();
		// Only the two saved outputs remain; the recording and the voice were removed.
		assertEquals(Arrays.asList(new File(gif).getName(), new File(video).getName()), files());
	}

	@Test
	public void shareWaitsOnTheLoadingLayoutUntilTheVideoIsSynthesized() throws Exception {
		// The video SDK is busy until the block ends, so the synthesis can't read the recording.
		synchronized (VideoSdkManager.class) {
			open();
			// While synthesis is blocked, the share button shows the loading layout instead of the
			// format chooser.
			tap(R.id.video_share);
			assertTrue(shown(R.id.video_loading_layout) && !shown(R.id.video_select_share_format));
			// A tap on the loading layout hides it, and the next line checks that a second share
			// tap shows it again.
			tap(R.id.video_loading_layout);
			assertTrue(!shown(R.id.video_loading_layout));
			tap(R.id.video_share);
			assertTrue(shown(R.id.video_loading_layout));
		}
		// Once the lock is released, synthesis finishes and the chooser appears without another
		// tap.
		Device.idleUntil(() -> shown(R.id.video_select_share_format));
		assertTrue(!shown(R.id.video_loading_layout));
	}
}

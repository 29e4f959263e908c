/*
 * Robolectric tests for CameraActivity built on ShadowCamera, with the JpegCamera shadow in the
 * tests that need real picture bytes, and an ApiServer for sticker groups. open() launches the
 * camera as the launcher does and then calls surfaceCreated on each preview holder callback,
 * because Robolectric never creates a surface itself. Tests drive the camera with clicks, raw
 * touch events, key events and direct runs of LongPressTimerTask, and read the activity's
 * package-visible fields plus the camera manager's private camera through reflection. Outcomes are
 * checked through started intents, result codes, toasts, GpuSettings, GuideSettings, AudioTrack
 * data and files. image() and stickerZip() are public static so other tests can build the same
 * payloads.
 */
package com.meltavex.tcamera.android.publisher.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.Intent;
import android.hardware.Camera;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tcamera.mx.R;
import com.meltavex.filter.gpuimage.GpuSettings;
import com.meltavex.filter.gpuimage.StickerType;
import com.meltavex.filter.gpuimage.VideoType;
import com.meltavex.tcamera.android.Device;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.PhotoVideoResultActivity;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerGroupInfo;
import com.meltavex.tcamera.android.publisher.photo.PhotoEditActivity;
import com.meltavex.tcamera.android.ui.desktop.HomepageActivity;
import com.meltavex.tcamera.android.utils.GuideSettings;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	/**
	 * Server from Device.setUp that the sticker tests fill with groups and packages.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		// Runs before each test; the server it returns is the one the sticker tests fill.
		server = Device.setUp();
	}

	@After
	public void tearDown() {
		// Runs after every test, including failing ones.
		Device.tearDown();
	}

	/** Opens the camera as the launcher does; the system then creates the preview's surface. */
	private ActivityController<CameraActivity> open(Intent extras) {
		// show_thumb is always set, and the test's extras are merged on top of it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("show_thumb", true);
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent.putExtras(extras)).setup();
		SurfaceView view = controller.get().findViewById(R.id.camera_custom_preview);
		// The shadow's surface holder only records callbacks. Calling surfaceCreated on each one
		// starts the preview path, as a real surface would.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
		return controller;
	}

	private static Camera camera(CameraActivity a) {
		// Reads the private "camera" field of cameraManager by name, so renaming that field breaks
		// every test that uses this helper.
		return ReflectionHelpers.getField(a.cameraManager, "camera");
	}

	private static void click(CameraActivity a, int id) {
		a.findViewById(id).performClick();
		// Idles the main looper so work the click posted runs before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int icon(CameraActivity a, int id) {
		// Resource id of the drawable the image view currently shows, as the shadow recorded it.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingsChangeAndAreKeptAcrossLaunches() {
		// Camera 0's parameters are given flash modes before any launch; the shadow keeps them
		// across later opens of camera 0.
		Camera back = Camera.open(0);
		Camera.Parameters params = back.getParameters();
		params.set("flash-mode-values", "off,on,auto");
		back.setParameters(params);
		back.release();

		ActivityController<CameraActivity> first = open(new Intent());
		CameraActivity a = first.get();
		// The first launch opens camera 1, where no flash modes were set, so the flash button only
		// shows a toast.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera(a)).isPreviewing());
		click(a, R.id.camera_setting_flash);
		assertEquals("不支持闪光灯", ShadowToast.getTextOfLatestToast());
		// Switching opens camera 0, whose flash modes make the flash button work.
		click(a, R.id.camera_setting_switch);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// Each setting is toggled once on camera 0; the second launch must find every change kept.
		click(a, R.id.camera_setting_flash);
		click(a, R.id.camera_setting_ratio);
		click(a, R.id.camera_setting_grid);
		click(a, R.id.camera_setting_dark);
		click(a, R.id.camera_setting_face_gaussian_blur);
		first.pause().stop().destroy();
		Camera.open(0).getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

		CameraActivity b = open(new Intent()).get();
		// The camera choice is kept: the second launch opens camera 0 directly.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera(b).getParameters().getFlashMode());
		View grid = b.findViewById(R.id.camera_grid_cover);
		assertEquals(View.INVISIBLE, grid.getVisibility());
		// The grid cover is as tall as the screen is wide.
		assertEquals(b.getResources().getDisplayMetrics().widthPixels, grid.getLayoutParams().height);
		assertEquals(R.drawable.camera_setting_dark_on, icon(b, R.id.camera_setting_dark));
		assertEquals(R.drawable.camera_setting_gaussian_blur_on, icon(b, R.id.camera_setting_face_gaussian_blur));
	}

	/** A camera whose pictures are real JPEGs (the shadow's are empty). */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Hands a 40 x 30 JPEG straight to the jpeg callback on the calling thread, passing null
		 * as the camera; the shutter and raw callbacks are never called.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(image("jpg", 40), null);
		}
	}

	public static byte[] image(String format, int width) {
		// A black width x 30 image in any format ImageIO can write.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), format, out);
		} catch (IOException e) {
			// The IOException is wrapped so that takePicture, which declares no checked
			// exceptions, can call this.
			throw new AssertionError(e);
		}
		return out.toByteArray();
	}

	@Test
	@Config(shadows = JpegCamera.class)
	public void photoIsSavedAndReturnedOrEdited() throws Exception {
		CameraActivity a = open(new Intent()).get();
		click(a, R.id.take_picture_button);
		// A plain photo with no edit extra ends the camera with RESULT_OK.
		Device.idleUntil(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		ArrayList photos = (ArrayList) shadowOf(a).getResultIntent().getSerializableExtra("photo_info_list");
		byte[] jpeg = Files.readAllBytes(new File(((PhotoInfoModel) photos.get(0)).sourcePath).toPath());
		// JPEG files begin with the bytes FF D8, so the saved file holds JpegCamera's picture, not
		// the empty data the plain shadow returns.
		assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));

		// With need_photo_effect each photo of the visit goes to the photo editor.
		CameraActivity b = open(new Intent().putExtra("need_photo_effect", true)).get();
		// Two rounds: after a cancelled edit the camera must take and send the next photo as well.
		for (int i = 0; i < 2; i++) {
			click(b, R.id.take_picture_button);
			Device.idleUntil(() -> shadowOf(b).peekNextStartedActivityForResult() != null);
			Intent edit = shadowOf(b).getNextStartedActivityForResult().intent;
			assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
			assertNotNull(edit.getSerializableExtra("photo_info_list"));
			shadowOf(b).receiveResult(edit, Activity.RESULT_CANCELED, null);
		}
	}

	@Test
	@Config(shadows = JpegCamera.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoWithTheStickerInUseIsEditedAndPassedOn() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// A minimal package: a config.json of type N and a single PNG frame.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("config.json"));
			out.write("{\"type\":\"N\"}".getBytes("UTF-8"));
			out.putNextEntry(new ZipEntry("0.png"));
			out.write(image("png", 10));
		}
		server.addSticker(server.addStickerGroup("萌宠", image("png", 40)), "猫耳", "1", image("png", 40), zip.toByteArray(), false, "");
		CameraActivity a = open(new Intent().putExtra("need_photo_effect", true)).get();
		click(a, R.id.stamp_button);
		// With one sticker on the server the child list counts 2, and that sticker sits at
		// position 1.
		Device.idleUntil(() -> a.stampChildAdapter.getCount() == 2);
		DystickerChirdInfo sticker = downloadAndApply(a, 1);
		click(a, R.id.take_picture_button);
		Device.idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		// The editor is built from the very intent the camera started, so it gets the camera's
		// photo list.
		Activity editor = Robolectric.buildActivity(PhotoEditActivity.class, edit).setup().get();
		View item = ((ViewGroup) editor.findViewById(R.id.photo_edit_stickers)).getChildAt(0);
		// The sticker in use on the camera arrives already selected in the editor.
		assertTrue(item.isSelected());
		item.performClick(); // a tap on the chosen sticker clears it, another chooses it again
		assertFalse(item.isSelected());
		item.performClick();
		editor.findViewById(R.id.photo_edit_done).performClick();
		// The editor's result code and intent are handed back to the camera as its activity
		// result.
		shadowOf(a).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		PhotoInfoModel photo = (PhotoInfoModel) shadowOf(a).getResultIntent().getParcelableArrayListExtra("photo_info_list").get(0);
		// The edited file is a new file, separate from the camera's source photo.
		assertNotEquals(photo.sourcePath, photo.filePath);
		// The edited photo keeps the 30-pixel height of JpegCamera's picture.
		assertEquals(30, ImageIO.read(new File(photo.filePath)).getHeight());
	}

	private static void press(CameraActivity a, int action) {
		// The touch goes straight to the shutter button at (0, 0), and the looper is idled so its
		// handlers run.
		a.takePictureButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void holdingTheShutterRecordsAShortVideo() throws Exception {
		CameraActivity a = open(new Intent()).get();
		// The voice is recorded to output.wav under the camera's storage path, and the result
		// screen must get this same path.
		String wav = a.getStoragePath() + "/TCamera/output.wav";
		press(a, MotionEvent.ACTION_DOWN);
		// Each run stands for one tick of the long-press timer; this first run starts the
		// recording.
		new LongPressTimerTask(a).run();
		// A single preview frame is fed. The checks below expect 1 from getVideoInfo at index 3
		// and one faceInfo entry.
		shadowOf(camera(a)).invokePreviewCallback(new byte[16]);
		Device.idleUntil(() -> new File(wav).length() > 0 && a.recordingProgress.getProgress() > 0);
		assertEquals(View.VISIBLE, a.recordingTimeLayout.getVisibility());
		// Three runs in all before the release make a clip long enough for the result screen; the
		// single run below gives a photo instead.
		new LongPressTimerTask(a).run();
		new LongPressTimerTask(a).run();
		press(a, MotionEvent.ACTION_UP);
		Intent result = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PhotoVideoResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(wav, result.getStringExtra("mVoicePath"));
		assertEquals(1, VideoSdkManager.getInstance().getVideoInfo(result.getStringExtra("mPhotoVideoPath"))[3]);
		assertEquals(1, result.getParcelableArrayListExtra("faceInfo").size());
		assertTrue(result.getLongExtra("duration", 0) > 0);

		// Released between one and three seconds: a photo, returned to the launcher's camera caller.
		shadowOf(a).receiveResult(result, Activity.RESULT_CANCELED, null);
		press(a, MotionEvent.ACTION_DOWN);
		new LongPressTimerTask(a).run();
		press(a, MotionEvent.ACTION_UP);
		Device.idleUntil(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	/** The volume key's event at eventTime of a press that went down at 0. */
	private static KeyEvent volumeKey(int action, long eventTime) {
		// KeyEvent(downTime 0, eventTime, action, code, repeat 0): the release time is also the
		// time held.
		return new KeyEvent(0, eventTime, action, KeyEvent.KEYCODE_VOLUME_UP, 0);
	}

	/** Holds the volume key past the long press and lets it go after heldMillis. */
	private static void holdVolumeKey(CameraActivity a, long heldMillis) {
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volumeKey(KeyEvent.ACTION_DOWN, 0));
		// The long press comes 500 ms after the down, which must start recording.
		a.onKeyLongPress(KeyEvent.KEYCODE_VOLUME_UP, volumeKey(KeyEvent.ACTION_DOWN, 500));
		assertTrue(a.isRecording);
		// The up event's time is heldMillis after the down, and this gap decides between a clip
		// and a photo.
		a.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, volumeKey(KeyEvent.ACTION_UP, heldMillis));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(shadows = JpegCamera.class)
	public void aVolumeKeyHeldRecordsUntilItsRelease() throws Exception {
		GuideSettings guides = new GuideSettings(RuntimeEnvironment.getApplication());
		guides.setStampButtonGuideEnabled(false);
		guides.setStampHandGuideEnabled(false);
		guides.setStampBlankGuideEnabled(false);
		// Held three seconds: the clip goes to the result screen; back from it, the shutter works.
		CameraActivity a = open(new Intent()).get();
		// Held 3500 ms: long enough for a clip.
		holdVolumeKey(a, 3500);
		Intent result = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PhotoVideoResultActivity.class.getName(), result.getComponent().getClassName());
		shadowOf(a).receiveResult(result, Activity.RESULT_CANCELED, null);
		// The shutter is enabled again once the result screen returns.
		assertTrue(a.takePictureButton.isEnabled());

		// Let go before one second, after the long press: the recording stops, a photo is taken.
		holdVolumeKey(a, 700);
		assertFalse(a.isRecording);
		// The recording time display is hidden once the short hold ends.
		assertEquals(View.GONE, a.recordingTimeLayout.getVisibility());
		Device.idleUntil(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void opensWithoutExternalStorage() {
		// With external storage unmounted, the preview must still start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertTrue(shadowOf(camera(open(new Intent()).get())).isPreviewing());
	}

	/** The device has OpenGL ES 2: the camera previews through the GPU renderer. */
	private static void useGl() {
		ConfigurationInfo gles2 = new ConfigurationInfo();
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means OpenGL ES
		// 2.0.
		gles2.reqGlEsVersion = 0x20000;
		Context app = RuntimeEnvironment.getApplication();
		// This is set on the activity manager's shadow before open(), so the camera sees it when
		// it chooses how to preview.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
	}

	@Test
	public void tapOrFlingChangesTheFilterUntilTheCameraOpensAgain() {
		useGl();
		CameraActivity a = open(new Intent()).get();
		assertTrue(shadowOf(camera(a)).isPreviewing());
		click(a, R.id.filter_button);
		assertEquals(View.VISIBLE, a.filterListView.getVisibility());
		// Item 3 of the filter list selects R003, and its name label becomes visible.
		a.filterListView.getItemView(3).performClick();
		TextView name = a.findViewById(R.id.filter_name);
		assertEquals(VideoType.R003, GpuSettings.getFilterType());
		assertEquals("黑白", name.getText().toString());
		assertEquals(View.VISIBLE, name.getVisibility());

		// A fling to the right on the preview goes back one filter.
		View preview = a.findViewById(R.id.camera_preview);
		// A horizontal drag from x 100 to 500 within 20 ms at a fixed y reads as a rightward
		// fling.
		preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
		preview.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 500, 0));
		preview.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 500, 500, 0));
		// The filter goes back one step, from R003 to R002.
		assertEquals(VideoType.R002, GpuSettings.getFilterType());
		assertEquals("暖阳", name.getText().toString());

		// Opened again, the camera shows 原图, and the renderer has it too.
		CameraActivity b = open(new Intent()).get();
		// A new launch resets both the activity's filter and GpuSettings to R000.
		assertEquals(VideoType.R000, b.currentFilterType);
		assertEquals(VideoType.R000, GpuSettings.getFilterType());
	}

	private static String stickerName(CameraActivity a, int position) {
		// Reads the name label of the child row at position, built through getItemView.
		return ((TextView) a.stampChildListView.getItemView(position).findViewById(R.id.camera_list_item_name)).getText().toString();
	}

	private static void showGroup(CameraActivity a, long id) {
		// Clicks every group row whose id matches the given id.
		for (int i = 0; i < a.stampGroupAdapter.getCount(); i++) {
			if (((DystickerGroupInfo) a.stampGroupAdapter.getItem(i)).id == id) {
				a.stampGroupListView.getItemView(i).performClick();
			}
		}
	}

	private static void tap(View view) {
		// Down and up at one point 50 ms apart, with no movement: a tap, not a fling.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	@Test
	public void stickerListsRedrawAFailedDownloadMarkTheAppliedStickerInItsGroupAndHideOnATap() throws Exception {
		long first = server.addStickerGroup("萌宠", image("png", 40));
		// The first group holds a valid package at position 1, and a 3-byte package that is not a
		// zip archive at position 2.
		server.addSticker(first, "猫耳", "1", image("png", 40), stickerZip(), false, "猫耳贴纸");
		server.addSticker(first, "坏包", "1", image("png", 40), new byte[] {1, 2, 3}, false, "坏包贴纸");
		long second = server.addStickerGroup("节日", image("png", 40));
		server.addSticker(second, "灯笼", "1", image("png", 40), stickerZip(), false, "灯笼贴纸");
		useGl();
		CameraActivity a = open(new Intent()).get();
		click(a, R.id.stamp_button);
		// Two stickers give a child count of 3.
		Device.idleUntil(() -> a.stampChildAdapter.getCount() == 3);
		// A broken package: the row shows the sticker as not downloaded again, and a tap retries.
		DystickerChirdInfo broken = (DystickerChirdInfo) a.stampChildAdapter.getItem(2);
		a.stampChildListView.getItemView(2).performClick();
		// After the failed download the sticker's state returns to 1, and its row shows the name
		// again.
		Device.idleUntil(() -> broken.state == 1 && stickerName(a, 2).equals("坏包"));
		a.stampChildListView.getItemView(2).performClick();
		// A second tap retries the download, and the row shows the downloading label until it
		// fails again.
		assertEquals("下载中", stickerName(a, 2));
		Device.idleUntil(() -> broken.state == 1 && stickerName(a, 2).equals("坏包"));

		// The first group's sticker is chosen; the second group's list shows none chosen, and back
		// in the first group its row is marked again.
		downloadAndApply(a, 1);
		// The applied sticker's row is selected in its own group.
		assertTrue(a.stampChildListView.getItemView(1).isSelected());
		showGroup(a, second);
		// The list is rebuilt for the second group, one sticker at position 1, none of it
		// selected.
		Device.idleUntil(() -> a.stampChildAdapter.getCount() == 2 && stickerName(a, 1).equals("灯笼"));
		assertTrue(!a.stampChildListView.getItemView(1).isSelected());
		showGroup(a, first);
		Device.idleUntil(() -> a.stampChildAdapter.getCount() == 3 && stickerName(a, 1).equals("猫耳"));
		assertTrue(a.stampChildListView.getItemView(1).isSelected());

		// A tap with no list open only focuses. With the lists open, it puts them away, brings the
		// shutter back and retires the blank guide.
		View guide = a.findViewById(R.id.stamp_blank_guide_layout);
		View shutter = a.findViewById(R.id.take_picture_layout);
		View preview = a.findViewById(R.id.camera_preview);
		// This click closes the open lists, so the next tap falls on a preview with no list open.
		click(a, R.id.stamp_button);
		tap(preview);
		// A tap with no list open leaves the blank guide showing.
		assertEquals(View.VISIBLE, guide.getVisibility());
		click(a, R.id.stamp_button);
		// With the lists open again, the shutter is hidden.
		assertEquals(View.GONE, shutter.getVisibility());
		tap(preview);
		assertEquals(View.GONE, a.stampChildListView.getVisibility());
		assertEquals(View.VISIBLE, shutter.getVisibility());
		assertEquals(View.GONE, guide.getVisibility());
		// Retiring the guide is stored in GuideSettings, so a new instance reads it as disabled.
		assertTrue(!new GuideSettings(a).isStampBlankGuideEnabled());
	}

	/** A face sticker package whose sound is 8192 bytes of PCM. */
	public static byte[] stickerZip() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("config.json"));
			// A face-sticker config that names bg.pcm as its sound.
			zip.write("{\"type\":\"F\",\"flip\":false,\"sound\":\"bg.pcm\",\"dynamic\":true}".getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("bg.pcm"));
			// 8192 zero bytes; the playback test waits for exactly this many bytes written to
			// AudioTrack.
			zip.write(new byte[8192]);
		}
		return out.toByteArray();
	}

	/** Taps the sticker at position to download it, then again to apply it. */
	private static DystickerChirdInfo downloadAndApply(CameraActivity a, int position) throws Exception {
		DystickerChirdInfo sticker = (DystickerChirdInfo) a.stampChildAdapter.getItem(position);
		a.stampChildListView.getItemView(position).performClick();
		// State 3 marks a finished download; the same state is checked after the server goes down.
		Device.idleUntil(() -> sticker.state == 3);
		// The second tap, on a downloaded sticker, applies it.
		a.stampChildListView.getItemView(position).performClick();
		return sticker;
	}

	@Test
	public void stickerIsDownloadedAppliedRemovedAndKept() throws Exception {
		long group = server.addStickerGroup("萌宠", image("png", 40));
		server.addSticker(group, "猫耳", "1", image("png", 40), stickerZip(), false, "猫耳贴纸");
		AtomicInteger played = new AtomicInteger();
		// Sums the bytes written to any AudioTrack, so the whole sticker sound can be awaited.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
		CameraActivity a = open(new Intent()).get();
		click(a, R.id.stamp_button);
		Device.idleUntil(() -> a.stampChildAdapter.getCount() == 2);
		DystickerChirdInfo sticker = downloadAndApply(a, 1);
		Device.idleUntil(() -> played.get() == 8192);
		View noFace = a.findViewById(R.id.txt_noface_toast);
		// The face sticker shows the no-face hint until a face is reported.
		assertEquals(View.VISIBLE, noFace.getVisibility());
		assertEquals(StickerType.FACE_STICKER, GpuSettings.getStickerType());
		Camera.Face face = new Camera.Face();
		// Camera.Face rectangles use the -1000 to 1000 preview coordinate space, so this face
		// covers the middle tenth of each axis.
		face.rect = new Rect(-100, -100, 100, 100);
		// The face-detection callback is called directly, as the camera would call it.
		a.cameraManager.onFaceDetection(new Camera.Face[] {face}, null);
		assertEquals(View.GONE, noFace.getVisibility());
		click(a, R.id.camera_stamp_close_style);
		assertEquals(View.GONE, noFace.getVisibility());
		// Closing the sticker hides the hint and sets GpuSettings back to no sticker.
		assertEquals(StickerType.NO_STICKER, GpuSettings.getStickerType());

		// Server down: the next visit shows the cached groups after the local one, and the kept sticker.
		server.stop();
		CameraActivity b = open(new Intent()).get();
		// Waits until the groups have been loaded, from cache here, before opening the lists.
		Device.idleUntil(() -> b.groupStamps != null);
		click(b, R.id.stamp_button);
		Device.idleUntil(() -> b.stampChildAdapter.getCount() == 1);
		// Two groups: the local one and the one cached from the earlier visit.
		assertEquals(2, b.stampGroupAdapter.getCount());
		// The downloaded sticker keeps state 3 with no server to ask.
		assertEquals(3, ((DystickerChirdInfo) b.stampChildAdapter.getItem(0)).state);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void backVideoButtonAndThumbnail() throws Exception {
		CameraActivity a = open(new Intent()).get();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back opens the launcher and finishes the camera.
		assertEquals(HomepageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		CameraActivity b = open(new Intent().putExtra("show_video", true)).get();
		click(b, R.id.video_button);
		// With show_video, the video button finishes the camera with result code 1024.
		assertEquals(1024, shadowOf(b).getResultCode());
		assertTrue(b.isFinishing());

		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		Files.write(new File(dir, "old.jpg").toPath(), image("jpg", 20));
		Files.write(new File(dir, "new.jpg").toPath(), image("jpg", 50));
		// old.jpg is dated a minute earlier, so new.jpg is the newest photo in DCIM.
		new File(dir, "old.jpg").setLastModified(System.currentTimeMillis() - 60000);
		CameraActivity c = open(new Intent()).get();
		ImageView thumb = c.findViewById(R.id.picture_thumbnail);
		Device.idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable);
		// Width 50 identifies new.jpg, because old.jpg is 20 pixels wide.
		assertEquals(50, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
	}
}

/*
 * Exercises GalleryActivity over real files in emulated external storage. setUp writes three
 * images whose modified times are 300, 200 and 100 seconds old, so the grid lists them newest
 * first: new.png, shot.png, old.jpg. Some tests also record videos through the video SDK. Each
 * test opens the picker with extras that set filter mode, single or multi pick, max count and
 * editing, then checks grid order, selection rules, toasts, dialogs and the result intent. The
 * editing tests also cover the hand-off to PhotoEditActivity and back through receiveResult.
 * open() waits until loading ends, so taps always see a filled grid.
 */
package com.meltavex.tcamera.android.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.Device;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.camera.CameraBroadcasts;
import com.meltavex.tcamera.android.publisher.photo.PhotoEditActivity;
import com.meltavex.tcamera.android.ui.desktop.HomepageActivity;
import com.meltavex.videoaudio.sdk.VideoSdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	/**
	 * One clock reading for the whole test, so the image ages stay exact relative to each other.
	 */
	private final long now = System.currentTimeMillis();
	private String newest;
	private String shot;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		image("DCIM/Camera/old.jpg", 40, 30, 300);
		shot = image("Pictures/Shots/shot.png", 30, 30, 200);
		newest = image("DCIM/Camera/new.png", 20, 50, 100);
	}

	@After
	public void tearDown() {
		Device.tearDown();
	}

	/** A real image file under external storage, added ageSeconds ago. */
	private String image(String name, int width, int height, int ageSeconds) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), name.endsWith(".png") ? "png" : "jpg", file);
		// ageSeconds * 1000L is done in long: 300 gives now - 300000 ms, and int arithmetic would
		// overflow past about 2.1 million seconds.
		file.setLastModified(now - ageSeconds * 1000L);
		return file.getPath();
	}

	/** A video recorded through the video SDK for lengthMs, added now. */
	private File video(String name, long lengthMs) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		// The clip lasts as long as the thread sleeps between start and stop, so lengthMs sets its
		// length and 0 gives a near-empty clip.
		VideoSdkManager.getInstance().startRecord(file.getPath(), 64, 48, 1, 25, 1000, 0, 0, false);
		Thread.sleep(lengthMs);
		VideoSdkManager.getInstance().stopRecord();
		return file;
	}

	private static Intent picker(int filterMode) {
		// In these tests, mode 2 lists photos, 3 lists videos and 1 lists both.
		return new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("gallery_filter_mode", filterMode);
	}

	private static GalleryActivity open(Intent intent) throws Exception {
		final GalleryActivity act = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		// Waits both for the loading dialog to close and for at least one album, since the grid is
		// only filled after the scan.
		Device.idleUntil(() -> !act.loadingDialog.isShowing() && act.albumItems.size() > 0);
		return act;
	}

	private static void tap(GalleryActivity act, int position) {
		GridView grid = act.photoGrid;
		// A fresh cell (no convertView) stands in as the clicked view, and position doubles as the
		// item id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		idle();
	}

	private static void idle() {
		// Runs only what is due now, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The grid's file names in order. */
	private static String names(GalleryActivity act) {
		StringBuilder names = new StringBuilder();
		for (Object item : act.photoItems) {
			// A space goes before every name but the first, so an empty grid gives "".
			names.append(names.length() > 0 ? " " : "").append(new File(((PhotoItem) item).getPath()).getName());
		}
		return names.toString();
	}

	private static PhotoItem item(GalleryActivity act, int position) {
		return (PhotoItem) act.photoItems.get(position);
	}

	private static ArrayList<PhotoInfoModel> picks(Intent intent) {
		return intent.getParcelableArrayListExtra("photo_info_list");
	}

	@Test
	public void singlePickFromTheLauncherReturnsThePhoto() throws Exception {
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
		home.findViewById(R.id.home_gallery).performClick();
		GalleryActivity act = open(shadowOf(home).getNextStartedActivity());
		// Newest first, by the modified times set in setUp.
		assertEquals("new.png shot.png old.jpg", names(act));
		assertEquals("全部图片", act.titleText.getText().toString());

		tap(act, 0);
		tap(act, 1); // a second tap moves the single pick
		assertFalse(item(act, 0).isSelected());
		act.doneButton.performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		ArrayList<PhotoInfoModel> picks = picks(shadowOf(act).getResultIntent());
		assertEquals(1, picks.size());
		PhotoInfoModel photo = picks.get(0);
		// The returned id is the media store id found for the file actually picked.
		assertEquals(String.valueOf(StorageHelper.findPhotoId(act, shot)), photo.photoId);
		assertNotEquals("-1", photo.photoId);
		assertEquals(shot, photo.sourcePath);
		// Width and height are read from the 30x30 file.
		assertEquals(30, photo.width);
		assertEquals(30, photo.height);
		assertTrue(act.isFinishing());
	}

	@Test
	public void multiPickCountsAndRefusesPastTheLimit() throws Exception {
		GalleryActivity act = open(picker(2).putExtra("is_single_photo", false).putExtra("max_count", 2));
		tap(act, 0);
		assertEquals("上传1张", act.doneButton.getText().toString());
		tap(act, 1);
		assertEquals("上传2张", act.doneButton.getText().toString());
		tap(act, 2);
		// With max_count 2, the third pick is refused with a toast and stays unselected.
		assertEquals("最多只能选择2张照片", ShadowToast.getTextOfLatestToast());
		assertFalse(item(act, 2).isSelected());
		tap(act, 0); // unpicks, which makes room again
		assertEquals("上传1张", act.doneButton.getText().toString());
		tap(act, 2);

		act.doneButton.performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		ArrayList<PhotoInfoModel> picks = picks(shadowOf(act).getResultIntent());
		assertEquals(2, picks.size());
		assertEquals(shot, picks.get(0).sourcePath);
		assertEquals("old.jpg", new File(picks.get(1).sourcePath).getName());
	}

	/** Opened as the card page does (BaseActivity.startPage with flag 16), two picked, done tapped. */
	@Test
	public void pickForEditingOpensTheEditorWhoseCancelSetsTheChecks() throws Exception {
		GalleryActivity act = open(picker(2).putExtra("need_photo_effect", true).putExtra("is_single_photo", false));
		tap(act, 0);
		tap(act, 1);
		act.doneButton.performClick();
		idle();
		Intent edit = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(2, picks(edit).size());
		// The editor gets both picks, starting with the newest, and opens at index 0.
		assertEquals(newest, picks(edit).get(0).filePath);
		assertEquals(0, edit.getIntExtra("index", -1));
		assertFalse(act.isFinishing());

		// The editor hands back its list: the first pick dropped, an edited copy added.
		ArrayList<PhotoInfoModel> list = new ArrayList<PhotoInfoModel>();
		list.add(picks(edit).get(1));
		list.add(new PhotoInfoModel("-1", image("DCIM/Camera/edited.jpg", 30, 20, 0)));
		// Even a cancel hands the list back: the gallery adopts it, so the new edited copy (age 0)
		// heads the grid and the checks follow the list, which leaves new.png unchecked.
		shadowOf(act).receiveResult(edit, Activity.RESULT_CANCELED, new Intent().putParcelableArrayListExtra("photo_info_list", list));
		idle();
		assertEquals("edited.jpg new.png shot.png old.jpg", names(act));
		assertTrue(item(act, 0).isSelected());
		assertFalse(item(act, 1).isSelected());
		assertTrue(item(act, 2).isSelected());
		// The button counts the two checks taken from the editor's list.
		assertEquals("上传2张", act.doneButton.getText().toString());
	}

	@Test
	public void editorDoneWithoutAStickerReturnsThePhotoUnchanged() throws Exception {
		GalleryActivity act = open(picker(2).putExtra("need_photo_effect", true));
		tap(act, 1);
		act.doneButton.performClick();
		Intent edit = shadowOf(act).getNextStartedActivityForResult().intent;
		Activity editor = Robolectric.buildActivity(PhotoEditActivity.class, edit).setup().get();
		editor.findViewById(R.id.photo_edit_done).performClick();
		shadowOf(act).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		// Done with no sticker leaves the path as the original file.
		assertEquals(shot, picks(shadowOf(act).getResultIntent()).get(0).filePath);
		assertTrue(act.isFinishing());
	}

	@Test
	public void albumSwitchShowsThatAlbumAndIsRemembered() throws Exception {
		GalleryActivity act = open(picker(2));
		act.titleText.performClick();
		assertEquals(View.VISIBLE, act.folderLayout.getVisibility());
		ListView albums = act.folderListView;
		// Row 2 of the album list is the Shots folder.
		View row = albums.getAdapter().getView(2, null, albums);
		assertEquals("Shots", ((TextView) row.findViewById(R.id.gallery_album_name)).getText().toString());
		row.performClick();
		// Waits until the grid is rebuilt for the chosen album.
		Device.idleUntil(() -> names(act).equals("shot.png"));
		assertEquals("Shots", act.titleText.getText().toString());
		assertNotEquals(View.VISIBLE, act.folderLayout.getVisibility());

		// A fresh picker opens on Shots again, so the choice outlives the activity.
		GalleryActivity again = open(picker(2));
		assertEquals("Shots", again.titleText.getText().toString());
		assertEquals("shot.png", names(again));
	}

	private static void back(Activity act) {
		// Only the key-down is sent, and it is enough to act on back.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void backConfirmsDroppingPicksElseCancels() throws Exception {
		GalleryActivity act = open(picker(2));
		act.titleText.performClick();
		back(act); // first closes the album list
		assertNotEquals(View.VISIBLE, act.folderLayout.getVisibility());
		assertFalse(act.isFinishing());
		// With nothing picked, back cancels at once without asking.
		back(act);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
		assertTrue(act.isFinishing());

		GalleryActivity picked = open(picker(2));
		tap(picked, 0);
		// With a pick, back asks first, and only the dialog's positive button closes the picker.
		back(picked);
		assertFalse(picked.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("放弃已选择的照片吗？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(picked.isFinishing());
	}

	/** Opened by a page that has a photo picked already (upload_from_extend_extra 3). */
	@Test
	public void aPreselectedPhotoGivesWayToTheNextSinglePick() throws Exception {
		// Preselects shot.png, at grid index 1, through its media store id.
		GalleryActivity act = open(picker(2).putExtra("upload_from_extend_extra", 3)
				.putExtra("photo_upload_remind_selectd_photo_id", StorageHelper.findPhotoId(RuntimeEnvironment.getApplication(), shot)));
		assertTrue(item(act, 1).isSelected());
		tap(act, 2);
		assertFalse(item(act, 1).isSelected());
		// A single pick moves the check off the preselected photo.
		assertTrue(item(act, 2).isSelected());
	}

	/** An H5 page's pick waits for the camera's saved photo, whose URI it gets back. */
	@Test
	public void anH5PickGetsItsCaptureUriBackAfterTheScreenIsRecreated() throws Exception {
		Uri capture = Uri.parse("content://media/external/images/media/7");
		ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class,
				picker(2).putExtra("form_h5", true).putExtra("image_capture_uri", capture.toString())).setup();
		// Recreating the activity mimics a screen recreation while the camera is away.
		controller.recreate();
		controller.get().sendBroadcast(new Intent(CameraBroadcasts.PHOTO_SAVED_ACTION));
		idle();
		// The capture URI from the first instance comes back as the result data after the
		// photo-saved broadcast.
		assertEquals(capture, shadowOf(controller.get()).getResultIntent().getData());
	}

	@Test
	public void videoModeShowsVideosAndPicksOneWithTheSizeWarning() throws Exception {
		File clip = video("clip.mp4", 1000);
		// Aged 50 s, so the copy made next is the newer file and is listed first.
		clip.setLastModified(now - 50000);
		File big = new File(clip.getParentFile(), "big.mp4");
		Files.copy(clip.toPath(), big.toPath());
		try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
			// 16 << 20 is 16777216 bytes, above 15 MiB (15728640 bytes), so the copy trips the
			// size warning.
			file.setLength(16 << 20);
		}
		GalleryActivity act = open(picker(3).putExtra("select_video_from", 1));
		assertEquals("big.mp4 clip.mp4", names(act));
		View cell = act.photoGrid.getAdapter().getView(1, null, act.photoGrid);
		// The one-second recording shows as 00:01.
		assertEquals("00:01", ((TextView) cell.findViewById(R.id.gallery_item_duration)).getText().toString());

		tap(act, 0);
		tap(act, 1);
		// Only one video can be picked at a time; the second tap is refused.
		assertEquals("一次只能发布一条视频", ShadowToast.getTextOfLatestToast());
		assertFalse(item(act, 1).isSelected());
		act.doneButton.performClick();
		idle();
		// The oversized pick is stopped on done with a dialog, not a toast.
		assertEquals("视频超过15M，请重新选择", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void mixedModeNeverPicksPhotosWithVideos() throws Exception {
		video("clip.mp4", 0);
		GalleryActivity act = open(picker(1));
		act.titleText.performClick();
		// Album 0 holds the video as well as the photos.
		act.folderListView.getAdapter().getView(0, null, act.folderListView).performClick();
		// The clip was just recorded, so it is newest and comes first.
		Device.idleUntil(() -> names(act).equals("clip.mp4 new.png shot.png old.jpg"));

		tap(act, 0);
		// With the video picked, a photo is refused.
		tap(act, 1);
		assertEquals("照片和视频不能同时发布", ShadowToast.getTextOfLatestToast());
		assertFalse(item(act, 1).isSelected());
		tap(act, 0); // unpicks the video
		tap(act, 1);
		ShadowToast.reset();
		// With a photo picked, the video is refused the same way; reset clears the earlier toast
		// so this check sees a new one.
		tap(act, 0);
		assertEquals("照片和视频不能同时发布", ShadowToast.getTextOfLatestToast());
		assertFalse(item(act, 0).isSelected());
		assertTrue(item(act, 1).isSelected());
	}

	/** Picked for editing; the photo is deleted while the editor is open, then another is picked. */
	@Test
	public void deletedPickIsDroppedOnDoneAndTheNextPickIsEdited() throws Exception {
		GalleryActivity act = open(picker(2).putExtra("need_photo_effect", true));
		tap(act, 1);
		act.doneButton.performClick();
		Intent edit = shadowOf(act).getNextStartedActivityForResult().intent;
		// The picked file is deleted while the editor holds it.
		new File(shot).delete();
		// The editor hands back its unchanged list with OK.
		shadowOf(act).receiveResult(edit, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("photo_info_list", picks(edit)));
		idle();
		assertEquals("抱歉，您选择的照片已被删除请重新选择", ShadowToast.getTextOfLatestToast());
		assertEquals(0, act.selectedPhotos.size());
		// The gallery drops the pick, rescans without shot.png and stays open with done disabled.
		assertEquals("new.png old.jpg", names(act));
		assertFalse(act.doneButton.isEnabled());
		assertFalse(act.isFinishing());
		// Index 1 is now old.jpg, and done opens the editor for it.
		tap(act, 1);
		act.doneButton.performClick();
		assertEquals(PhotoEditActivity.class.getName(), shadowOf(act).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertFalse(act.isFinishing());
	}

	@Test
	public void doneWithoutUsableStorageClosesWithItsToast() throws Exception {
		GalleryActivity act = open(picker(2));
		tap(act, 0);
		// With storage removed, done shows its toast and closes with a cancel.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		act.doneButton.performClick();
		idle();
		assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 65536 blocks with a single free and available block makes storage count as full.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 16, 1, 1);
		GalleryActivity full = open(picker(2));
		tap(full, 0);
		full.doneButton.performClick();
		idle();
		assertEquals("SD卡空间不足", ShadowToast.getTextOfLatestToast());
		assertTrue(full.isFinishing());
	}

	@Test
	public void videoLengthLabels() throws Exception {
		GalleryActivity act = open(picker(3));
		// Under one second gives no label; 999 ms gives null.
		assertEquals(null, GalleryActivity.formatDuration(act, 999));
		assertEquals("00:09", GalleryActivity.formatDuration(act, 9000));
		// 125000 ms is 125 s, that is 2 min 5 s.
		assertEquals("02:05", GalleryActivity.formatDuration(act, 125000));
		// 3725000 ms is 3725 s, that is 1 h 2 min 5 s, which takes the hour form.
		assertEquals("01:02:05", GalleryActivity.formatDuration(act, 3725000));
		// 216000000 ms is exactly 60 hours, shown as 60h+.
		assertEquals("60h+", GalleryActivity.formatDuration(act, 216000000));
	}
}

/*
 * Drives the work viewer the way a user reaches it: the home screen, then the logged-in profile
 * page, then a tap on one of its works, with the viewer built from the intent that tap fired.
 * setUp seeds the test server with four works for one user, so each position is a known kind: 0
 * the 60x45 photo, 1 the video, 2 the 20x20 GIF, 3 the 40x30 photo. Results are read from started
 * intents, toasts, dialogs, broadcasts, the share log and the server's files. Native graphics mode
 * gives real decoded bitmaps whose sizes can be checked.
 */
package com.meltavex.tcamera.android.ui.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.sharesdk.framework.ShareSDK;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.Device;
import com.meltavex.tcamera.android.gallery.StorageHelper;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.thirdPart.share.ThirdShareActivity;
import com.meltavex.tcamera.android.ui.desktop.HomepageActivity;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.view.RenrenPullToRefreshListView;
import com.meltavex.tcamera.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedGalleryActivityTest {

	/**
	 * Arbitrary bytes served as the video; the tests only compare them byte for byte with saved
	 * files and never decode them.
	 */
	private static final byte[] VIDEO = "an mp4 clip".getBytes();

	/**
	 * Set by every start() from the tap's intent; its ids, urls and shareUrls follow the viewer's
	 * page order, so index 1 is the video in the default setup.
	 */
	private PhotographerData data;

	/**
	 * The profile page opened by the latest start(); worksShown() reads it, so after a second open
	 * it counts that page's works.
	 */
	private TerminalActivity profile;

	@Before
	public void setUp() throws Exception {
		ApiServer server = Device.setUp();
		// Newest first, as profile/list gives them: a photo 60x45, the video, a GIF 20x20, a photo 40x30.
		server.addWork("feeder", "a.jpg", image(40, 30, "jpg"));
		server.addWork("feeder", "b.gif", image(20, 20, "gif"));
		server.addWork("feeder", "c.mp4", VIDEO);
		server.addWork("feeder", "d.jpg", image(60, 45, "jpg"));
		// Logging in makes the profile page list this user's works, which start() waits for.
		Device.login("feeder");
	}

	@After
	public void tearDown() {
		Device.tearDown();
	}

	/**
	 * Encodes a blank RGB image of the given size; the tests tell photos apart by their decoded
	 * width alone.
	 */
	private static byte[] image(int width, int height, String format) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
		return out.toByteArray();
	}

	/** Opens the viewer on the work at position, as a tap on it on "my" page does. */
	private FeedGalleryActivity open(int position) throws Exception {
		return start(position).setup().get();
	}

	/** Launcher, then 我的, then a tap on the work at position once the page shows its works. */
	private ActivityController<FeedGalleryActivity> start(int position) throws Exception {
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
		home.findViewById(R.id.home_profile).performClick();
		profile = Robolectric.buildActivity(TerminalActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// The works arrive from the server after the page opens, and tapping before a row exists
		// would find no cell.
		Device.idleUntil(() -> worksShown() > 0);
		// Rows hold three works each, after the list's headers: position 4 goes to row headers+1,
		// cell 1, and position 2 goes to row headers+0, cell 2.
		ListView list = ((RenrenPullToRefreshListView) profile.findViewById(R.id.profile_login_layout)).getRefreshableView();
		((ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount() + position / 3, null, list))
				.getChildAt(position % 3).performClick();
		Intent intent = shadowOf(profile).getNextStartedActivity();
		data = (PhotographerData) intent.getBundleExtra("data").getSerializable("photographer");
		return Robolectric.buildActivity(FeedGalleryActivity.class, intent);
	}

	/** The works "my" page shows, three a row. */
	private int worksShown() {
		ListView list = ((RenrenPullToRefreshListView) profile.findViewById(R.id.profile_login_layout)).getRefreshableView();
		// Unwrapping skips the header rows; each remaining item is a list of up to three works, so
		// four works give rows of 3 and 1, summed to 4.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		int works = 0;
		for (int i = 0; i < rows.getCount(); i++) {
			works += ((List) rows.getItem(i)).size();
		}
		return works;
	}

	/**
	 * performClick runs each view's listener whether or not its panel is shown, so tap(viewer,
	 * save, button) opens a panel and picks from it in one call.
	 */
	private static void tap(FeedGalleryActivity viewer, int... ids) {
		for (int id : ids) {
			viewer.findViewById(id).performClick();
		}
	}

	private static String toast() throws Exception {
		// Lets pending work post its toast before the latest one is read.
		Device.idleUntil(() -> true);
		return ShadowToast.getTextOfLatestToast();
	}

	private static Bitmap shown(final FeedGalleryActivity viewer) throws Exception {
		// Waits until the current page reports its image loaded, so the bitmap returned is the
		// decoded work.
		Device.idleUntil(() -> viewer.pagerAdapter.isCurrentImageLoaded());
		return viewer.pagerAdapter.getCurrentBitmap();
	}

	@Test
	public void opensAtTheTappedWorkSwipesOnAndPlaysVideos() throws Exception {
		// Position 1 is the video, so the pager opens on page 1 with the play arrow shown.
		FeedGalleryActivity viewer = open(1);
		assertEquals(1, viewer.photoPager.getCurrentItem());
		assertEquals(View.VISIBLE, viewer.videoArrow.getVisibility());
		tap(viewer, R.id.videoarrow);
		Intent play = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// The play intent carries the work's URL as its data, with the mp4 type.
		assertEquals(data.urls.get(1), play.getDataString());
		assertEquals("video/mp4", play.getType());

		swipe(viewer.photoPager);
		assertEquals(2, viewer.photoPager.getCurrentItem());
		assertEquals(View.GONE, viewer.videoArrow.getVisibility());
		// The latest StatLog entry must be the one written for the GIF page just reached.
		List<ShadowLog.LogItem> stats = ShadowLog.getLogsForTag("StatLog");
		assertEquals("Tg|Fa|gif|", stats.get(stats.size() - 1).msg);
		// Widths identify the pages: 20 for the GIF, then 40 for the oldest photo.
		assertEquals(20, shown(viewer).getWidth());
		swipe(viewer.photoPager);
		assertEquals(40, shown(viewer).getWidth());
	}

	/** A finger drags the page from right to left. */
	private static void swipe(View pager) throws Exception {
		// All events share one down time and are 10 ms apart, so they form a single gesture.
		long t = SystemClock.uptimeMillis();
		// The finger starts at 90% of the width and moves 12% per step, ending after six steps at
		// 18%, a drag of 72% of the page.
		float x = pager.getWidth() * 0.9f, y = pager.getHeight() / 2f;
		for (int i = 0; i <= 6; i++) {
			// Step 0 presses, steps 1 to 5 move, and step 6 lifts.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x - i * pager.getWidth() * 0.12f, y, 0));
		}
		// Two frames: the scroll runs to its end, then the pager settles on the page.
		for (int i = 0; i < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// The tiny bitmap only gives the draw pass a canvas to run on.
			pager.getRootView().draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		}
	}

	@Test
	public void savesAPhotoAsJpegOnceLoaded() throws Exception {
		// Not laid out yet, the pager has not started to load its pages.
		ActivityController<FeedGalleryActivity> controller = start(0).create().start().resume();
		// Position 0 is the 60x45 photo.
		FeedGalleryActivity viewer = controller.get();
		tap(viewer, R.id.photographer_save_tv);
		// A photo uses the same panel as a GIF, and the video panel stays hidden.
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.gif_select_share_to).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.video_select_share_to).getVisibility());
		tap(viewer, R.id.gif_select_share_to_bendi);
		// Before the image has loaded, a save only reports that it is still loading.
		assertEquals(viewer.getString(R.string.feed_gallery_photo_loading), toast());

		// Making the activity visible lays it out, so the pager starts loading, and shown() waits
		// for the image.
		controller.visible();
		shown(viewer);
		tap(viewer, R.id.gif_select_share_to_bendi);
		assertEquals(viewer.getString(R.string.feed_gallery_save_done), toast());
		// The save lands in Pictures/小贴 on external storage as one .jpg file that starts with the
		// JPEG marker FF D8 and decodes to the 60-pixel width of the shown photo.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/小贴").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		byte[] jpeg = Files.readAllBytes(saved[0].toPath());
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		assertEquals(60, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
	}

	@Test
	public void savesAVideoToAFile() throws Exception {
		final FeedGalleryActivity viewer = open(1);
		tap(viewer, R.id.photographer_save_tv);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.video_select_share_to).getVisibility());
		// Not played yet: the server's video/download gives the file to fetch.
		tap(viewer, R.id.video_select_share_to_bendi);
		// The saved file is named after the last path segment of the work's URL, inside the app's
		// media folder.
		String url = (String) data.urls.get(1);
		final File saved = new File(AppUtils.getMediaDir(), url.substring(url.lastIndexOf('/') + 1));
		// The download finishes later, so the test waits for the done toast before reading the
		// file.
		Device.idleUntil(() -> viewer.getString(R.string.feed_gallery_save_done).equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(VIDEO, Files.readAllBytes(saved.toPath()));
		assertEquals(View.GONE, viewer.findViewById(R.id.video_select_share_to).getVisibility());

		// Played: the URL the player announced is downloaded, and the toast names the file.
		saved.delete();
		tap(viewer, R.id.videoarrow);
		Device.idleUntil(() -> true);
		tap(viewer, R.id.photographer_save_tv, R.id.video_select_share_to_bendi);
		// The file was deleted above, so the bytes read here come from this second save.
		Device.idleUntil(() -> saved.getPath().equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(VIDEO, Files.readAllBytes(saved.toPath()));

		// No SD card: the viewer says so and closes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Tapped directly, without reopening the panel.
		tap(viewer, R.id.video_select_share_to_bendi);
		assertEquals(viewer.getString(R.string.shortvideo_sdcard_no_exit), toast());
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void sharesFromEachPanelWithTheWorksUrls() throws Exception {
		// Every share becomes a line in the share log; QQ gets the share URL and every other
		// target the plain URL.
		FeedGalleryActivity viewer = open(0);
		tap(viewer, R.id.photographer_save_tv);
		share(viewer, R.id.gif_select_share_to_qq, R.id.gif_select_share_to_qqzone, R.id.gif_select_share_to_weixin,
				R.id.gif_select_share_to_pengyouquan, R.id.gif_select_share_to_weibo);
		// Page 1 is the video, so the save button now opens the video panel, which adds Meipai.
		viewer.photoPager.setCurrentItem(1);
		tap(viewer, R.id.photographer_save_tv);
		share(viewer, R.id.video_select_share_to_qq, R.id.video_select_share_to_qqzone, R.id.video_select_share_to_weixin,
				R.id.video_select_share_to_pengyouquan, R.id.video_select_share_to_weibo, R.id.video_select_share_to_meipai);

		List<String> lines = Files.readAllLines(new File(viewer.getFilesDir(), ShareSDK.SHARE_LOG).toPath());
		// Pairs of target name and expected imagePath, five for the photo and six for the video,
		// so the log must hold 11 lines.
		Object[] expected = {"QQ", data.shareUrls.get(0), "QZone", data.urls.get(0), "Wechat", data.urls.get(0),
				"WechatMoments", data.urls.get(0), "SinaWeibo", data.urls.get(0),
				"QQ", data.shareUrls.get(1), "QZone", data.urls.get(1), "Wechat", data.urls.get(1),
				"WechatMoments", data.urls.get(1), "SinaWeibo", data.urls.get(1), "Meipai", data.urls.get(1)};
		assertEquals(expected.length / 2, lines.size());
		for (int i = 0; i < lines.size(); i++) {
			// The added tab lets the last field of a line match the tab-delimited pattern like any
			// other field.
			String line = lines.get(i) + "\t";
			assertTrue(line, line.startsWith(expected[2 * i] + "\t") && line.contains("\timagePath=" + expected[2 * i + 1] + "\t"));
		}
		// A photo is shared under the app's name, a video under the video title.
		assertTrue(lines.get(0).contains("\ttitle=" + viewer.getString(R.string.app_name) + "\t"));
		// The sixth entry is the video's QQ share.
		assertTrue(lines.get(5).contains("\ttitle=" + viewer.getString(R.string.share_videogif_default_title) + "\t"));

		// share() already drained earlier started intents, so a null here means this tap, with no
		// network, started nothing.
		shadowOf((ConnectivityManager) viewer.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(viewer, R.id.video_select_share_to_qq);
		assertEquals(viewer.getString(R.string.check_the_internet), toast());
		assertNull(shadowOf(viewer).getNextStartedActivity());
	}

	/** Taps each share button and lets the share screen it starts, if any, hand the share on. */
	private static void share(FeedGalleryActivity viewer, int... ids) {
		for (int id : ids) {
			tap(viewer, id);
			Intent started = shadowOf(viewer).getNextStartedActivity();
			// Buttons that start no screen leave null here and are skipped.
			if (started != null) {
				assertEquals(ThirdShareActivity.class.getName(), started.getComponent().getClassName());
				Robolectric.buildActivity(ThirdShareActivity.class, started).create();
			}
		}
	}

	@Test
	public void deleteAsksAndCancelCloses() throws Exception {
		// Position 2 is the GIF.
		FeedGalleryActivity viewer = open(2);
		tap(viewer, R.id.photographer_delete_tv);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(viewer.getString(R.string.feed_gallery_confirm_delete), shadowOf(dialog).getMessage());
		// Cancel must close only the dialog and leave the viewer open.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.idleUntil(() -> true);
		assertFalse(dialog.isShowing());
		assertFalse(viewer.isFinishing());
	}

	@Test
	public void savesTheShownVideoNotTheLastPlayed() throws Exception {
		// The newest work, before the others: a second video.
		Device.server.addWork("feeder", "e.mp4", "another clip".getBytes());
		// The new work comes first, so the pages are e.mp4 0, d.jpg 1, c.mp4 2, b.gif 3 and a.jpg
		// 4; page 2, the older video, is played before moving to page 0.
		final FeedGalleryActivity viewer = open(2);
		tap(viewer, R.id.videoarrow);
		Device.idleUntil(() -> true);
		viewer.photoPager.setCurrentItem(0);
		tap(viewer, R.id.photographer_save_tv, R.id.video_select_share_to_bendi);
		Device.idleUntil(() -> viewer.getString(R.string.feed_gallery_save_done).equals(ShadowToast.getTextOfLatestToast()));
		String url = (String) data.urls.get(0);
		// The file named after page 0's URL must hold the second clip, not the bytes of the video
		// that was played.
		assertArrayEquals("another clip".getBytes(), Files.readAllBytes(new File(AppUtils.getMediaDir(), url.substring(url.lastIndexOf('/') + 1)).toPath()));
	}

	@Test
	public void savesTheGifsOwnBytesAndScansThatFile() throws Exception {
		final FeedGalleryActivity viewer = open(2);
		tap(viewer, R.id.photographer_save_tv, R.id.gif_select_share_to_bendi);
		Device.idleUntil(() -> viewer.getString(R.string.feed_gallery_save_done).equals(ShadowToast.getTextOfLatestToast()));
		Intent scan = null;
		// Keeps the last scan broadcast sent, if any.
		for (Intent sent : shadowOf(viewer.getApplication()).getBroadcastIntents()) {
			scan = Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()) ? sent : scan;
		}
		assertTrue(scan.getData().getPath().endsWith(".gif"));
		// The saved copy must equal the server's file for the GIF byte for byte.
		assertArrayEquals(Files.readAllBytes(Device.server.file((String) data.urls.get(2)).toPath()),
				Files.readAllBytes(new File(scan.getData().getPath()).toPath()));
		// The media store lists it, as the picker asks for it.
		int id = ReflectionHelpers.callStaticMethod(StorageHelper.class, "findPhotoId",
				ClassParameter.from(Context.class, viewer), ClassParameter.from(String.class, scan.getData().getPath()));
		// findPhotoId is reached by reflection with the scanned path; a positive id means the
		// media store has a row for the file.
		assertTrue(id > 0);
	}

	@Test
	public void aGifWhoseServerFileIsGoneLeavesNoFile() throws Exception {
		final FeedGalleryActivity viewer = open(2);
		// Removing the served file makes the download fail.
		Device.server.file((String) data.urls.get(2)).delete();
		tap(viewer, R.id.photographer_save_tv, R.id.gif_select_share_to_bendi);
		Device.idleUntil(() -> viewer.getString(R.string.feed_gallery_save_fail).equals(ShadowToast.getTextOfLatestToast()));
		// A failed save must leave the media folder empty and send no scan broadcast.
		assertEquals(0, new File(AppUtils.getMediaDir()).list().length);
		for (Intent sent : shadowOf(viewer.getApplication()).getBroadcastIntents()) {
			assertFalse(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()));
		}
	}

	/** Taps 删除, then 确定. */
	private static void delete(FeedGalleryActivity viewer) {
		tap(viewer, R.id.photographer_delete_tv);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void deleteRemovesTheShownWorkEverywhereAndTheLastClosesTheViewer() throws Exception {
		// Listed newest first, this user's pages are v.mp4 at 0 and p.png at 1.
		Device.server.addWork("pair", "p.png", image(4, 4, "png"));
		Device.server.addWork("pair", "v.mp4", VIDEO);
		Device.login("pair");
		// The photo, the last of the two: the viewer goes on with the video before it.
		final FeedGalleryActivity viewer = open(1);
		// Kept to check what must remain once the photo is gone.
		Object video = data.ids.get(0);
		String url = (String) data.urls.get(0);
		delete(viewer);
		// worksShown() reads the profile page opened by this open(), so it counts this user's
		// works.
		Device.idleUntil(() -> worksShown() == 1);
		assertEquals(Arrays.asList(video), viewer.photographer.ids);
		assertEquals(1, viewer.photoPager.getAdapter().getCount());
		assertEquals(View.VISIBLE, viewer.videoArrow.getVisibility());
		// The server keeps only the video's file name.
		assertEquals(Arrays.asList(url.substring(url.lastIndexOf('/') + 1)), Device.server.works("pair"));

		delete(viewer);
		// Deleting the last work closes the viewer with the no-work toast and empties the server's
		// list.
		Device.idleUntil(() -> viewer.isFinishing());
		assertEquals(viewer.getString(R.string.feed_gallery_no_photo_video), toast());
		assertEquals(0, Device.server.works("pair").size());
	}

	@Test
	public void aFailedDeleteKeepsTheWorkAndShowsTheError() throws Exception {
		// The work is deleted in another viewer first.
		final FeedGalleryActivity other = open(0), viewer = open(0);
		// Deleting in the first viewer removes work 0 on the server, so the second viewer's delete
		// of the same work is refused.
		delete(other);
		Device.idleUntil(() -> other.photographer.ids.size() == 3);
		delete(viewer);
		// The server's error text is what the toast shows.
		Device.idleUntil(() -> "unknown work".equals(ShadowToast.getTextOfLatestToast()));
		// After the refused delete, the viewer still holds all four works.
		assertEquals(4, viewer.photographer.ids.size());
		assertFalse(viewer.isFinishing());
	}

	@Test
	public void backClosesTheViewer() throws Exception {
		FeedGalleryActivity viewer = open(0);
		tap(viewer, R.id.back_btn);
		assertTrue(viewer.isFinishing());
		// Closing sets a transition, and the test checks its enter animation.
		assertEquals(R.anim.activity_switch_pop_out_close_enter, shadowOf(viewer).getPendingTransitionEnterAnimationResourceId());
	}
}

/*
 * Drives the card achievement page under Robolectric against the local API server that
 * Device.setUp returns, seeding cards and sticker groups on it before each page is opened. open()
 * launches the page through HomepageActivity and TerminalActivity, and openWithCards() then logs
 * in so the cards arrive in one load. The tests act through drags, taps, touches and back presses,
 * then check views, started intents, files and pixels. tap, text and visibility read the activity
 * field that open() sets, so open() must run before any of them.
 */
package com.meltavex.tcamera.android.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.Device;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.cache.CacheHelper;
import com.meltavex.tcamera.android.demo.DemoQQLoginActivity;
import com.meltavex.tcamera.android.gallery.GalleryActivity;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.data.StickerDownloader;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;
import com.meltavex.tcamera.android.publisher.photo.PhotoEditActivity;
import com.meltavex.tcamera.android.thirdPart.share.ThirdShareActivity;
import com.meltavex.tcamera.android.ui.desktop.HomepageActivity;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CardAchievementFragmentTest {

	/**
	 * Four bytes that the server is given as the icon of every card and sticker; nothing here
	 * decodes them, so only the sticker zip's own image has to be a real picture.
	 */
	private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G'};
	private ApiServer server;
	/**
	 * Null until open() runs, and replaced by each later open(), so the helpers always act on the
	 * most recently opened page.
	 */
	private TerminalActivity activity;

	@Before
	public void setUp() throws Exception {
		server = Device.setUp();
	}

	@After
	public void tearDown() {
		Device.tearDown();
	}

	/** Opens the card page as the profile's achievement button does. */
	private CardAchievementFragment open() throws Exception {
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
		TerminalActivity.startPage(home, CardAchievementFragment.class, null);
		// Replays the intent that startPage recorded on the home activity's shadow, so the page is
		// built from the same extras the profile button would send.
		activity = Robolectric.buildActivity(TerminalActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// The cast fails if TerminalActivity puts some other fragment in the content container.
		return (CardAchievementFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private static void idle(int millis) {
		// Moves the main looper's clock forward by millis and runs every post that falls due
		// within that time, including delayed ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void drag(View view, int fromY, int toY) {
		// Every event uses the same down time and event time t, so the gesture has no real
		// duration and only its positions matter.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten equal steps at x 100; for 100 to 700, y goes 160, 220 and so on up to 700. The
			// multiplication comes before the division, so the last step lands exactly on toY.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
		// Gives the list a full second for its scroll, refresh or page load to settle before the
		// test checks it.
		idle(1000);
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		idle(1000);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** Taps a card (cell R.id.card_cell_1 or _2) of the first row. */
	private void tapCard(CardAchievementFragment page, int cell) {
		// Child index getHeaderViewsCount() is the first card row only while the list is scrolled
		// to its top, because ListView children are just the rows currently laid out.
		page.listView.getChildAt(page.listView.getHeaderViewsCount()).findViewById(cell).performClick();
		// A short idle that is still enough for the detail layout to show.
		idle(100);
	}

	/** A sticker package: config.json and one image, 10x10 red. */
	private static byte[] stickerZip() throws Exception {
		BufferedImage red = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		Graphics g = red.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 10, 10);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("config.json"));
		// The settings the sticker package needs.
		zip.write("{\"type\":\"F\",\"flip\":false,\"dynamic\":false}".getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("0.png"));
		// ImageIO writes the PNG straight into the open zip entry.
		ImageIO.write(red, "png", zip);
		// Closing writes the zip's central directory; reading the bytes before close would give an
		// archive that cannot be opened.
		zip.close();
		return bytes.toByteArray();
	}

	/**
	 * Opens the page, then logs in: its login receiver loads the cards once. (Opened logged in, the
	 * page loads them twice, on create and on resume, and the second answer replaces the cards
	 * that a test may hold.)
	 */
	private CardAchievementFragment openWithCards(int count) throws Exception {
		final CardAchievementFragment page = open();
		Device.login("u1");
		// Waits until the adapter holds exactly count cards, so a test never reads the list
		// halfway through a load.
		Device.idleUntil(() -> page.cardAdapter.getCardCount() == count);
		return page;
	}

	@Test
	@Config(qualifiers = "h1600dp")
	public void listsCardsTwoARowAndPagesOn() throws Exception {
		for (int i = 0; i < 13; i++) {
			server.awardCard("u1", "c" + i, "卡" + i, IMAGE, 0);
		}
		// Only ten of the thirteen cards come in the first load.
		final CardAchievementFragment page = openWithCards(10);
		// Two cards a row: 10 cards give 5 rows.
		assertEquals(5, page.cardAdapter.getCount());
		// Pulling down from the top must not leave the list refreshing.
		drag(page.achievementList, 100, 700);
		assertFalse(page.achievementList.isRefreshing());
		// Swiping up to the end loads the next page, the last 3 cards.
		drag(page.achievementList, 700, 100);
		Device.idleUntil(() -> page.cardAdapter.getCardCount() == 13);
		// Collecting ids in a set catches repeats: if the second page sent back a card already
		// shown, the set would hold fewer than 13.
		Set<String> ids = new HashSet<String>();
		for (int row = 0; row < page.cardAdapter.getCount(); row++) {
			for (Object card : (List) page.cardAdapter.getItem(row)) {
				ids.add(((CardItem) card).cardId);
			}
		}
		assertEquals(13, ids.size());
		// 13 cards two a row give 6 full rows plus one row with a single card, so 7 rows.
		assertEquals(7, page.cardAdapter.getCount());
	}

	@Test
	public void tapOpensDetailAndTapOrBackClosesIt() throws Exception {
		server.awardCard("u1", "c1", "摄影新手", IMAGE, 0);
		CardAchievementFragment page = openWithCards(1);
		tapCard(page, R.id.card_cell_1);
		assertEquals(View.VISIBLE, visibility(R.id.card_detail_layout));
		assertEquals("摄影新手", text(R.id.card_detail_title));
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN anywhere on the detail layout is enough to hide it; no UP event is
		// sent.
		activity.findViewById(R.id.card_detail_layout).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.GONE, visibility(R.id.card_detail_layout));
		tapCard(page, R.id.card_cell_1);
		// The first back press closes the open detail and leaves the activity running; only the
		// second one finishes it.
		activity.onBackPressed();
		assertEquals(View.GONE, visibility(R.id.card_detail_layout));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void stickerCardDownloadsItsPackageAndItsStickerGoesOnThePickedPhoto() throws Exception {
		long group = server.addStickerGroup("卡牌贴纸", IMAGE);
		// The group gets two stickers, each a copy of the same red package.
		server.addSticker(group, "帽子", "1", IMAGE, stickerZip(), false, "");
		server.addSticker(group, "眼镜", "1", IMAGE, stickerZip(), false, "");
		server.awardCard("u1", "c1", "贴纸达人", IMAGE, group);
		CardAchievementFragment page = openWithCards(1);
		CardItem card = (CardItem) ((List) page.cardAdapter.getItem(0)).get(0);
		// Forcing the downloaded count to 1 puts the card in its unzipping state, whose button
		// label is checked next.
		card.stickerPackage.downloadedCount.set(1);
		tapCard(page, R.id.card_cell_1);
		assertEquals("正在解压贴纸", text(R.id.card_detail_use));
		// The second describe line names the group's second sticker.
		assertEquals("眼镜", text(R.id.card_detail_discribe_2));
		// Back to zero downloaded, the button offers the download instead.
		card.stickerPackage.downloadedCount.set(0);
		tapCard(page, R.id.card_cell_1);
		assertEquals("下载贴纸", text(R.id.card_detail_use));
		tap(R.id.card_detail_use);
		Device.idleUntil(() -> "使用贴纸".equals(text(R.id.card_detail_use)));
		// Each sticker of the package was unzipped to its own localPath, with config.json inside.
		for (Object sticker : card.stickerPackage.stickers) {
			assertTrue(new File(((DystickerChirdInfo) sticker).localPath, "config.json").exists());
		}
		tap(R.id.card_detail_use);
		// Using the sticker opens the gallery for a result: a single photo from the card's group,
		// with editing turned on.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(GalleryActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(group, picker.getLongExtra("default_select_group_id", 0));
		assertTrue(picker.getBooleanExtra("is_single_photo", false));
		assertTrue(picker.getBooleanExtra("need_photo_effect", false));

		// A sticker kept from elsewhere is of no group, so the editor leaves it out.
		DystickerChirdInfo other = new DystickerChirdInfo();
		other.localPath = ((DystickerChirdInfo) card.stickerPackage.stickers.get(0)).localPath;
		new CacheHelper(activity).saveSticker(other);
		// The camera keeps a card sticker that it used with no group: it stays in the card's group.
		DystickerChirdInfo used = new DystickerChirdInfo();
		used.id = ((DystickerChirdInfo) card.stickerPackage.stickers.get(1)).id;
		used.state = 3;
		used.localPath = ((DystickerChirdInfo) card.stickerPackage.stickers.get(1)).localPath;
		StickerDownloader.markUsed(used);
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
		photo.getParentFile().mkdirs();
		// A 60x40 TYPE_INT_RGB image starts all black, so any red in the result can only come from
		// the sticker.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		Activity gallery = Robolectric.buildActivity(GalleryActivity.class, picker).setup().get();
		GridView grid = gallery.findViewById(R.id.gallery_image_grid);
		// Waits for the gallery to scan the one photo just written.
		Device.idleUntil(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		gallery.findViewById(R.id.gallery_btn_preview_done).performClick();
		Intent edit = shadowOf(gallery).getNextStartedActivityForResult().intent;
		Activity editor = Robolectric.buildActivity(PhotoEditActivity.class, edit).setup().get();
		LinearLayout row = editor.findViewById(R.id.photo_edit_stickers);
		// Two stickers: the group's own two. The one saved at 221 has no group and is left out.
		assertEquals(2, row.getChildCount());
		row.getChildAt(0).performClick();
		editor.findViewById(R.id.photo_edit_done).performClick();
		assertTrue(editor.isFinishing());
		// Hands the editor's result back to the gallery, as Android would when the editor
		// finishes.
		shadowOf(gallery).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertTrue(gallery.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		PhotoInfoModel edited = (PhotoInfoModel) shadowOf(gallery).getResultIntent().getParcelableArrayListExtra("photo_info_list").get(0);
		// The edited copy is saved in the app's media dir, not next to the source photo.
		assertEquals(new File(AppUtils.getMediaDir()), new File(edited.filePath).getParentFile());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(edited.filePath));
		BufferedImage jpeg = ImageIO.read(new File(edited.filePath));
		// The centre (30, 20) of the 60x40 photo is red from the sticker; the bounds leave room
		// for JPEG loss.
		Color centre = new Color(jpeg.getRGB(30, 20));
		assertTrue(centre.toString(), centre.getRed() > 200 && centre.getGreen() < 60 && centre.getBlue() < 60);
		// A corner pixel stays dark, so the sticker covers only part of the photo.
		assertTrue(new Color(jpeg.getRGB(5, 5)).getRed() < 60);
	}

	@Test
	public void shareMenusToggleAndEachPlatformRecordsTheCard() throws Exception {
		long group = server.addStickerGroup("卡牌贴纸", IMAGE);
		server.addSticker(group, "帽子", "1", IMAGE, stickerZip(), false, "");
		// c1 has no sticker group (0) and c2 has one, which selects the share layout each card
		// shows.
		server.awardCard("u1", "c1", "分享达人", IMAGE, 0);
		server.awardCard("u1", "c2", "贴纸卡", IMAGE, group);
		CardAchievementFragment page = openWithCards(2);
		tapCard(page, R.id.card_cell_1);
		tap(R.id.card_detail_share);
		assertEquals(View.VISIBLE, visibility(R.id.card_share_layout));
		// Each of these three platforms starts a share activity; building it from the started
		// intent runs the share, which appends a line to shares.txt.
		for (int platform : new int[] {R.id.card_share_qzone, R.id.card_share_weixin, R.id.card_share_pengyouquan}) {
			tap(platform);
			Robolectric.buildActivity(ThirdShareActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		}
		tap(R.id.card_share_weibo);
		// A second tap on share closes the menu again.
		tap(R.id.card_detail_share);
		assertEquals(View.GONE, visibility(R.id.card_share_layout));
		List<String> shares = Files.readAllLines(new File(activity.getFilesDir(), "shares.txt").toPath());
		String[] platforms = {"QZone", "Wechat", "WechatMoments", "SinaWeibo"};
		// One line per platform, in tap order: the platform name, a tab, then key=value fields
		// holding the card's title and image URL.
		assertEquals(4, shares.size());
		for (int i = 0; i < 4; i++) {
			assertTrue(shares.get(i), shares.get(i).startsWith(platforms[i] + "\t"));
			assertTrue(shares.get(i), shares.get(i).contains("=分享达人") && shares.get(i).contains("=" + page.currentCard.imageUrl));
		}
		tapCard(page, R.id.card_cell_2);
		tap(R.id.card_detail_share);
		// A card with a sticker group shows its own share layout in place of the plain one.
		assertEquals(View.VISIBLE, visibility(R.id.card_share_layout_with_stickers));
		assertEquals(View.GONE, visibility(R.id.card_share_layout));
		tap(R.id.card_detail_share);
		assertEquals(View.GONE, visibility(R.id.card_share_layout_with_stickers));
	}

	@Test
	public void offlineOrLoggedOutShowsItsPanelAndALoginLoadsTheCards() throws Exception {
		server.awardCard("u1", "c1", "新卡", IMAGE, 0);
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored after the offline check.
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the page counts as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		open();
		assertEquals(View.VISIBLE, visibility(R.id.card_unlogin_layout));
		assertEquals("网络连接失败", text(R.id.unlogin_text_1));
		// Offline, the panel shows the network error and hides the login choices.
		assertEquals(View.GONE, visibility(R.id.third_login_layout));
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Online again but logged out, the same panel now offers the login choices.
		final CardAchievementFragment page = open();
		assertEquals(View.VISIBLE, visibility(R.id.card_unlogin_layout));
		assertEquals(View.VISIBLE, visibility(R.id.third_login_layout));
		tap(R.id.register_phone);
		// The login button starts the QQ login demo for a result.
		assertEquals(DemoQQLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// The login broadcast loads the cards, and the logged-out panel goes away.
		Device.login("u1");
		Device.idleUntil(() -> page.cardAdapter.getCardCount() == 1);
		assertEquals(View.GONE, visibility(R.id.card_unlogin_layout));
	}
}

/*
 * Robolectric tests for the profile page that the launcher's profile button opens inside a
 * TerminalActivity, run against the local ApiServer that Device.setUp returns. Each test seeds
 * that server with works, a head image or cards for one user, logs in through Device, opens the
 * page with open(), and then waits with Device.idleUntil for the asynchronous answers. Only then
 * does it assert on the fragment's fields and views, on AppState and on the log. Broadcasts sent
 * through the application context drive the page's refreshes, and shownIds also checks that no
 * work is listed twice.
 */
package com.meltavex.tcamera.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.Device;
import com.meltavex.tcamera.android.account.ActionConstants;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.demo.DemoQQLoginActivity;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.camera.CameraActivity;
import com.meltavex.tcamera.android.ui.desktop.HomepageActivity;
import com.meltavex.tcamera.android.ui.gallery.FeedGalleryActivity;
import com.meltavex.tcamera.android.ui.gallery.PhotographerData;
import com.meltavex.tcamera.android.utils.AppState;
import com.meltavex.tcamera.network.RequestManager;
import com.meltavex.tcamera.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfileMainFragmentTest {

	/**
	 * Handle returned by Device.setUp, used to add works, heads and cards before the page asks for
	 * them, and to read back stored files.
	 */
	private ApiServer server;
	/**
	 * Kept so that tests can drive the page's lifecycle (pause/resume, destroy) after open()
	 * returns.
	 */
	private ActivityController<TerminalActivity> controller;
	private TerminalActivity activity;
	/**
	 * The fragment hosted at android.R.id.content; tests read its package-visible fields such as
	 * items, adapter, listView and headImage directly.
	 */
	private ProfileMainFragment page;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test's server calls go to the server set up for it.
		server = Device.setUp();
	}

	@After
	public void tearDown() {
		// JUnit runs this after each test, including failing ones, so Device state does not leak
		// between tests.
		Device.tearDown();
	}

	/** Taps "my" on the launcher and shows the page it opens; status, when given, is the extra. */
	private void open(String status) throws Exception {
		// setup() takes the launcher through create, start and resume so that its click listeners
		// exist. In Robolectric the tap starts nothing; it only records the intent, which the next
		// line takes.
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
		home.findViewById(R.id.home_profile).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// The extra is added only for a non-null status; just the logged-in header test passes
		// "true".
		if (status != null) {
			intent.putExtra("status", status);
		}
		// The recorded intent is launched by hand; controller and activity are overwritten on
		// every call, so a second open() loses the first page's handles.
		controller = Robolectric.buildActivity(TerminalActivity.class, intent).setup();
		activity = controller.get();
		// The cast fails if the terminal hosts a fragment of another type at android.R.id.content.
		page = (ProfileMainFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// The condition is true from the start, so this wait ends at its first check.
		Device.idleUntil(() -> true);
	}

	private int visibility(int id) {
		// Throws NullPointerException if the id is not in the current layout.
		return activity.findViewById(id).getVisibility();
	}

	/**
	 * Casts each item to ProfileItem and collects the ids. The size assertion fails when a work is
	 * listed twice; for example, 18 items with one repeated id give a set of only 17.
	 */
	private Set<Long> shownIds() {
		Set<Long> ids = new HashSet<>();
		for (Object item : page.items) {
			ids.add(((ProfileItem) item).id);
		}
		assertEquals("each work once", page.items.size(), ids.size());
		return ids;
	}

	/**
	 * ImageIO writes a black RGB PNG of the given size. Tests use the size to recognise an image
	 * later, as with the 40-pixel-wide head awaited below.
	 */
	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private void broadcast(String action) {
		// The intent carries only an action, so whichever receiver the page registered for that
		// action gets it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
	}

	@Test
	public void loggedOutShowsUnloginLayoutWhoseButtonOpensLogin() throws Exception {
		// No login and no status extra: the page must show its logged-out layout.
		open(null);
		assertEquals(View.VISIBLE, visibility(R.id.profile_unlogin_layout));
		assertEquals(View.GONE, visibility(R.id.profile_login_layout));
		// The register button's target is checked through the intent the shadow recorded; the
		// login screen itself is never built.
		activity.findViewById(R.id.register_phone).performClick();
		assertEquals(DemoQQLoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedInHeaderShowsServerProfileAndSendsLaunchStat() throws Exception {
		// Twelve works for u2; the expected numbers below follow from this count.
		for (int i = 0; i < 12; i++) {
			server.addWork("u2", "p" + i + ".png", png(4, 4));
		}
		// setHead returns the head's URL, and the page is expected to store that same URL as the
		// image view's tag.
		String head = server.setHead("u2", "head.png", png(40, 30));
		// Logging in before open() means the page starts logged in, with the "true" status extra.
		Device.login("u2");
		open("true");
		// The profile's answer fills the days, which the login leaves at 0.
		Device.idleUntil(() -> page.headImage.getDrawable() != null && page.headImage.getDrawable().getIntrinsicWidth() == 40
				&& page.loginDaysText.getText().toString().equals("1"));
		// 12 works are 120 experience: grade 2, 20 of the next 100, logged in today.
		assertEquals("Lv.2", page.levelText.getText().toString());
		// The experience bar's max and progress must match these texts: 100 and 20.
		assertEquals("20", page.currentExpText.getText().toString());
		assertEquals("100", page.totalExpText.getText().toString());
		assertEquals(100, page.experienceBar.getMax());
		assertEquals(20, page.experienceBar.getProgress());
		assertEquals(head, page.headImage.getTag());
		// AppState mirrors the header in the order grade, loginDays, currentExperience,
		// nextGradeExperience.
		assertEquals(Arrays.asList(2, 1, 20, 100),
				Arrays.asList(AppState.grade, AppState.loginDays, AppState.currentExperience, AppState.nextGradeExperience));
		// The launch statistic is only observable through a log line under the StatLog tag; the
		// message must match exactly.
		assertTrue(ShadowLog.getLogsForTag("StatLog").stream().anyMatch(log -> log.msg.equals("Ti|Ba||1")));
	}

	@Test
	public void worksGridPagesToTheTotalShowsEmptyTipAndRefreshesOnce() throws Exception {
		// The page opens logged out, and the login then happens while it is shown.
		open(null);
		// Login while the page is open: the user has no works yet.
		Device.login("u3");
		// With no works, the logged-in page shows the empty tip instead of a grid.
		Device.idleUntil(() -> visibility(R.id.profile_empty_tip_layout) == View.VISIBLE);
		assertEquals(View.VISIBLE, visibility(R.id.profile_login_layout));
		// The tip opens the camera, which stays open only with extras.
		activity.findViewById(R.id.profile_empty_tip_layout).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		// Only the presence of extras is checked, not their keys.
		assertTrue(camera.getExtras() != null);
		Set<Long> all = new HashSet<>();
		// 20 photos and 5 videos make 25 works; addWork returns each id, collected in all for the
		// final comparison.
		for (int i = 0; i < 20; i++) {
			all.add(server.addWork("u3", "p" + i + ".png", png(4, 4)));
		}
		for (int i = 0; i < 5; i++) {
			all.add(server.addWork("u3", "v" + i + ".mp4", new byte[] {1}));
		}
		// Two refresh broadcasts in a row. If each one appended its answer, shownIds below would
		// fail on repeated ids.
		for (int i = 0; i < 2; i++) {
			broadcast(ActionConstants.ACTION_REFRESH_PROFILE);
		}
		// The first page holds 18 works, so 7 of the 25 are still to load.
		Device.idleUntil(() -> page.items.size() == 18 && visibility(R.id.profile_empty_tip_layout) == View.GONE);
		assertEquals(18, shownIds().size());
		// 18 works over 6 adapter rows gives 3 works per row.
		assertEquals(6, page.adapter.getCount());
		// The end of the list in sight loads the rest.
		ListView list = page.listView;
		// Selecting the second-to-last row puts the list's end in sight, which asks for the next
		// page: 18 + 7 = 25.
		list.setSelection(list.getCount() - 2);
		Device.idleUntil(() -> page.items.size() == 25);
		// After paging, the shown ids must equal exactly the 25 ids the server returned.
		assertEquals(all, shownIds());
		// Back at the top, a refresh shows the first page alone.
		list.setSelection(0);
		broadcast(ActionConstants.ACTION_REFRESH_PROFILE);
		// The refresh replaces the 25 items with the first page of 18, rather than adding to them.
		Device.idleUntil(() -> page.items.size() == 18);
		assertEquals(18, shownIds().size());
	}

	@Test
	public void tapOnWorkOpensFeedGalleryOnIt() throws Exception {
		server.addWork("u4", "a.png", png(4, 4));
		// The middle work is a video; its id is kept to check the gallery's data below.
		long video = server.addWork("u4", "b.mp4", new byte[] {1});
		server.addWork("u4", "c.png", png(4, 4));
		Device.login("u4");
		open(null);
		Device.idleUntil(() -> page.items.size() == 3);
		ListView list = page.listView;
		// Headers come first in the list's adapter, so position getHeaderViewsCount() is the first
		// row of works, built fresh with no recycled view.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// Child 1 of the first row is the second work, the video.
		row.getChildAt(1).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FeedGalleryActivity.class.getName(), intent.getComponent().getClassName());
		// The gallery gets the tapped work's position inside the bundle under "data".
		assertEquals(1, intent.getBundleExtra("data").getInt("position"));
		PhotographerData data = (PhotographerData) intent.getBundleExtra("data").getSerializable("photographer");
		assertEquals(video, data.ids.get(1));
		// The video's entry carries type 2, at the same index as its id.
		assertEquals(2, data.types.get(1));
		// All three works are passed, not just the tapped one.
		assertEquals(3, data.urls.size());
	}

	@Test
	public void headTapPicksUploadsAndShowsNewHead() throws Exception {
		Device.login("u5");
		open(null);
		// Tapping the head area opens a picker limited to one photo.
		activity.findViewById(R.id.profile_img_layout).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertTrue(picker.getBooleanExtra("is_single_photo", false));
		File photo = new File(activity.getCacheDir(), "picked.png");
		// A 1200 x 900 PNG in the cache folder plays the picked photo.
		java.nio.file.Files.write(photo.toPath(), png(1200, 900));
		ArrayList<PhotoInfoModel> picked = new ArrayList<>();
		picked.add(new PhotoInfoModel("1", photo.getPath()));
		// The result reaches the page's activity as if the picker had returned OK with one
		// PhotoInfoModel under "photo_info_list".
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("photo_info_list", picked));
		// AppState.headUrl is set only once the upload has been answered.
		Device.idleUntil(() -> AppState.headUrl != null);
		// The new URL is served from the test server's files/head path.
		assertTrue(AppState.headUrl.startsWith(server.getBaseUrl() + "files/head"));
		assertEquals(AppState.headUrl, page.headImage.getTag());
		// The text after the URL's last slash names the stored file, which must hold bytes.
		assertTrue(server.file(AppState.headUrl.substring(AppState.headUrl.lastIndexOf('/') + 1)).length() > 0);
	}

	@Test
	public void achievementOpensCardPageAndNewCardTipFollowsStore() throws Exception {
		// A card won and not yet seen: the login puts it in the card store.
		server.awardCard("u7", "c1", "card", png(8, 8), server.addStickerGroup("group", png(8, 8)));
		Device.login("u7");
		open(null);
		// Both the tip and the bubble show as soon as the page opens, with no wait.
		assertEquals(View.VISIBLE, visibility(R.id.profile_new_card_tip));
		assertEquals(View.VISIBLE, visibility(R.id.profile_card_bubble));
		activity.findViewById(R.id.profile_card_achievement).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The card page is reached through a TerminalActivity whose "page_class" extra names the
		// fragment class.
		assertEquals("com.meltavex.tcamera.android.card.CardAchievementFragment", intent.getStringExtra("page_class"));
		// The card page marks the cards seen; back on this page the tip is gone.
		Robolectric.buildActivity(TerminalActivity.class, intent).setup();
		// The condition is true from the start, so this wait ends at its first check.
		Device.idleUntil(() -> true);
		// Pausing and resuming the profile page makes it read the card store again, which the card
		// page changed.
		controller.pause().resume();
		assertEquals(View.GONE, visibility(R.id.profile_new_card_tip));
		assertEquals(View.GONE, visibility(R.id.profile_card_bubble));
	}

	@Test
	public void loadMoreAfterAFailedPageLoadsTheRest() throws Exception {
		// 25 works: a first page of 18, and 7 left for the page that fails.
		for (int i = 0; i < 25; i++) {
			server.addWork("u10", "p" + i + ".png", png(4, 4));
		}
		Device.login("u10");
		open(null);
		Device.idleUntil(() -> page.items.size() == 18);
		// The network is down: the next page fails.
		RequestManager.setBaseUrl(server.getBaseUrl() + "down/");
		ListView list = page.listView;
		list.setSelection(list.getCount() - 2);
		// The failed page is recognised by a log line under the mkim tag that mentions error_code.
		Device.idleUntil(() -> ShadowLog.getLogsForTag("mkim").stream().anyMatch(log -> log.msg.contains("error_code")));
		RequestManager.setBaseUrl(server.getBaseUrl());
		// Scrolling to the top and back to the end asks for the same page again, now against the
		// working base URL.
		list.setSelection(0);
		list.setSelection(list.getCount() - 2);
		Device.idleUntil(() -> page.items.size() == 25);
		// All 25 ids are distinct, so the failed attempt left neither a gap nor a repeated page.
		assertEquals(25, shownIds().size());
	}

	@Test
	public void leavingBeforeTheAnswersArriveCrashesNothing() throws Exception {
		Device.login("u11");
		// A copy-on-write list, because crashes may be reported from threads other than the
		// test's.
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		// The previous handler is restored in finally, so later tests keep the default crash
		// behaviour.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
		try {
			// The server holds the works' and the profile's answers until the user has left.
			synchronized (server) {
				open(null);
				// The page is destroyed while the server still holds the lock, before it can
				// answer.
				controller.pause().stop().destroy();
			}
			// A later request is answered after those.
			AtomicBoolean answered = new AtomicBoolean();
			// Once this answer arrives, the held answers have been delivered to the destroyed
			// page.
			RequestManager.getProfileInfo((request, response) -> answered.set(true));
			Device.idleUntil(answered::get);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Any exception thrown while handling the late answers would have been collected here.
		assertEquals(Collections.emptyList(), crashes);
	}

	/** Touches the page's window at the centre of view, or just above it when outside. */
	private void tap(View view, boolean outside) throws Exception {
		// Waits for layout, because an unmeasured view has no size or position to aim at.
		Device.idleUntil(() -> view.getHeight() > 0);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Horizontal centre in window coordinates, taken from getLocationInWindow plus half the
		// width.
		float x = at[0] + view.getWidth() / 2f;
		// For example, a view at y 200 with height 100 is touched at y 250 inside, and at y 190
		// outside (10 pixels above its top).
		float y = outside ? at[1] - 10 : at[1] + view.getHeight() / 2f;
		// Dispatching to the decor view sends the touch through the whole window, so the panel's
		// own outside-tap handling decides.
		View window = activity.getWindow().getDecorView();
		// The down and up share one point and time 0, which the views treat as a tap.
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void moreExperiencePanelClosesByItsButtonOrATapOutsideItsCard() throws Exception {
		Device.login("u8");
		open(null);
		// The question button opens the panel; its close button hides it again.
		activity.findViewById(R.id.profile_doubt_btn).performClick();
		assertEquals(View.VISIBLE, visibility(R.id.profile_get_more_ex_layout));
		activity.findViewById(R.id.levelup_introduction_close_btn).performClick();
		assertEquals(View.GONE, visibility(R.id.profile_get_more_ex_layout));
		activity.findViewById(R.id.profile_doubt_btn).performClick();
		// The panel's first child is its card; taps are aimed at that card, not at the panel.
		View card = ((ViewGroup) activity.findViewById(R.id.profile_get_more_ex_layout)).getChildAt(0);
		tap(card, false);
		// A tap inside the card leaves the panel open.
		assertEquals(View.VISIBLE, visibility(R.id.profile_get_more_ex_layout));
		tap(card, true);
		assertEquals(View.GONE, visibility(R.id.profile_get_more_ex_layout));
	}

	@Test
	public void galleryDeleteAndListUpdateBroadcastsRefreshWorks() throws Exception {
		server.addWork("u9", "a.png", png(4, 4));
		Device.login("u9");
		open(null);
		Device.idleUntil(() -> page.items.size() == 1);
		server.addWork("u9", "b.png", png(4, 4));
		// The gallery's delete broadcast reloads the works, which picks up the work added just
		// before it.
		broadcast("GALLERY_DELETE_PHOTO");
		Device.idleUntil(() -> page.items.size() == 2);
		server.addWork("u9", "c.png", png(4, 4));
		// The "update_listView" broadcast reloads as well; each reload shows the server's current
		// count.
		broadcast("update_listView");
		Device.idleUntil(() -> page.items.size() == 3);
		assertEquals(3, shownIds().size());
	}
}

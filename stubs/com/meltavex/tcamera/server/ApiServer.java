// Stand-in for the app's API server (the routes RequestManager calls): a small working server on the JDK's HttpServer.
package com.meltavex.tcamera.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The app's server, run on loopback by the start class and the tests. Users, works, heads, cards
 * and stickers are kept in memory; the files it is given are stored in its data folder and
 * served under files/. Every URL it hands out points at its own base URL. Experience is 10 a
 * work, a grade takes 100 of it, and the login days are the days in a row up to today with a login.
 *
 * Java API (for the start class and the tests):
 * - new ApiServer(dataDir); start(port): starts it on 127.0.0.1 (port 0: any free port) and
 *   returns its base URL, also given by getBaseUrl(); stop().
 * - addStickerGroup(name, iconImage): a sticker group; returns its id.
 * - addSticker(groupId, name, version, iconImage, zip, autoDownload, shareDescription): a sticker
 *   package of the group; returns its id.
 * - awardCard(thirdUid, cardId, title, image, groupId): the user of that third-party id wins a
 *   card, whose stickers are the group's.
 * - addWork(thirdUid, fileName, data): a work stored as if the user had uploaded it (a .mp4 name
 *   makes a video, any other a photo or GIF); returns its id.
 * - userId(thirdUid): the user's id, 0 when the server doesn't know the user.
 * - setHead(thirdUid, fileName, data): the user's head, as if uploaded; returns its URL.
 * - works(thirdUid): the stored file names of the user's works, oldest first; file(name): a
 *   stored file.
 */
public class ApiServer {

	private static final int EXPERIENCE_PER_WORK = 10;
	private static final int EXPERIENCE_PER_GRADE = 100;

	private final File dataDir;
	private HttpServer server;
	private String baseUrl;
	private long nextId = 1;
	private final Map<String, User> usersByThirdUid = new HashMap<>();
	private final Map<Long, User> users = new HashMap<>();
	private final Map<Long, Work> works = new LinkedHashMap<>();
	private final List<Group> groups = new ArrayList<>();
	private final List<Sticker> stickers = new ArrayList<>();

	static class User {
		long id;
		int type;
		String head;
		final List<Work> photos = new ArrayList<>(); // newest first
		final List<Work> videos = new ArrayList<>(); // newest first
		final List<Card> cards = new ArrayList<>();
		final Set<Long> loginDays = new HashSet<>();
	}

	static class Work {
		long id, ownerId;
		String file;
		boolean video;
		int width, height;
	}

	static class Group {
		long id;
		String name, icon;
	}

	static class Sticker {
		long id, groupId;
		String name, version, icon, zip, shareDescription;
		boolean autoDownload;
	}

	static class Card {
		String id, title, image;
		long groupId;
		boolean seen;
	}

	/** An error answer: {"error_code","error_msg"}. */
	static class ApiError extends Exception {
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public ApiServer(File dataDir) {
		this.dataDir = dataDir;
		dataDir.mkdirs();
	}

	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		return baseUrl;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized long addStickerGroup(String name, byte[] iconImage) throws IOException {
		Group group = new Group();
		group.id = nextId++;
		group.name = name;
		group.icon = save("group" + group.id + ".png", iconImage);
		groups.add(group);
		return group.id;
	}

	public synchronized long addSticker(long groupId, String name, String version, byte[] iconImage, byte[] zip,
			boolean autoDownload, String shareDescription) throws IOException {
		Sticker sticker = new Sticker();
		sticker.id = nextId++;
		sticker.groupId = groupId;
		sticker.name = name;
		sticker.version = version;
		sticker.icon = save("sticker" + sticker.id + ".png", iconImage);
		sticker.zip = save("sticker" + sticker.id + ".zip", zip);
		sticker.autoDownload = autoDownload;
		sticker.shareDescription = shareDescription;
		stickers.add(sticker);
		return sticker.id;
	}

	public synchronized void awardCard(String thirdUid, String cardId, String title, byte[] image, long groupId)
			throws IOException {
		Card card = new Card();
		card.id = cardId;
		card.title = title;
		card.image = save("card" + nextId++ + ".png", image);
		card.groupId = groupId;
		userOf(thirdUid).cards.add(card);
	}

	public synchronized long addWork(String thirdUid, String fileName, byte[] data) throws IOException {
		return store(userOf(thirdUid), fileName, data).id;
	}

	public synchronized long userId(String thirdUid) {
		User user = usersByThirdUid.get(thirdUid);
		return user == null ? 0 : user.id;
	}

	public synchronized List<String> works(String thirdUid) {
		List<String> files = new ArrayList<>();
		for (Work work : works.values()) {
			if (work.ownerId == userId(thirdUid)) {
				files.add(work.file);
			}
		}
		return files;
	}

	public synchronized String setHead(String thirdUid, String fileName, byte[] data) throws IOException {
		return storeHead(userOf(thirdUid), fileName, data);
	}

	public File file(String name) {
		return new File(dataDir, new File(name).getName());
	}

	private User userOf(String thirdUid) {
		User user = usersByThirdUid.get(thirdUid);
		if (user == null) {
			user = new User();
			user.id = nextId++;
			usersByThirdUid.put(thirdUid, user);
			users.put(user.id, user);
		}
		return user;
	}

	private String save(String name, byte[] data) throws IOException {
		try (OutputStream out = new FileOutputStream(file(name))) {
			out.write(data);
		}
		return name;
	}

	private Work store(User user, String name, byte[] data) throws IOException {
		Work work = new Work();
		work.id = nextId++;
		work.ownerId = user.id;
		work.video = name.toLowerCase().endsWith(".mp4");
		int dot = name.lastIndexOf('.');
		work.file = save("work" + work.id + (dot < 0 ? "" : name.substring(dot).toLowerCase()), data);
		BufferedImage image = work.video ? null : ImageIO.read(new ByteArrayInputStream(data));
		if (image != null) {
			work.width = image.getWidth();
			work.height = image.getHeight();
		}
		(work.video ? user.videos : user.photos).add(0, work);
		works.put(work.id, work);
		return work;
	}

	private String storeHead(User user, String name, byte[] data) throws IOException {
		int dot = name.lastIndexOf('.');
		user.head = save("head" + user.id + "_" + nextId++ + (dot < 0 ? "" : name.substring(dot)), data);
		return url(user.head);
	}

	private String url(String file) {
		return file == null ? null : baseUrl + "files/" + file;
	}

	private String shareUrl(Work work) {
		return baseUrl + "share/" + work.id;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] body = readAll(exchange.getRequestBody());
		if (path.startsWith("files/")) {
			File file = file(path.substring("files/".length()));
			String type = URLConnection.guessContentTypeFromName(file.getName());
			if (file.isFile()) {
				send(exchange, 200, type == null ? "application/octet-stream" : type, readAll(new FileInputStream(file)));
			} else {
				send(exchange, 404, "text/plain", "no such file".getBytes("UTF-8"));
			}
			return;
		}
		if (path.startsWith("share/")) {
			Work work;
			synchronized (this) {
				work = works.get(Long.parseLong(path.substring("share/".length())));
			}
			String page = work == null ? "<html><body>no such work</body></html>" : "<html><body><"
					+ (work.video ? "video" : "img") + " src=\"" + url(work.file) + "\"></body></html>";
			send(exchange, work == null ? 404 : 200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
			return;
		}
		JSONObject answer;
		int status = 200;
		try {
			synchronized (this) {
				answer = route(path, query(exchange.getRequestURI().getRawQuery()), body);
			}
		} catch (ApiError e) {
			answer = error(e.code, e.getMessage());
			status = 400;
		} catch (Exception e) {
			answer = error(500, e.toString());
			status = 500;
		}
		send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
	}

	private static JSONObject error(int code, String message) {
		try {
			return new JSONObject().put("error_code", code).put("error_msg", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	JSONObject route(String path, Map<String, String> q, byte[] body) throws Exception {
		switch (path) {
		case "user/login":
			return login(q);
		case "profile/info":
			return profileInfo(user(q, "uid"));
		case "profile/list":
			return profileList(user(q, "uid"), num(q, "video_offset"), num(q, "photo_offset"), num(q, "page_size"));
		case "user/head_urls": {
			User user = user(q, "user_id");
			JSONArray list = new JSONArray();
			if (user.head != null) {
				list.put(new JSONObject().put("user_urls", new JSONObject().put("main_url", url(user.head))));
			}
			return new JSONObject().put("url_list", list);
		}
		case "file/upload": {
			User user = user(q, "uid");
			String name = q.containsKey("name") ? q.get("name") : "";
			if (num(q, "type") == 1) {
				Work work = store(user, name, body);
				return new JSONObject().put("id", work.id).put("url", url(work.file)).put("shareUrl", shareUrl(work));
			} else if (num(q, "type") == 2) {
				return new JSONObject().put("result", 1).put("head_url", storeHead(user, name, body));
			}
			throw new ApiError(1, "unknown upload type");
		}
		case "video/upload": {
			Work work = store(user(q, "uid"), "video.mp4", body);
			return new JSONObject().put("id", work.id).put("vid", String.valueOf(work.id))
					.put("mp4Url", url(work.file)).put("shareUrl", shareUrl(work));
		}
		case "sticker/groups": {
			JSONArray list = new JSONArray();
			for (int i = num(q, "offset"); i < groups.size(); i++) {
				Group group = groups.get(i);
				list.put(new JSONObject().put("id", group.id).put("name", group.name).put("icon_url", url(group.icon)));
			}
			return new JSONObject().put("list", list);
		}
		case "sticker/list":
			return new JSONObject().put("list", stickers(Long.parseLong(q.get("group_id")), num(q, "offset")));
		case "card/list":
			return cardList(user(q, "uid"), num(q, "offset"), q.containsKey("count") ? num(q, "count") : Integer.MAX_VALUE);
		case "video/detail":
			return videoJson(work(q, true));
		case "photo/detail":
			return photoJson(work(q, false));
		case "video/download": {
			Work work = work(q, true);
			return new JSONObject().put("id", work.id).put("mp4Url", url(work.file));
		}
		case "work/delete": {
			User user = user(q, "uid");
			Work work = q.containsKey("id") ? works.get(Long.parseLong(q.get("id"))) : null;
			if (work == null || work.ownerId != user.id) {
				throw new ApiError(3, "unknown work");
			}
			// The work's experience goes with it.
			works.remove(work.id);
			(work.video ? user.videos : user.photos).remove(work);
			return new JSONObject().put("id", work.id);
		}
		default:
			throw new ApiError(404, "unknown route " + path);
		}
	}

	private JSONObject login(Map<String, String> q) throws Exception {
		String thirdUid = q.get("third_uid");
		if (thirdUid == null || thirdUid.isEmpty() || q.get("token") == null || q.get("token").isEmpty()) {
			throw new ApiError(1, "third_uid and token are required");
		}
		User user = userOf(thirdUid);
		user.type = num(q, "type");
		user.loginDays.add(LocalDate.now().toEpochDay());
		JSONArray newCards = new JSONArray();
		for (Card card : user.cards) {
			if (!card.seen) {
				newCards.put(card.id);
			}
		}
		return new JSONObject().put("user_id", user.id).put("account", thirdUid).put("user_type", user.type)
				.put("head_url", url(user.head)).put("grade", grade(user)).put("new_cards", newCards);
	}

	private static int experience(User user) {
		return (user.photos.size() + user.videos.size()) * EXPERIENCE_PER_WORK;
	}

	private static int grade(User user) {
		return 1 + experience(user) / EXPERIENCE_PER_GRADE;
	}

	private JSONObject profileInfo(User user) throws JSONException {
		int days = 0;
		long today = LocalDate.now().toEpochDay();
		while (user.loginDays.contains(today - days)) {
			days++;
		}
		return new JSONObject().put("loginDay_duration", days).put("grade", grade(user))
				.put("nextGrade_empiric_value", EXPERIENCE_PER_GRADE)
				.put("already_nextGrade_empiric_value", experience(user) % EXPERIENCE_PER_GRADE)
				.put("head_url", url(user.head));
	}

	/** The next pageSize works, newest first, of the videos from nextVideo and the photos from nextPhoto. */
	private JSONObject profileList(User user, int nextVideo, int nextPhoto, int pageSize) throws JSONException {
		JSONArray list = new JSONArray();
		while (list.length() < pageSize && (nextVideo < user.videos.size() || nextPhoto < user.photos.size())) {
			boolean video = nextPhoto >= user.photos.size()
					|| (nextVideo < user.videos.size() && user.videos.get(nextVideo).id > user.photos.get(nextPhoto).id);
			Work work = video ? user.videos.get(nextVideo++) : user.photos.get(nextPhoto++);
			list.put(video ? new JSONObject().put("type", 2).put("shortVideo", videoJson(work))
					: new JSONObject().put("type", 1).put("photo", photoJson(work)));
		}
		return new JSONObject().put("shortvideoCount", nextVideo).put("photoCount", nextPhoto)
				.put("photoWholeSize", user.photos.size()).put("videoWholeSize", user.videos.size()).put("list", list);
	}

	private JSONObject videoJson(Work work) throws JSONException {
		return new JSONObject().put("id", work.id).put("vid", String.valueOf(work.id)).put("mainThumbUrl", "")
				.put("largeThumbUrl", "").put("status", 1).put("mp4Url", url(work.file)).put("thirtyShareUrl", shareUrl(work));
	}

	private JSONObject photoJson(Work work) throws JSONException {
		return new JSONObject().put("id", work.id).put("mainUrl", url(work.file)).put("largeUrl", url(work.file))
				.put("largeUrlWidth", work.width).put("largeUrlHeight", work.height).put("thirtyShareUrl", shareUrl(work));
	}

	/** The work of the query's id; an error when there is none, or it is not a video (video true) or a photo. */
	private Work work(Map<String, String> q, boolean video) throws ApiError {
		Work work = q.containsKey("id") ? works.get(Long.parseLong(q.get("id"))) : null;
		if (work == null || work.video != video) {
			throw new ApiError(3, "unknown " + (video ? "video" : "photo"));
		}
		return work;
	}

	private JSONArray stickers(long groupId, int offset) throws JSONException {
		JSONArray list = new JSONArray();
		int index = 0;
		for (Sticker sticker : stickers) {
			if (sticker.groupId == groupId && index++ >= offset) {
				list.put(new JSONObject().put("id", sticker.id).put("name", sticker.name).put("version", sticker.version)
						.put("icon_url", url(sticker.icon)).put("zip_url", url(sticker.zip))
						.put("auto_download", sticker.autoDownload ? 1 : 0)
						.put("share_description", sticker.shareDescription));
			}
		}
		return list;
	}

	/** The user's cards from offset, count of them; those returned count as seen. */
	private JSONObject cardList(User user, int offset, int count) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = offset; i < user.cards.size() && list.length() < count; i++) {
			Card card = user.cards.get(i);
			card.seen = true;
			list.put(new JSONObject().put("card_id", card.id).put("title", card.title)
					.put("image_url", url(card.image)).put("group_id", card.groupId)
					.put("stickers", stickers(card.groupId, 0)));
		}
		return new JSONObject().put("total", user.cards.size()).put("list", list);
	}

	private User user(Map<String, String> q, String key) throws ApiError {
		User user = q.containsKey(key) ? users.get(Long.parseLong(q.get(key))) : null;
		if (user == null) {
			throw new ApiError(2, "unknown user");
		}
		return user;
	}

	private static int num(Map<String, String> q, String key) {
		return q.containsKey(key) ? Integer.parseInt(q.get(key)) : 0;
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> q = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = input.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}

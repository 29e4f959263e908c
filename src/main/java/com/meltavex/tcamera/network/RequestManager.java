package com.meltavex.tcamera.network;

import com.meltavex.tcamera.android.utils.AppState;
import com.meltavex.tcamera.utils.json.ApiResponse;
import com.meltavex.tcamera.utils.json.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The client of the app's server. Each call is a POST to baseUrl + route with its parameters in
 * the query and an uploaded file, if any, as the body; the logged-in user goes along as "uid".
 * The JSON answer reaches the listener on a network thread; when the server can't be reached the
 * answer is {"error_code":-1,"error_msg":...}.
 */
public class RequestManager {

	private static String baseUrl = "http://localhost:8080/";

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/** The server's address, ending in "/". */
	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	public static String getBaseUrl() {
		return baseUrl;
	}

	static Map<String, String> params(Object... keysAndValues) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
		}
		return params;
	}

	/** Sends the request on a network thread and hands its answer to listener there. */
	static void send(String path, Map<String, String> params, final File upload, final ResponseListener listener) {
		if (AppState.userId != 0) {
			params.put("uid", String.valueOf(AppState.userId));
		}
		final ApiRequest request = new ApiRequest(path, params);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiResponse response;
				try {
					response = JsonParser.parse(new String(post(request, upload), "UTF-8"));
					if (response == null) {
						response = error("not a JSON answer");
					}
				} catch (IOException e) {
					response = error(e.toString());
				}
				listener.onResponse(request, response);
			}
		});
	}

	private static ApiResponse error(String message) {
		try {
			return JsonParser.parse(new JSONObject().put("error_code", -1).put("error_msg", message).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Posts the request and returns the answer's body. */
	static byte[] post(ApiRequest request, File upload) throws IOException {
		StringBuilder url = new StringBuilder(baseUrl).append(request.path).append('?');
		for (Map.Entry<String, String> param : request.params.entrySet()) {
			url.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			if (upload != null) {
				copy(new FileInputStream(upload), out);
			}
			out.close();
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(in, body);
			return body.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}

	/** Logs in with a third-party account: {"user_id","account","user_type","head_url","grade",...}. */
	public static void login(String thirdUid, String token, int type, int from, ResponseListener listener) {
		send("user/login", params("third_uid", thirdUid, "token", token, "type", type, "from", from), null, listener);
	}

	/**
	 * The user's works, newest first, a page of pageSize from the given offsets into the videos
	 * and the photos. The answer's shortvideoCount and photoCount count what has been sent so far
	 * (offset plus this page), photoWholeSize and videoWholeSize all there are.
	 */
	public static void getProfileList(ResponseListener listener, int videoOffset, int photoOffset, int pageSize) {
		send("profile/list", params("video_offset", videoOffset, "photo_offset", photoOffset, "page_size", pageSize), null, listener);
	}

	/** Level, experience, login days and head of the logged-in user. */
	public static void getProfileInfo(ResponseListener listener) {
		send("profile/info", params(), null, listener);
	}

	/** The user's head image URLs: {"url_list":[{"user_urls":{"main_url":...}}]}. */
	public static void getHeadUrls(long userId, int type, ResponseListener listener) {
		send("user/head_urls", params("user_id", userId, "type", type), null, listener);
	}

	/** The sticker groups from offset: {"list":[{"id","name","icon_url"}]}. */
	public static void requestStickerGroups(int type, int offset, boolean cached, ResponseListener listener) {
		send("sticker/groups", params("type", type, "offset", offset), null, listener);
	}

	/** A group's stickers from offset: {"list":[{"id","name","version","icon_url","zip_url",...}]}. */
	public static void requestStickers(long groupId, int type, int offset, boolean cached, ResponseListener listener) {
		send("sticker/list", params("group_id", groupId, "type", type, "offset", offset), null, listener);
	}

	/**
	 * Uploads a file. Type 1 is a work (a photo or GIF; the answer gives its "shareUrl"), type 2
	 * the user's head (the answer's "result" is 1).
	 */
	public static void uploadFile(String filePath, long time, int type, String name, int source, ResponseListener listener) {
		send("file/upload", params("time", time, "type", type, "name", new File(name).getName(), "source", source),
				new File(filePath), listener);
	}
}

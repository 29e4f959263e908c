package com.meltavex.tcamera.network;

import android.os.Bundle;

import com.meltavex.tcamera.android.card.CardItem;
import com.meltavex.tcamera.android.ui.gallery.IRequestListener;
import com.meltavex.tcamera.android.ui.gallery.RequestListener;
import com.meltavex.tcamera.android.ui.video.VideoDownloader;
import com.meltavex.tcamera.android.utils.AppState;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.utils.json.ApiResponse;
import com.meltavex.tcamera.utils.json.JsonApiResponse;
import com.meltavex.tcamera.utils.json.JsonArray;
import com.meltavex.tcamera.utils.json.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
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

	/** Copies in to out, then closes in. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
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

	/**
	 * The user's won cards (card/list), ten from offset, as card.CardItem; a refresh asks from 0,
	 * a load-more from the count of cards already shown.
	 */
	public static void requestCardList(int offset, final CardListListener listener) {
		send("card/list", params("offset", offset, "count", 10), null, new ResponseListener() {
			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				JsonApiResponse answer = (JsonApiResponse) response;
				JsonArray list = answer.getJsonArray("list");
				if (!AppUtils.isSuccess(request, answer) || list == null) {
					listener.onFailure();
					return;
				}
				List cards = new ArrayList();
				for (int i = 0; i < list.size(); i++) {
					cards.add(CardItem.parse((JsonApiResponse) list.get(i)));
				}
				listener.onSuccess(cards);
			}
		});
	}

	/** Hears card/list's answer on a network thread: the cards as card.CardItem, or a failure. */
	public interface CardListListener {
		void onSuccess(List cards);

		void onFailure();
	}

	/** Uploads a recorded mp4 as a video work: {"id","vid","mp4Url","shareUrl"}. */
	public static void uploadVideo(String filePath, long time, ResponseListener listener) {
		send("video/upload", params("time", time), new File(filePath), listener);
	}

	/** A video work's details (video/detail), as a Bundle of the answer's values. */
	public static void requestVideoDetail(long videoId, long ownerId, RequestListener listener, boolean cached) {
		send("video/detail", params("id", videoId, "owner_id", ownerId), null, bundleListener(listener));
	}

	/** A photo work's details (photo/detail), as a Bundle of the answer's values. */
	public static void requestPhotoDetail(long photoId, RequestListener listener, boolean cached) {
		send("photo/detail", params("id", photoId), null, bundleListener(listener));
	}

	/** Deletes a work of the logged-in user (work/delete), as a Bundle of the answer's values. */
	public static void deleteWork(long id, RequestListener listener) {
		send("work/delete", params("id", id), null, bundleListener(listener));
	}

	/**
	 * Saves a video work on the device: video/download gives its "mp4Url", which is downloaded to
	 * VideoDownloader's save path; onComplete's Bundle holds that "path".
	 */
	public static void downloadVideoFile(long videoId, long ownerId, int type,
			final RequestListener listener, boolean cached) {
		send("video/download", params("id", videoId, "owner_id", ownerId), null, new ResponseListener() {
			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				if (isError(request, response, listener)) {
					return;
				}
				String url = ((JsonApiResponse) response).getString("mp4Url");
				final String path = VideoDownloader.getSavePath(url);
				if (path.length() == 0) {
					listener.onFileNotFoundException(new FileNotFoundException("no SD card"));
					return;
				}
				VideoDownloader.download(url, path,
						new IRequestListener() {
					@Override
					public void onCancel(Exception e) {
						if (e instanceof FileNotFoundException) {
							listener.onFileNotFoundException((FileNotFoundException) e);
						} else {
							listener.onIOException(e instanceof IOException ? (IOException) e : new IOException(e));
						}
					}

					@Override
					public void onComplete(Object saved) {
						Bundle result = new Bundle();
						result.putString("path", path);
						listener.onComplete(result);
					}
				}, null);
			}
		});
	}

	/** Tells listener of an error answer (its error_code and error_msg); true when it was one. */
	private static boolean isError(ApiRequest request, ApiResponse response, RequestListener listener) {
		JsonApiResponse json = (JsonApiResponse) response;
		if (AppUtils.isSuccess(request, json)) {
			return false;
		}
		listener.onError((int) json.getNum("error_code"), json.getString("error_msg"));
		return true;
	}

	/** Hands an answer on to listener: onComplete with its values as text under their keys, or onError. */
	private static ResponseListener bundleListener(final RequestListener listener) {
		return new ResponseListener() {
			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				if (isError(request, response, listener)) {
					return;
				}
				Bundle result = new Bundle();
				try {
					JSONObject json = new JSONObject(((JsonApiResponse) response).toJsonString());
					for (Iterator<String> keys = json.keys(); keys.hasNext();) {
						String key = keys.next();
						result.putString(key, json.optString(key));
					}
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(result);
			}
		};
	}
}

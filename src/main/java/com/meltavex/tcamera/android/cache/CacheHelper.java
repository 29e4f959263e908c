package com.meltavex.tcamera.android.cache;

import android.content.Context;

import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerParser;
import com.meltavex.tcamera.utils.json.JsonApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The stickers kept on this device: their packages unpacked under files/stickers/ and a list of
 * them (last downloaded or used first) in files/stickers/stickers.json, so they last across launches.
 */
public class CacheHelper {

	private static final Object lock = new Object();

	private final File dir;

	public CacheHelper(Context context) {
		dir = new File(context.getFilesDir(), "stickers");
	}

	/** The folder a sticker's package is unpacked into. */
	public File getStickerDir(DystickerChirdInfo info) {
		return new File(dir, info.id + "_" + info.version);
	}

	/** The kept stickers, state 3 where the package is still there and 1 (to download) where not. */
	public ArrayList loadStickers() {
		ArrayList stickers = new ArrayList();
		JSONArray list = read();
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			DystickerChirdInfo info = DystickerParser.parseSticker(new JsonApiResponse(item));
			info.localPath = item.optString("local_path");
			info.groupId = item.optLong("group_id");
			info.state = new File(info.localPath, "config.json").isFile() ? 3 : 1;
			stickers.add(info);
		}
		return stickers;
	}

	/** Puts info first in the list, in place of an earlier entry of the same sticker. */
	public void saveSticker(DystickerChirdInfo info) {
		synchronized (lock) {
			try {
				JSONArray old = read();
				JSONArray list = new JSONArray();
				JSONObject entry = new JSONObject().put("id", info.id).put("name", info.name).put("version", info.version)
						.put("icon_url", info.iconUrl).put("zip_url", info.zipUrl)
						.put("share_description", info.shareDescription).put("local_path", info.localPath).put("group_id", info.groupId);
				list.put(entry);
				for (int i = 0; i < old.length(); i++) {
					if (old.getJSONObject(i).optLong("id") != info.id) {
						list.put(old.get(i));
					} else if (info.groupId == 0) {
						// The camera's stickers carry no group: the stored one is kept.
						entry.put("group_id", old.getJSONObject(i).optLong("group_id"));
					}
				}
				dir.mkdirs();
				FileOutputStream out = new FileOutputStream(new File(dir, "stickers.json"));
				try {
					out.write(list.toString().getBytes("UTF-8"));
				} finally {
					out.close();
				}
			} catch (JSONException | IOException e) {
				e.printStackTrace();
			}
		}
	}

	private JSONArray read() {
		synchronized (lock) {
			File file = new File(dir, "stickers.json");
			try {
				RandomAccessFile in = new RandomAccessFile(file, "r");
				try {
					byte[] data = new byte[(int) in.length()];
					in.readFully(data);
					return new JSONArray(new String(data, "UTF-8"));
				} finally {
					in.close();
				}
			} catch (JSONException | IOException e) {
				return new JSONArray();
			}
		}
	}
}

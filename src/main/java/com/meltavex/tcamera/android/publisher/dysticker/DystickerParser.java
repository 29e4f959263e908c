package com.meltavex.tcamera.android.publisher.dysticker;

import com.meltavex.filter.gpuimage.util.DyStickersParam;
import com.meltavex.tcamera.utils.json.JsonApiResponse;
import com.meltavex.tcamera.utils.json.JsonArray;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server's sticker groups and stickers, and a downloaded sticker package. A package is
 * a folder holding config.json {"type":"F|N","flip":bool,"sound":"file","dynamic":bool} (sound:
 * raw PCM 44.1 kHz stereo 16 bit) and its images.
 */
public class DystickerParser {

	/** The groups of {"list":[{"id","name","icon_url"}]}; empty, never null. */
	public List parseGroups(JsonApiResponse response) {
		ArrayList groups = new ArrayList();
		JsonArray list = response == null ? null : response.getJsonArray("list");
		for (int i = 0; list != null && i < list.size(); i++) {
			if (list.get(i) instanceof JsonApiResponse) {
				JsonApiResponse item = (JsonApiResponse) list.get(i);
				DystickerGroupInfo group = new DystickerGroupInfo();
				group.id = item.getNum("id");
				group.key = String.valueOf(group.id);
				group.name = item.getString("name");
				group.iconUrl = item.getString("icon_url");
				groups.add(group);
			}
		}
		return groups;
	}

	/** The stickers of {"list":[sticker]}, each in state 1 (on the server); empty, never null. */
	public List parseStickers(JsonApiResponse response) {
		ArrayList stickers = new ArrayList();
		JsonArray list = response == null ? null : response.getJsonArray("list");
		for (int i = 0; list != null && i < list.size(); i++) {
			if (list.get(i) instanceof JsonApiResponse) {
				DystickerChirdInfo info = parseSticker((JsonApiResponse) list.get(i));
				info.state = 1;
				stickers.add(info);
			}
		}
		return stickers;
	}

	/** One sticker object: id, name, version, icon_url, zip_url, auto_download, share_description. */
	public static DystickerChirdInfo parseSticker(JsonApiResponse item) {
		DystickerChirdInfo info = new DystickerChirdInfo();
		info.id = item.getNum("id");
		info.name = item.getString("name");
		info.version = item.has("version") ? item.getString("version") : "";
		info.iconUrl = item.getString("icon_url");
		info.zipUrl = item.getString("zip_url");
		info.autoDownload = item.getNum("auto_download") == 1;
		info.shareDescription = item.getString("share_description");
		return info;
	}

	/** The renderer's parameters for the package at info.localPath; an empty sticker without one. */
	public static DyStickersParam toParam(DystickerChirdInfo info) {
		DyStickersParam param = new DyStickersParam(info.localPath);
		File config = new File(param.path, "config.json");
		if (info.localPath == null || !config.isFile()) {
			return param;
		}
		try {
			JSONObject json = new JSONObject(read(config));
			param.type = json.optString("type", "");
			param.flip = json.optBoolean("flip");
			param.isDynamic = json.optBoolean("dynamic");
			String sound = json.optString("sound", "");
			param.soundPath = sound.length() == 0 ? null : new File(param.path, sound).getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return param;
	}

	private static String read(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}

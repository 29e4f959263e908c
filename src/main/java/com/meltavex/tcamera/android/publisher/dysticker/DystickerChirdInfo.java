package com.meltavex.tcamera.android.publisher.dysticker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A dynamic sticker. state: 0 default (or the empty item), 1 on the server, 2 downloading (or the
 * empty item tapped), 3 unpacked on this device at localPath.
 */
public class DystickerChirdInfo implements Parcelable {

	public long id;
	public String name;
	public String version = "";
	public int state;
	public String localPath;
	/** The list's leading "none" item. */
	public boolean isEmptyItem;
	public boolean autoDownload;
	public String shareDescription;
	public String iconUrl;
	public String zipUrl;
	/** The group of a card's sticker package it came with; 0 when unknown. */
	public long groupId;

	public DystickerChirdInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(name);
		out.writeString(version);
		out.writeInt(state);
		out.writeString(localPath);
		out.writeInt(isEmptyItem ? 1 : 0);
		out.writeInt(autoDownload ? 1 : 0);
		out.writeString(shareDescription);
		out.writeString(iconUrl);
		out.writeString(zipUrl);
	}

	public static final Creator<DystickerChirdInfo> CREATOR = new Creator<DystickerChirdInfo>() {
		@Override
		public DystickerChirdInfo createFromParcel(Parcel in) {
			DystickerChirdInfo info = new DystickerChirdInfo();
			info.id = in.readLong();
			info.name = in.readString();
			info.version = in.readString();
			info.state = in.readInt();
			info.localPath = in.readString();
			info.isEmptyItem = in.readInt() != 0;
			info.autoDownload = in.readInt() != 0;
			info.shareDescription = in.readString();
			info.iconUrl = in.readString();
			info.zipUrl = in.readString();
			return info;
		}

		@Override
		public DystickerChirdInfo[] newArray(int size) {
			return new DystickerChirdInfo[size];
		}
	};
}

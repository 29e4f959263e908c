// Stand-in for the GPU filter library's sticker parameters (see the class comment).
package com.meltavex.filter.gpuimage.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the GPU library's dynamic sticker parameters: the folder of an unpacked sticker
 * package ("" for no sticker) and what its config.json tells (see DystickerParser.toParam).
 */
public class DyStickersParam implements Parcelable {

	public final String path;
	/** "F" follows a face, "N" needs none, "" no sticker. */
	public String type = "";
	public boolean flip;
	/** The package's sound, raw PCM 44.1 kHz stereo 16 bit, absolute; null when it has none. */
	public String soundPath;
	public boolean isDynamic;

	public DyStickersParam(String path) {
		this.path = path == null ? "" : path;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(path);
		out.writeString(type);
		out.writeInt(flip ? 1 : 0);
		out.writeString(soundPath);
		out.writeInt(isDynamic ? 1 : 0);
	}

	public static final Creator<DyStickersParam> CREATOR = new Creator<DyStickersParam>() {
		@Override
		public DyStickersParam createFromParcel(Parcel in) {
			DyStickersParam param = new DyStickersParam(in.readString());
			param.type = in.readString();
			param.flip = in.readInt() != 0;
			param.soundPath = in.readString();
			param.isDynamic = in.readInt() != 0;
			return param;
		}

		@Override
		public DyStickersParam[] newArray(int size) {
			return new DyStickersParam[size];
		}
	};
}

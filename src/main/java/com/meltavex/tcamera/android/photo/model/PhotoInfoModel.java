package com.meltavex.tcamera.android.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A picked or taken photo as it passes between the picker, the camera and the editor.
 * photoId is the media store id as text ("-1" when unknown); sourcePath is the original file,
 * filePath the current one (an edited copy once the editor has made one).
 */
public class PhotoInfoModel implements Parcelable, Serializable {

	public String photoId;
	public String sourcePath;
	public String filePath;
	public String albumId;
	public int width;
	public int height;

	public PhotoInfoModel(String photoId, String sourcePath) {
		this.photoId = photoId;
		this.sourcePath = sourcePath;
		this.filePath = sourcePath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(photoId);
		dest.writeString(sourcePath);
		dest.writeString(filePath);
		dest.writeString(albumId);
		dest.writeInt(width);
		dest.writeInt(height);
	}

	public static final Creator<PhotoInfoModel> CREATOR = new Creator<PhotoInfoModel>() {
		@Override
		public PhotoInfoModel createFromParcel(Parcel source) {
			PhotoInfoModel model = new PhotoInfoModel(source.readString(), source.readString());
			model.filePath = source.readString();
			model.albumId = source.readString();
			model.width = source.readInt();
			model.height = source.readInt();
			return model;
		}

		@Override
		public PhotoInfoModel[] newArray(int size) {
			return new PhotoInfoModel[size];
		}
	};
}

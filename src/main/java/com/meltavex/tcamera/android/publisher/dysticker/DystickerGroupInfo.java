package com.meltavex.tcamera.android.publisher.dysticker;

/**
 * A group of dynamic stickers from the server, or the local group of downloaded ones.
 */
public class DystickerGroupInfo {

	/** The key of the local group (the stickers kept on this device). */
	public static final String LOCAL_KEY = "local";

	public String key;
	public long id;
	public String name;
	public String iconUrl;
}

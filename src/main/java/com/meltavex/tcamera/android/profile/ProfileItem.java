package com.meltavex.tcamera.android.profile;

/**
 * One work of the user on the profile page: a photo (type 1) or a short video (type 2).
 */
public class ProfileItem {

	public int type;
	public long id;
	public String mainUrl;
	public String largeUrl;
	public String shareUrl;
	public String vid;
	public String mp4Url;
	public int largeUrlWidth;
	public int largeUrlHeight;
	public int status;
}

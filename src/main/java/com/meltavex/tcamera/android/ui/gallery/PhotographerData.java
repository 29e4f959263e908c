package com.meltavex.tcamera.android.ui.gallery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One user's works for the feed viewer, index by index: the work's URL (a photo, GIF or mp4), its
 * thumbnail, its share URL, its id (Long) and its type (Integer: 2 a video, else a photo; a URL
 * ending in ".gif" is a GIF).
 */
public class PhotographerData implements Serializable {

	public List urls = new ArrayList();
	public List thumbs = new ArrayList();
	public List shareUrls = new ArrayList();
	public List ids = new ArrayList();
	public List types = new ArrayList();
}

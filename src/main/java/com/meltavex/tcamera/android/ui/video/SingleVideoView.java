package com.meltavex.tcamera.android.ui.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Plays one video work: the device's video player opens its URL. The URL played is announced with
 * the "VIDEO_PLAY_MP4_URL" broadcast ("serverUrl"), so the screen that asked can save that file.
 */
public class SingleVideoView {

	public static void play(Context context, long videoId, long ownerId, String url) {
		Intent played = new Intent("VIDEO_PLAY_MP4_URL");
		played.putExtra("serverUrl", url);
		context.sendBroadcast(played);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/mp4");
		context.startActivity(intent);
	}
}

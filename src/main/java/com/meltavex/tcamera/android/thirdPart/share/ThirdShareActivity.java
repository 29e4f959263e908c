package com.meltavex.tcamera.android.thirdPart.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.sharesdk.framework.ShareSDK;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands one share to its platform's ShareSDK service, then closes.
 */
public class ThirdShareActivity extends Activity {

	/** ShareSDK's platform names by the app's platform numbers (5, Weibo, goes through WeiboShare). */
	private static final String[] PLATFORMS = {null, "QQ", "QZone", "Wechat", "WechatMoments", "SinaWeibo", "Meipai"};

	/**
	 * Shares to platform (1 QQ, 2 QZone, 3 WeChat, 4 Moments, 6 Meipai) the media file or image,
	 * title, summary, target link, content type (2 image, 5 video or web page, 8 GIF) and URL.
	 * from tells the calling screen (3 card, 4 result, 5 feed); every caller passes flag false.
	 */
	public static void startShare(Context context, int platform, int from, boolean flag, String media, String title,
			String summary, String target, int type, String url) {
		Intent intent = new Intent(context, ThirdShareActivity.class);
		intent.putExtra("platform", platform);
		intent.putExtra("media", media);
		intent.putExtra("title", title);
		intent.putExtra("summary", summary);
		intent.putExtra("target", target);
		intent.putExtra("type", type);
		intent.putExtra("url", url);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("title", intent.getStringExtra("title"));
		params.put("text", intent.getStringExtra("summary"));
		params.put("imagePath", intent.getStringExtra("media"));
		params.put("titleUrl", intent.getStringExtra("target"));
		params.put("shareType", intent.getIntExtra("type", 0));
		params.put("url", intent.getStringExtra("url"));
		ShareSDK.getPlatform(this, PLATFORMS[intent.getIntExtra("platform", 1)]).share(params);
		finish();
	}
}

/*
 * Wraps ShareSDK's SinaWeibo platform to share a title, text and image path, and creates Weibo SSO
 * handlers bound to an activity; instances hold no state.
 */
package com.meltavex.tcamera.android.thirdPart.share.weibo;

import android.app.Activity;
import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shares to Weibo through ShareSDK, and gives the Weibo sign-in's activity-result handler.
 */
public class WeiboShare {

	public static WeiboShare getInstance(Context context) {
		// The context is not used; every call returns a new, stateless instance.
		return new WeiboShare();
	}

	public void share(Activity activity, String imagePath, String text, String title) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("title", title);
		params.put("text", text);
		params.put("imagePath", imagePath);
		ShareSDK.getPlatform(activity, "SinaWeibo").share(params);
	}

	public SsoHandler getSsoHandler(Activity activity) {
		// Nothing is cached here, so each call yields a separate handler for the given activity.
		return new SsoHandler(activity);
	}
}

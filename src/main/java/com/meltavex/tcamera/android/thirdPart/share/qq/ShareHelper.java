/*
 * Starts QQ authorization through ShareSDK for a given context; each getInstance call makes a
 * fresh helper that keeps nothing but that context.
 */
package com.meltavex.tcamera.android.thirdPart.share.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * QQ sign-in through ShareSDK. The context hears the result when it is a PlatformActionListener.
 */
public class ShareHelper {

	private final Context context;

	private ShareHelper(Context context) {
		this.context = context;
	}

	public static ShareHelper getInstance(Context context) {
		return new ShareHelper(context);
	}

	public void login() {
		Platform qq = ShareSDK.getPlatform(context, "QQ");
		// The result listener is attached only when the context implements it; otherwise
		// authorization still runs but nothing here hears its outcome.
		if (context instanceof PlatformActionListener) {
			qq.setPlatformActionListener((PlatformActionListener) context);
		}
		qq.authorize();
	}
}

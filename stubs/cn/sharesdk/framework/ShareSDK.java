// Stand-in for Mob's ShareSDK (sign-in and share service): platforms sign in with a local identity and record their shares.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

/**
 * Entry of the sign-in and share stand-in. Settings: the SharedPreferences file PREFS holds the
 * identity that every platform signs in with ("user_id", "token", "user_name", "user_icon");
 * with no "user_id" set, a sign-in reports an error. Each share is appended as a line to the
 * file SHARE_LOG in the app's files folder.
 */
public class ShareSDK {

	public static final String PREFS = "sharesdk";
	public static final String SHARE_LOG = "shares.txt";

	/** The stand-in has nothing to set up: it reads its settings when a platform is used. */
	public static void initSDK(Context context) {
	}

	/** A platform by its name: QQ, QZone, Wechat, WechatMoments, SinaWeibo, Meipai. */
	public static Platform getPlatform(Context context, String name) {
		return new Platform(context.getApplicationContext(), name);
	}

	/** Records an event of the platform in the log. */
	public static void logDemoEvent(int event, Platform platform) {
		Log.d("ShareSDK", "event " + event + " of " + (platform == null ? null : platform.getName()));
	}
}

// Stand-in for ShareSDK's Platform: signs in with the identity of the local setting and records shares.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One sign-in and share platform. Its listener is called back on a thread of its own for a
 * sign-in, on the caller's thread for a share.
 */
public class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	private final Context context;
	private final String name;
	private PlatformActionListener listener;
	private PlatformDb db;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The identity of the last sign-in; null before one completes. */
	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Signs in as the identity of ShareSDK.PREFS; an error when none is set. */
	public void authorize() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences prefs = context.getSharedPreferences(ShareSDK.PREFS, Context.MODE_PRIVATE);
				String userId = prefs.getString("user_id", null);
				if (TextUtils.isEmpty(userId)) {
					if (listener != null) {
						listener.onError(Platform.this, ACTION_AUTHORIZING, new IllegalStateException("no identity set"));
					}
					return;
				}
				db = new PlatformDb(userId, prefs.getString("token", ""), prefs.getString("user_name", ""),
						prefs.getString("user_icon", ""));
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
				}
			}
		}).start();
	}

	/**
	 * Shares: appends "name<TAB>key=value<TAB>..." to ShareSDK.SHARE_LOG in the app's files
	 * folder and reports the share complete (an error when the file can't be written).
	 */
	public void share(Map<String, Object> params) {
		StringBuilder line = new StringBuilder(name);
		for (Map.Entry<String, Object> param : params.entrySet()) {
			line.append('\t').append(param.getKey()).append('=').append(param.getValue());
		}
		try (FileOutputStream out = context.openFileOutput(ShareSDK.SHARE_LOG, Context.MODE_APPEND)) {
			out.write(line.append('\n').toString().getBytes("UTF-8"));
		} catch (IOException e) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, e);
			}
			return;
		}
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}

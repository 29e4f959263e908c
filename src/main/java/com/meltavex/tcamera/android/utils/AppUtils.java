package com.meltavex.tcamera.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.network.ApiRequest;
import com.meltavex.tcamera.utils.json.JsonApiResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Small helpers shared by the screens.
 */
public class AppUtils {

	private static final String TAG = "TCamera";

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static boolean isSdkAtLeast(int version) {
		return Build.VERSION.SDK_INT >= version;
	}

	public static int dpToPx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/** Shows a toast from any thread; longTime picks the long duration. */
	public static void showToast(final String text, final boolean longTime) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(TCameraApplication.getContext(), text,
						longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToastRes(int resId, boolean longTime) {
		showToast(TCameraApplication.getContext().getString(resId), longTime);
	}

	/** Lets the receiving screen read the app's own Parcelable extras. */
	public static void prepareIntent(Intent intent) {
		intent.setExtrasClassLoader(AppUtils.class.getClassLoader());
	}

	/** A server answer is a success when it arrived and carries no error code. */
	public static boolean isSuccess(ApiRequest request, JsonApiResponse response) {
		return response != null && !response.has("error_code");
	}

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void log(Object tag, String message) {
		Log.d(tag instanceof String ? (String) tag : tag.getClass().getSimpleName(), message);
	}

	/** The ids saved under key, comma separated; "-1" (all albums) when none is saved. */
	public static ArrayList readSelectedAlbumIds(Context context, String key) {
		String ids = Prefs.getString(key, "-1");
		return new ArrayList(Arrays.asList(TextUtils.isEmpty(ids) ? new String[] {"-1"} : ids.split(",")));
	}

	/** True when a network is connected; with showTip the check-the-internet toast tells otherwise. */
	public static boolean isNetworkAvailable(Context context, boolean showTip) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		boolean available = info != null && info.isConnected();
		if (!available && showTip) {
			showToastRes(R.string.check_the_internet, false);
		}
		return available;
	}

	/** Dims the image while it is pressed; the touch is never consumed, so taps still reach the view. */
	public static boolean handleImageTouch(ImageView view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			view.setColorFilter(Color.argb(80, 0, 0, 0));
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			view.clearColorFilter();
		}
		return false;
	}

	public static boolean isLoggedIn(Context context) {
		return AppState.userId != 0;
	}

	/** The app's folder on external storage, where its photos and videos are kept. */
	public static String getMediaDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "TCamera");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** The cache folder of the given context, or the app's own folder on external storage when it is null. */
	public static String getCacheDir(Context context) {
		return context != null ? context.getCacheDir().getAbsolutePath() : getMediaDir();
	}
}

package com.meltavex.tcamera.android.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meltavex.tcamera.android.gallery.GalleryActivity;
import com.meltavex.tcamera.android.img.ImageFetcher;

/**
 * Base of the app's screens: closing a page with its transition, reading extras, opening the
 * photo picker and fetching images.
 */
public class BaseActivity extends FragmentActivity {

	private ImageFetcher imageFetcher;

	/** Plays the page's transition; a page with its own animations overrides it. */
	public void applyTransition(boolean closing) {
	}

	public void finishWithTransition(boolean animate, boolean closing) {
		finish();
		if (animate) {
			applyTransition(closing);
		}
	}

	/** Leaves the page; fromKey tells that the Back key asked for it. */
	public void exitPage(boolean fromKey) {
		finish();
	}

	public void closePage(boolean fromKey, boolean animate) {
		exitPage(fromKey);
		if (animate) {
			applyTransition(true);
		}
	}

	public void finishPage(boolean animate) {
		finishWithTransition(animate, true);
	}

	public String getExtraString(String name) {
		return getIntent() == null ? null : getIntent().getStringExtra(name);
	}

	/** Lets go of what the page holds; called when it is destroyed. */
	public void releaseResources() {
		imageFetcher = null;
	}

	/**
	 * Opens the photo picker. The low bits of mode are its filter mode (1 all, 2 photos,
	 * 3 videos); flag 16 sends the chosen photos on to the photo editor.
	 */
	public void startPage(int mode, Bundle extras, int requestCode) {
		Intent intent = new Intent(this, GalleryActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra("gallery_filter_mode", mode & 15);
		intent.putExtra("need_photo_effect", (mode & 16) != 0);
		startActivityForResult(intent, requestCode);
	}

	public ImageFetcher getImageFetcher() {
		if (imageFetcher == null) {
			imageFetcher = new ImageFetcher();
		}
		return imageFetcher;
	}
}

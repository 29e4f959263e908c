package com.meltavex.tcamera.android.img.recycling.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meltavex.tcamera.android.img.ImageFetcher;

/**
 * An image view that shows the image of a URL, fetched off the UI thread.
 */
public class AutoAttachRecyclingImageView extends ImageView {

	public AutoAttachRecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		ImageFetcher.loadInto(this, url, 0);
	}
}

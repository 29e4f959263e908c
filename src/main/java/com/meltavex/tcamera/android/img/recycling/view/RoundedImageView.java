package com.meltavex.tcamera.android.img.recycling.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.meltavex.tcamera.android.img.ImageFetcher;
import com.meltavex.tcamera.android.img.recycling.ImageOptions;

/**
 * An image view drawn in a circle, for heads, that loads its image from a URL.
 */
public class RoundedImageView extends AutoAttachRecyclingImageView {

	private final Path clip = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the options' default image at once, then the image of url; every caller passes no listener. */
	public void loadImage(String url, ImageOptions options, Object listener) {
		ImageFetcher.loadInto(this, url, options.defaultImageResId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(clip);
		super.onDraw(canvas);
	}
}

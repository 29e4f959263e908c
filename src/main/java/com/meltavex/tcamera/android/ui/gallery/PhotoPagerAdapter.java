/*
 * Builds one ImageView per page and fills it from a per-position bitmap cache or, on a cache miss,
 * from a background fetch whose result is posted back to the main thread. The cache holds only
 * positions whose page still exists: destroyItem drops the entry, and a late result for a removed
 * page is discarded. setPrimaryItem tracks the shown page, which the current-image queries read.
 */
package com.meltavex.tcamera.android.ui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.activity.BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The feed viewer's pages: one image per work (a video shows its thumbnail), fetched off the UI
 * thread through the activity's image fetcher. The page the pager shows is the current one.
 */
public class PhotoPagerAdapter extends PagerAdapter {

	/**
	 * Shared by every adapter instance, so at most two fetches run at once across all adapters.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);

	private final Context context;
	private final PhotographerData data;
	private final View.OnClickListener clickListener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Touched only on the main thread: filled by the posted result and emptied by destroyItem.
	 */
	private final SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();
	private int currentPosition;

	public PhotoPagerAdapter(Context context, PhotographerData data, View.OnClickListener clickListener, int startPos) {
		this.context = context;
		this.data = data;
		this.clickListener = clickListener;
		this.currentPosition = startPos;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final ImageView view = new ImageView(context);
		view.setOnClickListener(clickListener);
		container.addView(view);
		Bitmap bitmap = bitmaps.get(position);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return view;
		}
		// A type of 2 takes the thumbnail list's entry instead of the work URL; types must hold
		// Integers for the cast.
		String url = (String) ((Integer) data.types.get(position) == 2 ? data.thumbs : data.urls).get(position);
		final ImageWorkerParams params = TCameraApplication.getInstance().getHelper().createImageParams(url);
		params.isFromNetwork = true;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The context must be a BaseActivity; this fetch runs on a pool thread, not the UI
				// thread.
				final Bitmap loaded = ((BaseActivity) context).getImageFetcher().processBitmap(params);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null result leaves the page blank; a view already removed by
						// destroyItem has no parent, so its result is neither cached nor shown.
						if (loaded != null && view.getParent() != null) {
							bitmaps.put(position, loaded);
							view.setImageBitmap(loaded);
						}
					}
				});
			}
		});
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		bitmaps.remove(position);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		currentPosition = position;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * False while the shown page's fetch is pending or returned null.
	 */
	public boolean isCurrentImageLoaded() {
		return bitmaps.get(currentPosition) != null;
	}

	public Bitmap getCurrentBitmap() {
		return bitmaps.get(currentPosition);
	}
}

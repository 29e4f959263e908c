/*
 * Lays out a flat list of ProfileItem works as rows of up to three cells for a list view. The
 * adapter keeps its own copy of the list. setItems swaps that copy without notifying the view, so
 * callers that need a redraw use refreshItems or updateItems. Rows are built once with three fixed
 * cells and then reused, and each cell is filled from the flat index position*3+column. That index
 * is kept in the cell's tag, so a tap reaches openWork with the right work.
 */
package com.meltavex.tcamera.android.profile;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.img.ImageFetcher;
import com.meltavex.tcamera.android.ui.gallery.FeedGalleryActivity;
import com.meltavex.tcamera.android.ui.gallery.PhotographerData;
import com.meltavex.tcamera.android.utils.AppState;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The works grid of the profile page: three works a row, each its thumbnail, a video with a mark.
 * A tap opens the feed viewer on that work. Every setter shows exactly the list it is given.
 */
public class ProfileAdapter extends BaseAdapter {

	private static final int COLUMNS = 3;

	private final FragmentActivity activity;
	private List items;
	private final int gapSize = AppUtils.dpToPx(10);
	private final int sidePadding = AppUtils.dpToPx(14);
	/**
	 * Cell side in px is the screen width minus the two inner gaps and both side paddings, split
	 * three ways with truncation; e.g. width 1080 with 1 dp = 3 px gives (1080 - 60 - 84) / 3 =
	 * 312.
	 */
	private final int itemSize = (AppState.screenWidth - gapSize * 2 - sidePadding * 2) / COLUMNS;

	public ProfileAdapter(FragmentActivity activity, List items) {
		this.activity = activity;
		setItems(items);
	}

	public void setItems(List items) {
		// Copying means later changes to the caller's list reach the grid only through another
		// setter call.
		this.items = new ArrayList(items);
	}

	public void refreshItems(List items) {
		setItems(items);
		notifyDataSetChanged();
	}

	public void addItems(List items) {
		setItems(items);
	}

	public void updateItems(List items) {
		refreshItems(items);
	}

	@Override
	public int getCount() {
		// Rows are rounded up: 7 works give (7 + 2) / 3 = 3 rows, 6 give 2, none give 0.
		return (items.size() + COLUMNS - 1) / COLUMNS;
	}

	@Override
	public Object getItem(int position) {
		// The last row may be short; e.g. 7 works at position 2 give subList(6, 7).
		return items.subList(position * COLUMNS, Math.min(items.size(), (position + 1) * COLUMNS));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		// Only a new row gets padding and its three cells; a recycled row keeps them, so only the
		// contents are reset below.
		if (row == null) {
			row = new LinearLayout(activity);
			row.setPadding(sidePadding, 0, sidePadding, gapSize);
			for (int i = 0; i < COLUMNS; i++) {
				row.addView(createCell(), createCellParams(i));
			}
		}
		for (int i = 0; i < COLUMNS; i++) {
			FrameLayout cell = (FrameLayout) row.getChildAt(i);
			int index = position * COLUMNS + i;
			// Cells past the end are INVISIBLE rather than GONE, so the other cells keep their
			// columns.
			if (index >= items.size()) {
				cell.setVisibility(View.INVISIBLE);
				continue;
			}
			ProfileItem item = (ProfileItem) items.get(index);
			cell.setVisibility(View.VISIBLE);
			// Cells move between rows on reuse, so the tag is rewritten every time.
			cell.setTag(Integer.valueOf(index));
			ImageFetcher.loadInto((ImageView) cell.getChildAt(0), item.mainUrl, android.R.color.darker_gray);
			cell.getChildAt(1).setVisibility(item.type == 2 ? View.VISIBLE : View.GONE);
		}
		return row;
	}

	private LinearLayout.LayoutParams createCellParams(int column) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
		// Only columns after the first get a gap, matching the two gaps counted in itemSize.
		params.leftMargin = column == 0 ? 0 : gapSize;
		return params;
	}

	/** A cell: the thumbnail and, above it, the video mark. */
	private FrameLayout createCell() {
		FrameLayout cell = new FrameLayout(activity);
		ImageView thumb = new ImageView(activity);
		thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cell.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ImageView videoMark = new ImageView(activity);
		videoMark.setImageResource(R.drawable.profile_video_mark);
		int markSize = AppUtils.dpToPx(28);
		cell.addView(videoMark, new FrameLayout.LayoutParams(markSize, markSize, Gravity.CENTER));
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWork(((Integer) v.getTag()).intValue());
			}
		});
		return cell;
	}

	/** Opens the feed viewer on the work at index, over all the loaded works. */
	void openWork(int index) {
		PhotographerData data = new PhotographerData();
		for (Object object : items) {
			ProfileItem item = (ProfileItem) object;
			// All lists in data stay aligned with items, so index selects the tapped work; videos
			// play from mp4Url.
			data.urls.add(item.type == 2 ? item.mp4Url : item.largeUrl);
			data.thumbs.add(item.mainUrl);
			data.shareUrls.add(item.shareUrl);
			data.ids.add(Long.valueOf(item.id));
			data.types.add(Integer.valueOf(item.type));
		}
		FeedGalleryActivity.start(activity, data, index);
	}
}

/*
 * Serves the activity's photoItems to the picker grid, reading the list, cell size and thumbnail
 * loader from the activity at each call instead of copying them, so the list must be changed
 * before notifyDataSetChanged is called.
 */
package com.meltavex.tcamera.android.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.android.tcamera.mx.R;

/**
 * The picker's grid: one square cell per item of the activity's photoItems, with its thumbnail,
 * its check mark and, for a video, its length. The no-photo tip shows while the list is empty.
 */
public class PhotoGridAdapter extends BaseAdapter {

    private final GalleryActivity activity;

    public PhotoGridAdapter(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.photoItems.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.photoItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // The tip is set from the list size before observers are told, so the grid and the tip
        // agree after each notify.
        activity.noPicContainer.setVisibility(activity.photoItems.isEmpty() ? View.VISIBLE : View.GONE);
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryViewHolder holder;
        // New cells store their holder as the view tag; recycled ones reuse it, and the click
        // listener reads the same tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.gallery_grid_item, parent, false);
            holder = new GalleryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
        }
        // Reset on every bind so a recycled cell also takes the current itemSize.
        convertView.setLayoutParams(new AbsListView.LayoutParams(activity.itemSize, activity.itemSize));

        PhotoItem item = (PhotoItem) activity.photoItems.get(position);
        holder.checkView.setImageResource(item.isSelected()
                ? R.drawable.publisher_checkbox_select : R.drawable.publisher_checkbox_default_select);
        holder.badgeView.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        // Photos get a null text, which hides the label, so a recycled video cell does not show
        // its length on a photo.
        String duration = item.isVideo() ? GalleryActivity.formatDuration(activity, ((VideoItem) item).getDuration()) : null;
        holder.durationView.setText(duration);
        holder.durationView.setVisibility(duration == null ? View.GONE : View.VISIBLE);
        activity.thumbnailLoader.loadThumbnail(holder.thumbView, item, position);
        return convertView;
    }
}

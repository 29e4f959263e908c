/*
 * Passes each grid tap to GalleryActivity.onPhotoItemClick with the tapped cell's holder and
 * position.
 */
package com.meltavex.tcamera.android.gallery;

import android.view.View;
import android.widget.AdapterView;

/**
 * Hands a tap on a grid cell to the picker.
 */
public class PhotoItemClickListener implements AdapterView.OnItemClickListener {

    private final GalleryActivity activity;

    public PhotoItemClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on PhotoGridAdapter keeping a GalleryViewHolder in each cell's tag.
        GalleryActivity.onPhotoItemClick(activity, (GalleryViewHolder) view.getTag(), position);
    }
}

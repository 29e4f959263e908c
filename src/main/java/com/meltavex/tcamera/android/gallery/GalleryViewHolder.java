package com.meltavex.tcamera.android.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tcamera.mx.R;

/**
 * The views of one grid cell, kept as the cell's tag.
 */
public class GalleryViewHolder {

    ImageView thumbView;
    /** The overlay shown over a picked item. */
    View badgeView;
    ImageView checkView;
    TextView durationView;

    GalleryViewHolder(View cell) {
        thumbView = cell.findViewById(R.id.gallery_item_thumb);
        badgeView = cell.findViewById(R.id.gallery_item_badge);
        checkView = cell.findViewById(R.id.gallery_item_check);
        durationView = cell.findViewById(R.id.gallery_item_duration);
    }
}

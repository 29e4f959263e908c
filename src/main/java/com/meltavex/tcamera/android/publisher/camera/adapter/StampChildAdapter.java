package com.meltavex.tcamera.android.publisher.camera.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.img.ImageFetcher;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;

/**
 * The stickers of the chosen group, in the group list's items: the "none" item, then each
 * sticker, dimmed until it is downloaded and marked while it downloads.
 */
public class StampChildAdapter extends StampGroupAdapter {

    public StampChildAdapter(Context context) {
        super(context);
    }

    @Override
    void bind(Object item, ImageView icon, TextView name) {
        DystickerChirdInfo info = (DystickerChirdInfo) item;
        if (info.isEmptyItem) {
            icon.setImageResource(R.drawable.camera_sticker_none);
            name.setText(R.string.camera_sticker_none);
        } else {
            ImageFetcher.loadInto(icon, info.iconUrl, R.drawable.camera_sticker_placeholder);
            if (info.state == 2) {
                name.setText(R.string.camera_sticker_downloading);
            } else {
                name.setText(info.name);
            }
        }
        icon.setAlpha(info.state == 1 ? 0.5f : 1f);
    }
}

package com.meltavex.tcamera.android.publisher.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.img.ImageFetcher;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers of the chosen group: the "none" item, then each sticker, dimmed until it is
 * downloaded and marked while it downloads.
 */
public class StampChildAdapter extends BaseAdapter {

    private final Context context;
    private List stickers = new ArrayList();
    private int selectedIndex = -1;

    public StampChildAdapter(Context context) {
        this.context = context;
    }

    public void setData(List data) {
        stickers = data;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((DystickerChirdInfo) stickers.get(position)).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.camera_list_item, parent, false);
        DystickerChirdInfo info = (DystickerChirdInfo) stickers.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.camera_list_item_icon);
        TextView name = (TextView) view.findViewById(R.id.camera_list_item_name);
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
        view.setSelected(position == selectedIndex);
        return view;
    }
}

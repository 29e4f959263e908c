/*
 * Supplies a list of sticker groups to a list view as rows inflated from camera_list_item, reusing
 * convertView when one is given. setData swaps in a new list and setSelectedIndex moves the
 * highlight, and each redraws the rows through notifyDataSetChanged. getView binds each row and
 * marks only the row at selectedIndex as selected. bind shows the local group with a fixed icon
 * and string, and any other group with its fetched icon and its own name.
 */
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
import com.meltavex.tcamera.android.publisher.dysticker.DystickerGroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker panel's groups: the local group (stickers kept on this device) and the server's.
 * Each item is a camera_list_item with an icon and a name; the selected one is marked.
 */
public class StampGroupAdapter extends BaseAdapter {

    private final Context context;
    /**
     * setData keeps the given list itself, not a copy, and it must not be null, since getCount
     * calls size on it.
     */
    private List items = new ArrayList();
    /**
     * -1 matches no position, so no row is selected until setSelectedIndex is called.
     */
    private int selectedIndex = -1;

    public StampGroupAdapter(Context context) {
        this.context = context;
    }

    public void setData(List data) {
        items = data;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.camera_list_item, parent, false);
        bind(getItem(position), view.findViewById(R.id.camera_list_item_icon),
                view.findViewById(R.id.camera_list_item_name));
        // This is set on every call, because a reused convertView may still carry another row's
        // selected state.
        view.setSelected(position == selectedIndex);
        return view;
    }

    /** Shows item (a group here) in the row's icon and name. */
    void bind(Object item, ImageView icon, TextView name) {
        // items must hold DystickerGroupInfo objects, or this cast throws ClassCastException.
        DystickerGroupInfo group = (DystickerGroupInfo) item;
        // Calling equals on the constant copes with a null key, which goes to the server branch.
        if (DystickerGroupInfo.LOCAL_KEY.equals(group.key)) {
            icon.setImageResource(R.drawable.camera_sticker_local);
            name.setText(R.string.camera_sticker_local_group);
        } else {
            ImageFetcher.loadInto(icon, group.iconUrl, R.drawable.camera_sticker_placeholder);
            name.setText(group.name);
        }
    }
}

/*
 * Adapts the GalleryActivity's albumItems list to the album drop-down, reading the activity's
 * fields directly for its data, thumbnails and filter mode. Each row shows an album's cover, name
 * and count, with a mark when picked items are in it. A tap makes that album the only filter,
 * stores its id and name in Prefs, updates the title and its down arrow, hides the list and
 * reloads the grid for that album.
 */
package com.meltavex.tcamera.android.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.utils.Prefs;

import java.util.ArrayList;

/**
 * The album list under the picker's title. A tap on an album shows its items, makes it the
 * title and remembers it for the next time the picker opens.
 */
public class AlbumListAdapter extends BaseAdapter {

    private final GalleryActivity activity;

    /** Built before the activity is attached, so it only keeps the reference. */
    public AlbumListAdapter(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The count and items are read live from the activity's list, so they follow whatever list
        // it holds when the view asks.
        return activity.albumItems.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.albumItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.gallery_album_item, parent, false);
        }
        final AlbumItem album = (AlbumItem) activity.albumItems.get(position);
        ImageView cover = convertView.findViewById(R.id.gallery_album_cover);
        if (album.cover != null) {
            activity.thumbnailLoader.loadThumbnail(cover, album.cover, -1);
        } else {
            // An album with no items has no cover, so the default thumbnail is set; otherwise a
            // recycled view would keep another album's image.
            cover.setImageResource(R.drawable.gallery_thumb_default);
        }
        ((TextView) convertView.findViewById(R.id.gallery_album_name)).setText(album.name);
        ((TextView) convertView.findViewById(R.id.gallery_album_count)).setText(String.valueOf(album.count));
        // The mark shows under either pick mode: selectedFlag 1 under single pick, or
        // selectedCount above 0 under multi pick.
        convertView.findViewById(R.id.gallery_album_mark).setVisibility(
                album.selectedFlag == 1 || album.selectedCount > 0 ? View.VISIBLE : View.INVISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A one-id list, because selectAlbumIds and refreshAlbumContent both take lists of
                // album ids.
                ArrayList albumIds = new ArrayList();
                albumIds.add(album.albumId);
                activity.selectAlbumIds = albumIds;
                Prefs.putString("selected_album_id", album.albumId);
                Prefs.putString("selected_album_name", album.name);
                activity.setTitleText(album.name);
                activity.hideAlbumList();
                activity.titleText.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, activity.getResources().getDrawable(R.drawable.icon_down_arrow), null);
                GalleryActivity.refreshAlbumContent(activity, albumIds, activity.filterMode);
            }
        });
        return convertView;
    }
}

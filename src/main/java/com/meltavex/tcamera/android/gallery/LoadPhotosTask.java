package com.meltavex.tcamera.android.gallery;

import android.os.AsyncTask;

import com.meltavex.tcamera.android.base.TCameraApplication;

import java.util.ArrayList;

/**
 * Loads the album list off the UI thread: first the album of all items (id "-1"), then one
 * album per media store folder, newest first, each with its cover and count.
 */
public class LoadPhotosTask extends AsyncTask<Object, Void, ArrayList> {

    public interface PhotoLoadedCallback {
        /** albums are AlbumItems; totalNumList holds each album's count in the same order. */
        void onLoaded(ArrayList albums, ArrayList totalNumList);
    }

    private final PhotoLoadedCallback callback;
    private final int filterMode;

    public LoadPhotosTask(PhotoLoadedCallback callback, int filterMode) {
        this.callback = callback;
        this.filterMode = filterMode;
    }

    @Override
    protected ArrayList doInBackground(Object... params) {
        ArrayList items = StorageHelper.queryMedia(TCameraApplication.getInstance(), filterMode, null);
        // The names of the all-items album are the ones the picker's title knows for each mode.
        AlbumItem all = new AlbumItem("-1", filterMode == 1 ? "全部" : filterMode == 2 ? "全部图片" : "全部视频");
        ArrayList albums = new ArrayList();
        albums.add(all);
        for (Object o : items) {
            PhotoItem item = (PhotoItem) o;
            AlbumItem album = null;
            for (int i = 1; i < albums.size() && album == null; i++) {
                if (((AlbumItem) albums.get(i)).albumId.equals(item.getAlbumId())) {
                    album = (AlbumItem) albums.get(i);
                }
            }
            if (album == null) {
                album = new AlbumItem(item.getAlbumId(), item.albumName);
                albums.add(album);
            }
            album.add(item);
            all.add(item);
        }
        return albums;
    }

    @Override
    protected void onPostExecute(ArrayList albums) {
        ArrayList totals = new ArrayList();
        for (Object album : albums) {
            totals.add(((AlbumItem) album).count);
        }
        callback.onLoaded(albums, totals);
    }
}

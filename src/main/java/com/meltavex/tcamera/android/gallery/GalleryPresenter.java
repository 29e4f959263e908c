package com.meltavex.tcamera.android.gallery;

import android.os.AsyncTask;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;

import java.util.ArrayList;

/**
 * Fills the grid's list from the media store: load() queries off the UI thread, then on it
 * replaces the list's content, marks the picked items and calls back.
 */
public class GalleryPresenter {

    public interface GalleryPresenterCallback {
        /** Called on the UI thread once the list holds the loaded items. */
        void onLoadComplete();
    }

    private final ArrayList items;
    private final GalleryPresenterCallback callback;
    private int filterMode = 2;
    private ArrayList albumFilter;
    private ArrayList photos;
    private ArrayList selectedPhotos;
    private ArrayList selectedVideos;

    /** items is the list the grid shows; the presenter fills it. */
    public GalleryPresenter(ArrayList items, GalleryPresenterCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    /** 1 photos and videos, 2 photos, 3 videos. */
    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    /** Album (bucket) ids to show; null or empty shows all. */
    public void setAlbumFilter(ArrayList albumIds) {
        albumFilter = albumIds;
    }

    /** The picked photos (PhotoInfoModels). */
    public void setPhotos(ArrayList photos) {
        this.photos = photos;
    }

    /** Photos the caller has already chosen (PhotoInfoModels, may be null); shown as picked too. */
    public void setSelectedPhotos(ArrayList photos) {
        selectedPhotos = photos;
    }

    /** The picked videos (VideoItems). */
    public void setSelectedVideos(ArrayList videos) {
        selectedVideos = videos;
    }

    public void load() {
        final int mode = filterMode;
        final ArrayList albumIds = albumFilter == null ? null : new ArrayList(albumFilter);
        new AsyncTask<Object, Void, ArrayList>() {
            @Override
            protected ArrayList doInBackground(Object... params) {
                return StorageHelper.queryMedia(TCameraApplication.getInstance(), mode, albumIds);
            }

            @Override
            protected void onPostExecute(ArrayList loaded) {
                for (Object o : loaded) {
                    PhotoItem item = (PhotoItem) o;
                    item.setSelected(item.isVideo() ? isPickedVideo(item) : isPicked(photos, item) || isPicked(selectedPhotos, item));
                }
                items.clear();
                items.addAll(loaded);
                callback.onLoadComplete();
            }
        }.execute(new Object[0]);
    }

    private boolean isPickedVideo(PhotoItem item) {
        if (selectedVideos != null) {
            for (Object video : selectedVideos) {
                if (((VideoItem) video).getPath().equals(item.getPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isPicked(ArrayList models, PhotoItem item) {
        if (models != null) {
            for (Object o : models) {
                PhotoInfoModel model = (PhotoInfoModel) o;
                if (String.valueOf(item.getId()).equals(model.photoId) || item.getPath().equals(model.sourcePath)) {
                    return true;
                }
            }
        }
        return false;
    }
}

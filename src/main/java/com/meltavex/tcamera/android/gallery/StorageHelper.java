package com.meltavex.tcamera.android.gallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The picker's access to external storage and to the media store's photos and videos.
 */
public class StorageHelper {

    /** Free space a pick needs on external storage. */
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    private static final String[] COLUMNS = {"_id", "_data", "bucket_id", "bucket_display_name",
            "date_added", "width", "height", "_size", "duration"};

    /** Whether external storage was mounted at the last isStorageAvailable(). */
    static boolean sdcardInserted;

    /** True when external storage is mounted and has room for a pick. */
    static boolean isStorageAvailable() {
        sdcardInserted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (!sdcardInserted) {
            return false;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() >= MIN_FREE_BYTES;
    }

    /** The media store id of the photo at this path, or -1. */
    static int findPhotoId(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "_data=?", new String[] {path}, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * The media of filterMode (1 photos and videos, 2 photos, 3 videos), newest first, limited to
     * the albums (bucket ids) of albumIds unless that is null or empty.
     */
    static ArrayList queryMedia(Context context, int filterMode, ArrayList albumIds) {
        ArrayList items = new ArrayList();
        if (filterMode != 3) {
            query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, albumIds, items);
        }
        if (filterMode != 2) {
            query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, albumIds, items);
        }
        if (filterMode == 1) {
            Collections.sort(items, new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    return Long.compare(((PhotoItem) b).dateAdded, ((PhotoItem) a).dateAdded);
                }
            });
        }
        return items;
    }

    private static void query(Context context, Uri uri, boolean video, ArrayList albumIds, ArrayList items) {
        String selection = null;
        String[] args = null;
        if (albumIds != null && !albumIds.isEmpty()) {
            selection = "bucket_id IN (" + TextUtils.join(",", Collections.nCopies(albumIds.size(), "?")) + ")";
            args = (String[]) albumIds.toArray(new String[0]);
        }
        String[] projection = new String[video ? COLUMNS.length : COLUMNS.length - 1];
        System.arraycopy(COLUMNS, 0, projection, 0, projection.length);
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, args,
                "date_added DESC, _id DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                PhotoItem item = video ? new VideoItem() : new PhotoItem();
                item.setId(cursor.getInt(0));
                item.setPath(cursor.getString(1));
                item.setAlbumId(cursor.getString(2));
                item.albumName = cursor.getString(3);
                item.dateAdded = cursor.getLong(4);
                item.setWidth(cursor.getInt(5));
                item.setHeight(cursor.getInt(6));
                if (video) {
                    ((VideoItem) item).size = cursor.getLong(7);
                    ((VideoItem) item).duration = cursor.getLong(8);
                }
                items.add(item);
            }
        } finally {
            cursor.close();
        }
    }
}

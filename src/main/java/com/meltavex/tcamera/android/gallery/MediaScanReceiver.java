package com.meltavex.tcamera.android.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Reloads the grid when the media scanner has finished, and closes the picker when the storage
 * is ejected.
 */
public class MediaScanReceiver extends BroadcastReceiver {

    private final GalleryActivity activity;

    public MediaScanReceiver(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
            activity.finish();
        } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
            // Video mode always shows all videos, whatever album the photo modes remember.
            ArrayList albumIds = activity.selectAlbumIds;
            if (activity.filterMode == 3) {
                albumIds = new ArrayList();
                albumIds.add("-1");
            }
            GalleryActivity.refreshAlbumContent(activity, albumIds, activity.filterMode);
        }
    }
}

package com.meltavex.tcamera.android.gallery;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.img.ImageUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the thumbnails of the grid and the album list off the UI thread, with a memory cache.
 * A view shows a placeholder until its thumbnail is there. Grid cells scrolled far away are
 * skipped; while the loader is stopped nothing is decoded and queued work is dropped.
 */
public class PhotoQueryLoader {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final GalleryActivity activity;
    private volatile boolean stopped;

    public PhotoQueryLoader(GalleryActivity activity) {
        this.activity = activity;
    }

    public void setActive(boolean active) {
        stopped = !active;
    }

    /** Pausing stops the loader as setActive(false) does; resuming starts it again. */
    public void setPaused(boolean paused) {
        stopped = paused;
    }

    /** Shows the item's thumbnail in view; position is its grid position, or -1 outside the grid. */
    void loadThumbnail(final ImageView view, final PhotoItem item, final int position) {
        final String path = item.getPath();
        view.setTag(path);
        Bitmap cached = cache.get(path);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(R.drawable.gallery_thumb_default);
        if (stopped) {
            return;
        }
        final int size = activity.itemSize;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (stopped || (position >= 0 && !activity.isPositionVisible(position))) {
                    return;
                }
                final Bitmap bitmap;
                try {
                    bitmap = item.isVideo()
                            ? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND)
                            : ImageUtils.decodeSampled(path, size);
                } catch (Exception e) {
                    return;
                }
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cache.put(path, bitmap);
                        if (path.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}

package com.meltavex.tcamera.android.gallery;

/**
 * A video of the picker's grid.
 */
public class VideoItem extends PhotoItem {

    /** Length in milliseconds and file size in bytes. */
    long duration;
    long size;

    public VideoItem() {
        setVideo(true);
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }
}

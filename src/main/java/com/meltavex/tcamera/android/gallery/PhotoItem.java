package com.meltavex.tcamera.android.gallery;

/**
 * One photo of the picker's grid, as the media store lists it.
 */
public class PhotoItem {

    private int id;
    private String path;
    private boolean selected;
    private String albumId;
    private boolean video;
    private int width;
    private int height;
    /** The album's name and the time the file was added (seconds), for the album list and the order. */
    String albumName;
    long dateAdded;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}

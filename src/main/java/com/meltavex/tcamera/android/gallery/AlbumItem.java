package com.meltavex.tcamera.android.gallery;

/**
 * One album (a folder of the media store) in the picker's album list. The album of all photos
 * has the id "-1".
 */
public class AlbumItem {

    String albumId;
    String name;
    /** The newest item, shown as the album's cover, and the number of items. */
    PhotoItem cover;
    int count;
    /** Single pick: 1 while the picked photo is in this album. */
    int selectedFlag;
    /** Multi pick: how many of the picked photos are in this album. */
    int selectedCount;

    AlbumItem(String albumId, String name) {
        this.albumId = albumId;
        this.name = name;
    }

    void add(PhotoItem item) {
        if (cover == null) {
            cover = item;
        }
        count++;
    }

    void increaseSelected() {
        selectedCount++;
    }

    void decreaseSelected() {
        if (selectedCount > 0) {
            selectedCount--;
        }
    }
}

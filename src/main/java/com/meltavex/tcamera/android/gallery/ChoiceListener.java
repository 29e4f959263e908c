package com.meltavex.tcamera.android.gallery;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * The chat-background choice (upload_from 20): the chosen item goes into the result as
 * "chat_background_choice" and the picked photos are returned.
 */
public class ChoiceListener implements DialogInterface.OnClickListener {

    private final GalleryActivity activity;
    private ArrayList pendingPhotos;

    public ChoiceListener(GalleryActivity activity) {
        this.activity = activity;
    }

    void setPendingPhotos(ArrayList photos) {
        pendingPhotos = photos;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.resultBundle.putInt("chat_background_choice", which);
        // The choice is made, so the photos now leave as any other pick does.
        activity.uploadFrom = 0;
        GalleryActivity.finishWithPhotos(activity, pendingPhotos);
    }
}

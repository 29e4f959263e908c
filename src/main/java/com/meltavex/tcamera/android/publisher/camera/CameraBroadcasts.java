package com.meltavex.tcamera.android.publisher.camera;

/**
 * Broadcast actions between the camera and the screens waiting for its photo.
 */
public class CameraBroadcasts {

    /** Sent once the camera has saved the photo it took. */
    public static final String PHOTO_SAVED_ACTION = "com.meltavex.tcamera.action.PHOTO_SAVED";

    /** Asks the camera to save the photo it holds. */
    public static final String REQUEST_SAVE_ACTION = "com.meltavex.tcamera.action.REQUEST_SAVE";
}

package com.meltavex.tcamera.android.publisher.camera;

/**
 * Told when the camera has delivered a photo, before it is saved.
 */
public interface CaptureListener {

    void onFinish(int rotation);
}

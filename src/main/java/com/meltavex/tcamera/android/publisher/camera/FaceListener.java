package com.meltavex.tcamera.android.publisher.camera;

/**
 * Told on the UI thread when a face comes into or leaves the preview.
 */
public interface FaceListener {

    void onHaveFace(boolean haveFace);
}

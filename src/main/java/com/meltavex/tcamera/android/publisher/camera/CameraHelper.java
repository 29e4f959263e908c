package com.meltavex.tcamera.android.publisher.camera;

import android.hardware.Camera;

/**
 * What the device's cameras offer.
 */
public class CameraHelper {

    public static boolean hasMultipleCameras() {
        return Camera.getNumberOfCameras() > 1;
    }
}

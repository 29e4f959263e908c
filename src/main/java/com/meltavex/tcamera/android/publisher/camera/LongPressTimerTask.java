package com.meltavex.tcamera.android.publisher.camera;

import java.util.TimerTask;

/**
 * Counts the seconds the shutter is held; recording starts at the first.
 */
public class LongPressTimerTask extends TimerTask {

    private final CameraActivity activity;

    public LongPressTimerTask(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.touchSeconds++;
        activity.startRecordingIfPressed();
    }
}

package com.meltavex.tcamera.android.publisher.camera;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Parcelable;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.meltavex.filter.gpuimage.CameraPreviewRenderer;
import com.meltavex.filter.gpuimage.GpuSettings;
import com.meltavex.filter.gpuimage.VideoType;
import com.meltavex.videoaudio.sdk.VideoSdkManager;

import java.io.IOException;
import java.util.List;

/**
 * The camera screen's camera (android.hardware.Camera): opens the chosen facing onto the preview
 * surface, applies flash and photo ratio, takes photos (CaptureHelper saves them), watches for
 * faces and, while the activity records, hands each preview frame to the video SDK together with
 * the face seen in it. The filter goes to the GPU renderer's settings; the renderer is a stand-in
 * that draws nothing, so the dark corner and face blur effects are not drawn.
 */
public class CameraManager implements Camera.PreviewCallback, Camera.FaceDetectionListener,
        Camera.PictureCallback {

    private final CameraActivity activity;
    private final CaptureHelper captureHelper;
    /** The camera id of each facing of activity.facingValues. */
    private final int[] cameraIds = new int[2];
    private Camera camera;
    public Camera.Size defaultPreviewSize;
    /** The clockwise rotation of the camera's pictures for the portrait screen. */
    private int rotation;
    private String flashMode;
    private float ratio = 4f / 3f;
    private boolean detectingFaces;
    private volatile int faceCount;
    private Rect faceRect = new Rect();
    private boolean wasRecording;
    private GLSurfaceView glSurfaceView;
    private CameraPreviewRenderer renderer;
    private FaceListener faceListener;
    private CaptureListener captureListener;

    public CameraManager(CameraActivity activity) {
        this.activity = activity;
        this.captureHelper = new CaptureHelper(activity);
        // The renderer's settings outlive the screen: it starts on the filter the screen shows.
        setFilter(activity.currentFilterType);
    }

    /** The GPU renderer draws the preview where the device has OpenGL ES 2. */
    public boolean useGlPreview() {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        return manager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public void setGlSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        renderer = new CameraPreviewRenderer();
        view.setEGLContextClientVersion(2);
        view.setRenderer(renderer);
    }

    /** Finds the camera of each facing; a facing the device lacks falls back to camera 0. */
    public void prepare() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraIds.length; i++) {
            cameraIds[i] = 0;
            for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == activity.facingValues[i]) {
                    cameraIds[i] = id;
                    break;
                }
            }
        }
    }

    /** Opens the camera of facingValues[facingIndex] and starts its preview on holder (null: the renderer's). */
    public void openCamera(SurfaceHolder holder, int facingIndex) throws IOException {
        releaseCamera();
        int id = cameraIds[facingIndex];
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        camera = Camera.open(id);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        camera.setDisplayOrientation(front ? (360 - info.orientation) % 360 : info.orientation);
        rotation = info.orientation;
        Camera.Parameters params = camera.getParameters();
        defaultPreviewSize = params.getPreviewSize();
        params.setRotation(rotation);
        camera.setParameters(params);
        if (holder != null) {
            camera.setPreviewDisplay(holder);
        } else {
            camera.setPreviewTexture(renderer.getSurfaceTexture());
        }
        camera.setPreviewCallback(this);
        camera.setFaceDetectionListener(this);
        camera.startPreview();
        if (params.getMaxNumDetectedFaces() > 0) {
            camera.startFaceDetection();
            detectingFaces = true;
        }
    }

    public void switchCamera(SurfaceHolder holder, int facingIndex) throws IOException {
        openCamera(holder, facingIndex);
        if (flashMode != null) {
            setFlashMode(flashMode);
        }
    }

    /** Sets the flash mode where the camera has it (a front camera mostly has none). */
    public void setFlashMode(String mode) {
        flashMode = mode;
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            List<String> modes = params.getSupportedFlashModes();
            if (modes != null && modes.contains(mode)) {
                params.setFlashMode(mode);
                camera.setParameters(params);
            }
        }
    }

    /** The photo's height to width ratio (1 square, 4/3 portrait 3:4); photos are cropped to it. */
    public void setRatio(float heightToWidth) {
        ratio = heightToWidth;
    }

    public void takePicture() {
        camera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera takenBy) {
        if (camera != null) {
            camera.startPreview();
        }
        if (captureListener != null) {
            captureListener.onFinish(rotation);
        }
        captureHelper.save(data, ratio);
    }

    /** After a failed capture: the preview and the controls come back. */
    public void recoverPreview() {
        try {
            if (camera != null) {
                camera.startPreview();
            }
        } catch (RuntimeException e) {
            Log.e("CameraManager", "preview can't restart", e);
        }
        activity.updateAfterRecording();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        boolean recording = activity.isRecording;
        if (recording) {
            synchronized (CameraActivity.recordLock) {
                List<Parcelable> faceInfos = GpuSettings.getStickerRenderer().faceInfos;
                if (!wasRecording) {
                    faceInfos.clear();
                }
                VideoSdkManager.getInstance().writeVideo(data);
                faceInfos.add(faceCount > 0 ? new Rect(faceRect) : new Rect());
            }
        }
        wasRecording = recording;
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera detectedBy) {
        final int count = faces == null ? 0 : faces.length;
        if (count > 0) {
            faceRect = new Rect(faces[0].rect);
        }
        boolean changed = (count > 0) != (faceCount > 0);
        faceCount = count;
        if (changed && faceListener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    faceListener.onHaveFace(count > 0);
                }
            });
        }
    }

    public int getFaceCount() {
        return faceCount;
    }

    /** The activity shows and hides the toast itself (see setFaceListener). */
    public void setNoFaceToast(TextView toast) {
    }

    /** faceListener is called on the UI thread when a face comes or goes. */
    public void setFaceListener(FaceListener listener) {
        faceListener = listener;
    }

    public void setCaptureListener(CaptureListener listener) {
        captureListener = listener;
    }

    public void setFilter(VideoType type) {
        GpuSettings.setVideoType(type);
    }

    /** The GPU renderer would draw the dark corner and face blur; the stand-in draws neither. */
    public void initDarkCorner(boolean on) {
    }

    public void setDarkCorner(boolean on) {
    }

    public void initFaceBlur(boolean on) {
    }

    public void setFaceBlur(boolean on) {
    }

    /** The GPU renderer would load the new sticker here; the stand-in draws none. */
    public void onStickerChanged() {
    }

    public void resume() {
        if (glSurfaceView != null) {
            glSurfaceView.onResume();
        }
    }

    public void releaseRenderer() {
        if (glSurfaceView != null) {
            glSurfaceView.onPause();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            if (detectingFaces) {
                camera.stopFaceDetection();
            }
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        detectingFaces = false;
        faceCount = 0;
    }

    public void destroy() {
        releaseCamera();
    }
}

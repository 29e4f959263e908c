// Stand-in for the GPU filter library's camera renderer (see the class comment).
package com.meltavex.filter.gpuimage;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU library's camera renderer: it holds the SurfaceTexture the camera previews
 * into and draws nothing.
 */
public class CameraPreviewRenderer implements GLSurfaceView.Renderer {

	private final SurfaceTexture surfaceTexture = new SurfaceTexture(0);

	public SurfaceTexture getSurfaceTexture() {
		return surfaceTexture;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
	}
}

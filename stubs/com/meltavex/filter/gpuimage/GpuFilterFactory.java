// Stand-in for the GPU filter library's filter factory (see the class comment).
package com.meltavex.filter.gpuimage;

import android.content.Context;

/**
 * Stand-in for the GPU library's filter factory: the filter keeps its type and flip; no shader is
 * built and nothing is drawn.
 */
public class GpuFilterFactory {

	public GpuFilterFactory(Context context) {
	}

	public GpuEffectFilter createFilter(VideoType type, Object overlay, int intensity, boolean darkCorner,
			boolean flip, boolean faceBlur, boolean photoMode) {
		return new GpuEffectFilter(type == null ? VideoType.R000 : type, flip);
	}
}

// Stand-in for the GPU filter library's image view (see the class comment).
package com.meltavex.filter.gpuimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the GPU library's image view: a plain View that keeps its filter; nothing is drawn
 * on the GPU.
 */
public class GPUImageView extends View {

	private GpuEffectFilter filter;

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFilter(GpuEffectFilter filter) {
		this.filter = filter;
	}
}

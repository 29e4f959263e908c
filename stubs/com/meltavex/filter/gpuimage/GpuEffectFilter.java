// Stand-in for the GPU filter library's filter (see the class comment).
package com.meltavex.filter.gpuimage;

/**
 * Stand-in for the GPU library's compiled filter: it keeps what it was made for; nothing is drawn.
 */
public class GpuEffectFilter {

	public final VideoType type;
	public final boolean flip;

	public GpuEffectFilter(VideoType type, boolean flip) {
		this.type = type;
		this.flip = flip;
	}
}

// Stand-in for the GPU filter library's filter types (see the class comment).
package com.meltavex.filter.gpuimage;

/**
 * Stand-in for the GPU filter library's filter types (nothing is drawn; see GpuSettings). R000 is
 * the original picture; the others name the library's colour filters.
 */
public enum VideoType {
	R000, R001, R002, R003, R004, R005;

	/** The type whose toString() is name; R000 for an unknown or empty name. */
	public static VideoType fromString(String name) {
		for (VideoType type : values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return R000;
	}
}

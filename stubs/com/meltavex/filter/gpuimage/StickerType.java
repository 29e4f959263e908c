// Stand-in for the GPU filter library's sticker kinds (see the class comment).
package com.meltavex.filter.gpuimage;

/**
 * Stand-in for the GPU filter library's sticker kinds: none, one that follows a face ("F" in a
 * sticker package) and one that needs no face ("N").
 */
public enum StickerType {
	NO_STICKER, FACE_STICKER, NORMAL_STICKER;

	/** The type whose toString() is name; NO_STICKER for an unknown or empty name. */
	public static StickerType fromString(String name) {
		for (StickerType type : values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return NO_STICKER;
	}
}

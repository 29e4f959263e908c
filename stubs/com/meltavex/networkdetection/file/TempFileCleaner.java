// Stand-in for the maker's temporary-file cleaner (see the class comment).
package com.meltavex.networkdetection.file;

import java.io.File;

/**
 * Stand-in for the maker's temporary-file cleaner library: a small working replacement that
 * deletes the file at once.
 */
public class TempFileCleaner {

	/** Deletes the file at path; tag names the caller and is not used. */
	public static boolean delete(String path, String tag) {
		return new File(path).delete();
	}
}

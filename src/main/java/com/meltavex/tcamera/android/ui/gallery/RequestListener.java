package com.meltavex.tcamera.android.ui.gallery;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Hears how a server request of the feed viewer ended; called on a network thread.
 */
public interface RequestListener {

	/** The answer's values, as text under their keys. */
	void onComplete(Bundle result);

	void onComplete(Bundle result, String key);

	void onIOException(IOException e);

	void onFileNotFoundException(FileNotFoundException e);

	/** The server's error code and message. */
	void onError(int code, String message);
}

package com.meltavex.tcamera.android.ui.gallery;

/**
 * Hears how a background job ended; called on the job's thread.
 */
public interface IRequestListener {

	void onCancel(Exception exception);

	void onComplete(Object response);
}

package com.meltavex.tcamera.android.ui.gallery;

/**
 * Hears how a background job ended, or its progress; called on the job's thread.
 */
public interface IRequestListener {

	void onCancel(Exception exception);

	void onComplete(Object response);
}

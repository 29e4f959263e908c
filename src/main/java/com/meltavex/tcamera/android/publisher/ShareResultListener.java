package com.meltavex.tcamera.android.publisher;

/**
 * Hears how GifSynthesizer's work ended; called on its thread.
 */
public interface ShareResultListener {

	void onGifSynthesisSuccess();

	void onGifSynthesisFailed();

	void onGifSynthesisStopped();
}

package com.meltavex.tcamera.android.publisher;

/**
 * Hears how VideoSynthesizer's work ended; called on its thread.
 */
public interface SynthesisCallback {

	void onVideoSynthesisSuccess();

	void onVideoSynthesisFailed();

	void onVideoSynthesisStopped();
}

package com.meltavex.tcamera.android.upload;

/**
 * Holds the one listener that hears of the video uploads; null for none.
 */
public class SynthesisSession {

	private static SynthesisStateListener listener;

	public static void setSynthesisStateListener(SynthesisStateListener stateListener) {
		listener = stateListener;
	}

	static SynthesisStateListener getSynthesisStateListener() {
		return listener;
	}
}

// Stand-in for the GPU filter library's audio listener (see the class comment).
package com.meltavex.filter.gpuimage;

/**
 * Receives the microphone's PCM from AudioCapture (stand-in of the GPU library's audio capture).
 */
public interface AudioDataListener {

	/** Returns true when the chunk was taken (written to a recording). */
	boolean onAudioData(byte[] pcm);
}

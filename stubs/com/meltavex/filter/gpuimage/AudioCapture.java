// Stand-in for the GPU filter library's audio capture (see the class comment).
package com.meltavex.filter.gpuimage;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Stand-in for the GPU library's audio capture: reads the microphone (44.1 kHz, stereo, 16 bit)
 * on its own thread and hands each chunk to the listener. A capture ends once the listener, having
 * taken chunks, stops taking them (its recording ended); start() begins the next one.
 */
public class AudioCapture {

	private static volatile AudioDataListener listener;
	private static Thread thread;

	public static void setListener(AudioDataListener audioListener) {
		listener = audioListener;
	}

	public static synchronized void start() {
		if (thread != null && thread.isAlive()) {
			return;
		}
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				capture();
			}
		}, "AudioCapture");
		thread.start();
	}

	static void capture() {
		int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, size * 2);
		try {
			record.startRecording();
			byte[] buffer = new byte[size];
			boolean taken = false;
			int read;
			while ((read = record.read(buffer, 0, buffer.length)) > 0) {
				byte[] chunk = new byte[read];
				System.arraycopy(buffer, 0, chunk, 0, read);
				AudioDataListener current = listener;
				boolean took = current != null && current.onAudioData(chunk);
				if (taken && !took) {
					break;
				}
				taken |= took;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			record.release();
		}
	}
}

// Stand-in for the maker's native video SDK (see the class comment).
package com.meltavex.videoaudio.sdk;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the native video SDK: no video or audio is encoded. A recording writes a small file
 * of its own at the target path ("TCVS", then width, height, frame count and duration in ms as
 * ints) counting the preview frames handed in, and getVideoInfo reads such a file back.
 */
public class VideoSdkManager {

	private static final int MAGIC = 0x54435653;
	private static VideoSdkManager instance;

	private String path;
	private int width;
	private int height;
	private int frames;
	private long startMs;

	public static synchronized VideoSdkManager getInstance() {
		if (instance == null) {
			instance = new VideoSdkManager();
		}
		return instance;
	}

	public void init(Context context) {
	}

	/** Starts a recording into mp4Path; 0 when it started, -1 when the file can't be written. */
	public synchronized int startRecord(String mp4Path, int width, int height, int channels, int fps, int bitRate,
			int rotation, int mirror, boolean withAudio) {
		this.path = mp4Path;
		this.width = width;
		this.height = height;
		frames = 0;
		startMs = System.currentTimeMillis();
		new File(mp4Path).getParentFile().mkdirs();
		if (!write(0)) {
			path = null;
			return -1;
		}
		return 0;
	}

	/** One preview frame of the recording. */
	public synchronized void writeVideo(byte[] frame) {
		if (path != null) {
			frames++;
		}
	}

	/** The recording's sound; the stand-in keeps none (the camera also records it to a file). */
	public void writeAudio(byte[] pcm) {
	}

	public synchronized void stopRecord() {
		if (path != null) {
			write(System.currentTimeMillis() - startMs);
			path = null;
		}
	}

	private boolean write(long durationMs) {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(path));
			try {
				out.writeInt(MAGIC);
				out.writeInt(width);
				out.writeInt(height);
				out.writeInt(frames);
				out.writeInt((int) durationMs);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** {0, width, height, frames, duration ms} of a recording; {-1} when path holds none. */
	public int[] getVideoInfo(String videoPath) {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(videoPath));
			try {
				if (in.readInt() != MAGIC) {
					return new int[] {-1};
				}
				return new int[] {0, in.readInt(), in.readInt(), in.readInt(), in.readInt()};
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return new int[] {-1};
		}
	}

	/** Ends a recording left running. */
	public void release() {
		stopRecord();
	}
}

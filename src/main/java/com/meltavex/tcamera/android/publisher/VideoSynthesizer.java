package com.meltavex.tcamera.android.publisher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.meltavex.videoaudio.sdk.VideoSdkManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Builds the shareable video of a recording on a thread of its own, then tells the callback. The
 * mp4 is the recording as the video SDK wrote it followed by the voice track (raw PCM, 44.1 kHz
 * stereo 16 bit, cut to the recording's length); the PNG cover is the first frame at the video's
 * size. Filter and stickers are the renderer's to draw, and the renderer draws nothing here (a
 * stand-in), so the cover is black.
 */
public class VideoSynthesizer {

	/** Bytes of one second of voice. */
	private static final long VOICE_BYTES_PER_SECOND = 44100L * 2 * 2;

	private static VideoSynthesizer instance;

	private SynthesisCallback callback;
	private Thread worker;

	public static synchronized VideoSynthesizer getInstance(Context context) {
		if (instance == null) {
			instance = new VideoSynthesizer();
		}
		return instance;
	}

	public void setCallback(SynthesisCallback callback) {
		this.callback = callback;
	}

	/** The face found in each recorded frame, for the renderer's face stickers; the stand-in renderer draws none. */
	public void setFaceInfo(ArrayList faceInfo) {
	}

	/**
	 * Starts building outMp4 and outPng from the recording srcMp4 and the voice pcmPath. The
	 * recording is durationMs long; frameCountX1000 is its frame count times 1000, 0 when its info
	 * could not be read, and then the synthesis fails.
	 */
	public synchronized void start(final String srcMp4, final String pcmPath, final String outMp4, final String outPng,
			final int durationMs, final int frameCountX1000) {
		final SynthesisCallback target = callback;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					synthesize(srcMp4, pcmPath, outMp4, outPng, durationMs, frameCountX1000);
					if (target != null) {
						target.onVideoSynthesisSuccess();
					}
				} catch (InterruptedIOException e) {
					new File(outMp4).delete();
					if (target != null) {
						target.onVideoSynthesisStopped();
					}
				} catch (IOException e) {
					new File(outMp4).delete();
					if (target != null) {
						target.onVideoSynthesisFailed();
					}
				}
			}
		});
		worker.start();
	}

	private static void synthesize(String srcMp4, String pcmPath, String outMp4, String outPng, int durationMs,
			int frameCountX1000) throws IOException {
		int[] info = frameCountX1000 > 0 ? VideoSdkManager.getInstance().getVideoInfo(srcMp4) : new int[] {-1};
		if (info.length < 5 || info[0] != 0) {
			throw new IOException("no recording at " + srcMp4);
		}
		OutputStream out = new FileOutputStream(outMp4);
		try {
			copy(new FileInputStream(srcMp4), out, Long.MAX_VALUE);
			// whole stereo 16-bit frames only
			copy(new FileInputStream(pcmPath), out, durationMs * VOICE_BYTES_PER_SECOND / 1000 & ~3L);
		} finally {
			out.close();
		}
		Bitmap cover = Bitmap.createBitmap(info[1], info[2], Bitmap.Config.ARGB_8888);
		cover.eraseColor(Color.BLACK);
		OutputStream png = new FileOutputStream(outPng);
		try {
			cover.compress(Bitmap.CompressFormat.PNG, 100, png);
		} finally {
			png.close();
			cover.recycle();
		}
	}

	/** Copies at most limit bytes of in to out; a stop asked for ends it with InterruptedIOException. */
	private static void copy(InputStream in, OutputStream out, long limit) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int read;
			while (limit > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, limit))) > 0) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedIOException("synthesis stopped");
				}
				out.write(buffer, 0, read);
				limit -= read;
			}
		} finally {
			in.close();
		}
	}

	/** Stops a synthesis under way (its callback hears onVideoSynthesisStopped) and forgets the callback. */
	public synchronized void release() {
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
		callback = null;
	}
}

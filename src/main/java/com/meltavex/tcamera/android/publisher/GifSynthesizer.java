package com.meltavex.tcamera.android.publisher;

import com.meltavex.videoaudio.sdk.VideoSdkManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the looping GIF of a synthesized video on a thread of its own, then tells the listener:
 * one frame per recorded frame, or one loop of the sticker animation when there is one, at the
 * video's frame rate, fitted into 240 pixels. The frames are the renderer's, which draws nothing
 * here (a stand-in), so they are black. Written by the small GIF89a encoder below.
 */
public class GifSynthesizer {

	private static final int MAX_SIDE = 240;
	private static final int MIN_CODE_SIZE = 2;
	private static final int CLEAR = 1 << MIN_CODE_SIZE;
	private static final int END = CLEAR + 1;

	private static GifSynthesizer instance;

	private ShareResultListener listener;
	private Thread worker;

	public static synchronized GifSynthesizer getInstance() {
		if (instance == null) {
			instance = new GifSynthesizer();
		}
		return instance;
	}

	public void setListener(ShareResultListener listener) {
		this.listener = listener;
	}

	/** Starts making outGif from srcMp4; maxStickerCount is the sticker's frame count, 0 for none. */
	public synchronized void start(final String srcMp4, final String outGif, final int maxStickerCount) {
		if (worker != null && worker.isAlive()) {
			return;
		}
		final ShareResultListener target = listener;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					write(srcMp4, outGif, maxStickerCount);
					if (target != null) {
						target.onGifSynthesisSuccess();
					}
				} catch (InterruptedIOException e) {
					new File(outGif).delete();
					if (target != null) {
						target.onGifSynthesisStopped();
					}
				} catch (IOException e) {
					new File(outGif).delete();
					if (target != null) {
						target.onGifSynthesisFailed();
					}
				}
			}
		});
		worker.start();
	}

	private static void write(String srcMp4, String outGif, int maxStickerCount) throws IOException {
		int[] info = VideoSdkManager.getInstance().getVideoInfo(srcMp4);
		if (info.length < 5 || info[0] != 0 || info[3] <= 0) {
			throw new IOException("no video at " + srcMp4);
		}
		float scale = Math.min(1f, (float) MAX_SIDE / Math.max(info[1], info[2]));
		int width = Math.max(1, Math.round(info[1] * scale));
		int height = Math.max(1, Math.round(info[2] * scale));
		int frames = maxStickerCount > 0 ? maxStickerCount : info[3];
		int delay = Math.max(2, info[4] / info[3] / 10); // hundredths of a second
		byte[] image = lzw(new byte[width * height]);

		OutputStream out = new BufferedOutputStream(new FileOutputStream(outGif));
		try {
			out.write("GIF89a".getBytes("US-ASCII"));
			writeShort(out, width);
			writeShort(out, height);
			out.write(new byte[] {(byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff}); // black, white
			out.write(new byte[] {0x21, (byte) 0xff, 11});
			out.write("NETSCAPE2.0".getBytes("US-ASCII"));
			out.write(new byte[] {3, 1, 0, 0, 0}); // loop for ever
			for (int i = 0; i < frames; i++) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedIOException("gif stopped");
				}
				out.write(new byte[] {0x21, (byte) 0xf9, 4, 0});
				writeShort(out, delay);
				out.write(new byte[] {0, 0, 0x2c, 0, 0, 0, 0});
				writeShort(out, width);
				writeShort(out, height);
				out.write(new byte[] {0, MIN_CODE_SIZE});
				for (int start = 0; start < image.length; start += 255) {
					int length = Math.min(255, image.length - start);
					out.write(length);
					out.write(image, start, length);
				}
				out.write(0);
			}
			out.write(0x3b);
		} finally {
			out.close();
		}
	}

	private static void writeShort(OutputStream out, int value) throws IOException {
		out.write(value & 0xff);
		out.write(value >> 8 & 0xff);
	}

	/** GIF's LZW code stream of pixels (colour indexes below CLEAR): low bits first, codes widen up to 12 bits. */
	private static byte[] lzw(byte[] pixels) {
		Codes codes = new Codes();
		Map<Integer, Integer> table = new HashMap<Integer, Integer>();
		int next = END + 1;
		codes.write(CLEAR, next);
		int prefix = pixels[0];
		for (int i = 1; i < pixels.length; i++) {
			int key = prefix << 8 | pixels[i];
			Integer code = table.get(key);
			if (code != null) {
				prefix = code;
				continue;
			}
			codes.write(prefix, next);
			if (next < 4096) {
				table.put(key, next++);
			} else {
				codes.write(CLEAR, next);
				codes.width = MIN_CODE_SIZE + 1;
				table.clear();
				next = END + 1;
			}
			prefix = pixels[i];
		}
		codes.write(prefix, next);
		codes.write(END, next);
		if (codes.bitCount > 0) {
			codes.bytes.write(codes.bits);
		}
		return codes.bytes.toByteArray();
	}

	private static class Codes {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int width = MIN_CODE_SIZE + 1;
		int bits;
		int bitCount;

		/** Writes code at the current width, then widens once next, the code to be added, needs it. */
		void write(int code, int next) {
			bits |= code << bitCount;
			bitCount += width;
			while (bitCount >= 8) {
				bytes.write(bits & 0xff);
				bits >>>= 8;
				bitCount -= 8;
			}
			if (next > (1 << width) - 1 && width < 12) {
				width++;
			}
		}
	}

	/** Stops a GIF under way (its listener hears onGifSynthesisStopped) and forgets the listener. */
	public synchronized void release() {
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
		listener = null;
	}
}

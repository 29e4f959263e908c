package com.meltavex.tcamera.android.publisher.camera.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone into a file as raw PCM, 44.1 kHz, stereo, 16 bit (what the result
 * screen plays), on its own thread. A pause (the screen leaves) lets the microphone go and a
 * resume goes on appending to the same recording.
 */
public class AudioRecorder {

    private final String path;
    private volatile boolean recording;
    private volatile boolean paused;
    private Thread thread;

    public AudioRecorder(String path) {
        this.path = path;
    }

    /** Starts a new recording, emptying the file. */
    public synchronized void start() {
        stopThread();
        try {
            new File(path).getParentFile().mkdirs();
            new FileOutputStream(path).close();
        } catch (IOException e) {
            Log.e("AudioRecorder", "can't write " + path, e);
            return;
        }
        recording = true;
        paused = false;
        startThread();
    }

    /** true starts a new recording; false ends it, and the file is complete when this returns. */
    public synchronized void setRecording(boolean on) {
        if (on) {
            start();
        } else {
            stopThread();
        }
    }

    public synchronized void pause() {
        if (recording) {
            paused = true;
            joinThread();
        }
    }

    public synchronized void resume() {
        if (recording && paused) {
            paused = false;
            startThread();
        }
    }

    private void stopThread() {
        recording = false;
        joinThread();
    }

    private void joinThread() {
        if (thread != null) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }

    private void startThread() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "AudioRecorder");
        thread.start();
    }

    private void record() {
        int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, size * 2);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path, true);
            record.startRecording();
            byte[] buffer = new byte[size];
            int read;
            while (recording && !paused && (read = record.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, read);
            }
            record.stop();
        } catch (IOException | RuntimeException e) {
            Log.e("AudioRecorder", "recording failed", e);
        } finally {
            record.release();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("AudioRecorder", "can't close " + path, e);
                }
            }
        }
    }
}

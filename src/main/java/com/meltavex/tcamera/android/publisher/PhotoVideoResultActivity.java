/*
 * Plays back a recorded clip's PCM audio with a progress seek bar, while the clip is composited in
 * the background into an mp4 output. Once that output exists, the user can pick video or GIF and
 * send it to a share platform or keep it. onCreate derives three output paths from one timestamp,
 * init reads the intent extras and probes the input video and voice file, and prepareSynthesis
 * hands those paths to VideoSynthesizer, whose callbacks unlock the share flow. Audio runs on two
 * worker threads started in onResume and stopped in onPause; they share mAudioTrack and the paused
 * and musicOn flags with the UI thread. Sharing goes through doShare, which may first start a
 * login or an upload whose success callback calls doShare again. onDestroy releases the
 * synthesizers and deletes the temporary files that were not saved.
 */
package com.meltavex.tcamera.android.publisher;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.tcamera.mx.R;
import com.meltavex.filter.gpuimage.GPUImageView;
import com.meltavex.filter.gpuimage.GpuEffectFilter;
import com.meltavex.filter.gpuimage.GpuFilterFactory;
import com.meltavex.filter.gpuimage.GpuSettings;
import com.meltavex.filter.gpuimage.StickerType;
import com.meltavex.filter.gpuimage.VideoType;
import com.meltavex.filter.gpuimage.util.DyStickersParam;
import com.meltavex.filter.gpuimage.util.StickerHelper;
import com.meltavex.networkdetection.file.TempFileCleaner;
import com.meltavex.tcamera.network.ApiRequest;
import com.meltavex.tcamera.network.RequestManager;
import com.meltavex.tcamera.network.ResponseListener;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.stat.StatLogBuilder;
import com.meltavex.tcamera.android.upload.SynthesisSession;
import com.meltavex.tcamera.android.upload.SynthesisStateListener;
import com.meltavex.tcamera.android.upload.UploadManager;
import com.meltavex.tcamera.android.profile.ProfileBaseActivity;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;
import com.meltavex.tcamera.android.thirdPart.share.ThirdShareActivity;
import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboShare;
import com.meltavex.tcamera.android.ui.animator.AnimatorHelper;
import com.meltavex.tcamera.android.utils.AppState;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.utils.json.ApiResponse;
import com.meltavex.tcamera.utils.json.JsonApiResponse;
import com.meltavex.videoaudio.sdk.VideoSdkManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class PhotoVideoResultActivity extends ProfileBaseActivity implements View.OnClickListener, SynthesisStateListener,
		ShareResultListener,SynthesisCallback{
	/**
	 * Set from the UI thread by the pause and share buttons and read by both worker threads: the
	 * playback thread sleeps in 100 ms steps while it is true, and the progress thread stops
	 * posting.
	 */
	boolean paused = false;
	boolean mirrored = false;
	AudioTrack mAudioTrack = null;
	GPUImageView previewView;
	byte[] mPcmBuf = null;
	byte[] mTempBuf = null;
	/**
	 * Twice the AudioTrack minimum for 44.1 kHz stereo 16-bit, set at the end of init; it sizes
	 * both the track buffer and each chunk read from the voice file.
	 */
	int mPcmBufSize = 0;
	private boolean mVideoReady = false;
	/**
	 * These stay 0 when the video probe in init fails, and the frame count is then passed to the
	 * synthesizer as 0.
	 */
	int mVideoWidth = 0, mVideoHeight = 0, mVideoFrameCount = 0;
	/**
	 * mDuration comes straight from the intent extra; mVoiceDuration is derived in ms from the PCM
	 * file size and is also the seek bar maximum.
	 */
	private long mDuration = 0, mVoiceDuration = 0;
	long mFrameDuration = 0;
	private ImageView mCancelBtn, mMusicCloseBtn, mPauseBtn, mShareBtn;
	private SeekBar mVideoSeekBar;
	RelativeLayout mShareFormatDialog;
	private TextView mVideoFormatBtn, mGifFormatBtn;
	RelativeLayout mLoadingDialog;
	private RelativeLayout mVideoShareToDialog;
	private ImageView mVideoShareToWeibo, mVideoShareToQQ, mVideoShareToWeixi, mVideoShareToMoments, mVideoShareToQQZone, mVideoShareToMeipai,
			mVideoShareToSave;
	private RelativeLayout mGifShareToDialog;
	private ImageView mGifShareToWeibo, mGifShareToQQ, mGifShareToWeixi, mGifShareToMoments, mGifShareToQQZone, mGifShareToSave;
	private DystickerChirdInfo mCurrentUseDysticker;
	Thread mProgressThread, mPlaybackThread;
	private VideoType mType;
	private StickerType mSticker = StickerType.NO_STICKER;
	private GpuFilterFactory mFilter;
	private boolean mFilpCamera;
	GpuEffectFilter mGpuFilter;
	File inputFile = null;
	boolean mIsWaveVoice;

	/**
	 * Read by the playback thread for every chunk; turning it off writes silence instead of
	 * stopping, so the playback head and seek bar keep moving.
	 */
	boolean musicOn = true;// the music on or off;
	private String mVideoPath = "";
	String mVoicePath = "";
	private String mPhotoVideoPath = "";
	private String mPngPath = "";
	private String mGifPath = "";
	private int mMaxStickerCount = 0;
	/**
	 * Only the save buttons set these; onDestroy keeps the synthesized mp4 or gif when the
	 * matching flag is true and deletes it otherwise.
	 */
	private boolean mSavedVideo = false;
	private boolean mSavedGif = false;
	/**
	 * shareUploadDone is the video flag set by onUploadSuccess, uploadSucceeded the GIF flag set
	 * by the response in startGifUpload; each gates its own branch of doShare.
	 */
	public boolean shareUploadDone = false;
	public boolean uploadSucceeded = false;
	/**
	 * Holds the link from a video upload, while shareUrl holds the link from a GIF upload.
	 */
	private String uploadShareUrl = "";
	String shareUrl = "";
	// 5 = video, 8 = gif
	private int mShareFormatType = 0;
	private int mShareTo = 0;// share to which platform;
	/**
	 * Set by onVideoSynthesisSuccess from the file's presence; decides whether the share button
	 * opens the format dialog or the loading layout.
	 */
	private boolean videoFileExists = false;
	String mStickerName = "";

	StickerHelper mStickerHelper = null;
	private String mShareTitle="";
	private String mShareSummary="";

	/**
	 * Replaced in init by the "faceInfo" extra and handed to VideoSynthesizer in prepareSynthesis.
	 */
	public ArrayList faceInfos = new ArrayList();

	/**
	 * Reads the intent extras, pushes the result-mode settings into the static GpuSettings, probes
	 * the input video and derives timing values. It must run before initViews, which needs mType,
	 * mFilpCamera and mVoiceDuration.
	 */
	private void init() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mDuration = extras.getLong("duration");
		}
		if (extras != null) {
			mVideoPath = extras.getString("mPhotoVideoPath");
			mVoicePath = extras.getString("mVoicePath");
			File voiceFile = new File(mVoicePath);
			if (voiceFile.exists()) {

				try {
					FileInputStream fin = new FileInputStream(voiceFile);
					// PCM length in ms: 44100 Hz, 2 channels, 16 bit
					mVoiceDuration = fin.available() * 1000L / 44100L / 2L / 2L;
					fin.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mCurrentUseDysticker = extras.getParcelable("mCurrentUseDysticker");
			// The share summary comes from the sticker's share description; its name is attached
			// to the share statistics in onClick.
			if(mCurrentUseDysticker != null) {
				mShareSummary = mCurrentUseDysticker.shareDescription;
				if(mCurrentUseDysticker != null) {
				mStickerName = mCurrentUseDysticker.name;
				}
			}

			// An empty summary falls back to a string resource. mShareTitle starts empty and has
			// no other source here, so the title always ends up as the default resource.
			if(TextUtils.isEmpty(mShareSummary)) {
				mShareSummary = context.getString(R.string.share_videogif_default_des);
		     }

		        if(TextUtils.isEmpty(mShareTitle)) {
		            mShareTitle = context.getString(R.string.share_videogif_default_title);  
		     }
		    
			mType = VideoType.fromString(extras.getString("mType"));
			mSticker = StickerType.fromString(extras.getString("sticker"));
			mFilpCamera = extras.getBoolean("flip");
			// GpuSettings is static state read by the filter code; these calls configure it for
			// result playback before initViews creates the filter.
			GpuSettings.setVideoType(mType);
			GpuSettings.setStickerType(mSticker);
			GpuSettings.setFlip(mFilpCamera);
			GpuSettings.setResultMode(true);

			DyStickersParam dyParam = extras.getParcelable("getStickers");
			mStickerHelper = new StickerHelper(getApplicationContext(), false);
			mStickerHelper.setParams(dyParam);
			
			// Keeps the larger of the two counts, e.g. 3 stickers and 5 masks gives 5; the value
			// is passed to GIF synthesis.
			if(mStickerHelper.stickerCount >= mStickerHelper.maskCount) {
				mMaxStickerCount = mStickerHelper.stickerCount;
			}else {
				mMaxStickerCount = mStickerHelper.maskCount;
			}
			
			GpuSettings.setStickerHelper(mStickerHelper);
			// Without sticker parameters, dynamic stickers are switched off.
			if (dyParam == null) {
				GpuSettings.setDynamicSticker(false);
			} else {
				GpuSettings.setDynamicSticker(dyParam.isDynamic);
			}
			//脸型数据
            faceInfos = extras.getParcelableArrayList("faceInfo");
		}

		if (mVideoPath != null) {
			// The probe counts only when the array is non-empty, its first entry is 0 and the next
			// four are positive; the log labels those four as width, height, frame count and
			// duration in ms. Otherwise mVideoReady stays false and the sizes stay 0.
			int fileinfo[] = VideoSdkManager.getInstance().getVideoInfo(mVideoPath);
			if (fileinfo.length == 0 || fileinfo[0] != 0 || fileinfo[1] <= 0 || fileinfo[2] <= 0 || fileinfo[3] <= 0 || fileinfo[4] <= 0) {
				Log.e("PhotoVideoResultActivity", "init video failed");
			} else {
				Log.e("PhotoVideoResultActivity", "Video width = " + fileinfo[1] + "  height = " + fileinfo[2] + "  frames = " + fileinfo[3] + "  duration(ms) = " + fileinfo[4]);
				
				mVideoWidth = fileinfo[1];
				mVideoHeight = fileinfo[2];
				mVideoFrameCount = fileinfo[3];
				// Spreads the voice length over the frame count plus 5, e.g. 2000 ms and 95 frames
				// gives 2000 / 100 = 20 ms.
				mFrameDuration = mVoiceDuration / (mVideoFrameCount + 5);
				mVideoReady = true;
			}
		}

		mPcmBufSize = 2 * AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);
	}

	/**
	 * Binds the controls and dialogs, then builds the GPU filter for the recorded video type and
	 * flip setting and attaches it to the preview. mFilter must already exist, which onCreate
	 * ensures.
	 */
	private void initViews() {
		mCancelBtn = findViewById(R.id.video_cancel_btn);
		mMusicCloseBtn = findViewById(R.id.video_music_close);
		mPauseBtn = findViewById(R.id.video_pause);
		mShareBtn = findViewById(R.id.video_share);
		mVideoSeekBar = findViewById(R.id.video_play_seekbar);
		// The bar is measured in ms of voice audio, the same unit postProgress delivers; it is
		// disabled so the user cannot drag it.
		mVideoSeekBar.setMax((int) mVoiceDuration);
		Log.e("PhotoVideoResultActivity", "setMax = " + (int) mVoiceDuration);
		mVideoSeekBar.setEnabled(false);
		//
		mShareFormatDialog = findViewById(R.id.video_select_share_format);
		mVideoFormatBtn = findViewById(R.id.video_select_share_format_video);
		mGifFormatBtn = findViewById(R.id.video_select_share_format_gif);
		//
		mLoadingDialog = findViewById(R.id.video_loading_layout);
		//
		mVideoShareToDialog = findViewById(R.id.video_select_share_to);
		mVideoShareToWeibo = findViewById(R.id.video_select_share_to_weibo);
		mVideoShareToQQ = findViewById(R.id.video_select_share_to_qq);
		mVideoShareToWeixi = findViewById(R.id.video_select_share_to_weixin);
		mVideoShareToMoments = findViewById(R.id.video_select_share_to_pengyouquan);
		mVideoShareToQQZone = findViewById(R.id.video_select_share_to_qqzone);
		mVideoShareToMeipai = findViewById(R.id.video_select_share_to_meipai);
		mVideoShareToSave = findViewById(R.id.video_select_share_to_bendi);
		//

		mGifShareToDialog = findViewById(R.id.gif_select_share_to);
		mGifShareToWeibo = findViewById(R.id.gif_select_share_to_weibo);
		mGifShareToQQ = findViewById(R.id.gif_select_share_to_qq);
		mGifShareToWeixi = findViewById(R.id.gif_select_share_to_weixin);
		mGifShareToMoments = findViewById(R.id.gif_select_share_to_pengyouquan);
		mGifShareToQQZone = findViewById(R.id.gif_select_share_to_qqzone);
		mGifShareToSave = findViewById(R.id.gif_select_share_to_bendi);

		mGpuFilter = mFilter.createFilter(mType, null, 0, false, mFilpCamera, false, false);
		previewView = this.findViewById(R.id.img_photo_video_result);
		previewView.setFilter(mGpuFilter);

	}

	/**
	 * 为按钮添加点击事件监听
	 */
	private void initClickListeners() {
		mCancelBtn.setOnClickListener(this);
		mMusicCloseBtn.setOnClickListener(this);
		mPauseBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
		//
		mShareFormatDialog.setOnClickListener(this);
		mVideoFormatBtn.setOnClickListener(this);
		mGifFormatBtn.setOnClickListener(this);
		// The loading layout and the dialog backgrounds get the same listener, so a tap on them
		// hides them through the matching cases in onClick.
		mLoadingDialog.setOnClickListener(this);
		//
		mVideoShareToDialog.setOnClickListener(this);
		mVideoShareToWeibo.setOnClickListener(this);
		mVideoShareToQQ.setOnClickListener(this);
		mVideoShareToWeixi.setOnClickListener(this);
		mVideoShareToMoments.setOnClickListener(this);
		mVideoShareToQQZone.setOnClickListener(this);
		mVideoShareToMeipai.setOnClickListener(this);
		mVideoShareToSave.setOnClickListener(this);
		//
		mGifShareToDialog.setOnClickListener(this);
		mGifShareToWeibo.setOnClickListener(this);
		mGifShareToQQ.setOnClickListener(this);
		mGifShareToWeixi.setOnClickListener(this);
		mGifShareToMoments.setOnClickListener(this);
		mGifShareToQQZone.setOnClickListener(this);
		mGifShareToSave.setOnClickListener(this);
	}

	/**
	 * Starts the progress poller and the playback thread, each after 100 ms. Each call opens the
	 * voice file anew, so audio restarts from the beginning after every resume.
	 */
	private void startPlaying() {
		startProgressTimer(100L);
		startPlaybackThread(100L);
	}

	/**
	 * Interrupts both threads and releases the track, clearing the references so the next
	 * startPlaying builds fresh ones.
	 */
	private void stopPlaying() {
		try {
			if (mProgressThread != null) {
				mProgressThread.interrupt();
				mProgressThread = null;
			}
		} catch (Exception e) {
		}
		try {
			if (mPlaybackThread != null) {
				mPlaybackThread.interrupt();
				mPlaybackThread = null;
			}
		} catch (Exception e) {
		}
		releaseAudioTrack();
	}

	/**
	 * Releasing first keeps a single track alive at a time; in streaming mode the playback thread
	 * feeds it with write.
	 */
	private void createAudioTrack() {
		releaseAudioTrack();
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, 
				AudioFormat.ENCODING_PCM_16BIT, mPcmBufSize, AudioTrack.MODE_STREAM);
	}

	/**
	 * flush drops queued audio before stop and release; nulling the field makes the progress
	 * thread, which re-reads it every loop, stop posting.
	 */
	private void releaseAudioTrack() {
		if (mAudioTrack != null) {
			mAudioTrack.flush();
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}

	/**
	 * Worker threads cannot touch views, so the value is handed to the UI thread.
	 */
	public void postProgress(final long inc) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setProgress(inc);
			}
		});
	}

	/**
	 * Polls about every 100 ms until interrupted, turning the playback head into ms: 22050 frames
	 * gives 22050 * 1000 / 44100 = 500 ms. It returns when the track throws IllegalStateException
	 * or the sleep is interrupted.
	 */
	public void startProgressTimer(long delay) {
		mProgressThread = runDelayed(new Runnable() {
			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					// Copied into a local so a release on another thread between the null check
					// and the call cannot clear the reference under it.
					AudioTrack audioTrack = mAudioTrack;
					try {
						if (audioTrack != null && !paused) {
							// played frames at 44100 Hz converted to ms
							postProgress(audioTrack.getPlaybackHeadPosition() * 1000L / 44100L);
						}
					} catch (IllegalStateException e) {
						return;
					}
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						return;
					}
				}
			}

		}, delay, null);
	}

	// updates the seek bar
	public void setProgress(long time) {
		mVideoSeekBar.setProgress((int) time);
	}

	/**
	 * createAudioTrack runs on the caller's thread before the worker starts, so the field is set
	 * when the runnable reads it. The voice file is then written to the track in mPcmBufSize
	 * chunks; a streaming write blocks until accepted, which paces the loop to real time.
	 */
	public void startPlaybackThread(long delay) {
		createAudioTrack();
		mPlaybackThread = runDelayed(new Runnable() {
			@Override
			public void run() {
				AudioTrack audioTrack = mAudioTrack;
				// With no track or no voice path the thread does nothing and the seek bar stays at
				// 0.
				if (audioTrack == null || TextUtils.isEmpty(mVoicePath))
					return;
				FileInputStream input = null;
				try {
					input = new FileInputStream(mVoicePath);
					byte[] buffer = new byte[mPcmBufSize];
					audioTrack.play();
					int read;
					// The loop ends at end of file, where read returns -1, or on interrupt; an
					// interrupt during the pause sleep throws and lands in the catch below.
					while (!Thread.currentThread().isInterrupted() && (read = input.read(buffer)) > 0) {
						while (paused) {
							Thread.sleep(100L);
						}
						if (!musicOn) {
							// keep the timing but play silence
							Arrays.fill(buffer, 0, read, (byte) 0);
						}
						audioTrack.write(buffer, 0, read);
					}
				} catch (Exception e) {
					// playback ends when the track is released or the thread is interrupted
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}, delay, null);
	}

	/**
	 * A delay of -1 runs runnable at once on the caller's thread and returns null, so there is no thread
	 * to interrupt. Otherwise runnable runs on a new thread after the delay, or is posted to handler when
	 * one is given. An interrupt during the sleep cancels runnable before it starts.
	 */
	public Thread runDelayed(final Runnable runnable, final long delay, final Handler handler) {
		if (delay == -1L) {
			runnable.run();
			return null;
		}
		// Both playback starters pass 100 ms and no handler, so their runnables run on this new
		// thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					return;
				}
				if (handler != null) {
					handler.post(runnable);
				} else {
					runnable.run();
				}
			}
		});
		thread.start();
		return thread;
	}

	@Override
	public void onSynthesisReady(boolean result) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setProgress(0L);
			}
		});
		AnimatorHelper.start(context, 0, "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_CANCELED) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.video_cancel_btn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.video_music_close:
			if (musicOn) {
				mMusicCloseBtn.setImageResource(R.drawable.photo_vedio_btn_music_close);
				musicOn = false;
			} else {
				mMusicCloseBtn.setImageResource(R.drawable.photo_vedio_btn_music);
				musicOn = true;
			}
			break;
		case R.id.video_pause:
			if (!paused) {
				mPauseBtn.setImageResource(R.drawable.photo_vedio_btn_play);
				paused = true;
			} else {
				mPauseBtn.setImageResource(R.drawable.photo_vedio_btn_pause);
				paused = false;
			}
			break;
		case R.id.video_share:
			StatLogBuilder.create("Th").setAction("Ba").send();
			// Pausing through the flag keeps the track alive; the playback thread just waits until
			// play is pressed again.
			paused = true;
			mPauseBtn.setImageResource(R.drawable.photo_vedio_btn_play);
			// Before synthesis finishes the loading layout is shown instead;
			// onVideoSynthesisSuccess swaps it for the format dialog if it is still visible.
			if (videoFileExists) {
				mShareFormatDialog.setVisibility(View.VISIBLE);
			} else {
				mLoadingDialog.setVisibility(View.VISIBLE);
			}

			break;

		case R.id.video_select_share_format:
			mShareFormatDialog.setVisibility(View.GONE);
			break;
		case R.id.video_select_share_format_video:
			StatLogBuilder.create("Th").setAction("Aa").send();
			mShareFormatType = 5;
			mShareFormatDialog.setVisibility(View.GONE);
			mVideoShareToDialog.setVisibility(View.VISIBLE);
			mGifShareToDialog.setVisibility(View.GONE);
			break;

		case R.id.video_select_share_format_gif:

			StatLogBuilder.create("Th").setAction("Ab").send();
			mShareFormatType = 8;
			mShareFormatDialog.setVisibility(View.GONE);
			mGifShareToDialog.setVisibility(View.VISIBLE);
			mVideoShareToDialog.setVisibility(View.GONE);
			// GIF synthesis starts only here, from the synthesized mp4; the format dialog appears
			// only after videoFileExists is true, so that file is present.
			GifSynthesizer.getInstance().start(mPhotoVideoPath, mGifPath, mMaxStickerCount);
			break;

		case R.id.gif_select_share_to:
			mGifShareToDialog.setVisibility(View.GONE);
			break;
		case R.id.gif_select_share_to_weixin:
			StatLogBuilder.create("Th").setAction("gif").setTarget("wx").send();
			StatLogBuilder.create("Th").setAction("Ca").setTarget("gif").setExtra("stampname:"+mStickerName).send();
			mShareTo = 3;
			doShare();
			break;
		case R.id.gif_select_share_to_pengyouquan:
			StatLogBuilder.create("Th").setAction("gif").setTarget("py").send();
			StatLogBuilder.create("Th").setAction("Ca").setTarget("gif").setExtra("stampname:"+mStickerName).send();
			mShareTo = 4;
			doShare();
			break;
		case R.id.gif_select_share_to_weibo:
			StatLogBuilder.create("Th").setAction("gif").setTarget("wb").send();
			StatLogBuilder.create("Th").setAction("Ca").setTarget("gif").setExtra("stampname:"+mStickerName).send();
			mShareTo = 5;
			doShare();
			break;
		case R.id.gif_select_share_to_qq:
			StatLogBuilder.create("Th").setAction("gif").setTarget("qq").send();
			StatLogBuilder.create("Th").setAction("Ca").setTarget("gif").setExtra("stampname:"+mStickerName).send();
			mShareTo = 1;
			doShare();
			break;
		case R.id.gif_select_share_to_qqzone:
			StatLogBuilder.create("Th").setAction("gif").setTarget("qz").send();
			StatLogBuilder.create("Th").setAction("Ca").setTarget("gif").setExtra("stampname:"+mStickerName).send();
			mShareTo = 2;
			doShare();
			break;
		// Nothing is written here; mSavedGif only stops onDestroy from deleting the gif.
		case R.id.gif_select_share_to_bendi:
			StatLogBuilder.create("Th").setAction("gif").setTarget("save").send();
			mSavedGif = true;
			AppUtils.showToast("已保存Gif图片", false);
			break;
		case R.id.video_select_share_to:
			mVideoShareToDialog.setVisibility(View.GONE);
			break;
		case R.id.video_select_share_to_meipai:
			StatLogBuilder.create("Th").setAction("video").setTarget("mp").send();
			StatLogBuilder.create("Th").setAction("Ca").setTarget("video").setExtra("stampname:"+mStickerName).send();
			mShareTo = 6;
			doShare();
			break;
		case R.id.video_select_share_to_weixin:
			StatLogBuilder.create("Th").setAction("video").setTarget("wx").send();
			StatLogBuilder.create("Th").setAction("Ca").setTarget("video").setExtra("stampname:"+mStickerName).send();
			mShareTo = 3;
			doShare();
			break;
		case R.id.video_select_share_to_pengyouquan:
			StatLogBuilder.create("Th").setAction("video").setTarget("py").send();
			StatLogBuilder.create("Th").setAction("Ca").setTarget("video").setExtra("stampname:"+mStickerName).send();
			mShareTo = 4;
			doShare();
			break;
		case R.id.video_select_share_to_weibo:
			StatLogBuilder.create("Th").setAction("video").setTarget("wb").send();
			StatLogBuilder.create("Th").setAction("Ca").setTarget("video").setExtra("stampname:"+mStickerName).send();
			mShareTo = 5;
			doShare();
			break;
		case R.id.video_select_share_to_qq:
			StatLogBuilder.create("Th").setAction("video").setTarget("qq").send();
			StatLogBuilder.create("Th").setAction("Ca").setTarget("video").setExtra("stampname:"+mStickerName).send();
			mShareTo = 1;
			doShare();
			break;
		case R.id.video_select_share_to_qqzone:
			StatLogBuilder.create("Th").setAction("video").setTarget("qz").send();
			StatLogBuilder.create("Th").setAction("Ca").setTarget("video").setExtra("stampname:"+mStickerName).send();
			mShareTo = 2;
			doShare();
			break;
		case R.id.video_select_share_to_bendi:
			StatLogBuilder.create("Th").setAction("video").setTarget("save").send();
			mSavedVideo = true;
			AppUtils.showToast("已保存视频", false);
			break;
		case R.id.video_loading_layout:
			mLoadingDialog.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}
	
	// platforms: 1 QQ, 2 QZone, 3 Weixin, 4 Moments, 5 Weibo, 6 Meipai
	final void doShare() {
		if(mShareFormatType == 8) {
		switch (mShareTo) {
		case 1:
			// Codes 1 and 2 check the network before the login and upload steps; codes 3 to 5 go
			// straight to the login check.
			if (AppUtils.isNetworkAvailable(TCameraApplication.getContext(), false)) {

				if (AppUtils.isLoggedIn(context)) {
					if (uploadSucceeded) {
	        	ThirdShareActivity.startShare(context, 1, 4, false, mGifPath, mShareTitle, mShareSummary, "", 2, shareUrl);
					} else {
						startGifUpload();
					}
				} else {
					loginWithQQ();
				}
			} else {
				AppUtils.showToast(TCameraApplication.getContext().getString(R.string.check_the_internet), false);
			}
			break;

		case 2:
			if (AppUtils.isNetworkAvailable(TCameraApplication.getContext(), false)) {
				if (AppUtils.isLoggedIn(context)) {
					if (uploadSucceeded) {
	        	ThirdShareActivity.startShare(context, 2, 4, false, mGifPath, mShareTitle, mShareSummary, shareUrl, 2, shareUrl);
					} else {
						startGifUpload();
					}
				} else {
					loginWithQQ();
				}

			} else {
				AppUtils.showToast(TCameraApplication.getContext().getString(R.string.check_the_internet), false);
			}
			break;

		case 3:

			//微信分享gif动画
			if (AppUtils.isLoggedIn(context)) {

				if (uploadSucceeded) {
	        	ThirdShareActivity.startShare(context, 3, 4, false, mGifPath, mShareTitle, mShareSummary, "", 8, "");
				} else {
					startGifUpload();
				}

			} else {
				loginWithWeixin();
			}
			break;

		// Codes 4 and 5 share mPngPath instead of the gif, together with the GIF upload link.
		case 4:

			// 朋友分享png图片

			if (AppUtils.isLoggedIn(context)) {
				if (uploadSucceeded) {
	        	ThirdShareActivity.startShare(context, 4, 4, false, mPngPath, mShareSummary, mShareSummary, "", 5, shareUrl);
				} else {
					startGifUpload();
				}

			} else {
				loginWithWeixin();
			}
			break;

		case 5:
			// 微博暂时分享png图片

			if (AppUtils.isLoggedIn(context)) {

				if (uploadSucceeded) {
					WeiboShare.getInstance(context).share(context, mPngPath, mShareSummary+shareUrl, mShareTitle);
				} else {
					startGifUpload();
				}

			} else {
				loginWithWeibo();
			}
			break;

		default:
			break;
		}
		} else if(mShareFormatType == 5) {
 		if (AppUtils.isLoggedIn(context)) {

			// Until onUploadSuccess sets shareUploadDone, a tap only starts an upload or reports
			// one in progress; the share itself happens when the success callback re-enters this
			// method.
			if (mShareFormatType == 5 && !shareUploadDone) {
	            if (isUploading()) {
	                AppUtils.showToast("视频正在上传，成功后才能分享", false);
	            }else {
	                startVideoUpload();
	            }
	        } else {

				// Codes 3 to 6 skip the network check; 2 and 4 share the png, and 5 sends the png
				// with the link appended to the summary.
				switch (mShareTo) {
				case 1:
					if (AppUtils.isNetworkAvailable(TCameraApplication.getContext(), false)) {
						ThirdShareActivity.startShare(context, 1, 4, false, mPhotoVideoPath, mShareTitle, mShareSummary, uploadShareUrl, 5, uploadShareUrl);
					} else {
						AppUtils.showToast(TCameraApplication.getContext().getString(R.string.check_the_internet), false);
					}
					break;
				case 2:
					if (AppUtils.isNetworkAvailable(TCameraApplication.getContext(), false)) {
						ThirdShareActivity.startShare(context, 2, 4, false, mPngPath, mShareTitle, mShareSummary, uploadShareUrl, 5, uploadShareUrl);
					} else {
						AppUtils.showToast(TCameraApplication.getContext().getString(R.string.check_the_internet), false);
						finish();
					}
					break;
				case 3:
					ThirdShareActivity.startShare(context, 3, 4, false, mPhotoVideoPath, mShareTitle, mShareSummary, "", 5, uploadShareUrl);
					break;
				case 4:
					ThirdShareActivity.startShare(context, 4, 4, false, mPngPath, mShareSummary, mShareSummary, "", 5, uploadShareUrl);
					break;
				case 5:
					WeiboShare.getInstance(context).share(context, mPngPath, mShareSummary+uploadShareUrl, mShareTitle);
					break;
				case 6:
					ThirdShareActivity.startShare(context, 6, 4, false, mPhotoVideoPath, mShareTitle, mShareSummary, "", 5, uploadShareUrl);
					break;
				default:
					break;
				}
			}

		} else {
			switch (mShareTo) {
			case 1:
				if (AppUtils.isNetworkAvailable(TCameraApplication.getContext(), false)) {
				    loginWithQQ();
				} else {
					AppUtils.showToast(TCameraApplication.getContext().getString(R.string.check_the_internet), false);
				}
				break;
			case 2:
				if (AppUtils.isNetworkAvailable(TCameraApplication.getContext(), false)) {
                  loginWithQQ();
				} else {
					AppUtils.showToast(TCameraApplication.getContext().getString(R.string.check_the_internet), false);
					finish();
				}
				break;
			case 3:
				loginWithWeixin();
				break;
			case 4:
				loginWithWeixin();
				break;
			case 5:
				loginWithWeibo();
				break;
			case 6:
				ThirdShareActivity.startShare(context, 6, 4, false, mPhotoVideoPath, mShareTitle, mShareSummary, "", 5, uploadShareUrl);
				break;
			default:
				break;
			}
		}
		}
	}

	 /**
	  * True only when the upload manager has been created and holds at least one task; created is
	  * checked before getInstance is called.
	  */
	 private boolean isUploading() {
	        return UploadManager.created && UploadManager.getInstance().getTaskCount() > 0;
	    }
	 
	/**
	 * Registers this activity as the SynthesisSession listener before uploading; onCreate cleared
	 * it, so it points here only after an upload starts. The current time is passed as the first
	 * argument.
	 */
	private void startVideoUpload() {
	        if (AppUtils.isLoggedIn(this)) {
				SynthesisSession.setSynthesisStateListener(this);
	            AppUtils.showToast("上传视频中...", false);
		        UploadManager.getInstance().uploadVideo(System.currentTimeMillis(), "", null, "", "", "y", 0, mPhotoVideoPath, null,"",true,"","");
		    }
	}

    /**
     * Uploads mGifPath only when AppState.userId is positive, otherwise does nothing. A success
     * response sets uploadSucceeded even without a link, but doShare is retried only when the
     * response has shareUrl.
     */
    private void startGifUpload() {
		//gif动画走上传流程
		if(AppState.userId > 0L) {
			AppUtils.showToast("上传图片中...", false);
            	RequestManager.uploadFile(mGifPath, System.currentTimeMillis(), 1, mGifPath, 1, new ResponseListener() {
					@Override
					public void onResponse(ApiRequest request, ApiResponse response) {

						if (!(response instanceof JsonApiResponse)) {
							AppUtils.showToast("上传Gif失败", false);
						} else {
							JsonApiResponse jsonResponse = (JsonApiResponse)response;
	
							if (AppUtils.isSuccess(request, jsonResponse)) {

								uploadSucceeded = true;

								if (jsonResponse.has("shareUrl")) {

									shareUrl = jsonResponse.getString("shareUrl");

									doShare();
								}
	
							} else {
								AppUtils.showToast("上传Gif失败", false);
							}
						}
					}
				});
		}
    }
    
    @Override
	public void onUploadSuccess(String upload_id, String shareUrl) {
    	uploadShareUrl = shareUrl;
    	shareUploadDone = true;

		//分享视频
        doShare();
	}

	@Override
	protected void setupData() {
	}

	@Override
	protected void setupViews() {
	}

	@Override
	public void onUploadFailed(String message) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
	        setResult(RESULT_CANCELED);
	        finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 mFilter = new GpuFilterFactory(this);
	     setContentView(R.layout.activity_photo_video_result);

	     long time = System.currentTimeMillis();
	        mPhotoVideoPath = AppUtils.getMediaDir() + "/shortVideo_" + time + ".mp4";
	        mGifPath = AppUtils.getMediaDir() + "/shortVideo_" + time + ".gif";
	        mPngPath = AppUtils.getMediaDir() + "/shortVideo_" + time + ".png";

		 init();
		 initViews();
		 initClickListeners();
		 // Clears any listener left in the session; startVideoUpload registers this activity
		 // later.
		 SynthesisSession.setSynthesisStateListener(null);
		 prepareSynthesis();
		 UploadManager.getInstance().setAutoUpload(true);
	}

	@Override
	public void onDestroy() {
		cleanSynthesis();
	    if( mStickerHelper != null) {
	        mStickerHelper.release();
	    }

	    UploadManager.getInstance().setAutoUpload(true);

	    VideoSdkManager.getInstance().release();

	    if(!TextUtils.isEmpty(mVideoPath)) {
	        TempFileCleaner.delete(mVideoPath, "");
	    }

	    if(!TextUtils.isEmpty(mVoicePath)) {
	        TempFileCleaner.delete(mVoicePath, "");
	    }

	    if(!mSavedVideo && !TextUtils.isEmpty(mPhotoVideoPath)) {
	        TempFileCleaner.delete(mPhotoVideoPath, "");
	    }

	    if(!mSavedGif && !TextUtils.isEmpty(mGifPath)) {
	        TempFileCleaner.delete(mGifPath, "");
	    }

	    if(!TextUtils.isEmpty(mPngPath)) {
	           TempFileCleaner.delete(mPngPath, "");
	       }

	    //扫描视频路径和gif路径
	    TCameraApplication.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mGifPath)));
	       TCameraApplication.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mPhotoVideoPath)));
	    super.onDestroy();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		stopPlaying();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	            startPlaying();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Passes the input, voice and both output paths, the duration from the extras and the frame
	 * count times 1000 to the video synthesizer, with this activity as callback. The GIF
	 * synthesizer only gets its listener here; onClick starts it.
	 */
	public void prepareSynthesis() {

		VideoSynthesizer.getInstance(getApplicationContext()).setCallback(this);
		//脸型数据接入
		VideoSynthesizer.getInstance(getApplicationContext()).setFaceInfo(faceInfos);
		VideoSynthesizer.getInstance(getApplicationContext()).start(mVideoPath, mVoicePath, 
				mPhotoVideoPath, mPngPath, (int)mDuration, mVideoFrameCount * 1000);
		GifSynthesizer.getInstance().setListener(this);
	}

	/**
	 * Runs first in onDestroy, before the files the synthesizers were given are deleted.
	 */
	public void cleanSynthesis() {
		VideoSynthesizer.getInstance(getApplicationContext()).release();
		GifSynthesizer.getInstance().release();
	}

	@Override
	public void onGifSynthesisFailed() {
		Log.e("PhotoVideoResultActivity", "合成GIF文件失败");
		AppUtils.showToast("合成GIF文件失败", false);
	}

	@Override
	public void onVideoSynthesisFailed() {
		Log.e("PhotoVideoResultActivity", "合成视频文件失败");
	}

	@Override
	public void onGifSynthesisStopped() {
		Log.e("PhotoVideoResultActivity", "停止合成GIF视频文件");
		AppUtils.showToast("停止合成GIF视频文件", false);
	}

	@Override
	public void onVideoSynthesisSuccess() {
		Log.e("PhotoVideoResultActivity", "合成视频文件成功");
		if(new File(mPhotoVideoPath).exists()) {	
			videoFileExists = true;
			TCameraApplication.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + mPhotoVideoPath)));
		}else {
		    videoFileExists = false;
		}
		runOnUiThread(new Runnable() {

        	@Override
            public void run() {
                if (videoFileExists && mLoadingDialog.getVisibility() == View.VISIBLE) {
                	mLoadingDialog.setVisibility(View.GONE);
                	mShareFormatDialog.setVisibility(View.VISIBLE);
                }
        	  }
		});
	}

	@Override
	public void onVideoSynthesisStopped() {
		Log.e("PhotoVideoResultActivity", "停止合成视频文件");
	}

	@Override
	public void onGifSynthesisSuccess() {
		Log.e("PhotoVideoResultActivity", "合成GIF文件成功");
		AppUtils.showToast("合成GIF文件成功", false);
		TCameraApplication.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + mGifPath)));
	}
}

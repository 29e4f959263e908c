/*
 * Runs the camera screen: it shows a live preview through CameraManager, takes a photo on a
 * shutter tap or a short volume-key press, and records a clip while the shutter or a volume key is
 * held, opening the video result screen when the hold was long enough. Flash, facing, ratio, grid,
 * dark-corner and face-blur settings are indexes into parallel value and icon arrays, cycled by
 * taps and saved in the camera_setting preferences. Filters change through a horizontal list or a
 * fling on the preview. Sticker groups and their stickers come from the network or a response
 * cache, are downloaded on demand and applied through the static GpuSettings state, and a
 * sticker's sound file is streamed to an AudioTrack on a worker thread. Recording start, stop and
 * audio writes share recordLock and the isRecording flag. onCreate must bind views before
 * initCamera, and initCamera must run before loadSettings, which replaces the default effect
 * indexes initCamera used with the saved ones.
 */
package com.meltavex.tcamera.android.publisher.camera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tcamera.mx.R;
import com.meltavex.filter.gpuimage.AudioCapture;
import com.meltavex.filter.gpuimage.AudioDataListener;
import com.meltavex.filter.gpuimage.GpuSettings;
import com.meltavex.filter.gpuimage.StickerType;
import com.meltavex.filter.gpuimage.VideoType;
import com.meltavex.filter.gpuimage.util.DyStickersParam;
import com.meltavex.filter.gpuimage.util.FilterPreference;
import com.meltavex.filter.gpuimage.util.StickerHelper;
import com.meltavex.tcamera.android.base.ActivityAnimator;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.TransitionType;
import com.meltavex.tcamera.android.base.activity.BaseActivity;
import com.meltavex.tcamera.android.cache.CacheHelper;
import com.meltavex.tcamera.android.cache.ResponseCache;
import com.meltavex.tcamera.android.img.BitmapUtils;
import com.meltavex.tcamera.android.publisher.FilterItem;
import com.meltavex.tcamera.android.publisher.PhotoVideoResultActivity;
import com.meltavex.tcamera.android.publisher.camera.adapter.StampChildAdapter;
import com.meltavex.tcamera.android.publisher.camera.adapter.StampGroupAdapter;
import com.meltavex.tcamera.android.publisher.camera.audio.AudioRecorder;
import com.meltavex.tcamera.android.publisher.data.DownloadCallback;
import com.meltavex.tcamera.android.publisher.data.FilterProvider;
import com.meltavex.tcamera.android.publisher.data.StickerDownloader;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerGroupInfo;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerParser;
import com.meltavex.tcamera.android.publisher.photo.PhotoEditActivity;
import com.meltavex.tcamera.android.publisher.view.AdapterView;
import com.meltavex.tcamera.android.publisher.view.HListView;
import com.meltavex.tcamera.android.publisher.view.OnItemClickListener;
import com.meltavex.tcamera.android.stat.StatLogBuilder;
import com.meltavex.tcamera.android.ui.desktop.HomepageActivity;
import com.meltavex.tcamera.android.ui.view.PopupView;
import com.meltavex.tcamera.android.utils.AppState;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.GuideSettings;
import com.meltavex.tcamera.network.ApiRequest;
import com.meltavex.tcamera.network.RequestManager;
import com.meltavex.tcamera.network.ResponseListener;
import com.meltavex.tcamera.utils.json.ApiResponse;
import com.meltavex.tcamera.utils.json.JsonApiResponse;
import com.meltavex.tcamera.utils.json.JsonParser;
import com.meltavex.videoaudio.sdk.VideoSdkManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SurfaceHolder.Callback serves the non-GL preview surface. OnClickListener handles every button.
 * OnTouchListener handles holding the shutter to record. AudioDataListener receives the PCM that
 * AudioCapture delivers while a clip is being recorded.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener,
        View.OnTouchListener, AudioDataListener {

    /**
     * Static, so every instance locks the same object. startRecording, stopRecording and
     * onAudioData all synchronize on it, so an audio write can never run in the middle of the
     * video SDK starting or stopping a recording.
     */
    public static final Object recordLock = new Object();

    /**
     * Request code for the video result screen. onActivityResult does not check the code, so any
     * returning screen re-arms the same state.
     */
    public int photoResultRequestCode = 1000;

    Context activityContext;

    /**
     * showVideo and showThumb come from the launch extras and hide the video button or the gallery
     * thumbnail when false. longPressed is set by a volume-key long press and cleared on key up.
     */
    private boolean showVideo = false;
    private boolean showThumb;
    private boolean longPressed;

    Uri outputUri;
    private Bundle extras;

    /**
     * flashModes, flashIcons and flashModeIndex run in parallel: index 0 is off, 1 is on, 2 is
     * auto, and taps wrap with a modulo of the array length.
     */
    String[] flashModes = {Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_AUTO};
    /**
     * Index 0 is the back camera and 1 is the front one. Recording rotation and the flash check
     * both read facingValues[facingModeIndex], so the index must stay 0 or 1.
     */
    int[] facingValues = {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT};
    int[] flashIcons = {R.drawable.camera_setting_flash_off_normal,
            R.drawable.camera_setting_flash_on_normal, R.drawable.camera_setting_flash_auto_normal};
    /**
     * For ratio, grid, dark corner and blur, icon index 0 is the "on" image. The effect code
     * matches this by treating index 0 as enabled, for example setDarkCorner(darkCornerIndex ==
     * 0).
     */
    private int[] ratioIcons = {R.drawable.camera_setting_ratio_43, R.drawable.camera_setting_ratio_11};
    private int[] gridIcons = {R.drawable.camera_setting_grid_on, R.drawable.camera_setting_grid_off};
    private int[] darkIcons = {R.drawable.camera_setting_dark_on, R.drawable.camera_setting_dark_off};
    private int[] blurIcons = {R.drawable.camera_setting_gaussian_blur_on, R.drawable.camera_setting_gaussian_blur_off};
    private int[] switchIcons = {R.drawable.camera_photo_icon_fanzhuan, R.drawable.camera_photo_icon_fanzhuan};
    /**
     * These are height-per-width factors for the grid cover: index 0 gives a square area and index
     * 1 gives 4:3. ratioModeIndex defaults to 1, so 4:3 is used until the user or saved prefs
     * change it.
     */
    private float[] ratios = {1f, 4f / 3f};
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. onResume reopens the camera on the
     * non-GL surface only while this is true; otherwise surfaceCreated opens it when the surface
     * appears.
     */
    private boolean surfaceReady = false;

    private ImageView switchButton;

    /**
     * These indexes hold the field defaults used by initCamera. loadSettings replaces them with
     * saved values, where facing defaults to 1 (front) rather than 0.
     */
    int flashModeIndex = 0;
    int facingModeIndex = 0;
    private int ratioModeIndex = 1;
    int gridModeIndex = 0;
    private int darkCornerIndex = 1;
    private int faceBlurIndex = 1;
    private int requestCode;
    private int uploadFromExtra;
    private int tagsId;
    private String tagsName;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private PopupView exitPopup;
    private SharedPreferences cameraPrefs;
    /**
     * Width over height of the camera's preview size, recomputed in startPreview after the camera
     * opens. It is passed to adjustPreviewSize, which only logs it.
     */
    private float previewRatio = 4f / 3f;

    protected boolean isRecording = false;
    /**
     * 录制前后的时间点
     */
    long recordStartMs = 0;
    /**
     * The difference end − start, in ms, is sent to the result screen as "duration". For example,
     * a clip started at 10 000 and stopped at 14 200 gives 4200.
     */
    long recordEndMs = 0;
    /**
     * 最大录制时间
     */
    int maxRecordMs = 1500;

    /**
     * The sticker parameters currently applied. onResume pushes them to the StickerHelper again,
     * and the face listener reads their type to decide whether the no-face hint matters.
     */
    private DyStickersParam stickersParam;

    /**
     * In goToPhotoEdit, needPhotoEffect true with fromH5 false opens the photo editor. Any other
     * combination returns the collected extras to the caller and finishes.
     */
    boolean needPhotoEffect = false;

    private boolean fromH5;

    /**
     * Passed to the editor as photo_info_list. onActivityResult and processImageData clear it.
     */
    ArrayList photoInfoList = null;

    private ArrayList stampList = new ArrayList();

    /**
     * audioRecorder writes output.wav beside the video. selectedStamps holds stickers already on
     * hand: children matching one by id are marked state 3 with its local path. A non-empty
     * groupStamps makes addLocalGroup put a local group first.
     */
    AudioRecorder audioRecorder;
    CacheHelper cacheHelper;
    ArrayList selectedStamps;
    ArrayList groupStamps;

    /**
     * customPreview is the plain SurfaceView used when CameraManager does not use GL. preview is
     * the surface handed to CameraManager as a GLSurfaceView. initCamera makes exactly one of them
     * visible.
     */
    private SurfaceView customPreview;
    SurfaceView preview;

    private SurfaceHolder previewHolder;

    HListView filterListView;
    FilterAdapter filterAdapter;
    TextView filterNameText;
    private View filterButton;
    private View filterButtonLayout;

    /**
     * 贴纸组
     */
    LinearLayout stampGroupLayout;
    HListView stampGroupListView;
    StampGroupAdapter stampGroupAdapter;
    /**
     * 贴纸
     */
    HListView stampChildListView;
    StampChildAdapter stampChildAdapter;
    private ImageView stampCloseButton;
    private TextView stampButtonGuide;
    private ImageView stampGroupGuide;
    TextView stampChildGuide;
    private TextView cameraButtonGuide;
    TextView videoRecordingGuide;
    private TextView noFaceToast;

    private ImageView ratioButton;
    private ImageView flashButton;
    private ImageView gridButton;
    private ImageView darkButton;
    private ImageView blurButton;
    private View videoButton;
    CameraManager cameraManager;
    View backButton;
    ImageView takePictureButton;
    View focusLayout;
    private View focusOuter;
    ImageView pictureThumbnail;

    /**
     * 摄像头预览图的偏移量
     */
    int previewOffset;
    /**
     * Square-grid overlay sized by adjustPreviewSize. Its visibility is toggled by the grid
     * setting.
     */
    CameraGridCover gridCover;
    private View coverLayout;
    View settingsLayout;
    View takePictureLayout;
    FrameLayout topLayout;
    RelativeLayout recordingTimeLayout;
    ProgressBar recordingProgress;

    /**
     * Progress value in ms. The progress timer adds 10 every 10 ms tick, so it tracks wall time
     * roughly.
     */
    int recordingElapsed;
    Timer progressTimer;

    String selectedStickerName;
    /**
     * Path of the applied sticker's sound, taken from its param in applySticker. Playback only
     * starts when hasBackgroundMusic finds a non-empty path to an existing file.
     */
    String stickerSoundPath;
    String stickerCacheName;

    /**
     * The applied sticker, or null for none. It drives the highlighted row in markAppliedSticker,
     * the usage stats and markUsed calls, and the mCurrentUseDysticker extra sent onward.
     */
    private DystickerChirdInfo currentSticker;
    boolean showFilterGuide = false;
    boolean showConfirm = false;

    boolean navigable = true;

    /**
     * onAnimationEnd keeps polling every 50 ms until this is true. onActivityResult clears it.
     */
    boolean resultPending = false;

    /**
     * The StickerHelper shared through GpuSettings. It is released before the video result screen
     * opens and again in onDestroy. applySticker and onDestroy create one if it is null.
     */
    StickerHelper stickerHelper = null;
    private final String defaultGroupKey = -1 + "";
    /**
     * Group list position selected and scrolled to after the groups load.
     */
    private final int initialPosition = 0;

    /**
     * Returns the root of external storage, or the app's own files folder when none is mounted.
     * The recording outputs output.mp4 and output.wav are built under its "/TCamera" folder.
     */
    public String getStoragePath() {
        File sdDir = getFilesDir();
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }
        return sdDir.toString();
    }

    /**
     * Paging offset sent with both sticker requests. It stays 0, so only the first page is asked
     * for.
     */
    private int pageOffset = 0;
    /**
     * Group and child ids from the launch extras, used to preselect a group and auto-apply one
     * sticker. They are forced to −1 while the stamp-button guide is still pending.
     */
    long fromPushGroupId;
    private long fromPushChildId;
    /**
     * Backing lists for the two sticker adapters. Network callbacks replace them whole and then
     * hand them to the adapters inside runOnUiThread.
     */
    List groupInfos = new ArrayList();
    List childInfos = new ArrayList();

    /**
     * 是否正在播放声音的状态
     */
    boolean playbackActive = false;
    /**
     * 播放贴纸的声音
     */
    AudioTrack audioTrack = null;

    byte[] pcmBuffer = null;
    /**
     * bufferSize is twice AudioTrack's minimum buffer for 44.1 kHz stereo 16-bit output, set in
     * onCreate. It sizes both the track's buffer and each chunk read from the sound file into
     * pcmBuffer.
     */
    int bufferSize = 0;

    File outputFile;
    /**
     * Worker returned by runDelayed. Interrupting it either cancels the start delay or ends the
     * write loop after the current chunk.
     */
    Thread playbackThread;

    /**
     * Stops first, so at most one playback thread and one AudioTrack exist at a time. It restarts
     * only when the new sticker has a sound file.
     */
    private void reloadStickerAudio() {
        stopPlayback();
        if (hasBackgroundMusic()) {
            startPlayback();
        }
    }

    /**
     * Starts playback after a 20 ms delay on a new thread.
     */
    private void startPlayback() {
        playbackActive = false;
        startAudioPlayback(20L);
    }

    /**
     * interrupt does not wait for the thread to finish. The worker kept its own reference to the
     * track, so a write that runs into the release below throws, and the worker's catch prints it.
     */
    private void stopPlayback() {
        try {
            if (playbackThread != null) {
                playbackThread.interrupt();
                playbackThread = null;
            }
        } catch (Exception ex) {
        }
        releaseAudioTrack();
    }

    /**
     * Releases any earlier track so repeated calls do not stack up players. The sound file's bytes
     * are written raw, so they play correctly only if they are already 44.1 kHz stereo 16-bit PCM.
     */
    private void prepareAudioTrack() {
        releaseAudioTrack();
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }

    /**
     * flush drops queued audio before stop and release. The field is then nulled, so the playback
     * worker's snapshot check and the next prepareAudioTrack both see no live track.
     */
    private void releaseAudioTrack() {
        if (audioTrack != null) {
            audioTrack.flush();
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * set wh ratio for preview and grid cover
     *
     * @param previewRadio
     * @param targetRadio
     */
    private void adjustPreviewSize(float previewRadio, float targetRadio) {
        // The surface always fills the screen width at a 16:9 height. Only the grid cover follows
        // targetRadio, while previewRadio appears only in the log.
        Log.d("CameraActivity", "cameraRatio = " + previewRadio + " targetRadio = " + targetRadio);

        int previewWidth = getResources().getDisplayMetrics().widthPixels;
        // The factor is 16/9, rounded half up. For example, a 1080 px wide screen gives 1080 ×
        // 1.7777778 + 0.5 = 1920.5, so 1920 px.
        int previewHeight = (int) (previewWidth * 1.7777778F + 0.5);

        Log.d("CameraActivity", "previewWidth = " + previewWidth
                + " previewHeight = " + previewHeight);
        //set custom preview size
        SurfaceView preview = this.preview;
        // Sizes whichever surface initCamera made visible. The cast below requires the layout to
        // give both views margin layout params.
        if (!cameraManager.useGlPreview()) {
            preview = customPreview;
        }
        ViewGroup.MarginLayoutParams surfaceViewParams = (ViewGroup.MarginLayoutParams) preview.getLayoutParams();
        surfaceViewParams.width = previewWidth;
        surfaceViewParams.height = previewHeight;
        //set grid cover size
        ViewGroup.MarginLayoutParams coverParams = (ViewGroup.MarginLayoutParams) gridCover.getLayoutParams();

        // For example, with a width of 1080, ratio 4/3 gives 1440.5, so 1440 px, and ratio 1 gives
        // 1080 px.
        coverParams.height = (int) (previewWidth * targetRadio + 0.5);

        // The offset is reset to 0 each time, so the preview top margin ends up 0. showFocusAt
        // adds the same top margin, so the focus ring and the surface stay aligned if this
        // changes.
        previewOffset = 0;

        Log.d("CameraActivity", " targetRadio != 1.0f = " + (targetRadio != 1f) + ",mPreviewOffset = " + previewOffset);
        surfaceViewParams.topMargin = -previewOffset;
        preview.setLayoutParams(surfaceViewParams);
        gridCover.setLayoutParams(coverParams);
    }

    /**
     * Shows or hides the shutter row. The lists use it to free the bottom of the screen, and the
     * null check allows calls before views are bound.
     */
    private void setCameraControlsVisibility(int visibility) {
        if (takePictureLayout != null) {
            takePictureLayout.setVisibility(visibility);
        }
    }

    /**
     * onCreate passes its saved state here, so a restored bundle, which onSaveInstanceState fills
     * with the original extras and output Uri, wins over the intent. With neither present the
     * activity finishes.
     */
    private void readIntentExtras(Bundle data) {
        if (data == null) {
            data = getIntent().getExtras();
        }
        if (data != null) {
            outputUri = data.getParcelable(MediaStore.EXTRA_OUTPUT);
            extras = data;
            if (extras != null) {
                showVideo = extras.getBoolean("show_video", false);
                showThumb = extras.getBoolean("show_thumb", true);
                requestCode = extras.getInt("request_code");
                needPhotoEffect = extras.getBoolean("need_photo_effect", false);
                fromH5 = extras.getBoolean("form_h5");
                showConfirm = extras.getBoolean("show_confirm", false);
                uploadFromExtra = extras.getInt("upload_from_extend_extra");
                tagsId = extras.getInt("tags_id", 0);
                tagsName = extras.getString("tags_name", "");
                // The extras are read with fixed keys, including the misspelled "form_h5" and
                // "from_push_dys_chird_id". A caller must use these exact strings.
                fromSource = extras.getInt("from");
                fromPushGroupId = extras.getLong("from_push_dys_group_id");
                fromPushChildId = extras.getLong("from_push_dys_chird_id");
                // While the stamp-button guide is still to be shown, the pushed ids become −1.
                // selectStickerGroup then falls back to the first group with a positive id, and no
                // child is auto-applied.
                if (new GuideSettings(TCameraApplication.getContext()).isStampButtonGuideEnabled()) {
                    fromPushGroupId = -1;
                    fromPushChildId = -1;
                }
            }
            // Below API 14 the video button is always hidden, whatever the extra says.
            if (!AppUtils.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
                showVideo = false;
            }
        } else {
            finish();
        }
    }

    int fromSource = 0;
    int pendingIndex = -1;

    /**
     * Only moves and animates the ring; it makes no camera call. The measured sizes come from the
     * UNSPECIFIED measure in bindViews, and the halves use integer division. For example, a touch
     * at x = 500 with a 120 px ring gives leftMargin 440.
     */
    private void showFocusAt(MotionEvent e) {
        ViewGroup.MarginLayoutParams surfaceViewParams = (ViewGroup.MarginLayoutParams) preview.getLayoutParams();
        ViewGroup.MarginLayoutParams frameParams = (ViewGroup.MarginLayoutParams) focusLayout.getLayoutParams();
        frameParams.leftMargin = (int) (e.getX() - focusLayout.getMeasuredWidth() / 2 + 0.5);
        float y = e.getY() - focusLayout.getMeasuredHeight() / 2;
        // Adds the preview's top margin, so the ring lines up with a surface that may be shifted
        // upward.
        frameParams.topMargin = (int) (surfaceViewParams.topMargin + y + 0.5);
        focusLayout.setVisibility(View.VISIBLE);
        focusLayout.requestLayout();
        // The outer ring pulses from 1 to 1.25 and back on both axes over 500 ms.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(focusOuter, "scaleX",
                new float[]{1.0f, 1.25f, 1.0f});
        scaleXAnim.setDuration(500);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(focusOuter, "scaleY",
                new float[]{1.0f, 1.25f, 1.0f});
        scaleYAnim.setDuration(500);
        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.playTogether(scaleXAnim, scaleYAnim);
        scaleAnimatorSet.start();
    }

    private void startPreview(SurfaceHolder holder) throws IOException {
        // The camera is opened with the current facing index before the flash mode and preview
        // size are read. It throws to the caller, and every caller catches and shows a toast. On
        // the GL path the holder is null.
        cameraManager.openCamera(holder, facingModeIndex);
        cameraManager.setFlashMode(flashModes[flashModeIndex]);
        //set wh ratio for preview and grid cover
        Camera.Size selectedPreviewSize = cameraManager.defaultPreviewSize;
        // For example, a 1280×720 preview size gives 1.777…; the multiply by 1f avoids integer
        // division.
        previewRatio = selectedPreviewSize.width * 1f / selectedPreviewSize.height;
        cameraManager.setRatio(ratios[ratioModeIndex]);
        adjustPreviewSize(previewRatio, ratios[ratioModeIndex]);
    }

    /**
     * Gate that lets goToVideoResult or goToPhotoEdit launch only one next screen.
     * onActivityResult sets it back to true.
     */
    boolean readyToProceed = true;

    /**
     * 从相机页面回到首页
     */
    private void goHomepage() {
        // Callers follow this with finishWithTransition, so the camera closes behind the homepage.
        startActivity(new Intent(this.activityContext, HomepageActivity.class));
    }

    /**
     * Main-thread handler used by onAnimationEnd for its 50 ms polling.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Number of 50 ms polls onAnimationEnd has made while waiting for resultPending.
     */
    private int waitTicks = 0;

    final void updateAfterRecording() {
        // The capture callback may arrive off the UI thread, hence runOnUiThread. This brings back
        // the top bar and the sticker and filter buttons, re-enables the shutter and shrinks it
        // from the 1.53 press scale.
        runOnUiThread(new Runnable() {

            public void run() {
                takePictureLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.stamp_button_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.filter_button_layout).setVisibility(View.VISIBLE);
                takePictureButton.setEnabled(true);
                zoomOutAnimation(findViewById(R.id.take_picture_button));
            }
        });
    }

    private void delayHideCover() {
        // Hides the capture cover 50 ms after a picture is requested. Posting on the view runs it
        // on the UI thread.
        coverLayout.postDelayed(new Runnable() {

            public void run() {
                coverLayout.setVisibility(View.INVISIBLE);
            }
        }, 50l);
    }

    /**
     * 在贴纸组列表首位加入本地贴纸组
     */
    final void addLocalGroup() {

        // Inserts a group with LOCAL_KEY at index 0 only when there are local stamps. Tapping that
        // group runs refreshStampList instead of a network load. Each caller has just replaced
        // groupInfos, so the local entry is not added twice.
        if (groupInfos != null && groupStamps != null && groupStamps.size() > 0) {
            DystickerGroupInfo localGroupInfo = new DystickerGroupInfo();
            localGroupInfo.key = DystickerGroupInfo.LOCAL_KEY;
            groupInfos.add(0, localGroupInfo);
        }
    }

    final void goToVideoResult() {
        // Cleared below and set again only by onActivityResult, so a second release before the
        // result screen returns does nothing.
        if (readyToProceed) {
            if (stickerHelper != null) {
                // The helper is released before leaving; onResume hands it the current param again
                // on return.
                stickerHelper.release();
            }
            readyToProceed = false;
            StatLogBuilder.create("Tj").setAction("Ag").send();
            if (currentSticker != null) {
                StatLogBuilder.create("Tj").setAction("Ad").setTarget(currentSticker.name).send();
                StickerDownloader.markUsed(currentSticker);
            }
            Intent intent = new Intent(this, PhotoVideoResultActivity.class);
            Bundle bundle = new Bundle();
            // These paths match where startRecording writes the video and where the AudioRecorder
            // from initCamera writes the wav.
            bundle.putString("mPhotoVideoPath", getStoragePath() + "/TCamera" + "/output.mp4");
            bundle.putString("mVoicePath", getStoragePath() + "/TCamera" + "/output.wav");
            bundle.putLong("duration", recordEndMs - recordStartMs);
            bundle.putParcelable("mCurrentUseDysticker", currentSticker);
            // Filter, sticker type, flip, sticker list and face data are read from the static
            // GpuSettings state, so the result screen gets exactly what was being rendered.
            bundle.putString("mType", GpuSettings.getFilterType().toString());
            bundle.putString("sticker", GpuSettings.getStickerType().toString());
            bundle.putBoolean("flip", GpuSettings.isFlip());
            bundle.putParcelable("getStickers", GpuSettings.getStickerSource().getStickers());
            bundle.putParcelableArrayList("faceInfo", GpuSettings.getStickerRenderer().faceInfos);
            intent.putExtras(bundle);
            startActivityForResult(intent, photoResultRequestCode);
            // Logs the selected filter after the result screen has been started.
            if (filterAdapter != null && filterAdapter.getFilter(filterAdapter.getSelectedIndex()) != null) {
                FilterItem item = filterAdapter.getFilter(filterAdapter.getSelectedIndex());
                if (item != null) {
                    StatLogBuilder.create("Tj").setAction("Ae").setTarget(item.name).send();
                }
            }
        }
    }

    private void takePictureAction() {
        try {
            // Mirrors the shutter click without the stats. The shutter stays disabled until the
            // capture callback reaches updateAfterRecording, or until a failure is handled below.
            focusLayout.setVisibility(View.GONE);
            takePictureButton.setEnabled(false);
            cameraManager.takePicture();
            delayHideCover();
            ArrayList filters = FilterProvider.getFilters();
            for (int i = 0; i < filters.size(); i++) {
                VideoType type = ((FilterItem) filters.get(i)).type;
                if (currentFilterType == type) {
                    return;
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the capture call brings the preview back through recoverPreview.
            // The shutter stays disabled in that case.
            cameraManager.recoverPreview();
        }
    }

    private void bindViews() {
        customPreview = findViewById(R.id.camera_custom_preview);
        preview = findViewById(R.id.camera_preview);
        gridCover = findViewById(R.id.camera_grid_cover);
        coverLayout = findViewById(R.id.camera_cover_layout);
        takePictureLayout = findViewById(R.id.take_picture_layout);
        takePictureButton = findViewById(R.id.take_picture_button);
        pictureThumbnail = findViewById(R.id.picture_thumbnail);

        // Must run after readIntentExtras, because showThumb and showVideo decide here whether the
        // thumbnail and video button appear.
        if (!showThumb) {
            pictureThumbnail.setVisibility(View.GONE);
        }
        topLayout = findViewById(R.id.camera_top_layout);
        settingsLayout = findViewById(R.id.camera_settings);
        backButton = findViewById(R.id.camera_back_btn);
        ratioButton = findViewById(R.id.camera_setting_ratio);
        flashButton = findViewById(R.id.camera_setting_flash);
        gridButton = findViewById(R.id.camera_setting_grid);
        darkButton = findViewById(R.id.camera_setting_dark);
        blurButton = findViewById(R.id.camera_setting_face_gaussian_blur);
        switchButton = findViewById(R.id.camera_setting_switch);
        focusLayout = findViewById(R.id.camera_focus_layout);
        focusOuter = findViewById(R.id.camera_focus_outer);
        videoButton = findViewById(R.id.video_button);

        if (!showVideo) {
            videoButton.setVisibility(View.INVISIBLE);
        }


        recordingTimeLayout = findViewById(R.id.video_recoding_time_layout);
        recordingProgress = findViewById(R.id.video_recoding_time);
        // maxRecordMs is the bar's maximum in ms. With 10 ms added per tick, the bar fills after
        // about 1.5 s; it is not used anywhere else.
        recordingProgress.setMax(maxRecordMs);
        filterButtonLayout = findViewById(R.id.filter_button_layout);
        filterButton = findViewById(R.id.filter_button);
        filterNameText = findViewById(R.id.filter_name);
        stampGroupLayout = findViewById(R.id.camera_stamp_group_listview_layout);
        stampCloseButton = findViewById(R.id.camera_stamp_close_style);
        stampGroupListView = findViewById(R.id.camera_stamp_group_listview);
        stampChildListView = findViewById(R.id.camera_stamp_chird_listview);
        noFaceToast = findViewById(R.id.txt_noface_toast);
        stampButtonGuide = findViewById(R.id.stamp_button_guide);
        stampGroupGuide = findViewById(R.id.stamp_group_guide);
        stampChildGuide = findViewById(R.id.stamp_child_guide);
        cameraButtonGuide = findViewById(R.id.camera_button_guide);
        videoRecordingGuide = findViewById(R.id.video_recoding_guide);

        // The stamp-button hint bobs 25 px up twice in each 2000 ms cycle and repeats 1000 times.
        // For example, on a 1920 px tall screen at density 3, y is 1920 − 420 = 1500, rising to
        // 1475.
        if (new GuideSettings(TCameraApplication.getContext()).isStampButtonGuideEnabled()) {
            findViewById(R.id.stamp_guide_layout).setVisibility(View.VISIBLE);
            float stampButtonGuideY = AppState.screenHeight - AppUtils.dpToPx(140);
            ObjectAnimator guideAnimator = ObjectAnimator.
                    ofObject(stampButtonGuide, "y", new FloatEvaluator(), stampButtonGuideY,
                            stampButtonGuideY - 25.0F, stampButtonGuideY, stampButtonGuideY - 25.0F,
                            stampButtonGuideY, stampButtonGuideY, stampButtonGuideY, stampButtonGuideY);
            guideAnimator.setDuration(2000);
            guideAnimator.setRepeatCount(1000);
            guideAnimator.start();
        }

        // The shutter hint is shown only once the blank-sticker guide has been finished.
        if (new GuideSettings(TCameraApplication.getContext()).isCameraButtonGuideEnabled()
                && !new GuideSettings(TCameraApplication.getContext()).isStampBlankGuideEnabled()) {
            cameraButtonGuide.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.camera_guide_anim);
            cameraButtonGuide.startAnimation(anim);
        }

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED gives the focus ring a measured size before it is ever laid
        // out, which showFocusAt needs for centring.
        focusLayout.measure(widthSpec, heightSpec);
        // The front/back switch appears only when the device reports more than one camera.
        if (CameraHelper.hasMultipleCameras()) {
            switchButton.setVisibility(View.VISIBLE);
        } else {
            switchButton.setVisibility(View.GONE);
        }
        // The shutter gets both listeners. onTouch runs the hold-to-record logic, and onClick
        // takes the photo when onTouch lets the event through.
        takePictureButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        gridButton.setOnClickListener(this);
        darkButton.setOnClickListener(this);
        blurButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        ratioButton.setOnClickListener(this);
        pictureThumbnail.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        filterButtonLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        findViewById(R.id.img_back_btn).setOnClickListener(this);
        findViewById(R.id.stamp_button).setOnClickListener(this);
        findViewById(R.id.stamp_button_icon).setOnClickListener(this);

        // ACTION_DOWN only moves the focus ring. The whole stream goes to the gesture detector so
        // a fling can change the filter and a tap can put the lists away.
        preview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    showFocusAt(event);
                }
                return gestureDetector.onTouchEvent(event);
            }

        });


        // The non-GL surface only moves the focus ring and consumes the event. It has no gesture
        // detector, so flings do not change filters there, and initCamera also hides the filter
        // list on that path.
        customPreview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    showFocusAt(event);
                }
                return true;
            }

        });
        // Only the shutter is registered, and onTouch checks for it, so other views fall through.
        takePictureButton.setOnTouchListener(this);

        filterListView = findViewById(R.id.camera_filter_listview);
        filterListView.setCacheColorHint(Color.TRANSPARENT);
        filterListView.setSelector(R.drawable.transparent_list_item_selector);
        filterAdapter = new FilterAdapter(this);
        filterListView.setAdapter(filterAdapter);
        filterAdapter.setFilters(FilterProvider.getFilters());
        // Puts the selected filter's left edge 37 dp left of screen centre. For example, with
        // width 1080 and density 3 the offset is 540 − 111 = 429 px.
        filterListView.setSelectionFromLeft(filterAdapter.getSelectedIndex(), AppState.screenWidth / 2 - AppUtils.dpToPx(37));
        filterListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view,
                                    int position, long id) {
                FilterItem filterItem = filterAdapter.getFilter(position);
                // Re-tapping the current filter changes nothing but the scroll. A new type is
                // pushed to CameraManager and its name fades in.
                if (filterItem != null && currentFilterType != filterItem.type) {
                    currentFilterType = filterItem.type;
                    filterAdapter.setSelectedIndex(position);
                    cameraManager.setFilter(currentFilterType);
                    showFilterName(filterItem);
                }
                filterListView.smoothScrollToPositionFromLeft(position, AppState.screenWidth / 2 - AppUtils.dpToPx(37));
            }
        });
        stampCloseButton.setOnClickListener(this);

        // Adapters are created here. Their click handlers are attached later in
        // bindItemClickListeners.
        stampGroupAdapter = new StampGroupAdapter(this);
        stampGroupListView.setAdapter(stampGroupAdapter);
        stampChildAdapter = new StampChildAdapter(this);
        stampChildListView.setAdapter(stampChildAdapter);
    }

    private void bindItemClickListeners() {
        // A group tap clears the child highlight. The local group reloads local stickers, and any
        // other group fetches its children by id.
        stampGroupListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view,
                                    int position, long id) {
                stampGroupAdapter.setSelectedIndex(position);
                stampChildAdapter.setSelectedIndex(-1);
                if (groupInfos != null && position < groupInfos.size()) {
                    DystickerGroupInfo groupInfo = (DystickerGroupInfo) groupInfos.get(position);
                    if (groupInfo == null) {
                        return;
                    }
                    if (DystickerGroupInfo.LOCAL_KEY.equals(groupInfo.key)) {
                        refreshStampList();
                    } else {
                        loadDystickerGroup(groupInfo.id);
                    }
                }
            }
        });

        // The state values drive the action: 1 starts a download, 3 applies the sticker, and 2
        // marks the empty item. A finished download must reach state 3 for auto-apply to act.
        stampChildListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view,
                                    int position, long id) {
                if (childInfos != null && childInfos.size() > position) {
                    // Records that the user has picked a sticker; it is never reset here.
                    selectionMade.set(true);
                    DystickerChirdInfo info = (DystickerChirdInfo) childInfos.get(position);

                    if (info != null) {
                        // A sticker already on hand is matched by id alone, so it is applied from
                        // its stored localPath instead of downloading again.
                        if (selectedStamps != null && selectedStamps.size() > 0) {
                            for (Object o : selectedStamps) {
                                DystickerChirdInfo loadedInfo = (DystickerChirdInfo) o;
                                if (loadedInfo.id == info.id) {
                                    info.state = 3;
                                    info.localPath = loadedInfo.localPath;
                                    break;
                                }
                            }
                        }
                        // The empty first item does not clear the applied sticker. It removes the
                        // highlight and starts downloads for every child still in state 1.
                        if (info.isEmptyItem) {
                            info.state = 2;
                            stampChildAdapter.setSelectedIndex(-1);
                            applyChildStickers();
                        } else if (info.state == 1) {
                            downloadSticker(info, false);
                        } else if (info.state == 3) {
                            applySticker(info);
                            if (stampChildAdapter != null) {
                                stampChildAdapter.setSelectedIndex(position);
                                StatLogBuilder.create("Td").setAction("Ba").setExtra(info.name).send();
                            }
                        }
                        if (stampChildAdapter != null) {
                            stampChildAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // Any child tap ends the hand guide for good. The blank-sticker guide is shown
                // next if it is still pending.
                findViewById(R.id.stamp_hand_guide_layout).setVisibility(View.GONE);
                new GuideSettings(TCameraApplication.getContext()).setStampHandGuideEnabled(false);
                if (new GuideSettings(TCameraApplication.getContext()).isStampBlankGuideEnabled()) {
                    findViewById(R.id.stamp_blank_guide_layout).setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(activityContext, R.anim.camera_guide_anim);
                    stampChildGuide.startAnimation(anim);
                }
                if (new GuideSettings(TCameraApplication.getContext()).isStampBlankGuideEnabled()) {
                    findViewById(R.id.stamp_blank_guide_layout).setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(activityContext, R.anim.camera_guide_anim);
                    stampChildGuide.startAnimation(anim);
                }
            }

        });
    }

    final void applyChildStickers() {
        // Downloads in the background without auto-applying. The id > 0 check skips entries
        // without a positive id, such as the inserted empty item.
        for (Object childInfo : childInfos) {
            DystickerChirdInfo chirdInfo = (DystickerChirdInfo) childInfo;
            if (chirdInfo != null) {
                if (chirdInfo.id > 0) {
                    if (chirdInfo.state == 1) {
                        downloadSticker(chirdInfo, false);
                    }
                }
            }
        }
    }

    final void refreshStampList() {
        loadDystickers(false);
        // Works on whatever childInfos holds when the load task returns control here.
        if (childInfos != null && childInfos.size() > 0 &&
                childInfos.get(0) != null &&
                ((DystickerChirdInfo) childInfos
                .get(0)).isEmptyItem) {
            int count = 0;
            for (Object childInfo : childInfos) {
                DystickerChirdInfo item = (DystickerChirdInfo) childInfo;
                if (item != null && item.state == 1) {
                    count++;
                }
            }
            // Removes the leading empty item when no entry has state 1, so it shows only while
            // tapping it would start a download.
            if (count == 0) {
                childInfos.remove(0);
            }
        }
        // markAppliedSticker must run after setData, because it selects by position in the new
        // list.
        if (childInfos != null) {
            stampChildAdapter.setData(childInfos);
            markAppliedSticker();
        }
    }

    /**
     * Marks the row of the applied sticker, or none when it is not in the shown group.
     */
    private void markAppliedSticker() {
        int index = -1;
        // The loop keeps the last match, and the currentSticker check in the condition makes a
        // null sticker give −1, meaning no highlight.
        for (int i = 0; currentSticker != null && i < childInfos.size(); i++) {
            if (((DystickerChirdInfo) childInfos.get(i)).id == currentSticker.id) {
                index = i;
            }
        }
        stampChildAdapter.setSelectedIndex(index);
    }

    final void goToPhotoEdit() {
        // The original launch extras are carried forward, with the capture settings added on top.
        Intent intent = new Intent();
        intent.putExtras(extras);
        intent.putExtra("photo_info_list", photoInfoList);

        // The index-0-means-on rule becomes plain booleans for the editor.
        intent.putExtra("is_dark_corner", darkCornerIndex == 0);
        intent.putExtra("is_face_gaussian_blur", faceBlurIndex == 0);
        intent.putParcelableArrayListExtra("stamp_list", stampList);
        intent.putExtra("filterType", GpuSettings.getFilterType().toString());
        intent.putExtra("stickerType", GpuSettings.getStickerType().toString());
        intent.putExtra("stickersParam", GpuSettings.getStickerSource().getStickers());
        intent.putExtra("stickerCurrentIndex", GpuSettings.getStickerRenderer().getCurrentIndex());
        intent.putExtra("phoneDirection", GpuSettings.getPhoneDirection());
        intent.putExtra("mCurrentUseDysticker", currentSticker);
        Log.v("needGoNext  goToPhotoEdit", "执行执行");
        if (currentSticker != null) {

            StatLogBuilder.create("Tj").setAction("Ad").setTarget(currentSticker.name).send();
            StickerDownloader.markUsed(currentSticker);
        }
        // The editor gets the caller's request code, so its result lands in onActivityResult,
        // which forwards it. Otherwise the same intent becomes this activity's RESULT_OK data.
        if (needPhotoEffect && !fromH5) {
            Log.v("needGoNext", "进入");
            intent.setClass(this, PhotoEditActivity.class);

            AppUtils.prepareIntent(intent);

            startActivityForResult(intent, requestCode);

        } else {
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * Called on a single tap on the preview while a panel is open. It closes the filter list and
     * both sticker lists and moves the guides along.
     */
    final void hideGuides() {
        if (filterListView != null) {
            filterListView.setVisibility(View.GONE);
        }
        if (stampGroupListView != null) {
            stampGroupLayout.setVisibility(View.GONE);
        }
        if (stampChildListView != null) {
            stampChildListView.setVisibility(View.GONE);
        }
        if (new GuideSettings(TCameraApplication.getContext()).isStampButtonGuideEnabled()) {
            stampButtonGuide.setVisibility(View.VISIBLE);
        }
        if (new GuideSettings(TCameraApplication.getContext()).isStampHandGuideEnabled()) {
            stampGroupGuide.clearAnimation();
            stampGroupGuide.setVisibility(View.GONE);
        }
        // If the blank-sticker hint was on screen, tapping away counts as having seen it, and that
        // guide is turned off for good.
        if (stampChildGuide.getVisibility() == View.VISIBLE) {
            findViewById(R.id.stamp_blank_guide_layout).setVisibility(View.GONE);
            new GuideSettings(TCameraApplication.getContext()).setStampBlankGuideEnabled(false);
        }
        if (new GuideSettings(TCameraApplication.getContext()).isCameraButtonGuideEnabled()
                && !new GuideSettings(TCameraApplication.getContext()).isStampBlankGuideEnabled()) {
            cameraButtonGuide.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.camera_guide_anim);
            cameraButtonGuide.startAnimation(anim);
        }
    }

    /**
     * Does not re-enable the shutter. Callers that come after hideControls must enable it
     * themselves.
     */
    private void showControls() {
        topLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.stamp_button_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.filter_button_layout).setVisibility(View.VISIBLE);
        zoomOutAnimation(findViewById(R.id.take_picture_button));
    }

    /**
     * Used when a volume long press starts recording. It clears the screen except the shutter row,
     * enlarges the shutter to 1.53 and disables it.
     */
    private void hideControls() {
        topLayout.setVisibility(View.INVISIBLE);
        findViewById(R.id.stamp_button_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.filter_button_layout).setVisibility(View.INVISIBLE);
        takePictureLayout.setVisibility(View.VISIBLE);
        stampGroupLayout.setVisibility(View.GONE);
        stampChildListView.setVisibility(View.GONE);
        zoomInAnimation(findViewById(R.id.take_picture_button));
        takePictureButton.setEnabled(false);
    }

    protected boolean startRecording() {
        Log.v("CameraActivity", "startRecording    mCameraManager.mDefaultPreviewSize.width = " + cameraManager.defaultPreviewSize.width + " , mCameraManager.mDefaultPreviewSize.height = " + cameraManager.defaultPreviewSize.height);
        // Holding recordLock keeps onAudioData from writing before the SDK has started.
        synchronized (recordLock) {
            int ret = -1;
            String phoneName = Build.MODEL;
            Log.d("PH", "phoneName:" + phoneName);

            // The recording is 432×768, a 9:16 size, halved to 216×384 on the listed models.
            int recordWidth = 432;
            int recordHeight = 768;

            // Build.MODEL is matched as a substring, so model names that contain these strings
            // also get the smaller size.
            if (phoneName.contains("MI 3") || phoneName.contains("PLK-CL00")
                    || phoneName.contains("GT-I9300")) {
                recordWidth = 216;
                recordHeight = 384;
            }
            final String outputPath = getStoragePath() + "/TCamera" + "/output.mp4";
            // Front camera passes 90 and 1, back camera passes 270 and 0. The other numbers are
            // passed to the SDK unchanged.
            ret = VideoSdkManager
                    .getInstance()
                    .startRecord(outputPath, recordWidth, recordHeight, 1,
                            17, 3 * 1000 * 1000, (facingValues[facingModeIndex] == Camera.CameraInfo.CAMERA_FACING_FRONT ? 90 : 270), (facingValues[facingModeIndex] == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 0), true);

            if (ret != 0) {
                Log.e("CameraActivity", "startRecording failed");
            }
            // Returns true whatever ret is; a nonzero ret is only logged.
            return true;
        }
    }

    protected void stopRecording() {

        synchronized (recordLock) {
            // Callers clear isRecording before this. onAudioData rechecks the flag under the same
            // lock, so no audio write follows the stop once this returns.
            VideoSdkManager.getInstance().stopRecord();
        }
    }

    final void startBackgroundTask(final boolean flag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning screen re-arms the one-shot gates and drops the photo list, whatever the
        // request code.
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("needGoNext  onActivityResult", "执行执行");
        readyToProceed = true;
        resultPending = false;
        photoInfoList = null;
        // Only OK and CANCELED results are passed up as this activity's result; it does not finish
        // here.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
        }
        if (resultCode == RESULT_CANCELED) {
            setResult(resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_setting_ratio:
                // Each setting steps its index modulo its array length and saves it with a
                // synchronous commit. For example, ratio 1 → 2 % 2 = 0, the square grid, then back
                // to 4:3.
                ratioModeIndex++;
                ratioModeIndex = ratioModeIndex % ratios.length;
                cameraManager.setRatio(ratios[ratioModeIndex]);
                adjustPreviewSize(previewRatio, ratios[ratioModeIndex]);
                ratioButton.setImageResource(ratioIcons[ratioModeIndex]);
                cameraPrefs.edit().putInt("mRatioModeIndex", ratioModeIndex).commit();
                break;
            case R.id.take_picture_button:
                try {
                    focusLayout.setVisibility(View.GONE);
                    takePictureButton.setEnabled(false);
                    cameraManager.takePicture();
                    delayHideCover();
                    StatLogBuilder.create("Tj").setAction("Af").send();
                    ArrayList filters = FilterProvider.getFilters();
                    for (int i = 0; i < filters.size(); i++) {
                        VideoType type = ((FilterItem) filters.get(i)).type;
                        if (currentFilterType == type) {
                            StatLogBuilder.create("Tj").setAction("Ac").setExtra(((FilterItem) filters.get(i)).name).send();
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    cameraManager.recoverPreview();
                }
                break;
            case R.id.camera_setting_flash:
                // The front camera gets a toast and keeps its flash index. On the back camera,
                // taps cycle off → on → auto → off.
                if (facingValues[facingModeIndex] == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    AppUtils.showToast("不支持闪光灯", false);
                    break;
                }
                flashModeIndex++;
                flashModeIndex = flashModeIndex % flashModes.length;
                cameraManager.setFlashMode(flashModes[flashModeIndex]);
                flashButton.setImageResource(flashIcons[flashModeIndex]);
                cameraPrefs.edit().putInt("mFlashModeIndex", flashModeIndex).commit();
                break;
            case R.id.camera_setting_grid:
                gridModeIndex++;
                gridModeIndex = gridModeIndex % gridIcons.length;
                gridButton.setImageResource(gridIcons[gridModeIndex]);
                Log.v("tester前", gridCover.getVisibility() + "");
                // The cover's visibility flips independently of the index. They stay matched
                // because loadSettings hides the cover whenever the saved index is not 0.
                if (gridCover.getVisibility() == View.INVISIBLE) {
                    gridCover.setVisibility(View.VISIBLE);
                } else {
                    gridCover.setVisibility(View.INVISIBLE);
                }
                adjustPreviewSize(previewRatio, ratios[ratioModeIndex]);
                Log.v("tester后", gridCover.getVisibility() + "");
                cameraPrefs.edit().putInt("mGridModeIndex", gridModeIndex).commit();
                break;
            case R.id.camera_setting_dark:
                StatLogBuilder.create("Tb").setAction("Da").send();
                darkCornerIndex++;
                darkCornerIndex = darkCornerIndex % darkIcons.length;
                darkButton.setImageResource(darkIcons[darkCornerIndex]);
                cameraManager.setDarkCorner(darkCornerIndex == 0);
                cameraPrefs.edit().putInt("mDarkCornerIndex", darkCornerIndex).commit();
                break;
            case R.id.camera_setting_face_gaussian_blur:
                faceBlurIndex++;
                faceBlurIndex = faceBlurIndex % blurIcons.length;
                blurButton.setImageResource(blurIcons[faceBlurIndex]);
                cameraManager.setFaceBlur(faceBlurIndex == 0);
                cameraPrefs.edit().putInt("mFaceGaussianBlurIndex", faceBlurIndex).commit();
                break;
            // Releases the camera and finishes with result code 1024, leaving the caller to open
            // video capture.
            case R.id.video_button:
                cameraManager.releaseCamera();
                setResult(1024);
                finish();
                break;
            // switchCamera reopens the preview on the new facing. On the GL path previewHolder is
            // null.
            case R.id.camera_setting_switch:
                try {
                    facingModeIndex++;
                    facingModeIndex = facingModeIndex % facingValues.length;
                    switchButton.setImageResource(switchIcons[facingModeIndex]);
                    cameraManager.switchCamera(previewHolder, facingModeIndex);
                    cameraPrefs.edit().putInt("mFacingModeIndex", facingModeIndex).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StatLogBuilder.create("Tj").setAction("Ah").send();
                // Keeps the shutter row hidden while any list panel is open.
                if (stampGroupLayout.getVisibility() == View.VISIBLE || stampChildListView.getVisibility() == View.VISIBLE || filterListView.getVisibility() == View.VISIBLE) {
                    takePictureLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.camera_back_btn:
            case R.id.img_back_btn:
                StatLogBuilder.create("Td").setAction("Bc").send();
                goHomepage();
                finishWithTransition(true, true);
                break;
            case R.id.stamp_button_layout:
            case R.id.stamp_button:
            case R.id.stamp_button_icon:
                // The first opening fetches groups only while the group adapter is empty. A second
                // tap hides the group layout and restores the shutter; the child list's visibility
                // is left as it is.
                if (stampGroupListView != null) {
                    if (stampGroupLayout.getVisibility() != View.VISIBLE) {
                        if (stampGroupAdapter == null || stampGroupAdapter.getCount() <= 0) {
                            loadGroups();
                        }
                        stampGroupLayout.setVisibility(View.VISIBLE);
                        stampChildListView.setVisibility(View.VISIBLE);
                        setCameraControlsVisibility(View.GONE);
                        if (new GuideSettings(TCameraApplication.getContext()).isStampHandGuideEnabled()) {
                            findViewById(R.id.stamp_hand_guide_layout).setVisibility(View.VISIBLE);
                            Animation anim = AnimationUtils.loadAnimation(this, R.anim.camera_guide_anim);
                            stampGroupGuide.startAnimation(anim);
                        }
                    } else {
                        stampGroupLayout.setVisibility(View.GONE);
                        setCameraControlsVisibility(View.VISIBLE);
                    }
                }
                // Any tap on the sticker button turns off the stamp-button guide permanently and
                // hides the shutter hint.
                findViewById(R.id.stamp_guide_layout).setVisibility(View.GONE);
                new GuideSettings(TCameraApplication.getContext()).setStampButtonGuideEnabled(false);
                cameraButtonGuide.clearAnimation();
                cameraButtonGuide.setVisibility(View.GONE);
                break;
            case R.id.filter_button_layout:
            case R.id.filter_button:
                // Toggles the filter list and the shutter row in opposite directions.
                if (filterListView != null) {
                    if (filterListView.getVisibility() != View.VISIBLE) {
                        filterListView.setVisibility(View.VISIBLE);
                        setCameraControlsVisibility(View.GONE);
                    } else {
                        filterListView.setVisibility(View.GONE);
                        setCameraControlsVisibility(View.VISIBLE);
                    }
                }
                stampButtonGuide.clearAnimation();
                stampButtonGuide.setVisibility(View.GONE);
                cameraButtonGuide.clearAnimation();
                cameraButtonGuide.setVisibility(View.GONE);
                StatLogBuilder.create("Tj").setAction("Ab").send();
                break;
            // Applying null sets an empty param, which clears the sticker, its sound and the
            // no-face hint.
            case R.id.camera_stamp_close_style:
                applySticker(null);
                if (stampChildAdapter != null) {
                    stampChildAdapter.setSelectedIndex(-1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.publisher_camera_activity);
        // The order matters. readIntentExtras sets the flags bindViews reads, bindViews creates
        // the views initCamera configures, and initCamera creates the CameraManager that
        // loadSettings uses.
        readIntentExtras(savedInstanceState);
        bindViews();
        initCamera();
        // GpuSettings starts with a helper holding an empty param, so rendering always has a
        // helper before any sticker is chosen.
        stickerHelper = new StickerHelper(getApplicationContext(), false);
        DyStickersParam stickerParam = new DyStickersParam("");
        stickerHelper.setParam(stickerParam);
        GpuSettings.setStickerHelper(stickerHelper);
        // stickerParam has just been created, so the non-null branches run here.
        if (stickerParam == null) {
            GpuSettings.setStickerType(StickerType.NO_STICKER);
        } else {
            GpuSettings.setStickerType(stickerHelper.getStickerType(stickerParam.type));
        }
        if (stickerParam == null) {
            GpuSettings.setFlip(false);
        } else {
            GpuSettings.setFlip(stickerParam.flip);
        }
        // 双声道 16 位 PCM
        bufferSize = AudioTrack.getMinBufferSize(
                44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) * 2;
        // Child clicks are wired only after bufferSize is known, because applying a sticker can
        // start playback.
        bindItemClickListeners();
        loadDystickers(true);

        if (showThumb) {
            loadLastThumbnail();
        }

        loadSettings();

        // This idle handler returns false, so the queue removes it after its first idle call; it
        // does nothing else.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

            public boolean queueIdle() {
                return false;
            }
        });

        // The video SDK is initialised once per screen, before any recording can start.
        VideoSdkManager.getInstance().init(getApplicationContext());
        new GuideSettings(TCameraApplication.getContext()).setCameraOpened(true);
    }

    private void loadSettings() {
        // Defaults are flash off, front camera, 4:3, grid on, dark corner off and face blur off.
        // The stored values come only from onClick's modulo results, so they stay within their
        // arrays' bounds.
        cameraPrefs = getSharedPreferences("camera_setting", Context.MODE_PRIVATE);
        flashModeIndex = cameraPrefs.getInt("mFlashModeIndex", 0);
        facingModeIndex = cameraPrefs.getInt("mFacingModeIndex", 1);
        ratioModeIndex = cameraPrefs.getInt("mRatioModeIndex", 1);
        gridModeIndex = cameraPrefs.getInt("mGridModeIndex", 0);
        darkCornerIndex = cameraPrefs.getInt("mDarkCornerIndex", 1);
        faceBlurIndex = cameraPrefs.getInt("mFaceGaussianBlurIndex", 1);
        // Icons, preview size and effects are reapplied from the loaded indexes. Facing is used
        // when the camera next opens in onResume or surfaceCreated.
        ratioButton.setImageResource(ratioIcons[ratioModeIndex]);
        flashButton.setImageResource(flashIcons[flashModeIndex]);
        gridButton.setImageResource(gridIcons[gridModeIndex]);
        darkButton.setImageResource(darkIcons[darkCornerIndex]);
        blurButton.setImageResource(blurIcons[faceBlurIndex]);
        switchButton.setImageResource(switchIcons[facingModeIndex]);
        adjustPreviewSize(previewRatio, ratios[ratioModeIndex]);
        cameraManager.setDarkCorner(darkCornerIndex == 0);
        cameraManager.setFaceBlur(faceBlurIndex == 0);
        if (gridModeIndex != 0) {
            gridCover.setVisibility(View.INVISIBLE);
        }
        showFilterGuide = cameraPrefs.getBoolean("is_show_camera_filter_guide", true);
        // An empty listener, added in onResume and removed in onPause.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Resets the shared sticker state to an empty param before releasing the helper.
        // GpuSettings keeps the released helper with the type and flip of that empty param.
        DyStickersParam stickerParam = new DyStickersParam("");
        if (stickerHelper == null) {
            stickerHelper = new StickerHelper(activityContext, false);
        }
        stickerHelper.setParam(stickerParam);
        if (stickerHelper != null) {
            stickerHelper.release();
        }
        GpuSettings.setStickerHelper(stickerHelper);
        if (stickerParam == null) {
            GpuSettings.setStickerType(StickerType.NO_STICKER);
        } else {
            GpuSettings.setStickerType(stickerHelper.getStickerType(stickerParam.type));
        }
        if (stickerParam == null) {
            GpuSettings.setFlip(false);
        } else {
            GpuSettings.setFlip(stickerParam.flip);
        }
        // The renderer is released before the manager is destroyed. Both timers are cancelled so
        // no tick runs after the views are gone.
        cameraManager.releaseRenderer();
        cameraManager.destroy();
        if (touchTimer != null) {
            touchTimer.cancel();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the exit popup when it is showing. Otherwise it goes to the homepage and
            // finishes.
            if (exitPopup != null && exitPopup.isShowing()) {
                exitPopup.dismiss();
            } else {
                goHomepage();
                finishWithTransition(true, true);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // startTracking on the first down lets onKeyLongPress fire later. Returning true
            // consumes the key, so the volume does not change.
            if (event.getRepeatCount() == 0) {
                event.startTracking();
            }
            if (cameraButtonGuide.getVisibility() == View.VISIBLE) {
                cameraButtonGuide.clearAnimation();
                cameraButtonGuide.setVisibility(View.GONE);
                new GuideSettings(TCameraApplication.getContext()).setCameraButtonGuideEnabled(false);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    /**
     * touchSeconds is the hold length in whole seconds; 1 or more means a recording was started
     * for this press. touching stops a repeated ACTION_DOWN from scheduling a second timer.
     */
    int touchSeconds = 0;
    boolean touching = false;

    /**
     * 每秒计时器
     */
    Timer touchTimer = new Timer();

    /**
     * The per-second task for the current shutter hold; it is cancelled and nulled on release.
     */
    TimerTask touchTask;

    /**
     * Starts a recording once per press: touchSeconds must be at least 1 and recordStarted still
     * false. The work runs on the UI thread because the caller may be a timer thread.
     */
    final void startRecordingIfPressed() {

        if (touchSeconds >= 1 && !recordStarted) {
            runOnUiThread(new Runnable() {
                public void run() {
                    topLayout.setVisibility(View.INVISIBLE);
                    findViewById(R.id.stamp_button_layout).setVisibility(View.INVISIBLE);
                    findViewById(R.id.filter_button_layout).setVisibility(View.INVISIBLE);
                    recordStarted = true;
                    // The order matters. The SDK starts first, then the wav recorder and the PCM
                    // capture, and isRecording is set last, so onAudioData writes only into a
                    // started recording.
                    startRecording();// 第一次开始录制要做的事
                    audioRecorder.start();
                    AudioCapture.start();
                    isRecording = true;
                    recordStartMs = System.currentTimeMillis();
                    Log.e("CameraActivity", "startDecodeMp4 before");
                    recordingProgress.setProgress(0);
                    recordingTimeLayout.setVisibility(View.VISIBLE);
                    recordingElapsed = 0;
                    // Every 10 ms the bar shows the elapsed value and then adds 10. After 1 s it
                    // reads about 1000 of its 1500 maximum.
                    progressTimer = new Timer();
                    progressTimer.schedule(new TimerTask() {

                        public void run() {
                            runOnUiThread(new Runnable() {

                                public void run() {
                                    recordingProgress.setProgress(recordingElapsed);
                                    recordingElapsed += 10;
                                }
                            });
                        }
                    }, 0L, 10L);
                    if (new GuideSettings(TCameraApplication.getContext()).isVideoGuideEnabled()) {
                        videoRecordingGuide.setVisibility(View.VISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(activityContext, R.anim.camera_guide_anim);
                        videoRecordingGuide.startAnimation(anim);
                    }
                }
            });
        }
    }

    boolean recordStarted = false;

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // While any sticker guide is pending, volume keys do nothing.
            if (new GuideSettings(TCameraApplication.getContext()).isStampButtonGuideEnabled()
                    || new GuideSettings(TCameraApplication.getContext()).isStampHandGuideEnabled()
                    || new GuideSettings(TCameraApplication.getContext()).isStampBlankGuideEnabled()) {
                return handled;
            }

            longPressed = true;
            // touchSeconds is set straight to 1, so recording starts at once without waiting for
            // the shutter timer.
            touchSeconds = 1;
            startRecordingIfPressed();
            hideControls();
        } else {
            handled = super.onKeyLongPress(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (new GuideSettings(TCameraApplication.getContext()).isStampButtonGuideEnabled()
                    || new GuideSettings(TCameraApplication.getContext()).isStampHandGuideEnabled()
                    || new GuideSettings(TCameraApplication.getContext()).isStampBlankGuideEnabled()) {
                return super.onKeyUp(keyCode, event);
            }
            // Clears the long-press state and any shutter timer, so the next press starts fresh.
            if (longPressed) {
                longPressed = false;
            }
            if (touchTimer != null) {
                touchTimer.purge();
                touchTimer.cancel();
            }
            touchTimer = null;
            if (touchTask != null) {
                touchTask.cancel();
            }
            touchTask = null;
            touching = false;
            setButtonsEnabled(true);
            if (videoRecordingGuide.getVisibility() == View.VISIBLE) {
                videoRecordingGuide.clearAnimation();
                videoRecordingGuide.setVisibility(View.GONE);
                new GuideSettings(TCameraApplication.getContext()).setVideoGuideEnabled(false);
            }
            // A long press has started recording (touchSeconds 1), which stops here; from 3 s of
            // the key's own timing the clip goes to the result screen, under 3 s a photo is taken
            // instead. A shorter press takes a photo.
            if (touchSeconds >= 1) {

                recordStarted = false;
                if (audioRecorder != null) {
                    audioRecorder.setRecording(false);
                }
                isRecording = false;
                stopRecording();
                progressTimer.cancel();
                recordingTimeLayout.setVisibility(View.GONE);
                recordEndMs = System.currentTimeMillis();

                // For example, a press from 1000 ms to 4500 ms gives 3500, so the clip goes on,
                // while 1000 ms to 2500 ms gives 1500, so a photo is taken.
                if (event.getEventTime() - event.getDownTime() >= 3000) {
                    goToVideoResult();
                    showControls();
                    // No capture follows to enable the shutter that hideControls disabled.
                    takePictureButton.setEnabled(true);
                } else {
                    takePictureAction();
                    showControls();
                }
                touchSeconds = 0;
            } else {
                takePictureAction();
                showControls();
                touchSeconds = 0;
            }

        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Events on views other than the shutter go straight to the activity's touch handling.
        if (v == takePictureButton) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    Log.i("dev", "MotionEvent.ACTION_DOWN  mTackPicOnTouchMill = " + touchSeconds + ", mTackPicOnTouching = " +
                            touching);
                    // A timer starts 1 s after the press and fires every second after that, with a
                    // task that is handed this activity.
                    if (!touching) {

                        if (touchTimer != null) {
                            touchTimer.cancel();
                            touchTimer = null;
                        }

                        touchTimer = new Timer();
                        touchTask = new LongPressTimerTask(this);
                        touchTimer.schedule(touchTask, 1000, 1000);
                    }

                    if (cameraButtonGuide.getVisibility() == View.VISIBLE) {
                        cameraButtonGuide.clearAnimation();
                        cameraButtonGuide.setVisibility(View.GONE);
                        new GuideSettings(TCameraApplication.getContext()).setCameraButtonGuideEnabled(false);
                    }

                    // Other buttons are disabled and the shutter enlarges while it is held.
                    touching = true;
                    setButtonsEnabled(false);
                    zoomInAnimation(v);

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Release and cancel both stop the timer, so the press cannot be counted on.
                    // showControls shrinks the shutter again.
                    if (touchTimer != null) {
                        touchTimer.purge();
                        touchTimer.cancel();
                    }
                    touchTimer = null;
                    if (touchTask != null) {
                        touchTask.cancel();
                    }
                    touchTask = null;
                    touching = false;
                    setButtonsEnabled(true);
                    showControls();
                    if (videoRecordingGuide.getVisibility() == View.VISIBLE) {
                        videoRecordingGuide.clearAnimation();
                        videoRecordingGuide.setVisibility(View.GONE);
                        new GuideSettings(TCameraApplication.getContext()).setVideoGuideEnabled(false);
                    }
                    Log.i("dev", "MotionEvent.ACTION_UP  mTackPicOnTouchMill = " + touchSeconds + ", mTackPicOnTouching = "
                            + touching);
                    // After a recording, a hold of 3 s or more opens the video result; 1 or 2 s
                    // stops the clip and takes a photo instead.
                    if (touchSeconds >= 1) {

                        recordStarted = false;
                        if (audioRecorder != null) {
                            audioRecorder.setRecording(false);
                        }
                        isRecording = false;
                        stopRecording();
                        progressTimer.cancel();
                        recordingTimeLayout.setVisibility(View.GONE);
                        recordEndMs = System.currentTimeMillis();

                        if (touchSeconds >= 3) {
                            goToVideoResult();
                            topLayout.setVisibility(View.VISIBLE);
                            findViewById(R.id.stamp_button_layout).setVisibility(View.VISIBLE);
                            findViewById(R.id.filter_button_layout).setVisibility(View.VISIBLE);
                        } else {
                            takePictureAction();
                        }
                        touchSeconds = 0;
                        // Returning true consumes the release, so the shutter's click, which would
                        // take another photo, does not fire.
                        return true;
                    } else {
                        touchSeconds = 0;
                    }
                }
                break;
                default:
                    break;
            }
        }
        // For a short press this falls through. When it returns false, the button handles the
        // event itself and the tap reaches onClick, which takes the photo.
        return super.onTouchEvent(event);
    }

    /**
     * All three conditions are needed: a path, a non-empty one, and a file that exists.
     */
    private boolean hasBackgroundMusic() {
        return stickerSoundPath != null && !stickerSoundPath.isEmpty() && new File(stickerSoundPath).exists();
    }


    @Override
    protected void onPause() {
        // Pauses the wav recorder, frees the camera for other apps and stops the sticker sound.
        // The layout listener is removed to balance onResume.
        audioRecorder.pause();
        cameraManager.releaseCamera();
        stopPlayback();
        super.onPause();
        if (takePictureLayout != null && takePictureLayout.getViewTreeObserver() != null &&
                layoutListener != null) {
            takePictureLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onResume() {
        Log.d("CameraActivity", "onResume");
        super.onResume();
        // GpuSettings is static and shared, so this screen's helper, sticker type and flip are set
        // again on every resume.
        if (stickerHelper != null) {
            stickerHelper.setParam(stickersParam);
            GpuSettings.setStickerHelper(stickerHelper);
            if (stickersParam == null) {
                GpuSettings.setStickerType(StickerType.NO_STICKER);
            } else {
                GpuSettings.setStickerType(stickerHelper.getStickerType(stickersParam.type));
            }

            if (stickersParam == null) {
                GpuSettings.setFlip(false);
            } else {
                GpuSettings.setFlip(stickersParam.flip);
            }
        }
        try {
            if (cameraManager != null) {
                cameraManager.resume();
            }
            // The GL path reopens at once with no holder. The surface path reopens only if the
            // surface already exists; otherwise surfaceCreated does it.
            if (cameraManager.useGlPreview()) {
                if (preview != null) {
                    startPreview(null);
                }
            } else {
                if (customPreview != null && previewHolder != null && surfaceReady) {
                    startPreview(previewHolder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast("相机打开失败", false);
        }
        if (takePictureLayout != null && takePictureLayout.getViewTreeObserver() != null &&
                layoutListener != null) {
            takePictureLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        // Sticker sound stopped in onPause restarts here if the file is still there.
        if (hasBackgroundMusic()) {
            startPlayback();
        }
        audioRecorder.resume();
        // The shutter stays hidden if a list panel was left open.
        if (stampGroupLayout.getVisibility() == View.VISIBLE || stampChildListView.getVisibility() == View.VISIBLE || filterListView.getVisibility() == View.VISIBLE) {
            takePictureLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the launch extras and output Uri, so readIntentExtras can rebuild the screen from
        // this bundle.
        if (extras != null) {
            outState.putAll(extras);
        }
        outState.putParcelable(MediaStore.EXTRA_OUTPUT, outputUri);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("CameraActivity", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        Log.d("CameraActivity", "surfaceCreated");
        // Only the non-GL path registers this callback. It marks the surface ready and opens the
        // camera on it.
        surfaceReady = true;
        try {
            startPreview(surfaceholder);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast("相机打开失败", false);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d("CameraActivity", "surfaceDestroyed");
        surfaceReady = false;
        // Frees the camera when the surface goes; onPause also frees it.
        cameraManager.releaseCamera();
    }

    public Thread runDelayed(final Runnable runnable, final long delayTimeMs, final Handler handler) {
        Thread thread = null;
        // A delay of −1 runs the task on the calling thread and returns null. Any other value
        // sleeps on a new thread; an interrupt during the sleep drops the task. With a handler the
        // task is posted there, otherwise it runs on the worker.
        if (delayTimeMs == -1) {
            runnable.run();
        } else {
            thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(delayTimeMs);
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
        }

        return thread;
    }

    public void startAudioPlayback(long delayTimeMs) {
        // The track is built on the calling thread. startAudioPlayback passes a null handler, so
        // the write loop runs on the worker, where interrupt can reach it.
        prepareAudioTrack();
        this.playbackThread = runDelayed(new Runnable() {
            public void run() {
                // The worker takes its own reference, so releaseAudioTrack nulling the field does
                // not null it mid-loop.
                AudioTrack track = audioTrack;
                if (track == null || stickerSoundPath == null) {
                    return;
                }
                InputStream ins = null;
                try {
                    ins = new FileInputStream(stickerSoundPath);
                    pcmBuffer = new byte[bufferSize];
                    track.play();
                    int read;
                    // Plays the file once. The loop ends at end of file, when read returns −1, or
                    // on interrupt; each chunk is at most bufferSize bytes.
                    while (!Thread.currentThread().isInterrupted() && (read = ins.read(pcmBuffer)) > 0) {
                        track.write(pcmBuffer, 0, read);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (ins != null) {
                        try {
                            ins.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }, delayTimeMs, null);
    }


    private void showFilterName(FilterItem item) {
        // Cancelling the last fade fires its cancel listener, which hides the text. The
        // setVisibility at the end shows it again for the new name.
        if (tipAnimator != null) {
            tipAnimator.cancel();
        }
        if (item != null) {
            filterNameText.setText(item.name);
        }
        filterNameText.setAlpha(0.0F);
        // The keyframes 0 → 1 → 1 → 0 over 1000 ms fade in, hold and fade out, about a third of a
        // second each.
        tipAnimator = ObjectAnimator.ofObject(filterNameText, "alpha", new FloatEvaluator(), 0.0F, 1.0F, 1.0F, 0.0F);
        tipAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                filterNameText.setVisibility(View.GONE);
            }

            public void onAnimationCancel(Animator animation) {
                filterNameText.setVisibility(View.GONE);
            }
        });
        tipAnimator.setDuration(1 * 1000);
        tipAnimator.start();
        filterNameText.setVisibility(View.VISIBLE);
    }

    /**
     * 应用贴纸生效
     *
     * @param info
     */
    private void applySticker(DystickerChirdInfo info) {
        // A null info gives an empty param, which takes the sticker off. sticker is never null
        // after this, so the null branches below do not run.
        currentSticker = null;
        DyStickersParam sticker = null;
        if (info != null) {
            currentSticker = info;
            sticker = DystickerParser.toParam(info);
        } else {
            sticker = new DyStickersParam("");
        }

        stickersParam = sticker;
        if (stickerHelper == null) {
            stickerHelper = new StickerHelper(activityContext, false);
        }
        stickerHelper.setParam(sticker);
        // The sound path comes from the param just set, so clearing the sticker also clears its
        // sound.
        stickerSoundPath = stickersParam.soundPath;
        GpuSettings.setStickerHelper(stickerHelper);
        if (sticker == null) {
            GpuSettings.setStickerType(StickerType.NO_STICKER);
        } else {
            GpuSettings.setStickerType(stickerHelper.getStickerType(sticker.type));
        }
        if (sticker == null) {
            GpuSettings.setFlip(false);
        } else {
            GpuSettings.setFlip(sticker.flip);
        }
        // CameraManager is told after GpuSettings holds the new sticker.
        if (cameraManager != null) {
            cameraManager.onStickerChanged();
        }

        // The no-face hint and sound are refreshed last, once the new param is in place.
        updateNoFaceToast(sticker);
        reloadStickerAudio();
    }

    private void updateNoFaceToast(DyStickersParam param) {
        // Only types other than empty or "N" depend on a face. For those the hint shows while the
        // face count is 0 or less, and the face listener updates it later.
        if (param != null && (!TextUtils.isEmpty(param.type)) && !param.type.equals("N")) {
            if (cameraManager != null && cameraManager.getFaceCount() <= 0) {
                noFaceToast.setVisibility(View.VISIBLE);
            } else {
                noFaceToast.setVisibility(View.GONE);
            }
        } else {
            noFaceToast.setVisibility(View.GONE);
        }
    }

    /**
     * 下载贴纸集和
     *
     * @param item
     * @param autoApply
     */
    private void downloadSticker(DystickerChirdInfo item, final boolean autoApply) {
        StickerDownloader.download(item, new DownloadCallback() {
            @Override
            public void onDownloaded(final DystickerChirdInfo info) {
                // The callback may come off the UI thread. The sticker is applied only when
                // auto-apply was asked for and the download reached state 3, and the list is
                // redrawn either way.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (autoApply && info.state == 3) {
                            applySticker(info);
                        }
                        if (stampChildAdapter != null) {
                            stampChildAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * 动画缩小
     *
     * @param view
     */
    private void zoomOutAnimation(View view) {
        // Shrinks from the 1.53 press scale back to 1 over 100 ms, the reverse of zoomInAnimation.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX",
                new float[]{1.53f, 1.0f});
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY",
                new float[]{1.53f, 1.0f});
        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.playTogether(scaleXAnim, scaleYAnim);
        scaleAnimatorSet.setInterpolator(new DecelerateInterpolator());
        scaleAnimatorSet.setDuration(100);
        scaleAnimatorSet.start();
    }

    /**
     * 动画放大
     *
     * @param view
     */
    private void zoomInAnimation(View view) {
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX",
                new float[]{1.0f, 1.53f});
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY",
                new float[]{1.0f, 1.53f});
        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.playTogether(scaleXAnim, scaleYAnim);
        scaleAnimatorSet.setInterpolator(new DecelerateInterpolator());
        scaleAnimatorSet.setDuration(100);
        scaleAnimatorSet.start();
    }

    private void initCamera() {
        cameraManager = new CameraManager(this);

        // Audio frames from AudioCapture arrive at onAudioData.
        AudioCapture.setListener(this);

        cameraManager.setNoFaceToast(noFaceToast);

        // These use the field defaults, index 1 meaning off. loadSettings runs later and applies
        // the saved values.
        cameraManager.initDarkCorner(darkCornerIndex == 0);
        cameraManager.initFaceBlur(faceBlurIndex == 0);

        // Exactly one surface is shown. The GL view goes to CameraManager; the plain view
        // registers this activity for its surface callbacks.
        if (cameraManager.useGlPreview()) {
            customPreview.setVisibility(View.GONE);
            preview.setVisibility(View.VISIBLE);
            cameraManager.setGlSurfaceView((GLSurfaceView) preview);
        } else {
            customPreview.setVisibility(View.VISIBLE);
            preview.setVisibility(View.GONE);
            filterListView.setVisibility(View.GONE);

            previewHolder = customPreview.getHolder();
            previewHolder.addCallback(this);
            // The push-buffers type matters only before Android 3.0; later platforms ignore it.
            previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        cameraManager.prepare();
        // The no-face hint follows face detection only while a face-dependent sticker param is
        // set.
        cameraManager.setFaceListener(new FaceListener() {
            @Override
            public void onHaveFace(boolean haveFace) {
                if (stickersParam != null) {
                    if (!TextUtils.isEmpty(stickersParam.type) && !stickersParam.type.equals("N")) {
                        if (haveFace) {
                            noFaceToast.setVisibility(View.GONE);
                        } else {
                            noFaceToast.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noFaceToast.setVisibility(View.GONE);
                    }
                }
            }
        });

        // When a capture finishes, processImageData restores the controls; the rotation is not
        // used.
        cameraManager.setCaptureListener(new CaptureListener() {

            @Override
            public void onFinish(int rotation) {
                processImageData();
            }
        });
        audioRecorder = new AudioRecorder(getStoragePath() + "/TCamera" +
                "/output" + ".wav");
    }

    private void processImageData() {
        // Clears the wait counter and the photo list once the capture is done.
        updateAfterRecording();
        waitTicks = 0;
        photoInfoList = null;
    }


    /**
     * 加载最后一张照片的缩略图
     */
    private void loadLastThumbnail() {
        // A raw AsyncTask, so results travel as Object. The query asks for the 20 newest images
        // through the sort-order clause and stops at the first one with a mini thumbnail that is
        // not recycled, rotated by its EXIF data.
        new AsyncTask() {

            @Override
            protected Bitmap doInBackground(Object... params) {

                Cursor cursor = null;
                Bitmap thumb = null;
                try {
                    ContentResolver cr = getContentResolver();
                    cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images
                            .Media._ID,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA},
                            null, null, "date_added DESC LIMIT 20 OFFSET 0");
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.Images.Media._ID));
                            String path = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.Images.Media.DATA));
                            thumb = MediaStore.Images.Thumbnails.getThumbnail(
                                    cr, id, MediaStore.Images.Thumbnails.MINI_KIND,
                                    null);
                            // Entries without a usable thumbnail are skipped. An OutOfMemoryError
                            // or other failure leaves the result as it was.
                            if (thumb != null && !thumb.isRecycled()) {
                                thumb = BitmapUtils.rotateByExif(path, thumb);
                                break;
                            }
                        }
                    }

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return thumb;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // A null or recycled result falls back to the default camera thumbnail drawable.
                if (result != null) {
                    Bitmap thumb = (Bitmap) result;
                    if (!thumb.isRecycled()) {
                        pictureThumbnail.setImageBitmap(thumb);
                    } else {
                        pictureThumbnail.setImageResource(R.drawable.publisher_icon_camera_thumb_selector);
                    }
                } else {
                    pictureThumbnail.setImageResource(R.drawable.publisher_icon_camera_thumb_selector);
                }

            }

        }.execute(new Void[0]);
    }

    /**
     * 加载贴纸
     */
    private void loadDystickers(boolean background) {
        // The loading is delegated to DystickerLoadTask, which is given this activity and the
        // flag.
        new DystickerLoadTask(this, background).start(new Void[0]);
    }

    private void setButtonsEnabled(boolean isEnabled) {
        // The shutter and sticker buttons are left out, so they respond while the shutter is held.
        backButton.setEnabled(isEnabled);
        ratioButton.setEnabled(isEnabled);
        flashButton.setEnabled(isEnabled);
        gridButton.setEnabled(isEnabled);
        darkButton.setEnabled(isEnabled);
        blurButton.setEnabled(isEnabled);
        switchButton.setEnabled(isEnabled);
        pictureThumbnail.setEnabled(isEnabled);
        videoButton.setEnabled(isEnabled);
        filterButton.setEnabled(isEnabled);
        filterButtonLayout.setEnabled(isEnabled);
    }

    /**
     * 获取贴纸组列表
     */
    private void loadGroups() {

        // On success the group list is cached under "−1" and parsed, with the local group put
        // first. A failed request falls back to the cached copy; any other response is ignored.
        ResponseListener listener = new ResponseListener() {

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                if (response instanceof JsonApiResponse) {
                    JsonApiResponse currentResponse = (JsonApiResponse) response;
                    if (AppUtils.isSuccess(request, currentResponse)) {
                        new ResponseCache().save(activityContext, "type_dysticker_group_list",
                                "-1", currentResponse.toJsonString());
                        groupInfos = new DystickerParser().parseGroups(currentResponse);
                        addLocalGroup();
                        runOnUiThread(new Runnable() {

                            public void run() {
                                stampGroupAdapter.setData(groupInfos);
                                // Group 0 is selected and centred, and selectStickerGroup then
                                // picks the pushed or first real group and loads its stickers.
                                if (groupInfos.size() > 0
                                        && initialPosition < groupInfos.size()) {
                                    stampGroupListView.setSelectionFromLeft(
                                            initialPosition, AppState.screenWidth / 2 - AppUtils.dpToPx(37));
                                    stampGroupAdapter.setSelectedIndex(initialPosition);
                                    selectStickerGroup(fromPushGroupId);
                                }
                            }
                        });
                    } else {
                        String response_str = new ResponseCache().load(activityContext, "-1");
                        if (!TextUtils.isEmpty(response_str)) {
                            ApiResponse cache_response = JsonParser.parse(response_str);

                            if (cache_response instanceof JsonApiResponse) {
                                JsonApiResponse cache_currentResponse = (JsonApiResponse) cache_response;
                                //update UI
                                groupInfos = new DystickerParser().parseGroups(cache_currentResponse);
                                addLocalGroup();
                                runOnUiThread(new Runnable() {

                                    public void run() {
                                        stampGroupAdapter.setData(groupInfos);
                                        if (groupInfos.size() > 0
                                                && initialPosition < groupInfos.size()) {
                                            stampGroupListView.setSelectionFromLeft(
                                                    initialPosition, AppState.screenWidth / 2 - AppUtils.dpToPx(37));
                                            stampGroupAdapter.setSelectedIndex(initialPosition);
                                            selectStickerGroup(fromPushGroupId);
                                        }
                                    }
                                });
                            }
                        }

                    }
                }
            }
        };
        // Asks for the first page, since pageOffset stays 0.
        RequestManager.requestStickerGroups(0, pageOffset, false, listener);
    }

    /**
     * 根据组编号来查询具体贴纸集
     *
     * @param groupId 贴纸组编号
     */
    private void loadDystickerGroup(final long groupId) {

        // Same pattern as loadGroups, keyed by group id. A fresh response is cached and a failure
        // falls back to the cached copy, with both paths feeding loadStickerChildren.
        ResponseListener listener = new ResponseListener() {

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                if (response instanceof JsonApiResponse) {
                    JsonApiResponse currentResponse = (JsonApiResponse) response;
                    if (AppUtils.isSuccess(request, currentResponse)) {
                        new ResponseCache().save(activityContext,
                                "type_dysticker_category", "" + groupId,
                                currentResponse.toJsonString());
                        loadStickerChildren(currentResponse);
                    } else {
                        String response_str = new ResponseCache().load(activityContext, "" + groupId);
                        if (!TextUtils.isEmpty(response_str)) {
                            ApiResponse cache_response = JsonParser.parse(response_str);
                            if (cache_response instanceof JsonApiResponse) {
                                JsonApiResponse cache_currentResponse = (JsonApiResponse) cache_response;
                                loadStickerChildren(cache_currentResponse);
                            }
                        }
                    }
                }
            }
        };
        RequestManager.requestStickers(groupId, 0, pageOffset, false, listener);
    }

    /**
     * 加载 相应贴纸包中的贴纸列表
     *
     * @param currentResponse JsonApiResponse
     */
    private void loadStickerChildren(JsonApiResponse currentResponse) {
        // Replaces the child list. Stickers already on hand are matched by id and version and
        // counted in loadCount; the pushed sticker is handled only on the first load.
        childInfos = new DystickerParser().parseStickers(currentResponse);
        pendingIndex = -1;
        int loadCount = 0;
        if (childInfos != null && childInfos.size() > 0) {
            for (int i = 0; i < childInfos.size(); i++) {
                final DystickerChirdInfo chirdInfo = (DystickerChirdInfo) childInfos.get(i);
                if (chirdInfo != null) {
                    if (selectedStamps != null && selectedStamps.size() > 0) {
                        for (int selectedIndex = 0; selectedIndex < selectedStamps
                                .size(); selectedIndex++) {
                            DystickerChirdInfo selectedItem = (DystickerChirdInfo) selectedStamps
                                    .get(selectedIndex);
                            // Unlike the tap handler, a match here also needs an equal version, so
                            // a newer version stays in state 1 and is downloaded again.
                            if (selectedItem != null
                                    && selectedItem.id == chirdInfo.id
                                    && selectedItem.version.equals(chirdInfo.version)) {
                                chirdInfo.state = 3;
                                chirdInfo.localPath = selectedItem.localPath;
                                loadCount++;
                            }
                        }
                    }
                    // initialLoad is still true only on the first call, so a pushed sticker is
                    // downloaded and applied, or applied directly, once per screen.
                    if (chirdInfo.id == fromPushChildId && initialLoad.get()) {
                        pendingIndex = i;
                        if (chirdInfo.state == 1 && chirdInfo.id > 0) {
                            downloadSticker(chirdInfo, true);
                        } else if (chirdInfo.state == 3 && chirdInfo.id > 0) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    applySticker(chirdInfo);
                                    if (stampChildAdapter != null) {
                                        stampChildAdapter.setSelectedIndex(pendingIndex);
                                    }
                                }
                            });
                        }
                    } else if (chirdInfo.state == 1 && chirdInfo.id > 0 && chirdInfo.autoDownload) {
                        // Other stickers flagged for auto-download are fetched silently.
                        downloadSticker(chirdInfo, false);
                    }
                }
            }
        }
        initialLoad.set(false);
        // The empty item is added when some entries are not yet on hand, and pendingIndex shifts
        // to match. For example, 5 stickers with 2 on hand gives an empty item at 0, and a pushed
        // sticker at 3 moves to 4.
        if (loadCount < childInfos.size()) {
            DystickerChirdInfo firstInfo = new DystickerChirdInfo();
            firstInfo.isEmptyItem = true;
            childInfos.add(0, firstInfo);
            pendingIndex++;
        }
        // Adapter updates run on the UI thread, where the highlight is set from currentSticker.
        runOnUiThread(new Runnable() {

            public void run() {
                stampChildAdapter.setData(childInfos);
                markAppliedSticker();
            }
        });
    }

    /**
     * 选择相应的贴纸组item
     *
     * @param groupId 贴纸组编号
     */
    private void selectStickerGroup(long groupId) {
        // A positive id selects the matching group. Otherwise the first group with a positive id
        // is chosen.
        if (groupInfos != null) {
            for (int i = 0; i < groupInfos.size(); i++) {
                DystickerGroupInfo info = (DystickerGroupInfo) groupInfos.get(i);
                if (groupId > 0) {
                    if (info != null && info.id == groupId) {
                        loadDystickerGroup(info.id);
                        stampGroupAdapter.setSelectedIndex(i);
                        return;
                    }
                } else {
                    if (info != null && info.id > 0) {
                        loadDystickerGroup(info.id);
                        stampGroupAdapter.setSelectedIndex(i);
                        return;
                    }
                }
            }
            // Reached only when a positive requested id was not found; it falls back to the first
            // group with a positive id.
            for (int i = 0; i < groupInfos.size(); i++) {
                DystickerGroupInfo info = (DystickerGroupInfo) groupInfos.get(i);
                if (info != null && info.id > 0) {
                    loadDystickerGroup(info.id);
                    stampGroupAdapter.setSelectedIndex(i);
                    return;
                }
            }
        }
    }

    /**
     * initialLoad stays true until the first child load finishes, which limits pushed-sticker
     * handling to one time. selectionMade turns true on the first child tap.
     */
    private AtomicBoolean initialLoad = new AtomicBoolean(true);
    AtomicBoolean selectionMade = new AtomicBoolean(false);

    @Override
    public void applyTransition(boolean animation) {
        // Without animation the PUBLISHER_SHOW transition is used; with animation the other type
        // is.
        if (!animation) {
            ActivityAnimator.apply(this, animation, TransitionType.PUBLISHER_SHOW);
        } else {
            ActivityAnimator.apply(this, animation, TransitionType.RENREN_DEFAULT);
        }
    }

    public void onAnimationEnd() {
        // Each poll is worth 50 ms. After more than 2000 ms, at the 41st tick, it stops waiting
        // and restores the controls.
        if (waitTicks * 50 > TimeUnit.SECONDS.toMillis(2)) {
            updateAfterRecording();
        } else {
            // Once a result is pending, the photo editor opens only if no other screen has been
            // started yet.
            if (resultPending) {
                AppUtils.log("onAnimationEnd" + " needGoNext = " + readyToProceed);
                if (readyToProceed) {
                    goToPhotoEdit();
                    readyToProceed = false;
                }
            } else {
                // Checks again in 50 ms and counts the wait.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        onAnimationEnd();
                    }
                }, 50);
                ++waitTicks;
            }
        }
    }

    ObjectAnimator tipAnimator;
    /**
     * Only the sign of velocityX matters: a rightward fling moves to the previous filter and a
     * leftward one to the next. A single tap closes any open panel and brings back the shutter
     * row.
     */
    GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
            switchFilter(velocityX > 0);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (filterListView.getVisibility() == View.VISIBLE || stampGroupLayout.getVisibility() == View.VISIBLE) {
                hideGuides();
                setCameraControlsVisibility(View.VISIBLE);
            }
            return true;
        }
    });
    /**
     * The filter type in use. Taps and flings compare against it, so choosing the current type is
     * ignored.
     */
    VideoType currentFilterType = VideoType.R000;

    final void switchFilter(boolean swipeRight) {
        // For example, with index 3 selected, a leftward fling asks for 4; invalid indexes at
        // either end are ignored.
        int index = filterAdapter.getSelectedIndex();
        if (swipeRight) {
            index -= 1;
        } else {
            index += 1;
        }
        if (filterAdapter.isValidIndex(index)) {
            // Every valid swipe stores a new random value from 0 to 99, even when the filter type
            // does not change.
            double r = Math.random();
            new FilterPreference(TCameraApplication.getContext()).setRandomValue((int) (r * 100.0));
            new FilterPreference(TCameraApplication.getContext()).save();

            FilterItem filterItem = filterAdapter.getFilter(index);
            if (filterItem != null && currentFilterType != filterItem.type) {
                currentFilterType = filterItem.type;
                filterAdapter.setSelectedIndex(index);
                cameraManager.setFilter(currentFilterType);
                showFilterName(filterItem);
                filterListView.smoothScrollToPositionFromLeft(index, AppState.screenWidth / 2 - AppUtils.dpToPx(37));
            }
        }
    }

    @Override
    public boolean onAudioData(byte[] pcmData) {

        boolean isRecorded;
        // The first check skips the lock when idle. The second, under the lock, catches a stop
        // that ran while this thread was waiting, so the return value is true only when audio was
        // written.
        if (isRecording) {
            synchronized (recordLock) {
                // stopRecording may have run while this thread waited for the lock.
                if (!isRecording) {
                    return false;
                }
                VideoSdkManager.getInstance().writeAudio(pcmData);
                isRecorded = true;
            }
        } else {
            isRecorded = false;
        }
        return isRecorded;
    }
}

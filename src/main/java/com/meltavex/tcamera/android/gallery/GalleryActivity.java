/*
 * Lets the user pick photos, or one video, from device media in a grid with a slide-down album
 * list. The picked items are then returned to the caller, sent on to PhotoEditActivity, or handed
 * to an upload choice dialog. onCreate reads its settings from saved state or the launch intent,
 * wires the views, and starts two loads: LoadPhotosTask for the albums and GalleryPresenter for
 * the grid items in photoItems. Grid taps go through onPhotoItemClick, which keeps selectedPhotos
 * or selectedVideos, each item's selected flag and the album counters in step, then calls
 * updateDoneButton. The done button runs removeDeletedPhotos, then onPhotosPicked, then
 * finishWithPhotos. isBusy blocks repeat taps meanwhile, and onActivityResult copies the selection
 * back from the edit screen.
 */
package com.meltavex.tcamera.android.gallery;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tcamera.mx.R;
import com.meltavex.filter.gpuimage.util.FilterHelper;
import com.meltavex.tcamera.android.base.BaseUtils;
import com.meltavex.tcamera.android.base.ShowMode;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.activity.BaseActivity;
import com.meltavex.tcamera.android.img.ImageUtils;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.SpaceService;
import com.meltavex.tcamera.android.publisher.camera.CameraBroadcasts;
import com.meltavex.tcamera.android.publisher.image.ImageSizeChecker;
import com.meltavex.tcamera.android.publisher.photo.PhotoEditActivity;
import com.meltavex.tcamera.android.stat.StatLogBuilder;
import com.meltavex.tcamera.android.ui.CustomDialog;
import com.meltavex.tcamera.android.ui.MessageDialogBuilder;
import com.meltavex.tcamera.android.utils.AppState;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class GalleryActivity extends BaseActivity {

    /**
     * Keys shared by the launch extras and the saved-state bundle; readArguments reads both
     * sources through the same keys, so a key changed here changes both paths.
     */
    private static final String KEY_FILTER_MODE              = "gallery_filter_mode";
    private static final String KEY_UPLOAD_FROM_EXTRA        = "upload_from_extend_extra";
    private static final String KEY_UPLOAD_FROM              = "upload_from";
    private static final String KEY_REQUEST_CODE             = "request_code";
    private static final String KEY_PHOTO_INFO_LIST          = "photo_info_list";
    private static final String KEY_SELECTED_PHOTO_INFO_LIST = "selected_photo_info_list";
    private static final String KEY_IS_SINGLE_PHOTO          = "is_single_photo";
    private static final String KEY_TEXT                     = "text";
    private static final String KEY_NEED_PHOTO_EFFECT        = "need_photo_effect";
    private static final String KEY_FROM_H5                  = "form_h5";
    private static final String KEY_MAX_COUNT                = "max_count";
    private static final String KEY_SHOW_PREVIEW             = "show_preview";
    private static final String KEY_IMAGE_CAPTURE_URI        = "image_capture_uri";
    private static final String KEY_SHOW_CAMERA              = "show_camera";
    private static final String KEY_NEW_STATE                = "new_state";
    private static final String KEY_NEED_PUBLISH             = "need_publish";
    private static final String KEY_UPLOAD_REMIND_SELECTD_PHOTO_ID = "photo_upload_remind_selectd_photo_id";
    private final static String KEY_SELECT_VIDEO_FROM        = "select_video_from";
    private final static String KEY_FROM                     = "from";
    private final static String KEY_SAVED_PATH               = "saved_path";
    private final static String KEY_KEY                      = "key";
    private final static String KEY_CALLBACK                 = "callback";
    private final static String KEY_IS_SINGLE_VIDEO          = "is_single_video";

    /**
     * Static, so the value is shared by every instance and survives after this activity finishes;
     * it is only overwritten when the extras carry a non-empty URI string.
     */
    private static Uri     captureUri;
    /**
     * Used as maxCount whenever the extras carry no max count; it also decides the default of
     * showPreview through the maxCount > 1 test.
     */
    public  static int     defaultMaxCount                   = 30;
    public  static int     maxBatchEditCount                 = 9;

    LinearLayout           noPicContainer;
    private TextView       noPicTipOne;
    private TextView       noPicTipTwo;
    int maxCount;   //照片最大数量限制
    String text;
    private FrameLayout    rootLayout;        //主view
    private MediaScanReceiver mediaScanReceiver;
    private StorageHelper  storageHelper;
    PhotoQueryLoader       thumbnailLoader;
    /**
     * Album ids read from stored preferences; a list holding the single entry "-1" is treated as
     * every album by initPhotoList and refreshAlbumContent.
     */
    ArrayList              selectAlbumIds;
    ImageView              previewImage;	    //点击后显示的预览图片
    private MessageDialogBuilder uploadDialog;
    /**
     * Holds the caller's own extras bundle, so anything finishWithPhotos puts in it (the photo
     * list, the index) is returned alongside the caller's original extras; it is only set in photo
     * modes 1 and 2.
     */
    Bundle                 resultBundle;
    private ScaleAnimation scaleAnimation;
    private BroadcastReceiver photoSaveReceiver;
    private int            uploadFromExtra;
    private BroadcastReceiver videoPreviewReceiver;
    Context                selfContext;
    ListView               folderListView;
    LinearLayout           folderLayout;     //相册列表view
    GalleryPresenter       gridPresenter;
    private ProgressDialog processingDialog;
    ProgressDialog         loadingDialog;      // 加载照片列表时显示的ProgressDialog
    private CustomDialog   uploadLimitDialog;
    protected TextView     titleText;
    CustomDialog           popupMenu;
    int                    pendingRequestCount;
    PhotoGridAdapter       photoAdapter;
    TextView               doneButton;
    private View           titleRightView;
    private View           titleLeftView;
    private int            screenHeight;
    private ListView       folderListPopup;
    int                    itemSize;
    TextView               previewCountText;

    /**
     * Any value other than 1 or 2 selects the video key set in readArguments and
     * onSaveInstanceState.
     */
    int                    filterMode                          = 2; // 1 全部，2 照片，3 视频
    /**
     * PhotoInfoModel entries in pick order; this is the list returned to the caller, and
     * readArguments or onActivityResult may replace it with a caller-supplied list.
     */
    ArrayList              selectedPhotos                      = new ArrayList();      // 已选择的照片
    private ArrayList      selectedPhotoInfos                  = new ArrayList();      // 已选择的照片信息
    ArrayList              photoItems                          = new ArrayList();      // 分页加载的所有照片
    GridView               photoGrid                           = null;                 // 存放照片容器
    AlbumListAdapter       albumAdapter                        = new AlbumListAdapter(this);
    ArrayList              albumItems                          = new ArrayList();      // 存放相册List
    ArrayList              allPhotoPaths                       = new ArrayList();
    boolean                isSinglePhoto                       = true;   //单or多照片
    private boolean        showPreview                         = false;
    /**
     * Recomputed only by updateDoneButton in multi-photo mode, so in single-photo mode it keeps
     * its initial true.
     */
    boolean                canSelectMore                       = true;
    int                    uploadFrom                          = 0;
    int                    requestCode                         = 0;
    private int            newState                            = -1;
    boolean                fromH5                              = false;
    private boolean        needsCompression                    = false;
    /**
     * Set when the done button starts work; cleared by finishWithPhotos, by removeDeletedPhotos
     * when a file is gone, and by onResume when a refresh is allowed.
     */
    AtomicBoolean          isBusy                              = new AtomicBoolean(false);
    /**
     * Cleared after the edit screen returns a list, so the onResume that follows keeps isBusy set
     * while the automatic done click runs.
     */
    private boolean        isResumeRefresh                     = true;
    /**
     * True once the edit screen has returned a list; finishWithPhotos then returns that list
     * instead of opening the editor again, and onPhotosPicked skips the processing dialog.
     */
    private boolean        fromPhotoEdit                       = false;
    private boolean        needPhotoEffect                     = false;
    boolean                showCamera                          = false;
    private boolean        needPublish                         = false;
    private int            selectedPhotoId                     = -1;
    /**
     * True while exactly one video is selected; while it holds, every photo tap is refused and
     * only the same video can be tapped to unselect it.
     */
    boolean                isVideoSelected                     = false;
    private String         fromPage                            = null;
    private String         mSavedPath                          = null;
    String                 key                                 = null;
    String                 callback                            = null;
    int                    selectVideoFrom                     = 2;
    ArrayList              selectedVideoIds                    = new ArrayList();
    ArrayList              selectedVideoPaths                  = new ArrayList();
    ArrayList              selectedVideos                      = new ArrayList();
    private long           maxVideoDuration                    = 600000L;
    private long           minVideoDuration                    = 2000L;
    boolean                isSingleVideo                       = false;
    int                    refreshCount                        = 0;
    private ChoiceListener albumChoiceListener                 = new ChoiceListener(this);
    long                   mLastTimestamp                      = 0L;
    int                    selectedPhotoPosition               = -1; // 单选时已选照片在列表中的位置

    /** 媒体资源状态广播 */
    private BroadcastReceiver mediaStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an unmount closes the picker; this receiver is registered from the idle handler
            // in onCreate with the "file" scheme.
            if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * Gives the edit screen a starting photo only when effects are wanted and at most 9 photos
     * were picked; GIFs are skipped. Example: [a.gif, b.jpg of valid size] returns 1, and a list
     * of only GIFs returns -1.
     */
    private int findFirstUploadableIndex(ArrayList photos) {
        if (needPhotoEffect && photos.size() <= 9) {
            for (Iterator iterator = photos.iterator(); iterator.hasNext();) {
                PhotoInfoModel itemModel = (PhotoInfoModel) iterator.next();
                if (itemModel.filePath.endsWith(".gif")) {
                    continue;
                }
                if (ImageSizeChecker.isValidSize(itemModel.width, itemModel.height)) {
                    // indexOf looks the model up again rather than counting, so the result is the
                    // first entry equal to it.
                    return photos.indexOf(itemModel);
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Formats milliseconds as zero-padded clock text. Traces: 5,000 gives "00:05"; 75,000 gives
     * minutes 1, seconds 15, so "01:15"; 3,725,000 gives hours 1, minutes 2, seconds 5, so
     * "01:02:05". Under 1,000 the result is null, and 216,000,000 (60 hours) or more gives "60h+".
     */
    private String formatDuration(long duration) {
        if (duration < 1000) {
            return null;
        } else if (duration >= 1000 && duration < 60000) {
            return duration / 1000 < 10 ? "00:0" + duration / 1000 : "00:" + duration / 1000;
        } else if (duration >= 60000 && duration < 3600000) {
            long minutes = duration / 60000;
            // The remainder after whole minutes, in seconds: 75,000 % 60,000 = 15,000, then / 1000
            // = 15.
            long seconds = duration % 60000 / 1000;
            return (minutes < 10 ? "0" : "") + minutes + (seconds < 10 ? ":0" : ":") + seconds;
        } else if (duration >= 3600000 && duration < 216000000) {
            long hours = duration / 3600000;
            long minutes = duration % 3600000 / 60000;
            long seconds = duration % 3600000 % 60000 / 1000;
            return (hours < 10 ? "0" : "") + hours + (minutes < 10 ? ":0" : ":") + minutes
                    + (seconds < 10 ? ":0" : ":") + seconds;
        }
        return "60h+";
    }

    /**
     * Package-visible static bridge to the private method; the other static wrappers below follow
     * the same pattern for their private counterparts.
     */
    static String formatDuration(GalleryActivity activity, long duration) {
        return activity.formatDuration(duration);
    }

    /**
     * 读取配置
     *
     * @param extras
     */
    private final void readArguments(Bundle extras) {
        // Called with either the launch extras or the saved-state bundle; with null nothing is
        // read, and only the null-list and album-id steps below run.
        if (extras != null) {
            // A missing mode falls back to 2 (photos), so a caller that passes no mode gets the
            // photo key set.
            filterMode = extras.getInt(KEY_FILTER_MODE, 2);
            uploadFromExtra = extras.getInt(KEY_UPLOAD_FROM_EXTRA);
            selectedPhotoId = extras.getInt(KEY_UPLOAD_REMIND_SELECTD_PHOTO_ID, -1);

            // Video mode: only the video keys are read, and every photo field keeps its default,
            // including resultBundle, which stays unset.
            if (filterMode != 1 && filterMode != 2) {
                selectVideoFrom = extras.getInt(KEY_SELECT_VIDEO_FROM, 2);
                if (selectVideoFrom == 2) {
                    fromPage = extras.getString(KEY_FROM);
                    mSavedPath = extras.getString(KEY_SAVED_PATH);
                }
                key = extras.getString(KEY_KEY);
                callback = extras.getString(KEY_CALLBACK);
                isSingleVideo = extras.getBoolean(KEY_IS_SINGLE_VIDEO, false);
            } else {
                // The bundle object itself is kept, not a copy, so later writes into resultBundle
                // also change these extras.
                resultBundle = extras;

                isSinglePhoto = extras.getBoolean(KEY_IS_SINGLE_PHOTO, true);
                // Either list may be absent from the bundle and come back null; selectedPhotos is
                // replaced below when that happens.
                selectedPhotos = extras.getParcelableArrayList(KEY_PHOTO_INFO_LIST);
                selectedPhotoInfos = extras.getParcelableArrayList(KEY_SELECTED_PHOTO_INFO_LIST);

                uploadFrom = extras.getInt(KEY_UPLOAD_FROM, 0);
                requestCode = extras.getInt(KEY_REQUEST_CODE, 0);

                Log.i("yj", "uploadFrom is " + uploadFrom + ", requestCodes is " + requestCode);

                text = extras.getString(KEY_TEXT);
                needPhotoEffect = extras.getBoolean(KEY_NEED_PHOTO_EFFECT, false);
                fromH5 = extras.getBoolean(KEY_FROM_H5);
                needPublish = extras.getBoolean(KEY_NEED_PUBLISH, false);
                String uriPath = extras.getString(KEY_IMAGE_CAPTURE_URI);

                // An empty or absent string leaves the static captureUri as it was, possibly from
                // an earlier instance.
                if (!TextUtils.isEmpty(uriPath)) {
                    captureUri = Uri.parse(uriPath);
                    Log.d("GalleryActivity", captureUri.toString());
                }

                maxCount = extras.getInt(KEY_MAX_COUNT, defaultMaxCount);
                // The preview default follows maxCount: 30 gives true and 1 gives false, unless
                // the bundle sets the flag itself.
                showPreview = extras.getBoolean(KEY_SHOW_PREVIEW, maxCount > 1);
                showCamera = extras.getBoolean(KEY_SHOW_CAMERA, false);
                newState = extras.getInt(KEY_NEW_STATE, -1);
            }
        }

        AppUtils.log("content:" + text);

        // A null list becomes empty, so the loop below and every later size() call can rely on a
        // non-null list.
        if (selectedPhotos == null) {
            selectedPhotos = new ArrayList();
        }

        // Each photoId must parse as a decimal integer, or parseInt throws; an id of -1 is looked
        // up from the source path, and the result (possibly -1 again) is written back as a string.
        for (int i = 0; i < selectedPhotos.size(); i++) {
            int id = Integer.parseInt(((PhotoInfoModel) selectedPhotos.get(i)).photoId);
            String path = ((PhotoInfoModel) selectedPhotos.get(i)).sourcePath;

            if (id == -1) {
                id = StorageHelper.findPhotoId(this, path);
            }

            ((PhotoInfoModel) selectedPhotos.get(i)).photoId = String.valueOf(id);
        }

        // Album ids are read from the stored "selected_album_id" preference on every call,
        // whichever bundle was used.
        selectAlbumIds = AppUtils.readSelectedAlbumIds(this, "selected_album_id");
        Log.i("GalleryActivity", "mSelectAlbumIdList:" + selectAlbumIds.toString());
    }

    /**
     * Walks the view tree depth-first, detaching each background's drawable callback, then empties
     * each plain ViewGroup. AdapterView is skipped because its removeAllViews throws
     * UnsupportedOperationException. Children are visited before their parent is emptied, because
     * removed children could no longer be reached.
     */
    private final void releaseViews(View view) {

        if (view.getBackground() != null) {

            view.getBackground().setCallback(null);
        }

        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                releaseViews(((ViewGroup) view).getChildAt(i));
            }

            if (!(view instanceof AdapterView)) {

                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    static void onPhotoItemClick(GalleryActivity activity, GalleryViewHolder holder, int position) {
        activity.onPhotoItemClick(holder, position);
    }

    static void refreshAlbumContent(GalleryActivity activity, ArrayList selectedAlbumIds, int filterMode) {
        activity.refreshAlbumContent(selectedAlbumIds, filterMode);
    }

    /**
     * PhotoItem 单击事件
     */
    private final void onPhotoItemClick(GalleryViewHolder holder, int position) {
        // Out-of-range positions are ignored, for example a tap arriving after refreshAlbumContent
        // has cleared photoItems.
        if (position < 0 || position >= photoItems.size())
            return;
        PhotoItem item = (PhotoItem) photoItems.get(position);
        if (isVideoSelected) { // 是否已经选择了某个视频
            // With a video already selected, only that same video can be tapped (to unselect it);
            // any other video or photo only shows a toast.
            if (item.isVideo()) {
                if (!item.isSelected()) {
                    AppUtils.showToast("一次只能发布一条视频", false);
                    return;
                }
                // Unselecting clears all three video lists together, since they always hold the
                // same single video.
                item.setSelected(false);

                isVideoSelected = false;
                selectedVideoPaths.clear();
                selectedVideoIds.clear();
                selectedVideos.clear();
                if (photoAdapter != null) {
                    photoAdapter.notifyDataSetChanged();  //反选
                }
                updateDoneButton(selectedVideos.size());
            } else {
                AppUtils.showToast("照片和视频不能同时发布", false);
                return;
            }
        } else { // 当前未进行视频选择

            if (item.isVideo()) {

                // A video cannot join an existing photo selection.
                if (selectedPhotos.size() > 0) {
                    AppUtils.showToast("照片和视频不能同时发布", false);
                    return;
                }

                String videoId = String.valueOf(item.getId());
                isVideoSelected = true;
                // The lists are cleared before the add, so each holds exactly one entry; an item
                // whose isVideo() is true must be a VideoItem for the cast below.
                selectedVideoIds.clear();
                selectedVideoPaths.clear();
                selectedVideos.clear();

                // add to video list
                selectedVideoIds.add(videoId);
                selectedVideoPaths.add(item.getPath());
                selectedVideos.add((VideoItem) item);

                item.setSelected(true);

                if (photoAdapter != null) {
                    photoAdapter.notifyDataSetChanged();
                }

                updateDoneButton(selectedVideos.size());
            } else {
                String itemId = String.valueOf(item.getId());
                ImageView checkBox = holder.checkView;

                // A check view with no id or a thumbnail with no drawable is treated as a broken
                // image, and the tap is refused with a toast.
                if (checkBox.getId() == View.NO_ID) {
                    AppUtils.showToast(getString(R.string.gallery_image_error), false);
                    return;
                }
                if (holder.thumbView.getDrawable() == null) {
                    AppUtils.showToast(getString(R.string.gallery_image_error), false);
                    return;
                }

                int albumPosition = findAlbumPosition(item.getAlbumId());  //照片所属相册在相册列表中的位置
                // In multi-photo mode a selected photo is removed from selectedPhotos by id and
                // its album counter drops; in single-photo mode it stays selected.
                if (item.isSelected()) {//已经选中的照片
                    int index = ImageUtils.indexOfPhoto(itemId, selectedPhotos);
                    if (!isSinglePhoto && index >= 0) { // 单照片不反选
                        // Only when the removed photo was the last one picked are its checkbox and
                        // badge reset here; other cells are redrawn by the adapter refresh at the
                        // end.
                        boolean isLastOne = (index + 1 == selectedPhotos.size());
                        try {
                            selectedPhotos.remove(index);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        item.setSelected(false);
                        if (isLastOne) {
                            checkBox.setImageResource(R.drawable.publisher_checkbox_default_select);
                            if (holder.badgeView.getVisibility() == View.VISIBLE) {
                                holder.badgeView.setVisibility(View.GONE);
                            }
                        }
                    }
                    if (albumPosition >= 0 && albumPosition < albumItems.size()) {
                        if (!isSinglePhoto) {
                            ((AlbumItem) albumItems.get(albumPosition)).decreaseSelected();
                        }
                        else { // 单张
                            ((AlbumItem) albumItems.get(albumPosition)).selectedFlag = 0;
                        }
                    }
                } else {
                    // canSelectMore is false once updateDoneButton has counted maxCount photos in
                    // multi-photo mode; single-photo mode always passes.
                    if (canSelectMore) {
                        // 单张
                        if (isSinglePhoto) {
                            // 清空之前选择项目的选中标志
                            selectedPhotos.clear();
                            if (selectedPhotoPosition >= 0
                                    && selectedPhotoPosition < photoItems.size()) {
                                ((PhotoItem) photoItems
                                        .get(selectedPhotoPosition)).setSelected(false);
                            }
                            selectedPhotoPosition = position;
                        }
                        PhotoInfoModel itemModel = new PhotoInfoModel(itemId, item.getPath());
                        itemModel.albumId = item.getAlbumId();
                        // inJustDecodeBounds reads only the image header, so width and height are
                        // known without loading pixels; if decoding fails both are -1.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(item.getPath(), options);
                        itemModel.width = options.outWidth;
                        itemModel.height = options.outHeight;

                        selectedPhotos.add(itemModel);
                        checkBox.setImageResource(R.drawable.publisher_checkbox_select);

                        if (holder.badgeView.getVisibility() == View.GONE)
                            holder.badgeView.setVisibility(View.VISIBLE);

                        item.setSelected(true);

                        // Single-photo mode marks the album with a 0/1 flag; multi-photo mode
                        // keeps a count that the unselect branch decreases.
                        if (albumPosition >= 0 && albumPosition < albumItems.size()) {
                            if (isSinglePhoto) {
                                ((AlbumItem) albumItems.get(albumPosition)).selectedFlag = 1;
                            }
                            else {
                                ((AlbumItem) albumItems.get(albumPosition)).increaseSelected();
                            }
                        }

                        playScaleAnimation(holder.checkView);

                    } else {
                        String message = null;

                        // The batch-edit caller gets its own fixed 9-photo message; every other
                        // caller gets the resource text formatted with maxCount.
                        if (getExtraString("gallery_pick_from") != null
                                && getExtraString("gallery_pick_from").equals("photo_batch_edit")) {
                            message = "批量编辑最多支持9张照片";
                        }
                        else {
                            message = String.format(getString(R.string.gallery_toast_reach_max_num), maxCount);
                        }

                        // For uploadFrom 26 a dialog replaces the toast; any open copy is
                        // dismissed first so only one shows, and its positive button clicks done
                        // to submit the current selection.
                        if (uploadFrom == 26) {
                            if (uploadLimitDialog != null && uploadLimitDialog.isShowing())
                                uploadLimitDialog.dismiss();
                            String tip = String.format(getString(R.string.gallery_upload_max_num_title),
                                    maxCount);

                            uploadLimitDialog = new MessageDialogBuilder(this)
                                    .setTitle(tip)
                                    .setMessage(
                                            getResources().getString(R.string.gallery_upload_max_num_message))
                                    .setIcon(
                                            R.drawable.publisher_more_picture_left_icon)
                                    .setPositiveButton(R.string.mine_upload,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    doneButton.performClick();
                                                }
                                            })
                                    .setNegativeButton(R.string.dialog_cancel, null)
                                    .build();
                            uploadLimitDialog.show();
                        } else if (message != null) {
                            AppUtils.showToast(message, false);
                        }
                    }

                }

                // The refresh redraws every cell from the items' selected flags, which covers the
                // cells not updated directly above.
                if (photoAdapter != null) {
                    photoAdapter.notifyDataSetChanged();
                }
                updateDoneButton(selectedPhotos.size());
            }
        }
    }

    /**
     * 从相册刷新照片
     */
    private void refreshAlbumContent(ArrayList selectedAlbumIds, int filterMode) {
        // The grid list is emptied before reloading, so the presenter fills a fresh list.
        if (photoItems != null) {
            photoItems.clear();
        }

        // The done button reflects whichever selection exists, photos first; with neither it is
        // disabled.
        if (selectedPhotos.size() != 0) {
            updateDoneButton(selectedPhotos.size());
        }
        else if (selectedVideos.size() != 0) {
            updateDoneButton(selectedVideos.size());
        } else {
            updateDoneButton(0);
        }

        // A null or empty id list only refreshes the adapter, which now shows an empty grid since
        // the list was cleared above.
        if (selectedAlbumIds != null && selectedAlbumIds.size() > 0) {
            gridPresenter.setFilterMode(filterMode);
            // The single id "-1" stands for all albums, so no album filter is set.
            if (selectedAlbumIds != null && selectedAlbumIds.size() == 1 && selectedAlbumIds.get(0).equals("-1")) {
                gridPresenter.setAlbumFilter(null);
            } else {
                gridPresenter.setAlbumFilter(selectedAlbumIds);
            }
            // The current selection lists are handed to the presenter before load, as
            // initPhotoList also does.
            gridPresenter.setPhotos(selectedPhotos);
            gridPresenter.setSelectedPhotos(selectedPhotoInfos);
            gridPresenter.setSelectedVideos(selectedVideos);

            gridPresenter.load();

        } else {
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置按钮状态和位置
     */
    private final void updateDoneButton(final int selectedNum) {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so callers on any thread can use this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (selectedNum > 0) {
                    doneButton.setEnabled(true);
                } else {
                    doneButton.setEnabled(false);
                }

                // Single-photo mode only toggles enabled state; the label and canSelectMore are
                // left as they are.
                if (!isSinglePhoto) {
                    if (selectedNum > 0) {
                        // The count text is updated but kept hidden; the visible count is the bold
                        // number in the button label.
                        previewCountText.setText("" + selectedNum);  //显示选中的总数目
                        previewCountText.setVisibility(View.GONE);
                        doneButton.setText(Html.fromHtml(getString(R.string.mine_upload) + "<b>" + selectedNum
                                        + "</b>" + getString(R.string.gallery_upload_unit)));
                        // With maxCount 9, 8 selected leaves canSelectMore true and 9 sets it
                        // false, which onPhotoItemClick then enforces.
                        if (selectedNum < maxCount) {
                            canSelectMore = true;
                        } else {
                            canSelectMore = false;
                        }
                    } else {
                        doneButton.setText(getString(R.string.mine_upload));
                        previewCountText.setVisibility(View.GONE);
                        canSelectMore = true;
                    }
                }
            }
        });
    }

    /**
     * 选中后动画
     */
    private void playScaleAnimation(View checkBox) {
        // Built once and shared by all cells: it scales from 1.0 to 1.3 around the view's center
        // for 200 ms, then plays once in reverse, so the box pulses for 400 ms and ends at normal
        // size.
        if (scaleAnimation == null) {
            scaleAnimation = new ScaleAnimation(1.0F, 1.3F, 1.0F, 1.3F,
                    Animation.RELATIVE_TO_SELF, 0.5F,    //RELATIVE_TO_SELF表示相对于自己
                    Animation.RELATIVE_TO_SELF, 0.5F);
            scaleAnimation.setDuration(200);
            scaleAnimation.setRepeatCount(1);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            scaleAnimation.setInterpolator(new DecelerateInterpolator());
        }
        // Clearing first restarts the shared animation even if it is still running on this view.
        checkBox.clearAnimation();
        checkBox.startAnimation(scaleAnimation);
    }

    static void onPhotosPicked(GalleryActivity activity, ArrayList photos) {
        activity.onPhotosPicked(photos);
    }

    /**
     * 根据选择分析决定下一步动作
     * @param photos
     */
    private final void onPhotosPicked(ArrayList photos) {
        // Without usable storage the picker closes without calling setResult; the toast says
        // whether no SD card is inserted or space is the problem.
        if (!StorageHelper.isStorageAvailable()) {
            if (!StorageHelper.sdcardInserted) {
                AppUtils.showToastRes(R.string.gallery_toast_please_insert_sdcard, false);
            } else {
                AppUtils.showToast(getString(R.string.gallery_space_error), false);
            }

            finish();
            return;
        }

        // Only a single pick is checked for compression, using the ratio bounds given here; the
        // processing dialog shows only when no compression is needed, no edit result is pending
        // and the activity is not finishing.
        if (photos != null && photos.size() == 1) {
            needsCompression = ImageUtils.needsCompression(
                    ((PhotoInfoModel) photos.get(0)).sourcePath, 0.33333334F, 3.0F);
            if (!needsCompression && !fromPhotoEdit && !isFinishing()) {
                processingDialog.show();
            }
        }

        finishWithPhotos(photos);
    }

    /**
     * Linear search by album id that skips albums with no id; it returns -1 when none match or the
     * albums have not loaded yet, and callers check bounds before using the result.
     */
    private int findAlbumPosition(String albumId) {
        if (albumItems == null)
            return -1;
        for (int i = 0; i < albumItems.size(); i++) {
            AlbumItem item = (AlbumItem) albumItems.get(i);
            if (item.albumId == null)
                continue;
            if (item.albumId.equals(albumId))
                return i;
        }
        return -1;
    }

    private Intent createResultIntent(int resultCode) {
        return null;
    }

    static void finishWithPhotos(GalleryActivity activity, ArrayList photos) {
        activity.finishWithPhotos(photos);
    }

    /**
     * [确定]按钮
     */
    private final void finishWithPhotos(ArrayList photos) {
        // The dialog that onPhotosPicked may have just shown is closed before deciding the next
        // step.
        if (processingDialog.isShowing()) {
            processingDialog.dismiss();
        }

        // An empty list ends the picker with RESULT_CANCELED.
        if (photos.size() > 0) {
            // For uploadFrom 20 the photos go to albumChoiceListener and the item dialog prepared
            // in onCreate is built and shown; nothing is returned yet.
            if (uploadFrom == 20) {
                albumChoiceListener.setPendingPhotos(photos);
                uploadDialog.build().show();
            }
            else {
                Intent intent = new Intent();

                // The list is stored in the caller's own extras bundle, which every branch below
                // either forwards or returns.
                resultBundle.putParcelableArrayList(KEY_PHOTO_INFO_LIST, photos);
                int index = findFirstUploadableIndex(photos);
                // Any photo valid for editing sends the user to the edit screen, with "index"
                // pointing at the first valid one; a list back from the edit screen is returned.
                if (index >= 0 && !fromPhotoEdit) {
                    resultBundle.putInt("index", index);
                    intent.putExtras(resultBundle);
                    AppUtils.prepareIntent(intent);

                    Log.v("needGoNext Gallery", "进入");
                    new FilterHelper(this).prepare();

                    // Both branches start PhotoEditActivity; only request 10015 also forwards the
                    // request code as an extra.
                    if (requestCode == 10015) {
                        intent.putExtra(KEY_REQUEST_CODE, requestCode);
                        intent.setClass(GalleryActivity.this, PhotoEditActivity.class);
                    } else {
                        intent.setClass(GalleryActivity.this, PhotoEditActivity.class);
                    }
                    // An H5 caller gets the prepared editor intent back as its result instead of
                    // the editor being started here.
                    if (fromH5) {
                        setResult(RESULT_OK, intent);
                        finishPage(false);
                    } else {
                        startActivityForResult(intent, requestCode);
                    }
                } else if (needPhotoEffect && !fromPhotoEdit) {
                    AppUtils.showToast("您选择的照片不合规范", false);
                } else {
                    intent.putExtras(resultBundle);
                    setResult(RESULT_OK, intent);

                    finishPage(false);
                }

            }
            // Reached on every non-empty path, including after the editor is started, so the done
            // button works again at once.
            isBusy.set(false);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    static void updateDoneButton(GalleryActivity activity, int selectedNum) {
        activity.updateDoneButton(selectedNum);
    }

    /**
     * Any exception while checking, including a null name, counts as a missing file, so such
     * entries are dropped by removeDeletedPhotos.
     */
    private boolean fileExists(String filename) {
        boolean isExist = false;
        try {
            if (new File(filename).exists()) {
                isExist = true;
            }
        } catch (Exception e) {
        }
        return isExist;
    }

    /**
     * The loading dialog stays up until the presenter's callback dismisses it; initViews must
     * already have created it.
     */
    private void initPhotoList() {
        loadingDialog.show();

        // The presenter is created and loaded only once; later reloads go through
        // refreshAlbumContent.
        if (gridPresenter == null) {
            gridPresenter = new GalleryPresenter(photoItems, new GalleryPresenter.GalleryPresenterCallback() {

                @Override
                public void onLoadComplete() {
                    // After loading, the dialog closes, the preselection step runs against the
                    // fresh list, and the grid redraws.
                    loadingDialog.dismiss();
                    checkPreselectedPhoto();
                    if (photoAdapter != null) {
                        photoAdapter.notifyDataSetChanged();
                    }
                }
            });

            // Chooses the load mode and album filter. Video mode loads with no album filter. The
            // all-albums id "-1" in mode 1 also loads with no filter, using mode 3. In mode 2 it
            // loads mode 2 filtered by allPhotoPaths. Any other album list keeps filterMode and
            // selectAlbumIds as they are.
            int loadFilterMode = filterMode;
            ArrayList albumFilter = selectAlbumIds;
            if (filterMode == 3) {
                albumFilter = null;
                loadFilterMode = 3;
            } else if (selectAlbumIds != null && selectAlbumIds.size() == 1 && selectAlbumIds.get(0).equals("-1")) {
                if (filterMode == 1) {
                    albumFilter = null;
                    loadFilterMode = 3;
                } else {
                    loadFilterMode = 2;
                    albumFilter = allPhotoPaths;
                }
            }

            gridPresenter.setFilterMode(loadFilterMode);
            gridPresenter.setAlbumFilter(albumFilter);
            gridPresenter.setPhotos(selectedPhotos);
            gridPresenter.setSelectedPhotos(selectedPhotoInfos);
            gridPresenter.setSelectedVideos(selectedVideos);
            gridPresenter.load();
        }

    }

    /**
     * Removes at most one grid item, the first whose path matches.
     */
    private void removeSelectedPath(String photoPath) {
        for (int i = 0; i < photoItems.size(); i++) {
            if (((PhotoItem) photoItems.get(i)).getPath().equals(photoPath)) {
                photoItems.remove(i);
                break;
            }
        }
    }

    /**
     * 从动态更新页进入时预先选中指定照片（未指定时选中第一张）
     */
    final void checkPreselectedPhoto() {
        // Runs only for uploadFromExtra 3 with a loaded grid; in every other case the shared
        // preselect flag is cleared.
        if (uploadFromExtra == 3 && photoItems != null && photoItems.size() > 0) {

            // If the requested photo is already selected, nothing changes, so a repeat run cannot
            // add it twice.
            for (Iterator iterator = selectedPhotos.iterator(); iterator.hasNext();) {
                PhotoInfoModel itemModel = (PhotoInfoModel) iterator.next();

                if (("" + selectedPhotoId).equals(itemModel.photoId)) {
                    return;
                }
            }
            // The flag is set before the limit check below, so it is true even when the limit
            // blocks the pick.
            AppState.photoPreselected = true;
            // Falls back to the first grid item when no id was given or no item has that id.
            PhotoItem selectedItem = (PhotoItem) photoItems.get(0);
            if (selectedPhotoId != -1) {
                for (Iterator iterator = photoItems.iterator(); iterator.hasNext();) {
                    PhotoItem photoItem = (PhotoItem) iterator.next();
                    if (photoItem.getId() == selectedPhotoId) {
                        selectedItem = photoItem;
                        break;
                    }
                }
            }

            String photoId = String.valueOf(selectedItem.getId());
            int albumPosition = findAlbumPosition(selectedItem.getAlbumId());

            if (canSelectMore) {
                if (isSinglePhoto) {
                    selectedPhotos.clear();
                    if (selectedPhotoPosition >= 0 && selectedPhotoPosition < photoItems.size()) {
                        ((PhotoItem) photoItems.get(selectedPhotoPosition))
                                .setSelected(false);
                    }
                    // The preselected item's place in the grid, whose flag the next pick clears.
                    selectedPhotoPosition = photoItems.indexOf(selectedItem);
                }

                // This pick follows the same steps as a tap in onPhotoItemClick, including the
                // header-only size read.
                PhotoInfoModel itemModel = new PhotoInfoModel(photoId, selectedItem.getPath());
                itemModel.albumId = selectedItem.getAlbumId();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedItem.getPath(), options);
                itemModel.width = options.outWidth;
                itemModel.height = options.outHeight;

                selectedPhotos.add(itemModel);

                selectedItem.setSelected(true);
                if (albumPosition >= 0 && albumPosition < albumItems.size()) {
                    if (isSinglePhoto) {
                        ((AlbumItem) albumItems.get(albumPosition)).selectedFlag = 1;
                    } else {
                        ((AlbumItem) albumItems.get(albumPosition)).increaseSelected();
                    }
                }
            } else {
                String message = null;
                if (getExtraString("gallery_pick_from") != null
                        && getExtraString("gallery_pick_from").equals("photo_batch_edit")) {
                    message = "批量编辑最多支持9张照片";
                } else {
                    message = String.format(getString(R.string.gallery_toast_reach_max_num), maxCount);
                }

                if (message != null) {
                    AppUtils.showToast(message, false);
                }
            }

            // The done button is refreshed even when the limit blocked the pick.
            updateDoneButton(selectedPhotos.size());
        } else {
            AppState.photoPreselected = false;
        }
    }

    /**
     * 从存储介质读取照片相册数据
     */
    private void loadPhotos() {
        // Albums load on the task's thread; the callback switches to the UI thread before
        // replacing albumItems, and the second list it receives is not used.
        new LoadPhotosTask(new LoadPhotosTask.PhotoLoadedCallback() {
            @Override
            public void onLoaded(final ArrayList albums, final ArrayList totalNumList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        albumItems = albums;
                        albumAdapter.notifyDataSetChanged();
                    }
                });
            }
        }, filterMode).execute(new Object[0]);
    }

    private void initViews() {

        // Back arrow: first closes an open album list, then asks to confirm if photos are picked,
        // else cancels; a picked video gets no confirm.
        titleLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hideAlbumList()) {
                    titleText.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, getResources().getDrawable(R.drawable.icon_down_arrow), null);
                } else if (selectedPhotos.size() > 0) {
                    showCancelDialog();
                } else {
                    setResult(RESULT_CANCELED);
                    closePage(true, true);
                }
            }
        });

        // 5 dp gap between the title text and its arrow.
        titleText.setCompoundDrawablePadding(AppUtils.dpToPx(5));
        titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_down_arrow), null);
        // The title toggles the album list: it hides with album_out, or slides in from one full
        // height above over 350 ms with the adapter bound each time it opens, and the arrow flips
        // to match.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                anim.setDuration(350);
                anim.setZAdjustment(Animation.ZORDER_BOTTOM);
                if (folderLayout.getVisibility() == View.VISIBLE) {
                    Animation dismisscontentAnim = AnimationUtils.loadAnimation(GalleryActivity.this, R.anim.album_out);
                    folderLayout.clearAnimation();
                    folderLayout.setAnimation(dismisscontentAnim);  //消失动画
                    folderLayout.setVisibility(View.INVISIBLE);
                    titleText.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, getResources().getDrawable(R.drawable.icon_down_arrow), null);
                } else {
                    folderLayout.clearAnimation();
                    folderLayout.startAnimation(anim);

                    folderLayout.setVisibility(View.VISIBLE);
                    folderListView.setAdapter(albumAdapter);
                    titleText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.icon_up_arrow), null);
                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While busy, repeat taps only show a toast.
                if (isBusy.get()) {
                    AppUtils.showToast("已经点击确定了，就不要再点了嘛", false);
                } else {
                    StatLogBuilder.create("Tb").setAction("Ba").send();
                    // Photos: the busy flag is set, then removeDeletedPhotos drops missing files
                    // and continues to onPhotosPicked.
                    if (!isVideoSelected) {
                        if (selectedPhotos != null && selectedPhotos.size() > 0) {
                            String.valueOf(selectedPhotos.size());
                        }

                        isBusy.set(true);

                        if (requestCode == 10015 && !AppUtils.isNetworkAvailable(selfContext, false)) {
                        }
                        removeDeletedPhotos();
                    } else {//视频
                        isBusy.set(true);
                        // isVideoSelected is only true when a video was added, so index 0 exists.
                        float videoSize = ((VideoItem) selectedVideos.get(0)).getSize();

                        switch (selectVideoFrom) {
                            case 1:
                                // Only selectVideoFrom 1 checks size here; a larger video shows a
                                // tip dialog.
                                if (videoSize > 1.572864E7F) { // 15 MB
                                    new MessageDialogBuilder(GalleryActivity.this)
                                            .setMessage(getResources().getString(R.string.video_gallery_selected_tip2))
                                            .setNegativeButton(R.string.video_gallery_dialog_btn_positive, null)
                                            .build().show();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });

        // The adapter gets the activity itself; the transparent selector hides the default press
        // highlight.
        photoAdapter = new PhotoGridAdapter(this);
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setSelector(R.color.transparent);

        // Any touch on the grid first closes the album list; the helper's return value decides
        // whether the grid still handles the touch.
        photoGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (hideAlbumList()) {
                    titleText.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, getResources().getDrawable(R.drawable.icon_down_arrow), null);
                }
                return AppUtils.handleImageTouch(previewImage, event);
            }
        });

        photoGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        photoGrid.setOnItemClickListener(new PhotoItemClickListener(this)); // 为photoGrid设置item点击事件监听器

        // Neither dialog can be cancelled by the user, so each stays until the code dismisses it.
        processingDialog = new ProgressDialog(this);
        processingDialog.setMessage(getResources().getString(R.string.multiupload_processing));
        processingDialog.setCancelable(false);
        processingDialog.setIndeterminate(true);

        // Tapping the preview image hides it again.
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getVisibility() == View.VISIBLE) {
                    v.setVisibility(View.GONE);
                }
            }
        });

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.multiupload_loading));
        loadingDialog.setCancelable(false);
        loadingDialog.setIndeterminate(true);

        // Needs filterMode, which is why onCreate reads the arguments before calling initViews.
        updateAlbumTitle();
    }

    /**
     * Drops selections whose files no longer exist, then continues to onPhotosPicked only when
     * nothing was dropped.
     */
    final void removeDeletedPhotos() {
        boolean hasFileDeleted = false;

        int i = 0;
        while (i < selectedPhotos.size()) {
            String sourceFilePath = ((PhotoInfoModel) selectedPhotos.get(i)).sourcePath;

            // The index advances only when an entry is kept, since remove shifts later entries
            // down. Example: [missing A, present B]: A is removed at 0, B moves to 0 and is
            // checked next.
            if (!fileExists(sourceFilePath)) {
                selectedPhotos.remove(i);
                removeSelectedPath(sourceFilePath);
                hasFileDeleted = true;
            } else {
                i++;
            }
        }

        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }

        updateDoneButton(selectedPhotos.size());

        // After a drop the user must reselect, so busy and the edit-return flag are reset instead
        // of continuing.
        if (hasFileDeleted) {
            AppUtils.showToast("抱歉，您选择的照片已被删除请重新选择", false);
            isBusy.set(false);
            fromPhotoEdit = false;
        } else {
            onPhotosPicked(selectedPhotos);
        }
    }

    /**
     * 更新照片相册标题
     */
    private final void updateAlbumTitle() {
        // The title comes from the stored album name, with the all-entries label swapped to match
        // the mode: "全部图片" shows as "全部" in mode 1, and "全部" or "video" shows as "全部图片" in mode 2.
        if (filterMode == 1) {
            if (Prefs.getString("selected_album_name", "全部")
                    .equals("全部图片")) {
                setTitleText("全部");
            }
            else {
                setTitleText(Prefs.getString("selected_album_name", "全部"));
            }
        }
        else if (filterMode == 2) {
            if (Prefs.getString("selected_album_name", "全部图片")
                    .equals("全部")
                    || Prefs.getString("selected_album_name", "全部图片")
                            .equals("video")) {
                setTitleText("全部图片");
            } else {
                setTitleText(Prefs.getString("selected_album_name",
                        "全部图片"));
            }
        }
        else {
            // Video mode gets a fixed title with no arrow and no click handler, so the album list
            // cannot be opened.
            setTitleText("全部视频");
            titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            titleText.setOnClickListener(null);
        }
    }

    final void showCancelDialog() {
        new MessageDialogBuilder(this)
                .setTitle(getResources().getString(R.string.gallery_dialog_cancel_message))
                .setPositiveButton(getResources().getString(R.string.gallery_dialog_cancel_positive),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming finishes without calling setResult.
                                finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.gallery_dialog_cancel_negative),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).build().show();
    }

    private void registerVideoReceiver() {
        // Any broadcast with this action closes the picker.
        videoPreviewReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(videoPreviewReceiver, new IntentFilter(
                "GalleryActivity.action_video_preview_send"));

        // Registered here so H5 callers get the camera listener along with the video receiver.
        registerPhotoSaveReceiver();
    }

    private void registerPhotoSaveReceiver() {
        AppUtils.log("registerPhotoSaveReceiver()");
        // Only H5 callers listen: the receiver is registered before the save request is sent, so a
        // reply that comes right away is not missed. On the reply, captureUri is returned as the
        // result data, but only when one was given.
        if (fromH5) {
            photoSaveReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (captureUri != null) {
                        Intent result = new Intent();
                        result.setData(captureUri);
                        GalleryActivity.this.setResult(RESULT_OK, result);
                        finish();
                    }
                }
            };
            registerReceiver(photoSaveReceiver, new IntentFilter(
                    CameraBroadcasts.PHOTO_SAVED_ACTION));
            sendBroadcast(new Intent(CameraBroadcasts.REQUEST_SAVE_ACTION));
        }
    }

    private void onVideoResume() {
    }

    /**
     * Treats a band around the visible rows as visible, widened by 6 on both sides with last at
     * least 15. Example: first 0 and last 9 give last 15, so positions 0 to 20 count as visible;
     * the grid must also be VISIBLE.
     */
    public boolean isPositionVisible(int position) {
        boolean visible = false;

        if (photoGrid == null) {
            return visible;
        }

        int first = photoGrid.getFirstVisiblePosition();
        int last = photoGrid.getLastVisiblePosition();

        if (last < 15) {
            last = 15;
        }

        if (photoGrid.getVisibility() == View.VISIBLE) {
            if (position > first - 6 && position < last + 6) {
                visible = true;
                Log.d("Gallery", "position " + position + " is visiable");
                return visible;
            }
        }

        Log.d("Gallery", "position " + position + " is invisiable");
        return visible;
    }

    public void setTitleText(String title) {
        // Titles over 10 characters keep the first 10 plus an ellipsis; a 12-character name
        // becomes 11 characters.
        if (title.length() > 10) {
            title = title.substring(0, 10) + "…";
        }
        titleText.setText(title);
    }

    @Override
    public void exitPage(boolean fromKey) {
        // A non-key exit navigates to the publisher screen; a key exit uses the base behavior.
        if (!fromKey) {
            BaseUtils.navigate(this, fromKey, ShowMode.PUBLISHER_SHOW);
        } else {
            super.exitPage(fromKey);
        }
    }

    /**
     * Returns true only when the list was open and has just been hidden; callers use this to reset
     * the arrow and to skip their own action.
     */
    public boolean hideAlbumList() {
        boolean hidden = false;
        if (folderLayout.getVisibility() == View.VISIBLE) {
            Animation dismisscontentAnim = AnimationUtils.loadAnimation(this, R.anim.album_out);
            folderLayout.clearAnimation();
            folderLayout.setAnimation(dismisscontentAnim);
            folderLayout.setVisibility(View.INVISIBLE);
            hidden = true;
        }
        return hidden;
    }

    public void previewSelectedPhotos() {
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            startActivityForResult(createResultIntent(0), 151);
        }
        if (selectedVideos != null && selectedVideos.size() > 0) {
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("GalleryActivity", "onActivityResult()");
        // 151 is the preview request, and the edit screen is started with the caller's request
        // code. A result from any of these syncs the selection.
        if (requestCode == 151 || requestCode == 10011 || requestCode == this.requestCode) {
            switch (resultCode) {
                case RESULT_OK:
                    // With no data the current selection is kept; an empty returned list cancels
                    // and finishes, passing data on.
                    if (data != null) {
                        selectedPhotos = data.getParcelableArrayListExtra(KEY_PHOTO_INFO_LIST);
                    }
                    if (selectedPhotos != null) {
                        if (selectedPhotos.size() <= 0) {
                            setResult(RESULT_CANCELED, data);
                            finish();
                            break;
                        }
                        // The window hides for 1.5 s while an automatic done click returns the
                        // edited list. Since fromPhotoEdit is set, finishWithPhotos returns the
                        // list instead of reopening the editor. onResume, which follows this
                        // callback, skips its refresh because isResumeRefresh is false.
                        setVisible(false);
                        doneButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setVisible(true);
                            }
                        }, 1500L);
                        fromPhotoEdit = true;
                        isResumeRefresh = false;
                        doneButton.performClick();
                    }
                    break;
                case RESULT_CANCELED: {
                    // Backing out of the editor allows the next onResume to refresh and clear
                    // busy.
                    isResumeRefresh = true;
                    ArrayList photos = null;
                    if (data != null) {
                        photos = data.getParcelableArrayListExtra(KEY_PHOTO_INFO_LIST);
                    }
                    // The editor's list replaces the selection; every grid flag is cleared, then
                    // set again by matching each model's filePath.
                    if (photos != null && photos.size() >= 0) {
                        Log.i("yj", "some pic added in PhotoEditActivity");
                        selectedPhotos.clear();
                        selectedPhotos.addAll(photos);
                        for (int i = 0; i < photoItems.size(); i++) {
                            ((PhotoItem) photoItems.get(i)).setSelected(false);
                        }
                        for (int i = 0; i < selectedPhotos.size(); i++) {
                            PhotoInfoModel model = (PhotoInfoModel) selectedPhotos.get(i);
                            // photoId must parse as an integer, or valueOf throws.
                            int photoId = Integer.valueOf(model.photoId);
                            String filePath = model.filePath;
                            int j;
                            for (j = 0; j < photoItems.size(); j++) {
                                if (((PhotoItem) photoItems.get(j)).getPath().equals(filePath)) {
                                    ((PhotoItem) photoItems.get(j)).setSelected(true);
                                    break;
                                }
                            }
                            // 编辑页新增的照片不在列表中时插入到最前面
                            if (j == photoItems.size()) {
                                PhotoItem newItem = new PhotoItem();
                                // A photo added in the editor is inserted at the top only if its
                                // id resolves; otherwise it stays selected but has no grid item.
                                if (photoId == -1) {
                                    photoId = StorageHelper.findPhotoId(TCameraApplication.getInstance(), model.filePath);
                                }
                                if (photoId != -1) {
                                    newItem.setId(photoId);
                                    newItem.setPath(model.filePath);
                                    newItem.setSelected(true);
                                    newItem.setAlbumId(model.albumId);
                                    newItem.setVideo(false);
                                    newItem.setWidth(model.width);
                                    newItem.setHeight(model.height);
                                    photoItems.add(0, newItem);
                                }
                            }
                        }
                        photoAdapter.notifyDataSetChanged();
                        updateDoneButton(selectedPhotos.size());
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape uses 5 columns and a 5 dp tip margin, portrait 3 columns and 26 dp; itemSize
        // is only set in onStart.
        super.onConfigurationChanged(newConfig);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) noPicTipTwo.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            photoGrid.setNumColumns(5);
            layoutParams.topMargin = AppUtils.dpToPx(5);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            photoGrid.setNumColumns(3);
            layoutParams.topMargin = AppUtils.dpToPx(26);
        }
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // The scan/eject receiver needs the "file" data scheme, because these broadcasts carry a
        // file URI and a filter without a data scheme would not match them.
        Log.v("GalleryActivity", "onCreate()");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addDataScheme("file");

        mediaScanReceiver = new MediaScanReceiver(this);
        registerReceiver(mediaScanReceiver, intentFilter);

        super.onCreate(savedInstanceState);
        selfContext = this;
        setContentView(R.layout.v5_7_gallery_activity);
        rootLayout = findViewById(R.id.gallery_layout);
        titleLeftView = findViewById(R.id.title_left_iv);
        titleText = findViewById(R.id.title_middle_tv);
        doneButton = findViewById(R.id.gallery_btn_preview_done);
        previewCountText = findViewById(R.id.gallery_preview_count);

        // Saved state takes priority over the launch intent; both are read with the same keys.
        if (savedInstanceState != null) {
            readArguments(savedInstanceState);
        } else {
            Intent intent = getIntent();  //获取启动Intent
            if (intent != null) {
                readArguments(intent.getExtras());  //读取参数
            }
        }

        titleRightView = findViewById(R.id.title_right_view);
        // The right title view only shows in multi-photo mode.
        if (isSinglePhoto) {
            titleRightView.setVisibility(View.GONE);
        } else {
            titleRightView.setVisibility(View.VISIBLE);
        }

        // uploadFrom 26 starts with the plain upload label.
        if (uploadFrom == 26) {
            doneButton.setText(getString(R.string.mine_upload));
        }

        noPicContainer = findViewById(R.id.gallery_nopic_container);
        noPicTipOne = findViewById(R.id.gallery_no_pic_tip1);
        noPicTipTwo = findViewById(R.id.gallery_nopic_tip2);

        // The empty-grid text depends on the mode; video mode hides the second tip.
        if (filterMode == 3) {
            noPicTipOne.setText(getResources().getString(R.string.gallery_no_video_tip1));
            noPicTipTwo.setVisibility(View.INVISIBLE);
        } else {
            noPicTipOne.setText(getResources().getString(R.string.gallery_no_pic_tip1));
            noPicTipTwo.setVisibility(View.VISIBLE);
        }

        photoGrid = findViewById(R.id.gallery_image_grid);
        previewImage = findViewById(R.id.gallery_preview_iv);

        // Needs every view found above and the arguments already read.
        initViews();                                                                            //初始化所有的view信息

        folderListPopup = new ListView(this);
        folderListPopup.setBackgroundResource(R.drawable.gallery_album_list_bg);
        folderListPopup.setDivider(null);
        folderListPopup.setCacheColorHint(Color.TRANSPARENT);
        folderListPopup.setFadingEdgeLength(0);
        folderListPopup.setVerticalFadingEdgeEnabled(false);
        folderListPopup.setScrollbarFadingEnabled(true);
        folderListPopup.setOverScrollMode(View.OVER_SCROLL_NEVER);

        folderListView = findViewById(R.id.gallery_pictures_floder_list);
        folderLayout = findViewById(R.id.gallery_pictures_floder_layout);

        storageHelper = new StorageHelper();
        thumbnailLoader = new PhotoQueryLoader(this);
        // Set up once here; finishWithPhotos calls build each time it shows the dialog. Item taps
        // go to albumChoiceListener, and cancel ends the picker with RESULT_CANCELED.
        uploadDialog = new MessageDialogBuilder(this);
        uploadDialog
        .setTitle(
                getResources().getString(
                        R.string.ChatListAdapter_java_1))
        .setItems(
                getResources()
                        .getStringArray(
                                R.array.select_chat_background_items),
                albumChoiceListener)
        .setNegativeButton(
                getResources().getString(
                        R.string.feed_dialog_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });

        // Registers the unmount receiver once the main queue is first idle; returning false
        // removes the handler, so it runs only once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
                mediaFilter.addDataScheme("file");
                registerReceiver(mediaStateReceiver, mediaFilter);
                return false;
            }
        });

        // Order matters: receivers first, then albums, then the grid load, which shows the loading
        // dialog created by initViews.
        registerVideoReceiver();
        loadPhotos();
        initPhotoList();
        startService(new Intent(this, SpaceService.class)); //开启service

        // Turns auto-upload off in stored prefs each time the picker opens.
        new Prefs(TCameraApplication.getInstance()).setAutoUpload(false);
    }

    @Override
    protected final void onDestroy() {
        // Dialogs are closed, receivers unregistered and the view tree released before the service
        // started in onCreate is stopped.
        super.onDestroy();
        Log.v("GalleryActivity", "onDestroy()");
        releaseResources();

        if (processingDialog != null) {
            processingDialog.dismiss();
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (mediaScanReceiver != null) {
            unregisterReceiver(mediaScanReceiver);
        }

        if (mediaStateReceiver != null) {
            unregisterReceiver(mediaStateReceiver);
        }

        if (videoPreviewReceiver != null) {
            unregisterReceiver(videoPreviewReceiver);
        }

        if (photoSaveReceiver != null) {
            unregisterReceiver(photoSaveReceiver);
        }

        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
        // 解除背景回调并移除子视图
        releaseViews(findViewById(R.id.gallery_layout));
        stopService(new Intent(this, SpaceService.class));
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the title's back arrow and is always consumed; the non-null check means the
        // views have been found.
        if (keyCode == KeyEvent.KEYCODE_BACK && titleLeftView != null) {
            if (hideAlbumList()) {
                titleText.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, getResources().getDrawable(R.drawable.icon_down_arrow), null);
            } else if (selectedPhotos.size() > 0) {
                showCancelDialog();
            } else {
                setResult(RESULT_CANCELED);
                closePage(true, true);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected final void onPause() {
        // Thumbnail loading is marked inactive and paused while the activity is hidden.
        Log.v("GalleryActivity", "onPause()");
        super.onPause();
        if (thumbnailLoader != null) {
            thumbnailLoader.setActive(false);
            thumbnailLoader.setPaused(true);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.v("GalleryActivity", "onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // When a refresh is allowed, loading resumes, the grid redraws and busy is cleared so the
        // done button works.
        Log.v("boyang", "onResume()");
        super.onResume();
        if (isResumeRefresh) {
            if (thumbnailLoader != null) {
                thumbnailLoader.setPaused(false);
            }
            if (photoAdapter != null) {
                photoAdapter.notifyDataSetChanged();
            }
            isBusy.set(false);
        }
        if (uploadFromExtra == 1) {
            onVideoResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same key set that readArguments reads back, chosen by the same mode test;
        // newState and the preselect photo id are not written, so after recreation they are back
        // to -1.
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_FILTER_MODE, filterMode);
        outState.putInt(KEY_UPLOAD_FROM_EXTRA, uploadFromExtra);

        outState.putInt(KEY_UPLOAD_FROM, uploadFrom);
        outState.putInt(KEY_REQUEST_CODE, requestCode);

        if (filterMode != 1 && filterMode != 2) {
            outState.putInt(KEY_SELECT_VIDEO_FROM, selectVideoFrom);
            if (selectVideoFrom == 2) {
                outState.putString(KEY_FROM, fromPage);
                outState.putString(KEY_SAVED_PATH, mSavedPath);
            }
            outState.putString(KEY_KEY, key);
            outState.putString(KEY_CALLBACK, callback);
            outState.putBoolean(KEY_IS_SINGLE_VIDEO, isSingleVideo);
        } else {
            outState.putParcelableArrayList(KEY_PHOTO_INFO_LIST, selectedPhotos);
            outState.putParcelableArrayList(KEY_SELECTED_PHOTO_INFO_LIST, selectedPhotoInfos);
            outState.putBoolean(KEY_IS_SINGLE_PHOTO, isSinglePhoto);
            outState.putString(KEY_TEXT, text);
            outState.putBoolean(KEY_NEED_PHOTO_EFFECT, needPhotoEffect);
            outState.putBoolean(KEY_FROM_H5, fromH5);
            outState.putBoolean(KEY_NEED_PUBLISH, needPublish);
            if (captureUri != null) {
                // The whole URI is saved. readArguments parses it back with Uri.parse.
                outState.putString(KEY_IMAGE_CAPTURE_URI, captureUri.toString());
            }

            outState.putInt(KEY_MAX_COUNT, maxCount);
            outState.putBoolean(KEY_SHOW_PREVIEW, showPreview);
            outState.putBoolean(KEY_SHOW_CAMERA, showCamera);
        }

        Log.v("GalleryActivity", "onSaveInstanceState()");
    }

    @Override
    protected void onStart() {
        // Column count and cell size follow the orientation. Example with 8 dp = 24 px: a 1080 px
        // portrait width gives (1080 - 96) / 3 = 328. A 1920 px landscape width gives (1920 - 144)
        // / 5 = 355 after integer division. The gutters are the column count plus one.
        Log.v("GalleryActivity", "onStart()");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            photoGrid.setNumColumns(5);
            itemSize = (screenWidth - AppUtils.dpToPx(8) * 6) / 5;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            photoGrid.setNumColumns(3);
            itemSize = (screenWidth - AppUtils.dpToPx(8) * 4) / 3;
        }
        // The done button is synced from whichever selection exists; a video selection also
        // re-marks grid items by path and sets isVideoSelected again.
        if (selectedPhotos.size() != 0)
            updateDoneButton(selectedPhotos.size());
        else if (selectedVideos.size() != 0) {
            updateDoneButton(selectedVideos.size());
            Log.i("yj", "若mSelectedVideoList的大小不为0，则mSelectedIdList、mSelectedPathList的大小也不为0:" + selectedVideoIds.size() + "," + selectedVideoPaths.size() + "," + selectedVideos.size());
            for (int i = 0; i < photoItems.size(); i++) {
                ((PhotoItem) photoItems.get(i)).setSelected(false);
            }
            for (int j = 0; j < selectedVideos.size(); j++) { //遍历已经选中的列表,进行选中操作
                for (int i = 0; i < photoItems.size(); i++) {
                    if (((PhotoItem) photoItems.get(i)).getPath().equals(((VideoItem) selectedVideos.get(j)).getPath())) {
                        ((PhotoItem) photoItems.get(i)).setSelected(true);
                        isVideoSelected = true;
                        break;
                    }
                }
            }
        } else
            updateDoneButton(0);
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.v("GalleryActivity", "onStop()");
        super.onStop();
    }

    @Override
    public void setTitle(int resId) {
        // Titles set by resource go through setTitleText, so the 10-character limit applies to
        // them too.
        setTitleText(getResources().getString(resId));
    }
}

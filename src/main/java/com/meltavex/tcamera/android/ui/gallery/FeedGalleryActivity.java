/*
 * Shows a swipeable pager over one PhotographerData's photos, GIFs and videos, and lets the user
 * save, share or delete the item on screen. The launching screen passes the data and a start index
 * through start(). onCreate reads them in initData, then initViews wires the pager, whose
 * onPageSelected sets currentPosition and calls loadMedia to request that item's detail from the
 * server. currentPosition indexes the parallel lists urls, thumbs, shareUrls, ids and types, and
 * every save, share and delete path reads those lists at that index. The save button picks
 * shareMode and opens the video or gif panel; a panel button then sets shareChannel and calls
 * shareSelected or a save routine.
 */
package com.meltavex.tcamera.android.ui.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.network.RequestManager;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.activity.BaseActivity;
import com.meltavex.tcamera.android.stat.StatLogBuilder;
import com.meltavex.tcamera.android.thirdPart.share.ThirdShareActivity;
import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboShare;
import com.meltavex.tcamera.android.ui.MessageDialog;
import com.meltavex.tcamera.android.ui.MessageDialogBuilder;
import com.meltavex.tcamera.android.ui.video.SingleVideoView;
import com.meltavex.tcamera.android.ui.video.VideoDownloader;
import com.meltavex.tcamera.android.utils.AppState;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeedGalleryActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * JPEG saves from saveImage are written here. The path ends with a separator so a file name
	 * can be appended directly, and ensureSaveDir creates the folder on demand.
	 */
	private String savePath = Environment.getExternalStorageDirectory()
			+ File.separator + "Pictures" + File.separator + "小贴" + File.separator;
	/**
	 * Item set being shown. Its lists urls, thumbs, shareUrls, ids and types are read by the same
	 * index and must stay the same length, because deleteWork removes that index from each one.
	 */
	PhotographerData photographer;

	PhotographerData photoGroup;
	
	/**
	 * One-based index shown in the counter; position 0 shows as "1/N".
	 */
	private int photoNumber;
	
	/**
	 * Zero-based start index taken from the intent. refreshPhotos also falls back to it when
	 * pendingIndex is out of range.
	 */
	private int position;

	private RelativeLayout backButton;

	private TextView saveText;
	
	private TextView deleteText;
	
	private ImageView videoSharePengyouquan;
	private ImageView videoShareQqZone;
    private ImageView videoShareLocal;
    private ImageView videoShareMeipai;
    
    /**
     * Panel shown for videos (type 2). gifShareLayout is the matching panel for all other items.
     */
    private RelativeLayout videoShareLayout;
    private ImageView videoShareWeibo;
    private ImageView videoShareQq;
    private ImageView videoShareWeixin;
    
    
    private RelativeLayout gifShareLayout;
    private ImageView gifShareWeibo;
    private ImageView gifShareQq;
    private ImageView gifShareWeixin;
    private ImageView gifSharePengyouquan;
    private ImageView gifShareQqZone;
    private ImageView gifShareLocal;
    
	TextView photoNumberText;

	RenrenPhotoViewPager photoPager;

	PhotoPagerAdapter pagerAdapter;
	
	List itemList = new ArrayList();
	
	/**
	 * Index every action works on. It starts at 0 and is set only in onPageSelected, and only when
	 * the pager index lies inside the types list.
	 */
	int currentPosition;
	
	int photoCount;
	
	/**
	 * Index refreshPhotos moves to after a delete. deleteWork sets it to the deleted slot clamped
	 * to the new last index, so it becomes -1 once the lists are empty.
	 */
	int pendingIndex = 0;
	
	int pagerCount;

	/**
	 * Server URL of the current video, filled by videoPlayReceiver and cleared on every page
	 * change. The video local-save button calls downloadVideo when this is set and downloadPhoto
	 * when it is null or empty.
	 */
	String videoUrl;

	/**
	 * shareSelected switches on this value; 0 matches no case, so nothing is shared.
	 */
	private int shareChannel = 0; // 1 qq, 2 qzone, 3 wx, 4 pyq, 5 wb, 6 meipai

	private String shareTitle = "";
	private String shareAppTitle = "";
	private String shareDesQqWx = "";
	private String shareImageDes = "";
	private String shareDesOther = "";
	/**
	 * Set by the save button: 5 for a video, 8 for a URL ending in .gif, 2 for any other image.
	 * shareSelected uses 2 to pick the app title and image texts, and the gif save button uses 8
	 * to choose prepareGifSave over saveImage.
	 */
	private int shareMode = 0;
	private boolean saving = false;

	/**
	 * Packs the data and the index into a Bundle under "data", which initData reads back, and
	 * starts this screen for a result with requestCode 111. Any exception is printed and
	 * swallowed, so a failed launch does not propagate to the caller.
	 */
	public static void start(FragmentActivity activity, PhotographerData photographerData, int position) {
        try {
            Intent intent = new Intent(activity, FeedGalleryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("photographer", photographerData);
            bundle.putInt("position", position);
            intent.putExtra("data", bundle);
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(
                    R.anim.activity_switch_pop_out_open_enter,
                    R.anim.activity_switch_pop_out_open_exit);
        } catch (Exception e) {
            e.printStackTrace();
        }

	}
	
	static int requestCode = 111;

	/**
	 * Built once at class load from AppUtils.getCacheDir(null), with a trailing slash so names can
	 * be appended.
	 */
	public final static String cacheDir = AppUtils.getCacheDir(null) + "/";
	
	/**
	 * Creates the cache folder if needed and returns a path named by the current time to the
	 * second (14 digits plus ".gif"). The file itself is not created, and two calls in the same
	 * second return the same name.
	 */
	public static File createGifFile()
	{
		File dir = new File(cacheDir);
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String fileName = timestamp + ".gif";
		return new File(dir, fileName);
	}
	
	/**
	 * Reads the launch bundle. If the intent or bundle is missing, photographer stays null and
	 * position stays 0, so photoCount stays 0. Afterwards it loads the share texts from resources.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getBundleExtra("data");
			if (bundle != null) {
				photographer = (PhotographerData) bundle.getSerializable("photographer");
				position = bundle.getInt("position");
			}
		}
		
		photoNumber = position + 1;
		
		if(photographer != null){
			photoCount = photographer.urls.size();
		}
		
		shareTitle = getString(R.string.share_videogif_default_title);
		shareAppTitle = getString(R.string.app_name);
		shareDesQqWx = getString(R.string.share_video_gif_des_qq_wx);
		shareImageDes = getString(R.string.share_image_des);
		shareDesOther = getString(R.string.share_video_gif_des_other);
		
		// Falls back to the default description when the localized resource is empty.
		if (TextUtils.isEmpty(shareDesQqWx)) {
		    shareDesQqWx = getString(R.string.share_videogif_default_des);
		}
		
		if (TextUtils.isEmpty(shareTitle)) {
		    shareTitle = getString(R.string.share_videogif_default_title);
		}
	}

	/**
	 * Must run after setContentView and initData, because it looks up views from the layout and
	 * builds the adapter and counter from photographer, position and photoCount.
	 */
	private void initViews() {
		backButton = findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedGalleryActivity.this.finish();
			}
		});

		// Hidden until onPageSelected finds a video.
		this.videoArrow = findViewById(R.id.videoarrow);
		videoArrow.setVisibility(View.GONE);
		videoArrow.setOnClickListener(this);

		photoNumberText = findViewById(R.id.textview_photo_number);
		photoNumberText.setText(photoNumber + "/" + photoCount);
		// The counter text is still updated on every scroll even though the view starts hidden.
		photoNumberText.setVisibility(View.GONE);
		
		saveText = findViewById(R.id.photographer_save_tv);
		saveText.setOnClickListener(this);
		
		deleteText = findViewById(R.id.photographer_delete_tv);
		deleteText.setOnClickListener(this);
		
		photoPager = findViewById(R.id.view_pager);
		// The activity is also passed as the adapter's click listener.
		pagerAdapter = new PhotoPagerAdapter(this, photographer, this,
				position);
		photoPager.setAdapter(pagerAdapter);
		photoPager.requestFocus();
		photoPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			    // Clears itemList whenever the pager's index differs from the last selected
			    // position.
			    if (currentPosition != photoPager.getCurrentIndex()) {
                    itemList.clear();
                }
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Rebuilds the counter from the pager's own count and index, so it follows the
				// page during a swipe.
				photoCount = photoPager.getPagerCount();
				photoNumber = photoPager.getCurrentIndex() + 1;
				photoNumberText.setText(photoNumber + "/" + photoCount);
			}

			@Override
			public void onPageSelected(int position) {
				// Ignores indexes outside the types list, so currentPosition never points past the
				// parallel lists.
				if (photoPager.getCurrentIndex() < 0
						|| photoPager.getCurrentIndex() >= photographer.types
								.size()) {
					return;
				}
				
				currentPosition = photoPager.getCurrentIndex();
				// Cleared so a URL from the previous video is not saved for this one;
				// videoPlayReceiver may fill it again.
				videoUrl = null;
				
				loadMedia();
				
				// Type 2 marks a video; only videos show the play arrow.
				if ((Integer) photographer.types.get(photoPager.getCurrentIndex()) == 2) {
				    videoArrow.setVisibility(View.VISIBLE);
                } else {
                    videoArrow.setVisibility(View.GONE);
                }

			}

		});
		// Jumps to the start item and tells the pager its count and current index, so the first
		// counter update and onPageSelected see the right index.
		photoPager.setCurrentItem(position);
		photoPager.setpagerCount(pagerCount);
		photoPager.setCurrentIndex(position);

        videoShareLayout = findViewById(R.id.video_select_share_to);
        videoShareWeibo = findViewById(R.id.video_select_share_to_weibo);
        videoShareQq = findViewById(R.id.video_select_share_to_qq);
        videoShareWeixin = findViewById(R.id.video_select_share_to_weixin);
        
        videoSharePengyouquan = findViewById(R.id.video_select_share_to_pengyouquan);
        videoShareQqZone = findViewById(R.id.video_select_share_to_qqzone);
        videoShareMeipai = findViewById(R.id.video_select_share_to_meipai);
        videoShareLocal = findViewById(R.id.video_select_share_to_bendi);
        
        gifShareLayout = findViewById(R.id.gif_select_share_to);
        gifShareWeibo = findViewById(R.id.gif_select_share_to_weibo);
        gifShareQq = findViewById(R.id.gif_select_share_to_qq);
        gifShareWeixin = findViewById(R.id.gif_select_share_to_weixin);
        
        gifSharePengyouquan = findViewById(R.id.gif_select_share_to_pengyouquan);
        gifShareQqZone = findViewById(R.id.gif_select_share_to_qqzone);
        gifShareLocal = findViewById(R.id.gif_select_share_to_bendi);
        
        videoShareLayout.setOnClickListener(this);
        videoShareWeibo.setOnClickListener(this);
        videoShareQq.setOnClickListener(this);
        videoShareWeixin.setOnClickListener(this);
        videoSharePengyouquan.setOnClickListener(this);
        videoShareQqZone.setOnClickListener(this);
        videoShareMeipai.setOnClickListener(this);
        videoShareLocal.setOnClickListener(this);
        
        gifShareLayout.setOnClickListener(this);
        gifShareWeibo.setOnClickListener(this);
        gifShareQq.setOnClickListener(this);
        gifShareWeixin.setOnClickListener(this);
        gifSharePengyouquan.setOnClickListener(this);
        gifShareQqZone.setOnClickListener(this);
        gifShareLocal.setOnClickListener(this);
	}

    /**
     * Reads the current item's entries and passes them to ThirdShareActivity.startShare with
     * shareChannel as the second argument, or to WeiboShare for channel 5. shareMode 2 (plain
     * image) swaps in the app title and image description; other modes use shareTitle with the
     * video/gif descriptions. Only channel 1 sends the shareUrls entry; the others send the urls
     * entry.
     */
    private void shareSelected() {
        switch (shareChannel) {
        // qq
        case 1:
            // Channels 1 and 2 check the network first. On failure channel 1 only shows a toast,
            // while channel 2 also closes the screen.
            if (!AppUtils.isNetworkAvailable(TCameraApplication.getInstance(), false)) {
                AppUtils.showToast(TCameraApplication.getInstance().getString(R.string.check_the_internet), false);
                return;
            }
            String shareUrlQQ = (String) photographer.shareUrls.get(currentPosition);

            ThirdShareActivity.startShare(this, 1, 5, false, shareUrlQQ, shareMode == 2 ? shareAppTitle
                    : shareTitle, shareMode == 2 ? shareImageDes : shareDesQqWx,
                    (String) photographer.thumbs.get(currentPosition), 5,
                    (String) photographer.thumbs.get(currentPosition));
            break;
        case 2:
            if (!AppUtils.isNetworkAvailable(TCameraApplication.getInstance(), false)) {
                AppUtils.showToast(TCameraApplication.getInstance().getString(R.string.check_the_internet), false);
                finish();
                return;
            }
            ThirdShareActivity.startShare(this, 2, 5, false, (String) photographer.urls.get(currentPosition),
                    shareMode == 2 ? shareAppTitle + " " + shareImageDes : shareTitle + " " + shareDesOther,
                    "", (String) photographer.thumbs.get(currentPosition), 5,
                    (String) photographer.thumbs.get(currentPosition));
            break;

        case 3:
            // For channel 3 in image mode, the thumbnail arguments are empty and the type argument
            // is 2 instead of 5.
            if (shareMode == 2) {
                ThirdShareActivity.startShare(this, 3, 5, false, (String) photographer.urls.get(currentPosition),
                        shareTitle, shareDesQqWx, "", 2 , "");
            } else {
                ThirdShareActivity.startShare(this, 3, 5, false, (String) photographer.urls.get(currentPosition),
                        shareTitle, shareDesQqWx, (String) photographer.thumbs.get(currentPosition),
                        5, (String) photographer.thumbs.get(currentPosition));
            }
            break;
        case 4:
            ThirdShareActivity.startShare(this, 4, 5, false, (String) photographer.urls.get(currentPosition),
                    shareMode == 2 ? shareAppTitle + " " + shareImageDes : shareTitle + " " + shareDesOther,
                    "", (String) photographer.thumbs.get(currentPosition), 5, (String) photographer.thumbs.get(currentPosition));
            break;
        case 5:
            // The thumbnail URL is appended directly after the text, with no separator.
            WeiboShare.getInstance(FeedGalleryActivity.this).share(this, (String) photographer.urls.get(currentPosition),
                    shareMode == 2 ? (shareAppTitle + " " + shareImageDes) + photographer.thumbs.get(currentPosition) : (shareTitle + " " + shareDesOther) + photographer.thumbs.get(currentPosition), "");
            break;
        case 6: // share meipai
            ThirdShareActivity.startShare(this, 6, 5, false, (String) photographer.urls.get(currentPosition),
                    "", "", (String) photographer.thumbs.get(currentPosition), 5, (String) photographer.thumbs.get(currentPosition));
            break;
        }
    }

	/**
	 * The mkdirs result is not checked. If the folder cannot be made, opening the stream in
	 * saveImage throws and shows the save-failed toast.
	 */
	private void ensureSaveDir() {
		File file = new File(savePath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Writes the adapter's current bitmap as a quality-100 JPEG named by timestamp into savePath,
	 * then broadcasts a media-scan request so the system gallery lists it. It returns with a
	 * loading toast if there is no adapter or the image is not loaded yet. An exception shows the
	 * fail toast; an OutOfMemoryError requests GC, shows a memory toast and closes the screen.
	 */
	private void saveImage() {
		FileOutputStream fos = null;
		try {
			String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String fileName = timestamp + ".jpg";
			if (pagerAdapter == null) {
				AppUtils.showToast(getResources().getString(R.string.feed_gallery_photo_loading), false);
				return;
			}
			if (!pagerAdapter.isCurrentImageLoaded()) {
				AppUtils.showToast(getResources().getString(R.string.feed_gallery_photo_loading), false);
				return;
			}

			ensureSaveDir();

			// 保存到相册文件夹

			File file = new File(savePath + fileName);
			fos = new FileOutputStream(file);
			Bitmap bitmap = pagerAdapter.getCurrentBitmap();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			AppUtils
					.showToast(getResources().getString(R.string.feed_gallery_save_done), true);
			
			//update system gallery
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			// The scan URI must name the same path that was just written.
			intent.setData(Uri.parse("file://" + savePath + fileName));
			sendBroadcast(intent);
		} catch (Exception e) {
			AppUtils.showToast(getResources().getString(R.string.feed_gallery_save_fail), false);
			e.printStackTrace();
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
			System.gc();
			AppUtils.showToast(getResources().getString(R.string.feed_gallery_momery_insufficient), false);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			});
		} finally {
			// The stream is flushed and closed on every path where it was opened, including the
			// error paths.
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 
	}
	
	/**
	 * Shows a confirm dialog whose positive button calls deleteWork. The built dialog is kept in
	 * deleteDialog so the negative button's listener can dismiss it.
	 */
	private void showDeleteDialog() {
		if (pagerAdapter == null) {
			AppUtils.showToast(getResources().getString(R.string.feed_gallery_photo_loading), false);
			return;
		}
		MessageDialogBuilder deleteDialogBuilder = new MessageDialogBuilder(this);

		deleteDialogBuilder.setMessage(getResources().getString(R.string.feed_gallery_confirm_delete));
		deleteDialogBuilder.setPositiveButton(R.string.beforePositiveButtonText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteWork();
			}
		});

		deleteDialogBuilder.setNegativeButton(R.string.beforeNegativeButtonText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (deleteDialog != null) {
					deleteDialog.dismiss();
				}
			}
		});
		deleteDialog = deleteDialogBuilder.build();
		deleteDialog.show();
	}
	
	/**
	 * Requests server detail for the current item after each page selection. Items with an id of 0
	 * or less send no request. Type 2 sends a video-detail request with the logged-in user id and
	 * a "video" stat; other items send a photo-detail request and a "gif" or "xcbc" stat chosen by
	 * the URL suffix. Of both listeners, only the video one reacts, and only to errors, by
	 * toasting the message.
	 */
	final void loadMedia() {
		RequestListener gifListener = new RequestListener() {
			
			@Override
			public void onComplete(final Bundle result) {
			}
			
			@Override
			public void onIOException(IOException e) {
			}
			
			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
			}
			
			@Override
			public void onError(int code, String msg) {
				//加载失败
			}
			
			@Override
			public void onComplete(Bundle result, String key) {
			}
		};
		
		RequestListener videoListener = new RequestListener() {
			
			@Override
			public void onComplete(final Bundle result) {
			}
			
			@Override
			public void onIOException(IOException e) {
				
			}
			
			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				
			}
			
			@Override
			public void onError(int code, String msg) {
				AppUtils.showToast(msg, false);
			}
			
			@Override
			public void onComplete(Bundle result, String key) {
			}
		};

		// ids holds boxed Long values, so the cast unboxes them.
		long paintId = (Long) photographer.ids.get(currentPosition);
		
		if (paintId > 0) {
			long ownerId = AppState.userId;
			if ((Integer)photographer.types.get(currentPosition) == 2) {

				StatLogBuilder.create("Tg").setAction("Fa").setTarget("video").send();

				RequestManager.requestVideoDetail(paintId, ownerId, videoListener, false);
			} else {

				if (((String) photographer.urls.get(currentPosition)).endsWith(".gif")) {
					StatLogBuilder.create("Tg").setAction("Fa").setTarget("gif").send();
				} else {
					StatLogBuilder.create("Tg").setAction("Fa").setTarget("xcbc").send();
				}

				RequestManager.requestPhotoDetail(paintId, gifListener, false);
			}
		}
		
	}

	/**
	 * Rebuilds the adapter and page listener after the lists change, using the same listener logic
	 * as initViews. With no items left it shows a toast and closes. Example: with 3 items,
	 * deleting index 2 leaves 2 items and pendingIndex min(2,1)=1, so the pager moves to the
	 * second item and the counter shows "2/" followed by photoCount.
	 */
	final void refreshPhotos() {
		
		if (photographer != null && photographer.ids.size() != 0) {
			pagerAdapter = new PhotoPagerAdapter(this, photographer, this, position);
		
			photoPager.setAdapter(pagerAdapter);
			photoPager.requestFocus();
			photoPager.setOnPageChangeListener(new OnPageChangeListener() {
	
				@Override
				public void onPageScrollStateChanged(int state) {
				    if (currentPosition != photoPager.getCurrentIndex()) {
                        itemList.clear();
                    }
				}
	
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					photoCount = photoPager.getPagerCount();
					photoNumber = photoPager.getCurrentIndex() + 1;
					photoNumberText.setText(photoNumber + "/" + photoCount);
				}
	
				@Override
				public void onPageSelected(int position) {
					if (photoPager.getCurrentIndex() < 0
							|| photoPager.getCurrentIndex() >= photographer.types.size()) {
						return;
					}
					
					currentPosition = photoPager.getCurrentIndex();
					videoUrl = null;
					
					loadMedia();
	
					if ((Integer) photographer.types.get(photoPager.getCurrentIndex()) == 2) {
                        videoArrow.setVisibility(View.VISIBLE);
                    } else {
                        videoArrow.setVisibility(View.GONE);
                    }
				}
	
			});
			
			// A pendingIndex of -1 (empty lists) cannot reach here, because the size check above
			// already sent that case to finish.
			if (pendingIndex >= 0
					&& pendingIndex < photographer.ids.size()) {
				photoPager.setCurrentItem(pendingIndex);
				photoNumberText.setText((pendingIndex + 1) + "/" + photoCount);
			} else {
				photoPager.setCurrentItem(position);
			}
			
			photoPager.setpagerCount(pagerCount);
		} else {
            AppUtils.showToast(getResources().getString(R.string.feed_gallery_no_photo_video), false);
			finish();
		}
	}

	/**
	 * Saves the current item on a background thread. For a video it delegates to downloadVideo.
	 * Otherwise it streams the item URL into a new cache file through RequestManager.copy and
	 * reports message 1 with the file path. Failures map to message codes: FileNotFoundException
	 * to 8, other IOException to 2, anything else to -1.
	 */
	private void prepareGifSave() {
		// handleMessage is called directly here and below, so it runs on the calling thread; that
		// is why case 1 posts its view changes through runOnUiThread.
		Message msg = new Message();
		msg.what = 0;
		handler.handleMessage(msg);
		new Thread(new Runnable() {

			@Override
			public void run() {
				File gifFile = null;
				try {
					gifFile = createGifFile();
					
                    if ((Integer) photographer.types.get(currentPosition) == 2) { // 视频
                        downloadVideo();
                        return;
                    } else {
                        InputStream in = new URL((String) photographer.urls.get(currentPosition)).openStream();
                        FileOutputStream out = new FileOutputStream(gifFile);
                        try {
                            RequestManager.copy(in, out);
                        } finally {
                            out.close();
                        }
                        Message savedMsg = new Message();
                        savedMsg.what = 1;
                        Bundle data = new Bundle();
                        data.putCharSequence("path", gifFile.getAbsolutePath());
                        savedMsg.setData(data);
                        handler.handleMessage(savedMsg);
                        return;
                    }
				} catch (Exception e) {
					// FileNotFoundException is a subclass of IOException, so it must be tested
					// first to get its own code 8.
					if (e instanceof FileNotFoundException) {
						handler.sendEmptyMessage(8);
					} else if (e instanceof IOException) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(-1);
					}
				}
			}
		}).start();
	}

	/**
	 * Maps result codes to user feedback. Code 1 confirms the save, requests a media scan of the
	 * "path" entry and hides both share panels. Codes 2 to 8 and -1 show failure texts, and codes
	 * 0 and 10 do nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				break;
			case 1:
			    AppUtils.showToast(getResources()
                        .getString(R.string.feed_gallery_save_done), true);
				
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// The "path" key matches the one prepareGifSave puts in the message data.
				intent.setData(Uri.parse("file://" + msg.getData().getCharSequence("path")));
				sendBroadcast(intent);
				
				FeedGalleryActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
                        videoShareLayout.setVisibility(View.GONE);
                        gifShareLayout.setVisibility(View.GONE);
					}

				});
				break;
			case 2:
				AppUtils.showToast("IO异常，保存失败", true);
				break;
			case 3:
				AppUtils.showToast("服务器没错误", true);
				break;
			case 4:
				AppUtils.showToast("socket 错误", true);
				break;
			case 5:
				AppUtils.showToast("连接超时，保存失败", true);
				break;
			case 6:
				AppUtils.showToast("网络请求错误", true);
				break;
			case 7:
				AppUtils.showToast("socket 超时", true);
				break;
			case 8:
				AppUtils.showToast(getResources().getString(R.string.feed_gallery_save_fail), true);
				break;
			case 10:
				break;
			case -1:
				AppUtils.showToast("未知错误", true);
				break;
			}
		}
	};
	
	/**
	 * VideoDownloader.getSavePath gives the local target for videoUrl; an empty result shows the
	 * no-storage toast and closes the screen. Otherwise it downloads with two listeners, and only
	 * the first reacts. On completion it shows the saved path, requests a media scan and hides the
	 * panels on the UI thread; on cancel it shows the fail toast.
	 */
	final void downloadVideo() {
        final String savedPath = VideoDownloader.getSavePath(videoUrl);
        AppUtils.log("FeedGalleryActivity", "downLoadVideoFile... tmpSavedPath: " + savedPath);
        if (TextUtils.isEmpty(savedPath)) {
            AppUtils.showToast(getString(R.string.shortvideo_sdcard_no_exit), false);
            finish();
        } else {
            VideoDownloader.download(videoUrl, savedPath, new IRequestListener() {

                @Override
                public void onCancel(Exception exception) {
                    AppUtils.log(this, "download Video... onCancel... videoCachePath: " + savedPath);
                    AppUtils.showToast(getString(R.string.feed_gallery_save_fail), false);
                }

                @Override
                public void onComplete(Object responseObj) {
                    AppUtils.log(this, "download Video... onComplete... videoCachePath: " + savedPath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToast(savedPath, true);

                            // 通知gallery更新
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.parse("file://" + savedPath));
                            sendBroadcast(intent);

                            videoShareLayout.setVisibility(View.GONE);
                            gifShareLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }, new IRequestListener() {

                @Override
                public void onCancel(Exception exception) {
                }

                @Override
                public void onComplete(Object responseObj) {
                }
            });
        }
	}
	
	/**
	 * Saves through the server instead of a direct URL, by calling
	 * RequestManager.downloadVideoFile with the current id, the logged-in user id and 0. On
	 * success it toasts and hides both panels on the UI thread; every failure callback shows the
	 * fail toast.
	 */
	final void downloadPhoto() {
		RequestListener gifListener = new RequestListener() {
			
			@Override
			public void onComplete(final Bundle result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AppUtils.log(FeedGalleryActivity.this, "downLoadVideoFile++++++++++++++++++++0000000000");
					   AppUtils.showToast(getResources().getString(R.string.feed_gallery_save_done), true);
                       videoShareLayout.setVisibility(View.GONE);
                       gifShareLayout.setVisibility(View.GONE);
					}
				});
			}
			
			@Override
			public void onIOException(IOException e) {
				AppUtils.showToast(getString(R.string.feed_gallery_save_fail), false);
			}
			
			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				AppUtils.showToast(getString(R.string.feed_gallery_save_fail), false);
			}
			
			@Override
			public void onError(int code, String msg) {
				//加载失败
				AppUtils.showToast(getString(R.string.feed_gallery_save_fail), false);
			}

			@Override
			public void onComplete(Bundle result, String key) {
			}
		};
		
		long paintId = (Long) photographer.ids.get(currentPosition);
		long ownerId = AppState.userId;
				
		RequestManager.downloadVideoFile(paintId, ownerId, 0, gifListener, false);
		
	}

	final void deleteWork() {
		// The index is captured now, so a page change before the server replies cannot change
		// which entry gets removed.
		final int deleted = currentPosition;
		RequestListener deleteListener = new RequestListener() {

			@Override
			public void onComplete(Bundle result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs on the UI thread because it edits the lists the adapter reads and
						// rebuilds the pager.
						for (List list : new List[] {photographer.urls, photographer.thumbs,
								photographer.shareUrls, photographer.ids, photographer.types}) {
							// deleted is a primitive int, so List.remove(int) removes by position
							// here, not by value.
							list.remove(deleted);
						}
						pendingIndex = Math.min(deleted, photographer.ids.size() - 1);
						refreshPhotos();
						// Broadcasts the deletion so other registered screens can react.
						sendBroadcast(new Intent("GALLERY_DELETE_PHOTO"));
					}
				});
			}

			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
			}

			@Override
			public void onError(int code, String msg) {
				AppUtils.showToast(msg, false);
			}

			@Override
			public void onComplete(Bundle result, String key) {
			}
		};

		RequestManager.deleteWork((Long) photographer.ids.get(deleted), deleteListener);
	}

	/**
	 * Every close path goes through here and gets the close animation that pairs with start's open
	 * animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_switch_pop_out_close_enter,
                R.anim.activity_switch_pop_out_close_exit);
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.photographer_save_tv:
	        // A video opens the video panel in mode 5; any other item opens the gif panel in mode
	        // 8 for a .gif URL or mode 2 otherwise.
	        if((Integer) photographer.types.get(currentPosition) == 2){ //是视频
	            shareMode = 5;
	            videoShareLayout.setVisibility(View.VISIBLE);
	            gifShareLayout.setVisibility(View.GONE);
	        }else{
	            if (((String) photographer.urls.get(currentPosition)).endsWith(".gif")) {
                    shareMode = 8;
                } else {
                    shareMode = 2;
                }
                videoShareLayout.setVisibility(View.GONE);
                gifShareLayout.setVisibility(View.VISIBLE);
	        }
	    	break;
	    case R.id.photographer_delete_tv:
	    	showDeleteDialog();
	    	break;
	    case R.id.videoarrow:
	    	SingleVideoView.play(FeedGalleryActivity.this,
	                (Long) photographer.ids.get(currentPosition), AppState.userId, 
	                (String) photographer.urls.get(currentPosition));
	        break;
        // Tapping the panel background closes it.
        case R.id.video_select_share_to:
            videoShareLayout.setVisibility(View.GONE);
            break;
        case R.id.video_select_share_to_weixin: // video 微信
            StatLogBuilder.create("Th").setAction("video").setTarget("wx").setExtra("{from:homepage}").send();
            shareChannel = 3;
            shareSelected();
            break;

        case R.id.video_select_share_to_pengyouquan: // video 朋友圈
            StatLogBuilder.create("Th").setAction("video").setTarget("py").setExtra("{from:homepage}").send();
            shareChannel = 4;
            shareSelected();
            break;
        case R.id.video_select_share_to_weibo: // video 微博
            StatLogBuilder.create("Th").setAction("video").setTarget("wb").setExtra("{from:homepage}").send();
            shareChannel = 5;
            shareSelected();
            break;
        case R.id.video_select_share_to_qq:
            StatLogBuilder.create("Th").setAction("video").setTarget("qq").setExtra("{from:homepage}").send();
            shareChannel = 1;
            shareSelected();
            break;
        case R.id.video_select_share_to_qqzone: // video qq空间
            StatLogBuilder.create("Th").setAction("video").setTarget("qz").setExtra("{from:homepage}").send();
            shareChannel = 2;
            shareSelected();
            break;
        case R.id.video_select_share_to_bendi: // video 保存
            StatLogBuilder.create("Th").setAction("video").setTarget("save").setExtra("{from:homepage}").send();
            // Without a URL from videoPlayReceiver the video is fetched through the server by
            // downloadPhoto; with one, it is downloaded directly.
            if("".equals(videoUrl) || videoUrl == null){
                downloadPhoto();
            }else{
                downloadVideo();
            }
            break;
        case R.id.video_select_share_to_meipai: // video 美拍
            StatLogBuilder.create("Th").setAction("video").setTarget("mp").setExtra("{from:homepage}").send();
            shareChannel = 6;
            shareSelected();
            break;
        case R.id.gif_select_share_to:
            gifShareLayout.setVisibility(View.GONE);
            break;
        case R.id.gif_select_share_to_weixin: // photo 微信
            shareChannel = 3;
            if (shareMode == 8) {
                StatLogBuilder.create("Th").setAction("gif").setTarget("wx").setExtra("{from:homepage}").send();
            } else {
                StatLogBuilder.create("Th").setAction("xcbc").setTarget("wx").setExtra("{from:homepage}").send();
            }
            shareSelected();
            break;

        case R.id.gif_select_share_to_pengyouquan: // photo 朋友圈
            if (shareMode == 8) {
                StatLogBuilder.create("Th").setAction("gif").setTarget("py").setExtra("{from:homepage}").send();
            } else {
                StatLogBuilder.create("Th").setAction("xcbc").setTarget("py").setExtra("{from:homepage}").send();
                shareMode = 2;
            }
            shareChannel = 4;
            shareSelected();
            break;
        case R.id.gif_select_share_to_weibo: // photo 微博
            if (shareMode == 8) {
                StatLogBuilder.create("Th").setAction("gif").setTarget("wb").setExtra("{from:homepage}").send();
            } else {
                StatLogBuilder.create("Th").setAction("xcbc").setTarget("wb").setExtra("{from:homepage}").send();
            }
            shareChannel = 5;
            shareSelected();
            break;
        case R.id.gif_select_share_to_qq:
            if (shareMode == 8) {
                StatLogBuilder.create("Th").setAction("gif").setTarget("qq").setExtra("{from:homepage}").send();
            } else {
                StatLogBuilder.create("Th").setAction("xcbc").setTarget("qq").setExtra("{from:homepage}").send();
            }
            shareChannel = 1;
            shareSelected();
            break;
        case R.id.gif_select_share_to_qqzone: // photo qq空间
            if (shareMode == 8) {
                StatLogBuilder.create("Th").setAction("gif").setTarget("qz").setExtra("{from:homepage}").send();
            } else {
                StatLogBuilder.create("Th").setAction("xcbc").setTarget("qz").setExtra("{from:homepage}").send();
                shareMode = 2;
            }
            shareChannel = 2;
            shareSelected();
            break;
        case R.id.gif_select_share_to_bendi: // photo 保存
            // Mode 8 copies the original GIF bytes; other images are saved from the decoded bitmap
            // as JPEG.
            if (shareMode == 8) {
                StatLogBuilder.create("Th").setAction("gif").setTarget("save").setExtra("{from:homepage}").send();
                prepareGifSave();
            } else {
                StatLogBuilder.create("Th").setAction("xcbc").setTarget("save").setExtra("{from:homepage}").send();
                saveImage();
            }
            break;
	    default:
	    	break;
	    }
	}
	
	private MessageDialog deleteDialog;

	/**
	 * Play button over the pager, shown only while a type 2 item is selected.
	 */
	public View videoArrow;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // requestWindowFeature must come before setContentView, or the platform throws.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
		setContentView(R.layout.photographer_large_img_layout);

		// initData must run before initViews, which builds the pager from the data it loads.
		initData();
		initViews();
		
		// Lets the video player report the current video's server URL; onDestroy unregisters it.
		registerReceiver(videoPlayReceiver, new IntentFilter("VIDEO_PLAY_MP4_URL"));
	}
	
	Set selectedItems = new HashSet();
	
	boolean dataReady = false;
	
	boolean shareVisible = false;
	
	/**
	 * Copies the "serverUrl" extra into videoUrl. A broadcast without extras leaves videoUrl
	 * unchanged.
	 */
	private BroadcastReceiver videoPlayReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				videoUrl = bundle.getString("serverUrl");
				AppUtils.log(this, "videoUrl: " + videoUrl);
			}
		}
	};
	
	/**
	 * Unregisters the receiver registered in onCreate, so it does not outlive the activity.
	 */
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if(this!=null){
        	if (videoPlayReceiver != null) {
        		unregisterReceiver(videoPlayReceiver);
        	}
	    }
	}
}
